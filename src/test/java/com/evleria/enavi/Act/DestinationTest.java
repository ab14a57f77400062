/*
 * Robolectric tests of the home and work place screen and its store. A home picked through the
 * place search is written by DestinationManager and read back by a freshly built screen or
 * manager. A cleared home reads back as null, and an address holding '#' survives the round trip.
 * On a local Host, with a signed-in paid account, the route search's top-left button shows dialog
 * 108 once the order check answers.
 */
package com.evleria.enavi.Act;

import static com.evleria.testing.LocalServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.base.map.MapActivity;
import com.evleria.pubobj.PoiBase;
import com.evleria.stubs.AccountHandlers;
import com.evleria.stubs.Host;
import com.evleria.stubs.OrderHandlers;
import com.evleria.tools.HttpHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.DestinationManager;

/** Home and work places: picked through the place search, kept, shown on the next visit; the route screen's 导航秘书. */
@RunWith(RobolectricTestRunner.class)
public class DestinationTest {

	@Test
	public void aPickedHomeIsKeptAndShown() throws Exception {
		// The map screen is set up first so the destination screen starts inside a running
		// program; its controller is not kept.
		Robolectric.buildActivity(MapActivity.class).setup();
		DestinationActivity act = Robolectric.buildActivity(DestinationActivity.class).setup().get();
		assertEquals("地址尚未设定", ((TextView) act.findViewById(R.id.home_address)).getText().toString());

		act.findViewById(R.id.home_edit).performClick();
		Intent pick = shadowOf(act).getNextStartedActivity();
		assertEquals(RoutePoiSearchNew.class.getName(), pick.getComponent().getClassName());
		// The picked place goes back under the "poi" extra with request code 286 as given, and the
		// home label changes at once, with no looper idling.
		shadowOf(act).receiveResult(pick, 286, new Intent().putExtra("poi", new PoiBase("望京西园", "望京", 419200000, 144000000)));
		assertEquals("望京西园", ((TextView) act.findViewById(R.id.home_address)).getText().toString());

		// A second, separately built screen shows the same home, so the pick lives in storage and
		// not in the first screen; the company label stays unset because only home was picked.
		DestinationActivity again = Robolectric.buildActivity(DestinationActivity.class).setup().get();
		assertEquals("望京西园", ((TextView) again.findViewById(R.id.home_address)).getText().toString());
		assertEquals("地址尚未设定", ((TextView) again.findViewById(R.id.company_address)).getText().toString());
	}

	/** A home place that is cleared (as a backup restore clears it) stays cleared. */
	@Test
	public void aClearedHomeIsNotReturnedAgain() {
		DestinationManager places = new DestinationManager(RuntimeEnvironment.getApplication());
		places.setHome(new PoiBase("望京西园", "望京", 419200000, 144000000));
		places.clearHome();
		assertNull(places.getHome());
	}

	/** A home whose address holds a '#' is read back whole, on the next start too. */
	@Test
	public void aHomeWithAHashInItsAddressIsReadBack() {
		new DestinationManager(RuntimeEnvironment.getApplication()).setHome(new PoiBase("望京西园", "望京街9号院#3楼", 419200000, 144000000));
		// A new manager reads what the first one wrote, so the stored form is checked and not an
		// in-memory copy; checking y as well catches a split at '#' that would shift or drop later
		// fields.
		PoiBase home = new DestinationManager(RuntimeEnvironment.getApplication()).getHome();
		assertEquals("望京街9号院#3楼", home.address);
		assertEquals(144000000, home.y);
	}

	@Test
	public void theSecretaryOnAPaidPhoneOffersTheCall() throws Exception {
		// Host.stop and the reset of the static HttpHelper.mdn sit in finally so neither the host
		// nor the signed-in number carries into later tests.
		Host.start();
		try {
			AccountHandlers.registered("13300005555", "road2029", "小李");
			HttpHelper.mdn = "13300005555"; // signed in
			OrderHandlers.setPaid("13300005555", true);
			Robolectric.buildActivity(MapActivity.class).setup();
			NaviSearch search = Robolectric.buildActivity(NaviSearch.class).setup().get();
			search.findViewById(R.id.top_top_left).performClick();
			// The order check answers off the main thread, so await polls until 108 is the last
			// shown dialog id; the assert that follows states the same condition as a test
			// failure.
			await(() -> Integer.valueOf(108).equals(shadowOf(search).getLastShownDialogId())); // after the order check
			assertEquals(Integer.valueOf(108), shadowOf(search).getLastShownDialogId());
		} finally {
			Host.stop();
			HttpHelper.mdn = "";
		}
	}
}
