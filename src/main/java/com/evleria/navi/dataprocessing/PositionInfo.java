/*
 * Matches a reported position onto a planned route polyline and keeps the match state between
 * calls. One PositionInfoBind overload handles driving routes and the other handles walking
 * routes. Each bind resumes the search from the previously matched sub-route and point index, then
 * projects the position onto the segments ahead. It keeps the closest projection within range,
 * pushes the result into five-slot histories, and derives remaining time and arrival or near-end
 * status codes. The history feeds getBindstate and computeDistance, detRouteDir looks ahead for
 * sharp turns, and PositionInfoReset restores the starting state, so binds must be called in the
 * order positions arrive.
 */
package com.evleria.navi.dataprocessing;

import com.evleria.navi.newClass.LinkParameters;
import com.evleria.navi.newClass.PathLink;
import com.evleria.navi.newClass.RouteDataMerge;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.navi.pub.PubFunction;
import com.evleria.navi.walk.WalkRoute;
import com.evleria.navi.walk.WalkSection;

import java.util.List;

public class PositionInfo
{
	/**
	 * Only 32 counts as failure in PositionInfoIsFailed; any other value counts as bound,
	 * including 0 after a reset and 33.
	 */
	byte m_nBindStatus;       // 匹配状态
	public short 	m_nRID;			   // 当前上的路id
	short 	m_nRIDPre;		   // 以前上的路id
	public short 	m_nRIDNext;		   // 下一条上的路id
	/**
	 * Set only by the driving bind; the walking bind records its match in walkSection instead.
	 */
	Route 	m_poRoute; 		   // 当前匹配的（子）路
	
	public GemoPoint  m_currCoordinate; // 当前GPS匹配的经纬度
	
	public GemoPoint  m_bindCoordinate; // 映射到线上的经纬度

	/**
	 * Written only by the walking bind, as route distance from the bound point to the end of the
	 * walk.
	 */
	public double disBindToEnd ;
	public int 	m_nLength; 		   // 偏离的距离
	/**
	 * Index of the end vertex of the matched segment; after an accepted match m_nCurPointID is
	 * this value minus one.
	 */
	public int  m_nPointID; 		// 匹配路段的点P1ID
	public int  m_nCurPointID; 		// 匹配路段的点P0ID
	public int  m_nSoundPoint; 		// 该点处发出提示音
	public int  m_nPrePointID; 	// 上一次匹配路段的点PID
	/**
	 * Set to 150 or 500 by the driving bind and to 20 or 70 by the walking bind, otherwise 0.
	 */
	public int 		desDis = 0; 	        // 声音提醒距离
	
	/**
	 * The next three arrays hold histories in which slot 0 is newest; saveDistance shifts them
	 * together, and m_nBindNextPointID stores points, not ids.
	 */
	public GemoPoint[] m_GpsCoordinate = null;
	public GemoPoint[] m_PreBindCoordinate = null;
	public GemoPoint[] m_nBindNextPointID = null; 	// 下一次匹配路段的点
	GemoPoint siveBindCoordinate=null;
	GemoPoint siveGPSCoordinate=null;
	/**
	 * Ends each bind as the smallest projection distance of every scanned segment, out-of-range
	 * ones included, or -1 when nothing was scanned.
	 */
	double bindDistance = 0 ;//匹配点距离
	int[] gpsDistance = null ;//GPS点距离数组
	/**
	 * Parallel to the coordinate histories: slot i holds the bindDistance saved with slot i.
	 */
	double[] gpsBindDistance = null ;//匹配点距离数组
	int[] routeIDs = null;
	
	public double time_d = 0;  // 未抬头之前，路段时间
	public WalkSection          walkSection;							// 当前匹配的（子）路
	
	boolean m_bPaused = false; 		// 是否为暂停
    short  m_curAngle ;//第一个角度
    short  m_nextAngle ;//第二个角度
	
	/**
	 * Index into PathLink.m_ArrayLink where getBindLink resumes its forward scan.
	 */
	int m_PreLinkParamter = 0;
	/**
	 * Its near-end counters are cleared by the bind methods when the remaining distance grows past
	 * set limits.
	 */
	VNaviDataManager m_pvDataManager = null;

	int count;

	/*
	 * 构造函数
	 */
	public PositionInfo(VNaviDataManager pvDataManager)
	{
		int i;
		m_pvDataManager = pvDataManager;
		count = 0;
		m_currCoordinate = new GemoPoint();
		m_bindCoordinate = new GemoPoint();
		siveBindCoordinate = new GemoPoint();
		siveGPSCoordinate = new GemoPoint();
		m_GpsCoordinate = new GemoPoint[5];
		m_PreBindCoordinate = new GemoPoint[5];
		m_nBindNextPointID = new GemoPoint[5];
		gpsBindDistance = new double[5];
		
		for (i=0; i < 5; i++)
		{
			m_GpsCoordinate[i]=new GemoPoint();
			m_PreBindCoordinate[i]=new GemoPoint();
			m_nBindNextPointID[i]=new GemoPoint();
		}
		// Runs only after the points and history arrays exist, because the reset writes into
		// m_currCoordinate and m_bindCoordinate and refills every array slot.
		PositionInfoReset();
	}
	
	public void PositionInfoFree()
	{

	}
	/*
	 * 是否为匹配失败
	 */
	public boolean PositionInfoIsFailed()
	{
		return (m_nBindStatus == 32);
	}
	/*
	 * 是否为匹配点
	 */
	public boolean PositionInfoIsBinded()
	{
		// Also true for status 0 after a reset and for 33, which the existing comment marks as
		// matched but off the route.
		return (m_nBindStatus != 32);
	}
	
