/*
 * Groups six lists of map data: points, lines and regions, plus a separate list of each kind for
 * objects the user added.
 */
package com.evleria.maplet.mapex;

import com.evleria.maplet.tools.ArrayList;

public class DataSet
{
    public DataSet()
    {
        // All six lists are created here, so the public fields start out non-null.
        m_pPointList = new ArrayList(10);
        m_pPlineList = new ArrayList(10);
        m_pRegionList = new ArrayList(10);
        
        m_pUsrPointList = new ArrayList( 3);
        m_pUsrPlineList = new ArrayList( 3);
        m_pUsrRegionList = new ArrayList( 3);        
    }

    public ArrayList m_pPointList;   // points
    public ArrayList m_pPlineList;   // plines
    public ArrayList m_pRegionList;  // regions

    public ArrayList m_pUsrPointList;// 用户自己添加的点的数据
    public ArrayList m_pUsrPlineList;// 用户自己添加的线
    public ArrayList m_pUsrRegionList;// 用户自己添加的区域
}
