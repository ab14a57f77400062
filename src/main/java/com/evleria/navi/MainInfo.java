/*
 * Keeps the app's shared state in one singleton that is created on first use: the application
 * context, the map view, the route-guidance interface, the geocoder, the location broadcaster,
 * database access and the search threads. A screen calls SetContext or CheckContext first, which
 * stores the application context that most other methods need. InitBG then starts a background
 * thread that builds the map, guidance and geocoder objects in turn, and it sets m_bInit only when
 * every step succeeds. Getters such as GetMap and GetVNavi also create their object on first use,
 * so they work before that thread finishes. The static m_bExit flag and the "ExitSystem" broadcast
 * tell the rest of the app to shut down, and finalize saves the map centre and ends the process.
 */
package com.evleria.navi;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.util.Log;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mellerex.network.stat.NetStat;
import com.evleria.R;
import com.evleria.gisencoder.gisencoder;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.MapletEngine;
import com.evleria.loc.CNetAssistedPos;
import com.evleria.navi.maper.LocationBroadcaster;
import com.evleria.navi.maper.MapAddons;
import com.evleria.navi.maper.NaviControler;
import com.evleria.navi.obj.PoiBase;
import com.evleria.navi.routerecoder.RouteRecoder;
import com.evleria.navi.usrdata.UserDataManager;

import java.io.File;
import java.io.FileWriter;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;

/**
 * Reached only through GetInstance, because the constructor is private; every field is shared by
 * all screens for the life of the process.
 */
public class MainInfo
{
	/**
	 * Created on the first GetInstance call and kept for the rest of the process.
	 */
	private static MainInfo m_hinst = null;
	/**
	 * Set by SetContext, CheckContext or InitMap and cleared in finalize; Exit, AutoReg, CheckGPS
	 * and GetLocationBroadcaster return early while it is null.
	 */
	public static Context m_oContext = null;
	/**
	 * Static so that IsExit can be read from anywhere; Exit sets it, and SetContext and finalize
	 * reset it. The location receiver ignores broadcasts while it is true.
	 */
	private static boolean m_bExit = false;
	private PoiBase poi;
	
	/**
	 * SetScreen stores a full wake lock here and WakeOn a screen-bright one. SetScreen and WakeOff
	 * release the lock held here before dropping the reference, and WakeOn creates one only when
	 * the field is null.
	 */
	private PowerManager.WakeLock mWakeLock;

	public static Timer timer ; 
	
	HelloMap m_hMap = null;
	MapAddons m_MapAddons = null;
	VNInterface m_oVNavi = null;
	private gisencoder m_GE = null;
	private LocationBroadcaster m_oLB = null;
	private LinearLayout m_layout = null;
	/**
	 * Free-heap threshold in bytes for MemCheck. It drops by 50000 each time a garbage collection
	 * still leaves less free memory than the threshold, and it stops dropping once it reaches
	 * 400000.
	 */
	private int m_nMemLimit = 700000;
	/**
	 * Set only by InitThread, after every start-up step completes; SetContext, InitBG and
	 * InitThread.Stop all branch on it.
	 */
	private boolean m_bInit = false;
	private NaviControler controler ;
	
	
	
	/**
	 * Last mode read by NightModeUpdate. NightModeSet treats 0 as day, 1 as night and 2 as
	 * clock-driven; any other value leaves the map unchanged.
	 */
	private int m_nRes = 0;//昼夜模式自动切换模式
	private boolean m_bAuto = true;////昼夜模式自动切换模式标志位
	private POINetSearchThread m_tPOINet = null;//周边搜索查询类型
	private AroundNetSearchThread m_tPOINetA = null;//周边搜索查询类型
	/**
	 * Makes AutoReg do its check at most once per process, whether or not a registration thread
	 * was started.
	 */
	private boolean m_bAReged = false;
	/**
	 * Running totals raised by addInput2, addPicture and addUpload; nothing in this class resets
	 * them.
	 */
	private int accountOfInput2 = 0 ;
	private int accountOfPicture = 0;
	private int accountOfUpload = 0;
	private boolean m_bTInfo = true;
	private CityListBuilder m_CityList = null;
	/**
	 * Brightness saved by SetScreen before it forces full brightness, and restored when SetScreen
	 * gets bRestore true. It starts at 1.0, so a restore with no earlier save gives full
	 * brightness.
	 */
	private float m_fScreenBrightness = 1.0f;
	private DBManager m_DBManger = null;
	private UserDataManager m_UserDataManger = null;
	/**
	 * Data directory ending in "enavi/" as found by CheckFiles, or null when no candidate worked;
	 * GetDataPath repeats the search on each call while it is null.
	 */
	private String m_strDataPath = null ; 
	
	/**
	 * Query-string fragment cached by getSimInfo after its first build.
	 */
	private String m_nSimInfo = null ; 
	private CNetAssistedPos mAssiPos = null;

	/**
	 * Kept so that finalize can stop a start-up that has not finished.
	 */
	private InitThread m_tInit = null;
	
