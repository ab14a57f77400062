/*
 * Reads and changes the device's preferred APN through the telephony carriers content provider,
 * and also reports connectivity state, toggles Wi-Fi and turns on mobile data. The constructor
 * takes its Context from the NaviManager singleton and caches a ContentResolver,
 * ConnectivityManager and TelephonyManager from it. If that Context is null, all three stay null,
 * and only some methods check for that. enableApnType ties the pieces together: it reads the
 * preferred APN, splits the SIM operator code, looks up a matching carriers row, makes that row
 * preferred, then starts the mobile network feature.
 */
package com.evleria.tools;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.evleria.NaviManager;

import java.lang.reflect.Method;

public class ApnManager {
	/**
	 * Each APN type string is used twice in enableApnType: as the prefix looked for at the start
	 * of the preferred APN's apn column, and as the feature name passed to
	 * startUsingNetworkFeature.
	 */
	public static final String	WAP_APN_TYPE		= "ctwap";

	public static final String	NET_APN_TYPE		= "ctnet";

	public static final String	OPEN_ACTION			= "open";

	public static final String	CLOSE_ACTION		= "close";

	private static final Uri	CARRIERS_URI		= Uri
															.parse("content://telephony/carriers");	// APN列表URI

	private static final Uri	PREFER_APN_URI		= Uri
															.parse("content://telephony/carriers/preferapn");						// 首选APN的URI

	/**
	 * Stays null when NaviManager has no Context, and then resolver, connectivityManager and
	 * telephonyManager also stay null.
	 */
	public Context				context					= null;
	private ContentResolver		resolver				= null;
	private ConnectivityManager	connectivityManager		= null;
	private TelephonyManager	telephonyManager		= null;

	public ApnManager() {
		context = NaviManager.getInstance().getContext();
		if (context != null) {
			resolver = context.getContentResolver();
			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
		}

	}

	private String getSimMcc() {
		// 国家代码
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = tm.getSimOperator();
		// The first three characters of the SIM operator string. A string shorter than three
		// characters makes substring throw, so enableApnType checks the length before it calls
		// this.
		String mcc = imsi.substring(0, 3);
		return mcc;
	}

	private String getSimMnc() {
		// 网络代码
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = tm.getSimOperator();
		// Everything after the first three characters, so an operator string "12345" gives "45".
		// Joining this with getSimMcc rebuilds the string that getSimOperator2 returns.
		String mnc = imsi.substring(3, imsi.length());
		return mnc;
	}

	private String getSimOperator2() {
		// 运营商 + 网络代码
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String simOperator = tm.getSimOperator();
		return simOperator;
	}

