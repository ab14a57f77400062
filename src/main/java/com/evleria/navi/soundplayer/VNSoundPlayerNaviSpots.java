/*
 * Chooses, on each call to VNSoundPlayerNaviSpotsStart, at most one spoken navigation prompt and
 * returns its text, leaving a level and a voice-type tag in fields for getNaviSpotsLevel and
 * getVoiceType. A fixed set of event IDs maps directly to phrases; any other ID runs a chain of
 * checks (speed camera, hazard sign, city entry, traffic message, route camera, straight-ahead
 * reminder) and the first one that returns something other than -1 wins. The checks read position,
 * route and list data through the shared VNaviDataManager and keep their own cursors and timers in
 * fields of this object. The camera, hazard, city and traffic checks set m_RouteInfo.m_brunning
 * when they claim the slot and return -1 when it is already set. The camera, hazard and city
 * checks snapshot their cursor first, so clearVoiceSpotReset can roll back the one matching the
 * reported type.
 */
package com.evleria.navi.soundplayer;

import android.os.Handler;
import android.util.Log;

import com.evleria.navi.config.NaviConfigInterface;
import com.evleria.navi.dataprocessing.NaviTools;
import com.evleria.navi.dataprocessing.Route;
import com.evleria.navi.dataprocessing.VNaviDataManager;
import com.evleria.navi.log.VLogInterface;
import com.evleria.navi.pub.CamPoint;
import com.evleria.navi.pub.CommonDefination;
import com.evleria.navi.pub.DecideNedds;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.navi.pub.PointToCityInfo;
import com.evleria.navi.pub.TrfcSignInfo;
import com.evleria.tts.TtsManager;

import unnamed.SoundParameter;
import unnamed.TrafficMessage;

public class VNSoundPlayerNaviSpots {

	/**
	 * Text the dispatcher returns for type 208; SetAllstraight is what writes it.
	 */
	String straightStrInfo = null;
	/**
	 * Text the dispatcher returns for type 411, built by SetTurnstraight as a distance phrase
	 * followed by road names of the sub-route where its walk stopped, or by the destination
	 * phrase.
	 */
	public String gostraightStrInfo = null;
	/**
	 * Gate for the straight-ahead prompt: SetTurnstraight raises it on entry and lowers it when
	 * the distance falls under 2200 or when 120 s have passed since m_nAllTurnstraight at nonzero
	 * speed; while it stays raised no 411 prompt is built.
	 */
	public boolean bflag = false;
	/**
	 * Sub-route index at which SetTurnstraight's forward walk last stopped on a route with
	 * bIsStraight true.
	 */
	int m_flag_id = 0;
	/**
	 * Time of the last 411 prompt in ms; the initial -1, and the 0 set by ClearClassInfo, make the
	 * 120000 ms gap in SetTurnstraight pass on the first check.
	 */
	public long m_nAllTurnstraight = -1;// 转向播报时间 
	/**
	 * Time in ms of the last 208 decision in SetAllstraight; 0 lets its 120000 ms gap pass at
	 * once.
	 */
	private long m_nAllstraight = 0;
	private int m_SoundPlayer1500;
	public int m_iPreTurnStraightRID;
	private int m_Start = 0;
	
	/**
	 * Position in the merged m_vLinkCityData list that PlayCityInfo examines next.
	 */
	int m_iCityInfoIndex = 0;
	/**
	 * This and the other Pre city fields are snapshots taken in PlayCityInfo once its config and
	 * busy checks pass, restored by clearVoiceSpotReset(391).
	 */
	int m_iPreCityInfoIndex = 0;
	/**
	 * Route point index of the last announced city boundary.
	 */
	int m_iCityInfoPointIndex = 0;
	int m_iPreCityInfoPointIndex = 0;
	/**
	 * Text for type 391, built as "您已进入" plus a region name.
	 */
	String cityInfo = null;
	/**
	 * Text for type 63; SetCameraSpots, SetCameraSpots2 and SetCameraInfo all write it.
	 */
	String cameraStrInfo = null;
	/**
	 * Point index of the last camera SetCameraInfo announced; a listed camera is only considered
	 * when its index is above this, and a change of route resets it to -1.
	 */
	int cameraIndex = 0;
	/**
	 * Route ID (m_nRID) in effect when SetCameraInfo last announced; -1 before any announcement.
	 */
	int cameraRouteID = -1;
	/**
	 * Level reported by getNaviSpotsLevel; every dispatcher path sets it to 271, 272, 276 or 277.
	 */
	private int m_iLevel = -1;
	/**
	 * Position in m_pTrafMsg of the message PlayTrafficVoice tries next.
	 */
	private int m_nIndex;
	/**
	 * Camera display state for getCameraShow; the camera checks raise it when they claim a camera,
	 * and SetCameraInfo lowers it on a route change or once the last announced camera is behind
	 * the position.
	 */
	boolean m_bCameraShow = false;
	Handler m_nHandler = null;
	/**
	 * Start of the traffic timing in ms, shared by PlayTrafficVoice and PlayerTrafficVoice2; 0
	 * means unset, and the first call that sees 0 only stamps it and returns -1.
	 */
	private long m_StartTime;
	/**
	 * Time the traffic list was found exhausted; PlayTrafficVoice stays silent for 240000 ms after
	 * it, and the initial 0 keeps that gate open.
	 */
	private long m_TrafTime;
	/**
	 * Lowest m_pTrafMsg index not yet found behind the position; PlayTrafficVoice rewinds m_nIndex
	 * to it.
	 */
	private int  m_nTrafStartID;
	private int  m_nTrafID;
	/**
	 * Time of the last city prompt in ms; PlayCityInfo waits 120000 ms after it, and 0 means none
	 * yet.
	 */
	private long m_CityInfoStartTime;
	private long m_PreCityInfoStartTime;
	/**
	 * Last string produced by the dispatcher, returned from VNSoundPlayerNaviSpotsStart.
	 */
	private String m_nSoundStrPlayer = null;
	VNaviDataManager m_nDataManager = null;
	/**
	 * Text for type 368, the traffic message to speak.
	 */
	private String m_TIMsg;
	private boolean     iterance = false;                 //是否转圈 
	private int         iteranceTime = 0;                 //路口转圈持续时间 
	private int         iteranceDis = 0;                  //路口转圈距离阀值 
	private int         trfSoundNum = 0;                  //交通信息播报点个数 
	private int         trfVoiceLenNumIndex = 0;
	private int         trfTime = 0;                      //交通播报间隔 
	private int         trfVoiceIndex = 0;                //从索引处开始播报数据 
	private int         trfVoiceLocationIndex = 0;        //开始播报索引 
	private int         trfVoiceDis = 0;                  //交通信息播报距离阀值 
	private int         trfVoicePreact = 0;               //路口前提前量 
	private int         trfVoiceEndDis = 0;               //路口后提前量 
	private int 		m_nCameraID = -1;				//上次播报的摄像头序号 
	private int 		m_nPreCameraID = -1;			//本次判断前的摄像头序号，用于重置 
	private int 		m_nTrfcSignID = -1;				//上次播报的危险路段序号 
	private int 		m_nPreTrfcSignID = -1; 			//本次判断前的危险路段序号，用于重置 
	private String 		m_sTrfcStrInfo = "";			//危险路段播报字符串 
	private String		m_sVoiceType = "";				//播报类型  
	private int         m_SoundPlayerType = 0; 	//根据此类型，确定是否需要重置类型
	
	/**
	 * The data manager given here is what every check reads for position, merged route data,
	 * cameras, hazard signs and traffic messages.
	 */
	public VNSoundPlayerNaviSpots(VNaviDataManager nDataManager){
		m_nDataManager = nDataManager;
	}
	//获得类型
	public int getSoundPlayerType(){
		return m_SoundPlayerType;
	}
	//获得播报类型
	public String getVoiceType(){
		// Returns the tag and clears it, so a second read gives null; dispatcher paths that set no
		// tag (the shared level-276 group, 208 and the silent default) leave it as it was, so
		// after a read it stays null.
		String value = m_sVoiceType;
		m_sVoiceType = null;
		return value;
	}
	//获得摄像头展示状态
	public boolean getCameraShow(){
		return m_bCameraShow;
	}
	//获得播报等级
	public int getNaviSpotsLevel(){
		return m_iLevel;
	}