	/*
	 * 匹配当前位置到路线上
	 */
	public void PositionInfoBind(RouteDataMerge poRouteDataMerge, final PathLink pathLink, GemoPoint currCoordinate, int nSrc, int nRIDNear, int nPIDNear)
	{
		// These early returns leave every field unchanged, including the status from the previous
		// call.
		if (poRouteDataMerge == null || m_bPaused || currCoordinate == null)
		{
			return;
		}
		
		if (m_currCoordinate == null)
		{
			m_currCoordinate = new GemoPoint();
		}

		if(poRouteDataMerge.m_vSubWay == null)
			return;

		int RouteSize = poRouteDataMerge.m_vSubWay.size();
		List<GemoPoint> listPoint = poRouteDataMerge.m_Point;
		int PointNum = poRouteDataMerge.m_PointNum;
		// 256 is a sentinel: every accepted match is under 80 m, so dMinDist stays 256 only when
		// nothing was accepted, and that later yields status 32.
		double dMinDist = 256;
		m_nBindStatus = 33;		// 匹配但不在路线上
		if(this.m_nRID<0) this.m_nRID=0;
		
		int nRIDSmall = -1;
		// 上一次的PID值
		int nBeginPID = m_nPointID;
		// 上一次的RID值
		int nRIDNoMove = m_nRID;
		GemoPoint point = new GemoPoint();
		GemoPoint pOld = new GemoPoint();
			
		pOld.x = m_bindCoordinate.x;
		pOld.y = m_bindCoordinate.y;
		m_currCoordinate.x = currCoordinate.x;
		m_currCoordinate.y = currCoordinate.y;
		// 拖动地图
		if(128 == nSrc)
		{
			// When nSrc is 128 (map dragging), the search starts at the caller's sub-route
			// instead, stepped back once if it is the last index or beyond and clamped to 0; for
			// example RouteSize 5 and nRIDNear 4 start at 3.
			if (nRIDNear >= RouteSize-1)
				nRIDNear--;
			nRIDNoMove = (nRIDNear <= 0) ? 0 : nRIDNear;
		}
		
		// The map and link ids of the last accepted candidate are used to detect one link
		// appearing again on another sub-route.
		int linkId = -1;  //路段在线形控制层中的标识
		int mapId = -1;       //图幅号
		boolean bSameLink = false;   //同一link在不同路段上重复出现
		// 匹配点是否几乎不动而GPS点在移动
		boolean bNext50;
		short addAngle;

		// Turn and stall checks need a previous point index above 2 and below PointNum-1, because
		// detRouteDir reads the vertex before its start index and looks ahead.
		if(nBeginPID>2 && nBeginPID < PointNum-1 )
		{
			addAngle = detRouteDir(listPoint, nBeginPID, pOld, PointNum, 100);
			bNext50 =  computeDistance();
		}
		else
		{
			bNext50 = false;
			addAngle = 0;
		}
		
		//大角度转弯区域
		boolean bCorner = (60 < addAngle) && (addAngle < 300);
		// bCorner is true when the first sharp angle within 100 m ahead lies strictly between 60
		// and 300 degrees; dragging never uses corner handling.
		if(128 == nSrc)
		{
			bCorner = false;
		}
		
		// Accumulates only in corner mode, as path length from the old bound point along the
		// scanned segments.
		double dPreToCurLength = 0;
		double dMinDistAll = -1;	// 所有投影距离中的最小值
		double dDistance = 0;		// 最近一次的投影距离
		// Sub-routes are scanned forward only, so a bind can never move the match to an earlier
		// sub-route.
		for (int nRID = nRIDNoMove; nRID < RouteSize; nRID++)
		{
			Route poRoute = poRouteDataMerge.m_vSubWay.get(nRID);
			if (poRoute == null) continue;

			int nEnd = poRoute.m_nEndPoint;
			int nStartTest = poRoute.m_nStartPoint;
			
			// Scanning restarts at the previously matched segment, not before it; for example
			// nBeginPID 40 on a sub-route starting at 10 starts at segment 39.
			if (nStartTest + 1 < nBeginPID)
				nStartTest = nBeginPID - 1;
			// On the last sub-route the scan stops one segment earlier, so get(nStartTest + 1)
			// stays below m_nEndPoint.
			if (nRID + 1 >= RouteSize)
				nEnd = nEnd - 1;
			
			// While dragging, the first sub-route is scanned from the caller's point index unless
			// it is one of the last two sub-routes.
			if (128 == nSrc && nRID == nRIDNoMove && nRID < RouteSize -2)
			{
				nStartTest = nPIDNear;
			}
			for (; nStartTest < nEnd; nStartTest++)
			{
				GemoPoint p1 = listPoint.get(nStartTest);
				GemoPoint p2 = listPoint.get(nStartTest + 1);
				// Zero-length segments are skipped because they have no direction to project onto.
				if(null != p1 && null != p2 && p1.x == p2.x && p1.y == p2.y)
				{
					continue;	//过滤相同的点
				}
				point.x=0;
				point.y=0;
				if(bCorner && !bNext50)
				{
					// On the previously matched segment the old bound point serves as the segment
					// start, so the match cannot slide back behind where it was.
					if(nStartTest == nBeginPID-1)
					{
						GisToolSet.GetPointLineDist(currCoordinate.x, currCoordinate.y, pOld.x, pOld.y,
								listPoint.get(nStartTest+1).x, listPoint.get(nStartTest + 1).y, point);
						dPreToCurLength = GisToolSet.GetLonLatDist(pOld, listPoint.get(nStartTest+1));
					}
					else
					{
						GisToolSet.GetPointLineDist(currCoordinate.x, currCoordinate.y, listPoint.get(nStartTest).x,
								listPoint.get(nStartTest).y, listPoint.get(nStartTest+1).x, listPoint.get(nStartTest + 1).y, point);
						dPreToCurLength += GisToolSet.GetLonLatDist(listPoint.get(nStartTest), listPoint.get(nStartTest+1));
					}
				}
				else if(nStartTest == nBeginPID-1)
				{
					GisToolSet.GetPointLineDist(currCoordinate.x, currCoordinate.y, pOld.x, pOld.y,
							listPoint.get(nStartTest+1).x, listPoint.get(nStartTest + 1).y, point);
				}
				else
				{
					GisToolSet.GetPointLineDist(currCoordinate.x, currCoordinate.y, listPoint.get(nStartTest).x,
							listPoint.get(nStartTest).y, listPoint.get(nStartTest+1).x, listPoint.get(nStartTest + 1).y, point);
				}
				double dCur = GisToolSet.GetLonLatDist(currCoordinate, point);
				if(128 != nSrc)
				{
					getBindstate(currCoordinate, point);
				}
				// dMinDistAll uses -1 to mean that no distance has been seen yet.
				double dSmaller = (dMinDistAll == -1 || dCur < dMinDistAll) ? dCur : dMinDistAll;
				
				// 超出匹配范围
				if (128 == nSrc ? !(dCur < 10) : !(dCur < 80))
				{
					// Out of range means 10 m or more when dragging and 80 m or more otherwise;
					// such segments still count toward the overall minimum.
					dMinDistAll = dSmaller;
					dDistance = dCur;
					continue;
				}
				
				// Only a strictly closer projection replaces the match, so on a tie the earlier
				// segment wins.
				if (dCur < dMinDist)
				{
					// 防止重复求解一个点有多条link的问题
					int nParamter = m_PreLinkParamter;
					// getBindLink advances m_PreLinkParamter. When the found link matches the
					// previous candidate on a different sub-route than m_nRID, the cursor is
					// restored and the search stops. m_nRID may already have been updated earlier
					// in this call.
					LinkParameters p = getBindLink(nStartTest + 1, pathLink);
					if (p != null)
					{
						if (mapId == p.m_nMapID
								&& linkId == p.m_nLinkID
								&& m_nRID != nRID)
						{
							m_PreLinkParamter = nParamter;
							bSameLink = true;
							break;
						}
						mapId = p.m_nMapID;
						linkId = p.m_nLinkID;
					}
					bindDistance = dCur;
					m_bindCoordinate.x = point.x;
					m_bindCoordinate.y = point.y;
					m_nPointID = nStartTest+1;
					m_nCurPointID = nStartTest;
					m_nRID = (short) nRID;
					m_poRoute = poRoute;
					// Status 16 keeps the starting sub-route and 20 means the match moved to a
					// later one.
					if (nRIDNoMove == nRID)
					{
						m_nBindStatus = 16;		// 在路线上
					}
					else if (nRIDNoMove < nRID)
					{
						m_nBindStatus = 20;
					}
					// Starts counting the sub-routes scanned after the latest acceptance.
					nRIDSmall = 0;
					dMinDistAll = dSmaller;
					dDistance = dCur;
					dMinDist = dCur;
					continue;
				}
				dMinDistAll = dSmaller;
				dDistance = dCur;
				// 已足够近，或者转弯后离开当前路段
				if (dMinDist < 16 || (dPreToCurLength > 100 && bCorner && !bNext50))
				{
					break;
				}
			}

			// The whole search ends on a repeated link, or on a match under 16 m that was followed
			// by a farther projection, or once corner mode has walked more than 100 m.
			if (bSameLink
					|| ((dMinDist < 16) && (dMinDist < dDistance) && (m_nBindStatus == 16 || m_nBindStatus == 20))
					|| ((dPreToCurLength > 100) && bCorner && !bNext50))
			{
				break;
			}

			//防止出现U型路搜不到的情况
			if(nRIDSmall >= 0)
			{
				// After an acceptance in sub-route k, only k+1 to k+3 are scanned (k+4 when
				// bNext50), unless a later acceptance resets the count to 0.
				nRIDSmall++;
				if (bNext50 ? nRIDSmall > 4 : nRIDSmall > 3)
				{
					break;
				}
			}
		}
		bindDistance = dMinDistAll;
		// Pushed into the history even on failure; in that case m_bindCoordinate still holds the
		// previous match.
		saveDistance(currCoordinate, m_bindCoordinate, bindDistance,listPoint.get(m_nPointID));
		// 计算剩余路段的时间
		if (poRouteDataMerge.m_DataVer - 1.4 >= 0)
		{
			// d is the remaining distance from the bound point to the end of the current
			// sub-route, using m_pCurToEndDis as each vertex's distance to the route end, and dd
			// is the sub-route length. For example, 50 m left of 200 m with 60 s gives 15 s, plus
			// the times of all later sub-routes.
			Route pRoute = poRouteDataMerge.m_vSubWay.get(m_nRID);

			poRouteDataMerge.m_NaviTime = 0;
			double d = GisToolSet.GetLonLatDist(listPoint.get(m_nPointID), m_bindCoordinate) + poRouteDataMerge.m_pCurToEndDis[m_nPointID] - poRouteDataMerge.m_pCurToEndDis[pRoute.m_nEndPoint];
			double dd = poRouteDataMerge.m_pCurToEndDis[pRoute.m_nStartPoint] - poRouteDataMerge.m_pCurToEndDis[pRoute.m_nEndPoint];
			
			double utime = 0;
			if (dd != 0)
			{
				utime = (d/dd) * pRoute.m_NaviTime;
			}
			for(int i = m_nRID; i < RouteSize - 1; ++i)
			{
				Route pRoute1 = poRouteDataMerge.m_vSubWay.get(i+1);
				int m = poRouteDataMerge.m_NaviTime;
				poRouteDataMerge.m_NaviTime = m + pRoute1.m_NaviTime;
			}
			poRouteDataMerge.m_NaviTime = (int)(utime + poRouteDataMerge.m_NaviTime);
		}
		// No acceptance in range means the match failed, whatever happened to the other fields.
		if(dMinDist == 256)
		{
			// 在规定范围内没有找到点，匹配失败
			m_nBindStatus = 32;
		}
		else
		{
			// Arrival by proximity applies only when dragging, with the match on one of the last
			// two points and the position within 10 m of the final point; routes of two or fewer
			// points shrink sizeID so the index stays valid.
			int sizeID = 2;
			if (poRouteDataMerge.m_PointNum <= 2)
			{
				sizeID = poRouteDataMerge.m_PointNum - 1;
			}
			if (m_nPointID >= poRouteDataMerge.m_PointNum-sizeID)
			{
				double  disTmp = GisToolSet.GetLonLatDist(m_currCoordinate, listPoint.get(poRouteDataMerge.m_PointNum - 1));
				if(128 == nSrc && disTmp<=10.0)
				{
					m_nBindStatus = 24;		// 到达
				}
			}
		}

		if(m_bPaused)
		{
			return;
		}

		if ( !PositionInfoIsBinded() )
		{
			return;
		}

		// 判断当前走过的路是否匹配到导航目的地
		double currentToEndDis = GisToolSet.GetLonLatDist(m_bindCoordinate, listPoint.get(m_nPointID)) + poRouteDataMerge.m_pCurToEndDis[m_nPointID];
		// Within 5 m of the end by route distance, the call returns at once with status 24 and
		// skips the remaining checks.
		if(currentToEndDis < 5)
		{
			m_nBindStatus = 24;
			return;
		}
		// 过滤掉不合理的情况(剔除压缩和匹配发生误差情况)
		if ((m_nRID - m_nRIDPre) >= 2)		
		{			
			// Jumping two or more sub-routes past m_nRIDPre is flagged as 25 and returns before
			// any arrival checks.
			m_nBindStatus = 25;			
			return;		
		}
		// The data manager's near-end counters are cleared once the remaining distance exceeds
		// 1000 m or 500 m respectively.
		if (m_pvDataManager.m_nVNaviNearEndCount500 > 0 && currentToEndDis > 1000)		
		{			
			m_pvDataManager.m_nVNaviNearEndCount500 = 0;		
		}		
		if (m_pvDataManager.m_nVNaviNearEndCount150 > 0 && currentToEndDis > 500)
		{
			m_pvDataManager.m_nVNaviNearEndCount150 = 0;		
		}

		// Exactly 150, 300 or 500 m fall in neither band, so they leave desDis at 0 and the status
		// unchanged.
		desDis = 0;
		if ((currentToEndDis > 150 && currentToEndDis < 300))
		{
			m_nBindStatus = 26;
			desDis = 150;
		}
		else if (currentToEndDis > 300 && currentToEndDis < 500)
		{
			m_nBindStatus = 26;
			desDis = 500;
		}

		// The formula matches currentToEndDis; status 24 is set on either of the last two
		// sub-routes within 10 m when dragging, or under 32 m otherwise.
		double dcurbindToPathnav = bindToPathNavi(m_bindCoordinate,poRouteDataMerge);
		// 判断当前路段是否为走过的最后一个路段
		if (m_nRID >= RouteSize - 2
				&& ((128 == nSrc && dcurbindToPathnav <= 10) || (128 != nSrc && dcurbindToPathnav < 32)))
		{
			m_nBindStatus = 24;
		}
	}

