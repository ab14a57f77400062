/*
 * Shows a "More" screen of point-of-interest category tiles and runs the searches they start. Most
 * tiles report an analytics key and start a type-code search through NaviManager. The result comes
 * back to NHandler, which opens MoreAroundList with the data. Intent extras at startup can start a
 * keyword, type-code or category search at once. A keyword search dialog offers history, voice
 * input and a result list fed by mSearch_Handler. The bus-stop tile sends an HTTP request built
 * from AppState.endPoi. The search conditions (m_strOSA, m_strCType, m_strTypeName) and the global
 * AppState.lastQuery are overwritten by every search path.
 */
package com.evleria.enavi.Act;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.ActivityHandler;
import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.MapActivity;
import com.evleria.pubobj.RegionNode;
import com.evleria.pubobj.PoiBase;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.tools.XmlResponseParser;
import com.evleria.widget.IconTextItem;
import com.evleria.widget.ImageTextAdapter;
import com.evleria.widget.PaddingFixer;
import com.evleria.widget.PoiListItem;
import com.evleria.widget.SearchResultAdapter;
import com.evleria.widget.SingleGearLoadingDialog;
import com.evleria.widget.CustomToast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppState;
import unnamed.RequestParams;
import unnamed.CommonDialogs;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import unnamed.ProductBanners;
import unnamed.QueryTextUtils;
import unnamed.RecognitionCallback;
import unnamed.ReportExecutor;
import unnamed.RequestError;
import unnamed.Response2;
import unnamed.SearchManager;
import unnamed.SearchResult;
import unnamed.StreamRequest;
import unnamed.TtsVoiceManager;
import unnamed.UpdateController;
import unnamed.UpdateDialogs;
import unnamed.VoiceRecognitionDialog;
import unnamed.ZoneKey;

/**
 * 更多
 */
public class MapPanelMoreAct extends BaseActivity implements OnClickListener
{
	/**
	 * Reused for the input-length hint in the search dialog's text watcher. It is created at the
	 * end of onCreate, so it exists before any dialog can be shown.
	 */
	private Toast toast = null;
	
	/**
	 * 是否点击 车机导航 类别
	 */
	private boolean isASearchByType = true;
	/**
	 * 以我为中心 标识符
	 */
	private boolean bIsMyPos = false;
	/**
	 * 是否是上一次查询检索结果...
	 */
	private boolean bIsPreAround = false;
	/**
	 * 第一次定位标识符
	 */
	private boolean m_bFirstLoc = false;
	
	/**
	 * 是否是进行的公交站的查询
	 */
	private boolean isBusSearch = false;
	/**
	 * 是否是在详情页的车机导航查询
	 */
	private boolean isCarsistantSearch = false;
	
	
	/**搜索后的数据*/
	private SearchResult mASearchData;
	/**挑的关键字*/
	private String m_strOSA = null;
	/**类别--可能为null*/
	private String m_strCType = null;
	/**类别名称*/
	private String m_strTypeName = null;
	/**原始关键字*/
	private String m_strPoiKey =null;

	
	DisplayImageOptions options;
	
	//更多
	ImageButton IBTitleLeft;
	/**
	 * Title bar widgets, looked up in initView. The right button is hidden there and the back
	 * button shows a back icon.
	 */
	TextView TVTitle;
	ImageButton  IBTitRight;
	/**
	 * Each category block is a RelativeLayout header plus TextView cells, named by row and column
	 * digits. The header and each cell map to their own code in onClick.
	 */
	RelativeLayout RLStation;
	TextView TVStation00;
	TextView TVStation01;
	TextView TVStation10;
	RelativeLayout RLHotel;
	TextView TVHotel00;
	TextView TVHotel01;
	TextView TVHotel02;
	TextView TVHotel10;
	TextView TVHotel11;
	RelativeLayout RLFood;
	TextView TVFood00;
	TextView TVFood01;
	TextView TVFood02;
	TextView TVFood10;
	TextView TVFood11;
	TextView TVFood12;
	TextView TVFood20;
	TextView TVFood21;
	RelativeLayout RLFun;
	TextView TVFun00;
	TextView TVFun01;
	TextView TVFun02;
	TextView TVFun10;
	TextView TVFun11;
	TextView TVFun12;
	RelativeLayout RLCar;
	TextView TVCar00;
	TextView TVCar01;
	TextView TVCar02;
	TextView TVCar10;
	TextView TVCar11;
	RelativeLayout RLScenic;
	TextView TVScenic00;
	TextView TVScenic01;
	TextView TVScenic10;
	TextView TVScenic11;
	RelativeLayout RLLife;
	TextView TVLife00;
	TextView TVLife01;
	TextView TVLife02;
	TextView TVLife10;
	TextView TVLife11;
	TextView TVLife12;
	RelativeLayout RLTraffic;
	TextView TVTraffic00;
	TextView TVTraffic10;
	TextView TVTraffic20;
	TextView TVTraffic21;

	
	/**
	 * Loading dialog for the bus-stop request. findBus creates it after queueing the request, and
	 * either response listener dismisses it and sets it to null.
	 */
	SingleGearLoadingDialog progressSearch;
	
	public boolean isASearchByType() {
		return isASearchByType;
	}

	public void setAroundSearchByType(boolean isASearchByType) {
		this.isASearchByType = isASearchByType;
	}