	/**
	 * Dispatches one event: m_SoundPlayerType starts as the incoming ID, each case sets m_iLevel
	 * and m_nSoundStrPlayer, and the returned string is m_nSoundStrPlayer, which may be null. The
	 * listed IDs are spoken directly; any other ID goes through the spot checks, and the chosen
	 * type replaces m_SoundPlayerType so the caller can hand it to clearVoiceSpotReset when the
	 * text is not played.
	 */
	public String VNSoundPlayerNaviSpotsStart(SoundPlayerInfo m_StNaviInfo,SoundRouteInfo m_RouteInfo)
	{	
		int iLength = m_StNaviInfo.m_iLength;
		m_SoundPlayerType = m_StNaviInfo.m_iID;
			//检查播报信息状态
			switch (m_StNaviInfo.m_iID) {
			// -2 rebuilds the full instruction from the event's distance and sound list through
			// getReNaviSound.
			case -2: 
				m_sVoiceType = "_重新导航后的第一次语音"; 
				m_nSoundStrPlayer = getReNaviSound(m_StNaviInfo); 
				m_iLevel = 277;
				break; 
			case 38:
				m_sVoiceType = "_重新导航开始";
				m_iLevel = 277;
				m_nSoundStrPlayer = VNSoundTools.VNSoundPlayerGetStr(m_StNaviInfo.m_iID,false);																
				break;
			// Unlike the other IDs of this group, 307 also overwrites m_RouteInfo.m_iRouteID with
			// the event's route.
			case 307:
				m_RouteInfo.m_iRouteID = m_StNaviInfo.m_iRouteID;
				// 继续执行下面的通用播报
			case 40:
			case 41:
			case 101:
			case 301:
			case 303:
			case 304:
			case 310:
			case 311:
			case 420:
				m_iLevel = 276;											
				m_nSoundStrPlayer = VNSoundTools.VNSoundPlayerGetStr(m_StNaviInfo.m_iID,false);
				break;
			case 410:
				m_sVoiceType = "_路线计算成功";
				m_iLevel = 277;
				m_nSoundStrPlayer = VNSoundTools.VNSoundPlayerGetStr(m_StNaviInfo.m_iID,false);																
				break;
			case 425:
				m_sVoiceType = "_合适位置掉头";
				m_iLevel = 277;
				m_nSoundStrPlayer = VNSoundTools.VNSoundPlayerGetStr(m_StNaviInfo.m_iID,false);																
				break;
			case 569: 
				m_sVoiceType = "_途经点附近";
				m_iLevel = 276;
				m_nSoundStrPlayer = VNSoundTools.VNSoundPlayerGetStr(m_StNaviInfo.m_iID,false);
				// The first via point's name is appended once per SoundRouteInfo: bVoiceViaOne is
				// set even when the name is null, so later 569 events give the bare phrase.
				if(!m_RouteInfo.bVoiceViaOne){
					if(m_nDataManager.m_poVNaviReqInfo.pathPointList[0].m_sName!=null)
						m_nSoundStrPlayer += "," + m_nDataManager.m_poVNaviReqInfo.pathPointList[0].m_sName;
					m_RouteInfo.bVoiceViaOne = true;
				}
				break;
			case 595:
				m_sVoiceType = "_计算失败，继续上一次导航";
				m_iLevel = 277;
				m_nSoundStrPlayer = VNSoundTools.VNSoundPlayerGetStr(m_StNaviInfo.m_iID,false);
				break;	
			case 596: 
				m_sVoiceType = "_网络连接失败，继续上一次导航";
				m_iLevel = 277;
				m_nSoundStrPlayer = VNSoundTools.VNSoundPlayerGetStr(m_StNaviInfo.m_iID,false);
				break;	
			case 601:
				m_sVoiceType = "_经过第几出口";
				m_iLevel = 277;
				
				// A combined event gives a fragment that follows another phrase, e.g. m_Custom_ID
				// 3 yields ",从第3出口驶出"; otherwise phrase 581 is followed by the ordinal, ending in
				// "第3出口".
				if(m_StNaviInfo.m_IsCombination)
				{ 
					m_nSoundStrPlayer = ",从第" + m_StNaviInfo.m_Custom_ID +"出口驶出";
				}
				else
				{
					m_nSoundStrPlayer = VNSoundTools.VNSoundPlayerGetStr(581,false) + "第"+m_StNaviInfo.m_Custom_ID+"出口";
				}
				break;	
			default:
				// Order decides priority: the first check returning other than -1 wins and the
				// later ones are not run, so cameras come first and the straight-ahead reminder
				// last. A check that sets m_RouteInfo.m_brunning and still returns -1 makes the
				// later checks that test that flag return -1 too.
				int iVoiceName = SetCameraSpots(m_nDataManager.m_poVNaviPosInfo.m_nPointID,m_RouteInfo);
				if (iVoiceName == -1) {
					iVoiceName = SetTrfcSign(
							m_nDataManager.m_poVNaviPosInfo.m_nPointID,
							m_RouteInfo);
				}
				if(iVoiceName == -1)
				{
					iVoiceName = PlayCityInfo(m_StNaviInfo.m_iRouteID, m_nDataManager.m_poVNaviPosInfo.m_nPointID, m_StNaviInfo.m_iLevel, m_RouteInfo);
				}
				if(iVoiceName == -1){ 
					iVoiceName = PlayTrafficVoice(m_nDataManager.m_poVNaviPosInfo.m_nPointID,m_RouteInfo,m_StNaviInfo);
				}
				if(iVoiceName == -1)
				{
					iVoiceName = SetCameraInfo(m_StNaviInfo, m_RouteInfo);
				}
				if(iVoiceName==-1)
				{	
					//播报逻辑
					iVoiceName = SetTurnstraight(m_StNaviInfo, m_RouteInfo);
				}
				// Recorded so clearVoiceSpotReset can undo the cursor move of the camera (63),
				// hazard (500) or city (391) check that produced it.
				m_SoundPlayerType = iVoiceName;		
				//根据返回值得取到要播报的语句也级别
				switch(iVoiceName)
				{
				case 63:   
					m_sVoiceType = "_摄像头";
					m_iLevel = 276; 
					m_nSoundStrPlayer = cameraStrInfo;
					break;		
				case 208:
					m_iLevel = 276;
					m_nSoundStrPlayer = straightStrInfo;					
					break;
				case 368:  
					m_sVoiceType = "_路况播报";
					m_iLevel = 272;
					m_nSoundStrPlayer = m_TIMsg;
					break;
				case 391:
					m_sVoiceType = "_城市信息提示";
					m_iLevel = 276;
					m_nSoundStrPlayer = cityInfo;					
					break;
				// Raising bflag here keeps SetTurnstraight from building another straight prompt
				// until its 120 s gap reopens.
				case 411:  
					m_sVoiceType = "_顺行提示"; 
					m_iLevel = 276;
					m_nSoundStrPlayer = gostraightStrInfo;	
					bflag = true;
					break;	
				case 500:   
					m_sVoiceType = "_危险图标图示";
					m_iLevel = 276;
					m_nSoundStrPlayer = m_sTrfcStrInfo;
					break;	
				// Reached for -1 and any other result; no text is returned.
				default:
					m_iLevel = 271;
					m_nSoundStrPlayer = null;
					break;
				}				
			}
		
		return m_nSoundStrPlayer;
	}
	/**
	 * Builds the re-navigation phrase: the spoken form of m_iDis first, then each m_iSoundList
	 * entry up to the first 0. Entries below 1000 are looked up with VNSoundPlayerGetStr; larger
	 * ones are read as 20000 plus an index into the merged m_pIntName table, and a null name there
	 * ends the phrase. Each name goes through VNSoundPlayerNameTransform, falling back to the raw
	 * name when that gives null, then through polyphone processing. E.g. {X, 20005, 0} gives
	 * distance, phrase X, processed m_pIntName[5]. Null event or list gives null.
	 */
	public String getReNaviSound(SoundPlayerInfo m_StNaviInfo){
		String sValue;
		StringBuffer nStrBuffer = new StringBuffer();
		if(m_StNaviInfo != null && m_StNaviInfo.m_iSoundList != null){
			sValue = DecideNedds.TransNumToCh_Aid(m_StNaviInfo.m_iDis, true);
			if(sValue != null && !sValue.equals(""))
				nStrBuffer.append(sValue);
			for (int i = 0; i < m_StNaviInfo.m_iSoundList.length; i++) {
				if(m_StNaviInfo.m_iSoundList[i] == 0)
					break;
				if(m_StNaviInfo.m_iSoundList[i] < 1000){
					nStrBuffer.append(VNSoundTools.VNSoundPlayerGetStr(m_StNaviInfo.m_iSoundList[i],false));
					continue;
				}
				String sName = null;
				sName = m_nDataManager.m_poDataManager.getMergeData().m_pIntName[m_StNaviInfo.m_iSoundList[i] - 20000];
				if(sName == null)
					break;
				sName = VNSoundTools.VNSoundPlayerNameTransform(sName, false);
				 if(sName == null){
					 sName = m_nDataManager.m_poDataManager.getMergeData().m_pIntName[m_StNaviInfo.m_iSoundList[i] - 20000];
					 sName = VNSoundPlayerProcess.getInstance().SoundPlayerProcess(m_nDataManager.m_poSoundPlayer.m_PolyPhone,
							  sName, false);
						
				 }
				else
						sName = VNSoundPlayerProcess.getInstance().SoundPlayerProcess(m_nDataManager.m_poSoundPlayer.m_PolyPhone,
							  sName, false); 
				nStrBuffer.append(sName);
			}
			sValue = nStrBuffer.toString();
		}
		else
		{
			sValue = null;
		}
		return sValue;
	}
	
