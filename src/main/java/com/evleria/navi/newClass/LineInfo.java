/*
 * Holds one route line: an ID, two single-byte fields, an optional name and a set of typed
 * sub-blocks. Analytical fills these from a buffer. It reads a fixed header, then one type byte
 * per block, and each sub-object parses its own bytes from the same buffer position. getResult
 * writes the header back and appends the serialized sub-blocks, and Free releases the owned parts.
 * The handler, request info and data version given to the constructor are passed on to the
 * sub-objects that Analytical builds.
 */
package com.evleria.navi.newClass;

import android.os.Handler;

import com.evleria.NaviManager;
import com.evleria.navi.dataprocessing.NaviEngineInterface;
import com.evleria.navi.log.VLogInterface;
import com.evleria.navi.pub.ByteBuffer;
import com.evleria.navi.pub.ByteOrder;
import com.evleria.navi.pub.VNaviReqInfo;
import com.evleria.navi.routebook.RouteBookInfo;

import java.io.UnsupportedEncodingException;

public class LineInfo {

	public int m_nLineID = 0;
	public int m_nTime = 0;

	public byte m_bIfTmc = 0;
	public byte m_bPathID = 0;
	public String m_uPathName;
	public int code = 0;

	/**
	 * These three stay null until a block of type 0x2, 0x3 or 0xC is parsed or a put method sets
	 * them, so their getters can return null. The parts declared below start as empty instances
	 * instead.
	 */
	RouteNaviInfo m_poNaviInfo = null;
	BookInfo m_poBookInfo = null;
	RouteDataMerge m_poDataMerge = null;
	AfterLine m_poAfterLine = new AfterLine();
	AloneDisplayContent m_poAloneDisplayContent = new AloneDisplayContent();

	LaneInfo m_poLaneInfo = new LaneInfo();// 车道信息
	TrafficLights m_poTrafficLights = new TrafficLights();// 红绿灯信息
	CameraInfo m_poCameraInfo = new CameraInfo();// 摄像头信息
	TrfcSign m_poTrfcSign = new TrfcSign();// 交通标志

	/**
	 * Replaced when a 0x1 block is parsed; a later 0xC block in the same stream is handed whatever
	 * instance is here at that moment.
	 */
	PathLink m_poPathLink = new PathLink(); // 路径

	public Handler m_Handler = null;
	private RouteBookInfo m_RouteBookInfo;
	public VNaviReqInfo m_ReqInfo = null;
	public double m_DataVer = 0;

	/**
	 * Stores the values that Analytical passes to RouteNaviInfo, BookInfo and RouteDataMerge;
	 * AfterLine receives only the data version.
	 */
	public LineInfo(Handler hMsg, VNaviReqInfo reqInfo, double iDataVer) {
		m_Handler = hMsg;
		m_ReqInfo = reqInfo;
		m_DataVer = iDataVer;
	}

	/**
	 * Calls Free on each part that is not null but leaves the references in place. m_ReqInfo came
	 * in through the constructor and was also handed to the sub-objects built in Analytical, and
	 * it is freed here too.
	 */
	public void Free() {
		if (m_poNaviInfo != null)
			m_poNaviInfo.Free();
		if (m_poBookInfo != null)
			m_poBookInfo.Free();

		if (m_poAfterLine != null) {
			m_poAfterLine.Free();
		}

		if (m_poAloneDisplayContent != null) {
			m_poAloneDisplayContent.Free();
		}

		if (null != m_poLaneInfo) {
			m_poLaneInfo.Free();
		}

		if (null != m_poTrafficLights) {
			m_poTrafficLights.Free();
		}

		if (null != m_poCameraInfo) {
			m_poCameraInfo.Free();
		}

		if (null != m_poTrfcSign) {
			m_poTrfcSign.Free();
		}
		if (m_poPathLink != null) {
			m_poPathLink.Free();
		}

		if (m_RouteBookInfo != null) {
			m_RouteBookInfo.Free();
		}

		if (m_ReqInfo != null) {
			m_ReqInfo.Free();
		}

		if (m_poDataMerge != null) {
			m_poDataMerge.Free();
		}

	}

