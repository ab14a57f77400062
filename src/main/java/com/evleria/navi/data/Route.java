/*
 * Holds one section of a guided route: its names, voice and arrow data, and the range of its
 * vertices in the route coordinate array that PositionInfoBind scans segment by segment.
 */
package com.evleria.navi.data;

public class Route {
	public boolean m_bSame2RoadName = false;
	public String m_paeName = null;			//路线名称，搜索道路使用
	public String m_paeRoadName = null; 		//真实路的名称
	
	public byte m_nLength = 0;					//路线名字符串长度，包括\0,搜索道路使用
	public int m_nIconID = 1;
	/**
	 * -1 until set; PositionInfoBind reads both ends as vertex indexes.
	 */
	public int m_nStartPoint = -1; 			//起点
	public int m_nEndPoint = -1; 			//终点
	
	public int m_iDirVoice = -1;
	public int m_iDirVoice1 = -1;
	public byte m_iDirection = 0;//方向

	public short m_iLinkID = 0;
	public int m_iMapID = 0;
	
	public int[] m_pSoundList = new int[17];		//语音合成指针
	public int m_nVoiceRoadNameID;
			
	public short m_iProperty;//道路属性
	public short m_iKind;
	
	public String m_szArrowImageName;
	public int m_iImageNo;
	
	public void RouteFree(){
		m_paeRoadName = null;
		m_paeName = null;

		m_pSoundList = null; 
	}

}
