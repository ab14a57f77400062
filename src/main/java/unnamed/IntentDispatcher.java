/*
 * Turns an incoming Intent whose data Uri carries an "action" query parameter into app navigation:
 * it opens map, route, search, web, purchase and other screens, or shows dialogs.
 * dispatchIntentWithExtras reads the action and, for "open", hands off to dispatchTarget, which
 * picks a screen by the "traget" parameter and its optional JSON "data" parameter. Two Handlers
 * receive asynchronous results. resultHandler gets the outcome of a background user-info task.
 * inviteHandler gets the fee manager's order query. Some flows continue through
 * handleActivityResult, which the owning activity must forward its results to, and pendingPoi is
 * shared state that openMapPoi reads later.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mellerex.network.stat.NetStat;
import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.base.FeatureFlags;
import com.evleria.base.map.MapActivity;
import com.evleria.base.map.MapNavigationHelper;
import com.evleria.chat.activity.Chat_MainActivity;
import com.evleria.chat.service.Chat_IMService;
import com.evleria.dlg.DialogManager;
import com.evleria.enavi.Act.AroundActivity;
import com.evleria.enavi.Act.BusQuery;
import com.evleria.enavi.Act.CollectionList;
import com.evleria.enavi.Act.LoadActivity;
import com.evleria.enavi.Act.NaviSearch;
import com.evleria.enavi.Act.PersonalCenter;
import com.evleria.enavi.Act.PersonalInfo;
import com.evleria.enavi.Act.PersonalShareAct;
import com.evleria.enavi.Act.PoiDetail;
import com.evleria.enavi.Act.RegisterByPhoneNumber;
import com.evleria.enavi.Act.RouteActivity;
import com.evleria.enavi.Act.NaviSetting;
import com.evleria.enavi.Act.WebGroupAct;
import com.evleria.fee.BuyActivity;
import com.evleria.fee.BuyForGnetActivity;
import com.evleria.fee.FeeManager;
import com.evleria.maplet.Point2;
import com.evleria.maplet.offlinedownload.ProvinceListActivity;
import com.evleria.pubobj.PoiBase;
import com.evleria.routeImg.RouteImgListAct;
import com.evleria.subway.SubWayActivity;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.tts.TTSListActivity;
import com.evleria.widget.CustomToast;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bound to one BaseActivity for its whole life; every screen launch and dialog goes through that
 * activity, so the host must stay alive while queued handler messages arrive.
 */
public class IntentDispatcher {

	/**
	 * Equals 4096. It tags the violation-query web flow both as a UserInfoTask code and as an
	 * activity request code.
	 */
	private static final int REQUEST_WEB_PAGE = 1 << 12;
	/**
	 * Equals 4096 | 1 = 4097. It tags the car-assistant map flow, so it can never collide with
	 * REQUEST_WEB_PAGE.
	 */
	private static final int REQUEST_MAP_POI = 1 << 12 | 1 << 0;

	/**
	 * Receives the points, routes, searches and messages that the map-bound actions send after
	 * startMapActivity.
	 */
	private MapNavigationHelper mapNavigator = null;

	BaseActivity activity;

	/**
	 * Point that the car-assistant target leaves for openMapPoi. It may be null, in which case
	 * openMapPoi uses a fallback location. It is kept across the asynchronous user-info round
	 * trip.
	 */
	private PoiBase pendingPoi;

	/**
	 * Receives messages posted by UserInfoTask, whose arg1 carries the request code it was started
	 * with.
	 */
	private Handler resultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Drops late messages once the host activity is gone or finishing, so no toast or
			// launch targets a dead activity.
			if (activity == null || activity.isFinishing())
				return;

