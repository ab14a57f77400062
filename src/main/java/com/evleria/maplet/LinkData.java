/*
 * Decodes a link's polyline plus kind, property and optional name from bytes, then offers helpers
 * that work on its end vertices. Two static methods compare the ends of two links to decide where
 * they join. The cut methods replace the coordinates with a shorter slice, cut at the point
 * nearest a position or at a vertex index such as getCloestIndex returns. m_pLonLatx and
 * m_pLonLaty are parallel arrays, and every method keeps them the same length.
 */
package com.evleria.maplet;

import com.evleria.maplet.tools.ByteBuffer;
import com.evleria.maplet.tools.GisToolSet;

public class LinkData extends PathObj	{
	public LinkData(int mapid,char linkid,byte[] data) {

		m_iMapID = mapid;
		m_iObjID = linkid;
		ByteBuffer buf = ByteBuffer.wrap(data);
		// Point count comes first; each point then takes two 32-bit ints, x before y.
		int coorlength = buf.getShort();
		m_pLonLatx = new int[coorlength];
		m_pLonLaty = new int[coorlength];
		for(int i = 0;i<coorlength;i++) {
			m_pLonLatx[i] = buf.getInt();
			m_pLonLaty[i] = buf.getInt();
		}		
		m_iKind = (short)buf.get();
		m_iProperty = (short)buf.get();
		// A zero name length skips the read and leaves m_pName null.
		int iNameLength = (int) buf.get();
		if(iNameLength!=0) {
			m_pName = buf.getUNIString(iNameLength);
		}		
	}
	
	//get connection
	public static int LinkDataGetConnDirection( LinkData data1, LinkData data2) {
		// Exact matches are tried in a fixed order: last-to-first gives 1, last-to-last 2,
		// first-to-last 3, first-to-first 4. A null argument yields 1.
		if(data1==null||data2==null) {
			return VN_ROAD_DIRECTION_1;
		}
		
       int datalength1=data1.m_pLonLatx.length;
       int datalength2=data2.m_pLonLatx.length;

       if(data1.m_pLonLatx[datalength1-1] == data2.m_pLonLatx[0] && data1.m_pLonLaty[datalength1-1] == data2.m_pLonLaty[0])
           return VN_ROAD_DIRECTION_1;
       else if(data1.m_pLonLatx[datalength1-1] == data2.m_pLonLatx[datalength2-1] && data1.m_pLonLaty[datalength1-1] == data2.m_pLonLaty[datalength2-1])
           return VN_ROAD_DIRECTION_2;
       else if(data1.m_pLonLatx[0] == data2.m_pLonLatx[datalength2-1] && data1.m_pLonLaty[0] == data2.m_pLonLaty[datalength2-1])
           return VN_ROAD_DIRECTION_3;
       else if(data1.m_pLonLatx[0] == data2.m_pLonLatx[0] && data1.m_pLonLaty[0] == data2.m_pLonLaty[0])
           return VN_ROAD_DIRECTION_4;
       
       //斜接点时状况
       int[] m_iDis = new int[4];
       // With no exact match, each of the same four pairings gets a Manhattan distance in the same
       // order, so pos+1 maps back to the same codes.
       m_iDis[0] = Math.abs((data1.m_pLonLatx[datalength1-1] - data2.m_pLonLatx[0])) + Math.abs((data1.m_pLonLaty[datalength1-1] - data2.m_pLonLaty[0]));
       m_iDis[1] = Math.abs((data1.m_pLonLatx[datalength1-1] - data2.m_pLonLatx[datalength2-1])) + Math.abs((data1.m_pLonLaty[datalength1-1] - data2.m_pLonLaty[datalength2-1]));
       m_iDis[2] = Math.abs((data1.m_pLonLatx[0] - data2.m_pLonLatx[datalength2-1])) + Math.abs((data1.m_pLonLaty[0] - data2.m_pLonLaty[datalength2-1]));
       m_iDis[3] = Math.abs((data1.m_pLonLatx[0] - data2.m_pLonLatx[0])) + Math.abs((data1.m_pLonLaty[0] - data2.m_pLonLaty[0]));
       
       int temp = m_iDis[0];       
       int pos = 0;
       // Strict > keeps the earliest pairing on ties; distances {5,3,3,9} give pos 1 and a return
       // of 2.
       for(int i=1;i<4;i++) {
           if(temp > m_iDis[i]) {
               pos = i;  // 记录最近的点所在的序号
               temp = m_iDis[i];
           }
       }
       return (int)(pos+1);
	}
	