	/**
	 * Announces the next hazard sign on the route, returning 500 with m_sTrfcStrInfo filled, or
	 * -1. Signs are walked in list order, skipping null entries and types 33, 34, 35 and 37; a
	 * sign qualifies when it is not the last one announced, lies at or ahead of the position and
	 * the entry before it lies behind. m_nPreTrfcSignID is saved before the config and busy checks
	 * so clearVoiceSpotReset(500) can undo this call.
	 */
	private int SetTrfcSign(int iPointID,SoundRouteInfo m_RouteInfo){
		int iVoiceName = -1;							
		if(m_nDataManager.m_poDataManager.getTrfcSign() == null){
			return iVoiceName;
		}
		m_nPreTrfcSignID = m_nTrfcSignID;
		if(!NaviConfigInterface.getInterface().
				GetSQL_boolean(NaviConfigInterface.SQL.TrfcSignActive)){
			return iVoiceName;					
		}	
		if(m_RouteInfo.m_brunning)
			return iVoiceName;
		if (m_nDataManager.m_poDataManager.getTrfcSign().m_ArrayTrfc != null) {
			for (int i = 0; i < m_nDataManager.m_poDataManager.getTrfcSign().m_ArrayTrfc.size(); i++) {			
				TrfcSignInfo nTrfcSignInfo = m_nDataManager.m_poDataManager.getTrfcSign().m_ArrayTrfc.get(i);
				
				if(nTrfcSignInfo == null 
						|| nTrfcSignInfo.m_bType == 33  
						|| nTrfcSignInfo.m_bType == 34 
						|| nTrfcSignInfo.m_bType == 35 
						|| nTrfcSignInfo.m_bType == 37 )
					continue;
				TrfcSignInfo nTrfcSignPreInfo = null;
				if(i > 0)
					nTrfcSignPreInfo = m_nDataManager.m_poDataManager.getTrfcSign().m_ArrayTrfc.get(i - 1);
				
				// The position lies before both this sign and the one before it, so the scan stops
				// here instead of looking further.
				if(iPointID < nTrfcSignInfo.m_iIndexID){
					if(nTrfcSignPreInfo != null && nTrfcSignPreInfo.m_iIndexID >= iPointID)
						break;
				}
				if(m_nTrfcSignID != i){
					if(iPointID <= nTrfcSignInfo.m_iIndexID){
						if(nTrfcSignPreInfo == null 
								|| (nTrfcSignPreInfo != null && nTrfcSignPreInfo.m_iIndexID < iPointID)){// 针对在同一点上 这种情况有可能一次性进入多个Sign点
							// Keeps the m_pCurToEndDis lookup within the m_PointNum points; a sign
							// beyond that ends the search.
							if(nTrfcSignInfo.m_iIndexID >= m_nDataManager.m_poDataManager.getMergeData().m_PointNum)
								break;
							GemoPoint nGemoPoint_1 = m_nDataManager.m_poDataManager.getMergeData().m_Point.get(iPointID);
							// Distance to the sign: straight-line distance from the bound position
							// to shape point iPointID, plus m_pCurToEndDis at that point minus
							// m_pCurToEndDis at the sign's point; the camera and straight-ahead
							// checks use the same formula.
							double dbdis = GisToolSet.GetLonLatDist(m_nDataManager.m_poVNaviPosInfo.m_bindCoordinate.x, m_nDataManager.m_poVNaviPosInfo.m_bindCoordinate.y,
								nGemoPoint_1.x, nGemoPoint_1.y) +
								m_nDataManager.m_poDataManager.getMergeData().m_pCurToEndDis[iPointID] -
									m_nDataManager.m_poDataManager.getMergeData().m_pCurToEndDis[nTrfcSignInfo.m_iIndexID];
							boolean nbreak = false;
							  // With a preset distance the prompt fires within it less 60, e.g.
							  // m_iPreDist 300 fires at 240 or closer; without one it fires
							  // strictly between 0 and 200.
							  if(nTrfcSignInfo.m_iPreDist > 0 && dbdis <= nTrfcSignInfo.m_iPreDist - 60)
								  	nbreak = true;
							  else if(nTrfcSignInfo.m_iPreDist <= 0 && dbdis < 200 && dbdis > 0)    
							  		nbreak = true;									
								if(nbreak){
									// m_brunning is set before canPlay is asked, so a refusal
									// still leaves it set while m_nTrfcSignID stays unchanged and
									// the sign qualifies again later.
									m_RouteInfo.m_brunning = true;
									int nCameraListIndex = 0;
									int iPlayList[] = new int[16];
									iPlayList[nCameraListIndex++] = 42;
									// The sign type is offset by 500 after the leading 42, and the
									// list is rendered together with the truncated distance.
									iPlayList[nCameraListIndex++] = nTrfcSignInfo.m_bType + 500;
									 m_sTrfcStrInfo = VNSoundTools.VNSoundPlayerGetSoundToID(iPlayList, (int)dbdis,true); 
									 if(!TtsManager.getInstance().canPlay(276, false)){									
											break;
									 }
									 m_nTrfcSignID = i;
									 return 500;
								}								
							}							
						}							
					}				
		}
		
		}
		return iVoiceName;
	}
	/**
	 * Cursor-based camera check: m_nCameraID walks the camera list across calls, moving back two
	 * when the previous camera is at or ahead of the position and forward one when the next camera
	 * is at or behind it, returning -1 on each move. Once the cursor camera is the next one ahead
	 * it fires when the distance is above 100 and below 540, speaking dbdis - 50, e.g. 300 gives
	 * 250. On success m_nCameraID moves past the camera and m_CameraSpeedOverID points at it.
	 */
	public int SetCameraSpots2(int iPointID,SoundRouteInfo m_RouteInfo)
	{
		int iVoiceName = -1;	
		if(!NaviConfigInterface.getInterface().
					GetSQL_boolean(NaviConfigInterface.SQL.CameraActive)){
			return iVoiceName;					
		}	
		
		if(m_RouteInfo.m_brunning)
			return iVoiceName;
			
		if(m_nDataManager.m_poDataManager.getCameraInfo().m_poArrayCamera == null
				  )
			return iVoiceName;																					
		if(m_nCameraID<0)
			m_nCameraID=0;
		if(m_nCameraID>=m_nDataManager.m_poDataManager.getCameraInfo().m_nSize)
			return iVoiceName;
		CamPoint poCamPoint = m_nDataManager.m_poDataManager.getCameraInfo().m_poArrayCamera.get(m_nCameraID);
		CamPoint poCamPoint2 = null;
		CamPoint poCamPoint3 = null;
		
		if(m_nCameraID>0)
			poCamPoint2 = m_nDataManager.m_poDataManager.getCameraInfo().m_poArrayCamera.get(m_nCameraID-1);
		
		if(m_nCameraID+1<m_nDataManager.m_poDataManager.getCameraInfo().m_nSize)
			poCamPoint3 = m_nDataManager.m_poDataManager.getCameraInfo().m_poArrayCamera.get(m_nCameraID+1);						
		
		if(poCamPoint2 != null && poCamPoint2.m_iPosID >= iPointID){
			m_nCameraID = m_nCameraID - 2;
			if(m_nCameraID < 0)
				m_nCameraID = 0;
			return iVoiceName;
		}
		else if(poCamPoint3 != null && poCamPoint3.m_iPosID <= iPointID)
		{
			m_nCameraID = m_nCameraID + 1;
			return iVoiceName;
		}
		else if((iPointID > poCamPoint.m_iPosID)|| (poCamPoint2 != null && poCamPoint2.m_iPosID >= iPointID))
				return iVoiceName;				
				
		GemoPoint nGemoPoint_1 = m_nDataManager.m_poDataManager.getMergeData().m_Point.get(iPointID);				
		double dbdis = GisToolSet.GetLonLatDist(m_nDataManager.m_poVNaviPosInfo.m_bindCoordinate.x, 
				m_nDataManager.m_poVNaviPosInfo.m_bindCoordinate.y,nGemoPoint_1.x, nGemoPoint_1.y)+
				m_nDataManager.m_poDataManager.getMergeData().m_pCurToEndDis[iPointID] -
				m_nDataManager.m_poDataManager.getMergeData().m_pCurToEndDis[poCamPoint.m_iPosID];
		if(dbdis >= 540)
		{
			return iVoiceName;
		}
			
		if(dbdis <= 100)
			return iVoiceName;
							
		m_RouteInfo.m_brunning = true;
		m_bCameraShow = true;
		int nCameraListIndex = 0;
		int iPlayList[] = new int[poCamPoint.m_iLength + 1]; 
		iPlayList[nCameraListIndex++] = 42;
		// The list is 42 followed by the camera's m_iLength sound entries; a 315 among them marks
		// the camera for the speed-over suffix below.
		boolean bHaveCameraSpeedOver = false;
		for (int i = 0; i < poCamPoint.m_iLength; i++) {
			iPlayList[nCameraListIndex++] = poCamPoint.m_iSoundList[i];
			if(poCamPoint.m_iSoundList[i] == 315)
				bHaveCameraSpeedOver = true;
		}
		
		cameraStrInfo = VNSoundTools.VNSoundPlayerGetSoundToID(iPlayList, (int)(dbdis - 50),true);
		if(!TtsManager.getInstance().canPlay(276, false)){
			return -1;
		}
		m_nCameraID = m_nCameraID + 1;	
		m_nDataManager.m_CameraSpeedOverID = m_nCameraID  - 1;
		// In VN_MODE_NV a marked camera gets phrase 421 appended when getNaviSpeedToKmH reaches
		// the camera's speed from GetRouteCameraSpeedIcon.
		if(m_nDataManager.m_nMode == CommonDefination.VN_MODE_NV){
			if(bHaveCameraSpeedOver){
				if(VNSoundTools.getNaviSpeedToKmH(m_nDataManager) >= DecideNedds.GetRouteCameraSpeedIcon(poCamPoint))
					cameraStrInfo += VNSoundTools.VNSoundPlayerGetStr(421, false);
			}
		}
		return 63;
	}
	
