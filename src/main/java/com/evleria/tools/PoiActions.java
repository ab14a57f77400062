/*
 * Turns a selected point of interest (POI) into user actions for a hosting activity. The actions
 * are favourites, routing, nearby search, sharing, shortcuts, group meetings and navigation from
 * the current position. Search builds a nearby-POI URL, queues a stream request behind a
 * cancellable progress dialog, and opens the result list. Navigation is one chain:
 * startNavigation, an optional fee check answered through naviHandler, enterNaviMode, then
 * requestLocation. A fix from the broadcast receiver or the recent location reaches
 * onLocationFixed, which loads navigation data. The host must pass its dialog ids to createDialog
 * and its activity results to onActivityResult so the locating, timeout and fee steps can finish.
 */
package com.evleria.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.evleria.MapConstants;
import com.evleria.NaviManager;
import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.base.FeatureFlags;
import com.evleria.base.map.MapActivity;
import com.evleria.base.map.MapNaviState;
import com.evleria.base.map.RouteMapState;
import com.evleria.chat.activity.Chat_MainActivity;
import com.evleria.enavi.Act.AroundActivity;
import com.evleria.enavi.Act.AroundList;
import com.evleria.enavi.Act.PoiDetail;
import com.evleria.enavi.Act.RouteActivity;
import com.evleria.fee.BuyActivity;
import com.evleria.fee.BuyForGnetActivity;
import com.evleria.fee.FeeFunctionPoint;
import com.evleria.maplet.Point2;
import com.evleria.navi.NaviEngineDialog;
import com.evleria.navi.VNInterface;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.poi.onekey.ShortCutGenerateAct;
import com.evleria.pubobj.PoiBase;
import com.evleria.sinaAPI.ShareHelper;
import com.evleria.weibo.WeiboDialog;
import com.evleria.tts.TtsDialogs;
import com.evleria.tts.TtsMessageController;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.CustomToast;
import com.evleria.widget.EnaviWebview;
import com.evleria.widget.SingleGearLoadingDialog;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AppState;
import unnamed.RequestParams;
import unnamed.CommonDialogs;
import unnamed.LocationMessage;
import unnamed.NaviIntentHandler;
import unnamed.PosFailStat;
import unnamed.ProductBanners;
import unnamed.RequestError;
import unnamed.Response2;
import unnamed.Category;
import unnamed.RouteFlags;
import unnamed.SearchResult;
import unnamed.ShareUrlTask;
import unnamed.StreamRequest;
import unnamed.TtsVoiceManager;

/**
 * Keeps per-host state shared by the handlers, receiver, timer and dialogs below: the current POI,
 * the search progress dialog, naviMode, locationFixed, the receiver registration flag, the
 * location timer and the wake lock.
 */
public class PoiActions {
	private PoiBase poi;
	private EnaviWebview webview;
	private BaseActivity activity;
	private SingleGearLoadingDialog progressDialog;
	/**
	 * Read once when the object is built, so it holds whatever map activity the manager had at
	 * that moment, possibly null; naviHandler checks it for null before use.
	 */
	MapActivity mapActivity = NaviManager.getInstance().getMapActivity();

	/**
	 * Builds the helper without a web view; the loader priority is changed only when the host is a
	 * PoiDetail screen.
	 */
	public PoiActions(BaseActivity activity) {
		this.activity = activity;
		if (activity instanceof PoiDetail) {
			NaviManager.getInstance().getDataLoader().setPriority(300006);
		}
	}

	/**
	 * Same as the one-argument constructor, but also keeps the web view so callers can get it back
	 * through getWebview.
	 */
	public PoiActions(BaseActivity activity, EnaviWebview webview) {
		this.webview = webview;
		this.activity = activity;
		if (activity instanceof PoiDetail) {
			NaviManager.getInstance().getDataLoader().setPriority(300006);
		}
	}

	public BaseActivity getActivity() {
		return activity;
	}

	public EnaviWebview getWebview() {
		return webview;
	}

	public void setPoi(PoiBase poi) {
		this.poi = poi;
	}

	public PoiBase getPoi() {
		return this.poi;
	}

	/**
	 * 添加收藏
	 * 
	 * @param poi
	 */
	public boolean addFavorite(PoiBase poi) {
		boolean bResult = false;
		// A null POI or an empty name skips the lookup, so the method returns false.
		if (poi != null && !TextUtils.isEmpty(poi.name)) {
			EnaviAplication app = EnaviAplication.getInstance();
			// The result is whatever hasFavoriteName reports for the freshly loaded collection
			// list, this POI and its name; nothing is written here.
			bResult = app.hasFavoriteName(app.loadCollections(), poi, poi.name);
		}
		return bResult;
	}

