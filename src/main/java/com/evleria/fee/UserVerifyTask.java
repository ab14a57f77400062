/*
 * Checks the user's pay type in the background through FeeManager.getPayType and reports the
 * outcome to a Handler, showing dialogs or starting activities for some errors. onPreExecute may
 * show a cancellable progress dialog and always arms a 30-second timeout. doInBackground calls the
 * overridable verifyUser, and onPostExecute or onCancelled tear down the dialog and timer. A
 * result of the form "error=<code>" picks an error path, and any other result is a pay type mapped
 * to 8196 or 8197.
 */
package com.evleria.fee;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.base.FeatureFlags;
import com.evleria.enavi.Act.LoadActivity;
import com.evleria.enavi.Act.RegisterByPhoneNumber;
import com.evleria.tools.HttpHelper;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.SingleGearLoadingDialog;

import java.util.Timer;
import java.util.TimerTask;

public class UserVerifyTask  extends AsyncTask<Object, Void, String>{
	private Context context;
	private int requestCode;
	private SingleGearLoadingDialog progressDialog = null;
	private Handler handler = null;
	private Timer timeoutTimer = null;
	/**
	 * Passed to getPayType. onPreExecute sets it to false whenever it builds the progress dialog.
	 */
	protected boolean silent = true;
	boolean showProgress = true;
	private EnaviAplication app;
	public UserVerifyTask(Context context, int requestCode, Handler handler, boolean silent) {
		super();
		this.context = context;
		this.requestCode = requestCode;
		this.handler = handler;
		this.silent = silent;
		showProgress = true;
		// The application object comes from NaviManager's context, not from the context argument.
		app=(EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext();
	}

	public UserVerifyTask(Context context, int requestCode, Handler handler, boolean silent, boolean showProgress) {
		super();
		this.context = context;
		this.requestCode = requestCode;
		this.handler = handler;
		this.silent = silent;
		this.showProgress = showProgress;
		app=(EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext();
	}

	@Override
	protected void onCancelled() {
		// A cancelled task gets this callback instead of onPostExecute, so the dialog and timer
		// must be released here too.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
		super.onCancelled();
	}
	
	@Override
	protected void onPreExecute() {
		
		//之前未完成的任务，现已取消的情况
		if(isCancelled()){
			return;
		} 
		//设置进度条
		if (showProgress && context != null && FeatureFlags.getVersionString().equals("201")
				&& (FeeManager.currentPayType == null
				|| !silent
				|| !("0".equals(FeeManager.payType)
						|| "1".equals(FeeManager.payType)
						|| "6".equals(FeeManager.payType)
						|| "8".equals(FeeManager.payType)))) {
			silent = false;
			progressDialog = new SingleGearLoadingDialog(context);
			progressDialog.setTitle(R.string.ui_wait);
			progressDialog.setMessageText("正在验证用户信息,请稍候...");
			// 用户取消进度框时取消任务
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog cancels the task with interrupt, which leads to
					// onCancelled().
					UserVerifyTask.this.cancel(true);
				}
			});
			if (context != null && context instanceof Activity) {
				Activity activity = (Activity) context;
				// The dialog is not shown for a finishing activity, nor for a context that is not
				// an Activity.
				if (activity != null && activity.isFinishing()) {
				} else {
					progressDialog.show();
				}
			} 
		}
		//超过30秒请求没有返回，则退出进度条和请求
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
		timeoutTimer = new Timer();
		// Runs on the timer thread. After 30000 ms it cancels the task and posts 8198, unless
		// onPostExecute or onCancelled has already cancelled the timer.
		timeoutTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				UserVerifyTask.this.cancel(true);
				handler.sendEmptyMessage(8198);
			}
		}, 30000);
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		//之前未完成的任务，现已取消的情况
		if(!isCancelled()){
			super.onProgressUpdate(values);
		}
	}

	@Override
	protected String doInBackground(Object... params) {
		return verifyUser(params);
	}

	/**
	 * Runs on the background thread. Subclasses may override it to supply another result string.
	 */
	protected String verifyUser(Object... params) {
		// 验证用户
		String payType = NaviManager.getInstance().getFeeManager().getPayType(silent);
		return payType;
	}

	@Override
	protected void onPostExecute(String result) {
		// Cleared first, so the flag resets even when dismissing the dialog throws and the method
		// returns early.
		FeeManager.requestFlag = false;
		try{
			// 取消进度条
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}catch(Exception e){
			e.printStackTrace();
			
			// An early return here leaves the timeout timer scheduled.
			return;
		}
		// 取消超时计时
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
		// 已取消则不处理
		if (isCancelled() || handler == null) {
			return;
		}

		if(result.contains("error=")) {
			// The code is the text after "=", so "error=8394" gives 8394. A non-numeric code sends
			// 8196 with requestCode.
			String[] values = result.split("=");
			int dialogType = 0;
			try {
				dialogType = Integer.parseInt(values[1]);
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
				handler.sendMessage(handler.obtainMessage(8196, requestCode));
				return;
			}
			
			switch (dialogType) {
			// Without a context the message goes straight to the handler. With one, the dialog's
			// OK button sends the same code.
			case 8393://未检测到手机SIM卡。
				if (context == null) {
					handler.sendEmptyMessage(8393);
					return;
				}
				CustomAlertDialog disableDialog = new CustomAlertDialog(context);
				disableDialog.setTitle("警告");
				disableDialog.setMessage("您好用户，检测到您的手机尚未插入电话卡，请调整后重试。");
				disableDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.sendEmptyMessage(8393);
					}
				});
				disableDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Any key event on this dialog calls NaviManager.finalize() and is
						// consumed.
						NaviManager.getInstance().finalize();
						return true;
					}
				});
				disableDialog.show();
				break;
			case 8396://未绑定，跳转到注册或登录页面
				if (context == null) {
					handler.sendEmptyMessage(8396);
					return;
				}
				// cxcc "0" opens RegisterByPhoneNumber, and any other value opens LoadActivity.
				// The context is cast to BaseActivity.
				if (HttpHelper.cxcc.equals("0")) {
					Intent intent = new Intent(context, RegisterByPhoneNumber.class);
					((BaseActivity) context).startActivity(intent);
				}else{
					Intent intent = new Intent(context, LoadActivity.class);
					((BaseActivity) context).startActivity(intent);
				}
				
				break;
			case 8394://	网络连接异常
				if (context == null) {
					// This case reports 8199, not its own code.
					handler.sendEmptyMessage(8199);
					return;
				}
				CustomAlertDialog internetErrorDialog = new CustomAlertDialog(context);
				internetErrorDialog.setTitle("提示：");
				internetErrorDialog.setMessage("网络连接异常，请检查网络后再试。");
				internetErrorDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.sendEmptyMessage(8199);
					}
				});
				internetErrorDialog.show();
				break;
			case 8395://	服务忙
			case 8397:
				if (context == null) {
					handler.sendMessage(handler.obtainMessage(8196, requestCode));
					return;
				}
				// Only request 8217 gets the busy dialog. Other requests receive 8196 with
				// requestCode.
				if (requestCode == 8217) {
					CustomAlertDialog serviceErrorDialog = new CustomAlertDialog(context);
					serviceErrorDialog.setTitle("提示：");
					serviceErrorDialog.setMessage("服务忙，请稍后再试。");
					serviceErrorDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							handler.sendEmptyMessage(8199);
						}
					});
					serviceErrorDialog.show();
				}else{
					handler.sendMessage(handler.obtainMessage(8196, requestCode));
				}
				break;
			default:
				handler.sendMessage(handler.obtainMessage(8196, requestCode));
				break;
			}
	
			return;
		}
		// Under version "201" the result is stored as currentPayType and the message carries
		// requestCode. Other versions send empty messages. In both, pay types 0, 1, 6 and 8 map to
		// 8196 and any other to 8197, the same set onPreExecute checks.
		if (FeatureFlags.getVersionString().equals("201")) {
			FeeManager.currentPayType = result;
			if (result.equals("0") || result.equals("1") || result.equals("6") || result.equals("8")) {
				Message msg = handler.obtainMessage(8196, requestCode);
				handler.sendMessage(msg);
			} else {
				Message msg = handler.obtainMessage(8197, requestCode);
				handler.sendMessage(msg);
			}
		} else {
			if (result.equals("0") || result.equals("1") || result.equals("6") || result.equals("8")) {
				handler.sendEmptyMessage(8196);
			} else {
				handler.sendEmptyMessage(8197);
			}
		}
	}

}
