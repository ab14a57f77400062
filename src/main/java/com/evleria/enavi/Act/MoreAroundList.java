/*
 * Shows the results of a nearby-place search as a list of 20 rows per page, with a footer for
 * paging and for reporting a missing place, and a two-tab filter bar that starts a new search. The
 * SearchResult comes from the launching intent, or from the entity bundle that saveData fills when
 * the screen is returned to, and NHandler replaces it when a filter search answers. Tapping a row
 * opens MapActivity with the whole list. The bottom-left action starts a route: setNavi picks the
 * end point and runs a fee check or a TTS sound check. NHandler's TTS cases then call
 * startPos2Route, which waits for a location fix with a timeout, and dealSucLoc2Route loads the
 * route into the navigation engine. The routing steps share m_iCurStatus, m_bRoute, bRegister,
 * mGeoTimer and mWakeLock, and they run on both the UI thread and the timer thread.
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

import com.evleria.R;
import com.evleria.MapConstants;
import com.evleria.NaviManager;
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
import com.evleria.widget.CustomToast;
import com.evleria.widget.PaddingFixer;
import com.evleria.widget.PoiAroundAdapter;
import com.evleria.widget.PoiListItem;
import com.evleria.widget.SingleGearLoadingDialog;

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
 * The title buttons, page arrows and filter-tab layouts all register this activity as their
 * listener, so one onClick switch serves them all.
 */
public class MoreAroundList extends BaseActivity implements View.OnClickListener {

