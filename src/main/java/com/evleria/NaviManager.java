/*
 * Process-wide singleton for the navigation app. It holds the Android context, the map view, the
 * navigation engine and many helpers, most of them built lazily on the first get and kept until
 * teardown. Search, route, path and message worker threads are started through it, one per kind,
 * and starting a new one cancels the previous one of that kind. It turns the application's integer
 * and text settings into map, navigation-engine, voice and night-mode state, and fills the static
 * HttpHelper device fields that the map and engine configuration read later. A context must be set
 * through initContext, ensureContext or initMap before most calls, because they cast its
 * application context to EnaviAplication. finalize saves map state, stops services and receivers,
 * drops the singleton and ends the process.
 */
package com.evleria;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Location;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.mellerex.network.stat.NetStat;
import com.evleria.antreport.MapService;
import com.evleria.base.EnaviAplication;
import com.evleria.base.FeatureFlags;
import com.evleria.base.map.MapActivity;
import com.evleria.base.map.MapNaviState;
import com.evleria.base.map.panels.VoiceRecognition;
import com.evleria.chat.service.Chat_IMService;
import com.evleria.dynamiclayer.LayerManager;
import com.evleria.enavi.Act.WebViewForOther;
import com.evleria.fee.FeeFunctionPoint;
import com.evleria.flowcount.FlowCount;
import com.evleria.gisencoder.gisencoder;
import com.evleria.integral.ThreadAddIntegralData;
import com.evleria.loc.LocModuleInterface;
import com.evleria.locservice.LocationService;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.Point2;
import com.evleria.navi.VNInterface;
import com.evleria.navi.camera.CameraInterface;
import com.evleria.navi.config.NaviConfigInterface;
import com.evleria.navi.file.FileTools;
import com.evleria.navi.imagepack.ImageRouteManager;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.pubobj.BannerItem;
import com.evleria.pubobj.PoiBase;
import com.evleria.specialtopic.SpecialtopicMgr;
import com.evleria.tools.CallReceiver;
import com.evleria.tools.ChannelUtil;
import com.evleria.tools.CityList;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.FileUtils;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.MapScaleHelper;
import com.evleria.tools.OrderData;
import com.evleria.tools.ServerUrls;
import com.evleria.tts.TTSListActivity;
import com.evleria.tts.TtsManager;
import com.evleria.tts.TtsMessageController;
import com.evleria.tts.VoiceManifest;
import com.evleria.tts.download.TtsDownloadItem;
import com.evleria.update.newway.DownloadService;
import com.evleria.user.backup.BackUpHistoryService;
import com.evleria.widget.CustomToast;
import com.evleria.wifi.MyNetChangeBroadcast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.ActiveInfo;
import unnamed.ActivityStack;
import unnamed.CarParkManager;
import unnamed.CategoryRepository;
import unnamed.ChatPageManager;
import unnamed.RequestParams;
import unnamed.DestinationManager;
import unnamed.DeviceInfo;
import unnamed.DownloadTaskManager;
import unnamed.EventLogger;
import unnamed.GeocodeLauncher;
import unnamed.LocalNearbySearchThread;
import unnamed.LoginController;
import unnamed.MapDataLocator;
import unnamed.MessageQueryThread;
import unnamed.NaviDbHelper;
import unnamed.OnlineNearbySearchThread;
import unnamed.PoiSearchTask;
import unnamed.PoiSearchThread;
import unnamed.RouteFacade;
import unnamed.RouteFlags;
import unnamed.ShareAppTask;
import unnamed.ShareMessage2;
import unnamed.SistantMessageHandler;
import unnamed.StatisticsManager;
import unnamed.TaskLauncher;
import unnamed.UpdateManager;
import unnamed.WeatherOverlay;

public class NaviManager {
	/**
	 * Created on the first getInstance call. It is set back to null by clearReferences during
	 * finalize, so a later getInstance builds a fresh manager with every field empty.
	 */
	private static NaviManager instance = null;
	/**
	 * Set by initContext, ensureContext and initMap. Most settings readers cast
	 * context.getApplicationContext() to EnaviAplication, so they fail while this is null.
	 */
	private Context context = null;
	private HelloMap mapView = null;
	private VNInterface naviInterface = null;
	private com.evleria.base.map.RouteMapState mapController = null;
	private MapDataLocator cardManager = null;
	private com.evleria.fee.FeeManager feeManager = null;
	private com.evleria.fee.AppFeeAuthInterface appFeeModule = null;
	private MapActivity mapActivity = null;
	/**
	 * The only write in this class stores false, in initTtsData; isTtsPending reports it.
	 */
	private boolean ttsPending = false;
	private CityList statsCollector = null;
	private NaviDbHelper dbHelper = null;
	private PoiSearchThread routeTask = null;
	private PoiSearchTask searchTask = null;
	private LocalNearbySearchThread offlineTask = null;
	private OnlineNearbySearchThread planTask = null;
	private LocModuleInterface locModule = null;
	private ShareAppTask pathTask = null;
	private CarParkManager statManager = null;
	private RouteFacade sysConfig = null;
	private MessageQueryThread busTask = null;

	private ImageRouteManager imageRouteManager = null;
	private int nightModeType = 0;//地图夜间模式类型，0白天，1夜晚，2自动
	SpecialtopicMgr  specialTopicMgr = null;
	private com.evleria.base.map.NaviMapOverlay mapInfo = null;
	
	private String deviceParams = null;
	public static final String VERSION_DATE = "20170217";

	private com.evleria.tts.TtsMessageController ttsEngine = null;
	
	private static boolean enabled = true;

	
	
	private FlowCount flowCount = null;
	private RouteFlags dataLoader = null;
	private com.evleria.tools.NaviPathFetcher infoProvider = null;
	private WeatherOverlay trafficInfo = null;
	public WeatherOverlay getTrafficInfo()
	{
		// Built once, from whatever map activity and map exist at the first call. getMap may
		// initialise the map view here, and the overlay keeps those references even if they are
		// replaced later.
		if (trafficInfo == null)
		{
			trafficInfo = new WeatherOverlay(getMapActivity(), getMap());
		}
		return trafficInfo;
	}
	public com.evleria.tools.NaviPathFetcher getInfoProvider()
	{
		if (infoProvider == null)
		{
			infoProvider = new com.evleria.tools.NaviPathFetcher();
		}
		return infoProvider;
	}
	public CarParkManager getStatManager()
	{
		if (statManager == null)
		{
			statManager = new CarParkManager();
		}
		return statManager;
	}
	private com.evleria.antreport.NaviReport antReporter = null;
	public com.evleria.antreport.NaviReport getAntReporter()
	{
		if (antReporter == null)
			antReporter = new com.evleria.antreport.NaviReport();
		return antReporter;
	}
	private boolean startupDone = false;//是否运行过StartupThread
	private StartupThread startupThread = null;
	private PowerManager.WakeLock wakeLock;
	private gisencoder gisEncoder = null;
	
	private Context appContext = null;
	private Handler uiHandler = null;
	
	private LoginController recordManager = null;
	private SistantMessageHandler shManager = null;
	
	
	private PoiBase lastPoi;
	/**
	 * Keys are the Location objects passed to cacheAddress. findCachedAddress matches by distance,
	 * not by key equality, and cacheAddress keeps the map near 100 entries.
	 */
	private Map<Location, Address> addressCache = new HashMap<Location, Address>();
	private com.evleria.tools.CallReceiver callReceiver = null;
	/**
	 * Small string cache that cacheParam caps at 21 entries. finalize clears it and sets it to
	 * null.
	 */
	private Map<String, String> paramCache = new HashMap<String, String>();
	

	
	private EventLogger logReporter = null;
	
	private boolean nightModeAuto = false;
	/**
	 * Hours*100+minutes, as read from settings 19 and 20 by applyAutoNight. The value is -1 when
	 * auto night mode is off or the setting is missing.
	 */
	private int nightStartTime = -1;
	private int nightEndTime = -1;
	/**
	 * Map captured on the first auto-night pass and reused afterwards, even if getMap later builds
	 * a new view.
	 */
	private HelloMap nightMap;
	
	private VoiceRecognition voiceRecognition;
	private ActiveInfo wiManager = null;
	private TaskLauncher wjManager = null;
	
	private LocationService locationService = null;
	
	private ShareMessage2 mapDataManager = null;
	private FeeFunctionPoint feeHelper = null;
	private boolean pendingUpdate = false;
	private MyNetChangeBroadcast netChangeReceiver;
	private CategoryRepository syncTask = null;
	private DestinationManager dataManager = null;
	private Chat_IMService chatService = null;
	private OrderData toolsHelper;
	private com.evleria.gateway.OrderManager gatewayClient = null;
	private ArrayList<BannerItem> pubObjList = null;

	private ChatPageManager chatController;
	private GeocodeLauncher phManager;

	public static void setEnabled(boolean isEnabled)
	{
		enabled = isEnabled;
	}

	public static boolean isEnabled()
	{
		return enabled;
	}

	public MyNetChangeBroadcast getNetChangeReceiver()
	{
		if (netChangeReceiver == null)
		{
			// The receiver is bound to the context present at its first creation. finalize
			// unregisters it and drops it.
			netChangeReceiver = new MyNetChangeBroadcast(getContext());
		}
		return netChangeReceiver;
	}

	public RouteFlags getDataLoader()
	{
		if (dataLoader == null)
		{
			dataLoader = new RouteFlags();
		}
		return dataLoader;
	}

