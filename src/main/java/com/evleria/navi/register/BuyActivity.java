/*
 * Runs the order screen. Its buy button starts a BuyThread and a 30-second timeout timer, and both
 * report back through one Handler on the UI thread. The Handler turns each message into a dialog
 * built in onCreateDialog, and it cancels the timer first. Message what 2 is a general "show the
 * dialog whose id is in obj" path, used by the timeout and by BuyThread for the success,
 * already-bought and network-failure results. The error, timeout and progress-cancel paths stop
 * the worker through onStop. The exit and success paths finish the activity and restart the
 * package.
 */
package com.evleria.navi.register;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.mellerex.network.stat.NetStat;
import com.evleria.R;
import com.evleria.navi.Constant;
import com.evleria.navi.Main;
import com.evleria.navi.MainInfo;
import com.evleria.navi.OpDB;

import java.util.Timer;
import java.util.TimerTask;

public class BuyActivity extends Activity {
	private static final int DIALO_EXIT = 1;
    /**
     * NET_TIMEOUT is both a dialog id and the Handler message code 2, which shows the dialog whose
     * id travels in msg.obj.
     */
    private static final int NET_TIMEOUT = 2;
    /**
     * Replaced on each buy click and set to null once a dialog or cancel path has stopped it.
     */
    private BuyThread bt;
    
    
	String RequestInfo;
    
