/*
 * Runs one guided-navigation session: it takes the start, end and up to three via points, fetches
 * route data through NaviEngine, binds each real or simulated position to that route, fills
 * NaviInfo for display and starts voice prompts through VNSoundPlayer. Progress and errors go to
 * the map form through VNCallBack codes. State is shared through m_poVNaviData, the m_nStatus bit
 * flags (1 voice guidance on, 4 route loading, 32 rerouting, 64 off-route hint) and m_nMode (1
 * GPS, 5 simulation). The usual order is LoadNaviData, then StartNavi, then StartVN4Sound, then
 * StartVoiceNavi, then SetCurrentPos for each fix. In simulation mode a timer calls SimTimer,
 * which feeds generated points to SetCurrentPos.
 */
package com.evleria.navi.data;

import android.content.Context;
import android.util.Log;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.MainInfo;
import com.evleria.navi.MapFormBase;
import com.evleria.navi.VNInterface;
import com.evleria.navi.VNaviThread.VNaviThread;
import com.evleria.navi.data.timer.TimerTaskSimNavi;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.navi.pub.NaviInfo;
import com.evleria.navi.pub.NaviRoute;
import com.evleria.navi.pub.NaviRouteInfo;
import com.evleria.navi.pub.PubFunction;
import com.evleria.navi.pub.VNaviReqInfo;
import com.evleria.navi.sim.PointGener;

import java.util.Date;
import java.util.Timer;

public class VNaviDataManager {

	public int 				m_nVNaviEndCount;	//到达目的地播放次数
	public int 				m_nVNaviNearEndCount;//即将到达目的地播放次数
	/**
	 * Reset to 0 on every successful bind; reaching 1 raises the off-route hint, and reaching 2
	 * while PositionInfoIsFailed holds starts a reroute in SetCurrentPos.
	 */
	public int 				m_nCountFailed;//偏航次数
	
	/**
	 * Created lazily as a clone of m_poVNaviReqInfo the first time a request change arrives while
	 * m_bRunning is set; via-point edits made during a load are written here instead of into the
	 * live request.
	 */
	public VNaviReqInfo 	m_poVNaviReqInfoB;//请求参数
	public String 			m_pszSoundResDir;//声音路径
	
	/**
	 * Five-slot history of recent fixes, newest at index 0; SetCurrentPos shifts it one slot per
	 * fix and keeps m_nmcTime in step with it.
	 */
	MapCoordinate m_mcGPSPoint[] = null;//实时GPS坐标
	/**
	 * Multiplied by m_nSimStep to give the step passed to PointGener on each tick; 0 keeps the
	 * simulated position in place, and Selectsimspeed sets 1, 2, 4 or 8.
	 */
	private  int nSimStepDis = 10;//模拟定位点速度
	boolean  simRunState = true;//模拟定位运行状态
	int      simRunSpeed = 0;//模拟定位速度等级
	/**
	 * 0 means continuous movement, 1 jumps to the next sound point and 2 to the previous one;
	 * SimTimer performs a jump once and then sets this back to 0.
	 */
	int      SimStatus   = 0; //模拟状态标志
	/**
	 * Holds the step chosen by the last Selectsimspeed so that SelectsimStart can restore it after
	 * a pause or jump.
	 */
	int      simSpeedSave= 1;//模拟定位状态下记录速度
	
	
	public TTSEngine 		m_poTTSEngine;
	public String 			m_pszTTSDestDir;
	public VNaviThread 		m_pVNaviThread;
	public VNaviReqInfo 	m_poVNaviReqInfo;
	public VNaviData 		m_poVNaviData;
	public PositionInfo 	m_poVNaviPosInfo;
	
	public VNSoundPlayer 	m_poSoundPlayer;
	public boolean 			recordStatu;
	
	public NaviInfo 		m_poNaviInfo;
	int 					m_nTotalDistance;
	int 					m_nPassDistance;
	int 					m_nTRDistance;
	int 					m_nPathScheme;
	int 					m_nGPSFailCount;
	int 					m_nNaviOption;
	
	/**
	 * Bit flags tested and cleared with & and -=, so a bit must be set before it is subtracted;
	 * StopVNavi zeroes them all at once.
	 */
	public int 				m_nStatus;
	public byte 			m_nMode; //1--GPS实时定位，5--模拟导航
	
	PointGener 				m_pPointGener; //GPS 模拟定位点产生器
	
	/**
	 * Simulation step unit; SimSetStep accepts only positive values.
	 */
	int 					m_nSimStep;
	long[] 				m_nmcTime;
	String 					m_pszCamDir;
	/**
	 * Counts fixes stored by SetCurrentPos; StopVNavi resets it together with m_nmcCurPos, which
	 * starts at -1.
	 */
	int 					m_nmcCount;
	int 					m_nmcCurPos;
	
	HelloMap 				m_pMaplet;
	NaviEngine 				m_pNaviEngine;
	boolean 				m_bCameraActive;

	int 					m_nProCounter;
	/**
	 * Snapshot of the current and next sub-route taken by ResetPreList at the last bound fix;
	 * after a reroute the icon and distance stored here decide whether the current intersection is
	 * announced again.
	 */
	short 					m_iPreLinkID;
	int 					m_iPreMapID;
	short 					m_iPreNLinkID;
	int 					m_iPreNMapID;
	int 					m_nPreIconID;
	int 					m_nPreDis;
	boolean 				m_bRenvFirst;

	/**
	 * Limits per road kind used by SetSpeed and GetCurRouteLimitSpeed; a limit of 0 turns the
	 * overspeed check off for that kind.
	 */
	int 					m_iHightRoadSpeed;
	int 					m_iFastRoadSpeed;
	int 					m_iNormalRoadSpeed;
	int 					m_iSpeed;
	/**
	 * Count of consecutive over-limit speed samples, and the minute of the day when the last
	 * overspeed warning played.
	 */
	int 					m_nOSCount;
	int 					m_nOSTime;
	/**
	 * Straight-line start-to-end distance from the last LoadNaviData that got past its null check;
	 * -1 when no session is active.
	 */
	int 					m_nSEDistance;
	
	Timer 					m_poSimTimer;
	boolean 				m_bFirstSound;
	boolean 				m_bfirstBind;
	boolean 				m_bReset;
	boolean 				reNavi;
	boolean 				evaneLight;
	boolean 				evanePay;
	boolean 				m_bStopNaviState;
	/**
	 * Arrow-rotation smoothing state for simulation: the step count from 1 to 10, whether a
	 * smoothed turn is in progress, and the angle the turn started from.
	 */
	int 					m_RotationCount;
	boolean 				m_rotationState;
	short 					m_lastAngle;
	boolean 				m_stopLoadroute;
	boolean 				m_bStop;
	/**
	 * Used only as a lock around the route fetch in StartVN4Sound, which calls notify on it when a
	 * stop was requested during the fetch.
	 */
	Boolean 				m_bPanthSynflag;
	/**
	 * True while LoadNaviData's synchronous StartNavi call runs; request changes arriving then
	 * take the early-return branches.
	 */
	boolean	m_bRunning;
	
	String m_pVNaviDataURL;
	String m_pRouteNameURL;
	String m_pRouteVoiceURL;
	
	/**
	 * Sets the defaults: a rest reminder after 10000 of passed distance, path scheme 2, five-slot
	 * GPS and time history, and camera data active.
	 */
	public VNaviDataManager() {
		m_bRunning = false;
		m_pszTTSDestDir = null;
		m_poTTSEngine	= null;
		m_pVNaviThread = new VNaviThread();
		m_poVNaviReqInfo = new VNaviReqInfo();
		
		if (m_poVNaviReqInfo != null) {

			m_poVNaviData = null;
			m_poVNaviPosInfo = new PositionInfo();//实时定位点
			m_poSoundPlayer = new VNSoundPlayer(this);

			recordStatu = true;
			m_poNaviInfo = null;
			m_nTotalDistance = 0;
			m_nPassDistance = 0;
			m_nTRDistance = 10000;
			m_nPathScheme = 2;
			m_nGPSFailCount = 0;
			m_nNaviOption = 0;

			m_nStatus = 0;
			m_nMode = 0;//indicates the state of navigation
			m_pPointGener = null;
			m_nSimStep = 1;
			m_mcGPSPoint = new MapCoordinate[5];
			m_nmcTime = new long[5];
			m_pszCamDir = null;
			m_nmcCount = 0;
			m_nmcCurPos = -1;

			m_pMaplet = null;
			m_pNaviEngine = null;
			m_bCameraActive = true;

			m_nProCounter = 0;
			m_iPreLinkID = 0;
			m_iPreMapID = 0;
			m_iPreNLinkID = 0;
			m_iPreNMapID = 0;
			m_nPreIconID = 0;
			m_nPreDis = 0;
			m_bRenvFirst = false;

			m_iHightRoadSpeed = 0;
			m_iFastRoadSpeed = 0;
			m_iNormalRoadSpeed = 0;
			m_iSpeed = 0;
			m_nOSCount = 0;
			m_nOSTime = 0;
			m_nSEDistance = -1;

			m_poSimTimer = null;
			m_bFirstSound = false;
			m_bfirstBind = false;
			m_bReset = false;
			reNavi = false;
			evaneLight = false;
			evanePay = false;
			m_bStopNaviState = false;
			m_RotationCount = 0;
			m_rotationState = false;
			m_lastAngle = 0;
			m_stopLoadroute = false;
			m_bStop = false;
			m_bPanthSynflag = true;
		}
	}

	// class deconstructor
	public void VNaviDataManagerFree() {
		// The simulation timer stops first so that no timer tick feeds SetCurrentPos while the
		// route data and position state below are released.
		SimStop();
		ResetPreList(-1);
		if (m_mcGPSPoint != null) {
			m_mcGPSPoint = null;
		}
		if (m_nmcTime != null) {
			m_nmcTime = null;
		}

		// The engine is released through NaviEngineFree before its reference is dropped, the same
		// pairing used in InitNaviEngine and StartNavi.
		if (m_pNaviEngine != null) {
			NaviEngine.NaviEngineFree(m_pNaviEngine);
			m_pNaviEngine = null;
		}

		m_pszTTSDestDir = null;
		m_pszCamDir = null;
		m_pVNaviDataURL = null;
		m_pRouteNameURL = null;
		m_pRouteVoiceURL = null;
		if (m_poVNaviReqInfo != null) {
			m_poVNaviReqInfo = null;
		}
		if (m_poVNaviData != null) {
			m_poVNaviData.VNaviDataFree();
			m_poVNaviData = null;
		}
		if (m_poSoundPlayer != null) {
			m_poSoundPlayer.VNSoundPlayerFree();
			m_poSoundPlayer = null;
		}

		if (m_poNaviInfo != null) {
			ClearNaviInfo(m_poNaviInfo);
			m_poNaviInfo = null;
		}
		if(m_poVNaviPosInfo!=null)
		{
			m_poVNaviPosInfo.PositionInfoFree();
			m_poVNaviPosInfo=null;
		}
		
	}

	/**
	 * set the take rest distance
	 * 
	 */
	public void SetTakeRestDist(int nDis) {
		m_nTRDistance = nDis;
	}

	/**
	 * get the value of speed
	 * 
	 */
	public int GetSpeed() {
		return m_iSpeed;
	}

