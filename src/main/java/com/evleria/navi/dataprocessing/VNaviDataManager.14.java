package com.evleria.navi.dataprocessing;

import android.os.Handler;
import android.util.Log;
import com.evleria.navi.NaviInterface;
import com.evleria.navi.NaviStatusCallBack;
import com.evleria.navi.VNaviThread.VNaviThread;
import com.evleria.navi.config.NaviConfigInterface;
import com.evleria.navi.download.NaviVoiceXmlManager;
import com.evleria.navi.download.PolyDownLoadManager;
import com.evleria.navi.image.ImageInfo;
import com.evleria.navi.image.ImageManager;
import com.evleria.navi.image.ImagePngData;
import com.evleria.navi.log.VLogInterface;
import com.evleria.navi.newClass.Utils;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.navi.pub.VNaviReqInfo;
import com.evleria.navi.soundplayer.SoundPlayerInfo;
import com.evleria.navi.soundplayer.VNSoundControler;
import com.evleria.navi.walk.VoiceTool;
import com.evleria.navi.walk.WalkDataManager;
import java.util.HashMap;
import java.util.Map;

public class VNaviDataManager extends NaviInterface implements NaviEngineInterface, NaviVoiceInterface {
    public DataManager m_poDataManager = null;
    public PolyDownLoadManager m_poPolyDown;
    public VNaviThread m_poVNaviThread;
    public ImageManager m_ImageManager;
    public VNSoundControler m_poSoundPlayer;		//声音播放类
    public SoundPlayerInfo m_poSoundPlayerInfo; //声音播放对象
    public VNaviReqInfo m_poVNaviReqInfo;
    public PositionInfo m_poVNaviPosInfo;
    public int m_nStatus;
    public int m_nMode;
    private long m_SpeedTime = 0;
    boolean m_bFirstSound; //是否播放第一条引导
    NaviVoiceXmlManager navivoiceManager;
    private int m_TurnAroundSize = 0;
    private int m_ReNaviType;
    private int m_iPathType = 0;
    boolean m_stopLoadroute = false;
    boolean m_bReset = false;
    boolean reNavi;
    boolean m_bRunning;
    boolean m_bClear = false;
    int m_nRenvNum;
    double m_nUserNaviDestFirst;
    String m_nPointSourceVia = "0";
    String m_nPointFlowVia = "0";
    Handler m_handler;

    NaviStatusCallBack m_CallBack;


