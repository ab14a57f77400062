/*
 * Simulates movement along a polyline by returning successive coordinates, either for drive routes
 * (a Vector of Route) or for walk routes (a List of WalkSection). A constructor copies the route's
 * points into m_pCoordinateArray and sets up the first segment. PointGenerGetNextPoint then
 * advances m_iStep along the segments, while PointGenerGetNextSoundPoint and
 * PointGenerGetPreSoundPoint jump to section end points using only the drive Route list. All
 * methods share one cursor: the segment index with its deltas, length and remaining distance, plus
 * the section counter and its end index, and PointGenerSetCurSegIndex rebuilds the segment part.
 * Each call returns the same m_CurCoordinate object, which later calls overwrite.
 */
package com.evleria.navi.sim;

import com.evleria.navi.dataprocessing.Route;
import com.evleria.navi.newClass.RouteDataMerge;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.navi.walk.WalkRoute;
import com.evleria.navi.walk.WalkSection;

import java.util.List;
import java.util.Vector;

/**
 * @brief 坐标点生成
 * 
 */
public class PointGener
{
    GemoPoint[]   m_pCoordinateArray    = null;       // 模拟联调坐标数组
    int           m_iCoorCnt            = 0;          // 模拟联调坐标点数
    GemoPoint     m_CurCoordinate       = new GemoPoint();// 模拟导航当前坐标点
    Vector<Route> m_iSubWay             = null;       // 驾车路段
    int           m_idistance           = 100;        // 模拟间距（米）
    Route         m_iCurRoute           = null;
    WalkSection   m_CurrWalkSec         = null;
    /**
     * Number of sections, taken from the merged data or from the walk section list; only
     * PointGenerGetNextSoundPoint checks it.
     */
    int           m_iSubNum             = 0;
    /**
     * Vertex index at which the current section ends; once the segment cursor reaches it, the step
     * methods move on to the next section.
     */
    int           m_iSoundPoint         = 0;
    /**
     * In the step methods this is the current section. The jump methods leave it one past the
     * section they placed the cursor in, which getSubIndex subtracts back.
     */
    int           m_iCurSubIndex        = 0;
    List<WalkSection> m_WalkSubWay;
    /**
     * Index of the vertex that starts the current segment; the segment runs to index + 1.
     */
    int           m_iCurSegIndex;
    /**
     * Distance moved per PointGenerGetNextPoint call, in the units returned by
     * GisToolSet.GetLonLatDist.
     */
    int           m_iStep;
    /**
     * Integer coordinate deltas from the segment's start vertex to its end vertex, used to
     * interpolate positions.
     */
    int           m_iCurSegDX;
    int           m_iCurSegDY;
    double        m_iCurSegLength;
    /**
     * Distance still to travel before the segment's end vertex; it is reset to the full length
     * whenever a new segment is set.
     */
    double        m_iCurSegRemain;

    public PointGener(RouteDataMerge p_pMerge)
    {
        // Needs at least one point and one Route, because element 0 of both is read; with a single
        // point the segment length and remaining distance stay 0.
        m_iCoorCnt = p_pMerge.m_PointNum;
        m_pCoordinateArray = new GemoPoint[m_iCoorCnt];
        m_iCurSubIndex = 0;
        if (m_pCoordinateArray != null)
        {
            m_iSubWay = p_pMerge.m_vSubWay;
            m_iSubNum = p_pMerge.m_nSubNum;
            m_iCoorCnt = p_pMerge.m_PointNum;
            m_iCurSegIndex = 0;
            if (m_iSubWay != null)
            {
                m_iCurRoute = m_iSubWay.get(0);
                m_iSoundPoint = m_iCurRoute.m_nEndPoint;
                for (int i = 0; i < m_iCoorCnt; ++i)
                {
                    m_pCoordinateArray[i] = new GemoPoint();
                    m_pCoordinateArray[i].x = p_pMerge.m_Point.get(i).x;
                    m_pCoordinateArray[i].y = p_pMerge.m_Point.get(i).y;
                }
                m_CurCoordinate.x = m_pCoordinateArray[0].x;
                m_CurCoordinate.y = m_pCoordinateArray[0].y;
                // Drive simulation starts at 10 distance units per step.
                m_iStep = 10;
                if (m_iCoorCnt > 1)
                {

                    m_iCurSegDX = m_pCoordinateArray[1].x
                            - m_pCoordinateArray[0].x;
                    m_iCurSegDY = m_pCoordinateArray[1].y
                            - m_pCoordinateArray[0].y;
                    m_iCurSegLength = GisToolSet
                            .GetLonLatDist(
                                    m_pCoordinateArray[0].x,
                                    m_pCoordinateArray[0].y,
                                    m_pCoordinateArray[1].x,
                                    m_pCoordinateArray[1].y);
                }
                m_iCurSegRemain = m_iCurSegLength;
            }
        }
    }

