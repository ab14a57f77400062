package com.evleria.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.map.MapActivity;
import com.evleria.chat.activity.Chat_MainActivity;
import com.evleria.tools.HttpHelper;

import java.util.Collections;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import unnamed.AddFriendPage;
import unnamed.ChatConnectionManager;
import unnamed.ChatHomeFragment;
import unnamed.ChatPageManager;
import unnamed.UserInfo;
import unnamed.UserInfoStore;

/** The chat: its screen opened from the map menu, and the chat service on a local XMPP server. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatJobsTest {
	private LocalXmppServer server;
	private final String imsi = HttpHelper.imsi, mdn = HttpHelper.mdn;

	@After
	public void stop() {
		if (server != null) server.stop();
		HttpHelper.imsi = imsi; // no account left signed in for the tests that follow
		HttpHelper.mdn = mdn;
		NaviManager.getInstance().getRecordManager().setUserInfo(new UserInfo());
	}

	/** The program started with this account signed in on the phone, the chat opened from the map menu. */
	static Chat_MainActivity openChat(String mdn, String password) throws Exception {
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
		showsOnTop(open.getComponent());
		return Robolectric.buildActivity(Chat_MainActivity.class, open).setup().get();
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
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (pages.getImService() != null && pages.getImService().getImClient().getConnection().isConnected()
					&& (!signedIn || pages.getImService().getImClient().isLoggedIn())) break;
			Thread.sleep(50);
		}
		return pages.getImService().getImClient();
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
		assertEquals("好友服务连接异常，请稍后再试\n", texts(ShadowToast.getLatestToast().getView()));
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
