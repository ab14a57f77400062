package com.evleria.navi.dataprocessing;

import android.os.Handler;
import android.util.Log;
import com.evleria.navi.NaviInterface;
import com.evleria.navi.VNInterface;
import com.evleria.navi.log.VLogInterface;
import com.evleria.navi.pub.DecideNedds;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.navi.pub.NaviInfo;
import com.evleria.navi.pub.PubFunction;
import com.evleria.navi.pub.VNaviReqInfo;
import com.evleria.navi.soundplayer.SoundPlayerInfo;
import com.evleria.navi.soundplayer.VNSoundControler;
import com.evleria.navi.timer.TimerGpsSound;
import com.evleria.navi.walk.WalkNaviDateSet;
import com.evleria.navi.walk.WalkRoute;
import java.util.List;
import java.util.Timer;

public class VNaviDataManager extends NaviInterface implements NaviEngineInterface,NaviVoiceInterface
{		
	Handler m_handler;
	public int m_nCountFailed;	
	public int m_nVNaviEndCount;					
	public int m_nVNaviNearEndCount150;							
	public int m_nVNaviNearEndCount500;								
	
	public DataManager m_poDataManager							= null ;		
	public VNaviReqInfo m_poVNaviReqInfo;							
	public NaviInfo m_poNaviInfo;									
	public PositionInfo m_poVNaviPosInfo;				
	public VNSoundControler m_poSoundPlayer;
	public SoundPlayerInfo m_poSoundPlayerInfo;
	int m_nCurrRouteID;
	public int m_nStatus;
	public int m_nMode;			
	
	public GemoPoint [] m_mcGPSPoint = null;			
	public GemoPoint [] m_mcGpsPointFindPath = null;			
	private int              m_ReNaviType;		
	double					m_nUserDest;
	double					m_nUserNaviDest;
	double					m_nUserDestFirst;	
			
	int m_nPassDistance;									
	int m_nTotalDistance;									
					
	int[] m_iSpeedList;				
	long[] m_nmcTime;				
	int m_nmcCount;											
	int m_nmcCurPos;											
	int m_nmcCountFindPath;										
	public   int m_iSpeed;									


	GemoPoint m_mPreGpsPoint					= null ;	
	
	private Timer m_Timer = null;								
	private long  m_GpsTimer = 0 ;								
	private long  m_GpsSoundTimer = 0 ;							
	private boolean m_SoundGps = false ;						
	private boolean m_SoundTunner = false ;
	
	

	private long m_SpeedTime = 0 ;									
	private long m_SpeedTime_Stop = 0 ;							
	
	boolean reNavi;
	boolean m_rotationState;
	short m_lastAngle;	
	boolean m_bStop;
	long m_iReNaviTime ;
 
