package com.evleria.enavi.Act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.base.map.MapActivity;
import com.evleria.pubobj.PoiBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Home and work places: picked through the place search, kept, shown on the next visit. */
@RunWith(RobolectricTestRunner.class)
public class DestinationTest {

	@Test
	public void aPickedHomeIsKeptAndShown() throws Exception {
		Robolectric.buildActivity(MapActivity.class).setup();
		DestinationActivity act = Robolectric.buildActivity(DestinationActivity.class).setup().get();
		assertEquals("地址尚未设定", ((TextView) act.findViewById(R.id.home_address)).getText().toString());

		act.findViewById(R.id.home_edit).performClick();
		Intent pick = shadowOf(act).getNextStartedActivity();
		assertEquals(RoutePoiSearchNew.class.getName(), pick.getComponent().getClassName());
		shadowOf(act).receiveResult(pick, 286, new Intent().putExtra("poi", new PoiBase("望京西园", "望京", 419200000, 144000000)));
		assertEquals("望京西园", ((TextView) act.findViewById(R.id.home_address)).getText().toString());

		DestinationActivity again = Robolectric.buildActivity(DestinationActivity.class).setup().get();
		assertEquals("望京西园", ((TextView) again.findViewById(R.id.home_address)).getText().toString());
		assertEquals("地址尚未设定", ((TextView) again.findViewById(R.id.company_address)).getText().toString());
	}
}
