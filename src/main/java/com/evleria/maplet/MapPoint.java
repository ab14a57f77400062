/*
 * Map point that can decode itself from a buffer: a 16-bit config type, x and y ints, then an
 * optional length-prefixed name.
 */
package com.evleria.maplet;

import com.evleria.maplet.tools.ByteBuffer;

public class MapPoint extends MapObj {	
	public MapPoint(ByteBuffer myBuffer) {
		m_iConfType = myBuffer.getShort();
		m_pLonLatx = myBuffer.getInt();
		m_pLonLaty = myBuffer.getInt();		
		int namelength = (int) myBuffer.get();
		if(namelength>0)
			this.m_pName = myBuffer.getUNIString(namelength);
	}
	public MapPoint(){}
	
	public int m_ID;
	public int m_pLonLatx;
	public int m_pLonLaty;
}
