package com.evleria.navi.dataprocessing;

import com.evleria.navi.NaviInterface;
import com.evleria.navi.pub.DecideNedds;
import com.evleria.navi.pub.NaviRouteInfo;
import com.evleria.navi.pub.PubFunction;
import com.evleria.navi.pub.VNaviReqInfo;
import com.evleria.navi.soundplayer.SoundPlayerInfo;
import com.evleria.navi.soundplayer.VNSoundControler;
import com.evleria.navi.soundplayer.VNSoundPlayerRes;
import com.evleria.navi.soundplayer.VNSoundTools;

import java.util.ArrayList;
import java.util.Date;

public class VNaviDataManager extends NaviInterface implements
        NaviEngineInterface, NaviVoiceInterface {
    String m_SoundPlayerString;
    public int m_nVNaviEndCount;
    public int m_nVNaviNearEndCount150;
    public int m_nVNaviNearEndCount500;
    public DataManager m_poDataManager = null;
    private long m_GpsTimer = 0L;
    public VNaviReqInfo m_poVNaviReqInfo;
    public PositionInfo m_poVNaviPosInfo;
    public VNSoundControler m_poSoundPlayer;
    public SoundPlayerInfo m_poSoundPlayerInfo;
    public int m_nStatus;
    public int m_nMode;
    boolean m_bRenvFirst;
    boolean m_bFirstSound;
    boolean m_bStopNaviState;
    boolean m_rotationState;
    boolean m_bStop;
    String m_nNaviStartEndTime;

    /*
     * 获得需要单独染色的路段的信息
     */
    public int[] getAloneColorRoute(int[] routeNameArr, short iRouteKind) {
        // A null input yields null, not an empty array, and leaves m_SoundPlayerString unchanged.
        if (null == routeNameArr) {
            return null;
        }
        StringBuffer nameList = new StringBuffer();
        int nCount = 0;
        for (int i = 0; i < routeNameArr.length; i++) {
            if (routeNameArr[i] >= 20000) {
                nCount++;
            }
        }
        // Each name code of 20000 or more gets a start and an end offset into the joined text, so
        // the array holds two ints per such code. Example: codes [20003, 5, 20001], with names
        // "AB" and "C" and the resource text "xy" for 5, give the text "ABxyC" and the offsets [0,
        // 2, 4, 5].
        int[] allRouteInfo = new int[nCount * 2];
        int iRouteIndex = 0;
        for (int i = 0; i < routeNameArr.length; i++) {
            // Code 20 ends the scan unless the first code is 69; offset pairs not reached by then
            // stay 0 in the returned array.
            if (routeNameArr[i] == 20) {
                // 目的地
                if (routeNameArr[0] != 69) {
                    break;
                }
            }
            if (routeNameArr[i] >= 20000) {
                // A code of 20000 or more indexes m_pIntName by its excess, so 20003 reads entry
                // 3. A null entry is replaced by the road-kind name, which still gets offsets.
                String string = m_poDataManager.getMergeData().m_pIntName[routeNameArr[i]
                        - 20000];
                allRouteInfo[iRouteIndex] = nameList.length();
                iRouteIndex++;
                if (string == null) {
                    nameList.append(isRouteKindName(iRouteKind));
                } else {
                    nameList.append(m_poDataManager.getMergeData().m_pIntName[routeNameArr[i]
                            - 20000]);
                }
                allRouteInfo[iRouteIndex] = nameList.length();
                iRouteIndex++;
            } else {

                // Other codes read the resource text at code + 1000. When there is none, nothing
                // is appended and no offsets are recorded.
                if (VNSoundPlayerRes.getResString(
                        routeNameArr[i] + 1000, false) != null) {
                    nameList.append(VNSoundPlayerRes.getResString(
                            routeNameArr[i] + 1000, false));
                }
            }
        }
        // The offsets only make sense against this text, so both are set on the same call.
        m_SoundPlayerString = nameList.toString();
        return allRouteInfo;
    }

    public void FreeNaviRouteInfo(NaviRouteInfo info) {
        if (info == null || info.m_pNaviRoute == null) {
            return;
        }
        // Needs m_pNaviRoute to hold at least m_nRouteNum non-null entries. References are only
        // dropped here.
        for (int i = 0; i < info.m_nRouteNum; i++) {
            if (info.m_pNaviRoute[i].m_paeRouteName != null) {
                info.m_pNaviRoute[i].m_paeRouteName = null;
            }
        }
        info.m_pNaviRoute = null;
    }

    public boolean StartVoiceWalk() {
        int iDirection = 0;
        m_poSoundPlayer.m_bSoundGeneration = false;
        m_poSoundPlayer.m_bSoundInterrupt = false;
        m_poSoundPlayer.isStopSoundPlayer = false;
        m_bStop = false;
        m_rotationState = false;

        boolean bResvalue = false;
        Date d = new Date();
        m_nNaviStartEndTime = "" + (d.getYear() + 1900) + "-"
                + (d.getMonth() + 1) + "-" + (d.getDate()) + " "
                + (d.getHours()) + ":" + (d.getMinutes()) + ":"
                + (d.getSeconds());
        if (m_poDataManager.walkManager == null) {
            bResvalue = false;
        } else {
            int nPathID = 0;
            m_nStatus |= 1;
            m_nVNaviNearEndCount150 = 0;
            m_nVNaviNearEndCount500 = 0;
            m_nVNaviEndCount = 0; // 获取导航信息的次数置零
            // Bit 64 is subtracted only when set, because subtracting it unconditionally would
            // borrow from the higher bits.
            if ((m_nStatus & 64) > 0) {
                m_nStatus -= 64;
            }
            // With a pending stop state the call only clears it and reports false; no prompt or
            // simulation follows.
            if (m_bStopNaviState) {
                m_bStopNaviState = false;
                bResvalue = false;
            } else {

                SetGpsTimer();
                // When bit 256 is set no start prompt is built; the renavigation flag is set and
                // the start-city broadcast data is cleared instead.
                if ((m_nStatus & 256) == 0) {
                    m_GpsTimer = System.currentTimeMillis();
                    ArrayList<Integer> sound = new ArrayList<Integer>();
                    sound.add(289);
                    sound.add(10004);
                    // Path 0 must exist and have at least one section, or get throws.
                    if (m_poDataManager.walkManager.walkRoutes.get(nPathID).walkSections
                            .get(0).fromName != null) {
                        // 开始沿着这条路，从起点
                        sound.add(602);
                        sound.add(20000);
                        iDirection = GetFootStartDirection();
                        sound.add(603);
                        sound.add(iDirection);
                    }
                    // m_bFirstSound lets the start prompt play once; later starts skip it until
                    // the flag is cleared.
                    if (!m_bFirstSound) {
                        if (m_poSoundPlayerInfo == null) {
                            m_poSoundPlayerInfo = new SoundPlayerInfo();
                        }
                        m_poSoundPlayerInfo.clearSoundInfo();
                        m_poSoundPlayerInfo.m_iSoundType = 501;
                        m_poSoundPlayerInfo.m_iID = 43;
                        m_poSoundPlayerInfo.soundList = sound;// 导航语音队列
                        m_poSoundPlayerInfo.m_iLength = sound.size();// 导航语音队列的长度
                        m_poSoundPlayerInfo.m_nStraightType = 2;
                        m_poSoundPlayerInfo.m_iDis = m_poDataManager.walkManager.walkRoutes
                                .get(nPathID).m_nDistance;
                        m_poSoundPlayerInfo.m_iRouteID = m_poVNaviPosInfo.m_nRID;
                        m_poSoundPlayerInfo.m_iStepID = m_poVNaviPosInfo.m_nRID;
                        m_poSoundPlayer.SoundPlayer(4, m_poSoundPlayerInfo);
                        m_bFirstSound = true;
                    }
                } else {
                    m_bRenvFirst = true;
                    // 清除城市播报时的数据.(起点所在城市的各播报数据)
                    m_poSoundPlayer.ReNaviCityInfoDataReset(1);
                }
                // Simulation starts here only in mode 1024; StartVoiceNavi uses mode 128.
                if (1024 == m_nMode) {
                    SimStart();
                }
                bResvalue = true;
            }
        }
        return bResvalue;
    }

    public void StartVoiceNavi() {

        // Player flags are reset before any early return, so they end up cleared on every path.
        m_poSoundPlayer.m_bSoundGeneration = false;
        m_poSoundPlayer.m_bSoundInterrupt = false;
        m_poSoundPlayer.isStopSoundPlayer = false;
        m_bStop = false;
        SetAvailableSound();

        Date d = new Date();
        // Date counts months from 0 and years from 1900, hence the offsets. Fields are not
        // zero-padded, so minute 7 prints as "7".
        m_nNaviStartEndTime = "" + (d.getYear() + 1900) + "-"
                + (d.getMonth() + 1) + "-" + (d.getDate()) + " "
                + (d.getHours()) + ":" + (d.getMinutes()) + ":"
                + (d.getSeconds());
        // Without merge data the call returns after the player flags and start time are already
        // reset.
        if (m_poDataManager.getMergeData() == null) {
            return;
        } else {
            m_poDataManager.getMergeData().m_bVoiceReady = true;
        }
        m_nStatus |= 1;
        m_nVNaviNearEndCount150 = 0;
        m_nVNaviNearEndCount500 = 0;
        m_nVNaviEndCount = 0; // 获取导航信息的次数置零
        if ((m_nStatus & 64) > 0) {
            m_nStatus -= 64;
        }

        // A pending stop state is only cleared; no timer, prompt or simulation start happens on
        // this call.
        if (m_bStopNaviState) {
            m_bStopNaviState = false;
        } else {
            SetGpsTimer();
            if ((m_nStatus & 256) == 0) {
                m_GpsTimer = System.currentTimeMillis();
                int iIndex = 0;
                // Sixteen slots leave room for the at most nine codes queued below. m_iLength
                // tells the player how many of them are valid.
                int[] sound = new int[16];
                sound[iIndex] = VNSoundTools.getNaviPathType(m_poDataManager
                        .getLineInfo(m_poDataManager.GetPathID()).m_bPathID);
                iIndex++;
                sound[iIndex++] = 289;
                sound[iIndex++] = 10000;
                // 语音导航起点是否手动添加
                if (m_poVNaviReqInfo != null
                        && m_poVNaviReqInfo.m_Coordinate2 != null
                        && m_poVNaviReqInfo.m_Coordinate2.m_sName != null
                        && !m_poVNaviReqInfo.m_Coordinate2.m_sName.equals("")) {
                    // Start names containing "地图点选" skip the spoken starting-point part.
                    if (!m_poVNaviReqInfo.m_Coordinate2.m_sName.contains("地图点选")) {
                        sound[iIndex++] = 571;
                        sound[iIndex++] = 10002;
                    }
                }
                if (GetRouteObj(0) != null && GetRouteObj(0).m_paeName != null) {
                    // 取第一条带语音列表的路段之后的路段，没有时取第0条
                    int iNext = 0;
                    // iNext stays 0 when no segment has a non-empty voice list, so segment 0 is
                    // checked instead.
                    for (int i = 0; i < m_poDataManager.getMergeData().m_vSubWay
                            .size(); i++) {
                        if (m_poDataManager.getMergeData().m_vSubWay.get(i).m_pSoundList != null
                                && m_poDataManager.getMergeData().m_vSubWay
                                        .get(i).m_nLength != 0) {
                            iNext = i + 1;
                            break;
                        }
                    }
                    // 是否小于路线的数组大小
                    if (iNext < m_poDataManager.getMergeData().m_vSubWay
                            .size()
                            // 是否越界
                            && m_poDataManager.getMergeData().m_vSubWay
                                    .get(iNext).m_nStartPoint < m_poDataManager
                                    .getMergeData().m_pCurToEndDis.length
                            // 当前位置剩余里程-下一条路线的起点距终点的剩余里程 > 300
                            && m_poDataManager.getMergeData().m_pCurToEndDis[0]
                                    - m_poDataManager.getMergeData().m_pCurToEndDis[m_poDataManager
                                            .getMergeData().m_vSubWay
                                            .get(iNext).m_nStartPoint] > 300) {
                        // Reached only when three things hold: a segment exists after the first
                        // one with a voice list, its start point indexes m_pCurToEndDis, and the
                        // distance left now minus the distance left from that start exceeds 300.
                        // Example: 1200 now and 800 there gives 400, so the "along this road" part
                        // is queued.
                        sound[iIndex++] = 602;
                        sound[iIndex++] = 20000;
                        int iDirection = GetStartDirection();
                        sound[iIndex++] = 603;
                        sound[iIndex++] = iDirection;
                    }
                }

                if (!m_bFirstSound) {
                    if (m_poSoundPlayerInfo == null) {
                        m_poSoundPlayerInfo = new SoundPlayerInfo();
                    }
                    m_poSoundPlayerInfo.clearSoundInfo();
                    m_poSoundPlayerInfo.m_iID = 43;
                    m_poSoundPlayerInfo.m_iSoundList = sound;// 导航语音队列
                    m_poSoundPlayerInfo.m_iLength = iIndex;
                    m_poSoundPlayer.SoundPlayer(1, m_poSoundPlayerInfo);
                    m_bFirstSound = true;
                }
            } else {
                m_bRenvFirst = true;
                // 清除城市播报时的数据.(起点所在城市的各播报数据)
                m_poSoundPlayer.ReNaviCityInfoDataReset(1);
            }
            if (128 == m_nMode) {
                SimStart();
            }

            // Bit 256 is cleared once the start is handled, so the next start builds the prompt.
            // StartVoiceWalk does not clear it.
            if ((m_nStatus & 256) > 0) {
                m_nStatus -= 256;
            }
        }
    }

    public int GetStartDirection() {
        double angle = 0;
        int i = 1;
        // Points from index 1 that equal the request's first coordinate are skipped, and the angle
        // runs from point 0 to the first point that differs. If every point matches, the angle
        // stays 0.
        for (i = 1; i < m_poDataManager.getMergeData().m_PointNum; i++) {
            if (m_poDataManager.getMergeData().m_Point.get(i) != null
                    && m_poVNaviReqInfo.m_Coordinate1.x == m_poDataManager
                    .getMergeData().m_Point.get(i).x
                    && m_poVNaviReqInfo.m_Coordinate1.y == m_poDataManager
                    .getMergeData().m_Point.get(i).y) {
                continue;
            } else {
                break;
            }

        }
        if (i < m_poDataManager.getMergeData().m_PointNum) {
            angle = PubFunction.GetLineAngle(
                    m_poDataManager.getMergeData().m_Point.get(0),
                    m_poDataManager.getMergeData().m_Point.get(i));
        }
        int iDirection = DecideNedds.getDirection(angle);
        return iDirection;
    }

    public int GetFootStartDirection() {
        double angle = 0;

        int i;
        int iStartPointX, iStartPointY;

        iStartPointX = m_poDataManager.walkManager.walkRoutes.get(0).coords
                .get(0).x;
        iStartPointY = m_poDataManager.walkManager.walkRoutes.get(0).coords
                .get(0).y;
        // Repeats of the route's first coordinate are skipped. A route with one coordinate or only
        // repeats gives angle 0.
        for (i = 1; i < m_poDataManager.walkManager.walkRoutes.get(0).coords
                .size(); i++) {
            if (iStartPointX == m_poDataManager.walkManager.walkRoutes.get(0).coords
                    .get(i).x
                    && iStartPointY == m_poDataManager.walkManager.walkRoutes
                    .get(0).coords.get(i).y) {
                continue;
            } else {
                break;
            }

        }
        if (i < m_poDataManager.walkManager.walkRoutes.get(0).coords.size()) {
            angle = PubFunction
                    .GetLineAngle(
                            m_poDataManager.walkManager.walkRoutes.get(0).coords
                            .get(0),
                            m_poDataManager.walkManager.walkRoutes
                            .get(0).coords
                            .get(i));
        }
        int iDirection = DecideNedds.getDirection(angle);
        return iDirection;
    }

    public int[] getArrowID() {
        int[] arrID = null;
        // The current segment is the one before the next route ID. A negative index or the last
        // segment yields {-1}.
        int index = GetNextRouteID() - 1;
        int ArrID1 = -1;
        int ArrID2 = -1;
        int n = index;
        if (n < 0 || n >= m_poDataManager.getMergeData().m_nSubNum - 1) {
            arrID = new int[1];
            arrID[0] = -1;
            return arrID;
        }
        Route route = m_poDataManager.getMergeData().m_vSubWay.get(n);
        if (route == null) {
            arrID = new int[1];
            arrID[0] = -1;
            return arrID;
        }
        ArrID1 = route.m_nEndPoint;
        // 图标 29 与其后三段内的图标 30 成对出现时，返回两个端点
        if (route.m_nIconID == 29) {
            // Icon 29 looks at most three segments ahead, never into the last one, for a 30 whose
            // end point becomes the second entry.
            for (int i = n + 1; i < n + 4; i++) {
                if (i < m_poDataManager.getMergeData().m_nSubNum - 1) {
                    Route other = m_poDataManager.getMergeData().m_vSubWay.get(i);
                    if (other.m_nIconID == 30) {
                        ArrID2 = other.m_nEndPoint;
                        break;
                    }
                } else {
                    break;
                }
            }
        } else if (route.m_nIconID == 30) {
            // This loop runs once, so icon 30 checks only the segment before it. A preceding 29
            // supplies the first end point and this segment the second.
            for (int i = n - 1; i < n; i++) {
                if (i >= 0) {
                    Route other = m_poDataManager.getMergeData().m_vSubWay.get(i);
                    if (other.m_nIconID == 29) {
                        ArrID1 = other.m_nEndPoint;
                        ArrID2 = m_poDataManager.getMergeData().m_vSubWay.get(
                                n).m_nEndPoint;
                        break;
                    }
                }
            }
        }
        // Without such a pair, a nonzero m_ArrowID becomes the second entry; otherwise the result
        // has one element.
        if (ArrID2 == -1 && route.m_ArrowID != 0) {
            ArrID2 = route.m_ArrowID;
        }
        int nlen = 1;
        if (ArrID2 != -1) {
            nlen = 2;
        }
        arrID = new int[nlen];
        arrID[0] = ArrID1;
        if (nlen == 2) {
            arrID[1] = ArrID2;
        }

        return arrID;
    }
}
