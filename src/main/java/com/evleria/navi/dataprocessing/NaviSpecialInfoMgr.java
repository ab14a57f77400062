/*
 * Fills a NaviInfo with at most two service areas ahead, using the merged route segments from the
 * shared VNaviDataManager and the current bound position from its position info. The distance
 * starts at the gap from the position to the end of the current segment and grows by each
 * following segment's length. It is shown in meters below 1000 and otherwise in kilometers with
 * one decimal.
 */
package com.evleria.navi.dataprocessing;

import com.evleria.navi.newClass.RouteDataMerge;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.navi.pub.NaviInfo;
import com.evleria.navi.pub.ServiceArea;

/**
 * 特殊显示信息管理
 */
public class NaviSpecialInfoMgr {

	/**
	 * Supplies the merged route data and the current position that ServiceArea reads.
	 */
	VNaviDataManager m_pVDataMgr;
	
	public NaviSpecialInfoMgr(VNaviDataManager poMgr)
	{
		m_pVDataMgr = poMgr;
	}
	
	/**
	 * 计算前方服务区的名称和距离，最多填入两个
	 * @param nSndFW 起始路段索引
	 * @param mNaviInfo 导航信息
	 */
	public void ServiceArea(int nSndFW, NaviInfo mNaviInfo)
	{
		if (mNaviInfo == null)
		{
			return;
		}
		if (nSndFW < 0)
		{
			return;
		}
		
		RouteDataMerge pSubWayData = m_pVDataMgr.m_poDataManager.getMergeData();
		if (pSubWayData == null)
		{
			return;
		}
		// nSndFW must be a valid index into m_vSubWay; an index past the end makes this get throw.
		Route pSubWay = pSubWayData.m_vSubWay.get(nSndFW);
		
		int nPointID, nIndex;
		double dDisCur;
		
		nPointID  = m_pVDataMgr.m_poVNaviPosInfo.m_nPointID;
		// Example: with a distance value of 5000 at point nPointID, a 30 m gap from the bound
		// position to that point, and 3200 at the segment's end point, dDisCur is 5000 + 30 - 3200
		// = 1830.
		dDisCur = (double)pSubWayData.m_pCurToEndDis[nPointID] + 
				  GisToolSet.GetLonLatDist(m_pVDataMgr.m_poVNaviPosInfo.m_bindCoordinate, 
						  					pSubWayData.m_Point.get(nPointID)) -
				  pSubWayData.m_pCurToEndDis[pSubWay.m_nEndPoint];
		
		nIndex = 0;
		// The last segment (index m_nSubNum - 1) is never examined.
		for (int i = nSndFW; i < pSubWayData.m_nSubNum - 1; i++)
		{
			pSubWay = pSubWayData.m_vSubWay.get(i);
			if (pSubWay == null)
			{
				return;
			}
			// Adds the segment's length, taken as the distance value at its start point minus the
			// value at its end point, so dDisCur reaches the end of segment i.
			if (i != nSndFW)
			{
				dDisCur += (double)(pSubWayData.m_pCurToEndDis[pSubWay.m_nStartPoint] - 
									pSubWayData.m_pCurToEndDis[pSubWay.m_nEndPoint]); 
			}
			// 42: 服务区图标
			if (pSubWay.m_nIconID == 42)
			{
				String strName = null;

				// The first decisive code sets the name: 211 gives the generic label, 20 ends the
				// search, and a code above 1000 indexes m_pIntName at code - 20000, with the
				// suffix added when it is missing.
				for (int k = 0; k < pSubWay.m_nLength; k++)
				{
					if (pSubWay.m_pSoundList[k] == 211)
					{
						strName = "服务区";
						break;
					}
					else if (pSubWay.m_pSoundList[k] == 20)
					{
						strName = null;
						break;
					}
					else if (pSubWay.m_pSoundList[k] > 1000)
					{
						strName = pSubWayData.m_pIntName[pSubWay.m_pSoundList[k] - 20000];
						if (strName.contains("服务区") == false)
						{
							strName += "服务区";
						}
						break;
					}
				}
				if ( strName == null ) {
					strName = "服务区";
				}
				ServiceArea mServiceArea = new ServiceArea();
				if (dDisCur < 1000.0)
				{
					mServiceArea.mServiceDest = (int)(dDisCur) + "米";
				}
				else
				{
					// 公里 小数1位 四舍五入
					StringBuffer strBuf = getDisString((int)(dDisCur));
					mServiceArea.mServiceDest = strBuf.toString();
				}
				mServiceArea.mServiceIcon = "";
				mServiceArea.mServiceID = "";
				mServiceArea.mServiceName = strName;

				// m_bServiceLen grows from whatever value the caller left in it, while entries are
				// always written starting at slot 0.
				mNaviInfo.m_bServiceLen++;
				mNaviInfo.m_bServiceArea[nIndex] = mServiceArea;
				nIndex++;
				if (nIndex >= 2)
				{
					break;
				}
			}		
		}
	}
	
	/**
	 * Example: 12345 gives 12.3; 12380 gives 12.4, since 80 > 50 rounds the tenth up; 12960 gives
	 * 13 with no decimal; 12030 gives 12, because a remainder of 50 or less drops the decimal.
	 */
	private StringBuffer getDisString(int nBlockDis){
		int nShowDistance = nBlockDis / 1000;
		StringBuffer sBuffer = new StringBuffer();
		
		if(nBlockDis %1000 > 950){
			nShowDistance += 1; 
		}
		sBuffer.append(nShowDistance);
		
		
		if(nBlockDis%1000 <= 950 && nBlockDis%1000 > 50){
			int nDecimal = nBlockDis%1000;
			nShowDistance = nDecimal/100;
			
			if(nDecimal%100 > 50){
				nShowDistance += 1;
			}
			sBuffer.append(".");
			sBuffer.append(nShowDistance);
		}
		sBuffer.append("公里");
		return sBuffer;
	}

}
