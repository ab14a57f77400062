/*
 * Reads a camera data file through a spatial index and returns the cameras whose coordinates fall
 * inside a query box. TrafficCameraNew opens the file, and TrafficCameraInit parses a trailer and
 * a table of top-level index nodes. TrafficCameraGetPoints walks those nodes with
 * TrafficCameraNodeSearch, which skips any node whose envelope misses the box. On a node's first
 * visit it loads the child nodes or camera records from the shared RandomAccessFile and caches
 * them on the node. TrafficCameraFree closes the file and drops those caches, and the
 * GetMapEnvelope helpers build query boxes from one or two positions.
 */
package com.evleria.navi.camera;

import android.util.Log;

import com.evleria.NaviManager;
import com.evleria.maplet.Point2;
import com.evleria.navi.pub.ArrayList;
import com.evleria.navi.pub.ByteBuffer;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.navi.pub.MapEnvelope;

import java.io.File;
import java.io.RandomAccessFile;

public class TrafficCamera {
	int version = 0;
	private final static int BUFFER_WIDTH = 1000;
	/**
	 * Top-level index nodes parsed by TrafficCameraInit; null until TrafficCameraNew creates the
	 * list and again after TrafficCameraFree.
	 */
	ArrayList m_pNodeList;// 指向顶层节点的指针
	/**
	 * Shared by every lazy load; each load seeks to its node's offset right before reading.
	 */
	RandomAccessFile m_pIFile;// 保存文件指针
	/**
	 * Set only when the six-byte marker just before the trailer matches in full.
	 */
	boolean m_bExtraInfo;// 是否含有扩展信息

	public TrafficCameraInfo TrafficCameraInfoNew(int iPosid, short type,
			short speed, int iX, int iY, int angle, int dir, int roadtype,
			int iLevel) {
		TrafficCameraInfo pTrafficCameraInfo = new TrafficCameraInfo();
		if (pTrafficCameraInfo == null)
			return null;

		pTrafficCameraInfo.iPosid = iPosid;
		pTrafficCameraInfo.type = type;
		pTrafficCameraInfo.speed = speed;
		pTrafficCameraInfo.iX = iX;
		pTrafficCameraInfo.iY = iY;
		pTrafficCameraInfo.angle = angle;
		pTrafficCameraInfo.dir = dir;
		pTrafficCameraInfo.level = iLevel;
		pTrafficCameraInfo.roadtype = roadtype;
		return pTrafficCameraInfo;
	}

	public int getVersion() {
		return version;
	}
	
	public SpcSTRNode TrafficSpcSTRNodeNew() {
		SpcSTRNode pSpcSTRNode = new SpcSTRNode();

		if (pSpcSTRNode != null)
			pSpcSTRNode.m_pSubNodeList = null;

		return pSpcSTRNode;
	}

	/**
	 * Walks interior nodes depth-first, clearing and nulling each sub-node list so the node
	 * returns to its unloaded state; a leaf's list holds camera records, not nodes, so it is only
	 * cleared.
	 */
	public void TrafficSpcSTRNodeFree(SpcSTRNode pSpcSTRNode) {
		if (pSpcSTRNode != null) {
			if (pSpcSTRNode.m_pSubNodeList != null) {
				// 递归释放其子节点
				if (pSpcSTRNode.m_pSubNodeList.size() > 0) {
					if (0 != pSpcSTRNode.m_iMeshID) {
						// 如果是叶节点释放其数据
						for (int i = 0; i < pSpcSTRNode.m_pSubNodeList.size(); i++) {
							TrafficCameraInfo pTrafficCameraInfo = (TrafficCameraInfo) pSpcSTRNode.m_pSubNodeList
									.get(i);
							if (pTrafficCameraInfo != null) {

							}
						}
					} else {
						// 如果是中间节点，重复释放其流程
						for (int i = 0; i < pSpcSTRNode.m_pSubNodeList.size(); i++) {
							SpcSTRNode pNode = (SpcSTRNode) pSpcSTRNode.m_pSubNodeList
									.get(i);
							if (pNode != null)
								TrafficSpcSTRNodeFree(pNode);
						}
					}
				}

				pSpcSTRNode.m_pSubNodeList.clear();
				pSpcSTRNode.m_pSubNodeList = null;
			}

		}
	}