	public AfterLine getM_poAfterLine() {
		return m_poAfterLine;
	}

	public void setM_poAfterLine(AfterLine m_poAfterLine) {
		this.m_poAfterLine = m_poAfterLine;
	}

	public AloneDisplayContent getM_poAloneDisplayContent() {
		return m_poAloneDisplayContent;
	}

	public void setM_poAloneDisplayContent(
			AloneDisplayContent mPoAloneDisplayContent) {
		m_poAloneDisplayContent = mPoAloneDisplayContent;
	}

	public LaneInfo getM_poLaneInfo() {
		return m_poLaneInfo;
	}

	public void setM_poLaneInfo(LaneInfo mPoLaneInfo) {
		m_poLaneInfo = mPoLaneInfo;
	}

	public TrafficLights getM_poTrafficLights() {
		return m_poTrafficLights;
	}

	public void setM_poTrafficLights(TrafficLights mPoTrafficLights) {
		m_poTrafficLights = mPoTrafficLights;
	}

	public CameraInfo getM_poCameraInfo() {
		return m_poCameraInfo;
	}

	public void setM_poCameraInfo(CameraInfo mPoCameraInfo) {
		m_poCameraInfo = mPoCameraInfo;
	}

	public TrfcSign getM_poTrfcSign() {
		return m_poTrfcSign;
	}

	public void setM_poTrfcSign(TrfcSign mPoTrfcSign) {
		m_poTrfcSign = mPoTrfcSign;
	}

	public PathLink getM_poPathLink() {
		return m_poPathLink;
	}

	public void setM_poPathLink(PathLink mPoPathLink) {
		m_poPathLink = mPoPathLink;
	}

	public BookInfo getBookInfo() {
		return m_poBookInfo;
	}

	public RouteNaviInfo getNaviInfo() {
		return m_poNaviInfo;
	}

	public RouteDataMerge getVNaviMerg() {
		return m_poDataMerge;
	}

	/**
	 * Returns null only when the after-line part was set to null through its setter.
	 */
	public String getLimitWord() {
		if (m_poAfterLine == null) {
			return null;
		}

		return m_poAfterLine.m_LimitWord;

	};

	public void putNaviInfo(RouteNaviInfo nd) {
		m_poNaviInfo = nd;
	}

	public void putBookInfo(BookInfo bi) {
		m_poBookInfo = bi;
	}