   //------------------请求URL
    public Map<String, String> m_NaviURL = null;
    public Map<String, String> getRouteURLMap(int type){

        // One map is reused and cleared on every call, so a map returned earlier changes when this
        // method runs again.
        if (m_NaviURL == null) {
            m_NaviURL = new HashMap<String, String>();
        } else {
            m_NaviURL.clear();
        }

        m_NaviURL.put("dataver", this.m_nDataVersion);
        m_NaviURL.put("Path_Type", m_poDataManager.m_nPathScheme + "");
        m_CallBack.setPathType(m_poDataManager.m_nPathScheme);

        m_NaviURL.put("Path_ID", Utils.GetPath(m_poDataManager.m_nNaviSchemeID) + "");
        // This must run after the map is cleared, because getPathType writes routebook, navimode
        // and datatype into m_NaviURL.
        getPathType(type);
        m_NaviURL.put("turnnum", this.m_TurnAroundSize + "");
        m_NaviURL.put("requesttype", this.m_ReNaviType + "");
        m_NaviURL.put("requestnum", this.m_nRenvNum + "");
        m_CallBack.setReNaviNum(m_nRenvNum);

        if (m_nDataVersion != null) {
            // m_nDataVersion must parse as a number, otherwise parseDouble throws
            // NumberFormatException.
            if (Double.parseDouble(m_nDataVersion) >= 1.3 && getMapIDLinkIDMath() != null) {
                m_NaviURL.put("mapid", getMapIDLinkIDMath()[0]+"");
                m_NaviURL.put("linkid",  getMapIDLinkIDMath()[1]+"");
            }
        }

        //处理重算途中算法start
        String x = RouteAngleSchem(true);
        String y = RouteAngleSchem(false);
        VLogInterface.getInterface().LogAdd(" Mode = " + m_nMode + " | " + (1<<7));
        VLogInterface.getInterface().LogAdd("X1="+x+" Y1="+y);
        // Type 1, or a missing recomputed point, falls back to the requested start coordinate.
        if (x == null || y == null || type == 1) {
            m_NaviURL.put("X1", m_poVNaviReqInfo.m_Coordinate1.x + "");
            m_NaviURL.put("Y1", m_poVNaviReqInfo.m_Coordinate1.y + "");

            m_CallBack.setNaviStartPoint(m_poVNaviReqInfo.m_Coordinate1.x + "", m_poVNaviReqInfo.m_Coordinate1.y + "");
        } else {
            m_NaviURL.put("X1", x + "");
            m_NaviURL.put("Y1", y + "");

            m_CallBack.setNaviStartPoint(x + "", y + "");
        }
        //处理重算途中算法end

        //dest pathPointList->途经点
        m_NaviURL.put("X2", m_poVNaviReqInfo.m_Coordinate2.x + "");
        m_NaviURL.put("Y2", m_poVNaviReqInfo.m_Coordinate2.y + "");
        m_CallBack.setNaviEndPoint(m_poVNaviReqInfo.m_Coordinate2.x + "", m_poVNaviReqInfo.m_Coordinate2.y + "");

        String viaName = "";
        String sX = "";
        String sY = "";
        if (m_poVNaviReqInfo.pathPointList != null && m_poVNaviReqInfo.pathPointList.length > 0) {
            for (int i = 0; i < m_poVNaviReqInfo.pathPointList.length; i++) {
                GemoPoint poPoint = m_poVNaviReqInfo.pathPointList[i];
                // Only via points with positive x and y are sent. Source and flow keep the values
                // of the last such point. These fields are not reset here, so they keep "0" or the
                // values from an earlier call.
                if (poPoint != null && poPoint.x > 0 && poPoint.y > 0) {
                    if (i == 0) {
                        sX = poPoint.x + "";
                        sY = poPoint.y + "";
                        viaName = poPoint.m_sName;
                    } else {
                        sX += "," + poPoint.x;
                        sY += "," + poPoint.y;
                        viaName += "," + poPoint.m_sName;
                    }
                    this.m_nPointFlowVia = poPoint.m_iProcess + "";
                    this.m_nPointSourceVia = poPoint.m_iType + "";
                }
            }
            if (sX != null && !sX.equals("") && sY != null && !sY.equals("")) {
                m_NaviURL.put("viaX", sX);
                m_NaviURL.put("viaY", sY);
                m_CallBack.setNaviViaPoint(sX, sY);
            }
        }
        if (m_handler != null) {
            m_handler.sendMessage(m_handler.obtainMessage(1286,
                    "车牌信息:" + NaviConfigInterface.getInterface().GetSQL_String(NaviConfigInterface.SQL.PlateNumble)));
        }
        Log.e("NaviDebug", "车牌信息:" + NaviConfigInterface.getInterface().GetSQL_String(NaviConfigInterface.SQL.PlateNumble));
        VLogInterface.getInterface().LogAdd( "车牌信息:" +  NaviConfigInterface.getInterface().GetSQL_String(NaviConfigInterface.SQL.PlateNumble));
        m_NaviURL.put("plateNumble", NaviConfigInterface.getInterface().GetSQL_String(NaviConfigInterface.SQL.PlateNumble));
        // 参数start-名字
        m_NaviURL.put("startName", m_poVNaviReqInfo.m_Coordinate1.m_sName);
        m_NaviURL.put("endName", m_poVNaviReqInfo.m_Coordinate2.m_sName);
        if (viaName != null && !viaName.equals("")) {
            m_NaviURL.put("viaName", viaName);
        }

        // 起点、终点、途经点的类型和流程
        m_NaviURL.put("SourceS", m_poVNaviReqInfo.m_Coordinate1.m_iType + "");
        m_NaviURL.put("SourceE", m_poVNaviReqInfo.m_Coordinate2.m_iType + "");
        m_NaviURL.put("SourceV", this.m_nPointSourceVia);
        m_NaviURL.put("FlowS", m_poVNaviReqInfo.m_Coordinate1.m_iProcess + "");
        m_NaviURL.put("FlowE", m_poVNaviReqInfo.m_Coordinate2.m_iProcess + "");
        m_NaviURL.put("FlowV", this.m_nPointFlowVia);
        String time = RouteGpsTime();
        // The recomputed time and speed are used only together with a recomputed start point, so
        // they match the X1/Y1 that were sent.
        if (time != null && x != null && y != null) {
            m_NaviURL.put("time", time);
            m_CallBack.setTime(time);
        } else {
            m_NaviURL.put("time", m_poVNaviReqInfo.m_Coordinate1.m_Timer + "");
            m_CallBack.setTime(m_poVNaviReqInfo.m_Coordinate1.m_Timer + "");
        }

        String speed = RouteGpsSpeed();
        if (speed != null && x != null && y != null) {
            m_NaviURL.put("speed", speed);
            m_CallBack.setSpeed(speed);
        } else {
            m_NaviURL.put("speed", ((int) m_poVNaviReqInfo.m_Coordinate1.m_Speed) + "");
            m_CallBack.setSpeed(((int) m_poVNaviReqInfo.m_Coordinate1.m_Speed) + "");
        }
        m_NaviURL.put("camera", NaviConfigInterface.getInterface().GetSQL_boolean(NaviConfigInterface.SQL.CameraActive) + "");
        return m_NaviURL;
    }

