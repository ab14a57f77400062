/*
 * Reads the push hours from private preferences, as strings that callers must parse.
 */
package com.evleria.push.message;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 推送时段设置：推送只在[开始, 结束)小时内进行，默认 8 点到 22 点。
 */
public class PushSettings
{
	private final SharedPreferences prefs;

	public PushSettings(Context context)
	{
		prefs = context.getSharedPreferences("push_settings", Context.MODE_PRIVATE);
	}

	public String getStartHour()
	{
		// An absent key gives "8"; the end hour likewise defaults to "22".
		return prefs.getString("startHour", "8");
	}

	public String getEndHour()
	{
		return prefs.getString("endHour", "22");
	}
}
