/*
 * Drives the map screen under Robolectric, from a cold start through the launcher intent to the
 * MapActivity, then acts on it with raw touch events, broadcasts, direct onNewIntent calls and
 * dialog clicks. launch() resolves the package's launcher, builds APIMain, hands it to
 * Launch.toMap and idles the main looper, and most tests begin there. Results are read back from
 * the NaviManager singleton, the app's settings, shared preferences and Robolectric shadows.
 * NaviManager's map, its last picked POI, the current map activity and MapNaviState live on
 * between tests in the process, so some tests prune listeners, restore the map activity or clear
 * state in finally blocks.
 */
package com.evleria.base.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.enavi.Act.APIMain;
import com.evleria.enavi.Act.MapSearchAct;
import com.evleria.maplet.HelloMap;
import com.evleria.navi.DriveGuidanceTest;
import com.evleria.pubobj.PoiBase;
import com.evleria.start.Launch;
import com.evleria.tools.CityListUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AppState;

/**
 * The program starts from the launcher intent through the start page (its terms agreed) to the map
 * screen, and the map screen's search bar opens the search.
 */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

	/**
	 * Returns the map screen reached as a user would reach it. The asserts fail early if the
	 * manifest has no launcher or its launcher is not APIMain, since the build and the cast to
	 * MapActivity rely on that entry.
	 */
	private MapActivity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertNotNull("the manifest declares a launcher", intent);
		assertEquals(APIMain.class.getName(), intent.getComponent().getClassName());
		MapActivity activity = (MapActivity) Launch.toMap(Robolectric.buildActivity(APIMain.class, intent).setup().get());
		// Runs the tasks the start page and the map screen posted while being set up, so dialogs
		// such as the introduction exist by the time the caller looks for them.
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/**
	 * A view counts as shown only if it and every View ancestor are VISIBLE. The walk stops at the
	 * first parent that is not a View, such as the window's root, so the top of the tree ends the
	 * loop rather than failing it.
	 */
	private static boolean shown(View v) {
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
			if (p.getVisibility() != View.VISIBLE) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void theLauncherStartsTheMapScreenWithTheMapAndItsMainPanel() throws Exception {
		MapActivity activity = launch();
		assertFalse(activity.isFinishing());
		ViewGroup mapLayout = (ViewGroup) activity.findViewById(R.id.mapnavilayout);
		assertTrue("the map sits in the map layout", mapLayout.getChildAt(0) instanceof HelloMap);
		assertTrue(shown(mapLayout.getChildAt(0)));
		View search = activity.findViewById(R.id.txt_info);
		assertNotNull("the search bar", search);
		assertTrue(shown(search));
		assertNotNull("the main menu bar", activity.mapPanels.getMenuMain());
		assertTrue(shown(activity.mapPanels.getMenuMain()));
		assertEquals("the terms agreed, \"don't show again\" ticked as it starts", Integer.valueOf(1), activity.m_App.getIntSettings().get(25));
		// the introduction shows at the first start; its last picture records it as shown
		Gallery intro = (Gallery) ShadowDialog.getLatestDialog().findViewById(R.id.images);
		// The listener is called directly at position count - 2 with a null view, so the gallery
		// needs no layout or scrolling; the flag in enavi_config must be set afterwards.
		intro.getOnItemSelectedListener().onItemSelected(intro, null, intro.getCount() - 2, 0);
		assertTrue(activity.getSharedPreferences("enavi_config", 0).getBoolean("enavi_has_show_intrduce", false));
		// the city list's background update is a service of the program
		Intent service;
		// Drains the started-service queue until the city list update's action appears. If that
		// service was never started, the queue runs out, getNextStartedService returns null and
		// getAction() throws, which fails the test.
		do service = Shadows.shadowOf(activity.getApplication()).getNextStartedService();
		while (!"com.evleria.tools.CityListUpdateService".equals(service.getAction()));
		// Resolving the action through the package manager checks the manifest's intent filter, so
		// a dropped filter or a renamed class fails here.
		assertEquals(CityListUpdateService.class.getName(),
				activity.getPackageManager().resolveService(service, 0).serviceInfo.name);
		// and links to places open the program
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:39.9,116.4?q=西单")).setPackage(activity.getPackageName());
		// The link is limited to this package so that only this manifest's filters are checked.
		assertEquals(APIMain.class.getName(), activity.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		// a tap on the map picks the point under the finger
		long t = android.os.SystemClock.uptimeMillis();
		// A press and a release at window point (200, 300), 80 ms apart, sent through the activity
		// as a finger's events would be.
		activity.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 200, 300, 0));
		activity.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 80, android.view.MotionEvent.ACTION_UP, 200, 300, 0));
		// idleFor advances the clock by 400 ms, so work posted with a delay runs as well; idling
		// the main looper alone runs only work that is already due.
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
		assertEquals("地图点选地点", com.evleria.NaviManager.getInstance().getLastPoi().name);
	}

	/** A tap where the view shows on the screen, as a finger gives it. */
	private static void tap(Activity activity, View v, int dx, int dy) {
		// getLocationInWindow gives the view's top-left corner in the window, so dx and dy are
		// offsets within the view. The events go to the activity and reach whatever view lies at
		// that point.
		int[] at = new int[2];
		v.getLocationInWindow(at);
		long t = android.os.SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, at[0] + dx, at[1] + dy, 0));
		activity.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 80, android.view.MotionEvent.ACTION_UP, at[0] + dx, at[1] + dy, 0));
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
	}

	@Test
	public void aMapScreenMadeAgainPicksTheTappedPointAndFollowsTheFixes() throws Exception {
		// This screen is built without the launcher and is torn down only after the map's
		// listeners have been pruned to it.
		org.robolectric.android.controller.ActivityController<MapActivity> left = Robolectric.buildActivity(MapActivity.class).setup();
		// The map is held by the NaviManager singleton and shared by every MapActivity built in
		// this process.
		HelloMap map = com.evleria.NaviManager.getInstance().getMap();
		// the map outlives the screens of earlier tests in this process, which still listen to it
		((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(org.robolectric.util.ReflectionHelpers.getField(map, "mapView"),
				"touchListeners")).retainAll(java.util.Collections.singleton(left.get()));
		// the map screen left, then opened again from the launcher
		left.pause().stop().destroy();
		// The relaunch builds a new MapActivity over the same HelloMap.
		MapActivity activity = launch();
		com.evleria.maplet.mapex.MapPoint finger = new com.evleria.maplet.mapex.MapPoint();
		finger.pixelX = 100;
		finger.pixelY = 300;
		com.evleria.maplet.Point2 under = new com.evleria.maplet.Point2();
		// geoToScreen fills under from the pixel fields of finger; the picked POI's x and y must
		// fall within 4 units of these.
		map.geoToScreen(finger, under);
		tap(activity, map, 100, 300);
		com.evleria.pubobj.PoiBase picked = com.evleria.NaviManager.getInstance().getLastPoi();
		assertEquals("地图点选地点", picked.name);
		assertEquals(under.x, picked.x, 4.0);
		assertEquals(under.y, picked.y, 4.0);
		// my position follows the GPS receiver's new fix
		com.evleria.locservice.LocationJobsTest.gpsFix(116.5, 39.5);
		com.evleria.navi.pub.GemoPoint me = com.evleria.NaviManager.getInstance().getMapController().getCurrentPoint();
		assertNotNull("a fix reaches the map screen", me);
		// The expected values equal 116.5 and 39.5 times 3,600,000, the integer form in which the
		// controller's current point is checked.
		assertEquals(419400000, me.x);
		assertEquals(142200000, me.y);
	}

	@Test
	public void anOutgoingCallSilencesTheGuidanceVoiceUntilTheMapScreenIsBack() throws Exception {
		org.robolectric.android.controller.ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class).setup();
		com.evleria.navi.soundplayer.VNSoundControler voice = ((com.evleria.navi.dataprocessing.VNaviDataManager) org.robolectric.util.ReflectionHelpers
				.getStaticField(com.evleria.navi.VNInterface.class, "m_poVNMger")).m_poSoundPlayer;
		// The broadcast reaches the receiver the map screen registered; idling the looper delivers
		// it.
		map.get().sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
		ShadowLooper.idleMainLooper();
		assertTrue("the voice is interrupted during the call", voice.m_bSoundInterrupt);
		map.pause().resume(); // the call ends and the map screen is back
		assertFalse(voice.m_bSoundInterrupt);
	}

	@Test
	public void anOutgoingCallOnTheStartPageIsNoCrash() throws Exception {
		// The map activity is read here and put back at the end of the test, so later tests see
		// the same one.
		MapActivity earlier = com.evleria.NaviManager.getInstance().getMapActivity();
		com.evleria.NaviManager.getInstance().setMapActivity(null); // no map screen yet (earlier tests made one)
		Robolectric.buildActivity(com.evleria.enavi.Act.MainPage.class).setup().get()
				.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
		ShadowLooper.idleMainLooper(); // the page's receiver runs here
		com.evleria.NaviManager.getInstance().setMapActivity(earlier);
	}

	@Test
	public void aUserWithoutFavouritesKeepsTheHistoryWhenTheMapScreenStartsAgain() throws Exception {
		MapActivity activity = launch();
		activity.m_App.addPoiRecord(new com.evleria.pubobj.PoiBase("西单", "", 419040000, 143640000), false);
		// Building a second MapActivity runs the start-up again over the same application object;
		// the history cache must still hold the record added through the first screen.
		Robolectric.buildActivity(MapActivity.class).setup();
		boolean kept = false;
		// The loop ORs over the whole cache, so a record named 西单 at any position passes.
		for (com.evleria.pubobj.PoiInDb record : activity.m_App.getHistoryCache()) kept |= "西单".equals(record.poi.name);
		assertTrue(kept);
	}

	@Test
	public void aLinkWhosePlaceNameLacksItsClosingParenthesisShowsThePlace() throws Exception {
		MapActivity activity = launch();
		// The place name after '(' has no closing parenthesis.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?q=39.9,116.4(西单")).putExtra("thirdApp", true);
		// onNewIntent is not public on Activity, so it is called by reflection, as the map button
		// test below also does.
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(activity, "onNewIntent",
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, link));
		java.util.List<com.evleria.pubobj.PoiBase> shown = com.evleria.NaviManager.getInstance().getMapController().getPoiGroup(4);
		// The place shown last in group 4 is expected at 419040000, which equals the link's
		// longitude 116.4 times 3,600,000.
		assertEquals(419040000, shown.get(shown.size() - 1).x);
	}

	@Test
	public void theCityChosenFromTheSearchBarMovesTheMapThere() throws Exception {
		MapActivity activity = launch();
		View city = activity.findViewById(R.id.btn_city);
		tap(activity, city, city.getWidth() / 2, city.getHeight() / 2);
		org.robolectric.shadows.ShadowAlertDialog provinces = Shadows.shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog());
		assertEquals("选择城市", provinces.getTitle());
		provinces.clickOnItem(0); // 直辖市
		org.robolectric.shadows.ShadowAlertDialog cities = Shadows.shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog());
		cities.clickOnItem(0); // 北京市
		ShadowLooper.idleMainLooper();
		// The first of the app's city choices is taken as the one just picked, and its name is
		// checked.
		com.evleria.pubobj.RegionNode chosen = activity.m_App.getCityChoices().get(0);
		assertEquals("北京市", chosen.name);
		com.evleria.maplet.Point2 center = new com.evleria.maplet.Point2();
		com.evleria.NaviManager.getInstance().getMap().getCenter(center);
		// The map centre must lie within 10 units of the chosen city's mapcoord.
		assertEquals(chosen.mapcoord[0], center.x, 10);
		assertEquals(chosen.mapcoord[1], center.y, 10);
	}

	@Test
	public void nightModeChosenInTheSettingsDarkensTheMap() throws Exception {
		MapActivity activity = launch();
		com.evleria.enavi.Act.NaviSetting settings = Robolectric.buildActivity(com.evleria.enavi.Act.NaviSetting.class,
				new Intent(activity, com.evleria.enavi.Act.NaviSetting.class)).setup().get();
		java.util.List<View> lists = new java.util.ArrayList<View>();
		// The first ListView of a depth-first walk over the settings window is taken as the
		// settings list.
		find(settings.getWindow().getDecorView(), android.widget.ListView.class, lists);
		android.widget.ListView list = (android.widget.ListView) lists.get(0);
		HelloMap map = com.evleria.NaviManager.getInstance().getMap();
		// An 8×8 bitmap is passed as the object of message 1 to the map, and its centre pixel (4,
		// 4) is read afterwards.
		android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		for (int mode = 1; mode >= 0; mode--) { // 夜间模式, then back to 白天模式
			list.performItemClick(null, 9, 9); // 昼夜模式
			android.app.AlertDialog dayOrNight = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
			// mode is the dialog item's position and id alike; the choice is confirmed with the
			// positive button, then the looper runs the work it posted.
			dayOrNight.getListView().performItemClick(null, mode, mode);
			dayOrNight.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			// what the renderer draws now
			map.handleMessage(android.os.Message.obtain(new android.os.Handler(android.os.Looper.getMainLooper()), 1, drawn));
			assertEquals(mode == 1, map.isNightMode());
			// At night the centre pixel's luminance must be under 0.2, and by day 0.2 or more.
			assertEquals("a dark background at night", mode == 1, android.graphics.Color.luminance(drawn.getPixel(4, 4)) < 0.2f);
		}
	}

	/**
	 * Depth-first with the parent before its children, so out holds matches in layout order;
	 * isInstance also matches subclasses of type.
	 */
	private static void find(View v, Class<?> type, java.util.List<View> out) {
		if (type.isInstance(v))
			out.add(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			find(((ViewGroup) v).getChildAt(i), type, out);
	}

	@Test
	public void theResultListsMapButtonMarksTheResultsOnTheMap() throws Exception {
		// Host.start brings up the local stub servers the search is answered from; they are
		// stopped in finally, so a failed assert leaves none running.
		com.evleria.stubs.Host.start();
		try {
			MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
			// The tap only records a started activity; Robolectric starts nothing, so each next
			// screen is built from the recorded intent.
			map.findViewById(R.id.txt_info).performClick();
			MapSearchAct search = Robolectric.buildActivity(MapSearchAct.class,
					Shadows.shadowOf(map).getNextStartedActivityForResult().intent).setup().get();
			((android.widget.EditText) search.findViewById(R.id.searchInput)).setText("加油站");
			search.findViewById(R.id.btnSearch).performClick();
			// The search is answered off the main thread; await polls until the search screen has
			// asked for the result list.
			com.evleria.testing.LocalServer.await(() -> Shadows.shadowOf(search).peekNextStartedActivityForResult() != null);
			Activity list = Robolectric.buildActivity(com.evleria.enavi.Act.MapsSearchPoilist.class,
					Shadows.shadowOf(search).getNextStartedActivityForResult().intent).setup().get();
			// my position, shown as the map shows it (the renderer's car, marker 0), stays beside the results
			HelloMap mapView = com.evleria.NaviManager.getInstance().getMap();
			// Marker 0 is added with the navigate drawable; the shadow's pois map, read by
			// reflection through mapView and nativeView, lets the test see which markers exist
			// before and after the results are shown.
			mapView.addIcon(0, 0, map.getResources().getDrawable(R.drawable.ui_navigate), 0, 0, -1);
			java.util.Map<Integer, int[]> marks = org.robolectric.util.ReflectionHelpers.getField(org.robolectric.shadow.api.Shadow.extract(
					org.robolectric.util.ReflectionHelpers.getField(org.robolectric.util.ReflectionHelpers.getField(mapView, "mapView"), "nativeView")), "pois");
			assertTrue(marks.containsKey(0));
			list.findViewById(R.id.title_right).performClick(); // the map button
			Intent shown = Shadows.shadowOf(list).getNextStartedActivity();
			assertEquals(265, shown.getIntExtra("intent", 0));
			// Android hands it to the map screen that lives (single task), in its onNewIntent
			org.robolectric.util.ReflectionHelpers.callInstanceMethod(map, "onNewIntent",
					org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, shown));
			ShadowLooper.idleMainLooper();
			assertTrue("my position stays", marks.containsKey(0));
			// the first result is centred: a tap on its marker picks the result, a tap beside it a map point
			tap(map, mapView, mapView.getWidth() / 2, mapView.getHeight() / 2 - 5);
			assertEquals("中石化西单加油站", com.evleria.NaviManager.getInstance().getLastPoi().name);
			tap(map, mapView, mapView.getWidth() / 2 - 100, mapView.getHeight() / 2 - 5);
			assertEquals("地图点选地点", com.evleria.NaviManager.getInstance().getLastPoi().name);
		} finally {
			com.evleria.stubs.Host.stop();
			MapNaviState.clearState(0x10008L); // the results shown outlive this test's map
		}
	}

	@Test
	public void theRecordOfAnEndedGuidanceNamesTheStartAndTheDestination() throws Exception {
		MapActivity activity = launch();
		// Start and end are set on the controller before the ending message, and the logged record
		// must list start x and y, then end x and y, joined by ###.
		NaviManager.getInstance().getMapController().setStartEnd(new PoiBase("起点", null, null, 419040000, 143640000),
				new PoiBase("终点", null, null, 419050000, 143650000));
		MapNaviState.setState(0x10L); // guidance runs
		activity.getMapHandler().obtainMessage(1281, 0, 0).sendToTarget(); // and ends
		ShadowLooper.idleMainLooper();
		String logged = DriveGuidanceTest.lastLogged(3100001);
		assertTrue(logged, logged.startsWith("1###419040000###143640000###419050000###143650000###"));
	}

	@Test
	public void aTapOnTheSearchBarOpensTheSearchScreen() throws Exception {
		MapActivity activity = launch();
		TextView search = (TextView) activity.findViewById(R.id.txt_info);
		search.performClick();
		// getNextStartedActivityForResult takes the recorded request off the queue, so a second
		// call would not find it.
		ShadowActivity.IntentForResult started = Shadows.shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull(started);
		assertEquals(MapSearchAct.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(0, started.requestCode);
		// AppState.keyword must equal the search bar's text at the moment of the tap.
		assertEquals(search.getText().toString(), AppState.keyword);
		// a new user, without a search history, sees the categories
		MapSearchAct searchScreen = Robolectric.buildActivity(MapSearchAct.class, started.intent).setup().get();
		// With no search history, the categories block must be shown.
		assertTrue(shown(searchScreen.findViewById(R.id.layoutAround)));
	}

	/**
	 * Scans the Analytics log lines in order and keeps the last one starting with session, or null
	 * if there is none.
	 */
	private static String lastSession() {
		String last = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
			if (item.msg.startsWith("session")) {
				last = item.msg;
			}
		}
		return last;
	}

	@Test
	public void theLauncherAndTheMapScreenCountTheirStatisticsSessionWhileShown() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ActivityController<APIMain> start = Robolectric.buildActivity(APIMain.class,
				context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
		// The expected text ends in the activity's toString, so each screen's session is told
		// apart by its own instance.
		assertEquals("session start " + start.get(), lastSession());
		// Pausing a screen must end its session, with no stop or destroy needed.
		start.pause();
		assertEquals("session end " + start.get(), lastSession());
		ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class).setup();
		assertEquals("session start " + map.get(), lastSession());
		map.pause();
		assertEquals("session end " + map.get(), lastSession());
	}
}