    static final int DIALOG_BASE_NAVI = 512;
    /**
     * Ids 7, 8 and 9 fall below 80, so onCreateDialog builds them in its own switch and does not
     * pass them to a shared dialog factory.
     */
    private static final int DIALOG_POS_ING = 7;
    private static final int DIALOG_POS_ING_GPS = 8;
    private static final int DIALOG_POS_TIMEOUT = 9;
    private static final int DLG_BASE = 0;
    public static final int MSG_ONCLICK_TYPE_MAP = 1;
    /**
     * The row index within the current page of the last tapped item, set by setItemClick;
     * setNavi() and setNaviSim() read the adapter at this index. It is static, so it outlives a
     * single instance.
     */
    private static int m_iListItemId = 0;
    /**
     * Page size handed to Paginator; the footer test in initListAdapter also compares the list
     * size against 20.
     */
    private static final int pageSize = 20;
    Bundle bundle;
    private SearchResult mASearchData;
    private PoiAroundAdapter m_Adapter;
    private Paginator m_PageConTroller;
    private TextView pageIndex;
    private ImageView btn_nextPage;
    private ImageView btn_prePage;
    /**
     * Row to select after a rebuild, restored from "ListPosition"; it stays -1 when there is no
     * saved state.
     */
    private int mPosition = -1;
    /**
     * One-based page to reopen on, restored from "page"; initListAdapter advances the fresh
     * paginator mPageId - 1 times.
     */
    private int mPageId = 1;
    boolean car_sistant_flag = false;
    private String m_strEntry = null;
    /**
     * Raw POI list of the current SearchResult; it may hold non-PoiBase entries, which the page
     * fill loops skip.
     */
    private ArrayList m_Pois = null;
    private LinearLayout mLLPoiReport = null;
    /**
     * Route mode handed to the engine and copied into MapNaviState after a route is computed: 16
     * (bit 0x10) for real navigation, 128 (bit 0x80) for simulation, and 1 until either is chosen.
     */
    private int m_iCurStatus = 1;
    /**
     * Latch that lets only one location fix start a route computation; dealSucLoc2Route sets it,
     * and the setNavi variants and handlerTTSMsg clear it.
     */
    private boolean m_bRoute = false;
    /**
     * The footer currently attached to the list; it is kept so the next build can remove it before
     * adding its replacement.
     */
    private View m_bFooterView = null;
    int pageID = -1;
    private TextView btn_title = null;
    private ImageButton btn_left = null;
    private ImageButton btn_right = null;
    private ListView m_ListView = null;
    /**
     * Screen-bright lock held while a positioning progress dialog is up; setScreen creates it on
     * demand and drops it on release.
     */
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * True while mLBReceiver is registered with LocalBroadcastManager; register, unregister and
     * timeout code all test and reset it.
     */
    private boolean bRegister = false;
    /**
     * Timeout for the wait on a location broadcast; a new timer replaces any old one, and a fix, a
     * cancel or the timeout clears it.
     */
    private Timer mGeoTimer = null;
    private View ll_classifybar;
    private View splitView;
    /**
     * Index 0 is the range tab and index 1 the category tab, matching the order in which
     * ReSetClassifyBar hands tabs to the popup.
     */
    private TextView[] btns;
    private LinearLayout[] layouts;
    private ClassifyPopup mFilterPopup;
    /**
     * Handles the first location broadcast after startPos2Route registers it: it stops the
     * timeout, unregisters itself, closes the progress UI and hands the fix to dealSucLoc2Route.
     */
    private BroadcastReceiver mLBReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // In navigation mode only GPS fixes count: with m_iCurStatus = 16, 16 & 0x10 = 16
                // > 0, so a "cur_loc" broadcast returns here while "gps_loc" goes on.
                if (((m_iCurStatus & 0x10) > 0 && !intent.getAction().equals("gps_loc")))
                    return;
                if (intent.getAction().equals("cur_loc")
                        || intent.getAction().equals("gps_loc")) {
                    // The timer is cancelled first so the timeout dialog cannot follow a fix that
                    // has already arrived.
                    if (mGeoTimer != null) {
                        mGeoTimer.cancel();
                        mGeoTimer = null;
                    }
                    // bRegister guards the unregister. The catch keeps any failure inside the
                    // broadcast callback.
                    if (bRegister) {
                        try {
                            LocalBroadcastManager.getInstance(MoreAroundList.this).unregisterReceiver(mLBReceiver);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        bRegister = false;
                    }
                    // Either progress dialog may be up, depending on whether startPos2Route was
                    // called for GPS, so both are removed.
                    removeDialog(DIALOG_POS_ING);
                    removeDialog(DIALOG_POS_ING_GPS);
                    // Releases the wake lock that the progress dialog's creation acquired.
                    if (mWakeLock != null && mWakeLock.isHeld()) {
                        setScreen(false);
                    }
                    // The fix travels in the "curloc" extra; dealSucLoc2Route ignores a null fix.
                    Location loc = intent.getParcelableExtra("curloc");
                    dealSucLoc2Route(loc);
                }
            }
        }
    };
    /**
     * Message id that the timeout TimerTask posts to mTimeOutHandler.
     */
    private final int MSG_POS_TIMEOUT_ROUTE = 0;
    /**
     * Receives the timeout from the Timer thread and moves the dialog work onto the UI thread with
     * runOnUiThread.
     */
    private Handler mTimeOutHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_POS_TIMEOUT_ROUTE:
                    MoreAroundList.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips all dialog work once the activity is finishing.
                            if (!MoreAroundList.this.isFinishing()) {
                                removeDialog(DIALOG_POS_ING);
                                removeDialog(DIALOG_POS_ING_GPS);
                                if (mWakeLock != null && mWakeLock.isHeld()) {
                                    setScreen(false);
                                }
                                // showDialog reuses a cached dialog per id, so removing the id
                                // first makes the timeout alert be built again each time.
                                removeDialog(DIALOG_POS_TIMEOUT);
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
    /**
     * 气泡提示
     */
    private Toast toast = null;
    /**
     * POI picked through the bottom-left action; onActivityResult codes 520 and 521 call setNavi
     * with it again.
     */
    private PoiBase m_PoiBase = null;
    /**
     * Set true here and never cleared in this class, so buildFooter always wires the report row.
     */
    private boolean isShowPoiUpload = true;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toast = CustomToast.makeToastFromResource(this, R.string.ui_enavi_hint, Toast.LENGTH_SHORT);
        // The handler must exist before initView, because the filter listener and the adapter
        // callbacks hand m_oHandler to search and navigation tasks.
        m_oHandler = new NHandler(this);
        NaviManager.getInstance().getFeeManager().setHandler(m_oHandler);

        // The no-title feature has to be requested before setContentView, or Android rejects it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.ui_around_list);
        initView();
    }

    /**
     * Shows the filter bar only when the result's category has subcategories; otherwise it hides
     * the bar. The range tab's selection comes from the result radius: "500", "1000", "2000" and
     * "5000" are selected as they are, and anything else falls to "10000". For example, "3000" or
     * an empty radius selects "10000".
     */
    private void ReSetClassifyBar(SearchResult mASearchData) {
        setTitle();
        if (mASearchData != null && mASearchData.getCategory() != null && mASearchData.getCategory().getSubCategories() != null && mASearchData.getCategory().getSubCategories().size() > 0) {
            ll_classifybar.setVisibility(View.VISIBLE);
            ArrayList<Category> tabs = new ArrayList<Category>();
            // The range tab is a shared Category object looked up by the sync task; select mutates
            // it on every rebuild.
            Category orderTab = NaviManager.getInstance().getSyncTask().findCategory("aaaaaa");
            String radius = mASearchData.getRadius();
            if (TextUtils.isEmpty(radius))
                orderTab.select("10000");
            else {
                if (radius.equals("500"))
                    orderTab.select("500");
                else if (radius.equals("1000"))
                    orderTab.select("1000");
                else if (radius.equals("2000"))
                    orderTab.select("2000");
                else if (radius.equals("5000"))
                    orderTab.select("5000");
                else
                    orderTab.select("10000");
            }
            // Tab order is fixed: range first, category second. setClassifyChooseListener and the
            // btns array rely on this order.
            tabs.add(orderTab);
            tabs.add(mASearchData.getCategory());
            mFilterPopup.setTabs(tabs);
            // Each button shows its tab's selected name, or a default label when nothing is
            // selected.
            if (!TextUtils.isEmpty(orderTab.getSelectedName())) {
                btns[0].setText(orderTab.getSelectedName());
            } else {
                btns[0].setText("范围");
            }
            if (!TextUtils.isEmpty(mASearchData.getCategory().getSelectedName())) {
                btns[1].setText(mASearchData.getCategory().getSelectedName());
            } else {
                btns[1].setText("分类");
            }
        } else {
            ll_classifybar.setVisibility(View.GONE);
        }

    }

    /**
     * The title falls back in order: the result's category name, then the last query stored in
     * AppState, then a fixed label.
     */
    private void setTitle() {
        if (mASearchData != null && !TextUtils.isEmpty(mASearchData.getCategoryName())) {
            btn_title.setText(mASearchData.getCategoryName());
        } else if (!TextUtils.isEmpty(AppState.lastQuery)) {
            btn_title.setText(AppState.lastQuery);
        } else {
            btn_title.setText("搜索结果");
        }
    }

    /**
     * Binds the title bar and list, loads the search data and the saved list position, builds the
     * filter bar, and then hands off to initListAdapter for the data-bound part.
     */
    private void initView() {
        btn_left = (ImageButton) findViewById(R.id.title_left);
        btn_right = (ImageButton) findViewById(R.id.title_right);
        btn_title = (TextView) findViewById(R.id.title);
        m_ListView = (ListView) findViewById(R.id.poilist);
        PaddingFixer.getInstance().fixListViewPadding(m_ListView);
        btn_left.setImageResource(R.drawable.ui_title_btn_back);
        btn_right.setImageResource(R.drawable.ui_title_right_map_selector);
        btn_right.setVisibility(View.VISIBLE);
        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);

        // Returning with "back" and a saved entity restores the state that saveData wrote: the
        // result, the selected row and the page.
        if (getIntent().getBooleanExtra("back", false) && mEntity != null) {
            bundle = mEntity.getBundle();
            try {
                // A bad or missing "AroundSearchData" makes getPois throw, and the catch then
                // clears both fields so the list shows as empty.
                mASearchData = (SearchResult) bundle.getSerializable("AroundSearchData");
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
        // In both branches bundle now points at the saved state or the intent extras, and the flag
        // and search data are read from it again.
        car_sistant_flag = bundle.getBoolean("CAR_SISTANT_FLAG", false);
        try {
            mASearchData = (SearchResult) bundle.getSerializable("AroundSearchData");
        } catch (Exception e) {
            mASearchData = null;
            e.printStackTrace();
        }
        {
            splitView = findViewById(R.id.classifybar_splitline);
            ll_classifybar = (View) findViewById(R.id.ll_classifybar);
            ll_classifybar.setOnClickListener(this);
            // Each tab is found by the tags "textview1"/"layout1" and "textview2"/"layout2". A
            // click on a tab layout reaches onClick's default case.
            btns = new TextView[2];
            layouts = new LinearLayout[2];
            for (int i = 0; i < btns.length; i++) {
                String textViewTag = "textview" + (i + 1);
                String layoutTag = "layout" + (i + 1);
                btns[i] = (TextView) ll_classifybar.findViewWithTag(textViewTag);
                layouts[i] = (LinearLayout) ll_classifybar.findViewWithTag(layoutTag);
                if (layouts[i] != null) {
                    layouts[i].setOnClickListener(this);
                }
            }
            // The popup is anchored to the split line under the filter bar.
            mFilterPopup = new ClassifyPopup(splitView);
        }

        m_Adapter = new PoiAroundAdapter(this);
        // Lets focusable child views inside the rows take focus, so the adapter's top and bottom
        // click areas can receive clicks.
        m_ListView.setItemsCanFocus(true);
        m_ListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        initListAdapter();
    }

    /**
     * A selection starts a new search with m_oHandler. NHandler's 3845 and 3877 cases accept a
     * SearchResult, replace mASearchData and call initListAdapter.
     */
    private void setClassifyChooseListener() {
        mFilterPopup.setOnSelectListener(new ClassifyPopup.OnSelectListener() {
            @Override
            public void onSelected(int tabPosition, String item) {
                switch (tabPosition) {
                    case 0: {
                        // Tab 0 needs the result's city code; without one, a selection does
                        // nothing.
                        if (mASearchData != null && !TextUtils.isEmpty(mASearchData.getCityCode())) {
                            NaviManager.getInstance().startPlanTaskWithExtra(m_oHandler, null, mASearchData.getCityCode(), item);
                        }
                    }
                    break;
                    case 1: {
                        // Tab 1 keeps the current radius and uses "10000" when the result has
                        // none, the same default the range tab shows.
                        String radius = "10000";
                        if (mASearchData != null && !TextUtils.isEmpty(mASearchData.getRadius())) {
                            radius = mASearchData.getRadius();
                        }
                        NaviManager.getInstance().startPlanTask(m_oHandler, null, item, radius);
                    }
                    break;
                    default:
                        break;
                }

            }
        });
    }

    /**
     * Rebuilds the whole list from mASearchData: the filter bar, a fresh paginator, the current
     * page's rows, the footer and the adapter callbacks. Each call re-registers the listeners on
     * the same adapter.
     */
    private void initListAdapter() {
        ReSetClassifyBar(mASearchData);
        setClassifyChooseListener();
        if (mASearchData != null) {
            m_Pois = mASearchData.getPois();
        }
        // The adapter is emptied and detached before the refill, so the list never shows a
        // half-built page.
        m_Adapter.clear();
        m_ListView.setAdapter(null);
        TextView tvTips = (TextView) findViewById(R.id.tv_tips);
        ScrollView scrollview = (ScrollView) findViewById(R.id.scrollview_tips);
        PaddingFixer.getInstance().fixScrollViewPadding(scrollview);
        // An empty or missing list shows a text hint and hides the map button, since the map has
        // nothing to plot.
        if (m_Pois == null || m_Pois.size() == 0) {
            m_ListView.setVisibility(View.GONE);
            scrollview.setVisibility(View.VISIBLE);
            tvTips.setVisibility(View.VISIBLE);
            scrollview.setVisibility(View.VISIBLE);
            tvTips.setText("搜索结果为空！");
            btn_right.setVisibility(View.INVISIBLE);
        } else {
            tvTips.setVisibility(View.GONE);
            scrollview.setVisibility(View.GONE);
            m_ListView.setVisibility(View.VISIBLE);
            btn_right.setVisibility(View.VISIBLE);
            // A new paginator starts at page 1. The loop then steps to mPageId and stops early
            // when there is no next page. For example, mPageId = 3 calls toNextPage twice, but
            // with only 30 items it stops on page 2.
            m_PageConTroller = new Paginator(m_Pois, pageSize);
            // 跳转到某一页
            for (int j = 1; j < mPageId; j++) {
                if (m_PageConTroller.isHasNext()) {
                    m_PageConTroller.toNextPage();
                }
            }

            List list = m_PageConTroller.getPageItems();
            if (list != null && !list.isEmpty()) {
                int len = list.size();
                for (int i = 0; i < len; i++) {
                    Object obj = list.get(i);
                    // Entries that are not PoiBase are skipped, so a page can show fewer rows than
                    // the paginator returns.
                    if (obj instanceof PoiBase) {
                        m_Adapter.addItem(new PoiListItem(getResources().getDrawable(R.drawable.poiicon201),
                                (PoiBase) obj, false, -1, -1, ((PoiBase) obj).distance));
                    }
                }
                // The page bar is offered only for 20 or more POIs. With exactly 20 there is only
                // one page, and buildFooter then hides the bar anyway.
                if (m_Pois.size() >= 20) {
                    // The previous footer is removed first so that footers do not pile up across
                    // rebuilds.
                    m_ListView.removeFooterView(m_bFooterView);
                    m_ListView.addFooterView(buildFooter(true));
                } else {
                    m_ListView.removeFooterView(m_bFooterView);
                    m_ListView.addFooterView(buildFooter(false));
                }
                // The offset is the absolute index of the page's first row: on page 3 it is 20 *
                // (3 - 1) = 40.
                int offsetCount = (m_PageConTroller.getPageSize() * (m_PageConTroller.getCurrentPage() - 1));
                m_Adapter.setOffset(offsetCount);
                m_ListView.setAdapter(m_Adapter);
                m_ListView.postInvalidate();
            }
            // Restores the saved row; the default -1 comes from mPosition when nothing was saved.
            m_ListView.setSelection(mPosition);
        }

        // The bottom-left action on a row reports event 210016, tags the route source, remembers
        // the POI in m_PoiBase and starts setNavi with it.
        m_Adapter.setBottomLeftClickListener(new PoiAroundAdapter.OnBottomLeftClickListener() {
            @Override
            public void onLayoutBottomLeftClickListener(int position) {
                // record 210016
                RequestParams op = new RequestParams();
                String str = "";
                op.append(str);
                NaviManager.getInstance().reportEvent(210016, op);
                // The position is read from the adapter, so it is relative to the current page.
                PoiListItem item = (PoiListItem) m_Adapter.getItem(position);
                NaviManager.getInstance().getDataLoader().setRoute(2, 2, 400008);
                m_PoiBase = item.poi;
                setNavi(m_PoiBase);
                NaviManager.getInstance().getMapController().toGemoPoint(m_PoiBase).SetMapFlowSource(
                        NaviManager.getInstance().getDataLoader().getFlowType(),
                        NaviManager.getInstance().getDataLoader().getSourceEndType());
            }
        });
        // The bottom-right action records the POI as the last one and in the history, then opens
        // PoiDetail with request code 517. onActivityResult sends that code to its default branch.
        m_Adapter.setBottomRightClickListener(new PoiAroundAdapter.OnBottomRightClickListener() {
            @Override
            public void onLayoutBottomRightClickListener(PoiBase item, int itemId, int cityCode) {
                if (item != null) {
                    NaviManager.getInstance().setLastPoi(item);
                    EnaviAplication.getInstance().addPoiRecord(item, false);
                    Intent intent = new Intent(MoreAroundList.this, com.evleria.enavi.Act.PoiDetail.class);
                    intent.putExtra("CAR_SISTANT_FLAG", car_sistant_flag);
                    intent.putExtra("POI_INFO", item);
                    intent.putExtra("entry", "PoiList");
                    intent.putExtra("ListPosition", itemId);
                    intent.putExtra("PoiListType", 0);
                    startActivityForResult(intent, 517);

                    NaviManager.getInstance().getDataLoader().setWeight(400004);
                }
            }
        });
        // A tap on a row's top area opens the map through setItemClick.
        m_Adapter.setTopClickListener(new PoiAroundAdapter.OnTopClickListener() {
            @Override
            public void onLayoutTopClickListener(int position) {
                setItemClick(position);
            }
        });
    }

    /**
     * Inflates a new footer on every call and points pageIndex, btn_prePage, btn_nextPage and
     * mLLPoiReport at its views. The page handlers in onClick then update these fields, so they
     * always refer to the latest footer.
     */
    private View buildFooter(boolean canloadpage) {
        m_bFooterView = LayoutInflater.from(this).inflate(
                R.layout.ui_around_pagination, null);
        m_bFooterView.clearFocus();
        LinearLayout pagebar = (LinearLayout) m_bFooterView.findViewById(R.id.load_id);
        if (canloadpage) {
            pagebar.setVisibility(View.VISIBLE);
        } else {
            pagebar.setVisibility(View.GONE);
        }
        // Even when paging is allowed, a single page has neither previous nor next, so the bar is
        // hidden.
        if (!m_PageConTroller.isHasPrevious()
                && !m_PageConTroller.isHasNext()) {
            pagebar.setVisibility(View.GONE);
        }
        // The report row starts hidden; only the last page shows it, here and in the page handlers
        // of onClick.
        if (isShowPoiUpload) {
            mLLPoiReport = (LinearLayout) m_bFooterView.findViewById(R.id.ll_poireport);
            TextView tvPoiReport = (TextView) m_bFooterView.findViewById(R.id.tv_poireport);
            tvPoiReport.setText(Html.fromHtml("没搜到想要的结果，马上添加该地点"));
            tvPoiReport.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap on the text goes to the row's listener, so both open the same submit
                    // screen.
                    mLLPoiReport.performClick();
                }
            });
            mLLPoiReport.setVisibility(View.GONE);
            mLLPoiReport.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(MoreAroundList.this,
                            PoiSubmitActivity.class);
                    intent.putExtra("POISUBMIT_TYPE", 1);
                    // Request code 0 reaches onActivityResult's default branch and then
                    // BaseActivity.
                    MoreAroundList.this.startActivityForResult(intent, 0);
                }
            });
        }
        btn_prePage = (ImageView) m_bFooterView.findViewById(R.id.btn_prePage);
        if (!m_PageConTroller.isHasPrevious()) {
            btn_prePage.setVisibility(View.INVISIBLE);
        }
        pageIndex = (TextView) m_bFooterView.findViewById(R.id.tv_pageIndex);
        // Shows the one-based current page, for example "第2页" on the second page.
        pageIndex.setText("第" + m_PageConTroller.getCurrentPage() + "页");
        btn_prePage.setOnClickListener(this);

        btn_nextPage = (ImageView) m_bFooterView.findViewById(R.id.btn_nextPage);
        // On the last page the next arrow is hidden, and the report row is offered in its place.
        if (!m_PageConTroller.isHasNext()) {
            btn_nextPage.setVisibility(View.INVISIBLE);
            if (mLLPoiReport != null) {
                mLLPoiReport.setVisibility(View.VISIBLE);
            }
        }
        btn_nextPage.setOnClickListener(this);
        return m_bFooterView;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog ret = null;
        CustomAlertDialog alert = null;
        // Ids are routed by range, checked from the highest bound down. Each factory owns the ids
        // above its bound and at or below the one before it. So 1281, shown while routing, goes to
        // NaviEngineDialog, and 118 and 119 go to CommonDialogs. Only ids below 80 reach the
        // local cases in the switch.
        if (id > 7340032) {
            ret = BackupDialogs.createDialog(this, m_oHandler, id);
            return ret;
        } else if (id > 32768) {
            ret = TtsVoiceManager.createDialog(this, id);
            return ret;
        } else if (id > 2048) {
            ret = WeiboDialog.onCreateDialog(this, id);
            return ret;
        } else if (id > 1536) {
            ret = TtsDialogs.createDialog(this, m_oHandler, id);
            return ret;
        } else if (id > 1280) {
            ret = NaviEngineDialog.onCreateDialog(this, id);
            return ret;
        } else if (id >= 80) {
            ret = CommonDialogs.createDialogById(this, m_oHandler, id);
            if (null != ret) {
                return ret;
            } else {
                // When CommonDialogs has no dialog for the id, the cached entry is dropped and
                // the switch's default hands the id to the base class.
                removeDialog(id);
            }
        }
        // Ids that no range handled end up here: 7, 8 and 9 are built below, and any other id goes
        // to BaseActivity.
        SingleGearLoadingDialog loaddlg = null;
        switch (id) {
            case DIALOG_POS_ING:
                // The screen is kept on while positioning runs; a fix, the timeout or a cancel
                // calls setScreen(false).
                setScreen(true);
                loaddlg = new SingleGearLoadingDialog(this);
                ret = loaddlg;
                loaddlg.setTitleText("提示");
                loaddlg.setMessageText("正在定位...");
                // Cancelling positioning stops the timer and the receiver, releases the screen,
                // and withdraws the pending route request from the map controller.
                loaddlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (null != mGeoTimer) {
                            mGeoTimer.cancel();
                            mGeoTimer = null;
                        }
                        if (bRegister) {
                            try {
                                LocalBroadcastManager.getInstance(MoreAroundList.this).unregisterReceiver(mLBReceiver);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            bRegister = false;
                        }
                        setScreen(false);

                        // 请求取消
                        NaviManager.getInstance().getMapController().setPending(false);
                        NaviManager.getInstance().getMapController().resetCoordinates();
                        // 0x10L and 16L are the same bit, so the state bit is cleared only when it
                        // is set.
                        if (0L < (MapNaviState.getState() & 0x10L)) {
                            MapNaviState.clearState(16L);
                        }
                    }
                });
                // Search and Menu are consumed while positioning, so they cannot start other
                // actions. Returning false for other keys leaves Back free to cancel the dialog.
                loaddlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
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
            // Same teardown as the network variant, shown when waiting for GPS, with a message
            // asking the user to go outdoors.
            case DIALOG_POS_ING_GPS:
                setScreen(true);
                loaddlg = new SingleGearLoadingDialog(this);
                ret = loaddlg;
                loaddlg.setTitleText("提示");
                loaddlg.setMessageText("正在努力确定您的位置...\n请到室外空旷处。");
                loaddlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (null != mGeoTimer) {
                            mGeoTimer.cancel();
                            mGeoTimer = null;
                        }
                        if (bRegister) {
                            try {
                                LocalBroadcastManager.getInstance(MoreAroundList.this).unregisterReceiver(mLBReceiver);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            bRegister = false;
                        }

                        // 请求取消
                        NaviManager.getInstance().getMapController().setPending(false);
                        NaviManager.getInstance().getMapController().resetCoordinates();
                        if (0L < (MapNaviState.getState() & 0x10L)) {
                            MapNaviState.clearState(16L);
                        }
                        setScreen(false);
                    }
                });
                loaddlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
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

            case DIALOG_POS_TIMEOUT:
                alert = new CustomAlertDialog(this);
                ret = alert;
                alert.setTitle("提示");
                alert.setMessage("定位超时，请重新定位。");

                // Confirming cancels the dialog, so the cancel listener below runs for both the
                // button and Back.
                alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                        // 请求取消
                        NaviManager.getInstance().getMapController().setPending(false);
                        NaviManager.getInstance().getMapController().resetCoordinates();
                        // A position failure is reported only when the 0x10 state bit was set, and
                        // the bit is cleared at the same time.
                        if (0L < (MapNaviState.getState() & 0x10L)) {
                            MapNaviState.clearState(16L);
                            PosFailStat.getInstance(MoreAroundList.this).report();
                        }

                    }
                });
                break;

            default:
                ret = super.onCreateDialog(id);
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every returning result points the fee manager back at this activity's handler, as
        // onCreate does.
        NaviManager.getInstance().getFeeManager().setHandler(m_oHandler);
        switch (requestCode) {
            // Codes 520 and 521 retry navigation to the POI remembered from the bottom-left
            // action.
            case 520:
                setNavi(m_PoiBase);
                break;
            case 521: {
                setNavi(m_PoiBase);
            }
            break;
            default:
                switch (resultCode) {
                    case 8205: {
                        NaviManager.getInstance().getMapController().setRouteHidden(false);
                        // 8210 is the request code setNavi passes to queryOrderIfEnabled. When that check
                        // returns 8205, the TTS engine starts and the status becomes 16.
                        if (requestCode == 8210) {
                            NaviManager.getInstance().setTtsHandler(m_oHandler);
                            NaviManager.getInstance().getTtsEngine().checkSound(
                                    NaviManager.getInstance().resolveTtsPath(),
                                    NaviManager.getInstance().getTtsResourceName());
                            m_iCurStatus = 16;
                        }
                    }
                    break;
                    default:
                        break;
                }
                // Other request codes still reach BaseActivity after the result code is checked.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Starts navigation to a given POI. When a location service exists and GPS is off, it shows
     * dialog 119 and stops. Otherwise it sets the end point, clears earlier destination and via
     * points and enters mode 16. Version "201" first runs the fee query with request code 8210,
     * and other versions go straight to the TTS sound check. The TTS handler is m_oHandler, whose
     * 1539 and 1540 cases start positioning.
     */
    private void setNavi(PoiBase poi) {
        if (((EnaviAplication) getApplication()).getLocationService() != null
                && !((EnaviAplication) getApplication()).getLocationService()
                .isGpsEnabled()) {
            removeDialog(119);
            showDialog(119);
        } else {
            // With GPS on but no POI, nothing changes.
            if (null != poi) {
                RouteMapState mc = NaviManager.getInstance().getMapController();
                mc.setEndFromPoi(poi);
                // The latch is reset so the next location fix can start a route.
                m_bRoute = false;
                m_App.clearDestPoint();
                m_App.clearViaPoint();
                // Mode 16 makes startPos2Route listen for "gps_loc" and makes mLBReceiver ignore
                // "cur_loc".
                m_iCurStatus = 16;
                mc.setRouteHidden(false);
                if (FeatureFlags.getVersionString().equals("201")) {
                    NaviManager.getInstance().getFeeManager().setHandler(m_oHandler);
                    NaviManager.getInstance().getFeeManager().queryOrderIfEnabled(this, 8210);
                } else {
                    // 开始声讯引擎
                    NaviManager.getInstance().setTtsHandler(m_oHandler);
                    NaviManager.getInstance().getTtsEngine().checkSound(
                            NaviManager.getInstance().resolveTtsPath(),
                            NaviManager.getInstance().getTtsResourceName());
                }
            }
        }
    }

    /**
     * Variant reached through message 3866 that navigates to the row at m_iListItemId on the
     * current page; it uses dialog 118 when GPS is off. The mode becomes 16 even when m_Pois is
     * null and nothing else happens.
     */
    private void setNavi() {
        if (((EnaviAplication) getApplication()).getLocationService() != null
                && !((EnaviAplication) getApplication()).getLocationService()
                .isGpsEnabled()) {
            removeDialog(118);
            showDialog(118);
        } else {
            m_iCurStatus = 16;
            if (m_Pois != null) {
                m_bRoute = false;

                // The index is page-relative, as setItemClick stored it, so it matches the adapter
                // that holds only the current page.
                PoiListItem item = (PoiListItem) m_Adapter.getItem(m_iListItemId);
                RouteMapState mc = NaviManager.getInstance().getMapController();
                mc.setEndFromPoi(item.poi);
                mc.setRouteHidden(false);
                if (FeatureFlags.getVersionString().equals("201")) {
                    NaviManager.getInstance().getFeeManager().setHandler(m_oHandler);
                    NaviManager.getInstance().getFeeManager().queryOrderIfEnabled(this, 8210);
                } else {
                    // 开始声讯引擎
                    NaviManager.getInstance().setTtsHandler(m_oHandler);
                    NaviManager.getInstance().getTtsEngine().checkSound(
                            NaviManager.getInstance().resolveTtsPath(),
                            NaviManager.getInstance().getTtsResourceName());
                }
                m_App.clearDestPoint();
                m_App.clearViaPoint();
            }
        }
    }

    /**
     * Simulation variant reached through message 3865: it sets mode 128 (bit 0x80) and skips the
     * GPS check and the fee query, going straight to the TTS sound check.
     */
    private void setNaviSim() {

        m_iCurStatus = 128;
        if (m_Pois != null) {
            m_bRoute = false;
            PoiListItem item = (PoiListItem) m_Adapter.getItem(m_iListItemId);
            RouteMapState mc = NaviManager.getInstance().getMapController();
            mc.setEndFromPoi(item.poi);
            NaviManager.getInstance().setTtsHandler(m_oHandler);
            NaviManager.getInstance().getTtsEngine().checkSound(
                    NaviManager.getInstance().resolveTtsPath(),
                    NaviManager.getInstance().getTtsResourceName());
            m_App.clearDestPoint();
            m_App.clearViaPoint();
        }
    }

    /**
     * 设置是否需要屏幕常亮
     */
    private void setScreen(boolean bKeep) {
        if (mWakeLock == null) {
            PowerManager pw = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (pw != null) {
                // A screen-bright wake lock tagged with the package name.
                mWakeLock = pw.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                        this.getPackageName());
            }
        }

        if (mWakeLock != null) {
            if (bKeep) {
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
     * Gets a start fix for routing. A recent fix is used at once if it fits: any provider when
     * bGps is false, only "gps" when it is true. Otherwise it listens for location broadcasts,
     * shows a progress dialog and arms a timeout. Without a location service it does nothing.
     */
    private void startPos2Route(boolean bGps) {
        if (((EnaviAplication) getApplication()).getLocationService() != null) {
            Location loc = ((EnaviAplication) getApplication())
                    .getRecentLocation();
            // For example, with bGps false and any recent fix, routing starts immediately and no
            // dialog is shown.
            if (loc != null
                    && (bGps && loc.getProvider().equals("gps") || !bGps)) {
                dealSucLoc2Route(loc);
            } else {
                IntentFilter intent = new IntentFilter();
                // "gps_loc" is added for GPS requests and whenever mode 16 is active. "cur_loc" is
                // always added, but in mode 16 the receiver ignores it.
                if (bGps || (m_iCurStatus & 0x10) > 0) {
                    intent.addAction("gps_loc");
                }
                intent.addAction("cur_loc");

                // The location service's fixes are local broadcasts. bRegister is set even if
                // registerReceiver threw.
                if (!bRegister) {
                    try {
                        LocalBroadcastManager.getInstance(this).registerReceiver(mLBReceiver, intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    bRegister = true;
                }

                // The network location service is started only for non-GPS requests; the GPS path
                // relies on fixes that are already arriving.
                if (!bGps) {
                    ((EnaviAplication) getApplication())
                            .startCnetLocationService();
                }
                // 定位超时时间，单位秒
                final long[] POSTIME = {
                        30,
                        60,
                        120,
                        180,
                };
                // An earlier timer is cancelled so that only one timeout is pending.
                if (null != mGeoTimer) {
                    mGeoTimer.cancel();
                    mGeoTimer = null;
                }

                mGeoTimer = new Timer();
                if (bGps) {
                    removeDialog(DIALOG_POS_ING_GPS);
                    showDialog(DIALOG_POS_ING_GPS);
                } else {
                    removeDialog(DIALOG_POS_ING);
                    showDialog(DIALOG_POS_ING);
                }
                // Int setting 26 picks the timeout: 0 to 3 give 30, 60, 120 or 180 seconds, and a
                // missing setting gives 0, so 30 seconds.
                int cfgid = NaviManager.getInstance().getMapActivity().m_App.getIntSettings().containsKey(
                        Integer.valueOf(26))
                        ? ((Integer) NaviManager.getInstance().getMapActivity().m_App.getIntSettings().get(
                        Integer.valueOf(26))).intValue() : 0;
                // The task runs on the Timer's own thread. It unregisters the receiver and posts
                // MSG_POS_TIMEOUT_ROUTE, and mTimeOutHandler shows the timeout alert on the UI
                // thread.
                mGeoTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        try {
                            if (bRegister) {
                                LocalBroadcastManager.getInstance(MoreAroundList.this).unregisterReceiver(mLBReceiver);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        bRegister = false;
                        // Pending timeout messages are dropped first, so repeated timeouts queue
                        // only one alert.
                        mTimeOutHandler.removeMessages(MSG_POS_TIMEOUT_ROUTE);
                        mTimeOutHandler.sendEmptyMessage(MSG_POS_TIMEOUT_ROUTE);
                    }

                }, POSTIME[cfgid] * 1000);
            }
        }
    }

    /**
     * Turns a location fix into a route request. If the global state already has bit 0x10, it only
     * clears bit 0x20, stops calculating and reopens MapActivity with 258. Otherwise, if no route
     * is under way, it loads the route into the engine. A null fix is ignored.
     */
    private void dealSucLoc2Route(Location loc) {
        if (null != loc) {
            removeDialog(DIALOG_POS_ING_GPS);
            removeDialog(DIALOG_POS_ING);

            if (0L < (MapNaviState.getState() & 0x10L)) {
                if (0L < (MapNaviState.getState() & 0x20L)) {
                    MapNaviState.clearState(32L);
                }
                NaviManager.getInstance().getMapController().setCalculating(false);
                Intent intent = new Intent();
                intent.setClass(MoreAroundList.this, MapActivity.class);
                intent.putExtra("intent", 258);
                startActivity(intent);
            } else if (!m_bRoute && null != loc && loc.getLatitude() > 0
                    && loc.getLongitude() > 0) {

                // The latch is set before the engine calls, so a second broadcast or a second
                // recent fix cannot start another computation.
                m_bRoute = true;

                // The fix is already in map units (1/3600000 degree), which the casts keep whole:
                // a longitude of 116.39 arrives as 419004000.
                GemoPoint startPoint = new GemoPoint(
                        (int) loc.getLongitude(),
                        (int) loc.getLatitude(),
                        MapConstants.getLocationSourceType(loc),
                        10);
                // These two values are read but not passed on; the time is supplied again through
                // loc.getTime() below.
                long utctime = loc.getTime();
                Double dh = loc.getAltitude();
                // The start point becomes both the map anchor and the controller's own start
                // location before routing.
                NaviManager.getInstance().getMapController().setAnchorPoint(startPoint);
                NaviManager.getInstance().getMapController().setMyLocationStart(startPoint);
                showDialog(1281);
                NaviManager.getInstance().getMapController().getStartGemo();
                // The engine reports its result to m_oHandler, where NHandler handles message
                // 1280.
                NaviManager.getInstance().getNaviInterface().setNavi_Handler(m_oHandler);

                // The engine gets a named copy of the start carrying speed, accuracy, bearing and
                // time, so startPoint itself stays unchanged.
                GemoPoint gpStart = new GemoPoint(startPoint);
                gpStart.SetGemoPointSetNameL("我的位置", null, null, -1);
                gpStart.SetGemoPointProcess(
                        loc.getSpeed(),
                        loc.getAccuracy(),
                        loc.getBearing(),
                        loc.getTime());

                GemoPoint gpEnd = NaviManager.getInstance().getMapController().toGemoPoint(
                        NaviManager.getInstance().getMapController().getEndPoi());
                // Engine init
                NaviManager.getInstance().getNaviInterface().VNInterfaceDeleteAllPathData();
                NaviManager.getInstance().getMapInfo().removeFirstWaypoint(false);
                NaviManager.getInstance().getMapInfo().removeFirstWaypoint(true);
                // 配置引擎参数
                NaviManager.getInstance().configureNaviByMode(
                        ((Integer) EnaviAplication.getInstance().getIntSettings().get(Integer.valueOf(14))).intValue(),
                        ((Integer) EnaviAplication.getInstance().getIntSettings().get(Integer.valueOf(41))).intValue() != 0);
                // The mode goes to the engine together with the two points: 16 for navigation, 128
                // for simulation.
                NaviManager.getInstance().getNaviInterface().VNInterfaceLoadNaviData(m_iCurStatus, gpStart, gpEnd);

            }
        }
    }

    /**
     * Opens the map on the tapped row. It records the POI in the history and, when the 0x10000
     * state bit and flag bit 2 are both set, adds it to map group 2. It reports the selection and
     * starts MapActivity with the whole list and the absolute index.
     */
    private void setItemClick(int position) {

        final PoiListItem item = (PoiListItem) m_Adapter.getItem(position);
        m_iListItemId = position;
        PoiBase poization = new PoiBase(item.poi);
        m_App.addPoiRecord(poization, false);
        RouteMapState mc = NaviManager.getInstance().getMapController();
        if (0L < (MapNaviState.getState() & 0x10000L) &&
                0 < (RouteMapState.getFlags() & 2)) {
            mc.setGroupKey(2);
            mc.addPoiToGroup(poization);
            NaviManager.getInstance().getMapInfo().refresh();
        }

        // Converts the page row to a list index: row 3 on page 2 gives 3 + (2 - 1) * 20 = 23.
        int select = position + (m_PageConTroller.getCurrentPage() - 1) * m_PageConTroller.getPageSize();
        // Any error while building or sending the report is swallowed, so the map still opens.
        try {
            RequestParams op = new RequestParams();
            op.append(AppState.keyword).append(
                    NaviManager.getInstance().getMapController().getMapLevel()).append(
                    ((PoiBase) m_Pois.get(select)).name)
                    .append(((PoiBase) m_Pois.get(select)).id).append(select);
            NaviManager.getInstance().reportEvent(2000404, op);
        } catch (Exception e) {
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("poi", m_Pois);
        bundle.putInt("PoiListType", 0);
        bundle.putInt("PoiListEntry", 2);
        bundle.putInt("PoiListItem", select);
        intent.putExtras(bundle);
        intent.setClass(this, MapActivity.class);
        intent.putExtra("intent", MSG_ACT_RC_ROUTE_POILIST);
        // The map controller gets the planning mode and the result overlay before MapActivity
        // starts.
        setMapDataType();
        // Stores the shown title so setTitle can fall back to it when there is no category name.
        AppState.lastQuery = btn_title.getText().toString();
        startActivity(intent);
    }

    private void setMapDataType() {
        if (null != m_Pois && !m_Pois.isEmpty()) {
            RouteMapState mc = NaviManager.getInstance().getMapController();
            mc.setPlanningMode(2);
            mc.setRouteOverlay(mASearchData);
        }
    }

    /**
     * Writes exactly the keys that initView's back branch reads: the result, the selected row, the
     * current page and the car-assistant flag. The bundle is cleared first so no keys from another
     * screen remain.
     */
    @Override
    protected void saveData() {
        if (null != mEntity) {
            Bundle bundle = mEntity.getBundle();
            if (null != bundle) {
                bundle.clear();
                bundle.putString("entry", "SearchPoi");
                bundle.putInt("PoiListType", 0);
                bundle.putInt("PoiListEntry", 2);
                bundle.putInt("ListPosition", m_Adapter.getSelectedPosition());
                if (m_PageConTroller != null) {
                    bundle.putInt("page", m_PageConTroller.getCurrentPage());
                }
                bundle.putBoolean("CAR_SISTANT_FLAG", car_sistant_flag);
                if (null != mASearchData) {
                    bundle.putSerializable("AroundSearchData", mASearchData);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                // The back arrow behaves like the hardware Back key, with a null event.
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
                break;
            // Switches to the map view, focused on the first POI of the current page: on page 2
            // that is 20 * (2 - 1) + 0 = 20.
            case R.id.title_right: {
                // 切换成地图模式
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("poi", m_Pois);
                bundle.putInt("PoiListType", 0);
                bundle.putInt("PoiListEntry", 2);
                if (m_PageConTroller != null) {
                    int mCurrentPService = m_PageConTroller.getPageSize() * (m_PageConTroller.getCurrentPage() - 1) + 0;
                    bundle.putInt("PoiListItem", mCurrentPService);
                }
                intent.putExtras(bundle);
                intent.setClass(this, MapActivity.class);
                intent.putExtra("intent", MSG_ACT_RC_ROUTE_POILIST);
                setMapDataType();
                AppState.lastQuery = btn_title.getText().toString();
                startActivity(intent);
            }
            break;
            case R.id.ll_poireport: {
                Intent intent = new Intent();
                intent.setClass(this, PoiSubmitActivity.class);
                intent.putExtra("POISUBMIT_TYPE", 1);
                startActivityForResult(intent, 0);
            }
            break;

            // Moves one page back, refills the adapter with that page, resets the offset and
            // scrolls to the top. Afterwards the arrows and the report row are set from the
            // paginator, as buildFooter does.
            case R.id.btn_prePage: {
                int cPage = 0;
                if (m_PageConTroller.isHasPrevious()) {
                    m_PageConTroller.toPreviousPage();
                    m_Adapter.clear();
                    List list = m_PageConTroller.getPageItems();
                    int len = list.size();
                    for (int i = 0; i < len; i++) {
                        Object obj = list.get(i);
                        if (obj instanceof PoiBase) {
                            m_Adapter
                                    .addItem(new PoiListItem(getResources()
                                            .getDrawable(
                                                    R.drawable.poiicon201),
                                            (PoiBase) obj, false, -1, -1,
                                            ((PoiBase) obj).distance));
                        }
                    }
                    cPage = m_PageConTroller.getPageSize() * (m_PageConTroller.getCurrentPage() - 1);
                    m_Adapter.setOffset(cPage);
                    if (null != m_ListView) {
                        m_ListView.setSelection(0);
                    }
                }
                // The report row shows only when there is no next page, so this first test always
                // hides it, and the next-page test decides.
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
                pageIndex.setText("第"
                        + m_PageConTroller.getCurrentPage() + "页");
            }
            break;
            // Same as the previous-page case, but it steps forward; on the last page the next
            // arrow hides and the report row appears.
            case R.id.btn_nextPage: {
                int cPage = 0;
                if (m_PageConTroller.isHasNext()) {
                    m_PageConTroller.toNextPage();
                    m_Adapter.clear();
                    List list = m_PageConTroller.getPageItems();
                    int len = list.size();
                    for (int i = 0; i < len; i++) {
                        Object obj = list.get(i);
                        if (obj instanceof PoiBase) {
                            m_Adapter
                                    .addItem(new PoiListItem(getResources()
                                            .getDrawable(
                                                    R.drawable.poiicon201),
                                            (PoiBase) obj, false, -1, -1,
                                            ((PoiBase) obj).distance));
                        }
                    }
                    cPage = (m_PageConTroller.getPageSize() * (m_PageConTroller.getCurrentPage() - 1));
                    m_Adapter.setOffset(cPage);
                    if (null != m_ListView) {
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
                pageIndex.setText("第"
                        + m_PageConTroller.getCurrentPage() + "页");
            }
            break;
            default:
                // A tab layout click selects the tab at its index and opens or closes the popup.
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
        // The popup is dismissed when the activity stops, so it is not left showing.
        if (mFilterPopup != null && mFilterPopup.getPopupWindow() != null && mFilterPopup.getPopupWindow().isShowing()) {
            mFilterPopup.getPopupWindow().dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mFilterPopup != null) {
            // The popup is refreshed for the new configuration before the base class handles it.
            mFilterPopup.refresh();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Message handler for the search, fee, TTS and navigation tasks. Each message goes through a
     * chain in fixed order: TTS voice, engine data, navigation stats, TTS dialogs, TTS state, then
     * this class's own cases. The first handler that returns true consumes it.
     */
    class NHandler extends ActivityHandler {

        public NHandler(Activity act) {
            super();
            m_oAct = act;
        }

        @Override
        public boolean handleMsg(Message msg) {
            boolean ret = false;

            // Nothing is handled without an activity or once it is finishing, and false lets the
            // message go elsewhere.
            if (null == m_oAct) {
                return ret;
            }
            if (m_oAct != null && m_oAct.isFinishing()) {
                return false;
            }

            if (TtsVoiceManager.handleMessage(msg, m_oAct)) {
                ret = true;
            } else if (VNInterface.handleMessageGetData(msg, m_oAct, NaviManager.getInstance().getNaviInterface())) {
                RouteMapState mc = NaviManager.getInstance().getMapController();
                EnaviAplication app = (EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext();
                // Route computed (1280 with arg1 1): the start and end are stored as alternatives,
                // the request is marked pending, the global state becomes m_iCurStatus and the
                // route list is built.
                if (msg.what == 1280 && msg.arg1 == 1) {
                    PoiBase start = mc.getStartPoi();
                    PoiBase end = mc.getEndPoi();
                    mc.setAltEndpoints(start, end);
                    mc.setPending(true);
                    MapNaviState.setState((long) m_iCurStatus);
                    mc.buildNaviRouteList();

                    // With bit 0x20 in the mode, the route step is saved to setting 14 and reset,
                    // the map is refreshed, and MapActivity is opened or, when already open, given
                    // state bit 32 once. Otherwise calculation just stops.
                    if ((m_iCurStatus & 0x20) > 0) {
                        RouteMapState routeState = NaviManager.getInstance().getMapController();
                        if (routeState.getRouteStep() != -1) {
                            app.saveIntSetting(14,
                                    routeState.getRouteStep());
                        }
                        NaviManager.getInstance().getMapController().setRouteStep(-1);

                        NaviManager.getInstance().getMapInfo().refresh();
                        MapScaleHelper.getInstance().init(m_oAct,
                                NaviManager.getInstance().getNaviInterface().VNInterfaceGetRect(1));

                        if (!(m_oAct instanceof MapActivity)) {
                            Intent intent = new Intent(m_oAct, MapActivity.class);
                            intent.putExtra("intent", 258);
                            m_oAct.startActivity(intent);
                        } else {
                            if ((MapNaviState.getState() & 0x20L) == 0L) {
                                MapNaviState.addState(32);
                                NaviManager.getInstance().getMapActivity().refreshFlags();
                            }
                        }

                        NaviManager.getInstance().getMapActivity().sendPanelMessage(1);
                    } else {
                        NaviManager.getInstance().getMapController().setCalculating(false);
                    }
                } else if (msg.what == 1280
                        && (msg.arg1 == 2 || msg.arg1 == 3 || msg.arg1 == 4
                        || msg.arg1 == 7 || msg.arg1 == 8
                        || msg.arg1 == 9 || msg.arg1 == 5
                        || msg.arg1 == 6)) {
                    NaviManager.getInstance().getMapController().setPending(false);
                    NaviManager.getInstance().getMapController().setRouteStep(-1);
                }
                // Any message the engine data handler accepts is consumed, whether or not it is a
                // 1280 case.
                ret = true;
            } else if (handleMessageNavi(msg, m_oAct, NaviManager.getInstance().getNaviInterface())) {
                ret = true;
            } else if (TtsMessageController.dispatchDialog(msg, m_oAct)) {
                ret = true;
            } else if (handlerTTSMsg(msg, m_oAct)) {
                ret = true;
            } else {
                final int what = msg.what;
                switch (what) {
                    // 3845 and 3877 carry a new SearchResult from a filter search and rebuild the
                    // list. Other payloads are consumed without change.
                    case 3845: {
                        if ((msg.obj != null)
                                && (msg.obj instanceof SearchResult)) {
                            mASearchData = (SearchResult) msg.obj;
                            initListAdapter();
                        }
                        ret = true;
                    }
                    break;
                    // A String payload is shown as a message dialog. Any other payload's text is
                    // read as a dialog id and shown fresh: an Integer 119 shows dialog 119. Either
                    // way any running search task is cancelled.
                    case 3859:
                        if (msg.obj instanceof String) {
                            CommonDialogs
                                    .createMessageDialog((Context) m_oAct,
                                            msg.obj.toString()).show();
                        } else {
                            m_oAct.removeDialog(Integer.parseInt(msg.obj
                                    .toString()));
                            m_oAct.showDialog(Integer.parseInt(msg.obj
                                    .toString()));
                        }

                        if (NaviManager.getInstance().getSearchTask() != null) {
                            NaviManager.getInstance().getSearchTask().cancel();
                        }
                        ret = true;
                        break;
                    case 3877: {
                        if ((msg.obj != null)
                                && (msg.obj instanceof SearchResult)) {
                            mASearchData = (SearchResult) msg.obj;
                            initListAdapter();
                        }
                    }
                    ret = true;
                    break;
                    // Removes dialog 106, then shows the payload as a toast or a default network
                    // message when it is blank. The exact text "提交成功" also removes dialog 105.
                    case 3861: {
                        MoreAroundList.this.removeDialog(106);

                        if (msg.obj == null || msg.obj.toString().trim().equals("")) {
                            CustomToast.makeToast(m_oAct, "网络暂时无法连接，请稍后再试！", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            CustomToast.makeToast(m_oAct, msg.obj.toString(), Toast.LENGTH_SHORT)
                                    .show();
                            if (msg.obj.toString().equals("提交成功")) {
                                MoreAroundList.this.removeDialog(105);
                            }
                        }
                    }
                    ret = true;
                    break;
                    case 3863: {
                        MoreAroundList.this.removeDialog(106);
                        CustomToast.makeToast(m_oAct, "网络暂时无法连接，请稍后再试！", Toast.LENGTH_SHORT)
                                .show();
                    }
                    ret = true;
                    break;

                    // 3865 and 3866 start simulated and real navigation to the row at
                    // m_iListItemId.
                    case 3865:
                        setNaviSim();
                        ret = true;
                        break;
                    case 3866:
                        setNavi();
                        ret = true;
                        break;
                    case 3867: {
                        MapDialogs.startNavigation(MoreAroundList.this);
                        ret = true;
                    }
                    break;
                    case 3868:
                        MapDialogs.startNavigationOrOptions(MoreAroundList.this);
                        ret = true;
                        break;
                    case 8196: {
                        // 实时导航计费
                        feeRealTimeNaiv();
                        ret = true;
                    }
                    break;
                    // A fee helper value of "0" lets navigation continue; any other value sends
                    // the user to purchase.
                    case 8197: {
                        if (("0").equals(NaviManager.getInstance().getFeeHelper().getFeeRealTimeNavi())) {
                            feeRealTimeNaiv();
                        } else {
                            feeFailed(msg);
                        }

                        ret = true;
                    }
                    break;
                    case 8198: {
                        CustomToast.makeToast(MoreAroundList.this, "网络连接超时，请检查网络，稍后再试。", Toast.LENGTH_SHORT).show();
                        ret = true;
                    }
                    break;
                    default:
                        break;
                }
            }
            return ret;
        }

        /**
         * On 1280 with arg1 0, it records the engine's end position and a navigation config id,
         * asking the engine for the variant that matches state bit 0x20. It never consumes a
         * message.
         */
        public boolean handleMessageNavi(Message msg, Activity act,
                                         VNInterface vni) {
            boolean ret = false;

            if (act == null || act.isFinishing()) {
                return ret;
            }

            if (msg.what == 1280) {
                switch (msg.arg1) {
                    case 0: {
                        GemoPoint end = NaviManager.getInstance().getNaviInterface().VNInterfaceGetEndPos();
                        int naviCfgId = 0;
                        if ((MapNaviState.getState() & 0x20L) > 0L) {
                            naviCfgId = NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviConfigID(true);
                        } else {
                            naviCfgId = NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviConfigID(false);
                        }
                        NaviManager.getInstance().getStatManager().updatePosition(end.x, end.y,
                                naviCfgId);
                    }
                    break;
                    default:
                        break;
                }
            }
            return ret;
        }

        /**
         * The same step as setNavi's non-fee path: it starts the TTS sound check and enters mode
         * 16.
         */
        private void feeRealTimeNaiv() {
            NaviManager.getInstance().setTtsHandler(MoreAroundList.this.m_oHandler);
            NaviManager.getInstance().getTtsEngine().checkSound(
                    NaviManager.getInstance().resolveTtsPath(),
                    NaviManager.getInstance().getTtsResourceName());
            m_iCurStatus = 16;
        }

        /**
         * msg.obj must be an Integer, which becomes the request code. HttpHelper.cxcc "0" picks
         * BuyActivity, and any other value picks BuyForGnetActivity, both with CHECK_FEE set. If
         * the code is 520 or 521, onActivityResult retries setNavi.
         */
        private void feeFailed(Message msg) {
            Intent intent = new Intent();
            if (HttpHelper.cxcc.equals("0")) {
                intent.setClass(MoreAroundList.this, BuyActivity.class);
                intent.putExtra("CHECK_FEE", true);
                startActivityForResult(intent, (Integer) msg.obj);
            } else {
                intent.setClass(MoreAroundList.this, BuyForGnetActivity.class);
                intent.putExtra("CHECK_FEE", true);
                startActivityForResult(intent, (Integer) msg.obj);
            }
        }

        /**
         * Handles the TTS outcomes: 1538 is only consumed, and 1539 falls through to 1540. Both
         * start positioning or reopen the map, depending on the global state and the mode.
         */
        public boolean handlerTTSMsg(Message msg, Activity act) {

            boolean ret = false;

            if (act == null || act.isFinishing()) {
                return ret;
            }

            switch (msg.what) {
                case 1538:
                    ret = true;
                    break;
                case 1539:

                case 1540: {
                    // With state bit 0x10 set, positioning restarts on the network path.
                    if (0L < (MapNaviState.getState() & 0x10L)) {
                        startPos2Route(false);
                    } else {
                        long state = MapNaviState.getState();
                        // The 0x10 test repeats the outer one on a fresh read of the state. For
                        // example, with state 0x80 and no navigation running, MapActivity is
                        // reopened with 258 instead of positioning.
                        if (!NaviManager.getInstance().getMapController().isNavigating()
                                && (0L != (state & 0x10L) || 0L != (0x80L & state))) {
                            if (0L < (state & 0x20L)) {
                                MapNaviState.clearState(32L);
                            }
                            Intent intent = new Intent(act,
                                    MapActivity.class);
                            intent.putExtra("intent",
                                    258);
                            act.startActivity(intent);
                        } else if (m_iCurStatus != 16) {
                            {
                                startPos2Route(false);
                            }
                        } else {
                            m_bRoute = false;
                            startPos2Route(false);
                        }
                    }
                    ret = true;
                }
                break;
            }
            return ret;
        }
    }
}
