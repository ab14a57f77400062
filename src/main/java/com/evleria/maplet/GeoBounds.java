/*
 * Axis-aligned lon/lat box in int units that grows to cover points or other boxes and answers
 * overlap and containment tests. The no-argument form starts inverted, with min at
 * Integer.MAX_VALUE and max at Integer.MIN_VALUE, so the first point or box folded in sets both
 * corners. The point form starts as a zero-size box. union and extend change this instance in
 * place. intersects counts shared edges as overlap, while contains is strict and treats points on
 * an edge as outside.
 */
package com.evleria.maplet;

public class GeoBounds {
	public int minLon;
	public int minLat;
	public int maxLon;
	public int maxLat;

	public GeoBounds() {
		minLon = Integer.MAX_VALUE;
		minLat = Integer.MAX_VALUE;
		maxLon = Integer.MIN_VALUE;
		maxLat = Integer.MIN_VALUE;
	}

	public GeoBounds(final GeoBounds other) {
		minLon = other.minLon;
		minLat = other.minLat;
		maxLon = other.maxLon;
		maxLat = other.maxLat;
	}

	public GeoBounds(int aStartLon, int aStartLat) {
		minLon = aStartLon;
		minLat = aStartLat;
		maxLon = aStartLon;
		maxLat = aStartLat;
	}

	public boolean intersects(final GeoBounds other) {
		return other != null && minLat <= other.maxLat && minLon <= other.maxLon && maxLat >= other.minLat
				&& maxLon >= other.minLon;
	}

	public int area() {
		// Plain int arithmetic with no overflow check: a 100000 by 50000 span gives 5000000000,
		// which wraps.
		return (maxLon - minLon) * (maxLat - minLat);
	}

	public boolean contains(Point2 pt) {
		// Strict comparisons: with minLon 0 and maxLon 10, x = 0 or x = 10 is outside.
		return pt != null && (minLon < pt.x && maxLon > pt.x && minLat < pt.y && maxLat > pt.y);
	}

	public boolean contains(int lon, int lat) {
		return (minLon < lon && maxLon > lon && minLat < lat && maxLat > lat);
	}

	public void union(GeoBounds other) {
		if (other != null) {
			// A box whose four fields are all 0 is first overwritten with other's values, so the
			// origin is not kept as a corner. E.g. new GeoBounds(0, 0) united with lon 5..9, lat
			// 2..4 ends as exactly 5..9 by 2..4, not 0..9 by 0..4; extend and union(Point2) behave
			// the same.
			if (maxLat == 0 && maxLon == 0 && minLat == 0 && minLon == 0) {
				maxLat = other.maxLat;
				maxLon = other.maxLon;
				minLat = other.minLat;
				minLon = other.minLon;
			}

			if (minLon > other.minLon) {
				minLon = other.minLon;
			}
			if (minLat > other.minLat) {
				minLat = other.minLat;
			}
			if (maxLon < other.maxLon) {
				maxLon = other.maxLon;
			}
			if (maxLat < other.maxLat) {
				maxLat = other.maxLat;
			}
		}
	}

	public void union(Point2 other) {
		if (other != null) {
			if (maxLat == 0 && maxLon == 0 && minLat == 0 && minLon == 0) {
				maxLat = other.y;
				maxLon = other.x;
				minLat = other.y;
				minLon = other.x;
			}

			if (minLon > other.x) {
				minLon = other.x;
			}
			if (minLat > other.y) {
				minLat = other.y;
			}
			if (maxLon < other.x) {
				maxLon = other.x;
			}
			if (maxLat < other.y) {
				maxLat = other.y;
			}
		}
	}

	public void extend(int lon, int lat) {
		if (maxLat == 0 && maxLon == 0 && minLat == 0 && minLon == 0) {
			maxLat = lat;
			maxLon = lon;
			minLat = lat;
			minLon = lon;
		}

		if (minLon > lon) {
			minLon = lon;
		}
		if (minLat > lat) {
			minLat = lat;
		}
		if (maxLon < lon) {
			maxLon = lon;
		}
		if (maxLat < lat) {
			maxLat = lat;
		}
	}

	@Override
	public String toString() {
		return "m_iStartLon=" + minLon + " m_iStartLat=" + minLat + " m_iEndLon=" + maxLon + " m_iEndLat=" + maxLat;
	}
}
