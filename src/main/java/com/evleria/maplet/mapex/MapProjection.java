package com.evleria.maplet.mapex;

import com.evleria.maplet.GeoBounds;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.Point2;
import com.evleria.maplet.Projection;

public class MapProjection implements Projection {

	private HelloMap map;
	private MapController controller;

	public MapProjection(HelloMap map, MapController controller) {

		this.map = map;
		this.controller = controller;
	}

	@Override
	public Point2 getPoint(int x, int y) {

		Point2 ret = new Point2();

		map.geoToScreen(new MapPoint(x, y), ret);

		return ret;
	}

	@Override
	public void fillPoint(int x, int y, Point2 pt) {
		map.geoToScreen(new MapPoint(x, y), pt);
	}

	@Override
	public MapPoint toGeoPoint(int x, int y) {

		MapPoint ret = new MapPoint();

		map.toPixel(x, y, 0, ret);

		return ret;
	}

	@Override
	public void fillGeoPoint(int x, int y, MapPoint pt) {

		map.toPixel(x, y, 0, pt);
	}

	@Override
	public void toGeo(Point2 pt, MapPoint geoPt) {

		map.toPixel(pt.x, pt.y, 0, geoPt);
	}

	@Override
	public GeoBounds getBounds() {
		return new GeoBounds();
	}

	@Override
	public float metersToPixels(float meters) {

		// 100 is returned when there is no controller or the zoom value is 0, which avoids
		// dividing by zero.
		if (controller == null)
			return 100;

		if (controller.getZoomVal() == 0)
			return 100;

		// E.g. 50 meters at zoom value 5 gives 100 pixels.
		return (meters * 10) / controller.getZoomVal();
	}

}
