/*
 * Sends an account registration to the server as an AsyncTask and shows the outcome. onPreExecute
 * shows a wait dialog, and cancelling that dialog cancels the task. doInBackground sends the form
 * fields plus the profile from AppState.routeConfig, DES-encrypted with the default key.
 * handleResult parses the reply. On success it stores the returned mdn, nwf and muid in
 * HttpHelper's static fields, saves the registration, requests a push token and sends message
 * 589834 to the handler; any other reply shows a toast.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.OrderData;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.CustomToast;
import com.evleria.widget.SingleGearLoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountRegisterTask extends AsyncTask {
	private Context context = null;
	private Handler handler = null;
	private SingleGearLoadingDialog progressDialog = null;
	private String phoneNumber = null;
	private String checkCode = null;
	private String password = null;
	private String nickname = null;

	private String mdn = null;
	private String nwf = null;
	private String desc = null;
	private String muid = null;

	private OrderData manager;

	public AccountRegisterTask(Context context, Handler handler, String phoneNumber,
			String checkCode, String nickname, String password) {
		this.context = context;
		this.handler = handler;
		this.phoneNumber = phoneNumber;
		this.checkCode = checkCode;
		this.nickname = nickname;
		this.password = password;

		this.manager = NaviManager.getInstance().getToolsHelper();
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((String) result);
	}

	// can use UI thread here
	@Override
	protected void onPreExecute() {
		progressDialog = new SingleGearLoadingDialog(context);
		progressDialog.setTitle(R.string.ui_wait);
		progressDialog.setMessageText("正在注册,请稍候...");
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// cancel(true) interrupts the background post, and AsyncTask then calls
				// onCancelled instead of onPostExecute.
				cancel(true);

			}
		});
		progressDialog.show();
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(Object... params) {
		return requestRegister(params);
	}

	/**
	 * Drops progress updates that arrive after the task was cancelled.
	 */
	protected void notifyProgress(Void... values) {
		if (isCancelled()) {
			return;
		}
		super.onProgressUpdate(values);
	}

	protected void handleResult(String result) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// The dialog is closed before the cancel check, so it goes away even when the result is
		// dropped.
		if (isCancelled()) {
			return;
		}

		// Only a reply that starts with "error=" counts as a network fault. A null result from a
		// failed post goes to the JSON branch instead: parsing throws, r stays -1, and the failure
		// toast shows.
		if (!TextUtils.isEmpty(result) && result.startsWith("error=")) {// 处理网络异常
			CustomToast.makeToast(context, "网络服务异常", 1)
					.show();
		} else {
			if (handler != null) {
				int r = -1;
				try {
					JSONObject json = new JSONObject(result);
					r = json.getInt("result");
					int type = json.getInt("type");
					String data = json.getString("data");
					JSONObject newJson = null;
					// Type 0 carries data as plain JSON, and type 1 as DES text under the default
					// key. Any other type leaves newJson null, so each read below throws and is
					// caught, and each field keeps its value.
					switch (type) {
					case 0:
						newJson = new JSONObject(data);
						break;
					case 1:
						newJson = new JSONObject(
								DesCrypto.decryptWithDefaultKey(data));
						break;
					}
					try {
						mdn = newJson.getString("mdn");
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						nwf = newJson.getString("nwf");
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						muid = newJson.getString("muid");
						// cityCode is set here even when result reports a failure; on success it
						// is set again below.
						HttpHelper.cityCode = muid;
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						desc = newJson.getString("desc");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Both codes count as success; for example, {"result":116,...} takes this branch
				// just as 0 does, and only success reaches the handler.
				if (r == 0 || r == 116) {
					handler.sendEmptyMessage(589834);
					
					CustomToast.makeToast(context, "注册成功",
							0).show();
					EnaviAplication app = (EnaviAplication) NaviManager
							.getInstance().getContext().getApplicationContext();
					HttpHelper.mdn = mdn;
					HttpHelper.cxcc = nwf;
					HttpHelper.cityCode = muid;
					app.saveSimRegistration();
					PushManager.getInstance().registerTokenIfNeeded();
				} else {
					CustomToast.makeToast(context, desc, 1)
							.show();
				}
			}
		}

		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		notifyProgress((Void[]) values);
	}

	@Override
	protected void onCancelled() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onCancelled();
	}

	protected String requestRegister(Object... params) {
		JSONObject json = new JSONObject();
		try {
			// The server gets {"type":1,"data":<encrypted form>}. If building or encrypting fails,
			// the empty object {} is posted instead.
			String data = DesCrypto
					.encryptWithDefaultKey(buildRegisterJson().toString());
			json.put("type", 1);
			json.put("data", data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = ServerUrls.getInstance().getUserRegSystem();
		String result = null;
		try {
			// A failed post leaves result null, which handleResult treats as a failed reply.
			result = HttpHelper.postString(json.toString(), url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private JSONObject buildRegisterJson() {
		JSONObject json = null;
		try {
			json = new JSONObject();
			// Android's JSONObject.put removes a key whose value is null, so a null nickname,
			// password or profile field is left out of the request.
			json.put("nickname", nickname);
			json.put("mdn", phoneNumber);
			json.put("password", password);

			json.put("email", AppState.routeConfig.getEmail());
			json.put("sex", AppState.routeConfig.getSex());
			json.put("age", AppState.routeConfig.getAge());
			json.put("areacode", AppState.routeConfig.getAreacode());
			json.put("car", AppState.routeConfig.getCar());
			json.put("checkCode", checkCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

}
