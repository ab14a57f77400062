/*
 * Composes spoken navigation, spot, user and walking prompts and plays them through the shared
 * TtsManager. SoundPlayer works out a priority with getSoundLevel and turns the request into text
 * with the matching composer. MediaCreatGenerate then synthesizes that text on a background thread
 * and posts a success message to the Handler, which calls Start to begin playback.
 * m_bSoundGeneration marks a prompt in flight, so requests of equal or lower priority are refused
 * until onCompletion, Stop or a failure clears it. Once VNSoundPlayerReset or VNSoundPlayerFree
 * sets isStopSoundPlayer, every stage from request to playback is blocked for this instance.
 */
package com.evleria.navi.soundplayer;

import android.os.Handler;
import android.os.Message;

import com.evleria.navi.dataprocessing.VNaviDataManager;
import com.evleria.navi.download.PolyInfo;
import com.evleria.navi.download.PolyPhoneInfo;
import com.evleria.navi.log.VLogInterface;
import com.evleria.navi.log.VNBindScLog;
import com.evleria.navi.pub.CommonDefination;
import com.evleria.navi.walk.VoiceTool;
import com.evleria.tts.TtsManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @file VNSoundControler.java 的声音控制类
 */
public class VNSoundControler implements VNSoundInterface{
	/**
	 * Message code that the handler accepts and ignores.
	 */
	private static final int HANDLER_MSG_BASE = 0;
	// 1: 已经准备好播放
	private static final int HANDLER_MSG_SUCCESS = 1;
	// 2: 错误信息，合成失败
	private static final int HANDLER_MSG_WRONG = 2;
	/**
	 * Priority bands passed to TtsManager.canPlay: user prompts use 257, turn and walk prompts use
	 * 276, and spot prompts are offset from 276 (for example, ID 38 gets 277 and ID 368 gets 273).
	 */
	public static final int LEVEL_NAVI_LOW = 257;
	public static final int LEVEL_NAVI_HIGH = 276;
	private static final int LEVEL_NAVI_BASE = 256;
	
	private String m_sSoundName;
	/** The prompt composed last; it stays while it is spoken (a walk's NaviInfo shows it). */
	public String m_sSoundInfo;
	// 0: 播放器基准
	private static final int MSG_SOUND_TYPE_BASE = 0;
	// 1: 导航转向音
	public static final int MSG_SOUND_TYPE_NAVI = 1;
	// 2: 导航插播音
	public static final int MSG_SOUND_TYPE_NAVI_SPOTS = 2;
	// 3: 用户语音
	public static final int MSG_SOUND_TYPE_USER = 3;
	// 4: 步行语音
	public static final int MSG_SOUND_TYPE_WALK = 4;

	// 0: 播放开始
	public static final int MSG_SOUND_STATUS_START = 0;

	// 1: 合成完成
	public static final int MSG_SOUND_STATUS_GENERATE = 1;

	// 2: TTS播放开始
	public static final int MSG_SOUND_STATUS_TTS = 2;

	// 3: 文件播放开始
	public static final int MSG_SOUND_STATUS_VOICE = 3;

	// 4: 播放结束
	public static final int MSG_SOUND_STATUS_STOP = 4;

	public static int PLAYER_MEDIA_MODE_SINGLE = 0;
	public static int PLAYER_MEDIA_MODE_MULTIPLE = 1;
	int m_iTimeToEnd;
	
	private VNSoundPlayerNavi m_nVNaviSoundNavi;
	private VNSoundPlayerNaviSpots m_nVNaviSoundNaviSpots;
	private VNSoundPlayerUser m_nVNaviSoundUser;
	
	private SoundRouteInfo m_nRouteInfo;
	private SoundPlayerInfo m_nSoundInfo;
	// 本次合成前的播放优先级
	private int m_iLastLevel;
	
	// 当前播放对象的标识符
	private int m_iSoundID;

