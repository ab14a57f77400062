/*
 * Turns requests from outside the map screen into map actions: Bundles keyed by an integer "code",
 * intents that open chat, and map URIs in several text forms, each ending in a MapNavigationHelper
 * call, an activity launch or a chat action. handleNaviBundle switches on the code, while
 * handleUri URL-decodes the URI, picks its query part by scheme, then tries a fixed sequence of
 * regular expressions where the first match wins. Slow lookups (share links, city codes, search
 * keys) run off the calling thread and report back through the instance Handler, which drops
 * messages once the owning activity is null or finishing; a resolved share link re-enters
 * handleUri that way. The static build methods emit URL strings that handleUri's patterns parse
 * back, and the chat helpers start and bind the chat service when it is absent before opening the
 * chat screen after a fixed delay.
 */
package unnamed;

import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.base.FeatureFlags;
import com.evleria.base.map.MapNavigationHelper;
import com.evleria.chat.activity.Chat_MainActivity;
import com.evleria.chat.service.Chat_IMService;
import com.evleria.chat.util.ChatConfig;
import com.evleria.enavi.Act.MapSearchAct;
import com.evleria.enavi.Act.WebViewForJXAct;
import com.evleria.enavi.Act.WebViewNotForThirdParty;
import com.evleria.maplet.Point2;
import com.evleria.pubobj.PoiBase;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.tts.TtsManager;
import com.evleria.widget.CustomToast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NaviIntentHandler {
	/**
	 * Serves twice: as a "code" value in handleNaviBundle that starts a SearchKeyThread, and
	 * unrelated to SEARCH_KEY_MSG, which is the message the thread posts back.
	 */
	public static final int SEARCH_KEY_CODE = 24;
	/**
	 * Message what posted by SearchKeyThread; the Handler answers it by opening the search screen
	 * with the key.
	 */
	public static final int SEARCH_KEY_MSG = 25;

	/**
	 * 外部调用的操作码
	 */
	public static final int CODE_NONE = -1;
	/**
	 * Values read from the "code" key of an incoming Bundle; codes without a case in
	 * handleNaviBundle, such as the reserved ones and CODE_CHAT_OPEN, make it return false.
	 */
	public static final int CODE_ROUTE_TWO_POINTS = 0;
	public static final int CODE_SINGLE_POINT = 1;
	public static final int CODE_NAME_SEARCH = 2;
	public static final int CODE_NAVIGATE_POINT = 3;
	public static final int CODE_RESERVED_4 = 4;
	public static final int CODE_ROUTE_ALT = 5;
	public static final int CODE_RESERVED_6 = 6;
	public static final int CODE_RESERVED_7 = 7;
	public static final int CODE_POI_SEARCH = 8;
	public static final int CODE_RESERVED_9 = 9;
	public static final int CODE_HOME_ACTION = 10;
	public static final int CODE_WIDGET_CHANNEL = 11;
	public static final int CODE_WIDGET_ACTION = 12;
	public static final int CODE_RESERVED_13 = 13;
	public static final int CODE_WEB_NAVI_PAGE = 14;
	public static final int CODE_SPECIAL_TOPIC = 15;
	public static final int CODE_WEB_ACTIVITY = 16;
	public static final int CODE_SPECIAL_TOPIC_DLG = 17;
	public static final int CODE_CHAT_OPEN = 18;
	public static final int CODE_FAVORITES_ACTION = 19;
	public static final int CODE_SHOW_DATA = 20;
	public static final int CODE_SEARCH_ACTIVITY = 22;
	/**
	 * Also used as the Message what that CityCodeTask posts, so it must not collide with the
	 * 258–262 share-lookup messages the Handler switches on.
	 */
	public static final int CODE_CITY_SEARCH = 23;
	public static final int CODE_LOCATION_SEARCH = 21;
	/**
	 * Compared against the "navi_type" extra; only this exact value clears FeatureFlags.autoUpdate
	 * in CODE_NAVIGATE_POINT.
	 */
	public static String NAVI_ONEKEY_TYPE = "navi_onekey";

    /**
     * Builds a point link on MAPS_BASE_URL that handleUri parses back: WAP_MAPS_PATTERN takes the
     * query and GOOGLE_Q_COORD_PATTERN reads the pair, so (39.9, 116.4) gives
     * "...maps?q=+39.900000,116.400000".
     */
    public static String buildWapPointUrl(double lat, double lng) {
        StringBuilder data = new StringBuilder();
        // The "#" integer part has no minimum digits, so 0.5 formats as ".500000"; every value
        // always gets exactly six decimals.
        DecimalFormat format = new DecimalFormat("#.000000");
        data.append(MAPS_BASE_URL).append("?q=+")
            .append(format.format(lat)).append(",").append(format.format(lng));
        return data.toString();
    }

    /**
     * Output has the shape SADDR_DADDR_DETAIL_PATTERN expects
     * (saddr=lat,lng,name&daddr=lat,lng,name,type,e); in handleUri type 0 means a driving route
     * with e as the route setting, any other type a bus route with e saved as a setting. A name
     * containing "&" would stop the pattern from matching.
     */
    public static String buildGoogleRouteUrl(
            double lat0, double lng0, String name0,
            double lat1, double lng1, String name1, int type, int e) {
        StringBuilder data = new StringBuilder();
        DecimalFormat format = new DecimalFormat("#.000000");
        data.append("http://maps.google.com/maps?saddr=")
        	.append(format.format(lat0)).append(",").append(format.format(lng0))
        	.append(",").append(name0).append("&daddr=")
        	.append(format.format(lat1)).append(",").append(format.format(lng1))
        	.append(",").append(name1).append(",").append(type).append(",").append(e);
        return data.toString();
    }

    /**
     * Same layout with a "&vaddr=" stop between start and end, matching VIA_ROUTE_PATTERN;
     * handleUri's via branch matches the trailing type and e but uses neither.
     */
    public static String buildGoogleViaRouteUrl(
            double lat0, double lng0, String name0,
            double lat1, double lng1, String name1,
            double lat2, double lng2, String name2, int type, int e) {
        StringBuilder data = new StringBuilder();
        DecimalFormat format = new DecimalFormat("#.000000");
        data.append("http://maps.google.com/maps?saddr=")
        	.append(format.format(lat0)).append(",").append(format.format(lng0))
        	.append(",").append(name0).append("&vaddr=")
        	.append(format.format(lat1)).append(",").append(format.format(lng1))
        	.append(",").append(name1).append("&daddr=")
        	.append(format.format(lat2)).append(",").append(format.format(lng2))
        	.append(",").append(name2).append(",").append(type).append(",").append(e);
        return data.toString();
    }
    /**
     * build group share url
     * @param model group share content
     * @return url
     */
    public static String buildGroupShareUrl(String model) {
    	String shareUrl = "";
    	try {
			 // The "&" is percent-encoded here, and handleUri URL-decodes the whole link before
			 // matching, so GROUP_PATTERN sees "type=group&" and captures model as its group 1.
			 // UTF-8 is always supported by the platform, so the catch leaves "" only in theory.
			 shareUrl = "http://maps.google.com/maps?type=group" + URLEncoder.encode("&", "UTF-8") + model;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	return shareUrl;
    }
    
    
    /**
     * 处理外部传入的导航参数
     *
     * @param bundle
     */
    public boolean handleNaviBundle(Bundle bundle) {
    	// Returns true when the code has a case, even when that case does nothing for lack of data
    	// or an activity; unknown codes and a null bundle give false.
    	boolean bRet = false;
    	if (bundle != null) {
    		// A missing "code" key yields CODE_NONE, which hits the default case.
    		int code = bundle.getInt("code", CODE_NONE);
    		
    		// Reported independently of the code, so a Bundle may carry only "notify" and still
    		// return false.
    		if(bundle.containsKey("notify")){
    			RequestParams params = new RequestParams();
    			try{
    				params.append(bundle.getString("notify"));
    			}catch(Exception e){
    				params.append("");
    			}
    			NaviManager.getInstance().reportEvent(350001, params);
    		}
    		switch (code) {
			case CODE_ROUTE_TWO_POINTS:
			{
				// Coordinates absent from the Bundle stay at -1 rather than being scaled; names
				// and addresses default to empty strings.
				int lon0 = -1, lat0 = -1, lon1 = -1, lat1 = -1;

				String name0 = "", address0 = "";
				String name1 = "", address1 = "";
				
				if (bundle.containsKey("lon0")) {
					// Degrees are scaled by 3,600,000 and truncated to int, so 39.9 becomes about
					// 143,640,000; 180 gives 648,000,000, well inside int range.
					lon0 = (int) (bundle.getFloat("lon0") * 3.6E06F);

				}
				if (bundle.containsKey("lat0")) {
					lat0 = (int) (bundle.getFloat("lat0") * 3.6E06F);
				}
				if (bundle.containsKey("name0")) {
					name0 = bundle.getString("name0");
				}
				if (bundle.containsKey("address0")) {
					address0 = bundle.getString("address0");
				}
				if (bundle.containsKey("lon1")) {
					lon1 = (int) (bundle.getFloat("lon1") * 3.6E06F);
				}
				if (bundle.containsKey("lat1")) {
					lat1 = (int) (bundle.getFloat("lat1") * 3.6E06F);
				}
				if (bundle.containsKey("name1")) {
					name1 = bundle.getString("name1");
				}
				if (bundle.containsKey("address1")) {
					address1 = bundle.getString("address1");
				}
				PoiBase start = new PoiBase(name0, address0, lon0, lat0);
				PoiBase end = new PoiBase(name1, address1, lon1, lat1);
				// Same parsing as CODE_ROUTE_ALT; the two cases differ only in the helper call
				// that receives the two points.
				mapHelper.startNaviRoute(start, end);
				bRet = true;
			}break;
			case CODE_ROUTE_ALT:
			{
				// Identical key handling to CODE_ROUTE_TWO_POINTS, but the route goes through
				// startRouteWithWaypoint with no via point.
				int lon0 = -1, lat0 = -1, lon1 = -1, lat1 = -1;

				String name0 = "", address0 = "";
				String name1 = "", address1 = "";
				if (bundle.containsKey("lon0")) {
					lon0 = (int) (bundle.getFloat("lon0") * 3.6E06F);

				}
				if (bundle.containsKey("lat0")) {
					lat0 = (int) (bundle.getFloat("lat0") * 3.6E06F);
				}
				if (bundle.containsKey("name0")) {
					name0 = bundle.getString("name0");
				}
				if (bundle.containsKey("address0")) {
					address0 = bundle.getString("address0");
				}
				if (bundle.containsKey("lon1")) {
					lon1 = (int) (bundle.getFloat("lon1") * 3.6E06F);
				}
				if (bundle.containsKey("lat1")) {
					lat1 = (int) (bundle.getFloat("lat1") * 3.6E06F);
				}
				if (bundle.containsKey("name1")) {
					name1 = bundle.getString("name1");
				}
				if (bundle.containsKey("address1")) {
					address1 = bundle.getString("address1");
				}
				PoiBase start = new PoiBase(name0, address0, lon0, lat0);
				PoiBase end = new PoiBase(name1, address1, lon1, lat1);
				mapHelper.startRouteWithWaypoint(start, null, end);
				bRet = true;
			}break;
			case CODE_WEB_NAVI_PAGE:
			{
				// With no map activity the case still returns true but does nothing; navigation
				// and route state are reset before the web page opens.
				if(NaviManager.getInstance().getMapActivity() != null){
					MapNavigationHelper.resetNaviState();
					MapNavigationHelper.clearRouteState();
					Intent intent = new Intent(NaviManager.getInstance().getMapActivity(), WebViewNotForThirdParty.class);
					intent.putExtra("url", ServerUrls.getInstance().getIntegralActivityServer());
					intent.putExtra("isHideBottom", true);
					NaviManager.getInstance().getMapActivity().startActivity(intent);
				}
				bRet = true;
			}break;
			case CODE_SINGLE_POINT:
			{
				// No containsKey check here: Bundle.getFloat returns 0.0f for a missing key, so
				// absent coordinates become 0, not -1 as in the other cases.
				int lon = (int)(bundle.getFloat("lon")*3.6E06F);
				int lat = (int)(bundle.getFloat("lat")*3.6E06F);

				String name = "";
				String address = "";
				if (bundle.containsKey("name")) {
					name = bundle.getString("name");
				}
				if (bundle.containsKey("address")) {
					address = bundle.getString("address");
				}
				PoiBase dest = new PoiBase(name, address,
						lon, lat);
				mapHelper.setSinglePoiRoute(dest);
				bRet = true;
			}break;
			case CODE_NAVIGATE_POINT:
			{
				int lon = -1, lat = -1;
				if (bundle.containsKey("lon")) {
					lon = (int) ( bundle.getFloat("lon")*3.6E06F );
				}
				if (bundle.containsKey("lat")) {
					lat = (int) (bundle.getFloat("lat")*3.6E06F);
				}
				String name = "";
				if (bundle.containsKey("name")) {
					name = bundle.getString("name");
				}
				String address = "";
				if (bundle.containsKey("address")) {
					address = bundle.getString("address");
				}
				
				int type = 0;
				// "navi_set" defaults to 0 and is applied through configureNaviByMode before
				// navigateToPoint receives the same value.
				if (bundle.containsKey("navi_set")) {
					type = bundle.getInt("navi_set");
				}
				
				NaviManager.getInstance().configureNaviByMode(type, false);

				// Any "navi_type" key turns the controller's navi type flag off; the value only
				// decides which of the two events is reported and whether autoUpdate is cleared.
				if (bundle.containsKey("navi_type")) {
					NaviManager.getInstance().getMapController().setNaviTypeFlag(false);
					String naviType = bundle.getString("navi_type");
					if(!TextUtils.isEmpty(naviType) && naviType.equals(NAVI_ONEKEY_TYPE)){
						RequestParams params = new RequestParams();
						params.append("");
						NaviManager.getInstance().reportEvent(210013, params);
						FeatureFlags.autoUpdate = false;
					}else{
						RequestParams params = new RequestParams();
						params.append("");
						NaviManager.getInstance().reportEvent(210012, params);
					}
				}
				
				PoiBase dest1 = new PoiBase(name, address,
						lon, lat);
				
				
				mapHelper.navigateToPoint(dest1, type);
				bRet = true;

			}break;
			case CODE_NAME_SEARCH:
			{
				String name = "";
				if (bundle.containsKey("name")) {
					name = bundle.getString("name");
				}
				String proName = "";
				if (bundle.containsKey("proName")) {
					proName = bundle.getString("proName");
				}
				String cityName = "";
				if (bundle.containsKey("cityName")) {
					cityName = bundle.getString("cityName");
				}
				mapHelper.sendSearchResult(name, proName, cityName);
				bRet = true;
			}break;
			case CODE_POI_SEARCH:
			{
				int lon = -1, lat = -1;
				if (bundle.containsKey("lon")) {
					lon = (int)(bundle.getFloat("lon")*3.6E06F);
				}
				if (bundle.containsKey("lat")) {
					lat = (int)(bundle.getFloat("lat")*3.6E06F);
				}

				String name = "";
				if (bundle.containsKey("name")) {
					name = bundle.getString("name");
				}
				String address = "";
				if (bundle.containsKey("address")) {
					address = bundle.getString("address");
				}
				
				PoiBase dest = new PoiBase(name, address, lon, lat);
				int typeCode = -1;
				if (bundle.containsKey("typeCode")) {
					typeCode = bundle.getInt("typeCode");
				}
				
				// A missing "typeCode" means a keyword search around the point using "key" (empty
				// when absent); any other value is passed on as a category code.
				if (typeCode == -1) {
					String key = "";
					if (bundle.containsKey("key")) {
						key = bundle.getString("key");
					}
					mapHelper.openAroundSearchByType(dest, key);
				} else {
					mapHelper.openAroundSearch(dest, typeCode);
				}
				bRet = true;
			}break;
			case CODE_HOME_ACTION:
			{
				mapHelper.openTtsList(activity);
				bRet = true;
			}break;
			case CODE_WIDGET_CHANNEL: {
				// A missing channel id reaches openTrafficRoute as -1.
				long objId = bundle.getLong("widgetChannelID", -1L);
				mapHelper.openTrafficRoute(activity, objId);
				bRet = true;
			} break;
			case CODE_WIDGET_ACTION:
			{
				mapHelper.openMapPanel(activity);
				bRet = true;
			}break;
			case CODE_SPECIAL_TOPIC:{
				if (NaviManager.getInstance().getMapActivity() != null ){
					RequestParams params = new RequestParams();
					params.append("");
					NaviManager.getInstance().reportEvent(2010002, params);
					NaviManager.getInstance().getSpecialtopicMgr().getSpeciltopicWebDlg(NaviManager.getInstance().getMapActivity());
				}
				bRet = true;
			}break;
			case CODE_WEB_ACTIVITY:{
				String pageName = "活动公告";
				if (bundle.containsKey("title")) {
					pageName = bundle.getString("title");
				}
				String url = bundle.getString("url");
				if (!TextUtils.isEmpty(url)) {
					Intent intent = new Intent(NaviManager.getInstance().getMapActivity(), WebViewForJXAct.class);
					intent.putExtra("url",url);
					intent.putExtra("topTitle", pageName);
					NaviManager.getInstance().getMapActivity().startActivity(intent,true);
				}
				bRet = true;
			}break;
			case CODE_SPECIAL_TOPIC_DLG: {
				if (NaviManager.getInstance().getMapActivity() != null ){
					RequestParams params = new RequestParams();
					params.append("");
					NaviManager.getInstance().reportEvent(2010002, params);
					MapNavigationHelper.resetNaviState();
					MapNavigationHelper.clearRouteState();
					String pageName = "精选";
					if (bundle.containsKey("title")) {
						pageName = bundle.getString("title");
					}
					String url = "";
					if (bundle.containsKey("url")) {
						url = bundle.getString("url");
					}
					NaviManager.getInstance().getSpecialtopicMgr().apiSpecialtopicWebDlg(NaviManager.getInstance().getMapActivity(), pageName, url);
				}
				bRet = true;
			} break;
			case CODE_FAVORITES_ACTION:
			{
				mapHelper.openPersonalCenter(activity);
				bRet = true;
			}break;
			case CODE_SHOW_DATA:{
				String data = bundle.getString("data");
				// Empty or missing "data" returns true without showing the dialog.
				if (TextUtils.isEmpty(data)) {
					bRet = true;
					break;
				}
				String sidttile = bundle.getString("title");
				mapHelper.showPushMessageDialog(activity,sidttile,data);
				bRet = true;
				} break;
			case CODE_LOCATION_SEARCH:{
				double lon = bundle.getDouble("lon");
				double lat = bundle.getDouble("lat");
				String key = bundle.getString("key");
				// getDouble returns 0.0 for a missing key, so both coordinates must be present and
				// positive and the key non-empty; the degrees go to CityCodeTask unscaled and the
				// result returns as a CODE_CITY_SEARCH message.
				if (lon > 0 && lat > 0 && !TextUtils.isEmpty(key)) {
					Thread t = new Thread(new CityCodeTask(lon, lat, key, handler));
					t.start();
				}
				bRet = true;
			} break;
			case CODE_SEARCH_ACTIVITY: {
				String name = "";
				if (bundle.containsKey("name")) {
					name = bundle.getString("name");
				}
				String proName = "";
				if (bundle.containsKey("proName")) {
					proName = bundle.getString("proName");
				}
				String cityName = "";
				if (bundle.containsKey("cityName")) {
					cityName = bundle.getString("cityName");
				}
				
				MapNavigationHelper helper = new MapNavigationHelper();
				// The province name is not passed; a -1 result only marks the POI as not found and
				// the search screen opens anyway.
				int poiId = helper.resolvePoiId(name, "", cityName);
				if (poiId == -1) {
					NaviManager.getInstance().getMapController().setPoiNotFound(true);
				}
				
				// The keyword is stored in AppState before MapSearchAct starts, and the same name
				// also travels in the extras; request code 0 routes the result back to the map
				// activity.
				AppState.keyword = name;
				Intent intent = new Intent(NaviManager.getInstance().getMapActivity(), MapSearchAct.class);
				Bundle args = new Bundle();
				args.putString("name", name);
				intent.putExtras(args);
				NaviManager.getInstance().getMapActivity().startActivityForResult(intent, 0);
				bRet = true;
			} break;
			case SEARCH_KEY_CODE: {
				if (bundle != null) {
					String key = bundle.getString("navi_search_key");
					if (!TextUtils.isEmpty(key)) {
						// The key is handed to the Handler through a message rather than used
						// here, so openNaviSearch runs on the Handler's thread.
						Thread t = new Thread(new SearchKeyThread(key, handler));
						t.start();
					}
				}
				bRet = true;
			} break;
			default:
				break;
			}
			
    	}
        return bRet;
    }
    public boolean handleNaviIntent(Intent intent) {
    	boolean bRet = false;
    	Bundle bundle = intent.getExtras();
    	if (bundle != null) {
    		// Only CODE_CHAT_OPEN is handled; the method's result stays false on every path.
    		int code = bundle.getInt("code", CODE_NONE);
    		switch (code) {
			case CODE_CHAT_OPEN:
				openChatScreen(intent, bundle);
				break;

			default:
				break;
			}
    	}
    	return bRet;
    }
    
    /**
     * Open chat screen, starting the chat service first when it is not available
     * @param bundle
     */
    private void openChatScreen(final Intent intent, Bundle bundle) {
	// With no IM service, the service is started and bound only if stored user info exists;
	// otherwise nothing opens. The chat screen then starts after 2000 ms, which gives the started
	// service time to come up.
	if (NaviManager.getInstance().getChatController().getIMService() == null) {
	    if (UserInfoStore.getInstance(NaviManager.getInstance().getContext()).loadUserInfo() != null) {
		Intent i = new Intent(activity, Chat_IMService.class);
		i.setPackage(activity.getPackageName());
		activity.startService(i);
		((EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext()).bindChatService();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

		    @Override
		    public void run() {
			intent.setClass(NaviManager.getInstance().getMapActivity(), Chat_MainActivity.class);
			NaviManager.getInstance().getMapActivity().startActivity(intent);
		    }
		}, 2000);
	    }
	} else {
		// The bundle came from this intent's extras, so re-adding it leaves the extras as they
		// were before the chat screen opens.
		intent.putExtras(bundle);
		intent.setClass(NaviManager.getInstance().getMapActivity(), Chat_MainActivity.class);
		NaviManager.getInstance().getMapActivity().startActivity(intent);
	}
    }


    /**
     * Group 1 is everything after "maps?"; links built by buildGoogleRouteUrl,
     * buildGoogleViaRouteUrl and buildGroupShareUrl start with this prefix.
     */
    private static final Pattern GOOGLE_MAPS_PATTERN = Pattern.compile("http://maps.google.com/maps\\?(.*)", Pattern.CASE_INSENSITIVE);
    //geo协议
    private static final Pattern GEO_PATTERN = Pattern.compile("geo:(.*)", Pattern.CASE_INSENSITIVE);
    /**
     * Anchored and unsigned: "geo:39.9,116.4?q=Cafe" matches with groups 39.9, 116.4, "Cafe",
     * while a negative coordinate or a link without "?q=" falls through to GEO_PATTERN.
     */
    private static final Pattern GEO_COORD_PATTERN = Pattern.compile("^geo:(\\d+|\\d+\\.\\d+),(\\d+|\\d+\\.\\d+)\\?q=(.*)$");
    private static final Pattern WAP_MAPS_PATTERN = Pattern.compile("http://wap.navi.example/maps\\?(.*)", Pattern.CASE_INSENSITIVE);
    /**
     * The "s" in "maps" is optional, so both ".../map?" and ".../maps?" match, with group 1 the
     * query.
     */
    private static final Pattern ENAVI_SCHEME_PATTERN = Pattern.compile("enavi://app.navi.example/maps?\\?(.*)", Pattern.CASE_INSENSITIVE);
    //q=坐标类型
    private static final Pattern GOOGLE_Q_COORD_PATTERN = Pattern.compile("\\S*\\s*q=\\s*\\+?(-?\\d+\\.?\\d*),\\s*\\+?(-?\\d+\\.?\\d*)\\s*(.*)", Pattern.CASE_INSENSITIVE);
    //坐标名称类型
    private static final Pattern COORD_NAME_PATTERN = Pattern.compile("\\s*\\+?(-?\\d+\\.?\\d*),\\s*\\+?(-?\\d+\\.?\\d*)\\s*(.*)", Pattern.CASE_INSENSITIVE);
    //查询文字类型
    private static final Pattern QUERY_TEXT_PATTERN = Pattern.compile("\\S*\\s*q=\\s*(.+)", Pattern.CASE_INSENSITIVE);
    //起始终点
    private static final Pattern SADDR_DADDR_PATTERN = Pattern.compile("\\s*saddr\\s*=\\s*\\+?(-?\\d+\\.?\\d*)\\s*,\\s*\\+?(-?\\d+\\.?\\d*)\\s*\\&\\s*daddr\\s*=\\s*\\+?(-?\\d+\\.?\\d*)\\s*,\\s*\\+?(-?\\d+\\.?\\d*)\\s*(.*)", Pattern.CASE_INSENSITIVE);
    //起始终点，详细类型
    private static final Pattern SADDR_DADDR_DETAIL_PATTERN = Pattern.compile("\\s*saddr\\s*=\\s*\\+?(-?\\d+\\.?\\d*)\\s*,\\s*\\+?(-?\\d+\\.?\\d*)\\s*,\\s*\\+?(-?[^&]+)\\s*\\&\\s*daddr\\s*=\\s*\\+?(-?\\d+\\.?\\d*)\\s*,\\s*\\+?(-?\\d+\\.?\\d*)\\s*,\\s*\\+?(-?[^&]+)\\s*,\\s*\\+?(-?\\d+)\\s*,\\s*\\+?(-?\\d+)\\s*", Pattern.CASE_INSENSITIVE);
    //含经由地路线
    private static final Pattern VIA_ROUTE_PATTERN = Pattern.compile("\\s*saddr\\s*=\\s*\\+?(-?\\d+\\.?\\d*)\\s*,\\s*\\+?(-?\\d+\\.?\\d*)\\s*,\\s*\\+?(-?[^&]+)\\s*\\&\\s*vaddr\\s*=\\s*\\+?(-?\\d+\\.?\\d*)\\s*,\\s*\\+?(-?\\d+\\.?\\d*)\\s*,\\s*\\+?(-?[^&]+)\\s*\\&\\s*daddr\\s*=\\s*\\+?(-?\\d+\\.?\\d*)\\s*,\\s*\\+?(-?\\d+\\.?\\d*)\\s*,\\s*\\+?(-?[^&]+)\\s*,\\s*\\+?(-?\\d+)\\s*,\\s*\\+?(-?\\d+)\\s*", Pattern.CASE_INSENSITIVE);
    //一键导航
    private static final Pattern NAVI_PATTERN = Pattern.compile("\\S*\\s*navi=\\s*\\+?(-?\\d+\\.?\\d*),\\s*\\+?(-?\\d+\\.?\\d*)\\s*(.*)", Pattern.CASE_INSENSITIVE);
    //周边搜索
    private static final Pattern SEARCH_AROUND_PATTERN = Pattern.compile("\\S*\\s*searchAround\\s*=\\s*\\+?(-?\\d+\\.?\\d*)\\s*,\\s*\\+?(-?\\d+\\.?\\d*)\\s*\\&\\s*key\\s*=\\s*\\+?(-?\\w*)\\s*\\&\\s*typeCode\\s*=\\s*\\+?(-?\\w*)\\s*(.*)", Pattern.CASE_INSENSITIVE);
    //小助手
    private static final Pattern ASSISTANT_PATTERN = Pattern.compile("\\S*\\s*sistant\\s*(.*)", Pattern.CASE_INSENSITIVE);
    //群分享
    private static final Pattern GROUP_PATTERN = Pattern.compile("\\s*type=group\\s*\\&\\s*(.*)", Pattern.CASE_INSENSITIVE);
    //一键回家or去上班
    private static final Pattern ONEKEY_PATTERN = Pattern.compile("\\S*\\s*onekey=\\s*(.*)", Pattern.CASE_INSENSITIVE);
    
    /**
     * Shared by openChatWithUser and openChatInvite; their delayed Runnables read this field when
     * they fire, so a later call within the delay replaces the intent they start.
     */
    Intent chatIntent;
    private MapNavigationHelper mapHelper = null;
	private BaseActivity activity = null;
	public IntentDispatcher naviHelper = null;
	private ShareLoadTask searchTask = null;
	/**
	 * Created without a Looper argument, so it binds to the constructing thread's Looper; worker
	 * threads post here to get back onto that thread.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Every message, including late results from worker threads, is dropped once the
			// activity is gone or finishing.
			if (activity == null
				|| activity.isFinishing()) {
				return;
			}
			switch (msg.what) {
			// A share lookup's result string is parsed as a URI and fed back into handleUri with a
			// null intent, so intent extras such as "navi_set" are absent on that pass.
			case 258:
	        	if(msg.obj != null && msg.obj instanceof String){
	        		handleUri(null, Uri.parse((String) msg.obj));
	        	}
				break;
			case 259:
			case 262:
				CustomToast.makeToast(activity, "查看分享地址失败",
						1).show();
				break;
			case 260:
				CustomToast.makeToast(activity, "服务出现异常错误，查看分享地址失败",
						1).show();
				break;
			case 261:
				CustomToast.makeToast(activity, "网络错误，查看分享地址失败",
						1).show();
				break;
			// Posted by CityCodeTask; a cityCode of 0 means the "AC=" marker was not found in the
			// response.
			case CODE_CITY_SEARCH: {
				Bundle data = msg.getData();
				int cityCode = data.getInt("cityCode");
				String key = data.getString("key");
				mapHelper.sendStatusMessage(key, cityCode);
			} break;
			case NaviIntentHandler.SEARCH_KEY_MSG: {
				Bundle data = msg.getData();
				String key = data.getString("navi_search_key");
				mapHelper.openNaviSearch(key);
			} break;
			default:
				break;
			}
		}
		
	};
	
    /**
     * Must run on a thread with a Looper because the Handler field binds to it; the activity is
     * shared with IntentDispatcher and used for toasts, dialogs and contact queries.
     */
    public NaviIntentHandler(BaseActivity activity) {
    	this.activity = activity;
    	mapHelper = new MapNavigationHelper();
    	naviHelper = new IntentDispatcher(activity);
    }
    /**
     * 解析地图URL并执行对应操作，无法识别时尝试按联系人地址处理
     * @param uri
     * @return
     */
    public boolean handleUri(final Intent intent, final Uri uri) {
        // Returns true when a branch consumed the URI; several handled branches return false, so
        // false does not always mean nothing happened.
        boolean bRet = false;
        String uriStr = null;

        try {
        	// A malformed percent sequence makes decode throw, leaving uriStr null, so the raw
        	// string is used instead.
        	uriStr = URLDecoder.decode(uri.toString(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
        if (uriStr == null) {
        	uriStr = uri.toString();
        }
        // Share links need a server round trip; the result arrives on the Handler as message 258
        // or as one of the failure codes 259–262.
        if (uriStr.startsWith(USER_SHARE_URL_PREFIX)) {
        	// A new cached pool is made on each call and not kept; only the task is held so
        	// release or cancelSearch can cancel it.
        	ExecutorService executorService = Executors.newCachedThreadPool();
        	searchTask = new ShareLoadTask(activity, uriStr, handler);
    		searchTask.executeOnExecutor(executorService);
    		bRet = true;
        	return bRet;
        }
        
        // Scheme order: Google maps query, geo with numeric coordinates, any other geo, WAP maps,
        // then the app scheme; the first three yield uriContent without consulting the dispatcher.
        Matcher m = GOOGLE_MAPS_PATTERN.matcher(uriStr);
        String uriContent = null;
        if (m.find()) {
            uriContent = m.group(1);
        } else {
            String name = null;
            m = GEO_COORD_PATTERN.matcher(uriStr);
            int lon = 0, lat = 0;
            if (m.find()) {
            	try {
            		lat = (int)( Float.parseFloat(m.group(1)) * 3.6E06F );
            		lon = (int)( Float.parseFloat(m.group(2)) * 3.6E06F );
					if (!TextUtils.isEmpty(m.group(3))) {
						name = m.group(3);
						String[] split = name.split(",");
						// A "geo:0,0" link can carry its coordinates in q:
						// "geo:0,0?q=39.9,116.4(Cafe)" gives lat from 39.9, lon from 116.4 and the
						// name "Cafe". Without "(" the name lookup throws after both coordinates
						// are set, so the toast shows but the finally block still uses them with
						// the whole q text as the name.
						if (split.length >= 2 && (lat == 0 && lon == 0) ) {
							lat = (int)( Float.parseFloat(split[0]) * 3.6E06F );
							lon = (int)( Float.parseFloat(split[1].split("\\(")[0]) * 3.6E06F );
							name = split[1].split("\\(")[1].split("\\)")[0];
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					String sn = "您好！经纬度出现异常！";
					CustomToast.makeToast(NaviManager.getInstance().getContext(),
							sn, 0).show();
				} finally{
					// Runs after success and after the toast; with no coordinates the q text (null
					// when q was empty) becomes a plain search, otherwise the scaled coordinates
					// go to CityCodeTask.
					if (lat == 0 && lon == 0) {
						mapHelper.sendSearchResult(name, null, null);
					} else {
						PoiBase poiBase = new PoiBase(name, "", lon, lat);
						Thread t = new Thread(new CityCodeTask(lon, lat, name, handler));
						t.start();
					}
				}
            } else {

                m = GEO_PATTERN.matcher(uriStr);
                
                if (m.find()) {
                    uriContent = m.group(1);
                } else {

                    m = WAP_MAPS_PATTERN.matcher(uriStr);
                    if (m.find()) {
                        uriContent = m.group(1);
                    } else {

                        m = ENAVI_SCHEME_PATTERN.matcher(uriStr);
                        if (m.find()) {
                            // a link with an action (action=open&traget=..., H5, navi, ...) is the dispatcher's
                            if (naviHelper.dispatchIntent(intent)) {
                                return true;
                            }
                            uriContent = m.group(1);
                        }
                    }
                }
            }

        }
        // Unrecognised URIs go first to the dispatcher, then are treated as a contact URI whose
        // postal address becomes a search; any exception, such as a null cursor from the first
        // query, returns false.
        if (uriContent == null) {
        	if (naviHelper.dispatchIntent(intent)) {
        		return true;
        	}
        	// 按联系人的邮政地址进行搜索
        	Cursor cursor = null;
        	try {
        		String lastPathSegment = uri.getLastPathSegment();
        		if (lastPathSegment == null) {
        			return false;
        		}
        		// The first column of the first row is used as the id; with no rows the last path
        		// segment serves as the id instead.
        		cursor = activity.getContentResolver().query(uri,
        				new String[] { "_id", "display_name", "data1", "photo_id" }, null, null, null);
        		String contactId = cursor.moveToFirst() ? cursor.getString(0) : lastPathSegment;
        		cursor.close();
        		cursor = activity.getContentResolver().query(
        				ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null, "_id=?",
        				new String[] { contactId }, null);
        		if (cursor == null) {
        			return false;
        		}
        		// Postal city, region and street are the data7, data8 and data4 columns of
        		// ContactsContract's StructuredPostal rows.
        		int cityIndex = cursor.getColumnIndex("data7");
        		int regionIndex = cursor.getColumnIndex("data8");
        		int streetIndex = cursor.getColumnIndex("data4");
        		if (cursor.moveToFirst()) {
        			String street = cursor.getString(streetIndex);
        			String city = cursor.getString(cityIndex);
        			String region = cursor.getString(regionIndex);
        			mapHelper.sendSearchResult(street, region, city);
        			return true;
        		}
        		return false;
        	} catch (Exception e) {
        		return false;
        	} finally {
        		if (cursor != null) {
        			cursor.close();
        		}
        	}
        }
        

        // Checked first, so any query containing "sistant" opens the map panel before route or
        // search forms are tried.
        m = ASSISTANT_PATTERN.matcher(uriContent);
        if (m.find()) {
        	mapHelper.openMapPanel(activity);
        	return true;
        }

        // The model is passed to handleChatCommand; this branch returns false even though the
        // command ran.
        m = GROUP_PATTERN.matcher(uriContent);
        if (m.find()) {
        	String model = m.group(1);
        	handleChatCommand(model);
        	return bRet;
        }

        // Plain form "saddr=lat,lng&daddr=lat,lng(Name)": the start has no name, and the
        // destination name is the text between the first "(" and the last ")" of the trailing
        // part.
        m = SADDR_DADDR_PATTERN.matcher(uriContent);
        if (m.find()) {
        	try {
        		int lon0 = -1, lat0 = -1, lon1 =-1, lat1 = -1;
            	lon0 = (int)(Float.parseFloat(m.group(2)) * 3.6E06F);
            	lat0 = (int)(Float.parseFloat(m.group(1)) * 3.6E06F);
            	
            	String name0 = "";
            	String trailingText = m.group(5);
            	// Requires a ")" after the "(", so "(Station" leaves the name empty rather than
            	// throwing.
            	if (trailingText != null && trailingText.contains("(") && trailingText.lastIndexOf(")") > trailingText.indexOf("(")) {
            		name0 = trailingText.substring(trailingText.indexOf("(") + 1, trailingText.lastIndexOf(")"));
            	}
            	
            	lon1 = (int)(Float.parseFloat(m.group(4)) * 3.6E06F);
            	lat1 = (int)(Float.parseFloat(m.group(3)) * 3.6E06F);
            	
            	PoiBase start = new PoiBase("", "", lon0, lat0);
            	PoiBase end = new PoiBase(name0, "", lon1, lat1);
            	
            	mapHelper.startRouteWithWaypoint(start, null, end);
    		} catch (NumberFormatException e) {
    			TtsManager.getInstance().playWithCallback(
						NaviManager.getInstance().getUiHandler(), 3, "经纬度格式出错,系统将显示默认位置", -1L, false);
            	e.printStackTrace();
            } 
            return true;
        }
        // The named form from buildGoogleRouteUrl; it cannot also match SADDR_DADDR_PATTERN
        // because a name follows the start coordinates there.
        m = SADDR_DADDR_DETAIL_PATTERN.matcher(uriContent);
        if (m.find()) {
        	try{
        	int lon0 = -1, lat0 = -1, lon1 =-1, lat1 = -1;
        	lon0 = (int)(Float.parseFloat(m.group(2)) * 3.6E06F);
        	lat0 = (int)(Float.parseFloat(m.group(1)) * 3.6E06F);
        	String name0 = m.group(3);
        	String name1 = m.group(6);
        	lon1 = (int)(Float.parseFloat(m.group(5)) * 3.6E06F);
        	lat1 = (int)(Float.parseFloat(m.group(4)) * 3.6E06F);
        	
        	
        	PoiBase start = new PoiBase(name0, "", lon0, lat0);
        	PoiBase end = new PoiBase(name1, "", lon1, lat1);
        	
        	// Example tail ",0,2": method 0 drives with route mode 2 (negative modes clamp to 0);
        	// ",1,2" saves 2 under setting key 12 and opens a bus route.
        	int routeMethod = Integer.parseInt(m.group(7));
        	if (routeMethod == 0) {
        		int routSet = Integer.parseInt(m.group(8));
        		if (routSet < 0) routSet = 0;
        		NaviManager.getInstance().configureNaviByMode(routSet, false);
        		mapHelper.startRouteWithWaypoint(start, null, end);
        	} else {
        		((EnaviAplication) NaviManager.getInstance().getContext()).saveIntSetting(
        				12, Integer.parseInt(m.group(8)));
        		mapHelper.startBusRoute(start, end, NaviManager.getInstance().getMapActivity());
        	}
    		} catch (NumberFormatException e) {
    			TtsManager.getInstance().playWithCallback(
						NaviManager.getInstance().getUiHandler(), 3, "经纬度格式出错,系统将显示默认位置", -1L, false);
            	e.printStackTrace();
            } 
            return true;
        }
        // Groups 10 and 11 (type and e) are matched but not read; the via point always gets a
        // driving route.
        m = VIA_ROUTE_PATTERN.matcher(uriContent);
        if (m.find()) {
	       	try {
	       		int lon0 = -1, lat0 = -1, lon1 =-1, lat1 = -1, lon2 =-1, lat2 = -1;
	           	lon0 = (int)(Float.parseFloat(m.group(2)) * 3.6E06F);
	           	lat0 = (int)(Float.parseFloat(m.group(1)) * 3.6E06F);
	           	String name0 = m.group(3);
	           	lon1 = (int)(Float.parseFloat(m.group(5)) * 3.6E06F);
	           	lat1 = (int)(Float.parseFloat(m.group(4)) * 3.6E06F);
	        	String name1 = m.group(6);
	        	lon2 = (int)(Float.parseFloat(m.group(8)) * 3.6E06F);
	        	lat2 = (int)(Float.parseFloat(m.group(7)) * 3.6E06F);
	        	String name2 = m.group(9);
	           	
	           	PoiBase start = new PoiBase(name0, "", lon0, lat0);
	        	PoiBase via = new PoiBase(name1, "", lon1, lat1);
	        	PoiBase end = new PoiBase(name2, "", lon2, lat2);
	        	mapHelper.startRouteWithWaypoint(start, via, end);
       		} catch (NumberFormatException e) {
       			TtsManager.getInstance().playWithCallback(
						NaviManager.getInstance().getUiHandler(), 3, "经纬度格式出错,系统将显示默认位置", -1L, false);
           		e.printStackTrace();
	       	} 
           return true;
        }
        // key and typeCode match only ASCII letters, digits and underscore after an optional
        // minus, so any other characters make the whole pattern fail and later patterns are tried.
        m = SEARCH_AROUND_PATTERN.matcher(uriContent);
        if (m.find()) {
	       	try {
	       		int lon = -1, lat = -1;
	           	lon = (int)(Float.parseFloat(m.group(2)) * 3.6E06F);
	           	lat = (int)(Float.parseFloat(m.group(1)) * 3.6E06F);
	           	String key = m.group(3);
	           	String type = m.group(4);
	           		           	
	           	PoiBase searchPoint = new PoiBase("", "", lon, lat);
	           	// The string "-1" selects a keyword search; any other typeCode is parsed as an
	           	// int, and a non-numeric one lands in the NumberFormatException handler.
	           	if (type.equals("-1")) {
	           		mapHelper.openAroundSearchByType(searchPoint, key);
	           	} else {
	           		mapHelper.openAroundSearch(searchPoint, Integer.parseInt(type));
	           	}
	       	} catch (NumberFormatException e) {
	       		TtsManager.getInstance().playWithCallback(
						NaviManager.getInstance().getUiHandler(), 3, "经纬度格式出错,系统将显示默认位置", -1L, false);
           		e.printStackTrace();
	       	} 
           	return true;
        }
        //判断是否是“一键回家”或者“一键上班”模式
        m = ONEKEY_PATTERN.matcher(uriContent);
        // Only home and work are recognised; the branch returns false whether or not navigation
        // starts.
        if (m.find()) {
        	String onekeyType = m.group(1);
        	DestinationManager dataManager = NaviManager
    				.getInstance().getDataManager(EnaviAplication.getInstance());
        	PoiBase poiBase = null;
        	// The text after "onekey=" is compared literally with the two labels; any other text
        	// leaves poiBase null and shows the toast.
        	if (onekeyType.equals("回家")) {
        		poiBase = dataManager.queryHome();
        	} else if (onekeyType.equals("上班")) {
        		poiBase = dataManager.queryCompany();
        	}
        	if (poiBase != null) {
        		int type = 0;
    			if (intent != null
    					&& intent.getExtras() != null
    					&& intent.getExtras().containsKey("navi_set")) {
    				type = intent.getExtras().getInt("navi_set");
    			}
    			
    			NaviManager.getInstance().configureNaviByMode(type, false);
    			
    			FeatureFlags.autoUpdate = false;
    			
    			mapHelper.navigateToPoint(poiBase, type);
        	} else {
        		CustomToast.makeToast(EnaviAplication.getInstance(), "数据文件已丢失，请在星途导航中重新设置", Toast.LENGTH_SHORT).show();
        	}
        	return bRet;
        }
        //一键导航模式
        m = NAVI_PATTERN.matcher(uriContent);
        if (m.find()) {
	       	try {
	       		int lon = -1, lat = -1;
	           	// Group 1 goes to lon and group 2 to lat, the reverse of the other coordinate
	           	// branches, and the five-argument PoiBase constructor receives them as lat then
	           	// lon.
	           	lat = (int)(Float.parseFloat(m.group(2)) * 3.6E06F);
	           	lon = (int)(Float.parseFloat(m.group(1)) * 3.6E06F);
	           	// The intent's "name" and "address" extras override these defaults, and its
	           	// "navi_set" picks the navigation mode.
	           	String name = "地图点选位置";
	           	String address = "";
	       		if (intent != null
            			&& intent.getExtras() != null) {
	       			if (intent.getExtras().containsKey("name")) {
	       				name = intent.getExtras().getString("name");
	       			}
	       			if (intent.getExtras().containsKey("address")) {
	       				address = intent.getExtras().getString("address");
	       			}
	       		}
	           	PoiBase poiBase = new PoiBase(name, address, lat, lon, -100);
        		for (int i = 0; i < m.group().length(); i++) {
        			
        		}
	           	int type = 0;
    			if (intent != null
    					&& intent.getExtras() != null
    					&& intent.getExtras().containsKey("navi_set")) {
    				type = intent.getExtras().getInt("navi_set");
    			}
    			
    			NaviManager.getInstance().configureNaviByMode(type, false);
    			
    			FeatureFlags.autoUpdate = false;
    			
    			mapHelper.navigateToPoint(poiBase, type);
	       	} catch (NumberFormatException e) {
	       		TtsManager.getInstance().playWithCallback(
						NaviManager.getInstance().getUiHandler(), 3, "经纬度格式出错,系统将显示默认位置", -1L, false);
           		e.printStackTrace();
	       	} 
           return true;
        }

        // Must come before QUERY_TEXT_PATTERN, or "q=39.9,116.4(Park)" would become a text search
        // for the digits instead of a point named "Park".
        m = GOOGLE_Q_COORD_PATTERN.matcher(uriContent);

        if (m.find()) {
	       	try {
	        	int lon = (int)(Float.parseFloat(m.group(2)) * 3.6E06F);
	        	int lat = (int)(Float.parseFloat(m.group(1)) * 3.6E06F);
	        	String name0 = m.group(3);
	        	String name = "";
	        	if (name0 != null && name0.contains("(") && name0.lastIndexOf(")") > name0.indexOf("(")) {
	        		name = name0.substring(name0.indexOf("(") + 1, name0.lastIndexOf(")"));
	        	}
	        	
	        	PoiBase poiBase = new PoiBase(name, "", lon, lat);
	        	mapHelper.setSinglePoiRoute(poiBase);
        	} catch (NumberFormatException e) {
        		TtsManager.getInstance().playWithCallback(
						NaviManager.getInstance().getUiHandler(), 3, "经纬度格式出错,系统将显示默认位置", -1L, false);
               	e.printStackTrace();
        	} 
           return true;
        }

        m = QUERY_TEXT_PATTERN.matcher(uriContent);
        if (m.find()) {
            String keyText = m.group(1);
            if (keyText != null && !keyText.equals("")) {
                // A "+" becomes a space; leading country names are then stripped unless the text
                // is only "中国": "中国 北京" becomes "北京".
                String decodeText = keyText.replace("+", " ");
                 
                if (decodeText != null && !decodeText.trim().equals("中国")) {
                     if (decodeText.startsWith("中国")) {
                     	decodeText = decodeText.substring(2).trim();
                     } else if (decodeText.startsWith("中华人民共和国")) {
                     	decodeText = decodeText.substring(7).trim();
                    }
                }
               
                mapHelper.sendSearchResult(decodeText, null, null);
            
            } else {
            	TtsManager.getInstance().playWithCallback(
						NaviManager.getInstance().getUiHandler(), 3, "搜索关键字出错", -1L, false);
            }
            return true;
        }

        // Last resort: a bare "lat,lng(Name)" anywhere in the query. Unlike the other branches,
        // the pair goes through the GIS encoder into map units rather than being scaled by
        // 3,600,000.
        m = COORD_NAME_PATTERN.matcher(uriContent);
        if (m.find()) {
        	try {
	        	double longitude = Float.parseFloat(m.group(2));
	        	double latitude = Float.parseFloat(m.group(1));
	        	
	        	Location loc = new Location("gps");
	        	loc.setLatitude(latitude);
	        	loc.setLongitude(longitude);
	        	Point2 p2 = new Point2();
				p2 = NaviManager.getInstance().getGisEncoder().toGeoPoint(loc, p2);
	        	
	        	String name0 = m.group(3);
	        	String name = "";
	        	if (name0 != null && name0.contains("(") && name0.lastIndexOf(")") > name0.indexOf("(")) {
	        		name = name0.substring(name0.indexOf("(") + 1, name0.lastIndexOf(")"));
	        	}
	        	PoiBase poiBase = new PoiBase(name, "", p2.x, p2.y);
	        	mapHelper.setSinglePoiRoute(poiBase);
        	} catch (NumberFormatException e) {
        		TtsManager.getInstance().playWithCallback(
						NaviManager.getInstance().getUiHandler(), 3, "经纬度格式出错,系统将显示默认位置", -1L, false);
              	e.printStackTrace();
        	}
          	return true;
        }

        // Reached only when no pattern matched, so the result is false.
        return bRet;
    }
    
    /**
     * When the service must be started the delay is 1000 ms and the intent carries no chat extras;
     * when it is running, the jid goes in as "CHATTO" and the screen opens after 500 ms.
     */
    public void openChatWithUser(final String jid) {
		chatIntent = new Intent();
		if (NaviManager
				.getInstance().getChatController().getIMService() == null) {
			if (UserInfoStore.getInstance(
					NaviManager
							.getInstance().getContext()).loadUserInfo() != null) {
				Intent intent = new Intent(activity, Chat_IMService.class);
				intent.setPackage(activity.getPackageName());
				activity.startService(intent);
				((EnaviAplication) NaviManager
						.getInstance().getContext().getApplicationContext())
						.bindChatService();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						chatIntent.setClass(NaviManager
								.getInstance().getMapActivity(),
								Chat_MainActivity.class);
						NaviManager
								.getInstance().getMapActivity()
								.startActivity(chatIntent);
					}
				}, 1000);
			}
		} else {
			Bundle b = new Bundle();
			b.putInt("id_pagetype", 3);
			b.putString("pagetitle_params", "");
			b.putString("CHATTO", jid);
			chatIntent.putExtra("CHAT_ACTION__PARAMS", b);
			chatIntent.setAction("CHAT_ACTION");
			chatIntent.setClass(NaviManager
					.getInstance().getMapActivity(),
					Chat_MainActivity.class);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					NaviManager
							.getInstance().getMapActivity()
							.startActivity(chatIntent);
				}
			}, 500);
		}
	}
	  
    /** The map screen is going away: a running share lookup stops and pending messages are dropped. */
    public void release() {
        // Cancels a share lookup in flight and removes queued messages; worker threads still
        // running can post later, and the Handler's activity check handles those.
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Same start-and-bind path as openChatScreen; when the service is running the intent carries
     * the invite action and opens at once.
     */
    public void openChatInvite() {
	chatIntent = new Intent();
	if (NaviManager.getInstance().getChatController().getIMService() == null) {
	    if (UserInfoStore.getInstance(NaviManager.getInstance().getContext()).loadUserInfo() != null) {
		Intent intent = new Intent(activity, Chat_IMService.class);
		intent.setPackage(activity.getPackageName());
		activity.startService(intent);
		((EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext()).bindChatService();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

		    @Override
		    public void run() {
			chatIntent.setClass(NaviManager.getInstance().getMapActivity(), Chat_MainActivity.class);
			NaviManager.getInstance().getMapActivity().startActivity(chatIntent);
		    }
		}, 2000);

	    }
	} else {
	    chatIntent.setAction("CHAT_INVIDATE_ACTION");
	    chatIntent.setClass(NaviManager.getInstance().getMapActivity(), Chat_MainActivity.class);	
	    NaviManager.getInstance().getMapActivity().startActivity(chatIntent);
	}
    }
    
    /**
     * Needs at least four "|"-separated fields and the application's chat service. Example
     * "u1|7|x|addfriend|Ann": exactly five fields with "7" and "addfriend" store a friend request
     * from u1 unless it exists or is from the current user, then open the invite screen.
     */
    public void handleChatCommand(String model) {
    	String[] result = splitCommand(model);
    	if (result != null && ((EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext()).getChatService() != null) {
    		Chat_IMService service = NaviManager.getInstance().getChatController().getIMService();
	    	if (result.length == 5 && result[1].equals("7") && result[3].equals("addfriend")) {
    			if (service != null) {
	    			boolean isExist = service.chatDb.hasInviter(result[0], "", "false", "1");
	    			boolean isSelf = result[0] != null && result[0].equals(ChatConfig.getCurrentJid());
	                if (!isSelf && !isExist) {
	                	service.chatDb.saveInviter(result[0], result[4], "", "", "", result[4] + " 请求添加您为好友", "false", "1", "" + System.currentTimeMillis());
	                }
    			}
    			openChatInvite();
	    	} else if (result[0] == null || !result[0].equals(ChatConfig.getCurrentJid())) {
	    		if (service != null &&  null != result[0] && !result[0].equals(ChatConfig.getCurrentJid())) {
	    			IMMessage cm = new IMMessage();
					cm.setData(""+System.currentTimeMillis());
					cm.count = 1;
					cm.setKey(result[2]);
					cm.setText(result[1]);
					cm.setSubtitle(result[3]);
					cm.setUrl(result[0]);
					cm.setTime(result[0]);
					cm.setIcon("msg" + System.currentTimeMillis());
	    			cm.priority = 2;
					service.chatDb.saveMessage(result[0], result[0], cm, "" + System.currentTimeMillis(),  "msg" + System.currentTimeMillis());
	    		}
	    		openChatWithUser(result[0]);
	    	}
    	}			
    }
    
    public String[] splitCommand(String model) {
    	// String.split drops trailing empty fields, so "a|b|c|" yields three elements and is
    	// rejected as too short.
    	String[] array = model.split("\\|");
    	if(array == null || array.length < 4){
    		return null;
    	}else
    		return array;
    }
    
    
    /**
     * Same cancellation as release but leaves queued Handler messages in place.
     */
    public void cancelSearch() {
    	if (searchTask != null) {
    		searchTask.cancel(true);
    		searchTask = null;
    	}
    }
    
    
    /**
     * Does no work itself beyond posting the key back as SEARCH_KEY_MSG; the caller wraps it in
     * another Thread, which runs this run method.
     */
    class SearchKeyThread extends Thread {
    	String key = null;
		Handler handler = null;
    	
    	public SearchKeyThread(String key, Handler handler) {
    		this.key = key;
    		this.handler = handler;
    	}
    	
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = SEARCH_KEY_MSG;
			Bundle data = new Bundle();
			data.putString("navi_search_key", key);
			msg.setData(data);
			handler.sendMessage(msg);
		}
    }
    
    /**
     * CX and CY carry whatever the caller passed: raw degrees from CODE_LOCATION_SEARCH, scaled
     * integers from the geo: branch of handleUri.
     */
    class CityCodeTask implements Runnable {
    	double longitude;
    	double latitude;
    	String key;
    	Handler handler;
    	
    	CityCodeTask(double longitude, double latitude, String key, Handler handler) {
    		this.longitude = longitude;
    		this.latitude = latitude;
    		this.key = key;
    		this.handler = handler;
    	}
    	
    	public void run() {
			StringBuffer sb = new StringBuffer();
			// Blocking HTTP GET, so this must stay off the Handler's thread; the request always
			// carries ID=5 and DV=1001.
			sb.append(ServerUrls.getInstance().getEnaviServer()).append("telecomnavi/PoiSearchSv?ID=5");
			sb.append("&CX=").append(longitude);
			sb.append("&CY=").append(latitude);
			sb.append("&DV=").append(1001);
			String respStr = HttpHelper.getString(sb.toString());
			int cityCode = 0;
			String regExp = "AC=";
	    	// Example: a response "...&AC=110000&..." yields cityCode 110000. If the six
	    	// characters after "AC=" are not all digits, or the response ends sooner, parseInt or
	    	// substring throws and no message is posted.
	    	int index = respStr.indexOf(regExp);
			// A marker at index 0 is not accepted, and when the marker is missing cityCode stays
			// 0.
			if (index > 0) {
				cityCode = Integer.parseInt(respStr.substring(
								index + regExp.length(),
								index + regExp.length() + 6));
			}
			
			Message msg = new Message();
			msg.what = CODE_CITY_SEARCH;
			Bundle data = new Bundle();
			data.putInt("cityCode", cityCode);
			data.putString("key", key);
			msg.setData(data);
			handler.sendMessage(msg);
		}
    }
    
    /**
     * Compared against the URL-decoded string in handleUri; matching links take the asynchronous
     * ShareLoadTask path.
     */
    private static final String USER_SHARE_URL_PREFIX = "http://wap.navi.example/u/";
    /**
     * Prefix written by buildWapPointUrl and accepted back by WAP_MAPS_PATTERN.
     */
    private static final String MAPS_BASE_URL = "http://wap.navi.example/maps";
}
