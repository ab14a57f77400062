/*
 * Ties a road name to the position range from m_nStartPosID to m_nEndPosID; Route keeps an array
 * of these, and m_nRouteNameLinkLength holds its length.
 */
package com.evleria.navi.dataprocessing;

public class RouteNameData  {
	
	/**
	 * 路名索引起始点
	 */
	public int m_nStartPosID = 0; 		
	/**
	 * 路名索引终点
	 */
	
	public int m_nEndPosID = 0;				
	/**
	 * 路名数据 
	 */
	public String  m_nRouteName = null;	
	public int getM_nStartPosID() {
		return m_nStartPosID;
	}
	public void setM_nStartPosID(int m_nStartPosID) {
		this.m_nStartPosID = m_nStartPosID;
	}
	public int getM_nEndPosID() {
		return m_nEndPosID;
	}
	public void setM_nEndPosID(int m_nEndPosID) {
		this.m_nEndPosID = m_nEndPosID;
	}
	public String getM_nRouteName() {
		return m_nRouteName;
	}
	public void setM_nRouteName(String m_nRouteName) {
		this.m_nRouteName = m_nRouteName;
	}
	
}
