/*
 * Shows a search result list of points, optionally headed by a collapsible block of bus lines, a
 * my-location row or matching city rows, and turns a tapped row into either a map view of the
 * whole result set or route planning to that point. initListAdapter builds the screen from the
 * launching intent, or from the entity bundle that saveData filled when the intent carries "back",
 * and onDataRefresh appends further pages of ten, with m_CurIndex marking how far the list has
 * got. Route planning runs through shared fields: setNavi or setNaviSim stores the end point and
 * m_iCurStatus, NHandler answers messages 1539 and 1540 by calling startPos2Route, and that method
 * either uses the last known location or waits for a location broadcast under a timeout timer.
 * dealSucLoc2Route then loads the navigation data, and NHandler handles the resulting 1280
 * message. The m_bRoute, bRegister, mGeoTimer and mWakeLock fields must be reset on every exit
 * path so that a later attempt starts fresh.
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
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.evleria.base.ActivityHandler;
import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.base.FeatureFlags;
import com.evleria.base.map.MapActivity;
import com.evleria.base.map.MapNaviState;
import com.evleria.base.map.RouteMapState;
import com.evleria.bus.BusDetailLoader;
import com.evleria.fee.BuyActivity;
import com.evleria.fee.BuyForGnetActivity;
import com.evleria.navi.NaviEngineDialog;
import com.evleria.navi.VNInterface;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.pubobj.RegionNode;
import com.evleria.pubobj.PoiBase;
import com.evleria.pullableview.PullToRefreshLayout;
import com.evleria.pullableview.PullableListView;
import com.evleria.weibo.WeiboDialog;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.MapScaleHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.tts.TtsDialogs;
import com.evleria.tts.TtsMessageController;
import com.evleria.user.backup.BackupDialogs;
import com.evleria.user.backup.BackupHelper;
import com.evleria.view.NoScrollListView;
import com.evleria.widget.BusLineAdapter;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.CustomToast;
import com.evleria.widget.PaddingFixer;
import com.evleria.widget.PoiListAdapter;
import com.evleria.widget.MapsSearchPoiListAdapter;
import com.evleria.widget.PoiListItem;
import com.evleria.widget.SingleGearLoadingDialog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppState;
import unnamed.RequestParams;
import unnamed.CommonDialogs;
import unnamed.MapDialogs;
import unnamed.PosFailStat;
import unnamed.QueryTextUtils;
import unnamed.SearchResult2;
import unnamed.SlideDownInAnimator;
import unnamed.SlideDownOutAnimator;
import unnamed.TtsVoiceManager;
import unnamed.ViewSize;

public class MapsSearchPoilist extends BaseActivity implements OnClickListener, PullToRefreshLayout.OnRefreshListener{
	static final int DIALOG_BASE_NAVI = 512;

	/**
	 * Ids 7 to 10 for this screen's own dialogs; all are below 80, so onCreateDialog sends them
	 * straight to its local switch without asking the shared factories first.
	 */
	private static final int DLG_BASE = 0;
	private static final int DIALOG_BUS_NO_RESULT = DLG_BASE+10;
	private static final int DIALOG_POS_ING = DLG_BASE+7;
	private static final int DIALOG_POS_ING_GPS = DLG_BASE+8;
	private static final int DIALOG_POS_TIMEOUT = DLG_BASE+9;
	private static final int MAP_SEACHER_POILIST_TYPE_BASE_ID = 0;
	/*查询结果列表*/
	public static final int MAP_SEACHER_POILIST_TYPE_RESULT = MAP_SEACHER_POILIST_TYPE_BASE_ID;
	/**
	 * List type values; initListAdapter only builds an adapter, title and map button for type 0,
	 * the default when the bundle has no "PoiListType".
	 */
	public static final int MAP_SEACHER_POILIST_TYPE_NAVI_HISTORY_POINT = 4;
	public static final int MAP_SEACHER_POILIST_TYPE_SUBWAY = 5;
	/**
	 * Message codes handled in NHandler: 1 runs setItemClick with arg1 as the row, 2 updates the
	 * rename and delete toolbar from the checked rows, and 3 rebuilds the whole list.
	 */
	public static final int MSG_ONCLICK_TYPE_MAP = 1;
	public static final int MSG_ONCLICK_TYPE_RENAME = 2;
	public static final int MSG_FRESH_LIST = 3;
	private MapsSearchPoiListAdapter m_Adapter;
	private TextView pageIndex;
	private ImageView btn_nextPage;
	private ImageView btn_prePage;
	private ImageView icon2;
	/**
	 * Row to select once the list is rebuilt; restored from the saved bundle as "ListPosition",
	 * otherwise left at -1.
	 */
	private int mPosition = -1;
	/**
	 * Becomes false when the entry string starts with RoutePoi, Navi, AroundPoi,
	 * TrafficWidgetConActivity, ChatPoi, RouteActivity or DestinationActivity; it then makes rows
	 * non-expandable and hides the title map button.
	 */
	private boolean mShowNext=true;
	private int nPoiListType = 0;
	private int nPoiListEntry = -1;
	/**
	 * Row counts saved by saveData and restored on "back", so the list and bus block show as many
	 * rows as before; each is read once and then set back to 0.
	 */
	private int mPoiNum = 0;
	private int mBusNum = 0;
	private String m_strTitle = null;			//---列表名---
	private String m_strEntry = null;
	private PullableListView m_ListView = null;
	private PullToRefreshLayout mRefresh = null;

	private LinearLayout item_rename = null;					//工具栏中“重命名”
	private LinearLayout item_delete = null;					//工具栏中“删除”
	private View item_split = null;

	/**
	 * Static, so the last clicked row index is shared by every instance of this screen; setNavi(),
	 * setNaviSim and getRename read the adapter item at this index.
	 */
	private static PoiListItem m_PoiItem = null;
	private static int m_iListItemId = 0;
	private PoiBase m_PoiBase = null;
	private int type = 0;
	private boolean isShowPoiUpload = true;
	private int mIndex = 0;
	private View ly_load_more = null;
	private BusLineAdapter m_BusAdapter = null;
	private SearchResult2 m_SearchResult = null;
	private LinearLayout  ly_move = null;
	private ImageView iv_move = null;
	private LinearLayout m_ly_Search = null;
	private NoScrollListView m_BusRouteListView = null;
	/**
	 * Count of poiList entries already handed to the adapter, which is also the start of the next
	 * page; non-PoiBase entries are counted even though they add no row.
	 */
	private int m_CurIndex = 0;
	/**
	 * Filled only when the city search for mSearchKey finds matches; setTopList then adds a header
	 * of city rows.
	 */
	private ArrayList mCityList = null;
	private String mSearchKey = null;
	/**
	 * True when the key found no cities but QueryTextUtils judges it a location query; adds the
	 * my-location header row and keeps the list visible even with no points.
	 */
	private boolean mAddMyLocation = false;
	private String mActivityFrom = null;
	@Override
	public void onDataRefresh() {
		if(m_CurIndex>=m_SearchResult.poiList.size()){
			addFootList();
	    }else{
	    	int m_index = m_CurIndex+10;
	    	if(m_index>m_SearchResult.poiList.size()) m_index = m_SearchResult.poiList.size();
	    	
	    	for (int i=m_CurIndex; i<m_index; i++) {
				if(m_SearchResult.poiList.get(i) instanceof PoiBase){
					// API add: poi = distance
					if( ((PoiBase)m_SearchResult.poiList.get(i)).distance != -1 && m_strTitle.equals("结果列表")){
						m_Adapter.addItem(new PoiListItem(getResources().getDrawable(R.drawable.poiicon201), m_SearchResult.poiList.get(i), false, -1, -1,((PoiBase)m_SearchResult.poiList.get(i)).distance));
					}else{// normal
						m_Adapter.addItem(new PoiListItem(getResources().getDrawable(R.drawable.poiicon201), m_SearchResult.poiList.get(i),  false, -1, -1));
					}	
				}	
			}

			m_Adapter.setPageOffset(0);	
			m_CurIndex = m_index;
			
			if(m_CurIndex>=m_SearchResult.poiList.size())addFootList();
	    }
	}
	private LinearLayout mLLPoiReport = null;
	private View m_bFooterView = null;
	/**
	 * Turns off pull-up loading and installs a single report footer: any earlier footer is removed
	 * first, so repeated calls never stack footers. Tapping it opens PoiSubmitActivity with
	 * POISUBMIT_TYPE 1 and request code 0, which onActivityResult passes to its result-code
	 * switch.
	 */
	private void addFootList() {
		m_ListView.setCarPullUp(false);
		if(m_bFooterView != null){
			m_ListView.removeFooterView(m_bFooterView);
		}
		LayoutInflater inflater = LayoutInflater.from(MapsSearchPoilist.this);
		m_bFooterView = inflater.inflate(R.layout.poireport, null);
		mLLPoiReport = (LinearLayout) m_bFooterView.findViewById(R.id.ll_poireport);
		mLLPoiReport.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MapsSearchPoilist.this, PoiSubmitActivity.class);
				intent.putExtra("POISUBMIT_TYPE", 1);
				startActivityForResult(intent, 0);				
			}
		});
		m_ListView.addFooterView(m_bFooterView);	
	}
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
					if(m_CurIndex>=m_SearchResult.poiList.size()){
						pullToRefreshLayout.loadMoreFinish(2);
				    }else{
				    	pullToRefreshLayout.loadMoreFinish(0);
				    }
			}
		}.sendEmptyMessageDelayed(0, 2000);
	}
	/**
	 * Navigation mode for the next route load: setNavi and feeRealTimeNaiv set 16, setNaviSim sets
	 * 128. It is passed to VNInterfaceLoadNaviData and saved through MapNaviState.setState, and
	 * its 0x10 bit decides which location broadcasts the receiver accepts.
	 */
	private int m_iCurStatus = 1;
	/**
	 * Set to true when dealSucLoc2Route starts loading a route, so a second location arriving does
	 * not load it again; the setNavi variants and handlerTTSMsg reset it.
	 */
	private boolean m_bRoute = false;
	
	private ViewSize viewSize = null;
	/**
	 * Checked-row count from the previous rename message; lets a change from two checked rows to
	 * one skip the slide-in animation, as the toolbar is already showing.
	 */
	private int preCount = -1;
	int pageID = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		toast = CustomToast.makeToastFromResource(this, R.string.ui_enavi_hint, Toast.LENGTH_SHORT);
		m_oHandler = new NHandler(this);
		NaviManager.getInstance().getFeeManager().setHandler(m_oHandler);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_mapsearch_result);			
		View topTitleView = findViewById(R.id.top_title);
		btn_left = (ImageButton)topTitleView.findViewById(R.id.title_left);//---左侧按钮左箭头---
		btn_right = (ImageButton)topTitleView.findViewById(R.id.title_right);//--右侧按钮地图---
		btn_title = (TextView	 )topTitleView.findViewById(R.id.title);//---标题栏文字---
		btn_right_line = (ImageView)topTitleView.findViewById(R.id.ui_title_divider);
		initListAdapter();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * May run more than once on the same activity: after a rename, on message 3 and on backup
	 * message 7340034. Each run reads the bundle again, inflates a new bus block and adapter, and
	 * rebuilds headers, rows and footer.
	 */
	private void initListAdapter() {
		ly_load_more =  findViewById(R.id.ly_load_more);
		mRefresh = (PullToRefreshLayout)findViewById(R.id.refreshlayout);
		mRefresh.setOnRefreshListener(this);
		m_ListView = (PullableListView)findViewById(R.id.poilist);
		m_ListView.setCarPullDown(false);
		PaddingFixer padding = PaddingFixer.getInstance();
		padding.fixListViewPadding(m_ListView);
		// Headers from an earlier run are removed before new ones are added, so a rebuild does not
		// stack duplicate bus, my-location or city headers.
		if(m_ly_Search != null) m_ListView.removeHeaderView(m_ly_Search);
		if(mView_location != null) m_ListView.removeHeaderView(mView_location);
		if(layout_citylist != null) m_ListView.removeHeaderView(layout_citylist);
		m_ly_Search = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.ui_mapsearch_bus_item_adapter,null);
		m_ly_Search.setVisibility(View.GONE);
		m_BusRouteListView = (NoScrollListView)m_ly_Search.findViewById(R.id.busline);
		m_BusAdapter = new BusLineAdapter(this);
		m_BusRouteListView.setAdapter(m_BusAdapter);
		// Tapping a bus line row starts a detail request for that line through getBusLineDetail.
		m_BusRouteListView.setOnItemClickListener( new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {					
				getBusLineDetail(position);
			}
			
		});
		iv_move = (ImageView)m_ly_Search.findViewById(R.id.iv_move);
		ly_move= (LinearLayout)m_ly_Search.findViewById(R.id.ly_move);
		ly_move.setOnClickListener(this);
		Bundle bundle = null; 
		// Returning with "back" restores the saved search result, selected row and row counts from
		// the entity bundle, which then also supplies the other keys below; otherwise every key
		// comes from the launching intent.
		if((getIntent().getBooleanExtra("back", false)) && (mEntity != null)){
			bundle = mEntity.getBundle(); 
			if(bundle != null){
				m_SearchResult = (SearchResult2)bundle.getSerializable("searchresult");
				mPosition = bundle.getInt("ListPosition");
				mBusNum = bundle.getInt("BusNum");
				mPoiNum = bundle.getInt("PoiNum");
			}else{
				bundle = getIntent().getExtras();
			}
		}else{
			bundle = getIntent().getExtras();
		}
		m_strEntry = bundle.getString("entry");
		nPoiListType = bundle.getInt("PoiListType", 0);
		nPoiListEntry = bundle.getInt("PoiListEntry", -1);
		if(bundle.containsKey("type")){
			type = bundle.getInt("type");
		}
		if(m_strEntry != null && m_strEntry.startsWith("RoutePoi")){
			isShowPoiUpload = false;
		}
		// Entries that plan routes or come from other screens hide the next-step controls;
		// RoutePoi also turns off isShowPoiUpload just above.
		if(m_strEntry != null && (m_strEntry.startsWith("RoutePoi") ||m_strEntry.startsWith("Navi"))){
			mShowNext=false;
		}else if(m_strEntry != null && (m_strEntry.startsWith("AroundPoi") || m_strEntry.startsWith("TrafficWidgetConActivity") || m_strEntry.startsWith("ChatPoi") || m_strEntry.startsWith("RouteActivity") || m_strEntry.startsWith("DestinationActivity"))){
			mShowNext=false;
		}
		
		switch (nPoiListType) {
		case 0: {
			m_Adapter = new MapsSearchPoiListAdapter(this, 0, m_oHandler);
			m_Adapter.setExpandable(mShowNext);
			m_strTitle = "结果列表";
			m_SearchResult = (SearchResult2)bundle.getSerializable("searchresult");
			mActivityFrom = bundle.getString("activityFrom");
			mSearchKey = bundle.getString("searchKey");
			
			// Cities are looked up only when the screen was opened from MapSearchAct with a
			// non-empty key. With no match, any earlier city list is cleared and the my-location
			// row depends on whether the key reads as a location query.
			if(!TextUtils.isEmpty(mActivityFrom) && mActivityFrom.equals("com.evleria.enavi.Act.MapSearchAct") &&
					!TextUtils.isEmpty(mSearchKey)){
				ArrayList<RegionNode> cityList = NaviManager.getInstance().getStatsCollector().searchCities(mSearchKey);
				if(cityList != null && cityList.size() > 0){
					mCityList = cityList;
				}else{
					if(mCityList != null){
						mCityList.clear();
					}
					mAddMyLocation = QueryTextUtils.isLocationQuery(mSearchKey); 
				}
				
			}
			btn_left.setImageResource(R.drawable.ui_title_btn_back);
			// The map button is shown only when rows may expand and there is at least one point;
			// later it is shown or hidden again depending on whether the list has content.
			if(mShowNext){
				if(m_SearchResult==null||m_SearchResult.poiList==null||m_SearchResult.poiList.size()==0){
					btn_right.setVisibility(View.INVISIBLE);
					btn_right_line.setVisibility(View.INVISIBLE);
				}else{
					btn_right.setImageResource(R.drawable.ui_title_right_map_selector);	
					btn_right.setVisibility(View.VISIBLE);
					btn_right_line.setVisibility(View.VISIBLE);
				}
				
			}else{
				btn_right.setVisibility(View.INVISIBLE);
				btn_right_line.setVisibility(View.INVISIBLE);
			}
			btn_left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onKeyDown(KeyEvent.KEYCODE_BACK, null);
				}
			});

			// Opens the map with the whole point list and item 0 selected; setMapDataType may also
			// hand the list to the map controller as secondary points.
			btn_right.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("poi", m_SearchResult.poiList);
						bundle.putInt("PoiListType", nPoiListType);
						bundle.putInt("PoiListEntry", nPoiListEntry);
						bundle.putInt("PoiListItem", 0);
						intent.putExtras(bundle);
						intent.setClass(MapsSearchPoilist.this, MapActivity.class);
						intent.putExtra("intent", MSG_ACT_RC_ROUTE_POILIST);
						setMapDataType();
						startActivity(intent);
					}
			});
			break;
		}
		default:
			break;
		}
		
		btn_left.setNextFocusDownId(R.id.poilist);
		btn_right.setNextFocusDownId(R.id.poilist);
		// For type 0 the title is AppState.keyword when the first entry is a PoiBase and a keyword
		// exists, else AppState.lastQuery if set, else the default result-list title.
		if(nPoiListType == 0){
			if(m_SearchResult!=null && m_SearchResult.poiList!=null && !m_SearchResult.poiList.isEmpty() && m_SearchResult.poiList.get(0) instanceof PoiBase){
				if(!TextUtils.isEmpty(AppState.keyword)){
					btn_title.setText(AppState.keyword);
				}else{
					btn_title.setText(m_strTitle);
				}				
			}else if(!TextUtils.isEmpty(AppState.lastQuery)){
				btn_title.setText(AppState.lastQuery);
			}else{
				btn_title.setText(m_strTitle);
			}
		}else{
			btn_title.setText(m_strTitle);
		}
		TextView tv_tips = (TextView)findViewById(R.id.tv_tips);
		ScrollView tips_scrollview = (ScrollView)findViewById(R.id.scrollview_tips);
		padding.fixScrollViewPadding(tips_scrollview);
		// With no result, no my-location row and no cities, the list and bus block are hidden and
		// the tips area shows the empty message built from the title.
		if(m_SearchResult==null && !mAddMyLocation && (mCityList == null || mCityList.size() <= 0)){	
			m_ly_Search.setVisibility(View.GONE);
			m_ListView.setVisibility(View.GONE);
			tips_scrollview.setVisibility(View.VISIBLE);
			tv_tips.setVisibility(View.VISIBLE);
			tips_scrollview.setVisibility(View.VISIBLE);
			tv_tips.setText(m_strTitle+"为空！");
		}else{
			// The bus block becomes a list header only when there are bus lines; the expand
			// control is shown only for more than two lines, since two fit in the collapsed view.
			if(m_SearchResult.shareList!=null && m_SearchResult.shareList.size()!=0){
				m_ly_Search.setVisibility(View.VISIBLE);				
				
				if(m_SearchResult.shareList.size()<=2){
					ly_move.setVisibility(View.GONE);
				}else{
					ly_move.setVisibility(View.VISIBLE);
				}
				addBusItemMove(false);
				m_ListView.addHeaderView(m_ly_Search);	
			}else{
				m_ly_Search.setVisibility(View.GONE);
			}
			// The list is shown if there are points, a my-location row or city rows; setTopList
			// must run before rows and adapter are set so its headers go in above the points.
			if((m_SearchResult.poiList!=null && m_SearchResult.poiList.size()!=0) || mAddMyLocation || (mCityList != null && mCityList.size() > 0)){
				m_ListView.setCarPullUp(true);
				btn_right.setVisibility(View.VISIBLE);
				btn_right_line.setVisibility(View.VISIBLE);
				tv_tips.setVisibility(View.GONE);
				tips_scrollview.setVisibility(View.GONE);
				m_ListView.setVisibility(View.VISIBLE);
				ArrayList list = new ArrayList();
				
				//判断是否添加我的位置和城市list
				setTopList();
				
				list.addAll(m_SearchResult.poiList);
				int m_size = m_SearchResult.poiList.size();
				// The first page holds up to ten entries: 23 results give m_CurIndex 10, while 7
				// give 7 and hide the load-more hint. A restored mPoiNum replaces this count and
				// is then cleared so later rebuilds use the default page.
				m_CurIndex = (m_size>10)?10:m_size;
				if(m_SearchResult.poiList.size()<=10) ly_load_more.setVisibility(View.INVISIBLE);
				if(mPoiNum>0) m_CurIndex=mPoiNum;
				mPoiNum = 0;
				for (int i=0; i<m_CurIndex; i++) {
					if(m_SearchResult.poiList.get(i) instanceof PoiBase){
						// API add: poi = distance
						if( ((PoiBase)m_SearchResult.poiList.get(i)).distance != -1 && m_strTitle.equals("结果列表")){
							m_Adapter.addItem(new PoiListItem(getResources().getDrawable(R.drawable.poiicon201), m_SearchResult.poiList.get(i), false, -1, -1,((PoiBase)m_SearchResult.poiList.get(i)).distance));
						}else{// normal
							m_Adapter.addItem(new PoiListItem(getResources().getDrawable(R.drawable.poiicon201), m_SearchResult.poiList.get(i),  false, -1, -1));
						}	
					}	
				}

				m_Adapter.setPageOffset(0);
				m_ListView.setAdapter(m_Adapter);
				m_ListView.postInvalidate();
				// When the first page already holds everything, the report footer is added at
				// once, because no pull-up will follow.
				if(m_CurIndex>=m_SearchResult.poiList.size())addFootList();
				// The bottom-left button of a row starts navigation straight to that row's point:
				// it reports event 210016, sets route values 2, 2, 400008 on the data loader,
				// calls setNavi with the point and then sets the map flow source from the loader.
				m_Adapter.setBottomLeftListener(new MapsSearchPoiListAdapter.OnBottomLeftClickListener() {
					@Override
					public void onLayoutBottomLeftClickListener(int position) {
					    // usage stats
						RequestParams data = new RequestParams();
						data.append("");
						NaviManager.getInstance().reportEvent(210016, data);
						
					    PoiListItem item = (PoiListItem) m_Adapter.getItem(position);
					    NaviManager.getInstance().getDataLoader().setRoute(2, 2, 400008);
						m_PoiBase = item.poi;
						setNavi(m_PoiBase);
						NaviManager.getInstance().getMapController().toGemoPoint(m_PoiBase).SetMapFlowSource(NaviManager.getInstance().getDataLoader().getFlowType(), NaviManager.getInstance().getDataLoader().getSourceEndType());
					}
				});
				// Restores the selection saved as "ListPosition"; a fresh screen passes -1.
				m_ListView.setSelection(mPosition);
			}else{
				if(m_SearchResult.shareList!=null && m_SearchResult.shareList.size()>0){
					m_ListView.setVisibility(View.VISIBLE);
				}else{
					m_ListView.setVisibility(View.GONE);
				}
				ly_load_more.setVisibility(View.INVISIBLE);
				m_ListView.setCarPullUp(false);
				addFootList();
				tips_scrollview.setVisibility(View.VISIBLE);		
				tv_tips.setVisibility(View.VISIBLE);
				tips_scrollview.setVisibility(View.VISIBLE);
				tv_tips.setText(m_strTitle+"为空！");
				btn_right.setVisibility(View.INVISIBLE);
				btn_right_line.setVisibility(View.INVISIBLE);
			}
		}	

		// On a D-pad centre press, a PoiListAdapter in locked mode toggles the selected row's
		// checkbox; otherwise message 3870 with the selected position goes to NHandler, which
		// calls setItemClick. Returning false leaves the key to the list's own handling as well.
		m_ListView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && (event.getAction() == KeyEvent.ACTION_DOWN) && (v instanceof ListView)) {
					ListView selv = (ListView)v;
					selv.getFocusedChild();
					if(selv.getAdapter() instanceof PoiListAdapter){
						if(((PoiListAdapter)selv.getAdapter()).isLocked()){
							CheckBox cb = (CheckBox) selv.getSelectedView().findViewById(R.id.cb_item);
							cb.performClick();
						}else{
							m_oHandler.sendMessage(m_oHandler.obtainMessage(3870,selv.getSelectedItemPosition(), 0));
						}
					}
				}
				return false;
			}
		});
		
		// Moves focus to the newly selected row view so key navigation follows the selection.
		m_ListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(view!=null)
				{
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
	 * Fills the bus block either with every line (true, up arrow) or with a collapsed set (false).
	 * Collapsed, it shows a restored mBusNum if one is set, otherwise at most two: five lines and
	 * mBusNum 0 show two with a down arrow, while mBusNum 5 shows all five with an up arrow.
	 * mBusNum is cleared afterwards.
	 */
	private void addBusItemMove(boolean move) {
		if(move){
			m_BusAdapter.setBusLines(m_SearchResult.shareList);
			m_BusAdapter.notifyDataSetChanged();
			iv_move.setImageResource(R.drawable.nearby_list_up);
		}else{
			m_BusAdapter.clearBusLines();
			int m_size = 2;
			int temp = mBusNum;
			if(temp > 0){
				m_size = temp;
			}else{
				m_size = (m_SearchResult.shareList.size() <= 2)?m_SearchResult.shareList.size():2;
			}
			for(int i=0; i < m_size;i++){
				m_BusAdapter.addBusLine(m_SearchResult.shareList.get(i));
			}
			m_BusAdapter.notifyDataSetChanged();
			if(mBusNum >= m_SearchResult.shareList.size()){
				iv_move.setImageResource(R.drawable.nearby_list_up);
			}else{
				iv_move.setImageResource(R.drawable.nearby_list_down);
			}
			mBusNum = 0;
		}
	}
	
	
	private View mView_location = null;
	/**
	 * Adds at most one top header: the my-location row when mAddMyLocation is set, otherwise a
	 * block of city rows. The location view and city layout are reused across rebuilds, and the
	 * city layout is emptied first so rows are not repeated.
	 */
	private void setTopList() {
		if(mView_location == null){
			mView_location = LayoutInflater.from(this).inflate(R.layout.ui_poilist_item_location, null);
		}
		mView_location.setVisibility(View.VISIBLE);
		if(layout_citylist==null)
		{
			layout_citylist = new LinearLayout(this);
			layout_citylist.setOrientation(LinearLayout.VERTICAL);
		}
		layout_citylist.setVisibility(View.VISIBLE);
		layout_citylist.removeAllViews();
		LinearLayout  mLayout_MyLocation = (LinearLayout) mView_location.findViewById(R.id.layout_mylocation);
        ImageButton   mLocation_imgbutton = (ImageButton) mView_location.findViewById(R.id.myLocationImgbutton);
      
		//生成我的位置
		//是否是我的位置搜索
    	if(mAddMyLocation){
			// Both the row layout and its button go to onClick, which sends 3872 to the map
			// activity's handler and opens the map.
			m_ListView.addHeaderView(mView_location);
			mLayout_MyLocation.setOnClickListener(this);
			mLocation_imgbutton.setOnClickListener(this);
    	}else if(mCityList!=null){
    		// City rows come from a fresh lookup on AppState.keyword. Each row sends 2305 with its
    		// RegionNode to the map handler and opens the map.
    		ArrayList<RegionNode> cityList = NaviManager.getInstance().getStatsCollector().searchCities(AppState.keyword);
    		if (cityList!=null&&cityList != null&&cityList.size() > 0) {				
    			int m_citylistSize = cityList.size();
    			for (int i = 0; i < m_citylistSize; i++) {
    				// Each row keeps its own final node and name, so every click listener sends
    				// the city of the row it belongs to.
    				final RegionNode node = cityList.get(i);
    				final String tempCityName = cityList.get(i).name;
    				View view_city= (View) LayoutInflater.from(this).inflate(R.layout.ui_poilist_item_city, null);
    				TextView  mCityName = (TextView) view_city.findViewById(R.id.cityName);
    				LinearLayout  mLayout_CityName = (LinearLayout) view_city.findViewById(R.id.layout_CityName);
    		        final  ImageButton   mCityButton = (ImageButton) view_city.findViewById(R.id.cityNameButton);
    		        mLayout_CityName.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							
							// Tapping the row area anywhere behaves like tapping its button.
							mCityButton.performClick();
						}
					});
    		        mCityButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							
							Handler l_handler = NaviManager.getInstance().getMapActivity()
									.getMapHandler();
					        l_handler.sendMessage(l_handler.obtainMessage(
					                2305, node));
					        startActivity(new Intent(MapsSearchPoilist.this, MapActivity.class));
						}
					});
    		        mCityName.setText(tempCityName);
    				layout_citylist.addView(view_city);
				}
    			m_ListView.addHeaderView(layout_citylist);
    		}
    	}
	}

	//---Dialog---
	private PowerManager.WakeLock mWakeLock = null;
	/**
	 * Tracks whether mLBReceiver is registered, so the cancel listeners, the timeout task and the
	 * receiver itself unregister it at most once per registration.
	 */
	private boolean bRegister = false;
	/**
	 * Positioning timeout timer; it is cancelled and cleared whenever a location arrives, a dialog
	 * is cancelled or a new wait starts.
	 */
	private Timer mGeoTimer = null;

	@Override
	protected Dialog onCreateDialog(int id){
		Dialog dialog = null;	
		
		// Ranges are tested from the highest down, so each id lands in exactly one factory: 1281
		// goes to NaviEngineDialog, 2050 to WeiboDialog, and 84, 96, 118 and 119 to
		// CommonDialogs. This screen's own ids 7 to 10 are all below 80 and reach the switch
		// directly.
		if(id > 7340032){
			dialog = BackupDialogs.createDialog(this, m_oHandler, id);
		}
		else if(id > 32768){
			dialog = TtsVoiceManager.createDialog(this, id);
		}
		else if(id > 2048){
			dialog = WeiboDialog.onCreateDialog(this, id);
		}else if(id > 1536){
			dialog = TtsDialogs.createDialog(this, m_oHandler, id);
		}else if(id > 1280){
			dialog = NaviEngineDialog.onCreateDialog(this, id);
		}else {
			// If CommonDialogs has no dialog for an id of 80 or more, the id is removed and falls
			// through to the local switch, whose default hands it to the base class.
			if(id >= 80){
				dialog = CommonDialogs.createDialogById(this, m_oHandler, id);
				if(dialog != null) {
					return dialog;
				}
				
				removeDialog(id);
			}
			switch(id){
				// Positioning dialog without GPS. It keeps the screen bright; cancelling it stops
				// the timeout timer, unregisters the receiver, releases the wake lock, clears the
				// map controller's pending flag and coordinates, and clears state bit 16 if it is
				// set.
				case DIALOG_POS_ING:
					setScreen(true);
					SingleGearLoadingDialog pdDialog = new SingleGearLoadingDialog(this);
					dialog = pdDialog;
					pdDialog.setTitleText("提示");
					pdDialog.setMessageText("正在定位...");
					
					pdDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
						@Override
						public void onCancel(DialogInterface dialog) {
							if(mGeoTimer!=null){
								mGeoTimer.cancel();
								mGeoTimer=null;
							}			
							if(bRegister){			
								try{
									LocalBroadcastManager.getInstance(MapsSearchPoilist.this).unregisterReceiver(mLBReceiver);
								} catch(Exception e){
									e.printStackTrace();
								}
								bRegister = false;
							}
							setScreen(false);
							NaviManager.getInstance().getMapController().setPending(false);
							NaviManager.getInstance().getMapController().resetCoordinates();
							if((MapNaviState.getState() & 0x10L)>0){
								MapNaviState.clearState(16L);
							}
						}
						
					});
					// Search and menu keys are consumed while positioning so they cannot act
					// behind the dialog; other keys pass through.
					pdDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if(keyCode==KeyEvent.KEYCODE_SEARCH || keyCode==KeyEvent.KEYCODE_MENU){
								return true;
							}else{
								return false;
							}
						}
					});
					break;
				// GPS variant with an outdoor hint; its cancel path does the same cleanup as the
				// plain positioning dialog, releasing the wake lock last.
				case DIALOG_POS_ING_GPS:
					setScreen(true);
					SingleGearLoadingDialog gpsDialog = new SingleGearLoadingDialog(this);
					dialog = gpsDialog;
					gpsDialog.setTitleText("提示");
					gpsDialog.setMessageText("正在努力确定您的位置...\n请到室外空旷处。");
					
					gpsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {  
			            public void onCancel(DialogInterface dialog) {
			            	if(mGeoTimer!=null){
								mGeoTimer.cancel();
								mGeoTimer=null;
							}
							
							if(bRegister){			
								try{
									LocalBroadcastManager.getInstance(MapsSearchPoilist.this).unregisterReceiver(mLBReceiver);
								} catch(Exception e){
									e.printStackTrace();
								}
								bRegister = false;
							}
							NaviManager.getInstance().getMapController().setPending(false);
							NaviManager.getInstance().getMapController().resetCoordinates();
							if((MapNaviState.getState() & 0x10L)>0){
								MapNaviState.clearState(16L);
							}		
							setScreen(false);
			            }  
		            });
					gpsDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if(keyCode==KeyEvent.KEYCODE_SEARCH || keyCode==KeyEvent.KEYCODE_MENU){
								return true;
							}else{
								return false;
							}
						}
					});
					break;
				// Shown by mTimeOutHandler when no location arrived in time. The OK button cancels
				// the dialog, which runs the cancel listener; a positioning failure is reported
				// only when state bit 0x10 was still set.
				case DIALOG_POS_TIMEOUT:{
					CustomAlertDialog dialogTimeOut = new CustomAlertDialog(this);
					dialog = dialogTimeOut;
					dialogTimeOut.setTitle("提示");
					dialogTimeOut.setMessage("定位超时，请重新定位。");
					dialogTimeOut.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					dialogTimeOut.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							NaviManager.getInstance().getMapController().setPending(false);
							NaviManager.getInstance().getMapController().resetCoordinates();
							if((MapNaviState.getState() & 0x10L)>0){
								MapNaviState.clearState(16L);
								PosFailStat.getInstance(MapsSearchPoilist.this).report();
							}								
						}
					});
					break;
				}
				// Shown when NHandler receives message 3857.
				case DIALOG_BUS_NO_RESULT:
					dialog = CommonDialogs.createMessageDialog(this, "未查询到该车次详情，请稍后再试。");
					break;
				default:
					dialog = super.onCreateDialog(id);
					break;
			}
		}
		
		return dialog;
	}
	private TextView btn_title = null;
	private ImageButton btn_left = null;
	private ImageButton btn_right = null;
	private ImageView btn_right_line = null;
	private boolean isReg = false;
	
	private Toast toast = null;
    /**
     * Longest name the rename field accepts; the text watcher cuts longer input back to this many
     * characters.
     */
    private int INPUT_MAX_LENGTH = 20;
	
	View view = null;
	View renameview = null;
    LinearLayout layout_citylist = null; 

	/**
	 * Builds a rename dialog for the row at m_iListItemId, prefilled with its name. Pasting 25
	 * characters keeps the first 20 and shows a toast; setting the cut text fires the watcher
	 * again, but at 20 characters it stops.
	 */
	private Dialog getRename() {
		
		LayoutInflater localLayoutInflater = LayoutInflater.from(this);
		final View viewET = localLayoutInflater.inflate(
		R.layout.ui_edittext, null);
		
		final PoiListItem item = (PoiListItem)m_Adapter.getItem(m_iListItemId);
		final EditText etName = (EditText)viewET.findViewById(R.id.etName);
		etName.setText(item.poi.name);

		etName.addTextChangedListener(new TextWatcher() {  
	        @Override  
	        public void onTextChanged(CharSequence s, int start, int before, int count) {  
	        	  if(s.length()>INPUT_MAX_LENGTH) {  
	        		  showMyToast();  
	                  etName.setText(s.subSequence(0, INPUT_MAX_LENGTH));  
	                  etName.setSelection(etName.getText().length());
	              }  
	        }  

	        private void showMyToast() {
	        	toast.setText(R.string.ui_enavi_hint);
	        	toast.show();
	        }

	        @Override  
	        public void beforeTextChanged(CharSequence s, int start, int count,  
	                int after) {  
	  
	        }  

	        @Override  
	        public void afterTextChanged(Editable s) {  
	        }
	    });
		etName.setSelection(etName.length());
			
		CustomAlertDialog builder = new CustomAlertDialog(MapsSearchPoilist.this);
		builder.setTitle("请输入名称");
		builder.addContentView(viewET);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EditText et = (EditText)viewET.findViewById(R.id.etName);
				String newName = et.getText().toString();
				// A blank name shows dialog 84, and a name already used by another favourite shows
				// 96; both ids are 80 or more, so CommonDialogs builds them. An unchanged name
				// does nothing.
				if(newName==null || newName.trim().equals("")){
					showDialog(84);
					return ;
				}
				String curName = item.poi.name;
				if(newName.equals(curName) == false){
				    if(m_App.hasFavoriteName(m_App.getCollectionCache(),item.poi,newName)){
						showDialog(96);
					}else{
						// After the record is renamed, clicks are locked on the current adapter
						// and the whole list is rebuilt.
						m_App.renameRecord(newName, curName);
						m_Adapter.setClickLocked(true);
						initListAdapter();
						m_Adapter.notifyDataSetChanged();
						m_Adapter.notifyDataSetInvalidated();						
					}
				}
				
			}
			
		}).setNegativeButton("取消",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
			
		});
		return builder;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The fee manager handler is set again because screens started from here may have replaced
		// it.
		NaviManager.getInstance().getFeeManager().setHandler(m_oHandler);
		switch (requestCode) {
		// Request codes 520 and 521 retry navigation to the point saved in m_PoiBase, whatever the
		// result code.
		case 520:
			setNavi(m_PoiBase);
			break;
		case 521:
	    	setNavi(m_PoiBase);
	    	break;		
		default:
			switch(resultCode){
			// Result 266 opens the map over the whole point list with the row given by the child's
			// "ListPosition", or row 0 if absent.
			case 266:
				int iItemId = data.getIntExtra("ListPosition", 0); 
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("poi", m_SearchResult.poiList);
				bundle.putInt("PoiListType", nPoiListType);
				bundle.putInt("PoiListItem", iItemId);
				intent.putExtras(bundle);
				intent.setClass(this, MapActivity.class);
				intent.putExtra("intent", MSG_ACT_RC_ROUTE_POILIST);
				startActivity(intent);
				break;
			case 275:
				// Id 2050 is above 2048, so WeiboDialog builds it.
				showDialog(2050);
				break;
			case 8205:
				NaviManager.getInstance().getMapController().setRouteHidden(false);
				// 8210 is the request code setNavi passes to queryOrderIfEnabled; on result 8205
				// for it, the sound check runs and the mode becomes real navigation.
				if(requestCode == 8210){
					NaviManager.getInstance().setTtsHandler(m_oHandler);
					NaviManager.getInstance().getTtsEngine().checkSound(NaviManager.getInstance().resolveTtsPath(), NaviManager.getInstance().getTtsResourceName());
					m_iCurStatus = 16;
				}
				
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	/**
	 * When a location service exists and GPS is off, dialog 119 is shown instead; it is removed
	 * first so it is built again. Otherwise a non-null point becomes the end point, m_bRoute is
	 * reset so the next location starts a load, and either the fee query (version string "201") or
	 * the sound check follows.
	 */
	private void setNavi(PoiBase point) {
		if(((EnaviAplication) getApplication()).getLocationService() != null &&  !((EnaviAplication) getApplication()).getLocationService().isGpsEnabled()){
	    		removeDialog(119);
	    	    showDialog(119);
	    }else{
	    	if(point!=null){
	            //设置目的地
				NaviManager.getInstance().getMapController().setEndFromPoi(point);
				m_bRoute = false;
				m_App.clearDestPoint();
				m_App.clearViaPoint();				
				m_iCurStatus = 16;
				NaviManager.getInstance().getMapController().setRouteHidden(false);
				if(FeatureFlags.getVersionString().equals("201")){
					NaviManager.getInstance().getFeeManager().setHandler(m_oHandler);
					NaviManager.getInstance().getFeeManager().queryOrderIfEnabled(this, 8210);
				}else{
					NaviManager.getInstance().setTtsHandler(m_oHandler);
					NaviManager.getInstance().getTtsEngine().checkSound(NaviManager.getInstance().resolveTtsPath(), NaviManager.getInstance().getTtsResourceName());
				}
	    	}
	    }
	}

	/**
	 * Same flow as setNavi(PoiBase), but the destination is the row at m_iListItemId and the
	 * GPS-off dialog is 118.
	 */
	private void setNavi() {
		if(((EnaviAplication) getApplication()).getLocationService() != null &&  !((EnaviAplication) getApplication()).getLocationService().isGpsEnabled()){
	    		removeDialog(118);
	    	    showDialog(118);
	    }
	    else{
	    	m_iCurStatus = 16;
	    	if(m_SearchResult.poiList!=null){
	    		m_bRoute = false;
	    		PoiListItem tempitem =(PoiListItem)m_Adapter.getItem(m_iListItemId);
	            //设置目的地
				NaviManager.getInstance().getMapController().setEndFromPoi(tempitem.poi);	
				NaviManager.getInstance().getMapController().setRouteHidden(false);
				if(FeatureFlags.getVersionString().equals("201")){
					NaviManager.getInstance().getFeeManager().setHandler(m_oHandler);
					NaviManager.getInstance().getFeeManager().queryOrderIfEnabled(this, 8210);
				}else{
					NaviManager.getInstance().setTtsHandler(m_oHandler);
					NaviManager.getInstance().getTtsEngine().checkSound(NaviManager.getInstance().resolveTtsPath(), NaviManager.getInstance().getTtsResourceName());
				}										
				m_App.clearDestPoint();
				m_App.clearViaPoint();
	    	}
	    }
	}
	
	/**
	 * Simulation variant: sets mode 128 and checks sound directly, without the GPS test or the fee
	 * query.
	 */
	private void setNaviSim() {
		m_iCurStatus = 128;
    	if(m_SearchResult.poiList!=null){
    		m_bRoute = false;
    		PoiListItem tempitem =(PoiListItem)m_Adapter.getItem(m_iListItemId);
            //设置目的地
			NaviManager.getInstance().getMapController().setEndFromPoi(tempitem.poi);
			NaviManager.getInstance().setTtsHandler(m_oHandler);
			NaviManager.getInstance().getTtsEngine().checkSound(NaviManager.getInstance().resolveTtsPath(), NaviManager.getInstance().getTtsResourceName());
			m_App.clearDestPoint();
			m_App.clearViaPoint();
    	}
	}

	/**
	 * Turning on releases a held lock before acquiring it again, so the lock is held once; turning
	 * off releases it and clears the field, so the next turn-on creates a new one.
	 */
	private void setScreen(boolean on){
		if(mWakeLock==null){
			PowerManager pm=(PowerManager)getSystemService(Context.POWER_SERVICE);
			if(pm!=null)
				mWakeLock=pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getPackageName());
		}
		if(mWakeLock!=null){
			if(on){
				if(mWakeLock.isHeld()){
					mWakeLock.release();
				}
				mWakeLock.acquire();
			}else{
				if(mWakeLock!=null){
					mWakeLock.release();
					mWakeLock=null;
				}
			}
		}
	}

	@Override
	public void onResume(){
		super.onResume();
	}
	
	/**
	 * Closes both positioning dialogs and the wake lock, then either reopens the map with intent
	 * 258 when state bit 0x10 is set, or starts a new route load if none is under way.
	 */
	private void dealSucLoc2Route(Location location) {
		if(location!=null){
			removeDialog(DIALOG_POS_ING_GPS);
			removeDialog(DIALOG_POS_ING);
			if(mWakeLock!=null && mWakeLock.isHeld()) setScreen(false);
	        
		    if((MapNaviState.getState() & 0x10L)>0){
		    	if(0<(MapNaviState.getState() & 0x20L)){
					MapNaviState.clearState(32L);
				}
		    	NaviManager.getInstance().getMapController().setCalculating(false);
		    	Intent intent = null;
	        	intent=new Intent();
				intent.setClass(this, MapActivity.class);
				intent.putExtra("intent", 258);
				startActivity(intent); 
		    }
		    else if(m_bRoute==false){
		    	// Both latitude and longitude must be above zero; any other location is ignored,
		    	// m_bRoute stays false and the next location can start the load.
		    	if(location!=null && location.getLatitude() > 0 && location.getLongitude() > 0){
		    		//---经纬度处理---	    		
		    		m_bRoute = true;
		    		int iSpeed = (int) location.getSpeed();
		    		
		    		GemoPoint gemoPoint = new GemoPoint( 	(int)location.getLongitude(), (int)location.getLatitude(),
		    				  								MapConstants.getLocationSourceType(location), 10);
	    			long locTime = location.getTime();
	    			int altitude = (int)location.getAltitude();
	    			// The same point becomes both the map anchor and the start; a copy named as my
	    			// location carries speed, accuracy, bearing and time for the load.
	    			NaviManager.getInstance().getMapController().setAnchorPoint(gemoPoint);
	    			NaviManager.getInstance().getMapController().setMyLocationStart(gemoPoint);
	    			// Id 1281 falls in the 1281 to 1536 range, so NaviEngineDialog builds it.
	    			showDialog(1281);
	    			NaviManager.getInstance().getMapController().getStartGemo();
	    			//---得到位置信息---
	    			NaviManager.getInstance().getNaviInterface().setNavi_Handler(m_oHandler);
	    			GemoPoint gemStart = new GemoPoint(gemoPoint);  
	    			gemStart.SetGemoPointSetNameL("我的位置", null, null, -1);
	    			gemStart.SetGemoPointProcess(location.getSpeed(), location.getAccuracy(), location.getBearing(), location.getTime());
					GemoPoint endPos = NaviManager.getInstance().getMapController().toGemoPoint(NaviManager.getInstance().getMapController().getEndPoi());
					// Old path data, both waypoint markers and both slots are dropped before
					// new navi data is loaded. The load uses m_iCurStatus (16 for real navigation,
					// 128 for simulation) and int settings 14 and 41.
					NaviManager.getInstance().getNaviInterface().VNInterfaceDeleteAllPathData();
					//重规划
					NaviManager.getInstance().getMapInfo().removeFirstWaypoint(false);
					NaviManager.getInstance().getMapInfo().removeFirstWaypoint(true);
					NaviManager.getInstance().getMapController().clearSlot(0,false);
					
					NaviManager.getInstance().getMapController().clearSlot(0,true);
					NaviManager.getInstance().configureNaviByMode(((Integer)EnaviAplication.getInstance().getIntSettings().get(Integer.valueOf(14))).intValue(), ((Integer)EnaviAplication.getInstance().getIntSettings().get(Integer.valueOf(41))).intValue() != 0);
					NaviManager.getInstance().getNaviInterface().VNInterfaceLoadNaviData(m_iCurStatus,gemStart,endPos);
								
		    	}
		    }
	    }
	
	}
	
	/**
	 * Uses the last known location at once if it exists and either GPS was not asked for or it
	 * came from the GPS provider; a wrong-provider fix falls through to waiting. Nothing happens
	 * when the application has no location service.
	 */
	private void startPos2Route(boolean gps) {
		if(((EnaviAplication) getApplication()).getLocationService()!=null){
			//先获得最后的定位点
			Location location = ((EnaviAplication)getApplication()).getRecentLocation();			
			if(location!=null && (gps && location.getProvider().equals(LocationManager.GPS_PROVIDER) || !gps)){
				dealSucLoc2Route(location); 
			}
			else{
				//---路线规划定位和广播---
				IntentFilter filter = new IntentFilter();
				// gps_loc is listened for when GPS was asked for or the mode has bit 0x10,
				// matching the receiver, which in that mode accepts only gps_loc.
				if(gps || (m_iCurStatus&0x10)>0) filter.addAction("gps_loc");
				filter.addAction("cur_loc");
				if(bRegister==false){			
					try{
						LocalBroadcastManager.getInstance(this).registerReceiver(mLBReceiver,filter);	
					}
					catch(Exception e){
						e.printStackTrace();
					}					
					bRegister = true;
				}
				//---如果已经有GPS定位，则不需重新启动cnet定位---
				if(gps==false) ((EnaviAplication)getApplication()).startCnetLocationService();
				//---等待时间设置---
				long wait_ms[]={30,60,120,180};
				int idx = 0;
				// Any earlier timer is cancelled so only one timeout is pending.
				if(mGeoTimer!=null){
					mGeoTimer.cancel();
					mGeoTimer=null;
				}
				mGeoTimer = new Timer();
				if(gps){
					removeDialog(DIALOG_POS_ING_GPS);
        			showDialog(DIALOG_POS_ING_GPS);
        			
				}
				else{
					removeDialog(DIALOG_POS_ING);
					showDialog(DIALOG_POS_ING);					
				}
				// The wait comes from int setting 26 used as an index into wait_ms, in seconds: a
				// setting of 2 waits 120 s, and an absent setting waits 30 s.
				if(NaviManager.getInstance().getMapActivity().m_App.getIntSettings().containsKey(Integer.valueOf(26))){
					idx = ((Integer)NaviManager.getInstance().getMapActivity().m_App.getIntSettings().get(Integer.valueOf(26))).intValue();
		        }
				
				// The task runs on the timer's own thread, so it only unregisters the receiver and
				// posts MSG_POS_TIMEOUT_ROUTE; earlier copies of that message are removed so one
				// timeout dialog follows.
				mGeoTimer.schedule(new TimerTask(){					
					@Override
					public void run() {
						try{
							if(bRegister)
								LocalBroadcastManager.getInstance(MapsSearchPoilist.this).unregisterReceiver(mLBReceiver);
						}catch(Exception e){
							e.printStackTrace();
						}
						bRegister = false;
						
						mTimeOutHandler.removeMessages(MSG_POS_TIMEOUT_ROUTE);
						mTimeOutHandler.sendEmptyMessage(MSG_POS_TIMEOUT_ROUTE);
					}
				}, wait_ms[idx]*1000 );

			}
		}
	}

	/**
	 * While m_iCurStatus has bit 0x10, only gps_loc broadcasts are taken; otherwise cur_loc is
	 * taken too. An accepted one stops the timer, unregisters, closes the positioning dialogs and
	 * passes the "curloc" extra on.
	 */
	private BroadcastReceiver mLBReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent!=null){
				if((m_iCurStatus&0x10)<=0 || intent.getAction().equals("gps_loc")){
					if(intent.getAction().equals("cur_loc") || intent.getAction().equals("gps_loc")){
						if(mGeoTimer!=null){
							mGeoTimer.cancel();
							mGeoTimer=null;
						}
						if(bRegister){
							try{
								LocalBroadcastManager.getInstance(MapsSearchPoilist.this).unregisterReceiver(mLBReceiver);
							}catch(Exception e){
								e.printStackTrace();
							}			
							bRegister = false;
						}
						removeDialog(DIALOG_POS_ING);
						removeDialog(DIALOG_POS_ING_GPS);
						Location location=(Location)intent.getParcelableExtra("curloc");
						dealSucLoc2Route(location);
					}		
				}
			}
			
		}
	};
	private final int MSG_POS_TIMEOUT_ROUTE = 0;
	/**
	 * Overrides dispatchMessage, so messages skip handleMessage; the dialog work is posted to the
	 * UI thread and skipped once the activity is finishing.
	 */
	private Handler mTimeOutHandler = new Handler(){			
		@Override
		public void dispatchMessage(Message msg) {
			switch(msg.what){
			case MSG_POS_TIMEOUT_ROUTE:
				MapsSearchPoilist.this.runOnUiThread(new Runnable(){					
					@Override
					public void run() {
						if(mWakeLock!=null && mWakeLock.isHeld()) setScreen(false);
						if (!isFinishing()) {
							removeDialog(DIALOG_POS_ING);
							removeDialog(DIALOG_POS_ING_GPS);
							// The timeout dialog is removed before it is shown so a fresh one is
							// built each time.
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
	 * Stores the clicked row in m_iListItemId and records its point in history; when both group
	 * flags are set, the point is also added to group 2.
	 */
	private void setItemClick(int iItemId){
		PoiListItem item = (PoiListItem)m_Adapter.getItem(iItemId);
		m_iListItemId = iItemId;
		    
			PoiBase pb = new PoiBase(item.poi);
			m_App.addPoiRecord(pb, false);
			
			NaviManager.getInstance().getMapController();
			// group test
			if(0L < (MapNaviState.getState() & 0x10000L))
			{
				if(0 < (RouteMapState.getFlags() & 2) )
				{
					NaviManager.getInstance().getMapController().setGroupKey(2);
					NaviManager.getInstance().getMapController().addPoiToGroup(pb);
					NaviManager.getInstance().getMapInfo().refresh();
				}
			}
			
		// A "SearchPoi" entry opens the map over the whole result list with the clicked row
		// selected, after clearing history markers when flag 4 is set. Every other entry starts
		// navigation to the point.
		if(m_strEntry!=null && m_strEntry.equals("SearchPoi")){
			
			// usage stats
			try {
				RequestParams data = new RequestParams();
				data.append(AppState.keyword).append (NaviManager.getInstance().getMapController().getMapLevel())
					.append(m_SearchResult.poiList.get(m_iListItemId).name)
					.append(m_SearchResult.poiList.get(m_iListItemId).id)
					.append(m_iListItemId);
				NaviManager.getInstance().reportEvent(2000404, data);
			}
			catch(Exception e)
			{
				
			}

			if(0 < (RouteMapState.getFlags() & 4 ))
			{
				NaviManager.getInstance().getMapInfo().clearHistoryMarker();
				NaviManager.getInstance().getMapInfo().clearPoiOverlays(false, 0);
				NaviManager.getInstance().getMapController().removeFlags(4);
			}
			
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("poi", m_SearchResult.poiList);
			bundle.putInt("PoiListType", nPoiListType);
			bundle.putInt("PoiListEntry", nPoiListEntry);
			bundle.putInt("PoiListItem", m_iListItemId);
			if(m_SearchResult != null){
				bundle.putSerializable("searchresult",(SearchResult2)m_SearchResult);
			}
			intent.putExtras(bundle);
			// Planning mode 1 is set first; setMapDataType runs afterwards and switches it to 3
			// for entry values -1, 1 and 3.
			NaviManager.getInstance().getMapController().setPlanningMode(1);
    		NaviManager.getInstance().getMapController().setPoiCollection(m_SearchResult);
			intent.setClass(this, MapActivity.class);
			intent.putExtra("intent", MSG_ACT_RC_ROUTE_POILIST);
			setMapDataType();
			startActivity(intent);
		}else{
			
			// usage stats
			RequestParams data = new RequestParams();
			data.append("");
			NaviManager.getInstance().reportEvent(210001, data);
			
			// Navi and NaviPoi entries set different data-loader route values before navigation
			// starts.
			if(m_strEntry!=null && m_strEntry.equals("Navi"))
			    NaviManager.getInstance().getDataLoader().setRoute(2, 2, 400006);
			if(m_strEntry!=null && m_strEntry.equals("NaviPoi"))
				NaviManager.getInstance().getDataLoader().setRoute(2, 2, 400008);
			m_PoiBase = pb;
			setNavi(m_PoiBase);
			NaviManager.getInstance().getMapController().toGemoPoint(m_PoiBase).SetMapFlowSource(NaviManager.getInstance().getDataLoader().getFlowType(), NaviManager.getInstance().getDataLoader().getSourceEndType());
		}
	}
	/**
	 * For entry values -1, 1 and 3, when the list holds PoiBase points, the map gets planning mode
	 * 3 and the whole list as secondary points; other values leave the map controller as it is.
	 */
	private void setMapDataType(){
		switch(nPoiListEntry){
    	    case -1:
			case 1:
    		case 3:
    		    if(m_SearchResult.poiList!=null && !m_SearchResult.poiList.isEmpty() && m_SearchResult.poiList.get(0) instanceof PoiBase){
    		    	NaviManager.getInstance().getMapController().setPlanningMode(3);
    		    	NaviManager.getInstance().getMapController().setSecondaryPois(m_SearchResult.poiList); 
    		    }
    	    	break;
    	    default:
    	    	break;
		}
	}
	@Override
 	protected void saveData() {
		
		if(mEntity != null){
    		Bundle bundle = mEntity.getBundle(); 
    		if(bundle != null){
    			bundle.clear();
    			bundle.putString("entry", m_strEntry);
    			bundle.putInt("PoiListType", nPoiListType);
        		bundle.putInt("PoiListEntry", nPoiListEntry);
        		bundle.putInt("ListPosition", m_Adapter.getSelectedPosition());
        		bundle.putString("activityFrom",mActivityFrom );
        		bundle.putString("searchKey", mSearchKey);
        		bundle.putInt("BusNum", m_BusAdapter.getCount());
        		bundle.putInt("PoiNum", m_Adapter.getCount());
        		if(m_SearchResult != null){
        			bundle.putSerializable("searchresult",(SearchResult2)m_SearchResult);
        		}
    		}
    		
    	}
 	}	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Two or fewer shown bus lines mean the block is collapsed, so a tap expands it; otherwise
		// it collapses back.
		case R.id.ly_move:{
			if(m_BusAdapter.getCount()<=2){
				addBusItemMove(true);
			}else{
				addBusItemMove(false);
			}
			break;
			}
		case R.id.layout_mylocation:
		case R.id.myLocationImgbutton:
			Handler l_handler = NaviManager.getInstance().getMapActivity()
					.getMapHandler();
			l_handler.sendMessage(l_handler.obtainMessage(3872));
			Intent intent = new Intent(MapsSearchPoilist.this,MapActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds the bus-route query from the map level and the line's code, keeps the loader in
	 * AppState.locationManager and starts it with this screen's handler; NHandler shows the
	 * no-result dialog on 3857 and opens BuslineDetailAct on 3845.
	 */
	private void getBusLineDetail(int position) {
		String city = "" + NaviManager.getInstance().getMapController().getMapLevel();
		AppState.locationManager = new BusDetailLoader(
				m_oHandler,
				ServerUrls.getInstance().getBusRouteEngineServer()
						+ "&AC=" + city + "&QBI=" + m_SearchResult.shareList.get(position).getCode());
		AppState.locationManager.start();		
	}
	/**
	 * Offers each message to a chain in order: backup, TTS voice, navigation data, navigation
	 * stats, TTS dialogs, handlerTTSMsg, then this screen's own codes. The first handler that
	 * returns true ends the chain.
	 */
	class NHandler extends ActivityHandler{
		public NHandler(Activity activity){
			m_oAct = activity;
		}

		@Override
		public boolean handleMsg(Message msg) {
			// Messages that arrive after the activity starts finishing are left unhandled.
			if (m_oAct == null || (m_oAct != null && m_oAct.isFinishing())) {
				return false;
			}
			if(BackupHelper.showMessageResult(msg, m_oAct)) {
				// After backup message 7340034 the list is rebuilt as well as reported.
				if(msg.what == 7340034){
					initListAdapter();
				}
				return true;
			}
			else if (TtsVoiceManager.handleMessage(msg, m_oAct)) {
                return true;
            }
			else if (VNInterface.handleMessageGetData(msg, m_oAct, NaviManager.getInstance().getNaviInterface())) {
				EnaviAplication app = (EnaviAplication)NaviManager.getInstance().getContext().getApplicationContext();
				if(msg.what == 1280){
					// On 1280 with arg1 1, the start and end points become the alternate
					// endpoints, the mode is saved as state and the route list is built. Only with
					// bit 0x20 in the mode are the route step saved, the map refreshed and the map
					// shown; otherwise calculating just stops.
					if(msg.arg1 == 1){					
						PoiBase start = NaviManager.getInstance().getMapController().getStartPoi();
						PoiBase end = NaviManager.getInstance().getMapController().getEndPoi();
						NaviManager.getInstance().getMapController().setAltEndpoints(start, end);						
						NaviManager.getInstance().getMapController().setPending(true);
						MapNaviState.setState((long)m_iCurStatus);	//保存状态
						NaviManager.getInstance().getMapController().buildNaviRouteList();
						if((m_iCurStatus & 0x20)>0){
							RouteMapState mc = NaviManager.getInstance().getMapController();
							// The route step is stored in int setting 14 only when it is not -1,
							// then reset to -1.
							if(mc.getRouteStep()!=-1)
								app.saveIntSetting(14, mc.getRouteStep());
							NaviManager.getInstance().getMapController().setRouteStep(-1);
							NaviManager.getInstance().getMapInfo().refresh();
							MapScaleHelper.getInstance().init(m_oAct, NaviManager.getInstance().getNaviInterface().VNInterfaceGetRect(1));
							if(!(m_oAct instanceof MapActivity)){
								Intent intent = new Intent(m_oAct, MapActivity.class);		
								intent.putExtra("intent", 258);
								m_oAct.startActivity(intent);
							}
							else{
								if((MapNaviState.getState() & 0x20L)== 0L){
									MapNaviState.addState(32);
									NaviManager.getInstance().getMapActivity().refreshFlags();
								}
							}
							NaviManager.getInstance().getMapActivity().sendPanelMessage(1);
						}
						else{
							NaviManager.getInstance().getMapController().setCalculating(false);
						}
					}
					else if(msg.arg1 == 2
							|| msg.arg1 == 3 || msg.arg1 == 4
							|| msg.arg1 == 7 
							|| msg.arg1 == 8
							|| msg.arg1 == 9
							|| msg.arg1 == 5
							|| msg.arg1 == 6){
						NaviManager.getInstance().getMapController().setPending(false);				
						NaviManager.getInstance().getMapController().setRouteStep(-1);
					}					
				}
    			return true;
    		}else if(handleMessageNavi(msg, m_oAct, NaviManager.getInstance().getNaviInterface())){
    			return true;
    		}else if (TtsMessageController.dispatchDialog(msg, m_oAct)) {
                return true;
            }
			else if (handlerTTSMsg(msg, m_oAct)) {
				return true;
			}
			switch (msg.what) {
			case MSG_ONCLICK_TYPE_MAP:{
				setItemClick(msg.arg1);
				return true;
			}
			case MSG_ONCLICK_TYPE_RENAME:{
				// Drives the rename and delete toolbar from the checked rows: none slides it out;
				// one slides it in, unless more than one were checked before and it is already
				// showing, and offers rename and delete; several hide rename and the divider and
				// keep delete.
				if(m_Adapter.getCheckedPositions() == null) return true;
				int size = m_Adapter.getCheckedPositions().size();
				if(size == 0){
	        		if(item_rename!=null  && item_delete!=null && item_split!=null){
	        			preCount = size;
	    	    		SlideDownOutAnimator ani = new SlideDownOutAnimator(renameview);
	        			ani.setViewSize(viewSize);
	        			ani.show();
	        		}
	        	}else if(size == 1){
	        		if(item_rename!=null  && item_delete!=null && item_split!=null){
	        			if(preCount > 1){
	        				preCount = size;
	    	    		}else{
	    	    			preCount = size;					        			
		        			SlideDownInAnimator ani = new SlideDownInAnimator(renameview);
		        			ani.setViewSize(viewSize);
		        			ani.show();		        			
	    	    		}
	        			renameview.setVisibility(View.VISIBLE);
	        			item_rename.setVisibility(View.VISIBLE);
	        			item_delete.setVisibility(View.VISIBLE);
	        			item_split.setVisibility(View.VISIBLE);
	    			}
	        	}else{
	        		if(item_rename!=null  && item_delete!=null && item_split!=null){
	        			preCount = size;
	        			renameview.setVisibility(View.VISIBLE);
	        			item_rename.setVisibility(View.GONE);
	        			item_delete.setVisibility(View.VISIBLE);
	        			item_split.setVisibility(View.GONE);
	        		}
	        	}
				
				return true;
			}
			case MSG_FRESH_LIST: {					
				initListAdapter();					
				return true;
			}
			// 3861 closes dialog 106 and toasts the message text, closing dialog 105 as well on
			// the exact success text; an empty or missing text gives the network toast.
			case 3861:
				removeDialog(106);
				if(msg.obj!=null && !msg.obj.toString().trim().equals("")){
					CustomToast.makeToast(m_oAct, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					if(msg.obj.toString().equals("提交成功")){
						removeDialog(105);
					}
				}else{
					CustomToast.makeToast(m_oAct, "网络暂时无法连接，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
				return true;
			case 3863:
				removeDialog(106);
				CustomToast.makeToast(m_oAct, "网络暂时无法连接，请稍后再试！", Toast.LENGTH_SHORT).show();
				return true;
			case 3857:				
				showDialog(DIALOG_BUS_NO_RESULT);
				return true;
				
			case 3845:{			
				
			    Intent intent = new Intent(MapsSearchPoilist.this,BuslineDetailAct.class);
			    startActivityForResult(intent,0);
			    return true;
			}
	        case 8196:{
				feeRealTimeNaiv();
		    	return true;
		    }
			// 8197 goes ahead as paid when the fee helper's value is "0", otherwise opens the
			// purchase screen.
			case 8197:{
				if("0".equals(NaviManager.getInstance().getFeeHelper().getFeeRealTimeNavi())){
					feeRealTimeNaiv();
					return true;
				}else{
					feeFailed(msg);
				}
			    return true;
			}
			case 8198:{
				CustomToast.makeToast(MapsSearchPoilist.this, "网络连接超时，请检查网络，稍后再试。", Toast.LENGTH_SHORT).show();
		    	return true;
			}
			case 3867:		
			{
				MapDialogs.startNavigation(MapsSearchPoilist.this);
				return true;
			}
			case 3868:
			{
				MapDialogs.startNavigationOrOptions(MapsSearchPoilist.this);
				return true;
			}
			case 3866:
			{
				setNavi();
				return true;
			}
			case 3865:
			{
				setNaviSim();
				return true;
			}
			case 3870:
				setItemClick(msg.arg1);
				return true;
			// 589837 is consumed so no other handler acts on it.
			case 589837:
				return true;
		
			default:
				return false;
			}
		}
		
		/**
		 * On 1280 with arg1 0, passes the route's end position and a navigation config id to the
		 * stat manager. It returns false so the message continues down the chain.
		 */
		public boolean handleMessageNavi(Message msg, Activity m_oAct,VNInterface vn) {
			if (m_oAct == null || (m_oAct != null && m_oAct.isFinishing())) {
    			return false;
    		}
			
			if(msg.what==1280){
				switch(msg.arg1){
					case 0:
						//---tts---	
						GemoPoint endPoint = NaviManager.getInstance().getNaviInterface().VNInterfaceGetEndPos();	
				        int t = 0;
				        if((MapNaviState.getState() & 0x20L)>0)
				        	t = 1;
				        // t becomes 1 when state bit 0x20 is set; it is passed as a flag and then
				        // replaced by the config id the interface returns.
				        t = NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviConfigID(t>0);
						
						NaviManager.getInstance().getStatManager().updatePosition(endPoint.x, endPoint.y,t);//tts设置
						break;
				}
			}
			
			return false;
		}
		/**
		 * Sets this screen to receive TTS messages, runs the sound check and selects real
		 * navigation, mode 16.
		 */
		private void feeRealTimeNaiv() {
			NaviManager.getInstance().setTtsHandler(m_oHandler);
			NaviManager.getInstance().getTtsEngine().checkSound(NaviManager.getInstance().resolveTtsPath(), NaviManager.getInstance().getTtsResourceName());
			m_iCurStatus = 16;
		}
		/**
		 * msg.obj must be an Integer; it becomes the request code, so onActivityResult sees it as
		 * requestCode. BuyActivity is used when HttpHelper.cxcc is "0", BuyForGnetActivity
		 * otherwise.
		 */
		private void feeFailed(Message msg) {
			Intent intent = new Intent();
			if(HttpHelper.cxcc.equals("0")){
				intent.setClass(MapsSearchPoilist.this, BuyActivity.class);
				intent.putExtra("CHECK_FEE", true);
				startActivityForResult(intent,(Integer)msg.obj);
			}else{
				intent.setClass(MapsSearchPoilist.this, BuyForGnetActivity.class);
				intent.putExtra("CHECK_FEE", true);
				startActivityForResult(intent,(Integer)msg.obj);
			}
		}
		/**
		 * 1538 is consumed without action. 1539 and 1540 lead to positioning without GPS when
		 * state bit 0x10 is set. Otherwise, when nothing is being calculated and bit 0x80 is set
		 * (0x10 was already ruled out), bit 0x20 is cleared and the map reopens with intent 258;
		 * failing that, positioning starts, with m_bRoute reset first in mode 16 so the next
		 * location loads the route again.
		 */
		public boolean handlerTTSMsg(Message msg, Activity m_oAct) {
			if (m_oAct == null || (m_oAct != null && m_oAct.isFinishing())) {
    			return false;
    		}
			
			switch (msg.what) {
			case 1538:
				return true;
			case 1539:        			
			case 1540:
				if((MapNaviState.getState() & 0x10L) > 0L)
			    {
					startPos2Route(false);
			    }
				else{
					long curflag = MapNaviState.getState();
					if(!NaviManager.getInstance().getMapController().isCalculating()
							&& (0L != (curflag & 0x10L) 
							|| 0L != (curflag & 0x80L)))					
					{
						if((curflag & 0x20L)>0)
							MapNaviState.clearState(32L);
						Intent m_intent = new Intent(m_oAct, MapActivity.class);
						m_intent.putExtra("intent", 258);
						m_oAct.startActivity(m_intent);
					}
					else if(m_iCurStatus != 16){
						startPos2Route(false);
					}
					else {							
						m_bRoute = false;
						startPos2Route(false);
					}					
				}				
				return true;
			default:
				return false;
			}
		}
	}
}
