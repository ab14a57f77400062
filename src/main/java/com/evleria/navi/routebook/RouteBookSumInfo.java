/*
 * Holds one display row of a route book: ID, start and end point, text, icon, voice prompts,
 * distance to the next row and whether that distance is shown.
 */
package com.evleria.navi.routebook;

import java.util.List;

public class RouteBookSumInfo {
	
	
	public int    m_ID;           //ID
	public List<AnnerInfo> m_AnnerInfo;     //ANNER内容
	
   public int    m_StartPoint;      //起点
   public int    m_EndPoint;         //终点
   /**
    * Set by the builder when the following row is added; the last row keeps 0.
    */
   public int    m_NextDis;          //低与下一段路的距离
   public String m_BookInfo;
   public int    m_Index;
   public int  m_ICON;
   public int  m_iAnnerNum = 0;
   public boolean m_ShowDis = true;


	public RouteBookSumInfo() {
		super();
		m_ID = 0;
		m_AnnerInfo = null;
		m_iAnnerNum = 0;
		m_NextDis = 0;
		m_ICON    = 0;
		m_ShowDis = true;
		
		
	}
	
	
	
	/**
	 * Resets the first m_iAnnerNum prompts, which are shared with the source route, then clears
	 * the list and restores defaults.
	 */
	public void Free(){
		m_ID = 0;
		
		m_BookInfo = null;
		
		m_StartPoint = 0;
		m_EndPoint   = 0;
		
        m_Index = 0;
		
		for(int i=0;i<m_iAnnerNum;i++){
			m_AnnerInfo.get(i).Free();
		}
		if(m_AnnerInfo!=null){
			m_AnnerInfo.clear();
		}
		m_AnnerInfo = null;
		m_iAnnerNum = 0;
		m_NextDis = 0;
		m_ICON    = 0;
		m_ShowDis = true;
	}

}
