package com.evleria.navi.dataprocessing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evleria.NaviManager;
import com.evleria.navi.VNInterface;
import com.evleria.navi.config.NaviConfigInterface;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.InternalParamterPass;
import com.evleria.navi.sim.PointGener;
import com.evleria.navi.walk.WalkDataParse;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The rules of the merged VNaviDataManager: outcome codes, status bits, re-plan and off-route. */
@RunWith(RobolectricTestRunner.class)
public class VNaviDataManagerTest {
	private static final int M = 32; // about one metre of latitude in 1/1000 arc-seconds
	private final List<Integer> outcomes = Collections.synchronizedList(new ArrayList<Integer>());
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public boolean sendMessageAtTime(Message msg, long when) {
			if (msg.what == 1280) {
				outcomes.add(msg.arg1);
			}
			return true;
		}
	};
	private VNaviDataManager mgr;
	private final GemoPoint from = new GemoPoint(419040000, 143640000);

	@Before
	public void setUp() {
		mgr = new VNaviDataManager("4.6");
		mgr.setNavi_Handler(handler);
	}

	private void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
	}

	/** Missing or unset ends and a request while one is pending give 3; ends 50 m or closer give 2. */
	@Test
	public void badInputAndTooCloseEnds() {
		GemoPoint unset = new GemoPoint(from);
		unset.m_ierrorCode = GemoPoint.POINT_ERROR_CODE_0;
		mgr.LoadNaviData(null, from, 0);
		mgr.LoadNaviData(from, unset, 0);
		mgr.LoadNaviData(from, new GemoPoint(from.x, from.y + 40 * M), 0);
		mgr.LoadNaviData(from, new GemoPoint(from), 0);
		mgr.loadWalkData(from, new GemoPoint(from.x, from.y + 20 * M), 0);
		mgr.m_stopLoadroute = true;
		mgr.LoadNaviData(from, new GemoPoint(from.x, from.y + 3000 * M), 0);
		assertEquals("[3, 3, 2, 2, 2, 3]", outcomes.toString());
	}

	/** A device with no mobile radio (Wi-Fi only, Wi-Fi off): the plan ends with "no network", 4. */
	@Test
	public void wifiOnlyDeviceWithoutNetwork() {
		offline();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		mgr.LoadNaviData(from, new GemoPoint(from.x, from.y + 3000 * M), 0);
		assertEquals("[4]", outcomes.toString());
	}

	/** A first plan resets the re-plan count; with the re-plan bit 0x100 set each plan adds one. */
	@Test
	public void replanBitCountsAttempts() {
		offline();
		GemoPoint to = new GemoPoint(from.x, from.y + 3000 * M);
		mgr.m_nRenvNum = 5;
		mgr.LoadNaviData(from, to, 0);
		assertEquals(0, mgr.m_nRenvNum);
		mgr.m_nStatus = 0x100;
		mgr.LoadNaviData(from, to, 0);
		mgr.LoadNaviData(from, to, 0);
		assertEquals(2, mgr.m_nRenvNum);
		assertEquals("no network: 4 each time", "[4, 4, 4]", outcomes.toString());
	}

	/** A failed request clears the request bit 4 only when it is set and frees the loader for the next one. */
	@Test
	public void statusBitsClearOnlyWhenSet() {
		mgr.m_nStatus = 0x100 | 4 | 1;
		mgr.m_stopLoadroute = true;
		mgr.handleMessage(1, null);
		assertEquals(0x101, mgr.m_nStatus);
		mgr.handleMessage(5, null);
		assertEquals(0x101, mgr.m_nStatus);
		mgr.m_nStatus = 0;
		offline();
		mgr.LoadNaviData(from, new GemoPoint(from.x, from.y + 3000 * M), 0);
		assertEquals("[4]", outcomes.toString());
	}

	/** Walking off the route: the third failed match in a row sets the off-route bit 0x40 (not while simulating). */
	@Test
	public void thirdFailedMatchSetsOffRoute() throws Exception {
		String json = "{\"routes\":[{\"distance\":300,\"time\":240000,\"coords\":[" + from.x + "," + from.y + ","
				+ from.x + "," + (from.y + 300 * M) + "],\"sections\":[{\"dir\":1,\"start\":0,\"end\":1,"
				+ "\"distance\":300,\"time\":240000}]}]}";
		for (int mode : new int[] { 1024, 512 }) {
			mgr.m_nStatus = 0;
			mgr.m_nCountFailed = 0;
			mgr.m_nMode = mode;
			mgr.m_poDataManager.walkManager = new WalkDataParse().parseJSON(json.getBytes("UTF-8"), 4.6);
			mgr.m_poVNaviReqInfo.m_Coordinate1 = new GemoPoint(from);
			for (int i = 1; i <= 3; i++) {
				GemoPoint off = new GemoPoint(from.x + 12000, from.y + 50 * i * M);
				off.m_Speed = 1;
				mgr.SetCurrentWalkPos(off);
			}
			assertEquals("mode " + mode, mode == 512 ? 0x40 : 0, mgr.m_nStatus & 0x40);
		}
	}

	/** The walk simulation runs out: once it stands on the last point the next point is null, which ends it. */
	@Test
	public void simulatedWalkRunsOut() throws Exception {
		String json = "{\"routes\":[{\"distance\":300,\"time\":240000,\"coords\":[" + from.x + "," + from.y + ","
				+ from.x + "," + (from.y + 300 * M) + "],\"sections\":[{\"dir\":1,\"start\":0,\"end\":1,"
				+ "\"distance\":300,\"time\":240000}]}]}";
		PointGener sim = new PointGener(new WalkDataParse().parseJSON(json.getBytes("UTF-8"), 4.6).walkRoutes.get(0));
		sim.PointGenerSetStep(70); // 300 m is no whole number of steps
		int steps = 0;
		while (sim.PointGenerGetNextPoint(1024) != null && steps < 100) {
			steps++;
		}
		assertEquals("four steps and the last point", 5, steps);
	}

	/** The route server's short error answer: outcome 3 with its code kept, and the request bit 4 cleared. */
	@Test
	public void serverErrorAnswerEndsTheRequest() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/VNavi4WD", ex -> {
			ex.getRequestBody().readAllBytes();
			ex.sendResponseHeaders(200, 0);
			OutputStream out = new GZIPOutputStream(ex.getResponseBody());
			out.write("ERROR:80012".getBytes("UTF-8"));
			out.close();
		});
		server.start();
		VNInterface vn = NaviManager.getInstance().getNaviInterface();
		NaviConfigInterface.getInterface().putURL(NaviConfigInterface.URLConfig.NaviURL,
				"http://127.0.0.1:" + server.getAddress().getPort() + "/VNavi4WD");
		vn.setNavi_Handler(handler);
		vn.VNInterfaceLoadNaviData(16, from, new GemoPoint(from.x, from.y + 3000 * M));
		for (int i = 0; i < 200 && outcomes.size() < 2; i++) {
			Thread.sleep(50);
		}
		server.stop(0);
		assertEquals("[0, 3]", outcomes.toString());
		assertEquals(80012, InternalParamterPass.getInstance().GetPathFinderErrorCode());
		assertEquals(0, vn.VNInterfaceGetVNStatus() & 4);
	}
}
