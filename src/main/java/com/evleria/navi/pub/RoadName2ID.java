/*
 * Pairs a road name with a numeric id and looks up an id by name in a vector.
 */
package com.evleria.navi.pub;

import java.util.Vector;

public class RoadName2ID {
	
	public String		m_pRoadName;							// 路名
	
	public int			m_nID;									// 路名对应的ID
	
	public static RoadName2ID RoadName2IDNew(String pRoadName,int nID) {
		RoadName2ID pThis = null;
		
		// A null name or an id below 20000 returns null, so only ids from 20000 upward are ever
		// paired.
		if (null == pRoadName || nID < 20000) {
			return pThis;
		}
		pThis = new RoadName2ID();
		if (null == pThis) {
			return pThis;
		}
		pThis.m_pRoadName = new String(pRoadName);
		if (null == pThis.m_pRoadName) {
			RoadName2IDFree(pThis);
			pThis = null;
		}
		else {
	     pThis.m_nID = nID;
		}
				
		return pThis;
	}
	
	/**
	 * Free drops only the name reference and leaves m_nID unchanged.
	 */
	public static void RoadName2IDFree(RoadName2ID pThis) {
		if (null == pThis) {
			return;
		}
		if (pThis.m_pRoadName != null) {
		  	pThis.m_pRoadName = null;
		}
	}
	
	public static int GetRoadNameID(Vector<RoadName2ID> vecRoadNameIDs, String pRoadName) {
		if (vecRoadNameIDs == null || pRoadName == null){ 
		  return -1;
		}
				
		RoadName2ID pTmpIDs;
		// Searches from the last element back to the first, so when a name appears more than once,
		// the most recently added id wins. A null vector, a null name or no match returns -1.
		int nIndex = vecRoadNameIDs.size() - 1;
		
		// 从后向前查找路名对应的ID
		for (; nIndex >= 0; nIndex--) {
		  pTmpIDs = vecRoadNameIDs.get(nIndex);
		  
		  if (pTmpIDs != null && pRoadName.equals(pTmpIDs.m_pRoadName) ){
			  return (pTmpIDs.m_nID);
		  }
		    
		}
		
		return -1;
	}

}
