/*
 * Writes a debug message to Logcat only while the package-private enabled flag is true.
 */
package com.evleria.dynamiclayer;

import android.util.Log;

public class DebugLog {
    static boolean enabled = false;
    public static void debug(String tag, String msg) {
        if (enabled)
            Log.d(tag, msg);
    }
}