	// 当前内容记录标记
	private Map<String, SoundPlayerInfo> m_sSoundContent;

	// VNaviDataManager管理对象
	private VNaviDataManager m_nVNaviDataManager=null;
	// 语音生成标记
	public boolean m_bSoundGeneration;
	/**
	 * When false, Start still logs the prompt but skips startPlayback, so the text is synthesized
	 * but never heard.
	 */
	public boolean m_bEnableSound;
	/**
	 * When true, Start drops an already synthesized prompt and only clears the generation flag.
	 */
	public boolean m_bSoundInterrupt;
	/**
	 * Stays null until setPolyPra gets a non-null PolyInfo; GetNearEndStr passes it to name
	 * processing.
	 */
	public  Map<String, PolyPhoneInfo> m_PolyPhone=null;//多音字
	public HashMap<Integer, String> map_data=null;
	Timer m_iTimer=null;
	TimerTask m_iTimerTask=null;
	Handler m_nHandler;
	Thread m_nThread;
	int	m_iSoundNameID;
	static private String m_sVersion = "1.0";
	private String m_sVoiceType="";
	/**
	 * Only the constructor sets this to false, so after a reset or free this instance plays
	 * nothing more.
	 */
	public boolean isStopSoundPlayer = false;

	/**
	 * @brief 构造函数
	 */
	public VNSoundControler(VNaviDataManager oVNaviDataManager) {
		super();
		m_nVNaviDataManager = oVNaviDataManager;
		m_sSoundContent = new HashMap <String, SoundPlayerInfo>();
		map_data = new HashMap<Integer, String>();
		m_nVNaviSoundNavi = new VNSoundPlayerNavi(oVNaviDataManager);
		m_nVNaviSoundNaviSpots = new VNSoundPlayerNaviSpots(oVNaviDataManager);
		m_nVNaviSoundUser = new VNSoundPlayerUser();
		m_bSoundGeneration = false;
		m_bEnableSound=true;
		isStopSoundPlayer = false;
		// The no-argument Handler binds to the constructing thread's Looper, so success messages
		// from the synthesis thread are handled on that thread.
		setControlerHandler();
	}
	
	/**
	 * A null argument keeps whatever map was set before.
	 */
	public void setPolyPra(PolyInfo polyInfo){
		if(polyInfo !=null)
		{
			m_PolyPhone=polyInfo.getMapValue();

		}
	}
	
	public boolean getCameraIcon() {
		return m_nVNaviSoundNaviSpots.getCameraShow();
	}
	
