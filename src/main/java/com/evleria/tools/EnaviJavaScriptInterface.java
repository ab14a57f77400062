/*
 * Bridges JavaScript running in a hosted web view to native app features such as poi actions,
 * chat, SMS, calls, purchases, the map and stored cars. A page calls send with a JSON string whose
 * "action" picks one private handler, or calls commit with a numeric request code. Most handlers
 * resolve a poi, delegate to the PoiActions helper and echo the caller's userdata back through
 * callJs, which is the only way results reach the page. Several Handlers finish work after
 * asynchronous steps: sysRegHandler reacts to the user-info lookup started whenever no phone
 * number is known, mShortCutHandler completes SMS sharing, and mHandler runs commit work on the
 * thread that built this object. AsyncTasks load poi icons and layer data before pins are placed
 * on the map.
 */
package com.evleria.tools;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.widget.ImageButton;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.MapActivity;
import com.evleria.base.map.MapNaviState;
import com.evleria.base.map.MapNavigationHelper;
import com.evleria.base.map.RouteMapState;
import com.evleria.chat.activity.Chat_MainActivity;
import com.evleria.chat.service.Chat_IMService;
import com.evleria.enavi.Act.LoadActivity;
import com.evleria.enavi.Act.RegisterByPhoneNumber;
import com.evleria.enavi.Act.WebViewAct;
import com.evleria.enavi.Act.WebViewForJXAct;
import com.evleria.fee.BuyActivity;
import com.evleria.fee.BuyForGnetActivity;
import com.evleria.fee.FeeManager;
import com.evleria.maplet.Point2;
import com.evleria.maplet.RegionInfo;
import com.evleria.maplet.mapex.OverlayItem;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.pubobj.PoiBase;
import com.evleria.sinaAPI.ShareHelper;
import com.evleria.specialtopic.MapTileMgr;
import com.evleria.specialtopic.SpecialtopicMgr;
import com.evleria.specialtopic.enterapp.DefaultMapTopicMgr;
import com.evleria.specialtopic.enterapp.DefaultMapTopicObj;
import com.evleria.specialtopic.img.ImageLoaderMgr;
import com.evleria.specialtopic.layer.AloneLayerPoint;
import com.evleria.specialtopic.layer.Layer;
import com.evleria.specialtopic.layer.Tile;
import com.evleria.specialtopic.layer.Topic;
import com.evleria.widget.CarInfo;
import com.evleria.widget.CustomToast;
import com.evleria.widget.EnaviWebGroup;
import com.evleria.widget.EnaviWebview;
import com.evleria.widget.SingleGearLoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppState;
import unnamed.ProductBanners;
import unnamed.RequestParams;
import unnamed.DeviceInfo;
import unnamed.IntentDispatcher;
import unnamed.JsonObjectRequest;
import unnamed.LoginController;
import unnamed.RequestQueue;
import unnamed.RequestError;
import unnamed.Response2;
import unnamed.ShareMessage;
import unnamed.ShareUrlTask;
import unnamed.UserInfoStore;
import unnamed.UserInfoTask;

/**
 * Holds the hosting activity and exactly one web surface: each constructor sets either mEnaviWeb
 * or mEnaviWebGroup and leaves the other null, which is why every path that touches a surface
 * checks both.
 */
public class EnaviJavaScriptInterface {

	public static final String TAG = "EnaviJavaScriptInterface";
	
	/**
	 * Request codes for commit. Only JS_NEW_WEBVIEW, JS_ACTIVITY_INFO_SHARE, JS_MY_ORDER,
	 * JS_USER_REGISTER, JS_CLOSE_WEBVIEW, JS_SIZE_WEBVIEW, JS_GETVERSION, JS_GET_HEADER_INFO and
	 * JS_CALL have a branch there; any other code makes commit return null and do nothing.
	 */
	public static final int JS_GET_HEADER_INFO = 21000;
	
	public static final int JS_GET_POI_DETAILS = 31001;
	
	public static final int JS_GO_TO_MAP_ACT = 31002;
	
	public static final int JS_POI_COLLECT = 31003;
	
	public static final int JS_SET_END_POINT = 31004;
	
	public static final int JS_START_NAVI = 31005;
	
	public static final int JS_SEARCH_AROUND = 31006;

	public static final int JS_CHAT_PRIVATE_LETTER = 31007;

	public static final int JS_A_KEY_NAVI = 31008;

	public static final int JS_CHAT_MEETTING = 31009;

	public static final int JS_MORE = 31010;

	public static final int JS_CALL = 31011;
	
	public static final int JS_ACTIVITY_INFO_SHARE = 41000;
	
	public static final int JS_MY_ORDER = 51000;
	
	public static final int JS_USER_REGISTER = 51001;

	public static final int JS_NEW_WEBVIEW = 61000;

	public static final int JS_CLOSE_WEBVIEW = 71000;

	public static final int JS_SIZE_WEBVIEW = 72000;

	public static final int JS_GETVERSION = 73000;

	/**
	 * Binds to a single EnaviWebview, so callJs, Refresh and GoBack act on this view only. The
	 * IntentDispatcher built here gets first claim on activity results in onActivityResult.
	 */
	public EnaviJavaScriptInterface(BaseActivity act,EnaviWebview webview) {
		this.mAct = act;
		this.mEnaviWeb = webview;
		apiManager = new IntentDispatcher(act);
	}
	
	/**
	 * Web-group variant: mEnaviWeb stays null, so paths that only handle the single view, such as
	 * code 589834 in sysRegHandler, do nothing here.
	 */
	public EnaviJavaScriptInterface(BaseActivity act, EnaviWebGroup webgroup) {
		this.mAct = act;
		apiManager = new IntentDispatcher(act);
		this.mEnaviWebGroup = webgroup;
	}
	
	/**
	 * Every send action that works on a poi returns at once, without a callback, while this helper
	 * is null, so it must be set before the page issues those actions.
	 */
	public void setPoiDetailHelper(PoiActions poiDetailHelper) {
		mPoiDetailHelper = poiDetailHelper;
	}
	private BaseActivity mAct;
	private EnaviWebview mEnaviWeb;
	private EnaviWebGroup mEnaviWebGroup;
	private PoiActions mPoiDetailHelper;
	/**
	 * Notified only by JS_SIZE_WEBVIEW in commit; while null, size requests are parsed and
	 * dropped.
	 */
	private EnaviWebview.WebViewEventListener mOnWebViewEventListener;
	/**
	 * Built without an explicit Looper, so it binds to the thread that constructs this object;
	 * commit posts its UI work here, and the fee manager reports back here after JS_MY_ORDER.
	 * LoginController gets first pick of every message, and nothing runs once the activity is
	 * finishing.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (mAct == null || mAct.isFinishing()) {
				return;
			}
			
			if (LoginController.handleMessage(msg, mAct, mHandler)) {
				return;
			}
			// error codes that ask for a purchase open the buy page
			switch (msg.what) {
			// These codes expect an Integer in obj; only the inner value 8217 leads to GoToBuy,
			// and any other inner value is ignored.
			case 8196:
				switch ((Integer)msg.obj) {
				case 8217:
					GoToBuy();
					break;
				}
				break;
			
			case 8197:
				switch ((Integer)msg.obj) {
				case 8217:
					GoToBuy();
					break;
				}
				break;
			case 8198:
				mAct.showDialog(89);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Title bar whose title_right button JS_ACTIVITY_INFO_SHARE turns into a share button; without
	 * it that request changes nothing on screen.
	 */
	public void setTitleView(View titleView) {
		mTitleView = titleView;
	}
	private View mTitleView;

	@JavascriptInterface
	private void GoToBuy() {
		Intent intent = new Intent();
    	if( HttpHelper.cxcc.equals("0") ){
    		intent.setClass(mAct, BuyActivity.class);
    		intent.putExtra("CHECK_FEE", true);
    		mAct.startActivityForResult(intent, 8218);
    	}
        else{
        	intent.setClass(mAct, BuyForGnetActivity.class);
        	intent.putExtra("CHECK_FEE", true);
        	mAct.startActivityForResult(intent, 8218);
        }
	}

