/*
 * Sends the user's profile to the registration and update server in the background and turns the
 * reply into Handler message codes. onPreExecute shows a cancellable loading dialog and arms a
 * 30-second timeout. doInBackground builds JSON from the PersonalInfo overrides and
 * AppState.routeConfig, encrypts it with DesCrypto and posts it. handleResponse removes the dialog
 * and timer, then maps error strings or the JSON "result" code to messages. On success it saves
 * the user info; on several failure codes it first copies the record manager's user info back into
 * routeConfig.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.enavi.Act.LoadActivity;
import com.evleria.enavi.Act.PersonalInfo;
import com.evleria.enavi.Act.RegisterByPhoneNumber;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.CustomToast;
import com.evleria.widget.SingleGearLoadingDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

class RegisterTask extends AsyncTask<Object, Void, String>{
	
	private SingleGearLoadingDialog progressDialog = null;
	private Context context;
	private Handler handler = null;
	/**
	 * updateMode and isUpdating both hold the constructor flag. updateMode picks the success code;
	 * isUpdating picks the loading text and the obj value.
	 */
	private boolean updateMode = false;
	private Timer timeoutTimer = null;
	/**
	 * A single Message whose obj carries isUpdating as a Boolean; the error paths set what (and
	 * once arg1) before sending it.
	 */
	private Message resultMessage = null;
	private boolean isUpdating = false;

	@Override
	protected String doInBackground(Object... params) {
		return buildEncryptedRequest(params);
	}

	@Override
	protected void onPostExecute(String result) {
		handleResponse(result);
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		dispatchProgress(values);
	}

	public RegisterTask(Context context, Handler handler, boolean isUpdate) {
		this.context = context;
		this.handler = handler;
		updateMode = isUpdate;
		resultMessage = new Message();
		if(isUpdate){
			isUpdating = true;
			resultMessage.obj = isUpdating;
		}else{
			isUpdating = false;
			resultMessage.obj = isUpdating;
		}
	}
	/**
	 * Removes the dialog and timer just as handleResponse does, so neither outlives a cancelled
	 * task.
	 */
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
		progressDialog.setTitle(R.string.ui_wait);
		if(isUpdating){
			progressDialog.setMessageText("正在更新,请稍候...");
		}else{
			progressDialog.setMessageText("正在注册,请稍候...");
		}
		
		// Cancelling the loading dialog cancels the task and interrupts its worker thread.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				RegisterTask.this.cancel(true);
			}
		});
		progressDialog.show();

		// Any earlier timer is cancelled first, so at most one timeout stays armed for this task.
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
		timeoutTimer = new Timer();
		// Runs after 30 * 1000 = 30000 ms on the Timer's own thread. cancel(true) returns false
		// when the task has already finished or been cancelled, so the timeout code is posted only
		// when this call did the cancelling.
		timeoutTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				boolean timedOut = RegisterTask.this.cancel(true);
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				if (timedOut) {
					handler.sendEmptyMessage(589826);
				}
			}
		}, 30 * 1000);

		super.onPreExecute();
	}

	protected void dispatchProgress(Void... values) {
		if (this.isCancelled() == false) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * The body is {"type":1,"data":<DES text>}. If encryption throws, encryptContent stays null,
	 * and put with a null value leaves "data" out of the object.
	 */
	protected String buildEncryptedRequest(Object... args) {

		String userInfoUrl = ServerUrls.getInstance().getRegUpdateServer();

		// 表单输入内容数据模式：明文(0) ,密文(1)
		String requestRes = null;
		String encryptContent = null;
		try {
			encryptContent = DesCrypto.encryptWithDefaultKey(buildUserInfoJson()
					.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		JSONObject postdata = new JSONObject();
		try {
			postdata.put("type", 1);
			postdata.put("data", encryptContent);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		requestRes = HttpHelper.postString(postdata.toString(), userInfoUrl);
		return requestRes;
	}

	/**
	 * The dialog and timer are cleared first on every path. A null or empty result sends 589828. A
	 * result starting with "error" sends 589825 for "error=1000000", 589827 for "error=1000002"
	 * and 589828 for anything else. Any other result is parsed as JSON and switched on "result".
	 */
	protected void handleResponse(String result) {

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}

		if (this.isCancelled() == false) {
			if (result != null && !result.equals("")) {

				// error返回错误的存在...
				if (result.startsWith("error")) {
					if (result.equals("error=1000000")) {
						if (handler != null) {
							resultMessage.what = 589825;
							handler.sendMessage(resultMessage);
						}
					} else if (result.equals("error=1000002")) {
						if (handler != null) {
							resultMessage.what = 589827;
							handler.sendMessage(resultMessage);
						}
					} else {
						if (handler != null) {
							resultMessage.what = 589828;
							handler.sendMessage(resultMessage);
						}
					}
				} else if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject object = new JSONObject(result);
						int res = object.getInt("result");

						
						if (handler != null) {
							if (res == 102) {
								handler.sendEmptyMessage(589831);
							} else if (res == 103) {
								// Result codes 103, 104 and 106 copy the record manager's user
								// info back into routeConfig before posting.
								restoreUserInfo();
								handler.sendEmptyMessage(589848);
							}else if(res == 104){
								restoreUserInfo();
								handler.sendEmptyMessage(589849);
							}else if(res == 105){
								handler.sendEmptyMessage(589850);
								
							} else if (res == 106) {
								restoreUserInfo();
								handler.sendEmptyMessage(589832);
							} else if (res == 110){
								// Code 110 starts RegisterByPhoneNumber when cxcc is "0" and
								// LoadActivity otherwise, with request code 589859, and only while
								// the activity is not finishing. The cast requires context to be a
								// BaseActivity. 589852 is posted in either case.
								if (context != null && !((Activity)context).isFinishing()) {
									Intent inte_reg = new Intent();
									
									if(HttpHelper.cxcc.equals("0")){
										inte_reg.setClass(
												context,
													RegisterByPhoneNumber.class);
									}else{
										inte_reg.setClass(
												context,
												LoadActivity.class);
									}
									((BaseActivity) context).startActivityForResult(
											inte_reg, 589859, true);
								}
								handler.sendEmptyMessage(589852);
							} else if (res == 0) {
								// Each profile field takes the PersonalInfo value when it is
								// non-null and the routeConfig value otherwise. IMSI, mdn,
								// password, email and photo name always come from routeConfig. The
								// record manager's object then becomes routeConfig and is
								// persisted.
								try {
									UserInfo userinforec = NaviManager
											.getInstance().getRecordManager()
											.getUserInfo();
									if (PersonalInfo.m_NickName != null) {
										userinforec
												.setNickname(PersonalInfo.m_NickName);
									} else {
										userinforec.setNickname(AppState.routeConfig
												.getNickname());
									}
									if (PersonalInfo.m_Sign != null) {
										userinforec.setSign(PersonalInfo.m_Sign
												.trim());
									} else {
										userinforec.setSign(AppState.routeConfig
												.getSign());
									}

									if (PersonalInfo.m_Sex != null) {
										userinforec.setSex(PersonalInfo.m_Sex);
									} else {
										userinforec.setSex(AppState.routeConfig
												.getSex());
									}

									if (PersonalInfo.m_City != null) {
										userinforec
												.setAreacode(PersonalInfo.m_City);
									} else {
										userinforec.setAreacode(AppState.routeConfig
												.getAreacode());
									}

									if (PersonalInfo.m_Car != null) {
										userinforec.setCar(PersonalInfo.m_Car);
									} else {
										userinforec.setCar(AppState.routeConfig
												.getCar());
									}

									if (PersonalInfo.m_CarNum != null) {
										userinforec
												.setCarNumber(PersonalInfo.m_CarNum);
									} else {
										userinforec
												.setCarNumber(AppState.routeConfig
														.getCarNumber());
									}
									userinforec
											.setImsi(AppState.routeConfig.getImsi());
									userinforec.setMdn(AppState.routeConfig
											.getMdn());
									userinforec.setPassword(AppState.routeConfig
											.getPassword());
									userinforec.setEmail(AppState.routeConfig
											.getEmail());
									userinforec.setPhotoName(AppState.routeConfig
											.getPhotoName());

									AppState.routeConfig = userinforec;
									// 把用户信息进行保存..
									UserInfoStore userinfostore = UserInfoStore
											.getInstance(context);
									userinfostore.saveUserInfo(userinforec);

									if (updateMode) {
										handler.sendEmptyMessage(589856);
									} else {
										handler.sendEmptyMessage(589834);
									}
								} catch (Exception e) {
									// restoreUserInfo reads the record manager's user info, so it
									// must run before that info is set to null.
									resultMessage.what = 589827;
									resultMessage.arg1 = 1;
									handler.sendMessage(resultMessage);

									restoreUserInfo();
									NaviManager.getInstance().getRecordManager()
											.setUserInfo(null);
								}
							} else {
								JSONObject jsonObj = null;
								String raw = null;
								String desc = null;

								// For any other result code, "type" selects plain JSON (0) or
								// DES-encrypted JSON (1) in "data". Any other type sends 589828
								// and returns without clearing the user info.
								int type = object.getInt("type");
								String data = object.getString("data");
								switch (type) {
								case 0:
									jsonObj = new JSONObject(data);
									break;
								case 1:
									raw = DesCrypto.decryptWithDefaultKey(data);// data返回
																				// 内容解密
									jsonObj = new JSONObject(raw);
									break;
								default:
									resultMessage.what = 589828;
									handler.sendMessage(resultMessage);
									return;
								}
								try {
									// getString throws when "desc" is absent; catching it lets the
									// generic toast show instead.
									desc = jsonObj.getString("desc");
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (TextUtils.isEmpty(desc)) {
									CustomToast.makeToast(context, "操作失败",
											1).show();
								} else {
									CustomToast.makeToast(context, desc,
											1).show();
								}
								NaviManager.getInstance().getRecordManager()
										.setUserInfo(null);
							}
						}
					} catch (Exception e) {
						// Covers a reply that is not JSON or lacks "result", "type" or "data". It
						// sends 589828 and clears the user info without restoring routeConfig.
						e.printStackTrace();
						resultMessage.what = 589828;
						handler.sendMessage(resultMessage);
						NaviManager.getInstance().getRecordManager()
								.setUserInfo(null);
					}
				} else {
					resultMessage.what = 589828;
					handler.sendMessage(resultMessage);

					restoreUserInfo();
					NaviManager.getInstance().getRecordManager()
							.setUserInfo(null);
				}
			} else {
				// Reached for a null or empty result.
				if (handler != null) {
					resultMessage.what = 589828;
					handler.sendMessage(resultMessage);
				}
			}
		}
	}

	/**
	 * A PersonalInfo field that is non-null replaces the routeConfig value, and sign is trimmed.
	 * Password and email always come from routeConfig. "oldpassword" is added only when the record
	 * manager's user info holds a non-empty old password. put with a null value omits that key.
	 */
	private JSONObject buildUserInfoJson() {
		UserInfo ui = AppState.routeConfig;
		JSONObject userInfoJson = null;
		try {
			userInfoJson = new JSONObject();
			if (PersonalInfo.m_NickName != null) {
				userInfoJson.put("nickname", PersonalInfo.m_NickName);
			} else {
				userInfoJson.put("nickname", ui.getNickname());
			}

			if (PersonalInfo.m_Sign != null) {
				userInfoJson.put("sign", PersonalInfo.m_Sign.trim());
			} else {
				userInfoJson.put("sign", ui.getSign());
			}

			if (PersonalInfo.m_Sex != null) {
				userInfoJson.put("sex", PersonalInfo.m_Sex);
			} else {
				userInfoJson.put("sex", ui.getSex());
			}

			if (PersonalInfo.m_City != null) {
				userInfoJson.put("areacode", PersonalInfo.m_City);
			} else {
				userInfoJson.put("areacode", ui.getAreacode());
			}

			if (PersonalInfo.m_Car != null) {
				userInfoJson.put("car", PersonalInfo.m_Car);
			} else {
				userInfoJson.put("car", ui.getCar());
			}

			if (PersonalInfo.m_CarNum != null) {
				userInfoJson.put("carnumber", PersonalInfo.m_CarNum);
			} else {
				userInfoJson.put("carnumber", ui.getCarNumber());
			}
			
			userInfoJson.put("password", ui.getPassword());
			userInfoJson.put("email", ui.getEmail());
			if (!TextUtils.isEmpty(NaviManager.getInstance().getRecordManager()
					.getUserInfo().getOldPassword())) {
				userInfoJson.put("oldpassword", NaviManager.getInstance()
						.getRecordManager().getUserInfo().getOldPassword());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userInfoJson;
	}

	/**
	 * Copies twelve fields from the record manager's user info into the existing routeConfig
	 * object one by one, so routeConfig keeps the same object with the restored values. Requires
	 * that user info to be non-null.
	 */
	private void restoreUserInfo() {
		UserInfo ui = NaviManager.getInstance().getRecordManager()
				.getUserInfo();
		AppState.routeConfig.setImsi(ui.getImsi());
		AppState.routeConfig.setMdn(ui.getMdn());
		AppState.routeConfig.setAreacode(ui.getAreacode());
		AppState.routeConfig.setNickname(ui.getNickname());
		AppState.routeConfig.setPassword(ui.getPassword());
		AppState.routeConfig.setEmail(ui.getEmail());
		AppState.routeConfig.setAge(ui.getAge());
		AppState.routeConfig.setSex(ui.getSex());
		AppState.routeConfig.setCar(ui.getCar());
		AppState.routeConfig.setSign(ui.getSign());
		AppState.routeConfig.setPhotoName(ui.getPhotoName());
		AppState.routeConfig.setCarNumber(ui.getCarNumber());
	}
	

}