	/*
	 * 匹配当前位置到步行路线上
	 */
	public void PositionInfoBind(WalkRoute walkRoute, GemoPoint currCoordinate, int nSrc, int nRIDNear, int nPIDNear)
	{
		if (walkRoute == null || m_bPaused || currCoordinate == null)
		{
			return;
		}
		
		if (m_currCoordinate == null)
		{
			m_currCoordinate = new GemoPoint();
		}

		if(walkRoute.walkSections == null)
			return;

		// Point count comes from the coordinate list itself, and sections play the role of
		// sub-routes.
		int SectionSize = walkRoute.walkSections.size();
		List<GemoPoint> listPoint = walkRoute.coords;
		int PointNum = listPoint.size();
		m_nBindStatus = 33;		// 匹配但不在路线上
		if(this.m_nRID<0) this.m_nRID=0;
		
		// 上一次的PID值
		int nBeginPID = m_nPointID;
		// 上一次的RID值
		int nRIDNoMove = m_nRID;
		GemoPoint point = new GemoPoint();
		GemoPoint pOld = new GemoPoint();
			
		pOld.x = m_bindCoordinate.x;
		pOld.y = m_bindCoordinate.y;
		m_currCoordinate.x = currCoordinate.x;
		m_currCoordinate.y = currCoordinate.y;
		// 拖动地图
		if(1024 == nSrc)
		{
			// Here 1024 marks dragging, the same way 128 does in the driving bind.
			if (nRIDNear >= SectionSize-1)
				nRIDNear--;
			nRIDNoMove = (nRIDNear <= 0) ? 0 : nRIDNear;
		}
		
		boolean bGetBack = false;
		// 匹配点是否几乎不动而GPS点在移动
		boolean bNext50;
		short addAngle;

		if(nBeginPID>2 && nBeginPID < PointNum-1 )
		{
			addAngle = detRouteDir(listPoint, nBeginPID, pOld, PointNum, 100);
			bNext50 =  computeDistance();
		}
		else
		{
			bNext50 = false;
			addAngle = 0;
		}
		
		//大角度转弯区域
		boolean bCorner = (60 < addAngle) && (addAngle < 300);
		if(1024 == nSrc)
		{
			bCorner = false;
		}
		
		double dPreToCurLength = 0;
		int nRIDSmall = -1;
		double dMinDistAll = -1;	// 所有投影距离中的最小值
		double dDistance = 0;		// 最近一次的投影距离
		double dMinDist = 256;
		for (int nRID = nRIDNoMove; nRID < SectionSize; nRID++)
		{
			WalkSection section = walkRoute.walkSections.get(nRID);
			if (section == null) continue;

			int nStartTest = section.starPointIndex;
			int nEnd = section.endPointIndex;
			
			if (nStartTest + 1 < nBeginPID)
				nStartTest = nBeginPID - 1;
			
			if (1024 == nSrc && nRID == nRIDNoMove && nRID < SectionSize -2)
			{
				nStartTest = nPIDNear;
			}
			for (; nStartTest < nEnd; nStartTest++)
			{
				GemoPoint p1 = listPoint.get(nStartTest);
				GemoPoint p2 = listPoint.get(nStartTest + 1);
				if(null != p1 && null != p2 && p1.x == p2.x && p1.y == p2.y)
				{
					continue;	//过滤相同的点
				}
				point.x=0;
				point.y=0;
				if(bCorner && !bNext50)
				{
					if(nStartTest == nBeginPID-1)
					{
						GisToolSet.GetPointLineDist(currCoordinate.x, currCoordinate.y, pOld.x, pOld.y,
								listPoint.get(nStartTest+1).x, listPoint.get(nStartTest + 1).y, point);
						dPreToCurLength = GisToolSet.GetLonLatDist(pOld, listPoint.get(nStartTest+1));
					}
					else
					{
						GisToolSet.GetPointLineDist(currCoordinate.x, currCoordinate.y, listPoint.get(nStartTest).x,
								listPoint.get(nStartTest).y, listPoint.get(nStartTest+1).x, listPoint.get(nStartTest + 1).y, point);
						dPreToCurLength += GisToolSet.GetLonLatDist(listPoint.get(nStartTest), listPoint.get(nStartTest+1));
					}
				}
				else if(nStartTest == nBeginPID-1)
				{
					GisToolSet.GetPointLineDist(currCoordinate.x, currCoordinate.y, pOld.x, pOld.y,
							listPoint.get(nStartTest+1).x, listPoint.get(nStartTest + 1).y, point);
				}
				else
				{
					GisToolSet.GetPointLineDist(currCoordinate.x, currCoordinate.y, listPoint.get(nStartTest).x,
							listPoint.get(nStartTest).y, listPoint.get(nStartTest+1).x, listPoint.get(nStartTest + 1).y, point);
				}
				double dCur = GisToolSet.GetLonLatDist(currCoordinate, point);
				if(1024 != nSrc)
				{
					getBindstate(currCoordinate, point);
				}
				double dSmaller = (dMinDistAll == -1 || dCur < dMinDistAll) ? dCur : dMinDistAll;
				
				// 超出匹配范围
				if (1024 == nSrc ? !(dCur < 10) : !(dCur < 25))
				{
					// The walking range is tighter: 10 m when dragging and 25 m otherwise.
					dMinDistAll = dSmaller;
					dDistance = dCur;
					continue;
				}
				
				// A projection that is not closer only updates the running distances; there is no
				// link check in the walking bind.
				if (dMinDist <= dCur)
				{
					dMinDistAll = dSmaller;
					dDistance = dCur;
					// 已足够近，或者转弯后离开当前路段
					if (dMinDist < 16 || (dPreToCurLength > 100 && bCorner && !bNext50))
					{
						break;
					}
					continue;
				}
				
				nRIDSmall = 0;
				bindDistance = dCur;
				m_bindCoordinate.x = point.x;
				m_bindCoordinate.y = point.y;
				m_nPointID = nStartTest+1;
				m_nCurPointID = nStartTest;
				m_nRID = (short) nRID;
				walkSection = section;
				if (nRIDNoMove == nRID)
				{
					m_nBindStatus = 16;		// 在路线上
				}
				else if (nRIDNoMove < nRID)
				{
					m_nBindStatus = 20;
				}
				dMinDist = dCur;
				// 几乎在线上，直接结束查找
				if (dCur < 1)
				{
					// A projection under 1 m ends the whole search, including the remaining
					// sections.
					bGetBack = true;
					break;
				}
				dMinDistAll = dSmaller;
				dDistance = dCur;
			}

			if (bGetBack
					|| ((dMinDist < 16) && (dMinDist < dDistance) && (m_nBindStatus == 16 || m_nBindStatus == 20))
					|| ((dPreToCurLength > 100) && bCorner && !bNext50))
			{
				break;
			}

			//防止出现U型路搜不到的情况
			if(nRIDSmall >= 0)
			{
				nRIDSmall++;
				if (bNext50 ? nRIDSmall > 4 : nRIDSmall > 3)
				{
					break;
				}
			}
		}
		bindDistance = dMinDistAll;
		saveDistance(currCoordinate, m_bindCoordinate, bindDistance,listPoint.get(m_nPointID));
		
		// When m_pCurToEndDis is null, d and dd become 0 and the time below is 0.
		WalkSection pSection = walkRoute.walkSections.get(m_nRID);
		double d = walkRoute.m_pCurToEndDis == null ? 0 : GisToolSet.GetLonLatDist(listPoint.get(m_nPointID), m_bindCoordinate) + walkRoute.m_pCurToEndDis[m_nPointID] - walkRoute.m_pCurToEndDis[pSection.endPointIndex];
		// 匹配点到终点的距离
		if (walkRoute.m_pCurToEndDis == null)
		{
			// Without per-vertex distances, the whole route distance is used as the remaining
			// distance.
			disBindToEnd = walkRoute.m_nDistance;
		}
		else if (m_nPointID < walkRoute.coords.size())
		{
			disBindToEnd = GisToolSet.GetLonLatDist(walkRoute.coords.get(m_nPointID), m_bindCoordinate) + walkRoute.m_pCurToEndDis[m_nPointID];
		}
		else
		{
			disBindToEnd = GisToolSet.GetLonLatDist(walkRoute.coords.get(walkRoute.coords.size() - 1), m_bindCoordinate);
		}
		double dd = walkRoute.m_pCurToEndDis == null ? 0 : walkRoute.m_pCurToEndDis[pSection.starPointIndex] - walkRoute.m_pCurToEndDis[pSection.endPointIndex];
		// 当前路段的剩余时间
		if (pSection.distance != 0 && walkRoute.m_pCurToEndDis != null)
		{
			// time_d is the section time scaled by the fraction still ahead, as in the driving
			// estimate.
			time_d = d / dd * pSection.time;
		}
		else
		{
			time_d = 0;
		}
		if(dMinDist == 256)
		{
			// 在规定范围内没有找到点，匹配失败
			m_nBindStatus = 32;
		}
		else
		{
			int sizeID = 2;
			if (walkRoute.coords.size() <= 2)
			{
				sizeID = walkRoute.coords.size() - 1;
			}
			if (m_nPointID >= walkRoute.coords.size()-sizeID)
			{
				double  disTmp = GisToolSet.GetLonLatDist(m_currCoordinate, listPoint.get(walkRoute.coords.size() - 1));
				if(1024 == nSrc && disTmp<=10.0)
				{
					m_nBindStatus = 24;		// 到达
				}
			}
		}

		if(m_bPaused)
		{
			return;
		}

		if ( !PositionInfoIsBinded() )
		{
			return;
		}

		// 判断当前走过的路是否匹配到导航目的地
		double currentToEndDis = GisToolSet.GetLonLatDist(m_bindCoordinate, listPoint.get(m_nPointID)) + walkRoute.m_pCurToEndDis[m_nPointID];
		if(currentToEndDis < 5)
		{
			m_nBindStatus = 24;
			return;
		}
		// 过滤掉不合理的情况(剔除压缩和匹配发生误差情况)
		if ((m_nRID - m_nRIDPre) >= 2)		
		{			
			m_nBindStatus = 25;			
			return;		
		}
		// The walking counters use shorter limits of 100 m and 70 m.
		if (m_pvDataManager.m_nVNaviNearEndCount500 > 0 && currentToEndDis > 100)		
		{			
			m_pvDataManager.m_nVNaviNearEndCount500 = 0;		
		}		
		if (m_pvDataManager.m_nVNaviNearEndCount150 > 0 && currentToEndDis > 70)
		{
			m_pvDataManager.m_nVNaviNearEndCount150 = 0;		
		}

		// The walking bands are 20 to 50 m and 70 to 100 m, with their boundaries excluded.
		desDis = 0;
		if ((currentToEndDis > 20 && currentToEndDis < 50))
		{
			m_nBindStatus = 26;
			desDis = 20;
		}
		else if (currentToEndDis > 70 && currentToEndDis < 100)
		{
			m_nBindStatus = 26;
			desDis = 70;
		}

		// Unlike the driving bind, only the last section qualifies for status 24 here.
		double dcurbindToPathnav = GisToolSet.GetLonLatDist(walkRoute.coords.get(m_nPointID), m_bindCoordinate) + walkRoute.m_pCurToEndDis[m_nPointID];
		// 判断当前路段是否为走过的最后一个路段
		if (m_nRID >= SectionSize - 1
				&& ((1024 == nSrc && dcurbindToPathnav <= 10) || (1024 != nSrc && dcurbindToPathnav < 32)))
		{
			m_nBindStatus = 24;
		}
	}