    /**
     * Does the same setup as the drive constructor from a walk route's coords and sections, except
     * that m_iStep is not assigned here and stays 0 until PointGenerSetStep is called.
     */
    public PointGener(WalkRoute p_walkRoute){
        m_iCoorCnt = p_walkRoute.coords.size();
        m_pCoordinateArray = new GemoPoint[m_iCoorCnt];
        m_iCurSubIndex = 0;

        m_WalkSubWay = p_walkRoute.walkSections;
        m_iSubNum = p_walkRoute.walkSections.size();
        m_iCoorCnt = p_walkRoute.coords.size();
        m_iCurSegIndex = 0;
        if (m_WalkSubWay != null)
        {
            m_CurrWalkSec = m_WalkSubWay.get(0);
            m_iSoundPoint = m_CurrWalkSec.endPointIndex; 
            
            for (int i = 0; i < m_iCoorCnt; ++i)
            {
                m_pCoordinateArray[i] = new GemoPoint();
                m_pCoordinateArray[i].x = p_walkRoute.coords.get(i).x;
                m_pCoordinateArray[i].y = p_walkRoute.coords.get(i).y;
            }
            m_CurCoordinate.x = m_pCoordinateArray[0].x;
            m_CurCoordinate.y = m_pCoordinateArray[0].y;
            if (m_iCoorCnt > 1)
            {
                m_iCurSegDX = m_pCoordinateArray[1].x
                        - m_pCoordinateArray[0].x;
                m_iCurSegDY = m_pCoordinateArray[1].y
                        - m_pCoordinateArray[0].y;
                m_iCurSegLength = GisToolSet
                        .GetLonLatDist(
                        		m_pCoordinateArray[0].x,
                        		m_pCoordinateArray[0].y,
                        		m_pCoordinateArray[1].x,
                                m_pCoordinateArray[1].y);
            }
            m_iCurSegRemain = m_iCurSegLength;
        }
    }

    public void PointGenerFree()
    {
        // Drops only the point array; after this, PointGenerSetCurSegIndex returns false.
        m_pCoordinateArray = null;
    }

    /**
     * Rewinds to section 0 and segment 0. With fewer than two points the section reset still
     * happens, but the method returns null.
     */
    public GemoPoint PointGenerReset()
    {
        GemoPoint pt = null;
        if (m_CurCoordinate != null)
        {

            m_iCurSubIndex = 0;
            if (m_iSubWay != null)
            {
                m_iCurRoute = m_iSubWay.get(0);
                m_iSoundPoint = m_iCurRoute.m_nEndPoint;
            }
            else if (m_WalkSubWay != null)
            {
                m_CurrWalkSec = m_WalkSubWay.get(0);
                m_iSoundPoint = m_CurrWalkSec.endPointIndex;
            }
            if (PointGenerSetCurSegIndex(0, true))
            {
                pt = m_CurCoordinate;
            }
        }
        return pt;
    }

    /**
     * Route type 128 selects the drive sections and any other value selects the walk sections; a
     * null list for the chosen kind gives null.
     */
    public GemoPoint PointGenerGetNextPoint(int routeType)
    {
    	if(routeType == 128)
    		return getDriveGemoPoint(m_iSubWay);
    	else
    		return getWalkGemoPoint(m_WalkSubWay);
    }

