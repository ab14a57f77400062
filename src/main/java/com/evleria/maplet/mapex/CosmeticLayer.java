/*
 * Keeps map objects added at run time in three lists of wrappers (points, lines, regions), each
 * wrapper pairing an object with an id and a dynamic flag. Every add method takes its id from one
 * counter shared by all three lists, starting at 1, so an id is unique across kinds and is not
 * reissued after a removal or a clear. Update, lookup and remove find objects by scanning the
 * lists for that id. The envelope queries append matches to a list the caller supplies, splitting
 * points and lines by the dynamic flag.
 */
package com.evleria.maplet.mapex;

import com.evleria.maplet.MapEnvelope;
import com.evleria.maplet.tools.ArrayList;

public class CosmeticLayer {

	/**
	 * Wrapper stored in each list; m_pObj is what queries hand back, m_iID is what callers use to
	 * address it.
	 */
	private class CosmeticObj {
		public boolean m_bDynamic;// 是否为动态对象
		public MapObjEx m_pObj; // obj
		public int m_iID;
	}

	private ArrayList m_pPointList; // 点数据
	private ArrayList m_pPlineList; // 线数据
	private ArrayList m_pRegionList; // 区域数据

	/**
	 * Next id to issue; it is only ever incremented, so 0 and negative values never name an
	 * object, and the add methods return 0 for a null argument.
	 */
	private int m_iCurID = 1; // 当前ID

	// //////////////////////////////////////////////////////////////////////////////////
	// 用户接口
	// //////////////////////////////////////////////////////////////////////////////////

	// 点
	int CosmeticLayerAddPoint(MapPointEx poi, boolean bDynamic) {
		// A null point gets 0 and uses up no id.
		if (poi == null)
			return 0;

		CosmeticObj res = new CosmeticObj();
		res.m_iID = m_iCurID;
		res.m_pObj = poi;
		res.m_bDynamic = bDynamic;

		// Lists are created on first add, so every other method checks for null before scanning.
		if (m_pPointList == null) {
			m_pPointList = new ArrayList(10);
		}
		m_pPointList.append(res); // 追加到链表

		// The id is saved before the increment: on a new layer the first add returns 1 and leaves
		// m_iCurID at 2.
		int iRet = m_iCurID;

		++m_iCurID; // 当前ID

		return iRet; // 当前ID
	}

	/**
	 * Returns false when the point list hasn't been created or no entry has the id; the cast below
	 * holds because only CosmeticLayerAddPoint fills this list, and it only takes MapPointEx.
	 */
	boolean CosmeticLayerUpdatePointXY(int id, int lon, int lat) {
		CosmeticObj duplicate = null;

		if (m_pPointList != null) {
			for (int i = 0; i < m_pPointList.size(); ++i) {
				CosmeticObj node = (CosmeticObj) m_pPointList.get(i);

				if (node != null && node.m_iID == id) {
					duplicate = node;
					break; // 找到了!!!
				}
			}

			if (null == duplicate)
				return false;

			MapPointEx poi = (MapPointEx) duplicate.m_pObj;

			poi.m_pLonLatx = lon;
			poi.m_pLonLaty = lat;
			// The envelope is collapsed onto the new position, so envelope queries and the
			// closest-point search find the point where it was moved.
			poi.m_Envelope.m_iStartLon = lon;
			poi.m_Envelope.m_iStartLat = lat;
			poi.m_Envelope.m_iEndLon = lon;
			poi.m_Envelope.m_iEndLat = lat;

			return true;
		}

		return false;
	}

	boolean CosmeticLayerUpdatePointConf(int id, int conf) {
		CosmeticObj duplicate = null;

		if (m_pPointList != null) {
			for (int i = 0; i < m_pPointList.size(); ++i) {
				CosmeticObj node = (CosmeticObj) m_pPointList.get(i);

				if (node != null && node.m_iID == id) {
					duplicate = node;
					break; // 找到了!!!
				}
			}

			if (null == duplicate)
				return false;

			MapPointEx poi = (MapPointEx) duplicate.m_pObj;

			poi.m_iConfType = conf;

			return true;
		}

		return false;
	}

	// 线
	int CosmeticLayerAddPline(MapPlineEx pl, boolean bDynamic) {
		if (pl == null)
			return 0;

		CosmeticObj res = new CosmeticObj();
		res.m_iID = m_iCurID;
		res.m_pObj = pl;
		res.m_bDynamic = bDynamic;

		if (m_pPlineList == null) {
			m_pPlineList = new ArrayList(10);
		}
		m_pPlineList.append(res); // 追加到链表

		int iRet = m_iCurID;

		++m_iCurID; // 当前ID

		return iRet; // 当前ID
	}

