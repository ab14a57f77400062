package com.evleria.navi.dataprocessing;

import android.os.Handler;
import android.util.Log;

import com.evleria.NaviManager;
import com.evleria.navi.NaviInterface;
import com.evleria.navi.VNInterface;
import com.evleria.navi.config.NaviConfigInterface;
import com.evleria.navi.log.VLogInterface;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.navi.pub.NaviPointInfo;
import com.evleria.navi.pub.NaviRoute;
import com.evleria.navi.pub.NaviRouteInfo;
import com.evleria.navi.pub.PubFunction;
import com.evleria.navi.pub.VNaviReqInfo;
import com.evleria.navi.soundplayer.SoundPlayerInfo;
import com.evleria.navi.soundplayer.VNSoundControler;

public class VNaviDataManager extends NaviInterface implements NaviEngineInterface, NaviVoiceInterface
{
	int m_nProCounter;
	boolean m_stopLoadroute;
	Handler m_handler;
	int m_nmcCountFindPath;
	public VNSoundControler m_poSoundPlayer;
	public SoundPlayerInfo m_poSoundPlayerInfo;
	public int m_nStatus;
	public int m_nMode;
	NaviEngine2 m_pNaviEngine;
	
	
	public DataManager m_poDataManager = null;


	
	/** 重新导航声音播放*/
	private boolean SetNaviSuccessTurnPlayer(){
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
			iWayLengthLine+=GisToolSet.GetLonLatDist(mStart, mEnd);
			mPointSE=mEnd;
			// Only the first 50 metres of the route are used, so the angle reflects the initial
			// heading rather than later bends.
			if (iWayLengthLine>=50) {
				break;
			}
		}
		
		// Either track shorter than 50 metres gives no reliable heading, so no prompt is played.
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
		// Bounded by m_nmcCountFindPath, not the array length, so that count must not exceed
		// m_mcGpsPointFindPath.length.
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
		// A gap between 135 and 225 degrees means the planned start and the recent GPS track point
		// in roughly opposite directions, so the turn-around prompt 425 is played. Note that the
		// GPS angle is taken from its far point back to its first point.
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
	/**检查开始交通信息检测线程*/
	private boolean m_iTimerTraffic = false;
	String m_SoundPlayerString;
	
	private void SetAvailableSound() {
		
		if (!NaviConfigInterface.getInterface().GetSQL_boolean(NaviConfigInterface.SQL.TrafAvable)) {
			Log.d("navitrace", " 请求交通信息 stop");
			return;
		}
		Log.d("navitrace", " 请求交通信息  start");
		// The flag makes the traffic thread start at most once; it is set before the thread is
		// started.
		if (m_iTimerTraffic ||m_poDataManager.getMergeData() ==null) {
			return;
		}
		m_iTimerTraffic = true;
		int Count=m_poDataManager.getMergeData().m_PointNum;
		int m_PointX[] =new int[Count];
		int m_PointY[] =new int[Count];
		// Route coordinates are copied into plain arrays for the traffic thread.
		for (int i = 0; i < Count; i++) {
			m_PointX[i]=m_poDataManager.getMergeData().m_Point.get(i).x;
			m_PointY[i]=m_poDataManager.getMergeData().m_Point.get(i).y;
		}
		startTrafThreadTimer(m_PointX, m_PointY);
	}
	
	public VNaviReqInfo m_poVNaviReqInfo;
	
