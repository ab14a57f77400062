package com.evleria.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evleria.NaviManager;
import com.evleria.navi.config.NaviConfigInterface;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.NaviInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Walking guidance as the map screen runs it: the route is asked of a local walk route server
 * (300 m north, a right turn, 300 m east), then simulated guidance walks the points.
 */
@RunWith(RobolectricTestRunner.class)
public class WalkGuidanceTest {
	private static final int X = 419040000, Y = 143640000, N = 9720, E = 12650; // 300 m each way
	private HttpServer server;

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void simulatedWalkFollowsTheRouteAndAnnouncesTheTurn() throws Exception {
		final String json = "{\"routes\":[{\"distance\":600,\"time\":480000,\"coords\":[" + X + "," + Y + ","
				+ X + "," + (Y + N) + "," + (X + E) + "," + (Y + N) + "],\"sections\":["
				+ "{\"dir\":3,\"start\":0,\"end\":1,\"distance\":300,\"time\":240000,\"from\":\"北路\",\"to\":\"东路\"},"
				+ "{\"dir\":1,\"start\":1,\"end\":2,\"distance\":300,\"time\":240000,\"from\":\"东路\"}]}]}";
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/walk", ex -> {
			ex.getRequestBody().readAllBytes();
			ex.sendResponseHeaders(200, 0);
			OutputStream out = new GZIPOutputStream(ex.getResponseBody());
			out.write(json.getBytes("UTF-8"));
			out.close();
		});
		server.start();
		VNInterface vn = NaviManager.getInstance().getNaviInterface();
		NaviConfigInterface.getInterface().putURL(NaviConfigInterface.URLConfig.NaviWalkURL,
				"http://127.0.0.1:" + server.getAddress().getPort() + "/walk");
		final List<Message> got = Collections.synchronizedList(new ArrayList<Message>());
		vn.setNavi_Handler(new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long when) {
				got.add(Message.obtain(msg));
				return true;
			}
		});
		GemoPoint from = new GemoPoint(X, Y), to = new GemoPoint(X + E, Y + N);
		assertTrue(vn.VNInterfaceLoadWalkData(from, to, 536870912));
		for (int i = 0; i < 200 && !has(got, 1280, 1); i++) {
			Thread.sleep(50);
		}
		assertTrue("route ready: " + got, has(got, 1280, 1));
		assertEquals(3, vn.VNInterfaceGetWalkNaviPath().getCoordList().size());

		vn.VNInterfaceSetVNMode(1024);
		vn.VNInterfaceSatartWalkNavi();
		List<Integer> icons = new ArrayList<Integer>();
		GemoPoint pos = null;
		for (int t = 0; t < 600 && icons.size() < 2; t++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			NaviInfo info = vn.VNInterfaceGetNaviInfo();
			if (info != null && (icons.isEmpty() || icons.get(icons.size() - 1) != info.m_nID)) {
				icons.add((int) info.m_nID);
			}
			pos = vn.VNInterfaceGetBindPos();
		}
		StringBuilder said = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("hm")) {
			said.append(item.msg.startsWith("组拼后：") ? item.msg.substring(4) + "|" : "");
		}
		assertEquals("the right turn at the corner, then the arrival", "[3, 15]", icons.subList(0, 2).toString());
		assertTrue("walked up the first leg to the corner: " + pos.y, pos.y == Y + N);
		assertTrue(said.toString(), said.toString().startsWith("步行导航开始,全程约六百米"));
		assertTrue(said.toString(), said.toString().matches(".*\\|[^|]+米后,?右转,\\|.*") && said.toString().contains("|即将右转,|"));
	}

	private static boolean has(List<Message> got, int what, int arg1) {
		synchronized (got) {
			for (Message m : got) {
				if (m.what == what && m.arg1 == arg1) {
					return true;
				}
			}
		}
		return false;
	}
}
