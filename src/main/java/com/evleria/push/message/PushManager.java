/*
 * Keeps one PushManager that starts the push service at boot and sets a repeating hourly alarm.
 * The hourly receiver switches pushing on or off through onActiveHours and onQuietHours.
 * showMessage saves each received message to the message centre and posts it as a notification.
 */
package com.evleria.push.message;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.evleria.R;
import com.evleria.base.map.MapActivity;

import unnamed.MessageDao;
import unnamed.MessageInfo;
import unnamed.PushPrefs;

/**
 * 推送管理：开机后启动推送服务并每小时按推送时段开关推送，收到的消息显示在通知栏。
 */
public class PushManager
{
	private static PushManager instance;

	/**
	 * Synchronized lazy creation, so concurrent first callers still share one instance.
	 */
	public static synchronized PushManager getInstance()
	{
		if (instance == null)
		{
			instance = new PushManager();
		}
		return instance;
	}

	/**
	 * 开机：启动推送心跳（HBBroadcastReceiver），并设每小时一次的时段检查（AlarmBroadcastReceiver）。
	 */
	public void onBoot(Context context)
	{
		com.ixrilia.push.core.PushManager.getInstance(context).startPush(PushPrefs.getRegion(context),
				HBBroadcastReceiver.class, PushPrefs.getHeartbeatTime(context));
		// With the same request code and intent, this returns a matching PendingIntent on each
		// boot. setRepeating then replaces the earlier alarm instead of adding a second one.
		PendingIntent pi = PendingIntent.getBroadcast(context, 911, new Intent(context, AlarmBroadcastReceiver.class), 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME_WAKEUP wakes the device; the first check fires one hour after boot and
		// then every hour.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR,
				AlarmManager.INTERVAL_HOUR, pi);
	}

	public void onActiveHours(Context context)
	{
		com.ixrilia.push.core.PushManager.enablePush(context);
	}

	public void onQuietHours(Context context, PushSettings pushSettings)
	{
		com.ixrilia.push.core.PushManager.disablePush(context);
	}

	/**
	 * 通知栏显示一条推送消息（同一消息ID只占一条）并存入消息中心，点击打开消息所指（extra 链接，由本程序打开），无链接时打开地图页。
	 */
	public void showMessage(Context context, PushMessage message)
	{
		MessageInfo info = new MessageInfo();
		info.createTime = System.currentTimeMillis();
		info.messageTitle = message.getTitle();
		info.messageBody = message.getContent();
		info.readStatus = 0;
		info.messageUrl = message.getExtra();
		info.extraData = message.getMessageId();
		// The message is stored before the notification is built, so it stays in the message
		// centre even if the notification is cleared.
		new MessageDao().insert(info);
		Intent intent = TextUtils.isEmpty(message.getExtra()) ? new Intent(context, MapActivity.class)
				: new Intent(Intent.ACTION_VIEW, Uri.parse(message.getExtra())).setPackage(context.getPackageName());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A null id maps to 0. Equal ids replace each other's notification, and with
		// FLAG_UPDATE_CURRENT the pending intent also takes the newest message's link.
		int id = message.getMessageId() == null ? 0 : message.getMessageId().hashCode();
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.app_icon)
				.setContentTitle(message.getTitle())
				.setContentText(message.getContent())
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT))
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
	}
}
