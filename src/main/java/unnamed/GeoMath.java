/*
 * Integer geometry helpers over map points: a cheap scaled distance estimate, and the distance
 * from a point to a line segment along with the nearest point on it.
 */
package unnamed;

import com.evleria.maplet.Point2;

public class GeoMath {
	/**
	 * Scales dx by 37 and dy by 33 with integer division, then adds the larger to half the
	 * smaller. Example: from (0,0) to (370,165) gives 10 and 5, so 10 + 2 = 12.
	 */
	public static int gridDistance(Point2 from, Point2 to) {
		int i = Math.abs(from.x - to.x) / 37;
		int j = Math.abs(from.y - to.y) / 33;
		int k;
		if (i > j)
			k = i + j / 2;
		else
			k = i / 2 + j;
		return k;
	}

	public static double distanceToSegment(int px, int py, int ax,
			int ay, int bx, int by, Point2 nearest) {
		double distance;
		if ((ax == bx) && (ay == by)) {
			nearest.x = ax;
			nearest.y = ay;
			distance = Math.sqrt((double) (px - ax) * (px - ax)
					+ (double) (py - ay) * (py - ay));
		} else {
			// Projection of P onto AB as a fraction of AB; values at or outside 0 and 1 clamp to
			// the nearer endpoint.
			double ratio = ((px - ax)
					* (double) (bx - ax) + (py - ay)
					* (double) (by - ay))
					/ ((bx - ax) * (double) (bx - ax) + (by - ay)
							* (double) (by - ay));
			if (ratio <= 0.0D) {
				nearest.x = ax;
				nearest.y = ay;
				distance = Math.sqrt((double) (px - ax)
						* (px - ax) + (double) (py - ay)
						* (py - ay));
			} else if (ratio >= 1.0D) {
				nearest.x = bx;
				nearest.y = by;
				distance = Math.sqrt((double) (px - bx)
						* (px - bx) + (double) (py - by)
						* (py - by));
			} else {
				// The nearest point's offset along AB is truncated to int, while the distance
				// comes from the cross product over the length of AB. Example: A(0,0), B(10,0),
				// P(5,3) gives fraction 0.5, nearest (5,0) and distance sqrt(900/100) = 3.
				nearest.x = (ax + (int) ((bx - ax) * ratio));
				nearest.y = (ay + (int) ((by - ay) * ratio));
				distance = Math.sqrt(((double) (ay - py)
						* (bx - ax) - (double) (ax - px)
						* (by - ay))
						* ((double) (ay - py)
								* (bx - ax) - (double) (ax - px)
								* (by - ay))
						/ ((double) (bx - ax) * (bx - ax) + (double) (by - ay)
								* (by - ay)));
			}
		}
		return distance;
	}
}
