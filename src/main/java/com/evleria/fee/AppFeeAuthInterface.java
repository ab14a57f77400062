/*
 * Drives the phone-billing purchase and unsubscribe flows for an Activity and shows each outcome
 * as a managed dialog. A caller starts a worker through startBuyThread or startUnsubscribeThread
 * with its Handler, and each start also arms a shared static Timer that posts a network-timeout
 * dialog if it fires first. The Activity sends that Handler's messages into handleMessage, which
 * cancels the timer, records any error code and calls showDialog or removeDialog. Activity then
 * calls onCreateDialog to build the matching dialog, and its button or cancel callbacks stop the
 * running worker through the same static fields. The instance methods run a FeeAuthHandlerTask
 * that reports back through a Handler.
 */
package com.evleria.fee;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;

import com.evleria.Constant;
import com.evleria.base.AppModel;
import com.evleria.base.map.MapActivity;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The shared state lives in static fields, so only one buy worker, one unsubscribe worker and one
 * timer exist at a time, whatever instance or Activity starts them.
 */
public class AppFeeAuthInterface implements Serializable {

	private static final long serialVersionUID = 6538542130497310853L;
	
	/**
	 * Dialog ids start at 0x1000 (4096), so for example DIALOG_NET_TIMEOUT is 4101 and
	 * DIALOG_BUY_PROGRESS is 4105; the unsubscribe ids follow on from 4106 to 4112.
	 */
	public static final int FEE_DIALOG_BASE = 0x1000;
	public static final int DIALOG_NET_FAIL = FEE_DIALOG_BASE + 1;
	public static final int DIALOG_BUY_BOUGHT = FEE_DIALOG_BASE + 2;
	public static final int DIALOG_BUY_FAIL = FEE_DIALOG_BASE + 3;
	public static final int DIALOG_BUY_SUCCEED = FEE_DIALOG_BASE + 4;
	public static final int DIALOG_NET_TIMEOUT = FEE_DIALOG_BASE + 5;
	public static final int DIALOG_BUY_ERR = FEE_DIALOG_BASE + 6;
	
	public static final int DIALOG_NET_UNAVAILABLE = FEE_DIALOG_BASE + 7;
	public static final int DIALOG_NO_IMSI = FEE_DIALOG_BASE + 8;
	
	public static final int DIALOG_BUY_PROGRESS = FEE_DIALOG_BASE + 9;

	public static final int DIALOG_UNSUBSCRIBE_PROGRESS = FEE_DIALOG_BASE + 10;
	public static final int DIALOG_UNSUBSCRIBE_SUCCEED = DIALOG_UNSUBSCRIBE_PROGRESS + 1;
	public static final int DIALOG_UNSUBSCRIBE_FAIL = DIALOG_UNSUBSCRIBE_PROGRESS + 2;
	public static final int DIALOG_UNSUBSCRIBE_FREE = DIALOG_UNSUBSCRIBE_PROGRESS + 3;
	public static final int DIALOG_UNSUBSCRIBE_HASUNSUBSCRIBE = DIALOG_UNSUBSCRIBE_PROGRESS + 4;
	public static final int DIALOG_UNSUBSCRIBE_ERR = DIALOG_UNSUBSCRIBE_PROGRESS + 5;
	public static final int DIALOG_UNSUBSCRIBE_FREE_OUT = DIALOG_UNSUBSCRIBE_PROGRESS + 6;
	
	
	/**
	 * Message codes start at 8192 (0x2000), a range apart from the dialog ids, so a message's what
	 * is never mistaken for a dialog id.
	 */
	public static final int MSG_BASE = 8192;	
	public static final int MSG_DIALOG = MSG_BASE;
	public static final int MSG_BUY_PROGRESS_DIALOG = MSG_BASE + 1;
	public static final int MSG_BUY_PROGRESS_DIALOG_DISMISS = MSG_BASE + 2;
	public static final int MSG_BUY_ERR = MSG_BASE + 3;
	public static final int MSG_FEE_AUTH_SUCCESS = MSG_BASE + 4;
	public static final int MSG_FEE_AUTH_FAILED = MSG_BASE + 5;			// 鉴权失败
	public static final int MSG_FEE_AUTH_NET_TIMEOUT = MSG_BASE + 6;	// 鉴权超时
	public static final int MSG_FEE_AUTH_NET_ERR = MSG_BASE + 7;		// 鉴权网络失败
	public static final int MSG_FEE_AUTH_NO_CDMA = MSG_BASE + 8;		// 非CDMA网络
	
