/*
 * Runs one navigation session: it keeps the request endpoints and up to three waypoints, fetches
 * route data through NaviEngine, matches each incoming position onto that route, builds the
 * on-screen guidance text and heading, and starts voice prompts. A route load runs LoadNaviData,
 * then StartNavi, then StartVN4Sound, which fetches and checks the data, then StartVoiceNavi;
 * after that, every real or simulated fix goes through SetCurrentPos, which binds it and then
 * calls SetVNInfo and PlaySound. The stages share the bit flags in m_nStatus: 0x04 while a route
 * is being fetched, 0x01 while guiding, 0x40 after a first failed match and 0x20 while a reroute
 * is pending. Progress is reported through the MapFormBase callback from VNInterface, with first
 * argument 0 during route loading and 1 during guidance. Simulated driving uses a daemon Timer
 * running TimerTaskSimNavi and a PointGener built over the current route.
 */
package com.evleria.navi.data.dataprocessing;

import android.content.Context;
import android.util.Log;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.MainInfo;
import com.evleria.navi.data.MapFormBase;
import com.evleria.navi.data.VNInterface;
import com.evleria.navi.data.VNaviThread.VNaviThread;
import com.evleria.navi.data.pub.GisToolSet;
import com.evleria.navi.data.pub.NaviInfo;
import com.evleria.navi.data.pub.NaviRoute;
import com.evleria.navi.data.pub.NaviRouteInfo;
import com.evleria.navi.data.pub.PubFunction;
import com.evleria.navi.data.pub.VNaviReqInfo;
import com.evleria.navi.data.sim.PointGener;
import com.evleria.navi.data.timer.TimerTaskSimNavi;
import com.evleria.tts.SoundPlayerControler;

import java.util.Date;
import java.util.Timer;

/**
 * Keeps the whole session state in mutable fields without locking, apart from the monitors used
 * around the fetch and the simulation timer.
 */
public class VNaviDataManager {
	/**
	 * Multiplier applied to m_nSimStep on each simulation tick; Selectsimspeed sets it to 1, 2, 4
	 * or 8, and the pause and seek selections set it to 0 so the point does not advance.
	 */
	private int nSimStepDis = 10;// 模拟导航步长倍数
	/**
	 * When false, SimTimer asks the point generator for a zero-length step, which holds the
	 * simulated car in place.
	 */
	boolean simRunState = true;// 模拟导航状态
	int simRunSpeed = 0;// 速度等级默认是0
	/**
	 * SimTimer always sets this back to 0 after a next-prompt jump, but after a previous-prompt
	 * jump only once a point was found.
	 */
	int SimStatus = 0;// 模拟导航状态值 0:正常运行 1：下一提示 2：上一提示
	/**
	 * Multiplier that SelectsimStart restores; it is 0 until Selectsimspeed has been called, so
	 * resuming before that gives a step of 0.
	 */
	int simSpeedSave = 0;// 记录运行速度的值用于停止和开始

	String m_pVNaviDataURL;
	String m_pRouteNameURL;
	String m_pRouteVoiceURL;
	/**
	 * Reset to 0 on every successful bind; a value of 1 marks the car off-route, and 2 or more,
	 * together with PositionInfoIsFailed, starts a reroute in SetCurrentPos.
	 */
	public int m_nCountFailed;// 当前连续定位失败的次数
	int m_nSearchResult;

	/**
	 * Clone of the request made on the first edit that arrives while a fetch runs; waypoint edits
	 * during the fetch go here instead of into the live request.
	 */
	public VNaviReqInfo m_poVNaviReqInfoB;
	public VNaviThread m_pVNaviThread;// 导航数据管理线程定义
	public VNaviReqInfo m_poVNaviReqInfo;// 获取导航数据的信息体
	public VNaviData m_poVNaviData;// 当前得导航数据信
	public PositionInfo m_poVNaviPosInfo;// 定位后的信息
	public VNSoundPlayer m_poSoundPlayer;

	/**
	 * True only for the duration of the StartNavi call inside LoadNaviData, so edits and stop
	 * requests made during a fetch can tell one is in progress.
	 */
	boolean m_bRunning;// 是否运行中
	public boolean recordStatu = true;// 记录播放状态
	public NaviInfo m_poNaviInfo;// 导航信息

	int m_nTotalDistance;
	int m_nPassDistance;// GPS行驶的距离，为了语音导航播报休息提醒
	int m_nTRDistance;
	int m_nPathScheme;
	int m_nGPSFailCount;// GPS失败次数

	/**
	 * Bit set of session flags: 0x01 guiding, 0x04 fetching, 0x20 reroute pending, 0x40 off-route;
	 * PlaySound needs it to equal exactly 1.
	 */
	public int m_nStatus;
	int m_nNaviOption;// 记录所选择的多种可选项

	public byte m_nMode;// 模式说明，0：初始状态，模拟导航为5，非模拟导航为1

	/**
	 * These two counters make the near-destination and arrival prompts play once each;
	 * StartVoiceNavi and StopVNavi reset them.
	 */
	public int m_nVNaviNearEndCount;
	public int m_nVNaviEndCount;

	PointGener m_pPointGener;// 实现模拟导航在路径中前进功能类
	int m_nSimStep;// 记录模拟导航每次点的增加的步长

	/**
	 * Newest fix sits at index 0; SetCurrentPos shifts older fixes toward index 4 and drops
	 * anything beyond it.
	 */
	MapCoordinate[] m_mcGPSPoint = null;// GPS定位信息索引值，为了给下一点的预测作参考
	long[] m_nmcTime;// 记录GPS定位的时间点

	public String m_pszTTSDestDir = null;
	String m_pszCamDir;
	public String m_pszSoundResDir;
	/**
	 * Grows without bound; the five-slot cap is applied only when the history is shifted.
	 */
	int m_nmcCount;// 当前GPS定位的总数
	int m_nmcCurPos;// GPS定位新定位的索引

	HelloMap m_pMaplet;

	NaviEngine m_pNaviEngine;

	boolean m_bCameraActive;

	int m_nProCounter;// 计数器

	/**
	 * Snapshot of the current and following segment, taken by ResetPreList after each successful
	 * guidance update; only the icon and distance are read, by the repeat-prompt check in
	 * SetCurrentPos.
	 */
	short m_iPreLinkID;
	int m_iPreMapID;
	short m_iPreNLinkID;
	int m_iPreNMapID;
	int m_nPreIconID;
	int m_nPreDis;
	/**
	 * Set by StartVoiceNavi when guidance restarts after a reroute; ResetPreList clears it, so the
	 * repeat-prompt path in SetCurrentPos runs at most once per reroute.
	 */
	boolean m_bRenvFirst;

	/**
	 * Per-road-kind speed limits used by SetSpeed and GetCurRouteLimitSpeed; a limit of 0 disables
	 * the over-speed check for that kind.
	 */
	int m_iHightRoadSpeed;// 高速公路时速
	int m_iFastRoadSpeed;// 快速公路时速
	int m_iNormalRoadSpeed;// 普通公路时速
	int m_iSpeed;// 当前时速

	/**
	 * m_nOSCount counts consecutive over-limit readings; m_nOSTime holds the minute of the day
	 * when the last over-speed prompt played.
	 */
	int m_nOSCount;
	int m_nOSTime;

	/**
	 * Distance between start and destination from GisToolSet; -1 means it has not been computed
	 * for the current session.
	 */
	int m_nSEDistance;

	/**
	 * Besides scheduling ticks, the timer object serves as a monitor: SimTimerCancel waits on it
	 * and SimTimer notifies it while a stop is in progress.
	 */
	Timer m_poSimTimer;

	/**
	 * Makes the opening prompt play once per session; StopVNavi clears it only when no reroute is
	 * pending.
	 */
	boolean m_bFirstSound;// 是否第一次播放语音提示
	boolean m_bfirstBind;// 是否是第一次绑定成功
	/**
	 * Forces LoadNaviData to fetch again even when the endpoints are unchanged; set when the
	 * options or path scheme change and cleared after each fetch.
	 */
	boolean m_bReset;// 是否需要重新请求路径

	/**
	 * Passed to NaviEngineGetNaviData so the fetch is marked as a reroute; SetCurrentPos sets it
	 * and StartVN4Sound clears it.
	 */
	boolean reNavi;// 是否重新进行网络导航
	/**
	 * Derived from option bits 0x04 and 0x02 in SetNaviConfig and sent by GetRouteLayout as
	 * traflight and feeflag.
	 */
	boolean evaneLight;
	boolean evanePay;

	/**
	 * Creates the worker thread, the request holder, the position matcher and the sound player;
	 * route data, navigation info, engine and point generator stay null until a route is loaded.
	 */
	public VNaviDataManager() {
		m_pVNaviThread = new VNaviThread();
		m_poVNaviReqInfo = new VNaviReqInfo();// 设置网络请求需要的信息流
		if (m_poVNaviReqInfo != null) {
			m_poVNaviData = null;// 路径信息
			m_poVNaviPosInfo = new PositionInfo();// 存放先关的定位信息
			m_poSoundPlayer = new VNSoundPlayer(this);
			recordStatu = true;
			m_poNaviInfo = null;// 导航信息
			m_nTotalDistance = 0;// GPS总距离
			m_nPassDistance = 0;// 休息提醒计数器
			// 1000 * 10 = 10000, the distance travelled before PlaySound offers the rest reminder
			// in real navigation.
			m_nTRDistance = 1000 * 10;// 休息提醒距离
			m_nPathScheme = 2;// 路径方案
			m_nGPSFailCount = 0;// GPS失败次数
			m_nNaviOption = 0;// 导航可选项
			m_nStatus = 0;// 导航当前状态
			m_nMode = 0;// 导航模拟为5，实际导航为1
			m_pPointGener = null;// 模拟点生成
			m_nSimStep = 1;// 模拟导航前进的步长
			// Five-slot history of recent fixes, with matching timestamps in m_nmcTime.
			m_mcGPSPoint = new MapCoordinate[5];// 最近5次GPS定位点暂存器
			m_nmcTime = new long[5];// 时间索引
			m_pszCamDir = null;// 电子眼数据所在目录
			m_nmcCount = 0;// 定位点总数
			// -1 means no fix has been stored at a known slot.
			m_nmcCurPos = -1;// 当前定位点在暂存器索引位置
			m_pMaplet = null;// 地图cls
			m_pNaviEngine = null;// 导航引擎
			m_bCameraActive = true;// 导航时是否启动电子眼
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
		}
	}

	/**
	 * Releases everything the manager holds. SimStop runs first so the simulation timer is
	 * cancelled before the route data it reads is freed; the remaining objects are then freed and
	 * nulled.
	 */
	public void VNaviDataManagerFree() {
		SimStop();
		ResetPreList(-1);
		if (m_mcGPSPoint != null) {
			m_mcGPSPoint = null;
		}
		if (m_nmcTime != null) {
			m_nmcTime = null;
		}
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
		if (m_poVNaviPosInfo != null) {
			m_poVNaviPosInfo.PositionInfoFree();
			m_poVNaviPosInfo = null;
		}
	}

	public void SetTakeRestDist(int nDis) {// 设置休息提醒
		m_nTRDistance = nDis;// 提醒距离
	}

	public int GetSpeed() {
		return m_iSpeed;
	}

