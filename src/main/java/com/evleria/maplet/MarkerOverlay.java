/*
 * Keeps two separate sets of markers for a native map view and forwards many route, line, polygon
 * and car-point calls straight to that view. Markers added with addItem live in the items list
 * under a read-write lock; draw projects them to the screen and stores where each one landed, and
 * findItemAt uses those stored positions, so hit tests reflect the most recent draw. Markers added
 * with addMarker are handed to the map view as bitmaps, and a MarkerInfo for each is cached in
 * infos so describeAt can report its label and position later. Item coordinates are 3.6 times the
 * map view's units; draw divides by 3.6 and describeAt multiplies back.
 */
package com.evleria.maplet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.ViewConfiguration;

import com.evleria.maplet.mapex.OverlayItem;
import com.lanraria.mapqmt.MapView;
import com.lanraria.mapqmt.internal.NativeMapView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MarkerOverlay extends Overlay {

	/**
	 * A marker drawn on the Java side; posX, posY and drawn are written by draw and read only
	 * through the getters during hit tests.
	 */
	private static class MarkerItem extends OverlayItem
	{
		Drawable icon;
		int markerId;
		private int posX = 0, posY = 0;
		private boolean drawn = false;

		private Rect hitRect = new Rect();

		/**
		 * The touch slop comes from the static ViewConfiguration call and is multiplied once, when
		 * the class loads.
		 */
		private static final int hitSlop = 4 * ViewConfiguration.getTouchSlop();

		/**
		 * Builds the touch box around the last drawn position and writes it into the shared
		 * hitRect, so each call overwrites the Rect returned by the previous one. With hitSlop 32
		 * at (100,200) the base box is 84..116 by 168..232; a 48x40 icon widens it to 76..124,
		 * while its height (below 64) leaves the top at 168.
		 */
		public Rect getHitRect()
		{
			// The touch area is hitSlop wide and twice hitSlop high
			int width = hitSlop;
			int height = hitSlop * 2;
			int l = posX - width / 2;
			int t = posY - height / 2;

			if (icon != null)
			{
				int iconWidth = icon.getIntrinsicWidth();
				int iconHeight = icon.getIntrinsicHeight();

				int left;
				int top = 0;
				int right;
				int bottom = t + height;

				if (iconWidth < width)
				{
					left = l;
					right = l + width;
				}
				else
				{
					// Centres the icon width on posX; left is clamped at 0, right is not.
					left = width / 2 + l - iconWidth / 2;
					if (left < 0)
						left = 0;
					right = (width + iconWidth) / 2 + l;
				}

				if (iconHeight < height)
				{
					top = t;
				}
				else
				{
					// This equals posY minus the icon height, so a tall icon extends the box up to
					// its own top; if that is negative, top stays 0.
					int y = height / 2 + t - iconHeight;
					if (y >= 0)
						top = y;
				}

				hitRect.set(left, top, right, bottom);
			}
			else
			{
				hitRect.set(l, t, l + width, t + height);
			}

			return hitRect;
		}

		public boolean isDrawn()
		{
			return drawn;
		}

		public int getPosX()
		{
			return posX;
		}

		public int getPosY()
		{
			return posY;
		}
	}

	private static class MarkerInfo {
		public int posX;
		public int posY;
		public String label;
		public int markerId;
	};

	private Context context;
	private MapView mapView;

	/**
	 * Guarded by rwLock: writers take the write lock and draw and findItemAt take the read lock.
	 */
	private List<MarkerItem> items;

	private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
	private final Lock readLock = rwLock.readLock();
	private final Lock writeLock = rwLock.writeLock();

	// Ids of overlay items start above this value; lower ids belong to the map view
	private static final int LIMIT = 0x40000000;

	/**
	 * Pre-incremented before use, so the first item id is LIMIT + 1 and each later one is one
	 * higher.
	 */
	private int nextId = LIMIT;

	// showIcon, showPoint, describeAt ...
	private int lastX;
	private int lastY;
	private String lastLabel;

	// addMarker, removeMarker ...
	private Map<Integer, MarkerInfo> infos;

	/**
	 * Returns null for a null drawable and for any non-bitmap drawable reporting itself opaque,
	 * since those would need RGB_565. A BitmapDrawable yields its own bitmap; any other drawable
	 * is rendered into a new ARGB_8888 bitmap, and its bounds are reset to that bitmap's size as a
	 * side effect.
	 */
	public static Bitmap toBitmap(Drawable drawable) {
		int w = 0;
		int h = 0;

		// Try quick return
		if (drawable == null) {
			Log.d("MAPQMT", "null == drawable\n");
			return null;
		} else if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}

		Bitmap.Config cfg = drawable.getOpacity() != PixelFormat.OPAQUE ?
				Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;

		if (cfg != Bitmap.Config.ARGB_8888) {
			Log.d("MAPQMT", "bitmap not ARGB_8888 fromat\n");
			return null;
		}

		w = drawable.getBounds().width();
		if (drawable.getBounds().isEmpty())
		{
			w = drawable.getIntrinsicWidth();
		}
		else
		{
			w = drawable.getBounds().width();
		}

		// Empty bounds fall back to the intrinsic size, which can be -1 for drawables that have
		// none.
		if (drawable.getBounds().isEmpty())
		{
			h = drawable.getIntrinsicHeight();
		}
		else
		{
			h = drawable.getBounds().height();
		}

        // Bitmap.createBitmap throws on a zero or negative size, so such sizes become 1.
        if (w <= 0) w = 1;
        if (h <= 0) h = 1;

        Bitmap bitmap = Bitmap.createBitmap(w, h, cfg);

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return  bitmap;
	}

	public static Drawable toDrawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	public MarkerOverlay(Context context, MapView mapView) {
		this.context  = context;
		this.items    = new ArrayList<MarkerItem>();
		this.infos    = new HashMap<Integer, MarkerInfo>();
		this.mapView  = mapView;
	}

	public int addItem(int geoX, int geoY, short type, int id, String label, Drawable icon)
	{
		MarkerItem mi = null;

		writeLock.lock();

		try
		{
			// The increment and the list add happen under one write lock, so concurrent callers
			// never share an id and draw never sees a half-added item.
			nextId++;

			mi = new MarkerItem();

			mi.id = id;
			mi.name = label;
			mi.markerId = nextId;

			// Setup geometry
			mi.x = geoX;
			mi.y = geoY;

			// Setup graphics
			mi.icon = icon;

			// Add to list
			items.add(mi);
		}
		finally
		{
			writeLock.unlock();
		}

		return mi.markerId;
	}

	public int addItemByResource(int geoX, int geoY, short type, int id, String label, int resource)
	{
		MarkerItem mi = null;

		writeLock.lock();

		try
		{
			nextId++;

			mi = new MarkerItem();

			mi.id = id;
			mi.name = label;
			mi.markerId = nextId;

			// Setup geometry
			mi.x = geoX;
			mi.y = geoY;

			// Setup graphics
			mi.icon = context.getResources().getDrawable(resource);
			if (mi.icon != null)
			{
				// Centres the icon horizontally with its bottom edge on the anchor; a 20x30 icon
				// gets bounds (-10,-30,10,0), so after draw's translate it sits just above the
				// point.
				mi.icon.setBounds(-mi.icon.getIntrinsicWidth() / 2, -mi.icon.getIntrinsicHeight(),
						mi.icon.getIntrinsicWidth() / 2, 0);
			}

			// Add to list
			items.add(mi);
		}
		finally
		{
			writeLock.unlock();
		}

		return mi.markerId;
	}

	/**
	 * Finds the item by the id addItem returned and returns that id, or -1 if none matches; the
	 * screen position changes only on the next draw.
	 */
	public int moveItem(int id, int geoX, int geoY, short type)
	{
		writeLock.lock();

		try
		{
			for (MarkerItem mi : items)
			{
				if (mi.markerId == id)
				{
					// Setup geometry
					mi.x = geoX;
					mi.y = geoY;
					return id;
				}
			}
		}
		finally
		{
			writeLock.unlock();
		}

		return -1;
	}

	/**
	 * Loads the resource and anchors it like addItemByResource; returns -1 when no item has that
	 * id.
	 */
	public int setItemResource(int id, int resource)
	{
		writeLock.lock();

		try
		{
			for (MarkerItem mi : items)
			{
				if (mi.markerId == id)
				{
					mi.icon = context.getResources().getDrawable(resource);
					if (mi.icon != null)
					{
						mi.icon.setBounds(-mi.icon.getIntrinsicWidth() / 2, -mi.icon.getIntrinsicHeight(),
								mi.icon.getIntrinsicWidth() / 2, 0);
					}
					return id;
				}
			}
		}
		finally
		{
			writeLock.unlock();
		}

		return -1;
	}

	/**
	 * Replaces the icon without changing its bounds; a null drawable makes draw skip the item.
	 */
	public int setItemDrawable(int id, Drawable drawable)
	{
		writeLock.lock();

		try
		{
			for (MarkerItem mi : items)
			{
				if (mi.markerId == id)
				{
					mi.icon = drawable;
					return id;
				}
			}
		}
		finally
		{
			writeLock.unlock();
		}

		return -1;
	}

	public int addLine(int[] x, int[] y, short[] pointTypes, int type, int color, boolean up) {
		return mapView.addPline(x, y,  type, color, up);
	}

	public int addStyledLine(int[] x, int[] y, int count,
			int[] sublines, int[] subtypes, int[] colors, int[] widths, int type, boolean up) {
		return mapView.addPlineTI(x, y, count, sublines, subtypes, colors, widths, type, up);
	}

	public boolean setCurrentRoute(int routeId) {
		return mapView.setCurRouteId(routeId);
	}

	public int editLine(int lineId, int bindIndex, int bindX, int bindY, int[] arrowIds) {
		return mapView.editPline(lineId, bindIndex, bindX, bindY, arrowIds);
	}

	/**
	 * Clears the map view's objects; the items list and infos keep their entries.
	 */
	public void release() {
		mapView.removeAllObjs();
	}

	/**
	 * Only ids below LIMIT go to the map view; ids from addItem are all above LIMIT, so they
	 * return false and remain in items.
	 */
	public boolean removeItem(int id)
	{
		boolean ret = false;

		if (id < LIMIT) {

			mapView.removeObj(id);

			ret = true;
		}

		return ret;
	}

	/**
	 * Runs under the read lock so the list cannot change mid-loop; positions and flags are written
	 * on the items themselves.
	 */
	@Override
	public void draw(Canvas canvas, HelloMap mapview, boolean shadow)
	{
		readLock.lock();

		try
		{
			int h = mapView.getHeight();
			int w = mapView.getWidth();

			for (int i = 0; i < items.size(); i++)
			{

				MarkerItem item = items.get(i);
				// Items without an icon are skipped before drawn is cleared, so their flag keeps
				// its previous value.
				if (item == null || item.icon == null) {
					continue;
				}

				// Cleared first so an item that projects off screen drops out of findItemAt until
				// it is drawn again.
				item.drawn = false;

				float[] result = new float[2];

				// Item coordinates are kept scaled by 3.6 relative to the map view
				mapView.lonLatToPixel((int)(item.x / 3.6), (int)(item.y / 3.6), result);

				// The bounds checks are inclusive: a point exactly on an edge such as x equal to w
				// is still drawn.
				if (result[1] < 0) {
					continue;
				}
				if (result[1] > h) {
					continue;
				}
				if (result[0] < 0) {
					continue;
				}
				if (result[0] > w) {
					continue;
				}

				canvas.save();
				canvas.translate(result[0], result[1]);
				item.icon.draw(canvas);
				canvas.restore();

				item.drawn = true;
				// The float position is truncated; these are the anchor values that getHitRect and
				// findItemAt measure from.
				item.posX = (int)result[0];
				item.posY = (int)result[1];
			}
		}
		finally
		{
			readLock.unlock();
		}
	}

	/**
	 * Among drawn items whose hit box holds the point, returns the one whose anchor is nearest by
	 * squared distance; ties keep the earlier item because the test is strict, and null means no
	 * match.
	 */
	public OverlayItem findItemAt(int posX, int posY)
	{
		readLock.lock();

		try
		{
			MarkerItem itemFound = null;
			int distMin = java.lang.Integer.MAX_VALUE;

			for (MarkerItem item : items)
			{
				if (!item.isDrawn())
				{
					continue;
				}

				if (item.getHitRect().contains(posX, posY))
				{
					int dx = posX - item.getPosX();
					int dy = posY - item.getPosY();
					int distance = dx * dx + dy * dy;

					if (distance < distMin)
					{
						itemFound = item;
						distMin = distance;
					}
				}
			}

			return itemFound;
		}
		finally
		{
			readLock.unlock();
		}
	}

	public boolean setMapMode(NativeMapView.MapMode mode)
	{
		return mapView.setMapMode(mode);
	}

	/**
	 * lastX and lastY change only when the drawable converts to a bitmap; they are what describeAt
	 * reports when no map POI is hit.
	 */
	public void showIcon(int posX, int posY, Drawable res, float x, float y, int visible) {

		Bitmap resBmp = toBitmap(res);

		if (resBmp != null) {

			lastX = posX;
			lastY = posY;

			mapView.setCarPoiData(posX, posY, resBmp, x, y, visible);
		}
	}

	public void showIconRes(int posX, int posY, int res, float x, float y, int visible) {

		Drawable drawable = context.getResources().getDrawable(res);

		Bitmap resBmp = toBitmap(drawable);

		if (resBmp != null) {

			lastX = posX;
			lastY = posY;

			mapView.setCarPoiData(posX, posY, resBmp, x, y, visible);
		}
	}

	public void showPoint(int posX, int posY, float angle, float stop, float start) {

		lastX = posX;
		lastY = posY;

		mapView.updateCarPoiData(posX, posY, angle, stop, start);
	}

	public void setLabel(String label) {

		lastLabel = label;
	}

	public void redraw() {

		mapView.enableCarPoi();
	}

	public void reset() {

		mapView.disableCarPoi();
	}

	/**
	 * The map view chooses the id here (0 is passed in and 0 returned means failure), and the
	 * cached entry stores marker id 0, so updateMarker cannot single it out.
	 */
	public int addMarker(int posX, int posY,
			String label, Drawable res, float width, int align, int visible) {

		int markerId = 0;

		Bitmap resBmp = toBitmap(res);

		if (resBmp == null) {

			Log.d("MAPQMT", "null == resBmp");

		} else {

			markerId = mapView.addMapPoi(0, posX, posY,
					resBmp, width, align, visible);

			if (markerId != 0) {

				MarkerInfo object = new MarkerInfo();

				object.posX = posX;
				object.posY = posY;
				object.label = label;
				object.markerId = 0;

				infos.put(markerId, object);
			}
		}

		return markerId;
	}

	public int addMarkerRes(int posX, int posY,
			String label, int res, float width, int align, int visible) {

		int markerId = 0;

		Bitmap resBmp = toBitmap(context.getResources().getDrawable(res));

		if (resBmp != null) {

			markerId = mapView.addMapPoi(0, posX, posY,
					resBmp, width, align, visible);

			if (markerId != 0) {

				MarkerInfo object = new MarkerInfo();

				object.posX = posX;
				object.posY = posY;
				object.label = label;
				object.markerId = 0;

				infos.put(markerId, object);
			}
		}

		return markerId;
	}

	/**
	 * Stores the caller's markerId in the cache so updateMarker and describeAt can match it; the
	 * returned value is the map view's id, or 0 on failure.
	 */
	public int addMarkerWithId(int markerId, int posX, int posY,
			String label, Drawable res, float width, int align, int visible) {

		Bitmap resBmp = toBitmap(res);

		int poiId;

		if (resBmp == null) {

			poiId = 0;

		} else {

			poiId = mapView.addMapPoi(markerId, posX, posY,
					resBmp, width, align, visible);

			if (poiId != 0) {

				MarkerInfo object = new MarkerInfo();

				object.posX = posX;
				object.posY = posY;
				object.label = label;
				object.markerId = markerId;

				infos.put(poiId, object);
			}
		}

		return poiId;
	}

	public int addMarkerResWithId(int markerId, int posX, int posY,
			String label, int res, float width, int align, int visible) {

		Bitmap resBmp = toBitmap(context.getResources().getDrawable(res));

		int poiId;

		if (resBmp == null) {

			poiId = 0;

		} else {

			poiId = mapView.addMapPoi(markerId, posX, posY,
					resBmp, width, align, visible);

			if (poiId != 0) {

				MarkerInfo object = new MarkerInfo();

				object.posX = posX;
				object.posY = posY;
				object.label = label;
				object.markerId = markerId;

				infos.put(poiId, object);
			}
		}

		return poiId;
	}

	/**
	 * Updates the first cached entry whose markerId matches, in the HashMap's unspecified order,
	 * then forwards the update whether or not a match was found and returns the map view's result.
	 */
	public int updateMarker(int markerId, int posX, int posY, float scale) {

		Iterator<Integer> iterator = infos.keySet().iterator();

		while (iterator.hasNext()) {

			int poiId = iterator.next();

			MarkerInfo object = infos.get(poiId);

			if (object.markerId == markerId) {
				object.posX = posX;
				object.posY = posY;
				break;
			}
		}

		return mapView.updateMapPoi(markerId, posX, posY, scale);
	}

	/**
	 * The cache entry is removed under the same number passed to removeMapPoi.
	 */
	public void removeMarker(int markerId) {

		mapView.removeMapPoi(markerId);

		infos.remove(markerId);
	}

	public void clear() {

		mapView.clearMapPoi();

		infos.clear();
	}

	/**
	 * A 0 from findMapPoi falls back to the last car point with type -1, scaled back up by 3.6
	 * (lastX 100000 becomes 360000). A known POI yields type 1 with its label and caller id; an id
	 * missing from infos returns null.
	 */
	public OverlayItem describeAt(int winX, int winY) {

		int markerId = mapView.findMapPoi(winX, winY);

		OverlayItem overlayItem = null;

		if (markerId == 0) {

			overlayItem = new OverlayItem();

			overlayItem.x = (int)(lastX * 3.6);
			overlayItem.y = (int)(lastY * 3.6);
			overlayItem.type = -1;
			overlayItem.name = lastLabel;

		} else if (infos.containsKey(markerId)) {

			MarkerInfo object = infos.get(markerId);

			overlayItem = new OverlayItem();

			overlayItem.x = (int)(object.posX * 3.6);
			overlayItem.y = (int)(object.posY * 3.6);
			overlayItem.name = object.label;
			overlayItem.id = object.markerId;
			overlayItem.type = 1;
		}

		return overlayItem;
	}

	public boolean setScale(int poiId, float lineWidth) {

		return mapView.setMapPoiRotation(poiId, lineWidth);
	}

	public void setEnabled(boolean enabled) {

		mapView.setAntiControl(enabled);
	}

	/**
	 * Passes poiId to the map view's show list; setAngle removes one id from it and reload clears
	 * it.
	 */
	public void setZoom(int poiId) {

		mapView.addNeededShowPoi(poiId);
	}

	public void setAngle(int poiId) {

		mapView.removeNeededShowPoi(poiId);
	}

	public void reload() {

		mapView.removeAllNeededShowPoi();
	}

	/**
	 * Returns whatever setCurRouteByWinXY reports for the window point.
	 */
	public int pickId(int winX, int winY) {

		return mapView.setCurRouteByWinXY(winX, winY);
	}

	public void setOffset(float lineWidth, float direction) {

		mapView.setRouteArrowSize(lineWidth, direction);
	}

	public void setMode(int lineMode) {

		mapView.setRouteArrowType(lineMode);
	}

	public void setLocked(boolean direction) {

		mapView.setRouteArrowShow(direction);
	}

	/**
	 * Returns false without calling the map view when the drawable cannot become a bitmap, for
	 * example a null or opaque non-bitmap drawable.
	 */
	public boolean setMarkerIcon(int routeId, Drawable res, int align) {

		Bitmap bitmap = toBitmap(res);

		if (bitmap == null) {

			return false;
		}

		return mapView.setRouteLineText(routeId, bitmap, align);
	}

	public void setClickable(boolean clickable)
	{
		mapView.setRouteLineMask(clickable);
	}

	public void setSize(float width, float height) {

		mapView.setCarCenter(width, height);
	}

	public void setVisible(boolean visible) {

		mapView.setCarStaticInScreen(visible);
	}

	/**
	 * A -1 from the map view means no route was hit and gives null; otherwise type 2 marks a
	 * route, beside -1 for the car point and 1 for POIs in describeAt.
	 */
	public OverlayItem pickAt(float posX, float posY) {

		int routeId = mapView.findRouteLineTest(posX, posY);

		OverlayItem overlayItem = null;

		if (-1 != routeId) {

			overlayItem = new OverlayItem();

			overlayItem.id = routeId;
			overlayItem.type = 2;
		}

		return overlayItem;
	}

	public boolean isSelected(int routeId) {

		return mapView.setChosenRouteLine(routeId);
	}

	public int addShape(int[] pointsX, int[] pointsY, int pointCount,
			int linestyles, int color1, int width1, int color2, int width2, float unitDistance) {

		return mapView.addMapLineData(pointsX, pointsY, pointCount,
				linestyles, color1, width1, color2, width2, unitDistance);
	}

	/**
	 * pause clears line data while resume and stop only turn line drawing on or off; begin,
	 * dispose and flush do the same for polygons.
	 */
	public void pause() {

		mapView.clearMapLineData();
	}

	public void resume() {

		mapView.enableMapLine();
	}

	public void stop() {

		mapView.disableMapLine();
	}

	public void begin() {

		mapView.enableMapPolygon();
	}

	public void dispose() {

		mapView.disableMapPolygon();
	}

	public void flush() {

		mapView.clearMapPolygonData();
	}

	/**
	 * Forwards every argument unchanged to addMapPolygonData and returns its result.
	 */
	public int addRoute(int[] pointsX, int[] pointsY, int pointCount,
			int colorR, int colorG, int colorB, int colorA, int width1,
			int colorR1, int colorG1, int colorB1, int colorA1, int mode,
			int stretches, int curvature, boolean mark, float unitDistance, boolean reduce) {

		return mapView.addMapPolygonData(pointsX, pointsY, pointCount, colorR, colorG, colorB, colorA, width1,
				colorR1, colorG1, colorB1, colorA1, mode, stretches, curvature, mark, unitDistance, reduce);
	}

	/**
	 * Forwards the colour, width and blur values to setCarCoverageArea without checking them.
	 */
	public void updateStyle(int colorR, int colorG, int colorB, int colorA, int width1,
			int colorR1, int colorG1, int colorB1, float blurWidth) {

		mapView.setCarCoverageArea(colorR, colorG, colorB, colorA, width1, colorR1, colorG1, colorB1, blurWidth);
	}
}
