/*
 * Receives system broadcasts and, when boot completes, starts Chat_IMService with an explicit
 * intent that carries the boot action and this app's package. Connectivity changes, shutdown and
 * every other action are ignored.
 */
package com.evleria.chat.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;


/**
 * 接收广播事件:系统状态 系统网络状态 开机自启动等服务
 */
public class NewMessageBroadcastReceiver extends BroadcastReceiver {

	public static final String NEW_MESSAGE_ACTION = "HAVE_NEW_MESSAGE_ACTION";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (intent == null || intent.getAction() == null) {
			return;
		}
		if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
			return;
		}
		if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {

			return;
		}

		// 开机自启动
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			// onStartCommand ignores the boot action, so it is the service's onCreate, with its
			// client setup and reconnect, that this start triggers.
			Intent i = new Intent(context,
					Chat_IMService.class);
			i.setAction(Intent.ACTION_BOOT_COMPLETED);
			i.setPackage(context
					.getPackageName());
			context.startService(i);
		}
	}
}
