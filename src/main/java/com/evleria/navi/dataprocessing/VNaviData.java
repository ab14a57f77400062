/*
 * Turns a little-endian binary route packet into in-memory navigation data. The data format
 * version must be set first with VNaviDataVersion, because nearly every optional field is read
 * only above some version. VNaviDataParser reads the header and then hands the rest of the buffer
 * to RouteParser. RouteParser reads each sub-route record, then link coordinate slices, then
 * traffic signs and cameras. Stop() sets a flag that is checked between steps to abandon a parse,
 * and m_DataCorrect becomes true only when a full pass ends. Parse errors are posted to the
 * Android Handler as NAVI_PATHFIND_ERROR, and VNaviDataCalculateDistance later builds per-point
 * distances to the end from the parsed coordinates.
 */
package com.evleria.navi.dataprocessing;

import android.annotation.SuppressLint;
import android.os.Handler;

import com.evleria.NaviManager;
import com.evleria.navi.VNInterface;
import com.evleria.navi.image.ImageInfo;
import com.evleria.navi.image.ImageTools;
import com.evleria.navi.log.VLogInterface;
import com.evleria.navi.newClass.LinkParameters;
import com.evleria.navi.pub.ByteBuffer;
import com.evleria.navi.pub.ByteOrder;
import com.evleria.navi.pub.CamPoint;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.navi.pub.PointToCityInfo;
import com.evleria.navi.pub.RoundaboutItem;
import com.evleria.navi.pub.TrfcSignInfo;
import com.evleria.navi.pub.VNaviReqInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Holds the parsed route: its header counts, the coordinate array shared by every sub-route,
 * per-sub-route Route objects, and lists that gather link, image, city, sign and camera data.
 */
public class VNaviData
{
    /**
     * Request passed to the constructor; VNaviDataFree sets it back to null.
     */
    private VNaviReqInfo m_pReqInfo; //数据请求信息
    /**
     * Route state byte, read right after the length short in the header.
     */
    byte m_nDataType; //数据类型
    /**
     * Number of sub-route records RouteParser expects, read as an unsigned 16-bit value
     * (0..65535).
     */
    public int m_nSubNum; //sub waynum
    /**
     * Header point count; the coordinate array is allocated with one extra slot.
     */
    public int m_nPointsNum; //点个数
    /**
     * Set from the header, then replaced by the summed segment length when
     * VNaviDataCalculateDistance succeeds.
     */
    public int m_nDistance; //长度

    /**
     * Bounding box of all parsed points; RouteParser clears it and then passes each point to all
     * four bound setters.
     */
    public RectPoint m_pRect;
    public int m_nDisLeft; //剩余长度
    /**
     * Count of names read by VNaviRouteNameParser.
     */
    private int m_pNameLength = 0;
    /**
     * Running counter used to number road-name voice ids from 20000; neither VNaviDataFree nor the
     * parsers reset it, so numbering continues across parses on the same object.
     */
    private int m_pNameID = 0;
    /**
     * Write position in m_pIntName shared by every sub-route record of a parse.
     */
    private int m_pNameIndex = 0;
    private int m_markRouteName = 0;
    /**
     * Route points in packet order; each Route refers to its points by index range into this
     * array.
     */
    public GemoPoint[] m_pCoordinates = null;
    /**
     * One Route per sub-route record that parsed without an exception.
     */
    public Vector<Route> m_vSubWay = null;

    /**
     * Next-road names, sized from the RouteParser header (version 1.2 and up) or filled by
     * VNaviRouteNameParser.
     */
    public String[] m_pIntName = null; //下一路街名
    /**
     * Entry i is the distance from point i to the last point, built by VNaviDataCalculateDistance.
     */
    public int[] m_pCurToEndDis = null;
    /**
     * The constructor allocates 11 slots; VNaviDataFree sets it to null.
     */
    public int[] m_pnAheadSoundList = null;
    /**
     * Number of ahead-voice strings in the header, read as a signed byte.
     */
    public byte m_nAheadVoiceLength;
    /**
     * Receives NAVI_PATHFIND_ERROR messages when parsing fails.
     */
    private Handler m_handler = null;

    /**
     * One entry per link; RouteParser later fills each with the x/y values of its point range.
     */
    public List<LinkParameters> m_LinkParameters = null;

    public boolean m_bVoiceReady = false;

    /**
     * Comma-joined original sound strings whose code was above 1000, with m_routeNameNum counting
     * them.
     */
    public String m_routeNameID = null;
    public int m_routeNameNum = 0;

    /**
     * Every city record of the route; the same objects are also attached to their Route.
     */
    public Vector<PointToCityInfo> m_vLinkCityData = null;

    //交通灯标志数据区
    public Vector<TrfcSignInfo> m_vTrfSignInfoData = null;

    /**
     * Cameras whose position index maps to a parsed point and that carry at least one sound.
     */
    public Vector<CamPoint> m_vCamInfoData = null;

    /**
     * Junction image descriptors, one for each sub-route whose image info is not empty, in record
     * order.
     */
    public Vector<ImageInfo> m_vImageInfo = null;

    /**
     * Scheme id and scheme saved by setPreNaviConfig(true) and restored by
     * setPreNaviConfig(false).
     */
    private int m_nPreNaviSchemeID;
    private int m_nPreNaviScheme; //偏航前路径策略

    private int m_nNaviSchemeID;
    private int m_nPathScheme; //当前路径策略

    /**
     * Image length short read in the RouteParser header from version 1.4.
     */
    private short m_nImageLength;

    /**
     * Positive via values in record order; the array grows one slot at a time and m_iViaSize holds
     * how many are set.
     */
    public int[] m_iViaIndex = null;
    public int m_iViaSize = 0;

    /**
     * Read as an int from version 2.8.
     */
    public int m_ImageMinVersion = 0;

    /**
     * Sum of the per-sub-route times read from version 1.4.
     */
    int m_NaviTime = 0;  //路径剩余时间	Math需要
    /**
     * Set false on entry to VNaviDataParser and true only at the end of a RouteParser pass that
     * was not stopped or aborted.
     */
    boolean m_DataCorrect = false;

    /**
     * Besides the flag, also requires nonzero point and sub-route counts and non-null arrays, so
     * data released by VNaviDataFree reads as incorrect.
     */
    public boolean getDataCorrect() {
        return (m_nPointsNum != 0 && m_pCoordinates != null && m_nSubNum != 0 && m_vSubWay != null) ? m_DataCorrect : false;
    }


