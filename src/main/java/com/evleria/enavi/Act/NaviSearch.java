/*
 * Runs the navigation search screen: a list with shortcut tiles, home and company cards and up to
 * 20 recent places, plus a search dialog that offers typed suggestions, search history and voice
 * input. Every chosen destination goes through setNavi, which sets the end point and starts a fee
 * or TTS check. The TTS replies on NHandler call startPos2Route, which uses a recent location or
 * waits for a location broadcast under a timer; dealSucLoc2Route then loads the route. Home and
 * company cards reuse that positioning with flag 1 to show route previews. The static list,
 * m_PathIndex and the search dialog views are shared across these paths.
 */
package com.evleria.enavi.Act;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellerex.network.stat.NetStat;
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
import com.evleria.fee.FeeFunctionPoint;
import com.evleria.navi.NaviEngineDialog;
import com.evleria.navi.VNInterface;
import com.evleria.navi.config.NaviConfigInterface;
import com.evleria.navi.pub.BeamClass;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.navi.pub.NaviInfo;
import com.evleria.poi.onekey.ShortcutHelper;
import com.evleria.pubobj.RegionNode;
import com.evleria.pubobj.PoiBase;
import com.evleria.pubobj.PoiInDb;
import com.evleria.tools.HttpHelper;
import com.evleria.tts.TtsDialogs;
import com.evleria.tts.TtsMessageController;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.CustomToast;
import com.evleria.widget.IconTextItem;
import com.evleria.widget.ImageTextAdapter;
import com.evleria.widget.PaddingFixer;
import com.evleria.widget.PoiListAdapter;
import com.evleria.widget.PoiListItem;
import com.evleria.widget.SearchResultAdapter;
import com.evleria.widget.SingleGearLoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppState;
import unnamed.RequestParams;
import unnamed.DestinationManager;
import unnamed.DestinationSetBackListener;
import unnamed.DestinationType;
import unnamed.DialogFactory;
import unnamed.CommonDialogs;
import unnamed.DestinationFetchDialogs;
import unnamed.LoginController;
import unnamed.NaviIntentHandler;
import unnamed.PermissionManager;
import unnamed.PosFailStat;
import unnamed.QueryTextUtils;
import unnamed.RecognitionCallback;
import unnamed.RegisterDialogs;
import unnamed.ReportExecutor;
import unnamed.SearchManager;
import unnamed.SetBackSource;
import unnamed.SistantMessageHandler;
import unnamed.TtsVoiceManager;
import unnamed.UpdateController;
import unnamed.UpdateDialogs;
import unnamed.VoiceRecognitionDialog;
import unnamed.ZoneKey;

/**
 * Implements OnRequestPermissionsResultCallback so a microphone prompt can resume voice input, and
 * DestinationSetBackListener so the answer to dialog 146 for home or company comes back through
 * onDestiantionSetBack.
 */
