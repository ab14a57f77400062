/*
 * Robolectric tests of place search, place details and place lists against a Host started before
 * and stopped after each test. Each test brings the program up with MapActivity, then moves from
 * screen to screen by building the next activity from the intent the last one started, since
 * Robolectric starts none by itself. Answers come on other threads, so await polls until a started
 * intent, a dialog or a finishing screen shows up. They cover searches with and without results,
 * favourites, another program's request through APIMain, corrections, links in web details, routes
 * asked before a location fix and reading degrees into x and y.
 */
package com.evleria.enavi.Act;

import static com.evleria.testing.LocalServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.MapActivity;
import com.evleria.locservice.LocationJobsTest;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.pubobj.PoiBase;
import com.evleria.specialtopic.enterapp.DefaultMapTopicMgr;
import com.evleria.stubs.AccountHandlers;
import com.evleria.stubs.Host;
import com.evleria.stubs.OrderHandlers;
import com.evleria.stubs.PlaceHandlers;
import com.evleria.tools.HttpHelper;
import com.evleria.widget.EnaviWebview;
import com.evleria.widget.PoiListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import unnamed.SearchResult;

/**
 * The map screen's search bar, and another program's search around a point, ask the stand-in place
 * server, which answers from stubs/data/place/places.txt. A place's details keep it as a favourite and
 * send a correction of it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceAnswersTest {

	@Test
	public void aKeywordListsTheMatchingPlacesOfTheCityAndAnUnknownOneShowsNoResult() throws Exception {
		Host.start();
		try {
			MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
			map.findViewById(R.id.txt_info).performClick();
			// The map starts the search screen for a result; that intent builds MapSearchAct.
			Intent opened = shadowOf(map).getNextStartedActivityForResult().intent;
			MapSearchAct search = Robolectric.buildActivity(MapSearchAct.class, opened).setup().get();

			((EditText) search.findViewById(R.id.searchInput)).setText("加油站");
			search.findViewById(R.id.btnSearch).performClick();
			// peek leaves the started intent in place, so the get on the next line still finds it.
			await(() -> shadowOf(search).peekNextStartedActivityForResult() != null);
			Intent listed = shadowOf(search).getNextStartedActivityForResult().intent;
			assertEquals(MapsSearchPoilist.class.getName(), listed.getComponent().getClassName());
			MapsSearchPoilist list = Robolectric.buildActivity(MapsSearchPoilist.class, listed).setup().get();
			ListView places = (ListView) list.findViewById(R.id.poilist);
			ArrayList<String> names = new ArrayList<String>();
			// The adapter may hold items that are not PoiListItem; only those give a name.
			for (int i = 0; i < places.getAdapter().getCount(); i++) {
				Object item = places.getAdapter().getItem(i);
				if (item instanceof PoiListItem) names.add(((PoiListItem) item).poi.name);
			}
			// the Beijing stations of the data file, not the Shanghai one
			assertEquals("[中石化西单加油站, 中石油复兴门加油站, 中石化建国门加油站]", names.toString());

			((EditText) search.findViewById(R.id.searchInput)).setText("火星基地");
			search.findViewById(R.id.btnSearch).performClick();
			// While the search runs, a ProgressDialog is the latest alert dialog; the wait ends
			// when another dialog replaces it, here the no-result message, and no list screen is
			// started.
			await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
			AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shown.isShowing());
			assertEquals("未查询到包含火星基地的地点", shadowOf(shown).getMessage().toString());
			assertNull(shadowOf(search).getNextStartedActivityForResult());
		} finally {
			Host.stop();
		}
	}

	@Test
	public void aKeywordSearchOnMoreListsThePlacesAroundTheScreensCentre() throws Exception {
		Host.start();
		try {
			MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
			map.findViewById(R.id.txt_info).performClick();
			MapSearchAct search = Robolectric.buildActivity(MapSearchAct.class, shadowOf(map).getNextStartedActivityForResult().intent).setup().get();
			search.findViewById(R.id.moreLayout).performClick(); // 更多
			MapPanelMoreAct more = Robolectric.buildActivity(MapPanelMoreAct.class, shadowOf(search).getNextStartedActivityForResult().intent).setup().get();
			more.onClick(more.findViewById(R.id.title_right)); // its keyword search (the screen hides that button and joins no listener to it)
			((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.searchInput)).setText("医院");
			ShadowDialog.getLatestDialog().findViewById(R.id.btnSearch).performClick();
			await(() -> shadowOf(more).peekNextStartedActivityForResult() != null);
			MoreAroundList list = Robolectric.buildActivity(MoreAroundList.class, shadowOf(more).getNextStartedActivityForResult().intent).setup().get();
			ListView places = (ListView) list.findViewById(R.id.poilist);
			ArrayList<String> names = new ArrayList<String>();
			for (int i = 0; i < places.getAdapter().getCount(); i++) {
				Object item = places.getAdapter().getItem(i);
				// Items whose poi is null are skipped here as well as items of another type.
				if (item instanceof PoiListItem && ((PoiListItem) item).poi != null) names.add(((PoiListItem) item).poi.name);
			}
			assertEquals("[北京协和医院]", names.toString()); // the Beijing hospital, not the Shanghai one
		} finally {
			Host.stop();
		}
	}

	@Test
	public void aPlaceIsKeptAsAFavouriteWhileTheMapShowsTopics() throws Exception {
		Host.start();
		try {
			Robolectric.buildActivity(MapActivity.class).setup();
			// The favourite is kept only after the topic manager holds topic places, so the test
			// covers the case where the map shows topics.
			await(() -> !DefaultMapTopicMgr.getInstance().getmTopicPois().isEmpty()); // the stand-in's default topic is on the map
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), PoiDetail.class).putExtra(PoiDetail.POI_INFO,
					new PoiBase("王府井百货大楼", "东城区王府井大街255号", 419078880, 143686080));
			PoiDetail detail = Robolectric.buildActivity(PoiDetail.class, intent).setup().get();
			// Clicking the collection view marks it selected and puts the place at index 0 of the
			// application's collection cache.
			detail.findViewById(R.id.tv_collection).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(detail.findViewById(R.id.tv_collection).isSelected());
			assertEquals("王府井百货大楼", ((EnaviAplication) RuntimeEnvironment.getApplication()).getCollectionCache().get(0).poi.name);
		} finally {
			Host.stop();
		}
	}

	@Test
	@SuppressWarnings("removal")
	public void anotherProgramsSearchAroundAPointGetsThePlacesBack() throws Exception {
		Host.start();
		// having answered, the program ends its process (NaviManager.finalize): here it ends the request instead
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			Robolectric.buildActivity(MapActivity.class).setup(); // the program runs
			// Code 9 asks for places around a point by keyword; lon 116.4108 and lat 39.9128 times
			// 3,600,000 are 419078880 and 143686080, the x and y expected in the result.
			Intent request = new Intent().setClassName("com.evleria", APIMain.class.getName()).putExtra("code", 9)
					.putExtra("lon", 116.4108f).putExtra("lat", 39.9128f).putExtra("key", "王府井");
			ActivityController<APIMain> api = Robolectric.buildActivity(APIMain.class, request);
			try {
				api.setup();
				// The exit may come during setup or while waiting; either way the result set
				// before it is read afterwards.
				await(() -> api.get().isFinishing());
			} catch (SecurityException exit) {
			}
			assertEquals(1, shadowOf(api.get()).getResultCode());
			String result = shadowOf(api.get()).getResultIntent().getStringExtra("result");
			// Fields of the result are joined with "^^"; the result itself is the failure message,
			// so a mismatch shows what came back.
			assertTrue(result, result.startsWith("王府井百货大楼^^419078880^^143686080^^address东城区王府井大街255号^^tel010-65126677^^"));
		} finally {
			System.setSecurityManager(null);
			Host.stop();
		}
	}

	@Test
	public void aCorrectionFromAPlacesDetailsIsSaved() throws Exception {
		Host.start();
		try {
			Robolectric.buildActivity(MapActivity.class).setup();
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), PoiDetail.class).putExtra(PoiDetail.POI_INFO,
					new PoiBase("王府井百货大楼", "东城区王府井大街255号", 419078880, 143686080));
			PoiDetail detail = Robolectric.buildActivity(PoiDetail.class, intent).setup().get();
			detail.findViewById(R.id.poi_check).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // dialog 105: 我要纠错
			shadowOf(Looper.getMainLooper()).idle();
			PoiSubmitActivity submit = Robolectric.buildActivity(PoiSubmitActivity.class,
					shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
			assertEquals("我要纠错", ((TextView) submit.findViewById(R.id.title)).getText().toString());
			submit.findViewById(R.id.btn_submit).performClick();
			await(submit::isFinishing); // answered 保存成功
			assertEquals("提交成功", ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString());
			// PlaceHandlers.reports collects each correction the server received as a map of its
			// form fields; the last one is the one just sent.
			java.util.Map<String, String> sent = PlaceHandlers.reports.get(PlaceHandlers.reports.size() - 1);
			assertEquals("0", sent.get("ctag"));
			assertEquals("东城区王府井大街255号", sent.get("addr"));
		} finally {
			Host.stop();
		}
	}

	/** A link of a place's web details to another site opens in the browser; one to its own site stays in the page. */
	@Test
	public void aLinkOfAPlacesWebDetailsToAnotherSiteOpensInTheBrowser() throws Exception {
		Host.start();
		try {
			Robolectric.buildActivity(MapActivity.class).setup();
			PoiBase place = new PoiBase("王府井百货大楼", "东城区王府井大街255号", 419078880, 143686080);
			// With a permanent id and type set, the details screen shows the place in its web
			// view; the URL it last loaded is the page's own site.
			place.permanentid = "B000A7BD6C";
			place.type = 1;
			PoiDetail detail = Robolectric.buildActivity(PoiDetail.class, new Intent(RuntimeEnvironment.getApplication(), PoiDetail.class)
					.putExtra(PoiDetail.POI_INFO, place)).setup().get();
			WebView web = ((EnaviWebview) detail.findViewById(R.id.webView)).getWebView();
			String own = shadowOf(web).getLastLoadedUrl();
			// A link on the same host with the path changed to /comments is not overridden and
			// stays in the page.
			assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Uri.parse(own).buildUpon().path("/comments").build().toString()));
			assertTrue(PersonalServicesTest.opensInBrowser(detail, web, "http://www.example.com/shop"));
		} finally {
			Host.stop();
		}
	}

	/** A route to a place of the 更多 list, asked before the phone's first fix, starts once that fix comes, from it. */
	@Test
	public void aRouteFromTheMoreListStartsAtThePhonesFirstFix() throws Exception {
		routeBeforeTheFirstFix(MoreAroundList.class);
	}

	/** So does one from the list of places around a point, and from the list of hot places. */
	@Test
	public void aRouteFromTheAroundListStartsAtThePhonesFirstFix() throws Exception {
		routeBeforeTheFirstFix(AroundList.class);
	}

	@Test
	public void aRouteFromTheHotPlacesListStartsAtThePhonesFirstFix() throws Exception {
		routeBeforeTheFirstFix(HotAroundList.class);
	}

	/**
	 * Shared by the three route tests: each list screen gets one place in a SearchResult under
	 * "AroundSearchData", the first row's navigate button is clicked while there is no fix, and
	 * the test waits for MapActivity to be started.
	 */
	private static void routeBeforeTheFirstFix(Class<? extends Activity> screen) throws Exception {
		Host.start();
		try {
			AccountHandlers.registered("13300006666", "route2031", "小王");
			HttpHelper.mdn = "13300006666"; // signed in, with the order that the route asks for
			OrderHandlers.setPaid("13300006666", true);
			LocationJobsTest.startProgram(); // the location service has no fix yet
			ArrayList<PoiBase> pois = new ArrayList<PoiBase>();
			pois.add(new PoiBase("北京协和医院", "东城区帅府园1号", 419051520, 143652240));
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("AroundSearchData", new SearchResult(pois));
			Activity list = Robolectric.buildActivity(screen, intent).setup().get();
			ListView places = (ListView) list.findViewById(R.id.poilist);
			// The row is taken from the adapter's getView rather than from the ListView's
			// children.
			places.getAdapter().getView(0, null, places).findViewById(R.id.ll_navi).performClick(); // 到这里去: 正在定位...
			await(() -> shadowOf(list).peekNextStartedActivity() != null);
			// the route is computed and shown on the map, from the device's fix at 天安门 (stubs/data/device.properties)
			assertEquals(MapActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
			GemoPoint start = NaviManager.getInstance().getMapController().getAnchorPoint();
			// By the 3,600,000 scale, 419030996 is about 116.3975 degrees and 143671399 about
			// 39.9087, the same point the last test parses.
			assertEquals("419030996,143671399", start.x + "," + start.y);
		} finally {
			// exitNavi ends the navigation the route started, so it does not remain in the shared
			// NaviManager for later tests.
			NaviManager.getInstance().getMapInfo().exitNavi(true);
			Host.stop();
			HttpHelper.mdn = "";
		}
	}

	/** A place that a page gives in GPS degrees (pflag 2) keeps its longitude as x and its latitude as y. */
	@Test
	public void aPlaceInGpsDegreesKeepsItsLongitudeAndLatitude() {
		PoiBase poi = new PoiBase();
		// pflag "2" marks the values as degrees; the assertions divide by 3,600,000, so x for
		// 116.3975 is about 419031000.
		poi.setPoiFromJson("{\"name\":\"天安门\",\"pflag\":\"2\",\"lon\":116.3975,\"lat\":39.9087}");
		assertEquals(116.3975, poi.x / 3600000.0, 0.001);
		assertEquals(39.9087, poi.y / 3600000.0, 0.001);
	}
}
