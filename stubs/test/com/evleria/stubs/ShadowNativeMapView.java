package com.evleria.stubs;

import android.graphics.Bitmap;

import com.lanraria.mapqmt.internal.NativeMapView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the native map renderer "mapqmt" (libmapqmt.so) behind NativeMapView. It keeps the
 * camera (centre in micro-degrees, zoom level, rotation, tilt, viewport) and projects with spherical
 * Mercator, 256-pixel tiles; it keeps the markers, the car and the line/shape ids it is given and
 * finds markers under a screen point. It draws nothing: a snapshot is a plain background, dark in
 * night mode; satellite tiles are only recorded and said (printed) as turned on or off. Camera
 * changes are reported through NativeMapView's own callback (1 moved, 2 rotated, 4 zoomed, 8 tilted).
 */
@Implements(NativeMapView.class)
public class ShadowNativeMapView {
	static final int MIN_ZOOM = 3, MAX_ZOOM = 20;
	static final double EQUATOR_SCALE = 10 * 40075016.686 / 256;

	@RealObject
	NativeMapView real;

	int centerX = 116397128, centerY = 39916527;
	float zoom = 10, angle, overlook = 90;
	int width, height;
	boolean traffic, carShown, night, satellite;
	int nextId = 1;
	final Map<Integer, int[]> pois = new LinkedHashMap<Integer, int[]>(); // id -> x, y, w, h
	final Map<Integer, Object> objs = new LinkedHashMap<Integer, Object>();

	private void status(int stat) {
		ReflectionHelpers.callInstanceMethod(real, "onMapStatChanged", ClassParameter.from(int.class, stat),
				ClassParameter.from(int.class, 0));
	}

	private double world() {
		return 256 * Math.pow(2, zoom);
	}

	private double mercX(int x) {
		return (x / 1e6 + 180) / 360 * world();
	}

	private double mercY(int y) {
		double lat = Math.toRadians(y / 1e6);
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * world();
	}

	@Implementation
	protected int LonLat2Pixel(int x, int y, float[] geo) {
		double dx = mercX(x) - mercX(centerX), dy = mercY(y) - mercY(centerY);
		double a = Math.toRadians(angle);
		geo[0] = (float) (width / 2.0 + dx * Math.cos(a) - dy * Math.sin(a));
		geo[1] = (float) (height / 2.0 + dx * Math.sin(a) + dy * Math.cos(a));
		return 0;
	}

