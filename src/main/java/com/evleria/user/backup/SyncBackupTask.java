/*
 * Uploads a full backup on a worker thread while a cancellable progress dialog is shown, and
 * reports the outcome to a Handler as one of BackupHelper's message codes. onPreExecute shows the
 * dialog and starts a 60-second timer. doInBackground assembles the payload from BackupHelper's
 * build methods, encrypts it and posts it. onPostExecute dismisses the dialog, stops the timer and
 * maps the server's reply to a code. A cancelled task sends nothing from onPostExecute; only the
 * timer reports MSG_NETWORK_TIMEOUT.
 */
package com.evleria.user.backup;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.SingleGearLoadingDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 同步备份
 *
 */
class SyncBackupTask extends AsyncTask<Object, Void, String> {
	/**
	 * progressDialog and timeoutTimer are reached from the UI thread and the Timer thread. Each is
	 * set to null after teardown, so each path checks it before acting.
	 */
	private SingleGearLoadingDialog progressDialog = null;
	private Context context = null;
	private Handler resultHandler = null;
	private Timer timeoutTimer = null;

	public SyncBackupTask(Context c, Handler resultHandler) {
		context = c;
		this.resultHandler = resultHandler;
	}

	@Override
	protected void onCancelled() {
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
		progressDialog = new SingleGearLoadingDialog(context);
		progressDialog.setTitleText("同步");
		progressDialog.setMessageText("正在同步数据...");
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling from the dialog interrupts the worker and sends no message.
				SyncBackupTask.this.cancel(true);
			}
		});
		progressDialog.show();
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
		timeoutTimer = new Timer();
		timeoutTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// cancel returns false once the task has finished or was already cancelled, so the
				// timeout message is sent only when the timer stopped a task that was still
				// running.
				boolean cancelledNow = SyncBackupTask.this.cancel(true);
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				if (cancelledNow) {
					resultHandler.sendEmptyMessage(BackupHelper.MSG_NETWORK_TIMEOUT);
				}
			}
		}, 60000);
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		if (!isCancelled()) {
			super.onProgressUpdate(values);
		}
	}

	@Override
	protected String doInBackground(Object... params) {
		String out = "";
		try {
			String mJsondata = BackupHelper.buildBackupJson();
			JSONObject json = new JSONObject(mJsondata);
			JSONArray sear_history = BackupHelper.buildHistoryJson();
			if (sear_history != null) {
				json.put("poidata", sear_history);
			} else {
				json.put("poidata", new JSONArray());
			}

			JSONArray nav_history = BackupHelper.buildNaviHistoryJson();
			if (nav_history != null) {
				json.put("navihistdata", nav_history);
			} else {
				json.put("navihistdata", new JSONArray());
			}

			JSONArray route_history = BackupHelper.buildRouteHistoryJson();
			if (route_history != null) {
				json.put("routehistdata", route_history);
			} else {
				json.put("routehistdata", new JSONArray());
			}

			JSONObject home_history = BackupHelper.buildHomeJson();
			if (home_history != null) {
				json.put("homedata", home_history);
			} else {
				json.put("homedata", new JSONObject());
			}

			JSONObject company_history = BackupHelper.buildCompanyJson();
			if (company_history != null) {
				json.put("companydata", company_history);
			} else {
				json.put("companydata", new JSONObject());
			}
			JSONObject jo = new JSONObject();
			jo.put("datatype", 1);
			jo.put("backups", json);
			String jsonRequest;
			try {
				String encrypted = DesCrypto.encryptWithDefaultKey(jo.toString());
				JSONObject wrapper = new JSONObject();
				wrapper.put("type", 1);
				wrapper.put("data", encrypted);
				jsonRequest = wrapper.toString();
			} catch (Exception e) {
				// 加密失败时不发送数据
				throw e;
			}

			if (TextUtils.isEmpty(jsonRequest)) {
				// onPostExecute maps the string "null" to MSG_SHOW_PROGRESS.
				out = "null";
			} else {
				String postUrl = ServerUrls.getInstance().getUserBackupPoi();
				Log.e("hm", "  mJsondata   " + jsonRequest);
				out = HttpHelper.postString(jsonRequest, postUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return out;
	}

	@Override
	protected void onPostExecute(String out) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
		// A cancelled task returns here without a message, because either the timer has already
		// reported or the user cancelled.
		if (isCancelled() || resultHandler == null) {
			return;
		}
		if (out == null || out.equals("")) {
			resultHandler.sendEmptyMessage(BackupHelper.MSG_SERVER_ERROR_43);
			return;
		}
		if (out.startsWith("error")) {// failed
			if (out.equals("error=1000000")) {// 网络连接错误，请稍后再试
				resultHandler.sendEmptyMessage(BackupHelper.MSG_NETWORK_ERROR);
			} else if (out.equals("error=1000002")) {// "服务忙，请稍后再试"
				resultHandler.sendEmptyMessage(BackupHelper.MSG_SERVER_ERROR_42);
			} else {// other error
				resultHandler.sendEmptyMessage(BackupHelper.MSG_SERVER_ERROR_43);
			}
		} else {
			// null
			if (out.equals("null")) {
				Message msg = resultHandler.obtainMessage(BackupHelper.MSG_SHOW_PROGRESS);
				resultHandler.sendMessage(msg);
			} else {
				if (!TextUtils.isEmpty(out)) {
					try {
						JSONObject jsonObject = (JSONObject) new JSONObject(out);
						// Example: {"result":0,"type":0,"data":{"time":"t"}} sends MSG_SYNC_OK
						// with "t" as msg.obj. An empty time sends MSG_SERVER_ERROR_42.
						// Unparseable JSON falls to the catch, which also sends
						// MSG_SERVER_ERROR_42.
						switch (jsonObject.getInt("result")) {
						case 0:
							String time = null;
							switch (jsonObject.getInt("type")) {
							case 0:
								JSONObject timestr = jsonObject.getJSONObject("data");
								time = timestr.getString("time");
								break;
							case 1:
								JSONObject result = new JSONObject(DesCrypto.decryptWithDefaultKey(jsonObject.getString("data")));
								time = result.getString("time");
								break;
							default:
								// 589828 is not one of BackupHelper's codes, so showMessageResult
								// returns false for it.
								resultHandler.sendEmptyMessage(589828);
								return;
							}
							if (!TextUtils.isEmpty(time)) {
								Message msg = resultHandler.obtainMessage(BackupHelper.MSG_SYNC_OK, time);
								resultHandler.sendMessage(msg);
							} else {
								resultHandler.sendMessage(resultHandler.obtainMessage(BackupHelper.MSG_SERVER_ERROR_42));
							}
							break;
						case 112:
							Message msg = resultHandler.obtainMessage(BackupHelper.MSG_SHOW_PROGRESS);
							resultHandler.sendMessage(msg);
							break;
						case 101:
						case 111:
						case 201:
							resultHandler.sendMessage(resultHandler.obtainMessage(BackupHelper.MSG_SERVER_ERROR_42));
							break;
						case 110:
						case 102:
							Message msg2 = resultHandler.obtainMessage(BackupHelper.MSG_REGISTER_REQUIRED);
							resultHandler.sendMessage(msg2);
							break;
						default:
							resultHandler.sendMessage(resultHandler.obtainMessage(BackupHelper.MSG_SERVER_ERROR_43));
							break;
						}
					} catch (Exception e) {
						Message msg = resultHandler.obtainMessage(BackupHelper.MSG_SERVER_ERROR_42);
						resultHandler.sendMessage(msg);
						e.printStackTrace();
					}
				}

			}
		}
	}
}
