/*
 * Decodes one fixed-layout link record from raw bytes into a PathObj: three 16-bit ids, two 32-bit
 * ints and five single bytes, read strictly in that order. The byte layout must therefore match
 * this read sequence exactly.
 */
package com.evleria.maplet;

import com.evleria.maplet.tools.ByteBuffer;

public class Link extends PathObj	{
	public Link(int mapid,char linkid,byte[] linkdata) {
		ByteBuffer myBuffer = ByteBuffer.wrap(linkdata);
		m_iMapID = mapid;
		m_iObjID = (char)myBuffer.getShort();
		m_iSNodeID = (char)myBuffer.getShort();
		m_iENodeID = (char)myBuffer.getShort();
		m_iLength = myBuffer.getInt();
		m_iTimeLength = myBuffer.getInt();
		m_iDirection = (byte)myBuffer.get();
		m_iRouteType = (byte)myBuffer.get();
		m_iRouteKind = (byte)myBuffer.get();
		m_iPathClass = (byte)myBuffer.get();
		m_iTollType = (byte)myBuffer.get();
	}
	public char m_iSNodeID;
	public char m_iENodeID;
	public int m_iTimeLength;
	public int m_iLength;		
	public byte m_iDirection;   //Link方向类型
	public byte m_iRouteType;   //路径的类型
	public byte m_iRouteKind;   //路径级别
	public byte m_iPathClass;   //路径常用类型
	public byte m_iTollType;    //收费类型
}
