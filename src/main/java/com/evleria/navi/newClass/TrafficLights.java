/*
 * Models a traffic-light data block as a count plus a list of Light entries, each holding a type
 * byte and a 4-byte position. Analytical starts reading at the 2-byte count, so the cursor must
 * already be past the type byte. getResult writes the type, the count and 5 bytes per light,
 * little-endian, into a buffer sized by getLength. putLight builds the list for writing, and Free
 * empties everything, including the type.
 */
package com.evleria.navi.newClass;

import com.evleria.NaviManager;
import com.evleria.navi.dataprocessing.NaviEngineInterface;
import com.evleria.navi.pub.ByteBuffer;
import com.evleria.navi.pub.ByteOrder;

import java.util.ArrayList;
import java.util.List;

public class TrafficLights {
	public short m_rLen; // 红绿灯数目
	public byte m_bDataType = 0x7; // 数据类型, the block type LineInfo reads before the count
	public List<Light> m_ArrayLight; // 红绿灯数据

	// 释放
	public void Free() {
		// Free also zeroes the type byte, so a later getResult emits type 0 unless m_bDataType is
		// set again.
		m_bDataType = 0;
		for (int i = 0; m_ArrayLight != null && i < m_ArrayLight.size(); i++) {
			m_ArrayLight.get(i).Free();
		}
		m_rLen = 0;

		if (m_ArrayLight != null) {
			m_ArrayLight.clear();
		}
		m_ArrayLight = null;
	}

	public void putLight(Light light) {
		// Nulls are dropped so m_rLen stays equal to the list size; the list is only created on
		// first use.
		if (light == null)
			return;
		if (m_ArrayLight == null)
			m_ArrayLight = new ArrayList<Light>(4);
		m_ArrayLight.add(light);
		m_rLen++;
	}

	// 得到总数据长度
	public int getLength() {
		int len = 3; // 类型(1) + 数目(2)
		if (m_ArrayLight != null) {
			for (int i = 0; i < m_ArrayLight.size(); i++) {
				len += m_ArrayLight.get(i).getLength();
			}
		}

		return len;
	}

	// 红绿灯解析
	public boolean Analytical(ByteBuffer byteBuffer, NaviEngineInterface m_engine) {
		try {
			m_ArrayLight = new ArrayList<Light>(4);
			// A missing count reads as 0 and gives an empty list; counts above 32767 read as
			// negative, so the loop below runs no times.
			m_rLen = (short) byteBuffer.getShort();

			for (int i = 0; i < this.m_rLen; i++) {
				Light light = new Light();
				if (!light.Analytical(byteBuffer, m_engine)) {
					// Lights read before the failing one stay in the list, while m_rLen keeps the
					// full count.
					return false;
				} else {
					m_ArrayLight.add(light);
				}
			}
		} catch (Exception e) {
			NaviManager.getInstance()
					.writeNaviPathLog("TrafficLights toMath Analytical NO.0 ");
			e.printStackTrace();
			return false;
		}
		return true;
	}

	// 将数据转为合适的byte值 3 + i * 5
	public byte[] getResult() {
		ByteBuffer byteBuffer = ByteBuffer.wrap(new byte[getLength()]);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		byteBuffer.put(m_bDataType);
		// The count written is m_rLen, not the list size.
		byteBuffer.putShort(m_rLen);
		for (int i = 0; m_ArrayLight != null && i < m_ArrayLight.size(); i++) {
			byteBuffer.put(m_ArrayLight.get(i).getLightComper());
		}
		return ByteTools.ByteBufferToByte(byteBuffer);
	}

	class Light {
		public int m_nLinkID; // 所在连线ID
		public byte m_bLightType; // 红绿灯类型(1)
		public int m_nLightPos; // 红绿灯的位置(4)
		public int m_nMapID; // 所在的MAP 文件ID

		// 释放
		public void Free() {
			m_bLightType = 0;
			m_nLightPos = 0;
			m_nMapID = 0;
			m_nLinkID = 0;
		}

		// 数据长度 1 + 4
		public int getLength() {
			return 5;
		}

		// 解析出来并转成合适的格式
		public boolean Analytical(ByteBuffer byteBuffer, NaviEngineInterface m_engine) {
			try {
				// ByteBuffer reads past the end return 0 instead of throwing, so truncated data
				// gives zero fields here; link and map IDs are never read.
				m_bLightType = (byte) byteBuffer.get();
				m_nLightPos = byteBuffer.getInt();
			} catch (Exception e) {
				NaviManager.getInstance().writeNaviPathLog(
						"Lights toMath Analytical NO.0 ");
				e.printStackTrace();
				return false;
			}
			return true;
		}

		// 获取红绿灯信息数据
		public byte[] getLightComper() {
			ByteBuffer byteBuffer = ByteBuffer.wrap(new byte[getLength()]);
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			byteBuffer.put(m_bLightType);
			byteBuffer.putInt(m_nLightPos);
			return ByteTools.ByteBufferToByte(byteBuffer);
		}

	}
}
