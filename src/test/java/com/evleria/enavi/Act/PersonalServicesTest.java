/*
 * Robolectric tests of the personal centre's points and photo upload, the points thread, the
 * message centre, the feedback and points web pages and the settings list. A test that needs a
 * server builds a LocalServer with one canned answer for one string resource and reads the request
 * lines it records; stopServer then stops it and resets HttpHelper's static fields. Each screen
 * test first brings the program up with startProgram. Background work is drained by sleeping and
 * idling the main looper in short rounds (settle, runToItsEnd) until a request, toast or dialog
 * appears. opensInBrowser is public and static and is also used by PlaceAnswersTest.
 */
package com.evleria.enavi.Act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.MapActivity;
import com.evleria.camera.CameraListAct;
import com.evleria.integral.ThreadAddIntegralData;
import com.evleria.testing.LocalServer;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.EnaviWebGroup;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import unnamed.AppState;
import unnamed.MessageDao;
import unnamed.MessageInfo;
import unnamed.RegisterDialogs;

/** The personal centre's points and messages, the navigation feedback (each against a local server) and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class PersonalServicesTest {
	/**
	 * Set only by tests that need a server; it stays null otherwise, which stopServer checks
	 * before stopping.
	 */
	private LocalServer server;

	@After
	public void stopServer() {
		if (server != null) server.stop();
		// These HttpHelper fields are static and outlive each test, so they go back to these
		// values whatever a test set: empty phone and IMSI, "-1" for the other two.
		HttpHelper.mdn = ""; HttpHelper.imsi = ""; HttpHelper.cxcc = "-1"; HttpHelper.cityCode = "-1";
	}

	private static void startProgram() throws Exception {
		Robolectric.buildActivity(MapActivity.class).setup();
	}

	/** Starts a points thread and runs the main looper on, a second a round, until the thread ends (100 rounds at the most). */
	private static void runToItsEnd(Thread points) throws InterruptedException {
		points.start();
		// At most 100 rounds with a 50 ms sleep each, so about five seconds of real time, while
		// each round moves the looper's clock a simulated second so delayed posts such as a
		// toast's display time run out; a thread that has ended after 3 rounds stops the loop at i
		// = 3.
		for (int i = 0; i < 100 && points.isAlive(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	/**
	 * The act argument is not used; each round sleeps 50 ms for background threads, then runs the
	 * tasks already due on the main looper.
	 */
	private static void settle(Activity act, int rounds) throws InterruptedException {
		for (int i = 0; i < rounds; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void thePersonalCentreShowsThePointsTheServerCounts() throws Exception {
		// The answer's data field is encrypted with DesCrypto's default key, and the centre shows
		// it decrypted; the server answers requests for the integral_add_server resource.
		server = new LocalServer(new JSONObject().put("result", 0)
				.put("data", DesCrypto.encryptWithDefaultKey("{\"point\":\"120\"}")).toString(), R.string.integral_add_server);
		startProgram();
		// The sign on the user info becomes a path segment of the points request, as the first
		// assertion below shows with "tok1".
		NaviManager.getInstance().getRecordManager().getUserInfo().setSign("tok1");
		PersonalCenter centre = Robolectric.buildActivity(PersonalCenter.class).setup().get();
		// The centre asks for its points off the main thread, so the test waits up to about five
		// seconds for the first request, then settles ten rounds so the answer reaches the
		// TextView.
		for (int i = 0; i < 100 && server.requests.isEmpty(); i++) Thread.sleep(50);
		settle(centre, 10);

		// A recorded request line is split at spaces and its first part is the path, here the
		// resource, the sign and "total".
		assertEquals("/integral_add_server/tok1/total/", server.requests.get(0).split(" ")[0]);
		assertEquals("120", ((TextView) centre.findViewById(R.id.integral_tv)).getText().toString());
	}

	@Test
	public void theCameraEntryWithoutItsDataOffersTheDownload() throws Exception {
		startProgram();
		PersonalCenter centre = Robolectric.buildActivity(PersonalCenter.class).setup().get();
		// With the camera config file deleted before the click, the centre offers a download
		// dialog whose right button opens CameraListAct.
		new java.io.File(NaviManager.getInstance().getCameraConfigPath()).delete();
		centre.findViewById(R.id.cameradoglayout).performClick();
		CustomAlertDialog.ViewHolder dialog = ((CustomAlertDialog) ShadowDialog.getLatestDialog()).getViews();
		assertEquals("下载", dialog.rightButton.getText().toString());
		dialog.rightButton.performClick();
		assertEquals(CameraListAct.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPointsThreadEndsOnceItsToastHasHadItsTime() throws Exception {
		server = new LocalServer(new JSONObject().put("result", 1)
				.put("des", DesCrypto.encryptWithDefaultKey("该操作没有积分")).toString(), R.string.integral_add_server);
		startProgram();
		NaviManager.getInstance().getRecordManager().getUserInfo().setSign("tok1");
		// Built as a plain Thread so runToItsEnd can start it and watch isAlive; the two nulls are
		// passed as they stand.
		Thread points = new ThreadAddIntegralData(ThreadAddIntegralData.ACTION_CHAT_MY_WHERE, null, null);
		runToItsEnd(points);

		// With result 1 the encrypted "des" text is shown as a toast; the toast's view is a group
		// whose first child holds the text.
		assertEquals("该操作没有积分",
				((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString());
		assertFalse(points.isAlive());
	}

	@Test
	public void aPointsAnswerThatCannotBeDecryptedEndsThePointsThreadWithoutACrash() throws Exception {
		// The data field "0123" is not DesCrypto output, so decrypting it fails inside the thread.
		server = new LocalServer(new JSONObject().put("result", 0).put("data", "0123").toString(), R.string.integral_add_server);
		startProgram();
		NaviManager.getInstance().getRecordManager().getUserInfo().setSign("tok1");
		Thread points = new ThreadAddIntegralData(ThreadAddIntegralData.ACTION_CHAT_MY_WHERE, null, null);
		// A one-element array lets the handler lambda store the throwable, since a captured local
		// must be effectively final; null afterwards means nothing escaped the thread.
		Throwable[] crash = new Throwable[1];
		points.setUncaughtExceptionHandler((t, e) -> crash[0] = e);
		runToItsEnd(points);

		assertNull(crash[0]);
		assertFalse(points.isAlive());
	}

	@Test
	public void anActionEarnsPointsAgainOnceItsNextTimeHasCome() throws Exception {
		server = new LocalServer(new JSONObject().put("result", 1)
				.put("des", DesCrypto.encryptWithDefaultKey("该操作没有积分")).toString(), R.string.integral_add_server);
		startProgram();
		NaviManager.getInstance().getRecordManager().getUserInfo().setSign("tok1");
		HttpHelper.mdn = "13800000003";
		NaviManager.getInstance().getChatController().getPreferences().edit()
				.putString(ThreadAddIntegralData.ACTION_CHAT_MY_WHERE, "1").commit(); // the next time the server gave has passed
		// Unlike the tests above, the request goes through addIntegral, which reads the stored
		// value for the action before deciding to send.
		ThreadAddIntegralData.addIntegral(ThreadAddIntegralData.ACTION_CHAT_MY_WHERE, null, null);
		for (int i = 0; i < 100 && server.requests.isEmpty(); i++) Thread.sleep(50);

		// Exactly one request shows addIntegral went to the server once; the result-1 answer only
		// changes what is shown, not the count.
		assertEquals(1, server.requests.size());
	}

	@Test
	public void aPhotoUploadWithoutThePhotoFileReportsTheFailure() throws Exception {
		startProgram();
		PersonalCenter centre = Robolectric.buildActivity(PersonalCenter.class).setup().get();
		// AppState.cacheFile is static; here it names a file that is never written, so the upload
		// after the album result has no photo to send.
		AppState.cacheFile = new File(centre.getCacheDir(), "nophoto.jpg"); // the crop wrote no file
		// onActivityResult is called directly with null data, and the upload reports off the main
		// thread, hence the await for the retry dialog.
		centre.onActivityResult(PersonalCenter.PHOTO_FROM_ALBUM, Activity.RESULT_OK, null);
		LocalServer.await(() -> shadowOf(centre).getDialogById(RegisterDialogs.DIALOG_NETWORK_RETRY) != null);

		assertTrue(shadowOf(centre).getDialogById(RegisterDialogs.DIALOG_NETWORK_RETRY).isShowing());
	}

	@Test
	public void navigationFeedbackIsSentWithThePhoneNumber() throws Exception {
		// The server answers "1" for the feedback_navilog_server resource.
		server = new LocalServer("1", R.string.feedback_navilog_server);
		startProgram();
		HttpHelper.mdn = "13800000003";
		Intent open = new Intent(RuntimeEnvironment.getApplication(), WebViewForOther.class)
				.putExtra("entry", "NaviEngineDialog").putExtra("url", "http://127.0.0.1:8090/feedback/");
		WebViewForOther page = Robolectric.buildActivity(WebViewForOther.class, open).setup().get();
		// Both arguments "true" take the success path; the request then carries HttpHelper.mdn as
		// an x-up-mdn parameter, which the first assertion finds in the request line.
		page.evaluateComitInfo("true", "true");
		// Settling before and after the wait gives the main looper a chance both to start the send
		// and to show the answer's toast.
		settle(page, 2);
		for (int i = 0; i < 100 && server.requests.isEmpty(); i++) Thread.sleep(50);
		settle(page, 10);

		assertTrue(server.requests.get(0).contains("x-up-mdn=13800000003"));
		assertEquals("提交成功，感谢您的支持!",
				((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString());
	}

	@Test
	public void aFeedbackFailureThatThePageReportsFromItsOwnThreadIsShown() throws Exception {
		startProgram();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), WebViewForOther.class)
				.putExtra("entry", "NaviEngineDialog").putExtra("url", "http://127.0.0.1:8090/feedback/");
		WebViewForOther page = Robolectric.buildActivity(WebViewForOther.class, open).setup().get();
		Throwable[] thrown = new Throwable[1];
		// The call must not throw from a thread that is not the main one; the handler catches
		// anything that escapes and join waits for the thread to end.
		Thread script = new Thread(() -> page.evaluateComitInfo("true", "false")); // a page's script calls in on a thread of the WebView, not the main one
		script.setUncaughtExceptionHandler((t, e) -> thrown[0] = e);
		script.start();
		script.join();
		// Two rounds let the failure dialog that the call posted show; texts then gathers its
		// TextViews to find the message.
		settle(page, 2);

		assertEquals(null, thrown[0]);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("上传信息失败,请您稍后再试."));
	}

	@Test
	public void aMessageWithoutALinkIsMarkedReadWhenTapped() throws Exception {
		startProgram();
		MessageInfo notice = new MessageInfo(); // a push message without a link, as the message centre keeps it
		notice.messageTitle = "周六不限行";
		notice.messageBody = "本周六机动车不限行。";
		notice.createTime = System.currentTimeMillis();
		new MessageDao().insert(notice);
		// The row at position 0 is the only message inserted above; the tap is made through
		// performItemClick with a null view.
		MessageBoxAct box = Robolectric.buildActivity(MessageBoxAct.class).setup().get();
		((ListView) box.findViewById(R.id.msglist)).performItemClick(null, 0, 0);

		// A new MessageDao query reads readStatus back from storage, so 1 means the tap was
		// written, not only shown.
		assertEquals(1, new MessageDao().queryAll().get(0).readStatus);
	}

	@Test
	public void theMessageCentreKeepsTheNewestTwentyMessages() throws Exception {
		startProgram();
		// 21 messages go in with createTime one millisecond apart; the store keeps 20 and drops
		// the oldest, "通知0", so index 19 holds "通知1", which also means queryAll lists the newest
		// first.
		for (int i = 0; i < 21; i++) {
			MessageInfo notice = new MessageInfo(); // push messages, each with its own id
			notice.messageTitle = "通知" + i;
			notice.messageBody = "内容" + i;
			notice.messageUrl = "";
			notice.extraData = "msg" + i;
			notice.createTime = System.currentTimeMillis() + i;
			new MessageDao().insert(notice);
		}

		assertEquals(20, new MessageDao().queryAll().size());
		assertEquals("通知1", new MessageDao().queryAll().get(19).messageTitle);
	}

	/** Whether the screen hands a link of its page to the browser instead of opening it in its web view. */
	public static boolean opensInBrowser(Activity screen, WebView web, String link) {
		// true from shouldOverrideUrlLoading means the client took the link itself; it counts as
		// sent to the browser only if an ACTION_VIEW intent with that same link was started.
		// getNextStartedActivity consumes that intent, so the next call starts clean.
		boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		Intent next = shadowOf(screen).getNextStartedActivity();
		return handled && next != null && Intent.ACTION_VIEW.equals(next.getAction()) && link.equals(next.getDataString());
	}

	@Test
	public void aLinkOfThePointsPageToAnotherSiteOpensInTheBrowser() throws Exception {
		startProgram();
		String points = ServerUrls.getInstance().getIntegralMyServer();
		WebGroupAct page = Robolectric.buildActivity(WebGroupAct.class,
				new Intent(RuntimeEnvironment.getApplication(), WebGroupAct.class).putExtra("url", points)).setup().get();
		WebView web = ((EnaviWebGroup) page.findViewById(R.id.myweb)).getWebView();

		// A link under the points page's own address is not overridden and is loaded in the web
		// view; a link to another host goes out.
		assertFalse(opensInBrowser(page, web, points + "rules/"));
		assertEquals(points + "rules/", shadowOf(web).getLastLoadedUrl());
		assertTrue(opensInBrowser(page, web, "http://www.example.com/mall/"));
	}

	@Test
	public void aLinkOfAFeedbackPageToAnotherSiteOpensInTheBrowser() throws Exception {
		startProgram();
		WebBrowser.strUrl = "http://127.0.0.1:8090/feedback/";
		// Both screens run the same two checks on the feedback address set in WebBrowser.strUrl.
		Activity[] screens = { Robolectric.buildActivity(WebViewForOther.class, new Intent(RuntimeEnvironment.getApplication(), WebViewForOther.class)
				.putExtra("entry", "NaviEngineDialog").putExtra("url", WebBrowser.strUrl)).setup().get(),
				Robolectric.buildActivity(WebBrowser.class).setup().get() };
		for (Activity screen : screens) {
			ViewGroup views = (ViewGroup) screen.findViewById(R.id.ll_webView);
			// Each screen keeps its WebView as the last child of ll_webView.
			WebView web = (WebView) views.getChildAt(views.getChildCount() - 1);
			assertFalse(opensInBrowser(screen, web, "http://127.0.0.1:8090/feedback/help.html"));
			assertTrue(opensInBrowser(screen, web, "http://www.example.com/"));
		}
	}

	/**
	 * Walks the view tree depth-first and joins each TextView's text with a '|' after it; a
	 * TextView's own children are not visited, and a view that is neither kind yields "".
	 */
	private static String texts(android.view.View v) {
		if (v instanceof TextView) return ((TextView) v).getText() + "|";
		StringBuilder all = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all.append(texts(((ViewGroup) v).getChildAt(i)));
		return all.toString();
	}

	@Test
	public void choosingNightModeInTheSettingsIsStored() throws Exception {
		startProgram();
		NaviSetting settings = Robolectric.buildActivity(NaviSetting.class).setup().get();
		// The settings list is the first child of the layout; row 9 opens a choice dialog, and
		// choosing entry 1 then pressing the positive button turns integer setting 8 from 0 to 1.
		ListView items = (ListView) ((ViewGroup) settings.findViewById(R.id.layout)).getChildAt(0);
		assertEquals(0, EnaviAplication.getInstance().getIntSettings().get(8).intValue());
		items.performItemClick(null, 9, 9);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getListView().performItemClick(null, 1, 1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs what the button's click posted before the stored value is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, EnaviAplication.getInstance().getIntSettings().get(8).intValue());
	}
}
