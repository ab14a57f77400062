/*
 * Converts between lon/lat and screen points; getPoint and toGeoPoint return new objects, while
 * toGeo and the fill methods write into the caller's.
 */
package com.evleria.maplet;

import com.evleria.maplet.mapex.MapPoint;

public interface Projection {

	float metersToPixels(float meters);

	GeoBounds getBounds();

	Point2 getPoint(int longitude, int latitude);

	void fillPoint(int longitude, int heightMeters, Point2 dst);

	void fillGeoPoint(int x, int y, MapPoint dst);

	void toGeo(Point2 src, MapPoint dst);

	MapPoint toGeoPoint(int screen_x, int screen_y);
}
