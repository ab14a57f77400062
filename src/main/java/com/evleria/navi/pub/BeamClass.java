/*
 * Plain data holder for one route segment: its endpoints, length, path time, distance and time to
 * the destination, and a Tmc list that starts null.
 */
package com.evleria.navi.pub;

import java.util.List;

public class BeamClass {

	public List<Tmc> mTmcList = null;   
	public GemoPoint m_StartPos;		// beam的起点
	public GemoPoint m_EndPos;			//beam的终点
	public int  m_Dest;				//beam距离目的地的距离
	public int  m_Time;				//beam距离目的地的时间
	public int 	m_Len;				//beam的长度
	public long m_PathTime;			//beam的时间
	
	public BeamClass(){
		mTmcList = null;
		m_Dest =0;
		m_Time=0;
		m_Len=0;
	}
}
