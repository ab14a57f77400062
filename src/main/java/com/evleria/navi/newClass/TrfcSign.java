/*
 * Follows the same layout as the traffic-light block, but for TrfcSignInfo entries. Analytical
 * reads a 2-byte count and lets each entry parse itself. getResult writes type 0x6, the count and
 * each entry's own bytes into a buffer whose size getLength sums from the entry lengths.
 */
package com.evleria.navi.newClass;

import com.evleria.NaviManager;
import com.evleria.navi.dataprocessing.NaviEngineInterface;
import com.evleria.navi.pub.ByteBuffer;
import com.evleria.navi.pub.ByteOrder;
import com.evleria.navi.pub.TrfcSignInfo;

import java.util.ArrayList;
import java.util.List;

public class TrfcSign {
	public short m_rLen; // 电子眼数目
	public byte m_bDataType = 0x6; // 数据类型, the block type LineInfo reads before the count
	public List<TrfcSignInfo> m_ArrayTrfc = new ArrayList<TrfcSignInfo>(); // 电子眼数据

	// 释放
	public void Free() {
		m_bDataType = 0;
		for (int i = 0; m_ArrayTrfc != null && i < m_ArrayTrfc.size(); i++) {
			m_ArrayTrfc.get(i).Free();
		}

		if (m_ArrayTrfc != null) {
			m_ArrayTrfc.clear();
		}
		m_ArrayTrfc = null;
		m_rLen = 0;
	}

	/**
	 * After Free the list is null, so this call fails until Analytical creates a new list.
	 */
	public void putTrfcSign(TrfcSignInfo light) {
		m_ArrayTrfc.add(light);
		m_rLen++;
	}

	// 得到监控信息长度
	public int getLength() {
		int len = 3; // 类型(1) + 数目(2)
		if (m_ArrayTrfc != null) {
			for (int i = 0; i < m_ArrayTrfc.size(); i++) {
				len += m_ArrayTrfc.get(i).getLength();
			}
		}
		return len;
	}

	// 解析
	public boolean Analytical(ByteBuffer byteBuffer, NaviEngineInterface m_engine) {
		try {
			m_ArrayTrfc = new ArrayList<TrfcSignInfo>(4);
			// As with traffic lights, a zero or negative count yields an empty list, and parsing
			// stops at the first entry that reports failure.
			m_rLen = (short) byteBuffer.getShort();

			for (int i = 0; i < this.m_rLen; i++) {
				TrfcSignInfo light = new TrfcSignInfo();
				if (!light.Analytical(byteBuffer, m_engine)) {
					return false;
				} else {
					m_ArrayTrfc.add(light);
				}
			}
		} catch (Exception e) {
			NaviManager.getInstance().writeNaviPathLog(
					"TrfcSign toMath Analytical NO.0 ");
			e.printStackTrace();
			return false;
		}
		return true;
	}

	// 获取所有电子眼结果
	public byte[] getResult() {
		ByteBuffer byteBuffer = ByteBuffer.wrap(new byte[getLength()]);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		byteBuffer.put(m_bDataType);
		byteBuffer.putShort(m_rLen);
		if (m_ArrayTrfc != null)
			for (int i = 0; i < m_ArrayTrfc.size(); i++) {
				byteBuffer.put(m_ArrayTrfc.get(i).getResult());
			}
		return ByteTools.ByteBufferToByte(byteBuffer);
	}
}
