package com.evleria.enavi.Act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.map.MapActivity;
import com.evleria.base.map.MapNaviState;
import com.evleria.base.map.RouteMapState;
import com.evleria.bus.BusQueryThread;
import com.evleria.navi.config.NaviConfigInterface;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.pubobj.PoiBase;
import com.evleria.pubobj.RouteInfo;
import com.evleria.stubs.AccountHandlers;
import com.evleria.stubs.Host;
import com.evleria.stubs.ShadowTTSEngine;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.tts.TtsManager;
import com.evleria.navi.routebook.RouteBookInfo;
import com.evleria.navi.routebook.RouteBookSum;
import com.evleria.navi.routebook.RouteBookSumInfo;
import com.evleria.widget.RouteBookAdapter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import unnamed.AppState;

/**
 * Route planning as the map screen opens it (a car route, ends that coincide, the plan panel and guidance started from it)
 * and the reading of bus plans.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteJobsTest {
	private static final PoiBase START = new PoiBase("天安门", "", 419040000, 143640000);
	private static final PoiBase END = new PoiBase("西单", "", 418950000, 143658000);
	// two places of the place data (stubs/data/place/places.txt)
	private static final PoiBase SQUARE = new PoiBase("天安门广场", "", 419031000, 143651880); // 116.3975, 39.9033
	private static final PoiBase BANK = new PoiBase("中国银行西单支行", "", 418946400, 143679600); // 116.3740, 39.9110
	private static final PoiBase HOTEL = new PoiBase("北京饭店", "", 419076000, 143672400); // 116.4100, 39.9090
	private static final PoiBase STORE = new PoiBase("王府井百货大楼", "", 419078880, 143686080); // 116.4108, 39.9128
	private HttpServer server;
	private final List<String> asked = new CopyOnWriteArrayList<String>();
	private String answer = "";
	private byte[] bytes;

	/** A server on 127.0.0.1 (port 0: a free one) that records each request and gives answer; returns its address. */
	private String serve() throws Exception {
		return serve(0);
	}

	private String serve(int port) throws Exception {
		for (int i = 0; server == null; i++) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			} catch (java.net.BindException busy) {
				if (i == 600) throw busy;
				Thread.sleep(100);
			}
		}
		server.createContext("/", ex -> {
			asked.add(ex.getRequestURI().toString());
			ex.getRequestBody().readAllBytes();
			byte[] b = bytes != null ? bytes : answer.getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			OutputStream o = ex.getResponseBody();
			o.write(b);
			o.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		if (server != null) server.stop(0);
		Host.stop();
	}

	/** RouteActivity opens from the map screen, and start and end are picked in its form. */
	static RouteActivity pickRoute(PoiBase start, PoiBase end) throws Exception {
		Activity map = com.evleria.start.Launch.startMap();
		Intent open = new Intent(map, RouteActivity.class).putExtra("isMyPos", false);
		RouteActivity act = Robolectric.buildActivity(RouteActivity.class, open).setup().get();
		ShadowActivity shadow = Shadows.shadowOf(act);
		act.findViewById(R.id.start_layout).performClick();
		shadow.receiveResult(shadow.getNextStartedActivity(), 259, new Intent().putExtra("poi", start));
		act.findViewById(R.id.end_layout).performClick();
		shadow.receiveResult(shadow.getNextStartedActivity(), 259, new Intent().putExtra("poi", end));
		return act;
	}

	/** A car route planned on the route screen through the stand-in route server, shown on the map screen that lives. */
	private MapActivity planOnTheMap(PoiBase start, PoiBase end) throws Exception {
		Host.start();
		RouteActivity act = pickRoute(start, end);
		// the address the program sets when its guidance engine starts (an earlier test may have pointed it elsewhere)
		NaviConfigInterface.getInterface().putURL(NaviConfigInterface.URLConfig.NaviURL, ServerUrls.getInstance().getRouteServer() + "/VNavi4WD");
		act.findViewById(R.id.selfdrive).performClick();
		await(() -> Shadows.shadowOf(act).peekNextStartedActivity() != null);
		MapActivity map = NaviManager.getInstance().getMapActivity();
		// Android hands it to the map screen that lives (singleTask), in its onNewIntent
		ReflectionHelpers.callInstanceMethod(map, "onNewIntent", ClassParameter.from(Intent.class, Shadows.shadowOf(act).getNextStartedActivity()));
		ShadowLooper.idleMainLooper();
		return map;
	}

	/** The texts that the screen shows, each followed by '|'. */
	private static String shown(View v) {
		StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
		for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			sb.append(shown(((ViewGroup) v).getChildAt(i)));
		return v.getVisibility() == View.VISIBLE ? sb.toString() : "";
	}

	/** The view of that id that the screen shows (a hidden panel may hold another). */
	private static View shownView(View v, int id) {
		if (v.getVisibility() != View.VISIBLE || v.getId() == id) return v.getVisibility() == View.VISIBLE ? v : null;
		View found = null;
		for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			found = shownView(((ViewGroup) v).getChildAt(i), id);
		return found;
	}

	private static void await(java.util.function.BooleanSupplier done) throws Exception {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
	}

	private static String texts(View v) {
		if (v instanceof TextView) return ((TextView) v).getText() + " ";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** A route answer as the program asks for it (gzip): one line, its path and the manoeuvres along it. */
	private static byte[] routeAnswer() throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		java.util.zip.GZIPOutputStream z = new java.util.zip.GZIPOutputStream(out);
		z.write(com.evleria.navi.DriveGuidanceTest.driveRoute());
		z.close();
		return out.toByteArray();
	}

	@Test
	public void carRouteIsAskedOfTheRouteServerAndReachesTheMap() throws Exception {
		String url = serve() + "/VNavi4WD";
		bytes = routeAnswer();
		RouteActivity act = pickRoute(START, END);
		NaviConfigInterface.getInterface().putURL(NaviConfigInterface.URLConfig.NaviURL, url);
		act.findViewById(R.id.selfdrive).performClick();
		await(() -> Shadows.shadowOf(act).peekNextStartedActivity() != null);
		assertTrue(asked.toString(), asked.contains("/VNavi4WD"));
		assertEquals(MapActivity.class.getName(), Shadows.shadowOf(act).peekNextStartedActivity().getComponent().getClassName());
		RouteMapState route = NaviManager.getInstance().getMapController();
		assertEquals("天安门", route.getStartPoi().name);
		assertEquals("西单", route.getEndPoi().name);
		assertTrue(route.isPending());
	}

	@Test
	public void thePlanPanelShowsTheRouteAndListsItsTurns() throws Exception {
		MapActivity map = planOnTheMap(SQUARE, BANK);
		String page = shown(map.getWindow().getDecorView());
		assertTrue(page, page.contains("|天安门广场--中国银行西单支行|推荐:|2.9km  5分钟|"));
		map.findViewById(R.id.ly_detail).performClick(); // the route's page opens the list of its turns
		ShadowLooper.idleMainLooper();
		String list = shown(map.getWindow().getDecorView());
		// north along 南北池子大街 (855 m), left turn, west along 长安街 to the bank (2003 m)
		assertTrue(list, list.contains("|出发地:天安门广场|继续前行855m|左转,进入长安街|继续前行2km|到达目的地:中国银行西单支行|"));
	}

	@Test
	public void guidanceStartedFromThePlanPanelSpeaksAndArrives() throws Exception {
		MapActivity map = planOnTheMap(HOTEL, STORE);
		assertEquals(1, NaviManager.getInstance().getNaviInterface().VNInterfaceGetDataSize()); // one road, 王府井大街: no other plan
		ShadowTTSEngine.reset();
		try {
			map.findViewById(R.id.simnavi_start).performClick(); // 模拟导航
			String first = null, last = null;
			for (int t = 0; t < 300 && (first == null || (MapNaviState.getState() & 0x80L) != 0); t++) {
				Thread.sleep(20); // the route comes from the server in real time; the simulation steps with the looper
				ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
				String now = shown(map.getWindow().getDecorView());
				last = now.contains("当前：") ? now : last;
				first = first == null ? last : first;
			}
			List<String> said = ShadowTTSEngine.spoken();
			assertTrue(said.toString(), said.get(0).startsWith("开始导航") && said.contains("到达目的地,"));
			// north along 王府井大街 to the right turn into 灯市口大街, then the destination
			assertTrue("guidance panel at the start: " + first, first.matches("(?s).*\\|当前：王府井大街\\|\\d+米\\|灯市口大街\\|\\d+米\\|.*"));
			assertTrue("and at the end: " + last, last.matches("(?s).*\\|当前：灯市口大街\\|\\d+米\\|目的地\\|.*"));
		} finally {
			NaviManager.getInstance().getNaviInterface().VNInterfaceStopVN();
			TtsManager.getInstance().stop();
			MapNaviState.clearState(128L);
		}
	}

	@Test
	public void gpsGuidanceStartedFromThePlanPanelRoutesFromTheDevice() throws Exception {
		MapActivity map = planOnTheMap(HOTEL, STORE);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the phone has had its first fix since the map screen opened
		ShadowTTSEngine.reset();
		try {
			map.findViewById(R.id.routebook_right_navi).performClick(); // 开始导航
			for (int t = 0; t < 100 && ShadowTTSEngine.spoken().isEmpty(); t++) {
				Thread.sleep(20);
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			}
			// from the device at 天安门 (stubs/data/device.properties), not from the plan's start 北京饭店 (490 m)
			List<String> said = ShadowTTSEngine.spoken();
			assertTrue(said.toString(), said.size() > 0 && said.get(0).startsWith("开始导航") && said.get(0).contains("全程约两公里"));
			String page = shown(map.getWindow().getDecorView());
			assertTrue(page, (MapNaviState.getState() & 0x10L) != 0 && page.contains("|当前：南北池子大街|"));
		} finally {
			NaviManager.getInstance().getMapInfo().exitNavi(true);
			TtsManager.getInstance().stop();
		}
	}

	@Test
	public void aWalkFromAChosenStartAfterGpsFixesStartsThere() throws Exception {
		MapActivity map = planOnTheMap(HOTEL, STORE);
		NaviConfigInterface.getInterface().putURL(NaviConfigInterface.URLConfig.NaviWalkURL, ServerUrls.getInstance().getWalkServer() + "/FootNaviTransfer");
		ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS); // the phone's GPS fixes at 天安门, which the engine keeps as its recent track
		java.util.function.Supplier<com.evleria.navi.walk.model.MapNaviPath> walk = NaviManager.getInstance().getNaviInterface()::VNInterfaceGetWalkNaviPath;
		Object before = walk.get(); // an earlier test's walk
		shownView(map.getWindow().getDecorView(), R.id.foot_btn).performClick(); // the plan panel's 步行
		await(() -> walk.get() != before);
		// the walk that the map draws starts at 北京饭店, not where the phone is
		GemoPoint first = walk.get().getCoordList().get(0);
		assertEquals(HOTEL.x + "," + HOTEL.y, first.x + "," + first.y);
	}

	@Test
	public void aRerouteFromTheOldStartsLongitudeAsksANewRoute() throws Exception {
		MapActivity map = planOnTheMap(HOTEL, END);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the phone has had its first fix since the map screen opened
		ShadowTTSEngine.reset();
		try {
			map.findViewById(R.id.routebook_right_navi).performClick(); // 开始导航, from the device: 413 m south to the turn
			await(() -> !ShadowTTSEngine.spoken().isEmpty());
			android.location.LocationManager gps = (android.location.LocationManager) map.getSystemService(android.content.Context.LOCATION_SERVICE);
			// north along the start's longitude, off the route, a fix of 10 m a second of the receiver's own time
			// (the device's clock stands, so the host's receiver gives none of its own meanwhile)
			for (int s = 1; s <= 15 && !ShadowTTSEngine.spoken().contains("重新规划路线"); s++) {
				android.location.Location fix = new android.location.Location("gps");
				fix.setLongitude(116.397499);
				fix.setLatitude(39.908722 + 0.00009 * s);
				fix.setSpeed(10);
				fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos() + s * 1000000000L);
				Shadows.shadowOf(gps).simulateLocation(fix);
				ShadowLooper.idleMainLooper();
			}
			// the new route, from 100 to 150 m further north, not the old one
			await(() -> !shown(map.getWindow().getDecorView()).contains("|413米|"));
			String page = shown(map.getWindow().getDecorView());
			assertTrue(ShadowTTSEngine.spoken() + page, page.matches("(?s).*\\|当前：南北池子大街\\|5[1-6]\\d米\\|.*"));
		} finally {
			NaviManager.getInstance().getMapInfo().exitNavi(true);
			TtsManager.getInstance().stop();
		}
	}

	@Test
	public void aBusPlansDetailEndsAtTheChosenEnd() throws Exception {
		Host.start();
		AccountHandlers.registered("13300002222", "bus2026", "乘客");
		PoiBase roast = new PoiBase("全聚德前门店", "", 419032800, 143625600); // 116.3980, 39.8960
		RouteActivity act = pickRoute(BANK, roast);
		try {
			act.findViewById(R.id.bus).performClick(); // 公交: a bus plan asks for a signed-in number first
			Intent[] opened = new Intent[1];
			await(() -> (opened[0] = Shadows.shadowOf(act).getNextStartedActivity()) != null);
			LoadActivity load = Robolectric.buildActivity(LoadActivity.class, opened[0]).setup().get();
			((TextView) load.findViewById(R.id.account)).setText("13300002222");
			((TextView) load.findViewById(R.id.password)).setText("bus2026");
			load.findViewById(R.id.load).performClick();
			await(load::isFinishing);
			act.findViewById(R.id.bus).performClick();
			await(() -> (opened[0] = Shadows.shadowOf(act).getNextStartedActivity()) != null);
			MapActivity map = NaviManager.getInstance().getMapActivity();
			ReflectionHelpers.callInstanceMethod(map, "onNewIntent", ClassParameter.from(Intent.class, opened[0]));
			ShadowLooper.idleMainLooper();
			android.widget.ListView plans = (android.widget.ListView) shownView(map.getWindow().getDecorView(), R.id.list_busroute);
			plans.getAdapter().getView(0, null, plans).performClick(); // the first plan's detail
			ShadowLooper.idleMainLooper();
			String page = shown(map.getWindow().getDecorView());
			assertTrue(page, page.contains("|到达终点 全聚德前门店|"));
		} finally {
			// signed out, and the order that the check read forgotten, for the tests after this one
			HttpHelper.mdn = ""; HttpHelper.imsi = ""; HttpHelper.cxcc = "-1"; HttpHelper.cityCode = "-1";
			com.evleria.fee.FeeManager.payType = com.evleria.fee.FeeManager.currentPayType = "";
		}
	}

	@Test
	public void aSecondEndOnTheLastEndsLongitudeIsWhereTheBusPlanGoes() throws Exception {
		planOnTheMap(SQUARE, BANK);
		MapActivity map = planOnTheMap(SQUARE, new PoiBase("西四", "", 418946400, 143726400)); // 116.3740, 39.9240: north of the bank
		AccountHandlers.registered("13300003333", "bus2027", "乘客");
		HttpHelper.mdn = "13300003333"; // signed in
		try {
			shownView(map.getWindow().getDecorView(), R.id.bus_btn).performClick(); // the plan panel's 公交
			await(() -> shownView(map.getWindow().getDecorView(), R.id.list_busroute) != null);
			String page = shown(map.getWindow().getDecorView());
			assertTrue(page, page.contains("|西四|1|5路 推荐方案|")); // 前门 to 西四 on 5路, not to the bank on 1路
		} finally {
			HttpHelper.mdn = ""; HttpHelper.imsi = ""; HttpHelper.cxcc = "-1"; HttpHelper.cityCode = "-1";
			com.evleria.fee.FeeManager.payType = com.evleria.fee.FeeManager.currentPayType = "";
		}
	}

	@Test
	public void aWalkWithAKilometreStraightOnReachesArrival() throws Exception {
		Host.start();
		MapActivity map = (MapActivity) com.evleria.start.Launch.startMap();
		com.evleria.base.EnaviAplication app = (com.evleria.base.EnaviAplication) map.getApplication();
		// the address the program sets when its guidance engine starts (an earlier test may have pointed it elsewhere)
		NaviConfigInterface.getInterface().putURL(NaviConfigInterface.URLConfig.NaviWalkURL, ServerUrls.getInstance().getWalkServer() + "/FootNaviTransfer");
		// north along 王府井大街, right into 灯市口大街 and on along it for about 1030 m (the stand-in's walk)
		PoiBase from = new PoiBase("王府井", "", 419079600, 143686800), to = new PoiBase("灯市口", "", 419123100, 143697600);
		ShadowTTSEngine.reset();
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS); // half a minute of the phone's GPS fixes, which the engine keeps as its recent track
		try {
			app.saveIntSetting(7, 3); // the simulation's speed at 8x, as its speed button keeps it: the walker is seen moving
			app.startPoiNavi(from, to, 1073741824, false); // on foot, simulated
			for (int t = 0; t < 300 && !ShadowTTSEngine.spoken().toString().contains("到达目的地"); t++) {
				Thread.sleep(5);
				ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			}
			String said = ShadowTTSEngine.spoken().toString();
			assertTrue(said, said.contains("继续步行一千米") && said.contains("到达目的地"));
		} finally {
			NaviManager.getInstance().getMapInfo().exitNavi(true);
			TtsManager.getInstance().stop();
			app.saveIntSetting(7, 1); // the simulation's default speed again (the settings outlive this test)
		}
	}

	@Test
	public void theDestinationPickedOnTheMapReturnsToTheMapScreenThatLives() throws Exception {
		MapActivity map = (MapActivity) com.evleria.start.Launch.startMap();
		RouteActivity act = Robolectric.buildActivity(RouteActivity.class, new Intent(map, RouteActivity.class)).setup().get();
		act.findViewById(R.id.end_layout).performClick();
		Intent search = Shadows.shadowOf(act).getNextStartedActivity();
		Activity choose = Robolectric.buildActivity(RoutePoiSearchNew.class, search).setup().get();
		android.widget.ListView list = (android.widget.ListView) choose.findViewById(R.id.poilist_around);
		Shadows.shadowOf(list).getHeaderViews().get(0).findViewById(R.id.top_top_right).performClick(); // 地图选点
		Intent pick = Shadows.shadowOf(choose).getNextStartedActivity();
		assertEquals(262, pick.getIntExtra("intent", 0));
		// Android hands it to the map screen that lives, in its onNewIntent
		assertEquals(android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK, map.getPackageManager().getActivityInfo(pick.getComponent(), 0).launchMode);
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(map, "onNewIntent",
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, pick));
		assertTrue((com.evleria.base.map.MapNaviState.getState() & 0x4000L) != 0);
		com.evleria.base.map.MapNaviState.clearState(0x4000L); // the pick ends; the state outlives this test's map
	}

	@Test
	public void anEndPickedOnTheMapAndConfirmedBecomesTheRoutesEnd() throws Exception {
		MapActivity map = (MapActivity) com.evleria.start.Launch.startMap();
		RouteActivity act = Robolectric.buildActivity(RouteActivity.class, new Intent(map, RouteActivity.class)).setup().get();
		act.findViewById(R.id.end_layout).performClick();
		Activity choose = Robolectric.buildActivity(RoutePoiSearchNew.class, Shadows.shadowOf(act).getNextStartedActivity()).setup().get();
		android.widget.ListView list = (android.widget.ListView) choose.findViewById(R.id.poilist_around);
		Shadows.shadowOf(list).getHeaderViews().get(0).findViewById(R.id.top_top_right).performClick(); // 地图选点
		ReflectionHelpers.callInstanceMethod(map, "onNewIntent", ClassParameter.from(Intent.class, Shadows.shadowOf(choose).getNextStartedActivity()));
		try {
			confirmOnThePanel(map);
			Intent back = Shadows.shadowOf(map).getNextStartedActivity();
			assertEquals(RouteActivity.class.getName(), back.getComponent().getClassName());
			RouteActivity route = Robolectric.buildActivity(RouteActivity.class, back).setup().get();
			assertEquals("地图点选地点", ((TextView) route.findViewById(R.id.end_text)).getText().toString());
		} finally {
			MapNaviState.clearState(0x4000L); // the state outlives this test's map
		}
	}

	/** A tap on the map that picks a point, then the set-point panel's confirm. */
	private static void confirmOnThePanel(MapActivity map) {
		// the bubbles of earlier tests' map screens stay on the one map (NaviManager's), where one may lie under the tap
		android.view.ViewGroup shared = NaviManager.getInstance().getMap();
		for (int i = shared.getChildCount() - 1; i >= 0; i--)
			if (shared.getChildAt(i) instanceof com.evleria.base.map.panels.MapPanelBubble_SingleLine) shared.removeViewAt(i);
		long t = android.os.SystemClock.uptimeMillis();
		map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 200, 300, 0));
		map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 80, android.view.MotionEvent.ACTION_UP, 200, 300, 0));
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		shownView(map.getWindow().getDecorView(), R.id.title_right).performClick();
	}

	@Test
	public void theSearchScreensMapPickConfirmedOnThePanelGoesOnToTheOrderCheck() throws Exception {
		Host.start();
		// as the program starts: the fee manager pointed nowhere, no order read (earlier tests have left both)
		ReflectionHelpers.setField(NaviManager.getInstance(), "feeManager", null);
		com.evleria.fee.FeeManager.payType = com.evleria.fee.FeeManager.currentPayType = "";
		MapActivity map = (MapActivity) com.evleria.start.Launch.startMap();
		NaviSearch search = Robolectric.buildActivity(NaviSearch.class).setup().get();
		search.findViewById(R.id.top_top_right).performClick(); // 地图选点
		ReflectionHelpers.callInstanceMethod(map, "onNewIntent", ClassParameter.from(Intent.class, Shadows.shadowOf(search).getNextStartedActivity()));
		try {
			confirmOnThePanel(map);
			await(() -> Shadows.shadowOf(map).peekNextStartedActivity() != null);
			// the phone is not registered: the order check sends it to sign in, as the bubble's navigation does
			assertEquals(LoadActivity.class.getName(), Shadows.shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		} finally {
			MapNaviState.clearState(0x4000L); // the state outlives this test's map
		}
	}

	@Test
	public void startEqualToEndIsRefused() throws Exception {
		serve();
		RouteActivity act = pickRoute(START, new PoiBase("天安门广场", "", START.x, START.y));
		NaviConfigInterface.getInterface().putURL(NaviConfigInterface.URLConfig.NaviURL,
				"http://127.0.0.1:" + server.getAddress().getPort() + "/VNavi4WD");
		act.findViewById(R.id.selfdrive).performClick();
		ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()), texts(dialog.getWindow().getDecorView()).contains("起点和终点相同"));
		Thread.sleep(500);
		assertEquals("[]", asked.toString());
	}

	@Test
	public void busLineQueryListsTheLinesAndOpensTheirDetails() throws Exception {
		// The address in the settings (bus_line_engine_server) points at 127.0.0.1:8090.
		serve(8090);
		answer = "<result><errid>0</errid><routeno><busname>1路(老山-四惠)</busname><busdesc>5:00-23:00</busdesc>"
				+ "<xys>116.4,39.9#116.375,39.905</xys><way>天安门#116.4,39.9->西单#116.375,39.905</way></routeno></result>";
		BusQuery query = Robolectric.buildActivity(BusQuery.class, new Intent(com.evleria.start.Launch.startMap(), BusQuery.class)).setup().get();
		((TextView) query.findViewById(R.id.editText)).setText("1路");
		query.findViewById(R.id.btnBusRoate).performClick();
		await(() -> Shadows.shadowOf(query).peekNextStartedActivity() != null);
		assertTrue(asked.contains("/bus_line_engine_server/?&AC=110000&QBL=1%E8%B7%AF"));
		Intent list = Shadows.shadowOf(query).getNextStartedActivity();
		assertEquals(BusRouteList.class.getName(), list.getComponent().getClassName());
		BusRouteList lines = Robolectric.buildActivity(BusRouteList.class, list).setup().get();
		android.widget.ListView rows = (android.widget.ListView) lines.findViewById(R.id.poilist);
		assertEquals("1路", rows.getAdapter().getItem(0).toString());
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_all).performClick();
		ShadowLooper.idleMainLooper();
		Intent detail = Shadows.shadowOf(lines).getNextStartedActivity();
		BuslineDetailAct line = Robolectric.buildActivity(BuslineDetailAct.class, detail).setup().get();
		assertEquals("1路", ((TextView) line.findViewById(R.id.bus_name)).getText().toString());
		android.widget.ListView stops = (android.widget.ListView) line.findViewById(R.id.detail_list);
		assertEquals(2, stops.getAdapter().getCount());
	}

	@Test
	public void busLineQueryWithoutAKeywordAsksNothing() throws Exception {
		BusQuery query = Robolectric.buildActivity(BusQuery.class).setup().get();
		Object loader = AppState.locationManager;
		Dialog shown = ShadowDialog.getLatestDialog();
		query.findViewById(R.id.btnBusRoate).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(shown != ShadowDialog.getLatestDialog() && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(loader == AppState.locationManager);
	}

	/** Runs a bus query as the route screen does once the bus plan is allowed; returns the handler's messages. */
	private List<String> busQuery(String base) throws Exception {
		final List<String> got = new CopyOnWriteArrayList<String>();
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message m, long when) {
				got.add(m.what + (m.obj == null ? "" : ":" + m.obj));
				return true;
			}
		};
		Activity act = Robolectric.buildActivity(Activity.class).get();
		new BusQueryThread(act, h, new GemoPoint(START.x, START.y), new GemoPoint(END.x, END.y), base).run();
		return got;
	}

	@Test
	public void busPlanAnswerIsReadIntoThePlans() throws Exception {
		String base = serve() + "/bus?ID=1";
		answer = "<result><errid>0</errid><routeno type=\"1\"><busroute><busname>1路</busname><buscnt>5</buscnt>"
				+ "<up>天安门</up><down>西单</down><xys>116.4,39.9$116.375,39.905</xys></busroute></routeno></result>";
		assertEquals("[3845, 3842]", busQuery(base).toString());
		assertEquals("/bus?ID=1&SX=116.4&SY=39.9&SAC=110000&DX=116.375&DY=39.905&DAC=110000&BS=NOTYPE&DV=1001", asked.get(0));
		assertEquals(1, AppState.eventBus.routeData.size());
		assertEquals("1路", ((RouteInfo) AppState.eventBus.routeData.get(0).get(0)).getFullName());
		assertEquals("1", AppState.eventBus.routeData.get(0).get(1));
	}

	@Test
	public void busPlanErrorsBecomeTheirDialogs() throws Exception {
		String base = serve() + "/bus?";
		List<String> seen = new ArrayList<String>();
		for (String err : new String[] { "20", "14", "3", "99</errid><errmsg>无此线路" }) {
			answer = "<result><errid>" + err + (err.contains("<") ? "</errmsg>" : "</errid>") + "</result>";
			seen.add(busQuery(base).get(0));
		}
		assertEquals("[3859:82, 3859:81, 3859:83, 3859:无此线路]", seen.toString());
		server.stop(0);
		assertEquals("[3859:84, 3842]", busQuery(base).toString());
		server = null;
	}

	@Test
	public void theRouteBooksArrowSwitchesToAnotherPlan() throws Exception {
		View screen = planOnTheMap(BANK, STORE).getWindow().getDecorView();
		shownView(screen, R.id.right_page).performClick(); // the next plan
		shownView(screen, R.id.ly_detail).performClick(); // its turns: east along 长安街 first, then left into 王府井大街
		ShadowLooper.idleMainLooper();
		assertTrue(shown(screen), shown(screen).contains("|出发地:中国银行西单支行|继续前行3.1km|左转,进入王府井大街|继续前行200m|到达目的地:王府井百货大楼|"));
	}

	@Test
	public void theRouteInfoDescribesThePlanChosenWithTheArrows() throws Exception {
		MapActivity map = planOnTheMap(SQUARE, STORE);
		shownView(map.getWindow().getDecorView(), R.id.left_page).performClick(); // back to the last plan, round by 灯市口大街
		ShadowLooper.idleMainLooper();
		com.evleria.navi.VNInterface vni = NaviManager.getInstance().getNaviInterface();
		assertEquals(2, vni.VNInterfaceGetRouteIndex());
		assertEquals(vni.VNInterfaceGetLineInfo(2).getVNaviMerg().m_iAnywayDistance, NaviManager.getInstance().getMapController().getNaviRoute().m_nTotalDist);
	}

	@Test
	public void theRouteInfoNamesTheRoadEachTurnEnters() throws Exception {
		planOnTheMap(SQUARE, HOTEL); // north, then right into 长安街 (the route book's 右转,进入长安街)
		com.evleria.navi.pub.NaviRouteInfo info = NaviManager.getInstance().getMapController().getNaviRoute();
		MapNaviState.clearState(0x22L); // the plan outlives this test's map
		assertEquals("出发地 长安街 目的地", info.m_pNaviRoute[0].m_paeRouteName + " " + info.m_pNaviRoute[1].m_paeRouteName + " " + info.m_pNaviRoute[2].m_paeRouteName);
	}

	/** A bus line whose full name has no bracket is named by the whole of it. */
	@Test
	public void aLineWithoutABracketIsNamedByItsWholeName() {
		RouteInfo line = new RouteInfo();
		line.setFullName("地铁1号线");
		assertEquals("地铁1号线", line.getName());
	}

	/** One route book whose entries go on for these distances (metres), as the engine hands it to the plan panel's list. */
	private static RouteBookInfo routeBook(int... distances) {
		RouteBookSum sum = new RouteBookSum();
		sum.m_RouteBookInfo = new ArrayList<RouteBookSumInfo>();
		for (int d : distances) {
			RouteBookSumInfo entry = new RouteBookSumInfo();
			entry.m_BookInfo = "左转,进入长安街";
			entry.m_NextDis = d;
			sum.m_RouteBookInfo.add(entry);
		}
		sum.m_RouteBookSumInfoNum = distances.length;
		RouteBookInfo book = new RouteBookInfo();
		book.m_RouteBookSum.add(sum);
		book.m_RouteBookNum = 1;
		return book;
	}

	@Test
	public void aRouteBookWithASingleTurnListsIt() {
		RouteBookAdapter adapter = new RouteBookAdapter(routeBook(800), RuntimeEnvironment.getApplication());
		assertEquals(1, adapter.getGroupCount());
		assertEquals("左转,进入长安街 继续前行800m ", texts(adapter.getGroupView(0, false, null, null)));
	}

	@Test
	public void aRouteBookShowsKilometresOnAPhoneWithADecimalComma() {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY); // the phone's language writes 2,5
		try {
			RouteBookAdapter adapter = new RouteBookAdapter(routeBook(2500, 300), RuntimeEnvironment.getApplication());
			assertEquals("左转,进入长安街 继续前行2.5km ", texts(adapter.getGroupView(0, false, null, null)));
		} finally {
			Locale.setDefault(locale);
		}
	}
}