	/**
	 * Timeout for the current order; any message the Handler receives cancels it and clears it.
	 */
	private Timer timer;
	/**
	 * Back opens the exit confirmation and returns false without calling super, so the default
	 * back handling never runs; other keys go to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.showDialog(DIALO_EXIT);
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	/**
	 * Three-character result code from BuyThread, read when the BUY_ERR dialog is built.
	 */
	private String errCode = null;
    private Handler handlerBuy = new Handler() {
		public void handleMessage(Message msg) {
			
			// Any incoming message ends the timeout window, so the timer is stopped before the
			// switch.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			switch (msg.what) {
			case BuyThread.BUY_ERR:
				errCode = msg.obj.toString();
				// onCreateDialog results are cached per id, so removing first makes the dialog
				// rebuild with the new errCode instead of showing the first failure's code.
				BuyActivity.this.removeDialog(BuyThread.BUY_ERR);
				BuyActivity.this.showDialog(BuyThread.BUY_ERR);
				break;
			case NET_TIMEOUT:
				// obj carries the dialog id: the timer sends 2 (timeout dialog), and BuyThread
				// sends 101, 105 or 26, so obj 26 shows the network-failure dialog.
				BuyActivity.this.showDialog(Integer.parseInt(msg.obj.toString()));
				
				break;
			// dismiss the progress dialog
			case 4:
				// Constant.progressDialog is the instance built for id 103, which lets the worker
				// hide it with message 4.
				if (Constant.progressDialog != null)
					Constant.progressDialog.dismiss();
				break;
			// show the progress dialog
			case 103:
				// Removing first forces a fresh ProgressDialog, so Constant.progressDialog refers
				// to the one on screen.
				BuyActivity.this.removeDialog(103);
				BuyActivity.this.showDialog(103);
				break;
			}
		}
	};
	 public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.uibuywebview);
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int w = dm.widthPixels;
			TextView text = (TextView) this.findViewById(R.id.text);
			// userMsg is the offer text parsed by HttpRequest.getHttp.
			text.setText(HttpRequest.userMsg);
			Button butBuy = (Button) this.findViewById(R.id.buy);
			butBuy.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					// The BuyThread constructor already posts message 103 for the progress dialog;
					// start() then runs the network order off the UI thread.
					bt = new BuyThread(handlerBuy); 
					bt.start();
					//超时控制
					timer = new Timer();
					
					// After 30000 ms (30 s), unless a Handler message has cancelled the timer
					// first, the task posts what 2 with obj 2, which shows the NET_TIMEOUT dialog.
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							Message message = handlerBuy.obtainMessage(NET_TIMEOUT,
									NET_TIMEOUT);
							handlerBuy.sendMessage(message);
						}
					}, 30000);
				}
			});
			Button disagreeBut = (Button) this.findViewById(R.id.disagree);
			// Half the screen width, taken from the display metrics above.
			disagreeBut.setWidth(w / 2);
			// The second button follows the code stored by HttpRequest.RequestInfo(). "0" turns it
			// into a continue button leading to Main. Any other non-empty code turns it into an
			// exit button. An empty code leaves the button as the layout defines it.
			if (HttpRequest.RequestInfo.equals("") || HttpRequest.RequestInfo == null) {
			} else if (HttpRequest.RequestInfo.equals("0")) {
				disagreeBut.setText("继续");
				disagreeBut.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						// This screen is finished before Main starts, so it is not returned to.
						BuyActivity.this.finish();
						Intent intent = new Intent(BuyActivity.this, Main.class);
					    BuyActivity.this.startActivity(intent);
					}
				});
			} else {
				disagreeBut.setText("退出");
				disagreeBut.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						BuyActivity.this.showDialog(DIALO_EXIT);
					}	
				});
			}
	 } 
	 /**
	  * Builds each dialog once per id, and Android keeps the result, which is why the Handler
	  * removes ids whose text must change. Each AlertDialog's key listener returns false for Back,
	  * leaving it to default handling, and true for every other key, which swallows it.
	  */
	 @Override
	 protected Dialog onCreateDialog(int id) {
		 Dialog dialog = null;
		 switch (id) {
		case DIALO_EXIT:
			dialog = new AlertDialog.Builder(this).setTitle("注意").setMessage(
			"您确定要退出吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
					// After finishing, the package is restarted through ActivityManager, then
					// MainInfo's Exit and finalize are called in that order.
					ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
					am.restartPackage(getPackageName());		
					MainInfo.GetInstance().Exit();
					MainInfo.GetInstance().finalize();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

				// Cancel only closes the dialog.
				public void onClick(DialogInterface dialog, int whichButton) {

				}

			}).setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (KeyEvent.KEYCODE_BACK == keyCode) {
						return false;
					} else {
						return true;
					}
				}
			}).create();
			break;
		 case NET_TIMEOUT:
			 dialog = new AlertDialog.Builder(this).setIcon(
				R.drawable.lefticon).setTitle("提示").setMessage(
				"网络超时，请设置网络为wap(互联星空)，如果您开启WIFI，请关闭。").setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) 
					{
						// Stops the worker so that it posts no further result, then opens the
						// system APN settings with request code 0.
						dialog.dismiss();
						if (bt != null)
						{
							bt.onStop();
							bt = null;
						}
						startActivityForResult(HttpRequest.IntentApnSetting(), 0);
					}
				}).setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						return KeyEvent.KEYCODE_BACK == keyCode ? false : true;
					}
				}).create();
			 break;
		 // network request failed
		 case 26:
			 dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage(
				"网络请求失败，请设置网络为wap(互联星空)，如果您开启WIFI，请关闭。").setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) 
					{
						startActivityForResult(HttpRequest.IntentApnSetting(), 0);
					}
				}).setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						return KeyEvent.KEYCODE_BACK == keyCode ? false : true;
					}
				}).create();
			 break;
		case BuyThread.BUY_ERR:
			// errCode is read only when the dialog is built, so the Handler's removeDialog call is
			// what refreshes it for each failure.
			dialog = new AlertDialog.Builder(this).setIcon(
					R.drawable.lefticon).setTitle("提示").setMessage(
					new StringBuffer().append("订购失败，错误代码：")
					.append(errCode).append("，可致电中国电信10000客服热线咨询。")
					.toString()).setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) 
						{
							// Cancels the timer again and stops the worker; onStop also posts
							// message 4 to hide any progress dialog.
							if (BuyActivity.this.timer != null) {
								BuyActivity.this.timer.cancel();
							}
							if (dialog != null) {
								dialog.dismiss();
							}
							
							if (bt != null)
							{
								bt.onStop();
								bt = null;
							}							
							
						}
					}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							return KeyEvent.KEYCODE_BACK == keyCode ? false : true;
						}
					}).create();
			break;
		case BuyThread.DIALOG_BUY_SUCCEED:
			dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage(
			"感谢订购语音导航业务，你将收到1条短信，请根据短信提示进行后续操作。").setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							// BuyThread has already recorded the purchase, so OK closes the
							// screen, ends statistics if enabled and restarts the package.
							BuyActivity.this.finish();
							if(MainInfo.GetInstance().IsNeedNetStat())
								NetStat.exit();
							ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
							am.restartPackage(getPackageName());
						}
					}).setOnKeyListener(new DialogInterface.OnKeyListener() {

						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							if (KeyEvent.KEYCODE_BACK == keyCode) {
								return false;
							} else {
								return true;
							}
						}
					}).create();
			break;
		case BuyThread.DIALOG_BUY_BOUGHT:
			// The purchase is recorded locally when this dialog is built, not when OK is pressed.
			// Because the dialog is cached, that happens on its first showing only.
			OpDB db = new OpDB(null);
			db.buy();
			dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage(
			"已经订购，无需再次订购").setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							// OK continues to Main and then finishes this screen.
							Intent myIntent6 = new Intent();
							myIntent6.setClass(BuyActivity.this, Main.class);
							BuyActivity.this.startActivity(myIntent6);
							BuyActivity.this.finish();	
						}
					}).setOnKeyListener(new DialogInterface.OnKeyListener() {

						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							if (KeyEvent.KEYCODE_BACK == keyCode) {
								return false;
							} else {
								return true;
							}
						}
					}).create();
			break;
		// progress dialog while the order request is sent
		case 103:
			// Kept in Constant so that Handler message 4 can dismiss it. It is cancellable, so
			// Back can abort the order.
			Constant.progressDialog = new ProgressDialog(this);
			Constant.progressDialog.setTitle("语音导航");
			Constant.progressDialog.setMessage("正在发送订购请求");
			Constant.progressDialog.setIndeterminate(false);
			Constant.progressDialog.setCancelable(true);
			Constant.progressDialog.setOnCancelListener(new OnCancelListener()
			{

				public void onCancel(DialogInterface dialog) 
				{
					// Cancelling stops the timeout and the worker, so no result dialog follows an
					// aborted order.
					if (timer != null) 
					{
						timer.cancel();
					}
					
					if (bt != null)
					{
						bt.onStop();
						bt = null;
					}										
				}				
			});
			
			dialog = Constant.progressDialog ;		
			break;
		}

		return dialog;
	}
	 @Override
		protected void onPause() {
		    // NetStat gets the name from the last dot on: "com.evleria.navi.register.BuyActivity"
		    // becomes ".BuyActivity", with the dot kept.
		    String activityName=this.getClass().getName();
			if(MainInfo.GetInstance().IsNeedNetStat())
		    NetStat.onPausePage(activityName.substring(activityName.lastIndexOf(".")));
			super.onPause();
		}
	 @Override
	    public void onResume()
	    {		 
	    	// Mirrors onPause and reports only when MainInfo enables statistics.
	    	super.onResume();
	    	 if(MainInfo.GetInstance().IsNeedNetStat())
	        NetStat.onResumePage();
	    }
}