	/**
	 * Scanning camera check, first in the dispatch chain: it looks through every camera for the
	 * one whose window holds the position (at or ahead of it, with the previous camera behind),
	 * skipping the last announced one, and fires when the distance is above 5 and below 240. The
	 * cursor and speed-over ID are saved before any check, so clearVoiceSpotReset(63) restores
	 * them even when this call returns early.
	 */
	private int SetCameraSpots(int iPointID,SoundRouteInfo m_RouteInfo){
		m_nPreCameraID = m_nCameraID;
		m_nDataManager.m_PreCameraSpeedOverID = m_nDataManager.m_CameraSpeedOverID;
		int iVoiceName = -1;       		
		if(!NaviConfigInterface.getInterface().
				GetSQL_boolean(NaviConfigInterface.SQL.CameraActive)){
			return iVoiceName;					
		}		
		
		if(m_RouteInfo.m_brunning)
			return iVoiceName;
			
		if(m_nDataManager.m_poDataManager.getCameraInfo().m_poArrayCamera == null
				  )
			return iVoiceName;																													
		short RouteID = m_nDataManager.m_poVNaviPosInfo.m_nRID;
		Route route = m_nDataManager.GetRouteObj(RouteID);
		// No camera prompt while the current route's first sound entry is 370.
		if(route != null && route.m_pSoundList != null && route.m_nLength > 0
				&& route.m_pSoundList[0] == 370)
			return iVoiceName;
		int iPointIdtemp = m_nDataManager.m_poVNaviPosInfo.m_nPointID;
		for (int i = 0; i < m_nDataManager.m_poDataManager.getCameraInfo().m_nSize; i++) {

			CamPoint poCamPoint = m_nDataManager.m_poDataManager.getCameraInfo().m_poArrayCamera.get(i);
			CamPoint poCamPoint1 = null;
			if(i>0)
				poCamPoint1 = m_nDataManager.m_poDataManager.getCameraInfo().m_poArrayCamera.get(i-1);			
					
			if( (m_nCameraID != i) && ((iPointIdtemp <= poCamPoint.m_iPosID) && (poCamPoint1 == null || (poCamPoint1 != null && poCamPoint1.m_iPosID < iPointIdtemp))))
			{		
				GemoPoint nGemoPoint_1 = m_nDataManager.m_poDataManager.getMergeData().m_Point.get(iPointID);				
				double dbdis = GisToolSet.GetLonLatDist(m_nDataManager.m_poVNaviPosInfo.m_bindCoordinate.x, 
					   m_nDataManager.m_poVNaviPosInfo.m_bindCoordinate.y,
						nGemoPoint_1.x, nGemoPoint_1.y)
				     +m_nDataManager.m_poDataManager.getMergeData().m_pCurToEndDis[iPointID]-
		               m_nDataManager.m_poDataManager.getMergeData().m_pCurToEndDis[poCamPoint.m_iPosID]; 	
				if(dbdis >= 240)
					continue;
					
				if(dbdis <= 5)
					continue;
											
				// The slot and display flag are claimed before the sound list is checked, so an
				// empty list or a -1 entry returns -1 with m_brunning and m_bCameraShow already
				// raised.
				m_RouteInfo.m_brunning = true;
				m_bCameraShow = true;
				if(poCamPoint.m_iLength == 0 )
	    			return iVoiceName;
				Log.d("NaviSpots", " Camera Start");
				for (int j = 0; j < poCamPoint.m_iLength; j++) {
					Log.d("NaviSpots", " Camera = " + poCamPoint.m_iSoundList[j]);
				}
				int nCameraListIndex = 0;
				int iPlayList[] = new int[poCamPoint.m_iLength + 1]; 
				iPlayList[nCameraListIndex++] = 42;
				boolean bHaveCameraSpeedOver = false;
				for (int j = 1; j < poCamPoint.m_iLength + 1; j++) {
					if(poCamPoint.m_iSoundList[j-1] == -1) 
						return iVoiceName;
					iPlayList[nCameraListIndex++] = poCamPoint.m_iSoundList[j-1];
					// iPlayList[j] holds m_iSoundList[j-1], shifted by one for the leading 42.
					if(iPlayList[j] == 315)
						bHaveCameraSpeedOver = true;
				}
				cameraStrInfo = VNSoundTools.VNSoundPlayerGetSoundToID(iPlayList, (int)(dbdis),true);
				// An empty rendering ends the scan without recording a camera index.
				if(cameraStrInfo == null || cameraStrInfo.equals(""))
					break;
				Log.d("NaviSpots", " Camera = " + cameraStrInfo);
				// On refusal cameraStrInfo is already overwritten but m_nCameraID is not, so the
				// same camera qualifies again on a later call.
				if(!TtsManager.getInstance().canPlay(276, false)){
					
					return -1;
				}
				m_nCameraID = i;
				m_nDataManager.m_CameraSpeedOverID = m_nCameraID;
				// Same speed-over suffix rule as in SetCameraSpots2, keyed on the 315 entry.
				if(m_nDataManager.m_nMode == CommonDefination.VN_MODE_NV){
					if(bHaveCameraSpeedOver){
						if(VNSoundTools.getNaviSpeedToKmH(m_nDataManager) >= DecideNedds.GetRouteCameraSpeedIcon(poCamPoint))
							cameraStrInfo += VNSoundTools.VNSoundPlayerGetStr(421, false);
					}
				}
				return 63;
			}
		}
		return  iVoiceName;
	}
	