	/**
	 * Returns true once the synthesis thread is started, not when audio plays; false means
	 * stopped, null info, refused priority, no text, or a vetoed spot.
	 */
	public boolean SoundPlayer(int iSoundType, SoundPlayerInfo oSoundInfo) {	
		boolean bRet=true;
		int iSoundLevel=LEVEL_NAVI_LOW;
		if(isStopSoundPlayer){
			return false;
		}
		// 检查参数
		if (oSoundInfo == null) {
			return false;
		}

		if (null == m_nRouteInfo) {
			m_nRouteInfo = new SoundRouteInfo();
		}
		
		m_nSoundInfo = oSoundInfo;
		
		// Besides ranking the request, getSoundLevel may stop the current playback; -1 means
		// TtsManager will not accept that level now.
		if (-1 == (iSoundLevel = getSoundLevel(iSoundType, m_nSoundInfo.m_iID))) {
			return false;
		}
		
		// 需要播放的优先级低于当前的优先级,直接返回
		if (m_bSoundGeneration && (iSoundLevel <= m_nRouteInfo.m_iLevel)) {//若TTS还未播放完
			return false;
		}
		// The previous level lets MediaCreatGenerate decide whether to interrupt; every failure
		// return below must clear the flag set next, or later requests stay blocked.
		m_iLastLevel = m_nRouteInfo.m_iLevel;
		m_bSoundGeneration = true;
		
		// 语音转换为文字
		if (iSoundType == MSG_SOUND_TYPE_NAVI) {
			// Turn text comes first; when there is none, the spots composer supplies the text and
			// its own level.
			m_sSoundInfo = m_nVNaviSoundNavi.VNSoundPlayerStart(m_nSoundInfo, m_nRouteInfo);
			m_sVoiceType = "__导航转向音";
			//导航模式无转向提示时
			if (m_sSoundInfo == null) {
				String tsSoundInfo=m_nVNaviSoundNaviSpots.VNSoundPlayerNaviSpotsStart(m_nSoundInfo, m_nRouteInfo);
				m_sVoiceType = "__插播音类型："+m_nVNaviSoundNaviSpots.getVoiceType();
				iSoundLevel = m_nVNaviSoundNaviSpots.getNaviSpotsLevel();
				if (-1 == iSoundLevel) {
					m_bSoundGeneration = false;
					return false;
				}
				// The spot level can differ from the level that getSoundLevel checked, so
				// TtsManager is asked again.
				if(!TtsManager.getInstance().canPlay(iSoundLevel, false)){
					 //如果插播音播报不成功，返回false
					m_bSoundGeneration = false;
					return false;
				}
				m_sSoundInfo=tsSoundInfo;
				VLogInterface.getInterface().LogAdd(" navi soundinfo："+m_sSoundInfo+","+m_nVNaviSoundNaviSpots.getSoundPlayerType());
				// For spot types 63, 500 and 391, the time check to the next point can veto the
				// prompt, and clearVoiceSpotReset is then called for that type.
				if((m_nVNaviSoundNaviSpots.getSoundPlayerType() == 63)
						|| (m_nVNaviSoundNaviSpots.getSoundPlayerType() == 500)
						|| (m_nVNaviSoundNaviSpots.getSoundPlayerType() == 391)) {
					
					if(!VNSoundTools.getCurPosToNextPointTime(m_nVNaviDataManager, tsSoundInfo, m_nRouteInfo)) {
						VLogInterface.getInterface().LogAdd(" navi soundinfo："+"VNSoundControler = true");
						m_bSoundGeneration = false;	
						m_nVNaviSoundNaviSpots.clearVoiceSpotReset(m_nVNaviSoundNaviSpots.getSoundPlayerType());
						return false;
					}
				}
				
				if(null != m_sSoundInfo)
				{
					m_nRouteInfo.m_nCurrentType = m_nVNaviSoundNaviSpots.getSoundPlayerType();
				}
				m_nRouteInfo.m_iLevel=iSoundLevel;
			}	
		} else if (iSoundType == MSG_SOUND_TYPE_NAVI_SPOTS) {
			m_sSoundInfo = m_nVNaviSoundNaviSpots.VNSoundPlayerNaviSpotsStart(m_nSoundInfo, m_nRouteInfo);
			m_sVoiceType = "__插播音类型："+m_nVNaviSoundNaviSpots.getVoiceType();
			
			VLogInterface.getInterface().LogAdd(" navi soundinfo2："+m_sSoundInfo+","+m_nVNaviSoundNaviSpots.getSoundPlayerType());
			
			if((m_nVNaviSoundNaviSpots.getSoundPlayerType() == 63)
					|| (m_nVNaviSoundNaviSpots.getSoundPlayerType() == 500)
					|| (m_nVNaviSoundNaviSpots.getSoundPlayerType() == 391)) {
				
				if(!VNSoundTools.getCurPosToNextPointTime(m_nVNaviDataManager, m_sSoundInfo, m_nRouteInfo)) {
					VLogInterface.getInterface().LogAdd(" navi soundinfo2："+"VNSoundControler = true");
					m_bSoundGeneration = false;	
					m_nVNaviSoundNaviSpots.clearVoiceSpotReset(m_nVNaviSoundNaviSpots.getSoundPlayerType());
					return false;
				}
			}
			
			if(null != m_sSoundInfo)
			{
				m_nRouteInfo.m_nCurrentType = m_nVNaviSoundNaviSpots.getSoundPlayerType();
			}
			
		} else if (iSoundType == MSG_SOUND_TYPE_USER) {
			m_sSoundInfo = m_nVNaviSoundUser.VNSoundPlayerUserStart(m_nSoundInfo, m_nRouteInfo);
			m_sVoiceType = "__用户语音类型："+m_nVNaviSoundNaviSpots.getVoiceType();
		} else if (iSoundType == MSG_SOUND_TYPE_WALK) {
			// Walking text comes from VoiceTool.voiceToText and falls back to SetTurnstraightFoot
			// when that yields null.
			m_sSoundInfo = VoiceTool.voiceToText(m_nVNaviDataManager, m_nSoundInfo, m_nRouteInfo);	
			if (m_sSoundInfo==null) {				
				m_sSoundInfo = VoiceTool.SetTurnstraightFoot(m_nVNaviSoundNaviSpots, m_nVNaviDataManager, m_nSoundInfo, m_nRouteInfo);
			}
		}
		
		// 转换为文字出错
		if (m_sSoundInfo == null) {
			m_bSoundGeneration = false;
			return false;
		}
		
		// Both the request and the shared route info keep the level, so the next SoundPlayer call
		// compares against it.
		m_nSoundInfo.m_iLevel=iSoundLevel;
		m_nRouteInfo.m_iLevel=iSoundLevel;
		
		// 清除所有的记录
		m_nVNaviSoundNavi.clearData();
		m_nVNaviSoundNaviSpots.clearData();
		m_nVNaviSoundUser.clearData();
		// 判断是否需要停止
		if (isStopSoundPlayer) {
			m_bSoundGeneration = false;
			return false;
		}
		
		// At exactly 500 or 150 remaining, the first time for each threshold, the text is rebuilt
		// by GetNearEndStr, which raises that counter so it happens once per threshold; an empty
		// sound list keeps the composed text.
		if(((m_nVNaviDataManager.m_poVNaviPosInfo.desDis==500)&&(m_nVNaviDataManager.m_nVNaviNearEndCount500==0))||
				(m_nVNaviDataManager.m_poVNaviPosInfo.desDis==150)&&(m_nVNaviDataManager.m_nVNaviNearEndCount150==0)){
			if(m_nSoundInfo.m_iLength>0)
			{
				m_sSoundInfo = GetNearEndStr();
			}
		}
		// Removes every literal "null" or "NULL" left by concatenating null parts, including any
		// inside longer words.
		m_sSoundInfo = m_sSoundInfo.replaceAll("null", "");
		m_sSoundInfo = m_sSoundInfo.replaceAll("NULL", "");
		VLogInterface.getInterface().LogAdd(m_sSoundInfo);
		ClearPlayerTimer();
		
		VLogInterface.getInterface().LogAdd(" Sound N01");
		// This returns once the thread starts; synthesis failure is handled inside the thread
		// through Stop.
		if(true == MediaCreatGenerate(m_sSoundInfo, m_nSoundInfo.m_iLevel, false)){
			VLogInterface.getInterface().LogAdd(" Sound N02");
		} else {
			VLogInterface.getInterface().LogAdd(" Sound N03");
			m_bSoundGeneration = false;
			return false;
		}
		
		return bRet;
	}

