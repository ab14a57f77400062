/*
 * Hosts the shared map view and switches it between browsing, point display, route preview, route
 * text, bus display and simulated or live GPS navigation. onCreate reads a setup code and
 * coordinates from the starting intent, puts the shared map into its layout and picks a MapForm
 * for that mode; route modes hand off to getNaviData, which loads the route on a background
 * thread. The engine answers through m_VNHandler into VNCallBack, which closes the progress dialog
 * and installs the form for the current mode. Location broadcasts and the GPS status listener
 * update the stored position and the panel manager, and during GPS navigation they feed fixes to
 * the engine through NaviThread. onModeChange records the old and new mode and swaps forms and
 * listeners. Lifecycle methods register and unregister receivers, pause or suspend the engine, and
 * save the map center.
 */
package com.evleria.navi.maper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evleria.R;
import com.evleria.base.map.panels.SatelliteSkyView;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.Point2;
import com.evleria.maplet.mapex.MapController;
import com.evleria.navi.APIMain;
import com.evleria.navi.CityListBuilder;
import com.evleria.navi.Constant;
import com.evleria.navi.Main;
import com.evleria.navi.MainInfo;
import com.evleria.navi.data.MapFormBase;
import com.evleria.navi.OpDB;
import com.evleria.navi.RouteBook;
import com.evleria.navi.Tool;
import com.evleria.navi.Traffic;
import com.evleria.navi.VNInterface;
import com.evleria.navi.config.NaviConfigInterface;
import com.evleria.navi.maper.panels.DialogManager;
import com.evleria.navi.maper.panels.MapPanelBusBrowser;
import com.evleria.navi.maper.panels.MapPanelManager;
import com.evleria.navi.obj.PoiBase;
import com.evleria.navi.pub.NaviInfo;
import com.evleria.onenavi.MainPage;

import java.util.Iterator;


public class NaviControler extends MapFormBase {
	private static final int DEFAULT_NAVIMAP_ZOOM = 4;

	public int getM_iCurStatus() {
		return m_iCurStatus;
	}

	public SimpNaviView GetSNView() {
		return m_simpleView;
	}

	/**
	 * Only drops the reference; the next exchangedView(true) call then builds a fresh SimpNaviView
	 * instead of reusing the old one.
	 */
	public void ClearSNView() {
		m_simpleView = null;
	}

	public MapForm GetCurentMapForm() {
		return m_CurForm;
	}

	public MapPanelManager getMPManager() {
		return m_MPManger;
	}

	/**
	 * Position-source ranks from 1 to 5. m_nPosState holds one of them, or 0 before any fix. The
	 * location receiver stores a position and shows a toast only when the new source ranks higher
	 * than the current state, so after a GSM fix (4) a later network fix (2) does not overwrite
	 * it.
	 */
	public static int LOC_LASTPOS = 1;
	public static int LOC_POS_BY_CNET = LOC_LASTPOS + 1;
	public static int LOC_POS_BY_GPS = LOC_POS_BY_CNET + 1;
	public static int LOC_POS_BY_GSM = LOC_POS_BY_GPS + 1;
	public static int LOC_POS_BY_WIFI = LOC_POS_BY_GSM + 1;

	/**
	 * While true, a finished GPS route load centers the map on the start point. Engine callback
	 * type 1 with parameter 3 clears it when the GPS form is not in simple view; the next load
	 * then calls backToCenter instead and sets this flag again.
	 */
	private boolean m_bMove2Center = true;
	/**
	 * Set when entering GPS navigation. The next GPS fix becomes the route start point and starts
	 * the route calculation. Engine results 3 and 4 can set it again so that a later fix retries.
	 */
	public boolean m_bNaviGetStart = false;
	public final int DIALOG_EDIT = 0;
	public static final String ACTION_LOCATION_NET = "NetWorkLocation";
	public static final String ACTION_LOCATION_GSM = "GSMNetWorkLocation";
	public static final String ACTION_LOCATION_WIFI = "WIFINetWorkLocation";

	public static final String ACTION_RECEIVELOCATION = "receiveLocation";

	private static final int MENU_CLOSETRACK = 0;
	private static final int MENU_OPENTRACK = MENU_CLOSETRACK + 1;
	private static final int MENU_BACK = MENU_OPENTRACK + 1;

	/**
	 * Both hold SETUPCODE values. onModeChange sets them together, and the mode code -1 makes it
	 * fall back to the old status.
	 */
	private int m_iCurStatus = SETUPCODE_MAPXP;
	private int m_iOldStatus = SETUPCODE_MAPXP;
	/**
	 * Filled from the map center in onPause. onDestroy saves it to the database, and
	 * onActivityResult re-centers on it after the map view is re-attached.
	 */
	Point2 m_CoorCenter = new Point2();
	/**
	 * Makes ReStartGPS and StopGPS idempotent: repeated calls to one do nothing until the other
	 * has run.
	 */
	private boolean m_bGPSStopped = true;
	private boolean m_bStop = false;
	private LocationManager mLocationManager = null;
	private MapPanelManager m_MPManger = null;
	KeyguardManager.KeyguardLock m_KeyLock = null;
	/**
	 * Tracks the flip state seen in the configuration string ("flip=2" or "flip=1"). onKeyUp uses
	 * it to offer flip options on the centre key.
	 */
	private boolean m_bFlipColsed = false;
	private SimpNaviView m_simpleView = null;
	/**
	 * onKeyDown clears it. If onPause finds it still true, the pause did not follow a key press
	 * and the global GPS is stopped too. onResume restarts GPS when it is false and then sets it
	 * back to true.
	 */
	private boolean m_bKeyHome = true;
	/**
	 * Set by ShowRoute when route text is requested and no line exists yet. After the load,
	 * VNCallBack opens RouteBook only if it is set.
	 */
	boolean m_bStarRBAct;
	/**
	 * Set once SetCustomCityThread has stored a city. GPS fixes stop starting that thread after
	 * that, but network fixes still start it.
	 */
	private boolean m_bIsSetCustomCity = false;
	protected LinearLayout m_MapLayout;
	HelloMap m_Map;
	VNInterface m_NaviEngine;
	private MapForm m_CurForm;
	private MapPanelBusBrowser busPanel;
	private int road_id;
	private String[] navivols;
	/**
	 * Created lazily on the first GPS fix after navigation has started, and stopped and dropped in
	 * onStop and onDestroy.
	 */
	private NaviThread m_tNavi = null;
	private BroadcastReceiver m_BR = null;
	/**
	 * Count of satellites used in the last fix. It is reset to 0 on every satellite status event
	 * before counting.
	 */
	private byte m_gpsNum = 0;
	/**
	 * Shared by the route calculation, positioning and connecting dialogs. Each place that creates
	 * one dismisses the previous one first, so only one is open at a time.
	 */
	private ProgressDialog m_ProgressDlg = null;

	/**
	 * Screen size in pixels, with the height reduced by Constant.TIPHEIGHT. Set in onCreate and
	 * passed to SimpNaviView.
	 */
	private int viewWidth = 0;
	private int viewHeight = 0;
	
	/**
	 * True between onPause and the end of onResume. onStop stops the navigation thread and
	 * suspends the engine only when it is false.
	 */
	private boolean m_bPaused = false;


	public Handler getProgressHandler() {
		return m_HandlerProgress;
	}