	/**
	 * Removes the POI from the stored collection. When that empties the list, it also clears the
	 * favourite overlays and the flags that keep them shown, so the map stops drawing them.
	 */
	public void removeFavorite(PoiBase poi) {
		if (poi != null) {
			EnaviAplication app = EnaviAplication.getInstance();
			MapActivity mapActivity = (NaviManager.getInstance()
					.getMapActivity());
			RouteMapState mapRouteController = NaviManager.getInstance()
					.getMapController();
			app.removeCollectionItem(poi);
			// The map cleanup runs only when no favourites remain; while any remain, the overlays
			// and flags are left as they are.
			if (app.loadCollections().size() == 0) {
				NaviManager.getInstance().getMapActivity()
						.sendPanelMessage(8);
				NaviManager.getInstance().getMapInfo().clearPoiOverlays(false,
						1);
				mapRouteController.removeFlags(1);
				// State bit 0x10000 is cleared only when removing route flag 1 left no route flags
				// at all, so other overlay groups keep it set.
				if (0 == RouteMapState.getFlags()) {
					if (0 < (MapNaviState.getState() & 0x10000)) {
						MapNaviState.clearState(0x10000);
					}
				}
				mapActivity.sendPanelMessage(5);
				// Drops bit 0x10000 from the pending flags. Example: pending 0x10001 becomes
				// 0x00001, and the saved flags are then synced from the map controller.
				long flag = mapActivity.getPendingFlags();
				if ((flag & 0x10000) > 0) {
					flag &= ~0x10000;
				}
				mapActivity.setPendingFlags(flag);
				mapActivity.setSavedFlags(NaviManager.getInstance().getMapController()
						.getFlags());
				mapActivity.dirty = false;
				NaviManager.getInstance().getMap().postInvalidate();
			}
			// The toast uses the local map activity just fetched from the manager, not the host
			// activity, so it shows over the map screen.
			CustomToast.makeToast(mapActivity, "取消收藏", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Returns the value of addPoiRecord called with true, which may be -1 or an index as that
	 * method defines; note that the call itself records the POI.
	 */
	public int indexOfFavorite(PoiBase poi) {
		int result = -1;
		result = EnaviAplication.getInstance().addPoiRecord(poi, true);
		return result;
	}

	/**
	 * Sets the POI as route end and destination, clears old destination and via points, and opens
	 * the route screen. The host receives the result under request code 0.
	 */
	public void routeToPoi(PoiBase poi) {
		if (null != poi) {
			NaviManager.getInstance().getMapController().setEndFromPoi(poi);
			AppState.destPoi = poi;

			Intent intent = new Intent();
			EnaviAplication app = EnaviAplication.getInstance();
			app.clearDestPoint();
			app.clearViaPoint();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isMyPos", false);
			// A POI with id -999 is treated as "my position" only when the home POI name contains
			// the marked word; then isMyPosWho is 1 and destination setting is off.
			if (poi.id == -999 && AppState.homePoi.name.contains("位置")) {
				bundle.putInt("isMyPosWho", 1);
				bundle.putBoolean("m_bSettingDest", false);
			} else {
				bundle.putInt("isMyPosWho", 0);
				bundle.putBoolean("m_bSettingDest", true);
			}

			// Resets the route mode to 2,2 and keeps the current weight before the destination
			// point gets its flow source.
			RouteFlags routeFlags = NaviManager.getInstance().getDataLoader();
			routeFlags.setRoute(2, 2, routeFlags.getWeight());
			GemoPoint gp = NaviManager.getInstance().getMapController()
					.toGemoPoint(AppState.destPoi);
			gp.SetMapFlowSource(
					NaviManager.getInstance().getDataLoader().getFlowType(),
					NaviManager.getInstance().getDataLoader()
							.getSourceEndType());

			// Sharing a route to a POI never carries a via point, so the bundle flag is false and
			// the global via POI is cleared.
			bundle.putBoolean("m_bVia", false);
			AppState.viaPoi = null;

			intent.putExtras(bundle);
			intent.setClass(activity, RouteActivity.class);
			activity.startActivityForResult(intent, 0);
		}
	}

	/**
	 * 分享给好友<br>
	 * 分享地理位置给现有联系人<br>
	 * 
	 * @param poi
	 */

	public void shareToFriend(PoiBase poi) {
		// Opens the chat screen with a location message built from the POI coordinates and name. A
		// null POI does nothing.
		if (null != poi) {
			HashMap<String, Object> newFriendMap = NaviManager.getInstance()
					.getChatController().getFriendMap();
			// Without any friend in the chat controller's map, only a toast is shown and no chat
			// screen opens.
			if (newFriendMap == null || newFriendMap.size() == 0) {
				Toast.makeText(activity, "您现在没有好友，请添加好友后再分享", Toast.LENGTH_SHORT)
						.show();
			} else {
				LocationMessage locMessage = new LocationMessage();
				locMessage.startX = poi.x + "";
				locMessage.startY = poi.y + "";
				locMessage.startName = poi.name;
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("isAddToHistory", false);
				// 添加分享的地址消息参数
				bundle.putSerializable("ROUTLINE_FRIEND", locMessage);
				// 添加分享类型，分享地址:3
				bundle.putInt("CHAT_SHARE_TYPE", 3);
				intent.putExtra("ROUT_BANDLE", bundle);
				intent.setAction("SHARE_FRIEND_ACTION");
				intent.setClass(activity, Chat_MainActivity.class);
				activity.startActivity(intent);
			}
		}
	}

	/**
	 * 附近查找<br>
	 * 查询该坐标点附近坐标点<br>
	 * 
	 * @param poi
	 */

	public void searchAround(PoiBase poi) {
		// Stores the POI as AppState.companyPoi, which searchByKeyword later reads as its search
		// centre, then opens the nearby screen.
		if (null != poi) {
			AppState.companyPoi = poi;
			Intent intent = new Intent(activity, AroundActivity.class);
			activity.startActivityForResult(intent, 0);
		}
	}

	/**
	 * Keyword search centred on AppState.companyPoi, not on the poi argument; the argument is
	 * passed on only to the response parser. The category stays null so the response handler may
	 * resolve it from the returned city code.
	 */
	public void searchByKeyword(PoiBase poi, String keyword, int radius) {

		SearchResult searchResult = new SearchResult();
		searchResult.setCategory(null);
		searchResult.setCategoryName(keyword);
		searchResult.setRadius("" + radius);
		StringBuilder urlBuilder = new StringBuilder();

		// coordinates are stored in 1/3600000 degree units
		urlBuilder.append(ServerUrls.getInstance().getPoiAroundServer())
				.append("&lon=");
		// Each coordinate is divided to degrees and encrypted. Example: x = 419040000 gives 116.4
		// degrees. If encryption throws, the plain degree value is appended instead, so the
		// request is still sent.
		try {
			String distance = DesCrypto
					.encryptWithDefaultKey(String
							.valueOf((double) AppState.companyPoi.x / 3600000));
			urlBuilder.append(distance);
		} catch (Exception e) {
			e.printStackTrace();
			urlBuilder.append((double) AppState.companyPoi.x / 3600000);
		}
		urlBuilder.append("&lat=");
		try {
			String distance = DesCrypto
					.encryptWithDefaultKey(String
							.valueOf((double) AppState.companyPoi.y / 3600000));
			urlBuilder.append(distance);
		} catch (Exception e) {
			e.printStackTrace();
			urlBuilder.append((double) AppState.companyPoi.y / 3600000);
		}
		urlBuilder.append("&radius=").append("" + radius)
				.append("&name=");
		// The keyword is GBK URL-encoded. If the encoding is unsupported, the raw keyword is
		// appended unchanged.
		try {
			urlBuilder
					.append(URLEncoder.encode(keyword, "gbk"));
		} catch (UnsupportedEncodingException e) {

			urlBuilder.append(keyword);
		}
		urlBuilder.append("&ks=1");

		String url = urlBuilder.toString();

		requestPoiList(url, poi, searchResult);

	}

	/**
	 * Category search centred on the poi argument. The category code goes into the URL as "C" plus
	 * the code, for example "050100" gives "&ctype=C050100"; the same code is also stored as the
	 * city code of the pattern.
	 */
	public void searchByCategory(PoiBase poi, String category, int radius) {

		SearchResult searchResult = new SearchResult();
		Category route2 = null;
		try {
			// Only a six-character code is looked up; any other value leaves route2 null.
			if (!TextUtils.isEmpty(category) && category.length() == 6) {
				route2 = NaviManager.getInstance().getSyncTask()
						.findCategory(category);
				if (route2 != null) {
					route2.select(category);
				}
			}
			// With route2 null, the getSelectedName call throws and is caught here, so the pattern
			// keeps a null category and no name, and the search still runs.
			searchResult.setCategory(route2);
			searchResult.setCategoryName(route2.getSelectedName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		searchResult.setRadius("" + radius);
		searchResult.setCityCode(category);

		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(ServerUrls.getInstance().getPoiAroundServer())
				.append("&lon=");
		try {
			String distance = DesCrypto.encryptWithDefaultKey(String
					.valueOf((double) poi.x / 3600000));
			urlBuilder.append(distance);
		} catch (Exception e) {
			e.printStackTrace();
			urlBuilder.append((double) poi.x / 3600000);
		}
		urlBuilder.append("&lat=");
		try {
			String distance = DesCrypto.encryptWithDefaultKey(String
					.valueOf((double) poi.y / 3600000));
			urlBuilder.append(distance);
		} catch (Exception e) {
			e.printStackTrace();
			urlBuilder.append((double) poi.y / 3600000);
		}
		// Unlike keyword search, no name parameter is sent; the category code alone filters the
		// results.
		urlBuilder.append("&radius=").append("" + radius)
				.append("&ctype=").append("C").append(category)
				.append("&ks=1");

		String url = urlBuilder.toString();
		requestPoiList(url, poi, searchResult);
	}

	/**
	 * Queues the request, then shows a progress dialog whose cancel cancels that request. The
	 * pattern carries the category, name and radius that are copied onto the parsed result,
	 * because the response does not supply them.
	 */
	private void requestPoiList(String url, final PoiBase poi,
			final SearchResult pattern) {
		StreamRequest request = new StreamRequest(0, url,
				new Response2.Listener() {
					@Override
					public void onResponse(Object response) {
						handleStream((InputStream) response);
					}

					public void handleStream(InputStream is) {
						// Both the success and error paths dismiss and drop the shared progress
						// dialog first, so a later search starts with a fresh one.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						if (is == null) {
							CustomToast.makeToast(activity, "没有获取到数据",
									Toast.LENGTH_SHORT).show();
						}
						// The parser receives the centre POI along with the stream. An empty or
						// null result falls through to the "no data" toast at the end.
						SearchResult result = XmlResponseParser
								.parseNearbyPois(is, poi);
						if (result != null && result.getPois().size() > 0) {
							result.setCategory(pattern.getCategory());
							result.setCategoryName(pattern
									.getCategoryName());
							result.setRadius(pattern.getRadius());

							// When the search had no category, as in keyword search, the city code
							// returned by the server is tried as a category code instead.
							if (result.getCategory() == null) {
								String cityCode = result.getCityCode();
								if (!TextUtils.isEmpty(cityCode)) {
									Category route2 = NaviManager
											.getInstance().getSyncTask()
											.findCategory(cityCode);
									if (route2 != null) {
										route2.select(cityCode);
										result.setCategory(route2);
									}
								}
							}

							Intent intent = new Intent();
							intent.setClass(activity, AroundList.class);

							intent.putExtra("PoiListType", 0);

							intent.putExtra("entry", "SearchPoi");

							intent.putExtra("PoiListEntry", 2);

							// The previous query is saved to search history only while an end
							// point is pending and the query is non-empty. The category name of
							// this result then becomes the new last query.
							if (NaviManager.getInstance().getMapController()
									.isEndPending()
									&& !TextUtils.isEmpty(AppState.lastQuery)) {
								EnaviAplication app = (EnaviAplication) activity
										.getApplicationContext();
								app.addSearchHistory(AppState.lastQuery);
							}
							AppState.lastQuery = result.getCategoryName();

							intent.putExtra("AroundSearchData", result);

							activity.startActivityForResult(intent, 0);
						} else {
							CustomToast.makeToast(activity, "没有获取到数据",
									1000).show();
						}
					}
				}, new Response2.ErrorListener() {

					@Override
					public void onErrorResponse(RequestError error) {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						CustomToast.makeToast(activity,
								error.getErrorMessage() + ",请稍后再试", 1000).show();
					}
				});
		// The request is queued before the dialog exists. The anonymous listeners read the
		// progressDialog field when they run, so they find the dialog created just below.
		EnaviAplication.getInstance().getRequestQueue()
				.add(request);
		progressDialog = new SingleGearLoadingDialog(activity);
		progressDialog.setTitleText("请等待");
		progressDialog.setMessageText("正在努力为您搜索…");

		// Cancelling the dialog, for example with Back, cancels the queued request, so no list
		// screen opens afterwards.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (request != null) {
					request.cancel();
				}
			}
		});
		progressDialog.show();
	}

