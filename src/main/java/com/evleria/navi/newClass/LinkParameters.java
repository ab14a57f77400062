/*
 * Holds one link of a path: its shape points and, when a config flag is set, IDs, a type, property
 * shorts, local and TMC codes and a name. Points are stored as absolute coordinates but encoded as
 * deltas from a base point. putPXY sets that base before Analytical or getResult, and both move it
 * to the last point, so consecutive links chain their deltas. The TMC field width and getLength
 * both follow the data version from VNInterface.
 */
package com.evleria.navi.newClass;

import android.util.Log;

import java.nio.charset.Charset;

import com.evleria.NaviManager;
import com.evleria.navi.VNInterface;
import com.evleria.navi.dataprocessing.NaviEngineInterface;
import com.evleria.navi.pub.ByteBuffer;
import com.evleria.navi.pub.ByteOrder;

public class LinkParameters {
	public int m_nMapID;
	public int m_nLinkID;
	public String m_sName;
	public short[] m_nProp;
	public int m_nType; // len 2
	public int m_iLocal;
	public int m_iTmcCode;
	public int[] m_iX, m_iY;
	public int m_iDis; // 距离
	/**
	 * Running point indexes set by PathLink: m_iStart counts the points in earlier links, and
	 * m_iEnd adds this link's point count.
	 */
	public int m_iStart;
	public int m_iEnd;
	/**
	 * Decides whether getResult writes the config section; Analytical does not set it.
	 */
	public boolean m_bHaveConfig = false;

	int m_pX = 0, m_pY = 0;

	public LinkParameters() {
	}

	@Override
	public String toString() {
		return m_iStart + "," + m_iEnd + "," + m_nMapID + "," + m_nLinkID + "," + m_iLocal + "," + m_iTmcCode;
	}

	public LinkParameters(int nMapID, int nLinkID) {
		super();
		m_nMapID = nMapID;
		m_nLinkID = nLinkID;
	}

	public void Free() {
		m_nMapID = 0;
		m_nLinkID = 0;
		m_sName = null;
		m_nProp = null;
		m_nType = 0;
		m_iLocal = 0;
		m_iTmcCode = 0;
		m_iX = null;
		m_iY = null;

		m_iDis = 0;
		m_iStart = 0;
		m_iEnd = 0;
		m_bHaveConfig = false;

	}

	/**
	 * Returns the byte size getResult writes: 2 for the point count, 8 per point and 1 for the
	 * flag, so 3 + 8n, or 0 when coordinates are missing. Config adds 17 fixed bytes, plus 2 more
	 * from version 4.3, 2 per property, 1 for the name length and the name's UTF-8 bytes. Example:
	 * 2 points, 3 properties, version 4.3 and a 6-byte name give 19 + 17 + 2 + 6 + 1 + 6 = 51.
	 */
	public int getLength() {
		int iLength = 0;
		if (m_iX != null && m_iY != null) {
			iLength = m_iX.length * 8 + 3;

			if (m_bHaveConfig) {
				iLength += 1 + 16;// 1:m_nProp count ; 16:mapID linkID type Local TmcCode
				if (Float.parseFloat(VNInterface.GetInstance().getVNaviDataVersion()) >= 4.3f)
					iLength += 2;// TmcCode is 4 bytes from 4.3

				iLength += m_nProp.length * 2;// short
				iLength += 1;// 1:名称长度
				if (m_sName != null)
					iLength += m_sName.getBytes(Charset.forName("UTF-8")).length;

			}
		}
		return iLength;
	}

	public void putPXY(int pX, int pY) {
		m_pX = pX;
		m_pY = pY;
	}

	public int getPX() {
		return m_pX;
	}

	public int getPY() {
		return m_pY;
	}

	public boolean Analytical(ByteBuffer buffer, NaviEngineInterface nei) {

		try {

			int i;
			int size = buffer.getShort();

			m_iX = new int[size];
			m_iY = new int[size];

			for (i = 0; i < size; i++) {
				// Example: base (100, 50) with deltas (5, -3) and (2, 2) gives points (105, 47)
				// and (107, 49), and the base ends at (107, 49).
				m_iX[i] = m_pX + buffer.getInt();
				m_iY[i] = m_pY + buffer.getInt();
				m_pX = m_iX[i];
				m_pY = m_iY[i];
			}

			// Flag byte 1 means a config section follows; any other value ends the link here.
			if (buffer.get() == 1) {

				m_nMapID = buffer.getInt();
				m_nLinkID = buffer.getInt();
				m_nType = buffer.getShort();   

				Log.e("xubin", " MapID = " + m_nMapID + " - LinkID " + m_nLinkID);

				int iSize = buffer.get();// short数组的长度
				m_nProp = new short[iSize];
				for (int j = 0; j < iSize; j++) {
					m_nProp[j] = (short) buffer.getShort();
				}

				m_iLocal = buffer.getInt();

				// A version string that is not a number throws here, so the method returns false.
				if (Float.parseFloat(VNInterface.GetInstance().getVNaviDataVersion()) >= 4.3f) {
					m_iTmcCode = buffer.getInt();
				} else {
					m_iTmcCode = buffer.getShort();
				}

				int NameSize = buffer.get();

				if (NameSize > 0) {
					try {

						m_sName = new String(buffer.array(), buffer.offset(), NameSize, "utf-8");

						buffer.skip(NameSize);

					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}

			}

		} catch (Exception e) {
			NaviManager.getInstance().writeNaviPathLog("LinkParaneters toMath Analytical NO.0 ");
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * The base must be set to the point the first delta starts from, as PathLink does, and is
	 * overwritten with the last point. Returns null when there are no points or on any exception,
	 * such as a non-numeric data version.
	 */
	public byte[] getResult() {
		try {
			if (getLength() == 0) {
				return null;
			}

			ByteBuffer buffer = ByteBuffer.wrap(new byte[getLength()]);
			buffer.order(ByteOrder.LITTLE_ENDIAN);

			buffer.putShort((short) (m_iX.length));

			for (int i = 0; i < m_iX.length; i++) {
				buffer.putInt((m_iX[i] - m_pX));
				buffer.putInt((m_iY[i] - m_pY));
				m_pX = m_iX[i];
				m_pY = m_iY[i];
			}

			if (m_bHaveConfig) {

				buffer.put((byte) 1);

				buffer.putInt(m_nMapID);
				buffer.putInt(m_nLinkID);
				buffer.putShort((short) m_nType);

				buffer.put((byte) m_nProp.length);

				for (int i = 0; i < m_nProp.length; i++) {
					buffer.putShort(m_nProp[i]);
				}

				buffer.putInt(m_iLocal);
				if (Float.parseFloat(VNInterface.GetInstance().getVNaviDataVersion()) >= 4.3f) {
					buffer.putInt(m_iTmcCode);
				} else {
					buffer.putShort((short) m_iTmcCode);
				}
				if (m_sName != null) {
					byte[] nameByte = m_sName.getBytes(Charset.forName("UTF-8"));
					buffer.put((byte) nameByte.length);
					buffer.put(nameByte);
				} else {
					buffer.put((byte) 0);
				}

			} else {
				buffer.put((byte) 0);
			}
			return ByteTools.ByteBufferToByte(buffer);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Lists points as x-y pairs, each followed by a comma, for example 105-47,107-49.
	 */
	public String toXY() {
		String result = "";

		if (m_iX == null || m_iY == null) {
			result = " To XY Is Null";
		} else {

			for (int j = 0; j < m_iX.length; j++) {
				result += m_iX[j] + "-" + m_iY[j] + ",";
			}
		}
		return result;
	}

}
