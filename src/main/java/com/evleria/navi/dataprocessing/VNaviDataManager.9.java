package com.evleria.navi.dataprocessing;

import com.evleria.navi.NaviInterface;
import com.evleria.navi.config.NaviConfigInterface;
import com.evleria.navi.pub.CamPoint;
import com.evleria.navi.pub.DecideNedds;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.navi.pub.ImageIconInfo;
import com.evleria.navi.pub.NaviInfo;
import com.evleria.navi.pub.TrfcSignInfo;
import com.evleria.navi.soundplayer.SoundPlayerInfo;
import com.evleria.navi.soundplayer.VNSoundControler;
import com.evleria.navi.soundplayer.VNSoundTools;
import com.evleria.tts.TtsManager;

public class VNaviDataManager extends NaviInterface implements NaviEngineInterface, 
							NaviVoiceInterface
{
	
	public DataManager m_poDataManager;
	public VNSoundControler m_poSoundPlayer;
	public NaviInfo m_poNaviInfo;
	public SoundPlayerInfo m_poSoundPlayerInfo;
	public PositionInfo m_poVNaviPosInfo;//引擎位置存储
	public int m_nMode;
	
	//mode ==16时，表示超速卡口
	public int m_CameraSpeedOverID;//超速卡口id
	

	/**
	 * Formats metres as kilometres with one decimal. A remainder above 950 rounds up to the next
	 * whole km, and one of 50 or less drops the decimal. For example, 1234 gives "1.2公里", 1260
	 * gives "1.3公里", 1980 gives "2公里" and 1030 gives "1公里".
	 */
	private StringBuffer getDisString(int dis){
		int d=dis/1000;
		StringBuffer sbdis=new StringBuffer();
		sbdis.append(dis%1000>950?d+1:d);
		if(dis%1000<=950&&dis%1000>50){
			int weici=dis%1000;
			// Rounds the hundreds digit half-down. For example, 260 gives 3, 250 gives 2 and 890
			// gives 9, so the decimal never reaches 10 because the remainder is capped at 950
			// above.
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

	/**
	 * Shows the danger icon for the first traffic sign that lies at or ahead of the current route
	 * point. The signs are expected in ascending m_iIndexID order.
	 */
	private void TrfcSignIconSet(Route pRoute)//交通标志处理
	{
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
			
			// Picks the sign whose index is at or past the current point while the previous sign
			// is already behind it. Only one sign is handled per call.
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
				
				// Distance to the sign is the to-end distance at the current vertex minus the one
				// at the sign, plus the offset from that vertex to the bound position. For
				// example, 5000 - 4700 + 12 gives 312 m.
				double dCurDest = m_poDataManager.getMergeData().m_pCurToEndDis[m_poVNaviPosInfo.m_nPointID] -
					   	  m_poDataManager.getMergeData().m_pCurToEndDis[pTrfcSignInfo.m_iIndexID] +
					   	 GisToolSet.GetLonLatDist(oLastPos, m_poVNaviPosInfo.m_bindCoordinate);
				
				// A sign with its own warning distance shows once the car is 60 m inside it.
				// Without one, it shows at 200 m.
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
	/**
	 * Shows either the plain camera icon or the speed-camera icon for the next camera ahead, never
	 * both. Both are cleared when no camera is ahead or the next one is still over 200 m away.
	 */
	private void CameraIconSet(Route pRoute) {
			int iIndex = m_poVNaviPosInfo.m_nPointID;
			boolean dMark = false;
			
			int n = 0;
			for (; n < m_poDataManager.getCameraInfo().m_nSize; ++n) // loop to the next camera point
			{
				CamPoint pCamPt = m_poDataManager.getCameraInfo().m_poArrayCamera.get(n);
				CamPoint pPreCamPt = null;
				if ( n > 0 )
			    
					pPreCamPt = (CamPoint)m_poDataManager.getCameraInfo().m_poArrayCamera.get(n-1);
				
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
							if(m_nMode ==16&&m_CameraSpeedOverID==n&&TtsManager.getInstance().canPlay(276, false))
							if(VNSoundTools.getNaviSpeedToKmH(this)>DecideNedds.GetRouteCameraSpeedIcon(pCamPt)){
								// Resetting to -1 makes the alert play at most once per stored
								// camera.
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
	
			// The loop ran off the end, or the camera found is still beyond 200 m.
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
		// Nothing is announced until the merged route data reports its voice as ready.
		if (null != m_poDataManager.getMergeData()
				&& m_poDataManager.getMergeData().m_bVoiceReady){
			short nRID;
			if (null != m_poVNaviPosInfo) {
				nRID = m_poVNaviPosInfo.m_nRID;
			} else {
				nRID = 0; 
			}
			
			// A negative route id is treated as the first segment.
			if (nRID < 0) {
				nRID = 0;
			}
			Route pRoute = GetRouteObj(nRID);
		    if (null != pRoute) {
		    	int hReg = pRoute.m_nEndPoint;
		    	int m_Reg_Dis = 0;
		    	int iDis = 0;
		    	// At point 0 the distance is measured from the route start, with no offset from
		    	// the bound position.
		    	if (0 < m_poVNaviPosInfo.m_nPointID)
			    {
			        m_Reg_Dis = (int)(GisToolSet.GetLonLatDist(m_poVNaviPosInfo.m_bindCoordinate, m_poDataManager.getMergeData().m_Point.get(m_poVNaviPosInfo.m_nPointID)) +
			                    	(m_poDataManager.getMergeData().m_pCurToEndDis[m_poVNaviPosInfo.m_nPointID]) -
			                    	(m_poDataManager.getMergeData().m_pCurToEndDis[hReg]));
			    }
			    else
			    {
			        m_Reg_Dis = (int)(m_poDataManager.getMergeData().m_pCurToEndDis[0] -
			               		(m_poDataManager.getMergeData().m_pCurToEndDis[hReg]));
			    }

		    	iDis = m_Reg_Dis;
		    	
		    	int k = nRID;

		    	// With straight announcements off, following segments are merged into this
		    	// announcement until one whose sound list stops the merge. A 0 or 20 stops it. A
		    	// 44 or a 615 continues it, and so does a two-entry list starting with 77 or 581
		    	// on icon 1.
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

		   	       		// Each merged segment adds its own length, which is the to-end distance at
		   	       		// the previous segment's end minus that at this segment's end. For
		   	       		// example, 5000 - 3200 adds 1800 m.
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
		   			// In straight mode, merging only happens when the current distance maps to a
		   			// sound id. Here a 615 stops the merge, and a 44 continues it only on icon 1.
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
		    	if (VNSoundTools.JudgeFirstSoundID(m_Reg_Dis) >= 0) {
		    		
			        if (m_poSoundPlayerInfo == null)
			        	m_poSoundPlayerInfo = new SoundPlayerInfo();
	
			        m_poSoundPlayerInfo.clearSoundInfo();
			        
			        
			        m_poSoundPlayerInfo.m_iID = -2;
			        
			        int m_End = 0;
			    	// m_End ends as the index of the last entry before the first 20 or 69, so the
			    	// announcement is cut at that entry.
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
	
			        // k is the last segment merged, or nRID when nothing was merged.
			        m_poSoundPlayerInfo.m_iRouteID = k;
			        
			        m_poSoundPlayerInfo.m_iType = 1;
			        m_poSoundPlayerInfo.ImmediateSound = true;
			        
			        m_poSoundPlayer.SoundPlayer(2, m_poSoundPlayerInfo);
		    	}
		    }
		}
	}	
	public void ReMedia() {
		PlaySound(false, true);
	}

}