	// 区域
	int CosmeticLayerAddRegion(MapRegionEx reg) {
		if (reg == null)
			return 0;

		// Regions get no dynamic flag; it stays false, and CosmeticLayerGetRegions doesn't test
		// it.
		CosmeticObj res = new CosmeticObj();
		res.m_iID = m_iCurID;
		res.m_pObj = reg;

		if (m_pRegionList == null) {
			m_pRegionList = new ArrayList(10);
		}
		m_pRegionList.append(res); // 追加到链表

		int iRet = m_iCurID;

		++m_iCurID; // 当前ID

		return iRet; // 当前ID
	}

	// 删除指定的对象
	boolean CosmeticLayerRemoveObj(int objid) {
		// Ids that can't have been issued (0, negative, above the counter) are rejected without
		// scanning.
		if (objid <= 0 || objid > m_iCurID)
			return false;

		// 点
		if (m_pPointList != null) {
			for (int i = 0; i < m_pPointList.size(); ++i) {
				CosmeticObj node = (CosmeticObj) m_pPointList.get(i);

				if (node != null && node.m_iID == objid) {
					// 找到指定的对象
					m_pPointList.remove(i);

					// Returning right after remove means the loop never runs on over shifted
					// indices; the lists are searched points, then lines, then regions.
					return true; // 删除成功
				}
			}
		}

		// 线
		if (m_pPlineList != null) {
			for (int i = 0; i < m_pPlineList.size(); ++i) {
				CosmeticObj node = (CosmeticObj) m_pPlineList.get(i);

				if (node != null && node.m_iID == objid) {
					// 找到指定的对象
					m_pPlineList.remove(i);

					return true; // 删除成功
				}
			}
		}

		// 区域
		if (m_pRegionList != null) {
			for (int i = 0; i < m_pRegionList.size(); ++i) {
				CosmeticObj node = (CosmeticObj) m_pRegionList.get(i);

				if (node != null && node.m_iID == objid) {
					// 找到指定的对象
					m_pRegionList.remove(i);

					return true; // 删除成功
				}
			}
		}

		return false;
	}

	/**
	 * Empties the lists but keeps them allocated and leaves m_iCurID alone, so later ids carry on
	 * from the old count.
	 */
	boolean CosmeticLayerRemoveAll() {
		// 点
		if (m_pPointList != null) {
			m_pPointList.clear();

		}

		// 线
		if (m_pPlineList != null) {
			m_pPlineList.clear();

		}

		// 区域
		if (m_pRegionList != null) {
			m_pRegionList.clear();

		}

		return true;
	}
	

	// //////////////////////////////////////////////////////////////////////////////////
	// 域查询
	// //////////////////////////////////////////////////////////////////////////////////

	// 是否有自定义对象
	boolean CosmeticLayerHaveCustomObjs() {
		// 点
		if (m_pPointList != null && m_pPointList.size() > 0)
			return true;

		// 线
		if (m_pPlineList != null && m_pPlineList.size() > 0)
			return true;

		// 区域
		if (m_pRegionList != null && m_pRegionList.size() > 0)
			return true;

		return false;
	}

	// 得到范围内的动态点对象
	void CosmeticLayerGetDynamicPoints(MapEnvelope env, ArrayList resList) {
		MapEnvelope objenv;

		// Only dynamic points whose envelope intersects env are appended; resList isn't cleared
		// first, so results add to whatever the caller already put there.
		if (m_pPointList != null) {
			for (int i = 0; i < m_pPointList.size(); ++i) {
				CosmeticObj poi = (CosmeticObj) m_pPointList.get(i);

				if (poi == null)
					continue;

				// 如果不是动态点,则跳过
				if (!poi.m_bDynamic)
					continue;

				objenv = poi.m_pObj.getEnvelope();
				// 如果不在范围内,则跳过
				if (!env.intersect(objenv))
					continue;

				resList.append(poi.m_pObj);
			}
		}
	}

	// 得到范围内的动态线对象
	void CosmeticLayerGetDynamicPlines(MapEnvelope env, ArrayList resList) {
		MapEnvelope objenv;

		if (m_pPlineList != null) {
			for (int i = 0; i < m_pPlineList.size(); ++i) {
				CosmeticObj poi = (CosmeticObj) m_pPlineList.get(i);

				if (poi == null)
					continue;

				// 如果不是动态线,则跳过
				if (!poi.m_bDynamic)
					continue;

				objenv = poi.m_pObj.getEnvelope();
				// 如果不在范围内,则跳过
				if (!env.intersect(objenv))
					continue;

				resList.append(poi.m_pObj);
			}
		}
	}

