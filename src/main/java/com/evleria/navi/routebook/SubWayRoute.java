/*
 * Holds one route as public fields: its Route segments in a Vector, a station info list, counters,
 * total distance and start and end point indices. The constructor and SubWayRouteFree reset the
 * same group of fields, with -1 marking start and end as unset. Neither touches the name, sound,
 * type, length or city code fields, and SubWayRouteFree also leaves m_iIndex as it was.
 */
package com.evleria.navi.routebook;

import com.evleria.navi.dataprocessing.Route;

import java.util.List;
import java.util.Vector;

public class SubWayRoute
{
    public int                 m_iIndex;                // 索引
    public int                 m_iSubWayRouteNum;
    public Vector<Route>       m_vSubway;               // 运行路线
    public List<AnnerInfo>     m_lAnnerInfo;            // 站名信息
    public int                 m_iLength;              // 站名长度
    public String              m_SubWayName;            // 公交说明
    public int[]               m_SubWaySound;           // 公交语音说明
    public int                 m_iType;                 // 类型
    public int                 m_nDistance;             // 区间总距离
    public int                 m_iStartPoint;           // 起点
    public int                 m_iEndPoint;             // 终点
    public int                 m_iAnnerInfoSize;
    public int                 m_iSubWaySize;
    public int                 m_cityCode;
    public SubWayRoute()
    {
        m_iIndex = 0;
        m_vSubway = null;
        // Initial capacity is 8, and the Vector grows by 4 slots each time it fills.
        m_vSubway = new Vector<Route>(8, 4);
        m_iSubWayRouteNum = 0;
        m_nDistance = 0;
        m_iStartPoint = -1;
        m_iEndPoint = -1;
        m_iAnnerInfoSize = 0;
        m_lAnnerInfo = null;
        m_iSubWaySize = 0;
    }
    public void SubWayRouteFree()
    {
        if (m_vSubway != null)
        {
            m_vSubway.clear();
        }
        // Unlike the constructor, SubWayRouteFree leaves m_vSubway null, so code that adds
        // segments afterwards must assign a new Vector first.
        m_vSubway = null;
        m_iSubWayRouteNum = 0;
        m_nDistance = 0;
        m_iStartPoint = -1;
        m_iEndPoint = -1;
        m_iAnnerInfoSize = 0;
        m_lAnnerInfo = null;
        m_iSubWaySize = 0;
    }
}
