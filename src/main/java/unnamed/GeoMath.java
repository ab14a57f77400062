package unnamed;

import com.evleria.maplet.Point2;

public class GeoMath {
	public static int gridDistance(Point2 paramPoint21, Point2 paramPoint22) {
		int i = Math.abs(paramPoint21.x - paramPoint22.x) / 37;
		int j = Math.abs(paramPoint21.y - paramPoint22.y) / 33;
		int k;
		if (i > j)
			k = i + j / 2;
		else
			k = i / 2 + j;
		return k;
	}

	public static double distanceToSegment(int paramInt1, int paramInt2, int paramInt3,
			int paramInt4, int paramInt5, int paramInt6, Point2 paramPoint2) {
		double d1;
		if ((paramInt3 == paramInt5) && (paramInt4 == paramInt6)) {
			paramPoint2.x = paramInt3;
			paramPoint2.y = paramInt4;
			d1 = Math.sqrt((double) (paramInt1 - paramInt3) * (paramInt1 - paramInt3)
					+ (double) (paramInt2 - paramInt4) * (paramInt2 - paramInt4));
		} else {
			double d2 = ((paramInt1 - paramInt3)
					* (double) (paramInt5 - paramInt3) + (paramInt2 - paramInt4)
					* (double) (paramInt6 - paramInt4))
					/ ((paramInt5 - paramInt3) * (double) (paramInt5 - paramInt3) + (paramInt6 - paramInt4)
							* (double) (paramInt6 - paramInt4));
			if (d2 <= 0.0D) {
				paramPoint2.x = paramInt3;
				paramPoint2.y = paramInt4;
				d1 = Math.sqrt((double) (paramInt1 - paramInt3)
						* (paramInt1 - paramInt3) + (double) (paramInt2 - paramInt4)
						* (paramInt2 - paramInt4));
			} else if (d2 >= 1.0D) {
				paramPoint2.x = paramInt5;
				paramPoint2.y = paramInt6;
				d1 = Math.sqrt((double) (paramInt1 - paramInt5)
						* (paramInt1 - paramInt5) + (double) (paramInt2 - paramInt6)
						* (paramInt2 - paramInt6));
			} else {
				paramPoint2.x = (paramInt3 + (int) ((paramInt5 - paramInt3) * d2));
				paramPoint2.y = (paramInt4 + (int) ((paramInt6 - paramInt4) * d2));
				d1 = Math.sqrt(((double) (paramInt4 - paramInt2)
						* (paramInt5 - paramInt3) - (double) (paramInt3 - paramInt1)
						* (paramInt6 - paramInt4))
						* ((double) (paramInt4 - paramInt2)
								* (paramInt5 - paramInt3) - (double) (paramInt3 - paramInt1)
								* (paramInt6 - paramInt4))
						/ ((double) (paramInt5 - paramInt3) * (paramInt5 - paramInt3) + (double) (paramInt6 - paramInt4)
								* (paramInt6 - paramInt4)));
			}
		}
		return d1;
	}
}
