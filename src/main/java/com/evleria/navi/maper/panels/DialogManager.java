/*
 * Builds the modal dialogs of the map and navigation screens from an integer ID and wires each
 * button, list row and key press to map, database and navigation actions. onCreateDialog picks the
 * builder. The platform caches one dialog per ID, so most handlers call removeDialog before or
 * after showDialog; the next showing then rebuilds from fresh data. Dialogs pass data through
 * static fields: the collection builders fill parallel arrays and positionNum for the edit and
 * delete dialogs, and the category dialog sets mainType for the sub-category dialog. Three
 * Handlers carry search, locating and download results back to the dialogs and the navigation
 * controller.
 */
package com.evleria.navi.maper.panels;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.R;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.Point2;
import com.evleria.navi.APIMain;
import com.evleria.navi.CityListBuilder;
import com.evleria.navi.Constant;
import com.evleria.navi.ContentSearchThread;
import com.evleria.navi.FontSizeManager;
import com.evleria.navi.Main;
import com.evleria.navi.MainInfo;
import com.evleria.navi.OpDB;
import com.evleria.navi.POITypeParser;
import com.evleria.navi.PoiItem;
import com.evleria.navi.PoiItemArrayAdapter;
import com.evleria.navi.RegionNode;
import com.evleria.navi.SelectItem;
import com.evleria.navi.SelectItemArrayAdapter;
import com.evleria.navi.TypeNode;
import com.evleria.navi.maper.MapExMenuAdapter;
import com.evleria.navi.maper.MapExMenuItem;
import com.evleria.navi.maper.MapExMenuItemCheckable;
import com.evleria.navi.maper.PositionHelper;
import com.evleria.navi.obj.AroundPoi;
import com.evleria.navi.obj.ContentObj;
import com.evleria.navi.obj.PoiBase;
import com.evleria.navi.obj.PoiInDB;
import com.evleria.navi.update.netcheck.TPInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Every member is static, so the list arrays, choice flags and download widgets are one shared set
 * for all activities that build dialogs here. Each builder overwrites whatever the previous build
 * of any dialog stored in them.
 */
public class DialogManager  {
	
	/**
	 * DIALOG_BASE has the same value as DIALOG_POICOL (256), so showing DIALOG_BASE, as the map
	 * menu does, builds the add-to-collection name dialog.
	 */
	public static final int DIALOG_BASE = 256;
 	public static final int DIALOG_POICOL = 256;
 	public static final int DIALOG_SUCCESS = 257;
 	public static final int DIALOG_FAIL = 258;
 	public static final int DIALOG_EMPTY = 259;	
 	public static final int DIALOG_PROV_CHOICE = 262;
 	/**
 	 * Private: only the province list's row click opens the city list, and it removes the list
 	 * first so it is rebuilt for the newly chosen province.
 	 */
 	private static final int DIALOG_CITY_CHOICE = 263;
 	public static final int DIALOG_NO_RESULT = 264;
 	public static final int DIALOG_RESULT_SHOW = 265;
 	
 	public static final int DIALOG_MY_COLLECTION = 266;
 	public static final int DIALOG_MY_COLLECTION_SETTING = 267;
 	
 	public static final int DIALOG_DEL = 268;
 	public static final int DIALOG_AROUND_SELECT = 269;
 	public static final int DIALOG_MAIN_TYPE_CHOICE = 270;
 	public static final int DIALOG_LEAF_TYPE_CHOICE = 271;
 	public static final int DIALOG_AROUND_NO_RESULT = 272;
 	public static final int DIALOG_RECENT_RECORD = 273;
 	public static final int DIALOG_MY_COLLECTION_BROWSE = 274;
 	public static final int  DIALOG_AROUND_SETTING = 275;
 	public static final int DIALOG_MAP_MENU = 276;
 	public static final int DIALOG_INPUT_EMPTY = 277;
 	public static final int DIALOG_MAP_MODE = 278;
 	public static final int DIALOG_PATHFIND_ERROR = 279;
 	public static final int DIALOG_PATHFIND_TOO_CLOSE = 280;
 	public static final int DIALOG_NAVI_INFO_SHOW = 281;
 	public static final int DIALOG_NAVI_MENU = 282;
 	public static final int DIALOG_CONTENT_SEARCH = 283;
 	public static final int DIALOG_JOURNEY_NAVI = 285;
 	public static final int DIALOG_RESULT_SETTING = 286;
 	public static final int DIALOG_MODE_SETTING = 287;
 	public static final int DIALOG_FLIP_OPTIONS = 288;
 	public static final int DIALOG_TEL = 289;
 	public static final int DIALOG_SET_INIT = 290;
 	public static final int DIALOG_SET_DESC = 291;
 	/**
 	 * onCreateDialog has no case for the record IDs 292 to 295, so they fall to its default and
 	 * yield null there. getRecentRecord removes the two recent-record IDs when its action argument
 	 * is "init" or "desc".
 	 */
 	public static final int DIALOG_RECENT_RECORD_INIT = 292;
 	public static final int DIALOG_RECENT_RECORD_DESC = 293;
 	public static final int DIALOG_COLLECTION_RECORD_INIT = 294;
 	public static final int DIALOG_COLLECTION_RECORD_DESC = 295;
 	public static final int DIALOG_PLACE_SAME = 297;
 	public static final int DIALOG_PATHFIND_NETERROR = 298;
 	public static final int DIALOG_TRAFINFO_DOWNLOAD = 299;
 	
 	 public static  final int FLAG_FLIP_INTERACTION = 0x800000;
 	
 	public static final int MSG_BASE = 4096;
 	public static final int MSG_NO_CANCLED = MSG_BASE + 1;
 	
 	/**
 	 * Item ids of the navigation menu rows, passed as the first MapExMenuItem argument in
 	 * getNaviMenu. The row click switches on the item id, not the row position, because the
 	 * return-trip row (3) is added only when both route points exist. Without it the settings row
 	 * moves from position 4 to 3.
 	 */
 	private static final int STARTNAVI_MENUITEMID = 0;
	private static final int SIMNAVI_MENUITEMID = 1;
	private static final int PATHDISC_MENUITEMID = 2;
	private static final int RENAVI_MENUITEMID = 3;
	private static final int NAVIOPT_MENUITEMID = 4;
 	
 	/**
 	 * getCityDialog stores the chosen city under this settings key, and also under "desc" when the
 	 * key is "init". strKey is read into the no-result message at the moment that dialog is built.
 	 */
 	public static String strBussiness = "search";
 	public static String strKey;
 	/**
 	 * Latest content-search thread; it reports back through handler below.
 	 */
 	static ContentSearchThread thread = null;
 	
