/*
 * Runs one nearby-point search around AppState.companyPoi on its own thread and reports each stage
 * to a handler as numeric messages. Construction posts 3841 and the search ends with 3842, which
 * cancel() posts instead; after cancelling, the request still runs but run posts nothing more. run
 * picks one of three queries and parses the reply with XmlResponseParser. It then posts 3845 with
 * the results, or, for an empty result set, reports event 2000302, may post 3877, and posts 3859
 * with 11; no stream or no parse result gives 3859 with 89.
 */
package unnamed;

import android.os.Handler;
import android.text.TextUtils;

import com.evleria.NaviManager;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.tools.XmlResponseParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

public class PoiSearchTask extends Thread {
	private Handler handler = null;
	private String cityCode = null;
	/**
	 * Sent as text in the radius parameter and copied into the results so the receiver sees the
	 * radius used.
	 */
	private String radius = "10000";
	private String keyword;
	private String categoryCode;
	
	public boolean running = true;
	private InputStream inputStream = null;
	
	
	public PoiSearchTask(Handler handler, String categoryCode, String cityCode, String keyword) {
		this.handler = handler;
		this.cityCode = cityCode;
		this.keyword = keyword;
		this.categoryCode = categoryCode;
		handler.sendEmptyMessage(3841);
	}
	
	public PoiSearchTask(Handler handler, String categoryCode, String cityCode, String keyword, String radius) {
		this.handler = handler;
		this.cityCode = cityCode;
		this.keyword = keyword;
		this.categoryCode = categoryCode;
		this.radius = radius;
		handler.sendEmptyMessage(3841);
	}
	
	public void cancel(){
		markCancelled();
	}
	
	public void markCancelled(){
		running = false;		
		handler.sendEmptyMessage(3842);
	}
	
