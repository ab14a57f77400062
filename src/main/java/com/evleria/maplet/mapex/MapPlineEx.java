/*
 * Represents a polyline as parallel int coordinate arrays, a MapEnvelope that receives every point
 * through ext2inc, and short screen-coordinate arrays sized to the point count but left
 * zero-filled here. Instances come from caller arrays, a ByteBuffer record, a raw byte array, or
 * an existing MapPline whose coordinate arrays are shared. merge asks connectedTo whether another
 * line of the same conf type shares an endpoint, then builds new arrays holding that shared point
 * once and reallocates the screen arrays to match.
 */
package com.evleria.maplet.mapex;

import com.evleria.maplet.MapEnvelope;
import com.evleria.maplet.MapPline;
import com.evleria.maplet.tools.ByteBuffer;

public class MapPlineEx extends MapPline implements MapObjEx {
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
	 * 折线的外包型
	 */
	public MapEnvelope m_Envelope;
	
	public MapEnvelope getEnvelope()
	{
		return m_Envelope;
	}
	
	public MapPlineEx()
	{
		
	}
	
	public MapPlineEx(int[] coorx,int[] coory,String info,int confType,int dir)
	{
		m_Envelope = new MapEnvelope();
		m_iConfType = confType;
		m_iDirection = (byte)dir;
		m_pLonLatx = coorx;
		m_pLonLaty = coory;
		m_pName = info;
		m_pScreenX = new short[coorx.length];
		m_pScreenY = new short[coory.length];
		for(int i=0;i<coorx.length;i++)
			m_Envelope.ext2inc(m_pLonLatx[i], m_pLonLaty[i]);
	}
	
	/**
	 * Reads a short conf type, a short point count, that many int x/int y pairs, a length from
	 * get(), then a name of that length via getUNIString; the name stays null unless the length is
	 * positive.
	 */
	public MapPlineEx(ByteBuffer myBuffer)
	{
		m_iConfType = myBuffer.getShort();
		
		int coorlength = myBuffer.getShort();
		m_pScreenX = new short[coorlength];
		m_pScreenY = new short[coorlength];
		m_Envelope = new MapEnvelope();
		m_pLonLatx = new int[coorlength];
		m_pLonLaty = new int[coorlength];
		
		for(int i=0;i<coorlength;i++)	
		{
			m_pLonLatx[i] = myBuffer.getInt();
			m_pLonLaty[i] = myBuffer.getInt();
			m_Envelope.ext2inc(m_pLonLatx[i], m_pLonLaty[i]);
		}
		
		int namelength = myBuffer.get();
		if(namelength>0){
			m_pName = myBuffer.getUNIString(namelength);
		}
	}
	
	/**
	 * In this layout the short conf type comes after the coordinates, and no name or direction is
	 * read.
	 */
	public MapPlineEx(int mapid,int linkid,byte[] data)
	{
		m_Envelope = new MapEnvelope();
		ByteBuffer buf = ByteBuffer.wrap(data);
		int coorlength = buf.getShort();
		m_pLonLatx = new int[coorlength];
		m_pLonLaty = new int[coorlength];
		
		for(int i=0;i<coorlength;i++)	
		{
			m_pLonLatx[i] = buf.getInt();
			m_pLonLaty[i] = buf.getInt();
			m_Envelope.ext2inc(m_pLonLatx[i], m_pLonLaty[i]);
		}
		
		m_iConfType = buf.getShort(); 
		
		m_pScreenX = new short[coorlength];
		m_pScreenY = new short[coorlength];
	}
	
	public MapPlineEx(MapPline pl)
	{
		m_iConfType = pl.m_iConfType;
		int coorlength = pl.m_pLonLatx.length;
		m_pScreenX = new short[coorlength];
		m_pScreenY = new short[coorlength];
		m_Envelope = new MapEnvelope();
		// Only the references are copied, so this object shares pl's coordinate storage until
		// merge swaps in new arrays.
		m_pLonLatx = pl.m_pLonLatx;
		m_pLonLaty = pl.m_pLonLaty;
		
		for(int i=0;i<coorlength;i++)				
			m_Envelope.ext2inc(m_pLonLatx[i], m_pLonLaty[i]);
		m_pName = pl.m_pName;
	}
	