	/**
	 * set the value of speed
	 * 
	 */
	public void SetSpeed(int Speed) {
		m_iSpeed = Speed;

		// The overspeed check runs only in GPS mode, with voice guidance on and no route load in
		// progress.
		int nSpeedLimit;
		// overspeed check & hint
		if (1 == m_nMode && (m_nStatus & 1) > 0 && (m_nStatus & 4) == 0
				&& m_poVNaviPosInfo != null) {
			Route poRoute = GetRouteObj(m_poVNaviPosInfo.m_nRID);
			if (poRoute != null) {

				// Road kind 1 uses the highway limit, kind 7 the fast-road limit, and every other
				// kind the normal limit, as in GetCurRouteLimitSpeed.
				if (1 == poRoute.m_iKind)// speed limit of highroad
					nSpeedLimit = m_iHightRoadSpeed;
				else if (7 == poRoute.m_iKind)// speed limit of fastlyroad
					nSpeedLimit = m_iFastRoadSpeed;
				else
					nSpeedLimit = m_iNormalRoadSpeed;

				// count the overspeed samples
				if (0 != nSpeedLimit && m_iSpeed > nSpeedLimit) {
					// Any sample at or under the limit resets both the streak and the last-warning
					// time, so the next streak can warn at once.
					m_nOSCount++;
				} else {
					m_nOSCount = 0;
					m_nOSTime = 0;
				}

				Date date = new Date();
				// Minutes since midnight; for example, 14:05 gives 845.
				int curtime = date.getHours() * 60 + date.getMinutes();
				// A warning needs two over-limit samples in a row, at least 3 minutes since the
				// last one (or a clock that wrapped past midnight, e.g. last at 1439 and now 1)
				// and no sound playing; counters reset only if playback actually started.
				if (2 <= m_nOSCount
						&& (curtime - m_nOSTime >= 3 || m_nOSTime > curtime)
						&& !m_poSoundPlayer.m_poSoundPlayer.IsPlaying()) {
					if (m_poSoundPlayer.VNSoundPlayerStart(
							301, null, -1, -1, -1, -1)) {
						m_nOSTime = curtime;
						m_nOSCount = 0;
					}
				}
			}
		}
	}

	/**
	 * set limit speed of highway
	 * 
	 */
	public void SetHighSpeed(int iHighSpeed) {
		m_iHightRoadSpeed = iHighSpeed;
	}
	public int GetHighSpeed() {
		return m_iHightRoadSpeed;
	}
	/**
	 * set limit speed of fastlyroad
	 * 
	 */	
	public void SetFastSpeed(int iFastSpeed) {
		m_iFastRoadSpeed = iFastSpeed;
	}

	public int GetFastSpeed() {
		return m_iFastRoadSpeed;
	}
	/**
	 * set limit speed of others
	 * 
	 */		
	public void SetNormalSpeed(int iNormalSpeed) {
		m_iNormalRoadSpeed = iNormalSpeed;
	}

	public int GetNormalSpeed() {
		return m_iNormalRoadSpeed;
	}

	/**
	 * set whether camera is active
	 * 
	 */
	public void SetCameraActive(boolean bActive) {

		// Switching camera use drops the loaded route so that the next LoadNaviData fetches it
		// again.
		if (m_bCameraActive != bActive) {
			// clear datas
			ClearData();
		}

		m_bCameraActive = bActive;
	}

	public boolean GetCameraActive() {
		return m_bCameraActive;
	}

	/**
	 * set the URL
	 * 
	 */
	public void SetURL( String pstrUrlVNData,String pstrUrlRouteName,String pstrURLRouteVoice) {
		// A null argument leaves the stored URL unchanged rather than clearing it.
		if (pstrUrlVNData != null) {
			m_pVNaviDataURL = new String(pstrUrlVNData);
		}

		if (pstrUrlRouteName != null) {
			m_pRouteNameURL = new String(pstrUrlRouteName);
		}

		if (pstrURLRouteVoice != null) {
			m_pRouteVoiceURL = new String(pstrURLRouteVoice);
		}
		
		

	}

	/**
	 * set the navi config
	 * 
	 */
	public void SetNaviConfig(int nOption) {
		// A changed option sets m_bReset so that LoadNaviData will not reuse a route cached for
		// the same endpoints.
		if (nOption != m_nNaviOption) {
			m_bReset = true;
			ClearData();
		}
		m_nNaviOption = nOption;
		

		// Bit 4 and bit 2 become the traffic-light and toll flags that GetRouteLayout writes into
		// the route request.
		if ((m_nNaviOption & 4) > 0) // traffic light option
		{
			evaneLight = true;
		} else {
			evaneLight = false;
		}
		
		if ((m_nNaviOption & 2) > 0) // toll road option
		{
			evanePay = true;
		} else {
			evanePay = false;
		}
	}

	/**
	 * set the navi path scheme
	 * 
	 */
	public void SetPathScheme(int nScheme) {
		// Like SetNaviConfig, a different scheme forces a fresh fetch; the scheme also goes into
		// the request string as type.
		if (m_nPathScheme != nScheme) {
			m_bReset = true;
			ClearData();
		}
		m_nPathScheme = nScheme;
	}

	public int GetPathScheme() {
		return m_nPathScheme;
	}

	// load navi datas which are from the server
	public void LoadNaviData(MapCoordinate coordinate1, MapCoordinate coordinate2)// coordinate1--start
																// of routeplan;coordinate2--end
																// of routeplan
	{
		// Null coordinates are turned away here.
		if (coordinate1 == null || coordinate2 == null)
			return;
		// During a load only the endpoint references are swapped into the live request, after a
		// backup clone is made once; nothing is fetched.
		if(m_bRunning)
		{
			if(m_poVNaviReqInfoB == null && m_poVNaviReqInfo !=null)
				m_poVNaviReqInfoB = m_poVNaviReqInfo.Clone();
			m_poVNaviReqInfo.m_Coordinate1 = coordinate1;
			m_poVNaviReqInfo.m_Coordinate2 = coordinate2;
			return ;
		}

		// Start and end points that are identical or within 50 of each other discard any current
		// route and report code (0,2) instead of loading.
		int iDistance = GisToolSet.GetLonLatDist(coordinate1, coordinate2);
		m_nSEDistance = iDistance;

		if (coordinate1.x == coordinate2.x && coordinate1.y == coordinate2.y
				|| (Math.abs(iDistance) <= 50)) {
			if (m_poVNaviData != null) {
				m_poVNaviData.VNaviDataFree();
				m_poVNaviData = null;
			}
			MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
			if (mapbase != null)
				mapbase.VNCallBack(0, 2);

			return;
		}

		// Same endpoints as the loaded route with no pending reset: code (0,1) is reported, and in
		// mode 1 or 5 voice guidance restarts on the cached data; other modes fall through to a
		// fresh load.
		if 
		(
				(m_poVNaviReqInfo != null
				&& m_poVNaviReqInfo.m_Coordinate1 != null
				&& m_poVNaviReqInfo.m_Coordinate2 != null
				&& m_poVNaviData != null
				&& m_poVNaviReqInfo.m_Coordinate1.x == coordinate1.x
				&& m_poVNaviReqInfo.m_Coordinate1.y == coordinate1.y
				&& m_poVNaviReqInfo.m_Coordinate2.x == coordinate2.x
				&& m_poVNaviReqInfo.m_Coordinate2.y == coordinate2.y)
				&& !m_bReset
			) {
			MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
			if (mapbase != null)
				mapbase.VNCallBack(0, 1);

			if((5 == m_nMode || 1 == m_nMode) && m_poVNaviData != null) {
				LoadVoiceData();
				return;
			}
		}



		// Copies x and y into the request's existing coordinate objects, so m_Coordinate1 and
		// m_Coordinate2 must already be non-null here.
		m_poVNaviReqInfo.m_Coordinate1.x = coordinate1.x;
		m_poVNaviReqInfo.m_Coordinate1.y = coordinate1.y;
		m_poVNaviReqInfo.m_Coordinate2.x = coordinate2.x;
		m_poVNaviReqInfo.m_Coordinate2.y = coordinate2.y;

		if (m_poVNaviData != null) {
			m_poVNaviData.VNaviDataFree();
			m_poVNaviData = null;
		}
		
		// Code (0,0) tells the map form a load is starting; StartVN4Sound later reports (0,1) on
		// success, (0,3) on failure or (0,6) on cancel.
		MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
		if (mapbase != null)
			mapbase.VNCallBack(0, 0);

		// The flag brackets the whole synchronous load, including the fetch in StartVN4Sound.
		m_bRunning = true;
		StartNavi();
		m_bRunning = false;

	}

	// set a via point of the route
	public void LoadPathData(MapCoordinate PathPoin, int PathPointID) {
		// Only slots 0 to 2 exist; a null point or another index is ignored.
		if (PathPoin != null && PathPointID >= 0 && PathPointID <= 2) {
			// During a load the point goes into the backup request, and the live request keeps its
			// via points.
			if(m_bRunning)
			{
				if(m_poVNaviReqInfoB == null && m_poVNaviReqInfo !=null)
					m_poVNaviReqInfoB = m_poVNaviReqInfo.Clone();
				m_poVNaviReqInfoB.pathPointList[PathPointID] = PathPoin;
				return ;
			}
			if (m_pMaplet == null)
				m_pMaplet = MainInfo.GetInstance().GetMap();
			m_poVNaviReqInfo.pathPointList[PathPointID] = PathPoin;
		}
	}

	public void deletePathData(int PathPointID) {
		// Clearing a slot follows the same running and non-running split as LoadPathData.
		if (PathPointID >= 0 && PathPointID <= 2) {
			if(m_bRunning)
			{
				if(m_poVNaviReqInfoB == null && m_poVNaviReqInfo !=null)
					m_poVNaviReqInfoB = m_poVNaviReqInfo.Clone();
				m_poVNaviReqInfoB.pathPointList[PathPointID] = null;
				return ;
			}
			if (m_pMaplet == null)
				m_pMaplet = MainInfo.GetInstance().GetMap();
			m_poVNaviReqInfo.pathPointList[PathPointID] = null;
		}
	}

	public void deleteAllPathData() {
		// Clears all three via-point slots, in the backup request while a load runs and in the
		// live one otherwise.
		if(m_bRunning)
		{
			if(m_poVNaviReqInfoB == null && m_poVNaviReqInfo !=null)
				m_poVNaviReqInfoB = m_poVNaviReqInfo.Clone();
			for(int i=0;i<3;i++)
			{
				m_poVNaviReqInfoB.pathPointList[i] = null;
			}
			return ;
		}
		if (m_pMaplet == null)
			m_pMaplet = MainInfo.GetInstance().GetMap();
		for(int i=0;i<3;i++)
		{
			m_poVNaviReqInfo.pathPointList[i] = null;
		}
	}

	// load voice datas
	public void LoadVoiceData() {

		StartVoiceNavi();
	}

	// initialize th engine of navi
	boolean InitNaviEngine() {
		// Any existing engine is freed first, so at most one engine exists; returns false when
		// NaviEngineNew gives null.
		if (m_pNaviEngine != null) {
			NaviEngine.NaviEngineFree(m_pNaviEngine);
			m_pNaviEngine = null;
		}
		m_pNaviEngine = NaviEngine.NaviEngineNew();
		return m_pNaviEngine != null;
	}

