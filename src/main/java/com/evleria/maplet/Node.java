/*
 * Decodes one node record from data, reading in a fixed order: object ID, X and Y, a one-byte
 * outgoing-link count and link IDs, optional adjacent and main node references, a light flag byte,
 * and speech-info position and size.
 */
package com.evleria.maplet;

import com.evleria.maplet.tools.ByteBuffer;

public class Node extends PathObj {
	public int m_iMainMapID;
	public int m_iAdjNodeMapID;
	public char m_iAdjNodeID;
	public char m_iMainNodeID;
	public int m_iX, m_iY;
	public char[] m_piOutLinkID;
	public boolean m_bLightFlag;
	public int m_iSpeechInfoPos;
	public short m_iSpeechInfoSize;

	public Node(int mapid, char nodeid, byte[] data) {
		int i, iOutLinkCnt;
		ByteBuffer myBuffer = ByteBuffer.wrap(data);
		m_iMapID = mapid;
		m_iObjID = (char) myBuffer.getShort();
		m_iX = myBuffer.getInt();
		m_iY = myBuffer.getInt();
		iOutLinkCnt = myBuffer.get();
		// With a count of zero no array is created, so m_piOutLinkID stays null.
		if (iOutLinkCnt > 0) {
			m_piOutLinkID = new char[iOutLinkCnt];
			for (i = 0; i < iOutLinkCnt; i++) {
				m_piOutLinkID[i] = (char) myBuffer.getShort();
			}
		}

		m_iAdjNodeMapID = myBuffer.getInt();
		// Each node ID follows its map ID only when that map ID is nonzero; otherwise nothing is
		// read and the ID stays zero.
		if(m_iAdjNodeMapID != 0)
		    m_iAdjNodeID = (char)myBuffer.getShort();
		m_iMainMapID = myBuffer.getInt();
		if(m_iMainMapID != 0)
		    m_iMainNodeID = (char)myBuffer.getShort();
		
		m_bLightFlag = myBuffer.get() != 0;
		m_iSpeechInfoPos = myBuffer.getInt();
		m_iSpeechInfoSize = (short) myBuffer.getShort();
	}

}
