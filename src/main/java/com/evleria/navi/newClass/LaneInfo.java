/*
 * Parses and rebuilds a lane-guidance block laid out like the camera block: a type byte, a 16-bit
 * count m_rLen, then that many Lane records, all little-endian. Each Lane is an 8-byte header
 * followed by a one-byte text length and the text bytes. Analytical fills m_ArrayLane, getLength
 * adds the header to the size of m_rLen lanes, and getResult writes each lane through
 * getLaneComper into a buffer of exactly that size.
 */
package com.evleria.navi.newClass;

import com.evleria.NaviManager;
import com.evleria.navi.dataprocessing.NaviEngineInterface;
import com.evleria.navi.pub.ByteBuffer;
import com.evleria.navi.pub.ByteOrder;

import java.util.ArrayList;
import java.util.List;

public class LaneInfo
{
	public LaneInfo()
	{
		m_ArrayLane = new ArrayList<LaneInfo.Lane>();
	}

	public void Free()
	{
		m_bDataType = 0;

		if (m_ArrayLane != null)
		{
			for (int i = 0; i < m_ArrayLane.size(); i++)
				m_ArrayLane.get(i).Free();

			m_ArrayLane.clear();
		}
		m_ArrayLane = null;
	}

	public int getLength()
	{
		int nLen = 3;
		if (null != m_ArrayLane)
		{
			// Sums the first m_rLen lanes rather than the list size, so the count and the list are
			// expected to agree, as they do after a successful Analytical.
			for (int i = 0; i < m_rLen; i++)
			{
				nLen += m_ArrayLane.get(i).getLength();
			}
		}
		return nLen;
	}

	public boolean Analytical(ByteBuffer byteBuffer, NaviEngineInterface pCalc)
	{

		Lane poSinglePoint = null;
		try
		{
			m_ArrayLane = new ArrayList<Lane>(4);
			// The count is read as a signed short; zero or a negative value leaves the list empty
			// and returns true.
			m_rLen = (short) byteBuffer.getShort();
			for (int i = 0; i < m_rLen; i++)
			{
				poSinglePoint = new Lane();
				if (poSinglePoint.Analytical(byteBuffer, pCalc))
				{
					m_ArrayLane.add(poSinglePoint);
				}
				else
				{
					return false;
				}
			}

			return true;
		}
		catch (Exception ex)
		{
			NaviManager.getInstance().writeNaviPathLog("LaneInfo toMath Analytical NO.0 ");
			ex.printStackTrace();
		}
		return false;

	}

	public byte[] getResult()
	{
		ByteBuffer byteBuffer = ByteBuffer.wrap(new byte[getLength()]);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		byteBuffer.put(m_bDataType);
		byteBuffer.putShort(m_rLen);
		if (null != m_ArrayLane)
		{
			for (int i = 0; i < m_ArrayLane.size(); i++)
			{
				byteBuffer.put(m_ArrayLane.get(i).getLaneComper());
			}
		}

		return ByteTools.ByteBufferToByte(byteBuffer);
	}

	public byte m_bDataType = 0x9; // the block type LineInfo reads before the count
	public short m_rLen;
	public List<Lane> m_ArrayLane;

	/**
	 * Inner, non-static class, so a Lane is created from a LaneInfo instance, as Analytical does.
	 */
	class Lane
	{
		public void Free()
		{
			this.m_bAction = 0;
			this.m_fArrow = 0;
			this.m_rPos = 0;
			this.m_rDistance = 0;
			this.m_bLnSize = 0;
			this.m_uLnInfo = null;
			this.m_nMapID = 0;
			this.m_nLinkID = 0;
		}

		public int getLength()
		{
			// 1 action byte + three shorts (6) + 1 size byte + 1 text-length byte = 9, so a 4-byte
			// description gives 13.
			return ((null == m_uLnInfo) ? 9 : (9 + m_uLnInfo.getBytes().length));
		}

		public boolean Analytical(ByteBuffer byteBuffer, NaviEngineInterface pCalc)
		{

			try
			{
				this.m_bAction = (byte) byteBuffer.get();
				this.m_fArrow = (short) byteBuffer.getShort();
				this.m_rPos = (short) byteBuffer.getShort();
				this.m_rDistance = (short) byteBuffer.getShort();
				this.m_bLnSize = (byte) byteBuffer.get();
				// The next byte is the description's length, passed to getUTF to read the text.
				this.m_uLnInfo = byteBuffer.getUTF(byteBuffer.get());
				return true;
			}
			catch (Exception e)
			{
				NaviManager.getInstance().writeNaviPathLog("Lane toMath Analytical NO.0 ");
				e.printStackTrace();

			}
			return false;

		}

		public byte[] getLaneComper()
		{
			ByteBuffer byteBuffer = ByteBuffer.wrap(new byte[getLength()]);
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			byteBuffer.put(this.m_bAction);
			byteBuffer.putShort(this.m_fArrow);
			byteBuffer.putShort(this.m_rPos);
			byteBuffer.putShort(this.m_rDistance);
			byteBuffer.put(this.m_bLnSize);
			// A null description still writes a zero length byte, which matches the 9 that
			// getLength counts for it.
			if (null == m_uLnInfo)
			{
				byteBuffer.put(0);
			}
			else
			{
				byteBuffer.put(m_uLnInfo.getBytes().length);
				byteBuffer.put(m_uLnInfo.getBytes());
			}
			return ByteTools.ByteBufferToByte(byteBuffer);
		}

		public byte m_bAction; // 行进方向
		public short m_fArrow; // 填涂方式

		public short m_rPos; // 路口距离
		public short m_rDistance; // 车道数
		public byte m_bLnSize; // 描述长度
		public String m_uLnInfo; // 描述信息

		/**
		 * Neither read by Analytical nor written by getLaneComper; only Free resets them.
		 */
		public int m_nMapID;
		public int m_nLinkID;
	}
}
