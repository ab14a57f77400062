package com.evleria.enavi.Act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.base.map.MapActivity;
import com.evleria.stubs.AccountHandlers;
import com.evleria.stubs.Host;
import com.evleria.testing.LocalServer;
import com.evleria.tools.HttpHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A new number registers from the personal centre with the code the account server issued, then signs in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterAndSignInTest {
	@After
	public void stop() {
		Host.stop();
		HttpHelper.mdn = ""; HttpHelper.imsi = ""; HttpHelper.cxcc = "-1"; HttpHelper.cityCode = "-1";
	}

	private static <T extends Activity> T next(Activity from, Class<T> screen) throws InterruptedException {
		Intent[] opened = new Intent[1];
		LocalServer.await(() -> (opened[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), opened[0].getComponent().getClassName());
		return Robolectric.buildActivity(screen, opened[0]).setup().get();
	}

	private static String toast() {
		return ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString();
	}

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
		LocalServer.await(() -> AccountHandlers.verificationCode(number) != null);
		String code = AccountHandlers.verificationCode(number);
		assertNotNull(code);
		((EditText) register.findViewById(R.id.inputActivationCode)).setText(code);
		((EditText) register.findViewById(R.id.password)).setText("road2026");
		register.findViewById(R.id.register).performClick();
		LocalServer.await(register::isFinishing);
		assertEquals("注册成功", toast());
		assertEquals(257, shadowOf(register).getResultCode());

		HttpHelper.mdn = "";
		signIn(load, number, "wrong99");
		assertEquals("登录失败", toast());
		assertTrue(!load.isFinishing());
		signIn(load, number, "road2026");
		LocalServer.await(load::isFinishing);
		assertEquals("天翼帐号登录成功", toast());
		assertEquals(number, HttpHelper.mdn);
		assertEquals(257, shadowOf(load).getResultCode());
	}
}