    public GemoPoint[] point = null;
    /**
     * Cancel flag checked between parse steps; it is never cleared after the constructor.
     */
    boolean m_Stop = false; //取消路径计算
    int time = 0;

    public boolean getStop() {
        return m_Stop;
    }

    /**
     * Once set, VNaviDataParser returns at its next check and leaves partly parsed data with
     * m_DataCorrect false.
     */
    public void Stop() {
        m_Stop = true;
    }

    /**
     * Drops the arrays, frees each Route and resets the counters. The collections
     * m_LinkParameters, m_vImageInfo, m_vLinkCityData, m_vTrfSignInfoData, m_vCamInfoData and
     * m_pIntName are left as they are, and so are m_Stop and m_DataCorrect.
     */
    public void VNaviDataFree() { //释放方法
        int i = 0;
        if (m_pCoordinates != null) {
            m_pCoordinates = null;
        }
        if (m_pCurToEndDis != null) {
            m_pCurToEndDis = null;
        }
        if (m_pnAheadSoundList != null) {
            m_pnAheadSoundList = null;
        }
        // The route list is cleared and released only when m_nSubNum is positive; with a zero
        // count an existing list is kept.
        if (m_nSubNum > 0 && m_vSubWay != null) {
            for (i = 0, m_vSubWay.size(); i < m_vSubWay.size(); i++) {
                Route tmp = m_vSubWay.get(i);
                if (tmp != null) {
                    tmp.RouteFree();
                }
            }
            m_vSubWay.clear();
            m_vSubWay = null;
        }
        m_NaviTime = 0;
        m_pReqInfo = null;
        m_nDataType = 0;
        m_nSubNum = 0;
        m_nPointsNum = 0;
        m_nDistance = 0;
        m_routeNameID = null;
        m_routeNameNum = 0;
        m_nDisLeft = 0;
        m_nAheadVoiceLength = 0;
        m_bVoiceReady = false;
        m_iViaIndex = null;
        m_iViaSize = 0;

    }

    // 返回当前点距离终点的距离
    public int VNaviDataCalculateDistance() {
        // Walks the points from last to first, summing the distance of each segment, and records
        // the running total at each index. It returns 0 on success and -1 when there is too little
        // data.
        int fRoadDist = 0;
        int ret = -1;

        // At least two points are needed to form a segment.
        if (m_nPointsNum < 2 || m_pCoordinates == null) {
            return ret;
        }

        // The array has one slot more than there are points; that last slot stays 0.
        int[] pCurToEndDis = new int[m_nPointsNum + 1];
        if (pCurToEndDis == null) {
            return ret;
        }

        double[] nPntDistTemp = {0.0};

        int nStartPos = 0;

        float fDx = 0.0f;
        float fDy = 0.0f;

        // A null last point can happen when fewer points were parsed than the header count.
        if (m_pCoordinates[m_nPointsNum - 1] == null) {
            return ret;
        }

        fDy = m_pCoordinates[m_nPointsNum - 1].y;
        fDx = m_pCoordinates[m_nPointsNum - 1].x;


        // Example with three points where p0→p1 is 100 and p1→p2 is 50: dis[2]=0, then dis[1]=50,
        // then after the loop dis[0]=150, and m_nDistance=150.
        nStartPos = m_nPointsNum - 1;

        while (nStartPos > 0) {

            pCurToEndDis[nStartPos] = fRoadDist;

            if (m_pCoordinates == null) {
                return ret;
            }
            float fNextDy = m_pCoordinates[nStartPos - 1].y;
            float fNextDx = m_pCoordinates[nStartPos - 1].x;
            // Coordinates are cast to int for the distance call, and the result is truncated to
            // int each time it is added, so fractions are lost per segment.
            nPntDistTemp[0] = GisToolSet.GetLonLatDist((int) fDx, (int) fDy, (int) fNextDx, (int) fNextDy);
            fRoadDist = (int) (fRoadDist + nPntDistTemp[0]);

            nStartPos--;
            fDx = fNextDx;
            fDy = fNextDy;
        }
        pCurToEndDis[nStartPos] = fRoadDist;
        // Overwrites the distance read from the packet header.
        m_nDistance = fRoadDist;

        if (m_pCurToEndDis != null) {
            m_pCurToEndDis = null;
        }

        m_pCurToEndDis = pCurToEndDis;
        if (m_pCurToEndDis != null) {
            ret = 0;
        } else {
            ret = -1;
        }

        return ret;

    }

    /**
     * Resets every field and allocates the bounding rectangle, an 11-slot ahead-sound array and
     * the link list. m_ndataVersion stays 0 until VNaviDataVersion is called.
     */
    @SuppressLint("UseSparseArrays")
    public VNaviData(VNaviReqInfo pReqInfo, Handler handler) {


        // 成员变量首先全部初始化

        m_Stop = false;
        m_pRect = new RectPoint();
        m_iViaIndex = null;
        m_iViaSize = 0;

        m_pReqInfo = pReqInfo;
        m_nDataType = 0;
        m_nSubNum = 0;
        m_nPointsNum = 0;
        m_nDistance = 0;
        m_pCoordinates = null;

        m_routeNameID = null;
        m_routeNameNum = 0;

        m_pCurToEndDis = null;
        m_nDisLeft = 0;
        m_vSubWay = null;
        m_nAheadVoiceLength = 0;
        m_pnAheadSoundList = new int[11];
        m_bVoiceReady = false;

        m_handler = handler;
        m_NaviTime = 0;  //路径剩余时间    Math需要
        m_LinkParameters = new ArrayList<LinkParameters>(8);
    }