			switch (msg.what) {
			// Both codes show the same short network-failure toast and end the flow. No retry
			// happens and the pending action is not resumed.
			case 589825:
			case 589828:
				CustomToast.makeToast(activity, "网络访问失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			case 589829: { // 确认手机
				Intent i = new Intent();
				// Chooses between two activities by HttpHelper.cxcc, exactly as the purchase
				// branches below do.
				if (HttpHelper.cxcc.equals("0"))
					i.setClass(activity, RegisterByPhoneNumber.class);
				else
					i.setClass(activity, LoadActivity.class);
				// Reuses arg1, which is 4096 or 4097, as the request code, so the host's
				// onActivityResult can pass it to handleActivityResult and resume the original
				// flow.
				activity.startActivityForResult(i, msg.arg1);
			}
				break;
			case 589826:
				CustomToast.makeToast(activity, "网络访问超时，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			// Resumes the flow tagged in arg1; any other arg1 value is ignored.
			case 589834:
				switch (msg.arg1) {
				case REQUEST_WEB_PAGE:
					openWebGroup();
					break;
				case REQUEST_MAP_POI:
					openMapPoi();
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			// Runs after the switch on every message that was not dropped by the guard above.
			super.handleMessage(msg);
		}
	};

	public static final String API_BUNDLE_KEY = "api_bundle";

	// 数据中心地图链接解析

	private static final String ENAVI_MAP_HOST = "enavimap";
	/**
	 * Query parameter names and values that dispatchIntentWithExtras and dispatchTarget compare
	 * with case-sensitive equals, so for example "h5" would not match "H5".
	 */
	private static final String CHANNEL_PARAM = "channel";
	private static final String ACTION_PARAM = "action";
	private static final String ACTION_NAVI = "navi";
	private static final String ACTION_ROUTE = "route";
	private static final String ACTION_LOCATION = "location";
	private static final String ACTION_SEARCH = "search";
	private static final String ACTION_H5 = "H5";
	private static final String ACTION_DUSTBIN = "dustbin";
	private static final String ACTION_LAUNCH = "launch";
	private static final String ACTION_OPEN = "open";
	// 参数traget action:open 用 标识打开的功能
	private static final String TARGET_PARAM = "traget";
	// 参数data
	private static final String DATA_PARAM = "data";
	/**
	 * Values of the "traget" parameter that dispatchTarget recognises. The strings must match
	 * exactly, including their spelling, or the target falls through to returning false.
	 */
	private static final String TARGET_NAVI = "Navi";
	private static final String TARGET_ROUTE = "Route";
	private static final String TARGET_PERSON = "Persion";
	private static final String TARGET_FRIEND = "Friend";
	private static final String TARGET_AROUND = "Around";
	private static final String TARGET_OFFLINE_MAP = "OfflineMap";
	private static final String TARGET_OFFLINE_ROUTE_IMG = "OfflineRouteImg";
	private static final String TARGET_OFFLINE_VOICE = "OfflineVoice";
	private static final String TARGET_SETTING = "Setting";
	private static final String TARGET_BUS_QUERY = "BusQuery";
	private static final String TARGET_SUBWAY = "Subway";
	private static final String TARGET_GPS_CHECK = "GpsCheck";
	private static final String TARGET_COLLECTION = "Collection";
	private static final String TARGET_AUTHENTICATION = "Authentication";
	private static final String TARGET_SHARE_SMS = "ShareSMS";
	private static final String TARGET_POI_DETAIL = "PoiDetail";
	private static final String TARGET_SPECIAL_TOPIC = "Specialtopic";
	private static final String TARGET_PERSION_INFO = "PersionalInfo";
	private static final String TARGET_PERSION_SHARE = "LocationShare";
	private static final String TARGET_VIOLATION_QUERY = "ViolationQuery";
	private static final String TARGET_CAR_ASSISTANT = "CarSistant";
	private static final String TARGET_ACT_AUTHENTICATION = "ActAuthentication";

	/**
	 * Handler that also carries the inviter number, which is attached as the "inviteMdn" extra to
	 * the purchase screen.
	 */
	class InviteHandler extends Handler {
		public String inviteMdn;

		public void setInviteMdn(String s) {
			inviteMdn = s;
		}
	}

	/**
	 * True only after the ActAuthentication target and false after Authentication. It decides
	 * whether message 8196 acts at all and whether 8197 attaches inviteMdn.
	 */
	boolean inviteMode = false;
	/**
	 * Registered with the FeeManager and passed to queryOrder, so the order query's replies arrive
	 * here.
	 */
	InviteHandler inviteHandler = new InviteHandler() {

		@Override
		public void handleMessage(Message msg) {
			if (activity == null || activity != null && activity.isFinishing())
				return;
			switch (msg.what) {
			// Acts only in invite mode. payType "0" or "8" shows the has_buy message dialog, and
			// any other value opens the purchase screen with request code 8218.
			case 8196:
				if (!inviteMode)
					break;
				String _payType = FeeManager.payType;
				// Assumes FeeManager.payType is non-null; a null value would throw here on the
				// main thread.
				if (_payType.equals("0")
						|| _payType.equals("8")) {
					CommonDialogs.createMessageDialog((Context) activity,
							activity.getString(R.string.has_buy)).show();
				} else {
					Intent intent = new Intent();
					intent.putExtra("inviteMdn", inviteMdn);
					if (HttpHelper.cxcc.equals("0")) {
						intent.setClass(activity, BuyActivity.class);
						intent.putExtra("CHECK_FEE", true);
						activity.startActivityForResult(intent,
								8218);
					} else {
						intent.setClass(activity, BuyForGnetActivity.class);
						intent.putExtra("CHECK_FEE", true);
						activity.startActivityForResult(intent,
								8218);
					}
				}
				break;
			// Opens the purchase screen in either mode. The inviter number is attached only when
			// inviteMode is set.
			case 8197: {
				Intent intent = new Intent();
				if (inviteMode)
					intent.putExtra("inviteMdn", inviteMdn);
				if (HttpHelper.cxcc.equals("0")) {
					intent.setClass(activity, BuyActivity.class);
					intent.putExtra("CHECK_FEE", true);
					activity.startActivityForResult(intent, 8218);
				} else {
					intent.setClass(activity, BuyForGnetActivity.class);
					intent.putExtra("CHECK_FEE", true);
					activity.startActivityForResult(intent, 8218);
				}
			}
				break;
			// Shows managed dialog 89 through the activity's showDialog.
			case 8198:
				activity.showDialog(89);
				break;
			}
			
			// Every message, including those handled above, is also offered to LoginController;
			// its boolean result is not used.
			if(LoginController.handleMessage(msg, activity, this)){
			}
		}
	};

	/**
	 * Creates a fresh MapNavigationHelper per dispatcher, so navigation commands go through this
	 * instance's helper.
	 */
	public IntentDispatcher(BaseActivity act) {
		this.activity = act;
		mapNavigator = new MapNavigationHelper();
	}

	/**
	 * Same as dispatchIntentWithExtras with no extras to merge.
	 */
	public boolean dispatchIntent(Intent intent) {
		return dispatchIntentWithExtras(intent, null);
	}

	/**
	 * Returns true when the action was recognised and handled. It returns false for a missing or
	 * unknown action and for bad numeric coordinates. Any exception, including a null data Uri, is
	 * caught at the end and also yields false.
	 */
	public boolean dispatchIntentWithExtras(Intent intent, Bundle extras) {
		Uri uri;
		boolean result = false;
		// Extras are merged into the incoming intent first, so every branch that reuses this
		// intent, such as startMapActivity or WebGroupAct, carries them along.
		if (extras != null) {
			intent.putExtras(extras);
		}
		try {
			uri = intent.getData();

			Log.e("hm", "dispatcherIntent  " + uri);
			// getQueryParameter decodes the value, and an absent parameter gives null, which
			// TextUtils.isEmpty treats like "".
			String action = uri.getQueryParameter(ACTION_PARAM);
			if (TextUtils.isEmpty(action)) {
				return false;
			}
			// For "open", dispatchTarget builds a new Intent and copies the extras into it; the
			// incoming intent and its data Uri are not forwarded.
			if (action.equals(ACTION_OPEN)) {
				result = dispatchTarget(uri, extras);
			} else if (action.equals(ACTION_H5)) {
				// The url is decoded a second time below on top of the Uri's own decoding, so a
				// doubly encoded url arrives plain. A null url makes decode throw, which is caught
				// and printed, and the url stays null.
				String url = uri.getQueryParameter("url");
				String type = uri.getQueryParameter("type");
				try {
					url = URLDecoder.decode(url, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!TextUtils.isEmpty(url)) {
					// type "1" opens the url with ACTION_VIEW in whatever app handles it. Any
					// other type reuses the incoming intent, with its extras, to open WebGroupAct
					// inside the app.
					if (!TextUtils.isEmpty(type) && type.equals("1")) {
						Uri uri2 = Uri.parse(url);
						Intent intentWeb = new Intent(Intent.ACTION_VIEW, uri2);
						if (extras != null) {
							intentWeb.putExtras(extras);
						}
						activity.startActivity(intentWeb);
					} else {
						intent.setClass(activity, WebGroupAct.class);
						intent.putExtra("url", url);
						intent.putExtra("isHideBottom", false);
						activity.startActivity(intent);
					}
				}

				// Counts as handled even when the url was empty and nothing was started.
				result = true;
			} else if (action.equals(ACTION_NAVI)) {

				// Coordinates are converted into the map's integer units by pflag: "0" parses them
				// as plain integers, "1" (the default) scales decimal degrees, and "2" converts a
				// GPS fix through the GIS encoder.
				String strLon = uri.getQueryParameter("lon");
				String strLat = uri.getQueryParameter("lat");
				String strPflag = uri.getQueryParameter("pflag");

				// 子坐标系标识0.平面直角坐标\1.WGS84经纬度\2.GPS经纬度
				// 默认是1
				if (TextUtils.isEmpty(strPflag)) {
					strPflag = "1";
				}
				// Stays -1 when pflag is some other value, so the point is then built at (-1, -1).
				int lon = -1;
				int lat = -1;
				try {
					if (strPflag.equals("0")) {// 平面直角坐标
						lon = Integer.valueOf(strLon);
						lat = Integer.valueOf(strLat);
					} else if (strPflag.equals("1")) {// WGS84经纬度
						// Degrees × 3600000 gives thousandths of an arc-second. For example, lon
						// 116.4 becomes about 419,040,000. At that size a float step is 32 units,
						// so the last digits can drift from the exact product.
						lon = (int) (Float.valueOf(strLon) * 3600000f);
						lat = (int) (Float.valueOf(strLat) * 3600000f);
					} else if (strPflag.equals("2")) {// GPS经纬度
						// Builds a GPS-provider Location from lat/lon and lets the map's GIS
						// encoder fill a Point2. Its x and y are then used as-is.
						Location gpsLocation = new Location(
								android.location.LocationManager.GPS_PROVIDER);
						gpsLocation.setLatitude(Float.valueOf(strLat));
						gpsLocation.setLongitude(Float.valueOf(strLon));

						Point2 gisPoint = new Point2();
						gisPoint = NaviManager.getInstance().getGisEncoder()
								.toGeoPoint(gpsLocation, gisPoint);
						lon = gisPoint.x;
						lat = gisPoint.y;
					}
				} catch (NumberFormatException e) {
					// A missing or non-numeric coordinate ends the whole dispatch with false
					// before any screen is started.
					return false;
				}

				String endName = uri.getQueryParameter("name");
				if (TextUtils.isEmpty(endName)) {
					endName = "";
				}

				// A missing or non-integer style becomes 0, because parseInt(null) also throws
				// NumberFormatException.
				String strStyle = uri.getQueryParameter("style");
				int style = 0;
				try {
					style = Integer.parseInt(strStyle);
				}
				// 导航方式 默认是0
				catch (NumberFormatException e) {
					style = 0;
				}
				// The navigation mode is configured, navi state set to 0 and an event reported,
				// all before the map starts, so MapActivity sees the mode already set.
				NaviManager.getInstance().configureNaviByMode(style, false);
				NaviManager.getInstance().getMapController().setNaviState(0);
				RequestParams dataBuilder = new RequestParams();
				dataBuilder.append("");
				NaviManager.getInstance().reportEvent(210012, dataBuilder);

				// An absent name becomes "" so PoiBase always gets a non-null name.
				PoiBase poi = new PoiBase(endName, "", lon, lat);

				// 启动MapActivity
				startMapActivity(intent);
				// 发送导航点
				mapNavigator.navigateToPoint(poi, style);
				result = true;
			} else if (action.equals(ACTION_ROUTE)) {
				// SPName 起点名称
				// SPLon 起点经度
				// SPLat 起点纬度
				// EPName 终点名称
				// EPLon 终点经度
				// EPLat 终点纬度
				// Pflag 子坐标系标识0.平面直角坐标\1.WGS84经纬度\2.GPS经纬度
				// 默认是1
				// Style 导航方式 默认是0
				String startLon = uri.getQueryParameter("splon");
				// Start and end coordinates follow the same pflag rules as the navi action, and a
				// bad number in any of the four returns false.
				String startLat = uri.getQueryParameter("splat");
				String endLon = uri.getQueryParameter("eplon");
				String endLat = uri.getQueryParameter("eplat");
				String strPflag = uri.getQueryParameter("pflag");

				if (TextUtils.isEmpty(strPflag)) {
					strPflag = "1";
				}
				// Each of the four stays -1 if pflag is not "0", "1" or "2".
				int startLonInt = -1;
				int startLatInt = -1;
				int endLonInt = -1;
				int endLatInt = -1;
				try {
					if (strPflag.equals("0")) {// 平面直角坐标
						startLonInt = Integer.valueOf(startLon);
						startLatInt = Integer.valueOf(startLat);

						endLonInt = Integer.valueOf(endLon);
						endLatInt = Integer.valueOf(endLat);
					} else if (strPflag.equals("1")) {// WGS84经纬度
						startLonInt = (int) (Float.valueOf(startLon) * 3600000f);
						startLatInt = (int) (Float.valueOf(startLat) * 3600000f);

						endLonInt = (int) (Float.valueOf(endLon) * 3600000f);
						endLatInt = (int) (Float.valueOf(endLat) * 3600000f);
					} else if (strPflag.equals("2")) {// GPS经纬度
						Location gpsLocation = new Location(
								android.location.LocationManager.GPS_PROVIDER);
						gpsLocation.setLatitude(Float.valueOf(startLat));
						gpsLocation.setLongitude(Float.valueOf(startLon));

						Point2 gisPoint = new Point2();
						gisPoint = NaviManager.getInstance().getGisEncoder()
								.toGeoPoint(gpsLocation, gisPoint);
						startLonInt = gisPoint.x;
						startLatInt = gisPoint.y;

						gpsLocation = new Location(
								android.location.LocationManager.GPS_PROVIDER);
						gpsLocation.setLatitude(Float.valueOf(endLat));
						gpsLocation.setLongitude(Float.valueOf(endLon));

						gisPoint = new Point2();
						gisPoint = NaviManager.getInstance().getGisEncoder()
								.toGeoPoint(gpsLocation, gisPoint);
						endLonInt = gisPoint.x;
						endLatInt = gisPoint.y;
					}
				} catch (NumberFormatException e) {
					return false;
				}

				// Missing start or end names fall back to a fixed default place label.
				String spname = uri.getQueryParameter("spname");
				if (TextUtils.isEmpty(spname)) {
					spname = "点选地点";
				}
				String epname = uri.getQueryParameter("epname");
				if (TextUtils.isEmpty(epname)) {
					epname = "点选地点";
				}

				String strStyle = uri.getQueryParameter("style");
				int style = 0;
				try {
					style = Integer.parseInt(strStyle);
				}
				// 导航方式 默认是0
				catch (NumberFormatException e) {
					style = 0;
				}

				// Unlike the navi action, the route action neither resets the navi state nor
				// reports an event.
				NaviManager.getInstance().configureNaviByMode(style, false);

				PoiBase start = new PoiBase(spname, "", startLonInt, startLatInt);
				PoiBase end = new PoiBase(epname, "", endLonInt, endLatInt);

				// 启动MapActivity
				startMapActivity(intent);
				// 发送起终点
				mapNavigator.startNaviRoute(start, end);
				result = true;

			} else if (action.equals(ACTION_LOCATION)) {
				// Expects JSON shaped like {"poi":[{...},{...}]}. Each element is parsed by
				// PoiBase.setPoiFromJson and the list is sent as route points once the map is
				// started.
				String poiList = uri.getQueryParameter("poilist");

				if (!TextUtils.isEmpty(poiList)) {
					try {
						JSONObject obj = new JSONObject(poiList);

						JSONArray arrayJson = obj.optJSONArray("poi");

						// A missing or empty "poi" array still opens the map, but sends no points.
						if (arrayJson != null && arrayJson.length() > 0) {
							ArrayList<PoiBase> poiArr = new ArrayList<PoiBase>();

							for (int i = 0; i < arrayJson.length(); i++) {
								JSONObject poiObj = arrayJson.getJSONObject(i);

								if (poiObj != null) {
									PoiBase poi = new PoiBase();
									poi.setPoiFromJson(poiObj.toString());
									poiArr.add(poi);
								}
							}

							// 启动MapActivity
							startMapActivity(intent);
							// 发送地点
							mapNavigator.setRoutePoints(poiArr);
						} else {
							// Data数据不完整直接启动
							// 启动MapActivity
							startMapActivity(intent);
						}

					} catch (JSONException e) {

						e.printStackTrace();
					}
				} else {
					// Data数据不完整直接启动
					// 启动MapActivity
					startMapActivity(intent);

				}
				result = true;
			} else if (action.equals(ACTION_SEARCH)) {

				// Key 搜索关键字
				// citycode 城市编号
				String key = uri.getQueryParameter("key");
				// Stays -1 when citycode is missing or not an integer. The search is still sent,
				// with -1 as the city.
				int cityCode = -1;
				try {
					cityCode = Integer.valueOf(uri.getQueryParameter("citycode"));
				} catch (NumberFormatException e) {
				}
				// 启动MapActivity
				startMapActivity(intent);
				// 发送搜索结果
				mapNavigator.sendPoiResult(key, cityCode);
				result = true;
			} else if (action.equals(ACTION_DUSTBIN)) {
				// title and msg may be null; they are passed to the push-message dialog unchanged.
				String title = uri.getQueryParameter("title");
				String msg = uri.getQueryParameter("msg");
				// 启动MapActivity
				startMapActivity(intent);
				// 显示消息
				mapNavigator.showPushMessageDialog(activity, title, msg);
				result = true;
			} else if (action.equals(ACTION_LAUNCH)) {
				// Just brings up the map with the incoming intent and its extras; nothing is sent
				// to mapNavigator.
				startMapActivity(intent);
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Re-targets the given intent to MapActivity while keeping its data and extras. When the host
	 * already is a MapActivity nothing is started, and callers still send their command to
	 * mapNavigator.
	 */
	public void startMapActivity(Intent intent) {
		// Prevents stacking a second MapActivity on top of the current one.
		if (!(activity instanceof MapActivity)) {
			intent.setClass(activity, MapActivity.class);
			activity.startActivity(intent);
		}
	}

	/**
	 * Handles action=open. It returns true for every recognised target and false for a missing or
	 * unknown "traget". Only the CarSistant branch can return false after a match, when a
	 * coordinate is not numeric.
	 */
	private boolean dispatchTarget(Uri uri, Bundle extras) {

		boolean result = false;
		// A fresh intent carrying only the extras; each branch sets its own target class.
		Intent intent = new Intent();
		if (extras != null) {
			intent.putExtras(extras);
		}
		// The parameter name is spelled "traget", so a link that uses "target" is rejected.
		String target = uri.getQueryParameter(TARGET_PARAM);
		if (TextUtils.isEmpty(target)) {
			return false;
		}
		if (target.equals(TARGET_NAVI)) {
			// 导航规划
			intent.setClass(activity, NaviSearch.class);
			activity.startActivity(intent);
			result = true;
		} else if (target.equals(TARGET_ROUTE)) {
			// 路线规划
			intent.setClass(activity, RouteActivity.class);
			// 解析data
			String jsonStr = uri.getQueryParameter(DATA_PARAM);
			// Tells RouteActivity which end should use the current position. isMyPosWho 0 means
			// start and 1 means end.
			boolean isMyPos = false;
			if (!TextUtils.isEmpty(jsonStr)) {
				try {
					JSONObject obj = new JSONObject(jsonStr);

					PoiBase startPoi = null;
					PoiBase endPoi = null;

					JSONObject poiObj = obj.optJSONObject("startpoi");
					if (poiObj != null) {
						startPoi = new PoiBase();
						startPoi.setPoiFromJson(poiObj.toString());
					}

					poiObj = obj.optJSONObject("endpoi");
					if (poiObj != null) {
						endPoi = new PoiBase();
						endPoi.setPoiFromJson(poiObj.toString());
					}

					// A start counts only when both x and y are positive. For example, x=0 fails,
					// so the start falls back to the current position with isMyPosWho 0.
					if (startPoi != null && startPoi.x > 0 && startPoi.y > 0) {
						AppState.searchPoi = null;
						NaviManager.getInstance().getMapController()
								.setStartFromPoi(startPoi);
						intent.putExtra("m_bStart", true);

					} else {
						intent.putExtra("isMyPosWho", 0);
						isMyPos = true;
					}

					// If the start was already left to the current position, a missing end does
					// not override isMyPosWho, so it stays 0.
					if (endPoi != null && endPoi.x > 0 && endPoi.y > 0) {
						AppState.destPoi = null;
						NaviManager.getInstance().getMapController().setEndFromPoi(endPoi);
						intent.putExtra("m_bEnd", true);

					} else if (!isMyPos) {
						intent.putExtra("isMyPosWho", 1);
						isMyPos = true;
					}
					// Set only when the data JSON parsed; otherwise RouteActivity gets neither
					// m_bStart, m_bEnd nor isMyPos.
					intent.putExtra("isMyPos", isMyPos);
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
			// The via point is always cleared and disabled, whatever the data holds.
			intent.putExtra("m_bVia", false);
			AppState.viaPoi = null;
			activity.startActivity(intent);
			result = true;
		} else if (target.equals(TARGET_PERSON)) {
			// 个人中心
			intent.setClass(activity, PersonalCenter.class);
			activity.startActivity(intent);
			result = true;
		} else if (target.equals(TARGET_FRIEND)) {
			// 未连接聊天服务且已有用户信息时先启动聊天服务
			if (NaviManager.getInstance().getChatController().getImService() == null
					&& UserInfoStore.getInstance(
							NaviManager.getInstance().getContext())
							.loadUserInfo() != null) {
				// Starts and binds the chat service only when none is connected and stored user
				// info exists, so the chat screen has a service to use.
				Intent imIntent = new Intent(activity, Chat_IMService.class);
				imIntent.setPackage(activity.getPackageName());
				activity.startService(imIntent);
				EnaviAplication.getInstance().bindChatService();

			}

			intent.setClass(activity, Chat_MainActivity.class);
			String jsonStr = uri.getQueryParameter(DATA_PARAM);
			if (!TextUtils.isEmpty(jsonStr)) {
				try {
					JSONObject json = new JSONObject(jsonStr);
					// A missing pageID defaults to 0.
					int id = json.optInt("pageID", 0);
					intent.putExtra("id_homepage", id);
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
			activity.startActivity(intent);
			result = true;
		} else if (target.equals(TARGET_AROUND)) {
			// 周边搜索
			intent.setClass(activity, AroundActivity.class);

			String jsonStr = uri.getQueryParameter(DATA_PARAM);
			if (!TextUtils.isEmpty(jsonStr)) {
				try {
					JSONObject json = new JSONObject(jsonStr);

					PoiBase poi;

					// The around-search point is passed only when both coordinates are positive.
					// key, osatype and ctype are each passed only when non-empty.
					JSONObject poiObj = json.optJSONObject("poi");
					if (poiObj != null) {
						poi = new PoiBase();
						poi.setPoiFromJson(poiObj.toString());
						if (poi.x > 0 && poi.y > 0) {
							intent.putExtra("aroundpoi", poi);
						}
					}

					String strKey = json.optString("key");
					if (!TextUtils.isEmpty(strKey)) {
						intent.putExtra("typeName", strKey);
					}

					String strTypeCode = json.optString("osatype");
					if (!TextUtils.isEmpty(strTypeCode)) {
						intent.putExtra("typeCode", strTypeCode);
					}
					String strType = json.optString("ctype");
					if (!TextUtils.isEmpty(strType)) {
						intent.putExtra("ctype", strType);
					} 
					
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
			activity.startActivity(intent);
			result = true;
		} else if (target.equals(TARGET_OFFLINE_MAP)) {
			// 离线地图
			intent.setClass(activity, ProvinceListActivity.class);
			activity.startActivity(intent);
			result = true;
		} else if (target.equals(TARGET_OFFLINE_ROUTE_IMG)) {
			// 路线小图
			intent.setClass(activity, RouteImgListAct.class);
			activity.startActivity(intent);
			result = true;
		} else if (target.equals(TARGET_OFFLINE_VOICE)) {
			// 离线语音
			intent.setClass(activity, TTSListActivity.class);
			activity.startActivity(intent);
			result = true;
		} else if (target.equals(TARGET_SETTING)) {
			// 设置
			intent.setClass(activity, NaviSetting.class);
			activity.startActivity(intent);
			result = true;
		} else if (target.equals(TARGET_BUS_QUERY)) {
			// 公交查询
			intent.setClass(activity, BusQuery.class);

			String jsonStr = uri.getQueryParameter(DATA_PARAM);
			if (!TextUtils.isEmpty(jsonStr)) {
				try {
					JSONObject json = new JSONObject(jsonStr);

					String key = json.optString("key");
					if (!TextUtils.isEmpty(key)) {
						intent.putExtra("key", key);
					}

					// optInt gives 0 when citycode is absent or not a number, and the extra is
					// always set once the JSON parses.
					int cityCode = json.optInt("citycode");
					intent.putExtra("citycode", cityCode);

				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

			activity.startActivity(intent);
			result = true;
		} else if (target.equals(TARGET_SUBWAY)) {
			// 地铁线路
			intent.setClass(activity, SubWayActivity.class);
			activity.startActivity(intent);
			result = true;
		} else if (target.equals(TARGET_GPS_CHECK)) {
			// GPS自检
			activity.removeDialog(DialogManager.DIALOG_GPS_CHECK);
			activity.showDialog(DialogManager.DIALOG_GPS_CHECK);
			result = true;
		} else if (target.equals(TARGET_COLLECTION)) {
			// 收藏夹
			intent.setClass(activity, CollectionList.class);
			// Opens the collection list with history shown and list type 1.
			intent.putExtra("entry", "SearchPoi");
			intent.putExtra("showHistory", true);
			intent.putExtra("PoiListType", 1);
			activity.startActivity(intent);
			result = true;

		} else if (target.equals(TARGET_AUTHENTICATION)) {

			// 认证
			inviteMode = false;
			NaviManager.getInstance().getFeeManager()
					.setHandler(inviteHandler);
			NaviManager.getInstance()
					.getFeeManager()
					.queryOrder(activity,
							inviteHandler, false);
			result = true;
		} else if (target.equals(TARGET_SHARE_SMS)) {
			// 短信推广
			RequestParams dataBuilder = new RequestParams();
			dataBuilder.append("");
			NaviManager.getInstance().reportEvent(2130008, dataBuilder);
			if (FeatureFlags.getStatEnabled())
				NetStat.onEvent("0070021024", "推荐好友", null);

			// The "smsto:" Uri has no recipient, so the user picks one in the SMS app.
			Intent sintent = new Intent(Intent.ACTION_SENDTO,
					Uri.parse("smsto:"));
			sintent.putExtra("sms_body",
					activity.getString(R.string.ShareEnaviMessage));
			activity.startActivity(sintent);
			result = true;

		} else if (target.equals(TARGET_POI_DETAIL)) {
			// PoiDetail
			intent.setClass(activity, PoiDetail.class);
			String jsonStr = uri.getQueryParameter(DATA_PARAM);
			if (!TextUtils.isEmpty(jsonStr)) {
				try {
					JSONObject json = new JSONObject(jsonStr);
					// Without a "poi" object, or when the data does not parse, PoiDetail opens
					// without POI_INFO.
					JSONObject poiObj = json.optJSONObject("poi");
					if (poiObj != null) {
						PoiBase poi = new PoiBase();
						poi.setPoiFromJson(poiObj.toString());

						intent.putExtra("POI_INFO", poi);
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
			activity.startActivity(intent);
			result = true;
		} else if (target.equals(TARGET_SPECIAL_TOPIC)) {
			// Specialtopic
			NaviManager.getInstance().getSpecialtopicMgr()
					.getSpeciltopicWebDlg(activity);
			result = true;
		} else if (target.equals(TARGET_PERSION_INFO)) {
			// PersionalInfo
			intent.setClass(activity, PersonalInfo.class);
			activity.startActivity(intent);
			result = true;
		} else if (target.equals(TARGET_PERSION_SHARE)) {
			// LocationShare
			intent.setClass(activity, PersonalShareAct.class);
			activity.startActivity(intent);
			result = true;
		} else if (target.equals(TARGET_VIOLATION_QUERY)) {
			// ViolationQuery
			if (!UserInfoStore.getInstance(activity).containsImsi(
					HttpHelper.imsi)) {
				// When no stored user info matches HttpHelper.imsi, that entry is cleared and
				// UserInfoTask runs on a new cached pool. Its reply reaches resultHandler, which
				// calls openWebGroup or first sends the user to register.
				UserInfoStore.getInstance(activity)
						.deleteByImsi(HttpHelper.imsi);
				ExecutorService fixedThreadPool = Executors
						.newCachedThreadPool();
				new UserInfoTask(activity, resultHandler, REQUEST_WEB_PAGE)
						.executeOnExecutor(fixedThreadPool);
			} else {
				openWebGroup();
			}
			result = true;
		} else if (target.equals(TARGET_CAR_ASSISTANT)) {
			// CarSistant

			PoiBase point = null;
			String jsonStr = uri.getQueryParameter(DATA_PARAM);

			// Remain -1 when data is absent or pflag is unknown, so point stays null and
			// openMapPoi uses its fallback.
			int lon = -1;
			int lat = -1;
			try {
				if (!TextUtils.isEmpty(jsonStr)) {

					JSONObject json = new JSONObject(jsonStr);


					// 子坐标系标识0.平面直角坐标\1.WGS84经纬度\2.GPS经纬度
					// 默认是1

					String strLon = json.optString("lon");
					String strLat = json.optString("lat");

					// Same pflag rules as the URI actions, but read from the data JSON, where
					// optString gives "" for missing keys.
					String strPflag = json.optString("pflag");
					// 默认是1
					if (TextUtils.isEmpty(strPflag)) {
						strPflag = "1";
					}
					// 平面直角坐标
					if (strPflag.equals("0")) {
						lon = Integer.valueOf(strLon);
						lat = Integer.valueOf(strLat);

					}
					// WGS84经纬度
					else if (strPflag.equals("1")) {
						lon = (int) (Float.valueOf(strLon) * 3600000f);
						lat = (int) (Float.valueOf(strLat) * 3600000f);

					}
					// GPS经纬度
					else if (strPflag.equals("2")) {
						Location gpsLocation = new Location(
								android.location.LocationManager.GPS_PROVIDER);
						gpsLocation.setLatitude(Float.valueOf(strLat));
						gpsLocation.setLongitude(Float.valueOf(strLon));

						Point2 gisPoint = new Point2();
						gisPoint = NaviManager.getInstance().getGisEncoder()
								.toGeoPoint(gpsLocation, gisPoint);
						lon = gisPoint.x;
						lat = gisPoint.y;

					}

				}
			} catch (NumberFormatException e) {
				return false;
			} catch (JSONException e) {

				e.printStackTrace();
			}

			// A coordinate that is really -1 is treated as "no point".
			if (lon != -1 && lat != -1) {
				point = new PoiBase("", "", lon, lat);
			}

			// Stored before the user-info check so openMapPoi sees it, whether it runs now or
			// after the async round trip.
			pendingPoi = point;
			if (!UserInfoStore.getInstance(activity).containsImsi(
					HttpHelper.imsi)) {
				UserInfoStore.getInstance(activity)
						.deleteByImsi(HttpHelper.imsi);
				ExecutorService fixedThreadPool = Executors
						.newCachedThreadPool();
				new UserInfoTask(activity, resultHandler, REQUEST_MAP_POI)
						.executeOnExecutor(fixedThreadPool);
			} else {
				openMapPoi();
			}

			result = true;
		} else if (target.equals(TARGET_ACT_AUTHENTICATION)) {
			// 邀请激活
			inviteMode = true;
			// The inviter number is taken from extras when present; otherwise the handler keeps
			// any earlier value.
			if (extras != null)
				if (extras.containsKey("inviteMdn"))
					inviteHandler.setInviteMdn(extras.getString("inviteMdn"));
			NaviManager.getInstance().getFeeManager()
					.setHandler(inviteHandler);
			NaviManager.getInstance()
					.getFeeManager()
					.queryOrder(activity,
							inviteHandler, false);
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * Opens the in-app web screen on the peccancy-query server URL, followed by the encoded client
	 * info from HttpHelper.
	 */
	private void openWebGroup() {
		Intent intent = new Intent();
		intent.setClass(activity, WebGroupAct.class);
		intent.putExtra("url", ServerUrls.getInstance().getPeccancyqueryServer()
				+ HttpHelper.buildEncodedInfo());
		intent.putExtra("isHideBottom", false);
		intent.putExtra("title_back", true);
		activity.startActivity(intent);
	}

	@SuppressWarnings("deprecation")
	private void openMapPoi() {
		PoiBase poi;
		if (pendingPoi == null) {
			poi = new PoiBase();
			Location loc = null;
			EnaviAplication i = EnaviAplication.getInstance();
			if (i != null) {
				loc = i.getRecentLocation();
			}
			// The recent location's degrees are cast to int directly, without the 3600000 scaling
			// used for parsed coordinates.
			if (loc != null) {
				poi.x = (int) loc.getLongitude();
				poi.y = (int) loc.getLatitude();
			} else {
				// getCenter fills p2 in place.
				Point2 p2 = new Point2();
				NaviManager.getInstance().getMap().getCenter(p2);
				poi.x = p2.x;
				poi.y = p2.y;
			}
		} else {
			poi = pendingPoi;
		}
		ProductBanners.openCarSistant(activity, poi);
	}

	/**
	 * The host must call this from its activity-result callback. After the register/login screen
	 * opened by resultHandler returns, the pending flow resumes whatever resultCode it got.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		boolean result = true;
		switch (requestCode) {
		case REQUEST_WEB_PAGE: {
			openWebGroup();
			break;
		}
		case REQUEST_MAP_POI: {
			openMapPoi();
			break;
		}
		// Returns false so the host can handle request codes that are not its own, such as 8218.
		default:
			result = false;
			break;
		}
		return result;
	}

}
