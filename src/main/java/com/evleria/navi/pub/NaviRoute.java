/*
 * Record for one road of a computed route: name, direction, length, end point, two ids and
 * sound-playback data.
 */
package com.evleria.navi.pub;

public class NaviRoute {

		public String 				m_paeRouteName;
		
		public short 				m_nRouteDir;						// 道路朝向
		
		public int 					m_nRouteDist;						// 每条道路长度
		
		public GemoPoint 			m_corEndPoint;

		public int 					m_nRouteId;							// 原始Route编号

		public int 					m_nRouteId_portreeve;				// 客户端使用的编号
		
		public String 				m_nSoundPlayerString; // 诱导文件名

		// 语音文件
		public int[] 				m_nSoundPlayer;

		public int[]				m_nSoundPlayerRouteClone;
}