    private GemoPoint getWalkGemoPoint(List<WalkSection> subList){
    	if (subList == null)
    		return null;
    	// Adds the distance from the current position back to the segment's start vertex to the
    	// lengths of the segments from there onward, stopping as soon as the sum reaches 5.
    	double tempDist = GisToolSet.GetLonLatDist(m_CurCoordinate, m_pCoordinateArray[m_iCurSegIndex]);
    	for(int i = m_iCurSegIndex; i < m_iCoorCnt - 1; i++)
    	{
    		tempDist += GisToolSet.GetLonLatDist(m_pCoordinateArray[i], m_pCoordinateArray[i + 1]);
    		if(tempDist >= 5)
    			break;
    	}
    	
    	if(tempDist < 5){//最后一个点到目的地必须有一个播报，此处过滤
    		// With under 5 units left, the first call jumps to the last vertex, and a call made
    		// while already there returns null to end the run.
    		if(m_CurCoordinate.x == m_pCoordinateArray[m_iCoorCnt - 1].x &&
    				m_CurCoordinate.y == m_pCoordinateArray[m_iCoorCnt - 1].y)
    			return null;
    		m_CurCoordinate.x = m_pCoordinateArray[m_iCoorCnt - 1].x;
            m_CurCoordinate.y = m_pCoordinateArray[m_iCoorCnt - 1].y;           
            return m_CurCoordinate;
    	}
    	
    	// Once the segment cursor has reached the current section's end vertex, this moves to the
    	// next section and takes its end index; stepping past the last section returns null.
    	if (m_iSoundPoint <= m_iCurSegIndex && m_iCurSubIndex <= subList.size()) {
            m_iCurSubIndex++;
            if (m_iCurSubIndex < 0 || subList.size() <= m_iCurSubIndex)
                 return null;
            m_CurrWalkSec = subList.get(m_iCurSubIndex);
            m_iSoundPoint = m_CurrWalkSec.endPointIndex;
        }
       if (m_CurCoordinate == null)
          return null;
       // Example with step 10: a remaining distance of 25 becomes 15, and the position stays on
       // this segment.
       if ((m_iCurSegRemain > m_iStep)) 
       {
            m_iCurSegRemain -= m_iStep;
        } 
        else 
        {
            boolean isNext = true;
            // Carries the overshoot into the following segments. With 4 remaining, temp is 6; a
            // next segment of length 20 leaves temp at -14, so the remaining distance becomes 14,
            // which is 6 into that segment.
            double temp = m_iStep - m_iCurSegRemain;
            while (temp > 0) 
            {
                ++m_iCurSegIndex;
                if (PointGenerSetCurSegIndex(m_iCurSegIndex, true)) 
                {
                    temp -= m_iCurSegLength;
                    isNext = true;
                }
                else
                {
                    isNext = false;
                    break;
                }
            }
            // Ran out of segments: the first call snaps to the last vertex, and the call after
            // that returns null.
            if (!isNext)
            {
            	if(m_CurCoordinate.x == m_pCoordinateArray[m_iCoorCnt - 1].x &&
            			m_CurCoordinate.y == m_pCoordinateArray[m_iCoorCnt - 1].y)
            	{
            		return null;
            	}
            	else
            	{
            		m_iCurSegRemain = 0;
            		m_CurCoordinate.x = m_pCoordinateArray[m_iCoorCnt - 1].x;
                    m_CurCoordinate.y = m_pCoordinateArray[m_iCoorCnt - 1].y;
                    
                    return m_CurCoordinate;
            	}
            }
            else
            	m_iCurSegRemain = -temp;
        }

        // Interpolates the deltas by the travelled fraction (length - remaining) / length. If the
        // fractional part exceeds 0.5, one is added before truncation, so 3.6 gives 4 and 3.4
        // gives 3.
        double xr = (m_iCurSegLength - m_iCurSegRemain) * m_iCurSegDX
                / m_iCurSegLength;
        xr = ((xr - (int) xr) > 0.5) ? xr + 1 : xr;
        double yr = (m_iCurSegLength - m_iCurSegRemain) * m_iCurSegDY
                / m_iCurSegLength;
        yr = ((yr - (int) yr) > 0.5) ? yr + 1 : yr;
        m_CurCoordinate.x = (int) (xr + m_pCoordinateArray[m_iCurSegIndex].x);
        m_CurCoordinate.y = (int) (yr + m_pCoordinateArray[m_iCurSegIndex].y);

        return m_CurCoordinate;
    }

