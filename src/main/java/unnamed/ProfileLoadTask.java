/*
 * Performs the same registration-check POST as ProfileFetchTask but with the fee check flag set to
 * true, and reports to the Handler with the single message code 589861. fetchProfile skips the
 * request if the task is already cancelled, and handleResponse ignores replies once cancelled.
 * When result is 0, the data field is always decrypted with DesCrypto's default key and parsed
 * into the shared UserInfo, including sign and carnumber. That profile is then saved in memory,
 * through UserInfoStore and via LoginController, and signalled. A null reply, unparseable JSON or
 * a non-zero result gets the same 589861, while a failure decoding a successful payload sends
 * nothing.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.evleria.NaviManager;
import com.evleria.base.EnaviAplication;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileLoadTask extends AsyncTask {
	
	private Context context = null;
	private Handler handler = null;
	/**
	 * Read when the task is constructed, so NaviManager must already hold a context; used here
	 * only when a new MDN arrives.
	 */
	public EnaviAplication app=(EnaviAplication)NaviManager.getInstance().getContext().getApplicationContext();

	@Override
	protected Object doInBackground(Object... params) {
		
		// params are forwarded but not read.
		return fetchProfile(params);
	}
	@Override
	protected void onPostExecute(Object result) {
		
		handleResponse((String)result);
		
	}
	
	@Override
	protected void onProgressUpdate(Object... values) {
	
		reportProgress((Void[])values);
	}

	/**
	 * The handler is null-checked before the error messages but not before the success ones.
	 */
	public ProfileLoadTask(Context con, Handler hander) {
		this.context = con;
		this.handler = hander;

		

	}

	
	/*
	 * 任务被删除时
	 */
	@Override
	protected void onCancelled() {
		
		super.onCancelled();
	}
	
	@Override
	protected void onPreExecute() {
		
		super.onPreExecute();
	}
	
	protected void reportProgress(Void... values) {
		
		if (!this.isCancelled()) {
			
			super.onProgressUpdate(values);
		}
	}
	
	protected String fetchProfile(Object... params) {
		
		String result = null;
		// Checking cancellation first skips the network call and leaves result null; AsyncTask
		// then calls onCancelled rather than onPostExecute.
		if (!this.isCancelled()) {
			try {
				
				// Set inside the cancellation check, so a cancelled task leaves the fee check flag
				// untouched.
				NaviManager.getInstance().getFeeManager().setFeeCheck(true);
				String inputData = null;
				String url = ServerUrls.getInstance().getRegCheckServer();
				result = HttpHelper.postString(inputData, url);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	protected void handleResponse(String responseEntity) {
		
		if(!this.isCancelled()){

			// A null reply comes from the exception path in fetchProfile.
			if (responseEntity == null) {
				/* 0.网络错误*/
				if (handler != null) {
					handler.sendEmptyMessage(589861);
				}
			} else {
				JSONObject json = null; 
				
				int result = -1;
				
				try {
					
					json = new JSONObject(responseEntity);
					result = json.getInt("result");
					
				} catch (Exception e) {
					
					// Bad JSON or a missing result key gives -1 and the default branch, which
					// sends the same 589861 as a network error.
					result = -1;
				}

				switch ( result ) {
					
				case 0: {
					
					try {
						String decryptText = "";
						String imsi = "";
						String mdn = "";
						String areacode = "";
						String nickname = null;
						String password = null;
						String email = "";
						String sex = "";
						String age = "";
						String car = "";
						String sign = "";
						// No type field is consulted here: data is always decrypted, and a missing
						// data key or a decryption failure lands in the outer catch, which only
						// logs, so the handler hears nothing.
						decryptText = DesCrypto.decryptWithDefaultKey(json.getString("data"));
						try {
							// Decrypted text that is not valid JSON is caught by the inner
							// JSONException handler, likewise without a message.
							JSONObject jsonDataRegSuc = new JSONObject(decryptText);
							/* 用户成功登录或，注册绑定 */
							try {
								imsi = jsonDataRegSuc.getString("imsi");
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								mdn = jsonDataRegSuc.getString("mdn");
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								areacode = jsonDataRegSuc.getString("areacode");
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								nickname = jsonDataRegSuc.getString("nickname");
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								password = jsonDataRegSuc.getString("password");
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								email = jsonDataRegSuc.getString("email");
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								sex = jsonDataRegSuc.getString("sex");
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								age = jsonDataRegSuc.getString("age");
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								car = jsonDataRegSuc.getString("car");
							} catch(Exception e) {
								e.printStackTrace();
							}
							
							try {
								sign = jsonDataRegSuc.getString("sign");
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							String photoname = null;
							
							try {
								photoname = jsonDataRegSuc.getString("photoname");
							} catch (JSONException e) {
								
							}
							
							String carNumber = "";
							try {
								carNumber = jsonDataRegSuc.getString("carnumber");
							} catch(JSONException e) {
								e.printStackTrace();
							}
							
							// The text "null" that getString yields for a JSON null is mapped back
							// to a real null for these fields.
							if(sex.equals("null")) {
								sex = null;
							}
							if(age != null && age.equals("null")) {
								age = null;
							}
							if(areacode != null && areacode.equals("null")) {
								areacode = null;
							}
							if(car != null && car.equals("null")) {
								car = null;
							}
							if(sign != null && sign.equals("null")) {
								sign = null;
							}
							if(email != null && email.equals("null")) {
								email = null;
							}
							if(carNumber != null && carNumber.equals("null")) {
								carNumber = null;
							}

							// When the reply brings a non-empty MDN different from HttpHelper's,
							// isSimRegistered is called, HttpHelper.mdn is replaced and the whole
							// registration map is cleared; unlike ProfileFetchTask, no entry is
							// rewritten or kept.
							if (!TextUtils.isEmpty(mdn) && !mdn.equals(HttpHelper.mdn)) { // 其他帐号已经注册过，注销只注册本次登录的帐号信息
				                app.isSimRegistered();
								HttpHelper.mdn = mdn;
				                app.getSimRegistrations().clear();
							}
							
							/* 注册成功以后进行缓存 */
							/* 保存用户相关信息 */
							UserInfo userInfo = NaviManager.getInstance().getRecordManager().getUserInfo();
							// The before and after log lines under tag "navi" show the UserInfo
							// state around the overwrite.
							Log.i("navi", "before:" + userInfo.toString());
							userInfo.setImsi(imsi);
							userInfo.setMdn(mdn);
							userInfo.setAreacode(areacode);
							userInfo.setNickname(nickname);
							userInfo.setPassword(password);
							userInfo.setEmail(email);
							// grade, level and score are reset to empty strings on each successful
							// load.
							userInfo.setGrade("");
							userInfo.setLevel("");
							userInfo.setScore("");
							userInfo.setAge(age);
							userInfo.setSex(sex);
							userInfo.setCar(car);
							userInfo.setSign(sign); /* 个性签名 */
							userInfo.setPhotoName(photoname); /* 用户头像URL */
							userInfo.setCarNumber(carNumber);
							/* 用户登录后以后进行保存信息数据在内存 */
							NaviManager.getInstance().getRecordManager().setUserInfo(userInfo);
							
							Log.i("navi", "after:" + userInfo.toString());
					   
							/* 用户登录后以后进行保存信息数据在本地 */
							UserInfoStore userStore = UserInfoStore.getInstance(context);
							// Here the local store is written before LoginController, the reverse
							// of ProfileFetchTask's order.
							userStore.saveUserInfo(userInfo);
							
							/* 信息成功保存 */
							LoginController.saveUserInfo(userInfo);
							
							handler.sendEmptyMessage(589861);
							handler.sendEmptyMessage(589861);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				default: {
					
					// Only the error paths check for a null handler.
					if(handler != null) {
						
						handler.sendEmptyMessage(589861);
					}
					break;
				}
				}
				
			}
		}
	}
}