    /**
     * Reads the header in this order: length short, state byte, distance int, sub-route count
     * short, point count short, ahead-voice count byte followed by the voice strings. It then
     * allocates the coordinates and passes the same buffer, positioned after the header, to
     * RouteParser.
     */
    public void VNaviDataParser(ByteBuffer pData) {
        // Cleared first so that any early return leaves the data marked incorrect.
        m_DataCorrect = false;
        if (m_Stop) { //Math需要的停止标识符
            NaviManager.getInstance().writeNaviPathLog("VNaviData toMath VNaviDataParser No.1 ");
            return;
        }
        if (pData == null) {
            NaviManager.getInstance().writeNaviPathLog("VNaviData toMath VNaviDataParser No.2 ");
            return;
        }

        m_NaviTime = 0;

        // The length short is read only to advance past it.
        pData.getShort();// 长度，暂时不用
        m_nDataType = (byte) pData.get(); //路径状态

        m_nDistance = pData.getInt(); // 距离

        m_nSubNum = pData.getShort();
        // Turns the signed short into an unsigned count, e.g. a raw -1 becomes 65535.
        if (m_nSubNum < 0) {
            m_nSubNum = m_nSubNum & 0xffff;
        }

        // 点个数
        m_nPointsNum = pData.getShort();
        if (m_nPointsNum < 0) {
            m_nPointsNum = m_nPointsNum & 0xffff;
        }

        //语音
        m_nAheadVoiceLength = (byte) pData.get();
        try {
            String[] szSound = null;
            if (m_nAheadVoiceLength > 0) {
                szSound = new String[m_nAheadVoiceLength];
                // Each voice entry is a length byte followed by that many UTF-8 bytes; a length of
                // zero or less consumes only the length byte.
                for (int i = 0; i < m_nAheadVoiceLength; i++) {
                    int tempint = pData.get();
                    if (tempint > 0) {
                        szSound[i] = new String(pData.array(), pData.offset(), tempint, "UTF-8");
                        pData.skip(tempint);
                    }
                }
            }
            if (m_Stop) { //Math需要的停止标识符	线程->点个数模块之前
                NaviManager.getInstance().writeNaviPathLog("VNaviData toMath VNaviDataParser No.3 ");
                return;
            }
        } catch (Exception e) {
            NaviManager.getInstance().writeNaviPathLog("VNaviData toMath VNaviDataParser No.4 ");
            if (!m_Stop) {
                m_vSubWay = null;
                m_pCoordinates = null;
                m_pIntName = null;
                e.printStackTrace();
            }
            return;
        }

        // 坐标个数
        if (m_Stop) { //Math需要的停止标识符  线程->申请空间模块之前
            NaviManager.getInstance().writeNaviPathLog("VNaviData toMath VNaviDataParser No.5 ");
            return;
        }
        // When the point count is zero, any earlier coordinate array is kept.
        if (m_nPointsNum > 0) {
            m_pCoordinates = new GemoPoint[m_nPointsNum + 1];
            if (m_pCoordinates == null) {
                NaviManager.getInstance().writeNaviPathLog("VNaviData toMath VNaviDataParser No.6 ");
                return;
            }
        }

        if (m_Stop) {//Math需要的停止标识符  子路径模块之前
            NaviManager.getInstance().writeNaviPathLog("VNaviData toMath VNaviDataParser No.7 ");
            return;
        }
        if (m_nSubNum > 0) {
            // An existing list is kept, and RouteParser appends its new routes after any entries
            // already in it.
            if (m_vSubWay == null) {
                m_vSubWay = new Vector<Route>(8, 4);
                if (m_vSubWay == null) {
                    NaviManager.getInstance().writeNaviPathLog("VNaviData toMath VNaviDataParser No.8 ");
                    return;
                }
            }
            // 子路径
            if (m_Stop) {//Math需要的停止标识符  线程->子路径赋值模块之前
                NaviManager.getInstance().writeNaviPathLog("VNaviData toMath VNaviDataParser No.9 ");
                return;
            }
            // Consumes the rest of the buffer; m_DataCorrect is set there, not here.
            RouteParser(pData);
        }
    }