    /**
     * Uses the same algorithm as getWalkGemoPoint over the drive Route sections, reading each
     * section's end from m_nEndPoint.
     */
    private GemoPoint getDriveGemoPoint(Vector<Route> subWay){
    	if(subWay == null )
    		return null;
    	
    	double tempDist = GisToolSet.GetLonLatDist(m_CurCoordinate, m_pCoordinateArray[m_iCurSegIndex]);
    	for(int i = m_iCurSegIndex; i < m_iCoorCnt - 1; i++)
    	{
    		tempDist += GisToolSet.GetLonLatDist(m_pCoordinateArray[i], m_pCoordinateArray[i + 1]);
    		if(tempDist >= 5)
    			break;
    	}
    	
    	if(tempDist < 5){//最后一个点到目的地必须有一个播报，此处过滤
    		if(m_CurCoordinate.x == m_pCoordinateArray[m_iCoorCnt - 1].x &&
    				m_CurCoordinate.y == m_pCoordinateArray[m_iCoorCnt - 1].y)
    			return null;
    		m_CurCoordinate.x = m_pCoordinateArray[m_iCoorCnt - 1].x;
            m_CurCoordinate.y = m_pCoordinateArray[m_iCoorCnt - 1].y;           
            return m_CurCoordinate;
    	}
    	
        // Here the counter is compared with m_iCoorCnt rather than the list size; the size check
        // that follows is what returns null after the last section.
        if (m_iSoundPoint <= m_iCurSegIndex && m_iCurSubIndex <= m_iCoorCnt)
        {
            m_iCurSubIndex++;
            if (m_iCurSubIndex < 0 || subWay.size() <= m_iCurSubIndex)
                return null;
            m_iCurRoute = subWay.get(m_iCurSubIndex);
            m_iSoundPoint = m_iCurRoute.m_nEndPoint;
        }
        if (m_CurCoordinate == null)
            return null;
        if ((m_iCurSegRemain > m_iStep))
        {
            m_iCurSegRemain -= m_iStep;
        } else
        {
            boolean isNext = true;
            double temp = m_iStep - m_iCurSegRemain;
            while (temp > 0)
            {
                ++m_iCurSegIndex;
                if (PointGenerSetCurSegIndex(m_iCurSegIndex, true))
                {
                    temp -= m_iCurSegLength;
                    isNext = true;
                } else
                {
                    isNext = false;
                    break;
                }
            }
            if (!isNext)
            {
            	if(m_CurCoordinate.x == m_pCoordinateArray[m_iCoorCnt - 1].x &&
            			m_CurCoordinate.y == m_pCoordinateArray[m_iCoorCnt - 1].y)
            	{
            		return null;
            	}
            	else
            	{
            		m_iCurSegRemain = 0;
            		m_CurCoordinate.x = m_pCoordinateArray[m_iCoorCnt - 1].x;
                    m_CurCoordinate.y = m_pCoordinateArray[m_iCoorCnt - 1].y;
                    
                    return m_CurCoordinate;
            	}
            }
            else
            	m_iCurSegRemain = -temp;
        }

        double xr = (m_iCurSegLength - m_iCurSegRemain) * m_iCurSegDX
                / m_iCurSegLength;
        xr = ((xr - (int) xr) > 0.5) ? xr + 1 : xr;
        double yr = (m_iCurSegLength - m_iCurSegRemain) * m_iCurSegDY
                / m_iCurSegLength;
        yr = ((yr - (int) yr) > 0.5) ? yr + 1 : yr;
        m_CurCoordinate.x = (int) (xr + m_pCoordinateArray[m_iCurSegIndex].x);
        m_CurCoordinate.y = (int) (yr + m_pCoordinateArray[m_iCurSegIndex].y);

        return m_CurCoordinate;
    }
    /**
     * Steps back to the previous section's end. The counter drops by two and then rises by one, a
     * net move back of one, and the cursor lands on the vertex just before that section's end
     * point. Works only on the drive list m_iSubWay.
     */
    public GemoPoint PointGenerGetPreSoundPoint()
    {
    	if (m_iCurSubIndex > 0)
    	{
    		int pointIdx = m_iSoundPoint - 1;
    		if(m_iSoundPoint >= m_iCurSegIndex && m_iCurSubIndex <= m_iCoorCnt)
    		{
	    		m_iCurSubIndex--;
	    		m_iCurSubIndex--;
	    		if(m_iCurSubIndex < 0)
	    			m_iCurSubIndex = 0;
	    		m_iCurRoute = m_iSubWay.get(m_iCurSubIndex);
	            if (m_iCurRoute != null){
	            	m_iSoundPoint = m_iCurRoute.m_nEndPoint;
		    		m_CurCoordinate.x = m_pCoordinateArray[m_iSoundPoint - 1].x;
		    		m_CurCoordinate.y = m_pCoordinateArray[m_iSoundPoint - 1].y;
		    		double dis = GisToolSet.GetLonLatDist(m_CurCoordinate, m_pCoordinateArray[m_iSoundPoint]);
		    		pointIdx = m_iSoundPoint - 1;
		    		// If that vertex is under 300 units from the end vertex and end - 2 exceeds 1,
		    		// this backs up one more vertex. It also backs up one more section if that
		    		// vertex lies before the section's start point.
		    		if(dis < 300 && (m_iSoundPoint - 2) > 1){//当前点就是最近的点,不播报引导点
		    			m_CurCoordinate.x = m_pCoordinateArray[m_iSoundPoint - 2].x;
                		m_CurCoordinate.y = m_pCoordinateArray[m_iSoundPoint - 2].y;
                		pointIdx = m_iSoundPoint - 2;
		    			if((m_iSoundPoint - 2) < m_iCurRoute.m_nStartPoint)
		    				m_iCurSubIndex--;
		    		}
	            }
    		}
    		// Puts the counter back one past the section now current and rebuilds the segment at
    		// pointIdx, which also moves m_CurCoordinate onto that vertex.
    		m_iCurSubIndex++;
    		m_iCurSegIndex = pointIdx;
    		PointGenerSetCurSegIndex(m_iCurSegIndex, true);
    	}
        else
        	m_iCurSubIndex = 0;
        return m_CurCoordinate;
    }

