/*
 * Fetches the user's days active this month and days active in total from the server on a
 * background thread, and stores them in the shared ActiveInfo object taken from NaviManager.
 * doInBackground posts to the active-days URL through fetchMonthDays, and onPostExecute passes the
 * raw reply string to handleResult on the main thread. handleResult parses a JSON envelope with
 * result, type and data fields. It decrypts data when type is 1 and copies fields only when result
 * is 0.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.evleria.NaviManager;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;

import org.json.JSONObject;

public class ActiveDaysTask extends AsyncTask {

	/**
	 * Captured once when the task is constructed, so writes go to whatever object NaviManager
	 * returned at that moment.
	 */
	ActiveInfo activeInfo = NaviManager.getInstance().getWiManager();

	@Override
	protected Object doInBackground(Object[] params) {
		return fetchMonthDays(params);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((String) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	protected void handleResult(String srcString) {
		// A cancelled task, a null or empty reply, and a reply starting with "error=" all leave
		// activeInfo untouched.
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
					// For any type other than 0 or 1, data stays null, so the getString calls
					// below throw and their own catch blocks absorb the exception.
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
						// Each field has its own try block, so a missing month-days key still lets
						// the total-days value be stored.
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
			super.onPostExecute(srcString);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	protected String fetchMonthDays(Object... params) {
		return HttpHelper.postString(null, ServerUrls.getInstance()
				.getUserActiveServer());
	}

	/**
	 * Builds a reply in the shape handleResult reads, for example
	 * {"result":0,"type":0,"data":{"monthdays":"12","actdays":"130"}}, which would store "12" and
	 * "130".
	 */
	private String buildSampleResponse() throws Exception {
		JSONObject json = new JSONObject();
		json.put("result", 0);
		json.put("type", 0);
		JSONObject info = new JSONObject();
		info.put(ActiveInfo.KEY_MONTH_DAYS, "12");
		info.put(ActiveInfo.KEY_ACT_DAYS, "130");
		json.put("data", info);
		return json.toString();
	}
	
}