    /**
     * Reads the body header (name count, image length, image min version, base lon/lat, each by
     * version), then m_nSubNum sub-route records. Next it fills the link coordinate slices, and at
     * version 1.7 and up it reads traffic signs and cameras. Any exception inside a record drops
     * the parsed data and posts a path-find error.
     */
    public void RouteParser(ByteBuffer pData) {
        if (m_Stop) {
            NaviManager.getInstance().writeNaviPathLog("VNaviData toMath RouteParser No.1 ");
            return;
        }
        // Via data is rebuilt on every pass.
        m_iViaSize = 0;
        m_iViaIndex = null;
        if (pData == null) { //安全
            NaviManager.getInstance().writeNaviPathLog("VNaviData toMath RouteParser No.2 ");
            return;
        }

        if (m_Stop) {  //Math需要的停止标识符
            NaviManager.getInstance().writeNaviPathLog("VNaviData toMath RouteParser No.3 ");
            return;
        }
        // 路名
        if (m_ndataVersion > 1.2) {
            // Above 1.2 the name count is an unsigned short, at exactly 1.2 it is an unsigned
            // byte, and below 1.2 m_pIntName is left unchanged.
            int nLenTemp = pData.getShort();
            if (nLenTemp < 0) {
                nLenTemp = nLenTemp & 0xffff;
            }
            if (nLenTemp >= 0) {
                m_pIntName = new String[nLenTemp];
            } else {
                m_pIntName = new String[0];
            }
        } else if (m_ndataVersion == 1.2) {
            int nLenTemp = pData.get();
            if (nLenTemp < 0) {
                nLenTemp = nLenTemp & 0xff;
            }
            if (nLenTemp >= 0) {
                m_pIntName = new String[nLenTemp];
            } else {
                m_pIntName = new String[0];
            }
        }

        //file
        if (m_ndataVersion >= 1.4) {
            // The image vector is created once and kept across passes.
            m_nImageLength = (short) pData.getShort();
            if (m_vImageInfo == null) {
                m_vImageInfo = new Vector<ImageInfo>(4, 2);
            }
        }


        if (m_Stop) {
            return;  //Math需要的停止标识符
        }
        if (m_ndataVersion >= 2.8) {
            m_ImageMinVersion = pData.getInt();
        }


        int lon = 0;
        int lat = 0;

        // From 2.4 coordinates are deltas, and this pair is the starting value they are added to.
        if (m_ndataVersion - 2.4 >= 0) {
            lon = pData.getInt();
            lat = pData.getInt();
        }

        // Cleared before any point is added, so the box covers only this pass.
        m_pRect.clearData();
        if (m_Stop) {//Math需要的停止标识符
            return;
        }

        // Point index running across all sub-routes, so each route's points follow the previous
        // route's points in m_pCoordinates.
        int nPtIndex = 0;
        int fLon = 0;
        int fLat = 0;

        // Last known road name, reused when a name length of -1 is read.
        String getNextRoadName = null;

        VLogInterface.getInterface().LogAdd_GPS("New Line");

        // Sequential index given to each stored ImageInfo and to its Route.
        int nImageIndex = 0;

        for (int nSubRoute = 0; nSubRoute < m_nSubNum; nSubRoute++) {
            if (m_Stop) {
                return;
            }
            // The route is added to m_vSubWay only after its whole record is read.
            Route pRoute = new Route();

            try {

                // 填充子路径
                int iLinkNum = pData.getShort();
                if (iLinkNum < 0) {
                    iLinkNum = iLinkNum & 0xffff;
                }

                int iStart = 0;
                int iEnd = 0;

                int iMapID = 0;
                int iLinkID = 0;
                int iLocal = 0;
                int iTmcCode = 0;

                // A positive length reads the name and remembers it; -1 reuses the remembered
                // name; any other value, such as 0 or -5, sets null and forgets it.
                byte nLenTemp = pData.getByte();
                if (nLenTemp > 0) {
                    pRoute.m_paeName = new String(pData.array(), pData.offset(), nLenTemp, "UTF-8");

                    pData.skip(nLenTemp);

                    getNextRoadName = pRoute.m_paeName;
                } else if (nLenTemp == -1){
                    pRoute.m_paeName = getNextRoadName;
                } else {
                    pRoute.m_paeName = null;
                    getNextRoadName = null;
                }

                if (m_Stop) {
                    return;
                }

                // From 1.3 the record carries its point range, map id and link id as unsigned
                // shorts and an int; from 3.0 it also has a local int and a TMC short.
                if (m_ndataVersion >= 1.3) {

                    iStart = pData.getShort();
                    if (iStart < 0) {
                        iStart = iStart & 0xffff;
                    }

                    iEnd = pData.getShort();
                    if (iEnd < 0) {
                        iEnd = iEnd & 0xffff;
                    }

                    iMapID = pData.getInt();
                    iLinkID = pData.getShort();
                    if (iLinkID < 0) {
                        iLinkID = iLinkID & 0xffff;
                    }
                    if (m_ndataVersion >= 3.0) {
                        iLocal = pData.getInt();
                        iTmcCode = pData.getShort();
                    }
                }
                if (m_Stop) {
                    return;
                }
                // From 1.1 a name segment list follows, with its count as an unsigned short from
                // 1.4 and an unsigned byte before that.
                if (m_ndataVersion >= 1.1) {
                    int iSize = 0;
                    if (m_ndataVersion >= 1.4) {
                        iSize = pData.getShort();
                        if (iSize < 0) {
                            iSize = iSize & 0xffff;
                        }
                    } else {
                        iSize = pData.get();
                        if (iSize < 0) {
                            iSize = iSize & 0xff;
                        }
                    }

                    pRoute.m_nRouteNameLinkLength = iSize;
                    if (iSize > 0) {
                        pRoute.m_nRouteNameDataList = new RouteNameData[iSize];
                        for (int i = 0; i < iSize; i++) {
                            // Each segment is a name length byte and name, start and end point
                            // shorts, and from 1.3 its own link fields.
                            int temp = pData.get();
                            pRoute.m_nRouteNameDataList[i] = new RouteNameData();
                            if (temp > 0) {
                                String ParamsName = new String(pData.array(), pData.offset(), temp, "UTF-8");
                                // An empty name or the literal text "null" takes the carried name
                                // instead.
                                if (ParamsName == null || ParamsName.equals("") || ParamsName.equals("null")) {
                                    pRoute.m_nRouteNameDataList[i].m_nRouteName = getNextRoadName;
                                } else {
                                    pRoute.m_nRouteNameDataList[i].m_nRouteName = ParamsName;
                                }

                                pData.skip(temp);

                                getNextRoadName = pRoute.m_nRouteNameDataList[i].m_nRouteName;
                            } else  if (temp == -1){
                                pRoute.m_nRouteNameDataList[i].m_nRouteName = getNextRoadName;
                            } else {
                                pRoute.m_nRouteNameDataList[i].m_nRouteName = null;
                                getNextRoadName = null;
                            }
                            // Segment start and end are unsigned point indexes.
                            pRoute.m_nRouteNameDataList[i].m_nStartPosID = pData.getShort();
                            pRoute.m_nRouteNameDataList[i].m_nEndPosID = pData.getShort();
                            if (pRoute.m_nRouteNameDataList[i].m_nStartPosID < 0) {
                                pRoute.m_nRouteNameDataList[i].m_nStartPosID = pRoute.m_nRouteNameDataList[i].m_nStartPosID & 0xffff;
                            }
                            if (pRoute.m_nRouteNameDataList[i].m_nEndPosID < 0) {
                                pRoute.m_nRouteNameDataList[i].m_nEndPosID = pRoute.m_nRouteNameDataList[i].m_nEndPosID & 0xffff;
                            }

                            if (m_ndataVersion >= 1.3) {
                                int mapID = pData.getInt();
                                int linkID = pData.getShort();
                                if (linkID < 0) {
                                    linkID = linkID & 0xffff;
                                }
                                LinkParameters lPms = new LinkParameters();
                                lPms.m_nMapID = mapID;
                                lPms.m_nLinkID = linkID;
                                if (m_ndataVersion >= 3.0) {
                                    lPms.m_iLocal = pData.getInt();
                                    lPms.m_iTmcCode = (short) pData.getShort();
                                }
                                // The link takes the segment's point range; its x/y arrays are
                                // filled after all records are read.
                                lPms.m_iStart = pRoute.m_nRouteNameDataList[i].m_nStartPosID;
                                lPms.m_iEnd = pRoute.m_nRouteNameDataList[i].m_nEndPosID;
                                m_LinkParameters.add(lPms);
                            }
                        }
                    } else {
                        // With no segments, one segment is made from the record's own name, range
                        // and link fields.
                        if (iSize == 0) {
                            pRoute.m_nRouteNameLinkLength = 1;
                            pRoute.m_nRouteNameDataList = new RouteNameData[1];
                            pRoute.m_nRouteNameDataList[0] = new RouteNameData();
                            pRoute.m_nRouteNameDataList[0].m_nRouteName = pRoute.m_paeName;
                            pRoute.m_nRouteNameDataList[0].m_nStartPosID = iStart;
                            pRoute.m_nRouteNameDataList[0].m_nEndPosID = iEnd;

                            if (m_ndataVersion >= 1.3) {
                                LinkParameters lPms = new LinkParameters();
                                lPms.m_nMapID = iMapID;
                                lPms.m_nLinkID = iLinkID;
                                lPms.m_iLocal = iLocal;
                                lPms.m_iTmcCode = (short) iTmcCode;
                                lPms.m_iStart = iStart;
                                lPms.m_iEnd = iEnd;
                                m_LinkParameters.add(lPms);
                            }
                        }
                    }
                } else {
                    // Before 1.1 there is no segment list, so the single segment is built the same
                    // way.
                    pRoute.m_nRouteNameLinkLength = 1;
                    pRoute.m_nRouteNameDataList = new RouteNameData[1];
                    pRoute.m_nRouteNameDataList[0] = new RouteNameData();
                    pRoute.m_nRouteNameDataList[0].m_nRouteName = pRoute.m_paeName;
                    pRoute.m_nRouteNameDataList[0].m_nStartPosID = iStart;
                    pRoute.m_nRouteNameDataList[0].m_nEndPosID = iEnd;

                    if (m_ndataVersion >= 1.3) {
                        LinkParameters lPms = new LinkParameters();
                        lPms.m_nMapID = iMapID;
                        lPms.m_nLinkID = iLinkID;
                        lPms.m_iLocal = iLocal;
                        lPms.m_iTmcCode = (short) iTmcCode;
                        lPms.m_iStart = iStart;
                        lPms.m_iEnd = iEnd;
                        m_LinkParameters.add(lPms);
                    }
                }
                if (m_Stop) {
                    return;
                }

                // These fields are read in a fixed order by version: arrow id from 3.3, property
                // from 1.0, kind from 1.5, direction from 1.8.
                if (m_ndataVersion >= 3.3) {
                    pRoute.m_ArrowID = (short) pData.getShort(); // 2
                }
                if (m_ndataVersion >= 1.0) {
                    pRoute.m_iProperty = (short) pData.getShort(); // 2
                }
                if (m_ndataVersion >= 1.5) {
                    pRoute.m_iKind = (short) pData.getShort();     // 2
                }
                if (m_ndataVersion >= 1.8) {
                    pRoute.m_iDirection = (byte) pData.get();      // 1
                }
                if (m_ndataVersion >= 1.8) {
                    // Example: vias 5 and then 8 give [5] with size 1, then copyOf to length 2 and
                    // [5, 8] with size 2; zero or negative values are stored on the Route only.
                    short tmp = (short) pData.getShort();

                    pRoute.m_iViaHave = tmp;

                    // Allocated with one slot the first time so the growth check below has an
                    // array to compare against.
                    if (m_iViaIndex == null) {
                        m_iViaIndex = new int[1];
                    }

                    if (tmp > 0) {
                        if (m_iViaSize >= m_iViaIndex.length) {
                            m_iViaIndex = Arrays.copyOf(m_iViaIndex, m_iViaSize + 1);
                        }
                        m_iViaIndex[m_iViaSize] = tmp;
                        m_iViaSize++;
                    }
                }

                if (m_Stop) {
                    return;
                }

                if (m_ndataVersion >= 2.1) {
                    // The roundabout count is a signed byte; each item is a number byte and a
                    // point index int.
                    byte iRouteabountLength = (byte) pData.get();         // 1

                    if (iRouteabountLength > 0) {
                        pRoute.m_Roundabout = new ArrayList<RoundaboutItem>();
                    }
                    for (int i = 0; i < iRouteabountLength; i++) {
                        RoundaboutItem pRoundabout = new RoundaboutItem();
                        pRoundabout.m_RouteaboutNum = pData.get();    // 1
                        pRoundabout.m_RouteaboutPointIndex = pData.getInt();
                        pRoute.m_Roundabout.add(pRoundabout);
                    }
                }

                // Camera index lists exist only for versions from 1.6 up to but not including 1.7.
                if (m_ndataVersion >= 1.6 && m_ndataVersion < 1.7) {
                    int iCameraLength = pData.get();

                    if (iCameraLength > 0) {
                        pRoute.m_isCamera = true;

                        for (int i = 0; i < iCameraLength; i++) {
                            int iIndex = pData.getInt();

                            pRoute.m_lCameraIndex.add(iIndex);
                        }
                    } else {
                        pRoute.m_isCamera = false;
                    }
                }

                // Unsigned point count for this sub-route.
                int iPointCount = pData.getShort();
                if (iPointCount < 0) {
                    iPointCount = iPointCount & 0xffff;
                }

                if (iPointCount > 0) {
                    // m_nStartPoint is the first index and m_nEndPoint is one past the last index
                    // of this route's points.
                    pRoute.m_nStartPoint = nPtIndex;

                    for (int i = 0; i < iPointCount; i++) {
                        fLon = pData.getInt();
                        fLat = pData.getInt();

                        // 2.4 及以上版本坐标为相对上一点的增量
                        if (m_ndataVersion - 2.4 >= 0) {
                            // Example: base lon 1000 with deltas 5 and then -2 gives 1005 and then
                            // 1003; each result becomes the base for the next point.
                            fLon += lon;
                            fLat += lat;
                            lon = fLon;
                            lat = fLat;
                        }

                        // More points than the array holds makes this write throw, which the catch
                        // below reports as a path-find error.
                        m_pCoordinates[nPtIndex] = new GemoPoint();
                        m_pCoordinates[nPtIndex].x = fLon;
                        m_pCoordinates[nPtIndex].y = fLat;
                        m_pRect.setM_RectMinLon(m_pCoordinates[nPtIndex].x);
                        m_pRect.setM_RectMinLat(m_pCoordinates[nPtIndex].y);
                        m_pRect.setM_RectMaxLon(m_pCoordinates[nPtIndex].x);
                        m_pRect.setM_RectMaxLat(m_pCoordinates[nPtIndex].y);
                        nPtIndex++;
                    }

                    pRoute.m_nEndPoint = nPtIndex;

                }

                if (m_Stop) {
                    return;
                }

                // The icon id is a short from 1.8 and a single byte before that.
                if (m_ndataVersion >= 1.8) {
                    pRoute.m_nIconID = pData.getShort();
                } else {
                    pRoute.m_nIconID = pData.get();			// icon
                }

                // From 1.4 the record carries a background name and an arrow name, each as a
                // length byte plus UTF-8 bytes where 0 means none, followed by a time int.
                ImageInfo imginfo = new ImageInfo();
                if (m_ndataVersion >= 1.4) {
                    int iCameraLength = 0;

                    iCameraLength = pData.get();
                    if (iCameraLength == 0) {
                        imginfo.m_BG = null;
                    } else {
                        imginfo.m_BG = new String(pData.array(), pData.offset(), iCameraLength, "UTF-8");

                        pData.skip(iCameraLength);
                    }

                    iCameraLength = pData.get();
                    if (iCameraLength == 0) {
                        imginfo.m_Arrow = null;
                    } else {
                        imginfo.m_Arrow = new String(pData.array(), pData.offset(), iCameraLength, "UTF-8");

                        pData.skip(iCameraLength);
                    }

                    // Adds to the route-wide remaining time.
                    pRoute.m_NaviTime = pData.getInt();
                    m_NaviTime += pRoute.m_NaviTime;
                }

                if (m_Stop) {
                    return;
                }

                //SID
                if (m_ndataVersion >= 2.6) {
                    // City code for the image, read from 2.6.
                    imginfo.cityCode = pData.getInt();
                }

                // Only image info that isn't empty is stored, and only then does the image index
                // advance.
                if (imginfo.isNULL() == false) {
                    imginfo.m_Type = ImageTools.getFileType(imginfo);
                    imginfo.m_Index = nImageIndex;

                    pRoute.m_iImageIndex = nImageIndex;
                    m_vImageInfo.add(imginfo);
                    nImageIndex++;
                }
                if (m_Stop) {
                    return;
                }

                if (m_ndataVersion >= 1.5) {
                    //city
                    int iCityNum = 0;

                    // City records from 1.5: a count byte, then for each record a point id int and
                    // four levels (district, city, province, country). Each level has a presence
                    // byte, and when present two ints and an optional name follow.
                    iCityNum = pData.get();
                    for (int i = 0; i < iCityNum; i++) {
                        int linkID = -1;
                        linkID = pData.getInt();

                        PointToCityInfo pLinkCityInfo = new PointToCityInfo();
                        pLinkCityInfo.m_nPointID = linkID;

                        //区县
                        int iTemp = pData.get();
                        // An absent level gets code and type -1 and a null name.
                        if (iTemp == 0) {
                            pLinkCityInfo.m_iCityCode_Distric = -1;
                            pLinkCityInfo.m_iCityType_Distric = -1;
                            pLinkCityInfo.m_sCityName_Distric = null;
                        } else {
                            pLinkCityInfo.m_iCityCode_Distric = pData.getInt();
                            pLinkCityInfo.m_iCityType_Distric = pData.getInt();
                            iTemp = pData.get();
                            if (iTemp != 0) {
                                pLinkCityInfo.m_sCityName_Distric = new String(pData.array(), pData.offset(), iTemp, "UTF-8");
                                pData.skip(iTemp);
                            }
                        }

                        //城市
                        iTemp = pData.get();
                        if (iTemp == 0) {
                            pLinkCityInfo.m_iCityCode_City = -1;
                            pLinkCityInfo.m_iCityType_City = -1;
                            pLinkCityInfo.m_sCityName_City = null;
                        } else {
                            pLinkCityInfo.m_iCityCode_City = pData.getInt();
                            pLinkCityInfo.m_iCityType_City = pData.getInt();
                            iTemp = pData.get();
                            if (iTemp != 0) {
                                pLinkCityInfo.m_sCityName_City = new String(pData.array(), pData.offset(), iTemp, "UTF-8");
                                pData.skip(iTemp);
                            }
                        }
                        //省份
                        iTemp = pData.get();
                        if (iTemp == 0) {
                            pLinkCityInfo.m_iCityCode_Prov = -1;
                            pLinkCityInfo.m_iCityType_Prov = -1;
                            pLinkCityInfo.m_sCityName_Prov = null;
                        } else {
                            pLinkCityInfo.m_iCityCode_Prov = pData.getInt();
                            pLinkCityInfo.m_iCityType_Prov = pData.getInt();
                            iTemp = pData.get();
                            if (iTemp != 0) {
                                pLinkCityInfo.m_sCityName_Prov = new String(pData.array(), pData.offset(), iTemp, "UTF-8");
                                pData.skip(iTemp);
                            }
                        }

                        //国家
                        iTemp = pData.get();
                        if (iTemp == 0) {
                            pLinkCityInfo.m_iCityCode_Country = -1;
                            pLinkCityInfo.m_iCityType_Country = -1;
                            pLinkCityInfo.m_sCityName_Country = null;
                        } else {
                            pLinkCityInfo.m_iCityCode_Country = pData.getInt();
                            pLinkCityInfo.m_iCityType_Country = pData.getInt();
                            iTemp = pData.get();
                            if (iTemp != 0) {
                                pLinkCityInfo.m_sCityName_Country = new String(pData.array(), pData.offset(), iTemp, "UTF-8");
                                pData.skip(iTemp);
                            }
                        }

                        // The same city object goes into the route's list and into the route-wide
                        // vector.
                        if (pRoute.m_nCityInfo == null) {
                            pRoute.m_nCityInfo = new ArrayList<PointToCityInfo>();
                        }

                        pRoute.m_nCityInfo.add(pLinkCityInfo);

                        if (m_vLinkCityData == null) {
                            m_vLinkCityData = new Vector<PointToCityInfo>(8, 4);
                        }

                        m_vLinkCityData.add(pLinkCityInfo);

                    }
                }

                if (m_Stop) {
                    return;
                }

                if (m_ndataVersion >= 3.1) {
                    // From 3.1 a zero flag byte sets m_ThenNotMerge to true, and any other value
                    // sets it to false.
                    byte mergedFlag = (byte) pData.get();
                    if (mergedFlag == 0) {
                        pRoute.m_ThenNotMerge = true;
                    } else {
                        pRoute.m_ThenNotMerge = false;
                    }
                }

                // Count of sound strings for this route, as a signed byte; zero or negative means
                // none.
                byte temp = (byte) pData.get();

                if (m_Stop) {
                    return;
                }

                pRoute.m_nLength = temp;
                if (temp > 0) {
                    String[] pSound = new String[temp];
                    int nCount = 0;
                    if (nSubRoute < m_nSubNum) {
                        boolean isLeaving = false;
                        boolean isNoName = false;
                        for (int i = 0; i < temp; i++) {
                            int temp2 = pData.get();
                            if (temp2 > 0) {
                                pSound[i] = new String(pData.array(), pData.offset(), temp2, "UTF-8");

                                pData.skip(temp2);
                                try {
                                    // Each sound is a decimal string; text that won't parse leaves
                                    // the slot unchanged and the loop goes on.
                                    pRoute.m_pSoundList[i] = Integer.parseInt(pSound[i]);
                                    // A 209 or 77 met before any 370 sets the turn type to the
                                    // code plus 1000, e.g. 209 gives 1209.
                                    if (pRoute.m_pSoundList[i] == 209 && !isLeaving) {
                                        pRoute.m_bTurnType = pRoute.m_pSoundList[i] + 1000;
                                    } else if (pRoute.m_pSoundList[i] == 77 && !isLeaving) {
                                        pRoute.m_bTurnType = pRoute.m_pSoundList[i] + 1000;
                                    }

                                    // The code 4628464 is stored as 362.
                                    if (pRoute.m_pSoundList[i] == 4628464) {
                                        pRoute.m_pSoundList[i] = 362;
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // After a 370, later 209 or 77 codes no longer set the turn type,
                                // and a loop-leaving index int follows the sound list.
                                if (pRoute.m_pSoundList[i] == 370) {
                                    isLeaving = true;
                                }

                                // 大于 1000 的语音为路名，改为路名语音编号
                                if (pRoute.m_pSoundList[i] > 1000) {
                                    // A code above 1000 becomes 20000 plus the running counter,
                                    // e.g. 20000 and then 20001. The first such code in a route
                                    // becomes its m_nVoiceRoadNameID, and the original string is
                                    // added to m_routeNameID.
                                    pRoute.m_pSoundList[i] = m_pNameID + 20000;
                                    m_pNameID++;

                                    if (!isNoName) {
                                        pRoute.m_nVoiceRoadNameID = pRoute.m_pSoundList[i];
                                        isNoName = true;
                                        nCount++;
                                    }

                                    if (m_routeNameID == null) {
                                        m_routeNameID = pSound[i];
                                        m_routeNameNum++;
                                    } else {
                                        m_routeNameID = m_routeNameID + "," + pSound[i];
                                        m_routeNameNum++;
                                    }
                                }
                            }
                        }

                        if (isLeaving) {
                            pRoute.m_nLoopLeavingIndex = pData.getInt();
                        }

                        nCount++;
                    }
                }
                if (m_Stop) {
                    return;
                }

                if (m_ndataVersion >= 1.2) {
                    // Next-road names from 1.2: a count byte, then each name as a length byte plus
                    // UTF-8 bytes. A name is stored at the shared write position only while that
                    // position fits the array, but the position always advances.
                    int nNameCount = pData.get();

                    String str = null;
                    for (int j = 0; j < nNameCount; j++) {
                        int iTemp = pData.get();

                        str = new String(pData.array(), pData.offset(), iTemp, "UTF-8");

                        pData.skip(iTemp);

                        //m_pNameIndex 超出路名数组范围时不保存
                        if (m_pIntName != null && m_pNameIndex >= 0 && m_pNameIndex < m_pIntName.length) {
                            m_pIntName[m_pNameIndex] = str;
                        }
                        m_pNameIndex++;
                    }
                }
                if (m_Stop) {
                    return;
                }

            } catch (Exception e) {


                // 清空资源
                if (m_vSubWay != null) {
                    // An exception in any record drops routes, signs, coordinates and names, and
                    // stops the pass before links, signs and cameras are read.
                    m_vSubWay.clear();
                    m_vSubWay = null;
                }

                if (m_vTrfSignInfoData != null) {
                    m_vTrfSignInfoData.clear();
                    m_vTrfSignInfoData = null;
                }

                m_pCoordinates = null;
                m_pIntName = null;
                if (!m_Stop) {  //当正常运行时，检查异常
                    m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH, VNInterface.NAVI_PATHFIND_ERROR, -1));
                    e.printStackTrace();
                }
                return;
            }

            // Reached only when the record parsed fully without a stop.
            m_vSubWay.add(pRoute);
        }

        // Copies each link's points into its own x/y arrays. For example, start 3 and end 6 give
        // arrays of length 3 holding points 3, 4 and 5.
        for (int i = 0; i < m_LinkParameters.size(); i++) {
            if (m_Stop) return;

            LinkParameters lPmsTmp = m_LinkParameters.get(i);
            // A null entry ends the copy pass early.
            if (lPmsTmp == null) {
                break;
            }

            // A bad range or missing array posts a path-find error and returns, leaving
            // m_DataCorrect false.
            if (m_pCoordinates == null || lPmsTmp.m_iStart < 0 || lPmsTmp.m_iEnd < lPmsTmp.m_iStart
                    || lPmsTmp.m_iEnd > m_pCoordinates.length) {
                m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH, VNInterface.NAVI_PATHFIND_ERROR, -1));
                return;
            }

