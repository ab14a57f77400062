/*
 * Robolectric tests for the dialogs DialogManager and CommonDialogs build. They cover the map
 * screen's two-level province and city picker, the null result for unknown dialog ids, the
 * introduction dialog that can be rebuilt after closing, and the GPS test's start button. The
 * tests read and reset static state, namely TransferData.citycode and DialogManager.introList.
 */
package com.evleria.dlg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Gallery;

import com.evleria.R;
import com.evleria.base.map.MapActivity;
import com.evleria.data.TransferData;
import com.evleria.enavi.Act.EnaviHelp;
import com.evleria.gpstest.GpsTestView;
import com.evleria.widget.CustomAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.CommonDialogs;
import unnamed.MapDialogs;

/** The dialogs DialogManager builds for the screens, and which one an id gives. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenDialogsTest {

	/**
	 * The most recent dialog Robolectric saw. The cast assumes the tests only read AlertDialogs
	 * through this helper.
	 */
	private static AlertDialog latest() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void theMapScreensCityButtonChoosesAProvinceThenACity() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Starts the map screen with the package's launch intent, as a launcher would.
		MapActivity activity = Robolectric.buildActivity(MapActivity.class,
				context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
		// Runs the work the screen posted at startup before the button is pressed.
		ShadowLooper.idleMainLooper();
		activity.findViewById(R.id.btn_city).performClick();
		AlertDialog provinces = latest();
		ShadowAlertDialog shown = Shadows.shadowOf(provinces);
		assertTrue(provinces.isShowing());
		assertEquals("选择城市", shown.getTitle());
		assertEquals("返回", provinces.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertEquals("直辖市", shown.getItems()[0]);
		// Choosing a province replaces the list with that province's cities.
		shown.clickOnItem(0);
		// the city list of the chosen province; its back button returns to the provinces
		AlertDialog cities = latest();
		assertEquals("直辖市", Shadows.shadowOf(cities).getTitle());
		assertEquals("北京市", Shadows.shadowOf(cities).getItems()[0]);
		// The negative button on the city list goes back to the province list.
		cities.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(latest().isShowing());
		// Picks the same province again so that a city can be chosen.
		Shadows.shadowOf(latest()).clickOnItem(0);
		// a city sets the travel city and goes to the map screen's handler as message 2305, its city choice
		TransferData.citycode = 0;
		Shadows.shadowOf(latest()).clickOnItem(0);
		assertEquals(110000, TransferData.citycode);
		assertTrue(activity.getMapHandler().hasMessages(2305));
		// Choosing a city also closes the dialog.
		assertFalse(latest().isShowing());
	}

	@Test
	public void theIdChoosesTheDialogAndAnUnknownOneGivesNone() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Neither this id nor 200 matches a dialog, so no dialog is built. A null handler is
		// enough for that.
		assertNull(CommonDialogs.createDialogById(activity, null, DialogManager.DIALOG_BASE + 3));
		assertNull(CommonDialogs.createDialogById(activity, null, 200));
		// 256 and up are the map's own dialogs
		assertTrue(CommonDialogs.createDialogById(activity, null, MapDialogs.DIALOG_TTS_PROMPT) instanceof CustomAlertDialog);
	}

	@Test
	public void theIntroductionIsBuiltAfreshAfterItIsClosed() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The introduction posts to this handler, which runs on the main looper.
		Handler handler = new Handler(Looper.getMainLooper());
		DialogManager.introList.clear(); // as at a start without downloaded pictures
		// Two passes show that a dialog built after closing the first one works the same way.
		for (int i = 0; i < 2; i++) {
			Dialog intro = DialogManager.onCreateDialog(activity, handler, DialogManager.DIALOG_VER_INTRODUCE);
			intro.show();
			// three pictures and the cell past the last one, which closes it
			assertEquals(4, ((Gallery) intro.findViewById(R.id.images)).getCount());
			intro.findViewById(R.id.closeBtn).performClick();
			// Runs the work the close button posted before checking the dialog is hidden.
			ShadowLooper.idleMainLooper();
			assertFalse(intro.isShowing());
			// The list is still empty after closing, so the second pass starts from the same
			// state.
			assertArrayEquals(new Object[0], DialogManager.introList.toArray());
		}
	}

	/** The GPS test's 开始检测 (GPS on) opens the test itself. */
	@Test
	public void theGpsTestsStartButtonOpensTheTest() {
		EnaviHelp help = Robolectric.buildActivity(EnaviHelp.class).setup().get();
		// GPS is reported as enabled, the case the test's comment names.
		Shadows.shadowOf((LocationManager) help.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		help.showDialog(DialogManager.DIALOG_GPS_TEST_MAIN);
		// The start button is found by its label, searched through the dialog's whole view tree.
		button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "开始检测").performClick();
		Dialog test = ShadowDialog.getLatestDialog();
		assertTrue(test.isShowing());
		// The new dialog's content is the GPS test view itself.
		assertTrue(((ViewGroup) test.findViewById(android.R.id.content)).getChildAt(0) instanceof GpsTestView);
	}

	/**
	 * A depth-first search that returns the first Button whose text equals the label, or null if
	 * none matches. A view that is not a ViewGroup ends the loop at once.
	 */
	private static Button button(View view, String label) {
		if (view instanceof Button && label.equals(((Button) view).getText().toString())) return (Button) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button found = button(((ViewGroup) view).getChildAt(i), label);
			if (found != null) return found;
		}
		return null;
	}
}