public class NaviSearch extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
        DestinationSetBackListener{
	private static boolean isLight_old = false;
	private static boolean isFee_old = false;
	private static boolean isLight = false;
	private static boolean isFee = false;
	/**
	 * Hash of the label whose permission request is pending; toOlaVoice passes it to
	 * PermissionManager, and onRequestPermissionsResult compares it with the hash of "语音输入" before
	 * retrying.
	 */
	private int mHashCode = 0;
	/**
	 * Dialog ids handled directly in the switch of onCreateDialog; they and the ids 7 and 8 below
	 * all sit at or below 144, so none reaches the range dispatch in its default branch.
	 */
	private static final int DIALOG_NAVI_INFO_SHOW = 0;
	private static final int DIALOG_INPUT_EMPTY = 3;
	private static final int DIALOG_POS_ING = 4;
	private static final int DIALOG_POS_ING_GPS = 5;
	private static final int DIALOG_POS_TIMEOUT = 6;
	
	private static final int FW_EVT_SSO_ACCT_MDN_NOT_EXIST = 20;
    private static final int FW_EVT_SSO_ACCT_MDN_EXIST = 21;
    private static final int FW_EVT_SSO_ACCT_ERROR = 22;
	/**
	 * Shared Intent to SearchList, built once in onCreate and reused for keyword results and
	 * favourites. Extras stay on it between launches: each caller sets PoiListType, while the
	 * entry extra keeps whatever was put last.
	 */
	private Intent intent = null;
	private int INPUT_MAX_LENGTH = 20;
    // 限定用户输入内容的长度，中文算1字节，英文算1字节
    
    private View foot;
    private View header;
    private Location location;
    private String mLastInputKey;
    /**
     * Last normalized keyword sent for suggestions; the text watcher skips a new query when the
     * normalized input equals it.
     */
    private String mLastSearchKey;
    private static final int DIALOG_CLEAR_HISTORY = 7;
    private static final int DIALOG_SEARCH_SHOW = 8;
    private Toast toast = null;
    private ListView m_ListView = null;
    private LinearLayout table_voice_1 = null;
    private LinearLayout table_shoucang_1 = null;
    private LinearLayout table_mishu_1 = null;
    private LinearLayout table_dianxuan_1 = null;
    /**
     * Static and replaced each time getSearchDialog builds a dialog, so handlers and searchPoi act
     * on the most recently built input box. It is null until the first build, which searchPoi and
     * setCity test for.
     */
    private static EditText m_atvSearchInput;
    private LinearLayout searchLinear=null;
    private TextView tv_search = null;
    /**
     * Search history strings in stored order; the history adapter lists them reversed, so handler
     * cases 100 and 101 map a row back with size - index - 1.
     */
    private static List<String> newstrings;
    
    private TextView btn_changecity = null;
    
    private ImageButton btn_left = null;
    private ImageButton btn_right = null;
    private LinearLayout historyClear = null;
    private static final int SEARCH_HIS = 0;// 搜索历史
    private static final int SEARCH_PRE = 1;// 搜索输入
    private int mPosition = 0;
    private TextView btn_title = null;

    /**
     * Places behind the rows that can be tapped: initHistoryList fills it with recent places, and
     * suggestion results (what 3858 on mSearch_Handler) replace it. ItemClick, NHandler case 3866
     * and suggestion taps all index into whichever filled it last.
     */
    private static ArrayList<PoiBase> list;
    private PoiListAdapter m_Adapter;
    /**
     * Adapter for suggestion rows, created anew with each search dialog and refilled by
     * mSearch_Handler case 3858.
     */
    private static SearchResultAdapter m_HisAdapterItem;//联想搜索提示用Adapter
    /**
     * List inside the search dialog; it shows history while LISTTYPE is 0 and suggestions while it
     * is 1.
     */
    private static ListView m_lvPoiList;
    /**
     * Set once dealSucLoc2Route starts loading a route, so later locations for the same request
     * are ignored; setNavi and handlerTTSMsg clear it to allow the next route.
     */
    private boolean m_bRoute = false;
    /**
     * Status bits passed to VNInterfaceLoadNaviData and MapNaviState.setState. setNavi and
     * feeRealTimeNaiv set it to 16 (bit 0x10), which makes mLBReceiver accept only gps_loc
     * broadcasts and makes startPos2Route listen for them on route requests.
     */
    private int m_iCurStatus = 1;
    /**
     * Place last chosen from a list; onActivityResult retries setNavi with it for request codes
     * 520 and 521.
     */
    private PoiBase mPoiBase = null;

    private TextView m_RoutePathRecommedText = null;
    private TextView m_RoutePathTimeText = null;
    private TextView m_RoutePathDisText = null;
    private LinearLayout m_RoutePathRecommedLinear = null;
    private LinearLayout m_RoutePathTimeLinear = null;
    private LinearLayout m_RoutePathDisLinear = null;
    private LinearLayout m_RoutePathGaosuLinear  = null;
    
    private View destination = null;
    private LinearLayout homeLayout = null;
    private LinearLayout companyLayout = null;
    private LinearLayout home_beam_layout = null;
    private LinearLayout company_beam_layout = null;
    private TextView homeAddr = null;
    private TextView companyAddr = null;
    /**
     * Scratch holder for the latest home or company query, overwritten by resetUI, beamMgr, the
     * card clicks and onDestiantionSetBack.
     */
    private PoiBase poiBase = null;
    /**
     * Saves and returns the home and company places, the DestinationType in progress and whether
     * each type was already handled.
     */
    private DestinationManager destinationInterface = null;

	/**
	 * Set while the input is empty, so suggestion results that arrive late for an earlier keyword
	 * are dropped by mSearch_Handler instead of replacing the history rows.
	 */
	private static boolean b_StopSearchPre = false;
	private static ImageTextAdapter m_HisAdapter = null;
	/**
	 * 0 while the dialog list shows search history, 1 while it shows suggestions or is hidden; the
	 * dialog's item click listener acts only when it is 1.
	 */
	private static int LISTTYPE = 0;
	private static int isTimeShort_init;
	private static int isTimeShort_old;
	private static String strKey = "";
    /**
     * Given to ImageTextAdapter and to SearchManager.startCitySearch; cases 100 to 102 act on
     * search history and case 3858 on suggestion results. All work touches the static dialog views
     * and is skipped once the activity is finishing.
     */
    private Handler mSearch_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if((NaviSearch.this != null) && !((Activity) NaviSearch.this).isFinishing()){
        		switch (msg.what) {
				// Fills the input with the chosen history entry, puts the cursor at the end and
				// runs the keyword search at once. Rows are listed newest first, so with five
				// entries row 0 maps to index 5 - 0 - 1 = 4, the last stored entry.
				case 100:
					if (m_atvSearchInput != null &&  msg.obj != null && msg.obj instanceof Integer) {
						int index = (Integer) msg.obj;
						if (newstrings != null && newstrings.size() > index) {
							int size = newstrings.size();
							index = size - index - 1;
							if(!TextUtils.isEmpty(newstrings.get(index))) {
								m_atvSearchInput.setText(newstrings.get(index).toString());
								// 将光标移动至最后
								m_atvSearchInput.setSelection(m_atvSearchInput.getText().length());
								getSearch();
							}
						}
						// Reports the history pick with value 1 for fill-and-search, where case
						// 101 reports 0 for fill only; the report is sent even when the index
						// falls outside the history.
						ZoneKey zoneKey = new ZoneKey(4, 3);
						JSONObject jsonMessage = new JSONObject();
						try {
							jsonMessage.put("value", 1);
							zoneKey.setLabel(jsonMessage.toString());
						} catch (JSONException e) {
						}
						ReportExecutor.getInstance().submit(zoneKey);
					}
					break;
				// Same index mapping as case 100, but only fills the input and leaves the search
				// to the user.
				case 101:
					if (m_atvSearchInput != null &&  msg.obj != null && msg.obj instanceof Integer) {
						int index = (Integer) msg.obj;
						if (newstrings != null && newstrings.size() > index) {
							int size = newstrings.size();
							index = size - index - 1;
							if(!TextUtils.isEmpty(newstrings.get(index))) {
								m_atvSearchInput.setText(newstrings.get(index).toString());
								// 将光标移动至最后
								m_atvSearchInput.setSelection(m_atvSearchInput.getText().length());
							}
						}
						ZoneKey zoneKey = new ZoneKey(4, 3);
						JSONObject jsonMessage = new JSONObject();
						try {
							jsonMessage.put("value", 0);
							zoneKey.setLabel(jsonMessage.toString());
						} catch (JSONException e) {
						}
						ReportExecutor.getInstance().submit(zoneKey);
					}
					break;
				case 102:
					/** 清空搜索历史 **/
					EnaviAplication enaviAplication = ((EnaviAplication)NaviManager.getInstance().getContext().getApplicationContext());
					enaviAplication.clearAllSearchHistory();
					// With newstrings null, cases 100 and 101 ignore row indexes until the history
					// is read again by getSearchDialog or its text watcher.
					newstrings = null;
					if (m_lvPoiList != null) {
						m_lvPoiList.setVisibility(View.GONE);
					}
					break;
				case 3858: /**联想搜索结果返回**/
					// Set by the text watcher whenever the input becomes empty, so results for the
					// previous keyword do not replace the history rows.
					if (b_StopSearchPre) {
						break;
					}
					// A null payload counts as no matches and hides the list. The rows are rebuilt
					// from scratch, and the new list also becomes the one that ItemClick and
					// suggestion taps read.
					list = (msg.obj != null) ? (ArrayList<PoiBase>) msg.obj : new ArrayList<PoiBase>();
					m_HisAdapterItem.clear();
					m_HisAdapterItem.notifyDataSetChanged();
					if(list != null && list.size() > 0){
						for (int nIndex = 0; nIndex < list.size(); nIndex++) {
							m_HisAdapterItem.addItem(new PoiListItem(null, list.get(nIndex),false, -1, -1));
						}
						// Setting this adapter switches the dialog list from history to
						// suggestions; the text watcher has already set LISTTYPE to 1, so taps on
						// these rows are handled as suggestions.
						m_lvPoiList.setAdapter(m_HisAdapterItem);
						m_HisAdapterItem.notifyDataSetChanged();
						m_lvPoiList.postInvalidate();
						m_lvPoiList.setVisibility(View.VISIBLE);
					} else {
						m_lvPoiList.setVisibility(View.GONE);
					}
					break;

				default :
					break;
				}
        	}
        }
    };

    /**
     * Receives keyword search progress and results from NaviManager.startRouteTask, which
     * getSearch and searchPoi hand it; case 3859 shows the dialog whose id is given in the
     * message.
     */
    private Handler m_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if ((NaviSearch.this != null) && !NaviSearch.this.isFinishing()) {
        		switch (msg.what) {
				// Removing before showing makes onCreateDialog build a fresh loading dialog into
				// MapConstants.widget, which case 3842 dismisses.
				case 3841:
					removeDialog(3841);
					showDialog(3841);
					break;
				case 3842:
					if (MapConstants.widget != null) {
						MapConstants.widget.dismiss();
					}
					break;
				case 3858:
					// 检索成功，跳转到结果列表
					if (!TextUtils.isEmpty(AppState.keyword)) {
						m_App.addSearchHistory(AppState.keyword);
					}
					intent.putExtra("PoiListType", 0);
					intent.putExtra("pois", (ArrayList) msg.obj);
					startActivityForResult(intent, 0);
					break;
				// msg.obj carries the dialog id as text; the dialog is rebuilt and any running
				// route task is cancelled.
				case 3859:
					removeDialog(Integer.parseInt(msg.obj.toString()));
					showDialog(Integer.parseInt(msg.obj.toString()));
					if (NaviManager.getInstance().getRouteTask() != null) {
						NaviManager.getInstance().getRouteTask().cancel();
					}
					break;
				default:
					break;
				}
        		super.handleMessage(msg);
        	}
        }
    };
    
    /**
     * 定位超时
     */
	private final int MSG_POS_TIMEOUT_ROUTE = 0;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Registered before anything else and unregistered in onDestroy; on later phone-idle
        // changes the receiver calls getSistant_obtain.
        registerCallStateReceiver(); //注册电话状态

        NaviManager.getInstance().getDataLoader().setPriority(300003);
        
        // Fills the shared MDN from the SIM when none is set; getSistant_obtain refuses to load
        // without one and shows dialog 1794 instead.
        if (HttpHelper.mdn == null || HttpHelper.mdn.equals("")) {
        	EnaviAplication app = ((EnaviAplication)getApplicationContext());
        	HttpHelper.mdn = app.getSimMdn();
        }
        m_oHandler = new NHandler(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ui_navisearch_new);
        toast = CustomToast.makeToastFromResource(this, R.string.ui_enavi_hint, Toast.LENGTH_SHORT);
        if (intent == null) {
            intent = new Intent(NaviSearch.this, SearchList.class);
            intent.putExtra("entry", "Navi");
        }
        
        destinationInterface = NaviManager.getInstance().getDataManager(this);
        // A "destination" extra is saved before resetUI reads home and company. A
        // "navi_search_key" extra starts a keyword search for its own city code at once; that path
        // uses m_Handler and no search-dialog view.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
        	if (bundle.containsKey("destination")) {
        		PoiBase poiBase = (PoiBase)bundle.getSerializable("destination");
            	destinationInterface.saveDestination(poiBase);
        	} else if (bundle.containsKey("navi_search_key")) {
        		getSearch((String)bundle.getString("navi_search_key"), bundle.getInt("citycode"));
        	}
        }
        
        // Header and footer are added before initHistoryList sets an adapter, as ListView on older
        // platform releases requires.
        m_ListView = (ListView)findViewById(R.id.history_list);
		PaddingFixer.getInstance().fixListViewPadding(m_ListView);
        m_ListView.setItemsCanFocus(true);
        m_ListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        
        //头字段初始化
        header = getLayoutInflater().inflate( R.layout.ui_navisearch_header,null);
        table_voice_1 = (LinearLayout) header.findViewById(R.id.top_buttom_left);
        table_shoucang_1 = (LinearLayout) header.findViewById(R.id.top_buttom_right);
        table_mishu_1 = (LinearLayout) header.findViewById(R.id.top_top_left);
        table_dianxuan_1 = (LinearLayout) header.findViewById(R.id.top_top_right);
        destination =  (View)header.findViewById(R.id.destination);	
        homeLayout = (LinearLayout)destination.findViewById(R.id.homeLayout);
        homeAddr = (TextView)destination.findViewById(R.id.home_address);
        companyLayout = (LinearLayout)destination.findViewById(R.id.companyLayout);
        companyAddr = (TextView)destination.findViewById(R.id.company_address);
        homeLayout.findViewById(R.id.imagelineright).setVisibility(View.GONE);
        homeLayout.findViewById(R.id.plan).setVisibility(View.GONE);
        companyLayout.findViewById(R.id.imagelineright1).setVisibility(View.GONE);
        companyLayout.findViewById(R.id.plan1).setVisibility(View.GONE);
        
        home_beam_layout = (LinearLayout)destination.findViewById(R.id.home_beam);
        company_beam_layout = (LinearLayout)destination.findViewById(R.id.company_beam);
        
        m_ListView.addHeaderView(header, null, true);
      //底字段初始化
        foot = getLayoutInflater().inflate( R.layout.ui_navisearch_foot,null);
        searchLinear = (LinearLayout)findViewById(R.id.searchbtn);
        tv_search = (TextView)findViewById(R.id.searchtv);
        // list and m_Adapter must exist before initHistoryList fills them. The adapter receives
        // m_oHandler, whose NHandler cases 3870 and 3871 call ItemClick.
        list= new ArrayList<PoiBase>();
        m_Adapter = new PoiListAdapter(this, 4, m_oHandler);
		
        btn_changecity = (TextView)findViewById(R.id.citybtn);
        historyClear = (LinearLayout)foot.findViewById(R.id.history);
        tips_text = (TextView)foot.findViewById(R.id.tips);
        tips_img = (ImageView)foot.findViewById(R.id.delete_img);
        m_ListView.addFooterView(foot, null, true);

        // The calls below read the views found above, so they must stay after them; resetUI comes
        // last because it may start positioning for the route previews.
        initTitle();
        
        setCity();
        
        initHistoryList();
        
        initListener();
        
        resetUI();
    }
    /**
     * Writes home and company names into their cards, or "尚未设置" with the stored preview path
     * deleted when a place is missing, hides both preview strips and then asks beamMgr to rebuild
     * previews from a location. Runs from onCreate and after onActivityResult saves a new place.
     */
    private void resetUI(){
    	home_beam_layout.setVisibility(View.GONE);
	    company_beam_layout.setVisibility(View.GONE);
    	poiBase = destinationInterface.queryHome();
    	if(null != poiBase) {
    		homeAddr.setGravity(Gravity.LEFT);
    		homeAddr.setText(poiBase.name);
    	}else {
    		homeAddr.setGravity(Gravity.LEFT);
    		NaviManager.getInstance().getNaviInterface().VNInterfaceDeleteVNaviPathData("home");
    		homeAddr.setText("尚未设置");
    	}
    	poiBase = destinationInterface.queryCompany();
    	if(null != poiBase){
    		companyAddr.setGravity(Gravity.LEFT);
    		companyAddr.setText(poiBase.name);
    	}else {
    		companyAddr.setGravity(Gravity.LEFT);
    		NaviManager.getInstance().getNaviInterface().VNInterfaceDeleteVNaviPathData("company");
    		companyAddr.setText("尚未设置");
    	}
    	beamMgr();
    	
    }
    /**
     * Formats metres as kilometres with at most one decimal. Remainders above 950 round the whole
     * part up with no decimal (12980 gives 13公里); remainders of 50 or less drop the decimal (12030
     * gives 12公里); otherwise hundreds are rounded on the tens, so 12345 gives 12.3, 12351 gives
     * 12.4 and 12950 gives 12.9. The decimal stays at 9 or below. Callers use it only for 1000 and
     * above.
     */
    private StringBuffer getDisString(int m_Dest){
    	int temp = m_Dest/1000;
		StringBuffer bf = new StringBuffer();
		bf.append((m_Dest%1000>950)?(temp+1):temp);
		if(m_Dest%1000>50&&m_Dest%1000<=950){//大于50米四舍五入
			temp = m_Dest%1000;
			int value = temp/100+(((temp%100)>50)?1:0);
			bf.append(".");bf.append(value);
		}
		bf.append("公里");
		return bf;
    }
    /**
     * True when both points are valid and GetLonLatDist between them is at most 100000, which the
     * caller's comment reads as 100 km; a null or invalid point gives false, so no preview is
     * shown for it.
     */
    private boolean DistanceJudgment100km(GemoPoint current ,GemoPoint destination) {
		if (null != current && current.getPointStatus()
				&& destination != null && destination.getPointStatus()) {
			double dis = GisToolSet.GetLonLatDist(current, destination);
			if (dis > 100000 )
				return false;
			return true;
		}

		return false;
	}
    /**
     * True only for valid points whose distance lies between 1000 and 100000 inclusive.
     * dealSucLoc2Beam uses it to decide that a destination is far enough to fetch a path and,
     * negated, to treat the cached start as close to the current position; the negation is also
     * true beyond 100000 or for an invalid start.
     */
    private boolean DistanceJudgment1000(GemoPoint current ,GemoPoint destination) {
		if (null != current && current.getPointStatus()
				&& destination != null && destination.getPointStatus()) {
			double dis = GisToolSet.GetLonLatDist(current, destination);
			if (dis < 1000.0 || dis > 100000 )
				return false;
			return true;
		}
		return false;
	}
    /**
     * Shows the stored home and company paths without checking their age or start, switching the
     * card text to the total length: below 1000 in metres, so 850 gives "全程约:850米", otherwise
     * through getDisString. NHandler runs it on what 3879.
     */
    private void resetUI_Beam(){
       	BeamClass beamClass = NaviManager.getInstance().getNaviInterface().VNInterfaceGetVNaviPath("home");
        if (beamClass != null) {
        	homeAddr.setGravity(Gravity.RIGHT);
	    	if(beamClass.m_Dest<1000){
	    		homeAddr.setText("全程约:"+Integer.toString(beamClass.m_Dest)+"米");
	    	}else{
	    		homeAddr.setText("全程约:"+getDisString(beamClass.m_Dest));
	    	}
		    home_beam_layout.setVisibility(View.VISIBLE);
        	View v = NaviManager.getInstance().getInfoProvider().createNaviBeamView(this,"home");
			home_beam_layout.removeAllViews();
			home_beam_layout.addView(v);
        }
        beamClass = NaviManager.getInstance().getNaviInterface().VNInterfaceGetVNaviPath("company");
        if (beamClass != null) {
        	companyAddr.setGravity(Gravity.RIGHT);
        	if(beamClass.m_Dest<1000){
        		companyAddr.setText("全程约:"+Integer.toString(beamClass.m_Dest)+"米");
	    	}else{
	    		companyAddr.setText("全程约:"+getDisString(beamClass.m_Dest));
	    	}
		    company_beam_layout.setVisibility(View.VISIBLE);
			View v = NaviManager.getInstance().getInfoProvider().createNaviBeamView(this,"company");
			company_beam_layout.removeAllViews();
			company_beam_layout.addView(v);
        }
    }
    /**
     * Starts one positioning pass with flag 1 when home or company is set. The return after the
     * first match keeps it to one pass, since dealSucLoc2Beam handles both cards from the same
     * location.
     */
    private void  beamMgr() {
    	poiBase = destinationInterface.queryHome();
    	if (poiBase != null) {
    		Log.d("NaviBeam", " reset UI 6");
    		startPos2Route(false, 1);                          	
			return ;
    	} 
    	poiBase = destinationInterface.queryCompany();
    	if (poiBase != null) {
    		Log.d("NaviBeam", " reset UI 7");
    		startPos2Route(false, 1);                          	
			return ;
    	} 
    }
    /**
     * Handles a location for the previews: moves the anchor and informs the map panel, then for
     * home and then company, when within 100000, picks one outcome: reuse a recent cached path
     * that ends at the same point and starts near here, fetch a new path through m_oHandler when
     * the place is 1000 to 100000 away, or say the user is already nearby. Farther places keep the
     * text set by resetUI.
     */
    private void dealSucLoc2Beam(Location loc) {
		if (loc != null) {
			Log.d("NaviBeam", " reset UI 10");
			GemoPoint gp = new GemoPoint((int) loc.getLongitude(),
					(int) loc.getLatitude(),
					MapConstants.getLocationSourceType(loc), 1);
			NaviManager.getInstance().getMapController().setAnchorPoint(gp);
			NaviManager.getInstance().getMapActivity().sendPanelMessage(7, loc);
			PoiBase curPos = new PoiBase("我的位置", null, null,
					(int) loc.getLongitude(), (int) loc.getLatitude());
			GemoPoint source = NaviManager.getInstance().getMapController().toGemoPoint(curPos);
			poiBase = destinationInterface.queryHome();
			if (poiBase != null) {
				GemoPoint destination = NaviManager.getInstance().getMapController().toGemoPoint(poiBase);
				// 只处理100公里以内的目的地
				if (DistanceJudgment100km(source, destination)) {
					// The stored path's age is compared in milliseconds with 5 * 60 * 1000 =
					// 300000, so a path computed 4 minutes ago can be reused while one from 6
					// minutes ago is not.
					BeamClass beamClass = NaviManager.getInstance()
							.getNaviInterface().VNInterfaceGetVNaviPath("home");
					// 5分钟内、终点相同且起点变化不大的路径直接复用
					if (beamClass != null
							&& (System.currentTimeMillis() - beamClass.m_PathTime) <= 5 * 60 * 1000
							&& beamClass.m_EndPos != null
							&& beamClass.m_EndPos.equals(destination)
							&& !DistanceJudgment1000(source, beamClass.m_StartPos)) {
						View v = NaviManager.getInstance().getInfoProvider()
								.createNaviBeamView(this,"home");
						// A null preview view leaves the card as resetUI set it.
						if (v != null) {
							homeAddr.setGravity(Gravity.RIGHT);
				        	if(beamClass.m_Dest<1000){
				        		homeAddr.setText("全程约:"+Integer.toString(beamClass.m_Dest)+"米");
					    	}else{
					    		homeAddr.setText("全程约:"+getDisString(beamClass.m_Dest));
					    	}
						    home_beam_layout.setVisibility(View.VISIBLE);
							home_beam_layout.removeAllViews();
							home_beam_layout.addView(v);
						}
					} else if (DistanceJudgment1000(source, destination)) {
						NaviManager.getInstance().getInfoProvider()
								.fetchNaviPath(m_oHandler, "home", source, destination);
					} else {
						// Closer than 1000 to home no route is fetched and the card says the user
						// is near.
						homeAddr.setGravity(Gravity.LEFT);
						homeAddr.setText("您就在家附近");
					}
				}
			}
			poiBase = destinationInterface.queryCompany();
			if (poiBase != null) {
				GemoPoint destination = NaviManager.getInstance().getMapController().toGemoPoint(poiBase);
				if (DistanceJudgment100km(source, destination)) {
					BeamClass beamClass = NaviManager.getInstance()
							.getNaviInterface().VNInterfaceGetVNaviPath("company");
					if (beamClass != null
							&& (System.currentTimeMillis() - beamClass.m_PathTime) <= 5 * 60 * 1000
							&& beamClass.m_EndPos != null
							&& beamClass.m_EndPos.equals(destination)
							&& !DistanceJudgment1000(source, beamClass.m_StartPos)) {
						// The company preview view is created once for the null test and again
						// when it is added.
						if (NaviManager.getInstance().getInfoProvider().createNaviBeamView(this,"company") != null) {
							companyAddr.setGravity(Gravity.RIGHT);
				        	if(beamClass.m_Dest<1000){
				        		companyAddr.setText("全程约:"+Integer.toString(beamClass.m_Dest)+"米");
					    	}else{
					    		companyAddr.setText("全程约:"+getDisString(beamClass.m_Dest));
					    	}
						    company_beam_layout.setVisibility(View.VISIBLE);
							company_beam_layout.removeAllViews();
							company_beam_layout.addView(NaviManager.getInstance().getInfoProvider()
									.createNaviBeamView(this,"company"));
						}
					} else if (DistanceJudgment1000(source, destination)) {
						NaviManager.getInstance().getInfoProvider()
								.fetchNaviPath(m_oHandler, "company", source, destination);
					} else {
						companyAddr.setGravity(Gravity.LEFT);
						companyAddr.setText("您就在公司附近");
					}
				}
			}
		}
	}
    /**
     * Reapplies the static m_PathIndex before the base resume; it is -1 until a mode is chosen and
     * 0 after any key reached onKeyDown. Recent places are reloaded since another screen may have
     * changed them.
     */
    @Override
    public void onResume() {
    	
    	NaviManager.getInstance().getMapController().setLegacyIndex(m_PathIndex);
    	NaviManager.getInstance().configureNavi(m_PathIndex);
    	
    	initHistoryList();
    	super.onResume();
    }
    /**
     * Shows the route mode from setting 14 in the title as "导航-" plus that entry of the navi_set
     * array; RouteMath and RouteStates save the same index and update the title. The right button
     * opens the route settings dialog, which showDialog caches by id after the first build.
     */
    private void initTitle(){
    	if(m_App!=null&&m_App.getIntSettings()!=null){
        	isTimeShort_init = (Integer) m_App.getIntSettings().get(14);
    	}else{
    		isTimeShort_init = 0;
    	}	
    	   final View titleView = findViewById(R.id.top_title);
           btn_left = (ImageButton) titleView.findViewById(R.id.title_left);
           btn_right = (ImageButton) titleView.findViewById(R.id.title_right);
           btn_title = (TextView) titleView.findViewById(R.id.title);
           final String[] titie_nav= EnaviAplication.getInstance().getResources().getStringArray(R.array.navi_set);
   		   btn_title.setText("导航-"+titie_nav[((Integer) EnaviAplication.getInstance().getIntSettings().get(Integer.valueOf(14))).intValue()]);
   		   btn_left.setImageResource(R.drawable.ui_title_btn_back);
           btn_right.setImageResource(R.drawable.ui_navi_right_pathschme);
           
           btn_left.setOnClickListener(new OnClickListener() {
   			
   			@Override
   			public void onClick(View v) {
   				// Back goes through onKeyDown, so m_PathIndex is reset the same way as for a
   				// hardware key.
   				onKeyDown(KeyEvent.KEYCODE_BACK, null);
   			}
           });
           btn_right.setOnClickListener(new OnClickListener() {
   			
   			@Override
   			public void onClick(View v) {
				showDialog(DIALOG_NAVI_INFO_SHOW);
				ZoneKey zoneKey = new ZoneKey(5, 1);
				ReportExecutor.getInstance().submit(zoneKey);
   			}
           });
    }
    private TextView tips_text;
    private ImageView tips_img;
    
    /**
     * Starts navigation to the place at position, called by NHandler for what 3870 and 3871. The
     * bounds check guards against positions past the end of list, which may have been replaced by
     * suggestion results of another size.
     */
    public void ItemClick(int position){
    	ZoneKey zoneKey = new ZoneKey(5, 9);
		ReportExecutor.getInstance().submit(zoneKey);
			mPosition = position;
			if (null != list && mPosition >= 0 && list.size()-1 >= mPosition && null != list.get(mPosition)) {
				RequestParams data = new RequestParams();
				data.append("");
				NaviManager.getInstance().reportEvent(210006, data);
				NaviManager.getInstance().getMapController().setRouteHidden(false);
				mPoiBase = list.get(mPosition);
			    setNavi(mPoiBase);
			    NaviManager.getInstance().getDataLoader().setRoute(2, 2, 400007);
			    NaviManager.getInstance().getMapController().toGemoPoint(mPoiBase).SetMapFlowSource(
		    			NaviManager.getInstance().getDataLoader().getFlowType(), 
		    			NaviManager.getInstance().getDataLoader().getSourceEndType());
			}
    }
    /**
     * 用来初始化历史地点列表，最多显示最近20条
     */
    private void initHistoryList(){
    	// Takes history from the end, newest first, down to len - 20: with 25 entries it reads
    	// indexes 24 to 5. Entries without a poi are skipped, so fewer than 20 rows can appear.
    	EnaviAplication enaviAplication = ((EnaviAplication)NaviManager.getInstance().getContext().getApplicationContext());
    	
    	// Old items are cleared whenever both list and adapter exist.
    	int len = enaviAplication.loadHistory().size();
		// Old rows are cleared only inside this branch; with no history the list view loses its
		// adapter and the footer reads "历史地点为空！", while list keeps its previous contents.
		if(len>0)
		{
			if(list!=null && m_Adapter!=null){
				list.clear();
				m_Adapter.clear();//清空数据
			}
			tips_img.setVisibility(View.VISIBLE);
			historyClear.setBackgroundResource(R.drawable.round_corner_bottom_selector);
			// Loop bound example: len 3 gives indexes 2, 1, 0, since index >= len - 20 is then
			// always true and index >= 0 ends the loop.
			for(int index =len-1; index>=0 && index>=len-20; index--){
				if(((PoiInDb)enaviAplication.loadHistory().get(index)).poi!=null){
					PoiInDb poiInDb = (PoiInDb) enaviAplication.loadHistory().get(index);
					list.add(poiInDb.poi);
					m_Adapter.addItem(new PoiListItem(null, poiInDb.poi,false, -1, -1, 20,false));
				}	
			}
			m_ListView.setAdapter(m_Adapter);
			m_ListView.postInvalidate();
			tips_text.setText("清空历史地点");
		}else{
			m_ListView.setAdapter(null);
			m_ListView.postInvalidate();
			tips_img.setVisibility(View.GONE);
			tips_text.setText("历史地点为空！");
		}
    }
    
    /*
     * 初始化点击监听
     */
    private void initListener(){

    	// Text and container share one action by forwarding the click.
    	tv_search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchLinear.performClick();
			}
		});
        
    	/** 弹出搜索框 **/
		searchLinear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removing first rebuilds the dialog with the current city hint and history
				// instead of reusing the cached one.
				removeDialog(DIALOG_SEARCH_SHOW);
		        showDialog(DIALOG_SEARCH_SHOW);
				ZoneKey zoneKey = new ZoneKey(5, 12);
				ReportExecutor.getInstance().submit(zoneKey);
			}
		});
		
		/** 清空历史地点 **/
		historyClear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The confirmation dialog appears only when there are recent places to clear.
				if (m_App.loadHistory().size()>0 ) {
					removeDialog(DIALOG_CLEAR_HISTORY);
					showDialog(DIALOG_CLEAR_HISTORY);
				}
			}
		});
		
		/** 语音输入 **/
		table_voice_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ZoneKey zoneKey = new ZoneKey(5, 5);
				ReportExecutor.getInstance().submit(zoneKey);
				// Tags the permission request so onRequestPermissionsResult can resume voice
				// input.
				mHashCode = "语音输入".hashCode();
				toOlaVoice();
			}
		});    
		
		/** 我的收藏 **/
		table_shoucang_1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ZoneKey zoneKey = new ZoneKey(5, 6);
				ReportExecutor.getInstance().submit(zoneKey);
	            // These extras stay on the shared intent, so later keyword results also launch
	            // with entry "NaviPoi".
	            intent.putExtra("PoiListType", 3);
	            intent.putExtra("entry", "NaviPoi");
	            startActivityForResult(intent, 0);
			}
		});
		
		/** 电子秘书 **/
		table_mishu_1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(FeatureFlags.getStatEnabled()){
					NetStat.onEvent("0070021017", "地图菜单导航秘书", "导航页面");
				}
				ZoneKey zoneKey = new ZoneKey(5, 3);
				ReportExecutor.getInstance().submit(zoneKey);
				// Version "201" needs an order check first, with request code 8209; NHandler cases
				// 8196 and 8197 or result 8205 in onActivityResult then open the secretary.
				if(FeatureFlags.getVersionString().equals("201")){
					NaviManager.getInstance().getFeeManager().setHandler(m_oHandler);
					NaviManager.getInstance().getFeeManager().queryOrderIfEnabled((Context) NaviSearch.this, 8209);
				}else{
					NaviManager.getInstance().getShManager().callSistant(NaviSearch.this);
				}
			}
		});
		
		/** 地图选点 **/
		table_dianxuan_1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ZoneKey zoneKey = new ZoneKey(5, 4);
				ReportExecutor.getInstance().submit(zoneKey);
			    // Clears bit 0x10000 of MapNaviState when set and empties AppState.tempPoi before
			    // the map opens in destination-picking mode.
			    if((MapNaviState.getState() & 0x10000L) > 0L) {
	        		MapNaviState.clearState(65536L);
	        	}
			    AppState.tempPoi = null;
			    NaviManager.getInstance().getMapController().setLastQuery("NaviSearch");
			    Intent intent = new Intent(NaviSearch.this, MapActivity.class);
	            intent.putExtra("intent", MSG_ACT_RC_ROUTE_POSITION_FOR_MAP_DEST);
	            startActivity(intent, false);
	            NaviManager.getInstance().getMapController().setRouteHidden(false);
			}
		});
		
		/** 切换城市 **/
		btn_changecity.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ZoneKey zoneKey = new ZoneKey(5, 11);
				ReportExecutor.getInstance().submit(zoneKey);
				// Dialog 86 is the city picker built with m_oHandler, where NHandler cases 2305
				// and 2306 update the city button.
				showDialog(86);
			}
		});
		
		// Three outcomes: a saved home already handled, or with a "回家" shortcut, navigates at
		// once; a saved home not yet handled sets type HOME and shows dialog 146, whose answer
		// returns through onDestiantionSetBack; no saved home opens the place picker on page 0.
		homeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ZoneKey zoneKey = new ZoneKey(5, 7);
				ReportExecutor.getInstance().submit(zoneKey);
				poiBase = destinationInterface.queryHome();
				if(null != poiBase) {
					if (destinationInterface.isOperated(DestinationType.HOME)
							|| ShortcutHelper.hasShortcut(NaviSearch.this, "回家")) {
						poiBase = NaviManager.getInstance().getDataManager(NaviSearch.this).queryHome();
						setNavi(poiBase);	
					} else {
						destinationInterface.setType(DestinationType.HOME);
						removeDialog(146);
						showDialog(146);
					}
				} else {
					destinationInterface.setType(DestinationType.HOME);
					RouteMapState.sPageIndex = 0;
					pageJump();
				}
			}
		});
		
		// Same three outcomes as the home card, with the "上班" shortcut, type COMPANY and picker
		// page 1.
		companyLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ZoneKey zoneKey = new ZoneKey(5, 8);
				ReportExecutor.getInstance().submit(zoneKey);
				poiBase = destinationInterface.queryCompany();
				if(null != poiBase) {
					if (destinationInterface.isOperated(DestinationType.COMPANY)
							|| ShortcutHelper.hasShortcut(NaviSearch.this, "上班")) {
						poiBase = NaviManager.getInstance().getDataManager(NaviSearch.this).queryCompany();
						setNavi(poiBase);
					} else {
						destinationInterface.setType(DestinationType.COMPANY);
						removeDialog(146);
						showDialog(146);
					}
					
				} else {
					destinationInterface.setType(DestinationType.COMPANY);
					RouteMapState.sPageIndex = 1;
					pageJump();
				}
			}
		});

    }
	
	/**
	 * Asks for the microphone first; when requestPermission returns false the method stops, and
	 * onRequestPermissionsResult may call it again for request 124. The callback opens a new
	 * search dialog outside the showDialog cache, fills it with DATA_BACK and empties DATA_BACK so
	 * the text is used once.
	 */
	private void toOlaVoice() {
		if(!PermissionManager.getInstance().requestPermission(this, "语音输入", Manifest.permission.RECORD_AUDIO, mHashCode))
			return;
		Dialog dialog = VoiceRecognitionDialog.showVoiceDialog(this, new RecognitionCallback() {
			
			@Override
			public void doAfter() {
				getSearchDialog(NaviSearch.this).show();
				m_atvSearchInput.setText(DATA_BACK);
				m_atvSearchInput.setSelection(DATA_BACK.length());
				DATA_BACK = "";
			}
		});
		dialog.show();
	}

	/**
	 * Sets RouteMapState statics before starting RoutePoiSearchNew; onActivityResult saves a
	 * returned "poi" extra when the result code is 286 and redraws the cards.
	 */
	private void pageJump() {
		Intent destinationIntent = new Intent();
		destinationIntent.setClass(NaviSearch.this, RoutePoiSearchNew.class);
		destinationIntent.putExtra("entry", "NaviSearch");
		destinationIntent.putExtra("PoiListType", 0);
		destinationIntent.putExtra("className", "NaviSearchDestiNation");
		destinationIntent.putExtra("type", 2);
		
		RouteMapState.sDisplayMode = 3; 
		RouteMapState.sPoiSelectionActive= true;
		RouteMapState.sLastMode = 2; 
		RouteMapState.sMapReady = true;
		
		startActivityForResult(destinationIntent, 0);
	}
	
    /**
     * Builds a dialog on the first showDialog for an id; the Activity caches it, so callers that
     * need fresh content call removeDialog first. Fixed ids are handled in the switch and the rest
     * are dispatched by range in the default branch.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
        switch (id) {
            case DIALOG_NAVI_INFO_SHOW:
            	dialog = getProMethodNew();
            	break;
        	case DIALOG_INPUT_EMPTY:
        		dialog = getDialog(EnaviAplication.getInstance().getResources().getString(R.string.ui_input_empty));
        	    break;
        case DIALOG_POS_ING:
		{
			// Keeps the screen bright while positioning; a cancel here, a location in mLBReceiver
			// and the timeout each call setScreen(false).
			setScreen(true);
			SingleGearLoadingDialog p = new SingleGearLoadingDialog(this);
			dialog = p;
			p.setTitleText("提示");
			p.setMessageText("正在定位...");
			// Cancelling stops the timer and unregisters the receiver so a late location or
			// timeout cannot act on an abandoned request, then resets the map controller's pending
			// flag and coordinates and clears bit 0x10 of MapNaviState.
			p.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if (mGeoTimer != null) {
						mGeoTimer.cancel();
						mGeoTimer = null;
					}
					if (bRegister) {
						try {
							LocalBroadcastManager.getInstance(NaviSearch.this).unregisterReceiver(mLBReceiver);
							bRegister = false;
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
					setScreen(false);
					NaviManager.getInstance().getMapController().setPending(false);
					NaviManager.getInstance().getMapController().resetCoordinates();
					if (0L < (MapNaviState.getState() & 0x10L)) {
						MapNaviState.clearState(16L);
					}
				}
			});
			// Search and menu keys are swallowed; other keys keep their default dialog handling.
			p.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface di, int keyCode, KeyEvent ke) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH
							|| keyCode == KeyEvent.KEYCODE_MENU)
						return true;
					return false;
				}
			});
		}
			break;
        case DIALOG_POS_ING_GPS:
		{
			// Same as DIALOG_POS_ING, shown when startPos2Route waits for GPS only.
			setScreen(true);
			SingleGearLoadingDialog p = new SingleGearLoadingDialog(this);
			dialog = p;
			p.setTitleText("提示");
			p.setMessageText("正在努力确定您的位置...\n请到室外空旷处。");
			p.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if (mGeoTimer != null) {
						mGeoTimer.cancel();
						mGeoTimer = null;
					}
					if (bRegister) {
						try {
							LocalBroadcastManager.getInstance(NaviSearch.this).unregisterReceiver(mLBReceiver);
							bRegister = false;
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
					NaviManager.getInstance().getMapController().setPending(false);
					NaviManager.getInstance().getMapController().resetCoordinates();
					if (0L < (MapNaviState.getState() & 0x10L)) {
						MapNaviState.clearState(16L);
					}
					setScreen(false);
				}
			});
			p.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface di, int keyCode, KeyEvent ke) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH
							|| keyCode == KeyEvent.KEYCODE_MENU)
						return true;
					return false;
				}
			});
		}
			break;
    		case DIALOG_POS_TIMEOUT:
    		{
    			CustomAlertDialog p = new CustomAlertDialog(this);
    			dialog = p;
    			p.setTitle("提示");
    			p.setMessage("定位超时，请重新定位。");
    			p.setPositiveButton("确定", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.cancel();
    				}
    			});
    			// Besides resetting the pending state, a cancel reports a positioning failure
    			// through PosFailStat, but only when bit 0x10 was still set.
    			p.setOnCancelListener(new DialogInterface.OnCancelListener() {
    				public void onCancel(DialogInterface dialog) {
    					NaviManager.getInstance().getMapController().setPending(false);
    					NaviManager.getInstance().getMapController().resetCoordinates();
    					if (0L < (MapNaviState.getState() & 0x10L)) {
    						MapNaviState.clearState(16L);
    						PosFailStat.getInstance(NaviSearch.this).report();
    					}
    				}
    			});
    			p.setOnKeyListener(new DialogInterface.OnKeyListener() {
    				public boolean onKey(DialogInterface di, int keyCode, KeyEvent ke) {
    					if (keyCode == KeyEvent.KEYCODE_SEARCH
    							|| keyCode == KeyEvent.KEYCODE_MENU)
    						return true;
    					return false;
    				}
    			});
    		}
    			break;
    		case DIALOG_CLEAR_HISTORY:
    		{
    			CustomAlertDialog p = new CustomAlertDialog(this);
    			dialog = p;
    			p.setTitle(R.string.ui_notify);
    			p.setMessage("确定要清空历史地点么？");
    			// The negative button, labelled by ui_center, clears the history and reloads the
    			// list; the positive one, labelled by ui_cancle, only cancels.
    			p.setNegativeButtonRes(R.string.ui_center, new DialogInterface.OnClickListener() {
    				
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					m_App.clearAllHistory();
    					initHistoryList();
    				}
    			})
    			.setPositiveButtonRes(R.string.ui_cancle, new DialogInterface.OnClickListener() {
    				
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.cancel();
    				}
    			})
    			.setOnKeyListener(new DialogInterface.OnKeyListener() {
    				
    				@Override
    				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    					if(keyCode == KeyEvent.KEYCODE_SEARCH)
    						return true;
    					return false;
    				}
    			});
    		}
    		    break;
            case DIALOG_SEARCH_SHOW:
                dialog = getSearchDialog(this);
                break;
            case 86:
            	dialog = CommonDialogs.createCityPickerDialog(this,m_oHandler);
		    	break;
    		case 88:
    			dialog = CommonDialogs.createMessageDialog((Context) this, "未搜索到相关地点。");
              	break;
    		case 89:
	             dialog = getDialog(EnaviAplication.getInstance().getResources().getString(R.string.ui_net_error));
	             break;
    		// Stored in MapConstants.widget so m_Handler case 3842 can dismiss it; cancelling it
    		// stops the running route task.
    		case 3841:
	             MapConstants.widget = new SingleGearLoadingDialog(this); 
	             MapConstants.widget.setTitleText(EnaviAplication.getInstance().getResources().getString(R.string.ui_wait)); 
	             MapConstants.widget.setMessageText(EnaviAplication.getInstance().getResources().getString(R.string.ui_connecting));
	             MapConstants.widget.setOnCancelListener(new DialogInterface.OnCancelListener() { 
	                 public void onCancel(final DialogInterface dialog) { 
	                 	NaviManager.getInstance().stopRouteTask();
	                 } 
	             }); 
	             dialog = MapConstants.widget;
	             break;
            default:
            	// Ranges are tested from the top down, so each branch owns the ids up to the
            	// previous bound. For example, 1794 reaches DestinationFetchDialogs, 1281 reaches
            	// NaviEngineDialog and 146 reaches DialogFactory, while 84, 109, 119 and 120 fall
            	// through to the base class.
            	if (id >= 1048576) {
            		dialog = RegisterDialogs.createDialog(this, m_oHandler, id);
            		// A null result is removed from the cache so a later showDialog with this id
            		// tries again.
            		if (dialog == null) {
            			removeDialog(id);
            		}
            	} else if (id > 32768) {
            		dialog = TtsVoiceManager.createDialog(this, id);
            		if (dialog == null) {
            			removeDialog(id);
            		}
            	} else if (id >= 1792){
            		dialog = DestinationFetchDialogs.createDialog(this, m_oHandler, id);
            		if (dialog == null) {
            			removeDialog(id);
            		}
            	} else if (id > 1536) {
            		dialog = TtsDialogs.createDialog(NaviSearch.this, m_oHandler, id);
            	} else if (id > 1280) {
            		dialog = NaviEngineDialog.onCreateDialog(this,id);
            	} else if (id >= 512) {
            		dialog = UpdateDialogs.createDialog(this, m_oHandler, id);
            		if (dialog == null) {
            			removeDialog(id);
            		}
            	} else if(id > 144) {
            		dialog = DialogFactory.getInstance().createDialog(this, id, NaviSearch.this);
            	} else {
            		dialog = super.onCreateDialog(id);
            	}
                break;
        }
        return dialog;
    }
    private DisplayMetrics  dp = null;
    /**
     * Mode that was active before the last change made by RouteMath.
     */
    private int m_PathIndexPre = -1;
    /**
     * Route mode shared by the settings dialogs, RouteMath, RouteStates, onResume and onKeyDown;
     * RouteMath saves 0, 2 and 3 to setting 14 and treats 1 as the congestion toggle. Being
     * static, it outlives this activity instance.
     */
    static int m_PathIndex = -1;
    /**
     * 0 or 1; flipped by the congestion row and saved to setting 41 through RouteMath.
     */
    private int m_PathTrafficJam = 0;
    /**
     * Row labels of the settings list; positions 0 to 6 match the cases of NaviSettingItem.
     */
    private String titie_nav_set[] = new String[]{
    		"3D地图",
    		"车头向上",
    		"路况",
    		"路口放大图",
    		"防疲劳提示",
    		"摄像头提示",
    		"直行提示"
    		};
    /**
     * Builds the full-screen route settings dialog: four route rows, seven toggle rows and a
     * cancel button. Tapping outside the content dismisses it, a route row calls RouteMath, and
     * RouteStates_new and NaviSettingItem paint the current state. The view fields assigned here
     * keep pointing at this dialog, which RouteMath later repaints.
     */
    private Dialog getProMethodNew(){ 
         final Dialog mDialog = new Dialog(this,R.style.Dialog_Fullscreen_transparent_2);
         dp = getResources().getDisplayMetrics();
        if (m_App.getIntSettings().containsKey(14)) {
            isTimeShort_init = (Integer) m_App.getIntSettings().get(14);
        } else {
            isTimeShort_init = 0;
        }        
    	RelativeLayout mlayout = (RelativeLayout)LayoutInflater.from(m_App).inflate(
               R.layout.navisetting_new, null);
    	m_RoutePathRecommedText = (TextView)mlayout.findViewById(R.id.pathfinder_recommed_text);
        m_RoutePathTimeText = (TextView)mlayout.findViewById(R.id.pathfinder_time_text);
        m_RoutePathDisText = (TextView)mlayout.findViewById(R.id.pathfinder_dis_text);
        m_RoutePathGaoSuText = (TextView)mlayout.findViewById(R.id.pathfinder_trafficjam_text);
        
        m_RoutePathRecommedIV = (ImageView)mlayout.findViewById(R.id.radioButton_recommed);
        m_RoutePathTimeIV = (ImageView)mlayout.findViewById(R.id.radioButton_time);
        m_RoutePathDisIV = (ImageView)mlayout.findViewById(R.id.radioButton_dis);
        m_RoutePathGaoSuIV = (ImageView)mlayout.findViewById(R.id.radioButton_trafficjam);
        
        m_RoutePathRecommedLinear = (LinearLayout)mlayout.findViewById(R.id.pathfinder_recommed_linear);
        m_RoutePathTimeLinear = (LinearLayout)mlayout.findViewById(R.id.pathfinder_time_linear);
        m_RoutePathDisLinear = (LinearLayout)mlayout.findViewById(R.id.pathfinder_dis_inear);
        m_RoutePathGaosuLinear = (LinearLayout)mlayout.findViewById(R.id.pathfindertrafficjam_linear);
     

        // Report values differ from mode indexes: recommended reports 2 and selects 3, time
        // reports 1 and selects 0, distance reports 0 and selects 2, congestion reports 4 and
        // toggles through 1.
        m_RoutePathRecommedLinear.setOnClickListener(new OnClickListener() {
        	 @Override
            public void onClick(View v) {
        		ZoneKey zoneKey = new ZoneKey(5, 2);
        		JSONObject param = new JSONObject();
        		try {
					param.put("value", 2);
					zoneKey.setLabel(param.toString());
				} catch (JSONException e) {
				}
        		ReportExecutor.getInstance().submit(zoneKey);
        	    RouteMath(NaviSearch.this, 3);
            }
        });

        m_RoutePathTimeLinear.setOnClickListener(new OnClickListener() {
        	 @Override
            public void onClick(View v) {
        		ZoneKey zoneKey = new ZoneKey(5, 2);
        		JSONObject param = new JSONObject();
        		try {
					param.put("value", 1);
					zoneKey.setLabel(param.toString());
				} catch (JSONException e) {
				}
        		ReportExecutor.getInstance().submit(zoneKey);
        		
        		RouteMath(NaviSearch.this, 0);
        	 }
        });
        
        m_RoutePathDisLinear.setOnClickListener(new OnClickListener() {
        	@Override
            public void onClick(View v) {
        		ZoneKey zoneKey = new ZoneKey(5, 2);
        		JSONObject param = new JSONObject();
        		try {
					param.put("value", 0);
					zoneKey.setLabel(param.toString());
				} catch (JSONException e) {
				}
        		ReportExecutor.getInstance().submit(zoneKey);
        		RouteMath(NaviSearch.this, 2);
        	}
        });
        
        m_RoutePathGaosuLinear.setOnClickListener(new OnClickListener() {
        	@Override
            public void onClick(View v) {
        		ZoneKey zoneKey = new ZoneKey(5, 2);
        		JSONObject param = new JSONObject();
        		try {
					param.put("value", 4);
					zoneKey.setLabel(param.toString());
				} catch (JSONException e) {
				}
        		ReportExecutor.getInstance().submit(zoneKey);
        		// 躲避拥堵为开关项
        		m_PathTrafficJam = 1- m_PathTrafficJam;
        		RouteMath(NaviSearch.this, 1);
        	}
        });
        
        // The dialog opens on the saved mode; m_PathTrafficJam is read from setting 41 only while
        // it is 0, so a 1 set by an earlier toggle is kept.
        m_PathIndex = (Integer) EnaviAplication.getInstance().getIntSettings().get(14);
        
        if(m_PathTrafficJam==0)
        	m_PathTrafficJam = (Integer) EnaviAplication.getInstance().getIntSettings().get(41);
        
        TextView cancel = (TextView) mlayout.findViewById(R.id.btn_cancel);
        final ListView list = (ListView) mlayout.findViewById(R.id.listview);
        LinearLayout mContaniner = new LinearLayout(this);
        mContaniner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // 边距
        float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        dp = getResources().getDisplayMetrics();
        LinearLayout.LayoutParams lpp = null ;
        // margin is 10dp in pixels; at density 1.5 it is 15, so an 800x480 landscape screen gets
        // 800 - 135 = 665 by 480 - 60 = 420, and a 480x800 portrait one gets 465 by 800 - 180 =
        // 620.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            if (dp.widthPixels <= 800) {
                lpp = new LinearLayout.LayoutParams((int)(dp.widthPixels - margin * 9), (int)(dp.heightPixels - margin * 4));
            } else {
                lpp = new LinearLayout.LayoutParams((int)(dp.widthPixels - margin * 16), (int)(dp.heightPixels - margin * 4));
            }
        } else {
            if (dp.widthPixels <= 480) {
                lpp = new LinearLayout.LayoutParams((int)(dp.widthPixels - margin), (int)(dp.heightPixels - margin * 12));
            } else {
                lpp = new LinearLayout.LayoutParams((int)(dp.widthPixels - margin * 3), (int)(dp.heightPixels - margin * 12));
            }
        }
        
        // Only a newly inflated row gets its icon from NaviSettingItem without a click; a reused
        // view keeps its icon and only gets a new label.
        list.setAdapter(new BaseAdapter() {

            class ViewHolder {
                private ImageView imageView1;
                private TextView  textView;
            }

			@Override
			public int getCount() {
				return titie_nav_set.length;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
                    convertView = LayoutInflater.from(NaviSearch.this).inflate(R.layout.ui_navisetting_new_item, null);
                    dp = getResources().getDisplayMetrics();   
                    ImageView imageButton = (ImageView)convertView.findViewById(R.id.navisetting_buttom);
                    ViewHolder viewHolder = new ViewHolder();
                    viewHolder.imageView1 = NaviSettingItem(position,false,imageButton);
                    viewHolder.textView = (TextView) convertView.findViewById(R.id.navisetting_text);
                    convertView.setTag(viewHolder);
                } else {
                    ViewHolder viewHolder = (ViewHolder)convertView.getTag();
                }
                ViewHolder holder = (ViewHolder)convertView.getTag();
                holder.textView.setText(titie_nav_set[position]);
                return convertView;
			}
        });
        // A tap toggles the setting of that row and updates its icon in place.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ImageView imageButton = (ImageView)view.findViewById(R.id.navisetting_buttom);
            NaviSettingItem(position,true,imageButton);
            }
        });
        
        mlayout.setGravity(Gravity.CENTER);
        mContaniner.addView(mlayout, lpp);
        mContaniner.setGravity(Gravity.CENTER);
        // Paints the current mode and congestion state before the dialog is shown.
        RouteStates_new(m_PathIndex);
        // 拦截内容区域的点击，避免误关闭
        mlayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }); 
        // The outer container fills the screen, so a tap outside the content reaches it and
        // dismisses the dialog.
        mContaniner.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	ZoneKey zoneKey = new ZoneKey(5, 5);
        		ReportExecutor.getInstance().submit(zoneKey);
                mDialog.dismiss();
            }
        });
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mDialog.setContentView(mContaniner);

        return mDialog; 
        
    } 

    TextView m_RoutePathGaoSuText; 
	ImageView m_RoutePathTimeIV;
	ImageView m_RoutePathDisIV;
	ImageView m_RoutePathRecommedIV;
	ImageView m_RoutePathGaoSuIV; 
    
    /**
     * Applies a route mode choice. Index 1 always passes because the congestion row is a toggle;
     * other indexes act only when they differ from m_PathIndex. Index 1 saves setting 41 and
     * leaves title and setting 14 alone, while 0, 2 and 3 update both. Example: mode 3 saved, user
     * taps time; RouteStates_new(0) repaints, m_PathIndexPre becomes 3, m_PathIndex 0, and setting
     * 14 becomes 0.
     */
    private void RouteMath(Activity  activity,int index){
    	   if(m_PathIndex != index || index == 1){
    		    RouteStates_new(index);
    		    m_PathIndexPre = m_PathIndex;
    		    m_PathIndex = index;
	    	    NaviManager.getInstance().configureNaviByMode(m_PathIndex,false);
	    	    if(m_PathIndex == 1){
	    	        EnaviAplication.getInstance().saveIntSetting(41, m_PathTrafficJam);	    	        
	    	    }else{
	    	        final String[] titie_nav= EnaviAplication.getInstance().getResources().getStringArray(R.array.navi_set);
	    		    btn_title.setText("导航-"+titie_nav[m_PathIndex]);    	        
	    	        EnaviAplication.getInstance().saveIntSetting(14, m_PathIndex);	    	        
	    	    }
    	    }
	}
    /**
     * Marks one of four route images with its _p variant: 0 marks time, 1 distance, 2 fee and 3
     * recommended; other values change nothing.
     */
    private void SetRoutePlanImg(int m_PathIndex,ImageView m_RoutePathRecommedIV,ImageView m_RoutePathTimeIV,ImageView m_RoutePathDisIV,ImageView m_RoutePathGaoSuIV) {
        switch (m_PathIndex) {
        case 0:
            m_RoutePathRecommedIV.setImageResource(R.drawable.ui_route_plan_tuijian);
            m_RoutePathTimeIV.setImageResource(R.drawable.ui_route_plan_time_p);
            m_RoutePathDisIV.setImageResource(R.drawable.ui_route_plan_dis);
            m_RoutePathGaoSuIV.setImageResource(R.drawable.ui_route_plan_feiyong);
            break;
        case 1:
            m_RoutePathRecommedIV.setImageResource(R.drawable.ui_route_plan_tuijian);
            m_RoutePathTimeIV.setImageResource(R.drawable.ui_route_plan_time);
            m_RoutePathDisIV.setImageResource(R.drawable.ui_route_plan_dis_p);
            m_RoutePathGaoSuIV.setImageResource(R.drawable.ui_route_plan_feiyong);
            break;
        case 2:
            m_RoutePathRecommedIV.setImageResource(R.drawable.ui_route_plan_tuijian);
            m_RoutePathTimeIV.setImageResource(R.drawable.ui_route_plan_time);
            m_RoutePathDisIV.setImageResource(R.drawable.ui_route_plan_dis);
            m_RoutePathGaoSuIV.setImageResource(R.drawable.ui_route_plan_feiyong_p);
            break;
        case 3:
            m_RoutePathRecommedIV.setImageResource(R.drawable.ui_route_plan_tuijian_p);
            m_RoutePathTimeIV.setImageResource(R.drawable.ui_route_plan_time);
            m_RoutePathDisIV.setImageResource(R.drawable.ui_route_plan_dis);
            m_RoutePathGaoSuIV.setImageResource(R.drawable.ui_route_plan_feiyong);
            break;
        default:
            break;
        }
    }
    /**
     * Colours the chosen label (0 recommended, 1 time, 2 distance, 3 gaoSu) with rgb(69, 131, 108)
     * and the others grey, then removes the cached settings dialog so the next showDialog builds
     * it anew and dismisses the given dialog.
     */
    private void setRoutePlan(Dialog dialog,int selection, TextView tv_tuijianText, TextView tv_timeText,
            TextView tv_disText, TextView tv_gaoSuText) {
        switch (selection) {
        case 0:
        	tv_tuijianText.setTextColor(Color.rgb(69, 131, 108));
        	tv_timeText.setTextColor(Color.rgb(104, 112, 120));
            tv_disText.setTextColor(Color.rgb(104, 112, 120));
            tv_gaoSuText.setTextColor(Color.rgb(104, 112, 120));
            break;
        case 1:
        	tv_timeText.setTextColor(Color.rgb(69, 131, 108));
        	tv_tuijianText.setTextColor(Color.rgb(104, 112, 120));
            tv_disText.setTextColor(Color.rgb(104, 112, 120));
            tv_gaoSuText.setTextColor(Color.rgb(104, 112, 120));
            break;
        case 2:
        	tv_disText.setTextColor(Color.rgb(69, 131, 108));
        	tv_timeText.setTextColor(Color.rgb(104, 112, 120));
            tv_tuijianText.setTextColor(Color.rgb(104, 112, 120));
            tv_gaoSuText.setTextColor(Color.rgb(104, 112, 120));
            break;
        case 3:
        	tv_gaoSuText.setTextColor(Color.rgb(69, 131, 108));
        	tv_timeText.setTextColor(Color.rgb(104, 112, 120));
            tv_disText.setTextColor(Color.rgb(104, 112, 120));
            tv_tuijianText.setTextColor(Color.rgb(104, 112, 120));
            break;
        default :
            break;
        }
        this.removeDialog(DIALOG_NAVI_INFO_SHOW);
        dialog.dismiss();
    }
    /**
     * Paints, and with bClick toggles, the setting behind one settings row and returns the same
     * ImageView. Each row has its own convention: the 3D row uses 1 for 3D, heading-up uses -1 for
     * on, traffic shows -1 as closed, and junction zoom and settings 17, 15 and 16 use 0 for on.
     * Each click reports ZoneKey(5, 4) with the row's value and a type.
     */
    private ImageView NaviSettingItem(int position,boolean bClick, ImageView imageButton){
        boolean showImage = true;
        int checkItem = 0;//为1时为打开，为0时为关闭
        RouteMapState mc = NaviManager.getInstance().getMapController();
        switch(position){  
        case 0://3d
        	// LastIndexO 1 shows 3D and 0 shows 2D. A click sets the tilt to 90 when it differs;
        	// otherwise it turns on navi mode at the 3D tilt.
        	checkItem = mc.getLastIndexO();
        	// checkItem flips between 1 and 0 and the icon follows; the tilt change below depends
        	// only on the current tilt, not on checkItem.
        	if(bClick){
         	   if(checkItem == 1){
         		checkItem = 0;
         		imageButton.setImageResource(R.drawable.ui_navi_setting_2d);  
         	   }else{
         		checkItem = 1;
         		imageButton.setImageResource(R.drawable.ui_navi_setting_3d);
         	   }
				ZoneKey zoneKey = new ZoneKey(5, 4);
				JSONObject jsonMessage = new JSONObject();
				try {
					jsonMessage.put("value", 0);
					jsonMessage.put("type", checkItem);
					zoneKey.setLabel(jsonMessage.toString());
				} catch (JSONException e) {
				}
				ReportExecutor.getInstance().submit(zoneKey);
            mc.setLastIndexO(checkItem);
            
           if(NaviManager.getInstance().getMap().getController().getTilt()!= 90.0f){
        	   	NaviManager.getInstance().getMap().getController().setTilt(90.0f);
          }else{
        	        NaviManager.getInstance().getMap().getController().setNaviMode(true);
                    NaviManager.getInstance().getMap().getController().setTilt(NaviManager.getInstance().getMap().getController().getDefaultBits());
          }
           }else{
        	// Without a click the row mirrors the map: any tilt other than 90 counts as 3D and is
        	// written back through setLastIndexO.
        	if(NaviManager.getInstance().getMap().getController().getTilt()!= 90.0f){
        		imageButton.setImageResource(R.drawable.ui_navi_setting_3d); 
        		mc.setLastIndexO(1);
        	}else{
        		imageButton.setImageResource(R.drawable.ui_navi_setting_2d); 
        		mc.setLastIndexO(0);
        	}	
           }
           NaviManager.getInstance().getMapInfo().updateCarPosition(true,false);
           break;
        case 1://车头向上
        	checkItem = mc.getLastIndexP();
        	if(bClick){
         	   // -1 means heading up: GPS is marked active and the map turns to the navigation
         	   // angle when navi info exists; 0 turns the map back to angle 0.
         	   if(checkItem == -1){
         		imageButton.setImageResource(R.drawable.icon_close);  
					
					ZoneKey zoneKey = new ZoneKey(5, 4);
					JSONObject jsonMessage = new JSONObject();
					try {
						jsonMessage.put("value", 1);
						jsonMessage.put("type", 1);
						zoneKey.setLabel(jsonMessage.toString());
					} catch (JSONException e) {
					}
					ReportExecutor.getInstance().submit(zoneKey);
	   	        	checkItem = 0;
         	   }else{
         		imageButton.setImageResource(R.drawable.icon_open);
         		checkItem = -1;
					
					ZoneKey zoneKey = new ZoneKey(5, 4);
					JSONObject jsonMessage = new JSONObject();
					try {
						jsonMessage.put("value", 1);
						jsonMessage.put("type", 0);
						zoneKey.setLabel(jsonMessage.toString());
					} catch (JSONException e) {
					}
					ReportExecutor.getInstance().submit(zoneKey);
         	   }
         	  mc.setLastIndexP(checkItem);
         	   if(checkItem == -1){
         		mc.setGpsActive(true);
          		NaviInfo naviinfo = NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviInfo();
				if (naviinfo != null) {
					NaviManager.getInstance().getMap().setMapAngle((float) naviinfo.m_iAngle);
				}
         	   }else{
         		   mc.setGpsActive(false);
         		NaviManager.getInstance().getMap().setMapAngle(0.0f);
         	   }
         	   NaviManager.getInstance().getMapInfo().updateCarPosition(true,false);
           }else{ 
         	if(checkItem == 0){
         		imageButton.setImageResource(R.drawable.icon_close); 
         	}else{
         		imageButton.setImageResource(R.drawable.icon_open); 
         	}
           }
           break;
        case 2://路况
        	// The icon and report follow checkItem, but the traffic layer is toggled from
        	// getTrafInfoStat. Turning it on under version "201" first asks for an order with code
        	// 8206 on the map activity's handler instead of switching it directly.
        	checkItem = mc.getLastIndexR();
        	if(bClick){
         	   if(checkItem == -1){
         		imageButton.setImageResource(R.drawable.icon_open);  
					
					ZoneKey zoneKey = new ZoneKey(5, 4);
					JSONObject jsonMessage = new JSONObject();
					try {
						jsonMessage.put("value", 3);
						jsonMessage.put("type", 1);
						zoneKey.setLabel(jsonMessage.toString());
					} catch (JSONException e) {
					}
					ReportExecutor.getInstance().submit(zoneKey);
					checkItem = 0;
         	   }else{
         		checkItem = -1;
         		imageButton.setImageResource(R.drawable.icon_close);
					
					ZoneKey zoneKey = new ZoneKey(5, 4);
					JSONObject jsonMessage = new JSONObject();
					try {
						jsonMessage.put("value", 3);
						jsonMessage.put("type", 0);
						zoneKey.setLabel(jsonMessage.toString());
					} catch (JSONException e) {
					}
					ReportExecutor.getInstance().submit(zoneKey);
         	   }
         	   mc.setLastIndexQ(checkItem);
         	   if(NaviManager.getInstance().getMap().getTrafInfoStat()){
            	   NaviManager.getInstance().getMap().setTrafInfoStat(false);
           		   NaviManager.getInstance().getMapActivity().sendPanelMessage(2097152);
         	   }else{
				if(FeatureFlags.getVersionString().equals("201")){
					NaviManager.getInstance().getFeeManager().setHandler(NaviManager.getInstance().getMapActivity().getMapHandler());
					NaviManager.getInstance().getFeeManager().queryOrderIfEnabled((Context) NaviManager.getInstance().getMapActivity(), 8206);
				} else {
					NaviManager.getInstance().getMap().setTrafInfoStat(true);
              		NaviManager.getInstance().getMapActivity().sendPanelMessage(1048576);
				}
         	   }
           }else{ 
         	if(checkItem ==- 1){
         		imageButton.setImageResource(R.drawable.icon_close); 
         	}else{
         		imageButton.setImageResource(R.drawable.icon_open); 
         	}
           }
        break;
       case 3://路口放大图 
    	   // Here 0 means shown: setVisible gets true for 0, and ImageShow is stored as "true" for
    	   // 0 and "false" otherwise.
    	   checkItem = mc.getLastIndexS();
        	if(bClick){
         	   if(checkItem == 0){
         		     imageButton.setImageResource(R.drawable.icon_close); 
						
						ZoneKey zoneKey = new ZoneKey(5, 4);
						JSONObject jsonMessage = new JSONObject();
						try {
							jsonMessage.put("value", 4);
							jsonMessage.put("type", 0);
							zoneKey.setLabel(jsonMessage.toString());
						} catch (JSONException e) {
						}
						ReportExecutor.getInstance().submit(zoneKey);
						checkItem = 1;
         	   }else{
         		     imageButton.setImageResource(R.drawable.icon_open);
						
						ZoneKey zoneKey = new ZoneKey(5, 4);
						JSONObject jsonMessage = new JSONObject();
						try {
							jsonMessage.put("value", 4);
							jsonMessage.put("type", 1);
							zoneKey.setLabel(jsonMessage.toString());
						} catch (JSONException e) {
						}
						ReportExecutor.getInstance().submit(zoneKey);
						checkItem = 0;
         	   }
         	   mc.setLastIndexS(checkItem);
         	   mc.setVisible(checkItem==0);
         	   NaviConfigInterface.getInterface().putSQL(NaviConfigInterface.SQL.ImageShow,
         			   new StringBuilder().append(checkItem != 0 ? false : showImage).append("").toString());
           }else{
        	 // An unset value of -1 is taken from setting 35, 0 when absent, and stored so later
        	 // paints agree.
        	 if(mc.getLastIndexS() == -1){
        	    	int filterIndex = 0;
        	    	if(m_App.getIntSettings().containsKey(35)){
        	    		filterIndex = (Integer) m_App.getIntSettings().get(35);
        	    	}
        	    	mc.setLastIndexS(filterIndex);
        	    	checkItem = filterIndex;
        	 }else{
        	    	checkItem = mc.getLastIndexS();
        	 }
        	 if(checkItem == 0){
         		imageButton.setImageResource(R.drawable.icon_open); 
         	 }else{
         		imageButton.setImageResource(R.drawable.icon_close); 
         	 } 	
           }
        break;
       case 4://防疲劳提示
    	   // Setting 17 counts as 0, shown as open, when absent; a click flips it with changeMode,
    	   // saves it and calls applyCameraSettings.
    	   if(m_App.getIntSettings().containsKey(17)){
    		   checkItem=(Integer) m_App.getIntSettings().get(17);
   		   }
           if(bClick){
         	   int  cop = changeMode(checkItem);
         	   if(cop == 0){
			imageButton.setImageResource(R.drawable.icon_open);
				
				ZoneKey zoneKey = new ZoneKey(5, 4);
				JSONObject jsonMessage = new JSONObject();
				try {
					jsonMessage.put("value", 5);
					jsonMessage.put("type", 1);
					zoneKey.setLabel(jsonMessage.toString());
				} catch (JSONException e) {
				}
				ReportExecutor.getInstance().submit(zoneKey);
         	   }else{
					imageButton.setImageResource(R.drawable.icon_close);
					
					ZoneKey zoneKey = new ZoneKey(5, 4);
					JSONObject jsonMessage = new JSONObject();
					try {
						jsonMessage.put("value", 5);
						jsonMessage.put("type", 0);
						zoneKey.setLabel(jsonMessage.toString());
					} catch (JSONException e) {
					}
					ReportExecutor.getInstance().submit(zoneKey);
         	   }
  			   m_App.saveIntSetting(17, cop);
           	   NaviManager.getInstance().applyCameraSettings();
           }else{
      	     if(checkItem==0){
      		   imageButton.setImageResource(R.drawable.icon_open); 
      	     }else{
      		   imageButton.setImageResource(R.drawable.icon_close);   
      	     }
           }
           break;
       case 5://摄像头提示
    	   // Same pattern as the row above, on setting 15 with report value 6.
    	   if(m_App.getIntSettings().containsKey(15)){
    		   checkItem=(Integer) m_App.getIntSettings().get(15);
   		   }
           if(bClick){
         	   int  cop = changeMode(checkItem);
         	   if(cop == 0){
			imageButton.setImageResource(R.drawable.icon_open);
				
				ZoneKey zoneKey = new ZoneKey(5, 4);
				JSONObject jsonMessage = new JSONObject();
				try {
					jsonMessage.put("value", 6);
					jsonMessage.put("type", 1);
					zoneKey.setLabel(jsonMessage.toString());
				} catch (JSONException e) {
				}
				ReportExecutor.getInstance().submit(zoneKey);
         	   }else{
        		   imageButton.setImageResource(R.drawable.icon_close);
					
					ZoneKey zoneKey = new ZoneKey(5, 4);
					JSONObject jsonMessage = new JSONObject();
					try {
						jsonMessage.put("value", 6);
						jsonMessage.put("type", 0);
						zoneKey.setLabel(jsonMessage.toString());
					} catch (JSONException e) {
					}
					ReportExecutor.getInstance().submit(zoneKey);
         	   }      		   
  			   m_App.saveIntSetting(15, cop);
           	   NaviManager.getInstance().applyCameraSettings();
           }else{
     	     if(checkItem==0){
		       imageButton.setImageResource(R.drawable.icon_open);
     	     }else{
     		   imageButton.setImageResource(R.drawable.icon_close);   
     	     }
           }
           break;  
       case 6://直行提示
    	   // Same pattern on setting 16 with report value 7.
    	   if(m_App.getIntSettings().containsKey(16)){
    		   checkItem=(Integer) m_App.getIntSettings().get(16);
   		   }
           if(bClick){
         	   int  cop = changeMode(checkItem);
         	   if(cop == 0){
         		imageButton.setImageResource(R.drawable.icon_open);
					ZoneKey zoneKey = new ZoneKey(5, 4);
					JSONObject jsonMessage = new JSONObject();
					try {
						jsonMessage.put("value", 7);
						jsonMessage.put("type", 1);
						zoneKey.setLabel(jsonMessage.toString());
					} catch (JSONException e) {
					}
					ReportExecutor.getInstance().submit(zoneKey);
         	   }else{
        		   imageButton.setImageResource(R.drawable.icon_close);  
					
					ZoneKey zoneKey = new ZoneKey(5, 4);
					JSONObject jsonMessage = new JSONObject();
					try {
						jsonMessage.put("value", 7);
						jsonMessage.put("type", 0);
						zoneKey.setLabel(jsonMessage.toString());
					} catch (JSONException e) {
					}
					ReportExecutor.getInstance().submit(zoneKey);
         	   }      		   
  			   m_App.saveIntSetting(16, cop);
           	   NaviManager.getInstance().applyCameraSettings();
           }else{
     	       if(checkItem==0){
      		      imageButton.setImageResource(R.drawable.icon_open); 
      	       }else{
      		      imageButton.setImageResource(R.drawable.icon_close);   
      	       }
           } 	
           break; 
      default:
    	   break;
       }
       return imageButton;
    }
    /**
     * Flips a two-state setting: 0 gives 1 and any other value gives 0, so a stored 2 becomes 0.
     */
    private int changeMode(int flag){//开关互换
    	int mode = 1;
    	if(flag==0){
    		mode=1;
    	}else{
    		mode=0;
    	}
		return mode;
    }
    /**
     * Builds an older layout of the route mode dialog with three tabs. Each tab applies its mode
     * at once through RouteStates, reports it and closes the dialog; a tap anywhere on the layout
     * or on its right-hand button also closes it.
     */
    private Dialog getProMethod2() {
        final Dialog mDialog = new Dialog(this, R.style.Dialog_Fullscreen_transparent_2);

        if (m_App.getIntSettings().containsKey(14)) {
            isTimeShort_init = (Integer) m_App.getIntSettings().get(14);
        } else {
            isTimeShort_init = 0;
        }        
        
    	FrameLayout mlayout = (FrameLayout)LayoutInflater.from(m_App).inflate(
               R.layout.ui_navi_pathfinder_setting, null);
    	ImageButton path_plan_left = (ImageButton) mlayout.findViewById(R.id.path_plan_right);
        m_RoutePathRecommedText = (TextView)mlayout.findViewById(R.id.pathfinder_recommed_text);
        m_RoutePathTimeText = (TextView)mlayout.findViewById(R.id.pathfinder_time_text);
        m_RoutePathDisText = (TextView)mlayout.findViewById(R.id.pathfinder_dis_text);
        m_RoutePathRecommedLinear = (LinearLayout)mlayout.findViewById(R.id.pathfinder_recommed_linear);
        m_RoutePathTimeLinear = (LinearLayout)mlayout.findViewById(R.id.pathfinder_time_linear);
        m_RoutePathDisLinear = (LinearLayout)mlayout.findViewById(R.id.pathfinder_dis_linear);
        // Painting the saved mode here also reapplies it to the map controller and rewrites
        // setting 14.
        RouteStates((Integer)EnaviAplication.getInstance().getIntSettings().get(14));

        m_RoutePathRecommedText.setOnClickListener(new OnClickListener() {
        	 @Override
            public void onClick(View v) {
        	    RouteStates(3);
        	    ZoneKey zoneKey = new ZoneKey(5, 2);
        		JSONObject param = new JSONObject();
        		try {
					param.put("value", 2);
					zoneKey.setLabel(param.toString());
				} catch (JSONException e) {
				}
        		ReportExecutor.getInstance().submit(zoneKey);
        		 mDialog.dismiss();
            }
        });

        m_RoutePathRecommedLinear.setOnClickListener(new OnClickListener() {
       	 @Override
           public void onClick(View v) {
       	    RouteStates(3);
       	    ZoneKey zoneKey = new ZoneKey(5, 2);
    		JSONObject param = new JSONObject();
    		try {
				param.put("value", 2);
				zoneKey.setLabel(param.toString());
			} catch (JSONException e) {
			}
    		ReportExecutor.getInstance().submit(zoneKey);
       		mDialog.dismiss();
           }
       });
       
        m_RoutePathTimeText.setOnClickListener(new OnClickListener() {
        	 @Override
             public void onClick(View v) {
        		RouteStates(0);
        		ZoneKey zoneKey = new ZoneKey(5, 2);
        		JSONObject param = new JSONObject();
        		try {
					param.put("value", 1);
					zoneKey.setLabel(param.toString());
				} catch (JSONException e) {
				}
        		ReportExecutor.getInstance().submit(zoneKey);
        		mDialog.dismiss();
             }
         });
        m_RoutePathTimeLinear.setOnClickListener(new OnClickListener() {
       	 	@Override
            public void onClick(View v) {
       		RouteStates(0);
       		ZoneKey zoneKey = new ZoneKey(5, 2);
    		JSONObject param = new JSONObject();
    		try {
				param.put("value", 1);
				zoneKey.setLabel(param.toString());
			} catch (JSONException e) {
			}
    		ReportExecutor.getInstance().submit(zoneKey);
       		mDialog.dismiss();
            }
        });
        
        m_RoutePathDisText.setOnClickListener(new OnClickListener() {
        	@Override
            public void onClick(View v) {
        		RouteStates(2);
        		ZoneKey zoneKey = new ZoneKey(5, 2);
        		JSONObject param = new JSONObject();
        		try {
					param.put("value", 0);
					zoneKey.setLabel(param.toString());
				} catch (JSONException e) {
				}
        		ReportExecutor.getInstance().submit(zoneKey);
        		mDialog.dismiss();

        	}
        });
        
        m_RoutePathDisLinear.setOnClickListener(new OnClickListener() {
       	@Override
           public void onClick(View v) {
       		RouteStates(2);
       		ZoneKey zoneKey = new ZoneKey(5, 2);
    		JSONObject param = new JSONObject();
    		try {
				param.put("value", 0);
				zoneKey.setLabel(param.toString());
			} catch (JSONException e) {
			}
    		ReportExecutor.getInstance().submit(zoneKey);
       		mDialog.dismiss();

       	}
       }); 
       
       mlayout.setOnClickListener(new OnClickListener() {

           @Override
           public void onClick(View v) {
               mDialog.dismiss();
           }
       });


		path_plan_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
    	
       mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mDialog.setContentView(mlayout);

        return mDialog; 
        
    } 
    /**
     * Applies and saves a mode without the change test of RouteMath, then paints the three tabs
     * when they exist: the chosen tab gets ui_panel_tab_foces and white text, the others black02
     * and grey. Index 1 leaves all three unselected.
     */
    private void RouteStates(int index){
    	 m_PathIndex = index;
	   	 NaviManager.getInstance().getMapController().setLegacyIndex(m_PathIndex);
	      NaviManager.getInstance().configureNavi(m_PathIndex);
	      final String[] titie_nav= EnaviAplication.getInstance().getResources().getStringArray(R.array.navi_set);
	      btn_title.setText("导航-"+titie_nav[m_PathIndex]);
	      EnaviAplication.getInstance().saveIntSetting(14, m_PathIndex);
       // The tab views exist only after getProMethod2 or getProMethodNew assigned them.
       if(m_RoutePathRecommedText != null && m_RoutePathTimeText !=null && m_RoutePathDisText !=null)
       {
            switch (index) {
            case 0:
            	m_RoutePathRecommedText.setBackgroundResource(R.drawable.black02);
            	m_RoutePathTimeText.setBackgroundResource(R.drawable.ui_panel_tab_foces);
            	m_RoutePathDisText.setBackgroundResource(R.drawable.black02);
            	m_RoutePathRecommedText.setTextColor(Color.rgb(104, 112, 120));
                m_RoutePathTimeText.setTextColor(Color.WHITE);
                m_RoutePathDisText.setTextColor(Color.rgb(104, 112, 120));                
                break;
            case 1:
            	m_RoutePathRecommedText.setBackgroundResource(R.drawable.black02);
            	m_RoutePathTimeText.setBackgroundResource(R.drawable.black02);
            	m_RoutePathDisText.setBackgroundResource(R.drawable.black02);
            	m_RoutePathRecommedText.setTextColor(Color.rgb(104, 112, 120));
                m_RoutePathTimeText.setTextColor(Color.rgb(104, 112, 120));
                m_RoutePathDisText.setTextColor(Color.rgb(104, 112, 120));                
                break;
            case 2:
            	m_RoutePathRecommedText.setBackgroundResource(R.drawable.black02);
            	m_RoutePathTimeText.setBackgroundResource(R.drawable.black02);
            	m_RoutePathDisText.setBackgroundResource(R.drawable.ui_panel_tab_foces);
            	m_RoutePathRecommedText.setTextColor(Color.rgb(104, 112, 120));
                m_RoutePathTimeText.setTextColor(Color.rgb(104, 112, 120));
                m_RoutePathDisText.setTextColor(Color.WHITE);
                break;
            case 3:
            	m_RoutePathTimeText.setBackgroundResource(R.drawable.black02);
            	m_RoutePathDisText.setBackgroundResource(R.drawable.black02);
            	m_RoutePathRecommedText.setBackgroundResource(R.drawable.ui_panel_tab_foces);
            	m_RoutePathTimeText.setTextColor(Color.rgb(104, 112, 120));
                m_RoutePathDisText.setTextColor(Color.rgb(104, 112, 120));
                m_RoutePathRecommedText.setTextColor(Color.WHITE);
                break;
            default :
                break;
            }
            m_RoutePathRecommedText.setPadding(0, 0, 0, 0);
            m_RoutePathTimeText.setPadding(0, 0, 0, 0);
            m_RoutePathDisText.setPadding(0, 0, 0, 0);
       }
    }
    
    /**
     * Paints the dialog of getProMethodNew: the congestion row from m_PathTrafficJam and one radio
     * choice among recommended (3), time (0) and distance (2). Index 1 changes only the congestion
     * row, and nothing happens before the dialog views are assigned.
     */
    private void RouteStates_new(int index){
        if(m_RoutePathRecommedText != null && m_RoutePathTimeText !=null && m_RoutePathDisText !=null){
        	
        	if(m_PathTrafficJam==1){
    			m_RoutePathGaosuLinear.setBackgroundResource(R.drawable.ui_navi_list_blue_bg);
    			m_RoutePathGaoSuIV.setImageResource(R.drawable.ui_navi_setting_check);
    			m_RoutePathGaoSuText.setTextColor(getResources().getColor(R.color.submit_onclick));
        	}else{
            	m_RoutePathGaosuLinear.setBackgroundResource(R.drawable.ui_list_bkg);
            	m_RoutePathGaoSuIV.setImageResource(R.drawable.ui_navi_setting_check_p);
            	m_RoutePathGaoSuText.setTextColor(Color.rgb(104, 112, 120));
        	}
        	
            switch (index) {
            case 0:
            	m_RoutePathRecommedLinear.setBackgroundResource(R.drawable.ui_list_bkg);
            	m_RoutePathTimeLinear.setBackgroundResource(R.drawable.ui_navi_list_blue_bg);
            	m_RoutePathDisLinear.setBackgroundResource(R.drawable.ui_list_bkg);
            	
            	m_RoutePathRecommedIV.setImageResource(R.drawable.ui_navi_setting_radio_p);
           		m_RoutePathTimeIV.setImageResource(R.drawable.ui_navi_setting_radio);
           		m_RoutePathDisIV.setImageResource(R.drawable.ui_navi_setting_radio_p);
           		
            	m_RoutePathRecommedText.setTextColor(Color.rgb(104, 112, 120));
                m_RoutePathTimeText.setTextColor(getResources().getColor(R.color.submit_onclick));
                m_RoutePathDisText.setTextColor(Color.rgb(104, 112, 120));                
                break;
            case 2:
            	m_RoutePathRecommedLinear.setBackgroundResource(R.drawable.ui_list_bkg);
            	m_RoutePathTimeLinear.setBackgroundResource(R.drawable.ui_list_bkg);
            	m_RoutePathDisLinear.setBackgroundResource(R.drawable.ui_navi_list_blue_bg);
            	
            	m_RoutePathRecommedIV.setImageResource(R.drawable.ui_navi_setting_radio_p);
           		m_RoutePathTimeIV.setImageResource(R.drawable.ui_navi_setting_radio_p);
           		m_RoutePathDisIV.setImageResource(R.drawable.ui_navi_setting_radio);
           		
            	m_RoutePathRecommedText.setTextColor(Color.rgb(104, 112, 120));
                m_RoutePathTimeText.setTextColor(Color.rgb(104, 112, 120));
                m_RoutePathDisText.setTextColor(getResources().getColor(R.color.submit_onclick));
                break;
            case 3:
            	m_RoutePathRecommedLinear.setBackgroundResource(R.drawable.ui_navi_list_blue_bg);
            	m_RoutePathTimeLinear.setBackgroundResource(R.drawable.ui_list_bkg);
            	m_RoutePathDisLinear.setBackgroundResource(R.drawable.ui_list_bkg);
            	
            	m_RoutePathRecommedIV.setImageResource(R.drawable.ui_navi_setting_radio);
           		m_RoutePathTimeIV.setImageResource(R.drawable.ui_navi_setting_radio_p);
           		m_RoutePathDisIV.setImageResource(R.drawable.ui_navi_setting_radio_p);
           		
            	m_RoutePathRecommedText.setTextColor(getResources().getColor(R.color.submit_onclick));
                m_RoutePathTimeText.setTextColor(Color.rgb(104, 112, 120));
                m_RoutePathDisText.setTextColor(Color.rgb(104, 112, 120));                
                break;
            default :
                break;
            }
            m_RoutePathRecommedText.setPadding(0, 0, 0, 0);
            m_RoutePathTimeText.setPadding(0, 0, 0, 0);
            m_RoutePathDisText.setPadding(0, 0, 0, 0);
            m_RoutePathGaoSuText.setPadding(0, 0, 0, 0);
       }
    }
    
    /**
     * One-button notice used for the empty-input and network-error dialogs; the button just closes
     * it and the search key is swallowed.
     */
    private Dialog getDialog(CharSequence s) {
    	CustomAlertDialog p = new CustomAlertDialog(this);
		p.setTitle(R.string.ui_notify);
		p.setMessage(s);
		p.setNegativeButtonRes(R.string.ui_center,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {}
				}).setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_SEARCH)
							return true;
						return false;
					}

                });
        return p;
    }
    /**
     * Builds the search dialog and points the static views at it. While the input is empty it
     * lists search history (LISTTYPE 0); typing starts a city suggestion search whose results
     * mSearch_Handler shows (LISTTYPE 1); submitting runs getSearch. Cancelling or dismissing it
     * reloads the recent places on the main list.
     */
    private Dialog getSearchDialog(final Activity act) {
        Dialog dialog = new Dialog(act,R.style.ActivityToTsTranslucent);
        View view = LayoutInflater.from(act).inflate(R.layout.ui_navipoisearch,null);
        view.findViewById(R.id.title_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
        act.getResources().getDisplayMetrics();
        m_lvPoiList = (ListView)view.findViewById(R.id.poilist);

        m_HisAdapterItem = new SearchResultAdapter(act);
        
        m_atvSearchInput = (EditText) view.findViewById(R.id.searchInput);
        m_atvSearchInput.setHintTextColor(Color.argb(130, 128, 128, 128));
        // 设置显示文字样式
        String hint = "";
        // The hint names the search area: "全国" while the start is pending, else city slot 2 of the
        // app, or a fixed fallback region when that slot is empty or reading it throws. The chosen
        // city's AC also becomes the map level used by searches.
        if (NaviManager.getInstance().getMapController().isStartPending()) {
        	hint = "全国";
        } else {
        	RegionNode cityInfo = null;
        	try{
        	 	if(m_App.getCityChoices().get(2)!=null){
        	 		cityInfo = (RegionNode) m_App.getCityChoices().get(2);
        	 	}else{
        	 		int provinceCode[]=new int[]{419031529,143659566};
        	 		cityInfo = new RegionNode((byte)0,"京","北京市","13824",110000,provinceCode,(short)0,(byte)1,(byte)1,(byte)0);
        	 	}
	        	}catch(Exception e){//此处主要防崩溃
	        		int provinceCode[]=new int[]{419031529,143659566};
	        		cityInfo = new RegionNode((byte)0,"京","北京市","13824",110000,provinceCode,(short)0,(byte)1,(byte)1,(byte)0);
	        	}
        	NaviManager.getInstance().getMapController().setMapLevel(cityInfo.AC);
        	hint = cityInfo.name;
        }
        // 定义默认HINT显示
        if(hint.length() > 8){
            // Names over 8 characters keep their first 7 plus "…", so a 10-character name shows as
            // 8 characters.
            hint = hint.substring(0, 7)+"…";
        }
        // For a city named 北京市 the hint reads "在北京市搜索", italic at 15dip.
        String text = "在"+hint+"搜索" ;
        SpannableString ss = new SpannableString(text);
        StyleSpan italic_style = new StyleSpan(Typeface.ITALIC);
        ss.setSpan(italic_style, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan font_style = new AbsoluteSizeSpan(15, true);
        ss.setSpan(font_style, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        m_atvSearchInput.setHint(ss);
        // The cached keyword is written and then replaced by the empty text set below, both before
        // the text watcher is attached, so neither call starts a suggestion search.
        if(AppState.keyword!=null)
        	m_atvSearchInput.setText(AppState.keyword);//根据之前缓存的keyword设置文本框显示
        m_atvSearchInput.setTextColor(act.getResources().getColor(R.color.defaulttextcolor));
        m_atvSearchInput.setPadding(0, 0, 0, 0);
        ImageButton btnSearch = (ImageButton) view.findViewById(R.id.btnSearch);
       
        m_atvSearchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		m_atvSearchInput.setText("");
		// 将光标移动至最后
		m_atvSearchInput.setSelection(m_atvSearchInput.getText().length());
		
		LISTTYPE  = 0;
		m_HisAdapter = new ImageTextAdapter(act, mSearch_Handler);
		// History is shown newest first, followed by a "清空历史记录" row; the text watcher repeats this
		// build when the input becomes empty.
		newstrings = ((EnaviAplication)act.getApplicationContext()).getSearchHistory();
			if(newstrings!=null && newstrings.size()>0){
				for(int index = newstrings.size()-1; index>=0; index--){
					m_HisAdapter.addItem(new IconTextItem(act.getResources().getDrawable(R.drawable.item_searchkey),
						newstrings.get(index),false, Color.rgb(104, 112, 120)));
				}
				m_HisAdapter.addItem(new IconTextItem(act.getResources().getDrawable(R.drawable.ui_route_history_delete),
						true,"清空历史记录",true, Color.rgb(104, 112, 120)));
				m_lvPoiList.setAdapter(m_HisAdapter);
				m_HisAdapter.notifyDataSetChanged();
				m_lvPoiList.setVisibility(View.VISIBLE);
				LISTTYPE = 0;
			}else{
				m_lvPoiList.setVisibility(View.GONE);
				LISTTYPE = 1;
			}
				
		m_atvSearchInput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Past INPUT_MAX_LENGTH (20) characters the text is cut to 20 and a toast shown;
				// the setText call runs this watcher again with the 20-character text.
				if (!TextUtils.isEmpty(s)) {
					if (s.length() > INPUT_MAX_LENGTH) {
						showMyToast();
						m_atvSearchInput.setText(s.subSequence(0, INPUT_MAX_LENGTH));
						// 将光标移动至最后
						m_atvSearchInput.setSelection(m_atvSearchInput.getText().length());
					}
					
					// Suggestions are keyed on the normalized text: input that normalizes to
					// nothing, or to the last searched key, sends no new query. A new query hides
					// the list until results arrive, clears b_StopSearchPre and sets LISTTYPE to
					// 1.
					CharSequence keyword = QueryTextUtils.normalizeText(s);
					if (!TextUtils.isEmpty(keyword)) {
						mLastInputKey = s.toString();
						if (TextUtils.isEmpty(mLastSearchKey) ||
							!mLastSearchKey.equals(keyword.toString())) {
							m_lvPoiList.setVisibility(View.GONE);
							// Typing clears the end-pending flag that getSearch sets before a
							// keyword search.
							NaviManager.getInstance().getMapController().setEndPending(false);

							b_StopSearchPre = false;
							LISTTYPE = 1;
							SearchManager.getInstance().startCitySearch(mSearch_Handler, keyword.toString());
							mLastSearchKey = keyword.toString();
						}
					}
				} else {
					// Empty input blocks late suggestion results and rebuilds the history list
					// from stored search history.
					b_StopSearchPre = true;
					m_HisAdapter.clear();
					m_HisAdapter.notifyDataSetChanged();
					newstrings = ((EnaviAplication)act.getApplicationContext()).getSearchHistory();
					if(newstrings!=null && newstrings.size()>0){
						for(int index = newstrings.size()-1; index>=0; index--){
							m_HisAdapter.addItem(new IconTextItem(act.getResources().getDrawable(R.drawable.item_searchkey),
								newstrings.get(index),false,Color.rgb(104, 112, 120)));
						}
						m_HisAdapter.addItem(new IconTextItem(act.getResources().getDrawable(R.drawable.ui_route_history_delete),
								true, "清空历史记录", true, Color.rgb(104, 112, 120)));
						m_lvPoiList.setAdapter(m_HisAdapter);
						m_HisAdapter.notifyDataSetChanged();
						m_lvPoiList.postInvalidate();
						m_lvPoiList.setVisibility(View.VISIBLE);
						LISTTYPE = 0;
					}else{
						m_lvPoiList.setVisibility(View.GONE);
						LISTTYPE = 1;
					}
				}
			}
			private void showMyToast() {
				toast.setText(R.string.ui_enavi_hint);
				toast.show();
			}
		});
		m_atvSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					getSearch();
					return true;
				}
				return false;
			}
		});
		m_lvPoiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// In this listener only suggestion rows lead to navigation: the place is added
					// to place records and its name to search history, reported with key, row and
					// city code, and passed to setNavi. The row is checked against list, which the
					// suggestion results replaced.
					if(LISTTYPE == 1){
						if(list != null && position<=list.size()-1){
							PoiBase templist = list.get(position);
							
							EnaviAplication enaviApp = ((EnaviAplication)act.getApplicationContext());
							enaviApp.addPoiRecord(templist, false);
							enaviApp.addSearchHistory((templist.name));
							 mPoiBase = templist;
							 
						     ZoneKey zoneKey = new ZoneKey(4, 4);
						     JSONObject param = new JSONObject();
						     try {
								param.put("key", m_atvSearchInput.getText().toString());
								param.put("index", position);
								param.put("citycode", NaviManager.getInstance().getMapController().getMapLevel());
								zoneKey.setLabel(param.toString());
							} catch (JSONException e2) {
							}
						     ReportExecutor.getInstance().submit(zoneKey);
						     setNavi(mPoiBase);
						}
					}

			}});

		btnSearch.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { 
				 getSearch();	
				     ZoneKey zoneKey = new ZoneKey(4, 2);
				     JSONObject param = new JSONObject();
				     try {
						param.put("key", m_atvSearchInput.getText().toString());
						param.put("citycode", NaviManager.getInstance().getMapController().getMapLevel());
						zoneKey.setLabel(param.toString());
					} catch (JSONException e) {
					}
				     ReportExecutor.getInstance().submit(zoneKey);
			}
		});
		ImageView Img_sound = (ImageView) view.findViewById(R.id.Img_sound);
		Img_sound.setVisibility(View.VISIBLE);
		// Unlike toOlaVoice, this voice button skips the permission check and fills the open
		// dialog instead of creating another.
		Img_sound.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					ZoneKey zoneKey = new ZoneKey(4, 1);
					ReportExecutor.getInstance().submit(zoneKey);
					VoiceRecognitionDialog.showVoiceDialog(NaviSearch.this,
							new RecognitionCallback() {

								@Override
								public void doAfter() {
									m_atvSearchInput.setText(DATA_BACK);
									m_atvSearchInput.setSelection(DATA_BACK.length());
									DATA_BACK = "";

								}
							}).show();

			}
		});

        dialog.setContentView(view);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				newstrings = ((EnaviAplication)act.getApplicationContext()).getSearchHistory();
				// 没有搜索历史时直接弹出输入法
				if(newstrings==null || newstrings.size()<=0){
					InputMethodManager imm = (InputMethodManager)m_atvSearchInput.getContext()  
				            .getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
        
        // Cancel also drops the cached dialog so the next showDialog rebuilds it; cancel and
        // dismiss both refresh the recent places.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				act.removeDialog(DIALOG_SEARCH_SHOW);
				initHistoryList();
			}
		});
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				initHistoryList();
			}
		});

        return dialog;
    }
    /**
     * Runs the keyword search for the text in the dialog. A pending suggestion search is cancelled
     * first so its results cannot change the list. Blank input shows dialog 84 and text that
     * normalizes to nothing shows 120, both from the base class; otherwise the keyword goes to
     * AppState.keyword and is searched in the current map-level city, reporting to m_Handler.
     */
    private  void  getSearch(){
		SearchManager.getInstance().cancelCitySearch();
		AppState.keyword = m_atvSearchInput.getText().toString();

		if (AppState.keyword == null || AppState.keyword.trim().equals("")) {
			showDialog(84);
			return;
		}else {
			AppState.keyword = QueryTextUtils.normalizeText(AppState.keyword).toString();
			if (TextUtils.isEmpty(AppState.keyword)) {
				showDialog(120);
				return;
			}
			// Marks the end point as pending before the search; the text watcher clears this flag
			// when a new suggestion search starts.
			NaviManager.getInstance().getMapController().setEndPending(true);
			NaviManager.getInstance().startRouteTask(
					m_Handler,
					NaviSearch.this,
					AppState.keyword,
					NaviManager.getInstance().getMapController().getMapLevel());
		}
    }
    /**
     * Same steps as getSearch for a keyword and city code passed in, as onCreate does for a
     * "navi_search_key" extra.
     */
    private  void  getSearch(String key, int city){
		SearchManager.getInstance().cancelCitySearch();
		AppState.keyword = key;

		if (AppState.keyword == null || AppState.keyword.trim().equals("")) {
			showDialog(84);
			return;
		}else {
			AppState.keyword = QueryTextUtils.normalizeText(AppState.keyword).toString();
			if (TextUtils.isEmpty(AppState.keyword)) {
				showDialog(120);
				return;
			}
			NaviManager.getInstance().getMapController().setEndPending(true);
			NaviManager.getInstance().startRouteTask(
					m_Handler,
					NaviSearch.this,
					AppState.keyword,
					city);
		}
    }
    
    /**
     * Searches a keyword from outside the dialog, such as a single voice recognition result. It
     * fills the input when a dialog was built, but unlike getSearch it neither cancels suggestion
     * searches nor sets the end-pending flag.
     */
    public void searchPoi(String keyword) {
    	if (keyword == null || keyword.trim().equals("")) {
			showDialog(84);
			return;
		}else {
			String tempKeyword = QueryTextUtils.normalizeText(keyword).toString();
			if (TextUtils.isEmpty(tempKeyword)) {
				showDialog(120);
				return;
			}
			if (m_atvSearchInput != null ) {
				m_atvSearchInput.setText(tempKeyword);
				m_atvSearchInput.setSelection(m_atvSearchInput.getText().length());
			}
			AppState.keyword = tempKeyword;
			NaviManager.getInstance().startRouteTask(m_Handler, NaviSearch.this, tempKeyword, NaviManager.getInstance()
					.getMapController().getMapLevel());
		}

    }
    /**
     * Shows the city of slot 2 on the city button, cut to fit: up to 5 characters in portrait or 8
     * in landscape, else the first len - 1 plus "...", so a 7-character name in portrait shows 4
     * characters and "...". The city's AC becomes the map level, and the nationwide flag is
     * decided before a pending start overrides the text with "全国".
     */
    private void setCity(){
    	
    	RegionNode cityInfo = (RegionNode) m_App.getCityChoices().get(2);//获取当前项城市
	    if (cityInfo == null){
	        cityInfo = new RegionNode("北京市",110000);
	    }
	    NaviManager.getInstance().getMapController().setMapLevel(cityInfo.AC);
	    String cityName = cityInfo.name;
	    int len = 5;
	    if (EnaviAplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            len = 8;
        }
	    if (cityName.length() <= len) {
            btn_changecity.setText(cityName);
        } else {
            StringBuilder mname = new StringBuilder();
            len--;
            mname.append(cityName.substring(0, len)).append("...");
            SpannableString ms = new SpannableString(mname.toString());
            btn_changecity.setText(ms);
        }
	    if (btn_changecity.getText().equals("全国")) {
        	NaviManager.getInstance().getMapController().setSearchActive(true);
        } else {
            NaviManager.getInstance().getMapController().setSearchActive(false);
        }
	    
	    if (NaviManager.getInstance().getMapController().isStartPending()) {
	    	// 搜索框在弹出搜索对话框之前尚未创建
	    	if (m_atvSearchInput != null) {
	    		m_atvSearchInput.setHint("在 全国 搜索");
	    	}
            btn_changecity.setText("全国");
        } else if (cityName.length()>8) {
    		String text = cityName.substring(0, 7)+"…";
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        setCity();//横竖屏切换需要重新调整UI
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Every result first drops the cached search dialog so it is rebuilt next time. Request codes
     * 520 and 521 retry setNavi with the last picked place; others branch on the result code, and
     * the voice (4096) and cancelled 515 cases return without calling super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		removeDialog(DIALOG_SEARCH_SHOW);
        switch (requestCode) {
            case 520:
                setNavi(mPoiBase);
                break;
            case 521:
                setNavi(mPoiBase);
                break;
            default:
                switch (resultCode){
                    case RESULT_OK:
                    	// Exactly one non-blank candidate is searched directly; otherwise the
                    	// candidates go to replaceRecentNames and dialog 109 from the base class
                    	// is shown.
                    	if (requestCode == 4096) {
                    		ArrayList<String> reRecognition = NaviManager.getInstance().getVoiceRecognition()
                    				.getVoiceRecognitionResult(requestCode, resultCode, data);
                    		if (reRecognition!=null && reRecognition.size() == 1 && reRecognition.get(0)!=null&& !reRecognition.get(0).trim().equals("")) {
                    			searchPoi(reRecognition.get(0));
                    			return;
                    		}
                    		NaviManager.getInstance().getMapController().replaceRecentNames(reRecognition);
                    		removeDialog(109);
                    		showDialog(109);
                    		return;
                    	}
                    	break;
                    case RESULT_CANCELED:
                    	if (requestCode == 515) {
                    		removeDialog(108);
                    		return;
                    	}
                    	break;
                    // A picked place arrives under "poi", is saved through saveDestination, and
                    // resetUI redraws both cards; data is read without a null check, so this
                    // result must carry an Intent.
                    case 286:
                    {
                    	Bundle bundle = data.getExtras();
                    	if (null != bundle && bundle.containsKey("poi")) {
                    		PoiBase poiBase = (PoiBase)bundle.getSerializable("poi");
                    		destinationInterface.saveDestination(poiBase);
                    		resetUI();
                    	}
                    	break;
                    }
                    // Result 8205 resumes the feature that needed an order, keyed by the request
                    // code feeFailed used: 8209 opens the secretary, 8210 runs the TTS check and
                    // sets status 16.
                    case 8205:
                    	switch (requestCode) {
        				case 8209:
        					NaviManager.getInstance().getShManager().callSistant(this);
        					break;
    					case 8210:
    						NaviManager.getInstance().setTtsHandler(m_oHandler);
        		            NaviManager.getInstance().getTtsEngine().checkSound(NaviManager.getInstance().resolveTtsPath(),
        		            		NaviManager.getInstance().getTtsResourceName());
        	            	m_iCurStatus = 16;
    						break;
    					default:
    						break;
            			}
                    	break;
                    default:
                    	if (requestCode == 517) {
                    		initHistoryList();
                    	}
                    	break;
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    /**
     * Loads the secretary for the current MDN, reporting to m_oHandler; without an MDN it shows
     * dialog 1794 from the DestinationFetchDialogs range instead.
     */
    private void getSistant_obtain() {
    	if (HttpHelper.mdn != null && !HttpHelper.mdn.equals("")) {
    		NaviManager.getInstance().getShManager().setHandler(m_oHandler);
    		NaviManager.getInstance().getShManager().startSistantLoad((Context) this);
    	} else {
    		showDialog(1794);
    	}
    }
	
    /**
     * Any key, including back from the title buttons, resets the route mode to 0 in the map
     * controller and navi configuration before the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		m_PathIndex = 0;
		NaviManager.getInstance().getMapController().setLegacyIndex(m_PathIndex);
		NaviManager.getInstance().configureNavi(m_PathIndex);
		return super.onKeyDown(keyCode, event);
    }

    /**
     * Common path for every chosen destination. With a location service whose GPS is off it shows
     * dialog 119 and stops. Otherwise it stores the end point, clears old destination and via
     * points, allows a new route, sets status 16 and either asks for an order (version "201", code
     * 8210) or starts the TTS sound check on m_oHandler. A null poi does nothing past the GPS
     * test.
     */
    private void setNavi(PoiBase poi) {
    	if (((EnaviAplication)getApplication()).getLocationService()!=null &&
    			!((EnaviAplication)getApplication()).getLocationService().isGpsEnabled()) {
    		removeDialog(119);
    		showDialog(119);
    		return;
    	}
    	if (poi != null) {
    		NaviManager.getInstance().getMapController().setEndFromPoi(poi);
    		m_bRoute = false;
    		m_App.clearDestPoint();
    		m_App.clearViaPoint();
    		
    		NaviManager.getInstance().getMapController().setRouteHidden(false);
	    	m_iCurStatus = 16;  
    		
        if(FeatureFlags.getVersionString().equals("201")){
				NaviManager.getInstance().getFeeManager().setHandler(m_oHandler);
				NaviManager.getInstance().getFeeManager().queryOrderIfEnabled((Context) this, 8210);
            } else {
                NaviManager.getInstance().setTtsHandler(m_oHandler);
	            NaviManager.getInstance().getTtsEngine().checkSound(NaviManager.getInstance().resolveTtsPath(),
	            		NaviManager.getInstance().getTtsResourceName());    		
			} 
    	}
	}

    
    private PowerManager.WakeLock mWakeLock = null;

    /**
     * Holds a screen-bright wake lock while positioning dialogs are up. Turning on releases a held
     * lock before acquiring so the hold count stays at one; turning off releases it and drops the
     * object, so the next call creates a new one.
     */
    private void setScreen(boolean bLight) {
    	if (mWakeLock == null) {
    		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
    		if (pm != null)
    			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
    					getPackageName());
    	}
    	if (mWakeLock != null) {
    		if (bLight) {
    			if (mWakeLock.isHeld())
    				mWakeLock.release();
    			mWakeLock.acquire();
    		} else {
    			if (mWakeLock != null && mWakeLock.isHeld()) {
    				mWakeLock.release();
    				mWakeLock = null;
    			}
    		}
    	}
    }
    
    /**
     * Track whether each local receiver is registered so it is unregistered at most once; the
     * timer, the receivers and the dialog cancel listeners all check them.
     */
    private boolean bRegister = false;
    private boolean bRegisterBeam = false;
    /**
     * Timeout of the current positioning request; replaced on each startPos2Route and cancelled
     * when a location arrives or the dialog is cancelled.
     */
    private Timer mGeoTimer = null;
    /**
     * Receives location broadcasts for a route request. With status bit 0x10 set only gps_loc is
     * accepted, so a network location cannot start navigation. A location stops the timer,
     * unregisters, closes the positioning dialogs and passes the "curloc" extra to
     * dealSucLoc2Route.
     */
    private BroadcastReceiver mLBReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;
			if ((m_iCurStatus & 0x10) > 0
					&& !intent.getAction().equals("gps_loc")) {
				return;
			}
			if (intent.getAction().equals("cur_loc")
					|| intent.getAction().equals("gps_loc")) {
				if (mGeoTimer != null) {
					mGeoTimer.cancel();
					mGeoTimer = null;
				}
				if (bRegister) {
					try {
						LocalBroadcastManager.getInstance(NaviSearch.this).unregisterReceiver(mLBReceiver);
						bRegister = false;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				removeDialog(DIALOG_POS_ING);
				removeDialog(DIALOG_POS_ING_GPS);
				setScreen(false);
				Location loc = intent.getParcelableExtra("curloc");
				dealSucLoc2Route(loc);
			}
		}
	};
	/**
	 * One-shot receiver for the previews: it unregisters on the first broadcast and hands its
	 * location, which may be null, to dealSucLoc2Beam; the timer unregisters it when nothing
	 * arrives.
	 */
	private BroadcastReceiver mLBReceiverBeam = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            if (bRegisterBeam) {
                LocalBroadcastManager.getInstance(NaviSearch.this).unregisterReceiver(mLBReceiverBeam);
                bRegisterBeam = false;
            }
			Location loc = intent.getParcelableExtra("curloc");
            dealSucLoc2Beam(loc);
        }
    };    
    /** 算路的定位回调 *****/
    private void dealSucLoc2Route(Location loc) {
        // With bit 0x10 of MapNaviState set the location only opens MapActivity with intent 258,
        // clearing bit 0x20 first. Otherwise one route is started per request (m_bRoute) and only
        // for positive latitude and longitude: the location becomes anchor and start, old paths
        // and waypoints are cleared, the mode comes from settings 14 and 41, and loading begins
        // with m_iCurStatus.
        if (loc != null) {
        	removeDialog(DIALOG_POS_ING_GPS);
			removeDialog(DIALOG_POS_ING);
			
			if ((MapNaviState.getState() & 0x10L) > 0L) {
				if (0L < (MapNaviState.getState() & 0x20L)) {
					MapNaviState.clearState(32L);
				}
				NaviManager.getInstance().getMapController().setCalculating(false);
				Intent intent = new Intent(this, MapActivity.class);
				intent.putExtra("intent", 258);
				startActivity(intent);
			} else if (!m_bRoute && loc != null && loc.getLatitude() > 0.0 && loc.getLongitude() > 0.0) {
				m_bRoute = true;
				int speed = (int)loc.getSpeed();
				GemoPoint startPoi = new GemoPoint((int) loc.getLongitude(),
						(int) loc.getLatitude(),
						MapConstants.getLocationSourceType(loc), 3);
				long time = loc.getTime();
				double altitude = loc.getAltitude();
				NaviManager.getInstance().getMapController().setAnchorPoint(startPoi);
				NaviManager.getInstance().getMapController().setMyLocationStart(startPoi);
				// Dialog 1281 falls in the NaviEngineDialog range of onCreateDialog.
				showDialog(1281);

				NaviManager.getInstance().getMapController().getStartGemo();
				NaviManager.getInstance().getNaviInterface().setNavi_Handler(m_oHandler);
				GemoPoint mStartPOI = new GemoPoint(startPoi);
				mStartPOI.SetGemoPointSetNameL("我的位置", null, null, -1);
				NaviManager.getInstance().getDataLoader().setRoute(1, 1, 400000);
				mStartPOI.SetMapFlowSource(NaviManager.getInstance().getDataLoader().getFlowType(),
						 NaviManager.getInstance().getDataLoader().getSourceStartType());
				mStartPOI.SetGemoPointProcess(loc.getSpeed(),loc.getAccuracy(),loc.getBearing(),loc.getTime());
				
				GemoPoint end = NaviManager.getInstance().getMapController().toGemoPoint(NaviManager.getInstance().getMapController().getEndPoi());
				end.SetMapFlowSource(NaviManager.getInstance().getDataLoader().getFlowType(),NaviManager.getInstance().getDataLoader()
						.getSourceEndType());
				// Old path data, both waypoint markers and both variants of slot 0 are cleared before loading,
				// so the new route is not drawn over the previous one.
				NaviManager
						.getInstance().getNaviInterface().VNInterfaceDeleteAllPathData();
				NaviManager.getInstance().getMapInfo().removeFirstWaypoint(false);
				NaviManager.getInstance().getMapInfo().removeFirstWaypoint(true);
				NaviManager.getInstance().getMapController().clearSlot(0, false);
				NaviManager.getInstance().getMapController().clearSlot(0, true);
				// Setting 41 being non-zero turns the congestion option on for this load.
				NaviManager.getInstance().configureNaviByMode(
						((Integer) EnaviAplication.getInstance().getIntSettings().get(Integer.valueOf(14))).intValue(),
						((Integer) EnaviAplication.getInstance().getIntSettings().get(Integer.valueOf(41))).intValue() != 0);
				NaviManager.getInstance().getNaviInterface().VNInterfaceLoadNaviData(m_iCurStatus,
						mStartPOI, end);
			}
		}
    }
    /**
     * Gets a location for a route (flag 0) or a preview (flag 1). A recent location is used at
     * once, and with bGPSOnly only a gps one counts. Otherwise it registers the matching receiver
     * once, starts the network location service unless GPS-only, shows a positioning dialog for
     * routes and arms a timer whose length comes from setting 26.
     */
    private void startPos2Route(boolean bGPSOnly, final int flag) {
        if (((EnaviAplication)getApplication()).getLocationService() != null) {
        	Location location = ((EnaviAplication)getApplication()).getRecentLocation();
        	if(location!=null && ((bGPSOnly && location.getProvider().equals("gps")) || !bGPSOnly)){//bGPSOnly为true时只接受GPS定位
        		if(flag==1){
        			dealSucLoc2Beam(location);
        		}else dealSucLoc2Route(location);
        		return;
            }
            // gps_loc is listened for when GPS-only or when a route request runs with status bit
            // 0x10; cur_loc in every case.
            IntentFilter iFilter = new IntentFilter();
            if (bGPSOnly || (flag == 0 && (m_iCurStatus & 0x10) > 0)) {
                iFilter.addAction("gps_loc");
            }
            iFilter.addAction("cur_loc");
            if(flag==1){
            	if(!bRegisterBeam){
	                LocalBroadcastManager.getInstance(this)
	                    .registerReceiver(mLBReceiverBeam, iFilter);
	                bRegisterBeam = true;
            	}
            }else{
	            if (!bRegister) {
	            	try{
	                LocalBroadcastManager.getInstance(this)
	                    .registerReceiver(mLBReceiver, iFilter);
	                bRegister = true;
	            	}catch(Exception e){
	            		e.printStackTrace();
	            	}
	            }
            }
            if (!bGPSOnly) {
            	((EnaviAplication)getApplication()).startCnetLocationService();
            }

            // 定位超时时长(秒)，按设置项26选择
            final long intervals[] = { 30, 60, 120, 180};
            // Any earlier timer is cancelled, so only the newest request can time out.
            if (mGeoTimer != null) {
                mGeoTimer.cancel();
                mGeoTimer = null;
            }
            mGeoTimer = new Timer();
			if (flag == 0) {
				if (bGPSOnly) {
					removeDialog(DIALOG_POS_ING_GPS);
					showDialog(DIALOG_POS_ING_GPS);
				} else {
					removeDialog(DIALOG_POS_ING);
					showDialog(DIALOG_POS_ING);
				}
			}
			// Setting 26 picks the interval index, 0 when absent; a value of 2 gives 120 * 1000 =
			// 120000 ms.
			int m_iIsTimeShort = NaviManager.getInstance().getMapActivity().m_App.getIntSettings().containsKey(Integer.valueOf(26))
					? ((Integer) NaviManager.getInstance().getMapActivity().m_App.getIntSettings().get(Integer.valueOf(26))).intValue() : 0;
			// Runs on the Timer thread: unregisters both receivers and, for route requests, posts
			// the timeout to mTimeOutHandler, which shows DIALOG_POS_TIMEOUT. Preview requests end
			// without a message.
			mGeoTimer.schedule(new TimerTask() {
				public void run() {
					if (bRegister) {
						try {
							LocalBroadcastManager.getInstance(NaviSearch.this).unregisterReceiver(mLBReceiver);
							bRegister = false;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (bRegisterBeam) {
						try {
							LocalBroadcastManager.getInstance(NaviSearch.this).unregisterReceiver(mLBReceiverBeam);
							bRegisterBeam = false;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (flag != 1) {
						mTimeOutHandler.removeMessages(MSG_POS_TIMEOUT_ROUTE);
						mTimeOutHandler
								.sendEmptyMessage(MSG_POS_TIMEOUT_ROUTE);
					}
				}
			}, intervals[m_iIsTimeShort] * 1000);
        }
    }

	/**
	 * Overrides dispatchMessage and wraps its work in runOnUiThread, so the dialog calls run on
	 * the UI thread and are skipped once the activity is finishing.
	 */
	private Handler mTimeOutHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg){
			switch(msg.what){
			case MSG_POS_TIMEOUT_ROUTE :
				runOnUiThread(new Runnable(){
					public void run() {
						if (!NaviSearch.this.isFinishing()){
							removeDialog(DIALOG_POS_ING);
							removeDialog(DIALOG_POS_ING_GPS);
							setScreen(false);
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
	 * Only the idle state acts: while AppState.ready is false it just sets it, and on later idle
	 * states it calls getSistant_obtain.
	 */
	private BroadcastReceiver Callreceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String tel = intent.getStringExtra("state");
			
			if(TelephonyManager.EXTRA_STATE_OFFHOOK.equals(tel)){
				
			}else if(TelephonyManager.EXTRA_STATE_RINGING.equals(tel)){
				
			}else if(TelephonyManager.EXTRA_STATE_IDLE.equals(tel)){
				// 首次空闲状态只做标记
				if(AppState.ready) {
				    getSistant_obtain();
				}else
				    AppState.ready = true;
			}
		}
	};
	/**
	 * Cancels suggestion searches so no result reaches the handler after destruction, and
	 * unregisters the phone-state receiver from onCreate.
	 */
	@Override
    public void onDestroy() {
    	SearchManager.getInstance().cancelCitySearch();
        super.onDestroy();
        unregisterReceiver(Callreceiver);//卸载监听
    }
	/**
	 * Handler behind m_oHandler. handleMsg offers each message to shared controllers in a fixed
	 * order and stops at the first that accepts it; only then does it try its own cases for city,
	 * list, preview and fee messages.
	 */
	class NHandler  extends ActivityHandler{

		public NHandler(Activity act) {
			m_oAct = act;
		}
		@Override
		public boolean handleMsg(Message msg) {
			if (m_oAct != null && (m_oAct == null || !m_oAct.isFinishing())) {
				if(LoginController.handleMessage(msg, m_oAct,m_oHandler)) {
					return true;
				} else if (SistantMessageHandler.handleMessage(msg, m_oAct, m_oHandler)) {
					return true;
				} else if (UpdateController.handleUpdateMessage(msg, m_oAct, m_oHandler)) {
					return true;
				} else if (UpdateController.handleProgressMessage(msg, m_oAct)) {
					return true;
				} else if (TtsVoiceManager.handleMessage(msg, m_oAct)) {
					return true;
				} else if (VNInterface.handleMessageGetData(msg, m_oAct, NaviManager.getInstance().getNaviInterface())) {
					EnaviAplication enaviAplication = (EnaviAplication) NaviManager.getInstance()
							.getContext().getApplicationContext();
					if ((msg.what == 1280 && msg.arg1 == 1)) {
						/**
						 * 算路成功需要置算路起终点，以防算路的途中取消算路，起终点的设置
						 */
						PoiBase start = NaviManager.getInstance().getMapController().getStartPoi();
						PoiBase end = NaviManager.getInstance().getMapController().getEndPoi();
						NaviManager.getInstance().getMapController().setAltEndpoints(start, end);
						NaviManager.getInstance().getMapController().setPending(true);
						// MapNaviState.setState receives m_iCurStatus, 16 after setNavi;
						// dealSucLoc2Route and handlerTTSMsg branch on bit 0x10 of MapNaviState.
						MapNaviState.setState((long) m_iCurStatus);
						// 开始算路成功之后要为路书列表赋值
						NaviManager.getInstance().getMapController().buildNaviRouteList();
						// Bit 0x20 of m_iCurStatus resets the route step and redraws the map;
						// without it only the calculating flag is cleared.
						if ((m_iCurStatus & 0x20) > 0) {
							NaviManager.getInstance().getMapController().setRouteStep(-1);
							NaviManager.getInstance().getMapInfo().refresh();
						} else {
							NaviManager.getInstance().getMapController().setCalculating(false);
						}
					} else if (msg.what == 1280
							&& (msg.arg1 == 2 || msg.arg1 == 3 || msg.arg1 == 4
							|| msg.arg1 == 7 || msg.arg1 == 8 || msg.arg1 == 9
							|| msg.arg1 == 5 || msg.arg1 == 6)) {
						// 算路失败
						NaviManager.getInstance().getMapController().setPending(false);
						NaviManager.getInstance().getMapController().setRouteStep(-1);
					}

					return true;
				} else if (handleMessageNavi(msg, m_oAct, NaviManager.getInstance().getNaviInterface())) {
					return true;
				} else if (TtsMessageController.dispatchDialog(msg, m_oAct)) {
					return true;
				} else if (handlerTTSMsg(msg, m_oAct)) {
					return true;
				}
				switch (msg.what) {
				// 2305 stores the picked region in city slot 2 and redraws the button; 2306 shows
				// nationwide.
				case 2305:
					m_App.setCity((RegionNode) msg.obj, 2);
					setCity();
					return true;
				case 2306:
					btn_changecity.setText("全国");
					return true;
				// Uses the position saved by the last ItemClick.
				case 3866:
					setNavi(list.get(mPosition));
					return true;
				// 3870 and 3871 break rather than return, so handleMsg returns false after
				// ItemClick.
				case 3870:
					ItemClick(msg.arg1);
					break;
				case 3871:
					ItemClick(msg.arg1);
					break;
				case 3879:
					resetUI_Beam();
					return true;
				// msg.obj carries the request code that started the order query: 8209 for the
				// secretary, 8210 for navigation.
				case 8196:
					int feeRequestCode = (Integer)msg.obj;
					switch (feeRequestCode) {
					case 8209:
						feeSecretary();
						break;
					case 8210:
						feeRealTimeNaiv();
						break;
					default:
						break;
					}
					return true;
				// Checks the fee flag for that feature: "0" lets it proceed, anything else opens a
				// purchase screen with the same request code, whose result 8205 is handled in
				// onActivityResult.
				case 8197:
					FeeFunctionPoint feeItem = NaviManager.getInstance().getFeeHelper();
					feeRequestCode = (Integer)msg.obj;
					switch (feeRequestCode) {
					case 8209:
						if ("0".equals(feeItem.getFeeSecretary())) {
							feeSecretary();
						} else {
							feeFailed(msg);
						}
						break;
					case 8210:
						if ("0".equals(feeItem.getFeeRealTimeNavi())) {
							feeRealTimeNaiv();
						} else {
							feeFailed(msg);
						}
						break;
					default:
						break;
					}
					return true;
				case 8198:
					CustomToast.makeToast(NaviSearch.this, "网络暂时无法连接，请稍后再试！", Toast.LENGTH_SHORT).show();
					return true;
				default:
					break;
				}
			}
			return false;
		}
		/**
		 * For what 1280 with arg1 0 it sends the end position and a config id, picked by bit 0x20
		 * of MapNaviState, to the stat manager; it returns false even then.
		 */
		public boolean handleMessageNavi(Message msg, Activity act, VNInterface navi) {
			if (act != null && (act == null || !act.isFinishing()) && msg.what == 1280) {
				switch (msg.arg1) {
					case 0:{
						GemoPoint gp = NaviManager.getInstance().getNaviInterface().VNInterfaceGetEndPos();
						int configId = 0;
						if ((MapNaviState.getState() & 0x20L) > 0L) {
							configId = NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviConfigID(true);
						} else {
							configId = NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviConfigID(false);
						}
						NaviManager.getInstance().getStatManager().updatePosition(gp.x, gp.y, configId);
					}
					break;
					default:
					break;
				}
			}
			return false;
		}
		
		/**
		 * Consumes 1538 to 1540 and returns false for everything else. 1539 and 1540 start
		 * positioning for a route directly while bit 0x10 is set, open MapActivity when no
		 * calculation runs and bit 0x80 is set, or otherwise start positioning; with status 16
		 * m_bRoute is cleared first so the next location can load a route.
		 */
		public boolean handlerTTSMsg(Message msg, Activity act) {
			boolean result = true;
			switch (msg.what) {
				case 1538:{
					break;
				}
				case 1539:
				case 1540:{
						// 定位未成功前需要先定位再算路
						if(0L < (MapNaviState.getState() & 0x10L)){
							startPos2Route(false, 0);
							break;
						}
						long navState = MapNaviState.getState();
						
						if (!NaviManager.getInstance().getMapController().isCalculating() && ((0L != (navState & 0x10L) || 0L != (navState & 0x80L) )))
						{
							if (0L < (navState & 0x20L)) {
								MapNaviState.clearState(32L);
							}
							Intent intent = new Intent(act, MapActivity.class);
							intent.putExtra("intent", 258);
							act.startActivity(intent);
							break;
						}
						if (m_iCurStatus != 16) {	
							startPos2Route(false,0);
							break;
						}
						m_bRoute = false;
						startPos2Route(false,0);
					break;
				}
				default:{
					result = false;
					break;
				}
			}
			return result;
		}
		/**
		 * Removes dialog 108 before opening the secretary once the order check passed.
		 */
		private void feeSecretary() {
			removeDialog(108);
			NaviManager.getInstance().getShManager().callSistant(NaviSearch.this);
		}
		/**
		 * Same TTS check and status 16 as setNavi, run once an order for navigation is confirmed.
		 */
		private void feeRealTimeNaiv(){
			NaviManager.getInstance().setTtsHandler(m_oHandler);
			NaviManager.getInstance().getTtsEngine().checkSound(NaviManager.getInstance().resolveTtsPath(),
					NaviManager.getInstance().getTtsResourceName());
			m_iCurStatus = 16;
		}
		/**
		 * Opens BuyActivity when HttpHelper.cxcc is "0" and BuyForGnetActivity otherwise; the
		 * request code from msg.obj lets onActivityResult resume the right feature.
		 */
		private void feeFailed(Message msg){
			Intent intent = new Intent();
			if(HttpHelper.cxcc.equals("0")){
				intent.setClass(NaviSearch.this, BuyActivity.class);
				intent.putExtra("CHECK_FEE", true);
				startActivityForResult(intent, ((Integer)msg.obj).intValue());
			}else{
				intent.setClass(NaviSearch.this, BuyForGnetActivity.class);
				intent.putExtra("CHECK_FEE", true);
				startActivityForResult(intent, ((Integer)msg.obj).intValue());
			}
		}
	}
	
	@Override
	protected void saveData() {
	}
	/**
	 * Handles the answer to dialog 146 for the type stored in destinationInterface. Keyword, map,
	 * collection and history sources open a screen to pick a place; ONE_KEY_CREATE adds the
	 * desktop shortcut and navigates; ONE_KEY_CANCEL marks the type as handled so later card taps
	 * navigate directly, then navigates.
	 */
	@Override
	public void onDestiantionSetBack(SetBackSource source) {
		removeDialog(145);
		if (SetBackSource.KEY_WORD == source) {
			Intent intent1 = new Intent();
        	intent1.setClass(NaviSearch.this, RoutePoiSearch.class);
        	intent1.putExtra("entry", "NaviSearch");
        	intent1.putExtra("PoiListType", 0);
        	intent1.putExtra("type", 2);
			startActivityForResult(intent1, 0);
		} else if (SetBackSource.MAP_POI == source) {
			Intent intent1 = new Intent();
			if((MapNaviState.getState() & 0x10000L) > 0L) {
        		MapNaviState.clearState(65536L);
        	}
			NaviManager.getInstance().getMapController().setLastQuery("NaviSearchDestiNation");
			intent1.putExtra("intent", MSG_ACT_RC_DESTINATION);
			intent1.setClass(NaviSearch.this, MapActivity.class);
			startActivity(intent1);
		} else if (SetBackSource.COLLECTION == source) {
			Intent intent = new Intent(this, CollectionList.class);
	        intent.putExtra("PoiListType", 3);
	        intent.putExtra("type", 2);
	        intent.putExtra("entry", "NaviSearch");
	        startActivityForResult(intent, 0);
		} else if (SetBackSource.HISTORY == source) {
			Intent intent = new Intent(this, HistoryList.class);
	        intent.putExtra("PoiListType", 2);
	        intent.putExtra("type", 2);
			intent.putExtra("entry", "NaviSearch");
			startActivityForResult(intent, 0);
		} else if (SetBackSource.ONE_KEY_CREATE == source) {
			DestinationType type = NaviManager.getInstance().getDataManager(this).getType();
			if (type == DestinationType.HOME) {
				ShortcutHelper.addHomeShortcut(EnaviAplication.getInstance());
				poiBase = NaviManager.getInstance().getDataManager(this).queryHome();
				setNavi(poiBase);
			} else if (type == DestinationType.COMPANY) {
				ShortcutHelper.addCompanyShortcut(EnaviAplication.getInstance());
				poiBase = NaviManager.getInstance().getDataManager(this).queryCompany();
				setNavi(poiBase);
			}
			
		} else if (SetBackSource.ONE_KEY_CANCEL== source) {
			DestinationType type = NaviManager.getInstance().getDataManager(this).getType();
			if (type == DestinationType.HOME) {
				destinationInterface.setOperated(DestinationType.HOME, true);
				poiBase = NaviManager.getInstance().getDataManager(this).queryHome();
				setNavi(poiBase);
			} else if (type == DestinationType.COMPANY) {
				destinationInterface.setOperated(DestinationType.COMPANY, true);
				poiBase = NaviManager.getInstance().getDataManager(this).queryCompany();
				setNavi(poiBase);
			}
		}
	}
	/**
	 * Packs a place for a one-key navigation intent. x and y are divided by 3.6E06, so x =
	 * 419040000 gives lon 116.4; name and address are added only when non-empty, and a null poi
	 * gives an empty Bundle.
	 */
	private Bundle generateBundle(PoiBase poi) {
		Bundle bundle = new Bundle();
		if (null != poi) {
			float lon = (float) (poi.x / 3.6E06);
			float lat = (float) (poi.y / 3.6E06);
			bundle.putFloat("lon", lon);
			bundle.putFloat("lat", lat);
			if (!TextUtils.isEmpty(poi.name)) {
				bundle.putString("name", poi.name);
			}
			if (!TextUtils.isEmpty(poi.address)) {
				bundle.putString("address", poi.address);
			}
			bundle.putInt("code", 3);
			bundle.putInt("navi_set", 0);
			bundle.putString("navi_type", NaviIntentHandler.NAVI_ONEKEY_TYPE);
		}
		return bundle;
	}

	/**
	 * PermissionManager gets the first chance; when it returns false, request 124 retries voice
	 * input if the pending request was for "语音输入".
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions,
										   @NonNull int[] grantResults)
	{
		if (!PermissionManager.getInstance().onRequestPermissionsResult(this,
				requestCode, permissions, grantResults, mHashCode))
		{
			int hashCode = 0;
			switch (requestCode) {
				case 124:
					hashCode = "语音输入".hashCode();
					if (mHashCode == hashCode)
					{
						toOlaVoice();
					}
					break;

				default:
					break;
			}
		}
	}
  //读取电话状态
	private void registerCallStateReceiver()
	{
		// Uses context registration rather than LocalBroadcastManager, paired with
		// unregisterReceiver in onDestroy; delivery of this broadcast requires the
		// READ_PHONE_STATE permission.
		IntentFilter filter = new IntentFilter();
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		registerReceiver(Callreceiver, filter);
	}

}
