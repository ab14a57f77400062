package com.evleria.navi.dataprocessing;
import android.os.Handler;
import android.util.Log;

import com.evleria.NaviManager;
import com.evleria.navi.NaviInterface;
import com.evleria.navi.VNInterface;
import com.evleria.navi.config.NaviConfigInterface;
import com.evleria.navi.log.VLogInterface;
import com.evleria.navi.log.VNBindScLog;
import com.evleria.navi.pub.DecideNedds;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.navi.pub.VNaviReqInfo;

/**
 * Drives route requests to NaviEngine2 and turns results into handler messages with what 1280.
 * arg1 carries the outcome: 0 started, 1 or 11 route ready, 10 re-plan done, 2 ends too close, 3
 * bad input or busy, 4 no network, 6 stopped. m_nStatus is a bit set. Bit 4 is set while a request
 * is posted. Bit 0x100 marks a re-plan.
 */
public class VNaviDataManager extends NaviInterface implements
        NaviEngineInterface, NaviVoiceInterface {


    public DataManager m_poDataManager = null;

    boolean m_bClear = false;

    public int m_nStatus;
    public int m_nMode;

    boolean m_bStop;

    private boolean m_iTimerTraffic = false;
    long m_iReNaviTime;
    private int m_iPathType = 0;
    int m_nProCounter;

    double m_nUserNaviDestFirst;

    String m_nStartPointList;

    String m_nNaviStartEndTime;

    String m_nNetURLParameter;

    GemoPoint m_nNaviLoadMapCoorPoint;

    double m_nSEDistance;

    int m_nCurrRouteID;

    int m_nRenvNum;

    NaviEngine2 m_pNaviEngine;

    public PositionInfo m_poVNaviPosInfo;

    public VNaviReqInfo m_poVNaviReqInfo;

    public VNaviReqInfo m_poVNaviReqInfoB;

    boolean m_bStopNaviState;

    boolean m_bReset;

    boolean m_bRunning;

    boolean reNavi;


    Handler m_handler;

    boolean m_stopLoadroute;

    /**
     * Starts a driving route calculation, or reuses current data when the request equals the
     * loaded route.
     */
    public void LoadNaviData(GemoPoint sourcePoint, GemoPoint destPoint,
            int nPathType) {
        NaviManager.getInstance().writeNaviPathLog(
                "VNaviDataManager toMath LoadNaviData NO.1 m_stopLoadroute = "
                        + m_stopLoadroute);
        // m_stopLoadroute stays true from posting a request until a result or stop clears it, so a
        // second load is rejected here with arg1 3.
        if (sourcePoint == null || destPoint == null
                || !sourcePoint.getPointStatus() || !destPoint.getPointStatus()
                || m_stopLoadroute) {
            NaviManager.getInstance().writeNaviPathLog(
                    "VNaviDataManager toMath LoadNaviData NO.2 ");
            if (m_handler != null) {
                m_handler.sendMessage(m_handler.obtainMessage(1280, 3, -1));
            }
            return;
        }

        if (m_poVNaviReqInfo == null) {
            m_poVNaviReqInfo = new VNaviReqInfo();
        }
        m_poVNaviReqInfo.CloneMapPoint(false);

        m_poVNaviReqInfo.m_Coordinate1 = new GemoPoint(sourcePoint);
        m_poVNaviReqInfo.m_Coordinate2 = new GemoPoint(destPoint);
        m_poVNaviReqInfo.m_PathType = nPathType;
        m_poVNaviReqInfo.m_nNaviSchemeID = m_poDataManager.m_nNaviSchemeID;
        m_poVNaviReqInfo.m_nPathScheme = m_poDataManager.m_nPathScheme;
        Log.e("jmiller", " 走货 8 ");

        // 请求与已有路线相同时，直接使用已有数据
        if (m_poDataManager.JudgmentEqual(true, m_poVNaviReqInfo)) {
            Log.e("jmiller", " 走货 9 ");
            NaviManager.getInstance().writeNaviPathLog(
                    "VNaviDataManager toMath LoadNaviData NO.3 ");
            if (m_handler != null) {
                NaviManager.getInstance().writeNaviPathLog(
                        "VNaviDataManager toMath LoadNaviData NO.4 ");
                SetAvailableSound();
                // Path type 2 reports arg1 11, the same code NaviDataResultProcess sends for
                // routeID 2. Other types report arg1 1.
                if (nPathType == 2) {
                    NaviManager.getInstance().writeNaviPathLog(
                            "VNaviDataManager toMath LoadNaviData NO.5 ");
                    VLogInterface.getInterface().LogAdd("开始路线 -- 9");
                    m_handler.sendMessage(m_handler.obtainMessage(1280, 11, -1));
                    if (16 == m_nMode) {
                        VNBindScLog
                                .LogAddNaviRouteInfo(m_poDataManager.getMergeData().m_Point);
                    }
                } else {
                    NaviManager.getInstance().writeNaviPathLog(
                            "VNaviDataManager toMath LoadNaviData NO.6 ");
                    // This is an exact match, not a bit test. The reuse shortcut for a re-plan
                    // only runs when 256 is the only status bit set; any other bit falls through
                    // to the plain route-ready message below.
                    if (256 == m_nStatus) {
                        NaviManager.getInstance().writeNaviPathLog(
                                "VNaviDataManager toMath LoadNaviData NO.7 ");
                        m_handler.sendMessage(m_handler.obtainMessage(1280, 10, -1));
                        m_nMode = 16;
                        // Subtracting clears bit 256 only because the equality check above proves
                        // it is set. The same holds for each "-= 4", "-= 64" and "-= 256" in this
                        // class: each one sits behind a check that its bit is set.
                        m_nStatus -= 256;
                        if (m_iReNaviTime != 0) {
                            // The success voice plays only when more than 3000 ms have passed
                            // since m_iReNaviTime. A value of 0 means no time was recorded, and
                            // then no voice plays.
                            if ((System.currentTimeMillis() - m_iReNaviTime) > 3000) {
                                VLogInterface.getInterface().LogAdd(
                                        "读取语音 -- 路线计算成功 -- 10");
                                VNSoundPlayerFingPathSuccess();
                            }
                        }
                        return;
                    }
                    NaviManager.getInstance().writeNaviPathLog(
                            "VNaviDataManager toMath LoadNaviData NO.8 ");
                    VLogInterface.getInterface().LogAdd("开始路线 -- 11");
                    m_handler.sendMessage(m_handler.obtainMessage(1280, 1, -1));
                    if (16 == m_nMode) {
                        VNBindScLog
                                .LogAddNaviRouteInfo(m_poDataManager.getMergeData().m_Point);
                    }
                }
            }
            NaviManager.getInstance().writeNaviPathLog(
                    "VNaviDataManager toMath LoadNaviData NO.9 ");
            // A matching request still falls through to a new calculation unless the mode is 32,
            // or the mode is 128 or 16 with merged data already present.
            if (32 == m_nMode) {
                NaviManager.getInstance().writeNaviPathLog(
                        "VNaviDataManager toMath LoadNaviData NO.10 ");
                return;
            }
            if ((128 == m_nMode || 16 == m_nMode)
                    && m_poDataManager.getMerge() != null) {
                NaviManager.getInstance().writeNaviPathLog(
                        "VNaviDataManager toMath LoadNaviData NO.11 ");
                return;
            }
        }

        NaviManager.getInstance().writeNaviPathLog(
                "VNaviDataManager toMath LoadNaviData NO.12 ");
        double ret = GisToolSet.GetLonLatDist(sourcePoint, destPoint);
        // Identical points, or a distance of 50 or less in GetLonLatDist's units, are rejected
        // with arg1 2 before any network check.
        if ((sourcePoint.x == destPoint.x && sourcePoint.y == destPoint.y)
                || Math.abs(ret) <= 50) {
            NaviManager.getInstance().writeNaviPathLog(
                    "VNaviDataManager toMath LoadNaviData NO.13 ");
            VLogInterface.getInterface().LogAdd(" 起终点距离太近");
            if (m_handler != null) {
                m_handler.sendMessage(m_handler.obtainMessage(1280, 2, -1));
            }
            return;
        }

        if (m_nNaviLoadMapCoorPoint == null) {
            m_nNaviLoadMapCoorPoint = new GemoPoint();
        }
        m_nNaviLoadMapCoorPoint = new GemoPoint(sourcePoint);
        m_nSEDistance = ret;
        m_bClear = false;
        m_iPathType = nPathType;
        VLogInterface.getInterface().LogAdd("开始路线 --- 16");
        m_bStop = false;
        VLogInterface.getInterface().LogAdd(
                " 导航计算开始 ; 重新导航次数 = " + m_nRenvNum);
        NaviManager.getInstance().writeNaviPathLog(
                "VNaviDataManager toMath LoadNaviData NO.14 m_nStatus = "
                        + m_nStatus);
        // 首次规划时重置路线记录，重新规划时累计次数
        if (256 != m_nStatus) {
            m_nCurrRouteID = 0;
            m_nRenvNum = 0;
            m_nStartPointList = null;
            m_nNetURLParameter = null;
            m_nNaviStartEndTime = null;
            GetRouteLayout();
        } else {
            // A re-plan keeps the route ID and recorded request data and only counts the attempt.
            m_nRenvNum++;
        }

        // With no network, only arg1 4 is sent. m_bRunning stays false and no request is posted.
        if (DecideNedds.checkNetworkInfo() == 0) {
            NaviManager.getInstance().writeNaviPathLog(
                    "VNaviDataManager toMath LoadNaviData NO.15 ");
            if (m_handler != null) {
                m_handler.sendMessage(m_handler.obtainMessage(1280, 4, -1));
            }
        } else {
            if (m_handler != null) {
                m_handler.sendMessage(m_handler.obtainMessage(1280, 0, -1));
            }
            m_bRunning = true;
            StartNavi(nPathType);
        }
    }

    /**
     * Walking route load. It checks its input like LoadNaviData but posts the walk request itself,
     * with path type 3, instead of going through StartNavi.
     */
    public void loadWalkData(GemoPoint sourcePoint, GemoPoint destPoint,
            int nPointNum) {
        Log.e("jmiller", " VN——walk 7");
        if (sourcePoint == null || destPoint == null
                || !sourcePoint.getPointStatus() || !destPoint.getPointStatus()
                || m_stopLoadroute) {
            // Unlike LoadNaviData, this rejection also clears the busy flag, so the next call is
            // not blocked by it.
            m_stopLoadroute = false;
            m_handler.sendMessage(m_handler.obtainMessage(1280, 3, -1));
            return;
        }
        // 规避小于50方数据
        double ret = GisToolSet.GetLonLatDist(sourcePoint, destPoint);

        m_nSEDistance = ret;

        if ((sourcePoint.x == destPoint.x && sourcePoint.y == destPoint.y)
                || Math.abs(ret) <= 50) {
            if (m_handler != null) {
                m_handler.sendMessage(m_handler.obtainMessage(1280, 2, -1));
            }
            m_stopLoadroute = false;
            return;
        }

        // 检查网络环境是否满足访问条件
        if (DecideNedds.checkNetworkInfo() == 0) {
            // 提示出错，然后返回
            if (m_handler != null) {
                m_handler.sendMessage(m_handler.obtainMessage(1280, 4, -1));
            }

            m_stopLoadroute = false;
            return;
        }

        // 读取路线数据
        if (m_poVNaviReqInfo == null) {
            m_poVNaviReqInfo = new VNaviReqInfo();
        }
        m_poVNaviReqInfo.CloneMapPoint(false);

        m_poVNaviReqInfo.m_Coordinate1 = new GemoPoint(sourcePoint);
        m_poVNaviReqInfo.m_Coordinate2 = new GemoPoint(destPoint);
        m_bClear = false;
        m_iPathType = 3;
        m_bStop = false;
        if (m_handler != null) {
            m_handler.sendMessage(m_handler.obtainMessage(1280, 0, -1));
        }
        m_bRunning = true;

        VLogInterface.getInterface().LogAdd(" 路线计算：StartNavi");

        if (m_poVNaviReqInfo == null) {
            NaviManager.getInstance().writeNaviPathLog(
                    "VNaviDataManager toMath StartNavi NO.1 ");
            VLogInterface
                    .getInterface()
                    .LogAdd(
                            " 路线计算失败之后的状态 _ 2： "
                                    + (VNInterface.GetInstance()
                                            .VNInterfaceGetVNStatus() & 0x100));

            m_stopLoadroute = false;
            if (m_handler != null) {
                m_handler.sendMessage(m_handler.obtainMessage(1280, 3, 1));
            }

            return;
        } else {
            NaviManager.getInstance().writeNaviPathLog(
                    "VNaviDataManager toMath StartNavi NO.2 ");
            if (m_pNaviEngine == null) {
                InitNaviEngine();
            }

            if (m_pNaviEngine == null) {

                m_stopLoadroute = false;
                if (m_handler != null) {
                    m_handler.sendMessage(m_handler.obtainMessage(1280, 3, 2));
                }
                return;
            }

            m_pNaviEngine.setHandler(m_handler, this);
            // The progress counter restarts for each posted request.
            m_nProCounter = 0;
            m_nStatus |= 4;
            m_stopLoadroute = true;

            if (0 < (m_nStatus & 4)) {
                // 取消暂停
                if (m_poVNaviPosInfo != null) {
                    m_poVNaviPosInfo.PositionInfoSetPause(false);
                }
                // 如果是重新规划，则清空相关数据
                if (0 < (m_nStatus & 0x100)
                        && nPointNum == 0)
                {
                    if (m_poDataManager.getMergeData() != null) {
                        m_poDataManager.getMergeData().FreeData();
                    }
                    if (0 < (m_nStatus & 0x40)) {
                        m_nStatus -= 64;
                    }
                    // 清空其他需要修改状态参数

                    m_poVNaviPosInfo.PositionInfoReset();
                    ClearData();// 清空相关数据
                }

                // 开始走起。。。。
                if (m_poVNaviReqInfo.m_Coordinate1.x != 0
                        && m_poVNaviReqInfo.m_Coordinate1.y != 0
                        && m_poVNaviReqInfo.m_Coordinate2.x != 0
                        && m_poVNaviReqInfo.m_Coordinate2.y != 0) {

                    m_pNaviEngine.NaviEnginePostWalkNaviData(m_poVNaviReqInfo,
                            NaviConfigInterface
                                    .getInterface().GetURL(NaviConfigInterface.URLConfig.NaviWalkURL),
                            getRouteURLHeadInfo(), getRouteURLMap(nPointNum),
                            nPointNum);

                } else {
                    m_handler.sendMessage(m_handler.obtainMessage(1280, 3, -1));
                }
            }
        }
    }

    public boolean GetNaviPathRun() {
        return m_bRunning;
    }

    // 获取途经点数据
    public GemoPoint getPathData(int nPointNum) {
        GemoPoint point = null;
        // Only index 0 passes. There is a single via-point slot.
        if (nPointNum >= 0 && nPointNum <= 0
                && m_poVNaviReqInfo != null
                && m_poVNaviReqInfo.pathPointList != null) {
            point = m_poVNaviReqInfo.pathPointList[nPointNum];
        }

        return point;
    }

    // 加载途经点数据
    public void LoadPathData(GemoPoint sPoint, int nPointNum) {
        m_poVNaviReqInfo.CloneMapViaPoint(false);

        // The range check comes after the via-point clone, so an out-of-range index still triggers
        // the clone.
        if (nPointNum < 0 || nPointNum > 0) {
            return;
        }

        // While a calculation is running, edits go to the copy m_poVNaviReqInfoB, so the request
        // in flight stays unchanged. The copy is taken once and later edits build on it.
        if (m_bRunning) {
            if (m_poVNaviReqInfoB == null && m_poVNaviReqInfo != null) {
                m_poVNaviReqInfoB = m_poVNaviReqInfo.Clone();
            }
            m_poVNaviReqInfoB.pathPointList[nPointNum] = sPoint;
        } else {
            m_poVNaviReqInfo.pathPointList[nPointNum] = sPoint;
        }

    }

    public void deletePathData(int naviPointNum) {

        if (naviPointNum < 0 || naviPointNum > 0) {
            return;
        }

        if (m_bRunning) {
            if (m_poVNaviReqInfoB == null && m_poVNaviReqInfo != null) {
                m_poVNaviReqInfoB = m_poVNaviReqInfo.Clone();
            }
            if (m_poVNaviReqInfoB != null) {
                m_poVNaviReqInfoB.pathPointList[naviPointNum] = null;
            }

        } else {

            m_poVNaviReqInfo.pathPointList[naviPointNum] = null;
        }

    }

    public void deleteAllPathData() {
        if (m_bRunning) {
            if (m_poVNaviReqInfoB == null && m_poVNaviReqInfo != null) {
                m_poVNaviReqInfoB = m_poVNaviReqInfo.Clone();

            }

            // Clears the single via-point slot, index 0.
            for (int i = 0; i < 1; i++) {

                m_poVNaviReqInfoB.pathPointList[i] = null;
            }

        } else {

            for (int i = 0; i < 1; i++) {

                m_poVNaviReqInfo.pathPointList[i] = null;
            }
        }
    }

    // 加载语音数据
    public void LoadVoiceData() 
    {

        // Modes 1024 and 512 load walking voice data. Every other mode loads driving voice data.
        if (m_nMode == 1024 || m_nMode == 512) 
        {

            StartVoiceWalk();

        } 
        else
        {

            StartVoiceNavi();
        }
    }

    /**
     * In Java, new never yields null, so this always returns true.
     */
    boolean InitNaviEngine() {
        m_pNaviEngine = new NaviEngine2();
        return m_pNaviEngine != null;
    }
    /**
     * The busy flag is set before the status test. If bit 4 is clear, nothing is posted and the
     * flag stays set until setData or a result handler clears it, so LoadNaviData keeps rejecting
     * with arg1 3.
     */
    public void StartVN4Sound(int nPointNum) {
        VLogInterface.getInterface().LogAdd(" 路线计算：StartVN4Sound");
        NaviManager.getInstance().writeNaviPathLog(
                "VNaviDataManager toMath StartVN4Sound NO.0 = " + nPointNum);
        m_stopLoadroute = true;
        if (0 < (m_nStatus & 4)) {
            // 取消暂停
            if (m_poVNaviPosInfo != null) {
                m_poVNaviPosInfo.PositionInfoSetPause(false);
            }
            // 如果是重新规划，则清空相关数据
            NaviManager.getInstance().writeNaviPathLog(
                    "VNaviDataManager toMath StartVN4Sound NO.1 ");
            if (0 < (m_nStatus & 0x100) && nPointNum == 0)
            {
                NaviManager.getInstance().writeNaviPathLog(
                        "VNaviDataManager toMath StartVN4Sound NO.2 ");

                if (m_poDataManager.getMergeData() != null) {
                    m_poDataManager.getMergeData().FreeData();
                }

                if (0 < (m_nStatus & 0x40)) {
                    m_nStatus -= 64;
                }
                // 清空其他需要修改状态参数

                m_poVNaviPosInfo.PositionInfoReset();
                ClearData();// 清空相关数据
            }
            NaviManager.getInstance().writeNaviPathLog(
                    "VNaviDataManager toMath StartVN4Sound NO.3 ");
            // 开始走起。。。。
            if (m_poVNaviReqInfo.m_Coordinate1.x != 0
                    && m_poVNaviReqInfo.m_Coordinate1.y != 0
                    && m_poVNaviReqInfo.m_Coordinate2.x != 0
                    && m_poVNaviReqInfo.m_Coordinate2.y != 0) {
                NaviManager.getInstance().writeNaviPathLog(
                        "VNaviDataManager toMath StartVN4Sound NO.5 ");
                VLogInterface.getInterface().LogAdd("开始路线计算请求");
                m_pNaviEngine.NaviEnginePostNaviData(m_poVNaviReqInfo,
                        NaviConfigInterface.getInterface().GetURL(
                                NaviConfigInterface.URLConfig.NaviURL), getRouteURLHeadInfo(),
                        getRouteURLMap(nPointNum), nPointNum);

            } else {
                NaviManager.getInstance().writeNaviPathLog(
                        "VNaviDataManager toMath StartVN4Sound NO.4 ");
                VLogInterface.getInterface().LogAdd(" 路线计算：点为0");
                m_handler.sendMessage(m_handler.obtainMessage(1280, 3, -1));
            }
        }
    }

    /**
     * Clears the busy and reset flags first, so every result, including a stopped one, unblocks
     * the next load.
     */
    private void setData(int routeID) {
        m_bReset = false;
        reNavi = false;
        m_stopLoadroute = false;

        NaviManager.getInstance().writeNaviPathLog(
                "VNaviDataManager toMath setData NO.1");
        // If a stop was requested during the calculation, the result is discarded and only arg1 6
        // is sent.
        if (m_bStopNaviState) {
            NaviManager.getInstance().writeNaviPathLog(
                    "VNaviDataManager toMath setData NO.2");
            m_bRunning = false;
            m_bStopNaviState = false;
            if (m_handler != null) {
                m_handler.sendMessage(m_handler.obtainMessage(1280, 6, -1));
            }

            m_stopLoadroute = false;
            return;
        }

        // routeID 1 takes the route-only path. Any other ID takes the full navigation path.
        if (routeID != 1) {
            NaviDataResultProcess(routeID);
        } else if (routeID == 1) {
            RouteDataResultProcess();
        }

        m_bRunning = false;
    }

    private void RouteDataResultProcess() {
        m_stopLoadroute = false;
        VLogInterface.getInterface().LogAdd("开始路线 -- 12");
        NaviManager.getInstance().writeNaviPathLog(
                "VNaviDataManager toMath setRouteDataResultProcessData NO.1");
        m_handler.sendMessage(m_handler.obtainMessage(1280, 1, -1));
        if (0 < (m_nStatus & 4)) {
            m_nStatus -= 4;
        }
    }

    /**
     * A re-plan result switches the mode to 16, clears bit 0x100 and restarts voice. A first
     * result only reports the route.
     */
    private void NaviDataResultProcess(int routeID) {

        m_iTimerTraffic = false;
        SetAvailableSound();

        if (0 < (m_nStatus & 0x100))
        {
            if (m_iReNaviTime != 0) {
                if ((System.currentTimeMillis() - m_iReNaviTime) > 3000) {
                    VNSoundPlayerFingPathSuccess();
                }
            }
            m_handler.sendMessage(m_handler.obtainMessage(1280, 10, -1));

            m_nMode = 16;
            m_nStatus -= 256;
            StartVoiceNavi();
            if (16 == m_nMode) {
                VNBindScLog
                        .LogAddNaviRouteInfo(m_poDataManager.getMergeData().m_Point);
            }

        } else {
            m_nUserNaviDestFirst = 0;
            if (16 == m_nMode) {
                VNBindScLog
                        .LogAddNaviRouteInfo(m_poDataManager.getMergeData().m_Point);
            }
            VLogInterface.getInterface().LogAdd("开始路线 -- 11");
            if (routeID == 2) {
                m_handler.sendMessage(m_handler.obtainMessage(1280, 11, -1));
            } else {
                m_handler.sendMessage(m_handler.obtainMessage(1280, 1, -1));
            }

        }

        // A first route resets the total to 0 above, while a re-plan adds to it. For example,
        // 12000 then a re-plan of 8000 gives 20000.
        m_nUserNaviDestFirst += m_poDataManager.getMergeData().m_iAnywayDistance;
        if (0 < (m_nStatus & 4)) {
            m_nStatus -= 4;
        }

        if (64 == m_nMode || 32 == m_nMode) {
            m_stopLoadroute = false;
        }
    }
}