	/**
	 * 系统注册handler
	 */
	private Handler sysRegHandler = new Handler(){
		// Turns message codes into a follow-up screen or a toast. Unlisted codes fall through to
		// the base Handler.
		public void handleMessage(Message message) {

			// The isFinishing check keeps toasts and activity starts away from an activity that is
			// closing.
			if(MapPanelMoreAct.this==null || MapPanelMoreAct.this.isFinishing()){
				return;
			}

			switch (message.what) {
			case 589829:		
				Intent intent = new Intent();
				// Only the exact string "0" opens RegisterByPhoneNumber. Any other value opens
				// LoadActivity.
				if(HttpHelper.cxcc.equals("0"))
				{
					intent.setClass(MapPanelMoreAct.this, RegisterByPhoneNumber.class);
				}
				else
				{
					intent.setClass(MapPanelMoreAct.this, LoadActivity.class);
				}
				startActivity(intent);	
				break;
			case 589826:
				CustomToast.makeToast(MapPanelMoreAct.this, "网络访问超时，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			case 589825:
			case 589828:
				CustomToast.makeToast(MapPanelMoreAct.this, "网络访问失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			}
			
			super.handleMessage(message);
		}
	};
	
	/**
	 * 车机导航
	 */
	private void goToCarSistant() {
		// Reports event 2200005 with one empty parameter, then opens the target with
		// AppState.companyPoi. initForBundle may have set that POI from the "aroundpoi" extra.
		RequestParams params = new RequestParams();
		params.append("");
		NaviManager.getInstance().reportEvent(2200005, params);
		ProductBanners.openCarSistant(this, AppState.companyPoi);
	}
	

	/**
	 * Local dialog ids stay below 80, so onCreateDialog reaches its own switch without first
	 * asking CommonDialogs.
	 */
	private static final int DIALOG_EMPTY = 5;  //btn -> 搜索
	private static final int DIALOG_SET_CENTER = 7;  //btn -> 以我为中心


	/**
	 * 无地点结果
	 */
	public static final int DIALOG_AROUND_NO_RESULT = 11;

	
	

	
	/**
	 * Used by mTimeOutHandler, which swaps the positioning dialog for the timeout dialog.
	 */
	private static final int DIALOG_POS_ING = 13;
	private static final int DIALOG_POS_TIMEOUT = 14;
	
	private static final int DIALOG_SEARCH_SHOW = 15;


	private static final int DIALOG_SEARCH_KEY_ERR = 16;//没有有效内容
	

	/**
	 * Created lazily by setScreen and set back to null when keeping the screen on is turned off.
	 */
	private PowerManager.WakeLock mWakeLock = null;
	
	/**
	 * 开始处理 Intent Extras 数据
	 */
	private void initForBundle()
	{
		
		// Only one search request is honoured, checked in this order: "typeName", then "typeCode",
		// then "ctype". "aroundpoi" is read before all of them.
		Bundle myBundle = getIntent().getExtras();
		if (myBundle == null )
		{			
			return;
		}
		if(myBundle.containsKey("aroundpoi")){
			// Stored globally before any search starts, so getASearchByKey can add it to the POI
			// records afterwards.
			AppState.companyPoi=(PoiBase)myBundle.getSerializable("aroundpoi");
		}
		// 类名条件搜索请求
		if (myBundle.containsKey("typeName"))
		{
			String strTypeName = myBundle.getString("typeName");
			// 设置搜索条件并发出搜索请求
			getASearchByKey(strTypeName);
		}
		// 类型码的条件搜索请求
		else if(myBundle.containsKey("typeCode"))
		{
			isCarsistantSearch = false;
			isBusSearch = false;
			// 设置搜索条件并发出搜索请求
			m_strOSA = String.valueOf(myBundle.getInt("typeCode"));
			m_strTypeName = null;
			m_strCType = null;
			
			// NHandler's success case checks this flag to decide whether to add AppState.lastQuery
			// to the search history.
			NaviManager.getInstance().getMapController().setEndPending(true);
			if(m_strOSA != null && m_strOSA.equals("1501"))
			{
				m_strOSA = "1501,1503";
				NaviManager.getInstance().startSearchTask(m_oHandler, m_strOSA, m_strTypeName);
			}
			else if(m_strOSA != null && m_strOSA.equals("1401"))
			{
				m_strOSA = "1400,1401";
				NaviManager.getInstance().startSearchTask(m_oHandler, m_strOSA, m_strTypeName);
			}
			else
			{
				NaviManager.getInstance().startSearchTask(m_oHandler, m_strOSA, m_strTypeName);
			}
		}
		
		// 按照类别搜索
		else if(myBundle.containsKey("ctype")){
			String strType = myBundle.getString("ctype");
			if(!TextUtils.isEmpty(strType)){
				getASearchByType(strType);
			}
		}
	}	

	/**
	 * 创建 Dialog
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids are routed by range. Ids above 32768 go to TtsVoiceManager, ids from 512 go to
		// UpdateDialogs, and ids from 80 go to CommonDialogs first. For example, id 88 is offered
		// to CommonDialogs first and reaches case 88 below only if that returns null. removeDialog
		// on a null result clears the managed entry, so the next showDialog calls this method
		// again.
		Dialog dialog = null;
		// 先试试是不是 语音合成的Dialog
		if (id > 32768) {
			dialog = TtsVoiceManager.createDialog(this, id);
			if (dialog == null) {
				removeDialog(id);
			}
			return dialog;
		}
		// 再试试升级的Dialog
		else if (id >= 512) {
			dialog = UpdateDialogs.createDialog(this, m_oHandler, id);
			if (dialog == null) {
				removeDialog(id);
			}
			return dialog;
		}
		
		// 再试试提示框
		if (id >= 80) {
			dialog = CommonDialogs.createDialogById(this, m_oHandler, id);
			if (dialog != null) {
				return dialog;
			}
			removeDialog(id);
		}
		
		switch (id) {
		case DIALOG_EMPTY:
			dialog = CommonDialogs.createMessageDialog(this, "输入不能为空。");
			break;
		case DIALOG_AROUND_NO_RESULT:
			dialog = CommonDialogs.createMessageDialog(this, "未搜索到相关地点。");
			break;
		// The text is fixed when the dialog is created. A later showDialog(88) reuses the cached
		// dialog unless removeDialog(88) runs first.
		case 88:
			dialog = CommonDialogs.createMessageDialog(this, new StringBuffer(
					"未查询到包含").append(m_strPoiKey).append("的地点")
					.toString());
			break;
		case 89:
			dialog = CommonDialogs.createMessageDialog(this,
					"网络暂时无法连接，请稍后再试！");
			break;
		case DIALOG_SEARCH_SHOW:
			// Callers remove this id before showing it, so each show builds a new dialog with
			// fresh history.
			dialog = getSearchDialog(this);
			break;

		case DIALOG_SEARCH_KEY_ERR:
			dialog = CommonDialogs.createMessageDialog(this, "没有有效内容。");
			break;	
		default:
			break;
		}
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The handler must exist before initForBundle, because search tasks started there post
		// their results to m_oHandler.
		m_oHandler = new NHandler(this);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_mappanel_more);
		initView();
		// Views and listeners are set up before initForBundle, so a search started from the extras
		// can be followed by normal interaction.
		intiListener();
		
		initForBundle();
		toast = CustomToast.makeToastFromResource(this, R.string.ui_enavi_hint, Toast.LENGTH_SHORT);
	}

	
	private void initView()
	{
		IBTitleLeft =(ImageButton)findViewById(R.id.title_left);
		TVTitle =(TextView)findViewById(R.id.title);
		IBTitRight=(ImageButton)findViewById(R.id.title_right);
		TVTitle.setText("更多");
		IBTitleLeft.setVisibility(View.VISIBLE);
		IBTitleLeft.setImageResource(R.drawable.ui_title_btn_back);
		IBTitRight.setVisibility(View.INVISIBLE);
		
		RLStation = (RelativeLayout)findViewById(R.id.ll_station);
		TVStation00 = (TextView)findViewById(R.id.ll_station_00);
		TVStation01 = (TextView)findViewById(R.id.ll_station_01);
		TVStation10 = (TextView)findViewById(R.id.ll_station_10);
		RLHotel = (RelativeLayout)findViewById(R.id.ll_hotel);
		TVHotel00 = (TextView)findViewById(R.id.ll_hotel_00);
		TVHotel01 = (TextView)findViewById(R.id.ll_hotel_01);
		TVHotel02 = (TextView)findViewById(R.id.ll_hotel_02);
		TVHotel10 = (TextView)findViewById(R.id.ll_hotel_10);
		TVHotel11 = (TextView)findViewById(R.id.ll_hotel_11);
		RLFood = (RelativeLayout)findViewById(R.id.ll_food);
		TVFood00 = (TextView)findViewById(R.id.ll_food_00);
		TVFood01 = (TextView)findViewById(R.id.ll_food_01);
		TVFood02 = (TextView)findViewById(R.id.ll_food_02);
		TVFood10 = (TextView)findViewById(R.id.ll_food_10);
		TVFood11 = (TextView)findViewById(R.id.ll_food_11);
		TVFood12 = (TextView)findViewById(R.id.ll_food_12);
		TVFood20 = (TextView)findViewById(R.id.ll_food_20);
		TVFood21 = (TextView)findViewById(R.id.ll_food_21);
		RLFun = (RelativeLayout)findViewById(R.id.ll_fun);
		TVFun00 = (TextView)findViewById(R.id.ll_fun_00);
		TVFun01 = (TextView)findViewById(R.id.ll_fun_01);
		TVFun02 = (TextView)findViewById(R.id.ll_fun_02);
		TVFun10 = (TextView)findViewById(R.id.ll_fun_10);
		TVFun11 = (TextView)findViewById(R.id.ll_fun_11);
		TVFun12 = (TextView)findViewById(R.id.ll_fun_12);
		RLCar = (RelativeLayout)findViewById(R.id.ll_car);
		TVCar00 = (TextView)findViewById(R.id.ll_car_00);
		TVCar01 = (TextView)findViewById(R.id.ll_car_01);
		TVCar02 = (TextView)findViewById(R.id.ll_car_02);
		TVCar10 = (TextView)findViewById(R.id.ll_car_10);
		TVCar11 = (TextView)findViewById(R.id.ll_car_11);
		RLScenic = (RelativeLayout)findViewById(R.id.ll_scenic);
		TVScenic00 = (TextView)findViewById(R.id.ll_scenic_00);
		TVScenic01 = (TextView)findViewById(R.id.ll_scenic_01);
		TVScenic10 = (TextView)findViewById(R.id.ll_scenic_10);
		TVScenic11 = (TextView)findViewById(R.id.ll_scenic_11);
		RLLife = (RelativeLayout)findViewById(R.id.ll_life);
		TVLife00 = (TextView)findViewById(R.id.ll_life_00);
		TVLife01 = (TextView)findViewById(R.id.ll_life_01);
		TVLife02 = (TextView)findViewById(R.id.ll_life_02);
		TVLife10 = (TextView)findViewById(R.id.ll_life_10);
		TVLife11 = (TextView)findViewById(R.id.ll_life_11);
		TVLife12 = (TextView)findViewById(R.id.ll_life_12);
		RLTraffic = (RelativeLayout)findViewById(R.id.ll_traffic);
		TVTraffic00 = (TextView)findViewById(R.id.ll_traffic_00);
		TVTraffic10 = (TextView)findViewById(R.id.ll_traffic_10);
		TVTraffic20 = (TextView)findViewById(R.id.ll_traffic_20);
		TVTraffic21 = (TextView)findViewById(R.id.ll_traffic_21);
		
	}
	/**
	 * The back button and every category header and cell send clicks to onClick, which dispatches
	 * on the view id.
	 */
	private void intiListener()
	{
		IBTitleLeft.setOnClickListener(this);
		RLStation.setOnClickListener(this);
		TVStation00.setOnClickListener(this);
		TVStation01.setOnClickListener(this);
		TVStation10.setOnClickListener(this);
		RLHotel.setOnClickListener(this);
		TVHotel00.setOnClickListener(this);
		TVHotel01.setOnClickListener(this);
		TVHotel02.setOnClickListener(this);
		TVHotel10.setOnClickListener(this);
		TVHotel11.setOnClickListener(this);
		RLFood.setOnClickListener(this);
		TVFood00.setOnClickListener(this);
		TVFood01.setOnClickListener(this);
		TVFood02.setOnClickListener(this);
		TVFood10.setOnClickListener(this);
		TVFood11.setOnClickListener(this);
		TVFood12.setOnClickListener(this);
		TVFood20.setOnClickListener(this);
		TVFood21.setOnClickListener(this);
		RLFun.setOnClickListener(this);
		TVFun00.setOnClickListener(this);
		TVFun01.setOnClickListener(this);
		TVFun02.setOnClickListener(this);
		TVFun10.setOnClickListener(this);
		TVFun11.setOnClickListener(this);
		TVFun12.setOnClickListener(this);
		RLCar.setOnClickListener(this);
		TVCar00.setOnClickListener(this);
		TVCar01.setOnClickListener(this);
		TVCar02.setOnClickListener(this);
		TVCar10.setOnClickListener(this);
		TVCar11.setOnClickListener(this);
		RLScenic.setOnClickListener(this);
		TVScenic00.setOnClickListener(this);
		TVScenic01.setOnClickListener(this);
		TVScenic10.setOnClickListener(this);
		TVScenic11.setOnClickListener(this);
		RLLife.setOnClickListener(this);
		TVLife00.setOnClickListener(this);
		TVLife01.setOnClickListener(this);
		TVLife02.setOnClickListener(this);
		TVLife10.setOnClickListener(this);
		TVLife11.setOnClickListener(this);
		TVLife12.setOnClickListener(this);
		RLTraffic.setOnClickListener(this);
		TVTraffic00.setOnClickListener(this);
		TVTraffic10.setOnClickListener(this);
		TVTraffic20.setOnClickListener(this);
		TVTraffic21.setOnClickListener(this);
	}
	@Override
	protected void saveData() {
		
	}
	
	/**
	 * The search dialog is removed first, so any later show rebuilds it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {	
		
		removeDialog(DIALOG_SEARCH_SHOW);
		switch (resultCode) {
		// For request 4096, a single non-blank recognition result starts
		// a keyword search directly. Any other result list is handed to the map controller, and
		// dialog 109 is rebuilt and shown.
		case RESULT_OK:
			if(requestCode == 4096)
			{
				ArrayList<String> results=NaviManager.getInstance().getVoiceRecognition().getVoiceRecognitionResult(requestCode, resultCode, data);				
				
				if(results != null && results.size() == 1 &&
						results.get(0) != null &&
						!results.get(0).trim().equals("")) {
					getASearchByKey(results.get(0));
				}
				else {
					NaviManager.getInstance().getMapController().setVoiceResults(results);
					removeDialog(109);
					showDialog(109);
				}
				return;
			}
			else {
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		// Result code 264 is consumed here without calling the base class.
		case 264:
			
			return;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}


	/**
	 * 设置屏幕常亮
	 * @param bKeep
	 */
	private void setScreen(boolean bKeep){
		// Keeping the screen on releases a held lock before acquiring, so the lock is held once.
		// Turning it off releases the lock and drops the object, so the next call creates a new
		// lock.
		if (mWakeLock==null){
			PowerManager pm=(PowerManager)getSystemService(POWER_SERVICE);
			if (pm!=null){
				mWakeLock=pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,getPackageName());
			}
		}
		 if (mWakeLock!=null){
			 if (bKeep){
				 if (mWakeLock.isHeld()){
					 mWakeLock.release();
				 }
				 mWakeLock.acquire();
			 }else{
				 if (mWakeLock!=null){
					 mWakeLock.release();
					 mWakeLock=null;
				 }
				
			 }
		 }
	}
	@Override
	public void onDestroy() {
		// Releases the city search held by the SearchManager singleton. getASearchByKey does the
		// same before each keyword search.
		SearchManager.getInstance().releaseCitySearch();
		super.onDestroy();
	}
	
	/**
	 * Receives results and errors from the search tasks started with m_oHandler. m_oAct is the
	 * activity passed in by onCreate.
	 */
	class NHandler extends ActivityHandler {

		public NHandler(Activity act) {
			super();
			m_oAct = act;
		}

		@Override
		public boolean handleMsg(Message msg) {
			// Returning false leaves the message unhandled once the activity is gone or closing.
			if (m_oAct == null || ( m_oAct != null && m_oAct.isFinishing()) ) return false;
			// Update and progress messages get the first chance. Returning true stops the switch
			// below from seeing them.
			if(UpdateController.handleUpdateMessage(msg, m_oAct, MapPanelMoreAct.this.m_oHandler)) return true;
			if(UpdateController.handleProgressMessage(msg, m_oAct))return true;
			switch (msg.what) {

			// A String payload is shown as a message dialog after dialogs 904 and 3841 are
			// removed. Any other payload is parsed as a dialog id; for example, an Integer 89
			// rebuilds and shows the network-failure dialog. In both cases the running search task
			// is cancelled.
			case 3859:
				if (msg.obj instanceof String) {
					m_oAct.removeDialog(904);
					m_oAct.removeDialog(3841);
					CommonDialogs.createMessageDialog((Context) m_oAct,
							msg.obj.toString()).show();

				}

				else {
					m_oAct.removeDialog(Integer.parseInt(msg.obj.toString()));
					m_oAct.showDialog(Integer.parseInt(msg.obj.toString()));
				}

				// 进度条隐藏
				if (NaviManager.getInstance().getSearchTask() != null) {
					NaviManager.getInstance().getSearchTask().cancel();
				}
				return true;
			// History is updated with the previous AppState.lastQuery before it is overwritten
			// with this result's category name. The order matters: reversing it would store the
			// new name instead of the user's query.
			case 3845://查询成功
				if(msg.obj != null && msg.obj instanceof SearchResult)
				{
					SearchResult aSearchData = (SearchResult) msg.obj;
					Intent intent = new Intent();
					intent.setClass(MapPanelMoreAct.this, MoreAroundList.class);
					intent.putExtra("PoiListType", 0);
					intent.putExtra("entry", "SearchPoi");
					intent.putExtra("PoiListEntry", 2);
					//添加到搜索历史  记录
					if(NaviManager.getInstance().getMapController().isEndPending() &&
							!TextUtils.isEmpty(AppState.lastQuery))
						((EnaviAplication)getApplicationContext()).addSearchHistory(AppState.lastQuery);
					
					AppState.lastQuery = aSearchData.getCategoryName();
					intent.putExtra("AroundSearchData", aSearchData);
					// Request code 0 sends MoreAroundList's result back through onActivityResult.
					startActivityForResult(intent, 0); 

				}				
				return true;
			default:
				break;
			}
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		// Headers use codes ending in 0000. Most cells share their header's first two digits, but
		// the car and life cells use other top-level codes.
		ZoneKey key = null;
		switch (v.getId()) {
		
			// 标题条上的左按钮
		case R.id.title_left:
			// Goes back through the activity's own key handling with a null event.
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
			break;
			// 标题条上的右按钮
		case R.id.title_right:
			// Reports zone key (7,5), then rebuilds and shows the keyword search dialog.
			key = new ZoneKey(7, 5);
			ReportExecutor.getInstance().submit(key);
			removeDialog(DIALOG_SEARCH_SHOW);
			showDialog(DIALOG_SEARCH_SHOW);
			break;
			
			
		case R.id.ll_station:
			getCodeSearch("010000");
			break;		
		case R.id.ll_station_00:	
			getCodeSearch("010300");	
			break;		
		case R.id.ll_station_01:				
			getCodeSearch("010200");
			break;		
		case R.id.ll_station_10:
			getCodeSearch("010100");
			break;		
		
		case R.id.ll_hotel:
			getCodeSearch("020000");
			break;
		case R.id.ll_hotel_00:
			getCodeSearch("020100");
			break;
		case R.id.ll_hotel_01:
			getCodeSearch("020300");
			break;
		case R.id.ll_hotel_02:
			getCodeSearch("020200");
			break;
		case R.id.ll_hotel_10:
			getCodeSearch("020400");
			break;
		case R.id.ll_hotel_11:
			getCodeSearch("020500");
			break;


		case R.id.ll_food:
			getCodeSearch("030000");
			break;
		case R.id.ll_food_00:
			getCodeSearch("030100");
			break;
		case R.id.ll_food_01:
			getCodeSearch("030200");	
			break;		
		case R.id.ll_food_02:
			getCodeSearch("031000");
			break;
		case R.id.ll_food_10:
			getCodeSearch("030400");	
			break;		
		case R.id.ll_food_11:
			getCodeSearch("030300");
			break;		
		case R.id.ll_food_12:		
			getCodeSearch("030700");	
			break;			
		case R.id.ll_food_20:
			getCodeSearch("030203");
			break;
		case R.id.ll_food_21:
			getCodeSearch("030101");
			break;
				
			
		case R.id.ll_fun:
			getCodeSearch("140000");
			break;
		case R.id.ll_fun_00:	
			getCodeSearch("140100");			
			break;
		case R.id.ll_fun_01:	
			getCodeSearch("140200");			
			break;
		case R.id.ll_fun_02:	
			getCodeSearch("140300");			
			break;
		case R.id.ll_fun_10:	
			getCodeSearch("140400");			
			break;
		case R.id.ll_fun_11:	
			getCodeSearch("140500");			
			break;
		case R.id.ll_fun_12:	
			getCodeSearch("140600");			
			break;
						
		case R.id.ll_car:	
			getCodeSearch("260000");			
			break;
		case R.id.ll_car_00:	
			getCodeSearch("060000");			
			break;
		case R.id.ll_car_01:	
			getCodeSearch("080000");			
			break;
		case R.id.ll_car_02:	
			getCodeSearch("090000");			
			break;
		case R.id.ll_car_10:	
			getCodeSearch("110000");			
			break;
		case R.id.ll_car_11:	
			getCodeSearch("130000");			
			break;
			
		case R.id.ll_scenic:	
			getCodeSearch("120000");			
			break;
		case R.id.ll_scenic_00:	
			getCodeSearch("120100");			
			break;
		case R.id.ll_scenic_01:	
			getCodeSearch("120401");			
			break;
		case R.id.ll_scenic_10:	
			getCodeSearch("120300");			
			break;
		case R.id.ll_scenic_11:	
			getCodeSearch("120400");			
			break;	
			
		case R.id.ll_life:	
			getCodeSearch("240000");			
			break;
		case R.id.ll_life_00:	
			getCodeSearch("050000");		
			break;
		case R.id.ll_life_01:	
			getCodeSearch("040000");			
			break;
		case R.id.ll_life_02:	
			getCodeSearch("150000");			
			break;
		case R.id.ll_life_10:	
			getCodeSearch("170000");			
			break;
		case R.id.ll_life_11:	
			getCodeSearch("160000");			
			break;
		case R.id.ll_life_12:	
			getCodeSearch("070000");			
			break;
			
			
			
		case R.id.ll_traffic:
			getCodeSearch("250000");		
			break;
		case R.id.ll_traffic_00:
		// Reported like a getCodeSearch tile with code 190000. findBus then runs an HTTP
		// nearby-stop search instead of a type-code search.
		ZoneKey key2 = new ZoneKey(7, 3);
		JSONObject ob2 = new JSONObject();
		try {
			ob2.put("code", "190000");
			key2.setLabel(ob2.toString());
		} catch (JSONException e) {
		}
			ReportExecutor.getInstance().submit(key2);
			findBus();

			break;
		case R.id.ll_traffic_10:
			getCodeSearch("200000");
			break;	
		case R.id.ll_traffic_20:
			getCodeSearch("220000");
			break;
		case R.id.ll_traffic_21:
			getCodeSearch("230000");
			break;
		case R.id.tv_centerp://以我为中心
			// DIALOG_SET_CENTER has no case in onCreateDialog's switch.
			removeDialog(DIALOG_SET_CENTER);
			showDialog(DIALOG_SET_CENTER);
			break;
		}
		
	}
	/**
	 * 搜索框dialog
	 */
	private Dialog getSearchDialog(final Activity act) {
		// Builds a translucent dialog with a keyword input, a voice button, a search button and
		// one list. The list shows either history or live results.
		final Dialog dialog = new Dialog(act,R.style.ActivityToTsTranslucent);

		// 设置城市检索的默认城市
		int nDefaultCity = 110000;
		// Entry 4 of the city choices supplies the default city code. Any exception, such as a
		// list shorter than five entries or an element that is not a RegionNode, keeps 110000.
		try {
			if(m_App.getCityChoices().get(4) != null){
				nDefaultCity = ((RegionNode) m_App.getCityChoices().get(4)).AC;
			}
		} catch (Exception e) {
		}
		NaviManager.getInstance().getMapController().setCityCode(nDefaultCity);
		
		View view = LayoutInflater.from(act).inflate(
				R.layout.ui_navipoisearch, null);
		ImageButton IBLeft = (ImageButton) view.findViewById(R.id.title_left);
		IBLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The dialog's back button runs the activity's back handling, not a plain dialog
				// dismiss.
				MapPanelMoreAct.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);

			}
		});