	/**
	 * Restores the snapshot that the check behind the given type took at its start; each run of
	 * that check overwrites the snapshot, so only its latest run can be undone. Other types change
	 * nothing.
	 */
	public void clearVoiceSpotReset(int SoundPlayerType){
		if(SoundPlayerType == 63){
			m_nCameraID = m_nPreCameraID;
			m_nDataManager.m_CameraSpeedOverID = m_nDataManager.m_PreCameraSpeedOverID;;
		}
		else if(SoundPlayerType == 500){
			m_nTrfcSignID = m_nPreTrfcSignID;
		}
		else if(SoundPlayerType == 391){
			m_CityInfoStartTime = m_PreCityInfoStartTime;
			m_iCityInfoIndex = m_iPreCityInfoIndex;
			m_iCityInfoPointIndex = m_iPreCityInfoPointIndex;
		}
	}
	/**
	 * Announces cameras listed on the current Route object as point indices in m_lCameraIndex. The
	 * first listed camera above 0, below m_PointNum, past cameraIndex and not behind the position
	 * is measured; if its distance is at most 20 or at least 500, or has no spoken form, the loop
	 * stops without trying later cameras. Otherwise the text is the spoken distance plus phrase 63
	 * and cameraIndex moves to it. Unlike the other camera checks it neither tests nor sets
	 * m_brunning.
	 */
	private int SetCameraInfo(SoundPlayerInfo m_StNaviInfo,SoundRouteInfo m_RouteInfo){
		int iReturn = -1;
		int iVoiceName = -1;
					Route poRouteCache = m_nDataManager.GetRouteObj(m_StNaviInfo.m_iRouteID);
					
					if(poRouteCache == null)
						return iVoiceName;
					
					if(poRouteCache.m_isCamera)
					{
						// A route change forgets the last announced camera, so the new route's
						// list is considered from the start.
						if(cameraRouteID != -1 && cameraRouteID != m_nDataManager.m_poVNaviPosInfo.m_nRID)
						{
							m_bCameraShow = false;
							cameraIndex = -1;
						}
						// Once the position has passed the last announced camera the display flag
						// drops.
						if(cameraIndex < m_nDataManager.m_poVNaviPosInfo.m_nPointID)
						{
							m_bCameraShow = false;
						}
						for (int i = 0; i < poRouteCache.m_lCameraIndex.size(); i++) {
							int nCameraIndex = (Integer) poRouteCache.m_lCameraIndex.get(i);
							if(nCameraIndex > 0 &&
								 nCameraIndex < m_nDataManager.m_poDataManager.getMergeData().m_PointNum)
							{
								if(cameraIndex < nCameraIndex && 
										nCameraIndex >= m_nDataManager.m_poVNaviPosInfo.m_nPointID)
								{

									GemoPoint nGemoPoint = m_nDataManager.m_poDataManager.getMergeData().m_Point.get(m_nDataManager.m_poVNaviPosInfo.m_nPointID);
									double dbdis = GisToolSet.GetLonLatDist(m_nDataManager.m_poVNaviPosInfo.m_bindCoordinate.x,m_nDataManager.m_poVNaviPosInfo.m_bindCoordinate.y,
											nGemoPoint.x, nGemoPoint.y)+
										m_nDataManager.m_poDataManager.getMergeData().m_pCurToEndDis[m_nDataManager.m_poVNaviPosInfo.m_nPointID] -
										m_nDataManager.m_poDataManager.getMergeData().m_pCurToEndDis[nCameraIndex];	
									if(dbdis - 20 <= 0 || dbdis >= 500)
										break;
									String sDis = DecideNedds.TransNumToCh_Aid((int)dbdis,true);
									if(sDis == null)
										break;
									else
										iVoiceName = 63;
									
									m_bCameraShow = true;
									cameraRouteID = m_nDataManager.m_poVNaviPosInfo.m_nRID;
									cameraIndex = nCameraIndex;									
									cameraStrInfo = sDis + 
										VNSoundTools.VNSoundPlayerGetStr(63, false);									           						
									iReturn = iVoiceName;
									break;
								}
							}
						}
					}
					if(iReturn!=-1)
						iVoiceName = iReturn;
					
					return iVoiceName;
	}
	
	/**
	 * Builds the straight-ahead reminder (type 411). Past the bflag gate, at nonzero speed and
	 * with a valid sub-route index, dis starts as the distance from the position to the end of the
	 * current sub-route; the loop then walks forward through m_vSubWay adding each later
	 * sub-route's length until it meets one with bIsStraight true or reaches the last one (bl). A
	 * total under 2200 gives nothing; otherwise the text is the distance phrase plus road names of
	 * the sub-route where the walk stopped, or "到达目的地" when bl.
	 */
	private int SetTurnstraight(SoundPlayerInfo m_StNaviInfo,SoundRouteInfo m_RouteInfo)
	{
		int iVoiceName = -1;
		if(m_StNaviInfo==null || m_RouteInfo==null)
			return iVoiceName;
		bflag = true;  // 添加一个标志位，在非顺行条件下，只能判断，不能播报。 
		
		if (m_StNaviInfo.m_iDis < 2200) {     	// 小于2200时，顺行提示语不播报 
				VLogInterface.getInterface().LogAdd("顺行退出: N01 " + m_StNaviInfo.m_iDis);
				bflag = false;
				return iVoiceName; 
			}

		int iNaviSpeed = getNaviSpeed();
		if(iNaviSpeed != 0 && System.currentTimeMillis() - m_nAllTurnstraight >= 120000){
			VLogInterface.getInterface().LogAdd("时间值:" + ( System.currentTimeMillis() - m_nAllTurnstraight) + " " + "速度：" + iNaviSpeed);
			bflag = false;						
			m_RouteInfo.m_iRoutePlayerID = m_StNaviInfo.m_iRouteID;
		}	
		if(bflag)
			return iVoiceName;
		if(iNaviSpeed != 0 && m_nDataManager.m_poVNaviPosInfo.m_nRID >= 0){	
		StringBuffer sbString = new StringBuffer();				
		// The event's m_iID is rewritten to 411 on the caller's object, and that value is what the
		// method returns.
		m_StNaviInfo.m_iID = 411;  //后台顺行ID  
		Route route = m_nDataManager.m_poDataManager.getMergeData().m_vSubWay.get(m_nDataManager.m_poVNaviPosInfo.m_nRID);
		
		if(m_StNaviInfo.m_iSoundList != null){
			
			GemoPoint nGemoPoint = m_nDataManager.m_poDataManager.getMergeData().m_Point.get(m_nDataManager.m_poVNaviPosInfo.m_nPointID);
			int dis = (int)(GisToolSet.GetLonLatDist(m_nDataManager.m_poVNaviPosInfo.m_bindCoordinate, nGemoPoint) 
	         +m_nDataManager.m_poDataManager.getMergeData().m_pCurToEndDis[m_nDataManager.m_poVNaviPosInfo.m_nPointID]-
               m_nDataManager.m_poDataManager.getMergeData().m_pCurToEndDis[route.m_nEndPoint]);       
			
			int  RouteId = m_nDataManager.m_poVNaviPosInfo.m_nRID;
			boolean bIsStraight;
			int i;

			// 是否一直顺行到最后一条主条（目的地）
			boolean bl;
			// Example: 800 left on the current sub-route, whose bIsStraight is false, then a next
			// sub-route of 1500 with bIsStraight true: its 1500 is added before the walk stops,
			// dis is 2300 and the prompt plays. If the current sub-route already has bIsStraight
			// true, dis stays at the remaining distance.
			for (bl = false, i = RouteId; i < m_nDataManager.m_poDataManager.getMergeData().m_nSubNum;i++){
				
				if(m_nDataManager.m_poDataManager.getMergeData().m_nSubNum == i + 1)
				{
					if(i != RouteId){
						Route lastRoute = m_nDataManager.m_poDataManager.getMergeData().m_vSubWay.get(i);
						if(lastRoute != null)
							dis += m_nDataManager.m_poDataManager.getMergeData().m_pCurToEndDis[lastRoute.m_nStartPoint] - m_nDataManager.m_poDataManager.getMergeData().m_pCurToEndDis[lastRoute.m_nEndPoint];
					}
					bl = true;
					break;
				}
				 route = m_nDataManager.m_poDataManager.getMergeData().m_vSubWay.get(i); 
				if(route == null) 						 //判断导航主条是否有效 
					break;
				int m_nStartPoint = route.m_nStartPoint;				//主条起始点id 
				int m_nEndPoint = route.m_nEndPoint;
				bIsStraight = true;
				// bIsStraight starts true and a 0 or 20 entry ends the scan with it true; on a
				// route with m_nIconID 1, a two-entry list starting with 77 or 581, or a 44 entry,
				// makes it false. IsSoundToCLZX can still turn it false afterwards.
				for(int j = 0;j < route.m_nLength;j++){
					if(route.m_pSoundList[j] == 0){
						bIsStraight = true;
						break;
					}
					if(route.m_nLength == 2 && (route.m_pSoundList[0] == 77 || route.m_pSoundList[0] == 581) && route.m_nIconID == 1){
						bIsStraight = false;
						break;
					}
					if(route.m_pSoundList[j] == 20){
						bIsStraight = true;
						break;
					}
					if(route.m_pSoundList[j] == 44 && route.m_nIconID == 1){
						bIsStraight = false;
						break;
					}	
				}

				if(bIsStraight && NaviTools.getInterface().IsSoundToCLZX(route.m_nLength,-1,
						route.m_pSoundList))
					bIsStraight = false;
				
				if(i != RouteId)
					dis += m_nDataManager.m_poDataManager.getMergeData().m_pCurToEndDis[m_nStartPoint] - m_nDataManager.m_poDataManager.getMergeData().m_pCurToEndDis[m_nEndPoint];
				if(bIsStraight){
					m_flag_id = i;
					break;
				}
			} 
			if(dis < 2200){
				bflag = false;
				return iVoiceName ;
			}

			if (route != null && !bl) {
				int num = 0;
				// Only entries before the first 20 are spoken; entries of 20000 and above are name
				// indices resolved as in getReNaviSound, others are looked up as phrases.
				for(int j = 0;j < route.m_nLength && route.m_pSoundList[j] != 20;j++)
					++num;
			
				for(int j = 0;j < num;j++){
					String sName = null;
					
					if(route.m_pSoundList[j] >= 20000)
						sName = m_nDataManager.m_poDataManager.getMergeData().m_pIntName[route.m_pSoundList[j] - 20000];
					if(sName != null){
						String sTransName = VNSoundTools.VNSoundPlayerNameTransform(sName, false);
						 if(sTransName == null){
							 sName = VNSoundPlayerProcess.getInstance().SoundPlayerProcess(m_nDataManager.m_poSoundPlayer.m_PolyPhone,
									  sName, false);
						 }
						else
								sName = VNSoundPlayerProcess.getInstance().SoundPlayerProcess(m_nDataManager.m_poSoundPlayer.m_PolyPhone,
									  sTransName, false); 
						sbString.append(sName);
					}
					else{
						sbString.append(VNSoundTools.VNSoundPlayerGetStr(route.m_pSoundList[j],true));
					}
				}
			}
			
			// The distance phrase is rendered from 411, 400 and, when the route has entries, 20,
			// with dis - 50 as the number.
			int[] playerList = new int[16];
			playerList[0]=411;
			playerList[1]=400;
			if(route != null && route.m_nLength > 0)
				playerList[2]=20;
			String sDis = VNSoundTools.VNSoundPlayerGetSoundToID(playerList, dis - 50,false);
		
			m_RouteInfo.m_iRoutePlayerID = m_StNaviInfo.m_iRouteID;
			// Stamping the time starts the 120 s gap that bflag waits on.
			m_nAllTurnstraight = System.currentTimeMillis();
			if(bl){
				gostraightStrInfo = sDis + "到达目的地";
			}
			else{
				gostraightStrInfo = sDis + sbString.toString();
			}
			return m_StNaviInfo.m_iID;
		}
		}
		return iVoiceName;
	}
	
