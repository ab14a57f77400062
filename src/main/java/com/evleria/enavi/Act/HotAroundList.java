/*
 * Shows nearby search results as a paged list of places, lets the user narrow them by radius and
 * category, and starts route planning to a chosen place. The search data arrives in the intent
 * extras or in the bundle restored from saveData; initListAdapter wraps its place list in a
 * Paginator and fills the adapter one page at a time, and the footer arrows flip pages. Choosing a
 * place calls setNavi, which sets the route end and then either queries a fee order or starts a
 * TTS sound check. TTS messages 1539 and 1540 in NHandler then call startPos2Route, which feeds a
 * location into dealSucLoc2Route to load route data; NHandler also handles the resulting message
 * 1280. The positioning steps share m_iCurStatus, m_bRoute, bRegister, mGeoTimer and mWakeLock, so
 * each step's cleanup must reset them.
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
import android.location.LocationManager;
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

public class HotAroundList extends BaseActivity implements View.OnClickListener {
	static final int DIALOG_BASE_NAVI = 512;
	/**
	 * Dialog ids 7 to 9 are below 80, so onCreateDialog skips every delegate and builds them in
	 * its own switch.
	 */
	private static final int DIALOG_POS_ING = 7;
	private static final int DIALOG_POS_ING_GPS = 8;
	private static final int DIALOG_POS_TIMEOUT = 9;
	private static final int DLG_BASE = 0;
	public static final int MSG_ONCLICK_TYPE_MAP = 1;
	/**
	 * Restored from the saved bundle key "ListPosition" and passed to setSelection after the list
	 * is built; -1 means no restored position.
	 */
	private int mPosition = -1; // 上次点击的列表位置
	/**
	 * Restored from the saved key "page"; initListAdapter advances the Paginator mPageId - 1 times
	 * to reach it.
	 */
	private int mPageId = 1;// 默认显示第一页
	/**
	 * Read from the extras, forwarded to PoiDetail and written back in saveData.
	 */
	boolean car_sistant_flag = false; // 车务助手为类型
	private String m_strEntry = null;
	/**
	 * Place chosen through an item's bottom-left button; onActivityResult reuses it for request
	 * codes 520 and 521 to plan again.
	 */
	private PoiBase m_PoiBase = null;
	/**
	 * When true, buildFooter wires up the place-report row that opens PoiSubmitActivity.
	 */
	private boolean isShowPoiUpload = true;

	private static final int pageSize=20;//每页显示的数量
	/**
	 * Full result list across all pages; setItemClick casts its elements to PoiBase and indexes it
	 * with the absolute position.
	 */
	private ArrayList m_Pois = null;
	private LinearLayout mLLPoiReport = null;
	/**
	 * Adapter index of the last tapped item, read back by setNavi() and setNaviSim(); being
	 * static, it is shared by every instance of this activity.
	 */
	private static int m_iListItemId = 0;
	/**
	 * Bit flags for the planning mode: setNavi and the fee path set 16 (0x10), setNaviSim sets
	 * 128. The value goes to VNInterfaceLoadNaviData and into MapNaviState on message 1280, and
	 * the location receiver checks bit 0x10.
	 */
	private int m_iCurStatus = 1;//线路参数
	/**
	 * Set once dealSucLoc2Route starts loading a route, so later location fixes do not load it
	 * again; every new planning request resets it to false.
	 */
	private boolean m_bRoute = false;
	private Toast toast = null;

	private PoiAroundAdapter m_Adapter;	//自定义适配器
	private SearchResult mASearchData;
	private View m_bFooterView = null;
	/**
	 * Created in initListAdapter only when there are results, so it stays null for an empty list.
	 */
	private Paginator m_PageConTroller;
	int pageID = -1;
	private ImageView btn_prePage,btn_nextPage;
	private TextView pageIndex;

	private TextView btn_title = null;
	private ImageButton btn_left = null;
	private ImageButton btn_right = null;
	private ListView m_ListView = null;
	private View ll_classifybar,splitView;
	private ClassifyPopup mFilterPopup;
	/**
	 * Index 0 is the radius tab and index 1 the category tab, matching the order ReSetClassifyBar
	 * passes to the popup and the ids in onSelected.
	 */
	private TextView[] btns = new TextView[2];
	private LinearLayout[] layouts = new LinearLayout[2];

	Bundle bundle;

	private PowerManager.WakeLock mWakeLock = null;	//屏幕唤醒
	/**
	 * Tracks whether mLBReceiver is registered; every path that unregisters clears it, so the
	 * receiver is removed at most once per registration.
	 */
	private boolean bRegister = false;
	/**
	 * Positioning timeout started by startPos2Route; cancelled when a fix arrives or a progress
	 * dialog is cancelled.
	 */
	private Timer mGeoTimer = null;	//定位计时器
	//接受定位信息
	private BroadcastReceiver mLBReceiver = new BroadcastReceiver(){
		// Accepts "cur_loc" and "gps_loc" fixes. On a match it stops the timeout, unregisters
		// itself, closes both progress dialogs and releases the wake lock, all before
		// dealSucLoc2Route, so a second broadcast cannot arrive and the timeout cannot fire
		// afterwards.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// With bit 0x10 set only GPS fixes count: for m_iCurStatus 16, 16 & 0x10 = 16 > 0,
				// so "cur_loc" is dropped; for 128 the bit is clear and both actions pass.
				if(((m_iCurStatus & 0x10) <= 0)||intent.getAction().equals("gps_loc")){//GPS定位
					if(intent.getAction().equals("cur_loc")
							||intent.getAction().equals("gps_loc")){
						//停止定位计时器
						if(mGeoTimer != null){
							mGeoTimer.cancel();
							mGeoTimer = null;
						}
						if(bRegister){
							try{
								LocalBroadcastManager.getInstance(HotAroundList.this).unregisterReceiver(mLBReceiver);
							}catch (Exception e) {
								e.printStackTrace();
							}
							bRegister = false;
						}
						removeDialog(DIALOG_POS_ING );
						removeDialog(DIALOG_POS_ING_GPS );
						if (mWakeLock != null && mWakeLock.isHeld()) {
							setScreen(false);
						}

						Location loc = intent.getParcelableExtra("curloc");
						dealSucLoc2Route(loc);
					}
				}
			}
		}
	};
	//定位超时消息
	final private int MSG_POS_TIMEOUT_ROUTE = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		toast = CustomToast.makeToastFromResource(this, R.string.ui_enavi_hint, Toast.LENGTH_SHORT);
		// The handler is built before the fee manager receives it, so fee replies reach NHandler
		// from the start.
		m_oHandler = new NHandler(this);

		NaviManager.getInstance().getFeeManager().setHandler(m_oHandler);

		// Android needs window features requested before setContentView, otherwise it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_around_list);
		initView();
	}

	/**
	 * Shows the filter bar only when the result has at least one subcategory. Tab 0 is a range
	 * category from the sync task whose selection follows the result radius: "500", "1000", "2000"
	 * and "5000" are kept, while an empty radius or any other value, such as "3000", selects
	 * "10000". Tab 1 is the result's own category.
	 */
	private void ReSetClassifyBar(SearchResult result) {
		setTitle();
		if(result != null && result.getCategory() != null && result.getCategory().getSubCategories() != null && result.getCategory().getSubCategories().size() >0){
			ll_classifybar.setVisibility(View.VISIBLE);
			ArrayList<Category> clList = new ArrayList<Category>();
			Category cl = NaviManager.getInstance().getSyncTask().findCategory("aaaaaa");
			String radius = result.getRadius();
			if (TextUtils.isEmpty(radius)) {
				cl.select("10000");
			} else {
				if (radius.equals("500")) {
					cl.select("500");
				} else if (radius.equals("1000")) {
					cl.select("1000");
				} else if (radius.equals("2000")) {
					cl.select("2000");
				} else if (radius.equals("5000")) {
					cl.select("5000");
				} else {
					cl.select("10000");
				}
			}

			clList.add(cl);
			clList.add(result.getCategory());
			mFilterPopup.setTabs(clList);

			// A tab with no selected name falls back to a fixed label, so the button is never
			// blank.
			if (!TextUtils.isEmpty(cl.getSelectedName())) {
				btns[0].setText(cl.getSelectedName());
			} else {
				btns[0].setText("范围");
			}
			if (!TextUtils.isEmpty(result.getCategory().getSelectedName())) {
				btns[1].setText(result.getCategory().getSelectedName());
			} else {
				btns[1].setText("分类");
			}
		}else{
			ll_classifybar.setVisibility(View.GONE);
		}
	}

	/**
	 * Title precedence: the result's category name, then the last query kept in AppState, then a
	 * fixed default.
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

	private void initView() {
		btn_left = (ImageButton) findViewById(R.id.title_left);
		btn_right = (ImageButton) findViewById(R.id.title_right);
		btn_title = (TextView) findViewById(R.id.title);
		m_ListView = (ListView)findViewById(R.id.poilist);
		PaddingFixer.getInstance().fixListViewPadding(m_ListView);
		btn_left.setImageResource(R.drawable.ui_title_btn_back);
		btn_right.setImageResource(R.drawable.ui_title_right_map_selector);
		btn_right.setVisibility(View.VISIBLE);

		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);


		Intent i = getIntent();
		//check intent operation and back flag
		if (i.getBooleanExtra("back", false)) {
			if (mEntity != null) {
				bundle = mEntity.getBundle();
				try {
					// A failed cast or a null search result lands in the catch, which resets both
					// the data and the list so the empty-list view is shown.
					mASearchData = (SearchResult) bundle.getSerializable("AroundSearchData");
					m_Pois = mASearchData.getPois();
				} catch (Exception e) {
					mASearchData = null;
					m_Pois = null;
					e.printStackTrace();

				}
				mPosition = bundle.getInt("ListPosition");
				mPageId = bundle.getInt("page", 1);
			}else {
				bundle = i.getExtras();
			}
		} else {
			bundle = i.getExtras();
		}
		car_sistant_flag = bundle.getBoolean("CAR_SISTANT_FLAG", false);
		try {
			// Read again from whichever bundle was chosen; on the restore path this reads the same
			// key a second time.
			mASearchData = (SearchResult) bundle.getSerializable("AroundSearchData");
		} catch (Exception e) {
			mASearchData = null;
			e.printStackTrace();
		}

		splitView = findViewById(R.id.classifybar_splitline);
		ll_classifybar = findViewById(R.id.ll_classifybar);
		ll_classifybar.setOnClickListener(this);
		for (int j = 0; j < btns.length; j++) {
			// Tab views are found by tag, "textview1"/"layout1" for tab 0 and
			// "textview2"/"layout2" for tab 1.
			btns[j] = (TextView) ll_classifybar.findViewWithTag("textview" + (j + 1));
			layouts[j] = (LinearLayout) ll_classifybar.findViewWithTag("layout" + (j + 1));
			if (layouts[j] != null)
				layouts[j].setOnClickListener(this);
		}
		mFilterPopup = new ClassifyPopup(splitView);

		m_Adapter = new PoiAroundAdapter(this);
		m_ListView.setItemsCanFocus(true);  //item的所有部件可获取焦点
		m_ListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);	//列表项为单选模式
		initListAdapter();
	}

	/**
	 * Selecting in tab 0 (range) runs a new search with the city code and the chosen range name,
	 * and only when a city code is known. Tab 1 (category) searches the chosen name with the
	 * current radius, or "10000" if none. Both pass m_oHandler, whose cases 3845 and 3877 rebuild
	 * the list from a returned SearchResult.
	 */
	private void setClassifyChooseListener() {
		mFilterPopup.setOnSelectListener(new ClassifyPopup.OnSelectListener() {

			@Override
			public void onSelected(int id, String name) {
				switch (id) {
				case 0:
					if (mASearchData != null && !TextUtils.isEmpty(mASearchData.getCityCode())) {
						NaviManager.getInstance().startSearchTaskWithExtra(m_oHandler, null, mASearchData.getCityCode(), name);
					}
					break;
				case 1:
					String radius = "10000";
					if(mASearchData != null && !TextUtils.isEmpty(mASearchData.getRadius())){
						radius = mASearchData.getRadius();
					}

					NaviManager.getInstance().startSearchTaskWithExtra(m_oHandler, null, name, radius);
					break;
				}
			}
		});

	}
	/**
	 * Rebuilds the whole list from mASearchData and runs again for every new search result. The
	 * adapter is cleared and detached first so no item from the previous result survives.
	 */
	private void initListAdapter() {
		ReSetClassifyBar(mASearchData);
		setClassifyChooseListener();
		if(mASearchData != null)
			m_Pois = mASearchData.getPois();
		m_Adapter.clear();
        m_ListView.setAdapter(null);
		TextView tv = (TextView)findViewById(R.id.tv_tips);
        final ScrollView sv = (ScrollView)findViewById(R.id.scrollview_tips);
       	PaddingFixer.getInstance().fixScrollViewPadding(sv);

        // For a null or empty list, the list and the map button are hidden and a "no results"
        // message is shown instead.
        if(m_Pois==null||m_Pois.size()==0){
        	m_ListView.setVisibility(View.GONE);
        	sv.setVisibility(View.VISIBLE);
        	tv.setVisibility(View.VISIBLE);
        	sv.setVisibility(View.VISIBLE);
        	tv.setText("搜索结果为空！");
        	btn_right.setVisibility(View.INVISIBLE);

        }else{
        	tv.setVisibility(View.GONE);
        	sv.setVisibility(View.GONE);
            m_ListView.setVisibility(View.VISIBLE);
            btn_right.setVisibility(View.VISIBLE);

            m_PageConTroller = new Paginator(m_Pois,pageSize);	//分页
            // Moves to the restored page: with mPageId 3 it calls toNextPage twice, stopping early
            // if there are fewer pages.
            for(int i=1;i<mPageId;i++) {
    			if(m_PageConTroller.isHasNext())
    				m_PageConTroller.toNextPage();
    		}

    		List pageItems = m_PageConTroller.getPageItems();
    		if(pageItems!=null&&!pageItems.isEmpty()) {
    			int count=pageItems.size();
    			for(int i=0;i<count;i++) {
    				Object obj=pageItems.get(i);
    				// Elements that are not PoiBase are skipped, so a page may hold fewer than 20
    				// rows.
    				if(obj instanceof PoiBase){
    					m_Adapter.addItem(new PoiListItem(getResources().getDrawable(R.drawable.poiicon201), ((PoiBase)obj), false, -1,-1,((PoiBase) obj).distance));
    				}
    			}

    			// The old footer is removed before a new one is added, so only one footer is
    			// attached. moreItem is true from 20 results up, but buildFooter still hides the
    			// pager when there is a single page, as with exactly 20.
    			if(m_Pois.size() >= pageSize){
    				m_ListView.removeFooterView(m_bFooterView);
    				m_ListView.addFooterView(buildFooter(true));
    			}else{
    				m_ListView.removeFooterView(m_bFooterView);
    				m_ListView.addFooterView(buildFooter(false));
    			}


    			// The offset makes row numbering continue across pages: page 3 gives 20 * 2 = 40,
    			// so its first row is number 41.
    			int offset = m_PageConTroller.getPageSize() * (m_PageConTroller.getCurrentPage() - 1);
				m_Adapter.setOffset(offset);
				m_ListView.setAdapter(m_Adapter);
				m_ListView.postInvalidate();
    		}

            m_ListView.setSelection(mPosition);
        }
		// Bottom-left starts route planning straight from the list: it reports an event, sets the
		// route data type, stores the place in m_PoiBase for a later replan, calls setNavi and
		// records the map flow source for the destination.
		m_Adapter.setBottomLeftClickListener(new PoiAroundAdapter.OnBottomLeftClickListener() {
			@Override
			public void onLayoutBottomLeftClickListener(int position) {
				RequestParams db = new RequestParams();
				db.append("");
				NaviManager.getInstance().reportEvent(210016, db);
				final PoiListItem item = (PoiListItem) m_Adapter.getItem(position);

				NaviManager.getInstance().getDataLoader().setRoute(2, 2, 400008);
				m_PoiBase = item.poi;
				setNavi(m_PoiBase);
				//地图流向
				RouteMapState mapController = NaviManager.getInstance().getMapController();
				mapController.toGemoPoint(m_PoiBase).SetMapFlowSource(NaviManager.getInstance().getDataLoader().getFlowType(), NaviManager.getInstance().getDataLoader().getSourceEndType());
			}
		});
		// Bottom-right opens the place's details; request code 517 is not handled by
		// onActivityResult here and goes to the base class.
		m_Adapter.setBottomRightClickListener(new PoiAroundAdapter.OnBottomRightClickListener() {
			@Override
			public void onLayoutBottomRightClickListener(PoiBase poiBase, int offset, int whichOne) {
				if (poiBase != null) {
					NaviManager.getInstance().setLastPoi(poiBase);
					EnaviAplication.getInstance().addPoiRecord(poiBase, false);
					Intent intent = new Intent(HotAroundList.this, PoiDetail.class);
					intent.putExtra("CAR_SISTANT_FLAG", car_sistant_flag);
					intent.putExtra("POI_INFO", poiBase);
					intent.putExtra("entry", "PoiList");
					intent.putExtra("ListPosition", offset);
					intent.putExtra("PoiListType", 0);
					startActivityForResult(intent, 517);
					NaviManager.getInstance().getDataLoader().setWeight(400004);
				}
			}
		});
		m_Adapter.setTopClickListener(new PoiAroundAdapter.OnTopClickListener() {
			@Override
			public void onLayoutTopClickListener(int offset) {
				setItemClick(offset);
			}
		});
	}

	/**
	 * 分页控件
	 */
	private  View buildFooter(boolean moreItem) {
		// 1.设定自定义显示分页的Layout
		m_bFooterView = LayoutInflater.from(this).inflate(R.layout.ui_around_pagination, null);
		// Each call inflates a new footer and keeps it in m_bFooterView, which initListAdapter
		// removes on the next rebuild; btn_prePage, btn_nextPage and pageIndex also point into the
		// newest footer.
		m_bFooterView.clearFocus();
		final LinearLayout layout=(LinearLayout)m_bFooterView.findViewById(R.id.load_id);
		if(moreItem) {
			layout.setVisibility(View.VISIBLE);
		} else {
			layout.setVisibility(View.GONE);
		}
        // With no previous and no next page the pager row is hidden whatever moreItem says.
        if(!m_PageConTroller.isHasPrevious() && !m_PageConTroller.isHasNext()){
        	layout.setVisibility(View.GONE);
        }
		if(isShowPoiUpload){
			mLLPoiReport = (LinearLayout)m_bFooterView.findViewById(R.id.ll_poireport);
			TextView tv = (TextView)m_bFooterView.findViewById(R.id.tv_poireport);
			tv.setText(Html.fromHtml("没搜到想要的结果，马上添加该地点"));
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mLLPoiReport.performClick();
				}
			});
			// The report row starts hidden and is shown further down only when there is no next
			// page, meaning the last page.
			mLLPoiReport.setVisibility(View.GONE);
			mLLPoiReport.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(HotAroundList.this, PoiSubmitActivity.class);
					intent.putExtra("POISUBMIT_TYPE", 1);
					startActivityForResult(intent, 0);
				}
			});
		}

		btn_prePage = (ImageView)m_bFooterView.findViewById(R.id.btn_prePage);
		if(!m_PageConTroller.isHasPrevious())
			btn_prePage.setVisibility(View.INVISIBLE);
		pageIndex = (TextView)m_bFooterView.findViewById(R.id.tv_pageIndex);
	 	pageIndex.setText("第" + m_PageConTroller.getCurrentPage() + "页");
		btn_prePage.setOnClickListener(this);

		btn_nextPage = (ImageView)m_bFooterView.findViewById(R.id.btn_nextPage);
		if(!m_PageConTroller.isHasNext()){
			btn_nextPage.setVisibility(View.INVISIBLE);

			if (mLLPoiReport != null) {
				mLLPoiReport.setVisibility(View.VISIBLE);
			}
		}
		btn_nextPage.setOnClickListener(this);

		return m_bFooterView;
	}

	/**
	 * 对话框
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog ids go to a delegate by range, checked from the largest bound down so each range
		// excludes the ones above it: 1281 falls between 1280 and 1536 and goes to
		// NaviEngineDialog, while 1600 goes to TtsDialogs.
		if(id > 7340032){
			return BackupDialogs.createDialog(this, m_oHandler, id);
		}
		if(id > 32768){
			return TtsVoiceManager.createDialog(this, id);
		}
		if(id > 2048){
			return WeiboDialog.onCreateDialog(this, id);
		}
		if(id > 1536){
			return TtsDialogs.createDialog(this, m_oHandler, id);
		}
		if(id > 1280){
			return NaviEngineDialog.onCreateDialog(this, id);
		}

		Dialog dialog;

		// Ids from 80 up go to CommonDialogs first. When it returns nothing, the id reaches the
		// switch, matches no case and goes to the base class. Ids 118 and 119 from setNavi land
		// here, while 1281 goes to NaviEngineDialog above.
		if (id >= 80) {
			dialog = CommonDialogs.createDialogById(this, m_oHandler, id);
			if (dialog != null) {
				return dialog;
			} else {
				// When CommonDialogs builds nothing, the id is dropped from the managed dialogs
				// and continues to the switch, whose default passes it to the base class.
				removeDialog(id);
			}
		}

		switch (id) {
			// The network progress dialog holds the screen on. Cancelling it undoes every step of
			// startPos2Route: timer, receiver, wake lock, map pending state and coordinates, and
			// bit 0x10 of the map state.
			case DIALOG_POS_ING:
				setScreen(true);
				dialog = new SingleGearLoadingDialog(this);
				((SingleGearLoadingDialog)dialog).setTitleText("提示");
				((SingleGearLoadingDialog)dialog).setMessageText("正在定位...");
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface dialog) {
						if(mGeoTimer != null){
                    		mGeoTimer.cancel();
                    		mGeoTimer = null;
                    	}
                    	if(bRegister){
                    		try{
								LocalBroadcastManager.getInstance(HotAroundList.this).unregisterReceiver(mLBReceiver);
							}catch (Exception e) {
								e.printStackTrace();
							}
                    		bRegister = false;
                    	}

                    	setScreen(false);

            			NaviManager.getInstance().getMapController().setPending(false);
						NaviManager.getInstance().getMapController().resetCoordinates();
            			long lState = MapNaviState.getState();
            			if(0<(lState & 0x10))
            			{
            				MapNaviState.clearState(16);
            			}
					}
				});
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Search and menu keys are swallowed so they cannot act while positioning;
						// returning false lets other keys, such as back, cancel the dialog.
						if(keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU){
							return true;//拦截搜索和菜单按键
						}
						return false;
					}
				});
				break;
			// GPS variant with its own message; its cancel does the same cleanup but releases the
			// wake lock last.
			case DIALOG_POS_ING_GPS:
				setScreen(true);
				dialog = new SingleGearLoadingDialog(this);
				((SingleGearLoadingDialog)dialog).setTitleText("提示");
				((SingleGearLoadingDialog)dialog).setMessageText("正在努力确定您的位置...\n请到室外空旷处。");
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface dialog) {
						if(mGeoTimer != null){
                    		mGeoTimer.cancel();
                    		mGeoTimer = null;
                    	}
                    	if(bRegister){
                    		try{
								LocalBroadcastManager.getInstance(HotAroundList.this).unregisterReceiver(mLBReceiver);
							}catch (Exception e) {
								e.printStackTrace();
							}
                    		bRegister = false;
                    	}
            			NaviManager.getInstance().getMapController().setPending(false);
						NaviManager.getInstance().getMapController().resetCoordinates();
            			long lState = MapNaviState.getState();
            			if(0<(lState & 0x10))
            			{
            				MapNaviState.clearState(16);
            			}

                    	setScreen(false);
					}
				});
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if(keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU){
							return true;//拦截搜索和菜单按键
						}
						return false;
					}
				});
				break;
			// Shown by mTimeOutHandler when no fix came in time. Cancelling resets the map
			// controller, and only when bit 0x10 was set does it clear the bit and report the
			// positioning failure.
			case DIALOG_POS_TIMEOUT:
				 dialog = new CustomAlertDialog(this);
				((CustomAlertDialog) dialog).setTitle("提示");
				((CustomAlertDialog) dialog).setMessage("定位超时，请重新定位。");
				((CustomAlertDialog) dialog).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	dialog.cancel();
                    }});

				((CustomAlertDialog) dialog).setOnCancelListener(new DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface dialog) {
						NaviManager.getInstance().getMapController().setPending(false);
						NaviManager.getInstance().getMapController().resetCoordinates();
            			long lState = MapNaviState.getState();
            			if(0<(lState & 0x10))
            			{
            				MapNaviState.clearState(16);
            				//上报定位失败
    						PosFailStat.getInstance(HotAroundList.this).report();
            			}
					}
				});
				break;
			default:
				return super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

    /**
     * 定位结果处理
     */
    private void dealSucLoc2Route(Location location) {
		// With map state bit 0x10 set, the fix only clears bit 0x20 and opens MapActivity with
		// intent 258. Otherwise it loads a new route from the fix to the controller's end point,
		// at most once per planning request because of m_bRoute.
		if (location != null) {
			removeDialog(DIALOG_POS_ING_GPS );
			removeDialog(DIALOG_POS_ING );
			long lState = MapNaviState.getState();
			if ((lState & 0x10) > 0) {
				if (0 < (lState & 0x20)) {
					// 运行中的导航状态
					MapNaviState
							.clearState(32);
				}
				NaviManager.getInstance().getMapController().setCalculating(false);
				Intent intent = new Intent();
				intent.setClass(HotAroundList.this , MapActivity.class);
				intent.putExtra("intent", 258);
				startActivity(intent);
			} else {   //正常请求定位
				if (!m_bRoute) {
					// Only fixes with positive latitude and longitude are used; any other fix is
					// ignored with no message.
					if (location != null
							&& location.getLatitude() > 0
							&& location.getLongitude() > 0) {
						double longitude = location.getLongitude();
						double latitude = location.getLatitude();
						m_bRoute = true;
						GemoPoint activity = new GemoPoint(
								(int) longitude, (int) latitude,
								MapConstants.getLocationSourceType(location), 10);

						location.getTime();
						location.getAltitude();

						NaviManager.getInstance().getMapController()
								.setAnchorPoint(activity);//锚点
						NaviManager.getInstance().getMapController()
								.setMyLocationStart(activity);
						// Id 1281 is above 1280, so onCreateDialog hands this dialog to
						// NaviEngineDialog.
						showDialog(1281);


						NaviManager.getInstance().getMapController().getStartGemo();
						//接收导航回调消息
						NaviManager.getInstance().getNaviInterface()
								.setNavi_Handler(m_oHandler);

						GemoPoint startGemo = new GemoPoint(activity);
						startGemo.SetGemoPointSetNameL(
								"我的位置",
								null, null,
								-1);

						//增加gps数据
						startGemo.SetGemoPointProcess(location.getSpeed(),
								location.getAccuracy(), location.getBearing(),
								location.getTime());
						// The end point is the one setEndFromPoi stored in setNavi, setNavi() or
						// setNaviSim before positioning started.
						GemoPoint endGemo = NaviManager.getInstance()
								.getMapController()
								.toGemoPoint(
										NaviManager.getInstance()
												.getMapController()
												.getEndPoi());

						// 删除所有的线路
						NaviManager.getInstance().getNaviInterface()
								.VNInterfaceDeleteAllPathData();
						NaviManager.getInstance().getMapInfo()
								.removeFirstWaypoint(false);
						NaviManager
								.getInstance()
								.getMapInfo()
								.removeFirstWaypoint(true);
						// Int setting 14 selects the route mode and setting 41 the avoid option
						// (nonzero means true); both are cast straight to Integer, so they must be
						// present.
						int config = (Integer)EnaviAplication.getInstance().getIntSettings().get(14);
						boolean bAvoid = (Integer)EnaviAplication.getInstance().getIntSettings().get(41)!=0;
						NaviManager
								.getInstance()
								.configureNaviByMode(
										config,
										bAvoid);
						NaviManager.getInstance().getNaviInterface()
								.VNInterfaceLoadNaviData(
										m_iCurStatus, startGemo,
										endGemo);
					}
				}
			}
		}
	}

    /**
     *
     * @param flag  true: 定位类型为GPS
     */
	private void startPos2Route(boolean flag) {
		// Does nothing when the application has no location service. A recent fix is used at once
		// unless flag demands GPS and the fix came from another provider; otherwise the receiver
		// is registered, a progress dialog shown and a timeout scheduled.
		if(((EnaviAplication)getApplication()).getLocationService() != null){
			Location loc = ((EnaviAplication)getApplication()).getRecentLocation();
			if(loc != null && ((flag && loc.getProvider().equals(LocationManager.GPS_PROVIDER)) || (!flag))){
				dealSucLoc2Route(loc);
			}
			else{//注册广播
				IntentFilter filter = new IntentFilter();
				// "gps_loc" is listened for on GPS requests or in mode 0x10, and "cur_loc" always,
				// matching the receiver's own filter.
				if(flag || (m_iCurStatus & 0x10) > 0)
					filter.addAction("gps_loc");
				filter.addAction("cur_loc");
				if(!bRegister){
					try{
						LocalBroadcastManager.getInstance(HotAroundList.this).registerReceiver(mLBReceiver, filter);
					}catch (Exception e) {
						e.printStackTrace();
					}
					bRegister = true;
				}
				if(!flag){
					((EnaviAplication)getApplication()).startCnetLocationService();
				}
				// Timeout in seconds indexed by int setting 26, default 0: index 0 waits 30 * 1000
				// = 30000 ms and index 2 waits 120000 ms.
				long[] time = {30,60,120,180};
            	if(mGeoTimer != null){
            		mGeoTimer.cancel();
					mGeoTimer = null;
            	}

            	mGeoTimer = new Timer();
            	if(flag){
            		removeDialog(DIALOG_POS_ING_GPS);
					showDialog(DIALOG_POS_ING_GPS);
            	}
            	else{
            		removeDialog(DIALOG_POS_ING);
            		showDialog(DIALOG_POS_ING);
            	}

            	int topara = 0;
				if(NaviManager.getInstance().getMapActivity().m_App.getIntSettings().containsKey(26)){
    		        topara = (Integer) NaviManager.getInstance().getMapActivity().m_App.getIntSettings().get(26);
				}

				// The task runs on the Timer thread, so it only unregisters the receiver and hands
				// the timeout to mTimeOutHandler; removeMessages first keeps at most one timeout
				// queued.
				mGeoTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						try{
							if(bRegister){
								LocalBroadcastManager.getInstance(HotAroundList.this).unregisterReceiver(mLBReceiver);
							}

						}catch (Exception e) {
							e.printStackTrace();
						}
						bRegister = false;

                        mTimeOutHandler.removeMessages(MSG_POS_TIMEOUT_ROUTE);
                        mTimeOutHandler.sendEmptyMessage(MSG_POS_TIMEOUT_ROUTE);
					}
				}, time[topara]*1000);
			}
		}
	}

    //定位超时对话处理
    private Handler mTimeOutHandler = new Handler() {
        // Overrides dispatchMessage, so every message bypasses handleMessage; the UI work is
        // posted to the UI thread and skipped when the activity is finishing.
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_POS_TIMEOUT_ROUTE:
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (!HotAroundList.this.isFinishing()) {
                                removeDialog(DIALOG_POS_ING);
                                removeDialog(DIALOG_POS_ING_GPS);
                                if (mWakeLock != null && mWakeLock.isHeld()) {
                                    setScreen(false);
                                }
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
     * position is relative to the current page; temppos turns it into an index into m_Pois. On
     * page 2, position 3 gives 3 + 1 * 20 = 23.
     */
    private void setItemClick(int position){
		PoiListItem pli = (PoiListItem) m_Adapter.getItem (position);
		m_iListItemId = position;
		PoiBase poi = new PoiBase(pli.poi);
		m_App.addPoiRecord(poi ,false);

		//线路规划状态下修改回传值
		RouteMapState mapController = NaviManager.getInstance().getMapController();
		long mapState = MapNaviState.getState();
		// In map state 0x10000 with route flag 2 set, the chosen place is also added to group 2
		// of the map controller.
		if(0<(mapState& 0x10000)
				&&(RouteMapState.getFlags()&2)>0){
			//修改回传值
			mapController.setGroupKey(2);
			mapController.addPoiToGroup(poi);
			NaviManager.getInstance().getMapInfo().refresh();
		}

		int temppos=position+(m_PageConTroller.getCurrentPage()-1)*m_PageConTroller.getPageSize();
		// Any failure while building the event report is ignored, so the map still opens.
		try {
			RequestParams db= new RequestParams();
			db.append(AppState.keyword)
			  .append(NaviManager.getInstance().getMapController().getMapLevel())
			  .append(((PoiBase)m_Pois.get(temppos)).name)
			  .append(((PoiBase)m_Pois.get(temppos)).id)
			  .append(temppos);
			NaviManager.getInstance().reportEvent(2000404, db);
		} catch (Exception e) {
			}

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The whole list goes to MapActivity together with the absolute index of the tapped place.
		bundle.putSerializable("poi", m_Pois);
		bundle.putInt("PoiListType", 0);
		bundle.putInt("PoiListEntry", 2);
		bundle.putInt("PoiListItem", temppos);
		intent.putExtras(bundle);
		intent.setClass(HotAroundList.this, MapActivity.class);
		intent.putExtra("intent", MSG_ACT_RC_ROUTE_POILIST);
		//设置地图流向类型
		setMapDataType();
		// The current title is saved as the last query, so setTitle can reuse it when this screen
		// is rebuilt without a category name.
		AppState.lastQuery = btn_title.getText().toString();
		startActivity(intent);
    }

    /**
     * Map route overlay settings are applied only when there are results.
     */
    private void setMapDataType() {
		if(m_Pois != null && !m_Pois.isEmpty()){
			NaviManager.getInstance().getMapController().setPlanningMode(2);
			NaviManager.getInstance().getMapController().setRouteOverlay(mASearchData);
		}
	}
    //处理activity返回来的数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The fee manager handler is reset here because a child activity may have replaced it.
		NaviManager.getInstance().getFeeManager().setHandler(m_oHandler);
		switch (requestCode) {
    	// 520 and 521 plan the route again to the place chosen earlier from the list.
    	case 520:
    		setNavi(m_PoiBase);//计算线路
    		break;
    	case 521:
    		setNavi(m_PoiBase);
    		break;
		default:
			// Result 8205 shows the map again; for request 8210, the code given to
			// queryOrderIfEnabled, it also starts the TTS check and sets mode 16.
			if(resultCode == 8205)
			{
				NaviManager.getInstance().getMapController().setRouteHidden(false);//设置为显示地图
				if (requestCode == 8210) {
					//开启tts注册
					NaviManager.getInstance().setTtsHandler(m_oHandler);
					NaviManager.getInstance().getTtsEngine().checkSound(NaviManager.getInstance().resolveTtsPath(),NaviManager.getInstance().getTtsResourceName());
					m_iCurStatus = 16;
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}


    /**
     * A missing location service counts as GPS available; with GPS off, dialog 119 is shown
     * instead. On version string "201" planning waits for the fee order query, otherwise it starts
     * the TTS check straight away, and positioning then starts from handlerTTSMsg on message 1539
     * or 1540.
     */
    private void setNavi(PoiBase poiBase) {
    	if(((EnaviAplication)getApplication()).getLocationService() == null ||
    			((EnaviAplication)getApplication()).getLocationService().isGpsEnabled()){
			if(poiBase!= null){
				NaviManager.getInstance().getMapController().setEndFromPoi(poiBase);
				m_bRoute = false;
				m_App.clearDestPoint();
				m_App.clearViaPoint();
				m_iCurStatus = 16;
				NaviManager.getInstance().getMapController().setRouteHidden(false);//设置为显示地图

				if (FeatureFlags.getVersionString().equals("201")) {
					NaviManager.getInstance().getFeeManager().setHandler(m_oHandler);
					NaviManager.getInstance().getFeeManager().queryOrderIfEnabled(this, 8210);
				}else{
					//开启tts注册
					NaviManager.getInstance().setTtsHandler(m_oHandler);
					NaviManager.getInstance().getTtsEngine().checkSound(NaviManager.getInstance().resolveTtsPath(),NaviManager.getInstance().getTtsResourceName());
				}
			}
    	} else {
    		removeDialog(119);
			showDialog(119);
    	}
	}

	/**
	 * Same flow as setNavi(PoiBase), but for the adapter item at m_iListItemId and with dialog
	 * 118. Mode 16 is set even when m_Pois is null.
	 */
	private void setNavi() {
		if(((EnaviAplication)getApplication()).getLocationService() == null ||
    			((EnaviAplication)getApplication()).getLocationService().isGpsEnabled()){
			m_iCurStatus = 16;
			if(null != m_Pois){
				m_bRoute = false;
				PoiListItem item = (PoiListItem) m_Adapter.getItem(m_iListItemId);
				NaviManager.getInstance().getMapController().setEndFromPoi(item.poi);
				NaviManager.getInstance().getMapController().setRouteHidden(false);//设置为显示地图
				if (FeatureFlags.getVersionString().equals("201")) {
					NaviManager.getInstance().getFeeManager().setHandler(m_oHandler);
					NaviManager.getInstance().getFeeManager().queryOrderIfEnabled(this, 8210);
				}
				else{
					//开启tts注册
					NaviManager.getInstance().setTtsHandler(m_oHandler);
					NaviManager.getInstance().getTtsEngine().checkSound(NaviManager.getInstance().resolveTtsPath(),NaviManager.getInstance().getTtsResourceName());

				}
				m_App.clearDestPoint();
				m_App.clearViaPoint();
			}
		} else {
    		removeDialog(118);
			showDialog(118);
    	}
	}

	/**
	 * Simulated navigation sets mode 128, skips the GPS check and the fee path, and goes straight
	 * to the TTS check.
	 */
	private void setNaviSim() {
		m_iCurStatus = 128;
		if(null != m_Pois){
			m_bRoute = false;
			PoiListItem item = (PoiListItem) m_Adapter.getItem(m_iListItemId);
			NaviManager.getInstance().getMapController().setEndFromPoi(item.poi);
			NaviManager.getInstance().setTtsHandler(m_oHandler);
			NaviManager.getInstance().getTtsEngine().checkSound(NaviManager.getInstance().resolveTtsPath(),NaviManager.getInstance().getTtsResourceName());
			m_App.clearDestPoint();
			m_App.clearViaPoint();
		}
	}

    /**
     * true releases a held lock before acquiring it again, so one acquire stays outstanding; false
     * releases the lock and drops it, and the next true call creates a new one.
     */
    private void setScreen(boolean screen) {
    	if(mWakeLock == null){
    		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    		if(pm != null)
    			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getPackageName());
    	}
    	if(mWakeLock != null){
	    	if(screen){
				if (mWakeLock.isHeld()) {
					mWakeLock.release();
				}
				mWakeLock.acquire();
	    	}
	    	else{
	    		if(mWakeLock != null){
	    			mWakeLock.release();
		    		mWakeLock = null;
	    		}
	    	}
    	}
	}

	/**
	 * Messages pass through a chain of handlers in order and stop at the first that claims them:
	 * TTS voice, route data, navigation statistics, TTS dialogs and then handlerTTSMsg. Anything
	 * unclaimed reaches the switch on message codes.
	 */
	class NHandler extends ActivityHandler {
		public NHandler(Activity oAct) {
			this.m_oAct = oAct;
		}
		@Override
		public boolean handleMsg(Message msg) {
			// Messages for a missing or finishing activity are not handled, so no dialog or
			// activity starts from a dying screen.
			if (m_oAct == null || (m_oAct != null && m_oAct.isFinishing())) {
				return false;
			} else if (TtsVoiceManager.handleMessage(msg, m_oAct)) {
	    		return true;
			}else if (VNInterface.handleMessageGetData(msg, m_oAct, NaviManager.getInstance().getNaviInterface())) {
				EnaviAplication application = (EnaviAplication)NaviManager.getInstance().getContext().getApplicationContext();
				// With what 1280 and arg1 1, start and end become the alternate endpoints, the
				// controller is marked pending, m_iCurStatus is copied into MapNaviState and the
				// route list is built. Bit 0x20 decides the rest: for 16 or 128 it is clear, so
				// only the calculating flag is reset.
				if(msg.what == 1280 && msg.arg1 == 1){
					PoiBase startPoi = NaviManager.getInstance().getMapController().getStartPoi();
					PoiBase endPoi = NaviManager.getInstance().getMapController().getEndPoi();
					NaviManager.getInstance().getMapController().setAltEndpoints(startPoi, endPoi);
					NaviManager.getInstance().getMapController().setPending(true);
					MapNaviState.setState(m_iCurStatus);
					NaviManager.getInstance().getMapController().buildNaviRouteList();

					if((m_iCurStatus & 0x20)>0)
					{
						RouteMapState routeMapState = NaviManager.getInstance().getMapController();
						if (routeMapState.getRouteStep() != -1) {
							application.saveIntSetting(14, routeMapState.getRouteStep());
						}
						NaviManager.getInstance().getMapController().setRouteStep(-1);
						NaviManager.getInstance().getMapInfo().refresh();
						MapScaleHelper.getInstance().init(m_oAct,
								NaviManager.getInstance().getNaviInterface().VNInterfaceGetRect(1));

						if(!(m_oAct instanceof MapActivity)){
							Intent intent = new Intent(m_oAct, MapActivity.class);
							intent.putExtra("intent", 258);
							m_oAct.startActivity(intent);
						}
						else
						{
							if((MapNaviState.getState()&0x20)==0)
							{
								MapNaviState.addState(32);
								NaviManager.getInstance().getMapActivity().refreshFlags();
							}
						}

						NaviManager.getInstance().getMapActivity().sendPanelMessage(1);
					} else {
						NaviManager.getInstance().getMapController().setCalculating(false);
					}
				} else if(msg.what == 1280 &&
						(msg.arg1 == 2 || msg.arg1 == 3
								|| msg.arg1 == 4
								|| msg.arg1 == 7
								|| msg.arg1 == 8
								|| msg.arg1 == 9
								|| msg.arg1 == 5
								|| msg.arg1 == 6)){

					NaviManager.getInstance().getMapController().setPending(false);
					NaviManager.getInstance().getMapController().setRouteStep(-1);
				}
				// Once handleMessageGetData claims a message it counts as handled, whatever arg1
				// was.
				return true;
			}else if(handleMessageNavi(msg, m_oAct, NaviManager.getInstance().getNaviInterface())){
				return true;
			} else if (TtsMessageController.dispatchDialog(msg, m_oAct)) {
	    		return true;
			}else if(handlerTTSMsg(msg, m_oAct)){
	    		return true;
	    	}

	    	switch (msg.what) {
	    	// 3865 to 3868 start simulated navigation, real planning or the two navigation dialog
	    	// flows.
	    	case 3865:
	    		setNaviSim();//设置模拟导航
	    		return true;
	    	case 3866:
	    		setNavi();  //计算线路
	    		return true;
	        case 3867:
	        	MapDialogs.startNavigation(HotAroundList.this);
	        	return true;
	        case 3868:
	        	MapDialogs.startNavigationOrOptions(HotAroundList.this);
	        	return true;
	        case 3859:
	        	// A String payload is shown as a message dialog; any other payload is read as a
	        	// dialog id in text form and shown. The running search task is cancelled either
	        	// way.
	        	if(msg.obj instanceof String){
	        		CommonDialogs.createMessageDialog(m_oAct, msg.obj.toString()).show();
	        	}else{
	        		m_oAct.removeDialog(Integer.parseInt(msg.obj.toString()));
	        		m_oAct.showDialog(Integer.parseInt(msg.obj.toString()));
	        	}
	        	if (NaviManager.getInstance().getSearchTask() != null) {
		        	NaviManager.getInstance().getSearchTask().cancel();
	        	}
	        	return true;
	        // 3861 carries the text of a submission reply; the success text also closes dialog
	        // 105, and an empty or null payload shows a network error toast.
	        case 3861:
	        	removeDialog(106);
	        	if(msg.obj != null && !msg.obj.toString().trim().equals("")){
	        		CustomToast.makeToast(m_oAct, msg.obj.toString(), Toast.LENGTH_SHORT).show();
	        		if(msg.obj.toString().equals("提交成功")){
	        			removeDialog(105);
	        		}
	        	}
	        	else{
	        		CustomToast.makeToast(m_oAct, "网络暂时无法连接，请稍后再试！", Toast.LENGTH_SHORT).show();
	        	}
	        	return true;
	        case 3863:
	        	removeDialog(106);
        		CustomToast.makeToast(m_oAct, "网络暂时无法连接，请稍后再试！", Toast.LENGTH_SHORT).show();
	        	return true;
			// 3845 and 3877 replace the search data and rebuild the list, title and filter bar.
			case 3845:
				if (msg != null && msg.obj != null && msg.obj instanceof SearchResult) {
					mASearchData = (SearchResult) msg.obj;
					initListAdapter();
				}
				return true;
			case 3877:
				if (msg != null && msg.obj != null &&msg.obj instanceof SearchResult) {
					mASearchData = (SearchResult) msg.obj;
					initListAdapter();
				}
				return true;

			case 8196:
		        feeRealTimeNaiv();
		        return true;

			// Realtime fee "0" lets planning continue; anything else opens a purchase screen,
			// using msg.obj as the request code.
			case 8197:
				if ("0".equals(NaviManager.getInstance().getFeeHelper().getFeeRealTimeNavi())) {
					feeRealTimeNaiv();
				} else {
					feeFailed(msg);
				}
				return true;

			case 8198:
				CustomToast.makeToast(HotAroundList.this, "网络连接超时，请检查网络，稍后再试。", Toast.LENGTH_SHORT).show();
				return true;
	    	}
	    	return false;
		}

		/**
		 * On 1280 with arg1 0, passes the end position and the config id to the statistics
		 * manager; the config id depends on map state bit 0x20.
		 */
		public boolean handleMessageNavi(Message msg, Activity activity, VNInterface vni) {
			if (activity != null && !activity.isFinishing() && msg.what == 1280) {
				switch (msg.arg1) {
				case 0:
					GemoPoint endPos = NaviManager.getInstance().getNaviInterface().VNInterfaceGetEndPos();
					int configId = (MapNaviState.getState() & 0x20) > 0
							? NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviConfigID(true)
							: NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviConfigID(false);
					NaviManager.getInstance().getStatManager().updatePosition(endPos.x, endPos.y, configId);
					break;
				default:
					break;
				}
			}
			return false;
		}

		/**
		 * Same TTS check and mode 16 as the non-fee path of setNavi.
		 */
		private void feeRealTimeNaiv() {
			//开启tts注册
			NaviManager.getInstance().setTtsHandler(m_oHandler);
			NaviManager.getInstance().getTtsEngine().checkSound(NaviManager.getInstance().resolveTtsPath(), NaviManager.getInstance().getTtsResourceName());

			m_iCurStatus = 16;
		}

		/**
		 * HttpHelper.cxcc "0" picks BuyActivity, any other value BuyForGnetActivity; msg.obj must
		 * be an Integer or the cast throws.
		 */
		private void feeFailed(Message msg) {
			Intent i = new Intent();
			if(HttpHelper.cxcc.equals("0")){
				i.setClass(HotAroundList.this , BuyActivity.class);
				i.putExtra("CHECK_FEE", true);
				startActivityForResult(i, (Integer)msg.obj);
			}else{
				i.setClass(HotAroundList.this , BuyForGnetActivity.class);
				i.putExtra("CHECK_FEE", true);
				startActivityForResult(i, (Integer)msg.obj);
			}
		}

		/**
		 * 1538 is claimed with no action; 1539 and 1540 start positioning. Without bit 0x10 in the
		 * map state, bit 0x80 with no calculation running opens the map instead. Otherwise
		 * positioning starts, and in mode 16 m_bRoute is reset first, so a state with neither bit
		 * and mode 16 loads a fresh route.
		 */
		public boolean handlerTTSMsg(Message msg, Activity m_oAct){
			if ((m_oAct == null) || (m_oAct != null && m_oAct.isFinishing())) {
				return false;
			}

			switch (msg.what) {
			case 1538:
            	break;
            case 1539:
            case 1540:
            	long lstate = MapNaviState.getState();
				if((0<(lstate & 0x10)) )
				{
					startPos2Route(false);
				}else{//非导航状态可以再次进行规划

					lstate = MapNaviState.getState();
					if(!NaviManager.getInstance().getMapController().isCalculating()
							&&(0!=(lstate & 0x10)
							||0!=(lstate & 0x80))){
						if (0 < (lstate&0x20)) {
							MapNaviState.clearState(32);
						}
						Intent intent = new Intent(m_oAct , MapActivity.class);
						intent.putExtra("intent", 258);
						m_oAct.startActivity(intent);
					}
					else if(m_iCurStatus!=16)
					{
						startPos2Route(false);
					}
					else{
						m_bRoute = false;
						startPos2Route(false);
					}


				}
            	break;
            default:
            	return false;
            }

            return true;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left:
			onKeyDown(KeyEvent.KEYCODE_BACK,null);
			break;
		case R.id.title_right:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("poi", m_Pois);
			bundle.putInt("PoiListType", 0);
			bundle.putInt("PoiListEntry", 2);
			if (m_PageConTroller != null) {
				bundle.putInt("PoiListItem", m_PageConTroller.getPageSize()*(m_PageConTroller.getCurrentPage()-1));
			}
			intent.putExtras(bundle);
			intent.setClass(HotAroundList.this, MapActivity.class);
			intent.putExtra("intent", MSG_ACT_RC_ROUTE_POILIST);
			//设置地图流向类型
			setMapDataType();
			AppState.lastQuery = btn_title.getText().toString();
			startActivity(intent);
			break;
		case R.id.ll_poireport:
				Intent intent2 = new Intent();
				intent2.setClass(HotAroundList.this, PoiSubmitActivity.class);
				intent2.putExtra("POISUBMIT_TYPE", 1);
				startActivityForResult(intent2, 0);
			break;
		// The previous-page step rebuilds the adapter for the new page and updates both arrows.
		// The report row is visible only when there is no next page, and going back never lands on
		// the last page.
		case R.id.btn_prePage:
			if(m_PageConTroller.isHasPrevious()){
				m_PageConTroller.toPreviousPage();
				m_Adapter.clear();
				List pageItems = m_PageConTroller.getPageItems();
				int count=pageItems.size();
				for(int i=0;i<count;i++) {
					Object obj=pageItems.get(i);
					if(obj instanceof PoiBase){
						m_Adapter.addItem(new PoiListItem(getResources().getDrawable(R.drawable.poiicon201),((PoiBase)obj), false, -1,-1,((PoiBase) obj).distance));
					}
				}
				int offset = m_PageConTroller.getPageSize() * (m_PageConTroller.getCurrentPage() - 1);
				m_Adapter.setOffset(offset);
				if(m_ListView!=null)
					m_ListView.setSelection(0);
			}

			if(!m_PageConTroller.isHasPrevious()) {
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
			if(!m_PageConTroller.isHasNext()) {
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

		// Mirror of the previous-page case: the report row becomes visible once the last page is
		// reached.
		case R.id.btn_nextPage:
    		if(m_PageConTroller.isHasNext()){
    			m_PageConTroller.toNextPage();
    			m_Adapter.clear();
        		List pageItems = m_PageConTroller.getPageItems();
        		int count=pageItems.size();
        		for(int i=0;i<count;i++) {
        			Object obj=pageItems.get(i);
        			if(obj instanceof PoiBase){
    					m_Adapter.addItem(new PoiListItem(getResources().getDrawable(R.drawable.poiicon201),((com.evleria.pubobj.PoiBase)obj), false, -1,-1,((PoiBase) obj).distance));
    				}
        		}
        		int offset = m_PageConTroller.getPageSize() * (m_PageConTroller.getCurrentPage() - 1);
				m_Adapter.setOffset(offset);
				if(m_ListView!=null)
					m_ListView.setSelection(0);
    		}


    		if(!m_PageConTroller.isHasPrevious()) {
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
			if(!m_PageConTroller.isHasNext()) {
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
			// Tapping a tab layout selects that tab in the popup and opens or closes it; taps on
			// the bar itself match no layout and do nothing.
			for (int j = 0; j < btns.length; j++) {
				if (layouts[j].equals(view)) {
					mFilterPopup.selectTab(j);
					mFilterPopup.togglePopup();
				}
			}
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The popup is dismissed when the activity stops so it does not outlive its window.
		if (mFilterPopup != null && mFilterPopup.getPopupWindow() != null && mFilterPopup.getPopupWindow().isShowing()) {
			mFilterPopup.getPopupWindow().dismiss();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (mFilterPopup != null) {
			mFilterPopup.refresh();
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Writes the keys initView reads back on a "back" launch: search data, the adapter's selected
	 * position and the current page. The bundle is cleared first so no key from earlier survives.
	 */
	@Override
	protected void saveData() {
		if (mEntity != null) {
			Bundle bundle = mEntity.getBundle();
			if (bundle != null) {
				bundle.clear();
				bundle.putString("entry", "SearchPoi");// 进入位置
				bundle.putInt("PoiListType", 0);//poi类列表
				bundle.putInt("PoiListEntry", 2);
				bundle.putInt("ListPosition", m_Adapter.getSelectedPosition());
				if(m_PageConTroller!=null)
					bundle.putInt("page", m_PageConTroller.getCurrentPage());
				bundle.putBoolean("CAR_SISTANT_FLAG", car_sistant_flag);// 车务助手标记
				if (mASearchData != null) {
					bundle.putSerializable("AroundSearchData", mASearchData);
				}
			}
		}
	}
}
