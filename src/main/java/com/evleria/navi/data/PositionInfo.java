/*
 * Snaps a raw GPS coordinate onto the planned route polyline and classifies the result in
 * m_nBindStatus. PositionInfoBind walks the route sections in VNaviData.m_vSubWay, starting from
 * the last bound section. It projects the fix onto each segment and keeps the nearest projection
 * within range as m_bindCoordinate, m_nPointID and m_nRID. It depends on state kept between calls:
 * the previous bind point, and five-slot histories of GPS and bound coordinates that saveDistance
 * shifts and that computeDistance and BindGPSdistance read to spot a stuck or drifting bind.
 * detRouteDir looks for a sharp turn just ahead, which limits how far the search may run, while
 * PositionInfoReset, also run by the constructor, clears all this state.
 */
package com.evleria.navi.data;

import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.navi.pub.PubFunction;

// 作为map的定位对象
public class PositionInfo {
	byte m_nBindStatus; 			// 绑定状态: 0x10, 0x14, 0x18, 0x19, 0x1A 已绑定, 0x20 绑定失败
	short m_nRID; 				// 当前绑定在哪一条roads上
        /**
         * Reference section index; PositionInfoBind reports 0x19 when the bound section is two or
         * more past it, and PositionInfoReset sets it to 0.
         */
        short m_nRIDPre;
	Route m_poRoute; 			// 当前绑定的那一条route的指针
	int m_nLength;			// 当前车实际位置与绑定位置的距离
	int m_nPointID; 	   		// 当前车实际位置绑定的是第几个绑定点
	short m_nRIDNext;
	short m_curAngle,m_nextAngle; // 计算路口引导方向
	public MapCoordinate m_currCoordinate,m_bindCoordinate;// 定位点和绑定点的地理坐标
	public MapCoordinate[] m_GpsCoordinate= null;//绑定前的gps原始坐标
	public MapCoordinate[] m_PreBindCoordinate= null;//绑定后坐标
	MapCoordinate siveBindCoordinate = null;
 	MapCoordinate siveGPSCoordinate = null;
 	int bindDistance = 0; // 绑定点的距离
 	int[] gpsDistance = null; // gps的距离
 	int[] gpsBindDistance = null;//绑定前的gps点和绑定后距离
    /**
     * While true, PositionInfoBind returns without touching any state; set through
     * PositionInfoSetPause and cleared by PositionInfoReset.
     */
    boolean m_bPaused = false;	
 	int count = 0;

	public PositionInfo() {
		// 构造函数.
		siveBindCoordinate = new MapCoordinate();
		siveGPSCoordinate = new MapCoordinate();
		m_currCoordinate = new MapCoordinate();
		m_bindCoordinate = new MapCoordinate();
		// Five-slot histories with slot 0 newest; the x > 1 tests in computeDistance and
		// BindGPSdistance treat a slot whose x is not above 1 as not yet filled.
		m_GpsCoordinate = new MapCoordinate[5];
		m_PreBindCoordinate = new MapCoordinate[5];
		gpsBindDistance = new int[5];
	    for(int i = 0 ;i <5;i++)
	    {
	    	m_GpsCoordinate[i] = new MapCoordinate();
	    	m_PreBindCoordinate[i] = new MapCoordinate();
	    }
		// Reset writes into m_currCoordinate, m_bindCoordinate and the history arrays, so they
		// must be allocated above first.
		PositionInfoReset();
		
	}
	
	public void PositionInfoFree() {
		// 析构函数.
    }
	
	public boolean PositionInfoIsFailed() {
		return (m_nBindStatus==32)?true:false;
	}

	/**
	 * Only 0x20 counts as failure; any other value, including 0x00 after reset and the provisional
	 * 0x21 set at the start of a bind, counts as bound.
	 */
	public boolean PositionInfoIsBinded() {
		return (m_nBindStatus!=32)?true:false;
	}
	