	public void StartVN4Sound() {

		// Marks that a route load has been entered; this method sets it at both the start and the
		// end of the fetch.
		m_stopLoadroute = true;
		// Does anything only while loading bit 4 is set, which StartNavi sets just before calling
		// here.
		if ((m_nStatus & 4) > 0) {
			// resume position binding
			if (m_poVNaviPosInfo != null) {
				m_poVNaviPosInfo.PositionInfoSetPause(false);
			}
			// free the m_poVNaviData
			if (m_poVNaviData != null) {
				m_poVNaviData.VNaviDataFree();
				m_poVNaviData = null;
			}
		
			
			// When rerouting, pending and current sounds stop, the off-route hint bit is cleared,
			// and position binding and route data reset before the new fetch.
			if ((m_nStatus & 32) > 0) {
				if (m_poSoundPlayer != null) {
					m_poSoundPlayer.VNSoundPlayerStop();
					m_poSoundPlayer.VNSoundPlayerReset();
				}

				if ((m_nStatus & 64) > 0)// stop hint of failing to bind
										// point
					m_nStatus -= 64;

				m_poSoundPlayer.m_nCurrentType = -1;
				m_poVNaviPosInfo.PositionInfoReset();
				ClearData();
			}
			// get the m_poVNaviData
			synchronized(m_bPanthSynflag)
			{
				
				// Blocking fetch of the new route; reNavi tells the engine whether this is a
				// reroute, and GetRouteLayout supplies the query options.
				m_poVNaviData = NaviEngine.NaviEngineGetNaviData(m_poVNaviReqInfo,
					m_pVNaviThread, reNavi, GetRouteLayout());
				if(m_bStopNaviState)
					m_bPanthSynflag.notify();
			}
			m_bReset = false;
			// set the reNavi Flag
			reNavi = false;
			m_stopLoadroute = true;
			// loading was cancelled
			if (m_bStopNaviState) {
				// A stop requested during the fetch ends the load with code (0,6) and discards the
				// stop request.
				m_bRunning = false;
				MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
				m_bStopNaviState = false;

				if (mapbase != null)
					mapbase.VNCallBack(0, 6);

				return;
			}

			// if the received m_poVNaviData is unusable, alert the failure
			if (m_poVNaviData != null) {
			// Usable data needs at least one sub-route, at least two points and a coordinate
			// array; otherwise code (0,3) is reported. Null data returns without a callback.
			if(!(m_poVNaviData.m_nSubNum>0 && m_poVNaviData.m_nPointsNum>1 && m_poVNaviData.m_pCoordinates != null))
			{
				
				MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
				if (mapbase != null)
					mapbase.VNCallBack(0, 3);

				return;
			}
		} else {
			return;
		}

		// The distance table must be built before anything reads m_pCurToEndDis; if that fails,
		// loading ends with no callback.
		if (m_poVNaviData.VNaviDataCalculateDistance() == -1)
			return;

		MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
		if (mapbase != null)
			mapbase.VNCallBack(0, 1); // 加载结束

		// reset
			if ((m_nStatus & 4) > 0)
				m_nStatus -= 4;

			// Modes 2, 3 and 4 stop after loading and do not start voice guidance.
			if (3 == m_nMode
					|| 4 == m_nMode
					|| 2 == m_nMode)
				return;

			// A finished reroute returns to GPS navigation mode before guidance restarts.
			if ((m_nStatus & 32) > 0) // rerouting is finished, back to navi mode
			{
				m_nStatus -= 32;
				m_nMode = 1; // navi mode
			}
			StartVoiceNavi();// start voice navi
		}
	}

	/**
	 * Writes each sub-route's icon, name and sound IDs to the log.
	 */
	void OutRouteInfo() {
		if (m_poVNaviData != null) {

			for (int i = 0; i < m_poVNaviData.m_nSubNum; i++) {
				Route route = new Route();
				route = m_poVNaviData.m_vSubWay.get(i);
				Log.e("navidev", "conID = " + i + " " + route.m_nIconID + " "
						+ route.m_paeName);
				for (int n = 0; n < route.m_nLength; n++) {
					Log.e("navidev", "soundList = " + i + " "
							+ route.m_pSoundList[n]);
				}
			}
		}

	}

	// start navi
	void StartNavi() {
		if (m_poVNaviReqInfo == null) {
			MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
			if (mapbase != null)
				mapbase.VNCallBack(0, 3); //通知地图加载错误
			
			return;
		}

		// The engine is recreated for every load, so no state from the previous route survives.
		if (m_pNaviEngine != null) {
			NaviEngine.NaviEngineFree(m_pNaviEngine);
			m_pNaviEngine = null;
		}

		if (m_pNaviEngine == null)
			InitNaviEngine();
		if (m_pNaviEngine == null) {
			MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
			if (mapbase != null)
				mapbase.VNCallBack(0, 3); // 加载错误

			return;
		}

		// 获取当前定位点坐标
		int nX1 = m_poVNaviReqInfo.m_Coordinate1.x;
		// Loading goes ahead only when the start x is positive; otherwise the method returns
		// without any callback.
		int nY1 = m_poVNaviReqInfo.m_Coordinate1.y;

		// Prompts from the old route stop before the new one is fetched.
		m_poSoundPlayer.VNSoundPlayerStop();

		if (nX1 > 0) {
			// When rerouting, recent GPS history is taken into the start positions as well as the
			// request start.
			if ((m_nStatus & 32) > 0) {
				m_pMaplet = MainInfo.GetInstance().GetMap();
				int nCount = 1;
				// Starting at 1, the count rises by 2 while that history slot is filled; with all
				// five slots filled it goes 1, 3, 5, giving 5 entries.
				for (; nCount < m_mcGPSPoint.length && m_mcGPSPoint[nCount] != null; nCount += 2) {
				}

				// The first nCount-1 history points (newest first) are followed by the request
				// start point as the last entry; with only slot 0 filled, the array holds just the
				// start point.
				MapCoordinate corStartPos[] = new MapCoordinate[nCount];
				for (int nT = 0; nT < nCount - 1; nT++) {
					corStartPos[nT] = m_mcGPSPoint[nT];
				}

				corStartPos[nCount - 1] = new MapCoordinate();
				corStartPos[nCount - 1].x = nX1;
				corStartPos[nCount - 1].y = nY1;

				MapCoordinate pathCoor = new MapCoordinate();
				m_poVNaviReqInfo.PathList.clear();
				// PathList is rebuilt with the indexes of the via-point slots whose x and y are
				// both at least 1.
				for (int i = 0; i < 3; i++) {
					if (m_poVNaviReqInfo.pathPointList[i] == null)
						continue;

					pathCoor.x = m_poVNaviReqInfo.pathPointList[i].x;
					pathCoor.y = m_poVNaviReqInfo.pathPointList[i].y;
					if (pathCoor.x >= 1 && pathCoor.y >= 1) {
						m_poVNaviReqInfo.PathList.add( (i));
					}
				}
			} else {
				MapCoordinate corStartPos[] = { new MapCoordinate() };
				corStartPos[0].x = nX1;
				corStartPos[0].y = nY1;

				m_pMaplet = MainInfo.GetInstance().GetMap();

				MapCoordinate pathCoor = new MapCoordinate();
				m_poVNaviReqInfo.PathList.clear();
				for (int i = 0; i < 3; i++) {
					if (m_poVNaviReqInfo.pathPointList[i] == null)
						continue;

					pathCoor.x = m_poVNaviReqInfo.pathPointList[i].x;
					pathCoor.y = m_poVNaviReqInfo.pathPointList[i].y;
					if (pathCoor.x >= 1 && pathCoor.y >= 1) {
						m_poVNaviReqInfo.PathList.add( (i));
					}
				}
			}

			// Loading bit 4 must be set before StartVN4Sound, which returns at once without it.
			m_nProCounter = 0;
			m_nStatus |= 4;
			StartVN4Sound();
		}
	}

	// suspend
	public void Suspend() {
		// In simulation the timer is cancelled and binding paused; in any mode, Calling marks the
		// player and current playback stops.
		if (5 == m_nMode)
			SimSuspend();
		m_poSoundPlayer.Calling = true;
		if (m_poSoundPlayer.m_poSoundPlayer.IsPlaying())
			m_poSoundPlayer.m_poSoundPlayer.Stop();

	}

	// resume
	public void Resume() {
		 // Clears the Calling mark; in simulation the timer restarts and binding resumes.
		 m_poSoundPlayer.Calling = false;
		if (5 == m_nMode)
			SimResume();
		
	}

	/**
	 * Builds the manoeuvre list for display: a start entry, one entry per sub-route chosen as a
	 * prompt point, and a destination entry.
	 */
	public NaviRouteInfo GetNaviRouteInfo() {
		if (null == m_poVNaviData)
			return null;

		NaviRouteInfo pNaviRouteInfo = new NaviRouteInfo();
		if (null == pNaviRouteInfo)
			return null;

		pNaviRouteInfo.m_nRouteNum = 0;
		pNaviRouteInfo.m_pNaviRoute = null;

		// The distance-to-end table is rebuilt when missing, or when the total is 0, because every
		// entry distance below is a difference of it.
		if (null == m_poVNaviData.m_pCurToEndDis || 0 == m_poVNaviData.m_nDistance)
			m_poVNaviData.VNaviDataCalculateDistance();
		pNaviRouteInfo.m_nTotalDist = m_poVNaviData.m_nDistance; // total distance

		// Holds the sub-route indexes chosen as prompt points; entry 0 is always sub-route 0.
		int pIDTmp[] = new int[m_poVNaviData.m_nSubNum + 1];

		if (pIDTmp != null) {
			// GetRouteInfo,get the length and distance of one route
			pIDTmp[pNaviRouteInfo.m_nRouteNum] = 0;
			pNaviRouteInfo.m_nRouteNum++;

			// The name being tracked changes only when an entry is recorded, while pRoutePre moves
			// every iteration, so a run of same-named segments collapses into one entry.
			Route pRoutePre = m_poVNaviData.m_vSubWay.get(0);
			Route pRouteCur = null;
			String paeName = null;
			if (pRoutePre.m_paeName != null)
				paeName = pRoutePre.m_paeName;

			for (int iTmp = 1; iTmp < m_poVNaviData.m_nSubNum; iTmp++) {
				pRouteCur = m_poVNaviData.m_vSubWay.get(iTmp);
				// A sub-route is skipped when the previous icon is 1 or 27 and the names match (or
				// the current has none), or the previous has no usable sound list; otherwise it is
				// recorded.
				if (null == pRouteCur)
					continue;

				// 合并相同道路
				if ((1 == pRoutePre.m_nIconID || 27 == pRoutePre.m_nIconID)
						&& (pRouteCur.m_paeName == paeName
								|| (pRouteCur.m_paeName != null
										&& paeName != null && pRouteCur.m_paeName
										.equals(paeName)) || (pRouteCur.m_paeName == null && paeName != null))
						|| (27 == pRoutePre.m_nIconID)) {
					// 不作为路线导航点播报
				} else if (0 == pRoutePre.m_nLength
						|| null == pRoutePre.m_pSoundList
						|| (null != pRoutePre.m_pSoundList && 63 == pRoutePre.m_iDirVoice1)
						|| (1 == pRoutePre.m_nLength
								&& null != pRoutePre.m_pSoundList && 63 == pRoutePre.m_pSoundList[0])) {
					// 不作为路线导航点播报
				} else {
					// Records this sub-route's index as the next entry, and its name becomes the
					// one later segments are compared against.
					pIDTmp[pNaviRouteInfo.m_nRouteNum] = iTmp;
					pNaviRouteInfo.m_nRouteNum++;

					if (pRouteCur.m_paeName != null) {
						paeName = pRouteCur.m_paeName;
					} else {
						paeName = null;
					}
				}

				pRoutePre = pRouteCur;
			}

			// to the destination stage 
			pNaviRouteInfo.m_nRouteNum++;

			//fill the content of navirouteinfo
			pNaviRouteInfo.m_pNaviRoute = new NaviRoute[pNaviRouteInfo.m_nRouteNum + 1];

			if (null == pNaviRouteInfo.m_pNaviRoute) {
				pIDTmp = null;
				FreeNaviRouteInfo(pNaviRouteInfo);
				return null;
			}

			// Example: 5 sub-routes with indexes 2 and 4 recorded give pIDTmp {0,2,4} and
			// m_nRouteNum 4: start, sub-route 2, sub-route 4, destination. The array has 5 slots
			// and the last stays null.
			for (int iTmp = 0; iTmp < pNaviRouteInfo.m_nRouteNum; iTmp++) {
				NaviRoute pnrNaviRoute = new NaviRoute();
				pNaviRouteInfo.m_pNaviRoute[iTmp] = pnrNaviRoute;

				Route pRouteCurr;
				Route pRouteLast;
				Route pRouteNext;
				
				// the points of start,pass and end
				if (iTmp == 0) {
					// Start entry: the request start point, direction 501 and distance 0.
					pnrNaviRoute.m_paeRouteName = new String("出发地");
					pnrNaviRoute.m_corEndPoint = new MapCoordinate();
					pnrNaviRoute.m_corEndPoint.x = m_poVNaviReqInfo.m_Coordinate1.x;
					pnrNaviRoute.m_corEndPoint.y = m_poVNaviReqInfo.m_Coordinate1.y;
					pnrNaviRoute.m_nRouteDir = 501;
					pnrNaviRoute.m_nRouteDist = 0;
					pnrNaviRoute.m_nRouteId = 0;
					if (m_poVNaviData.m_vSubWay.get(0).m_pSoundList != null)
						pnrNaviRoute.m_nSoundPlayer=new int[m_poVNaviData.m_vSubWay.get(0).m_pSoundList.length];
					// The entry's sound array ends up referring to sub-route 0's own list, so the
					// entry and the route share one array.
					pnrNaviRoute.m_nSoundPlayer = m_poVNaviData.m_vSubWay.get(0).m_pSoundList;

					
				} else if (iTmp + 1 < pNaviRouteInfo.m_nRouteNum) {
					// A middle entry takes its name and end point from the recorded sub-route, and
					// its direction icon and sounds from the sub-route just before it.
					pRouteCurr = m_poVNaviData.m_vSubWay.get(pIDTmp[iTmp - 1]);
					pRouteLast = m_poVNaviData.m_vSubWay.get(pIDTmp[iTmp] - 1);
					pRouteNext = m_poVNaviData.m_vSubWay.get(pIDTmp[iTmp]);

					if (pRouteNext.m_paeName != null && pRouteNext.m_paeName.length() != 0)
						pnrNaviRoute.m_paeRouteName = new String(pRouteNext.m_paeName);
					else 
						pnrNaviRoute.m_paeRouteName = new String("无名路");

					pnrNaviRoute.m_corEndPoint = new MapCoordinate();
					pnrNaviRoute.m_corEndPoint.x = m_poVNaviData.m_pCoordinates[pRouteNext.m_nStartPoint].x;
					pnrNaviRoute.m_corEndPoint.y = m_poVNaviData.m_pCoordinates[pRouteNext.m_nStartPoint].y;
					pnrNaviRoute.m_nRouteId = pRouteNext.m_nStartPoint;

					pnrNaviRoute.m_nRouteDir = (short) pRouteLast.m_nIconID;

					pnrNaviRoute.m_nSoundPlayer=new int[pRouteLast.m_pSoundList.length];
					pnrNaviRoute.m_nSoundPlayer = pRouteLast.m_pSoundList;

					// Distance between the starts of the previous and current recorded sub-routes;
					// for example, 3000 to go at one and 1200 at the other gives 1800.
					pnrNaviRoute.m_nRouteDist = m_poVNaviData.m_pCurToEndDis[pRouteCurr.m_nStartPoint]
							    		- m_poVNaviData.m_pCurToEndDis[pRouteNext.m_nStartPoint];

				} else {
					// The destination entry uses the last route point and direction 502, and its
					// distance is what remains from the last recorded sub-route's start.
					pRouteCurr = m_poVNaviData.m_vSubWay.get(pIDTmp[iTmp - 1]);

					pnrNaviRoute.m_paeRouteName = new String("目的地");

					pnrNaviRoute.m_corEndPoint = new MapCoordinate();
					pnrNaviRoute.m_corEndPoint.x = m_poVNaviData.m_pCoordinates[m_poVNaviData.m_nPointsNum - 1].x;
					pnrNaviRoute.m_corEndPoint.y = m_poVNaviData.m_pCoordinates[m_poVNaviData.m_nPointsNum - 1].y;
					pnrNaviRoute.m_nRouteId = m_poVNaviData.m_nPointsNum - 1;

					pnrNaviRoute.m_nRouteDir = 502;

					if (m_poVNaviData.m_vSubWay.get(pIDTmp[iTmp - 1]).m_pSoundList != null)
						pnrNaviRoute.m_nSoundPlayer = new int[m_poVNaviData.m_vSubWay.get(
								pIDTmp[iTmp - 1]).m_pSoundList.length];
					pnrNaviRoute.m_nSoundPlayer = m_poVNaviData.m_vSubWay.get(pIDTmp[iTmp-1]).m_pSoundList;
					pnrNaviRoute.m_nRouteDist = m_poVNaviData.m_pCurToEndDis[pRouteCurr.m_nStartPoint];

				}

				}

		} else {
			FreeNaviRouteInfo(pNaviRouteInfo);
			pNaviRouteInfo = null;
		}

		

		return pNaviRouteInfo;
	}

