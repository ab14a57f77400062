package com.evleria.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evleria.stubs.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the program as Android would: the launcher intent that the package manager gives, its
 * activity created, started and resumed on a device with the server stand-ins ({@link Host}), then
 * prints the texts the screen shows.
 * Named so that surefire does not run it as a test; {@link Start} runs it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class Launch {
	@Test
	public void launch() throws Exception {
		Host.start(); // the device, the chat server and the server stand-ins, before the program starts
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent == null) {
			throw new IllegalStateException("the manifest declares no launcher activity");
		}
		System.out.println("Application: " + context.getClass().getName());
		System.out.println("Launcher: " + intent.getComponent().getClassName());
		Activity activity = startMap();
		ShadowLooper.idleMainLooper();
		System.out.println("Screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
		printTexts(activity.getWindow().getDecorView(), "  ");
		Intent next = Shadows.shadowOf(activity).peekNextStartedActivity();
		if (next != null) {
			System.out.println("It starts: " + next);
		}
	}

	/** The program as Android starts it: the launcher intent's activity, followed to the map screen. */
	public static Activity startMap() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return toMap(Robolectric.buildActivity(launcher, intent).setup().get());
	}

	/**
	 * Follows the screens that the launcher opens to the map screen, as a user would: APIMain opens
	 * the start page, which shows the terms until they are agreed to through the dialog's own button.
	 */
	@SuppressWarnings("unchecked")
	public static Activity toMap(Activity screen) throws Exception {
		for (int i = 0; i < 400 && !(screen instanceof com.evleria.base.map.MapActivity); i++) {
			ShadowLooper.idleMainLooper();
			android.app.Dialog terms = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			if (screen instanceof com.evleria.enavi.Act.MainPage && terms != null && terms.isShowing() && terms.getOwnerActivity() == screen) {
				System.out.println("Terms agreed");
				terms.findViewById(com.evleria.R.id.btn_cancel).performClick(); // labelled 确定: the agree button from Android 4.0 on
			}
			Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
			if (next == null) {
				Thread.sleep(25); // the start page waits for the Application's data
				continue;
			}
			System.out.println("Opens: " + next.getComponent().getClassName());
			screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
		}
		return screen;
	}

	private static void printTexts(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				System.out.println(indent + text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i), indent);
			}
		}
	}
}