	@Override
	public void run() {
		// Without companyPoi no search runs; only the closing 3842 is sent, unless cancel already
		// sent it.
		if (AppState.companyPoi == null) {
			if (running) {
				handler.sendEmptyMessage(3842);
			}
			return;
		}
		
		// The query kind goes by priority: a non-empty cityCode sends ctype=C plus the code, else
		// a non-empty categoryCode sends osa, else keyword goes as a GBK-encoded name with ks
		// taken from the map controller. In each branch lon and lat are encrypted with DesCrypto's
		// default key, falling back to the plain degree value if encryption throws.
		StringBuffer buf = null;
		if (!TextUtils.isEmpty(cityCode)) {
			buf = new StringBuffer().append(ServerUrls.getInstance().getPoiAroundServer()).append("&lon=");
			try {
				buf.append(DesCrypto.encryptWithDefaultKey(String.valueOf(AppState.companyPoi.x / 3600000d)));
			} catch (Exception e) {
				e.printStackTrace();
				buf.append(AppState.companyPoi.x / 3600000d);
			}
			buf.append("&lat=");
			try {
				buf.append(DesCrypto.encryptWithDefaultKey(String.valueOf(AppState.companyPoi.y / 3600000d)));
			} catch (Exception e) {
				e.printStackTrace();
				buf.append(AppState.companyPoi.y / 3600000d);
			}
			buf.append("&radius=").append(this.radius).append("&ctype=").append("C").append(cityCode).append("&ks=1");
			inputStream = HttpHelper.openStream(buf.toString());
		} else if (!TextUtils.isEmpty(categoryCode)) {
			buf = new StringBuffer().append(ServerUrls.getInstance().getPoiAroundServer()).append("&lon=");
			try {
				buf.append(DesCrypto.encryptWithDefaultKey(String.valueOf(AppState.companyPoi.x / 3600000d)));
			} catch (Exception e) {
				e.printStackTrace();
				buf.append(AppState.companyPoi.x / 3600000d);
			}
			buf.append("&lat=");
			try {
				buf.append(DesCrypto.encryptWithDefaultKey(String.valueOf(AppState.companyPoi.y / 3600000d)));
			} catch (Exception e) {
				e.printStackTrace();
				buf.append(AppState.companyPoi.y / 3600000d);
			}
			buf.append("&radius=").append(this.radius).append("&osa=").append(categoryCode).append("&ks=1");
			inputStream = HttpHelper.openStream(buf.toString());
		} else {
			// Only this branch catches around the whole request, so a failure in encoding or
			// opening here leaves inputStream null and leads to 3859 with 89.
			try {
				buf = new StringBuffer();
				buf.append(ServerUrls.getInstance().getPoiAroundServer()).append("&lon=");
				try {
					buf.append(DesCrypto.encryptWithDefaultKey(String.valueOf(AppState.companyPoi.x / 3600000d)));
				} catch (Exception e) {
					buf.append(AppState.companyPoi.x / 3600000d);
					e.printStackTrace();
				}
				buf.append("&lat=");
				try {
					buf.append(DesCrypto.encryptWithDefaultKey(String.valueOf(AppState.companyPoi.y / 3600000d)));
				} catch (Exception e) {
					buf.append(AppState.companyPoi.y / 3600000d);
					e.printStackTrace();
				}
				buf.append("&radius=").append(this.radius).append("&name=").append(URLEncoder.encode(keyword, "gbk"));
				if (NaviManager.getInstance().getMapController().isKsEnabled()) {
					buf.append("&ks=1");
				} else {
					buf.append("&ks=0");
				}
				
				inputStream = HttpHelper.openStream(buf.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		SearchResult results = null;
		if (inputStream != null) {
			results = XmlResponseParser.parseNearbyPois(inputStream, AppState.companyPoi);
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if (running) {
			if (inputStream != null && results != null) {
				if (results.getPois() == null || results.getPois().size() == 0) {
					// 统计周边搜索结果为空时返回的经度与纬度值
					RequestParams params = new RequestParams();
					if (!TextUtils.isEmpty(keyword)) {
						params.append(0);
						params.append(keyword);
					} else {
						params.append(1);
						if (!TextUtils.isEmpty(cityCode)) {
							params.append(cityCode);
						} else {
							params.append(categoryCode);
						}
					}
					params.append(AppState.companyPoi.x).append(AppState.companyPoi.y);
					NaviManager.getInstance().reportEvent(2000302, params);
					// The 3877 message, carrying the results with the selected category, is posted
					// only when a six-character cityCode resolves to a category; 3859 with 11
					// follows in every empty case.
					if (!TextUtils.isEmpty(cityCode) && cityCode.length() == 6) {
						Category category = NaviManager.getInstance().getSyncTask().findCategory(cityCode);
						if (category != null) {
							category.select(cityCode);
							results.setCategory(category);
							results.setRadius(this.radius);
							results.setCityCode(cityCode);
							handler.sendMessage(handler.obtainMessage(3877, results));
						}
					}
					handler.sendMessage(handler.obtainMessage(3859, Integer.valueOf(11)));
					
				} else {
					Category category = null;
					try {
						if (!TextUtils.isEmpty(cityCode) && cityCode.length() == 6) {
							category = NaviManager.getInstance().getSyncTask().findCategory(cityCode);
							if (category != null) category.select(cityCode);
						} else if (!TextUtils.isEmpty(keyword)) {
							// 设置city
							String tmpCityCode = results.getCityCode();
							if (!TextUtils.isEmpty(tmpCityCode)) {
								cityCode = tmpCityCode;
								category = NaviManager.getInstance().getSyncTask().findCategory(tmpCityCode);
								if (category != null) {
									category.select(tmpCityCode);
								}
							}
						}
					} catch (Exception e) {
					}
					
					results.setCategory(category);
					// The keyword wins as display name. Otherwise the category's selected name is
					// used, and with neither, categoryName stays unset.
					if (!TextUtils.isEmpty(keyword)) {
						results.setCategoryName(keyword);
					} else {
						if (category != null && !TextUtils.isEmpty(category.getSelectedName())) {
							results.setCategoryName(category.getSelectedName());
						}
					}
					results.setRadius(this.radius);
					results.setCityCode(cityCode);
					handler.sendMessage(handler.obtainMessage(3845, results));
				}
			} else {
				handler.sendMessage(handler.obtainMessage(3859, Integer.valueOf(89)));
			}
			
			handler.sendEmptyMessage(3842);
		}
	}
	
}