    /**
     * Returns the section counter minus one, matching the jump methods that leave the counter one
     * past the section they placed the cursor in.
     */
    public int getSubIndex(){
    	return m_iCurSubIndex - 1;
    }
    /**
     * Returns the segment cursor's vertex index, not m_iSoundPoint.
     */
    public int getSoundPoint(){
    	return m_iCurSegIndex;
    }
    /**
     * Jumps forward to the vertex just before the end of the section at m_iCurSubIndex, then
     * increments the counter. m_iCurRoute must already be set, as it is read first. Example: with
     * a previous end of 12 and a section end of 20, the cursor lands on vertex 19 and segment
     * 19-20.
     */
    public synchronized GemoPoint PointGenerGetNextSoundPoint()
    {
    	int preEndPoint = m_iCurRoute.m_nEndPoint;
	        if (m_iCurSubIndex  < m_iSubNum )
	        {
	        	// If the cursor is already past the section end, or that end lies beyond the point
	        	// count, the position is returned unchanged.
	        	if(m_iSoundPoint < m_iCurSegIndex || m_iSoundPoint > m_iCoorCnt){
					return m_CurCoordinate;
	        	}
	        	
	            m_iCurRoute = m_iSubWay.get(m_iCurSubIndex);
	            if (m_iCurRoute != null)
	            {
	                m_iSoundPoint = m_iCurRoute.m_nEndPoint;        
	                if (preEndPoint < m_iSoundPoint)
	                {
	                	m_CurCoordinate.x = m_pCoordinateArray[m_iSoundPoint - 1].x;
	                    m_CurCoordinate.y = m_pCoordinateArray[m_iSoundPoint - 1].y;
	                    m_iCurSegIndex = m_iSoundPoint - 1;
	                    PointGenerSetCurSegIndex(m_iCurSegIndex, true);
	                    m_iCurSubIndex++;
	                } else {//当前子路线有一段的播报和上一子路线的播报是一样，skip此播报
	                	// When this section ends where the previous one did, this skips to the
	                	// following section; at the end of the list the counter is restored and
	                	// null is returned.
	                	m_iCurSubIndex++;
	                	if(m_iCurSubIndex >= m_iSubWay.size()){//防止超界
	                		m_iCurSubIndex--;
	                		return null;
	                	}
	                	m_iCurRoute = m_iSubWay.get(m_iCurSubIndex);
	                	if (m_iCurRoute != null)
	                    {
	                        m_iSoundPoint = m_iCurRoute.m_nEndPoint;                
	                        m_CurCoordinate.x = m_pCoordinateArray[m_iSoundPoint - 1].x;
	                        m_CurCoordinate.y = m_pCoordinateArray[m_iSoundPoint - 1].y;
	                        m_iCurSegIndex = m_iSoundPoint - 1;
	                        PointGenerSetCurSegIndex(m_iCurSegIndex, true);
	                        m_iCurSubIndex++;                     
	                    }
	                }
	            }
	        } else {
	        	// Past the last section: sets the position and segment index to the final vertex
	        	// without calling PointGenerSetCurSegIndex, so the deltas, length and remaining
	        	// distance keep their previous values.
	        	m_CurCoordinate.x = m_pCoordinateArray[m_iCoorCnt - 1].x;
	            m_CurCoordinate.y = m_pCoordinateArray[m_iCoorCnt - 1].y;
	            m_iCurSegIndex = m_iCoorCnt - 1;
	        }
        return m_CurCoordinate;
    }

