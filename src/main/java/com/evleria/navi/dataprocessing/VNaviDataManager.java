/*
 * Runs one navigation session end to end. It validates the start and end points, builds a route
 * request and posts it to NaviEngine2. The request's parameters come from the recent GPS history
 * or from the request start. Results come back through handleMessage into DataManager and then
 * setData, which notifies the UI Handler and starts voice guidance. Each fix, real or produced by
 * the simulation timer, enters SetCurrentPos or SetCurrentWalkPos, which keep the fix histories,
 * bind the position through PositionInfo, rebuild NaviInfo and speak prompts through the
 * VNSoundControler. Repeated bind failures and the map-matching or heading checks set the 0x100
 * re-plan bit and send a new request; all methods share m_nStatus and m_nMode, and setNavi_Handler
 * and init must run before the first request.
 */
package com.evleria.navi.dataprocessing;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import com.evleria.NaviManager;
import com.evleria.navi.NaviInterface;
import com.evleria.navi.NaviStatusCallBack;
import com.evleria.navi.VNInterface;
import com.evleria.navi.VNaviThread.VNaviBindThread;
import com.evleria.navi.VNaviThread.VNaviNetTools;
import com.evleria.navi.VNaviThread.VNaviThread;
import com.evleria.navi.config.NaviConfigInterface;
import com.evleria.navi.download.NaviVoiceXmlManager;
import com.evleria.navi.download.PolyDownLoadManager;
import com.evleria.navi.image.ImageInfo;
import com.evleria.navi.image.ImageManager;
import com.evleria.navi.image.ImagePngData;
import com.evleria.navi.image.ImageTools;
import com.evleria.navi.log.VLogInterface;
import com.evleria.navi.log.VNBindScLog;
import com.evleria.navi.newClass.LinkParameters;
import com.evleria.navi.newClass.PathLink;
import com.evleria.navi.newClass.Utils;
import com.evleria.navi.pub.CamPoint;
import com.evleria.navi.pub.CommonDefination;
import com.evleria.navi.pub.DecideNedds;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.navi.pub.ImageIconInfo;
import com.evleria.navi.pub.NaviInfo;
import com.evleria.navi.pub.NaviPointInfo;
import com.evleria.navi.pub.NaviRoute;
import com.evleria.navi.pub.NaviRouteInfo;
import com.evleria.navi.pub.PubFunction;
import com.evleria.navi.pub.RoundaboutItem;
import com.evleria.navi.pub.TrfcSignInfo;
import com.evleria.navi.pub.VNaviReqInfo;
import com.evleria.navi.sim.PointGener;
import com.evleria.navi.soundplayer.SoundPlayerInfo;
import com.evleria.navi.soundplayer.VNSoundControler;
import com.evleria.navi.soundplayer.VNSoundPlayerRes;
import com.evleria.navi.soundplayer.VNSoundTools;
import com.evleria.navi.timer.TimerGpsSound;
import com.evleria.navi.walk.VoiceTool;
import com.evleria.navi.walk.WalkDataManager;
import com.evleria.navi.walk.WalkNaviDateSet;
import com.evleria.navi.walk.WalkRoute;
import com.evleria.tts.TtsManager;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.Vector;

import unnamed.MapMatcher;
import unnamed.TrafficClient;
import unnamed.TrafficClientFactory;
import unnamed.TrafficMessage;

/**
 * The engine is given this object through setHandler(m_handler, this) and reports back through
 * handleMessage; onVoiceStatus receives voice status values. One object therefore owns the request
 * state, the GPS histories, the bound position and all guidance output.
 */
public class VNaviDataManager extends NaviInterface implements NaviEngineInterface,NaviVoiceInterface
{
	private Context mContext = null;
	/**
	 * Static, so each new VNaviDataManager replaces the DataTemp built by the previous one;
	 * setNavi_Handler forwards the Handler to whichever instance is current.
	 */
	public static DataTemp m_poDataTemp = null;	
	/**
	 * Holds the scheme settings, the merged route (getMergeData), walk data (walkManager), link
	 * list, camera and traffic-sign data that nearly every method reads; VNaviDataManagerFree
	 * frees it and sets it to null.
	 */
	public DataManager m_poDataManager = null;
	/**
	 * Segment list built by SetNaviRouteInfo and whole-route points from SetNaviPointInfo; created
	 * on first use.
	 */
	public NaviRouteInfo m_poNaviRouteInfo = null;
	/**
	 * Obtained in init; getRouteURLMap and getPathType report request parameters to it, so init
	 * must run before any request is built.
	 */
	NaviStatusCallBack m_CallBack;
	/**
	 * SetVNInfo asks it to fill service-area data for the current route into the guidance info.
	 */
	public NaviSpecialInfoMgr m_pSpecialMgr = null;

	/**
	 * Consecutive fixes that failed to bind; reset on a successful bind and on every re-plan
	 * trigger. The position handlers compare it with 3, 4, 7 and 30 to escalate from an off-route
	 * report to a forced re-plan.
	 */
	public int m_nCountFailed;

	/**
	 * Five-slot history of recent fixes, newest at index 0; m_nmcCount counts filled slots (capped
	 * at 5) and m_nmcCurPos holds the highest index written. Used for travelled distance, heading
	 * checks and the bind service.
	 */
	public GemoPoint[] m_mcGPSPoint = null;
	/**
	 * Twenty-slot history of fixes sent with route requests; m_nmcTime and m_iSpeedList are kept
	 * aligned with it by index, and m_nmcCountFindPath counts filled slots up to 20.
	 */
	public GemoPoint[] m_mcGpsPointFindPath = null;
	
	/** gps匹配点列表 */
	public GemoPoint[] m_mcGpsMatchPoint = null;

	/**
	 * Speed stored with each fix of m_mcGpsPointFindPath at the same index; RouteGpsSpeed joins it
	 * into the speed parameter.
	 */
	int m_iSpeedList[];
	/**
	 * Millisecond timestamps for the same slots, joined by RouteGpsTime.
	 */
	long[] m_nmcTime;

	/**
	 * Set once the opening announcement is queued, so it plays once per session; StopVNavi clears
	 * it only when no re-plan is pending, and onVoiceStatus sets it on status 43 with error 4.
	 */
	boolean m_bFirstSound;
	NaviVoiceXmlManager navivoiceManager;
	/**
	 * False while setTrafRun runs a traffic query, true once the query returns.
	 */
	public boolean m_nIsPlayerTrafficVoice=false;
	private long m_nLastPlayTime=0;
	/**
	 * Created on the first request by InitNaviEngine and freed in VNaviDataManagerFree.
	 */
	NaviEngine2 m_pNaviEngine;// 引擎指针

	GemoPoint m_mPreGpsPoint = null;	
	/**
	 * Route-calculation progress thread; StopPathThread stops it.
	 */
	public VNaviThread m_poVNaviThread;
	/**
	 * m_poVNaviReqInfo is the request being planned; while a request runs (m_bRunning), via-point
	 * edits go to the clone m_poVNaviReqInfoB so the request in flight is untouched.
	 */
	public VNaviReqInfo m_poVNaviReqInfo,m_poVNaviReqInfoB;	
	private String m_nImagePath = null;	
	public DecideNedds m_poDecideNedds;
	/**
	 * True once a traffic fetch has started for the current route; SetAvailableSound does nothing
	 * while it is set, and NaviDataResultProcess and ClearTrafTimer clear it.
	 */
	private boolean m_iTimerTraffic = false;	
	public String m_pszTTSDestDir;
	/**
	 * Set when voice guidance restarts after a re-plan; the next bound fix may then replay the
	 * current junction prompt, and ResetPreList clears the flag so this happens at most once.
	 */
	boolean m_bRenvFirst;
	/** 模拟导航 */
	private int m_iSIMTime = 50;
	/**
	 * Guards the replacement of m_pTrafMsg inside setTrafRun.
	 */
	private Object trafDataLock = new Object();
	/** 模拟导航速度倍数 */
	public float m_iSIMMultiple = 2;

	public VNaviPath m_poVNaviPath = null;

	/**
	 * Created by the first VNInterfaceBindDist call and reused; each Update() asks the bind
	 * service about the current position.
	 */
	public VNaviBindThread m_poVNaviBindThread = null;
	/**
	 * Bound-position state: route index m_nRID, next shape point m_nPointID, bind coordinate,
	 * distance to the next prompt m_nLength, bind status and pause flag. PositionInfoBind writes
	 * it and every guidance method reads it.
	 */
	public PositionInfo m_poVNaviPosInfo = null;
	/** 语音播放 */
	public VNSoundControler m_poSoundPlayer = null;
	/**
	 * Single reused announcement description: each caller clears it with clearSoundInfo, fills the
	 * id and sound list, then passes it to SoundPlayer. Contents therefore never carry over
	 * between announcements.
	 */
	public SoundPlayerInfo m_poSoundPlayerInfo = null;

	public VNaviNetTools m_poNetTools = null;

	public boolean recordStatu = true;
	/**
	 * Created in init with the Handler current at that time; drives junction-image download.
	 */
	public ImageManager m_ImageManager = null;

	/**
	 * Route index whose junction image was last recorded, -1 for none; SetVNInfo uses it to decide
	 * whether a new type-5 image replaces the previous one.
	 */
	int m_ImgRouteID;

	public PolyDownLoadManager m_poPolyDown;

	/**
	 * Guidance info for the UI, rebuilt by SetVNInfo on every bound fix and reset by
	 * ClearNaviInfo.
	 */
	public NaviInfo m_poNaviInfo = null;
	/**
	 * Index of the last via point announced as near; each near announcement advances it by one, so
	 * each via point is announced once.
	 */
	public int m_iViaNearIndex = -1;

	/**
	 * End point of the current route; the UI gets NAVI_BIND_MARK_POINT whenever it changes.
	 */
	public GemoPoint m_nMapMarkPoint = null;

	/**
	 * Camera index for which CameraIconSet may still play the over-speed alert; set back to -1
	 * after the alert plays.
	 */
	public int m_CameraSpeedOverID = -1;
	public int m_PreCameraSpeedOverID;

	/**
	 * Time of the last re-plan announcement from VNSoundPlayerRestart. The success announcement
	 * plays only if more than 3000 ms have passed since, and VNSoundPlayerFingPathSuccess resets
	 * this to 0.
	 */
	long m_iReNaviTime = 0;

	/**
	 * While this is 1, SetCurrentPos sends NAVI_PATHFIND_ERROR with arg 1 on every fix; set
	 * through SetNaviLoadStatus.
	 */
	int m_nStatusLoadNavi;

	int m_nRoutePathErrorNum;
	long m_nRoutePathErrorOneTime;

	/**
	 * m_RotationCount and m_rotationState drive the simulated heading animation in SetVNInfo;
	 * m_lastAngle is the heading it rotates from and is captured only while no rotation runs.
	 */
	int m_RotationCount;
	boolean m_rotationState;
	short m_lastAngle;
	/**
	 * True while a route request is outstanding; LoadRouteData, LoadNaviData and loadWalkData
	 * answer NAVI_PATHFIND_ERROR while it is set. Cleared by setData, StopVNavi, engine messages
	 * 1, 4 and 7, and every early exit of the load methods.
	 */
	boolean m_stopLoadroute;
	/**
	 * Set by StopVNavi, which returns at once when it is already set. While true, SetCurrentPos
	 * skips binding and SimTimer does nothing; each new request clears it.
	 */
	boolean m_bStop;

	/**
	 * Simulation controls: simRunState false means paused; simRunSpeed is the level 0-3 chosen in
	 * Selectsimspeed; SimStatus 0 runs, 1 jumps to the next sound point and 2 to the previous one
	 * on the next tick; simSpeedSave holds the step multiplier restored by SimStart and
	 * SelectsimStart.
	 */
	boolean simRunState = true;
	int simRunSpeed = 0;
	int SimStatus = 0;
	int simSpeedSave = 0;

	/**
	 * Time of the last point handled by getStrainPoint, for its 1200 ms smoothing window.
	 */
	long m_iPreGpsTime = 0;

	/**
	 * Reporting strings: the start-point list appended by RouteAngleSchem, extra URL parameters
	 * from GetRouteLayout, and start|stop times written by the voice start methods and StopVNavi.
	 */
	String m_nStartPointList = null, m_nNetURLParameter = null,
			m_nNaviStartEndTime = null;
		
	int m_nGPSFailCount = 0;
		
	/**
	 * Status bit field. Bit 1 is set when voice guidance starts; bit 4 is set before a request is
	 * posted and cleared when the engine answers, and it blocks binding; 0x40 is set after three
	 * bind failures; 0x100 is set when a re-plan is requested and cleared when its result arrives.
	 * Bits are removed by subtraction, so every subtraction must stay behind a test of the same
	 * bit.
	 */
	public int m_nStatus = 0;
	/**
	 * One of the CommonDefination VN_MODE_* values; it selects the position handler, voice
	 * routine, simulation behaviour and URL parameters.
	 */
	public int m_nMode = 0;

	/**
	 * Simulation step unit; SimSetStep always sets it to 1.
	 */
	int m_nSimStep = 1;
	
	/**
	 * Route data version; several methods parse it with Double.parseDouble, so it must be numeric
	 * or null.
	 */
	String m_nDataVersion;
	
	/**
	 * Link, map and icon ids of a route and its successor, recorded by ResetPreList at the last
	 * junction update, plus m_nPreDis, the prompt distance at that time. SetCurrentPos compares
	 * them to decide whether to replay a junction prompt after a re-plan.
	 */
	short m_iPreLinkID = 0, m_iPreNLinkID = 0;
	int m_iPreMapID = 0, m_iPreNMapID = 0, m_nPreIconID = 0, m_nPreDis = 0;

	/**
	 * Arrival counters: once m_nVNaviEndCount is positive binding stops. The two near-end counters
	 * make each near-destination prompt play once per distance mark.
	 */
	public int m_nVNaviNearEndCount150, m_nVNaviEndCount, m_nVNaviNearEndCount500;
	
	/**
	 * Latest speed given to SetSpeed; SimStart also writes the saved simulation multiplier into
	 * it.
	 */
	public int m_iSpeed = 0;
	
	/**
	 * Re-plans since the last fresh request; LoadNaviData resets it and it is sent as requestnum.
	 */
	int m_nRenvNum=0;
	
	/**
	 * UI Handler; every path and bind event is sent to it as a message, and most senders check it
	 * for null first.
	 */
	Handler m_handler;

	/**
	 * Text that getAloneColorRoute builds as a side effect; SetNaviRouteInfo copies it into the
	 * NaviRoute just built.
	 */
	String m_SoundPlayerString;
	boolean m_bRunning;
	int m_nCurrRouteID;
	int m_nSearchResult;
	/**
	 * Distance accumulators: m_nUserDestFirst, m_nUserDest and m_nUserNaviDest add the distance
	 * between fixes, and StopVNavi resets m_nUserNaviDest. m_nUserNaviDestFirst starts at the
	 * first route's length and adds each re-planned route's length.
	 */
	double m_nUserDestFirst;
	double m_nUserNaviDestFirst;
	/**
	 * Filled-slot count of m_mcGpsPointFindPath, 0-20.
	 */
	int m_nmcCountFindPath;
	String m_pRouteNameURL;
	String m_pRouteVoiceURL;
	/**
	 * Traffic messages from the last query that returned status 0.
	 */
	public List<TrafficMessage> m_pTrafMsg;
	String m_pVNaviDataURL;
	/**
	 * Set by startTrafThreadTimer and cleared by ClearTrafTimer; setTrafRun queries only while it
	 * is true.
	 */
	boolean running;

	/**
	 * Source and flow codes of the start, end and via points sent with a request; only the via
	 * values are updated, by getRouteURLMap from the last valid via point.
	 */
	String m_nPointSourceStart = "0";
	String m_nPointSourceEnd = "0";
	String m_nPointSourceVia = "0";
	String m_nPointFlowStart = "0";
	String m_nPointFlowEnd = "0";
	String m_nPointFlowVia = "0";
	/**
	 * Lets one SimTimer tick run while the simulation is paused, so a next or previous sound-point
	 * jump can take place.
	 */
	boolean isPreNextPoint = false;
	/**
	 * Set by clearNetThread; handleMessage ignores route results (message 2) while it is true, and
	 * each new request clears it.
	 */
	boolean m_bClear = false;

	/**
	 * Parameter map reused for every route request; getRouteURLMap clears and refills it.
	 */
	public Map<String, String> m_NaviURL = null;
	/**
	 * Timer running TimerGpsSound; SetGpsTimer replaces it on every call.
	 */
	private Timer m_Timer = null;
	/**
	 * m_GpsTimer is the time of the last fix and m_GpsSoundTimer the time of the last lost-GPS
	 * announcement. m_SoundGps records that a loss was detected, so the next fix plays the
	 * recovery announcement.
	 */
	private long m_GpsTimer = 0L;
	private long m_GpsSoundTimer = 0L;
	private boolean m_SoundGps = false;
	private boolean m_SoundTunner = false;
	/**
	 * m_SpeedTime is the time of the last zero-speed fix, and SetRouteRM waits 5 s after it.
	 * m_SpeedTime_Stop is the moment speed dropped to 0, used to drop standing fixes after 2 s.
	 */
	private long m_SpeedTime = 0L;
	private long m_SpeedTime_Stop = 0L;
	/**
	 * Number of the last roundabout exit announced on the current route; reset to 0 on a route
	 * without roundabout items.
	 */
	private int preRoundabout = 0;
	/**
	 * Loop index for which NAVI_BIND_LOOP was last sent, so the UI hears about each roundabout
	 * once.
	 */
	private int preRoundRouteID = -1;
	/**
	 * Map matcher created in init; used only while the MPACTIVE setting is on.
	 */
	MapMatcher mm = null;
	/**
	 * Simulation step multiplier: 1, 2, 4 or 8, or 0 while paused or jumping. SimTimer multiplies
	 * it by m_nSimStep and m_iSIMMultiple.
	 */
	public int nSimStepDis = 10;
	/**
	 * new Handler() binds to the Looper of the constructing thread, so simulation ticks run on
	 * that thread, which must therefore have a Looper.
	 */
	private Handler handler = new Handler();
	/**
	 * Current self-reposting simulation task, or null.
	 */
	private Runnable runnable = null;

	int m_PathStatus;
	/**
	 * Reason code sent as requesttype: 1010 initially, then 1001 from SetRouteRM, 1002 from the
	 * heading check, 1003 after 30 bind failures and 1004 from the map matcher.
	 */
	private int m_ReNaviType;
	/**
	 * Route index whose roundabout was last shown, so SetVNInfo shows each roundabout once.
	 */
	int m_LoopShowMapIndex;
	double m_nUserDest;
	double m_nUserNaviDest;

	/**
	 * Travelled distance; PlaySound resets m_nPassDistance after it plays the distance
	 * announcement 310.
	 */
	int m_nTotalDistance;
	int m_nPassDistance;
	/**
	 * Point generator built from the current route by SimStart and freed by SimStop.
	 */
	PointGener m_pPointGener;
	String m_pszCamDir;
	int m_nmcCount;
	int m_nmcCurPos;
	/**
	 * Filled count of m_mcGpsMatchPoint, capped at 20; the match history becomes the origin of a
	 * re-plan request only while it is positive.
	 */
	int m_numGpsMatchCount;
	int m_nProCounter;
	/**
	 * Distance between start and end of the last request; -1 when idle.
	 */
	double m_nSEDistance;
	boolean reNavi;
	/**
	 * Set through stopState while a request runs. setData then reports NAVI_PATHFIND_CANCELED
	 * instead of the result, and the voice start methods consume the flag without starting.
	 */
	boolean m_bStopNaviState;
	Boolean m_bPanthSynflag;
	int m_iCurSubIndex;
	/**
	 * Sub-route and sound-point index reported by the point generator each simulation tick and
	 * passed on to PositionInfoBind.
	 */
	int m_iCurSegIndex;
	/**
	 * Copy of the start point of the last LoadNaviData request, returned by getNaviLoadMapCoor.
	 */
	GemoPoint m_nNaviLoadMapCoorPoint;
	
	public VNaviDataManager(String nDataVersion) {
		// Only sets initial state and creates helpers. setNavi_Handler and init must still run
		// before planning, because the image manager, map matcher and callback are created in
		// init.
		m_nDataVersion=nDataVersion;	
		
		m_TurnAroundSize = 0;
		m_PathStatus = 0;
		m_ReNaviType = 1010;
		preRoundRouteID = -1;
		m_LoopShowMapIndex = -1;
		m_NaviURL = null;
		m_ImgRouteID = -1;
		m_nUserDest = 0;
		m_nUserNaviDest = 0;

		m_iViaNearIndex = -1;
		m_nMapMarkPoint = null;

		m_CameraSpeedOverID = -1;

		m_iReNaviTime = 0;
		m_iTimerTraffic = false;

		m_nStatusLoadNavi = 0;

		m_nRoutePathErrorNum = 0;
		m_nRoutePathErrorOneTime = 0;
		simRunState = true;
		simRunSpeed = 0;
		SimStatus = 0;
		simSpeedSave = 0;
		m_pszTTSDestDir = null;

		m_poVNaviThread = new VNaviThread();
		m_poVNaviReqInfo = new VNaviReqInfo();
		m_poDecideNedds = new DecideNedds();
		m_poDataTemp = new DataTemp(this);
		m_poVNaviBindThread = null;
		if (m_poVNaviReqInfo != null) {
			m_poVNaviPosInfo = new PositionInfo(this);
			m_poSoundPlayer = new VNSoundControler(this);
			m_poSoundPlayerInfo = new SoundPlayerInfo();
			m_poNetTools = new VNaviNetTools();
			m_pSpecialMgr = new NaviSpecialInfoMgr(this);
			m_poVNaviPath = new VNaviPath(m_nDataVersion);
			m_ImageManager = null;
			recordStatu = true;
			m_poNaviInfo = null;

			m_nTotalDistance = 0;
			m_nPassDistance = 0;
			m_nGPSFailCount = 0;
			m_nStatus = 0;
			m_nMode = 0;
			m_pPointGener = null;
			m_nSimStep = 1;
			m_mPreGpsPoint = null;
			m_iSpeedList = new int[20];

			// The sizes 5, 20, 20 and 20 must match the fixed indexes 4, 19 and 20 used by
			// SetCurrentPos, SetCurrentWalkPos, SetCurPointGps and StopVNavi.
			m_mcGPSPoint = new GemoPoint[5];
			m_mcGpsPointFindPath = new GemoPoint[20];
			m_mcGpsMatchPoint = new GemoPoint[20];
			m_nmcTime = new long[20];

			m_pszCamDir = null;

			m_nmcCount = 0;
			m_nmcCurPos = -1;

			m_numGpsMatchCount = 0;
			m_pNaviEngine = null;

			m_nProCounter = 0;
			m_iPreLinkID = 0;
			m_iPreMapID = 0;
			m_iPreNLinkID = 0;
			m_iPreNMapID = 0;
			m_nPreIconID = 0;
			m_nPreDis = 0;

			m_bRenvFirst = false;
			m_iSpeed = 0;
			m_nOSCount = 0;
			m_nOSTime = 0;

			m_nSEDistance = -1;

			m_bFirstSound = false;

			m_bReset = false;
			reNavi = false;
			m_bStopNaviState = false;

			m_RotationCount = 0;
			m_rotationState = false;
			m_lastAngle = 0;
			m_stopLoadroute = false;
			m_bStop = false;

			m_bPanthSynflag = true;

			m_iCurSubIndex = 0;
			m_iCurSegIndex = 0;

			m_iPreGpsTime = 0;

			m_nStartPointList = null;
			m_nNetURLParameter = null;
			m_nNaviStartEndTime = null;

			m_nRenvNum = 0;
			m_nNaviLoadMapCoorPoint = null;

			m_poDataManager = new DataManager();
		}
	}
	
	/**
	 * Turn counter sent as turnnum with each request; setTurnSize2 never lets it fall below 0.
	 */
	private int m_TurnAroundSize = 0;

	public void setTurnSize() {
		m_TurnAroundSize++;
	}

	public void setTurnSize2() {
		m_TurnAroundSize--;
		if (m_TurnAroundSize < 0) {
			m_TurnAroundSize = 0;
		}
	}

	public int getTurnSize() {
		return m_TurnAroundSize;
	}

	/**
	 * Tears down in order: simulation first, so no tick touches the arrays being nulled, then the
	 * engine, then the helper objects. Nearly every other method dereferences fields nulled here,
	 * so the instance must not be used afterwards.
	 */
	public void VNaviDataManagerFree() {
		SimStop();

		// ResetPreList(-1) only clears the junction record and needs none of the route data freed
		// below.
		ResetPreList(-1);
		if (m_mcGpsPointFindPath != null) {
			m_mcGpsPointFindPath = null;
		}
		if (m_mcGpsMatchPoint != null) {
			m_mcGpsMatchPoint = null;
		}
		if (m_mcGPSPoint != null) {
			m_mcGPSPoint = null;
		}

		if (m_nmcTime != null) {
			m_nmcTime = null;
		}

		if (m_pNaviEngine != null) {
			m_pNaviEngine.NaviEngineFree();
			m_pNaviEngine = null;
		}

		{

			m_numGpsMatchCount = 0;
			m_TurnAroundSize = 0;
			m_PathStatus = 0;
			m_ReNaviType = 1010;
			preRoundRouteID = -1;
			m_LoopShowMapIndex = -1;
			m_NaviURL = null;
			m_nMapMarkPoint = null;
			m_pszTTSDestDir = null;

			m_nRenvNum=0;
			m_pszCamDir = null;

			m_iTimerTraffic = false;

			m_pVNaviDataURL = null;
			m_pRouteNameURL = null;
			m_pRouteVoiceURL = null;

			m_mPreGpsPoint = null;
			m_iSpeedList = null;
			m_pSpecialMgr = null;
			m_poVNaviBindThread = null;

			m_iPreGpsTime = 0;

			m_nStartPointList = null;
			m_nNetURLParameter = null;
			m_nNaviStartEndTime = null;

			m_nStatusLoadNavi = 0;

			m_nRoutePathErrorNum = 0;
			m_nRoutePathErrorOneTime = 0;
			m_CameraSpeedOverID = -1;
			m_nNaviLoadMapCoorPoint = null;
			m_iViaNearIndex = -1;

			m_nUserNaviDest = 0;
			m_nUserDest = 0;
			m_ImgRouteID = -1;

		}

		if (m_poVNaviReqInfo != null) {
			m_poVNaviReqInfo = null;
		}

		if (m_poDataManager != null) {
			m_poDataManager.Free();
			m_poDataManager = null;
		}

		if (m_poSoundPlayer != null) {
			m_poSoundPlayer.VNSoundPlayerFree();
			m_poSoundPlayer = null;
		}

		if (m_poNaviInfo != null) 
		{
			ClearNaviInfo(m_poNaviInfo);
			m_poNaviInfo = null;
		}

		if (m_poVNaviPosInfo != null) {
			m_poVNaviPosInfo.PositionInfoFree();
			m_poVNaviPosInfo = null;
		}

		if (m_poSoundPlayerInfo != null) {
			m_poSoundPlayerInfo.clearSoundInfo();
			m_poSoundPlayerInfo = null;
		}

		if (m_poNetTools != null) {
			m_poNetTools.clearData();
			m_poNetTools = null;
		}
		if (m_poDecideNedds != null) {
			m_poDecideNedds = null;
		}
	}
	
	/** 设置图片存储路径 */
	public void setImagePath(String pathName) {
		m_nImagePath = pathName;
	}

	public int GetSpeed() {
		return m_iSpeed;
	}
	
	/**
	 * Path type of the request in flight: 1 for the route book, 3 for walking, otherwise the
	 * nPathType given to LoadNaviData. handleMessage passes it to setData to choose the result
	 * branch.
	 */
	private int m_iPathType = 0;
	
	/**
	 * 记录超速警告次数
	 */
	int m_nOSCount;
	
	/**
	 *	记录超速警告时间 
	 */
	int m_nOSTime;
	
	/**
	 * 超速警告 @param iSpeed 此次需要更新的速度值
	 */
	public void SetSpeed(int iSpeed) {

		// Stores the speed. In driving mode, with guidance running (bit 1) and no request pending
		// (bit 4), it also runs the over-speed warning: road kinds 0-1 use the HightRoadSpeed
		// limit, 2-3 FastRoadSpeed and all others NormalRoadSpeed. A limit of 0 disables the
		// check.
		m_iSpeed = iSpeed;// 设置速度
		
		if (CommonDefination.VN_MODE_NV == m_nMode){

			if ((m_nStatus & 1) > 0
					&& (m_nStatus & 4) == 0
					&& m_poVNaviPosInfo != null) {
				int iRoadType = 0;// 道路等级
				int iSpeedLimints = 0;// 道路对应允许最大速度
				Route TempRoute = GetRouteObj(m_poVNaviPosInfo.m_nRID);
				if (null != TempRoute) {
					if (TempRoute.m_iKind == 0
							|| TempRoute.m_iKind == 1) {
						iRoadType = 1;// 高速公路
					} else if (TempRoute.m_iKind == 2
							|| TempRoute.m_iKind == 3) {
						iRoadType = 2;// 快速路
					} else {
						iRoadType = 3;// 普通道路
					}
					// 获取所走路段的限速
					switch (iRoadType) {
					case 1:
						iSpeedLimints = NaviConfigInterface.getInterface().GetSQL_Int(NaviConfigInterface.SQL.HightRoadSpeed);
						break;
					case 2:
						iSpeedLimints = NaviConfigInterface.getInterface().GetSQL_Int(NaviConfigInterface.SQL.FastRoadSpeed);
						break;
					case 3:
						iSpeedLimints = NaviConfigInterface.getInterface().GetSQL_Int(NaviConfigInterface.SQL.NormalRoadSpeed);
						break;
					default:
						break;
					}
					// Counts consecutive over-limit updates; any update at or below the limit
					// resets both the count and the minute of the last alert.
					if (iSpeedLimints != 0 && m_iSpeed > iSpeedLimints) {
						m_nOSCount++;
					} else {
						m_nOSCount = 0;
						m_nOSTime=0;
					}

					// Minute of the local day, 0-1439, taken from the deprecated Date getters.
					Date dt = new Date();
					int hours = dt.getHours();
					int mins = dt.getMinutes();
					int nminutes=hours*60+mins;
					// Alerts after two over-limit updates when at least 3 minutes have passed
					// since the last alert; m_nOSTime > nminutes covers the wrap past midnight.
					// Example with limit 100: speeds 110 then 115 give count 2, and at 10:05 (605)
					// with the last alert at 600 the gap of 5 lets it play. Two more readings at
					// 10:07 give a gap of 2 and wait.
					if (2 <= m_nOSCount && (nminutes - m_nOSTime >= 3||m_nOSTime>nminutes)) {
						if (TtsManager.getInstance().canPlay(256, false)) {
							if (m_poSoundPlayerInfo == null) {
								m_poSoundPlayerInfo = new SoundPlayerInfo();
							}
							m_poSoundPlayerInfo.clearSoundInfo();
							m_poSoundPlayerInfo.m_iID = 301;

							// Only an alert the player accepts resets the count and stamps the
							// minute; a rejected one leaves the count, so the next update tries
							// again.
							if (m_poSoundPlayer.SoundPlayer(2, m_poSoundPlayerInfo)) 
							{
								m_nOSTime = nminutes;//当超速连续两次以上就行播报，三分钟播一次
								m_nOSCount=0;
							}
						}
					}
				}
			}
		}
	}

	public void SetURL(String strVNaviDataURL, String strRouteNameURL,
			String strRouteVoiceURL) 
	{
		if (strVNaviDataURL != null) {
			m_pVNaviDataURL = new String(strVNaviDataURL);
		}

		if (strRouteNameURL != null) {
			m_pRouteNameURL = new String(strRouteNameURL);
		}

		if (strRouteVoiceURL != null) {
			m_pRouteVoiceURL = new String(strRouteVoiceURL);
		}

	}

	/** 设置导航路段为重新读取的 情况 */
	public void SetResetNaviData(boolean bReset) {
		m_bReset = bReset;
	}

	/**
	 * 记录偏好等设置变化的情况
	 */
	boolean m_bReset;

	/**
	 * true saves the current scheme id and path scheme, false restores them; call false only after
	 * a matching true.
	 */
	public void setPreNaviConfig(boolean bPre) {
		if (bPre) {
			// 保存模式
			m_poDataManager.m_nPreNaviSchemeID = m_poDataManager.m_nNaviSchemeID;
			m_poDataManager.m_nPreNaviScheme = m_poDataManager.m_nPathScheme;
		} else {
			// 恢复模式
			m_poDataManager.m_nNaviSchemeID = m_poDataManager.m_nPreNaviSchemeID;
			m_poDataManager.m_nPathScheme = m_poDataManager.m_nPreNaviScheme;
		}
	}

	public void SetNaviConfigID(int nNaviConfigID) 
	{
		// A changed scheme marks the route for re-reading and clears guidance info. The new id
		// reaches the server only when the next request copies it from m_poDataManager.
		if (m_poDataManager.m_nNaviSchemeID != nNaviConfigID) {
			m_bReset = true;
			ClearData();
		}
		m_poDataManager.m_nNaviSchemeID = nNaviConfigID;
	}

	public int GetNaviConfigID() {
		return m_poDataManager.m_nNaviSchemeID;
	}

	public int GetNaviConfigID(boolean bBookPath) {
		return m_poDataManager.GetNaviConfigID(bBookPath);
	}

	public void SetPathScheme(int nPathScheme) 
	{
		// Same rule as SetNaviConfigID, for the path scheme.
		if (m_poDataManager.m_nPathScheme != nPathScheme) {
			m_bReset = true;
			ClearData();
		}
		m_poDataManager.m_nPathScheme = nPathScheme;
	}

	public int GetPathScheme(boolean bBookPath) {
		return m_poDataManager.GetPathScheme(bBookPath);
	}

	public void LoadRouteData(GemoPoint start, GemoPoint end) 
	{
		// Route-book request (path type 1). It rejects invalid or blocked input, fills the request
		// and answers at once if the request equals the stored plan. It then rejects points within
		// 50 m, checks the network and posts through StartNavi(1). That argument makes
		// getRouteURLMap use the request start instead of the GPS history.
		Log.e("NaviTrace", " 走货 1 ");
		VLogInterface.getInterface().LogAdd("路书计算:起点终点经纬度判断");
		// 判断起终点经纬度是否合法
		if (null == start || null == end || !start.getPointStatus()
				|| !end.getPointStatus()|| m_stopLoadroute) {
			// Every early exit clears the lock so the caller can try again.
			m_stopLoadroute=false;
			VLogInterface.getInterface().LogAdd("路书计算:经纬度存在问题");
			// 第一种 经纬度类型问题
			if (m_handler != null) {
				m_handler.sendMessage(m_handler.obtainMessage(
						VNInterface.NAVI_CB_TYPE_PATH, VNInterface.NAVI_PATHFIND_ERROR,
						-1));
			}
			return;
		}

		if (m_poVNaviReqInfo == null) {
			m_poVNaviReqInfo = new VNaviReqInfo();
		}

		// 判断起终点是否与当前路书相同
		m_poVNaviReqInfo.CloneMapPoint(false);
		m_poVNaviReqInfo.m_Coordinate1 = new GemoPoint(start);
		m_poVNaviReqInfo.m_Coordinate2 = new GemoPoint(end);
		m_poVNaviReqInfo.m_PathType = 1;
		m_poVNaviReqInfo.m_nNaviSchemeID = m_poDataManager.m_nNaviSchemeID;
		m_poVNaviReqInfo.m_nPathScheme = m_poDataManager.m_nPathScheme;

		Log.e("NaviTrace", " 走货 2 ");
		// On a match with the stored plan, SUCCESS is sent without any network call. With no
		// Handler the method falls through and plans again.
		if (m_poDataManager.JudgmentEqual(true, m_poVNaviReqInfo)) {
			// 起终点相同
			Log.e("NaviTrace", " 走货 3 ");
			if (m_handler != null) {
				m_poDataManager.ResetBookPathType();
				VLogInterface.getInterface().LogAdd("开始路线 -- 10");
				m_handler.sendMessage(m_handler.obtainMessage(
						VNInterface.NAVI_CB_TYPE_PATH,
						VNInterface.NAVI_PATHFIND_SUCCESS, -1));
				m_stopLoadroute=false;
				return;
			}// 通知起终点相同
		}
		/* 记录当前路线起终点距离 */
		double dDis = GisToolSet.GetLonLatDist(start, end);
		m_nSEDistance = dDis;
		/* 详细检查起终点的重合性 */
		if ((start.x == end.x && start.y == end.y) || Math.abs(dDis) <= 50)
		{
			// 第一种 起终点重合
			if (m_handler != null) {
				m_handler.sendMessage(m_handler.obtainMessage(
						VNInterface.NAVI_CB_TYPE_PATH, VNInterface.NAVI_PATHFIND_TOO_CLOSE,
						-1));
			}
			m_stopLoadroute=false;
		} else {
			VLogInterface.getInterface().LogAdd("路书计算:网络判断");
			// checkNetworkInfo returns 0 for no network (GetRouteLayout maps it to UNNET), which
			// ends in NAVI_PATHFIND_NETWORK.
			if(DecideNedds.checkNetworkInfo() == 0) {
				VLogInterface.getInterface().LogAdd("路书计算:网络连接不通");				
				if (m_handler != null) {
					m_handler.sendMessage(m_handler.obtainMessage(
							VNInterface.NAVI_CB_TYPE_PATH,
							VNInterface.NAVI_PATHFIND_NETWORK, -1));
				}
				m_stopLoadroute=false;		
			}
			else {
				m_bClear = false;
				m_iPathType = 1;
				m_bStop = false;
				if (m_handler != null) {
					m_handler.sendMessage(m_handler.obtainMessage(
					VNInterface.NAVI_CB_TYPE_PATH, VNInterface.NAVI_PATHFIND_START, -1));
				}
				m_bRunning = true;
				StartNavi(m_iPathType);	
				m_stopLoadroute=false;
			}
		}
	}

