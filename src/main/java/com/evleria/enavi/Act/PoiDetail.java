/*
 * Shows one place's details and the actions on it: name, address and phone in a native panel, an
 * optional web detail page, and for bus stops a list of lines. onCreate reads the PoiBase from the
 * intent or, when the intent carries back, from the bundle that saveData fills. initViewData then
 * picks a display path: a full-page web detail, a bus list, a reverse geocode whose reply
 * NewHandler applies, or a web detail built by getWebDetail. Clicks go to onClick, which mostly
 * hands the place to PoiActions, and saving a favorite runs through getAddColResult, which also
 * puts the collection on the map. EnaviWebview callbacks switch between embedded and full web
 * layouts and remember the last page that loaded.
 */
package com.evleria.enavi.Act;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.R;
import com.evleria.NaviManager;
import com.evleria.base.ActivityHandler;
import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.RouteMapState;
import com.evleria.base.map.MapNaviState;
import com.evleria.pubobj.LocationInfo;
import com.evleria.pubobj.PoiBase;
import com.evleria.pubobj.PoiInDb;
import com.evleria.specialtopic.enterapp.DefaultMapTopicMgr;
import com.evleria.tools.BitmapUtils;
import com.evleria.tools.ChannelUtil;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.DeviceInfo2;
import com.evleria.tools.EnaviJavaScriptInterface;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.PoiActions;
import com.evleria.tools.ServerUrls;
import com.evleria.tools.XmlResponseParser;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.CustomToast;
import com.evleria.widget.EnaviWebview;
import com.evleria.widget.MenuEntry;
import com.evleria.widget.MenuItemAdapter;
import com.evleria.widget.PaddingFixer;
import com.evleria.widget.SingleGearLoadingDialog;
import com.evleria.widget.TwoLineAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CommonDialogs;
import unnamed.AppState;
import unnamed.NaviParcel;
import unnamed.ReportExecutor;
import unnamed.RequestError;
import unnamed.RequestParams;
import unnamed.RequestQueue;
import unnamed.Response2;
import unnamed.StreamRequest;
import unnamed.ZoneKey;

/**
 * The activity is both the click listener for every view wired in initView and the event listener
 * of its EnaviWebview, so the web callbacks below run on this same instance and share its fields.
 */