	/**
	 * Decides the long-straight prompt (type 208): below 2200 it clears its timer, and it waits
	 * 30000 ms after the last 411 prompt. At nonzero speed and 120000 ms after its last decision
	 * it sets m_iID to 208 when m_iDis / speed exceeds 120, or when m_iDis is at least 2500 and
	 * the route differs from m_RouteInfo.m_iRouteID, then returns m_iID, which may still be the
	 * incoming ID. E.g. m_iDis 3000 at speed 20 gives 150, so 208.
	 */
	private int SetAllstraight(SoundPlayerInfo m_StNaviInfo,SoundRouteInfo m_RouteInfo){
		int iVoiceName = -1;
		if(m_StNaviInfo.m_iDis < 2200){
			m_nAllstraight = 0;
			return iVoiceName;
		}else if(System.currentTimeMillis() - m_nAllTurnstraight < 30000){
			return iVoiceName;
		}
		m_nAllTurnstraight = -1;
		if(m_StNaviInfo.m_iRouteID != m_RouteInfo.m_iRoutePlayerID){
			bflag = false;
			m_RouteInfo.m_iRoutePlayerID = m_StNaviInfo.m_iRouteID;		
		}
		
		int iNaviSpeed = getNaviSpeed();
		if(iNaviSpeed != 0 && System.currentTimeMillis() - m_nAllstraight >= 120000){
			if( (m_StNaviInfo.m_iDis / iNaviSpeed) >120   ){   // 综合耗时 > 2分钟
				m_nAllstraight = System.currentTimeMillis();
				m_StNaviInfo.m_iID = 208;
			}
			else if(m_StNaviInfo.m_iDis>=2500) 
			{
				if(m_StNaviInfo.m_iRouteID != m_RouteInfo.m_iRouteID){
					m_SoundPlayer1500=1; 
					m_nAllstraight = System.currentTimeMillis();
					m_StNaviInfo.m_iID = 208;
				}
			}
						
			m_RouteInfo.m_iRoutePlayerID = m_StNaviInfo.m_iRouteID;
			
			straightStrInfo = VNSoundTools.VNSoundPlayerGetStr(208,false);
			iVoiceName = m_StNaviInfo.m_iID;
		}
		return iVoiceName;
	}

	/**
	 * Speed as the checks use it: in real navigation m_iSpeed * 1000 / 3600 with integer division,
	 * e.g. 72 gives 20 and 3 gives 0; in simulation nSimStepDis * m_iSIMMultiple * 10, truncated.
	 * A 0 result makes the straight-ahead checks return -1.
	 */
	public int getNaviSpeed() {
		int iNavi = 0;
		iNavi = m_nDataManager.m_iSpeed * 1000 / 3600;
		if( CommonDefination.VN_MODE_NV_SIM == m_nDataManager.m_nMode)	//模拟导航
			iNavi = (int) (m_nDataManager.nSimStepDis * m_nDataManager.m_iSIMMultiple * 10.0F);
			else
				iNavi = m_nDataManager.m_iSpeed * 1000 / 3600;
		return iNavi;
	}
	
	/**
	 * Says whether a traffic message fits before the next cue. The position must not be past the
	 * message's point, and when before it must be within trfVoicePreact. The last test leaves time
	 * for the text: (m_iDis - drop) / speed * 1000 must exceed 256 per character, e.g. m_iDis
	 * 1000, drop 200, speed 20 give 40000 against 7680 for 30 characters, so true. drop comes from
	 * VNSoundPlayerGetNextCuePointDis for the route's first sound entry.
	 */
	private boolean PlayTrafficGenerate(int RouteID, int iPointID, String sText,SoundPlayerInfo nLinkInfo,TrafficMessage nTrafficMessage)
	{
		int iNaviSpeed = getNaviSpeed();
		int trfStart = nTrafficMessage.getPointIndex();//startID
		int trfEnd = nTrafficMessage.getPointIndex(); //endID
		GemoPoint gp = m_nDataManager.m_poVNaviPosInfo.m_bindCoordinate;
		int id = 0;
		Route route = m_nDataManager.GetRouteObj(RouteID);
		if(route == null)
			return false;
		if(route.m_pSoundList != null && route.m_nLength > 0)
			id = route.m_pSoundList[0];
		int drop = VNSoundTools.VNSoundPlayerGetNextCuePointDis(id, route.m_nLength, nLinkInfo.m_iDis);
		
		if(iPointID <= trfStart){
			if((GisToolSet.GetLonLatDist(gp,m_nDataManager.m_poDataManager.getMergeData().m_Point.get(iPointID)) +m_nDataManager.m_poDataManager.getMergeData().m_pCurToEndDis[iPointID] -
	               m_nDataManager.m_poDataManager.getMergeData().m_pCurToEndDis[trfStart]) > trfVoicePreact)
				return false;
		}
		else if(iPointID > trfStart && iPointID < trfEnd)
		{
			if((GisToolSet.GetLonLatDist(gp,m_nDataManager.m_poDataManager.getMergeData().m_Point.get(iPointID)) +m_nDataManager.m_poDataManager.getMergeData().m_pCurToEndDis[iPointID] -
	                 m_nDataManager.m_poDataManager.getMergeData().m_pCurToEndDis[trfEnd]) < trfVoiceEndDis)
			return false;
		}
		else if(iPointID > trfEnd){
			return false;
		}
		
		if(((nLinkInfo.m_iDis -drop)/iNaviSpeed*1000 - sText.length()*256) > 0)
			return true;
		else
			return false;
	}
	
