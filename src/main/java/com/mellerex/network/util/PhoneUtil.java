/*
 * Reads device and connection facts from Android system services, the package manager and the
 * display metrics, and returns each one as a string. Both telephony getters follow one pattern: a
 * missing service or a null reply gives "", and so does the SecurityException that Android throws
 * when the app lacks the phone-state permission. Both network methods go through activeNetwork, so
 * "connected" means the same for the type text and the boolean.
 */
package com.mellerex.network.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/** The phone's facts that the statistics records carry. A fact that can't be read is "". */
public class PhoneUtil {
	private PhoneUtil() {
	}

	public static String getImsi(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// tm is null where the telephony service is unavailable, and getSubscriberId returns
			// null when no SIM can be read.
			String imsi = tm == null ? null : tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (SecurityException e) {
			return "";
		}
	}

	/** The device id (IMEI or ESN). */
	public static String getEsn(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm == null ? null : tm.getDeviceId();
			return id == null ? "" : id;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getVersionName(Context context) {
		try {
			// Flag 0 asks for no extra package details, since only versionName is read.
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The screen as width*height in pixels, e.g. "480*800". */
	public static String getPixel(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	/** The type of the connected network ("WIFI", "MOBILE", ...), "" without one. */
	public static String getNetConectionType(Context context) {
		NetworkInfo info = activeNetwork(context);
		// A network that is active but not yet connected, such as one still connecting, also gives
		// "".
		return info == null || !info.isConnected() ? "" : info.getTypeName();
	}

	public static boolean isNetworkOk(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service gives null, which both callers treat as having no
		// network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