	/*
	 * 取出点pid所在link的参数，从上次找到的link开始查找
	 */
	public LinkParameters getBindLink(int pid, PathLink pPathData)
	{
		// Point 0 maps to the first link without moving the cursor.
		if (pid == 0)
		{
			return pPathData.m_ArrayLink.get(0);
		}
		else
		{
			// Each link covers points in (m_iStart, m_iEnd]. With links [0,5] and [5,12], pid 5
			// gives link 0 and pid 6 gives link 1. The cursor only moves forward, so a pid before
			// the cursor's link returns null until a reset.
			int m_nLink = m_PreLinkParamter;
			
			int nsize = pPathData.m_ArrayLink.size();
			while (m_nLink < nsize)
			{
				int s = pPathData.m_ArrayLink.get(m_nLink).m_iStart;
				int e = pPathData.m_ArrayLink.get(m_nLink).m_iEnd;
				if (pid > s && pid <= e)
				{
					m_PreLinkParamter = m_nLink;
					return pPathData.m_ArrayLink.get(m_nLink);
				}
				m_nLink++;
			}
			return null;
		}
	}

	public void PositionInfoSetPause(boolean bPause)
	{
		m_bPaused = bPause;
	}
	
	public void PositionInfoReset()
	{
		int i;
		{
			// Status 0 is not 32, so a freshly reset object reports itself as bound.
			m_nBindStatus = 0;
			m_nRID = 0;
			m_nRIDPre = 0;
			m_poRoute = null;
			m_currCoordinate.x = -1;
			m_currCoordinate.y = -1;
			m_bindCoordinate.x = -1;
			m_bindCoordinate.y = -1;
			m_nLength = 0;
			m_nPointID = 0;
			m_nCurPointID = 0;
			m_nRIDNext = 0;
			m_bPaused=false;					
			m_curAngle=0;
			m_nextAngle=0;

			m_PreLinkParamter = 0;
			desDis=0;
			desDis = 0;
			// Fresh objects replace the history slots; later histories copy values into them, so
			// no slot shares an object with another.
			for (i=0; i < 5; i++)
			{
				m_GpsCoordinate[i]=new GemoPoint();
				m_PreBindCoordinate[i]=new GemoPoint();
				m_nBindNextPointID[i]=new GemoPoint();
			}
		}
	}
	