	public void FreeNaviRouteInfo(NaviRouteInfo pNaviRouteInfo) {
		// Clears only the names and the array reference; the loop expects m_nRouteNum non-null
		// entries.
		if (null == pNaviRouteInfo || null == pNaviRouteInfo.m_pNaviRoute)
			return;

		for (int i = 0; i < pNaviRouteInfo.m_nRouteNum; i++) {
			if (pNaviRouteInfo.m_pNaviRoute[i].m_paeRouteName != null) {
				pNaviRouteInfo.m_pNaviRoute[i].m_paeRouteName = null;
			}
		}

		pNaviRouteInfo.m_pNaviRoute = null;
		return;
	}

	// start voice navi
	public void StartVoiceNavi() {
		
		// Turns on voice guidance for the loaded route and resets the near-end and arrival prompt
		// counters for the new session.
		if (m_poVNaviData != null) {
			m_poVNaviData.m_bVoiceReady = true;
			m_nStatus |= 1;

			m_nVNaviNearEndCount = 0;
			m_nVNaviEndCount = 0;

			if ((m_nStatus & 64) > 0)
				m_nStatus -= 64;

			// set pause flag
			if (m_bStopNaviState) {
				m_bStopNaviState = false;
			} else {

				// On a fresh start, a two-entry ahead list is built for the start prompt; on a
				// reroute, the flag below is set instead so SetCurrentPos can repeat the current
				// intersection.
				if ((m_nStatus & 32) == 0)// not rerouting
				{
					m_poVNaviData.m_nAheadVoiceLength = 0;
					// voice of start navi
					m_poVNaviData.m_pnAheadSoundList[m_poVNaviData.m_nAheadVoiceLength] = 289;
					m_poVNaviData.m_nAheadVoiceLength++;
					// the end of voice 
					m_poVNaviData.m_pnAheadSoundList[m_poVNaviData.m_nAheadVoiceLength] = 10000;
					m_poVNaviData.m_nAheadVoiceLength++;
					// start navi sound 
					if (!m_bFirstSound) {
						// The start prompt plays once per session; StopVNavi clears m_bFirstSound
						// only when it is not rerouting.
						m_poSoundPlayer.VNSoundPlayerStart(
								43,
								m_poVNaviData.m_pnAheadSoundList,
								m_poVNaviData.m_nAheadVoiceLength, -1, -1, -1);
						m_bFirstSound = true;
					}
				} else {
					m_bRenvFirst = true;
				}

				// The simulation timer starts only in mode 5.
				if (1 != m_nMode
						&& 5 == m_nMode) {
					SimStart();// start sim navi
				}

				if ((m_nStatus & 32) > 0)// clear the rerouting flag
					m_nStatus -= 32;
			}
		}
	}

	// @brief set the value of current position
	public void SetCurrentPos(MapCoordinate newCoordinate) {
		
		// Fixes are ignored while rerouting, while loading and while StopVNavi runs.
		if ((m_nStatus & 32) > 0 || (m_nStatus & 4) > 0 || m_bStop)
			return;

		if (m_poNaviInfo ==null )
			m_poNaviInfo = new NaviInfo();

		// add the distance from the start point to the first GPS point
		if (0 == m_nmcCurPos && 1 == m_nmcCount) {
			// Adds the straight distance from the request start to the first fix to both the total
			// and the passed distance.
			int nTmp = GisToolSet
					.GetLonLatDist(m_poVNaviReqInfo.m_Coordinate1, newCoordinate);
			m_nTotalDistance += nTmp;
			m_nPassDistance += nTmp;
		}

		// add the latest coordinates of gps points
		int nCountT = 4;
		// Shifts at most four slots; with two fixes stored, nCountT is 1, so slot 1 takes slot 0
		// and the new fix goes in slot 0.
		if (5 > m_nmcCount)
			nCountT = m_nmcCount - 1;
		for (int i = nCountT; i > 0; i--) {
			m_mcGPSPoint[i] = m_mcGPSPoint[i - 1];
			m_nmcTime[i] = m_nmcTime[i - 1];
		}
		m_mcGPSPoint[0] = newCoordinate;
		m_nmcTime[0] = System.currentTimeMillis();
		m_nmcCount++;

		// return if navi is not started
		if (m_poVNaviPosInfo.m_bPaused || (m_nStatus & 4) != 0
				|| null == m_poVNaviData)
			return;

		// History is updated even when binding is paused or no route exists; the steps below need
		// an active route.
		int iReNaviCount = 2;//偏航二次重新算路
		int iOutRoadCount = 1;//偏航一次偏航提示 
		// Binding snaps the fix onto the route and updates the route ID, point ID, bind status and
		// bound coordinate in m_poVNaviPosInfo.
		m_poVNaviPosInfo.PositionInfoBind(m_poVNaviData, newCoordinate, m_nMode);

		// the point is bound to the route
		if (m_poVNaviPosInfo.PositionInfoIsBinded()) {
			m_nCountFailed = 0;

			m_bfirstBind = true;
			m_poVNaviPosInfo.m_nRIDPre = m_poVNaviPosInfo.m_nRID;
		
			// Remaining distance is the table value at the bound point ID plus the gap from that
			// point to the bound position; for example, 2500 plus 40 gives 2540.
			if (m_poVNaviData.m_pCurToEndDis == null)
				m_poVNaviData.m_nDisLeft = m_poVNaviData.m_nDistance;
			else {
				int m_iFirstDis;
				// judge whether bindCoordinate is in the array of point
				if (m_poVNaviPosInfo.m_nPointID < m_poVNaviData.m_nPointsNum) {
					// Only this index check guards m_pCoordinates; past the last point, the
					// remaining distance is just the gap to the final point.
					m_iFirstDis = GisToolSet
							.GetLonLatDist(
									m_poVNaviData.m_pCoordinates[m_poVNaviPosInfo.m_nPointID],
									m_poVNaviPosInfo.m_bindCoordinate);
					m_poVNaviData.m_nDisLeft = (m_poVNaviData.m_pCurToEndDis[m_poVNaviPosInfo.m_nPointID] + m_iFirstDis);
				} else {
					m_iFirstDis = GisToolSet
							.GetLonLatDist(
									m_poVNaviData.m_pCoordinates[m_poVNaviData.m_nPointsNum - 1],
									m_poVNaviPosInfo.m_bindCoordinate);
					m_poVNaviData.m_nDisLeft = m_iFirstDis;
				}
				
			}
					
			// whether it is near or at the end point (judge by bindstatus)
			switch (m_poVNaviPosInfo.m_nBindStatus) {
			// This bind status returns at once, without prompts or the GUI callback.
			case 17:
				return;
				
			// The near-end prompt plays once per session because the counter is reset only in
			// StartVoiceNavi and StopVNavi.
			case 26:
				// 即将到达目的地
				if (m_nVNaviNearEndCount == 0) {
					m_nVNaviNearEndCount++;
					m_poSoundPlayer.VNSoundPlayerStart(
							91, null, -1, -1, -1,
							-1);
				}

				break;
				
			// The arrival prompt plays once and pauses binding; when it finishes, SoundPlayCB sees
			// status 24 and sends the stop event.
			case 24:
				// 到达目的地
				m_nVNaviEndCount++;
				if (m_nVNaviEndCount == 1) {
					m_poSoundPlayer.VNSoundPlayerStart(
							14, null, -1, -1, -1,
							-1);
					m_poVNaviPosInfo.PositionInfoSetPause(true);
				}

			
				break;
				
			default:
				break;
				
			}

			// clear the hint flag of failing to bind point
			if ((m_nStatus & 64) > 0) {
				// The first good bind after an off-route hint clears the hint, and stops its sound
				// unless the arrival prompt is playing.
				m_nStatus -= 64;

				if (24 != m_poVNaviPosInfo.m_nBindStatus)
					m_poSoundPlayer.VNSoundPlayerStop();
			}

			// fill the navi information for display
			boolean bSetInfoSuc = SetVNInfo();

			// The start angle for smoothing is saved only outside a smoothed turn, so a turn moves
			// from a fixed angle.
			if (!m_rotationState)
				m_lastAngle = (short) m_poNaviInfo.m_iAngle;

			if (bSetInfoSuc) {
				boolean bPromptRegular = true;
		
				// after rerouting, prompt the current intersection again if it is unchanged
				if (m_bRenvFirst && m_nPreDis < m_poVNaviPosInfo.m_nLength // if littler distance into the intersection
						&& m_poVNaviPosInfo.m_nRID < m_poVNaviData.m_nSubNum-1) {

					// After a reroute, when the distance to the manoeuvre has grown past the
					// stored snapshot and the icon is unchanged, the current intersection is
					// announced again with sound 308 instead of the regular prompt.
					Route pRoute = GetRouteObj(m_poVNaviPosInfo.m_nRID);
					Route pRouteN = GetRouteObj(m_poVNaviPosInfo.m_nRID+1);
					if (pRoute != null && pRouteN!=null && m_nPreIconID == pRoute.m_nIconID){
						bPromptRegular = false;
						m_poSoundPlayer.VNSoundPlayerStart(
								308,
								pRoute.m_pSoundList, pRoute.m_nLength,
								m_poVNaviPosInfo.m_nLength,
								m_poVNaviPosInfo.m_nRID, -1);
					}
				}

				// Regular prompt
				ResetPreList(m_poVNaviPosInfo.m_nRID);
				// ResetPreList just above also cleared m_bRenvFirst, so the repeat announcement
				// can happen only on the first bound fix after a reroute.
				if (bPromptRegular && m_poVNaviData.m_bVoiceReady){
					PlaySound();
				}
			}

			//notify GUI the current position or state
			MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
			if (mapbase != null)
				mapbase.VNCallBack(1, 1);
		} else {
			// Every unbound fix counts towards the off-route thresholds.
			m_nCountFailed++;
		}

		// The first failure raises the off-route hint and reports code (1,2).
		if (m_nCountFailed == iOutRoadCount) {

			m_nStatus |= 64;
			MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
			if (mapbase != null)
				mapbase.VNCallBack(1, 2);

			return;
		} else if (m_nCountFailed >= iReNaviCount
				&& m_poVNaviPosInfo.PositionInfoIsFailed()) {

			// reset reNavi flag as true
			m_poVNaviData.m_bVoiceReady = false;
			// A reroute turns voice off, marks reNavi for the next fetch and pauses binding; bit
			// 32 is set only if a callback exists, and while it is set all later fixes are
			// ignored.
			reNavi = true;
			m_poVNaviPosInfo.PositionInfoSetPause(true);
			m_nCountFailed = 0;

			MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
			if (mapbase != null) {
				mapbase.VNCallBack(1, 3);
				
				m_nStatus |= 32;
			}

			return;
		}

	}

