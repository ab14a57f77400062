// Stand-in for the statistics SDK (com.besttone.statapi): it counts named usage events and sends
// them to the vendor's statistics server. There is no such server here, so an event is only
// logged. Only the members that the program calls.
package com.besttone.statapi;

import android.content.Context;
import android.util.Log;

public class StatApi {
	private static final String TAG = "StatApi";

	private StatApi() {
	}

	/** Counts one occurrence of the named event; here it is written to the log. */
	public static void onEvent(Context context, String event) {
		Log.d(TAG, "event " + event);
	}
}