    public void LoadNaviData(GemoPoint sourcePoint, GemoPoint destPoint,
            int nPathType) {
        // Main driving request. nPathType becomes m_iPathType, later the routeID given to setData,
        // where 2 gives NAVI_PATHFIND_SUCCESS_INNAVI. It is also the point number passed to
        // StartNavi and getRouteURLMap. The status value 256 (re-plan pending) changes both the
        // reuse answer and the counters below.
        NaviManager.getInstance().writeNaviPathLog(
                "VNaviDataManager toMath LoadNaviData NO.1 m_stopLoadroute = "
                        + m_stopLoadroute);
        if (sourcePoint == null || destPoint == null
                || !sourcePoint.getPointStatus() || !destPoint.getPointStatus()
                || m_stopLoadroute) {
            NaviManager.getInstance().writeNaviPathLog(
                    "VNaviDataManager toMath LoadNaviData NO.2 ");
            if (m_handler != null) {
                m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH, VNInterface.NAVI_PATHFIND_ERROR, -1));
            }
            return;
        }

        if (m_poVNaviReqInfo == null) {
            m_poVNaviReqInfo = new VNaviReqInfo();
        }
        m_poVNaviReqInfo.CloneMapPoint(false);

        m_poVNaviReqInfo.m_Coordinate1 = new GemoPoint(sourcePoint);
        m_poVNaviReqInfo.m_Coordinate2 = new GemoPoint(destPoint);
        m_poVNaviReqInfo.m_PathType = nPathType;
        m_poVNaviReqInfo.m_nNaviSchemeID = m_poDataManager.m_nNaviSchemeID;
        m_poVNaviReqInfo.m_nPathScheme = m_poDataManager.m_nPathScheme;
        Log.e("jmiller", " 走货 8 ");

        // 请求与已有路线相同时，直接使用已有数据
        if (m_poDataManager.JudgmentEqual(true, m_poVNaviReqInfo)) {
            Log.e("jmiller", " 走货 9 ");
            NaviManager.getInstance().writeNaviPathLog(
                    "VNaviDataManager toMath LoadNaviData NO.3 ");
            if (m_handler != null) {
                NaviManager.getInstance().writeNaviPathLog(
                        "VNaviDataManager toMath LoadNaviData NO.4 ");
                // Starts the traffic fetch for the reused route, which NaviDataResultProcess would
                // otherwise do.
                SetAvailableSound();
                // The route info is rebuilt from the reused plan, as handleMessage 2 does for a new one.
                SetNaviRouteInfo();
                if (nPathType == 2) {
                    NaviManager.getInstance().writeNaviPathLog(
                            "VNaviDataManager toMath LoadNaviData NO.5 ");
                    VLogInterface.getInterface().LogAdd("开始路线 -- 9");
                    m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH, VNInterface.NAVI_PATHFIND_SUCCESS_INNAVI, -1));
                    if (CommonDefination.VN_MODE_NV == m_nMode) {
                        VNBindScLog
                                .LogAddNaviRouteInfo(m_poDataManager.getMergeData().m_Point);
                    }
                } else {
                    NaviManager.getInstance().writeNaviPathLog(
                            "VNaviDataManager toMath LoadNaviData NO.6 ");
                    // Exactly 256 means only the re-plan bit is set. The reused route is reported
                    // as SUCCESS_RN, driving mode resumes and the bit is cleared. The success
                    // announcement plays only if the re-plan announcement is more than 3 s old.
                    if (256 == m_nStatus) {
                        NaviManager.getInstance().writeNaviPathLog(
                                "VNaviDataManager toMath LoadNaviData NO.7 ");
                        m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH, VNInterface.NAVI_PATHFIND_SUCCESS_RN, -1));
                        m_nMode = CommonDefination.VN_MODE_NV;
                        m_nStatus -= 256;
                        if (m_iReNaviTime != 0) {
                            if ((System.currentTimeMillis() - m_iReNaviTime) > 3000) {
                                VLogInterface.getInterface().LogAdd(
                                        "读取语音 -- 路线计算成功 -- 10");
                                VNSoundPlayerFingPathSuccess();
                            }
                        }
                        return;
                    }
                    NaviManager.getInstance().writeNaviPathLog(
                            "VNaviDataManager toMath LoadNaviData NO.8 ");
                    VLogInterface.getInterface().LogAdd("开始路线 -- 11");
                    m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH, VNInterface.NAVI_PATHFIND_SUCCESS, -1));
                    if (CommonDefination.VN_MODE_NV == m_nMode) {
                        VNBindScLog
                                .LogAddNaviRouteInfo(m_poDataManager.getMergeData().m_Point);
                    }
                }
            }
            NaviManager.getInstance().writeNaviPathLog(
                    "VNaviDataManager toMath LoadNaviData NO.9 ");
            // After notifying, text mode always returns, and simulation or driving mode return
            // when merged data exists; every other case continues below and plans again.
            if (CommonDefination.VN_MODE_NV_TEXT == m_nMode) {
                NaviManager.getInstance().writeNaviPathLog(
                        "VNaviDataManager toMath LoadNaviData NO.10 ");
                return;
            }
            if ((CommonDefination.VN_MODE_NV_SIM == m_nMode || CommonDefination.VN_MODE_NV == m_nMode)
                    && m_poDataManager.getMerge() != null) {
                NaviManager.getInstance().writeNaviPathLog(
                        "VNaviDataManager toMath LoadNaviData NO.11 ");
                return;
            }
        }

        NaviManager.getInstance().writeNaviPathLog(
                "VNaviDataManager toMath LoadNaviData NO.12 ");
        double ret = GisToolSet.GetLonLatDist(sourcePoint, destPoint);
        if ((sourcePoint.x == destPoint.x && sourcePoint.y == destPoint.y)
                || Math.abs(ret) <= 50) {
            NaviManager.getInstance().writeNaviPathLog(
                    "VNaviDataManager toMath LoadNaviData NO.13 ");
            VLogInterface.getInterface().LogAdd(" 起终点距离太近");
            if (m_handler != null) {
                m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH, VNInterface.NAVI_PATHFIND_TOO_CLOSE, -1));
            }
            return;
        }

        if (m_nNaviLoadMapCoorPoint == null) {
            m_nNaviLoadMapCoorPoint = new GemoPoint();
        }
        // Kept for getNaviLoadMapCoor.
        m_nNaviLoadMapCoorPoint = new GemoPoint(sourcePoint);
        m_nSEDistance = ret;
        m_bClear = false;
        m_iPathType = nPathType;
        VLogInterface.getInterface().LogAdd("开始路线 --- 16");
        m_bStop = false;
        VLogInterface.getInterface().LogAdd(
                " 导航计算开始 ; 重新导航次数 = " + m_nRenvNum);
        NaviManager.getInstance().writeNaviPathLog(
                "VNaviDataManager toMath LoadNaviData NO.14 m_nStatus = "
                        + m_nStatus);
        // 首次规划时重置路线记录，重新规划时累计次数
        if (256 != m_nStatus) {
            m_nCurrRouteID = 0;
            m_nRenvNum = 0;
            m_nStartPointList = null;
            m_nNetURLParameter = null;
            m_nNaviStartEndTime = null;
            // Called for its side effect of storing the extra URL parameters that
            // getNetURLParameter returns; the returned string is dropped.
            GetRouteLayout();
        } else {
            // A re-plan increments the count before the request is built, so the first re-plan
            // sends requestnum 1.
            m_nRenvNum++;
        }

        if (DecideNedds.checkNetworkInfo() == 0) {
            NaviManager.getInstance().writeNaviPathLog(
                    "VNaviDataManager toMath LoadNaviData NO.15 ");
            if (m_handler != null) {
                m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH, VNInterface.NAVI_PATHFIND_NETWORK, -1));
            }
        } else {
            if (m_handler != null) {
                m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH, VNInterface.NAVI_PATHFIND_START, -1));
            }
            m_bRunning = true;
            StartNavi(nPathType);
        }
    }

    public void loadWalkData(GemoPoint sourcePoint, GemoPoint destPoint,
            int nPointNum) {
        // Walk request (path type 3), posted straight to the engine with the NaviWalkURL instead
        // of through StartNavi. Distance and network are checked before the request is filled.
        // nPointNum goes to the engine and to getRouteURLMap; SetCurrentWalkPos passes 256 for a
        // re-plan, which skips the data-clearing block below because that block needs 0.
        Log.e("jmiller", " VN——walk 7");
        if (sourcePoint == null || destPoint == null
                || !sourcePoint.getPointStatus() || !destPoint.getPointStatus()
                || m_stopLoadroute) {
            m_stopLoadroute = false;
            m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH, VNInterface.NAVI_PATHFIND_ERROR, -1));
            return;
        }
        // 规避小于50方数据
        double ret = GisToolSet.GetLonLatDist(sourcePoint, destPoint);

        m_nSEDistance = ret;

        if ((sourcePoint.x == destPoint.x && sourcePoint.y == destPoint.y)
                || Math.abs(ret) <= 50) {
            if (m_handler != null) {
                m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH, VNInterface.NAVI_PATHFIND_TOO_CLOSE, -1));
            }
            m_stopLoadroute = false;
            return;
        }

        // 检查网络环境是否满足访问条件
        if (DecideNedds.checkNetworkInfo() == 0) {
            // 提示出错，然后返回
            if (m_handler != null) {
                m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH, VNInterface.NAVI_PATHFIND_NETWORK, -1));
            }

            m_stopLoadroute = false;
            return;
        }

        // 读取路线数据
        if (m_poVNaviReqInfo == null) {
            m_poVNaviReqInfo = new VNaviReqInfo();
        }
        m_poVNaviReqInfo.CloneMapPoint(false);

        m_poVNaviReqInfo.m_Coordinate1 = new GemoPoint(sourcePoint);
        m_poVNaviReqInfo.m_Coordinate2 = new GemoPoint(destPoint);
        m_bClear = false;
        m_iPathType = 3;
        m_bStop = false;
        if (m_handler != null) {
            m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH, VNInterface.NAVI_PATHFIND_START, -1));
        }
        m_bRunning = true;

        VLogInterface.getInterface().LogAdd(" 路线计算：StartNavi");

        if (m_poVNaviReqInfo == null) {
            NaviManager.getInstance().writeNaviPathLog(
                    "VNaviDataManager toMath StartNavi NO.1 ");
            VLogInterface
                    .getInterface()
                    .LogAdd(
                            " 路线计算失败之后的状态 _ 2： "
                                    + (VNInterface.GetInstance()
                                            .VNInterfaceGetVNStatus() & 0x100));

            m_stopLoadroute = false;
            if (m_handler != null) {
                m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH, VNInterface.NAVI_PATHFIND_ERROR, 1));
            }

            return;
        } else {
            NaviManager.getInstance().writeNaviPathLog(
                    "VNaviDataManager toMath StartNavi NO.2 ");
            if (m_pNaviEngine == null) {
                InitNaviEngine();
            }

            if (m_pNaviEngine == null) {

                m_stopLoadroute = false;
                if (m_handler != null) {
                    m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH, VNInterface.NAVI_PATHFIND_ERROR, 2));
                }
                return;
            }

            m_pNaviEngine.setHandler(m_handler, this);
            m_nProCounter = 0;
            // Bit 4 marks the request as in flight, so both position handlers skip binding until
            // handleMessage clears it; m_stopLoadroute blocks another request meanwhile.
            m_nStatus |= 4;
            m_stopLoadroute = true;

            if (0 < (m_nStatus & 4)) {
                // 取消暂停
                if (m_poVNaviPosInfo != null) {
                    m_poVNaviPosInfo.PositionInfoSetPause(false);
                }
                // 如果是重新规划，则清空相关数据
                if (0 < (m_nStatus & 0x100)
                        && nPointNum == 0)
                {
                    // On a re-plan with point number 0, the old route data, the 0x40 flag, the
                    // bound position and the guidance info are discarded before the new request.
                    if (m_poDataManager.getMergeData() != null) {
                        m_poDataManager.getMergeData().FreeData();
                    }
                    if (0 < (m_nStatus & 0x40)) {
                        m_nStatus -= 64;
                    }
                    // 清空其他需要修改状态参数

                    m_poVNaviPosInfo.PositionInfoReset();
                    ClearData();// 清空相关数据
                }

                // 开始走起。。。。
                if (m_poVNaviReqInfo.m_Coordinate1.x != 0
                        && m_poVNaviReqInfo.m_Coordinate1.y != 0
                        && m_poVNaviReqInfo.m_Coordinate2.x != 0
                        && m_poVNaviReqInfo.m_Coordinate2.y != 0) {

                    // A zero x or y on either end counts as unset and yields NAVI_PATHFIND_ERROR
                    // instead of a request.
                    m_pNaviEngine.NaviEnginePostWalkNaviData(m_poVNaviReqInfo,
                            NaviConfigInterface
                                    .getInterface().GetURL(NaviConfigInterface.URLConfig.NaviWalkURL),
                            getRouteURLHeadInfo(), getRouteURLMap(nPointNum),
                            nPointNum);

                } else {
                    m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH, VNInterface.NAVI_PATHFIND_ERROR, -1));
                }
            }
        }
    }

    public boolean GetNaviPathRun() {
        return m_bRunning;
    }

    // 获取途经点数据
    public GemoPoint getPathData(int nPointNum) {
        // The range test accepts only index 0, the single via-point slot; any other index returns
        // null.
        GemoPoint point = null;
        if (nPointNum >= 0 && nPointNum <= 0
                && m_poVNaviReqInfo != null
                && m_poVNaviReqInfo.pathPointList != null) {
            point = m_poVNaviReqInfo.pathPointList[nPointNum];
        }

        return point;
    }

    // 加载途经点数据
    public void LoadPathData(GemoPoint sPoint, int nPointNum) {
        // Edits go to the clone while a request runs and to the live request otherwise; only slot
        // 0 is accepted.
        m_poVNaviReqInfo.CloneMapViaPoint(false);

        if (nPointNum < 0 || nPointNum > 0) {
            return;
        }

        if (m_bRunning) {
            if (m_poVNaviReqInfoB == null && m_poVNaviReqInfo != null) {
                m_poVNaviReqInfoB = m_poVNaviReqInfo.Clone();
            }
            m_poVNaviReqInfoB.pathPointList[nPointNum] = sPoint;
        } else {
            m_poVNaviReqInfo.pathPointList[nPointNum] = sPoint;
        }

    }

    public void deletePathData(int naviPointNum) {

        // Same slot and running rules as LoadPathData; clearing an empty slot has no effect.
        if (naviPointNum < 0 || naviPointNum > 0) {
            return;
        }

        if (m_bRunning) {
            if (m_poVNaviReqInfoB == null && m_poVNaviReqInfo != null) {
                m_poVNaviReqInfoB = m_poVNaviReqInfo.Clone();
            }
            if (m_poVNaviReqInfoB != null) {
                m_poVNaviReqInfoB.pathPointList[naviPointNum] = null;
            }

        } else {

            m_poVNaviReqInfo.pathPointList[naviPointNum] = null;
        }

    }

    public void deleteAllPathData() {
        // The slot loop runs once, for index 0.
        if (m_bRunning) {
            if (m_poVNaviReqInfoB == null && m_poVNaviReqInfo != null) {
                m_poVNaviReqInfoB = m_poVNaviReqInfo.Clone();

            }

            for (int i = 0; i < 1; i++) {

                m_poVNaviReqInfoB.pathPointList[i] = null;
            }

        } else {

            for (int i = 0; i < 1; i++) {

                m_poVNaviReqInfo.pathPointList[i] = null;
            }
        }
    }

    // 加载语音数据
    public void LoadVoiceData() 
    {

        // Walking modes start walk guidance; every other mode starts driving guidance.
        if (m_nMode == CommonDefination.VN_MODE_WK_SIM || m_nMode == CommonDefination.VN_MODE_WK) 
        {

            StartVoiceWalk();

        } 
        else
        {

            StartVoiceNavi();
        }
    }

    /**
     * Always true, because the constructor returns an object; callers still test m_pNaviEngine for
     * null.
     */
    boolean InitNaviEngine() {
        m_pNaviEngine = new NaviEngine2();
        return m_pNaviEngine != null;
    }

    public void StartVN4Sound(int nPointNum) {
        // Posts the driving request and expects StartNavi to have set bit 4 first; without that
        // bit nothing is sent, although the lock set here stays on. Point number 0 on a re-plan
        // clears the old route. The value also goes to getRouteURLMap, where 1 forces the request
        // start as origin.
        VLogInterface.getInterface().LogAdd(" 路线计算：StartVN4Sound");
        NaviManager.getInstance().writeNaviPathLog(
                "VNaviDataManager toMath StartVN4Sound NO.0 = " + nPointNum);
        m_stopLoadroute = true;
        if (0 < (m_nStatus & 4)) {
            // 取消暂停
            if (m_poVNaviPosInfo != null) {
                m_poVNaviPosInfo.PositionInfoSetPause(false);
            }
            // 如果是重新规划，则清空相关数据
            NaviManager.getInstance().writeNaviPathLog(
                    "VNaviDataManager toMath StartVN4Sound NO.1 ");
            if (0 < (m_nStatus & 0x100) && nPointNum == 0)
            {
                NaviManager.getInstance().writeNaviPathLog(
                        "VNaviDataManager toMath StartVN4Sound NO.2 ");

                if (m_poDataManager.getMergeData() != null) {
                    m_poDataManager.getMergeData().FreeData();
                }

                if (0 < (m_nStatus & 0x40)) {
                    m_nStatus -= 64;
                }
                // 清空其他需要修改状态参数

                m_poVNaviPosInfo.PositionInfoReset();
                ClearData();// 清空相关数据
            }
            NaviManager.getInstance().writeNaviPathLog(
                    "VNaviDataManager toMath StartVN4Sound NO.3 ");
            // 开始走起。。。。
            if (m_poVNaviReqInfo.m_Coordinate1.x != 0
                    && m_poVNaviReqInfo.m_Coordinate1.y != 0
                    && m_poVNaviReqInfo.m_Coordinate2.x != 0
                    && m_poVNaviReqInfo.m_Coordinate2.y != 0) {
                NaviManager.getInstance().writeNaviPathLog(
                        "VNaviDataManager toMath StartVN4Sound NO.5 ");
                VLogInterface.getInterface().LogAdd("开始路线计算请求");
                m_pNaviEngine.NaviEnginePostNaviData(m_poVNaviReqInfo,
                        NaviConfigInterface.getInterface().GetURL(
                                NaviConfigInterface.URLConfig.NaviURL), getRouteURLHeadInfo(),
                        getRouteURLMap(nPointNum), nPointNum);

            } else {
                NaviManager.getInstance().writeNaviPathLog(
                        "VNaviDataManager toMath StartVN4Sound NO.4 ");
                VLogInterface.getInterface().LogAdd(" 路线计算：点为0");
                m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH, VNInterface.NAVI_PATHFIND_ERROR, -1));
            }
        }
    }

    private void setData(int routeID) {
        // Handles a stored route result. It clears the re-read flags and the request lock, and a
        // stop requested through stopState turns the result into NAVI_PATHFIND_CANCELED. routeID 1
        // (route book) goes to RouteDataResultProcess, every other value to NaviDataResultProcess;
        // m_bRunning is cleared last either way.
        m_bReset = false;
        reNavi = false;
        m_stopLoadroute = false;

        NaviManager.getInstance().writeNaviPathLog(
                "VNaviDataManager toMath setData NO.1");
        if (m_bStopNaviState) {
            NaviManager.getInstance().writeNaviPathLog(
                    "VNaviDataManager toMath setData NO.2");
            m_bRunning = false;
            m_bStopNaviState = false;
            if (m_handler != null) {
                m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH, VNInterface.NAVI_PATHFIND_CANCELED, -1));
            }

            m_stopLoadroute = false;
            return;
        }

        if (routeID != 1) {
            NaviDataResultProcess(routeID);
        } else if (routeID == 1) {
            RouteDataResultProcess();
        }

        m_bRunning = false;
    }

    private void RouteDataResultProcess() {
        m_stopLoadroute = false;
        VLogInterface.getInterface().LogAdd("开始路线 -- 12");
        NaviManager.getInstance().writeNaviPathLog(
                "VNaviDataManager toMath setRouteDataResultProcessData NO.1");
        m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH, VNInterface.NAVI_PATHFIND_SUCCESS, -1));
        // Route-book results only report success and clear bit 4; no guidance or voice starts.
        if (0 < (m_nStatus & 4)) {
            m_nStatus -= 4;
        }
    }

    private void NaviDataResultProcess(int routeID) {

        // Re-arms the traffic fetch, which SetAvailableSound then starts for the new route.
        m_iTimerTraffic = false;
        SetAvailableSound();

        // Re-plan branch: it reports SUCCESS_RN, returns to driving mode, clears 0x100 and
        // restarts voice. The success announcement plays only when more than 3000 ms have passed
        // since the re-plan announcement, for example a re-plan at t=10 s and a result at t=14 s.
        if (0 < (m_nStatus & 0x100))
        {
            if (m_iReNaviTime != 0) {
                if ((System.currentTimeMillis() - m_iReNaviTime) > 3000) {
                    VNSoundPlayerFingPathSuccess();
                }
            }
            m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH, VNInterface.NAVI_PATHFIND_SUCCESS_RN, -1));

            m_nMode = CommonDefination.VN_MODE_NV;
            // The bit is cleared before StartVoiceNavi, so that method takes its first-plan
            // branch. There the opening announcement is skipped as long as m_bFirstSound is still
            // set from the first plan.
            m_nStatus -= 256;
            StartVoiceNavi();
            if (CommonDefination.VN_MODE_NV == m_nMode) {
                VNBindScLog
                        .LogAddNaviRouteInfo(m_poDataManager.getMergeData().m_Point);
            }

        } else {
            // A first plan restarts the accumulated planned distance; below, each plan's length is
            // added to it.
            m_nUserNaviDestFirst = 0;
            if (CommonDefination.VN_MODE_NV == m_nMode) {
                VNBindScLog
                        .LogAddNaviRouteInfo(m_poDataManager.getMergeData().m_Point);
            }
            VLogInterface.getInterface().LogAdd("开始路线 -- 11");
            if (routeID == 2) {
                m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH, VNInterface.NAVI_PATHFIND_SUCCESS_INNAVI, -1));
            } else {
                m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH, VNInterface.NAVI_PATHFIND_SUCCESS, -1));
            }

        }

        m_nUserNaviDestFirst += m_poDataManager.getMergeData().m_iAnywayDistance;
        if (0 < (m_nStatus & 4)) {
            m_nStatus -= 4;
        }

        if (CommonDefination.VN_MODE_NV_PV == m_nMode || CommonDefination.VN_MODE_NV_TEXT == m_nMode) {
            m_stopLoadroute = false;
        }
    }


	
	/** 重新导航声音播放*/
	private boolean SetNaviSuccessTurnPlayer(){
		// Checks whether the new route starts opposite to recent travel. It takes the route
		// heading from point 0 to the first point at least 50 m along the route, and the GPS
		// heading from an older fix to the newest one over at least 50 m. A difference strictly
		// between 135 and 225 degrees plays 425 and returns true, e.g. route 90 and travel 270
		// differ by 180. Less than 50 m of route or track returns false.
		if (m_mcGpsPointFindPath==null||m_mcGpsPointFindPath.length<=0) {
			return false;
		}
		
		int iWayLengthLine=0;
		GemoPoint mPointSE=null;	
		for (int i = 0; i < m_poDataManager.getMergeData().m_PointNum - 1; i++) {
			GemoPoint mStart=m_poDataManager.getMergeData().m_Point.get(i);
			GemoPoint mEnd=m_poDataManager.getMergeData().m_Point.get(i+1);
			VLogInterface.getInterface().LogAdd(" 重新导航点—P—S："+mStart.x+"  "+mStart.y);
			VLogInterface.getInterface().LogAdd(" 重新导航点—P—E："+mEnd.x+"  "+mEnd.y);
			// The compound += narrows each running sum to int.
			iWayLengthLine+=GisToolSet.GetLonLatDist(mStart, mEnd);
			mPointSE=mEnd;
			if (iWayLengthLine>=50) {
				break;
			}
		}
		
		if (iWayLengthLine<50) {
			return false;
		}
		
		double dAngleLine=0.0;
		GemoPoint mSELine0=m_poDataManager.getMergeData().m_Point.get(0);
		if (mSELine0!=null&&mPointSE!=null) {
			dAngleLine=PubFunction.GetLineAngle( mSELine0, mPointSE);
		}

		int iWayLengthGps=0;
		GemoPoint mGpsPointSE=null;
		for (int i = 0; i < m_nmcCountFindPath-1; i++) {
			GemoPoint mStart=m_mcGpsPointFindPath[i];
			GemoPoint mEnd=m_mcGpsPointFindPath[i+1];
			VLogInterface.getInterface().LogAdd(" 重新导航点—G—S："+mStart.x+"  "+mStart.y);
			VLogInterface.getInterface().LogAdd(" 重新导航点—G—E："+mEnd.x+"  "+mEnd.y);
			iWayLengthGps+=GisToolSet.GetLonLatDist(mStart, mEnd);
			mGpsPointSE=mEnd;
			if (iWayLengthGps>=50) {
				break;
			}
		}
		
		if (iWayLengthGps<50) {
			return false;
		}
		
		double dAngleGps=0.0;
		GemoPoint mSEGps0=m_mcGpsPointFindPath[0];
		if (mGpsPointSE!=null&&mSEGps0!=null) {
			dAngleGps=PubFunction.GetLineAngle(mGpsPointSE, mSEGps0);
		}
		
		VLogInterface.getInterface().LogAdd(" 重新导航角度："+ Math.abs(dAngleGps-dAngleLine)+" GPS:"+dAngleGps+" Line:"+dAngleLine);
		if(Math.abs(dAngleGps-dAngleLine)>135&&Math.abs(dAngleGps-dAngleLine)<225){
		
			if (m_poSoundPlayerInfo==null) {
				m_poSoundPlayerInfo=new SoundPlayerInfo();
			}
			m_poSoundPlayerInfo.clearSoundInfo();
			m_poSoundPlayerInfo.m_iID=425;
			m_poSoundPlayer.SoundPlayer(2, m_poSoundPlayerInfo);
			return true;
		}
		
		return false;
		
	}

	
	private void SetAvailableSound() {
		
		// Starts the traffic fetch for the current route once. It exits when TrafAvable is off, a
		// fetch is already marked or no route exists; otherwise it copies the route's point
		// coordinates into x and y arrays for startTrafThreadTimer.
		if (!NaviConfigInterface.getInterface().GetSQL_boolean(NaviConfigInterface.SQL.TrafAvable)) {
			Log.d("navitrace", " 请求交通信息 stop");
			return;
		}
		Log.d("navitrace", " 请求交通信息  start");
		if (m_iTimerTraffic ||m_poDataManager.getMergeData() ==null) {
			return;
		}
		m_iTimerTraffic = true;
		int Count=m_poDataManager.getMergeData().m_PointNum;
		int m_PointX[] =new int[Count];
		int m_PointY[] =new int[Count];
		for (int i = 0; i < Count; i++) {
			m_PointX[i]=m_poDataManager.getMergeData().m_Point.get(i).x;
			m_PointY[i]=m_poDataManager.getMergeData().m_Point.get(i).y;
		}
		startTrafThreadTimer(m_PointX, m_PointY);
	}

	
	void OutRouteInfo(){
	
		// Debug dump of every sub-route's sound list to logcat.
		if (m_poDataManager.getMergeData() !=null) {
			for (int m = 0; m < m_poDataManager.getMergeData().m_nSubNum; m++) {
				Route pRoute=new Route();

				pRoute= m_poDataManager.getMergeData().m_vSubWay.get(m);
				
				for (int n = 0; n < pRoute.m_nLength; n++) {
					Log.e("navitrace", "soundList = " + m+" "+pRoute.m_pSoundList[n]);
				}
			}
		}
	}

	void StartNavi(int nTimerTime)
	{		
		// nTimerTime is passed on as StartVN4Sound's point number, which is the type argument of
		// getRouteURLMap. Errors are reported as NAVI_PATHFIND_ERROR with arg1 1 (no request) or 2
		// (no engine), and both clear the request lock.
		VLogInterface.getInterface().LogAdd(" 路线计算：StartNavi");
		if (m_poVNaviReqInfo == null)
		{
			NaviManager.getInstance().writeNaviPathLog("VNaviDataManager toMath StartNavi NO.1 ");
			VLogInterface.getInterface().LogAdd(" 路线计算失败之后的状态 _ 2： "+((VNInterface.GetInstance().VNInterfaceGetVNStatus()) & 0x100));
			m_stopLoadroute = false;
			if (m_handler != null)
			{
				//启要导航参数问题
				m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH, VNInterface.NAVI_PATHFIND_ERROR, 1));
			}
		}
		else
		{
			NaviManager.getInstance().writeNaviPathLog("VNaviDataManager toMath StartNavi NO.2 ");
			if (m_pNaviEngine ==null) {
				InitNaviEngine();
			}
			NaviManager.getInstance().writeNaviPathLog("VNaviDataManager toMath StartNavi NO.3 ");
			if (m_pNaviEngine == null)
			{
				NaviManager.getInstance().writeNaviPathLog("VNaviDataManager toMath StartNavi NO.4 ");
				VLogInterface.getInterface().LogAdd(" 路线计算失败之后的状态 _ 3： "+((VNInterface.GetInstance().VNInterfaceGetVNStatus()) & 0x100));
				m_stopLoadroute = false;				
				if (m_handler != null)
				{
					m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH, VNInterface.NAVI_PATHFIND_ERROR, 2));
				}
			}
			else
			{
				NaviManager.getInstance().writeNaviPathLog("VNaviDataManager toMath StartNavi NO.5 ");
				// The engine reports back through handleMessage on this object. Bit 4 must be set
				// before StartVN4Sound, which tests it.
				m_pNaviEngine.setHandler(m_handler, this);
				m_nProCounter = 0;
				m_nStatus |= 4;
				StartVN4Sound(nTimerTime);
			}
		}
	}

	
	
	
	//暂停实时导航
	public void Suspend(){
		// Unlike SuspendNavi, it also marks speech as interrupted and stops it; only simulation is
		// actually paused.
		if (CommonDefination.VN_MODE_NV_SIM == m_nMode)
		{
			SimSuspend();
		}
		VLogInterface.getInterface().LogAdd("语音重新播报_Suspend");
		m_poSoundPlayer.m_bSoundInterrupt=true;
		m_poSoundPlayer.Stop();
	}

	//恢复实时导航
	public void Resume(){
		// Clears the interrupt and generation flags so the next prompt can speak; resumes only in
		// driving simulation.
		VLogInterface.getInterface().LogAdd("语音重新播报_Resume");
		m_poSoundPlayer.m_bSoundInterrupt=false;
		m_poSoundPlayer.m_bSoundGeneration=false;
		if (CommonDefination.VN_MODE_NV_SIM == m_nMode)
		{
			SimResume();
		}
	}

	
	//暂停实时导航
	public void SuspendNavi(){
		if (CommonDefination.VN_MODE_NV_SIM == m_nMode)
		{
			SimSuspend();
		}
	}

	//恢复实时导航
	public void ResumeNavi(){
		if (CommonDefination.VN_MODE_NV_SIM == m_nMode)
		{
			SimResume();
		}
	}

	public NaviRouteInfo GetNaviRouteInfo(){
		return m_poNaviRouteInfo;
	}

	
	/** 设置全路段引导点  */
	public void SetNaviPointInfo() {
		// Fills one NaviPointInfo per sub-route at the route's end point index. A null route
		// leaves its slot null, and an exception is printed and leaves the array partly filled.
		if (m_poDataManager.getMergeData() !=null) {
			int i = 0;
			try {
				if (m_poNaviRouteInfo ==null) {
					m_poNaviRouteInfo = new NaviRouteInfo();
				}
				
				if (m_poNaviRouteInfo!=null) {					
					m_poNaviRouteInfo.m_nWholeRouteNum = m_poDataManager.getMergeData().m_nSubNum;
					m_poNaviRouteInfo.m_pWholeNaviPoint = new NaviPointInfo[m_poDataManager.getMergeData().m_nSubNum];
					for (i = 0; i < m_poNaviRouteInfo.m_nWholeRouteNum; i++)
					{
						Route pRoute=m_poDataManager.getMergeData().m_vSubWay.get(i);				
						if (pRoute != null)
						{
							NaviPointInfo NaviPointInfo=new NaviPointInfo();
							NaviPointInfo.m_iIndex=pRoute.m_nEndPoint;
							NaviPointInfo.m_mPoint=m_poDataManager.getMergeData().m_Point.get(pRoute.m_nEndPoint);
							NaviPointInfo.type=0;
							m_poNaviRouteInfo.m_pWholeNaviPoint[i] = NaviPointInfo;				
						}
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	/**时间为接口要求转换*/
	public String getRouteTime(boolean bBuyuan) {
		// true gives a clock string "HH:MM " with seconds dropped, except that a time under a
		// minute shows minute 1; false gives Chinese hour and minute text with at least 1 minute.
		// Example 3725 s: "01:02 " and "1小时2分钟"; 30 s: "00:01 " and "1分钟"; 0 or less gives "".
		if (bBuyuan) // 补原版
		{
			int iUseTime = 0;
			if (CommonDefination.VN_MODE_NV_SIM == m_nMode)
				iUseTime = m_poDataManager.getMergeData().m_NaviTime / 1000;
			else {
				// Outside driving simulation, data version 1.4 or lower estimates the time as
				// remaining distance / 13, e.g. 2600 gives 200 s.
				if ((m_poDataManager.getMergeData().m_DataVer - 1.4) > 0)
					iUseTime = m_poDataManager.getMergeData().m_NaviTime / 1000;
				else
					iUseTime = m_poDataManager.getMergeData().m_nDisLeft / 13;
			}
			StringBuffer naviTime = null;		
			if (iUseTime > 0) {
				int iUseTimeHour =  iUseTime / 3600;
				int iUseTimeMin = (iUseTime % 3600) / 60;
				int iUseTimeSec = (iUseTime % 3600) % 60;
				
				naviTime = new StringBuffer();
				if (iUseTimeHour < 10) {
					naviTime.append(0);
				}
				naviTime.append(iUseTimeHour);
				naviTime.append(":");
				
				if (iUseTimeMin < 10) {
					naviTime.append(0);
				}
				if (iUseTimeMin == 0 && iUseTimeSec > 0) {
					naviTime.append("1");
				} else {
					naviTime.append(iUseTimeMin);
				}
				
				naviTime.append(" ");
			}
			if (naviTime!= null) {
				return naviTime.toString();
			}
		} else {
			StringBuffer naviTime = null;
			int iUseTime = m_poDataManager.getMergeData().m_NaviTime / 1000;// 秒
			if (iUseTime > 0) {
				int iUseTimeHour = iUseTime / 3600;
				int iUseTimeMin = (iUseTime % 3600) / 60;
				naviTime = new StringBuffer();
				if (iUseTimeHour > 0) {
					naviTime.append(iUseTimeHour);
					naviTime.append("小时");
				}
				if (iUseTimeMin > 1) {
					naviTime.append(iUseTimeMin);
				} else {
					naviTime.append("1");
				}
				naviTime.append("分钟");
			}
			if (naviTime !=null) {
				return naviTime.toString();
			}
		}

		return "";
	}

	
	/** 设置路段信息  */
	public void SetNaviRouteInfo() {
		// Builds the segment list shown to the user: a start entry, one entry per sub-route that
		// opens a new section, and a destination entry. iRouteNum collects the sub-route indexes
		// of the section starts. Each middle entry's distance is the difference of remaining
		// distances between the previous section start and its own, floored at 1.
		if (m_poDataManager.getMergeData() !=null) {
			if (m_poNaviRouteInfo ==null) {
				m_poNaviRouteInfo = new NaviRouteInfo();
			}
			if (m_poNaviRouteInfo !=null) {
				
				m_poNaviRouteInfo.m_nRouteNum = 0;
				m_poNaviRouteInfo.m_pNaviRoute = null;
				
				// The remaining-distance table is computed here when missing, because the
				// distances below index it.
				if (m_poDataManager.getMergeData().m_pCurToEndDis ==null||m_poDataManager.getMergeData().m_iAnywayDistance==0) {
					m_poDataManager.getMergeData().VNaviDataCalculateDistance();
				}
				m_poNaviRouteInfo.m_nTotalDist = m_poDataManager.getMergeData().m_iAnywayDistance;
				
				
				m_poNaviRouteInfo.m_pNaviTotalTime = getRouteTime(false);
				
				// Slot 0 is the start and at most m_nSubNum-1 boundaries follow, so m_nSubNum+1
				// slots suffice.
				int[] iRouteNum=new int[m_poDataManager.getMergeData().m_nSubNum+1];
				if ( iRouteNum!= null)
				{
		
					iRouteNum[m_poNaviRouteInfo.m_nRouteNum] = 0;
					m_poNaviRouteInfo.m_nRouteNum++;

					
					Route pCurrentRoute=m_poDataManager.getMergeData().m_vSubWay.get(0);	
					Route pNextRoute;
					// Each step decides whether route i opens a section by looking at route i-1,
					// held in pCurrentRoute.
					for(int i = 1; i < m_poDataManager.getMergeData().m_nSubNum; i++)
					{
					
						pNextRoute=m_poDataManager.getMergeData().m_vSubWay.get(i);			
						if (pCurrentRoute != null)
						{
							boolean bTollStation = false;
							if(pCurrentRoute.m_pSoundList != null)
							{
								for(int k = 0; k < pCurrentRoute.m_pSoundList.length; k++)
								{
									// A route whose sound list contains 306 or 570 always ends a
									// section.
									if (pCurrentRoute.m_pSoundList[k] == 306 || pCurrentRoute.m_pSoundList[k] == 570)
									{
										bTollStation = true;
										break;
									}
								}
							}
							if (bTollStation) {
								//收费站模式
								iRouteNum[m_poNaviRouteInfo.m_nRouteNum] = i;
								m_poNaviRouteInfo.m_nRouteNum++;
							}
							else{
								// Otherwise route i-1 ends a section unless it matches one of
								// these: icon 1, 14 or 27 with a first sound other than 315; icon
								// 27; zero length; no sound list; direction voice 63; or a single
								// sound of 63.
								if(!((pCurrentRoute.m_nIconID == 1 || pCurrentRoute.m_nIconID == 14 || pCurrentRoute.m_nIconID == 27)
										    && (null != pCurrentRoute.m_pSoundList && pCurrentRoute.m_pSoundList[0] != 315)) 
									&& pCurrentRoute.m_nIconID != 27
										&& pCurrentRoute.m_nLength != 0 
												&& null != pCurrentRoute.m_pSoundList  
												&& (null == pCurrentRoute.m_pSoundList || pCurrentRoute.m_iDirVoice1 != 63)
												&& (pCurrentRoute.m_nLength == 1 &&  (null != pCurrentRoute.m_pSoundList && pCurrentRoute.m_pSoundList[0] == 63 ))==false){
									iRouteNum[m_poNaviRouteInfo.m_nRouteNum] = i;
									m_poNaviRouteInfo.m_nRouteNum++;									
								}
							}
							pCurrentRoute=pNextRoute;
							
						}
					}		
					// One more entry is added for the destination. Example: five sub-routes with
					// boundaries at 2 and 4 give iRouteNum {0,2,4} and four entries: start, the
					// section from route 2, the section from route 4 and the destination.
					m_poNaviRouteInfo.m_nRouteNum++;
					m_poNaviRouteInfo.m_pNaviRoute = new NaviRoute[m_poNaviRouteInfo.m_nRouteNum+1];
			
					if (m_poNaviRouteInfo.m_pNaviRoute == null)
					{	
						FreeNaviRouteInfo(m_poNaviRouteInfo);
						return;
					}
					
					for (int nc = 0; nc < m_poNaviRouteInfo.m_nRouteNum; nc++)
					{		
						NaviRoute NaviRoute = new NaviRoute();
						m_poNaviRouteInfo.m_pNaviRoute[nc] = NaviRoute;

					
						if (nc == 0)
						{		
							NaviRoute.m_paeRouteName = new String("出发地");
							NaviRoute.m_corEndPoint=new GemoPoint();
							NaviRoute.m_corEndPoint.x =m_poDataManager.getMergeData().m_Point.get(0).x;
							NaviRoute.m_corEndPoint.y =m_poDataManager.getMergeData().m_Point.get(0).y;
							NaviRoute.m_nRouteDir = 501;
							NaviRoute.m_nRouteDist = 1;
							NaviRoute.m_nRouteId = 0;
							NaviRoute.m_nSoundPlayer = new int[m_poDataManager.getMergeData().m_vSubWay.get(0).m_pSoundList.length];
							NaviRoute.m_nSoundPlayer=m_poDataManager.getMergeData().m_vSubWay.get(0).m_pSoundList;
							// getAloneColorRoute also sets m_SoundPlayerString, so it must run
							// before the next line copies that text.
							NaviRoute.m_nSoundPlayerRouteClone=getAloneColorRoute(NaviRoute.m_nSoundPlayer,m_poDataManager.getMergeData().m_vSubWay.get(0).m_iKind);
							NaviRoute.m_nSoundPlayerString = m_SoundPlayerString;			
						}
						else if (nc + 1 < m_poNaviRouteInfo.m_nRouteNum)
						{
							
							// For a middle entry, the turn icon and sound list come from the route
							// just before the section start (iRouteNum[nc]-1); name and position
							// come from the section start itself.
							Route pPreRoute=m_poDataManager.getMergeData().m_vSubWay.get(iRouteNum[nc-1]);
							Route CurRoute=m_poDataManager.getMergeData().m_vSubWay.get(iRouteNum[nc]-1);
							pCurrentRoute=m_poDataManager.getMergeData().m_vSubWay.get(iRouteNum[nc]);
							
						    if (pCurrentRoute.m_paeName != null&&pCurrentRoute.m_paeName.length()!=0)
							{
								NaviRoute.m_paeRouteName =new String(pCurrentRoute.m_paeName);
							}
							else {					
								NaviRoute.m_paeRouteName =isRouteKindName(pCurrentRoute.m_iKind);
							}
						    
						    NaviRoute.m_corEndPoint=new GemoPoint();
						    NaviRoute.m_corEndPoint.x =m_poDataManager.getMergeData().m_Point.get(pCurrentRoute.m_nStartPoint).x;
							NaviRoute.m_corEndPoint.y =m_poDataManager.getMergeData().m_Point.get(pCurrentRoute.m_nStartPoint).y;
							NaviRoute.m_nRouteId = pCurrentRoute.m_nStartPoint;
							NaviRoute.m_nRouteDir =(short)CurRoute.m_nIconID;
							
							NaviRoute.m_nSoundPlayer = new int[CurRoute.m_pSoundList.length];
							NaviRoute.m_nSoundPlayer=CurRoute.m_pSoundList;
							
							// Example: the previous section start has 8000 m remaining and this
							// start 6500 m, giving 1500 m.
							NaviRoute.m_nRouteDist = m_poDataManager.getMergeData().m_pCurToEndDis[pPreRoute.m_nStartPoint] - m_poDataManager.getMergeData().m_pCurToEndDis[pCurrentRoute.m_nStartPoint];

							if (NaviRoute.m_nRouteDist <= 0)
							{
								NaviRoute.m_nRouteDist = 1;
							}
							
							NaviRoute.m_nSoundPlayerRouteClone=getAloneColorRoute(NaviRoute.m_nSoundPlayer,CurRoute.m_iKind);
							NaviRoute.m_nSoundPlayerString = m_SoundPlayerString;
						}
						else {
							// Destination entry: icon 502, last route point, distance from the
							// last section start to the end.
							Route pPreRoute=m_poDataManager.getMergeData().m_vSubWay.get(iRouteNum[nc-1]);						
							NaviRoute.m_paeRouteName = new String("目的地");
							NaviRoute.m_corEndPoint=new GemoPoint();
							NaviRoute.m_corEndPoint.x =m_poDataManager.getMergeData().m_Point.get(m_poDataManager.getMergeData().m_PointNum-1).x;
							NaviRoute.m_corEndPoint.y =m_poDataManager.getMergeData().m_Point.get(m_poDataManager.getMergeData().m_PointNum-1).y;
							NaviRoute.m_nRouteId = m_poDataManager.getMergeData().m_PointNum-1;
							NaviRoute.m_nRouteDir = 502;
							NaviRoute.m_nSoundPlayer = new int[m_poDataManager.getMergeData().m_vSubWay.get(iRouteNum[nc-1]).m_pSoundList.length];
							NaviRoute.m_nSoundPlayer=m_poDataManager.getMergeData().m_vSubWay.get(iRouteNum[nc-1]).m_pSoundList;
							NaviRoute.m_nRouteDist = m_poDataManager.getMergeData().m_pCurToEndDis[pPreRoute.m_nStartPoint];
							
							if (NaviRoute.m_nRouteDist <= 0)
							{
								NaviRoute.m_nRouteDist = 1;
							}
							
							NaviRoute.m_nSoundPlayerRouteClone=getAloneColorRoute(NaviRoute.m_nSoundPlayer,m_poDataManager.getMergeData().m_vSubWay.get(iRouteNum[nc-1]).m_iKind);
							NaviRoute.m_nSoundPlayerString = m_SoundPlayerString;
							
						}
						
						
					}
				}
				else
				{
					FreeNaviRouteInfo(m_poNaviRouteInfo);
				}
				
			}
		}
	}

    /*
     * 获得需要单独染色的路段的信息
     */
    public int[] getAloneColorRoute(int[] routeNameArr, short iRouteKind) {
        // Turns a sound-id list into display text and returns start/end character offsets for each
        // road name, so the UI can colour names. Ids of 20000 and up index the road-name table
        // (id-20000), and missing names fall back to isRouteKindName. Other ids are looked up as
        // resource id+1000. The scan stops at id 20 unless the list starts with 69.
        if (null == routeNameArr) {
            return null;
        }
        StringBuffer nameList = new StringBuffer();
        int nCount = 0;
        for (int i = 0; i < routeNameArr.length; i++) {
            if (routeNameArr[i] >= 20000) {
                nCount++;
            }
        }
        // Two offsets per name id. Example: [289, 20001, 20] with resource text "X" for 1289 and
        // name "Y" at table index 1 gives text "XY" and offsets {1, 2}.
        int[] allRouteInfo = new int[nCount * 2];
        int iRouteIndex = 0;
        for (int i = 0; i < routeNameArr.length; i++) {
            if (routeNameArr[i] == 20) {
                // 目的地
                if (routeNameArr[0] != 69) {
                    break;
                }
            }
            if (routeNameArr[i] >= 20000) {
                String string = m_poDataManager.getMergeData().m_pIntName[routeNameArr[i]
                        - 20000];
                allRouteInfo[iRouteIndex] = nameList.length();
                iRouteIndex++;
                if (string == null) {
                    nameList.append(isRouteKindName(iRouteKind));
                } else {
                    nameList.append(m_poDataManager.getMergeData().m_pIntName[routeNameArr[i]
                            - 20000]);
                }
                allRouteInfo[iRouteIndex] = nameList.length();
                iRouteIndex++;
            } else {

                if (VNSoundPlayerRes.getResString(
                        routeNameArr[i] + 1000, false) != null) {
                    nameList.append(VNSoundPlayerRes.getResString(
                            routeNameArr[i] + 1000, false));
                }
            }
        }
        m_SoundPlayerString = nameList.toString();
        return allRouteInfo;
    }

    /**
     * Drops the names and the segment array; m_nRouteNum keeps its value.
     */
    public void FreeNaviRouteInfo(NaviRouteInfo info) {
        if (info == null || info.m_pNaviRoute == null) {
            return;
        }
        for (int i = 0; i < info.m_nRouteNum; i++) {
            if (info.m_pNaviRoute[i].m_paeRouteName != null) {
                info.m_pNaviRoute[i].m_paeRouteName = null;
            }
        }
        info.m_pNaviRoute = null;
    }

    /**
     * Starts walk guidance after a walk plan: it clears the speech flags, records the start time,
     * sets bit 1, resets the arrival counters and 0x40, and starts the GPS watchdog. It returns
     * false without walk data, or when a pending stop request is consumed instead of starting.
     */
    public boolean StartVoiceWalk() {
        int iDirection = 0;
        m_poSoundPlayer.m_bSoundGeneration = false;
        m_poSoundPlayer.m_bSoundInterrupt = false;
        m_poSoundPlayer.isStopSoundPlayer = false;
        m_bStop = false;
        m_rotationState = false;

        boolean bResvalue = false;
        Date d = new Date();
        m_nNaviStartEndTime = "" + (d.getYear() + 1900) + "-"
                + (d.getMonth() + 1) + "-" + (d.getDate()) + " "
                + (d.getHours()) + ":" + (d.getMinutes()) + ":"
                + (d.getSeconds());
        if (m_poDataManager.walkManager == null) {
            bResvalue = false;
        } else {
            int nPathID = 0;
            m_nStatus |= 1;
            m_nVNaviNearEndCount150 = 0;
            m_nVNaviNearEndCount500 = 0;
            m_nVNaviEndCount = 0; // 获取导航信息的次数置零
            if ((m_nStatus & 64) > 0) {
                m_nStatus -= 64;
            }
            if (m_bStopNaviState) {
                m_bStopNaviState = false;
                bResvalue = false;
            } else {

                SetGpsTimer();
                // On a fresh plan the opening announcement (id 43) is queued once, with sounds 289
                // and 10004. When the first section has a from-name, 602, 20000, 603 and the start
                // direction follow. On a re-plan only the city data is reset, and the junction
                // prompt is replayed later.
                if ((m_nStatus & 256) == 0) {
                    m_GpsTimer = System.currentTimeMillis();
                    ArrayList<Integer> sound = new ArrayList<Integer>();
                    sound.add(289);
                    sound.add(10004);
                    if (m_poDataManager.walkManager.walkRoutes.get(nPathID).walkSections
                            .get(0).fromName != null) {
                        // 开始沿着这条路，从起点
                        sound.add(602);
                        sound.add(20000);
                        iDirection = GetFootStartDirection();
                        sound.add(603);
                        sound.add(iDirection);
                    }
                    if (!m_bFirstSound) {
                        if (m_poSoundPlayerInfo == null) {
                            m_poSoundPlayerInfo = new SoundPlayerInfo();
                        }
                        m_poSoundPlayerInfo.clearSoundInfo();
                        m_poSoundPlayerInfo.m_iSoundType = 501;
                        m_poSoundPlayerInfo.m_iID = 43;
                        m_poSoundPlayerInfo.soundList = sound;// 导航语音队列
                        m_poSoundPlayerInfo.m_iLength = sound.size();// 导航语音队列的长度
                        m_poSoundPlayerInfo.m_nStraightType = 2;
                        m_poSoundPlayerInfo.m_iDis = m_poDataManager.walkManager.walkRoutes
                                .get(nPathID).m_nDistance;
                        m_poSoundPlayerInfo.m_iRouteID = m_poVNaviPosInfo.m_nRID;
                        m_poSoundPlayerInfo.m_iStepID = m_poVNaviPosInfo.m_nRID;
                        m_poSoundPlayer.SoundPlayer(4, m_poSoundPlayerInfo);
                        m_bFirstSound = true;
                    }
                } else {
                    m_bRenvFirst = true;
                    // 清除城市播报时的数据.(起点所在城市的各播报数据)
                    m_poSoundPlayer.ReNaviCityInfoDataReset(1);
                }
                if (CommonDefination.VN_MODE_WK_SIM == m_nMode) {
                    SimStart();
                }
                bResvalue = true;
            }
        }
        return bResvalue;
    }

    public void StartVoiceNavi() {

        // Driving counterpart of StartVoiceWalk. It also starts the traffic fetch, marks the
        // merged data voice-ready so PlaySound may speak, and clears 0x100 at the end. Without
        // merged data it returns before setting bit 1.
        m_poSoundPlayer.m_bSoundGeneration = false;
        m_poSoundPlayer.m_bSoundInterrupt = false;
        m_poSoundPlayer.isStopSoundPlayer = false;
        m_bStop = false;
        SetAvailableSound();

        Date d = new Date();
        m_nNaviStartEndTime = "" + (d.getYear() + 1900) + "-"
                + (d.getMonth() + 1) + "-" + (d.getDate()) + " "
                + (d.getHours()) + ":" + (d.getMinutes()) + ":"
                + (d.getSeconds());
        if (m_poDataManager.getMergeData() == null) {
            return;
        } else {
            m_poDataManager.getMergeData().m_bVoiceReady = true;
        }
        m_nStatus |= 1;
        m_nVNaviNearEndCount150 = 0;
        m_nVNaviNearEndCount500 = 0;
        m_nVNaviEndCount = 0; // 获取导航信息的次数置零
        if ((m_nStatus & 64) > 0) {
            m_nStatus -= 64;
        }

        if (m_bStopNaviState) {
            m_bStopNaviState = false;
        } else {
            SetGpsTimer();
            if ((m_nStatus & 256) == 0) {
                m_GpsTimer = System.currentTimeMillis();
                int iIndex = 0;
                // At most 9 ids are written: the path-type sound, 289, 10000, optional 571 and
                // 10002, and optional 602, 20000, 603 plus a direction.
                int[] sound = new int[16];
                sound[iIndex] = VNSoundTools.getNaviPathType(m_poDataManager
                        .getLineInfo(m_poDataManager.GetPathID()).m_bPathID);
                iIndex++;
                sound[iIndex++] = 289;
                sound[iIndex++] = 10000;
                // 语音导航起点是否手动添加
                if (m_poVNaviReqInfo != null
                        && m_poVNaviReqInfo.m_Coordinate2 != null
                        && m_poVNaviReqInfo.m_Coordinate2.m_sName != null
                        && !m_poVNaviReqInfo.m_Coordinate2.m_sName.equals("")) {
                    // The destination-name sounds are skipped when the name contains the literal
                    // map-pick text.
                    if (!m_poVNaviReqInfo.m_Coordinate2.m_sName.contains("地图点选")) {
                        sound[iIndex++] = 571;
                        sound[iIndex++] = 10002;
                    }
                }
                if (GetRouteObj(0) != null && GetRouteObj(0).m_paeName != null) {
                    // 取第一条带语音列表的路段之后的路段，没有时取第0条
                    int iNext = 0;
                    // iNext is the route after the first one with a sound list. The follow-road
                    // part is added only when iNext starts more than 300 m into the route: 5000 m
                    // remaining at the start and 4600 m at iNext's start give 400 > 300.
                    for (int i = 0; i < m_poDataManager.getMergeData().m_vSubWay
                            .size(); i++) {
                        if (m_poDataManager.getMergeData().m_vSubWay.get(i).m_pSoundList != null
                                && m_poDataManager.getMergeData().m_vSubWay
                                        .get(i).m_nLength != 0) {
                            iNext = i + 1;
                            break;
                        }
                    }
                    // 是否小于路线的数组大小
                    if (iNext < m_poDataManager.getMergeData().m_vSubWay
                            .size()
                            // 是否越界
                            && m_poDataManager.getMergeData().m_vSubWay
                                    .get(iNext).m_nStartPoint < m_poDataManager
                                    .getMergeData().m_pCurToEndDis.length
                            // 当前位置剩余里程-下一条路线的起点距终点的剩余里程 > 300
                            && m_poDataManager.getMergeData().m_pCurToEndDis[0]
                                    - m_poDataManager.getMergeData().m_pCurToEndDis[m_poDataManager
                                            .getMergeData().m_vSubWay
                                            .get(iNext).m_nStartPoint] > 300) {
                        sound[iIndex++] = 602;
                        sound[iIndex++] = 20000;
                        int iDirection = GetStartDirection();
                        sound[iIndex++] = 603;
                        sound[iIndex++] = iDirection;
                    }
                }

                if (!m_bFirstSound) {
                    if (m_poSoundPlayerInfo == null) {
                        m_poSoundPlayerInfo = new SoundPlayerInfo();
                    }
                    m_poSoundPlayerInfo.clearSoundInfo();
                    m_poSoundPlayerInfo.m_iID = 43;
                    m_poSoundPlayerInfo.m_iSoundList = sound;// 导航语音队列
                    m_poSoundPlayerInfo.m_iLength = iIndex;
                    m_poSoundPlayer.SoundPlayer(1, m_poSoundPlayerInfo);
                    m_bFirstSound = true;
                }
            } else {
                m_bRenvFirst = true;
                // 清除城市播报时的数据.(起点所在城市的各播报数据)
                m_poSoundPlayer.ReNaviCityInfoDataReset(1);
            }
            if (CommonDefination.VN_MODE_NV_SIM == m_nMode) {
                SimStart();
            }

            // A re-plan finishes here, with 0x100 cleared after the voice state is set.
            if ((m_nStatus & 256) > 0) {
                m_nStatus -= 256;
            }
        }
    }

    /**
     * Heading from route point 0 to the first later point that differs from the request start,
     * converted to a direction sound by DecideNedds.getDirection. If every point equals the start,
     * angle 0 is used.
     */
    public int GetStartDirection() {
        double angle = 0;
        int i = 1;
        for (i = 1; i < m_poDataManager.getMergeData().m_PointNum; i++) {
            if (m_poDataManager.getMergeData().m_Point.get(i) != null
                    && m_poVNaviReqInfo.m_Coordinate1.x == m_poDataManager
                    .getMergeData().m_Point.get(i).x
                    && m_poVNaviReqInfo.m_Coordinate1.y == m_poDataManager
                    .getMergeData().m_Point.get(i).y) {
                continue;
            } else {
                break;
            }

        }
        if (i < m_poDataManager.getMergeData().m_PointNum) {
            angle = PubFunction.GetLineAngle(
                    m_poDataManager.getMergeData().m_Point.get(0),
                    m_poDataManager.getMergeData().m_Point.get(i));
        }
        return DecideNedds.getDirection(angle);
    }

    /**
     * Same for the first walk route, comparing against its own first coordinate.
     */
    public int GetFootStartDirection() {
        double angle = 0;

        int i;
        int iStartPointX, iStartPointY;

        iStartPointX = m_poDataManager.walkManager.walkRoutes.get(0).coords
                .get(0).x;
        iStartPointY = m_poDataManager.walkManager.walkRoutes.get(0).coords
                .get(0).y;
        for (i = 1; i < m_poDataManager.walkManager.walkRoutes.get(0).coords
                .size(); i++) {
            if (iStartPointX == m_poDataManager.walkManager.walkRoutes.get(0).coords
                    .get(i).x
                    && iStartPointY == m_poDataManager.walkManager.walkRoutes
                    .get(0).coords.get(i).y) {
                continue;
            } else {
                break;
            }

        }
        if (i < m_poDataManager.walkManager.walkRoutes.get(0).coords.size()) {
            angle = PubFunction
                    .GetLineAngle(
                            m_poDataManager.walkManager.walkRoutes.get(0).coords
                            .get(0),
                            m_poDataManager.walkManager.walkRoutes
                            .get(0).coords
                            .get(i));
        }
        return DecideNedds.getDirection(angle);
    }

    /**
     * Returns the shape-point indexes where the next manoeuvre's arrow ends; n is the prompting
     * route (GetNextRouteID()-1). Icon 29 is paired with an icon-30 route among the next three and
     * icon 30 with an icon-29 route just before it, giving two indexes. Otherwise m_ArrowID, when
     * non-zero, is the second index. Out of range or no route gives {-1}.
     */
    public int[] getArrowID() {
        int[] arrID = null;
        int index = GetNextRouteID() - 1;
        int ArrID1 = -1;
        int ArrID2 = -1;
        int n = index;
        // GetNextRouteID returns -1 at the end, so n is -2 and {-1} is returned.
        if (n < 0 || n >= m_poDataManager.getMergeData().m_nSubNum - 1) {
            arrID = new int[1];
            arrID[0] = -1;
            return arrID;
        }
        Route route = m_poDataManager.getMergeData().m_vSubWay.get(n);
        if (route == null) {
            arrID = new int[1];
            arrID[0] = -1;
            return arrID;
        }
        ArrID1 = route.m_nEndPoint;
        // 图标 29 与其后三段内的图标 30 成对出现时，返回两个端点
        if (route.m_nIconID == 29) {
            // Example: route 5 has icon 29 and route 7 icon 30, giving {end of 5, end of 7}. The
            // search never goes past the second-to-last route.
            for (int i = n + 1; i < n + 4; i++) {
                if (i < m_poDataManager.getMergeData().m_nSubNum - 1) {
                    Route other = m_poDataManager.getMergeData().m_vSubWay.get(i);
                    if (other.m_nIconID == 30) {
                        ArrID2 = other.m_nEndPoint;
                        break;
                    }
                } else {
                    break;
                }
            }
        } else if (route.m_nIconID == 30) {
            for (int i = n - 1; i < n; i++) {
                if (i >= 0) {
                    Route other = m_poDataManager.getMergeData().m_vSubWay.get(i);
                    if (other.m_nIconID == 29) {
                        ArrID1 = other.m_nEndPoint;
                        ArrID2 = m_poDataManager.getMergeData().m_vSubWay.get(
                                n).m_nEndPoint;
                        break;
                    }
                }
            }
        }
        if (ArrID2 == -1 && route.m_ArrowID != 0) {
            ArrID2 = route.m_ArrowID;
        }
        int nlen = 1;
        if (ArrID2 != -1) {
            nlen = 2;
        }
        arrID = new int[nlen];
        arrID[0] = ArrID1;
        if (nlen == 2) {
            arrID[1] = ArrID2;
        }

        return arrID;
    }

	public void SetCurrentPos(GemoPoint poCoordinate) {
		// Per-fix driving pipeline: map-matcher feed, GPS watchdog, standstill filter, distance
		// sums and fix histories. Unless a re-plan, request or stop is pending, it then binds to
		// the route, updates remaining distance, handles arrival statuses, rebuilds guidance
		// through SetVNInfo, speaks, reports via points and escalates bind failures into re-plans.
		// Simulated points from SimTimer arrive here too.
		MapMatcher.MatchResult matchResult = null;
		// In driving mode with matching on, the matcher is fed even while binding is paused, off
		// route or stopped, so its track stays continuous. x and y are integers at 3 600 000 per
		// degree (432 000 000 gives 120.0). Simulated points are never matched.
		if(CommonDefination.VN_MODE_NV == m_nMode){
			//地图匹配，开启后才会进入
			if(NaviConfigInterface.getInterface().GetSQL_boolean(NaviConfigInterface.SQL.MPACTIVE) && mm!=null && 
					((m_nStatus & 0x100)>0 || (m_nStatus & 4)>0 || m_bStop) //暂停、偏航、停车状态时才推送位置
					&& !poCoordinate.simPoint){     //非模拟导航
				//地图匹配
				matchResult = mm.match(poCoordinate.y / (3600 * 1000.0), poCoordinate.x / (3600 * 1000.0), poCoordinate.m_Speed, System.currentTimeMillis(), poCoordinate.m_Accuracy);
			}
			m_GpsTimer = System.currentTimeMillis();
			// The first fix after a detected GPS loss plays the recovery announcement 304 once.
			if (m_SoundGps) {
				m_GpsSoundTimer = System.currentTimeMillis();
				m_SoundTunner = false;
				if (null == m_poSoundPlayerInfo)
					m_poSoundPlayerInfo = new SoundPlayerInfo();
				m_SoundGps = false;
				m_poSoundPlayerInfo.clearSoundInfo();
				m_poSoundPlayerInfo.m_iID = 304;
				m_poSoundPlayer.SoundPlayer(2, m_poSoundPlayerInfo);
			}

			// Standstill filter: m_SpeedTime_Stop marks the first zero-speed fix after moving. A
			// zero-speed fix following another zero-speed fix more than 2 s after that mark is
			// dropped before it is stored. Example: moving at t=0, zero at t=1 sets the mark, zero
			// at t=2 is kept, zero at t=3.5 is dropped.
			if (poCoordinate != null && poCoordinate.m_Speed == 0) {
				m_SpeedTime = System.currentTimeMillis();

				if (m_mcGpsPointFindPath[0] != null) {
					// 车速不为0，解除
					if (m_mcGpsPointFindPath[0].m_Speed != 0) {
						m_SpeedTime_Stop = System.currentTimeMillis();
					} else {
						// 车速为0，且停2s不解锁
						if (m_mcGpsPointFindPath[0].m_Speed == 0
								&& System.currentTimeMillis() - m_SpeedTime_Stop > 2000L) {
							return;
						}
					}
				}
			}
		}

		double length = 0;
		// The distance to the previous stored fix is added only when that fix carries error code
		// -1.
		if (m_mcGPSPoint[0] != null && m_mcGPSPoint[0].m_ierrorCode == -1)
		{
			length = GisToolSet.GetLonLatDist(poCoordinate, m_mcGPSPoint[0]);
		}

		m_nUserNaviDest += length;
		m_nUserDest += length;
		m_nUserDestFirst += length;

		// 队列长度到5时，把数据前推，即重新计算m_mcGPSPoint队列
		GemoPoint poCoordinate1 = new GemoPoint(poCoordinate);

		// Shifts the 5-slot history: when full, slots 3→4 down to 0→1 are copied and the old slot
		// 4 falls out; then a copy of the new fix goes into slot 0.
		int i = 4;
		if (5 > m_nmcCount) {
			i = m_nmcCount - 1;
		}
		for (int j = i; j > 0; j--) {
			m_mcGPSPoint[j] = new GemoPoint(m_mcGPSPoint[j - 1]);
		}
		m_nmcCurPos = i;
		m_mcGPSPoint[0] = new GemoPoint(poCoordinate1);

		if (m_nmcCount < 5) {
			m_nmcCount++;
		}

		// 队列长度到20时，把数据前推，即重新计算m_mcGpsPointFindPath队列，用作算路
		int slot = 19;
		// Same shift for the 20-slot request history; the time and speed arrays move with it, so
		// the three stay aligned.
		if (20 > m_nmcCountFindPath) {
			slot = m_nmcCountFindPath - 1;
		}

		for (; slot > 0; slot--) {
			m_mcGpsPointFindPath[slot] = new GemoPoint(
					m_mcGpsPointFindPath[slot - 1]);
			m_nmcTime[slot] = m_nmcTime[slot - 1];
			m_iSpeedList[slot] = m_iSpeedList[slot - 1];
		}

		m_mcGpsPointFindPath[0] = new GemoPoint(poCoordinate1);
		m_iSpeedList[0] = m_iSpeed;
		m_nmcTime[0] = System.currentTimeMillis();

		if (m_nmcCountFindPath < 20) {
			m_nmcCountFindPath++;
		}

		if (m_nStatusLoadNavi == 1) {
			VLogInterface.getInterface().LogAdd(" 路线计算失败之后的状态 _ 6： "+(VNInterface.GetInstance().VNInterfaceGetVNStatus() & 0x100));
			if (m_handler != null)
				m_handler.sendMessage(m_handler.obtainMessage(
						VNInterface.NAVI_CB_TYPE_PATH,
						VNInterface.NAVI_PATHFIND_ERROR,
						1));
		}

		// ///////////////////////////1.当前在路线上 /////////////////////////////////
		if ((m_nStatus & 0x100) <= 0 && 
			 (m_nStatus & 4) <= 0 &&
			  !m_bStop)
		{
			// Binding runs only with no re-plan (0x100), no request in flight (4) and no stop.
			if (null == m_poNaviInfo)
				m_poNaviInfo = new NaviInfo();
			if (0 == m_nmcCurPos && 1 == m_nmcCount) { // 第一个点
				if (null != poCoordinate1) {
					length = GisToolSet.GetLonLatDist(
							m_poVNaviReqInfo.m_Coordinate1, poCoordinate1);
					m_nTotalDistance += length;
					m_nPassDistance += length;
				}
			} else {
				if (m_nmcCurPos > 0 && m_mcGPSPoint[1] != null
						&& poCoordinate1 != null) {
					length = GisToolSet.GetLonLatDist(m_mcGPSPoint[1],
							poCoordinate1);

					m_nTotalDistance += length;
					m_nPassDistance += length;
				}
			}

			// Paused binding or an arrival already counted stops processing here.
			if (m_poVNaviPosInfo.m_bPaused == false && m_nVNaviEndCount <= 0){
				if ((m_nStatus & 4) != 0)
					return;
				else if (m_poDataManager.getMergeData() != null) { 
					GemoPoint matchedPoint;
					// With matching on, the snapped position replaces the raw fix for binding,
					// scaled back to integer units.
					if(NaviConfigInterface.getInterface().GetSQL_boolean(NaviConfigInterface.SQL.MPACTIVE) && !poCoordinate1.simPoint){//开启匹配且非模拟导航
						//地图匹配
						matchResult = mm.match(poCoordinate1.y / (3600 * 1000.0),
								 poCoordinate1.x / (3600 * 1000.0), poCoordinate1.m_Speed,
								 System.currentTimeMillis(),poCoordinate1.m_Accuracy);//地图匹配
						matchedPoint = new GemoPoint((int) (matchResult.getSnapLat() * 3600 * 1000),
						(int) (matchResult.getSnapLng() * 3600 * 1000));				
					} else {
						matchedPoint = new GemoPoint(poCoordinate1);
					}
					
					// PositionInfoBind updates the bound route, point, coordinate and status from
					// the chosen point; in simulation the generator's indexes help it.
					m_poVNaviPosInfo.PositionInfoBind(m_poDataManager.getMergeData(), 
							m_poDataManager.getPathLine(),
							matchedPoint, 
							m_nMode,
							m_iCurSubIndex, 
							m_iCurSegIndex);
					
					m_nCurrRouteID = m_poVNaviPosInfo.m_nRID; //Route ID
					
					Log.e("navMM",m_poVNaviPosInfo.m_PreLinkParamter+" - "
				              +m_poVNaviPosInfo.getM_PreLinkParamter(m_poDataManager.getPathLine()));
			
					VLogInterface.getInterface().LogAdd("绑定Link下标:"+m_poVNaviPosInfo.m_PreLinkParamter+" - "
			              +m_poVNaviPosInfo.getM_PreLinkParamter(m_poDataManager.getPathLine()));
					
					/** 匹配功能 **/
					if(NaviConfigInterface.getInterface().GetSQL_boolean(NaviConfigInterface.SQL.MPACTIVE)&&mm!=null && matchResult!= null && (m_nMode != CommonDefination.VN_MODE_NV_SIM)){
						// The link key is mapID*100000 + linkID, e.g. map 1234 and link 567 give
						// 123400567; the matcher's link id is split back the same way below.
						LinkParameters link = m_poDataManager.getPathLine().m_ArrayLink
								.get(m_poVNaviPosInfo.m_PreLinkParamter);
						long LinkLLID =  link.m_nMapID * 100000L + link.m_nLinkID;
						Log.e("Match", " LinkLLID = " + LinkLLID);
								if(matchResult != null){
									//轨迹记录
									for(int k = 19; k >0; k--){
										// Shifts the 20-slot match history and stores the snapped
										// point with its speed and time in slot 0; the count is
										// capped at 20.
										this.m_mcGpsMatchPoint[k] = new GemoPoint(this.m_mcGpsMatchPoint[k -1]);
									}
									this.m_mcGpsMatchPoint[0] = new GemoPoint((int) (matchResult.getSnapLat() * 3600 * 1000),
											(int) (matchResult.getSnapLng() * 3600 * 1000));
									this.m_mcGpsMatchPoint[0].m_Speed = poCoordinate1.m_Speed;
									this.m_mcGpsMatchPoint[0].m_Timer = System.currentTimeMillis();
									this.m_numGpsMatchCount++;
									if(m_numGpsMatchCount >= 20)
										this.m_numGpsMatchCount = 20;
								}
								
								//判断偏航
								if(matchResult!=null && matchResult.getLinkId() != 0 &&
								   m_poVNaviPosInfo.m_bPaused != true &&
								   m_numGpsMatchCount > 8){
									
									// Only after more than 8 matched points does writeLog compare
									// the matched link with the bound one. A true answer forces a
									// re-plan of type 1004 and returns.
									int mapId = (int) (matchResult.getLinkId() / 100000);
									int linkId = (int) (matchResult.getLinkId() % 100000);
									this.m_mcGpsMatchPoint[0].mapid = mapId;
									this.m_mcGpsMatchPoint[0].linkid = linkId;
									
									if(matchResult.writeLog(LinkLLID)){
										 m_poDataManager.getMergeData().m_bVoiceReady = false; // 关闭语音播报
												reNavi = true;
										m_nCountFailed = 0;
										m_ReNaviType = 1004;
										Log.e("nav", "SetCurrentPos---100---偏航 ");
										m_poVNaviPosInfo.PositionInfoSetPause(true);
										m_poDataManager.getMergeData().m_bVoiceReady = false; // 关闭语音播报
										if (m_handler != null) {
											m_nStatus |= 0x100;
											VNSoundPlayerRestart();
											m_handler.sendMessage(m_handler
													.obtainMessage(
															VNInterface.NAVI_CB_TYPE_BIND,
															VNInterface.NAVI_BIND_RENAVI, -1));
										}
										return;
									}
								}
							}
					
					if(CommonDefination.VN_MODE_NV == m_nMode && m_poVNaviPosInfo.m_bindCoordinate!=null && m_poVNaviPosInfo.gpsBindDistance!=null && m_poVNaviPosInfo.gpsBindDistance.length>0){
						VNBindScLog.LogAddNavi(VNBindScLog.getNaviNum()+","+m_poVNaviPosInfo.m_bindCoordinate.x/(3600*1000.0)+","+m_poVNaviPosInfo.m_bindCoordinate.y/(3600*1000.0)+","+
							",,"+m_poVNaviPosInfo.gpsBindDistance[0]+","+m_poVNaviPosInfo.PositionInfoIsBinded()+",,,Bind");
						VNBindScLog.setNaviNum(VNBindScLog.getNaviNum()+1);
					}
					
					/** 判断是否绑定 **/
					if (m_poVNaviPosInfo.PositionInfoIsBinded()) {
						
						m_nCountFailed = 0;
						m_poVNaviPosInfo.m_nRIDPre = m_poVNaviPosInfo.m_nRID;
						// Without a per-point table the whole route length is used. Otherwise the
						// distance is bind point to next shape point plus that point's remaining
						// distance, e.g. 40 m + 3000 m = 3040 m. Past the last point only the
						// straight distance to the end counts.
						if (null == m_poDataManager.getMergeData().m_pCurToEndDis) {
							m_poDataManager.getMergeData().m_nDisLeft = m_poDataManager
									.getMergeData().m_iAnywayDistance;
						} else {
							if (m_poVNaviPosInfo.m_nPointID < m_poDataManager
									.getMergeData().m_PointNum) {
								length = GisToolSet.GetLonLatDist(
										m_poDataManager.getMergeData().m_Point
												.get(m_poVNaviPosInfo.m_nPointID),
										m_poVNaviPosInfo.m_bindCoordinate);
								m_poDataManager.getMergeData().m_nDisLeft = (int) (length + m_poDataManager
										.getMergeData().m_pCurToEndDis[m_poVNaviPosInfo.m_nPointID]);
							} else {
								length = GisToolSet.GetLonLatDist(
										m_poDataManager.getMergeData().m_Point
												.get(m_poDataManager
														.getMergeData().m_PointNum - 1),
										m_poVNaviPosInfo.m_bindCoordinate);
								m_poDataManager.getMergeData().m_nDisLeft = (int) length;
							}
						}
						// Bind statuses: 17 ends processing; 24 (arrival) pauses and speaks once;
						// 26 plays the near-destination prompt at 150 m and at 500 m once each
						// when the TTS manager allows id 276; 27 plays 40.
						switch (m_poVNaviPosInfo.m_nBindStatus) {
						case 17:
							return;
						case 24:
							GemoPoint mergeData;
							
							/**到达终点播报计数**/
							m_nVNaviEndCount++;
							if (1 == m_nVNaviEndCount) {
								if (null == m_poSoundPlayerInfo)
									m_poSoundPlayerInfo = new SoundPlayerInfo();
								m_poSoundPlayerInfo.clearSoundInfo();
								m_poVNaviPosInfo.PositionInfoSetPause(true);

								int[] mdd = null;
								int len = -1;
								mergeData = m_poDataManager.getMergeData().m_Point
										.get(m_poDataManager.getMergeData().m_PointNum - 1);
								// When the route ends away from the requested destination, the
								// arrival sound becomes [14, direction, 36], using the side from
								// GetEndToRouteDirection; otherwise len stays -1.
								if (mergeData != null
										&& m_poVNaviReqInfo.m_Coordinate2 != null
										&& (mergeData.x != m_poVNaviReqInfo.m_Coordinate2.x || mergeData.y != m_poVNaviReqInfo.m_Coordinate2.y)) {
									// 到终点与输入不相符
									int dir = -1;
									dir = GetEndToRouteDirection();
									if (dir != -1) {
										mdd = new int[3];
										mdd[0] = 14;
										mdd[1] = dir;
										mdd[2] = 36;
										len = 3;
									}
								}
								m_poSoundPlayerInfo.m_iID = 14;
								m_poSoundPlayerInfo.m_iSoundList = mdd;
								m_poSoundPlayerInfo.m_iLength = len;
								m_poSoundPlayer.SoundPlayer(1,
										m_poSoundPlayerInfo);
								return;
							}
							break;
						case 26: // 接近终点提示
							
							if((m_poVNaviPosInfo.desDis == 150 && m_nVNaviNearEndCount150 == 0 ||
								m_poVNaviPosInfo.desDis == 500 && m_nVNaviNearEndCount500 == 0)&& 
								TtsManager.getInstance()
								.canPlay(276,false)){
								
								if(m_poVNaviPosInfo.desDis == 150)
								m_nVNaviNearEndCount150++;
								
								if(m_poVNaviPosInfo.desDis == 500)
								m_nVNaviNearEndCount500++;
								
								if (null == m_poSoundPlayerInfo)
									m_poSoundPlayerInfo = new SoundPlayerInfo();
								m_poSoundPlayerInfo.clearSoundInfo();
								m_poSoundPlayerInfo.m_iID = 91;
								m_poSoundPlayer.SoundPlayer(1,
										m_poSoundPlayerInfo);
							}
							break;
						case 27:
							if (null == m_poSoundPlayerInfo)
								m_poSoundPlayerInfo = new SoundPlayerInfo();
							m_poSoundPlayerInfo.clearSoundInfo();
							m_poSoundPlayerInfo.m_iID = 40;
							m_poSoundPlayer.SoundPlayer(1, m_poSoundPlayerInfo);

							break;
						}

						// Leaving the 0x40 state stops current speech, except at arrival, so the
						// arrival announcement is not cut off.
						if ((m_nStatus & 0x40) > 0
								&& m_nMode != CommonDefination.VN_MODE_NV_SIM) {
							m_nStatus -= 64;
							if (24 != m_poVNaviPosInfo.m_nBindStatus) {
								//到目的地不要停止语音播报
								m_poSoundPlayer.Stop();
							}
						}

						boolean bRet = SetVNInfo();

						/** 记录角度 */
						if (!m_rotationState)
							m_lastAngle = m_poNaviInfo.m_iAngle;

						/**把当前该路口的提示播报一遍**/
						if (bRet) { // 路口信息更新

							boolean enablePlay = true;
							// Replay after a re-plan: if the prompt distance has grown since the
							// record and the icon is still the recorded one, the current route's
							// prompt is played again (id 308) in place of the normal one.
							if (m_bRenvFirst && m_nPreDis < m_poVNaviPosInfo.m_nLength && m_poVNaviPosInfo.m_nRID < m_poDataManager
									.getMergeData().m_nSubNum - 1) {
								Route pacRouteNearNext, pacRouteNearTmp;
								pacRouteNearTmp = GetRouteObj(m_poVNaviPosInfo.m_nRID);
							    pacRouteNearNext = GetRouteObj(m_poVNaviPosInfo.m_nRID+1);
								if (pacRouteNearTmp != null && pacRouteNearNext!= null && m_nPreIconID == pacRouteNearTmp.m_nIconID) { // 当前路口没有走

									enablePlay = false;
									if (m_poSoundPlayerInfo == null)
										m_poSoundPlayerInfo = new SoundPlayerInfo();

									m_poSoundPlayerInfo.clearSoundInfo();
									m_poSoundPlayerInfo.m_iID = 308;
									m_poSoundPlayerInfo.m_iSoundList = pacRouteNearTmp.m_pSoundList;
									m_poSoundPlayerInfo.m_iLength = pacRouteNearTmp.m_nLength;
									m_poSoundPlayerInfo.m_iDis = m_poVNaviPosInfo.m_nLength;
									m_poSoundPlayerInfo.m_iRouteID = m_poVNaviPosInfo.m_nRID;
									m_poSoundPlayer.SoundPlayer(1, m_poSoundPlayerInfo);
								}
							}

							// Records this route as the last junction and clears m_bRenvFirst, so
							// the replay above happens at most once per re-plan.
							ResetPreList(m_poVNaviPosInfo.m_nRID); // 重置路口队列

							if (enablePlay && m_poDataManager.getMergeData().m_bVoiceReady) {
								// In real driving the prompt also needs getSoundIsPlayer, which
								// refuses it when the bind and GPS headings disagree.
								if (CommonDefination.VN_MODE_NV == m_nMode) {
									if (getSoundIsPlayer())
										PlaySound(false, false); // 播放提示音
								} else
									PlaySound(false, false); // 播放提示音
							}
						}
						
						if (m_handler != null) {
							m_handler.sendMessage(m_handler.obtainMessage(
									VNInterface.NAVI_CB_TYPE_BIND,
									VNInterface.NAVI_BIND_OK, -1));
						}

						/** 判断是否经过途经点 **/
						if (m_poDataManager.getMergeData() != null
								&& m_poDataManager.getMergeData().m_iViaIndex != null) {
							// Each m_iViaIndex entry is a point index. Passing one outside
							// simulation sets it to -1, nulls the array when it was the last slot
							// and sends NAVI_BIND_DELETEVIA with the slot. Otherwise the next via
							// point not yet announced plays 569 once when within 500 m.
							int num = m_poDataManager.getMergeData().m_iViaIndex.length;
							for (int idx = 0; idx < num; idx++) {
								if (null == m_poDataManager.getMergeData().m_iViaIndex)
									break;
								if (m_poDataManager.getMergeData().m_iViaIndex[idx] > 0
										&& m_poVNaviPosInfo.m_nPointID >= m_poDataManager
												.getMergeData().m_iViaIndex[idx]&& 
											m_nMode != CommonDefination.VN_MODE_NV_SIM) {
									m_poDataManager.getMergeData().m_iViaIndex[idx] = -1;
									if (idx == m_poDataManager.getMergeData().m_iViaIndex.length - 1)
										m_poDataManager.getMergeData().m_iViaIndex = null;
									if(m_handler != null)
										m_handler.sendMessage(m_handler.obtainMessage(
												VNInterface.NAVI_CB_TYPE_BIND,
												VNInterface.NAVI_BIND_DELETEVIA,
												idx));
									
									break;
								}

								/** 到达途经点推送 **/
								else if (idx > m_iViaNearIndex
										&& m_poDataManager.getMergeData().m_iViaIndex[idx] > 0
										&& m_poVNaviPosInfo.m_nPointID < m_poDataManager
												.getMergeData().m_iViaIndex[idx]) {

									GemoPoint bindPoint = m_poVNaviPosInfo.m_bindCoordinate;
									GemoPoint mergeData = m_poDataManager.getMergeData().m_Point
											.get(m_poDataManager.getMergeData().m_iViaIndex[idx]);

									if (mergeData != null && bindPoint != null
											&& GisToolSet.GetLonLatDist(mergeData, bindPoint) < 500) {
										m_iViaNearIndex++;
										if (m_poSoundPlayerInfo == null)
											m_poSoundPlayerInfo = new SoundPlayerInfo();
										m_poSoundPlayerInfo.clearSoundInfo();
										m_poSoundPlayerInfo.m_iID = 569;
										m_poSoundPlayer.SoundPlayer(1, m_poSoundPlayerInfo);
										break;
									}
								}
							}
						}

					} else {
						// Unbound fix: the fix is remembered and the failure counted.
						m_mPreGpsPoint = m_mcGPSPoint[0];
						m_nCountFailed++;
					}
					
					/** 导航路线计算 **/
					if (m_nVNaviEndCount <= 0 && !SetRouteRM(poCoordinate1)) {
						// SetRouteRM may start a junction re-route itself. If it does not,
						// failures escalate: exactly 3 sets 0x40 and reports NAVI_BIND_OFFROUTE.
						// Near a property-15 route (getBindSc) more than 7 failures are needed
						// before the steps below, elsewhere 4 or more together with
						// PositionInfoIsFailed.
						boolean iSC_i = getBindSc();//切断导航的 绑定位置

						boolean isPos = (m_nCountFailed == 3);
						if (isPos&&m_poDataManager.getMergeData().m_bVoiceReady && m_nMode != CommonDefination.VN_MODE_NV_SIM) {
							m_nStatus |= 0x40;
							if (m_handler != null) {
								m_handler.sendMessage(m_handler.obtainMessage(
										VNInterface.NAVI_CB_TYPE_BIND,
										VNInterface.NAVI_BIND_OFFROUTE, -1));
							}
							return;
						}

						if (((iSC_i && m_nCountFailed > 7) || (!iSC_i&& (m_nCountFailed >= 4 && m_poVNaviPosInfo.PositionInfoIsFailed())))
								&& m_nMode != CommonDefination.VN_MODE_NV_SIM) {
							
							// 30 failures force a re-plan of type 1003: voice off, binding paused,
							// bit 0x100, re-plan announcement and NAVI_BIND_RENAVI.
							if (m_nCountFailed >= 30) {
								
								if(poCoordinate1!=null)VNBindScLog.LogAddNavi(VNBindScLog.getNaviNum()+","+
									poCoordinate1.x+","+poCoordinate1.y+",,,,,,,,,reNavi 64");
								
								m_poDataManager.getMergeData().m_bVoiceReady = false; // 关闭语音播报
								reNavi = true;
								m_poVNaviPosInfo.PositionInfoSetPause(true);
								m_nCountFailed = 0;
								m_ReNaviType = 1003;
								if (m_handler != null) {
									m_nStatus |= 0x100;
									VNSoundPlayerRestart();
									m_handler.sendMessage(m_handler
											.obtainMessage(
													VNInterface.NAVI_CB_TYPE_BIND,
													VNInterface.NAVI_BIND_RENAVI, -1));
								}
							}
							else if (m_iSpeed==0 || !getMathGpsDest()){
								// Standing still or an irregular track only reports off-route.
								// With 0x40 already set, a heading mismatch from getIsOpenNavi
								// asks the bind service (type 1002).
								if (m_handler != null)
									m_handler.sendMessage(m_handler
												.obtainMessage(
														VNInterface.NAVI_CB_TYPE_BIND,
														VNInterface.NAVI_BIND_OFFROUTE, -1));
								return;
							}else if ((m_nStatus & 0x40) > 0  ){							
								if(getIsOpenNavi())
								{
									m_ReNaviType = 1002;
									VNInterfaceBindDist();//调用Bind算路
								}else{
									if(m_handler != null)
										m_handler.sendMessage(m_handler
													.obtainMessage(
															VNInterface.NAVI_CB_TYPE_BIND,
															VNInterface.NAVI_BIND_OFFROUTE, -1));
								}
								return;				
							}
						}
					}
				}
			}
		}
	}

	public void SetCurrentWalkPos(GemoPoint pPoint)
	{
		// Walking counterpart of SetCurrentPos, with the same watchdog, standstill filter and
		// histories. In walk mode the point is smoothed by getStrainPoint, binding uses the first
		// walk route and guidance comes from WalkNaviDateSet. Near-end prompts fire at 20 and 70,
		// reusing the 150 and 500 counters, and 30 failures re-plan directly through
		// VNInterfaceLoadWalkData with 256.
		double lfdist = 0.0;
		Log.e("hm","SetCurrentWalkPos---1---"+pPoint.y+"-------"+pPoint.x);
		
		if(CommonDefination.VN_MODE_WK == m_nMode )
		{
			m_GpsTimer = System.currentTimeMillis();
			if(m_SoundGps)					
			{
				m_GpsSoundTimer = System.currentTimeMillis();
				m_SoundTunner = false;
				if(null == m_poSoundPlayerInfo)
				{
					m_poSoundPlayerInfo = new SoundPlayerInfo();
				}

				m_SoundGps = false;
				m_poSoundPlayerInfo.clearSoundInfo();
				m_poSoundPlayerInfo.m_iSoundType = 0;
				m_poSoundPlayerInfo.m_iID = 304;
				m_poSoundPlayer.SoundPlayer(2, m_poSoundPlayerInfo);
			}
				
			Log.e("hm","SetCurrentWalkPos---2---");

			if( null != pPoint && 0  == pPoint.m_Speed)
			{
				m_SpeedTime = System.currentTimeMillis();
				if(m_mcGpsPointFindPath[0] !=null)
				{
					if(m_mcGpsPointFindPath[0].m_Speed != 0 )
					{
						m_SpeedTime_Stop = System.currentTimeMillis();
					}
					else if (m_mcGpsPointFindPath[0].m_Speed == 0 &&
							(System.currentTimeMillis() - m_SpeedTime_Stop) >  2 * 1000)
					{
						Log.e("hm","SetCurrentWalkPos---3---");
						return;
					}
				}
			}
		}

		
		if(  null != m_mcGPSPoint[0] && ( -1 == m_mcGPSPoint[0].m_ierrorCode))
		{
			lfdist = GisToolSet.GetLonLatDist(pPoint, m_mcGPSPoint[0]);
		}

		m_nUserNaviDest += lfdist;
		m_nUserDest+=lfdist;
		m_nUserDestFirst += lfdist;
		
		GemoPoint pStrainPoint = null;
			
		if(CommonDefination.VN_MODE_WK == m_nMode )
		{
			pStrainPoint = getStrainPoint(pPoint,m_mcGPSPoint[0]);			
		}
		else
		{
			pStrainPoint = new GemoPoint(pPoint);		
		}
		
		

			
		Log.e("hm","SetCurrentWalkPos---4---");
		int i = 0;
		if (5 > m_nmcCount)
		{	
			i = m_nmcCount - 1;		
		}
		else
		{
			i = 4;		
		}
				
		for (int j = i; j > 0; j--)				
		{
			m_mcGPSPoint[j] = new GemoPoint(m_mcGPSPoint[j - 1]);				
		}
					
		m_nmcCurPos = i;			
					
		m_mcGPSPoint[0] = new GemoPoint(pStrainPoint);		
					
		
		if (m_nmcCount < 5)
		{
			m_nmcCount++;	
		}
				
		if (20 > m_nmcCountFindPath)
		{
			i = m_nmcCountFindPath - 1;
		}
		else
		{																																		
			i = 19;		
		}
				
		// The loop decrements first, so with a full history it copies 18→19 down to 0→1 before
		// slot 0 is replaced.
		while(i > 0)				
		{
			i--;
			m_mcGpsPointFindPath[i + 1] = new GemoPoint(m_mcGpsPointFindPath[i]);
			m_nmcTime[i + 1] = m_nmcTime[i];
			m_iSpeedList[i + 1] = m_iSpeedList[i]; 
		}		
		
		m_mcGpsPointFindPath[0] = new GemoPoint(pStrainPoint);
		m_iSpeedList[0] = m_iSpeed;
		m_nmcTime[0] = System.currentTimeMillis();
				
		
		if (m_nmcCountFindPath < 20)
		{
			m_nmcCountFindPath++;
		}
		
		// With a re-plan, request or stop pending, the point is stored but not bound.
		if(0 < (m_nStatus & 0x100) || 0 < (m_nStatus & 4) || m_bStop)
		{

			Log.e("hm","SetCurrentWalkPos---5---");

			return;
		}
		
		
		if(null== m_poNaviInfo)
		{
			m_poNaviInfo = new NaviInfo();		
		}
		



		if (m_nmcCurPos == 0 && 1 == m_nmcCount)
		{

			if (null != pStrainPoint)
			{
				lfdist = GisToolSet.GetLonLatDist(m_poVNaviReqInfo.m_Coordinate1, pStrainPoint);

				m_nTotalDistance += lfdist;
				m_nPassDistance += lfdist;
			}
		}
		else if (0 < m_nmcCurPos)
		{

			if (null != m_mcGPSPoint[1] && null != pStrainPoint)
			{
				lfdist = GisToolSet.GetLonLatDist(m_mcGPSPoint[1], pStrainPoint);

				m_nTotalDistance += lfdist;
				m_nPassDistance += lfdist;
			}
		}
		
		if (m_poVNaviPosInfo.m_bPaused)
		{
			Log.e("hm","SetCurrentWalkPos---6---");

			return;
		}
		
		Log.e("hm","SetCurrentWalkPos---7---");

		if (0 < m_nVNaviEndCount)
		{			
			Log.e("hm","SetCurrentWalkPos---8---");

			return;
		}	

		List<WalkRoute> listRoute = null;

		listRoute = m_poDataManager.walkManager.walkRoutes;

		if (!(0 < (m_nStatus & 4)))
		{	
			if( null != listRoute &&listRoute.size()>0)
			{		
				WalkRoute pRoute = m_poDataManager.walkManager.walkRoutes.get(0);
										
				m_poVNaviPosInfo.PositionInfoBind(pRoute, pStrainPoint, m_nMode,m_iCurSubIndex, m_iCurSegIndex);

				
				m_nCurrRouteID = m_poVNaviPosInfo.m_nRID;
				if (m_poVNaviPosInfo.PositionInfoIsBinded())
				{				
					m_nCountFailed = 0;
					m_poVNaviPosInfo.m_nRIDPre = m_poVNaviPosInfo.m_nRID;
					
					switch(m_poVNaviPosInfo.m_nBindStatus)
					{
					case 17:
						return;
						
					case 24:		
						m_nVNaviEndCount++;
											
						if(1==m_nVNaviEndCount)
						{

							m_poVNaviPosInfo.PositionInfoSetPause(true);
							
							m_poSoundPlayerInfo.m_iSoundType = 502;
							m_poSoundPlayerInfo.m_iID = 14;
							m_poSoundPlayerInfo.m_iSoundList = null;
							m_poSoundPlayerInfo.m_iLength = -1;

							m_poSoundPlayer.SoundPlayer(4,m_poSoundPlayerInfo);											
							return ;
						}
						break;
						
					case 26:		
						
						if(( m_poVNaviPosInfo.desDis == 20 && m_nVNaviNearEndCount150 == 0) ||  (m_poVNaviPosInfo.desDis == 70 && m_nVNaviNearEndCount500 == 0)) 
						{			
							
							
							if( m_poVNaviPosInfo.desDis == 20)
							{
								m_nVNaviNearEndCount150++;
							}
							if( m_poVNaviPosInfo.desDis == 70)
							{
								m_nVNaviNearEndCount500++;
							}

							if(null == m_poSoundPlayerInfo)
							{
								m_poSoundPlayerInfo = new SoundPlayerInfo();
							}
							m_poSoundPlayerInfo.clearSoundInfo();
							m_poSoundPlayerInfo.m_iSoundType = 0;
							m_poSoundPlayerInfo.m_iID = 91;
							m_poSoundPlayer.SoundPlayer(4, m_poSoundPlayerInfo);
						}			
						break;
					default:
						break;
					}
					Log.e("hm","SetCurrentWalkPos---9---");

					if (0 < (m_nStatus & 0x40 ) && (CommonDefination.VN_MODE_NV_SIM !=m_nMode))
					{					
						m_nStatus -= 64;
					}

					WalkNaviDateSet _walkNaviSet = new WalkNaviDateSet();
					
					if (null != m_poNaviInfo)
					{
						m_poNaviInfo.ResetVNInfo();	
					}

					 
					// The walk guidance info replaces m_poNaviInfo entirely; the reset above only
					// clears the old object.
					m_poNaviInfo = _walkNaviSet.getWalkNaviInfo(m_poDataManager.walkManager, m_poVNaviPosInfo, m_nMode);

					
					if(!m_rotationState)
					{
						m_lastAngle = m_poNaviInfo.m_iAngle;
					}
					
					if (null != m_poNaviInfo)
					{
						boolean bPlay = false;
						
						if (CommonDefination.VN_MODE_WK == m_nMode)		 
						{
							bPlay = getSoundIsPlayer();
						}
						else
						{
							bPlay = true;
						}
						
						if (bPlay)
						{
							if (null == m_poSoundPlayerInfo)
							{
								m_poSoundPlayerInfo = new SoundPlayerInfo();
							}		

							m_poSoundPlayerInfo.clearSoundInfo();		
							// The section's own sound list and direction type are spoken, on
							// player channel 4.
							m_poSoundPlayerInfo.m_iSoundType = m_poVNaviPosInfo.walkSection.dir;
							m_poSoundPlayerInfo.soundList = m_poVNaviPosInfo.walkSection.soundList;
							m_poSoundPlayerInfo.m_iLength = m_poVNaviPosInfo.walkSection.soundList.size();							
							m_poSoundPlayerInfo.m_nStraightType = 2;
							m_poSoundPlayerInfo.m_iDis = m_poVNaviPosInfo.m_nLength;
							m_poSoundPlayerInfo.m_iRouteID = m_poVNaviPosInfo.m_nRID;
														
							m_poSoundPlayer.SoundPlayer(4, m_poSoundPlayerInfo);
							
						}
						m_poNaviInfo.m_sSoundPlay = m_poSoundPlayer.m_sSoundInfo;// 正在播报的语音
					}

					
						if (null != m_handler)
						{
							m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_BIND,VNInterface.NAVI_BIND_OK, -1));
						}
						
						if( null != pRoute && pRoute.m_iViaIndex!=null && 0 < pRoute.m_iViaSize)
						{
							for(int iVia=0; iVia < pRoute.m_iViaSize; iVia++)
							{
								// Passing a via point clears it and its request slot through
								// deletePathData, which accepts only slot 0.
								if(0 < pRoute.m_iViaIndex[iVia] && m_poVNaviPosInfo.m_nPointID >= pRoute.m_iViaIndex[iVia])
								{
									int iAllViaCount = pRoute.m_iViaIndex.length;
									
									pRoute.m_iViaIndex[iVia] = -1;
									
									deletePathData(iVia);
									
									if(iVia == (iAllViaCount -1))
									{
										pRoute.m_iViaIndex = null;
									}	
									Log.e("hm","SetCurrentWalkPos---10---");

									break;
								}
							}
						}								
				}	
				else
				{				
					m_mPreGpsPoint = m_mcGPSPoint[0]; 
					
					m_nCountFailed++;	
					
					Log.e("hm","SetCurrentWalkPos---11---");

				}	

				if (0 < m_nVNaviEndCount)			
				{	
					Log.e("hm","SetCurrentWalkPos---12---");

					return;
				}
															
				// Three failures set 0x40 without sending an off-route message, unlike driving.
				if (m_nCountFailed == 3 && CommonDefination.VN_MODE_WK_SIM != m_nMode)  
				{
					m_nStatus |= 0x40;				
					Log.e("hm","步行偏航重算1");

					return;																
				}

				if (4 <= m_nCountFailed && m_poVNaviPosInfo.PositionInfoIsFailed() && CommonDefination.VN_MODE_WK_SIM != m_nMode)
				{
					if ((30 <= m_nCountFailed ))
					{					
							m_ReNaviType = 1003;
							reNavi = true;
							m_nCountFailed = 0;	
							
							m_poVNaviPosInfo.PositionInfoSetPause(true);							
							if ((null != m_handler))
							{					
									m_nStatus |= 0x100;	
									VNSoundPlayerRestart();		
									
									Log.e("hm","步行偏航重算2");
									
							}
							
							// Re-plans from the current smoothed point to the original
							// destination.
							VNInterface.GetInstance().VNInterfaceLoadWalkData(pStrainPoint, m_poVNaviReqInfo.m_Coordinate2, 256);
					}
					else
					{
						
						// Below 30 failures, a bind-service re-route needs movement, a regular
						// track, bit 0x40 and a heading mismatch.
						if(m_iSpeed != 0 ) 
						{						
							if(getMathGpsDest()&&(0 < (m_nStatus & 0x40)))
							{			
								if((getIsOpenNavi()))
								{				
									m_ReNaviType = 1002;	
									
									Log.e("hm","步行偏航重算3");
									
									VNInterfaceBindDist();				
									
								}
							}
						}	
					}
				}						
			}
			
		}
	}

	
	
	public int GetEndToRouteDirection()
	{
		// Finds on which side of the route end the requested destination lies. It walks back from
		// the last segment to the first one whose heading is above 0 (lfzero stays 0), then
		// compares that heading with the heading from the point before it to the destination,
		// together with the end-to-destination distance. If every heading is 0 the loop ends with
		// i = 1.
		int iCount = m_poDataManager.getMergeData().m_PointNum - 1;
		
		int i =0;
		
		double lfzero,lfangle = 0.0;
		
		lfangle = 0.0;
		
		lfzero = 0.0;
		
		while(iCount > 0)
		{
			lfangle = PubFunction.GetLineAngle(m_poDataManager.getMergeData().m_Point.get(iCount-1),
					m_poDataManager.getMergeData().m_Point.get(iCount));
			
			if (lfangle - lfzero > lfzero)
			{
				i = iCount;
			
				break;
			}
			
			i = iCount;
			
			iCount--;
		}
		
		double lflen = GisToolSet.GetLonLatDist(m_poDataManager.getMergeData().m_Point.get(m_poDataManager.getMergeData().m_PointNum - 1),m_poVNaviReqInfo.m_Coordinate2);
	
		int iDir = 0;
		
		double lfEndAngle = PubFunction.GetLineAngle(m_poDataManager.getMergeData().m_Point.get(i-1), m_poVNaviReqInfo.m_Coordinate2);
				
		iDir = DecideNedds.getEndDirection(lfangle, lfEndAngle, (int)lflen);

		return iDir;
	}

	
	
	public boolean getMathGpsDest()
	{
		// Track regularity test on the 5-slot history. It returns false when the newest step is
		// longer than 25 m or the headings of the last two steps differ by 90 degrees or more, and
		// true otherwise, including with fewer than two usable fixes. Example: a 10 m step at 80
		// degrees after one at 200 differs by 120, giving false.
		boolean bFing = false;
		
		if( null != m_mcGPSPoint[0] && 0!=m_mcGPSPoint[0].x )
		{
			if( null != m_mcGPSPoint[1] && 0!=m_mcGPSPoint[1].x )
			{				
				double lfDist = GisToolSet.GetLonLatDist(m_mcGPSPoint[0], m_mcGPSPoint[1]);
				
				if(25 < lfDist)
				{
					return bFing;
				}
			
				int iAngle1 = (int)PubFunction.GetLineAngle(m_mcGPSPoint[1], m_mcGPSPoint[0]);
				int iAngle2 = (int)PubFunction.GetLineAngle(m_mcGPSPoint[2], m_mcGPSPoint[1]);
				int iAngle3 = (int)PubFunction.GetLineAngle(m_mcGPSPoint[2], m_mcGPSPoint[1]);
	
				int iAngle = Math.abs(iAngle1 - iAngle2);
				int iAngle_2 = Math.abs(iAngle2 - iAngle3);
				int iAngle_3 = Math.abs(iAngle3 - iAngle1);
	
	
				
				 if(90 <= iAngle || 90 <= iAngle_2|| 90 <= iAngle_3) 
				{
					 return bFing;
				}
			}	
		}	
		bFing = true;
		
		return bFing;
	}

	
	public void VNSoundPlayerRestart()
	{
		// Start of a re-plan: stamps the time for the 3 s rule, stops current speech and plays 38,
		// to which onVoiceStatus reacts.
		m_iReNaviTime = System.currentTimeMillis() ;
		if(null != m_poSoundPlayer)
		{			

			VLogInterface.getInterface().LogAdd("重新导航语音播报 ： N01");
			m_poSoundPlayer.Stop();
			if(null == m_poSoundPlayerInfo)
			{
				m_poSoundPlayerInfo = new SoundPlayerInfo();
			}
			m_poSoundPlayerInfo.clearSoundInfo();
			m_poSoundPlayerInfo.m_iID = 38;
						
			m_poSoundPlayer.SoundPlayer(2, m_poSoundPlayerInfo);	
		}
	}

	public void VNSoundPlayerFingPathSuccess()
	{
		// Clears the stamp and plays 410; onVoiceStatus reacts to 410 with PlaySoundStart.
		m_iReNaviTime = 0 ;
		if(null == m_poSoundPlayerInfo)
		{
			m_poSoundPlayerInfo = new SoundPlayerInfo();
		}
		m_poSoundPlayerInfo.clearSoundInfo();
		m_poSoundPlayerInfo.m_iID = 410;
		m_poSoundPlayer.SoundPlayer(2, m_poSoundPlayerInfo);
	}

	
	
	public void clearGpsTimer()
	{
		// A cancelled java.util.Timer cannot be rescheduled, so the reference is dropped and
		// SetGpsTimer creates a new one.
		if(null != m_Timer)
		{
			m_Timer.cancel() ;
		}
		
		m_Timer = null;
		m_GpsTimer = 0;		
		m_SoundTunner = false ;
		m_SoundGps = false ;
	}

	
	public void SetGpsTimerRun()
	{
		// Watchdog check. More than 7 s without a fix and more than 60 s since the last loss
		// announcement set m_SoundGps, for example a last fix at 100 s checked at 108 s. Only mode
		// 0x0010 also plays 303 and stamps the announcement time.
		if( 7 * 1000 < ( System.currentTimeMillis() - m_GpsTimer ) )
		{
			if( false == m_SoundGps )
			{			
				if(  60 * 1000 < ( System.currentTimeMillis() - m_GpsSoundTimer) )
				{
					m_SoundGps = true ;
				
					if( 0x0010 ==  m_nMode )
					{
						m_GpsSoundTimer = System.currentTimeMillis();
						if(null == m_poSoundPlayerInfo)
						{
							m_poSoundPlayerInfo = new SoundPlayerInfo();
						}
						m_poSoundPlayerInfo.clearSoundInfo();
						m_poSoundPlayerInfo.m_iID = 303;
						m_poSoundPlayer.SoundPlayer(2, m_poSoundPlayerInfo);
					}
				}
			}
		}
	}

	
	public void SetGpsTimer()
	{		
		// Replaces any running watchdog; the TimerGpsSound task first runs after 2 s and then
		// every 1 s.
		clearGpsTimer() ;
		
		if(null == m_Timer)
		{
			m_Timer = new Timer();
		}
		
		m_Timer.schedule( new TimerGpsSound(this), 2000, 1000  );
	}

    
    // whether the current position is bound near a route segment of property 15 (within 100 units)
    private boolean getBindSc() {
        // True when the bound position is on, or within 100 m of, a property-15 route; it needs
        // rid ≥ 2 and a following route. If neither the current nor the previous route is property
        // 15, routes rid-3 to rid+3 are searched by along-route distance: behind, from that
        // route's end to here; ahead, from here to its start. If both are, the answer is true; if
        // only one is, the gap between the two routes at that boundary must be under 100 m.
        boolean bindSc = false;
        int rid = m_poVNaviPosInfo.m_nRID;
        int preRid = m_poVNaviPosInfo.m_nRID - 1;
        if (preRid > 0 && rid + 1 < m_poDataManager.getMergeData().m_nSubNum) {
            Route route = m_poDataManager.getMergeData().m_vSubWay.get(rid);
            Route preRoute = m_poDataManager.getMergeData().m_vSubWay.get(preRid);
            if (route.m_iProperty != 15 && preRoute.m_iProperty != 15) {
                for (int idx = rid > 3 ? rid - 3 : 0; idx < rid + 4
                        && idx < m_poDataManager.getMergeData().m_vSubWay.size(); idx++) {
                    Route nearRoute = m_poDataManager.getMergeData().m_vSubWay.get(idx);
                    if (nearRoute == null) {
                        return bindSc;
                    }
                    if (nearRoute.m_iProperty == 15 && (idx - rid < 0
                            ? m_poDataManager.getMergeData().m_pCurToEndDis[nearRoute.m_nEndPoint]
                            - m_poDataManager.getMergeData().m_pCurToEndDis[m_poVNaviPosInfo.m_nPointID]
                            : m_poDataManager.getMergeData().m_pCurToEndDis[m_poVNaviPosInfo.m_nPointID]
                            - m_poDataManager.getMergeData().m_pCurToEndDis[nearRoute.m_nStartPoint]) < 100) {
                        return true;
                    }
                }
                return bindSc;
            }
            if (route.m_iProperty == 15 && preRoute.m_iProperty == 15) {
                bindSc = true;
            } else if (route.m_iProperty == 15 && preRoute.m_iProperty != 15) {
                if (rid > 0) {
                    Vector<Route> subWay = m_poDataManager.getMergeData().m_vSubWay;
                    rid--;
                    Route nearRoute = subWay.get(rid);
                    if ((nearRoute != null
                            ? m_poDataManager.getMergeData().m_pCurToEndDis[nearRoute.m_nEndPoint]
                            - m_poDataManager.getMergeData().m_pCurToEndDis[route.m_nStartPoint] : 0) < 100) {
                        bindSc = true;
                    }
                }
            } else if (route.m_iProperty != 15 && preRoute.m_iProperty == 15) {
                Vector<Route> subWay = m_poDataManager.getMergeData().m_vSubWay;
                rid++;
                Route nearRoute = subWay.get(rid);
                if ((nearRoute != null
                        ? m_poDataManager.getMergeData().m_pCurToEndDis[route.m_nEndPoint]
                        - m_poDataManager.getMergeData().m_pCurToEndDis[nearRoute.m_nStartPoint] : 0) < 100) {
                    bindSc = true;
                }
            }
        }
        return bindSc;
    }

    // distance between bind point to end point
    public int bindToEndLineDis() {
    	// Straight-line distance from the bind point to the last route point.
    	int pointNum = m_poDataManager.getMergeData().m_PointNum;
    	
    	GemoPoint point = m_poDataManager.getMergeData().m_Point.get(pointNum-1);
    	return (int) GisToolSet.GetLonLatDist(point,m_poVNaviPosInfo.m_bindCoordinate);
	}

	void SimStart()
    {
    	// Restores the saved multiplier and builds the point generator, from the driving route or
    	// the first walk route, only when none exists; after SimStop this restarts from the
    	// beginning. Then the tick timer starts.
    	if(CommonDefination.VN_MODE_NV_SIM==m_nMode) {
        	m_iSpeed = simSpeedSave;
        	nSimStepDis = 1;
        	
        	simRunState = true;
	        if(m_pPointGener == null) {
	        	if (m_poDataManager.getMergeData() != null) {
	        		m_pPointGener = new PointGener(m_poDataManager.getMergeData());
	        	}
	        }
	        SimTimerStart();
        	
    	} else if(CommonDefination.VN_MODE_WK_SIM==m_nMode) {
        	m_iSpeed = simSpeedSave;
        	nSimStepDis = 1;
        	
        	simRunState = true;
	        if(m_pPointGener == null) {
	        	if (m_poDataManager.walkManager != null) {
	        		m_pPointGener = new PointGener(m_poDataManager.walkManager.walkRoutes.get(0));
	        	}
	        }
	        SimTimerStart();
    	} 
    }

    public void SimTimer()
    {
        // One simulation tick. It does nothing while stopped, or while paused unless a heading
        // rotation or a pending jump needs it.
        if(m_pPointGener != null) {
        	VLogInterface.getInterface().LogAdd("Timer = 4");

        	if(m_bStop) {
                return;
        	}

        	VLogInterface.getInterface().LogAdd("Timer = 5");
        	
        	if(!m_rotationState&&!simRunState&&!isPreNextPoint) {
                return;
        	}
        	
        	VLogInterface.getInterface().LogAdd("Timer = 6");
        	
        	if(isPreNextPoint)
        	{
        		isPreNextPoint = false;
        	}
            int nStep;
            GemoPoint pGeo = null;
            VLogInterface.getInterface().LogAdd("Timer = 7");
            
            if(m_pPointGener != null) {
            	// Step distance is m_nSimStep × nSimStepDis × m_iSIMMultiple, e.g. 1 × 4 × 2 = 8
            	// at level 2.
            	nStep = m_nSimStep * nSimStepDis;
            	m_pPointGener.PointGenerSetStep((int) (nStep * m_iSIMMultiple));
                int nPreStatus = SimStatus;
                switch(SimStatus)
                {
                // A jump is used once: status returns to 0 after one next or previous sound point.
                case 1:
                	pGeo = m_pPointGener.PointGenerGetNextSoundPoint();
                	SimStatus = 0;
                	break;
                case 2:
                	pGeo = m_pPointGener.PointGenerGetPreSoundPoint();
                	SimStatus = 0;
                	break;
                case 0:
                	// Paused or rotating, a step of 0 delivers the current point again, so
                	// guidance and the heading animation keep updating.
                	if(simRunState && !m_rotationState)
                		pGeo = m_pPointGener.PointGenerGetNextPoint(m_nMode);
                	else
                	{
                		nStep = m_nSimStep * 0;
                        m_pPointGener.PointGenerSetStep(nStep);
                        pGeo = m_pPointGener.PointGenerGetNextPoint(m_nMode);
                	}
                		
                	break;
                }
                // No point: after a backward jump the generator is at the start, so the simulation
                // restarts; otherwise the route is finished and the simulation stops.
                if(pGeo == null) {
                    if(nPreStatus == 2)
                    {
                    	SimStatus = 0;
                    	nSimStepDis = 0;
                    	SimStart();
                        return;
                    }
                    SimStop();
                    return;
                }
            }
            m_iCurSubIndex = m_pPointGener.getSubIndex();
            m_iCurSegIndex = m_pPointGener.getSoundPoint();

            // Marks the point as simulated, so the map matcher skips it.
            pGeo.simPoint = true;
            if(CommonDefination.VN_MODE_WK_SIM == m_nMode) {
            	SetCurrentWalkPos(pGeo);
            }else if(CommonDefination.VN_MODE_NV_SIM == m_nMode) {
            	SetCurrentPos(pGeo);
            }
        }
    }


    /**
     * Levels 0-3 give multipliers 1, 2, 4 and 8; any other level keeps the current multiplier but
     * still saves it.
     */
    public void Selectsimspeed(int p) {
        switch (p) {
            case 0:
                nSimStepDis = 1; 
                SimStatus = 0;
                simRunSpeed = 0;
                break;
            case 1:
                nSimStepDis = 2; 
                SimStatus = 0;
                simRunSpeed = 1;
                break;
            case 2:
                nSimStepDis = 4; 
                SimStatus = 0;
                simRunSpeed = 2;
                break;
            case 3:
                nSimStepDis = 8; 
                SimStatus = 0;
                simRunSpeed = 3;
                break;
        }
        simSpeedSave = nSimStepDis;
    }

    /**
     * Jumps to the next sound point on the next tick; because simRunState stays false, the
     * simulation then stays paused.
     */
    public void SelectsimNextSound() {
        nSimStepDis = 0;
        SimStatus = 1;
        simRunState = false;
        m_poSoundPlayer.m_bSoundInterrupt = false;
        
        isPreNextPoint = true;
    }

    public void SelectsimPause() 
    {
        nSimStepDis = 0;
        SimStatus = 0;
        simRunState = false;
        m_poSoundPlayer.m_bSoundInterrupt = true;
        m_poSoundPlayer.Stop();
    }

    /**
     * Resumes at the saved multiplier and lets speech play again.
     */
    public void SelectsimStart() {
        nSimStepDis = simSpeedSave;
        SimStatus = 0;
        simRunState = true;
        m_poSoundPlayer.m_bSoundGeneration = false;
        m_poSoundPlayer.m_bSoundInterrupt = false;
        m_poSoundPlayer.isStopSoundPlayer = false;
    }

    public void SelectsimPreSound()
    {
        nSimStepDis = 0;
        SimStatus = 2;
        simRunState = false;
        m_poSoundPlayer.m_bSoundInterrupt = false;
        isPreNextPoint = true;
    }

    
    public boolean simRunState() {
        return simRunState;
    }

    /**
     * Returns the level 0-3, or -1 when simRunSpeed holds another value.
     */
    public int simspeedlever() {
        int level = -1;
        if (simRunSpeed == 0) {
            level = 0;
        } else if (simRunSpeed == 1) {
            level = 1;
        } else if (simRunSpeed == 2) {
            level = 2;
        } else if (simRunSpeed == 3) {
            level = 3;
        }
        return level;
    }

    
    /**
     * Remaining distance divided by bindDistance, truncated; getHour, getMinute and getSecond
     * split it as seconds, e.g. 3725 gives 1 h, 2 min, 5 s.
     */
    public int getNaviSpeed() {
        int hour = 0;
        hour = (int) (m_poDataManager.getMergeData().m_nDisLeft / m_poVNaviPosInfo.bindDistance);

        return hour;
    }

    public int getHour() {
        int hour = 0;
        hour = getNaviSpeed() / 3600;

        return hour;
    }

    public int getMinute() {
        int minute = 0;
        minute = (getNaviSpeed() % 3600) / 60;

        return minute;
    }

    public int getSecond() {
        int second = 0;
        second = (getNaviSpeed() % 3600) % 60;

        return second;
    }

    /**
     * Stops the tick and pauses binding; SimResume restarts both.
     */
    void SimSuspend()						
    {
        if(m_pPointGener != null) {
            SimTimerCancel();
            m_poVNaviPosInfo.PositionInfoSetPause(true);
        }
    }

    void SimResume()
    {
        if(m_pPointGener != null) {
            SimTimerCancel();
            m_poVNaviPosInfo.PositionInfoSetPause(false);
            SimTimerStart();
        }
    }

    void SimStop()
    {
        // Frees the generator; the next SimStart builds a new one from the route start.
        if(m_pPointGener != null) {
            SimTimerCancel();
            if(m_pPointGener != null) {
                m_pPointGener.PointGenerFree();
                m_pPointGener = null;
            }
        }
    }

    public void SimSetStep(int nStep)
    {
        m_nSimStep = 1;
    }

    public int SimGetStep()							
    {
        return m_nSimStep;
    }

    boolean SimSeek(boolean bForward)
    {
        // Driving simulation only. It feeds points to SetCurrentPos until one produces a non-empty
        // sound list, then restarts the tick; forward uses plain next points, backward previous
        // sound points. Running out going forward stops the simulation and returns false. Going
        // backward it restarts from the beginning and returns true.
        GemoPoint pGeo = null;
        if(m_pPointGener == null || CommonDefination.VN_MODE_NV_SIM!=m_nMode) {
            return false;
        }

        SimTimerCancel();
        
        if(m_poSoundPlayer != null) {
            m_poSoundPlayer.Stop();
        }
        int nStep = m_nSimStep * nSimStepDis;
        m_pPointGener.PointGenerSetStep((int)(nStep*m_iSIMMultiple));
        
        // move until a point with sound information is reached
        do {
            if(bForward) {
                pGeo = m_pPointGener.PointGenerGetNextPoint(m_nMode);
            } else {
                pGeo = m_pPointGener.PointGenerGetPreSoundPoint();
            }
            
            if(pGeo == null) {
                if(!bForward) {
                    SimStart();
                    return true;
                }
                
                SimStop();
                return false;
            }
            
            SetCurrentPos(pGeo);
        } while(m_poSoundPlayerInfo.m_iSoundList == null || m_poSoundPlayerInfo.m_iSoundList.length == 0);

        SimTimerStart();
        return true;
    }

    
    void SimTimerStart()
    {
    	// The period is m_iSIMTime × m_iSIMMultiple ms, 50 × 2 = 100 ms by default. The previous
    	// task is removed first so only one chain runs.
    	SimTimerCancel();

    	try {
    		if (null != runnable) {
    	        try {
    	        	handler.removeCallbacks(runnable);
    	        	runnable = null;
    	        }catch (Exception e){
    	        	
    	        }
    		}

    	    
    	    runnable = new Runnable() {
    		    @Override
    		    public void run() {
    		    	VLogInterface.getInterface().LogAdd(" Runnable ");
    		    	SimTimer();
    		    	// A restart inside SimTimer posts a new task; this one then stops.
    		    	if (runnable == this)
    		    		handler.postDelayed(this, (int) (m_iSIMTime*m_iSIMMultiple));
    		    }
    		};
    		handler.postDelayed(runnable, (int) (m_iSIMTime*m_iSIMMultiple));
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    void SimTimerCancel()
    {
        // Removes pending posts of the current task; the reference itself is kept.
        if(handler!=null && runnable!=null)
        {
        	handler.removeCallbacks(runnable);
        }
    }

	// 设置导航信息
	boolean SetVNInfo() {
		// Rebuilds m_poNaviInfo for the UI from the bound position: next manoeuvre name, icon and
		// distance, remaining distance and time, zoom hints, image prefetch, roundabout shape,
		// junction image, current road name, map mark, danger and camera icons, and heading.
		// Returns false only without a position or when GetLength cannot measure the prompt
		// distance.
		if (m_poVNaviPosInfo == null) {
			return false;
		}

		int iDis;
		int iLen;
		String pName = null;
		String pNextName = null;
		int iNaviID;
		int iRID;
		int TempRID;
		Route poRoute;
		Route pOldRoute = null;
		Route pNextRoute = null;

		StringBuffer strDisBuffer;

		if (m_poNaviInfo == null) {
			m_poNaviInfo = new NaviInfo();
		} else {
			ClearNaviInfo(m_poNaviInfo);
		}
		m_poNaviInfo.ResetVNInfo();
		m_pSpecialMgr.ServiceArea(m_poVNaviPosInfo.m_nRID, m_poNaviInfo);
		// iRID is the route after the prompting one, so iRID-1 carries the sound list and icon
		// shown; -1 means only the destination remains.
		iRID = GetNextRouteID();
		if (!GetLength())
			return false;
		iLen = m_poVNaviPosInfo.m_nLength;
		if (iRID > 0) {
			pOldRoute = GetRouteObj(iRID - 1);
			poRoute = GetRouteObj(iRID); // 获取要拐弯的路段的信息
			pName = GetNextRouteSoundName(iRID - 1);
			if (pOldRoute.m_bTurnType != 0)
				m_poNaviInfo.m_pTurnToName = VNSoundPlayerRes.getResString( // 转向
						pOldRoute.m_bTurnType, false);
			iNaviID = pOldRoute.m_nIconID;
			// When the next prompt lies beyond routes without prompts, their lengths are added so
			// the distance reaches the prompt.
			if (iRID > m_poVNaviPosInfo.m_nRID + 1) {
				pNextRoute = GetRouteObj(m_poVNaviPosInfo.m_nRID + 1);
				iLen += (m_poDataManager.getMergeData().m_pCurToEndDis[pNextRoute.m_nStartPoint] 
							- m_poDataManager.getMergeData().m_pCurToEndDis[poRoute.m_nStartPoint]);
				
			}
			
		} else if (-1 == iRID) {
			iDis = m_poDataManager.getMergeData().m_nDisLeft;
			iLen = iDis;
			poRoute = null;
			iNaviID = 502;
			
		} else {
			poRoute = null;
			iNaviID = 1;
		}
		// 以下为没有Name时
		if (null == pName) {
			// Without a spoken road name, the link name or road kind is used with the word for
			// entering; with no route ahead, the destination is used.
			if (poRoute != null) {
				pName = GetNextRouteName(iRID);
				m_poNaviInfo.m_pTurnToName = "进入";
				// 获取道路种类
				if (poRoute.m_paeName == null)
					pName = new String(isRouteKindName(poRoute.m_iKind));
			} else {
				pName = new String("目的地");
				m_poNaviInfo.m_pTurnToName = "到达";
			}
		}

		iDis = m_poDataManager.getMergeData().m_nDisLeft;
		// Under 1000 m the distance is shown in metres, otherwise in kilometres via getDisString.
		if (iDis < 1000) {
			strDisBuffer = new StringBuffer();
			strDisBuffer.append(iDis);
			strDisBuffer.append("米");
		} else
			strDisBuffer = getDisString(iDis);
		String strDisLeft = strDisBuffer.toString();
		if (iLen < 1000) {
			strDisBuffer = new StringBuffer();
			strDisBuffer.append(iLen);
			strDisBuffer.append("米");
		} else
			strDisBuffer = getDisString(iLen);
		String strDis = strDisBuffer.toString();
		// 显示路口的情况(200米以内且需要拐弯)
		boolean zoom = (iLen < 200 && (1 != iNaviID));
		if (m_poNaviInfo != null) {
			m_poNaviInfo.m_nID = (short) iNaviID; // 拐弯图标ID
			m_poNaviInfo.m_ImageInfo = null;

			m_poNaviInfo.m_iRouteKind = 0;
			m_poNaviInfo.m_iNaviID = m_poVNaviPosInfo.m_nSoundPoint;

			// m_bZoomChange turns on under 300 m.
			if ((iLen >= 300)) {
				m_poNaviInfo.m_bZoomChange = false;
			} else {
				m_poNaviInfo.m_bZoomChange = true;
			}
			// Image prefetch needs data version 1.4+, an image list and images still to download;
			// ImageCanNextDownLoad picks one the vehicle reaches in 5 s or more.
			if ((m_poDataManager.getMergeData().m_DataVer >= 1.4)
					&& (m_poDataManager.getMergeData().m_vImageInfo != null)
					&& (m_ImageManager.getImageDownIndex() < m_poDataManager
							.getMergeData().m_vImageInfo.size() - 1)) {
				int temp = ImageCanNextDownLoad(m_poVNaviPosInfo.m_nRID,
						m_poVNaviPosInfo.m_nPointID + 1,
						m_poVNaviPosInfo.m_bindCoordinate);
				if (temp != -1) {
					ImageInfo tempImageInfo = m_poDataManager.getMergeData().m_vImageInfo
							.get(temp);
					if (null != tempImageInfo 
							&& !m_ImageManager.ImagePng_Exits(tempImageInfo)) {
						m_ImageManager.SetThreadDataIndex(tempImageInfo.m_DownloadIndex);
					}
				}
			}
			poRoute = GetRouteObj(m_poVNaviPosInfo.m_nRID);
			pNextRoute = GetRouteObj(m_poVNaviPosInfo.m_nRID);
			
			if (poRoute != null) {
				boolean LoopShow = false;
				// Roundabout display (data 2.1+). From the current route on, the first roundabout
				// not yet shown supplies its points, normally from the route after it; a
				// roundabout is icon 29/30 with sounds, or explicit roundabout items.
				// m_LoopShowMapIndex stops a second showing, and NAVI_BIND_LOOP is sent once per
				// route index. With none found, NAVI_BIND_LOOP_OFF is sent.
				if (m_poDataManager.getMergeData().m_DataVer >= 2.1) {// 环岛显示
					int disLeft = m_poVNaviPosInfo.m_nLength;
					GemoPoint[] temploopGemo = null;
					for (int i = m_poVNaviPosInfo.m_nRID; i < m_poDataManager
							.getMergeData().m_nSubNum; i++) {
						TempRID = i;
						Route tempRoute = GetRouteObj(TempRID);
						if (TempRID != m_poVNaviPosInfo.m_nRID) { // 累加后续路段长度
							disLeft += (m_poDataManager.getMergeData().m_pCurToEndDis[tempRoute.m_nStartPoint]
									- m_poDataManager.getMergeData().m_pCurToEndDis[tempRoute.m_nEndPoint]);
						}
						if (m_LoopShowMapIndex != TempRID // 该ID环岛未显示过
								&& ((tempRoute.m_nLength > 0 && (tempRoute.m_nIconID == 29
										|| tempRoute.m_nIconID == 30)) || (tempRoute.m_Roundabout != null && tempRoute.m_Roundabout.size() > 0))) {
							LoopShow = true;
							if ((tempRoute.m_nIconID != 30 && ((TempRID != 0) || (tempRoute.m_Roundabout == null)))) {
								if (TempRID != m_poDataManager.getMergeData().m_nSubNum - 1) {
									tempRoute = GetRouteObj(TempRID + 1);
									m_LoopShowMapIndex = TempRID;
								} else
									tempRoute = null;
							} else {
								m_LoopShowMapIndex = TempRID - 1;
							}
							if (tempRoute != null && tempRoute.m_Roundabout != null) {
								temploopGemo = new GemoPoint[tempRoute.m_Roundabout
										.size()];
								for (int pi = 0; pi < temploopGemo.length; pi++) {
									if (tempRoute.m_Roundabout.get(pi).m_RouteaboutPointIndex < m_poDataManager
											.getMergeData().m_Point.size()) {
										temploopGemo[pi] = m_poDataManager.getMergeData().m_Point
												.get(tempRoute.m_Roundabout
														.get(pi).m_RouteaboutPointIndex);
									}
								}
								
								 m_poNaviInfo.m_LoopGemo = temploopGemo;

								    if(m_handler != null && preRoundRouteID != i){
                            	    	preRoundRouteID = i;
                            	    	m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_BIND, VNInterface.NAVI_BIND_LOOP, 0));
								    }
								break;
							}
						}
					}
				if (!LoopShow){
                	m_poNaviInfo.m_LoopGemo = null;
                	m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_BIND, VNInterface.NAVI_BIND_LOOP_OFF, 0));
				}
				}

				// Junction image. Walking forward from the current route, lengths are added, the
				// walk stops past 500 m, and routes without an image are skipped. For the first
				// route with an image, every route in between must carry a near-turn sound (44,
				// 615, or a two-sound list starting 581) before id 20; otherwise the image is
				// hidden.
				if ((m_poDataManager.getMergeData().m_DataVer >= 1.4)
						&& NaviConfigInterface
								.getInterface()
								.GetSQL_boolean(
										NaviConfigInterface.SQL.ImageShow)) { // 图片

					int disLeftImage = m_poVNaviPosInfo.m_nLength;
					boolean hasSoundName = false;
					int nNaviID = m_poVNaviPosInfo.m_nRID;
					TempRID = m_poVNaviPosInfo.m_nRID;

					for (int imageI = m_poVNaviPosInfo.m_nRID; imageI < m_poDataManager
							.getMergeData().m_nSubNum - 1; imageI++) { // 判断剩余路程是不是有下一图片,并且那张图是在导航图新开始后的下一条
																		// 道路上
						nNaviID = imageI;
						pNextRoute = GetRouteObj(nNaviID);
						if (nNaviID != m_poVNaviPosInfo.m_nRID) {
							disLeftImage += (m_poDataManager.getMergeData().m_pCurToEndDis[pNextRoute.m_nStartPoint] 
							                  - m_poDataManager.getMergeData().m_pCurToEndDis[pNextRoute.m_nEndPoint]);
						}

						if (pNextRoute == null) {
							TempRID = nNaviID;
							break;
						}

						if (disLeftImage > 500) {
							TempRID = nNaviID;
							hasSoundName = false;
							break; // 超过500米不显示图片
						}
						if (pNextRoute.m_iImageIndex == -1
								|| m_poDataManager.getMergeData().m_vImageInfo
								     .get(pNextRoute.m_iImageIndex) == null
						     	|| m_poDataManager.getMergeData().m_vImageInfo
						     		.get(pNextRoute.m_iImageIndex).isNULL()) {
							TempRID = nNaviID;
							hasSoundName = false;
							continue;
						}
						hasSoundName = true;
						if (disLeftImage <= 500) { // 只有小于500米才判断是否满足条件显示
							TempRID = nNaviID;
							if (nNaviID > 0) {// 判断下个道路有没必要显示
								if (m_poVNaviPosInfo.m_nRID != nNaviID) {
									for (int judgeI = m_poVNaviPosInfo.m_nRID; judgeI < nNaviID; judgeI++) {
										Route judgeRoute = GetRouteObj(judgeI);
										if (judgeRoute == null)
											break;
										int soundIndex = 0;
										for (soundIndex = 0; soundIndex < judgeRoute.m_nLength; soundIndex++) {
											if (judgeRoute.m_pSoundList[soundIndex] == 20)
												break; // 语音播放到关键点结束
											else if(judgeRoute.m_pSoundList[soundIndex] == 44
													|| (judgeRoute.m_nLength == 2 && judgeRoute.m_pSoundList[0] == 581)
													|| judgeRoute.m_pSoundList[soundIndex] == 615){
												hasSoundName = true;
												break;
											} else
												 hasSoundName = false;
										}
										if(!hasSoundName)
											break;
									}
								}
							}
						}
						break;
					}

					if (disLeftImage < 1000) {
						strDisBuffer = new StringBuffer();
						strDisBuffer.append(disLeftImage);
						strDisBuffer.append("米");
					} else
						strDisBuffer = getDisString(disLeftImage);
					m_poNaviInfo.m_RouteImageDis = strDisBuffer.toString();

					String tempStr = GetNextRouteSoundName(TempRID); // 显示下一拐弯处语音合成名
					if (tempStr == null) {
						if (pNextRoute.m_paeName != null) {
							tempStr = new String(pNextRoute.m_paeName);
						} else {
							tempStr = new String(isRouteKindName(pNextRoute.m_iKind));
						}
					}
					m_poNaviInfo.m_RouteImageName = tempStr;

					if (disLeftImage > 500 || !hasSoundName) {
						m_poNaviInfo.m_ImageInfo = null;
					} else {
						// Replacing a shown type-5 image: if the previous image route's end is
						// more than 1000 m away, or this route has no 44 before 20, the new route
						// becomes the recorded one. The image is shown either way.
						if (m_ImgRouteID != TempRID	&& m_ImgRouteID != -1 
								&& pNextRoute.m_iImageIndex != -1
								&& ImageTools.getFileType(m_poDataManager.getMergeData().m_vImageInfo.
										get(pNextRoute.m_iImageIndex)) == 5) {
							Route imgRoute = GetRouteObj(m_ImgRouteID);
							iLen = m_poDataManager.getMergeData().m_pCurToEndDis[imgRoute.m_nEndPoint]
									- m_poDataManager.getMergeData().m_pCurToEndDis[pNextRoute.m_nEndPoint];
							boolean isNearTurn = false;
							int soundIndex = 0;
							for (soundIndex = 0; soundIndex < pNextRoute.m_nLength; soundIndex++) {
								if (pNextRoute.m_pSoundList[soundIndex] == 44) { // 查询语音下一拐弯
									isNearTurn = true;
									break;
								}
								if (pNextRoute.m_pSoundList[soundIndex] == 20) { // 播放到关键点结束
									break;
								}
							}
							if (iLen > 1000 || !isNearTurn) {
								m_ImgRouteID = TempRID;
								m_poNaviInfo.m_ImageInfo = m_poDataManager
										.getMergeData().m_vImageInfo
										.get(pNextRoute.m_iImageIndex);
							} else {
								m_poNaviInfo.m_ImageInfo = m_poDataManager
										.getMergeData().m_vImageInfo
										.get(pNextRoute.m_iImageIndex);
							}

						} else {
							m_ImgRouteID = TempRID;
							if (pNextRoute.m_iImageIndex >= 0) // 找出的关键点
								m_poNaviInfo.m_ImageInfo = m_poDataManager
										.getMergeData().m_vImageInfo
										.get(pNextRoute.m_iImageIndex);
						}
					}
				}
				m_poNaviInfo.m_iRouteKind = (byte) poRoute.m_iKind;
				// Current road name: the link name at the bound point, then the converted or raw
				// route name, then the road kind.
				m_poNaviInfo.m_paestrCurRName = GetRouteName(m_poVNaviPosInfo.m_nRID);
				if (m_poNaviInfo.m_paestrCurRName == null) { // 为空判断是不是其他编号
					if (poRoute.m_paeName != null) {
						if (VNSoundTools.VNSoundPlayerNameTransform(poRoute.m_paeName,
								false) != null) {
							m_poNaviInfo.m_paestrCurRName = new String(VNSoundTools
									.VNSoundPlayerNameTransform(poRoute.m_paeName, false));
						} else {
							m_poNaviInfo.m_paestrCurRName = new String(poRoute.m_paeName);
						}
					} else {
						m_poNaviInfo.m_paestrCurRName = isRouteKindName(poRoute.m_iKind);
					}

				}

		        // The map mark is the current route's end point; NAVI_BIND_MARK_POINT is sent when
		        // it changes or becomes null.
		        if(poRoute.m_nEndPoint < m_poDataManager.getMergeData().m_PointNum && poRoute.m_nEndPoint > 0){
			        GemoPoint tempPoint = m_poDataManager.getMergeData().m_Point.get(poRoute.m_nEndPoint);
			        if(m_nMapMarkPoint != null && ( tempPoint.x != m_nMapMarkPoint.x || m_nMapMarkPoint.y != tempPoint.y) || m_nMapMarkPoint == null){
			        	m_nMapMarkPoint = tempPoint;
			        	m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_BIND, VNInterface.NAVI_BIND_MARK_POINT, -1));
			        }
		        }else{
		        	m_nMapMarkPoint = null;
	            	m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_BIND, VNInterface.NAVI_BIND_MARK_POINT, -1));
		        }
				
				if ((m_poDataManager.getMergeData().m_DataVer >= 1.7) // 危险路段
						&& NaviConfigInterface.getInterface().GetSQL_boolean(
								NaviConfigInterface.SQL.TrfcSignActive)
						&& m_poDataManager.getTrfcSign() != null
						&& m_poDataManager.getTrfcSign().m_ArrayTrfc != null
						&& m_poDataManager.getTrfcSign().m_rLen > 0) {
					TrfcSignIconSet(poRoute);
				} else if (null != m_poNaviInfo.m_pDangerIcon) {
					m_poNaviInfo.m_pDangerIcon.clearIconInfo();
				}

				if ((m_poDataManager.getMergeData().m_DataVer >= 1.7)  //电子眼
						&& NaviConfigInterface.getInterface().GetSQL_boolean(
								NaviConfigInterface.SQL.CameraActive)
						&& m_poDataManager.getCameraInfo().m_nSize > 0) {
					CameraIconSet(poRoute);

				} else {
					if (null != m_poNaviInfo.m_pSpeedCamera) {
						m_poNaviInfo.m_pSpeedCamera.clearIconInfo();
					}
					m_poNaviInfo.m_pSpeedCamera = null;
					if (null != m_poNaviInfo.m_pCamera) {
						m_poNaviInfo.m_pCamera.clearIconInfo();
					}
					m_poNaviInfo.m_pCamera = null;
				}
				
				// Data below 1.7 has no camera table; the camera flag is set when the route's
				// sounds include 63 or the player reports a camera icon.
				if ((m_poDataManager.getMergeData().m_DataVer < 1.7) && (poRoute.m_nLength > 0) && (poRoute.m_pSoundList != null)) {
					boolean cameraState = false;
					for (int soundIndex = 0; soundIndex < poRoute.m_nLength; soundIndex++) {
						if (poRoute.m_pSoundList[soundIndex] == 63) {
							m_poNaviInfo.m_bCameraShow = true;
							cameraState = true;
							break;
						}

					}
					if (m_poSoundPlayer.getCameraIcon()) {
						if (!m_poNaviInfo.m_bCameraShow) {
							m_poNaviInfo.m_bCameraShow = true;
							cameraState = true;
						}
					}
					if (!cameraState)
						m_poNaviInfo.m_bCameraShow = false;
				}
			}
			boolean zone = zoom;
			if (1 == m_poNaviInfo.m_nID) // 如果不需要拐弯显示，拐弯类型为1时不显示引导路名
				zone = false;
			m_poNaviInfo.m_bIntersect = zone;
			if (null != pName) {
				// 道路语音合成对应内容
				pNextName = VNSoundTools.VNSoundPlayerNameTransform(pName, false);
				if (pNextName != null) {
					m_poNaviInfo.m_paestrInfo1 = pNextName;
				} else {
					m_poNaviInfo.m_paestrInfo1 = pName;
				}
			}

			if (null != strDis) {
				m_poNaviInfo.m_paestrInfo2 = strDis;
			}
			if (null != strDisLeft) {
				m_poNaviInfo.m_paestrDisLeft = strDisLeft;
			}

			m_poNaviInfo.m_NaviTime = getRouteTime(true);

			int iSX, iSY, iEX, iEY;
			// Heading segment: at point 0, from the bind point to point 0; past the last point,
			// from the bind point to the end; otherwise from the previous to the current point,
			// taking the next point when the two coincide.
			if (0 == m_poVNaviPosInfo.m_nPointID) {
				iSX = m_poVNaviPosInfo.m_bindCoordinate.x;
				iSY = m_poVNaviPosInfo.m_bindCoordinate.y;
				iEX = m_poDataManager.getMergeData().m_Point.get(m_poVNaviPosInfo.m_nPointID).x;
				iEY = m_poDataManager.getMergeData().m_Point.get(m_poVNaviPosInfo.m_nPointID).y;

			} else if (m_poVNaviPosInfo.m_nPointID >= m_poDataManager.getMergeData().m_PointNum) {

				iSX = m_poVNaviPosInfo.m_bindCoordinate.x;
				iSY = m_poVNaviPosInfo.m_bindCoordinate.y;
				iEX = m_poDataManager.getMergeData().m_Point.get(m_poDataManager.getMergeData().m_PointNum - 1).x;
				iEY = m_poDataManager.getMergeData().m_Point.get(m_poDataManager.getMergeData().m_PointNum - 1).y;
			} else {
				iSX = m_poDataManager.getMergeData().m_Point.get(m_poVNaviPosInfo.m_nPointID - 1).x;
				iSY = m_poDataManager.getMergeData().m_Point.get(m_poVNaviPosInfo.m_nPointID - 1).y;
				iEX = m_poDataManager.getMergeData().m_Point.get(m_poVNaviPosInfo.m_nPointID).x;
				iEY = m_poDataManager.getMergeData().m_Point.get(m_poVNaviPosInfo.m_nPointID).y;
				if (iSX == iEX && iSY == iEY) { // 与前一点重合时取下一点
					if ((m_poVNaviPosInfo.m_nPointID + 1) < m_poDataManager
							.getMergeData().m_PointNum) {
						iEX = m_poDataManager.getMergeData().m_Point.get(
								m_poVNaviPosInfo.m_nPointID + 1).x;
						iEY = m_poDataManager.getMergeData().m_Point.get(
								m_poVNaviPosInfo.m_nPointID + 1).y;

					}
				}

			}
			double iAngle = (PubFunction.GetLineAngle(iSX, iSY, iEX, iEY));
			m_poNaviInfo.m_iAngle = (short) iAngle;

			if (CommonDefination.VN_MODE_NV_SIM == m_nMode) {
				// In simulation, heading jumps of more than 15 degrees either way are animated
				// over up to 10 ticks. m_lastAngle stays fixed while getAngle moves count/10 of
				// the way, so 0 → 90 shows 9, 18, … 90; the count then resets to 1.
				if ((Math.abs(m_poNaviInfo.m_iAngle - m_lastAngle) > 15)
						&& (Math.abs(m_poNaviInfo.m_iAngle - m_lastAngle) < 345)
						&& m_RotationCount <= 10 && m_RotationCount >= 1) {
					m_poNaviInfo.m_iAngle = (short) getAngle(m_lastAngle, m_poNaviInfo.m_iAngle, m_RotationCount);
					m_RotationCount++;
					m_rotationState = true;
				} else {
					m_rotationState = false;
					m_RotationCount = 1; 
				}
			}
		}
		return true;
	}

	

	/**
	 * Kilometres with one rounded decimal: remainders above 950 round up to the next kilometre,
	 * and remainders of 50 or less drop the decimal. Examples: 1234 → 1.2公里, 1270 → 1.3公里, 1030 →
	 * 1公里, 1960 → 2公里.
	 */
	private StringBuffer getDisString(int dis){
		int d=dis/1000;
		StringBuffer sbdis=new StringBuffer();
		sbdis.append(dis%1000>950?d+1:d);
		if(dis%1000<=950&&dis%1000>50){
			int weici=dis%1000;
			if(weici%100>50){
				weici/=100;
				weici++;
			}else{
				weici/=100;
			}
			sbdis.append(".").append(weici);
		}
		sbdis.append("公里");
		return sbdis;
	}

	private void TrfcSignIconSet(Route pRoute)//交通标志处理
	{
		// Shows the first traffic sign at or ahead of the current point, the one before it being
		// behind. Along-route distance = remaining at the current point − remaining at the sign +
		// bind-to-point distance. A sign shows inside its advance distance minus 60 m, or within
		// 200 m when it has none. Example: advance 500 and 430 m away → 430 ≤ 440, shown.
		if (m_poDataManager.getTrfcSign() == null)
			return ;
		
		int iIndex = m_poVNaviPosInfo.m_nPointID;
		
		for (int n = 0; n < m_poDataManager.getTrfcSign().m_rLen; ++n)
		{
			// loop to the next traffic sign
			
			TrfcSignInfo pTrfcSignInfo = m_poDataManager.getTrfcSign().m_ArrayTrfc.get(n);
			TrfcSignInfo pPreTrfcSignInfo = null;
			
			if (n > 0)
				pPreTrfcSignInfo = m_poDataManager.getTrfcSign().m_ArrayTrfc.get(n-1);
			
			if ((iIndex <= pTrfcSignInfo.m_iIndexID) && 
				((pPreTrfcSignInfo == null) ||
				 (pPreTrfcSignInfo != null && pPreTrfcSignInfo.m_iIndexID < iIndex)))
			{
				int iDownDest = pTrfcSignInfo.m_iPreDist;
				
				boolean bShowMap = false;
				
				// can not find the position point
				
				if (pTrfcSignInfo.m_iIndexID >= m_poDataManager.getMergeData().m_PointNum)
				{
					return;
				}
				// set the danger icon
				
				GemoPoint oLastPos = m_poDataManager.getMergeData().m_Point.get(m_poVNaviPosInfo.m_nPointID);
				
				double dCurDest = m_poDataManager.getMergeData().m_pCurToEndDis[m_poVNaviPosInfo.m_nPointID] -
					   	  m_poDataManager.getMergeData().m_pCurToEndDis[pTrfcSignInfo.m_iIndexID] +
					   	 GisToolSet.GetLonLatDist(oLastPos, m_poVNaviPosInfo.m_bindCoordinate);
				
				if ((iDownDest > 0) && (dCurDest <= iDownDest - 60))
				{
					bShowMap = true;

					iDownDest = pTrfcSignInfo.m_iPreDist;	
				}
				else if ((iDownDest <= 0) && (dCurDest <= 200))
				{
					bShowMap = true;

					iDownDest = 200;
				}
				
				
				if(m_poNaviInfo.m_pDangerIcon == null){
					m_poNaviInfo.m_pDangerIcon = new ImageIconInfo();
				}
				if (bShowMap)
				{	
					 m_poNaviInfo.m_pDangerIcon.m_bShowIcon = true;
					 m_poNaviInfo.m_pDangerIcon.m_bShowDesktop = true;
					 m_poNaviInfo.m_pDangerIcon.m_bShowMap = false;
					 m_poNaviInfo.m_pDangerIcon.m_iAdvanceDest = iDownDest;
					 m_poNaviInfo.m_pDangerIcon.m_iType     = 3;
					 m_poNaviInfo.m_pDangerIcon.m_iTypeInternal = pTrfcSignInfo.m_bType;
					 m_poNaviInfo.m_pDangerIcon.m_iCurDest = (int)dCurDest;
					 m_poNaviInfo.m_pDangerIcon.m_mPoint = m_poDataManager.getMergeData().m_Point.get(pTrfcSignInfo.m_iIndexID);
					 m_poNaviInfo.m_pDangerIcon.m_iIndex = n;
				}
				else
				{
					m_poNaviInfo.m_pDangerIcon.clearIconInfo();
				}
				return;
			}
			else if(m_poNaviInfo.m_pDangerIcon != null)
			{
				m_poNaviInfo.m_pDangerIcon.clearIconInfo();
			}
		}
	}

	private void CameraIconSet(Route pRoute) {
			// Same search for cameras. Types 27 to 37 fill the speed-camera icon with the limit
			// from GetRouteCameraSpeedIcon, and other types fill the plain camera icon, both
			// within 200 m. In real driving, when m_CameraSpeedOverID equals this camera and the
			// speed exceeds its limit, 420 plays once. Both icons are cleared when no camera is
			// ahead or none is within 200 m.
			int iIndex = m_poVNaviPosInfo.m_nPointID;
			boolean dMark = false;
			
			int n = 0;
			for (; n < m_poDataManager.getCameraInfo().m_nSize; ++n) // loop to the next camera point
			{
				CamPoint pCamPt = m_poDataManager.getCameraInfo().m_poArrayCamera.get(n);
				CamPoint pPreCamPt = null;
				if ( n > 0 )
			    
					pPreCamPt = m_poDataManager.getCameraInfo().m_poArrayCamera.get(n-1);
				
				if ((iIndex <= pCamPt.m_iPosID) &&
					((pPreCamPt == null) ||
					 (pPreCamPt != null && pPreCamPt.m_iPosID < iIndex)))
				{
					// if this camera is a speed control camera
					if( 27 <= pCamPt.m_iType && 37 >= pCamPt.m_iType) {
	
						if(m_poNaviInfo.m_pCamera != null)
							m_poNaviInfo.m_pCamera.clearIconInfo();
	
						if(m_poNaviInfo.m_pSpeedCamera == null)
							m_poNaviInfo.m_pSpeedCamera = new ImageIconInfo();
	
						m_poNaviInfo.m_pSpeedCamera.clearIconInfo();
	
						GemoPoint oLastPos = m_poDataManager.getMergeData().m_Point.get(m_poVNaviPosInfo.m_nPointID);
						double dCurDest = m_poDataManager.getMergeData().m_pCurToEndDis[m_poVNaviPosInfo.m_nPointID] -
							  	  m_poDataManager.getMergeData().m_pCurToEndDis[pCamPt.m_iPosID] +
							   	 GisToolSet.GetLonLatDist(oLastPos, m_poVNaviPosInfo.m_bindCoordinate);
						//WNavi 200 meter show
	
						if (dCurDest <= 200) {
							m_poNaviInfo.m_pSpeedCamera.m_bShowIcon = true;
							
							//电子狗大于限速报警功能
							if(m_nMode ==CommonDefination.VN_MODE_NV&&m_CameraSpeedOverID==n&&TtsManager.getInstance().canPlay(276, false))
							if(VNSoundTools.getNaviSpeedToKmH(this)>DecideNedds.GetRouteCameraSpeedIcon(pCamPt)){
								m_CameraSpeedOverID=-1;//播放过不再播放了
								

								if(m_poSoundPlayerInfo == null)
									m_poSoundPlayerInfo = new SoundPlayerInfo();
								m_poSoundPlayerInfo.clearSoundInfo();
								m_poSoundPlayerInfo.m_iID = 420;
								m_poSoundPlayer.SoundPlayer(2, m_poSoundPlayerInfo);
							}
							
							m_poNaviInfo.m_pSpeedCamera.m_bShowDesktop = true;
							m_poNaviInfo.m_pSpeedCamera.m_bShowMap = true;
							m_poNaviInfo.m_pSpeedCamera.m_iAdvanceDest = 200;
							m_poNaviInfo.m_pSpeedCamera.m_iType = 2;
							m_poNaviInfo.m_pSpeedCamera.m_iTypeInternal = DecideNedds.GetRouteCameraSpeedIcon(pCamPt);
							m_poNaviInfo.m_pSpeedCamera.m_iCurDest = (int) dCurDest;
							m_poNaviInfo.m_pSpeedCamera.m_mPoint = m_poDataManager.getMergeData().m_Point
								.get(pCamPt.m_iPosID);
							m_poNaviInfo.m_pSpeedCamera.m_iIndex = n;
	
							
							dMark = true;
						} 
						else
							m_poNaviInfo.m_pSpeedCamera.m_bShowIcon = false;
					} 
					else 
					{
						if(m_poNaviInfo.m_pSpeedCamera != null)
							m_poNaviInfo.m_pSpeedCamera.clearIconInfo();
	
						if(m_poNaviInfo.m_pCamera == null)
							m_poNaviInfo.m_pCamera = new ImageIconInfo();
	
						m_poNaviInfo.m_pCamera.clearIconInfo();
	
						GemoPoint oLastPos = m_poDataManager.getMergeData().m_Point.get(m_poVNaviPosInfo.m_nPointID);
						double dCurDest = m_poDataManager.getMergeData().m_pCurToEndDis[m_poVNaviPosInfo.m_nPointID] -
							  	  m_poDataManager.getMergeData().m_pCurToEndDis[pCamPt.m_iPosID] +
							   	 GisToolSet.GetLonLatDist(oLastPos, m_poVNaviPosInfo.m_bindCoordinate);
						//WNavi 200 meter show
						if (dCurDest <= 200) 
						{
							m_poNaviInfo.m_pCamera.m_bShowIcon = true;
							m_poNaviInfo.m_pCamera.m_bShowDesktop = true;
							m_poNaviInfo.m_pCamera.m_bShowMap = true;
							m_poNaviInfo.m_pCamera.m_iAdvanceDest = 200;
							m_poNaviInfo.m_pCamera.m_iType = 1;
							m_poNaviInfo.m_pCamera.m_iCurDest = (int) dCurDest;
							m_poNaviInfo.m_pCamera.m_mPoint = m_poDataManager.getMergeData().m_Point
								.get(pCamPt.m_iPosID);
							m_poNaviInfo.m_pCamera.m_iIndex = n;
							
							dMark = true;
						} 
						else
							m_poNaviInfo.m_pCamera.m_bShowIcon = false;
	
					}
	
					break;
				}
	
			}
	
			if (n == m_poDataManager.getCameraInfo().m_nSize || !dMark) 
			{
				if(m_poNaviInfo.m_pCamera != null)
					m_poNaviInfo.m_pCamera.clearIconInfo();
				if(m_poNaviInfo.m_pSpeedCamera != null)
					m_poNaviInfo.m_pSpeedCamera.clearIconInfo();
				
			}
	
		}

	public void PlaySoundWithID(int soundID)
	{
		if(m_poSoundPlayer != null)
		{
			if(m_poSoundPlayerInfo == null)
				m_poSoundPlayerInfo = new SoundPlayerInfo();
			
			m_poSoundPlayerInfo.clearSoundInfo();
			m_poSoundPlayerInfo.m_iID = soundID;
			m_poSoundPlayer.SoundPlayer(1, m_poSoundPlayerInfo);
		}
	}

	
	
	/**
	 * Plays the first guidance announcement for the current route segment.
	 */
	void PlaySoundStart() {
		// Plays the first prompt after the opening, re-plan or success announcement (see
		// onVoiceStatus). The distance to the current route's end is bind-to-point +
		// remaining(point) − remaining(end), or remaining(0) − remaining(end) at point 0; e.g. 30
		// + 5200 − 4700 = 530 m.
		if (null != m_poDataManager.getMergeData()
				&& m_poDataManager.getMergeData().m_bVoiceReady){
			short nRID;
			if (null != m_poVNaviPosInfo) {
				nRID = m_poVNaviPosInfo.m_nRID;
			} else {
				nRID = 0; 
			}
			
			if (nRID < 0) {
				nRID = 0;
			}
			Route pRoute = GetRouteObj(nRID);
		    if (null != pRoute) {
		    	int hReg = pRoute.m_nEndPoint;
		    	int m_Reg_Dis = 0;
		    	int iDis = 0;
		    	if (0 < m_poVNaviPosInfo.m_nPointID)
			    {
			        m_Reg_Dis = (int)(GisToolSet.GetLonLatDist(m_poVNaviPosInfo.m_bindCoordinate, m_poDataManager.getMergeData().m_Point.get(m_poVNaviPosInfo.m_nPointID)) +
			                    	(m_poDataManager.getMergeData().m_pCurToEndDis[m_poVNaviPosInfo.m_nPointID]) -
			                    	(m_poDataManager.getMergeData().m_pCurToEndDis[hReg]));
			    }
			    else
			    {
			        m_Reg_Dis = (m_poDataManager.getMergeData().m_pCurToEndDis[0] -
			               		(m_poDataManager.getMergeData().m_pCurToEndDis[hReg]));
			    }

		    	iDis = m_Reg_Dis;
		    	
		    	int k = nRID;

		    	// With straight merging off, routes that only continue are merged into one prompt
		    	// and their lengths added: a ramp pair 77/581 with icon 1, or 44 or 615 before a 0
		    	// or 20. On the second-to-last route the last route is merged too.
		    	if (!NaviConfigInterface.getInterface().GetSQL_boolean(
		    			NaviConfigInterface.SQL.StraightActive)) 
		    	{
		    		Route pNextRoute = pRoute;
			    		
			    	k = nRID;
		   	       	for( ; k < m_poDataManager.getMergeData().m_nSubNum - 1; k++)
		   	       	{
		   	       		if( m_poDataManager.getMergeData().m_nSubNum == k + 1)
		   	       		    break;
		   	       		
		   	       		boolean flag = true;
		   	       		
		   	       		pRoute = GetRouteObj(k);
		   	       		
		   	       		for (int j = 0; j < pRoute.m_nLength; j++) {
		   	       			if (pRoute.m_pSoundList[j] == 0) {
		   	       				flag = true;
		   	       				break;
		   	       			} else if (pRoute.m_nLength == 2 
		   	       					&& (pRoute.m_pSoundList[0] == 77 || pRoute.m_pSoundList[0] == 581)
		   	       					&& pRoute.m_nIconID == 1) {
		   	       				flag = false;// 解决上下匝道直行问题
		   	       				break;
		   	       			} else if (pRoute.m_pSoundList[j] == 20) { 
		   	       				flag = true;
		   	       				break;
		   	       			} else if (pRoute.m_pSoundList[j] == 44) {
		   	       				flag = false;
		   	       				break;
		   	       			} else if (pRoute.m_pSoundList[j] == 615) {
		   	       				flag = false;
		   	       				break;
		   	       			}
		   	       		}

		   	       		if (k != nRID) {
		   	       			m_Reg_Dis = m_poDataManager.getMergeData().m_pCurToEndDis[pNextRoute.m_nEndPoint]
		   	       					+ m_Reg_Dis
		   	       					- m_poDataManager.getMergeData().m_pCurToEndDis[pRoute.m_nEndPoint];
		   	       			pNextRoute = pRoute;
		   	       		}
		   	       		if (flag)
		   	       			break;
		   	       		// 添加合并到最后
		   	       		if (m_poDataManager.getMergeData().m_nSubNum - 2 == k) {
		   	       			k++;
		   	       			Route temp = GetRouteObj((k));
		   	       			k = m_poDataManager.getMergeData().m_nSubNum - 1;
		   	       			m_Reg_Dis = m_poDataManager.getMergeData().m_pCurToEndDis[pRoute.m_nEndPoint]
		   	       					+ m_Reg_Dis
		   	       					- m_poDataManager.getMergeData().m_pCurToEndDis[temp.m_nEndPoint];
		   	       			break;
		   	       		}
		   	       	}
		   		} else {// 直行检查
		   			// With straight merging on, routes are merged only when the distance has a
		   			// distance sound; here 44 continues only with icon 1, and 615 ends the merge.
		   			int intID = VNSoundTools.VNSoundPlayerGetSoundID(iDis, 2);
		
		   			if (intID != 0) {
		   				Route pNextRoute = pRoute;
		   				k = nRID;
		
		   				for(; k < m_poDataManager.getMergeData().m_nSubNum - 1; k++)
		   				{
		   					if( m_poDataManager.getMergeData().m_nSubNum == k + 1)
		   						break;
		   					
		   					boolean flag = true;
		   					
		   					pRoute = GetRouteObj(k);
		   					
		   					for (int j = 0; j < pRoute.m_nLength; j++) {
		   						if (pRoute.m_pSoundList[j] == 0) {
		   							flag = true;
		   							break;
		   						} else if (pRoute.m_nLength == 2 
		   								&& (pRoute.m_pSoundList[0] == 77 || pRoute.m_pSoundList[0] == 581)
		   								&& pRoute.m_nIconID == 1) {
		   							flag = false;// 解决上下匝道直行问题
		   							break;
		   						} else if (pRoute.m_pSoundList[j] == 44 && pRoute.m_nIconID == 1) {
		   							flag = false;// 解决直行问题
		   							break;
		   						} else if (pRoute.m_pSoundList[j] == 615) {
		   							flag = true;
		   							break;
		   						} else if (pRoute.m_pSoundList[j] == 20) {
		   							flag = true;
		   							break;
		   						}
		   					}

		   					if (k != nRID) {
		   						m_Reg_Dis = m_poDataManager.getMergeData().m_pCurToEndDis[pNextRoute.m_nEndPoint]
		   				                    + m_Reg_Dis
		   				                    - m_poDataManager.getMergeData().m_pCurToEndDis[pRoute.m_nEndPoint];

		   						pNextRoute = pRoute;
		   					}
		   					if (flag)
		   						break;
		   					if (m_poDataManager.getMergeData().m_nSubNum - 2 == k) {
		   							k++;
		   							Route temp = GetRouteObj(k);
		   							k = m_poDataManager.getMergeData().m_nSubNum - 1;

		   							m_Reg_Dis = m_poDataManager.getMergeData().m_pCurToEndDis[pRoute.m_nEndPoint]
		   									+ m_Reg_Dis
		   									- m_poDataManager.getMergeData().m_pCurToEndDis[temp.m_nEndPoint];
		   						break;
		   					}
		
		   				}
		   			} else
		   				k = nRID;
		
		   		}
		    	// Only distances that JudgeFirstSoundID accepts are spoken. The list is cut before
		    	// id 20 or 69: [289, 44, 20] gives [289, 44], while a list starting with 20 still
		    	// copies its first entry.
		    	if (VNSoundTools.JudgeFirstSoundID(m_Reg_Dis) >= 0) {
		    		
			        if (m_poSoundPlayerInfo == null)
			        	m_poSoundPlayerInfo = new SoundPlayerInfo();
	
			        m_poSoundPlayerInfo.clearSoundInfo();
			        
			        
			        // Id -2 and ImmediateSound mark the immediate start prompt; m_iRouteID is the
			        // last merged route.
			        m_poSoundPlayerInfo.m_iID = -2;
			        
			        int m_End = 0;
			    	if(pRoute.m_nLength > 0 && pRoute.m_pSoundList != null)
			    	{
			    		for(int n = 0 ; n < pRoute.m_pSoundList.length ;n ++)
			    		{
			    			if(pRoute.m_pSoundList[n] != 20 && pRoute.m_pSoundList[n] != 69)
			    				;
			    			else
			    			{
			    				break;
			    			}
			    			m_End = n;
			    		}
			    	}
			    	
		        	int[] pSoundList = new int[m_End + 1];
		        	
		        	System.arraycopy(pRoute.m_pSoundList, 0, pSoundList, 0, m_End + 1);
		        	
			        m_poSoundPlayerInfo.m_nStraightType = 2;
			        m_poSoundPlayerInfo.m_iSoundList = pSoundList;
			        m_poSoundPlayerInfo.m_iLength = m_End + 1;
			        
			        m_poSoundPlayerInfo.m_iDis = m_Reg_Dis;
	
			        m_poSoundPlayerInfo.m_iRouteID = k;
			        
			        m_poSoundPlayerInfo.m_iType = 1;
			        m_poSoundPlayerInfo.ImmediateSound = true;
			        
			        m_poSoundPlayer.SoundPlayer(2, m_poSoundPlayerInfo);
		    	}
		    }
		}
	}
	
	/**
	 * Repeats the current prompt with id -3 instead of -1.
	 */
	public void ReMedia() {
		PlaySound(false, true);
	}

	void PlaySound(boolean type, boolean bMerge) {
        // Normal junction prompt for a bound fix. It speaks only when m_nStatus is exactly 1
        // (guidance on, nothing else pending) and the route is voice-ready; bind statuses 25 and
        // 27 stay silent.
        Route pRoute = null;
        int iDis = 0;
        if (m_poVNaviPosInfo == null
                || m_poDataManager.getMergeData() == null
                || 1 != m_nStatus
                || false == m_poDataManager.getMergeData().m_bVoiceReady)
            return ;
        pRoute = GetRouteObj((int)
                m_poVNaviPosInfo.m_nRID);
        boolean bWillPlay = true;
        if (pRoute != null) {
            if (25 == m_poVNaviPosInfo.m_nBindStatus
                    || 27 == m_poVNaviPosInfo.m_nBindStatus) // 绑定状态为25或27时不播报语音
                bWillPlay = false;
            // Route kind 10 with more than 500 m to go plays 307 once per route, only when the
            // route index exceeds the one the player last spoke.
            if (bWillPlay && 10 == pRoute.m_iKind &&
                    m_poVNaviPosInfo.m_nLength > 500) {
                if(m_poVNaviPosInfo.m_nRID > m_poSoundPlayer.GetSoundRouteInfo().m_iRouteID){
                    if (m_poSoundPlayerInfo == null
                            && null == (m_poSoundPlayerInfo = new SoundPlayerInfo()))
                        return ;
                    m_poSoundPlayerInfo.clearSoundInfo();
                    m_poSoundPlayerInfo.m_iID = 307;
                    m_poSoundPlayerInfo.m_iRouteID = (int)m_poVNaviPosInfo.m_nRID;
                    m_poSoundPlayer.SoundPlayer(2, m_poSoundPlayerInfo);
                }
            } else if (bWillPlay) {
                // iShowDis 1 asks for the distance to be spoken: a turn not on the last route
                // while the UI has no road name.
                int iShowDis = -1;
                if (1 != pRoute.m_nIconID
                        &&((int)m_poVNaviPosInfo.m_nRID + 1)<m_poDataManager.getMergeData().m_nSubNum
                        && (null == m_poNaviInfo || null == m_poNaviInfo.m_paestrInfo1))
                    iShowDis = 1;
                iDis = m_poVNaviPosInfo.m_nLength;
                short nEndRid = m_poVNaviPosInfo.m_nRID;
                //环岛播报
                if (pRoute.m_Roundabout != null && pRoute.m_Roundabout.size() > 0) {
                    // Roundabout exits are announced in order. A middle item is due within 30 m.
                    // The last item is due within 200 m after the previous exit was announced;
                    // with several items it must also lie between the previous and last exit
                    // points, with TTS id 277 allowed and no speech running. A due item numbered
                    // above preRoundabout plays 601 with its number and returns.
                    for (int i = 0; i < pRoute.m_Roundabout.size(); i++) {
                        RoundaboutItem item = pRoute.m_Roundabout.get(i);
                        boolean able_get_roundabout = false;
                        if (i == pRoute.m_Roundabout.size() - 1 && i != 0) {
                            RoundaboutItem itemPre = pRoute.m_Roundabout.get(i - 1);
                            if (preRoundabout == pRoute.m_Roundabout.get(i).m_RouteaboutNum - 1) {
                                if ((itemPre.m_RouteaboutPointIndex < m_poVNaviPosInfo.m_nPointID) && (pRoute.m_Roundabout.get(i).m_RouteaboutPointIndex > m_poVNaviPosInfo.m_nPointID)) {
                                    if (TtsManager.getInstance().canPlay(277, false) &&
                                            !m_poSoundPlayer.m_bSoundGeneration // 上次播放弯道语音还未完成时，不播放弯道语音，不退出弯道状态
                                            ) {
                                        if ((int) GisToolSet.GetLonLatDist(m_poVNaviPosInfo.m_bindCoordinate,
                                                m_poDataManager.getMergeData().m_Point.get(m_poVNaviPosInfo.m_nPointID))
                                                - m_poDataManager.getMergeData().m_pCurToEndDis[item.m_RouteaboutPointIndex]
                                                + m_poDataManager.getMergeData().m_pCurToEndDis[m_poVNaviPosInfo.m_nPointID]
                                                < 200) {
                                            able_get_roundabout = true;
                                        }
                                    }
                                }
                            }
                        } else if (i == pRoute.m_Roundabout.size() - 1 && i == 0) {
                            if (preRoundabout == pRoute.m_Roundabout.get(i).m_RouteaboutNum - 1) {
                                if ((int) GisToolSet.GetLonLatDist(m_poVNaviPosInfo.m_bindCoordinate,
                                        m_poDataManager.getMergeData().m_Point.get(m_poVNaviPosInfo.m_nPointID))
                                        - m_poDataManager.getMergeData().m_pCurToEndDis[item.m_RouteaboutPointIndex]
                                        + m_poDataManager.getMergeData().m_pCurToEndDis[m_poVNaviPosInfo.m_nPointID]
                                        < 200) {
                                    able_get_roundabout = true;
                                }
                            }
                        } else {
                            if ((int) GisToolSet.GetLonLatDist(m_poVNaviPosInfo.m_bindCoordinate,
                                    m_poDataManager.getMergeData().m_Point.get(m_poVNaviPosInfo.m_nPointID))
                                    - m_poDataManager.getMergeData().m_pCurToEndDis[item.m_RouteaboutPointIndex]
                                    + m_poDataManager.getMergeData().m_pCurToEndDis[m_poVNaviPosInfo.m_nPointID]
                                    < 30) {
                                able_get_roundabout = true;
                            }
                        }
                        if (item != null) {
                            if ((item.m_RouteaboutNum > preRoundabout) && able_get_roundabout) {
                                iDis = (int) GisToolSet.GetLonLatDist(m_poVNaviPosInfo.m_bindCoordinate,
                                        m_poDataManager.getMergeData().m_Point.get(m_poVNaviPosInfo.m_nPointID)) +
                                        m_poDataManager.getMergeData().m_pCurToEndDis[item.m_RouteaboutPointIndex]
                                        - m_poDataManager.getMergeData().m_pCurToEndDis[m_poVNaviPosInfo.m_nPointID];
                                preRoundabout = item.m_RouteaboutNum;
                                if (m_poSoundPlayerInfo == null
                                        && null == (m_poSoundPlayerInfo = new SoundPlayerInfo()))
                                    return;
                                m_poSoundPlayerInfo.clearSoundInfo();
                                m_poSoundPlayerInfo.m_iID = 601;
                                m_poSoundPlayerInfo.m_iType = iShowDis;
                                m_poSoundPlayerInfo.m_Custom_ID = item.m_RouteaboutNum;
                                if (i == pRoute.m_Roundabout.size() - 1)
                                    m_poSoundPlayerInfo.m_IsCombination = true;
                                m_poSoundPlayer.SoundPlayer(2, m_poSoundPlayerInfo);
                                return;
                            }
                        }
                    }
                } else {
                    preRoundabout = 0;
                }
                int iCamera = -1;
                Route pRouteCamera = null;
                //电子眼播报
                if (!NaviConfigInterface.getInterface().GetSQL_boolean(NaviConfigInterface.SQL.CameraActive)) {
                    // With cameras off, routes whose sound list holds 63 or 315 before id 20 are
                    // merged forward so the prompt skips them; the first pass is the current route
                    // and adds 0 m.
                    pRouteCamera = pRoute;
                    for (int i = (int) m_poVNaviPosInfo.m_nRID; i < m_poDataManager.getMergeData().m_nSubNum - 1; i++) {
                        if ((i + 1) < m_poDataManager.getMergeData().m_nSubNum - 1) {
                            iCamera = -1; // 先设置电子眼不存在
                            pRouteCamera = GetRouteObj(i);
                            for (int j = 0; j < pRouteCamera.m_pSoundList.length; j++) {
                                if (pRouteCamera.m_pSoundList[j] == 63
                                        || pRouteCamera.m_pSoundList[j] == 315) {
                                    iCamera = j; // 电子眼存在
                                }
                                if (pRouteCamera.m_pSoundList[j] == 20) {
                                    break;
                                }
                            }
                            iDis += m_poDataManager.getMergeData().m_pCurToEndDis[pRoute.m_nEndPoint]
                                    - m_poDataManager.getMergeData().m_pCurToEndDis[pRouteCamera.m_nEndPoint];
                            if (iCamera == -1) {
                                pRoute = pRouteCamera;
                                nEndRid = (short) i;
                                break;
                            }
                            pRoute = pRouteCamera;
                            nEndRid = (short) i;
                        } else {
                            nEndRid = (short) i;
                            break;
                        }
                    }
                } else {
                    pRouteCamera = pRoute;
                }
                // Then the same straight-merging rules as PlaySoundStart, each merged route adding
                // its length to iDis; e.g. 300 m plus a route from 4500 to 4000 m remaining gives
                // 800 m.
                if (!NaviConfigInterface.getInterface().GetSQL_boolean(NaviConfigInterface.SQL.StraightActive)) {
                    for (int i = nEndRid; i < m_poDataManager.getMergeData().m_nSubNum - 1; i++) {
                        if (m_poDataManager.getMergeData().m_nSubNum == i + 1)
                            break;
                        pRouteCamera = GetRouteObj(i);
                        boolean bStraight = true; // 语音列表内无匹配时停止向后查找
                        for (int j = 0; j < pRouteCamera.m_nLength; j++) {
                            if (pRouteCamera.m_pSoundList[j] == 0) {
                                bStraight = true;
                                break;
                            } else if (pRouteCamera.m_nLength == 2
                                    && (pRouteCamera.m_pSoundList[0] == 77
                                    || pRouteCamera.m_pSoundList[0] == 581)
                                    && pRouteCamera.m_nIconID == 1) {
                                bStraight = false;
                                break;
                            } else if (pRouteCamera.m_pSoundList[j] == 20) {
                                bStraight = true;
                                break;
                            } else if (pRouteCamera.m_pSoundList[j] == 44) {
                                bStraight = false;
                                break;
                            } else if (pRouteCamera.m_pSoundList[j] == 615) {
                                bStraight = false;
                                break;
                            }
                        }
                        iDis += m_poDataManager.getMergeData().m_pCurToEndDis[pRoute.m_nEndPoint]
                                - m_poDataManager.getMergeData().m_pCurToEndDis[pRouteCamera.m_nEndPoint];
                        if (bStraight == true) {
                            pRoute = pRouteCamera;
                            nEndRid = (short) i;
                            break;
                        }
                        pRoute = pRouteCamera;
                        nEndRid = (short) i;
                    }
                } else
                {
                    if (VNSoundTools.VNSoundPlayerGetSoundID(iDis, 2) != 0) {
                        for (int i = nEndRid; i < m_poDataManager.getMergeData().m_nSubNum - 1; i++) {
                            if (m_poDataManager.getMergeData().m_nSubNum == i + 1)
                                break;
                            pRouteCamera = GetRouteObj(i);
                            boolean bStraight = true; // 语音列表内无匹配时停止向后查找
                            for (int j = 0; j < pRouteCamera.m_nLength; j++) {
                                if (pRouteCamera.m_pSoundList[j] == 0) {
                                    bStraight = true;
                                    break;
                                } else if (pRouteCamera.m_nLength == 2
                                        && (pRouteCamera.m_pSoundList[0] == 77
                                        || pRouteCamera.m_pSoundList[0] == 581)
                                        && pRouteCamera.m_nIconID == 1) {
                                    bStraight = false;
                                    break;
                                } else if (pRouteCamera.m_pSoundList[j] == 44
                                        && pRouteCamera.m_nIconID == 1) {
                                    bStraight = false;
                                    break;
                                } else if (pRouteCamera.m_pSoundList[j] == 615) {
                                    bStraight = false;
                                    break;
                                } else if (pRouteCamera.m_pSoundList[j] == 20) {
                                    bStraight = true;
                                    break;
                                }
                            }
                            iDis += m_poDataManager.getMergeData().m_pCurToEndDis[pRoute.m_nEndPoint]
                                    - m_poDataManager.getMergeData().m_pCurToEndDis[pRouteCamera.m_nEndPoint];
                            if (bStraight == true) {
                                pRoute = pRouteCamera;
                                nEndRid = (short) i;
                                break;
                            }
                            pRoute = pRouteCamera;
                            nEndRid = (short) i;
                        }
                    }
                }
                if (m_poSoundPlayerInfo == null
                        && null == (m_poSoundPlayerInfo = new SoundPlayerInfo()))
                    return;
                m_poSoundPlayerInfo.clearSoundInfo();
                if (bMerge == false)
                    m_poSoundPlayerInfo.m_iID = -1;
                else
                    m_poSoundPlayerInfo.m_iID = -3;
                // Straight type: 2 by default, 0 with 44, 1 with 204, 615 or a 616 followed by
                // 618/619; the last match before id 20 wins.
                int SflStraightType = 2;
                if (pRouteCamera.m_nLength > 0 && pRouteCamera.m_pSoundList != null) {
                    for (int i = 0; i < pRouteCamera.m_pSoundList.length; i++) {
                        if (pRouteCamera.m_pSoundList[i] == 20) {
                            break;
                        }
                        if (pRouteCamera.m_pSoundList[i] == 44) {
                            SflStraightType = 0;
                        }
                        if (pRouteCamera.m_pSoundList[i] == 204) {
                            SflStraightType = 1;
                        }
                        if (pRouteCamera.m_pSoundList[i] == 615) {
                            SflStraightType = 1;
                        }
                        if (pRouteCamera.m_nLength - i >= 3) {
                            if (pRouteCamera.m_pSoundList[i] == 616
                                    && (pRouteCamera.m_pSoundList[i + 1] == 618
                                    || pRouteCamera.m_pSoundList[i + 1] == 619))
                                SflStraightType = 1;
                        }
                    }
                }
                int iSoundListLength = pRouteCamera.m_nLength;
                int[] soundListTemp = pRouteCamera.m_pSoundList;
                // 图标为43且距离无对应语音时，在语音列表末尾追加语音650
                if (pRouteCamera.m_nIconID == 43
                        && VNSoundTools.VNSoundPlayerGetSoundID(iDis, 2) == 0) {
                    iSoundListLength++;
                    soundListTemp = new int[iSoundListLength];
                    System.arraycopy(pRouteCamera.m_pSoundList, 0, soundListTemp,
                            0, pRouteCamera.m_nLength);
                    soundListTemp[iSoundListLength - 1] = 650;
                }
                m_poSoundPlayerInfo.m_iSoundList = soundListTemp;
                m_poSoundPlayerInfo.m_iLength = iSoundListLength;
                m_poSoundPlayerInfo.m_nStraightType = SflStraightType;
                m_poSoundPlayerInfo.m_iDis = iDis;
                m_poSoundPlayerInfo.m_iRouteID = (int) nEndRid;
                m_poSoundPlayerInfo.m_iType = iShowDis;
                m_poSoundPlayerInfo.ImmediateSound = type; // true代表立即播报
                m_poSoundPlayerInfo.m_ThenNotMerge = pRouteCamera.m_ThenNotMerge;
                // A prompt the player accepts ends here. Only a rejected one lets the distance
                // announcement 310 play, once the travelled distance reaches the TRDistance
                // setting.
                if (m_poSoundPlayer.SoundPlayer(1, m_poSoundPlayerInfo))
                    return;
                //db取出来虚拟tr里程间隔           
                int iTRDistance = NaviConfigInterface.getInterface().GetSQL_Int(NaviConfigInterface.SQL.TRDistance);
                if (iTRDistance > 0 &&
                        iTRDistance <= m_nPassDistance &&
                        CommonDefination.VN_MODE_NV == this.m_nMode) {
                    m_poSoundPlayerInfo.clearSoundInfo();
                    m_poSoundPlayerInfo.m_iID = 310;
                    m_poSoundPlayer.SoundPlayer(2, m_poSoundPlayerInfo);
                    m_nPassDistance = 0;
                }
            }
        }
    }

	void ClearNaviInfo(NaviInfo poInfo) {
		if (poInfo != null) {
			poInfo.ResetVNInfo();
		}
		return;
	}


	/**
	 * A null or empty path leaves the directory unset; the result is always true.
	 */
	public boolean SetCamDataPath(String pszPath) {
		if (m_pszCamDir != null) {
			m_pszCamDir = null;
		}

		if ((pszPath != null) 
				&& (pszPath.length() > 0)) {
			m_pszCamDir = new String(pszPath);
		}
			
		return true;
	}

	public boolean SetResFile(Context poContext) {
		return false;
	}



	/**
	 * 获取指定段的名字
	 * @param routeIndex  段索引
	 * @return 道路名称；无路线数据时返回道路类型名称
	 */
	public String GetNextRouteName(int routeIndex) {
		// Name of the link whose range contains the route's start point (start ≤ index < end).
		// With no link data, or a link without a name, the road kind is used; if links exist but
		// none matches, "" is returned.
		String result = "";
		Route route = GetRouteObj(routeIndex);
		PathLink poPathLine = m_poDataManager.getPathLine();

        if (!(poPathLine == null || poPathLine.m_ArrayLink == null)) {
            LinkParameters link;
            for (int i = 0; i < poPathLine.m_ArrayLink.size(); i++) {
                link = poPathLine.m_ArrayLink.get(i);
                if (route.m_nStartPoint >= link.m_iStart &&
                        route.m_nStartPoint < link.m_iEnd) {
                    result = link.m_sName;
                    break;
                }
            }
        } else {
            result = null;
        }

		//返回道路方向
		if (result == null) {
			result = isRouteKindName(route.m_iKind);
		}
		return result;
	}



	public String GetRouteName(int routeIndex) {
		// Same lookup for the bound point with start < index ≤ end, so link 10-20 matches points
		// 11-20 here but start points 10-19 in GetNextRouteName.
		String result = "";
		Route route = GetRouteObj(routeIndex);
		PathLink poPathLine = m_poDataManager.getPathLine();
		
		if (poPathLine != null && poPathLine.m_ArrayLink != null) {
			LinkParameters link;
			for( int i = 0; i < poPathLine.m_ArrayLink.size(); i++) {
				link = poPathLine.m_ArrayLink.get(i);
				if(	m_poVNaviPosInfo.m_nPointID > link.m_iStart	&&	m_poVNaviPosInfo.m_nPointID <= link.m_iEnd ) {
					result = link.m_sName;
					break;
				}
			}	
		}
		else {
			 result = null;
		}
		
		//返回道路方向
		if (result == null) {
			result = isRouteKindName(route.m_iKind);
		}

		return result;
	}


    public Route GetRouteObj(int Rid){
        // Null when there is no route data or Rid lies outside 0..m_nSubNum-1.
        Route pRoute = null;
        if (!(m_poDataManager.getMergeData() == null
                || m_poDataManager.getMergeData().m_vSubWay == null
                || Rid < 0
                || m_poDataManager.getMergeData().m_nSubNum <= Rid)){
            pRoute = m_poDataManager.getMergeData().m_vSubWay.get(Rid);
        }
        return pRoute;
    }



	boolean GetLength() 
	{
		// Sets m_nLength, the along-route distance from the bind point to the next prompt point,
		// and sets m_nSoundPoint to that point. The target is the start of the next route with a
		// sound list, or the current route's end when there is none, and that route is remembered
		// in m_nRIDNext. Returns false when the remaining-distance table is missing.
		Route pRoute	= null;			
		int iPosNum		= 0;
		int iPosEndID	= 0;
		boolean result = false;
				
		if(m_poVNaviPosInfo != null && m_poVNaviPosInfo.m_poRoute != null && m_poDataManager.getMergeData() != null)
		{
			pRoute	= m_poVNaviPosInfo.m_poRoute;
			iPosNum = m_poVNaviPosInfo.m_nPointID;
			iPosEndID = pRoute.m_nEndPoint;

			if(m_poVNaviPosInfo.m_nRIDNext <= m_poVNaviPosInfo.m_nRID)
			{
				m_poVNaviPosInfo.m_nRIDNext = m_poVNaviPosInfo.m_nRID;
				//下一起始点依据无语音段的情况
				for(int i = m_poVNaviPosInfo.m_nRID + 1 ; i < m_poDataManager.getMergeData().m_nSubNum; i++)
				{				
					Route pNextRoute		= GetRouteObj(i);
					if((pNextRoute.m_pSoundList == null) || (pNextRoute.m_nLength <= 0))
					{
					} else {
						m_poVNaviPosInfo.m_nRIDNext = (short)i;
						iPosEndID= pNextRoute.m_nStartPoint;
						break;
					}
				}
				
			}
			else
			{
				// Once m_nRIDNext is ahead, driving simulation targets the next route while real
				// driving keeps the remembered one.
				if(CommonDefination.VN_MODE_NV_SIM == m_nMode) {
					iPosEndID = GetRouteObj(m_poVNaviPosInfo.m_nRID + 1).m_nStartPoint;
				} else {
					iPosEndID	= GetRouteObj(m_poVNaviPosInfo.m_nRIDNext).m_nStartPoint;
				}
			}
			//取得当前两点间的距离
			m_poVNaviPosInfo.m_nLength = (int) GisToolSet.GetLonLatDist(m_poVNaviPosInfo.m_bindCoordinate,m_poDataManager.getMergeData().m_Point.get(iPosNum));
			
			//转换为线路至终点的距离
			if(m_poDataManager.getMergeData().m_pCurToEndDis == null) 
			{
			} else {
				// Example: bind 20 m before point 40, 3000 m remaining there and 2600 m at the
				// target give 420 m.
				m_poVNaviPosInfo.m_nLength +=	m_poDataManager.getMergeData().m_pCurToEndDis[iPosNum] - m_poDataManager.getMergeData().m_pCurToEndDis[iPosEndID];
				//设定语音播报点
				m_poVNaviPosInfo.m_nSoundPoint = iPosEndID;
				result = true;
			}
		}
		
		return result;
	}

    // 查找下一个需要播报的线路ID，没有时返回-1
    int GetNextRouteID() {
        // The result is one past the prompting route; SetVNInfo and getArrowID subtract 1. Routes
        // for which IsSoundToCLZX holds are skipped, and with cameras off, routes whose camera
        // voice comes first are skipped too.
        if (m_poDataManager.getMergeData() == null || m_poVNaviPosInfo == null) {
            return -1;
        }

        short nLIDOld = m_poVNaviPosInfo.m_nRID;
        int iLID = nLIDOld + 1;

        boolean bToCLZX = false;
        boolean bInOS = false;
        for (int i = nLIDOld; i < m_poDataManager.getMergeData().m_nSubNum; ++i) {
            Route pRO = GetRouteObj(i);
            if (null == pRO) {
                continue;
            }

            // 未开启电子眼时，跳过在转向提示之前出现电子眼语音(63/315)的线路
            if (!NaviConfigInterface.getInterface().GetSQL_boolean(NaviConfigInterface.SQL.CameraActive)) {
                for (int indexsound = 0; indexsound < pRO.m_pSoundList.length; indexsound++) {
                    if (pRO.m_pSoundList[indexsound] == 20) {
                        bToCLZX = true;
                    }
                    if (pRO.m_pSoundList[indexsound] == 63 || pRO.m_pSoundList[indexsound] == 315) {
                        if (bToCLZX == false) {
                            bInOS = true;
                            break;
                        }
                    }
                }

                if (bInOS) {
                    bInOS = false;
                    continue;
                }
            }

            if (m_poDataManager.getMergeData().m_nSubNum == i + 1) {
                return -1;
            }

            boolean m_isToTrun = NaviTools.getInterface().IsSoundToCLZX(pRO.m_nLength, pRO.m_nIconID, pRO.m_pSoundList);
            if (m_isToTrun) {
                continue;
            }
            if (i < m_poDataManager.getMergeData().m_nSubNum - 1) {
                return (i + 1);
            }
        }

        // m_poVNaviPosInfo.m_nRID 最后路段，不需要播放
        return -1;
    }

    String GetNextRouteSoundName(int subroute) {
        // Road name spoken for a route: the id after 209 (with "方向" appended) or after 77,
        // searched before id 20. Only ids of 20000 and up resolve, through the name table; e.g.
        // [77, 20003, 20] gives table entry 3.
        if (m_poDataManager.getMergeData() == null || subroute < 0 || subroute >= m_poDataManager.getMergeData().m_nSubNum) {
            return null;
        }

        Route pRO = GetRouteObj(subroute);
        if (null == pRO) {
            return null;
        }

        int iVID = -1;
        boolean isDirection = false;
        for (int i = 0; i < (pRO.m_nLength - 1); ++i) {
            if (209 == pRO.m_pSoundList[i]) {
                ++i;
                iVID = pRO.m_pSoundList[i];
                isDirection = true;
                break;
            } else if (77 == pRO.m_pSoundList[i]) {
                ++i;
                iVID = pRO.m_pSoundList[i];
                break;
            } else if (20 == pRO.m_pSoundList[i]) {
                break;
            }
        }

        if (-1 == iVID) {
            return null;
        }
        for (int i = subroute; i < m_poDataManager.getMergeData().m_nSubNum; ++i) {
            pRO = GetRouteObj(i);
            if (null == pRO) {
                continue;
            }

            if (iVID >= 20000) {
                String strInt = m_poDataManager.getMergeData().m_pIntName[iVID - 20000];
                if (strInt != null && strInt.length() > 0) {
                    if (isDirection) {
                        return new String(strInt + "方向");
                    }

                    return new String(strInt);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }

        return null;
    }

    /*
     * 获取指定线路的电子眼限速
	 */
    int GetRouteCamSpeed(int iRouteID) {
        // Speed of the first camera voice: the id after 315 maps to a camera type and then to a
        // speed; 0 when there is none.
        int iSpeed = 0;

        if (m_poDataManager.getMergeData() == null || iRouteID < 0 || iRouteID >= m_poDataManager.getMergeData().m_nSubNum) {
            return iSpeed;
        }

        Route pRO = GetRouteObj(iRouteID);
        if (null == pRO) {
            return iSpeed;
        }

        int iVID = -1;
        for (int i = 0; i < (pRO.m_nLength - 1); ++i) {
            if (315 == pRO.m_pSoundList[i]) {
                ++i;
                iVID = pRO.m_pSoundList[i];
                int iCamType = VNaviData.GetCamTypeByVoiceID(iVID);
                int iSpeedtmp = VNaviData.GetSpeedByCamType(iCamType);
                iSpeed = iSpeedtmp;
                break;
            }
        }

        return iSpeed;
    }

    /*
     * 获取当前路段限速
     */
    public int GetCurRouteLimitSpeed() {
        // Same road-kind mapping as SetSpeed.
        int iSpeed = 0;
        if (m_poVNaviPosInfo != null) {
            Route pRO = GetRouteObj(m_poVNaviPosInfo.m_nRID);
            if (1 == pRO.m_iKind || (0) == pRO.m_iKind) {
                iSpeed = NaviConfigInterface.getInterface().GetSQL_Int(NaviConfigInterface.SQL.HightRoadSpeed);
            } else if (2 == pRO.m_iKind || 3 == pRO.m_iKind) {
                iSpeed = NaviConfigInterface.getInterface().GetSQL_Int(NaviConfigInterface.SQL.FastRoadSpeed);
            } else {
                iSpeed = NaviConfigInterface.getInterface().GetSQL_Int(NaviConfigInterface.SQL.NormalRoadSpeed);
            }
        }
        return iSpeed;
    }

    public void setRunning(boolean flag) {
        this.m_bRunning = flag;
    }

    public void StopVNavi() {
        // Ends a session; the m_bStop test makes repeated calls do nothing until a new request
        // clears it. It stops simulation, watchdog and traffic. History and voice state are kept
        // while a re-plan (0x100) is pending, and m_nStatus ends at 0 whenever bit 1 or 0x100 was
        // set.
        if (m_bStop) {
            return;
        }

        Date myTime = new Date();
        // The stop time is appended after "|" to the recorded start time.
        String Start = m_nNaviStartEndTime;
        Start += "|";
        Start += myTime.getYear() + 1900;
        Start += "-";
        Start += myTime.getMonth() + 1;
        Start += "-";
        Start += myTime.getDate();
        Start += " ";
        Start += myTime.getHours();
        Start += ":";
        Start += myTime.getMinutes();
        Start += ":";
        Start += myTime.getSeconds();

        m_nNaviStartEndTime = Start;

        m_bStop = true;
        m_bRunning = false;
        m_stopLoadroute = false;

        SimStop();
        // GPS停止
        clearGpsTimer();

        if (m_poSoundPlayer != null && (m_nStatus & 0x100) == 0) {
            m_poSoundPlayer.Stop();

        }

        ClearTrafTimer();

        if ((m_nStatus & 4) > 0) {
            m_nStatus -= 4;// 删除停止异步请求线路标志
        }
        if ((m_nStatus & 0x100) == 0) {
            m_bFirstSound = false;
        }

        if ((m_nStatus & 1) > 0) {
            if ((m_nStatus & 0x100) == 0) {
                m_TurnAroundSize = 0;//连续转弯clear
                m_nUserDestFirst = 0;
                m_nUserNaviDestFirst = 0;
                //重新设置MAThchpoint点
                for (int i = 0; i < 5; i++) {
                    if (m_mcGPSPoint[i] != null) {
                        m_mcGPSPoint[i].clearData();
                    }
                }

                for (int i = 0; i < 20; i++) {
                    if (m_mcGpsPointFindPath[i] != null) {
                        m_mcGpsPointFindPath[i].clearData();
                    }
                }

                for (int i = 0; i < 20; i++) {
                    if (m_mcGpsMatchPoint[i] != null) {
                        m_mcGpsMatchPoint[i].clearData();
                    }
                }
                m_numGpsMatchCount = 0;
                m_nmcCountFindPath = 0;
                m_nmcCount = 0;
                m_nmcCurPos = -1;

                m_nUserNaviDest = 0;
            }

            // 是否播放线路
            if (m_poSoundPlayer != null && (m_nStatus & 0x100) == 0) {
                // 停止播放
                m_poSoundPlayer.Stop();
                // 重置预备播放列表
                m_poSoundPlayer.VNSoundPlayerReset();
            }

            m_nStatus = 0;

            ImageManagerStop();// 图片绘制管理器
            preRoundRouteID = -1;
            m_LoopShowMapIndex = -1;
            preRoundabout = 0;
            // 解码合并数据时用到的变量 上次取图片的线路ID
            m_ImgRouteID = -1;

            m_nCountFailed = 0;
            m_nVNaviEndCount = 0;
            m_nVNaviNearEndCount150 = 0;
            m_nVNaviNearEndCount500 = 0;
            m_nSEDistance = -1;
            m_nOSCount = 0;
            m_nOSTime = 0;
            // 如果出现了地图匹配，获得匹配之后行走的距离
            m_nPassDistance = 0;
            m_nGPSFailCount = 0;
            // 虚拟数据
            m_poVNaviPosInfo.desDis = 0;
            m_poVNaviPosInfo.PositionInfoReset();
            ClearNaviInfo(m_poNaviInfo);
            ResetPreList(-1);

            if (m_poDataManager.getMergeData() != null) {
                m_poDataManager.getMergeData().m_bVoiceReady = false;
            }
        }

        if ((m_nStatus & 0x100) > 0) {
            m_nStatus = 0;// 清除中断功能后，需要重置虚拟模式
        }
    }

    /**
     * Called before a re-plan from VNBIndReNavi: increments the turn counter when the previous,
     * current or next route counts as a turn for IsSoundToTurn, and resets it to 0 otherwise.
     */
    private void setReNaviTurnStatus() {
        if (m_poDataManager.getMergeData() == null || m_poVNaviPosInfo == null) {
            return;
        }

        short nCurRID = m_poVNaviPosInfo.m_nRID;
        int nPrevRID = 0;
        if (nCurRID > 0) {
            nPrevRID = nCurRID - 1;
        }
        int nNextRID = m_poDataManager.getMergeData().m_nSubNum - 1;
        if (nCurRID < (m_poDataManager.getMergeData().m_nSubNum - 1)) {
            nNextRID = nCurRID + 1;
        }

        Route pCurRoute = GetRouteObj(nCurRID);
        Route pPrevRoute = GetRouteObj(nPrevRID);
        Route pNextRoute = GetRouteObj(nNextRID);
        if (NaviTools.getInterface().IsSoundToTurn(pCurRoute)
                || NaviTools.getInterface().IsSoundToTurn(pPrevRoute)
                || NaviTools.getInterface().IsSoundToTurn(pNextRoute)) {
            m_TurnAroundSize++;
            return;
        }

        m_TurnAroundSize = 0;
    }


    // 播放结束
    public void SoundPlayCB() {
        // 必须先停止否则再设置播放的时候 还有可能进入到语音播放循环内，导致不停的播放
        VLogInterface.getInterface().LogAdd(" Sound N21");
        m_poSoundPlayer.Stop();
        // 判断当前请求完成后下一个状态
        if (m_poVNaviPosInfo != null) {
            VLogInterface.getInterface().LogAdd(" Sound N22");
            // After the arrival announcement (bind status 24) finishes, the UI gets NAVI_BIND_END.
            if (24 == m_poVNaviPosInfo.m_nBindStatus) {
                // 简单处理 直接关闭
                if (1 <= m_nVNaviEndCount) {
                    VLogInterface.getInterface().LogAdd(" Sound N23");
                    StopVNEventSend();
                }
            }
        }

    }

    void StopVNEventSend() {

        if (m_handler != null) {
            Message msg = m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_BIND,VNInterface.NAVI_BIND_END,-1);
            m_handler.sendMessage(msg);
        }
    }

    public void ClearData() {
        if (m_poDataManager.getMergeData() != null) {
            // 清除引导信息
            ClearNaviInfo(m_poNaviInfo);
        }
    }

    /**
     * -1 clears the junction record; otherwise it records the route and its successor, except for
     * the last route.
     */
    void ResetPreList(int iVID) {
        if (-1 == iVID) {   // 重置
            m_iPreLinkID = 0;
            m_iPreMapID = 0;
            m_iPreNLinkID = 0;
            m_iPreNMapID = 0;
            m_nPreIconID = 0;
            m_nPreDis = 0;
            m_bRenvFirst = false;

            return;
        }

        if (iVID >= (m_poDataManager.getMergeData().m_nSubNum - 1)) {
            return;
        }

        Route pRO = GetRouteObj(iVID);
        Route pROA = GetRouteObj(iVID + 1);

        m_iPreLinkID = pRO.m_iLinkID;
        m_iPreMapID = pRO.m_iMapID;
        m_iPreNLinkID = pROA.m_iLinkID;
        m_iPreNMapID = pROA.m_iMapID;
        m_nPreIconID = pRO.m_nIconID;
        m_nPreDis = m_poVNaviPosInfo.m_nLength;

        m_bRenvFirst = false;
    }

    public String GetRouteLayout() {
        //网络类型              unnet(未联网)  0    Mobile  1    Wifi  2
        String NetType = null;
        // Builds the query string: client id, then imsi, mdn and imei when configured, net type,
        // ip, data version, fixed GZ and DV, path scheme, re-plan count and, for data 1.3+, map
        // and link ids. getMapIDLinkIDMath never returns null, so 0,0 is sent before any match. It
        // also stores the link part, edition and camera flag in m_nNetURLParameter.
        String ip = DecideNedds.getPsdnIp();
        int nType = DecideNedds.checkNetworkInfo();
        switch (nType) {
            case 0:
                NetType = "UNNET";
                break;
            case 1:
                NetType = "Mobile";
                break;
            case 2:
                NetType = "Wifi";
                break;
            default:
                break;
        }
        String strTmpURL = "EXAMPLE_CLIENT_ID";

        String mdnStr = NaviConfigInterface.getInterface().GetSQL_String(NaviConfigInterface.SQL.MDN);
        String imsiStr = NaviConfigInterface.getInterface().GetSQL_String(NaviConfigInterface.SQL.IMSI);
        String imeiStr = NaviConfigInterface.getInterface().GetSQL_String(NaviConfigInterface.SQL.IMEI);

        if (imsiStr != null && !(imsiStr.equals(""))) {
            strTmpURL += "&imsi=";
            strTmpURL += imsiStr;
        }

        if (mdnStr != null && !(mdnStr.equals(""))) {
            strTmpURL += "&mdn=";
            strTmpURL += mdnStr;
        }

        if (imeiStr != null && !(imeiStr.equals(""))) {
            strTmpURL += "&imei=";
            strTmpURL += imeiStr;
        }

        strTmpURL += "&netType=";
        strTmpURL += NetType;
        strTmpURL += "&ip=";
        strTmpURL += ip;
        strTmpURL += "&dataver=";
        strTmpURL += m_nDataVersion;
        strTmpURL += "&GZ=0&DV=1001&pathType=";
        strTmpURL += m_poDataManager.m_nPathScheme;
        strTmpURL += "&requestnum=";//重新取路次数
        strTmpURL += m_nRenvNum;

        String linkid = "";
        // Double.parseDouble throws NumberFormatException on a non-numeric version.
        if (m_nDataVersion != null && Double.parseDouble(m_nDataVersion) >= 1.3) {
            if (getMapIDLinkIDMath() != null) {
                linkid += "&mapid=";
                linkid += getMapIDLinkIDMath()[0];
                linkid += "&linkid=";
                linkid += getMapIDLinkIDMath()[1];
            }
        }

        m_nNetURLParameter = linkid;
        m_nNetURLParameter += "&Edition=V2.0";
        m_nNetURLParameter += "&camera=";
        m_nNetURLParameter += NaviConfigInterface.getInterface().GetSQL_boolean(NaviConfigInterface.SQL.CameraActive);

        strTmpURL += linkid;

        return strTmpURL;
    }


    public int[] getMapIDLinkIDMath() {
        // Ids of the newest matched point, or {0, 0} before any match.
        int[] Matchid = new int[2];
        if (m_numGpsMatchCount > 0) {
            Matchid[0] = m_mcGpsMatchPoint[0].mapid;
            Matchid[1] = m_mcGpsMatchPoint[0].linkid;
        }

        return Matchid;
    }

    /**
     * Comma list of fix times, newest first. It is null for data below 1.6, in driving simulation
     * or with fewer than 5 fixes, and the request then uses the request start's time.
     */
    public String RouteGpsTime() {
        if (m_nDataVersion != null && Double.parseDouble(m_nDataVersion) < 1.6) {
            return null;
        }
        if (CommonDefination.VN_MODE_NV_SIM == m_nMode) {
            return null;
        }

        if (m_nmcCountFindPath < 5) {
            return null;
        }

        if (m_nmcTime == null) {
            return null;
        }
        String timeParam = null;
        for (int i = 0; i <= m_nmcCountFindPath - 1; i++) {
            if (timeParam == null) {
                timeParam = String.valueOf(m_nmcTime[i]);
            } else {
                timeParam += ",";
                timeParam += String.valueOf(m_nmcTime[i]);
            }
        }

        return timeParam;
    }

    public String RouteGpsSpeed() {
        // Same rules for the speed list.
        if (m_nDataVersion != null && Double.parseDouble(m_nDataVersion) < 1.6) {
            return null;
        }
        if (CommonDefination.VN_MODE_NV_SIM == m_nMode) {
            return null;
        }
        if (m_nmcCountFindPath < 5) {
            return null;
        }
        if (m_iSpeedList == null) {
            return null;
        }
        String timeParam = null;
        for (int i = 0; i <= m_nmcCountFindPath - 1; i++) {
            if (timeParam == null) {
                timeParam = String.valueOf(m_iSpeedList[i]);
            } else {
                timeParam += ",";
                timeParam += String.valueOf(m_iSpeedList[i]);
            }
        }

        return timeParam;
    }

	// 函 数 名 称:  RouteAngleSchem
	// 功 能 描 述:  把最近的匹配GPS点(不足时用找路GPS点)拼成坐标串,bGoogle为true时拼x并记录起点列表,否则拼y。
	// 参 数:  bGoogle --true取x坐标,false取y坐标
	// 返 回 值:  String 坐标串,没有可用点时为null
	public String RouteAngleSchem(boolean bGoogle) {
		// A simulation (mode 128, or 1073741824 on foot) or a planned walk (262144) never yields a
		// coordinate string: it starts at the chosen start, not where the recent fixes were.
		if (CommonDefination.VN_MODE_NV_SIM == m_nMode || 1073741824 == m_nMode || 262144 == m_nMode) {
			return null;
		}
		// Without matched points the raw request history is used, and it needs at least 5 fixes;
		// any zero or missing point returns null, which makes getRouteURLMap use the request
		// start. Only the x call appends to m_nStartPointList: first the request start (after "|"
		// when the list already holds earlier requests), then each point as lon-lat in degrees.
		if (m_numGpsMatchCount < 1) {
			// 起点
			if (bGoogle) {
				if (m_nStartPointList == null || m_nStartPointList.equals("")) {
					m_nStartPointList = (m_poVNaviReqInfo.m_Coordinate1.x / 3600000.0)
							+ "-" + (m_poVNaviReqInfo.m_Coordinate1.y / 3600000.0);
				} else {
					m_nStartPointList += "|"
							+ (m_poVNaviReqInfo.m_Coordinate1.x / 3600000.0)
							+ "-" + (m_poVNaviReqInfo.m_Coordinate1.y / 3600000.0);
				}

			}
			if (m_nmcCountFindPath < 5) {
				return null;
			}
			String strRoute = null;
			for (int i = 0; i <= m_nmcCountFindPath - 1; i++) {
				if (m_mcGpsPointFindPath == null
						|| m_mcGpsPointFindPath[i] == null
						|| m_mcGpsPointFindPath[i].x == 0
						|| m_mcGpsPointFindPath[i].y == 0) {
					return null;
				}
				if (bGoogle) {
	
					if (strRoute == null) {
						strRoute = m_mcGpsPointFindPath[i].x + "";
					} else {
						strRoute += "," + m_mcGpsPointFindPath[i].x;
					}
					if (m_nStartPointList == null || m_nStartPointList.equals("")) {
						m_nStartPointList = (m_mcGpsPointFindPath[i].x / 3600000.0)
								+ "-"
								+ (m_mcGpsPointFindPath[i].y / 3600000.0);
					} else {
						m_nStartPointList += ","
								+ (m_mcGpsPointFindPath[i].x / 3600000.0)
								+ "-"
								+ (m_mcGpsPointFindPath[i].y / 3600000.0);
					}
				} else {
					if (strRoute == null) {
						strRoute = m_mcGpsPointFindPath[i].y + "";
					} else {
						strRoute += "," + m_mcGpsPointFindPath[i].y;
					}
				}
			}
			return strRoute;
		}
		// 起点
		if (bGoogle) {
			if (m_nStartPointList == null || m_nStartPointList.equals("")) {
				m_nStartPointList = (m_poVNaviReqInfo.m_Coordinate1.x / 3600000.0)
						+ "-" + (m_poVNaviReqInfo.m_Coordinate1.y / 3600000.0);
			} else {
				m_nStartPointList += "|"
						+ (m_poVNaviReqInfo.m_Coordinate1.x / 3600000.0) + "-"
						+ (m_poVNaviReqInfo.m_Coordinate1.y / 3600000.0);
			}
		}

		String strRoute = null;
		// Matched points take priority once any exist.
		for (int i = 0; i <= m_numGpsMatchCount - 1; i++) {
			if (m_mcGpsMatchPoint == null || m_mcGpsMatchPoint[i] == null
					|| m_mcGpsMatchPoint[i].x == 0
					|| m_mcGpsMatchPoint[i].y == 0) {
				return null;
			}
			if (bGoogle) {
				if (strRoute == null) {
					strRoute = m_mcGpsMatchPoint[i].x + "";
				} else {
					strRoute += "," + m_mcGpsMatchPoint[i].x;
				}
				if (m_nStartPointList == null || m_nStartPointList.equals("")) {
					m_nStartPointList = (m_mcGpsMatchPoint[i].x / 3600000.0)
							+ "-" + (m_mcGpsMatchPoint[i].y / 3600000.0);
				} else {
					m_nStartPointList += ","
							+ (m_mcGpsMatchPoint[i].x / 3600000.0) + "-"
							+ (m_mcGpsMatchPoint[i].y / 3600000.0);
				}
			} else {
				if (strRoute == null) {
					strRoute = m_mcGpsMatchPoint[i].y + "";
				} else {
					strRoute += "," + m_mcGpsMatchPoint[i].y;
				}

			}
		}
		return strRoute;
	}

	// 函 数 名 称:  stopState
	// 功 能 描 述:  设置停止导航状态,未运行时始终为false。
	// 参 数:  bPause 停止状态
	// 返 回 值:  void
	public void stopState(boolean bPause) {
		// Outside a running request the flag is cleared at once.
		m_bStopNaviState = bPause;
		if (!this.m_bRunning) {
			m_bStopNaviState = false;
		}
	}

	/**
	 * 清除导航引擎的网络服务
	 */
	public void clearNetThread() {
		// Marks late results to be ignored and stops the engine's network service.
		m_bClear = true;
		if (null != m_pNaviEngine) {
			m_pNaviEngine.clearNaviNetServer();
		}
	}

	// 函 数 名 称:  getAngle
	// 功 能 描 述:  小车图标转向，每次按比例转过一部分角度。
	// 参 数:  iAngle--当前车图标角度；iNewAngle--目标角度；iTimes--每次转过的十分比。
	// 返 回 值:  int
	public int getAngle(int iAngle, int iNewAngle, int iTimes) {
		// Moves iAngle toward iNewAngle by iTimes tenths of the shorter turn. Examples: (0, 90, 3)
		// → 27; (10, 350, 5) → 0; (350, 10, 5) → 360.
		if (iAngle == iNewAngle)
			return iAngle;
		int angle = iNewAngle - iAngle;
		if (angle > 0) // 加角度
		{
			if (angle < 180) {
				iAngle += angle * iTimes / 10;
			} else {
				iAngle -= (360 - angle) * iTimes / 10;
				if (iAngle < 0)
					iAngle += 360;

			}
		} else // 减角度
		{
			if (angle > -180) {
				iAngle += angle * iTimes / 10;
			} else {
				angle = 360 + angle;
				iAngle += angle * iTimes / 10;
				if (iAngle > 360)
					iAngle -= 360;
			}
		}

		return iAngle;
	}

	public GemoPoint[] addArrow(int ibeginIndex, int iendIndex) {
		// Builds the arrow polyline around a manoeuvre. From ibeginIndex back and iendIndex
		// forward it takes up to 5 points each way until 50 m of route is covered. Where more than
		// 50 m was covered, the far end is replaced by a point interpolated exactly 50 m away.
		// iendIndex 0 makes the manoeuvre a single point.
		int distNum = 6;
		int i = 0;
		int j = 0;
		if (iendIndex == 0) {
			iendIndex = ibeginIndex;
		}
		int backwardLength = 0;
		int forwardLength = 0;
		int backwardIndex = 0;
		int forwardIndex = 0;
		// 向前后寻找点，保证距离达到50M
		for (i = 1; i < distNum; i++) {
			if (backwardLength < 50 && ibeginIndex - i >= 0) {
				backwardLength = m_poDataManager.getMergeData().m_pCurToEndDis[ibeginIndex
						- i]
						- m_poDataManager.getMergeData().m_pCurToEndDis[ibeginIndex];
				backwardIndex = ibeginIndex - i;
			} else if (backwardLength < 50 && ibeginIndex - i < 0) {
				backwardIndex = 0;
			}
			if (forwardLength < 50
					&& iendIndex + i < m_poDataManager.getMergeData().m_PointNum) {
				forwardLength = m_poDataManager.getMergeData().m_pCurToEndDis[iendIndex]
						- m_poDataManager.getMergeData().m_pCurToEndDis[iendIndex
								+ i];
				forwardIndex = iendIndex + i;
			} else if (forwardLength < 50
					&& iendIndex + i >= m_poDataManager.getMergeData().m_PointNum) {
				forwardIndex = m_poDataManager.getMergeData().m_PointNum - 1;
			}
			if (backwardLength >= 50 && forwardLength >= 50) {
				break;
			}
		}
		// The array holds backwardIndex..forwardIndex; the end slots are overwritten by the cut
		// points.
		GemoPoint[] mcCurveArray = new GemoPoint[forwardIndex - backwardIndex
				+ 1];
		int pomr_x = 0;
		int pomr_y = 0;
		int porl_x = 0;
		int porl_y = 0;
		// Interpolation on the outermost segment: with 1000 m remaining at begin and 1030 and 1080
		// at the two points before it, 80 m are covered. The cut lies (1080−50−1000)/(1080−1030) =
		// 30/50 of the way from the far point.
		if (backwardLength > 50
				&& m_poDataManager.getMergeData().m_pCurToEndDis[backwardIndex]
						- m_poDataManager.getMergeData().m_pCurToEndDis[backwardIndex + 1] != 0) {
			int dif_x = (m_poDataManager.getMergeData().m_Point
					.get(backwardIndex + 1).x - m_poDataManager.getMergeData().m_Point
					.get(backwardIndex).x)
					* (m_poDataManager.getMergeData().m_pCurToEndDis[backwardIndex]
							- 50 - m_poDataManager.getMergeData().m_pCurToEndDis[ibeginIndex])
					/ (m_poDataManager.getMergeData().m_pCurToEndDis[backwardIndex]
							- m_poDataManager.getMergeData().m_pCurToEndDis[backwardIndex + 1]);
			int dif_y = (m_poDataManager.getMergeData().m_Point
					.get(backwardIndex + 1).y - m_poDataManager.getMergeData().m_Point
					.get(backwardIndex).y)
					* (m_poDataManager.getMergeData().m_pCurToEndDis[backwardIndex]
							- 50 - m_poDataManager.getMergeData().m_pCurToEndDis[ibeginIndex])
					/ (m_poDataManager.getMergeData().m_pCurToEndDis[backwardIndex]
							- m_poDataManager.getMergeData().m_pCurToEndDis[backwardIndex + 1]);
			pomr_x = dif_x
					+ m_poDataManager.getMergeData().m_Point
							.get(backwardIndex).x;
			pomr_y = m_poDataManager.getMergeData().m_Point
					.get(backwardIndex).y
					+ dif_y;

		}
		if (forwardLength > 50
				&& m_poDataManager.getMergeData().m_pCurToEndDis[forwardIndex - 1]
						- m_poDataManager.getMergeData().m_pCurToEndDis[forwardIndex] != 0) {
			int dif_x = (m_poDataManager.getMergeData().m_Point
					.get(forwardIndex).x - m_poDataManager.getMergeData().m_Point
					.get(forwardIndex - 1).x)
					* (50
							- m_poDataManager.getMergeData().m_pCurToEndDis[iendIndex] + m_poDataManager
							.getMergeData().m_pCurToEndDis[forwardIndex - 1])
					/ (m_poDataManager.getMergeData().m_pCurToEndDis[forwardIndex - 1] - m_poDataManager
							.getMergeData().m_pCurToEndDis[forwardIndex]);
			int dif_y = (m_poDataManager.getMergeData().m_Point
					.get(forwardIndex).y - m_poDataManager.getMergeData().m_Point
					.get(forwardIndex - 1).y)
					* (50
							- m_poDataManager.getMergeData().m_pCurToEndDis[iendIndex] + m_poDataManager
							.getMergeData().m_pCurToEndDis[forwardIndex - 1])
					/ (m_poDataManager.getMergeData().m_pCurToEndDis[forwardIndex - 1] - m_poDataManager
							.getMergeData().m_pCurToEndDis[forwardIndex]);
			porl_x = dif_x
					+ m_poDataManager.getMergeData().m_Point
							.get(forwardIndex - 1).x;
			porl_y = m_poDataManager.getMergeData().m_Point
					.get(forwardIndex - 1).y
					+ dif_y;

		}
		GemoPoint RGML = new GemoPoint();
		GemoPoint RGHL = new GemoPoint();
		if (backwardLength > 50) {
			if (forwardLength > 50) {
				RGML.x = pomr_x;
				RGML.y = pomr_y;
				mcCurveArray[0] = RGML;
				for (i = 1, j = backwardIndex + 1; i < forwardIndex
						- backwardIndex; i++, j++) {
					mcCurveArray[i] = m_poDataManager.getMergeData().m_Point
							.get(j);

					mcCurveArray[i] = m_poDataManager.getMergeData().m_Point
							.get(j);
				}
				RGHL.x = porl_x;
				RGHL.y = porl_y;
				mcCurveArray[forwardIndex - backwardIndex] = RGHL;
			} else {
				RGML.x = pomr_x;
				RGML.y = pomr_y;
				mcCurveArray[0] = RGML;
				for (i = 1, j = backwardIndex + 1; i < forwardIndex
						- backwardIndex + 1; i++, j++) {
					mcCurveArray[i] = m_poDataManager.getMergeData().m_Point
							.get(j);

					mcCurveArray[i] = m_poDataManager.getMergeData().m_Point
							.get(j);
				}
			}
		} else {
			if (forwardLength > 50) {
				for (i = 0, j = backwardIndex; i < forwardIndex - backwardIndex; i++, j++) {
					mcCurveArray[i] = m_poDataManager.getMergeData().m_Point
							.get(j);

					mcCurveArray[i] = m_poDataManager.getMergeData().m_Point
							.get(j);
				}
				RGHL.x = porl_x;
				RGHL.y = porl_y;
				mcCurveArray[forwardIndex - backwardIndex] = RGHL;
			} else {
				for (i = 0, j = backwardIndex; i < forwardIndex - backwardIndex
						+ 1; i++, j++) {
					mcCurveArray[i] = m_poDataManager.getMergeData().m_Point
							.get(j);

					mcCurveArray[i] = m_poDataManager.getMergeData().m_Point
							.get(j);
				}
			}
		}
		return mcCurveArray;
	}

	/**
	 * Also hands the Handler to DataTemp. Call it before init, which gives the current Handler to
	 * the ImageManager.
	 */
	public void setNavi_Handler(Handler mHandler) {
		m_handler = mHandler;
		m_poDataTemp.SetHandler(m_handler);
	}

	// 函 数 名 称:  getCurGPSMapCoordinate
	// 功 能 描 述: 获取当前GPS原始经纬度信息
	// 参 数:  none
	// 返 回 值:  GemoPoint
	public GemoPoint getCurGPSMapCoordinate() {
		
		// Returns the history entry itself, so changes made by the caller change the history.
		if (m_mcGPSPoint != null) {
			if (m_mcGPSPoint[0] != null) {
				return m_mcGPSPoint[0];
			}
		}
		return null;
	}

	// 函 数 名 称:   VNInterfaceBindDist
	// 功 能 描 述:  通知UI并启动绑路线程重新绑路
	// 返 回 值:  void
	public void VNInterfaceBindDist() {
		// Asks the bind service to check the position again: it reports NAVI_BIND_OFFROUTE,
		// creates the bind thread once with BindURL and calls Update. Skipped after arrival or
		// before any fix.
		if (m_nVNaviEndCount <= 0 && getCurGPSMapCoordinate() != null) {
			// 如果线程没有暂停
			if (m_handler != null) {
				m_handler.sendMessage(m_handler.obtainMessage(
						VNInterface.NAVI_CB_TYPE_BIND, VNInterface.NAVI_BIND_OFFROUTE, -1));
			}
			if (m_poVNaviBindThread == null) {
				m_poVNaviBindThread = new VNaviBindThread(
						VNaviDataManager.this,
						NaviConfigInterface.getInterface().GetURL(
								NaviConfigInterface.URLConfig.BindURL));
			}
			// 起动绑路线程
			m_poVNaviBindThread.Update();

		}
	}

	// 函 数 名 称:   VNBIndReNavi
	// 功 能 描 述:  绑路偏离距离过大的时候，通知UI重新导航。
	// 返 回 值:  void
	public void VNBIndReNavi(int distCoordinate) {
		// Bind-service answer with a distance. Only distances below the limit lead to a re-plan:
		// turn-counter update, voice off, binding paused, failure count reset, NAVI_BIND_RENAVI,
		// bit 0x100 and the re-plan announcement.
		if (m_nVNaviEndCount <= 0) {
			if (m_mcGPSPoint != null && m_mcGPSPoint.length > 0) {
				if (m_mcGPSPoint[0] != null) {
					VNBindScLog
							.LogAddNavi(VNBindScLog.getNaviNum()
									+ ","
									+ m_mcGPSPoint[0].x
									/ 3600000.0
									+ ","
									+ m_mcGPSPoint[0].y
									/ 3600000.0
									+ ","
									+ ","
									+ ","
									+ ","
									+ ","
									+ distCoordinate
									+ ","
									+ ","
									+ ","
									+ ","
									+ " Dest");
				}
			}
			// 模式512/1024时偏离阈值为25米，否则为80米
			if (m_nMode == CommonDefination.VN_MODE_WK
					|| m_nMode == CommonDefination.VN_MODE_WK_SIM) {
				if (distCoordinate >= 25) {
					return;
				}
			} else if (distCoordinate >= 80) {
				return;
			}
			setReNaviTurnStatus();
			// 准备播放下个提示的参数
			if (m_poDataManager.getMergeData() != null) {
				m_poDataManager.getMergeData().m_bVoiceReady = false;
			}

			// 自动检测过程中，用户已经偏航
			reNavi = true;
			m_poVNaviPosInfo.PositionInfoSetPause(true);
			m_nCountFailed = 0; // 绑路发送计数归0
			if (m_handler != null && m_nVNaviEndCount <= 0) {
				m_handler.sendMessage(m_handler.obtainMessage(
						VNInterface.NAVI_CB_TYPE_BIND, VNInterface.NAVI_BIND_RENAVI, -1));
				m_nStatus |= 0x100;

				VNSoundPlayerRestart();
				if (m_mcGPSPoint != null && m_mcGPSPoint.length > 0) {
					if (m_mcGPSPoint[0] != null) {
						VNBindScLog
								.LogAddNavi(VNBindScLog.getNaviNum() + ","
										+ m_mcGPSPoint[0].x / 3600000.0
										+ "," + m_mcGPSPoint[0].y
										/ 3600000.0 + "," + "," + "," + ","
										+ "," + "," + "," + ",reNavi");
					}
				}
			}
		}

	}

	// 函 数 名 称:   getIsOpenNavi
	// 功 能 描 述:  根据最近四次原始GPS的方向与绑路方向的差值及绑路距离，判断是否偏离
	// 返 回 值:  boolean 方向差不小于30度或绑路距离大于150时为true
	public boolean getIsOpenNavi() {
		// 绑路坐标是否存在
		if (m_mcGPSPoint == null
				|| m_poVNaviPosInfo.m_PreBindCoordinate == null) {
			return false;
		} else {
			// Heading check on four fixes. The mean of fixes 3 and 2 to the mean of 1 and 0 gives
			// the GPS heading, which Dist compares with the bound road's heading (bind point to
			// its next point). True when they differ by 30 degrees or more or the latest bind
			// distance exceeds 150; false with fewer than four non-zero fixes.
			GemoPoint m_mcGPS_PT1 = new GemoPoint();
			// 原始经纬度坐标是否存在
			if (m_mcGPSPoint[3] != null
					&& (m_mcGPSPoint[3] == null || m_mcGPSPoint[3].x > 0 || m_mcGPSPoint[3].y > 0)) {
				if (m_mcGPSPoint[2] != null
						&& (m_mcGPSPoint[2] == null || m_mcGPSPoint[2].x > 0 || m_mcGPSPoint[2].y > 0)) {
					m_mcGPS_PT1.x = (m_mcGPSPoint[3].x + m_mcGPSPoint[2].x) / 2;
					m_mcGPS_PT1.y = (m_mcGPSPoint[3].y + m_mcGPSPoint[2].y) / 2;
					if (m_mcGPSPoint[1] != null
							&& (m_mcGPSPoint[1] == null
									|| m_mcGPSPoint[1].x > 0 || m_mcGPSPoint[1].y > 0)) {
						if (m_mcGPSPoint[0] != null
								&& (m_mcGPSPoint[0] == null
										|| m_mcGPSPoint[0].x > 0 || m_mcGPSPoint[0].y > 0)) {
							GemoPoint m_mcGPS_PT2 = new GemoPoint();
							m_mcGPS_PT2.x = (m_mcGPSPoint[1].x + m_mcGPSPoint[0].x) / 2;
							m_mcGPS_PT2.y = (m_mcGPSPoint[1].y + m_mcGPSPoint[0].y) / 2;

							GemoPoint Middle_mcGPS = new GemoPoint();
							Middle_mcGPS.x = (m_mcGPSPoint[3].x + m_mcGPSPoint[2].x
									+ m_mcGPSPoint[1].x + m_mcGPSPoint[0].x) / 4;
							Middle_mcGPS.y = (m_mcGPSPoint[3].y + m_mcGPSPoint[2].y
									+ m_mcGPSPoint[1].y + m_mcGPSPoint[0].y) / 4;
							// 原始两点测向
							int iGpsDegree0 = (int) PubFunction.GetLineAngle(
									m_mcGPS_PT1, m_mcGPS_PT2);
							// 绑路点和中间点测向
							int iGpsDegree1 = (int) PubFunction.GetLineAngle(
									m_poVNaviPosInfo.m_PreBindCoordinate[3],
									Middle_mcGPS);
							int iPointDegree = (int) PubFunction.GetLineAngle(
									m_poVNaviPosInfo.m_PreBindCoordinate[3],
									m_poVNaviPosInfo.m_nBindNextPointID[3]);
							int istep0 = Dist(iGpsDegree0, iPointDegree);
							int istep1 = Dist(iGpsDegree1, iPointDegree);
							if (m_mcGPSPoint != null
									&& m_mcGPSPoint.length > 0) {
								if (m_mcGPSPoint[0] != null) {
									if (m_poVNaviPosInfo.gpsBindDistance != null
											&& m_poVNaviPosInfo.gpsBindDistance.length > 0) {
										VNBindScLog
												.LogAddNavi(VNBindScLog
														.getNaviNum()
														+ ","
														+ m_mcGPSPoint[0].x
														/ 3600000.0
														+ ","
														+ m_mcGPSPoint[0].y
														/ 3600000.0
														+ ","
														+ ","
														+ ","
														+ ","
														+ ","
														+ istep0
														+ ","
														+ m_poVNaviPosInfo.gpsBindDistance[0]
														+ ", Angle");
									}
								}
							}
							if (istep0 >= 30
									|| m_poVNaviPosInfo.gpsBindDistance[0] > 150) {
								return true;
							} else {
								return false;
							}

						}
					}
				}
			}
		}

		return false;

	}

	int Dist(int iAngleState, int iTargetAngle) {
		// Smallest angle between two headings, 0-180: (350, 10) gives 340, then 20; (10, 350)
		// gives 20.
		int iDif = (iAngleState - iTargetAngle + 360) % 360;
		if (iDif > 180) {
			iDif = 360 - iDif;
		}
		return iDif;
	}

	// 函 数 名 称:  getStrainPoint
	// 功 能 描 述:  定点的时候对坐标做平滑处理
	// 参 数:  GemoPoint md 当前坐标，GemoPoint poGpsCoord 定点的原始GPS经纬度
	// 返 回 值:  GemoPoint 被Starin过后的经纬度
	public GemoPoint getStrainPoint(GemoPoint md, GemoPoint poGpsCoord) {
		// Walk smoothing. The raw point is used when more than 1200 ms have passed since the last
		// call or the speed exceeds 60. Otherwise a point combined from the raw and previous fixes
		// is used, unless it lies more than 20 m from the raw point.
		if (md != null && poGpsCoord != null) {
			if (System.currentTimeMillis() - m_iPreGpsTime > 1200
					|| m_iSpeed > 60) {
				m_iPreGpsTime = System.currentTimeMillis();
				return md;
			}
			GemoPoint mcGPSPointTemp = new GemoPoint();
			mcGPSPointTemp.x = (int) ((md.x + poGpsCoord.x) * 0.8);
			mcGPSPointTemp.y = (int) ((md.y + poGpsCoord.y) * 0.8);
			m_iPreGpsTime = System.currentTimeMillis();
			double distGps = GisToolSet.GetLonLatDist(mcGPSPointTemp, md);
			if (distGps > 20) {
				mcGPSPointTemp = md;
			}
			return mcGPSPointTemp;
		} else {
			return md;
		}

	}

	//比较绑定点与GPS点的前后两段方向，两段都偏离较大时不播放语音
	public boolean getSoundIsPlayer() {
		// Compares the last two bind-point headings with the last two GPS headings. If both pairs
		// differ by 45 to 315 degrees the prompt is suppressed (false); missing or zero points
		// give true. Example: bind 90 and GPS 200 differ by 110, so two such steps suppress.
		boolean nIsSubtrafficVoice = true;
		if(this.m_poVNaviPosInfo != null && this.m_mcGPSPoint != null &&
				(this.m_mcGPSPoint == null || this.m_mcGPSPoint.length == 5) &&
				this.m_poVNaviPosInfo.m_PreBindCoordinate != null &&
				(this.m_poVNaviPosInfo.m_PreBindCoordinate == null || this.m_poVNaviPosInfo.m_PreBindCoordinate.length == 5) &&
				this.m_poVNaviPosInfo.m_PreBindCoordinate[0] != null &&
				(this.m_poVNaviPosInfo.m_PreBindCoordinate[0] == null || this.m_poVNaviPosInfo.m_PreBindCoordinate[0].x != 0 && this.m_poVNaviPosInfo.m_PreBindCoordinate[0].y != 0) &&
				this.m_poVNaviPosInfo.m_PreBindCoordinate[1] != null &&
				(this.m_poVNaviPosInfo.m_PreBindCoordinate[1] == null || this.m_poVNaviPosInfo.m_PreBindCoordinate[1].x != 0 && this.m_poVNaviPosInfo.m_PreBindCoordinate[1].y != 0) &&
				this.m_poVNaviPosInfo.m_PreBindCoordinate[2] != null &&
				(this.m_poVNaviPosInfo.m_PreBindCoordinate[2] == null || this.m_poVNaviPosInfo.m_PreBindCoordinate[2].x != 0 && this.m_poVNaviPosInfo.m_PreBindCoordinate[2].y != 0)) {
			double dBindAngle1 = PubFunction.GetLineAngle(this.m_poVNaviPosInfo.m_PreBindCoordinate[1],
					this.m_poVNaviPosInfo.m_PreBindCoordinate[0]);
			double dBindAngle2 = PubFunction.GetLineAngle(this.m_poVNaviPosInfo.m_PreBindCoordinate[2],
					this.m_poVNaviPosInfo.m_PreBindCoordinate[1]);
			if(this.m_mcGPSPoint[0] != null && (this.m_mcGPSPoint[0] == null || this.m_mcGPSPoint[0].x != 0 && this.m_mcGPSPoint[0].y != 0) &&
					this.m_mcGPSPoint[1] != null &&
					(this.m_mcGPSPoint[1] == null || this.m_mcGPSPoint[1].x != 0 && this.m_mcGPSPoint[1].y != 0) &&
					this.m_mcGPSPoint[2] != null &&
					(this.m_mcGPSPoint[2] == null || this.m_mcGPSPoint[2].x != 0 && this.m_mcGPSPoint[2].y != 0)) {
				double dGpsAngle1 = PubFunction.GetLineAngle(this.m_mcGPSPoint[1], this.m_mcGPSPoint[0]);
				double dGpsAngle2 = PubFunction.GetLineAngle(this.m_mcGPSPoint[2], this.m_mcGPSPoint[1]);
				double dDiff1 = Math.abs(dBindAngle1 - dGpsAngle1);
				double dDiff2 = Math.abs(dBindAngle2 - dGpsAngle2);
				if(dDiff1 >= 45.0 && dDiff1 <= 315.0 && dDiff2 >= 45.0 && dDiff2 <= 315.0) {
					nIsSubtrafficVoice = false;
				}
			}
		}
		return nIsSubtrafficVoice;
	}

	public void setDataVersion(String m_nDataVersion) {
		this.m_nDataVersion = m_nDataVersion;
	}

	/**
	 * Returns "无名路" for every road kind.
	 */
	public String isRouteKindName(short nRouteCat)
	{
		String szKind;
		switch(nRouteCat)
		{
		default:
			szKind = "无名路" ;
		}
		return szKind;	
	}


	public String getStartPointList() {
		return this.m_nStartPointList;
	}

	public String getNetURLParameter() {
		return this.m_nNetURLParameter;
	}

	public String getNaviStartEndTime() {
		return this.m_nNaviStartEndTime;
	}

	public GemoPoint getNaviLoadMapCoor() {
		return this.m_nNaviLoadMapCoorPoint;
	}

	public void SetNaviLoadStatus(int pStatus) {
		this.m_nStatusLoadNavi = pStatus;
	}

	public int getNaviLoadStatus() {
		return this.m_nStatusLoadNavi;
	}

	public void setRoutePathErrorNum(int pRoutePathErrorNum) {
		this.m_nRoutePathErrorNum = pRoutePathErrorNum;
	}

	public int getRoutePathErrorNum() {
		return this.m_nRoutePathErrorNum;
	}

	public void setRoutePathErrorOneTime(long pRoutePathErrorOneTime)
	{
		this.m_nRoutePathErrorOneTime=pRoutePathErrorOneTime;
	}

	public long getRoutePathErrorOneTime() {
		return this.m_nRoutePathErrorOneTime;
	}

	/**
	 * Marks traffic fetching as running; setTrafRun makes the query with the arrays it is given.
	 */
	private void startTrafThreadTimer(final int m_mcGPS[], final int m_mc[]) {
		ClearTrafTimer();
		running = true;
	}

	/**
	 * Queries only when the ImageShow setting is on and fetching is marked running; the messages
	 * are replaced under trafDataLock only on status 0.
	 */
	public void setTrafRun(final int m_mcGPS[], final int m_mc[]) {
		if(NaviConfigInterface.getInterface().GetSQL_boolean(NaviConfigInterface.SQL.ImageShow)){
			if(running)
			{
				m_nIsPlayerTrafficVoice = false;
				TrafficClient pAnt = TrafficClientFactory.getInstance();
				pAnt.setUrl(NaviConfigInterface.getInterface().GetURL(NaviConfigInterface.URLConfig.TrafficURL));
				synchronized (trafDataLock) {
					int status = pAnt.query(m_mcGPS, m_mc,NaviConfigInterface.getInterface().GetHeadInfo());
					if (status == 0) {
						m_pTrafMsg = pAnt.getMessages();
					} else {
						Log.e("xubin", " ant status error " + status);
					}
				}
				m_nIsPlayerTrafficVoice = true;
			}
		}
	}

	
	/**
	 * Stops traffic fetching so SetAvailableSound can start it again.
	 */
	private void ClearTrafTimer() {
		m_iTimerTraffic = false;
		m_nIsPlayerTrafficVoice = false;
		if (running) {
			running = false;
		}
	}

	/**
	 * Needs the Handler already set and must run before any request. It creates the image manager
	 * with that Handler and the map matcher with the MPURL address, then fetches the callback and
	 * reports data and engine versions to it.
	 */
	public void init(Context poContext) {
		mContext = poContext;
		m_ImageManager = new ImageManager(m_nDataVersion,m_handler);
		mm =  new MapMatcher(poContext,NaviConfigInterface.getInterface().GetURL(NaviConfigInterface.URLConfig.MPURL));
		m_CallBack =NaviConfigInterface.getInterface().Get_CallBack();
		m_CallBack.setDataVersion(m_nDataVersion+"");
		m_CallBack.getNaviVer(VNInterface.GetInstance().getVNaviVersion());	
	}

	//查找下一个需要下载图片的道路事件，返回其图片索引，没有则返回-1
	public int ImageCanNextDownLoad(int Index, int dwHeadIndex, GemoPoint pPos) {
		// From route Index onward, finds the first route with an image. It returns -1 if that
		// image is already downloaded or the vehicle is stopped. Otherwise it returns the image
		// index when reaching the route's second-to-last point takes 5 s or more, leaving time to
		// fetch it.
		for (; Index < m_poDataManager.getMergeData().m_nSubNum; Index++) {
			Route subWay = m_poDataManager.getMergeData().m_vSubWay
					.get(Index);
			if (subWay.m_iImageIndex == -1) {
				continue;
			}
			ImageInfo ImgInfo = m_poDataManager.getMergeData().m_vImageInfo.get(subWay.m_iImageIndex);
			if (ImgInfo == null) {
				continue;
			}
			if (ImgInfo.m_Index <= m_ImageManager.getImageDownIndex())//图片描述的位置 < 记录的最后下载索引
			{
				return -1;
			}
			int nEndHeadIndex = subWay.m_nEndPoint - 1;
			int nImageIndex = ImgInfo.m_Index;
			GemoPoint driverPointTemp = m_poDataManager.getMergeData().m_Point
					.get(dwHeadIndex);
			double DisTemp = GisToolSet
					.GetLonLatDist(pPos, driverPointTemp)
					+ (m_poDataManager.getMergeData().m_pCurToEndDis[dwHeadIndex] - m_poDataManager
							.getMergeData().m_pCurToEndDis[nEndHeadIndex]);
			{
				if (m_iSpeed == 0)
					return -1;
				else if (CommonDefination.VN_MODE_NV_SIM == m_nMode) {
					if(nSimStepDis == 0)
						return nImageIndex;
					else if(((int)(DisTemp/(nSimStepDis*m_iSIMMultiple*10))) >= 1)
						return nImageIndex;
				} else {
					if (((int)(DisTemp / (m_iSpeed * 1000 / 3600))) >= 5)// 道路事件的时间
					{
						return nImageIndex;
					}
				}
			}
		}
		return -1;
	}

	public void SetCurPointGps(GemoPoint pPoint){
		int nTempCount = 20;
		nTempCount = (nTempCount > m_nmcCountFindPath)?(m_nmcCountFindPath-1):(nTempCount-1);
		if(nTempCount > 0)
			this.m_nUserDest += GisToolSet.GetLonLatDist(pPoint,this.m_mcGpsPointFindPath[0]);
		while(nTempCount > 0)
		{
			nTempCount--;
			m_mcGpsPointFindPath[nTempCount + 1] = m_mcGpsPointFindPath[nTempCount];
			m_nmcTime[nTempCount + 1] = m_nmcTime[nTempCount];
			m_iSpeedList[nTempCount + 1] = m_iSpeedList[nTempCount];
			
		}
		m_mcGpsPointFindPath[0] = pPoint;
		m_iSpeedList[0] = m_iSpeed;
		m_nmcTime[0] = System.currentTimeMillis();
		if(m_nmcCountFindPath < 20 )
			m_nmcCountFindPath++;
	}

	
	public void SetSIMMultiple(float iSimMultiple){
		this.m_iSIMMultiple = iSimMultiple;
	}

	public double getUserNaviDest() {
		return this.m_nUserNaviDest;
	}

	public double getUserDest() {
		return this.m_nUserDest;
	}

	public double getUserNaviDestFirst() {
		return this.m_nUserNaviDestFirst;
	}

	public double getUserDestFirst() {
		return this.m_nUserDestFirst;
	}

	

	
	public Map<String, String> getRouteURLHeadInfo(){
		Map<String, String> tempHeadInfo = new HashMap<String, String>();
		tempHeadInfo.put("req", "true");
		tempHeadInfo.put("platform", "Example_navi_vendor_AN");
		String mdn =NaviConfigInterface.getInterface().GetSQL_String(NaviConfigInterface.SQL.MDN); 
		String imsi = NaviConfigInterface.getInterface().GetSQL_String(NaviConfigInterface.SQL.IMSI);
		String imei = NaviConfigInterface.getInterface().GetSQL_String(NaviConfigInterface.SQL.IMEI);
		if(imsi != null && !imsi.equals("")){
			tempHeadInfo.put("imsi", imsi);
		}else{
			tempHeadInfo.put("imsi", DecideNedds.getPhoneImsi());
		}
		if(imei != null && !imei.equals("")){
			tempHeadInfo.put("imei", imei);
		}else{
			tempHeadInfo.put("imei", "");
		}
		if(mdn != null && !mdn.equals("")){
			tempHeadInfo.put("mdn", mdn);
		}else{
			tempHeadInfo.put("mdn", DecideNedds.getPMdn());
		}
		String ip = DecideNedds.getPsdnIp();
		if(ip !=null){
			tempHeadInfo.put("ip", ip);
		}else{
			tempHeadInfo.put("ip","");
		}
		int netType = DecideNedds.checkNetworkInfo();
		String sNetType = null;
		switch(netType){
				case 0:
					sNetType="UNNET";
					break;
				case 1:
					sNetType="Mobile";
					break;
				case 2:
					sNetType="Wifi";
					break;
				default:
					break;
		}
		tempHeadInfo.put("netType", sNetType);
		tempHeadInfo.put("GZ",NaviConfigInterface.getInterface().GetSQL_String(NaviConfigInterface.SQL.DZIP));
		tempHeadInfo.put("DV", "1001");
		tempHeadInfo.put("Edition", "V2.0");
		tempHeadInfo.put("naviVer",VNInterface.GetInstance().getVNaviVersion());
		tempHeadInfo.put("urlType", "1");
		return tempHeadInfo;
	}

	private int getPathType(int RouteWay, boolean m_Debug) {
		int m_Type=0;
		switch (RouteWay)
		{
			case 0:
				switch (m_Debug==true?0:1)
				{
					case 1://第二条
						m_Type=2;
						break;
					case 2://第三条
						break;
				}
				break;
			case 1:
				switch (m_Debug==true?0:1)
				{
					case 0:
						m_Type=1;
						break;
					case 1:
						m_Type=3;
						break;
					case 2:
						break;
					
				}
				break;
		}
		return m_Type;
	}

	
	
	public String getX(){
		String xdate = "4.18915404E8,4.18915368E8,4.18915368E8,4.18915368E8,4.18915332E8,4.18915332E8,4.18915296E8,4.18915296E8,4.1891526E8,4.1891526E8,4.1891526E8,4.18915296E8,4.1891526E8,4.18915224E8,4.18915188E8,4.18915188E8,4.18915188E8,4.18915188E8,4.18915188E8,4.18915152E8";
		String[] b = xdate.split(",");
		int bSize = b.length;
		String c="";
		for(int i=bSize-1;i>0;i--){
			c=c+b[i]+",";
		}
		c=c+b[0];
		return c;
	}

	
	public String getY(){
		String xdate = "1.439568E8,1.43957052E8,1.43957232E8,1.43957448E8,1.43957628E8,1.43957772E8,1.43957916E8,1.43958132E8,1.43958276E8,1.4395842E8,1.4395860399885E9,1.43958924E8,1.43959212E8,1.43959464E8,1.43959824E8,1.43960004E8,1.43960256E8,1.43960256E8,1.4396058E8,1.43960796E8";
		String[] b = xdate.split(",");
		int bSize = b.length;
		String c="";
		for(int i=bSize-1;i>0;i--){
			c=c+b[i]+",";
		}
		c=c+b[0];
		return c;
	}

    public Map<String, String> getRouteURLMap(int type){

        if (m_NaviURL == null) {
            m_NaviURL = new HashMap<String, String>();
        } else {
            m_NaviURL.clear();
        }

        m_NaviURL.put("dataver", this.m_nDataVersion);
        m_NaviURL.put("Path_Type", m_poDataManager.m_nPathScheme + "");
        m_CallBack.setPathType(m_poDataManager.m_nPathScheme);

        m_NaviURL.put("Path_ID", Utils.GetPath(m_poDataManager.m_nNaviSchemeID) + "");
        getPathType(type);
        m_NaviURL.put("turnnum", this.m_TurnAroundSize + "");
        m_NaviURL.put("requesttype", this.m_ReNaviType + "");
        m_NaviURL.put("requestnum", this.m_nRenvNum + "");
        m_CallBack.setReNaviNum(m_nRenvNum);

        if (m_nDataVersion != null) {
            if (Double.parseDouble(m_nDataVersion) >= 1.3 && getMapIDLinkIDMath() != null) {
                m_NaviURL.put("mapid", getMapIDLinkIDMath()[0]+"");
                m_NaviURL.put("linkid",  getMapIDLinkIDMath()[1]+"");
            }
        }

        //处理重算途中算法start
        String x = RouteAngleSchem(true);
        String y = RouteAngleSchem(false);
        VLogInterface.getInterface().LogAdd(" Mode = " + m_nMode + " | " + (1<<7));
        VLogInterface.getInterface().LogAdd("X1="+x+" Y1="+y);
        if (x == null || y == null || type == 1) {
            m_NaviURL.put("X1", m_poVNaviReqInfo.m_Coordinate1.x + "");
            m_NaviURL.put("Y1", m_poVNaviReqInfo.m_Coordinate1.y + "");

            m_CallBack.setNaviStartPoint(m_poVNaviReqInfo.m_Coordinate1.x + "", m_poVNaviReqInfo.m_Coordinate1.y + "");
        } else {
            m_NaviURL.put("X1", x + "");
            m_NaviURL.put("Y1", y + "");

            m_CallBack.setNaviStartPoint(x + "", y + "");
        }
        //处理重算途中算法end

        //dest pathPointList->途经点
        m_NaviURL.put("X2", m_poVNaviReqInfo.m_Coordinate2.x + "");
        m_NaviURL.put("Y2", m_poVNaviReqInfo.m_Coordinate2.y + "");
        m_CallBack.setNaviEndPoint(m_poVNaviReqInfo.m_Coordinate2.x + "", m_poVNaviReqInfo.m_Coordinate2.y + "");

        String viaName = "";
        String sX = "";
        String sY = "";
        if (m_poVNaviReqInfo.pathPointList != null && m_poVNaviReqInfo.pathPointList.length > 0) {
            for (int i = 0; i < m_poVNaviReqInfo.pathPointList.length; i++) {
                GemoPoint poPoint = m_poVNaviReqInfo.pathPointList[i];
                if (poPoint != null && poPoint.x > 0 && poPoint.y > 0) {
                    if (i == 0) {
                        sX = poPoint.x + "";
                        sY = poPoint.y + "";
                        viaName = poPoint.m_sName;
                    } else {
                        sX += "," + poPoint.x;
                        sY += "," + poPoint.y;
                        viaName += "," + poPoint.m_sName;
                    }
                    this.m_nPointFlowVia = poPoint.m_iProcess + "";
                    this.m_nPointSourceVia = poPoint.m_iType + "";
                }
            }
            if (sX != null && !sX.equals("") && sY != null && !sY.equals("")) {
                m_NaviURL.put("viaX", sX);
                m_NaviURL.put("viaY", sY);
                m_CallBack.setNaviViaPoint(sX, sY);
            }
        }
        if (m_handler != null) {
            m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_TEST_SHOW,
                    "车牌信息:" + NaviConfigInterface.getInterface().GetSQL_String(NaviConfigInterface.SQL.PlateNumble)));
        }
        Log.e("NaviDebug", "车牌信息:" + NaviConfigInterface.getInterface().GetSQL_String(NaviConfigInterface.SQL.PlateNumble));
        VLogInterface.getInterface().LogAdd( "车牌信息:" +  NaviConfigInterface.getInterface().GetSQL_String(NaviConfigInterface.SQL.PlateNumble));
        m_NaviURL.put("plateNumble", NaviConfigInterface.getInterface().GetSQL_String(NaviConfigInterface.SQL.PlateNumble));
        // 参数start-名字
        m_NaviURL.put("startName", m_poVNaviReqInfo.m_Coordinate1.m_sName);
        m_NaviURL.put("endName", m_poVNaviReqInfo.m_Coordinate2.m_sName);
        if (viaName != null && !viaName.equals("")) {
            m_NaviURL.put("viaName", viaName);
        }

        // 起点、终点、途经点的类型和流程
        m_NaviURL.put("SourceS", m_poVNaviReqInfo.m_Coordinate1.m_iType + "");
        m_NaviURL.put("SourceE", m_poVNaviReqInfo.m_Coordinate2.m_iType + "");
        m_NaviURL.put("SourceV", this.m_nPointSourceVia);
        m_NaviURL.put("FlowS", m_poVNaviReqInfo.m_Coordinate1.m_iProcess + "");
        m_NaviURL.put("FlowE", m_poVNaviReqInfo.m_Coordinate2.m_iProcess + "");
        m_NaviURL.put("FlowV", this.m_nPointFlowVia);
        String time = RouteGpsTime();
        if (time != null && x != null && y != null) {
            m_NaviURL.put("time", time);
            m_CallBack.setTime(time);
        } else {
            m_NaviURL.put("time", m_poVNaviReqInfo.m_Coordinate1.m_Timer + "");
            m_CallBack.setTime(m_poVNaviReqInfo.m_Coordinate1.m_Timer + "");
        }

        String speed = RouteGpsSpeed();
        if (speed != null && x != null && y != null) {
            m_NaviURL.put("speed", speed);
            m_CallBack.setSpeed(speed);
        } else {
            m_NaviURL.put("speed", ((int) m_poVNaviReqInfo.m_Coordinate1.m_Speed) + "");
            m_CallBack.setSpeed(((int) m_poVNaviReqInfo.m_Coordinate1.m_Speed) + "");
        }
        m_NaviURL.put("camera", NaviConfigInterface.getInterface().GetSQL_boolean(NaviConfigInterface.SQL.CameraActive) + "");
        return m_NaviURL;
    }

    public boolean getNaviStop() {
        return m_bStop;
    }

    private boolean SetRouteRM(GemoPoint poPoint) {
        try {
            if (System.currentTimeMillis() - m_SpeedTime <= 5 * 1000)
                return false;

            //获取当前绑定的路线id
            int RID = m_poVNaviPosInfo.m_nRID;
            Route theRoute = GetRouteObj(RID);
            if(theRoute != null) {
                int bindDist = (int) GisToolSet.GetLonLatDist(m_poVNaviPosInfo.m_bindCoordinate,
                        m_poDataManager.getMergeData().m_Point.get(m_poVNaviPosInfo.m_nPointID));
                int pointToDist = m_poDataManager.getMergeData().m_pCurToEndDis[m_poVNaviPosInfo.m_nPointID] -
                        m_poDataManager.getMergeData().m_pCurToEndDis[theRoute.m_nEndPoint];
                int StartPointDist = m_poDataManager.getMergeData().m_pCurToEndDis[theRoute.m_nStartPoint] -
                        m_poDataManager.getMergeData().m_pCurToEndDis[m_poVNaviPosInfo.m_nPointID];

                if (RID == 0 && Math.abs(bindDist-StartPointDist) <= 80) {
                    return false;
                }
                int TurnSim = -1;
                if (Math.abs(bindDist-StartPointDist) <= 80 || Math.abs(bindDist+pointToDist) <= 5) {
                    if (Math.abs(bindDist-StartPointDist) <= 80 && Math.abs(bindDist-StartPointDist)< Math.abs(bindDist+pointToDist)) {
                        if (RID >= 1) {
                            RID--;
                            Route obj = GetRouteObj(RID);
                            for (int j = 0; j < obj.m_nLength && obj.m_pSoundList[j] !=0; j++) {
                                if (obj.m_pSoundList[j] == 45 ||
                                        obj.m_pSoundList[j] == 46 ||
                                        obj.m_pSoundList[j] == 49 ||
                                        obj.m_pSoundList[j] == 50 ||
                                        obj.m_pSoundList[j] == 51 ||
                                        obj.m_pSoundList[j] == 61 ||
                                        obj.m_pSoundList[j] == 44 ||
                                        obj.m_pSoundList[j] == 204) {
                                    TurnSim = 0;
                                    break;
                                } else if (obj.m_pSoundList[j] == 16 ||
                                        obj.m_pSoundList[j] == 17 ||
                                        obj.m_pSoundList[j] == 200 ||
                                        obj.m_pSoundList[j] == 201){
                                    TurnSim = 1;
                                    break;
                                }
                                TurnSim = 2;
                            }
                        }
                    } else if (Math.abs(bindDist-pointToDist)<=5){
                        for (int j = 0; j < theRoute.m_nLength && theRoute.m_pSoundList[j] !=0; j++) {
                            if (theRoute.m_pSoundList[j] == 45
                                    || theRoute.m_pSoundList[j] == 46
                                    || theRoute.m_pSoundList[j] == 49
                                    || theRoute.m_pSoundList[j] == 50
                                    || theRoute.m_pSoundList[j] == 44
                                    || theRoute.m_pSoundList[j] == 204) {
                                TurnSim = 0;
                                break;
                            }  else if (theRoute.m_pSoundList[j] == 16 ||
                                    theRoute.m_pSoundList[j] == 17 ||
                                    theRoute.m_pSoundList[j] == 200 ||
                                    theRoute.m_pSoundList[j] == 201){
                                TurnSim = 1;
                                break;
                            }
                            TurnSim = 2;
                        }
                    }
                    //只有找到第一组引导动作时才继续判断是否重算
                    if (TurnSim != 0) {
                        return false;
                    } else if (!m_poVNaviPosInfo.computeDistanceT(3)) {
                        return false;
                    }
                    if( getReNaviDis(TurnSim) &&  poPoint.m_Speed>= 3) {
                        m_ReNaviType = 1001;
                        VNInterfaceBindDist();
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //最近几次绑路距离持续减小或偏离过远时返回true
    public boolean getReNaviDis(int TurnSim) {
        if (m_poVNaviPosInfo.gpsBindDistance != null
                && m_poVNaviPosInfo.gpsBindDistance.length >0) {
            int size = m_poVNaviPosInfo.gpsBindDistance.length;
            int farCount = 0;
            int decreaseCount = 0;
            for (int i = 0; i < 3 ; i++) {
                if(TurnSim == 0 ){
                    if ((m_poVNaviPosInfo.gpsBindDistance[i] < 3 || m_poVNaviPosInfo.gpsBindDistance[i+1] < 3)) {
                        break;
                    }
                }
                if (m_poVNaviPosInfo.gpsBindDistance[i] >= 256) {
                    farCount++;
                }
                if (m_poVNaviPosInfo.gpsBindDistance[i] - m_poVNaviPosInfo.gpsBindDistance[i+1] > 0) {
                    decreaseCount++;
                }
            }
            if (decreaseCount >= 3 || farCount >= 2) {
                return true;
            }
        }
        return false;
    }


    //停止路线计算进度类
    public void StopPathThread() {
        if (m_poVNaviThread != null ) {
            m_poVNaviThread.stopVNaviThread();
        }
    }

    public void checkPolyVersion() {
        if (m_poPolyDown == null) {
            m_poPolyDown = new PolyDownLoadManager(true, this);
        }
        m_poPolyDown.SetHandler(m_handler);
        m_poPolyDown.checkFileVersion();
    }

    public void setPathVoiceType(int id) {
        if (m_poSoundPlayerInfo == null) {
            m_poSoundPlayerInfo = new SoundPlayerInfo();
        }

        m_poSoundPlayerInfo.clearSoundInfo();
        m_poSoundPlayerInfo.m_iID = id;
        m_poSoundPlayer.SoundPlayer(2, m_poSoundPlayerInfo);
    }

    @Override
    public void onVoiceStatus(int status, int errorInfo, String info) {
        switch (status) {
            case 38: {
                if ((m_nStatus & 0x100) == 0) PlaySoundStart();
                break;
            }
            case 43: {
                switch (errorInfo) {
                    case 4: {
                        m_bFirstSound = true;
                        PlaySoundStart();
                        break;
                    }
                }
                break;
            }
            case 410: {
                PlaySoundStart();
                break;
            }
        }
    }

    //检查语音数据版本
    public void checkVoiceXmlData() {
        if (navivoiceManager == null) {
            navivoiceManager = new NaviVoiceXmlManager(true, this);
        }
        navivoiceManager.SetHandler(m_handler);
        navivoiceManager.checkFileVersion();
    }

    //解析语音数据
    public void parerVoiceXmlData() {
        if (navivoiceManager == null) {
            navivoiceManager = new NaviVoiceXmlManager(true, this);
        }
        navivoiceManager.SetHandler(m_handler);
        navivoiceManager.Parser();
    }

    @Override
    public void ImageManagerStart() {
        m_ImageManager.ImageManagerStart(m_poDataManager.getMergeData().m_vImageInfo,
                m_poDataManager.getMergeData().m_ImageMinVersion);
    }

    @Override
    public void ImageManagerStop() {
        m_ImageManager.ImageManagerStop();
    }

    @Override
    public ImagePngData GetImagePngData(ImageInfo poInfo) {
        return m_ImageManager.getImageData(poInfo);
    }

    @Override
    public void handleMessage(int what, Object obj) {
         switch (what) {
            case 1:{
                if ((m_nStatus & 4) > 0)
                    m_nStatus -= 4;
                m_bReset = false;
                reNavi = false;
                m_stopLoadroute = false;
                m_bRunning = false;
                break;
            }
            case 2: {
                if (!m_bClear) {
                    m_poVNaviReqInfo.plateNumble = NaviConfigInterface.getInterface().GetSQL_String(NaviConfigInterface.SQL.PlateNumble);
                    m_poDataManager.putNaviMerge(obj, m_poVNaviReqInfo);
                    SetNaviRouteInfo();
                    if ((m_nStatus & 4) > 0)
                        m_nStatus -= 4;
                    setData(m_iPathType);
                }
                break;
            }

            case 4: {
                m_stopLoadroute = false;
                m_bRunning = false;
                break;
            }

            case 5: {
                if ((m_nStatus & 4) > 0)
                    m_nStatus -= 4;
                break;
            }

            case 7: {
                m_bReset = false;
                reNavi = false;
                m_stopLoadroute = false;
                m_bRunning = false;

                if ((m_nStatus & 4) > 0)
                    m_nStatus -= 4;
				if ((m_nStatus & 0x100) == 0) {
					m_poDataManager.m_poWalkMerge = (WalkDataManager)obj;//返回的数据保存起来
				}
                m_poDataManager.walkManager = (WalkDataManager)obj;
                VoiceTool.speechTextMerge(m_poDataManager.walkManager, m_poVNaviReqInfo);
				if ((m_nStatus & 0x100) > 0) {

                        m_nMode = CommonDefination.VN_MODE_WK;
                        m_nStatus -= 256;
                    if (m_handler != null) {
                        Log.e("WalkDebug", "SUCCESS_WALK_ROUTE ----1 ");

                        m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH
                                , VNInterface.NAVI_PATHFIND_SUCCESS, -1));
                    }
					Log.e("WalkDebug","步行偏航重算 开始导航");
                    StartVoiceWalk();
                } else {
                    m_nUserNaviDestFirst = 0;
                    if (m_handler != null) {
                        Log.e("NaviDebug", " 路线计算成功 执行回调方法");
                        Log.e("WalkDebug", "SUCCESS_WALK_ROUTE ----2 ");
                        m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH
                                , VNInterface.NAVI_PATHFIND_SUCCESS, -1));
                    }
                }
                break;
            }
        }
    }

    public String ResetString(String str,int index,char c) {
        char[] ch=str.toCharArray();
        ch[index-1]=c;
        return new String(ch);
    }

    public String getPathType(int type) {
        String value =  "000000000000000000";
        value =  ResetString(value, 3,'1');
        value =  ResetString(value, 5,'1');
        value =  ResetString(value, 6,'1');
        value =  ResetString(value, 8,'1');
        value =  ResetString(value, 18,'1');
        value =  ResetString(value, 11,'1');
        value =  ResetString(value, 12,'1');
        value =  ResetString(value, 13,'1');
        value =  ResetString(value, 14,'1');
        value =  ResetString(value, 15,'1');
        value =  ResetString(value, 16,'1');
        m_NaviURL.put("routebook", "0");
        if (CommonDefination.VN_MODE_NV_SIM == m_nMode) {
            m_NaviURL.put("navimode", "0");
            m_CallBack.setNaviType(1);
        }else {
            m_NaviURL.put("navimode", "1");
            if (type != 1) {
                m_CallBack.setNaviType(2);
            }
        }
        m_NaviURL.put("datatype", value);
        return null;
    }
}
