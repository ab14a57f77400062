/*
 * Exercises the older program's screens under Robolectric. It covers favourites listing and
 * renaming, the volume and radius dialogs, and an API launch into route preview. It also covers
 * the update page's link handling, the track recorder and its KML export, keyword and around
 * searches, SMS sharing, and list screens opened before any map exists. Each test starts from a
 * freshly built Main with external storage mounted. Tests that need network answers start Host and
 * stop it in finally, and those that set Constant.distance_idx put it back to 2.
 */
package com.evleria.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.evleria.R;
import com.evleria.enavi.Act.PersonalServicesTest;
import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.maper.NaviControler;
import com.evleria.navi.maper.panels.MapPanelSearchAround;
import com.evleria.navi.obj.AroundPoi;
import com.evleria.navi.obj.PoiBase;
import com.evleria.navi.routerecoder.DBRouteRecoder;
import com.evleria.navi.routerecoder.OutPutKML;
import com.evleria.navi.routerecoder.RouteRecoder;
import com.evleria.onenavi.UpdateActivity;
import com.evleria.stubs.Host;
import com.evleria.testing.LocalServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The older program (com.evleria.navi): its main screen and the track recorder. */
@RunWith(RobolectricTestRunner.class)
public class OlderProgramTest {
	/**
	 * The main screen built before each test; opened() reads the activities it started.
	 */
	private Main main;

	@Before
	public void startMainScreen() {
		// Set before Main is built so its start-up finds external storage mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main = Robolectric.buildActivity(Main.class).setup().get();
		// Runs the work Main posted while starting.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next screen the main screen opened, skipping its own restart on a first start. */
	private Intent opened() {
		// Pops recorded intents until one is not a restart of Main, or returns null when none
		// remain.
		Intent intent;
		do {
			intent = shadowOf(main).getNextStartedActivity();
		} while (intent != null && Main.class.getName().equals(intent.getComponent().getClassName()));
		return intent;
	}

	@Test
	public void theFavouritesIconOpensTheFavouritesWithThePlaceSaved() {
		// The place is saved straight into the database before the favourites icon is clicked.
		new OpDB(main).addCol(new PoiBase("天安门", "东长安街", null, 419040000, 143640000), true);
		ViewGroup icons = (ViewGroup) ((ViewGroup) main.findViewById(R.id.grid)).getChildAt(0);
		// The ninth icon of the grid's first page opens the favourites screen.
		icons.getChildAt(8).performClick();
		Intent open = opened();
		assertEquals(Collection.class.getName(), open.getComponent().getClassName());

		Collection favourites = Robolectric.buildActivity(Collection.class, open).setup().get();
		ListView list = favourites.getListView();
		// The first category shows how many places it holds out of 100; one after the save.
		assertEquals("常用地点(1/100)", ((SelectItem) list.getAdapter().getItem(0)).itemName);
		// Row 0 opens the saved places of that category.
		shadowOf(list).performItemClick(0);
		Intent places = shadowOf(favourites).getNextStartedActivity();
		CollectionList saved = Robolectric.buildActivity(CollectionList.class, places).setup().get();
		// home and company come first
		assertEquals("天安门", ((SelectItem) saved.getListView().getAdapter().getItem(2)).itemName);
	}

	@Test
	public void aKeyPressedInTheRenameDialogEditsTheFavouritesName() {
		new OpDB(main).addCol(new PoiBase("天安门广场", "东长安街", null, 419040000, 143640000), true);
		CollectionList saved = Robolectric.buildActivity(CollectionList.class).setup().get();
		shadowOf(saved.getListView()).performItemClick(2); // home and company come first
		Collection_poi_action entry = Robolectric.buildActivity(Collection_poi_action.class,
				shadowOf(saved).getNextStartedActivity()).setup().get();
		shadowOf(entry.getListView()).performItemClick(2); // 编辑名称
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
		// Two delete keys remove the last two characters of the five-character name, leaving its
		// first three.
		for (int i = 0; i < 2; i++) {
			rename.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
			rename.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		}
		// The positive button saves the edited name to the database.
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("天安门", new OpDB(main).getColList_exp_spec().get(0).poi.name);
	}

	@Test
	public void theVolumeKeysInTheVolumeDialogSetTheVolumeSaved() {
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		shadowOf(setting.getListView()).performItemClick(7); // 音量控制, the stored volume 5
		AlertDialog volume = (AlertDialog) ShadowDialog.getLatestDialog();
		// One volume-up step raises the stored 5 to 6, which is saved when the positive button is
		// clicked.
		volume.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		volume.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		volume.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, new OpDB(setting).getSetting("vol"));
	}

