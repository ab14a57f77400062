package com.evleria.navi.dataprocessing;

import android.os.Handler;
import android.util.Log;
import com.evleria.navi.NaviInterface;
import com.evleria.navi.VNInterface;
import com.evleria.navi.config.NaviConfigInterface;
import com.evleria.navi.log.VLogInterface;
import com.evleria.navi.log.VNBindScLog;
import com.evleria.navi.newClass.LinkParameters;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.navi.pub.NaviInfo;
import com.evleria.navi.pub.VNaviReqInfo;
import com.evleria.navi.soundplayer.SoundPlayerInfo;
import com.evleria.navi.soundplayer.VNSoundControler;
import com.evleria.tts.TtsManager;

import unnamed.MapMatcher;

/**
 * Navigation data manager that turns each position fix into route binding, remaining distance,
 * voice prompts and re-route requests. It reports to m_handler through message 1280 or 1281 with a
 * code in arg1.
 */
public class VNaviDataManager extends NaviInterface implements
		NaviEngineInterface, NaviVoiceInterface {
	
	Handler m_handler;

	public DataManager m_poDataManager = null;
	public VNaviReqInfo m_poVNaviReqInfo;
	public PositionInfo m_poVNaviPosInfo;
	public VNSoundControler m_poSoundPlayer;
	public SoundPlayerInfo m_poSoundPlayerInfo;

	public int m_nStatus;
	public int m_nMode;

	int m_nCurrRouteID;
	int m_nPassDistance;
	double m_nUserDest, m_nUserNaviDest; // 导航累计距离
	public NaviInfo m_poNaviInfo;
	int m_nTotalDistance;
	double m_nUserDestFirst;

	public GemoPoint[] m_mcGPSPoint = null; // GPS信息队列
	public GemoPoint[] m_mcGpsPointFindPath = null; // 偏航后计算路线队列
	public GemoPoint[] m_mcGpsMatchPoint = null; // 匹配出来的轨迹队列

	GemoPoint m_mPreGpsPoint = null;

	public int m_nCountFailed;
	int m_nPreIconID;
	int m_nPreDis;
	public int m_nVNaviEndCount; // 到达终点剩余距离为0后，结束语音播报次数标志
	public int m_nVNaviNearEndCount150; // 到达终点剩余距离150后，接近终点的语音播报次数标志
	public int m_nVNaviNearEndCount500; // 到达终点剩余距离500后，接近终点的语音播报次数标志
	public int m_iViaNearIndex = -1; // 经过途经点标记
	
	int m_iCurSegIndex;
	int m_iCurSubIndex;

	private long m_GpsTimer = 0L;
	private long m_GpsSoundTimer = 0L;
	private boolean m_SoundGps = false;
	private boolean m_SoundTunner = false;

	private long m_SpeedTime = 0L;
	private long m_SpeedTime_Stop = 0L; // 当车速为零时，2s不响应
	
	public int m_iSpeed;
	int[] m_iSpeedList;
	
	MapMatcher mm = null;

	boolean reNavi;
	
	private int m_ReNaviType;
	
	int m_nStatusLoadNavi;
	
	boolean m_bStop; // 停车标志	
	
	int m_nmcCount; // GPS信息队列个数
	int m_nmcCurPos; // 现在GPS位置:0~4
	int m_nmcCountFindPath; // 偏航后计算路线队列个数
	int m_numGpsMatchCount; //匹配出来的轨迹队列长度
	long[] m_nmcTime;// 时间队列
	boolean m_bRenvFirst;

	/** 方向转换，旋转状态 **/
	boolean m_rotationState;
	short m_lastAngle;

	/**
	 * Processes one position fix. Coordinates are integer arc-milliseconds: degrees * 3600 * 1000,
	 * so 116.5 degrees is 419,400,000. The matcher takes latitude (y) before longitude (x). Each
	 * return below skips all later steps for this fix, including the queue updates if it returns
	 * before them.
	 */
	public void SetCurrentPos(GemoPoint poCoordinate) {
		MapMatcher.MatchResult matchResult = null;
		// In pause (0x100), yaw (4) or stop state the route-binding branch is skipped. The fix is
		// still fed to the matcher here so its track keeps going.
		if(16 == m_nMode){
			//地图匹配，开启后才会进入
			if(NaviConfigInterface.getInterface().GetSQL_boolean(NaviConfigInterface.SQL.MPACTIVE) && mm!=null && 
					((m_nStatus & 0x100)>0 || (m_nStatus & 4)>0 || m_bStop) //暂停、偏航、停车状态时才推送位置
					&& !poCoordinate.simPoint){     //非模拟导航
				//地图匹配
				matchResult = mm.match(poCoordinate.y / (3600 * 1000.0), poCoordinate.x / (3600 * 1000.0), poCoordinate.m_Speed, System.currentTimeMillis(), poCoordinate.m_Accuracy);
			}
			m_GpsTimer = System.currentTimeMillis();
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

			// Stationary hold: if this fix and the newest queued fix both have speed 0, fixes are
			// dropped once more than 2000 ms have passed since the last moving fix. They then
			// change neither the distances nor the queues.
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
		// The distance must be taken before slot 0 is overwritten below. It is only added when the
		// previous newest fix has m_ierrorCode == -1; otherwise 0 is added.
		if (m_mcGPSPoint[0] != null && m_mcGPSPoint[0].m_ierrorCode == -1)
		{
			length = GisToolSet.GetLonLatDist(poCoordinate, m_mcGPSPoint[0]);
		}

		m_nUserNaviDest += length;
		m_nUserDest += length;
		m_nUserDestFirst += length;

		// 队列长度到5时，把数据前推，即重新计算m_mcGPSPoint队列
		GemoPoint poCoordinate1 = new GemoPoint(poCoordinate);

		// m_mcGPSPoint is a window of at most 5 fixes with the newest at index 0. i is the last
		// slot to fill: min(4, count - 1).
		int i = 4;
		if (5 > m_nmcCount) {
			i = m_nmcCount - 1;
		}
		// Copying from the top down moves each slot before it is overwritten.
		for (int j = i; j > 0; j--) {
			m_mcGPSPoint[j] = new GemoPoint(m_mcGPSPoint[j - 1]);
		}
		// m_nmcCurPos becomes -1 on the very first fix, when the queue is empty.
		m_nmcCurPos = i;
		m_mcGPSPoint[0] = new GemoPoint(poCoordinate1);

		if (m_nmcCount < 5) {
			m_nmcCount++;
		}

		// 队列长度到20时，把数据前推，即重新计算m_mcGpsPointFindPath队列，用作算路
		int i0 = 19;
		// This is the same shifting scheme over 20 slots, with the timestamp and speed arrays kept
		// parallel to the points.
		if (20 > m_nmcCountFindPath) {
			i0 = m_nmcCountFindPath - 1;
		}

		for (; i0 > 0; i0--) {
			m_mcGpsPointFindPath[i0] = new GemoPoint(
					m_mcGpsPointFindPath[i0 - 1]);
			m_nmcTime[i0] = m_nmcTime[i0 - 1];
			m_iSpeedList[i0] = m_iSpeedList[i0 - 1];
		}

		m_mcGpsPointFindPath[0] = new GemoPoint(poCoordinate1);
		m_iSpeedList[0] = m_iSpeed;
		m_nmcTime[0] = System.currentTimeMillis();

		if (m_nmcCountFindPath < 20) {
			m_nmcCountFindPath++;
		}

		// While m_nStatusLoadNavi is 1, every fix re-sends message 1280.
		if (m_nStatusLoadNavi == 1) {
			VLogInterface.getInterface().LogAdd(" 路线计算失败之后的状态 _ 6： "+(VNInterface.GetInstance().VNInterfaceGetVNStatus() & 0x100));
			if (m_handler != null)
				m_handler.sendMessage(m_handler.obtainMessage(
						1280,
						3,
						1));
		}

		// ///////////////////////////1.当前在路线上 /////////////////////////////////
		if ((m_nStatus & 0x100) <= 0 && 
			 (m_nStatus & 4) <= 0 &&
			  !m_bStop)
		{
			if (null == m_poNaviInfo)
				m_poNaviInfo = new NaviInfo();
			if (0 == m_nmcCurPos && 1 == m_nmcCount) { // 第一个点
				if (null != poCoordinate1) {
					length = GisToolSet.GetLonLatDist(
							m_poVNaviReqInfo.m_Coordinate1, poCoordinate1);
					// The compound assignment casts to int, so the fractional part of each step is
					// dropped.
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

			if (m_poVNaviPosInfo.m_bPaused == false && m_nVNaviEndCount <= 0){
				if ((m_nStatus & 4) != 0)
					return;
				else if (m_poDataManager.getMergeData() != null) { 
					GemoPoint matchedPoint;
					if(NaviConfigInterface.getInterface().GetSQL_boolean(NaviConfigInterface.SQL.MPACTIVE) && !poCoordinate1.simPoint){//开启匹配且非模拟导航
						//地图匹配
						matchResult = mm.match(poCoordinate1.y / (3600 * 1000.0),
								 poCoordinate1.x / (3600 * 1000.0), poCoordinate1.m_Speed,
								 System.currentTimeMillis(),poCoordinate1.m_Accuracy);//地图匹配
						// The snapped position is converted from degrees back to arc-milliseconds
						// and truncated toward zero.
						matchedPoint = new GemoPoint((int) (matchResult.getSnapLat() * 3600 * 1000),
						(int) (matchResult.getSnapLng() * 3600 * 1000));				
					} else {
						matchedPoint = new GemoPoint(poCoordinate1);
					}
					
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
					if(NaviConfigInterface.getInterface().GetSQL_boolean(NaviConfigInterface.SQL.MPACTIVE)&&mm!=null && matchResult!= null && (m_nMode != 128)){
						LinkParameters link = m_poDataManager.getPathLine().m_ArrayLink
								.get(m_poVNaviPosInfo.m_PreLinkParamter);
						// Packs map and link IDs as mapID * 100000 + linkID. For example, map 12
						// and link 345 give 1,200,345. This only round-trips (see the split below)
						// while linkID is below 100000.
						long LinkLLID =  link.m_nMapID * 100000L + link.m_nLinkID;
						Log.e("Match", " LinkLLID = " + LinkLLID);
								if(matchResult != null){
									//轨迹记录
									for(int k = 19; k >0; k--){
										this.m_mcGpsMatchPoint[k] = new GemoPoint(this.m_mcGpsMatchPoint[k -1]);
									}
									this.m_mcGpsMatchPoint[0] = new GemoPoint((int) (matchResult.getSnapLat() * 3600 * 1000),
											(int) (matchResult.getSnapLng() * 3600 * 1000));
									this.m_mcGpsMatchPoint[0].m_Speed = poCoordinate1.m_Speed;
									this.m_mcGpsMatchPoint[0].m_Timer = System.currentTimeMillis();
									this.m_numGpsMatchCount++;
									// The matched-track counter saturates at the 20 slots the
									// track holds.
									if(m_numGpsMatchCount >= 20)
										this.m_numGpsMatchCount = 20;
								}
								
								//判断偏航
								if(matchResult!=null && matchResult.getLinkId() != 0 &&
								   m_poVNaviPosInfo.m_bPaused != true &&
								   m_numGpsMatchCount > 8){
									
									int mapId = (int) (matchResult.getLinkId() / 100000);
									int linkId = (int) (matchResult.getLinkId() % 100000);
									this.m_mcGpsMatchPoint[0].mapid = mapId;
									this.m_mcGpsMatchPoint[0].linkid = linkId;
									
									// A true result from writeLog is treated as leaving the route.
									// Voice is muted, binding is paused and re-route type 1004 is
									// requested.
									if(matchResult.writeLog(LinkLLID)){
										 m_poDataManager.getMergeData().m_bVoiceReady = false; // 关闭语音播报
												reNavi = true;
										m_nCountFailed = 0;
										m_ReNaviType = 1004;
										Log.e("nav", "SetCurrentPos---100---偏航 ");
										m_poVNaviPosInfo.PositionInfoSetPause(true);
										m_poDataManager.getMergeData().m_bVoiceReady = false; // 关闭语音播报
										if (m_handler != null) {
											// The pause bit is set only when a handler exists to
											// receive the re-route request.
											m_nStatus |= 0x100;
											VNSoundPlayerRestart();
											m_handler.sendMessage(m_handler
													.obtainMessage(
															1281,
															3, -1));
										}
										return;
									}
								}
							}
					
					if(16 == m_nMode && m_poVNaviPosInfo.m_bindCoordinate!=null && m_poVNaviPosInfo.gpsBindDistance!=null && m_poVNaviPosInfo.gpsBindDistance.length>0){
						VNBindScLog.LogAddNavi(VNBindScLog.getNaviNum()+","+m_poVNaviPosInfo.m_bindCoordinate.x/(3600*1000.0)+","+m_poVNaviPosInfo.m_bindCoordinate.y/(3600*1000.0)+","+
							",,"+m_poVNaviPosInfo.gpsBindDistance[0]+","+m_poVNaviPosInfo.PositionInfoIsBinded()+",,,Bind");
						VNBindScLog.setNaviNum(VNBindScLog.getNaviNum()+1);
					}
					
					/** 判断是否绑定 **/
					if (m_poVNaviPosInfo.PositionInfoIsBinded()) {
						
						m_nCountFailed = 0;
						m_poVNaviPosInfo.m_nRIDPre = m_poVNaviPosInfo.m_nRID;
						if (null == m_poDataManager.getMergeData().m_pCurToEndDis) {
							m_poDataManager.getMergeData().m_nDisLeft = m_poDataManager
									.getMergeData().m_iAnywayDistance;
						} else {
							// Remaining distance is the distance from the bound position to route
							// point m_nPointID plus the precomputed remainder from that point.
							// Past the last point, only the distance to the last point is used.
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
						switch (m_poVNaviPosInfo.m_nBindStatus) {
						case 17:
							return;
						case 24:
							GemoPoint mergeData;
							
							/**到达终点播报计数**/
							m_nVNaviEndCount++;
							// Arrival is announced only on the first bound fix with status 24.
							// Later fixes fall through without a prompt.
							if (1 == m_nVNaviEndCount) {
								if (null == m_poSoundPlayerInfo)
									m_poSoundPlayerInfo = new SoundPlayerInfo();
								m_poSoundPlayerInfo.clearSoundInfo();
								m_poVNaviPosInfo.PositionInfoSetPause(true);

								int[] mdd = null;
								int len = -1;
								// If the route's last point differs from the requested
								// destination, the prompt becomes [14, direction, 36] with length
								// 3. Otherwise the list stays null with length -1.
								mergeData = m_poDataManager.getMergeData().m_Point
										.get(m_poDataManager.getMergeData().m_PointNum - 1);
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
							
							// Each of the 150 and 500 approach prompts plays at most once. Its
							// counter only advances when TTS accepts ID 276, so a refused prompt
							// is retried on a later fix.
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

						if ((m_nStatus & 0x40) > 0
								&& m_nMode != 128) {
							// Subtracting 64 clears only 0x40, because the condition above
							// guarantees that bit is set.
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
							// The distance to the current junction has grown while its icon is
							// unchanged, so the junction was not taken. Its prompt is repeated as
							// ID 308 and the normal prompt is suppressed.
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

							ResetPreList(m_poVNaviPosInfo.m_nRID); // 重置路口队列

							if (enablePlay && m_poDataManager.getMergeData().m_bVoiceReady) {
								if (16 == m_nMode) {
									if (getSoundIsPlayer())
										PlaySound(false, false); // 播放提示音
								} else
									PlaySound(false, false); // 播放提示音
							}
						}
						
						if (m_handler != null) {
							m_handler.sendMessage(m_handler.obtainMessage(
									1281,
									1, -1));
						}

						/** 判断是否经过途经点 **/
						if (m_poDataManager.getMergeData() != null
								&& m_poDataManager.getMergeData().m_iViaIndex != null) {
							int num = m_poDataManager.getMergeData().m_iViaIndex.length;
							for (int idx = 0; idx < num; idx++) {
								if (null == m_poDataManager.getMergeData().m_iViaIndex)
									break;
								// Via indices above 0 are pending and become -1 once passed. At
								// most one via point is handled per fix because of the breaks.
								if (m_poDataManager.getMergeData().m_iViaIndex[idx] > 0
										&& m_poVNaviPosInfo.m_nPointID >= m_poDataManager
												.getMergeData().m_iViaIndex[idx]&& 
											m_nMode != 128) {
									m_poDataManager.getMergeData().m_iViaIndex[idx] = -1;
									// The whole array is dropped only when the last entry is
									// passed, even if earlier entries are still pending.
									if (idx == m_poDataManager.getMergeData().m_iViaIndex.length - 1)
										m_poDataManager.getMergeData().m_iViaIndex = null;
									if(m_handler != null)
										m_handler.sendMessage(m_handler.obtainMessage(
												1281,
												5,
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
										// The near-via index advances by one per announcement, not
										// to idx. The 500 threshold uses GetLonLatDist's units.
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
						// Slot 0 already holds the current fix at this point.
						m_mPreGpsPoint = m_mcGPSPoint[0];
						m_nCountFailed++;
					}
					
					/** 导航路线计算 **/
					if (m_nVNaviEndCount <= 0 && !SetRouteRM(poCoordinate1)) {
						boolean iSC_i = getBindSc();//切断导航的 绑定位置

						// On exactly the third consecutive failed bind, 0x40 is set and code 2 is
						// sent. Later failures do not repeat this.
						boolean isPos = (m_nCountFailed == 3);
						if (isPos&&m_poDataManager.getMergeData().m_bVoiceReady && m_nMode != 128) {
							m_nStatus |= 0x40;
							if (m_handler != null) {
								m_handler.sendMessage(m_handler.obtainMessage(
										1281,
										2, -1));
							}
							return;
						}

						// Re-route checks run with a stricter count (>7) when getBindSc is true,
						// and with >= 4 plus a reported failure when it is false. Mode 128 never
						// re-routes here.
						if (((iSC_i && m_nCountFailed > 7) || (!iSC_i&& (m_nCountFailed >= 4 && m_poVNaviPosInfo.PositionInfoIsFailed())))
								&& m_nMode != 128) {
							
							// After 30 consecutive failures, re-route type 1003 is forced and the
							// counter is reset.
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
													1281,
													3, -1));
								}
							}
							else if (m_iSpeed==0 || !getMathGpsDest()){
								// When stopped or when getMathGpsDest is false, only code 2 is
								// reported and no route is requested.
								if (m_handler != null)
									m_handler.sendMessage(m_handler
												.obtainMessage(
														1281,
														2, -1));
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
															1281,
															2, -1));
								}
								return;				
							}
						}
					}
				}
			}
		}
	}
}
