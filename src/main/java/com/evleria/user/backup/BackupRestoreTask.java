/*
 * Fetches the user's backed-up data from the server and writes it over the local stores, showing a
 * cancellable loading dialog while it runs. onPreExecute shows the dialog and arms a 60-second
 * timer that cancels the task. doInBackground posts the request through buildRequest, and
 * onPostExecute hands the reply to handleResult. handleResult removes the dialog and timer, turns
 * the reply into a message code for the handler and, on success, replaces collections, search
 * history, navigation history, route saves, home and company. The UI callbacks and the timer
 * thread share progressDialog and timer.
 */
package com.evleria.user.backup;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.evleria.NaviManager;
import com.evleria.base.EnaviAplication;
import com.evleria.pubobj.PoiInDb;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.SingleGearLoadingDialog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 备份恢复收藏数据
 *
 */
class BackupRestoreTask extends AsyncTask<Object, Void, String> {

	/**
	 * Created in onPreExecute; each path that dismisses it also sets it to null so later paths
	 * skip it.
	 */
	private SingleGearLoadingDialog progressDialog = null;
	/**
	 * Receives every outcome as a message code; handleResult sends nothing when it is null.
	 */
	private Handler handler = null;
	/**
	 * One-shot timeout that cancels the task if no reply arrives within 60 seconds.
	 */
	private Timer timer = null;
	private Context context;

