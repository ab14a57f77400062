/*
 * Shows the results of a nearby POI search as a paged list with range and category filter tabs,
 * and starts navigation to a chosen result. The SearchResult comes from the launching intent, from
 * the saved entity bundle when returning, or from handler messages 3845 and 3877; initListAdapter
 * turns it into adapter rows through a Paginator and builds the pager footer. Picking a result
 * sets the route end and m_iCurStatus, and NHandler's TTS messages 1539 and 1540 call
 * startPos2Route. That method takes the most recent location or waits for a local broadcast under
 * a timer, and dealSucLoc2Route loads route data into the navigation engine. NHandler also routes
 * engine, fee and search messages back into this flow.
 */
package com.evleria.enavi.Act;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.MapConstants;
import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.ActivityHandler;
import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.base.FeatureFlags;
import com.evleria.base.map.MapActivity;
import com.evleria.base.map.MapNaviState;
import com.evleria.base.map.RouteMapState;
import com.evleria.fee.BuyActivity;
import com.evleria.fee.BuyForGnetActivity;
import com.evleria.navi.NaviEngineDialog;
import com.evleria.navi.VNInterface;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.pubobj.PoiBase;
import com.evleria.weibo.WeiboDialog;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.MapScaleHelper;
import com.evleria.tools.Paginator;
import com.evleria.tts.TtsDialogs;
import com.evleria.tts.TtsMessageController;
import com.evleria.user.backup.BackupDialogs;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.SingleGearLoadingDialog;
import com.evleria.widget.CustomToast;
import com.evleria.widget.PaddingFixer;
import com.evleria.widget.PoiAroundAdapter;
import com.evleria.widget.PoiListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppState;
import unnamed.ClassifyPopup;
import unnamed.RequestParams;
import unnamed.CommonDialogs;
import unnamed.MapDialogs;
import unnamed.PosFailStat;
import unnamed.Category;
import unnamed.SearchResult;
import unnamed.TtsVoiceManager;

/**
 * 周边搜索列表界面
 *
 */
public class AroundList extends BaseActivity implements View.OnClickListener {

	public static final int MSG_ONCLICK_TYPE_MAP = 1;
	private static final int DLG_BASE = 0;

	static final int DIALOG_BASE_NAVI = 512;
	/**
	 * Local dialog ids below 80, so onCreateDialog builds them in its own switch without asking
	 * CommonDialogs first.
	 */
	private static final int DIALOG_POS_ING = DLG_BASE + 7;
	private static final int DIALOG_POS_ING_GPS = DLG_BASE + 8;
	private static final int DIALOG_POS_TIMEOUT = DLG_BASE + 9;
	/**
	 * Rows per page for the Paginator; a list with at least this many results shows the footer's
	 * pager row (see initListAdapter).
	 */
	private static final int pageSize = 20;

	Bundle bundle;
	/**
	 * Row to select after the list is rebuilt; restored from the saved bundle's ListPosition when
	 * returning, otherwise -1.
	 */
	private int mPosition = -1;
	/**
	 * 1-based page to show on rebuild, restored from the saved bundle's page key; initListAdapter
	 * advances the Paginator this many pages minus one.
	 */
	private int mPageId = 1;
	boolean car_sistant_flag = false;

	private String m_strEntry = null;
	/**
	 * End POI chosen with the bottom-left button; kept so that onActivityResult can call setNavi
	 * with it again for request codes 520 and 521.
	 */
	private PoiBase m_PoiBase = null;

	private boolean isShowPoiUpload = true;// 搜索为0时，显示贡献POI
	private ArrayList m_Pois = null;
	private LinearLayout mLLPoiReport = null;
	/**
	 * Navigation mode value: setNavi and the fee path set 16, setNaviSim sets 128. It is passed to
	 * VNInterfaceLoadNaviData, copied into MapNaviState on message 1280, and bit 0x10 makes the
	 * receiver and startPos2Route listen for gps_loc.
	 */
	private int m_iCurStatus = 1;
	/**
	 * Set once a location has been turned into a route request, so dealSucLoc2Route ignores later
	 * locations; each navi setup resets it to false.
	 */
	private boolean m_bRoute = false;
	private Toast toast = null;

	/**
	 * Footer currently attached to the list; buildFooter replaces it on each call, and
	 * initListAdapter removes the old one first so only one footer stays attached.
	 */
	private View m_bFooterView = null;
	private PoiAroundAdapter m_Adapter;
	int pageID = -1;

	private TextView btn_title = null;
	private ImageButton btn_left = null;
	private ImageButton btn_right = null;
	private ListView m_ListView = null;
	private ImageView btn_prePage;
	private ImageView btn_nextPage;
	private Paginator m_PageConTroller;
	private SearchResult mASearchData;
	private TextView pageIndex;
	private ClassifyPopup mFilterPopup;
	/**
	 * Static, so the last tapped on-page row index is shared by all instances in the process;
	 * setNavi() and setNaviSim() read the adapter row at this index.
	 */
	private static int m_iListItemId = 0;

	private TextView btns[] = new TextView[2];
	private LinearLayout layouts[] = new LinearLayout[2];
	private View ll_classifybar;
	private View splitView;