	@Test
	public void anApiLaunchShowingARouteOpensTheMapInRoutePreview() {
		Intent launch = new Intent().putExtra("code", 0) // CODE_ROUTE_SHOW
				.putExtra("lon0", 116.40f).putExtra("lat0", 39.90f)
				.putExtra("lon1", 116.41f).putExtra("lat1", 39.91f);
		APIMain api = Robolectric.buildActivity(APIMain.class, launch).setup().get();
		Intent map = shadowOf(api).getNextStartedActivity();
		assertEquals(NaviControler.class.getName(), map.getComponent().getClassName());
		// setupcode tells NaviControler to open in route preview.
		assertEquals(NaviControler.SETUPCODE_VNRPV, map.getIntExtra("setupcode", -1));
	}

	/** A link of the update page to another site opens in the browser; one to the update server stays in the page. */
	@Test
	public void aLinkOfTheUpdatePageToAnotherSiteOpensInTheBrowser() {
		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, new Intent().putExtra("key", "k1").putExtra("pack", "com.evleria")).setup().get();
		// Building UpdateActivity shows an alert dialog whose view is a WebView.
		WebView web = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// False means a page under the update server's URL loads inside the WebView.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, update.getString(R.string.update_server) + "notes.html"));
		assertTrue(PersonalServicesTest.opensInBrowser(update, web, "http://www.example.com/"));
	}

	@Test
	public void theTrackRecorderKeepsThePositionsAndWritesThemOut() throws Exception {
		RouteRecoder recorder = new RouteRecoder(main);
		recorder.add(new MapCoordinate(419040000, 143640000), 1000);
		recorder.add(new MapCoordinate(419076000, 143676000), 2000);
		// Stopping with a name saves both positions as a track and reports true.
		assertTrue(recorder.stop("track", 0));

		DBRouteRecoder db = new DBRouteRecoder(main);
		// The id of the first saved track.
		int road = db.getNames().get(0).getId();
		Vector<MapCoordinate> kept = db.getRecord(road);
		assertEquals(2, kept.size());
		assertEquals(419076000, kept.get(1).x);

		// createKMLFile returns 1 after writing the file into the data path's "kml/" folder.
		assertEquals(1, new OutPutKML(main, road).createKMLFile());
		File[] files = new File(MainInfo.GetInstance().GetDataPath() + "kml/").listFiles();
		String kml = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
		// KML gives lon,lat,altitude in degrees with five decimals: 419040000 / 3600000 =
		// 116.40000 and 143676000 / 3600000 = 39.91000.
		assertTrue(kml, kml.contains("<coordinates>116.40000,39.90000,0 116.41000,39.91000,0 </coordinates>"));
	}

	@Test
	public void aKeywordSearchFromTheMainScreenListsThePlacesOfTheCity() throws Exception {
		// Host answers the program's network requests; it is stopped in finally so a failing test
		// does not leave it running.
		Host.start();
		try {
			ViewGroup icons = (ViewGroup) ((ViewGroup) main.findViewById(R.id.grid)).getChildAt(0);
			// The second icon of the grid opens the search screen.
			icons.getChildAt(1).performClick();
			Intent open = opened();
			assertEquals(NaviSearch.class.getName(), open.getComponent().getClassName());
			NaviSearch search = Robolectric.buildActivity(NaviSearch.class, open).setup().get();
			((EditText) search.findViewById(R.id.search_name)).setText("加油站");
			search.findViewById(R.id.GO).performClick();
			Intent listed = shadowOf(search).getNextStartedActivity();
			// The result screen is started after a background request answers. Polls up to 400
			// times at 25 ms, dropping any other started intents, until a Result intent appears.
			for (int i = 0; i < 400 && (listed == null || !Result.class.getName().equals(listed.getComponent().getClassName())); i++) {
				Thread.sleep(25);
				shadowOf(Looper.getMainLooper()).idle();
				listed = shadowOf(search).getNextStartedActivity();
			}
			Result result = Robolectric.buildActivity(Result.class, listed).setup().get();
			ArrayList<String> names = new ArrayList<String>();
			for (int i = 0; i < result.getListView().getAdapter().getCount(); i++) {
				names.add(((PoiItem) result.getListView().getAdapter().getItem(i)).itemName);
			}
			// the Beijing stations of the place data, not the Shanghai one
			assertEquals("[中石化西单加油站, 中石油复兴门加油站, 中石化建国门加油站]", names.toString());
		} finally {
			Host.stop();
		}
	}

	@Test
	public void aListScreenOpenedBeforeTheMapStaysOpen() throws Exception {
		// the older program as a new process has it: no map built yet, the phone not registered yet
		MainInfo.GetInstance().m_hMap = null;
		// The field is private, so reflection clears it to model a phone that has not registered
		// yet.
		Field registered = MainInfo.class.getDeclaredField("m_bAReged");
		registered.setAccessible(true);
		registered.set(MainInfo.GetInstance(), false);
		Host.start();
		try {
			Robolectric.buildActivity(APIMain.class).setup(); // the older launcher: the SIM it registers
			Collection favourites = Robolectric.buildActivity(Collection.class).setup().get();
			// Registration finishes in the background; this waits until the IMSI is recorded.
			LocalServer.await(() -> new OpDB(favourites).isMobileRegisted(Constant.imsi));
			assertTrue(new OpDB(favourites).isMobileRegisted(Constant.imsi));
			// Neither list screen finishes itself while the map is still unbuilt.
			assertFalse(favourites.isFinishing());
			assertFalse(Robolectric.buildActivity(History.class).setup().get().isFinishing());
		} finally {
			Host.stop();
		}
	}

	@Test
	public void theRadiusDialogOpenedAgainKeepsTheRadiusSetSinceOnOk() {
		// Restored to 2 in finally, since the index is static and would carry into later tests.
		Constant.distance_idx = 3;
		try {
			Around around = Robolectric.buildActivity(Around.class).setup().get();
			shadowOf(around).clickMenuItem(0); // 设定搜索半径
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertEquals(3, Constant.distance_idx);
			Constant.distance_idx = 1; // as the result screen's radius dialog or its paging sets it
			shadowOf(around).clickMenuItem(0);
			AlertDialog radius = (AlertDialog) ShadowDialog.getLatestDialog();
			// The reopened dialog checks the current index 1 rather than the value it showed when
			// first opened.
			assertEquals(1, radius.getListView().getCheckedItemPosition());
			radius.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertEquals(1, Constant.distance_idx);
		} finally {
			Constant.distance_idx = 2;
		}
	}

	@Test
	public void eachShareSentIsReportedOnceAndTheScreenLeavesNoReceiver() throws Exception {
		Host.start();
		try {
			ActivityController<ShareToFriends> screen = Robolectric.buildActivity(ShareToFriends.class).setup();
			ShareToFriends share = screen.get();
			((EditText) share.findViewById(R.id.msmReceiver)).setText("13812345678");
			((EditText) share.findViewById(R.id.message)).setText("明天见");
			// Cleared so that only toasts from the two sends below are counted.
			ShadowToast.reset();
			share.findViewById(R.id.sendBtn).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			share.findViewById(R.id.sendBtn).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Each send shows one toast, so a count of exactly 2 means no send was reported twice.
			assertEquals(2, ShadowToast.shownToastCount());
			assertEquals("短信发送成功！", ShadowToast.getTextOfLatestToast());
			// After destroy, none of the application's remaining receivers may still listen for
			// "SENT_SMS_ACTION".
			screen.pause().stop().destroy();
			for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
				assertFalse(wrapper.getIntentFilter().hasAction("SENT_SMS_ACTION"));
			}
		} finally {
			Host.stop();
		}
	}

	@Test
	public void anAroundSearchOfATypedWordWidensTheRadiusForThatWord() throws Exception {
		Host.start();
		// Starts at the smallest radius index so the search has to widen it.
		Constant.distance_idx = 0;
		try {
			NaviControler map = Robolectric.buildActivity(NaviControler.class).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			MainInfo.GetInstance().GetMap().setCenter(419040000, 143640000); // the gas stations lie 2.6 to 3.9 km off
			MapPanelSearchAround panel = map.getMPManager().getM_MPSearchAround();
			((EditText) panel.getChildAt(0)).setText("加油站");
			// The panel's second child runs the around search for the typed word.
			panel.getChildAt(1).performClick();
			// Polls up to 400 times at 25 ms until the search sets m_pois. By then the radius
			// index has moved from 0 to 3 to take in the stations.
			for (int i = 0; i < 400 && panel.m_pois == null; i++) {
				Thread.sleep(25);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(3, Constant.distance_idx); // 5 km
			ArrayList<?> found = panel.m_pois; // the around search's places with their distances
			assertEquals(3, found.size());
			assertEquals("中石化西单加油站", ((AroundPoi) found.get(0)).getPoi().name);
		} finally {
			MainInfo.GetInstance().setNaviControler(null); // the next test starts the program without this map screen
			Constant.distance_idx = 2;
			Host.stop();
		}
	}
}