	private boolean m_bTrackStarted = false;
	private RouteRecoder mRouteRecoder = null;
	private LocationManager mLocationManager = null;
	/**
	 * Registered by startRecord and unregistered by stopRecord. Each "receiveLocation" broadcast
	 * whose "loc" extra has a latitude and a longitude above zero is converted through the
	 * geocoder and added to the route recorder with the fix's time. Fixes at or below zero on
	 * either axis are dropped, and the other actions in the filter have no effect here.
	 */
	private final BroadcastReceiver locationReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context ctx, Intent intent) {
			if(MainInfo.GetInstance().IsExit()) return;
			if (intent.getAction().equals("receiveLocation")) {
				Location location=intent.getParcelableExtra("loc");
				if (location==null) return;
				if (location!=null){
					if (location.getLatitude()>0&&location.getLongitude()>0){
						// Uses m_GE as built by GetGisEncoder, which runs during InitThread's
						// start-up.
						MapCoordinate mapCoor = m_GE.GetGPSRes(location,null);
						
						GetInstance().MemCheck();
						long Timer = location.getTime();
						if(mRouteRecoder != null){
							mRouteRecoder.add(mapCoor, Timer);
						}
					}
				}
			}		
		}
		
	};
	
	/**
	 * Sends one registration request built from device identity, model and version fields, and
	 * records the IMSI in the local database when the server answers 0 or 1; any exception is only
	 * printed.
	 */
	private class AutoRegister extends Thread{
		public void run(){
			if ( m_oContext == null ) return ;
			try
			{
				TelephonyManager telMgr = (TelephonyManager)m_oContext.getSystemService(Context.TELEPHONY_SERVICE);
				String imei = "";
				if ( telMgr.getDeviceId() != null )
					imei = telMgr.getDeviceId();
				// mdnres is 0 when the SIM reports a non-empty line number and 1 otherwise.
				int mdnres = 1;
				if ( telMgr.getLine1Number() != null && !telMgr.getLine1Number().equals("") )
					mdnres = 0 ; 
				StringBuffer sbf = new StringBuffer()
						.append( Constant.domain_user_server )
						.append( "pdageruser/MobileRegister?mdn=" )
						.append( Constant.mdn )
						.append( "&imsi=" )
						.append( Constant.imsi )
						.append( "&imei=" )
						.append( imei )
						.append( "&phonetype=" )
						.append( Build.MODEL.toUpperCase() )
						.append( "&business=enavi_android" )
						.append( "&mdnres=" )
						.append( mdnres )
						.append( "&userAgent=" )
						.append( URLEncoder.encode(m_oContext.getString(R.string.userAgent)) );
				
				PackageManager pm = m_oContext.getPackageManager();
				String soft_edition_id = "";
				try {
					PackageInfo pi = pm.getPackageInfo( m_oContext
							.getPackageName(), 0);
					soft_edition_id = pi.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// The channel type is the fixed string from getCurAppChannelType, and appVersion
				// is sent empty when the package lookup failed.
				sbf.append( "&channelType=" + getCurAppChannelType() 
						+ "&appVersion=" 
						+ soft_edition_id )
						.append( "&mapVersion=" + MainInfo.GetInstance().GetMap().getDataVersion())
						.append( "&mapEngineVersion=" + MainInfo.GetInstance().GetMap().getMapEngineVersion())
						.append( "&vNaviVersion=" + MainInfo.GetInstance().GetVNavi().getVNaviVersion());
				Tool tool = new Tool();
				// Tool.getInput fetches the response body as text; a null result leads to one more
				// request.
				String strContent = tool.getInput(sbf.toString());
				if (strContent == null) strContent = tool.getInput(sbf.toString()).trim();
				// Only a body of 0 or 1 counts as registered. An empty body or two single quotes
				// leave code at -1, and a non-numeric body throws into the outer catch, so nothing
				// is saved.
				int code = -1;
				if (!strContent.equals("") && !strContent.equals("''"))
					code = Integer.parseInt(strContent);
				if ( code == 0 || code == 1 )
				{
					OpDB db = new OpDB(m_oContext);
					db.saveMobileRegisted(Constant.imsi);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private MainInfo()
	{
	}
	
	/**
	 * Always false, so LogAdd never skips writing.
	 */
	public boolean IsFunctionWork_Debug()
	{
		return false;
	}
	public boolean IsNeedNetStat()
	{
		return false;
	}
	/**
	 * Joins the two comma-separated model lists from resources and compares the upper-cased device
	 * model exactly against each entry. The strings are joined with nothing between them, so the
	 * first list must end in a comma for its last entry to stay separate. Spaces around the commas
	 * would stop entries from matching.
	 */
	public boolean IsSupportPhoneModel( Activity act )
	{
		boolean bModel = false;
		String strNL = act.getResources().getString(R.string.phonemodel)
			+ act.getResources().getString(R.string.phonemodel_moto);
		String[] strNList = strNL.toUpperCase().split(",");
		String model = Build.MODEL.toUpperCase();
		for(int i=0;i<strNList.length;i++)
		{
			if ( model.equals(strNList[i]) )
			{
				bModel = true;
				break;
			}
		}
		return bModel;
	}
	/**
	 * Does the same exact, case-insensitive match as IsSupportPhoneModel, but against the second
	 * list only.
	 */
	public boolean IsMOTOPhone( Activity act )
	{
		boolean bModel = false;
		String strNL = act.getResources().getString(R.string.phonemodel_moto);
		String[] strNList = strNL.toUpperCase().split(",");
		String model = Build.MODEL.toUpperCase();
		for(int i=0;i<strNList.length;i++)
		{
			if ( model.equals(strNList[i]) )
			{
				bModel = true;
				break;
			}
		}
		return bModel;
	}
	/**
	 * Builds the fragment once and then returns the cached copy, so the context is used only on
	 * the first call. On a CDMA phone (type 2) the device id fills both MEID and ESN; on GSM (type
	 * 1) it fills IMEI. Unset fields are written as the text null, and USERID and MDN always are.
	 * Example: a GSM phone with id X gives "&MEID=null&IMEI=X&ESN=null&USERID=null&MDN=null".
	 */
	public String getSimInfo( Context context )
	{
		if ( m_nSimInfo == null || m_nSimInfo.equals("") )
		{
			//cdma或gsm
			TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			
			String meid = null;
			String esn = null;
			String imei = null;
			String userid = null;
			String mdn = null;
			if (telMgr.getPhoneType() == 2/*TelephonyManager.PHONE_TYPE_CDMA*/)
			{
				meid = telMgr.getDeviceId();
				esn = telMgr.getDeviceId();
			}
			else if(telMgr.getPhoneType() == 1/*TelephonyManager.PHONE_TYPE_GSM*/)
			{
				imei = telMgr.getDeviceId();
			}
			m_nSimInfo =
				"&MEID=" + meid +
				"&IMEI=" + imei +
				"&ESN=" + esn +
				"&USERID=" + userid +
				"&MDN=" + mdn;
		}
		return m_nSimInfo;
	}
	/**
	 * Appends one timestamped line to Navito.txt in the data directory, opening and closing the
	 * file on each call; a null message is ignored and an I/O error is only printed.
	 */
	public void LogAdd(String strIn)
	{
		if ( strIn == null )
			return;
		if ( IsFunctionWork_Debug() )
			return;
		try
		{
			Date date = new Date();
			FileWriter fw = new FileWriter(GetInstance().GetDataPath() + "Navito.txt", true);
			// The old Date getters count years from 1900 and months from zero, hence the offsets.
			// No field is zero-padded, so month index 2 is written as 3 and five minutes as 5.
			fw.write(date.getYear()+1900 + "-" + (date.getMonth()+1) + "-" + date.getDate() + " "
					+ date.getHours() + ":" + date.getMinutes() + ":" + date.getSeconds() + " "
					+ strIn + "\r\n");
			fw.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * Tries /sdcard/sd/, /sdcard/external_sd/, /sdcard-ext/ and then the platform's external
	 * storage root, in that order, and takes the first whose parent exists and where "enavi/"
	 * exists or can be made. It returns true in every case; success shows only as a non-null
	 * m_strDataPath.
	 */
	public boolean CheckFiles()
	{
		File filePath = null;
		filePath = Environment.getExternalStorageDirectory();
		if (filePath == null)
		{
			m_strDataPath = null ; 
			return true;
		}
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			String strPath = "/sdcard/sd/";
			String strDName = "enavi/" ; 
			if ( CheckFilebyPath( strPath, strDName ) )
			{
				m_strDataPath = strPath + strDName ; 
				return true ; 
			}
			
			strPath = "/sdcard/external_sd/";
			if ( CheckFilebyPath( strPath, strDName ) )
			{
				m_strDataPath = strPath + strDName ; 
				return true ; 
			}
			
			strPath = "/sdcard-ext/";
			if ( CheckFilebyPath( strPath, strDName ) )
			{
				m_strDataPath = strPath + strDName ; 
				return true ; 
			}
			
			strPath = filePath.getPath() + "/";
			if ( CheckFilebyPath( strPath, strDName ) )
			{
				m_strDataPath = strPath + strDName ; 
				return true ; 
			}
		}
		m_strDataPath = null ; 
		return true ; 
	}
	/**
	 * Returns true when strIn is an existing directory and strIn plus strDName is a directory or
	 * is made into one. If that name exists as a plain file, mkdirs fails and the result is false;
	 * any exception also gives false.
	 */
	private boolean CheckFilebyPath( String strIn , String strDName )
	{
		boolean result = false ; 
		try
		{
			File file = new File( strIn );
			if (file.isDirectory() )
			{
				File filePathH = new File( strIn + strDName );
				if (filePathH != null && !filePathH.isDirectory())
				{
					result = filePathH.mkdirs();
				}
				else
				{
					result = true;
				}
			}
		}catch ( Exception e )
		{
		}
		return result ; 
	}
	
	/**
	 * Needs the context to be set; nMSenc is passed straight to the vibrator as milliseconds.
	 */
	public void Vibrate( int nMSenc )
	{
		Vibrator vibrator = (Vibrator) m_oContext.getSystemService( Context.VIBRATOR_SERVICE );
		vibrator.vibrate( nMSenc );
	}
	/**
	 * Repeats the storage search on each call while nothing has been found, so the answer can
	 * change once storage is mounted; callers must handle null.
	 */
	public String GetDataPath()
	{
		if ( m_strDataPath == null )
			CheckFiles();
		return m_strDataPath;
	}
	public UserDataManager GetUserDataManager()
	{
		if ( m_UserDataManger == null )
		{
			m_UserDataManger = new UserDataManager();
		}
		return m_UserDataManger;
	}

	/** 获得一个用于查询的数据库 */
	public SQLiteDatabase getReadableDatabase() {
		// Built from m_oContext on first use. SetContext, CheckContext and finalize close and drop
		// it, so the next call rebuilds it against the current context.
		if(m_DBManger == null)
			m_DBManger = new DBManager(m_oContext);
		return m_DBManger.GetReadableDatabase();
	}

	/** 获得一个可写的数据库 */
	public SQLiteDatabase getWritableDatabase() {
		if(m_DBManger == null)
			m_DBManger = new DBManager(m_oContext);
		return m_DBManger.GetWritableDatabase();
	}
	
	public boolean IsExit() 
	{
		return m_bExit;
	}
	
	/**
	 * With bRestore false it saves the window brightness, forces full brightness and holds a full
	 * wake lock. With true it puts the saved brightness back and hands the lock over to WakeOn's
	 * screen-bright lock. Any earlier lock is released first, so one lock at most is held through
	 * mWakeLock. The brightness change takes effect only through setAttributes at the end.
	 */
	public void SetScreen( Activity act, boolean bRestore )//true:set old
	{
		if ( act == null )
			return;
		WindowManager.LayoutParams lp = act.getWindow().getAttributes();
		if ( mWakeLock != null )
		{
			mWakeLock.release();
			mWakeLock = null;
		}
		if ( !bRestore )
		{
			m_fScreenBrightness = lp.screenBrightness; 
			lp.screenBrightness = 1.0f;
			
			PowerManager pm = (PowerManager)m_oContext.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock( PowerManager.FULL_WAKE_LOCK, m_oContext.getPackageName());
			if (mWakeLock.isHeld()) {
				mWakeLock.release();
			}
			mWakeLock.acquire();
		}
		else
		{
			lp.screenBrightness = m_fScreenBrightness;
			GetInstance().WakeOn();
		}
		act.getWindow().setAttributes(lp);
		lp = null;
	}
	/**
	 * Does nothing before a context exists. Otherwise it sends "ExitSystem" only to receivers
	 * registered at run time, and m_bExit stays true until SetContext or finalize resets it.
	 */
	public void Exit()
	{
		if ( m_oContext == null )
			return ;
		m_bExit = true;
		Intent intent = new Intent("ExitSystem");
		intent.setFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		m_oContext.sendBroadcast(intent);
		intent = null;
	}
	public CityListBuilder GetCityList()
	{
		if (m_CityList == null )
			m_CityList = new CityListBuilder();
		return m_CityList;
	}
	public void RestartGPS()
	{
		// GetLocationBroadcaster returns null when there is no context, which is why the second
		// check is needed.
		if ( m_oLB == null ) GetLocationBroadcaster();
		if ( m_oLB != null )
			m_oLB.start();
		if ( controler != null ) controler.ReStartGPS();
	}
	/**
	 * Stops location delivery but keeps the broadcaster, so RestartGPS can start it again; it also
	 * sets the controller's GPS count to 0.
	 */
	public void StopGPS()
	{
		if ( m_oLB != null )
		{
			m_oLB.stop();
		}
		if ( controler != null )
		{
			controler.StopGPS();
			controler.setGpsNum((byte) 0);
		}
	}
	public MapAddons GetMapAddons()
	{
		if ( m_MapAddons == null )
			m_MapAddons = new MapAddons();
		return m_MapAddons;
	}
	public boolean IsSupportTInfo()//拥堵
	{
		return m_bTInfo;
	}
	public void SetTInfo( boolean bIn)
	{
		m_bTInfo = bIn;
	}
	public void addInput2(int nCount)
	{
		accountOfInput2 = accountOfInput2 + nCount;
	}
	
	public void addPicture(int nCount)
	{
		accountOfPicture = accountOfPicture + nCount;
	}
	
	public void addUpload(int nCount)
	{
		accountOfUpload = accountOfUpload + nCount;
	}
	public int getAccountOfInput2() {
		return accountOfInput2;
	}

	public int getAccountOfPicture() {
		return accountOfPicture;
	}

	public int getAccountOfUpload() {
		return accountOfUpload;
	}
	
	/**
	 * Starts the registration thread only when an IMSI is known and the database has no record of
	 * it. m_bAReged is set in every case, so later calls return at once.
	 */
	public void AutoReg( )
	{
		if ( m_oContext == null )
			return ; 
		if ( m_bAReged )
			return ; 
		OpDB db = new OpDB(m_oContext);
		if ( !Constant.imsi.equals("") && !db.isMobileRegisted( Constant.imsi ))
		{
			GetMap(); GetVNavi(); // built here, on the main thread: the registration thread asks their versions
			AutoRegister reg = new AutoRegister();
			reg.start();
		}
		m_bAReged = true;
	}
	/**
	 * Stops and drops any running around-search thread before starting the new one, so this field
	 * never holds two at once.
	 */
	public void StartPOISearchANet( Handler handler, Activity act, String type_key, int[] type_code, String type_name)
	{
		if ( m_tPOINetA != null )
		{
			m_tPOINetA.Stop();
			m_tPOINetA = null;
		}
		m_tPOINetA = new AroundNetSearchThread( handler, act, type_key, type_code, type_name );
		m_tPOINetA.start();
	}
	public AroundNetSearchThread GetPOISearchANetT()
	{
		return m_tPOINetA;
	}
	public void ReSetPOISearchANetT( )
	{
		if ( m_tPOINetA != null )
		{
			m_tPOINetA.Stop();
			m_tPOINetA = null;
		}
	}
	public POINetSearchThread GetPOISearchNetT( )
	{
		return m_tPOINet;
	}
	public void ReSetPOISearchNetT( )
	{
		if ( m_tPOINet != null )
		{
			m_tPOINet.Stop();
			m_tPOINet = null;
		}
	}
	/**
	 * Does the same replace-then-start for the plain search thread held in m_tPOINet.
	 */
	public void StartPOISearchNet(Handler handler, Activity act, String type_key, int type_code)
	{
		if ( m_tPOINet != null )
		{
			m_tPOINet.Stop();
			m_tPOINet = null;
		}
		m_tPOINet = new POINetSearchThread( handler, act, type_key, type_code);
		m_tPOINet.start();
	}
	/**
	 * Takes a screen-bright lock only when mWakeLock is null, so repeated calls do not stack
	 * locks; a full lock taken by SetScreen is left in place.
	 */
	public void WakeOn()
	{
		System.out.println( "MainInfo.WakeOn ... S" );
		if ( mWakeLock == null )
		{
			PowerManager pm = (PowerManager)m_oContext.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock( PowerManager.SCREEN_BRIGHT_WAKE_LOCK, m_oContext.getPackageName());
			if (mWakeLock.isHeld()) {
				mWakeLock.release();
			}
			mWakeLock.acquire();
		}
		System.out.println( "MainInfo.WakeOn ... E" );
	}
	/**
	 * Releasing and nulling the lock lets a later WakeOn or SetScreen take a new one.
	 */
	public void WakeOff()
	{
		System.out.println( "MainInfo.WakeOff ... S" );
		if ( mWakeLock != null )
		{
			mWakeLock.release();
			mWakeLock = null;
			System.out.println( "MainInfo.WakeOff ... E" );
		}
	}
	/**
	 * Forces a garbage collection when free heap is below m_nMemLimit. Example: with the limit at
	 * 700000 and 650000 free after collection, the limit becomes 650000, and later shortfalls
	 * lower it again down to 400000. It then logs the system memory figures when a context exists,
	 * but nothing here acts on them.
	 */
	public void MemCheck()
	{
		Runtime rt = Runtime.getRuntime();
		System.out.println("MainInfo.MemCheck " + rt.freeMemory() );
		if ( rt.freeMemory() < m_nMemLimit )
		{
			rt.gc();
			if ( rt.freeMemory() < m_nMemLimit && m_nMemLimit > 400000 )
				m_nMemLimit -= 50000;
			System.out.println("MainInfo.MemCheck + GC : " + rt.freeMemory() );
		}
		if (m_oContext != null) {
			ActivityManager activityManager = (ActivityManager)m_oContext.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(outInfo);
			System.out.println("MainInfo.MemCheck + availMem : " + outInfo.availMem );
			System.out.println("MainInfo.MemCheck + threshold : " + outInfo.threshold );
			System.out.println("MainInfo.MemCheck + lowMemory : " + outInfo.lowMemory );
		}
	}
	/**
	 * Returns true only when the provider list includes GPS and that provider is enabled; it
	 * returns false when there is no context.
	 */
	public boolean CheckGPS()
	{
		if (m_oContext == null) return false;
		LocationManager oLM = (LocationManager) m_oContext.getSystemService(Context.LOCATION_SERVICE);
		boolean bRes = false;
		List<String> strPro = oLM.getAllProviders();
		if ( strPro != null )
		for (int i=0,strProSize = strPro.size(); i<strProSize; i++)
		{
			System.out.println("MainInfo.CheckGPS ...  i=" + i);
			if (LocationManager.GPS_PROVIDER.equals(strPro.get(i)) )
			{
				if (oLM.isProviderEnabled(strPro.get(i)))
				{
					System.out.println("MainInfo.CheckGPS ...  name: " + strPro.get(i) );
					bRes = true;
				}
			}
		}
		return bRes;
	}
	public boolean IsSameMapLayout( LinearLayout ll )
	{
		boolean bRes = false;
		// Compares with equals against the layout stored by AddMapView; a null layout always gives
		// false.
		if ( ll != null && ll.equals(m_layout))
			bRes = true;
		return bRes;
	}
	/**
	 * Detaches the map from the previous host layout, empties the new one and remembers it; the
	 * map view itself is not added here.
	 */
	public void AddMapView( LinearLayout ll )
	{
		if ( ll != null )
		{
			RemoveViewMap();
			ll.removeAllViews();
			m_layout = ll;
		}
	}
	public void RemoveViewMap( )
	{
		if ( m_layout != null )
			m_layout.removeView( m_hMap );
	}
	public gisencoder GetGisEncoder()
	{
		if ( m_GE == null )
			m_GE = new gisencoder();
		return m_GE;
	}

	public NaviControler getNaviControler() {
		return controler;
	}

	public void setNaviControler(NaviControler m_Controler) {
		controler = m_Controler;
	}
	public void ReStart()
	{
		
		FontSizeManager.reset();
		GetInstance().GetMap().Redraw();
	 
	}
	/**
	 * Returns true only when automatic switching is enabled and the stored mode is 2.
	 */
	public boolean IsAutoCheck()
	{
		if (m_bAuto && 2 == m_nRes )
			return true;
		else
			return false;
	}
	public void SetAutoCheck( boolean bIn )
	{
		m_bAuto = bIn;
	}
	/**
	 * Reads the stored mode, applies it and redraws; GetMap builds the map first if it does not
	 * exist yet.
	 */
	public void NightModeUpdate()
	{
		OpDB db = new OpDB( m_oContext );
		int nRes = db.getSetting("zhouye");//白天0 黑夜1 自动2
		m_nRes = nRes;
		NightModeSet();
		HelloMap map = GetMap();
		map.Redraw();
		map = null;
	}
	/**
	 * Redraws only when the night flag actually changes; it returns at once if the map could not
	 * be built.
	 */
	public void NightModeSet()
	{
		HelloMap map = GetMap();
		if ( map == null ) return;
		OpDB db;
		int nResDay;
		int nResNight;
		switch (m_nRes)
		{
			case 0://白天 
				if ( map.isNightMode() )
				{
					map.setNightMode(false);
					map.Redraw();
				}
				break;
			case 1://黑夜
				if ( !map.isNightMode() )
				{
					map.setNightMode(true);
					map.Redraw();
				}
				break;
			case 2://自动
				db = new OpDB( m_oContext );
				nResDay = db.getSetting("daytime");
				nResNight = db.getSetting("nighttime");
				Date d = new Date();
				// Encodes the clock as hours*100+minutes and compares it directly with the daytime
				// and nighttime settings. Example: at 18:30 nCtime is 1830, and with settings 700
				// and 1900 that falls in day. Day covers the range from daytime up to but not
				// including nighttime, so if daytime is not below nighttime the map always goes to
				// night.
				int nCtime = (d.getHours() * 100 + d.getMinutes());
				if ( !(nCtime < nResNight && nCtime >= nResDay ) )//非白天
				{
					if ( !map.isNightMode() )
					{
						map.setNightMode(true);
						map.Redraw();
					}
				}
				else //白天
				{
					if ( map.isNightMode() )
					{
						map.setNightMode(false);
						map.Redraw();
					}
				}
				break;
			default:
				break;
		}
	}
	
	public static int getCurAppFeeVersionType() {
		return 258;
	}
	
	/**
	 * Sent as channelType in the registration request.
	 */
	public static String getCurAppChannelType() {
		return "preinstall";
	}
	
	public void Reset()
	{

	}
	
	public void setPoiBase(PoiBase poi2)
	{
		poi = poi2;
	}
	
	public PoiBase getPoi()
	{
		return poi;
	}
	
	/**
	 * Builds the guidance interface on first use, pointing it at the route server and the resource
	 * file and setting its voice paths. The second pair of path calls wins: the data directory,
	 * with a "tmpvoice/" subfolder for output, or the app's private files directory when no data
	 * directory was found. MemCheck runs on every call.
	 */
	public VNInterface GetVNavi()
	{
		System.out.println( "MainInfo.GetVNavi ... S" );
		if ( m_oVNavi == null )
		{
			m_oVNavi = new VNInterface();
			m_oVNavi.VNInterfaceSelectNet(Constant.domain_route_server);
			m_oVNavi.VNInterfaceSetResFile(m_oContext);
			m_oVNavi.VNInterfaceSetTTSDataPath(GetDataPath());
			m_oVNavi.VNInterfaceSetTTSDestPath(GetDataPath());
			
			String strPath = GetDataPath();
			if ( strPath != null )
			{
				m_oVNavi.VNInterfaceSetTTSDataPath( strPath );
				m_oVNavi.VNInterfaceSetTTSDestPath( strPath + "tmpvoice/" );
			}
			else
			{
				m_oVNavi.VNInterfaceSetTTSDataPath( m_oContext.getFilesDir().getAbsolutePath() );
				m_oVNavi.VNInterfaceSetTTSDestPath( m_oContext.getFilesDir().getAbsolutePath() );
			}
		}
		GetInstance().MemCheck();
		System.out.println( "GetVNavi ... E" );
		return m_oVNavi;
	}
	
	
	/**
	 * Tears the session down in order: stops track recording and assisted positioning, releases
	 * the wake lock, stops an unfinished start-up thread, saves the map centre, closes the
	 * database, stops GPS, exits the map, clears the references and ends the process.
	 */
	@Override
	public void finalize()//程序全部退出
	{
		System.out.println( "MainInfo.finalize ...  S" );
		if(m_bTrackStarted){
			stopRecord();
		}
		stopAssistedPos();
		
		WakeOff();
		if ( !m_bInit && m_tInit != null)
		{
			m_tInit.Stop();
		}
		//将地图中心点存入数据库
		if ( m_hMap != null )
		{
			// InitMap reads this saved centre back on the next start; it has to be written while
			// the map and the context still exist.
			OpDB db= new OpDB(m_oContext);
			MapCoordinate mc = new MapCoordinate();
			m_hMap.MapGetCenter(mc);
			db.updCenterPoints(mc.x, mc.y);
		}
		if ( m_DBManger != null ) 
		{
			m_DBManger.close();
			m_DBManger = null;
		}
		if ( m_GE != null )
			m_GE = null;
		if ( m_oVNavi != null )
		{
			// VNInterface's data manager is static and the map screen's too: it is not freed here
			m_oVNavi = null;
		}
		
		// Must run before controler is cleared below, or the controller's GPS would not be
		// stopped.
		StopGPS();
		
		if ( m_hMap != null )
		{
			System.out.println("MainInfo.finalize ...  ExitMap");
			m_hMap.exitMap();
			m_hMap = null;
		}
		
		m_oLB = null;
		controler = null;
		m_MapAddons = null;
		m_oContext = null;
		m_bInit = false;
		m_bExit = false;
		
		System.exit(0);  //强制exit后不执行以下代码。
		
		System.out.println( "MainInfo.finalize ...  E" );
		if( GetInstance().IsNeedNetStat() )
		{
			NetStat.exit();
		}
	}
	/**
	 * Stops any existing broadcaster and builds a new one on each call instead of returning the
	 * old one. The new one is not started here; RestartGPS starts it.
	 */
	public LocationBroadcaster GetLocationBroadcaster()
	{
		if ( m_oContext == null )
			return null;
		if (  m_oLB != null )
			m_oLB.stop();
		m_oLB = new LocationBroadcaster( m_oContext );
		return m_oLB ;
	}
	/**
	 * On the first call of a fresh session it stores the application context, clears the exit flag
	 * and closes any database left from before. Otherwise it passes to CheckContext, which
	 * restarts the app if the context has changed.
	 */
	public void SetContext( Activity oIn )
	{
		if ( m_oContext == null && !m_bInit )
		{
			m_oContext = oIn.getApplicationContext();
			m_bExit = false;
			if ( m_DBManger != null )
			{
				if ( m_DBManger.GetWritableDatabase() != null )
					m_DBManger.GetWritableDatabase().close();
				m_DBManger.close();
				m_DBManger = null;
			}
		}
		else
		{
			CheckContext(oIn);
		}
	}
	/**
	 * Returns true when the stored context matches the activity's application context. Otherwise
	 * it recovers: closes the database, stops GPS, takes the new context, shows a restart toast
	 * unless this is the first context, restarts Main with CLEAR_TOP, restarts GPS and reloads
	 * every server address in Constant from resources.
	 */
	public boolean CheckContext(Activity oIn)
	{
		boolean result = true;
		if ( oIn == null )
			return false ; 
		Log.v("Act", " - - - MainInfo.CheckContext - - - h = " + oIn.getWindowManager().getDefaultDisplay().getHeight() );
		if ( m_oContext == null || !m_oContext.equals(oIn.getApplicationContext()) )//从异常的Activity返回
		{
			result = false;
			boolean bFirst = false ; 
			if ( m_oContext == null )//完全未初始化
				bFirst = true;
			if ( m_DBManger != null && m_DBManger.GetWritableDatabase() != null )
			{
				m_DBManger.GetWritableDatabase().close();
				m_DBManger.close();
				m_DBManger = null;
			}
			
			StopGPS();
			m_oContext = oIn.getApplicationContext();
			if ( !bFirst )
			{
				Toast.makeText(m_oContext, R.string.toast_prompt_exception_reboot, Toast.LENGTH_LONG).show();
			}
			Intent intent = new Intent();
			intent.setClass(oIn, Main.class);
			// A font-size setting of 1 is applied before Main starts.
			if(new OpDB(oIn).getSetting("fontsize") == 1)
			{
				FontSizeManager.enlarge();
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			oIn.startActivity(intent);
			RestartGPS();
			
			Constant.domain_user_server = m_oContext.getString(R.string.user_server);
			Constant.domain_enavi_server = m_oContext.getString(R.string.enavi_server);
			Constant.domain_bus_server = m_oContext.getString(R.string.bus_server);
			Constant.domain_bus_server_transit = m_oContext.getString(R.string.bus_server_transit);
			Constant.domain_bus_info_server = m_oContext.getString(R.string.bus_info_server);
			Constant.domain_traffic_server = m_oContext.getString(R.string.traffic_server);

			Constant.domain_map_server = m_oContext.getString(R.string.map_server);
			Constant.domain_location_server = m_oContext.getString(R.string.location_server);
			Constant.domain_route_server =m_oContext.getString(R.string.route_server);
			

			
			intent = null;
		}
		return result;
	}
	/**
	 * Builds the map on first use. If that fails it calls Exit and returns null, so callers must
	 * check the result.
	 */
	public HelloMap GetMap( )
	{
		if ( m_hMap == null )
			if ( !InitMap(m_oContext) ) Exit();
		return m_hMap ;
	}
	/**
	 * Does nothing once start-up has finished. A second call before then starts another thread and
	 * replaces m_tInit.
	 */
	public void InitBG()
	{
		if ( !m_bInit)
		{
			m_tInit = new InitThread();
			m_tInit.start();
			GetLocationBroadcaster();
		}
	}
	/**
	 * Builds the heavy objects off the calling thread and checks m_bStop between steps, so that
	 * Stop can end it early.
	 */
	class InitThread extends Thread
	{
		private boolean m_bStop = false ;
		public InitThread(){}
		/**
		 * Requests a stop and waits up to one second for the notify in run's finally block; it
		 * does nothing once start-up is complete. Because run checks the flag only between steps,
		 * a step that is already running finishes first.
		 */
		public void Stop()
		{
			if (m_bInit) return;
			if (m_tInit != null)
			{
				m_bStop = true;
				synchronized (m_tInit)
				{
					try
					{
						m_tInit.wait(1000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				m_tInit = null;
			}
		}
		public void run()
		{
			try 
			{
				if ( !m_bStop )
				if ( GetInstance().InitMap(m_oContext) )
				{
					if( m_bStop ) return ;
					TelephonyManager manager=(TelephonyManager)(MainInfo.m_oContext.getSystemService(Context.TELEPHONY_SERVICE)); 
					// On a CDMA network the cell's system id is stored for automatic city
					// selection; other network types skip this step.
					if(manager.getCellLocation() instanceof CdmaCellLocation)
					{
						CdmaCellLocation loc = (CdmaCellLocation)(manager.getCellLocation()); 
						int sid=loc.getSystemId(); 
						OpDB db=new OpDB(m_oContext); 
						db.setAutoCity(sid); 
					}
					
					if( m_bStop ) return ;
					GetInstance().MemCheck();
					if( m_bStop ) return ;
					GetInstance().GetVNavi();
					GetInstance().MemCheck();
					if( m_bStop ) return ;
					GetInstance().Init();
					GetInstance().MemCheck();
					if( m_bStop ) return ;
					GetInstance().GetGisEncoder();
					GetInstance().MemCheck();
					if( m_bStop ) return ;
					MediaPlayer m = new MediaPlayer();
					m.stop();
					GetInstance().MemCheck();
					GetInstance().WakeOn();
					m_bInit = true;
				}
			}
			catch (final Exception ex) { m_bInit = false ; ex.printStackTrace();}
			finally {
				// Wakes a caller blocked in Stop, and does so only when a stop was requested.
				if ( m_tInit != null && m_bStop)
					synchronized (m_tInit) {
						m_tInit.notify();
					}
				}
		}
	}
	/**
	 * Renders a one-pixel map image into a throwaway bitmap and frees the bitmap at once; only the
	 * side effects of the MapletEngine call matter.
	 */
	protected void Init() 
	{
		System.out.println("MainInfo.InitBG ... MapletEngine.getMapImage ... S");
		
		Bitmap _objTempBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
		MapletEngine.getMapImage(1,1, 419009760, 143661805, 1, 0, 0, null, _objTempBitmap);
		_objTempBitmap.recycle();
		System.out.println("MainInfo.InitBG ... MapletEngine.getMapImage ... E");
	}
	/**
	 * Builds the map once, centred on the point saved by finalize, or on a fixed default when
	 * nothing was saved or either coordinate is 0. Passing null keeps the stored context. It also
	 * returns true when the map already exists; on any exception it drops the half-built map and
	 * returns false.
	 */
	public boolean InitMap( Context oIn ) 
	{
		if ( m_oContext == null && oIn == null )
		{
			System.out.println("Error: InitMap() must SetMapContext first!");
			return false;
		}
		System.out.println("MainInfo.InitMap ... S");
		boolean result = false;
		if ( oIn != null )
			m_oContext = oIn;
		
		try
		{
			if ( m_hMap == null ) //未释放资源或删除Activity后再进需初始化
			{     
				OpDB db=new OpDB(m_oContext);
				int[] poi = db.getCenterPoints();
				if(poi == null || poi[0] ==0 || poi[1] == 0){
					//中心点坐标
					int nX = 419009760;
					int nY = 143661805;
					
					m_hMap = new HelloMap( m_oContext, GetInstance().GetDataPath() + "locdata", Constant.domain_map_server, nX, nY, 4 );
					setPoiBase(new PoiBase(null, null, null, nX, nY));
					
				}else{
					m_hMap = new HelloMap(m_oContext,GetInstance().GetDataPath() + "locdata", Constant.domain_map_server, poi[0], poi[1], 4);
					setPoiBase(new PoiBase(null, null, null, poi[0], poi[1]));
				}
				m_hMap.setTileRoot( Constant.domain_map_server );
				m_hMap.setTrafficUrl( Constant.domain_traffic_server, 0 );
				m_hMap.setTrafficUrl( Constant.domain_traffic_server, 0 );
				m_hMap.RemoveAllObjs();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			m_hMap = null;
			return false;
		}
		result = true;
		System.out.println("MainInfo.InitMap ... E");
		return result;
	}
	/**
	 * Creates the instance on first call and returns the same one afterwards.
	 */
	public static MainInfo GetInstance()
	{
		if ( m_hinst != null )
			return m_hinst;
		m_hinst = new MainInfo();
		return m_hinst;
	}
	
	public boolean isM_bTrackStarted() {
		return m_bTrackStarted;
	}
	
	/**
	 * Starts recording only once. It refuses with a toast when the recorder already holds 15
	 * records; otherwise it registers locationReceiver, unexported on Android 13 and later, and
	 * marks recording as started. After a refusal the recorder object is kept, so the next attempt
	 * checks the same object.
	 */
	public void startRecord(){
		if(!m_bTrackStarted){
			if(mLocationManager == null){
				mLocationManager = (LocationManager) m_oContext.getSystemService(Context.LOCATION_SERVICE);
			}
			
			//如果录制轨迹的文件已经到达15条，则返回，不启动录制轨迹
			if(mRouteRecoder == null){
				mRouteRecoder = new RouteRecoder(m_oContext);
			}
			if(mRouteRecoder.isOutOfCount(15)){
				Toast.makeText(m_oContext, R.string.toast_mycollection_route_record_full, 500).show();
				return ;
			}
			
			if(mLocationManager!=null)
			{
				IntentFilter filter = new IntentFilter();
				filter.addAction("receiveLocation");
				filter.addAction("ExitSystem");
				filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					m_oContext.registerReceiver(locationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					m_oContext.registerReceiver(locationReceiver, filter);
				}
			}
			Toast.makeText(controler, R.string.toast_track, Toast.LENGTH_SHORT).show();
			m_bTrackStarted = true;
		}
		
	}
	
	/**
	 * Saves the track under a name taken from the current local time; hh in the pattern is the
	 * 12-hour hour with no AM/PM marker. It unregisters the receiver under the same
	 * LocationManager condition that startRecord used to register it.
	 */
	public void stopRecord(){
		if(m_bTrackStarted){
			boolean success = mRouteRecoder.stop(
				new SimpleDateFormat("yyyy_MM_dd_hhmmss").format(new Date()),
					 0);
			if (success) {
				Toast.makeText(m_oContext, R.string.toast_track_save, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(m_oContext, R.string.toast_track_notsave, Toast.LENGTH_SHORT).show();
			}
			mRouteRecoder = null;
			if(mLocationManager!=null)
			{
				m_oContext.unregisterReceiver(locationReceiver);
			}
			m_bTrackStarted = false;
		}
	}
	public static String getImsi(){
		return Constant.imsi;
	}
	
	/**
	 * Starts network-assisted positioning at most once, passing 3000 to start; stopAssistedPos
	 * clears the field so it can be started again.
	 */
	public void startAssistedPos(){
		if(mAssiPos == null){
			mAssiPos = new CNetAssistedPos(m_oContext);
			mAssiPos.start(3000);
		}
	}
	public void stopAssistedPos(){
		if(mAssiPos != null){
			mAssiPos.stop();
			mAssiPos = null;
		}
	}
	/**
	 * Clears every overlay from the map add-ons, stops guidance, resets the left browser panel
	 * when the whole controller chain exists, then removes the map objects, shows the cursor and
	 * asks for a redraw both directly and through postInvalidate. GetVNavi and GetMap build their
	 * objects here if they are missing.
	 */
	public void clearMap(){
		GetInstance().GetMapAddons().SetBusPois(null);
		GetInstance().GetMapAddons().DeleteEndPoint();
		GetInstance().GetMapAddons().DeleteStartPoint();
		GetInstance().GetMapAddons().ClearCurPOI();
		GetInstance().GetMapAddons().ClearNaviLine();
		GetInstance().GetMapAddons().ClearNaviText();
		GetInstance().GetMapAddons().ClearRedLine();

		GetInstance().GetVNavi().VNInterfaceStopVN();
		
		if ( GetInstance().getNaviControler() != null )
		 	if ( GetInstance().getNaviControler().getMPManager() != null )
		 		if ( GetInstance().getNaviControler().getMPManager().getM_MPBrowserLeft() != null )
		 			GetInstance().getNaviControler().getMPManager().getM_MPBrowserLeft().ReSet();
		 

 		if ( GetInstance().GetMap() != null )
 		{
 			GetInstance().GetMap().RemoveAllObjs();
			GetInstance().GetMap().setShowCursor(true);
 			GetInstance().GetMap().Redraw();
 			GetInstance().GetMap().postInvalidate();
 		}
	}
	
}
