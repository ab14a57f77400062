/*
 * Drives the one-key shortcut screen under Robolectric. Each test opens the map screen and then
 * the shortcut screen with a chosen place, clicks generate, and reads the launcher install
 * broadcast that the click sends. The inner intent of that broadcast is then launched through
 * APIMain, and the intent APIMain starts next is handed to the kept map screen. The place then
 * becomes the application's destination, or, on a signed-in paid account with the Host servers
 * running, spoken guidance starts. The After step resets the signed-in fields on HttpHelper and
 * stops Host, so no test leaks into the next.
 */
package com.evleria.poi.onekey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.map.MapActivity;
import com.evleria.base.map.MapNaviState;
import com.evleria.enavi.Act.APIMain;
import com.evleria.navi.config.NaviConfigInterface;
import com.evleria.pubobj.PoiBase;
import com.evleria.stubs.AccountHandlers;
import com.evleria.stubs.Host;
import com.evleria.stubs.OrderHandlers;
import com.evleria.stubs.ShadowTTSEngine;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.tts.TtsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.AppState;

/** A home-screen shortcut that starts the navigation to a chosen place. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

	/**
	 * Kept from the latest open so that a test can deliver a shortcut's launch intent to the same
	 * map screen with newIntent.
	 */
	private static ActivityController<MapActivity> map;

	/**
	 * The map screen is set up first so that it is already running when the shortcut screen and
	 * any later launch reach it. Without a place the extra is left out altogether.
	 */
	private static ShortCutGenerateAct open(PoiBase dest) throws Exception {
		map = Robolectric.buildActivity(MapActivity.class).setup();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShortCutGenerateAct.class);
		if (dest != null) intent.putExtra("onekeypoi", dest);
		return Robolectric.buildActivity(ShortCutGenerateAct.class, intent).setup().get();
	}

	/**
	 * Only broadcasts carrying the launcher's install-shortcut action count; any other broadcast
	 * the application sends is ignored.
	 */
	private static List<Intent> installs() {
		List<Intent> installs = new ArrayList<Intent>();
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) installs.add(sent);
		}
		return installs;
	}

	@After
	public void stop() {
		Host.stop();
		HttpHelper.mdn = ""; HttpHelper.imsi = ""; HttpHelper.cxcc = "-1"; HttpHelper.cityCode = "-1";
	}

	@Test
	public void generatingInstallsAShortcutThatNavigatesToThePlace() throws Exception {
		// Places are in 1/1000 arc-seconds: 419,040,000 / 3,600,000 = 116.4 and 143,640,000 /
		// 3,600,000 = 39.9. That is why the launch intent below carries 116.4 and 39.9 as float
		// degrees.
		ShortCutGenerateAct act = open(new PoiBase("首都机场", "机场路", 419040000, 143640000));
		act.findViewById(R.id.btn_generate).performClick();
		Intent install = installs().get(0);
		assertEquals("首都机场", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals("com.evleria.enavi.Act.APIMain", target.getComponent().getClassName());
		assertEquals(116.4f, target.getFloatExtra("lon", 0), 1e-4);
		assertEquals(39.9f, target.getFloatExtra("lat", 0), 1e-4);
		assertEquals("机场路", target.getStringExtra("address"));
		// the shortcut's launch hands the place to the map screen, which navigates to it
		Host.nameNetworks(act);
		APIMain api = Robolectric.buildActivity(APIMain.class, target).setup().get();
		// APIMain turns the launch into an intent for the map screen. The destination comes back
		// in arc-second units, and a tolerance of 100 covers the float round trip.
		map.newIntent(shadowOf(api).getNextStartedActivity());
		assertEquals(419040000, AppState.destPoi.x, 100);
		assertEquals(143640000, AppState.destPoi.y, 100);
	}

	@Test
	public void aShortcutTappedOnAPaidPhoneAsksForTheRouteAndStartsGuidance() throws Exception {
		Host.start();
		AccountHandlers.registered("13300004444", "road2029", "小张");
		HttpHelper.mdn = "13300004444"; // signed in
		OrderHandlers.setPaid("13300004444", true);
		ShortCutGenerateAct act = open(new PoiBase("王府井百货大楼", "王府井大街", 419078880, 143686080));
		act.findViewById(R.id.btn_generate).performClick();
		APIMain api = Robolectric.buildActivity(APIMain.class, (Intent) installs().get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).setup().get();
		// the address the program sets when its guidance engine starts (an earlier test may have pointed it elsewhere)
		NaviConfigInterface.getInterface().putURL(NaviConfigInterface.URLConfig.NaviURL, ServerUrls.getInstance().getRouteServer() + "/VNavi4WD");
		// Clears speech left by earlier tests, so the wait below only sees what this launch says.
		ShadowTTSEngine.reset();
		try {
			map.newIntent(shadowOf(api).getNextStartedActivity());
			// Runs up to 300 rounds of a 20 ms sleep plus a main-looper idle, stopping at the
			// first spoken line.
			for (int t = 0; t < 300 && ShadowTTSEngine.spoken().isEmpty(); t++) {
				Thread.sleep(20); // the order check and the route come from the servers in real time
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			}
			// from the device at 天安门 (stubs/data/device.properties) to the shortcut's place
			List<String> said = ShadowTTSEngine.spoken();
			assertTrue(said.toString(), said.size() > 0 && said.get(0).startsWith("开始导航"));
			assertTrue((MapNaviState.getState() & 0x10L) != 0);
		} finally {
			// Guidance and speech are stopped even when an assertion fails, so they do not keep
			// running into later tests.
			NaviManager.getInstance().getMapInfo().exitNavi(true);
			TtsManager.getInstance().stop();
		}
	}

	@Test
	public void withoutAPlaceNoShortcutIsMade() throws Exception {
		ShortCutGenerateAct act = open(null);
		((TextView) act.findViewById(R.id.tv_name)).setText("回家");
		act.findViewById(R.id.btn_generate).performClick();
		assertEquals("目的地为空,请选择目的地!",
				((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString());
		// The refused click sends no install broadcast.
		assertTrue(installs().isEmpty());
	}
}