	/**
	 * Builds and returns a separate instance rather than filling this one; returns null when the
	 * path is null, the file is missing or cannot be opened, or the index cannot be parsed,
	 * freeing the half-built instance first.
	 */
	public TrafficCamera TrafficCameraNew(String pIpath) {
		if (pIpath == null)
			return null;

		TrafficCamera pTrafficCamera = new TrafficCamera();
		if (pTrafficCamera == null)
			return null;
		pTrafficCamera.m_pIFile = null;
		pTrafficCamera.m_pNodeList = null;// 指向顶层节点的指针
		pTrafficCamera.m_bExtraInfo = false;
		NaviManager.getInstance().writeLog(pIpath, "NaviTo_camera");
		// 打开摄像头文件
		try {
			File file = new File(pIpath);
			if (file.exists()) {
				NaviManager.getInstance().writeLog("摄像头文件存在", "NaviTo_camera");
				pTrafficCamera.m_pIFile = new RandomAccessFile(
						pIpath, "r");
			} else {
				NaviManager.getInstance().writeLog("摄像头文件不存在", "NaviTo_camera");
			}

		} catch (Exception e) {
			NaviManager.getInstance().writeLog(
					"摄像头文件报错" + e.getMessage(), "NaviTo_camera");
			pTrafficCamera.m_pIFile = null;
		}

		if (pTrafficCamera.m_pIFile == null) {
			NaviManager.getInstance().writeLog("摄像头文件读取异常 IFile 为空",
					"NaviTo_camera");
			TrafficCameraFree(pTrafficCamera);
			return null;
		}

		// Must exist before TrafficCameraInit, which appends the top-level nodes to it.
		pTrafficCamera.m_pNodeList = new ArrayList(30);// 指向顶层节点的指针
		if (!TrafficCameraInit(pTrafficCamera)) {
			NaviManager.getInstance().writeLog("摄像头文件初始化失败",
					"NaviTo_camera");
			TrafficCameraFree(pTrafficCamera);
			return null;
		}

		return pTrafficCamera;
	}

	public void TrafficCameraFree(TrafficCamera pTrafficCamera) {
		if (pTrafficCamera != null) {
			if (pTrafficCamera.m_pIFile != null) {
				try {
					// Close errors are ignored so that the node caches are still released.
					pTrafficCamera.m_pIFile.close();
				} catch (Exception e) {
				}

				pTrafficCamera.m_pIFile = null;
			}

			if (pTrafficCamera.m_pNodeList != null) {
				for (int i = 0; i < pTrafficCamera.m_pNodeList.size(); i++) {
					TrafficSpcSTRNodeFree((SpcSTRNode) pTrafficCamera.m_pNodeList
							.get(i));
				}

				pTrafficCamera.m_pNodeList.clear();
				pTrafficCamera.m_pNodeList = null;
			}
		}
	}

