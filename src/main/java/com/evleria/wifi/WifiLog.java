/*
 * Sends debug messages to Logcat under one tag, but only while DEBUG is true.
 */
package com.evleria.wifi;

import android.util.Log;

public class WifiLog {

	static boolean DEBUG = false;

	public static void log(String str) {
		if (DEBUG) {
			Log.d("ouou", str);
		}
	}

}