	@Implementation
	protected int Pixel2LonLat(float px, float py, int[] geo) {
		double sx = px - width / 2.0, sy = py - height / 2.0, a = Math.toRadians(angle);
		double mx = mercX(centerX) + sx * Math.cos(a) + sy * Math.sin(a);
		double my = mercY(centerY) - sx * Math.sin(a) + sy * Math.cos(a);
		geo[0] = (int) Math.round((mx / world() * 360 - 180) * 1e6);
		geo[1] = (int) Math.round(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my / world())))) * 1e6);
		return 0;
	}

	@Implementation
	protected void changeSurface(int w, int h, float scale) {
		width = w;
		height = h;
	}

	@Implementation
	protected void SetCenter(int x, int y) {
		centerX = x;
		centerY = y;
		status(1);
	}

	@Implementation
	protected void GetCenter(int[] center) {
		center[0] = centerX;
		center[1] = centerY;
	}

	@Implementation
	protected void ScrollBy(int dx, int dy) {
		int[] c = new int[2];
		Pixel2LonLat(width / 2f + dx, height / 2f + dy, c);
		SetCenter(c[0], c[1]);
	}

	@Implementation
	protected void AnimateTo(int x, int y, float level, float angle, float offset) {
		if (level > 0)
			SetZoomVal(level);
		if (angle >= 0)
			SetMapAngle(angle);
		SetCenter(x, y);
	}

	private void setLevel(double z) {
		zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
		status(4);
	}

	/** The scale: ten times the metres one pixel spans at the equator. */
	@Implementation
	protected float GetZoomVal() {
		return (float) (EQUATOR_SCALE / Math.pow(2, zoom));
	}

	@Implementation
	protected void SetZoomVal(float v) {
		setLevel(Math.log(EQUATOR_SCALE / v) / Math.log(2));
	}

	@Implementation
	protected void SetZoom(int z) {
		setLevel(z);
	}

	@Implementation
	protected int GetZoom() {
		return (int) zoom;
	}

	@Implementation
	protected void ZoomIn() {
		setLevel((int) zoom + 1);
	}

	@Implementation
	protected void ZoomOut() {
		setLevel(Math.ceil(zoom) - 1);
	}

	@Implementation
	protected boolean CanZoomIn() {
		return zoom < MAX_ZOOM;
	}

	@Implementation
	protected boolean CanZoomOut() {
		return zoom > MIN_ZOOM;
	}

	@Implementation
	protected void ScaleBy(float ds) {
		setLevel(zoom + Math.log(ds) / Math.log(2));
	}

	@Implementation
	protected void ZoomToSpan(int spanX, int spanY) {
		// the zoom at which the span (micro-degrees) fills the viewport's width or height
		double z = Math.min(Math.log(width * 360e6 / 256 / Math.max(1, spanX)),
				Math.log(height * 180e6 / 256 / Math.max(1, spanY))) / Math.log(2);
		setLevel(Math.floor(z));
	}

	@Implementation
	protected void SetMapAngle(float a) {
		angle = ((a % 360) + 360) % 360;
		status(2);
	}

	@Implementation
	protected float GetMapAngle() {
		return angle;
	}

	@Implementation
	protected void RotateBy(float a) {
		SetMapAngle(angle + a);
	}

	@Implementation
	protected void SetOverlookAngle(float a) {
		overlook = a;
		status(8);
	}

	@Implementation
	protected float GetOverlookAngle() {
		return overlook;
	}

	@Implementation
	protected void OverlookBy(float a) {
		SetOverlookAngle(overlook + a);
	}

	@Implementation
	protected int AddMapPoiData(int x, int y, int type, Bitmap bitmap, float a, int minZoom, int maxZoom) {
		int id = nextId++;
		pois.put(id, new int[] { x, y, bitmap.getWidth(), bitmap.getHeight() });
		return id;
	}

	@Implementation
	protected int UpdateMapPoiData(int id, int x, int y, float a) {
		int[] p = pois.get(id);
		if (p == null)
			return 0;
		p[0] = x;
		p[1] = y;
		return id;
	}

	@Implementation
	protected void RemoveMapPoiData(int id) {
		pois.remove(id);
	}

	@Implementation
	protected void ClearMapPoiData() {
		pois.keySet().retainAll(java.util.Collections.singleton(0));
	}

	@Implementation
	protected void SetCarPoiData(int x, int y, Bitmap bitmap, float ax, float ay, int flag) {
		pois.put(0, new int[] { x, y, bitmap.getWidth(), bitmap.getHeight() });
	}

	@Implementation
	protected void UpdateCarPoiData(int x, int y, float a, float b, float c) {
		UpdateMapPoiData(0, x, y, a);
	}

	@Implementation
	protected void EnableShowCarPoi() {
		carShown = true;
	}

	@Implementation
	protected void DisableShowCarPoi() {
		carShown = false;
	}

	/** The marker whose icon (bottom-centred on its point) covers the screen point, else -1. */
	@Implementation
	protected int FindMapPoi(int sx, int sy) {
		int found = -1;
		float[] pt = new float[2];
		for (Map.Entry<Integer, int[]> e : pois.entrySet()) {
			int[] p = e.getValue();
			if (e.getKey() == 0 && !carShown)
				continue;
			LonLat2Pixel(p[0], p[1], pt);
			if (Math.abs(sx - pt[0]) <= p[2] / 2f && sy <= pt[1] && sy >= pt[1] - p[3])
				found = e.getKey();
		}
		return found;
	}

	@Implementation
	protected boolean SetMapPoiRotation(int id, float a) {
		return pois.containsKey(id);
	}

	private int addObj(Object o) {
		int id = nextId++;
		objs.put(id, o);
		return id;
	}

	@Implementation
	protected int AddPline(int[] x, int[] y, int size, int v1, int v2, boolean up) {
		return addObj(x);
	}

	@Implementation
	protected int AddPlineTI(int[] x, int[] y, int c1, int[] v1, int[] v2, int[] v3, int v4, int[] c2, int v5,
			int type, boolean up) {
		return addObj(x);
	}

	@Implementation
	protected int AddMapLineData(int[] x, int[] y, int size, int style, int color, int type, int sx, int sy,
			float w) {
		return addObj(x);
	}

	@Implementation
	protected int AddMapPolygonData(int[] x, int[] y, int size, int style, int type, int z, int f, int pr, int pg,
			int pb, int pa, int br, int bg, int bb, int ba, boolean bIf, float w, boolean b) {
		return addObj(x);
	}

	@Implementation
	protected int EditPline(int id, int type, int u, int size, int[] pts, int len) {
		return objs.containsKey(id) ? id : -1;
	}

	@Implementation
	protected void RemoveObj(int id) {
		objs.remove(id);
	}

	@Implementation
	protected void RemoveAllObjs() {
		objs.clear();
	}

	@Implementation
	protected boolean SetCurRouteID(int id) {
		return objs.containsKey(id);
	}

	@Implementation
	protected boolean SetChoosedRouteLine(int id) {
		return objs.containsKey(id);
	}

	@Implementation
	protected int FindRouteLineTest(float x, float y) {
		return -1;
	}

	@Implementation
	protected int SetCurRouteByWinXY(int x, int y) {
		return -1;
	}

	@Implementation
	protected boolean SetCurMapMode(NativeMapView.MapMode mode) {
		return true;
	}

	@Implementation
	protected void setTrafficNative(int t) {
		traffic = t != 0;
	}

	@Implementation
	protected int isTrafficNative() {
		return traffic ? 1 : 0;
	}

	@Implementation
	protected void SetNightMode(boolean on) {
		night = on;
	}

	@Implementation
	protected void SetShowTiles(boolean on) {
		satellite = on;
		System.out.println("Map renderer: satellite tiles " + (on ? "on" : "off"));
	}

	/** A data package is taken when its file is there. */
	@Implementation
	protected int addOMD(int mapid) {
		return new File(real.getDataDir() + "/omd/" + mapid + ".db").length() > 0 ? 1 : 0;
	}

	@Implementation
	protected int getNativeVersion() {
		return 1;
	}

	/** Paints the plain background (night or day colour) into the bitmap and reports the snapshot done. */
	@Implementation
	protected void snapShot(long lid, Bitmap bmp) {
		bmp.eraseColor(night ? 0xFF1B2631 : 0xFFF2EFE9);
		ReflectionHelpers.callInstanceMethod(real, "onSnapShotComplete", ClassParameter.from(long.class, lid));
	}
}