	/**
	 * Ignores the POI and only starts the product purchase flow for the host.
	 */
	public void openCollection(PoiBase poi) {
		ProductBanners.purchaseProduct(activity);
	}

	/**
	 * With a POI, it is handed straight to ProductBanners.searchAround. Without one, the most
	 * recent location is used, or the current map centre if there is none.
	 */
	public void shareLocation(PoiBase poi) {
		if (poi != null) {
			ProductBanners.searchAround(activity, poi);
		} else {
			PoiBase currentMapCenter = new PoiBase();
			Location recentLoc = null;
			EnaviAplication app = EnaviAplication.getInstance();
			if (app != null) {
				recentLoc = app.getRecentLocation();
			}
			// The recent location's degree values are cast to int, while the map-centre branch
			// copies the map's own integer coordinates.
			if (recentLoc != null) {
				currentMapCenter.x = (int) recentLoc.getLongitude();
				currentMapCenter.y = (int) recentLoc.getLatitude();
			} else {
				Point2 mapC = new Point2();
				NaviManager.getInstance().getMap().getCenter(mapC);
				currentMapCenter.x = mapC.x;
				currentMapCenter.y = mapC.y;
			}
			ProductBanners.searchAround(activity, currentMapCenter);
		}
	}

	/**
	 * The event is reported before the null check, so it is logged even when no dialog opens. A
	 * non-null POI becomes the home POI that dialog 105 is built from.
	 */
	public void showPoiDialog(PoiBase poi) {
		RequestParams dataUtils = new RequestParams();
		dataUtils.append("");
		NaviManager.getInstance().reportEvent(2000505, dataUtils);
		if (poi != null) {
			AppState.homePoi = poi;
			// Removing the managed dialog first forces the activity to call its create path again,
			// so dialog 105 is rebuilt for the new home POI instead of reusing a cached one.
			activity.removeDialog(105);
			activity.showDialog(105);
		}
	}

