/*
 * Stores one boolean per DestinationType in the private preference file enavi_operate, keyed by
 * the type's key, and unset types read as false. The singleton keeps the preferences from the
 * Context of its first call, and setOperated commits synchronously.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreference 完成地址设置是否已操作
 * 
 *
 */
public class OperatePrefs {
	private final String prefName = "enavi_operate";
	private static OperatePrefs instance = null;
	private SharedPreferences prefs = null;

	private OperatePrefs(Context context) {
		prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}

	public static OperatePrefs getInstance(Context context) {
		if (null == instance) {
			instance = new OperatePrefs(context);
		}
		return instance;
	}

	public void setOperated(DestinationType type, boolean operated) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(type.getKey(), operated);
		editor.commit();
	}

	public boolean isOperated(DestinationType type) {
		return prefs.getBoolean(type.getKey(), false);
	}
}
