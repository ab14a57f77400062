/*
 * Runs a nearby POI search around AppState.startPoi on a background thread and reports to a
 * Handler by numbered messages. The query is keyed by the first non-empty of cityCode, osa and
 * keyword, with coordinates passed through DesCrypto. After parsing the XML reply it reports one
 * of three outcomes: an empty result, a filled result with a matched Category, or a failure. It
 * then sends 3842. The constructors send 3841 at once, and stopSearch clears running and sends
 * 3842, after which run sends no further message.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evleria.NaviManager;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.tools.XmlResponseParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

public class LocalNearbySearchThread extends Thread {

	private String cityCode = null;
	private String keyword = null;

	/**
	 * 搜索半径
	 */
	private String radius = "10000";
	private String osa = null;
	private Handler handler = null;
	public boolean running = true;

	/**
	 * Set by run and closed after parsing; null afterwards means no reply or a failed keyword
	 * query.
	 */
	private InputStream response = null;

	public LocalNearbySearchThread(Handler handler, String osa, String cityCode, String keyword) {
		this.handler = handler;
		this.cityCode = cityCode;
		this.keyword = keyword;
		this.osa = osa;
		this.handler.sendEmptyMessage(3841);

	}

	public LocalNearbySearchThread(Handler handler, String osa, String cityCode, String keyword, String radius) {
		this.handler = handler;
		this.cityCode = cityCode;
		this.keyword = keyword;
		this.osa = osa;
		this.radius = radius;
		this.handler.sendEmptyMessage(3841);

	}

	public void cancel() {
		stopSearch();
	}

	public void stopSearch() {
		this.running = false;
		this.handler.sendEmptyMessage(3842);
	}

	public void run() {
		Category category = null;
		// Without a start point no search runs; only the closing 3842 is sent, unless stopSearch
		// already sent it.
		if (AppState.startPoi==null) {
			if (running) {
				handler.sendEmptyMessage(3842);
			}
			return;
		}
		StringBuffer query = new StringBuffer();
		if (!TextUtils.isEmpty(cityCode)) {
			// cityCode branch: a category query sent as ctype=C followed by the code, always with
			// ks=1.
			query = new StringBuffer().append(ServerUrls.getInstance().getPoiAroundServer()).append("&lon=");
			try {
				// Coordinates are x and y divided by 3600000.0, so an x of 417600000 becomes
				// 116.0; if encryption throws, the plain decimal is appended instead.
				query.append(DesCrypto.encryptWithDefaultKey(String.valueOf(AppState.startPoi.x / 3600000.0)));
			} catch (Exception e) {
				e.printStackTrace();
				query.append(AppState.startPoi.x / 3600000.0);
			}

			query.append("&lat=");
			try {
				query.append(DesCrypto.encryptWithDefaultKey(String.valueOf(AppState.startPoi.y / 3600000.0)));
			} catch (Exception e) {
				e.printStackTrace();
				query.append(AppState.startPoi.y / 3600000.0);
			}

			query.append("&radius=").append(radius).append("&ctype=").append("C").append(cityCode).append("&ks=1");

			response = HttpHelper.openStream(query.toString());
		} else if (!TextUtils.isEmpty(osa)) {
			// Used only when cityCode is empty: the osa value goes in unchanged, with ks=1.
			query = new StringBuffer().append(ServerUrls.getInstance().getPoiAroundServer()).append("&lon=");
			try {
				query.append(DesCrypto.encryptWithDefaultKey(String.valueOf(AppState.startPoi.x / 3600000.0)));
			} catch (Exception e) {
				e.printStackTrace();
				query.append(AppState.startPoi.x / 3600000.0);
			}

			query.append("&lat=");
			try {
				query.append(DesCrypto.encryptWithDefaultKey(String.valueOf(AppState.startPoi.y / 3600000.0)));
			} catch (Exception e) {
				e.printStackTrace();
				query.append(AppState.startPoi.y / 3600000.0);
			}
			query.append("&radius=").append(radius).append("&osa=").append(osa).append("&ks=1");

			response = HttpHelper.openStream(query.toString());
		} else {
			// Keyword branch: the name is GBK-encoded and ks follows isKsEnabled. A null keyword
			// makes URLEncoder throw, which is caught here and leaves response null.
			try {

				query = new StringBuffer().append(ServerUrls.getInstance().getPoiAroundServer()).append("&lon=");
				try {
					query.append(DesCrypto.encryptWithDefaultKey(String.valueOf(AppState.startPoi.x / 3600000.0)));
				} catch (Exception e) {
					e.printStackTrace();
					query.append(AppState.startPoi.x / 3600000.0);
				}

				query.append("&lat=");
				try {
					query.append(DesCrypto.encryptWithDefaultKey(String.valueOf(AppState.startPoi.y / 3600000.0)));
				} catch (Exception e) {
					e.printStackTrace();
					query.append(AppState.startPoi.y / 3600000.0);
				}

				query.append("&radius=").append(radius).append("&name=")
						.append(URLEncoder.encode(keyword, "gbk"));

				if (NaviManager.getInstance().getMapController().isKsEnabled()) {
					query.append("&ks=1");
				} else {
					query.append("&ks=0");
				}

				response = HttpHelper.openStream(query.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		SearchResult searchResult = null;
		if (response != null) {
			// The stream is closed once parsing returns.
			searchResult = XmlResponseParser.parseNearbyPois(response, AppState.startPoi);
			try {
				response.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (running) {
			// 搜索成功
			if (response != null && searchResult != null) {
				// 查询的结果为空
				if (searchResult.getPois() == null || searchResult.getPois().size() == 0) {
					// Reports event 2000302 with a flag and the query: 0 then the keyword, or 1
					// then cityCode or else osa, followed by the start point's x and y.
					RequestParams params = new RequestParams();
					if (!TextUtils.isEmpty(keyword)) {
						params.append(0);
						params.append(keyword);
					} else {
						params.append(1);
						if (!TextUtils.isEmpty(cityCode)) {
							params.append(cityCode);
						} else {
							params.append(osa);
						}
					}
					params.append(AppState.startPoi.x).append(AppState.startPoi.y);
					NaviManager.getInstance().reportEvent(
							2000302, params);

					// A six-character cityCode with a known Category also sends 3877 with the
					// empty result carrying category, radius and city code; 3859 with 11 follows
					// either way.
					if (!TextUtils.isEmpty(cityCode)) {
						if (cityCode.length() == 6) {
							category = NaviManager.getInstance().getSyncTask().findCategory(cityCode);
							if (category != null) {
								category.select(cityCode);
								searchResult.setCategory(category);
								searchResult.setRadius(radius);
								searchResult.setCityCode(cityCode);
								Message searchRsult = handler.obtainMessage(
										3877, searchResult);
								handler.sendMessage(searchRsult);
							}
						}
					}

					Message msg = handler.obtainMessage(3859,
							11);
					handler.sendMessage(msg);
				} else {
					// A six-character cityCode is looked up directly. Otherwise a keyword search
					// takes the city code returned in the result and stores it in cityCode for the
					// later setCityCode. Any exception is swallowed, leaving category as found so
					// far, possibly null.
					try {
						if (!TextUtils.isEmpty(cityCode) && cityCode.length() == 6) {
							category = NaviManager.getInstance().getSyncTask().findCategory(cityCode);
							if (category != null) {
								category.select(cityCode);
							}
						} else if (!TextUtils.isEmpty(keyword)) {
							// 按keyword查询时，用结果中的cityCode加载分类
							String searchCityCode = searchResult.getCityCode();
							if (!TextUtils.isEmpty(searchCityCode)) {
								cityCode = searchCityCode;
								category = NaviManager.getInstance().getSyncTask()
										.findCategory(searchCityCode);
								if (category != null) {
									category.select(searchCityCode);
								}
							}
						}
					} catch (Exception e) {
					}
					searchResult.setCategory(category);
					
					
					// The name is the keyword when one was given, else the category's selected
					// name if non-empty; otherwise it is left unset.
					if (!TextUtils.isEmpty(keyword)) {
						searchResult.setCategoryName(keyword);
					} else {
						if (category != null
								&& !TextUtils.isEmpty(category.getSelectedName())) {
							searchResult.setCategoryName(category.getSelectedName());
						}
					}
					searchResult.setRadius(radius);
					searchResult.setCityCode(cityCode);
					Message searchRsult = handler.obtainMessage(
							3845, searchResult);
					handler.sendMessage(searchRsult);

				}
			} else {
				// No reply or a null parse result gives 3859 with 89.
				Message msg = handler.obtainMessage(3859,
						89);
				handler.sendMessage(msg);
			}
			// The closing 3842 follows every outcome while still running.
			handler.sendEmptyMessage(3842);
		}
	}
}
