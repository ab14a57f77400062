package com.evleria.navi.dataprocessing;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import com.evleria.navi.NaviInterface;
import com.evleria.navi.NaviStatusCallBack;
import com.evleria.navi.VNaviThread.VNaviBindThread;
import com.evleria.navi.VNaviThread.VNaviNetTools;
import com.evleria.navi.VNaviThread.VNaviThread;
import com.evleria.navi.config.NaviConfigInterface;
import com.evleria.navi.download.NaviVoiceXmlManager;
import com.evleria.navi.download.PolyDownLoadManager;
import com.evleria.navi.image.ImageManager;
import com.evleria.navi.log.VLogInterface;
import com.evleria.navi.pub.DecideNedds;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.navi.pub.NaviInfo;
import com.evleria.navi.pub.NaviRouteInfo;
import com.evleria.navi.pub.VNaviReqInfo;
import com.evleria.navi.sim.PointGener;
import com.evleria.navi.soundplayer.SoundPlayerInfo;
import com.evleria.navi.soundplayer.VNSoundControler;
import com.evleria.tts.TtsManager;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import unnamed.MapMatcher;
import unnamed.TrafficMessage;

public class VNaviDataManager extends NaviInterface implements NaviEngineInterface,NaviVoiceInterface
{
	private Context mContext = null;
	public static DataTemp m_poDataTemp = null;	
	public DataManager m_poDataManager = null;
	public NaviRouteInfo m_poNaviRouteInfo = null;
	NaviStatusCallBack m_CallBack;
	public NaviSpecialInfoMgr m_pSpecialMgr = null;

	public int m_nCountFailed;

	public GemoPoint[] m_mcGPSPoint = null;
	public GemoPoint[] m_mcGpsPointFindPath = null;
	
	/** gps匹配点列表 */
	public GemoPoint[] m_mcGpsMatchPoint = null;

	int m_iSpeedList[];
	long[] m_nmcTime;

	boolean m_bFirstSound;
	NaviVoiceXmlManager navivoiceManager;
	public boolean m_nIsPlayerTrafficVoice=false;
	private long m_nLastPlayTime=0;
	NaviEngine2 m_pNaviEngine;// 引擎指针

	GemoPoint m_mPreGpsPoint = null;	
	public VNaviThread m_poVNaviThread;
	public VNaviReqInfo m_poVNaviReqInfo,m_poVNaviReqInfoB;	
	private String m_nImagePath = null;	
	public DecideNedds m_poDecideNedds;
	private boolean m_iTimerTraffic = false;	
	public String m_pszTTSDestDir;
	boolean m_bRenvFirst;
	/** 模拟导航 */
	private int m_iSIMTime = 50;
	private Object trafDataLock = new Object();
	/** 模拟导航速度倍数 */
	public float m_iSIMMultiple = 2;

	public VNaviPath m_poVNaviPath = null;

	public VNaviBindThread m_poVNaviBindThread = null;
	public PositionInfo m_poVNaviPosInfo = null;
	/** 语音播放 */
	public VNSoundControler m_poSoundPlayer = null;
	public SoundPlayerInfo m_poSoundPlayerInfo = null;

	public VNaviNetTools m_poNetTools = null;

	public boolean recordStatu = true;
	public ImageManager m_ImageManager = null;

	int m_ImgRouteID;

	public PolyDownLoadManager m_poPolyDown;

	public NaviInfo m_poNaviInfo = null;
	public int m_iViaNearIndex = -1;

	public GemoPoint m_nMapMarkPoint = null;

	public int m_CameraSpeedOverID = -1;
	public int m_PreCameraSpeedOverID;

	long m_iReNaviTime = 0;

	int m_nStatusLoadNavi;

	int m_nRoutePathErrorNum;
	long m_nRoutePathErrorOneTime;

	int m_RotationCount;
	boolean m_rotationState;
	short m_lastAngle;
	boolean m_stopLoadroute;
	boolean m_bStop;

	boolean simRunState = true;
	int simRunSpeed = 0;
	int SimStatus = 0;
	int simSpeedSave = 0;

	long m_iPreGpsTime = 0;

	String m_nStartPointList = null, m_nNetURLParameter = null,
			m_nNaviStartEndTime = null;
		
	int m_nGPSFailCount = 0;
		
	public int m_nStatus = 0;
	public int m_nMode = 0;

	int m_nSimStep = 1;
	
	String m_nDataVersion;
	
	short m_iPreLinkID = 0, m_iPreNLinkID = 0;
	int m_iPreMapID = 0, m_iPreNMapID = 0, m_nPreIconID = 0, m_nPreDis = 0;

	public int m_nVNaviNearEndCount150, m_nVNaviEndCount, m_nVNaviNearEndCount500;
	