	/**
	 * Receives the outcome of the UserInfoTask that handlers start when HttpHelper.mdn is empty.
	 * Two failure codes and a timeout code each show a retry-later toast, 589829 opens a screen
	 * chosen by cxcc the same way GoToBuy does, and 589834 reloads the single web view from its
	 * URL.
	 */
	private Handler sysRegHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 589825:
			case 589828:
				CustomToast.makeToast(mAct, "网络访问失败，请稍后再试！", 0).show();
				break;
			case 589826:
				CustomToast.makeToast(mAct, "网络访问超时，请稍后再试！", 0).show();
				break;
			case 589829:
				// user still has to register or log in
				Intent intent = new Intent();
		    	if( HttpHelper.cxcc.equals("0") ){
		    		intent.setClass(mAct, RegisterByPhoneNumber.class);
		    	}
		         else{
		         	intent.setClass(mAct, LoadActivity.class);
		         }
		    	intent.putExtra("back_finalize", true);
				mAct.startActivity(intent);
				break;
				case 589834:
					if (mEnaviWeb != null) {
						mEnaviWeb.refreshByUrl();
					}
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Latest short-URL task started by SendSMS; each call replaces it.
	 */
	private ShareUrlTask mAsyncGetShortUrl = null;
	@JavascriptInterface
	public void jsForgoBack(JsCallParams param){
		try {
			JSONObject json_ = new JSONObject();
			json_.put("userdata", param.userData);
			callJs(param.callbackName, json_.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Main entry for page requests. arg[0] is a JSON object with "action" and optional "userdata";
	 * arg[1] names the JS callback. Example: ["{\"action\":\"Toast\",\"msg\":\"hi\"}","cb"] shows
	 * the toast and calls cb({"userdata":"Toast"}), because a missing userdata defaults to the
	 * action name. An empty array is ignored.
	 */
	public void send(String[] arg) {
		if (arg.length < 1) {
			return;
		}

		
		String strjson = arg[0];

		String calbackname = null;
		// The callback is read only when exactly two elements are given; a third element or a
		// blank name leaves it null, and every handler then skips its reply.
		if (arg.length == 2) {
			calbackname = arg[1];
			if (TextUtils.isEmpty(calbackname)) {
				calbackname = null;
			}
		}

		try {
			
			JSONObject rootObject = new JSONObject(strjson);
			// Only the action is trimmed, so " Toast " still matches, while userdata is echoed
			// exactly as sent.
			String action = rootObject.optString("action", "").trim();
			String userdata =  rootObject.optString("userdata", "");
			if(userdata.equals("")) {
				userdata = action;
			}

			JsCallParams myparams = new JsCallParams();
			myparams.callbackName = calbackname;
			myparams.userData = userdata;
			
			// An empty action stops here, and an action matching no branch below is ignored
			// without any reply.
			if(action.equals(""))
				return;
			if (action.equals("ShowOnMap")) {
				showOnMap(rootObject, myparams);
			} 
			else if (action.equals("Navi")) {
				GoToNavi(rootObject, myparams);
			} 
			else if (action.equals("PhoneCall")) {
				PhoneCall(rootObject, myparams);
			} 
			else if (action.equals("Toast")) {
				ShowToast(rootObject, myparams);
			} 
			else if (action.equals("AroundSearch")) {
				AroundSearch(rootObject, myparams);
			} 
			else if (action.equals("GoToCarSistant")) {
				GoToCarSistant(rootObject, myparams);
			} 
			else if (action.equals("weatherOrder")) {
				weatherOrder();
			}
			else if (action.equals("GetInfo")) {
				GetInfo(rootObject, myparams);
			} 
			else if (action.equals("CollectionCheck")) {
				CollectionCheck(rootObject, myparams);
			} 
			else if (action.equals("CollectionDel")) {
				CollectionDel(rootObject, myparams);
			} 
			else if (action.equals("CollectionAdd")) {
				CollectionAdd(rootObject, myparams);
			} 
			else if (action.equals("GoToAround")) {
				GoToAround(rootObject, myparams);
			} 
			else if (action.equals("SetDestination")) {
				SetDestination(rootObject, myparams);
			} 
			else if (action.equals("SharePoi")) {
				SharePoi(rootObject, myparams);
			}
			else if (action.equals("SetShortCut")) {
				SetShortCut(rootObject, myparams);
			}
			else if (action.equals("SetPLSMS")) {
				SetPLSMS(rootObject, myparams);
			}
			else if (action.equals("GroupPoi")) {
				GroupPoi(rootObject, myparams);
			}
			else if (action.equals("CorrectPoi")) {
				CorrectPoi(rootObject, myparams);
			}
			else if (action.equals("SearchCarSistant")) {
				SearchCarSistant(rootObject, myparams);
			}
			else if (action.equals("SetBackInfo")) {
				SetBackInfo(rootObject, myparams);
			} else if(action.equals("Refresh")) {
				Refresh(rootObject, myparams);
			} else if(action.equals("GoBack")) {
				GoBack(rootObject, myparams);
			} else if(action.equals("RequestNetwork")) {
				requestNetwork(rootObject, myparams);
			} else if (action.equals("GetLocation")) {
				GetLocation(rootObject, myparams);
			} else if (action.equals("SendSMS")) {
				SendSMS(rootObject, myparams);
			} else if (action.equals("GoToFriend")) {
				GoToFriend(rootObject, myparams);
			} else if (action.equals("CallEnaviApi")) {
				CallEnaviApi(rootObject, myparams);
			} else if (action.equals("ShareFriendAct")) {
				ShareFriendAct(rootObject, myparams);
			} else if (action.equals("SavePoi")) {
				SavePoi(rootObject, myparams);
			}else if (action.equals("UpdateUserCar")) {
				// The car actions need a "cardata" object; if it is missing getJSONObject throws
				// and the catch below ends the request. None of these three ever calls back.
				UpdateUserCar(rootObject.getJSONObject("cardata"));
			}else if (action.equals("DeleteUserCar")) {
				DeleteUserCar(rootObject.getJSONObject("cardata"));
			}else if (action.equals("DefaultUserCar")) {
				DefaultUserCar(rootObject.getJSONObject("cardata"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stores the page's poi in the helper, or clears it with null when "poi" is absent, then
	 * echoes userdata. The other poi handlers fall back to mPoiDetailHelper.getPoi() whenever
	 * their own request omits "poi".
	 */
	private void SavePoi(JSONObject param, JsCallParams myparams) {

		if (mPoiDetailHelper != null) {
			
			JSONObject poiobj = param.optJSONObject("poi");
			if (poiobj == null) {
				
				mPoiDetailHelper.setPoi(null);
			} else {
				
				PoiBase poi = new PoiBase();
				poi.setPoiFromJson(poiobj.toString());
				
				
				mPoiDetailHelper.setPoi(poi);
			}

			if (myparams != null && !TextUtils.isEmpty(myparams.callbackName)) {
				JSONObject jsonobj = new JSONObject();
				try {
					jsonobj.put("userdata", myparams.userData);
					callJs(myparams.callbackName, jsonobj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	
	}

	/**
	 * Without a known phone number it only starts the user-info lookup and stops; sysRegHandler
	 * handles that outcome and the share is not retried. With a number, msg_txt, msg_btn and uri
	 * must all be non-empty, otherwise nothing happens.
	 */
	private void ShareFriendAct(JSONObject param, JsCallParams myparams) {
		
		if (TextUtils.isEmpty(HttpHelper.mdn) ) {
			CustomToast.makeToast(mAct, mAct.getString(R.string.need_register), 0);
			// A fresh cached thread pool is created for each lookup to run the task on.
			ExecutorService exec = Executors.newCachedThreadPool();
			new UserInfoTask(mAct, sysRegHandler).executeOnExecutor(exec);
		} else {
			

			
			String msgTxt = param.optString("msg_txt", "");
			String msgBtn =  param.optString("msg_btn", "");
			String url = param.optString("uri", "");
			if (TextUtils.isEmpty(msgTxt)
					|| TextUtils.isEmpty(msgBtn)
					|| TextUtils.isEmpty(url)
					|| TextUtils.isEmpty(HttpHelper.mdn)) {
				return;
			}
			ShareMessage message = new ShareMessage(HttpHelper.mdn,msgTxt,msgBtn,url) ;
			
			
			// Starts and binds the chat service only when none is connected yet and a stored user
			// record exists; otherwise the chat screen opens without starting it.
			if (NaviManager.getInstance().getChatController().getChatService() == null) {
				if (UserInfoStore.getInstance(NaviManager.getInstance().getContext()).loadUserInfo() != null) {
					Intent chatmsg_itt = new Intent(mAct, Chat_IMService.class);
					chatmsg_itt.setPackage(mAct.getPackageName());
					mAct.startService(chatmsg_itt);
					EnaviAplication.getInstance().bindChatService();
				} 
			}
			
			Intent intent = new Intent();

			// Chat_MainActivity reads these exact keys: the message as CHAT_SHARE_DATA, share type
			// 4, history off, all wrapped under ROUT_BANDLE with the SHARE_FRIEND_ACTION action.
			Bundle bd = new Bundle();
			bd.putSerializable("CHAT_SHARE_DATA", message);
			bd.putInt("CHAT_SHARE_TYPE",4);
			bd.putBoolean("isAddToHistory",false);
			intent.putExtra("ROUT_BANDLE", bd);
			intent.setAction("SHARE_FRIEND_ACTION");
			// Launched from NaviManager's map activity rather than mAct, so a map activity must
			// already be registered there.
			intent.setClass(NaviManager.getInstance().getMapActivity(), Chat_MainActivity.class);
			NaviManager.getInstance().getMapActivity().startActivity(intent);
			

			
		}
		
	}

	/**
	 * Turns the page's "uri" into an Intent and lets the IntentDispatcher decide what it does; an
	 * empty uri is ignored and this action never calls back.
	 */
	private void CallEnaviApi(JSONObject param, JsCallParams myparams) {
		String strUri = param.optString("uri", "");
		if (TextUtils.isEmpty(strUri))
			return;
		Uri u = Uri.parse(strUri);
		if (u != null) {
			Intent i = new Intent();
			i.setData(u);
			apiManager.dispatchIntent(i);
		}
	}

	IntentDispatcher apiManager;

	/**
	 * Opens a chat home page for the numeric "pageID" (0 when absent) after the same registration
	 * and chat-service checks as ShareFriendAct; no callback is sent.
	 */
	private void GoToFriend(JSONObject param, JsCallParams myparams) {
		
		if (TextUtils.isEmpty(HttpHelper.mdn) ) {
			CustomToast.makeToast(mAct, mAct.getString(R.string.need_register), 0);
			ExecutorService exec = Executors.newCachedThreadPool();
			new UserInfoTask(mAct, sysRegHandler).executeOnExecutor(exec);
		}
		else 
		{
			int uid = param.optInt("pageID", 0);
			if (NaviManager.getInstance().getChatController().getChatService() == null) {
				if (UserInfoStore.getInstance(NaviManager.getInstance().getContext()).loadUserInfo() != null) {
					Intent chatmsg_itt = new Intent(mAct, Chat_IMService.class);
					chatmsg_itt.setPackage(mAct.getPackageName());
					mAct.startService(chatmsg_itt);
					EnaviAplication.getInstance().bindChatService();
				} 
			}
			Intent intent = new Intent();
			intent.setClass(mAct, Chat_MainActivity.class);
			intent.putExtra("id_homepage",uid);
			mAct.startActivity(intent);
		}
	}
	
	/**
	 * Builds an SMS body from "msg" plus a link that ShareUrlTask tries to shorten. The composer
	 * opens only later, from mShortCutHandler, and the page gets no callback. An empty msg does
	 * nothing.
	 */
	private void SendSMS(JSONObject param, JsCallParams myparams) {
		if (TextUtils.isEmpty(HttpHelper.mdn) ) {
			CustomToast.makeToast(mAct, mAct.getString(R.string.need_register), 1000);
			ExecutorService exec = Executors.newCachedThreadPool();
			new UserInfoTask(mAct, sysRegHandler).executeOnExecutor(exec);
		} else {
			String msg = param.optString("msg", "");
			if (TextUtils.isEmpty(msg)) {
				return;
			}
			String url = param.optString("url", "");
			if (!TextUtils.isEmpty(url)) {
				int tag = param.optInt("tag", 0);
				// Tag 1 appends the phone number DES-encrypted, tag 2 appends it in plain text,
				// any other tag leaves the url unchanged. The "&" prefix needs a url that already
				// has a query: "p?a=1" with tag 2 and number 123 gives "p?a=1&invitemdn=123".
				switch (tag) {
				case 1:
					// An encryption failure leaves the url without invitemdn rather than aborting
					// the send.
					try {
						url += "&invitemdn="
								+ DesCrypto.encryptWithDefaultKey(HttpHelper.mdn);
					} catch (Exception e) {
					}
					break;
				case 2:
					url += "&invitemdn=" + HttpHelper.mdn;
					break;
				}

			}

			// These fields carry the message and the fallback url to mShortCutHandler; each call
			// resets them, so the body belongs to the most recent SendSMS.
			sbr_ShortCut = new StringBuffer();
			sbr_ShortCut.append(msg);

			oldurl = url;
			ExecutorService exec = Executors.newCachedThreadPool();
			mAsyncGetShortUrl = new ShareUrlTask(mAct, url, mShortCutHandler);
			mAsyncGetShortUrl.executeOnExecutor(exec);

		}
	}

	StringBuffer sbr_ShortCut = new StringBuffer();
	/**
	 * Completes SendSMS. What 2 appends the shortened url from obj; every other code appends the
	 * unshortened oldurl. Text and link are joined with no separator, so msg "Join " and obj "X"
	 * give "Join X". The composer opens with an empty recipient.
	 */
	Handler mShortCutHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				// A what of 2 with a missing or non-String obj appends nothing, so the SMS then
				// carries only the message.
				if (msg.obj != null && msg.obj instanceof String) {
					sbr_ShortCut.append((String) msg.obj);
				}
				break;
			default:
				// no short url available, send the original one
				sbr_ShortCut.append(oldurl);
				break;

			}

			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			 intent.putExtra("sms_body",sbr_ShortCut.toString());
			 mAct.startActivity(intent);
			return;
		}
	};

	String oldurl;

	/**
	 * Replies only when a callback is named. The last fix and the map center are divided by
	 * 3,600,000, the factor setMapZoomXY multiplies by, so 419,400,000 becomes 116.5. Without a
	 * fix lon and lat are 0.0, while x and y always come from the map center.
	 */
	private void GetLocation(JSONObject param, JsCallParams myparams) {
		if(myparams == null || TextUtils.isEmpty(myparams.callbackName)) {
			return;
		}
		JSONObject jobj = new JSONObject();
		Location location = null;
		try {
			EnaviAplication app = EnaviAplication.getInstance();
			if(app != null) {
				location = app.getRecentLocation();
			}
			if(location != null) {
				jobj.put("lon", location.getLongitude()/3600000.0);
				jobj.put("lat", location.getLatitude()/3600000.0);
			} else {
				jobj.put("lon", 0.0);
				jobj.put("lat", 0.0);
			}
			Point2 point = new Point2();
			NaviManager.getInstance().getMap().getCenter(point);
			jobj.put("x", point.x/3600000.0);
			jobj.put("y", point.y/3600000.0);
			jobj.put("userdata", myparams.userData);
			// JSONObject.put with a null value removes the key, so "mdn" is absent from the reply
			// when no phone number is known.
			jobj.put("mdn", HttpHelper.mdn);
			callJs(myparams.callbackName, jobj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loading dialog for the latest requestNetwork call; both response paths dismiss it and clear
	 * the field.
	 */
	private SingleGearLoadingDialog progressSearch;
	/**
	 * Sends a request with method code 0 on the page's behalf and returns the body as a string
	 * under "result". Requests without a callback, or whose url fails URLUtil.isHttpUrl (an https
	 * url fails it), are dropped with no reply.
	 */
	private void requestNetwork(JSONObject param, final JsCallParams myparams) {
		if(myparams == null || TextUtils.isEmpty(myparams.callbackName)) {
			return;
		}
			
		String url = param.optString("url");
		if(url == null || !URLUtil.isHttpUrl(url)) {
			return;
		}
		
		final JsonObjectRequest jsonRequest = new JsonObjectRequest(0,url,
			new Response2.Listener<JSONObject>(){

			@Override
			public void onResponse(JSONObject obj) {
				// The success reply is skipped once the activity is finishing; the error path
				// below has no such check.
				if(mAct!=null && !mAct.isFinishing()){
				JSONObject json = new JSONObject();
				try {
					json.put("userdata", myparams.userData);
					json.put("result", obj.toString());
					callJs(myparams.callbackName, json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(progressSearch != null && progressSearch.isShowing()) {
					progressSearch.dismiss();
					progressSearch = null;
				}
				}
			}}, new Response2.ErrorListener(){

				@Override
				public void onErrorResponse(RequestError error) {
					JSONObject json = new JSONObject();
					try {
						json.put("userdata", myparams.userData);
						// Failure is flagged under the key "errer", so the page must test that
						// exact spelling.
						json.put("errer", true);
						callJs(myparams.callbackName, json.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(progressSearch != null && progressSearch.isShowing()) {
						progressSearch.dismiss();
						progressSearch = null;
					}
				}});
		
		// The tag is the class's simple name plus "_" plus the url, letting cancelNetJS cancel by
		// tag; two requests for the same url share one tag.
		final String volleyTag =EnaviJavaScriptInterface.class.getSimpleName()+"_"+url;
		volleyTags.add(volleyTag);
		jsonRequest.setTag(volleyTag);
		
		EnaviAplication.getInstance().getRequestQueue().add(jsonRequest);
		
		// The dialog is shown after the request is queued, and cancelling it cancels the request.
		progressSearch = new SingleGearLoadingDialog(mAct);
		progressSearch.setTitleText("请等待");
		progressSearch.setMessageText("正在努力为您搜索…");
		progressSearch.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				if(jsonRequest!=null)
					jsonRequest.cancel();
			}});
		progressSearch.show();
		
    }
	
	/**
	 * Tags of every request issued through requestNetwork; entries are removed only by
	 * cancelNetJS, which clears them all.
	 */
	List<String> volleyTags = new ArrayList<String>();
	@JavascriptInterface
	public void cancelNetJS(){
		RequestQueue queue = EnaviAplication.getInstance().getRequestQueue();
		if(queue!=null&&volleyTags!=null){
			for(String tag:volleyTags){
				queue.cancelAll(tag);
			}
			volleyTags.clear();
		}
 	}
	
	/**
	 * The single view simply goes back, while the web group also receives the request's callback
	 * params through goBackWithCallback.
	 */
	private void GoBack(JSONObject param, JsCallParams myparams) {
		if (mEnaviWeb != null) {
			mEnaviWeb.goBack();
		}
		if (mEnaviWebGroup != null) {
			mEnaviWebGroup.goBackWithCallback(myparams);
		}
	}


	/**
	 * The single view reloads through refreshByUrl, the group through its WebView's reload; no
	 * callback is sent.
	 */
	private void Refresh(JSONObject param, JsCallParams myparams) {
		if (mEnaviWeb != null) {
			mEnaviWeb.refreshByUrl();
		}
		if (mEnaviWebGroup != null) {
			mEnaviWebGroup.getWebView().reload();
		}
	}

	/**
	 * Keeps the request's callback params on the group's current page as jsCallback; with a single
	 * web view nothing is stored.
	 */
	public void SetBackInfo(JSONObject param, JsCallParams myparams) {

		if (mEnaviWebGroup != null) {
			mEnaviWebGroup.getWebPage().jsCallback = myparams;
		}
	}

	/**
	 * Accepts an identifier or dotted path of letters, digits, _ and $ with no leading digit, such
	 * as app.cb1 or $x, and rejects text like app.cb() or a;b, so only a name is ever spliced into
	 * the javascript: URL.
	 */
	private static final Pattern JS_FUNCTION_NAME = Pattern
			.compile("^[\\p{L}_$][\\p{L}\\p{N}_$]*(\\.[\\p{L}_$][\\p{L}\\p{N}_$]*)*$");

	/**
	 * Runs function(value) in the page by loading a javascript: URL. value is inserted as is, so
	 * callers pass JSON text, which reads as an object literal: ("cb", "{\"userdata\":\"Toast\"}")
	 * loads javascript:cb({"userdata":"Toast"}). A name failing the pattern is dropped without
	 * error.
	 */
	@JavascriptInterface
	public void callJs(String function, String value) {
		if (function == null || !JS_FUNCTION_NAME.matcher(function).matches())
			return;
		if(mEnaviWeb!=null)
			mEnaviWeb.loadUrl("javascript:" + function + "(" + value + ")");
		if(mEnaviWebGroup!=null)
			mEnaviWebGroup.getWebView().loadUrl("javascript:" + function + "(" + value + ")");
		}

	/**
	 * Takes the request's "poi" object or, when absent, the helper's current poi, asks the helper
	 * to show its dialog and echoes userdata. The poi handlers below share this resolve, act and
	 * reply shape, and none of them replies without a helper.
	 */
	private void CorrectPoi(JSONObject param, JsCallParams myparams) {
		if (mPoiDetailHelper != null) {
			PoiBase poi;
			JSONObject poiobj = param.optJSONObject("poi");
			if (poiobj == null) {
				poi = mPoiDetailHelper.getPoi();
			} else {
				poi = new PoiBase();
				poi.setPoiFromJson(poiobj.toString());
			}
			
			mPoiDetailHelper.showPoiDialog(poi);

			if (myparams != null && !TextUtils.isEmpty(myparams.callbackName)) {
				JSONObject jsonobj = new JSONObject();
				try {
					jsonobj.put("userdata", myparams.userData);
					callJs(myparams.callbackName, jsonobj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	/**
	 * Same shape, handing the poi to the helper's startMeeting.
	 */
	private void GroupPoi(JSONObject param, JsCallParams myparams) {
		if (mPoiDetailHelper != null) {
			PoiBase poi;
			JSONObject poiobj = param.optJSONObject("poi");
			if (poiobj == null) {
				poi = mPoiDetailHelper.getPoi();
			} else {
				poi = new PoiBase();
				poi.setPoiFromJson(poiobj.toString());
			}
			
			mPoiDetailHelper.startMeeting(poi);

			if (myparams != null && !TextUtils.isEmpty(myparams.callbackName)) {
				JSONObject jsonobj = new JSONObject();
				try {
					jsonobj.put("userdata", myparams.userData);
					callJs(myparams.callbackName, jsonobj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * Same shape, handing the poi to the helper's shareToFriend.
	 */
	private void SetPLSMS(JSONObject param, JsCallParams myparams) {
		if (mPoiDetailHelper != null) {
			PoiBase poi;
			JSONObject poiobj = param.optJSONObject("poi");
			if (poiobj == null) {
				poi = mPoiDetailHelper.getPoi();
			} else {
				poi = new PoiBase();
				poi.setPoiFromJson(poiobj.toString());
			}
			
			mPoiDetailHelper.shareToFriend(poi);

			if (myparams != null && !TextUtils.isEmpty(myparams.callbackName)) {
				JSONObject jsonobj = new JSONObject();
				try {
					jsonobj.put("userdata", myparams.userData);
					callJs(myparams.callbackName, jsonobj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Same shape, asking the helper to create a shortcut for the poi.
	 */
	private void SetShortCut(JSONObject param, JsCallParams myparams) {
		if (mPoiDetailHelper != null) {
			PoiBase poi;
			JSONObject poiobj = param.optJSONObject("poi");
			if (poiobj == null) {
				poi = mPoiDetailHelper.getPoi();
			} else {
				poi = new PoiBase();
				poi.setPoiFromJson(poiobj.toString());
			}
			
			mPoiDetailHelper.createShortcut(poi);

			if (myparams != null && !TextUtils.isEmpty(myparams.callbackName)) {
				JSONObject jsonobj = new JSONObject();
				try {
					jsonobj.put("userdata", myparams.userData);
					callJs(myparams.callbackName, jsonobj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	
	}
	
	/**
	 * Same shape, handing the poi to the helper's shareLocationWeibo.
	 */
	private void SharePoi(JSONObject param, JsCallParams myparams) {
		if (mPoiDetailHelper != null) {
			PoiBase poi;
			JSONObject poiobj = param.optJSONObject("poi");
			if (poiobj == null) {
				poi = mPoiDetailHelper.getPoi();
			} else {
				poi = new PoiBase();
				poi.setPoiFromJson(poiobj.toString());
			}
			
			mPoiDetailHelper.shareLocationWeibo(poi);

			if (myparams != null && !TextUtils.isEmpty(myparams.callbackName)) {
				JSONObject jsonobj = new JSONObject();
				try {
					jsonobj.put("userdata", myparams.userData);
					callJs(myparams.callbackName, jsonobj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}

	/**
	 * Same shape, asking the helper to route to the poi.
	 */
	private void SetDestination(JSONObject param, JsCallParams myparams) {
		if (mPoiDetailHelper != null) {
			PoiBase poi;
			JSONObject poiobj = param.optJSONObject("poi");
			if (poiobj == null) {
				poi = mPoiDetailHelper.getPoi();
			} else {
				poi = new PoiBase();
				poi.setPoiFromJson(poiobj.toString());
			}
			
			mPoiDetailHelper.routeToPoi(poi);

			if (myparams != null && !TextUtils.isEmpty(myparams.callbackName)) {
				JSONObject jsonobj = new JSONObject();
				try {
					jsonobj.put("userdata", myparams.userData);
					callJs(myparams.callbackName, jsonobj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	
	}

	/**
	 * Same shape, starting the helper's search around the poi.
	 */
	private void GoToAround(JSONObject param, JsCallParams myparams) {
		if (mPoiDetailHelper != null) {
			PoiBase poi;
			JSONObject poiobj = param.optJSONObject("poi");
			if (poiobj == null) {
				poi = mPoiDetailHelper.getPoi();
			} else {
				poi = new PoiBase();
				poi.setPoiFromJson(poiobj.toString());
			}
			
			mPoiDetailHelper.searchAround(poi);

			if (myparams != null && !TextUtils.isEmpty(myparams.callbackName)) {
				JSONObject jsonobj = new JSONObject();
				try {
					jsonobj.put("userdata", myparams.userData);
					callJs(myparams.callbackName, jsonobj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}

	/**
	 * Same shape, but the reply carries a state derived from indexOfFavorite: a result of -1, or
	 * anything besides 0 and 1, gives state 0.
	 */
	private void CollectionAdd(JSONObject param, JsCallParams myparams) {
		if (mPoiDetailHelper != null) {
			PoiBase poi;
			JSONObject poiobj = param.optJSONObject("poi");
			if (poiobj == null) {
				poi = mPoiDetailHelper.getPoi();
			} else {
				poi = new PoiBase();
				poi.setPoiFromJson(poiobj.toString());
			}
			int result = mPoiDetailHelper.indexOfFavorite(poi);

			if (myparams != null && !TextUtils.isEmpty(myparams.callbackName)) {
				JSONObject jsonobj = new JSONObject();
				try {
					jsonobj.put("userdata", myparams.userData);
					// results 0 and 1 mean the poi was stored
					if (result == 0 || result == 1) {
						jsonobj.put("state", 1);
					} else {
						jsonobj.put("state", 0);
					}

					callJs(myparams.callbackName, jsonobj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Same shape, asking the helper to remove the poi from favorites; the reply carries no state.
	 */
	private void CollectionDel(JSONObject param, JsCallParams myparams) {
		if (mPoiDetailHelper != null) {
			PoiBase poi;
			JSONObject poiobj = param.optJSONObject("poi");
			if (poiobj == null) {
				poi = mPoiDetailHelper.getPoi();
			} else {
				poi = new PoiBase();
				poi.setPoiFromJson(poiobj.toString());
			}
			
			mPoiDetailHelper.removeFavorite(poi);

			if (myparams != null && !TextUtils.isEmpty(myparams.callbackName)) {
				JSONObject jsonobj = new JSONObject();
				try {
					jsonobj.put("userdata", myparams.userData);
					callJs(myparams.callbackName, jsonobj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Same shape, mapping the boolean returned by addFavorite to state 1 or 0 in the reply.
	 */
	private void CollectionCheck(JSONObject param, JsCallParams myparams) {
		if (mPoiDetailHelper != null) {
			PoiBase poi;
			JSONObject poiobj = param.optJSONObject("poi");
			if (poiobj == null) {
				poi = mPoiDetailHelper.getPoi();
			} else {
				poi = new PoiBase();
				poi.setPoiFromJson(poiobj.toString());
			}
			
			boolean isCollected = mPoiDetailHelper.addFavorite(poi);

			if (myparams != null && !TextUtils.isEmpty(myparams.callbackName)) {
				JSONObject jsonobj = new JSONObject();
				try {
					jsonobj.put("userdata", myparams.userData);
					if (isCollected) {
						jsonobj.put("state", 1);
					} else {
						jsonobj.put("state", 0);
					}
					callJs(myparams.callbackName, jsonobj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	/**
	 * Replies with the known phone number; when none is known it only starts the user-info lookup
	 * and sends no reply, so the page has to ask again.
	 */
	private void GetInfo(JSONObject param, JsCallParams myparams) {
		if (TextUtils.isEmpty(HttpHelper.mdn)) {
			ExecutorService exec = Executors.newCachedThreadPool();
			new UserInfoTask(mAct, sysRegHandler).executeOnExecutor(exec);
		}
		else {
			if (myparams != null && !TextUtils.isEmpty(myparams.callbackName)) {
				JSONObject jsonobj = new JSONObject();
				try {
					jsonobj.put("userdata", myparams.userData);
					jsonobj.put("mdn", HttpHelper.mdn);
					callJs(myparams.callbackName, jsonobj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same poi shape, handing the poi to the helper's openCollection.
	 */
	private void GoToCarSistant(JSONObject param, JsCallParams myparams) {
		if (mPoiDetailHelper != null) {
			PoiBase poi;
			JSONObject poiobj = param.optJSONObject("poi");
			if (poiobj == null) {
				poi = mPoiDetailHelper.getPoi();
			} else {
				poi = new PoiBase();
				poi.setPoiFromJson(poiobj.toString());
			}
			
			mPoiDetailHelper.openCollection(poi);

			if (myparams != null && !TextUtils.isEmpty(myparams.callbackName)) {
				JSONObject jsonobj = new JSONObject();
				try {
					jsonobj.put("userdata", myparams.userData);
					callJs(myparams.callbackName, jsonobj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same poi shape, handing the poi to the helper's shareLocation.
	 */
	private void SearchCarSistant(JSONObject param, JsCallParams myparams) {
		if (mPoiDetailHelper != null) {
			PoiBase poi;
			JSONObject poiobj = param.optJSONObject("poi");
			if (poiobj == null) {
				poi = mPoiDetailHelper.getPoi();
			} else {
				poi = new PoiBase();
				poi.setPoiFromJson(poiobj.toString());
			}

			mPoiDetailHelper.shareLocation(poi);

			if (myparams != null && !TextUtils.isEmpty(myparams.callbackName)) {
				JSONObject jsonobj = new JSONObject();
				try {
					jsonobj.put("userdata", myparams.userData);
					callJs(myparams.callbackName, jsonobj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Searches around the poi within "radius" (10000 when absent). When both type and key are
	 * empty no search runs, yet the reply is still sent.
	 */
	private void AroundSearch(JSONObject param, JsCallParams myparams) {
		if (mPoiDetailHelper != null) {
			PoiBase poi;
			JSONObject poiobj = param.optJSONObject("poi");
			if (poiobj == null) {
				poi = mPoiDetailHelper.getPoi();
			} else {
				poi = new PoiBase();
				poi.setPoiFromJson(poiobj.toString());
			}

			int radius = param.optInt("radius", 10000);
			String key = param.optString("key", "");
			String type = param.optString("type", "");
			// a search type takes precedence over a keyword
			if (!TextUtils.isEmpty(type)) {
				mPoiDetailHelper.searchByCategory(poi, type, radius);
			} else if (!TextUtils.isEmpty(key)) {
				mPoiDetailHelper.searchByKeyword(poi, key, radius);
			}

			if (myparams != null && !TextUtils.isEmpty(myparams.callbackName)) {
				JSONObject jsonobj = new JSONObject();
				try {
					jsonobj.put("userdata", myparams.userData);
					callJs(myparams.callbackName, jsonobj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * An empty msg shows nothing and sends no reply.
	 */
	private void ShowToast(JSONObject param, JsCallParams myparams) {
		String msg = param.optString("msg", "");
		if (!TextUtils.isEmpty(msg)) {
			CustomToast.makeToast(mAct, msg, 1000).show();
			if (myparams != null && !TextUtils.isEmpty(myparams.callbackName)) {
				JSONObject jsonobj = new JSONObject();
				try {
					jsonobj.put("userdata", myparams.userData);
					callJs(myparams.callbackName, jsonobj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * "phonelist" must be an array of objects; if it is missing, getJSONArray throws and neither
	 * the dialer nor a reply follows. Dashes are removed before dialing, so "12-34" becomes
	 * "1234". ACTION_DIAL only fills in the dialer, and the reply is sent even when no number was
	 * found.
	 */
	private void PhoneCall(JSONObject param, JsCallParams myparams) {
		try {
			JSONArray phoneList = param.getJSONArray("phonelist");
			int count = phoneList.length();
			String phone = null;
			// dial the first non-empty number
			for (int i = 0; i < count; i++) {
				phone = phoneList.getJSONObject(i).optString("phone", "");
				if (!TextUtils.isEmpty(phone)) {
					break;
				}
			}
			if (!TextUtils.isEmpty(phone)) {
				String number = phone.replace("-", "");
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + number));
				mAct.startActivity(intent);
			}
			if (myparams != null && !TextUtils.isEmpty(myparams.callbackName)) {
				JSONObject jsonobj = new JSONObject();
				try {
					jsonobj.put("userdata", myparams.userData);
					callJs(myparams.callbackName, jsonobj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same poi shape, asking the helper to navigate to the poi.
	 */
	private void GoToNavi(JSONObject param, JsCallParams myparams) {
		if (mPoiDetailHelper != null) {
			PoiBase poi;
			JSONObject poiobj = param.optJSONObject("poi");
			if (poiobj == null) {
				poi = mPoiDetailHelper.getPoi();
			} else {
				poi = new PoiBase();
				poi.setPoiFromJson(poiobj.toString());
			}

			mPoiDetailHelper.navigateTo(poi);

			if (myparams != null && !TextUtils.isEmpty(myparams.callbackName)) {
				JSONObject jsonobj = new JSONObject();
				try {
					jsonobj.put("userdata", myparams.userData);
					callJs(myparams.callbackName, jsonobj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same poi shape, asking the helper to show the poi on the map.
	 */
	private void showOnMap(JSONObject param, JsCallParams myparams) {
		if (mPoiDetailHelper != null) {
			PoiBase poi;
			JSONObject poiobj = param.optJSONObject("poi");
			if (poiobj == null) {
				poi = mPoiDetailHelper.getPoi();
			} else {
				poi = new PoiBase();
				poi.setPoiFromJson(poiobj.toString());
			}

			mPoiDetailHelper.showPoiOnMap(poi);

			if (myparams != null && !TextUtils.isEmpty(myparams.callbackName)) {
				JSONObject jsonobj = new JSONObject();
				try {
					jsonobj.put("userdata", myparams.userData);
					callJs(myparams.callbackName, jsonobj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@JavascriptInterface
	private void carSistantSearch() {
		PoiBase poi = new PoiBase();
		if (AppState.carSistantPoi != null) {
			poi = AppState.carSistantPoi;
		} else {
			// fall back to the current location, then to the map center
			Location location = null;
			EnaviAplication app = EnaviAplication.getInstance();
			if (app != null) {
				location = app.getRecentLocation();
			}
			if (location != null) {
				poi.x = (int) location.getLongitude();
				poi.y = (int) location.getLatitude();
			} else {
				Point2 center = new Point2();
				NaviManager.getInstance().getMap().getCenter(center);
				poi.x = center.x;
				poi.y = center.y;
			}
			AppState.carSistantPoi = poi;
		}
		ProductBanners.searchAround(mAct, poi);
		RequestParams builder = new RequestParams();
		builder.append("");
		NaviManager.getInstance().reportEvent(2200001, builder);
	}

	@JavascriptInterface
	private void carSistantOrder() {
		ProductBanners.startPurchase(mAct);
	}

	@JavascriptInterface
	private void weatherOrder() {

		Handler weatherHandler = new Handler() {

			@Override
			public void handleMessage(android.os.Message msg) {
				if (mAct.getClass() == WebViewAct.class) {
					((WebViewAct) mAct).refreahWebView();
				}

			}

		};
		FeeManager.startPayment(mAct, weatherHandler, HttpHelper.mdn, "90009789",
				2);

	}
	
	@JavascriptInterface
	private String createJson(){
		JSONObject json = new JSONObject();
		String str_json = null; 
		try {
			json.put("userAgent", HttpHelper.userAgent);
			json.put("appinfo", HttpHelper.appInfo);
			json.put("imsi", HttpHelper.imsi);
			json.put("platformId", HttpHelper.platformId);
			json.put("mdn", HttpHelper.mdn);
			json.put("macAddr", HttpHelper.macAddr);
			json.put("cxcc", HttpHelper.cxcc);
			json.put("hostIp", HttpHelper.hostIp);
			json.put("sdkVersion", HttpHelper.sdkVersion);
			
			str_json = DesCrypto.encryptWithDefaultKey(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str_json;
	}
	
	@JavascriptInterface
	public void searchAroundChannelPoi(String []param) {
		if (param == null || param.length != 2) {
			return;
		}
		
		Point2 tup = new Point2();
		NaviManager.getInstance().getMap().getCenter(tup);
		GemoPoint point = new GemoPoint(tup);
		PoiBase poi = new PoiBase("地图点选地点", "", point.x, point.y, -100);
		
		RegionInfo regionInfo =NaviManager.getInstance().getMap().getRegionInfo(point.x, point.y);
		if ( regionInfo!= null && regionInfo.getTiles()!= null && regionInfo.getTiles().size()!=0) {
			boolean breakout = false;
			Vector<String> vnames = new Vector<String>();
			Vector<OverlayItem> vitems = new Vector<OverlayItem>();
			ArrayList<OverlayItem> items = regionInfo.getTiles();
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i) == null) {
					continue;
				}
				if (items.get(i).name.equals("")) {
					continue;
				}
				if (vnames.contains(items.get(i).name)) {
					continue;
				}
				// A tile whose id and name both equal the placeholder's replaces the collected
				// list with just itself and stops the scan.
				if (poi != null && poi.id == items.get(i).id
						&& poi.name != null
						&& poi.name.equals(items.get(i).name)) {
					vitems.removeAllElements();
					vitems.add(items.get(i));
					breakout = true;
					break;
				} else {
					vitems.add(items.get(i));
					vnames.add(items.get(i).name);
				}
			}
			// With a match vitems holds only that tile, so both assignments pick it; without one
			// the first distinct tile name is used.
			if (breakout == true) {
				poi.name = vitems.get(0).name;
			}
			if (vitems.size() > 0) {
				poi.name = vitems.get(0).name;
			}

		}
		MapNavigationHelper helper = new MapNavigationHelper();
		helper.openAroundSearchByType(poi, param[1]);
	}
	
	@JavascriptInterface
	public void toPoiIndex(String []param) {
		if (param == null) {
			return;
		}
		if (param.length < 12) {
			return;
		}
		AloneLayerPoint point = new AloneLayerPoint(NaviManager.getInstance().getMapController().getNextId(), param);

		SpecialtopicMgr.getInsance().addAloneLayerPoint(point);
		NaviManager.getInstance().getMapController().setNextId(NaviManager.getInstance().getMapController().getNextId() + 1);
		NaviManager.getInstance().getMapController().setAloneLayerPoint(point);
		

		PoiBase poibase = new PoiBase(point.name, point.addr, point.phone, point.x, point.y, point.poiMaxId, point.poiid, point.iconurl, point.poitype,
				point.actname, point.content,point.wapurl, point.permanentid, point.detailtype, point.ac,
				point.extraKey, point.extraValue);
		if (!TextUtils.isEmpty(poibase.iconurl)) {
			ImageLoaderMgr loaderMgr = new ImageLoaderMgr(NaviManager
					.getInstance().getContext());

			Bitmap cachedIcon = loaderMgr.getFromCacheFile(poibase.iconurl);
			if (cachedIcon == null) {
				// icon not cached yet, load it before showing the poi
				ExecutorService exec = Executors.newCachedThreadPool();
				new PoiIconTask(mAct, poibase, true).executeOnExecutor(exec);
				return;
			} else {
				poibase.icon = cachedIcon;
			}
		}
		
		mapShowPoi(poibase,mAct);
	}
	
	@JavascriptInterface
	public void openLayer(String []param) {
		if (param == null) {
			return;
		}
		if (param.length < 5) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(mAct, MapActivity.class);
		mAct.startActivity(intent);
		setMapZoomXY(param[2],param[3],param[4]);
		openLayerList(param);

	}
	
	@JavascriptInterface
	public String getJsonString(JSONObject jsonobj, String key) {
		String result = "";
		try {
			if (jsonobj.has(key)) {
				result = jsonobj.getString(key);
			}

		} catch (Exception e) {
		}
		return result;
	}
	@JavascriptInterface
	public JSONObject getJSONObject(JSONObject jsonobj, String key){
		JSONObject json = null;
		try {
			if (jsonobj.has(key)) {
				return jsonobj.getJSONObject(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Loads a poi's icon on a worker thread behind an optional cancellable dialog and then shows
	 * the poi through mapShowPoi whether loading worked or not. Cancelling dismisses the dialog
	 * and, because AsyncTask then calls onCancelled, skips showing the poi.
	 */
	class PoiIconTask extends AsyncTask<Void, Integer, Boolean> {
		private Activity activity = null;
		private boolean showProgress = false;
		private SingleGearLoadingDialog progressDialog = null;
		private ImageLoaderMgr imageLoader = null;
		private PoiBase poi = null;

		public PoiIconTask(Activity activity, PoiBase poi, boolean showProgress) {
			this.activity = activity;
			this.poi = poi;
			this.showProgress = showProgress;
			imageLoader = new ImageLoaderMgr(activity);
		}
		
		@Override
		protected void onPreExecute() {
		if (showProgress) {
			if (progressDialog == null && activity != null) {
				progressDialog = new SingleGearLoadingDialog(activity);
				progressDialog.setMessageText("正在加载信息...");
				progressDialog.setCancelable(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						PoiIconTask.this.cancel(true);
					}
				});
			}
			// The dialog is shown only while the activity is still running.
			if(!activity.isFinishing()){
				progressDialog.show();
			}
		}
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			String strUrl = poi.iconurl;
			// An invalid URL returns false without any loading attempt.
			if (URLUtil.isValidUrl(strUrl)) {
				Bitmap loaded = imageLoader.loadBitmapSync(strUrl);
				if (loaded == null) {
					return false;
				}
			} else {
				return false;
			}
			

			return true;
		}
		
		@Override
		protected void onCancelled(Boolean result) {
			if(progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			super.onCancelled(result);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			mapShowPoi(poi,activity);
		}
	}
	
	@JavascriptInterface
	private void openLayerList(String []param) {
		ExecutorService exec = Executors.newCachedThreadPool();
		new LayerLoadTask(NaviManager.getInstance().getMapActivity(),param).executeOnExecutor(exec);

	}
	@JavascriptInterface
	public void setMapZoomXY(String x,String y,String z) {
		if (x == null || x.equals(""))
			return;
		if (y == null || y.equals(""))
			return;
		if (z == null || z.equals(""))
			return;
		int lon = (int) (Double.parseDouble(x) * 3600000);
		int lat = (int) (Double.parseDouble(y) * 3600000);
		int zoom = Integer.parseInt(z);
		// LayerLoadTask undoes this with 20 - getZoom() to recover the level for screen tiles.
		NaviManager.getInstance().getMap().setZoom(20 - zoom);

		NaviManager.getInstance().getMap().setCenter(lon, lat);
		NaviManager.getInstance().getMap().refresh();

	}
	@JavascriptInterface
	private void mapShowPoi(PoiBase poi,Activity activity) {

		RouteMapState stuNaviState = NaviManager.getInstance().getMapController();


		NaviManager.getInstance().getMap().setCenter(poi.x, poi.y);

		stuNaviState.clearPoiGroup(5);
		stuNaviState.clearPoiGroup(4);

		NaviManager.getInstance().getMapInfo().clearPoiOverlays(false,5);

		poi.iconID = 1003;
		NaviManager.getInstance().getMapInfo().showPoiDetail(poi,1003);
		NaviManager.getInstance().setLastPoi(poi);
		NaviManager.getInstance().getMapActivity().sendPanelMessage(9);
		MapNaviState.setState(65544L);

		Intent intent = new Intent(activity, MapActivity.class);
		intent.putExtra("intent", 0x102);
		activity.startActivity(intent);

	}
	@JavascriptInterface
	public void openTopicLayer(ArrayList<String> nIdsList,Object obj) {
		
		if (nIdsList == null || obj == null) {
			return;
		}
		Layer layer = null;
		if (obj instanceof Layer) {
			layer = (Layer) obj;
		}else if (obj instanceof  DefaultMapTopicObj){
			layer = ((DefaultMapTopicObj) obj).getmLayer();
		}
			
		NaviManager.getInstance().getMapController().setLayerSource(obj);
		ArrayList<PoiBase> list = new ArrayList<PoiBase>();
		for(String tileId :nIdsList ){
			if (layer.mTileMap != null && layer.mTileMap.size() > 0) {
				Tile tile = layer.mTileMap.get(tileId);
				if (tile != null) {
					for (Topic t : tile.mTopicList) {
						MapTileMgr mapMgr =new MapTileMgr();
						Location p = mapMgr.PixelsToLatLongN(t.mX,
								t.mY, 20);
						int x = (int) (p.getLongitude() * 3600000);
						int y = (int) (p.getLatitude() * 3600000);
						PoiBase poibase = null;
						if (obj instanceof  Layer) {
							poibase = new PoiBase(t.mTitle, t.mAddress, t.mTel, x, y, t.id);
						}else if (obj instanceof  DefaultMapTopicObj){
							poibase = new PoiBase(t.mTitle, t.mAddress, t.mTel, x, y, t.id,
									t.mPoiId, (((DefaultMapTopicObj)obj).getIcon()),
									(((DefaultMapTopicObj)obj).getPoitype()),(((DefaultMapTopicObj)obj).getActname()),
									t.mContent,((DefaultMapTopicObj)obj).getWapurl());
							
						}
						poibase.ac = t.ac;
						poibase.permanentid = t.permanentid;
						poibase.type = t.priority;
						if (!TextUtils.isEmpty(t.extraKey)) {
							poibase.putPoiExtra(t.extraKey, t.extraValue);
						}
						list.add(poibase);
					}
				}
			}
		}
		
		// Old default-topic pins and groups 5 and 6 are cleared before the new list goes in, so
		// each call replaces the shown layer rather than adding to it.
		DefaultMapTopicMgr.getInstance().defaultMapClearTopic();
		RouteMapState A = NaviManager.getInstance().getMapController();
		A.clearPoiGroup(5);
		A.clearPoiGroup(6);
		NaviManager.getInstance().getMapInfo().clearPoiOverlays(false,5);
		
		A.setGroupKey(5);
		A.selectPoiInGroup(0, 5);
		A.storePois(list,0);
		
		MapNaviState.setState(65544L);
		NaviManager.getInstance().getMapActivity().refreshFlags();

	}
	
	/**
	 * Fetches one layer's data for the tiles currently on screen and, on success, passes it to
	 * openTopicLayer. A 9-element param array builds a DefaultMapTopicObj from param[5] to
	 * param[8] (icon URL, activity name, poi type, wap url); other lengths use the bare Layer.
	 */
	protected class LayerLoadTask extends AsyncTask<Void, Integer, Boolean> {

		public LayerLoadTask(Context context,String []param) {
			this.params = param;
			this.context = context;
			context.getCacheDir().getAbsolutePath();
			// nine parameters describe a default map topic
			if (param.length == 9) {
				topicObj = new DefaultMapTopicObj();
				if (!TextUtils.isEmpty(param[5])) {
					imageLoader = new ImageLoaderMgr(context);
				}
				if (!TextUtils.isEmpty(param[6])) {
					topicObj.setActname(param[6]);
				}
				// The poi type is parsed only when all digits, so "12" sets 12 while "-1" or "a"
				// are skipped.
				if (!TextUtils.isEmpty(param[7]) && TextUtils.isDigitsOnly(param[7])) {
					topicObj.setPoitype(Integer.parseInt(param[7]));
				}
				if (!TextUtils.isEmpty(param[8])) {
					topicObj.setWapurl(param[8]);
				}
			}
		}


		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = new SingleGearLoadingDialog(context);
				progressDialog.setMessageText("正在加载图层信息...");
				progressDialog.setCancelable(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						LayerLoadTask.this.cancel(true);
					}
				});
				progressDialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Looper.prepare throws when the thread already has a Looper, and pool threads may be
			// reused, hence the check.
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			
			if (imageLoader != null) {
				topicObj.setIcon(imageLoader.loadBitmapSync(this.params[5]));
			}
			
			MapTileMgr tileMgr = new MapTileMgr();
			tileIds = tileMgr.getScreenTiles(20 - NaviManager.getInstance().getMap().getZoom());
			String keys = "";
			for (int i = 0; i < tileIds.size(); i++) {
				if(i > 0) {
					keys += ",";
				}
				keys += tileIds.get(i);
			}
			boolean ret = false;
			JSONObject jsonMsg = new JSONObject();
			try {
				jsonMsg.put("ac", "layerlist");
				jsonMsg.put("tileids", keys);
				jsonMsg.put("layerid", this.params[0]);
				ret = doRequest(jsonMsg.toString());
			} catch (JSONException je) {
				je.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// The topic object is preferred so its icon and fields reach the pins; the bare layer
			// is used only when no topic object exists.
			if (result && !isCancelled()) {
				if (topicObj != null) {
					openTopicLayer(tileIds,topicObj);
				} else if (layer != null) {
					openTopicLayer(tileIds,layer);
				}
			} else {
				// On failure, when state bit 0x20000 is set the map is cleared and the same bit
				// (131072) is removed, then flags refresh and a failure toast appears.
				if ((MapNaviState.getState() & 0x20000L) > 0) {
					NaviManager.getInstance().getMapInfo().clearMap();
					MapNaviState
							.clearState(131072L);
				}
				NaviManager.getInstance().getMapActivity().refreshFlags();
				CustomToast.makeToast(context, "加载失败.",
						1).show();
			}
		}

		private Context context;
		private Layer layer = null;
		private ArrayList<String> tileIds = null;
		private SingleGearLoadingDialog progressDialog = null;
		private String[] params;
		private ImageLoaderMgr imageLoader = null;
		private DefaultMapTopicObj topicObj = null;

		@JavascriptInterface 
		public boolean doRequest(String strJsonReq) {
			String url = ServerUrls.getInstance().getMessageServer()
					+ "messagehandle?body=" + strJsonReq;
			String response = HttpHelper.getString(url);
			try {
				JSONObject jsonObj = new JSONObject(response);
				if (jsonObj != null) {
					return saveLayer(jsonObj);
				}
			} catch (JSONException je) {
				je.printStackTrace();
			}
			return false;
		}
		@JavascriptInterface 
		private boolean saveLayer(JSONObject jsonObj) {
			try {
				int errcode = jsonObj.getInt("errcode");
				if (errcode != 0) {
					return false;
				}
				JSONArray jsonArr = jsonObj.getJSONArray("data");
				layer = new Layer(jsonArr.getJSONObject(0));
				if (topicObj != null) {
					topicObj.setmLayer(layer);
				}
			} catch (JSONException je) {
				je.printStackTrace();
			}
			return true;
		}

	}

	/**
	 * Carries a request's callback name and userdata echo from send to its handler and, through
	 * SetBackInfo or GoBack, to the web group. As a non-static inner class each instance keeps a
	 * reference to this bridge.
	 */
	public class JsCallParams implements Serializable {

		private static final long serialVersionUID = -1202633737082463265L;
		public String callbackName;
		public String userData;
	}
	
	@JavascriptInterface 
	public void	UpdateUserCar(JSONObject js) {
		if (mAct == null)
			return;
		EnaviAplication eApp = (EnaviAplication) mAct.getApplication();
		try {
			String oldplate = js.optString("oldPlate");
			String newplate = js.getString("plateNo");
			String plateserial = js.getString("engineNo");
			String vin = js.getString("frameNo");
			CarInfo carinfo = new CarInfo();
			carinfo.plate = newplate;
			carinfo.plateSerial = plateserial;
			carinfo.vin = vin;
			// the first car becomes the default one
			if (eApp.getCarInfoCount() > 0) {
				if (!TextUtils.isEmpty(oldplate) && !oldplate.equals(newplate)) {
					if (eApp.getCarInfo(oldplate) != null) {
						carinfo.state = 0;
					}
					eApp.deleteCarInfoByPlate(oldplate);
				} else {
					carinfo.state = 0;
				}
			} else {
				carinfo.state = 1;
			}
			eApp.insertCarInfo(carinfo);
			NaviManager.getInstance().syncNaviConfig();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface 
	public void DeleteUserCar(JSONObject js) {
		if (mAct == null)
			return;
		EnaviAplication eApp = (EnaviAplication) mAct.getApplication();
		try {
			String plate = js.getString("plateNo");
			eApp.deleteCarInfoByPlate(plate);
			NaviManager.getInstance().syncNaviConfig();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface 
	public void DefaultUserCar(JSONObject js) {
		if (mAct == null)
			return;
		EnaviAplication eApp = (EnaviAplication) mAct.getApplication();
		try {
			String plate = js.getString("plateNo");
			eApp.setDefaultCar(plate);
			NaviManager.getInstance().syncNaviConfig();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Offers a result first to the IntentDispatcher, then to the poi helper, and returns true as
	 * soon as one consumes it, so the host can skip its own handling.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if(apiManager!=null) {
			if(apiManager.handleActivityResult(requestCode, resultCode, data)){
				return true;
			}
		}
		if (mPoiDetailHelper != null) {
			if (mPoiDetailHelper.onActivityResult(requestCode, resultCode, data)) {
				return true;
			}
		}
		return false;
	}
	
	public void setOnWebViewEventListener(EnaviWebview.WebViewEventListener l) {
		mOnWebViewEventListener = l;
	}
	@JavascriptInterface 
	public String commit(int requestCode,final String jsonArg) {
		String result = null;
		switch (requestCode) {
		case JS_NEW_WEBVIEW:
			mHandler.post(new Runnable(){
				
				@Override
				public void run() {
					try {
						JSONObject json = new JSONObject(jsonArg);
						// A missing "url" throws and is caught, so no new screen opens.
						String url = json.getString("url");		
						Intent intent = new Intent(mAct,WebViewForJXAct.class);
						intent.putExtra("url", url);
						intent.putExtra("isHideBottom", false);
						mAct.startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}});
			break;
		case JS_ACTIVITY_INFO_SHARE:
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					String url=null;
					String name=null;
					try {
						JSONObject json = new JSONObject(jsonArg);
						name = json.getString("name");
						url = json.getString("url");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// If parsing fails, name and url stay null and the share text becomes
					// "null\nnull".
					final String shareText=name+"\n"+url;
					if(mTitleView!=null){
						ImageButton shareBtn = (ImageButton)mTitleView.findViewById(R.id.title_right);
						if(shareBtn!=null){
							shareBtn.setImageResource(R.drawable.integral_share);
							shareBtn.setVisibility(View.VISIBLE);
							shareBtn.setOnClickListener(new View.OnClickListener(){

								@Override
								public void onClick(View v) {
									ShareHelper.setShareText(shareText);
									ShareHelper.setPointSelected(false);
									ShareHelper.setShareBitmap(null);
									ShareHelper.setShareReady(true);
									mAct.showDialog(2049);
								}});
						}
					}
				}});
			break;
		case JS_MY_ORDER:
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					// mHandler is registered as the fee manager's handler, so order results return
					// through its message switch and LoginController.
					NaviManager.getInstance().getFeeManager().setHandler(mHandler);
					NaviManager.getInstance().getFeeManager().queryOrder(mAct, mHandler, false);
				}});
			break;
			
		case JS_USER_REGISTER:
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					// With no IMSI a lookup is started first. Then, if the stored users lack this
					// IMSI, its record is deleted and another lookup started; otherwise the
					// current page reloads.
					if(HttpHelper.imsi==null||HttpHelper.imsi==""){
						ExecutorService exec = Executors.newCachedThreadPool();
						new UserInfoTask(mAct, sysRegHandler).executeOnExecutor(exec);
					}
					if (!UserInfoStore.getInstance(NaviManager
							.getInstance().getMapActivity())
							.containsImsi(HttpHelper.imsi)) {
						UserInfoStore.getInstance(
								NaviManager.getInstance().getMapActivity())
								.deleteByImsi(HttpHelper.imsi);
						ExecutorService exec = Executors.newCachedThreadPool();
						new UserInfoTask(mAct, sysRegHandler)
								.executeOnExecutor(exec);
					} else {
						if(mEnaviWeb!=null)
							mEnaviWeb.refreshByUrl();
						if(mEnaviWebGroup!=null)
							mEnaviWebGroup.reloadCurrent();
					}
				
				}});
			break;
			
		case JS_CLOSE_WEBVIEW:
			mAct.finish();
			break;
		case JS_SIZE_WEBVIEW:
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					try {
						JSONObject json = new JSONObject(jsonArg);
						// Without a listener the size request is parsed and ignored; a listener
						// receives the JSON for whichever surface is set.
						if(mOnWebViewEventListener!=null){
							if(mEnaviWeb!=null)
								mOnWebViewEventListener.onWebViewSizeChange(mEnaviWeb.getWebView(),json);
							if(mEnaviWebGroup!=null)
								mOnWebViewEventListener.onWebViewSizeChange(mEnaviWebGroup.getWebView(),json);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}		
				}});
			break;
		case JS_GETVERSION:
			DeviceInfo deviceInfo = new DeviceInfo(EnaviAplication.getInstance());
			result = deviceInfo.getVersionString();
			break;
		case JS_GET_HEADER_INFO:
			result=createJson();
			break;
		case JS_CALL:
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					String mdn = null;
					try {
						JSONObject jsonObj = new JSONObject(jsonArg);
						mdn = jsonObj.getString("mdn");
					} catch (JSONException je) {
						je.printStackTrace();
					}
					// A missing "mdn" leaves it null, which StringBuffer appends as "null", so the
					// dialer receives "tel:null".
					Intent itt = new Intent(Intent.ACTION_DIAL,Uri.parse(new StringBuffer().append("tel:").append(mdn).toString()));
					mAct.startActivityForResult(itt, 0);
				}});
			break;
		}
		return result;
	}
}