	// start sim navi
	void SimStart() {
		if (5 == m_nMode) {


			// Starting simulation resets the step to the level 0 value and resumes movement; the
			// point generator is created only when none exists.
			nSimStepDis = 1;
			simRunState = true;
			if (m_pPointGener == null && m_poVNaviData != null)
				m_pPointGener = new PointGener(m_poVNaviData);

			SimTimerStart();//beginning the timer of sim point
		}
	}

	// sim points callback
	public void SimTimer() {

		// Runs on each simulation timer tick; nothing happens until a point generator exists.
		if (m_pPointGener != null) {
			// While StopVNavi runs, the tick only wakes SimTimerCancel, which waits on the timer
			// object.
			if (m_bStop) {
				if (m_poSimTimer != null) {
					synchronized (m_poSimTimer) {
						m_poSimTimer.notify();// wake up the thread waiting
													// in SimTimerCancel
					}
				}
			} else {
				MapCoordinate nextcoor = null;
				// The step is set on every tick, so speed changes take effect on the next tick.
				m_pPointGener.PointGenerSetStep(m_nSimStep * nSimStepDis);

				switch (SimStatus) {
				case 0:// start
					// When paused or during a smoothed turn, the next point is requested with a
					// step of 0.
					if (simRunState == true && !m_rotationState) {
						nextcoor = m_pPointGener.PointGenerGetNextPoint();
					} else {
						int step = 0;
						m_pPointGener.PointGenerSetStep(m_nSimStep * step);
						nextcoor = m_pPointGener.PointGenerGetNextPoint();
					}
					break;
				// A jump is done once, then SimStatus goes back to 0; with simRunState still
				// false, later ticks use step 0.
				case 1:// next sim point position
					nextcoor = m_pPointGener.PointGenerGetNextSoundPoint();
					SimStatus = 0;
					break;
				case 2:// pre sim point position
					nextcoor = m_pPointGener.PointGenerGetPreSoundPoint();
					SimStatus = 0;
					break;
				}

				// When no point comes back, SimStop cancels the timer and frees the generator,
				// unless SimStatus is 2, in which case simulation restarts.
				if (null == nextcoor) {
					if (SimStatus == 2) {
						SimStatus = 0;
						nSimStepDis = 0;
						SimStart();
					} else
						SimStop();
				} else
					SetCurrentPos(nextcoor);
			}
		}
	}

