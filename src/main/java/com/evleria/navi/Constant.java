/*
 * Holds the app's shared constants and static state, and builds the dialogs its activities show.
 * The constants are request and result codes, dialog ids, Handler message codes, option indexes,
 * screen sizes and server domains. The key-search flow runs as a loop: key-search dialog, then
 * province list, then city list, then a rebuilt key-search dialog, with the chosen city stored in
 * OpDB between steps. The route and bus option dialogs keep their edits in instance fields and
 * write them to OpDB only when OK is pressed. getProgressDialog pairs a progress dialog with a
 * one-shot Timer that posts MESSAGE_FAIL, and the static handleMessage dispatches the message
 * codes declared here.
 */
package com.evleria.navi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.base.AutoTextView;
import com.evleria.navi.maper.MapExMenuAdapter;
import com.evleria.navi.maper.MapExMenuItemCheckable;
import com.evleria.navi.maper.PositionHelper;
import com.evleria.tool.ChineseST;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Static members are shared app-wide, while the dialog factories that use build, cityList,
 * menuadapter and db need an instance; getDialog, getProgressDialog and handleMessage need none.
 */
public class Constant {
	
	/**
	 * Only one Timer is kept: getProgressDialog cancels any earlier one before making a new one,
	 * and the progress dialog's cancel listener cancels and clears it.
	 */
	public static Timer timer;
	
	/**
	 * Request and result codes for activity round trips; RES_CODE_* values start at 201 and
	 * REQ_CODE_SET_SPEC and REQ_CODE_COL at 301.
	 */
	public static final int REQ_CODE = 0;
	public static final int RES_CODE = 1;
	public static final int REQ_CODE_SET_SPEC = 301;
	public static final int REQ_CODE_COL = 302;
	public static final int RES_CODE_CHOOSE_SEARCH_RESULT = 201; 
	public static final int RES_CODE_SET_ROUTE = 202; 
	public static final int RES_CODE_UP_PHOTO_SUCCESS = 203;
	public static final int RES_CODE_SET_PRO = 204; 
	public static final int RES_CODE_SHOW_ROUTE = 205; 
	
	//index for dlg
	public static final int DIALOG_SUCCESS = 0;
	/**
	 * Ids handed to Activity.showDialog and removeDialog; this class itself opens
	 * DIALOG_KEYSEARCH_CHOICE, DIALOG_PROV_CHOICE, DIALOG_CITY_CHOICE and DIALOG_PROGRESS by id.
	 */
	public static final int DIALOG_KEYSEARCH_CHOICE = 2;
	public static final int DIALOG_PROV_CHOICE = 3;
	public static final int DIALOG_CITY_CHOICE = 4;
	public static final int DIALOG_INPUT_EMPTY = 5;
	public static final int DIALOG_NO_RESULT = 6;
	public static final int DIALOG_BUS_NO_RESULT = 7;
	public static final int DIALOG_FAIL = 8;

	public static final int DIALOG_AROUND_DISTANCE = 9;
	public static final int DIALOG_NET_ERROR = 10;
	/** 上传成功 */
	public static final int DIALOG_UP_SUCCESS = 11;
	public static final int DIALOG_NO_POSITION = 12;
	public static final int DIALOG_DEL_FAIL = 13;
	public static final int DIALOG_PROGRESS = 14;
	