	/*************************************************
	功能：判断两个polyline是否连接
	参数：pline 待判断的另一条polyline
	返回：0：不连接
	      1：本polyline开始点与pline开始点重合
	      2：本polyline的开始点与pline的终点重合
	      3：本polyline的终点与pline的开始点重合
	      4：本polyline的终点与pline的终点重合
	*************************************************/
	private int connectedTo(MapPlineEx pline)
	{
		// Lines of different conf types never connect. The tests run in code order and the first
		// match wins, so two lines joined at both ends report 1 or 2.
		if (pline.m_iConfType != m_iConfType)	return 0;
		
		if (m_pLonLatx[0] == pline.m_pLonLatx[0] && 
			m_pLonLaty[0] == pline.m_pLonLaty[0] )
			return 1;
		
		if (m_pLonLatx[0] == pline.m_pLonLatx[pline.m_pLonLatx.length-1] &&
			 m_pLonLaty[0] == pline.m_pLonLaty[pline.m_pLonLatx.length-1] )
			return 2;
		
		if (m_pLonLatx[m_pLonLatx.length-1] == pline.m_pLonLatx[0] &&
            m_pLonLaty[m_pLonLatx.length-1] == pline.m_pLonLaty[0] )
		{
			return  3;
		}else
			if (m_pLonLatx[m_pLonLatx.length-1] == pline.m_pLonLatx[pline.m_pLonLatx.length-1] && 
	 		    m_pLonLaty[m_pLonLatx.length-1] == pline.m_pLonLaty[pline.m_pLonLatx.length-1] )
				return 4;
		
		return 0;
	}
	
	public boolean merge(MapPlineEx pline)
	{
		int conncode = connectedTo(pline);
		if (conncode != 0)
		{
			int i = 0,coorlength = 0;
			// The shared endpoint is stored once, so a 3-point line merged with a 4-point line
			// gives 6 points.
			int newlength = (pline.m_pLonLatx.length + m_pLonLatx.length - 1);
			int[] newx = new int[newlength];
			int[] newy = new int[newlength];
			
			// For this (0,0),(1,0),(2,0) and pline (0,0),(0,1),(0,2),(0,3), pline is written
			// backwards down to index 1, giving (0,3),(0,2),(0,1),(0,0),(1,0),(2,0).
			if (1 == conncode)
			{				
				for(i = pline.m_pLonLatx.length-1;i>0;i--)
				{
					newx[coorlength] = pline.m_pLonLatx[i];
					newy[coorlength] = pline.m_pLonLaty[i];
					coorlength++;
				}
				
				for(i=0;i<m_pLonLatx.length;i++)
				{
					newx[coorlength] = m_pLonLatx[i];
					newy[coorlength] = m_pLonLaty[i];
					coorlength++;
				}
			}else
				if (2 == conncode)
				{
					for(i=0;i<pline.m_pLonLatx.length-1;i++)
					{
						newx[coorlength] = pline.m_pLonLatx[i];
						newy[coorlength] = pline.m_pLonLaty[i];
						coorlength++;
					}
					
					for(i=0;i<m_pLonLatx.length;i++)
					{
						newx[coorlength] = m_pLonLatx[i];
						newy[coorlength] = m_pLonLaty[i];
						coorlength++;
					}
				}else
					if (3 == conncode)
					{
						for(i=0;i<m_pLonLatx.length;i++)
						{
							newx[coorlength] = m_pLonLatx[i];
							newy[coorlength] = m_pLonLaty[i];
							coorlength++;
						}
						
						// Index 1 skips pline's start, already written as this line's last point;
						// code 4 below likewise starts at pline's second-to-last point.
						for(i=1;i<pline.m_pLonLatx.length;i++)
						{
							newx[coorlength] = pline.m_pLonLatx[i];
							newy[coorlength] = pline.m_pLonLaty[i];
							coorlength++;
						}
					}
					else if (4 == conncode)
					{
						for(i=0;i<m_pLonLatx.length;i++)
						{
							newx[coorlength] = m_pLonLatx[i];
							newy[coorlength] = m_pLonLaty[i];
							coorlength++;
						}
						for(i=pline.m_pLonLatx.length-2;i>=0;i--)
						{
							newx[coorlength] = pline.m_pLonLatx[i];
							newy[coorlength] = pline.m_pLonLaty[i];
							coorlength++;
						}
					}
			
			// pline and any arrays shared with a source MapPline are left unchanged.
			m_pLonLatx = newx;
			m_pLonLaty = newy;
			
			// Only pline's points are added, since this line's points were added when it was
			// built.
			for(i=0;i<pline.m_pLonLatx.length;i++)
				m_Envelope.ext2inc(pline.m_pLonLatx[i], pline.m_pLonLaty[i]);
			m_pScreenX = new short[coorlength];
			m_pScreenY = new short[coorlength];
			return true;
		}else
			return false;
		
	}
	
}