	// sim speed
	public void Selectsimspeed(int i) {

		// Levels 0 to 3 map to step multipliers 1, 2, 4 and 8; any other value changes nothing
		// here.
		switch (i) {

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
		// Saved after the switch, so an unknown level stores whatever step is current.
		simSpeedSave = nSimStepDis;
	}

	public void SelectsimNextSound() {

		// Zero step with running off: one jump to the next sound point on the next tick, then the
		// position holds.
		nSimStepDis = 0;
		SimStatus = 1;
		simRunState = false;
		
	}

	public void SelectsimPause() {

		nSimStepDis = 0;
		SimStatus = 0;
		simRunState = false;

	}

	public void SelectsimStart() {
		// simSpeedSave is written only by Selectsimspeed. If no speed was ever chosen it holds the
		// level 0 step, so resuming runs at level 0.
		nSimStepDis = simSpeedSave;
		SimStatus = 0;
		simRunState = true;
	}

	public void SelectsimPreSound() {
		
		nSimStepDis = 0;
		SimStatus = 2;
		simRunState = false;

	}

	public boolean simRunState() {
		return simRunState;
	}

	public int simspeedlever() {
		// Returns simRunSpeed when it is 0 to 3, otherwise -1.
		int simLever = simRunSpeed == 0 ? 0 : simRunSpeed == 1 ? 1 : simRunSpeed == 2 ? 2 : simRunSpeed == 3 ? 3 : (-1);
		return simLever;
	}
	/**
	 * @brief 获取导航剩余时间
	 * */
		public int getNaviSpeed() {
			// Remaining distance divided by bindDistance; getHour, getMinute and getSecond treat
			// the result as seconds.
			int naviSpeed = (int) (m_poVNaviData.m_nDisLeft/(m_poVNaviPosInfo.bindDistance));
			return naviSpeed;
		}
	/**
	 * @brief 获取小时
	 * */
		public int getHour() {
			int Htime = getNaviSpeed()/3600 ;
			return Htime;
		}

	/**
	 * @brief 获取分钟
	 * */
		public int getMinute() {
			// For example, 7265 gives 2 hours, 1 minute (7265 % 3600 = 65, / 60 = 1) and 5
			// seconds.
			int minute = getNaviSpeed()%3600/60 ;
			return minute;
		}
	/**
	 * @brief 获取秒数
	 * */
		public int getSecond() {
			int second = (getNaviSpeed()%3600)%60 ;
			return second;
		}
		
	/**
	 * @brief 终点剩余距离
	 * */
		public int bindToEndLineDis(){
			int count = m_poVNaviData.m_nPointsNum;
			// A straight line from the bound position to the last route point, not a distance
			// along the route.
			int dis = GisToolSet.GetLonLatDist(m_poVNaviData.m_pCoordinates[count-1], m_poVNaviPosInfo.m_bindCoordinate);
			return dis;
		}
	
	public void selectNetAddress(String netAddress){
		m_pVNaviThread.selectAddress = netAddress;
	}
	
	// suspend simNavi
	void SimSuspend() {
		// Does nothing until a point generator exists.
		if (m_pPointGener != null) {
			if (m_poSimTimer != null)
				SimTimerCancel();

			m_poVNaviPosInfo.PositionInfoSetPause(true);
		}
	}

	// resume to simNavi
	void SimResume() {
		if (m_pPointGener != null) {
			if (m_poSimTimer != null)
				SimTimerCancel();

			m_poVNaviPosInfo.PositionInfoSetPause(false);
			SimTimerStart();//beginning the timer of sim point
		}
	}

	// stop simNavi
	void SimStop() {
		// The timer is cancelled before the generator is freed so that no tick uses it afterwards.
		if (m_pPointGener != null) {
			if (m_poSimTimer != null) {
				SimTimerCancel();
			}

			if (m_pPointGener != null) {
				m_pPointGener.PointGenerFree();
				m_pPointGener = null;
			}
		}
	}

	// set step of simNavi
	public void SimSetStep(int nStep) {
		if (nStep > 0)
			m_nSimStep = nStep;
	}

	public int SimGetStep() {
		return m_nSimStep;
	}

	/**
	 * Jumps forward point by point, or back by sound point, feeding each position to SetCurrentPos
	 * until the player holds a non-empty sound list, then restarts the timer.
	 */
	boolean SimSeek(boolean bNext) {
		if (m_pPointGener == null || 5 != m_nMode)
			return false;

		SimTimerCancel();
		if (m_poSoundPlayer != null) {
			if (m_poSoundPlayer.VNSoundPlayerIsPlaying())
				m_poSoundPlayer.VNSoundPlayerStop();
		}
		m_pPointGener.PointGenerSetStep(m_nSimStep * nSimStepDis);

		MapCoordinate nextcoor;
		do {
			if (bNext) {
				nextcoor = m_pPointGener.PointGenerGetNextPoint();
			} else {
				nextcoor = m_pPointGener.PointGenerGetPreSoundPoint();
			}

			// Running off the end going forward stops simulation and returns false; running past
			// the start going back restarts simulation and returns true.
			if (nextcoor == null) {
				if (bNext) {
					SimStop();
					return false;
				} else {
					SimStart();
					return true;
				}
			}

			SetCurrentPos(nextcoor);
		} while (m_poSoundPlayer.m_pnSoundIDList == null
				|| m_poSoundPlayer.m_pnSoundIDList.length == 0);

		SimTimerStart();
		return true;
	}

	// open the timer of sim
	void SimTimerStart() {
		// At most one simulation timer exists; an old one is cancelled first.
		if (m_poSimTimer != null) {
			SimTimerCancel();
		}
		if (m_poVNaviData != null && m_poVNaviData.m_nSubNum > 0) {
			try {
				// A daemon timer whose first tick comes after 2000 ms, then one every 100 ms; it
				// starts only for routes with sub-routes.
				m_poSimTimer = new Timer(true);
				m_poSimTimer.schedule(new TimerTaskSimNavi(this), 2000,
						100);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	// cancel the timer of GPS sim
	void SimTimerCancel() {
		
		if (m_poSimTimer != null) {
			synchronized (m_poSimTimer) {
				try {
					m_poSimTimer.cancel();
					// Waits up to 1000 ms for SimTimer's notify during a stop; the field is
					// cleared in every case.
					m_poSimTimer.wait(1000);
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					m_poSimTimer = null;
				}
			}
		}
	}

	/**
	 * set value of navi information according to the location of user
	 * 
	 */
	boolean SetVNInfo() {
		// Fills m_poNaviInfo from the current binding: the next manoeuvre's name, direction and
		// distance, the remaining distance, images and the heading angle. Returns false when no
		// length can be computed.
		if (m_poVNaviPosInfo == null)
			return false;

		if (m_poNaviInfo == null)
			m_poNaviInfo = new NaviInfo();
		else
			ClearNaviInfo(m_poNaviInfo);// reset the navi information
		// GetLength next computes m_nLength, the distance from the bound position to the next
		// voiced sub-route.
		m_poNaviInfo.ResetVNInfo();

		// calculate the distanceTotheNextGo and set the turn value
		if (!GetLength()) {
			return false;
		} else {

			Route poRoute = null;
			int nDir = 1;
			String paeName = null;
			boolean bIntersect = false;
			// Gives -1 once on the second-to-last or last sub-route, and the direction then
			// becomes the destination value 502.
			int nNextRID = GetNextRouteID();
			int nDis = m_poVNaviPosInfo.m_nLength;

			if (nNextRID > 0)// not in the last route already
			{
				Route poRoute1 = GetRouteObj(nNextRID - 1);
				poRoute = GetRouteObj(nNextRID);
				paeName = GetNextRouteName(nNextRID - 1);
				nDir = poRoute1.m_nIconID;

				// When the next guided sub-route is more than one ahead, the table gap between the
				// following sub-route's start and the guided one's start is added; for example,
				// 300 + 5000 - 4200 = 1100.
				if (nNextRID > m_poVNaviPosInfo.m_nRID + 1) {
					Route pRouteTmp = GetRouteObj(m_poVNaviPosInfo.m_nRID + 1);
					nDis = nDis
							+ m_poVNaviData.m_pCurToEndDis[pRouteTmp.m_nStartPoint]
							- m_poVNaviData.m_pCurToEndDis[poRoute.m_nStartPoint];
				}
			} else if (-1 == nNextRID) {// in the last route already

				nDir = 502;
				nDis = m_poVNaviData.m_nDisLeft;
			}

			if (null != m_poNaviInfo) {
				// Camera speed comes from the current sub-route's sound list, and the camera
				// distance is the same m_nLength.
				m_poNaviInfo.m_nSpeedCamera = GetRouteCamSpeed(m_poVNaviPosInfo.m_nRID);
				m_poNaviInfo.m_nDisToCamera = m_poVNaviPosInfo.m_nLength;
			}

			// if name is null,set it as goto of the destination
			if (null == paeName) {
				// With no name for the next road, the next route's own name is used, or a
				// placeholder label, or the destination label when there is no next route.
				if (null != poRoute) {
					if (null != poRoute.m_paeName)
						paeName = new String(poRoute.m_paeName);
					else
						paeName = new String("无名路");
				} else
					paeName = new String("目的地");
			}

			StringBuffer szStr; // distance left
			StringBuffer szStr1; // dis to the next interactor
			String paeDisLeft;
			String paeDistance;
			int nDisLeft = m_poVNaviData.m_nDisLeft;
			int nDisToNext = nDis;
			
			// Under 1000 the value shows as whole metres; otherwise as km with at most one
			// decimal.
			if (nDisLeft < 1000) {
				szStr = new StringBuffer();
				szStr.append(nDisLeft);
				szStr.append("m");
			} else {
				// Examples: 2345 becomes 2.3km, 2360 becomes 2.4km (60 rounds the tenth up), 2980
				// becomes 3km (remainder over 950) and 3030 becomes 3km (remainder 50 or less).
				nDisLeft /= 1000;
				szStr = new StringBuffer();
				if (m_poVNaviData.m_nDisLeft % 1000 > 950)
					nDisLeft += 1;

				szStr.append(nDisLeft);

				if (m_poVNaviData.m_nDisLeft % 1000 <= 950
						&& m_poVNaviData.m_nDisLeft % 1000 > 50) {
					// not < 100
					int nNum = m_poVNaviData.m_nDisLeft % 1000;
					int nNm = nNum / 100;
					if (nNum % 100 > 50)
						nNm += 1;

					szStr.append(".");
					szStr.append(nNm);
				}

				szStr.append("km");
			}
			paeDisLeft = szStr.toString();

			// The same formatting, applied to the distance to the next manoeuvre.
			if (nDisToNext < 1000) {
				szStr1 = new StringBuffer();
				szStr1.append(nDisToNext);
				szStr1.append("m");
			} else {
				nDisToNext /= 1000;
				szStr1 = new StringBuffer();
				if (nDis % 1000 > 950)
					nDisToNext += 1;

				szStr1.append(nDisToNext);

				if (nDis % 1000 <= 950 && nDis % 1000 > 50) {
					// not < 100
					int nNum = nDis % 1000;
					int nNm = nNum / 100;
					if (nNum % 100 > 50)
						nNm += 1;

					szStr1.append(".");
					szStr1.append(nNm);
				}

				szStr1.append("km");
			}
			paeDistance = szStr1.toString();

			// A manoeuvre counts as an intersection within 200 of it, unless the direction icon is
			// 1.
			if (nDis < 200 && 1 != nDir)
				bIntersect = true;

			if (null != m_poNaviInfo) {
				m_poNaviInfo.m_nID = (short) nDir;
				m_poNaviInfo.m_nBGImgID = 0;
				m_poNaviInfo.m_pszArrowImgID = null;
				m_poNaviInfo.m_iRouteKind = 0;
				int nx1, ny1, nx2, ny2;
				Route pCurRoute = GetRouteObj(m_poVNaviPosInfo.m_nRID);

				if (null != pCurRoute) {
					// Junction and arrow images are shown only within 300 of the manoeuvre.
					if (m_poVNaviPosInfo.m_nLength <= 300) {
						m_poNaviInfo.m_nBGImgID = pCurRoute.m_iImageNo;
						m_poNaviInfo.m_pszArrowImgID = pCurRoute.m_szArrowImageName;
					}
					m_poNaviInfo.m_iRouteKind = (byte) pCurRoute.m_iKind;

					if (pCurRoute.m_paeName != null)
						m_poNaviInfo.m_paestrCurRName = new String(pCurRoute.m_paeName);
					else
						m_poNaviInfo.m_paestrCurRName = new String(
								"无名路");
				}

				if (1 == m_poNaviInfo.m_nID)
					bIntersect = false;
				m_poNaviInfo.m_bIntersect = bIntersect;

				if (paeName != null) {
					m_poNaviInfo.m_paestrInfo1 = paeName;
				}
				if (paeDistance != null) {
					m_poNaviInfo.m_paestrInfo2 = paeDistance;
				}

				if (paeDisLeft != null) {
					m_poNaviInfo.m_paestrDisLeft = paeDisLeft;
				}

				// compute the angle
				if (m_poVNaviPosInfo.m_nPointID == 0) {
					// Heading at point 0 runs from the bound position to the first point, past the
					// end it runs to the last point, and otherwise it follows the route segment
					// that ends at the bound point ID.
					nx1 = m_poVNaviPosInfo.m_bindCoordinate.x;
					ny1 = m_poVNaviPosInfo.m_bindCoordinate.y;
					nx2 = m_poVNaviData.m_pCoordinates[m_poVNaviPosInfo.m_nPointID].x;
					ny2 = m_poVNaviData.m_pCoordinates[m_poVNaviPosInfo.m_nPointID].y;
				} else if (m_poVNaviPosInfo.m_nPointID >= m_poVNaviData.m_nPointsNum) {
					nx1 = m_poVNaviPosInfo.m_bindCoordinate.x;
					ny1 = m_poVNaviPosInfo.m_bindCoordinate.y;
					nx2 = m_poVNaviData.m_pCoordinates[m_poVNaviData.m_nPointsNum - 1].x;
					ny2 = m_poVNaviData.m_pCoordinates[m_poVNaviData.m_nPointsNum - 1].y;
				} else {
					nx1 = m_poVNaviData.m_pCoordinates[m_poVNaviPosInfo.m_nPointID - 1].x;
					ny1 = m_poVNaviData.m_pCoordinates[m_poVNaviPosInfo.m_nPointID - 1].y;
					nx2 = m_poVNaviData.m_pCoordinates[m_poVNaviPosInfo.m_nPointID].x;
					ny2 = m_poVNaviData.m_pCoordinates[m_poVNaviPosInfo.m_nPointID].y;
				}

				double m_dAngle = PubFunction.GetLineAngle(nx1, ny1, nx2, ny2);
				m_poNaviInfo.m_iAngle = (short) m_dAngle;

			

				// smooth the rotation of the arrow in sim navi
				if (5 == m_nMode) {
					// A change of more than 15 and less than 345 degrees is shown in ten steps
					// from the saved angle; for example, 10 to 90 gives 18 at step 1 and 90 at
					// step 10, and step 11 ends the turn.
					if (Math.abs(m_poNaviInfo.m_iAngle - m_lastAngle) > 15
							&& Math.abs(m_poNaviInfo.m_iAngle - m_lastAngle) < 345
							&& m_RotationCount <= 10 && m_RotationCount >= 1) {
						m_poNaviInfo.m_iAngle = (short)getAngle(m_lastAngle,(short) m_poNaviInfo.m_iAngle, m_RotationCount);
						m_RotationCount++;
						m_rotationState = true;
					} else {
						m_rotationState = false;
						m_RotationCount = 1;
					}
				}
			}
		}

		return true;
	}

	public void PlaySoundWithID(int nSID) {
		if (m_poSoundPlayer != null)
			m_poSoundPlayer.VNSoundPlayerStart(nSID, null, -1, -1, -1, -1);
	}

	// broadcast the sound of navi
	void PlaySound() {
		// Prompts need m_nStatus to be exactly 1, so a pending hint, load or reroute bit blocks
		// them.
		if (null == m_poVNaviPosInfo || null == m_poVNaviData
				|| 1 != m_nStatus
				|| !m_poVNaviData.m_bVoiceReady)
			return;

		PositionInfo poPosInfo = m_poVNaviPosInfo;

		// Bind statuses 25 and 27 are passed over without a prompt.
		Route poRoute = GetRouteObj(poPosInfo.m_nRID);
		if (null == poRoute || (25 == m_poVNaviPosInfo.m_nBindStatus)
				|| (27 == m_poVNaviPosInfo.m_nBindStatus))
			return;

		// nKind property
		if (9 == poRoute.m_iKind && 18 == poRoute.m_iProperty) {// the
																// current
																// route
																// is
																// ferry
																// 轮渡
			if (poPosInfo.m_nRID > m_poSoundPlayer.m_nRouteID)
				m_poSoundPlayer.VNSoundPlayerStart(307,
						null, -1, -1, poPosInfo.m_nRID, -1);
		} else {
			// Type 1 is passed when the next road's name is missing from the display info and the
			// current route is neither icon 1 nor the last sub-route.
			int nType = -1;

			// 在下一条路上设置语音名前缀
			if (poRoute.m_nIconID != 1
					&& poPosInfo.m_nRID + 1 < m_poVNaviData.m_nSubNum

					&& (m_poNaviInfo == null || (m_poNaviInfo != null && m_poNaviInfo.m_paestrInfo1 == null)))
				nType = 1;

			// The rest reminder is tried only when no regular prompt started and the passed
			// distance has reached m_nTRDistance.
			if (!m_poSoundPlayer.VNSoundPlayerStart(
					-1,
					poRoute.m_pSoundList,
					poRoute.m_nLength,
					poPosInfo.m_nLength,
					poPosInfo.m_nRID,
					nType)
					&& m_nTRDistance > 0 && m_nTRDistance <= m_nPassDistance) // remind
																				// take
																				// a
																				// rest
			{
				// Only in GPS mode; the passed distance then restarts from 0 for the next
				// reminder.
				if (1 == m_nMode) {

					m_poSoundPlayer.VNSoundPlayerStart(
							310, null, -1, -1, -1, -1);
					m_nPassDistance = 0;
				}
			}

		}
	}

	// clear navi info
	void ClearNaviInfo(NaviInfo poIn) {
		if (poIn == null)
			return;
		poIn.ResetVNInfo();
	}

	// Set the path of camera
	public boolean SetCamDataPath(String pszPathCam) {
		if (m_pszCamDir != null)// the path is not null
			m_pszCamDir = null;

		if (pszPathCam != null && pszPathCam.length() > 0) {
			m_pszCamDir = new String(pszPathCam);
		}

		return true;
	}

	// Set the resouse of file
	public boolean SetResFile(Context pContext) {
		if (m_poSoundPlayer != null)
			m_poSoundPlayer.VNSoundPlayerSetRes(pContext);
		return false;
	}

	// free the data of tts
	public void FreeTTSData() {
		TTSEngine.getTTSEngineInstance(null).clean();
	}

	// reload the data of tts
	public boolean ReloadTTSData(String pszTTSDir) {

		TTSEngine.getTTSEngineInstance(pszTTSDir).setsrcdir(pszTTSDir);
		m_pszTTSDestDir = pszTTSDir;
		return false;
	}

	// set the destination of tts
	public void SetTTSDestDir(String pszDestDir) {
		if (pszDestDir != null) {
			if (m_pszTTSDestDir != null)// the path is not null
				m_pszTTSDestDir = null;

			m_pszTTSDestDir = new String(pszDestDir);// set the path of TTS
												// destination
			TTSEngine.getTTSEngineInstance(null).setdesdir(m_pszTTSDestDir);
		}
	}
	
	public void SetSoundResDir(String sounddir){
		m_pszSoundResDir = new String(sounddir);
	}

	// returns null if the number (after converting to km) is 100000 or more
	public String TransNumToCh(int nNum) {
		// Turns a distance into spoken numeral text with a unit; 0 or less gives null.
		if (nNum <= 0)
			return null;

		boolean bMeter = false;
		if (nNum < 1000)
			bMeter = true;
		else {
			int nTmp;
			// Distances of 1000 or more are turned into km, rounded up only when the remainder is
			// over 500; for example, 1500 gives 1 and 1501 gives 2.
			nTmp = nNum / 1000;
			if (nNum % 1000 > 500)
				nTmp += 1;

			nNum = nTmp;
		}// nNum change

		StringBuffer pwszRes = new StringBuffer();
		String wszNum = "零一二三四五六七八九";
		int iTempNum = nNum;
		int iOffset = 1;
		int iTN;

		// At most five digits can be spoken, because the largest unit handled is ten thousand.
		if (null == pwszRes || 100000 <= iTempNum)
			return null;

		while (iTempNum > 0) {
			// When a whole unit is skipped, a zero digit is spoken; for example, 305 gives three,
			// hundred, zero, five, then the metre unit.
			if (iOffset >= 10 && iTempNum < iOffset / 10)
				pwszRes.append(wszNum.charAt(0));

			if (10000 <= iTempNum) {
				iTN = iTempNum / 10000;
				pwszRes.append(wszNum.charAt(iTN));
				pwszRes.append("万");
				iTempNum -= iTN * 10000;
				iOffset = 10000;
				continue;
			}

			if (1000 <= iTempNum) {
				iTN = iTempNum / 1000;
				pwszRes.append(wszNum.charAt(iTN));
				pwszRes.append("千");
				iTempNum -= iTN * 1000;
				iOffset = 1000;
				continue;
			}

			if (100 <= iTempNum) {
				iTN = iTempNum / 100;
				pwszRes.append(wszNum.charAt(iTN));
				pwszRes.append("百");
				iTempNum -= iTN * 100;
				iOffset = 100;
				continue;
			}

			if (10 <= iTempNum) {
				iTN = iTempNum / 10;
				// A leading one before ten is left out for values up to 100, so 12 reads as ten,
				// two, while 115 keeps it.
				if (1 < iTN || nNum > 100)
					pwszRes.append(wszNum.charAt(iTN));
				pwszRes.append("十");

				iTempNum -= iTN * 10;
				iOffset = 10;
				continue;
			}

			pwszRes.append(wszNum.charAt(iTempNum));

			iTempNum = 0;
			iOffset = 0;
		}

		if (bMeter)
			pwszRes.append("米");
		else
			pwszRes.append("公里");

		return pwszRes.toString();
	}

	/* there are some functions to get the route properties */

	// Get the route object (route property object)
	public Route GetRouteObj(int nID) {
		// Returns null for any index outside 0 to m_nSubNum-1.
		if (null != m_poVNaviData && null != m_poVNaviData.m_vSubWay
				&& nID >= 0 && m_poVNaviData.m_nSubNum > nID)
			return m_poVNaviData.m_vSubWay.get(nID);
		else
			return null;
	}

	/**
	 * Sets m_nLength to the distance along the route from the bound position to the start of the
	 * next sub-route that has sounds.
	 */
	boolean GetLength() {
		if (null == m_poVNaviPosInfo || null == m_poVNaviPosInfo.m_poRoute || null == m_poVNaviData)
			return false;

		PositionInfo poPosInfo = m_poVNaviPosInfo;
		Route poRoute = poPosInfo.m_poRoute;
		int m_nPointID = poPosInfo.m_nPointID;
		MapCoordinate pCoordinates[] = m_poVNaviData.m_pCoordinates;
		int nCount = poRoute.m_nEndPoint;

		// When the next target is not yet ahead of the current sub-route, the search looks forward
		// for the first sub-route with a non-empty sound list; if none is found, the current
		// route's end point is used.
		if (poPosInfo.m_nRIDNext <= poPosInfo.m_nRID) {
			poPosInfo.m_nRIDNext = poPosInfo.m_nRID;

			for (int i = poPosInfo.m_nRID + 1; i < m_poVNaviData.m_nSubNum; i++) {
				poRoute = GetRouteObj(i);

				if (poRoute.m_pSoundList != null && poRoute.m_nLength > 0) {
					poPosInfo.m_nRIDNext = (short) i;
					nCount = poRoute.m_nStartPoint;

					break;
				}
			}
		} else {
			// When the target is already ahead, simulation uses the sub-route right after the
			// current one, and GPS mode keeps the stored target.
			if (5 == m_nMode)
				nCount = GetRouteObj(poPosInfo.m_nRID + 1).m_nStartPoint;
			else
				nCount = GetRouteObj(poPosInfo.m_nRIDNext).m_nStartPoint;
		}

		poPosInfo.m_nLength = GisToolSet.GetLonLatDist(
				poPosInfo.m_bindCoordinate, pCoordinates[poPosInfo.m_nPointID]);

		if (m_poVNaviData.m_pCurToEndDis == null)
			return false;
		else {
			// For example, a 40 gap to the bound point plus a table value of 2500 there, minus
			// 1800 at the target, gives 740.
			poPosInfo.m_nLength = poPosInfo.m_nLength
					+ m_poVNaviData.m_pCurToEndDis[poPosInfo.m_nPointID]
					- m_poVNaviData.m_pCurToEndDis[nCount];
			
			return true;
		}

	}

	// get the next 1 route
	int GetNextRouteID() {
		if (null == m_poVNaviData || null == m_poVNaviPosInfo) {

			return -1;
		}

		Route pRoute = null;
		int nID = m_poVNaviPosInfo.m_nRID + 1;

		// Iterative search for the next guided route
		int nTemp = m_poVNaviPosInfo.m_nRID;
		// Returns m_nRID+1 while m_nRID is at most m_nSubNum-3; with 5 sub-routes, IDs 0 to 2 give
		// 1 to 3, and 3 or 4 give -1.
		for (int i = nTemp; i < m_poVNaviData.m_nSubNum; i++) {
			pRoute = GetRouteObj(i);

			if (pRoute != null) {
				if (i < m_poVNaviData.m_nSubNum-2) {
					return i + 1;
				}
			}
		}

		return -1;
	}

	//Get the next coordinates from the guide route name
	String GetNextRouteName(int nID) {
		if (null == m_poVNaviData || nID < 0 || nID >= m_poVNaviData.m_nSubNum) {
			return null;
		}

		Route pRoute = GetRouteObj(nID);
		if (null == pRoute) {
			return null;
		}

		int nNameID = -1;
		String pwszName = null; // road name
		boolean bGoTo = false;

		// get the ID of road name which is next to voice
		for (int i = 0; i < pRoute.m_nLength - 1; i++) {
			// A 209 entry makes the following entry the road-name voice ID; scanning stops at a 20
			// entry or at the list's last element.
			if (209 == pRoute.m_pSoundList[i]) {
				bGoTo = true;
				nNameID = pRoute.m_pSoundList[i + 1];
				break;
			} else if (20 == pRoute.m_pSoundList[i]) {
				break;
			}
		}

		if (-1 != nNameID) {
			// take the name of the route
			for (int nTemp = nID; nTemp < m_poVNaviData.m_nSubNum; nTemp++) {
				Route pTempRoute = GetRouteObj(nTemp);
				if (null != pTempRoute) {
					// The search walks forward from nID and stops at the first larger name ID, so
					// the IDs are taken to rise along the route.
					if (pTempRoute.m_nVoiceRoadNameID > nNameID) { 
						break;
					} else if (pTempRoute.m_nVoiceRoadNameID == nNameID) {
						String pwszTmp = null;
						if (null != pTempRoute.m_paeRoadName) {
							pwszTmp = pTempRoute.m_paeRoadName;
						} else if (null != pTempRoute.m_paeName) {
							pwszTmp = pTempRoute.m_paeName;
						}

						if (null != pwszTmp && pwszTmp.length() > 0) {
							if (bGoTo) {
								pwszName = new String(pwszTmp
										+ "方向");
							} else {
								pwszName = new String(pwszTmp);
							}
						}
						break;
					}
				}
			}
		}

		return pwszName;
	}

	// get the speed limit value of the route
	int GetRouteCamSpeed(int nRouteID) {
		if (null == m_poVNaviData || nRouteID < 0 || nRouteID >= m_poVNaviData.m_nSubNum) {
												
			return 0;
		}

		Route pRoute = GetRouteObj(nRouteID);
		if (null == pRoute) {
			return 0;
		}

		int nVoice = 0;
		int nType = 0;
		int nSpeed = 0;
		// The entry after a 315 marker is a voice ID, which is turned into a camera type and then
		// a speed; with no marker the result is 0.
		for (int i = 0; i < pRoute.m_nLength - 1; i++) {
			if (315 == pRoute.m_pSoundList[i]) {// the route is remind by the camera
				nVoice = pRoute.m_pSoundList[i + 1];
				nType = VNaviData.GetCamTypeByVoiceID(nVoice);
				nSpeed = VNaviData.GetSpeedByCamType(nType);
				break;
			}
		}

		return nSpeed;
	}

	// get the limit speed value
	public int GetCurRouteLimitSpeed() {
		if (m_poVNaviPosInfo == null) {
			return 0;
		}

		Route poRoute = GetRouteObj(m_poVNaviPosInfo.m_nRID);
		if (poRoute == null) {
			return 0;
		}

		int nSpdLmt = 0;
		if (1 == poRoute.m_iKind) // highway
			nSpdLmt = m_iHightRoadSpeed;
		else if (7 == poRoute.m_iKind) // fastlyroad
			nSpdLmt = m_iFastRoadSpeed;
		else
			nSpdLmt = m_iNormalRoadSpeed;

		return nSpdLmt;
	}

	// stop navi engine
	public void StopVNavi() {
		// The m_bStop flag blocks re-entry, makes SetCurrentPos ignore fixes and makes SimTimer
		// only notify while the stop runs.
		if (m_bStop)
			return;

		m_bStop = true;

		if (m_pVNaviThread != null) {

			m_pVNaviThread.stopVNaviThread();
		}

		SimStop();// stop sim navi progress

		if ((m_nStatus & 4) > 0)
			m_nStatus -= 4;

		// The start prompt may play again next session, except when stopping during a reroute.
		if ((m_nStatus & 32) == 0)
			m_bFirstSound = false;

		// A full reset runs only if voice guidance had started; it zeroes every status bit and
		// clears counters, history, binding and the display info.
		if ((m_nStatus & 1) > 0) {
			m_nStatus = 0;

			m_poSoundPlayer.VNSoundPlayerStop();
			m_poSoundPlayer.VNSoundPlayerReset();
			m_nCountFailed =0;
			m_nVNaviEndCount = 0;
			m_nVNaviNearEndCount = 0;
			m_nSEDistance = -1; 
			m_nOSCount = 0;
			m_nOSTime = 0;

			m_nPassDistance = 0;
			m_nGPSFailCount = 0;
			m_poVNaviPosInfo.PositionInfoReset();
			ClearNaviInfo(m_poNaviInfo);
			ResetPreList(-1);
			if (m_poVNaviData != null)
				m_poVNaviData.m_bVoiceReady = false;

			m_nmcCount = 0;
			m_nmcCurPos = -1;
			m_bfirstBind = false;
		}

		m_bStop = false;

	}

	// the call fun after sound played
	public void SoundPlayCB() {
		m_poSoundPlayer.VNSoundPlayerStop();

		// Once the arrival prompt has played, the end of the next sound sends stop code (1,0) to
		// the map form.
		if (m_poVNaviPosInfo != null
				&& 24 == m_poVNaviPosInfo.m_nBindStatus
				&& 1 <= m_nVNaviEndCount) {
			StopVNEventSend();
		}
	}

	void StopVNEventSend() {

		MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
		if (mapbase != null)
			mapbase.VNCallBack(1, 0);//notify that the navi has stopped
	}

	public void ClearData() {
		// Dropping the route makes LoadNaviData's cached-route check fail, so the next load
		// fetches again.
		if (m_poVNaviData != null) {
			m_poVNaviData = null;
			// reset the navi information
			ClearNaviInfo(m_poNaviInfo);
		}

	}

	void ResetPreList(int nID)// reset the historical_list
	{
		// -1 clears the reroute snapshot; any other ID records the current and next sub-route and
		// the current m_nLength, except on the last sub-route.
		if (-1 == nID) {
			m_iPreLinkID = 0;
			m_iPreMapID = 0;
			m_iPreNLinkID = 0;
			m_iPreNMapID = 0;
			m_nPreIconID = 0;
			m_nPreDis = 0;
			m_bRenvFirst = false;
		} else {
			if (nID < m_poVNaviData.m_nSubNum - 1) {
				Route pRoute = GetRouteObj(nID);
				Route pRouteN = GetRouteObj(nID + 1);

				m_iPreLinkID = (short) pRoute.m_iLinkID;
				m_iPreMapID = pRoute.m_iMapID;
				m_iPreNLinkID = (short) pRouteN.m_iLinkID;
				m_iPreNMapID = pRouteN.m_iMapID;
				m_nPreIconID = pRoute.m_nIconID;
				m_nPreDis = m_poVNaviPosInfo.m_nLength;
				m_bRenvFirst = false;
			}
		}
	}

	public String GetRouteLayout() {
		// Builds the query options from the IMSI, the path scheme and the toll and traffic-light
		// flags set by SetNaviConfig.
		String GetRouteInfo = "YOUR_APP_ID&imsi="+MainInfo.getImsi()+"&GZ=0&DV=1001&type="+m_nPathScheme;
		String Layout;
		if (evaneLight) {
			if (evanePay) {
				Layout = "&feeflag=true&traflight=true";
			} else {
				Layout = "&feeflag=false&traflight=true";
			}

		} else {
			if (evanePay) {
				Layout = "&feeflag=true&traflight=false";
			} else {
				Layout = "&feeflag=false&traflight=false";
			}
		}
		GetRouteInfo = GetRouteInfo+Layout;
		return GetRouteInfo;
	}

	public void stopState(boolean stopState) {
		// A stop request is kept only while a load is running; otherwise it is dropped at once.
		m_bStopNaviState = stopState;
		if (!m_bRunning)
			m_bStopNaviState = false;

	}

	public int getAngle(int angle1, int angle2, int count) {

		// Moves from angle1 towards angle2 by count tenths of the shorter arc.
		if (angle1 == angle2)
			return angle1;
		int angle;
		int bothAngle = angle2 - angle1;

		// For example, 10 to 350 goes the short way down: count 5 gives 0, and count 6 gives -2,
		// which wraps to 358.
		if (bothAngle > 0) {
			if (bothAngle < 180)
				angle = angle1 + bothAngle * count / 10;
			else {
				angle = angle1 - (360 - bothAngle) * count / 10;
				if (angle < 0)
					angle = angle + 360;
			}
		} else {
			// For example, 350 to 10 adds 360 to -340, giving 20, so count 2 gives 354.
			if (bothAngle > -180)
				angle = angle1 + bothAngle * count / 10;
			else {
				bothAngle = bothAngle + 360;
				angle = angle1 + bothAngle * count / 10;

				if (angle > 360)
					angle = angle - 360;
			}
		}
		return angle;
	}

	// draw the arrow of route
	public MapCoordinate[] addArrow(int inflexioninfo,int inflexioninfo_portreeve){//inflexioninfo入参是转向点在导航数据里的坐标位置
		// Builds the points of a turn arrow: from about 50 before the turn point to about 50 after
		// it, along the route. A second argument of 0 means the arrow starts and ends around the
		// same point.
		int XHead = 0;
		int YHead = 0;
		int XTail = 0;
		int YTail = 0;
		int inflexion = inflexioninfo;
		if(inflexioninfo_portreeve==0){
			inflexioninfo_portreeve=inflexioninfo;
		}
		int inflexion_portreeve = inflexioninfo_portreeve;
		int i=1;
		int dis1=0;//等于转向点距离之前最近点的距离
		int dis2=0;//等于转向点距离之后最近点的距离
		int n=0;//转向点在各个坐标转折点的前面的坐标转折点坐标
		int k=0;//转向点在各个坐标转折点的后面的坐标转折点坐标
		// Looks back and ahead up to 5 points, stopping each side once its distance along the
		// route reaches 50; n is the tail point index and k the head point index.
		while (i<6) {//循环查找
			if(dis1<50){
				if(inflexion-i>=0){
					dis1=m_poVNaviData.m_pCurToEndDis[inflexion-i]-m_poVNaviData.m_pCurToEndDis[inflexion];
					n=inflexion-i;
				}else {
					n=0;
				}
			}
			if(dis2<50){
				if(inflexion_portreeve+i<m_poVNaviData.m_nPointsNum){
					dis2=m_poVNaviData.m_pCurToEndDis[inflexion_portreeve]-m_poVNaviData.m_pCurToEndDis[inflexion_portreeve+i];
					k=inflexion_portreeve+i;
				}else {
					k=m_poVNaviData.m_nPointsNum-1;
				}
			}
			if(dis1>=50&&dis2>=50)
				break;
			i++;
        }
		
		// Holds the tail, the route points between, and the head, so it has k-n+1 slots.
		MapCoordinate coordinate[] = new MapCoordinate[k-n+1];//箭头在路上的数组
		// Tail interpolation: with 3080 to go at n, 3020 at n+1 and 3000 at the turn,
		// (3080-50-3000)/60 = 1/2, so the tail sits halfway along that segment.
		if(dis1>50&&m_poVNaviData.m_pCurToEndDis[n]-m_poVNaviData.m_pCurToEndDis[n+1]!=0){//表示尾点在坐标转折点之间，不在坐标转折点上
			int XTailDiff = (m_poVNaviData.m_pCoordinates[n+1].x-m_poVNaviData.m_pCoordinates[n].x)*(m_poVNaviData.m_pCurToEndDis[n]-50-m_poVNaviData.m_pCurToEndDis[inflexion])/(m_poVNaviData.m_pCurToEndDis[n]-m_poVNaviData.m_pCurToEndDis[n+1]);//表示转折点之间的x方向的差值
			int YTailDiff = (m_poVNaviData.m_pCoordinates[n+1].y-m_poVNaviData.m_pCoordinates[n].y)*(m_poVNaviData.m_pCurToEndDis[n]-50-m_poVNaviData.m_pCurToEndDis[inflexion])/(m_poVNaviData.m_pCurToEndDis[n]-m_poVNaviData.m_pCurToEndDis[n+1]);//表示转折点之间的y方向的差值
			XTail = m_poVNaviData.m_pCoordinates[n].x+XTailDiff;
			YTail = m_poVNaviData.m_pCoordinates[n].y+YTailDiff;
	    }
		
		// Head interpolation: with 2000 to go at the turn, 1980 at k-1 and 1900 at k,
		// (50-2000+1980)/80 = 3/8 of the way from k-1 to k.
		if(dis2>50&&m_poVNaviData.m_pCurToEndDis[k-1]-m_poVNaviData.m_pCurToEndDis[k]!=0){//表示头点在坐标转折点之间，不在坐标转折点上
			int XHeadDiff = (m_poVNaviData.m_pCoordinates[k].x-m_poVNaviData.m_pCoordinates[k-1].x)*(50-m_poVNaviData.m_pCurToEndDis[inflexion_portreeve]+m_poVNaviData.m_pCurToEndDis[k-1])/(m_poVNaviData.m_pCurToEndDis[k-1]-m_poVNaviData.m_pCurToEndDis[k]);//表示转折点之间的x方向的差值
			int YHeadDiff = (m_poVNaviData.m_pCoordinates[k].y-m_poVNaviData.m_pCoordinates[k-1].y)*(50-m_poVNaviData.m_pCurToEndDis[inflexion_portreeve]+m_poVNaviData.m_pCurToEndDis[k-1])/(m_poVNaviData.m_pCurToEndDis[k-1]-m_poVNaviData.m_pCurToEndDis[k]);//表示转折点之间的y方向的差值
			XHead = m_poVNaviData.m_pCoordinates[k-1].x+XHeadDiff;
			YHead = m_poVNaviData.m_pCoordinates[k-1].y+YHeadDiff;
	    }
		
		MapCoordinate tempCoor = new MapCoordinate();//尾点
		MapCoordinate tempCoor1 = new MapCoordinate();//头点
		
		// An exact 50 is not above 50, so the route point itself is used instead of an
		// interpolated one.
		if(dis1>50){//找到箭头的尾点，画箭头首先不能画到该点
			if(dis2>50){//找到箭头的头点，画箭头首先不能画到该点
				tempCoor.x=XTail;
				tempCoor.y=YTail;
				coordinate[0]=tempCoor;
				int j=1;
				i=n+1;
				while (j<k-n) {
					coordinate[j]=m_poVNaviData.m_pCoordinates[i];
					coordinate[j]=m_poVNaviData.m_pCoordinates[i];
					j++;
					i++;
				}
				tempCoor1.x=XHead;
				tempCoor1.y=YHead;
				coordinate[k-n]=tempCoor1;
			}else{//没有找到箭头的头点
				tempCoor.x=XTail;
				tempCoor.y=YTail;
				coordinate[0]=tempCoor;
				int j=1;
				i=n+1;
				while (j<k-n+1) {
					coordinate[j]=m_poVNaviData.m_pCoordinates[i];
					coordinate[j]=m_poVNaviData.m_pCoordinates[i];
					j++;
					i++;
				}
			}
		}else {//没有找到箭头的尾点
			// With no interpolated tail, the arrow starts at route point n.
			if(dis2>50){//找到箭头的头点，画箭头首先不能画到该点
				int j=0;
				i=n;
				while (j<k-n) {
					coordinate[j] = m_poVNaviData.m_pCoordinates[i];
					coordinate[j] = m_poVNaviData.m_pCoordinates[i];
					j++;
					i++;
				}
				tempCoor1.x = XHead;
				tempCoor1.y = YHead;
				coordinate[k - n] = tempCoor1;
			}else{//没有找到箭头的头点
				int j=0;
				i=n;
				while (j<k-n+1) {
					coordinate[j]=m_poVNaviData.m_pCoordinates[i];
					coordinate[j]=m_poVNaviData.m_pCoordinates[i];
					j++;
					i++;
				}
			}
		}
		return coordinate;
	}
}