	public int m_iSpeed = 0;
	
	int m_nRenvNum=0;
	
	Handler m_handler;

	String m_SoundPlayerString;
	boolean m_bRunning;
	int m_nCurrRouteID;
	int m_nSearchResult;
	double m_nUserDestFirst;
	double m_nUserNaviDestFirst;
	int m_nmcCountFindPath;
	String m_pRouteNameURL;
	String m_pRouteVoiceURL;
	public List<TrafficMessage> m_pTrafMsg;
	String m_pVNaviDataURL;
	boolean running;

	String m_nPointSourceStart = "0";
	String m_nPointSourceEnd = "0";
	String m_nPointSourceVia = "0";
	String m_nPointFlowStart = "0";
	String m_nPointFlowEnd = "0";
	String m_nPointFlowVia = "0";
	boolean isPreNextPoint = false;
	boolean m_bClear = false;

	public Map<String, String> m_NaviURL = null;
	private Timer m_Timer = null;
	private long m_GpsTimer = 0L;
	private long m_GpsSoundTimer = 0L;
	private boolean m_SoundGps = false;
	private boolean m_SoundTunner = false;
	private long m_SpeedTime = 0L;
	private long m_SpeedTime_Stop = 0L;
	private int preRoundabout = 0;
	private int preRoundRouteID = -1;
	MapMatcher mm = null;
	public int nSimStepDis = 10;
	private Handler handler = new Handler();
	private Runnable runnable = null;

	int m_PathStatus;
	private int m_ReNaviType;
	int m_LoopShowMapIndex;
	double m_nUserDest;
	double m_nUserNaviDest;

	int m_nTotalDistance;
	int m_nPassDistance;
	PointGener m_pPointGener;
	String m_pszCamDir;
	int m_nmcCount;
	int m_nmcCurPos;
	int m_numGpsMatchCount;
	int m_nProCounter;
	double m_nSEDistance;
	boolean reNavi;
	boolean m_bStopNaviState;
	Boolean m_bPanthSynflag;
	int m_iCurSubIndex;
	int m_iCurSegIndex;
	GemoPoint m_nNaviLoadMapCoorPoint;
	
