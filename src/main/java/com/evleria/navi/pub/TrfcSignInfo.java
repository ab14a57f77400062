/*
 * Traffic-sign record with location ids, a type and two distances. It is read from and written to
 * a 13-byte binary form: index id, type byte, valid distance and advance distance.
 */
package com.evleria.navi.pub;

import com.evleria.NaviManager;
import com.evleria.navi.dataprocessing.NaviEngineInterface;
import com.evleria.navi.newClass.ByteTools;

public class TrfcSignInfo {
	// 路段标识
	public int m_iMapId = -1;

	public int m_iLinkId = -1;

	public int m_iNodeId;

	// 类型
	public byte m_bType = -1;

	// 有效距离内(米)
	public int m_iVaildDist = 0;

	// 提前提示距离(米)
	public int m_iPreDist = 0;

	public int m_iIndexID;

	public int getLength() {
		// 4+1+4+4 covers only the four serialized fields, so the map, link and node ids are not
		// part of the binary form.
		return 4 + 1 + 4 + 4;
	}

	public void Free() {
		m_iIndexID = 0;
		m_iMapId = 0;
		m_iLinkId = 0;
		m_iNodeId = 0;
		m_bType = 0;
		m_iVaildDist = 0;
		m_iPreDist = 0;

	}

	public boolean Analytical(ByteBuffer bb, NaviEngineInterface pNet) {
		try {
			// Reads in the same order that getResult writes, using whatever byte order bb already
			// has; getResult uses little-endian. If a read fails, the error is logged and the
			// method returns false, leaving the fields read so far in place.
			m_iIndexID = bb.getInt();
			
			m_bType = (byte) bb.get();
			
			m_iVaildDist = bb.getInt();
			
			m_iPreDist = bb.getInt();
			
			return true;
		}
		catch (Exception e) {
			NaviManager.getInstance().writeNaviPathLog("TrfcSignInfo toMath Analytical NO.0 ");
			e.printStackTrace();
		}
		return false;
	}
	
	public byte[] getResult() {
		byte[] b = new byte[getLength()];
		ByteBuffer bb = ByteBuffer.wrap(b);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.putInt(m_iIndexID);
		bb.put(m_bType);
		bb.putInt(m_iVaildDist);
		bb.putInt(m_iPreDist);
		return ByteTools.ByteBufferToByte(bb);
	}
	
	/**
	 * Unlike Free, which zeroes everything, this sets the map id, link id and type to -1, and it
	 * leaves m_iNodeId and m_iIndexID unchanged.
	 */
	public void ClearTrfcSign() {
		// 路段标识
		m_iMapId = -1;

		m_iLinkId = -1;

		// 类型
		m_bType = -1;

		// 有效距离内(米)
		m_iVaildDist = 0;

		// 提前提示距离(米)
		m_iPreDist = 0;
	}
}