	//匹配点数组
	private void saveDistance(GemoPoint currentGPS,GemoPoint currentPoint,double distance,GemoPoint nextPoint)
	{
		// Shifts every history one slot older, dropping slot 4, then writes the newest values into
		// slot 0 by copying coordinates, not references.
		for (int i =4; i >0; i--)
		{
			m_GpsCoordinate[i].x=m_GpsCoordinate[i-1].x;
			m_GpsCoordinate[i].y=m_GpsCoordinate[i-1].y;
			
			m_PreBindCoordinate[i].x=m_PreBindCoordinate[i-1].x;
			m_PreBindCoordinate[i].y=m_PreBindCoordinate[i-1].y;
			
			m_nBindNextPointID[i].x=m_nBindNextPointID[i-1].x;
			m_nBindNextPointID[i].y=m_nBindNextPointID[i-1].y;
			
			gpsBindDistance[i]=gpsBindDistance[i-1];
		}
		m_GpsCoordinate[0].x=currentGPS.x;
		m_GpsCoordinate[0].y=currentGPS.y;
		m_PreBindCoordinate[0].x=currentPoint.x;
		m_PreBindCoordinate[0].y=currentPoint.y;
		m_nBindNextPointID[0].x=nextPoint.x;
		m_nBindNextPointID[0].y=nextPoint.y;
		
		gpsBindDistance[0]=distance;		
	}

