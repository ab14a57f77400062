package com.evleria.navi.dataprocessing;

import android.content.Context;
import com.evleria.navi.NaviInterface;
import com.evleria.navi.config.NaviConfigInterface;
import com.evleria.navi.newClass.LinkParameters;
import com.evleria.navi.newClass.PathLink;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.navi.pub.NaviInfo;
import com.evleria.navi.pub.RoundaboutItem;
import com.evleria.navi.soundplayer.SoundPlayerInfo;
import com.evleria.navi.soundplayer.VNSoundControler;
import com.evleria.navi.soundplayer.VNSoundTools;
import com.evleria.tts.TtsManager;

public class VNaviDataManager extends NaviInterface
        implements NaviEngineInterface, NaviVoiceInterface {

	public DataManager            m_poDataManager		= null;
	
	/**
	 * Number of the last roundabout announced on the current segment. 0 means none yet.
	 */
	private int preRoundabout = 0;


	public PositionInfo           m_poVNaviPosInfo;

	public VNSoundControler       m_poSoundPlayer;
	public SoundPlayerInfo        m_poSoundPlayerInfo;
	public NaviInfo               m_poNaviInfo; // 导航信息

	public int 					  m_nStatus;
	public int                    m_nMode;
	int m_nPassDistance;
	String m_pszCamDir;

	/**
	 * Builds and sends the voice prompt for the current position. It does nothing unless status is
	 * 1 and the merged data has its voice ready.
	 */
	void PlaySound(boolean type, boolean bMerge) {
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
            if (bWillPlay && 10 == pRoute.m_iKind &&
                    m_poVNaviPosInfo.m_nLength > 500) {
                // The 307 prompt plays once per segment, because it needs a segment ID beyond the
                // last one the sound player recorded.
                if(m_poVNaviPosInfo.m_nRID > m_poSoundPlayer.GetSoundRouteInfo().m_iRouteID){
                    // One SoundPlayerInfo is reused, and clearSoundInfo resets it before every
                    // request.
                    if (m_poSoundPlayerInfo == null
                            && null == (m_poSoundPlayerInfo = new SoundPlayerInfo()))
                        return ;
                    m_poSoundPlayerInfo.clearSoundInfo();
                    m_poSoundPlayerInfo.m_iID = 307;
                    m_poSoundPlayerInfo.m_iRouteID = (int)m_poVNaviPosInfo.m_nRID;
                    m_poSoundPlayer.SoundPlayer(2, m_poSoundPlayerInfo);
                }
            } else if (bWillPlay) {
                int iShowDis = -1;
                // iShowDis is 1 only for a non-1 icon with a following segment and no info1 text.
                // Otherwise it is -1.
                if (1 != pRoute.m_nIconID
                        &&((int)m_poVNaviPosInfo.m_nRID + 1)<m_poDataManager.getMergeData().m_nSubNum
                        && (null == m_poNaviInfo || null == m_poNaviInfo.m_paestrInfo1))
                    iShowDis = 1;
                iDis = (int) m_poVNaviPosInfo.m_nLength;
                short nEndRid = m_poVNaviPosInfo.m_nRID;
                //环岛播报
                if (pRoute.m_Roundabout != null && pRoute.m_Roundabout.size() > 0) {
                    for (int i = 0; i < pRoute.m_Roundabout.size(); i++) {
                        RoundaboutItem item = pRoute.m_Roundabout.get(i);
                        boolean able_get_roundabout = false;
                        if (i == pRoute.m_Roundabout.size() - 1 && i != 0) {
                            RoundaboutItem itemPre = pRoute.m_Roundabout.get(i - 1);
                            // The last of several roundabouts is announced only right after the
                            // one before it, while the position lies between their two points, and
                            // only when TTS accepts 277 and no earlier prompt is still being
                            // generated.
                            if (preRoundabout == pRoute.m_Roundabout.get(i).m_RouteaboutNum - 1) {
                                if ((itemPre.m_RouteaboutPointIndex < m_poVNaviPosInfo.m_nPointID) && (pRoute.m_Roundabout.get(i).m_RouteaboutPointIndex > m_poVNaviPosInfo.m_nPointID)) {
                                    if (TtsManager.getInstance().canPlay(277, false) &&
                                            !m_poSoundPlayer.m_bSoundGeneration // 上次播放弯道语音还未完成时，不播放弯道语音，不退出弯道状态
                                            ) {
                                        // Distance along the route from the bound position to this
                                        // roundabout point: straight-line gap to point m_nPointID
                                        // plus the remaining-distance drop between the two points.
                                        // For example 40 + (1000 - 880) = 160, which is under 200,
                                        // so this roundabout can be announced.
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
                            // Roundabouts other than the last use the tighter 30 limit. The last
                            // one, or a single one, uses 200.
                            if ((int) GisToolSet.GetLonLatDist(m_poVNaviPosInfo.m_bindCoordinate,
                                    m_poDataManager.getMergeData().m_Point.get(m_poVNaviPosInfo.m_nPointID))
                                    - m_poDataManager.getMergeData().m_pCurToEndDis[item.m_RouteaboutPointIndex]
                                    + m_poDataManager.getMergeData().m_pCurToEndDis[m_poVNaviPosInfo.m_nPointID]
                                    < 30) {
                                able_get_roundabout = true;
                            }
                        }
                        if (item != null) {
                            // preRoundabout only moves forward, so each roundabout number is
                            // announced once. The return skips the turn prompt for this call.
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
                    // A segment without roundabouts resets the counter, so numbering can start
                    // over on the next roundabout segment.
                    preRoundabout = 0;
                }
                int iCamera = -1;
                Route pRouteCamera = null;
                //电子眼播报
                if (!NaviConfigInterface.getInterface().GetSQL_boolean(NaviConfigInterface.SQL.CameraActive)) {
                    pRouteCamera = pRoute;
                    // The first pass has i equal to the current segment, so it adds 0 to iDis.
                    // Each later segment that still carries 63 or 315 before a 20 adds the
                    // distance from the previous end point to its own end point. The last two
                    // segments are not scanned. The scan instead stops there with nEndRid set to
                    // i.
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
                if (!NaviConfigInterface.getInterface().GetSQL_boolean(NaviConfigInterface.SQL.StraightActive)) {
                    // This scan continues from the segment the camera scan stopped on. It extends
                    // across segments whose sound list marks them as continuing (44, 615, or a
                    // two-entry 77/581 list with icon 1). It stops on 0, on 20, or when nothing
                    // matches.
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
                    // When the setting reads true, the scan runs only if iDis maps to a nonzero
                    // sound ID. In this scan, 44 continues only with icon 1.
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
                // bMerge selects ID -3, otherwise -1.
                if (bMerge == false)
                    m_poSoundPlayerInfo.m_iID = -1;
                else
                    m_poSoundPlayerInfo.m_iID = -3;
                // The default is 2. A 44 sets 0. A 204, a 615, or a 616 followed by 618 or 619
                // sets 1. A later match overrides an earlier one, and a 20 ends the scan.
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
                        // This keeps i + 1 inside the m_nLength entries that were filled.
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
                        && VNSoundTools.VNSoundPlayerGetSoundID((int) iDis, 2) == 0) {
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
                // A true result from the normal prompt skips the mileage prompt for this call.
                if (m_poSoundPlayer.SoundPlayer(1, m_poSoundPlayerInfo))
                    return;
                //db取出来虚拟tr里程间隔           
                int iTRDistance = NaviConfigInterface.getInterface().GetSQL_Int(NaviConfigInterface.SQL.TRDistance);
                // Only in mode 16, once the passed distance reaches a positive configured
                // interval. For example, an interval of 1000 and 1200 passed plays 310 and then
                // resets the count to 0.
                if (iTRDistance > 0 &&
                        iTRDistance <= m_nPassDistance &&
                        16 == this.m_nMode) {
                    m_poSoundPlayerInfo.clearSoundInfo();
                    m_poSoundPlayerInfo.m_iID = 310;
                    m_poSoundPlayer.SoundPlayer(2, m_poSoundPlayerInfo);
                    m_nPassDistance = 0;
                }
            }
        }
    }

	/**
	 * A null argument is ignored.
	 */
	void ClearNaviInfo(NaviInfo poInfo) {
		if (poInfo != null) {
			poInfo.ResetVNInfo();
		}
		return;
	}


	/**
	 * A null or empty path clears the stored directory. The result is always true.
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
		// Always reports false.
		return false;
	}



	/**
	 * 获取指定段的名字
	 * @param routeIndex  段索引
	 * @return 道路名称；无路线数据时返回道路类型名称
	 */
	public String GetNextRouteName(int routeIndex) {
		String result = "";
		Route route = GetRouteObj(routeIndex);
		PathLink poPathLine = m_poDataManager.getPathLine();

        if (!(poPathLine == null || poPathLine.m_ArrayLink == null)) {
            LinkParameters link;
            for (int i = 0; i < poPathLine.m_ArrayLink.size(); i++) {
                link = poPathLine.m_ArrayLink.get(i);
                // A link matches on the segment start in [m_iStart, m_iEnd), and the first match
                // wins. If a path line exists but nothing matches, "" is returned with no
                // kind-name fallback.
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
		String result = "";
		Route route = GetRouteObj(routeIndex);
		PathLink poPathLine = m_poDataManager.getPathLine();
		
		if (poPathLine != null && poPathLine.m_ArrayLink != null) {
			LinkParameters link;
			for( int i = 0; i < poPathLine.m_ArrayLink.size(); i++) {
				link = poPathLine.m_ArrayLink.get(i);
				// Here the match is on the current point in (m_iStart, m_iEnd], the opposite
				// bounds to GetNextRouteName.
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


    /**
     * Returns null when there is no merged data or list, or when Rid is outside 0..m_nSubNum-1.
     */
    public Route GetRouteObj(int Rid){
        Route pRoute = null;
        if (!(m_poDataManager.getMergeData() == null
                || m_poDataManager.getMergeData().m_vSubWay == null
                || Rid < 0
                || m_poDataManager.getMergeData().m_nSubNum <= Rid)){
            pRoute = m_poDataManager.getMergeData().m_vSubWay.get(Rid);
        }
        return pRoute;
    }



	/**
	 * Sets m_nLength to the along-route distance to the next point that has voice, and returns
	 * false when no remaining-distance table exists. For example, 35 m to point m_nPointID + (2400
	 * - 1900) = 535.
	 */
	boolean GetLength() 
	{
		Route pRoute	= null;			
		int iPosNum		= 0;
		int iPosEndID	= 0;
		boolean result = false;
				
		if(m_poVNaviPosInfo != null && m_poVNaviPosInfo.m_poRoute != null && m_poDataManager.getMergeData() != null)
		{
			pRoute	= m_poVNaviPosInfo.m_poRoute;
			iPosNum = m_poVNaviPosInfo.m_nPointID;
			iPosEndID = pRoute.m_nEndPoint;

			// When m_nRIDNext is not ahead, the next segment with a non-empty sound list is
			// searched for. If none is found, the current segment's end point is kept.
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
				// Mode 128 always targets the next segment's start and ignores m_nRIDNext.
				if(128 == m_nMode) {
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
				m_poVNaviPosInfo.m_nLength +=	m_poDataManager.getMergeData().m_pCurToEndDis[iPosNum] - m_poDataManager.getMergeData().m_pCurToEndDis[iPosEndID];
				//设定语音播报点
				m_poVNaviPosInfo.m_nSoundPoint = iPosEndID;
				result = true;
			}
		}
		
		return result;
	}

}
