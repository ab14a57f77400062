/*
 * Hosts the native map engine on a SurfaceView and turns touch input into MapController calls. The
 * constructor builds a NativeMapView, binds a MapController to it and the HelloMap, registers for
 * surface callbacks and creates a gesture detector and a scale detector. Each touch goes first to
 * the scale detector, then through two-finger angle tracking for rotation, then to the gesture
 * detector. Surface creation, size changes and destruction are forwarded to the native view.
 * Nearly every other public method passes its arguments straight to the native view.
 */
package com.lanraria.mapqmt;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evleria.maplet.DataListener;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MarkerOverlay;
import com.evleria.maplet.OnValueListener;
import com.evleria.maplet.mapex.MapController;
import com.evleria.maplet.mapex.MapOverlay;
import com.evleria.maplet.mapex.OverlayItem;
import com.lanraria.mapqmt.internal.NativeMapView;
import com.lanraria.mapqmt.internal.TileDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * The surface the native map engine draws into. Drags, flings, pinches, two-finger turns and
 * double taps move the map through its MapController; a single tap is reported to the touch
 * listeners with the item found at that spot (a marker, a route line or a map POI), or null.
 * Map positions here are in engine units, micro-degrees (HelloMap's units divided by 3.6).
 */
public class MapView extends SurfaceView implements SurfaceHolder.Callback {
	private NativeMapView nativeView;
	private MapController controller;
	/**
	 * Null until setUserDataMgr is called; until then taps are matched only against the native
	 * view's points.
	 */
	private MarkerOverlay userDataMgr;
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private boolean weatherMode = false;
	/**
	 * Every access locks the list itself, including tap dispatch, so adding or removing a listener
	 * from inside onTouch would change the list while it is being iterated.
	 */
	private final List<MapOverlay.TouchListener> touchListeners = new ArrayList<MapOverlay.TouchListener>();
	private GestureDetector gestures;
	private ScaleGestureDetector scaler;
	/**
	 * NaN means no earlier two-finger angle, so the first two-finger move only records an angle
	 * and does not rotate.
	 */
	private float lastTurn = Float.NaN;

	public MapView(Context context, HelloMap map, String confdir, String datadir, String mapurl, String trfurl) {
		super(context);
		nativeView = new NativeMapView(context, confdir, datadir, mapurl, trfurl);
		controller = new MapController(map, nativeView);
		// Registered in the constructor so that surfaceCreated reaches the native view as soon as
		// the surface exists.
		getHolder().addCallback(this);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Only one-finger drags pan; during a pinch or a turn the scroll is consumed
				// without moving the map.
				if (e2.getPointerCount() == 1)
					controller.scrollBy((int) dx, (int) dy);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				controller.flingBy(vx, vy);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				controller.zoomIn();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// The lookup runs first and listeners are called even when it finds nothing,
				// receiving null.
				OverlayItem item = findItemAt(e.getX(), e.getY());
				synchronized (touchListeners) {
					for (MapOverlay.TouchListener l : touchListeners)
						l.onTouch(item, e);
				}
				return true;
			}
		});
		scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				controller.scaleBy(detector.getScaleFactor());
				return true;
			}
		});
	}

	// markers drawn by the marker overlay, then the native markers and the car, then route lines,
	// then the map's own POIs
	private OverlayItem findItemAt(float x, float y) {
		OverlayItem item = null;
		if (userDataMgr != null) {
			// The first two lookups take integer pixels, pickAt takes the float position; the
			// first non-null result wins.
			item = userDataMgr.findItemAt((int) x, (int) y);
			if (item == null)
				item = userDataMgr.describeAt((int) x, (int) y);
			if (item == null)
				item = userDataMgr.pickAt(x, y);
		}
		// With no marker overlay set, the native point lookup alone decides, and it may also
		// return null.
		return item != null ? item : nativeView.getPointAtLocation(x, y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the whole event stream unconsumed, so no detector sees part of a
		// gesture.
		if (!controller.getTouchEnabled())
			return false;
		// The scale detector sees every event, before the rotation and gesture handling below.
		scaler.onTouchEvent(event);
		if (event.getPointerCount() == 2 && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// The angle of the line from pointer 0 to pointer 1: 0 degrees when pointer 1 is level
			// and to the right, 90 when directly below; going from 10 to 25 degrees rotates the
			// map by 15.
			float turn = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
			if (!Float.isNaN(lastTurn) && controller.getRotationEnabled())
				controller.rotateBy(turn - lastTurn);
			// The angle is recorded even when rotation is disabled, so turning rotation on
			// mid-gesture causes no jump.
			lastTurn = turn;
		} else if (event.getPointerCount() != 2) {
			lastTurn = Float.NaN;
		}
		gestures.onTouchEvent(event);
		// Always true while touch is enabled, so the view keeps receiving the rest of each
		// gesture.
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Size changes reach the native view here, together with the screen density, rather than
		// through surfaceChanged.
		nativeView.changeSurface(w, h, getResources().getDisplayMetrics().density);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		nativeView.initSurface(holder.getSurface());
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		nativeView.destroySurface();
	}

	public MapController getController() {
		return controller;
	}

	public TileDownloader getMaperServer() {
		return nativeView.getMaperServer();
	}

	public void setUserDataMgr(MarkerOverlay userDataMgr) {
		this.userDataMgr = userDataMgr;
	}

	public int getNativeVersion() {
		return nativeView.getNativeVersion();
	}

	public void lonLatToPixel(int x, int y, float[] ret) {
		nativeView.LonLat2Pixel(x, y, ret);
	}

	public void pixelToLonLat(float x, float y, int[] ret) {
		nativeView.Pixel2LonLat(x, y, ret);
	}

	/**
	 * Items at the screen spot of the given map position.
	 */
	public ArrayList<OverlayItem> getPointsAt(int x, int y) {
		// Returns at most one item, and an empty list rather than null when nothing is there.
		ArrayList<OverlayItem> ret = new ArrayList<OverlayItem>();
		float[] pt = new float[2];
		// The map position is first turned into a pixel, pt[0] being x and pt[1] being y, then
		// looked up like a tap.
		nativeView.LonLat2Pixel(x, y, pt);
		OverlayItem item = nativeView.getPointAtLocation(pt[0], pt[1]);
		if (item != null)
			ret.add(item);
		return ret;
	}

	public void setWeatherMode(boolean mode) {
		weatherMode = mode;
	}

	public boolean getWeatherMode() {
		return weatherMode;
	}

	/**
	 * msg.obj holds the Bitmap to draw into; msg is sent once it is filled.
	 */
	public void takeSnapshot(Message msg) {
		nativeView.snapShot(msg);
	}

	public void setShowCar(boolean showCar, float scale) {
		// The native call takes the flag as 1 or 0.
		nativeView.SetShowCar(showCar ? 1 : 0, scale);
	}

	public void setCarPosition(int x, int y, int yaw, int speed) {
		nativeView.UpdateCarPos(x, y, yaw, speed);
	}

	public void addTouchListener(MapOverlay.TouchListener listener) {
		synchronized (touchListeners) {
			touchListeners.add(listener);
		}
	}

	public void removeTouchListener(MapOverlay.TouchListener listener) {
		synchronized (touchListeners) {
			touchListeners.remove(listener);
		}
	}

	public int getTrafficStat(int x, int y) {
		return nativeView.getTrafficStat(x, y);
	}

	public void addTrafficDataListener(DataListener listener) {
		nativeView.addTrafficDataListener(listener);
	}

	public void removeTrafficDataListener(DataListener listener) {
		nativeView.removeTrafficDataListener(listener);
	}

	public void addCityDataListener(OnValueListener listener) {
		nativeView.addCityDataListener(listener);
	}

	public void removeCityDataListener(OnValueListener listener) {
		nativeView.removeCityDataListener(listener);
	}

	public void stopCityLookup() {
		nativeView.stopCityLookup();
	}

	public void setTraffic(boolean traffic) {
		nativeView.setTraffic(traffic);
	}

	public boolean isTraffic() {
		return nativeView.isTraffic();
	}

	public void setNightMode(boolean night) {
		nativeView.SetNightMode(night);
	}

	public void setShowTiles(boolean show) {
		nativeView.SetShowTiles(show);
	}

	public boolean setMapMode(NativeMapView.MapMode mode) {
		return nativeView.SetCurMapMode(mode);
	}

	public int addPline(int[] x, int[] y, int type, int color, boolean up) {
		// The point count comes from x, so y must hold at least as many entries.
		return nativeView.AddPline(x, y, x.length, type, color, up);
	}

	public int addPlineTI(int[] x, int[] y, int count, int[] sublines, int[] subtypes, int[] colors, int[] widths,
			int type, boolean up) {
		// The number of sublines and of widths is taken from the lengths of those arrays.
		return nativeView.AddPlineTI(x, y, count, sublines, subtypes, colors, sublines.length, widths, widths.length,
				type, up);
	}

	public boolean setCurRouteId(int id) {
		return nativeView.SetCurRouteID(id);
	}

	public int editPline(int id, int type, int u, int size, int[] pts) {
		// The number of values passed is the full length of pts.
		return nativeView.EditPline(id, type, u, size, pts, pts.length);
	}

	public void removeAllObjs() {
		nativeView.RemoveAllObjs();
	}

	public void removeObj(int id) {
		nativeView.RemoveObj(id);
	}

	public void setCarPoiData(int x, int y, Bitmap bitmap, float anchorX, float anchorY, int flag) {
		nativeView.SetCarPoiData(x, y, bitmap, anchorX, anchorY, flag);
	}

	public void updateCarPoiData(int x, int y, float angle, float stop, float start) {
		nativeView.UpdateCarPoiData(x, y, angle, stop, start);
	}

	public void enableCarPoi() {
		nativeView.EnableShowCarPoi();
	}

	public void disableCarPoi() {
		nativeView.DisableShowCarPoi();
	}

	public int addMapPoi(int type, int x, int y, Bitmap bitmap, float angle, int offsetX, int offsetY) {
		// The native call takes the position before the type, unlike this method's parameter
		// order.
		return nativeView.AddMapPoiData(x, y, type, bitmap, angle, offsetX, offsetY);
	}

	public int updateMapPoi(int poiId, int x, int y, float angle) {
		return nativeView.UpdateMapPoiData(poiId, x, y, angle);
	}

	public void removeMapPoi(int poiId) {
		nativeView.RemoveMapPoiData(poiId);
	}

	public void clearMapPoi() {
		nativeView.ClearMapPoiData();
	}

	/**
	 * Takes window pixel coordinates, not map positions.
	 */
	public int findMapPoi(int winX, int winY) {
		return nativeView.FindMapPoi(winX, winY);
	}

	public boolean setMapPoiRotation(int poiId, float angle) {
		return nativeView.SetMapPoiRotation(poiId, angle);
	}

	public void setAntiControl(boolean on) {
		nativeView.SetAntiControlState(on);
	}

	public void addNeededShowPoi(int type) {
		nativeView.AddNeededShowPOI(type);
	}

	public void removeNeededShowPoi(int type) {
		nativeView.RemoveNeededShowPOI(type);
	}

	public void removeAllNeededShowPoi() {
		nativeView.RemoveAllNeededShowPOI();
	}

	public int setCurRouteByWinXY(int x, int y) {
		return nativeView.SetCurRouteByWinXY(x, y);
	}

	public void setRouteArrowSize(float width, float height) {
		nativeView.SetRouteArrowWH(width, height);
	}

	public void setRouteArrowType(int type) {
		nativeView.SetRouteArrowType(type);
	}

	public void setRouteArrowShow(boolean show) {
		nativeView.SetRouteArrowShow(show);
	}

	public boolean setRouteLineText(int flag, Bitmap bitmap, int len) {
		return nativeView.SetRouteLineText(flag, bitmap, len);
	}

	public void setRouteLineMask(boolean mask) {
		nativeView.SetRouteLineMask(mask);
	}

	public void setCarCenter(float x, float y) {
		nativeView.SetCarCenter(x, y);
	}

	public void setCarStaticInScreen(boolean on) {
		nativeView.SetCarStaticInScr(on);
	}

	public int findRouteLineTest(float x, float y) {
		return nativeView.FindRouteLineTest(x, y);
	}

	public boolean setChosenRouteLine(int lineId) {
		return nativeView.SetChoosedRouteLine(lineId);
	}

	public int addMapLineData(int[] x, int[] y, int size, int style, int color, int type, int stretchx,
			int stretchy, float width) {
		return nativeView.AddMapLineData(x, y, size, style, color, type, stretchx, stretchy, width);
	}

	public void clearMapLineData() {
		nativeView.ClearMapLineData();
	}

	public void enableMapLine() {
		nativeView.EnableShowMapLine();
	}

	public void disableMapLine() {
		nativeView.DisableShowMapLine();
	}

	public void enableMapPolygon() {
		nativeView.EnableShowMapPolygon();
	}

	public void disableMapPolygon() {
		nativeView.DisableShowMapPolygon();
	}

	public void clearMapPolygonData() {
		nativeView.ClearMapPolygonData();
	}

	public int addMapPolygonData(int[] x, int[] y, int size, int style, int type, int z, int f, int pr, int pg,
			int pb, int pa, int br, int bg, int bb, int ba, boolean bIf, float lineWidth, boolean b) {
		return nativeView.AddMapPolygonData(x, y, size, style, type, z, f, pr, pg, pb, pa, br, bg, bb, ba, bIf,
				lineWidth, b);
	}

	public void setCarCoverageArea(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, float alpha) {
		// The area is passed as four corner points plus an alpha value.
		nativeView.SetCarCoverageArea(x1, y1, x2, y2, x3, y3, x4, y4, alpha);
	}
}