	/**
	 * Concatenates the text for each of the first m_iLength IDs, then the text for ID 91. IDs of
	 * 20000 and above are road names, so 20003 reads m_pIntName[3], which goes through the name
	 * transform and polyphone processing. Other IDs go through VNSoundPlayerGetStr. The matching
	 * near-end counter is raised first.
	 */
	public String GetNearEndStr()
	{
		StringBuffer ReturnStr=new StringBuffer();
		String TempStr=null;
		if(m_nVNaviDataManager.m_poVNaviPosInfo.desDis==150)
			m_nVNaviDataManager.m_nVNaviNearEndCount150++;	
		if(m_nVNaviDataManager.m_poVNaviPosInfo.desDis==500)
			m_nVNaviDataManager.m_nVNaviNearEndCount500++;	
		// The loop bound comes from m_iLength, not the array length, so m_iLength must not exceed
		// m_iSoundList.length.
		for(int i=0;i<m_nSoundInfo.m_iLength;i++){
			String sName=null;
			// 编号20000及以上的语音为道路名称
			if ((m_nSoundInfo.m_iSoundList[i] >= 20000) 
					&& m_nVNaviDataManager.m_poDataManager.getMergeData().m_pIntName != null
					&& m_nVNaviDataManager.m_poDataManager.getMergeData().m_pIntName.length > 0) {
				// The name table is not bounds-checked, so each name ID minus 20000 must index
				// inside m_pIntName.
				sName = m_nVNaviDataManager.m_poDataManager.getMergeData().m_pIntName[m_nSoundInfo.m_iSoundList[i]
						- 20000];
			}
			if (sName != null) {
				String sNameRet = VNSoundTools.VNSoundPlayerNameTransform(sName, false);
				if (sNameRet == null) {
					sNameRet= VNSoundPlayerProcess.getInstance().SoundPlayerProcess(m_PolyPhone, sName, false);
				} else {
					sNameRet= VNSoundPlayerProcess.getInstance().SoundPlayerProcess(m_PolyPhone, sNameRet, false);
				}
				TempStr=sNameRet;
			} else {
				TempStr=VNSoundTools.VNSoundPlayerGetStr(m_nSoundInfo.m_iSoundList[i], false);
			}
			ReturnStr.append(TempStr);
		}
		TempStr=VNSoundTools.VNSoundPlayerGetStr(91, false);
		ReturnStr.append(TempStr);
		return ReturnStr.toString();
	}
	