	public static final int DIALOG_PRO_OPTION = 15;
	/** 上传失败 */
	public static final int DIALOG_UP_FAIL = 16;
	public static final int DIALOG_CONT_NO_RESULT = 17;
	public static final int DIALOG_NET_CONNECTING = 18;
	public static final int DIALOG_BUS_OPTION = 19;
	public static final int DIALOG_COL_REPEAT = 20;
	public static final int DIALOG_COL_SUCCESS = 21;
	public static final int DIALOG_COL_FAIL = 22;
	public static final int DIALOG_AROUND_NO_RESULT = 23;
	public static final int DIALOG_UNSUBSCRIBE_SUCCEED = 24;
	public static final int DIALOG_UNSUBSCRIBE_FAIL = 25;
	public static final int DIALOG_NET_FAIL=26;
	public static final int DIALOG_COL_MAX=27;
	public static final int DIALOG_ASK_EXIT=16;
	public static final int DIALOG_MDN_EXIST = 102;
	public static final int DIALOG_PARAM_ERROR = 103;
	//msg index
	public static final int MSG_PROGRESS_DIALOG_DISMISS = 4;
	public static final int MSG_SUBMIT = 5;
	public static final int MSG_NO_RESULT = 6;
	public static final int MSG_SUCCESS = 7;
	public static final int MSG_NET_INCREASE_RADIUS = 8;
	/**
	 * For MSG_DIALOG, handleMessage parses msg.obj's toString as a decimal dialog id, so senders
	 * must put a number there.
	 */
	public static final int MSG_DIALOG = 2;
	public static final int MSG_PROGRESS_DIALOG  = 103;
	/** 定位成功 */
	public static final int MSG_LOC_SUCCESS = 10;
	/** 启动地图 */
	public static final int MSG_SHOW_MAP    = 12;
	/** 删除网络照片 */
	public static final int MSG_DEL_NET_PHOTO    = 11;
	public static final int MSG_IS_REGISTER = 13;
	/** 用户尚未注册 */
	public static final int MSG_UN_REGISTER = 14;
	public static final int MSG_SHOW_PHOTO= 15;
	/** 删除错误 */
	public static final int MSG_DEL_NET_PHOTO_ERROR    = 16;
	public static final int MSG_PROGRESS_DIALOG_GETPHOTOLIST  = 17;
	public static final int MSG_NO_MDN  = 18;
	public static final int MSG_PROGRESS_DIALOG_CHECKNICK  = 20;
	
	public static final int MSG_ERR = 21;
	public static final int MSG_POI_END = 130;
	public static final int MSG_POI_LOC = 129;
	/**
	 * Sent by getProgressDialog's timer once the delay runs out without the timer being cancelled.
	 */
	public static final int MESSAGE_FAIL		= 1001;
	//poi type
	public final static int SEARCH_POI_TYPE 	= 0;
	public final static int AROUNDSEARCH_POI_TYPE = 1;

	public final static float TIPHEIGHT_SCAL = 38f;
	public final static float BUTTONHEIGHT_SCAL = 50f;
	public final static float TIP_TEXT_SIZE_SCAL = 16f;
	public final static float INPUT_TEXT_SIZE_SCAL = 18f;
	
	
	/**
	 * Message text of getInputEmptyDialog.
	 */
	public static final String 	INPUTEMPTY = "关键字不能为空";
	public static final String COLLECTIONFAIL = "收藏中已存在相同的地点！";
	/**
	 * Business item names; the city dialogs take a bussiness_item string and pass it on to
	 * OpDB.getCity and setCity.
	 */
	public static final String BUSSINESS_SEARCH = "search";
	public static final String BUSSINESS_DESC = "desc";
	public static final String BUSSINESS_INIT = "init";
	
	public static final int ITEM_RECENT_PHOTO = 0;
	public static final int ITEM_HOT_PHOTO = 1;
	public static final int ITEM_MY_PHOTO = 2;

	public static final int MYHOME = 0;
	public static final int MYCO = 1;
	public static final int MYXML = 2;
	public static final int MYADDR = 3;

	/**
	 * Same 0 and 1 values that getProOptionDialog stores under the xlguihua setting for its first
	 * and second items.
	 */
	public static final int OPTION_TIME_SHORT = 0;
	public static final int OPTION_LENGTH_SHORT = 1;	
	
	public static final int OPTION_MAP_DAY = 0; 
	public static final int OPTION_MAP_NIGHT = 1;
	public static final int OPTION_MAP_AUTO = 2;
		
	/**
	 * Option indexes run opposite to the speed values below: OPTION_SIM_SPEED_HIGH is 0 and pairs
	 * with VAL_SIM_SPEED_HIGH 80, while OPTION_SIM_SPEED_LOW is 2 and pairs with 40.
	 */
	public static final int OPTION_SIM_SPEED_HIGH  = 0;
	public static final int OPTION_SIM_SPEED_MIDDLE  = 1;
	public static final int OPTION_SIM_SPEED_LOW  = 2;
	
	public static final int VAL_SIM_SPEED_LOW = 40;
	public static final int VAL_SIM_SPEED_MIDDLE  = 60;
	public static final int VAL_SIM_SPEED_HIGH  = 80;
    
	
	
