/*
 * Holds an integer longitude/latitude bounding box. The setters widen the box instead of
 * overwriting it: the min setters keep the smaller value and the max setters keep the larger one.
 * A field still at 0 counts as unset and takes the first value given, and clearData returns all
 * four fields to 0 so the box can be built again.
 */
package com.evleria.navi.dataprocessing;

import java.io.Serializable;

/**
 *    Func: 用于存放 地图 四点经纬度实体
 */
public class RectPoint implements Serializable{

	/**
	 * 最小经纬度
	 */
	public int m_RectMinLon = 0;
	public int m_RectMinLat = 0;
	
	/**
	 * 最大经纬度
	 */
	public int m_RectMaxLon = 0;
	public int m_RectMaxLat = 0;
	
	public RectPoint(){
		
	}
	
	public RectPoint(int rectMinLon,int rectMinLat,int rectMaxLon, int rectMaxLat){
		m_RectMinLon = rectMinLon;
		m_RectMinLat = rectMinLat;
		m_RectMaxLon = rectMaxLon;
		m_RectMaxLat = rectMaxLat;
	}
	
	public void clearData(){
		m_RectMinLon = 0;
		m_RectMinLat = 0;
		m_RectMaxLon = 0;
		m_RectMaxLat = 0;
	}

	public int getM_RectMinLon() {
		return m_RectMinLon;
	}

	public void setM_RectMinLon(int m_RectMinLon) {
		// Because 0 means unset, a real bound of 0 is replaced by the next value; after clearData,
		// setM_RectMinLon(500) followed by setM_RectMinLon(700) leaves 500.
		if(0 == this.m_RectMinLon){
			this.m_RectMinLon = m_RectMinLon;
		}else if(m_RectMinLon < this.m_RectMinLon){
			this.m_RectMinLon = m_RectMinLon;
		}
	}

	public int getM_RectMinLat() {
		return m_RectMinLat;
	}

	public void setM_RectMinLat(int m_RectMinLat) {
		if(0 == this.m_RectMinLat){
			this.m_RectMinLat = m_RectMinLat;
		}else if(m_RectMinLat < this.m_RectMinLat){
			this.m_RectMinLat = m_RectMinLat;
		}
	}

	public int getM_RectMaxLon() {
		return m_RectMaxLon;
	}

	public void setM_RectMaxLon(int m_RectMaxLon) {
		if(0 == this.m_RectMaxLon){
			this.m_RectMaxLon = m_RectMaxLon;
		}else if(m_RectMaxLon > this.m_RectMaxLon){
			this.m_RectMaxLon = m_RectMaxLon;
		}
	}

	public int getM_RectMaxLat() {
		return m_RectMaxLat;
	}

	public void setM_RectMaxLat(int m_RectMaxLat) {
		if(0 == this.m_RectMaxLat){
			this.m_RectMaxLat = m_RectMaxLat;
		}else if(m_RectMaxLat > this.m_RectMaxLat){
			this.m_RectMaxLat = m_RectMaxLat;
		}
	}	
}
