/*
 * Runs the map screen under Robolectric against a local HTTP server that returns a gzipped walk
 * route as JSON, then starts a walk simulation along it. The main looper is stepped in 100 ms
 * slices, and each time the texts of all visible views are collected, until the panel shows the
 * east heading. The first panel with a distance must face north, and the last must face east with
 * less distance than both 300 and the first. Voice prompts are read back from the "hm" log tag and
 * checked for the start announcement and a right turn. Teardown stops the server, the guidance,
 * the state bit and the calculating flag.
 */
package com.evleria.navi;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.base.map.MapActivity;
import com.evleria.base.map.MapNaviState;
import com.evleria.navi.config.NaviConfigInterface;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.pubobj.PoiBase;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import unnamed.AppState;

/**
 * Simulated walking guidance on the map screen: the route comes from a local walk route server
 * (300 m north, a right turn, 300 m east); the simulation walks its points, the guidance panel
 * follows and the turn is announced.
 */
@RunWith(RobolectricTestRunner.class)
public class WalkGuidanceTest {
	/**
	 * The route runs from (X, Y) to the corner (X, Y + N), then to the end (X + E, Y + N).
	 */
	private static final int X = 419040000, Y = 143640000, N = 9720, E = 12650; // 300 m each way
	private HttpServer server;

	@After
	public void stop() {
		server.stop(0);
		NaviManager.getInstance().getNaviInterface().VNInterfaceStopVN();
		MapNaviState.clearState(1073741824L);
		NaviManager.getInstance().getMapController().setCalculating(false); // the guidance view ends with the guidance, as at arrival
	}

	@Test
	public void simulatedWalkFollowsTheRouteAndAnnouncesTheTurn() throws Exception {
		// The three points are split at index 1 into two sections of 300 m and 240000 ms each,
		// which add up to the route's 600 m and 480000 ms.
		final String json = "{\"routes\":[{\"distance\":600,\"time\":480000,\"coords\":[" + X + "," + Y + ","
				+ X + "," + (Y + N) + "," + (X + E) + "," + (Y + N) + "],\"sections\":["
				+ "{\"dir\":3,\"start\":0,\"end\":1,\"distance\":300,\"time\":240000,\"from\":\"北路\",\"to\":\"东路\"},"
				+ "{\"dir\":1,\"start\":1,\"end\":2,\"distance\":300,\"time\":240000,\"from\":\"东路\"}]}]}";
		// Port 0 lets the system pick a free port, which is read back for the walk URL below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/walk", ex -> {
			ex.getRequestBody().readAllBytes();
			// Length 0 means a chunked body, which ends when the gzip stream is closed.
			ex.sendResponseHeaders(200, 0);
			OutputStream out = new GZIPOutputStream(ex.getResponseBody());
			out.write(json.getBytes("UTF-8"));
			out.close();
		});
		server.start();
		ShadowMediaPlayer.setMediaInfoProvider(clip -> new ShadowMediaPlayer.MediaInfo(500, 0)); // the prompts play: the voice is there from the start
		MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
		// Runs the work posted during setup before guidance starts.
		ShadowLooper.idleMainLooper();
		VNInterface vn = NaviManager.getInstance().getNaviInterface();
		NaviConfigInterface.getInterface().putURL(NaviConfigInterface.URLConfig.NaviWalkURL,
				"http://127.0.0.1:" + server.getAddress().getPort() + "/walk");
		AppState.searchPoi = new PoiBase("起点", null, null, X, Y);
		AppState.destPoi = new PoiBase("终点", null, null, X + E, Y + N);
		MapNaviState.setState(1073741824L); // walk simulation, as the map screen asks for it
		vn.setNavi_Handler(activity.getMapHandler());
		assertTrue(vn.VNInterfaceLoadWalkData(new GemoPoint(X, Y), new GemoPoint(X + E, Y + N), 1073741824));
		// The route is fetched off the main thread, so this waits up to 200 × 50 ms = 10 s for the
		// parsed path.
		for (int i = 0; i < 200 && vn.VNInterfaceGetWalkNaviPath() == null; i++) {
			Thread.sleep(50);
		}
		String first = null, shown = "";
		// Allows at most 300 × 100 ms = 30 s of looper time.
		for (int t = 0; t < 300 && !shown.contains("当前面向 : 东"); t++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			StringBuilder b = new StringBuilder();
			texts(activity.getWindow().getDecorView(), b);
			shown = b.toString();
			// Keeps the first snapshot that shows a distance, which is the panel as guidance
			// begins.
			first = first == null && shown.contains("距离 : ") ? shown : first;
		}
		assertTrue("guidance panel at the start: " + first, first != null && first.contains("当前面向 : 北"));
		assertTrue("past the corner, heading east with less left: " + shown, shown.contains("当前面向 : 东")
				&& distance(shown) < 300 && distance(shown) < distance(first));
		StringBuilder said = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("hm")) {
			// Keeps only entries with the 4-character prefix, drops the prefix and joins the
			// prompts with '|'.
			said.append(item.msg.startsWith("组拼后：") ? item.msg.substring(4) + "|" : "");
		}
		assertTrue("the start and the right turn ahead: " + said, said.toString().startsWith("步行导航开始,全程约六百米")
				&& said.toString().matches(".*\\|[^|]*(米后|即将),?右转,\\|.*"));
	}

	private static int distance(String shown) {
		// (?s) lets .* span line breaks. If the label is absent, the whole text is left and
		// parseInt throws.
		return Integer.parseInt(shown.replaceAll("(?s).*距离 : (\\d+)米.*", "$1"));
	}

	/**
	 * Walks the tree depth-first and skips any invisible view along with its whole subtree.
	 */
	private static void texts(View v, StringBuilder b) {
		if (v.getVisibility() == View.VISIBLE) {
			if (v instanceof TextView) {
				b.append(((TextView) v).getText()).append('|');
			}
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}
}
