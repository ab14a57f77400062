package com.evleria.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evleria.MapConstants;
import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.MapActivity;
import com.evleria.chat.activity.Chat_MainActivity;
import com.evleria.chat.service.Chat_IMService;
import com.evleria.chat.addfriend.ChatSearchAdvancedAutoCompleteTextView;
import com.evleria.chat.util.ChatConfig;
import com.evleria.stubs.AccountHandlers;
import com.evleria.stubs.Host;
import com.evleria.stubs.LocalXmppServer;
import com.evleria.testing.LocalServer;
import com.evleria.tools.HttpHelper;
import com.evleria.widget.CustomAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Timer;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AddFriendPage;
import unnamed.BasePage;
import unnamed.ChatConnectionManager;
import unnamed.ChatContact;
import unnamed.ChatHomeFragment;
import unnamed.ChatPageManager;
import unnamed.FriendDetailsPage;
import unnamed.MeetingCreatePage;
import unnamed.UserInfo;
import unnamed.UserInfoStore;

/** The chat: its screen opened from the map menu, and the chat service on a local XMPP server. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the wrong-password run leaves its client retrying
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatJobsTest {
	private LocalXmppServer server;
	private final String imsi = HttpHelper.imsi, mdn = HttpHelper.mdn;
	private static ActivityController<Chat_MainActivity> screen;

	@After
	public void stop() throws Exception {
		// the chat closed and signed out as the program does it, so a signed-in client doesn't outlive
		// its test: the screen's onStop ends its connection polling, then the chat lines of NaviManager.finalize
		if (screen != null) screen.pause().stop().destroy();
		screen = null;
		EnaviAplication app = (EnaviAplication) RuntimeEnvironment.getApplication();
		Chat_IMService service = app.getChatService();
		if (service != null) {
			// the client's friend-list timer outlives its disconnect: left running, it would build the
			// next test's chat page manager on its own thread, where page messages are never handled
			Field roomTimer = ChatConnectionManager.class.getDeclaredField("roomTimer");
			roomTimer.setAccessible(true);
			if (roomTimer.get(service.getClient()) != null) ((Timer) roomTimer.get(service.getClient())).cancel();
			service.getClient().disconnect();
			service.stopSelf();
			app.releaseData();
		}
		if (server != null) server.stop();
		Host.stop();
		// the map outlives the test in NaviManager: the first GPS fix zoomed it out (MapActivity.onLocationUpdate);
		// a new start builds it at the zoom NaviManager.initMap gives it
		NaviManager.getInstance().getMap().getController().setZoomLevel(MapConstants.maxValue);
		HttpHelper.imsi = imsi; // no account left signed in for the tests that follow
		HttpHelper.mdn = mdn;
		NaviManager.getInstance().getRecordManager().setUserInfo(new UserInfo());
	}

	/** The program started with this account signed in on the phone, the chat opened from the map menu. */
	static Chat_MainActivity openChat(String mdn, String password) throws Exception {
		return openChat(mdn, password, null);
	}

	/** The same, opened on this tab of its home page (as a web page's chat link asks by its pageID) when tab is not null. */
	static Chat_MainActivity openChat(String mdn, String password, Integer tab) throws Exception {
		NaviManager.getInstance().clearChatController(); // a fresh start: no chat left from an earlier test
		NaviManager.getInstance().getChatController();
		UserInfo user = new UserInfo();
		if (mdn != null) {
			user.setImsi("460001234567890");
			user.setMdn(mdn);
			user.setPassword(password);
			user.setNickname("小王");
			UserInfoStore.getInstance(RuntimeEnvironment.getApplication()).saveUserInfo(user);
		}
		NaviManager.getInstance().getRecordManager().setUserInfo(user);
		HttpHelper.imsi = user.getImsi();
		HttpHelper.mdn = mdn;
		showsOnTop(new ComponentName(RuntimeEnvironment.getApplication(), MapActivity.class));
		MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		map.findViewById(R.id.ly_gnavi).performClick();
		Intent open = shadowOf(map).getNextStartedActivity();
		if (tab != null) open.putExtra("id_homepage", tab.intValue());
		showsOnTop(open.getComponent());
		screen = Robolectric.buildActivity(Chat_MainActivity.class, open).setup();
		return screen.get();
	}

	/** As Android reports it: the screen opened last is the top of the task. */
	static void showsOnTop(ComponentName screen) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = screen;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	/**
	 * Taps "add friend" on the friend tab, which needs the chat service, then waits until the
	 * program has bound it and its client has got this far; back on the message tab.
	 */
	static ChatConnectionManager waitForClient(Chat_MainActivity chat, boolean signedIn) throws Exception {
		ChatPageManager pages = NaviManager.getInstance().getChatController();
		chat.findViewById(R.id.tv_friend).performClick();
		chat.findViewById(R.id.bootm_add_friend_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		chat.findViewById(R.id.imageButton_left).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		chat.findViewById(R.id.tv_message).performClick();
		for (int i = 0; i < 1000; i++) { // the client tries again when a sign-in fails
			shadowOf(Looper.getMainLooper()).idle();
			if (pages.getImService() != null && pages.getImService().getImClient().getConnection().isConnected()
					&& (!signedIn || pages.getImService().getImClient().isLoggedIn())) break;
			Thread.sleep(50);
		}
		return pages.getImService().getImClient();
	}

	@Test
	public void aFriendFoundByNumberIsAddedWithItsVCard() throws Exception {
		Host.start(); // the account server (the friend search) and the chat server
		AccountHandlers.registered("13800000002", "pw2", "小王");
		AccountHandlers.registered("13700000003", "pw3", "老李");
		XMPPConnection other = signIn("13700000003", "pw3");
		// its client accepts friend requests: set, as Smack's default is a static of this process, which the
		// program's chat connection of an earlier test (Roster.setDefaultSubscriptionMode) left manual
		other.getRoster().setSubscriptionMode(Roster.SubscriptionMode.accept_all);
		VCard card = new VCard();
		card.setNickName("老李"); // as the program's profile page saves it
		card.save(other);

		Chat_MainActivity chat = openChat("13800000002", "pw2");
		waitForClient(chat, true);
		ChatPageManager pages = findFriend(chat, "13700000003");
		assertEquals("昵称：老李", ((TextView) chat.findViewById(R.id.tv_chatFriendDetails_nickName)).getText().toString());

		chat.findViewById(R.id.bt_chatFriendDetails).performClick(); // 添加好友
		String jid = "13700000003@" + LocalXmppServer.DOMAIN;
		for (int i = 0; i < 3 && !pages.getFriends().containsKey(jid); i++) { // the online check waits out its reply first
			LocalServer.await(() -> pages.getFriends().containsKey(jid));
		}
		other.disconnect();
		assertEquals("老李", ((ChatContact) pages.getFriends().get(jid)).getDisplayName()); // from its vCard, the name the list shows
	}

	/** The friend search of "add friend" (搜索), for this number, up to the found user's page. */
	private static ChatPageManager findFriend(Chat_MainActivity chat, String number) throws Exception {
		chat.findViewById(R.id.tv_friend).performClick();
		chat.findViewById(R.id.bootm_add_friend_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		clickRow(chat.getWindow().getDecorView(), "搜索");
		shadowOf(Looper.getMainLooper()).idle();
		((ChatSearchAdvancedAutoCompleteTextView) chat.findViewById(R.id.et_search_content)).getAutoCompleteTextView().setText(number);
		chat.findViewById(R.id.bt_search).performClick();
		ChatPageManager pages = NaviManager.getInstance().getChatController();
		LocalServer.await(() -> pages.getCurrentPage() instanceof FriendDetailsPage);
		return pages;
	}

	@Test
	public void aMeetingCreatedBeforeTheChatServiceRunsKeepsItsFriendList() throws Exception {
		Chat_MainActivity chat = openChat("13800000002", "pw2"); // the chat service not bound yet
		ChatConfig.setAccountInfo(null); // as on a fresh start: the user's own name not known yet
		Intent create = new Intent(chat, Chat_MainActivity.class).setAction("CHAT_CREAT_MEETING_ACTION"); // 创建群组, as PersonalCenter does
		for (int i = 0; i < 2; i++) { // the second time the page open is refreshed (its friend list reloaded)
			screen.newIntent(new Intent(create));
			shadowOf(Looper.getMainLooper()).idle();
		}
		BasePage page = NaviManager.getInstance().getChatController().getCurrentPage();
		assertTrue(page instanceof MeetingCreatePage);
		assertTrue(texts(page.createView()).contains("发起聚会"));
	}

	/** The server has left the pings unanswered for over five minutes: the next ping signs in again on a new connection. */
	@Test
	public void aPingUnansweredForFiveMinutesSignsInAgain() throws Exception {
		server = new LocalXmppServer(5222, "13800000002", "pw2");
		ChatConnectionManager.lastPingTime = 0;
		ChatConnectionManager client = waitForClient(openChat("13800000002", "pw2"), true);
		LocalServer.await(() -> ChatConnectionManager.lastPingTime > 0); // the sign-in's answer handled
		XMPPConnection before = client.getConnection();
		long stale = ChatConnectionManager.lastPingTime = System.currentTimeMillis() - 301000;
		client.sendPing();
		LocalServer.await(() -> client.getConnection() != before && ChatConnectionManager.lastPingTime > stale);
		assertTrue(client.getConnection() != before);
	}

	/** The search server finds the number but its answer carries no user: the empty answer is shown, and a search can be made again. */
	@Test
	public void aSearchAnsweredWithoutAUserCanBeMadeAgain() throws Exception {
		LocalServer search = new LocalServer("{\"result\":\"0\",\"type\":\"0\"}", R.string.chat_search_add_friend_server);
		try {
			server = new LocalXmppServer(5222, "13800000002", "pw2");
			Chat_MainActivity chat = openChat("13800000002", "pw2");
			waitForClient(chat, true);
			chat.findViewById(R.id.tv_friend).performClick();
			chat.findViewById(R.id.bootm_add_friend_layout).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			clickRow(chat.getWindow().getDecorView(), "搜索");
			shadowOf(Looper.getMainLooper()).idle();
			((ChatSearchAdvancedAutoCompleteTextView) chat.findViewById(R.id.et_search_content)).getAutoCompleteTextView().setText("13700000003");
			chat.findViewById(R.id.bt_search).performClick();
			LocalServer.await(() -> shadowOf(chat).getDialogById(458755) != null); // the empty answer's dialog
			chat.findViewById(R.id.bt_search).performClick();
			LocalServer.await(() -> search.requests.size() == 2);
			assertEquals(2, search.requests.size());
		} finally {
			search.stop();
		}
	}

	@Test
	public void aRequestToAnOnlineUserGoesByChatAndOneFromItShowsItsName() throws Exception {
		Host.start();
		AccountHandlers.registered("13800000002", "pw2", "小王");
		AccountHandlers.registered("13700000005", "pw3", "小鹅");
		XMPPConnection other = signIn("13700000005", "pw3"); // online, answering requests by hand
		other.getRoster().setSubscriptionMode(Roster.SubscriptionMode.manual);
		VCard card = new VCard();
		card.setNickName("小鹅");
		card.save(other);

		Chat_MainActivity chat = openChat("13800000002", "pw2");
		waitForClient(chat, true);
		assertEquals("已发送\n", addFriend(chat, "13700000005")); // not 好友不在线，需转到短信添加好友

		Presence request = new Presence(Presence.Type.subscribe); // the other side asks in turn
		request.setTo("13800000002@" + LocalXmppServer.DOMAIN);
		other.sendPacket(request);
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		LocalServer.await(() -> shadowOf(notifications).size() > 0);
		other.disconnect();
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("小鹅请求添加您为好友", shown.tickerText.toString());
	}

	@Test
	public void aUserWithoutANicknameIsAskedByChat() throws Exception {
		Host.start();
		AccountHandlers.registered("13800000002", "pw2", "小王");
		AccountHandlers.registered("13000000010", "pw3", null); // no nickname anywhere
		XMPPConnection other = signIn("13000000010", "pw3");
		other.getRoster().setSubscriptionMode(Roster.SubscriptionMode.manual);

		Chat_MainActivity chat = openChat("13800000002", "pw2");
		waitForClient(chat, true);
		String shown = addFriend(chat, "13000000010");
		other.disconnect();
		assertEquals("已发送\n", shown);
	}

	/** Finds the user by number and taps 添加好友 (the online check, then the request); the toast then shown. */
	private static String addFriend(Chat_MainActivity chat, String number) throws Exception {
		findFriend(chat, number);
		chat.findViewById(R.id.bt_chatFriendDetails).performClick();
		for (int i = 0; i < 100 && !toast().equals("已发送\n"); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // 已发送 a second after it went
		}
		return toast();
	}

	/** Taps the row of the list that shows this text. */
	private static void clickRow(View root, String text) {
		if (root instanceof ListView) shadowOf((ListView) root).populateItems();
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			View row = root;
			while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
			AdapterView<?> list = (AdapterView<?>) row.getParent();
			list.performItemClick(row, list.getPositionForView(row), 0);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) clickRow(((ViewGroup) root).getChildAt(i), text);
	}

	@Test
	public void chatScreenOpensOnItsHomePageAndSwitchesPages() throws Exception {
		Chat_MainActivity chat = openChat("13800000002", "pw2");
		shadowOf(Looper.getMainLooper()).idle();
		ChatPageManager pages = NaviManager.getInstance().getChatController();
		assertTrue(pages.getCurrentPage() instanceof ChatHomeFragment);
		chat.findViewById(R.id.tv_friend).performClick();
		assertEquals(1, ((ChatHomeFragment) pages.getCurrentPage()).getSelectedTab());
		chat.findViewById(R.id.bootm_add_friend_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pages.getCurrentPage() instanceof AddFriendPage);
		assertEquals("添加好友", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
		chat.findViewById(R.id.imageButton_left).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pages.getCurrentPage() instanceof ChatHomeFragment);
		assertEquals(1, ((ChatHomeFragment) pages.getCurrentPage()).getSelectedTab());
	}

	@Test
	public void aMeetingTipOnceDismissedStaysAwayWhenTheChatOpensOnTheMeetingsTab() throws Exception {
		NaviManager.getInstance().getChatController().getPreferences().edit().putBoolean("isFirstShowMeetting", true).commit();
		openChat("13800000002", "pw2", 2);
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(tip == null || !tip.isShowing());
	}

	@Test
	public void theMeetingTipShowsInTheChatScreenWhenTheChatOpensOnTheMeetingsTab() throws Exception {
		Chat_MainActivity chat = openChat("13800000002", "pw2", 2);
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(tip.isShowing());
		// a phone adds no popup window without its screen's token (BadTokenException)
		assertEquals(chat.getWindow().getDecorView().getWindowToken(),
				((WindowManager.LayoutParams) tip.getContentView().getRootView().getLayoutParams()).token);
	}

	@Test
	public void messageFromAFriendShowsInTheChatList() throws Exception {
		server = new LocalXmppServer(5222, "13800000001", "pw1", "13800000002", "pw2", "13800000003", "pw3");
		server.befriend("13800000001", "13800000002");
		Chat_MainActivity chat = openChat("13800000002", "pw2");
		assertTrue(waitForClient(chat, true).isLoggedIn());
		for (int i = 0; i < 200 && !NaviManager.getInstance().getChatController().getFriends()
				.containsKey("13800000001@" + LocalXmppServer.DOMAIN); i++) {
			shadowOf(Looper.getMainLooper()).idle(); // the sign-in's answer sets up the client's listeners,
			Thread.sleep(50); // then the client loads the friend list
		}
		send("13800000003", "pw3", "我是陌生人"); // not a friend: the list leaves it out
		send("13800000001", "pw1", "晚上一起吃饭");
		ListView list = (ListView) ((ChatHomeFragment) NaviManager.getInstance().getChatController().getCurrentPage())
				.getMessageList().findViewById(R.id.listview);
		String shown = "";
		for (int i = 0; i < 200 && !shown.contains("晚上一起吃饭"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			shadowOf(list).populateItems();
			shown = texts(list);
		}
		assertTrue(shown, shown.startsWith("13800000001\n晚上一起吃饭\n"));
		assertFalse(shown, shown.contains("我是陌生人"));
		assertEquals("the list asks for ads twice at most", 2, ChatConfig.adRequestCount);
	}

	/** A friend's remark saved, then the friend deleted, from its details page: the thread of each ends once done. */
	@Test
	public void theRemarkAndDeleteThreadsOfAFriendEnd() throws Exception {
		LocalServer filter = new LocalServer("{\"result\":0}", R.string.violation_query_keywords_filter); // the remark passes
		try {
			server = new LocalXmppServer(5222, "13800000006", "pw6", "13800000002", "pw2");
			server.befriend("13800000006", "13800000002");
			XMPPConnection friend = signIn("13800000006", "pw6");
			VCard card = new VCard();
			card.setNickName("老李"); // the name the delete dialog asks about
			card.save(friend);
			friend.disconnect();
			Chat_MainActivity chat = openChat("13800000002", "pw2");
			waitForClient(chat, true);
			ChatPageManager pages = NaviManager.getInstance().getChatController();
			String jid = "13800000006@" + LocalXmppServer.DOMAIN;
			LocalServer.await(() -> pages.getFriends().containsKey(jid) && "老李".equals(((ChatContact) pages.getFriends().get(jid)).getDisplayName()));
			chat.findViewById(R.id.tv_friend).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			clickRow(chat.getWindow().getDecorView(), "老李");
			LocalServer.await(() -> pages.getCurrentPage() instanceof FriendDetailsPage);

			more(chat, R.id.note_ly); // 备注
			CustomAlertDialog note = (CustomAlertDialog) ShadowDialog.getLatestDialog();
			((EditText) note.getViews().contentLayout.getChildAt(note.getViews().contentLayout.getChildCount() - 1)).setText("老同学");
			note.getViews().rightButton.performClick();
			LocalServer.await(() -> toast().equals("修改备注成功！\n"));
			assertEquals("修改备注成功！\n", toast());
			assertTrue(ends("unnamed.LoginThread"));

			more(chat, R.id.del_ly); // 删除
			((CustomAlertDialog) ShadowDialog.getLatestDialog()).getViews().rightButton.performClick();
			LocalServer.await(() -> toast().equals("删除成功！\n"));
			assertEquals("删除成功！\n", toast());
			assertTrue(ends("unnamed.DeleteContactThread"));
		} finally {
			filter.stop();
		}
	}

	/** Taps this item of the more menu (更多) of a friend's details page. */
	private static void more(Chat_MainActivity chat, int item) {
		chat.findViewById(R.id.imageButton_right).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the toast shown last, or "". */
	private static String toast() {
		return ShadowToast.getLatestToast() == null ? "" : texts(ShadowToast.getLatestToast().getView());
	}

	/** Whether no thread of this class runs any more within 20 s of the program's time (a toast's time, 3.5 s, passes). */
	private static boolean ends(String threadClass) throws InterruptedException {
		for (int i = 0; i < 40; i++) {
			if (Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().equals(threadClass))) return true;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(50);
		}
		return false;
	}

	/** Another user signs in to the server and writes to 13800000002. */
	private static void send(String account, String password, String text) throws Exception {
		Message message = new Message("13800000002@" + LocalXmppServer.DOMAIN, Message.Type.chat);
		message.setBody(text);
		signIn(account, password).sendPacket(message);
	}

	/** Another user's client signed in to the server. */
	private static XMPPConnection signIn(String account, String password) throws Exception {
		for (int i = 0; ; i++) {
			XMPPConnection user = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, LocalXmppServer.DOMAIN));
			try {
				user.connect();
				user.login(account, password, "PHONE");
				return user;
			} catch (Exception e) { // now and then Smack 3.2.1 loses its stream where it switches to TLS
				user.disconnect();
				if (i >= 2) throw e;
			}
		}
	}

	@Test
	public void wrongPasswordEndsInTheConnectionError() throws Exception {
		server = new LocalXmppServer(5222, "13800000002", "pw2");
		Chat_MainActivity chat = openChat("13800000002", "wrong");
		ChatConnectionManager client = waitForClient(chat, false);
		for (int i = 0; i < 40; i++) { // the server's answer to the sign-in
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertFalse(client.isLoggedIn());
		chat.findViewById(R.id.tv_friend).performClick();
		chat.findViewById(R.id.tv_message).performClick();
		TextView error = (TextView) chat.findViewById(R.id.tv_net_error);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals("好友服务连接异常，请稍后再试", error.getText().toString());
		assertEquals("好友服务连接异常，请稍后再试\n", toast());
	}

	static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) sb.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return sb.toString();
	}
}
