/*
 * Exercises the violation query screens under Robolectric against a LocalServer that serves both
 * the province-list address and the query address. Opening the query screen loads the plate
 * prefixes into the static provinceNames. A click on the query button first checks the typed
 * plate, then posts it and reads the answer, whose data is DES-encrypted JSON. That answer leads
 * to the record list, the no-result screen or an error dialog. Tests set server.answer only after
 * open, so the province list is fetched with the first answer and only the query gets the new one.
 */
package com.evleria.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.base.map.MapActivity;
import com.evleria.testing.LocalServer;
import com.evleria.tools.DesCrypto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The violation query: the plate checks before asking, the answer read into the record list. */
@RunWith(RobolectricTestRunner.class)
public class ViolationQueryTest {
	private LocalServer server;

	@Before
	public void startServer() throws Exception {
		// The first answer is the province list, with a single 京 prefix.
		server = new LocalServer("{\"result\":0,\"type\":0,\"data\":{\"proviceList\":[{\"prefix\":\"京\",\"name\":\"北京\"}]}}",
				R.string.violation_query_city_server, R.string.violation_query_server);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The query screen, opened once the program (its map screen) runs; it loads the plate prefixes. */
	private FirstQuery open() throws Exception {
		Robolectric.buildActivity(MapActivity.class).setup();
		// provinceNames is static, so it is cleared first; otherwise the wait below could end at
		// once on a list left by an earlier test.
		FirstQuery.provinceNames.clear();
		FirstQuery act = Robolectric.buildActivity(FirstQuery.class).setup().get();
		awaitUntil(() -> FirstQuery.provinceNames.size() > 0);
		return act;
	}

	/**
	 * Polls up to 200 times, with a 25 ms sleep and a main-looper idle between checks, and returns
	 * even if the condition never held.
	 */
	private static void awaitUntil(java.util.function.BooleanSupplier done) throws Exception {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String toastText() {
		// The toast's text is read from the first child of its view.
		return ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString();
	}

	@Test
	public void anEmptyPlateIsRefusedWithoutAsking() throws Exception {
		FirstQuery act = open();
		// Each entry joins the prefix with the province name in brackets.
		assertEquals("京(北京)", FirstQuery.provinceNames.get(0));
		act.findViewById(R.id.btn_query).performClick();
		assertEquals("车牌号不能为空，请输入车牌号", toastText());
		((EditText) act.findViewById(R.id.et_car_num)).setText("a123");
		// A plate needs six characters, so a123 with four gets the length message.
		act.findViewById(R.id.btn_query).performClick();
		assertEquals("车牌号长度不够，请输入6位车牌号", toastText());
		Thread.sleep(200);
		// After a pause, no request has reached the query path at all.
		assertNull(server.bodyFor("/violation_query_server/"));
	}

	@Test
	public void theRecordsOfTheAnswerAreListed() throws Exception {
		String records = "{\"jtfk_query_response\":{\"res_code\":\"70000\",\"res_timestamp\":\"20261214\",\"success\":\"1\","
				+ "\"has_data\":\"1\",\"records\":{\"violation_record\":[" + record("201612011830", "人民路", "1")
				+ "," + record("201612020905", "解放路", "0") + "]}}}";
		FirstQuery act = open();
		// The answer wraps the record JSON, DES-encrypted with the default key, in a type 1
		// envelope.
		server.answer = "{\"result\":0,\"des\":\"\",\"type\":1,\"data\":\"" + DesCrypto.encryptWithDefaultKey(records) + "\"}";
		((EditText) act.findViewById(R.id.et_car_num)).setText("a12345");
		act.findViewById(R.id.btn_query).performClick();
		awaitUntil(() -> shadowOf(act).peekNextStartedActivity() != null);
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(Breakrule.class.getName(), next.getComponent().getClassName());

		Activity list = Robolectric.buildActivity(Breakrule.class, next).setup().get();
		// The lowercase a comes back upper-cased, after a 沪 prefix.
		assertEquals("沪A12345", ((TextView) list.findViewById(R.id.title)).getText().toString());
		ListView lv = (ListView) list.findViewById(R.id.lv_breakrule);
		assertEquals(2, lv.getAdapter().getCount());
		View first = lv.getAdapter().getView(0, null, lv);
		// 201612011830 is split into date and time, the location joins the city 上海 with the road,
		// and status "1" reads as handled.
		assertEquals("时        间： 2016.12.01   18:30", ((TextView) first.findViewById(R.id.offence_time)).getText().toString());
		assertEquals("上海人民路", ((TextView) first.findViewById(R.id.offence_loacation)).getText().toString());
		assertTrue(((TextView) first.findViewById(R.id.offence_state)).getText().toString().startsWith("状态：已处理"));
	}

	@Test
	public void aPlateWithNoRecordsOpensTheNoResultScreen() throws Exception {
		// An error_response with sub_code 70030 leads to the no-result screen, and the plate is
		// still kept in CarQueryRecord.
		String error = "{\"error_response\":{\"code\":0,\"sub_code\":70030,\"res_timestamp\":\"20261214\"}}";
		FirstQuery act = open();
		server.answer = "{\"result\":0,\"des\":\"\",\"type\":1,\"data\":\"" + DesCrypto.encryptWithDefaultKey(error) + "\"}";
		((EditText) act.findViewById(R.id.et_car_num)).setText("B54321");
		act.findViewById(R.id.btn_query).performClick();
		awaitUntil(() -> shadowOf(act).peekNextStartedActivity() != null);
		assertEquals(NoResult.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertEquals("沪B54321", CarQueryRecord.getInstance().getProvince() + CarQueryRecord.getInstance().getNumber());
	}

	@Test
	public void anErrorAnswerShowsItsDialogAndNoList() throws Exception {
		FirstQuery act = open();
		server.answer = "error=1000002";
		((EditText) act.findViewById(R.id.et_car_num)).setText("C11111");
		act.findViewById(R.id.btn_query).performClick();
		// A non-JSON error answer raises the dialog with id MSG_BASE + 0x2 and opens no next
		// screen.
		awaitUntil(() -> Integer.valueOf(DialogMessageRouter.MSG_BASE + 0x2).equals(shadowOf(act).getLastShownDialogId()));
		assertEquals(DialogMessageRouter.MSG_BASE + 0x2, (int) shadowOf(act).getLastShownDialogId());
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	private static String record(String time, String where, String status) {
		// Builds one record with a fixed city, reason, fine and points; only the time, road and
		// status vary.
		return "{\"time\":\"" + time + "\",\"city\":\"上海\",\"location\":\"" + where + "\",\"reason\":\"闯红灯\","
				+ "\"fine_amount\":\"200\",\"status\":\"" + status + "\",\"point\":\"6\"}";
	}

	/** The record list of a plate that has no saved answer opens empty. */
	@Test
	public void aPlateWithoutASavedAnswerOpensAnEmptyList() throws Exception {
		Robolectric.buildActivity(MapActivity.class).setup();
		// Opened without an intent, so there is no saved answer for its plate.
		Activity list = Robolectric.buildActivity(Breakrule.class).setup().get();
		assertEquals(0, ((ListView) list.findViewById(R.id.lv_breakrule)).getAdapter().getCount());
	}
}