    boolean m_bStop = false;
    public boolean getNaviStop() {
        return m_bStop;
    }

    private boolean SetRouteRM(GemoPoint poPoint) {
        try {
            // Rerouting is not checked again until more than 5 s have passed since m_SpeedTime;
            // any exception below is caught and also yields false.
            if (System.currentTimeMillis() - m_SpeedTime <= 5 * 1000)
                return false;

            //获取当前绑定的路线id
            int RID = m_poVNaviPosInfo.m_nRID;
            Route theRoute = GetRouteObj(RID);
            if(theRoute != null) {
                // bindDist is the distance from the bound position to the current shape point.
                // pointToDist is that point's distance to the end of the bound route, and
                // StartPointDist is the distance from the route start to that point.
                int bindDist = (int) GisToolSet.GetLonLatDist(m_poVNaviPosInfo.m_bindCoordinate,
                        m_poDataManager.getMergeData().m_Point.get(m_poVNaviPosInfo.m_nPointID));
                int pointToDist = m_poDataManager.getMergeData().m_pCurToEndDis[m_poVNaviPosInfo.m_nPointID] -
                        m_poDataManager.getMergeData().m_pCurToEndDis[theRoute.m_nEndPoint];
                int StartPointDist = m_poDataManager.getMergeData().m_pCurToEndDis[theRoute.m_nStartPoint] -
                        m_poDataManager.getMergeData().m_pCurToEndDis[m_poVNaviPosInfo.m_nPointID];

                // Near the start of the first route there is no earlier route to inspect, so no
                // reroute is decided.
                if (RID == 0 && Math.abs(bindDist-StartPointDist) <= 80) {
                    return false;
                }
                int TurnSim = -1;
                // The check runs only when the position is within 80 m of the route start or
                // within 5 m of its end.
                if (Math.abs(bindDist-StartPointDist) <= 80 || Math.abs(bindDist+pointToDist) <= 5) {
                    // When nearer the start, the previous route's guidance decides. TurnSim is 0
                    // or 1 for the first matching code, and 2 if none matched. The scan stops at
                    // m_nLength or at the first 0 entry.
                    if (Math.abs(bindDist-StartPointDist) <= 80 && Math.abs(bindDist-StartPointDist)< Math.abs(bindDist+pointToDist)) {
                        if (RID >= 1) {
                            RID--;
                            Route obj = GetRouteObj(RID);
                            for (int j = 0; j < obj.m_nLength && obj.m_pSoundList[j] !=0; j++) {
                                if (obj.m_pSoundList[j] == 45 ||
                                        obj.m_pSoundList[j] == 46 ||
                                        obj.m_pSoundList[j] == 49 ||
                                        obj.m_pSoundList[j] == 50 ||
                                        obj.m_pSoundList[j] == 51 ||
                                        obj.m_pSoundList[j] == 61 ||
                                        obj.m_pSoundList[j] == 44 ||
                                        obj.m_pSoundList[j] == 204) {
                                    TurnSim = 0;
                                    break;
                                } else if (obj.m_pSoundList[j] == 16 ||
                                        obj.m_pSoundList[j] == 17 ||
                                        obj.m_pSoundList[j] == 200 ||
                                        obj.m_pSoundList[j] == 201){
                                    TurnSim = 1;
                                    break;
                                }
                                TurnSim = 2;
                            }
                        }
                    } else if (Math.abs(bindDist-pointToDist)<=5){
                        for (int j = 0; j < theRoute.m_nLength && theRoute.m_pSoundList[j] !=0; j++) {
                            if (theRoute.m_pSoundList[j] == 45
                                    || theRoute.m_pSoundList[j] == 46
                                    || theRoute.m_pSoundList[j] == 49
                                    || theRoute.m_pSoundList[j] == 50
                                    || theRoute.m_pSoundList[j] == 44
                                    || theRoute.m_pSoundList[j] == 204) {
                                TurnSim = 0;
                                break;
                            }  else if (theRoute.m_pSoundList[j] == 16 ||
                                    theRoute.m_pSoundList[j] == 17 ||
                                    theRoute.m_pSoundList[j] == 200 ||
                                    theRoute.m_pSoundList[j] == 201){
                                TurnSim = 1;
                                break;
                            }
                            TurnSim = 2;
                        }
                    }
                    //只有找到第一组引导动作时才继续判断是否重算
                    if (TurnSim != 0) {
                        return false;
                    } else if (!m_poVNaviPosInfo.computeDistanceT(3)) {
                        return false;
                    }
                    // The speed must be at least 3. The 1001 stored here is later sent as
                    // "requesttype" by getRouteURLMap.
                    if( getReNaviDis(TurnSim) &&  poPoint.m_Speed>= 3) {
                        m_ReNaviType = 1001;
                        VNInterfaceBindDist();
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //最近几次绑路距离持续减小或偏离过远时返回true
    public boolean getReNaviDis(int TurnSim) {
        if (m_poVNaviPosInfo.gpsBindDistance != null
                && m_poVNaviPosInfo.gpsBindDistance.length >0) {
            int size = m_poVNaviPosInfo.gpsBindDistance.length;
            int farCount = 0;
            int decreaseCount = 0;
            for (int i = 0; i < 3 ; i++) {
                // With TurnSim 0, counting stops at the first pair holding a distance under 3, so
                // the counts so far decide.
                if(TurnSim == 0 ){
                    if ((m_poVNaviPosInfo.gpsBindDistance[i] < 3 || m_poVNaviPosInfo.gpsBindDistance[i+1] < 3)) {
                        break;
                    }
                }
                if (m_poVNaviPosInfo.gpsBindDistance[i] >= 256) {
                    farCount++;
                }
                if (m_poVNaviPosInfo.gpsBindDistance[i] - m_poVNaviPosInfo.gpsBindDistance[i+1] > 0) {
                    decreaseCount++;
                }
            }
            if (decreaseCount >= 3 || farCount >= 2) {
                return true;
            }
        }
        return false;
    }


    //停止路线计算进度类
    public void StopPathThread() {
        if (m_poVNaviThread != null ) {
            m_poVNaviThread.stopVNaviThread();
        }
    }

    public void checkPolyVersion() {
        if (m_poPolyDown == null) {
            m_poPolyDown = new PolyDownLoadManager(true, this);
        }
        // The handler is set again on every call, so a replaced m_handler takes effect.
        m_poPolyDown.SetHandler(m_handler);
        m_poPolyDown.checkFileVersion();
    }

    public void setPathVoiceType(int id) {
        if (m_poSoundPlayerInfo == null) {
            m_poSoundPlayerInfo = new SoundPlayerInfo();
        }

        m_poSoundPlayerInfo.clearSoundInfo();
        m_poSoundPlayerInfo.m_iID = id;
        // m_poSoundPlayer must already be set; only the info object is created lazily.
        m_poSoundPlayer.SoundPlayer(2, m_poSoundPlayerInfo);
    }

    @Override
    public void onVoiceStatus(int status, int errorInfo, String info) {
        switch (status) {
            case 38: {
                // Status 38 starts playback only while bit 0x100 is clear.
                if ((m_nStatus & 0x100) == 0) PlaySoundStart();
                break;
            }
            case 43: {
                switch (errorInfo) {
                    case 4: {
                        // m_bFirstSound is set before PlaySoundStart so that it can see the flag.
                        m_bFirstSound = true;
                        PlaySoundStart();
                        break;
                    }
                }
                break;
            }
            case 410: {
                PlaySoundStart();
                break;
            }
        }
    }


    String m_nDataVersion;
    //检查语音数据版本
    public void checkVoiceXmlData() {
        if (navivoiceManager == null) {
            navivoiceManager = new NaviVoiceXmlManager(true, this);
        }
        navivoiceManager.SetHandler(m_handler);
        navivoiceManager.checkFileVersion();
    }

    //解析语音数据
    public void parerVoiceXmlData() {
        if (navivoiceManager == null) {
            navivoiceManager = new NaviVoiceXmlManager(true, this);
        }
        navivoiceManager.SetHandler(m_handler);
        navivoiceManager.Parser();
    }

    @Override
    public void ImageManagerStart() {
        m_ImageManager.ImageManagerStart(m_poDataManager.getMergeData().m_vImageInfo,
                m_poDataManager.getMergeData().m_ImageMinVersion);
    }
    @Override
    public void ImageManagerStop() {
        m_ImageManager.ImageManagerStop();
    }

    @Override
    public ImagePngData GetImagePngData(ImageInfo poInfo) {
        return m_ImageManager.getImageData(poInfo);
    }

    @Override
    public void handleMessage(int what, Object obj) {
         switch (what) {
            case 1:{
                // The bit is subtracted only when it is set; subtracting it while clear would
                // corrupt the other status bits.
                if ((m_nStatus & 4) > 0)
                    m_nStatus -= 4;
                m_bReset = false;
                reNavi = false;
                m_stopLoadroute = false;
                m_bRunning = false;
                break;
            }
            case 2: {
                // Route data arriving after a clear is dropped. The plate number is copied into
                // the request before the merge.
                if (!m_bClear) {
                    m_poVNaviReqInfo.plateNumble = NaviConfigInterface.getInterface().GetSQL_String(NaviConfigInterface.SQL.PlateNumble);
                    m_poDataManager.putNaviMerge(obj, m_poVNaviReqInfo);
                    if ((m_nStatus & 4) > 0)
                        m_nStatus -= 4;
                    setData(m_iPathType);
                }
                break;
            }

            case 4: {
                m_stopLoadroute = false;
                m_bRunning = false;
                break;
            }

            case 5: {
                if ((m_nStatus & 4) > 0)
                    m_nStatus -= 4;
                break;
            }

            case 7: {
                m_bReset = false;
                reNavi = false;
                m_stopLoadroute = false;
                m_bRunning = false;

                if ((m_nStatus & 4) > 0)
                    m_nStatus -= 4;
				// The walk result is kept in m_poWalkMerge only when bit 0x100 is clear, but
				// walkManager is always replaced.
				if ((m_nStatus & 0x100) == 0) {
					m_poDataManager.m_poWalkMerge = (WalkDataManager)obj;//返回的数据保存起来
				}
                m_poDataManager.walkManager = (WalkDataManager)obj;
                VoiceTool.speechTextMerge(m_poDataManager.walkManager, m_poVNaviReqInfo);
				// With bit 0x100 set, the mode becomes 512, the bit is cleared, and walking voice
				// guidance starts directly.
				if ((m_nStatus & 0x100) > 0) {

                        m_nMode = 512;
                        m_nStatus -= 256;
                    if (m_handler != null) {
                        Log.e("WalkDebug", "SUCCESS_WALK_ROUTE ----1 ");

                        m_handler.sendMessage(m_handler.obtainMessage(1280
                                , 1, -1));
                    }
					Log.e("WalkDebug","步行偏航重算 开始导航");
                    StartVoiceWalk();
                } else {
                    m_nUserNaviDestFirst = 0;
                    if (m_handler != null) {
                        Log.e("NaviDebug", " 路线计算成功 执行回调方法");
                        Log.e("WalkDebug", "SUCCESS_WALK_ROUTE ----2 ");
                        m_handler.sendMessage(m_handler.obtainMessage(1280
                                , 1, -1));
                    }
                }
                break;
            }
        }
    }

    /**
     * index is 1-based: index 3 replaces ch[2]. Index 0 or beyond the length throws
     * ArrayIndexOutOfBoundsException.
     */
    public String ResetString(String str,int index,char c) {
        char[] ch=str.toCharArray();
        ch[index-1]=c;
        return new String(ch);
    }

    /**
     * The flags give datatype "001011010011111101", with positions 3, 5, 6, 8, 11-16 and 18 set.
     * m_NaviURL must already exist, and the return value is always null.
     */
    public String getPathType(int type) {
        String value =  "000000000000000000";
        value =  ResetString(value, 3,'1');
        value =  ResetString(value, 5,'1');
        value =  ResetString(value, 6,'1');
        value =  ResetString(value, 8,'1');
        value =  ResetString(value, 18,'1');
        value =  ResetString(value, 11,'1');
        value =  ResetString(value, 12,'1');
        value =  ResetString(value, 13,'1');
        value =  ResetString(value, 14,'1');
        value =  ResetString(value, 15,'1');
        value =  ResetString(value, 16,'1');
        m_NaviURL.put("routebook", "0");
        // Only mode 128 sends navimode "0". For other modes a type-1 request does not update the
        // callback's navi type.
        if (128 == m_nMode) {
            m_NaviURL.put("navimode", "0");
            m_CallBack.setNaviType(1);
        }else {
            m_NaviURL.put("navimode", "1");
            if (type != 1) {
                m_CallBack.setNaviType(2);
            }
        }
        m_NaviURL.put("datatype", value);
        return null;
    }
}