	/* 初始化摄像头文件 */
	public boolean TrafficCameraInit(TrafficCamera pTrafficCamera) {

		// Returns false on a missing file, a bad trailer, a short read or any I/O error; true
		// means every top-level node record was appended to m_pNodeList.
		if (pTrafficCamera == null || pTrafficCamera.m_pIFile == null)
			return false;

		int iSize;// 文件的大小
		int iFPos = 0;// 索引的部分的文件位置
		int iNodeSize = 0;// 索引的节点数量
		byte[] pBuffer = null;// 索引的部分缓存区

		ByteBuffer byteBuffer = null;
		try {
			iSize = (int) pTrafficCamera.m_pIFile.length();
			int[] ch = new int[4];
			ch[0] = pTrafficCamera.m_pIFile.readUnsignedByte();
			ch[1] = pTrafficCamera.m_pIFile.readUnsignedByte();
			ch[2] = pTrafficCamera.m_pIFile.readUnsignedByte();
			ch[3] = pTrafficCamera.m_pIFile.readUnsignedByte();
			// The first four bytes form the version with the least significant byte first: bytes
			// 01 02 00 00 give 0x0201 = 513.
			for (int i = 0; i < 32; i += 8) {
				pTrafficCamera.version |= ((ch[i / 8] & 0xFF) << i);
			}
			Log.d("TrafficCamera", " version = " + pTrafficCamera.version);
			// The last eight bytes are a trailer: a four-byte index offset followed by a four-byte
			// top-level node count, each assembled least significant byte first like the version.
			pTrafficCamera.m_pIFile.seek(iSize - 8);// 移动到索引信息位置
			for (int i = 0; i < 4; i++)
				ch[i] = pTrafficCamera.m_pIFile.readUnsignedByte();

			for (int i = 0, j = 0; i < 32; i += 8, j++)
				iFPos = (ch[j] & 0xFF) << i | iFPos;

			for (int i = 0; i < 4; i++)
				ch[i] = pTrafficCamera.m_pIFile.readUnsignedByte();

			for (int i = 0, j = 0; i < 32; i += 8, j++)
				iNodeSize = (ch[j] & 0xFF) << i | iNodeSize;

			// 判断索引位置和节点数量是否有效
			if (iFPos < 0 || iNodeSize <= 0)
				return false;

			// Each index record is 26 bytes: a two-byte mesh ID, a four-byte position and size,
			// and four four-byte envelope bounds; 10 nodes need 260 bytes.
			pBuffer = new byte[iNodeSize * 26];
			if (pBuffer == null)
				return false;
			byteBuffer = ByteBuffer.wrap(pBuffer);
			if (byteBuffer == null)
				return false;

			pTrafficCamera.m_pIFile.seek(iFPos);

			// A short read, such as an index running past the end of the file, rejects the whole
			// file.
			if (pBuffer.length != pTrafficCamera.m_pIFile
					.read(pBuffer, 0, pBuffer.length))
				return false;

			// 检查是否含有扩展信息标记
			int num = 0;
			// The six bytes before the trailer are compared with CAMDAT; num keeps only the latest
			// comparison, but the loop stops at the first mismatch, so num ends nonzero only when
			// all six match.
			pTrafficCamera.m_pIFile.seek(iSize - 8 - 6);

			int bytes = 6;
			for (int i = 0; i < bytes; i++) {
				char j = (char) pTrafficCamera.m_pIFile.read();
				switch (i) {
				case 0:
					if ('C' != j)
						num = 0;
					else
						num = 1;
					break;
				case 1:
					if ('A' != j)
						num = 0;
					else
						num = 1;
					break;
				case 2:
					if ('M' != j)
						num = 0;
					else
						num = 1;
					break;
				case 3:
					if ('D' != j)
						num = 0;
					else
						num = 1;
					break;
				case 4:
					if ('A' != j)
						num = 0;
					else
						num = 1;
					break;
				case 5:
					if ('T' != j)
						num = 0;
					else
						num = 1;
					break;
				default:
					break;
				}
				if (0 == num) {
					break;
				}
			}
			if (0 != num)
				pTrafficCamera.m_bExtraInfo = true;

			// 文件存在形式正确，开始解析索引部分
			for (int i = 0; i < iNodeSize; i++) {
				SpcSTRNode pSpcSTRNode = TrafficSpcSTRNodeNew();
				if (pSpcSTRNode != null) {
					// Fields are read in the 26-byte layout order; a nonzero mesh ID marks a leaf.
					pSpcSTRNode.m_iMeshID = byteBuffer.getShort();
					pSpcSTRNode.m_iPos = byteBuffer.getInt();
					pSpcSTRNode.m_iSize = byteBuffer.getInt();

					pSpcSTRNode.m_Envlope = new MapEnvelope();
					pSpcSTRNode.m_Envlope.m_iStartLon = byteBuffer.getInt();
					pSpcSTRNode.m_Envlope.m_iStartLat = byteBuffer.getInt();
					pSpcSTRNode.m_Envlope.m_iEndLon = byteBuffer.getInt();
					pSpcSTRNode.m_Envlope.m_iEndLat = byteBuffer.getInt();

					pTrafficCamera.m_pNodeList.append(pSpcSTRNode);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/* 遍历所有的节点 */
	public void TrafficCameraGetPoints(TrafficCamera pCamera,
			MapEnvelope pEnv, ArrayList pList) {

		// Matches are appended to pList without clearing it, so the caller's list accumulates
		// across calls.
		if (null == pCamera || pEnv == null || pList == null
				|| pCamera.m_pNodeList == null) {
			return;
		}

		// 遍历预设节点列表
		for (int iIndexNode = 0; iIndexNode < pCamera.m_pNodeList.size(); iIndexNode++) {
			SpcSTRNode pSpcSTRNode = (SpcSTRNode) pCamera.m_pNodeList
					.get(iIndexNode);
			if (pSpcSTRNode == null)
				continue;

			TrafficCameraNodeSearch(pCamera, pSpcSTRNode, pEnv, pList);
		}
	}

	/**
	 * Depth-first search below one node: it returns at once if the node's envelope misses pEnv;
	 * otherwise it loads the node's children on the first visit and caches them in m_pSubNodeList,
	 * so later queries read no more file data for that node.
	 */
	public void TrafficCameraNodeSearch(TrafficCamera pCamera,
			SpcSTRNode pINode, MapEnvelope pEnv, ArrayList pList) {
		if (null == pINode || pEnv == null || pList == null)
			return;

		if (!MapEnvelopeIntersectNew(pINode.m_Envlope, pEnv))
			return;

		// Leaf: the node's m_iSize bytes at m_iPos hold packed camera records.
		if (0 != pINode.m_iMeshID) {
			if (pINode.m_pSubNodeList == null) {
				pINode.m_pSubNodeList = new ArrayList(30);
				if (pINode.m_pSubNodeList == null)
					return;

				byte[] pBuffer = new byte[pINode.m_iSize];
				if (pBuffer == null)
					return;
				ByteBuffer byteBuffer = ByteBuffer.wrap(pBuffer);
				if (byteBuffer == null)
					return;

				try {
					pCamera.m_pIFile.seek(pINode.m_iPos);
					if (pINode.m_iSize != pCamera.m_pIFile.read(pBuffer, 0,
							pBuffer.length))
						return;
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}

				// Each record is 21 bytes: id, x and y as ints, then type, speed and angle as
				// shorts, and dir, roadtype and level as single bytes. The getter calls run in
				// Java's left-to-right argument order, so reordering the arguments would change
				// which bytes land in which field.
				while (byteBuffer.hasRemaining()) {
					int iPosid = byteBuffer.getInt();
					int iX = byteBuffer.getInt();
					int iY = byteBuffer.getInt();
					TrafficCameraInfo info = TrafficCameraInfoNew(iPosid,
							(short) byteBuffer.getShort(), (short) byteBuffer.getShort(), iX,
							iY, byteBuffer.getShort(), byteBuffer.get(),
							byteBuffer.get(), byteBuffer.get());
					if (info != null) {
						pINode.m_pSubNodeList.append(info);
					}

				}

			}
			// Only cameras strictly inside pEnv are returned, each as a new copy, so callers can
			// change results without touching the cache.
			for (int i = 0; i < pINode.m_pSubNodeList.size(); i++) {
				TrafficCameraInfo pInfo = (TrafficCameraInfo) pINode.m_pSubNodeList
						.get(i);
				if (pInfo != null) {
					if (!RectIncludepoint(pEnv, pInfo))
						continue;

					TrafficCameraInfo pOInfo = TrafficCameraInfoNew(
							pInfo.iPosid, pInfo.type, pInfo.speed, pInfo.iX,
							pInfo.iY, pInfo.angle, pInfo.dir, pInfo.roadtype,
							pInfo.level);// 输出
					if (pOInfo != null)
						pList.append(pOInfo);
				}
			}
		} else {
			// Interior: m_iSize counts child records of 26 bytes each at m_iPos, in the same
			// layout as the top-level index.
			if (pINode.m_pSubNodeList == null) {
				pINode.m_pSubNodeList = new ArrayList(pINode.m_iSize);
				if (pINode.m_pSubNodeList == null)
					return;

				byte[] pBuffer = new byte[pINode.m_iSize * 26];
				if (pBuffer == null)
					return;
				ByteBuffer byteBuffer = ByteBuffer.wrap(pBuffer);
				if (byteBuffer == null)
					return;

				try {
					pCamera.m_pIFile.seek(pINode.m_iPos);
					if (pBuffer.length != pCamera.m_pIFile.read(pBuffer, 0,
							pBuffer.length))
						return;
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}

				for (int i = 0; i < pINode.m_iSize; i++) {
					SpcSTRNode pSpcSTRNode = TrafficSpcSTRNodeNew();
					if (pSpcSTRNode == null) {
						pINode.m_pSubNodeList.clear();
						pINode.m_pSubNodeList = null;
						return;
					}
					pSpcSTRNode.m_iMeshID = byteBuffer.getShort();
					pSpcSTRNode.m_iPos = byteBuffer.getInt();
					pSpcSTRNode.m_iSize = byteBuffer.getInt();

					pSpcSTRNode.m_Envlope = new MapEnvelope();
					pSpcSTRNode.m_Envlope.m_iStartLon = byteBuffer.getInt();
					pSpcSTRNode.m_Envlope.m_iStartLat = byteBuffer.getInt();
					pSpcSTRNode.m_Envlope.m_iEndLon = byteBuffer.getInt();
					pSpcSTRNode.m_Envlope.m_iEndLat = byteBuffer.getInt();

					pINode.m_pSubNodeList.append(pSpcSTRNode);

				}
			}
			// Each child is searched recursively and prunes itself against pEnv.
			for (int iIndex = 0; iIndex < pINode.m_pSubNodeList.size(); iIndex++) {
				TrafficCameraNodeSearch(pCamera,
						(SpcSTRNode) pINode.m_pSubNodeList.get(iIndex), pEnv,
						pList);
			}
		}
	}

	/* 判断点是否在区域内 */
	public boolean RectIncludepoint(MapEnvelope pRect, TrafficCameraInfo pPoint) {
		if (pRect == null || pPoint == null)
			return false;
		// Bounds are exclusive: a camera lying exactly on an edge of the box is not reported.
		return (pPoint.iX > pRect.m_iStartLon
				&& pPoint.iX < pRect.m_iEndLon
				&& pPoint.iY > pRect.m_iStartLat && pPoint.iY < pRect.m_iEndLat);
	}

	/* 返回两区域范围是否相交 */
	public boolean MapEnvelopeIntersectNew(MapEnvelope pRecta,
			MapEnvelope pRectb) {

		if (pRecta == null || pRectb == null)
			return false;

		// Edges are inclusive, so boxes that only touch count as intersecting.
		return (pRecta.m_iStartLat <= pRectb.m_iEndLat
				&& pRecta.m_iStartLon <= pRectb.m_iEndLon
				&& pRecta.m_iEndLat >= pRectb.m_iStartLat && pRecta.m_iEndLon >= pRectb.m_iStartLon);

	}

	/* 获得GemoPoint周围的Envelope */
	public MapEnvelope GetMapEnvelope(GemoPoint pPointT) {
		// Square of 500 units each way around the point: a point at (10000, 20000) gives lon 9500
		// to 10500 and lat 19500 to 20500.
		final int OneKilometer = 500;
		MapEnvelope pRect = new MapEnvelope();

		if (pRect == null)
			return null;

		pRect.m_iStartLon = pPointT.x - (OneKilometer);
		pRect.m_iEndLon = pPointT.x + (OneKilometer);

		pRect.m_iStartLat = pPointT.y - (OneKilometer);
		pRect.m_iEndLat = pPointT.y + (OneKilometer);

		return pRect;
	}

	/* 获得 Point2 周围的Envelope */
	public static MapEnvelope GetMapEnvelope(Point2 pPointT1, Point2 pPointT2) {
		// Builds a box ahead of pPointT2 in the direction from pPointT1, scaling each axis delta
		// by 1500/dDist; for example T1.x 0, T2.x 300 and dDist 750 give dDistA 0.5 and lon 300 to
		// 900.
		final int OneKilometer = 1500;
		MapEnvelope pRect = new MapEnvelope();

		if (pRect == null)
			return null;

		double dDist = GisToolSet.GetLonLatDist(pPointT1, pPointT2);
		double dX = Math.abs(pPointT1.x - pPointT2.x);
		double dY = Math.abs(pPointT1.y - pPointT2.y);
		double dDistA = dDist / OneKilometer;
		// With no movement between the points the box does not extend forward.
		if (dDistA == 0)
			dDistA = 1;

		// Longitude runs from pPointT2 forward only, with no margin behind.
		if (pPointT1.x <= pPointT2.x) {
			pRect.m_iStartLon = pPointT2.x;
			pRect.m_iEndLon = (int) (pPointT2.x + (pPointT2.x - pPointT1.x)
					/ dDistA);
		} else {
			pRect.m_iStartLon = (int) (pPointT2.x - (pPointT1.x - pPointT2.x)
					/ dDistA);
			pRect.m_iEndLon = pPointT2.x;
		}

		// Latitude also keeps a 1000-unit margin behind pPointT2, on the side opposite the travel
		// direction.
		if (pPointT1.y <= pPointT2.y) {

			pRect.m_iStartLat = pPointT2.y - 1000;
			pRect.m_iEndLat = (int) (pPointT2.y + (pPointT2.y - pPointT1.y)
					/ dDistA);

		} else {
			pRect.m_iStartLat = (int) (pPointT2.y - (pPointT1.y - pPointT2.y)
					/ dDistA);
			pRect.m_iEndLat = pPointT2.y + 1000;
		}

		return pRect;
	}

	/**
	 * 
	 * 判断两点所在线条画线，x有没有意义
	 * 
	 */
	public boolean LinePainterIsX(GemoPoint pPointT1, GemoPoint pPointT2) {
		// dX receives the y span and dY the x span, so the result is true when the x span is at
		// least the y span; equal spans, as on a diagonal, also give true.
		double dX = Math.abs(pPointT1.y - pPointT2.y);
		double dY = Math.abs(pPointT1.x - pPointT2.x);
		return (dX <= dY) ? true : false;
	}

	/**
	 * 
	 * 判断两点所在线条画线，x有没有意义
	 * 
	 */
	public static boolean LinePainterIsX(Point2 pPointT1, Point2 pPointT2) {
		// Same test as the GemoPoint overload, for Point2 coordinates.
		double dX = Math.abs(pPointT1.y - pPointT2.y);
		double dY = Math.abs(pPointT1.x - pPointT2.x);
		return (dX <= dY) ? true : false;
	}
}