public class PoiDetail extends BaseActivity implements View.OnClickListener,
		EnaviWebview.WebViewEventListener {
	public static final String POI_INFO = "POI_INFO";
	/**
	 * Static, so the value is shared by every instance of this page; it is read from the intent or
	 * from the restored bundle and written back by saveData.
	 */
	private static String entry = null;
	/**
	 * Dialog ids for showDialog. onCreateDialog first lets mPoiHelper build a dialog for the id
	 * and handles DLG_RENAME_OPTIONS and DLG_NO_RESULT itself only when the helper returns null.
	 */
	private static final int DLG_BASE = 0;
	private static final int DLG_RENAME_OPTIONS = 1;
	private static final int DLG_NO_RESULT = 3;
	private LinearLayout layout_native;
	private View myBusView;
	private ProgressBar prog_searchState;

	private ImageView btn_addcollect;// 收藏
	private LinearLayout layout_startnavi;// 开始导航
	private LinearLayout layout_end;// 设为终点
	private LinearLayout layout_search;// 周边搜索
	private ImageView bt_startnavi;
	private TextView tv_startnavi;

	private TextView tv_poiTitle; // 地点标题
	private TextView tv_poiAddress; // 地点地址
	private TextView tv_poiTel; // 地点电话

	/**
	 * The place being shown. Every action and view update reads it, and initViewData,
	 * ResetDetails, the rename dialog and the geocode reply may replace it or edit its fields.
	 */
	private PoiBase mPoi;
	private PoiBase m_oPoi2;
	TextView mTvTitle;
	// 返回参数需要
	private int mPosition = -1;

	/**
	 * When set, or when the place's extras hold CAR_SISTANT, initViewData skips the native panel
	 * and opens the web detail full screen.
	 */
	boolean car_sistant_flag = false;
	/**
	 * True when the page is rebuilt from the saved bundle. It suppresses the entry report and lets
	 * initWebView reload saveUrl instead of the home URL.
	 */
	private boolean isBack = false;

	private ImageButton mIbLeft = null;
	private ImageButton mIbRight = null;

	boolean m_isLayoutOnTouch = false;
	int m_isLayoutIndex = 0;

	/**
	 * Mirrors btn_addcollect's selected state; onClick uses it to choose between removing the
	 * favorite and adding it.
	 */
	private boolean isColl = false;// 是否收藏

	/**
	 * Input longer than this is cut back to this many characters by the watcher in getRename.
	 */
	private int INPUT_MAX_LENGTH = 20;// 限制输入的最大长度
	private Toast toast = null;// 提示消息
	PoiActions mPoiHelper = null;

	/**
	 * Home URL of the web detail, built by getWebDetail; initWebView loads it unless a saved URL
	 * applies on return.
	 */
	private StringBuffer strUrl = null;
	private EnaviWebview m_WebView = null; // 显示网络接口信息
	private RelativeLayout mLayoutWeb = null;
	/**
	 * Last page the web view finished without an error. saveData stores it and initWebView reloads
	 * it when the page comes back.
	 */
	private String saveUrl = null;

	/**
	 * Pixel height the web view takes in full mode: screen height minus the title bar and the
	 * status bar, computed once in onCreate.
	 */
	private int fullhight = 0;
	/**
	 * Loading dialog for a bus-line request; the response and error listeners dismiss it and set
	 * it back to null, so a later click builds a fresh one.
	 */
	SingleGearLoadingDialog progressSearch = null;
	/**
	 * Rows of the bus list; onDestroy also uses their ids to rebuild the request tags it cancels.
	 */
	List<LocationInfo> busdata = null;

	// 网络接口
	public static final String WEB_FULL = "WEB_FULL";
	public static final String SAVE_URL = "SAVE_URL";

	/**
	 * Set by onReceivedError. onWebViewPageFinished then does not save the URL and keeps an
	 * embedded web view hidden.
	 */
	boolean isWebNetErr = false;
	/**
	 * Whether the web detail fills the page (native panel hidden, top progress and go-back
	 * enabled) or sits embedded under the native panel. onWebViewSizeChange can flip it while the
	 * page is open.
	 */
	boolean isWebFull = false;
	public static final int POI_DETAIL_WEBVIEV_GOEN = 0;

	/**
	 * Bridge object handed to the web view. initWebView builds a new one on each call, and
	 * onActivityResult offers it any result the helper does not take.
	 */
	EnaviJavaScriptInterface jsMethods;

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Looks up the views and makes this activity their click listener. It must run after
	 * setContentView and before initViewData, which writes into these fields; onClick branches on
	 * view ids, so a view not registered here never reaches it.
	 */
	private void initView() {
		mTvTitle = (TextView) findViewById(R.id.title);
		mIbLeft = (ImageButton) findViewById(R.id.title_left);
		mIbRight = (ImageButton) findViewById(R.id.title_right);
		layout_native = (LinearLayout) findViewById(R.id.layout_native);
		myBusView = findViewById(R.id.layout_buslist);
		prog_searchState = (ProgressBar) findViewById(R.id.progressBar1);

		btn_addcollect = (ImageView) findViewById(R.id.tv_collection);
		layout_startnavi = (LinearLayout) findViewById(R.id.ll_startnavi);
		layout_end = (LinearLayout) findViewById(R.id.ll_setend);
		layout_search = (LinearLayout) findViewById(R.id.ll_aroundsearch);

		bt_startnavi = (ImageView) findViewById(R.id.bt_startnavi);
		tv_startnavi = (TextView) findViewById(R.id.tv_startnavi);

		tv_poiTitle = (TextView) findViewById(R.id.tv_name);
		tv_poiAddress = (TextView) findViewById(R.id.tv_address);
		tv_poiTel = (TextView) findViewById(R.id.tv_tel);
		mLayoutWeb = (RelativeLayout) findViewById(R.id.ll_web);
		m_WebView = (EnaviWebview) findViewById(R.id.webView);

		mIbLeft.setOnClickListener(this);
		mIbRight.setOnClickListener(this);
		btn_addcollect.setOnClickListener(this);
		tv_poiTel.setOnClickListener(this);
		layout_startnavi.setOnClickListener(this);
		layout_end.setOnClickListener(this);
		layout_search.setOnClickListener(this);
		this.findViewById(R.id.ll_share).setOnClickListener(this);
		this.findViewById(R.id.poi_check).setOnClickListener(this);
		this.findViewById(R.id.create_link).setOnClickListener(this);

		bt_startnavi.setOnClickListener(this);
		tv_startnavi.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.ui_poi_detail);
		// One toast is reused by the rename watcher, which resets its text and shows it again each
		// time input is cut.
		toast = CustomToast.makeToastFromResource(PoiDetail.this,
				R.string.ui_enavi_hint, Toast.LENGTH_SHORT);

		initView();
		// Created before initViewData, because that method may start a geocode request that
		// replies to this handler.
		m_oHandler = new NewHandler(this);

		getIntent().getExtras();
		// Returning from another page: state comes from mEntity's bundle, which saveData writes
		// under the same keys, so a key renamed in one place must be renamed in the other.
		if (getIntent().getBooleanExtra("back", false)) {
			Bundle InfoBundle = mEntity.getBundle();
			entry = InfoBundle.getString("entry");
			mPosition = InfoBundle.getInt("ListPosition");
			mPoi = (PoiBase) InfoBundle.getSerializable(PoiDetail.POI_INFO);
			car_sistant_flag = InfoBundle.getBoolean("CAR_SISTANT_FLAG", false);
			isWebFull = InfoBundle.getBoolean(PoiDetail.WEB_FULL, false);
			saveUrl = InfoBundle.getString(PoiDetail.SAVE_URL);
			isBack = true;
		} else {
			// Fresh entry: ListPosition defaults to -1, and the other values keep their field
			// defaults when the intent carries no extras.
			mPosition = getIntent().getIntExtra("ListPosition", -1);
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				entry = extras.getString("entry");
				mPoi = (PoiBase) extras.getSerializable(PoiDetail.POI_INFO);
				isWebFull = extras.getBoolean(PoiDetail.WEB_FULL, false);
				car_sistant_flag = extras.getBoolean("CAR_SISTANT_FLAG", false);
			}
			isBack = false;
		}
		// Without a place there is nothing to show, so the page closes at once and no view data is
		// set.
		if (mPoi == null) {
			finish();
		} else {
			mPoiHelper = new PoiActions(this);
			mPoiHelper.setPoi(mPoi);
			int statusBar = DeviceInfo2.getTitleBarHeight(this);

			RelativeLayout titlelayout = (RelativeLayout) findViewById(R.id.top_title);
			// measure(0, 0) passes unspecified specs, so the title bar reports its natural height
			// before layout has run. Example: a 1920-pixel screen, a 144-pixel title bar and a
			// 72-pixel status bar give fullhight 1704.
			titlelayout.measure(0, 0);
			fullhight = this.getResources().getDisplayMetrics().heightPixels
					- titlelayout.getMeasuredHeight() - statusBar;

			initViewData();

			// The entry report with name, id and coordinates is sent only on a fresh entry, so
			// coming back to the page does not send it again.
			if (!isBack) {
				RequestParams params = new RequestParams();
				params.append(mPoi.name);
				params.append(mPoi.id);
				params.append(mPoi.x);
				params.append(mPoi.y);

				NaviManager.getInstance().reportEvent(1000501, params);
			}

		}

	}

	/** No assistant fetch runs on this page; the assistant's screen (Sistant) holds one. */
	public com.evleria.sistant.SistantInterface getSistantInterface() {
		return null;
	}

	/** Shows the place the assistant fetched (TransferData.m_Poi) in place of the current one. */
	public void ResetDetails() {
		// Reruns initViewData on the new place, which may start a geocode or a web load just as a
		// first entry would.
		mPoi = com.evleria.data.TransferData.m_Poi;
		mPoiHelper.setPoi(mPoi);
		initViewData();
	}

	/**
	 * Resets the title bar and hides the spinner, web view and bus list, then picks one display
	 * path. The order of checks matters: the assistant case wins, then the topic manager may
	 * replace mPoi, and every later branch reads the replaced object.
	 */
	private void initViewData() {
		mTvTitle.setText("地点详情");
		mIbLeft.setImageResource(R.drawable.ui_title_btn_back);
		mIbRight.setImageResource(R.drawable.ui_title_right_map_selector);

		prog_searchState.setVisibility(View.GONE);
		m_WebView.setVisibility(View.GONE);
		myBusView.setVisibility(View.GONE);

		if (car_sistant_flag || mPoi.getPoiExtra().containsKey("CAR_SISTANT")) {
			isWebFull = true;
			getWebDetail(mPoi);
		} else {

			// The topic manager may return a different PoiBase; from here on mPoi refers to
			// whatever it returned.
			mPoi = DefaultMapTopicMgr.getInstance().getTopicPoi(mPoi);

			if (mPoi.nPoiType == 0 && !TextUtils.isEmpty(mPoi.content)
					&& !"null".equals(mPoi.content)
					&& !TextUtils.isEmpty(mPoi.wapurl)
					&& URLUtil.isNetworkUrl(mPoi.wapurl)) {
				SpannableString ss = new SpannableString(mPoi.content);
				ss.setSpan(new URLSpan(mPoi.content), 0, ss.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			// An id of -999 disables navigation and hides the collect button; any other id enables
			// both and then sets the collected state.
			if (mPoi.id == -999) {
				bt_startnavi
						.setBackgroundResource(R.drawable.start_navigation_icon_disable);
				tv_startnavi.setTextColor(getBaseContext().getResources()
						.getColor(R.color.hui_color));
				layout_startnavi.setClickable(false);
				btn_addcollect.setVisibility(View.GONE);
			} else {
				bt_startnavi
						.setBackgroundResource(R.drawable.icon_start_navi);
				tv_startnavi.setTextColor(getBaseContext().getResources()
						.getColor(R.color.defaulttextcolor));
				layout_startnavi.setClickable(true);
				btn_addcollect.setVisibility(View.VISIBLE);

				// The boolean from addFavorite sets the collected state here. Without a helper,
				// the app's stored collections are checked with hasFavoriteName instead.
				if (null != mPoiHelper) {
					boolean flag = mPoiHelper.addFavorite(mPoi);
					if (flag) {
						isColl = true;
						btn_addcollect.setSelected(true);
					} else {
						isColl = false;
						btn_addcollect.setSelected(false);
					}
				} else {
					if (m_App.hasFavoriteName(m_App.loadCollections(), mPoi,
							mPoi.name)) {
						isColl = true;
						btn_addcollect.setSelected(true);
					} else {
						isColl = false;
						btn_addcollect.setSelected(false);
					}
				}
			}

			// Bus-stop places carry their lines under BUS_LIST. The title gets a bus-stop suffix
			// and the list is filled, and no geocode or web lookup is started.
			if (mPoi.getPoiExtra().containsKey("BUS_LIST")) {
				tv_poiTitle.setText(mPoi.name);
				tv_poiTitle.append("-公交车站");
				tv_poiAddress.setText(mPoi.address);
				if (TextUtils.isEmpty(mPoi.tel)) {
					tv_poiTel.setText("暂无");
				} else {
					tv_poiTel.setText(mPoi.tel);
				}
				initBusView();
			} else {
				tv_poiTitle.setText(mPoi.name);
				tv_poiAddress.setText(mPoi.address);
				if (TextUtils.isEmpty(mPoi.tel)) {
					tv_poiTel.setText("暂无");
				} else {
					tv_poiTel.setText(mPoi.tel);
				}
				// Without a permanent id the place has no detail key yet, so a reverse geocode
				// starts; NewHandler's 515 case fills permanentid and type and then loads the web
				// detail. A null name, or a placeholder name such as my location or a map pick, is
				// geocoded by coordinates alone.
				if (TextUtils.isEmpty(mPoi.permanentid)) {
					if (mPoi.name != null && !mPoi.name.contains("我的位置") && !mPoi.name
							.contains("地图点选")) {
						NaviManager.getInstance()
								.getPhManager()
								.startNamedGeocode(m_oHandler, mPoi.x,
										mPoi.y,mPoi.name);
					}else{
						NaviManager.getInstance()
						.getPhManager()
						.startGeocode(m_oHandler, mPoi.x,
								mPoi.y);
					}

					// Querying placeholders show while the lookup runs; NewHandler replaces them
					// with the result or with the none text.
					if (TextUtils.isEmpty(mPoi.address)) {
						tv_poiAddress.setText("正在查询…");
					}
					if (TextUtils.isEmpty(mPoi.tel)) {
						tv_poiTel.setText("正在查询…");
					}
				} else {
					// A place that has a permanent id but type 0 has no web detail, so only the
					// native panel stays visible.
					if (mPoi.type != 0) {
						getWebDetail(mPoi);
					} else {
						prog_searchState.setVisibility(View.GONE);
						m_WebView.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Turns the BUS_LIST extras into LocationInfo rows sorted by name and sizes the list to fit
	 * them. A row click requests that line's routes and opens BuslineDetailAct. A missing or empty
	 * list leaves the view visible but without an adapter.
	 */
	private void initBusView() {
		if (!mPoi.getPoiExtra().containsKey("BUS_LIST")) {
			myBusView.setVisibility(View.GONE);
		} else {
			myBusView.setVisibility(View.VISIBLE);
			if (busdata != null) {
				busdata.clear();
			}
			busdata = new ArrayList<LocationInfo>();
			List<NaviParcel> busInfo = (List<NaviParcel>) mPoi.getPoiExtra()
					.get("BUS_LIST");
			if (busInfo == null || busInfo.size() < 1) {
				return;
			}
			NaviParcel naviInfo;
			for (int i = 0; i < busInfo.size(); i++) {
				naviInfo = busInfo.get(i);
				LocationInfo loc = new LocationInfo();
				loc.setId(naviInfo.code);
				loc.setName(naviInfo.title);
				// Row titles read title(text-extra); the id is the line code that the route
				// request and its tag use.
				String name = naviInfo.title + "(" + naviInfo.text + "-" + naviInfo.extra
						+ ")";
				loc.setTitle(name);
				busdata.add(loc);
			}
			// Null rows sort first, and other rows compare by name in String order, so "10" comes
			// before "9".
			Collections.sort(busdata, new Comparator<LocationInfo>() {
				public int compare(LocationInfo lhs, LocationInfo rhs) {
					if (lhs == null) {
						return -1;
					}
					if (rhs == null) {
						return 1;
					}
					String o1 = lhs.getName();
					String o2 = rhs.getName();
					return o1.compareTo(o2);
				}
			});
			ListView ListBus = (ListView) myBusView
					.findViewById(R.id.busdetail_list);
			TwoLineAdapter mTwoLineAdapter = new TwoLineAdapter(this, busdata);
			if (ChannelUtil.isOverScrollSupported()) {
				ListBus.setOverScrollMode(View.OVER_SCROLL_NEVER);
			}
			// 高度自适应布局
			android.view.ViewGroup.LayoutParams params = ListBus
					.getLayoutParams();
			// The ListView sits inside a ScrollView, so it gets a fixed height of rows times 50.5
			// dp and shows every row without inner scrolling. For example, 4 rows at 101 pixels
			// each make 404 pixels.
			params.height = mTwoLineAdapter.getCount()
					* BitmapUtils.dipToPx(this, 50.5f);
			ListBus.setLayoutParams(params);

			PaddingFixer.getInstance().fixListViewPadding(ListBus);
			ListBus.setAdapter(mTwoLineAdapter);
			ListBus.setFocusable(false);
			ScrollView myScroll = (ScrollView) findViewById(R.id.myScroll);
			myScroll.smoothScrollTo(0, 20);
			ListBus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					StringBuffer urlRight = new StringBuffer();
					urlRight.append(ServerUrls.getInstance()
							.getBusRouteEngineServer());
					// AC is fixed to 110000, and QBI carries the clicked row's code.
					urlRight.append("&AC=").append("110000");
					urlRight.append("&QBI="
							+ busdata.get(position).getId());
					StreamRequest request = new StreamRequest(1, urlRight.toString(),
							new Response2.Listener<InputStream>() {
								@Override
								public void onResponse(InputStream response) {
									// Parsed routes go into the shared AppState.historyList before
									// the next page starts, and the stream is closed after
									// parsing.
									AppState.historyList = XmlResponseParser
											.parseBusRoutes(response);
									if (null != response) {
										try {
											response.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
									if (progressSearch != null
											&& progressSearch.isShowing()) {
										progressSearch.dismiss();
										progressSearch = null;
									}
									Intent intent = new Intent(PoiDetail.this,
											BuslineDetailAct.class);
									startActivityForResult(intent, 0);
								}
							}, new Response2.ErrorListener() {
								@Override
								public void onErrorResponse(RequestError error) {
									if (progressSearch != null
											&& progressSearch.isShowing()) {
										progressSearch.dismiss();
										progressSearch = null;
									}
									// removeDialog first, so onCreateDialog rebuilds the no-result
									// dialog each time instead of reusing a cached instance.
									PoiDetail.this.removeDialog(DLG_NO_RESULT);
									PoiDetail.this.showDialog(DLG_NO_RESULT);
								}
							});
					// The tag joins the component name and the row id. onDestroy builds the same
					// string to cancel pending requests, so both places must stay in step.
					request.setTag((Object) (PoiDetail.this.getComponentName() + "_" + busdata.get(position).getId()));
					EnaviAplication.getInstance().getRequestQueue().add(request);

					progressSearch = new SingleGearLoadingDialog(
							PoiDetail.this);
					progressSearch.setTitleText("请等待");
					progressSearch.setMessageText("正在努力为您搜索…");
					// Cancelling the loading dialog cancels the queued request that belongs to
					// this click.
					progressSearch.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							request.cancel();
						}
					});
					progressSearch.show();
				}
			});
		}
	}

	/**
	 * Builds the detail URL from permanentid, type and area code plus encrypted client headers,
	 * then lets initWebView show and load it. Example: permanentid A1, type 2 and area code 5 give
	 * ...?id=A1&type=2&areacode=5&v=1&headers= followed by the cipher text. If createJson returns
	 * null, StringBuffer appends the text null.
	 */
	private void getWebDetail(PoiBase poi) {
		String gId = poi.permanentid;
		int gType = poi.type;
		int gAreaCode = poi.ac;

		strUrl = new StringBuffer();
		strUrl.append(ServerUrls.getInstance().getPoiDetailDepthsServer())
				.append("?id=").append(gId).append("&type=").append(gType)
				.append("&areacode=").append(gAreaCode);
		strUrl.append("&v=1");
		strUrl.append("&headers=").append(createJson());

		m_WebView.setHomeUrl(strUrl.toString());
		initWebView();
	}

	/**
	 * Sets up the web view for the current isWebFull mode. Full mode hides the native panel and
	 * shows the web view at once. Embedded mode keeps the panel and shows the spinner until
	 * onWebViewPageFinished reveals the page. The listener is set before loading so that the page
	 * callbacks reach this activity.
	 */
	private void initWebView() {
		if (isWebFull) {
			m_WebView.SetShowTopProress(true);
			m_WebView.SetGoback(true);
			prog_searchState.setVisibility(View.GONE);
			layout_native.setVisibility(View.GONE);

			mLayoutWeb.requestLayout();
			m_WebView.setVisibility(View.VISIBLE);
			m_WebView.requestLayout();
		} else {
			m_WebView.SetShowTopProress(false);
			m_WebView.SetGoback(false);
			prog_searchState.setVisibility(View.VISIBLE);
			m_WebView.setVisibility(View.GONE);

			layout_native.setVisibility(View.VISIBLE);
		}
		m_WebView.SetOnWebViewEventListener(this);
		m_WebView.clearCache(false);
		
		jsMethods = new EnaviJavaScriptInterface(this, m_WebView);
		jsMethods.setPoiDetailHelper(mPoiHelper);
		jsMethods.setTitleView(findViewById(R.id.top_title));
		m_WebView.initializeWebView(this, jsMethods, null, true, false, false);
		// On return, the last page that finished without an error is reloaded rather than the home
		// URL.
		if (isBack && !TextUtils.isEmpty(saveUrl)) {
			m_WebView.loadUrl(saveUrl);
		} else {
			m_WebView.loadUrl(strUrl.toString());
		}
	}

	/**
	 * 创建json
	 * 
	 * @return String 加密后的String
	 */
	private String createJson() {
		// Collects HttpHelper's client fields into one JSON object and encrypts its text with
		// DesCrypto; any exception is printed and the method returns null.
		JSONObject json = new JSONObject();
		String result = null;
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
			result = DesCrypto.encryptWithDefaultKey(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Lists three actions. Their positions map through index to the same helper calls and report
	 * keys as the poi_check, create_link and ll_share buttons in onClick. The dialog closes after
	 * any choice, and the menu key is consumed while it is open.
	 */
	private void showDialogMore(Context context) {
		final int[] index = { 0, 1, 2 };
		CustomAlertDialog dialog = new CustomAlertDialog(context);
		dialog.setTitle("更多");
		MenuItemAdapter adapter = new MenuItemAdapter(context,
				android.R.layout.simple_list_item_single_choice);
		adapter.addItem(new MenuEntry(0, null, "地点纠错", null,
				R.color.defaulttextcolor));
		adapter.addItem(new MenuEntry(1, null, "生成桌面快捷方式", null,
				R.color.defaulttextcolor));
		adapter.addItem(new MenuEntry(2, null, "分享", null,
				R.color.defaulttextcolor));
		dialog.setAdapter(adapter, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ZoneKey key;
						switch (index[which]) {
						case 0:
							if (mPoiHelper != null) {
								key = new ZoneKey(10, 9);
								ReportExecutor.getInstance().submit(key);
								mPoiHelper.showPoiDialog(mPoi);
							}
							break;
						case 1:
							if (mPoiHelper != null) {
								key = new ZoneKey(10, 10);
								ReportExecutor.getInstance().submit(key);
								mPoiHelper.createShortcut(mPoi);
							}
							break;
						case 2:
							if (mPoiHelper != null) {
								key = new ZoneKey(10, 11);
								ReportExecutor.getInstance().submit(key);
								mPoiHelper.shareLocationWeibo(mPoi);
							}
							break;
						}
						dialog.dismiss();
					}
				});
		dialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					return true;
				}
				return false;
			}
		});
		dialog.show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog mDlg = null;
		if(mPoiHelper!=null){
			mDlg = mPoiHelper.createDialog(id);
			if(mDlg!=null){
				return mDlg;
			}
		}
		switch (id) {
		case DLG_RENAME_OPTIONS:
			mDlg = getRename();
			break;
		case DLG_NO_RESULT:
			mDlg = CommonDialogs.createMessageDialog((Context) this, "未查询到该车次详情，请稍后再试。");
			break;
		default:
			mDlg = super.onCreateDialog(id);
			break;
		}
		return mDlg;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result goes to the helper first, then to the JavaScript bridge, and reaches the
		// superclass only if neither returns true.
		if (mPoiHelper == null || !mPoiHelper.onActivityResult(requestCode, resultCode, data)){
			if (jsMethods == null|| !jsMethods.onActivityResult(requestCode, resultCode, data)){
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onDestroy() {
		RequestQueue rq = EnaviAplication.getInstance().getRequestQueue();
		if (rq != null && busdata != null) {
			for (LocationInfo info : busdata) {
				rq.cancelAll(getComponentName() + "_" + info.getId());
			}
			busdata.clear();
		}
		if (m_WebView != null) {
			m_WebView.clearCache(true);
		}
		super.onDestroy();
	}

	/**
	 * Builds the rename dialog, whose OK button decides by the name entered. An empty or blank
	 * name shows dialog 84. A name equal to the current one or to a placeholder shows a toast. A
	 * name already among the favorites shows dialog 96. Any other name renames the place, saves it
	 * and passes the save result to getAddColResult.
	 */
	private Dialog getRename() {
		final View viewET = LayoutInflater.from(this).inflate(
				R.layout.ui_edittext, null);
		final EditText eText = (EditText) (EditText) viewET
				.findViewById(R.id.etName);
		eText.setText(mPoi.name);
		eText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Pasting 25 characters cuts the text to the first 20 and moves the cursor to the
				// end. setText runs this watcher again, but the length is then 20 and nothing more
				// happens.
				if (s.length() > INPUT_MAX_LENGTH) {
					showMyToast();
					eText.setText(s.subSequence(0, INPUT_MAX_LENGTH));
					eText.setSelection(eText.getText().length());
				}
			}

			private void showMyToast() {
				toast.setText(R.string.ui_enavi_hint);
				toast.show();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		eText.setSelection(eText.length());
		CustomAlertDialog builder = new CustomAlertDialog(this);
		builder.setTitle("请输入名称");
		builder.addContentView(viewET);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final String name = ((EditText) viewET
								.findViewById(R.id.etName)).getText()
								.toString();
						if (name == null || name.trim().equals("")) {
							showDialog(84);
						} else {
							if (!name.equals(mPoi.name)
									&& !name.equals("地图点选地点")
									&& !name.equals("我的位置")) {

								if (m_App
										.hasFavoriteName(m_App
												.loadCollections(), mPoi, name))
									showDialog(96);
								else {
									mPoi.name = name;
									tv_poiTitle.setText(mPoi.name);
									// addPoiRecord runs twice, first with false and then with
									// true; only the second result drives the outcome.
									m_App.addPoiRecord(mPoi, false);
									int iResult = m_App.addPoiRecord(mPoi,
											true);
									getAddColResult(iResult);
									btn_addcollect.setSelected(true);
								}
							} else {
								CustomToast.makeToast(PoiDetail.this,
										"请先修改名称！", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		return builder;
	}

	/**
	 * Acts on a favorite-save code. 0 marks the place collected and puts the favorites on the map.
	 * 1 and 4 reopen the rename dialog with a toast. 2 shows a full-collection toast. Any other
	 * code does nothing.
	 */
	private void getAddColResult(int iResult) {
		switch (iResult) {
		case 0:// 成功
			btn_addcollect.setSelected(true);
			NaviManager.getInstance().getMapController();
			// When state bit 0x10000 and route-map flag bit 1 are both set, the place is only
			// added to group 1. Otherwise the whole collection is stored as group 1 and selected.
			if (0l < (MapNaviState.getState() & 0x10000L)
					&& (RouteMapState.getFlags() & 1) > 0) {
				NaviManager.getInstance().getMapController()
						.setGroupKey(1);
				NaviManager.getInstance().getMapController()
						.addPoiToGroup(mPoi);
				NaviManager.getInstance().getMapInfo()
						.refresh();
			} else {
				EnaviAplication ph = (EnaviAplication) (NaviManager
						.getInstance().getContext()
						.getApplicationContext());

				// 添加到地图并选中到数据
				ArrayList<PoiBase> poiLists = new ArrayList<PoiBase>();
				// Collections are copied from last to first: with three stored items the loop
				// visits indexes 2, 1 and 0.
				for (int i = ph.loadCollections().size() - 1; i >= 0; i--) {
					poiLists.add(((PoiInDb) ph.loadCollections().get(i)).poi);
				}
				NaviManager.getInstance().getMapController()
						.addFlags(1);
				NaviManager.getInstance().getMapController()
						.setGroupKey(1);
				NaviManager.getInstance().getMapController()
						.storePois(poiLists, -1);
				NaviManager.getInstance().getMapController()
						.selectPoiInGroup(-1, 1);
				// Sets the state bit that the first branch tests, if it is not already set.
				if (0l == (MapNaviState.getState() & 0x10000L)) {
					MapNaviState
							.setState(MapNaviState.mState
									| 0x10000L);
				}
				NaviManager.getInstance().getMapInfo()
						.showSearchPois(0);
				NaviManager
						.getInstance()
						.getMapActivity()
						.sendPanelMessage(5);
				NaviManager
						.getInstance()
						.getMapActivity()
						.sendPanelMessage(9);
				NaviManager.getInstance().getMap().postInvalidate();
				NaviManager.getInstance().getMapActivity()
						.markNotRecovered();
			}

			isColl = true;
			CustomToast.makeToast(this, "收藏成功!", Toast.LENGTH_SHORT).show();
			break;
		case 1:
			// 不能重名
			removeDialog(DLG_RENAME_OPTIONS);
			showDialog(DLG_RENAME_OPTIONS);// 重命名
			CustomToast.makeToast(this, "收藏夹已存在同名地点！", Toast.LENGTH_SHORT)
					.show();
			break;
		case 2:
			CustomToast.makeToast(this, "收藏夹已满，收藏地点失败！",
					Toast.LENGTH_SHORT).show();

			break;
		case 4:
			removeDialog(DLG_RENAME_OPTIONS);
			showDialog(DLG_RENAME_OPTIONS);// 重命名
			CustomToast.makeToast(this, "请先修改名称！", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	protected void saveData() {
		if (mEntity != null) {
			Bundle InfoBundle = mEntity.getBundle();
			if (InfoBundle != null) {
				InfoBundle.clear();
				InfoBundle.putString("entry", entry);
				InfoBundle.putInt("ListPosition", mPosition);
				InfoBundle.putSerializable(PoiDetail.POI_INFO, mPoi);
				InfoBundle.putBoolean(PoiDetail.WEB_FULL, isWebFull);
				InfoBundle.putString(PoiDetail.SAVE_URL, saveUrl);
				InfoBundle.putBoolean("CAR_SISTANT_FLAG", car_sistant_flag);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_content:
			RequestParams params = new RequestParams();
			params.append("");
			NaviManager.getInstance().reportEvent(2000506, params);

			Intent intentJX = new Intent(this, WebViewForJXAct.class);
			intentJX.putExtra("url", mPoi.wapurl + "?id=" + mPoi.mPoiId);
			intentJX.putExtra("topTitle", "活动介绍");
			intentJX.putExtra("type", 1);

			this.startActivity(intentJX);
			break;
		case R.id.tv_collection:// 收藏
			ZoneKey key = new ZoneKey(10, 2);
			ReportExecutor.getInstance().submit(key);
			// Toggle. A collected place is removed. An uncollected place with a placeholder name
			// must be renamed first; otherwise the helper's indexOfFavorite code goes to
			// getAddColResult.
			if (isColl) {
				if (null != mPoiHelper) {
					isColl = false;
					mPoiHelper.removeFavorite(mPoi);
					btn_addcollect.setSelected(false);
				}
			} else {
				if (mPoi.name.equals("地图点选地点")
						|| mPoi.name.equals("我的位置")) {
					removeDialog(DLG_RENAME_OPTIONS);
					showDialog(DLG_RENAME_OPTIONS);
				} else {
					if (null != mPoiHelper) {
						getAddColResult(mPoiHelper.indexOfFavorite(mPoi));
					}
				}
			}
			// After either path, the map activity stores the current navigation state and the
			// controller flags.
			NaviManager.getInstance().getMapActivity().setPendingFlags(MapNaviState.getState());
			NaviManager.getInstance().getMapActivity().setSavedFlags(NaviManager.getInstance().getMapController().getFlags());
			break;
		case R.id.title_left:
			// The title back button goes through onKeyDown, so it behaves like the hardware back
			// key.
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
			break;
		case R.id.title_right:
			if (null != mPoiHelper) {
				key = new ZoneKey(10, 1);
				ReportExecutor.getInstance().submit(key);
				mPoiHelper.showPoiOnMap(mPoi);
			}
			break;
		case R.id.plsms:
			if (null != mPoiHelper) {
				key = new ZoneKey(10, 6);
				ReportExecutor.getInstance().submit(key);
				mPoiHelper.shareToFriend(mPoi);
			}
			break;
		case R.id.meet:
			if (null != mPoiHelper) {
				key = new ZoneKey(10, 7);
				ReportExecutor.getInstance().submit(key);
				mPoiHelper.startMeeting(mPoi);
			}
			break;
		case R.id.tv_tel:
			String szNum = tv_poiTel.getText().toString();
			// Placeholder texts for none or querying are skipped, so only a real number is
			// dialled. Only the part before the first semicolon is used, and dashes are removed:
			// 12-34;56 becomes 1234.
			if (szNum != null && !szNum.equals("") && !szNum.contains("暂无")
					&& !szNum.contains("查询")) {
				String[] szArray = null;
				try {
					szArray = szNum.split(";");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (szArray != null) {
					szNum = szArray[0];
				}

				params = new RequestParams();
				params.append(mPoi.name);
				params.append(mPoi.id);
				params.append(mPoi.x);
				params.append(mPoi.y);
				NaviManager.getInstance().reportEvent(2000502, params);

				szNum = szNum.replace("-", "");
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call.
				Intent intent = new Intent("android.intent.action.DIAL");
				intent.setData(Uri.parse("tel:" + szNum));
				startActivity(intent);
			}
			break;
		case R.id.ll_setend:
			if (null != mPoiHelper) {
				key = new ZoneKey(10, 3);
				ReportExecutor.getInstance().submit(key);
				mPoiHelper.routeToPoi(mPoi);
			}
			break;
		case R.id.ll_startnavi:
		case R.id.bt_startnavi:
		case R.id.tv_startnavi:
			if (null != mPoiHelper) {
				key = new ZoneKey(10, 4);
				ReportExecutor.getInstance().submit(key);
				mPoiHelper.navigateTo(mPoi);
			}
			break;
		case R.id.ll_aroundsearch:
			if (null != mPoiHelper) {
				key = new ZoneKey(10, 5);
				ReportExecutor.getInstance().submit(key);
				mPoiHelper.searchAround(mPoi);
			}
			break;
		case R.id.ll_share:
			if (null != mPoiHelper) {
				key = new ZoneKey(10, 11);
				ReportExecutor.getInstance().submit(key);
				mPoiHelper.shareLocationWeibo(mPoi);
			}
			break;
		case R.id.poi_check:
			if (null != mPoiHelper) {
				key = new ZoneKey(10, 9);
				ReportExecutor.getInstance().submit(key);
				mPoiHelper.showPoiDialog(mPoi);
			}
			break;
		case R.id.create_link:
			if (null != mPoiHelper) {
				key = new ZoneKey(10, 10);
				ReportExecutor.getInstance().submit(key);
				mPoiHelper.createShortcut(mPoi);
			}
			break;
		case R.id.tv_more:
			key = new ZoneKey(10, 8);
			ReportExecutor.getInstance().submit(key);
			showDialogMore(this);
			break;
		}
	}

	@Override
	public void onWebViewPageFinished(WebView webview, String Url) {
		ViewGroup.LayoutParams l = (ViewGroup.LayoutParams) webview
				.getLayoutParams();
		if (isWebFull) {
			l.height = fullhight;
		} else {
			l.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		webview.setLayoutParams(l);
		if (isWebNetErr) {
			if(isWebFull) {
				prog_searchState.setVisibility(View.GONE);
				m_WebView.setVisibility(View.VISIBLE);
			}else{
				prog_searchState.setVisibility(View.GONE);
				m_WebView.setVisibility(View.GONE);
			}

		} else {
			saveUrl = Url;
			prog_searchState.setVisibility(View.GONE);
			m_WebView.setVisibility(View.VISIBLE);
		}
		m_WebView.requestLayout();
	}

	@Override
	public void onWebViewPageStart(WebView view) {

	}

	@Override
	public void onWebViewPageRefresh(WebView view) {
	}

	@Override
	public void onWebViewSizeChange(WebView view, JSONObject jsonObject) {
		if (jsonObject == null) {
			return;
		}
		int full = 0;
		try {
			full = Integer.parseInt(jsonObject.optString("full", "0"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		if (full == 1) {
			layout_native.setVisibility(View.GONE);
			m_WebView.SetShowTopProress(true);
			m_WebView.SetGoback(true);
			isWebFull = true;
		} else {
			layout_native.setVisibility(View.VISIBLE);
			// 隐藏上方的进度条
			m_WebView.SetShowTopProress(false);
			m_WebView.SetGoback(false);
			isWebFull = false;
		}
		LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) mLayoutWeb
				.getLayoutParams();
		if (isWebFull) {
			l.height = LinearLayout.LayoutParams.MATCH_PARENT;
		} else {
			l.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		}
		mLayoutWeb.setLayoutParams(l);
	}

	@Override
	public void onReceivedTitle(final WebView view, String title) {
		if (!TextUtils.isEmpty(title)) {
			mTvTitle.setText(title);
		} else {
			mTvTitle.setText("地点详情");
		}
	}

	@Override
	public void onReceivedError(final WebView view, String url) {
		isWebNetErr = true;
	}

	/**
	 * Receives the geocode replies started in initViewData and ignores any message once the
	 * activity is finishing.
	 */
	class NewHandler extends ActivityHandler {
		public NewHandler(Activity act) {
			m_oAct = act;
		}

		@Override
		public boolean handleMsg(Message msg) {
			if (m_oAct == null || (m_oAct != null && m_oAct.isFinishing())) {
				return false;
			}
			switch (msg.what) {
			// These codes only settle the placeholders: a known address and phone are shown, and
			// empty ones read as none.
			case -1:
			case 513:
			case 514:
			case 516:
			case 517:
			case 518:
				if (mPoi.address != null && !mPoi.address.equals("")) {
					tv_poiAddress.setText(mPoi.address);
				} else {
					tv_poiAddress.setText("暂无");
				}
				if (mPoi.tel != null && !mPoi.tel.equals("")) {
					tv_poiTel.setText(mPoi.tel);
				} else {
					tv_poiTel.setText("暂无");
				}
				return true;
			case 515:// 反地址解析返回地址信息
				if (msg.obj != null && msg.obj instanceof Address) {
					Address address = (Address) msg.obj;
					if (address != null && address.getExtras() != null) {
						Bundle bundle = address.getExtras();
						String areacode = bundle.getString("areacode");
						String permanentid = bundle.getString("permanentid");
						String type = bundle.getString("detailtype");

						if (mPoi != null) {
							if (TextUtils.isEmpty(mPoi.address)) {
								// With no address yet, id -100 takes the feature name, and every
								// other place takes the sub-thoroughfare.
								if(mPoi.id==-100){
									mPoi.address = address.getFeatureName();	
								}else{
									mPoi.address = address.getSubThoroughfare();
								}
							}
							// A non-numeric area code or type is printed and leaves the field
							// unchanged.
							if (!TextUtils.isEmpty(areacode)) {
								try {
									mPoi.ac = Integer.parseInt(areacode);
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
							if (!TextUtils.isEmpty(permanentid)) {
								mPoi.permanentid = permanentid;
							}
							if (!TextUtils.isEmpty(type)) {
								try {
									mPoi.type = Integer.parseInt(type);
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
							// Once a permanent id and a nonzero type are known, the web detail
							// loads just as on initViewData's direct path.
							if (!TextUtils.isEmpty(mPoi.permanentid)
									&& mPoi.type != 0) {
								getWebDetail(mPoi);
							}
						}
					}
				}
				if (mPoi.address != null && !mPoi.address.equals("")) {
					tv_poiAddress.setText(mPoi.address);
				} else {
					tv_poiAddress.setText("暂无");
				}
				if (mPoi.tel != null && !mPoi.tel.equals("")) {
					tv_poiTel.setText(mPoi.tel);
				} else {
					tv_poiTel.setText("暂无");
				}
				break;
			}

			// Only the first group of codes reports the message as handled; 515 and unknown codes
			// return false.
			return false;
		}
	}
}
