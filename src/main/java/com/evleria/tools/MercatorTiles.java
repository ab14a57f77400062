package com.evleria.tools;

/**
 * Spherical Mercator x coordinates, in metres east of the 0° meridian on the map's sphere, as the
 * map's scale bar measures a span east of the map centre.
 */
public class MercatorTiles {
	private static final double EARTH_RADIUS = 6378137.0;

	public static float lonToX(double lon) {
		return (float) (EARTH_RADIUS * Math.toRadians(lon));
	}

	public static double xToLon(int x) {
		return Math.toDegrees(x / EARTH_RADIUS);
	}
}