	/**
	 * @param context
	 *            上下文
	 * @param handler
	 *            接收结果的处理
	 */
	public BackupRestoreTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * On cancellation this runs in place of onPostExecute, so it must release the dialog and timer
	 * itself.
	 */
	@Override
	protected void onCancelled() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new SingleGearLoadingDialog(context);
		progressDialog.setTitleText("同步");
		progressDialog.setMessageText("正在同步数据...");
		// Backing out of the dialog cancels the task with interrupt, which routes the end of the
		// task to onCancelled.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				BackupRestoreTask.this.cancel(true);
			}
		});
		progressDialog.show();

		// Stops any timer left from an earlier start so two timeouts cannot run at once.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// cancel returns false if the task has already finished or been cancelled, and in
				// that case no timeout code is sent.
				boolean timedOut = BackupRestoreTask.this.cancel(true);

				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				if (!timedOut) {
					return;
				}
				handler.sendEmptyMessage(7340041);
			}
		}, 60 * 1000);

		super.onPreExecute();
	}

	protected void onProgressUpdate(Void... progress) {
		if (this.isCancelled()) {
			return;
		}
		super.onProgressUpdate(progress);
	}

	/**
	 * Runs off the UI thread; the string it returns, empty on any failure, is what onPostExecute
	 * receives.
	 */
	@Override
	protected String doInBackground(Object... params) {
		return buildRequest(params);
	}

	/**
	 * Sends datatype 1 with empty backups inside an envelope whose type tells the server whether
	 * data is a DesCrypto string (1) or plain JSON (0). Returns "" if building or posting throws.
	 */
	protected String buildRequest(Object... params) {
		String response = "";
		try {
			JSONObject data = new JSONObject();
			data.put("datatype", 1);
			data.put("backups", "");

			String jsonString;

			try {
				String encryptedstring = DesCrypto.encryptWithDefaultKey(data
						.toString());
				JSONObject encryptJsonData = new JSONObject();
				encryptJsonData.put("type", 1);
				encryptJsonData.put("data", encryptedstring);
				jsonString = encryptJsonData.toString();
			} catch (Exception ex) {
				// If encryption throws, the same data is sent unencrypted with type 0 so the
				// request still goes out.
				JSONObject encryptJsonData = new JSONObject();
				encryptJsonData.put("type", 0);
				encryptJsonData.put("data", data);
				jsonString = encryptJsonData.toString();
			}

			response = HttpHelper.postString(jsonString, ServerUrls
					.getInstance().getUserRecoverPoi());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		handleResult(result);
	}

	/**
	 * Dialog and timer are torn down before the cancel check, so cleanup happens even when no
	 * message is sent. Example: "error=1000002" sends 7340042, "error=500" sends 7340043, and the
	 * literal "null" sends 7340037.
	 */
	protected void handleResult(String result) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (this.isCancelled() || handler == null) {
			return;
		}

		if (null == result || result.equals("")) {
			handler.sendEmptyMessage(7340043);
		} else if (result.startsWith("error")) {
			if (result.equals("error=1000000")) {
				handler.sendEmptyMessage(7340040);
			} else if (result.equals("error=1000002")) {
				handler.sendEmptyMessage(7340042);
			} else {
				handler.sendEmptyMessage(7340043);
			}
		} else {
			if (result.equals("null")) {
				handler.sendMessage(handler.obtainMessage(7340037));
			} else if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject jsonobject = new JSONObject(result);
					// A result of 0 means a payload follows; other values map straight to message
					// codes in the cases below.
					switch (jsonobject.getInt("result")) {
					case 0:
						JSONObject jObData = null;

						// The reply type follows the request envelope: 0 carries a JSON object,
						// and 1 carries a string decrypted with DesCrypto and then parsed. Any
						// other type sends 589828 and stops.
						switch (jsonobject.getInt("type")) {
						case 0:
							jObData = jsonobject.getJSONObject("data");
							break;
						case 1:
							String encryptResultDatastring = jsonobject
									.getString("data");
							String resultDatastring = DesCrypto
									.decryptWithDefaultKey(encryptResultDatastring);
							jObData = new JSONObject(resultDatastring);
							break;
						default:
							handler.sendEmptyMessage(589828);
							return;
						}

						if (jObData == null || jObData.length() <= 0) {
							handler.sendMessage(handler.obtainMessage(7340042));
							return;
						}

						Log.d("recover------------>", "restore data received");
						// org.json getters throw when a key is missing, so a reply without
						// "backups" or any later section ends in the catch block with 7340042.
						JSONObject jObBackups = jObData
								.getJSONObject("backups");
						if (jObBackups != null) {
							// Stores the server's total through BackupHelper before any section is
							// parsed.
							BackupHelper.setBackupTotal(jObBackups
									.getInt("total"));

							EnaviAplication ena = (EnaviAplication) NaviManager
									.getInstance().getContext()
									.getApplicationContext();
							JSONArray backupArray = jObBackups
									.getJSONArray("backupdata");
							if (backupArray == null
									|| "".equals(backupArray.toString())) {
								handler.sendMessage(handler.obtainMessage(7340042));
							} else {
								// The success code 7340034 is sent before the remaining sections
								// are read, so an exception there adds a second message, 7340042,
								// from the catch block.
								Vector<PoiInDb> pois = BackupHelper
										.parseBackupPois(backupArray);
								if (pois != null) {
									ena.replaceCollections(pois);
									handler.sendMessage(handler
											.obtainMessage(7340034));
								} else {
									handler.sendMessage(handler
											.obtainMessage(7340043));
								}
							}

							// Each following section replaces local data only when it is not empty
							// ("[]" or "{}"), so an empty section leaves the existing local data
							// as it was.
							JSONArray histArray = jObBackups
									.getJSONArray("poidata");
							if (!("[]".equals(histArray.toString()) || histArray == null)) {
								ena.replaceSearchHistory(BackupHelper
										.parseHistoryList(histArray));
							}
							
							JSONArray naviHistArray = jObBackups.getJSONArray("navihistdata");
							if(!("[]".equals(naviHistArray.toString()) || naviHistArray == null)){
								ena.replaceHistory(BackupHelper.parseNaviHistory(naviHistArray));
							}
							
							JSONArray routeArray = jObBackups.getJSONArray("routehistdata");
							if(!("[]".equals(routeArray.toString()) || routeArray == null)){
								ena.replaceRouteSaves(BackupHelper.parseRouteHistory(routeArray));
							}
							
							// Home and company are written through NaviManager's data manager, not
							// the application object.
							JSONObject homeObject = jObBackups.getJSONObject("homedata");
							if(!("{}".equals(homeObject.toString()) || homeObject == null )){
								NaviManager.getInstance().getDataManager(ena).setHome(BackupHelper.parsePoiBase(homeObject));
							}
							
							JSONObject companyObject = jObBackups.getJSONObject("companydata");
							if(!("{}".equals(companyObject.toString()) || companyObject == null)){
								NaviManager.getInstance().getDataManager(ena).setCompany(BackupHelper.parsePoiBase(companyObject));
							}
						} else {
							handler.sendMessage(handler
									.obtainMessage(7340042));
						}

						break;
					// Server codes 101, 111 and 201 share one message, and 102 and 110 share
					// another.
					case 101:
					case 111:
					case 201:
						handler.sendMessage(handler
								.obtainMessage(7340042));
						break;
					case 102:
						handler.sendMessage(handler
								.obtainMessage(7340035));
						break;
					case 110:
						handler.sendMessage(handler
								.obtainMessage(7340035));
						break;
					case 112:
						handler.sendMessage(handler
								.obtainMessage(7340037));
						break;
					default:
						handler.sendMessage(handler
								.obtainMessage(7340043));
						break;
					}
				} catch (Exception e) {
					// Any JSON, decryption or parse failure above ends here.
					handler.sendMessage(handler
							.obtainMessage(7340042));
					e.printStackTrace();
				}
			}
		}
	}
}