	/**
	 * Returns false, after logging, when the block count is zero, when any sub-parser fails, or
	 * when an exception is thrown. Parts replaced before a failure keep their new values. i
	 * records how far the header read got so the error log can name the step; it stays 5 for the
	 * whole block loop.
	 */
	public boolean Analytical(ByteBuffer buffer, NaviEngineInterface nei) {
		int i = 0;
		try {

			m_nLineID = buffer.getInt();
			i = 1;
			m_bIfTmc = (byte) buffer.get();
			i = 2;
			m_bPathID = (byte) buffer.get();
			i = 3;
			// Name length in bytes. A zero or negative length leaves m_uPathName unchanged, which
			// is null on a fresh object.
			int size = buffer.getShort();
			i = 4;
			if (size > 0) {
				m_uPathName = buffer.getUTF(size);
			}
			i = 5;
			// Block count; zero takes the failure branch below.
			int k = buffer.get();
			if (k != 0) {
				for (int j = 0; j < k; j++) {
					// An unknown type reads nothing beyond this byte, so the next byte is taken as
					// the following block's type.
					int blockType = buffer.get();

					switch (blockType) {

					case 0x1:// 路径

						// get路径数据
						m_poPathLink = new PathLink();

						if (!m_poPathLink.Analytical(buffer, nei)) {
							NaviManager.getInstance().writeNaviPathLog(
									"LineInfo toMath Analytical NO.6 ");
							return false;
						}

						break;
					case 0x2:

						m_poNaviInfo = new RouteNaviInfo(m_Handler, m_ReqInfo,
								m_DataVer);

						if (!m_poNaviInfo.Analytical(buffer, nei)) {

							NaviManager.getInstance().writeNaviPathLog(
									"LineInfo toMath Analytical NO.9 ");
							return false;
						}
						break;

					case 0x3:

						m_poBookInfo = new BookInfo(m_Handler, m_ReqInfo,
								m_DataVer);

						if (!m_poBookInfo.Analytical(buffer, nei)) {
							NaviManager.getInstance().writeNaviPathLog(
									"LineInfo toMath Analytical NO.10 ");

							return false;
						}

						break;

					case 0x4:

						m_poAfterLine = new AfterLine(m_DataVer);

						if (!m_poAfterLine.Analytical(buffer, nei)) {
							NaviManager.getInstance().writeNaviPathLog(
									"LineInfo toMath Analytical NO.2 ");

							return false;
						}

						break;

					case 0x5:// 摄像头
						m_poCameraInfo = new CameraInfo();

						if (!m_poCameraInfo.Analytical(buffer, nei)) {
							NaviManager.getInstance().writeNaviPathLog(
									"LineInfo toMath Analytical NO.4 ");
							return false;
						}

						break;

					case 0x6: // 交通标志
						m_poTrfcSign = new TrfcSign();

						if (!m_poTrfcSign.Analytical(buffer, nei)) {
							NaviManager.getInstance().writeNaviPathLog(
									"LineInfo toMath Analytical NO.7 ");
							return false;
						}

						break;
					case 0x7:
						m_poTrafficLights = new TrafficLights();
						if (!m_poTrafficLights.Analytical(buffer, nei)) {
							NaviManager.getInstance().writeNaviPathLog(
									"LineInfo toMath Analytical NO.5 ");
							return false;
						}
						break;
					case 0x9:
						m_poLaneInfo = new LaneInfo();
						if (!m_poLaneInfo.Analytical(buffer, nei)) {
							NaviManager.getInstance().writeNaviPathLog(
									"LineInfo toMath Analytical NO.8 ");
							return false;
						}
						break;
					case 0xB:

						m_poAloneDisplayContent = new AloneDisplayContent();

						if (!m_poAloneDisplayContent.Analytical(buffer, nei)) {
							NaviManager.getInstance().writeNaviPathLog(
									"LineInfo toMath Analytical NO.3 ");
							return false;
						}
						break;

					// The merge object is given the block index j and the current m_poPathLink
					// before it parses. A path block (0x1) must come earlier in the stream for it
					// to see parsed links; otherwise it receives the empty default instance.
					case 0xC:

						m_poDataMerge = new RouteDataMerge(m_Handler,
								m_ReqInfo, m_DataVer);

						if (!m_poDataMerge.NewPointData(j, m_poPathLink)) {
							NaviManager.getInstance().writeNaviPathLog(
									"LineInfo toMath Analytical NO.12 ");
							return false;

						}

						if (!m_poDataMerge.Analytical(buffer, nei)) {
							NaviManager.getInstance().writeNaviPathLog(
									"LineInfo toMath Analytical NO.11 ");
							return false;
						}
						break;

					default:

						break;
					}

				}

			} else {
				NaviManager.getInstance().writeNaviPathLog(
						"LineInfo toMath Analytical NO.1 ");
				return false;
			}

		} catch (Exception e) {
			NaviManager.getInstance().writeNaviPathLog(
					"LineInfo toMath Analytical NO.12 e.error = "
							+ e.getMessage());
			e.printStackTrace();
			// The log shows i, for example 4 when reading the name threw after its length was
			// read.
			VLogInterface.getInterface().LogAdd(
					" LineInfo 数据解析错误  ,错误行数 : " + i + "\n 错误内容 ："
							+ e.getMessage());
			return false;

		}

		return true;
	}

