/*
 * Record of one waypoint: its coordinate, type, position among all waypoints and sound text.
 */
package com.evleria.navi.pub;

public class NaviPointInfo {
	
		public GemoPoint 	m_mPoint;
		
		public int			type;
		
		public int 			m_iIndex;								//在所有途经点的哪个位置

		public String 		m_nSoundStr;
}