		// The same list view switches between m_HisAdapter and m_searchAdapter, and LISTTYPE
		// records which one is showing.
		m_lvPoiList = (ListView) view.findViewById(R.id.poilist);
		PaddingFixer.getInstance().fixListViewPadding(m_lvPoiList);
		m_searchAdapter = new SearchResultAdapter(MapPanelMoreAct.this);
		m_etSearchInput = (EditText) view.findViewById(R.id.searchInput);
		// 设置默认提示文字
		SpannableString ss = new SpannableString("输入关键字");
		// Both spans cover the whole hint string, from index 0 to its length.
		ss.setSpan(new StyleSpan(Typeface.ITALIC), 0, "输入关键字".length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设定斜体
		ss.setSpan(new AbsoluteSizeSpan(15, true), 0, "输入关键字".length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 用绝对单位（dip）设定大小
		m_etSearchInput.setHint(ss);
		m_etSearchInput.setHintTextColor(Color.argb(130, 128, 128, 128));

		m_BtnSearch = (ImageButton) view.findViewById(R.id.btnSearch);

		// 设置搜索框显示样式
		m_etSearchInput.setSingleLine(true);

		// 声音检索
		m_BtnVoiceSearch = (ImageView) view.findViewById(R.id.Img_sound);
		// 声音检索监听
		m_BtnVoiceSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ZoneKey key = new ZoneKey(8, 1);
				ReportExecutor.getInstance().submit(key);
				
				// doAfter copies DATA_BACK into the input, moves the cursor to the end and empties
				// DATA_BACK, so a later callback does not reuse the text.
				VoiceRecognitionDialog.showVoiceDialog(MapPanelMoreAct.this, new RecognitionCallback() {
					@Override
					public void doAfter() {
						m_etSearchInput.setText(DATA_BACK);
						m_etSearchInput.setSelection(DATA_BACK.length());
						DATA_BACK = "";						
					}
				}).show();

			}
		});
		m_rlSearchInput = (RelativeLayout) view.findViewById(R.id.InputLayout);
		m_rlSearchInput.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps anywhere in the input area are forwarded to the EditText.
				m_etSearchInput.performClick();
			}
		});
		LISTTYPE = 0;
		m_HisAdapter = new ImageTextAdapter(MapPanelMoreAct.this,mSearch_Handler);
		newstrings = m_App.getSearchHistory();

		// 显示最近搜索记录
		if (newstrings != null && newstrings.size() > 0) {
			// History is listed newest first by walking from the last index down. For example,
			// history ["a","b","c"] gives rows c, b, a, followed by the clear-history row.
			for (int i = newstrings.size() - 1; i >= 0; i--) {
				m_HisAdapter.addItem(new IconTextItem(EnaviAplication.getInstance().getResources().getDrawable(R.drawable.item_searchkey),newstrings.get(i), false, Color.rgb(104, 112, 120)));
			}
			m_HisAdapter.addItem(new IconTextItem(act.getResources().getDrawable(R.drawable.ui_route_history_delete), true,"清空历史记录", true, Color.rgb(104, 112, 120)));

			m_lvPoiList.setAdapter(m_HisAdapter);
			m_HisAdapter.notifyDataSetChanged();
			m_lvPoiList.setVisibility(View.VISIBLE);
			LISTTYPE = SEARCH_HIS;
		} else {
			m_lvPoiList.setVisibility(View.GONE);
			LISTTYPE = SEARCH_PRE;
		}

		// Makes the keyboard's action key a search key, which the editor listener below handles.
		m_etSearchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		m_etSearchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// An empty input sets b_StopSearchPre, so late live results (message 3858) are
				// ignored. It reloads history and resets AppState.lastQuery to the empty text.
				if (TextUtils.isEmpty(s)){
					// 当检索框输入为空时
					b_StopSearchPre = true;
					m_HisAdapter.clear();
					m_HisAdapter.notifyDataSetChanged();
					
					newstrings = m_App.getSearchHistory();
					
					AppState.lastQuery = s.toString();
					// 存在最近搜索记录 直接显示
					if (newstrings != null && newstrings.size() > 0) {
						for (int i = newstrings.size() - 1; i >= 0; i--) {
							m_HisAdapter.addItem(new IconTextItem(EnaviAplication.getInstance().getResources()
									.getDrawable(R.drawable.item_searchkey), newstrings.get(i), false, Color.rgb(104,112, 120)));
						}
						m_HisAdapter.addItem(new IconTextItem(getResources().getDrawable(R.drawable.ui_route_history_delete),true, "清空历史记录", true,Color.rgb(104, 112,120)));

						m_lvPoiList.setAdapter(m_HisAdapter);
						m_HisAdapter.notifyDataSetChanged();
						m_lvPoiList.postInvalidate();
						m_lvPoiList.setVisibility(View.VISIBLE);
						LISTTYPE = SEARCH_HIS;
					} else {
						// 没有关键字记录
						m_lvPoiList.setVisibility(View.GONE);
						LISTTYPE = SEARCH_PRE;
					}
				}else{
					// 当检索框有输入时
					if (!TextUtils.isEmpty(s)) {
						// Text longer than INPUT_MAX_LENGTH (20) shows the hint, is cut to the
						// first 20 characters and puts the cursor at the end. setText fires this
						// watcher again with the shortened text.
						if (s.length() > INPUT_MAX_LENGTH) {
							showMyToast();
							m_etSearchInput
									.setText(s.subSequence(0,INPUT_MAX_LENGTH));
							m_etSearchInput.setSelection(m_etSearchInput
									.getText().toString().length());
						}
						CharSequence query = QueryTextUtils.normalizeText(s);
						if (!TextUtils.isEmpty(query)) {
						
							mLastInputKey = s.toString();
							String key = query.toString();
							
							// Nothing is updated when the normalized key equals mLastSearchKey.
							if (!(TextUtils.isEmpty(mLastSearchKey))
							&& mLastSearchKey.equals(key)){
								return;
							}
							
							m_lvPoiList.setVisibility(View.GONE);
							// Clearing endPending means NHandler's success case will not add
							// lastQuery to history for this typing path.
							NaviManager.getInstance().getMapController().setEndPending(false);
							// 进行输入检索
							b_StopSearchPre = false;
							LISTTYPE = SEARCH_PRE;
							// 关键字
							m_strTypeName = key;
							
							// 类型码
							isCarsistantSearch = false;
							isBusSearch = false;
							m_strOSA = null;
							m_strCType = null;
							
							bIsPreAround = true;
							AppState.lastQuery = key;
						}
					}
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

		// 设置编辑框的编辑事件
		m_etSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {

						// 编辑框中按下软键盘上搜索按键时
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {

							getASearchByKey(m_etSearchInput.getText()
									.toString());
							return true;
						} else
							return false;
					}
				});

		m_lvPoiList.setOnItemClickListener(new OnItemClickListener() {
			// poi列表项击事件处理
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				// Clicks act only while live results are shown. The position must be within the
				// current POI list, otherwise the click is ignored.
				if (LISTTYPE == SEARCH_PRE) {

					if (null == mASearchData
							|| (null == mASearchData.getPois())
							|| !((position <= mASearchData.getPois()
									.size() - 1))) {
						return;
					}
					final PoiBase curPoi = mASearchData.getPois().get(
							position);

					ZoneKey key = new ZoneKey(8, 4);
					JSONObject ob = new JSONObject();
					try {
						ob.put("key", m_etSearchInput.getText().toString());
						ob.put("index", position);
						ob.put("citycode", NaviManager.getInstance().getMapController().getCityCode());
						key.setLabel(ob.toString());
					} catch (JSONException e) {
					}
					ReportExecutor.getInstance().submit(key);
					
					// Records the POI and its name in history, then sends the whole list with the
					// clicked index. It sets planning mode 2 and the route overlay before opening
					// MapActivity.
					NaviManager.getInstance().getMapActivity().m_App.addPoiRecord(curPoi, false);

					((EnaviAplication) MapPanelMoreAct.this.getApplicationContext()).addSearchHistory(curPoi.name);

					Intent intentCView = new Intent();
					Bundle myBundle = new Bundle();
					myBundle.putSerializable("poi",
							mASearchData.getPois());
					myBundle.putInt("PoiListType",0);
					myBundle.putInt("PoiListItem", position);
					myBundle.putInt("PoiListEntry",2);
					// 设置Bundle
					intentCView.putExtras(myBundle);
					
					NaviManager.getInstance().getMapController().setPlanningMode(2);
					NaviManager.getInstance().getMapController().setRouteOverlay(mASearchData);

					intentCView.setClass(MapPanelMoreAct.this,MapActivity.class);
					intentCView.putExtra("intent",MSG_ACT_RC_ROUTE_POILIST);
					AppState.lastQuery = m_etSearchInput.getText().toString();
					startActivity(intentCView, false);
				}
			}

		});

		// The search runs first. The report then reads the same input text and the current city
		// code.
		m_BtnSearch = (ImageButton) view.findViewById(R.id.btnSearch);
		m_BtnSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getASearchByKey(m_etSearchInput.getText().toString());

				ZoneKey key = new ZoneKey(8, 2);
				JSONObject ob = new JSONObject();
				try {
					ob.put("key", m_etSearchInput.getText().toString());
					ob.put("citycode", NaviManager.getInstance().getMapController().getCityCode());
					key.setLabel(ob.toString());
				} catch (JSONException e) {
				}
				ReportExecutor.getInstance().submit(key);

			}
		});

		dialog.setContentView(view);

		dialog.setOnShowListener(new OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// The keyboard is toggled only when there is no history, so an existing history
				// list stays visible on open.
				newstrings = ((EnaviAplication) act.getApplicationContext()).getSearchHistory();
				if (newstrings != null && newstrings.size() > 0)
					return;
				InputMethodManager imm = (InputMethodManager) m_etSearchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		dialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// Cancelling removes the managed dialog, so the next showDialog builds a fresh
				// one.
				act.removeDialog(DIALOG_SEARCH_SHOW);
			}
		});
		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});

		return dialog;

	}


	/**
	 * These views belong to the dialog most recently built by getSearchDialog, and each rebuild
	 * replaces them.
	 */
	private EditText m_etSearchInput;
	private ListView m_lvPoiList;
	
	private ImageTextAdapter m_HisAdapter = null;
	private SearchResultAdapter m_searchAdapter;
	private RelativeLayout m_rlSearchInput;
	private ImageView m_BtnVoiceSearch;
	private ImageButton m_BtnSearch;
	private Handler mTimeOutHandler;
	/**
	 * A constant, so it can serve as a case label in mTimeOutHandler.
	 */
	private final int MSG_POS_TIMEOUT_MYLOCATION = 0;
	private Handler mSearch_Handler;
	/**
	 * Set when the input is emptied and cleared when typing resumes. While set, message 3858
	 * results are dropped.
	 */
	private boolean b_StopSearchPre = false;
	/**
	 * Values for LISTTYPE: SEARCH_HIS means history rows are listed, and SEARCH_PRE means live
	 * results or an empty list.
	 */
	private final int SEARCH_HIS = 0;
	private final int SEARCH_PRE = 1;
	// ---------------设定最近，输入类型-------------
	private int LISTTYPE = 0;
	private List<String> newstrings;
	/**
	 * Maximum input length enforced by the text watcher, which truncates longer text.
	 */
	private int INPUT_MAX_LENGTH = 20;
	private String mLastSearchKey;
	private String mLastInputKey;
	// 初始化定位超时与搜索的 Handler
	{
		// Overrides dispatchMessage rather than handleMessage, so every message goes through this
		// switch. runOnUiThread keeps the dialog changes on the UI thread.
		mTimeOutHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				case MSG_POS_TIMEOUT_MYLOCATION:
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							removeDialog(DIALOG_POS_ING);
							removeDialog(DIALOG_POS_TIMEOUT);
							showDialog(DIALOG_POS_TIMEOUT);
							
						}
					});
					break;
				}
			};
		};

		mSearch_Handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (MapPanelMoreAct.this == null
						|| MapPanelMoreAct.this.isFinishing()) {
					return;
				}

				// A history row position is mirrored back to a list index. For example, with three
				// entries, position 0 gives 3-0-1=2, the newest entry. Message 101 only fills the
				// input and reports value 0.
				switch (msg.what) {
				case 101:
					if (m_etSearchInput != null && msg.obj != null
							&& msg.obj instanceof Integer) {
						int pos = (Integer) msg.obj;
						if (newstrings != null && newstrings.size() > pos) {
							pos = newstrings.size()  - pos- 1;
								if (!TextUtils.isEmpty(newstrings.get(pos))) {
									m_etSearchInput.setText(newstrings.get(pos).toString());
									m_etSearchInput.setSelection(m_etSearchInput.getText().toString().length());
								}
								ZoneKey key = new ZoneKey(8, 2);
								JSONObject ob = new JSONObject();
								try {
									ob.put("value", 0);
									key.setLabel(ob.toString());
								} catch (JSONException e) {
								}
								ReportExecutor.getInstance().submit(key);
								
						}

					}
					break;
				// Fills the input from the history row the same way as 101. It reports value 1 and
				// then runs the keyword search.
				case 100:
					if (m_etSearchInput != null && msg.obj != null
							&& msg.obj instanceof Integer) {
						int pos = (Integer) msg.obj;
						if (newstrings != null && newstrings.size() > pos) {
							pos = newstrings.size() - pos - 1;
							if (!TextUtils.isEmpty(newstrings.get(pos))) {
								m_etSearchInput.setText(newstrings.get(pos).toString());
								m_etSearchInput.setSelection(m_etSearchInput.getText().toString().length());
								
								new RequestParams().append("");
								ZoneKey key = new ZoneKey(8, 2);
								JSONObject ob = new JSONObject();
								try {
									ob.put("value", 1);
									key.setLabel(ob.toString());
								} catch (JSONException e) {
								}
								ReportExecutor.getInstance().submit(key);
								
								getASearchByKey(m_etSearchInput.getText().toString());
					
							}
						}

					}

					break;

				// Each new live result replaces the adapter's rows with one item per POI, all
				// using the same icon, and updates the route overlay. An empty or null list hides
				// the view.
				case 3858:
					if (b_StopSearchPre) {
						return;
					}

					if(msg.obj instanceof SearchResult){

						mASearchData=(SearchResult)msg.obj;
						NaviManager.getInstance().getMapController().setRouteOverlay(mASearchData);
						m_searchAdapter.clear();
						m_searchAdapter.notifyDataSetChanged();
						ArrayList<PoiBase> pois = mASearchData.getPois();
						if (pois == null || pois.size() <= 0) {
							m_lvPoiList.setVisibility(View.GONE);
						}else{
							for (int i = 0; i < pois.size(); i++) {
								m_searchAdapter.addItem(new PoiListItem(getResources().getDrawable(R.drawable.poiicon201),pois.get(i),false, -1, -1, pois.get(i).distance));

							}
							m_lvPoiList.setAdapter(m_searchAdapter);
							m_searchAdapter.notifyDataSetChanged();
							m_lvPoiList.postInvalidate();
							m_lvPoiList.setVisibility(View.VISIBLE);
						}
					} 
					break;
				// Clears the whole app's search history. Setting newstrings to null makes later
				// 100 and 101 messages do nothing.
				case 102:
					((EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext()).clearAllSearchHistory();//清空搜索历史记录
					newstrings = null;
					// 不显示搜索历史记录
					if (m_lvPoiList != null) {
						m_lvPoiList.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}

			}
		};
	}
	

	/**
	 * Runs a keyword search. Null or blank text shows DIALOG_EMPTY; for example, "   " trims to
	 * "". Text that normalizes to nothing shows DIALOG_SEARCH_KEY_ERR. Otherwise it sets the
	 * conditions, marks endPending so the result is added to history, and starts the task on
	 * m_oHandler.
	 */
	public void getASearchByKey(String strTypeName) {

		// 取消城市类型的搜索
		SearchManager.getInstance().releaseCitySearch();

		if (strTypeName == null || strTypeName.trim().equals("")) {
			showDialog(DIALOG_EMPTY);
			return;
		}
		String query = QueryTextUtils.normalizeText(strTypeName).toString();
		if (TextUtils.isEmpty(query)) {
			showDialog(DIALOG_SEARCH_KEY_ERR);
			return;
		}
		strTypeName = query;
		// 关键字
		m_strTypeName = strTypeName;
		
		isCarsistantSearch = false;
		isBusSearch = false;
		// 类型码
		m_strOSA = null;
		m_strCType = null;
		NaviManager.getInstance().getMapController().setEndPending(true);
		AppState.lastQuery = strTypeName;
		bIsPreAround = false;
		if(m_strOSA != null && m_strOSA.equals("1501"))
		{
			m_strOSA = "1501,1503";
			NaviManager.getInstance().startSearchTask(m_oHandler, m_strOSA, m_strTypeName);
		}
		else if(m_strOSA != null && m_strOSA.equals("1400"))
		{
			m_strOSA = "1400,1401";
			NaviManager.getInstance().startSearchTask(m_oHandler, m_strOSA, m_strTypeName);
		}
		else
		{
			// around the screen's centre (AppState.endPoi), as its category searches
			NaviManager.getInstance().startPlanTaskByKey(m_oHandler, m_strTypeName);
		}
		// Once the search is started, the global company POI, if present, is added to the POI
		// records.
		if(AppState.companyPoi != null)
			((EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext()).addPoiRecord(AppState.companyPoi,false);



	}
	
	//搜索并上报
	private void getCodeSearch(String code){
		ZoneKey key = new ZoneKey(7, 3);
		JSONObject ob = new JSONObject();
		try {
			ob.put("code", code);
			key.setLabel(ob.toString());
		} catch (JSONException e) {
		}
		ReportExecutor.getInstance().submit(key);
		getASearchByType(code);

	}
	/**
	 * Clears keyword and OSA conditions and keeps only the type code. It leaves endPending as the
	 * previous search set it, which decides whether NHandler adds lastQuery to history.
	 */
	private void getASearchByType(String cType) {
		
		bIsPreAround = false;
		// 设置搜索条件并发出搜索请求
		m_strOSA = null;
		m_strTypeName = null;
		isCarsistantSearch = false;
		isBusSearch = false;
		// 类型码
		m_strCType = cType;
		
		NaviManager.getInstance().startPlanTask(m_oHandler, m_strOSA,m_strCType, null);
	}
	
	/**
	 * Runs only when AppState.endPoi is set, otherwise does nothing. It queries nearby stops with
	 * r=1000, type=2 and Xml format, and shows its own loading dialog.
	 */
	private void findBus(){
		
		bIsPreAround = false;
		// 设置搜索条件并发出搜索请求
		m_strOSA = null;
		m_strTypeName = null;
		isCarsistantSearch = false;
		isBusSearch = true;
		// 类型码
		m_strCType = null;
		if(AppState.endPoi != null){
			StringBuilder str = new StringBuilder();
			str.append(ServerUrls.getInstance().getAroundServer()).append("lon=");
			try {
				// Each coordinate is divided by 3600000.0 and encrypted. For example, x=432000000
				// gives "120.0" before encryption. If encryption throws, the plain number is
				// appended instead.
				str.append(DesCrypto.encryptWithDefaultKey(String.valueOf(AppState.endPoi.x/3600000.0)));
			} catch (Exception e) {
				str.append(AppState.endPoi.x/3600000.0);
			}
			str.append("&lat=");
			try {
				str.append(DesCrypto.encryptWithDefaultKey(String.valueOf(AppState.endPoi.y/3600000.0)));
			} catch (Exception e) {
				str.append(AppState.endPoi.y/3600000.0);
			}
			str.append("&r=").append("1000")
			.append("&type=").append("2")
			.append("&format=").append("Xml").toString();
			String url = str.toString();
			// Request method 0 is used. Both listeners first dismiss the loading dialog if it is
			// showing.
			final StreamRequest request = new StreamRequest(0, url, new Response2.Listener<InputStream>() {

				@Override
				public void onResponse(InputStream response) {

					if ( progressSearch != null && progressSearch.isShowing() ) {
						progressSearch.dismiss();
						progressSearch = null;
					}
					if (response == null) {
						removeDialog(DIALOG_AROUND_NO_RESULT);
						showDialog(DIALOG_AROUND_NO_RESULT);
					}

					SearchResult pois = XmlResponseParser.parseBusLinePois(response);

					// A non-empty result opens AroundList, with "公交站" set both as
					// AppState.lastQuery and as the result's category name. An empty or unparsable
					// result shows the no-result dialog.
					if (pois != null && pois.getPois().size() > 0) {
						Intent intentAround = new Intent();
						intentAround.setClass(MapPanelMoreAct.this,AroundList.class);
						intentAround.putExtra("PoiListType",0);
						intentAround.putExtra("entry", "SearchPoi");
						intentAround.putExtra("PoiListEntry", 2);
						AppState.lastQuery = "公交站";
						pois.setCategoryName(AppState.lastQuery);
						intentAround.putExtra("AroundSearchData", pois);
						startActivityForResult(intentAround,0);
					} else {
						removeDialog(DIALOG_AROUND_NO_RESULT);
						showDialog(DIALOG_AROUND_NO_RESULT);
					}
				
				}
				}, new Response2.ErrorListener() {

					@Override
					public void onErrorResponse(RequestError error) {
						
						if ( progressSearch != null && progressSearch.isShowing() ) {
							progressSearch.dismiss();
							progressSearch = null;
						}
						// Any request error shows dialog 89, the network-unavailable message.
						showDialog(89);
						
					}

				});
			// The request is queued before the loading dialog exists. Cancelling that dialog later
			// cancels the request.
			EnaviAplication.getInstance().getRequestQueue().add(request);
			progressSearch = new SingleGearLoadingDialog(this);
			progressSearch.setTitleText("请等待");
			progressSearch.setMessageText("正在努力为您搜索…");
			progressSearch.setOnCancelListener(new OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					if (request != null) {
						request.cancel();
					}
				}
			});
			progressSearch.show();
			
		}
	}
}
