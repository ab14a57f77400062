/*
 * Robolectric tests for sign-in, registration and the personal centre, run against a local server
 * that gives one fixed JSON reply to every request. A request body's data is DES-encrypted with
 * the default key, and sentData decrypts it to check what each field carried. A successful reply
 * sets the static HttpHelper fields. stopServer resets them, so a test never sees the previous
 * one's signed-in user.
 */
package com.evleria.enavi.Act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.MapActivity;
import com.evleria.testing.LocalServer;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppState;
import unnamed.LoginController;
import unnamed.UserInfo;

/** Sign-in and registration against a local account server, and the checks made before sending. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private LocalServer server;

	/** Answers on the address of the given string resource with result 0 and the given plain data. */
	private void serve(int urlRes, final String data) throws Exception {
		// The reply's type is 0 and its data is plain text, whereas the app's requests use type 1
		// with encrypted data.
		server = new LocalServer(new JSONObject().put("result", 0).put("type", 0).put("data", data).toString(), urlRes);
	}

	@After
	public void stopServer() {
		if (server != null) server.stop();
		// "-1" is taken here as the unset value for network type and city code.
		HttpHelper.mdn = ""; HttpHelper.imsi = ""; HttpHelper.cxcc = "-1"; HttpHelper.cityCode = "-1";
	}

	/** The account screens are opened from the map screen, which the program starts first. */
	static <T extends Activity> T open(Class<T> screen) throws Exception {
		// The map screen instance is discarded; only its startup effects are needed.
		Robolectric.buildActivity(MapActivity.class).setup();
		return Robolectric.buildActivity(screen).setup().get();
	}

	/**
	 * Idles the main looper so the reply's handler can run, for up to 200 × 50 ms, about 10 s. On
	 * timeout it returns quietly and the later assertions fail.
	 */
	private static void waitUntilFinishing(Activity act) throws InterruptedException {
		for (int i = 0; i < 200 && !act.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private JSONObject sentData() throws Exception {
		// A recorded request is a prefix, a space, then the body. The limit of 2 keeps any spaces
		// inside the body.
		JSONObject body = new JSONObject(server.requests.get(0).split(" ", 2)[1]);
		// Type 1 marks the data field as encrypted.
		assertEquals(1, body.getInt("type"));
		return new JSONObject(DesCrypto.decryptWithDefaultKey(body.getString("data")));
	}

	private static String latestToast() {
		// The toast uses a custom view, so the text is read from its first child.
		View view = ShadowToast.getLatestToast().getView();
		return ((TextView) ((ViewGroup) view).getChildAt(0)).getText().toString();
	}

	@Test
	public void signingInSendsTheAccountAndStoresTheSignedInUser() throws Exception {
		// The reply's nwf and muid become the stored network type and city code.
		serve(R.string.user_load, "{\"desc\":\"\",\"nwf\":\"1\",\"muid\":\"4401\"}");
		LoadActivity act = open(LoadActivity.class);
		// The stored registration is keyed by this imsi.
		HttpHelper.imsi = "460001234567890";
		((EditText) act.findViewById(R.id.account)).setText("13800000001");
		((EditText) act.findViewById(R.id.password)).setText("secret1");
		act.findViewById(R.id.load).performClick();
		waitUntilFinishing(act);

		JSONObject sent = sentData();
		assertEquals("13800000001", sent.getString("mdn"));
		assertEquals("secret1", sent.getString("password"));
		assertEquals("13800000001", HttpHelper.mdn);
		assertEquals("1", HttpHelper.cxcc);
		assertEquals("4401", HttpHelper.cityCode);
		// The value joins nwf, mdn and muid with "|": "1|13800000001|4401".
		assertEquals("1|13800000001|4401", EnaviAplication.getInstance().getSimRegistrations().get("460001234567890"));
		// A successful sign-in finishes the screen with result code 257.
		assertEquals(257, shadowOf(act).getResultCode());
		assertTrue(act.isFinishing());
	}

	@Test
	public void anEmptyAccountIsRefusedWithoutAsking() throws Exception {
		serve(R.string.user_load, "{}");
		LoadActivity act = open(LoadActivity.class);
		((EditText) act.findViewById(R.id.password)).setText("secret1");
		act.findViewById(R.id.load).performClick();
		// Runs the posted toast so that it can be read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("请输入您的帐号", latestToast());
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void registeringSendsNumberCodeAndPasswordEachInItsField() throws Exception {
		serve(R.string.user_reg_system, "{\"mdn\":\"13800000002\",\"nwf\":\"1\",\"muid\":\"4401\"}");
		RegisterByPhoneNumber act = open(RegisterByPhoneNumber.class);
		((EditText) act.findViewById(R.id.inputPhoneNumber)).setText("13800000002");
		((EditText) act.findViewById(R.id.inputActivationCode)).setText("4321");
		((EditText) act.findViewById(R.id.password)).setText("abc123");
		act.findViewById(R.id.register).performClick();
		waitUntilFinishing(act);

		JSONObject sent = sentData();
		assertEquals("13800000002", sent.getString("mdn"));
		// The activation code is sent in the checkCode field.
		assertEquals("4321", sent.getString("checkCode"));
		assertEquals("abc123", sent.getString("password"));
		assertEquals("13800000002", HttpHelper.mdn);
		assertEquals(257, shadowOf(act).getResultCode());
	}

	@Test
	public void aWrongPhoneNumberIsShownAndNothingSent() throws Exception {
		serve(R.string.user_reg_system, "{}");
		RegisterByPhoneNumber act = open(RegisterByPhoneNumber.class);
		((EditText) act.findViewById(R.id.inputPhoneNumber)).setText("2380000000");
		((EditText) act.findViewById(R.id.inputActivationCode)).setText("4321");
		act.findViewById(R.id.register).performClick();

		assertEquals(View.VISIBLE, act.findViewById(R.id.error_msg_lay).getVisibility());
		assertEquals("您输入的手机号不正确，请重新输入", ((TextView) act.findViewById(R.id.error_msg)).getText().toString());
		// the map screen's own start may ask the registration state (no body); the wrong number is never sent
		for (String request : server.requests) {
			// The body is everything after the first space.
			String body = request.split(" ", 2)[1];
			// Bodies that are not empty are decrypted and searched for the rejected number.
			assertTrue(body.isEmpty() || !DesCrypto.decryptWithDefaultKey(new JSONObject(body).getString("data")).contains("2380000000"));
		}
	}

	@Test
	public void aRegistrationReplyWithoutDataLeadsToTheSignIn() throws Exception {
		// A successful reply that has no data field.
		server = new LocalServer(new JSONObject().put("result", 0).put("type", 0).toString(), R.string.user_reg_system);
		PersonalCenter centre = open(PersonalCenter.class);
		// Drains the activities started while opening, so the next one recorded comes from the
		// click.
		while (shadowOf(centre).getNextStartedActivity() != null) { }
		centre.findViewById(R.id.myIndentLayout).performClick();
		// Waits, without removing it, until the click has started a screen.
		LocalServer.await(() -> shadowOf(centre).peekNextStartedActivity() != null);

		assertEquals(LoadActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savingTheUserKeepsNicknameAndImsiApart() {
		// Nickname and imsi are set to different values, so a save that stored one in the other's
		// place fails.
		UserInfo user = new UserInfo();
		user.setNickname("bob");
		user.setImsi("460001234567890");
		LoginController.saveUserInfo(user);
		assertEquals("bob", AppState.routeConfig.getNickname());
		assertEquals("460001234567890", AppState.routeConfig.getImsi());
	}
}