	/**
	 * Stores the current speed and, only in real navigation (mode 1) while guiding and not
	 * fetching, checks it against the limit for the kind of the bound road: 1 uses the highway
	 * limit, 7 the expressway limit, any other kind the normal limit.
	 */
	public void SetSpeed(int Speed) {
		m_iSpeed = Speed;// 设置模拟或GPS定位的速度根据不同路段来做不同的提示
		if (1 == m_nMode && (m_nStatus & 0x01) > 0
				&& (m_nStatus & 0x04) == 0) {
			int nSpeedLimit;
			PositionInfo poPosInfo = m_poVNaviPosInfo;
			if (poPosInfo == null) {
				return;
			}
			Route poRoute = GetRouteObj(poPosInfo.m_nRID);
			if (poRoute == null) {
				return;
			}
			if (1 == poRoute.m_iKind) {
				nSpeedLimit = m_iHightRoadSpeed;// 高速公路
			} else if (7 == poRoute.m_iKind) {
				nSpeedLimit = m_iFastRoadSpeed;// 快速公路
			} else {
				nSpeedLimit = m_iNormalRoadSpeed;
			}
			// A zero limit or a legal speed resets both the counter and the prompt time, so the
			// next prompt needs two fresh over-limit readings.
			if (nSpeedLimit != 0 && m_iSpeed > nSpeedLimit) {
				m_nOSCount++;
			} else {
				m_nOSCount = 0;
				m_nOSTime = 0;
			}
			// Minutes since midnight; a prompt needs at least two consecutive over-limit readings
			// and 3 minutes since the last prompt, for example last at 10:05 (605) blocks 607 and
			// allows 608, while m_nOSTime greater than curtime covers a wrap past midnight.
			Date date1 = new Date();
			int curtime = date1.getHours() * 60 + date1.getMinutes();
			// 当超速2次并且间隔三分钟的时候
			if (2 <= m_nOSCount && (curtime - m_nOSTime >= 3 || m_nOSTime > curtime)) {
				// The counter and time are reset only when the media controller allows the prompt
				// and the player accepts it, so a refused prompt is tried again on the next
				// over-limit reading.
				if (SoundPlayerControler.getInstance().canOverrideMediaFile(256,false)) {
					if (m_poSoundPlayer.VNSoundPlayerStart(301, null, -1, -1,-1, -1)) {
						m_nOSTime = curtime;
						m_nOSCount = 0;
						return;
					}
				}
			}
		}
	}

	public void SetHighSpeed(int iHighSpeed) {
		m_iHightRoadSpeed = iHighSpeed;
	}

	public int GetHighSpeed() {
		return m_iHightRoadSpeed;
	}

	public void SetFastSpeed(int iFastSpeed) {
		m_iFastRoadSpeed = iFastSpeed;
	}

	public int GetFastSpeed() {
		return m_iFastRoadSpeed;
	}

	public void SetNormalSpeed(int iNormalSpeed) {
		m_iNormalRoadSpeed = iNormalSpeed;
	}

	public int GetNormalSpeed() {
		return m_iNormalRoadSpeed;
	}

	/**
	 * The flag is passed into NaviEngineGetNaviData, so a change drops the cached route and the
	 * next load fetches a new one.
	 */
	public void SetCameraActive(boolean bActive) {
		if (m_bCameraActive != bActive) {
			ClearData();
		}
		m_bCameraActive = bActive;
	}

	public boolean GetCameraActive() {
		return m_bCameraActive;
	}

