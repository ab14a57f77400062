/*
 * Checks HelloMap laid out at 480 by 800 px. It covers conversion between map and screen
 * coordinates and back, a tap hitting a drawn marker, and child views placed by MapLayoutParams.
 * It also covers the weather-mode zoom cap, the static version string, the encoder's degree
 * scaling and the end of the city lookup thread on exit. A class-wide local HTTP server answers
 * the map's data requests. setUp builds a fresh map against that server before each test and lays
 * it out so pixel coordinates have a frame.
 */
package com.evleria.maplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.evleria.maplet.mapex.MapLayoutParams;
import com.evleria.maplet.mapex.MapOverlay;
import com.evleria.maplet.mapex.MapPoint;
import com.evleria.maplet.mapex.OverlayItem;
import com.lanraria.mapqmt.internal.CityLookup;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * The map the map screen shows, with the native renderer shadowed: map and screen coordinates
 * convert both ways, and a marker is found again by a tap on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HelloMapTest {
	/**
	 * Shared by all tests of the class; setUp and aVersionNameWithoutADotIsSentWhole read its port
	 * to build the map's server URLs.
	 */
	private static HttpServer server;
	private HelloMap map;

	/** The map data server the map's threads ask: a session, then the data versions it holds. */
	@BeforeClass
	public static void startServer() throws IOException {
		// Port 0 lets the system pick a free port; the chosen one is read back through getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(body);
				// A path starting with "/Sess" gets a plain "session" body, and every other path
				// gets four version ints followed by a gzip block.
				if (ex.getRequestURI().getPath().startsWith("/Sess")) {
					out.writeBytes("session");
				} else {
					for (int i = 0; i < 4; i++)
						out.writeInt(-1); // no newer data, icon, theme or zoom set
					// The gzip block holds a single int 0. Closing it writes the gzip trailer into
					// body, which must happen before body.size() is read for the header.
					DataOutputStream tiles = new DataOutputStream(new GZIPOutputStream(out));
					tiles.writeInt(0);
					tiles.close();
				}
				// The length is declared up front, so the whole body is built in memory first.
				ex.sendResponseHeaders(200, body.size());
				OutputStream os = ex.getResponseBody();
				os.write(body.toByteArray());
				os.close();
			}
		});
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		// A new map for each test, so zoom, rotation, weather mode, overlays and child views set
		// by one test do not carry into the next.
		map = new HelloMap(app, null, false, url, url, "", 379697357, 116613079, 13, "ua", "mdn");
		// An exact 480 by 800 layout puts the view centre at pixel (240, 400), which the centring
		// assertions use.
		map.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		map.layout(0, 0, 480, 800);
	}

	/**
	 * geoToScreen is overloaded: a MapPoint target receives pixels, and a Point2 target receives
	 * map units back from a MapPoint.
	 */
	private void assertRoundTrip(int x, int y) {
		MapPoint px = new MapPoint();
		map.geoToScreen(new Point2(x, y), px);
		Point2 back = new Point2();
		map.geoToScreen(px, back);
		// HelloMap's units are 3.6 engine units: a round trip is exact to that step
		assertEquals(x, back.x, 4);
		assertEquals(y, back.y, 4);
	}

	@Test
	public void mapAndScreenCoordinatesConvertBothWays() {
		// After setCenter, the centre point maps to the middle pixel (240, 400) within half a
		// pixel.
		map.setCenter(419032000, 143700000);
		MapPoint px = new MapPoint();
		map.geoToScreen(new Point2(419032000, 143700000), px);
		assertEquals(240, px.pixelX, 0.5);
		assertEquals(400, px.pixelY, 0.5);
		Point2 center = new Point2();
		map.getCenter(center);
		assertEquals(419032000, center.x, 4);
		assertEquals(143700000, center.y, 4);

		assertRoundTrip(419100000, 143650000);
		// The round trip must still hold once zoom, rotation and scrolling have all changed the
		// transform.
		map.getController().setZoom(16);
		map.getController().setRotation(30);
		map.getController().scrollBy(25, -40);
		assertRoundTrip(419040000, 143710000);
		// east is right and north is up before any rotation
		map.getController().setRotation(0);
		MapPoint east = new MapPoint(), north = new MapPoint();
		map.getCenter(center);
		// 3600 units is 0.001 degree: a point that far east must lie right of x = 240, and one
		// that far north above y = 400, since screen y grows downward.
		map.geoToScreen(new Point2(center.x + 3600, center.y), east);
		map.geoToScreen(new Point2(center.x, center.y + 3600), north);
		assertEquals(true, east.pixelX > 240 && north.pixelY < 400);
	}

	@Test
	public void aMarkerIsFoundByATapOnIt() {
		// Each tap reaches the listener, with a null item when no marker is hit.
		final List<OverlayItem> tapped = new ArrayList<OverlayItem>();
		map.addTouchListener(new MapOverlay.TouchListener() {
			public void onTouch(OverlayItem item, MotionEvent event) {
				tapped.add(item);
			}
		});
		// The map's first overlay is the MarkerOverlay that takes markers.
		MarkerOverlay markers = (MarkerOverlay) map.getOverlays().get(0);
		Drawable icon = new ColorDrawable(0xFFFF0000);
		// Bounds from -12 to 12 and -32 to 0 put the icon's bottom centre on the point, so 10 px
		// above the point lies inside the icon.
		icon.setBounds(-12, -32, 12, 0);
		markers.addItem(419050000, 143690000, (short) 0, 7, "加油站", icon);
		MapPoint px = new MapPoint();
		map.geoToScreen(new Point2(419050000, 143690000), px);
		// only markers drawn in the last pass can be hit
		tap(map, px.pixelX, px.pixelY - 10);
		// Drawing records which markers were drawn. The tap before this call gets null, and the
		// same tap after it hits the marker.
		map.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		tap(map, px.pixelX, px.pixelY - 10);
		// Far from the marker, so the listener receives null again.
		tap(map, 5, 5);
		assertEquals(3, tapped.size());
		assertNull(tapped.get(0));
		assertEquals("加油站", tapped.get(1).name);
		assertEquals(7, tapped.get(1).id);
		assertNull(tapped.get(2));
	}

	@Test
	public void aViewPlacedAtAMapPointSitsOnItsPixel() {
		Point2 geo = new Point2(419050000, 143690000);
		View bubble = new View(map.getContext()), corner = new View(map.getContext());
		// anchored by its bottom centre, 10 px above the point
		map.addView(bubble, new MapLayoutParams(40, 20, geo, 0, -10, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		// A fixed pixel position at top-right gravity: the right edge is inclusive at x = 450, so
		// left = 450 - 30 + 1 = 421.
		map.addView(corner, new MapLayoutParams(30, 30, 450, 0, Gravity.TOP | Gravity.RIGHT));
		// Children added after the first layout get positions only from a new measure and layout
		// pass.
		map.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		map.layout(0, 0, 480, 800);
		MapPoint px = new MapPoint();
		map.geoToScreen(geo, px);
		// A 40 px wide view centred on the point: left is pixelX - 20.
		assertEquals((int) px.pixelX - 20, bubble.getLeft());
		// getBottom is exclusive, so bottom - 1 is the last row, which sits 10 px above the
		// point's pixel.
		assertEquals((int) px.pixelY - 10, bubble.getBottom() - 1);
		assertEquals(421, corner.getLeft());
		assertEquals(0, corner.getTop());
	}

	@Test
	public void weatherModeKeepsTheZoomBetween3And9() {
		map.setWeatherMode(true);
		// In weather mode a zoom of 12 is clamped to 9. zoomIn then stays at 9 and canZoomIn
		// reports false, and once the mode is off zoomIn goes to 10.
		map.getController().setZoom(12);
		assertEquals(9, map.getZoom());
		map.getController().zoomIn();
		assertEquals(9, map.getZoom());
		assertEquals(false, map.getController().canZoomIn());
		map.setWeatherMode(false);
		map.getController().zoomIn();
		assertEquals(10, map.getZoom());
	}

	@Test
	public void aVersionNameWithoutADotIsSentWhole() {
		Application app = RuntimeEnvironment.getApplication();
		// A version name with no dot; building a map sets the static shortVersion from it as "v"
		// plus the whole name.
		org.robolectric.Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2";
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		new HelloMap(app, null, false, url, url, "", 379697357, 116613079, 13, "ua", "mdn");
		assertEquals("v2", HelloMap.shortVersion);
	}

	@Test
	public void withoutTheEncoderLibraryAFixIsScaledAndNoLicencePasses() {
		android.location.Location fix = new android.location.Location("gps");
		fix.setLongitude(116.5);
		fix.setLatitude(39.75);
		// The fix in degrees is scaled by 3600000: 116.5 becomes 419400000 and 39.75 becomes
		// 143100000.
		Point2 p = new com.evleria.gisencoder.gisencoder().toGeoPoint(fix, null);
		assertEquals(419400000, p.x);
		assertEquals(143100000, p.y);
		assertEquals(false, new com.evleria.gisencoder.gisencoder().checkLicense("user", "key"));
	}

	@Test
	public void anExitedMapEndsItsCityLookupThread() throws InterruptedException {
		// Counts live CityLookup threads before exit, so the test only needs one of them to end.
		int before = cityLookups();
		map.exitMap();
		// The thread ends on its own after exitMap; this polls up to 100 times at 10 ms, about a
		// second.
		for (int i = 0; i < 100 && cityLookups() == before; i++)
			Thread.sleep(10);
		assertEquals(before - 1, cityLookups());
	}

	private static int cityLookups() {
		int n = 0;
		// Matching the "CityLookup$" prefix counts only threads whose class is nested in or
		// anonymous within CityLookup.
		for (Thread t : Thread.getAllStackTraces().keySet())
			n += t.isAlive() && t.getClass().getName().startsWith(CityLookup.class.getName() + "$") ? 1 : 0;
		return n;
	}

	private static void tap(View v, float x, float y) {
		// Down and up at the same point 50 ms apart make a tap, not a drag. Idling the main looper
		// for up to a second then runs the click handling posted by the map.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
	}
}
