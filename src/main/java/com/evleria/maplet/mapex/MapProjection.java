/*
 * Converts between map coordinates and screen positions in two independent setups. One constructor
 * fills only the map and controller fields, for the Point2 and MapPoint methods and
 * metersToPixels. The other fills only the window, focus, rotator and zoomer fields, for the
 * toPixels, fromPixels, envelope and metersToEquatorPixels methods. Calling a method from the
 * other setup meets null fields.
 */
package com.evleria.maplet.mapex;

import com.evleria.maplet.GeoBounds;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.MapEnvelope;
import com.evleria.maplet.MapWindow;
import com.evleria.maplet.Point2;
import com.evleria.maplet.Projection;

public class MapProjection implements Projection, com.evleria.maplet.mapex.Projection {

	private HelloMap map;
	private MapController controller;

	/** The older engine's form: the window, focus, rotator and zoomer that MapControler moves. */
	private MapWindow win;
	private MapCoordinate focus;
	private MapRotator rotator;
	private MapZoomer zoomer;

	public MapProjection(HelloMap map, MapController controller) {

		this.map = map;
		this.controller = controller;
	}

	public MapProjection(MapWindow win, MapCoordinate focus, MapRotator rotator, MapZoomer zoomer) {
		this.win = win;
		this.focus = focus;
		this.rotator = rotator;
		this.zoomer = zoomer;
	}

	@Override
	public void toPixels(int MCx, int MCy, ScrCoordinate point) {
		// The zoom value is truncated to int before conversion, so 2.7 is used as 2.
		MapCoordinateMgr.MapGetLonLat2Scr(focus, new MapCoordinate(MCx, MCy), point, win,
				(int) zoomer.getZoomVal(), rotator);
	}

	@Override
	public ScrCoordinate toPixels(int MCx, int MCy) {
		ScrCoordinate point = new ScrCoordinate();
		toPixels(MCx, MCy, point);
		return point;
	}

	@Override
	public void toPixels(MapCoordinate point, ScrCoordinate pixels) {
		toPixels(point.x, point.y, pixels);
	}

	@Override
	public ScrCoordinate[] toPixels(int[] mapcoordsx, int[] mapcoordsy) {
		// The result length follows the x array, and each index pairs mapcoordsx[i] with
		// mapcoordsy[i].
		ScrCoordinate[] points = new ScrCoordinate[mapcoordsx.length];
		for (int i = 0; i < points.length; i++)
			points[i] = toPixels(mapcoordsx[i], mapcoordsy[i]);
		return points;
	}

	@Override
	public MapCoordinate fromPixels(int x, int y) {
		MapCoordinate coordinate = new MapCoordinate();
		fromPixels(x, y, coordinate);
		return coordinate;
	}

	@Override
	public void fromPixels(int x, int y, MapCoordinate coordinate) {
		// Screen coordinates are narrowed to short, so values outside -32768..32767 wrap.
		MapCoordinateMgr.MapGetCoorTrans(focus, new ScrCoordinate((short) x, (short) y), coordinate, win,
				(int) zoomer.getZoomVal(), rotator);
	}

	/**
	 * Pixels across a distance in meters at the equator: one pixel spans zoom * MAPCOORFACTORX
	 * units of 1/3600000 degree, a degree being 111319 m.
	 */
	@Override
	public int metersToEquatorPixels(int dis) {
		return (int) (dis * (double) MapCoordinateMgr.FACTOR / 111319.0
				/ (zoomer.getZoomVal() * MapCoordinateMgr.MAPCOORFACTORX));
	}

	@Override
	public MapEnvelope getMapEnvelope() {
		MapEnvelope env = new MapEnvelope();
		// The envelope is grown by the map positions of the window's bottom-left and top-right
		// corners.
		MapCoordinate corner = fromPixels(win.m_iStartX, win.m_iStartY + win.m_iWindowHeight);
		env.ext2inc(corner.x, corner.y);
		corner = fromPixels(win.m_iStartX + win.m_iWindowWidth, win.m_iStartY);
		env.ext2inc(corner.x, corner.y);
		return env;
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

		// The third argument is always 0 here and in the two methods below.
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
		// Returns a fresh GeoBounds on every call, unrelated to the current view.
		return new GeoBounds();
	}

	@Override
	public float metersToPixels(float meters) {

		// Falls back to 100 when there is no controller or the zoom value is 0, which also keeps
		// the division below from dividing by zero.
		if (controller == null)
			return 100;

		if (controller.getZoomVal() == 0)
			return 100;

		// 50 meters at zoom value 2 gives 50 * 10 / 2 = 250 pixels.
		return (meters * 10) / controller.getZoomVal();
	}

}