	/**
	 * Returns null when the route-search flag is off or no context is set. Otherwise it returns
	 * the counter, rebuilding it when either the field or the FlowCount singleton is gone.
	 */
	public FlowCount getFlowCount()
	{
		FlowCount count = null;
		if (FeatureFlags.isRouteSearchEnabled())
		{
			if (getInstance().getContext() == null)
			{
				// Dropping the field here means the counter is rebuilt, and registered again, once
				// a context exists.
				flowCount = null;
			}
			else
			{
				if (flowCount == null || FlowCount.getInstance() == null)
				{
					// The new counter is given the SDK level and the app version string held in
					// HttpHelper.appInfo, so initTrafficParams should already have filled that
					// field.
					flowCount = new FlowCount(getInstance().getContext(), Build.VERSION.SDK_INT, "carrier", HttpHelper.appInfo);
					flowCount.setReportUrl(ServerUrls.getInstance().getFlowCountServer());
					try {
						// The counter is itself a broadcast receiver, fed by connectivity changes.
						// A registration failure is only printed, and the counter is still
						// returned.
						getInstance().getContext().registerReceiver(flowCount, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				count = flowCount;
			}
		}
		return count;
	}

	/**
	 * Records one transfer start or end for the url. Exceptions from the counter are printed and
	 * not passed back, so a network call that reports traffic is not interrupted by accounting
	 * errors.
	 */
	public void recordFlow(String url, boolean isUpload, boolean isStart)
	{
		if (FeatureFlags.isRouteSearchEnabled())
		{
			FlowCount count = getFlowCount();
			if (count != null)
			{
				try {
					count.addRecord(url, isUpload, isStart);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Closes the record for the url opened through recordFlow; it is a no-op when the flag is off
	 * or no counter can be built.
	 */
	public void finishFlow(String url)
	{
		if (FeatureFlags.isRouteSearchEnabled())
		{
			FlowCount count = getFlowCount();
			if (count != null)
			{
				try {
					count.finishRecord(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public SpecialtopicMgr getSpecialtopicMgr()
	{
		// Goes to the SpecialtopicMgr singleton; the specialTopicMgr field is not consulted.
		return SpecialtopicMgr.getInsance();
	}

	public gisencoder getGisEncoder()
	{
		if (gisEncoder == null)
		{
			gisEncoder = new gisencoder();
		}
		return gisEncoder;
	}

	public void setTtsHandler(Handler handler)
	{
		// Creating the controller here lets a handler be attached before initTtsData runs;
		// initTtsData then reuses this same controller.
		if (ttsEngine == null)
		{
			ttsEngine = new TtsMessageController();
		}
		ttsEngine.setHandler(handler);
	}

	public TtsMessageController getTtsEngine()
	{
		if (ttsEngine == null)
		{
			ttsEngine = new TtsMessageController();
		}
		return ttsEngine;
	}

	public com.evleria.fee.FeeManager getFeeManager()
	{
		if (feeManager == null)
		{
			feeManager = new com.evleria.fee.FeeManager();
		}
		return feeManager;
	}

	public com.evleria.fee.AppFeeAuthInterface getAppFeeModule()
	{
		if (appFeeModule == null)
		{
			appFeeModule = new com.evleria.fee.AppFeeAuthInterface();
		}
		return appFeeModule;
	}

	public PoiSearchThread getRouteTask()
	{
		return routeTask;
	}

	/**
	 * Appends one line to Navito.txt in the base directory, only when msg is non-null and
	 * FeatureFlags.isLoginRequired() is true. The stamp comes from the old Date getters, with 1900
	 * added to the year and 1 to the month, and no field is zero-padded, so 9:07:03 is written as
	 * 9:7:3. Errors are printed and dropped.
	 */
	public void writeNavitoLog(String msg)
	{
		if (msg != null && FeatureFlags.isLoginRequired())
		{
			try {
				Date date = new Date();
				FileWriter writer = new FileWriter(getInstance().getBasePath() + "Navito.txt", true);
				writer.write(date.getYear() + 1900 + "-" + (date.getMonth() + 1) + "-" + date.getDate() + " "
						+ date.getHours() + ":" + date.getMinutes() + ":" + date.getSeconds() + " " + msg + "\r\n");
				writer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same line format as writeNavitoLog, written to NaviPathLog.txt.
	 */
	public void writeNaviPathLog(String msg)
	{
		if (msg != null && FeatureFlags.isLoginRequired())
		{
			try {
				Date date = new Date();
				FileWriter writer = new FileWriter(getInstance().getBasePath() + "NaviPathLog.txt", true);
				writer.write(date.getYear() + 1900 + "-" + (date.getMonth() + 1) + "-" + date.getDate() + " "
						+ date.getHours() + ":" + date.getMinutes() + ":" + date.getSeconds() + " " + msg + "\r\n");
				writer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * fileName is given without an extension: "abc" appends to abc.txt in the base directory,
	 * using the same stamp and gate as the other log writers.
	 */
	public void writeLog(String msg, String fileName)
	{
		if (msg != null && FeatureFlags.isLoginRequired())
		{
			try {
				Date date = new Date();
				FileWriter writer = new FileWriter(getInstance().getBasePath() + fileName + ".txt", true);
				writer.write(date.getYear() + 1900 + "-" + (date.getMonth() + 1) + "-" + date.getDate() + " "
						+ date.getHours() + ":" + date.getMinutes() + ":" + date.getSeconds() + " " + msg + "\r\n");
				writer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same format and gate, written to NavitoXT.txt.
	 */
	public void writeNavitoXTLog(String msg)
	{
		if (msg != null && FeatureFlags.isLoginRequired())
		{
			try {
				Date date = new Date();
				FileWriter writer = new FileWriter(getInstance().getBasePath() + "NavitoXT.txt", true);
				writer.write(date.getYear() + 1900 + "-" + (date.getMonth() + 1) + "-" + date.getDate() + " "
						+ date.getHours() + ":" + date.getMinutes() + ":" + date.getSeconds() + " " + msg + "\r\n");
				writer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same format and gate, written to NavitoUDP.txt.
	 */
	public void writeNavitoUdpLog(String msg)
	{
		if (msg != null && FeatureFlags.isLoginRequired())
		{
			try {
				Date date = new Date();
				FileWriter writer = new FileWriter(getInstance().getBasePath() + "NavitoUDP.txt", true);
				writer.write(date.getYear() + 1900 + "-" + (date.getMonth() + 1) + "-" + date.getDate() + " "
						+ date.getHours() + ":" + date.getMinutes() + ":" + date.getSeconds() + " " + msg + "\r\n");
				writer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike the other writers, a comma rather than a space separates the stamp from the message,
	 * so each line splits into time and payload as comma-separated fields.
	 */
	public void writeGpsLog(String msg)
	{
		if (msg != null && FeatureFlags.isLoginRequired())
		{
			try {
				Date date = new Date();
				FileWriter writer = new FileWriter(getInstance().getBasePath() + "Navito_GPS.txt", true);
				writer.write(date.getYear() + 1900 + "-" + (date.getMonth() + 1) + "-" + date.getDate() + " "
						+ date.getHours() + ":" + date.getMinutes() + ":" + date.getSeconds() + "," + msg + "\r\n");
				writer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uses a fixed 14-digit yyyyMMddHHmmss stamp, made before the file is opened, followed by a
	 * comma and the message, in NavitoX3.txt.
	 */
	public void writeX3Log(String msg)
	{
		if (msg != null && FeatureFlags.isLoginRequired())
		{
			Date date = new Date();
			String time = new SimpleDateFormat("yyyyMMddHHmmss").format(date);
			try {
				new Date();
				FileWriter writer = new FileWriter(getInstance().getBasePath() + "NavitoX3.txt", true);
				writer.write(time + "," + msg + "\r\n");
				writer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same compact stamp and comma layout as writeX3Log, written to NavitoAMAP.txt.
	 */
	public void writeAmapLog(String msg)
	{
		if (msg != null && FeatureFlags.isLoginRequired())
		{
			Date date = new Date();
			String time = new SimpleDateFormat("yyyyMMddHHmmss").format(date);
			try {
				new Date();
				FileWriter writer = new FileWriter(getInstance().getBasePath() + "NavitoAMAP.txt", true);
				writer.write(time + "," + msg + "\r\n");
				writer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Cancels and forgets the current route search. getRouteTask returns null after this call.
	 */
	public void stopRouteTask()
	{
		if (routeTask != null)
		{
			routeTask.cancel();
			routeTask = null;
		}
	}

	/**
	 * At most one PoiSearchThread is kept: any earlier one is cancelled before the new one starts.
	 * Results go to the given handler.
	 */
	public void startRouteTask(Handler handler, Activity activity, String query, int type)
	{
		if (routeTask != null)
		{
			routeTask.cancel();
			routeTask = null;
		}
		routeTask = new PoiSearchThread(handler, activity, query, type);
		routeTask.start();
	}

	/**
	 * The earlier search is cancelled under the class lock before the new one is made. This
	 * variant passes a null region and the filter as the fourth argument.
	 */
	public void startSearchTask(Handler handler, String query, String filter)
	{
		if (searchTask != null)
		{
			synchronized (NaviManager.class)
			{
				if (searchTask != null)
				{
					searchTask.cancel();
					searchTask = null;
				}
			}
		}
		searchTask = new PoiSearchTask(handler, query, null, filter);
		searchTask.start();
	}

	/**
	 * Shares searchTask with startSearchTask; here the region is passed and the filter slot is
	 * null.
	 */
	public void startSearchTaskByRegion(Handler handler, String query, String region)
	{
		if (searchTask != null)
		{
			synchronized (NaviManager.class)
			{
				if (searchTask != null)
				{
					searchTask.cancel();
					searchTask = null;
				}
			}
		}
		searchTask = new PoiSearchTask(handler, query, region, null);
		searchTask.start();
	}

	/**
	 * Replaces planTask with an online nearby search on query and region, passing null in the
	 * fourth slot.
	 */
	public void startPlanTask(Handler handler, String query, String region, String extra)
	{
		if (planTask != null)
		{
			synchronized (NaviManager.class)
			{
				if (planTask != null)
				{
					planTask.cancel();
					planTask = null;
				}
			}
		}
		planTask = new OnlineNearbySearchThread(handler, query, region, null);
		planTask.start();
	}

	/**
	 * A keyword search around AppState.endPoi, the centre the category searches of startPlanTask
	 * use; it shares planTask with them.
	 */
	public void startPlanTaskByKey(Handler handler, String keyword)
	{
		// Unlike the other planTask starters, the cancel here runs without the class lock. Query
		// and region are null and only the keyword is passed, so any running category search on
		// planTask is cancelled.
		if (planTask != null)
		{
			planTask.cancel();
			planTask = null;
		}
		planTask = new OnlineNearbySearchThread(handler, null, null, keyword);
		planTask.start();
	}

	/**
	 * Uses the five-argument PoiSearchTask constructor so that extra reaches the task. It still
	 * shares and replaces searchTask.
	 */
	public void startSearchTaskWithExtra(Handler handler, String query, String region, String extra)
	{
		if (searchTask != null)
		{
			synchronized (NaviManager.class)
			{
				if (searchTask != null)
				{
					searchTask.cancel();
					searchTask = null;
				}
			}
		}
		searchTask = new PoiSearchTask(handler, query, region, null, extra);
		searchTask.start();
	}

	/**
	 * One ShareAppTask at a time: the previous one is cancelled before the new one is started with
	 * the two endpoints and extra.
	 */
	public void startPathTask(Handler handler, Activity activity, int type, String start, String end, String extra)
	{
		if (pathTask != null)
		{
			pathTask.cancel();
			pathTask = null;
		}
		pathTask = new ShareAppTask(handler, activity, type, start, end, extra);
		pathTask.start();
	}

	/**
	 * Local nearby search; it cancels any running offlineTask first, under the class lock, and
	 * passes null as the fourth argument.
	 */
	public void startOfflineTask(Handler handler, String query, String region, String extra)
	{
		if (offlineTask != null)
		{
			synchronized (NaviManager.class)
			{
				if (offlineTask != null)
				{
					offlineTask.cancel();
					offlineTask = null;
				}
			}
		}
		offlineTask = new LocalNearbySearchThread(handler, query, region, null);
		offlineTask.start();
	}

	/**
	 * Same as startOfflineTask, but uses the five-argument constructor that carries extra.
	 */
	public void startOfflineTaskWithExtra(Handler handler, String query, String region, String extra)
	{
		if (offlineTask != null)
		{
			synchronized (NaviManager.class)
			{
				if (offlineTask != null)
				{
					offlineTask.cancel();
					offlineTask = null;
				}
			}
		}
		offlineTask = new LocalNearbySearchThread(handler, query, region, null, extra);
		offlineTask.start();
	}

	/**
	 * Online counterpart of startOfflineTaskWithExtra; it shares planTask with the other plan
	 * starters.
	 */
	public void startPlanTaskWithExtra(Handler handler, String query, String region, String extra)
	{
		if (planTask != null)
		{
			synchronized (NaviManager.class)
			{
				if (planTask != null)
				{
					planTask.cancel();
					planTask = null;
				}
			}
		}
		planTask = new OnlineNearbySearchThread(handler, query, region, null, extra);
		planTask.start();
	}

	public MessageQueryThread getBusTask()
	{
		return busTask;
	}

	/**
	 * Cancels any previous MessageQueryThread before starting a new one bound to the activity and
	 * handler.
	 */
	public void startBusTask(Activity activity, Handler handler)
	{
		if (busTask != null)
		{
			busTask.cancel();
			busTask = null;
		}
		busTask = new MessageQueryThread(activity, handler);
		busTask.start();
	}

	public PoiSearchTask getSearchTask()
	{
		return searchTask;
	}

	public OnlineNearbySearchThread getPlanTask()
	{
		return planTask;
	}

	public ShareAppTask getPathTask()
	{
		return pathTask;
	}

	public MapActivity getMapActivity()
	{
		return mapActivity;
	}

	/**
	 * Read by getTrafficInfo, ensureContext-driven flows and finalize. finalize calls the
	 * activity's own finalize and release methods through this reference.
	 */
	public void setMapActivity(MapActivity activity)
	{
		this.mapActivity = activity;
	}

	public com.evleria.base.map.RouteMapState getMapController()
	{
		if (mapController == null)
		{
			mapController = new com.evleria.base.map.RouteMapState();
		}
		return mapController;
	}

	public void setAppContext(Context context)
	{
		appContext = context;
	}
	
	/**
	 * Fills the static HttpHelper fields: user agent, app version, IMEI, model, OS release, local
	 * IP and MAC. initMap, getNaviInterface, syncNaviConfig and buildUserAgentUrl read these
	 * fields, so running them earlier gives them whatever HttpHelper held before. It uses the
	 * context field, so it needs initContext first.
	 */
	public void initTrafficParams()
	{
		DeviceInfo info = new DeviceInfo(context);
		HttpHelper.userAgent = "Carrier_navi_vendor_AN v"+ info.getVersionString()+" "+  ChannelUtil.getMetaData(context, "UMENG_CHANNEL")  ;
		HttpHelper.appInfo = "v" + info.getVersionString();
		HttpHelper.imei = info.getImei();
		HttpHelper.platformId = Build.MODEL;
		HttpHelper.sdkVersion = Build.VERSION.RELEASE;
		HttpHelper.hostIp = DeviceInfo.getLocalIpAddress();
		
		HttpHelper.macAddr = DeviceInfo.getMacAddress();
		
	}
	
	public void initContext(Context ctx)
	{
		context = ctx;
		// When statistics are enabled, the stat library is handed the new context right away.
		if (FeatureFlags.getStatEnabled()){
			NetStat.onError(context);
		}
		// The warm-up thread runs at most until startupDone is set; later calls do nothing here.
		if(!startupDone)
		{//启动后台线程
			this.startInitThread();
		}
	}
	public Context getContext() {
		return context;
	}
	public ChatPageManager getChatController(){
		// A Looper is prepared on the calling thread if it has none, so the ChatPageManager
		// constructor runs on a thread with one. finalize releases the manager and
		// clearChatController forgets it.
		if (chatController == null) {
			if(Looper.myLooper() == null){
				Looper.prepare();
			}
			chatController = new ChatPageManager();
		}
		return chatController;
	}
	public void clearChatController(){
		chatController = null;
	}
	@Override
	public void finalize()
	{
		Log.d("hm", "  ManInfo---finalize");
		CameraInterface.getInterface().finish();
		EnaviAplication app = (EnaviAplication) this.getContext().getApplicationContext();
		List favitems = app.getCollectionCache();
		List historyList = app.getHistoryCache();
		List routes = app.getRouteSaveCache();
		List vmbaseList = app.getSearchHistory();
		DestinationManager FService  = NaviManager.getInstance().getDataManager(app);
		PoiBase homePosition = FService.getHome(); 
		PoiBase companyPosition = FService.getCompany(); 
		// When every user list is null or empty and neither home nor company is set, the flag
		// isDateClean is stored as true in the private preferences file "dataclean".
		if((favitems==null || favitems.size() == 0)&&(historyList==null

				|| historyList.size() == 0)&&(routes==null || routes.size() == 0)&&(vmbaseList==null || vmbaseList.size() == 0) && homePosition == null &&companyPosition==null){
			SharedPreferences shared = app.getSharedPreferences("dataclean", MapActivity.MODE_PRIVATE);
			SharedPreferences.Editor SharedPreferences = shared.edit();
			SharedPreferences.putBoolean("isDateClean", true);
			SharedPreferences.commit();
			// This read-back only feeds the log line below.
			boolean isDateClean = shared.getBoolean("isDateClean", false);
			Log.d("hm", "  isDateClean  "+isDateClean);
		}
		if (context != null){
			// The backup service is started with an explicit class and the package set, while the
			// context is still available.
			Intent backUpIntent = new Intent(context, BackUpHistoryService.class);
			backUpIntent.setPackage(context.getPackageName());
			context.startService(backUpIntent);
		}
		// The map activity's own finalize is run only while the activity is not already finishing.
		if (getInstance().getMapActivity()!=null && !getInstance().getMapActivity().isFinishing()) {
			getInstance().getMapActivity().finalize();
		} 
		getInstance().writeNavitoLog("退出应用");
		ThreadAddIntegralData.Stop();
		MapActivity  aty = NaviManager.getInstance().getMapActivity();
		if (aty != null){
			if (aty.mapPanels != null){
				aty.mapPanels.release();	
			}	
			aty.releaseResources();
		} 
		try {
			if (netChangeReceiver != null)
				netChangeReceiver.unregister();
			netChangeReceiver = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Event code 3000002 is recorded with an empty parameter builder. reportEvent stores it
		// only when event logging is enabled and drops any failure.
		RequestParams builder = new RequestParams();
		builder.append("");
		getInstance().reportEvent(3000002, builder);
		TtsManager.getInstance().release();
		ActivityStack.getInstance().clearAll();
		EnaviAplication appInstance = (EnaviAplication)context.getApplicationContext();
		if (chatService != null){
			// The chat client is disconnected before its service is stopped, so the service does
			// not stop with the connection still open.
			chatService.getClient().disconnect();
			chatService.stopSelf();
		}	
		if (MapService.instance != null) {
			MapService.instance.stopSelf();
		}
		
		if (phManager != null) {
			phManager.cancelGeocode();
			phManager=null;
		}
		if (recordManager != null) {
			recordManager.cancelTasks();
		}
		
		if (chatController != null) {
			chatController.release();
		}
		appInstance.releaseData();
		((EnaviAplication)getInstance().getContext().getApplicationContext()).clearCaches();
		// Both caches are set to null after clearing. Any later cacheParam, getCachedParam,
		// cacheAddress or findCachedAddress call on this instance would hit null, and the instance
		// itself is dropped by clearReferences below.
		paramCache.clear();
		paramCache = null;
		addressCache.clear();
		addressCache = null;
		// Cached route images are deleted and the manager closed only in car mode; otherwise the
		// manager stays as it is.
		if (imageRouteManager != null && FeatureFlags.isCarModeEnabled()) {
			imageRouteManager.deleteAllFile();
			imageRouteManager.closeManager();
			imageRouteManager = null;
		}
		try {
			// Any exception here, for example when the counter was never registered, is only
			// printed.
			getInstance().getContext().unregisterReceiver(flowCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		appInstance.stopBackgroundWork();
		// Reporting is switched off before shutdown2, and the field is cleared only when the
		// route-search flag is on.
		if (FeatureFlags.isRouteSearchEnabled()){
			if(flowCount!=null)
			{
				flowCount.setReportEnabled(false);
				flowCount.shutdown2();
			}
			flowCount = null;
		}
		if (FeatureFlags.getStatEnabled()){
			NetStat.exit();
		}
		releaseWakeLock();
		// A warm-up thread that has not finished is told to stop before the process ends.
		if(!startupDone && startupThread != null)
		{
			startupThread.cancel();
		}
		Log.d("hm"," new Thread-- m_hMap---"+mapView );
		if(mapView != null){
			// The current centre, converted through GemoPoint, and the zoom value (stored as
			// setting 29) are saved. initMap reads both back through getCenterPoint and setScale
			// on the next start.
			Point2 center = new Point2();
			mapView.getCenter(center);
			GemoPoint ExttGemoPoint= new GemoPoint(center);
			appInstance.setCenterPoint(ExttGemoPoint.x, ExttGemoPoint.y);
			appInstance.saveIntSetting(29, (int)mapView.getController().getZoomVal());
			mapView.exitMap();
			mapView = null;
			Log.d("hm"," new Thread-- m_hMap---ExitMap");
		}
		stopLogReporting();
		appInstance.saveSettings();
		// Closing the helper and nulling it means a later getWritableDb or getReadableDb would
		// open a new one.
		if(dbHelper != null)
		{
			dbHelper.close();
			dbHelper = null;
			Log.d("hm"," new Thread-- m_hMap---m_DBManger.Close();");
		}
		Intent stopCityListUpdateIntent = new Intent("com.evleria.tools.CityListUpdateService");
		// The package is set on these action-based intents because recent Android versions reject
		// implicit service intents.
		stopCityListUpdateIntent.setPackage(context.getPackageName());
		context.stopService(stopCityListUpdateIntent);
		Intent stopDownloadMgrIntent = new Intent(context, DownloadService.class);
		context.stopService(stopDownloadMgrIntent);
		DownloadService.shutdown();
		DownloadTaskManager.cancelAllNotifications();
		Log.d("hm"," new Thread-- m_hMap---CityListUpdateService.stopService();");
		// The log service is stopped only when the flag under which the log writers run is on.
		if(FeatureFlags.isLoginRequired())
		{
			Intent stopLogIntent = new Intent("com.evleria.tools.LogService");
			stopLogIntent.setPackage(context.getPackageName());
			context.stopService(stopLogIntent);			
			Log.d("hm"," new Thread-- m_hMap---LogService.stopService();");
		}
		if (null != chatController){
			clearChatController();
			Log.d("hm"," new Thread-- m_hMap---chatController;");
		}
		MapScaleHelper.getInstance().reset();
		LayerManager.reset();
		LayerManager.reset();
		// Drops mapView, mapActivity and the singleton; a later getInstance creates a new manager.
		this.clearReferences();
		NaviConfigInterface.getInterface().finish();
		StatisticsManager.getInstance().flush();
		Log.d("hm"," new Thread-- m_hMap---UMengRecordManager;");
		// The process ends here, so nothing placed after this line would run.
		System.exit(0);
    }
	/**
	 * Only clears references; resources must already be released, as finalize does before calling
	 * this.
	 */
	private void clearReferences()
	{
		if (mapView != null)
		{
			mapView = null;
		}
		if (mapActivity != null)
		{
			mapActivity = null;
		}
		if (instance != null)
		{
			instance = null;
		}
	}
	
	public RouteFacade getSysConfig()
	{
		if ( sysConfig == null )
		{
			sysConfig = new RouteFacade();
		}
		return sysConfig;
	}
	//前台生命周期判断
	public boolean ensureContext(Activity act)
	{
		// Returns true only when the stored context is the activity's application context.
		// Otherwise it rebinds the context, refreshes most HttpHelper fields (IMEI and MAC are
		// left as they are), shows a restart toast, starts the warm-up thread if needed and brings
		// MapActivity to the front. It then returns false so the caller can stop its own setup.
		if (act == null)
		{
			return false;
		}
		if (context == null || !context.equals(act.getApplicationContext()))
		{
			EnaviAplication appInstance = (EnaviAplication)act.getApplicationContext();
			context = appInstance;	
			appContext = act.getApplicationContext();		
			DeviceInfo info = new DeviceInfo(context);
			HttpHelper.userAgent = "Carrier_navi_vendor_AN v"+ info.getVersionString()+" " + ChannelUtil.getMetaData(context, "UMENG_CHANNEL");
			HttpHelper.appInfo = "v" + info.getVersionString();
			HttpHelper.platformId = Build.MODEL;
			HttpHelper.sdkVersion = Build.VERSION.RELEASE;
			HttpHelper.hostIp = DeviceInfo.getLocalIpAddress();
			if (FeatureFlags.getStatEnabled()){
				NetStat.onError(getInstance().getContext());
			}
			CustomToast.makeToast(context, "应用需要重新启动，请稍侯...", 1).show();
			if(!startupDone)
			{//启动后台线程
				this.startInitThread();
			}
			if(FeatureFlags.isLoginRequired())
			{			
			}
			
			{
				Intent intent = new Intent();
				intent.setClass(act, MapActivity.class);
				// The navigation state is set before MapActivity is started, so the activity sees
				// it when it comes to the front.
				MapNaviState.setState(4L);
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				act.startActivity(intent);
			}
			return false;
		}
		else
		{
			return true;
		}
		
	}
	
	/**
	 * Setting 35 equal to 0, or absent, means images are shown: the controller is made visible and
	 * ImageShow becomes "true". Setting 34 equal to 0, or absent, stores TrafAvable as "true".
	 * With 35 set to 1, ImageShow becomes "false".
	 */
	public void applyImageSettings()
	{
		EnaviAplication appInstance = (EnaviAplication)context.getApplicationContext();
		int imageStatus = 0;
		if (appInstance.getIntSettings().containsKey(35))
		{
			imageStatus = (Integer)appInstance.getIntSettings().get(35);
		}
		getInstance().getMapController().setLastIndexS(imageStatus);
		getInstance().getMapController().setVisible(imageStatus == 0);
		NaviConfigInterface.getInterface().putSQL(NaviConfigInterface.SQL.ImageShow, 
				(imageStatus == 0) + "");

		int trafficStatus = 0;//默认有路况信息
		if (appInstance.getIntSettings().containsKey(34))
		{
			trafficStatus = (Integer)appInstance.getIntSettings().get(34);
		}
		NaviConfigInterface.getInterface().putSQL(NaviConfigInterface.SQL.TrafAvable, 
				(trafficStatus == 0) + "");
	}
	/**
	 * Syncs the camera and other navigation settings first, then picks a path scheme and a config
	 * ID from the route preference and the offline flag.
	 */
	public void configureNavi(int routeType)
	{
		EnaviAplication application = (EnaviAplication) context.getApplicationContext();
		VNInterface  naviface  = getInstance().getNaviInterface();
		applyNaviSettings(false, application, naviface);
		// Setting 14 must exist: a missing value makes the Integer unboxing throw.
		int offlineCacheIndex = (Integer) EnaviAplication.getInstance().getIntSettings().get(14);
		
		int routeSchemeId = -1;
		int offlineTrafficFile = getInstance().getMapController().getSubIndex();
		// A sub-index of -1 from the map controller means none has been chosen yet, so setting 41
		// supplies the offline flag instead.
		if(offlineTrafficFile == -1){
			offlineTrafficFile  =(Integer)EnaviAplication.getInstance().getIntSettings().get(41);
		}
		
		// With the offline flag 0: preference 1 gives scheme 8, and preferences 0, 2 and 3 give
		// 21; any other preference keeps routeType. With the flag non-zero the scheme is 8.
		// Example: preference 1 online gives scheme 8 and config ID 1.
		routeSchemeId = pathSchemeForType(offlineCacheIndex, offlineTrafficFile, routeType);
		
		naviface.VNInterfaceClonePathConfig(true);
		naviface.VNInterfaceSetPathScheme(routeSchemeId);
		// Offline uses config ID 1; otherwise the preference index itself is the config ID.
		int configIndex = offlineTrafficFile==1?1:offlineCacheIndex;
		naviface.VNInterfaceSetNaviConfigID(configIndex);
	}
	
	/**
	 * Like configureNavi, but the mode and the offline flag come from the arguments instead of
	 * settings 14 and 41.
	 */
	public void configureNaviByMode(int routeType, boolean offline)
	{
		EnaviAplication application = (EnaviAplication) context.getApplicationContext();
		VNInterface  naviface  = getInstance().getNaviInterface();
		applyNaviSettings(false, application, naviface);
		
		int offlineNaviFile = offline?1:0;
		// routeType is also the fallback, so an unknown mode such as 7 yields scheme 7. Online
		// mode 2 gives scheme 4 and config ID 2; offline gives scheme 8 and config ID 1.
		int routeSchemeId = pathSchemeForMode(routeType, offlineNaviFile, routeType);
		
		naviface.VNInterfaceClonePathConfig(true);
		naviface.VNInterfaceSetPathScheme(routeSchemeId);
		int configIndex = offlineNaviFile==1?1:routeType;
		naviface.VNInterfaceSetNaviConfigID(configIndex);
	}
	//按路径偏好设置routeSchemeId，未知偏好时沿用传入值
	private int pathSchemeForType(int offlineCacheIndex,int offlineTrafficFile,int routeSchemeId){
		// Any non-zero offline flag forces scheme 8, whatever the preference.
		if(offlineTrafficFile == 0){
			switch(offlineCacheIndex){
			case 0:
				routeSchemeId = 21;
				break;
			case 1:
				routeSchemeId = 8;
				break;
			case 2:
				routeSchemeId = 21;
				break;
			case 3:
				routeSchemeId = 21;
				break;
			}
		}else{
			routeSchemeId = 8;
		}
		return routeSchemeId;
	}
	
	//按路径偏好设置routeSchemeId，未知偏好时沿用传入值
	private int pathSchemeForMode(int routeMode,int offlineTrafficFile,int routeSchemeId){
		// Online mapping: 0→1, 1→8, 2→4, 3→16; values outside 0–3 fall through to the passed
		// scheme.
		if(offlineTrafficFile == 0){
			switch(routeMode){
			case 0:
				routeSchemeId = 1;
				break;
			case 1:
				routeSchemeId = 8;
				break;
			case 2:
				routeSchemeId = 4;
				break;
			case 3:
				routeSchemeId = 16;
				break;
			}
		}else{
			routeSchemeId = 8;
		}
		return routeSchemeId;
	}
	
	/**
	 * Only syncs the settings into the engine's store; the path scheme and config ID are left
	 * untouched.
	 */
	public void applyCameraSettings()
	{
		EnaviAplication application = (EnaviAplication) context.getApplicationContext();
		VNInterface  naviface  = getInstance().getNaviInterface();
		applyNaviSettings(false, application, naviface);
	}
	
	/**
	 * Copies integer settings into the engine's key-value store as strings. The camera and
	 * straight-ahead flags are rewritten only when they differ from the stored value, and such a
	 * change sets needReSetNaviConfig so that the engine's data is cleared at the end. Every
	 * caller here passes false, so only a real change triggers the clear.
	 */
	private void applyNaviSettings(boolean needReSetNaviConfig, EnaviAplication appInstance, VNInterface naviface)
	{
		//电子眼设置
		int CAMERASTATES = 0;
		if (appInstance.getIntSettings().containsKey(15))
		{
			CAMERASTATES = (Integer)appInstance.getIntSettings().get(15);
		}
		// Setting 15 equal to 0, or absent, means cameras are on. Stored "false" plus setting 0
		// flips the flag to "true" and marks a reset.
		if (CAMERASTATES == 0 && NaviConfigInterface.getInterface().GetSQL_boolean(NaviConfigInterface.SQL.CameraActive) == false)
		{
			NaviConfigInterface.getInterface().putSQL(NaviConfigInterface.SQL.CameraActive, "true");
			needReSetNaviConfig = true;
		}else if(CAMERASTATES != 0 && NaviConfigInterface.getInterface().GetSQL_boolean(NaviConfigInterface.SQL.CameraActive) == true)
		{
			NaviConfigInterface.getInterface().putSQL(NaviConfigInterface.SQL.CameraActive, "false");
			needReSetNaviConfig = true;
		}
		//直行预告
		int align_straight = 0;
		if (appInstance.getIntSettings().containsKey(16))
		{
			align_straight = (Integer)appInstance.getIntSettings().get(16);
		}
		// Same rule as cameras, using setting 16 and StraightActive.
		if (align_straight == 0 && NaviConfigInterface.getInterface().GetSQL_boolean(NaviConfigInterface.SQL.StraightActive) == false)
		{
			NaviConfigInterface.getInterface().putSQL(NaviConfigInterface.SQL.StraightActive, "true");
			needReSetNaviConfig = true;
		}else if (align_straight != 0 && NaviConfigInterface.getInterface().GetSQL_boolean(NaviConfigInterface.SQL.StraightActive) == true)
		{
			NaviConfigInterface.getInterface().putSQL(NaviConfigInterface.SQL.StraightActive, "false");
			needReSetNaviConfig = true;
		}
		
		//高速路均速
		int preset_hightroad = 0;
		if (appInstance.getIntSettings().containsKey(21))
		{
			preset_hightroad = (Integer)appInstance.getIntSettings().get(21);
		}
		int hightroadaverage = 0;
		// The highway speed from setting 9 is used only when the preset switch 21 is non-zero;
		// otherwise "0" is written. The value is written every time, whether or not it changed,
		// and does not mark a reset.
		if(preset_hightroad != 0)
		{
			hightroadaverage = appInstance.getIntSettings().containsKey(9)?(Integer)appInstance.getIntSettings().get(9):0;
		}
		NaviConfigInterface.getInterface().putSQL(NaviConfigInterface.SQL.HightRoadSpeed, "" + hightroadaverage);
		//快速路均速
		int preset_fastroad = 0;
		if (appInstance.getIntSettings().containsKey(22))
		{
			preset_fastroad = (Integer)appInstance.getIntSettings().get(22);
		}
		int fastroadaverage = 0;
		// Same pattern as the highway speed, using switch 22 and value 10.
		if(preset_fastroad != 0 )
		{
			fastroadaverage = appInstance.getIntSettings().containsKey(10)?(Integer)appInstance.getIntSettings().get(10):0;
		}
		NaviConfigInterface.getInterface().putSQL(NaviConfigInterface.SQL.FastRoadSpeed, "" + fastroadaverage);
		//普通路均速
		int preset_normalroad = 0;
		if (appInstance.getIntSettings().containsKey(23))
		{
			preset_normalroad = (Integer)appInstance.getIntSettings().get(23);
		}
		int normalroadaverage = 0;
		// Same pattern again, using switch 23 and value 11.
		if(preset_normalroad != 0)
		{
			normalroadaverage = appInstance.getIntSettings().containsKey(11)?(Integer)appInstance.getIntSettings().get(11):0;
		}
		NaviConfigInterface.getInterface().putSQL(NaviConfigInterface.SQL.NormalRoadSpeed, "" + normalroadaverage);
		
		//TRDistance设置，关闭时为0
		int LONGJINLI =  0;
		if (appInstance.getIntSettings().containsKey(17))
		{
			LONGJINLI = (Integer)appInstance.getIntSettings().get(17);
		}
		int LONGJINLIPOSTION = 0;
		if (appInstance.getIntSettings().containsKey(18))
		{
			LONGJINLIPOSTION = (Integer)appInstance.getIntSettings().get(18);
		}
		// Setting 17 equal to 0 turns TRDistance off. Otherwise index 18 maps 0–5 to 50, 80, 120,
		// 160, 220 or 300, and the stored value is that times 1000: index 2 stores "120000", and
		// an unknown index keeps 50 and stores "50000".
		if(LONGJINLI == 0)
		{
			NaviConfigInterface.getInterface().putSQL(NaviConfigInterface.SQL.TRDistance, "0");
		}
		else{
			int distence = 50;
			switch(LONGJINLIPOSTION){
			case 0:
				distence = 50;
				break;
			case 1:
				distence = 80;
				break;
			case 2:
				distence = 120;
				break;
			case 3:
				distence = 160;
				break;
			case 4:
				distence = 220;
				break;
			case 5: 
				distence = 300;
				break;
			}
			NaviConfigInterface.getInterface().putSQL(NaviConfigInterface.SQL.TRDistance, "" + distence * 1000);
		}
		
		// Simulation speed defaults to 1 when setting 7 is absent and is pushed to the engine on
		// every call.
		int simspeednumb  = 1;
		if (appInstance.getIntSettings().containsKey(7))
		{
			simspeednumb = (Integer)appInstance.getIntSettings().get(7);
		}
		//配置模拟速度
		naviface.Selectsimspeed(simspeednumb);
		//配置有变化时清除导航数据
		if(needReSetNaviConfig)
		{
			// Runs only after a camera or straight-ahead flag changed above.
			naviface.VNInterfaceClearData();
		}
	}
	/**
	 * Asks the server for a newer city list and downloads it into files/enavi/citylist, where
	 * CityList reads it on the next start.
	 */
	public void startBackgroundUpdate(MapActivity act)
	{
		// The UpdateManager is created once per activity and then restarted on each call. Its
		// Handler uses the no-argument constructor, so it binds to the calling thread's Looper,
		// and the call must come from a thread that has one, such as the main thread. Messages are
		// passed to the static UpdateManager.handleMessage together with this handler.
		if (act.mapAdManager == null)
		{
			act.mapAdManager = new UpdateManager(act, new Handler() {
				@Override
				public void handleMessage(Message msg)
				{
					UpdateManager.handleMessage(msg, this);
				}
			});
		}
		act.mapAdManager.start();
	}

	/**
	 * Each call made while startupDone is still false starts another StartupThread, including
	 * calls made before an earlier thread has finished.
	 */
	public void startInitThread()
	{
		if(!startupDone)
		{
			startupThread = new StartupThread();
			startupThread.start();
		}
	}
	
	/**
	 * A bright-screen wake lock, tagged with the package name, is taken only when none is held by
	 * this manager. releaseWakeLock, also called from finalize, gives it up.
	 */
	public void acquireWakeLock() {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, context.getPackageName());
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
			wakeLock.acquire();
		}
	}
	
	public void releaseWakeLock() {
		// Releasing and nulling lets a later acquireWakeLock take a fresh lock.
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}
	public boolean initMap(Context ctx)
	{
		// Fails only when neither a stored nor a new context exists. A non-null ctx replaces the
		// stored context, and getMap passes the stored one.
		if(context == null && ctx == null) {
			return false;
		}
		if (ctx != null)
		{
			context = ctx;
		}
		try
		{
			
			// The map view is built once; later calls only replace the context and print the
			// version.
			if(mapView == null)
			{
				EnaviAplication Structcontext = (EnaviAplication)ctx.getApplicationContext();
				PoiBase lastKnownPostion = Structcontext.getCenterPoint();
		        HelloMap.setUsrLib(context, FeatureFlags.isVoiceBroadcastEnabled());		        	
				// The saved centre is restored only when both coordinates are non-zero. Zoom comes
				// from setting 29 via setScale, or falls back to the maximum zoom level when the
				// setting is absent or setScale throws.
				if(lastKnownPostion != null && lastKnownPostion.x != 0 && lastKnownPostion.y != 0)
				{
					mapView = new HelloMap(context, getInstance().getBasePath() + "locdata/", 
							getInstance().hasStorage(), ServerUrls.getInstance().getMapServer(),
							ServerUrls.getInstance().getTrafficServer(), ServerUrls.getInstance().getEnaviServer(),
							lastKnownPostion.x, lastKnownPostion.y, 2, HttpHelper.userAgent,HttpHelper.mdn);
					
					this.setLastPoi(new PoiBase(null, null, null, lastKnownPostion.x, lastKnownPostion.y));
					try{
						if(Structcontext.getIntSettings().containsKey(29)){
							mapView.getController().setScale(((Integer) Structcontext.getIntSettings().get(29)).intValue());	
						}else{
							mapView.getController().setZoomLevel(MapConstants.maxValue);
						}
					}catch (Exception e){
						mapView.getController().setZoomLevel(MapConstants.maxValue);
					}
					mapView.getController().setTilt(90.0F);	
					
				}
				else
				{					
					// Without a saved centre the view opens at the fixed coordinates and level
					// shown, and lastPoi is set to the same point.
					mapView = new HelloMap(context, getInstance().getBasePath() + "locdata/", 
							getInstance().hasStorage(), ServerUrls.getInstance().getMapServer(),
							ServerUrls.getInstance().getTrafficServer(), ServerUrls.getInstance().getEnaviServer(),
							379697357, 116613079, 13, HttpHelper.userAgent,HttpHelper.mdn);
					this.setLastPoi(new PoiBase(null, null, null, 379697357, 116613079));
					mapView.getController().setZoomLevel(MapConstants.maxValue);
					mapView.getController().setTilt(90.0F);							
				}
				mapView.setMapBackgroundTex(R.drawable.loading_tile,R.drawable.skybox1,R.drawable.skybox4);
				mapView.releaseUserData();
				mapView.clearLines();

				// The traffic endpoint is set after the user data and lines are cleared, so the
				// new view starts with no overlays but with traffic wired.
				mapView.setTrafficUrl(ServerUrls.getInstance().getTrafficServerEndpoint(), 0);
			}
			String verNum = null;
			try {
				// The version name is only printed; a missing package leaves it null.
				verNum = context.getPackageManager().getPackageInfo("com.evleria", PackageManager.GET_CONFIGURATIONS).versionName;			
			} catch (PackageManager.NameNotFoundException e) {
			}
			System.out.println("com.evleria versionName:" + verNum + "."+VERSION_DATE);
			return true;
		
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Nulling the view on failure makes the next getMap call try initMap again.
			mapView = null;
			return false;
		}
	}
	public void clearMap()
	{
		if(mapView != null)
		{
			mapView = null;
		}
	}
	public HelloMap getMap()
	{
		// Returns null when initMap fails, so callers that need a map must handle that case.
		if(mapView == null)
		{
			if(!this.initMap(context)) {
				return null;
			}
		}
		return mapView;
	}
	public ImageRouteManager getImageRouteManager()
	{
		// The manager is created with mode 4 when the location flag is on, and 5 otherwise.
		if(imageRouteManager == null)
		{
			if(FeatureFlags.isLocationEnabled())
			{
				imageRouteManager = new ImageRouteManager(context, 4);
			}
			else
			{
				imageRouteManager = new ImageRouteManager(context, 5);
			}
		}
		return imageRouteManager;
	}
	public void syncNaviConfig()
	{
		try {
			// If the engine does not exist yet, building it writes the full configuration.
			// Otherwise only the device fields from HttpHelper and the default plate are
			// rewritten, so it picks up values that changed after startup. Any exception is
			// printed and dropped.
			if(naviInterface == null)
			{
				this.getNaviInterface();
			}else {
				EnaviAplication appInstance = (EnaviAplication) context.getApplicationContext();
				boolean isTrafficAvaliable = false;
				Map<Integer, Integer> cfgParams = new HashMap<Integer, Integer>();
				if (appInstance.getIntSettings().get(34) != null) {
					isTrafficAvaliable = (Integer) appInstance.getIntSettings().get(34) == 0;
				}
				
				if (FeatureFlags.isCarModeEnabled()) {
					if (appInstance.getIntSettings().get(35) != null) {
                        boolean is3DMode=(Integer) appInstance.getIntSettings().get(35) == 0;
						getInstance().getMapController().setVisible((Integer) appInstance.getIntSettings().get(35) == 0);
					} 
					else
                    {
						getInstance().getMapController().setVisible(true);
					}
				}
				NaviConfigInterface.getInterface().putSQL(NaviConfigInterface.SQL.UserAgent, HttpHelper.userAgent);
				NaviConfigInterface.getInterface().putSQL(NaviConfigInterface.SQL.AppInfo, HttpHelper.appInfo);
				NaviConfigInterface.getInterface().putSQL(NaviConfigInterface.SQL.IMSI, HttpHelper.imsi);
				NaviConfigInterface.getInterface().putSQL(NaviConfigInterface.SQL.MDN, HttpHelper.mdn);
				NaviConfigInterface.getInterface().putSQL(NaviConfigInterface.SQL.Model, HttpHelper.platformId);
				NaviConfigInterface.getInterface().putSQL(NaviConfigInterface.SQL.License, HttpHelper.brewLicense);
				NaviConfigInterface.getInterface().putSQL(NaviConfigInterface.SQL.HostIP, HttpHelper.hostIp);
				NaviConfigInterface.getInterface().putSQL(NaviConfigInterface.SQL.Mac, HttpHelper.macAddr);
				NaviConfigInterface.getInterface().putSQL(NaviConfigInterface.SQL.CXCC, HttpHelper.cxcc);
				NaviConfigInterface.getInterface().putSQL(NaviConfigInterface.SQL.MUID, HttpHelper.cityCode);
				NaviConfigInterface.getInterface().putSQL(NaviConfigInterface.SQL.SDK, HttpHelper.sdkVersion);
				NaviConfigInterface.getInterface().putSQL(NaviConfigInterface.SQL.IMEI, HttpHelper.imei);
				NaviConfigInterface.getInterface().putSQL(NaviConfigInterface.SQL.PlateNumble, EnaviAplication.getInstance().getDefaultCarPlate());

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//获取导航接口
	public VNInterface getNaviInterface()
	{
		// The first call fills four maps (store values, server URLs, local paths and log
		// switches), initialises the config store and writes them, and only then creates and
		// initialises VNInterface. An exception while configuring is printed, and the engine is
		// still created.
		if(naviInterface == null) 
		{
			this.getAntReporter().setAppVersion(HttpHelper.userAgent);
			try 
			{
				boolean isTrafficAvaliable = true;
				EnaviAplication appInstance = (EnaviAplication) context.getApplicationContext();
				Map<NaviConfigInterface.SQL, String> sqlParams = new HashMap<NaviConfigInterface.SQL, String>();
				Map<NaviConfigInterface.URLConfig, String> urls= new HashMap<NaviConfigInterface.URLConfig, String>();
				Map<NaviConfigInterface.Path, String> paths= new HashMap<NaviConfigInterface.Path, String>();
				Map<NaviConfigInterface.LOG, String> logs= new HashMap<NaviConfigInterface.LOG, String>();

				boolean isImageStaus = false;
				if (appInstance.getIntSettings().get(34) != null) 
				{
					// Traffic defaults to available when setting 34 is absent; 0 means available.
					isTrafficAvaliable = (Integer) appInstance.getIntSettings().get(34) == 0;
				}
				// The image flag is derived only in car mode; otherwise ImageShow is written as
				// "false".
				if (FeatureFlags.isCarModeEnabled()) 
				{
					if (appInstance.getIntSettings().get(35) != null) 
					{
                        isImageStaus = (Integer) appInstance.getIntSettings().get(35) == 0;
						getInstance().getMapController().setVisible((Integer) appInstance.getIntSettings().get(35) == 0);
					}
					else
					{
						isImageStaus = true;
						getInstance().getMapController().setVisible(true);
					}
				}
				
				sqlParams.put(NaviConfigInterface.SQL.UserAgent, HttpHelper.userAgent);
				sqlParams.put(NaviConfigInterface.SQL.AppInfo, HttpHelper.appInfo);
				sqlParams.put(NaviConfigInterface.SQL.IMSI, HttpHelper.imsi);
				sqlParams.put(NaviConfigInterface.SQL.MDN, HttpHelper.mdn);
				sqlParams.put(NaviConfigInterface.SQL.Model, HttpHelper.platformId);
				sqlParams.put(NaviConfigInterface.SQL.License, HttpHelper.brewLicense);
				sqlParams.put(NaviConfigInterface.SQL.HostIP, HttpHelper.hostIp);
				sqlParams.put(NaviConfigInterface.SQL.Mac, HttpHelper.macAddr);
				sqlParams.put(NaviConfigInterface.SQL.CXCC, HttpHelper.cxcc);
				sqlParams.put(NaviConfigInterface.SQL.MUID, HttpHelper.cityCode);
				sqlParams.put(NaviConfigInterface.SQL.SDK, HttpHelper.sdkVersion);
				sqlParams.put(NaviConfigInterface.SQL.IMEI, HttpHelper.imei);
				sqlParams.put(NaviConfigInterface.SQL.FunctionWork_Debug, FeatureFlags.isLoginRequired() + "");
				sqlParams.put(NaviConfigInterface.SQL.NeedFlowCount, FeatureFlags.isRouteSearchEnabled() + "");
				sqlParams.put(NaviConfigInterface.SQL.DZIP, "1");

                sqlParams.put(NaviConfigInterface.SQL.TrafAvable, isTrafficAvaliable + "");
				sqlParams.put(NaviConfigInterface.SQL.ImageShow, isImageStaus + "");

				sqlParams.put(NaviConfigInterface.SQL.HaveHead, FeatureFlags.isLocationEnabled() + "");
				sqlParams.put(NaviConfigInterface.SQL.CityInfoShow, "true");
				sqlParams.put(NaviConfigInterface.SQL.TrfcSignActive, "true");
				sqlParams.put(NaviConfigInterface.SQL.PlateNumble, EnaviAplication.getInstance().getDefaultCarPlate());
				sqlParams.put(NaviConfigInterface.SQL.MPACTIVE, "true");

				//urls
				urls.put(NaviConfigInterface.URLConfig.NaviWalkURL, ServerUrls.getInstance().getWalkServer() + "/FootNaviTransfer");
				urls.put(NaviConfigInterface.URLConfig.NaviURL, ServerUrls.getInstance().getRouteServer()+"/VNavi4WD");
				urls.put(NaviConfigInterface.URLConfig.NaviDownURL, ServerUrls.getInstance().getRouteServer()+"/VNaviDownLoad");
				urls.put(NaviConfigInterface.URLConfig.BindURL, ServerUrls.getInstance().getRouteServer());
				urls.put(NaviConfigInterface.URLConfig.ImageURL, ServerUrls.getInstance().getRouteImage());
				urls.put(NaviConfigInterface.URLConfig.LogUploadURL, ServerUrls.getInstance().getNaviLogServer());
				urls.put(NaviConfigInterface.URLConfig.TrafficURL, ServerUrls.getInstance().getTrafficNaviVoiceServer());
				// Feedback URL carrying the device fields, built by buildUserAgentUrl from the
				// current HttpHelper values.
				urls.put(NaviConfigInterface.URLConfig.USJspURL, buildUserAgentUrl().toString());

				urls.put(NaviConfigInterface.URLConfig.MPURL, ServerUrls.getInstance().getMpServer());


				//path
				paths.put(NaviConfigInterface.Path.NaviPath, getInstance().getBasePath() + "naviconfig/");
				paths.put(NaviConfigInterface.Path.NaviLogPath, getInstance().getBasePath());
				paths.put(NaviConfigInterface.Path.ImagePath, getInstance().getBasePath());
				paths.put(NaviConfigInterface.Path.PolyPath, getInstance().getBasePath() + "naviconfig/");
				paths.put(NaviConfigInterface.Path.UsJspPath, getInstance().getBasePath());
				paths.put(NaviConfigInterface.Path.TestPath, getInstance().getBasePath());
				paths.put(NaviConfigInterface.Path.ResearchPath, getInstance().getBasePath());
				paths.put(NaviConfigInterface.Path.OfflinePath, getInstance().getBasePath() + "naviconfig/routeprov");
				
				//log
				logs.put(NaviConfigInterface.LOG.YANFA, "false");
				logs.put(NaviConfigInterface.LOG.LINE, "false");
				logs.put(NaviConfigInterface.LOG.CESHI,"false");
				logs.put(NaviConfigInterface.LOG.UPLOAD,"false");
				logs.put(NaviConfigInterface.LOG.ZHENGSHI,"false");
				//Init
				NaviConfigInterface.getInterface().init(context);
				NaviConfigInterface.getInterface().SetSystemConfig(getAntReporter(), this.getImageRouteManager(),
						WebViewForOther.class.getName());
				//Write Data;
				NaviConfigInterface.getInterface().SetConfingData(urls, paths, sqlParams, logs);			
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			naviInterface = new VNInterface();	
			naviInterface.init(context);
			// Voice prompt strings come from the navi_set string-array resource.
			naviInterface.VNInterfaceSoundPathString(context.getResources().getStringArray(R.array.navi_set));
			
		}
		return naviInterface;
		
	}
	
	/**
	 * Builds a query string after the feedback base URL. IMSI, MDN, model and MAC are passed
	 * through DesCrypto, and the MDN, model and MAC results are then URL-encoded as well. When
	 * encryption throws, the raw value is appended instead, so the request still carries every
	 * field.
	 */
	private StringBuffer buildUserAgentUrl() {
		StringBuffer usJspUrlBuffer = new StringBuffer();
		usJspUrlBuffer.append(ServerUrls.getInstance().getNaviFeedBack());
		usJspUrlBuffer.append("user-agent=");
		usJspUrlBuffer.append(URLEncoder.encode(HttpHelper.userAgent));
		usJspUrlBuffer.append("&x-up-devcap-appinfo=");
		usJspUrlBuffer.append(HttpHelper.appInfo);
		try {
			usJspUrlBuffer.append("&x-up-imsi=");
			usJspUrlBuffer.append(DesCrypto.encryptWithDefaultKey(HttpHelper.imsi));

		} catch (Exception e) {
			usJspUrlBuffer.append("&x-up-imsi=");
			usJspUrlBuffer.append(HttpHelper.imsi);
		}
		try {
			usJspUrlBuffer.append("&x-up-calling-line-id=");
			usJspUrlBuffer.append(DesCrypto.encryptWithDefaultKey(HttpHelper.mdn));
			
		} catch (Exception e) {
			usJspUrlBuffer.append("&x-up-calling-line-id=");
			usJspUrlBuffer.append(HttpHelper.mdn);
		}	
		usJspUrlBuffer.append("&x-up-sdk-version=");
		usJspUrlBuffer.append(URLEncoder.encode(HttpHelper.sdkVersion));
		usJspUrlBuffer.append("&x-up-agent=");
		usJspUrlBuffer.append(URLEncoder.encode(HttpHelper.userAgent));
		try {
			usJspUrlBuffer.append("&x-up-mdn=");
			usJspUrlBuffer.append(URLEncoder.encode(DesCrypto
					.encryptWithDefaultKey(HttpHelper.mdn)));
		} catch (Exception e) {
			usJspUrlBuffer.append("&x-up-mdn=");
			usJspUrlBuffer.append(URLEncoder.encode(HttpHelper.mdn));
		}
		try {
			usJspUrlBuffer.append("&x-up-devcap-platform-id=");
			usJspUrlBuffer.append(URLEncoder
					.encode(DesCrypto
							.encryptWithDefaultKey(HttpHelper.platformId)));
		} catch (Exception e) {
			usJspUrlBuffer.append("&x-up-devcap-platform-id=");
			usJspUrlBuffer.append(URLEncoder.encode(HttpHelper.platformId));
		}
		usJspUrlBuffer.append("&x-up-devcap-brewlicense=");
		usJspUrlBuffer.append(HttpHelper.brewLicense);
		usJspUrlBuffer.append("&x-up-hostip=");
		usJspUrlBuffer.append(HttpHelper.hostIp);
		try {
			usJspUrlBuffer.append("&x-up-macaddr=");
			usJspUrlBuffer.append(URLEncoder
					.encode(DesCrypto.encryptWithDefaultKey(HttpHelper.macAddr)));
		} catch (Exception e) {
			usJspUrlBuffer.append("&x-up-macaddr=");
			usJspUrlBuffer.append(URLEncoder
					.encode(HttpHelper.macAddr));
		}
		
		usJspUrlBuffer.append("&x-up-cxcc=");
		usJspUrlBuffer
		.append(URLEncoder.encode(HttpHelper.cxcc));   
		return usJspUrlBuffer;
	}
	public com.evleria.base.map.NaviMapOverlay getMapInfo()
	{
		if ( mapInfo == null )
		{
			mapInfo = new com.evleria.base.map.NaviMapOverlay();
		}
		return mapInfo;
	}
	private com.evleria.Gnavi.GrouperEngine grouperEngine = null;
	public com.evleria.Gnavi.GrouperEngine GetGrouperEngine()
	{
		if ( grouperEngine == null )
		{
			// The engine is keyed with HttpHelper.imei as it stands at first use; a later change
			// to that field does not reach it.
			grouperEngine = new com.evleria.Gnavi.GrouperEngine(HttpHelper.imei);
		}
		return grouperEngine;
	}
	private com.evleria.base.map.MapData mapData = null;
	public com.evleria.base.map.MapData GetMapData()
	{
		if ( mapData == null )
		{
			mapData = new com.evleria.base.map.MapData();
		}
		return mapData;
	}
	private com.evleria.base.map.MapAddons mapAddons = null;
	public com.evleria.base.map.MapAddons GetMapAddons()
	{
		if ( mapAddons == null )
		{
			mapAddons = new com.evleria.base.map.MapAddons();
		}
		return mapAddons;
	}
	public boolean hasStorage() {
		return FileUtils.isExternalStorageMounted();
	}

	
	public String getBasePath() {
		// Root for logs, engine config, map data and voice data; every path built in this class
		// starts from it.
		return FileUtils.getBaseDirPath(context);
	}
	public String getMapEngineVersion()
	{
		return getInstance().getMap().getMapEngineVersion();
	}
	
	/**
	 * Not synchronized: two threads making the first call at the same time could each create an
	 * instance.
	 */
	public static NaviManager getInstance() {
		if (instance != null){
			return instance;
		} else {
			instance = new NaviManager();
			return instance;
		}
	}
	public CityList getStatsCollector() {
		if(statsCollector == null) {
			statsCollector = new CityList();
		}
		return statsCollector;
	}
	/**
	 * Both database getters lock on the manager and share one helper, created with the stored
	 * context on first use. finalize closes the helper.
	 */
	public synchronized SQLiteDatabase getWritableDb()
	{
		if(dbHelper == null)
		{
			dbHelper = new NaviDbHelper(context);
		}
		return dbHelper.getDatabase();
	}
	public synchronized SQLiteDatabase getReadableDb()
	{
		if(dbHelper == null)
		{
			dbHelper = new NaviDbHelper(context);
		}
		return dbHelper.getReadableDatabase();
	}
	public void setLastPoi(PoiBase poi)
	{
		// A clone is stored, so later edits to the caller's object do not change lastPoi; null
		// clears it.
		if (poi == null)
		{
			lastPoi = null;
		}
		else
		{
			lastPoi = poi.clone();
		}
	}
	public PoiBase getLastPoi()
	{
		return lastPoi;
	}
	
	public String getDefaultFlag()
	{
		return "1";
	}
	
	/**
	 * Built once and cached until non-empty. On CDMA phones MEID gets the URL-encoded device ID
	 * and ESN the raw one; on GSM phones IMEI gets it. Unset parts become the text "null" through
	 * concatenation. For example, a GSM phone yields
	 * "&MEID=null&IMEI=<id>&ESN=null&USERID=null&imsi=<imsi>&MDN=<mdn>".
	 */
	public String getDeviceParams(Context activity)
	{
		if(deviceParams == null || deviceParams.equals(""))
		{
			TelephonyManager phoneManager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
			
			String imsi = null;
			String mdn = null;
			String imei = null;
			String esn = null;
			String meid = null;
			String userid = null;
			
			mdn = HttpHelper.mdn;
			imsi = HttpHelper.imsi;
			if (phoneManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA)
			{
				meid = "";
				try 
				{
					meid = URLEncoder.encode(phoneManager.getDeviceId());
				} 
				catch (Exception e) 
				{
				}
				esn = phoneManager.getDeviceId();
			}
			else if (phoneManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM)
			{
				try 
				{
					imei = URLEncoder.encode(phoneManager.getDeviceId());
				} 
				catch (Exception e) 
				{
					imei = "";
				}
			}
			deviceParams = "&MEID=" + meid + "&IMEI=" + imei + "&ESN=" + esn + "&USERID=" + userid + "&imsi=" + imsi + "&MDN=" + mdn;			
		}
		return deviceParams;
	}
	public boolean isTtsPending()
	{
		return ttsPending;
	}	
	public boolean isTtsOffline()
	{
		// Fixed at false, so initTtsData configures the voice engine for online use.
		return false;
	}
		
	public void initTtsData(){
		// The voice name comes from text setting 28, defaulting to "putonghua". If the controller
		// has no downloaded data for it, the base directory is tried when external storage is
		// mounted, then files/enavi.
		EnaviAplication appInstance = (EnaviAplication) context.getApplicationContext();
		String tts = (String) appInstance.getTextSettings().get(28);
		if (tts == null){
			tts = "putonghua";
		}
		if (null == ttsEngine){
			ttsEngine = new TtsMessageController();
		}
		if (!ttsEngine.getCurSoundDataIfExist_Download("/ttsdata/" + tts,this.getTtsResourceName())) {
			boolean foundOnSdCard = false;
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				if (ttsEngine.setResCurSound(getInstance().getBasePath(),
						this.getTtsResourceName())) {
					tts = (String) appInstance.getTextSettings().get(28);
					if (tts == null) {
						tts = "putonghua";
					}
					foundOnSdCard = true;
				}
			}
			if(!foundOnSdCard) {
				if (ttsEngine.setResCurSound(
						getInstance().getContext().getFilesDir().getAbsolutePath()
								+ "/enavi", this.getTtsResourceName())) {
					tts = (String) appInstance.getTextSettings().get(28);
					if (tts == null) {
						tts = "putonghua";
					}
				}				
			}
		}

		String basepath = getInstance().getBasePath();
		// When the controller reports no data under the base directory, the resource path switches
		// to files/enavi.
		if (!ttsEngine.getDataPathT()) {
			basepath = getInstance().getContext().getFilesDir()
					.getAbsolutePath()
					+ "/enavi";
		}
		TtsManager tts_manager = TtsManager.getInstance();
		tts_manager.setOffline(this.isTtsOffline());
		// The engine name, the 1280 parameter (56 for "guangdonghua_man", 0 for every other voice)
		// and the resource path "<base>/ttsdata/<voice>" are set in that order.
		ttsPending = false;
		tts_manager.setEngineName("tts2");
		
		if (tts.equals("guangdonghua_man"))
			tts_manager.setParam(1280, 56);
		else
			tts_manager.setParam(1280, 0);
		
		tts_manager.setResourcePath(basepath + "/ttsdata/" + tts);
		String tmpvoice = null;
		// A null base path sends temporary and cache audio to the app's files directory; otherwise
		// tmpvoice/ under the base directory is created if needed.
		if (basepath == null) {
			tmpvoice = context.getFilesDir().getAbsolutePath();
		} else {
			tmpvoice = getInstance().getBasePath() + "tmpvoice/";
		}
		File file = new File(tmpvoice);
		if (!file.isDirectory()) {
			file.mkdirs();
		}
		tts_manager.setTempPath(tmpvoice);
		tts_manager.setCachePath(tmpvoice);
	}
	

	
	/**
	 * Runs only when ttsdata/putonghua/Resource.irf is missing. It then rebuilds that file by
	 * appending raw resources part 0 to part 5 in that order, so the order of the parts must be
	 * kept. After that it either writes ttsList.xml from the raw list or, if the list already
	 * exists, refreshes the bundled voice's entry.
	 */
	public void extractTtsResources(Context context){
		InputStream file_input = null;
		FileOutputStream file_out = null;
		String basepath = getInstance().getBasePath() + "/ttsdata/putonghua";
		File basepathFile = new File(basepath);
		if(!basepathFile.exists()) basepathFile.mkdirs();
		File resourceFile = new File(basepath, "Resource.irf");
		if(!(resourceFile.exists())){
			if (!resourceFile.exists()){
				try {
					resourceFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					file_out = new FileOutputStream(resourceFile);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				} 
				if (file_out != null) {
					try {
						int len = 0;
						byte[] buffer = new byte[1024];
						for (int i = 0; i < 6; i++) {
							if (i == 0) {
								file_input = context.getResources().openRawResource(R.raw.resource_putonghua_0);
							} else if (i == 1) {
								file_input = context.getResources().openRawResource(R.raw.resource_putonghua_1);
							} else if (i == 2) {
								file_input = context.getResources().openRawResource(R.raw.resource_putonghua_2);
							} else if (i == 3) {
								file_input = context.getResources().openRawResource(R.raw.resource_putonghua_3);
							} else if (i == 4) {
								file_input = context.getResources().openRawResource(R.raw.resource_putonghua_4);
							} else if (i == 5) {
								file_input = context.getResources().openRawResource(R.raw.resource_putonghua_5);
							}
							// Copies in 1 KB chunks; each part is appended after the previous one
							// in the same output stream.
							while((len = file_input.read(buffer)) != -1){
								file_out.write(buffer, 0, len);
							}	
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			if (file_input != null){
				try {
					file_input.close();			
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (file_out != null){
				try {
					file_out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			// tts_List
			InputStream xmlfile_input = null;
			FileOutputStream xmlfile_out = null;
			xmlfile_input = context.getResources().openRawResource(R.raw.tts_list);
			basepath = getInstance().getBasePath() + "/ttsdata";
			File listFile = new File(basepath, "ttsList.xml");
			// For an existing list, a descriptor for the bundled voice is built. If an equal entry
			// is found, its size and downloaded values are copied over, and the list is then
			// updated under CONFIG_LOCK so that it does not race other writers of the list.
			if(listFile.exists()){
				 TtsDownloadItem live_putonghua = new TtsDownloadItem();
				 live_putonghua.selected = true;
				 live_putonghua.version = "1.0";
				 live_putonghua.saveDir = basepath + "/putonghua";
				 live_putonghua.altFileName = "Resource.irf";
				 live_putonghua.name = "普通话(女声)";
				 live_putonghua.url = "http://127.0.0.1:8090/tts_update/Download?FILENAME=/data/ttsdata/putonghua/Resource.irf";
				 
				 VoiceManifest myList = TTSListActivity.TtsListStore.loadFromFile(listFile);
				 if(myList != null){
					 for(TtsDownloadItem list_item: myList.downloads){
						if(list_item.equals(live_putonghua)){
							live_putonghua.size = list_item.size;
							live_putonghua.downloaded = list_item.downloaded;
							break;
						}
					 }
				 }
				 synchronized(TTSListActivity.CONFIG_LOCK){
					 TTSListActivity.TtsListStore.updateItemInList(live_putonghua);
				 }
			}
			else {
				// With no list yet, the raw tts_list resource is copied verbatim to ttsList.xml.
				try {
					listFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					xmlfile_out = new FileOutputStream(listFile);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				} 
				if (xmlfile_out != null) {
					try {
						int len = 0;
						byte[] buffer = new byte[1024];
						while((len = xmlfile_input.read(buffer)) != -1){
							xmlfile_out.write(buffer, 0, len);
						}				
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (xmlfile_input != null){
				try {
					xmlfile_input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (xmlfile_out != null){
				try {
					xmlfile_out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	public void refreshTtsSelection(Context context){	
		// Resolves the saved voice against the list. Each selected entry whose Resource.irf is
		// gone is unselected and the list rewritten. If the saved voice's own file is missing, the
		// first selected entry that still has its file becomes the new setting 28, taken as its
		// saveDir with the TTS_DATA_DIR prefix cut off: a saveDir of TTS_DATA_DIR + "x" saves "x".
		EnaviAplication appInstance = (EnaviAplication) context.getApplicationContext();
		String tts = (String) appInstance.getTextSettings().get(28);
		if(tts == null) tts = "putonghua";
		String basepath = getInstance().getBasePath() + "/ttsdata";
		boolean newTts = false;
		
		File mTtsFile = new File(basepath + File.separator + tts, "Resource.irf");
		if(!(mTtsFile.exists())){
			newTts = true;
		}
		File listFile = new File(basepath, "ttsList.xml");
		if(listFile.exists()){
			VoiceManifest myList = TTSListActivity.TtsListStore.loadFromFile(listFile);
			if(myList != null){
				List<TtsDownloadItem> list = myList.downloads;
				for (TtsDownloadItem item: list){
					if (item.selected){
						String path = item.saveDir;
						File isSelectedNewTts = new File(path, "Resource.irf");
						if(!(isSelectedNewTts.exists())){
							item.selected = false;
							File oldxmlfile = new File(TTSListActivity.TTS_DATA_DIR + "ttsList.xml");
							oldxmlfile.delete();
							TTSListActivity.TtsListStore.saveToFile(myList, oldxmlfile);
						}else{
							if(newTts){
								appInstance.saveTextSetting(28, path.substring(TTSListActivity.TTS_DATA_DIR.length()));
								newTts = false;
							}
						}
					}
				}
			}
		}
	}
	public String getTtsResourceName() {
		return "Resource.irf";
	}
	/** The voice engine that initTtsData sets up, sent to the voice-pack server as TTSTYPE. */
	public String getTtsVer() {
		// Constant that matches the engine name set in initTtsData.
		return "tts2";
	}

	public String resolveTtsPath() {
		// Checks the base directory and then files/enavi for "<voice>/Resource.irf". If neither
		// has it, setting 28 is reset to "putonghua". The result is always the relative
		// "/ttsdata/<voice>", and initTtsData is run before returning: a missing voice "abc"
		// returns "/ttsdata/putonghua".
		EnaviAplication appInstance = (EnaviAplication) context.getApplicationContext();
		String ttsPath = (String) appInstance.getTextSettings().get(28);
		// check if exist
		if(ttsPath == null) ttsPath = "putonghua";
		String basepath = getInstance().getBasePath() + "/ttsdata/" + ttsPath;
		File dirFlag = new File(basepath);
		File resFlag = new File(basepath + "/" + this.getTtsResourceName());
		if(dirFlag.exists() && resFlag.exists())
			ttsPath = "/ttsdata/" + ttsPath;
		else{
			basepath = getInstance().getContext().getFilesDir().getAbsolutePath()
					+ "/enavi/" + "/ttsdata/" + ttsPath;
			dirFlag = new File(basepath);
			resFlag = new File(basepath + "/" + this.getTtsResourceName());
			if (dirFlag.exists() && resFlag.exists())
				ttsPath = "/ttsdata/" + ttsPath;
			else {
				ttsPath = "putonghua";
				appInstance.saveTextSetting(28, ttsPath);
				ttsPath = "/ttsdata/" + ttsPath;
			}
		}
		getInstance().initTtsData();
		return ttsPath;
	}

	public Handler getUiHandler() {
		// A Looper is prepared on the calling thread if needed. The handler binds to the thread of
		// the first caller and shows any non-null message object as a toast, using its toString.
		if(Looper.myLooper() == null){
			Looper.prepare();
		}
		if(uiHandler == null) {
			uiHandler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					if (message != null && message.obj != null) {
						CustomToast.makeToast(context, message.obj.toString(), 1000).show();
					}
				}
			};
		}
		return uiHandler;
	}
	public boolean isMotoModel(Activity act){
		boolean Ismoto = false;
		// The upper-cased model must equal one comma-separated entry exactly. Entries are not
		// trimmed, so "A, B" does not match model "B" because of the leading space.
		String phonemodel = act.getResources().getString(R.string.phonemodel_moto).toUpperCase();
		String[] phoneList = phonemodel.split(",");
		String upModel = Build.MODEL.toUpperCase();
		for (int i = 0; i < phoneList.length; i++) {
			if (upModel.equals(phoneList[i])){
				Ismoto = true;
				break;
			}		
		}
		return Ismoto;
	}
	
	public boolean isHomeMonitorModel(Activity act){
			boolean IsHoemMonitor = false;
			// Same exact-match rule as isMotoModel, using the phoneHome_Monitor list.
			String phonemodel = act.getResources().getString(R.string.phoneHome_Monitor).toUpperCase();
			String[] phoneList = phonemodel.split(",");
			String upModel = Build.MODEL.toUpperCase();
			for (int i = 0; i < phoneList.length; i++) {
				if (upModel.equals(phoneList[i])){
					IsHoemMonitor = true;
					break;
				}		
			}
			return IsHoemMonitor;		
	}
	//应用夜间模式_Begin.................
	public void applyNightMode()
	{
		// Mode comes from setting 8, defaulting to 0. refreshNightMode applies it, and the map is
		// refreshed once more afterwards, whether or not the mode changed.
		EnaviAplication appInstance = (EnaviAplication) context.getApplicationContext();		
		this.nightModeType = 0;
		if (appInstance.getIntSettings().containsKey(8))
		{
			this.nightModeType = (Integer)appInstance.getIntSettings().get(8);
		}
		this.refreshNightMode();
		this.getMap().refresh();	
	}
	//设置夜间模式类型，0关，1开，2自动
	public void setNightModeType(int nightModeType)
	{
		// Changes the mode only for this run; setting 8 is not written.
		this.nightModeType = nightModeType;
		this.refreshNightMode();
		this.getMap().refresh();
	}
	public void refreshNightMode()
	{
		HelloMap map = this.getMap();
		if(map != null)
		{
			// The map is touched only when its current night state differs from the target, so
			// repeated calls do not cause extra refreshes. Types other than 0, 1 and 2 leave the
			// map unchanged.
			switch(nightModeType){
				case 0:
					if (map.isNightMode() == true)
					{
						map.setNightMode(false);
						map.refresh();
					}
					break;
				case 1:
					if (map.isNightMode() == false)
					{	
						map.setNightMode(true);
						map.refresh();
					}
					break;
				case 2:
				{
					EnaviAplication appInstance = (EnaviAplication) context.getApplicationContext();
					// Settings 19 and 20 are the day window, as hours*100+minutes, defaulting to
					// 700 and 1900. With 700–1900, a time of 2030 is outside the window, so night
					// mode is turned on.
					int beginTime = 7 * 100;
					if (appInstance.getIntSettings().containsKey(19))
					{
						beginTime = (Integer)appInstance.getIntSettings().get(19);
					}
					int EndTime = 19 * 100;
					if (appInstance.getIntSettings().containsKey(20))
					{
						EndTime = (Integer)appInstance.getIntSettings().get(20);
					}
					Date date = new Date();
					int timeNow = date.getHours() * 100 + date.getMinutes();
					// When the end is before the start, the window wraps midnight. With a start of
					// 1900 and an end of 700, a time of 1200 falls in [700, 1900) and is night,
					// while 2300 is day.
					if (EndTime >= beginTime) 
					{
						if (timeNow < EndTime && timeNow >= beginTime){
							if (map.isNightMode() == true) {
								map.setNightMode(false);
								map.refresh();
							}
						} else {
							if (map.isNightMode() == false) {
								map.setNightMode(true);
								map.refresh();
							}
						}
					} 
					else
					{
						if (timeNow >= EndTime && timeNow < beginTime){
							if (map.isNightMode() == false) {
								map.setNightMode(true);
								map.refresh();
							}
						} else {
							if (map.isNightMode() == true) {
								map.setNightMode(false);
								map.refresh();
							}
						}
					}
					break;
				}
				default:
					break;
			}
		}
	}
	//应用夜间模式_End...................
	public void setRecordManager(LoginController recordManager) {
		// finalize cancels tasks on whichever controller is set here.
		this.recordManager = recordManager;
	}
	public LoginController getRecordManager() {
		if (recordManager == null) {
			recordManager = new LoginController();
		}
		return recordManager;
	}
	public SistantMessageHandler getShManager() {
		if (shManager == null) {
			shManager = new SistantMessageHandler();
		}
		return shManager;
	}
	public VoiceRecognition getVoiceRecognition() {
		if(voiceRecognition == null) {
			voiceRecognition = new VoiceRecognition(getInstance().getContext());
		}
		return voiceRecognition;
	}
	
	public void cacheAddress(Location location, Address address){
		// Past 100 entries, the first key in HashMap iteration order is evicted, which is
		// arbitrary rather than oldest. The size therefore holds at 101: 101 drops to 100, and the
		// put makes 101 again.
		if(addressCache.size() > 100){
			Iterator<Map.Entry<Location, Address>>iterator = addressCache.entrySet().iterator();
			if(iterator.hasNext()){
				Location key = iterator.next().getKey();
				addressCache.remove(key);
			}
		}
		addressCache.put(location, address);
	}
	
	//返回50米内已缓存的地址
	public Address findCachedAddress(Location location) {
		// Linear scan that returns the first cached entry within 50 m, in iteration order, not the
		// nearest one. distanceBetween writes the distance in metres into distanceResults[0].
		for (Map.Entry<Location, Address> entry : addressCache.entrySet()) {
			Location key = entry.getKey();
			float[] distanceResults = new float[]{-1};
			Location.distanceBetween(key.getLatitude(), key.getLongitude(), location.getLatitude(), location.getLongitude(), distanceResults);
			if (distanceResults[0] <= 50) {
				return entry.getValue();
			}
		}
		return null;
	}
	
	public GeocodeLauncher getPhManager() {
		if(phManager==null){
			phManager=new GeocodeLauncher(getInstance().getContext());
		}
		return phManager;
	}
	
	public CallReceiver getCallReceiver(){
		if(callReceiver==null){
			callReceiver=new CallReceiver();
		}
		return callReceiver;
	}

	public OrderData getToolsHelper() {
		if(toolsHelper==null){
			toolsHelper=new OrderData();
		}
		return toolsHelper;
	}
	
	public void cacheParam(String key ,String value){
		// Same eviction as cacheAddress with a limit of 20, so the map holds at most 21 entries.
		// Putting an existing key while full still evicts one entry first.
		if(paramCache.size() > 20){
			Iterator<Map.Entry<String, String>>iterator = paramCache.entrySet().iterator();
			if(iterator.hasNext()){
				String evictedKey = iterator.next().getKey();
				paramCache.remove(evictedKey);
			}
		}
		paramCache.put(key, value);
	}
	
	public String getCachedParam(String key) {
		// Missing keys and empty or null values both return null, so callers cannot tell them
		// apart.
		if (paramCache.size() > 0) {
			if (paramCache.containsKey(key)) {
				String param = paramCache.get(key);
				if (!TextUtils.isEmpty(param)) {
					return param;
				}
			}
		}
		return null;
	}
	
	public String getCachedKeyByValue(String value) {
		// containsValue is checked first, then the first key in iteration order with an equal
		// value is returned; several keys with the same value give an arbitrary one.
		if (paramCache.size() > 0) {
			if (paramCache.containsValue(value)) {
				for (Map.Entry<String, String> entry : paramCache.entrySet()) {
					if (entry.getValue().equals(value)) {
						return entry.getKey();
					}
				}
			}
		}
		return null;
	}
	private EventLogger getLogReporter() {
		// Null when event logging is off; every caller here checks the flag before using the
		// result.
		if (FeatureFlags.isEventLogEnabled()){
			if (logReporter == null)
			{
				logReporter = new EventLogger();
			}
			return logReporter;
		} else {
			return null;
		}
	}
	public void reportEvent(int log_code, RequestParams builder)
	{
		// The code is passed as its decimal string. Any failure, including a null builder reaching
		// the logger, is dropped.
		try {
			if (FeatureFlags.isEventLogEnabled()){
				getLogReporter().insertEvent(log_code+"", builder);
			}
		} catch (Exception e){}
	}
	public void reportKeyValue(String key,String value) {
		try {
			if (FeatureFlags.isEventLogEnabled()){
				getLogReporter().insertEvent(key, value);
			}
		} catch (Exception e){}	
	}
	/**
	 * Upload runs only with event logging on; finalize calls stopLogReporting before saving
	 * settings.
	 */
	public void startLogReporting() {
		if (FeatureFlags.isEventLogEnabled()){
			getLogReporter().startUpload();
		}
	}
	public void stopLogReporting() {
		if (FeatureFlags.isEventLogEnabled()){
			getLogReporter().stopUpload();
		}
	}
	
	public void applyAutoNight()
	{
		EnaviAplication appInstance = (EnaviAplication) context.getApplicationContext();
		if (appInstance.getIntSettings().containsKey(8))
		{
			nightModeAuto = (Integer)appInstance.getIntSettings().get(8) == 2;
		}
		else
		{
			nightModeAuto = false;
		}
		
		if(nightModeAuto)
		{
			if (appInstance.getIntSettings().containsKey(19))
			{
				nightStartTime = (Integer)appInstance.getIntSettings().get(19);
			}
			else
			{
				nightStartTime = -1;
			}
			
			if (appInstance.getIntSettings().containsKey(20))
			{
				nightEndTime = (Integer)appInstance.getIntSettings().get(20);
			}
			else
			{
				nightEndTime = -1;
			}
		}
		else
		{
			nightStartTime = -1;
			nightEndTime = -1;
		}
		
		if(nightModeAuto)
		{
			Date date = new Date();
			int timeNow = date.getHours() * 100 + date.getMinutes();
			if(nightMap == null)
			{
				nightMap = getInstance().getMap();
			}
			if (nightEndTime >= nightStartTime) 
			{
				if (timeNow < nightEndTime && timeNow >= nightStartTime)
				{
					if (nightMap.isNightMode() == true) 
					{
						nightMap.setNightMode(false);
						nightMap.refresh();
					}
				} 
				else 
				{
					if (nightMap.isNightMode() == false) 
					{
						nightMap.setNightMode(true);
						nightMap.refresh();
					}
				}
			} 
			else 
			{
				if (timeNow >= nightEndTime && timeNow < nightStartTime)
				{
					if (nightMap.isNightMode() == false) 
					{
						nightMap.setNightMode(true);
						nightMap.refresh();
					}
				} 
				else 
				{
					if (nightMap.isNightMode() == true) 
					{
						nightMap.setNightMode(false);
						nightMap.refresh();
					}
				}
			}
		}
	}

	public ActiveInfo getWiManager() {
		if(wiManager == null)
		{
			wiManager = new ActiveInfo();
		}
		return wiManager;
	}
	
	public TaskLauncher getWjManager() {
		if(wjManager == null)
		{
			wjManager = new TaskLauncher();
		}
		return wjManager;
	}
	/**
	 * The GPS/assisted positioning module; it sends its fixes to the handler last set.
	 */
	public LocModuleInterface getLocModule()
	{
		// The module is created with a null handler; setLocModule later attaches one to this same
		// instance.
		if (locModule == null)
		{
			locModule = new LocModuleInterface(getContext(), null);
		}
		return locModule;
	}

	public void setLocModule(Handler handler)
	{
		getLocModule().setHandler(handler);
	}

	public void setLocationService(LocationService service)
	{
		locationService = service;
	}
	public LocationService getLocationService()
	{
		return locationService;
	}
	
	/**
	 * Warm-up thread that builds the geo encoder and the city list on a worker thread, so the
	 * first use elsewhere finds them ready. startupDone is set only when it was not cancelled,
	 * which lets initContext and ensureContext start it again.
	 */
	class StartupThread extends Thread
	{
		private boolean cancelled = false;
		public void cancel()
		{
			cancelled = true;
		}
		@Override
		public void run()
		{
			if(!cancelled)
			{
				NaviManager.getInstance().getGisEncoder();
				NaviManager.getInstance().getStatsCollector();
				if(!cancelled)
				{
					startupDone = true;
				}
			}
		}
	}
	public ShareMessage2 getMapDataManager()
	{
		if(mapDataManager == null)
		{
			mapDataManager =  new ShareMessage2();
		}
		return mapDataManager;
	}
	public FeeFunctionPoint getFeeHelper() {
		if (feeHelper == null) {
			feeHelper = new FeeFunctionPoint();
		}
		return feeHelper;
	}
	
	public void setPendingUpdate(boolean isPendingUpdate){
		pendingUpdate = isPendingUpdate;
	}
	
	public boolean isPendingUpdate(){
		return pendingUpdate;
	}

	public CategoryRepository getSyncTask() {
		if (syncTask == null) {
			// Double-checked creation under the class lock, so concurrent first calls share one
			// repository.
			synchronized (NaviManager.class) {
				if (syncTask == null) {
					syncTask = new CategoryRepository();
				}
			}
		}
		return syncTask;
	}
	public DestinationManager getDataManager(Context context) {
		// The context argument is used only when the manager is first created; later calls ignore
		// it.
		if (dataManager == null) {
			dataManager = new DestinationManager(context);
		}
		return dataManager;
	}
	public void setChatService(Chat_IMService service) {
		this.chatService = service;
	}

	public com.evleria.gateway.OrderManager getGatewayClient() {
		if(gatewayClient==null)
		{
			// Same double-checked creation under the class lock as getSyncTask.
			synchronized (NaviManager.class)
			{
				if(gatewayClient==null)
				{
					gatewayClient = new com.evleria.gateway.OrderManager();
				}
			}
		}
		return gatewayClient;
	}
	
	public synchronized ArrayList<BannerItem> getPubObjList() {
		// Returns the live list itself, so callers that change it share the change with every
		// other holder.
		if(pubObjList == null){
			pubObjList = new ArrayList<BannerItem>();
		}
		return pubObjList; 
	}
	
	public String getCameraConfigPath()
	{
		// For example, a base path "/sd/enavi/" gives "/sd/enavi/naviconfig/camera/tc.dat" on a
		// system with "/" as the separator.
		return getBasePath() + "naviconfig" + File.separator + "camera" + File.separator +"tc.dat";
	}
	public void initCamera()
	{
		// Hands the camera module this fixed file path. checkCameraFile can be used first to see
		// whether the file is present.
		CameraInterface.getInterface().init(getCameraConfigPath());
	}
	public boolean checkCameraFile() {
		String camFile=this.getCameraConfigPath();
		return FileTools.FileCheck_File(camFile);
	}
}
