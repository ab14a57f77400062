/*
 * Shows a paginated list of points of interest taken from search results, the collection or the
 * history, chosen by the PoiListType extra, and turns a picked row into either a result for the
 * calling screen or the start of navigation. initListAdapter builds the adapter, puts an optional
 * my-location row or matching cities ahead of the POIs, and pages them twenty at a time through a
 * Paginator, while buildFooter wires the page buttons. Row taps arrive as handler messages that
 * reach setItemClick, which branches on the entry tag. Navigation runs through setNavi, then a fee
 * query or sound check, then startPos2Route waits for a location fix under a timer,
 * dealSucLoc2Route loads route data, and NHandler reacts to the engine's result messages. saveData
 * stores the list, page and position so that initListAdapter can restore them when the activity is
 * reopened with the back extra.
 */
package com.evleria.enavi.Act;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.base.ActivityHandler;
import com.evleria.base.FeatureFlags;
import com.evleria.base.map.MapActivity;
import com.evleria.base.map.MapNaviState;
import com.evleria.base.map.RouteMapState;
import com.evleria.fee.BuyActivity;
import com.evleria.fee.BuyForGnetActivity;
import com.evleria.navi.NaviEngineDialog;
import com.evleria.navi.VNInterface;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.pubobj.RegionNode;
import com.evleria.pubobj.PoiBase;
import com.evleria.pubobj.PoiInDb;
import com.evleria.pubobj.PoiResult;
import com.evleria.weibo.WeiboDialog;
import com.evleria.tools.AppDataDeleteTask;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.MapScaleHelper;
import com.evleria.tools.Paginator;
import com.evleria.traffic.act.TrafficWidgetConfActivity;
import com.evleria.tts.TtsDialogs;
import com.evleria.tts.TtsMessageController;
import com.evleria.user.backup.BackupDialogs;
import com.evleria.user.backup.BackupHelper;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.CustomToast;
import com.evleria.widget.PaddingFixer;
import com.evleria.widget.PoiListAdapter;
import com.evleria.widget.PoiListItem;
import com.evleria.widget.SingleGearLoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AppState;
import unnamed.RequestParams;
import unnamed.CommonDialogs;
import unnamed.MapDialogs;
import unnamed.PosFailStat;
import unnamed.QueryTextUtils;
import unnamed.SearchResult;
import unnamed.SlideDownInAnimator;
import unnamed.SlideDownOutAnimator;
import unnamed.TtsVoiceManager;
import unnamed.ViewSize;
import unnamed.ViewSizeMeasurer;

/**
 * Most fields below are read and written on the UI thread; bRegister is also written from the
 * positioning Timer thread, and the two static fields are shared by every instance of this
 * activity.
 */
public class PoiList extends BaseActivity {

    /**
     * NHandler handles this code by calling setItemClick with msg.arg1 as the adapter position,
     * exactly as it does for the DPAD-centre code 3870.
     */
    public static final int MSG_ONCLICK_TYPE_MAP = 1;

    /**
     * Sent when edit mode is entered in the collection list; NHandler then counts the adapter's
     * selected positions to decide which buttons of the rename/delete bar show.
     */
    public static final int MSG_ONCLICK_TYPE_RENAME = 2;

    /**
     * NHandler handles this code by calling initListAdapter, which rebuilds the whole list from
     * the intent or saved bundle.
     */
    public static final int MSG_FRESH_LIST = 3;

    static final int DIALOG_BASE_NAVI = 512;

    private static final int POILIST_TYPE_BASE_ID = 0;

    /**
     * Values of the PoiListType extra that initListAdapter switches on; only the result,
     * collection, history and collection-choose values create an adapter and a title, while navi
     * history point and subway fall through with nothing set.
     */
    public static final int POILIST_TYPE_RESULT = POILIST_TYPE_BASE_ID + 0;

    public static final int POILIST_TYPE_COLLECTION = POILIST_TYPE_BASE_ID + 1;

    public static final int POILIST_TYPE_HISTORY = POILIST_TYPE_BASE_ID + 2;

    public static final int POILIST_TYPE_COLLECTION_CHOOSE = POILIST_TYPE_BASE_ID + 3;

    public static final int POILIST_TYPE_NAVI_HISTORY_POINT = POILIST_TYPE_BASE_ID + 4;

    public static final int POILIST_TYPE_SUBWAY = POILIST_TYPE_BASE_ID + 5;

    /**
     * The local dialog ids stay below 80, so onCreateDialog skips every external dialog factory
     * for them and reaches its own switch.
     */
    private static final int DLG_BASE = 0;

    private static final int DLG_RENAME_OPTIONS = DLG_BASE + 3;

    private static final int DLG_DELALL_OPTIONS = DLG_BASE + 4;

    private static final int DLG_DELPOI_OPTIONS = DLG_BASE + 5;

    private static final int DLG_ADDCHANNEL_OPTIONS = DLG_BASE + 6;

    private static final int DIALOG_POS_ING = 7;

    private static final int DIALOG_POS_ING_GPS = 8;

    private static final int DIALOG_POS_TIMEOUT = 9;

    /**
     * Read by getAddChannelDialog, which builds its message and the traffic channel request from
     * this item's poi.
     */
    private static PoiListItem m_PoiItem = null;

    /**
     * Adapter position acted on by the rename dialog, setNavi() and setNaviSim; setItemClick
     * stores the clicked position here and the rename button stores the last selected position.
     */
    private static int m_iListItemId = 0;

    /**
     * List position restored from the saved bundle and passed to setSelection; it stays -1 on a
     * fresh start.
     */
    private int mPosition = -1;

    /**
     * One-based page to reopen; initListAdapter advances the new Paginator mPageId - 1 times, so a
     * value of 3 calls toNextPage twice.
     */
    private int mPageId = 1;

    /**
     * Cleared for the route, navi, around, traffic, chat, route-activity and destination entries;
     * it is passed to the adapter's setShowDetail and also hides the map button of the result
     * list.
     */
    private boolean mShowNext = true;

    /**
     * Holds one of the POILIST_TYPE_ values from the PoiListType extra and picks the adapter,
     * title and button set.
     */
    private int nPoiListType = POILIST_TYPE_BASE_ID;

    /**
     * Defaults to -1 when the extra is missing; setMapDataType switches on it to decide how m_Pois
     * is handed to the map controller.
     */
    private int nPoiListEntry = -1;

    private String m_strTitle = null;

    boolean m_isLayoutOnTouch = false;

    int m_isLayoutIndex = 0;

    private TextView tv_poiAddress = null;

    private TextView tv_poiTel = null;

    /**
     * Entry tag from the extras; initListAdapter tests it by prefix, while setItemClick mostly
     * tests exact equality, so "NaviSearch" clears mShowNext through the "Navi" prefix but has its
     * own branch on click.
     */
    private String m_strEntry = null;

    private ListView m_ListView = null;

    private LinearLayout layout = null;

    private LinearLayout item_rename = null;

    private LinearLayout item_delete = null;

    private View item_split = null;

    /**
     * Copy of the POI chosen in the default branch of setItemClick; requests 520 and 521 in
     * onActivityResult retry navigation to it.
     */
    private PoiBase m_PoiBase = null;

    /**
     * Optional "type" extra, passed as both of the first two arguments of setRoute when a row is
     * picked for the route, chat, search or destination callers.
     */
    private int type = 0;

    private PoiListAdapter m_Adapter;

    /**
     * Cleared for RoutePoi entries; buildFooter adds the POI report row only while this is true
     * and the list is a result list.
     */
    private boolean isShowPoiUpload = true;

    /**
     * Pages over the combined list of my-location row or cities followed by POIs; it stays null
     * when that list is empty, so callers that read it check for null first.
     */
    private Paginator m_PageConTroller;

    private static final int pageSize = 20;

    /**
     * Counts taps on the login row; the first tap with network but no stored number starts the
     * assistant load, and every later tap opens the registration or login screen instead.
     */
    private int loginTryCount = 0;

    /**
     * Raw list whose elements are PoiBase or PoiResult; setMapDataType and the title logic look
     * only at the first element to tell which kind the whole list holds.
     */
    private ArrayList m_Pois = null;

    /**
     * RegionNode matches for the search key, placed ahead of the POIs in the paginated list; it is
     * cleared, not nulled, when a later search finds none.
     */
    private ArrayList mCityList = null;

    private String mSearchKey = null;

    /**
     * Set only when no city matches and the search key reads as a location query; it prepends one
     * my-location row, which shifts every POI index by one.
     */
    private boolean mAddMyLocation = false;

    private String mActivityFrom = null;

    private TextView btn_prePage;

    private TextView btn_nextPage;

    private TextView pageIndex;

    private ImageView icon2;

    private LinearLayout layout_page = null;

    private LinearLayout mLLPoiReport = null;

    /**
     * Status bits handed to VNInterfaceLoadNaviData and MapNaviState.setState; setNavi writes 16
     * and setNaviSim writes 128, and bit 0x10 makes the location receiver accept only gps_loc
     * broadcasts.
     */
    private int m_iCurStatus = 1;

    /**
     * Set once a fix has been turned into a route load, so that a second fix during the same
     * attempt does not load route data again; setNavi and the TTS handler reset it.
     */
    private boolean m_bRoute = false;

    /**
     * Size of the rename/delete bar, measured once and reused by the slide animators in NHandler.
     */
    private ViewSize viewSize =null;
    
    /**
     * Selected count seen at the last rename-message update; a value above 1 suppresses the
     * slide-in when the count drops back to 1, because the bar is already on screen.
     */
    private int preCount=-1;

    /**
     * Cap on the rename text; the TextWatcher in getRename cuts longer input back to this many
     * characters.
     */
    private int INPUT_MAX_LENGTH = 20;

    private Toast toast = null;

    /**
     * The most recent footer built by buildFooter; initListAdapter removes it before adding a new
     * one so the list carries a single footer.
     */
    private View m_bFooterView = null;

    int pageID = -1;

    ScrollView m_ScrollView;

    private TextView btn_title = null;

    private ImageButton btn_left = null;

    private ImageButton btn_right = null;

    private boolean isReg = false;

    /**
     * Login row of the collection list; renameview below is the rename/delete bar shown in edit
     * mode, and both are added to the register layout.
     */
    View view = null;

    View renameview = null;

    /**
     * Managed by setScreen; held while a positioning dialog is showing and released when the fix,
     * timeout or cancel arrives.
     */
    private PowerManager.WakeLock mWakeLock = null;

    /**
     * Tracks whether mLBReceiver is registered, so each unregister path runs only after a matching
     * registration.
     */
    private boolean bRegister = false;

    /**
     * Positioning timeout; cancelled when a fix arrives or a positioning dialog is cancelled, and
     * replaced each time startPos2Route starts waiting.
     */
    private Timer mGeoTimer = null;

    /**
     * Final field set to 0 in the constructor, which is the one case the timeout handler reacts
     * to.
     */
    private final int MSG_POS_TIMEOUT_ROUTE;

    private Handler mTimeOutHandler;

