/*
 * Container for a route's total distance and time, its counts of segments, its NaviRoute array and
 * its waypoints.
 */
package com.evleria.navi.pub;

public class NaviRouteInfo {
	
		public int 				m_nTotalDist;							// 总距离
		
		public String 			m_pNaviTotalTime;						// 总时间
		
		public int 				m_nRouteNum;							// 路段数目
		
		public int 				m_nWholeRouteNum;						// 全局的路段数目
		
		public NaviRoute[] 		m_pNaviRoute;
		
		public NaviPointInfo[] 	m_pWholeNaviPoint;
		
		
}
