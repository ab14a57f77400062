/*
 * Holds one segment of a route book: its start and end point, 1-based index, type, title and
 * display entries. After building, m_RouteBookSumInfoNum equals the number of entries.
 */
package com.evleria.navi.routebook;

import java.util.List;

/**
 *路书交通路书一段路,主要是路段分成几大段
 */
public class RouteBookSum {
	
	public int m_StatPoint = 0;                                             //起点
	public int m_EndPoint  = 0;                                             //终点
	
	public int m_Index;
	public int m_Type;
	public String m_Title;
	public int m_RouteBookSumInfoNum = 0;                             //行程信息项数
	
	public List<RouteBookSumInfo> m_RouteBookInfo = null;

	public RouteBookSum() {
		super();
		m_RouteBookSumInfoNum = 0;
		m_StatPoint = 0;
		m_EndPoint  = 0;
		
	
		
	}
	
	
	public void Free(){
		
		// Frees as many entries as the count field says, then clears the list.
		for(int i=0;i<m_RouteBookSumInfoNum;i++){
			m_RouteBookInfo.get(i).Free();
		}
		if(m_RouteBookInfo!=null){
			m_RouteBookInfo.clear();
		}
	    m_RouteBookInfo = null;
	    m_StatPoint = 0;
		m_EndPoint  = 0;
		m_Type      = 0;
		m_Index     = 0;
		m_RouteBookSumInfoNum = 0;
		m_Title	= null;
		
		
	}
}