	/**
	 * A null argument keeps the previously stored URL.
	 */
	public void SetURL(String pstrUrlVNData, String pstrUrlRouteName,
			String pstrURLRouteVoice) {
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
	 * A changed option set marks the request for refetch, so LoadNaviData does not reuse the
	 * cached route; bits 0x04 and 0x02 become the traffic-light and fee flags sent by
	 * GetRouteLayout.
	 */
	public void SetNaviConfig(int nOption) {
		if (nOption != m_nNaviOption) {
			m_bReset = true;
			ClearData();
		}
		m_nNaviOption = nOption;
		if ((m_nNaviOption & 0X04) > 0) {
			evaneLight = true;
		} else {
			evaneLight = false;
		}
		if ((m_nNaviOption & 0X02) > 0) {
			evanePay = true;
		} else {
			evanePay = false;
		}
	}

	/**
	 * The scheme is sent as type= in GetRouteLayout, so changing it forces a refetch on the next
	 * load.
	 */
	public void SetPathScheme(int nScheme) {
		if (m_nPathScheme != nScheme) {
			m_bReset = true;
			ClearData();
		}
		m_nPathScheme = nScheme;
	}

	public int GetPathScheme() {
		return m_nPathScheme;
	}

	/**
	 * Past the first check both coordinates are non-null unless a fetch is running, because a null
	 * argument while not running always returns there.
	 */
	public void LoadNaviData(MapCoordinate coordinate1, MapCoordinate coordinate2) {// 读取导航数据
		if ((coordinate1 == null || coordinate2 == null)
				&& (m_stopLoadroute || !m_bRunning)) {
			return;
		}
		// A call made while StartNavi is running only backs up the request once and overwrites the
		// endpoints, then returns without starting a second fetch.
		if (m_bRunning) {// 当前程序运行状态的缓存记录

			if (m_poVNaviReqInfoB == null && m_poVNaviReqInfo != null) {
				m_poVNaviReqInfoB = m_poVNaviReqInfo.Clone();

			}
			m_poVNaviReqInfo.m_Coordinate1 = coordinate1;
			m_poVNaviReqInfo.m_Coordinate2 = coordinate2;

			return;
		}

		// Endpoints that are identical or at most 50 apart (in GetLonLatDist units, which
		// SetVNInfo shows as metres) discard any route and report (0, 2) without fetching.
		m_nSEDistance = GisToolSet.GetLonLatDist(coordinate1, coordinate2);

		if ((coordinate1.x == coordinate2.x && coordinate1.y == coordinate2.y)
				|| Math.abs(m_nSEDistance) <= 50) {
			if (m_poVNaviData != null) {
				m_poVNaviData.VNaviDataFree();
				m_poVNaviData = null;
			}
			MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
			if (mapbase != null) {
				mapbase.VNCallBack(0, 2);
			}
			return;
		}

		// With unchanged endpoints, cached data and no pending reset, (0, 1) is reported, and in
		// modes 5 and 1 guidance restarts from the cached route; in any other mode the code falls
		// through and fetches again.
		if (m_poVNaviReqInfo != null // 起终点未变时沿用已有路网数据
				&& m_poVNaviReqInfo.m_Coordinate1 != null
				&& m_poVNaviReqInfo.m_Coordinate2 != null
				&& m_poVNaviData != null
				&& m_poVNaviReqInfo.m_Coordinate1.x == coordinate1.x
				&& m_poVNaviReqInfo.m_Coordinate1.y == coordinate1.y
				&& m_poVNaviReqInfo.m_Coordinate2.x == coordinate2.x
				&& m_poVNaviReqInfo.m_Coordinate2.y == coordinate2.y
				&& !m_bReset) {
			MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
			if (mapbase != null) {
				mapbase.VNCallBack(0, 1);
			}
			if (5 == m_nMode || 1 == m_nMode) {
				if (m_poVNaviData != null) {
					LoadVoiceData();
					return;
				}
			}
		}

		// Writes into the request's existing coordinate objects, so m_Coordinate1 and
		// m_Coordinate2 must already be non-null.
		m_poVNaviReqInfo.m_Coordinate1.x = coordinate1.x;
		m_poVNaviReqInfo.m_Coordinate1.y = coordinate1.y;
		m_poVNaviReqInfo.m_Coordinate2.x = coordinate2.x;
		m_poVNaviReqInfo.m_Coordinate2.y = coordinate2.y;
		if (m_poVNaviData != null) {
			m_poVNaviData.VNaviDataFree();
			m_poVNaviData = null;
		}
		MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
		if (mapbase != null) {
			mapbase.VNCallBack(0, 0); // 正在请求网络路网数据
		}
		// m_bRunning brackets the synchronous fetch so that calls arriving during it are
		// redirected to the backup request.
		m_bRunning = true;
		StartNavi();
		m_bRunning = false;
	}

	/**
	 * Stores waypoint slot 0 to 2 in the live request, or in the backup clone while a fetch runs;
	 * out-of-range slots and null points are ignored.
	 */
	public void LoadPathData(MapCoordinate PathPoin, int PathPointID) {
		// PathPointID 为途经点序号 0-2
		if (PathPoin == null || PathPointID < 0 || PathPointID > 2) {
			return;
		}
		if (m_bRunning) {
			if (m_poVNaviReqInfoB == null && m_poVNaviReqInfo != null) {
				m_poVNaviReqInfoB = m_poVNaviReqInfo.Clone();
			}
			m_poVNaviReqInfoB.pathPointList[PathPointID] = PathPoin;
		} else {
			if (m_pMaplet == null) {
				m_pMaplet = MainInfo.GetInstance().GetMap();
			}
			m_poVNaviReqInfo.pathPointList[PathPointID] = PathPoin;
		}

	}

	/**
	 * Clears one waypoint slot using the same running and not-running split as LoadPathData.
	 */
	public void deletePathData(int PathPointID) {

		if (PathPointID < 0 || PathPointID > 2) {
			return;
		}

		if (m_bRunning) {
			if (m_poVNaviReqInfoB == null && m_poVNaviReqInfo != null) {
				m_poVNaviReqInfoB = m_poVNaviReqInfo.Clone();
			}
			m_poVNaviReqInfoB.pathPointList[PathPointID] = null;
		} else {
			if (m_pMaplet == null) {
				m_pMaplet = MainInfo.GetInstance().GetMap();
			}
			m_poVNaviReqInfo.pathPointList[PathPointID] = null;
		}

	}

	/**
	 * Clears all three waypoint slots, in the backup clone while a fetch runs, otherwise in the
	 * live request.
	 */
	public void deleteAllPathData() {
		if (m_bRunning) {
			if (m_poVNaviReqInfoB == null && m_poVNaviReqInfo != null) {
				m_poVNaviReqInfoB = m_poVNaviReqInfo.Clone();
			}
			for (int i = 0; i < 3; i++) {
				m_poVNaviReqInfoB.pathPointList[i] = null;
			}
		} else {
			if (m_pMaplet == null) {
				m_pMaplet = MainInfo.GetInstance().GetMap();
			}
			for (int i = 0; i < 3; i++) {
				m_poVNaviReqInfo.pathPointList[i] = null;
			}
		}

	}

	public void LoadVoiceData() {
		StartVoiceNavi();
	}

	/**
	 * Always discards any existing engine before creating a new one; the result tells whether
	 * creation succeeded.
	 */
	boolean InitNaviEngine() {
		if (m_pNaviEngine != null) {
			NaviEngine.NaviEngineFree(m_pNaviEngine);
			m_pNaviEngine = null;
		}
		m_pNaviEngine = NaviEngine.NaviEngineNew();
		return (m_pNaviEngine != null);
	}


	/**
	 * Performs the fetch and validates its result. It does nothing unless the 0x04 fetching bit is
	 * set, which StartNavi sets just before calling it.
	 */
	public void StartVN4Sound() {
		m_stopLoadroute = true;
		if ((m_nStatus & 0X04) <= 0) {
			return;
		}
		if (m_poVNaviPosInfo != null) {
			m_poVNaviPosInfo.PositionInfoSetPause(false);
		}
		if (m_poVNaviData != null) {
			m_poVNaviData.VNaviDataFree();
			m_poVNaviData = null;
		}
		// On a reroute the player, off-route bit, position matcher and cached data are reset so
		// the new route starts from a clean state.
		if ((m_nStatus & 0X20) > 0) {
			if (m_poSoundPlayer != null) {
				m_poSoundPlayer.VNSoundPlayerStop();
				m_poSoundPlayer.VNSoundPlayerReset();
			}
			if ((m_nStatus & 0X40) > 0) {
				// Subtracting a bit only after testing that it is set clears just that bit; the
				// same pattern is used for every status flag in this class.
				m_nStatus -= 0X40;
			}
			m_poSoundPlayer.m_nCurrentType = -1;
			m_poVNaviPosInfo.PositionInfoReset();
			ClearData();
		}
		// The fetch runs under the m_bPanthSynflag monitor; when a stop was requested, notify
		// wakes a thread waiting on that monitor once the fetch returns.
		synchronized (m_bPanthSynflag) {
			m_poVNaviData = NaviEngine.NaviEngineGetNaviData(m_poVNaviReqInfo,
					m_pVNaviThread, reNavi, GetRouteLayout(), m_bCameraActive);
			if (m_bStopNaviState) {
				m_bPanthSynflag.notify();
			}
		}
		m_bReset = false;
		reNavi = false;
		m_stopLoadroute = true;

		// A stop requested during the fetch wins over the result: the request is reported as (0,
		// 6) and guidance is not started.
		if (m_bStopNaviState) {
			m_bRunning = false;
			MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
			m_bStopNaviState = false;
			if (mapbase != null) {
				mapbase.VNCallBack(0, 6);
			}
			return;
		}

		if (m_poVNaviData == null) {
			return;
		}
		// A usable route needs at least one sub-way, at least two points and a coordinate array;
		// otherwise (0, 3) is reported.
		if (!(m_poVNaviData.m_nSubNum > 0 && m_poVNaviData.m_nPointsNum > 1 && m_poVNaviData.m_pCoordinates != null)) {
			MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
			if (mapbase != null) {
				mapbase.VNCallBack(0, 3);
			}
			return;
		}

		if (m_poVNaviData.VNaviDataCalculateDistance() == -1) {
			MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
			if (mapbase != null) {
				mapbase.VNCallBack(0, 3);
			}
			return;
		}

		// Reports success, clears the fetching bit, and starts voice guidance except in modes 2, 3
		// and 4.
		MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
		if (mapbase != null) {
			mapbase.VNCallBack(0, 1);
		}

		if ((m_nStatus & 0X04) > 0) {
			m_nStatus -= 0X04;
		}
		if (3 == m_nMode || 4 == m_nMode || 2 == m_nMode) {
			return;
		}
		// After a reroute the mode is forced to 1, so a rerouted session continues as real
		// navigation.
		if ((m_nStatus & 0X20) > 0) {
			m_nStatus -= 0X20;
			m_nMode = 1;
		}
		StartVoiceNavi();
	}

	/**
	 * Writes each sub-way's icon, name and sound IDs to the log under the tag navitest.
	 */
	void OutRouteInfo() {
		if (m_poVNaviData != null) {
			for (int i = 0; i < m_poVNaviData.m_nSubNum; i++) {
				Route route = new Route();
				route = m_poVNaviData.m_vSubWay.get(i);
				Log.e("navitest", "conID = " + i + " " + route.m_nIconID + " "
						+ route.m_paeName);
				for (int n = 0; n < route.m_nLength; n++) {
					Log.e("navitest", "soundList = " + i + " "
							+ route.m_pSoundList[n]);
				}
			}
		}
	}

	/**
	 * Prepares a fetch: a missing request or a failed engine creation reports (0, 3). A start x of
	 * 0 or less returns without any callback.
	 */
	void StartNavi() {
		int nX1;
		int nY1;

		if (m_poVNaviReqInfo == null) {
			MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
			if (mapbase != null) {
				mapbase.VNCallBack(0, 3);
			}
			return;
		}

		// The engine is recreated on every fetch, so no state carries over from a previous
		// request.
		if (m_pNaviEngine != null) {
			NaviEngine.NaviEngineFree(m_pNaviEngine);
			m_pNaviEngine = null;
		}
		if (m_pNaviEngine == null) {
			InitNaviEngine();
		}

		if (m_pNaviEngine == null) {
			MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
			if (mapbase != null) {
				mapbase.VNCallBack(0, 3);
			}

			return;
		}

		nX1 = m_poVNaviReqInfo.m_Coordinate1.x;
		nY1 = m_poVNaviReqInfo.m_Coordinate1.y;
		m_poSoundPlayer.VNSoundPlayerStop();
		if (!(nX1 > 0))
			return;

		if ((m_nStatus & 0X20) > 0) {

			m_pMaplet = MainInfo.GetInstance().GetMap();
			int nCount;
			for (nCount = 1; nCount < m_mcGPSPoint.length
					&& m_mcGPSPoint[nCount] != null; nCount++) {
				nCount++;
			}

			MapCoordinate[] corStartPos = new MapCoordinate[nCount];
			for (int nT = 0; nT < nCount - 1; nT++) {

				corStartPos[nT] = m_mcGPSPoint[nT];
			}
			corStartPos[nCount - 1] = new MapCoordinate();
			corStartPos[nCount - 1].x = nX1;
			corStartPos[nCount - 1].y = nY1;
			MapCoordinate pathCoor = new MapCoordinate();
			// PathList is rebuilt with the slot numbers of waypoints whose x and y are both at
			// least 1; for example, slots 0 and 2 set and slot 1 empty give [0, 2].
			m_poVNaviReqInfo.PathList.clear();
			for (int i = 0; i < 3; i++) {

				if (m_poVNaviReqInfo.pathPointList[i] != null) {

					pathCoor.x = m_poVNaviReqInfo.pathPointList[i].x;
					pathCoor.y = m_poVNaviReqInfo.pathPointList[i].y;

					if (!(pathCoor.x < 1) && !(pathCoor.y < 1))
						m_poVNaviReqInfo.PathList.add(i);
				}
			}
		} else {

			MapCoordinate[] corStartPos = new MapCoordinate[1];
			corStartPos[0] = new MapCoordinate();
			corStartPos[0].x = nX1;
			corStartPos[0].y = nY1;
			m_pMaplet = MainInfo.GetInstance().GetMap();
			MapCoordinate pathCoor = new MapCoordinate();
			m_poVNaviReqInfo.PathList.clear();
			for (int i = 0; i < 3; i++) {

				if (m_poVNaviReqInfo.pathPointList[i] != null) {

					pathCoor.x = m_poVNaviReqInfo.pathPointList[i].x;
					pathCoor.y = m_poVNaviReqInfo.pathPointList[i].y;

					if (!(pathCoor.x < 1) && !(pathCoor.y < 1))
						m_poVNaviReqInfo.PathList.add(i);
				}
			}
		}
		m_nProCounter = 0;
		// Sets the fetching bit that StartVN4Sound checks; the bit also makes SetCurrentPos ignore
		// fixes until the fetch finishes.
		m_nStatus |= 0X04;

		StartVN4Sound();

	}

	/**
	 * Pauses a simulated run and silences the player; Calling stays true until Resume.
	 */
	public void Suspend() {
		if (5 == m_nMode) {
			SimSuspend();

		}
		m_poSoundPlayer.Calling = true;
		m_poSoundPlayer.VNSoundPlayerStop();

	}

	/**
	 * Clears the Calling mark and restarts the simulation timer in mode 5; the first tick comes
	 * after the 2-second start delay.
	 */
	public void Resume() {
		m_poSoundPlayer.Calling = false;
		if (5 == m_nMode) {
			SimResume();
		}

	}

	/**
	 * Builds the manoeuvre list for display: an origin entry (出发地), one entry for each selected
	 * sub-way, and a destination entry (目的地). It returns null when no route is loaded.
	 */
	public NaviRouteInfo GetNaviRouteInfo() {// 从导航数据中抽取出 下个路段提示
		NaviRouteInfo pNaviRouteInfo = null;
		if (m_poVNaviData == null) {
			return pNaviRouteInfo;
		}
		pNaviRouteInfo = new NaviRouteInfo();
		if (pNaviRouteInfo == null) {
			return pNaviRouteInfo;
		}
		pNaviRouteInfo.m_nRouteNum = 0;
		pNaviRouteInfo.m_pNaviRoute = null;

		// The cumulative distance-to-end table is recomputed when it is missing or the total is 0,
		// because every entry distance below is taken from it.
		if (m_poVNaviData.m_pCurToEndDis == null
				|| m_poVNaviData.m_nDistance == 0) {
			m_poVNaviData.VNaviDataCalculateDistance();
		}
		pNaviRouteInfo.m_nTotalDist = m_poVNaviData.m_nDistance;

		int[] pIDTmp = new int[m_poVNaviData.m_nSubNum + 1];
		if (pIDTmp == null) {
			FreeNaviRouteInfo(pNaviRouteInfo);
			pNaviRouteInfo = null;
			return pNaviRouteInfo;
		}
		String paeName = null;

		int iTmp;
		// Slot 0 of pIDTmp always holds sub-way 0; the loop adds each later sub-way that starts a
		// new listed manoeuvre, and m_nRouteNum counts them.
		pIDTmp[pNaviRouteInfo.m_nRouteNum] = 0;
		pNaviRouteInfo.m_nRouteNum++;
		Route pRoutePre = m_poVNaviData.m_vSubWay.get(0);
		if (pRoutePre.m_paeName != null) {
			paeName = pRoutePre.m_paeName;
		}

		// 提示计算
		for (iTmp = 1; iTmp < m_poVNaviData.m_nSubNum; iTmp++) {
			Route pRouteCur = m_poVNaviData.m_vSubWay.get(iTmp);
			if (pRouteCur == null) {
				continue;
			}
			// A sub-way is left out when the previous one goes straight (icon 1 or 27) onto the
			// same road name, or when the previous one is 27, has no sounds, or its prompt is only
			// value 63.
			if ((1 == pRoutePre.m_nIconID || 27 == pRoutePre.m_nIconID)
					&& // 当前图例为直行
					(pRouteCur.m_paeName == paeName || // 当前为和下段路段名相同的道路时忽略不计
					(pRouteCur.m_paeName != null && paeName != null && pRouteCur.m_paeName
							.equals(paeName)) || (pRouteCur.m_paeName == null && paeName != null))) {
				// 直行且路名未变，不单独列出
			} else if (27 == pRoutePre.m_nIconID || pRoutePre.m_nLength == 0
					|| pRoutePre.m_pSoundList == null
					|| ((((pRoutePre.m_pSoundList != null && pRoutePre.m_iDirVoice1 == 63) || (pRoutePre.m_nLength == 1
					&& pRoutePre.m_pSoundList != null && pRoutePre.m_pSoundList[0] == 63))))
			) {
				// 无提示语音或只有单个关键字63的路段，不单独列出
			} else {
				// paeName tracks the road of the last listed entry, so consecutive straight
				// sub-ways on that road collapse into one entry.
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

		// The extra count adds the destination entry; for example, sub-way 0 plus two selected
		// ones gives 3, and with the destination 4 entries.
		pNaviRouteInfo.m_nRouteNum++;
		pNaviRouteInfo.m_pNaviRoute = new NaviRoute[pNaviRouteInfo.m_nRouteNum + 1];
		if (pNaviRouteInfo.m_pNaviRoute == null) {
			FreeNaviRouteInfo(pNaviRouteInfo);
			return pNaviRouteInfo = null;
		}
		for (iTmp = 0; iTmp < pNaviRouteInfo.m_nRouteNum; iTmp++) {
			Route pRouteCurr;
			Route pRouteNext;
			Route pRouteLast;
			NaviRoute pnrNaviRoute = new NaviRoute();
			pNaviRouteInfo.m_pNaviRoute[iTmp] = pnrNaviRoute;
			if (iTmp == 0) {
				pnrNaviRoute.m_paeRouteName = new String("出发地");
				pnrNaviRoute.m_corEndPoint = new MapCoordinate();
				pnrNaviRoute.m_corEndPoint.x = m_poVNaviReqInfo.m_Coordinate1.x;
				pnrNaviRoute.m_corEndPoint.y = m_poVNaviReqInfo.m_Coordinate1.y;
				pnrNaviRoute.m_nRouteDir = 501;
				pnrNaviRoute.m_nRouteDist = 0;
				pnrNaviRoute.m_nRouteId = 0;
				// The new array is replaced right away, so the entry shares the route's own sound
				// array rather than holding a copy.
				pnrNaviRoute.m_nSoundPlayer = new int[m_poVNaviData.m_vSubWay
						.get(0).m_pSoundList == null ? 0 : m_poVNaviData.m_vSubWay.get(0).m_pSoundList.length];
				pnrNaviRoute.m_nSoundPlayer = m_poVNaviData.m_vSubWay.get(0).m_pSoundList;
				continue;
			}

			// A middle entry is named after the road it turns onto, ends at that sub-way's first
			// point, and takes its icon and sounds from the sub-way just before it.
			if ((iTmp + 1) < pNaviRouteInfo.m_nRouteNum) {
				pRouteCurr = m_poVNaviData.m_vSubWay.get(pIDTmp[iTmp - 1]);
				pRouteLast = m_poVNaviData.m_vSubWay.get(pIDTmp[iTmp] - 1);
				pRouteNext = m_poVNaviData.m_vSubWay.get(pIDTmp[iTmp]);

				if (pRouteNext.m_paeName == null
						|| pRouteNext.m_paeName.length() == 0) {
					pnrNaviRoute.m_paeRouteName = new String("无名路");
				} else {
					pnrNaviRoute.m_paeRouteName = new String(
							pRouteNext.m_paeName);
				}
				pnrNaviRoute.m_corEndPoint = new MapCoordinate();
				pnrNaviRoute.m_corEndPoint.x = m_poVNaviData.m_pCoordinates[pRouteNext.m_nStartPoint].x;
				pnrNaviRoute.m_corEndPoint.y = m_poVNaviData.m_pCoordinates[pRouteNext.m_nStartPoint].y;
				pnrNaviRoute.m_nRouteId = pRouteNext.m_nStartPoint;
				pnrNaviRoute.m_nRouteDir = (short) pRouteLast.m_nIconID;
				pnrNaviRoute.m_nSoundPlayer = new int[pRouteLast.m_pSoundList.length];
				pnrNaviRoute.m_nSoundPlayer = pRouteLast.m_pSoundList;
				// Distance between two listed manoeuvres is the difference in distance-to-end at
				// their start points; for example, 5200 - 3900 = 1300.
				pnrNaviRoute.m_nRouteDist = m_poVNaviData.m_pCurToEndDis[pRouteCurr.m_nStartPoint]
						- m_poVNaviData.m_pCurToEndDis[pRouteNext.m_nStartPoint];

			} else // 到达地处理
			{
				// The destination entry ends at the last route point, with icon value 502 and the
				// whole remaining distance from the last listed manoeuvre.
				pRouteCurr = m_poVNaviData.m_vSubWay.get(pIDTmp[iTmp - 1]);
				pnrNaviRoute.m_paeRouteName = new String("目的地");
				pnrNaviRoute.m_corEndPoint = new MapCoordinate();
				pnrNaviRoute.m_corEndPoint.x = m_poVNaviData.m_pCoordinates[m_poVNaviData.m_nPointsNum - 1].x;
				pnrNaviRoute.m_corEndPoint.y = m_poVNaviData.m_pCoordinates[m_poVNaviData.m_nPointsNum - 1].y;
				pnrNaviRoute.m_nRouteId = m_poVNaviData.m_nPointsNum - 1;
				pnrNaviRoute.m_nRouteDir = 502;
				pnrNaviRoute.m_nSoundPlayer = new int[m_poVNaviData.m_vSubWay
						.get(pIDTmp[iTmp - 1]).m_pSoundList.length];
				pnrNaviRoute.m_nSoundPlayer = m_poVNaviData.m_vSubWay
						.get(pIDTmp[iTmp - 1]).m_pSoundList;
				pnrNaviRoute.m_nRouteDist = m_poVNaviData.m_pCurToEndDis[pRouteCurr.m_nStartPoint]; // 终点距离
			}
		}

		return pNaviRouteInfo;
	}

	/**
	 * Drops the names and the entry array; m_nRouteNum keeps its value, so callers must check
	 * m_pNaviRoute for null.
	 */
	public void FreeNaviRouteInfo(NaviRouteInfo pNaviRouteInfo) {
		if (pNaviRouteInfo == null || pNaviRouteInfo.m_pNaviRoute == null) {
			return;
		}

		for (int i = 0; i < pNaviRouteInfo.m_nRouteNum; i++) {
			if (pNaviRouteInfo.m_pNaviRoute[i].m_paeRouteName != null)
				pNaviRouteInfo.m_pNaviRoute[i].m_paeRouteName = null;
		}
		pNaviRouteInfo.m_pNaviRoute = null;
	}

	/**
	 * Switches to guiding: it sets the voice-ready flag and the 0x01 bit, resets the end counters
	 * and clears the off-route bit. A pending stop request is consumed here and no prompt or
	 * simulation starts.
	 */
	public void StartVoiceNavi() {
		if (m_poVNaviData == null) {
			return;
		}
		m_poVNaviData.m_bVoiceReady = true;
		m_nStatus |= 0X01;
		m_nVNaviNearEndCount = 0;
		m_nVNaviEndCount = 0;

		if ((m_nStatus & 0X40) > 0) {
			m_nStatus -= 0X40;
		}	
		if(m_bStopNaviState){
			m_bStopNaviState=false;
			return;
		}
		if ((m_nStatus & 0X20) == 0) {
			m_poVNaviData.m_nAheadVoiceLength = 0;
			m_poVNaviData.m_pnAheadSoundList[m_poVNaviData.m_nAheadVoiceLength] = 0x0121;
			m_poVNaviData.m_nAheadVoiceLength++;
			m_poVNaviData.m_pnAheadSoundList[m_poVNaviData.m_nAheadVoiceLength] = 0x2710;
			m_poVNaviData.m_nAheadVoiceLength++;
			// routeID is the sub-way after the first one that has sounds; if none has sounds it
			// stays 0 and the distance check below uses sub-way 0's start.
			int routeID = 0;
			for (int i = 0; i < m_poVNaviData.m_vSubWay.size(); i++) {
				if (m_poVNaviData.m_vSubWay.get(i).m_pSoundList != null
						&& m_poVNaviData.m_vSubWay.get(i).m_nLength != 0) {
					routeID = i + 1;
					break;
				}
			}
			// The two extra IDs are added only when the first prompt is more than 300 away; for
			// example, 8000 - 7500 = 500 adds them.
			if (m_poVNaviData.m_pCurToEndDis[0]
					- m_poVNaviData.m_pCurToEndDis[m_poVNaviData.m_vSubWay
							.get(routeID).m_nStartPoint] > 300) {
				m_poVNaviData.m_pnAheadSoundList[m_poVNaviData.m_nAheadVoiceLength] = 0x004D;
				m_poVNaviData.m_nAheadVoiceLength++;
				m_poVNaviData.m_pnAheadSoundList[m_poVNaviData.m_nAheadVoiceLength] = 0x00004E20;
				m_poVNaviData.m_nAheadVoiceLength++;
			}

			// The opening list plays with type 43 only once per session, guarded by m_bFirstSound.
			if (!m_bFirstSound) {
				m_poSoundPlayer.VNSoundPlayerStart(43,
						m_poVNaviData.m_pnAheadSoundList,
						m_poVNaviData.m_nAheadVoiceLength, -1, -1, -1);
				m_bFirstSound = true;
			}
		} else {
			// After a reroute the opening prompt is skipped and the next matched fix may replay
			// the turn prompt instead.
			m_bRenvFirst = true;
		}
		// The condition reduces to mode 5, so only simulated navigation starts the timer.
		if (1 != m_nMode && 5 == m_nMode) {
			SimStart();
		}
		if ((m_nStatus & 0X20) > 0) {
			m_nStatus -= 0X20;
		}
	}

	/**
	 * Feeds one position into guidance. Fixes are ignored while a reroute is pending, a fetch runs
	 * or a stop is in progress.
	 */
	public void SetCurrentPos(MapCoordinate newCoordinate) {// 设置当前定位点
		if ((m_nStatus & 0X20) > 0 || (m_nStatus & 0x4) > 0
				|| m_bStop == true) {
			return;
		}
		if (m_poNaviInfo == null) {
			m_poNaviInfo = new NaviInfo();
		}
		int nCountT;
		// Adds the distance from the request start to this fix to both the total and the
		// rest-reminder distance.
		if (m_nmcCurPos == 0 && 1 == m_nmcCount) {
			int nTmp;
			nTmp = GisToolSet.GetLonLatDist(m_poVNaviReqInfo.m_Coordinate1,
					newCoordinate);
			m_nTotalDistance += nTmp;
			m_nPassDistance += nTmp;
		}

		// Shifts at most four entries: for example, with m_nmcCount 2 slot 1 takes slot 0, with 7
		// slots 1-4 shift and the oldest is dropped; with 0 the loop does not run.
		nCountT = 4;
		if (5 > m_nmcCount) {
			nCountT = m_nmcCount - 1;
		}
		for (int i = nCountT; i > 0; i--) {
			m_mcGPSPoint[i] = m_mcGPSPoint[i - 1];
			m_nmcTime[i] = m_nmcTime[i - 1];
		}
		m_mcGPSPoint[0] = newCoordinate;
		m_nmcTime[0] = System.currentTimeMillis();
		m_nmcCount++;

		int iOutRoadCount = 1;// 出路径判断
		int iReNaviCount = 2;// 重新请求次数判断

		// The history is updated even while matching is paused, no route is loaded or a fetch is
		// running; only the binding below is skipped.
		if (m_poVNaviPosInfo.m_bPaused || (m_nStatus & 0X04) > 0
				|| m_poVNaviData == null) {
			return;
		}

		// The sub-way and prompt indices come from SimTimer and let the matcher follow the
		// simulated position.
		m_poVNaviPosInfo.PositionInfoBind(m_poVNaviData, newCoordinate, m_nMode,m_iCurSubIndex,m_iCurSegIndex);

		if (m_poVNaviPosInfo.PositionInfoIsBinded()) { // 匹配到路径上
			m_nCountFailed = 0;
			m_bfirstBind = true;// 第一次匹配到路径上
			m_poVNaviPosInfo.m_nRIDPre = m_poVNaviPosInfo.m_nRID;

			// Remaining distance is the table value at the matched point plus the gap from the
			// bound position to that point; for example, 2400 + 35 = 2435. Past the last point
			// only the gap to it counts.
			if (m_poVNaviData.m_pCurToEndDis == null) {
				m_poVNaviData.m_nDisLeft = m_poVNaviData.m_nDistance;
			} else {
				int m_iFirstDis;
				if (m_poVNaviPosInfo.m_nPointID < m_poVNaviData.m_nPointsNum) {
					m_iFirstDis = GisToolSet.GetLonLatDist(
							m_poVNaviData.m_pCoordinates[m_poVNaviPosInfo.m_nPointID],
							m_poVNaviPosInfo.m_bindCoordinate);
					m_poVNaviData.m_nDisLeft = m_poVNaviData.m_pCurToEndDis[m_poVNaviPosInfo.m_nPointID]
							+ m_iFirstDis;
				} else {
					m_iFirstDis = GisToolSet
							.GetLonLatDist(
									m_poVNaviData.m_pCoordinates[m_poVNaviData.m_nPointsNum - 1],
									m_poVNaviPosInfo.m_bindCoordinate);
					m_poVNaviData.m_nDisLeft = m_iFirstDis;
				}
			}

			// 匹配信息利用
			switch (m_poVNaviPosInfo.m_nBindStatus) {
			// Bind status 0x0011 returns before the display update and callback; 0x0018 plays
			// prompt 14 once and pauses matching; 0x001A plays prompt 91 once.
			case 0x0011:// 贴线
				return;
			case 0x0018: // 到达目的地
				m_nVNaviEndCount++;
				if (1 == m_nVNaviEndCount) {
					m_poSoundPlayer.VNSoundPlayerStart(14, null, -1, -1, -1, -1);
					m_poVNaviPosInfo.PositionInfoSetPause(true);
				}
				break;
			case 0x001A: // 接近目的地
				if (m_nVNaviNearEndCount == 0) {
					m_nVNaviNearEndCount++;
					m_poSoundPlayer.VNSoundPlayerStart(91, null, -1, -1, -1, -1);
				}
				break;
			default:
				break;
			}

			// Coming back onto the route clears the off-route bit and stops the current sound,
			// unless the status is 24 (0x18, arrival) so the arrival prompt is not cut off.
			if ((m_nStatus & 0X40) > 0) {
				m_nStatus -= 0X40;
				if (24 != m_poVNaviPosInfo.m_nBindStatus) {
					m_poSoundPlayer.VNSoundPlayerStop();
				}
			}
			boolean bSetInfoSuc = SetVNInfo();

			// 不在旋转过程中时记录当前角度
			if (!m_rotationState) {
				// The angle is captured only outside a rotation, so SetVNInfo interpolates from a
				// fixed starting heading.
				m_lastAngle = m_poNaviInfo.m_iAngle;
			}
			if (bSetInfoSuc) {
				// After a reroute, if the distance to the prompt is now larger than before, the
				// car is not on the last sub-way, and the turn icon matches the snapshot, the turn
				// prompt is replayed with type 308 instead of the regular prompt.
				boolean bPromptRegular = true;// 是否按常规方式播放提示
				// 提示类型选择
				if (m_bRenvFirst
						&& // 当前处于拟合状态
						m_nPreDis < m_poVNaviPosInfo.m_nLength
						&& // 当前距离大于定位距离
						m_poVNaviPosInfo.m_nRID < m_poVNaviData.m_nSubNum - 1) {
					Route pRoute = GetRouteObj(m_poVNaviPosInfo.m_nRID);
					Route pRouteN = GetRouteObj(m_poVNaviPosInfo.m_nRID + 1);
					if (pRoute != null
							&& pRouteN != null
							&& m_nPreIconID == pRoute.m_nIconID) { // 转弯方向不变
						bPromptRegular = false;
						m_poSoundPlayer.VNSoundPlayerStart(308, pRoute
								.m_pSoundList, pRoute.m_nLength,
								m_poVNaviPosInfo.m_nLength,
								m_poVNaviPosInfo.m_nRID, -1);
					}
				}

				// 重置缓存列表
				ResetPreList(m_poVNaviPosInfo.m_nRID);

				// ResetPreList has just taken a new snapshot and cleared m_bRenvFirst; a regular
				// prompt plays only when voice is ready.
				if (bPromptRegular && m_poVNaviData.m_bVoiceReady) {
					PlaySound();
				}
			}

			// Each matched fix that reaches this point reports (1, 1) so the view can refresh.
			MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
			if (mapbase != null) {
				mapbase.VNCallBack(1, 1);
			}
		} else {// 没有匹配到路径上

			// Fixes that do not bind only increase the failure count, and the two checks below
			// decide what happens next.
			m_nCountFailed++;
		}

		// Exactly the first failure outside simulation sets the off-route bit and reports (1, 2);
		// later failures do not repeat it.
		if (m_nCountFailed == iOutRoadCount && 5 != m_nMode) {

			m_nStatus |= 0X40;

			MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
			if (mapbase != null) {
				mapbase.VNCallBack(1, 2);
			}
			return;
		}

		// Two or more failures with a failed matcher start a reroute: voice is disabled, matching
		// is paused, and (1, 3) is reported.
		if (m_nCountFailed >= iReNaviCount
				&& m_poVNaviPosInfo.PositionInfoIsFailed() && 5 != m_nMode) {
			m_poVNaviData.m_bVoiceReady = false;
			reNavi = true;
			m_poVNaviPosInfo.PositionInfoSetPause(true);

			m_nCountFailed = 0;

			MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
			if (mapbase != null) {
				mapbase.VNCallBack(1, 3);
				// The reroute bit is set only when a callback is registered.
				m_nStatus |= 0X20;
			}
			return;
		}

	}

	/**
	 * Starts simulated driving in mode 5 only, at multiplier 1, reusing an existing point
	 * generator or building one over the current route.
	 */
	void SimStart() {
		if (5 != m_nMode)
			return;
		nSimStepDis = 1;
		simRunState = true;
		if (m_pPointGener == null && m_poVNaviData != null) {
			m_pPointGener = new PointGener(m_poVNaviData);
		}
		SimTimerStart();

	}

	/**
	 * Advances the simulation by one tick and passes the new point to SetCurrentPos; with no
	 * generator it does nothing.
	 */
	public void SimTimer() {
		if (m_pPointGener == null) {
			return;
		}
		// During StopVNavi this wakes the wait in SimTimerCancel early instead of moving the
		// point.
		if (m_bStop) {
			if (m_poSimTimer != null) {
				synchronized (m_poSimTimer) {
					m_poSimTimer.notify();
				}
			}
			return;
		}
		MapCoordinate nextcoor = null;

		// The step length is the base step times the multiplier; for example, base 1 at the
		// four-times speed gives 4.
		m_pPointGener.PointGenerSetStep(m_nSimStep * nSimStepDis);
		switch (SimStatus) {
		case 0:
			// A pause, or a heading rotation in progress, uses a zero step, so the point holds
			// still while the angle is smoothed over up to ten ticks.
			if (simRunState&&!m_rotationState) {// 模拟行驶状态
				nextcoor = m_pPointGener.PointGenerGetNextPoint();
			} else {
				int sitemp = 0;
				m_pPointGener.PointGenerSetStep(m_nSimStep * sitemp);// 当前点不升级定位
				nextcoor = m_pPointGener.PointGenerGetNextPoint();
			}
			break;
		// Seek modes ask the generator for the next or previous prompt point instead of a step.
		case 1:
			// 模拟行驶状态的下一提示取点
			nextcoor = m_pPointGener.PointGenerGetNextSoundPoint();
			SimStatus = 0;
			break;
		case 2:
			// 模拟行驶状态的上一提示取点
			nextcoor = m_pPointGener.PointGenerGetPreSoundPoint();
			if (nextcoor != null) {
				SimStatus = 0;
			}
			break;
		}
		// A null point means the generator ran out. After a previous-prompt jump the simulation
		// restarts; otherwise it stops and the generator is freed.
		if (nextcoor == null) {
			if (SimStatus == 2) {
				SimStatus = 0;
				nSimStepDis = 0;
				SimStart();
			} else
				SimStop();

		} else {
			// Records where the generator is so the next bind can start from that sub-way and
			// prompt.
			m_iCurSubIndex = m_pPointGener.getSubIndex();
	    	m_iCurSegIndex = m_pPointGener.getSoundPoint();
			SetCurrentPos(nextcoor);
		}
	}

	/**
	 * Levels 0-3 map to multipliers 1, 2, 4 and 8 and cancel any pending seek; other values change
	 * nothing except that simSpeedSave is stored again from the current multiplier.
	 */
	public void Selectsimspeed(int i) {// 用户自定义的简单导航模拟运行时候的速度
		switch (i) {
		// 速度等级1正常播放
		case 0:
			nSimStepDis = 1;
			SimStatus = 0;
			simRunSpeed = 0;
			break;
		// 速度等级2两倍速
		case 1:
			nSimStepDis = 2;
			SimStatus = 0;
			this.simRunSpeed = 1;
			break;
		// 速度等级3四倍速
		case 2:
			nSimStepDis = 4;
			SimStatus = 0;
			this.simRunSpeed = 2;
			break;
		// 速度等级4八倍速
		case 3:
			nSimStepDis = 8;
			SimStatus = 0;
			this.simRunSpeed = 3;
			break;

		default:
			break;

		}
		simSpeedSave = nSimStepDis;

	}

	/**
	 * The jump happens on the next tick; afterwards simRunState stays false, so the car holds
	 * still until SelectsimStart.
	 */
	public void SelectsimNextSound() {// 跳到下一语音提示
		nSimStepDis = 0;
		SimStatus = 1;
		simRunState = false;
	}

	public void SelectsimPause() {// 模拟导航模拟运动暂停播放
		nSimStepDis = 0;
		SimStatus = 0;
		simRunState = false;
	}

	/**
	 * Resumes at the saved multiplier and clears any pending seek.
	 */
	public void SelectsimStart() {// 模拟导航模拟运动恢复播放
		nSimStepDis = simSpeedSave;
		SimStatus = 0;
		simRunState = true;
	}

	public void SelectsimPreSound() {// 跳到上一语音提示
		nSimStepDis = 0;
		SimStatus = 2;
		simRunState = false;
	}

	public boolean simRunState() {
		return simRunState;
	}

	/**
	 * Returns the stored level for 0-3 and -1 for any other value.
	 */
	public int simspeedlever() {
		int temp = -1;
		if (simRunSpeed == 0) {
			temp = 0;
		} else if (simRunSpeed == 1) {
			temp = 1;
		} else if (simRunSpeed == 2) {
			temp = 2;
		} else if (simRunSpeed == 3) {
			temp = 3;
		}
		return temp;
	}

	/**
	 * Integer quotient of remaining distance by bindDistance, which must be non-zero; the three
	 * getters below read the result as seconds, for example 7384 gives 2 h, 3 min, 4 s.
	 */
	public int getNaviSpeed() {
		return m_poVNaviData.m_nDisLeft / m_poVNaviPosInfo.bindDistance;
	}

	public int getHour() {
		int Htime = getNaviSpeed() / 3600;
		return Htime;
	}

	public int getMinute() {
		return getNaviSpeed() % 3600 / 60;
	}

	public int getSecond() {
		return getNaviSpeed() % 3600 % 60;
	}

	/**
	 * Straight-line distance from the bound position to the last route point, not the distance
	 * along the route.
	 */
	public int bindToEndLineDis() {
		int count = m_poVNaviData.m_nPointsNum;
		int dis = GisToolSet.GetLonLatDist(m_poVNaviData.m_pCoordinates[count - 1], m_poVNaviPosInfo.m_bindCoordinate);
		return dis;
	}

	public void selectNetAddress(String netAddress) {
		m_pVNaviThread.selectAddress = netAddress;
	}

	/**
	 * Stops the tick timer and pauses matching, but keeps the generator so SimResume continues
	 * from the same place.
	 */
	void SimSuspend() {// 模拟行驶暂停
		if (m_pPointGener != null) {
			if (m_poSimTimer != null) {

				SimTimerCancel();
			}

			m_poVNaviPosInfo.PositionInfoSetPause(true);
		}

	}

	/**
	 * Restarts the ticks after the 2-second start delay and unpauses matching.
	 */
	void SimResume() {// 模拟行驶暂停时候恢复模拟行驶
		if (m_pPointGener != null) {
			if (m_poSimTimer != null) {
				SimTimerCancel();
			}
			m_poVNaviPosInfo.PositionInfoSetPause(false);
			SimTimerStart();
		}
	}

	/**
	 * Cancels the timer and frees the generator, so the next SimStart builds a new one from the
	 * current route.
	 */
	void SimStop() {// 模拟行驶停止运行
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

	/**
	 * A step of 0 or less is ignored.
	 */
	public void SimSetStep(int nStep)// 设置模拟行驶的步长来控制播放速度
	{
		if (nStep > 0) {
			m_nSimStep = nStep;
		}
	}

	public int SimGetStep() // 获取模拟行驶的步长
	{
		return m_nSimStep;
	}

	/**
	 * Moves the simulation to the next or previous prompt at once, passing each point through
	 * SetCurrentPos until the player holds a non-empty sound ID list.
	 */
	boolean SimSeek(boolean bNext)// 模拟行驶跳到下一个或上一个提示点
	{
		MapCoordinate nextcoor;
		if (m_pPointGener == null || 5 != m_nMode) {
			return false;
		}

		SimTimerCancel();
		if (m_poSoundPlayer != null) {
			m_poSoundPlayer.VNSoundPlayerStop();
		}

		m_pPointGener.PointGenerSetStep(m_nSimStep * nSimStepDis);
		while (true) {
			if (bNext) {
				nextcoor = m_pPointGener.PointGenerGetNextPoint();
			} else {
				nextcoor = m_pPointGener.PointGenerGetPreSoundPoint();
			}

			// Running off the route's end restarts the simulation after a backward seek (returns
			// true) and stops it after a forward seek (returns false).
			if (null == nextcoor) {
				if (!bNext) {
					SimStart();
					return true;
				} else {
					SimStop();
					return false;
				}
			}

			SetCurrentPos(nextcoor);
			if (m_poSoundPlayer.m_pnSoundIDList != null
					&& m_poSoundPlayer.m_pnSoundIDList.length != 0) {
				break;
			}
		}
		SimTimerStart();
		return true;
	}

	/**
	 * Replaces any running timer; with no route or no sub-ways, no timer is created.
	 */
	void SimTimerStart() // 模拟行驶计时器启动
	{
		if (m_poSimTimer != null) {
			SimTimerCancel();
		}
		if (m_poVNaviData != null && m_poVNaviData.m_nSubNum > 0) {
			try {
				// Daemon timer so it does not keep the process alive; Timer.schedule with a period
				// runs at fixed delay, first after 2000 ms and then every 100 ms.
				m_poSimTimer = new Timer(true);
				m_poSimTimer.schedule(new TimerTaskSimNavi(this), 2000, 100);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Cancel does not interrupt a tick already running, so the wait of up to 1000 ms gives a
	 * stopping tick time to notify; the field is nulled in every case.
	 */
	void SimTimerCancel()// 计时器停止
	{
		if (m_poSimTimer != null) {
			synchronized (m_poSimTimer) {
				try {
					m_poSimTimer.cancel();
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
	 * Rebuilds m_poNaviInfo from the current bind: next manoeuvre name, icon, distance strings,
	 * junction image, road kind and heading. It returns false when the prompt distance cannot be
	 * computed.
	 */
	boolean SetVNInfo() {
		if (m_poVNaviPosInfo == null) {
			return false;
		}

		int nNextRID;
		String paeName = null;
		int nDis;
		int nDir = 1;
		Route poRoute;
		Route poRoute1 = null;
		String paeDisLeft, paeDistance;
		boolean bIntersect; // 直行状态的频繁不显示提示

		bIntersect = false;
		if (m_poNaviInfo == null) {
			m_poNaviInfo = new NaviInfo();

		} else {
			ClearNaviInfo(m_poNaviInfo);
		}

		m_poNaviInfo.ResetVNInfo();

		if (!GetLength()) {
			return false;
		}

		int nDisLeft;

		// GetNextRouteID returns the sub-way after the next prompting one, or -1 near the end; the
		// icon shown belongs to the sub-way before it.
		nNextRID = GetNextRouteID();
		nDis = m_poVNaviPosInfo.m_nLength;
		if (nNextRID > 0) {
			poRoute = GetRouteObj(nNextRID - 1);
			poRoute1 = GetRouteObj(nNextRID);
			paeName = GetNextRouteName(nNextRID - 1);
			nDir = poRoute.m_nIconID;

			// When the next manoeuvre is more than one sub-way ahead, the distance between the
			// sub-way after the current one and the manoeuvre is added.
			if (nNextRID > m_poVNaviPosInfo.m_nRID + 1) {
				Route pRouteTmp;
				pRouteTmp = GetRouteObj(m_poVNaviPosInfo.m_nRID + 1);
				nDis += m_poVNaviData.m_pCurToEndDis[pRouteTmp.m_nStartPoint]
						- m_poVNaviData.m_pCurToEndDis[poRoute1.m_nStartPoint];
			}
		} else if (-1 == nNextRID) {
			// With no further manoeuvre, the target is the destination (icon value 502) and the
			// distance is the total remaining.
			nDir = 502;
			nDis = m_poVNaviData.m_nDisLeft;
		}

		if (m_poNaviInfo != null) {
			m_poNaviInfo.m_nSpeedCamera = GetRouteCamSpeed(m_poVNaviPosInfo.m_nRID);
			m_poNaviInfo.m_nDisToCamera = m_poVNaviPosInfo.m_nLength;
		}

		// Fallback names: the next sub-way's name, 无名路 for an unnamed road, or 目的地 when there is
		// no next sub-way.
		if (paeName == null) {
			if (poRoute1 != null) {
				if (poRoute1.m_paeName != null) {
					paeName = new String(poRoute1.m_paeName);
				} else {
					paeName = new String("无名路");
				}
			} else {// 拼接为目的地
				paeName = new String("目的地");
			}
		}

		nDisLeft = m_poVNaviData.m_nDisLeft;

		StringBuffer szStr = null;
		// Under 1000 the value is shown as metres; otherwise as whole kilometres, rounded up when
		// the remainder exceeds 950.
		if (nDisLeft < 1000) {
			szStr = new StringBuffer();
			szStr.append(nDisLeft);
			szStr.append("m");
		} else {
			nDisLeft /= 1000;
			szStr = new StringBuffer();
			if (m_poVNaviData.m_nDisLeft % 1000 > 950)
				nDisLeft++;

			szStr.append(nDisLeft);
			// Remainders from 51 to 950 add one decimal, with the tens above 50 rounding the tenth
			// up; for example, 12345 gives 12.3km, 2080 gives 2.1km, 5030 gives 5km and 1999 gives
			// 2km. The tenth can reach at most 9.
			if (m_poVNaviData.m_nDisLeft % 1000 <= 950
					&& m_poVNaviData.m_nDisLeft % 1000 > 50) {
				int nNum = m_poVNaviData.m_nDisLeft % 1000;

				int nNm = nNum / 100;

				if ((nNum % 100) > 50) {
					nNm++;
				}

				szStr.append(".");
				szStr.append(nNm);
			}
			szStr.append("km");
		}

		paeDisLeft = szStr.toString();

		szStr = null;

		// The distance to the next manoeuvre uses the same format.
		int nDisToNext = nDis;
		if (nDisToNext < 1000) {
			szStr = new StringBuffer();
			szStr.append(nDisToNext);
			szStr.append("m");
		} else {
			nDisToNext /= 1000;
			szStr = new StringBuffer();
			if ((nDis % 1000) > 950)
				nDisToNext++;

			szStr.append(nDisToNext);
			if (nDis % 1000 <= 950 && nDis % 1000 > 50) {
				int nNum = nDis % 1000;
				int nNm = nNum / 100;
				if ((nNum % 100) > 50) {
					nNm++;
				}
				szStr.append(".");
				szStr.append(nNm);
			}
			szStr.append("km");
		}

		paeDistance = szStr.toString();

		// The junction flag is raised within 200 of a turn; a straight icon (1) clears it again
		// below.
		if (nDis < 200 && 1 != nDir) {
			bIntersect = true;
		}

		if (m_poNaviInfo != null) {
			m_poNaviInfo.m_nID = (short) nDir;
			m_poNaviInfo.m_nBGImgID = 0;
			m_poNaviInfo.m_pszArrowImgID = null;
			m_poNaviInfo.m_iRouteKind = 0;

			Route pCurRoute = GetRouteObj(m_poVNaviPosInfo.m_nRID); // 此位置前面为下个排程路段，需要取出当前路段
			if (pCurRoute != null) {
				// The junction image and arrow are shown only within 300 of the prompt point.
				if (m_poVNaviPosInfo.m_nLength <= 300) {
					m_poNaviInfo.m_nBGImgID = pCurRoute.m_iImageNo;
					m_poNaviInfo.m_pszArrowImgID = pCurRoute.m_szArrowImageName;
				}
				m_poNaviInfo.m_iRouteKind = (byte) pCurRoute.m_iKind;

				if (pCurRoute.m_paeName != null) {
					m_poNaviInfo.m_paestrCurRName = new String(
							pCurRoute.m_paeName);
				} else {
					m_poNaviInfo.m_paestrCurRName = new String("无名路");
				}
			}

			if (1 == m_poNaviInfo.m_nID) {// 直行
				bIntersect = false;
			}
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

			int nx1, ny1, nx2, ny2;
			// The heading is taken from the segment the car is on: bound position to the first
			// point at the start, bound position to the last point past the end, otherwise the
			// previous point to the current point.
			if (m_poVNaviPosInfo.m_nPointID == 0) {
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
			// 判断角度差值再决定是否启动平滑旋转
			if (5 == m_nMode) {
				// In simulation, a change of more than 15 degrees that is not a near-360 wrap is
				// spread over ten ticks (counter 1 to 10); for example, 0 to 90 at count 3 shows
				// 27.
				if (Math.abs(m_poNaviInfo.m_iAngle - m_lastAngle) > 15
						&& Math.abs(m_poNaviInfo.m_iAngle - m_lastAngle) < 345
						&& m_RotationCount <= 10 && m_RotationCount >= 1) {
					m_poNaviInfo.m_iAngle = (short) getAngle(m_lastAngle,
							m_poNaviInfo.m_iAngle, m_RotationCount);
					m_RotationCount++;
					m_rotationState = true;
				} else {
					m_rotationState = false;
					m_RotationCount = 1;// 初始化旋转计数器
				}
			}
		}

		return true;
	}

	/**
	 * Plays a single prompt by ID, with no route position attached.
	 */
	public void PlaySoundWithID(int nSID) {
		if (m_poSoundPlayer != null) {
			m_poSoundPlayer.VNSoundPlayerStart(nSID, null, -1, -1, -1, -1);
		}
	}

	/**
	 * Chooses and starts the regular prompt for the bound sub-way. It runs only while m_nStatus is
	 * exactly 1, so an off-route or fetching state suppresses it, and bind statuses 25 and 27 are
	 * skipped.
	 */
	void PlaySound() {
		PositionInfo poPosInfo;
		if ((m_poVNaviPosInfo == null) || (m_poVNaviData == null)
				|| 1 != m_nStatus || m_poVNaviData.m_bVoiceReady == false) {
			return;
		}

		poPosInfo = m_poVNaviPosInfo;
		Route poRoute;
		int m_nStartDis;
		poRoute = GetRouteObj(poPosInfo.m_nRID);
		if (poRoute == null) {
			return;
		}
		if ((25 == m_poVNaviPosInfo.m_nBindStatus)
				|| (27 == m_poVNaviPosInfo.m_nBindStatus)) {
			return;
		}

		// A sub-way of kind 9 with property 18 gets prompt 307, played once each time the car
		// reaches a sub-way index higher than the player's last one.
		if (9 == poRoute.m_iKind && 18 == poRoute.m_iProperty) {
			if (poPosInfo.m_nRID > m_poSoundPlayer.m_nRouteID) {
				m_poSoundPlayer.VNSoundPlayerStart(307, null, -1, -1,
						poPosInfo.m_nRID, -1);
			}
		} else {
			Route pRoute1, pRoute2;
			pRoute1 = pRoute2 = poRoute;
			int m_nStartRID;
			int m_nStartLength;
			m_nStartRID = poPosInfo.m_nRID;
			m_nStartLength = poPosInfo.m_nLength;
			// Type 1 is passed for a turn that is not on the last sub-way when no next-road text
			// is shown.
			int nType = -1;
			if (1 != poRoute.m_nIconID
					&& (poPosInfo.m_nRID + 1) < m_poVNaviData.m_nSubNum
					&& (null == m_poNaviInfo || null == m_poNaviInfo.m_paestrInfo1)) {
				nType = 1;
			}

			// With camera prompts off, the walk goes forward from the current sub-way, adding
			// distance end point to end point, past sub-ways whose list holds 63 or 315 before
			// value 20, and stops at the first one without them or one short of the last.
			if (!m_bCameraActive) {
				m_nStartDis = poPosInfo.m_nLength;
				for (int i = poPosInfo.m_nRID; i < m_poVNaviData.m_nSubNum - 1; i++) {
					m_nStartRID = i;
					if (m_nStartRID + 1 >= m_poVNaviData.m_nSubNum - 1) {
						break;
					}
					int pRoute_id = -1;
					pRoute2 = GetRouteObj(i);
					for (int j = 0; pRoute2.m_pSoundList != null && j < pRoute2.m_pSoundList.length; j++) {
						if (pRoute2.m_pSoundList[j] == 63
								|| pRoute2.m_pSoundList[j] == 315) {
							pRoute_id = j;
						}
						if (pRoute2.m_pSoundList[j] == 20) {
							break;
						}
					}
					// On the first pass pRoute1 and pRoute2 are the same sub-way, so nothing is
					// added; later passes add the length of one sub-way each.
					m_nStartDis += m_poVNaviData.m_pCurToEndDis[pRoute1.m_nEndPoint]
							- m_poVNaviData.m_pCurToEndDis[pRoute2.m_nEndPoint];

					pRoute1 = pRoute2;
					if (pRoute_id == -1) {
						break;
					}
				}
				m_nStartLength = m_nStartDis;
			}
			// The rest reminder is tried only when the regular prompt did not start: in mode 1,
			// once travelled distance reaches the limit, for example 10240 >= 10000, prompt 310
			// plays and the count restarts from 0.
			if (!m_poSoundPlayer.VNSoundPlayerStart(-1,
					pRoute2.m_pSoundList, pRoute2.m_nLength,
					m_nStartLength, m_nStartRID, nType)) {
				if (m_nTRDistance > 0 && m_nTRDistance <= m_nPassDistance
						&& 1 == m_nMode) {
					m_poSoundPlayer.VNSoundPlayerStart(310, null, -1, -1, -1,
							-1);
					m_nPassDistance = 0;
				}
			}

		}

	}

	/**
	 * Resets the fields in place; the object itself is kept.
	 */
	void ClearNaviInfo(NaviInfo poIn) {
		if (poIn != null) {
			poIn.ResetVNInfo();
		}
	}

	/**
	 * A null or empty path clears the camera data directory; the result is always true.
	 */
	public boolean SetCamDataPath(String pszPathCam) /* 设置电子眼数据的路径 */
	{
		if (m_pszCamDir != null) {
			m_pszCamDir = null;
		}
		if (pszPathCam != null && pszPathCam.length() > 0) {
			m_pszCamDir = new String(pszPathCam);
		}
		return true;
	}

	/**
	 * Hands the context to the sound player; the result is always false.
	 */
	public boolean SetResFile(Context pContext) {
		if (m_poSoundPlayer != null) {
			m_poSoundPlayer.VNSoundPlayerSetRes(pContext);
		}
		return false;
	}

	/**
	 * sounddir must be non-null, since the String copy constructor throws on null.
	 */
	public void SetSoundResDir(String sounddir) {
		m_pszSoundResDir = new String(sounddir);
	}

	/**
	 * Spells a positive distance in Chinese numerals with a unit; values of 1000 or more are first
	 * rounded to kilometres, with remainders above 500 rounding up, so 2600 gives 三公里 and 1500
	 * gives 一公里. Zero, negatives and results of 100000 or more give null.
	 */
	public String TransNumToCh(int nNum) {
		if (nNum <= 0) {
			return null;
		}

		boolean bMeter;
		StringBuffer pwszRes;
		String wszNum = "零一二三四五六七八九";

		if (nNum < 1000) {
			bMeter = true;
		} else {
			bMeter = false;
			int nTmp = nNum / 1000;
			if (nNum % 1000 > 500) {
				nTmp++;
			}
			nNum = nTmp;
		}

		pwszRes = new StringBuffer();
		int iTempNum = nNum;
		int iTN;
		int iOffset = 1;

		if (pwszRes != null && 100000 > iTempNum) {
			while (iTempNum > 0) {
				// A single 零 is inserted when a place is skipped, for example 105 gives 一百零五米.
				if (iOffset >= 10 && iTempNum < (iOffset / 10)) {
					pwszRes.append(wszNum.charAt(0));
				}

				if (10000 <= iTempNum) {
					iTN = iTempNum / 10000;
					pwszRes.append(wszNum.charAt(iTN));
					pwszRes.append("万");
					iTempNum -= iTN * 10000;
					iOffset = 10000;
				} else if (1000 <= iTempNum) {
					iTN = iTempNum / 1000;
					pwszRes.append(wszNum.charAt(iTN));
					pwszRes.append("千");
					iTempNum -= iTN * 1000;
					iOffset = 1000;
				} else if (100 <= iTempNum) {
					iTN = iTempNum / 100;
					pwszRes.append(wszNum.charAt(iTN));
					pwszRes.append("百");
					iTempNum -= iTN * 100;
					iOffset = 100;
				} else if (10 <= iTempNum) {
					iTN = iTempNum / 10;
					// The leading 一 before 十 is dropped only for values up to 100, so 15 gives 十五米
					// while 115 gives 一百一十五米.
					if (1 < iTN || nNum > 100) {
						pwszRes.append(wszNum.charAt(iTN));
					}
					pwszRes.append("十");
					iTempNum -= iTN * 10;
					iOffset = 10;
				} else {
					pwszRes.append(wszNum.charAt(iTempNum));
					iTempNum = 0;
					iOffset = 0;
				}
			}

			if (bMeter)
				pwszRes.append("米");
			else
				pwszRes.append("公里");

			return pwszRes.toString();
		}

		return null;
	}

	/**
	 * Bounds-checked access to a sub-way; any index outside 0 to m_nSubNum - 1, or missing data,
	 * gives null.
	 */
	public Route GetRouteObj(int nID) {
		Route pRoute = null;
		if (null == m_poVNaviData || null == m_poVNaviData.m_vSubWay || nID < 0
				|| m_poVNaviData.m_nSubNum <= nID) {
			return pRoute;
		}
		pRoute = m_poVNaviData.m_vSubWay.get(nID);
		return pRoute;
	}

	/**
	 * Sets m_nLength to the distance from the bound position to the start of the next sub-way that
	 * has prompts, and keeps that sub-way in m_nRIDNext.
	 */
	boolean GetLength() {
		if (m_poVNaviPosInfo == null || m_poVNaviPosInfo.m_poRoute == null
				|| m_poVNaviData == null) {
			return false;
		}

		PositionInfo poPosInfo;
		Route pRoute;
		int nCount;

		poPosInfo = m_poVNaviPosInfo;
		pRoute = poPosInfo.m_poRoute;
		nCount = poPosInfo.m_nPointID;
		MapCoordinate[] pCoordinates = m_poVNaviData.m_pCoordinates;
		nCount = pRoute.m_nEndPoint;
		// When the stored target is not ahead, the search moves forward to the first later sub-way
		// with sounds; if none has sounds, the current sub-way's end point is the target.
		if (poPosInfo.m_nRIDNext <= poPosInfo.m_nRID) {
			poPosInfo.m_nRIDNext = poPosInfo.m_nRID;
			for (int i = (poPosInfo.m_nRID + 1); i < m_poVNaviData.m_nSubNum; i++) {
				pRoute = GetRouteObj(i);
				if (pRoute.m_pSoundList != null && pRoute.m_nLength > 0) {
					poPosInfo.m_nRIDNext = (short) i;
					nCount = pRoute.m_nStartPoint;
					break;
				}
			}
		} else if (5 == m_nMode) {
			nCount = GetRouteObj(poPosInfo.m_nRID + 1).m_nStartPoint;
		} else {
			nCount = GetRouteObj(poPosInfo.m_nRIDNext).m_nStartPoint;
		}

		// Distance is the gap from the bound position to the matched point plus the table
		// difference to the target; for example, 40 + (3000 - 2200) = 840. Without the table only
		// the gap is stored and false is returned.
		int nPointID = Math.min(poPosInfo.m_nPointID, m_poVNaviData.m_nPointsNum - 1);
		poPosInfo.m_nLength = GisToolSet.GetLonLatDist(poPosInfo.m_bindCoordinate,pCoordinates[nPointID]);
		if (m_poVNaviData.m_pCurToEndDis == null) {
			return false;
		}
		poPosInfo.m_nLength += m_poVNaviData.m_pCurToEndDis[nPointID]
				- m_poVNaviData.m_pCurToEndDis[nCount];

		return true;
	}

	/**
	 * Scans from the current sub-way and returns i + 1 for the first usable sub-way i below
	 * m_nSubNum - 2, so the result is at most m_nSubNum - 2; for example, with 6 sub-ways it is at
	 * most 4, and -1 from sub-way 4 onward.
	 */
	int GetNextRouteID() {
		if (!(m_poVNaviData != null && m_poVNaviPosInfo != null)) {
			return -1;
		}

		Route pRoute;
		boolean isThen = false;
		boolean isCamera = false;
		int j;
		int i = m_poVNaviPosInfo.m_nRID + 1;
		for (i = m_poVNaviPosInfo.m_nRID; i < m_poVNaviData.m_nSubNum; i++) {
			pRoute = GetRouteObj(i);
			if (pRoute == null) {
				continue;
			}

			// With camera prompts off, a sub-way counts as camera-only when 63 or 315 comes before
			// any value 20 in its list.
			if (!m_bCameraActive) {
				// 电子眼关闭时跳过只有电子眼提示的路段
				for (j = 0; pRoute.m_pSoundList != null && j < pRoute.m_pSoundList.length; j++) {

					if (pRoute.m_pSoundList[j] == 20) {
						isThen = true;
					}
					if (pRoute.m_pSoundList[j] == 63
							|| pRoute.m_pSoundList[j] == 315) {
						if (!isThen) {
							isCamera = true;	
						}
						break;
					}
				}
				if (isCamera) {
					isCamera = false;
					continue;
				}
			}

			if (i < m_poVNaviData.m_nSubNum - 2) {
				return i + 1;
			}
		}

		return -1;// 没有找到
	}

	/**
	 * Finds the road named in a sub-way's prompt: the ID after 209, taken before any value 20, is
	 * matched against later sub-ways' road-name voice IDs.
	 */
	String GetNextRouteName(int nID) {
		if (!(m_poVNaviData != null && 0 <= nID && nID < m_poVNaviData.m_nSubNum)) {
			return null;
		}

		Route pRoute;

		pRoute = GetRouteObj(nID);
		if (null == pRoute) {
			return null;
		}

		int nRoadNameID;
		boolean bGoTo;
		String s;

		s = null;

		nRoadNameID = -1;
		bGoTo = false;

		// The loop stops one short of m_nLength so the following ID can always be read.
		for (int i = 0; i < pRoute.m_nLength - 1; i++)// 获取提示中的路名语音ID
		{
			if (209 == pRoute.m_pSoundList[i])// 209后面跟着路名语音ID
			{
				bGoTo = true;
				nRoadNameID = pRoute.m_pSoundList[i + 1];
				break;
			} else if (20 == pRoute.m_pSoundList[i]) {
				break;
			}
		}

		if (-1 != nRoadNameID) {
			for (int nTemp = nID; nTemp < m_poVNaviData.m_nSubNum; nTemp++)// 找这一下一段路段名
			{
				pRoute = GetRouteObj(nTemp);
				if (pRoute == null) {
					continue;
				}

				// The search stops at the first sub-way whose ID is higher than the target; the
				// road name is preferred over the sub-way name, and 方向 is appended.
				if (pRoute.m_nVoiceRoadNameID > nRoadNameID) {
					break;
				} else if (pRoute.m_nVoiceRoadNameID == nRoadNameID) {
					String pwszTmp = null;

					if (pRoute.m_paeRoadName != null) {
						pwszTmp = pRoute.m_paeRoadName;
					} else if (pRoute.m_paeName != null) {
						pwszTmp = pRoute.m_paeName;
					}

					if (pwszTmp != null && pwszTmp.length() > 0) {
						if (bGoTo) {
							s = new String(pwszTmp + "方向");
						} else {
							s = new String(pwszTmp);
						}
					}
					break;
				}
			}
		}

		return s;
	}

	/**
	 * Speed limit of the first camera prompt (315) in the sub-way, found through the following
	 * voice ID; 0 when there is none.
	 */
	int GetRouteCamSpeed(int nRouteID) {
		if (m_poVNaviData == null || 0 > nRouteID
				|| nRouteID >= m_poVNaviData.m_nSubNum) {
			return 0;
		}

		Route pRoute;

		pRoute = GetRouteObj(nRouteID);
		if (null == pRoute) {
			return 0;
		}

		int nVoice;
		int nType;
		int nSpeed;

		nSpeed = 0;
		for (int i = 0; i < pRoute.m_nLength - 1; i++) {
			if (315 == pRoute.m_pSoundList[i])// 电子眼提示
			{
				nVoice = pRoute.m_pSoundList[i + 1];
				nType = VNaviData.GetCamTypeByVoiceID(nVoice);// 通过语音ID获取电子眼的类型
				nSpeed = VNaviData.GetSpeedByCamType(nType);
				break;
			}
		}
		return nSpeed;
	}

	/**
	 * Same road-kind choice as SetSpeed: kind 1 gives the highway limit, 7 the expressway limit,
	 * any other kind the normal limit.
	 */
	public int GetCurRouteLimitSpeed() {
		int iSpeed = 0;
		Route poRoute;
		if (m_poVNaviPosInfo == null) {
			return iSpeed;
		}
		poRoute = GetRouteObj(m_poVNaviPosInfo.m_nRID);
		if (poRoute == null) {
			return iSpeed;
		}
		if (1 == poRoute.m_iKind) {
			iSpeed = m_iHightRoadSpeed;// 高速公路
		} else if (7 == poRoute.m_iKind) {
			iSpeed = m_iFastRoadSpeed;// 快速公路
		} else {
			iSpeed = m_iNormalRoadSpeed;
		}
		return iSpeed;
	}

	/**
	 * Stops fetching, simulation and guidance. m_bStop stays true for the whole reset so
	 * SetCurrentPos ignores fixes and SimTimer wakes the timer wait.
	 */
	public void StopVNavi() {
		if (m_bStop == false) {
			m_bStop = true;
			if (m_pVNaviThread != null) {

				m_pVNaviThread.stopVNaviThread();
			}
			SimStop();

			if ((m_nStatus & 0X04) > 0) {
				m_nStatus -= 0X04;
			}
			// Tested before the full reset below, so a stop during a pending reroute keeps
			// m_bFirstSound and the opening prompt is not replayed.
			if ((m_nStatus & 0X20) == 0) {
				m_bFirstSound = false;
			}
			// Only a guiding session gets the full reset: every status bit is cleared, and the
			// counters, matcher, display info, snapshot and fix history are reset.
			if ((m_nStatus & 0X01) > 0) { // 导航中
				m_nStatus = 0;
				m_poSoundPlayer.VNSoundPlayerStop();
				m_poSoundPlayer.VNSoundPlayerReset();
				m_nCountFailed = 0;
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

				if (m_poVNaviData != null) {
					m_poVNaviData.m_bVoiceReady = false;
				}
				m_nmcCount = 0;
				m_nmcCurPos = -1;
				m_bfirstBind = false;
			}
			m_bStop = false;
		}
	}

	/**
	 * Stops the player and, once the arrival prompt has been counted while bound at status 24
	 * (0x18, arrival), sends the end event.
	 */
	public void SoundPlayCB() {
		m_poSoundPlayer.VNSoundPlayerStop();
		if (m_poVNaviPosInfo != null
				&& (24 == m_poVNaviPosInfo.m_nBindStatus)
				&& (1 <= m_nVNaviEndCount)) {
			StopVNEventSend();
		}

	}

	/**
	 * Reports (1, 0) to the registered callback, if there is one.
	 */
	void StopVNEventSend() {
		MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
		if (mapbase != null) {
			mapbase.VNCallBack(1, 0);
		}
	}

	/**
	 * Dropping the route makes the next LoadNaviData fetch again; the display info is reset along
	 * with it.
	 */
	public void ClearData() {
		if (m_poVNaviData != null) {
			m_poVNaviData = null;
			ClearNaviInfo(m_poNaviInfo);
		}
	}

	/**
	 * -1 clears the snapshot; any other sub-way index except the last copies the link, map and
	 * icon of it and of the next sub-way, plus the current prompt distance.
	 */
	void ResetPreList(int nID) {
		if (-1 == nID) {
			m_iPreLinkID = 0;
			m_iPreMapID = 0;
			m_iPreNLinkID = 0;
			m_iPreNMapID = 0;
			m_nPreIconID = 0;
			m_nPreDis = 0;
			m_bRenvFirst = false;
		} else if (nID < (m_poVNaviData.m_nSubNum - 1)) {
			Route pRoute, pRouteN;

			pRoute = GetRouteObj(nID);
			pRouteN = GetRouteObj(nID + 1);

			m_iPreLinkID = pRoute.m_iLinkID;
			m_iPreMapID = pRoute.m_iMapID;
			m_iPreNLinkID = pRouteN.m_iLinkID;
			m_iPreNMapID = pRouteN.m_iMapID;
			m_nPreIconID = pRoute.m_nIconID;
			m_nPreDis = m_poVNaviPosInfo.m_nLength;
			m_bRenvFirst = false;
		}
	}

	/**
	 * Builds the fetch query string; for example, scheme 2 with traffic lights on and fees off
	 * ends with &type=2&feeflag=false&traflight=true.
	 */
	public String GetRouteLayout() {// 导航路网服务器相关配置信息
		String GetRouteInfo = "CLIENT_ID_PLACEHOLDER" + "&"
				+ new StringBuilder("imsi=").append(MainInfo.getImsi()) + "&"
				+ "GZ=0" + "&" + "DV=1001" + "&" + new StringBuilder("type=")
				+ m_nPathScheme;
		String Layout;
		if (evaneLight == true) {
			if (evanePay == true) {
				Layout = "&feeflag=true&traflight=true";
			} else {
				Layout = "&feeflag=false&traflight=true";
			}
		} else {
			if (evanePay == true) {
				Layout = "&feeflag=true&traflight=false";
			} else {
				Layout = "&feeflag=false&traflight=false";
			}
		}
		return GetRouteInfo + Layout;
	}

	/**
	 * Set by stopState only while a fetch runs; StartVN4Sound or StartVoiceNavi clears it once the
	 * stop is handled.
	 */
	boolean m_bStopNaviState = false;
	/**
	 * Set by StartVN4Sound; LoadNaviData with a null coordinate returns at once while it is set.
	 */
	boolean m_stopLoadroute;
	/**
	 * Counts the ticks of the current heading rotation, from 1 to 10; reset to 1 when no rotation
	 * is in progress.
	 */
	int m_RotationCount = 0; // 平滑旋转计数器
	boolean m_rotationState = false; // 标记当前是否在旋转过程中
	short m_lastAngle = 0;
	/**
	 * True only while StopVNavi is running.
	 */
	boolean m_bStop = false;
	/**
	 * Monitor held during the route fetch in StartVN4Sound.
	 */
	Boolean m_bPanthSynflag = true;
	/**
	 * A stop request is kept only while a fetch is in progress; otherwise it is dropped at once.
	 */
	public void stopState(boolean stopState) {
		m_bStopNaviState = stopState;// 接收停止网络命令
		if(!m_bRunning)
			m_bStopNaviState = false;
	}

	/**
	 * Moves count tenths of the way from angle1 to angle2 along the shorter arc, wrapping across
	 * 0/360; for example, from 350 to 20 (arc 30) at count 5 gives 365 - 360 = 5.
	 */
	public int getAngle(int angle1, int angle2, int count) {
		int angle = angle1;
		if (angle1 == angle2) {
			return angle;
		} else {
			// A positive difference of 180 or more goes backwards; for example, from 10 to 300 at
			// count 5 gives 10 - 35 = -25, which becomes 335.
			int bothAngle = angle2 - angle1;
			if (bothAngle > 0) {
				if (bothAngle < 180) {
					angle = angle1 + bothAngle * count / 10;
				} else {
					angle = angle1 - (360 - bothAngle) * count / 10;
					if (angle < 0) {
						angle += 360;
					}
				}
			} else {
				if (bothAngle > -180) {
					angle = angle1 + bothAngle * count / 10;
				} else {
					bothAngle += 360;
					angle = angle1 + (bothAngle) * count / 10;
					if (angle > 360) {
						angle -= 360;
					}
				}
			}
		}
		return angle;
	}

	// 模拟导航当前路段及提示点索引
	int m_iCurSubIndex;
	/**
	 * Both indices are written by SimTimer before each simulated fix and read by PositionInfoBind.
	 */
	int m_iCurSegIndex ;
	/**
	 * Builds the polyline for a turn arrow: about 50 back from the inflexion point and about 50
	 * forward from the second point, which defaults to the inflexion when 0. Each side uses at
	 * most five route points.
	 */
	public MapCoordinate[] addArrow(int inflexioninfo, int inflexioninfo_portreeve) {
		int XHead = 0;
		int YHead = 0;
		int XTail = 0;
		int YTail = 0;
		MapCoordinate[] coordinate;
		int inflexion = inflexioninfo;
		int i = 0;
		int inflexion_portreeve = (inflexioninfo_portreeve == 0) ? inflexioninfo: inflexioninfo_portreeve;
		int dis1 = 0;
		int n = 0;
		int k = 0;
		int dis2 = 0;
		// Each side walks point by point until its cumulative distance reaches 50 or the route
		// ends; at the route start n stays 0, and at the end k is the last point.
		for (i = 1; i < 6; i++) {
			if (dis1 < 50) {
				if (inflexion - i >= 0) {
					dis1 = m_poVNaviData.m_pCurToEndDis[inflexion - i]
							- m_poVNaviData.m_pCurToEndDis[inflexion];
					n = inflexion - i;
				} else {
					n = 0;
				}
			}
			if (dis2 < 50) {
				if (inflexion_portreeve + i < m_poVNaviData.m_nPointsNum) {
					dis2 = m_poVNaviData.m_pCurToEndDis[inflexion_portreeve]
							- m_poVNaviData.m_pCurToEndDis[inflexion_portreeve
									+ i];
					k = inflexion_portreeve + i;
				} else {
					k = m_poVNaviData.m_nPointsNum - 1;
				}
			}
			if (dis1 >= 50 && dis2 >= 50) {
				break;
			}
		}
		// One slot for each route point from n to k; end points more than 50 away are replaced
		// below by points that are exactly 50 away.
		coordinate = new MapCoordinate[k - n + 1];
		// The tail point lies dis1 - 50 along segment n to n+1; for example, with dis1 80, a
		// segment 60 long and dx 600, it moves 600 * 30 / 60 = 300. A zero-length segment is
		// skipped to avoid dividing by zero.
		if (dis1 > 50
				&& (m_poVNaviData.m_pCurToEndDis[n] - m_poVNaviData.m_pCurToEndDis[n + 1]) != 0) {

			int XTailDiff = (m_poVNaviData.m_pCoordinates[n + 1].x - m_poVNaviData.m_pCoordinates[n].x)
					* (m_poVNaviData.m_pCurToEndDis[n] - 50 - m_poVNaviData.m_pCurToEndDis[inflexion])
					/ (m_poVNaviData.m_pCurToEndDis[n] - m_poVNaviData.m_pCurToEndDis[n + 1]);
			int YTailDiff = (m_poVNaviData.m_pCoordinates[n + 1].y - m_poVNaviData.m_pCoordinates[n].y)
					* (m_poVNaviData.m_pCurToEndDis[n] - 50 - m_poVNaviData.m_pCurToEndDis[inflexion])
					/ (m_poVNaviData.m_pCurToEndDis[n] - m_poVNaviData.m_pCurToEndDis[n + 1]);

			XTail = m_poVNaviData.m_pCoordinates[n].x + XTailDiff;
			YTail = m_poVNaviData.m_pCoordinates[n].y + YTailDiff;
		}
		// The head point covers the part of the last segment needed to reach 50; for example, with
		// 20 already covered and a segment 60 long, 30/60 of dx is added.
		if (dis2 > 50
				&& (m_poVNaviData.m_pCurToEndDis[k - 1] - m_poVNaviData.m_pCurToEndDis[k]) != 0) {
			int XHeadDiff = (m_poVNaviData.m_pCoordinates[k].x - m_poVNaviData.m_pCoordinates[k - 1].x)
					* (50
							- m_poVNaviData.m_pCurToEndDis[inflexion_portreeve] + m_poVNaviData.m_pCurToEndDis[k - 1])
					/ (m_poVNaviData.m_pCurToEndDis[k - 1] - m_poVNaviData.m_pCurToEndDis[k]);
			int YHeadDiff = (m_poVNaviData.m_pCoordinates[k].y - m_poVNaviData.m_pCoordinates[k - 1].y)
					* (50
							- m_poVNaviData.m_pCurToEndDis[inflexion_portreeve] + m_poVNaviData.m_pCurToEndDis[k - 1])
					/ (m_poVNaviData.m_pCurToEndDis[k - 1] - m_poVNaviData.m_pCurToEndDis[k]);
			XHead = m_poVNaviData.m_pCoordinates[k - 1].x + XHeadDiff;
			YHead = m_poVNaviData.m_pCoordinates[k - 1].y + YHeadDiff;
		}
		int j = 0;
		MapCoordinate tempCoor = new MapCoordinate();
		MapCoordinate tempCoor1 = new MapCoordinate();
		// At exactly 50 the route point itself is used as the arrow end; the middle points are the
		// route's own coordinate objects.
		if (dis1 > 50) {
			if (dis2 > 50) {
				tempCoor.x = XTail;
				tempCoor.y = YTail;
				coordinate[0] = tempCoor;
				for (j = 1, i = n + 1; j < k - n; j++, i++) {
					coordinate[j] = m_poVNaviData.m_pCoordinates[i];
					coordinate[j] = m_poVNaviData.m_pCoordinates[i];
				}
				tempCoor1.x = XHead;
				tempCoor1.y = YHead;
				coordinate[k - n] = tempCoor1;
			} else {
				tempCoor.x = XTail;
				tempCoor.y = YTail;
				coordinate[0] = tempCoor;
				for (j = 1, i = n + 1; j < k - n + 1; j++, i++) {
					coordinate[j] = m_poVNaviData.m_pCoordinates[i];
					coordinate[j] = m_poVNaviData.m_pCoordinates[i];
				}
			}
		} else {
			if (dis2 > 50) {
				for (j = 0, i = n; j < k - n; j++, i++) {
					coordinate[j] = m_poVNaviData.m_pCoordinates[i];
					coordinate[j] = m_poVNaviData.m_pCoordinates[i];
				}
				tempCoor1.x = XHead;
				tempCoor1.y = YHead;
				coordinate[k - n] = tempCoor1;
			} else {
				for (j = 0, i = n; j < k - n + 1; j++, i++) {
					coordinate[j] = m_poVNaviData.m_pCoordinates[i];
					coordinate[j] = m_poVNaviData.m_pCoordinates[i];
				}
			}
		}
		return coordinate;
	}
}
