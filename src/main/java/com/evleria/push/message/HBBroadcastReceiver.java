/*
 * Overrides a() of BaseBroadcastReceiver to return HBPushReceiver.class.
 */
package com.evleria.push.message;

import com.ixrilia.push.core.BaseBroadcastReceiver;

/**
 * 推送广播接收类
 */
public class HBBroadcastReceiver<T> extends BaseBroadcastReceiver
{
	@Override
	public Class<HBPushReceiver> a()
	{
		return HBPushReceiver.class;
	}
}