	//判断定位点之后的交通信息累计距离是否达到播报阀值
	private int getTrfVoiceLen(GemoPoint gp, int iPointID, int trfHead){
		// Starts from the distance to the point indexed by trfHead and adds m_pCurToEndDis at each
		// later message's point, returning 1 as soon as the sum reaches trfVoiceDis and 0
		// otherwise.
		int nPointID = iPointID;
		double dbdis = GisToolSet.GetLonLatDist(gp, m_nDataManager.m_poDataManager.getMergeData().m_Point.get(iPointID))
				     +m_nDataManager.m_poDataManager.getMergeData().m_pCurToEndDis[nPointID] -
		               m_nDataManager.m_poDataManager.getMergeData().m_pCurToEndDis[trfHead]; 
		for(int i = trfVoiceLocationIndex + 1; i < m_nDataManager.m_pTrafMsg.size(); i++){
			TrafficMessage nTrfMessage;
			nTrfMessage = m_nDataManager.m_pTrafMsg.get(i);
			dbdis += (double) m_nDataManager.m_poDataManager.getMergeData().m_pCurToEndDis[nTrfMessage.getPointIndex()];
			if(dbdis >= trfVoiceDis)
				return 1;
		}	
		return 0;
	}

	//用来判断播报时的索引
	private int getTrfVoiceLocIndex(int iPointID){
		// Returns the index of the first message strictly ahead of iPointID, or the one after a
		// message sitting exactly on iPointID unless that message is last; 0 when none is found.
		// E.g. message points 10, 20, 30: position 15 gives 1, 20 gives 2, 35 gives 0.
		int ReTurn = 0;
		TrafficMessage nTrfMessage;
		for(int i = 0; i < m_nDataManager.m_pTrafMsg.size(); i++){
			nTrfMessage = m_nDataManager.m_pTrafMsg.get(i);
			if(iPointID <= nTrfMessage.getPointIndex()){
				if(iPointID < nTrfMessage.getPointIndex())
				{
					ReTurn = i;
				break;
				}else if(iPointID >= nTrfMessage.getPointIndex() && iPointID <= nTrfMessage.getPointIndex()
						&& i != m_nDataManager.m_pTrafMsg.size() - 1){					
					ReTurn = i + 1;
				break;
				}
			}
		}
		return ReTurn;
	}
	
	/**
	 * Windowed traffic check: after the config, busy, canPlay and timing gates and the
	 * m_nIsPlayerTrafficVoice flag, it re-anchors the cursors when the position has left the span
	 * around trfVoiceIndex, then speaks the message at trfVoiceIndex when it is within
	 * trfVoicePreact, lies inside the window after trfVoiceLocationIndex and PlayTrafficGenerate
	 * allows it, advancing trfVoiceIndex and returning 368. With trfVoiceIndex not past
	 * trfVoiceLocationIndex it only recounts trfSoundNum.
	 */
	private int PlayerTrafficVoice2(int RouteID, int iPointID,int iLevel, SoundRouteInfo m_RouteInfo,SoundPlayerInfo soundPlayerInfo){
		int iVoiceName = -1;
		
		if(!NaviConfigInterface.getInterface().
				GetSQL_boolean(NaviConfigInterface.SQL.TrafAvable)){
			return iVoiceName;					
		}		
		
		if(m_RouteInfo.m_brunning)
			return iVoiceName;
		
		if(!TtsManager.getInstance().canPlay(iLevel, false)){
			return -1;
		}
		
		// The first call only stamps the start time.
		if(m_StartTime==0){
			m_StartTime = System.currentTimeMillis();
			return iVoiceName;
		}
		else if(System.currentTimeMillis()-m_StartTime<trfTime){
			return iVoiceName;
		}
		
		if(!m_nDataManager.m_nIsPlayerTrafficVoice)
			return  iVoiceName;
		
		boolean bLocationIndex = false;
		TrafficMessage messg = m_nDataManager.m_pTrafMsg.get(trfVoiceIndex);
		if(trfVoiceIndex > 0){
			TrafficMessage preMessg = m_nDataManager.m_pTrafMsg.get(trfVoiceIndex - 1);
			if(iPointID < preMessg.getPointIndex() || iPointID >= messg.getPointIndex()){
				bLocationIndex = true;
			}
		}
		else
		{
			if(iPointID >= messg.getPointIndex())
				bLocationIndex = true;
		}
		
		if(bLocationIndex){
				TrfVoiceLocIndexEvaluate(iPointID);
		}
		
		double dis = m_nDataManager.m_poDataManager.getMergeData().m_pCurToEndDis[iPointID] -
		           m_nDataManager.m_poDataManager.getMergeData().m_pCurToEndDis[messg.getPointIndex()];
		GemoPoint GPoint1 = m_nDataManager.m_poVNaviPosInfo.m_bindCoordinate;
		if(GisToolSet.GetLonLatDist(GPoint1,m_nDataManager.m_poDataManager.getMergeData().m_Point.get(iPointID)) + dis > trfVoicePreact)
			return iVoiceName ;
		
		if(trfVoiceIndex < trfVoiceLocationIndex + trfSoundNum && trfVoiceIndex > trfVoiceLocationIndex){
			TrafficMessage messg1 = m_nDataManager.m_pTrafMsg.get(trfVoiceIndex);
			if(PlayTrafficGenerate(m_nDataManager.m_poVNaviPosInfo.m_nRID,iPointID, messg1.getText(), soundPlayerInfo, messg1)){
				m_TIMsg = messg1.getText();
				trfVoiceIndex = trfVoiceIndex + 1;
				m_RouteInfo.m_brunning = true;
				// Once the window is used up the cursor returns to its start while the position
				// sits on the anchor message and the iterance rule holds, and is re-anchored
				// otherwise.
				if(trfVoiceIndex > trfVoiceLocationIndex + trfSoundNum){
					TrafficMessage messg2 = m_nDataManager.m_pTrafMsg.get(trfVoiceLocationIndex);
					if(iPointID <= messg2.getPointIndex() && iPointID >= messg2.getPointIndex()){
						dis = m_nDataManager.m_poDataManager.getMergeData().m_pCurToEndDis[iPointID] -
					            m_nDataManager.m_poDataManager.getMergeData().m_pCurToEndDis[messg2.getPointIndex()];
						if(dis > iteranceDis && iterance && System.currentTimeMillis() - m_StartTime < iteranceTime){
								trfVoiceIndex = trfVoiceLocationIndex;
						}
					}
					else{
						TrfVoiceLocIndexEvaluate(iPointID);
					}
				}
				return 368;
			}
		}
		else if(trfVoiceIndex <=trfVoiceLocationIndex){
			trfSoundNum = getTrfVoiceLen(m_nDataManager.m_poVNaviPosInfo.m_bindCoordinate, m_nDataManager.m_poVNaviPosInfo.m_nPointID,trfVoiceLocationIndex);				
		}
	
		return iVoiceName;
	}
	
	/**
	 * Re-anchors both traffic cursors at the first message ahead of the position and recounts the
	 * window.
	 */
	private void TrfVoiceLocIndexEvaluate(int iPointID){
		trfVoiceLocationIndex = getTrfVoiceLocIndex(iPointID);
		trfVoiceIndex = trfVoiceLocationIndex;
					//找交通信息播报点
		trfSoundNum = getTrfVoiceLen(m_nDataManager.m_poVNaviPosInfo.m_bindCoordinate,m_nDataManager.m_poVNaviPosInfo.m_nPointID,trfVoiceLocationIndex);
	}
	
	public void TrfSetParameter(SoundParameter para) {
	}

