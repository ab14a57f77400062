/*
 * Computes bearings in degrees clockwise from north, taken as positive y, from coordinate deltas,
 * and the turning angle between two lines.
 */
package com.evleria.navi.pub;

import com.evleria.maplet.Point2;

public class PubFunction {
	public static double getAngleToNorth(double nXDisDelta, double nYDisDelta) {
		double nRet = 0;
		// A zero vector returns 0. Deltas on an axis return 90 or 270 for east or west, and 0 or
		// 180 for north or south.
		if (0 == nXDisDelta && 0 == nYDisDelta) {
			return nRet;
		}
		else if (0 == nYDisDelta) {
			nRet = 0 < nXDisDelta ? 90 : 270;
			return nRet;
		}
		else if (0 == nXDisDelta) {
			nRet = 0 < nYDisDelta ? 0 : 180;
			return nRet;
		}
		else {
			// When y > 0, atan gives -90..90 and a negative result gets 360 added, so dx=-1, dy=1
			// gives 315. When y < 0, 180 is added, so dx=1, dy=-1 gives 135.
			if (0 < nYDisDelta) {
				nRet = 180 * Math.atan(nXDisDelta / nYDisDelta) / Math.PI;
				if (0 > nRet) {
					nRet += 360;
				}
			}
			else {
				nRet = Math.atan(nXDisDelta / nYDisDelta) * 180 / Math.PI + 180;
			}

		}
		return nRet;
	}

	public static double GetLineAngle(GemoPoint pt1, GemoPoint pt2) {
		// The x delta is divided by 5 and the y delta by 4 before the bearing is taken, so the
		// angle is measured in that scaled space.
		return getAngleToNorth((pt2.x - pt1.x) / 5, (pt2.y - pt1.y) / 4);
	}

	public static double GetLineAngle(Point2 pt1, Point2 pt2) {
		return getAngleToNorth((pt2.x - pt1.x) / 5, (pt2.y - pt1.y) / 4);
	}

	public static double GetLineAngle(int x1, int y1, int x2, int y2) {
		// Integer division truncates first, so dx=4, dy=8 becomes (0, 2) and gives 0 degrees.
		return getAngleToNorth((x2 - x1) / 5, (y2 - y1) / 4);
	}

	public static double Get2LineAgle(GemoPoint pt11, GemoPoint pt12, GemoPoint pt21, GemoPoint pt22) {
		double nRet = 180;
		if (pt11 != null && pt12 != null && pt21 != null && pt22 != null) {
			// Subtracts the bearing of the reversed first line (pt12 to pt11) from the bearing of
			// the second line and folds the result into [0,360). If any point is null, the result
			// is 180.
			double nAngleD = GetLineAngle(pt21, pt22) - GetLineAngle(pt12, pt11);
			nRet = (nAngleD + 360) % 360;

			if (nRet < 0) {
				nRet = nRet + 360;
			}
		}
		return nRet;
	}

}