            lPmsTmp.m_iX = new int[lPmsTmp.m_iEnd - lPmsTmp.m_iStart];
            lPmsTmp.m_iY = new int[lPmsTmp.m_iEnd - lPmsTmp.m_iStart];
            for (int j = lPmsTmp.m_iStart; j < lPmsTmp.m_iEnd; j++) {
                if (m_pCoordinates[j] == null) {
                    m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH, VNInterface.NAVI_PATHFIND_ERROR, -1));
                    return;
                }
                lPmsTmp.m_iX[j - lPmsTmp.m_iStart] = m_pCoordinates[j].x;
                lPmsTmp.m_iY[j - lPmsTmp.m_iStart] = m_pCoordinates[j].y;
            }
        }
        if (m_Stop) return;

        //交通标志
        if (m_ndataVersion >= 1.7) {
            // Traffic signs: a count short, then each sign as an index int, type byte, valid
            // distance int and previous distance int.
            if (m_vTrfSignInfoData == null) {
                m_vTrfSignInfoData = new Vector<TrfcSignInfo>(8, 4);
            }

            int iSum = pData.getShort();

            for (int i = 0; i < iSum; i++) {
                TrfcSignInfo pTralSignData = new TrfcSignInfo();

                pTralSignData.m_iIndexID = pData.getInt();
                pTralSignData.m_bType = (byte) pData.get();
                pTralSignData.m_iVaildDist = pData.getInt();
                pTralSignData.m_iPreDist = pData.getInt();

                m_vTrfSignInfoData.add(pTralSignData);
            }
            if (m_Stop) return;

            //电子眼
            if (m_vCamInfoData == null) {
                m_vCamInfoData = new Vector<CamPoint>(8, 4);
            }

            // Cameras: a count short, then each camera as a type byte, a point index int and a
            // sound list.
            iSum = pData.getShort();

            String sTemp = null;
            for (int i = 0; i < iSum; i++) {
                CamPoint camPoint = new CamPoint();

                camPoint.m_iType = (byte) pData.get();
                camPoint.m_iPosID = pData.getInt();

                boolean bVaild = false;
                // The position must point to a non-null parsed point and must lie below the last
                // array slot.
                if (m_pCoordinates != null && camPoint.m_iPosID >= 0 && camPoint.m_iPosID < m_pCoordinates.length - 1
                        && m_pCoordinates[camPoint.m_iPosID] != null) {
                    bVaild = true;
                }

                if (bVaild) {
                    camPoint.x = m_pCoordinates[camPoint.m_iPosID].x;
                    camPoint.y = m_pCoordinates[camPoint.m_iPosID].y;
                }

                // A camera with no sounds is skipped even if its position is valid, and its bytes
                // are already consumed.
                int iTmp = pData.get();
                if (iTmp <= 0) {
                    continue;
                }

                camPoint.m_iLength = iTmp;
                camPoint.m_iSoundList = new int[iTmp];

                // Each camera sound is a length byte plus decimal UTF-8 digits; entries that are
                // empty or can't be parsed stay 0.
                for (int j = 0; j < iTmp; j++) {
                    int iCount = pData.get();
                    if (iCount > 0) {
                        try {
                            sTemp = new String(pData.array(), pData.offset(), iCount, "UTF-8");
                            pData.skip(iCount);
                            if (sTemp != null) {
                                camPoint.m_iSoundList[j] = Integer.parseInt(sTemp);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Cameras with invalid positions still consume their bytes but are not kept.
                if (bVaild) {
                    m_vCamInfoData.add(camPoint);
                }
            }
        }

        if (m_Stop) {
            return;
        }

        // Reached only when every record, link and camera step finished without a stop or an early
        // return.
        m_DataCorrect = true;
    }

    /**
     * Fills m_pIntName from a separate names packet, and works only after routes exist. The count
     * is a signed short followed by length-prefixed UTF-8 names. Any exception, such as a negative
     * count or running past the buffer, posts a path-find error.
     */
    void VNaviRouteNameParser(ByteBuffer pData) {
        try {
            if (pData == null) {
                return;
            }

            if (m_vSubWay == null) {
                return;
            }

            int nCount = m_vSubWay.size();


            m_pNameLength = pData.getShort();
            m_pIntName = new String[m_pNameLength];
            for (int i = 0; i < m_pNameLength; i++) {
                short iTmp = (short) pData.get();
                String str = new String(pData.array(), pData.offset(), iTmp, "UTF-8");
                m_pIntName[i] = str;
                pData.skip(iTmp);
            }

        } catch (Exception e) {
            m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH, VNInterface.NAVI_PATHFIND_ERROR, -1));
            e.printStackTrace();
            return;
        }
    }

    /**
     * Data format version compared against thresholds such as 1.2 and 2.4; while it is 0, almost
     * no optional fields are read.
     */
    double m_ndataVersion = 0;

    public void VNaviDataVersion(String version) {
        // Example: "2.4" gives 2.4; text that isn't numeric throws NumberFormatException to the
        // caller.
        m_ndataVersion = Double.parseDouble(version);
    }


    /**
     * Wraps the whole array in little-endian order and parses it as a full route packet.
     */
    public void VNaviDataParserData(byte[] pData, int size) {
        if (pData != null) {
            ByteBuffer buf = ByteBuffer.wrap(pData);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            VNaviDataParser(buf);
        }
    }

    /**
     * Wraps the array in little-endian order for the route-name parser.
     */
    public void VNaviDataParserRouteName(byte[] pData) {
        if (pData != null) {
            ByteBuffer buf = ByteBuffer.wrap(pData);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            VNaviRouteNameParser(buf);
        }
    }

    /**
     * Camera types 27..37 map to voice ids 316..326, e.g. type 30 gives 319; any other type gives
     * 0.
     */
    public static int GetVoiceIDByCamType(int camType) {
        int voiceID = 0;
        if (camType >= 27 && camType <= 37) {
            voiceID = 316 + camType - 27;
        }
        return voiceID;
    }

    /**
     * Camera types 27..37 map to speeds 20..120 in steps of 10, e.g. type 30 gives 50; any other
     * type gives 0.
     */
    public static int GetSpeedByCamType(int camType) {
        int speed = 0;
        if (camType >= 27 && camType <= 37) {
            speed = 20 + (camType - 27) * 10;
        }
        return speed;
    }

    /**
     * Voice ids 316..416 map back to types 27..127, e.g. 319 gives 30; any other id gives 0.
     */
    public static int GetCamTypeByVoiceID(int voiceID) {
        int camType = 0;
        if (voiceID >= 316 && voiceID <= 416) {
            camType = voiceID - 316 + 27;
        }
        return camType;
    }

    /**
     * Returns 1 when either icon is 2 or 3, and 2 otherwise.
     */
    int GetVoiceBuildStype(int icon1, int icon2) {
        if (icon1 == 3 || icon1 == 2 || icon2 == 3 || icon2 == 2) {
            return 1;
        }
        return 2;
    }

    /**
     * Sets the current scheme id and scheme, which setPreNaviConfig(true) copies into the saved
     * pair.
     */
    public void setPathType(int schemeId, int pathScheme) {
        m_nNaviSchemeID = schemeId;
        m_nPathScheme = pathScheme;
    }

    /**
     * true saves the current scheme pair and false restores the saved pair. Saving has to happen
     * before the current pair changes, or the restore brings back stale or zero values.
     */
    public void setPreNaviConfig(boolean isFly) {
        if (isFly) {
            m_nPreNaviSchemeID = m_nNaviSchemeID;
            m_nPreNaviScheme = m_nPathScheme;
        } else {
            m_nNaviSchemeID = m_nPreNaviSchemeID;
            m_nPathScheme = m_nPreNaviScheme;
        }
    }

    public int GetPathScheme() {
        return m_nPathScheme;
    }

    public int GetNaviConfigID() {
        return m_nNaviSchemeID;
    }
}