    /**
     * Returns the section counter m_iCurSubIndex, not the vertex-based m_iCurSegIndex.
     */
    public int PointGenerGetCurSegIndex()
    {
        return m_iCurSubIndex;
    }

    public void PointGenerSetStep(int p_iStep)
    {
        // No range check is applied; both step methods use the value as given.
        m_iStep = p_iStep;
    }

    public int PointGenerGetStep()
    {
        return m_iStep;
    }

    /**
     * Accepts indices 0 to m_iCoorCnt - 2 because a segment also reads the next vertex; with 5
     * points the largest is 3. On success it moves m_CurCoordinate to the start vertex and
     * recomputes the deltas, the length and a full remaining distance. Otherwise it returns false
     * and changes nothing. Both isStartPoint branches do the same work.
     */
    boolean PointGenerSetCurSegIndex(int p_iSegIndex, boolean isStartPoint)
    {
        boolean bRet = false;
        if (isStartPoint)
        {
            if (p_iSegIndex < 0 || p_iSegIndex > (m_iCoorCnt - 2) || m_pCoordinateArray == null)
                return bRet;
            m_iCurSegIndex = p_iSegIndex;
            m_CurCoordinate.x = m_pCoordinateArray[m_iCurSegIndex].x;
            m_CurCoordinate.y = m_pCoordinateArray[m_iCurSegIndex].y;
            m_iCurSegDX = m_pCoordinateArray[m_iCurSegIndex + 1].x - m_pCoordinateArray[m_iCurSegIndex].x;
            m_iCurSegDY = m_pCoordinateArray[m_iCurSegIndex + 1].y - m_pCoordinateArray[m_iCurSegIndex].y;
            m_iCurSegLength = GisToolSet.GetLonLatDist(
                    m_pCoordinateArray[m_iCurSegIndex].x,
                    m_pCoordinateArray[m_iCurSegIndex].y,
                    m_pCoordinateArray[m_iCurSegIndex + 1].x,
                    m_pCoordinateArray[m_iCurSegIndex + 1].y);
            m_iCurSegRemain = m_iCurSegLength;
        } 
        else
        {
	        if (p_iSegIndex < 0 || p_iSegIndex > (m_iCoorCnt - 2) || m_pCoordinateArray == null)
	            return bRet;
	        m_iCurSegIndex = p_iSegIndex;
	        m_CurCoordinate.x = m_pCoordinateArray[m_iCurSegIndex].x;
	        m_CurCoordinate.y = m_pCoordinateArray[m_iCurSegIndex].y;
	        m_iCurSegDX = m_pCoordinateArray[m_iCurSegIndex + 1].x - m_pCoordinateArray[m_iCurSegIndex].x;
	        m_iCurSegDY = m_pCoordinateArray[m_iCurSegIndex + 1].y - m_pCoordinateArray[m_iCurSegIndex].y;
	        m_iCurSegLength = GisToolSet.GetLonLatDist(
	                m_pCoordinateArray[m_iCurSegIndex].x,
	                m_pCoordinateArray[m_iCurSegIndex].y,
	                m_pCoordinateArray[m_iCurSegIndex + 1].x,
	                m_pCoordinateArray[m_iCurSegIndex + 1].y);
	        m_iCurSegRemain = m_iCurSegLength;
        }
        bRet = true;
        return bRet;
    }
}