	/**
	 * GPS点的移动距离与匹配点的移动距离相差不超过5米，
	 * 且GPS点到匹配点的距离与上次相差不超过5米时返回true
	 */
	public boolean getBindstate(GemoPoint  currCoordinate,GemoPoint  m_bindCoordinate)
	{
		// The parameter shadows the field m_bindCoordinate. For example, if the position moved 12
		// m and the projection moved 9 m, the first test passes because the difference is 3 m.
		boolean result= false;
		if(m_GpsCoordinate[0]!=null&&m_PreBindCoordinate[0]!=null)
		{
			double gpsDis= GisToolSet.GetLonLatDist(m_GpsCoordinate[0], currCoordinate);
			double bindDis= GisToolSet.GetLonLatDist(m_PreBindCoordinate[0], m_bindCoordinate);
			double bindDis2= GisToolSet.GetLonLatDist(currCoordinate, m_bindCoordinate);//与匹配间距进行对比
			if((Math.abs(gpsDis-bindDis)<=5)&&(Math.abs(gpsBindDistance[0]-bindDis2)<=5))
			{
				result=true;
			}
		}
		return result;
	}
	
	/*
	 * 检测当前点前方dis距离内是否有大角度转弯
	 * list为路线的点集合,int_point为当前点序号，m_bindCoordinate为当前匹配点，number为集合长度，dis为距离的限值
	 * */
	 public short detRouteDir(List<GemoPoint> list,int int_point,GemoPoint m_bindCoordinate,int number, int dis) 
	{
		// Walks ahead from int_point while the distance from the bound point stays under dis.
		// int_point must be at least 1 because each step reads the previous vertex.
		double distance = GisToolSet.GetLonLatDist(m_bindCoordinate, list.get(int_point));
	    for (; int_point < number-2; int_point++)
	    {
	        if(distance<dis)
	        {
	       // 根据角度差来确定是否为大角度转弯
	            distance=distance+GisToolSet.GetLonLatDist(list.get(int_point), list.get(int_point+1));
	            // The turn is the heading change between the incoming and outgoing edges; for
	            // headings 90 and 0 it is 90, which is returned at once.
	            m_curAngle = (short)PubFunction.GetLineAngle(list.get(int_point-1),list.get(int_point));
	            m_nextAngle = (short)PubFunction.GetLineAngle(list.get(int_point),list.get(int_point+1));
	            short Angle = 0;
	             // Only differences strictly between 45 and 315 (taken modulo 360) count. A walk
	             // that has already run past dis gives 0.
	             Angle=(short)((m_curAngle-m_nextAngle+360)%360);
	             if (Angle  > 45)  
	              if( Angle < 315)
	               {       
	                  return Angle;
	                }
	                continue;
	        }
	        return 0;
	     }
	   return 0;
	}

