/*
 * Integer geometry helpers: a rough, axis-scaled distance between two points, and the exact
 * distance from a point to a segment that also reports the nearest point on it.
 */
package unnamed;

/**
 * 几何算法
 */
public class GeoMath2 {
	public static int manhattanDistance(int x1, int y1, int x2, int y2) {
		// Each axis difference is divided by its own divisor (37 for x, 33 for y) with integer
		// division, then the larger part is added to half the smaller; (0,0) to (370,66) gives
		// d1=10, d2=2, result 11.
		int d1 = Math.abs(x1 - x2) / 37;
		int d2 = Math.abs(y1 - y2) / 33;

		if (d1 > d2) {
			d1 += d2 / 2;
		} else {
			d1 = d1 / 2 + d2;
		}

		return d1;
	}

	/**
	 * 点到直线距离 过点（x1,y1）、（x2,y2）的直线为 (y-y1)*(x2-x1)-(x-x1)*(y2-y1)=0 点到直线距离
	 * d=sqrt((y-y1)*(x2-x1)-(x-x1)*(y2-y1))/((x2-x1)2+(y2-y1)2)) 即
	 * d=sqrt(((y-y1)*(x2-x1)-(x-x1)*(y2-y1))*((y-y1)*(x2-x1)-(x-x1)*(y2-y1))/((x2-
	 * x1)*(x2-x1)+(y2-y1)*(y2-y1)))
	 * 
	 * @param sPoint 返回线段上离点最近的点
	 */

	public static double pointToSegmentDistance(int px, int py, int ax, int ay,
			int bx, int by, int[] sPoint) {
		double r, s, d;
		// A zero-length segment would make the denominator of r zero, so it is handled as a single
		// point; sPoint must hold at least two elements.
		if ((ax == bx) && (ay == by)) {
			sPoint[0] = ax;
			sPoint[1] = ay;
			return Math.sqrt((double) (px - ax) * (px - ax) + (double) (py - ay) * (py - ay));
		}
		// r is where P projects onto line AB: 0 at A, 1 at B; r<=0 means A is nearest, r>=1 means
		// B is nearest, otherwise the foot lies inside the segment.
		r = ((double) (px - ax) * (bx - ax) + (double) (py - ay) * (by - ay))
				/ ((double) (bx - ax) * (bx - ax) + (double) (by - ay) * (by - ay));
		if (r <= 0) {
			sPoint[0] = ax;
			sPoint[1] = ay;
			d = Math.sqrt((double) (px - ax) * (px - ax) + (double) (py - ay) * (py - ay));
		} else if (r >= 1) {
			sPoint[0] = bx;
			sPoint[1] = by;
			d = Math.sqrt((double) (px - bx) * (px - bx) + (double) (py - by) * (py - by));
		} else {
			// The nearest point is cast to int, truncating toward zero, so it can be one unit off
			// the exact foot.
			sPoint[0] = (int) ((bx - ax) * r) + ax;
			sPoint[1] = (int) (r * (by - ay)) + ay;
			// s is the squared cross product of AP and AB; dividing by the squared length of AB
			// gives the squared perpendicular distance.
			s = ((double) (ay - py) * (bx - ax) - (double) (ax - px)
					* (by - ay))
					* ((double) (ay - py) * (bx - ax) - (double) (ax - px)
							* (by - ay));
			d = Math.sqrt(s
					/ ((double) (bx - ax) * (bx - ax) + (double) (by - ay)
							* (by - ay)));
		}
		return d;
	}

}
