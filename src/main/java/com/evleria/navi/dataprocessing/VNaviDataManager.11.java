package com.evleria.navi.dataprocessing;
import android.os.Handler;
import android.os.Message;
import com.evleria.navi.NaviInterface;
import com.evleria.navi.config.NaviConfigInterface;
import com.evleria.navi.log.VLogInterface;
import com.evleria.navi.pub.DecideNedds;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.NaviInfo;
import com.evleria.navi.soundplayer.VNSoundControler;
import java.util.Date;

public class VNaviDataManager extends NaviInterface implements NaviEngineInterface,NaviVoiceInterface{

    boolean m_bRunning;
    Handler m_handler;
    public int m_nCountFailed;
    //---虚拟数据类
    public DataManager m_poDataManager = null;
    public GemoPoint[] m_mcGPSPoint = null;
    public GemoPoint[] m_mcGpsPointFindPath = null;
    public GemoPoint[] m_mcGpsMatchPoint = null;
    private int preRoundabout = 0;
    private int preRoundRouteID = -1;
    private int m_TurnAroundSize = 0;
    /* ---------------变量------------------ */
    public int m_nVNaviEndCount;
    public int m_nVNaviNearEndCount150;
    public int m_nVNaviNearEndCount500;
    //地图数据版本
    String m_nDataVersion;
    // 解码合并数据时用到的变量 上次取图片的线路ID
    int m_LoopShowMapIndex;
    int m_ImgRouteID;
    // 终点距离
    double m_nUserNaviDest;
    double m_nUserDestFirst;
    //m_nUserNaviDest 在进入引导的第一次记录数据
    double m_nUserNaviDestFirst;
    // 外接变量 位置精灵信息
    public PositionInfo m_poVNaviPosInfo;
    // 外接变量 语音播报类
    public VNSoundControler m_poSoundPlayer;
    // 保存虚拟引擎传来的信息
    public NaviInfo m_poNaviInfo;
    //--如果出现了地图匹配，获得匹配之后行走的距离
    int m_nPassDistance;
    int m_nGPSFailCount;
    public int m_nStatus;
    /*----------GPS缓存相关变量----------------*/
    int m_nmcCount;
    //---GPS缓存的时间
    long[] m_nmcTime;
    int[] m_iSpeedList;
    int m_nmcCurPos;
    int m_numGpsMatchCount;
    //---GPS软件缓存信息指针(取得用于统计使用的缓存数据)
    int m_nmcCountFindPath;
    short m_iPreLinkID;
    int m_iPreMapID;
    short m_iPreNLinkID;
    int m_iPreNMapID;
    int m_nPreIconID;
    int m_nPreDis;
    boolean m_bRenvFirst;
    int m_nOSCount;
    int m_nOSTime;
    boolean m_bFirstSound;

    double m_nSEDistance;
    // 是否从简关闭程序（软件退出或者结束引导）的标志
    boolean m_bStop;
    boolean m_stopLoadroute;
    String m_nNetURLParameter;
    String m_nNaviStartEndTime;
    int m_nRenvNum;
    public int m_nMode;

    // 查找下一个需要播报的线路ID，没有时返回-1
    int GetNextRouteID() {
        if (m_poDataManager.getMergeData() == null || m_poVNaviPosInfo == null) {
            return -1;
        }

        short nLIDOld = m_poVNaviPosInfo.m_nRID;
        int iLID = nLIDOld + 1;

        boolean bToCLZX = false;
        boolean bInOS = false;
        // The scan starts at the current route, not the next one. A passing route i returns i + 1,
        // so the result is the route after the first one that survives the filters.
        for (int i = nLIDOld; i < m_poDataManager.getMergeData().m_nSubNum; ++i) {
            Route pRO = GetRouteObj(i);
            if (null == pRO) {
                continue;
            }

            // 未开启电子眼时，跳过在转向提示之前出现电子眼语音(63/315)的线路
            if (!NaviConfigInterface.getInterface().GetSQL_boolean(NaviConfigInterface.SQL.CameraActive)) {
                // bToCLZX is declared outside the route loop and never reset, so once any scanned
                // route contains sound 20, later routes are no longer skipped for 63 or 315 before
                // it.
                for (int indexsound = 0; indexsound < pRO.m_pSoundList.length; indexsound++) {
                    if (pRO.m_pSoundList[indexsound] == 20) {
                        bToCLZX = true;
                    }
                    if (pRO.m_pSoundList[indexsound] == 63 || pRO.m_pSoundList[indexsound] == 315) {
                        if (bToCLZX == false) {
                            bInOS = true;
                            break;
                        }
                    }
                }

                if (bInOS) {
                    bInOS = false;
                    continue;
                }
            }

            // A route that reaches this point as the last sub route has no successor, so -1 is
            // returned.
            if (m_poDataManager.getMergeData().m_nSubNum == i + 1) {
                return -1;
            }

            boolean m_isToTrun = NaviTools.getInterface().IsSoundToCLZX(pRO.m_nLength, pRO.m_nIconID, pRO.m_pSoundList);
            if (m_isToTrun) {
                continue;
            }
            if (i < m_poDataManager.getMergeData().m_nSubNum - 1) {
                return (i + 1);
            }
        }

        // m_poVNaviPosInfo.m_nRID 最后路段，不需要播放
        return -1;
    }