	/**
	 * Speaks traffic messages from m_pTrafMsg in list order. Gates: traffic config on, event
	 * present, slot free, canPlay at the event's level, the m_StartTime stamp, 5000 ms since the
	 * last traffic prompt, and 240000 ms since the list ran out. m_nIsPlayerTrafficVoice works
	 * once: it is cleared whenever this method reaches it, whether or not a message is spoken.
	 */
	private int PlayTrafficVoice(int iPointID, SoundRouteInfo m_RouteInfo,SoundPlayerInfo soundPlayerInfo) {
		if(!NaviConfigInterface.getInterface().
				GetSQL_boolean(NaviConfigInterface.SQL.TrafAvable)){
			return -1;					
		}		
		if(soundPlayerInfo == null )
			return -1;
		
		if(m_RouteInfo.m_brunning)
			return -1;
		
		int iVoiceName = -1;
		int iLevel = soundPlayerInfo.m_iLevel;
		int iRouteID = soundPlayerInfo.m_iRouteID;
		if(!TtsManager.getInstance().canPlay(iLevel, false)){
			return iVoiceName;
		}
			
		// The first call that reaches here only stamps the start time, so nothing is spoken on
		// that call.
		if(m_StartTime==0){
			m_StartTime = System.currentTimeMillis();
			return iVoiceName;
		}
		else if((System.currentTimeMillis()-m_StartTime)<5000)
			return iVoiceName;
		// During the pause the cursor is rewound to m_nTrafStartID, so speaking resumes from the
		// first message not yet found behind the position.
		if((System.currentTimeMillis() - m_TrafTime) < 240000){
			m_nIndex = m_nTrafStartID;
			return iVoiceName;
		}
		
		if(m_nDataManager.m_nIsPlayerTrafficVoice){
			m_nDataManager.m_nIsPlayerTrafficVoice = false;
		
			if(m_nDataManager.m_pTrafMsg != null){
				// Running past the end starts the 240000 ms pause.
				if(m_nIndex >= m_nDataManager.m_pTrafMsg.size()){
					m_TrafTime=System.currentTimeMillis();
					return iVoiceName;
				}
				TrafficMessage messg = m_nDataManager.m_pTrafMsg.get(m_nIndex);

				// A message at or ahead of the position is spoken after polyphone processing,
				// restarting the 5000 ms gap; one behind is skipped by advancing m_nTrafStartID,
				// one message per call.
				if(m_nDataManager.m_poVNaviPosInfo != null &&
						m_nDataManager.m_poVNaviPosInfo.m_nPointID <= messg.getPointIndex()){
					m_TIMsg = VNSoundPlayerProcess.getInstance().SoundPlayerProcessToTransfer(m_nDataManager.m_poSoundPlayer.m_PolyPhone,
							messg.getText());
					m_StartTime = System.currentTimeMillis();
					m_nIndex++;
					m_RouteInfo.m_brunning = true;
					return 368;
				}
				else{
						m_nTrafStartID++;
						m_nIndex = m_nTrafStartID;
				}
			}
		}

		return iVoiceName;
	}
	
	//城市行政区信息提示
	private int PlayCityInfo(int iRouteID, int iPointID,int iLevel,SoundRouteInfo m_RouteInfo){
		// Announces entry into a new region from the merged m_vLinkCityData list, walked with
		// m_iCityInfoIndex as a cursor, with prompts at least 120000 ms apart. The cursor steps
		// back two when the position is before the previous entry's point and forward one when
		// past the next entry's point, returning -1 each time; it fires when the position is past
		// the cursor entry's point and before the next one.
		int iVoiceName = -1;
		
		if(!NaviConfigInterface.getInterface().
				GetSQL_boolean(NaviConfigInterface.SQL.CityInfoShow)){
			return iVoiceName;					
		}		
		
		if(m_RouteInfo.m_brunning)
			return iVoiceName;
		
		// Snapshot for clearVoiceSpotReset(391), taken before the cursor or timer can change.
		m_PreCityInfoStartTime = m_CityInfoStartTime;
		m_iPreCityInfoIndex = m_iCityInfoIndex;
		m_iPreCityInfoPointIndex = m_iCityInfoPointIndex;
		if(System.currentTimeMillis()-m_CityInfoStartTime<120000){
			return iVoiceName;
		}
		// The first run stamps the timer, so the next 120000 ms stay silent even when this call
		// speaks nothing.
		if(m_CityInfoStartTime==0){
			m_CityInfoStartTime = System.currentTimeMillis();
		}
		
		if(m_nDataManager.m_poDataManager.getMergeData().m_vLinkCityData == null)
			return  iVoiceName;
		
		if(m_iCityInfoIndex >= m_nDataManager.m_poDataManager.getMergeData().m_vLinkCityData.size()){
			return iVoiceName;
		}
		
		PointToCityInfo nPreCityInfo = null;
		PointToCityInfo nCityInfo = m_nDataManager.m_poDataManager.getMergeData().m_vLinkCityData.get(m_iCityInfoIndex);
		
		if(m_iCityInfoIndex > 0)
			nPreCityInfo = m_nDataManager.m_poDataManager.getMergeData().m_vLinkCityData.get(m_iCityInfoIndex - 1);		
		
		PointToCityInfo nNextCityInfo = null;
		
		if(m_iCityInfoIndex < m_nDataManager.m_poDataManager.getMergeData().m_vLinkCityData.size() - 1)
			nNextCityInfo = m_nDataManager.m_poDataManager.getMergeData().m_vLinkCityData.get(m_iCityInfoIndex + 1);
		
		if(nPreCityInfo != null && iPointID < nPreCityInfo.m_nPointID){
			m_iCityInfoIndex = m_iCityInfoIndex - 2;
			if(m_iCityInfoIndex < 0)
				m_iCityInfoIndex = 0;
			return iVoiceName;
		}
		else if(nNextCityInfo != null && nNextCityInfo.m_nPointID < iPointID)
		{
			m_iCityInfoIndex = m_iCityInfoIndex + 1;
			return iVoiceName;
		}
		else if((nNextCityInfo != null && iPointID >= nNextCityInfo.m_nPointID)||(nCityInfo != null && iPointID <= nCityInfo.m_nPointID))
			return iVoiceName;							
				
		String sValue = null;
		boolean bGetName = true;
		// For later entries only the highest level whose code differs from the previous entry is
		// named, checking country, province, city, then district; e.g. same province but another
		// city code names the city. No difference gives null and no prompt, though the cursor
		// still advances.
		if(m_iCityInfoIndex > 0){
			if(nPreCityInfo == null && nCityInfo != null){
				if(nCityInfo.m_sCityName_City == null)
					sValue = nCityInfo.m_sCityName_Prov + nCityInfo.m_sCityName_Distric;
				else
					sValue = nCityInfo.m_sCityName_City + nCityInfo.m_sCityName_Distric;
			}
			else if(nPreCityInfo != null && nCityInfo != null){
				if(nPreCityInfo.m_iCityCode_Country != nCityInfo.m_iCityCode_Country){
					sValue = nCityInfo.m_sCityName_Country;
				}
				else if(nPreCityInfo.m_iCityCode_Prov != nCityInfo.m_iCityCode_Prov){
					sValue = nCityInfo.m_sCityName_Prov;
				}
				else if(nPreCityInfo.m_iCityCode_City != nCityInfo.m_iCityCode_City){
					sValue = nCityInfo.m_sCityName_City;
				}
				else if(nPreCityInfo.m_iCityCode_Distric != nCityInfo.m_iCityCode_Distric){
					sValue = nCityInfo.m_sCityName_Distric;
				}
			}
		}
		else
		{
			// The first entry builds its full name but sets bGetName false, so the starting region
			// is passed silently while the cursor advances.
			if(nCityInfo.m_sCityName_City == null)
			{
				sValue = nCityInfo.m_sCityName_Prov;
			}
			else
			{
				sValue = nCityInfo.m_sCityName_City;
			}
			if(nCityInfo.m_sCityName_Distric != null){
				sValue += nCityInfo.m_sCityName_Distric;
			}
			bGetName = false;
		}
		m_iCityInfoIndex = m_iCityInfoIndex + 1;
		if(sValue == null)
			return iVoiceName;
		if(m_iCityInfoIndex == 0)
			return iVoiceName;
				
		if(bGetName){
			// A position exactly one point past the boundary gives no prompt; the cursor has
			// already advanced, so that boundary is not announced on a later call.
			if(iPointID - nCityInfo.m_nPointID == 1)
				return iVoiceName;
			cityInfo = "您已进入" + sValue + "。";
			m_iCityInfoPointIndex = nCityInfo.m_nPointID;
			m_RouteInfo.m_brunning = true;									
			iVoiceName = 391;
			m_CityInfoStartTime = System.currentTimeMillis();
		}
		return iVoiceName;
	}

	/**
	 * Moves the city cursor directly; the next PlayCityInfo calls step from there toward the
	 * position, one move per call.
	 */
	public void SetCityInfoIndex(int index){
		this.m_iCityInfoIndex = index;
	}
	
	/**
	 * Resets the straight-ahead gate and timers, the traffic cursors and timers, and the city
	 * cursor; zero m_StartTime makes the next traffic check only stamp it. Camera and hazard
	 * cursors, m_CityInfoStartTime and the trf* window fields keep their values.
	 */
	public void ClearClassInfo(){
		
		bflag = false;
		m_nAllstraight = 0;
		m_nAllTurnstraight = 0;
		m_nSoundStrPlayer = null;
		m_nTrafStartID = 0;
		m_nTrafID = 0;
		
		m_TrafTime=0;
		m_nIndex = 0;
		m_StartTime = 0;
		m_iCityInfoIndex = 0;
	
		m_SoundPlayer1500=-1;
		
		bflag = false;
	}
	/**
	 * Clears the last result and the straight-ahead gate, nothing else.
	 */
	public void clearData(){
		m_nSoundStrPlayer = null;	
		bflag = false;	
	}

}