    /**
     * A Handler created with no Looper binds to the constructing thread; an activity is
     * constructed on the main thread, which lets the Timer thread post the timeout here.
     */
    public PoiList() {
        MSG_POS_TIMEOUT_ROUTE = 0;
        // 定位超时后提示用户
        mTimeOutHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                // Overriding dispatchMessage means posted Runnables and handleMessage are
                // bypassed; only the what code decides what happens.
                switch (msg.what) {
                case 0:
                    // The handler already runs on the main thread; the extra runOnUiThread call
                    // runs the body immediately in that case.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skipped while finishing because showDialog on a finishing activity
                            // would attach a window to a closing screen.
                            if (!isFinishing()) {
                                // Both positioning dialogs are removed and any earlier timeout
                                // dialog is dropped, so the timeout dialog shown next is built
                                // fresh by onCreateDialog.
                                removeDialog(DIALOG_POS_ING);
                                removeDialog(DIALOG_POS_ING_GPS);
                                removeDialog(DIALOG_POS_TIMEOUT);
                                // Releases the wake lock that the positioning dialog acquired; the
                                // isHeld check avoids releasing a lock that is not held.
                                if (mWakeLock != null && mWakeLock.isHeld()) {
                                    setScreen(false);
                                }
                                showDialog(DIALOG_POS_TIMEOUT);
                            }
                        }
                    });
                    break;
                default:
                    break;
                }
            }
        };
    }

    /**
     * The handler is created before initListAdapter because every adapter and click listener built
     * there captures m_oHandler, and the fee manager is pointed at it so fee results come back
     * here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toast = CustomToast.makeToastFromResource(PoiList.this, R.string.ui_enavi_hint,Toast.LENGTH_SHORT);
        m_oHandler = new NHandler(this);
        NaviManager.getInstance().getFeeManager().setHandler(m_oHandler);
        // requestWindowFeature must come before setContentView, otherwise Android rejects the
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ui_poilist);
        // The title buttons are looked up before initListAdapter, which sets their images,
        // visibility and click listeners.
        View title=findViewById(R.id.top_title);
        btn_left=(ImageButton) title.findViewById(R.id.title_left);
        btn_right=(ImageButton) title.findViewById(R.id.title_right);
        btn_title=(TextView) title.findViewById(R.id.title);
        initListAdapter();
    }

    /**
     * Called again after delete-all, rename, backup result 7340034, MSG_FRESH_LIST and request
     * 517; each call creates a new adapter and rebuilds the footer, title and empty state from the
     * bundle.
     */
    private void initListAdapter() {
        m_ListView = (ListView) findViewById(R.id.poilist);
        PaddingFixer fixer = PaddingFixer.getInstance();
        fixer.fixListViewPadding(m_ListView);
        layout = (LinearLayout) findViewById(R.id.register);
        layout_page = (LinearLayout) findViewById(R.id.ll_page);
        Bundle bundle;
        // When reopened with the back extra and a saved entity, the bundle written by saveData
        // supplies the list, position and page; without a saved bundle it falls back to the intent
        // extras.
        if (getIntent().getBooleanExtra("back", false) && mEntity != null) {
            bundle = mEntity.getBundle();
            if (bundle != null) {
                m_Pois = (ArrayList) bundle.getSerializable("pois");
                mPosition = bundle.getInt("ListPosition");
                mPageId = bundle.getInt("page", 1);
            } else {
                bundle = this.getIntent().getExtras();
            }
        } else {
            bundle = this.getIntent().getExtras();
        }

        // The chosen bundle is used without a null check, so the activity must be started with
        // extras or restored from saveData.
        m_strEntry = bundle.getString("entry");

        nPoiListType = bundle.getInt("PoiListType", POILIST_TYPE_BASE_ID);
        nPoiListEntry = bundle.getInt("PoiListEntry", -1);

        if (bundle.containsKey("type")) {
            type = bundle.getInt("type");
        }
        // RoutePoi callers get no POI report row in the footer.
        if (m_strEntry != null && m_strEntry.startsWith("RoutePoi")) {
            isShowPoiUpload = false;
        }
        // Prefix tests, so "NaviSearch" and "NaviPoi" match "Navi" here and also lose the detail
        // and map buttons.
        if (m_strEntry != null && (m_strEntry.startsWith("RoutePoi") || m_strEntry.startsWith("Navi"))) {
            mShowNext = false;
        } else if (m_strEntry != null
                && (m_strEntry.startsWith("AroundPoi") || m_strEntry.startsWith("TrafficWidgetConActivity") || m_strEntry
                        .startsWith("ChatPoi") || m_strEntry.startsWith("RouteActivity") || m_strEntry
                        .startsWith("DestinationActivity"))) {
            mShowNext = false;
        }
        switch (nPoiListType) {

        // Search results come in the "pois" extra; when reopened with the back extra the same key
        // is read again from the saved bundle.
        case POILIST_TYPE_RESULT: {

            m_Adapter = new PoiListAdapter(PoiList.this, POILIST_TYPE_RESULT, m_oHandler);
            m_Adapter.setShowDetail(mShowNext);
            layout.setVisibility(View.GONE);
            m_strTitle = "结果列表";

            m_Pois = (ArrayList) bundle.getSerializable("pois");
            mActivityFrom = bundle.getString("activityFrom");
            mSearchKey = bundle.getString("searchKey");
            // Cities are searched only when the caller is MapSearchAct and a key exists; for any
            // other caller mCityList stays null and no row is prepended.
            if (!TextUtils.isEmpty(mActivityFrom) && mActivityFrom.equals("com.evleria.enavi.Act.MapSearchAct")
                    && !TextUtils.isEmpty(mSearchKey)) {
                // A non-empty city match wins; only when none is found is the key checked for a
                // location query, so cities and the my-location row never appear together.
                ArrayList<RegionNode> list = NaviManager.getInstance().getStatsCollector().searchCities(mSearchKey);
                if (list != null && list.size() > 0) {
                    mCityList = list;
                } else {
                    if (mCityList != null) {
                        mCityList.clear();
                    }
                    mAddMyLocation = QueryTextUtils.isLocationQuery(mSearchKey);
                }
            }
            btn_left.setImageResource(R.drawable.ui_title_btn_back);
            // The map button shows only when details are allowed and there is at least one result
            // to plot.
            if (mShowNext) {
                if (m_Pois == null || m_Pois.size() == 0) {
                    btn_right.setVisibility(View.INVISIBLE);
                } else {
                  btn_right.setImageResource(R.drawable.ui_title_right_map_selector);
                  btn_right.setVisibility(View.VISIBLE);
                }
            } else {
                btn_right.setVisibility(View.INVISIBLE);
            }
            // Back goes through onKeyDown with the back key code, so the title button behaves like
            // the hardware back key.
            btn_left.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onKeyDown(KeyEvent.KEYCODE_BACK, null);
                }
            });
            // Opens the map positioned at the first POI of the current page, handing over the
            // whole list and its type.
            btn_right.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("poi", m_Pois);
                    bundle.putInt("PoiListType", nPoiListType);
                    bundle.putInt("PoiListEntry", nPoiListEntry);
                    if (m_PageConTroller!=null) {
						// Offset of the page's first row in the combined list; leading rows are
						// then subtracted to get an index into m_Pois, so on page 2 with three
						// cities 20 becomes 17, and with the my-location row it becomes 19.
						int index = m_PageConTroller.getPageSize()* (m_PageConTroller.getCurrentPage() - 1);
                        if (mCityList != null) {
                            if (mAddMyLocation){
							    index--;
                            } else if (mCityList != null) {
                                if (mCityList.size() <= m_PageConTroller.getPageSize()
                                        * (m_PageConTroller.getCurrentPage() - 1)) {
                                    index = index - mCityList.size();
                                } else {
                                    index = 0;
                                }
                            }
                        }
                        // Paginator is non-null here, so the index is always stored when this
                        // branch runs.
                        if (m_PageConTroller!=null) {
                    	     index = index+0;
                    	     bundle.putInt("PoiListItem", index);
					    }
                        intent.putExtras(bundle);
                        intent.setClass(PoiList.this, com.evleria.base.map.MapActivity.class);
                        intent.putExtra("intent", MSG_ACT_RC_ROUTE_POILIST);
                        // setMapDataType must run before the map starts so that the map controller
                        // already holds the POI list or overlay it is told to show.
                        setMapDataType();
                        PoiList.this.startActivity(intent);
                    }
                }
            });

            break;
        }
        // Collection list with edit mode: the right button toggles the adapter lock, the login row
        // backs up the collection, and the rename/delete bar acts on checked rows.
        case POILIST_TYPE_COLLECTION: {
            m_Adapter = new PoiListAdapter(PoiList.this, POILIST_TYPE_COLLECTION, m_oHandler);
            m_Adapter.setShowDetail(mShowNext);
            m_Pois = new ArrayList();
            m_strTitle = "收藏夹";
            btn_left.setImageResource(R.drawable.ui_title_btn_back);
            btn_right.setVisibility(View.VISIBLE);
            btn_right.setImageResource(R.drawable.image_shoucang_rename);
            // Walks the stored collection from last to first, so the most recently stored entry is
            // shown first.
            for (int i = m_App.loadCollections().size() - 1; i >= 0; i--) {
                m_Pois.add(((PoiInDb) m_App.loadCollections().get(i)).poi);
            }
            // The register layout is emptied first so that repeated calls to initListAdapter do
            // not stack further login rows or bars.
            layout.removeAllViews();
            view = LayoutInflater.from(PoiList.this)
                    .inflate(R.layout.backup_recover_item, null);
            layout.addView(view);
            view.clearFocus();
            final LinearLayout layout = (LinearLayout) view.findViewById(R.id.namePasswordChange);
            renameview = LayoutInflater.from(this).inflate(R.layout.backup_rename_delete_item, null);
            renameview.setVisibility(View.GONE);
            this.layout.addView(renameview);
            renameview.clearFocus();
            // Measured once while the bar is still hidden; later rebuilds reuse the cached size.
            if (viewSize == null) {			
				ViewSizeMeasurer viewSizeMeasurer = new ViewSizeMeasurer(renameview);
				viewSize = viewSizeMeasurer.measure();
			}
            item_rename = (LinearLayout) renameview.findViewById(R.id.item_rename);
            item_delete = (LinearLayout) renameview.findViewById(R.id.item_delete);
            item_split =  renameview.findViewById(R.id.iv_split);
            // A newly built adapter decides which row shows: the bar when locked, the login row
            // when not.
            if (m_Adapter.isLocked()) {
            	view.setVisibility(View.GONE);
            	renameview.setVisibility(View.VISIBLE);
            } else {
            	view.setVisibility(View.VISIBLE);
            	renameview.setVisibility(View.GONE);
            }
            btn_left.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PoiList.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                }
            });
            // Toggles edit mode; both notify calls force every row to be rebuilt, so row
            // checkboxes appear or disappear straight away.
            btn_right.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	// Entering edit mode hides both rows and sends MSG_ONCLICK_TYPE_RENAME, which
                	// with no selection plays the slide-out on the bar.
                	if (!m_Adapter.isLocked()) {
                		view.setVisibility(View.GONE);
                        renameview.setVisibility(View.GONE);
                        m_Adapter.setLocked(true);
                        btn_right.setImageResource(R.drawable.image_shoucang_finish);
                        m_oHandler.sendEmptyMessage(MSG_ONCLICK_TYPE_RENAME);
					} else {
						// Leaving edit mode reports an event with one empty parameter before
						// restoring the login row and the rename icon.
						RequestParams data=new RequestParams();
						data.append("");
						NaviManager.getInstance().reportEvent(2150003, data);
						view.setVisibility(View.VISIBLE);
						renameview.setVisibility(View.GONE);
						m_Adapter.setLocked(false);
						 btn_right.setImageResource(R.drawable.image_shoucang_rename);
					}
                    m_Adapter.notifyDataSetChanged();
                    m_Adapter.notifyDataSetInvalidated();
                }
            });
            
            // 手机号登陆
            layout.setOnClickListener(new View.OnClickListener() {
                // A stored number other than empty or the text "null" counts as signed in and
                // opens backup dialog 7340040, which onCreateDialog routes to BackupDialogs.
                @Override
                public void onClick(View v) {
                    RequestParams data=new RequestParams();
					data.append("");
					NaviManager.getInstance().reportEvent(2150001, data);
                    if (!TextUtils.isEmpty(HttpHelper.mdn) && !"null".equals(HttpHelper.mdn)) {
                        m_App.loadCollections();
                        showDialog(7340040);
                    } else if (!HttpHelper.isNetworkAvailable(PoiList.this)) {
                        toast.setText("当前网络不可用，请连接网络后再试");
                        toast.show();
                    } else if (loginTryCount==0) {
                        // First attempt with network: the assistant load is started with this
                        // activity's handler so that its result comes back through NHandler.
                        NaviManager
						.getInstance().getShManager()
						.setHandler(m_oHandler);
				        NaviManager.getInstance().getShManager()
						.startSistantLoad(PoiList.this);
                        loginTryCount++;
					} else {
                        // Later attempts open a screen with bByUser set; the cxcc value "0"
                        // selects phone registration, any other value the login screen.
                        Bundle b = new Bundle();
                        b.putBoolean("bByUser", true);
                        Intent intent = new Intent();
                        if (HttpHelper.cxcc.equals("0")) {
                            intent.setClass(PoiList.this, RegisterByPhoneNumber.class);
                        } else {
                            intent.setClass(PoiList.this, LoadActivity.class);
                        }
                        intent.putExtras(b);
                        startActivity(intent, true);
                    }
                }
            });
            // When every row is checked the delete-all dialog is used, which clears the whole
            // store; otherwise only the checked positions are deleted.
            item_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (m_Adapter.getSelectedPositions() != null){
						if (m_Adapter.getSelectedPositions().size() == m_Adapter.getCount()) {
							showDialog(DLG_DELALL_OPTIONS);
						}else {
							showDialog(DLG_DELPOI_OPTIONS);
						}
					}
				}
			});
            // Acts on the most recently checked row; NHandler shows this button only while exactly
            // one row is checked.
            item_rename.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					m_iListItemId = (Integer) m_Adapter.getSelectedPositions().lastElement();
		            // onCreateDialog caches dialogs by id, so the old rename dialog is removed to
		            // rebuild it with the current item's name.
		            removeDialog(DLG_RENAME_OPTIONS);
		            showDialog(DLG_RENAME_OPTIONS);
				}
			});
            break;
        }
        // History rows, newest first; there is no edit mode and the right button stays hidden.
        case POILIST_TYPE_HISTORY: {
            m_Adapter = new PoiListAdapter(PoiList.this, POILIST_TYPE_HISTORY, m_oHandler);
            m_Adapter.setShowDetail(mShowNext);
            m_Pois = new ArrayList();
            m_strTitle = "从历史记录选择";
            for (int i = m_App.loadHistory().size() - 1; i >= 0; i--) {
                m_Pois.add(((PoiInDb) m_App.loadHistory().get(i)).poi);
            }
            btn_left.setImageResource(R.drawable.ui_title_btn_back);
            btn_right.setVisibility(View.INVISIBLE);
            btn_right.setImageResource(R.drawable.ui_title_btn_close);
            btn_left.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PoiList.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                }
            });
            break;
        }
        // Same source and order as the collection list but read-only, for picking a POI for
        // another screen.
        case POILIST_TYPE_COLLECTION_CHOOSE: {

            m_Adapter = new PoiListAdapter(PoiList.this, POILIST_TYPE_COLLECTION_CHOOSE, m_oHandler);
            m_Adapter.setShowDetail(mShowNext);
            m_Pois = new ArrayList();
            m_strTitle = "从收藏夹选择";
            for (int i = m_App.loadCollections().size() - 1; i >= 0; i--) {
                m_Pois.add(((PoiInDb) m_App.loadCollections().get(i)).poi);
            }
            btn_left.setImageResource(R.drawable.ui_title_btn_back);
            btn_right.setVisibility(View.INVISIBLE);
            btn_right.setImageResource(R.drawable.ui_title_btn_close);
            btn_left.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PoiList.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                }
            });
            break;
        }
        // No adapter, title or listener is set for this type.
        case POILIST_TYPE_NAVI_HISTORY_POINT:
            break;
        default:
            break;
        }
        btn_left.setNextFocusDownId(R.id.poilist);
        btn_right.setNextFocusDownId(R.id.poilist);
        // For result lists the title is the last query when the list is empty or not made of
        // PoiBase, and the keyword otherwise; the fixed title is used when that text is empty.
        if(nPoiListType==POILIST_TYPE_RESULT){
        	if (m_Pois== null||m_Pois.isEmpty()||!(m_Pois.get(0) instanceof PoiBase)) {
        		if(TextUtils.isEmpty(AppState.lastQuery)){
        			btn_title.setText(m_strTitle);
        		}else{
        			btn_title.setText(AppState.lastQuery);
        		}
        			
			}else{
				if(TextUtils.isEmpty(AppState.keyword)){
					btn_title.setText(m_strTitle);
        		}else{
        			btn_title.setText(AppState.keyword);
        		}
			}
        }else{
        	btn_title.setText(m_strTitle);
        }
        
        TextView tv_tips = (TextView) findViewById(R.id.tv_tips);
        ScrollView scrollview_tips = (ScrollView) findViewById(R.id.scrollview_tips);
        fixer.fixScrollViewPadding(scrollview_tips);
        // The list shows when there are POIs, a my-location row or at least one city; otherwise
        // the tips text replaces it.
        if ((m_Pois != null && m_Pois.size() != 0) || mAddMyLocation || (mCityList != null && mCityList.size() > 0)) {
            tv_tips.setVisibility(View.GONE);
            scrollview_tips.setVisibility(View.GONE);
            m_ListView.setVisibility(View.VISIBLE);
        	// Combined order is the my-location row or the cities, then the POIs; this order is
        	// what every index calculation below relies on.
        	ArrayList tmpList = new ArrayList();
        	if (mAddMyLocation) {
        		tmpList.add(new PoiListItem("我的位置"));
			} else if (mCityList != null) {
				tmpList.addAll(mCityList);
			}
        	if (m_Pois != null) {
        		tmpList.addAll(m_Pois);
        	}
            // Pages hold twenty entries, so 45 combined rows give pages of 20, 20 and 5.
            m_PageConTroller = new Paginator(tmpList, pageSize);

            // Restores the saved page; if the list has shrunk, advancing stops at the last page
            // instead of failing.
            for (int i = 1; i < mPageId; i++) {
                if (m_PageConTroller.isHasNext()) {
                    m_PageConTroller.toNextPage();
                }
            }
            // Each page item becomes an adapter row; PoiBase rows carry a distance only when one
            // is known and the title is the result-list title.
            List ls = m_PageConTroller.getPageItems();
            if ((ls != null) && (!ls.isEmpty())) {
                int size = ls.size();
                for (int i = 0; i < size; i++) {
                		// With mAddMyLocation set, row 0 of the built page becomes the my-location
                		// item and the adapter is switched to its my-location mode.
                		if (mAddMyLocation && i == 0) {
                			m_Adapter.addItem(new PoiListItem("我的位置"));
                			m_Adapter.setMode(PoiListAdapter.PoiDisplayMode.MyLocation);
						}else if (ls.get(i) instanceof PoiBase) {
                        // A distance of -1 marks an unknown distance, so those rows use the
                        // constructor without the distance argument.
                        if ((((PoiBase) ls.get(i)).distance != -1) && m_strTitle.equals("结果列表")) {
                            m_Adapter.addItem(new PoiListItem(getResources().getDrawable(R.drawable.poiicon201),
                                    ((PoiBase) ls.get(i)), false, -1, -1, ((PoiBase) ls.get(i)).distance));
                        } else {                        	
                        	m_Adapter.addItem(new PoiListItem(getResources().getDrawable(R.drawable.poiicon201),
                                    ((PoiBase) ls.get(i)), false, -1, -1));
                        }
                    }else if (!TextUtils.isEmpty(mSearchKey) && ls.get(i) instanceof RegionNode) {
						// City rows set the adapter's city mode to the number of matching cities
						// before each one is added.
						if (ls.get(i) != null) {
							ArrayList<RegionNode> city = NaviManager.getInstance().getStatsCollector().searchCities(mSearchKey);
							m_Adapter.setCityMode(city.size());
							m_Adapter.addItem(new PoiListItem(city.get(i).name, city.get(i)));
						}
					}else {
                        // Any row that is neither PoiBase nor a city row is treated as a PoiResult
                        // and takes its POI and distance from it.
                        m_Adapter.addItem(new PoiListItem(getResources().getDrawable(R.drawable.poiicon201),
                                ((PoiResult) ls.get(i)).getPoi(), false, -1, -1, ((PoiResult) ls.get(i)).getDistance()));
                    }
                }
                // With at least twenty POIs the footer is asked for its load area; buildFooter
                // still hides it when there is neither a previous nor a next page.
                if (m_Pois != null && m_Pois.size() >= pageSize) {
                    m_ListView.removeFooterView(m_bFooterView);
                    m_ListView.addFooterView(buildFooter(true));
                } else {
                    m_ListView.removeFooterView(m_bFooterView);
                    m_ListView.addFooterView(buildFooter(false));
                }
                // Computes the m_Pois index of the page's first row for setBaseIndex; on page 1
                // with three cities the cities exceed the offset 0, so the base is 0.
                int index = 0;
                int baseIndex = 0;
                index = m_PageConTroller.getPageSize() * (m_PageConTroller.getCurrentPage() - 1);
                if (mCityList != null) {
                    if (mAddMyLocation){
                        baseIndex = index - 1;
                    } else  if (mCityList != null) {
                        if (mCityList.size() <= m_PageConTroller.getPageSize()
                                * (m_PageConTroller.getCurrentPage() - 1)) {
                            baseIndex = index - mCityList.size();
                        } else {
                            baseIndex = 0;
                        }

                    }else{
                       baseIndex =index; 
                    }
                }else{
                  baseIndex =index; 
                }
                m_Adapter.setBaseIndex(baseIndex);
                m_ListView.setAdapter(m_Adapter);
                m_ListView.postInvalidate();
            }
            // Restores the saved scroll position; on a fresh start this is -1.
            m_ListView.setSelection(mPosition);
        } else {
            // Empty state: the tips text names the list, the chooser gets its own text, and the
            // collection hides its edit button since there is nothing to edit.
            m_ListView.setVisibility(View.GONE);
            scrollview_tips.setVisibility(View.VISIBLE);
        	tv_tips.setVisibility(View.VISIBLE);
        	scrollview_tips.setVisibility(View.VISIBLE);
        	if(nPoiListType==POILIST_TYPE_COLLECTION_CHOOSE){
        		tv_tips.setText("收藏夹为空！");
        	}else{
        		tv_tips.setText(m_strTitle+"为空！");
        	}
        	
        	if(nPoiListType==POILIST_TYPE_COLLECTION)
        		btn_right.setVisibility(View.INVISIBLE);
        }
        
        // Handles the DPAD centre key for keyboard and trackball users.
        m_ListView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (view instanceof ListView) {
                        ListView listView = (ListView) view;
                        listView.getFocusedChild();
                        if (listView.getAdapter() instanceof PoiListAdapter) {
                        	// In edit mode the centre key toggles the row's checkbox; otherwise it
                        	// sends 3870 with the selected position, which NHandler passes to
                        	// setItemClick.
                        	if (((PoiListAdapter)listView.getAdapter()).isLocked()) {
								((CheckBox)listView.getSelectedView().findViewById(R.id.cb_item)).performClick();
							}else {
	                            m_oHandler.sendMessage(m_oHandler.obtainMessage(3870,
	                                    listView.getSelectedItemPosition(), 0));
							}
                        }
                    }
                }
                // Returning false lets the ListView handle the key as well.
                return false;
            }
        });
        // 列表焦点状态变化监听
        m_ListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Moving focus into the selected row lets views inside that row receive it instead of
            // the list itself.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (view != null) {
                    view.clearFocus();
                    view.requestFocus();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Inflates a new footer on every call and stores it in m_bFooterView, so the caller can remove
     * it before adding the next one.
     */
    private View buildFooter(boolean isRefreshing) {
        m_bFooterView = LayoutInflater.from(PoiList.this).inflate(R.layout.ui_poilist_pagination, null);
        m_bFooterView.clearFocus();
        LinearLayout load_id = (LinearLayout) m_bFooterView.findViewById(R.id.load_id);
        // The load area shows only when requested and there is another page in either direction;
        // with 25 rows there are two pages, so it stays visible.
        if (isRefreshing) {
            load_id.setVisibility(View.VISIBLE);
        } else {
            load_id.setVisibility(View.GONE);
        }
        if (!m_PageConTroller.isHasPrevious() && !m_PageConTroller.isHasNext()) {
            load_id.setVisibility(View.GONE);
        }
        
        // The POI report row exists only for result lists with uploads allowed; it starts hidden
        // and the next-page logic shows it on the last page.
        if(nPoiListType==POILIST_TYPE_RESULT){
            
            if(isShowPoiUpload){
                mLLPoiReport = (LinearLayout) m_bFooterView.findViewById(R.id.ll_poireport);
                TextView tv_poireport = (TextView) m_bFooterView.findViewById(R.id.tv_poireport);
                tv_poireport.setText(Html.fromHtml("没搜到想要的结果，马上添加该地点"));
                tv_poireport.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        mLLPoiReport.performClick();
                    }
                });
                // Tapping the report text is forwarded to the row so both share one handler.
                mLLPoiReport.setVisibility(View.GONE);
                mLLPoiReport.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(PoiList.this, PoiSubmitActivity.class);
                        intent.putExtra("POISUBMIT_TYPE", 1);
                        // Opens the POI submission screen with request code 0, which
                        // onActivityResult treats through its default branch.
                        PoiList.this.startActivityForResult(intent, 0);
                    }
                });
            }
        }
        
        // On the first page the previous button is greyed out and disabled.
        btn_prePage = (TextView) m_bFooterView.findViewById(R.id.btn_prePage);
        if (!m_PageConTroller.isHasPrevious()) {
            btn_prePage.setTextColor(PoiList.this.getResources().getColor(R.drawable.divider_line));
            btn_prePage.setEnabled(false);
        }
        pageIndex = (TextView) m_bFooterView.findViewById(R.id.tv_pageIndex);

        // Page label as current over total, for example "2/3" on the second of three pages.
        pageIndex.setText(m_PageConTroller.getCurrentPage() + "/" + m_PageConTroller.getTotalPages());

        // Moves back one page, refills the adapter from that page's items and recomputes its base
        // index.
        btn_prePage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// When already on the first page the list is left alone and only the button states
            	// below are refreshed.
            	if (m_PageConTroller.isHasPrevious()) {
                    m_PageConTroller.toPreviousPage();
                    m_Adapter.clear();
                    List ls = m_PageConTroller.getPageItems();
                    int size = ls.size();
                    for (int i = 0; i < size; i++) {
                        if (ls.get(i) instanceof PoiBase) {
                            if ((((PoiBase) ls.get(i)).distance != -1) && m_strTitle.equals("结果列表")) {
                                m_Adapter.addItem(new PoiListItem(getResources().getDrawable(R.drawable.poiicon201),
                                        ((PoiBase) ls.get(i)), false, -1, -1, ((PoiBase) ls.get(i)).distance));
                            } else {
                            	m_Adapter.addItem(new PoiListItem(getResources().getDrawable(R.drawable.poiicon201),((PoiBase)ls.get(i)),false,-1,-1));
                            }
                        } else if (!TextUtils.isEmpty(mSearchKey) && ls.get(i) instanceof RegionNode) {
        					if (ls.get(i) != null) {
        						RegionNode city = (RegionNode) ls.get(i);
        						m_Adapter.addCity();
        						m_Adapter.addItem(new PoiListItem(city.name, city));
        					}
        				}else {
                            m_Adapter.addItem(new PoiListItem(getResources().getDrawable(R.drawable.poiicon201),
                                    ((PoiResult) ls.get(i)).getPoi(), false, -1, -1, ((PoiResult) ls.get(i)).getDistance()));
                        }
                    }
                    // Here the my-location row is checked first regardless of mCityList; on page 3
                    // with two cities the base is 40 - 2 = 38.
                    int index = m_PageConTroller.getPageSize() * (m_PageConTroller.getCurrentPage() - 1);
                    if (mAddMyLocation){
                        index = index - 1;
                    } else                     	
                        if(mCityList!=null){
                   	if(mCityList.size()>m_PageConTroller.getPageSize()
                                * (m_PageConTroller.getCurrentPage() - 1)){
                		 index = 0;
                   	}else{
                   		 index = index - mCityList.size();
                   	}
                   }
                   m_Adapter.setBaseIndex(index);
                    if(m_ListView !=null){
                    	m_ListView.setSelection(0);
                    }
                }
            	
                // Button states and the report row are refreshed after each move; the report row
                // shows only when there is no next page.
                if (!m_PageConTroller.isHasPrevious()) {
                    btn_prePage.setTextColor(PoiList.this.getResources().getColor(R.drawable.divider_line));//设置为灰
                    btn_prePage.setEnabled(false);
                    if(mLLPoiReport!=null){
                        mLLPoiReport.setVisibility(View.GONE);
                    }
                } else {
                    btn_prePage.setTextColor(PoiList.this.getResources().getColor(R.color.defaulttextcolor));
                    btn_prePage.setEnabled(true);
                    if(mLLPoiReport!=null){
                        mLLPoiReport.setVisibility(View.GONE);
                    }
                }
                if (!m_PageConTroller.isHasNext()) {
                    btn_nextPage.setTextColor(PoiList.this.getResources().getColor(R.drawable.divider_line));
                    btn_nextPage.setEnabled(false);
                    if(mLLPoiReport!=null){
                        mLLPoiReport.setVisibility(View.VISIBLE);
                    }
                } else {
                    btn_nextPage.setTextColor(PoiList.this.getResources().getColor(R.color.defaulttextcolor));
                    btn_nextPage.setEnabled(true);
                    if(mLLPoiReport!=null){
                        mLLPoiReport.setVisibility(View.GONE);
                    }
                }
                
                // The label is refreshed even when the page did not change.
                pageIndex.setText(m_PageConTroller.getCurrentPage() + "/" + m_PageConTroller.getTotalPages());

            }
        });

        // The next button is disabled on the last page, and the report row is shown there from the
        // start.
        btn_nextPage = (TextView) m_bFooterView.findViewById(R.id.btn_nextPage);
        if (!m_PageConTroller.isHasNext()) {
            btn_nextPage.setTextColor(PoiList.this.getResources().getColor(R.drawable.divider_line));
            btn_nextPage.setEnabled(false);
            if(mLLPoiReport!=null){
                mLLPoiReport.setVisibility(View.VISIBLE);
            }
        }
        btn_nextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the previous-page handler. Here PoiResult and RegionNode are matched
                // explicitly, and rows of other types are skipped.
                if (m_PageConTroller.isHasNext()) {
                    m_PageConTroller.toNextPage();
                    m_Adapter.clear();
                    List ls = m_PageConTroller.getPageItems();
                    int size = ls.size();
                    for (int i = 0; i < size; i++) {
                        if (ls.get(i) instanceof PoiBase) {
                            if ((((PoiBase) ls.get(i)).distance != -1) && m_strTitle.equals("结果列表")) {
                                m_Adapter.addItem(new PoiListItem(getResources().getDrawable(R.drawable.poiicon201),
                                        ((PoiBase) ls.get(i)), false, -1, -1, ((PoiBase) ls.get(i)).distance));
                            } else {
                            	m_Adapter.addItem(new PoiListItem(getResources().getDrawable(R.drawable.poiicon201),((PoiBase)ls.get(i)),false,-1,-1));
                            }
                        } else if (ls.get(i) instanceof PoiResult) {
                            m_Adapter.addItem(new PoiListItem(getResources().getDrawable(R.drawable.poiicon201),
                                    ((PoiResult) ls.get(i)).getPoi(), false, -1, -1, ((PoiResult) ls.get(i)).getDistance()));
                        } else if (ls.get(i) instanceof RegionNode) {
                            RegionNode city = (RegionNode) ls.get(i);
                            m_Adapter.addCity();
                            m_Adapter.addItem(new PoiListItem(city.name, city));
                        }
                    }
		    // Same base index rule as the previous-page handler; on page 2 with the my-location
		    // row the base is 19.
		    int index = m_PageConTroller.getPageSize() * (m_PageConTroller.getCurrentPage() - 1);
		    if (mAddMyLocation){
		        index = index - 1;
		    }else
                    	if(mCityList!=null){
                   	if(mCityList.size()>m_PageConTroller.getPageSize()
                                * (m_PageConTroller.getCurrentPage() - 1)){
                		 index = 0;
                   	}else{
                   		 index = index - mCityList.size();
                   	}
                   }
                    // Selection returns to the top so the new page starts at its first row.
                    m_Adapter.setBaseIndex(index);
                    if(m_ListView !=null){
                    	m_ListView.setSelection(0);
                    }
                }
                
                if (!m_PageConTroller.isHasPrevious()) {
                    btn_prePage.setTextColor(PoiList.this.getResources().getColor(R.drawable.divider_line));
                    btn_prePage.setEnabled(false);
                    if(mLLPoiReport!=null){
                        mLLPoiReport.setVisibility(View.GONE);
                    }
                } else {
                    btn_prePage.setTextColor(PoiList.this.getResources().getColor(R.color.defaulttextcolor));
                    btn_prePage.setEnabled(true);
                    if(mLLPoiReport!=null){
                        mLLPoiReport.setVisibility(View.GONE);
                    }
                }
                if (!m_PageConTroller.isHasNext()) {
                    btn_nextPage.setTextColor(PoiList.this.getResources().getColor(R.drawable.divider_line));
                    btn_nextPage.setEnabled(false);
                    if(mLLPoiReport!=null){
                        mLLPoiReport.setVisibility(View.VISIBLE);
                    }
                } else {
                    btn_nextPage.setTextColor(PoiList.this.getResources().getColor(R.color.defaulttextcolor));
                    btn_nextPage.setEnabled(true);
                    if(mLLPoiReport!=null){
                        mLLPoiReport.setVisibility(View.GONE);
                    }
                }
                pageIndex.setText(m_PageConTroller.getCurrentPage() + "/" + m_PageConTroller.getTotalPages());

            }
        });

        // Returned to initListAdapter, which adds it as the list footer.
        return m_bFooterView;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids are routed by range from the highest threshold down, so each factory owns the ids
        // above its threshold and up to the next one. For example, 7340040 goes to BackupDialogs,
        // 2050 to WeiboDialog, 1281 to NaviEngineDialog, and 84, 96, 118 and 119 to
        // CommonDialogs. Reordering these checks would send ids to the wrong factory.
        if (id > 7340032) {
            return BackupDialogs.createDialog(this, m_oHandler, id);
        }

        if (id > 32768) {
            return TtsVoiceManager.createDialog(this, id);
        }

        if (id > 2048) {
            return WeiboDialog.onCreateDialog(this, id);
        }

        if (id > 1536) {
            return TtsDialogs.createDialog(this, m_oHandler, id);
        }

        if (id > 1280) {
            return (NaviEngineDialog.onCreateDialog(this, id));
        }

        // Ids from 80 up that CommonDialogs does not build fall through to the switch below and
        // end in super.onCreateDialog. The local DLG_ and DIALOG_POS_ ids stay below 80, so they
        // never reach a factory.
        if (id >= 80) {
            // A null result means CommonDialogs does not own this id; removeDialog clears any
            // cached entry before the id goes on to the local switch.
            Dialog dialog = CommonDialogs.createDialogById(this, m_oHandler, id);
            if (dialog != null) {
                return dialog;
            } else {
                removeDialog(id);
            }
        }
        // Local dialogs for rename, delete, traffic channel and the three positioning states.
        switch (id) {
        case DLG_RENAME_OPTIONS:
            return getRename();
        // Clears all stored history or collections according to the list type and then rebuilds
        // the list from storage.
        case DLG_DELALL_OPTIONS: {
            CustomAlertDialog dlg = new CustomAlertDialog(PoiList.this);
            dlg.setTitle("提示");
            dlg.setMessage("您确定要全部删除吗？");
            dlg.setPositiveBackground(R.drawable.btn_red_selector);
            dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (POILIST_TYPE_HISTORY == nPoiListType) {
                        m_App.clearAllHistory();
                    } else if (POILIST_TYPE_COLLECTION == nPoiListType) {
                        m_App.clearAllCollections();
                    }
                    // The rebuild reads the emptied store, so the empty-state tips are shown.
                    initListAdapter();

                }
            });
            dlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            return dlg;
        }
        case DLG_ADDCHANNEL_OPTIONS:
            return getAddChannelDialog();
        // Deletes only the checked positions, on a background task that reports back through
        // m_oHandler.
        case DLG_DELPOI_OPTIONS: {
            CustomAlertDialog dlg = new CustomAlertDialog(PoiList.this);
            dlg.setTitle("提示");
            dlg.setPositiveBackground(R.drawable.btn_red_selector);
            dlg.setMessage("您确定要删除吗？");
            dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	if (m_Adapter.getSelectedPositions() != null) {
                		// A new cached pool is created on each confirmation and the delete task is
                		// run on it.
                		ExecutorService mExes = Executors.newCachedThreadPool();
                		AppDataDeleteTask mTask = new AppDataDeleteTask(PoiList.this, m_oHandler);
                		mTask.executeOnExecutor(mExes, m_Adapter.getSelectedPositions()); 
                	}
                }
            });
            dlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });

            return dlg;
        }
        // Positioning dialog for network and GPS; it acquires the wake lock when it is built, and
        // cancelling it undoes the whole wait.
        case DIALOG_POS_ING: {
            // 定位中对话框
            setScreen(true);
            final SingleGearLoadingDialog dialog = new SingleGearLoadingDialog(this);
            dialog.setTitleText("提示");
            dialog.setMessageText("正在定位...");
            // Cancel stops the timer, unregisters the receiver, releases the screen lock and
            // resets the map controller's pending state and coordinates.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mGeoTimer != null) {
                        mGeoTimer.cancel();
                        mGeoTimer = null;
                    }
                    if (bRegister) {
                        try {
                            LocalBroadcastManager.getInstance(PoiList.this).unregisterReceiver(mLBReceiver);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        bRegister = false;
                    }
                    setScreen(false);
                    NaviManager.getInstance().getMapController().setPending(false);
                    NaviManager.getInstance().getMapController().resetCoordinates();
                    // State bit 0x10 is cleared so later code does not treat the attempt as still
                    // under way.
                    if (0 < (MapNaviState.getState() & 0x10L))
                        MapNaviState.clearState(16L);
                }
            });
            // Search and menu keys are consumed while waiting; back is not, so it still cancels
            // the dialog.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (KeyEvent.KEYCODE_SEARCH == keyCode || KeyEvent.KEYCODE_MENU == keyCode) {
                        return true;
                    }
                    return false;
                }
            });
            return dialog;
        }
        // GPS-only variant with a different message; its cancel path does the same cleanup and
        // releases the screen lock last.
        case DIALOG_POS_ING_GPS: {
            // 定位中对话框
            setScreen(true);
            final SingleGearLoadingDialog dialog = new SingleGearLoadingDialog(this);
            dialog.setTitleText("提示");
            dialog.setMessageText("正在努力确定您的位置...\n请到室外空旷处。");
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mGeoTimer != null) {
                        mGeoTimer.cancel();
                        mGeoTimer = null;
                    }
                    if (bRegister) {
                        try {
                            LocalBroadcastManager.getInstance(PoiList.this).unregisterReceiver(mLBReceiver);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        bRegister = false;
                    }
                    NaviManager.getInstance().getMapController().setPending(false);
                    NaviManager.getInstance().getMapController().resetCoordinates();
                    if (0 < (MapNaviState.getState() & 0x10L))
                        MapNaviState.clearState(16L);
                    setScreen(false);
                }
            });
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (KeyEvent.KEYCODE_SEARCH == keyCode || KeyEvent.KEYCODE_MENU == keyCode) {
                        return true;
                    }
                    return false;
                }
            });

            return dialog;
        }
        // Shown by the timeout handler; confirming cancels it so that the cancel listener performs
        // the reset.
        case DIALOG_POS_TIMEOUT: {
            // 定位超时对话框
            CustomAlertDialog alertDialog = new CustomAlertDialog(this);
            alertDialog.setTitle("提示");
            alertDialog.setMessage("定位超时，请重新定位。");
            alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    NaviManager.getInstance().getMapController().setPending(false);
                    NaviManager.getInstance().getMapController().resetCoordinates();
                    // The positioning failure is reported only when state bit 0x10 was still set.
                    if (0 < (MapNaviState.getState() & 0x10L)) {
                        MapNaviState.clearState(16L);
                        PosFailStat.getInstance(PoiList.this).report();
                    }
                }
            });

            return alertDialog;
        }

        default:
            return super.onCreateDialog(id);
        }

    }

    /**
     * Prefills the name of the adapter row at m_iListItemId and renames it on confirmation.
     */
    private Dialog getRename() {
        LayoutInflater factory = LayoutInflater.from(this);
        final View viewET = factory.inflate(R.layout.ui_edittext, null);
        final PoiListItem item = (PoiListItem) m_Adapter.getItem(m_iListItemId);
        final EditText eText = (EditText) viewET.findViewById(R.id.etName);
        eText.setText(item.poi.name);
        eText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Longer input is cut back to the cap with a toast; 21 characters become the first
                // 20, and the cursor moves to the end.
                if (s.length() > INPUT_MAX_LENGTH) {
                    showMyToast();
                    // setText calls the watcher again with 20 characters, which passes the check,
                    // so there is no loop.
                    eText.setText(s.subSequence(0, INPUT_MAX_LENGTH));
                    eText.setSelection(eText.getText().length());
                }
            }

            private void showMyToast() {
                toast.setText(R.string.ui_enavi_hint);
                toast.show();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        eText.setSelection(eText.length());

        CustomAlertDialog dlg = new CustomAlertDialog(PoiList.this);
        dlg.setTitle("请输入名称");
        dlg.addContentView(viewET);
        dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                EditText euserName = (EditText) viewET.findViewById(R.id.etName);
                String userNameStr = euserName.getText().toString();
                // A blank name shows dialog 84, which falls into the CommonDialogs range of
                // onCreateDialog.
                if (userNameStr == null || userNameStr.trim().equals("")) {
                    showDialog(84);
                    return;
                }
                // An unchanged name does nothing; a name already used by another favourite shows
                // dialog 96.
                if (!userNameStr.equals(item.poi.name)) {
                	if (m_App.hasFavoriteName(m_App.loadCollections(), item.poi, userNameStr)) {
                        showDialog(96);
                    } else {
                        // Renames by old name, then rebuilds the list so the new name appears.
                        m_App.renameRecord(userNameStr, item.poi.name);
                        
                        m_Adapter.setLocked(true);
                        initListAdapter();
                        m_Adapter.notifyDataSetChanged();
                        m_Adapter.notifyDataSetInvalidated();
                    }
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        return dlg;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every return re-points the fee manager at this activity's handler before acting on the
        // result.
        NaviManager.getInstance().getFeeManager().setHandler(m_oHandler);
        switch (requestCode) {
        // Requests 520 and 521 retry navigation to the POI saved in m_PoiBase, whatever the result
        // code.
        case 520: {
            setNavi(m_PoiBase);
            break;
        }
        case 521: {
            setNavi(m_PoiBase);
            break;
        }
        default:
            switch (resultCode) {
            // Result 266 opens the map at the returned row; row 3 on page 2 becomes list index 3 +
            // 20 = 23.
            case 266: {
                int index = data.getIntExtra("ListPosition", 0);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("poi", m_Pois);
                bundle.putInt("PoiListType", nPoiListType);
                index = index + (m_PageConTroller.getCurrentPage() - 1) * m_PageConTroller.getPageSize();
                bundle.putInt("PoiListItem", index);
                intent.putExtras(bundle);
                intent.setClass(this, com.evleria.base.map.MapActivity.class);
                intent.putExtra("intent", MSG_ACT_RC_ROUTE_POILIST);
                startActivity(intent);
                break;
            }
            // Result 275 shows dialog 2050, which onCreateDialog routes to WeiboDialog.
            case 275: {
                showDialog(2050);
                break;
            }
            // Result 8205 unhides the route; when it answers request 8210, the code setNavi passes
            // to the fee query, the sound check runs and real navigation status 16 is set.
            case 8205: {
                NaviManager.getInstance().getMapController().setRouteHidden(false);
                if ((requestCode == 8210)) {
                    NaviManager.getInstance().setTtsHandler(m_oHandler);
                    NaviManager.getInstance().getTtsEngine()
                            .checkSound(NaviManager.getInstance().resolveTtsPath(), NaviManager.getInstance().getTtsResourceName());
                    m_iCurStatus = 16;
                }
                break;
            }
            default:
                // Returning from request 517 rebuilds a collection list so changes made elsewhere
                // show.
                if (requestCode == 517 && POILIST_TYPE_COLLECTION == nPoiListType) {
                    initListAdapter();
                }
                break;
            }
            // Only non-navigation requests reach the base class handler.
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    private Dialog getAddChannelDialog() {

        // Reads the static m_PoiItem, which must hold an item before this dialog is shown.
        final PoiBase addchannelpoi = m_PoiItem.poi;

        String message = "是否将 \"" + addchannelpoi.name + " \" 建立为新的路况频道?";
        CustomAlertDialog dlg = new CustomAlertDialog(PoiList.this);
        dlg.setTitle("蓝途路况");
        dlg.setMessage(message);
        dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                removeDialog(DLG_ADDCHANNEL_OPTIONS);
                // The current time in milliseconds serves as the id of the new channel.
                long channelId=System.currentTimeMillis();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("addchannelpoi", addchannelpoi);
                bundle.putLong("channelId", channelId);
                intent.putExtras(bundle);
                intent.setClass(PoiList.this, TrafficWidgetConfActivity.class);
                // Both buttons remove the dialog so that the next showing is built for the
                // then-current item.
                PoiList.this.startActivityForResult(intent, 0);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                removeDialog(DLG_ADDCHANNEL_OPTIONS);
            }
        });
        return dlg;

    }

    /**
     * Starts real navigation to a given POI; when GPS is off, dialog 119 is shown and nothing else
     * changes.
     */
    private void setNavi(PoiBase poiBase) {
        if (((EnaviAplication) getApplication()).getLocationService() != null) {
            if (!((EnaviAplication) getApplication()).getLocationService().isGpsEnabled()) {
                removeDialog(119);
                showDialog(119);
                return;
            }
        }
        // A null POI leaves all state untouched.
        if (poiBase != null) {
            NaviManager.getInstance().getMapController().setEndFromPoi(poiBase);
            m_bRoute = false;
            // Old destination and via points are cleared before the new end point is used.
            m_App.clearDestPoint();
            m_App.clearViaPoint();
            m_iCurStatus = 16;
            NaviManager.getInstance().getMapController().setRouteHidden(false);
            // A version string of "201" first queries the fee order with request code 8210; other
            // versions go straight to the sound check.
            if (FeatureFlags.getVersionString().equals("201")) {
                NaviManager.getInstance().getFeeManager().setHandler(m_oHandler);
                NaviManager.getInstance().getFeeManager().queryOrderIfEnabled(this, 8210);
            } else {
                // The sound check reports through m_oHandler; handlerTTSMsg answers codes 1539 and
                // 1540 by starting positioning.
                NaviManager.getInstance().setTtsHandler(m_oHandler);
                NaviManager.getInstance().getTtsEngine()
                        .checkSound(NaviManager.getInstance().resolveTtsPath(), NaviManager.getInstance().getTtsResourceName());
            }
        }

    }

    /**
     * Starts real navigation to the adapter row at m_iListItemId; when GPS is off, dialog 118 is
     * shown.
     */
    private void setNavi() {
        if (((EnaviAplication) getApplication()).getLocationService() != null) {
            if (!((EnaviAplication) getApplication()).getLocationService().isGpsEnabled()) {
                removeDialog(118);
                showDialog(118);
                return;
            }
        }
        // The status is set before the null check, so it is 16 even when m_Pois is null and
        // nothing else happens.
        m_iCurStatus = 16;
        if (m_Pois != null) {
            m_bRoute = false;
            PoiListItem item = (PoiListItem) m_Adapter.getItem(m_iListItemId);
            NaviManager.getInstance().getMapController().setEndFromPoi(item.poi);
            NaviManager.getInstance().getMapController().setRouteHidden(false);
            // Same fee or sound split as setNavi(PoiBase), but destination and via points are
            // cleared afterwards.
            if (FeatureFlags.getVersionString().equals("201")) {
                NaviManager.getInstance().getFeeManager().setHandler(m_oHandler);
                NaviManager.getInstance().getFeeManager().queryOrderIfEnabled(this, 8210);
            } else {
                NaviManager.getInstance().setTtsHandler(m_oHandler);
                NaviManager.getInstance().getTtsEngine()
                        .checkSound(NaviManager.getInstance().resolveTtsPath(), NaviManager.getInstance().getTtsResourceName());

            }
            m_App.clearDestPoint();
            m_App.clearViaPoint();
        }
    }

    private void setNaviSim() {
        // Simulated navigation uses status 128, skips the GPS check and the fee query, and goes
        // straight to the sound check.
        m_iCurStatus = 128;
        if (m_Pois != null) {
            m_bRoute = false;
            PoiListItem item = (PoiListItem) m_Adapter.getItem(m_iListItemId);
            NaviManager.getInstance().getMapController().setEndFromPoi(item.poi);
            NaviManager.getInstance().setTtsHandler(m_oHandler);
            NaviManager.getInstance().getTtsEngine()
                    .checkSound(NaviManager.getInstance().resolveTtsPath(), NaviManager.getInstance().getTtsResourceName());
            m_App.clearDestPoint();
            m_App.clearViaPoint();
        }
    }

    private void setScreen(boolean keepScreen) {
        // The wake lock is created lazily, with the package name as its tag.
        if (mWakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            if (powerManager != null) {
                mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getPackageName());
            }
        }

        if (mWakeLock != null) {
            // Releasing before acquiring keeps the lock held once even after repeated calls with
            // true.
            if (keepScreen) {
                if (mWakeLock.isHeld())
                    mWakeLock.release();

                mWakeLock.acquire();
            } else {
                // Release and drop the lock, so the next call with true creates a new one.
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
     * Handles a fix: it closes the positioning UI, then either reopens the map for an active
     * navigation or loads new route data.
     */
    private void dealSucLoc2Route(Location loc) {
        // 定位成功，开始规划路线
        if (loc != null) {
            // Positioning dialogs and the screen lock are closed before any further step, so they
            // do not stay on screen over the map.
            removeDialog(DIALOG_POS_ING_GPS);
            removeDialog(DIALOG_POS_ING);
            if (mWakeLock != null && mWakeLock.isHeld()) {
                setScreen(false);
            }
            // With state bit 0x10 already set, bit 0x20 is cleared, calculation is stopped and the
            // map is reopened with intent 258 instead of loading a new route.
            if ((MapNaviState.getState() & 0x10L) > 0) {
                if (0 < (MapNaviState.getState() & 0x20L)) {
                    MapNaviState.clearState(32L);
                }
                NaviManager.getInstance().getMapController().setCalculating(false);
                Intent intent = new Intent();
                intent.setClass(this, MapActivity.class);
                intent.putExtra("intent", 258);
                startActivity(intent);
            } else {
                // m_bRoute makes this run once per attempt; a fix with latitude or longitude at or
                // below zero is ignored and leaves m_bRoute false.
                if (!m_bRoute && loc != null) {
                    if (loc != null && loc.getLatitude() > 0 && loc.getLongitude() > 0) {
                        m_bRoute = true;
                        // 获取GPS信息成功，规划路线
                        int speed = (int) loc.getSpeed();
                        // The start point is built from longitude then latitude, and it becomes
                        // both the anchor and the my-location start.
                        GemoPoint naviPos = new GemoPoint((int) loc.getLongitude(), (int) loc.getLatitude(),
                                MapConstants.getLocationSourceType(loc), 10);
                        long time = loc.getTime();
                        double height = loc.getAltitude();
                        NaviManager.getInstance().getMapController().setAnchorPoint(naviPos);
                        NaviManager.getInstance().getMapController().setMyLocationStart(naviPos);
                        // Dialog 1281 falls in the NaviEngineDialog range of onCreateDialog and is
                        // shown while route data loads.
                        showDialog(1281);
                        NaviManager.getInstance().getMapController().getStartGemo();
                        // Engine results are sent to this activity's handler, where code 1280
                        // carries the outcome in arg1.
                        NaviManager.getInstance().getNaviInterface().setNavi_Handler(m_oHandler);
                        GemoPoint startPos = new GemoPoint(naviPos);
                        startPos.SetGemoPointSetNameL("我的位置", null, null, -1);
                        startPos.SetGemoPointProcess(loc.getSpeed(),
                                loc.getAccuracy(), loc.getBearing(), loc.getTime());
                        // The end point comes from the POI set earlier by setNavi, setNavi() or
                        // setNaviSim.
                        PoiBase endPoi = NaviManager.getInstance().getMapController().getEndPoi();
                        GemoPoint endPos = NaviManager.getInstance().getMapController().toGemoPoint(endPoi);
                        // Old path data, both waypoint markers and both slots are cleared
                        // before new data is loaded.
                        NaviManager.getInstance().getNaviInterface().VNInterfaceDeleteAllPathData();
                        NaviManager.getInstance().getMapInfo().removeFirstWaypoint(false);
                        NaviManager.getInstance().getMapInfo().removeFirstWaypoint(true);
                        NaviManager.getInstance().getMapController().clearSlot(0, false);
                        NaviManager.getInstance().getMapController().clearSlot(0, true);
                        // Navigation mode comes from integer settings 14 and 41, the latter read
                        // as a flag where non-zero means true.
                        NaviManager.getInstance().configureNaviByMode(
                                ((Integer) EnaviAplication.getInstance().getIntSettings().get(Integer.valueOf(14))).intValue(),
                                ((Integer) EnaviAplication.getInstance().getIntSettings().get(Integer.valueOf(41))).intValue() != 0);
                        // m_iCurStatus tells the engine whether this is real or simulated
                        // navigation.
                        NaviManager.getInstance().getNaviInterface()
                                .VNInterfaceLoadNaviData(m_iCurStatus, startPos, endPos);
                    }
                }
            }
        }
    }

    // 定位开始规划路线
    private void startPos2Route(boolean bUseGPSONLY) {
        // Every call in this file passes false, so any recent fix is used straight away when one
        // exists.
        if (((EnaviAplication) getApplication()).getLocationService() != null) {
            Location loc = ((EnaviAplication) getApplication()).getRecentLocation();
            // A recent fix is used only when GPS-only is off, or when its provider is "gps".
            if (loc != null && ((bUseGPSONLY && loc.getProvider().equals("gps")) || (!bUseGPSONLY))) {
                dealSucLoc2Route(loc);
            } else {
                // Without a usable fix it waits for a broadcast under a timeout.
                IntentFilter intentFilter = new IntentFilter();
                // GPS-only and real navigation (bit 0x10) wait for gps_loc as well as cur_loc; without
                // GPS-only the network location service is started.
                if (bUseGPSONLY || (m_iCurStatus & 0x10) > 0) {
                    intentFilter.addAction("gps_loc");
                }
                intentFilter.addAction("cur_loc");

                // Registers only when not already registered, so a repeated call adds no second
                // receiver.
                if (!bRegister) {
                    try {
                        LocalBroadcastManager.getInstance(this).registerReceiver(mLBReceiver, intentFilter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    bRegister = true;
                }
                if (!bUseGPSONLY) {
                    ((EnaviAplication) getApplication()).startCnetLocationService();
                }
                // Timeout choices in seconds; integer setting 26 picks one, so it must lie between
                // 0 and 3, and without the setting the wait is 30 seconds.
                long def[] = { 30, 60, 120, 180 };
                // Any earlier timer is cancelled so that only one timeout can fire.
                if (mGeoTimer != null) {
                    mGeoTimer.cancel();
                    mGeoTimer = null;
                }
                mGeoTimer = new Timer();
                // The dialog that matches the mode is removed and shown again, so it is rebuilt
                // and acquires the screen lock.
                if (bUseGPSONLY) {
                    removeDialog(DIALOG_POS_ING_GPS);
                    showDialog(DIALOG_POS_ING_GPS);
                } else {
                    removeDialog(DIALOG_POS_ING);
                    showDialog(DIALOG_POS_ING);
                }

                // With setting 26 equal to 2 the delay is def[2] * 1000, which is 120000
                // milliseconds.
                int delay = 0;
                if (NaviManager.getInstance().getMapActivity().m_App.getIntSettings()
                        .containsKey(Integer.valueOf(26)))
                    delay = ((Integer) NaviManager.getInstance().getMapActivity().m_App.getIntSettings()
                            .get(Integer.valueOf(26))).intValue();
                // Runs on the Timer thread; it unregisters the receiver and hands the timeout to
                // mTimeOutHandler, which moves it to the UI thread.
                mGeoTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            if (bRegister)
                                LocalBroadcastManager.getInstance(PoiList.this).unregisterReceiver(mLBReceiver);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        bRegister = false;
                        // Pending timeout messages are removed first so that only one timeout
                        // dialog follows.
                        mTimeOutHandler.removeMessages(MSG_POS_TIMEOUT_ROUTE);
                        mTimeOutHandler.sendEmptyMessage(MSG_POS_TIMEOUT_ROUTE);
                    }
                }, def[delay] * 1000);
            }
        }
    }

    /**
     * Receives the location broadcasts registered by startPos2Route and ends the wait on the first
     * accepted one.
     */
    private BroadcastReceiver mLBReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // During real navigation, with bit 0x10 set, only gps_loc is accepted; with status 16
            // a cur_loc broadcast is ignored, while status 128 accepts both.
            if ((m_iCurStatus & 0x10) > 0 && !intent.getAction().equals("gps_loc")) {
                return;
            }
            if (intent.getAction().equals("cur_loc") || intent.getAction().equals("gps_loc")) {
                // Timer and registration are cleared before the fix is used, so the timeout cannot
                // fire afterwards.
                if (mGeoTimer != null) {
                    mGeoTimer.cancel();
                    mGeoTimer = null;
                }
                if (bRegister) {
                    try {
                        LocalBroadcastManager.getInstance(PoiList.this).unregisterReceiver(mLBReceiver);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    bRegister = false;
                }
                removeDialog(DIALOG_POS_ING);
                removeDialog(DIALOG_POS_ING_GPS);

                // The fix is read from the "curloc" extra; when it is null dealSucLoc2Route does
                // nothing.
                Location loc = (Location) intent.getParcelableExtra("curloc");
                dealSucLoc2Route(loc);

                return;
            }
        }
    };

    /**
     * Handles every message sent to m_oHandler: shared handlers for backup, TTS voice and engine
     * data are tried first, then navigation stats, TTS dialogs and TTS messages, then this
     * activity's own codes.
     */
    class NHandler extends ActivityHandler {

        public NHandler(Activity act) {
            m_oAct = act;
        }

        @Override
        public boolean handleMsg(Message msg) {
            // Messages are dropped once the activity is finishing, so no dialog or activity is
            // started from a closing screen.
            if (m_oAct == null || (m_oAct != null && m_oAct.isFinishing())) {
                return false;
            }
            // Backup results are handled by BackupHelper; code 7340034 also rebuilds the list so
            // restored collections show.
            if (BackupHelper.showMessageResult(msg, m_oAct)){
            	if (msg.what != 7340033 && msg.what == 7340034) {
					initListAdapter();
				}
            	return true;
            }else if (TtsVoiceManager.handleMessage(msg, m_oAct)) {
                return true;
            }else if (VNInterface.handleMessageGetData(msg, m_oAct, NaviManager.getInstance().getNaviInterface())) {
                // Code 1280 with arg1 1 is a finished route calculation; the current start and end
                // are stored as alternatives and the route list is built.
                EnaviAplication app = (EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext();
                if ((msg.what == 1280) && (msg.arg1 == 1)) {
                    PoiBase poi = NaviManager.getInstance().getMapController().getStartPoi();
                    PoiBase tempEndPoi = NaviManager.getInstance().getMapController().getEndPoi();
                    // Pending is set and MapNaviState takes the whole status value before the
                    // route list is built.
                    NaviManager.getInstance().getMapController().setAltEndpoints(poi, tempEndPoi);

                    NaviManager.getInstance().getMapController().setPending(true);
                    MapNaviState.setState((long) m_iCurStatus);
                    // 生成路线列表
                    NaviManager.getInstance().getMapController().buildNaviRouteList();
                    // With status bit 0x20 the route step is saved to setting 14, the map is
                    // refreshed and MapActivity is opened or flagged; otherwise only calculation
                    // is stopped.
                    if ((m_iCurStatus & 0x20) > 0) {
                        RouteMapState routeState = NaviManager.getInstance().getMapController(); 
                        int pos = routeState.getRouteStep();
                        if (pos != -1)
                            app.saveIntSetting(14, pos);
                        NaviManager.getInstance().getMapController().setRouteStep(-1);
                        NaviManager.getInstance().getMapInfo().refresh();
                        MapScaleHelper.getInstance().init(m_oAct,
                                NaviManager.getInstance().getNaviInterface().VNInterfaceGetRect(1));
                        if (!(m_oAct instanceof MapActivity)) {
                            Intent mapintent = new Intent(m_oAct, MapActivity.class);
                            mapintent.putExtra("intent", 258);
                            m_oAct.startActivity(mapintent);
                        } else {
                            if ((MapNaviState.getState() & 0x20L) == 0) {
                                MapNaviState.addState(32);
                                NaviManager.getInstance().getMapActivity().refreshFlags();
                            }
                        }
                        NaviManager.getInstance().getMapActivity().sendPanelMessage(1);
                    } else {
                        NaviManager.getInstance().getMapController().setCalculating(false);
                    }
                } else if ((msg.what == 1280)
                        && ((msg.arg1 == 2) || (msg.arg1 == 3) || (msg.arg1 == 4) || (msg.arg1 == 7) || (msg.arg1 == 8) || (msg.arg1 == 9) || (msg.arg1 == 5) || (msg.arg1 == 6))) {
                    // arg1 values 2 to 9 end the attempt by clearing pending and the route step.
                    NaviManager.getInstance().getMapController().setPending(false);
                    NaviManager.getInstance().getMapController().setRouteStep(-1);
                }
                return true;
            }
            // handleMessageNavi returns false on every path, so its stats update never stops the
            // chain.
            if (handleMessageNavi(msg, m_oAct, NaviManager.getInstance().getNaviInterface())) {
                return true;
            }
            if(TtsMessageController.dispatchDialog(msg, m_oAct))
                return true;
            if(handlerTTSMsg(msg, m_oAct))
                return true;
            switch (msg.what) {
            // Taps on a row arrive here with the adapter position in arg1.
            case MSG_ONCLICK_TYPE_MAP: {
                setItemClick(msg.arg1);
                break;
            }
            // The selected count decides the bar: none slides it out, one shows rename and delete,
            // more shows delete only because rename needs a single row.
            case MSG_ONCLICK_TYPE_RENAME: {
            	if(m_Adapter.getSelectedPositions()==null){
            		break;
            	}
                int count2 = m_Adapter.getSelectedPositions().size();
                // Each branch stops when the bar's views are missing, which is the case for list
                // types without edit mode.
                if(count2 == 0){
                	if(item_rename == null||item_delete == null||item_split ==null){
                		break;
                	}
                	preCount=count2;
                	SlideDownOutAnimator animator = new SlideDownOutAnimator(renameview);
                	animator.setViewSize(viewSize);
                	animator.show();
                }else if (count2 == 1) {
                	if(item_rename == null||item_delete == null||item_split ==null){
                		break;
                	}
				
                	// Going from two checked rows to one keeps the bar without a new slide-in;
                	// going from none to one slides it in.
                	if(preCount >1){
                    	preCount=count2;
                    }else{
                    	preCount=count2;
                    	SlideDownInAnimator animator = new SlideDownInAnimator(renameview);
                    	animator.setViewSize(viewSize);
                    	animator.show();
                    }
                    renameview.setVisibility(View.VISIBLE);
            		item_rename.setVisibility(View.VISIBLE);
            		item_delete.setVisibility(View.VISIBLE);
            		item_split.setVisibility(View.VISIBLE);
                    
				}else {
					if(item_rename == null||item_delete == null||item_split ==null){
                		break;
                	}
					preCount=count2;
                    renameview.setVisibility(View.VISIBLE);
            		item_rename.setVisibility(View.GONE);
            		item_delete.setVisibility(View.VISIBLE);
            		item_split.setVisibility(View.GONE);
				}
                
                break;
            }
            case MSG_FRESH_LIST: {
            	initListAdapter();
				break;
			}
            // Code 3861 closes dialog 106 and toasts the message text; a blank text gets the
            // network error toast, and a success text also closes dialog 105.
            case 3861: {
                removeDialog(106);
                if (msg.obj != null && !msg.obj.toString().trim().equals("")) {
                    CustomToast.makeToast(m_oAct, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    if (msg.obj.toString().equals("提交成功")) {
                        removeDialog(105);
                    }
                } else {
                    CustomToast.makeToast(m_oAct, "网络暂时无法连接，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 3863: {
                removeDialog(106);
                CustomToast.makeToast(m_oAct, "网络暂时无法连接，请稍后再试！", Toast.LENGTH_SHORT).show();
                break;
            }
            // Codes 3865 and 3866 start simulated or real navigation for the row at m_iListItemId;
            // 3867 and 3868 hand over to MapDialogs.
            case 3865:
                setNaviSim();
                break;
            case 3866:
                setNavi();
                break;
            case 3867:
                MapDialogs.startNavigation(PoiList.this);
                break;
            case 3868:
                MapDialogs.startNavigationOrOptions(PoiList.this);
                break;
            case 3870: {
                setItemClick(msg.arg1);
                break;
            }
            // Fee checks: 8196 starts navigation, 8197 starts it only when getFeeRealTimeNavi
            // returns "0" and otherwise opens the purchase screen, and 8198 reports a timeout.
            case 8196:
                feeRealTimeNaiv();
                break;
            case 8197:
                if ("0".equals(NaviManager.getInstance().getFeeHelper().getFeeRealTimeNavi())) {
                    feeRealTimeNaiv();
                } else {
                    feeFailed(msg);
                }
                break;
            case 8198:
                CustomToast.makeToast(PoiList.this, "网络连接超时，请检查网络，稍后再试。", Toast.LENGTH_SHORT).show();
                break;
            // In record mode 589853 the register layout is reset to a single login row.
            case 589837:
                switch (NaviManager.getInstance().getRecordManager().getMode()) {
                case 589853:
                	layout.removeAllViews();
                    View view = LayoutInflater.from(PoiList.this)
                            .inflate(R.layout.backup_recover_item, null);
                    layout.addView(view);
                    break;
                default:
                    break;
                }
                break;

            // Unknown codes return false to the caller.
            default: {

                return false;
            }
            }

            return true;
        }

        /**
         * Records the engine's end position and config id for code 1280 with arg1 0, with the
         * config choice depending on state bit 0x20.
         */
        public boolean handleMessageNavi(Message msg, Activity a, VNInterface i) {
            if (a == null || (a != null && a.isFinishing())) {
                return false;
            }

            if (msg.what == 1280) {
                switch (msg.arg1) {
                case 0: {
                    GemoPoint end_g = NaviManager.getInstance().getNaviInterface().VNInterfaceGetEndPos();
                    int naviconfigid = -1;
                    if ((MapNaviState.getState() & 0x20L) > 0) {
                        naviconfigid = NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviConfigID(true);
                    } else {
                        naviconfigid = NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviConfigID(false);
                    }
                    NaviManager.getInstance().getStatManager().updatePosition(end_g.x, end_g.y, naviconfigid);
                    break;
                }
                default:
                    break;
                }
            }
            // Returns false even after handling, so the message keeps moving down the chain.
            return false;
        }

        /***
         * 启动实时导航
         */
        private void feeRealTimeNaiv() {
            // Same sound check as setNavi, followed by real navigation status 16.
            NaviManager.getInstance().setTtsHandler(PoiList.this.m_oHandler);
            NaviManager.getInstance().getTtsEngine()
                    .checkSound(NaviManager.getInstance().resolveTtsPath(), NaviManager.getInstance().getTtsResourceName());
            m_iCurStatus = 16;
        }

        /***
         * 查询失败后彈出计费窗口
         * 
         * @param msg
         */
        private void feeFailed(Message msg) {
            // msg.obj must be an Integer; it becomes the request code, so the purchase result
            // returns to onActivityResult with that code.
            Intent intent = new Intent();
            // The cxcc value "0" selects BuyActivity, any other value BuyForGnetActivity; both are
            // opened with CHECK_FEE set.
            if (HttpHelper.cxcc.equals("0")) {
                intent.setClass(PoiList.this, BuyActivity.class);
                intent.putExtra("CHECK_FEE", true);
                startActivityForResult(intent, (Integer) msg.obj);
            } else {
                intent.setClass(PoiList.this, BuyForGnetActivity.class);
                intent.putExtra("CHECK_FEE", true);
                startActivityForResult(intent, (Integer) msg.obj);
            }
        }

        public boolean handlerTTSMsg(Message msg, Activity a) {
            if (a == null || (a != null && a.isFinishing())) {
                return false;
            }
            switch (msg.what) {
            // Code 1538 is consumed without any action.
            case 1538: {
                break;
            }
            case 1539:
            case 1540: {
                // With state bit 0x10 set, positioning starts at once.
                if (0 < (MapNaviState.getState() & 0x10L)) {
                    startPos2Route(false);
                    break;
                }
                long state = MapNaviState.getState();
                // When navigation is not running but state bit 0x10 or 0x80 is set, the map is
                // reopened with intent 258 instead of positioning again.
                if (!NaviManager.getInstance().getMapController().isNaviRunning()
                        && ((0 != (state & 0x10L)) || (0 != (state & 0x80L)))) {
                    if (0 < (state & 0x20L)) {
                        MapNaviState.clearState(32L);
                    }
                    Intent intent = new Intent(a, MapActivity.class);
                    intent.putExtra("intent", 258);
                    a.startActivity(intent);
                    break;
                }
                // With status 16, m_bRoute is reset so the next fix may load route data again;
                // both branches start positioning without GPS-only.
                if (m_iCurStatus != 16) {
                    startPos2Route(false);
                } else {
                    m_bRoute = false;
                    startPos2Route(false);
                }
                break;
            }

            default:
                return false;
            }
            return true;
        }

    }

    /**
     * 设置地图数据类型
     */
    private void setMapDataType() {
        // Entries -1, 1 and 3 pass only PoiBase lists, as planning mode 3; entry 2 passes only
        // PoiResult lists as a mode 2 overlay; other entries go by the first element's type.
        switch (nPoiListEntry) {
        case -1:
        case 1:
        case 3: {
            if (m_Pois != null && !m_Pois.isEmpty()) {
                if (m_Pois.get(0) instanceof PoiBase) {
                    NaviManager.getInstance().getMapController().setPlanningMode(3);
                    NaviManager.getInstance().getMapController().setPoiList(m_Pois);
                }
            }
            break;
        }
        case 2: {
            if (m_Pois != null && !m_Pois.isEmpty()) {
                if (m_Pois.get(0) instanceof PoiResult) {
                    NaviManager.getInstance().getMapController().setPlanningMode(2);
                    SearchResult addData = new SearchResult(m_Pois);
                    NaviManager.getInstance().getMapController().setRouteOverlay(addData);
                }
            }
            break;
        }
        // An empty or null list leaves the map controller unchanged in every branch.
        default: {
            if (m_Pois != null && !m_Pois.isEmpty()) {
                if (m_Pois.get(0) instanceof PoiResult) {
                    NaviManager.getInstance().getMapController().setPlanningMode(2);
                    SearchResult addData = new SearchResult(m_Pois);
                    NaviManager.getInstance().getMapController().setRouteOverlay(addData);
                } else {
                    NaviManager.getInstance().getMapController().setPlanningMode(3);
                    NaviManager.getInstance().getMapController().setPoiList(m_Pois);
                }
            }
            break;
        }
        }
    }

    @Override
    protected void saveData() {
        // Writes the keys initListAdapter reads when reopened with the back extra; the bundle is
        // cleared first so stale keys from an earlier save do not remain.
        if (mEntity != null) {
            Bundle bundle = mEntity.getBundle();
            if (bundle != null) {
                bundle.clear();
                bundle.putString("entry", m_strEntry);

                bundle.putInt("PoiListType", nPoiListType);
                bundle.putInt("PoiListEntry", nPoiListEntry);

                // The adapter's clicked position becomes ListPosition, which is restored through
                // setSelection.
                bundle.putInt("ListPosition", m_Adapter.getClickedPosition());
                // Without a paginator no page is saved, and the restore falls back to page 1.
                if(m_PageConTroller != null)
                	bundle.putInt("page", m_PageConTroller.getCurrentPage());
                bundle.putString("activityFrom", mActivityFrom);
                bundle.putString("searchKey", mSearchKey);
                if (m_Pois != null) {
                    bundle.putSerializable("pois", m_Pois);
                }

            }
        }

    }

    private void setItemClick(final int position) {
        RequestParams db;
        // Runs for taps and DPAD centre; position is the adapter row index on the current page.
        final PoiListItem item = (PoiListItem) m_Adapter.getItem(position);
        
        m_iListItemId = position;
        // A copy of the row's POI is recorded and used for every branch below.
        PoiBase poi = new PoiBase(item.poi);
        m_App.addPoiRecord(poi, false);
        NaviManager.getInstance().getMapController();
        // With state bit 0x10000 and map flag 2, the POI is also added to map group 2 and the map
        // info is refreshed.
        if (0 < (MapNaviState.getState() & 0x10000L) && (RouteMapState.getFlags() & 2) > 0) {
            NaviManager.getInstance().getMapController().setGroupKey(2);
            NaviManager.getInstance().getMapController().addPoiToGroup(poi);
            NaviManager.getInstance().getMapInfo().refresh();
        }
        // Each entry tag returns the POI to its caller with its own result code and finishes;
        // unknown tags fall to the navigation branch at the end.
        if (m_strEntry != null && m_strEntry.equals("AroundPoi")) {
            AppState.companyPoi = poi;
            setResult(264);
            this.finish();
        } else if (m_strEntry != null && m_strEntry.startsWith("RoutePoi")) {
            // The data source code depends on where the POI came from: collection choose, history,
            // or other lists.
            if (nPoiListType == POILIST_TYPE_COLLECTION_CHOOSE) {
                NaviManager.getInstance().getDataLoader().setRoute(type, type, 400008);
            } else if (nPoiListType == POILIST_TYPE_HISTORY) {
                NaviManager.getInstance().getDataLoader().setRoute(type, type, 400007);
            } else {
                NaviManager.getInstance().getDataLoader().setRoute(type, type, 400006);
            }

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("poi", poi);
            bundle.putBoolean("isMyPos", false);
            intent.putExtras(bundle);
            setResult(259, intent);
            this.finish();
        } else if (m_strEntry != null && m_strEntry.equals("SearchPoi")) {
        	// Converts the page row to an m_Pois index: row 5 on page 2 is 2 * 20 + 5 - 20 = 25,
        	// then 24 with the my-location row or 22 with three cities.
        	int index = m_PageConTroller.getCurrentPage()
                    * m_PageConTroller.getPageSize() + position - m_PageConTroller.getPageSize();
            if (mAddMyLocation){
                index = index - 1;
            } else if (mCityList != null) {
            	index = index - mCityList.size();
            }
            // The search report is wrapped so that a failure while building it does not block
            // opening the map.
            try {
                db = new RequestParams();
                db.append(AppState.keyword).append(
                        NaviManager.getInstance().getMapController().getMapLevel()).append(
                        ((PoiBase) m_Pois.get(index)).name).append(
                        ((PoiBase) m_Pois.get(index)).id).append(index);
                NaviManager.getInstance().reportEvent(2000404, db);
            } catch (Exception e) {
            }
            // With map flag 4 set, old history markers and POI overlays are cleared and the flag
            // removed before the new list is shown.
            if (0 < (RouteMapState.getFlags() & 4)) {
                NaviManager.getInstance().getMapInfo().clearHistoryMarker();
                NaviManager.getInstance().getMapInfo().clearPoiOverlays(false, 0);
                NaviManager.getInstance().getMapController().removeFlags(4);
            }
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("poi", m_Pois);
            bundle.putInt("PoiListType", nPoiListType);
            bundle.putInt("PoiListEntry", nPoiListEntry);

            bundle.putInt("PoiListItem", index);
            intent.putExtras(bundle);

            intent.setClass(this, com.evleria.base.map.MapActivity.class);
            intent.putExtra("intent", MSG_ACT_RC_ROUTE_POILIST);
            // The list is handed to the map controller before MapActivity starts.
            setMapDataType();
            this.startActivity(intent);

        } else if (m_strEntry != null && m_strEntry.equals("TrafficWidgetConActivity")) {
            // Traffic widget callers, with or without the key variant, get result 268 with the
            // chosen POI.
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("poi", poi);
            intent.putExtras(bundle);
            setResult(268, intent);
            this.finish();
        }else if (m_strEntry != null && m_strEntry.equals("TrafficWidgetConActivityByKey")) {
			Intent intent = new Intent();
		    Bundle bundle = new Bundle();
		    bundle.putSerializable("poi", poi);
		    intent.putExtras(bundle);
		    setResult(268, intent);
		    this.finish();
		} else if (m_strEntry != null && m_strEntry.equals("ChatPoi")) {
            // Chat callers get result 285; NaviSearch, RouteActivity and DestinationActivity all
            // get 286.
            if (nPoiListType == POILIST_TYPE_COLLECTION_CHOOSE) {
                NaviManager.getInstance().getDataLoader().setRoute(type, type, 400008);
            } else if (nPoiListType == POILIST_TYPE_HISTORY) {
                NaviManager.getInstance().getDataLoader().setRoute(type, type, 400007);
            } else {
                NaviManager.getInstance().getDataLoader().setRoute(type, type, 400006);
            }

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("poi", poi);
            bundle.putBoolean("isMyPos", false);
            intent.putExtras(bundle);
            setResult(285, intent);
            this.finish();
        } else if (m_strEntry != null && m_strEntry.equals("NaviSearch")) {
            if (nPoiListType == POILIST_TYPE_COLLECTION_CHOOSE) {
                NaviManager.getInstance().getDataLoader().setRoute(type, type, 400008);
            } else if (nPoiListType == POILIST_TYPE_HISTORY) {
                NaviManager.getInstance().getDataLoader().setRoute(type, type, 400007);
            } else {
                NaviManager.getInstance().getDataLoader().setRoute(type, type, 400006);
            }

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("poi", poi);
            bundle.putBoolean("isMyPos", false);
            intent.putExtras(bundle);
            setResult(286, intent);
            this.finish();
        } else if (m_strEntry != null && m_strEntry.equals("RouteActivity")) {
            if (nPoiListType == POILIST_TYPE_COLLECTION_CHOOSE) {
                NaviManager.getInstance().getDataLoader().setRoute(type, type, 400008);
            } else if (nPoiListType == POILIST_TYPE_HISTORY) {
                NaviManager.getInstance().getDataLoader().setRoute(type, type, 400007);
            } else {
                NaviManager.getInstance().getDataLoader().setRoute(type, type, 400006);
            }

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("poi", poi);
            bundle.putBoolean("isMyPos", false);
            intent.putExtras(bundle);
            setResult(286, intent);
            this.finish();
        } else if (m_strEntry != null && m_strEntry.equals("DestinationActivity")) {
            if (nPoiListType == POILIST_TYPE_COLLECTION_CHOOSE) {
                NaviManager.getInstance().getDataLoader().setRoute(type, type, 400008);
            } else if (nPoiListType == POILIST_TYPE_HISTORY) {
                NaviManager.getInstance().getDataLoader().setRoute(type, type, 400007);
            } else {
                NaviManager.getInstance().getDataLoader().setRoute(type, type, 400006);
            }

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("poi", poi);
            bundle.putBoolean("isMyPos", false);
            intent.putExtras(bundle);
            setResult(286, intent);
            this.finish();
        } else {

            // The default branch reports a selection event with one empty parameter before
            // navigating.
            db = new RequestParams();
            db.append("");
            NaviManager.getInstance().reportEvent(210001, db);

            // Navi and NaviPoi entries set the route source explicitly; other entries keep
            // whatever source is already set.
            if (m_strEntry != null && m_strEntry.equals("Navi")) {
                NaviManager.getInstance().getDataLoader().setRoute(2, 2, 400006);
            }
            if (m_strEntry != null && m_strEntry.equals("NaviPoi")) {
                NaviManager.getInstance().getDataLoader().setRoute(2, 2, 400008);
            }
            // Kept so that fee results 520 and 521 in onActivityResult can retry navigation to the
            // same POI.
            m_PoiBase = poi;

            setNavi(m_PoiBase);
            // Flow and end-source types from the data loader are attached to the map point made
            // from the chosen POI.
            NaviManager.getInstance().getMapController().toGemoPoint(m_PoiBase)
                    .SetMapFlowSource(
                            NaviManager.getInstance().getDataLoader().getFlowType(),
                            NaviManager.getInstance().getDataLoader().getSourceEndType());
        }
    }
}