	/** 休眠锁 */
	private PowerManager.WakeLock mWakeLock = null;
	/**
	 * True while mLBReceiver is registered; each unregister path checks and clears it so the
	 * receiver is unregistered at most once per registration.
	 */
	private boolean bRegister = false;
	/**
	 * Location timeout timer; cancelled as soon as a location arrives or a positioning dialog is
	 * cancelled, and recreated by each startPos2Route call that has to wait.
	 */
	private Timer mGeoTimer = null;
	private BroadcastReceiver mLBReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (null != intent) {
				// while status bit 0x10 is set, only GPS locations are accepted
				if ((m_iCurStatus & 0x10) > 0
						&& !intent.getAction().equals("gps_loc"))
					return;
				if (intent.getAction().equals("cur_loc")
						|| intent.getAction().equals("gps_loc")) {
					// On a location, the timeout is stopped and the receiver unregistered first,
					// so neither the timer nor a second broadcast can act on the same request;
					// then any open positioning dialog is closed and the screen lock released
					// before routing.
					if (mGeoTimer != null) {
						mGeoTimer.cancel();
						mGeoTimer = null;
					}
					if (bRegister) {
						try {
							LocalBroadcastManager.getInstance(AroundList.this).unregisterReceiver(mLBReceiver);
						} catch (Exception e) {
							e.printStackTrace();
						}
						bRegister = false;
					}
					removeDialog(DIALOG_POS_ING);
					removeDialog(DIALOG_POS_ING_GPS);
					if (mWakeLock != null && mWakeLock.isHeld())
						setScreen(false);
					Location loc = intent.getParcelableExtra("curloc");
					dealSucLoc2Route(loc);
				}
			}

		}
	};

	/**
	 * Dispatches in a fixed order: TTS voice manager, engine data handler, handleMessageNavi, TTS
	 * dialog controller, handlerTTSMsg, then this activity's own message codes; the first one that
	 * returns true ends the chain.
	 */
	class NHandler extends ActivityHandler {
		public NHandler(Activity activity) {
			m_oAct = activity;
		}

		@Override
		public boolean handleMsg(Message msg) {
			// Messages arriving after the activity is gone or finishing are dropped.
			if (m_oAct == null)
				return false;

			if (m_oAct != null && m_oAct.isFinishing()) {
				return false;
			}

			if (TtsVoiceManager.handleMessage(msg, m_oAct)) {
				return true;
			} else if (VNInterface.handleMessageGetData(msg, m_oAct,
					NaviManager.getInstance().getNaviInterface())) {
				EnaviAplication pp = (EnaviAplication) NaviManager
						.getInstance().getContext().getApplicationContext();

				// 1280: navigation engine event
				if (msg.what == 1280 && msg.arg1 == 1) {
					// arg1 1 keeps the current start and end as alternate endpoints, marks the
					// controller pending, copies m_iCurStatus into MapNaviState and builds the
					// route list before deciding where to show it.
					PoiBase start = NaviManager.getInstance()
							.getMapController().getStartPoi();
					PoiBase dest = NaviManager.getInstance()
							.getMapController().getEndPoi();
					NaviManager.getInstance().getMapController()
							.setAltEndpoints(start, dest);
					NaviManager.getInstance().getMapController().setPending(
							true);
					MapNaviState.setState((long) m_iCurStatus);

					NaviManager.getInstance().getMapController()
							.buildNaviRouteList();

					// With bit 0x20 the route step is saved to setting 14 (skipped when it is -1)
					// and reset, and the map is shown: a new MapActivity with intent 258 from
					// other activities, or state 32 added in place on MapActivity. Without it only
					// the calculating flag is cleared. dealSucLoc2Route reads setting 14 for the
					// next route.
					if ((m_iCurStatus & 0x20) > 0) {
						RouteMapState rMS = NaviManager.getInstance()
								.getMapController();
						if (rMS.getRouteStep() != -1) {
							pp.saveIntSetting(14, rMS.getRouteStep());
						}

						NaviManager.getInstance().getMapController().setRouteStep(-1);
						NaviManager.getInstance().getMapInfo().refresh();
						MapScaleHelper.getInstance().init(m_oAct,
								NaviManager.getInstance().getNaviInterface()
										.VNInterfaceGetRect(1));
						if (!(m_oAct instanceof MapActivity)) {
							Intent intent = null;
							intent = new Intent(m_oAct, MapActivity.class);
							intent.putExtra("intent", 258);
							m_oAct.startActivity(intent);
						} else if (0 == (MapNaviState.getState() & 0x20)) {
							MapNaviState.addState(32);
							NaviManager.getInstance().getMapActivity()
									.refreshFlags();
						}

						NaviManager.getInstance().getMapActivity()
								.sendPanelMessage(1);
					} else
						NaviManager.getInstance().getMapController()
								.setCalculating(false);
				} else if (msg.what == 1280
						&& (msg.arg1 == 2 || msg.arg1 == 3 || msg.arg1 == 4
								|| msg.arg1 == 7 || msg.arg1 == 8 || msg.arg1 == 9
								|| msg.arg1 == 5 || msg.arg1 == 6)) {
					// The other listed arg1 values, 2 to 9, clear the pending flag and the route
					// step instead.
					NaviManager.getInstance().getMapController()
							.setPending(false);
					NaviManager.getInstance().getMapController()
							.setRouteStep(-1);
				}
				// Any message the engine data handler accepts is consumed here, even when arg1
				// matched none of the cases above.
				return true;
			} else if (handleMessageNavi(msg, m_oAct, NaviManager.getInstance().getNaviInterface())) {
				return true;
			} else if(TtsMessageController.dispatchDialog(msg,m_oAct))
			{
				return true;
			}else if(handlerTTSMsg(msg, m_oAct)){
				return true;
			} else {
				switch (msg.what) {
				// 3845 and 3877 both replace the current search data and rebuild the whole list,
				// filter bar and footer; objects of other types are ignored.
				case 3845: {
					if ((msg.obj != null) && (msg.obj instanceof SearchResult)) {
						mASearchData = (SearchResult) msg.obj;
						initListAdapter();
					}
				}
					return true;
				case 3859: {
					// A String is shown as a message dialog; otherwise msg.obj's text must be a
					// numeric dialog id, and the dialog is removed before showing so it is built
					// fresh. Either way the running search task is cancelled.
					if (msg.obj instanceof String) {
						CommonDialogs.createMessageDialog((Context) m_oAct,
								msg.obj.toString()).show();
					} else {
						m_oAct.removeDialog(Integer.parseInt(msg.obj
								.toString()));
						m_oAct.showDialog(Integer.parseInt(msg.obj.toString()));
					}
					if (NaviManager.getInstance().getSearchTask() != null) {
						NaviManager.getInstance().getSearchTask().cancel();
					}
				}
					return true;
				case 3861: {
					// Dialog 106 is closed first; a null or blank text gets a generic network
					// message, and the success text compared below also closes dialog 105.
					removeDialog(106);
					if ((msg.obj == null) || msg.obj.toString().trim().equals("")) {
						CustomToast
								.makeToast(m_oAct, "网络暂时无法连接，请稍后再试！",
										Toast.LENGTH_SHORT).show();
					} else {
						CustomToast.makeToast(m_oAct, msg.obj.toString(),
								Toast.LENGTH_SHORT).show();
						if (msg.obj.toString().equals("提交成功")) {
							removeDialog(105);
						}
					}
				}
					return true;
				case 3863: {
					removeDialog(106);
					CustomToast
							.makeToast(m_oAct, "网络暂时无法连接，请稍后再试！",
									Toast.LENGTH_SHORT).show();
				}
					return true;
				case 3865: {
					setNaviSim();
				}
					return true;
				case 3866: {
					setNavi();
				}
					return true;
				case 3867: {
					MapDialogs.startNavigation(AroundList.this);
				}
					return true;
				case 3868: {
					MapDialogs.startNavigationOrOptions(AroundList.this);
				}
					return true;
				case 3877: {
					if ((msg.obj != null) && (msg.obj instanceof SearchResult)) {
						mASearchData = (SearchResult) msg.obj;
						initListAdapter();
					}
				}
					return true;
				case 8196:
					feeRealTimeNaiv();
					return true;
				// 8197 continues like 8196 only when the fee helper reports "0"; any other value
				// opens a purchase screen via feeFailed.
				case 8197:
					if ("0"
							.equals(NaviManager.getInstance().getFeeHelper()
									.getFeeRealTimeNavi())) {
						feeRealTimeNaiv();
					} else {
						feeFailed(msg);
					}
					return true;
				case 8198:
					CustomToast.makeToast(AroundList.this,
							"网络连接超时，请检查网络，稍后再试。", Toast.LENGTH_SHORT)
							.show();
					return true;
				}
			}
			return false;
		}

		/**
		 * Only message 1280 with arg1 0 has an effect: it passes the engine's end position and a
		 * config id, chosen by MapNaviState bit 0x20, to the stat manager.
		 */
		public boolean handleMessageNavi(Message msg, Activity activity,
				VNInterface vni) {
			if ((activity != null) && ((activity == null) || (!activity.isFinishing()))) {

				switch (msg.what) {
				case 1280: {
					switch (msg.arg1) {
					case 0: {
						GemoPoint gpEnd = NaviManager.getInstance().getNaviInterface().VNInterfaceGetEndPos();
						int naviType = -1;
						if (0 < (MapNaviState.getState() & 0x20)) {
							naviType = NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviConfigID(true);
						} else {
							naviType = NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviConfigID(false);
						}
						NaviManager.getInstance().getStatManager().updatePosition(gpEnd.x, gpEnd.y, naviType);
					}
						break;
					}
				}
					break;
				}
			}
			return false;
		}

		/**
		 * Registers this activity's handler for TTS before checking the sound resources, then sets
		 * status 16, the same steps setNavi takes outside version 201.
		 */
		private void feeRealTimeNaiv() {
			NaviManager.getInstance().setTtsHandler(m_oHandler);
			NaviManager
					.getInstance()
					.getTtsEngine()
					.checkSound(NaviManager.getInstance().resolveTtsPath(),
							NaviManager.getInstance().getTtsResourceName());
			m_iCurStatus = 16;
		}

		/**
		 * msg.obj must be an Integer; it becomes the purchase screen's request code.
		 * HttpHelper.cxcc equal to "0" selects BuyActivity, any other value BuyForGnetActivity;
		 * both get CHECK_FEE.
		 */
		private void feeFailed(Message msg) {
			Intent intent = new Intent();
			if (HttpHelper.cxcc.equals("0")) {
				intent.setClass(AroundList.this, BuyActivity.class);
				intent.putExtra("CHECK_FEE", true);
				startActivityForResult(intent, ((Integer) msg.obj).intValue());
			} else {
				intent.setClass(AroundList.this, BuyForGnetActivity.class);
				intent.putExtra("CHECK_FEE", true);
				startActivityForResult(intent, ((Integer) msg.obj).intValue());
			}
		}

		/**
		 * @function : TTS引擎消息处理句柄
		 * @param msg
		 * @param activity
		 */
		public boolean handlerTTSMsg(Message msg, Activity activity) {
			if ((activity != null) && ((activity == null || !activity.isFinishing()))) {
				// ret starts true, so listed codes count as handled even when they do nothing, as
				// 1538 does; only the default case returns false.
				boolean ret = true;
				switch (msg.what) {
				case 1538:
					break;
				case 1539:
				case 1540: {
					// With MapNaviState bit 0x10 set, positioning starts right away.
					if (0 < (MapNaviState.getState() & 0x10)) {
						startPos2Route(false);
						break;
					}
					long state = MapNaviState.getState();
					// When not calculating and state bit 0x10 or 0x80 is set, bit 0x20 is cleared
					// and the map is reopened instead of positioning again.
					if (!NaviManager.getInstance().getMapController()
							.isCalculating()
							&& (0 != (state & 0x10) || 0 != (state & 0x80))) {
						if (0 < (state & 0x20))
							MapNaviState.clearState(32L);

						Intent intent = new Intent(activity,
								MapActivity.class);
						intent.putExtra("intent", 258);
						activity.startActivity(intent);
					} else if (m_iCurStatus != 16) {
						startPos2Route(false);
					} else {
						m_bRoute = false;
						startPos2Route(false);
					}
				}
					break;
				default:
					ret = false;
					break;
				}
				return ret;
			}
			return false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		toast = CustomToast.makeToastFromResource(this, R.string.ui_enavi_hint,
				Toast.LENGTH_SHORT);
		// The handler exists before the fee manager is given it, and requestWindowFeature comes
		// before setContentView, which Android requires for window features.
		m_oHandler = new NHandler(this);
		NaviManager.getInstance().getFeeManager().setHandler(m_oHandler);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_around_list);

		initView();

	}

	/**
	 * Shows the filter bar only when the search data has a non-empty subcategory list. Tab 0 is
	 * the range category and tab 1 the search's own category, the same indexes
	 * setClassifyChooseListener switches on.
	 */
	private void ReSetClassifyBar(SearchResult aroundSearchData) {
		setTitle();
		if (((aroundSearchData == null)) || (aroundSearchData.getCategory() == null)
				|| (aroundSearchData.getCategory().getSubCategories() == null)
				|| (aroundSearchData.getCategory().getSubCategories().size() <=0)) {
			// 不显示
			ll_classifybar.setVisibility(View.GONE);
		} else {
			ll_classifybar.setVisibility(View.VISIBLE);

			ArrayList<Category> arrSegment = new ArrayList<Category>();
			// 根据用户选择的范围还是动态设置
			Category uRote = NaviManager.getInstance().getSyncTask().findCategory("aaaaaa");
			// 500, 1000, 2000 and 5000 are selected as given; an empty radius or any other value
			// selects 10000, so a radius of 3000 shows the 10000 choice.
			String searchRadius = aroundSearchData.getRadius();
			if (TextUtils.isEmpty(searchRadius)) {
				uRote.select("10000");
			} else if (searchRadius.equals("500")) {
				uRote.select("500");
			} else if (searchRadius.equals("1000")) {
				uRote.select("1000");
			} else if (searchRadius.equals("2000")) {
				uRote.select("2000");
			} else if (searchRadius.equals("5000")) {
				uRote.select("5000");
			} else {
				uRote.select("10000");
			}
			arrSegment.add(uRote);
			
			arrSegment.add(aroundSearchData.getCategory());
			
			mFilterPopup.setTabs(arrSegment);

			// Button labels show the current selections, falling back to fixed range and category
			// labels when nothing is selected.
			if (!TextUtils.isEmpty(uRote.getSelectedName())) {
				btns[0].setText(uRote.getSelectedName());
			} else {
				btns[0].setText("范围");
			}
			if (!TextUtils.isEmpty(aroundSearchData.getCategory().getSelectedName())) {
				btns[1].setText(aroundSearchData.getCategory().getSelectedName());
			} else {
				btns[1].setText("分类");
			}
		}
	}

	/**
	 * Title prefers the search's category name, then the last query kept in AppState, then a fixed
	 * text.
	 */
	private void setTitle() {
		if ((mASearchData != null)
				&& (!TextUtils.isEmpty((mASearchData.getCategoryName())))) {
			btn_title.setText(mASearchData.getCategoryName());
		} else if (!TextUtils.isEmpty(AppState.lastQuery)) {
			btn_title.setText(AppState.lastQuery);
		} else {
			btn_title.setText("搜索结果");
		}
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		btn_left = (ImageButton) findViewById(R.id.title_left);
		btn_right = (ImageButton) findViewById(R.id.title_right);
		btn_title = (TextView) findViewById(R.id.title);
		m_ListView = (ListView) findViewById(R.id.poilist);
		PaddingFixer.getInstance().fixListViewPadding(m_ListView);
		btn_left.setImageResource(R.drawable.ui_title_btn_back); // left
		btn_right.setImageResource(R.drawable.ui_title_right_map_selector); // right
		btn_right.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);

		// Returning with back=true restores the data, row position and page that saveData wrote
		// into mEntity's bundle, and a failed read leaves no list data; otherwise the intent
		// extras are used.
		if (getIntent().getBooleanExtra("back", false) && mEntity != null) {
			bundle = mEntity.getBundle();
			try {
				mASearchData = (SearchResult) bundle
						.getSerializable("AroundSearchData");
				m_Pois = mASearchData.getPois();
			} catch (Exception e) {
				mASearchData = null;
				m_Pois = null;
				e.printStackTrace();
			}
			mPosition = bundle.getInt("ListPosition");
			mPageId = bundle.getInt("page", 1);
		} else {
			bundle = getIntent().getExtras();
		}
		car_sistant_flag = bundle.getBoolean("CAR_SISTANT_FLAG", false);

		// The search data is read from the chosen bundle once more, so in the back case this read
		// replaces the earlier one with the same key.
		try {
			mASearchData = (SearchResult) bundle
					.getSerializable("AroundSearchData");
		} catch (Exception e) {
			mASearchData = null;
			e.printStackTrace();
		}
		splitView = findViewById(R.id.classifybar_splitline);
		ll_classifybar = findViewById(R.id.ll_classifybar);
		ll_classifybar.setOnClickListener(this);
		// Tags textview1/layout1 and textview2/layout2 bind the two filter buttons; each layout
		// found gets this activity as click listener, handled in onClick's default case.
		for (int i = 0; i < btns.length; i++) {
			btns[i] = (TextView) ll_classifybar.findViewWithTag("textview"
					+ (i + 1));
			layouts[i] = (LinearLayout) ll_classifybar
					.findViewWithTag("layout" + (i + 1));
			if(layouts[i] != null)
				layouts[i].setOnClickListener(this);
		}
		
		mFilterPopup = new ClassifyPopup(splitView);
		m_Adapter = new PoiAroundAdapter(this);
		m_ListView.setItemsCanFocus(true);
		m_ListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		initListAdapter();

	}

	/**
	 * Tab 0 reruns the search with the stored city code and the chosen range text, and does
	 * nothing without a city code. Tab 1 reruns with the chosen category text and the current
	 * radius, 10000 when none. m_oHandler is passed to the task.
	 */
	private void setClassifyChooseListener() {
		mFilterPopup.setOnSelectListener(new ClassifyPopup.OnSelectListener() {

			@Override
			public void onSelected(int index, String text) {
				switch (index) {
				case 0:
				{
					if ((mASearchData == null)
							|| (TextUtils
									.isEmpty((mASearchData.getCityCode())))) {
						break;
					}
					NaviManager
							.getInstance()
							.startSearchTaskWithExtra(
									m_oHandler,
									null,
									mASearchData
											.getCityCode(),
									text);
				}
					
					break;

				case 1:
				{
				String radius = ((mASearchData == null) || 
						(TextUtils.isEmpty(mASearchData.getRadius()))) ? "10000"
						: mASearchData.getRadius();
					NaviManager.getInstance().startSearchTaskWithExtra(
							m_oHandler,
							null,
							text,
							radius);
				}
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 初始化列表适配器
	 */
	private void initListAdapter() {
		// Rebuilds everything from mASearchData: filter bar, select listener, rows and footer. The
		// adapter is cleared and detached, and attached again only when the page has rows.
		ReSetClassifyBar(mASearchData);
		setClassifyChooseListener();

		// When mASearchData is null the previous m_Pois, possibly restored in initView, is kept.
		if ((mASearchData != null)) {
			m_Pois = mASearchData.getPois();
		}
		m_Adapter.clear();
		m_ListView.setAdapter(null);
		final TextView tv = (TextView) findViewById(R.id.tv_tips);
		ScrollView sv = (ScrollView) findViewById(R.id.scrollview_tips);
		PaddingFixer.getInstance().fixScrollViewPadding(sv);
		// No results: the empty tip is shown and the map button hidden.
		if (m_Pois == null || m_Pois.size() == 0) {
			m_ListView.setVisibility(View.GONE);
			sv.setVisibility(View.VISIBLE);
			tv.setVisibility(View.VISIBLE);
			sv.setVisibility(View.VISIBLE);
			tv.setText("搜索结果为空！");
			btn_right.setVisibility(View .INVISIBLE);
		} else {
			tv.setVisibility(View.GONE);
			sv.setVisibility(View.GONE);
			m_ListView.setVisibility(View.VISIBLE);
			btn_right.setVisibility(View.VISIBLE);
			m_PageConTroller = new Paginator(m_Pois, pageSize);
			// Starting at page 1, toNextPage is called once per earlier page while more exist;
			// with mPageId 3 it moves twice, or stops at the last page when there are fewer.
			int i = 1;

			// move forward to the page that was shown before
			for (; i < mPageId; i++) {
				if (m_PageConTroller.isHasNext()) {
					m_PageConTroller.toNextPage();
				}
			}
			List items = m_PageConTroller.getPageItems();
			int size;
			if ((items != null) && (!items.isEmpty())) {

				size = items.size();
				for (i = 0; i < size; i++) {

					Object obj = items.get(i);
					// Only PoiBase entries become rows; other objects in the page are skipped.
					if (obj instanceof PoiBase) {
						m_Adapter.addItem(new PoiListItem(getResources()
								.getDrawable(R.drawable.poiicon201),
								(PoiBase) obj, false, -1, -1,
								((PoiBase) obj).distance));
					}
				}
				// The old footer is removed before a new one is added. Its pager row shows for 20
				// or more results, but buildFooter hides it again when there is only one page, as
				// with exactly 20 results.
				if (m_Pois.size() >= pageSize) {
					this.m_ListView.removeFooterView(m_bFooterView);
					m_ListView.addFooterView(buildFooter(true));
				} else {
					this.m_ListView.removeFooterView(m_bFooterView);
					m_ListView.addFooterView(buildFooter(false));
				}

				// Offset of the first row on this page, so row numbers continue across pages: with
				// a page size of 20, page 3 starts at 40.
				i = m_PageConTroller.getPageSize()
						* (m_PageConTroller.getCurrentPage() - 1);
				m_Adapter.setOffset(i);
				m_ListView.setAdapter(m_Adapter);
				m_ListView.postInvalidate();
			}
			// Restores the row selected before leaving; -1 when nothing was saved.
			m_ListView.setSelection(mPosition);
		}

		m_Adapter
				.setBottomLeftClickListener(new PoiAroundAdapter.OnBottomLeftClickListener() {

					@Override
					public void onLayoutBottomLeftClickListener(int position) {
						// Bottom-left reports the event, sets the route data source, remembers the
						// POI for onActivityResult, starts standard navigation to it, then passes
						// the flow and source types to its map point.
						RequestParams builder = new RequestParams();
						builder.append("");
						NaviManager.getInstance().reportEvent(210016, builder);

						PoiListItem poi = (PoiListItem) m_Adapter
								.getItem(position);
						NaviManager.getInstance().getDataLoader().setRoute(2, 2, 400008);
						m_PoiBase = poi.poi;
						setNavi(m_PoiBase);

						NaviManager.getInstance().getMapController().toGemoPoint(m_PoiBase)
								.SetMapFlowSource(NaviManager.getInstance().getDataLoader().getFlowType(),
										NaviManager.getInstance().getDataLoader().getSourceEndType());
					}
				});

		m_Adapter
				.setBottomRightClickListener(new PoiAroundAdapter.OnBottomRightClickListener() {

					@Override
					public void onLayoutBottomRightClickListener(PoiBase pb,
							int position, int style) {
						// Bottom-right opens the POI detail with request code 517 and the on-page
						// position; a null POI does nothing.
						if (pb != null) {
							NaviManager.getInstance().setLastPoi(pb);
							EnaviAplication.getInstance().addPoiRecord(pb, false);
							Intent intent = new Intent(AroundList.this,
									PoiDetail.class);
							intent.putExtra("CAR_SISTANT_FLAG",
									car_sistant_flag);
							intent.putExtra("POI_INFO", pb);
							intent.putExtra("entry", "PoiList");
							intent.putExtra("ListPosition", position);
							intent.putExtra("PoiListType", 0);
							startActivityForResult(intent, 517);

							NaviManager.getInstance().getDataLoader().setWeight(400004);
						}
					}
				});

		m_Adapter.setTopClickListener(new PoiAroundAdapter.OnTopClickListener() {

			@Override
			public void onLayoutTopClickListener(int position) {
				setItemClick(position);
			}
		});
	}

	/**
	 * Inflates a new footer on each call and stores it in m_bFooterView. b controls the pager row,
	 * which is also hidden when there is neither a previous nor a next page.
	 */
	private View buildFooter(boolean b) {
		m_bFooterView = LayoutInflater.from(this).inflate(
				R.layout.ui_around_pagination, null);
		m_bFooterView.clearFocus();
		LinearLayout lll = (LinearLayout) m_bFooterView
				.findViewById(R.id.load_id);
		if (b) {
			lll.setVisibility(View.VISIBLE);
		} else {
			lll.setVisibility(View.GONE);
		}
		if (!m_PageConTroller.isHasPrevious() && !m_PageConTroller.isHasNext()) {
			lll.setVisibility(View.GONE);
		}

		// The text link forwards taps to the report row, which opens PoiSubmitActivity; the row
		// starts hidden and is shown below only on the last page.
		if (isShowPoiUpload) {
			mLLPoiReport = (LinearLayout) m_bFooterView
					.findViewById(R.id.ll_poireport);
			TextView tv_poireport = (TextView) m_bFooterView
					.findViewById(R.id.tv_poireport);
			tv_poireport
					.setText(Html.fromHtml("没搜到想要的结果，马上添加该地点"));
			tv_poireport.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AroundList.this.mLLPoiReport.performClick();
				}
			});
			mLLPoiReport.setVisibility(View.GONE);

			mLLPoiReport.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(AroundList.this, PoiSubmitActivity.class);
					intent.putExtra("POISUBMIT_TYPE", 1);
					startActivityForResult(intent, 0);
				}
			});
		}

		// Previous is hidden on page 1 and next on the last page, where the report row becomes
		// visible; both buttons are handled in onClick.
		btn_prePage = (ImageView) m_bFooterView.findViewById(R.id.btn_prePage);
		if (!m_PageConTroller.isHasPrevious()) {
			btn_prePage.setVisibility(View.INVISIBLE);
		}

		pageIndex = (TextView) (m_bFooterView.findViewById(R.id.tv_pageIndex));
		pageIndex.setText("第" + m_PageConTroller.getCurrentPage() + "页");

		btn_prePage.setOnClickListener(this);

		this.btn_nextPage = (ImageView) m_bFooterView.findViewById(R.id.btn_nextPage);
		if (!m_PageConTroller.isHasNext()) {
			btn_nextPage.setVisibility(View.INVISIBLE);

			if (mLLPoiReport != null) {
				mLLPoiReport.setVisibility(View.VISIBLE);
			}
		}
		btn_nextPage.setOnClickListener(this);

		return m_bFooterView;
	}

	/**
	 * 标准导航设置
	 * 
	 * @param pb
	 */
	private void setNavi(PoiBase pb) {

		// When a location service exists and GPS is off, dialog 119 is shown instead. Otherwise,
		// for a non-null POI, its end point is set, m_bRoute is cleared so the next location
		// starts a route, status becomes 16 and the route is unhidden.
		if (((EnaviAplication) getApplication()).getLocationService() != null
				&& !((EnaviAplication) getApplication()).getLocationService()
						.isGpsEnabled()) {
			removeDialog(119);
			showDialog(119);
		} else {
			if (pb != null) {
				NaviManager.getInstance().getMapController().setEndFromPoi(pb);
				m_bRoute = false;
				m_App.clearDestPoint();
				m_App.clearViaPoint();
				m_iCurStatus = 16;
				NaviManager.getInstance().getMapController()
						.setRouteHidden(false);
				// Version 201 goes through the fee manager with request code 8210, whose result
				// 8205 is handled in onActivityResult; other versions check TTS sound directly.
				if (FeatureFlags.getVersionString().equals("201")) {
					NaviManager.getInstance().getFeeManager()
							.setHandler(m_oHandler);
					NaviManager.getInstance().getFeeManager().queryOrderIfEnabled((Context) this, 8210);
				} else {
					NaviManager.getInstance().setTtsHandler(m_oHandler);
					NaviManager
							.getInstance()
							.getTtsEngine()
							.checkSound(NaviManager.getInstance().resolveTtsPath(),
									NaviManager.getInstance().getTtsResourceName());
				}
			}
		}
	}

	/**
	 * 标准导航设置
	 */
	private void setNavi() {
		// Same as setNavi(PoiBase) but for the adapter row at m_iListItemId and with dialog 118;
		// status 16 is set even when m_Pois is null.
		if (((EnaviAplication) getApplication()).getLocationService() != null
				&& !((EnaviAplication) getApplication()).getLocationService()
						.isGpsEnabled()) {
			removeDialog(118);
			showDialog(118);
		} else {
			m_iCurStatus = 16;

			if (m_Pois != null) {
				m_bRoute = false;
				PoiListItem poi = (PoiListItem) m_Adapter
						.getItem(m_iListItemId);
				NaviManager.getInstance().getMapController()
						.setEndFromPoi(poi.poi);
				NaviManager.getInstance().getMapController()
						.setRouteHidden(false);

				if (FeatureFlags.getVersionString().equals("201")) {
					NaviManager.getInstance().getFeeManager()
							.setHandler(m_oHandler);
					NaviManager.getInstance().getFeeManager().queryOrderIfEnabled((Context) this, 8210);
				} else {
					NaviManager.getInstance().setTtsHandler(m_oHandler);
					NaviManager
							.getInstance()
							.getTtsEngine()
							.checkSound(NaviManager.getInstance().resolveTtsPath(),
									NaviManager.getInstance().getTtsResourceName());
				}
				m_App.clearDestPoint();
				m_App.clearViaPoint();
			}
		}
	}

	/**
	 * 实景导航设置
	 */
	private void setNaviSim() {
		// Status 128 instead of 16, with no GPS check and no fee query; uses the adapter row at
		// m_iListItemId.
		m_iCurStatus = 128;
		if (m_Pois != null) {
			m_bRoute = false;
			PoiListItem poi = (PoiListItem) m_Adapter.getItem(m_iListItemId);
			NaviManager.getInstance().getMapController().setEndFromPoi(poi.poi);
			NaviManager.getInstance().setTtsHandler(m_oHandler);
			NaviManager
					.getInstance()
					.getTtsEngine()
					.checkSound(NaviManager.getInstance().resolveTtsPath(),
							NaviManager.getInstance().getTtsResourceName());
			m_App.clearDestPoint();
			m_App.clearViaPoint();
		}
	}

	/**
	 * Ids are routed by range: above 7340032 to backup, above 32768 to TTS voice, above 2048 to
	 * share, above 1536 to TTS, and above 1280 to the navi engine. Ids from 80 to 1280 try
	 * CommonDialogs first and fall through to the switch when it returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		if (id > 7340032) {
			dialog = BackupDialogs.createDialog(this,m_oHandler, id);
		} else if (id > 32768) {
			dialog = TtsVoiceManager.createDialog(this, id);
		} else if (id > 2048) {
			dialog = WeiboDialog.onCreateDialog(this, id);
		}  else if (id > 1536) {
			dialog = TtsDialogs.createDialog(this, m_oHandler, id);
		} else if (id > 1280)
			dialog = NaviEngineDialog.onCreateDialog(this, id);
		else {
			// When CommonDialogs has no dialog for the id, removeDialog clears the id before the
			// local switch, whose default defers to the base class.
			if (id >= 80) {
				dialog = CommonDialogs.createDialogById(this, m_oHandler, id);
				if (dialog != null) {
					return dialog;
				}
				removeDialog(id);
			}
			switch (id) {
			// Positioning dialogs keep the screen on while shown. Cancelling stops the timer,
			// unregisters the receiver, releases the screen, clears the pending state and
			// coordinates, and clears MapNaviState bit 0x10; search and menu keys are swallowed.
			case DIALOG_POS_ING: {
				setScreen(true);
				SingleGearLoadingDialog dlg = new SingleGearLoadingDialog(this);
				dialog = dlg;
				dlg.setTitleText("提示");
				dlg.setMessageText("正在定位...");
				dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (mGeoTimer != null) {
							mGeoTimer.cancel();
							mGeoTimer = null;
						}
						if (bRegister) {
							try {
								LocalBroadcastManager.getInstance(AroundList.this).unregisterReceiver(mLBReceiver);
							} catch (Exception e) {
								e.printStackTrace();
							}
							bRegister = false;
						}
						setScreen(false);
						NaviManager.getInstance().getMapController()
								.setPending(false);
						NaviManager.getInstance().getMapController()
								.resetCoordinates();
						if (0 < (MapNaviState.getState() & 0x10)) {
							MapNaviState.clearState(16L);
						}
					}
				});
				dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_SEARCH
								|| keyCode == KeyEvent.KEYCODE_MENU) {
							return true;
						}
						return false;
					}
				});

				break;
			}
			// Same handling as DIALOG_POS_ING, with a message for waiting on a GPS fix.
			case DIALOG_POS_ING_GPS: {
				setScreen(true);
				SingleGearLoadingDialog dlg = new SingleGearLoadingDialog(this);
				dialog = dlg;
				dlg.setTitleText("提示");
				dlg.setMessageText("正在努力确定您的位置...\n请到室外空旷处。");
				dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (mGeoTimer != null) {
							mGeoTimer.cancel();
							mGeoTimer = null;
						}
						if (bRegister) {
							try {
								LocalBroadcastManager.getInstance(AroundList.this).unregisterReceiver(mLBReceiver);
							} catch (Exception e) {
								e.printStackTrace();
							}
							bRegister = false;
						}

						NaviManager.getInstance().getMapController()
								.setPending(false);
						NaviManager.getInstance().getMapController()
								.resetCoordinates();
						if (0 < (MapNaviState.getState() & 0x10)) {
							MapNaviState.clearState(16L);
						}
						setScreen(false);
					}
				});
				dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_SEARCH
								|| keyCode == KeyEvent.KEYCODE_MENU) {
							return true;
						}
						return false;
					}
				});

				break;
			}
			// OK cancels the alert, and the cancel handler resets pending state and coordinates;
			// PosFailStat reports only when bit 0x10 was set.
			case DIALOG_POS_TIMEOUT: {
				CustomAlertDialog dlg = new CustomAlertDialog(this);
				dialog = dlg;
				dlg.setTitle("提示");
				dlg.setMessage("定位超时，请重新定位。");
				dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						NaviManager.getInstance().getMapController()
								.setPending(false);
						NaviManager.getInstance().getMapController()
								.resetCoordinates();
						if (0 < (MapNaviState.getState() & 0x10)) {
							MapNaviState.clearState(16L);
							PosFailStat.getInstance(AroundList.this).report();
						}
					}
				});
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
			}
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Re-registers this activity's handler with the fee manager on every result, before the
		// result is handled.
		NaviManager.getInstance().getFeeManager().setHandler(m_oHandler);
		switch (requestCode) {
		// 520 and 521 restart navigation to the POI remembered from the bottom-left button.
		case 520:
			setNavi(m_PoiBase);
			break;
		case 521:
			setNavi(m_PoiBase);
			break;
		default:
			switch (resultCode) {
			// Result 8205 unhides the route; only for request 8210, the fee query in setNavi, does
			// it also check TTS sound and set status 16. The base class is called only in this
			// default branch.
			case 8205:
				NaviManager.getInstance().getMapController().setRouteHidden(false);
				if (requestCode == 8210) {
					NaviManager.getInstance().setTtsHandler(m_oHandler);
					NaviManager
							.getInstance()
							.getTtsEngine()
							.checkSound(NaviManager.getInstance().resolveTtsPath(),
									NaviManager.getInstance().getTtsResourceName());

					m_iCurStatus = 16;

				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * true creates the bright screen lock on first use and acquires it, releasing first if held so
	 * it is held once; false releases it and drops the object, so the next true creates a new one.
	 */
	private void setScreen(boolean isRunning) {
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			if (pm != null) {
				mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
						getPackageName());
			}
		}
		if (mWakeLock != null) {
			if (isRunning) {
				if (mWakeLock.isHeld())
					mWakeLock.release();
				mWakeLock.acquire();
			} else {
				if (mWakeLock != null) {
					mWakeLock.release();
					mWakeLock = null;
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * With MapNaviState bit 0x10 it only reopens the map; otherwise it needs m_bRoute false and
	 * positive latitude and longitude, so a null, zero or negative fix is ignored.
	 */
	private void dealSucLoc2Route(Location loc) {

		if (loc != null) {
			removeDialog(DIALOG_POS_ING_GPS);
			removeDialog(DIALOG_POS_ING);
			if ((MapNaviState.getState() & 0x10) > 0) {
				if (0 < (MapNaviState.getState() & 0x20))
					MapNaviState.clearState(32L);
				NaviManager.getInstance().getMapController()
						.setCalculating(false);
				Intent intent = new Intent();
				intent.setClass(this, MapActivity.class);
				intent.putExtra("intent", 258);
				startActivity(intent);
			} else if (!m_bRoute && loc != null && loc.getLatitude() > 0.0
					&& loc.getLongitude() > 0.0) {
				// m_bRoute is set first so a later location does not load a second route.
				m_bRoute = true;
				GemoPoint start = new GemoPoint((int) loc.getLongitude(),
						(int) loc.getLatitude(),
						MapConstants.getLocationSourceType(loc), 10);
				loc.getTime();
				loc.getAltitude();
				NaviManager.getInstance().getMapController()
						.setAnchorPoint(start);
				NaviManager.getInstance().getMapController()
						.setMyLocationStart(start);
				// 1281 falls in the navi engine range of onCreateDialog.
				showDialog(1281);
				NaviManager.getInstance().getMapController().getStartGemo();
				NaviManager.getInstance().getNaviInterface()
						.setNavi_Handler(m_oHandler);

				// The copy carries the display name plus speed, accuracy, bearing and time for the
				// engine; the plain start is used as anchor and my-location start.
				GemoPoint start_20 = new GemoPoint(start);
				start_20.SetGemoPointSetNameL("我的位置", null, null, -1);
				start_20.SetGemoPointProcess(loc.getSpeed(),
						loc.getAccuracy(), loc.getBearing(), loc.getTime());
				GemoPoint end = NaviManager.getInstance().getMapController()
						.toGemoPoint(
								NaviManager.getInstance().getMapController()
										.getEndPoi());
				// Old path data and both waypoint markers are removed before the
				// new route loads.
				NaviManager.getInstance().getNaviInterface()
						.VNInterfaceDeleteAllPathData();
				NaviManager.getInstance().getMapInfo().removeFirstWaypoint(false);
				NaviManager.getInstance().getMapInfo().removeFirstWaypoint(true);

				// Setting 41 nonzero enables toll roads; setting 14, saved on message 1280,
				// selects the navi mode before data is loaded with m_iCurStatus.
				boolean tollWay = (((Integer) EnaviAplication.getInstance().getIntSettings()
						.get(41)).intValue() != 0);
				NaviManager
						.getInstance()
						.configureNaviByMode(
								((Integer) EnaviAplication.getInstance().getIntSettings()
										.get(14)).intValue(), tollWay);
				NaviManager.getInstance().getNaviInterface()
						.VNInterfaceLoadNaviData(m_iCurStatus, start_20, end);
			}
		}

	}

	/**
	 * bGPS true accepts only a recent location from the gps provider; false accepts any recent
	 * one. Without a usable location it registers for broadcasts, starts the network location
	 * service when not in GPS mode, and shows a positioning dialog under a timeout. Nothing
	 * happens without a location service.
	 */
	private void startPos2Route(boolean bGPS) {
		if (((EnaviAplication) getApplication()).getLocationService() != null) {
			Location loc = ((EnaviAplication) getApplication())
					.getRecentLocation();
			if (loc != null
					&& ((bGPS && loc.getProvider().equals("gps")) || !bGPS)) {
				dealSucLoc2Route(loc);
			} else {
				IntentFilter filter = new IntentFilter();
				// cur_loc is always registered; gps_loc in GPS mode or while status bit 0x10 is set.
				if (bGPS || (m_iCurStatus & 0x10) > 0)
					filter.addAction("gps_loc");
				filter.addAction("cur_loc");
				// bRegister keeps the receiver from being registered a second time while waiting.
				if (!bRegister) {
					try {
						LocalBroadcastManager.getInstance(AroundList.this).registerReceiver(mLBReceiver, filter);
					} catch (Exception e) {
						e.printStackTrace();
					}
					bRegister = true;
				}
				if (!bGPS) {
					((EnaviAplication) getApplication())
							.startCnetLocationService();
				}
				// timeouts in seconds, selected by setting 26
				long[] timeoutValues = { 30L, 60L, 120L, 180L };
				// Any earlier timer is cancelled so only one timeout is pending.
				if (mGeoTimer != null) {
					mGeoTimer.cancel();
					mGeoTimer = null;
				}
				mGeoTimer = new Timer();
				if (bGPS) {
					removeDialog(DIALOG_POS_ING_GPS);
					showDialog(DIALOG_POS_ING_GPS);
				} else {
					removeDialog(DIALOG_POS_ING);
					showDialog(DIALOG_POS_ING);
				}
				// Setting 26 indexes timeoutValues, so only 0 to 3 select a timeout; when missing
				// it is 0. For example 0 waits 30 s and 2 waits 120 s.
				int poitime = 0;
				if (NaviManager.getInstance().getMapActivity().m_App
						.getIntSettings().containsKey(26))
					poitime = ((Integer) NaviManager.getInstance().getMapActivity().m_App
							.getIntSettings().get(26)).intValue();
				// The task runs on the timer thread, so it posts MSG_POS_TIMEOUT_ROUTE to
				// mTimeOutHandler, removing any queued copy first, instead of touching views.
				mGeoTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						try {
							if (bRegister) {
								AroundList.this.unregisterReceiver(mLBReceiver);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						bRegister = false;
						mTimeOutHandler.removeMessages(MSG_POS_TIMEOUT_ROUTE);
						mTimeOutHandler
								.sendEmptyMessage(MSG_POS_TIMEOUT_ROUTE);
					}
				}, 1000 * timeoutValues[poitime]);
			}
		}
	}

	private final int MSG_POS_TIMEOUT_ROUTE = 0;
	private Handler mTimeOutHandler = new Handler() {

		// dispatchMessage is overridden, so messages bypass handleMessage; unless the activity is
		// finishing, the timeout closes the positioning dialogs, releases the screen lock and
		// shows the timeout dialog.
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case MSG_POS_TIMEOUT_ROUTE: {
				AroundList.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (!isFinishing()) {
							removeDialog(DIALOG_POS_ING);
							removeDialog(DIALOG_POS_ING_GPS);
							if (mWakeLock != null && mWakeLock.isHeld())
								setScreen(false);
							removeDialog(DIALOG_POS_TIMEOUT);
							showDialog(DIALOG_POS_TIMEOUT);
						}
					}
				});
				break;
			}
			}
		}

	};

	/**
	 * position is on-page; it is stored for setNavi() and setNaviSim(), then turned into an index
	 * into m_Pois, so row 3 on page 2 with 20 per page is 23.
	 */
	private void setItemClick(int position) {
		PoiListItem poi = (PoiListItem) m_Adapter.getItem(position);
		m_iListItemId = position;
		PoiBase pb = new PoiBase(poi.poi);

		m_App.addPoiRecord(pb, false);
		RouteMapState controller = NaviManager.getInstance()
				.getMapController();
		// With MapNaviState bit 0x10000 and route flag 2, the tapped POI is also added to group 2
		// on the map.
		if ((MapNaviState.getState() & 0x10000) > 0
				&& ((RouteMapState.getFlags() & 2) > 0)) {
			controller.setGroupKey(2);
			controller.addPoiToGroup(pb);
			NaviManager.getInstance().getMapInfo().refresh();
		}

		position = position
				+ (m_PageConTroller.getCurrentPage() - 1) * m_PageConTroller
						.getPageSize();
		// Reporting is wrapped so any failure, such as an index outside m_Pois, is ignored and the
		// map still opens.
		try {
			// 用户搜索
			RequestParams data = new RequestParams();
			data.append(AppState.keyword)
					.append(controller.getRouteSumIndex())
					.append(((PoiBase) m_Pois.get(position)).name)
					.append(((PoiBase) m_Pois.get(position)).id)
					.append(position);
			NaviManager.getInstance().reportEvent(2000404, data);

		} catch (Exception e) {
		}

		// The map gets the whole list and the global index; the title is kept in
		// AppState.lastQuery for setTitle.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("poi", m_Pois);
		bundle.putInt("PoiListType", 0);
		bundle.putInt("PoiListEntry", 2);
		bundle.putInt("PoiListItem", position);
		intent.putExtras(bundle);
		intent.setClass(this, MapActivity.class);
		intent.putExtra("intent", MSG_ACT_RC_ROUTE_POILIST);
		setMapDataType();
		AppState.lastQuery = btn_title.getText().toString();
		startActivity(intent);
	}

	/**
	 * Sets planning mode 2 and hands the search data to the route overlay only when there are
	 * results.
	 */
	private void setMapDataType() {
		if (m_Pois != null && !m_Pois.isEmpty()) {
			NaviManager.getInstance().getMapController()
					.setPlanningMode(2);
			NaviManager.getInstance().getMapController()
					.setRouteOverlay(mASearchData);
		}
	}

	@Override
	protected void saveData(){
		// Overwrites the entity bundle with the keys initView reads when returning with back=true:
		// position, page, flag and search data.
		if (mEntity != null) {
			Bundle bundle = mEntity.getBundle();
			if (bundle != null) {
				bundle.clear();
				bundle.putString("entry", "SearchPoi");
				bundle.putInt("PoiListType", 0);
				bundle.putInt("PoiListEntry", 2);
				bundle.putInt("ListPosition", m_Adapter.getSelectedPosition());
				if (m_PageConTroller != null)
					bundle.putInt("page", m_PageConTroller.getCurrentPage());
				bundle.putBoolean("CAR_SISTANT_FLAG",
						car_sistant_flag);
				if (mASearchData != null)
					bundle.putSerializable("AroundSearchData", mASearchData);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
			break;
		case R.id.ll_poireport:
			Intent it = new Intent();
			it.setClass(this, PoiSubmitActivity.class);
			it.putExtra("POISUBMIT_TYPE", 1);
			startActivityForResult(it, 0);

			break;
		case R.id.title_right:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("poi", m_Pois);
			bundle.putInt("PoiListType", 0);
			bundle.putInt("PoiListEntry", 2);
			// The map opens at the first row of the current page, so page 3 with 20 per page gives
			// 40; without a paginator the key is left out.
			if (m_PageConTroller != null)
				bundle.putInt("PoiListItem", 0
						+ m_PageConTroller.getPageSize()
						* (m_PageConTroller.getCurrentPage() - 1));
			intent.putExtras(bundle);
			intent.setClass(this, MapActivity.class);
			intent.putExtra("intent", MSG_ACT_RC_ROUTE_POILIST);
			setMapDataType();
			AppState.lastQuery = btn_title.getText().toString();
			startActivity(intent);

			break;
		case R.id.btn_prePage:
			// Previous reloads the earlier page's PoiBase rows, resets the offset and scrolls to
			// the top; the visibility below is updated even when there was no earlier page.
			if (m_PageConTroller.isHasPrevious()) {
				m_PageConTroller.toPreviousPage();
				m_Adapter.clear();
				List items = m_PageConTroller.getPageItems();
				int size=items.size();
				for (int i = 0; i < size; i++) {
					Object obj = items.get(i);
					if (obj instanceof PoiBase) {
						m_Adapter.addItem(new PoiListItem(getResources()
								.getDrawable(R.drawable.poiicon201),
								(PoiBase) obj, false, -1, -1,
								((PoiBase) obj).distance));
					}
				}
				int offset = m_PageConTroller.getPageSize()
						* (m_PageConTroller.getCurrentPage() - 1);
				m_Adapter.setOffset(offset);
				if (m_ListView != null) {
					m_ListView.setSelection(0);
				}
			}

			if (!m_PageConTroller.isHasPrevious()) {
				btn_prePage.setVisibility(View.INVISIBLE);
				if (mLLPoiReport != null) {
					mLLPoiReport.setVisibility(View.GONE);
				}
			} else {
				btn_prePage.setVisibility(View.VISIBLE);
				if (mLLPoiReport != null) {
					mLLPoiReport.setVisibility(View.GONE);
				}
			}

			// The report row shows only when there is no next page.
			if (!m_PageConTroller.isHasNext()) {
				btn_nextPage.setVisibility(View.INVISIBLE);

				if (mLLPoiReport != null) {
					mLLPoiReport.setVisibility(View.VISIBLE);
				}
			} else {
				btn_nextPage.setVisibility(View.VISIBLE);
				if (mLLPoiReport != null) {
					mLLPoiReport.setVisibility(View.GONE);
				}
			}
			pageIndex.setText("第" + m_PageConTroller.getCurrentPage() + "页");
			break;
		case R.id.btn_nextPage:
			// Mirrors the previous-page branch, moving with toNextPage.
			if (m_PageConTroller.isHasNext()) {
				m_PageConTroller.toNextPage();
				m_Adapter.clear();
				List items = m_PageConTroller.getPageItems();
				int size=items.size();
				for (int i = 0; i < size; i++) {
					Object obj = items.get(i);
					if (obj instanceof PoiBase) {
						m_Adapter.addItem(new PoiListItem(getResources()
								.getDrawable(R.drawable.poiicon201),
								(PoiBase) obj, false, -1, -1,
								((PoiBase) obj).distance));
					}
				}
				int offset = m_PageConTroller.getPageSize()
						* (m_PageConTroller.getCurrentPage() - 1);
				m_Adapter.setOffset(offset);

				if (m_ListView != null) {
					m_ListView.setSelection(0);
				}
			}

			if (!m_PageConTroller.isHasPrevious()) {
				btn_prePage.setVisibility(View.INVISIBLE);
				if (mLLPoiReport != null) {
					mLLPoiReport.setVisibility(View.GONE);
				}
			} else {
				btn_prePage.setVisibility(View.VISIBLE);
				if (mLLPoiReport != null) {
					mLLPoiReport.setVisibility(View.GONE);
				}
			}

			if (!m_PageConTroller.isHasNext()) {
				btn_nextPage.setVisibility(View.INVISIBLE);

				if (mLLPoiReport != null) {
					mLLPoiReport.setVisibility(View.VISIBLE);
				}
			} else {
				btn_nextPage.setVisibility(View.VISIBLE);
				if (mLLPoiReport != null) {
					mLLPoiReport.setVisibility(View.GONE);
				}
			}
			pageIndex.setText("第" + m_PageConTroller.getCurrentPage() + "页");
			break;
		default:

			// The tapped filter layout's index selects the popup tab, which is then toggled open
			// or shut.
			for (int i = 0; i < btns.length; i++) {
				if (layouts[i].equals(v)) {
					mFilterPopup.selectTab(i);
					mFilterPopup.togglePopup();

				}
			}
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A showing popup is dismissed when the activity stops.
		if (mFilterPopup!=null&&mFilterPopup.getPopupWindow()!=null&&
				mFilterPopup.getPopupWindow().isShowing()) {
			mFilterPopup.getPopupWindow().dismiss();
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The popup is refreshed before the base class handles the new configuration.
		if (mFilterPopup!=null) {
			mFilterPopup.refresh();
		}
		super.onConfigurationChanged(newConfig);
	}
}