	/**
	 * Message 4 dismisses the search progress dialog. Message 0x67 opens a new one whose cancel
	 * stops the network POI search.
	 */
	private Handler m_HandlerProgress = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			case 0x67:
				progressDialog = new ProgressDialog(NaviControler.this);
				progressDialog.setTitle(R.string.ui_wait);
				progressDialog.setMessage("正在搜索数据...");
				progressDialog.show();
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								MainInfo.GetInstance().GetPOISearchANetT()
										.OnStop();
							}
						});
				break;
			}
		}
	};
	private ProgressDialog progressDialog;

	/**
	 * Uses the message code as a dialog id, so code running off the UI thread can show a dialog
	 * here. VNCallBack sends ids 279, 280 and 298, which onCreateDialog passes to DialogManager.
	 */
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			NaviControler.this.showDialog(msg.what);
		}
	};
	/**
	 * The message code is the target mode. The source mode -1 makes onModeChange start from the
	 * current mode. Posting through this handler delays the switch until the current callback has
	 * returned.
	 */
	protected Handler m_Handlermode = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			NaviControler.this.onModeChange(-1, msg.what);
		}
	};
	
	/**
	 * Closing and reopening the options menu makes onPrepareOptionsMenu run again, so the menu is
	 * rebuilt for the current form or sky view.
	 */
	private Handler m_HandlerMenu = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			NaviControler.this.closeOptionsMenu();
			NaviControler.this.openOptionsMenu();
		}
	};

	public Handler GetHandler4Mode() {
		return m_Handlermode;
	}
	public Handler getM_HandlerMenu() {
		return m_HandlerMenu;
	}
	public int getViewWidth() {
		return viewWidth;
	}

	public int getViewHeight() {
		return viewHeight;
	}

	public byte getGpsNum() {
		return m_gpsNum;
	}
	
	public void setGpsNum(byte gpsNum) {
		this.m_gpsNum = gpsNum;
	}

	private GpsStatus m_curgsv = null;
	public GpsStatus GetCurGSV() {
		return m_curgsv;
	}

	/**
	 * Handles only satellite status events and ignores all others. getGpsStatus is given the
	 * previous m_curgsv so the status object is refilled and reused. The new status goes to the
	 * sky view when it is showing, otherwise to the panel manager.
	 */
	private GpsStatus.Listener gpssvlistener = new GpsStatus.Listener() {

		public void onGpsStatusChanged(int event) {
			if(MainInfo.GetInstance().IsExit())
				return;
			if (null != mLocationManager) {
				switch (event) {
				case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
					m_curgsv = mLocationManager.getGpsStatus(m_curgsv);
					m_gpsNum =0;
					if (m_curgsv != null) {
						// count the satellites used in the current fix
						Iterable<GpsSatellite> sats = m_curgsv.getSatellites();
						Iterator<GpsSatellite> iter = sats.iterator();
						while (iter.hasNext()) {
							GpsSatellite sat = iter.next();
							if (sat.usedInFix())
								m_gpsNum++;
						}

						// The sky view reads the status through GetCurGSV when it redraws, so here
						// it only needs to be invalidated.
						if (m_skyView != null && m_skyView.isShown()) {
							m_skyView.postInvalidate();
						} else {
							if (null != m_MPManger)
								m_MPManger.SetGPSInfo(m_curgsv);
						}
					}
					break;
				}
			}
		}
	};

	/**
	 * Does not request location updates itself. Positions arrive as broadcasts carrying a "loc"
	 * extra, so this method only registers locationReceiver for the location, exit and
	 * configuration actions and adds the satellite status listener.
	 */
	public void ReStartGPS() {
		if (m_bGPSStopped) {
			Log
					.v("GPS",
							" - - - NaviControler.ReStartGPS - - - m_bGPSStopped == true");
			if (null == mLocationManager)
				mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			if (null != mLocationManager) {
				IntentFilter filter = new IntentFilter();
				filter.addAction(ACTION_RECEIVELOCATION);
				filter.addAction(ACTION_LOCATION_NET);
				filter.addAction(ACTION_LOCATION_GSM);
				filter.addAction(ACTION_LOCATION_WIFI);
				filter.addAction("ExitSystem");
				filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);

				// From Android 13 on, RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from
				// this app.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					registerReceiver(locationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					registerReceiver(locationReceiver, filter);
				}

				mLocationManager.addGpsStatusListener(gpssvlistener);
			}
			m_bGPSStopped = false;
		}
	}

	private static byte GPS_DISCONNECTED = 0;

	/**
	 * Reverses ReStartGPS: it unregisters locationReceiver and removes the status listener. It
	 * marks GPS as stopped even when the location manager was never obtained.
	 */
	public void StopGPS() {

		if (!m_bGPSStopped) {
			Log.v("GPS", " - - - NaviControler.StopGPS - - - S");
			if (mLocationManager != null && locationReceiver != null) {
				Log
						.v("GPS",
								" - - - NaviControler.StopGPS - - - mLocationManager != null ");

				m_bStop = true;
				unregisterReceiver(locationReceiver);

				mLocationManager.removeGpsStatusListener(gpssvlistener);

			}
			m_bGPSStopped = true;
		}
	}

	public static int NAVI_POSITION_SUCCESS = 101;
	/**
	 * Rank of the best position source seen so far, 0 when there is none. It is compared against
	 * the LOC_ constants.
	 */
	private int m_nPosState = 0;

	public int GetPosState() {
		return m_nPosState;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first, because later code in onCreate reaches this activity's own panel manager
		// through MainInfo.getNaviControler().
		MainInfo.GetInstance().setNaviControler(this);
		if (!MainInfo.GetInstance().CheckContext(this)) {
			StopGPS();
			finish();
			return;
		}

		m_bLoading = false;
		m_bPaused = false;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uimapnavier);
		Intent in = getIntent();
		Bundle bundle = in.getExtras();

		// A "dialog" extra only shows that dialog and skips all map setup, so m_Map, m_MPManger
		// and m_NaviEngine stay null in that case. Later code checks for null where this matters.
		if (bundle != null && bundle.containsKey("dialog")) {
			showDialog(bundle.getInt("dialog"));
		} else {

			// Routes engine messages to m_VNHandler and then to VNCallBack. onStart binds the
			// handler again each time the activity becomes visible.
			m_NaviEngine = MainInfo.GetInstance().GetVNavi();
			m_NaviEngine.setNavi_Handler(m_VNHandler);

			m_MapLayout = (LinearLayout) findViewById(R.id.mapnavilayout);
			m_Map = MainInfo.GetInstance().GetMap();
			// Without a shared map there is nothing to show, so the main page is opened in a new
			// task instead.
			if (null == m_Map) {
				finish();

				Intent myIntent = new Intent();
				myIntent.setClass(NaviControler.this, MainPage.class);
				myIntent.putExtra("extra", "noannounce");
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(myIntent);
				return;
			}

			// Records this layout as the owner of the shared map. onResume and onActivityResult
			// compare against it with IsSameMapLayout and re-attach the map if another screen has
			// taken it.
			MainInfo.GetInstance().AddMapView(m_MapLayout);
			m_MapLayout.addView(m_Map, new LinearLayout.LayoutParams(-1, -1));

			m_Map.postInvalidate();

			DisplayMetrics dm = getResources().getDisplayMetrics();
			viewWidth = dm.widthPixels;
			viewHeight = dm.heightPixels - Constant.TIPHEIGHT;

			m_MPManger = new MapPanelManager(getApplicationContext(),
					(FrameLayout) findViewById(R.id.container));
			m_MPManger.SetState(3, this);
			// Defaults to the map explorer. road_id defaults to 0 and is used only by the
			// SETUPCODE_VNRPV_ mode.
			m_iCurStatus = in.getIntExtra("setupcode", SETUPCODE_MAPXP);
			road_id = in.getIntExtra("road_id", 0);
			// Assisted positioning starts only when no position is stored yet, Traffic.isNeedLoc
			// is set and the mode is map display.
			if (MainInfo.GetInstance().GetUserDataManager().GetCurPos() == null) {
				if (Traffic.isNeedLoc && m_iCurStatus == SETUPCODE_MAPSHOW)
					MainInfo.GetInstance().startAssistedPos();
			}

			// Must run before the start and end points are read below, so that coordinates passed
			// in the intent become those points. Their return values are not used.
			api_showRoute();
			api_showPoi();

			MapCoordinate CoorStart = MainInfo.GetInstance()
					.GetMapAddons()
					.GetCurSartPoint();
			MapCoordinate CoorEnd = MainInfo.GetInstance().GetMapAddons()
					.GetCurEndPoint();

			// route based modes need both end points, otherwise fall back to the map explorer
			if ((CoorStart == null || CoorEnd == null)
					&& (m_iCurStatus == SETUPCODE_VNGPS
							|| m_iCurStatus == SETUPCODE_VNSIM
							|| m_iCurStatus == SETUPCODE_VNRPV
							|| m_iCurStatus == SETUPCODE_VNRPV_ || m_iCurStatus == SETUPCODE_RTEXT))
				m_iCurStatus = SETUPCODE_MAPXP;


			// Route text and bus modes do not draw the navigation line or the start and end
			// markers at this stage.
			if (m_iCurStatus != SETUPCODE_RTEXT
					&& m_iCurStatus != SETUPCODE_RTEXT_SHOW
					&& m_iCurStatus != SETUPCODE_BUS) {

				MainInfo.GetInstance().GetMapAddons().AddNaviLine();


				MainInfo.GetInstance().GetMapAddons().ShowEndPoint();
				MainInfo.GetInstance().GetMapAddons().ShowStartPoint();
			}
			// The map-info and bus panels listen to map status only in the browsing modes and
			// route preview, and are detached in all other modes.
			if (m_iCurStatus == SETUPCODE_MAPSHOW
					|| m_iCurStatus == SETUPCODE_MAPPOI
					|| m_iCurStatus == SETUPCODE_MAPXP
					|| m_iCurStatus == SETUPCODE_VNRPV) {

				if (MainInfo.GetInstance().getNaviControler().getMPManager()
						.getM_MapInfo() != null) {
					MainInfo.GetInstance().GetMap().getController()
							.addStatusListener(MainInfo.GetInstance()
									.getNaviControler().getMPManager()
									.getM_MapInfo(), MapController.STATUS_MASK_DEFAULT);
				}
				if (MainInfo.GetInstance().getNaviControler().getMPManager()
						.getM_MPBus() != null) {
					MainInfo.GetInstance().GetMap().getController()
							.addStatusListener(MainInfo.GetInstance()
									.getNaviControler().getMPManager()
									.getM_MPBus(), MapController.STATUS_MASK_DEFAULT);
				}
			} else {

				if (MainInfo.GetInstance().getNaviControler().getMPManager()
						.getM_MapInfo() != null) {
					MainInfo.GetInstance().GetMap().getController()
							.removeStatusListener(MainInfo.GetInstance()
									.getNaviControler().getMPManager()
									.getM_MapInfo(), MapController.STATUS_MASK_DEFAULT);
				}
				if (MainInfo.GetInstance().getNaviControler().getMPManager()
						.getM_MPBus() != null) {
					MainInfo.GetInstance().GetMap().getController()
							.removeStatusListener(MainInfo.GetInstance()
									.getNaviControler().getMPManager()
									.getM_MPBus(), MapController.STATUS_MASK_DEFAULT);
				}
			}
			// Modes 1, 5 and 2 given to getNaviData are the engine load modes, and ShowRoute uses
			// the same mapping. The load finishes asynchronously in VNCallBack, which creates the
			// form for these modes.
			switch (m_iCurStatus) {
			case SETUPCODE_VNGPS:
				getNaviData(1, CoorStart, CoorEnd);
				break;

			case SETUPCODE_VNSIM:
				m_Map.clearLines();
				m_Map.releaseUserData();
				getNaviData(5, CoorStart, CoorEnd);
				break;

			// CoorEnd cannot be null here, because the check above falls back to the map explorer
			// when either route point is missing.
			case SETUPCODE_VNRPV:
				m_CurForm = new MapFormExplorer(NaviControler.this,
						SETUPCODE_VNRPV);
				m_Map.setCenter(CoorEnd.x, CoorEnd.y);
				m_CurForm.SetCenter(CoorEnd.x, CoorEnd.y);
				m_CurForm.update();
				ShowRoute();
				m_Map.refresh();
				break;

			case SETUPCODE_RTEXT:
				getNaviData(2, CoorStart, CoorEnd);
				break;

			case SETUPCODE_MAPXP: {
				Bundle mbundle = getIntent().getExtras();
				if (mbundle != null) {
					if (mbundle.getBoolean("traffic", false))
						m_MPManger.getM_MPRight().openTrafInfo();
				}
				m_CurForm = new MapFormExplorer(NaviControler.this,
						SETUPCODE_MAPXP);
				m_CurForm.update();
			}
				break;

			// Toggles state bit 0x40 on the panel manager: if it is already set, -1 is sent;
			// otherwise the state with the bit added is sent, so 0x3 becomes 0x43. The same toggle
			// is used after an activity result and in ShowPOIForMap.
			case SETUPCODE_MAPPOI:
			case SETUPCODE_INFO:
				m_CurForm = new MapFormExplorer(NaviControler.this,
						SETUPCODE_MAPXP);
				ShowPOI();
				m_CurForm.update();
			{
				int nState = m_MPManger.GetState();
				if ((nState & 0x40) > 0)
					nState = -1;
				else
					nState |= 0x40;
				Handler handler = m_MPManger.GetHandler();
				handler.sendMessage(handler.obtainMessage(nState));
			}
				break;

			case SETUPCODE_RTEXT_SHOW: {
				m_Map.refresh();
				m_Map.postInvalidate();
				int nFocusID = in.getIntExtra("focusedid", 0);
				m_CurForm = new MapFormNaviDesc(NaviControler.this,
						SETUPCODE_RTEXT_SHOW, nFocusID);
				m_CurForm.update();
			}
				break;

			case SETUPCODE_MAPSHOW: {

				m_CurForm = new MapFormExplorer(NaviControler.this,
						SETUPCODE_MAPSHOW);
				m_CurForm.update();
				TranslateAnimation animation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				animation.setDuration(1000);

				m_Map.setAnimation(animation);
				m_Map.startAnimation(animation);
				// With no fix yet, the last known GPS location is shown if there is one, and the
				// rank becomes LOC_LASTPOS. The break then leaves the case whether or not a
				// location was found, so the code after this block runs only when a rank is
				// already set.
				if (m_nPosState == 0) {
					// no fix yet: show the last known GPS position
					if (null == mLocationManager)
						mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

					Location location = mLocationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (location != null) {
						MapCoordinate mapCoor = MainInfo.GetInstance()
								.GetGisEncoder()
								.GetGPSRes(location, null);
						MainInfo.GetInstance().GetUserDataManager().SetCurPos(
								mapCoor);
						MapFormExplorer.SetCurPoint(m_CurForm, mapCoor);
						if (m_MPManger != null) {
							m_MPManger.ReSet();
						}
						m_nPosState = LOC_LASTPOS;
						Toast.makeText(this, "提示：\n\t显示上次位置.", Toast.LENGTH_LONG)
								.show();
					}
					break;
				}
				int nState = m_MPManger.GetState();
				// Sets state bit 0x4000 once, and only for a real fix (rank above LOC_LASTPOS);
				// the location receiver uses the same rule.
				if ((nState & 0x4000) == 0 && m_nPosState > LOC_LASTPOS) {
					nState |= 0x4000;
					Handler handler = m_MPManger.GetHandler();
					handler.sendMessage(handler.obtainMessage(nState));
				}
			}
				break;

			// Needs a start point and at least one bus POI, because poiStart.x and GetBusPois()[0]
			// are read without checks. The route line is hidden and the map is centered on the
			// start point.
			case SETUPCODE_BUS: {
				m_CurForm = new MapFormExplorer(NaviControler.this,
						SETUPCODE_MAPSHOW);
				m_CurForm.update();
				HelloMap map = MainInfo.GetInstance().GetMap();
				MainInfo.GetInstance().GetMapAddons().ClearCurPOI();
				MainInfo.GetInstance().GetMapAddons().ClearNaviLine();
				MainInfo.GetInstance().GetMapAddons().ClearNaviText();
				MainInfo.GetInstance().GetMapAddons().ClearRedLine();
				MainInfo.GetInstance().getNaviControler().getMPManager()
						.SetState(3);
				PoiBase poiStart = MainInfo.GetInstance().GetMapAddons()
						.GetStartPoint();
				PoiBase poiEnd = MainInfo.GetInstance().GetMapAddons()
						.GetEndPoint();
				MainInfo.GetInstance().GetMapAddons().SetShowRoute(false);
				MainInfo.GetInstance().GetMapAddons().SetStartPointbyPOI(poiStart);
				MainInfo.GetInstance().GetMapAddons().SetEndPointbyPOI(poiEnd);
				map.setCenter(poiStart.x, poiStart.y);
				MainInfo.GetInstance().getNaviControler().getMPManager()
						.getM_MPBus()
						.setText(MainInfo.GetInstance().GetMapAddons().GetBusPois()[0].desc);
				MainInfo.GetInstance().getNaviControler().getMPManager()
						.getM_MPBus().ReSet();
				// Kept in busPanel so that onConfigurationChanged can reposition it. onModeChange
				// removes it again when leaving bus mode.
				busPanel = new MapPanelBusBrowser(MainInfo.m_oContext);
				busPanel.setOnClickListener(this);
				busPanel.SetPos();
				MainInfo.GetInstance().getNaviControler().getMPManager()
						.addBusPanel(busPanel);
				map.refresh();
				map.postInvalidate();
			}
				break;

			// Draws the stored route line selected by road_id and centers on the end point when
			// one exists.
			case SETUPCODE_VNRPV_:
				m_CurForm = new MapFormExplorer(NaviControler.this,
						SETUPCODE_VNRPV_);
				m_CurForm.update();
				if (CoorEnd != null) {
					m_Map.setCenter(CoorEnd.x, CoorEnd.y);
					m_CurForm.SetCenter(CoorEnd.x, CoorEnd.y);
				}
				MainInfo.GetInstance().GetMapAddons().AddRouteLine(road_id);
				m_Map.refresh();
				break;

			default:
				break;
			}


			// Any of the three media removal actions shows a toast and exits the whole
			// application, not just this screen.
			m_BR = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals(
							Intent.ACTION_MEDIA_REMOVED)
							|| intent
									.getAction()
									.equals(
											Intent.ACTION_MEDIA_UNMOUNTED)
							|| intent
									.getAction()
									.equals(
											Intent.ACTION_MEDIA_BAD_REMOVAL)) {
						Toast.makeText(context, R.string.toast_prompt_SD_out,
								Toast.LENGTH_LONG).show();
						MainInfo.GetInstance().Exit();
						finish();
					}
				}
			};

			// Runs after the form exists. For point mode the intent point is read again. For map
			// display, a "name" extra starts a keyword search, with a toast first when the
			// "success" extra is false.
			switch (m_iCurStatus) {
			case SETUPCODE_MAPPOI:
				Log.d("freeze", "SETUPCODE_MAPPOI");
				api_showPoi();
				break;
			case SETUPCODE_MAPSHOW:
				Log.d("freeze", "SETUPCODE_MAPSHOW");
				if (null != bundle) {
					String name = bundle.getString("name");
					
					if (null != name) {
						if (!bundle.getBoolean("success", false)) {
							Toast.makeText(this, "未找到您输入的城市，默认在当前城市搜索", 1000).show();
						}
						api_searchKey(name);
					}
				}

				break;
			}


			IntentFilter intentFilter = new IntentFilter(
					Intent.ACTION_MEDIA_MOUNTED);
			intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
			intentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
			intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
			intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
			intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);

			// Media broadcasts carry a file URI as data, and a filter with actions but no data
			// scheme would not match them.
			intentFilter.addDataScheme("file");
			registerReceiver(m_BR, intentFilter);
		}
	}

	/**
	 * Intent extras are in degrees. Multiplying by 3600000 and truncating turns 116.4 into about
	 * 419040000. A missing extra reads as 0, and any zero coordinate, including a point exactly on
	 * the equator or the prime meridian, leaves the route points unchanged and returns false.
	 */
	private boolean api_showRoute() {
		Intent intent = getIntent();
		Bundle m_bundle = intent.getExtras();
		boolean isRoute = false;
		if (null != m_bundle) {
			// extras are in degrees, map coordinates in 1/3600000 degree
			int lon0 = (int) (m_bundle.getFloat("lon0") * 3600000);
			int lat0 = (int) (m_bundle.getFloat("lat0") * 3600000);
			int lon1 = (int) (m_bundle.getFloat("lon1") * 3600000);
			int lat1 = (int) (m_bundle.getFloat("lat1") * 3600000);

			if (lon0 != 0 && lat0 != 0 && lon1 != 0 && lat1 != 0) {
				MainInfo.GetInstance().GetMapAddons().SetStartPoint(new MapCoordinate(lon0, lat0));
				MainInfo.GetInstance().GetMapAddons().SetEndPoint(new MapCoordinate(lon1, lat1));
				isRoute = true;
			}

		}

		return isRoute;
	}

	/**
	 * Uses the same degree scaling and zero rule as api_showRoute. A missing name becomes "". The
	 * point is stored in MainInfo, where ShowPOI later reads it.
	 */
	private boolean api_showPoi() {
		Intent intent = getIntent();
		Bundle m_bundle = intent.getExtras();

		boolean flag = false;
		if (null != m_bundle) {
			int lon = (int) (m_bundle.getFloat("lon") * 3600000);
			int lat = (int) (m_bundle.getFloat("lat") * 3600000);

			String name = m_bundle.getString("name");
			if (null == name) {
				name = "";
			}
			if (lon != 0 && lat != 0) {
				MainInfo.GetInstance().setPoiBase(new PoiBase(name, null, null, lon, lat));
				flag = true;
			}

		}

		return flag;
	}

	/**
	 * If state bit 0x4 is set, bits 0x4 and 0x10 are both cleared, otherwise both are set: 0x5
	 * becomes 0x1 and 0x1 becomes 0x15. The new state is sent before the search starts. It always
	 * returns true.
	 */
	private boolean api_searchKey(String name) {
		int nState = MainInfo.GetInstance().getNaviControler().getMPManager()
				.GetState();
		if ((nState & 0x4) > 0)
			nState &= ~0x14;
		else
			nState |= 0x14;
		Handler handler = m_MPManger.GetHandler();
		handler.sendMessage(handler.obtainMessage(nState));

		m_MPManger.getM_MPSearch().searchKey(name, this);

		return true;
	}

	/**
	 * Runs on the main thread for every registered action. Once the application is exiting it only
	 * finishes this activity.
	 */
	private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v("GPS", " - - - NaviControler.locationReceiver - - - onReceive");
			if(MainInfo.GetInstance().IsExit())
				finish();
			else
			{
			if (intent.getAction().equals(
					Intent.ACTION_CONFIGURATION_CHANGED)) {
				// Reads the flip state from the configuration text. The first "flip=2" marks the
				// flip closed and calls SetScreen with false, and later ones go to
				// onConfigurationChanged. "flip=1" calls SetScreen with true only if the flip was
				// closed.
				final String strTest = getResources().getConfiguration().toString();
				if (strTest != null && strTest.contains("flip=2"))
				{
					if (m_bFlipColsed)
						onConfigurationChanged(getResources()
								.getConfiguration());
					else
					{
						m_bFlipColsed = true;
						MainInfo.GetInstance().SetScreen(NaviControler.this, false);
					}
				} else if (strTest != null && strTest.contains("flip=1")) {
					if (m_bFlipColsed)
					{
						MainInfo.GetInstance().SetScreen(NaviControler.this, true);
					}
					m_bFlipColsed = false;
				}
			} else if (intent.getAction().equals("ExitSystem")) {
				MainInfo.GetInstance().Exit();
				finish();
			} else if (intent.getAction().equals(ACTION_LOCATION_NET)
					|| intent.getAction().equals(ACTION_LOCATION_GSM)
					|| intent.getAction().equals(ACTION_LOCATION_WIFI)) {
				Location location = (Location) intent
						.getParcelableExtra("loc");
				// a failed network fix comes without a location
				if (location == null) return;
				MapCoordinate mapCoor = MainInfo.GetInstance().GetGisEncoder()
						.GetGPSRes(location, null);
				// Network, GSM and WiFi fixes are ignored during GPS and simulated navigation.
				if (m_iCurStatus != SETUPCODE_VNGPS
						&& m_iCurStatus != SETUPCODE_VNSIM) {
					if (intent.getAction().equals(ACTION_LOCATION_NET)) {
						if (m_nPosState < LOC_POS_BY_CNET) {
							MainInfo.GetInstance().GetUserDataManager()
									.SetCurPos(mapCoor);
							Toast.makeText(context, "C网辅助定位成功，显示当前位置",
									Toast.LENGTH_LONG).show();
							m_nPosState = LOC_POS_BY_CNET;

						}
					} else if (intent.getAction().equals(
							ACTION_LOCATION_GSM)) {
						if (m_nPosState < LOC_POS_BY_GSM) {
							MainInfo.GetInstance().GetUserDataManager()
									.SetCurPos(mapCoor);
							Toast.makeText(context, "G网辅助定位成功，显示当前位置",
									Toast.LENGTH_LONG).show();
							m_nPosState = LOC_POS_BY_GSM;
						}
					} else if (intent.getAction().equals(
							ACTION_LOCATION_WIFI)) {
						if (m_nPosState < LOC_POS_BY_WIFI) {
							MainInfo.GetInstance().GetUserDataManager()
									.SetCurPos(mapCoor);
							Toast.makeText(context, "WIFI辅助定位成功，显示当前位置",
									Toast.LENGTH_LONG).show();
							m_nPosState = LOC_POS_BY_WIFI;

						}
					}
					// The fix marker and the panel coordinates are updated even when the rank did
					// not rise; only the stored position and the toast depend on the rank.
					MapFormExplorer.SetGPSPoint(m_CurForm, mapCoor);

					if (m_MPManger != null) {
						m_MPManger.setLonLat(mapCoor.x, mapCoor.y);
						m_MPManger.setGpsStatus(null);
						// The panel state is left alone while the satellite sky view is shown.
						if (!isMbToGpsView()) {
							int nState = m_MPManger.GetState();
							if ((nState & 0x4000) == 0
									&& m_nPosState > LOC_LASTPOS) {
								nState |= 0x4000;
								m_MPManger.exChangeState(nState);
							}
						}
					}

					new SetCustomCityThread().start();
				}

			} else if (intent.getAction().equals(ACTION_RECEIVELOCATION)) {
				Location loc = (Location) intent
						.getParcelableExtra("loc");

				// Fixes with a latitude or longitude of 0 or below are ignored.
				if (loc != null && loc.getLatitude() > 0 && loc.getLongitude() > 0) {
					// m/s to km/h
					int speed = (int) (loc.getSpeed() * 3.6);

					MapCoordinate mp = MainInfo.GetInstance().GetGisEncoder().GetGPSRes(loc, null);
					MainInfo.GetInstance().GetUserDataManager().SetCurPos(mp);


					if (m_MPManger != null) {
						m_MPManger.setLonLat(mp.x, mp.y);
						m_MPManger.setGpsStatus(loc);
					}
					if (m_skyView != null && m_skyView.isShown()) {
						m_skyView.setLocation(loc);
						m_skyView.postInvalidate();
					}


					if (m_MPManger != null && m_iCurStatus == SETUPCODE_VNGPS) {
						m_MPManger.SetCurSpeed(speed);
					}

					if (m_iCurStatus == SETUPCODE_VNGPS) {

						// The engine mode passed here is m_iCurStatus, which is 1 in this branch,
						// the same GPS load mode onCreate uses. The info and bus panels are hidden
						// before the route loads.
						if (m_bNaviGetStart) {
							// first fix after starting GPS navigation: use it as the start point
							m_bNaviGetStart = false;

							if (m_ProgressDlg != null && m_ProgressDlg.isShowing()) {
								m_ProgressDlg.dismiss();
								m_ProgressDlg = null;
							}
							MainInfo.GetInstance().GetMapAddons().SetStartPoint(
									mp);
							MapCoordinate CoorStart = MainInfo.GetInstance()
									.GetMapAddons().GetCurSartPoint();

							if (null != m_Map && null != CoorStart) {
								m_Map.setCenter(CoorStart.x, CoorStart.y);
								if (MainInfo
										.GetInstance()
										.getNaviControler()
										.getMPManager().getM_MapInfo() != null) {
									MainInfo
											.GetInstance()
											.getNaviControler()
											.getMPManager().getM_MapInfo()
											.setVisibility(View.INVISIBLE);
								}

								if (MainInfo
										.GetInstance()
										.getNaviControler()
										.getMPManager().getM_MPBus() != null) {
									MainInfo
											.GetInstance()
											.getNaviControler()
											.getMPManager().getM_MPBus()
											.setVisibility(View.INVISIBLE);
								}
							}

							getNaviData(m_iCurStatus, mp,
									MainInfo.GetInstance().GetMapAddons()
											.GetCurEndPoint());
						} else {
							// AddOneLoc calls run() directly, so speed and location reach the
							// engine on this receiver's thread. Fixes that arrive while the thread
							// is paused, as it is from getNaviData until the route has loaded, are
							// dropped.
							if (null == m_tNavi)
								m_tNavi = new NaviThread();
							m_tNavi.AddOneLoc(mp, speed);

						}
					} else if (m_iCurStatus == SETUPCODE_MAPSHOW
							&& (m_ProgressDlg == null || !m_ProgressDlg.isShowing())) {
						if (m_nPosState < LOC_POS_BY_GPS) {
							Log
									.v("GPS",
											" - - - NaviControler.locationReceiver - - - SETUPCODE_MAPSHOW - m_bFirstLoc");
							Toast.makeText(context,
									R.string.toast_prompt_gps_success,
									Toast.LENGTH_LONG).show();
							m_Map.setShowCar(false, 1.0f);

							m_nPosState = LOC_POS_BY_GPS;
						}

						MapFormExplorer.SetGPSPoint(m_CurForm, mp);

						if (m_MPManger != null) {
							m_MPManger.ReSet();
						}
					}
					
					if(!m_bIsSetCustomCity)
					{
						new SetCustomCityThread().start();
					}
				}

			}
			Log.v("GPS", " - - - NaviControler.locationReceiver - - - onReceive ..E");
			}
		}
	};

	/**
	 * Every touch calls setShowCar(true). Outside GPS and simulated navigation the panel manager
	 * gets the event first, and the activity handles it only if the panels do not.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean bRes = false;
		if (m_Map != null)
			m_Map.setShowCar(true, 1.0f);

		if (SETUPCODE_VNGPS != m_iCurStatus
				&& SETUPCODE_VNSIM != m_iCurStatus && !bRes && m_MPManger != null)
			bRes = m_MPManger.dispatchTouchEvent(ev);
		if (!bRes)
			bRes = super.dispatchTouchEvent(ev);


		return bRes;
	}

	/**
	 * Does nothing unless both points are set and no load is running. m_bLoading is set before the
	 * thread starts; the thread clears it at the end, and VNCallBack results also clear it. The
	 * end POI must exist, because it is saved as a destination on the loading thread.
	 */
	private void getNaviData(int nStatus, MapCoordinate coorStart,
			MapCoordinate coorEnd) {
		if (null != coorStart && null != coorEnd) {
			if (m_bLoading)
				return;
			// Clears any earlier stop request, pauses feeding GPS fixes to the engine and opens
			// the progress dialog before the load starts.
			m_NaviEngine.VNInterfaceStopState(false);
			if (m_tNavi != null)
				m_tNavi.Pause();
			startAnim();
			m_bLoading = true;
			// Kept in thrd so the progress dialog's cancel handler can wait on it. Engine
			// callbacks set it to null.
			thrd = new Thread() {
				public void run() {
					setConfig();
					OpDB db = new OpDB(NaviControler.this);
					PoiBase poiEnd = MainInfo.GetInstance().GetMapAddons()
							.GetEndPoint();
					db.saveDesPoint(poiEnd.x, poiEnd.y, poiEnd.name);

					if (MainInfo.GetInstance().IsFunctionWork_Debug()) {
						String Info = "getNaviData: VNInterfaceLoadNaviData X1="
								+ coorStart.x + " Y1=" + coorStart.y;
						Info += " X2=" + coorEnd.x + " Y2=" + coorEnd.y;
						MainInfo.GetInstance().LogAdd(Info);
					}
					m_NaviEngine.VNInterfaceLoadNaviData(nStatus, coorStart,
							coorEnd);
					m_bLoading = false;
				}
			};
			thrd.start();
			setMaperObjPos(false);
		}
	}
	
	public void startNavi(int nStatus, MapCoordinate coorStart,
			MapCoordinate coorEnd) {
		getNaviData(nStatus,coorStart,coorEnd);
	}

	/**
	 * Replaces any open progress dialog. Cancelling asks the engine to stop and then waits in 500
	 * ms steps, holding thrd's monitor, until m_bLoading is cleared, so the cancel returns only
	 * after the load has ended.
	 */
	public void startAnim(){
		if (null != m_ProgressDlg) {
			m_ProgressDlg.dismiss();
			m_ProgressDlg = null;
		}
		if (null == m_ProgressDlg) {
			m_ProgressDlg = ProgressDialog.show(this, "路线计算", "正在计算路线...", true, false);
			m_ProgressDlg.setCancelable(true);
			m_ProgressDlg
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							if (null != m_ProgressDlg) {
								m_NaviEngine.VNInterfaceStopState(true);
								
								if (null != thrd) {
									// wait for the loading thread to finish
									try {
										synchronized (thrd) {
											while (m_bLoading) {
												try {
													thrd.wait(500);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}

											}
										}
									} catch (Exception ee) {
										ee.printStackTrace();
									}
								}
								thrd = null;
							}
						}
					});
		}
		m_ProgressDlg.show();
		
	}
	/**
	 * Rebinds the engine's callback handler each time the activity becomes visible, which also
	 * covers the dialog-only start where onCreate left m_NaviEngine null.
	 */
	@Override
	public void onStart() {
		super.onStart();

		m_NaviEngine = MainInfo.GetInstance().GetVNavi();
		m_NaviEngine.setNavi_Handler(m_VNHandler);
	}

	/**
	 * The navigation thread is stopped and the engine suspended only when onStop runs without
	 * m_bPaused set. The map display form (mode 12) is cleared, and traffic info is turned off if
	 * it was on.
	 */
	@Override
	public void onStop() {

		Point2 point = new Point2();
		HelloMap map = MainInfo.GetInstance().GetMap();


		if (map != null)
			map.getCenter(point);

		super.onStop();
		
		if(!m_bPaused)
		{
			if (m_tNavi != null) {
				m_tNavi.Stop();
				m_tNavi = null;
			}
			if (m_NaviEngine != null) {
				m_NaviEngine.VNInterfaceSuspend();
			}
		}
		if (m_CurForm != null && m_iCurStatus == 12) {
			m_CurForm.Clear();
		}

		if (m_Map != null && m_Map.getTrafInfoStat()) {
			m_Map.setTrafInfoStat(false);
		}


	}




	/**
	 * Undoes onCreate in order: map status listeners, media receiver, form, then the navigation
	 * thread and the engine handler. The center saved in onPause is written to the database.
	 * m_MPManger can be null after a dialog-only start, hence the check.
	 */
	@Override
	public void onDestroy() {

		if (m_MPManger != null) {
			if (m_MPManger.getM_MapInfo() != null) {
				MainInfo
						.GetInstance()
						.GetMap().getController()
						.removeStatusListener(m_MPManger
								.getM_MapInfo(), MapController.STATUS_MASK_DEFAULT);
			}

			if (m_MPManger.getM_MPBus() != null) {
				MainInfo
						.GetInstance()
						.GetMap().getController()
						.removeStatusListener(m_MPManger.getM_MPBus(), MapController.STATUS_MASK_DEFAULT);
			}

			if (m_MPManger.getM_MPNorth() != null) {
				MainInfo
						.GetInstance()
						.GetMap().getController()
						.removeStatusListener(m_MPManger
								.getM_MPNorth(), MapController.STATUS_MASK_DEFAULT);
			}
		}
		super.onDestroy();
		if (m_BR != null) {
			unregisterReceiver(m_BR);
		}
		m_BR = null;

		// After this, StopGPS skips unregistering because of its null check; locationReceiver is
		// unregistered by the StopGPS call in onPause.
		locationReceiver = null;
		gpssvlistener = null;
		if (m_MapLayout != null)
			m_MapLayout.removeAllViews();
		mLocationManager = null;
		if (m_CurForm != null) {
			m_CurForm.Clear();
			m_CurForm.destroy();
			m_CurForm = null;
		}
		OpDB ds = new OpDB(NaviControler.this);
		int x = m_CoorCenter.x;
		int y = m_CoorCenter.y;
		ds.updCenterPoints(x, y);

		if (m_tNavi != null) {
			m_tNavi.Stop();
			m_tNavi = null;
		}
		setMaperObjPos(true);
		if (m_NaviEngine != null) {
			m_NaviEngine.VNInterfaceStopVN();
			m_NaviEngine.setNavi_Handler(null);
		}
		if (null != m_MPManger) {
			m_MPManger.CloseAll();
		}
		
		if (MainInfo.GetInstance().IsExit()) {
			MainInfo.GetInstance().finalize();
		}
	}

	/**
	 * Selected index of the simulation speed dialog (id 11), loaded from the "monivol" setting
	 * each time that dialog is created.
	 */
	private int m_nMonivol = 0;
	private final static int DIALOG_POSITION_PROGRESS = 2;

	/**
	 * Mode codes used by m_iCurStatus, m_iOldStatus, the "setupcode" intent extra and
	 * onModeChange. The exit code 101 makes onModeChange take the old mode as its source.
	 */
	public static final int SETUPCODE_VNGPS = 1;
	public static final int SETUPCODE_VNSIM = 2;
	public static final int SETUPCODE_VNRPV = 3;
	public static final int SETUPCODE_RTEXT = 4;
	public static final int SETUPCODE_MAPXP = 6;
	public static final int SETUPCODE_MAPPOI = 7;
	public static final int SETUPCODE_MAPSHOW = 12;
	public static final int SETUPCODE_RTEXT_SHOW = 11;	
	public static final int SETUPCODE_VNRPV_ = 33;
	public static final int SETUPCODE_INFO = 13;
	public static final int SETUPCODE_BUS = 20;
	static final int SETUPCODE_EXIT = 101;

	/**
	 * Ids of 256 and above are built by DialogManager. Android keeps each created dialog for
	 * reuse, so text captured here, such as the search key, stays until the dialog is removed.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;

		if (id >= 256) {
			dlg = DialogManager.onCreateDialog(this, id);
			return dlg;
		}

		switch (id) {

		// Restarts GPS and waits for a fix. Cancelling resets "isNavi", stops the engine and
		// clears m_bNaviGetStart. It then returns to the old mode, except when the current mode is
		// GPS navigation and the old one is SETUPCODE_VNRPV_.
		case DIALOG_POSITION_PROGRESS:
			MainInfo.GetInstance().RestartGPS();
			if (null != m_ProgressDlg) {
				m_ProgressDlg.dismiss();
				m_ProgressDlg = null;
			}
			if (null == m_ProgressDlg) {
				m_ProgressDlg = new ProgressDialog(NaviControler.this);
				m_ProgressDlg.setTitle(R.string.ui_wait);
				m_ProgressDlg.setMessage("定位中,请稍候...");
				m_ProgressDlg.setIndeterminate(true);
				m_ProgressDlg.setCancelable(true);
				m_ProgressDlg
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								OpDB ds = new OpDB(NaviControler.this);
								ds.updSetting("isNavi", 0);

								m_NaviEngine.VNInterfaceStopVN();
								m_NaviEngine.VNInterfaceStopState(true);
								m_bNaviGetStart = false;
								
								if(m_iCurStatus != SETUPCODE_VNGPS || m_iOldStatus != SETUPCODE_VNRPV_){
									onModeChange(m_iCurStatus, m_iOldStatus);
								}
							}
						});
			}
			dlg = m_ProgressDlg;
			break;

		case 6:

			dlg = new AlertDialog.Builder(this)
					.setIcon(R.drawable.lefticon)
					.setTitle(R.string.ui_notify)
					.setMessage("搜索\"" + DialogManager.strKey + "\"无结果，请更换关键字重新搜索。")
					.setPositiveButton(R.string.ui_center,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						// The back key passes through and closes the dialog; every other key is
						// consumed. The other alert dialogs use the same listener.
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK)								
								return false;
							return true;
						}
					}).create();
			break;

		case 7:
			dlg = Constant.getDialog(this, "换乘路线搜索失败。");
			break;

		case 10:
			dlg = Constant.getDialog(this, "网络连接失败，请稍后再试。");
			break;

		// The choice order fast, medium, slow matches indexes 0, 1 and 2, which setSpeed maps to
		// 80, 60 and 40. The index is saved only on confirm.
		case 11:
			m_nMonivol = new OpDB(this).getSetting("monivol");
			navivols = new String[] { "快速", "中速", "慢速" };
			dlg = new AlertDialog.Builder(this)
					.setTitle(R.string.ui_setting_main_model_volcity)
					.setSingleChoiceItems(navivols, m_nMonivol,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									m_nMonivol = whichButton;
								}
							})
					.setPositiveButton(R.string.ui_center,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									OpDB ds = new OpDB(NaviControler.this);
									ds.updSetting("monivol", m_nMonivol);
									setSpeed(m_nMonivol);
								}
							})
					.setNegativeButton(R.string.ui_cancle,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK)								
								return false;
							return true;
						}
					}).create();
			break;

		case 16:

			dlg = new AlertDialog.Builder(this)
					.setIcon(R.drawable.lefticon)
					.setTitle(R.string.ui_notify)
					.setMessage("确定要终止导航？")
					.setPositiveButton(R.string.ui_center,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Confirming the stop resets "isNavi", sends 256 to the panel
									// manager, stops the engine, clears the current point and
									// switches to route preview.
									OpDB ds = new OpDB(NaviControler.this);
									ds.updSetting("isNavi", 0);

									Handler handler = getMPManager()
											.GetHandler();
									handler
											.sendMessage(handler
													.obtainMessage(256));

									m_NaviEngine.VNInterfaceStopVN();
									MainInfo.GetInstance().GetMapAddons()
											.ClearCurPoint();
									onModeChange(m_CurForm.m_iModeCode,
											SETUPCODE_VNRPV);
								}
							}).setNegativeButton(R.string.ui_cancle,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK)								
								return false;
							return true;
						}
					}).create();
			break;

		case 17:

			dlg = new AlertDialog.Builder(this)
					.setIcon(R.drawable.lefticon)
					.setTitle(R.string.ui_notify)
					.setMessage("分类搜索无结果。")
					.setPositiveButton(R.string.ui_center,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK)								
								return false;
							return true;
						}
					}).create();
			break;

		case 18:
			if (null != m_ProgressDlg) {
				m_ProgressDlg.dismiss();
				m_ProgressDlg = null;
			}
			if (null == m_ProgressDlg) {
				m_ProgressDlg = new ProgressDialog(NaviControler.this);
				m_ProgressDlg.setTitle(R.string.ui_wait);
				m_ProgressDlg.setMessage(getString(R.string.ui_connecting));
			}
			dlg = m_ProgressDlg;
			break;

		case 20:
			dlg = Constant.getDialog(this,  "收藏失败，已存在同名地点。");
			break;

		case 21:
			dlg = Constant.getDialog(this,  "收藏成功。");
			break;

		case 22:
			dlg = Constant.getDialog(this, "收藏失败。");
			break;

		case 23:

			dlg = new AlertDialog.Builder(this)
					.setIcon(R.drawable.lefticon)
					.setTitle(R.string.ui_notify)
					.setMessage("搜索此类型无结果。")
					.setPositiveButton(R.string.ui_center,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK)								
								return false;
							return true;
						}
					}).create();
			break;

		case 27:
			dlg = Constant.getDialog(this, "达到收藏上限，收藏失败！");
			break;

		case 101:
			dlg = new AlertDialog.Builder(this)
					.setIcon(R.drawable.lefticon)
					.setTitle(R.string.ui_notify)
					.setMessage("目前不支持该城市的公交换乘功能。")
					.setPositiveButton(R.string.ui_center,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK)								
								return false;
							return true;
						}
					}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK)								
								return false;
							return true;
						}
					}).create();
			break;

		case 102:
			dlg = new AlertDialog.Builder(this)
					.setIcon(R.drawable.lefticon)
					.setTitle(R.string.ui_notify)
					.setMessage("目前不支持城际间的公交换乘功能。")
					.setPositiveButton(R.string.ui_center,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK)								
								return false;
							return true;
						}
					}).create();
			break;
		}

		return dlg;

	}

	/**
	 * Removed dialogs are rebuilt on their next showDialog, so the positioning dialog gets a fresh
	 * cancel listener and state.
	 */
	protected void ClearDialogs() {
		removeDialog(DIALOG_EDIT);

		removeDialog(DIALOG_POSITION_PROGRESS);


	}

	/**
	 * Synchronized, because it is also reached from engine callbacks and posted handler messages.
	 * Map status listeners are removed first and added again only for modes that use them. Only
	 * known source modes change state, and an unknown source only refreshes the map.
	 */
	public synchronized void onModeChange(int frommode, int tomode) {
		System.out.printf(
				"NaviControler:  onModeChange frommode = %d, tomode = %d-------\n",
				frommode, tomode);
		if (MainInfo.GetInstance().getNaviControler().getMPManager()
				.getM_MapInfo() != null) {
			MainInfo
					.GetInstance()
					.GetMap().getController()
					.removeStatusListener(MainInfo.GetInstance()
							.getNaviControler().getMPManager().getM_MapInfo(), MapController.STATUS_MASK_DEFAULT);
		}

		if (MainInfo.GetInstance().getNaviControler().getMPManager()
				.getM_MPBus() != null) {
			MainInfo
					.GetInstance()
					.GetMap().getController()
					.removeStatusListener(MainInfo.GetInstance()
							.getNaviControler().getMPManager().getM_MPBus(), MapController.STATUS_MASK_DEFAULT);
		}

		// -1 means the current mode
		if (-1 == frommode)
			frommode = m_iCurStatus;
		if (SETUPCODE_BUS == frommode)
			MainInfo.GetInstance().getNaviControler().getMPManager()
					.removeBusPanel();
		
		if (SETUPCODE_EXIT == frommode)
			frommode = m_iOldStatus;
		// A target of -1 makes the source the old mode while the target stays -1. The inner switch
		// then takes its default branch and clears the map. For example, (-1, -1) with old mode
		// route preview sets the current status to -1 and the old status to route preview.
		if (-1 == tomode)
			frommode = m_iOldStatus;

		System.out.printf(
				"NaviControler:  onModeChange frommode = %d, tomode = %d-------\n",
				frommode, tomode);

		ClearDialogs();
		m_Map.refresh();
		switch (frommode) {
		case SETUPCODE_VNGPS:
		case SETUPCODE_VNSIM:
		case SETUPCODE_VNRPV:
		case SETUPCODE_RTEXT:
		case SETUPCODE_MAPXP:
		case SETUPCODE_MAPPOI:
		case SETUPCODE_RTEXT_SHOW:
		case SETUPCODE_MAPSHOW:
		case SETUPCODE_INFO:
		case SETUPCODE_BUS:
		case SETUPCODE_VNRPV_:
			m_iCurStatus = tomode;
			m_iOldStatus = frommode;
			setMaperObjPos(false);

			switch (tomode) {
			// GPS navigation only opens the positioning dialog here. The first fix starts the
			// route load, and VNCallBack creates the GPS form.
			case SETUPCODE_VNGPS:
				m_bNaviGetStart = true;
				showDialog(DIALOG_POSITION_PROGRESS);

				break;

			case SETUPCODE_VNSIM:
				m_CurForm = new MapFormNaviSim(NaviControler.this, tomode);
				m_Map.setShowCar(false, 1.0f);
				m_CurForm.update();
				break;

			case SETUPCODE_VNRPV:
				if (MainInfo.GetInstance().getNaviControler().getMPManager()
						.getM_MapInfo() != null) {
					MainInfo
							.GetInstance()
							.GetMap().getController()
							.addStatusListener(MainInfo.GetInstance()
									.getNaviControler().getMPManager()
									.getM_MapInfo(), MapController.STATUS_MASK_DEFAULT);
				}

				if (MainInfo.GetInstance().getNaviControler().getMPManager()
						.getM_MPBus() != null) {
					MainInfo
							.GetInstance()
							.GetMap().getController()
							.addStatusListener(MainInfo.GetInstance()
									.getNaviControler().getMPManager()
									.getM_MPBus(), MapController.STATUS_MASK_DEFAULT);
				}
				// Navigation rotates the map, so leaving it for route preview turns the map back
				// to north up.
				if (frommode == SETUPCODE_VNSIM || frommode == SETUPCODE_VNGPS)
					m_Map.getController().setMapRotation(0);
				if (m_CurForm != null)
					m_CurForm.Clear();
				m_CurForm = new MapFormExplorer(NaviControler.this, tomode);
				m_CurForm.update();
				break;

			// These modes keep the current form and only update the status fields.
			case SETUPCODE_RTEXT:
			case SETUPCODE_RTEXT_SHOW:
			case SETUPCODE_INFO:
				break;

			case SETUPCODE_MAPXP:

				if (MainInfo.GetInstance().getNaviControler().getMPManager()
						.getM_MapInfo() != null) {
					MainInfo
							.GetInstance()
							.GetMap().getController()
							.addStatusListener(MainInfo.GetInstance()
									.getNaviControler().getMPManager()
									.getM_MapInfo(), MapController.STATUS_MASK_DEFAULT);
				}

				if (MainInfo.GetInstance().getNaviControler().getMPManager()
						.getM_MPBus() != null) {
					MainInfo
							.GetInstance()
							.GetMap().getController()
							.addStatusListener(MainInfo.GetInstance()
									.getNaviControler().getMPManager()
									.getM_MPBus(), MapController.STATUS_MASK_DEFAULT);
				}

				m_CurForm = new MapFormExplorer(NaviControler.this, tomode);
				m_CurForm.update();
				break;

			case SETUPCODE_MAPPOI:

				if (MainInfo.GetInstance().getNaviControler().getMPManager()
						.getM_MapInfo() != null) {
					MainInfo
							.GetInstance()
							.GetMap().getController()
							.addStatusListener(MainInfo.GetInstance()
									.getNaviControler().getMPManager()
									.getM_MapInfo(), MapController.STATUS_MASK_DEFAULT);
				}

				if (MainInfo.GetInstance().getNaviControler().getMPManager()
						.getM_MPBus() != null) {
					MainInfo
							.GetInstance()
							.GetMap().getController()
							.addStatusListener(MainInfo.GetInstance()
									.getNaviControler().getMPManager()
									.getM_MPBus(), MapController.STATUS_MASK_DEFAULT);
				}

				m_CurForm = new MapFormExplorer(NaviControler.this, tomode);
				m_CurForm.update();
				break;

			case SETUPCODE_MAPSHOW:

				if (MainInfo.GetInstance().getNaviControler().getMPManager()
						.getM_MapInfo() != null) {
					MainInfo
							.GetInstance()
							.GetMap().getController()
							.addStatusListener(MainInfo.GetInstance()
									.getNaviControler().getMPManager()
									.getM_MapInfo(), MapController.STATUS_MASK_DEFAULT);
				}

				if (MainInfo.GetInstance().getNaviControler().getMPManager()
						.getM_MPBus() != null) {
					MainInfo
							.GetInstance()
							.GetMap().getController()
							.addStatusListener(MainInfo.GetInstance()
									.getNaviControler().getMPManager()
									.getM_MPBus(), MapController.STATUS_MASK_DEFAULT);
				}

				m_CurForm = new MapFormExplorer(NaviControler.this, tomode);
				m_CurForm.update();

				break;

			default:
				MainInfo.GetInstance().GetMapAddons().Clear();
				m_Map.getController().setMapRotation(0);
				m_NaviEngine.VNInterfaceStopVN();
				m_MapLayout.removeView(m_Map);
				Return(false);
				return;
			}
			break;

		default:
			break;
		}
		System.out.printf("NaviControler:  onModeChange ... E\n");
	}

	int getCurMode() {
		return m_iCurStatus;
	}

	int getLastMode() {
		return m_iOldStatus;
	}

	Thread thrd = null;
	/**
	 * Written by the loading thread and the UI thread. startAnim's cancel handler polls it while
	 * waiting for the load to end.
	 */
	private boolean m_bLoading = false;

	// 路书列表对话框(300)是否在显示，由路书浏览面板维护
	private boolean m_bShowDialog = false;

	public boolean getShowDialog() {
		return m_bShowDialog;
	}

	public void setShowDialog(boolean bShow) {
		m_bShowDialog = bShow;
	}

	// 引擎的消息：1280 为路线计算结果，1281 为定位绑定结果
	private final Handler m_VNHandler = new Handler() {
		// Engine message 1280 becomes the path callback and 1281 the bind callback, with the
		// result code passed in arg1.
		public void handleMessage(Message msg) {
			if (msg.what == 1280)
				VNCallBack(NAVI_CB_TYPE_PATH, msg.arg1);
			else if (msg.what == 1281)
				VNCallBack(NAVI_CB_TYPE_BIND, msg.arg1);
		}
	};

	/**
	 * Type 0 results: 1 is a loaded route, 2 opens dialog 280, 3 and 4 either re-arm GPS
	 * navigation for the next fix or fall back to map display with dialog 279 or 298, and 6 falls
	 * back without a dialog. Each result dismisses the progress dialog and clears the loading
	 * state. The form, possibly just replaced, receives every callback at the end.
	 */
	@Override
	public void VNCallBack(int nCBType, int nCBParam) {
		System.out.println("--NaviControler VNCallBack---nCBType=" + nCBType
				+ " nCBParam=" + nCBParam);

		MapCoordinate CoorStart = MainInfo.GetInstance().GetMapAddons()
				.GetCurSartPoint();
		MapCoordinate CoorEnd = MainInfo.GetInstance().GetMapAddons()
				.GetCurEndPoint();

		switch (nCBType) {
		case 0:

			switch (nCBParam) {
			case 0:
				m_bNaviGetStart = false;
				break;
			case 1:
			{
				// route data loaded
				m_bLoading = false;
				if (m_ProgressDlg != null) {

					m_ProgressDlg.dismiss();
					m_ProgressDlg = null;
				}

				MainInfo.GetInstance().MemCheck();
				thrd = null;
				setMaperObjPos(false);
				if (m_iCurStatus != SETUPCODE_RTEXT &&
						m_iCurStatus != SETUPCODE_RTEXT_SHOW) {
					MainInfo.GetInstance().GetMapAddons().AddNaviLine();

					m_Map.refresh();
				}

				switch (m_iCurStatus) {
				case SETUPCODE_VNGPS: {

					if (m_tNavi != null)
						m_tNavi.Start();
					OpDB ds = new OpDB(NaviControler.this);
					ds.updSetting("isNavi", 1);
					// Case 4 rearms GPS navigation only while this value is 0.
					Main.isNavi = 0;

					// An existing GPS form is reused, so a recalculation during navigation keeps
					// its state.
					if (m_CurForm == null
							|| m_CurForm.m_iModeCode != SETUPCODE_VNGPS) {
						m_CurForm = new MapFormNaviGPS(NaviControler.this,
								m_iCurStatus);
					}
					if (!m_bMove2Center) {
						m_CurForm.backToCenter();
						m_Map.setShowCar(false, 1.0f);

						m_bMove2Center = true;
					} else {
						m_Map.setShowCar(false, 1.0f);
						m_Map.setCenter(CoorStart.x, CoorStart.y);
						m_CurForm.SetCenter(CoorStart.x, CoorStart.y);
					}

					m_CurForm.update();
					MainInfo.GetInstance().GetMapAddons()
							.UpdateCurPointIcon(0);


					// Turns the map to the engine's current heading and asks the panel manager to
					// refresh.
					NaviInfo info = m_NaviEngine.VNInterfaceGetNaviInfo();
					if (null != info) {
						m_Map.getController().setMapRotation(info.m_iAngle);
						Handler handler = getMPManager().GetHandler();
						handler.sendMessage(handler
								.obtainMessage(-1));
					}


					m_Map.refresh();

					break;
				}
				case SETUPCODE_VNSIM: {

					if (m_Map != null && CoorStart != null) {
						m_Map.getController().setMapRotation(0);
						m_Map.setCenter(CoorStart.x, CoorStart.y);
					}

					m_CurForm = new MapFormNaviSim(NaviControler.this,
							m_iCurStatus);
					m_CurForm.SetCenter(CoorStart.x, CoorStart.y);
					m_CurForm.backToCenter();
					m_CurForm.update();


				}
					break;
				case SETUPCODE_VNRPV:
					m_CurForm = new MapFormExplorer(NaviControler.this,
							m_iCurStatus);
					m_CurForm.SetCenter(CoorStart.x, CoorStart.y);
					m_CurForm.update();

					break;

				case SETUPCODE_RTEXT:
					// Opens the route book only when ShowRoute asked for it, then switches to
					// route preview.
					if (m_bStarRBAct) {
						MainInfo.GetInstance().GetMapAddons().AddNaviTXTLine();
						m_Map.refresh();

						Intent intent = new Intent(NaviControler.this,
								RouteBook.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						onModeChange(-1, SETUPCODE_VNRPV);
					}
					break;
				case SETUPCODE_RTEXT_SHOW:

					MainInfo.GetInstance().GetMapAddons().AddNaviTXTLine();
					m_Map.refresh();

					break;
				case SETUPCODE_VNRPV_:
					m_CurForm = new MapFormExplorer(NaviControler.this,
							m_iCurStatus);
					m_Map.setCenter(CoorEnd.x, CoorEnd.y);
					m_CurForm.SetCenter(CoorEnd.x, CoorEnd.y);
					m_CurForm.update();
					break;
				default:
					break;
				}

				// Every successful load ends with a -1 refresh message to the panel manager.
				Handler handler = m_MPManger.GetHandler();
				handler.sendMessage(handler
						.obtainMessage(-1));
				break;
			}
			case 2:
				m_bLoading = false;
				if (m_ProgressDlg != null) {

					m_ProgressDlg.dismiss();
					m_ProgressDlg = null;
				}
				thrd = null;
				m_NaviEngine.VNInterfaceStopVN();
				m_Handler
						.sendEmptyMessage(280);

				break;
			case 3:
				m_NaviEngine.VNInterfaceStopVN();
				m_bLoading = false;
				thrd = null;

				if (m_ProgressDlg != null) {
					m_ProgressDlg.dismiss();
					m_ProgressDlg = null;
				}

				// In GPS navigation the route is shown again and the next fix retries the
				// calculation. Other modes clear the engine data and go back to map display.
				if (SETUPCODE_VNGPS == m_iCurStatus) {
					m_bNaviGetStart = true;			
					MainInfo.GetInstance().GetMapAddons().SetShowRoute(true);
				} else {
					m_NaviEngine.VNInterfaceStopVN();
					m_NaviEngine.VNInterfaceClearVNData();
					m_Handlermode.sendEmptyMessage(SETUPCODE_MAPSHOW);
					m_Handler.sendEmptyMessage(279);

				}

				break;
			case 4:
				m_NaviEngine.VNInterfaceStopVN();
				m_bLoading = false;
				thrd = null;

				if (m_ProgressDlg != null) {
					m_ProgressDlg.dismiss();
					m_ProgressDlg = null;
				}

				if (Main.isNavi == 0 && SETUPCODE_VNGPS == m_iCurStatus) {
			
					MainInfo.GetInstance().GetMapAddons().SetShowRoute(true);
					
					m_bNaviGetStart = true;
				} else {
					m_NaviEngine.VNInterfaceStopVN();
					m_NaviEngine.VNInterfaceClearVNData();
					m_Handlermode.sendEmptyMessage(SETUPCODE_MAPSHOW);
					m_Handler.sendEmptyMessage(298);
				}

				break;
			case 6:
				m_NaviEngine.VNInterfaceStopVN();
				m_NaviEngine.VNInterfaceClearVNData();
				m_bLoading = false;
				thrd = null;

				if (m_ProgressDlg != null) {
					m_ProgressDlg.dismiss();
					m_ProgressDlg = null;
				}
				m_Handlermode.sendEmptyMessage(SETUPCODE_MAPSHOW);
				
				break;
			}
			break;
		case 1:
			switch (nCBParam) {
			case 3:
				// Casts the current form to MapFormNaviGPS, so this callback assumes GPS
				// navigation is on screen.
				if ((null != m_CurForm)
						&& (((MapFormNaviGPS) m_CurForm).IsSimple() == false))
					m_bMove2Center = false;
				break;
			}
			break;
		}
		if (m_CurForm != null)
			m_CurForm.handleNaviCallback(nCBType, nCBParam);
	}

	
	/**
	 * Start() only clears the pause flag and does not call Thread.start(). AddOneLoc calls run()
	 * directly, so each location is handed to the engine on the caller's thread. m_bRunning marks
	 * a handoff in progress.
	 */
	class NaviThread extends Thread {
		private boolean m_bRunning = false;
		private boolean m_bPausedNaviT = false;
		private MapCoordinate m_mpCoor = null;
		private int m_nSpeed = 0;

		public NaviThread() {
			m_bPausedNaviT = false;
			m_bRunning = false;
			m_mpCoor = null;
			m_nSpeed = 0;
		}

		public void Pause() {
			m_bPausedNaviT = true;
		}

		public void Resume() {
			m_bPausedNaviT = false;
		}

		public void Start() {
			m_bPausedNaviT = false;
		}

		/**
		 * Returns at once when idle. Otherwise it waits 100 ms and then interrupts and clears the
		 * running flag itself.
		 */
		public void Stop() {
			if (m_bRunning) {

				while (m_bRunning) {
					try {
						sleep(100);
					} catch (Exception e) {
					}
					if (m_bRunning) {
						interrupt();
						m_bRunning = false;
					}
				}
			}
		}

		/**
		 * A location is accepted only when no handoff is running and the thread is not paused;
		 * otherwise it is dropped.
		 */
		public void AddOneLoc(MapCoordinate mpCoor, int nSpeed) {
			if (!m_bRunning && !m_bRunning && !m_bPausedNaviT) {
				m_mpCoor = mpCoor;
				m_nSpeed = nSpeed;
				m_bRunning = true;
				run();
			}
		}

		@Override
		public void run() {
			if (m_bRunning) {
				m_NaviEngine.VNInterfaceSetSpeed(m_nSpeed);
				m_NaviEngine.VNInterfaceSetLocation(m_mpCoor);
				m_bRunning = false;
			}
		}
	}

	boolean m_KeyRes = false;

	/**
	 * Runs on the loading thread before each route load. A stored "monitor" value of 0 turns
	 * CameraActive on and a nonzero value turns it off, and "zhixingmonitor" does the same for
	 * StraightActive. The engine data is cleared only when one of these two flags actually
	 * changed.
	 */
	void setConfig() {

		boolean bSetted = false;

		OpDB ds = new OpDB(NaviControler.this);
		int nData = ds.getSetting("monitor");
		if (nData == 0 && NaviConfigInterface.getInterface().GetSQL_boolean(NaviConfigInterface.SQL.CameraActive) == false) {
			NaviConfigInterface.getInterface().putSQL(NaviConfigInterface.SQL.CameraActive, String.valueOf(true));
			bSetted = true;
		} else if (nData != 0 && NaviConfigInterface.getInterface().GetSQL_boolean(NaviConfigInterface.SQL.CameraActive)) {
			NaviConfigInterface.getInterface().putSQL(NaviConfigInterface.SQL.CameraActive, String.valueOf(false));
			bSetted = true;
		}

		nData = ds.getSetting("zhixingmonitor");
		if (nData == 0
				&& NaviConfigInterface.getInterface().GetSQL_boolean(NaviConfigInterface.SQL.StraightActive) == false) {

			NaviConfigInterface.getInterface().putSQL(NaviConfigInterface.SQL.StraightActive, String.valueOf(true));
			bSetted = true;
		} else if (nData != 0
				&& NaviConfigInterface.getInterface().GetSQL_boolean(NaviConfigInterface.SQL.StraightActive) == true) {

			NaviConfigInterface.getInterface().putSQL(NaviConfigInterface.SQL.StraightActive, String.valueOf(false));
			bSetted = true;
		}

		nData = 0;
		// Each road-class speed is sent only when its rb switch is on, otherwise 0 is sent.
		int bOpen = ds.getSetting("rb1");
		if (bOpen != 0) {
			nData = ds.getSetting("caosu1");
		}
		NaviConfigInterface.getInterface().putSQL(NaviConfigInterface.SQL.HightRoadSpeed, String.valueOf(nData));
		nData = 0;
		bOpen = ds.getSetting("rb2");
		if (bOpen != 0) {
			nData = ds.getSetting("caosu2");
		}
		NaviConfigInterface.getInterface().putSQL(NaviConfigInterface.SQL.FastRoadSpeed, String.valueOf(nData));
		nData = 0;
		bOpen = ds.getSetting("rb3");
		if (bOpen != 0) {
			nData = ds.getSetting("caosu3");
		}
		NaviConfigInterface.getInterface().putSQL(NaviConfigInterface.SQL.NormalRoadSpeed, String.valueOf(nData));

		nData = ds.getSetting("kmtx");
		// The stored "kmtx" value is an index into Constant.KM_VAL, so it must lie within that
		// array.
		int nDist = Constant.KM_VAL[nData];
		NaviConfigInterface.getInterface().putSQL(NaviConfigInterface.SQL.TRDistance, String.valueOf(nDist));

		nData = ds.getSetting("xlguihua");
		// A stored 0 selects path scheme 1, and any other value selects 0.
		m_NaviEngine.VNInterfaceSetPathScheme(nData == 0 ? 1 : 0);

		// Both options set gives 0x4 | 0x2 = 0x6. Only a stored value of exactly 1 sets a bit.
		int nNaviConfig = 0;
		nData = ds.getSetting("isLight");
		if (nData == 1)
			nNaviConfig |= 0x4;
		nData = ds.getSetting("isEludeFee");
		if (nData == 1) {
			nNaviConfig |= 0x2;
		}
		m_NaviEngine.VNInterfaceSetNaviConfigID(nNaviConfig);

		nData = ds.getSetting("monivol");
		setSpeed(nData);
		
		if (bSetted) {
			
				Log.v("NaviControler","clear.............3");
				m_NaviEngine.VNInterfaceClearData();
		}
	}

	
	/**
	 * Maps the speed choice to a simulation step and speed: 1 gives step 2 at 60, 2 gives step 1
	 * at 40, and 0 or any other value, such as 5, gives step 4 at 80.
	 */
	private void setSpeed(int nData) {
		int nSimSpeed;
		int speed;
		switch (nData) {
		case 1:
			nSimSpeed = 2;
			speed = 60;
			break;
		case 2:
			nSimSpeed = 1;
			speed = 40;
			break;
		case 0:
		default:
			nSimSpeed = 4;
			speed = 80;
			break;
		}

		m_NaviEngine.VNInterfaceSetSimStep(nSimSpeed);
		m_NaviEngine.VNInterfaceSetSpeed(speed);
		m_MPManger.SetCurSpeed(speed);
	}

	private void setMaperObjPos(boolean bDefault) {
	}

	/**
	 * Needs both route points. The engine mode comes from the current mode: browsing modes switch
	 * to route preview first and keep mode 3. Route text with an existing line opens the route
	 * book without recalculating; otherwise it marks that the book should open after the load.
	 */
	public void ShowRoute() {
		MapCoordinate CoorStart = MainInfo.GetInstance().GetMapAddons()
				.GetCurSartPoint();
		MapCoordinate CoorEnd = MainInfo.GetInstance().GetMapAddons()
				.GetCurEndPoint();
		if (CoorStart == null || CoorEnd == null) {
			return;
		}
		int nMode = 3;
		boolean bRoute = true;

		switch (m_iCurStatus) {
		case SETUPCODE_VNGPS:
			nMode = 1;
			break;

		case SETUPCODE_VNSIM:
			nMode = 5;
			break;

		case SETUPCODE_VNRPV:
			nMode = 3;
			break;

		case SETUPCODE_RTEXT:
			nMode = 2;
			if (MainInfo.GetInstance().GetVNavi().VNInterfaceGetNaviLine() != null) {
				// route already computed: open the route book directly
				bRoute = false;
				m_bStarRBAct = false;
				MainInfo.GetInstance().GetMapAddons().AddNaviTXTLine();
				m_Map.refresh();
				Intent intent = new Intent(NaviControler.this, RouteBook.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				onModeChange(-1, SETUPCODE_VNRPV);
				break;
			} else {
				m_bStarRBAct = true;
			}
			break;

		case SETUPCODE_MAPXP:
		case SETUPCODE_MAPPOI:
		case SETUPCODE_MAPSHOW:
			onModeChange(m_iCurStatus, SETUPCODE_VNRPV);
			break;

		case SETUPCODE_RTEXT_SHOW:
			nMode = 2;
			break;

		default:
			onModeChange(m_iCurStatus, SETUPCODE_VNRPV);
			break;
		}
		// The position icon is cleared in every case, and the route stays hidden until the new
		// load finishes.
		MainInfo.GetInstance().GetMapAddons().ClearCurPositionIcon();
		if (bRoute) {
			MainInfo.GetInstance().GetMapAddons().SetShowRoute(false);
			getNaviData(nMode, CoorStart, CoorEnd);
		}

	}

    /**
     * In the sky view the menu is replaced by three items: a track-recording toggle, shown as
     * start or stop, and back to map. Otherwise the current form builds the menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	System.out.println("onPrepareOptionsMenu");
    	boolean res = super.onPrepareOptionsMenu(menu);
    	if(mbToGpsView)
    	{
    		menu.clear();
    		if(MainInfo.GetInstance().isM_bTrackStarted())
    			menu.add(0, MENU_CLOSETRACK, 0, "停止轨迹记录").setIcon(R.drawable.ui_menu_record_stop);
    		else
    			menu.add(0, MENU_OPENTRACK, 0, "开始轨迹记录").setIcon(R.drawable.ui_menu_record_start);
    		menu.add(0, MENU_BACK, 0, "返回地图").setIcon(R.drawable.ui_menu_backtomap);
    		
    		return true;
    	}
    	
		if(null != m_CurForm)
			return m_CurForm.onPrepareOptionsMenu(menu);

        return res;
    }

    
    
	@Override
	protected void onPrepareDialog( int id , Dialog dialog)
	{
		switch( id )
		{
		case 288:
			dialog.getWindow().addFlags( 8388608 );
			break;
		default:
			break;
		}
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// In the sky view only the three sky-view items are handled, and anything else returns
    	// false; otherwise the form decides.
    	boolean res = super.onOptionsItemSelected(item);
    	if(mbToGpsView)
    	{
    		switch(item.getItemId())
        	{
    		default:
    			res = false;
    			break;
    		case MENU_BACK:
    			m_CurForm.keyBackGPSView();
    			res = true;
    			break;
    		case MENU_OPENTRACK:
        		MainInfo.GetInstance().startRecord();
    			res = true;
    			break;
    		case MENU_CLOSETRACK:
        		MainInfo.GetInstance().stopRecord();
    			res = true;
    			break;
        	}
    	}
    	else if(m_CurForm != null)
			res = m_CurForm.onOptionsItemSelected(item);
    	return res;
    }
    
    /**
     * m_KeyRes is a field, so paths that do not assign it return the value left by an earlier key
     * event. The centre key with the flip closed is always consumed, and it shows flip options
     * only for "flip=2".
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
		{
       	 	if(m_bFlipColsed)
       	 	{
       		    final String strTest = getResources().getConfiguration().toString();
       	 		if(strTest != null && strTest.contains("flip=2"))
       	 		{
	       	 		showDialog(DialogManager.DIALOG_FLIP_OPTIONS);	       		
       	 		}       	 		
       	 		return true;       			
       	 	}
		}
    	else if(keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		switch(m_iCurStatus)
    		{
    		case SETUPCODE_RTEXT_SHOW:
    			this.finish();
    			
    			break;
    		case SETUPCODE_INFO:
    			if(mbToGpsView)    			
        			return m_skyView.onKeyDown(keyCode,event);  		
    			
    			this.finish();    			    			
    			break;
    			default:
    				// None of the SETUPCODE values here has bit 0x200 or 0x400 set, so for them
    				// only the sky view leads into this branch, where the panels and then the form
    				// get the back key.
    				if((m_iCurStatus & 0x400) != 0 || (m_iCurStatus & 0x200) != 0 || mbToGpsView)
    				{
    					if(mbToGpsView)    			
    		    			return m_skyView.onKeyDown(keyCode,event);    					
    					
    					m_KeyRes = m_MPManger.onKeyDown(keyCode, event);
    					if (m_KeyRes)
    						return true;
    					if (m_CurForm != null)
    						m_KeyRes = m_CurForm.onKeyDown(keyCode, event);
    					if (m_KeyRes)
    						return true;
    				}
    				else if (m_CurForm != null)
    					m_KeyRes = m_CurForm.onKeyDown(keyCode, event);
    		}
    	}
    	// When launched through the API, unhandled key-ups are reported as handled.
    	if(APIMain.m_bLauncherbyAPI && !m_KeyRes)    	
    		m_KeyRes = true;
    	
    	return m_KeyRes;
    }
    
    /**
     * Back is not passed on here; it is handled on key-up. The menu key goes to the sky view while
     * it is shown, and other keys go to the panels first and then to the form.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	m_bKeyHome = false;
    	Log.i("NaviControler", "onKeyDown:" + keyCode + " mbToGpsView:" + mbToGpsView);
		if (keyCode != KeyEvent.KEYCODE_BACK) {

			if(mbToGpsView && keyCode == KeyEvent.KEYCODE_MENU)			
    			return m_skyView.onKeyDown(keyCode, event);    	
			
			m_KeyRes = m_MPManger.onKeyDown(keyCode, event);
			if (m_KeyRes)
				return true;
			if (m_CurForm != null)
				m_KeyRes = m_CurForm.onKeyDown(keyCode, event);
			if (m_KeyRes)
				return true;
		}


		return m_KeyRes;
	}

	public void Return(boolean bIn) {
		
		m_Map.setShowCar(true, 1.0f);
		m_Map.invalidate();
		m_MPManger.CloseAll();
	}

	/**
	 * Another screen may have taken the shared map, so it is re-attached and centered on the
	 * position saved in onPause. Result code 201 rebuilds the explorer showing the stored POI and
	 * toggles panel bit 0x40.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(!MainInfo.GetInstance().IsSameMapLayout(m_MapLayout))
		{
			MainInfo.GetInstance().AddMapView(m_MapLayout);
			m_MapLayout.addView(m_Map);
			m_Map.setCenter(m_CoorCenter.x, m_CoorCenter.y);
			m_Map.refresh();
		}	

		
		if (null != m_CurForm) {
			m_CurForm.onActivityResult(requestCode, resultCode, data);
		}
		if (resultCode == 201) {
			m_CurForm = new MapFormExplorer(NaviControler.this,
					SETUPCODE_MAPXP);
			ShowPOI();
			m_CurForm.update();
			int nState = m_MPManger.GetState();
			if ((nState & 0x40) > 0)
				nState = -1;
			else
				nState |= 0x40;
			Handler handler = m_MPManger.GetHandler();
			handler.sendMessage(handler.obtainMessage(nState));
		}

	}

	/**
	 * Does nothing unless MainInfo holds a point. The point is added to the map and centered on,
	 * with the same one-second slide-in animation used by map display mode.
	 */
	private void ShowPOI() {
		if (null != MainInfo.GetInstance().getPoi()) {
			MainInfo.GetInstance().GetMapAddons().AddPOI(MainInfo.GetInstance().getPoi());
			m_CurForm.SetCenter(MainInfo.GetInstance().getPoi().x, MainInfo
					.GetInstance().getPoi().y);
			m_Map.setCenter(MainInfo.GetInstance().getPoi().x, MainInfo
					.GetInstance().getPoi().y);

			TranslateAnimation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			animation.setDuration(1000);

			m_Map.setAnimation(animation);
			m_Map.startAnimation(animation);
			m_Map.refresh();
			m_Map.postInvalidate();
		}
	}

	/**
	 * A null POI only shows a toast. In navigation and route preview the form keeps its center
	 * while the map moves; browsing modes switch to point mode first. The POI is added only when a
	 * form exists.
	 */
	public void ShowPOIForMap(PoiBase poi) {
		if (poi == null) {
			Toast.makeText(this, R.string.toast_no_result, 1000).show();
		} else {

			boolean bSetCenter = true;
			switch (m_iCurStatus) {
			case SETUPCODE_VNGPS:
				bSetCenter = false;
				break;
			case SETUPCODE_VNSIM:
				bSetCenter = false;
				break;
			case SETUPCODE_VNRPV:
				bSetCenter = false;
				break;
			case SETUPCODE_MAPXP:
			case SETUPCODE_MAPSHOW:
				onModeChange(m_iCurStatus, SETUPCODE_MAPPOI);
				break;

			default:
				break;
			}
			if (null != m_CurForm) {
				MainInfo.GetInstance().GetMapAddons().AddPOI(poi);

				if (bSetCenter)
					m_CurForm.SetCenter(poi.x, poi.y);
				m_Map.setCenter(poi.x, poi.y);
				m_Map.refresh();
				m_Map.postInvalidate();
				int nState = m_MPManger.GetState();
				if ((nState & 0x40) > 0)
					nState = -1;
				else
					nState |= 0x40;
				Handler handler = m_MPManger.GetHandler();
				handler.sendMessage(handler.obtainMessage(nState));

			}
		}

	}

	/**
	 * true swaps the map for the simple navigation view and hides the panels; false puts the map
	 * back. The simple view is created once and reused until ClearSNView.
	 */
	protected void exchangedView(boolean bIn)
	{
		if (bIn) {
			if (m_simpleView == null)
				m_simpleView = new SimpNaviView(this, getViewWidth(),
						getViewHeight());
			if (null != m_MapLayout) {
				m_MapLayout.removeAllViews();
				m_MapLayout.addView(m_simpleView);
			}
			m_MPManger.HideAll();
		} else {
			if (null != m_MapLayout) {
				m_MapLayout.removeAllViews();
				m_MapLayout.addView(m_Map);
				m_MPManger.RestoreAll();
			}
		}
	}

	private SatelliteSkyView m_skyView = null;
	private boolean mbToGpsView = false;
	
	/**
	 * No-op when the requested view is already shown. Each switch to the sky view creates a new
	 * SatelliteSkyView; switching back also sets m_KeyRes to true, so the key event that triggered
	 * it counts as handled.
	 */
	public void exchangView(boolean toGps) {
		if(mbToGpsView == toGps)
			return;
		if (toGps) {
			if (null != m_MapLayout) {
				m_MapLayout.removeView(m_Map);
				m_skyView = new SatelliteSkyView(this);
				m_MapLayout.addView(m_skyView);
				m_MPManger.HideAll();
			}

		} else {
			mbToGpsView = false;
			m_KeyRes = true;
			if (null != m_MapLayout) {
				if(null != m_skyView){
					m_MapLayout.removeView(m_skyView);
					m_skyView = null;
					m_MPManger.RestoreAll();
					m_MapLayout.addView(m_Map);
					}
			}

		}
		mbToGpsView = toGps;
	}

	public boolean isMbToGpsView() {
		return mbToGpsView;
	}

	/**
	 * Saves the map center, stops this activity's GPS receiver and pauses the navigation thread.
	 * The engine is suspended only in simulated navigation.
	 */
	@Override
	protected void onPause() {

		MainInfo.GetInstance().WakeOff();
		if (null != m_KeyLock) {
			m_KeyLock.reenableKeyguard();
		}
		
		m_bPaused = true;
		if(m_Map != null)
			m_Map.getCenter(m_CoorCenter);
		super.onPause();


		StopGPS();
		if (m_tNavi != null)
			m_tNavi.Pause();
		if (m_NaviEngine != null && SETUPCODE_VNSIM == m_iCurStatus)
			m_NaviEngine.VNInterfaceSuspend();
		

		if (m_bKeyHome) {
			MainInfo.GetInstance().StopGPS();
		}
	}

	/**
	 * Registers this activity with MainInfo again and restarts GPS only when Traffic.isNeedLoc is
	 * set. The keyguard disabled here is re-enabled in onPause. super.onResume runs only when the
	 * application is not exiting; otherwise the activity finishes.
	 */
	@Override
	protected void onResume() {
		MainInfo.GetInstance().setNaviControler(this);
		MainInfo.GetInstance().WakeOn();
		if (Traffic.isNeedLoc)
			MainInfo.GetInstance().RestartGPS();
	    else
	    	StopGPS();
		if (m_MPManger != null)
			m_MPManger.OnResume();
		// Called by hand so that panels and views are laid out for the current configuration after
		// the pause.
		this.onConfigurationChanged(getResources().getConfiguration());

		if (null == m_KeyLock) {
			KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
			m_KeyLock = km.newKeyguardLock("navito");
		}
		m_KeyLock.disableKeyguard();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		if (m_tNavi != null)
			m_tNavi.Resume();
		if (m_NaviEngine != null)
			m_NaviEngine.VNInterfaceResume();		
		
		if(m_MapLayout != null && !MainInfo.GetInstance().IsSameMapLayout(m_MapLayout))
		{
			MainInfo.GetInstance().AddMapView(m_MapLayout);
			m_MapLayout.addView(m_Map);
			m_Map.refresh();
		}
		
		m_bPaused = false;
		if(MainInfo.GetInstance().IsExit())
			finish();
		else
		{
			if (!m_bKeyHome) {
				m_bKeyHome = true;
				MainInfo.GetInstance().RestartGPS();
			}
		
			super.onResume();
		}
	}

	/**
	 * Repositions the panels and the bus panel, and redraws the sky view or the simple view if one
	 * is showing.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		setMaperObjPos(false);
		if (null != m_MPManger) {
			m_MPManger.onConfigurationChanged(newConfig);
		}
		if (null != busPanel) {
			busPanel.SetPos();
		}
		if (null != m_skyView && mbToGpsView)
			m_skyView.invalidate();

		if (m_simpleView != null && m_simpleView.getVisibility() == View.VISIBLE)
			m_simpleView.postInvalidate();


		System.out.println(newConfig.toString() + "m_bFlipColsed = "
				+ m_bFlipColsed);
	}

	// resolves the city of the current position and stores it as the search city
	private class SetCustomCityThread extends Thread {

		@Override
		public void run() {
			try {
				int intX = MainInfo.GetInstance().GetUserDataManager().GetCurPos().x;
				int intY = MainInfo.GetInstance().GetUserDataManager().GetCurPos().y;

				StringBuilder sb=new StringBuilder();
				sb.append(getString(R.string.cityadm_server)).append("car/cityadm.cgi?lon=").append(intX);
				sb.append("&lat=").append(intY).append("&level=3&datacode=1002");
				
				String result = new Tool().getInput(sb.toString());
				// A reply shorter than 10 characters is taken as a city code. It is stored as a
				// number together with the matching city name for searches.
				if(result.length()<10) {
					CityListBuilder cib = new CityListBuilder();
					String cityName = cib.getCityNameByCode(result);
					if(cityName != null) {
						OpDB db = new OpDB(MainInfo.m_oContext);
						db.setCity(cityName, Integer.parseInt(result), "search");
						if(m_MPManger != null)
							m_MPManger.getM_MPSearch().ReSet();
						m_bIsSetCustomCity = true;
					} 
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
