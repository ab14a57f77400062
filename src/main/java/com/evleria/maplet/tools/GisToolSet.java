/*
 * Offers static helpers for integer map coordinates: a quick distance estimate between two points,
 * and the shortest distance from a point to a segment together with the nearest point on it.
 */
package com.evleria.maplet.tools;

import com.evleria.maplet.MapCoordinate;

public class GisToolSet
{
	/**
	 * 粗略估算两点距离：经度差除以37，纬度差除以33，
	 * 返回较大者加较小者的一半
	 */
	public static int GetLonLatDist(MapCoordinate coor1, MapCoordinate coor2 ){
		int dlon, dlat;
	
		// Integer division truncates, e.g. differences 740 and 99 give 20 and 3, and the result is
		// 20 + 3/2 = 21.
		dlon = Math.abs(coor1.x - coor2.x) / 37;
		dlat = Math.abs(coor1.y - coor2.y) / 33;
	
		return dlon > dlat ? (dlon + dlat / 2) : (dlat + dlon / 2);
	}
	
	
	/**
	* 计算点到线的最短距离，并返回该距离;如果线为两点重合，则返回两点距离
	* @param p1x,p1y 点的两个参数
	* @param s2x,s2y,e2x,e2y 线的起始点坐标
	* @param res 为返回的垂足点
	* @return 点到线的距离
	*/
	public static double GetPointLineDist(int p1x, int p1y, int s2x, int s2y, int e2x, int e2y, MapCoordinate res) {
		double res_f;
		if (s2x==e2x && s2y==e2y)  { //起始点重合。
			res.x = s2x;
			res.y = s2y;
			res_f = Math.sqrt((double)(p1y - s2y)*(p1y - s2y) + (double)(p1x - s2x)*(p1x - s2x));
		} else {
			// r locates the projection of the point along the segment, 0 at the start and 1 at the
			// end; outside that range the nearest point is an endpoint.
			double r = ((double)(p1x - s2x)*(e2x - s2x) + (double)(p1y - s2y)*(e2y - s2y))
							/ ((double)(e2x - s2x)*(e2x - s2x) + (double)(e2y - s2y)*(e2y - s2y));
			if (r <= 0)  {
				res.x = s2x;
				res.y = s2y;
				res_f = Math.sqrt((double)(p1y - s2y)*(p1y - s2y) + (double)(p1x - s2x)*(p1x - s2x));
			} else if (r>=1) {
				res.x = e2x;
				res.y = e2y;
				res_f = Math.sqrt((double)(p1y - e2y)*(p1y - e2y) + (double)(p1x - e2x)*(p1x - e2x));
			} else {
				// The foot is truncated to int, while the distance below uses the exact cross
				// product divided by the segment length.
				res.x = (int)((e2x-s2x)*r) + s2x;
				res.y = (int)((e2y-s2y)*r) + s2y;
				res_f = Math.sqrt(((double)(s2y-p1y)*(e2x-s2x)-(double)(s2x-p1x)*(e2y-s2y))
						*((double)(s2y-p1y)*(e2x-s2x)-(double)(s2x-p1x)*(e2y-s2y))/((double)(e2y-s2y)*(e2y-s2y)+(double)(e2x-s2x)*(e2x-s2x)));
			}
		}
		return res_f;
	}
}
