/*
 * Simplifies a point array with Douglas-Peucker and tests whether two segments cross, using 2x2
 * determinants.
 */
package com.evleria.navi.pub;

public class Intersection {
	
	public GemoPoint[] getIntersectionToArray(GemoPoint[] pTmp, int dLevel) {

		// 简化点数组
		new DouglasPeuckerLineSimplifier(pTmp);
		return DouglasPeuckerLineSimplifier.simplify(pTmp, dLevel);
	}

	static double determinant(double v1, double v2, double v3, double v4) { // 行列式
		return (v1 * v4 - v2 * v3);
	}

	static boolean intersect3(GemoPoint a1, GemoPoint a2, GemoPoint a3, GemoPoint a4) {
		// Delta is the determinant of the system a1 + t(a2-a1) = a3 + s(a4-a3). A value near zero
		// means the segments are parallel or collinear, and this counts as no crossing.
		double delta = determinant(a2.x - a1.x, a3.x - a4.x, a2.y - a1.y, a3.y - a4.y);
		if (delta <= (1e-6) && delta >= -(1e-6)) { // delta=0，表示两线段重合或平行
			return false;
		}
		double namenda = determinant(a3.x - a1.x, a3.x - a4.x, a3.y - a1.y, a3.y - a4.y) / delta;
		// Both parameters must lie in [0,1], endpoints included, for the crossing to fall on both
		// segments.
		if (namenda > 1 || namenda < 0) {
			return false;
		}
		double miu = determinant(a2.x - a1.x, a3.x - a1.x, a2.y - a1.y, a3.y - a1.y) / delta;
		if (miu > 1 || miu < 0) {
			return false;
		}
		return true;
	}
}