 	/**
 	 * Created with the no-argument Handler constructor during class loading, so it runs on the
 	 * looper of the thread that first loads this class. On MSG_SHOW_SEARCH_RESULT it shows
 	 * DIALOG_CONTENT_SEARCH, which reads its rows from MPManager.GetConts(); other message codes
 	 * are ignored.
 	 */
 	private static Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			 switch(msg.what)
			 {
			 case ContentSearchThread.MSG_SHOW_SEARCH_RESULT:
				 MainInfo.GetInstance().getNaviControler().showDialog(DialogManager.DIALOG_CONTENT_SEARCH);
				 break;
			 }
		}
	};
 	
 	/**
 	 * Parallel arrays indexed by list row, filled by getCollection or getCollectionBrowse;
 	 * getRecentRecord also refills poiList. setCollection and delCollection read them at
 	 * positionNum, so those dialogs must be built after the list that filled them and before
 	 * another list overwrites them.
 	 */
 	private static  String[] nameList = null;
 	private static  String[] sectionList = null;
 	private static int[] idList = null;
 	private static PoiBase[] poiList=null;
 	/**
 	 * Row last long-clicked in getCollection, -1 until then. onCreateDialog passes it to
 	 * setCollection and delCollection.
 	 */
 	private static int positionNum = -1;
 	
 	/**
 	 * Index into Constant.DISTANCELIST, loaded from the "radius" setting and changed by the radio
 	 * rows of getAroundSetting.
 	 */
 	private static int whichDistance;
 	/**
 	 * leafTypeCodeList and leafTypeNameList share row indexes. getAroundTypeList sets mainType,
 	 * and it must be set before getAroundList runs, because that builder looks up the children of
 	 * mainType.
 	 */
 	private static Vector<int[]> leafTypeCodeList;
 	private static String[] mainTypeList;
 	private static String[] leafTypeNameList;
 	private static String mainType;
 	private static POITypeParser typeParser = new POITypeParser();
 	/**
 	 * Arguments of the last category search started from getAroundList. typeKey is set to null
 	 * there, so that search carries no keyword.
 	 */
 	static int[] typeCode = null;
 	static String  typeKey = null;
 	static String typeName;
 	
 	/**
 	 * Number of special entries that getCollectionBrowse kept because both coordinates were
 	 * non-zero. The regular collection rows start at this index.
 	 */
 	static int specPosition = 0;
	
	/**
	 * Map display flags captured when getMapMode is built and changed by its rows. oldStat and
	 * newStat use only slots 0 to 2: auto move, auto rotate and north-up.
	 */
	static boolean m_bNightMode = false;
	static boolean m_bTInfo = false;
	static  boolean m_b3D = false;
	static boolean m_bAutoMove = false;
	static boolean m_bAutoRotate = false; 
	static boolean m_bMapErect = false;
	static boolean[] oldStat = new boolean[6];
	static boolean[] newStat = new boolean[6];
	
	/**
	 * pt is the locator the navigation menu starts when no start point exists. curSelectedPosition
	 * is the menu row that asked for it, and mhl reads it once a position arrives.
	 */
	static PositionHelper pt = null;
	private static int curSelectedPosition = 0;
	/**
	 * Receives PositionHelper results: what 1001 is a failed locate, and any other what counts as
	 * a success carrying a MapCoordinate in obj.
	 */
	static Handler mhl = new Handler(){ 
			 @Override
			 public void handleMessage(Message msg) {
				 switch (msg.what) {
				 // Clears the seek flag so the next navigation menu build does not restart
				 // locating. It also closes the progress dialog and stops the helper if it is
				 // still registered.
				 case 1001:// locating failed
					 Constant.isSeek = false;
					 if(Constant.progressDialog != null){
						 Constant.progressDialog.dismiss();
						 Constant.progressDialog = null;
					 }
					 if(pt != null && pt.isRegistered()){
						 pt.stop();
					 }
					 Toast.makeText(MainInfo.GetInstance().getNaviControler(), R.string.toast_gps_fail, 500).show();
					 break;
				 // Success: the progress dialog and Constant.timer are cleared before the fix is
				 // used.
				 default:
					 Constant.isSeek = false;
					 MapCoordinate cord = (MapCoordinate)msg.obj;
					 if(Constant.progressDialog != null){
						 Constant.progressDialog.dismiss();
						 Constant.progressDialog = null;
					 }
					 if(Constant.timer != null){
						 Constant.timer.cancel();
						 Constant.timer = null;
					 }
					 // curSelectedPosition is a row position, not an item id. Rows 1 and 2 are
					 // always simulated navigation and route description. Row 1 recenters the map
					 // on the fix and calls onModeChange(12, 2); row 2 calls onModeChange(-1, 4).
					 // Either way the start point is then set to the fix as the current position
					 // and the menu is removed.
					 switch (curSelectedPosition){
					 case 1:
						 if(MainInfo.GetInstance().GetMap()!=null)
							 MainInfo.GetInstance().GetMap().setCenter(cord.x, cord.y);
						 MainInfo.GetInstance().getNaviControler().onModeChange(12, 2);
						 break;
					 case 2:
						 MainInfo.GetInstance().getNaviControler().onModeChange(-1, 4);
						 break;
					 }
					 MainInfo.GetInstance().GetMapAddons().
					 SetStartPointbyPOI(new PoiBase("当前位置",null, null, cord.x, cord.y, 0));
					 MainInfo.GetInstance().getNaviControler().removeDialog(DialogManager.DIALOG_NAVI_MENU);
					 break;
				 }
			 }
	};
				
	/**
	 * Maps a dialog ID to its builder and returns null for unknown IDs. Activity.showDialog caches
	 * the dialog it gets per ID, so each builder runs once until removeDialog discards that
	 * instance. Show order matters for builders that read static state:
	 * DIALOG_MY_COLLECTION_SETTING and DIALOG_DEL need getCollection's arrays and positionNum, and
	 * DIALOG_CITY_CHOICE needs Constant.prov_which.
	 */
	public static Dialog onCreateDialog(Activity act,int nID) 
 	{ 
		Dialog dlg;
 		switch(nID)
 		{
 			case DIALOG_POICOL:dlg = getDlgPOICOL(act);break;	
 			case DIALOG_SUCCESS:dlg = getDialog(act,"收藏成功！");break;
 			case DIALOG_FAIL:dlg = getDialog(act,"收藏中已存在相同的地点！");break;
 			case DIALOG_EMPTY: dlg = getInputEmptyDialog(act);break;
 			case DIALOG_PROV_CHOICE:  dlg = getProvDialog(act);break;
 			case DIALOG_CITY_CHOICE:  dlg = getCityDialog(act);break;
 			// The search key is read when the dialog is built, so a cached instance keeps the old
 			// key until it is removed.
 			case DIALOG_NO_RESULT : dlg = getDialog(act,new StringBuffer("未查询到包含").append(strKey).append("的地点").toString());break;
 			// Yields null when GetPOIS returns null, because getResult builds a dialog only for a
 			// non-null list.
 			case DIALOG_RESULT_SHOW: dlg = getResult(act,MainInfo.GetInstance().getNaviControler().getMPManager().GetPOIS());break;
 			case DIALOG_MY_COLLECTION: dlg = getCollection(act); break;
 			case DIALOG_MY_COLLECTION_SETTING:dlg = setCollection(act,positionNum); break;
 			case DIALOG_DEL:dlg = delCollection(act, positionNum);break;
 			case  DIALOG_AROUND_SELECT: dlg = getAroundSelect(act); break; 
 			case DIALOG_MAIN_TYPE_CHOICE: dlg = getAroundTypeList(act); break;
 			case DIALOG_LEAF_TYPE_CHOICE: dlg = getAroundList(act);break;
 			case DIALOG_AROUND_NO_RESULT : dlg = getDialog(act, "未查询到符合条件的地点");break;
 			case DIALOG_RECENT_RECORD: dlg = getRecentRecord(act,false, null); break;
 			case DIALOG_MY_COLLECTION_BROWSE: dlg = getCollectionBrowse(act); break;
 			case  DIALOG_AROUND_SETTING: dlg = getAroundSetting(act); break;
 			case  DIALOG_MAP_MENU : dlg = getMapMenu(act); break;
 			// Same notice layout as getDialog, but its OK button reopens the name dialog so the
 			// user can type again.
 			case  DIALOG_INPUT_EMPTY : dlg =  new AlertDialog.Builder(act).setIcon(R.drawable.lefticon).setTitle(R.string.ui_notify).setMessage(R.string.ui_name_is_not_null)
 						.setPositiveButton(R.string.ui_center, new DialogInterface.OnClickListener() {
 							public void onClick(DialogInterface dialog, int whichButton) {
 								act.showDialog(DIALOG_POICOL);
 							}
 						})
 						.setOnKeyListener(new DialogInterface.OnKeyListener() {
				    		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				    			return (keyCode != KeyEvent.KEYCODE_BACK);
				    		}
				    	})
 			  		.create(); 
 			  		  
 			 break;
 			case DIALOG_MAP_MODE	: dlg = getMapMode(act);
 				break; 
 			case DIALOG_PATHFIND_ERROR : dlg = getPahtFindError(act);
 				 break;
 			case DIALOG_PATHFIND_TOO_CLOSE : dlg = getPahtFind2Close(act);
 			     break;
 			 case DIALOG_PATHFIND_NETERROR: dlg = getPahtFindNETError(act);
 			    break;
 			case DIALOG_NAVI_INFO_SHOW: dlg = setProMethod(act);
 				break;
 			case DIALOG_NAVI_MENU : dlg = getNaviMenu(act) ;
 				break;
 			case DIALOG_CONTENT_SEARCH : dlg = getContentSearchResult(act,MainInfo.GetInstance().getNaviControler().getMPManager().GetConts()); break;
 			case DIALOG_JOURNEY_NAVI: dlg = getJourneyNavi(act);
 				 break;
 			case DIALOG_MODE_SETTING: dlg = getModeSetting(act);
 				 break;
 			case DIALOG_FLIP_OPTIONS: dlg = getFlipCloseDlg(act);
 			     break;
 			case DIALOG_TEL : dlg = getTel(act);
 			    break;
 			case DIALOG_SET_INIT: dlg = getSetRoute(act, true);// 设置开始
 				break;
 			case DIALOG_SET_DESC: dlg = getSetRoute(act, false);// 设置结束
 				break;
 			case DIALOG_PLACE_SAME : dlg = getDialog(act, "出发地和目的地相同，请重新设置。");
 				 break;
 			case DIALOG_TRAFINFO_DOWNLOAD : dlg = getTrafInfoDownLoad(act);
 				 break;
 			default:dlg = null;
 		}
 		return dlg;
 	} 
	
	/**
	 * Download parameters read by getTrafInfoDownLoad, trafInfoHandler and state_listener; they
	 * must describe the target before DIALOG_TRAFINFO_DOWNLOAD is shown. trafInfoSize is the
	 * expected byte count. It is compared with tp.getCount() to choose between start, continue,
	 * unzip and restart.
	 */
	public static String url = null;
	public static long trafInfoSize = 0;
	public static String trafInfoName = null;
	public static String trafInfoDownLoadName = null;//下载压缩包名字
	public static String mapDataVersion = null;
	
	/**
	 * Handles TPInterface status codes for the download: 0, 2 and 6 show error toasts, 1 unzips
	 * and opens the traffic data, and 5 restarts the transfer; other codes do nothing. Returning
	 * false lets Handler.handleMessage run afterwards.
	 */
	private static Handler trafInfoHandler = new Handler(new Handler.Callback(){
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 6:
				MainInfo.GetInstance();
				Toast.makeText(MainInfo.m_oContext, "下载文件出错，请重新下载", 1).show();
				break;
			case 0:
				MainInfo.GetInstance();
				Toast.makeText(MainInfo.m_oContext, "链接错误", 1).show();
				break;
			case 1:
				// Unregisters the network receiver at most once, guarded by isRegistered, before
				// unzipping. The dialog is removed whether or not unzipping succeeds.
				if(isRegistered)
				 {
					isRegistered = false;
			 		MainInfo.GetInstance().getNaviControler().unregisterReceiver(state_listener);
				 }
				
				if(tp.unzip()){
					MainInfo.GetInstance().getNaviControler().getMPManager().getM_MPRight().openTrafInfo();	
				}else{
					MainInfo.GetInstance();
					Toast.makeText(MainInfo.m_oContext, "解压失败，请重新下载", 1).show();
				}
				MainInfo.GetInstance().getNaviControler().removeDialog(DIALOG_TRAFINFO_DOWNLOAD);
				break;
			case 5:// 错误(重新下载)
				// pause comes before start, so a running transfer is halted before the download
				// begins again from url.
				if (tp != null) {
					tp.pause();
					tp.start(url);
				}
				break;
			case 2:
				MainInfo.GetInstance();
				Toast.makeText(MainInfo.m_oContext, "下载失败，请检查网络", 1).show();
				break;
			}
			return false;
		}
		
	});
	/**
	 * Acts on the pingState extra of the broadcast: 1 starts or resumes the download, 2 pauses
	 * once some bytes exist, and 0, a missing extra (-1) or any other value is ignored. The code
	 * that registers this receiver must set isRegistered true, because every unregister path here
	 * checks and clears that flag.
	 */
	public static BroadcastReceiver state_listener = new BroadcastReceiver()

	{

		public void onReceive(Context context, Intent intent)
		{
			switch(intent.getIntExtra("pingState", -1))
			{

				case 0:
					break;
				case 1:
					// Worked case with trafInfoSize 1000: count 0 starts fresh, count 400 calls
					// continued, and a count of 1000 or more does nothing here.
					if(tp.getCount() == 0){
						tp.start(url);
					}else if(tp.getCount() > 0 &&  tp.getCount() < trafInfoSize){
						tp.continued(url);
					}
					break;
				case 2:
					if(tp.getCount() > 0){
						tp.pause();
					}
					break;
				default:
					break;
			}

		}

	};
	
	/**
	 * Shared with the handlers above. getTrafInfoDownLoad replaces tp and rebinds these widget
	 * fields each time it builds the dialog.
	 */
	static TPInterface tp = null;
	static ProgressBar bar = null;
	public static boolean isRegistered = false;
	
	private static TextView textview_net;
	private static Button atonce_up;
	static TextView percent;
	private static Button down_state;
	static TextView already_size;
	private static TextView total_size;
	private static TextView path_text;
	
 	/**
 	 * Name dialog for adding the map center to the collection. The suggested name is the current
 	 * POI's name, else the map's focus content; when both are null the field gets the map-pick
 	 * text as a hint instead. OK saves a PoiBase at the current map center, not at the POI's own
 	 * coordinates.
 	 */
 	private static Dialog getDlgPOICOL(final Activity act)
 	{
 		final View textEntryView = LayoutInflater.from(act).inflate(R.layout.uicollection_edit_dialog, null); 
 		EditText eText = (EditText)textEntryView.findViewById(R.id.name);
 		String centerTitle = null;
 		
 		if(MainInfo.GetInstance().getPoi()!=null)
 			centerTitle=MainInfo.GetInstance().getPoi().name;
 		
 		if (centerTitle==null)
 			centerTitle=MainInfo.GetInstance().GetMap().MapGetFocusContent();
 		
 		String msg = "地图点选地点";
 		if (centerTitle!=null)
 		{
 			eText.setText(centerTitle);
 			msg = centerTitle;
 			eText.setSelection(eText.length());
 		}
 		else
 		{
 			eText.setHint(msg);
 		}
 		return new AlertDialog.Builder(act).setIcon(R.drawable.lefticon).setTitle(R.string.ui_editname).setMessage(msg).setView(textEntryView) 
 		.setPositiveButton(R.string.ui_center, new DialogInterface.OnClickListener() { 
		public void onClick(DialogInterface dialog, int whichButton) 
		{ 
			String newName = ((EditText)textEntryView.findViewById(R.id.name)).getText().toString(); 
			// A blank entry takes the hint text when a hint is set. Only a field that is blank and
			// has no hint reaches DIALOG_INPUT_EMPTY.
			if (newName!=null&&newName.trim().equals("")&&((EditText)textEntryView.findViewById(R.id.name)).getHint()!=null)
			{
				newName=((EditText)textEntryView.findViewById(R.id.name)).getHint().toString();
			}
			if(newName!=null&&!newName.trim().equals(""))
			{
				Point2 center = new Point2();
				MainInfo.GetInstance().GetMap().getCenter(center);
				PoiBase poi = new PoiBase(newName,null,null,center.x,center.y); 
				OpDB db = new OpDB(act); 
				// A duplicate shows dialog 20. Otherwise a collection count of exactly 98 shows
				// dialog 27 and nothing is added; failing that, the result of addCol picks dialog
				// 21 or 22. onCreateDialog here has no case for these four IDs.
				boolean isRepeat = db.isColRepeat(poi, true); 
				if(isRepeat) 
					act.showDialog(20); 
				else 
				{ 
					if(db.getColCount(true)==98)
						act.showDialog(27);
					else
					{
						boolean isSucc = db.addCol(poi, true); 
						if(isSucc) act.showDialog(21); 
						else act.showDialog(22); 
					}
				} 
			} 
			else
				act.showDialog(DIALOG_INPUT_EMPTY); 
		} 
		}).setOnKeyListener(new DialogInterface.OnKeyListener() {
   		// Returns false for every key, so all keys get default handling; most other dialogs here
   		// swallow every key except Back.
   		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
   			return false;
   		}
   	})
		.setNegativeButton(R.string.ui_cancle, new DialogInterface.OnClickListener() { 
		public void onClick(DialogInterface dialog, int whichButton) 
		{ 

		} 
		}).setOnCancelListener(new DialogInterface.OnCancelListener() { 
		public void onCancel(DialogInterface dialog) 
		{ 
		} 
		}).create();
 		}
 	
 	
 	/**
 	 * Plain notice with one OK button that only dismisses it. The dialog is not removed, so a
 	 * cached instance keeps its first message until the caller removes that ID.
 	 */
 	public static Dialog getDialog(Context context,String message)
 	{
 		return new AlertDialog.Builder(context).setIcon(R.drawable.lefticon).setTitle(R.string.ui_notify).setMessage(message)
 		.setPositiveButton(R.string.ui_center, new DialogInterface.OnClickListener() { 
		public void onClick(DialogInterface dialog, int whichButton) 
		{ 
		} }
		).setOnKeyListener(new DialogInterface.OnKeyListener() {
  		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
  			// Returning true consumes the key. This listener returns true for every key except
  			// Back, so Back still cancels the dialog while keys such as Menu or Search are
  			// swallowed. Most dialogs in this class use the same listener.
  			return (keyCode != KeyEvent.KEYCODE_BACK);
  		}
  	})
 		.create();
 		
 	}
 	
 	/**
 	 * Empty-keyword notice used for DIALOG_EMPTY; OK goes back to the add-to-collection name
 	 * dialog.
 	 */
 	public static Dialog getInputEmptyDialog(final Activity act)
 	{
 		return new AlertDialog.Builder(act).setIcon(R.drawable.lefticon).setTitle(R.string.ui_notify).setMessage("关键字不能为空")
 		.setPositiveButton(R.string.ui_center, new DialogInterface.OnClickListener() { 
		public void onClick(DialogInterface dialog, int whichButton) 
		{ 
			act.showDialog(DialogManager.DIALOG_POICOL); } }).setOnKeyListener(new DialogInterface.OnKeyListener() {
    		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    			return (keyCode != KeyEvent.KEYCODE_BACK);
    		}
    	})
 		.create();
 	}
 	
 	/**
 	 * Lists collection places (isCol true) or recent places (false) from the database. action sets
 	 * what a row click does: null shows the place on the map as the current POI, "init" makes it
 	 * the route start, "desc" the route end. poiList is rebuilt with row index equal to vector
 	 * index; an empty vector gives one placeholder row whose clicks are ignored.
 	 */
 	public static Dialog getRecentRecord(final Activity act,boolean isCol, final String action)
 	{
 		final Vector<PoiInDB> colVec =new OpDB(act).getColList(isCol);
 		SelectItemArrayAdapter adapter = new SelectItemArrayAdapter(act);
 		if(colVec.size() > 0){
 			poiList = new PoiBase[colVec.size()];
 			for(int i = 0, len = colVec.size(); i< len; i++){
 				// The copy keeps only the name and coordinates; its address and phone are null.
 				poiList[i] = new PoiBase(colVec.get(i).poi.name,null,null,colVec.get(i).poi.x,colVec.get(i).poi.y);
 				adapter.addItem(new SelectItem(act.getResources().getDrawable(R.drawable.lefticon),
 									      colVec.get(i).poi.name,colVec.get(i).poi.address,false,
 									     -1,Color.BLACK));
 			}	
 		}else{
 			adapter.addItem(new SelectItem(null,"        暂无",null,false,
 				     -1,Color.BLACK));
 		}
 		
 		ListView list = new ListView(act);
 		list.setAdapter(adapter);
 		list.setCacheColorHint(Color.WHITE);
 		list.setBackgroundColor(Color.WHITE);
 		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

 			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
 				// Guards the placeholder row: with no records poiList was not rebuilt, so position
 				// 0 must not index it.
 				if(colVec.size() != 0){
 					if(action == null){
 						MainInfo.GetInstance().setPoiBase(poiList[position]);
 						MainInfo.GetInstance().getNaviControler().ShowPOIForMap(poiList[position]);
 						act.removeDialog(DialogManager.DIALOG_RECENT_RECORD);
 					}else if(action.equals("init")){
 						MainInfo.GetInstance().GetMapAddons().SetStartPointbyPOI(poiList[position]);
 						act.removeDialog(DIALOG_RECENT_RECORD_INIT);
 						MainInfo.GetInstance().getNaviControler().getMPManager().getM_MPBrowserLeft().ReSet();
 					}else if(action.equals("desc")){
 						MainInfo.GetInstance().GetMapAddons().SetEndPointbyPOI(poiList[position]);
 						act.removeDialog(DIALOG_RECENT_RECORD_DESC);
 						MainInfo.GetInstance().getNaviControler().getMPManager().getM_MPBrowserLeft().ReSet();
 					}
 				}
 			}	
 		});

 		String title;
 		if(isCol){
 			title = "常用地点";
 		}else{
 			title = "近期地点";
 		}
 		
 		 // Every exit removes the ID that matches action, the same ID the row click removes, so
 		 // the next showing rereads the database.
 		 return new AlertDialog.Builder(act)
 		 .setTitle(title)
 		 .setView(list)
 		 .setInverseBackgroundForced(true)
 		.setNegativeButton("返回", new DialogInterface.OnClickListener() { 
		      public void onClick(DialogInterface dialog, int which) {
		    	  if(action == null){
		    		  act.removeDialog(DialogManager.DIALOG_RECENT_RECORD);
		    	  }else if(action.equals("init")){
		    		  act.removeDialog(DIALOG_RECENT_RECORD_INIT);
		    	  }else if(action.equals("desc")){
		    		  act.removeDialog(DIALOG_RECENT_RECORD_DESC);
		    	  }
		      } 
	     })
	     .setOnCancelListener(new DialogInterface.OnCancelListener() { 
				public void onCancel(DialogInterface dialog)
				{
					 if(action == null){
			    		  act.removeDialog(DialogManager.DIALOG_RECENT_RECORD);
			    	  }else if(action.equals("init")){
			    		  act.removeDialog(DIALOG_RECENT_RECORD_INIT);
			    	  }else if(action.equals("desc")){
			    		  act.removeDialog(DIALOG_RECENT_RECORD_DESC);
			    	  }
				} 
		 })
	     .setOnKeyListener(new DialogInterface.OnKeyListener() {
	    		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	    			return (keyCode != KeyEvent.KEYCODE_BACK);
	    		}
	     })
 	     .create();
 	}
 	
 	public static Dialog getModeSetting(final Activity act)
 	{
 		String[] setting = {"自驾车","公交换乘"};
 		return new AlertDialog.Builder(act)
 		.setTitle("请选择出行方式")
 		.setItems(setting,
					new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int whichButton)
					{
						switch(whichButton)
						{
							case 0://自驾车
								break;
							case 1:
								break;
						}
						
					} 
				}).setOnKeyListener(new DialogInterface.OnKeyListener() {
		    		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		    			return (keyCode != KeyEvent.KEYCODE_BACK);
		    		}
		    	})
				.create();
 	}
 	
 	/**
 	 * Province list from the city list builder. A pick stores its index in Constant.prov_which,
 	 * then removes and reshows DIALOG_CITY_CHOICE so the city list is rebuilt for that province.
 	 * Back and cancel only drop the cached city list.
 	 */
 	public static Dialog getProvDialog(final Activity act)
	{
		 return new AlertDialog.Builder(act) 
			.setTitle("更改搜索地区/城市")
			.setItems(MainInfo.GetInstance().GetCityList().getProvList(), new DialogInterface.OnClickListener() 
			{ 
				public void onClick(DialogInterface dialog, int which) 
				{ 
					Constant.prov_which = which;
					act.removeDialog(DIALOG_CITY_CHOICE);
					act.showDialog(DIALOG_CITY_CHOICE); 
				} 
			}) 
			.setNegativeButton(R.string.ui_reback, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					act.removeDialog(DIALOG_CITY_CHOICE);
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface dialog)
					{
						act.removeDialog(DIALOG_CITY_CHOICE);
					}
				})
			.setOnKeyListener(new DialogInterface.OnKeyListener() {
	    		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	    			return (keyCode != KeyEvent.KEYCODE_BACK);
	    		}
	    	})
			.create();
	}
	
	public static Dialog getCityDialog(final Activity act)
	{
		final CityListBuilder build=MainInfo.GetInstance().GetCityList();
		// Constant.prov_which must be a valid index into getProvCodeList, as set by the province
		// dialog. List row i is cityVec element i.
		int provCode =build.getProvCodeList()[Constant.prov_which];
		final Vector<RegionNode> cityVec = build.getCities(provCode);
		int cityVecSize = cityVec.size();
		String[] cityList = new String[cityVecSize];
		for(int i = 0; i < cityVecSize; i++){
				cityList[i] = cityVec.get(i).name;
		}

		return new AlertDialog.Builder(act) 
		.setTitle("更改搜索地区/城市")
		.setItems(cityList, new DialogInterface.OnClickListener() { 
		public void onClick(DialogInterface dialog, int which) 
		{ 
			// Saves the city under the current strBussiness key, and also under "desc" when
			// choosing the start area. It then places a marker at the city's map coordinates,
			// shows it and resets the panels.
			RegionNode city = cityVec.get(which);
			OpDB db = new OpDB(act);
			db.setCity(city.name, city.AC, strBussiness);
			if(strBussiness.equals("init")){
				db.setCity(city.name, city.AC, "desc");
			}
			PoiBase poi = new PoiBase(null,null,null,city.mapcoord[0],city.mapcoord[1]);
			MainInfo.GetInstance().GetMapAddons().AddPOI(poi);
			MainInfo.GetInstance().getNaviControler().ShowPOIForMap(poi);
			MainInfo.GetInstance().getNaviControler().getMPManager().ReSet();
		} 
		})
		.setNegativeButton(R.string.ui_reback, new DialogInterface.OnClickListener() { 
		public void onClick(DialogInterface dialog, int whichButton) 
		{ 
			// Back and cancel both return to the province list; the cached city dialog stays until
			// the next province pick removes it.
			act.showDialog(DIALOG_PROV_CHOICE); 
		} 
		}).setOnCancelListener(new DialogInterface.OnCancelListener() { 
		public void onCancel(DialogInterface dialog) 
		{ 
			act.showDialog(DIALOG_PROV_CHOICE); 
		} 
		}
		).setOnKeyListener(new DialogInterface.OnKeyListener() {
  		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
  			return (keyCode != KeyEvent.KEYCODE_BACK);
  		}
  	})
		.create();
	}
	
	/**
	 * Lists content search hits numbered from 1, such as "1. name ". A row click starts a
	 * ContentSearchThread for that hit's NDID in the city saved under "search". The result comes
	 * back through handler, which shows DIALOG_CONTENT_SEARCH again with the new content.
	 */
	public static Dialog getContentSearchResult(final Activity act,final ArrayList<ContentObj> list)
	{
		SelectItemArrayAdapter adapter = new SelectItemArrayAdapter(act);
		StringBuffer sbf = new StringBuffer();
		for(int i = 0, len = list.size(); i < len; i++){
			String name = list.get(i).CN;
			sbf =  new StringBuffer();
			adapter.addItem(new SelectItem(null,sbf.append(i+1).append(". ").append(name).append(" ").toString(),null,false,
				     -1,Color.BLACK));
		}
		
		ListView lv = new ListView(act);
		lv.setAdapter(adapter);
		lv.setCacheColorHint(Color.WHITE);
		lv.setBackgroundColor(Color.WHITE);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// Element 1 of the saved search city is parsed as the area code, so a
					// non-numeric value throws NumberFormatException. With code 10 and NDID 7 the
					// URL ends in ContentEditor/Content?ID=55&AC=10&NDID=7&DV=1001.
					int citycode = Integer.parseInt(new OpDB(MainInfo.m_oContext).getCity("search")[1]);
					thread = new ContentSearchThread(handler,
							new StringBuffer().append(Constant.domain_enavi_server).append
							("ContentEditor/Content?ID=55&AC=").append
							(citycode).append("&NDID=").append(
							list.get(position).NDID).append("&DV=1001").toString());
					thread.start();
					// Removing the dialog makes the handler's later showDialog rebuild it from the
					// new results instead of reusing this list.
					act.removeDialog(DIALOG_CONTENT_SEARCH);
				}
		}
		);
		return new AlertDialog.Builder(act)
		.setTitle("搜索结果")
		.setView(lv)
		.setInverseBackgroundForced(true)
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
	    		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	    			return (keyCode != KeyEvent.KEYCODE_BACK);
	    		}
	     })
		.create();
	}
	
	/**
	 * Result list for a POI search; returns null for a null list. Items are either AroundPoi,
	 * labelled with their distance, or plain PoiBase; row 3 of a nearby search reads like "3.
	 * name(250米)". A row click makes the place the current POI and selects the same index in
	 * MPManager. It then records the place with addCol(poi, false), the flag getRecentRecord uses
	 * for the recent list.
	 */
	public static Dialog getResult(final Activity act,final ArrayList list)
	{
		if(list != null){
			PoiItemArrayAdapter adapter = new PoiItemArrayAdapter(act);
			StringBuffer sbf = new StringBuffer();	
			for(int i = 0, len = list.size(); i < len; i++){
				Object obj = list.get(i);
				PoiBase poi;
				String name;
				if(obj instanceof AroundPoi){
					AroundPoi aroundPoi = (AroundPoi)obj;
					poi =aroundPoi.getPoi();
					name = poi.name;
					sbf =  new StringBuffer();
					adapter.addItem(new PoiItem(null,sbf.append(i+1).append(". ").append(name).append("(").append(aroundPoi.getDist()).append("米)").toString(),poi.address,poi.tel,false,
						     -1,Color.BLACK));
				}else{
					poi =(PoiBase)obj;
					name = poi.name;
					sbf =  new StringBuffer();
					adapter.addItem(new PoiItem(null,sbf.append(i+1).append(". ").append(name).toString(),poi.address,poi.tel,false,
						     -1,Color.BLACK));
				}
			}		
			ListView lv = new ListView(act);
			lv.setAdapter(adapter);
	
			lv.setCacheColorHint(Color.WHITE);
			lv.setBackgroundColor(Color.WHITE);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						PoiBase poi;
						Object obj = list.get(position);
						
						if(obj instanceof AroundPoi){
							AroundPoi aroundpoi = (AroundPoi)obj;
							poi = aroundpoi.getPoi();
						}else{
							poi =(PoiBase)obj;
						}
							
						MainInfo.GetInstance().setPoiBase(poi);
						MainInfo.GetInstance().getNaviControler().getMPManager().SelectSet(position);
						
						new OpDB(MainInfo.m_oContext).addCol(poi, false);
						act.removeDialog(DIALOG_RESULT_SHOW);
					}
			}
		);
		return new AlertDialog.Builder(act)
		.setTitle("搜索结果")
		.setView(lv)
		.setInverseBackgroundForced(true)
		.setOnKeyListener(new DialogInterface.OnKeyListener(){
    		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    			return (keyCode != KeyEvent.KEYCODE_BACK);
    		}
     })
		.create();
		}
		return null;
	}
	
	/**
	 * Collection manager: special entries fill the first rows and the rest of the collection
	 * follows, with all four shared arrays filled at the same row. setCollection and delCollection
	 * treat rows 0 and 1 as the home and office specials. An entry whose x is 0 counts as unset: a
	 * click or long click stores the current map center into it instead of showing it.
	 */
	public static Dialog getCollection(final Activity act)
	{
		final OpDB db = new OpDB(act);
		final Vector<PoiInDB> specVec = db.getSpecList();
		final Vector<PoiInDB> colVec = db.getColList_exp_spec();

		DialogManager.nameList =new String[specVec.size() + colVec.size()];
		DialogManager.sectionList =new String[specVec.size() + colVec.size()];
		DialogManager. idList = new int[specVec.size() + colVec.size()];
		DialogManager.poiList = new PoiBase[specVec.size() + colVec.size()];
		
		SelectItemArrayAdapter adapter = new SelectItemArrayAdapter(act);
		for(int i = 0, len = specVec.size(); i< len; i++){
			DialogManager.nameList[i] = specVec.get(i).poi.name;
			DialogManager.sectionList[i] = specVec.get(i).poi.address;
			DialogManager.idList[i] = specVec.get(i).id;
			DialogManager.poiList[i] =new PoiBase(specVec.get(i).poi.name,null,null,specVec.get(i).poi.x,specVec.get(i).poi.y);
			adapter.addItem(new SelectItem(act.getResources().getDrawable(R.drawable.lefticon),
										  specVec.get(i).poi.name,specVec.get(i).poi.address,false,
										  -1,Color.BLACK));
		}
		for(int i = 0, len = colVec.size(); i< len; i++){
			DialogManager.nameList[i + specVec.size()] = colVec.get(i).poi.name;
			DialogManager.sectionList[i + specVec.size()] = colVec.get(i).poi.address;
			DialogManager.idList[i + specVec.size()] = colVec.get(i).id;

			DialogManager.poiList[i + specVec.size()] =new PoiBase(colVec.get(i).poi.name,null,colVec.get(i).poi.address,colVec.get(i).poi.x,colVec.get(i).poi.y);
			
			int color = Color.BLACK;
			adapter.addItem(new SelectItem(act.getResources().getDrawable(R.drawable.lefticon),
					colVec.get(i).poi.name,
					colVec.get(i).poi.address,false,
			     -1, color));
		}
		
		ListView list = new ListView(act);
		list.setAdapter(adapter);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Both click paths remove the dialog first, so the next showing reloads the
				// entries from the database.
				act.removeDialog(DialogManager.DIALOG_MY_COLLECTION);
				if(DialogManager.poiList[position].x == 0){
					Point2 center = new Point2();
					MainInfo.GetInstance().GetMap().getCenter(center);
					// Stores the map center as the special entry at this row position, under the
					// map-pick name.
					new OpDB(act).saveSpec(new PoiBase("地图点选地点",null, null, center.x, center.y),position);
				}else{
					MainInfo.GetInstance().getNaviControler().ShowPOIForMap(poiList[position]);
					MainInfo.GetInstance().setPoiBase(poiList[position]);
				}
				
			}
		});
		
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				act.removeDialog(DIALOG_MY_COLLECTION);
				// Records the row for setCollection and delCollection, which onCreateDialog builds
				// with positionNum.
				positionNum = position;
				boolean consumed = true;
				if(DialogManager.poiList[position].x == 0){
					Point2 center = new Point2();
					MainInfo.GetInstance().GetMap().getCenter(center);
					new OpDB(act).saveSpec(new PoiBase("地图点选地点",null,  null, center.x, center.y),position);
					if(positionNum == 0)
						Toast.makeText(MainInfo.m_oContext, "设定成功(我的家位置为地图中心)", Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(MainInfo.m_oContext, "设定成功(我的公司位置为地图中心)", Toast.LENGTH_SHORT).show();
					// Returning false tells the list the long press was not consumed.
					consumed = false;
				}else{
					act.showDialog(DIALOG_MY_COLLECTION_SETTING);
				}
				return consumed;
			}
			
		});
		
		list.setCacheColorHint(Color.WHITE);
		list.setBackgroundColor(Color.WHITE);
		
		return new AlertDialog.Builder(act)
		.setTitle(R.string.ui_collection_title)
		.setPositiveButton(R.string.ui_addcollection_title,
					new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which)
					{
						act.removeDialog(DIALOG_MY_COLLECTION);
						act.showDialog(DIALOG_POICOL);
					} 
				})
		.setView(list)
		.setInverseBackgroundForced(true)
		.setNegativeButton(R.string.ui_reback, new DialogInterface.OnClickListener() 
		{ 
			public void onClick(DialogInterface dialog, int which) 
			{ 
				act.removeDialog(DIALOG_MY_COLLECTION);
			} 
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() { 
			public void onCancel(DialogInterface dialog) 
			{ 
				act.removeDialog(DIALOG_MY_COLLECTION);
			} 
		})
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
    		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    			return (keyCode != KeyEvent.KEYCODE_BACK);
    		}
    	})
		.create();
	}
	
	/**
	 * Edit dialog for collection row pNum, filled from the shared arrays that getCollection built.
	 * Rows 0 and 1 show fixed home and office names that cannot be edited; other rows can be
	 * renamed. Delete opens DIALOG_DEL, which reads positionNum again; Back and cancel return to
	 * the collection list.
	 */
	public static Dialog setCollection(Activity act,int pNum)
	{
		final View textEntryView;
		
		textEntryView = LayoutInflater.from(act).inflate(R.layout.uicollection_set_dialog, null);
		EditText nameText = (EditText)textEntryView.findViewById(R.id.collection_name);
		EditText sectionText = (EditText)textEntryView.findViewById(R.id.collection_section);
    	final int num = pNum;
		if(pNum == 0){
			nameText.setText(R.string.ui_collection_home);
			sectionText.setText(DialogManager.sectionList[pNum]);
			nameText.setEnabled(false);
		}else if(pNum == 1){
			nameText.setText(R.string.ui_collection_office);
			sectionText.setText(DialogManager.sectionList[pNum]);
			nameText.setEnabled(false);
		}else {
			nameText.setText(DialogManager.nameList[pNum]);
			sectionText.setText(DialogManager.sectionList[pNum]);
			nameText.setEnabled(true);
		}
		
        return new AlertDialog.Builder(act).setView(textEntryView)
        .setPositiveButton(R.string.ui_del_poi,
                new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	act.removeDialog(DIALOG_MY_COLLECTION_SETTING);

                	act.showDialog(DIALOG_DEL);
                }
        })
        .setNeutralButton("修改", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	act.removeDialog(DIALOG_MY_COLLECTION_SETTING);
            	String newName  = ((EditText)textEntryView.findViewById(R.id.collection_name)).getText().toString().trim();//名字               
            	String newSection = ((EditText)textEntryView.findViewById(R.id.collection_section)).getText().toString().trim();//地址
                // Rows 0 and 1 save only the trimmed address, through saveSpecName. Other rows
                // save both trimmed name and address under the row's database id.
                if(num == 0 || num == 1)
                	new OpDB(act).saveSpecName(newSection,idList[num]);
                else
                	new OpDB(act).saveCollection(newName, newSection, idList[num]);
    
                return;
            }
    })
        .setNegativeButton(R.string.ui_reback,
                new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	act.removeDialog(DIALOG_MY_COLLECTION_SETTING);
                	act.showDialog(DIALOG_MY_COLLECTION);
                }
                
        })
        .setOnCancelListener(new DialogInterface.OnCancelListener() { 
			public void onCancel(DialogInterface dialog) 
			{ 
				act.removeDialog(DIALOG_MY_COLLECTION_SETTING);
				act.showDialog(DIALOG_MY_COLLECTION); 
			} 
		})
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
    		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    			return false;
    		}
    	})
        .create();
	}
	
	/**
	 * Confirms deletion of row pNum. Rows 0 and 1 are not deleted but reset to a not-set
	 * placeholder at 0,0, which getCollection then treats as unset because x is 0. Other rows are
	 * deleted from the collection table by id.
	 */
	public static Dialog delCollection(final Activity act,int pNum){
		final int pos = pNum;
		return  new AlertDialog.Builder(act).setTitle(R.string.ui_warning).setMessage("确定删除该地点吗？")
		.setPositiveButton(R.string.ui_center, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which)
			{
				act.removeDialog(DIALOG_DEL);
				if(pos == 0 || pos == 1){
					new OpDB(act).saveSpec(new PoiBase("未设定",null,null,0,0),idList[pos]);
				}else{
				new OpDB(act).onExecSQL((new StringBuffer
					("delete from collection where id=")).append(idList[pos]).toString());
				}
			} 
		})
		.setNegativeButton(R.string.ui_cancle, new DialogInterface.OnClickListener() 
		{ 
			public void onClick(DialogInterface dialog, int which) 
			{ 
				act.removeDialog(DIALOG_DEL);
			} 
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() { 
			public void onCancel(DialogInterface dialog) 
			{ 
				act.removeDialog(DIALOG_DEL);
			} 
		})
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
    		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    			return (keyCode != KeyEvent.KEYCODE_BACK);
    		}
    	})
		.create();
	}
	
	/**
	 * Close-or-return choice: item 0 calls MainInfo.Exit, while item 1 and the neutral button
	 * remove this dialog from the navi controller.
	 */
	public static Dialog getFlipCloseDlg(final Activity act){
		String[]setting={"关闭应用", "返回"};
		
		return new AlertDialog.Builder(act)
		.setTitle("请选择")
		.setItems(setting,
					new DialogInterface.OnClickListener() { 
					protected void onPrepareDialog(int id,Dialog dialog){
						dialog.getWindow().addFlags(FLAG_FLIP_INTERACTION);
					}
					public void onClick(DialogInterface dialog, int whichButton)
					{
						switch(whichButton)
						{
							case 0:
								MainInfo.GetInstance().Exit();
								break;
							case 1:
								MainInfo.GetInstance().getNaviControler().removeDialog(DialogManager.DIALOG_FLIP_OPTIONS);
								break;
						}
						
					} 
				}).setNeutralButton(R.string.ui_reback, new DialogInterface.OnClickListener() { 
			    	public void onClick(DialogInterface dialog, int which) {
			    		MainInfo.GetInstance().getNaviControler().removeDialog(DialogManager.DIALOG_FLIP_OPTIONS);
			    		}
				  }).setOnKeyListener(new DialogInterface.OnKeyListener() {
		    		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		    			return (keyCode != KeyEvent.KEYCODE_BACK);
		    		}
		    	})
				.create();
	}
	
	/**
	 * Chooses how to search nearby: by category opens the main type list, by keyword toggles bit 8
	 * of the MPManager state.
	 */
	public static Dialog getAroundSelect(final Activity act){
		
		final String[] GENDERS = {"按类别查找","按关键字查找"};  
		
		return new AlertDialog.Builder(act)
        .setTitle(R.string.ui_setting_search)
        .setItems(GENDERS, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                    	act.showDialog(DIALOG_MAIN_TYPE_CHOICE);
                        break;
                    case 1: {
                    	// toggle the keyword search state of the nearby search
				        int nState = MainInfo.GetInstance().getNaviControler().getMPManager().GetState();
                		// If bit 8 is set it is cleared; subtracting 8 works because the bit is
                		// known to be set, so 12 becomes 4. Otherwise bit 4 is cleared and bit 8
                		// set, so 5 becomes 1 and then 9.
                		if((nState & 8) > 0){
			            MainInfo.GetInstance().getNaviControler().getMPManager().exChangeState(nState - 8);
                		}else{
				       		nState = nState &~4;
				       		MainInfo.GetInstance().getNaviControler().getMPManager().exChangeState(nState | 8);
                		}
			        	break;
                    }
                }
            }
        })
        .setNegativeButton(R.string.ui_cancle, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) {
				act.removeDialog(DialogManager.DIALOG_AROUND_SELECT);
			} 
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener () { 
			public void onCancel(DialogInterface dialog) 
			{ 
				act.removeDialog(DialogManager.DIALOG_AROUND_SELECT);
			}
		})
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
    		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    			return (keyCode != KeyEvent.KEYCODE_BACK);
    		}
    	})
        .create();
		
	}
	
	/**
	 * Main category list. A pick stores the row in mainType, then removes and shows
	 * DIALOG_LEAF_TYPE_CHOICE so the sub-category list is rebuilt for that category.
	 */
	public static Dialog getAroundTypeList(final Activity act){
		
		mainTypeList = typeParser.getMainTypeList();
		return new AlertDialog.Builder(act) 
		.setTitle("按类别查找")
		.setItems(mainTypeList, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which)
			{
				DialogManager.mainType = DialogManager.mainTypeList[which];
				act.removeDialog(DIALOG_LEAF_TYPE_CHOICE);
				act.showDialog(DIALOG_LEAF_TYPE_CHOICE); 
			} 
		})
		.setNegativeButton(R.string.ui_reback, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				act.removeDialog(DIALOG_LEAF_TYPE_CHOICE);
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				act.removeDialog(DIALOG_LEAF_TYPE_CHOICE);
			}
		})
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
    		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    			return (keyCode != KeyEvent.KEYCODE_BACK);
    		}
    	})
		.create();
	}
	
	/**
	 * Sub-category list for mainType. A row first makes the map center the current POI, then
	 * starts a network category search around it. Results go to the handler of the nearby-search
	 * panel.
	 */
	public static Dialog getAroundList(final Activity act){
		
		Vector<TypeNode> leafVec = typeParser.getChildren(DialogManager.mainType);
		DialogManager.leafTypeNameList = new String[leafVec.size()];
		DialogManager.leafTypeCodeList = new Vector<int[]>();
		for(int i = 0, len = leafVec.size(); i < len; i++){
			DialogManager.leafTypeNameList[i] = leafVec.get(i).name;
			DialogManager.leafTypeCodeList.add(leafVec.get(i).codes);
		}
		
		return new AlertDialog.Builder(act) 
		.setTitle("按类别查找")
		.setItems(DialogManager.leafTypeNameList, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which)
			{	
				DialogManager.typeKey = null;
				DialogManager.typeCode = DialogManager.leafTypeCodeList.get(which);
				DialogManager.typeName =  DialogManager.leafTypeNameList[which];
				// dismiss keeps the cached instance. It is still rebuilt on the next pick, because
				// getAroundTypeList removes this ID before showing it.
				dialog.dismiss();
				Point2 center = new Point2();
				MainInfo.GetInstance().GetMap().getCenter(center);
				MainInfo.GetInstance().setPoiBase(new PoiBase(null,null,null,center.x, center.y));
				MainInfo.GetInstance().StartPOISearchANet(
				MainInfo.GetInstance().getNaviControler().getMPManager().getM_MPSearchAround().getHandler(), act,
						DialogManager.typeKey, DialogManager.typeCode, DialogManager.typeName);
			} 
		}).setNegativeButton(R.string.ui_reback, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				act.removeDialog(DIALOG_LEAF_TYPE_CHOICE);
				// Back and cancel return to the main category list.
				act.showDialog(DIALOG_MAIN_TYPE_CHOICE);
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				act.removeDialog(DIALOG_LEAF_TYPE_CHOICE);
				act.showDialog(DIALOG_MAIN_TYPE_CHOICE);
			}
		}).setOnKeyListener(new DialogInterface.OnKeyListener() {
    		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    			return (keyCode != KeyEvent.KEYCODE_BACK);
    		}
    	})
		.create();
	}
	
	/**
	 * Read-only collection list used when choosing a route point. Unlike getCollection, it skips
	 * special entries whose x or y is 0 and packs the rest at the top, counting them in
	 * specPosition; regular entries follow. Example: home set, office unset and three regular
	 * places give home at row 0 and the places at rows 1 to 3, leaving array slot 4 unused. With
	 * nothing to show, a placeholder row is added.
	 */
	public static Dialog getCollectionBrowse(final Activity act)
	{
		final OpDB db = new OpDB(act);

		final Vector<PoiInDB> specVec = db.getSpecList();
		final Vector<PoiInDB> colVec = db.getColList_exp_spec();
		DialogManager.specPosition = 0;
		DialogManager.nameList =new String[specVec.size() + colVec.size()];
		DialogManager.sectionList =new String[specVec.size() + colVec.size()];
		DialogManager. idList = new int[specVec.size() + colVec.size()];		
		DialogManager.poiList = new PoiBase[specVec.size() + colVec.size()];
		
		SelectItemArrayAdapter adapter = new SelectItemArrayAdapter(act);
		for(int i = 0, len = specVec.size(); i< len; i++){
			if(specVec.get(i).poi.x != 0 && specVec.get(i).poi.y != 0){
				DialogManager.nameList[DialogManager.specPosition] = specVec.get(i).poi.name;
				DialogManager.sectionList[DialogManager.specPosition] = specVec.get(i).poi.address;
				DialogManager.idList[DialogManager.specPosition] = specVec.get(i).id;
				DialogManager.poiList[DialogManager.specPosition] =new PoiBase(specVec.get(i).poi.name,null,null,specVec.get(i).poi.x,specVec.get(i).poi.y);
				adapter.addItem(new SelectItem(act.getResources().getDrawable(R.drawable.lefticon),
							  specVec.get(i).poi.name,specVec.get(i).poi.address,false,
							     -1,Color.BLACK));
				DialogManager.specPosition ++;
			}
		}
		
		int colVecSize = colVec.size();
		if( colVecSize> 0){
			for(int i = 0; i< colVecSize; i++){
				DialogManager.nameList[i + DialogManager.specPosition] = colVec.get(i).poi.name;
				DialogManager.sectionList[i + DialogManager.specPosition] = colVec.get(i).poi.address;
				DialogManager.idList[i + DialogManager.specPosition] = colVec.get(i).id;
	
				DialogManager.poiList[i + DialogManager.specPosition] =new PoiBase(colVec.get(i).poi.name,colVec.get(i).poi.address,null,colVec.get(i).poi.x,colVec.get(i).poi.y);
				
				int color = Color.BLACK;
				adapter.addItem(new SelectItem(act.getResources().getDrawable(R.drawable.lefticon),
						colVec.get(i).poi.name,
						colVec.get(i).poi.address,false,
				     -1, color));
			}
		}else if(DialogManager.specPosition == 0){
				adapter.addItem(new SelectItem(null,"        暂无",null ,false,
					     -1,Color.BLACK));
		}
		
		ListView list = new ListView(act);
		list.setAdapter(adapter);
		list.setCacheColorHint(Color.WHITE);
		list.setBackgroundColor(Color.WHITE);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignores the placeholder row, which exists only when both counts are zero.
				if(colVec.size() + DialogManager.specPosition != 0){
					MainInfo.GetInstance().getNaviControler().ShowPOIForMap(poiList[position]);
					MainInfo.GetInstance().setPoiBase(poiList[position]);
					act.removeDialog(DialogManager.DIALOG_MY_COLLECTION_BROWSE);
				}
				
			}
		});
		
		return new AlertDialog.Builder(act)
		.setTitle("常用地点")
		.setView(list)
		.setInverseBackgroundForced(true)
		.setNegativeButton("返回", new DialogInterface.OnClickListener() 
		{ 
			public void onClick(DialogInterface dialog, int which) 
			{ 
				act.removeDialog(DialogManager.DIALOG_MY_COLLECTION_BROWSE);
			} 
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() { 
			public void onCancel(DialogInterface dialog) 
			{ 
				act.removeDialog(DialogManager.DIALOG_MY_COLLECTION_BROWSE);
			} 
		})
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
    		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    			return (keyCode != KeyEvent.KEYCODE_BACK);
    		}
     	})
		.create();
	}
	
	/**
	 * Search radius picker. The saved "radius" setting is the row checked at first. A radio click
	 * only updates whichDistance and OK writes it back; Cancel and cancel drop the cached dialog
	 * without saving.
	 */
	public static Dialog getAroundSetting(final Activity act){
		final OpDB db = new OpDB(act);
		DialogManager.whichDistance = new OpDB(act).getSetting("radius");
		return new AlertDialog.Builder(act)
		.setIcon(R.drawable.lefticon)
		.setTitle("设定搜索半径")
		.setSingleChoiceItems(Constant.DISTANCELIST, whichDistance,
					new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int whichButton) 
				{ 
					DialogManager.whichDistance = whichButton;
				} 
				})
			.setPositiveButton(R.string.ui_center, new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					
					db.updSetting("radius", DialogManager.whichDistance);
				} 
				})
			.setNegativeButton(R.string.ui_cancle, new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int whichButton) 
				{	
					act.removeDialog(DIALOG_AROUND_SETTING);
				} 
			}).setOnCancelListener(new DialogInterface.OnCancelListener() { 
				public void onCancel(DialogInterface dialog) 
				{ 
					act.removeDialog(DIALOG_AROUND_SETTING);
				} 
			}).setOnKeyListener(new DialogInterface.OnKeyListener() {
	    		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	    			return (keyCode != KeyEvent.KEYCODE_BACK);
	    		}
	    	})
				.create();
	}
	
	/**
	 * Splits the current POI's phone field on "/" into one row per number; "A/B" gives rows for A
	 * and B after the call prefix. A row starts ACTION_CALL for that number, which needs the
	 * CALL_PHONE permission, then removes the dialog. Cancel reopens the map menu.
	 */
	private static Dialog getTel(final Activity act){
		SelectItemArrayAdapter adapter = new SelectItemArrayAdapter(act);
		String tels = MainInfo.GetInstance().getPoi().tel;
		StringTokenizer stk = new StringTokenizer(tels, "/");
		Vector<String> vecTel = new Vector<String>();
	
		while(stk.hasMoreTokens()){
			String tel = stk.nextToken();
			vecTel.add(tel);
			adapter.addItem(new SelectItem(act.getResources().getDrawable(R.drawable.ui_menu_sistant),
					  new StringBuffer().append("拨打:").append(tel).toString(),null,false,
					   -1,Color.BLACK));
		}
		
		final Vector<String> telList = vecTel;
		ListView list = new ListView(act);
		list.setAdapter(adapter);
		list.setCacheColorHint(Color.WHITE);
		list.setBackgroundColor(Color.WHITE);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent dial_intent=new Intent("android.intent.action.CALL",
                Uri.parse(new StringBuffer().append("tel:").append(telList.get(position)).toString()));
				act.startActivity(dial_intent);
				
				act.removeDialog(DIALOG_TEL);
			}
		});
		
		return new AlertDialog.Builder(act)
		.setTitle("拨打电话")
		.setView(list)
		.setInverseBackgroundForced(true)
		.setNegativeButton(R.string.ui_cancle, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which)
			{
				act.showDialog(DIALOG_MAP_MENU);
			}
		}).setOnKeyListener(new DialogInterface.OnKeyListener() {
    		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    			return (keyCode != KeyEvent.KEYCODE_BACK);
    		}
    	})
		.create();
	}
	
	/**
	 * Action menu for the current POI, which must be non-null. Rows: a call row only when the
	 * phone is non-empty, then destination, start, nearby search only when not launched through
	 * the API, then add to collection. The title shows the POI name, plus its address unless that
	 * is empty or the map-pick text.
	 */
	public static Dialog getMapMenu(Activity act)
	{
		 
		SelectItemArrayAdapter adapter = new SelectItemArrayAdapter(act);
		final String tel = MainInfo.GetInstance().getPoi().tel;
		if(tel != null && !tel.equals("")){
			adapter.addItem(new SelectItem(act.getResources().getDrawable(R.drawable.ui_menu_sistant),
									  new StringBuffer().append("拨打:").append(MainInfo.GetInstance().getPoi().tel).toString(),null,false,
									   -1,Color.BLACK));
		}
		
		adapter.addItem(new SelectItem(act.getResources().getDrawable(R.drawable.ui_menu_des),
								"设为目的地",null,false,
							     -1,Color.BLACK));
		adapter.addItem(new SelectItem(act.getResources().getDrawable(R.drawable.ui_menu_start),
				"设为出发地",null,false,
			     -1,Color.BLACK));
		
		if(APIMain.m_bLauncherbyAPI == false){
			adapter.addItem(new SelectItem(act.getResources().getDrawable(R.drawable.ui_menu_around),
					"查找周边",null,false,
				     -1,Color.BLACK));
		}
		
			adapter.addItem(new SelectItem(act.getResources().getDrawable(R.drawable.ui_menu_add_collection),
					"加入收藏",null,false,
				     -1,Color.BLACK));			
		
		LinearLayout layout = new LinearLayout(act);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout layout_title = new LinearLayout(act);
		layout_title.setOrientation(LinearLayout.HORIZONTAL);
		ImageView iv = new ImageView(act);
		iv.setImageResource(R.drawable.ui_menu_more);
		layout_title.addView(iv);
		TextView tv = new TextView(act);
		tv.setText(MainInfo.GetInstance().getPoi().name);
		tv.setTextSize(FontSizeManager.LARGESIZE);
		layout_title.addView(tv);
		layout.addView(layout_title);
		
		if(MainInfo.GetInstance().getPoi().address != null && 
				!MainInfo.GetInstance().getPoi().address.equals("") && !MainInfo.GetInstance().getPoi().address.equals("地图点选地点")){
			TextView tv_address = new TextView(act);
			tv_address.setText(new StringBuffer().append("  地址:").append(MainInfo.GetInstance().getPoi().address).toString());
			tv_address.setTextSize(FontSizeManager.SMALLSIZE);
			layout.addView(tv_address);
		}
		
		ListView lv = new ListView(act);
		lv.setCacheColorHint(Color.WHITE);
		lv.setBackgroundColor(Color.WHITE);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// idx_base lowers positions by one when the call row is present, so case
					// numbers name the rows after it. With a phone and no API launch, positions 0
					// to 4 map to -1 (call), 0, 1, 2, 3. Launched through the API the nearby row
					// is missing, so case 2 is the collection row and opens DIALOG_BASE; case 3
					// occurs only without an API launch.
					int idx_base =0;
					
					if(tel !=null && !tel.equals(""))
						idx_base=1;
					
					switch(position-idx_base){
					case 0://设为目的地
						MainInfo.GetInstance().GetMapAddons().SetShowRoute(true);
						MainInfo.GetInstance().GetMapAddons().SetEndPointbyPOI(MainInfo.GetInstance().getPoi());
						MainInfo.GetInstance().getNaviControler().getMPManager().getM_MPBrowserLeft().ReSet(); 
						break;
					case 1://设为出发地
						MainInfo.GetInstance().GetMapAddons().SetShowRoute(true);
						MainInfo.GetInstance().GetMapAddons().SetStartPointbyPOI(MainInfo.GetInstance().getPoi());
						MainInfo.GetInstance().getNaviControler().getMPManager().getM_MPBrowserLeft().ReSet();
						break;
					case 2://周边搜索
						if(APIMain.m_bLauncherbyAPI){
							// DIALOG_BASE equals DIALOG_POICOL, so this opens the
							// add-to-collection name dialog.
							MainInfo.GetInstance().getNaviControler().removeDialog(DIALOG_BASE);
							MainInfo.GetInstance().getNaviControler().showDialog(DIALOG_BASE);
						}
						else{
							MainInfo.GetInstance().getNaviControler().removeDialog(DIALOG_MAIN_TYPE_CHOICE);
							MainInfo.GetInstance().getNaviControler().showDialog(DIALOG_MAIN_TYPE_CHOICE);
						}
						break;
					case 3:
						if(APIMain.m_bLauncherbyAPI == false){
							MainInfo.GetInstance().getNaviControler().removeDialog(DIALOG_BASE);
							MainInfo.GetInstance().getNaviControler().showDialog(DIALOG_BASE);
							break;
						}	
					// Reached only at index -1, which exists only when the call row was added, so
					// tel is non-null and non-empty here. A single number is dialled at once;
					// several numbers separated by "/" open the DIALOG_TEL chooser.
					default:
						if(tel.indexOf("/") == -1){
							Intent dial_intent=new Intent("android.intent.action.CALL",
							Uri.parse(new StringBuffer().append("tel:").append(MainInfo.GetInstance().getPoi().tel).toString()));
							act.startActivity(dial_intent);
						}else{
							act.removeDialog(DIALOG_TEL);
							act.showDialog(DIALOG_TEL);
						}
						break;
					}
					
					// Removed after every choice, so the next showing picks up the POI that is
					// current then.
					act.removeDialog(DIALOG_MAP_MENU);
					
				}
		}
		);
		return new AlertDialog.Builder(act)
		.setCustomTitle(layout)
		.setView(lv)
		.setInverseBackgroundForced(true)
		.setNegativeButton(R.string.ui_cancle, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which)
			{
				act.removeDialog(DIALOG_MAP_MENU);
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() 
		{ 
			public void onCancel(DialogInterface dialog) 
			{ 
				act.removeDialog(DIALOG_MAP_MENU);
			}
		})
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
    		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    			return (keyCode != KeyEvent.KEYCODE_BACK);
    		}
     })
		.create();
	
	}
	
	/**
	 * Map mode chooser with three mutually exclusive rows: tilt to pan, auto north and north-up.
	 * North-up starts checked only when 3D, auto move and auto rotate are all off. If the map is
	 * null, the flags keep the values of the previous build.
	 */
	public static Dialog getMapMode(final Activity act)
	{
		final int menuItemId = android.R.layout.simple_list_item_multiple_choice;
		final MapExMenuAdapter  m_MenuAdapter = new MapExMenuAdapter(act,menuItemId);

		final HelloMap map = MainInfo.GetInstance().GetMap();
		if(map != null){
		m_bNightMode = map.isNightMode();
		m_bTInfo = map.getTrafInfoStat();
		m_b3D = map.is3D();
		m_bAutoMove = map.isAutoMove();
		m_bAutoRotate = map.isAutoRotate();
		if(m_b3D == false && m_bAutoMove == false && m_bAutoRotate == false)
			m_bMapErect = true;
		else
			m_bMapErect = false;
		oldStat[0] = m_bAutoMove;
		oldStat[1] = m_bAutoRotate;
		oldStat[2] = m_bMapErect;

		}
		
		m_MenuAdapter.addItem(new MapExMenuItemCheckable(0, null, "重力移图", "倾斜手机即可平移地图", m_bAutoMove, false));	
		m_MenuAdapter.addItem(new MapExMenuItemCheckable(1, null, "自动指北", "旋转手机地图始终自动指北", m_bAutoRotate, false));	
		m_MenuAdapter.addItem(new MapExMenuItemCheckable(2, null, "地图正北", "地图始终显示正北方向向上", m_bMapErect, false));	
		
		ListView list = new ListView(act);
		list.setAdapter(m_MenuAdapter);
		
		return new AlertDialog.Builder(act)
		.setTitle("地图模式")		
    	.setSingleChoiceItems(m_MenuAdapter, -1, new DialogInterface.OnClickListener()
    	{
    		public void onClick(DialogInterface dialog, int which)
    		{
    			// Tapping a checked row does nothing. Tapping an unchecked row checks it and sets
    			// its flag, clears the other two flags and check marks, then copies all three
    			// flags into newStat. Picking row 2 leaves auto move and auto rotate false.
    			MapExMenuItemCheckable item = (MapExMenuItemCheckable) m_MenuAdapter.getItem(which);
				if(item.getCheckStat() == false)
				{
					item.setCheckStat(true);
					if(which == 0)
					{
						m_bAutoMove = true;
					}
					else
					{
						m_bAutoMove = false;
						((MapExMenuItemCheckable) m_MenuAdapter.getItem(0)).setCheckStat(false);
					}
					if(which == 1)
					{
						m_bAutoRotate = true;
					}
					else
					{
						m_bAutoRotate = false;
						((MapExMenuItemCheckable) m_MenuAdapter.getItem(1)).setCheckStat(false);
					}
					if(which == 2)
					{
						m_bMapErect = true;
					}
					else
					{
						m_bMapErect = false;
						((MapExMenuItemCheckable) m_MenuAdapter.getItem(2)).setCheckStat(false);
					}
					newStat[0] = m_bAutoMove;
					newStat[1] = m_bAutoRotate;
					newStat[2] = m_bMapErect;
				}
    		}
    	})
		.setPositiveButton(R.string.ui_center, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				if(!newStat.equals(oldStat))
				{
					HelloMap map = MainInfo.GetInstance().GetMap();
					// Each setting is applied only when its slot differs from the snapshot; a
					// change to auto rotate also resets the MPManager panels.
					if(oldStat[0] != newStat[0])
					{
						map.setAutoMove(m_bAutoMove);
					}
					if(oldStat[1] != newStat[1])
					{
						map.setAutoRotate(m_bAutoRotate);
						MainInfo.GetInstance().getNaviControler().getMPManager().ReSet();	
					}
					map.refresh();
				}
				MainInfo.GetInstance().getNaviControler().removeDialog(DialogManager.DIALOG_MAP_MODE);
			} 
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				MainInfo.GetInstance().getNaviControler().removeDialog(DialogManager.DIALOG_MAP_MODE);
			} 
		}).setOnCancelListener(new DialogInterface.OnCancelListener() { 
			public void onCancel(DialogInterface dialog)
			{
				MainInfo.GetInstance().getNaviControler().removeDialog(DialogManager.DIALOG_MAP_MODE);
			} 
		})
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
    		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    			return (keyCode != KeyEvent.KEYCODE_BACK);
    		}
    	})
		.create();
	}
	
	/**
	 * Network error after route planning. When Main.isNavi is 0, OK switches mode with
	 * onModeChange(-1, 12), posts message 3 to the MPManager handler and removes the dialog.
	 * Otherwise OK finishes the activity.
	 */
	public static Dialog getPahtFindNETError(final Activity act)
	{
		if(Main.isNavi == 0){
			return  new AlertDialog.Builder(act)
			.setIcon(R.drawable.lefticon)
			.setTitle("提示")
			.setMessage("网络连接失败，请重试！")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() 
						{ 
							public void onClick(DialogInterface dialog, int whichButton) 
							{ 
								MainInfo.GetInstance().getNaviControler().onModeChange(-1, 12);
								Handler handler = MainInfo.GetInstance().getNaviControler()
									 .getMPManager().GetHandler();
								handler.sendMessage(handler.obtainMessage(3));
								act.removeDialog(DIALOG_PATHFIND_NETERROR);
							} 
						})
			.setOnKeyListener(new DialogInterface.OnKeyListener() {
	    		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	    			return (keyCode != KeyEvent.KEYCODE_BACK);
	    		}
	    	})
				.create();
		}else{
			return  new AlertDialog.Builder(act)
			.setIcon(R.drawable.lefticon)
			.setTitle("提示")
			.setMessage("路线计算失败，请检查网络！")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() 
						{ 
							public void onClick(DialogInterface dialog, int whichButton) 
							{ 
								act.finish();
							} 
						})
			.setOnKeyListener(new DialogInterface.OnKeyListener() {
	    		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	    			return (keyCode != KeyEvent.KEYCODE_BACK);
	    		}
	    	})
				.create();
		}
	}
	
	/**
	 * The mode switch and message 3 run when the dialog is built, not when OK is pressed. OK
	 * removes the dialog, so they run again each time it is built anew.
	 */
	public static Dialog getPahtFindError(final Activity act)
	{
		MainInfo.GetInstance().getNaviControler().onModeChange(-1, 12);
		Handler handler = MainInfo.GetInstance().getNaviControler().getMPManager().GetHandler();
		handler.sendMessage(handler.obtainMessage(3));
		return  new AlertDialog.Builder(act)
		.setIcon(R.drawable.lefticon)
		.setTitle("提示")
		.setMessage("路线计算失败，请重试！")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() 
					{ 
						public void onClick(DialogInterface dialog, int whichButton) 
						{ 
							act.removeDialog(DIALOG_PATHFIND_ERROR);
						} 
					})
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
    		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    			return (keyCode != KeyEvent.KEYCODE_BACK);
    		}
    	})
			.create();
	}
	
	/**
	 * On OK the drawn route line is cleared, then the same mode switch and message 3 follow as in
	 * the error dialogs.
	 */
	public static Dialog getPahtFind2Close(final Activity act)
	{
		return  new AlertDialog.Builder(act)
		.setIcon(R.drawable.lefticon)
		.setTitle(R.string.ui_notify)
		.setMessage("出发地、目的地太近，请重新设置！")
		.setPositiveButton(R.string.ui_center, new DialogInterface.OnClickListener() 
					{ 
						public void onClick(DialogInterface dialog, int whichButton) 
						{ 

							MainInfo.GetInstance().GetMapAddons().ClearNaviLine();
							MainInfo.GetInstance().getNaviControler().onModeChange(-1, 12);
							Handler handler = MainInfo.GetInstance().getNaviControler().getMPManager().GetHandler();
							handler.sendMessage(handler.obtainMessage(3));
							act.removeDialog(DIALOG_PATHFIND_TOO_CLOSE);
						} 
					})
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
    		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    			return (keyCode != KeyEvent.KEYCODE_BACK);
    		}
    	})
		.create();
	}
	
	/**
	 * Route preference dialog. Rows 0 and 1 are a radio pair stored as "xlguihua" (0 or 1); rows 2
	 * and 3 are checkboxes stored as "isLight" and "isEludeFee" (0 or 1). The _old fields snapshot
	 * the loaded values so OK can tell whether anything changed. In an activity whose class name
	 * contains NaviControler a change replans the route; in one containing Pro_method every exit
	 * finishes it with result 1.
	 */
	public static Dialog setProMethod(final Activity act) 
	{
		final OpDB db=new OpDB(act);

		isTimeShort_init = db.getSetting("xlguihua");
		isTimeShort_old = isTimeShort_init;
		
		final MapExMenuAdapter menuadapter = new MapExMenuAdapter(act,
		android.R.layout.simple_list_item_single_choice);
		menuadapter.addItem(new MapExMenuItemCheckable(0, null, "快速路优先", null, isTimeShort_init == 0, false, Color.BLACK));
		menuadapter.addItem(new MapExMenuItemCheckable(1, null, "路径最短", null, isTimeShort_init == 1, false, Color.BLACK));
		
		isLight = db.getSetting("isLight") == 0?false:true;
		isFee = db.getSetting("isEludeFee") == 0?false:true;
		isLight_old = isLight;
		isFee_old = isFee;
		menuadapter.addItem(new MapExMenuItemCheckable(2, null, "规避红绿灯", null, isLight, true,Color.BLACK));
		menuadapter.addItem(new MapExMenuItemCheckable(3, null, "规避收费路段  ", null, isFee, true,Color.BLACK));

		return new AlertDialog.Builder(act).setTitle("导航设置")
		.setSingleChoiceItems(menuadapter, -1, new DialogInterface.
				OnClickListener(){
				public void  onClick(DialogInterface dialog, int which)
				{
					// Radio rows: the loop leaves exactly one of rows 0 and 1 checked, so picking
					// row 1 unchecks 0 and checks 1. Other rows flip their own check mark and
					// flag.
					if(which < 2){
						switch(which)
						{
							case 0:
								isTimeShort_init = 0;
								break;
							case 1:
								isTimeShort_init = 1;
								break;
						}
						for(int i = 0; i<2; i++)
						{
							if(i == isTimeShort_init)
								((MapExMenuItemCheckable)menuadapter.getItem(i)).setCheckStat(true);
							else
								((MapExMenuItemCheckable)menuadapter.getItem(i)).setCheckStat(false);
						}
					}else{
						((MapExMenuItemCheckable)menuadapter.getItem(which)).setCheckStat(!((MapExMenuItemCheckable)menuadapter.getItem(which)).getCheckStat());
						switch(which)
						{
						case 2:
							isLight = !isLight;
							break;
						case 3:
							isFee = !isFee;
							break;
						}
					}

				}
			}
		).
		setPositiveButton("确定", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which)
				{
					db.updSetting("xlguihua", isTimeShort_init);
					db.updSetting("isLight", isLight == true?1:0);
					db.updSetting("isEludeFee", isFee == true?1:0);
					
					// The route is recomputed only when both start and end points exist and at
					// least one preference differs from its loaded value. The old navigation data
					// is cleared first.
					if(act.getClass().getName().contains("NaviControler")){
							if(MainInfo.GetInstance().GetMapAddons().GetEndPoint()!=null&&
									MainInfo.GetInstance().GetMapAddons().GetStartPoint() != null &&
								(isLight_old != isLight || isFee != isFee_old
										|| isTimeShort_old != isTimeShort_init)){						
								MainInfo.GetInstance().GetVNavi().VNInterfaceClearVNData();
								MainInfo.GetInstance().getNaviControler().ShowRoute();
							}						
					}else if(act.getClass().getName().contains("Pro_method"))
					{
						act.setResult(1);
						act.finish();
					}

					act.removeDialog(DIALOG_NAVI_INFO_SHOW);
				}
				}
		)
		.setNegativeButton("取消", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which)
					{
						act.removeDialog(DIALOG_NAVI_INFO_SHOW);
						if(act.getClass().getName().contains("Pro_method")){
							act.setResult(1);
							act.finish();
						}
					}
				}
			)
			.setOnCancelListener(new DialogInterface.OnCancelListener(){
					public void onCancel(DialogInterface dialog)
					{	
						act.removeDialog(DIALOG_NAVI_INFO_SHOW);
						if(act.getClass().getName().contains("Pro_method")){
							act.setResult(1);
							act.finish();
						}
					}
			}).setOnKeyListener(new DialogInterface.OnKeyListener() {
    		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    			return (keyCode != KeyEvent.KEYCODE_BACK);
    		}
    	})
			.create();
	}
	
	/**
	 * isTimeShort_init, isLight and isFee are the working values edited by setProMethod's rows.
	 * The _old fields keep what was loaded from the database when the dialog was built.
	 */
	private static int isTimeShort_old;
	private static int isTimeShort_init;
	
	private static boolean isLight_old = false;
	private static boolean isFee_old = false;
	private static boolean isLight = false;
	private static boolean isFee = false;
	
	/**
	 * Navigation action menu. The return-trip row appears only when a start point and a current
	 * end point exist, and building the menu turns route display on. Simulation and route
	 * description need a start point. Without one, the click starts a PositionHelper, and mhl
	 * turns its fix into the start point before finishing the chosen action.
	 */
	public static Dialog getNaviMenu(final Activity act){
		
		ListView list = new ListView(act);
		list.setBackgroundColor(Color.argb(255, 255, 255, 255));
		
		MapExMenuAdapter menuadapter = new MapExMenuAdapter(act.getApplicationContext(),
										R.layout.ui_linear_list_single_btn);
		
		menuadapter.addItem(new MapExMenuItem(0, act.getResources().getDrawable(R.drawable.ui_menu_navi_start), 
				 "   开始导航","  必须在室外启动"));
		
		menuadapter.addItem(new MapExMenuItem(1, act.getResources().getDrawable(R.drawable.ui_menu_navi_sim), 
					 "   模拟导航","  预览导航行程"));
			
		menuadapter.addItem(new MapExMenuItem(2, act.getResources().getDrawable(R.drawable.ui_menu_navi_route), 
					 "   路线详情","  线路描述信息"));

		if(MainInfo.GetInstance().GetMapAddons().GetStartPoint() != null && MainInfo.GetInstance().GetMapAddons().GetCurEndPoint() != null){
			menuadapter.addItem(new MapExMenuItem(3, act.getResources().getDrawable(R.drawable.ui_menu_navi_back), 
					 "   回程规划","  查看返程导航规划路线"));
		}
		
		menuadapter.addItem(new MapExMenuItem(4, act.getResources().getDrawable(R.drawable.ui_menu_navi_setting), 
				 "   导航设置","  设置导航规则选项"));
		
		MainInfo.GetInstance().GetMapAddons().SetShowRoute(true);
		
		list.setAdapter(menuadapter);
		list.setCacheColorHint(Color.WHITE);
		list.setBackgroundColor(Color.WHITE);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View v, int position, long itemid)
			{
				curSelectedPosition = position;
				boolean bLoc = false;
				switch ((int)itemid) {
				case STARTNAVI_MENUITEMID:
					MainInfo.GetInstance().getNaviControler().onModeChange(-1, 1);
					act.removeDialog(DIALOG_NAVI_MENU);
					break;
				case SIMNAVI_MENUITEMID:
					// Any running simulation is stopped before choosing between locating and
					// showing the route.
					MainInfo.GetInstance().GetVNavi().VNInterfaceStopVN();
					if(MainInfo.GetInstance().GetMapAddons().GetStartPoint() == null)
					{
						bLoc = true;
					}else{
						MainInfo.GetInstance().getNaviControler().onModeChange(-1, 2);
						MainInfo.GetInstance().getNaviControler().ShowRoute();	
					}
					act.removeDialog(DIALOG_NAVI_MENU);
					break;
				case PATHDISC_MENUITEMID:
					if(MainInfo.GetInstance().GetMapAddons().GetStartPoint() == null)
					{
						bLoc = true;
					}else{
						MainInfo.GetInstance().getNaviControler().onModeChange(-1, 4);
						MainInfo.GetInstance().getNaviControler().ShowRoute();	
					}
					act.removeDialog(DIALOG_NAVI_MENU);
					break;
				case RENAVI_MENUITEMID:
					if(MainInfo.GetInstance().GetMapAddons().GetStartPoint() != null &&
						   MainInfo.GetInstance().GetMapAddons().GetEndPoint() !=null)
					{
						// The return trip swaps start and end before replanning; without both
						// points the menu just closes.
						MainInfo.GetInstance().GetMapAddons().ExchangePoints();
						MainInfo.GetInstance().getNaviControler().onModeChange(-1, 3);
						MainInfo.GetInstance().getNaviControler().ShowRoute();
					}

					act.removeDialog(DIALOG_NAVI_MENU);
					break;
				case NAVIOPT_MENUITEMID:
					act.removeDialog(DIALOG_NAVI_MENU);
					act.showDialog(DIALOG_NAVI_INFO_SHOW);
					break;
				}
            
				// Locating path: isSeek is set so a rebuild of this menu restarts the locator, and
				// the progress dialog stays up until mhl reports success or failure.
				if(bLoc){
					Constant.isSeek = true;
					curSelectedPosition = position;
					pt = new PositionHelper(v.getContext(), mhl);
					pt.start();
					Constant.getProgressDialog(act, pt,mhl);
					Constant.progressDialog.show();
				}
				
			}
		});
		// While a locate is flagged as in progress, building the menu starts a new PositionHelper
		// and progress dialog; mhl clears the flag when it finishes.
		if(Constant.isSeek){
			pt = new PositionHelper(act, mhl);
			pt.start();
			Constant.getProgressDialog(act,pt,mhl).show();
		}
		
		return new AlertDialog.Builder(act)
		.setTitle("导航")
		.setView(list)
		.setInverseBackgroundForced(true)
		.setNegativeButton("取消", new DialogInterface.OnClickListener() 
		{ 
			public void onClick(DialogInterface dialog, int which) 
			{ 
				act.removeDialog(DialogManager.DIALOG_NAVI_MENU);
			} 
		}).setOnCancelListener(new DialogInterface.OnCancelListener() { 
			public void onCancel(DialogInterface dialog) 
			{ 
				act.removeDialog(DialogManager.DIALOG_NAVI_MENU);
			} 
		})
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
    		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    			return (keyCode != KeyEvent.KEYCODE_BACK);
    		}
     	})
		.create(); 

	}
	
	/**
	 * Journey choices: 0 shows the route, 1 only switches mode with onModeChange(-1, 2), and 2
	 * switches with onModeChange(-1, 4) and then shows the route.
	 */
	public static Dialog getJourneyNavi(final Activity act){
		String[] GENDERS = {"路线预览","模拟导航","线路摘要"};
		return new AlertDialog.Builder(act) 
		.setTitle("行程规划")
		.setItems(GENDERS, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) 
			{ 
				switch (which) {
				case 0:
					MainInfo.GetInstance().getNaviControler().ShowRoute();
					break;
				case 1:
					MainInfo.GetInstance().getNaviControler().onModeChange(-1, 2);
					break;
				case 2:
					MainInfo.GetInstance().getNaviControler().onModeChange(-1, 4);
					MainInfo.GetInstance().getNaviControler().ShowRoute();
					break;
				}
			} 
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				act.removeDialog(DIALOG_JOURNEY_NAVI);
		}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) 
				{
					 act.removeDialog(DIALOG_JOURNEY_NAVI);
				}
		})
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
    		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    			return (keyCode != KeyEvent.KEYCODE_BACK);
    		}
    	})
		.create();
	}
	
	/**
	 * Chooser for the route start (isInit true) or end. Row 1 opens DIALOG_RECENT_RECORD_INIT or
	 * DIALOG_RECENT_RECORD_DESC to match; row 2 opens DIALOG_MY_COLLECTION_BROWSE in both cases.
	 * Cancel removes the ID that matches isInit.
	 */
	public static Dialog getSetRoute(final Activity act,boolean isInit){
		String[] GENDERS = {"我当前的位置","近期地点","常用地点"};
		
		String title;
		if(isInit)
			title = "选择起点";
		else
			title = "选择终点";
		
		return new AlertDialog.Builder(act) 
		.setTitle(title)
		.setItems(GENDERS, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) 
			{ 

				switch (which) {
				case 0:
					break;
				case 1:
					if(isInit)
						act.showDialog(DIALOG_RECENT_RECORD_INIT);
					else
						act.showDialog(DIALOG_RECENT_RECORD_DESC);
					
					break;
				case 2:
					if(isInit)
						act.showDialog(DIALOG_MY_COLLECTION_BROWSE);
					else
						act.showDialog(DIALOG_MY_COLLECTION_BROWSE);
					break;
				}
			} 
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(isInit)
					act.removeDialog(DIALOG_SET_INIT);
				else
					act.removeDialog(DIALOG_SET_DESC);
		}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) 
				{
					if(isInit)
						act.removeDialog(DIALOG_SET_INIT);
					else
						act.removeDialog(DIALOG_SET_DESC);
				}
		})
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
    		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    			return (keyCode != KeyEvent.KEYCODE_BACK);
    		}
    	})
		.create();
	}
	
	/**
	 * Download dialog for traffic data. It binds the static widgets and creates a TPInterface that
	 * reports to trafInfoHandler. The target directory is the data path plus
	 * /locdata/trafinfodata/ and mapDataVersion. The bar, counters and button label reflect the
	 * bytes already on disk, from tp.getCount().
	 */
	public static Dialog getTrafInfoDownLoad(final Activity act){
		View view = LayoutInflater.from(act).inflate(act.getResources().getLayout(R.layout.tools_netupdate_page),null);		
		textview_net = (TextView) view.findViewById(R.id.textview_net);
		atonce_up = (Button) view.findViewById(R.id.atonce_up);
		bar = (ProgressBar) view.findViewById(R.id.progressbar);
		percent = (TextView) view.findViewById(R.id.percent);
		down_state = (Button) view.findViewById(R.id.down_state);
		already_size = (TextView) view.findViewById(R.id.already_size);
		total_size = (TextView) view.findViewById(R.id.total_size);
		path_text = (TextView) view.findViewById(R.id.path);
		
		atonce_up.setEnabled(true);
		
		textview_net.setText("下载交通信息城市：" + trafInfoName);
		
		String filePath = "/locdata/trafinfodata/"+mapDataVersion;
		tp = new TPInterface(trafInfoHandler);
		File file = new File(MainInfo.GetInstance().GetDataPath() + filePath);
		boolean ret = false;
		// checkAvailable runs only when mkdirs created the directory during this call; an existing
		// directory skips it.
		if(!file.exists()){
			ret = file.mkdirs();
		}
		if(ret){
			tp.checkAvailable(file.getAbsolutePath(), trafInfoSize);
		}
		
		tp.setData(act, file, trafInfoDownLoadName);
		
		// Sizes 0 and -1 skip the progress display, which keeps the division defined. Example: 512
		// of 2048 bytes gives 25 percent.
		if(trafInfoSize != 0 && trafInfoSize != -1){
			int per =(int) (tp.getCount()*100/ trafInfoSize);
			bar.setProgress(per);
			percent.setText(per + "%");
		}
		
		// Label: unzip when the byte count equals a non-zero size, continue when some bytes exist,
		// start otherwise.
		if(tp.getCount() == trafInfoSize && trafInfoSize != 0)
		{
			atonce_up.setText("解压");
		}
		else if(tp.getCount() > 0){
			atonce_up.setText("继续");
		}else{
			atonce_up.setText("开始");
		}
		
		total_size.setText("文件总大小："+trafInfoSize+" bytes");
		path_text.setText("下载存放目录：\n"+file.getAbsolutePath());
		already_size.setText("已下载大小："+tp.getCount()+" bytes");
		atonce_up.setOnClickListener(new View.OnClickListener(){
		public void onClick(View v) {
			// Each click disables the button; only building the dialog again re-enables it.
			// Nothing happens unless the size is positive. Then an equal count removes the dialog
			// and unzips, zero starts, a partial count continues, and a count above the size
			// restarts from scratch.
			atonce_up.setEnabled(false);
			if(trafInfoSize > 0){
					if(tp.getCount() == trafInfoSize){
						act.removeDialog(DIALOG_TRAFINFO_DOWNLOAD);
						if(tp.unzip()){
							MainInfo.GetInstance().getNaviControler().getMPManager().getM_MPRight().openTrafInfo();	
						}else{
							MainInfo.GetInstance();
							Toast.makeText(MainInfo.m_oContext, "解压失败，请重新下载", 1).show();
						}
					
					}
					else if(tp.getCount() == 0)// 开始下载
					{
						tp.start(url);
					}else if(tp.getCount() > 0 && tp.getCount() < trafInfoSize)
					{
						tp.continued(url);
					}else if(tp.getCount() > trafInfoSize)
					{
						tp.pause();
						tp.start(url);
					}
			}
		}});
		
		// The stop button and cancel both unregister the network receiver if it is registered,
		// pause the transfer and remove the dialog.
		down_state.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(isRegistered)
				{
					isRegistered = false;
			 		MainInfo.GetInstance().getNaviControler().unregisterReceiver(state_listener);
				}
				tp.pause();
				act.removeDialog(DIALOG_TRAFINFO_DOWNLOAD);
		}
		});
		
		return new AlertDialog.Builder(act).setIcon(R.drawable.lefticon).setView(view)
		.setTitle("需要下载交通信息数据")
		.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface dialog) {
				if(isRegistered)
				{
					isRegistered = false;
					MainInfo.GetInstance().getNaviControler().unregisterReceiver(state_listener);
				}
				tp.pause();
				act.removeDialog(DIALOG_TRAFINFO_DOWNLOAD);
			}
		})
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return (keyCode != KeyEvent.KEYCODE_BACK);
			}
		})
		.create();
	}
}