	public static final int MSG_UNSUBSCRIBE_ERROR = MSG_BASE + 9;
	public static final int MSG_UNSUBSCRIBE_PROGRESS_DIALOG = MSG_BASE + 10;
	public static final int MSG_UNSUBSCRIBE_PROGRESS_DIALOG_DISMISS = MSG_BASE + 11;
	
	/**
	 * The MSG_ACT_ values double as an Activity result code (MSG_ACT_RC_FEE, 8204) and as a
	 * request code for startActivityForResult (MSG_ACT_QC_APN_SETTING, 8205).
	 */
	public static final int MSG_ACT_RC_FEE = MSG_BASE + 12;
	public static final int MSG_ACT_QC_APN_SETTING = MSG_BASE + 13;
	public static final int MSG_ACT_QC_FEE_TRAFFIC = MSG_BASE + 14;
	public static final int MSG_ACT_QC_FEE_BUS = MSG_BASE + 15;
	public static final int MSG_ACT_QC_FEE_SISTANT = MSG_BASE + 16;
	public static final int MSG_ACT_QC_FEE_NAVI = MSG_BASE + 17;
	public static final int MSG_ACT_QC_FEE_WIDGET = MSG_BASE + 18;
	public static final int MSG_ACT_QC_FEE_GNAVI = MSG_BASE + 19;
	
	/**
	 * Set by setHandler and read by startDelayChargeFeeAuth, so setHandler has to run first or the
	 * task is given null.
	 */
	private Handler m_Handler = null;
	
	/**
	 * One timer serves both flows; the latest start replaces the reference and the message cases
	 * below cancel and clear it.
	 */
	private static Timer timer = null;
	static private BuyThread3 bt = null;
	/**
	 * Written by the error messages just before their dialog is shown, because the error dialogs
	 * read it while building their text.
	 */
	private static String errCode = null;
	private static UnsubscribeThread ut = null;
	
	public static String feeOrderInfo = null;
	
	public static String nativeAppFeeOrderInfo = null;
	
	public static String ProductId = null;
	
	public static String appAuthMessage = null;
	
	public static String userMsg = null;
	
	public static boolean isAuthing=false;

	public static String serverTimeStamp=null;
	
	// 消息处理
	public static boolean handleMessage(Activity act, Message msg)
	{
		// Returns true when the message is one of the fee messages it knows and false otherwise,
		// so the caller's own Handler can go on to handle other codes.
		switch(msg.what) {
		// A worker answered before the timeout, so the timer is stopped first to keep it from also
		// posting the timeout dialog.
		case MSG_DIALOG:
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			// The obj carries the dialog id as a boxed number, so its text is parsed back; a
			// timeout posted with DIALOG_NET_TIMEOUT arrives as "4101" and shows dialog 4101.
			act.showDialog(Integer.parseInt(msg.obj.toString()));
			break;
		case MSG_BUY_PROGRESS_DIALOG: 
			// Removing the managed dialog before showing it makes Activity call onCreateDialog
			// again, which builds a fresh progress dialog and points Constant.progressDialog at
			// it.
			act.removeDialog(DIALOG_BUY_PROGRESS);
			act.showDialog(DIALOG_BUY_PROGRESS);
			break;
		case MSG_BUY_PROGRESS_DIALOG_DISMISS:
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			act.removeDialog(DIALOG_BUY_PROGRESS);
			// The dialog is also dismissed directly through the shared reference, in case it is
			// showing but no longer managed under this id.
			if (Constant.progressDialog != null)  {
				Constant.progressDialog.dismiss(); 
			}
			break;
		case MSG_BUY_ERR:
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			// obj must be non-null here, because toString is called on it without a check.
			errCode = msg.obj.toString();
			act.showDialog(DIALOG_BUY_ERR);
			break;
		case MSG_UNSUBSCRIBE_PROGRESS_DIALOG:
			act.removeDialog(DIALOG_UNSUBSCRIBE_PROGRESS);
			act.showDialog(DIALOG_UNSUBSCRIBE_PROGRESS);
			break;
		case MSG_UNSUBSCRIBE_PROGRESS_DIALOG_DISMISS:
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			act.removeDialog(DIALOG_UNSUBSCRIBE_PROGRESS);
			if (Constant.progressDialog != null)  {
				Constant.progressDialog.dismiss(); 
			}
			break;
		case MSG_UNSUBSCRIBE_ERROR:
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			errCode = msg.obj.toString();
			act.showDialog(DIALOG_UNSUBSCRIBE_ERR);
			break;
		// Unknown codes fall through to false without touching the timer or any dialog.
		default:
			return false;
		}
		return true;
	}