	void OutRouteInfo(){
	
		if (m_poDataManager.getMergeData() !=null) {
			for (int m = 0; m < m_poDataManager.getMergeData().m_nSubNum; m++) {
				Route pRoute=new Route();

				pRoute= m_poDataManager.getMergeData().m_vSubWay.get(m);
				
				// Assumes m_pSoundList holds at least m_nLength entries.
				for (int n = 0; n < pRoute.m_nLength; n++) {
					Log.e("navitrace", "soundList = " + m+" "+pRoute.m_pSoundList[n]);
				}
			}
		}
	}
	void StartNavi(int nTimerTime)
	{		
		VLogInterface.getInterface().LogAdd(" 路线计算：StartNavi");
		if (m_poVNaviReqInfo == null)
		{
			NaviManager.getInstance().writeNaviPathLog("VNaviDataManager toMath StartNavi NO.1 ");
			VLogInterface.getInterface().LogAdd(" 路线计算失败之后的状态 _ 2： "+((VNInterface.GetInstance().VNInterfaceGetVNStatus()) & 0x100));
			m_stopLoadroute = false;
			if (m_handler != null)
			{
				//启要导航参数问题
				m_handler.sendMessage(m_handler.obtainMessage(1280, 3, 1));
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
					m_handler.sendMessage(m_handler.obtainMessage(1280, 3, 2));
				}
			}
			else
			{
				NaviManager.getInstance().writeNaviPathLog("VNaviDataManager toMath StartNavi NO.5 ");
				m_pNaviEngine.setHandler(m_handler, this);
				m_nProCounter = 0;
				// Bit 4 of m_nStatus is set before sound guidance starts.
				m_nStatus |= 4;
				StartVN4Sound(nTimerTime);
			}
		}
	}
	
	
	
	//暂停实时导航
	public void Suspend(){
		// Only mode 128 has a simulation to pause.
		if (128 == m_nMode)
		{
			SimSuspend();
		}
		VLogInterface.getInterface().LogAdd("语音重新播报_Suspend");
		// Unlike SuspendNavi, this also silences voice output and marks it interrupted.
		m_poSoundPlayer.m_bSoundInterrupt=true;
		m_poSoundPlayer.Stop();
	}
	//恢复实时导航
	public void Resume(){
		VLogInterface.getInterface().LogAdd("语音重新播报_Resume");
		m_poSoundPlayer.m_bSoundInterrupt=false;
		// Voice flags are cleared before the simulation resumes so prompts can play again.
		m_poSoundPlayer.m_bSoundGeneration=false;
		if (128 == m_nMode)
		{
			SimResume();
		}
	}
	
	//暂停实时导航
	public void SuspendNavi(){
		if (128 == m_nMode)
		{
			SimSuspend();
		}
	}
	//恢复实时导航
	public void ResumeNavi(){
		if (128 == m_nMode)
		{
			SimResume();
		}
	}
	
	public NaviRouteInfo m_poNaviRouteInfo = null;//将设置，但未获取的路径信息
	public GemoPoint[] m_mcGpsPointFindPath=null;
	public NaviRouteInfo GetNaviRouteInfo(){
		return m_poNaviRouteInfo;
	}
	
	/** 设置全路段引导点  */
	public void SetNaviPointInfo() {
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
						// A null sub-route leaves its slot null. Any exception is only printed,
						// which can leave the array partly filled.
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
		if (bBuyuan) // 补原版
		{
			int iUseTime = 0;
			if (128 == m_nMode)
				iUseTime = m_poDataManager.getMergeData().m_NaviTime / 1000;
			else {
				// Only data versions above 1.4 carry a usable m_NaviTime here; older data
				// estimates seconds as remaining distance divided by 13.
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
				// With zero minutes but leftover seconds, minutes show as 01, e.g. 3605 s gives
				// "01:01 ". Seconds are never printed.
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
				// Minutes of one or less show as 1, e.g. 3600 s gives "1小时1分钟" and 4500 s gives
				// "1小时15分钟".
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

		// Returned when the time is zero or negative.
		return "";
	}
	
	/** 设置路段信息  */
	public void SetNaviRouteInfo() {
		if (m_poDataManager.getMergeData() !=null) {
			if (m_poNaviRouteInfo ==null) {
				m_poNaviRouteInfo = new NaviRouteInfo();
			}
			if (m_poNaviRouteInfo !=null) {
				
				// Reset first because entries are appended by incrementing m_nRouteNum from zero.
				m_poNaviRouteInfo.m_nRouteNum = 0;
				m_poNaviRouteInfo.m_pNaviRoute = null;
				
				// Distances must be computed before m_nTotalDist and m_pCurToEndDis are read
				// below.
				if (m_poDataManager.getMergeData().m_pCurToEndDis ==null||m_poDataManager.getMergeData().m_iAnywayDistance==0) {
					m_poDataManager.getMergeData().VNaviDataCalculateDistance();
				}
				m_poNaviRouteInfo.m_nTotalDist = m_poDataManager.getMergeData().m_iAnywayDistance;
				
				
				m_poNaviRouteInfo.m_pNaviTotalTime = getRouteTime(false);
				
				// Holds the sub-route index where each display entry starts; slot 0 is the
				// departure. At most m_nSubNum entries are written.
				int[] iRouteNum=new int[m_poDataManager.getMergeData().m_nSubNum+1];
				if ( iRouteNum!= null)
				{
		
					iRouteNum[m_poNaviRouteInfo.m_nRouteNum] = 0;
					m_poNaviRouteInfo.m_nRouteNum++;

					
					// Assumes at least one sub-route and one point exist.
					Route pCurrentRoute=m_poDataManager.getMergeData().m_vSubWay.get(0);	
					Route pNextRoute;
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
									// Sound 306 or 570 in the previous sub-route forces a new
									// entry starting at sub-route i.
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
								// Besides toll splits, a new entry starts after a sub-route with
								// nonzero length and a sound list whose icon is not 27 and whose
								// m_iDirVoice1 is not 63. The route also must not be a one-point
								// route whose first sound is 63, nor icon 1 or 14 with a first
								// sound other than 315.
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
					// Extra entry for the destination; the array size m_nSubNum+1 covers
					// departure, every possible split and destination.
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
							NaviRoute.m_nSoundPlayerRouteClone=getAloneColorRoute(NaviRoute.m_nSoundPlayer,m_poDataManager.getMergeData().m_vSubWay.get(0).m_iKind);
							NaviRoute.m_nSoundPlayerString = m_SoundPlayerString;			
						}
						else if (nc + 1 < m_poNaviRouteInfo.m_nRouteNum)
						{
							
							Route pPreRoute=m_poDataManager.getMergeData().m_vSubWay.get(iRouteNum[nc-1]);
							// The turn icon and sounds come from the sub-route just before the
							// boundary, i.e. the manoeuvre that leads into this segment.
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
							
							// Segment length is the drop in remaining distance between the two
							// boundary start points, e.g. 1200 - 800 = 400; non-positive results
							// are clamped to 1.
							NaviRoute.m_nRouteDist = m_poDataManager.getMergeData().m_pCurToEndDis[pPreRoute.m_nStartPoint] - m_poDataManager.getMergeData().m_pCurToEndDis[pCurrentRoute.m_nStartPoint];

							if (NaviRoute.m_nRouteDist <= 0)
							{
								NaviRoute.m_nRouteDist = 1;
							}
							
							NaviRoute.m_nSoundPlayerRouteClone=getAloneColorRoute(NaviRoute.m_nSoundPlayer,CurRoute.m_iKind);
							NaviRoute.m_nSoundPlayerString = m_SoundPlayerString;
						}
						else {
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

	

}