    String GetNextRouteSoundName(int subroute) {
        if (m_poDataManager.getMergeData() == null || subroute < 0 || subroute >= m_poDataManager.getMergeData().m_nSubNum) {
            return null;
        }

        Route pRO = GetRouteObj(subroute);
        if (null == pRO) {
            return null;
        }

        int iVID = -1;
        boolean isDirection = false;
        // The bound stops one short so the value read after a 209 or 77 marker, at i + 1, still
        // lies within the first m_nLength entries. A 20 ends the search with no name.
        for (int i = 0; i < (pRO.m_nLength - 1); ++i) {
            if (209 == pRO.m_pSoundList[i]) {
                ++i;
                iVID = pRO.m_pSoundList[i];
                isDirection = true;
                break;
            } else if (77 == pRO.m_pSoundList[i]) {
                ++i;
                iVID = pRO.m_pSoundList[i];
                break;
            } else if (20 == pRO.m_pSoundList[i]) {
                break;
            }
        }

        if (-1 == iVID) {
            return null;
        }
        for (int i = subroute; i < m_poDataManager.getMergeData().m_nSubNum; ++i) {
            pRO = GetRouteObj(i);
            if (null == pRO) {
                continue;
            }

            // IDs of 20000 and above index m_pIntName with an offset of 20000, e.g. 20005 reads
            // m_pIntName[5]. The loop ends at the first route GetRouteObj returns, and the result
            // depends only on iVID and isDirection.
            if (iVID >= 20000) {
                String strInt = m_poDataManager.getMergeData().m_pIntName[iVID - 20000];
                if (strInt != null && strInt.length() > 0) {
                    if (isDirection) {
                        return new String(strInt + "方向");
                    }

                    return new String(strInt);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }

        return null;
    }

    /*
     * 获取指定线路的电子眼限速
	 */
    int GetRouteCamSpeed(int iRouteID) {
        int iSpeed = 0;

        if (m_poDataManager.getMergeData() == null || iRouteID < 0 || iRouteID >= m_poDataManager.getMergeData().m_nSubNum) {
            return iSpeed;
        }

        Route pRO = GetRouteObj(iRouteID);
        if (null == pRO) {
            return iSpeed;
        }

        int iVID = -1;
        // Only the first 315 marker counts. The speed comes from the value that follows it, and 0
        // is returned when there is none.
        for (int i = 0; i < (pRO.m_nLength - 1); ++i) {
            if (315 == pRO.m_pSoundList[i]) {
                ++i;
                iVID = pRO.m_pSoundList[i];
                int iCamType = VNaviData.GetCamTypeByVoiceID(iVID);
                int iSpeedtmp = VNaviData.GetSpeedByCamType(iCamType);
                iSpeed = iSpeedtmp;
                break;
            }
        }

        return iSpeed;
    }

    /*
     * 获取当前路段限速
     */
    public int GetCurRouteLimitSpeed() {
        int iSpeed = 0;
        if (m_poVNaviPosInfo != null) {
            Route pRO = GetRouteObj(m_poVNaviPosInfo.m_nRID);
            // This needs a non-null route for m_nRID. Kinds 0 and 1 use HightRoadSpeed, 2 and 3
            // use FastRoadSpeed, and every other kind uses NormalRoadSpeed.
            if (1 == pRO.m_iKind || (0) == pRO.m_iKind) {
                iSpeed = NaviConfigInterface.getInterface().GetSQL_Int(NaviConfigInterface.SQL.HightRoadSpeed);
            } else if (2 == pRO.m_iKind || 3 == pRO.m_iKind) {
                iSpeed = NaviConfigInterface.getInterface().GetSQL_Int(NaviConfigInterface.SQL.FastRoadSpeed);
            } else {
                iSpeed = NaviConfigInterface.getInterface().GetSQL_Int(NaviConfigInterface.SQL.NormalRoadSpeed);
            }
        }
        return iSpeed;
    }

    public void setRunning(boolean flag) {
        this.m_bRunning = flag;
    }

    public void StopVNavi() {
        // Once m_bStop is set below, later calls return here without touching any state.
        if (m_bStop) {
            return;
        }

        Date myTime = new Date();
        String Start = m_nNaviStartEndTime;
        Start += "|";
        // Date.getYear counts from 1900 and getMonth is zero based, hence the offsets. Fields are
        // unpadded, so 9 minutes is appended as 9, not 09.
        Start += myTime.getYear() + 1900;
        Start += "-";
        Start += myTime.getMonth() + 1;
        Start += "-";
        Start += myTime.getDate();
        Start += " ";
        Start += myTime.getHours();
        Start += ":";
        Start += myTime.getMinutes();
        Start += ":";
        Start += myTime.getSeconds();

        m_nNaviStartEndTime = Start;

        m_bStop = true;
        m_bRunning = false;
        m_stopLoadroute = false;

        SimStop();
        // GPS停止
        clearGpsTimer();

        // While bit 0x100 is set, the sound player and the per-trip counters are left as they are.
        if (m_poSoundPlayer != null && (m_nStatus & 0x100) == 0) {
            m_poSoundPlayer.Stop();

        }

        ClearTrafTimer();

        // The bit is subtracted only when it is set, so the other status bits are unchanged.
        if ((m_nStatus & 4) > 0) {
            m_nStatus -= 4;// 删除停止异步请求线路标志
        }
        if ((m_nStatus & 0x100) == 0) {
            m_bFirstSound = false;
        }

        // Bit 1 gates the full reset. m_nStatus is set to 0 inside this branch, so the 0x100 check
        // at the end can only fire when bit 1 was clear.
        if ((m_nStatus & 1) > 0) {
            if ((m_nStatus & 0x100) == 0) {
                m_TurnAroundSize = 0;//连续转弯clear
                m_nUserDestFirst = 0;
                m_nUserNaviDestFirst = 0;
                //重新设置MAThchpoint点
                for (int i = 0; i < 5; i++) {
                    if (m_mcGPSPoint[i] != null) {
                        m_mcGPSPoint[i].clearData();
                    }
                }

                for (int i = 0; i < 20; i++) {
                    if (m_mcGpsPointFindPath[i] != null) {
                        m_mcGpsPointFindPath[i].clearData();
                    }
                }

                for (int i = 0; i < 20; i++) {
                    if (m_mcGpsMatchPoint[i] != null) {
                        m_mcGpsMatchPoint[i].clearData();
                    }
                }
                m_numGpsMatchCount = 0;
                m_nmcCountFindPath = 0;
                m_nmcCount = 0;
                // All buffer counts go to 0 while the current position goes to -1.
                m_nmcCurPos = -1;

                m_nUserNaviDest = 0;
            }

            // 是否播放线路
            if (m_poSoundPlayer != null && (m_nStatus & 0x100) == 0) {
                // 停止播放
                m_poSoundPlayer.Stop();
                // 重置预备播放列表
                m_poSoundPlayer.VNSoundPlayerReset();
            }

            m_nStatus = 0;

            ImageManagerStop();// 图片绘制管理器
            preRoundRouteID = -1;
            m_LoopShowMapIndex = -1;
            preRoundabout = 0;
            // 解码合并数据时用到的变量 上次取图片的线路ID
            m_ImgRouteID = -1;

            m_nCountFailed = 0;
            m_nVNaviEndCount = 0;
            m_nVNaviNearEndCount150 = 0;
            m_nVNaviNearEndCount500 = 0;
            m_nSEDistance = -1;
            m_nOSCount = 0;
            m_nOSTime = 0;
            // 如果出现了地图匹配，获得匹配之后行走的距离
            m_nPassDistance = 0;
            m_nGPSFailCount = 0;
            // 虚拟数据
            m_poVNaviPosInfo.desDis = 0;
            m_poVNaviPosInfo.PositionInfoReset();
            ClearNaviInfo(m_poNaviInfo);
            ResetPreList(-1);

            if (m_poDataManager.getMergeData() != null) {
                m_poDataManager.getMergeData().m_bVoiceReady = false;
            }
        }

        if ((m_nStatus & 0x100) > 0) {
            m_nStatus = 0;// 清除中断功能后，需要重置虚拟模式
        }
    }

    private void setReNaviTurnStatus() {
        if (m_poDataManager.getMergeData() == null || m_poVNaviPosInfo == null) {
            return;
        }

        // Neighbours are clamped to the route range. With 5 sub routes, RID 0 checks 0, 0, 1 and
        // RID 4 checks 3, 4, 4.
        short n1 = m_poVNaviPosInfo.m_nRID;
        int n2 = 0;
        if (n1 > 0) {
            n2 = n1 - 1;
        }
        int n3 = m_poDataManager.getMergeData().m_nSubNum - 1;
        if (n1 < (m_poDataManager.getMergeData().m_nSubNum - 1)) {
            n3 = n1 + 1;
        }

        Route pRoute1 = GetRouteObj(n1);
        Route pRoute2 = GetRouteObj(n2);
        Route pRoute3 = GetRouteObj(n3);
        if (NaviTools.getInterface().IsSoundToTurn(pRoute1)
                || NaviTools.getInterface().IsSoundToTurn(pRoute2)
                || NaviTools.getInterface().IsSoundToTurn(pRoute3)) {
            // This counts consecutive calls in which the current or an adjacent route has a turn
            // sound. A call with none resets the count.
            m_TurnAroundSize++;
            return;
        }

        m_TurnAroundSize = 0;
    }


    // 播放结束
    public void SoundPlayCB() {
        // 必须先停止否则再设置播放的时候 还有可能进入到语音播放循环内，导致不停的播放
        VLogInterface.getInterface().LogAdd(" Sound N21");
        m_poSoundPlayer.Stop();
        // 判断当前请求完成后下一个状态
        if (m_poVNaviPosInfo != null) {
            VLogInterface.getInterface().LogAdd(" Sound N22");
            // The stop message is sent only when bind status is 24 and at least one end count has
            // been recorded.
            if (24 == m_poVNaviPosInfo.m_nBindStatus) {
                // 简单处理 直接关闭
                if (1 <= m_nVNaviEndCount) {
                    VLogInterface.getInterface().LogAdd(" Sound N23");
                    StopVNEventSend();
                }
            }
        }

    }

    void StopVNEventSend() {

        if (m_handler != null) {
            Message msg = m_handler.obtainMessage(1281,0,-1);
            m_handler.sendMessage(msg);
        }
    }

    public void ClearData() {
        if (m_poDataManager.getMergeData() != null) {
            // 清除引导信息
            ClearNaviInfo(m_poNaviInfo);
        }
    }

    void ResetPreList(int iVID) {
        if (-1 == iVID) {   // 重置
            m_iPreLinkID = 0;
            m_iPreMapID = 0;
            m_iPreNLinkID = 0;
            m_iPreNMapID = 0;
            m_nPreIconID = 0;
            m_nPreDis = 0;
            m_bRenvFirst = false;

            return;
        }

        // A reset needs route iVID + 1, so an iVID on or past the last route keeps the previous
        // values.
        if (iVID >= (m_poDataManager.getMergeData().m_nSubNum - 1)) {
            return;
        }

        Route pRO = GetRouteObj(iVID);
        Route pROA = GetRouteObj(iVID + 1);

        m_iPreLinkID = pRO.m_iLinkID;
        m_iPreMapID = pRO.m_iMapID;
        m_iPreNLinkID = pROA.m_iLinkID;
        m_iPreNMapID = pROA.m_iMapID;
        m_nPreIconID = pRO.m_nIconID;
        m_nPreDis = m_poVNaviPosInfo.m_nLength;

        m_bRenvFirst = false;
    }

    public String GetRouteLayout() {
        //网络类型              unnet(未联网)  0    Mobile  1    Wifi  2
        String NetType = null;
        String ip = DecideNedds.getPsdnIp();
        int nType = DecideNedds.checkNetworkInfo();
        switch (nType) {
            case 0:
                NetType = "UNNET";
                break;
            case 1:
                NetType = "Mobile";
                break;
            case 2:
                NetType = "Wifi";
                break;
            default:
                break;
        }
        String strTmpURL = "EXAMPLE_CLIENT_ID";

        String mdnStr = NaviConfigInterface.getInterface().GetSQL_String(NaviConfigInterface.SQL.MDN);
        String imsiStr = NaviConfigInterface.getInterface().GetSQL_String(NaviConfigInterface.SQL.IMSI);
        String imeiStr = NaviConfigInterface.getInterface().GetSQL_String(NaviConfigInterface.SQL.IMEI);

        // Null or empty identifiers are left out of the query.
        if (imsiStr != null && !(imsiStr.equals(""))) {
            strTmpURL += "&imsi=";
            strTmpURL += imsiStr;
        }

        if (mdnStr != null && !(mdnStr.equals(""))) {
            strTmpURL += "&mdn=";
            strTmpURL += mdnStr;
        }

        if (imeiStr != null && !(imeiStr.equals(""))) {
            strTmpURL += "&imei=";
            strTmpURL += imeiStr;
        }

        strTmpURL += "&netType=";
        // An unknown network type leaves NetType null, and string concatenation then appends the
        // text "null".
        strTmpURL += NetType;
        strTmpURL += "&ip=";
        strTmpURL += ip;
        strTmpURL += "&dataver=";
        strTmpURL += m_nDataVersion;
        strTmpURL += "&GZ=0&DV=1001&pathType=";
        strTmpURL += m_poDataManager.m_nPathScheme;
        strTmpURL += "&requestnum=";//重新取路次数
        strTmpURL += m_nRenvNum;

        String linkid = "";
        // Double.parseDouble throws NumberFormatException for a version string that is not
        // numeric. getMapIDLinkIDMath never returns null, so from version 1.3 on mapid and linkid
        // are always added, as 0 and 0 when nothing has matched.
        if (m_nDataVersion != null && Double.parseDouble(m_nDataVersion) >= 1.3) {
            if (getMapIDLinkIDMath() != null) {
                linkid += "&mapid=";
                linkid += getMapIDLinkIDMath()[0];
                linkid += "&linkid=";
                linkid += getMapIDLinkIDMath()[1];
            }
        }

        // m_nNetURLParameter also carries the edition and camera flag, but the returned string
        // gets only the link part.
        m_nNetURLParameter = linkid;
        m_nNetURLParameter += "&Edition=V2.0";
        m_nNetURLParameter += "&camera=";
        m_nNetURLParameter += NaviConfigInterface.getInterface().GetSQL_boolean(NaviConfigInterface.SQL.CameraActive);

        strTmpURL += linkid;

        return strTmpURL;
    }


    public int[] getMapIDLinkIDMath() {
        int[] Matchid = new int[2];
        // This returns {0, 0} until at least one GPS match is recorded.
        if (m_numGpsMatchCount > 0) {
            Matchid[0] = m_mcGpsMatchPoint[0].mapid;
            Matchid[1] = m_mcGpsMatchPoint[0].linkid;
        }

        return Matchid;
    }

    public String RouteGpsTime() {
        // A null data version passes this check. Only a numeric version below 1.6 returns null.
        if (m_nDataVersion != null && Double.parseDouble(m_nDataVersion) < 1.6) {
            return null;
        }
        if (128 == m_nMode) {
            return null;
        }

        // At least 5 cached entries are needed. Entries are joined in buffer order, e.g. five
        // times give "t0,t1,t2,t3,t4". m_nmcTime must hold at least m_nmcCountFindPath values.
        if (m_nmcCountFindPath < 5) {
            return null;
        }

        if (m_nmcTime == null) {
            return null;
        }
        String timeParam = null;
        for (int i = 0; i <= m_nmcCountFindPath - 1; i++) {
            if (timeParam == null) {
                timeParam = String.valueOf(m_nmcTime[i]);
            } else {
                timeParam += ",";
                timeParam += String.valueOf(m_nmcTime[i]);
            }
        }

        return timeParam;
    }

    public String RouteGpsSpeed() {
        if (m_nDataVersion != null && Double.parseDouble(m_nDataVersion) < 1.6) {
            return null;
        }
        if (128 == m_nMode) {
            return null;
        }
        // This has the same rules as RouteGpsTime, applied to m_iSpeedList.
        if (m_nmcCountFindPath < 5) {
            return null;
        }
        if (m_iSpeedList == null) {
            return null;
        }
        String timeParam = null;
        for (int i = 0; i <= m_nmcCountFindPath - 1; i++) {
            if (timeParam == null) {
                timeParam = String.valueOf(m_iSpeedList[i]);
            } else {
                timeParam += ",";
                timeParam += String.valueOf(m_iSpeedList[i]);
            }
        }

        return timeParam;
    }
}
