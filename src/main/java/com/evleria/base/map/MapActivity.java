/*
 * Runs the main map screen of a navigation app. onCreate puts the map view shared through
 * NaviManager into this layout, builds the panel manager, starts the location, map and chat
 * services, and checks or restores local POI data; onPause and onResume save and reapply a
 * snapshot of the navigation state. Nearly every decision reads or changes the global MapNaviState
 * bits, which the back key, new intents, activity results, map taps and dialogs all share. Results
 * from the engine, services and timers arrive as messages on the inner MessageHandler, which
 * passes each one down a chain of handlers and then to its own switch. Chat meetings run timers
 * that post messages 261 and 262, and those messages redraw friend markers on the map.
 */
package com.evleria.base.map;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellerex.network.stat.NetStat;
import com.evleria.MapConstants;
import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.ad.AdDialogs;
import com.evleria.ad.AdManager;
import com.evleria.antreport.MapService;
import com.evleria.base.ActivityHandler;
import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.base.FeatureFlags;
import com.evleria.base.map.panels.ChatMeetingShareLocationSlidingDrawer;
import com.evleria.base.map.panels.MapPanelManager;
import com.evleria.bus.BusPlanActivity;
import com.evleria.chat.activity.Chat_MainActivity;
import com.evleria.chat.service.Chat_IMService;
import com.evleria.chat.util.ChatConfig;
import com.evleria.chat.util.ChatHelper;
import com.evleria.data.cache.CollectionData;
import com.evleria.data.cache.CompanyData;
import com.evleria.data.cache.DataManager;
import com.evleria.data.cache.HistoryData;
import com.evleria.data.cache.HomeData;
import com.evleria.data.cache.PathData;
import com.evleria.data.cache.SearchData;
import com.evleria.dynamiclayer.LayerManager;
import com.evleria.enavi.Act.AroundActivity;
import com.evleria.enavi.Act.BusQuery;
import com.evleria.enavi.Act.MapSearchAct;
import com.evleria.enavi.Act.NaviSearch;
import com.evleria.enavi.Act.PoiList;
import com.evleria.fee.BuyActivity;
import com.evleria.fee.BuyForGnetActivity;
import com.evleria.fee.FeeFunctionPoint;
import com.evleria.integral.ThreadAddIntegralData;
import com.evleria.locservice.LocationService;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.mapex.MapController.MapStatusListener;
import com.evleria.maplet.Point2;
import com.evleria.maplet.mapex.MapLayoutParams;
import com.evleria.maplet.mapex.MapOverlay;
import com.evleria.maplet.mapex.OverlayItem;
import com.evleria.maplet.offlinedownload.ProvinceListActivity;
import com.evleria.navi.NaviEngineDialog;
import com.evleria.navi.VNInterface;
import com.evleria.navi.camera.CameraInterface;
import com.evleria.navi.camera.CameraListener;
import com.evleria.navi.dataprocessing.RectPoint;
import com.evleria.navi.log.VLogInterface;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.NaviInfo;
import com.evleria.pubobj.RegionNode;
import com.evleria.pubobj.PoiBase;
import com.evleria.pubobj.PoiInDb;
import com.evleria.pubobj.PoiResult;
import com.evleria.sinaAPI.ShareHelper;
import com.evleria.weibo.WeiboDialog;
import com.evleria.specialtopic.enterapp.DefaultMapTopicMgr;
import com.evleria.tools.CallStateListener;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.MapScaleHelper;
import com.evleria.traffic.act.TrafficRuteActivity;
import com.evleria.trfReport.AccidentReportUploader;
import com.evleria.tts.TTSListActivity;
import com.evleria.tts.TtsDialogs;
import com.evleria.tts.TtsManager;
import com.evleria.tts.TtsMessageController;
import com.evleria.update.newway.DownloadService;
import com.evleria.user.backup.BackupHelper;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.CustomToast;
import com.evleria.widget.SingleGearLoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import unnamed.ActivityStack;
import unnamed.AppState;
import unnamed.AreaCodeQueryThread;
import unnamed.CarInfoLoader;
import unnamed.ChatContact;
import unnamed.ChatFragment;
import unnamed.ChatRoomManager;
import unnamed.DestinationManager;
import unnamed.DeviceInfo;
import unnamed.DestinationFetchDialogs;
import unnamed.IntroManager;
import unnamed.LoginController;
import unnamed.MapDialogs;
import unnamed.NaviIntentHandler;
import unnamed.OfflineDataUpdater;
import unnamed.PosFailStat;
import unnamed.PushManager;
import unnamed.RegisterDialogs;
import unnamed.ReportExecutor;
import unnamed.RequestParams;
import unnamed.RouteDialogs;
import unnamed.ShareItem;
import unnamed.SistantMessageHandler;
import unnamed.TtsVoiceManager;
import unnamed.UpdateController;
import unnamed.UpdateDialogs;
import unnamed.UpdateManager;
import unnamed.UpgradeTipDialog;
import com.evleria.maplet.OnValueListener;
import unnamed.VoiceRecognizer;
import unnamed.ZoneKey;

/**
 * initMapLayers registers this activity on the shared map view as its value, touch and status
 * listener; releaseResources removes only the touch listener. Behaviour is mostly chosen by bits
 * of the global MapNaviState value and by the RouteMapState flags. onPause, onResume, the back
 * key, the intent handler and the message handler all read and change those bits.
 */
