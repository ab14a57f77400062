/*
 * Represents one map point with int coordinates, a name, a conf type, short screen coordinates and
 * a MapEnvelope. The value constructor passes the point to ext2inc, while the ByteBuffer and
 * MapPoint constructors set the envelope's start and end corners both to the point.
 */
package com.evleria.maplet.mapex;

import com.evleria.maplet.MapEnvelope;
import com.evleria.maplet.MapPoint;
import com.evleria.maplet.tools.ByteBuffer;

public class MapPointEx extends MapPoint implements MapObjEx {
	/**
	 * 点的屏幕横坐标
	 */
	public short m_ScreenX;
	/**
	 * 点的屏幕纵坐标
	 */
	public short m_ScreenY;
	
	public MapEnvelope m_Envelope;
	
	public MapEnvelope getEnvelope()
	{
		return m_Envelope;
	}
	
	/**
	 * No envelope is created here, so getEnvelope returns null until m_Envelope is set.
	 */
	public MapPointEx()
	{
		super();
	}
	
	public MapPointEx(int lon,int lat,String name,int conftype)
	{
		m_Envelope = new MapEnvelope();
		m_iConfType = conftype;
		m_pLonLatx = lon;
		m_pLonLaty = lat;
		m_pName = name;
		m_Envelope.ext2inc(m_pLonLatx, m_pLonLaty);
	}
	
	/**
	 * Record layout is short conf type, int x, int y, a length from get(), then a name only if
	 * that length is positive.
	 */
	public MapPointEx(ByteBuffer myBuffer)
	{
		m_iConfType = myBuffer.getShort();
		m_pLonLatx = myBuffer.getInt();
		m_pLonLaty = myBuffer.getInt();
	
		int namelength = myBuffer.get();
		if(namelength>0){
			m_pName = myBuffer.getUNIString(namelength);
		}
		
		m_Envelope = new MapEnvelope();
		m_Envelope.m_iStartLon = m_pLonLatx;
		m_Envelope.m_iStartLat = m_pLonLaty;
		m_Envelope.m_iEndLon   = m_pLonLatx;
		m_Envelope.m_iEndLat   = m_pLonLaty;
	}
	
	public MapPointEx(MapPoint poi)
	{
		m_pLonLatx = poi.m_pLonLatx;
		m_pLonLaty = poi.m_pLonLaty;
		m_iConfType = poi.m_iConfType;
		m_pName = poi.m_pName;
		
		m_Envelope = new MapEnvelope();
		m_Envelope.m_iStartLon = m_pLonLatx;
		m_Envelope.m_iStartLat = m_pLonLaty;
		m_Envelope.m_iEndLon   = m_pLonLatx;
		m_Envelope.m_iEndLat   = m_pLonLaty;
	}
}