	public VNaviDataManager(String nDataVersion) {
		m_nDataVersion=nDataVersion;	
		
		m_TurnAroundSize = 0;
		m_PathStatus = 0;
		// VNaviDataManagerFree restores this same default.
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
		// m_poDataTemp is static, so each new instance replaces the one shared by all instances.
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
			// Fixed capacities: 20 speeds here, then 5 raw GPS points and 20 entries each for
			// path-finding points, matched points and times.
			m_iSpeedList = new int[20];

			m_mcGPSPoint = new GemoPoint[5];
			m_mcGpsPointFindPath = new GemoPoint[20];
			m_mcGpsMatchPoint = new GemoPoint[20];
			m_nmcTime = new long[20];

			m_pszCamDir = null;

			m_nmcCount = 0;
			// -1 means no current position in the point buffers yet.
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

			// -1 means no start-end distance has been computed yet.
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
	
	private int m_TurnAroundSize = 0;

	public void setTurnSize() {
		m_TurnAroundSize++;
	}

	public void setTurnSize2() {
		// The count never goes below zero, so extra calls cannot make it negative.
		m_TurnAroundSize--;
		if (m_TurnAroundSize < 0) {
			m_TurnAroundSize = 0;
		}
	}

	public int getTurnSize() {
		return m_TurnAroundSize;
	}

	public void VNaviDataManagerFree() {
		// Simulation is stopped and the pre lists are reset before the point buffers are dropped.
		SimStop();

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

		// After this, most references are null. Only LoadRouteData rebuilds its request object,
		// while the scheme setters still need m_poDataManager.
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

		m_iSpeed = iSpeed;// 设置速度
		
		if (16 == m_nMode){

			// Over-speed checks run only in mode 16, with status bit 1 set and bit 4 clear, and
			// need position info to look up the current route.
			if ((m_nStatus & 1) > 0
					&& (m_nStatus & 4) == 0
					&& m_poVNaviPosInfo != null) {
				int iRoadType = 0;// 道路等级
				int iSpeedLimints = 0;// 道路对应允许最大速度
				Route TempRoute = GetRouteObj(m_poVNaviPosInfo.m_nRID);
				if (null != TempRoute) {
					// Kinds 0 and 1 use the highway limit, 2 and 3 the fast-road limit, and every
					// other kind the normal-road limit.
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
					// A limit of 0 turns the check off. Any sample at or below the limit clears
					// both the counter and the last warning time, so a new over-speed run can warn
					// at once.
					if (iSpeedLimints != 0 && m_iSpeed > iSpeedLimints) {
						m_nOSCount++;
					} else {
						m_nOSCount = 0;
						m_nOSTime=0;
					}

					Date dt = new Date();
					int hours = dt.getHours();
					int mins = dt.getMinutes();
					int nminutes=hours*60+mins;
					// Speaks only after at least two over-limit samples in a row and at least 3
					// minutes since the last warning. Times are minutes since midnight, so
					// m_nOSTime > nminutes covers the day wrap: a warning at 23:59 (1439) still
					// allows one at 00:01 (1).
					if (2 <= m_nOSCount && (nminutes - m_nOSTime >= 3||m_nOSTime>nminutes)) {
						if (TtsManager.getInstance().canPlay(256, false)) {
							if (m_poSoundPlayerInfo == null) {
								m_poSoundPlayerInfo = new SoundPlayerInfo();
							}
							m_poSoundPlayerInfo.clearSoundInfo();
							m_poSoundPlayerInfo.m_iID = 301;

							if (m_poSoundPlayer.SoundPlayer(2, m_poSoundPlayerInfo)) 
							{
								// The time is stored and the count cleared only when SoundPlayer
								// accepts the sound; if it returns false, the next over-limit
								// sample tries again.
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
		// A null argument leaves the previously stored URL in place.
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

	public void setPreNaviConfig(boolean bPre) {
		// true saves the current scheme ID and path scheme, and false restores them. A restore
		// without an earlier save copies whatever the saved fields hold.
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
		// Changing the scheme ID marks the data for reset and clears the loaded data before the
		// new ID is stored; setting the same ID keeps it. This dereferences m_poDataManager, so it
		// must not be called after VNaviDataManagerFree.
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
		// Same rule as the scheme ID: a different path scheme sets m_bReset and clears the data,
		// and the same value keeps it.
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
		Log.e("NaviTrace", " 走货 1 ");
		VLogInterface.getInterface().LogAdd("路书计算:起点终点经纬度判断");
		// 判断起终点经纬度是否合法
		if (null == start || null == end || !start.getPointStatus()
				|| !end.getPointStatus()|| m_stopLoadroute) {
			m_stopLoadroute=false;
			VLogInterface.getInterface().LogAdd("路书计算:经纬度存在问题");
			// 第一种 经纬度类型问题
			if (m_handler != null) {
				// Results go to m_handler as message 1280 with arg1 set to 0 for started, 1 for
				// the same route as the current one, 2 for start and end coinciding, 3 for bad
				// points or cancelled, and 4 for no network.
				m_handler.sendMessage(m_handler.obtainMessage(
						1280, 3,
						-1));
			}
			return;
		}

		// VNaviDataManagerFree sets this to null, so it is rebuilt here before use.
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
		// The early return happens only when a handler is set. Without one, an identical request
		// falls through and is computed again.
		if (m_poDataManager.JudgmentEqual(true, m_poVNaviReqInfo)) {
			// 起终点相同
			Log.e("NaviTrace", " 走货 3 ");
			if (m_handler != null) {
				m_poDataManager.ResetBookPathType();
				VLogInterface.getInterface().LogAdd("开始路线 -- 10");
				m_handler.sendMessage(m_handler.obtainMessage(
						1280,
						1, -1));
				m_stopLoadroute=false;
				return;
			}// 通知起终点相同
		}
		/* 记录当前路线起终点距离 */
		double dDis = GisToolSet.GetLonLatDist(start, end);
		// This is stored before the coincidence check, so it holds the distance of the last
		// request even when that request is rejected.
		m_nSEDistance = dDis;
		/* 详细检查起终点的重合性 */
		if ((start.x == end.x && start.y == end.y) || Math.abs(dDis) <= 50)
		{
			// 第一种 起终点重合
			if (m_handler != null) {
				m_handler.sendMessage(m_handler.obtainMessage(
						1280, 2,
						-1));
			}
			m_stopLoadroute=false;
		} else {
			VLogInterface.getInterface().LogAdd("路书计算:网络判断");
			if(DecideNedds.checkNetworkInfo() == 0) {
				VLogInterface.getInterface().LogAdd("路书计算:网络连接不通");				
				if (m_handler != null) {
					m_handler.sendMessage(m_handler.obtainMessage(
							1280,
							4, -1));
				}
				m_stopLoadroute=false;		
			}
			else {
				m_bClear = false;
				m_iPathType = 1;
				m_bStop = false;
				// The started message is sent before StartNavi runs, so the handler sees code 0
				// before the route exists.
				if (m_handler != null) {
					m_handler.sendMessage(m_handler.obtainMessage(
					1280, 0, -1));
				}
				m_bRunning = true;
				StartNavi(m_iPathType);	
				m_stopLoadroute=false;
			}
		}
	}
}
