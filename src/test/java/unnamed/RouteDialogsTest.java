/*
 * Tests dialogs that RouteDialogs.createDialog builds from an id on a plain Robolectric activity.
 * Id 904 gives a wait dialog whose cancelling posts what 3845 to the given handler. Id 906 gives a
 * one-button alert that closes on its button, and 905 gives null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.widget.CustomAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RouteDialogsTest {
	/**
	 * JUnit creates a new test instance for each test, so each test gets a fresh activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void cancellingThePlanningWaitPostsCancelToTheHandler() {
		// A one-element array lets the anonymous handler store the received what.
		final int[] what = { 0 };
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				what[0] = msg.what;
			}
		};
		Dialog wait = RouteDialogs.createDialog(activity, 904, handler);
		wait.show();
		assertEquals("正在规划公交路线...",
				((TextView) wait.findViewById(R.id.tv_message)).getText().toString());
		wait.cancel();
		// The cancel message is only queued on the main looper. Idling runs it, so what[0] is set
		// before the assertion.
		ShadowLooper.idleMainLooper();
		assertEquals(3845, what[0]);
	}

	@Test
	public void busErrorsShowTheirMessageWithOneButton() {
		CustomAlertDialog d = (CustomAlertDialog) RouteDialogs.createDialog(activity, 906, null);
		d.show();
		CustomAlertDialog.ViewHolder v = d.getViews();
		assertEquals("提示", v.titleView.getText().toString());
		assertTrue(v.messageView.getText().toString().startsWith("公交规划不支持跨城市规划"));
		assertEquals("确定", v.rightButton.getText().toString());
		// Only the right button is used; the left one is hidden with GONE.
		assertEquals(View.GONE, v.leftLayout.getVisibility());
		v.rightButton.performClick();
		assertTrue(!d.isShowing());
		assertNull(RouteDialogs.createDialog(activity, 905, null));
	}
}