	// 得到范围内的非动态点对象
	void CosmeticLayerGetPoints(MapEnvelope env, ArrayList resList) {
		MapEnvelope objenv;

		// Same as the dynamic query with the flag test inverted; between them the two queries
		// split the point list with no overlap.
		if (m_pPointList != null) {
			for (int i = 0; i < m_pPointList.size(); ++i) {
				CosmeticObj poi = (CosmeticObj) m_pPointList.get(i);

				if (poi == null)
					continue;

				// 如果是动态点,则跳过
				if (poi.m_bDynamic)
					continue;

				objenv = poi.m_pObj.getEnvelope();
				// 如果不在范围内,则跳过
				if (!env.intersect(objenv))
					continue;

				resList.append(poi.m_pObj);
			}
		}
	}

	// 得到范围内的非动态线对象
	void CosmeticLayerGetPlines(MapEnvelope env, ArrayList resList) {
		MapEnvelope objenv;

		if (m_pPlineList != null) {
			for (int i = 0; i < m_pPlineList.size(); ++i) {
				CosmeticObj poi = (CosmeticObj) m_pPlineList.get(i);

				if (poi == null)
					continue;

				// 如果是动态线,则跳过
				if (poi.m_bDynamic)
					continue;

				objenv = poi.m_pObj.getEnvelope();
				// 如果不在范围内,则跳过
				if (!env.intersect(objenv))
					continue;

				resList.append(poi.m_pObj);
			}
		}
	}

	// 得到范围内的区域对象
	void CosmeticLayerGetRegions(MapEnvelope env, ArrayList resList) {
		MapEnvelope objenv;

		// Regions are filtered by envelope alone.
		if (m_pRegionList != null) {
			for (int i = 0; i < m_pRegionList.size(); ++i) {
				CosmeticObj poi = (CosmeticObj) m_pRegionList.get(i);

				if (poi == null)
					continue;

				objenv = poi.m_pObj.getEnvelope();
				// 如果不在范围内,则跳过
				if (!env.intersect(objenv))
					continue;

				resList.append(poi.m_pObj);
			}
		}
	}

	// 得到范围内距范围中心点最近的点对象id
	int CosmeticLayerGetClosestPointID(MapEnvelope env) {
		// Stays -1 when no point's envelope intersects env.
		int res_id = -1;
		int dist = 100000000;

		if (m_pPointList != null) {
			for (int i = 0; i < m_pPointList.size(); ++i) {
				CosmeticObj poi = (CosmeticObj) m_pPointList.get(i);

				if (poi == null)
					continue;

				// 如果不相交则跳过
				if (!poi.m_pObj.getEnvelope().intersect(env))
					continue;

				// Center of env: longitudes 0 to 10 and latitudes 0 to 20 give (5, 10).
				int cenlon = (env.m_iEndLon + env.m_iStartLon) / 2;
				int cenlat = (env.m_iEndLat + env.m_iStartLat) / 2;

				// 用简单的距离计算,效率好. 得到平方距离
				int thisdist = (poi.m_pObj.getEnvelope().m_iStartLon - cenlon)
						* (poi.m_pObj.getEnvelope().m_iStartLon - cenlon)
						+ (poi.m_pObj.getEnvelope().m_iStartLat - cenlat)
						* (poi.m_pObj.getEnvelope().m_iStartLat - cenlat);

				// The start corner of the point's envelope is measured: a point at (8, 14) against
				// center (5, 10) scores 9 + 16 = 25. Strict less-than keeps the earliest point on
				// ties, and a squared distance of 100000000 or more is never picked.
				if (thisdist < dist) {
					dist = thisdist;

					res_id = poi.m_iID;
				}
			}
		}

		return res_id;
	}

	// //////////////////////////////////////////////////////////////////////////////////
	// 其他函数
	// //////////////////////////////////////////////////////////////////////////////////

	// ID精确查询
	MapPointEx CosmeticLayerGetPoint(int id) {
		// The stored object itself is returned, so changes the caller makes to it show up in later
		// queries.
		if (m_pPointList != null) {
			for (int i = 0; i < m_pPointList.size(); ++i) {
				CosmeticObj poi = (CosmeticObj) m_pPointList.get(i);

				if (poi == null)
					continue;

				if (poi.m_iID == id)
					return (MapPointEx) poi.m_pObj; // 找到
			}
		}
		return null;
	}

	/**
	 * Same id scan over the line list; null when the id isn't found or the list was never created.
	 */
	MapPlineEx CosmeticLayerGetPline(int id) {
		if (m_pPlineList != null) {
			for (int i = 0; i < m_pPlineList.size(); ++i) {
				CosmeticObj poi = (CosmeticObj) m_pPlineList.get(i);

				if (poi == null)
					continue;

				if (poi.m_iID == id)
					return (MapPlineEx) poi.m_pObj; // 找到
			}
		}
		return null;
	}
}
