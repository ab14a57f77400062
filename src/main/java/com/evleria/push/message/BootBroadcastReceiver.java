/*
 * Forwards every received broadcast to PushManager.onBoot with the receiving context, whatever the
 * intent holds.
 */
package com.evleria.push.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 开机广播类
 */
public class BootBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		PushManager pushManager = PushManager.getInstance();
		pushManager.onBoot(context);
	}
}