	public void SoundPlayer(int iSoundType, String polyString) {
	}

	/**
	 * Type 1 or 4 maps to 276, type 3 to 257, type 2 by the ID table below, and any other type to
	 * -1; the result is then gated by canPlay.
	 */
	public int getSoundLevel(int iSoundType,int iSoundID) {
		int iSoundLevel;
		boolean haslastNaviSpoets=false;
		// Because && binds tighter, this reads: route info exists and (ID 14 arrives while the
		// current type is not 14, or ID 301 arrives while it is not 301, or the current type is
		// 303 and the new ID is not). The current prompt is then stopped, and canPlay is told so.
		if((null != m_nRouteInfo) && ((14 == iSoundID) && (m_nRouteInfo.m_nCurrentType != 14)||
				(iSoundID==301)&&(m_nRouteInfo.m_nCurrentType!=301)||(303==m_nRouteInfo.m_nCurrentType)&&(303!=iSoundID))){
			this.Stop();
			iSoundLevel=LEVEL_NAVI_HIGH;
			haslastNaviSpoets=true;
		} else if ((iSoundType == 1) || (iSoundType == 4)) {		
			iSoundLevel=LEVEL_NAVI_HIGH;
		} else   if (iSoundType == 2) {
			switch (iSoundID) {
			case -2:
				iSoundLevel=LEVEL_NAVI_HIGH+1;
				break;
			case 38:
				iSoundLevel=LEVEL_NAVI_HIGH+1;
				break;
			case 368:
				iSoundLevel=LEVEL_NAVI_HIGH-3;
				break;
			case 391:
				iSoundLevel=LEVEL_NAVI_HIGH-2;
				break;
			case 425:
				iSoundLevel=LEVEL_NAVI_HIGH+1;
				break;
			case 410:
				iSoundLevel=LEVEL_NAVI_HIGH+1;
				break;
			case 420:
			case 569:
				iSoundLevel=LEVEL_NAVI_HIGH;
				break;
			default:
				iSoundLevel=LEVEL_NAVI_HIGH-1;
				break;
			}
		} else if (iSoundType == 3) {
			iSoundLevel=LEVEL_NAVI_LOW;
		} else {
			iSoundLevel=-1;
		}
		
		// 判断该优先级当前是否可以播放
		if (TtsManager.getInstance().canPlay(iSoundLevel, haslastNaviSpoets)) {
			return iSoundLevel;
		}

		
		return -1;
	}
	

