/*
 * Fetches the car limit line, weather and activity list for one area code and reports the outcome
 * through a handler. run posts a type-1 request whose data is the encrypted {"areacode":"N"} JSON.
 * parseResponse writes the reply into the shared AppState.mapController object. handleResponse
 * then sends 3876 to the handler and 2 to the ad handler on success, or 3878 on failure. cancel
 * only sets a flag, so a reply that arrives after cancel is parsed by neither method and reported
 * to no handler.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import org.json.JSONArray;
import org.json.JSONObject;

import com.evleria.ad.AdManager;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;

/**
 * Requests the car limit line, weather and activities for an area code.
 */
public class AreaCodeRequestThread extends Thread {
	
	private boolean cancelled = false;
	
	private int areaCode = -1;
	private Handler handler;
	public AreaCodeRequestThread(Handler handler, int areaCode) {
		this.handler = handler;
		this.areaCode = areaCode;
	}
	
	public void cancel() {
		cancelled = true;
	}

	@Override
	public void run() {
	
		
		JSONObject req = new JSONObject();
		JSONObject data = new JSONObject();
		
		String urlStr = ServerUrls.getInstance().getEIService501();
		String dataStr = "";
		
		try {
			
			req.put("type", 1);
			
			dataStr = "{\"areacode\":\"" + areaCode + "\"}";
			req.put("data", DesCrypto.encryptWithDefaultKey(dataStr));
			// Last cancel check before the blocking post; after it only handleResponse's check can
			// drop the reply.
			if (cancelled) return;
			
	        String resStr = HttpHelper.postString(req.toString(), urlStr);
			handleResponse(resStr);
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		// The thread is built without a Runnable, so this call has no target to run.
		super.run();
	}
	
	
	private void handleResponse(String response) {
		if(!cancelled) {
			if (parseResponse(response)) {
				Message msg = new Message();
				msg.what = 3876;
				handler.sendMessage(msg);
				
				AdManager.getInstance().getHandler().sendEmptyMessage(2);
			}else {
				Message msg = new Message();
				msg.what = 3878;
				handler.sendMessage(msg);
			}
		}
	}
	
	
	private boolean parseResponse(String response) {
		boolean isSuccess = true;
			try {
				// A null reply, or one containing "error=", counts as failure before any JSON
				// parsing or shared state is touched.
				if (response == null || (response !=null && response.contains("error="))){
					isSuccess = false;
				} else {
					try {
						if (AppState.mapController == null) {
							AppState.mapController = new AdResponse();
						}
						
						JSONObject rootObj = new JSONObject(response);
						int result = rootObj.getInt("result");
						int type = rootObj.getInt("type");
						String des = rootObj.getString("des");
						
						// These three fields are written before result is checked, so a nonzero
						// result still updates them.
						AppState.mapController.type = type;
						AppState.mapController.des = des;
						AppState.mapController.result = result;
						
						if (result == 0) {
							String dataStr = rootObj.getString("data");
							JSONObject dataObj = null;
							
							// Type 0 carries plain JSON and type 1 carries it encrypted with the
							// default key. Any other type leaves dataObj null, so the has call
							// below throws and the catch returns false.
							switch (type) {
							case 0:
								dataObj = new JSONObject(dataStr);
								break;

							case 1:
								String resStr = DesCrypto.decryptWithDefaultKey(dataStr);
								dataObj = new JSONObject(resStr);
								break;
							}
							
							// Runs only after the data object parsed, so a malformed payload
							// leaves the earlier list and text fields as they were.
							AppState.mapController.reset();

							if (dataObj.has("carLimitLine")) {
								String carLimitLine = dataObj.getString("carLimitLine");
								if (carLimitLine != null && !carLimitLine.equals("")) {
									// The value is itself a JSON string that must be parsed again,
									// and an empty string skips the section.
									JSONObject carLimitLineObj = new JSONObject(carLimitLine);
									if (carLimitLineObj.has("url")) {
										AppState.mapController.url = carLimitLineObj.getString("url");
									}
									if (carLimitLineObj.has("info")) {
										AppState.mapController.mainText = carLimitLineObj.getString("info");
									}
								}
							}

							
							if (dataObj.has("weather")) {
								String weather = dataObj.getString("weather");
								if (weather != null && !weather.equals("")) {
									JSONObject weatherObj = new JSONObject(weather);
									if (weatherObj.has("url")) {
										AppState.mapController.weatherUrl = weatherObj.getString("url");
									}
									if (weatherObj.has("info")) {
										AppState.mapController.alternateText = weatherObj.getString("info");
									}
								}
							}
							
							if (dataObj.has("active")) {
								JSONArray activeArr = dataObj.getJSONArray("active");
								if(activeArr != null && activeArr.length() > 0) {
									for(int i = 0; i < activeArr.length(); i++) {
										// Every entry needs all seven keys. A missing key throws
										// and ends parsing with false, but the activities added
										// before it stay in the list.
										JSONObject activeObj = (JSONObject)activeArr.get(i);
										int picSize = activeObj.getInt("picsize");
										String title = activeObj.getString("title");
										String province = activeObj.getString("province");
										String pic_url = activeObj.getString("picurl");
										int code = activeObj.getInt("code");
										String wap_url = activeObj.getString("wapurl");
										String validTime = activeObj.getString("validtime");

										AppState.mapController.addActivity(picSize, title, pic_url, 
												province, code, wap_url, validTime);
									}
								}
							}
						}else {
							isSuccess = false;
						}
					}catch (Exception e) {
						isSuccess = false;
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				isSuccess = false;
				e.printStackTrace();
			}
		return isSuccess;
	}
	
}
