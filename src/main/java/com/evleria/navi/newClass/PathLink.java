package com.evleria.navi.newClass;

import com.evleria.NaviManager;
import com.evleria.navi.dataprocessing.NaviEngineInterface;
import com.evleria.navi.pub.ByteBuffer;
import com.evleria.navi.pub.ByteOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of links. The header holds the link count and the base point that the first
 * link's deltas start from.
 */
public class PathLink {
	// 长度
	public short m_rLen;
	// 基准点X
	public int m_PX;
	// 基准点Y
	public int m_PY;
	public byte m_bDataType;
	public List<LinkParameters> m_ArrayLink = null;

	public PathLink() {
		m_ArrayLink = new ArrayList<LinkParameters>(4);
	}

	/**
	 * Loops over m_rLen entries, not the list size, so m_rLen must not exceed m_ArrayLink.size().
	 * Free loops over the list size instead.
	 */
	public int getLength() {
		int ret = 11;
		if (m_ArrayLink != null) {
			for (int i = 0; i < m_rLen; i++) {
				ret += m_ArrayLink.get(i).getLength();
			}
		}
		return ret;
	}

	public void Free() {

		m_bDataType = 0;

		if (m_ArrayLink != null) {
			for (int i = 0; i < m_ArrayLink.size(); i++) {
				m_ArrayLink.get(i).Free();
			}

			m_ArrayLink.clear();
		}
		m_ArrayLink = null;

	}

	public boolean Analytical(ByteBuffer buffer, NaviEngineInterface nei) {
		try {
			m_ArrayLink = new ArrayList<LinkParameters>(4);

			// read data
			m_rLen = (short) buffer.getShort();
			m_PX = buffer.getInt();
			m_PY = buffer.getInt();

			int startTmp = 0;
			int lastX = m_PX;
			int lastY = m_PY;

			// Each link starts from the previous link's last point. Point indices run on across
			// links: links of 3 and 5 points get [0,3) and [3,8).
			for (int i = 0; i < m_rLen; i++) {
				LinkParameters LP = new LinkParameters();
				LP.putPXY(lastX, lastY);
				LP.m_iStart = startTmp;
				// 拆分Link
				if (!LP.Analytical(buffer, nei)) {
					return false;
				}
				LP.m_iEnd = LP.m_iStart + LP.m_iX.length;
				startTmp = LP.m_iEnd;

				// The next link starts from this link's last point; m_PX/m_PY keep the header
				// value, and getResult writes that value.
				lastX = LP.getPX();
				lastY = LP.getPY();

				m_ArrayLink.add(LP);
			}

			// A zero or negative count yields no links and fails the parse.
			if (m_ArrayLink.size() == 0) {
				return false;
			}

		} catch (Exception e) {
			NaviManager.getInstance().writeNaviPathLog("PathLink toMath Analytical NO.0 ");
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public byte[] getResult() {

		byte[] byte_outString = null;

		try {

			if (m_rLen == 0 || m_ArrayLink == null || m_ArrayLink.size() == 0) {
				return null;
			}

			ByteBuffer buffer = ByteBuffer.wrap(new byte[getLength()]);
			buffer.order(ByteOrder.LITTLE_ENDIAN);

			buffer.putShort(m_rLen);
			buffer.putInt(m_PX);
			buffer.putInt(m_PY);

			int lastX = m_PX;
			int lastY = m_PY;
			for (int i = 0; i < m_rLen; i++) {

				LinkParameters Link = m_ArrayLink.get(i);
				// each link's deltas start from the previous link's last point, as Analytical reads them
				Link.putPXY(lastX, lastY);
				buffer.put(Link.getResult());
				lastX = Link.getPX();
				lastY = Link.getPY();
			}

			byte_outString = ByteTools.ByteBufferToByte(buffer);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return byte_outString;
	}
}