	/**
	 * The previous level and the handler are copied before the thread starts, so later calls
	 * changing those fields do not affect this run. On success the thread posts
	 * HANDLER_MSG_SUCCESS with arg1 1; on failure it clears the flag and calls Stop. The return
	 * value is true regardless of the outcome.
	 */
	public boolean MediaCreatGenerate(final String sSoundInfo, final int iLevel, boolean bType) {
		m_nThread = null;
		final int iLastLevel = m_iLastLevel;
		final Handler oHandler = m_nHandler;
		m_nThread = new Thread() {
			public void run() {	
				VLogInterface.getInterface().LogAdd(" Sound N04");
				// 判断是否需要停止
				if (isStopSoundPlayer) {
					VLogInterface.getInterface().LogAdd(" Sound N05");
					m_bSoundGeneration = false;
					return;
				} 

					// 语音合成
				if (iLastLevel<iLevel) {//转向提示语打断导航中语音
					if (!TtsManager.getInstance().synthesize(iLevel, sSoundInfo, true)) {
							VLogInterface.getInterface().LogAdd(" Sound N05");
							m_bSoundGeneration = false;
						Stop();
					} else {
						VLogInterface.getInterface().LogAdd(" Sound N06");
						oHandler.sendMessage(oHandler.obtainMessage(HANDLER_MSG_SUCCESS, 1, 0));
					} 
				} else {
					if (!TtsManager.getInstance().synthesize(iLevel, sSoundInfo, false)) {
						VLogInterface.getInterface().LogAdd(" Sound N05");
						m_bSoundGeneration = false;
						Stop();
					} else {
						VLogInterface.getInterface().LogAdd(" Sound N06");
						oHandler.sendMessage(oHandler.obtainMessage(HANDLER_MSG_SUCCESS, 1, 0));
					} 
				}
			} 
          };   
		m_nThread.start();   
		return true;
	}

	/**
	 * Creating the handler only once keeps a single instance bound to the first thread's Looper.
	 */
	public void setControlerHandler(){
		if (null == m_nHandler) {
			m_nHandler = new Handler(){
				public void handleMessage(Message msg) {  
					switch (msg.what) {
					case HANDLER_MSG_BASE:
						break;
					case HANDLER_MSG_SUCCESS:
						VLogInterface.getInterface().LogAdd(" Sound N07");
						// Playback starts when arg1 is 1 and either the mode is one of the listed
						// navigation or walking modes (or 256), or route info exists with a
						// current type other than -1, 43 or 14.
						if((1 == msg.arg1) && ((CommonDefination.VN_MODE_NV      == m_nVNaviDataManager.m_nMode) 
							    || (CommonDefination.VN_MODE_NV_SIM     == m_nVNaviDataManager.m_nMode) 
							    || (CommonDefination.VN_MODE_WK     == m_nVNaviDataManager.m_nMode) 
							    || (CommonDefination.VN_MODE_WK_SIM      == m_nVNaviDataManager.m_nMode)
							    || (256       == m_nVNaviDataManager.m_nMode) 
							    || (null != m_nRouteInfo) && (-1 != m_nRouteInfo.m_nCurrentType) && (43 != m_nRouteInfo.m_nCurrentType) && (14 != m_nRouteInfo.m_nCurrentType))) {
						VLogInterface.getInterface().LogAdd(" Sound N08");
							if (isStopSoundPlayer) {
								VLogInterface.getInterface().LogAdd(" Sound N09");
								m_bSoundGeneration = false;
							} else {
								VLogInterface.getInterface().LogAdd(" Sound N10");
								Start();
							}
						} 
						break;
					}
				} 
			};
		}
	}
	