	/*
	 * 创建快捷方式<br>
	 */
	public void createShortcut(PoiBase poi) {
		// Like showPoiDialog, this reports its event even for a null POI; only a non-null POI
		// opens the shortcut screen with the POI in the bundle.
		RequestParams dataUtils = new RequestParams();
		dataUtils.append("");
		NaviManager.getInstance().reportEvent(2020017, dataUtils);
		if (poi != null) {
			Intent intent = new Intent(activity, ShortCutGenerateAct.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("onekeypoi", poi);
			intent.putExtras(bundle);
			activity.startActivityForResult(intent, 0);
		}

	}

	/**
	 * 
	 * 微博分享
	 */
	private ShareUrlTask requestTask = null;

	/**
	 * Builds share text from name, address and phone, each followed by ";". Address or phone
	 * values that are the text "null" are skipped. Nothing happens unless both coordinates are
	 * positive.
	 */
	public void shareLocationWeibo(final PoiBase poi) {
		if (poi != null) {
			final StringBuffer text = new StringBuffer();

			if (!TextUtils.isEmpty(poi.name)) {
				text.append(poi.name).append(";");
			}

			if (!TextUtils.isEmpty(poi.address)
					&& !poi.address.equals("null")) {
				text.append(poi.address).append(";");
			}
			if (!TextUtils.isEmpty(poi.tel) && !poi.tel.equals("null")) {
				text.append(poi.tel).append(";");
			}

			// The link is only fetched for positive coordinates; a POI at 0,0 or with negative
			// values is not shared at all.
			if (poi.x > 0 && poi.y > 0) {

				if (text.length() > 0) {
					text.append("\n");
				}
				// The handler runs once the URL task replies. For message 2 with a String it
				// appends the short link, then for any message it resets the share text and shows
				// share dialog 2049.
				Handler shareHandler = new Handler() {

					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 2:

							// The link is appended to the same text buffer that was shared before
							// the fetch, so the text seen by the dialog is name;address;tel; then
							// the newline and the URL.
							if (msg.obj != null && msg.obj instanceof String) {
								if (poi != null) {
									String url = (String) msg.obj;

									text.append(url);
								}
							}

							break;
						}
						
						ShareHelper.setShareText("#示例应用#位置分享：\n" + text.toString() + " ");
						ShareHelper.setShareBitmap((Bitmap) null);
						ShareHelper.setCenterPoint(poi);
						activity.showDialog(2049);
					}

				};

				// Each call makes a new cached thread pool for one task. The URL is built from
				// latitude (y) then longitude (x), both converted to degrees.
				ExecutorService pool = Executors.newCachedThreadPool();
				requestTask = new ShareUrlTask(activity, NaviIntentHandler
						.buildWapPointUrl((double) poi.y / 3600000.0D,
								(double) poi.x / 3600000.0D), shareHandler);
				requestTask.executeOnExecutor(pool);
				
				// The share state is set right away with the link-less text and the cached dialog
				// 2049 is removed. The handler later rebuilds and shows it with the final text.
				ShareHelper.setShareText("#示例应用#位置分享：\n" + text.toString() + " ");
				ShareHelper.setShareBitmap((Bitmap) null);
				ShareHelper.setCenterPoint(poi);
				activity.removeDialog(2049);
			}
		}

	}

	/**
	 * Centres the map on the POI and opens the map screen with a one-item list of type 4. Old
	 * type-4 overlays and overlay group 0 are cleared first so only this POI is marked.
	 */
	public void showPoiOnMap(PoiBase poi) {
		if (poi != null) {
			RouteMapState mapRouteController = NaviManager.getInstance().getMapController();
			NaviManager.getInstance().getMap().setCenter(poi.x, poi.y);
			if (mapRouteController.getPoiGroup(4) != null) {
				NaviManager.getInstance().getMapInfo().clearPoiOverlays(false, 4);
			}
			Intent intent = new Intent();
			Bundle data = new Bundle();
			ArrayList<PoiBase> poiList = new ArrayList<PoiBase>();
			poiList.add(poi);
			data.putSerializable("poi", poiList);
			data.putInt("PoiListType", 4);
			data.putInt("PoiListItem", 0);
			intent.putExtras(data);
			intent.setClass(activity, MapActivity.class);

			intent.putExtra("intent", BaseActivity.MSG_ACT_RC_ROUTE_POILIST);
			// Clearing bit 0x10000 here and removing flag 4 below keeps stale favourite or list
			// overlays from being redrawn when the map screen restores its state.
			if (0 < (MapNaviState.getState() & 0x10000)) {
				MapNaviState.clearState(0x10000);
			}
			NaviManager.getInstance().getMapInfo().clearPoiOverlays(false, 0);
			NaviManager.getInstance().getMapController().removeFlags(4);

			activity.startActivity(intent);
		}
	}

	/**
	 * Handles only message 1280 with arg1 0. It reports the engine's end position and a config id
	 * to the stat manager, choosing the config by state bit 0x20. It returns true only in that
	 * case, so every other message goes on down naviHandler's chain.
	 */
	private boolean handleNaviEvent(Message msg, Activity activity,
			VNInterface engine) {
		boolean bResult = false;
		if (activity != null && (activity == null || !activity.isFinishing())) {

			switch (msg.what) {
			case 1280: 
				switch (msg.arg1) 
				{

				case 0: 
					GemoPoint endPoint = NaviManager.getInstance()
							.getNaviInterface().VNInterfaceGetEndPos();
					// Bit 0x20 set asks the engine for the config id with true, otherwise with
					// false; both feed updatePosition with the end point.
					int naviType;
					if (0L < (MapNaviState.getState() & 0x20))
						naviType = NaviManager.getInstance().getNaviInterface()
								.VNInterfaceGetNaviConfigID(true);
					else
						naviType = NaviManager.getInstance().getNaviInterface()
								.VNInterfaceGetNaviConfigID(false);
					NaviManager.getInstance().getStatManager()
							.updatePosition(endPoint.x, endPoint.y, naviType);
					bResult = true;
					break;
				}
				break;
			}
		}
		return bResult;

	}

	/**
	 * Sets the POI as home POI for the meeting. Version "201" first asks the fee manager about
	 * order 8219, and the answer comes back through naviHandler as message 8196 or 8197. Other
	 * versions open the meeting directly.
	 */
	public void startMeeting(PoiBase poi) {
		if (poi != null) {
			AppState.homePoi = poi;
			if (FeatureFlags.getVersionString().equals("201")) {
				NaviManager.getInstance().getFeeManager().setHandler(naviHandler);
				NaviManager.getInstance().getFeeManager()
						.queryOrderIfEnabled((Context) activity, 8219);
			} else {
				openChatMeeting();
			}
		}
	}

	/**
	 * Opens the chat screen to create a meeting at AppState.homePoi, so callers must set homePoi
	 * first, as startMeeting does.
	 */
	private void openChatMeeting() {
		Intent intent = new Intent();
		intent.setAction("CHAT_CREAT_MEETING_ACTION");
		Bundle bundle = new Bundle();
		bundle.putSerializable("DES_POI", AppState.homePoi);
		bundle.putBoolean("isAddToHistory", false);
		bundle.putBoolean("isBackSkipHome", true);
		intent.putExtras(bundle);
		intent.setClass(activity, Chat_MainActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Central callback for TTS, the navigation engine, the fee manager and location events. Each
	 * stage returns as soon as one consumes the message, in this order: TTS voice, engine data,
	 * navi events, TTS dialogs, location events, then the local switch.
	 */
	Handler naviHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the host started finishing are dropped, so no dialog or
			// activity is opened on a dying screen.
			if (activity != null && !activity.isFinishing()) {
				if (TtsVoiceManager.handleMessage(msg, activity)) {
					return;
				}
				// When the engine consumed the message, 1280 results still update the route state
				// here. arg1 1 means the route was loaded; arg1 2 to 9 reset the pending state.
				if (VNInterface.handleMessageGetData(msg, activity,
						NaviManager.getInstance().getNaviInterface())) {
					EnaviAplication app = (EnaviAplication) NaviManager
							.getInstance().getContext().getApplicationContext();
					// On arg1 1 the current start and end are kept as alternates and marked
					// pending. The map state then takes naviMode as its value, and the route list
					// is rebuilt from the loaded route.
					if (msg.what == 1280) {
						if (msg.arg1 == 1) {
							PoiBase startPoi, endPoi;
							startPoi = NaviManager.getInstance()
									.getMapController().getStartPoi();
							endPoi = NaviManager.getInstance()
									.getMapController().getEndPoi();
							NaviManager.getInstance().getMapController()
									.setAltEndpoints(startPoi, endPoi);
							NaviManager.getInstance().getMapController()
									.setPending(true);

							MapNaviState.setState(naviMode);
							NaviManager.getInstance().getMapController()
									.buildNaviRouteList();
							// In track mode (0x10) the current route step is saved to int setting
							// 14, the one onLocationFixed reads back, before the step is reset to
							// -1 and the map screen opens with intent 258.
							if (0 != (naviMode & NAVI_TRACK_MODE)) {
								RouteMapState mapRouteController = NaviManager
										.getInstance().getMapController();
								// A step of -1 means none is selected, so it is not saved and the
								// stored setting keeps its earlier value.
								if (mapRouteController.getRouteStep() != -1) {
									app.saveIntSetting(
											14,
											mapRouteController.getRouteStep());
								}
								mapRouteController.setRouteStep(-1);
								NaviManager.getInstance().getMapInfo().refresh();
								MapScaleHelper.getInstance().init(
										activity,
										NaviManager.getInstance()
												.getNaviInterface()
												.VNInterfaceGetRect(1));
								Intent intent = new Intent(activity,
										MapActivity.class);
								intent.putExtra("intent", 258);
								activity.startActivity(intent);
								if (mapActivity != null) {
									mapActivity.sendPanelMessage(1);
								}
							} else {
								NaviManager.getInstance().getMapController()
										.setCalculating(false);
							}
						} else if (msg.arg1 == 2 || msg.arg1 == 3
								|| msg.arg1 == 4 || msg.arg1 == 7
								|| msg.arg1 == 8 || msg.arg1 == 9
								|| msg.arg1 == 5 || msg.arg1 == 6) {
							// Every listed code leaves the route not pending with no selected
							// step, so a later attempt starts from a clean state.
							NaviManager.getInstance().getMapController()
									.setPending(false);
							NaviManager.getInstance().getMapController()
									.setRouteStep(-1);
						}

					}

				} else if (handleNaviEvent(msg, activity,
						NaviManager.getInstance().getNaviInterface())) {
					return;
				} else if (TtsMessageController.dispatchDialog(msg, activity)) {
					return;
				} else if (handleLocationEvent(msg, activity)) {
					return;
				} else {
					// Codes not taken by any earlier stage: 3861 and 3863 are submit results for
					// dialog 105, 3866 restarts navigation, and 8196 to 8198 are fee manager
					// answers.
					switch (msg.what) {
					case 3861:
						activity.removeDialog(106);
						// A null or blank reply counts as a network failure. Only the exact
						// success text also closes the submit dialog 105.
						if (msg.obj == null || msg.obj.toString().trim().equals("")) {
							CustomToast.makeToast(activity,
									"网络暂时无法连接，请稍后再试！", 0).show();
						} else {
							CustomToast.makeToast(activity, msg.obj.toString(),
									0).show();
							if (msg.obj.toString().equals("提交成功")) {
								activity.removeDialog(105);
							}
						}
						break;
					case 3863:
						activity.removeDialog(106);
						CustomToast.makeToast(activity, "网络暂时无法连接，请稍后再试！", 0)
								.show();
						break;
					case 3866:
						startNavigation();
						break;
					// 8196 means the fee check allows the action. msg.obj holds the request code
					// given to queryOrderIfEnabled: 8219 opens the meeting, 8210 enters
					// navigation.
					case 8196:
						switch ((Integer) msg.obj) {

						case 8219:
							openChatMeeting();
							break;

						case 8210:
							enterNaviMode();
							break;

						default:
							break;
						}
						break;
					// 8197 leaves the decision to the fee flags. A flag of "0" lets the action
					// run, any other value opens the buy page, which reports back through
					// onActivityResult.
					case 8197:
						FeeFunctionPoint feeFunctions = NaviManager
								.getInstance().getFeeHelper();
						switch ((Integer) msg.obj) {
						case 8219:
							// Example: gathering flag "0" opens the meeting directly; flag "1"
							// opens the buy page with request code 8219 parsed from msg.obj.
							if ("0".equals(feeFunctions.getFeeGathering())) {
								openChatMeeting();
							} else {
								openBuyPage(msg);
							}
							break;

						case 8210:
							if ("0".equals(feeFunctions.getFeeRealTimeNavi())) {
								enterNaviMode();
							} else {
								openBuyPage(msg);
							}
							break;

						default:
							break;
						}
						break;
					// 8198 is a fee check timeout; it only shows a toast, so the pending action is
					// dropped.
					case 8198:
						CustomToast.makeToast(activity, "网络连接超时，请检查网络，稍后再试。",
								0).show();
					}
				}
			}
		}
	};

	/**
	 * Claims 1538, 1539 and 1540 by returning true, even when 1538 does nothing; any other code
	 * returns false so naviHandler tries its own switch.
	 */
	private boolean handleLocationEvent(Message msg, Activity activity) {
		boolean bResult = true;
		switch (msg.what) {
		case 1538:
			break;
		// While state bit 0x10 is set, a location request is simply repeated without showing GPS
		// prompts.
		case 1539:
		case 1540:
			if (0L < (MapNaviState.getState() & 0x10L)) {
				requestLocation(false);
				break;
			}
			// Reached only with bit 0x10 clear, so in practice only bit 0x80 lets this branch
			// close the host with result 258 while navigation is not running.
			long naviState = MapNaviState.getState();
			if (!NaviManager.getInstance().getMapController().isNaviRunning()
					&& (0L != (naviState & 0x10L) || 0L != (0x80L & naviState))) {
				if (0L < (naviState & 0x20L)) {
					MapNaviState.clearState(32L);
				}
				activity.setResult(258);
				activity.finish();
				break;
			}
			// Outside track mode a new request is made as is. In track mode locationFixed is reset
			// first so the next fix loads navigation data again.
			if (naviMode != 16) {
				requestLocation(false);
				break;
			}
			locationFixed = false;
			requestLocation(false);
			break;
		default:
			bResult = false;
			break;
		}
		return bResult;
	}

	/**
	 * Reports the event, then with a non-null POI stores it as home POI and starts navigation
	 * toward it.
	 */
	public void navigateTo(PoiBase poi) {
		RequestParams dataUtils = new RequestParams();
		dataUtils.append("");
		NaviManager.getInstance().reportEvent(210008, dataUtils);
		if (poi != null) {
			AppState.homePoi = poi;
			startNavigation();
		}
	}

	/**
	 * Records the home POI, sets the route mode and, when allowed, sets the end point and enters
	 * navigation. Entry happens either directly or after the fee check for code 8210.
	 */
	private void startNavigation() {
		EnaviAplication app = EnaviAplication.getInstance();
		app.addPoiRecord(AppState.homePoi, false);
		RouteFlags routeFlags = NaviManager.getInstance().getDataLoader();
		routeFlags.setRoute(2, 2, routeFlags.getWeight());

		// Navigation goes ahead when there is no location service or GPS is on. Only a service
		// with GPS off leads to dialog 119.
		if (app.getLocationService() == null
				|| (app.getLocationService() != null)
				&& app.getLocationService().isGpsEnabled()) {
			naviMode = NAVI_TRACK_MODE;
			locationFixed = false;

			NaviManager.getInstance().getMapController().setEndFromPoi(AppState.homePoi);
			// Version "201" waits for the fee manager to answer through naviHandler with code
			// 8210. Other versions enter navigation mode right away.
			if (FeatureFlags.getVersionString().equals("201")) {
				NaviManager.getInstance().getFeeManager().setHandler(naviHandler);
				NaviManager.getInstance().getFeeManager().queryOrderIfEnabled((Context) activity,
						8210);
			} else {
				enterNaviMode();
			}
			// These steps run right after the fee query is sent, so the destination flow source is
			// set even before the fee answer arrives.
			app.clearDestPoint();
			app.clearViaPoint();
			GemoPoint gp = NaviManager
					.getInstance()
					.getMapController()
					.toGemoPoint(AppState.homePoi);
			gp.SetMapFlowSource(
					NaviManager.getInstance().getDataLoader().getFlowType(),
					NaviManager.getInstance().getDataLoader()
							.getSourceEndType());
			NaviManager.getInstance().getMapController().setRouteHidden(false);

		} else {
			activity.removeDialog(119);
			activity.showDialog(119);
		}
	}

	/**
	 * Routes TTS messages to naviHandler, asks the TTS engine to check its sound resources, and
	 * switches naviMode to 0x10, which equals NAVI_TRACK_MODE.
	 */
	private void enterNaviMode() {
		NaviManager.getInstance().setTtsHandler(naviHandler);
		NaviManager.getInstance().getTtsEngine()
				.checkSound(NaviManager.getInstance().resolveTtsPath(),
						NaviManager.getInstance().getTtsResourceName());
		// From here on naviHandler takes its track-mode branch and the location receiver accepts
		// only GPS fixes.
		naviMode = 0x10;
	}

	/**
	 * Picks the buy screen by HttpHelper.cxcc, "0" or otherwise. msg.obj becomes the request code,
	 * so a purchase for 8210 returns to onActivityResult with requestCode 8210; a non-numeric obj
	 * would throw here.
	 */
	private void openBuyPage(Message msg) {
		Intent intent = new Intent();
		if (HttpHelper.cxcc.equals("0")) {
			intent.setClass(activity, BuyActivity.class);
			intent.putExtra("CHECK_FEE", true);
			activity.startActivityForResult(intent,
					Integer.parseInt(msg.obj.toString()));
		} else {
			intent.setClass(activity, BuyForGnetActivity.class);
			intent.putExtra("CHECK_FEE", true);
			activity.startActivityForResult(intent,
					Integer.parseInt(msg.obj.toString()));
		}
	}

	/**
	 * Created lazily by setWakeLockHeld, held while a locating dialog is built, and released when
	 * a fix arrives, a locating dialog is cancelled or the timeout fires.
	 */
	private PowerManager.WakeLock wakeLock = null;

	/**
	 * Does nothing without a location service. A usable recent fix is passed on at once; otherwise
	 * a receiver, a locating dialog and a timeout are set up and the fix comes later through
	 * locationReceiver.
	 */
	private void requestLocation(boolean bGPS) {
		EnaviAplication app = EnaviAplication.getInstance();
		if (app.getLocationService() != null) {
			Location loc = app.getRecentLocation();
			// The recent location is usable when bGPS is false, or when it came from the "gps"
			// provider.
			if (loc != null
					&& (bGPS && loc.getProvider().equals("gps") || !bGPS)) {
				onLocationFixed(loc);
			} else {

				IntentFilter filter = new IntentFilter();
				// GPS broadcasts are listened for in track mode even when bGPS is false; "cur_loc"
				// is always added.
				if (bGPS || (naviMode & NAVI_TRACK_MODE) > 0)
					filter.addAction("gps_loc");
				filter.addAction("cur_loc");
				// The flag stops a second registration while one is still active; the timer, the
				// receiver and both cancel paths reset it.
				if (!receiverRegistered) {
					LocalBroadcastManager.getInstance(activity).registerReceiver(locationReceiver,
							filter);
					receiverRegistered = true;
				}
				// The network location service is started only for non-GPS requests.
				if (!bGPS) {
					app.startCnetLocationService();
				}

				// Timeout choices in seconds, picked by int setting 26, which must be 0 to 3.
				// Example: index 2 gives 120 seconds, scheduled as 120000 ms.
				long[] nTimeout = new long[] { 30, 60, 2 * 60, 3 * 60 };
				// Any earlier timer is cancelled first so only one timeout can fire per request.
				if (null != locationTimer) {
					locationTimer.cancel();
					locationTimer = null;
				}
				locationTimer = new Timer();

				// The GPS dialog tells the user to go outdoors; both are removed first so they are
				// rebuilt and createDialog acquires the wake lock again.
				if (bGPS) {
					activity.removeDialog(DIALOG_LOCATING_FIX);
					activity.showDialog(DIALOG_LOCATING_FIX);
				} else {
					activity.removeDialog(DIALOG_LOCATING);
					activity.showDialog(DIALOG_LOCATING);
				}

				// timeout index chosen in the settings
				int instSel = 0;
				 // Without setting 26 the first entry, 30 seconds, is used.
				 if (NaviManager.getInstance().getMapActivity().m_App.getIntSettings()
						.containsKey(26)) {
						instSel = (Integer) NaviManager.getInstance().getMapActivity().m_App
								.getIntSettings().get(26);
				} 

				// Runs on the timer thread. It unregisters the receiver so a late fix is ignored,
				// then posts message 0 to timeoutHandler.
				locationTimer.schedule(new TimerTask() 
				{
					public void run() {
						try {
							if (receiverRegistered) {
									LocalBroadcastManager.getInstance(activity)
										.unregisterReceiver(locationReceiver);
									receiverRegistered = false;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Removing pending messages first keeps a single timeout message queued at
						// a time.
						timeoutHandler.removeMessages(0);
						timeoutHandler.sendEmptyMessage(0);
					}
				}, nTimeout[instSel] * 1000L);
			}
		}
	}

	/**
	 * Shows the timeout dialog after closing both locating dialogs and releasing the wake lock.
	 * dispatchMessage is overridden, so handleMessage is never involved.
	 */
	private Handler timeoutHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			if (activity != null && !activity.isFinishing()) {
				switch (msg.what) {
				case 0:
					// Dialog calls are wrapped in runOnUiThread so they run on the host's UI
					// thread whatever looper this handler uses.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							activity.removeDialog(DIALOG_LOCATING);
							activity.removeDialog(DIALOG_LOCATING_FIX);
							if (null != wakeLock) {
								setWakeLockHeld(false);
							}
							activity.removeDialog(DIALOG_LOCATE_TIMEOUT);
							activity.showDialog(DIALOG_LOCATE_TIMEOUT);
						}
					});

					break;
				}
			}
		}
	};
	private final int state = 0;

	/**
	 * true releases a held lock, then acquires it again so at most one acquire is outstanding;
	 * false releases it and drops the object so the next call makes a new one.
	 */
	private void setWakeLockHeld(boolean bLocking) {
		EnaviAplication app = EnaviAplication.getInstance();
		if (null == wakeLock) {
			PowerManager pm = (PowerManager) app
					.getSystemService(Context.POWER_SERVICE);
			if (null != pm) {
				wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
						app.getPackageName());
			}
		}
		if (null != wakeLock) {
			// The lock is created only if the power service is available; otherwise both requests
			// do nothing.
			if (bLocking) {
				if (wakeLock.isHeld())
					wakeLock.release();
				wakeLock.acquire();
			} else {
				if (null != wakeLock) {
					wakeLock.release();
					wakeLock = null;
				}
			}
		}

	}

	/**
	 * Ids above this base belong to this class; createDialog sends the three locating ids here and
	 * all other high ids to the TTS voice module.
	 */
	private static final int DIALOG_ID_BASE = 100000;

	/*
	 * 对话框ID：正在定位
	 */
	private static final int DIALOG_LOCATING = DIALOG_ID_BASE + 7;

	/**
	 * GPS-only locating dialog, 100008, which onLocationFixed also removes by its literal value.
	 */
	private static final int DIALOG_LOCATING_FIX = DIALOG_ID_BASE + 8;

	private static final int DIALOG_LOCATE_TIMEOUT = DIALOG_ID_BASE + 9;

	/**
	 * Mode bit that marks track navigation; enterNaviMode and startNavigation both set naviMode to
	 * this value.
	 */
	private static final int NAVI_TRACK_MODE = 0x10;

	/**
	 * Starts at 1 (not track mode). It is passed to MapNaviState.setState and
	 * VNInterfaceLoadNaviData, so it doubles as a state value and an engine load mode.
	 */
	private int naviMode = 1;

	/**
	 * Guards onLocationFixed so only the first valid fix after a reset loads navigation data.
	 */
	private boolean locationFixed = false;
	private boolean receiverRegistered = false;
	private Timer locationTimer = null;

	/**
	 * Accepts "cur_loc" or "gps_loc" broadcasts; in track mode only "gps_loc" passes the first
	 * check.
	 */
	private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// in track mode only GPS fixes are accepted
			if (null != intent
					&& ((naviMode & NAVI_TRACK_MODE) <= 0 || intent.getAction()
					.equals("gps_loc"))) {
				// On an accepted fix it stops the timeout, unregisters itself, closes both
				// locating dialogs and releases the wake lock before handling the location, so a
				// late timeout cannot show after a fix.
				if (intent.getAction().equals("cur_loc")
						|| intent.getAction().equals("gps_loc")) {
					if (null != locationTimer) {
						locationTimer.cancel();
						locationTimer = null;
					}
					if (receiverRegistered) {
						LocalBroadcastManager.getInstance(activity).unregisterReceiver(
								locationReceiver);
						receiverRegistered = false;
					}

					activity.removeDialog(DIALOG_LOCATING);
					activity.removeDialog(DIALOG_LOCATING_FIX);
					if (null != wakeLock) {
						setWakeLockHeld(false);
					}
					Location loc = (Location) intent
							.getParcelableExtra("curloc");
					onLocationFixed(loc);
				}
			}
		}
	};

	/**
	 * Ignores a null location. With state bit 0x10 set it returns to the map screen. Otherwise it
	 * builds start and end points and loads navigation data once per reset of locationFixed.
	 */
	private void onLocationFixed(Location loc) {
		if (loc != null) {
			// These ids equal DIALOG_LOCATING_FIX and DIALOG_LOCATING, so a recent fix from
			// requestLocation also closes any open locating dialog.
			activity.removeDialog(100008);
			activity.removeDialog(100007);
			// Bit 0x10 marks navigation already under way, so the fix only clears bit 0x20 and
			// reopens the map with intent 258 instead of reloading data.
			if ((MapNaviState.getState() & 0x10L) > 0L) {
				if (0L < (MapNaviState.getState() & 0x20L)) {
					MapNaviState.clearState(32L);
				}
				NaviManager.getInstance().getMapController().setCalculating(false);
				Intent intent = new Intent(activity, MapActivity.class);
				intent.putExtra("intent", 258);
				activity.startActivity(intent);
			} else {
				if (!locationFixed) {
					// A fix must have positive latitude and longitude; a 0,0 or negative fix
					// leaves locationFixed false, so the next fix is tried again.
					if (loc != null && loc.getLatitude() > 0
							&& loc.getLongitude() > 0) {
						locationFixed = true;
						// The degree values are cast to int for the engine point, with the fix
						// source type and kind 0x04.
						int locationSource = MapConstants.getLocationSourceType(loc);
						GemoPoint gp = new GemoPoint((int) loc.getLongitude(),
								(int) loc.getLatitude(),
								locationSource,
								0x04);
						NaviManager.getInstance().getMapController().setAnchorPoint(gp);
						NaviManager.getInstance().getMapController().setMyLocationStart(gp);
						activity.showDialog(1281);
						NaviManager.getInstance().getMapController().getStartGemo();
						NaviManager.getInstance().getNaviInterface().setNavi_Handler(
								naviHandler);
						NaviManager.getInstance().configureNavi(0);
						GemoPoint startPoint = new GemoPoint(gp);
						startPoint.SetGemoPointSetNameL("我的位置", null, null, -1);
						startPoint.SetGemoPointProcess(loc.getSpeed(),
								loc.getAccuracy(), loc.getBearing(), loc.getTime());
						GemoPoint endPoint = NaviManager.getInstance().getMapController()
								.toGemoPoint(NaviManager.getInstance().getMapController().getEndPoi());

						// Old path data, both slot-0 entries, the route line and its annotations
						// are cleared before loading so no earlier route stays drawn.
						NaviManager.getInstance().getNaviInterface()
								.VNInterfaceDeleteAllPathData();
						NaviManager.getInstance().getMapController().clearSlot(0, false);
						NaviManager.getInstance().getMapController().clearSlot(0, true);
						NaviManager.getInstance().getMapInfo().clearRouteLine();
						NaviManager.getInstance().getMapInfo().clearRouteAnnotations();
						// Setting 14 is the route step naviHandler saves in track mode, and
						// setting 41 is read as a boolean (non-zero means true). Both must be
						// present, or the unboxing throws.
						NaviManager.getInstance().configureNaviByMode(
								(Integer) EnaviAplication.getInstance()
										.getIntSettings()
										.get(14),
								(Integer) (EnaviAplication.getInstance()
										.getIntSettings()
										.get(41)) != 0);
						// The engine answers through naviHandler, which was set as its handler
						// above, with message 1280.
						NaviManager.getInstance().getNaviInterface()
								.VNInterfaceLoadNaviData(naviMode, startPoint, endPoint);
					}
				}
			}
		}
	}

	/**
	 * Picks a builder by id range, highest first. Example: 2049 goes to WeiboDialog, 1281 to
	 * NaviEngineDialog, 105 to CommonDialogs, and ids below 80 give null. Ids 100007 to 100009
	 * skip TTS and are built below.
	 */
	public Dialog createDialog(int nDialogId) {
		Dialog dialog = null;

		// dialog id ranges belong to different modules
		if (nDialogId > 32768) {
			// Among ids above 32768 only the three locating ids are kept for this class; every
			// other one is left to the TTS voice module.
			if (nDialogId < DIALOG_LOCATING || nDialogId > DIALOG_LOCATE_TIMEOUT)
				dialog = TtsVoiceManager.createDialog(activity, nDialogId);
		} else if (nDialogId > 2048)
			dialog = WeiboDialog.onCreateDialog(activity, nDialogId);
		else if (nDialogId > 1536) {
			dialog = TtsDialogs.createDialog(activity, naviHandler, nDialogId);
		} else if (nDialogId > 1280) {
			dialog = NaviEngineDialog.onCreateDialog(activity, nDialogId);
		} else if (nDialogId >= 80) {
			dialog = CommonDialogs.createDialogById(activity, naviHandler,
					nDialogId);
		}
		// Other ids above the base that reach the switch keep whatever TTS built for them, since
		// the switch has no default.
		if (nDialogId > DIALOG_ID_BASE) {
			switch (nDialogId) {
			case DIALOG_LOCATING_FIX:
				// Building the GPS locating dialog takes the wake lock so the screen stays on
				// while waiting; the fix, cancel and timeout paths release it.
				setWakeLockHeld(true);
				final SingleGearLoadingDialog dialog2 = new SingleGearLoadingDialog(
						activity);
				dialog2.setTitleText("提示");
				dialog2.setMessageText("正在努力确定您的位置...\n请到室外空旷处。");
				// Cancelling stops the timer, unregisters the receiver, drops the pending route,
				// resets coordinates and clears state bit 0x10, so a later request starts clean.
				dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (locationTimer != null) {
							locationTimer.cancel();
							locationTimer = null;
						}
						if (receiverRegistered) {
							LocalBroadcastManager.getInstance(activity).unregisterReceiver(
									locationReceiver);
							receiverRegistered = false;
						}

						NaviManager.getInstance().getMapController().setPending(false);
						NaviManager.getInstance().getMapController().resetCoordinates();
						if (0L < (MapNaviState.getState() & 0x10L)) {
							MapNaviState.clearState(16L);
						}
						setWakeLockHeld(false);
					}
				});
				dialog2.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Search and Menu keys are swallowed so they cannot act on the screen
						// behind; Back still cancels.
						if (keyCode == KeyEvent.KEYCODE_SEARCH
								|| keyCode == KeyEvent.KEYCODE_MENU) {
							return true;
						}
						return false;
					}
				});
				dialog = dialog2;
				break;
			case DIALOG_LOCATING:
				setWakeLockHeld(true);
				final SingleGearLoadingDialog dialog3 = new SingleGearLoadingDialog(
						activity);
				dialog3.setTitleText("提示");
				dialog3.setMessageText("正在定位...");
				dialog3.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (locationTimer != null) {
							locationTimer.cancel();
							locationTimer = null;
						}
						if (receiverRegistered) {
							LocalBroadcastManager.getInstance(activity).unregisterReceiver(
									locationReceiver);
							receiverRegistered = false;
						}

						setWakeLockHeld(false);
						NaviManager.getInstance().getMapController().setPending(false);
						NaviManager.getInstance().getMapController().resetCoordinates();
						if (0L < (MapNaviState.getState() & 0x10L)) {
							MapNaviState.clearState(16L);
						}
					}
				});
				dialog3.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_SEARCH
								|| keyCode == KeyEvent.KEYCODE_MENU) {
							return true;
						}
						return false;
					}
				});
				dialog = dialog3;
				break;
			// The timeout dialog's button cancels it, so both the button and Back run the same
			// cancel listener.
			case DIALOG_LOCATE_TIMEOUT:
				final CustomAlertDialog dialog4 = new CustomAlertDialog(activity);
				dialog4.setTitle("提示");
				dialog4.setMessage("定位超时，请重新定位。");
				dialog4.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

				// Resets the route like the locating dialogs. A location failure is reported only
				// when state bit 0x10 was set.
				dialog4.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						
						NaviManager.getInstance().getMapController().setPending(false);
						NaviManager.getInstance().getMapController().resetCoordinates();
						if (0L < (MapNaviState.getState() & 0x10L)) {
							MapNaviState.clearState(16L);
							PosFailStat.getInstance(activity).report();
						}
					}
				});
				dialog = dialog4;
				break;
			}
		}

		return dialog;
	}

	/**
	 * Handles results by result code and returns true only when one was acted on. 8205 resumes the
	 * paid action named by the request code, which openBuyPage set from the fee message.
	 */
	public boolean onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (resultCode) {
		case 520:
			startNavigation();
			return true;
		case 521:
			startNavigation();
			return true;
		case 275:
			activity.showDialog(2050);
			return true;
		// The fee handler is set again before resuming. Example: requestCode 8210 enters
		// navigation mode and 8219 opens the meeting; other codes return false.
		case 8205:
			NaviManager.getInstance().getFeeManager().setHandler(naviHandler);
			switch (requestCode) {
			case 8210:
				enterNaviMode();
				return true;

			case 8219:
				openChatMeeting();
				return true;

			default:
				return false;
			}
		default:
			break;
		}
		return false;
	}
}
