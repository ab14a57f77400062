/*
 * A Projection with a fixed scale of 40 pixels per meter and no bounds. getPoint, toGeo and
 * toGeoPoint all route through the two fill methods, and getPoint and toGeoPoint allocate a fresh
 * Point2 or MapPoint for the result.
 */
package com.evleria.maplet;

import com.evleria.maplet.mapex.MapPoint;

public class DefaultProjection implements Projection {
	@Override
	public float metersToPixels(final float meters) {
		// E.g. 2.5 meters gives 100 pixels.
		return 40 * meters;
	}

	@Override
	public GeoBounds getBounds() {
		return null;
	}

	@Override
	public void fillPoint(int longitude, int latitude, Point2 dst) {

	}

	@Override
	public Point2 getPoint(int longitude, int latitude) {
		Point2 point = new Point2();
		fillPoint(longitude, latitude, point);
		return point;

	}

	@Override
	public void fillGeoPoint(int x, int y, MapPoint dst) {

	}

	@Override
	public void toGeo(Point2 src, MapPoint dst) {
		fillGeoPoint(src.x, src.y, dst);
	}

	@Override
	public MapPoint toGeoPoint(int x, int y) {
		MapPoint point = new MapPoint();
		fillGeoPoint(x, y, point);
		return point;
	}
}
