// Stand-in for the usage-analytics SDK's agent class, which the program calls under its obfuscated
// name zu (StatisticsManager): sessions, pages and events that the SDK would count and send to its
// server. There is no such server here: calls are only written to the log. Only the members that
// StatisticsManager calls.
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class zu {
	private static final String TAG = "Analytics";

	private zu() {
	}

	/** Session start (the screen resumed). */
	public static void a(Context context) {
		Log.d(TAG, "session start " + context);
	}

	/** Session end (the screen paused). */
	public static void b(Context context) {
		Log.d(TAG, "session end " + context);
	}

	public static void a(String page) {
		Log.d(TAG, "page start " + page);
	}

	public static void b(String page) {
		Log.d(TAG, "page end " + page);
	}

	public static void b(Context context, String eventId) {
		Log.d(TAG, "event " + eventId);
	}

	public static void a(Context context, String eventId, HashMap<String, String> params) {
		Log.d(TAG, "event " + eventId + " " + params);
	}

	/** Setup with the application context. */
	public static void d(Context context) {
	}

	/** A setup switch. */
	public static void d(boolean on) {
	}

	/** Sends what is kept, before the process ends. */
	public static void e(Context context) {
		Log.d(TAG, "flush");
	}

	/** The debug switch. */
	public static void e(boolean on) {
	}
}