	/**
	 * Keeps the line from vertex 0 up to the point nearest (pointx, pointy). Each segment is
	 * measured with GisToolSet.GetPointLineDist, whose closestPoint is copied when it beats the
	 * best so far; strict < keeps the earliest segment on ties. At least one vertex is needed,
	 * since vertex 0 is read first.
	 */
	public void cutBegin(int pointx, int pointy) {
		MapCoordinate closestPoint = new MapCoordinate();
		MapCoordinate median = new MapCoordinate();		
		int index = 1;
		double resDist = 1E100;
		median.x = m_pLonLatx[0];
		median.y = m_pLonLaty[0];
		for ( int i = 1; i < m_pLonLatx.length; i++ ){
		    int startx = m_pLonLatx[ i - 1 ];
		    int starty = m_pLonLaty[ i - 1 ];
		    int endx = m_pLonLatx[ i ];
		    int endy = m_pLonLaty[ i ];		    
		    double dist = GisToolSet.GetPointLineDist(pointx, pointy, startx, starty, endx, endy, closestPoint);	
		    if ( dist < resDist ){
		    	resDist = dist;
		    	median.x = closestPoint.x;
		    	median.y = closestPoint.y;
		    	index = i;		    
			}
		}
		// Result is vertices 0..index-1 then the projected point; 4 vertices with the nearest
		// point on the segment v1-v2 give index 2 and [v0, v1, p]. A single vertex skips the loop
		// and yields [v0, v0].
		int[] reslon = new int[index+1];
		int[] reslat = new int[index+1];
		System.arraycopy(m_pLonLatx, 0, reslon, 0, index);
		System.arraycopy(m_pLonLaty, 0, reslat, 0, index);
		reslon[index] = median.x;
		reslat[index] = median.y;
		m_pLonLatx=reslon;
		m_pLonLaty=reslat;
	}
	
	/**
	 * Same nearest-segment search as cutBegin, but keeps the projected point followed by the rest
	 * of the line.
	 */
	public void cutEnd(int pointx, int pointy) {
		MapCoordinate closestPoint = new MapCoordinate();
		MapCoordinate median = new MapCoordinate();		
		int index = 1;
		double resDist = 1E100;
		median.x = m_pLonLatx[0];
		median.y = m_pLonLaty[0];
		for ( int i = 1; i < m_pLonLatx.length; i++ ){
		    int startx = m_pLonLatx[ i - 1 ];
		    int starty = m_pLonLaty[ i - 1 ];
		    int endx = m_pLonLatx[ i ];
		    int endy = m_pLonLaty[ i ];
		    double dist = GisToolSet.GetPointLineDist(pointx, pointy, startx, starty, endx, endy, closestPoint);	
		    if ( dist < resDist ){
		    	resDist = dist;
		    	median.x = closestPoint.x;
		    	median.y = closestPoint.y;
		    	index = i;		    
			}
		}
		// 4 vertices and index 2 give length 3: [p, v2, v3]; a single vertex gives index 1 and
		// just [v0].
		int[] reslon = new int[m_pLonLatx.length - index + 1];
		int[] reslat = new int[m_pLonLatx.length - index + 1];
		reslon[0] = median.x;
		reslat[0] = median.y;
		System.arraycopy(m_pLonLatx, index, reslon, 1, m_pLonLatx.length - index);
		System.arraycopy(m_pLonLaty, index, reslat, 1, m_pLonLatx.length - index);
		m_pLonLatx = reslon;
		m_pLonLaty = reslat;
	}
	