	// 弹出框
	public static Dialog onCreateDialog(final Activity act, int id) {
		// Builds the dialog for one of the ids above; any other id leaves dialog null, and that
		// null is returned.
		Dialog dialog = null;
		AlertDialog.Builder builder = null;

		switch(id) {
		case DIALOG_NET_UNAVAILABLE:
			builder = new AlertDialog.Builder(act);
			dialog = builder.setTitle("提示")
			.setMessage("当前网络不可用，请检查手机网络连接是否已启用！")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Dismissing and then cancelling the buy worker ends the attempt, so a late
					// result from it no longer reaches the Handler.
					arg0.dismiss();
					
					if (bt != null) {
						bt.cancel();
						bt = null;
					}
				}
			})
			.create();
			break;
		case DIALOG_BUY_PROGRESS:
			// The new progress dialog is stored in Constant.progressDialog so the dismiss messages
			// in handleMessage can close it later.
			Constant.progressDialog = new ProgressDialog(act);
			Constant.progressDialog.setTitle("天翼导航");
			Constant.progressDialog.setMessage("正在发送订购请求");
			Constant.progressDialog.setIndeterminate(false);
			// Back cancels the dialog, and the cancel listener then stops both the timeout timer
			// and the buy worker so neither reports afterwards.
			Constant.progressDialog.setCancelable(true);
			Constant.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					if (timer != null) {
						timer.cancel();
					}	
					if (bt != null) {
						bt.cancel();
						bt = null;
					}					
				}
			}); 			
			dialog = Constant.progressDialog;
			break;
			
		case DIALOG_UNSUBSCRIBE_PROGRESS:
			Constant.progressDialog = new ProgressDialog(act);
			Constant.progressDialog.setTitle("天翼导航");
			Constant.progressDialog.setMessage("正在发送退订请求");
			Constant.progressDialog.setIndeterminate(false);
			Constant.progressDialog.setCancelable(true);
			// Same as the buy progress dialog, except cancelling it stops the unsubscribe worker
			// through onStop.
			Constant.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					if (timer != null) {
						timer.cancel();
					}	
					if (ut != null) {
						ut.onStop();
						ut = null;
					}
				}
			}); 			
			dialog = Constant.progressDialog;
			break;
		case DIALOG_BUY_SUCCEED:
			builder = new AlertDialog.Builder(act);
			dialog = builder.setTitle("提示")
	  		.setMessage("感谢订购天翼导航业务，你将收到1条短信，请根据短信提示进行后续操作。")
	  		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	  			@Override
	  			public void onClick(DialogInterface arg0, int arg1) {
	  				// When the current fee version type is "201", the Activity returns
	  				// MSG_ACT_RC_FEE to its caller and closes; for any other type it opens
	  				// MapActivity and closes.
	  				if (AppModel.getCurAppFeeVersionType().equals("201")) {
						act.setResult(MSG_ACT_RC_FEE);
						act.finish();
					}
					else {
						act.startActivity(new Intent(act, MapActivity.class));
						act.finish();
					}
	  			}
	  		})
	  		.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
					// Returning true consumes the search key so it cannot act while the prompt is
					// up; every other key returns false and gets the default handling.
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					return false;
				}
			})
	  		.create();
			break;
		case DIALOG_UNSUBSCRIBE_FREE_OUT:
			builder = new AlertDialog.Builder(act);
			dialog = builder.setTitle("提示")
			.setMessage("尊敬的用户，您尚未订购，无需退订。")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Each unsubscribe result dialog ends the flow on confirm by stopping the
					// timer and the unsubscribe worker.
					if (timer != null) {
						timer.cancel();
					}	
					if (ut != null) {
						ut.onStop();
						ut = null;
					}
				}
			})
			.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					return false;
				}
			})
			.create();
			break;
			
		case DIALOG_UNSUBSCRIBE_HASUNSUBSCRIBE:
			builder = new AlertDialog.Builder(act);
			dialog = builder.setTitle("提示")
			.setMessage("尊敬的用户，您已退订本业务，下月1日生效，期间您仍可使用本业务。")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					if (timer != null) {
						timer.cancel();
					}	
					if (ut != null) {
						ut.onStop();
						ut = null;
					}
				}
			})
			.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					return false;
				}
			})
			.create();
			break;
			
		case DIALOG_UNSUBSCRIBE_FREE:
			builder = new AlertDialog.Builder(act);
			dialog = builder.setTitle("提示")
			.setMessage("尊敬的用户，您目前处于免费试用期，无需退订。")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					if (timer != null) {
						timer.cancel();
					}	
					if (ut != null) {
						ut.onStop();
						ut = null;
					}
				}
			})
			.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					return false;
				}
			})
			.create();
			break;
			
		case DIALOG_UNSUBSCRIBE_FAIL:
			builder = new AlertDialog.Builder(act);
			dialog = builder.setTitle("提示")
			.setMessage("尊敬的用户，您已退订本业务，无需再次退订。")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					if (timer != null) {
						timer.cancel();
					}	
					if (ut != null) {
						ut.onStop();
						ut = null;
					}
				}
			})
			.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					return false;
				}
			})
			.create();
			break;
			
		case DIALOG_UNSUBSCRIBE_SUCCEED:
			builder = new AlertDialog.Builder(act);
			dialog = builder.setTitle("提示")
	  		.setMessage("退订成功，感谢使用天翼导航。(您可以继续使用到本月底)客服:4000000000")
	  		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	  			@Override
	  			public void onClick(DialogInterface arg0, int arg1) {
	  				if (timer != null) {
						timer.cancel();
					}
					if (ut != null) {
						ut.onStop();
						ut = null;
					}
	  			}
	  		})
	  		.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					return false;
				}
			})
	  		.create();
			break;
			
		case DIALOG_UNSUBSCRIBE_ERR:
			builder = new AlertDialog.Builder(act);
			// The error code is joined into the message when the dialog is built, so errCode must
			// already be set by MSG_UNSUBSCRIBE_ERROR.
			dialog = builder.setTitle("提示")
	  		.setMessage("退订失败，错误代码" + errCode + "。客服:4000000000")
	  		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	  			@Override
	  			public void onClick(DialogInterface arg0, int arg1) {
	  				if (timer != null) {
						timer.cancel();
					}
					if (ut != null) {
						ut.onStop();
						ut = null;
					}
	  			}
	  		})
	  		.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					return false;
				}
			})
	  		.create();
			break;
			
		// Uses the same "201" fee-version rule as the purchase success dialog to decide between
		// returning a result and opening the map.
		case DIALOG_BUY_BOUGHT:
			builder = new AlertDialog.Builder(act);
			dialog = builder.setTitle("提示")
	  		.setMessage("已经订购，无需再次订购")
	  		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	  			@Override
	  			public void onClick(DialogInterface arg0, int arg1) {
	  				if (AppModel.getCurAppFeeVersionType().equals("201")) {
						act.setResult(MSG_ACT_RC_FEE);
						act.finish();
					}
					else {
						act.startActivity(new Intent(act, MapActivity.class));
						act.finish();
					}
	  			}
	  		})
	  		.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					return false;
				}
			})
	  		.create();
			break;
		case DIALOG_BUY_ERR:
			builder = new AlertDialog.Builder(act);
			// Shows the code stored by MSG_BUY_ERR, and on confirm closes the dialog and cancels
			// the buy worker.
			dialog = builder.setTitle("提示")
	  		.setMessage(new StringBuffer().append("订购失败，错误代码：").append(errCode).append("，可致电中国电信10000客服热线咨询。").toString())
	  		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	  			@Override
	  			public void onClick(DialogInterface arg0, int arg1) {
	  				if (timer != null) {
						timer.cancel();
					}
	  				if (arg0 != null) {
	  					arg0.dismiss();
	  				}
	  				if (bt != null) {
						bt.cancel();
						bt = null;
					}
	  			}
	  		})
	  		.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					return false;
				}
			})
	  		.create();
			break;
		case DIALOG_NET_TIMEOUT:
			builder = new AlertDialog.Builder(act);
			dialog = builder.setTitle("提示")
			.setMessage("网络超时，请设置网络为wap(互联星空)，如果您开启WIFI，请关闭。")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
					
					if (bt != null) {
						bt.cancel();
						bt = null;
					}
					// Opens the APN settings screen with request code 8205, so the Activity's
					// onActivityResult can tell when the user returns from it.
					act.startActivityForResult(IntentApnSetting(), MSG_ACT_QC_APN_SETTING);
				}
			})
			.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					return false;
				}
			})
			.create();
			break;
		case DIALOG_NET_FAIL:
			builder = new AlertDialog.Builder(act);
			dialog = builder.setTitle("提示")
			.setMessage("网络请求失败，请设置网络为wap(互联星空)，如果您开启WIFI，请关闭。如果您未开启数据网络，请先开启。")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// The network failure dialog can follow either flow, so confirming stops both
					// workers and the timer as well as opening APN settings.
					act.startActivityForResult(IntentApnSetting(), MSG_ACT_QC_APN_SETTING);
					if (timer != null) {
						timer.cancel();
					}
					if (ut != null) {
						ut.onStop();
						ut = null;
					}
					if (bt != null) {
						bt.cancel();
						bt = null;
					}
				}
			})
			.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					return false;
				}
			})
			.create();
			break;
		}

		return dialog;
	}
	
	/**
	 * Builds the intent for the system APN settings screen and returns null if it cannot be
	 * created, so callers get either a usable intent or null.
	 */
	private static Intent IntentApnSetting()
	{
		Intent i = null;
		// apn设置
		try {
            i = new Intent(Settings.ACTION_APN_SETTINGS);
            // FLAG_ACTIVITY_CLEAR_TOP brings back an existing settings instance and clears what is
            // above it, rather than stacking a second copy.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } catch (Exception e) {
            i = null;
        }
		return i;
	}
	
	/**
	 * 开始购买
	 * @param handler
	 */
	public static void startBuyThread(final Handler handler) {
		// Any buy worker still running is cancelled first, so only the newest one can post
		// results.
		if (bt != null) {
			bt.cancel();
			bt = null;
		}
		bt = new BuyThread3(handler);
		bt.start();
		// 限时1分钟
		timer = new Timer();
		// The TimerTask runs on the Timer's own thread, so it reports through the Handler instead
		// of touching dialogs, and the UI work happens in handleMessage.
		timer.schedule(new TimerTask(){
			public void run() {
				// The dialog id is passed as obj, which is the form MSG_DIALOG in handleMessage
				// expects.
				Message message = handler.obtainMessage(AppFeeAuthInterface.MSG_DIALOG, DIALOG_NET_TIMEOUT);					
				handler.sendMessage(message);
				if (bt != null) {
					bt.cancel();
					bt = null;
				}
			}							
		}, 60000);
	}
	
	/**
	 * 退订
	 * @param handler
	 */
	public static void startUnsubscribeThread(final Handler handler) {
		// Stops any earlier unsubscribe worker before a new one is created, in the same way the
		// buy flow does.
		if (ut != null) {
			ut.onStop();
			ut = null;
		}
		ut = new UnsubscribeThread(handler);
		ut.start();
		timer = new Timer();
		// A delay of 120000 ms gives the unsubscribe two minutes, after which the timeout dialog
		// is posted and the worker is stopped.
		timer.schedule(new TimerTask(){
			public void run() {
				Message message = handler.obtainMessage(AppFeeAuthInterface.MSG_DIALOG, DIALOG_NET_TIMEOUT);					
				handler.sendMessage(message);
				if (ut != null) {
					ut.onStop();
					ut = null;
				}
			}							
		}, 120000);
	}
	
	/**
	 * Stores the Handler that startDelayChargeFeeAuth passes to its task, so call this before that
	 * method.
	 */
	public void setHandler(Handler handler) {
		m_Handler = handler;
	}
	
	/**
	 * Runs the auth task with the caller's type and the Handler stored earlier, and the task
	 * reports back through that Handler.
	 */
	public void startDelayChargeFeeAuth(Context context, int type)
	{
		(new FeeAuthHandlerTask(context, type, m_Handler)).execute(); 
	}
	
	/**
	 * Runs the same task with type 0 and an explicit Handler, so it does not depend on setHandler.
	 */
	public void startFullChargeFeeAuth(Context context, Handler feeAuthHandler) {
		(new FeeAuthHandlerTask(context, 0, feeAuthHandler)).execute();
	}
}