	/**
	 * Returns only the first matching carriers row, or null if none match. Columns go into generic
	 * RecordInfo slots: _id to index, name to address, user to phone, apn to title, proxy to
	 * summary, port to photo, mcc to extra, mnc to tag and numeric to description. getPreferredApn
	 * uses the same slots.
	 */
	private RecordInfo queryApn(String sqlWhere, String[] params) {
		Cursor cursor = null;
		RecordInfo recordInfo = null;
		try {
			cursor = resolver.query(CARRIERS_URI, null, sqlWhere, params, null);
			// moveToFirst is false on an empty result, so no RecordInfo is built. The finally
			// block still closes the cursor on these early returns.
			if (!cursor.moveToFirst()) {
				return null;
			}
			if (cursor.isAfterLast()) {
				return null;
			}
			recordInfo = new RecordInfo();
			recordInfo.setIndex(Integer.valueOf(
					cursor.getString(cursor.getColumnIndex("_id"))).intValue());
			recordInfo
					.setAddress(cursor.getString(cursor.getColumnIndex("name")));
			recordInfo
					.setPhone(cursor.getString(cursor.getColumnIndex("user")));
			recordInfo
					.setTitle(cursor.getString(cursor.getColumnIndex("apn")));
			recordInfo.setSummary(cursor.getString(cursor
					.getColumnIndex("proxy")));
			recordInfo.setPhoto(cursor.getString(cursor.getColumnIndex("port")));
			recordInfo.setExtra(cursor.getString(cursor.getColumnIndex("mcc")));
			recordInfo.setTag(cursor.getString(cursor.getColumnIndex("mnc")));
			recordInfo.setDescription(cursor.getString(cursor
					.getColumnIndex("numeric")));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return recordInfo;
	}

	/**
	 * Writes apn_id to the preferapn URI, then queries that URI for the same _id. Any exception is
	 * swallowed and gives false.
	 */
	private boolean setPreferredApn(int apnId) {
		boolean result = false;
		try {
			ContentValues values = new ContentValues();
			values.put("apn_id", apnId);
			resolver.update(PREFER_APN_URI, values, null, null);
			Cursor c = resolver.query(PREFER_APN_URI, new String[] { "name",
					"apn" }, "_id=" + apnId, null, null);
			// Success only means the provider returned a cursor at all. It does not check that the
			// cursor holds a row for apnId.
			if (c != null) {
				result = true;
				c.close();
				c = null;
			} else {
				result = false;
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Returns true when the preferred APN already has this type, or when a matching carriers row
	 * was made preferred. The mobile network feature is only started in the second case.
	 */
	public boolean enableApnType(String apnType) {
		// Any apnType other than the WAP type (compared without case) falls back to the net user
		// string. That string is then matched against lower(user) in the query.
		String apn = "ctnet@mycdma.cn";
		if (apnType.equalsIgnoreCase(WAP_APN_TYPE)) {
			apn = "ctwap@mycdma.cn";
		}
		boolean ret = false;
		RecordInfo perApn = getPreferredApn();
		// Only the preferred APN's apn column is lowercased, so apnType must be given in lower
		// case to match. Both constants are.
		if (perApn != null && perApn.getTitle().toLowerCase().startsWith(apnType)) {
			// 首选APN已经是apnType
			ret = true;
		} else if (resolver == null || getSimOperator2() == null
				|| getSimOperator2().length() < 3) {
			// 没有可用的运营商代码
			ret = false;
		} else {
			// With an operator string "12345", the arguments become mcc "123", mnc "45", numeric
			// "12345" and the user string. The query also skips rows whose current column is null.
			String[] arrayOfString = new String[] { getSimMcc(), getSimMnc(),
					getSimOperator2(), apn };
			RecordInfo apnInfo = queryApn(
					"mcc=? and mnc=? and numeric=? and lower(user) =? and  current is not null",
					arrayOfString);
			if (apnInfo != null) {
				ret = setPreferredApn(apnInfo.getIndex());
				if (ret) {
					connectivityManager.startUsingNetworkFeature(
							ConnectivityManager.TYPE_MOBILE, apnType);
				}
			}
		}
		return ret;
	}

	public int getActiveNetworkType() {
		// -1 means there is no connectivity manager or no active network. Otherwise the value is
		// one of the ConnectivityManager TYPE_ constants.
		int type = -1;
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (networkInfo != null) {
				type = networkInfo.getType();
			}
		}
		return type;
	}

	/**
	 * Reads the single row behind the preferapn URI into the same RecordInfo slots that queryApn
	 * fills. It returns null when the resolver is missing, the cursor is null or the cursor is
	 * empty.
	 */
	public RecordInfo getPreferredApn() {
		RecordInfo recordInfo = null;
		if (resolver != null) {
			Cursor cursor = resolver.query(PREFER_APN_URI, null, null, null,
					null);
			if (cursor != null) {
				cursor.moveToFirst();
				// isAfterLast right after moveToFirst detects an empty cursor. Both branches close
				// the cursor.
				if (!cursor.isAfterLast()) {
					recordInfo = new RecordInfo();
					recordInfo.setIndex(Integer.valueOf(cursor.getString(cursor
							.getColumnIndex("_id"))).intValue());
					recordInfo.setAddress(cursor.getString(cursor
							.getColumnIndex("name")));
					recordInfo.setPhone(cursor.getString(cursor
							.getColumnIndex("user")));
					recordInfo.setTitle(cursor.getString(cursor
							.getColumnIndex("apn")));
					recordInfo.setSummary(cursor.getString(cursor
							.getColumnIndex("proxy")));
					recordInfo.setPhoto(cursor.getString(cursor
							.getColumnIndex("port")));
					recordInfo.setExtra(cursor.getString(cursor
							.getColumnIndex("mcc")));
					recordInfo.setTag(cursor.getString(cursor
							.getColumnIndex("mnc")));
					recordInfo.setDescription(cursor.getString(cursor
							.getColumnIndex("numeric")));
					cursor.close();
				} else {
					cursor.close();
				}
			}
		}

		return recordInfo;
	}

	/**
	 * Sends a request only when the current state is exactly DISABLED (to enable) or exactly
	 * ENABLED (to disable). Transitional states such as ENABLING are left alone, and every path
	 * returns true.
	 */
	public boolean setWifiEnabled(boolean enabled) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (enabled) {
			switch (wifiManager.getWifiState()) {
			case WifiManager.WIFI_STATE_DISABLED:
				if (wifiManager.setWifiEnabled(true)) {
					return true;
				}
			}
		} else {
			switch (wifiManager.getWifiState()) {
			case WifiManager.WIFI_STATE_ENABLED:
				if (wifiManager.setWifiEnabled(false)) {
					return true;
				}
			}
		}
		return true;
	}

	public int getDataState() {
		if (telephonyManager == null) {
			return -1;
		}
		// Returns one of the TelephonyManager DATA_ constants, or -1 when no telephony manager was
		// cached.
		return telephonyManager.getDataState();
	}

	public void startNetworkFeature(int type) {
		if (context != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Asks for the "*" feature on the given network type, using a ConnectivityManager
			// fetched fresh from the context rather than the cached field.
			connectivityManager.startUsingNetworkFeature(type, "*");
		}

	}

	public void enableMobileData() {
		if (context != null) {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				// Uses reflection to call the non-public getITelephony on the manager's runtime
				// class. It then calls enableDataConnectivity on the object that returns. Any
				// failure along the way is printed and swallowed, so the caller gets no signal.
				Class<?> cIntent = Class.forName(telephonyManager.getClass()
						.getName());
				Method method;
				method = cIntent.getDeclaredMethod("getITelephony");
				method.setAccessible(true);
				Object obj = method.invoke(telephonyManager);

				cIntent = Class.forName(obj.getClass().getName());
				method = cIntent.getDeclaredMethod("enableDataConnectivity");
				method.setAccessible(true);
				method.invoke(obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isNetworkAvailable() {
		// False when there is no connectivity manager or no active network. Otherwise it is the
		// active network's isAvailable flag.
		boolean available = false;
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			if(networkInfo != null){
				available = networkInfo.isAvailable();
			}
			
		}
		return available;
	}
}
