package com.evleria.navi;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.base.map.MapActivity;
import com.evleria.base.map.MapNaviState;
import com.evleria.navi.config.NaviConfigInterface;
import com.evleria.pubobj.PoiBase;
import com.evleria.stubs.ShadowTTSEngine;
import com.evleria.tools.DesCrypto;
import com.evleria.tts.TtsManager;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import unnamed.AppState;
import unnamed.EventLogger;
import unnamed.LogRecord;

/**
 * Simulated driving guidance on the map screen: the route server on 127.0.0.1 answers with a binary
 * route (a path link block and its merge block: 300 m north, a right turn, 300 m east)
 * that RouteDataManager reads; the simulation drives along it past the turn to the end, the guidance
 * follows and the prompts reach the speech engine's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveGuidanceTest {
	public static final int X = 419040000, Y = 143640000, N = 9720, E = 12650; // 300 m each way
	private HttpServer server;

	/** Little-endian writer of the route format. */
	public static class Out extends ByteArrayOutputStream {
		public Out b(int v) { write(v); return this; }
		public Out s(int v) { return b(v).b(v >> 8); }
		public Out i(int v) { return s(v).s(v >> 16); }
		public Out str8(String t) { byte[] u = t.getBytes(java.nio.charset.StandardCharsets.UTF_8); b(u.length); write(u, 0, u.length); return this; }
		public Out str16(String t) { byte[] u = t.getBytes(java.nio.charset.StandardCharsets.UTF_8); s(u.length); write(u, 0, u.length); return this; }
	}

	/** The answer header up to the error code; code 0 goes on with detail, type and one line. */
	public static Out header(int code) {
		return new Out().i(0).str16("4.6").i(0).i(0).i(0).i(0).str16("s1").s(0).s(code);
	}

	/** One route of the merge block: points, time, icon, its sounds, a shown flag and no names. */
	public static void route(Out o, int from, int to, int icon, String... sounds) {
		o.i(from).i(to).i(240000).s(icon).s(0).s(0).b(1).i(0).b(0).b(0).b(0).i(0).b(0).b(sounds.length);
		for (String s : sounds) {
			o.str8(s);
		}
		o.b(1).b(0);
	}

	public static byte[] driveRoute() {
		Out o = header(0).str16("").str16("1").b(1);
		o.i(1).b(0).b(1).str16("推荐").b(2);
		o.b(1).s(1).i(X).i(Y).s(3).i(0).i(0).i(0).i(N).i(E).i(0).b(0); // path link: 3 points
		o.b(0xC).i(600).s(1).s(0).i(0).i(0).s(0).i(0).s(0).s(0).s(0).s(0); // merge block, one sub-route
		o.b(0).s(0).b(0).s(2).i(0).i(2).i(600);
		route(o, 0, 1, 3, "46");
		route(o, 1, 3, 1, "14"); // the last route ends one past its last point, as VNaviData reads it
		return o.toByteArray();
	}

	@After
	public void stop() {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the last prompt plays to its end
		ShadowTTSEngine.reset();
		if (server != null) {
			server.stop(0);
		}
		NaviManager.getInstance().getNaviInterface().VNInterfaceStopVN();
		// stopping guidance leaves an arrival prompt playing; one handed over late in the idle above would
		// never reach its end on the looper and keep the shared speech player busy for the next tests
		TtsManager.getInstance().stop();
		MapNaviState.clearState(128L);
		NaviManager.getInstance().getMapController().setCalculating(false); // the guidance view ends with the guidance, as at arrival
	}

	@Test
	public void simulatedDriveGoesPastTheTurnAndAnnouncesIt() throws Exception {
		final byte[] answer = driveRoute();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/VNavi4WD", ex -> {
			ex.getRequestBody().readAllBytes();
			ex.sendResponseHeaders(200, 0);
			OutputStream out = new GZIPOutputStream(ex.getResponseBody());
			out.write(answer);
			out.close();
		});
		server.start();
		ShadowTTSEngine.reset();
		ShadowMediaPlayer.setMediaInfoProvider(clip -> new ShadowMediaPlayer.MediaInfo(500, 0));
		MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		NaviConfigInterface.getInterface().putURL(NaviConfigInterface.URLConfig.NaviURL,
				"http://127.0.0.1:" + server.getAddress().getPort() + "/VNavi4WD");
		AppState.searchPoi = new PoiBase("起点", null, null, X, Y);
		AppState.destPoi = new PoiBase("终点", null, null, X + E, Y + N);
		MapNaviState.setState(128L); // drive simulation, as the map screen asks for it
		// as the map screen starts a simulation (MapPanelBubble_SingleLine, result 521): the voice check, whose answer loads the route
		NaviManager.getInstance().setTtsHandler(activity.getMapHandler());
		NaviManager.getInstance().getTtsEngine().checkSound(NaviManager.getInstance().resolveTtsPath(), NaviManager.getInstance().getTtsResourceName());
		int[] first = null, now = null, beforeTurn = null;
		for (int t = 0; t < 500 && !ShadowTTSEngine.spoken().contains("到达目的地,"); t++) {
			Thread.sleep(20); // the route comes from the server in real time; the simulation steps with the looper
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			StringBuilder b = new StringBuilder();
			texts(activity.getWindow().getDecorView(), b);
			Matcher m = Pattern.compile("当前：[^|]*\\|(\\d+)米\\|([^|]*)\\|(\\d+)米").matcher(b);
			now = m.find() ? new int[] { Integer.parseInt(m.group(1)), Integer.parseInt(m.group(3)), m.group(2).equals("目的地") ? 1 : 0 } : now;
			first = first == null ? now : first;
			beforeTurn = now != null && now[2] == 0 && now[0] <= 100 ? now : beforeTurn;
		}
		assertTrue("guidance panel at the start: to the turn and in all", first != null && first[0] <= 300
				&& first[0] > 250 && first[1] <= 600 && first[1] > 550);
		assertTrue("closer to the turn, less left", beforeTurn != null && Math.abs(first[1] - beforeTurn[1] - (first[0] - beforeTurn[0])) <= 5);
		assertTrue("past the turn the destination is next", now[2] == 1 && now[0] == now[1] && now[1] < 300);
		List<String> said = ShadowTTSEngine.spoken();
		assertTrue(said.toString(), said.indexOf("二百米后,右转,") >= 0 && said.indexOf("二百米后,右转,") < said.indexOf("右转,")
				&& said.indexOf("右转,") < said.indexOf("到达目的地,"));
	}

	@Test
	public void theRecordOfAGuidanceLeftForFeedbackNamesTheStartAndTheDestination() throws Exception {
		Robolectric.buildActivity(MapActivity.class).setup();
		NaviManager.getInstance().getMapController().setStartEnd(new PoiBase("起点", null, null, X, Y),
				new PoiBase("终点", null, null, X + E, Y + N));
		NaviEngineDialog.setLogStrBuffer(0);
		String logged = lastLogged(3100001);
		assertTrue(logged, logged.startsWith("0###" + X + "###" + Y + "###" + (X + E) + "###" + (Y + N) + "###"));
	}

	/** The data of the last record logged with this event code, decrypted. */
	public static String lastLogged(int code) throws Exception {
		String logged = null;
		for (LogRecord record : new EventLogger().loadRecords()) {
			logged = record.toString().startsWith(code + ",") ? DesCrypto.decryptWithDefaultKey(record.getData()) : logged;
		}
		return logged;
	}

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
