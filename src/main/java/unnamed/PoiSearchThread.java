/*
 * Runs a keyword POI search in one city on a background thread and reports its outcome to a
 * Handler by numbered messages. The constructor sends 3841. run builds a GET query to the POI
 * search server and opens it. handleResult parses the XML list, sends 3842, then sends one outcome
 * message, but only while active. stopSearch clears active and sends 3842 as well.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evleria.NaviManager;
import com.evleria.pubobj.PoiBase;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.tools.XmlResponseParser;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

public class PoiSearchThread extends Thread {

	/**
	 * Starts empty and stays empty when no stream opens. Otherwise it becomes whatever
	 * parsePoiList returns, which may be null.
	 */
	private ArrayList<PoiBase> results = new ArrayList<PoiBase>();

	private String keyword;
	private int cityId;

	public boolean running = false;
	private String url = null;
	public boolean active = true;
	private Handler handler = null;
	private Activity activity;

	private InputStream stream = null;

	public PoiSearchThread(Handler handler, Activity activity, String keyword,
			int cityId) {
		this.handler = handler;
		this.activity = activity;
		this.handler
				.sendEmptyMessage(3841);

		this.keyword = keyword;
		this.cityId = cityId;
	}

	public void cancel() {
		stopSearch();
	}

	public void stopSearch() {
		this.active = false;
		this.handler
				.sendEmptyMessage(3842);
	}

	public void run() {
		try {
			new HttpHelper();
			// Offline mode adds isall=5. In both modes ks is 1 or 0 per isKsEnabled, and the name
			// is GBK-encoded.
			if (NaviManager.getInstance().getMapController().isOfflineMode()) {
				if (NaviManager.getInstance().getMapController().isKsEnabled()) {
					stream = HttpHelper.openStream(new StringBuffer()
							.append(ServerUrls.getInstance()
									.getPoiSearchServer()).append("&city=")
							.append(cityId).append("&ks=1").append("&name=")
							.append(URLEncoder.encode(keyword, "GBK"))
							.append("&isall=5").toString());
				} else {
					stream = HttpHelper.openStream(new StringBuffer()
							.append(ServerUrls.getInstance()
									.getPoiSearchServer()).append("&city=")
							.append(cityId).append("&ks=0").append("&name=")
							.append(URLEncoder.encode(keyword, "GBK"))
							.append("&isall=5").toString());
				}
			} else {
				if (NaviManager.getInstance().getMapController().isKsEnabled()) {
					stream = HttpHelper.openStream(new StringBuffer()
							.append(ServerUrls.getInstance()
									.getPoiSearchServer()).append("&city=")
							.append(cityId).append("&ks=1").append("&name=")
							.append(URLEncoder.encode(keyword, "GBK"))
							.toString());
				} else {
					stream = HttpHelper.openStream(new StringBuffer()
							.append(ServerUrls.getInstance()
									.getPoiSearchServer()).append("&city=")
							.append(cityId).append("&ks=0").append("&name=")
							.append(URLEncoder.encode(keyword, "GBK"))
							.toString());
				}
			}

		} catch (Exception e) {
			// An exception while building or opening the query leaves stream null, so handleResult
			// sends 3859 with 89.
			e.printStackTrace();
		}

		handleResult();

	}

	/**
	 * 3842 is sent first, whether or not active is set. Outcomes are tried in order. No stream
	 * gives 3859 with 89. A non-empty list gives 3858 with the list and a Bundle holding searchKey
	 * and, under acitivityFrom, the calling activity's class name. Failing the location or city
	 * check, event 2000405 is reported with keyword and city id, and 3859 with 88 is sent.
	 */
	public void handleResult() {
		if (stream != null) {
			results = XmlResponseParser.parsePoiList(stream, null);
		}

		this.handler
				.sendEmptyMessage(3842);
		if (active) {
			if (stream == null) {
				Message msg = handler.obtainMessage(
						3859,
						89);
				handler.sendMessage(msg);
			} else if (results != null && results.size() != 0) {
				Message msg = handler.obtainMessage(
						3858, results);
				Bundle bundle = new Bundle();
				bundle.putString("searchKey", keyword);
				bundle.putString("acitivityFrom", activity.getComponentName().getClassName()); 
				msg.setData(bundle);
				handler.sendMessage(msg);
			} else if (!TextUtils.isEmpty(keyword) && (QueryTextUtils.isLocationQuery(keyword)
					|| NaviManager.getInstance().getStatsCollector().searchCities(keyword).size() > 0)) { // 历史记录列表或者是经纬度类型，直接跳结果列表页
				// Location queries and keywords that name a city still open the list, even when it
				// is empty or null.
				Message msg = handler.obtainMessage(3858, results);
				Bundle bundle = new Bundle();
				bundle.putString("searchKey", keyword);
				bundle.putString("acitivityFrom", activity.getComponentName().getClassName());
				msg.setData(bundle);
				handler.sendMessage(msg);
			} else {
				RequestParams params = new RequestParams();
				params.append(keyword).append(cityId);
				NaviManager.getInstance().reportEvent(2000405,params);
				Message msg = handler
						.obtainMessage(
								3859,
								88);
				handler.sendMessage(msg);
			}

		}
	}

}
