/*
 * On each alarm broadcast, reads the current local hour and the start and end hours from
 * PushSettings. It calls PushManager.onActiveHours when the hour lies in [start, end), and
 * otherwise calls onQuietHours with the settings.
 */
package com.evleria.push.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 闹钟广播类
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Calendar c = Calendar.getInstance();
		// Pattern H gives the hour 0–23 without padding, e.g. "9" at 9:30, so it parses straight
		// to an int. With start 8 and end 22, hour 21 is active and hour 22 is quiet.
		SimpleDateFormat formatter = new SimpleDateFormat("H");
		String str = formatter.format(c.getTime());
		PushManager pushManager = PushManager.getInstance();
		PushSettings pushSettings = new PushSettings(context);
		
		int startTime = Integer.valueOf(pushSettings.getStartHour()).intValue();
		
		int inteTime = Integer.valueOf(str).intValue();
		
		// 当前小时在[开始, 结束)区间内
		if(startTime <= inteTime && Integer.valueOf(pushSettings.getEndHour()).intValue() > inteTime)
		{
			pushManager.onActiveHours(context);
		}
		else
		{
			pushManager.onQuietHours(context, pushSettings);
		}
	}	
}
