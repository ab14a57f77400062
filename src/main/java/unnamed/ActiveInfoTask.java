/*
 * Fetches the activity message together with the month and total active days from the
 * user-active-message URL, and writes them into the shared ActiveInfo. It then reports completion
 * through an optional Handler. The reply uses the same envelope as the active-days fetch: result,
 * type (1 means data is decrypted with DesCrypto's default key) and data. Once a non-empty reply
 * is handled, MSG_DONE is posted even if the reply began with "error=" or failed to parse, so
 * listeners should re-read ActiveInfo rather than assume it changed.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evleria.NaviManager;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;

import org.json.JSONObject;

public class ActiveInfoTask extends AsyncTask {
	private Handler handler = null;
	ActiveInfo activeInfo = NaviManager.getInstance().getWiManager();

	@Override
	protected Object doInBackground(Object[] params) {
		return fetchActInfo(params);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((String) result);
	}

	/**
	 * handler may be null; in that case the task still updates ActiveInfo but sends no completion
	 * message.
	 */
	public ActiveInfoTask(Handler handler) {
		super();
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	protected void handleResult(String srcString) {
		// Cancellation or an empty reply skips both parsing and the completion message.
		if (!isCancelled() && !TextUtils.isEmpty(srcString)) {
			if (!srcString.startsWith("error=")) {
				try {
					JSONObject resultJson = new JSONObject(srcString);
					int result = resultJson.getInt("result");
					/*
					 * type为0表示未加密，为1表示加密
					 */
					int type = resultJson.getInt("type");
					String dataString = resultJson.getString("data");
					JSONObject data = null;
					switch (type) {
					case 0:
						data = new JSONObject(dataString);
						break;
					case 1:
						data = new JSONObject(DesCrypto.decryptWithDefaultKey(dataString));
						break;
					default:
						break;
					}
					switch (result) {
					case 0:
						// Each of the three fields is read in its own try block, so a reply
						// missing one key still stores the others.
						try {
							activeInfo.setActiveMessage(data.getString(ActiveInfo.KEY_ACT_INFO));
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							activeInfo.setActiveMonth(data.getString(ActiveInfo.KEY_MONTH_DAYS));
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							activeInfo.setActiveAll(data.getString(ActiveInfo.KEY_ACT_DAYS));
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							data.getString("desc");
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 1:

						break;
					case 2:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (handler!=null){
				// obtainMessage binds the message to this handler, so sendToTarget delivers it to
				// that handler's thread.
				Message msg =handler.obtainMessage();
				msg.what=TaskLauncher.MSG_DONE;
				msg.sendToTarget();
			}
			super.onPostExecute(srcString);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	protected String fetchActInfo(Object... params) {
		return HttpHelper.postString(null, ServerUrls.getInstance().getUserActiveMessageServer());
	}

	private String buildSampleResponse() throws Exception {
		JSONObject json = new JSONObject();
		json.put("result", 0);
		json.put("type", 0);
		JSONObject info = new JSONObject();
		// The sample carries only the actinfo key, so handleResult would store "sdfadsgagfagfdsfa"
		// as the message and log exceptions for the two day fields.
		info.put(ActiveInfo.KEY_ACT_INFO, "sdfadsgagfagfdsfa");
		json.put("data", info);
		return json.toString();
	}
	
}