	/**
	 * Returns which end of obj1, 0 or obj1length-1, joins obj2. TENMETER is a per-axis tolerance
	 * in coordinate units; unless obj1's last point lies within it of an end of obj2 on both axes,
	 * 0 is returned.
	 */
	public static int   LinkDataGetConntIndex(LinkData obj1, LinkData obj2 ) {		
		int i=0;
		int obj1length = obj1.m_pLonLatx.length;
		int obj2length = obj2.m_pLonLatx.length;
		int TENMETER = 100000;
		float dist0, dist01, dist1, dist11;
		
		// Squared distances for the four end pairings, computed in float so the products don't
		// overflow int.
		dist0=(float)(obj1.m_pLonLaty[0] - obj2.m_pLonLaty[0])*(obj1.m_pLonLaty[0] - obj2.m_pLonLaty[0])+
			  (float)(obj1.m_pLonLatx[0] - obj2.m_pLonLatx[0])*(obj1.m_pLonLatx[0] - obj2.m_pLonLatx[0]);
		dist01=(float)(obj1.m_pLonLaty[0] - obj2.m_pLonLaty[obj2length-1])*(obj1.m_pLonLaty[0] - obj2.m_pLonLaty[obj2length-1])+
			   (float)(obj1.m_pLonLatx[0] - obj2.m_pLonLatx[obj2length-1])*(obj1.m_pLonLatx[0] - obj2.m_pLonLatx[obj2length-1]);
		dist1=(float)(obj1.m_pLonLaty[obj1length-1] - obj2.m_pLonLaty[0])*(obj1.m_pLonLaty[obj1length-1] - obj2.m_pLonLaty[0])+
			  (float)(obj1.m_pLonLatx[obj1length-1] - obj2.m_pLonLatx[0])*(obj1.m_pLonLatx[obj1length-1] - obj2.m_pLonLatx[0]);
		dist11=(float)(obj1.m_pLonLaty[obj1length-1] - obj2.m_pLonLaty[obj2length-1])*(obj1.m_pLonLaty[obj1length-1] - obj2.m_pLonLaty[obj2length-1])+
			   (float)(obj1.m_pLonLatx[obj1length-1] - obj2.m_pLonLatx[obj2length-1])*(obj1.m_pLonLatx[obj1length-1] - obj2.m_pLonLatx[obj2length-1]);
		
		if(Math.abs(obj1.m_pLonLaty[obj1length-1] - obj2.m_pLonLaty[0])<=TENMETER && Math.abs(obj1.m_pLonLatx[obj1length-1] - obj2.m_pLonLatx[0])<=TENMETER ||
		    Math.abs(obj1.m_pLonLaty[obj1length-1] - obj2.m_pLonLaty[obj2length-1])<=TENMETER && Math.abs(obj1.m_pLonLatx[obj1length-1] - obj2.m_pLonLatx[obj2length-1])<=TENMETER) {
			// start of obj1 is far from both ends of obj2: connect at the end
			if(Math.abs(obj1.m_pLonLaty[0] - obj2.m_pLonLaty[0])>TENMETER || Math.abs(obj1.m_pLonLatx[0] - obj2.m_pLonLatx[0])>TENMETER) {
				if(Math.abs(obj1.m_pLonLaty[0] - obj2.m_pLonLaty[obj2length-1])>TENMETER || Math.abs(obj1.m_pLonLatx[0] - obj2.m_pLonLatx[obj2length-1])>TENMETER)
					return obj1length-1;
			}
			// Both ends of obj1 are near obj2, so the end with the smaller best pairing wins; ties
			// go to the last index.
			if((dist01<dist0?dist01:dist0) < (dist11<dist1?dist11:dist1))
			    i = 0;
			else
			    i = obj1length-1;
		}
		else
			i = 0;
		
		return i;
	}
	
	/**
	 * Keeps vertices index..end; an index at or past the length is clamped so the last vertex
	 * remains. With 5 vertices, index 2 keeps 3 points and index 9 keeps 1.
	 */
	public void cutBegIndex(int index) {
		if(index>=m_pLonLatx.length) index=m_pLonLatx.length-1;
		int[] reslon = new int[m_pLonLatx.length - index];
		int[] reslat = new int[m_pLonLatx.length - index];		
		System.arraycopy(m_pLonLatx, index, reslon, 0, m_pLonLatx.length - index);
		System.arraycopy(m_pLonLaty, index, reslat, 0, m_pLonLatx.length - index);
		m_pLonLatx = reslon;
		m_pLonLaty = reslat;
	}
	
	/**
	 * Keeps the first index vertices, excluding index itself; zero or less is raised to 1 so
	 * vertex 0 remains.
	 */
	public void cutEndIndex(int index) {
		if(index<=0) index=1;
		int[] reslon = new int[index];
		int[] reslat = new int[index];
		System.arraycopy(m_pLonLatx, 0, reslon, 0, index);
		System.arraycopy(m_pLonLaty, 0, reslat, 0, index);
		m_pLonLatx = reslon;
		m_pLonLaty = reslat;
	}
	
	/**
	 * Linear scan for the vertex with the smallest squared distance, earliest on ties. Starting at
	 * 1.0e9f means a vertex about 31623 units or more away is never picked, and 0 is returned if
	 * none is closer.
	 */
	public int getCloestIndex(int lon, int lat) {
		int res=0;
		float dist = 1.0e9f;
		float tempdist;
		for(int i = 0;i<m_pLonLatx.length;++i) {
			tempdist=(float)(m_pLonLaty[i] - lat)*(m_pLonLaty[i] - lat)+
			   (float)(m_pLonLatx[i] - lon)*(m_pLonLatx[i] - lon);
			if(tempdist < dist) {
				res=i;
				dist=tempdist;
			}
		}
		return res;
	}

	//Link方向
	public static final int VN_ROAD_DIRECTION_1=1;
	/**
	 * Codes 1 to 4, starting with DIRECTION_1 above, are returned by LinkDataGetConnDirection for
	 * last-first, last-last, first-last and first-first joins.
	 */
	public static final int VN_ROAD_DIRECTION_2=2;
	public static final int VN_ROAD_DIRECTION_3=3;
	public static final int VN_ROAD_DIRECTION_4=4;
	
	/**
	 * Index i of m_pLonLatx and m_pLonLaty together form vertex i.
	 */
	public int[] m_pLonLatx;
	public int[] m_pLonLaty;
	public short m_iKind;
	public short m_iProperty;
	public String m_pName;
}