	/**
	 * Serializes the header and each sub-result that is not null, in the fixed order below, which
	 * differs from the order of their type numbers. The path link and data-merge parts are not
	 * written, and this method adds no type byte before a sub-result.
	 */
	public byte[] getResult() {

		byte[] mPoNaviInfoB = m_poNaviInfo == null ? null : m_poNaviInfo
				.getResult();
		byte[] m_poBookInfoB = m_poBookInfo == null ? null : m_poBookInfo
				.getResult();
		byte[] m_poTrfcSignB = m_poTrfcSign == null ? null : m_poTrfcSign
				.getResult(); // 交通标志
		byte[] m_poCameraInfoB = m_poCameraInfo == null ? null : m_poCameraInfo
				.getResult();// 摄像头
		byte[] m_poAfterLineB = m_poAfterLine == null ? null : m_poAfterLine
				.getResult();
		byte[] m_poAloneDisplayContentB = m_poAloneDisplayContent == null ? null
				: m_poAloneDisplayContent.getResult();
		byte[] m_poLaneInfoB = m_poLaneInfo == null ? null : m_poLaneInfo
				.getResult();// 车道信息
		byte[] m_poTrafficLightsB = m_poTrafficLights == null ? null
				: m_poTrafficLights.getResult();// 红绿灯信息

		// The 6 bytes are the 4-byte line ID plus the two single bytes. Example: two non-null
		// sub-results of 10 and 20 bytes and a 3-byte name give 6 + 30 + 3 + 2 + 1 = 42 bytes,
		// with a count byte of 2.
		int ilen = 6;
		// Counts non-null sub-results; written as the one-byte block count that Analytical reads.
		int idatatype = 0;
		if (mPoNaviInfoB != null) {
			idatatype++;
			ilen += mPoNaviInfoB.length;
		}

		if (m_poBookInfoB != null) {
			idatatype++;
			ilen += m_poBookInfoB.length;
		}
		if (m_poTrfcSignB != null) {
			idatatype++;
			ilen += m_poTrfcSignB.length;

		}

		if (m_poCameraInfoB != null) {
			idatatype++;
			ilen += m_poCameraInfoB.length;
		}

		if (m_poAfterLineB != null) {
			idatatype++;
			ilen += m_poAfterLineB.length;
		}

		if (m_poAloneDisplayContentB != null) {
			idatatype++;
			ilen += m_poAloneDisplayContentB.length;
		}

		if (m_poLaneInfoB != null) {
			idatatype++;
			ilen += m_poLaneInfoB.length;
		}

		if (m_poTrafficLightsB != null) {
			idatatype++;
			ilen += m_poTrafficLightsB.length;
		}

		// If UTF-8 encoding throws, this stays null. Neither the size sum nor the write below then
		// includes a name, and a zero length is written.
		byte[] byte_uLinePathName = null;
		try {
			if (m_uPathName != null) {
				byte_uLinePathName = m_uPathName.getBytes("UTF-8");
				ilen += byte_uLinePathName.length;
			}

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// the name length short is always written
		ilen += 2;
		// the block count byte is always written
		ilen += 1;

		// Sized from the sum above; every write below has a matching size term, so the array is
		// filled exactly.
		byte[] byteBuffer = new byte[ilen];
		ByteBuffer buffer = ByteBuffer.wrap(byteBuffer);
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		buffer.putInt(m_nLineID);
		buffer.put(m_bIfTmc);
		buffer.put(m_bPathID);
		// An empty name encodes to zero bytes and is written like a missing one, as length 0 with
		// no text.
		if (byte_uLinePathName != null && byte_uLinePathName.length > 0) {
			buffer.putShort((short) byte_uLinePathName.length);
			buffer.put(byte_uLinePathName);

		} else {
			buffer.putShort((short) 0);
		}

		buffer.put((byte) idatatype);

		if (mPoNaviInfoB != null) {
			buffer.put(mPoNaviInfoB);
		}

		if (m_poBookInfoB != null) {
			buffer.put(m_poBookInfoB);
		}

		if (m_poTrfcSignB != null) {
			buffer.put(m_poTrfcSignB);
		}

		if (m_poCameraInfoB != null) {
			buffer.put(m_poCameraInfoB);
		}

		if (m_poAfterLineB != null) {
			buffer.put(m_poAfterLineB);
		}

		if (m_poAloneDisplayContentB != null) {
			buffer.put(m_poAloneDisplayContentB);
		}

		if (m_poLaneInfoB != null) {
			buffer.put(m_poLaneInfoB);
		}

		if (m_poTrafficLightsB != null) {
			buffer.put(m_poTrafficLightsB);
		}

		return ByteTools.ByteBufferToByte(buffer);
	}
}
