/*
 * Represents a polygon as int coordinate arrays, a MapEnvelope given each vertex through ext2inc,
 * and short screen-coordinate arrays sized to the vertex count, built from a ByteBuffer record or
 * an existing MapRegion.
 */
package com.evleria.maplet.mapex;

import com.evleria.maplet.MapEnvelope;
import com.evleria.maplet.MapRegion;
import com.evleria.maplet.tools.ByteBuffer;

public class MapRegionEx extends MapRegion implements MapObjEx {
	/**
	 * 点的屏幕横坐标数组
	 */
	public short[] m_pScreenX;
	/**
	 * 点的屏幕纵坐标数组
	 */
	public short[] m_pScreenY;
	/**
	 * 点的屏幕坐标的个数
	 */
	public int m_iScrCoorLength;
	
	/**
	 * 多边形的外包型
	 */
	public MapEnvelope m_Envelope;
	
	public MapEnvelope getEnvelope()
	{
		return m_Envelope;
	}
	
	public MapRegionEx (){}
	
	/**
	 * Layout is short conf type, short vertex count, then int x/int y pairs; no name is read.
	 */
	public MapRegionEx(ByteBuffer myBuffer)
	{
		m_iConfType = myBuffer.getShort();
		
		int coorlength = myBuffer.getShort();
		m_pScreenX= new short[coorlength];
		m_pScreenY= new short[coorlength];
		m_Envelope= new MapEnvelope();
		m_pLonLatx= new int[coorlength];
		m_pLonLaty= new int[coorlength];
		
		for(int i=0;i<coorlength;i++)	
		{
			m_pLonLatx[i] = myBuffer.getInt();
			m_pLonLaty[i] = myBuffer.getInt();
			m_Envelope.ext2inc(m_pLonLatx[i], m_pLonLaty[i]);
		}
		
	}
	
	public MapRegionEx(MapRegion reg)
	{
		// A null source leaves every field at its default, including a null envelope.
		if (null == reg) return ;
		
		m_iConfType = reg.m_iConfType;
		m_pName = reg.m_pName;
		
		// The arrays are shared with reg, not copied.
		m_pLonLatx = reg.m_pLonLatx;
		m_pLonLaty = reg.m_pLonLaty;
		
		m_Envelope = new MapEnvelope();
		for(int i=0;i<m_pLonLatx.length;i++)
			m_Envelope.ext2inc(reg.m_pLonLatx[i], reg.m_pLonLaty[i]);
		m_pScreenX= new short[reg.m_pLonLatx.length];
		m_pScreenY= new short[reg.m_pLonLaty.length];
	}

}
