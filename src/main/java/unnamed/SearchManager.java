package unnamed;

import android.app.Activity;
import android.os.Handler;

import com.evleria.NaviManager;
import com.evleria.pubobj.PoiBase;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.tools.XmlResponseParser;

import java.io.InputStream;
import java.net.URLEncoder;

/**
 * 联想搜索: runs the suggestion searches while a keyword is typed (in the map's city, or around
 * AppState.companyPoi) and the keyword search that opens the result list. Only the newest
 * suggestion search is kept; its result reaches the handler as 3858 unless it was cancelled.
 */
public class SearchManager {

	private static SearchManager instance = null;

	private SuggestThread suggestThread = null;
	private KeywordSearchThread keywordThread = null;

	public static synchronized SearchManager getInstance() {
		if (instance == null) {
			instance = new SearchManager();
		}
		return instance;
	}

	/** 城市内联想: 3858 carries an ArrayList of PoiBase (null when the request failed). */
	public synchronized void startCitySearch(Handler handler, String keyword) {
		cancelCitySearch();
		try {
			String url = new StringBuffer().append(ServerUrls.getInstance().getPoiPresearchServer())
					.append("&city=").append(NaviManager.getInstance().getMapController().getMapLevel())
					.append("&name=").append(URLEncoder.encode(keyword, "GBK")).toString();
			suggestThread = new SuggestThread(handler, url, null);
			suggestThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 周边联想 around AppState.companyPoi: 3858 carries a SearchResult. */
	public synchronized void startNearbySearch(Handler handler, String keyword) {
		cancelCitySearch();
		PoiBase center = AppState.companyPoi;
		if (center == null) {
			return;
		}
		try {
			String url = new StringBuffer().append(ServerUrls.getInstance().getPoiPrearoundServer())
					.append("&lon=").append(coordinate(center.x))
					.append("&lat=").append(coordinate(center.y))
					.append("&radius=10000&name=").append(URLEncoder.encode(keyword, "GBK")).toString();
			suggestThread = new SuggestThread(handler, url, center);
			suggestThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Coordinates go in degrees, encrypted like the around search's; plain if that fails. */
	private static String coordinate(int value) {
		String degrees = String.valueOf(value / 3600000.0);
		try {
			return DesCrypto.encryptWithDefaultKey(degrees);
		} catch (Exception e) {
			return degrees;
		}
	}

	/** Drops the running suggestion search: its reply is not delivered. */
	public synchronized void cancelCitySearch() {
		if (suggestThread != null) {
			suggestThread.cancelled = true;
			suggestThread = null;
		}
	}

	/** For a screen that goes away: no suggestion or keyword search reaches it any more. */
	public synchronized void releaseCitySearch() {
		cancelCitySearch();
		if (keywordThread != null) {
			keywordThread.active = false;
			keywordThread = null;
		}
	}

	/** Keyword search of a screen; the result comes as KeywordSearchThread sends it. */
	public synchronized void startActivitySearch(Handler handler, Activity activity, String keyword, int cityId) {
		if (keywordThread != null) {
			keywordThread.cancel();
		}
		keywordThread = new KeywordSearchThread(handler, activity, keyword, cityId);
		keywordThread.start();
	}

	private static class SuggestThread extends Thread {
		private final Handler handler;
		private final String url;
		/** null: a city search (a list of POIs); else the centre of an around search. */
		private final PoiBase center;
		volatile boolean cancelled = false;

		SuggestThread(Handler handler, String url, PoiBase center) {
			this.handler = handler;
			this.url = url;
			this.center = center;
		}

		@Override
		public void run() {
			InputStream is = HttpHelper.openStream(url);
			Object result = null;
			if (is != null) {
				result = center == null ? XmlResponseParser.parsePoiList(is, null)
						: XmlResponseParser.parseNearbyPois(is, center);
			}
			if (!cancelled) {
				handler.sendMessage(handler.obtainMessage(3858, result));
			}
		}
	}
}