	/**
	 * nStatus 5 switches to strict thresholds: a segment is accepted only within 1 instead of
	 * under 80, and arrival needs at most 10 instead of under 50.
	 */
	public void PositionInfoBind(VNaviData poVNData, MapCoordinate coordinate,byte nStatus) {
		if (poVNData == null || m_bPaused)
		{
			return;
		}
		if (poVNData.m_vSubWay == null)
		{
			return;
		}
		int nCount = poVNData.m_vSubWay.size();
		MapCoordinate pCoordinate[] = poVNData.m_pCoordinates; 
		int pCount = poVNData.m_nPointsNum;
		// Accepted distances are always under 80, so nDisMin still being 256 after the scan means
		// no segment was accepted, which becomes status 0x20.
		int nDisMin = 256, nRealDisMin = -1;
		// Provisional status, replaced by 0x10 or 0x14 when a segment is accepted and by 0x20 when
		// none is.
		m_nBindStatus = (byte) 0x21;
		// After PositionInfoReset m_nRID is -1, so the first bind searches from section 0.
		if (m_nRID < 0)
			m_nRID = 0;
		int nCountT = -1, s, e, nOldPID = m_nPointID, nOldRID = m_nRID;
		MapCoordinate newCoor = new MapCoordinate(); 
		MapCoordinate preCoor = new MapCoordinate();
		// The old bind point is copied before the scan overwrites m_bindCoordinate; it becomes the
		// start of the first searched segment, so a new match cannot fall behind it.
		preCoor.x = m_bindCoordinate.x;
		preCoor.y = m_bindCoordinate.y;
		m_currCoordinate.x = coordinate.x;
		m_currCoordinate.y = coordinate.y;
		Route poRoute = null;
		int i = 0,m = 0;
		int angle = 0;
		boolean  bindPose = false,back = false;
		int distance = 0;
		// The turn look-ahead reads the vertex before nOldPID and ones after it, so it runs only
		// for nOldPID from 3 to pCount-2. back is set when a heading change between 60 and 300
		// degrees lies within 100 of the old bind point, bindPose when the bind has stayed put
		// while GPS moved.
		if(nOldPID>2&&nOldPID<pCount-1){
		angle = (int) detRouteDir(pCoordinate,nOldPID,preCoor,pCount,100);
		bindPose  = computeDistance();
		if(60<angle&&angle<300)  {back = true;}
		if(5 == nStatus) back = false;
		}
		// Sections are scanned forward only, from the previously bound one; earlier sections are
		// never revisited.
		for (i = nOldRID; i < nCount; i++) {
			poRoute = poVNData.m_vSubWay.get(i);
			if (poRoute == null) {
				continue;
			}
			s = poRoute.m_nStartPoint;
			e = poRoute.m_nEndPoint;
			// Clamp so the segment scan starts at the segment holding the old bind point, vertex
			// nOldPID-1 to nOldPID.
			if (s + 1 < nOldPID) {
				s = nOldPID - 1;
			}
			// On the last section the end index is pulled in by one, so its final segment is not
			// searched.
			if (i + 1 >= nCount)
				e--;
			// 将gps点投影到各线段上，取最近的投影点作为绑定点
			for (m = s; m < e; m++) {
				int iBindDis = 80;
			
				newCoor.x = 0;
				newCoor.y = 0;
				// With a sharp turn ahead and no stuck bind, distance accumulates route length
				// from the old bind point segment by segment so the scan can be cut once it passes
				// 100.
				if(back&&!bindPose)
					{
					// The segment holding the old bind point is replaced by old bind point to next
					// vertex.
					if(m == nOldPID-1)
						{
						GisToolSet.GetPointLineDist(coordinate.x, coordinate.y, preCoor.x,preCoor. y,
								pCoordinate[m+1].x,pCoordinate[m+1].y, newCoor);
						distance = GisToolSet.GetLonLatDist(preCoor,pCoordinate[m+1]);
						}
					else
						{
						GisToolSet.GetPointLineDist(coordinate.x, coordinate.y, pCoordinate[m].x,pCoordinate[m].y,
								pCoordinate[m+1].x,pCoordinate[m+1].y, newCoor);
						
						distance = distance + GisToolSet.GetLonLatDist(pCoordinate[m],pCoordinate[m+1]);
						}
					}
                       		else
                       			{
						if(m == nOldPID-1)
						{
							GisToolSet.GetPointLineDist(coordinate.x, coordinate.y,preCoor.x, preCoor.y,
									pCoordinate[m+1].x,pCoordinate[m+1].y, newCoor);
						}
						else
						{
							GisToolSet.GetPointLineDist(coordinate.x, coordinate.y, pCoordinate[m].x, pCoordinate[m].y,
									pCoordinate[m+1].x,pCoordinate[m+1].y, newCoor);
						}
                       			}
				int nDisTemp = GisToolSet.GetLonLatDist(coordinate, newCoor);
				if(5 != nStatus)
                {
                    getBindstate(coordinate,newCoor);
                }
				if (nRealDisMin == -1) {
					nRealDisMin = nDisTemp;
				} else if (nDisTemp < nRealDisMin) {
					nRealDisMin = nDisTemp;
				}
				// A tie or improvement replaces the best match. A worse candidate after a match
				// under 16, or after passing 100 of route beyond a turn, ends this section's scan.
				// Example: best 12 then candidate 30 stops the scan.
				if (5 == nStatus && nDisTemp <= 1
						|| 5 != nStatus && iBindDis  > nDisTemp) {
					if (nDisMin < nDisTemp) {
						if (nDisMin < 16
								|| distance>100&&back&&!bindPose)
							break;
					} else {
						nCountT = 0;
						nDisMin = nDisTemp;
						m_bindCoordinate.x = newCoor.x;
						m_bindCoordinate.y = newCoor.y;
						// m+1 is the vertex at the far end of the matched segment.
						m_nPointID = m + 1;
						m_nRID = (short) i;
						m_poRoute = poRoute;
						// 0x10 means still on the previously bound section, 0x14 a later one.
						if (nOldRID == i)
							m_nBindStatus = 0x10;
						else if (nOldRID < i)
							m_nBindStatus = 0x14;
					}
				}
			}
		    // Stop scanning further sections once a match under 16 gave status 0x10 or 0x14, or
		    // the turn cutoff was passed.
		    if(nDisMin<16&&(16==m_nBindStatus||20==m_nBindStatus) || distance>100&&back&&!bindPose) break;
			// nCountT restarts at 0 on each match and counts sections finished since. Example:
			// match in section 2, then sections 3, 4 and 5 without a better one reach 4 and stop
			// the scan; with bindPose one more section is tried.
			if (nCountT >= 0) {
				nCountT++;
	                       if ((bindPose) ? (nCountT > 4) : (nCountT > 3)) {
					break;
				}
			}
		}
		// gps点与绑定点的移动距离相差过大时绑定失败
        if (nOldPID> 4)
        {
        	// Drift check: once past vertex 4, push this fix and its bind into the history, then
        	// fail when the GPS span over five fixes exceeds the bind span by more than 20.
        	// Example: GPS 60, bind 35 gives 25 and status 0x20.
        	saveDistance(m_currCoordinate,m_bindCoordinate,nDisMin);
	        int BGdistance = BindGPSdistance(m_GpsCoordinate,m_PreBindCoordinate);
	        if(BGdistance>20){
	        	m_nBindStatus = 0x20;
	        }
        }     
    	if (nDisMin == 256) 
		{
			m_nBindStatus = 0x20;
		} else {
			// When the matched vertex is among the last nNum points (2, or fewer for lines of two
			// points or less), a fix under 50 from the final point, or at most 10 in strict mode,
			// gives arrival 0x18. Example: 100 points needs m_nPointID of at least 98.
			int nNum = 2,nDis = 50;
			if (poVNData.m_nPointsNum <= nNum)
				nNum = poVNData.m_nPointsNum - 1;
			if (m_nPointID >= poVNData.m_nPointsNum - nNum) {
				int nDisEnd = GisToolSet.GetLonLatDist(m_currCoordinate,
						pCoordinate[poVNData.m_nPointsNum - 1]);
				if (5 == nStatus && nDisEnd <= 10|| 5 != nStatus &&nDis > nDisEnd)
					m_nBindStatus = 0x18;
			}
		}
		if (m_bPaused)
			return;
                // iDistance starts as the straight line from the bind point to the final route
                // point.
                if (PositionInfoIsBinded())
                {
                        int iDistance = GisToolSet.GetLonLatDist(pCoordinate[poVNData.m_nPointsNum-1],m_bindCoordinate);
                        // If the route data still reports at least 100 left but the straight line
                        // is under 100, the two disagree, so the distance is recomputed along the
                        // path: bind point to vertex m_nPointID, then every later segment.
                        if (poVNData.m_nDisLeft >= 100 && iDistance < 100)
                        {
                                iDistance = GisToolSet.GetLonLatDist(m_bindCoordinate,pCoordinate[m_nPointID]);
                                for (int j = m_nPointID;j < poVNData.m_nPointsNum-1;j++)
                                {
                                        iDistance += GisToolSet.GetLonLatDist(pCoordinate[j],pCoordinate[j+1]);
                                }
                        }
                        // Each return here fixes the final status, so arrival within 5 wins over
                        // 0x19, which wins over 0x1A and the late-arrival check below.
                        if (iDistance < 5)
                        {
                                m_nBindStatus = 0x18;
                                return;
                        }

                        if (m_nRID - m_nRIDPre >= 2)
                        {
                                m_nBindStatus = 0x19;
                                return;
                        }

                        // 0x1A marks being within 100 of the end; it stands unless the check below
                        // upgrades it to 0x18.
                        if ( iDistance < 100 )
                                m_nBindStatus = 0x1A;

                        // On one of the last two sections, under 50 left (at most 10 in strict
                        // mode) also counts as arrival.
                        if(m_nRID >= nCount-2 && (( 5 == nStatus && iDistance <= 10 ) || ( 5 != nStatus && iDistance < 50 )))
                        {
                                m_nBindStatus = 0x18;
                                return;
                        }
                }

	}

public void PositionInfoSetPause(boolean bPause)
    {
        m_bPaused = bPause;
    }

public void PositionInfoReset()
{
	m_nBindStatus = 0x00;
	m_nRID = -1;
	m_nRIDPre = 0;
	m_poRoute = null;
	m_currCoordinate.x = -1;
	m_currCoordinate.y = -1;
	m_bindCoordinate.x = -1;
	m_bindCoordinate.y = -1;
	m_nLength = 0;
	m_nPointID = 0;
	m_nRIDNext = 0;
	m_bPaused = false;
	m_curAngle = 0;
	m_nextAngle = 0;
	for(int i = 0 ;i<5;i++)
    {
    	m_GpsCoordinate[i] = new MapCoordinate();
    	m_PreBindCoordinate[i] = new MapCoordinate();
    }
}
/**
 * Shifts all three histories back one slot, dropping slot 4, and stores the newest fix, its bind
 * point and their distance in slot 0.
 */
private void saveDistance(MapCoordinate gpscoor, MapCoordinate newBindCoor,
		int tempDistance) {
	int nCountT = 4;
	for (int i = nCountT; i > 0; i--) {
		m_GpsCoordinate[i].x = m_GpsCoordinate[i - 1].x;
		m_GpsCoordinate[i].y = m_GpsCoordinate[i - 1].y;
		m_PreBindCoordinate[i].x = m_PreBindCoordinate[i - 1].x;
		m_PreBindCoordinate[i].y = m_PreBindCoordinate[i - 1].y;
		gpsBindDistance[i] = gpsBindDistance[i - 1];
	}
	m_GpsCoordinate[0].x = gpscoor.x;
	m_GpsCoordinate[0].y = gpscoor.y;

	m_PreBindCoordinate[0].x = newBindCoor.x;
	m_PreBindCoordinate[0].y = newBindCoor.y;
	gpsBindDistance[0] = tempDistance;
}
/**
 * True when, since history slot 0, the fix and the candidate bind moved within 5 of each other and
 * their gap differs by at most 5 from the stored gap.
 */
public boolean getBindstate(MapCoordinate gpscoor, MapCoordinate newBindCoor) {
	if (m_GpsCoordinate[0] == null)
		return false;
	if (m_PreBindCoordinate[0] == null)
		return false;
	// gps点的移动距离
    int tempGpsDis = GisToolSet.GetLonLatDist(m_GpsCoordinate[0], gpscoor);
	// 绑定点的移动距离
    int tempBindDis = GisToolSet.GetLonLatDist(m_PreBindCoordinate[0],
			newBindCoor);

	int tempGpsBindDis = GisToolSet.GetLonLatDist(gpscoor, newBindCoor);
	if (Math.abs(tempGpsDis - tempBindDis) <= 5
			&& Math.abs(gpsBindDistance[0] - tempGpsBindDis) <= 5) { return true; }
	return false;
}
		/**
		 * Walks vertices from pointID while route length from bindCoordinate stays under dislimit
		 * and returns the first heading change above 45 and below 315 degrees, else 0. pointID
		 * must be at least 1 because the incoming segment starts at pointID-1. Also leaves the
		 * last headings in m_curAngle and m_nextAngle.
		 */
		public short detRouteDir(MapCoordinate[] RouteCoordinate,int pointID, MapCoordinate bindCoordinate,int count,int dislimit)
		{
			short angle;
			int distance = 0;
			distance = GisToolSet.GetLonLatDist(bindCoordinate,RouteCoordinate[pointID]);
			for(int i = pointID;i<count-2;i++)
			{
				if(distance<dislimit)
				{
					distance = distance + GisToolSet.GetLonLatDist(RouteCoordinate[i],RouteCoordinate[i+1]);
					
					m_curAngle = (short) PubFunction.GetLineAngle(RouteCoordinate[i-1],RouteCoordinate[i]);
					m_nextAngle = (short) PubFunction.GetLineAngle(RouteCoordinate[i], RouteCoordinate[i+1]);
				}
				else
				{
					angle = 0;
				return  angle;
				}
				// Adding 360 keeps the result non-negative. Example: incoming 90, outgoing 0 gives
				// 90, a turn; incoming 10, outgoing 350 gives 20, not a turn.
				angle = (short)((m_curAngle-m_nextAngle+360)%360);
				if(angle>45&&angle<315)
				{
					return angle;
				}
			}
			angle = 0;
			return angle;
		}
		/**
		 * Looks distance ahead along the route from bindCoordinate, projects gpsCoor onto each
		 * piece up to there and returns the closest projection, moving m_nPointID to the end
		 * vertex when a later segment wins. Example: distance 30, first piece 20, next segment 40
		 * leaves 10, so the last piece ends a quarter along that segment.
		 */
		public MapCoordinate ComputeBindPoint(MapCoordinate bindCoordinate,MapCoordinate gpsCoor,int distance, MapCoordinate[] RouteCoordinate,int pointID,int count)
		{
			MapCoordinate CurBindPoint = new MapCoordinate();
			MapCoordinate CurPoint = new MapCoordinate();
			CurPoint.x = 0;
			CurPoint.y = 0;
			int Distance = 0;
			int mindis = 0;
			int pointCount = pointID;
			MapCoordinate newCoor = new MapCoordinate(); 
			newCoor.x = 0;
			newCoor.y = 0;
			int dis;
			for(int n = pointCount-1;n<count;n++)
			{
				if(n<pointCount)
				{
					Distance=GisToolSet.GetLonLatDist(bindCoordinate,RouteCoordinate[n+1]);
					if(Distance>=distance){
						newCoor.x = bindCoordinate.x + (RouteCoordinate[n+1].x-bindCoordinate.x)*distance/
								GisToolSet.GetLonLatDist(bindCoordinate,RouteCoordinate[n+1]);
						newCoor.y = bindCoordinate.y + (RouteCoordinate[n+1].y-bindCoordinate.y)*distance/
								GisToolSet.GetLonLatDist(bindCoordinate,RouteCoordinate[n+1]);
					GisToolSet.GetPointLineDist(gpsCoor.x, gpsCoor.y,bindCoordinate.x,
							bindCoordinate.y,newCoor.x, newCoor.y,CurPoint);
					CurBindPoint.x = CurPoint.x;
					CurBindPoint.y = CurPoint.y;
						break;
					}
					else
					{
						GisToolSet.GetPointLineDist(gpsCoor.x, gpsCoor.y,bindCoordinate.x,bindCoordinate.y,
								RouteCoordinate[n+1].x, RouteCoordinate[n+1].y, CurPoint);
						mindis = GisToolSet.GetLonLatDist(gpsCoor, CurPoint);
						CurBindPoint.x = CurPoint.x;
						CurBindPoint.y = CurPoint.y; 
					}	
				}
				else
				{
					// dis is what remains of distance when this segment starts; the interpolation
					// below cuts the segment that far along.
					dis = distance - Distance;
					Distance += GisToolSet.GetLonLatDist(RouteCoordinate[n],RouteCoordinate[n+1]);
					  if(Distance>=distance){
					  	newCoor.x = RouteCoordinate[n].x + (RouteCoordinate[n+1].x-RouteCoordinate[n].x)*dis/
								GisToolSet.GetLonLatDist(RouteCoordinate[n],RouteCoordinate[n+1]);
						newCoor.y = RouteCoordinate[n].y + (RouteCoordinate[n+1].y-RouteCoordinate[n].y)*dis/
								GisToolSet.GetLonLatDist(RouteCoordinate[n],RouteCoordinate[n+1]);
						GisToolSet.GetPointLineDist(gpsCoor.x, gpsCoor.y, RouteCoordinate[n].x,RouteCoordinate[n].y,
								newCoor.x, newCoor.y, CurPoint);
						int tempdis = GisToolSet.GetLonLatDist(gpsCoor, CurPoint);
						if(tempdis<mindis)
						{
							m_nPointID = n+1;
							CurBindPoint.x = CurPoint.x;
							CurBindPoint.y = CurPoint.y;	
						}
						break;
						 }
					  else
					{
						GisToolSet.GetPointLineDist(gpsCoor.x, gpsCoor.y, RouteCoordinate[n].x,RouteCoordinate[n].y,
								RouteCoordinate[n+1].x, RouteCoordinate[n+1].y, CurPoint);
						int tempdis = GisToolSet.GetLonLatDist(gpsCoor, CurPoint);
						if(tempdis<mindis)
						{
							mindis = tempdis;
							m_nPointID = n+1;
							CurBindPoint.x = CurPoint.x;
							CurBindPoint.y = CurPoint.y;
						}
					
					}
					}
			}
			return CurBindPoint;
			
		}
		/**
		 * Sums bind travel and GPS travel across filled history slots and reports true when the
		 * bind moved at most 2 while GPS moved at least 15. In PositionInfoBind this allows one
		 * more section to be scanned and turns off the turn cutoff.
		 */
		public boolean computeDistance()
	    {
			boolean flag = false;
			int b_PointDis = 0;
			int g_PointDis = 0;
			for(int i = 1;i<5;i++)
			{
				if(m_PreBindCoordinate[i].x > 1||m_GpsCoordinate[i].x > 1)
				{
	            b_PointDis = b_PointDis+GisToolSet.GetLonLatDist(m_PreBindCoordinate[i-1],m_PreBindCoordinate[i]);
                g_PointDis = g_PointDis+GisToolSet.GetLonLatDist(m_GpsCoordinate[i-1],m_GpsCoordinate[i]);
				}	
			}
			if(b_PointDis<=2&&g_PointDis>=15)
				flag = true;
			return flag;
	    }
	    /**
	     * Straight-line GPS span from newest to oldest slot minus the same span of the bind
	     * history; stays 0 until slot 4 holds a coordinate with x above 1.
	     */
	    public int BindGPSdistance(MapCoordinate[] gpsCoordinate,MapCoordinate[] bindCoordinate)
	    {
	        int distance = 0;
	    	for(int i = 1;i<5;i++)
	    		{
	             if(gpsCoordinate[4].x > 1)
	             {
	              distance = GisToolSet.GetLonLatDist(gpsCoordinate[0], gpsCoordinate[4])-
	                              GisToolSet.GetLonLatDist(bindCoordinate[0], bindCoordinate[4]);  	
	             }
	    		}
	    	return distance;
	    }
		
}