	public static final float MIDDLESIZE_SCAL = 12f;
	public static final float LARGESIZE_SCAL = 20f;
	/**
	 * ARGB opaque white.
	 */
	public static final int TEXT_COLOR = 0xffffffff;
	public static final String DID = "1234";
	public static final String ACTION_EXIT = "ExitSystem";
	
	public static final int CLOSE = 111;
	
	/**
	 * These domain fields start null and nothing here assigns them, so they must be set before any
	 * code builds a request URL from them.
	 */
	public static String domain_user_server = null;     
	public static String domain_enavi_server = null;
	public static String domain_enavi_server_ = null;
	public static String domain_bus_server = null;      
	public static String domain_bus_server_transit = null;
	public static String domain_bus_info_server = null;
	public static String domain_traffic_server = null;
    public static String domain_map_server = null;
    public static String domain_location_server = null;
    public static String domain_route_server = null;
    
    public static final String APP_VERSION_CHANNELTYPE_MOTOAPP = "motoapp";
    public static final String APP_VERSION_CHANNELTYPE_PORTAL = "portal";		//门户官网
    public static final String APP_VERSION_CHANNELTYPE_ANMARKET = "anmarket";	//安卓市场
    public static final String APP_VERSION_CHANNELTYPE_TYWEB = "tyweb";			//天翼网
    public static final String APP_VERSION_CHANNELTYPE_TYMARKET = "tymarket";			//天翼市场
    public static final String APP_VERSION_CHANNELTYPE_PREINSTALL = "preinstall";	//预安装
    
    
    /**
     * 0x100, 0x101 and 0x102 are 256, 257 and 258; the SCR_TYPE fields below reuse these same
     * numbers, so a screen-type check and a fee-type check cannot tell them apart.
     */
    public static final int APP_FEE_VERSION_TYPE_FREE = 0x100;			//免费版
    public static final int APP_FEE_VERSION_TYPE_DELAY = 0x101;			//延迟收费
    public static final int APP_FEE_VERSION_TYPE_ALLCHARGE = 0x102;		//全收费
	public static int city = -1;

    
    /**
     * Default screen size as doubles, 480 by 854.
     */
    public static double SCR_W = 480;       //屏幕宽
    public static double SCR_H = 854;       //屏幕高
    
    public static int SCR_TYPE = APP_FEE_VERSION_TYPE_FREE;          //屏幕类型
    public static int SCR_TYPE_WVGA = APP_FEE_VERSION_TYPE_FREE;
    public static int SCR_TYPE_HVGA = APP_FEE_VERSION_TYPE_DELAY;
    public static int SCR_TYPE_QVGA = APP_FEE_VERSION_TYPE_ALLCHARGE; 
    
    public static boolean isWalk = false;
    
    
    /**
     * Parallel arrays: a label and its number share an index, for example index 2 gives "120KM"
     * and 120.
     */
    public static final String KILOMETERS[] = {"50KM","80KM","120KM","160KM","220KM"};
    public static final int KM_VAL[] = {50,80,120,160,220};
    public static float scal = 1;
	/**
	 * Province index chosen in getProvDialog and read by getCityDialog; it defaults to 0, the
	 * first province.
	 */
	public static int prov_which = 0;  
	/**
	 * Last search keyword after the simplified-text conversion; SetNoResultDialogMsg puts it into
	 * the no-result message.
	 */
	public static String strKey;
	public static String mdn="";
	public static String imsi="";
	public static int TIPHEIGHT = 38;					//提示高
	public static int BUTTONHEIGHT = 53;					//按钮高
	public static int TIP_TEXT_SIZE = 16;
	public static int INPUT_TEXT_SIZE = 18;
	
