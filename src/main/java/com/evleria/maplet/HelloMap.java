/*
 * A ViewGroup that stacks the native MapView under an OverlayBundle and offers the older map API
 * on top of them. The constructor builds both children, takes the controller and tile downloader
 * from the MapView, and registers one MarkerOverlay with both the bundle and the MapView; many
 * later calls pass straight to one of these. Coordinates arrive 3.6 times the engine's units and
 * are divided, or multiplied back, at each call that crosses into the engine. Touches reach
 * overlays before the map, and onLayout places children by their MapLayoutParams. The newest
 * instance and some app settings live in static fields.
 */
package com.evleria.maplet;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evleria.dynamiclayer.FileUtils;
import com.evleria.maplet.mapex.MapController;
import com.evleria.maplet.mapex.MapLayoutParams;
import com.evleria.maplet.mapex.MapOverlay;
import com.evleria.maplet.mapex.MapPoint;
import com.evleria.maplet.mapex.OverlayBundle;
import com.evleria.maplet.mapex.ScrCoordinate;
import com.lanraria.mapqmt.IntPair;
import com.lanraria.mapqmt.MapView;
import com.lanraria.mapqmt.internal.NativeMapView;
import com.lanraria.mapqmt.internal.TileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HelloMap extends ViewGroup {
	/**
	 * Set to the most recently constructed map; getInstance returns it, so a second HelloMap
	 * replaces the first here.
	 */
	private static HelloMap instance;

	/**
	 * Scratch point reused by onLayout for every child; both branches there overwrite pixelX and
	 * pixelY before they are read.
	 */
	private MapPoint tempPoint = new MapPoint();

	/**
	 * The single MarkerOverlay holding program-added markers, lines and routes; it is added to
	 * overlayBundle and also handed to mapView.
	 */
	private MarkerOverlay userDataMgr;

	private String dataDir;
	private OverlayBundle overlayBundle;
	private MapView mapView;
	private MapController controller;
	/**
	 * Tile downloader taken from mapView; the flow and offline-data getters below return 0 or
	 * false when it is null.
	 */
	private TileDownloader maperServer;

	public enum MapGrade {
		COUNTRY, PROVIENCE, CITY, STREET
	}

	/**
	 * The zoom (as setZoom takes it) that shows each map grade: the whole country, a province, a
	 * city, a street.
	 */
	private static final int[] GRADE_ZOOMS = { 16, 13, 10, 6 };

	/** The older screens' map state: rotated with the heading, rotating and moving by itself. */
	private boolean rotate;
	private boolean autoRotate;
	private boolean autoMove;
	/**
	 * showTiles and nightMode cache what was last passed to mapView; their getters return the
	 * cached value, not the renderer's.
	 */
	private boolean showTiles;
	private boolean nightMode;

	private Context context;
	/**
	 * Static, so shared by every instance; stays null unless the TelephonyManager reports a
	 * subscriber id.
	 */
	public static String imsi = null;
	public static String appKey = "";
	public static String shortVersion = "";
	public static String appId = "";

	public HelloMap(Context context, String dataDir, boolean isSdCard, String addrServerUrl, String offLinepackageUrl,
			String softid, int pixelPerMeter, int defLongitude, int defLatitude, String appKey, String appId) {
		super(context);

		this.context = context;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm.getSubscriberId() != null) {
			imsi = tm.getSubscriberId();
		}
		// appKey, shortVersion and appId are static, so assigning through this overwrites the
		// values for every instance.
		this.appKey = appKey;
		// Drops the last dot-separated part of versionName, e.g. "2.3.1" gives "v2.3". A
		// versionName without a dot is used whole.
		String installedVersion = getInstalledVersion();
		int lastDot = installedVersion.lastIndexOf(".");
		this.shortVersion = "v" + (lastDot < 0 ? installedVersion : installedVersion.substring(0, lastDot));
		this.appId = appId;

		// instance is set before the children are created, so code reached during construction
		// that calls getInstance sees this object.
		instance = this;
		this.dataDir = dataDir;

		// A null or empty dataDir falls back to the app's files directory with a trailing "/" so
		// later paths can be appended directly.
		if (this.dataDir == null || this.dataDir.length() == 0)
			this.dataDir = context.getFilesDir().getAbsolutePath() + "/";

		// commit writes synchronously, so the data directory, server URL and SD-card flag are
		// saved before the MapView is created below.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("maper3datadir", this.dataDir);
		editor.putString("maper3servurl", addrServerUrl);
		editor.putBoolean("maper3datadirissdcard", isSdCard);
		editor.commit();

		overlayBundle = new OverlayBundle(context, this);
		// The MapView gets the qmt/conf directory under the files dir; clearCache deletes that
		// same directory.
		mapView = new MapView(context, this, context.getFilesDir() + "/qmt/conf/", this.dataDir, addrServerUrl,
				offLinepackageUrl);
		// Child order sets draw order: the MapView goes in first so the overlay bundle added next
		// draws above it.
		addView(mapView, new MapLayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0,
				Gravity.TOP | Gravity.LEFT));

		// controller and maperServer come from the MapView, so these lines must follow its
		// creation.
		controller = mapView.getController();
		maperServer = mapView.getMaperServer();

		addView(overlayBundle, new MapLayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0,
				Gravity.TOP | Gravity.LEFT));

		// userDataMgr joins the overlay bundle for drawing and touches, and is also registered
		// with mapView.
		userDataMgr = new MarkerOverlay(context, mapView);
		overlayBundle.addOverlay(userDataMgr);

		mapView.setUserDataMgr(userDataMgr);

	}

	/**
	 * The older program's form: a map over the data directory with its tiles from the server,
	 * centred on lon/lat (1/3600000 degree) at the given zoom.
	 */
	public HelloMap(Context context, String dataDir, String server, int lon, int lat, int zoom) {
		// Passes the current static appKey and appId, so values from an earlier construction, or
		// empty strings, carry over.
		this(context, dataDir, false, server, null, null, lon, lat, zoom, appKey, appId);
		// Centre and zoom are applied once the full constructor has built the controller;
		// setCenter divides lon and lat by 3.6.
		setCenter(lon, lat);
		setZoom(zoom);
	}

	public String getMapEngineVersion() {
		// A fixed leading 8 and build number around the native engine version, e.g. native version
		// 5 gives "8.5.16082612".
		return 8 + "." + mapView.getNativeVersion() + "." + "16082612";
	}

	public static String getMapEngineVersionSDK() {
		return 8 + "." + "16082612";
	}

	public void setMapBackgroundTex(int skytex, int landex, int skythreshhold) {
	}

	public int getWifiFlowUp() {
		// Each flow getter returns one maperServer counter (theme, zoom, extra, offline flag,
		// icon), or 0 when there is no downloader.
		return maperServer == null ? 0 : maperServer.getThemeCount();
	}

	public int getWifiFlowDown() {
		return maperServer == null ? 0 : maperServer.getZoomCount();
	}

	public int getMobileFlowUp() {
		return maperServer == null ? 0 : maperServer.getExtraCount();
	}

	public int getMobileFlowDown() {
		return maperServer == null ? 0 : maperServer.getOfflineFlag();
	}

	public int getWebFlow() {
		return maperServer == null ? 0 : maperServer.getIconCount();
	}

	public int getCacheSize() {
		return 0;
	}

	public void clearCache(String tag) {

		// Deletes the whole qmt/conf directory that was given to the MapView as its configuration
		// path.
		File file = new File(getContext().getFilesDir() + "/qmt/conf/");

		FileUtils.deleteRecursively(file);
	}

	public void removeDirectory(String path) {
		FileUtils.deleteRecursively(new File(path));
	}

	public void setTileRoot(String url) {
	}

	public void pauseRender() {

	}

	public void onResume() {

	}

	/**
	 * The map is done with: its city lookup thread ends.
	 */
	public void exitMap() {
		mapView.stopCityLookup();
	}

	public void onStart() {

	}

	public void runGc() {
		System.gc();
	}

	public void refresh() {
		postInvalidate();
	}

	public void Redraw() {
		refresh();
	}

	@Override
	public void postInvalidate() {
		// Only the overlay bundle is invalidated; refresh and Redraw both end here.
		overlayBundle.postInvalidate();
	}

	public MapController getController() {
		return controller;
	}

	public boolean isShowTiles() {
		return showTiles;
	}

	/** Satellite tiles on or off, handed to the renderer. */
	public void setShowTiles(boolean show) {
		showTiles = show;
		mapView.setShowTiles(show);
	}

	public boolean isNightMode() {
		return nightMode;
	}

	/** The renderer's night colours on or off. */
	public void setNightMode(boolean isNight) {
		nightMode = isNight;
		mapView.setNightMode(isNight);
	}

	public boolean geoToScreen(Point2 src, MapPoint dst) {
		// Converts lon/lat in src to a pixel in dst through toPixel, with floor 0.
		return toPixel(src.x, src.y, 0, dst);
	}

	// Incoming coordinates are 3.6 times the map engine's units
	public boolean toPixel(final int x, final int y, final int floor, final MapPoint dst) {
		float ret[] = new float[2];
		// The cast truncates toward zero: x = 10 gives 10 / 3.6 = 2.77, so 2; the result is always
		// true.
		int xn = (int) (x / 3.6);
		int yn = (int) (y / 3.6);
		mapView.lonLatToPixel(xn, yn, ret);
		dst.pixelX = ret[0];
		dst.pixelY = ret[1];

		return true;
	}

	public boolean screenToGeoScaled(Point2 src, MapPoint dst) {
		return toPixelScaled(src.x, src.y, 0, dst);
	}

	/**
	 * Same conversion as toPixel.
	 */
	public boolean toPixelScaled(final int x, final int y, final int floor, final MapPoint dst) {
		float ret[] = new float[2];
		int xn = (int) (x / 3.6);
		int yn = (int) (y / 3.6);
		mapView.lonLatToPixel(xn, yn, ret);
		dst.pixelX = ret[0];
		dst.pixelY = ret[1];

		return true;
	}

	public boolean geoToScreen(final MapPoint src, final Point2 dst) {
		int ret[] = new int[2];
		// Pixel to lon/lat: engine units come back in ret and are multiplied by 3.6 and truncated,
		// so a 10 sent through toPixel becomes 2 and returns here as 7, not 10.
		mapView.pixelToLonLat(src.pixelX, src.pixelY, ret);
		dst.x = (int) (ret[0] * 3.6);
		dst.y = (int) (ret[1] * 3.6);
		return true;
	}

	public boolean setMapAngle(final float factor) {
		// The factor goes to the controller as the rotation; the return is always true.
		controller.setRotation(factor);
		return true;
	}

	public void refreshStyle() {

	}

	public void resetView() {
		controller.setRotation(0);
	}

	public void getCenter(final Point2 dst) {
		if (dst != null && controller != null) {
			// The controller's pair is (latitude, longitude) in engine units, matching setCenter,
			// so second becomes x and first y, each scaled back by 3.6. Nothing is written when
			// dst or the controller is null.
			IntPair ret = controller.getCenter();
			dst.x = (int) (ret.getSecond() * 3.6);
			dst.y = (int) (ret.getFirst() * 3.6);
		}
	}

	public void MapGetCenter(MapCoordinate dst) {
		Point2 center = new Point2();
		getCenter(center);
		dst.x = center.x;
		dst.y = center.y;
	}

	public void MapSetCenter(int x, int y) {
		setCenter(x, y);
	}

	/**
	 * The map coordinate of a screen point (the pixel to lon/lat conversion of geoToScreen).
	 */
	public boolean Screen2LonLat(ScrCoordinate src, MapCoordinate dst) {
		Point2 geo = new Point2();
		// The screen coordinates become a MapPoint's pixel fields and go through the
		// pixel-to-lon/lat form of geoToScreen.
		boolean ret = geoToScreen(new MapPoint(src.x, src.y), geo);
		dst.x = geo.x;
		dst.y = geo.y;
		return ret;
	}

	public void setZoom(MapGrade grade) {
		// E.g. MapGrade.CITY has ordinal 2, giving zoom 10, which setZoom(int) turns into
		// controller zoom 8.
		setZoom(GRADE_ZOOMS[grade.ordinal()]);
	}

	public void rotate(int angle) {
		// Sets the flag isRotate reports, then applies the angle through setMapAngle; closeRotate
		// clears it and resets rotation to 0.
		rotate = true;
		setMapAngle(angle);
	}

	public void rotate(short angle) {
		rotate((int) angle);
	}

	public boolean isRotate() {
		return rotate;
	}

	public void closeRotate() {
		rotate = false;
		resetView();
	}

	public boolean isAutoRotate() {
		return autoRotate;
	}

	public void setAutoRotate(boolean autoRotate) {
		this.autoRotate = autoRotate;
	}

	public boolean isAutoMove() {
		return autoMove;
	}

	public void setAutoMove(boolean autoMove) {
		this.autoMove = autoMove;
	}

	public void setCenter(int x, int y) {
		// IntPair is built as (latitude, longitude) after dividing each by 3.6; getCenter reads it
		// back in that order.
		controller.setCenter(new IntPair((int) (y / 3.6), (int) (x / 3.6)));
	}

	public RegionInfo getRegionInfo(int x, int y) {
		// RegionInfo receives engine units; null is returned only when mapView is null.
		return mapView == null ? null : new RegionInfo(mapView, (int) (x / 3.6), (int) (y / 3.6));
	}

	public MapPointInfo MapGetMapPointInfo(int x, int y) {
		RegionInfo region = getRegionInfo(x, y);
		// MapPointInfo gets the region plus the original, unscaled x and y.
		return region == null ? null : new MapPointInfo(region, x, y);
	}

	/**
	 * The name of the nearest point at the map's centre, or null.
	 */
	public String MapGetFocusContent() {
		Point2 center = new Point2();
		getCenter(center);
		MapPointInfo info = MapGetMapPointInfo(center.x, center.y);
		if (info == null || info.getPointList().isEmpty())
			return null;
		// The last entry of the point list supplies the name.
		return info.getPointList().get(info.getPointList().size() - 1).m_pName;
	}

	/**
	 * The older 3D renderer (m3d) is not built: the map is always drawn in 2D.
	 */
	public boolean is3D() {
		return false;
	}

	/**
	 * The older map drew a cursor at its centre; this map draws none.
	 */
	public void setShowCursor(boolean show) {
	}

	public void stopAnimation() {
		controller.zoomIn();
	}

	public void setWeatherMode(boolean mode) {
		mapView.setWeatherMode(mode);
		// Weather mode also sets the controller's zoom limit, and switching it off clears that
		// limit.
		controller.setZoomLimited(mode);
	}

	public boolean getWeatherMode() {
		return mapView.getWeatherMode();
	}

	public void startAnimation() {
		controller.zoomOut();
	}

	public boolean isMoving() {
		return controller.canZoomIn();
	}

	public boolean isAnimating() {
		return controller.canZoomOut();
	}

	public void setZoom(int zoom) {
		// Zoom numbers run opposite to the controller's: setZoom(6) sends 12, setZoom(16) sends 2.
		controller.setZoom(18 - zoom);
	}

	public int getZoom() {
		// Returns the controller's own value, not the 18 - zoom form setZoom takes; after
		// setZoom(6) a controller that keeps the value gives 12.
		return controller.getZoom();
	}

	public int getZoomScale() {
		return controller.getScaleMeters();
	}

	public void handleMessage(Message msg) {
		if (mapView != null) {
			// The message goes to mapView.takeSnapshot; nothing happens while mapView is null.
			mapView.takeSnapshot(msg);
		}
	}

	@Deprecated
	public void addBitmap(int x, int y, Bitmap bitmap) {

	}

	@Deprecated
	public void drawToBitmap(int floor, int x, int y, int step, Bitmap bitmap) {

	}

	@Deprecated
	public void addBitmapArea(int incl, int excl, int floor, int x, int y, int step, Bitmap bitmap) {
	}

	public void setShowCar(boolean showCar, float scale) {
		this.mapView.setShowCar(showCar, scale);
	}

	public void setCarPosition(int x, int y, int yaw, int speed) {
		// Position is scaled to engine units; yaw and speed pass through unchanged.
		mapView.setCarPosition((int) (x / 3.6), (int) (y / 3.6), yaw, speed);
	}

	public void addTouchListener(MapOverlay.TouchListener listener) {
		mapView.addTouchListener(listener);
	}

	public void removeTouchListener(MapOverlay.TouchListener listener) {
		mapView.removeTouchListener(listener);
	}

	public int getTileIndex(int lx, int ly) {
		// Returns mapView's traffic status at lx, ly with no 3.6 scaling.
		return mapView.getTrafficStat(lx, ly);
	}

	public void addTileListener(DataListener listener) {
		// Tile listeners are registered on mapView as traffic-data listeners, and value listeners
		// below as city-data listeners.
		mapView.addTrafficDataListener(listener);
	}

	public void removeTileListener(DataListener listener) {
		mapView.removeTrafficDataListener(listener);
	}

	public void addValueListener(OnValueListener listener) {
		mapView.addCityDataListener(listener);
	}

	public void removeValueListener(OnValueListener listener) {
		mapView.removeCityDataListener(listener);
	}

	public int addTrackLine(int[] x, int[] y, short[] type, String info, int minLevel, int maxLevel, int iconIndex,
			int offsetX, int fontColor, int borderColor, boolean visible) {
		// Coordinates reach addLine unscaled, unlike the marker methods that divide by 3.6.
		return userDataMgr.addLine(x, y, type, fontColor, borderColor, visible);
	}

	public int addRouteLine(int[] x, int[] y, short[] type, int itemslen, int level, int[] sublines, int[] subtypes,
			int[] colors, int[] widths, int offsetType, boolean visible) {
		// The point count is x.length, so y must be at least as long as x; addWalkLine and
		// addRoute count points the same way.
		return userDataMgr.addStyledLine(x, y, x.length, sublines, subtypes, colors, widths, offsetType, visible);
	}

	public int updateRouteProgress(int lineId, int bindIndex, int bindX, int bindY, int[] arrowIds) {
		return userDataMgr.editLine(lineId, bindIndex, bindX, bindY, arrowIds);
	}

	public boolean removeOverlay(int itemIndex) {
		return userDataMgr.removeItem(itemIndex);
	}

	public boolean RemoveObj(int itemIndex) {
		return removeOverlay(itemIndex);
	}

	/**
	 * Removes every marker and line that the program added.
	 */
	public void RemoveAllObjs() {
		// Markers are cleared first through releaseUserData, then lines through clearLines.
		releaseUserData();
		clearLines();
	}

	/**
	 * A line through the points (lon/lat arrays), as addTrackLine draws it.
	 */
	public int AddPline(int[] x, int[] y, short[] type, String info, int conf) {
		// Calls addTrackLine with font colour 0, border colour 1000, and the line visible.
		return addTrackLine(x, y, type, info, 0, 0, 0, 0, 0, 1000, true);
	}

	public void clearLines() {
		userDataMgr.release();
	}

	public boolean setCurrentRoute(int routeId) {
		return userDataMgr.setCurrentRoute(routeId);
	}

	/**
	 * Every touch goes to the overlays first, the one drawn last first; one that takes it keeps it
	 * from the map.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		List<Overlay> overlays;
		// The overlay list is copied while holding its lock, so overlays can be added or removed
		// during dispatch without upsetting this loop.
		synchronized (overlayBundle.getOverlays()) {
			overlays = new ArrayList<Overlay>(overlayBundle.getOverlays());
		}
		// Null entries are skipped; if no overlay returns true, the event goes to the normal
		// ViewGroup dispatch and on to the MapView.
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i) != null && overlays.get(i).onTouch(ev, this))
				return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns the bundle's own list; callers iterating it should lock it as dispatchTouchEvent
	 * does.
	 */
	public final List<Overlay> getOverlays() {
		return overlayBundle.getOverlays();
	}

	public boolean addOverlay(Overlay t) {
		return overlayBundle.addOverlay(t);
	}

	public boolean removeOverlay(Overlay t) {
		return overlayBundle.removeOverlay(t);
	}

	public void setTrafficUrl(String data, int valueChanged) {

	}

	public void setTrafInfoStat(boolean hasTrafficInfo) {
		if (mapView != null) {
			mapView.setTraffic(hasTrafficInfo);
		}
	}

	public boolean getTrafInfoStat() {
		return mapView == null ? false : mapView.isTraffic();
	}

	public static HelloMap getInstance() {
		return instance;
	}

	/**
	 * Only setUsrLib sets this; isUserLib reads the field, not the stored preference, so it is
	 * false in a new process until setUsrLib is called.
	 */
	private static boolean userLib = false;

	public static void setUsrLib(Context context, boolean userLib) {
		HelloMap.userLib = userLib;

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("so_is_user", HelloMap.userLib);
		editor.commit();
	}

	public static boolean isUserLib() {
		return userLib;
	}

	public String getDataDir() {
		return dataDir;
	}

	public String getDataVersion() {
		// The three version getters call maperServer without the null check the flow getters make.
		return maperServer.getMapVersion();
	}

	public String getCensorCode() {
		return maperServer.getIconVersion();
	}

	public String getISBNCode() {
		return maperServer.getThemeVersion();
	}

	public void onStatus(int dev, int offline, int errno, int error) {

	}

	private String getInstalledVersion() {
		PackageManager packageManager = context.getPackageManager();
		String version = "";
		try {
			// If the package is not found the stack trace is printed and "" is returned, so
			// shortVersion becomes just "v".
			version = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public int getTileCount(int[] status) {
		return 0;
	}

	public String getPoiAddress(int x, int y, int zoom) {
		return "";
	}

	public String getPoiTel(int x, int y, int zoom) {
		return "";
	}

	public boolean removeOfflineData(int zoom) {
		return maperServer == null ? false : maperServer.removeOfflineData(zoom);
	}

	public boolean decompress(String url, int zoom) {
		return maperServer == null ? false : maperServer.uncompressOfflineData(url, zoom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int count = getChildCount();

		// Children are measured first so their measured sizes are ready for the loop below.
		measureChildren(widthMeasureSpec, heightMeasureSpec);

		int maxWidth = 0;
		int maxHeight = 0;

		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				MapLayoutParams lp = (MapLayoutParams) child.getLayoutParams();
				// Each visible child needs its measured size plus lp.e and lp.f; GONE children
				// take no space. E.g. a 200-wide child with lp.e 50 asks for 250.
				maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + lp.e);
				maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + lp.f);
			}
		}

		maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());
		maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());

		// The largest need, raised to the suggested minimum, is resolved against the parent's
		// spec.
		setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec), resolveSize(maxHeight, heightMeasureSpec));
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();

		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				MapLayoutParams lp = (MapLayoutParams) child.getLayoutParams();
				// When lp.c is 0, the point lp.d goes through toPixel and lp.e, lp.f are added to
				// its pixel; otherwise lp.e and lp.f are the pixel directly.
				if (lp.c == 0) {
					toPixel(lp.d.x, lp.d.y, 0, tempPoint);
					tempPoint.pixelX += lp.e;
					tempPoint.pixelY += lp.f;
				} else {
					tempPoint.pixelX = lp.e;
					tempPoint.pixelY = lp.f;
				}

				int childWidth = child.getMeasuredWidth();
				int childHeight = child.getMeasuredHeight();

				int x = (int) tempPoint.pixelX;
				int y = (int) tempPoint.pixelY;

				int gravity = lp.g;
				// Horizontal gravity moves the anchor: centre takes off half the width, RIGHT
				// takes off width - 1, so a 40-wide child anchored at x 100 spans 61 to 100
				// inclusive; LEFT leaves x as is.
				switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
				case Gravity.CENTER_HORIZONTAL:
					x -= childWidth / 2;
					break;
				case Gravity.RIGHT:
					x -= childWidth - 1;
					break;
				}

				switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
				case Gravity.CENTER_VERTICAL:
					y -= childHeight / 2;
					break;
				case Gravity.BOTTOM:
					// BOTTOM works the same way vertically, putting the child's last row on the
					// anchor.
					y -= childHeight - 1;
					break;
				}

				// Padding is added after gravity, so anchors are measured from the padded origin.
				x += this.getPaddingLeft();
				y += this.getPaddingTop();

				child.layout(x, y, x + childWidth, y + childHeight);
			}
		}
	}

	public boolean setMapMode(NativeMapView.MapMode mode) {
		return userDataMgr.setMapMode(mode);
	}

	public void addIcon(int x, int y, Drawable image, float hAlignUnit, float vAlignUnit, int layerIndex) {
		// addIcon, addPoint and the marker methods divide positions by 3.6; addIconAt and
		// getOverlayAt pass x and y unscaled.
		userDataMgr.showIcon((int) (x / 3.6), (int) (y / 3.6), image, hAlignUnit, vAlignUnit, layerIndex);
	}

	public void addIconAt(int floor, int x, int y, float vAlignUnit, float hAlignUnit, int IdInLayer) {
		userDataMgr.showIconRes(floor, x, y, vAlignUnit, hAlignUnit, IdInLayer);
	}

	public void addPoint(int x, int y, float radius, float red, float blue) {
		userDataMgr.showPoint((int) (x / 3.6), (int) (y / 3.6), radius, red, blue);
	}

	public void addText(String str) {
		userDataMgr.setLabel(str);
	}

	public void pauseUserData() {
		userDataMgr.redraw();
	}

	public void exitNaviMode() {
		userDataMgr.reset();

	}

	public int addIconMarker(int x, int y, String info, Drawable image, float maxZoomLevelUnit, int minZoom, int maxZoom) {
		return userDataMgr.addMarker((int) (x / 3.6), (int) (y / 3.6), info, image, maxZoomLevelUnit, minZoom, maxZoom);
	}

	public int addPoiIconMarker(int floor, int x, int y, String info, Drawable image, float align, int minZoom,
			int maxZoom) {
		return userDataMgr.addMarkerWithId(floor, (int) (x / 3.6), (int) (y / 3.6), info, image, align, minZoom,
				maxZoom);
	}

	public int addResourceMarker(int x, int y, String info, int image, float align, int minZoom, int maxZoom) {
		return userDataMgr.addMarkerRes((int) (x / 3.6), (int) (y / 3.6), info, image, align, minZoom, maxZoom);
	}

	public int addPoiResourceMarker(int floor, int x, int y, String info, int image, float align, int minZoom,
			int maxZoom) {
		return userDataMgr.addMarkerResWithId(floor, (int) (x / 3.6), (int) (y / 3.6), info, image, align, minZoom,
				maxZoom);
	}

	public int moveMarker(int itemIndex, int x, int y, float align) {
		return userDataMgr.updateMarker(itemIndex, (int) (x / 3.6), (int) (y / 3.6), align);
	}

	/**
	 * The older forms of a point: at lon/lat, with a name, shown by a drawable resource or a
	 * drawable; the floor and the point's id are not shown.
	 */
	public int AddPoint(int x, int y, int floor, String name, int image) {
		// These forms pass -1 for minZoom and maxZoom and 0 for align.
		return addResourceMarker(x, y, name, image, 0.0F, -1, -1);
	}

	public int AddPoint(int x, int y, int floor, String name, int image, int id) {
		return AddPoint(x, y, floor, name, image);
	}

	public int AddPoint(int x, int y, int floor, String name, Drawable image) {
		return addIconMarker(x, y, name, image, 0.0F, -1, -1);
	}

	public int AddPoint(int x, int y, int floor, String name, Drawable image, int id) {
		return AddPoint(x, y, floor, name, image);
	}

	public int UpdatePoint(int itemIndex, int x, int y, int floor) {
		// Alignment is passed as 0.
		return moveMarker(itemIndex, x, y, 0.0F);
	}

	public void setLayerMode(int mode) {
		userDataMgr.removeMarker(mode);
	}

	public void releaseUserData() {
		userDataMgr.clear();
	}

	public RemoteRecord getOverlayAt(int x, int y) {
		return userDataMgr.describeAt(x, y);
	}

	public boolean setLayerAlpha(int mode, float align) {
		return userDataMgr.setScale(mode, align);
	}

	public void setTrafficVisible(boolean visible) {
		userDataMgr.setEnabled(visible);
	}

	public void setLayerLevel(int level) {
		userDataMgr.setZoom(level);
	}

	public void setLayerIndex(int index) {
		userDataMgr.setAngle(index);
	}

	public void resetLayers() {
		userDataMgr.reload();
	}

	public int getDistance(int usedId, int size) {
		return userDataMgr.pickId(usedId, size);
	}

	public void setOffset(float x, float y) {
		userDataMgr.setOffset(x, y);
	}

	public void setUpdateMode(int rotation) {
		userDataMgr.setMode(rotation);
	}

	public void setNaviModuleVisible(boolean animation) {
		userDataMgr.setLocked(animation);
	}

	public boolean addDrawable(int itemIndex, Drawable image, int index) {
		return userDataMgr.setMarkerIcon(itemIndex, image, index);
	}

	public void setMultiRouteMode(boolean visible) {
		userDataMgr.setClickable(visible);
	}

	public void setCenterOffset(float x, float y) {
		userDataMgr.setSize(x, y);
	}

	public void setFollowMode(boolean visible) {
		userDataMgr.setVisible(visible);
	}

	public boolean selectRoute(int level) {
		return userDataMgr.isSelected(level);
	}

	public int addWalkLine(int[] x, int[] y, int[] elevatiosn, int itemslen, int type, int payload, int repeatSize,
			int alpha, float level) {
		// The point count comes from x.length here too.
		return userDataMgr.addShape(x, y, x.length, itemslen, type, payload, repeatSize, alpha, level);
	}

	public void removeWalkLine() {
		userDataMgr.pause();
	}

	public void stopTraffic() {
		userDataMgr.resume();
	}

	public void startLayer() {
		userDataMgr.stop();
	}

	public int addRoute(int[] x, int[] y, int[] picId, int itemslen, int pickerslen, int addrItem, int addrItemslen,
			int selectedIndex, int orien, int start, int end, int begin, int begin2, int from, int to, boolean visible,
			float measureWidth, boolean visible2) {

		// The point count is x.length; every other argument passes through in order.
		return userDataMgr.addRoute(x, y, x.length, itemslen, pickerslen, addrItem, addrItemslen, selectedIndex, orien,
				start, end, begin, begin2, from, to, visible, measureWidth, visible2);
	}

	public void stopLayer() {
		userDataMgr.begin();
	}

	public void startRoute() {
		userDataMgr.dispose();
	}

	public void stopRoute() {
		userDataMgr.flush();
	}

	public void updateStyle(int radius, int centerColor, int middleColor, int edgeColor, int centerAlpha,
			int middleAlpha, int edgeAlpha, int rotation, float scale) {

		userDataMgr.updateStyle(radius, centerColor, middleColor, edgeColor, centerAlpha, middleAlpha, edgeAlpha,
				rotation, scale);

	}
}
