/*
 * Distance helpers on integer coordinates: three overloads compute the same haversine great-circle
 * distance, taking y as latitude and x as longitude after dividing by FACTOR_ARC_RAD to get
 * radians, and GetPointDistance sums that distance along a point array. GetPointLineDist instead
 * works in plain planar coordinate units and also reports the nearest point on a segment.
 */
package com.evleria.navi.pub;

import com.evleria.maplet.Point2;

public class GisToolSet {
	/**
	 * Divisor that turns a raw coordinate into radians for Math.sin and Math.cos.
	 */
	private static final double FACTOR_ARC_RAD = 2.0626480624709636E08;

	/**
	 * Takes the 2R place in the haversine formula, so distances come out in its units.
	 */
	private static final float EARTH_2R = 1.2733467E07F;

	/**
	 * 计算两个点之间的距离
	 * 
	 * @param pt1
	 * @param pt2
	 * @return
	 */
	public static double GetLonLatDist(GemoPoint pt1, GemoPoint pt2) {
		double slat = pt1.y / FACTOR_ARC_RAD;
		double elat = pt2.y / FACTOR_ARC_RAD;
		double deltalat = (pt2.y - pt1.y) / FACTOR_ARC_RAD / 2;
		double deltalon = (pt2.x - pt1.x) / FACTOR_ARC_RAD / 2;
		double dist =
			EARTH_2R * Math.asin(Math.sqrt(Math.sin(deltalat) * Math.sin(deltalat)
					+ Math.sin(deltalon) * (Math.cos(slat) * Math.cos(elat) * Math.sin(deltalon))));

		return dist;

	}

	/***
	 * 计算两个点之间的距离
	 * 
	 * @param pt1
	 * @param pt2
	 * @return
	 */
	public static double GetLonLatDist(Point2 pt1, Point2 pt2) {
		double slat = pt1.y / FACTOR_ARC_RAD;
		double elat = pt2.y / FACTOR_ARC_RAD;
		// The subtraction order is reversed from the GemoPoint overload, which does not matter
		// because each delta is only used squared through sin.
		double deltalat = (pt1.y - pt2.y) / FACTOR_ARC_RAD / 2;
		double deltalon = (pt1.x - pt2.x) / FACTOR_ARC_RAD / 2;
		double dist =
			EARTH_2R * Math.asin(Math.sqrt(Math.sin(deltalat) * Math.sin(deltalat)
					+ Math.sin(deltalon) * (Math.cos(slat) * Math.cos(elat) * Math.sin(deltalon))));

		return dist;
	}

	public static double GetLonLatDist(int x1, int y1, int x2, int y2) {
		double dLatdiff = (y2 - y1) / FACTOR_ARC_RAD;
		double dLon = (x2 - x1) / FACTOR_ARC_RAD;
		dLatdiff /= 2;
		dLon /= 2;
		double dist =
			EARTH_2R * Math.asin(Math.sqrt(Math.sin(dLatdiff) * Math.sin(dLatdiff)
					+ Math.sin(dLon) * (Math.cos(y1 / FACTOR_ARC_RAD) * Math.cos(y2 / FACTOR_ARC_RAD)
					* Math.sin(dLon))));
		return dist;
	}

	/**
	 * 计算点到直线距离
	 * 
	 * @param x
	 * @param y
	 * @param lastX
	 * @param lastY
	 * @param x2
	 * @param y2
	 * @param pt
	 * @return
	 */
	public static double GetPointLineDist(int x, int y, int lastX, int lastY, int x2, int y2,
			GemoPoint pt) {
		double dist;
		// A zero-length segment is handled first, since r would divide by zero, and its endpoint
		// becomes the nearest point.
		if ((lastX == x2) && (lastY == y2)) {
			pt.x = lastX;
			pt.y = lastY;
			dist =
				Math.sqrt((double) (x - lastX) * (x - lastX) + (double) (y - lastY) * (y - lastY));

			return dist;
		}

		// r is where the point projects onto the line, as a fraction of the segment; values
		// outside (0, 1) clamp to an end.
		double r =
			((double) (x - lastX) * (x2 - lastX) + (double) (y - lastY) * (y2 - lastY))
					/ ((double) (x2 - lastX) * (x2 - lastX) + (double) (y2 - lastY) * (y2 - lastY));

		// 计算投点
		if (r <= 0) {
			pt.x = lastX;
			pt.y = lastY;

			dist =
				Math.sqrt((double) (x - lastX) * (x - lastX) + (double) (y - lastY) * (y - lastY));

			return dist;
		} else if (r >= 1) {
			pt.x = x2;
			pt.y = y2;

			dist =
				Math.sqrt((double) (x - x2) * (x - x2) + (double) (y - y2) * (y - y2));

			return dist;
		} else {
			// The casts truncate toward zero.
			pt.x = (int) ((x2 - lastX) * r) + lastX;
			pt.y = (int) (r * (y2 - lastY)) + lastY;

			// For example, point (5,5) on segment (0,0) to (10,0) gives r = 0.5, pt = (5,0), cross
			// = -50 and distance sqrt(2500 / 100) = 5.
			double cross = (double) (lastY - y) * (x2 - lastX) - (double) (lastX - x) * (y2 - lastY);
			dist =
				Math.sqrt(cross * cross
						/ ((double) (x2 - lastX) * (x2 - lastX) + (double) (y2 - lastY) * (y2 - lastY)));

			return dist;
		}

	}

	/**
	 * 计算两个点之间的所有距离
	 * 
	 * @param m_mapPont
	 * @param startIndex
	 * @param endIndex
	 * @return
	 */
	public static double GetPointDistance(GemoPoint[] m_mapPont, int startIndex, int endIndex) {
		double distance = 0;
		if (m_mapPont != null) {
			// endIndex is inclusive because pairs i and i+1 run up to it, so it must be below the
			// array length; start at or above end, or a null array, gives 0.
			for (int i = startIndex; i < endIndex; i++) {
				distance += GetLonLatDist(m_mapPont[i], m_mapPont[i + 1]);
			}
			return distance;
		} else {
			return distance;
		}

	}
}