	/**
	 * At most one progress dialog is kept; getProgressDialog dismisses the previous one before
	 * building the next.
	 */
	public static ProgressDialog progressDialog = null;
	/**
	 * Builds a fresh progress dialog and starts its fail timer at once, not when the dialog is
	 * shown. The stored "delay" setting is an index into delays (0..3), and the timer sends
	 * MESSAGE_FAIL to handler after that many seconds. Cancelling the dialog stops pt and the
	 * timer so no failure message follows.
	 */
	public static ProgressDialog getProgressDialog(Context contex,final PositionHelper pt,final Handler handler){
		
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog = null;
		}
		// Without this cancel, an earlier pending task could still post MESSAGE_FAIL while the new
		// dialog is up.
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
		timer = new Timer();
		OpDB db=new OpDB(contex);
		int set=db.getSetting("delay");
		// -1 means no stored value, so the first entry of delays is used.
		if(set==-1)
			set=0;
		// Seconds to milliseconds: index 0 gives 30 * 1000 = 30000 ms, and index 2 gives 120000
		// ms.
		delay=delays[set]*1000;
		
		progressDialog = new ProgressDialog(contex);
		progressDialog.setTitle(R.string.ui_wait);
		progressDialog.setMessage("定位中,请稍候...");
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				// Clears the seek flag first, then stops the position helper only if it reports
				// being registered.
				isSeek=false;
				if(pt!=null&&pt.isRegistered()){
					pt.stop();
					 System.out.println(" Constant.isSeek  "+Constant.isSeek);
				}
				if(timer!=null){
					timer.cancel();
					timer=null;
				}
			}});
		// Runs once on the Timer's background thread, so it only posts to handler and leaves all
		// UI work to the handler's thread.
		timer.schedule(new TimerTask(){

			@Override
			public void run() {
				Message msg = handler.obtainMessage(MESSAGE_FAIL);
				handler.sendMessage(msg);
			}}, delay);
		return progressDialog;
	}
	/**
	 * Default index 2 picks 2000 from DISTANCEVALLIST.
	 */
	public static int distance_idx=2;
	// 用户在本页设定过搜索半径
	public static boolean isSetDistance_idx = false;
	/**
	 * Parallel to DISTANCEVALLIST, which holds the same radii in metres at the same indexes.
	 */
	public static final String[] DISTANCELIST={"500米","1公里","2公里","5公里","10公里"};  
	public static final int[] DISTANCEVALLIST={500,1000,2000,5000,10000}; 
	/**
	 * Milliseconds; recomputed on every getProgressDialog call.
	 */
	private static int delay=0;
	public static boolean isSeek=false;
	/**
	 * Seconds, indexed by the stored "delay" setting.
	 */
	public static int[] delays={30,60,120,180};
	/**
	 * Filled by getCityDialog; its item listener reads both arrays at the clicked index, so they
	 * must stay the same length and order.
	 */
	private String[] cityList;
	private int[] citycodeList;
	/**
	 * cityname and citycode come from OpDB in getKeySearchDialog; citycode is what the POI search
	 * receives.
	 */
	private String cityname;
	/**
	 * Kept in a field so the search button's listener can find the input view after the dialog is
	 * built.
	 */
	private View textEntryView = null;
	private int citycode; 
	/**
	 * Taken once from the MainInfo singleton when the instance is constructed.
	 */
	private CityListBuilder build = MainInfo.GetInstance().GetCityList();
	/**
	 * Reassigned by both option dialogs; their OK listeners use whatever OpDB the field holds at
	 * click time.
	 */
	private OpDB db;
	int bus_setting=0;
	/**
	 * Shared by both option dialogs; their click listeners read the field at click time, so they
	 * act on the adapter built most recently.
	 */
	private MapExMenuAdapter menuadapter; 
	/**
	 * isTimeShort_init starts as the stored xlguihua value and then follows the user's pick;
	 * isTimeShort_old keeps the loaded value for the change check on OK.
	 */
	private int isTimeShort_init;
	private int isTimeShort_old;

	/**
	 * Each pair holds the working toggle and the value loaded from OpDB, compared on OK to decide
	 * whether route data must be cleared.
	 */
	private boolean isLight=false;
	private boolean isLight_old=false;
	private boolean isFee=false;
	private boolean isFee_old=false;
	/**
	 * Static so a new no-result dialog can dismiss the previous one, and so SetNoResultDialogMsg
	 * can reach it from the key-search listener.
	 */
	private static AlertDialog m_ADNoResult = null;

	//搜索结果没结果时显示DIALOG
	public Dialog getNoResultDialog(final Activity act)
	{
		if(m_ADNoResult != null)
		{
			m_ADNoResult.dismiss();
			m_ADNoResult = null;
		}
		// OK reopens the key-search dialog so the user can try another keyword.
		m_ADNoResult = new AlertDialog.Builder(act).setIcon(R.drawable.lefticon)
				   .setTitle(R.string.ui_notify)
				   .setPositiveButton(R.string.ui_center,
						   			  new DialogInterface.OnClickListener(){
						   				  public void onClick(DialogInterface dialog,int whichButton){
						   					  act.showDialog(DIALOG_KEYSEARCH_CHOICE);
						   				  }
				   					}) 
				   .setOnKeyListener(new DialogInterface.OnKeyListener(){
					   // Returning false for BACK leaves the default handling, so the dialog
					   // cancels; returning true consumes every other key.
					   public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {            
			                return (keyCode == KeyEvent.KEYCODE_BACK) ? false : true;    
				   }}).create();
		
		// The message is filled after creation and refreshed before each search, so it names the
		// latest keyword.
		SetNoResultDialogMsg();
		return m_ADNoResult;
		
	}
	
	/**
	 * Does nothing until getNoResultDialog has built the dialog; if strKey is still null,
	 * StringBuffer appends the text "null".
	 */
	private void SetNoResultDialogMsg()
	{
		if(m_ADNoResult != null)
			m_ADNoResult.setMessage(new StringBuffer().append
					(MainInfo.m_oContext.getString(R.string.ui_not_search))
					.append(Constant.strKey)
					.append(MainInfo.m_oContext.getString(R.string.ui_not_search_poi)).toString());
	}

	//退出的对话框
	public Dialog getExitDialog(final Activity act)
	{
		// OK finishes the activity, then calls Exit and finalize on the MainInfo singleton in that
		// order; Cancel only closes the dialog.
		return new AlertDialog.Builder(act)
		.setTitle(R.string.ui_warning)
		.setMessage(R.string.ui_isexit)
		.setPositiveButton(R.string.ui_center,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						//退出APP
						act.finish();
						MainInfo.GetInstance().Exit();
						MainInfo.GetInstance().finalize();
					}
				})
		.setNegativeButton(R.string.ui_cancle,
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton) {
					}
		})
		.setOnKeyListener(new DialogInterface.OnKeyListener(){

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				 return (keyCode == KeyEvent.KEYCODE_BACK) ? false : true;    
			}
				
			
		}).create();
	}

	/**
	 * General message box; its OK button does nothing beyond the default dismissal.
	 */
	public static Dialog getDialog(Context ctx, final String msg){
		
		return new AlertDialog.Builder(ctx).setIcon(R.drawable.lefticon).setTitle(R.string.ui_notify)
				.setMessage(msg)
				.setPositiveButton(R.string.ui_center,new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog,int whichButton){
									}}
				).setOnKeyListener(new DialogInterface.OnKeyListener(){

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
						 return (keyCode == KeyEvent.KEYCODE_BACK) ? false : true;    
					}
						
					
				}).create();
		
	}
	
	/**
	 * Inflates a new input view on every call and reads the city for bussiness_item from OpDB as a
	 * name and a numeric code; a code that is not a number makes parseInt throw.
	 */
	public Dialog getKeySearchDialog(final Handler handler,final Activity act,final String bussiness_item){
		textEntryView = LayoutInflater.from(act).inflate(R.layout.uiinput_dialog, null);
		
		OpDB db=new OpDB(act);
		String[] city = db.getCity(bussiness_item);
		cityname = city[0];
		citycode = Integer.parseInt(city[1]); 
		TextView tv=(TextView)textEntryView.findViewById(R.id.city);
		// Names longer than 3 characters get the larger font, and names longer than 4 are cut: a
		// 5-character name shows its first 3 characters plus "...", while a 4-character name stays
		// whole.
		if(cityname.length()>3){
			tv.setTextSize(FontSizeManager.LARGESIZE);
			if(cityname.length()>4){
				cityname=cityname.substring(0,3);
				cityname+="...";
			}
		}
		tv.setText(cityname);
		// Opens the province list, which leads through the city list back to a rebuilt key-search
		// dialog.
		Button btn=(Button)textEntryView.findViewById(R.id.changecity);
		btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				act.showDialog(DIALOG_PROV_CHOICE);
			}
		});
		return new AlertDialog.Builder(act)
		.setIcon(R.drawable.lefticon)
		.setTitle(R.string.ui_key_search)
		.setView(textEntryView)
		.setPositiveButton(
			R.string.ui_search,
			new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog,int whichButton){
					AutoTextView atvSearch = (AutoTextView)textEntryView.findViewById(R.id.search_name);
					strKey = atvSearch.getText().toString();
					//将繁体转换为简体
					strKey = ChineseST.toSimple(strKey);
	
					// A blank keyword shows the empty-input dialog, whose OK reopens this dialog;
					// otherwise the no-result text is refreshed first, the keyword is saved, and
					// the network POI search starts with the stored citycode.
					if(strKey.trim().equals("")){
						//空
						act.showDialog(DIALOG_INPUT_EMPTY);
					}
					else{
						SetNoResultDialogMsg();
						new OpDB(act).addSearchKey(strKey);
						MainInfo.GetInstance().StartPOISearchNet(handler,act,strKey,citycode);
					}
				}
			}
		).setNegativeButton(
			R.string.ui_cancle, 
			new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog,int whichButton){
				}
			}
		).setOnKeyListener(new DialogInterface.OnKeyListener(){

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				// Unlike the other dialogs, no key is consumed here, so all keys get their default
				// handling.
				return false;
			}}).create();
	}
	
	/**
	 * Picking a province records its index, then removes and reshows the city dialog so the
	 * activity builds it again and getCityDialog reads the new prov_which.
	 */
	public Dialog getProvDialog(final Activity act,final String bussiness_item){
		
		 return  new AlertDialog.Builder(act).setTitle(R.string.ui_modify_city) 
		 							  .setItems(build.getProvList(),new DialogInterface.OnClickListener(){  
		 								  						   public void onClick(DialogInterface dialog,int which){
		 								  							   prov_which=which;
		 								  							   act.removeDialog(DIALOG_CITY_CHOICE);
		 								  							   act.showDialog(DIALOG_CITY_CHOICE);
		 																}
		 																
		 }).setNegativeButton(R.string.ui_reback,new DialogInterface.OnClickListener(){  
		 							 public void onClick(DialogInterface dialog,int whichButton){
		 								 
		 							 }
		 					}).setOnKeyListener(new DialogInterface.OnKeyListener(){

		 						@Override
		 						public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
		 							return (keyCode == KeyEvent.KEYCODE_BACK) ? false : true;    
		 						}}).create(); 	
	}
	
	public Dialog getCityDialog(final Activity act,final String bussiness_item){
		// The province code is looked up by prov_which, and the cities of that province are copied
		// into parallel name and code arrays; an empty vector gives an empty list.
		int provCode = build.getProvCodeList()[prov_which]; 
		Vector<RegionNode>  cityVec = build.getCities(provCode);
		//个数  
		cityList = new String[cityVec.size()];
		citycodeList = new int[cityVec.size()];
		int cityVecSize = cityVec.size();
		for(int i=0;i<cityVecSize;i++){
			cityList[i] = cityVec.get(i).name;
			citycodeList[i] = cityVec.get(i).AC;
		}
		
		return new AlertDialog.Builder(act).setTitle(R.string.ui_modify_city)
							.setItems(
								cityList,
								new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
												
												OpDB db=new OpDB(act);
												// Saves the chosen city for this business item, then
												// rebuilds the key-search dialog so its city label
												// reads the new value from OpDB.
												db.setCity(cityList[which], citycodeList[which],bussiness_item);
												//显示输入字框
												act.removeDialog(DIALOG_KEYSEARCH_CHOICE);
												act.showDialog(DIALOG_KEYSEARCH_CHOICE);
										}
								}
			).setOnKeyListener(new DialogInterface.OnKeyListener(){

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
					return (keyCode == KeyEvent.KEYCODE_BACK) ? false : true;    
				}}).setNegativeButton(R.string.ui_reback,new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int whichButton){
						// Back and cancel both return to the province list instead of ending the
						// flow.
						act.showDialog(Constant.DIALOG_PROV_CHOICE);
					}}
			).setOnCancelListener(new DialogInterface.OnCancelListener(){

				@Override
				public void onCancel(DialogInterface dialog) {
						act.showDialog(Constant.DIALOG_PROV_CHOICE);
				}}
			)
	.create();
	}
	
	//输入关键字为空
	public Dialog getInputEmptyDialog(final Activity act)
	{
		return new AlertDialog.Builder(act).setIcon(R.drawable.lefticon)
										   .setTitle(R.string.ui_notify)
										   .setMessage(INPUTEMPTY)
										   .setPositiveButton(R.string.ui_center,
												   			  new DialogInterface.OnClickListener(){
																  public void onClick(DialogInterface dialog,int whichButton){
																	  act.showDialog(DIALOG_KEYSEARCH_CHOICE);
																  }}
										   ).setOnKeyListener(new DialogInterface.OnKeyListener(){

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
		return (keyCode == KeyEvent.KEYCODE_BACK) ? false : true;    
	}})
										   .create();
	}
	/**
	 * Two exclusive items are checked from the stored "bus" setting; a stored value other than 0
	 * or 1 leaves both unchecked. Passing -1 as the checked item leaves the adapter's own flags in
	 * charge of the display.
	 */
	public Dialog getBusOptionDialog(final Activity act){
			
		menuadapter =new MapExMenuAdapter(act, android.R.layout.simple_list_item_single_choice);
		db=new OpDB(act);
		//换乘最少
		bus_setting = db.getSetting("bus");
		menuadapter.addItem(new MapExMenuItemCheckable(0,null, "换乘最少", null,(bus_setting==0) ? true : false ,false,0xff000000));
		menuadapter.addItem(new MapExMenuItemCheckable(1,null, "地铁优先", null,(bus_setting==1) ? true : false ,false,0xff000000));
		
			return new AlertDialog.Builder(act)
					.setTitle(R.string.ui_guihua)
					.setSingleChoiceItems(menuadapter,-1,new DialogInterface.OnClickListener() 
														{
					 									public void onClick(DialogInterface dialog, int which) 
					 									{
					 										// Only the working value changes here; OK writes it
					 										// to OpDB, and Cancel leaves the stored setting as
					 										// it was.
					 										bus_setting = which;
					 										if(bus_setting==0){
					 													
																	((MapExMenuItemCheckable) menuadapter.getItem(0)).setCheckStat(true);
						 											((MapExMenuItemCheckable) menuadapter.getItem(1)).setCheckStat(false);
																}else{
										 							((MapExMenuItemCheckable) menuadapter.getItem(0)).setCheckStat(false);
									 								((MapExMenuItemCheckable) menuadapter.getItem(1)).setCheckStat(true);
									 						}
					 									}
														})
														
					.setPositiveButton(R.string.ui_center,
										new DialogInterface.OnClickListener() 
										{						 					
											public void onClick(DialogInterface dialog, int which) 
											{				
												db.updSetting("bus", bus_setting);
											}
															})
					.setNegativeButton(R.string.ui_cancle, new DialogInterface.OnClickListener() 
														   {
															public void onClick(DialogInterface dialog, int which) 
															{
															
															}
														   })
					.setOnKeyListener(new DialogInterface.OnKeyListener(){

															@Override
															public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
																return (keyCode == KeyEvent.KEYCODE_BACK) ? false : true;    
															}})														
														   .create();
	}
	/**
	 * Items 0 and 1 are an exclusive route mode stored under xlguihua; items 2 and 3 are
	 * independent toggles stored as 1 or 0, and any nonzero stored value reads as on.
	 */
	public Dialog getProOptionDialog(final Activity act){
		menuadapter =new MapExMenuAdapter(act, android.R.layout.simple_list_item_single_choice);
		db=new OpDB(act);
		isTimeShort_init = db.getSetting("xlguihua");
		isTimeShort_old=isTimeShort_init;
		menuadapter.addItem(new MapExMenuItemCheckable(0,null, "快速路优先", null, this.isTimeShort_init==0, false,0xff000000));					
		menuadapter.addItem(new MapExMenuItemCheckable(1,null, "路径最短", null, this.isTimeShort_init==1 ? true:false, false,0xff000000));
				isLight = db.getSetting("isLight")==0 ? false:true;
				isLight_old=isLight;
				isFee =db.getSetting("isEludeFee")==0? false:true;
				isFee_old=isFee;
				menuadapter.addItem(new MapExMenuItemCheckable(2,null, "规避红绿灯", null, isLight, true,0xff000000));
				menuadapter.addItem(new MapExMenuItemCheckable(3,null, "规避收费路段 ", null, isFee, true,0xff000000));
		
			return new AlertDialog.Builder(act)
					.setTitle(R.string.ui_guihua)
					.setSingleChoiceItems(menuadapter, -1, new DialogInterface.OnClickListener(){
																		public void onClick(DialogInterface dialog,
																				int which) {
																			// Items below 2 act like radio buttons; each higher
																			// item flips its own check flag and the matching
																			// boolean together, so the two stay in step.
																			if(which<2){
																				isTimeShort_init=which;
																				for(int i=0;i<2;i++){
																					if(i==isTimeShort_init)
																					  ((MapExMenuItemCheckable) menuadapter.getItem(i)).setCheckStat(true);
																					else
																						((MapExMenuItemCheckable) menuadapter.getItem(i)).setCheckStat(false);
																				}
																			

																				
																			}
																			else{
																				((MapExMenuItemCheckable) menuadapter.getItem(which)).setCheckStat(!((MapExMenuItemCheckable) menuadapter.getItem(which)).getCheckStat());
																				switch(which){
																					case 2:
																						isLight=!isLight;
																						break;
																					case 3:
																						isFee=!isFee;
																				}
																			}
																		}
	
					}).setPositiveButton(R.string.ui_center,
										new DialogInterface.OnClickListener() 
										{						 					
											public void onClick(DialogInterface dialog, int which) 
											{				
												// All three settings are written whenever OK is
												// pressed, even if unchanged.
												db.updSetting("xlguihua", isTimeShort_init);
												db.updSetting("isLight", isLight ? 1:0);
												db.updSetting("isEludeFee", isFee ? 1:0);
												if(MainInfo.GetInstance().GetMapAddons().GetEndPoint() != null&&MainInfo.GetInstance().GetMapAddons().GetStartPoint() != null)			//终点未添加，不能自动路由
												{
													// Route data is cleared only if a value differs from
													// what was loaded; for example, toggling isLight
													// twice returns it to its loaded value and clears
													// nothing.
													if(isLight_old!=isLight||isFee!=isFee_old||isTimeShort_old!=isTimeShort_init){
													MainInfo.GetInstance().GetVNavi().VNInterfaceClearVNData();
													}
												}
												
											}
															})
					.setNegativeButton(R.string.ui_cancle, new DialogInterface.OnClickListener() 
														   {
															public void onClick(DialogInterface dialog, int which) 
															{
															
															}
														   })
					.setOnKeyListener(new DialogInterface.OnKeyListener(){

															@Override
															public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
																return (keyCode == KeyEvent.KEYCODE_BACK) ? false : true;    
															}})															
														   .create();
		        
	}
	/**
	 * Main Handler：
	 * */
		public static void handleMessage(Activity act,Message msg,ProgressDialog m_ProgressDlg){
				// A finishing activity must not show dialogs or start activities, so every message
				// is dropped then; codes not matched below are ignored.
				if(act.isFinishing())
					return ;
				switch(msg.what){
					case Constant.MSG_PROGRESS_DIALOG_DISMISS:
						if(null!=m_ProgressDlg){
							m_ProgressDlg.dismiss();
						}
						
						break;
					case Constant.MSG_SUBMIT:
						// Poi_action receives its POI through this static field, so it is set
						// before the activity starts.
						Poi_action.poi = MainInfo.GetInstance().getPoi();
						Intent intent=new Intent();
						intent.putExtra("entry", "sistant");
						intent.setClass(act,Poi_action.class);
						act.startActivity(intent);
					break;
					case Constant.MSG_DIALOG:
						act.showDialog(Integer.parseInt(msg.obj.toString()));
						break;
					case Constant.MSG_NO_MDN:
						act.startActivity(new Intent(act,
								Sistant_confirm_mdn.class));
						break;
					case Constant.MSG_PROGRESS_DIALOG:
						// Removing first makes the activity build a fresh progress dialog instead
						// of reusing its cached one.
						act.removeDialog(DIALOG_PROGRESS);
						act.showDialog(DIALOG_PROGRESS);
						
						break;
				}
				 
		}
		
}
