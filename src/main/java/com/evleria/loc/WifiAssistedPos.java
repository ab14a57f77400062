/*
 * Fetches a one-off position from the visible Wi-Fi access points and broadcasts it as an Intent.
 * start schedules a single timer task that calls GetCurPos. GetCurPos posts the scan list as JSON,
 * stores the returned coordinates as scaled integers in mapX and mapY, and may look up a city ID.
 * setCurPos then reads those fields to build the broadcast. Clearing timer or setting mStop
 * through stop before setCurPos runs suppresses the broadcast.
 */
package com.evleria.loc;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.evleria.Constant;
import com.evleria.data.TransferData;
import com.evleria.tools.NetTool;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WifiAssistedPos {
	private Context mContext;
	WifiManager mWifiManager;
	private Timer timer;
	private boolean mStop = false;
	private int mapX;
	private int mapY;
	/**
	 * -1 means no city ID recorded; nothing resets it, so once set it is sent with every later
	 * successful broadcast.
	 */
	private int mapCity = -1;

	public WifiAssistedPos(Context context) {
		mContext = context;
	}

	/**
	 * Runs the lookup once, on the timer's background thread, nDelay milliseconds later.
	 */
	public void start(int nDelay) {
		mStop = false;
		timer = new Timer();

		TimerTask repeatTask = new TimerTask() {
			public void run() {
				boolean bresult = GetCurPos();
				// setCurPos must run before stop, because stop clears timer and setCurPos sends
				// nothing once timer is null.
				setCurPos(bresult);
				stop();
			}
		};
		timer.schedule(repeatTask, nDelay);

	}

	public void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		mStop = true;
	}

	private boolean GetCurPos() {
		boolean retval = false;
		mWifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		// With Wi-Fi off or no scan results, returns false without any network request.
		if (mWifiManager.isWifiEnabled() == false) {
			return retval;
		}
		List<ScanResult> wifiList = mWifiManager.getScanResults();
		if (wifiList == null) {
			return retval;
		}
		HttpPost httpRequest = new HttpPost("http://127.0.0.1:8090/loc/json");			
		JSONObject holder = new JSONObject();		
		JSONArray array = new JSONArray();		
		try {
			holder.put("version", "1.1.0");
			holder.put("host", "maps.google.com");
			holder.put("request_address", true);

			for (int i = 0; i < wifiList.size(); i++) {
				JSONObject current_data = new JSONObject();
				current_data.put("mac_address", wifiList.get(i).BSSID);
				current_data.put("ssid", wifiList.get(i).SSID);
				current_data.put("signal_strength", wifiList.get(i).level);
				array.put(current_data);
			}
			holder.put("wifi_towers", array);
			StringEntity se = new StringEntity(holder.toString());
			
			httpRequest.setEntity(se);
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			// Any thrown exception, such as a missing location field or a coordinate that is not a
			// Double, makes the method return false.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				
				JSONObject jsonObject = new JSONObject(strResult);
				JSONObject jsonLoc = (JSONObject) jsonObject.get("location");
				Location gloc = new Location(LocationManager.NETWORK_PROVIDER);
				gloc.setLatitude((Double) jsonLoc.get("latitude"));
				gloc.setLongitude((Double) jsonLoc.get("longitude"));

				// Degrees are multiplied by 3600000 and truncated, e.g. longitude 116.5 becomes
				// 419400000; setCurPos divides by the same factor.
				int mx = (int) (gloc.getLongitude() * 3600000);
				int my = (int) (gloc.getLatitude() * 3600000);
				mapX = mx;
				mapY = my;

				String url = Constant.domain_enavi_server + "telecomnavi/PoiSearchSv?ID="
						+ 5 + "&CX=" + mx + "&CY=" + my + "&DV=" + "1001";
				String strTmp = NetTool.getData(url);

				// 获得城市ID
				int nFind = strTmp.indexOf("AC=");
				// The six characters after "AC=" are parsed as the city ID; a short or non-numeric
				// value is swallowed and mapCity keeps its prior value.
				if (nFind > 0) {
					try {
						int mapCityTmp = Integer.parseInt(strTmp.substring(
								nFind + 3, nFind + 9));

						// The city is recorded only when TransferData.sid is nonzero and differs
						// from the parsed ID.
						if (TransferData.sid != 0
								&& TransferData.sid != mapCityTmp)
							mapCity = mapCityTmp;
					} catch (Exception e) {
					}
				}
			}
			retval = true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}		
		return retval;
	}

	public void setCurPos(boolean result) {
		// Sends nothing once stop has cleared the timer or set mStop.
		if (timer != null) {
			Intent intent = new Intent("NetWorkLocation");
			intent.putExtra("type", 4); // google定位
			intent.putExtra("success", result);
			if (result) {
				Location loc = new Location("");

				loc.setAltitude(0);
				// Rebuilds degrees from the scaled integers, so precision is limited by the
				// truncation in GetCurPos.
				loc.setLongitude((double) mapX / (double) 3600000);
				loc.setLatitude((double) mapY / (double) 3600000);
				loc.setTime(System.currentTimeMillis());
				intent.putExtra("loc", loc);

				// 城市改变
				if (mapCity != -1) {
					intent.putExtra("city", mapCity);
				}
			}
			
			if (!mStop) {
				mContext.sendBroadcast(intent);
			}
		}
	}

}
