/*
 * Uploads the user's profile to the registration update server and records on the UI thread
 * whether the upload succeeded. requestUpload builds a JSON profile from AppState.routeConfig,
 * encrypts it with DesCrypto and wraps it as {"type":1,"data":...} before posting it.
 * handleResponse reads the reply's integer result field. 0 saves the profile locally, marks
 * success in the "userInfoUpload" preferences and notifies the handler; 106 only notifies the
 * handler; any other value, or an empty reply, marks failure.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;

import com.evleria.NaviManager;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a raw AsyncTask, so results travel as Object and onPostExecute casts them back to
 * String.
 */
class UserInfoUploadTask extends AsyncTask {
	private Context context = null;
	private Handler handler = null;

	public UserInfoUploadTask(Context context) {
		this.context = context;
	}

	public UserInfoUploadTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(Object... params) {
		return requestUpload(params);
	}

	protected void notifyProgress(Void... values) {
		if (isCancelled()) {
			return;
		}
		super.onProgressUpdate(values);
	}

	protected String requestUpload(Object... params) {
		String result = null;
		String url = ServerUrls.getInstance().getRegUpdateServer();
		String data = null;
		try {
			JSONObject userJson = buildUserJson();
			// If building or encrypting throws, data stays null and the request is still sent.
			data = DesCrypto.encryptWithDefaultKey(userJson.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		JSONObject json = new JSONObject();
		try {
			json.put("type", 1);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs on the background thread; the reply string, possibly null, is what onPostExecute
		// receives.
		result = HttpHelper.postString(json.toString(), url);
		return result;
	}

	protected void handleResponse(String response) {
		if (isCancelled()) {
			return;
		}
		if (response == null || response.equals("")) {
			SharedPreferences.Editor editor = NaviManager.getInstance()
					.getMapActivity()
					.getSharedPreferences("userInfoUpload", Context.MODE_PRIVATE)
					.edit();
			editor.putBoolean("success", false);
			editor.commit();
			return;
		}
		try {
			JSONObject json = new JSONObject(response);
			// A reply without an integer result field throws JSONException, which is only logged,
			// so the stored flag is left unchanged.
			int result = json.getInt("result");
			if (result == 0) {
				try {
					UserInfo userInfo = NaviManager.getInstance()
							.getRecordManager().getUserInfo();
					// Imsi, mdn and photo name are copied here as well, although buildUserJson
					// does not send them.
					userInfo.setImsi(AppState.routeConfig.getImsi());
					userInfo.setMdn(AppState.routeConfig.getMdn());
					userInfo.setAreacode(AppState.routeConfig.getAreacode());
					userInfo.setNickname(AppState.routeConfig.getNickname());
					userInfo.setPassword(AppState.routeConfig.getPassword());
					userInfo.setEmail(AppState.routeConfig.getEmail());
					userInfo.setAge(AppState.routeConfig.getAge());
					userInfo.setSex(AppState.routeConfig.getSex());
					userInfo.setCar(AppState.routeConfig.getCar());
					userInfo.setSign(AppState.routeConfig.getSign());
					userInfo.setPhotoName(AppState.routeConfig.getPhotoName());
					UserInfoStore store = UserInfoStore.getInstance(context);
					store.saveUserInfo(userInfo);
					SharedPreferences.Editor editor = NaviManager.getInstance()
							.getMapActivity()
							.getSharedPreferences("userInfoUpload",
									Context.MODE_PRIVATE).edit();
					editor.putBoolean("success", true);
					editor.commit();
					if (handler != null) {
						// Handler codes are sent only when a handler was passed in; the
						// one-argument constructor leaves it null.
						handler.sendEmptyMessage(589861);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (result == 106) {
				if (handler != null) {
					handler.sendEmptyMessage(589832);
				}
			} else {
				SharedPreferences.Editor editor = NaviManager.getInstance()
						.getMapActivity()
						.getSharedPreferences("userInfoUpload",
								Context.MODE_PRIVATE).edit();
				editor.putBoolean("success", false);
				editor.commit();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		notifyProgress((Void[]) values);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResponse((String) result);
	}

	private JSONObject buildUserJson() {
		// Eight profile fields are sent. A JSONException while adding one is logged, and the
		// partly filled object is returned.
		UserInfo userInfo = AppState.routeConfig;
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("nickname", userInfo.getNickname());
			json.put("password", userInfo.getPassword());
			json.put("email", userInfo.getEmail());
			json.put("sex", userInfo.getSex());
			json.put("age", userInfo.getAge());
			json.put("areacode", userInfo.getAreacode());
			json.put("car", userInfo.getCar());
			json.put("sign", userInfo.getSign());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
