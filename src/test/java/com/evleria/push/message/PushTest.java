/*
 * Checks the push path under Robolectric against a LocalServer that answers the push.do request
 * with a fixed XML list. A boot broadcast schedules the heartbeat alarm, each heartbeat delivered
 * to HBBroadcastReceiver fetches the list, and each item becomes a notification. Later heartbeats
 * get the same answer or an edited one. The notification count then shows that an id already shown
 * is skipped, while a new id is shown even when it is contained in an earlier one.
 */
package com.evleria.push.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evleria.R;
import com.evleria.stubs.Host;
import com.evleria.testing.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Push messages: started at boot, fetched on each heartbeat from the push server, shown once. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * Created by each test and stopped after it; it stays null if a test fails before creating it.
	 */
	private LocalServer server;

	@After
	public void stopServer() {
		if (server != null) server.stop();
	}

	/** Delivers the heartbeat alarm as Android would and waits for the fetch to be handled. */
	private void beat(Application app, Intent heartbeat, int requests) throws Exception {
		// onReceive is called directly instead of firing the alarm. The first loop waits up to 200
		// × 50 ms until the server has seen the given number of requests. The ten idle rounds
		// after it let the handling of the answer reach the main thread and post its notification.
		new HBBroadcastReceiver<Object>().onReceive(app, heartbeat);
		for (int i = 0; i < 200 && server.requests.size() < requests; i++) Thread.sleep(50);
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void aHeartbeatAfterBootFetchesNewMessagesAndShowsEachOnce() throws Exception {
		server = new LocalServer("<push><code>1</code><item><id>m7;</id><messageId>m7</messageId><messageType>1002</messageType>"
				+ "<title>路况提醒</title><content>前方拥堵</content><extra></extra></item></push>", R.string.pushMessage_server);
		Application app = RuntimeEnvironment.getApplication();
		Host.nameNetworks(app);
		// The boot broadcast must be handled before the alarm list is read. The alarm whose saved
		// intent targets the heartbeat receiver is the one reused for every beat.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		Intent heartbeat = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			Intent sent = shadowOf(alarm.operation).getSavedIntent();
			if (HBBroadcastReceiver.class.getName().equals(sent.getComponent().getClassName())) heartbeat = sent;
		}
		beat(app, heartbeat, 1);
		assertTrue(server.requests.get(0).startsWith("/pushMessage_server/push.do "));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("路况提醒", shadowOf(shown).getContentTitle().toString());

		// The second beat asks again and gets the same m7 item back, yet the count stays at one.
		beat(app, heartbeat, 2);
		assertEquals(2, server.requests.size());
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
	}

	@Test
	public void aNewMessageWhoseIdIsPartOfAnEarlierOnesIdIsShown() throws Exception {
		server = new LocalServer("<push><code>1</code><item><id>17</id><messageId>17</messageId><messageType>1002</messageType>"
				+ "<title>路况提醒</title><content>前方拥堵</content><extra></extra></item></push>", R.string.pushMessage_server);
		Application app = RuntimeEnvironment.getApplication();
		Host.nameNetworks(app);
		Intent heartbeat = new Intent(app, HBBroadcastReceiver.class);
		beat(app, heartbeat, 1);
		// Both occurrences of 17 become 7, so the second answer carries id 7, whose text is
		// contained in the earlier 17; it must still yield a second notification.
		server.answer = server.answer.replace("17", "7").replace("前方拥堵", "前方施工");
		beat(app, heartbeat, 2);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(2, shadowOf(notifications).getAllNotifications().size());
	}

	@Test
	public void messagesWithOneDigitIdsAreEachShownOnce() throws Exception {
		String item = "<item><id>ID</id><messageId>ID</messageId><messageType>1002</messageType>"
				+ "<title>路况提醒</title><content>前方拥堵</content><extra></extra></item>";
		server = new LocalServer("<push><code>1</code>" + item.replace("ID", "7") + item.replace("ID", "8") + "</push>",
				R.string.pushMessage_server);
		Application app = RuntimeEnvironment.getApplication();
		Host.nameNetworks(app);
		Intent heartbeat = new Intent(app, HBBroadcastReceiver.class);
		beat(app, heartbeat, 1);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(2, shadowOf(notifications).getAllNotifications().size());
		// cancelAll empties the list of shown notifications. A zero after the next beat therefore
		// means ids 7 and 8 were not shown again, not that older notifications were counted.
		notifications.cancelAll(); // read
		beat(app, heartbeat, 2);
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
	}
}