	 /*
	  * 从currCoordinate沿点序列前进nLength距离，求m_bindCoordinate在路线上的投影点
	  */
	 public  GemoPoint ComputeBindPoint(GemoPoint	currCoordinate,
		                          GemoPoint m_bindCoordinate, int nLength,
		                          GemoPoint[] listPoint,int int_point,int number)
	 {
		 // Walks nLength along the polyline, starting at currCoordinate toward
		 // listPoint[int_point], and projects m_bindCoordinate onto each piece. It keeps the
		 // closest projection and updates m_nPointID when a later piece wins. mP keeps its default
		 // value if the loop never runs.
		 GemoPoint mP=new GemoPoint();
		 GemoPoint tmp=new GemoPoint();
		 tmp.x=0; tmp.y=0;
		 double dT = 0.0;
		 double dDist = 0.0;
		 GemoPoint pPoint = new GemoPoint();
		 pPoint.x=0;
		 pPoint.y=0;

		 int i = int_point - 1;
		 for(; i < number - 1; i++)
		 {
			 if(i<int_point)
			 {
				 dT = GisToolSet.GetLonLatDist(currCoordinate, listPoint[i + 1]);
				 if(dT >= nLength)
				 {
					 // Interpolation scales the coordinate difference by nLength over the metric
					 // length, and the result is truncated to int.
					 double xx = (listPoint[i + 1].x - currCoordinate.x) * nLength / GisToolSet.GetLonLatDist(currCoordinate, listPoint[i + 1]);
					 pPoint.x = (int) (currCoordinate.x + xx);
					 double xy = (listPoint[i + 1].y - currCoordinate.y) * nLength / GisToolSet.GetLonLatDist(currCoordinate, listPoint[i + 1]);
					 pPoint.y = (int) (currCoordinate.y + xy);
					 //位置点在该线上的垂足即为匹配点
					 GisToolSet.GetPointLineDist(m_bindCoordinate.x, m_bindCoordinate.y,
							 currCoordinate.x, currCoordinate.y, pPoint.x, pPoint.y, tmp);
					 mP.x=(tmp.x);
					 mP.y=(tmp.y);
					 return mP;
				 }
				 else
				 {
					 //位置点在与下一点连线上的垂足
					 GisToolSet.GetPointLineDist(m_bindCoordinate.x, m_bindCoordinate.y, currCoordinate.x, currCoordinate.y,
							 listPoint[i + 1].x, listPoint[i + 1].y,tmp);
					 dDist = GisToolSet.GetLonLatDist(m_bindCoordinate, tmp);
					 mP.x=(tmp.x);
					 mP.y=(tmp.y);
				 }
			 }
			 else
			 {
				 // dTmp is how far into this segment nLength falls. For example, nLength 50 after
				 // a 30 m first piece gives 20, placing pPoint 20 m along a 40 m segment.
				 double dTmp = nLength - dT;//偏离距离差
				 dT += GisToolSet.GetLonLatDist(listPoint[i], listPoint[i + 1]);
				 if(dT >= nLength)
				 {
					 double xx = (listPoint[i + 1].x - listPoint[i].x) * dTmp / GisToolSet.GetLonLatDist(listPoint[i], listPoint[i + 1]);
					 pPoint.x = (int) (listPoint[i].x + xx);
					 double xy = dTmp * (listPoint[i + 1].y- listPoint[i].y) / GisToolSet.GetLonLatDist(listPoint[i], listPoint[i + 1]);
					 pPoint.y = (int) (listPoint[i].y + xy);
					 //更近时才更换匹配点
					 GisToolSet.GetPointLineDist(m_bindCoordinate.x, m_bindCoordinate.y, listPoint[i].x, listPoint[i].y, pPoint.x, pPoint.y, tmp);
					 if(GisToolSet.GetLonLatDist(m_bindCoordinate, tmp) < dDist)
					 {
						 m_nPointID = (i + 1);
						 mP.x=(tmp.x);
						 mP.y=(tmp.y);
					 }
					 return mP;
				 }
				 else
				 {
					 GisToolSet.GetPointLineDist(m_bindCoordinate.x, m_bindCoordinate.y, listPoint[i].x,listPoint[i].y,
							 listPoint[i + 1].x, listPoint[i + 1].y, tmp);
					 double dCur = GisToolSet.GetLonLatDist(m_bindCoordinate, tmp);
					 if(dCur < dDist)
					 {
						 m_nPointID = (i + 1);
						 mP.x=(tmp.x);
						 mP.y=(tmp.y);
						 dDist = dCur;
					 }
				 }
			 }
		 }
		 return mP;
	 }
	 
