/*
 * Walks a new phone number through the personal centre under Robolectric. A view intent opens the
 * map screen, which starts the personal centre, whose account row leads to sign-in and then to
 * registration. The verification code is read back from AccountHandlers, and each screen is built
 * from the intent that the previous one started. next and LocalServer.await poll for results made
 * off the test thread. signedInProfile chains the whole flow and returns the profile screen that
 * the later tests edit, while stop undoes the chat, account and HttpHelper state that outlives a
 * test.
 */
package com.evleria.enavi.Act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.MapActivity;
import com.evleria.chat.activity.Chat_MainActivity;
import com.evleria.stubs.AccountHandlers;
import com.evleria.stubs.Host;
import com.evleria.testing.LocalServer;
import com.evleria.tools.HttpHelper;
import com.evleria.widget.CustomAlertDialog;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppState;
import unnamed.ChatPageManager;
import unnamed.UserInfo;

/**
 * A new number registers from the personal centre with the code the account server issued, then signs in;
 * signed in, its profile reaches the account server, its chat connects and a new photo is shown (the chat server's TLS needs Conscrypt off).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RegisterAndSignInTest {
	/**
	 * Runs after every test, failed ones too. It pauses the chat, stops the application's chat
	 * service, resets both UserInfo holders, stops the hosts and clears the HttpHelper fields that
	 * hold a signed-in number.
	 */
	@After
	public void stop() {
		// the chat signed out as the program does it (ChatJobsTest), and no account left signed in
		NaviManager.getInstance().getChatController().pauseChat();
		EnaviAplication app = (EnaviAplication) RuntimeEnvironment.getApplication();
		// The chat service can be absent when a test ended before the chat connected; the check
		// keeps teardown from failing then.
		if (app.getChatService() != null) {
			app.getChatService().getClient().disconnect();
			app.getChatService().stopSelf();
			app.releaseData();
		}
		AppState.routeConfig = new UserInfo();
		NaviManager.getInstance().getRecordManager().setUserInfo(new UserInfo());
		Host.stop();
		// Without this the next test, or a later test class, would start with this number still
		// signed in.
		HttpHelper.mdn = ""; HttpHelper.imsi = ""; HttpHelper.cxcc = "-1"; HttpHelper.cityCode = "-1";
	}

	/**
	 * Waits for the activity started from the given screen, checks its class and builds that
	 * screen from the intent. The one-element array lets the lambda hand the intent out.
	 * getNextStartedActivity consumes it, so successive calls take successive screens.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> screen) throws InterruptedException {
		Intent[] opened = new Intent[1];
		LocalServer.await(() -> (opened[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), opened[0].getComponent().getClassName());
		return Robolectric.buildActivity(screen, opened[0]).setup().get();
	}

	/**
	 * Reads the first child of the latest toast's view, which must be a TextView; any other layout
	 * throws a ClassCastException here.
	 */
	private static String toast() {
		return ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString();
	}

	/**
	 * Toasts are cleared first so the wait ends on this attempt's toast rather than an earlier
	 * one; success and failure both report by toast.
	 */
	private static void signIn(LoadActivity load, String number, String password) throws InterruptedException {
		ShadowToast.reset();
		((EditText) load.findViewById(R.id.account)).setText(number);
		((EditText) load.findViewById(R.id.password)).setText(password);
		load.findViewById(R.id.load).performClick();
		LocalServer.await(() -> ShadowToast.getLatestToast() != null);
	}

	@Test
	public void aNumberRegistersWithTheIssuedCodeAndSignsInOnlyWithItsPassword() throws Exception {
		Host.start();
		// The view intent's action and target make the map screen start the personal centre, which
		// next then picks up.
		Intent outside = new Intent(Intent.ACTION_VIEW, Uri.parse("enavi://app.navi.example/api?action=open&traget=Persion"));
		MapActivity map = Robolectric.buildActivity(MapActivity.class, outside).setup().get();
		PersonalCenter centre = next(map, PersonalCenter.class);
		centre.findViewById(R.id.accountLayout).performClick(); // the SIM is not registered yet: sign in first
		LoadActivity load = next(centre, LoadActivity.class);
		load.findViewById(R.id.register).performClick();
		RegisterByPhoneNumber register = next(load, RegisterByPhoneNumber.class);

		String number = "13300001111";
		((EditText) register.findViewById(R.id.inputPhoneNumber)).setText(number);
		register.findViewById(R.id.tv_activationCode).performClick();
		// The code button makes the program ask the account server for a code. The test waits
		// until AccountHandlers holds one for this number, then types that same code.
		LocalServer.await(() -> AccountHandlers.verificationCode(number) != null);
		String code = AccountHandlers.verificationCode(number);
		assertNotNull(code);
		((EditText) register.findViewById(R.id.inputActivationCode)).setText(code);
		((EditText) register.findViewById(R.id.password)).setText("road2026");
		register.findViewById(R.id.register).performClick();
		LocalServer.await(register::isFinishing);
		assertEquals("注册成功", toast());
		// The same result code is expected after registering and after the successful sign-in.
		assertEquals(257, shadowOf(register).getResultCode());

		// Cleared before signing in, so mdn equal to the number afterwards can only come from the
		// successful sign-in.
		HttpHelper.mdn = "";
		// A wrong password must leave the sign-in screen open with the failure toast.
		signIn(load, number, "wrong99");
		assertEquals("登录失败", toast());
		assertTrue(!load.isFinishing());
		signIn(load, number, "road2026");
		LocalServer.await(load::isFinishing);
		assertEquals("天翼帐号登录成功", toast());
		assertEquals(number, HttpHelper.mdn);
		assertEquals(257, shadowOf(load).getResultCode());
	}

	/** A new number registered and signed in from the personal centre, which then comes back to the front. */
	private static PersonalInfo signedInProfile(String number, String password) throws Exception {
		Chat_MainActivity.sInstance = null; // a fresh start: no chat screen or chat left from an earlier test
		NaviManager.getInstance().clearChatController();
		Host.start();
		Intent outside = new Intent(Intent.ACTION_VIEW, Uri.parse("enavi://app.navi.example/api?action=open&traget=Persion"));
		MapActivity map = Robolectric.buildActivity(MapActivity.class, outside).setup().get();
		Intent[] opened = new Intent[1];
		LocalServer.await(() -> (opened[0] = shadowOf(map).getNextStartedActivity()) != null);
		// Kept as a controller so the centre can later be paused, stopped and resumed as when the
		// sign-in screens close.
		ActivityController<PersonalCenter> centre = Robolectric.buildActivity(PersonalCenter.class, opened[0]).setup();
		centre.get().findViewById(R.id.accountLayout).performClick();
		LoadActivity load = next(centre.get(), LoadActivity.class);
		load.findViewById(R.id.register).performClick();
		RegisterByPhoneNumber register = next(load, RegisterByPhoneNumber.class);
		((EditText) register.findViewById(R.id.inputPhoneNumber)).setText(number);
		register.findViewById(R.id.tv_activationCode).performClick();
		LocalServer.await(() -> AccountHandlers.verificationCode(number) != null);
		((EditText) register.findViewById(R.id.inputActivationCode)).setText(AccountHandlers.verificationCode(number));
		((EditText) register.findViewById(R.id.password)).setText(password);
		register.findViewById(R.id.register).performClick();
		LocalServer.await(register::isFinishing);
		signIn(load, number, password);
		LocalServer.await(load::isFinishing);
		centre.pause().stop().restart().start().resume(); // back from the sign-in
		TextView account = centre.get().findViewById(R.id.accountInfo);
		LocalServer.await(() -> !"暂无".equals(account.getText().toString())); // the profile loaded
		// Once signed in, the account row opens the profile screen instead of sign-in.
		centre.get().findViewById(R.id.accountLayout).performClick();
		return next(centre.get(), PersonalInfo.class);
	}

	/**
	 * One tap, then a wait until the condition holds or LocalServer.await gives up.
	 */
	private static void tapUntil(View view, BooleanSupplier done) throws InterruptedException {
		view.performClick();
		LocalServer.await(done);
	}

	/**
	 * The chat counts as signed in once the controller has an IM service whose client reports
	 * logged in; the null check covers the time before that service exists.
	 */
	private static boolean chatSignedIn() {
		ChatPageManager chat = NaviManager.getInstance().getChatController();
		return chat.getImService() != null && chat.getImService().getImClient().isLoggedIn();
	}

	@Test
	public void afterASignInTheChatConnectsWithoutTheChatScreenAndThePhotoCanBeChanged() throws Exception {
		PersonalInfo profile = signedInProfile("13300002222", "road2027");
		// The first photo tap serves only to wait for the chat sign-in; after resetting dialogs, a
		// second tap must open the upload dialog.
		tapUntil(profile.findViewById(R.id.person_info_imgPhoto), RegisterAndSignInTest::chatSignedIn);
		assertNull(Chat_MainActivity.sInstance); // never opened
		ShadowDialog.reset();
		profile.findViewById(R.id.person_info_imgPhoto).performClick();
		assertEquals("上传头像", ((CustomAlertDialog) ShadowDialog.getLatestDialog()).getViews().titleView.getText().toString());
	}

	@Test
	public void anUploadedPhotoIsShownWithoutAnErrorOnTheMainThread() throws Exception {
		PersonalInfo profile = signedInProfile("13300004444", "road2029");
		tapUntil(profile.findViewById(R.id.person_info_imgPhoto), RegisterAndSignInTest::chatSignedIn);
		profile.findViewById(R.id.person_info_imgPhoto).performClick();
		((CustomAlertDialog) ShadowDialog.getLatestDialog()).getViews().listView.performItemClick(null, 1, 1); // 从相册获取
		ShadowActivity shadow = shadowOf(profile);
		// The first started activity is the gallery pick; answering it with an image URI makes the
		// screen start the crop, answered below.
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		// A 150 by 150 solid blue bitmap, so the centre pixel at 75,75 still tests the colour
		// after compression.
		Bitmap picked = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		picked.eraseColor(Color.BLUE);
		ShadowToast.reset();
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", picked)); // the crop
		LocalServer.await(() -> ShadowToast.getLatestToast() != null); // the main looper runs the upload's answer: an error there fails the test
		assertEquals("上传头像成功", toast());
		Drawable shown = ((ImageView) profile.findViewById(R.id.person_info_imgPhoto)).getDrawable();
		int pixel = ((BitmapDrawable) shown).getBitmap().getPixel(75, 75); // the picked blue, through the program's JPEG compression
		// Loose bounds, since JPEG compression shifts each channel slightly away from pure blue.
		assertTrue(Color.blue(pixel) > 240 && Color.red(pixel) < 16 && Color.green(pixel) < 16);
	}

	@Test
	public void theEditedProfileReachesTheAccountServer() throws Exception {
		PersonalInfo profile = signedInProfile("13300003333", "road2028");
		profile.findViewById(R.id.person_info_nicknameLayout).performClick();
		CustomAlertDialog nickname = (CustomAlertDialog) ShadowDialog.getLatestDialog();
		ViewGroup box = nickname.getViews().contentLayout;
		((EditText) box.getChildAt(box.getChildCount() - 1)).setText("小明abc");
		nickname.getViews().rightButton.performClick();
		profile.findViewById(R.id.person_info_sexLayout).performClick();
		CustomAlertDialog sex = (CustomAlertDialog) ShadowDialog.getLatestDialog();
		sex.getViews().listView.performItemClick(null, 0, 0); // 男
		sex.getViews().rightButton.performClick();
		// Submit is tapped twice: first waiting for the chat to sign in, then again until the
		// success toast shows.
		tapUntil(profile.findViewById(R.id.tv_submit), RegisterAndSignInTest::chatSignedIn);
		tapUntil(profile.findViewById(R.id.tv_submit), () -> ShadowToast.getLatestToast() != null && "修改成功!".equals(toast()));
		assertEquals("小明abc", AccountHandlers.keptProfile("13300003333").getString("nickname"));
		// Choosing 男, the first item, is stored on the server as sex "1".
		assertEquals("1", AccountHandlers.keptProfile("13300003333").getString("sex"));
	}

	@Test
	public void aSignatureEditedBackToTheStoredOneIsShownAndKept() throws Exception {
		PersonalInfo profile = signedInProfile("13300006666", "road2031"); // stored signature: none
		// A signature typed and then cleared back to the stored empty value must show the 暂无
		// placeholder and keep an empty string.
		for (String typed : new String[] { "一路顺风", "" }) {
			profile.findViewById(R.id.person_info_signLayout).performClick();
			CustomAlertDialog sign = (CustomAlertDialog) ShadowDialog.getLatestDialog();
			ViewGroup box = sign.getViews().contentLayout;
			((EditText) box.getChildAt(box.getChildCount() - 1)).setText(typed);
			sign.getViews().rightButton.performClick();
		}
		assertEquals("暂无", ((TextView) profile.findViewById(R.id.person_info_signInfo)).getText().toString());
		assertEquals("", PersonalInfo.m_Sign);
	}

	@Test
	public void theSexShownPreselectedIsKeptWhenConfirmedWithoutATap() throws Exception {
		PersonalInfo profile = signedInProfile("13300005555", "road2030");
		View sexRow = profile.findViewById(R.id.person_info_sexLayout);
		sexRow.performClick();
		CustomAlertDialog sex = (CustomAlertDialog) ShadowDialog.getLatestDialog();
		sex.getViews().listView.performItemClick(null, 0, 0); // 男
		sex.getViews().rightButton.performClick();
		// The cancelled 女 must not stick: opened a third time and confirmed without a tap, the
		// dialog keeps the earlier 男.
		sexRow.performClick();
		sex = (CustomAlertDialog) ShadowDialog.getLatestDialog();
		sex.getViews().listView.performItemClick(null, 1, 1); // 女, then cancelled
		sex.getViews().leftButton.performClick();
		sexRow.performClick();
		((CustomAlertDialog) ShadowDialog.getLatestDialog()).getViews().rightButton.performClick(); // 男 preselected
		assertEquals("男", ((TextView) profile.findViewById(R.id.person_info_sexInfo)).getText().toString());
		assertEquals("1", PersonalInfo.m_Sex);
	}
}