	/**
	 * Builds type_id_year_month_day_counter; Date.getYear counts from 1900 and getMonth from 0,
	 * hence the offsets. Type 1 with ID 5 and a counter of 0 ends in "_0".
	 */
	public String getMediaFileNewName(int iSoundType,int iSoundID) {
		 Date d=new Date();
		 String MsgID=String.valueOf(	iSoundType) + "_" + String.valueOf(iSoundID) + "_"
							   + String.valueOf(d.getYear() + 1900)  + "_"
							   + String.valueOf(d.getMonth() + 1) + "_" + d.getDate() + "_"
							   + String.valueOf(m_iSoundNameID);
		 m_iSoundNameID++;
		return MsgID;
	}

	public String getMediaFileName() {
		return m_sSoundName;
	}

	public SoundPlayerInfo  getMediaSoundInfo() {
		return null;
	}

	/**
	 * Does nothing while the current type is 14, so a type-14 prompt cannot be cut off here.
	 * Otherwise it clears the timers and the generation flag, marks the route not running, and
	 * stops TTS.
	 */
	public void Stop() {
		if((null == m_nRouteInfo) || (m_nRouteInfo.m_nCurrentType != 14)){
			VLogInterface.getInterface().LogAdd("Sound N30");
				ClearPlayerTimer();//停止定时器
			m_bSoundGeneration = false;	
			if (m_nVNaviDataManager!=null) {
				m_nVNaviDataManager.m_nIsPlayerTrafficVoice=true;
			}
			
			if (null != m_nRouteInfo) {
				m_nRouteInfo.m_brunning = false;
			}
		
			TtsManager.getInstance().stop();
		}
	}
	/**
	 * Runs from the handler after successful synthesis; a stop or an interrupt drops the prompt,
	 * and otherwise it logs the text (plus the first GPS point in mode VN_MODE_NV) before playing.
	 */
	public void Start() {
		VLogInterface.getInterface().LogAdd("语音重新播报_Start_" + isStopSoundPlayer +"|"+ m_bSoundInterrupt);
		if (isStopSoundPlayer) {
			m_bSoundGeneration = false;
		}  
		else if(m_bSoundInterrupt)
		{
			m_bSoundGeneration = false;
		}
		else {
			VLogInterface.getInterface().LogAdd("语音重新播报_Start");
			VLogInterface.getInterface().LogAdd("播放时间：" + TtsManager.getInstance().getCurrentPosition());
			VNBindScLog.LogAddSDLog(m_sSoundInfo + m_sVoiceType); 
			if((m_nVNaviDataManager.m_nMode == CommonDefination.VN_MODE_NV)
					&& (m_nVNaviDataManager.m_mcGPSPoint[0] != null)){
				VNBindScLog.LogAddNaviGps(m_nVNaviDataManager.m_mcGPSPoint[0].x,
						m_nVNaviDataManager.m_mcGPSPoint[0].y, m_sSoundInfo); 
			}
			if (m_bEnableSound) {//声音关闭时，不播放声音。
				TtsManager.getInstance().startPlayback(-1);
			}
		}
	}
	/**
	 * The null checks let this run when nothing is scheduled, and nulling afterwards makes
	 * repeated calls harmless.
	 */
	public void ClearPlayerTimer() {
		if(m_iTimerTask!=null)
		  m_iTimerTask.cancel();
		if(m_iTimer!=null)
		m_iTimer.cancel();
		m_iTimerTask = null;
		m_iTimer = null;
	}
	public void Pause() {
		TtsManager.getInstance().pause();
	}
	public void ReStart() {
		TtsManager.getInstance().resume();
	}
	/**
	 * m_nSoundInfo is dereferenced unguarded, so SoundPlayer must have received a non-null info at
	 * least once before this is called.
	 */
	public void VNSoundPlayerReset() {
		m_bSoundGeneration = false;
		isStopSoundPlayer = true;
		m_nVNaviSoundNavi.clearData();
		m_nVNaviSoundNaviSpots.clearData();
		m_nVNaviSoundUser.clearData();
		m_nSoundInfo.clearSoundInfo();
		m_nVNaviSoundNaviSpots.ClearClassInfo();

	}