	/**
	 * 最近几次匹配点几乎不动（累计不超过2米），而GPS点移动了15米以上时返回true
	 */
	public boolean computeDistance()
	{
		boolean result= false;
		// Sums over the four adjacent pairs of history slots, skipping any pair whose slot j has x
		// not above 1.
		int i =5;
		int a=0;
		int b=0;
		for(int j=1;j<i;j++)
		{
			if(m_PreBindCoordinate[j].x>1&&m_GpsCoordinate[j].x>1)
			{
				// Each step truncates to int, so five steps of 0.5 m add nothing to a.
				a=(int)(a+GisToolSet.GetLonLatDist(m_PreBindCoordinate[j-1], m_PreBindCoordinate[j]));
				b=(int)(b+GisToolSet.GetLonLatDist(m_GpsCoordinate[j-1], m_GpsCoordinate[j]));
			}
		}
		if(a<=2&&b>=15)
		{
			result= true;
		}
		return result;
	}
	/**
	 * GPS点两点间距与匹配点两点间距之差
	 */
	public double BindGPSdistance(GemoPoint[] GPS,GemoPoint[] Bind)
	{
		// Requires both arrays to have at least two entries; returns 0 when the newest position
		// slot has x not above 1.
		double a=0;
		if(GPS[0].x>1)
		{
			a=GisToolSet.GetLonLatDist(GPS[0], GPS[1])-GisToolSet.GetLonLatDist(Bind[0], Bind[1]);
		}else
			a=0;
		return a;
	}
	
	/*
	 * 匹配点到导航终点的距离
	 */
	public double bindToPathNavi(GemoPoint m_bindCoordinate,RouteDataMerge  pRoutePlanner)
	{
		// Route distance to the end: from the bound point to its next vertex, plus that vertex's
		// stored remaining distance.
		return (GisToolSet.GetLonLatDist(pRoutePlanner.m_Point.get(m_nPointID),m_bindCoordinate)
				+pRoutePlanner.m_pCurToEndDis[m_nPointID]);
	}
	
	public  boolean PrePointToBind()
	{
		boolean result=false;
		// Slot 1 is compared because a bind has already pushed the current match into slot 0, so
		// true means the match did not move since the previous bind.
		if(m_bindCoordinate != null&&m_PreBindCoordinate!=null&&m_PreBindCoordinate[1]!=null
				&&m_bindCoordinate.x==m_PreBindCoordinate[1].x&&m_bindCoordinate.y==m_PreBindCoordinate[1].y)
			result=true;
		return result;
	}

	/*
	 * 取出当前点所在link的序号
	 */
	public int  getM_PreLinkParamter(PathLink pPathData)
	{
		// Unlike getBindLink, this scans from link 0 and leaves the cursor alone, and it returns 0
		// both for point 0 and when no link contains the point.
		if (m_nPointID == 0)
		{
			return 0;
		}
		else
		{
			for(int i = 0;i<pPathData.m_ArrayLink.size();i++)
			{
				int s = pPathData.m_ArrayLink.get(i).m_iStart;
				int e = pPathData.m_ArrayLink.get(i).m_iEnd;
				if(m_nPointID  > s&&m_nPointID <= e)
				{
					return i;
				}
			}
			return 0;
		}
	}
	public boolean computeDistanceT(int dervity)
	{
		boolean result= false;
		double c=0;
		// dervity above 5 would index past the histories. With dervity of 1 or less the loop is
		// empty, so the result is true.
		for(int j=1;j<dervity;j++)
		{
			if(m_PreBindCoordinate[j].x>1)
			{
				//累计匹配点的移动距离
				double b=(GisToolSet.GetLonLatDist(m_PreBindCoordinate[j-1], m_PreBindCoordinate[j]));
				c=c+b;
			}
		}
		if(c<=2)
		{
			result= true;
		}
		return result;
	}
}