public class MapActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
		MapStatusListener, MapOverlay.TouchListener, OnValueListener {
	private static final int UNUSED_CODE = 0;
	public static final String BACK_TO_MAP = "back_to_map";
	public static final int CODE_256 = 256;
	public static final int CODE_257 = 257;
	public static final int CODE_258 = 258;
	public static final int CODE_259 = 259;
	public static final int CODE_260 = 260;
	public static final int CODE_261 = 261;
	public static final int CODE_262 = 262;
	public static final int CODE_263 = 263;
	public static final int CODE_1 = 1;
	public static final int CODE_2 = 2;
	public static final int CODE_3 = 3;
	public static final int CODE_4 = 4;
	public static final int CODE_5 = 5;
	public static final int CODE_6 = 6;

	/**
	 * Replaced each time an app update check starts. The previous controller's check is cancelled
	 * first, so this field drives only one check at a time.
	 */
	public UpdateController mapDownloader;
	public UpdateManager mapAdManager;
	/**
	 * Filled lazily by loadAd from the AdManager singleton and reset in releaseResources.
	 */
	public AdManager adManager;
	ChatMeetingShareLocationSlidingDrawer meetingDrawer;
	/**
	 * Place shared by a chat meeting, read from the "meetinfo_item" intent extra. addMeetingMarker
	 * parses author and source as integer map coordinates, with "--" meaning no place, and uses
	 * link as the label.
	 */
	ShareItem meetingItem;
	public FrameLayout container;
	private float density;
	/**
	 * Non-null only between onServiceConnected and onServiceDisconnected. handleNaviMessage
	 * reports bound road links only while it is set.
	 */
	private MapService mapService;
	protected LinearLayout mapNaviLayout;
	// gps state before the friend map turned it on
	private boolean gpsWasEnabled = true;
	/**
	 * Gates the marker refreshes done for messages 261 and 262. The meeting intent and
	 * startNaviFriendTracking set it and stopFriendTracking clears it, so messages still queued
	 * after a stop draw nothing.
	 */
	private boolean friendEnabled = true;
	/**
	 * The same object NaviManager returns from getMapController, assigned in onCreate; the static
	 * RouteMapState.getFlags is read alongside it.
	 */
	protected RouteMapState routeState = null;
	public MapPanelManager mapPanels = null;
	protected HelloMap mapView = null;
	protected VNInterface vnInterface = null;
	protected NightModeController nightController = null;
	/**
	 * While true, onKeyDown swallows every key that neither the back logic nor the panels consume,
	 * and only records the request in backRequested.
	 */
	boolean backBlocked = false;
	boolean backRequested = false;
	/**
	 * Chooses what an idle onResume does: true makes it call resetNavigation, false makes it call
	 * restoreNavigation. onCreate, onPause and several intents set it false so the map is kept;
	 * restoreNavigation, resetState and a resume during navigation set it back to true.
	 */
	boolean notRecovered = true;
	public boolean dirty = false;
	/**
	 * Snapshot of MapNaviState that onPause takes with bit 0x20 removed and restoreNavigation
	 * writes back; 0 means nothing to restore.
	 */
	long pendingFlags = 0L;
	/**
	 * Counts rounds of the meeting position timer. Rounds 3, 6, 9 and so on also request member
	 * positions. Only stopFriendTracking resets it.
	 */
	int friendRoundCount = 0;
	boolean friendActive = true;
	/**
	 * Snapshot of the RouteMapState flags taken together with pendingFlags. restoreNavigation
	 * rebuilds the favourites POI group only when bit 1 of this snapshot is set.
	 */
	long savedFlags = 0L;
	boolean initDone = false;
	/**
	 * Lets onLocationUpdate centre and zoom the map on the first location only; later locations
	 * just redraw.
	 */
	private boolean firstLocationPending = true;
	/**
	 * Cleared by the first location whose fix time lies within 30 minutes (1800000 ms) of
	 * createTime.
	 */
	private boolean firstFixPending = true;
	/**
	 * Broadcast receiver for screen on, screen off and the closing of system dialogs.
	 * registerScreenReceiver and unregisterScreenReceiver keep it registered at most once.
	 */
	private ENaviSystemKeyCode systemKeyCode = null;
	/**
	 * Task of the meeting or navigation position timer; stopFriendTracking cancels it.
	 */
	public TimerTask friendTask = null;
	/**
	 * One field shared by three timers: startFriendTimer, the chat meeting intent and
	 * startNaviFriendTracking all assign it. startFriendTimer cancels whatever timer the field
	 * holds before it creates its own.
	 */
	public Timer friendTimer = null;
	/**
	 * Holder of the marker created last. Each add method overwrites it, and stopFriendTracking
	 * nulls its views.
	 */
	public FriendMarkerHolder friendMarker = null;
	public ArrayList<FriendMarkerHolder> friendMarkers = null;
	/**
	 * Selects the marker drawn last, on top of the others. "my" means the user's own contact; any
	 * other value is the chat id of a member chosen through selectMember.
	 */
	public String friendFilter = "my";
	/**
	 * Ticks of the startFriendTimer task. It is only ever incremented, so once more than 5 ticks
	 * have been counted in this activity's life, every later startFriendTimer stops on its first
	 * tick.
	 */
	int friendRefreshCount = 0;
	private long createTime = 0L;
	/**
	 * Binds MapService for the life of this activity; onCreate binds it with BIND_AUTO_CREATE.
	 */
	private ServiceConnection mapServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Only a LocalBinder from the same process yields the service object; any other binder
			// leaves mapService null.
			if (service instanceof MapService.LocalBinder) {
				mapService = ((MapService.LocalBinder) service).getService();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mapService = null;
		}
	};
	/**
	 * Created in initMapFeatures only when int setting 33 is 0; releaseResources cancels its
	 * update.
	 */
	private OfflineDataUpdater offlineUpdater = null;
	/**
	 * Recreated by every handleThirdPartyIntent call. onActivityResult gives its naviHelper the
	 * first chance at each result, and releaseResources releases the current handler.
	 */
	private NaviIntentHandler intentHandler = null;
	private AreaCodeQueryThread areaCodeThread = null;
	/**
	 * Screen wake lock, managed only through setWakeLock; null until first needed and again after
	 * a release.
	 */
	private PowerManager.WakeLock wakeLock = null;
	private CallStateListener callStateListener = null;
	/**
	 * Guards curLocReceiver so it is registered at most once and unregistered only while
	 * registered. The receiver itself, the timeout task, the cancel listeners of dialogs 1 to 3
	 * and onNewIntent all check this flag.
	 */
	private boolean locReceiverRegistered = false;
	/**
	 * Timeout for the location wait started by startPosToRoute. Every path that ends the wait
	 * cancels this timer and sets the field to null.
	 */
	private Timer locationTimer = null;
	/**
	 * Ends a location wait started by startPosToRoute. It is registered through
	 * LocalBroadcastManager, so only broadcasts sent inside this app reach it.
	 */
	private BroadcastReceiver curLocReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The timeout is cancelled and the receiver unregistered first, so the timeout dialog
			// cannot appear after a location has arrived. Then the waiting dialogs 1 and 2 are
			// removed and routing starts from the location in the "curloc" extra.
			if (intent != null && intent.getAction().equals("cur_loc")) {
				if (locationTimer != null) {
					locationTimer.cancel();
					locationTimer = null;
				}
				if (locReceiverRegistered) {
					LocalBroadcastManager.getInstance(MapActivity.this).unregisterReceiver(curLocReceiver);
					locReceiverRegistered = false;
				}
				removeDialog(2);
				removeDialog(1);
				Location mLocation = (Location) intent.getParcelableExtra("curloc");
				startNavFromLocation(mLocation);
			}
		}
	};
	private final int initialState;
	/**
	 * Moves the location timeout from the Timer thread to the main thread: the timeout task posts
	 * message 0, which replaces waiting dialogs 1 and 2 with the timeout dialog 3. The handler
	 * overrides dispatchMessage, so every message lands in this switch.
	 */
	private Handler dialogHandler;
	private boolean screenReceiverRegistered;

	public MapActivity() {
		initialState = 0;
		// A Handler built with no arguments binds to the looper of the thread that constructs it,
		// which is the main thread for an activity.
		dialogHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
					case 0:
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Removing dialog 3 before showing it makes onCreateDialog build
								// it afresh instead of reusing an earlier instance.
								removeDialog(2);
								removeDialog(1);
								removeDialog(3);
								showDialog(3);
							}
						});
						break;
					default:
						break;
				}
			}
		};
		screenReceiverRegistered = false;
	}

	public long getPendingFlags() {
		return pendingFlags;
	}

	/**
	 * Drops bit 0x20 the same way onPause does, so a snapshot set from outside never restores that
	 * bit. Example: 0x30 is stored as 0x10.
	 */
	public void setPendingFlags(long pendingFlags) {
		this.pendingFlags = pendingFlags;
		if ((this.pendingFlags & 0x20L) > 0L) {
			this.pendingFlags &= ~0x20L;
		}
	}

	public long getSavedFlags() {
		return savedFlags;
	}

	public void setSavedFlags(long savedFlags) {
		this.savedFlags = savedFlags;
	}

	public ShareItem getMeetingItem() {
		return meetingItem;
	}

	public void setMeetingItem(ShareItem item) {
		meetingItem = item;
	}

	/** Hides the meeting's share-location bar and member drawer, e.g. while its navigation button is on. */
	public void hideChatMeetingViews() {
		if (mapPanels != null) {
			mapPanels.setShareLocationShown(false);
		}
	}

	/** Shows the meeting's share-location bar and member drawer again. */
	public void showChatMeetingViews() {
		if (mapPanels != null) {
			mapPanels.setShareLocationShown(true);
		}
	}

	/**
	 * Every branch of the task ends the timer, so one call produces one tick after 500 ms and the
	 * 3000 ms period never repeats. A count above 5 or a logged-in chat client just stops it;
	 * otherwise the IM service is started and the chat service bound. MessageHandler calls this
	 * method for message 589861.
	 */
	public void startFriendTimer() {
		if (friendTimer != null) {
			friendTimer.cancel();
			friendTimer.purge();
			friendTimer = null;
		}
		friendTimer = new Timer();
		friendTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				friendRefreshCount++;
				if (friendRefreshCount > 5) {
					cancel();
					friendTimer = null;
				} else if (NaviManager.getInstance().getChatController().getChatService() != null
						&& NaviManager.getInstance().getChatController().getChatService().getImClient().isLoggedIn()) {
					cancel();
					friendTimer = null;
				} else {
					Intent imService = new Intent(MapActivity.this, Chat_IMService.class);
					imService.setPackage(getPackageName());
					startService(imService);
					((EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext()).bindChatService();
					if (friendTimer != null) {
						friendTimer.cancel();
					}
					friendTimer = null;
				}
			}
		}, 500L, 3000L);
	}

	/**
	 * Sends the message to the panel manager's handler; nothing happens before onCreate has built
	 * mapPanels.
	 */
	public void sendPanelMessage(int message) {
		if (mapPanels != null) {
			mapPanels.getHandler().sendEmptyMessage(message);
		}
	}

	public void sendPanelMessage(int message, Object data) {
		if (mapPanels != null) {
			Message msg = new Message();
			msg.what = message;
			msg.obj = data;
			mapPanels.getHandler().sendMessage(msg);
		}
	}

	/**
	 * Returns the MessageHandler that onCreate stores in the inherited m_oHandler field. The
	 * engine, dialogs and helpers post their results to this handler.
	 */
	public Handler getMapHandler() {
		return m_oHandler;
	}

	/**
	 * The startup order matters. The handler, the NaviManager link and the layout exist before the
	 * background login task and the map feature setup, because both post to the handler and use
	 * the panels. initMapFeatures runs at once when application data is ready, or later from the
	 * data-ready callback. The method ends by checking every local data store for read errors and
	 * restoring from backup when all stores are empty.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_nActID = BaseActivity.ACTIVITY_ID_MAP;
		createTime = System.currentTimeMillis();
		// Binds the location service here; releaseResources later stops locating.
		m_App.bindLocationService();
		// A screen made again finds the service bound and stopped by the last one's releaseResources.
		m_App.startLocationService();
		// With notRecovered false, the first onResume calls restoreNavigation. That call finds
		// both snapshots empty and only resets the fields.
		notRecovered = false;
		if (FeatureFlags.getStatEnabled()) {
			NetStat.init(NaviManager.getInstance().getContext(), "7", 0);
		}
		NaviManager.getInstance().getDataLoader().setPriority(300001);
		// Created before StartupTask and initMapFeatures, which both hand this handler to other
		// components.
		m_oHandler = new MessageHandler(this);
		AdManager.getInstance().setActivity(this);
		// Many methods reach this activity through NaviManager.getInstance().getMapActivity(), so
		// it is registered before any of them can run; the VoiceRecognizer below is built from
		// that lookup.
		NaviManager.getInstance().setMapActivity(this);
		density = NaviManager.getInstance().getContext().getResources().getDisplayMetrics().density;
		// Feature 1 is Window.FEATURE_NO_TITLE, and window features must be requested before
		// setContentView.
		requestWindowFeature(1);
		setContentView(R.layout.uimapnavier);
		routeState = NaviManager.getInstance().getMapController();
		// The map view is shared through NaviManager, so a screen created earlier may still hold
		// it.
		mapView = NaviManager.getInstance().getMap();
		container = (FrameLayout) findViewById(R.id.container);
		mapNaviLayout = (LinearLayout) findViewById(R.id.mapnavilayout);
		// A view can have only one parent, and addView throws IllegalStateException otherwise, so
		// the shared map is detached from its previous layout first.
		if (mapView != null && mapView.getParent() != null) {
			((ViewGroup) mapView.getParent()).removeView(mapView);
		}
		mapNaviLayout.addView(mapView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mapPanels = new MapPanelManager(this, container);
		mapPanels.postShowDefaultPanels();
		systemKeyCode = new ENaviSystemKeyCode();
		// The startup login task gets its own cached thread pool instead of AsyncTask's shared
		// default executor.
		ExecutorService exec = Executors.newCachedThreadPool();
		new StartupTask().executeOnExecutor(exec);
		// The built-in voice pack and its list are unpacked before the voice is checked.
		NaviManager.getInstance().extractTtsResources(this);
		NaviManager.getInstance().refreshTtsSelection(this);
		NaviManager.getInstance().initCamera();
		// Camera alerts are written to the navigation log and spoken through TtsManager; camera
		// view data is ignored.
		CameraInterface.getInterface().InitCamera(new CameraListener() {
			@Override
			public void onCameraData(String tts) {
				NaviManager.getInstance().writeLog("SetCurPoint msg " + tts, "NaviTo_camera");
				TtsManager.getInstance().playWithDelay(3, tts, -1L, false);
			}

			@Override
			public void onCameraViewData(int type, Object... obj) {
			}
		});
		// The camera stream and a wake lock start only when the camera data file check passes.
		if (NaviManager.getInstance().checkCameraFile()) {
			CameraInterface.getInterface().start();
			NaviManager.getInstance().acquireWakeLock();
		}
		// initMapFeatures needs application data. If the data is not ready yet, the data-ready
		// callback runs it later, which can happen after onResume.
		if (m_App.isAppDataReady()) {
			initMapFeatures();
		} else {
			m_App.setDataInitListener(new EnaviAplication.DataInitListener() {
				@Override
				public void onDataInitFinish() {
					initMapFeatures();
				}
			});
		}
		// Binding and starting are each attempted in their own try, so a failure of one does not
		// stop the other; failures are only printed. The started instance carries the "InApp"
		// extra.
		try {
			Intent intent = new Intent(this, MapService.class);
			intent.setPackage(getPackageName());
			bindService(intent, mapServiceConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Intent intent = new Intent(this, MapService.class);
			intent.putExtra("InApp", true);
			intent.setPackage(getPackageName());
			startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new VoiceRecognizer(NaviManager.getInstance().getMapActivity());
		// When the app returns from the background, each queued task in tasks is posted to the
		// handler, unless this activity is finishing.
		setBackEndListener(new BaseActivity.BackEndListener() {
			@Override
			public void onBackEnd() {
				if (m_oHandler != null && tasks != null && tasks.size() > 0) {
					for (int i = 0; i < tasks.size(); i++) {
						if (!isFinishing()) {
							m_oHandler.post(tasks.get(i));
						}
					}
				}
			}
		});
		PushManager.getInstance().registerPush();
		DestinationManager dataHelper = NaviManager.getInstance().getDataManager(m_App);

		// Each store is checked in turn. An empty store whose loader reported a read error clears
		// every local store and nulls most of the values read so far. Stores read after such a
		// clear are loaded fresh.
		List collections = m_App.loadCollections();
		if ((collections == null || collections.size() == 0) && CollectionData.getInstance().getDataObjectException()) {
			clearLocalData(dataHelper);
			collections = null;
		}

		List search = m_App.loadSearchHistory();
		if ((search == null || search.size() == 0) && SearchData.getInstance().getDataObjectException()) {
			clearLocalData(dataHelper);
			collections = null;
			search = null;
		}

		List histories = m_App.loadHistory();
		if ((histories == null || histories.size() == 0) && HistoryData.getInstance().getDataObjectException()) {
			clearLocalData(dataHelper);
			collections = null;
			search = null;
			histories = null;
		}

		List routeps = m_App.loadRouteSaves();
		if ((routeps == null || routeps.size() == 0) && PathData.getInstance().getDataObjectException()) {
			clearLocalData(dataHelper);
			collections = null;
			search = null;
			histories = null;
			routeps = null;
		}

		PoiBase home = dataHelper.queryHome();
		if (home == null && HomeData.getInstance().getDataObjectException()) {
			clearLocalData(dataHelper);
			collections = null;
			search = null;
			histories = null;
			routeps = null;
			home = null;
		}

		PoiBase company = dataHelper.queryCompany();
		if (company == null && CompanyData.getInstance().getDataObjectException()) {
			clearLocalData(dataHelper);
			collections = null;
			search = null;
			histories = null;
			routeps = null;
			home = null;
		}

		// all local data is empty: restore it from the backup unless it was cleaned on purpose
		if ((collections == null || collections.size() == 0)
				&& (search == null || search.size() == 0)
				&& (histories == null || histories.size() == 0)
				&& (routeps == null || routeps.size() == 0)
				&& home == null && company == null) {
			// The "dataclean" preference marks a deliberate clean. While it is set, the empty
			// stores stay empty and the flag is cleared, so only the next empty start restores
			// from backup.
			SharedPreferences sp = getSharedPreferences("dataclean", 0);
			boolean status = sp.getBoolean("isDateClean", false);
			Log.d("restore", "  isDateClean  " + status);
			if (!status) {
				new BackupHelper().restoreAllHistory();
			} else {
				SharedPreferences.Editor mEditor = sp.edit();
				mEditor.putBoolean("isDateClean", false);
				mEditor.commit();
			}
		}
	}

	/**
	 * Wipes every local store. Collections, history, route history and search history are cleared
	 * through the application; home and company are cleared through both DataManager and the given
	 * helper.
	 */
	private void clearLocalData(DestinationManager dataHelper) {
		m_App.clearAllCollections();
		m_App.clearAllHistory();
		m_App.clearRouteHistory();
		m_App.clearAllSearchHistory();
		DataManager mDataManager = DataManager.getInstance();
		mDataManager.getHomeiDataInterface().delete();
		mDataManager.getCompanyInterface().delete();
		dataHelper.clearHome();
		dataHelper.clearCompany();
	}

	public MapService getMapService() {
		return mapService;
	}

	/**
	 * Runs once per activity, after application data is ready. It starts the optional offline
	 * update, the map layers and intent handling, log reporting, the background services and
	 * startup dialogs, topic loading and call-state listening.
	 */
	public void initMapFeatures() {
		// The offline updater starts only when setting 33 exists and equals 0; a missing key
		// counts as false.
		if (m_App.getIntSettings().containsKey(Integer.valueOf(33))
				? ((Integer) m_App.getIntSettings().get(Integer.valueOf(33))).intValue() == 0 : false) {
			offlineUpdater = new OfflineDataUpdater(this);
			offlineUpdater.startUpdate();
		}
		initMapLayers();
		NaviManager.getInstance().startLogReporting();
		startBackgroundServices();
		DefaultMapTopicMgr.getInstance().startLoad(this);
		callStateListener = new CallStateListener(this);
		((TelephonyManager) getSystemService("phone")).listen(callStateListener, 32);
		LayerManager.getInstance();
	}

	/**
	 * The whole refresh is skipped while state bit 0x10000000 is set or before the panels exist.
	 * Otherwise the panels are refreshed. When none of the bits 0x10, 0x20, 0x80 or 0x100 is set
	 * and no other screen is on the activity stack, navigation is reset or restored as
	 * notRecovered says.
	 */
	@Override
	public void onResume() {
		super.onResume();
		registerScreenReceiver();
		if ((MapNaviState.getState() & 0x10000000L) <= 0L && mapPanels != null) {
			NaviManager.getInstance().getDataLoader().setPriority(300001);
			if (systemKeyCode == null) {
				systemKeyCode = new ENaviSystemKeyCode();
			}
			systemKeyCode.setResumeTtsOnScreenOff(true);
			NaviManager.getInstance().getMapActivity().getSystemKeyCode().clearHomeKeyPressed();
			if (mapPanels != null) {
				// The visible main menu gets key focus back by clearing and then requesting focus.
				if (mapPanels.getMenuMain().getVisibility() == View.VISIBLE) {
					mapPanels.getMenuMain().clearFocus();
					mapPanels.getMenuMain().requestFocus();
				}
				mapPanels.postRefreshPanels();
			}
			if ((MapNaviState.getState() & 0x100L) == 0L && (MapNaviState.getState() & 0x10L) == 0L
					&& (MapNaviState.getState() & 0x20L) == 0L && (MapNaviState.getState() & 0x80L) == 0L) {
				if (!ActivityStack.getInstance().hasHistory()) {
					// && binds tighter than ||, so the reset or restore runs unless route flag 4
					// is set and the planning mode is 1, 2 or 3. Example: flag 4 with mode 2 skips
					// it; flag 4 with mode 0 runs it.
					if ((RouteMapState.getFlags() & 4) <= 0
							|| NaviManager.getInstance().getMapController().getPlanningMode() != 1
							&& NaviManager.getInstance().getMapController().getPlanningMode() != 2
							&& NaviManager.getInstance().getMapController().getPlanningMode() != 3) {
						if (notRecovered) {
							resetNavigation();
						} else {
							restoreNavigation();
						}
					}
				} else {
					// With other screens on the stack, the navigation overlays and all camera
					// markers are cleared instead.
					NaviManager.getInstance().getMapInfo().resetNavi();
					NaviManager.getInstance().getMapInfo().clearNaviLayers();
					NaviManager.getInstance().getMapInfo().clearCameraMarker(-1);
				}
			} else if (!ActivityStack.getInstance().hasHistory()) {
				// During navigation or route preview nothing is restored now, and notRecovered is
				// set so that the next idle resume resets.
				notRecovered = true;
			}
			if (vnInterface != null) {
				vnInterface.VNInterfaceResume();
			}
			if (nightController != null) {
				nightController.register();
			}
		}
	}

	/**
	 * Writes back the onPause snapshot once. When route flag 1 was saved and the state has bit
	 * 0x10000, the favourites are reloaded into POI group 1 in reverse stored order, last saved
	 * first, and shown as search results. Both snapshots are then cleared and notRecovered is set,
	 * so the next resume resets unless onPause saves again.
	 */
	private void restoreNavigation() {
		if (pendingFlags != 0L) {
			MapNaviState.setState(pendingFlags);
		}
		if (savedFlags != 0L && (MapNaviState.getState() & 0x10000L) > 0L && (savedFlags & 1L) > 0L) {
			ArrayList<PoiBase> points = new ArrayList<PoiBase>();
			// loadCollections is read again on every pass; the index runs from the last entry down
			// to 0.
			for (int i = m_App.loadCollections().size() - 1; i >= 0; i--) {
				points.add(((PoiInDb) m_App.loadCollections().get(i)).poi);
			}
			NaviManager.getInstance().getMapController().clearPoiGroup(1);
			NaviManager.getInstance().getMapInfo().clearPoiOverlays(false, 1);
			routeState.addFlags(1);
			NaviManager.getInstance().getMapController().setGroupKey(1);
			NaviManager.getInstance().getMapController().storePois(points, -1);
			NaviManager.getInstance().getMapController().selectPoiInGroup(-1, 1);
			if (0L == (MapNaviState.getState() & 0x10000L)) {
				MapNaviState.setState(MapNaviState.getState() | 0x10000L);
			}
			NaviManager.getInstance().getMapInfo().showSearchPois(0);
			sendPanelMessage(5);
			sendPanelMessage(9);
			mapView.postInvalidate();
			NaviManager.getInstance().getMapActivity().sendPanelMessage(3);
		}
		pendingFlags = 0L;
		savedFlags = 0L;
		notRecovered = true;
	}

	/**
	 * Drops both snapshots, so the next idle onResume resets navigation.
	 */
	public void resetState() {
		pendingFlags = 0L;
		savedFlags = 0L;
		notRecovered = true;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Stops rendering and pauses the panels and night mode. When this is the only screen and
	 * notRecovered is true, a shown tile layer or traffic layer marks the map for restoring. A
	 * route in progress also saves the state snapshots.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.pauseRender();
		if (mapPanels != null) {
			mapPanels.onPause();
		}
		if (nightController != null) {
			nightController.unregister();
		}
		// The engine is suspended only in mode 0x80, which the log strings name MAP_MODE_NV_SIM.
		if (vnInterface != null && (MapNaviState.getState() & 0x80L) > 0L) {
			vnInterface.VNInterfaceSuspend();
		}
		if (notRecovered && ActivityStack.getInstance().isEmpty()) {
			if (mapView.isShowTiles()) {
				notRecovered = false;
			}
			if (mapView.getTrafInfoStat()) {
				notRecovered = false;
			}
			// remember the route state so that it can be restored on resume
			if (!((MapNaviState.getState() & 0x10000L) > 0L && (RouteMapState.getFlags() & 1) > 0)
					&& (RouteMapState.getFlags() & 0x80) <= 0) {
				// Snapshots are taken only when bit 0x10000 is set together with route flag 1, or
				// when route flag 0x80 is set; in every other case the method ends here.
				return;
			}
			// Example: state 0x10030 is saved as 0x10010, because bit 0x20 is dropped.
			pendingFlags = MapNaviState.getState();
			if ((pendingFlags & 0x20L) > 0L) {
				pendingFlags &= ~0x20L;
			}
			savedFlags = RouteMapState.getFlags();
			notRecovered = false;
		}
	}

	/**
	 * Sends panel message 8 and forgets the last POI, as the back key also does. It then suspends
	 * the engine in mode 0x80, stops the panels' location timer and night mode, and saves the zoom
	 * as int setting 29.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (FeatureFlags.getCacheEnabled()) {
		}
		mapPanels.getHandler().sendEmptyMessage(8);
		NaviManager.getInstance().setLastPoi((PoiBase) null);
		if (vnInterface != null && (MapNaviState.getState() & 0x80L) > 0L) {
			vnInterface.VNInterfaceSuspend();
		}
		if (mapPanels != null) {
			mapPanels.cancelLocationTimer();
		}
		if (nightController != null) {
			nightController.unregister();
		}
		m_App.saveIntSetting(29, mapView.getZoom());
	}

	/**
	 * Called from onDestroy. Timers and listeners stop first. Event 3000502 is then reported with
	 * the latest location and the zoom, and locating stops. The anchor is stored as the next
	 * centre before the engine, panels, ads and updates are released.
	 */
	public void releaseResources() {
		Location location = null;
		if (mapPanels != null) {
			mapPanels.cancelLocationTimer();
		}
		if (areaCodeThread != null) {
			areaCodeThread.cancel();
			areaCodeThread = null;
		}
		DefaultMapTopicMgr.getInstance().destoryData();
		if (callStateListener != null) {
			((TelephonyManager) getSystemService("phone")).listen(callStateListener, 0);
			callStateListener = null;
		}
		// The shared map outlives this screen: its taps go to the next one only.
		mapView.removeTouchListener(this);
		if (intentHandler != null) {
			intentHandler.release();
		}
		// Fields in order: location source type, longitude and latitude as ints, then zoom. With
		// no location, the first three fields are empty strings.
		RequestParams params = new RequestParams();
		if (m_App.getLocationService() != null) {
			location = m_App.getLocationService().getRecentLocation();
		}
		if (location != null) {
			params.append(MapConstants.getLocationSourceType(location)).append((int) location.getLongitude())
					.append((int) location.getLatitude());
		} else {
			params.append("");
			params.append("");
			params.append("");
		}
		params.append(NaviManager.getInstance().getMap().getZoom());
		NaviManager.getInstance().reportEvent(3000502, params);
		// Stops locating through NaviManager's service when there is one; otherwise the
		// application stops the service.
		LocationService mService = NaviManager.getInstance().getLocationService();
		if (mService != null) {
			mService.stopLocating();
		} else {
			m_App.stopLocationService();
		}
		// The anchor point, when set, is saved through setCenterPoint; initMapLayers recentres on
		// getCenterPoint.
		if (routeState.getAnchorPoint() != null) {
			int centerX = routeState.getAnchorPoint().x;
			int centerY = routeState.getAnchorPoint().y;
			m_App.setCenterPoint(centerX, centerY);
		}
		if (nightController != null) {
			nightController.unregister();
		}
		if (vnInterface != null) {
			vnInterface.VNInterfaceStopVN();
		}
		if (mapPanels != null) {
			mapPanels.cancelTimers();
			mapPanels.release();
		}
		if (adManager != null) {
			adManager.reset();
		}
		if (offlineUpdater != null) {
			offlineUpdater.cancelUpdate();
		}
		unregisterScreenReceiver();
	}

	/**
	 * super.onDestroy runs before releaseResources.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseResources();
	}

	/**
	 * Every touch first clears the route state's group key and active index. The panels see the
	 * event first. Only an event they do not consume reaches the views, and in idle state such an
	 * event also resets the last index to 0.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (routeState != null) {
			routeState.setGroupKey(-1);
			routeState.setActiveIndex(-1);
		}
		boolean result;
		if (mapPanels != null) {
			result = mapPanels.onTouchEvent(ev);
		} else {
			result = false;
		}
		if (!result) {
			result = super.dispatchTouchEvent(ev);
			if (MapNaviState.isIdleState()) {
				NaviManager.getInstance().getMapController().setLastIndexP(0);
			}
		}
		return result;
	}

	/**
	 * MapNaviState bits decide what the menu and back keys do. Other keys go to the panels and
	 * then to backBlocked or the superclass. Back works in steps: panels close their own views,
	 * selection modes are cleared one at a time, navigation asks through dialogs, and only a plain
	 * map with no other screen asks to exit or closes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		NaviManager.getInstance().writeNavitoLog(" 按键 ： " + keyCode);
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key is swallowed while any of bits 0x20, 0x200, 0x800, 0x1000, 0x2000,
			// 0x4000, 0x8000, 0x100000 or 0x200000 is set.
			if ((MapNaviState.getState() & 0x20L) > 0L || (MapNaviState.getState() & 0x200L) > 0L
					|| (MapNaviState.getState() & 0x800L) > 0L || (MapNaviState.getState() & 0x1000L) > 0L
					|| (MapNaviState.getState() & 0x4000L) > 0L || (MapNaviState.getState() & 0x2000L) > 0L
					|| (MapNaviState.getState() & 0x8000L) > 0L || (MapNaviState.getState() & 0x100000L) > 0L
					|| (MapNaviState.getState() & 0x200000L) > 0L) {
				return true;
			}
			if (mapPanels != null && mapPanels.onKeyDown(keyCode, event)) {
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Runs before the panels see the key, so the selected POI and the history marker go
			// away even when a panel consumes back.
			mapPanels.getHandler().sendEmptyMessage(8);
			NaviManager.getInstance().setLastPoi((PoiBase) null);
			NaviManager.getInstance().getMapInfo().clearHistoryMarker();
			if (mapPanels != null && mapPanels.onKeyDown(keyCode, event)) {
				return true;
			}
			// welldone becomes the first set bit in the order 0x1000, 0x4000, 0x2000, 0x8000,
			// 0x100000, 0x200000, 0x2000000, or stays the full state. Example: state 0x5000 gives
			// 0x1000 (4096), so one back press clears one selection mode.
			long welldone = MapNaviState.getState();
			if ((0x1000L & welldone) > 0L) {
				welldone = 4096L;
			} else if ((welldone & 0x4000L) > 0L) {
				welldone = 16384L;
			} else if ((0x2000L & welldone) > 0L) {
				welldone = 8192L;
			} else if ((0x8000L & welldone) > 0L) {
				welldone = 32768L;
			} else if ((0x100000L & welldone) > 0L) {
				welldone = 1048576L;
			} else if ((0x200000L & welldone) > 0L) {
				welldone = 2097152L;
			} else if ((0x2000000L & welldone) > 0L) {
				welldone = 33554432L;
			} else if ((0x1000000L & welldone) > 0L) {
				// Meeting mode: tracking stops, which also clears the meeting bit, and the chat
				// screen opens. When a chat is open, its page type, title and JID are passed on.
				// If there is no current page, the method returns after tracking has stopped,
				// without opening the chat screen.
				stopFriendTracking();
				Intent intent = new Intent(NaviManager.getInstance().getMapActivity(), Chat_MainActivity.class);
				if (NaviManager.getInstance().getChatController().isChatOpen()) {
					Bundle bundle = new Bundle();
					bundle.putInt("id_pagetype", 3);
					ChatFragment cf = (ChatFragment) NaviManager.getInstance().getChatController().getCurrentPage();
					if (cf == null) {
						return true;
					}
					if (cf.getChatType() == 2) {
						bundle.putBoolean("isShowTop", true);
					}
					bundle.putInt("chatType", cf.getChatType());
					bundle.putString("pagetitle_params", cf.getTitle());
					bundle.putString("CHATTO", cf.chatJid);
					intent.putExtra("CHAT_ACTION__PARAMS", bundle);
					intent.setAction("CHAT_ACTION");
				}
				NaviManager.getInstance().getMapActivity().startActivityForResult(intent, 0);
				MapNaviState.clearState(16777216L);
				ActivityStack.getInstance().reset();
				NaviManager.getInstance().getMapActivity().resetNavigation();
				return true;
			}
			// A matched selection bit is cleared on its own and the key goes to the superclass.
			if (welldone == 4096L || welldone == 16384L || welldone == 8192L || welldone == 33554432L
					|| welldone == 1048576L || welldone == 2097152L) {
				AppState.tempPoi = null;
				MapNaviState.clearState(welldone);
				System.currentTimeMillis();
				return super.onKeyDown(keyCode, event);
			}
			// With verboseLog off and none of the navigation bits 0x80, 0x10, 0x40000000 or
			// 0x20000000 set, back shows dialog 92 when no other screen exists. Otherwise it
			// clears POI groups 4 and 6 and passes the key to the superclass.
			if (!FeatureFlags.verboseLog) {
				if ((0x80L & welldone) == 0L && (0x10L & welldone) == 0L && (0x40000000L & welldone) == 0L
						&& (0x20000000L & welldone) == 0L) {
					if (!ActivityStack.getInstance().hasHistory()) {
						showDialog(92);
						return true;
					}
					if (routeState.getPoiGroup(4) != null) {
						NaviManager.getInstance().getMapInfo().clearPoiOverlays(false, 4);
					}
					if (routeState.getPoiGroup(6) != null) {
						NaviManager.getInstance().getMapInfo().clearPoiOverlays(false, 6);
					}
					return super.onKeyDown(keyCode, event);
				}
				// In navigation, a panel state marked by panel flag 0x4000 is closed first with
				// panel message 4. Bits 0x80 or 0x40000000 ask through dialog 1288. Bits 0x10 or
				// 0x20000000 ask through dialog 1285, unless a POI is selected, in which case it
				// is only deselected.
				if (mapPanels != null) {
					if ((0x4000L & mapPanels.getFlags()) > 0L) {
						NaviManager.getInstance().getMapActivity().sendPanelMessage(4);
						return true;
					}
					if ((0x80L & welldone) <= 0L && (0x40000000L & welldone) <= 0L) {
						if ((0x10L & welldone) <= 0L && (welldone & 0x20000000L) <= 0L) {
							if (!ActivityStack.getInstance().hasHistory()) {
								if ((MapNaviState.getState() & ~2L & ~8L & ~1L) != 0L) {
									resetNavigation();
								} else {
									showDialog(92);
								}
								return true;
							}
							return super.onKeyDown(keyCode, event);
						}
						if (routeState.getSelectedPoiIndex() < 0) {
							showDialog(1285);
						} else {
							routeState.setSelectedPoiIndex(-1);
							NaviManager.getInstance().getMapActivity().sendPanelMessage(151003167);
						}
						return true;
					}
					showDialog(1288);
					return true;
				}
				// Without panels the key is only recorded in backRequested.
				backRequested = true;
				return true;
			}
			// With verboseLog on, the same navigation checks run without the outer filter. A
			// screen with no other activity then resets navigation and finalizes NaviManager
			// instead of asking.
			if ((0x4000L & mapPanels.getFlags()) > 0L) {
				NaviManager.getInstance().getMapActivity().sendPanelMessage(4);
				return true;
			}
			if ((0x80L & welldone) > 0L || (0x40000000L & welldone) > 0L) {
				showDialog(1288);
				return true;
			}
			if ((0x10L & welldone) > 0L || (welldone & 0x20000000L) > 0L) {
				if (routeState.getSelectedPoiIndex() < 0) {
					showDialog(1285);
				} else {
					routeState.setSelectedPoiIndex(-1);
					NaviManager.getInstance().getMapActivity().sendPanelMessage(151003167);
				}
				return true;
			}
			if (!ActivityStack.getInstance().hasHistory()) {
				resetNavigation();
				NaviManager.getInstance().finalize();
				backRequested = true;
				return true;
			}
		}
		// Other keys, and back when nothing above returned, go to the panels. Next, backBlocked
		// swallows them and records backRequested; otherwise the superclass handles them.
		boolean result;
		if (mapPanels != null && mapPanels.onKeyDown(keyCode, event)) {
			result = true;
		} else if (backBlocked) {
			backRequested = true;
			result = true;
		} else {
			backRequested = false;
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (mapPanels != null) {
			mapPanels.onConfigurationChanged(newConfig);
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected Dialog onCreateDialog(int identify) {
		Dialog dialog;
		// Dialog ids are routed by range, checked from the highest threshold down so each id
		// reaches exactly one factory. 2097152 and above go to ads, 1048576 to register, above
		// 36864 to upgrade tips, above 32768 to TTS voices, 2048 to share, 1792 to DestinationFetchDialogs,
		// above 1536 to TTS, 1280 to the navigation engine, 896 to route, 512 to update and 256 to
		// map. Ids below 256 are built here. When a factory returns null, the id is removed from
		// the activity's managed dialogs.
		if (identify >= 2097152) {
			dialog = AdDialogs.createDialog(this, identify, NaviManager.getInstance().getMapActivity());
			if (dialog == null) {
				removeDialog(identify);
			}
		} else if (identify >= 1048576) {
			dialog = RegisterDialogs.createDialog(this, m_oHandler, identify);
			if (dialog == null) {
				removeDialog(identify);
			}
		} else if (identify > 36864) {
			dialog = UpgradeTipDialog.createDialog(this, m_oHandler, identify);
			if (dialog == null) {
				removeDialog(identify);
			}
		} else if (identify > 32768) {
			dialog = TtsVoiceManager.createDialog(this, identify);
			if (dialog == null) {
				removeDialog(identify);
			}
		} else if (identify >= 2048) {
			dialog = WeiboDialog.onCreateDialog(this, identify);
			if (dialog == null) {
				removeDialog(identify);
			}
		} else if (identify >= 1792) {
			dialog = DestinationFetchDialogs.createDialog(this, m_oHandler, identify);
			if (dialog == null) {
				removeDialog(identify);
			}
		} else if (identify > 1536) {
			dialog = TtsDialogs.createDialog(this, m_oHandler, identify);
			if (dialog == null) {
				removeDialog(identify);
			}
		} else if (identify >= 1280) {
			dialog = NaviEngineDialog.onCreateDialog(this, identify);
			if (dialog == null) {
				removeDialog(identify);
			}
		} else if (identify >= 896) {
			dialog = RouteDialogs.createDialog(this, identify, m_oHandler);
			if (dialog == null) {
				removeDialog(identify);
			}
		} else if (identify >= 512) {
			dialog = UpdateDialogs.createDialog(this, m_oHandler, identify);
			if (dialog == null) {
				removeDialog(identify);
			}
		} else if (identify >= 256) {
			dialog = MapDialogs.createDialog(this, identify);
			if (dialog == null) {
				removeDialog(identify);
			}
		} else {
			// Ids below 256 are the location, login and friend-destination dialogs of this screen.
			// showDialog reuses a dialog already built, which is why callers remove an id before
			// showing it again.
			SingleGearLoadingDialog loadingDialog;
			CustomAlertDialog alertDialog;
			switch (identify) {
				case 1:
					// Both location waits keep the screen on with a bright wake lock until the
					// dialog is dismissed.
					setWakeLock(true);
					loadingDialog = new SingleGearLoadingDialog(this);
					dialog = loadingDialog;
					loadingDialog.setTitleText("提示");
					loadingDialog.setMessageText("正在努力确定您的位置...\n请到室外空旷处。");
					loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							setWakeLock(false);
						}
					});
					// Cancelling a location wait stops it the same way the receiver does. It then
					// clears the temporary POI and drops the first set mode among 0x10, 0x80 and
					// 0x100. It adds preview bit 0x20 again when the route state's GPS is active
					// and forgets the last and destination POIs. Example: state 0x90 loses only
					// 0x10.
					loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (locationTimer != null) {
								locationTimer.cancel();
								locationTimer = null;
							}
							if (locReceiverRegistered) {
								LocalBroadcastManager.getInstance(MapActivity.this).unregisterReceiver(curLocReceiver);
								locReceiverRegistered = false;
							}
							AppState.tempPoi = null;
							mapPanels.getHandler().sendEmptyMessage(24);
							if (0L < (MapNaviState.getState() & 0x10L)) {
								MapNaviState.clearState(16L);
							} else if (0L < (MapNaviState.getState() & 0x80L)) {
								MapNaviState.clearState(128L);
							} else if (0L < (MapNaviState.getState() & 0x100L)) {
								MapNaviState.clearState(256L);
							}
							if (routeState.isGpsActive() && (0x20L & MapNaviState.getState()) == 0L) {
								MapNaviState.addState(32);
							}
							setWakeLock(false);
							AppState.lastPoi = null;
							AppState.destPoi = null;
						}
					});
					loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
							// Search and menu keys are consumed so they do not reach the screen
							// below; back still cancels.
							return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU;
						}
					});
					break;
				// Same as dialog 1 with a shorter message; startPosToRoute shows it for waits that
				// do not require GPS.
				case 2:
					setWakeLock(true);
					loadingDialog = new SingleGearLoadingDialog(this);
					dialog = loadingDialog;
					loadingDialog.setTitleText("提示");
					loadingDialog.setMessageText("正在定位...");
					loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							setWakeLock(false);
						}
					});
					loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (locationTimer != null) {
								locationTimer.cancel();
								locationTimer = null;
							}
							if (locReceiverRegistered) {
								LocalBroadcastManager.getInstance(MapActivity.this).unregisterReceiver(curLocReceiver);
								locReceiverRegistered = false;
							}
							AppState.tempPoi = null;
							mapPanels.getHandler().sendEmptyMessage(24);
							if (0L < (MapNaviState.getState() & 0x10L)) {
								MapNaviState.clearState(16L);
							} else if (0L < (MapNaviState.getState() & 0x80L)) {
								MapNaviState.clearState(128L);
							} else if (0L < (MapNaviState.getState() & 0x100L)) {
								MapNaviState.clearState(256L);
							}
							if (routeState.isGpsActive() && (0x20L & MapNaviState.getState()) == 0L) {
								MapNaviState.addState(32);
							}
							setWakeLock(false);
							AppState.lastPoi = null;
							AppState.destPoi = null;
						}
					});
					loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
							return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU;
						}
					});
					break;
				// Timeout dialog shown through dialogHandler. Its button cancels it, so the cancel
				// listener below runs on every close by button.
				case 3: {
					alertDialog = new CustomAlertDialog(this);
					dialog = alertDialog;
					alertDialog.setTitle("提示");
					alertDialog.setMessage("定位超时，请重新定位。");
					alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// A failed position is reported only in modes 0x10 or 0x100.
							if (0L < (MapNaviState.getState() & 0x10L) || (MapNaviState.getState() & 0x100L) > 0L) {
								PosFailStat.getInstance(MapActivity.this).report();
							}
							if (locationTimer != null) {
								locationTimer.cancel();
								locationTimer = null;
							}
							if (locReceiverRegistered) {
								LocalBroadcastManager.getInstance(MapActivity.this).unregisterReceiver(curLocReceiver);
								locReceiverRegistered = false;
							}
							AppState.tempPoi = null;
							mapPanels.getHandler().sendEmptyMessage(24);
							if (0L < (MapNaviState.getState() & 0x10L)) {
								MapNaviState.clearState(16L);
							} else if (0L < (MapNaviState.getState() & 0x80L)) {
								MapNaviState.clearState(128L);
							} else if (0L < (MapNaviState.getState() & 0x100L)) {
								MapNaviState.clearState(256L);
							}
							if (routeState.isGpsActive() && (0x20L & MapNaviState.getState()) == 0L) {
								MapNaviState.addState(32);
							}
							setWakeLock(false);
							AppState.lastPoi = null;
							AppState.destPoi = null;
						}
					});
					alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
							return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU;
						}
					});
					break;
				}
				// Login progress dialog; cancelling it runs an empty listener.
				case 4:
					setWakeLock(true);
					loadingDialog = new SingleGearLoadingDialog(this);
					dialog = loadingDialog;
					loadingDialog.setTitleText("提示");
					loadingDialog.setMessageText("正在登陆，请稍后...");
					loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
					loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
							return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU;
						}
					});
					break;
				// Dialogs 5 and 6 come from message 263 when a friend changes the destination. The
				// negative button removes the dialog so it is built again next time.
				case 5: {
					setWakeLock(true);
					alertDialog = new CustomAlertDialog(this);
					dialog = alertDialog;
					alertDialog.setTitle("提示");
					alertDialog.setMessage("好友更新了目的地，您要退出导航吗？");
					alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(5);
						}
					});
					alertDialog.setPositiveBackground(R.drawable.btn_submit);
					alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming leaves navigation through the map overlay's exitNavi.
							NaviManager.getInstance().getMapInfo().exitNavi(false);
						}
					});
					break;
				}
				case 6: {
					setWakeLock(true);
					alertDialog = new CustomAlertDialog(this);
					dialog = alertDialog;
					alertDialog.setTitle("提示");
					alertDialog.setMessage("好友更新了目的地，您要退出查看吗？");
					alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(6);
						}
					});
					alertDialog.setPositiveBackground(R.drawable.btn_submit);
					alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming is routed through onKeyDown as a back key press with a
							// null KeyEvent.
							onKeyDown(KeyEvent.KEYCODE_BACK, null);
						}
					});
					break;
				}
				default:
					// Unknown ids fall through to the superclass.
					dialog = super.onCreateDialog(identify);
					break;
			}
		}
		return dialog;
	}

	/**
	 * Only dialog 8388608 is changed: the same value is added as a window flag each time it is
	 * shown.
	 */
	@Override
	protected void onPrepareDialog(int identify, Dialog dialog) {
		switch (identify) {
			case 8388608:
				dialog.getWindow().addFlags(8388608);
				break;
			default:
				break;
		}
	}

	/**
	 * The options menu is not used. The menu key is handled in onKeyDown, and these callbacks add
	 * no items.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * setIntent makes later getIntent calls, such as the meeting case and activity result 519, see
	 * this intent. Intents marked "thirdApp" are handled first and may end here; the rest are
	 * dispatched on the "intent" extra.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// The engine's handler is set back to this screen's handler for every new intent.
		if (vnInterface != null) {
			vnInterface.setNavi_Handler(m_oHandler);
		}
		if (intent.getBooleanExtra("thirdApp", false)) {
			boolean hasDeal;
			// Before a third-party request, any location wait stops and the listed location, exit
			// and navigation dialogs are removed. A ClassCastException counts as not handled, so
			// normal dispatch follows.
			try {
				if (locationTimer != null) {
					locationTimer.cancel();
					locationTimer = null;
				}
				if (locReceiverRegistered) {
					LocalBroadcastManager.getInstance(this).unregisterReceiver(curLocReceiver);
					locReceiverRegistered = false;
				}
				AppState.tempPoi = null;
				removeDialog(1);
				removeDialog(92);
				removeDialog(1288);
				removeDialog(1286);
				removeDialog(1285);
				removeDialog(1287);
				removeDialog(1284);
				removeDialog(312);
				hasDeal = handleThirdPartyIntent(intent);
			} catch (ClassCastException cce) {
				cce.printStackTrace();
				hasDeal = false;
			}
			if (hasDeal) {
				return;
			}
		}
		// Cases that return skip the trailing handleNaviAction and layer update. Cases that break
		// (MSG_ACT_TRAFFICWIDGETPOI without a POI, the destination and CHEWAYS codes, and unknown
		// codes) run handleNaviAction once more at the end.
		int intentCode = intent.getIntExtra("intent", 0);
		switch (intentCode) {
			// Start, via and destination picks each set one selection bit, 0x1000, 0x2000 or
			// 0x4000, and turn layers off while picking; onKeyDown clears that bit on its own when
			// back is pressed.
			case MSG_ACT_RC_ROUTE_POSITION_FOR_MAP_START: {
				LayerManager.getInstance().setLayerEnabled(false);
				if ((MapNaviState.getState() & 0x1000L) == 0L) {
					MapNaviState.setState(MapNaviState.getState() | 0x1000L);
				}
				MapNaviState.handleNaviAction(this);
				return;
			}
			case MSG_ACT_RC_ROUTE_POSITION_FOR_MAP_VIA: {
				LayerManager.getInstance().setLayerEnabled(false);
				if ((MapNaviState.getState() & 0x2000L) == 0L) {
					MapNaviState.setState(MapNaviState.getState() | 0x2000L);
				}
				MapNaviState.handleNaviAction(this);
				return;
			}
			case MSG_ACT_RC_ROUTE_POSITION_FOR_MAP_DEST: {
				LayerManager.getInstance().setLayerEnabled(false);
				if ((MapNaviState.getState() & 0x4000L) == 0L) {
					MapNaviState.setState(MapNaviState.getState() | 0x4000L);
				}
				MapNaviState.handleNaviAction(this);
				return;
			}
			// notRecovered is cleared so onResume restores the snapshot rather than resetting.
			case MSG_ACT_RC_ROUTE_POSITION_FOR_MAP_GNAVI:
				LayerManager.getInstance().setLayerEnabled(false);
				notRecovered = false;
				if (intent != null) {
					if ((MapNaviState.getState() & 0x8000L) == 0L) {
						MapNaviState.setState(MapNaviState.getState() | 0x8000L);
					}
					MapNaviState.handleNaviAction(this);
				}
				return;
			case MSG_ACT_RC_AROUND_SETCENTER:
				startActivityForResult(new Intent(this, AroundActivity.class), 0);
				return;
			case MSG_ACT_RC_ROUTE_POILIST:
				handlePoiListIntent(intent);
				return;
			case MSG_ACT_RC_CLOSE:
				NaviManager.getInstance().finalize();
				return;
			// A POI from the traffic widget is added and navigated with code 1002. Without that
			// extra, the case breaks to the final handleNaviAction.
			case MSG_ACT_TRAFFICWIDGETPOI:
				if (intent != null) {
					LayerManager.getInstance().setLayerEnabled(false);
					Bundle b = intent.getExtras();
					if (b != null && b.containsKey("TrafficWidgetPOI")) {
						PoiBase poi = (PoiBase) b.getSerializable("TrafficWidgetPOI");
						NaviMapOverlay mapInfo = NaviManager.getInstance().getMapInfo();
						mapInfo.addPoiAndNavigate(poi, 1002);
						mapPanels.getHandler().sendEmptyMessage(9);
						return;
					}
				}
				break;
			// Shows the user's own position: the map centres on the anchor when it is known;
			// otherwise a toast appears and network location starts.
			case MSG_ACT_GOURPER_MYPOI_SHOW: {
				LayerManager.getInstance().setLayerEnabled(false);
				notRecovered = false;
				MapNaviState.handleNaviAction(this);
				NaviManager.getInstance().getMapActivity().sendPanelMessage(6);
				GemoPoint startPoint = NaviManager.getInstance().getMapController().getAnchorPoint();
				if (startPoint != null) {
					NaviManager.getInstance().getMap().setCenter(startPoint.x, startPoint.y);
					NaviManager.getInstance().getMap().postInvalidate();
					return;
				}
				CustomToast.makeToast(NaviManager.getInstance().getMapActivity(), "正在获取您的位置…", Toast.LENGTH_SHORT).show();
				((EnaviAplication) getApplication()).startCnetLocationService();
				return;
			}
			// GPS following is turned off before the other member's position is shown.
			case MSG_ACT_GOURPER_OTHERPOI_SHOW: {
				LayerManager.getInstance().setLayerEnabled(false);
				notRecovered = false;
				if (MapNaviState.isGpsEnabled()) {
					MapNaviState.disableGps();
				}
				NaviManager.getInstance().getMapActivity().sendPanelMessage(6);
				MapNaviState.handleNaviAction(this);
				return;
			}
			case MSG_ACT_RC_GROUP:
				startActivityForResult(new Intent(this, NaviSearch.class), 0);
				return;
			case MSG_ACT_RC_ONEKEY_POI_MAPSELECT:
				LayerManager.getInstance().setLayerEnabled(false);
				if (intent != null) {
					if ((MapNaviState.getState() & 0x100000L) == 0L) {
						MapNaviState.setState(MapNaviState.getState() | 0x100000L);
					}
					MapNaviState.handleNaviAction(this);
				}
				return;
			case MSG_ACT_POISUBMIT_SET_POI: {
				LayerManager.getInstance().setLayerEnabled(false);
				if ((MapNaviState.getState() & 0x200000L) == 0L) {
					MapNaviState.setState(MapNaviState.getState() | 0x200000L);
				}
				MapNaviState.handleNaviAction(this);
				return;
			}
			case MSG_ACT_POISUBMIT_SHOWSEARCHDLG:
				startActivityForResult(new Intent(this, MapSearchAct.class), 0);
				return;
			case MSG_ACT_RC_AROUND_POI_MAPSELECT:
				LayerManager.getInstance().setLayerEnabled(false);
				if (intent != null) {
					if ((MapNaviState.getState() & 0x400000L) == 0L) {
						MapNaviState.setState(MapNaviState.getState() | 0x400000L);
					}
					MapNaviState.handleNaviAction(this);
				}
				return;
			case MSG_ACT_MAP_SET_CITY:
				applyCityChoice(intent.getSerializableExtra("city"));
				return;
			case MSG_ACT_MAP_SET_MYLOC:
				handleLocateIntent();
				return;
			// Starts meeting tracking. The timer runs every 10 s on a daemon thread, starting at
			// once. Each round posts 262. Rounds 3, 6, 9 and so on also request member positions
			// and post 261 with "false" 10 s later.
			case MSG_ACT_RC_CHAT_MEETING: {
				LayerManager.getInstance().setLayerEnabled(false);
				friendFilter = "my";
				friendActive = true;
				friendEnabled = true;
				Bundle bund = getIntent().getExtras();
				if (bund.getSerializable("meetinfo_item") != null) {
					meetingItem = (ShareItem) bund.getSerializable("meetinfo_item");
				}
				friendTask = new TimerTask() {
					@Override
					public void run() {
						Thread.currentThread().setName("FirendPosition");
						if (friendActive) {
							Message msg = new Message();
							msg.what = 262;
							msg.arg1 = 0;
							m_oHandler.sendMessageDelayed(msg, 0L);
							if (friendRoundCount % 3 == 0 && friendRoundCount != 0) {
								if (ChatRoomManager.getCurrentRoom() != null) {
									Chat_IMService mService = NaviManager.getInstance().getChatController().getChatService();
									if (mService != null && mService.getImClient().isLoggedIn()) {
										ChatHelper.requestPoi(ChatRoomManager.getCurrentRoom().getRoom());
									}
								}
								Message messageQ = new Message();
								messageQ.what = 261;
								messageQ.obj = "false";
								msg.arg1 = 0;
								m_oHandler.sendMessageDelayed(messageQ, 10000L);
							}
							friendRoundCount++;
						}
					}
				};
				friendTimer = new Timer(true);
				friendTimer.schedule(friendTask, 0L, 10000L);
				// Message 261 with "true" first centres and fits the view on the members. The
				// "false" message 3 s later redraws them after the position request made just
				// below.
				Message message = new Message();
				message.what = 261;
				message.obj = "true";
				message.arg1 = 0;
				m_oHandler.sendMessage(message);
				if (ChatRoomManager.getCurrentRoom() != null) {
					Chat_IMService mService = NaviManager.getInstance().getChatController().getChatService();
					if (mService != null && mService.getImClient().isLoggedIn()) {
						ChatHelper.requestPoi(ChatRoomManager.getCurrentRoom().getRoom());
					}
				}
				Message messageQ = new Message();
				messageQ.what = 261;
				messageQ.obj = "false";
				messageQ.arg1 = 0;
				m_oHandler.sendMessageDelayed(messageQ, 3000L);
				return;
			}
			// Destination picks set bits 0x2000000, 0x4000000 or 0x8000000 and break, so
			// handleNaviAction runs twice: once here and once after the switch.
			case MSG_ACT_RC_DESTINATION: {
				LayerManager.getInstance().setLayerEnabled(false);
				if ((MapNaviState.getState() & 0x2000000L) == 0L) {
					MapNaviState.setState(MapNaviState.getState() | 0x2000000L);
				}
				MapNaviState.handleNaviAction(this);
				break;
			}
			case MSG_ACT_RC_DESTINATION_HOME: {
				LayerManager.getInstance().setLayerEnabled(false);
				if ((MapNaviState.getState() & 0x4000000L) == 0L) {
					MapNaviState.setState(MapNaviState.getState() | 0x4000000L);
				}
				MapNaviState.handleNaviAction(this);
				break;
			}
			case MSG_ACT_RC_DESTINATION_COMPANY: {
				LayerManager.getInstance().setLayerEnabled(false);
				if ((MapNaviState.getState() & 0x8000000L) == 0L) {
					MapNaviState.setState(MapNaviState.getState() | 0x8000000L);
				}
				MapNaviState.handleNaviAction(this);
				break;
			}
			case MSG_ACT_RC_CHEWAYS_ELECTRICFENCE:
				if (intent != null) {
					if ((MapNaviState.getState() & 0x80000000L) == 0L) {
						MapNaviState.setState(MapNaviState.getState() | 0x80000000L);
					}
					MapNaviState.handleNaviAction(this);
				}
				break;
			// 0x100000000L is bit 32, above the int range, so the state value must stay a long.
			case MSG_ACT_RC_CHEWAYS_CARLOCATION:
				if (intent != null) {
					if ((MapNaviState.getState() & 0x100000000L) == 0L) {
						MapNaviState.setState(MapNaviState.getState() | 0x100000000L);
					}
					MapNaviState.handleNaviAction(this);
				}
				break;
			default:
				// The result is ignored; known and unknown codes alike reach the final
				// handleNaviAction.
				if (handleExtraCode(intentCode)) {
				}
				break;
		}
		MapNaviState.handleNaviAction(this);
		LayerManager.getInstance().scheduleUpdate(500);
	}

	/**
	 * Runs the feature action for a code. It returns true for every listed code, including 8213
	 * and 8214, which do nothing, and false for any other code.
	 */
	private boolean handleExtraCode(int operate) {
		boolean result = true;
		switch (operate) {
			case 8206:
				if (!NaviManager.getInstance().getMap().getTrafInfoStat()) {
					NaviManager.getInstance().getMap().setTrafInfoStat(true);
					CustomToast.makeToast(this, "路况信息已开启，请稍候…", Toast.LENGTH_SHORT).show();
					NaviManager.getInstance().getMapActivity().sendPanelMessage(1048576);
					CustomToast.makeToast(this, "路况信息已开启，请稍候……", Toast.LENGTH_SHORT).show();
					NaviManager.getInstance().getMapActivity().sendPanelMessage(1048576);
				}
				break;
			case 8207:
				if (!NaviManager.getInstance().getMap().isShowTiles()) {
					NaviManager.getInstance().getMap().setShowTiles(true);
				}
				break;
			case 8208:
				startActivityForResult(new Intent().setClass(this, BusQuery.class), 0);
				break;
			case 8209:
				NaviManager.getInstance().getShManager().startSistantLoad(this);
				break;
			case 8210:
				// The current state is saved in ceTime before it is replaced by 0x10, so
				// applyPendingFlags can put it back. The TTS voice check then starts with this
				// screen's handler.
				NaviManager.getInstance().getMapController().setCeTime(MapNaviState.getState());
				MapNaviState.setState(16L);
				NaviManager.getInstance().setTtsHandler(m_oHandler);
				NaviManager.getInstance().getTtsEngine().checkSound(NaviManager.getInstance().resolveTtsPath(),
						NaviManager.getInstance().getTtsResourceName());
				break;
			case 8213:
			case 8214:
				break;
			case 8215: {
				Intent intent = new Intent();
				// A positive AppState.lastTime is passed once as the widget channel and then set
				// to -1.
				if (AppState.lastTime > 0L) {
					long channelId = AppState.lastTime;
					Bundle mBundle = new Bundle();
					mBundle.putLong("widgetChannelID", channelId);
					intent.putExtras(mBundle);
					AppState.lastTime = -1L;
				}
				intent.setClass(this, TrafficRuteActivity.class);
				startActivityForResult(intent, 0);
				break;
			}
			case 8218:
				// Drive navigation to lastPoi, or to destPoi when there is no last POI.
				NaviManager.getInstance().getMapController().setNavigating(true);
				MapNaviState.setState(16L);
				if (AppState.lastPoi != null) {
					NaviManager.getInstance().getMapController().setEndFromPoi(AppState.lastPoi);
				} else {
					NaviManager.getInstance().getMapController().setEndFromPoi(AppState.destPoi);
				}
				NaviManager.getInstance().setTtsHandler(NaviManager.getInstance().getMapActivity().getMapHandler());
				NaviManager.getInstance().getTtsEngine().checkSound(NaviManager.getInstance().resolveTtsPath(),
						NaviManager.getInstance().getTtsResourceName());
				break;
			default:
				result = false;
				break;
		}
		return result;
	}

	/**
	 * The intent handler's navigation helper and then the panels get the first chance at every
	 * result. Only a result neither of them claims reaches this switch, which first points the
	 * engine back to this handler.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((intentHandler == null || intentHandler.naviHelper == null
				|| !intentHandler.naviHelper.handleActivityResult(requestCode, resultCode, data))
				&& (mapPanels == null || !mapPanels.onActivityResult(requestCode, resultCode, data))) {
			if (vnInterface != null) {
				vnInterface.setNavi_Handler(m_oHandler);
			}
			switch (requestCode) {
				// The accident report starts only while the location service is locating;
				// otherwise dialog 115 is shown afresh. With no location service nothing happens.
				case 116: {
					LocationService mService = ((EnaviAplication) NaviManager.getInstance().getMapActivity()
							.getApplication()).getLocationService();
					if (mService != null) {
						if (!mService.isLocating()) {
							NaviManager.getInstance().getMapActivity().removeDialog(115);
							NaviManager.getInstance().getMapActivity().showDialog(115);
							break;
						}
						new AccidentReportUploader(this);
						AccidentReportUploader.startLocating();
					}
					break;
				}
				// When not locating, the search screen opens; when locating, the current intent is
				// replayed through handleThirdPartyIntent.
				case 519: {
					if (!((EnaviAplication) NaviManager.getInstance().getMapActivity().getApplication())
							.getLocationService().isLocating()) {
						NaviManager.getInstance().getMapActivity().startActivityForResult(
								new Intent(NaviManager.getInstance().getMapActivity(), NaviSearch.class), 0);
						break;
					}
					Intent i = getIntent();
					if (i != null) {
						handleThirdPartyIntent(i);
					}
					break;
				}
				default:
					switch (resultCode) {
						case -1:
							// Voice input (request 4096, RESULT_OK): exactly one non-blank phrase
							// is searched at once. Otherwise the phrases replace the recent names
							// and dialog 109 lets the user choose. Example: one phrase searches;
							// two phrases show the list.
							if (requestCode == 4096) {
								ArrayList<String> result = NaviManager.getInstance().getVoiceRecognition()
										.getVoiceRecognitionResult(requestCode, resultCode, data);
								if (result != null && result.size() == 1 && result.get(0) != null
										&& !result.get(0).trim().equals("")) {
									new MapNavigationHelper().sendSearchResult(result.get(0), null, null);
									return;
								}
								NaviManager.getInstance().getMapController().replaceRecentNames(result);
								removeDialog(109);
								showDialog(109);
								return;
							}
							break;
						case 0:
							// When request 515 is cancelled, dialog 108 is removed and voice
							// recognition starts.
							if (requestCode == 515) {
								removeDialog(108);
								startVoiceRecognition();
								return;
							}
							break;
						default:
							// Other result codes are tried as feature codes, and handleNaviAction
							// runs only for a known code. Every result that does not return
							// earlier gets the layer update below.
							if (handleExtraCode(resultCode)) {
								MapNaviState.handleNaviAction(this);
							}
							break;
					}
					LayerManager.getInstance().scheduleUpdate(1000);
					break;
			}
		}
	}

	/**
	 * Renders the map around its current centre into a display-sized ARGB_8888 bitmap and saves it
	 * for sharing. Dialog 2049 follows a successful save; a failed save shows nothing.
	 */
	public void captureMapScreenshot() {
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		if (width < 0 || height < 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The drawing cache is built for this draw and destroyed right after it, so it holds
		// memory only during the capture.
		mapView.setDrawingCacheQuality(1048576);
		mapView.setDrawingCacheEnabled(true);
		mapView.buildDrawingCache();
		Point2 location = new Point2();
		mapView.getCenter(location);
		GemoPoint gemo = new GemoPoint(location);
		mapView.drawToBitmap(width, height, gemo.x, gemo.y, bitmap);
		mapView.destroyDrawingCache();
		mapView.setDrawingCacheEnabled(false);
		if (bitmap == null) {
			showDialog(2053);
		} else if (ShareHelper.saveShareImage(bitmap, this)) {
			showDialog(2049);
		}
	}

	/**
	 * The weather is set only in a visible auto info panel; the city change and the panel refresh
	 * happen either way.
	 */
	private void updateWeather(int code) {
		if (NaviManager.getInstance().getMapActivity() != null
				&& NaviManager.getInstance().getMapActivity().mapPanels != null
				&& NaviManager.getInstance().getMapActivity().mapPanels.getAutoInfoPanel() != null
				&& NaviManager.getInstance().getMapActivity().mapPanels.getAutoInfoPanel().getVisibility() == View.VISIBLE) {
			NaviManager.getInstance().getMapActivity().mapPanels.getAutoInfoPanel().setWeather(code);
		}
		m_App.applyCityByCode(code);
		mapPanels.postRefreshPanels();
	}

	/**
	 * Turns GPS following off and stores a given RegionNode in city slots 0, 2, 3, 4, 5, 6 and 7.
	 * It then centres on city choice 0 at zoom 7, or on a fixed default region when that choice is
	 * null. A region with code 0 and no name only schedules the layer update.
	 */
	public void applyCityChoice(Object data) {
		if (MapNaviState.isGpsEnabled()) {
			MapNaviState.disableGps();
		}
		if (data != null && data instanceof RegionNode) {
			RegionNode city = (RegionNode) data;
			m_App.setCity(city, 0);
			m_App.setCity(city, 4);
			m_App.setCity(city, 3);
			m_App.setCity(city, 5);
			m_App.setCity(city, 6);
			m_App.setCity(city, 2);
			m_App.setCity(city, 7);
		}
		RegionNode target;
		if (m_App.getCityChoices().get(0) != null) {
			target = (RegionNode) m_App.getCityChoices().get(0);
		} else {
			int[] coords = {419031529, 143659566};
			target = new RegionNode((byte) 0, "京", "北京市", "13824", 110000, coords, (short) 0, (byte) 1, (byte) 1, (byte) 0);
		}
		boolean empty = target.AC == 0 && target.name == null;
		if (!empty) {
			updateWeather(target.AC);
			NaviManager.getInstance().getMap().setCenter(target.mapcoord[0], target.mapcoord[1]);
			NaviManager.getInstance().getMap().setZoom(7);
			NaviManager.getInstance().getMap().postInvalidate();
		}
		LayerManager.getInstance().scheduleUpdate(1500);
	}

	/**
	 * Moves to a fixed centre at zoom 15. onLocationUpdate treats this same coordinate pair as no
	 * saved centre and zooms to 7 on the first location.
	 */
	private void moveToDefaultCenter() {
		int x = 379697357;
		int y = 116613079;
		NaviManager.getInstance().getMap().setCenter(x, y);
		NaviManager.getInstance().getMap().setZoom(15);
		NaviManager.getInstance().getMap().postInvalidate();
		mapPanels.postRefreshPanels();
	}

	/**
	 * A non-empty "feeKey" is decrypted into AppState.cityId and reported as a zone key labelled
	 * {"value": key}. A missing key sets a fixed default, an empty one keeps the old value, and
	 * errors are only printed. The intent then goes to a new NaviIntentHandler: a data URI to
	 * handleUri, a "CHAT_ACTION__PARAMS" bundle to handleNaviIntent, otherwise the extras to
	 * handleNaviBundle. The return value says whether the intent was handled.
	 */
	private boolean handleThirdPartyIntent(Intent intent) {
		boolean sucess = false;
		Bundle b = intent.getExtras();
		if (b != null && b.containsKey("feeKey")) {
			try {
				if (!TextUtils.isEmpty(b.getString("feeKey"))) {
					AppState.cityId = DesCrypto.decryptWithDefaultKey(b.getString("feeKey"));
					ZoneKey zk = new ZoneKey(12, 1);
					JSONObject curZone = new JSONObject();
					curZone.put("value", b.getString("feeKey"));
					zk.setLabel(curZone.toString());
					ReportExecutor.getInstance().submit(zk);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			AppState.cityId = "KEY@API@FEE@Y_NORMAL";
		}
		intentHandler = new NaviIntentHandler(this);
		if (intent != null) {
			Uri uri = intent.getData();
			if (uri == null) {
				if (intent.getBundleExtra("CHAT_ACTION__PARAMS") != null) {
					sucess = intentHandler.handleNaviIntent(intent);
				} else {
					b = intent.getExtras();
					sucess = intentHandler.handleNaviBundle(b);
				}
			} else {
				sucess = intentHandler.handleUri(intent, uri);
			}
		}
		return sucess;
	}

	@Override
	public void onMapStatusChanged(int what, int arg) {
	}

	/**
	 * Taps are ignored in the meeting, home, company, 0x10000000 and 0x80000000 modes. A tap on
	 * empty map goes to the panels' top search, unless they block map taps. Route book items (type
	 * 2) select a plan. Other items become the last POI: type -1 as the own position with id -999
	 * and the accuracy text, any other type with its own name and id.
	 */
	@Override
	public void onTouch(OverlayItem overlay, MotionEvent me) {
		long state = MapNaviState.getState();
		if ((0x1000000L & state) > 0L || (0x4000000L & state) > 0L || (0x8000000L & state) > 0L
				|| (0x10000000L & state) > 0L || (state & 0x80000000L) > 0L) {
			return;
		}
		if (overlay == null) {
			if (mapPanels != null && !mapPanels.isMapTapBlocked()) {
				mapPanels.onTopSearchTouch(me);
			}
		} else {
			Log.d("maptouch", " ConfType = " + overlay.type + " , " + overlay.id);
			if (overlay.type == 2) {
				Log.d("maptouch", "Book 2 = ");
				NaviManager.getInstance().getNaviInterface().VNInterfaceSetBookIndex(overlay.id);
				mapPanels.getPlanDetailPanel().showCurrentPlan();
				return;
			}
			routeState.setGroupKey(-1);
			routeState.setActiveIndex(-1);
			if (overlay.type == -1) {
				StringBuilder builder = new StringBuilder();
				builder.append("我的位置");
				if (NaviManager.getInstance().getMapController().getDistanceText() != null) {
					builder.append(" 精确到").append(NaviManager.getInstance().getMapController().getDistanceText());
				}
				PoiBase myPos = new PoiBase(builder.toString(), null, null, overlay.x, overlay.y, -999);
				NaviManager.getInstance().setLastPoi(myPos);
				mapPanels.setMyPosVisible(true);
			} else {
				PoiBase display = new PoiBase(overlay.name, null, null, overlay.x, overlay.y, overlay.id);
				NaviManager.getInstance().setLastPoi(display);
				mapPanels.setMyPosVisible(false);
			}
			mapPanels.showPoiOnMap(true);
		}
	}

	/**
	 * The engine gets this handler before voice download starts. The last known location, taken
	 * from the application first and then from the service, goes to the panels as message 7. The
	 * saved centre is applied unless one of its coordinates is 0. State bit 2 is added after the
	 * first handleNaviAction. Night mode, the listeners and the launch intent follow, and the
	 * traffic button state is synced last with message 1048576 or 2097152.
	 */
	private void initMapLayers() {
		vnInterface = NaviManager.getInstance().getNaviInterface();
		vnInterface.setNavi_Handler(m_oHandler);
		vnInterface.VNInterfaceDownLoalVoiceFile();
		if (m_App != null) {
			m_App.reloadMapConfig();
		}
		Location location = null;
		if (m_App != null) {
			Location recent = m_App.getRecentLocation();
			if (recent == null) {
				if (m_App.getLocationService() != null) {
					location = m_App.getLocationService().getRecentLocation();
				}
			} else {
				location = recent;
			}
		}
		if (location != null) {
			sendPanelMessage(7, location);
		}
		PoiBase loadData = ((EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext()).getCenterPoint();
		if (loadData != null && loadData.x != 0 && loadData.y != 0) {
			mapView.setCenter(loadData.x, loadData.y);
		}
		MapNaviState.handleNaviAction(this);
		MapNaviState.addState(2);
		nightController = new NightModeController(this, m_oHandler);
		nightController.register();
		// 3 is AudioManager.STREAM_MUSIC, so the volume keys change the media stream.
		setVolumeControlStream(3);
		// When a last POI is left over, dialog 313 is shown unless verboseLog is on.
		if (AppState.lastPoi != null && !FeatureFlags.verboseLog) {
			showDialog(313);
		}
		mapView.addValueListener((OnValueListener) this);
		mapView.addTouchListener(this);
		mapView.getController().addStatusListener((MapStatusListener) this, com.evleria.maplet.mapex.MapController.STATUS_MASK_DEFAULT);
		NaviManager.getInstance().getMapInfo().clearNaviDisplay();
		Intent data = getIntent();
		if (data != null) {
			handleThirdPartyIntent(data);
		}
		if (mapView.getTrafInfoStat()) {
			sendPanelMessage(1048576);
		} else {
			sendPanelMessage(2097152);
		}
	}

	/**
	 * Works only after privacy acceptance. It compares the stored and current versions part by
	 * part as strings, up to the shorter length, and resets the intro flag when any stored part
	 * sorts below the current one. The current version is stored every time. When the intro flag
	 * is false, dialog 99 is shown and the method returns true.
	 */
	private boolean checkVersionIntro() {
		boolean re = false;
		if (FeatureFlags.isPrivacyAccepted()) {
			SharedPreferences sharedPref = getSharedPreferences("enavi_config", 0);
			if (sharedPref != null) {
				String lastVersion = sharedPref.getString("enavi_lastversion", "0");
				DeviceInfo mDeviceInfo = new DeviceInfo(this);
				String currentVersion = mDeviceInfo.getVersionString();
				String[] lastParts = lastVersion.split("\\.");
				String[] currentParts = currentVersion.split("\\.");
				int num = (lastParts.length <= currentParts.length) ? lastParts.length : currentParts.length;
				boolean isUnequal = false;
				if (num != 0) {
					for (int i = 0; i < num; ++i) {
						// The comparison is string order, not numeric order. From "1.9" to "1.10",
						// "9" is compared with "10" and sorts higher, so the intro is not reset;
						// from "1.2" to "1.3" it is reset.
						if (lastParts[i].compareTo(currentParts[i]) < 0) {
							isUnequal = true;
							break;
						}
					}
				} else {
					isUnequal = true;
				}
				SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
				if (isUnequal) {
					sharedPrefEditor.putBoolean("enavi_has_show_intrduce", false);
				}
				sharedPrefEditor.putString("enavi_lastversion", mDeviceInfo.getVersionString());
				sharedPrefEditor.commit();
				if (!sharedPref.getBoolean("enavi_has_show_intrduce", false)) {
					showDialog(99);
					re = true;
				}
			}
		}
		return re;
	}

	public void refreshFlags() {
		MapNaviState.handleNaviAction(this);
	}

	/**
	 * Starts the download and city list services. Unless the intro dialog was shown (verboseLog
	 * skips the intro check), it then either asks about GPS through dialog 123, when setting 39 is
	 * 0 and the GPS provider is off, or checks for app updates and voice data.
	 */
	private void startBackgroundServices() {
		startService(new Intent(this, DownloadService.class));
		Intent intent = new Intent("com.evleria.tools.CityListUpdateService");
		try {
			intent.setPackage(getPackageName());
			startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (FeatureFlags.verboseLog || !checkVersionIntro()) {
			if (m_App.getIntSettings().containsKey(39)
					&& ((Integer) m_App.getIntSettings().get(Integer.valueOf(39))).intValue() == 0
					&& !((LocationManager) getSystemService("location")).isProviderEnabled("gps")) {
				removeDialog(123);
				showDialog(123);
			} else {
				// The app update check is skipped while the traffic feature flag is on.
				if (!FeatureFlags.getTrafficEnabled()) {
					if (mapDownloader != null) {
						mapDownloader.cancelAppUpdate();
					}
					mapDownloader = new UpdateController(this, m_oHandler, 0, true);
					mapDownloader.checkAppUpdate();
				}
				checkOfflineDataReady();
			}
		}
	}

	/**
	 * Polls every 30 s from now. It cancels its timer once the active month is known; until then
	 * it launches the active days task whenever a network is available.
	 */
	private void startCityScan() {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (NaviManager.getInstance().getWiManager().getActiveMonth() != null) {
					timer.cancel();
				} else if (HttpHelper.isNetworkAvailable(NaviManager.getInstance().getContext())) {
					NaviManager.getInstance().getWjManager().launchActiveDaysTask();
				}
			}
		}, 0L, 30000L);
	}

	/**
	 * Starts the background update when enabled. It then requires text setting 28 to name a voice
	 * whose directory under TTS_DATA_DIR holds "Resource.irf". A missing or blank name, or a
	 * missing file, shows dialog 318 and returns false; verboseLog skips this check.
	 */
	private boolean checkOfflineDataReady() {
		if (FeatureFlags.isBackgroundUpdateEnabled()) {
			NaviManager.getInstance().startBackgroundUpdate(this);
		}
		String ttsVoice = (String) ((EnaviAplication) getApplication()).getTextSettings().get(28);
		boolean result;
		if (!FeatureFlags.verboseLog && (ttsVoice == null || ttsVoice.trim().equals("")
				|| !new File(TTSListActivity.TTS_DATA_DIR + ttsVoice, "Resource.irf").exists())) {
			showDialog(318);
			result = false;
		} else {
			result = true;
		}
		return result;
	}

	private void loadAd() {
		if (adManager == null) {
			adManager = AdManager.getInstance();
		}
		adManager.load(this, false);
	}

	/**
	 * Type 1 is ConnectivityManager.TYPE_WIFI, so only Wi-Fi counts, and CONNECTING is treated as
	 * connected.
	 */
	public boolean isNetworkConnected() {
		NetworkInfo.State network = ((ConnectivityManager) getSystemService("connectivity")).getNetworkInfo(1).getState();
		return network == NetworkInfo.State.CONNECTED || network == NetworkInfo.State.CONNECTING;
	}

	/**
	 * Message 257 runs the update and voice checks. Messages 773 and 24580 are consumed without
	 * action. Message 36868 checks location and network first.
	 */
	public boolean handleCommonMessage(Message msg, Activity act) {
		if (act == null || act.isFinishing()) {
			return false;
		}
		if (msg == null) {
			return false;
		}
		switch (msg.what) {
			case 257: {
				if (!FeatureFlags.getTrafficEnabled()) {
					if (mapDownloader != null) {
						mapDownloader.cancelAppUpdate();
					}
					mapDownloader = new UpdateController(act, m_oHandler, 0, true);
					mapDownloader.checkAppUpdate();
				}
				checkOfflineDataReady();
				return true;
			}
			case 773:
				return true;
			case 24580:
				return true;
			case 36868: {
				// With setting 39 at 0 and a location service present: not locating and no Wi-Fi
				// shows dialog 122, not locating with Wi-Fi shows 123, and locating without Wi-Fi
				// shows 124. Only locating with Wi-Fi goes on to the update check.
				if (m_App.getIntSettings().containsKey(39)
						&& ((Integer) m_App.getIntSettings().get(Integer.valueOf(39))).intValue() == 0
						&& ((EnaviAplication) getApplication()).getLocationService() != null) {
					boolean isLocating = ((EnaviAplication) getApplication()).getLocationService().isLocating();
					boolean isNetworkConnected = isNetworkConnected();
					if (!isLocating && !isNetworkConnected) {
						removeDialog(122);
						showDialog(122);
						return true;
					}
					if (!isLocating && isNetworkConnected) {
						removeDialog(123);
						showDialog(123);
						return true;
					}
					if (isLocating && !isNetworkConnected) {
						removeDialog(124);
						showDialog(124);
						return true;
					}
				}
				if (!FeatureFlags.getTrafficEnabled()) {
					if (mapDownloader != null) {
						mapDownloader.cancelAppUpdate();
					}
					mapDownloader = new UpdateController(act, m_oHandler, 0, true);
					mapDownloader.checkAppUpdate();
				}
				checkOfflineDataReady();
				return true;
			}
			default:
				return false;
		}
	}

	/**
	 * The first location sets the view once. In GPS-following idle mode the map centres there and
	 * event 3000501 is reported; in either mode the zoom drops to 7 when no saved centre exists.
	 * Every location removes waiting dialogs 1 and 2 and is passed to MapNaviState.handleLocation,
	 * whose result is returned. A null location returns false.
	 */
	public boolean onLocationUpdate(Location mLocation) {
		boolean result = false;
		if (mLocation != null) {
			if (MapNaviState.isGpsEnabled() && !FeatureFlags.verboseLog && (MapNaviState.getState() & 0x10L) == 0L
					&& (MapNaviState.getState() & 0x80L) == 0L) {
				if (firstLocationPending) {
					if (MapNaviState.isGpsEnabled()) {
						Point2 gps = new Point2();
						gps.x = (int) mLocation.getLongitude();
						gps.y = (int) mLocation.getLatitude();
						NaviManager.getInstance().getMap().getController().setCenterGeo(gps);
						RequestParams params = new RequestParams();
						params.append(MapConstants.getLocationSourceType(mLocation)).append((int) mLocation.getLongitude())
								.append((int) mLocation.getLatitude());
						NaviManager.getInstance().reportEvent(3000501, params);
					}
					// No saved centre means a null point, the pair moveToDefaultCenter uses, or
					// 0,0. The zoom is also kept while bit 0x10000000 is set.
					if ((m_App.getCenterPoint() == null
							|| m_App.getCenterPoint().x == 379697357 && m_App.getCenterPoint().y == 116613079
							|| m_App.getCenterPoint().x == 0 && m_App.getCenterPoint().y == 0)
							&& (MapNaviState.getState() & 0x10000000L) == 0L) {
						mapView.setZoom(7);
					}
					firstLocationPending = false;
				}
				mapView.postInvalidate();
			} else if (firstLocationPending) {
				if (m_App.getCenterPoint() == null
						|| m_App.getCenterPoint().x == 379697357 && m_App.getCenterPoint().y == 116613079
						|| m_App.getCenterPoint().x == 0 && m_App.getCenterPoint().y == 0) {
					mapView.setZoom(7);
				}
				firstLocationPending = false;
			}
			// Example: a fix timed 10 minutes after createTime gives 600000 ms, which is under
			// 1800000, and clears the flag.
			if (firstFixPending && mLocation.getTime() - createTime < 1800000L) {
				firstFixPending = false;
			}
			removeDialog(1);
			removeDialog(2);
			result = MapNaviState.handleLocation(this, mLocation);
		}
		return result;
	}

	/**
	 * Requires HttpHelper.mdn; without it, dialog 1794 is shown.
	 */
	private void startVoiceRecognition() {
		if (HttpHelper.mdn != null && !HttpHelper.mdn.equals("")) {
			NaviManager.getInstance().getShManager().setHandler(m_oHandler);
			NaviManager.getInstance().getShManager().startSistantLoad(this);
		} else {
			showDialog(1794);
		}
	}

	/**
	 * Shows a POI list passed in the "poi" extra. PoiResult entries are turned into their POIs,
	 * each given the result's distance. An empty list throws on get(0), and the outer catch turns
	 * that into a null list. The extras choose the group, item and planning mode; type 4 keeps
	 * layers on; entry 2 with a company POI starts navigation there. The state becomes 0x10008
	 * (65544).
	 */
	private void handlePoiListIntent(Intent intent) {
		Bundle b = intent.getExtras();
		if (b != null && b.containsKey("poi")) {
			ArrayList points = (ArrayList) b.getSerializable("poi");
			try {
				if (!(points.get(0) instanceof PoiBase)) {
					ArrayList converted = new ArrayList();
					try {
						for (int index = 0; index < points.size(); index++) {
							((PoiResult) points.get(index)).getPoi().distance = ((PoiResult) points.get(index)).getDistance();
							converted.add(((PoiResult) points.get(index)).getPoi());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// keeps the entries converted before a failure
					points = converted;
				}
			} catch (Exception e) {
				e.printStackTrace();
				points = null;
			}
			int type = b.getInt("PoiListType");
			int groupKey = b.getInt("PoiListItem");
			int result = b.getInt("PoiListEntry", -1);
			routeState.setPlanningMode(result);
			if (type != 4) {
				LayerManager.getInstance().setLayerEnabled(false);
			}
			routeState.setGroupKey(type);
			routeState.setActiveIndex(type);
			routeState.selectPoiInGroup(groupKey, type);
			routeState.storePois(points, groupKey);
			NaviManager.getInstance().getMapInfo().showSearchPois(0);
			if (result == 2 && AppState.companyPoi != null) {
				NaviManager.getInstance().getMapInfo().addPoiAndNavigate(AppState.companyPoi, 0);
			}
			MapNaviState.setState(65544L);
			MapNaviState.handleNaviAction(this);
		}
	}

	/**
	 * A null POI keeps the previous destination. Routing then starts from the current location,
	 * without requiring GPS.
	 */
	public void setEndPoi(PoiBase b) {
		if (b != null) {
			AppState.destPoi = b;
		}
		startPosToRoute(false);
	}

	private GemoPoint toGemoPoint(PoiBase poi) {
		return poi == null ? null : NaviManager.getInstance().getMapController().toGemoPoint(poi);
	}

	/**
	 * Puts back the state saved in ceTime by feature 8210 or startNavi, when one was saved, and
	 * then handles it.
	 */
	public void applyPendingFlags() {
		if (NaviManager.getInstance().getMapController().getCeTime() != 0L) {
			MapNaviState.setState(NaviManager.getInstance().getMapController().getCeTime());
		}
		MapNaviState.handleNaviAction(this);
	}

	/**
	 * Enabling releases a held lock before acquiring, so repeated enables hold it once. Disabling
	 * drops a held lock object, and a later enable creates a new one. Flag 10 is
	 * PowerManager.SCREEN_BRIGHT_WAKE_LOCK.
	 */
	private void setWakeLock(boolean enabled) {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService("power");
			if (pm != null) {
				wakeLock = pm.newWakeLock(10, getPackageName());
			}
		}
		if (wakeLock != null) {
			if (enabled) {
				if (wakeLock.isHeld()) {
					wakeLock.release();
				}
				wakeLock.acquire();
			} else if (wakeLock.isHeld()) {
				wakeLock.release();
				wakeLock = null;
			}
		}
	}

	/**
	 * Sets the anchor at the location and tells the panels. A route is requested only while
	 * markers are visible. The start is the own position placed in AppState.searchPoi, and the end
	 * is lastPoi or destPoi. Progress dialog 1281 is shown, and the engine is configured from
	 * settings 14 and 41 when GPS is inactive. Mode 0x10 loads drive data; other modes load
	 * walking data with 0x20000000.
	 */
	private void startNavFromLocation(Location mLocation) {
		if (mLocation != null) {
			GemoPoint loadData = new GemoPoint((int) mLocation.getLongitude(), (int) mLocation.getLatitude(),
					MapConstants.getLocationSourceType(mLocation), 5);
			NaviManager.getInstance().getDataLoader().setRoute(1, 1, 400000);
			NaviManager.getInstance().writeNavitoLog(" deal suc loc route _ 1");
			NaviManager.getInstance().getMapController().setAnchorPoint(loadData);
			NaviManager.getInstance().getMapActivity().sendPanelMessage(7, mLocation);
			PoiBase saveData = new PoiBase("我的位置", null, null, (int) mLocation.getLongitude(),
					(int) mLocation.getLatitude());
			if (NaviManager.getInstance().getMapController().isMarkersVisible()) {
				if (saveData != null) {
					AppState.searchPoi = saveData;
				}
				NaviManager.getInstance().writeNavitoLog(" deal suc loc route _ 2");
				GemoPoint gemoFrom = routeState.toGemoPoint(AppState.searchPoi);
				gemoFrom.SetMapFlowSource(NaviManager.getInstance().getDataLoader().getFlowType(),
						NaviManager.getInstance().getDataLoader().getSourceStartType());
				gemoFrom.SetGemoPointProcess(mLocation.getSpeed(), mLocation.getAccuracy(), mLocation.getBearing(),
						mLocation.getTime());
				GemoPoint gemoTo;
				if (AppState.lastPoi != null) {
					gemoTo = routeState.toGemoPoint(AppState.lastPoi);
				} else {
					gemoTo = routeState.toGemoPoint(AppState.destPoi);
				}
				if (gemoTo != null) {
					gemoTo.SetMapFlowSource(NaviManager.getInstance().getDataLoader().getFlowType(),
							NaviManager.getInstance().getDataLoader().getSourceEndType());
				}
				showDialog(1281);
				NaviManager.getInstance().getNaviInterface().setNavi_Handler(m_oHandler);
				if (!NaviManager.getInstance().getMapController().isGpsActive()) {
					NaviManager.getInstance().configureNaviByMode(
							((Integer) EnaviAplication.getInstance().getIntSettings().get(Integer.valueOf(14))).intValue(),
							((Integer) EnaviAplication.getInstance().getIntSettings().get(Integer.valueOf(41))).intValue() != 0);
				}
				// Without active GPS, old path data and the first waypoint on both sides are
				// removed before the new request.
				if (!routeState.isGpsActive()) {
					NaviManager.getInstance().getNaviInterface().VNInterfaceDeleteAllPathData();
					NaviManager.getInstance().getMapInfo().removeFirstWaypoint(false);
					NaviManager.getInstance().getMapInfo().removeFirstWaypoint(true);
				}
				if ((MapNaviState.getState() & 0x10L) > 0L) {
					NaviManager.getInstance().getNaviInterface().VNInterfaceLoadNaviData(16, gemoFrom, gemoTo);
				} else {
					NaviManager.getInstance().getNaviInterface().VNInterfaceLoadWalkData(gemoFrom, gemoTo, 536870912);
				}
			}
		}
	}

	/**
	 * Routes at once from a recent location. isGPS demands a location from the "gps" provider, and
	 * every call in this class passes false. Without a usable location it waits: it registers
	 * curLocReceiver, starts network location, shows dialog 1 or 2 and arms a timeout. Nothing
	 * happens when the application has no location service.
	 */
	private void startPosToRoute(boolean isGPS) {
		if (((EnaviAplication) getApplication()).getLocationService() != null) {
			Location mLocation = ((EnaviAplication) getApplication()).getRecentLocation();
			if (mLocation != null && (isGPS && mLocation.getProvider().equals("gps") || !isGPS)) {
				NaviManager.getInstance().writeNavitoLog(" startPos2Route = 1");
				startNavFromLocation(mLocation);
			} else {
				NaviManager.getInstance().writeNavitoLog(" startPos2Route = 2");
				IntentFilter mFilter = new IntentFilter();
				if (isGPS) {
					mFilter.addAction("gps_loc");
				}
				mFilter.addAction("cur_loc");
				if (!locReceiverRegistered) {
					LocalBroadcastManager.getInstance(this).registerReceiver(curLocReceiver, mFilter);
					locReceiverRegistered = true;
				}
				if (!isGPS) {
					((EnaviAplication) getApplication()).startCnetLocationService();
				}
				// The timeout index is int setting 26, or 0 when missing: 0 gives 30 s, 1 gives 60
				// s, 2 gives 120 s and 3 gives 180 s.
				long[] times = {30L, 60L, 120L, 180L};
				if (locationTimer != null) {
					locationTimer.cancel();
					locationTimer = null;
				}
				locationTimer = new Timer();
				if (isGPS) {
					removeDialog(1);
					showDialog(1);
				} else {
					removeDialog(2);
					showDialog(2);
				}
				int freqIdx = NaviManager.getInstance().getMapActivity().m_App.getIntSettings().containsKey(Integer.valueOf(26))
						? ((Integer) NaviManager.getInstance().getMapActivity().m_App.getIntSettings().get(Integer.valueOf(26))).intValue()
						: 0;
				// show the timeout dialog when no location arrives in time
				locationTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// Runs on the Timer thread, so the dialog work is posted through
						// dialogHandler; removeMessages keeps only one pending timeout message.
						if (locReceiverRegistered) {
							LocalBroadcastManager.getInstance(MapActivity.this).unregisterReceiver(curLocReceiver);
							locReceiverRegistered = false;
						}
						dialogHandler.removeMessages(0);
						dialogHandler.sendEmptyMessage(0);
					}
				}, times[freqIdx] * 1000L);
			}
		}
	}

	public void showLoadingDialog() {
		removeDialog(4);
		showDialog(4);
	}

	@Override
	protected void saveData() {
	}

	/**
	 * Clears navigation overlays, waypoints, engine data and the stored destination and via
	 * points. The state then becomes 3 when bit 2 was set, with panel message 6, or 1 otherwise.
	 * Bit 8 is added when GPS following was off; that is read before the state is replaced.
	 * Example: state 0x12 with GPS following off becomes 0xB.
	 */
	public void resetNavigation() {
		NaviManager.getInstance().getMapInfo().clearNaviDisplay();
		NaviManager.getInstance().getMapInfo().removeFirstWaypoint(false);
		NaviManager.getInstance().getMapInfo().removeFirstWaypoint(true);
		NaviManager.getInstance().getNaviInterface().VNInterfaceClearVNData();
		EnaviAplication applicationContext = (EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext();
		applicationContext.clearDestPoint();
		applicationContext.clearViaPoint();
		NaviManager.getInstance().getMapController().setRouteStep(-1);
		NaviManager.getInstance().getMapActivity().sendPanelMessage(3);
		long state = MapNaviState.getState();
		boolean gpsEnabled = MapNaviState.isGpsEnabled();
		if (0L < (state & 2L)) {
			MapNaviState.setState(3L);
			NaviManager.getInstance().getMapActivity().sendPanelMessage(6);
		} else {
			MapNaviState.setState(1L);
		}
		if (!gpsEnabled) {
			MapNaviState.addState(8);
		}
		NaviManager.getInstance().getMap().postInvalidate();
		NaviManager.getInstance().getMap().resetView();
	}

	/**
	 * Handles the own-position button. It turns on GPS following, or flips stateChanged when
	 * following is already on, and applies the controller's action code as city and weather. In
	 * the plain map mode it centres on the latest location; in modes 0x10 or 0x80 it redraws the
	 * car instead.
	 */
	private void handleLocateIntent() {
		boolean isLastLocation = true;
		NaviManager.getInstance().getMapActivity().sendPanelMessage(524288);
		long state = MapNaviState.getState();
		if (!MapNaviState.isGpsEnabled()) {
			MapNaviState.enableGps();
		} else {
			MapNaviState.stateChanged = !MapNaviState.stateChanged;
		}
		NaviManager.getInstance().getMap();
		int actionCode = NaviManager.getInstance().getMapController().getActionCode();
		if (actionCode != -1) {
			if (NaviManager.getInstance().getMapActivity() != null
					&& NaviManager.getInstance().getMapActivity().mapPanels != null
					&& NaviManager.getInstance().getMapActivity().mapPanels.getAutoInfoPanel() != null
					&& NaviManager.getInstance().getMapActivity().mapPanels.getAutoInfoPanel().getVisibility() == View.VISIBLE) {
				NaviManager.getInstance().getMapActivity().mapPanels.getAutoInfoPanel().setWeather(actionCode);
			}
			NaviManager.getInstance().getMapActivity().m_App.applyCityByCode(actionCode);
			NaviManager.getInstance().getMapActivity().mapPanels.postRefreshPanels();
		}
		// Bit 2 is added only outside modes 0x10, 0x80 and 0x400 and when it is not yet set.
		if ((0x10L & state) == 0L && (0x80L & state) == 0L && (2L & state) == 0L && (state & 0x400L) == 0L) {
			MapNaviState.addState(2);
		}
		long current = MapNaviState.getState();
		if ((0x400L & current) == 0L && (0x10L & current) == 0L && (0x80L & current) == 0L && (2L & current) > 0L) {
			// isLastLocation stays true only when the location comes from the location service's
			// recent location. In that case the map shows it, a toast marks it as the last known
			// one, and network location starts to get a new one.
			Location loc = null;
			EnaviAplication naviApplication = (EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext();
			if (naviApplication != null) {
				Location recent = naviApplication.getRecentLocation();
				if (recent != null) {
					loc = recent;
					isLastLocation = false;
				} else if (naviApplication.getLocationService() != null) {
					loc = naviApplication.getLocationService().getRecentLocation();
					if (loc == null) {
						loc = null;
						isLastLocation = false;
					}
				} else {
					isLastLocation = false;
				}
			} else {
				isLastLocation = false;
			}
			if (loc != null) {
				GemoPoint startPoint = new GemoPoint((int) loc.getLongitude(), (int) loc.getLatitude(),
						MapConstants.getLocationSourceType(loc), -1);
				NaviManager.getInstance().getMapActivity().sendPanelMessage(6);
				if (MapNaviState.isGpsEnabled()) {
					NaviManager.getInstance().getMapController().setAnchorPoint(startPoint);
					NaviManager.getInstance().getMap().getController().setCenterGeo(startPoint.m_mapPoint);
				}
				if (isLastLocation) {
					CustomToast.makeToast(NaviManager.getInstance().getMapActivity(), "显示上次位置，\n正在获取您的最新位置…",
							Toast.LENGTH_SHORT).show();
					((EnaviAplication) NaviManager.getInstance().getMapActivity().getApplication()).startCnetLocationService();
				}
			} else {
				CustomToast.makeToast(NaviManager.getInstance().getMapActivity(), "正在获取您的位置…", Toast.LENGTH_SHORT).show();
				((EnaviAplication) NaviManager.getInstance().getMapActivity().getApplication()).startCnetLocationService();
			}
		} else if ((0x10L & current) > 0L) {
			if (!MapNaviState.isGpsEnabled()) {
				MapNaviState.enableGps();
			}
			// In drive mode without navigation info, the car is redrawn when a start point exists.
			// With navigation info, a bound or anchor position with positive coordinates is
			// required.
			if (NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviInfo() == null) {
				if (NaviManager.getInstance().getMapController().getStartGemo() != null) {
					NaviManager.getInstance().getMapInfo().updateCarPosition(true, false);
				}
			} else {
				new GemoPoint();
				GemoPoint bud;
				if (NaviManager.getInstance().getNaviInterface().VNInterfaceGetBindPos() == null) {
					bud = NaviManager.getInstance().getMapController().getAnchorPoint();
				} else {
					GemoPoint budP = NaviManager.getInstance().getNaviInterface().VNInterfaceGetBindPos();
					bud = new GemoPoint(budP);
				}
				if (bud != null && bud.x > 0 && bud.y > 0) {
					NaviManager.getInstance().getMapInfo().updateCarPosition(true, false);
				}
			}
		} else if ((current & 0x80L) > 0L) {
			if (!MapNaviState.isGpsEnabled()) {
				MapNaviState.enableGps();
			}
			NaviManager.getInstance().getMapInfo().updateCarPosition(true, false);
		}
	}

	/**
	 * The flag pairs each registerReceiver with one unregisterReceiver; releaseResources
	 * unregisters.
	 */
	public void registerScreenReceiver() {
		if (!screenReceiverRegistered) {
			screenReceiverRegistered = true;
			IntentFilter systemKeyFilter = new IntentFilter();
			systemKeyFilter.addAction("android.intent.action.SCREEN_OFF");
			systemKeyFilter.addAction("android.intent.action.SCREEN_ON");
			systemKeyFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
			registerReceiver(systemKeyCode, systemKeyFilter);
		}
	}

	public void unregisterScreenReceiver() {
		if (screenReceiverRegistered) {
			unregisterReceiver(systemKeyCode);
			screenReceiverRegistered = false;
		}
	}

	public void setSystemKeyEnabled(boolean enable) {
		if (systemKeyCode != null) {
			systemKeyCode.setResumeTtsOnScreenOff(enable);
		}
	}

	public ENaviSystemKeyCode getSystemKeyCode() {
		return systemKeyCode;
	}

	/**
	 * Makes the next idle onResume restore the snapshot rather than reset.
	 */
	public void markNotRecovered() {
		notRecovered = false;
	}

	/**
	 * Does nothing until showFriendMarkers has built the list. It replaces one contact's marker.
	 * The old marker is found by its label, which is the first 5 characters plus "..." for longer
	 * names, and a new marker is inflated at the contact's cached position. With no cached
	 * position, or one at 0,0, the old marker is removed and none is added.
	 */
	public void addFriendMarker(ChatContact contact) {
		if (friendMarkers == null || friendMarkers.size() == 0) {
			return;
		}
		HelloMap map = NaviManager.getInstance().getMap();
		for (int i = 0; i < friendMarkers.size(); i++) {
			FriendMarkerHolder tmpfriendMarker = friendMarkers.get(i);
			if (tmpfriendMarker != null && (contact.getDisplayName().length() > 5
					? contact.getDisplayName().substring(0, 5) + "..." : contact.getDisplayName())
					.equals(tmpfriendMarker.nameText.getText().toString())) {
				NaviManager.getInstance().getMap().removeView(tmpfriendMarker.root);
				friendMarkers.remove(i);
				break;
			}
		}
		NaviManager.getInstance().getMap().invalidate();
		PoiBase poiBase = ChatHelper.poiCache.get(contact.getChatId());
		if (poiBase == null) {
			return;
		}
		GemoPoint point = new GemoPoint(poiBase.x, poiBase.y);
		if (point.x == 0 && point.y == 0) {
			return;
		}
		friendMarker = new FriendMarkerHolder();
		friendMarker.root = (RelativeLayout) LayoutInflater.from(NaviManager.getInstance().getMapActivity())
				.inflate(R.layout.grouper_map_headview, null);
		friendMarker.headIcon = (ImageView) friendMarker.root.findViewById(R.id.headicon);
		friendMarker.nameText = (TextView) friendMarker.root.findViewById(R.id.friendname);
		TextPaint paint = friendMarker.nameText.getPaint();
		friendMarker.headIconLayout = (LinearLayout) friendMarker.root.findViewById(R.id.headicon_layout);
		// The background shows own or friend by comparing the part of the JID before "@" with the
		// user's number; when no number is stored, no background is set.
		if (contact.getChatId() != null) {
			String[] acountJid = contact.getChatId().split("\\@");
			if (!TextUtils.isEmpty(AppState.routeConfig.getMdn())) {
				if (acountJid[0].equals(AppState.routeConfig.getMdn())) {
					friendMarker.headIconLayout.setBackgroundResource(R.drawable.chat_position_my);
				} else {
					friendMarker.headIconLayout.setBackgroundResource(R.drawable.chat_position_friend);
				}
			}
		}
		float nameTextWidth;
		if (!TextUtils.isEmpty(contact.getDisplayName())) {
			if (contact.getDisplayName().length() > 5) {
				friendMarker.nameText.setText(contact.getDisplayName().substring(0, 5) + "...");
				nameTextWidth = paint.measureText(contact.getDisplayName().substring(0, 5) + "...");
			} else {
				friendMarker.nameText.setText(contact.getDisplayName());
				nameTextWidth = paint.measureText(contact.getDisplayName());
			}
		} else {
			nameTextWidth = 0.0F;
		}
		// The horizontal offset is 3/32 of the label width: a 64 px label gives 6.
		map.addView(friendMarker.root,
				new MapLayoutParams(-2, -2, point.m_mapPoint, (int) (nameTextWidth * 3.0F / 32.0F), 0, 81));
		ChatHelper.loadRoundHeadImage(friendMarker.headIcon, contact.getAccount());
		map.postInvalidate();
		friendMarkers.add(friendMarker);
	}

	/**
	 * Starts a new list, so the old marker views must already be gone, as refreshFriendMarkers
	 * ensures. The meeting place goes first unless in mode 0x10. The contact matched by
	 * friendFilter is held back and drawn last; with isRemove set, the user's own contact is left
	 * out entirely.
	 */
	public void showFriendMarkers(ArrayList<ChatContact> items, boolean isRemove) {
		friendMarkers = new ArrayList<FriendMarkerHolder>();
		HelloMap map = NaviManager.getInstance().getMap();
		ChatContact skipped = null;
		if ((MapNaviState.getState() & 0x10L) <= 0L) {
			addMeetingMarker(meetingItem, map);
		}
		for (int i = 0; i < items.size(); i++) {
			ChatContact contact = items.get(i);
			// Example: with filter "my" and isRemove true, the own contact is skipped here and,
			// because isRemove is set, never drawn.
			if ("my".equals(friendFilter) && friendFilter != null) {
				if (contact.getChatId() != null) {
					String[] acount = contact.getChatId().split("\\@");
					if (!TextUtils.isEmpty(AppState.routeConfig.getMdn())
							&& acount[0].equals(AppState.routeConfig.getMdn())) {
						skipped = contact;
						continue;
					}
				}
			} else if (contact.getChatId().equals(friendFilter) && friendFilter != null) {
				skipped = contact;
				continue;
			}
			if (isRemove && contact.getChatId() != null) {
				String[] acount = contact.getChatId().split("\\@");
				if (!TextUtils.isEmpty(AppState.routeConfig.getMdn())
						&& acount[0].equals(AppState.routeConfig.getMdn())) {
					continue;
				}
			}
			addFriendMarkerAt(contact, map);
		}
		// the skipped marker is added last so that it is drawn on top
		if (skipped != null && !isRemove) {
			addFriendMarkerAt(skipped, map);
		}
	}

	/**
	 * Adds one marker at the contact's cached position; a contact without one, or at 0,0, gets
	 * none. The list must already exist.
	 */
	public void addFriendMarkerAt(ChatContact contact, HelloMap map) {
		PoiBase poiBase = ChatHelper.poiCache.get(contact.getChatId());
		if (poiBase == null) {
			return;
		}
		GemoPoint point = new GemoPoint(poiBase.x, poiBase.y);
		if (point.x == 0 && point.y == 0) {
			return;
		}
		friendMarker = new FriendMarkerHolder();
		friendMarker.root = (RelativeLayout) LayoutInflater.from(NaviManager.getInstance().getMapActivity())
				.inflate(R.layout.grouper_map_headview, null);
		friendMarker.nameLayout = (LinearLayout) friendMarker.root.findViewById(R.id.name_layout);
		friendMarker.headIconLayout = (LinearLayout) friendMarker.root.findViewById(R.id.headicon_layout);
		friendMarker.headIcon = (ImageView) friendMarker.root.findViewById(R.id.headicon);
		friendMarker.nameText = (TextView) friendMarker.root.findViewById(R.id.friendname);
		TextPaint paint = friendMarker.nameText.getPaint();
		if (contact.getChatId() != null) {
			String[] acountJid = contact.getChatId().split("\\@");
			if (!TextUtils.isEmpty(AppState.routeConfig.getMdn())) {
				if (acountJid[0].equals(AppState.routeConfig.getMdn())) {
					friendMarker.headIconLayout.setBackgroundResource(R.drawable.chat_position_my);
				} else {
					friendMarker.headIconLayout.setBackgroundResource(R.drawable.chat_position_friend);
				}
			}
		}
		float nameTextWidth;
		if (!TextUtils.isEmpty(contact.getDisplayName())) {
			if (contact.getDisplayName().length() > 5) {
				friendMarker.nameText.setText(contact.getDisplayName().substring(0, 5) + "...");
				nameTextWidth = paint.measureText(contact.getDisplayName().substring(0, 5) + "...");
			} else {
				friendMarker.nameText.setText(contact.getDisplayName());
				nameTextWidth = paint.measureText(contact.getDisplayName());
			}
		} else {
			nameTextWidth = 0.0F;
		}
		map.addView(friendMarker.root,
				new MapLayoutParams(-2, -2, point.m_mapPoint, (int) (nameTextWidth * 3.0F / 32.0F), 0, 81));
		ChatHelper.loadRoundHeadImage(friendMarker.headIcon, contact.getAccount());
		map.postInvalidate();
		friendMarkers.add(friendMarker);
	}

	/**
	 * Adds the meeting place marker at the integer coordinates held in author and source; "--" in
	 * either field means there is no place.
	 */
	public void addMeetingMarker(ShareItem meetingItem, HelloMap map) {
		if (meetingItem == null || "--".equals(meetingItem.author) || "--".equals(meetingItem.source)) {
			return;
		}
		GemoPoint point = new GemoPoint(Integer.parseInt(meetingItem.author), Integer.parseInt(meetingItem.source));
		if (point.x == 0 && point.y == 0) {
			return;
		}
		friendMarker = new FriendMarkerHolder();
		friendMarker.root = (RelativeLayout) LayoutInflater.from(NaviManager.getInstance().getMapActivity())
				.inflate(R.layout.grouper_map_headview, null);
		friendMarker.nameLayout = (LinearLayout) friendMarker.root.findViewById(R.id.name_layout);
		friendMarker.headIconLayout = (LinearLayout) friendMarker.root.findViewById(R.id.headicon_layout);
		friendMarker.headIcon = (ImageView) friendMarker.root.findViewById(R.id.headicon);
		friendMarker.nameText = (TextView) friendMarker.root.findViewById(R.id.friendname);
		TextPaint paint = friendMarker.nameText.getPaint();
		// Meeting markers show only the end-point background and the label.
		friendMarker.headIcon.setVisibility(View.GONE);
		friendMarker.headIconLayout.setBackgroundResource(R.drawable.chat_friend_position_end);
		float nameTextWidth;
		if (!TextUtils.isEmpty(meetingItem.link)) {
			if (meetingItem.link.length() > 5) {
				friendMarker.nameText.setText(meetingItem.link.substring(0, 5) + "...");
				nameTextWidth = paint.measureText(meetingItem.link.substring(0, 5) + "...");
			} else {
				friendMarker.nameText.setText(meetingItem.link);
				nameTextWidth = paint.measureText(meetingItem.link);
			}
		} else {
			nameTextWidth = 0.0F;
		}
		NaviManager.getInstance().getMap().addView(friendMarker.root,
				new MapLayoutParams(-2, -2, point.m_mapPoint, (int) (nameTextWidth * 3.0F / 32.0F), 0, 81));
		NaviManager.getInstance().getMap().postInvalidate();
		friendMarkers.add(friendMarker);
	}

	/**
	 * Removes overlay group 7 and all marker views, then redraws from the chat room's members.
	 * needSetCenter enters meeting state 0x1000008 unless the state is exactly 0x1000000, and then
	 * sets the title and checks members. needFitMarker fits the view to the members, and
	 * needCenterOnMe centres on the anchor.
	 */
	public void refreshFriendMarkers(boolean needSetCenter, boolean needFitMarker, boolean needCenterOnMe, boolean isRemove) {
		NaviManager.getInstance().getMapInfo().clearPoiOverlays(false, 7);
		if (friendMarkers != null && friendMarkers.size() != 0) {
			for (int i = 0; i < friendMarkers.size(); i++) {
				if (friendMarkers.get(i) != null) {
					NaviManager.getInstance().getMap().removeView(friendMarkers.get(i).root);
				}
			}
			NaviManager.getInstance().getMap().invalidate();
		}
		if (needSetCenter) {
			if (MapNaviState.getState() != 16777216L) {
				MapNaviState.setState(16777224L);
				MapNaviState.handleNaviAction(this);
			}
			NaviManager.getInstance().getMapActivity().sendPanelMessage(27);
			if (MapNaviState.getState() > 16777216L && meetingItem != null) {
				Message msg = new Message();
				msg.what = MapPanelManager.MSG_SET_TITLE;
				msg.obj = meetingItem.getLink();
				mapPanels.getHandler().sendMessage(msg);
			}
			Message msg = new Message();
			msg.what = MapPanelManager.MSG_CHECK_SHARE_MEMBER;
			mapPanels.getHandler().sendMessage(msg);
		}
		if (ChatRoomManager.getCurrentRoom() != null) {
			ArrayList members = ChatHelper.getGroupMembers(ChatRoomManager.getCurrentRoom().getRoom());
			// An empty member list only gets the own account with its location added; nothing is
			// drawn this round.
			if (members.size() == 0) {
				if (members.size() == 0) {
					members.add(ChatConfig.getAccountInfoWithLocation());
				}
			} else {
				ArrayList<ChatContact> tmp = new ArrayList<ChatContact>();
				for (int j = 0; j < members.size(); j++) {
					ChatContact contact = (ChatContact) members.get(j);
					PoiBase poiBase = ChatHelper.poiCache.get(contact.getChatId());
					// A member is kept when its position is cached and not 0,0, and it is either
					// the user or at most 30 s old. Example: a position 40 s old is dropped.
					if (poiBase != null && (contact.getChatId().equals(ChatConfig.getCurrentJid())
							|| System.currentTimeMillis() - poiBase.poitime <= 30000L)) {
						GemoPoint point = new GemoPoint(poiBase.x, poiBase.y);
						if (point.x != 0 || point.y != 0) {
							tmp.add((ChatContact) members.get(j));
						}
					}
				}
				if (MapNaviState.getState() > 16777216L) {
					Message msg = new Message();
					msg.what = MapPanelManager.MSG_SHOW_SHARE_LIST;
					msg.obj = tmp;
					mapPanels.getHandler().sendMessage(msg);
				}
				if (needFitMarker) {
					if (tmp != null && tmp.size() != 0) {
						fitMarkersInView(tmp);
					}
				} else if (needCenterOnMe && NaviManager.getInstance().getMapController().getAnchorPoint() != null) {
					NaviManager.getInstance().getMap().setCenter(NaviManager.getInstance().getMapController().getAnchorPoint().x,
							NaviManager.getInstance().getMapController().getAnchorPoint().y);
				}
				if (tmp != null || tmp.size() != 0) {
					showFriendMarkers(tmp, isRemove);
				}
			}
		}
	}

	public void setFriendMarker(FriendMarkerHolder marker) {
		friendMarker = marker;
	}

	public FriendMarkerHolder getFriendMarker() {
		return friendMarker;
	}

	/**
	 * Ends meeting tracking. GPS following is turned off only when message 261 turned it on, and
	 * the meeting bit is cleared. Panel message 28 is sent outside modes 0x10, 0x80, 0x100 and
	 * 0x400. The marker views are removed and the timer is stopped.
	 */
	public void stopFriendTracking() {
		friendEnabled = false;
		if (MapNaviState.isGpsEnabled() && !gpsWasEnabled) {
			MapNaviState.disableGps();
		}
		friendRoundCount = 0;
		friendActive = false;
		MapNaviState.clearState(16777216L);
		if ((MapNaviState.getState() & 0x10L) == 0L && (MapNaviState.getState() & 0x80L) == 0L
				&& (MapNaviState.getState() & 0x100L) == 0L && (MapNaviState.getState() & 0x400L) == 0L) {
			NaviManager.getInstance().getMapActivity().sendPanelMessage(28);
		}
		if (friendMarkers != null) {
			if (friendMarkers.size() != 0) {
				for (int i = 0; i < friendMarkers.size(); i++) {
					if (friendMarkers.get(i) != null) {
						NaviManager.getInstance().getMap().removeView(friendMarkers.get(i).root);
					}
				}
			}
			if (friendMarker != null) {
				if (friendMarker.headIcon != null) {
					friendMarker.headIcon = null;
				}
				if (friendMarker.nameText != null) {
					friendMarker.nameText = null;
				}
				if (friendMarker.root != null) {
					friendMarker.root = null;
				}
				if (friendMarker.headIconLayout != null) {
					friendMarker.headIconLayout = null;
				}
				friendMarker = null;
			}
			friendMarkers.clear();
			NaviManager.getInstance().getMap().invalidate();
		}
		if (friendTask != null) {
			friendTask.cancel();
			friendTask = null;
		}
		if (friendTimer != null) {
			friendTimer.cancel();
			friendTimer.purge();
			friendTimer = null;
		}
		if (friendTask == null) {
		}
		if (friendTimer == null) {
		}
	}

	/**
	 * Contacts without a cached position keep 0 in both arrays. When all latitudes are equal, the
	 * map centers on the own position, when there is one, instead of scaling.
	 */
	public void fitMarkersInView(ArrayList<ChatContact> items) {
		int[] latLongs = new int[items.size()];
		int[] longs = new int[items.size()];
		for (int i = 0; i < items.size(); i++) {
			ChatContact contact = items.get(i);
			PoiBase poiBase = ChatHelper.poiCache.get(contact.getChatId());
			if (poiBase != null) {
				GemoPoint point = new GemoPoint(poiBase.x, poiBase.y);
				latLongs[i] = point.y;
				longs[i] = point.x;
			}
		}
		int maxLat = maxValue(latLongs);
		int minLat = minValue(latLongs);
		int maxLong = maxValue(longs);
		int minLong = minValue(longs);
		RectPoint rp = new RectPoint();
		rp.m_RectMaxLat = maxLat;
		rp.m_RectMaxLon = maxLong;
		rp.m_RectMinLat = minLat;
		rp.m_RectMinLon = minLong;
		if (maxLat == minLat) {
			if (NaviManager.getInstance().getMapController().getAnchorPoint() != null)
				NaviManager.getInstance().getMap().setCenter(NaviManager.getInstance().getMapController().getAnchorPoint().x,
						NaviManager.getInstance().getMapController().getAnchorPoint().y);
		} else {
			// MapScaleHelper receives the bounding rectangle of all the markers.
			MapScaleHelper.getInstance().init(NaviManager.getInstance().getContext(), rp);
		}
	}

	/**
	 * An empty array returns Integer.MIN_VALUE.
	 */
	public static int maxValue(int[] array) {
		int maxValue = Integer.MIN_VALUE;
		for (int i = 0; i < array.length; i++) {
			if (array[i] > maxValue) {
				maxValue = array[i];
			}
		}
		return maxValue;
	}

	/**
	 * Starts from array[0], so the array must have an element; fitMarkersInView is only given
	 * non-empty lists.
	 */
	public static int minValue(int[] array) {
		int minValue = array[0];
		for (int i = 0; i < array.length; i++) {
			if (array[i] < minValue) {
				minValue = array[i];
			}
		}
		return minValue;
	}

	/**
	 * Used during navigation. Positions are requested now and every 30 s, message 261 ("false",
	 * arg1 1) is posted after each round, and one more is posted after 3 s. arg1 1 makes the
	 * redraw leave out the own contact.
	 */
	public void startNaviFriendTracking() {
		friendActive = true;
		friendEnabled = true;
		friendTask = new TimerTask() {
			@Override
			public void run() {
				Thread.currentThread().setName("FirendPosition_Navi");
				if (friendActive) {
					if (ChatRoomManager.getCurrentRoom() != null) {
						Chat_IMService mService = NaviManager.getInstance().getChatController().getChatService();
						if (mService != null && mService.getImClient().isLoggedIn()) {
							ChatHelper.requestPoi(ChatRoomManager.getCurrentRoom().getRoom());
						}
					}
					Message messageQ = new Message();
					messageQ.what = 261;
					messageQ.obj = "false";
					messageQ.arg1 = 1;
					m_oHandler.sendMessageDelayed(messageQ, 0L);
				}
			}
		};
		friendTimer = new Timer(true);
		friendTimer.schedule(friendTask, 0L, 30000L);
		if (ChatRoomManager.getCurrentRoom() != null) {
			Chat_IMService mService = NaviManager.getInstance().getChatController().getChatService();
			if (mService != null && mService.getImClient().isLoggedIn()) {
				ChatHelper.requestPoi(ChatRoomManager.getCurrentRoom().getRoom());
			}
		}
		Message messageQ = new Message();
		messageQ.what = 261;
		messageQ.obj = "false";
		messageQ.arg1 = 1;
		m_oHandler.sendMessageDelayed(messageQ, 3000L);
	}

	/**
	 * A new area code from the map is applied as the city only when the map level is known
	 * (non-zero) and differs; the search panel's city name is then refreshed.
	 */
	@Override
	public void onValue(int codeType, String id) {
		int current = NaviManager.getInstance().getMapController().getMapLevel();
		if (current != 0 && current != codeType) {
			m_App.applyCityByCode(codeType);
			mapPanels.getSearchPanel().refreshCityName();
		}
	}

	/**
	 * Permission results go to the panels only.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (mapPanels.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
		}
	}

	/**
	 * Runs the login checks off the main thread. The result is always null, and the post step is
	 * skipped only for a cancelled task.
	 */
	class StartupTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			return runInBackground(params);
		}

		@Override
		protected void onPostExecute(Object o) {
			finishPost((String) o);
		}

		protected void finishPost(String result) {
			if (!isCancelled()) {
				super.onPostExecute(result);
			}
		}

		protected String runInBackground(Object... params) {
			String loginState = LoginController.requestLoginState();
			// A reply containing "error=" on a CDMA network sets HttpHelper.cxcc to "0";
			// openBuyPage uses that value to pick BuyActivity.
			if (loginState != null && loginState.contains("error=")) {
				if (LoginController.isCdmaNetwork()) {
					HttpHelper.cxcc = "0";
				}
			} else if (loginState != null && !"".equals(loginState)) {
				ThreadAddIntegralData.addIntegral("3020002", null, null);
			}
			// With a stored number other than "null", the record manager login starts with mode
			// 589861, the value MessageHandler answers with startFriendTimer, and car info is
			// loaded.
			if (HttpHelper.mdn != null && !TextUtils.isEmpty(HttpHelper.mdn) && !"null".equals(HttpHelper.mdn)) {
				NaviManager.getInstance().getRecordManager().setHandlerAndMode(m_oHandler, 589861);
				NaviManager.getInstance().getRecordManager().checkAndStartLogin(MapActivity.this);
				CarInfoLoader.loadCarInfo();
			}
			return null;
		}
	}

	/** The meeting's place in a group navigation, while one is set: its name and coordinates. */
	public static class MeetingPlace {
		public String name;
		public String x;
		public String y;
	}

	private MeetingPlace meetingPlace = null;

	public MeetingPlace getMeetingPlace() {
		return meetingPlace;
	}

	/** A member picked in the meeting list: only that member's marker is shown. */
	public void selectMember(ChatContact member) {
		friendFilter = member.getChatId();
		refreshFriendMarkers(false, false, false, false);
	}

	/**
	 * Views of one marker. nameLayout is set only by addFriendMarkerAt and addMeetingMarker, and
	 * stopFriendTracking nulls the views of the last marker.
	 */
	public static class FriendMarkerHolder {
		public RelativeLayout root = null;
		public LinearLayout headIconLayout = null;
		public LinearLayout nameLayout = null;
		public ImageView headIcon = null;
		public TextView nameText = null;
	}

	/**
	 * handleMsg passes each message down a chain and stops at the first handler that consumes it.
	 * The order is login, intro, update, progress, TTS voice, handleCommonMessage, the engine's
	 * path data, navigation, TTS dialogs, route, assistant, and then the local switch. This order
	 * decides which handler owns a message code that several of them know.
	 */
	class MessageHandler extends ActivityHandler {
		public MessageHandler(Activity activity) {
			this.m_oAct = activity;
		}

		@Override
		public boolean handleMsg(Message msg) {
			if (m_oAct == null || m_oAct.isFinishing()) {
				return false;
			}
			if (LoginController.handleMessage(msg, m_oAct, m_oHandler)) {
				return true;
			} else if (IntroManager.handleDialogMessage(msg, m_oAct)) {
				return true;
			} else if (IntroManager.handleMessage(msg, m_oAct)) {
				return true;
			} else if (UpdateController.handleUpdateMessage(msg, m_oAct, m_oHandler)) {
				return true;
			} else if (UpdateController.handleProgressMessage(msg, m_oAct)) {
				return true;
			} else if (TtsVoiceManager.handleMessage(msg, m_oAct)) {
				return true;
			} else if (handleCommonMessage(msg, m_oAct)) {
				return true;
			} else if (VNInterface.handleMessageGetData(msg, m_oAct, NaviManager.getInstance().getNaviInterface())) {
				NaviManager.getInstance().getMapController().setNaviRunning(false);
				NaviManager.getInstance().getMapController().setNavigating(false);
				EnaviAplication aplication = (EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext();
				// arg1 11 (logged as success during navigation): the endpoints are set again and
				// guidance starts at the first line point with speed 40. Outside mode 0x80, route
				// start 10 is also set.
				if (msg.what == 1280 && msg.arg1 == 11) {
					NaviManager.getInstance().writeNaviPathLog(" MapActivity toMath NHandler Navi what is Type_Path and arg1 is Success innavi ");
					if (AppState.searchPoi != null) {
						NaviManager.getInstance().getMapController().setStartFromPoi(AppState.searchPoi);
					}
					if (AppState.lastPoi != null) {
						NaviManager.getInstance().getMapController().setEndFromPoi(AppState.lastPoi);
					} else if (AppState.destPoi != null) {
						NaviManager.getInstance().getMapController().setEndFromPoi(AppState.destPoi);
					}
					mapPanels.getHandler().sendEmptyMessage(8);
					NaviManager.getInstance().setLastPoi((PoiBase) null);
					NaviManager.getInstance().getMapController().setNaviRunning(true);
					GemoPoint loadData;
					if ((MapNaviState.getState() & 0x80L) > 0L) {
						NaviManager.getInstance().writeNaviPathLog(" MapActivity toMath NHandler Navi what is Type_Path and arg1 is Success innavi GetMapStatus is sim");
						NaviManager.getInstance().getNaviInterface().VNInterfaceStopVN();
						NaviManager.getInstance().getMapInfo().addNaviLine();
						loadData = (GemoPoint) NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviLine().get(0);
						loadData.m_Speed = 40.0;
						NaviManager.getInstance().getMap().setCenter(loadData.x, loadData.y);
					} else {
						NaviManager.getInstance().writeNaviPathLog(" MapActivity toMath NHandler Navi what is Type_Path and arg1 is Success innavi GetMapStatus is not sim");
						NaviManager.getInstance().getNaviInterface().VNInterfaceStopVN();
						NaviManager.getInstance().getMapInfo().addNaviLine();
						loadData = (GemoPoint) NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviLine().get(0);
						loadData.m_Speed = 40.0;
						NaviManager.getInstance().getMap().setCenter(loadData.x, loadData.y);
						routeState.setRouteStart(10);
					}
					applyNaviStart(loadData);
				} else if (msg.what == 1280 && msg.arg1 == 12) {
					NaviManager.getInstance().writeNaviPathLog(" MapActivity toMath NHandler Navi what is Type_Path and arg1 is canceed innavi");
					mapPanels.getHandler().sendEmptyMessage(8);
					NaviManager.getInstance().setLastPoi((PoiBase) null);
					mapPanels.refreshButtons();
					NaviManager.getInstance().getMapInfo().exitNavi(true);
					if (!NaviManager.getInstance().getNaviInterface().VNInterfaceNaviPathRun()) {
						AppState.lastPoi = null;
						AppState.destPoi = null;
						AppState.searchPoi = null;
					}
					if (NaviManager.getInstance().getMapController().isRecordingRoute()) {
						NaviManager.getInstance().getMapController().setRecordingRoute(false);
						NaviManager.getInstance().getMapController().swapEndpoints();
					}
					NaviManager.getInstance().getSearchTask().cancel();
					NaviManager.getInstance().getMapController().setPending(false);
					NaviManager.getInstance().getMapController().setRouteStep(-1);
					AppState.tempPoi = null;
					mapPanels.getHandler().sendEmptyMessage(24);
					mapPanels.getHandler().sendEmptyMessage(1);
				} else if (msg.what == 1280 && msg.arg1 == 1) {
					NaviManager.getInstance().writeNaviPathLog(" MapActivity toMath NHandler Navi what is Type_Path and arg1 is pathfind success");
					NaviManager.getInstance().writeNavitoLog("路线计算完成");
					NaviManager.getInstance().getMapController().setCalculating(false);
					String warnmsg = VNInterface.GetInstance().VNInterfaceGetLimitWord(-1);
					if (!TextUtils.isEmpty(warnmsg)) {
						Toast.makeText(MapActivity.this, warnmsg, Toast.LENGTH_LONG).show();
					}
					if (AppState.destPoi == null || AppState.searchPoi == null) {
						NaviManager.getInstance().writeNaviPathLog(" MapActivity toMath NHandler Navi what is Type_Path and arg1 is pathfind success : endpoi startpoi is null");
						return true;
					}
					NaviManager.getInstance().writeNaviPathLog(" MapActivity toMath NHandler Navi what is Type_Path and arg1 is pathfind success NO.1");
					if (!MapNaviState.isRouteActive()) {
						if (NaviManager.getInstance().getMapController().getSubIndex() != -1) {
							EnaviAplication.getInstance().saveIntSetting(41, NaviManager.getInstance().getMapController().getSubIndex());
						}
						NaviManager.getInstance().getMapController().setSubIndex(-1);
					}
					if ((NaviManager.getInstance().getMapActivity().mapPanels.getFlags() & 0x20000L) > 0L) {
						NaviManager.getInstance().getMapActivity().mapPanels.clearFlags(131072L);
					}
					NaviManager.getInstance().writeNaviPathLog(" MapActivity toMath NHandler Navi what is Type_Path and arg1 is pathfind success NO.2");
					NaviManager.getInstance().getMapController().resetCeTime();
					NaviManager.getInstance().getMapController().setStartFromPoi(AppState.searchPoi);
					if (AppState.lastPoi != null) {
						NaviManager.getInstance().getMapController().setEndFromPoi(AppState.lastPoi);
					} else {
						NaviManager.getInstance().getMapController().setEndFromPoi(AppState.destPoi);
					}
					AppState.lastPoi = null;
					PoiBase search = NaviManager.getInstance().getMapController().getStartPoi();
					PoiBase dest = NaviManager.getInstance().getMapController().getEndPoi();
					NaviManager.getInstance().getMapController().setAltEndpoints(search, dest);
					NaviManager.getInstance().getMapController().setPending(true);
					NaviManager.getInstance().getMapController().setRecordingRoute(false);
					long flags = MapNaviState.getState();
					if (!MapNaviState.isRouteActive()) {
						// Outside an active route with no mode bit set, preview bit 0x20 is added
						// and the flags are read again, so the route book branch below is taken.
						if ((0x20L & flags) == 0L && (0x100L & flags) == 0L && (flags & 0x10L) == 0L && (0x80L & flags) == 0L) {
							MapNaviState.addState(32);
							flags = MapNaviState.getState();
						}
						NaviManager.getInstance().getMapController().buildNaviRouteList();
					}
					if ((0x100L & MapNaviState.getState()) > 0L) {
						MapNaviState.clearState(256L);
					}
					if ((0x40L & flags) > 0L) {
						NaviManager.getInstance().writeNaviPathLog(" MapActivity toMath NHandler Navi what is Type_Path and arg1 is pathfind success status is MAP_MODE_NV_PV");
						NaviManager.getInstance().getMapController().setRouteType(0);
						MapNaviState.handleNaviAction((MapActivity) m_oAct);
					} else if ((0x20L & flags) > 0L) {
						NaviManager.getInstance().writeNaviPathLog(" MapActivity toMath NHandler Navi what is Type_Path and arg1 is pathfind success status is MAP_MODE_ROUTEBOOK");
						NaviManager.getInstance().getMapController().setRouteType(0);
						NaviManager.getInstance().getMapController().resetRouteBookIndex();
						NaviManager.getInstance().getNaviInterface().VNInterfaceSetRouteSumInfoSize(NaviManager.getInstance().getMapController().getNextId() + 1);
						// With no route book, every navigation bit in flags is dropped and
						// handling of the message ends.
						if (NaviManager.getInstance().getNaviInterface().VNIntefaceGetRouteBook() == null) {
							if ((0x20L & flags) > 0L) {
								MapNaviState.clearState(32L);
							}
							if ((flags & 0x10L) > 0L) {
								MapNaviState.clearState(16L);
							}
							if ((0x80L & flags) > 0L) {
								MapNaviState.clearState(128L);
							}
							if ((0x20000000L & flags) > 0L) {
								MapNaviState.clearState(536870912L);
							}
							if ((flags & 0x40000000L) > 0L) {
								MapNaviState.clearState(1073741824L);
							}
							return true;
						}
						// Example: nextId 10 with a book of 5 entries sets the summary size to 11
						// and nextId to 17.
						NaviManager.getInstance().getMapController().setNextId(NaviManager.getInstance().getMapController().getNextId() + 2
								+ NaviManager.getInstance().getNaviInterface().VNIntefaceGetRouteBook().m_RouteBookSumInfoSize);
						NaviManager.getInstance().getMapController().setRouteStep(-1);
						NaviManager.getInstance().getMapController().setRouteHidden(true);
						NaviManager.getInstance().getMapInfo().showRoutes();
						mapPanels.getHandler().sendEmptyMessage(20);
						MapScaleHelper.getInstance().init(m_oAct, vnInterface.VNInterfaceGetRect(1));
					} else if ((0x80L & flags) > 0L) {
						NaviManager.getInstance().writeNaviPathLog(" MapActivity toMath NHandler Navi what is Type_Path and arg1 is pathfind success status is MAP_MODE_NV_SIM");
						NaviManager.getInstance().getMapController().setRouteType(0);
						removeDialog(1281);
						MapNaviState.setState(128L);
						MapNaviState.handleNaviAction((MapActivity) m_oAct);
					} else if ((flags & 0x10L) > 0L) {
						NaviManager.getInstance().writeNaviPathLog(" MapActivity toMath NHandler Navi what is Type_Path and arg1 is pathfind success status is MAP_MODE_NV");
						NaviManager.getInstance().getMapController().setRouteType(0);
						MapNaviState.setState(16L);
						MapNaviState.handleNaviAction((MapActivity) m_oAct);
					} else if ((0x40000L & flags) > 0L) {
						NaviManager.getInstance().getMapController().setRouteType(2);
						NaviManager.getInstance().getMapController().resetRouteBookIndex();
						NaviManager.getInstance().getNaviInterface().VNInterfaceSetRouteSumInfoSize(NaviManager.getInstance().getMapController().getNextId() + 1);
						NaviManager.getInstance().getMapController().setNextId(NaviManager.getInstance().getMapController().getNextId() + 2
								+ NaviManager.getInstance().getNaviInterface().VNInterfaceGetWalkNaviGuide().size());
						NaviManager.getInstance().getMapController().setRouteHidden(true);
						removeDialog(1281);
						MapNaviState.setState(262144L);
						MapNaviState.handleNaviAction((MapActivity) m_oAct);
					} else if ((0x20000000L & flags) > 0L) {
						NaviManager.getInstance().getMapController().setRouteType(2);
						MapNaviState.setState(536870912L);
						MapNaviState.handleNaviAction((MapActivity) m_oAct);
					} else if ((flags & 0x40000000L) > 0L) {
						NaviManager.getInstance().getMapController().setRouteType(2);
						MapNaviState.setState(1073741824L);
						MapNaviState.handleNaviAction((MapActivity) m_oAct);
					}
				} else if (msg.what == 1280 && (msg.arg1 == 2 || msg.arg1 == 3 || msg.arg1 == 4 || msg.arg1 == 7
						|| msg.arg1 == 8 || msg.arg1 == 9 || msg.arg1 == 5 || msg.arg1 == 6)) {
					routeState.restoreSavedIndex();
					NaviManager.getInstance().writeNaviPathLog(" MapActivity toMath NHandler Navi what is Type_Path and arg1 is errror = "
							+ msg.arg1 + " pathtype = " + vnInterface.VNInterfaceGetPathType());
					if (vnInterface.VNInterfaceGetPathType() == 2) {
						mapPanels.getHandler().sendEmptyMessage(8);
						NaviManager.getInstance().setLastPoi((PoiBase) null);
						NaviManager.getInstance().getMapController().setNaviRunning(true);
						if (msg.arg1 == 4) {
							Toast.makeText(m_oAct, "网络连接失败,继续上次导航!", Toast.LENGTH_LONG).show();
						} else if (msg.arg1 == 3) {
							Toast.makeText(m_oAct, "路线计算失败,继续上次导航!", Toast.LENGTH_LONG).show();
						}
						mapPanels.getHandler().sendEmptyMessage(1);
						mapPanels.refreshButtons();
						GemoPoint loadData = (GemoPoint) NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviLine().get(0);
						loadData.m_Speed = 40.0;
						NaviManager.getInstance().getMap().setCenter(loadData.x, loadData.y);
						applyNaviStart(loadData);
						return true;
					}
					if (NaviManager.getInstance().getSearchTask() != null) {
						NaviManager.getInstance().getSearchTask().cancel();
					}
					NaviManager.getInstance().getMapController().setPathFailed(true);
					NaviManager.getInstance().getMapController().setSubIndex(-1);
					if (!NaviManager.getInstance().getNaviInterface().VNInterfaceNaviPathRun()) {
						AppState.lastPoi = null;
						AppState.destPoi = null;
						AppState.searchPoi = null;
					}
					if (NaviManager.getInstance().getMapController().isRecordingRoute()) {
						NaviManager.getInstance().getMapController().setRecordingRoute(false);
						NaviManager.getInstance().getMapController().swapEndpoints();
					}
					if (0L < (MapNaviState.getState() & 0x10L)) {
						MapNaviState.clearState(16L);
						NaviManager.getInstance().writeNaviPathLog(" MapActivity toMath NHandler Navi what is Type_Path remove  nv");
					} else if (0L < (MapNaviState.getState() & 0x80L)) {
						MapNaviState.clearState(128L);
						MapNaviState.addState(32);
						NaviManager.getInstance().writeNaviPathLog(" MapActivity toMath NHandler Navi what is Type_Path remove  sim add text");
					} else if (0L < (MapNaviState.getState() & 0x100L)) {
						NaviManager.getInstance().writeNaviPathLog(" MapActivity toMath NHandler Navi what is Type_Path remove start");
						MapNaviState.clearState(256L);
					}
					if (NaviManager.getInstance().getMapController().isGpsActive() && (0x20L & MapNaviState.getState()) == 0L) {
						NaviManager.getInstance().writeNaviPathLog(" MapActivity toMath NHandler Navi what is Type_Path add text");
						MapNaviState.addState(32);
					}
					NaviManager.getInstance().getMapController().setPending(false);
					NaviManager.getInstance().getMapController().setRouteStep(-1);
					AppState.tempPoi = null;
					mapPanels.getHandler().sendEmptyMessage(24);
					mapPanels.getHandler().sendEmptyMessage(1);
				}
				return true;
			} else if (handleNaviMessage(msg, m_oAct, NaviManager.getInstance().getNaviInterface())) {
				return true;
			} else if (TtsMessageController.dispatchDialog(msg, m_oAct)) {
				// TTS dialog messages 1541 and 1537 also drop bits 0x10 and 0x100.
				if (msg.what == 1541 || msg.what == 1537) {
					if ((MapNaviState.getState() & 0x10L) > 0L) {
						MapNaviState.clearState(16L);
					}
					if (0L < (MapNaviState.getState() & 0x100L)) {
						MapNaviState.clearState(256L);
					}
				}
				return true;
			} else if (handleRouteMessage(msg, m_oAct)) {
				return true;
			} else if (SistantMessageHandler.handleMessage(msg, m_oAct, m_oHandler)) {
				return true;
			}
			switch (msg.what) {
				case 259:
					if (msg.obj instanceof Integer) {
						updateWeather(((Integer) msg.obj).intValue());
					}
					break;
				case 260:
					break;
				// Message 261 with "true" turns GPS following on when it is off, remembering that
				// in gpsWasEnabled for stopFriendTracking, and then redraws with centring and
				// fitting. Any other value only redraws. arg1 1 leaves out the own contact.
				case 261:
					if (msg.obj != null && ((String) msg.obj).equals("true")) {
						if (!MapNaviState.isGpsEnabled()) {
							gpsWasEnabled = false;
							MapNaviState.enableGps();
						}
						if (friendEnabled) {
							if (msg.arg1 == 1) {
								refreshFriendMarkers(true, true, false, true);
							} else {
								refreshFriendMarkers(true, true, false, false);
							}
						}
					} else if (friendEnabled) {
						if (msg.arg1 == 1) {
							refreshFriendMarkers(false, false, false, true);
						} else {
							refreshFriendMarkers(false, false, false, false);
						}
					}
					return true;
				// Message 262 first stores the anchor as the user's cached position, so the own
				// marker follows it. It then redraws, centring on the user while GPS following is
				// on.
				case 262: {
					GemoPoint point = NaviManager.getInstance().getMapController().getAnchorPoint();
					if (point != null) {
						PoiBase base = new PoiBase("", "", point.x, point.y);
						ChatHelper.poiCache.put(ChatConfig.getCurrentJid(), base);
					}
					if (MapNaviState.isGpsEnabled()) {
						if (friendEnabled) {
							if (msg.arg1 == 1) {
								refreshFriendMarkers(false, false, true, true);
							} else {
								refreshFriendMarkers(false, false, true, false);
							}
						}
					} else if (friendEnabled) {
						if (msg.arg1 == 1) {
							refreshFriendMarkers(false, false, false, true);
						} else {
							refreshFriendMarkers(false, false, false, false);
						}
					}
					return true;
				}
				// The route preview check comes first and shows dialog 6; otherwise mode 0x10
				// shows dialog 5.
				case 263:
					if ((MapNaviState.getState() & 0x20L) > 0L && NaviManager.getInstance().getMapController().isNaviDestChanged()) {
						showDialog(6);
						break;
					}
					if ((MapNaviState.getState() & 0x10L) > 0L && NaviManager.getInstance().getMapController().isNaviDestChanged()) {
						showDialog(5);
					}
					break;
				case 2305:
					applyCityChoice(msg.obj);
					break;
				case 2306:
					if (MapNaviState.isGpsEnabled()) {
						MapNaviState.disableGps();
					}
					moveToDefaultCenter();
					break;
				// Search results open PoiList; flag 67108864 is FLAG_ACTIVITY_CLEAR_TOP. The
				// search keyword, when set, is added to history.
				case 3858: {
					Intent intent = new Intent();
					intent.setClass(MapActivity.this, PoiList.class);
					intent.putExtra("entry", "SearchPoi");
					intent.putExtra("PoiListType", 0);
					routeState.setPlanningMode(3);
					NaviManager.getInstance().getMapController().setSelectedPois((ArrayList) msg.obj);
					intent.setFlags(67108864);
					Bundle data = msg.getData();
					String searchKey = (String) data.get("searchKey");
					String activityFrom = (String) data.get("acitivityFrom");
					intent.putExtra("pois", (ArrayList) msg.obj);
					intent.putExtra("searchKey", searchKey);
					intent.putExtra("activityFrom", activityFrom);
					startActivityForResult(intent, 0);
					if (!TextUtils.isEmpty(AppState.keyword)) {
						m_App.addSearchHistory(AppState.keyword);
					}
					break;
				}
				// A String obj is shown as a toast; any other obj is read as a dialog id, which is
				// removed and shown afresh.
				case 3859:
					if (msg.obj instanceof String) {
						CustomToast.makeToast((Context) m_oAct, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					} else {
						m_oAct.removeDialog(Integer.parseInt(msg.obj.toString()));
						m_oAct.showDialog(Integer.parseInt(msg.obj.toString()));
					}
					break;
				case 3867:
					MapDialogs.startNavigation(MapActivity.this);
					return true;
				case 3868:
					MapDialogs.startNavigationOrOptions(MapActivity.this);
					return true;
				case 3872:
					handleLocateIntent();
					return true;
				case 3873:
					NaviManager.getInstance().writeNavitoLog("MapActivity 显示 gps dialog");
					mapPanels.getHandler().sendMessage(mapPanels.getHandler().obtainMessage(MapPanelManager.MSG_FIX_STATE, 0, 0));
					showDialog(316);
					return true;
				case 3874:
					NaviManager.getInstance().writeNavitoLog("MapActivity 关闭  gps dialog");
					removeDialog(316);
					return true;
				case 3875:
					mapPanels.getPlanDetailPanel().resetPlans();
					return true;
				// Message 8196 opens a feature directly, and unknown codes return false. Message
				// 8197 opens it only when its fee value is "0", otherwise it opens the buy page
				// with the code as request code; unknown codes are consumed.
				case 8196:
					switch ((Integer) msg.obj) {
						case 8206:
							openTrafficInfo();
							return true;
						case 8207:
							openSatelliteTiles();
							return true;
						case 8208:
							openBusPlan();
							return true;
						case 8209:
							openVoiceRecognition();
							return true;
						case 8210:
							startNavi();
							return true;
						case 8213:
							onFeatureZoomOut();
							return true;
						case 8214:
							onFeatureZoomIn();
							return true;
						case 8215:
							openTrafficRoute();
							return true;
						case 8216:
							openProvinceList();
							return true;
						case 8218:
							startNaviToDestination();
							return true;
						default:
							return false;
					}
				case 8197: {
					FeeFunctionPoint feeConfig = NaviManager.getInstance().getFeeHelper();
					switch ((Integer) msg.obj) {
						case 8206:
							if ("0".equals(feeConfig.getFeeTraffic())) {
								openTrafficInfo();
							} else {
								openBuyPage(msg);
							}
							return true;
						case 8207:
							if ("0".equals(feeConfig.getFeeSatellite())) {
								openSatelliteTiles();
							} else {
								openBuyPage(msg);
							}
							return true;
						case 8208:
							if ("0".equals(feeConfig.getFeeBusRoute())) {
								openBusPlan();
							} else {
								openBuyPage(msg);
							}
							return true;
						case 8209:
							if ("0".equals(feeConfig.getFeeSecretary())) {
								openVoiceRecognition();
							} else {
								openBuyPage(msg);
							}
							return true;
						// Paid real-time navigation stops the engine thread and navigation first,
						// and only then opens the buy page.
						case 8210:
							AppState.tempPoi = null;
							if ("0".equals(feeConfig.getFeeRealTimeNavi())) {
								startNavi();
							} else {
								VLogInterface.getInterface().LogAdd("路线规划取消");
								VNInterface vni = NaviManager.getInstance().getNaviInterface();
								vni.VNInterfaceStopThread();
								vni.VNInterfaceClonePreStartEndPoint(true);
								vni.VNInterfaceClonePathConfig(false);
								NaviManager.getInstance().getMapController().setNaviCanceled(true);
								vni.VNInterfaceStopState(true);
								vni.VNInterfaceStopVN();
								NaviManager.getInstance().getMapInfo().stopNavi();
								openBuyPage(msg);
							}
							return true;
						case 8213:
							if ("0".equals(feeConfig.getFeeMyPosition())) {
								onFeatureZoomOut();
							} else {
								openBuyPage(msg);
							}
							return true;
						case 8214:
							if ("0".equals(feeConfig.getFeeYourPosition())) {
								onFeatureZoomIn();
							} else {
								openBuyPage(msg);
							}
							return true;
						case 8215:
							if ("0".equals(feeConfig.getFeeDownloadRouteImg())) {
								openTrafficRoute();
							} else {
								openBuyPage(msg);
							}
							return true;
						case 8216:
							if ("0".equals(feeConfig.getFeeDownloadMap())) {
								openProvinceList();
							} else {
								openBuyPage(msg);
							}
							return true;
						case 8218:
							if ("0".equals(feeConfig.getFeeOnekeyNavi())) {
								startNaviToDestination();
							} else {
								openBuyPage(msg);
							}
							return true;
						default:
							return true;
					}
				}
				case 8198:
					CustomToast.makeToast(MapActivity.this, "网络暂时无法连接，请稍后再试！", Toast.LENGTH_SHORT).show();
					return true;
				// Only record mode 589844 shows dialog 315; the message is consumed either way.
				case 589837:
					switch (NaviManager.getInstance().getRecordManager().getMode()) {
						case 589844:
							NaviManager.getInstance().getMapActivity().removeDialog(315);
							NaviManager.getInstance().getMapActivity().showDialog(315);
							return true;
						default:
							return true;
					}
				case 589861:
					startFriendTimer();
					break;
				default:
					return false;
			}
			// Cases that break end here as consumed.
			return true;
		}

		/**
		 * Same action as feature 8215 in handleExtraCode.
		 */
		private void openTrafficRoute() {
			Intent intent = new Intent();
			if (AppState.lastTime > 0L) {
				long channelId = AppState.lastTime;
				Bundle mBundle = new Bundle();
				mBundle.putLong("widgetChannelID", channelId);
				intent.putExtras(mBundle);
				AppState.lastTime = -1L;
			}
			intent.setClass(MapActivity.this, TrafficRuteActivity.class);
			startActivityForResult(intent, 0);
		}

		/**
		 * The two zoom features do nothing.
		 */
		private void onFeatureZoomOut() {
		}

		private void onFeatureZoomIn() {
		}

		private void openVoiceRecognition() {
			NaviManager.getInstance().getShManager().startSistantLoad(MapActivity.this);
		}

		/**
		 * Turns satellite tiles on and switches the ruler text to white.
		 */
		private void openSatelliteTiles() {
			NaviManager.getInstance().getMap().setShowTiles(true);
			if (mapPanels != null && mapPanels.getMapRule() != null) {
				mapPanels.getMapRule().setRuleTextColor(getResources().getColor(R.color.white));
			}
		}

		private void openTrafficInfo() {
			NaviManager.getInstance().getMap().setTrafInfoStat(true);
			NaviManager.getInstance().getMapActivity().sendPanelMessage(1048576);
		}

		/**
		 * When message 1539 or 1540 follows the voice check, handleRouteMessage sets lastPoi to
		 * null before routing, so startNavFromLocation then aims at destPoi.
		 */
		private void startNaviToDestination() {
			NaviManager.getInstance().getMapController().setNavigating(true);
			NaviManager.getInstance().getMapController().setMarkersVisible(true); // startNavFromLocation routes only then, as navigateToPoint's other branch has it
			MapNaviState.setState(16L);
			if (AppState.lastPoi != null) {
				NaviManager.getInstance().getMapController().setEndFromPoi(AppState.lastPoi);
			} else {
				NaviManager.getInstance().getMapController().setEndFromPoi(AppState.destPoi);
			}
			NaviManager.getInstance().setTtsHandler(NaviManager.getInstance().getMapActivity().getMapHandler());
			NaviManager.getInstance().getTtsEngine().checkSound(NaviManager.getInstance().resolveTtsPath(),
					NaviManager.getInstance().getTtsResourceName());
		}

		private void openBusPlan() {
			Intent intent = new Intent(MapActivity.this, BusPlanActivity.class);
			startActivityForResult(intent, 0);
		}

		/**
		 * Drops 0x20, saves the state in ceTime for applyPendingFlags, adds 0x10 and starts the
		 * voice check.
		 */
		private void startNavi() {
			if ((MapNaviState.getState() & 0x20L) > 0L) {
				MapNaviState.clearState(32L);
			}
			NaviManager.getInstance().getMapController().setCeTime(MapNaviState.getState());
			if ((MapNaviState.getState() & 0x10L) == 0L) {
				MapNaviState.addState(16);
			}
			NaviManager.getInstance().setTtsHandler(m_oHandler);
			NaviManager.getInstance().getTtsEngine().checkSound(NaviManager.getInstance().resolveTtsPath(),
					NaviManager.getInstance().getTtsResourceName());
		}

		private void openProvinceList() {
			startActivityForResult(new Intent(MapActivity.this, ProvinceListActivity.class), 0);
		}

		/**
		 * Mode 0x80 uses engine mode 128; other modes use engine mode 16 starting from the given
		 * point. GPS following is then turned on and the navigation info panel shown.
		 */
		private void applyNaviStart(GemoPoint point) {
			if ((MapNaviState.getState() & 0x80L) > 0L) {
				vnInterface.VNInterfaceSetVNMode(128);
				vnInterface.VNInterfaceLoadVoiceData();
				mapPanels.postRefreshPanels();
			} else {
				vnInterface.VNInterfaceSetVNMode(16);
				vnInterface.VNInterfaceLoadVoiceData();
				vnInterface.VNInterfaceSetLocation(point);
			}
			if (!MapNaviState.isGpsEnabled()) {
				MapNaviState.enableGps();
			}
			mapPanels.getNaviInfoPanel().showPanel(MapActivity.this);
			mapPanels.getHandler().sendEmptyMessage(1);
		}

		/**
		 * HttpHelper.cxcc "0" selects BuyActivity and any other value BuyForGnetActivity; the
		 * feature code is the request code.
		 */
		private void openBuyPage(Message msg) {
			Intent intent = new Intent();
			if (HttpHelper.cxcc.equals("0")) {
				intent.setClass(MapActivity.this, BuyActivity.class);
				intent.putExtra("CHECK_FEE", true);
				startActivityForResult(intent, ((Integer) msg.obj).intValue());
			} else {
				intent.setClass(MapActivity.this, BuyForGnetActivity.class);
				intent.putExtra("CHECK_FEE", true);
				startActivityForResult(intent, ((Integer) msg.obj).intValue());
			}
		}

		/**
		 * Handles message 1281 by arg1: 0, 1, 2, 3, 5, 7 and 8. Other arg1 values, and message
		 * 1280 except arg1 10, return false so later handlers still see them.
		 */
		public boolean handleNaviMessage(Message msg, Activity activity, VNInterface vni) {
			boolean handled = true;
			if (activity != null && !activity.isFinishing()) {
				if (msg.what == 1281) {
					switch (msg.arg1) {
						// arg1 0: in mode 0x10 the start is reported and the destination and via
						// points are cleared. Then the dialogs close, the selected POI resets to 0
						// and navigation exits.
						case 0:
							if ((MapNaviState.getState() & 0x10L) > 0L) {
								reportNaviStart();
							}
							if ((MapNaviState.getState() & 0x10L) > 0L) {
								m_App.clearDestPoint();
								m_App.clearViaPoint();
							}
							removeDialog(1288);
							removeDialog(1285);
							removeDialog(1287);
							routeState.setCalculating(false);
							routeState.setSelectedPoiIndex(0);
							NaviManager.getInstance().getMapInfo().exitNavi(true);
							removeDialog(312);
							break;
						case 1: {
							// arg1 1 updates the bound position. Outside every navigation mode, or
							// with the info panel hidden, navigation exits instead.
							if ((MapNaviState.getState() & 0x10L) == 0L && (MapNaviState.getState() & 0x80L) == 0L
									&& (MapNaviState.getState() & 0x40000000L) == 0L
									&& (MapNaviState.getState() & 0x20000000L) == 0L || !mapPanels.isNaviInfoVisible()) {
								NaviManager.getInstance().writeNavitoLog("Bind1 = 1 : " + (MapNaviState.getState() & 0x10L)
										+ " 2 : " + (MapNaviState.getState() & 0x80L) + " 3 :" + mapPanels.isNaviInfoVisible());
								NaviManager.getInstance().getMapInfo().exitNavi(true);
								break;
							}
							if (NaviManager.getInstance().getNaviInterface().VNInterfaceGetBindPos() == null) {
								NaviManager.getInstance().writeNavitoLog(" Bind2 BindPoint = NULL");
								break;
							}
							GemoPoint point = NaviManager.getInstance().getNaviInterface().VNInterfaceGetBindPos();
							int[] linkIds = NaviManager.getInstance().getNaviInterface().VNInterfaceGetBindMapLinkID();
							// The bound road link is reported to MapService only outside modes
							// 0x80 and 0x40000000, and only while the service is bound.
							if (linkIds != null && point != null && mapService != null && (MapNaviState.getState() & 0x80L) == 0L
									&& (MapNaviState.getState() & 0x40000000L) == 0L) {
								mapService.reportBindLink(linkIds[0], linkIds[1], point.x, point.y);
							}
							if (point != null && point.x > 0 && point.y > 0) {
								if (!NaviManager.getInstance().getNaviInterface().VNInterfaceGetStopVN() && !MapNaviState.isRouteActive()) {
									NaviManager.getInstance().getMapInfo().updateNaviLine(vnInterface.VNInterfaceGetBingNextPoint());
								} else {
									NaviManager.getInstance().writeNavitoLog(" Bind4 UpdateNaviLine = Error");
								}
								GemoPoint bindPoint = new GemoPoint(point.x, point.y);
								routeState.setBindPoint(bindPoint);
								NaviManager.getInstance().getMapInfo().updateCarPosition(true, true);
								MapDialogs.refreshSimpNaviView();
								mapPanels.postRefreshPanels();
								mapView.postInvalidate();
								break;
							}
							NaviManager.getInstance().writeNavitoLog(" Bind3 Gemo = NULL");
							break;
						}
						// arg1 2 clears the bound state and the camera markers.
						case 2:
							mapPanels.getHandler().sendEmptyMessage(26);
							NaviManager.getInstance().getMapInfo().updateCarPosition(false, false);
							NaviManager.getInstance().getMapInfo().clearCameraMarker(-1);
							NaviManager.getInstance().getMapInfo().clearBindState();
							break;
						// arg1 3 recalculates from the anchor to the current end, in mode 0x10
						// with engine code 256 or in walking mode 0x20000000; other modes ignore
						// it.
						case 3: {
							NaviManager.getInstance().writeNaviPathLog(new StringBuilder()
									.append(" MapActivity toMath NHandler Navi what is BindPath and arg0 is Bind Renavi ")
									.append((MapNaviState.getState() & 0x10L) == 0L).toString());
							if ((MapNaviState.getState() & 0x10L) == 0L && (MapNaviState.getState() & 0x20000000L) == 0L) {
								break;
							}
							NaviManager.getInstance().writeNaviPathLog(" MapActivity toMath NHandler Navi what is BindPath and arg0 is Bind Renavi");
							NaviManager.getInstance().getMapInfo().clearCameraMarker(-1);
							NaviManager.getInstance().getMapInfo().clearNaviLayers();
							NaviManager.getInstance().getNaviInterface().VNInterfaceStopVN();
							GemoPoint point = routeState.getAnchorPoint();
							GemoPoint endPoint = vnInterface.VNInterfaceGetEndPos();
							mapView.setCenter(point.x, point.y);
							routeState.setMyLocationStart(point);
							GemoPoint startPoint = routeState.toGemoPoint(routeState.getStartPoi());
							showDialog(1281);
							NaviManager.getInstance().writeNaviPathLog(" MapActivity toMath NHandler Navi what is BindPath VNInterfaceLoadNaviData ");
							if ((MapNaviState.getState() & 0x10L) > 0L) {
								NaviManager.getInstance().getNaviInterface().VNInterfaceLoadNaviData(256, startPoint, endPoint);
								break;
							}
							NaviManager.getInstance().getNaviInterface().VNInterfaceLoadWalkData(startPoint, endPoint, 256);
							break;
						}
						// arg1 5 removes waypoint arg2 from the map, the controller and the
						// engine's path data.
						case 5: {
							int waypointIndex = msg.arg2;
							NaviManager.getInstance().getMapInfo().removeWaypointAt(waypointIndex, false);
							NaviManager.getInstance().getMapController().clearSlot(waypointIndex, false);
							NaviManager.getInstance().getNaviInterface().VNInterfaceDeleteAllPathData();
							break;
						}
						case 7: {
							NaviInfo info = NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviInfo();
							if (info != null) {
								NaviManager.getInstance().getMapInfo().showWaypoints(info.m_LoopGemo);
							}
							break;
						}
						case 8:
							NaviManager.getInstance().getMapInfo().clearWaypoints();
							break;
						default:
							handled = false;
							break;
					}
				} else {
					if (msg.what == 1280) {
						switch (msg.arg1) {
							// Message 1280 with arg1 0 records the end position for statistics but
							// still returns false.
							case 0: {
								GemoPoint point = NaviManager.getInstance().getNaviInterface().VNInterfaceGetEndPos();
								int configId = (MapNaviState.getState() & 0x20L) > 0L
										? NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviConfigID(true)
										: NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviConfigID(false);
								NaviManager.getInstance().getStatManager().updatePosition(point.x, point.y, configId);
								break;
							}
							// arg1 10 closes progress dialog 1281 and adds bit 0x400.
							case 10: {
								removeDialog(1281);
								long state = MapNaviState.getState();
								MapNaviState.setState(0L == (0x400L & state) ? state | 0x400L : state);
								MapNaviState.handleNaviAction(MapActivity.this);
								return handled;
							}
							default:
								break;
						}
					}
					handled = false;
				}
			} else {
				handled = false;
			}
			return handled;
		}

		/**
		 * The record names the start and the end point, and -1,-1 stands for a missing point. Any
		 * exception is discarded, so reporting never interrupts message handling.
		 */
		private void reportNaviStart() {
			try {
				if ((MapNaviState.getState() & 0x10L) > 0L) {
					GemoPoint point = routeState.getStartGemo();
					GemoPoint point1 = routeState.getEndGemo();
					RequestParams params = new RequestParams();
					if (point == null) {
						params.append("1").append(-1).append(-1);
					} else {
						params.append("1").append(point.x).append(point.y);
					}
					if (point1 == null) {
						params.append(-1).append(-1);
					} else {
						params.append(point1.x).append(point1.y);
					}
					params.append("" + NaviManager.getInstance().getNaviInterface().VNInterfaceGetUserNaviDestFirst());
					params.append("" + NaviManager.getInstance().getNaviInterface().VNInterfaceGetUserDestFirst());
					params.append(NaviManager.getInstance().getMap().getZoom());
					NaviManager.getInstance().reportEvent(3100001, params);
				}
			} catch (Exception e) {
			}
		}

		/**
		 * Message 1538 is consumed. Messages 1539 and 1540 end the TTS engine's checking state and
		 * start routing by mode. Modes 0x100, 0x10 and 0x20000000 route from the current location;
		 * setEndPoi(null) does that too. Modes 0x80 and 0x40000000 load simulated or walking data
		 * between searchPoi and destPoi.
		 */
		public boolean handleRouteMessage(Message msg, Activity activity) {
			boolean handled = true;
			if (activity != null && !activity.isFinishing()) {
				switch (msg.what) {
					case 1538:
						return handled;
					case 1539:
					case 1540:
						NaviManager.getInstance().getTtsEngine().setChecking(false);
						NaviManager.getInstance().writeNavitoLog(" MapActivity = 1");
						if (0L < (MapNaviState.getState() & 0x100L)) {
							NaviManager.getInstance().getMapController().setNavigating(true);
							NaviManager.getInstance().writeNavitoLog(" MapActivity = 7");
							startPosToRoute(false);
							return handled;
						}
						NaviManager.getInstance().writeNavitoLog(" MapActivity = 2");
						AppState.lastPoi = null;
						if (0L < (MapNaviState.getState() & 0x10L)) {
							if (routeState.isGpsActive()) {
								NaviManager.getInstance().writeNavitoLog(" MapActivity = 3");
								startPosToRoute(false);
								return handled;
							}
							NaviManager.getInstance().writeNavitoLog(" MapActivity = 4");
							setEndPoi((PoiBase) null);
							return handled;
						}
						if (0L < (MapNaviState.getState() & 0x80L)) {
							if (0L < (MapNaviState.getState() & 0x20L)) {
								MapNaviState.clearState(32L);
							}
							if (0L == (MapNaviState.getState() & 0x10L)) {
								if (0L == (MapNaviState.getState() & 0x80L)) {
									MapNaviState.setState(128L);
								}
								NaviManager.getInstance().writeNavitoLog(" MapActivity = 5");
								showDialog(1281);
								NaviManager.getInstance().configureNavi(0);
								NaviManager.getInstance().getNaviInterface().VNInterfaceLoadNaviData(128,
										NaviManager.getInstance().getMapController().toGemoPoint(AppState.searchPoi),
										NaviManager.getInstance().getMapController().toGemoPoint(AppState.destPoi));
								// These load paths break out of the switch, so the method returns
								// false and the message continues down MessageHandler's chain.
								break;
							}
							NaviManager.getInstance().writeNavitoLog(" MapActivity = 6");
							MapNaviState.handleNaviAction(MapActivity.this);
							return handled;
						}
						if (0L < (MapNaviState.getState() & 0x20000000L)) {
							if (routeState.isGpsActive()) {
								NaviManager.getInstance().writeNavitoLog(" MapActivity = 3");
								startPosToRoute(false);
								return handled;
							}
							NaviManager.getInstance().writeNavitoLog(" MapActivity = 4");
							setEndPoi((PoiBase) null);
							return handled;
						}
						if (0L < (MapNaviState.getState() & 0x40000000L)) {
							if (0L < (MapNaviState.getState() & 0x40000L)) {
								MapNaviState.clearState(262144L);
							}
							if (0L == (MapNaviState.getState() & 0x20000000L)) {
								if (0L == (MapNaviState.getState() & 0x40000000L)) {
									MapNaviState.setState(1073741824L);
								}
								NaviManager.getInstance().writeNavitoLog(" MapActivity = 5");
								showDialog(1281);
								NaviManager.getInstance().configureNavi(0);
								NaviManager.getInstance().getNaviInterface().VNInterfaceLoadWalkData(
										NaviManager.getInstance().getMapController().toGemoPoint(AppState.searchPoi),
										NaviManager.getInstance().getMapController().toGemoPoint(AppState.destPoi), 1073741824);
								break;
							}
							NaviManager.getInstance().writeNavitoLog(" MapActivity = 6");
							MapNaviState.handleNaviAction(MapActivity.this);
						}
						return handled;
					default:
						break;
				}
				handled = false;
			} else {
				handled = false;
			}
			return handled;
		}
	}
}