	int m_iCurSubIndex;  
	int m_iCurSegIndex;
	public void SetCurrentWalkPos(GemoPoint pPoint)
	{
		double lfdist = 0.0;
		Log.e("hm","SetCurrentWalkPos---1---"+pPoint.y+"-------"+pPoint.x);
		
		// In mode 512 every fix resets the GPS-lost clock. If a lost prompt was raised, the
		// regained prompt plays once.
		if(512 == m_nMode )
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

			// A zero-speed fix is dropped before any buffer is touched when the previous fix also
			// had zero speed and more than 2 s have passed since the last moving fix. This keeps
			// standing-still jitter out of the track. Example: stop at t=0, and zero-speed fixes
			// are still taken until t=2000 ms, then ignored.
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

		
		// Walked distance is only added when the previous fix has error code -1. It uses the raw
		// point, not the strained one.
		if(  null != m_mcGPSPoint[0] && ( -1 == m_mcGPSPoint[0].m_ierrorCode))
		{
			lfdist = GisToolSet.GetLonLatDist(pPoint, m_mcGPSPoint[0]);
		}

		m_nUserNaviDest += lfdist;
		m_nUserDest+=lfdist;
		m_nUserDestFirst += lfdist;
		
		GemoPoint pStrainPoint = null;
			
		if(512 == m_nMode )
		{
			pStrainPoint = getStrainPoint(pPoint,m_mcGPSPoint[0]);			
		}
		else
		{
			pStrainPoint = new GemoPoint(pPoint);		
		}
		
		

			
		Log.e("hm","SetCurrentWalkPos---4---");
		// m_mcGPSPoint keeps the 5 newest points, with index 0 the newest. Example: with count 3,
		// i=2, so [1] moves to [2], [0] moves to [1], and the new point goes into [0].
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
				
		// This is a 20-slot history kept in step with m_nmcTime and m_iSpeedList. All three arrays
		// need at least 20 entries.
		if (20 > m_nmcCountFindPath)
		{
			i = m_nmcCountFindPath - 1;
		}
		else
		{																																		
			i = 19;		
		}
				
		while(i > 0)				
		{
			i--;
			// Each point is copied so no two slots share one object.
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
		
		// These checks come after the buffers are updated, so history stays current while
		// rerouting (0x100), while bit 4 is set, or while stopped.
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
					
					// Status 24 is the end. The first hit pauses binding and plays the arrival
					// prompt. Later fixes return at the m_nVNaviEndCount check.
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
							
							
							if( m_poVNaviPosInfo.desDis == 150)
							{
								m_nVNaviNearEndCount150++;
							}
							if( m_poVNaviPosInfo.desDis == 500)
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

					// A successful bind clears the off-route bit outside mode 128. Subtracting 64
					// equals clearing the bit only because the bit was just tested as set.
					if (0 < (m_nStatus & 0x40 ) && (128 !=m_nMode))
					{					
						m_nStatus -= 64;
					}

					WalkNaviDateSet _walkNaviSet = new WalkNaviDateSet();
					
					if (null != m_poNaviInfo)
					{
						m_poNaviInfo.ResetVNInfo();	
					}

					 
					m_poNaviInfo = _walkNaviSet.getWalkNaviInfo(m_poDataManager.walkManager, m_poVNaviPosInfo, m_nMode);

					
					if(!m_rotationState)
					{
						m_lastAngle = m_poNaviInfo.m_iAngle;
					}
					
					if (null != m_poNaviInfo)
					{
						boolean bPlay = false;
						
						// Mode 512 plays guidance only when getSoundIsPlayer allows it. Other
						// modes always play.
						if (512 == m_nMode)		 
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
							m_poSoundPlayerInfo.m_iSoundType = m_poVNaviPosInfo.walkSection.dir;
							m_poSoundPlayerInfo.soundList = m_poVNaviPosInfo.walkSection.soundList;
							m_poSoundPlayerInfo.m_iLength = m_poVNaviPosInfo.walkSection.soundList.size();							
							m_poSoundPlayerInfo.m_nStraightType = 2;
							m_poSoundPlayerInfo.m_iDis = m_poVNaviPosInfo.m_nLength;
							m_poSoundPlayerInfo.m_iRouteID = m_poVNaviPosInfo.m_nRID;
														
							m_poSoundPlayer.SoundPlayer(4, m_poSoundPlayerInfo);
							
						}
					}

					
						if (null != m_handler)
						{
							m_handler.sendMessage(m_handler.obtainMessage(1281,1, -1));
						}
						
						// Only one via point is retired per fix. It is the first one whose index
						// is positive and already reached by the bound point ID. It is marked -1,
						// and when it is the last entry the whole array is dropped.
						if( null != pRoute && pRoute.m_iViaIndex!=null && 0 < pRoute.m_iViaSize)
						{
							for(int i1=0; i1 < pRoute.m_iViaSize; i1++)
							{
								if(0 < pRoute.m_iViaIndex[i1] && m_poVNaviPosInfo.m_nPointID >= pRoute.m_iViaIndex[i1])
								{
									int iAllViaCount = pRoute.m_iViaIndex.length;
									
									pRoute.m_iViaIndex[i1] = -1;
									
									deletePathData(i1);
									
									if(i1 == (iAllViaCount -1))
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
															
				// Exactly the third failed bind in a row sets off-route bit 0x40 and returns.
				// Failures from the fourth on fall through to the reroute checks below. Mode 1024
				// never reroutes.
				if (m_nCountFailed == 3 && 1024 != m_nMode)  
				{
					m_nStatus |= 0x40;				
					Log.e("hm","步行偏航重算1");

					return;																
				}

				if (4 <= m_nCountFailed && m_poVNaviPosInfo.PositionInfoIsFailed() && 1024 != m_nMode)
				{
					// After 30 failures a full reroute starts from the current point to
					// m_Coordinate2. Binding is paused and bit 0x100 is set, so later fixes stop
					// at the status check and only refresh the history buffers.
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
							
							VNInterface.GetInstance().VNInterfaceLoadWalkData(pStrainPoint, m_poVNaviReqInfo.m_Coordinate2, 256);
					}
					else
					{
						
						// Between 4 and 29 failures, rerouting by bind distance (type 1002) needs
						// all of these: the user is moving, the last steps are plausible, bit 0x40
						// is already set, and getIsOpenNavi agrees.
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
	
	
	/**
	 * Walks back from the last merged-route point to the last segment with a positive angle. That
	 * angle is then compared with the heading to the destination. The route needs at least two
	 * points.
	 */
	public int GetEndToRouteDirection()
	{
		int iCount = m_poDataManager.getMergeData().m_PointNum - 1;
		
		int i =0;
		
		double lfzero,lfangle = 0.0;
		
		lfangle = 0.0;
		
		lfzero = 0.0;
		
		while(iCount > 0)
		{
			lfangle = PubFunction.GetLineAngle(m_poDataManager.getMergeData().m_Point.get(iCount-1),
					m_poDataManager.getMergeData().m_Point.get(iCount));
			
			// With lfzero at 0 this reads as lfangle > 0.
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
	
	
	/**
	 * Returns true when fewer than two usable fixes exist, or when the last step is at most 25 m
	 * and no heading pair differs by 90 degrees or more. A 30 m jump returns false.
	 */
	public boolean getMathGpsDest()
	{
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

	/**
	 * Zero marks that no reroute is pending.
	 */
	public void VNSoundPlayerFingPathSuccess()
	{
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
		if(null != m_Timer)
		{
			m_Timer.cancel() ;
		}
		
		m_Timer = null;
		m_GpsTimer = 0;		
		m_SoundTunner = false ;
		m_SoundGps = false ;
	}
	
	/**
	 * The lost flag is raised after more than 7 s without a fix, with at most one raise per 60 s.
	 * m_GpsSoundTimer starts at 0, so the first check passes. Only mode 0x0010 speaks here.
	 */
	public void SetGpsTimerRun()
	{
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
	
	/**
	 * A cancelled Timer cannot be reused, so a new one is made. The first run is after 2 s, then
	 * every 1 s.
	 */
	public void SetGpsTimer()
	{		
		clearGpsTimer() ;
		
		if(null == m_Timer)
		{
			m_Timer = new Timer();
		}
		
		m_Timer.schedule( new TimerGpsSound(this), 2000, 1000  );
	}
	
}