	/**
	 * Created lazily, the same way SoundPlayer does, so callers always get the shared instance.
	 */
	public SoundRouteInfo GetSoundRouteInfo() {
		if (null == m_nRouteInfo) {
			m_nRouteInfo = new SoundRouteInfo();
		}
		return m_nRouteInfo;
	}

	/**
	 * Reports the TtsManager's current playback position.
	 */
	public int getDuration() {
		return TtsManager.getInstance().getCurrentPosition();
	}

	public int getDelay() {
		return 0;
	}

	public boolean VNSoundPlayerSetVolume(int iVolume) {
		return true;
	}

	public int VNSoundPlayerGetVolume() {
		return -1;
	}
	/**
	 * m_nRouteInfo must be non-null on entry; afterwards the composers are null, so
	 * ReNaviCityInfoDataReset and getCameraIcon can no longer be used.
	 */
	public void VNSoundPlayerFree() {
		m_nRouteInfo.clearRouteInfo();
		m_nVNaviSoundNavi = null;
		m_nVNaviSoundNaviSpots  = null;
		m_nVNaviSoundUser  = null;
		m_nRouteInfo = null;
		m_nSoundInfo  = null;
		m_sSoundContent  = null;
		
		m_sSoundName  = null;
		m_sSoundInfo  = null;
		m_iSoundID = -1;
		m_bSoundGeneration = false;
		m_nHandler = null;
		m_nThread = null;
		m_bEnableSound=true;
		m_bSoundInterrupt=false;
		ClearPlayerTimer();
		isStopSoundPlayer = true;
		m_bSoundGeneration = false;
	}

	/**
	 * Forwards the city index to the spots composer.
	 */
	public void ReNaviCityInfoDataReset(int iCityInfoIndex) {
		m_nVNaviSoundNaviSpots.SetCityInfoIndex(iCityInfoIndex);	
	}

	@Override
	public void onCompletion() {	

		// m_nRouteInfo is dereferenced unguarded below; it exists whenever SoundPlayer has set
		// m_sSoundInfo, and free clears both.
		if (m_sSoundInfo != null) {
			// When canPlay accepts -2, the data manager is notified by type: 14 gets SoundPlayCB,
			// and 43, 38 or 410 get onVoiceStatus with status 4, matching MSG_SOUND_STATUS_STOP.
			if (TtsManager.getInstance().canPlay(-2, false) && (null != m_nRouteInfo)) {
				if(m_nRouteInfo.m_nCurrentType == 14) {
					VLogInterface.getInterface().LogAdd(" Sound N20");
					m_nVNaviDataManager.SoundPlayCB();
				} else if(m_nRouteInfo.m_nCurrentType == 43) {
					m_nVNaviDataManager.onVoiceStatus(43, 4, null);
				} else if((m_nRouteInfo.m_nCurrentType == 38)
						||(m_nRouteInfo.m_nCurrentType == 410)) {
					m_nVNaviDataManager.onVoiceStatus(m_nRouteInfo.m_nCurrentType, 4, null);
				}
			}
			// Clearing the flag lets the next request of any level pass the priority check in
			// SoundPlayer.
			m_bSoundGeneration = false;
			m_nVNaviDataManager.m_nIsPlayerTrafficVoice=true; 
			m_nRouteInfo.m_brunning = false;

		}
	}
}
