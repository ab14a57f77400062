/*
 * Holds a process-wide snapshot of device facts: build identifiers, the app version name, screen
 * metrics and, on demand, network and cell details. getInstance lazily builds the single instance
 * from the Context held by NaviManager, and the constructor reads display metrics and the package
 * version at that moment. getNetworkTypeName refreshes the telephony fields through
 * updateNetworkInfo before returning the shared static name. saveStopTime and loadStartStopTimes
 * pass start and stop times through the "SharedPreferences" file. The first writes them; the
 * second reads them once into savedStartTime and savedStopTime and zeroes the stored copies.
 */
package com.evleria.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;

import com.evleria.NaviManager;

import java.util.Date;

public class DeviceInfo {

	/**
	 * Stays null until updateNetworkInfo sees one of the listed network types. An unlisted type
	 * keeps whatever name was set before.
	 */
	private static String networkTypeName = null;
	private static DeviceInfo instance = null;

	private final String model = android.os.Build.MODEL;
	private final String device = android.os.Build.DEVICE;
	private final String manufacturer = android.os.Build.MANUFACTURER;

	private int sdkVersion = android.os.Build.VERSION.SDK_INT;
	private String versionName = "";

	private int connectivityType;
	private int networkType;
	private int phoneType;

	private int systemId;
	private int networkId;
	private int baseStationId;

	private int lac;
	private int cid;

	private int mcc;
	private int mnc;

	private int screenWidth;
	private int screenHeight;
	private float density;
	private int densityDpi;

	private String extraInfo = "";

	/**
	 * Set by setPosition and cleared to 0 by reset.
	 */
	private int positionX = 0;
	private int positionY = 0;

	private int appStartTime;
	private int appStopTime;

	private static final String stringNULL = "null";

	private DeviceInfo(Context ctx) {
		context = ctx;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		density = dm.density;
		densityDpi = dm.densityDpi;

		PackageManager pm = context.getPackageManager();
		String pkName = context.getPackageName();
		// If the package is not found, versionName stays empty and construction still succeeds.
		String versionName = "";
		try {
			versionName = pm.getPackageInfo(pkName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		this.versionName = versionName;
	}

	public String getModel() {
		return model;
	}

	private Context context;

	/**
	 * The method is synchronized, so only one thread at a time can check and create the instance.
	 * The context from NaviManager must be non-null on the first call, because the constructor
	 * reads resources from it.
	 */
	public static synchronized DeviceInfo getInstance() {
		if (null == instance) {
			synchronized (DeviceInfo.class) {
				instance = new DeviceInfo(NaviManager.getInstance().getContext());
			}
			return instance;
		} else {
			return instance;
		}
	}

	public String getVersionName() {
		return versionName;
	}

	public void setPosition(int positionX, int positionY) {
		this.positionX = positionX;
		this.positionY = positionY;
	}

	public int getScreenWidth() {
		// A zero value means the metrics were not read yet, so the lazy getters re-read width,
		// height and density together.
		if (screenWidth == 0) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			density = dm.density;
		}
		return screenWidth;
	}

	public int getScreenHeight() {
		if (screenHeight == 0) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			density = dm.density;
		}
		return screenHeight;
	}

	public float getDensity() {
		if (density == 0) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			density = dm.density;
		}
		return density;
	}

	public int getDensityDpi() {
		if (densityDpi == 0) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			density = dm.density;
		}
		return densityDpi;
	}

	/**
	 * Starts a new session. The start time becomes the current epoch seconds, and the stop and
	 * saved times become -1 so that the next loadStartStopTimes reads preferences again.
	 * versionName is also cleared, so getVersionName returns "" afterwards.
	 */
	public void reset() {
		appStartTime = (int) currentTimeSeconds();
		sdkVersion = android.os.Build.VERSION.SDK_INT;
		versionName = "";
		extraInfo = "";
		positionX = 0;
		positionY = 0;
		appStopTime = -1;
		savedStartTime = -1;
		savedStopTime = -1;
	}

	/**
	 * Stores the current start time and the current time as the stop time. Resetting the cached
	 * values to -1 makes the next loadStartStopTimes pick up what was just committed.
	 */
	public void saveStopTime() {
		appStopTime = (int) currentTimeSeconds();
		SharedPreferences sp = context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("AppStartTime", appStartTime);
		editor.putInt("AppStopTime", appStopTime);
		editor.commit();
		savedStartTime = -1;
		savedStopTime = -1;
	}

	private long currentTimeSeconds() {
		// Epoch milliseconds divided by 1000. Callers cast the result to int.
		return new Date().getTime() / 1000;
	}

	private int savedStartTime = -1;
	private int savedStopTime = -1;

	/**
	 * Reads at most once until the cache is reset. If either cached value is not -1 it returns at
	 * once; otherwise it reads both values, using 0 when absent, and writes zeros back. For
	 * example, stored values of 1000 and 1600 become the cached values, and the file then holds 0
	 * and 0.
	 */
	private void loadStartStopTimes() {
		if ((savedStartTime != -1) || (savedStopTime != -1))
			return;
		SharedPreferences sp = context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
		savedStartTime = sp.getInt("AppStartTime", 0);
		savedStopTime = sp.getInt("AppStopTime", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("AppStartTime", 0);
		editor.putInt("AppStopTime", 0);
		editor.commit();
	}

	/**
	 * Maps the telephony type code to a label in the static field. Codes not listed leave the
	 * previous label in place.
	 */
	@SuppressWarnings("deprecation")
	private void setNetworkTypeName(int networkType) {

		try {
			switch (networkType) {
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					networkTypeName = "UNKNOWN";
					break;
				case TelephonyManager.NETWORK_TYPE_GPRS:
					networkTypeName = "GPRS";
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					networkTypeName = "EDGE";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
					networkTypeName = "UMTS";
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					networkTypeName = "CDMA";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					networkTypeName = "EVDO_0";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					networkTypeName = "EVDO_A";
					break;
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					networkTypeName = "1xRTT";
					break;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					networkTypeName = "HSDPA";
					break;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					networkTypeName = "HSUPA";
					break;
				case TelephonyManager.NETWORK_TYPE_HSPA:
					networkTypeName = "HSPA";
					break;
				case TelephonyManager.NETWORK_TYPE_IDEN:
					networkTypeName = "IDEN";
					break;
			}
		} catch (Exception e) {
			return;
		}
	}

	public static String getNetworkTypeName() {
		// Refreshes telephony state on the shared instance first, so the returned name reflects
		// the current network type.
		getInstance().updateNetworkInfo();
		return networkTypeName;
	}

	private void updateNetworkInfo() {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			ConnectivityManager cm =
				(ConnectivityManager) context.getSystemService(
					Context.CONNECTIVITY_SERVICE);

			NetworkInfo info = cm.getActiveNetworkInfo();

			// With no active network, connectivityType keeps its earlier value.
			if (null != info) {
				connectivityType = info.getType();
			}

			networkType = tm.getNetworkType();
			setNetworkTypeName(networkType);

			phoneType = tm.getPhoneType();

			// The returned list is discarded.
			tm.getNeighboringCellInfo();

			// The cell location is cast according to the phone type. Any other phone type leaves
			// the GSM and CDMA fields unchanged.
			if (phoneType == TelephonyManager.PHONE_TYPE_GSM) {
				GsmCellLocation gsm = (GsmCellLocation) tm.getCellLocation();

				if (null != gsm) {
					lac = gsm.getLac();
					cid = gsm.getCid();
				}
			} else if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
				CdmaCellLocation cdma = (CdmaCellLocation) tm.getCellLocation();

				if (null != cdma) {
					systemId = cdma.getSystemId();
					networkId = cdma.getNetworkId();
					baseStationId = cdma.getBaseStationId();
				}
			}

			String operator = tm.getNetworkOperator();
			// An operator code shorter than 3 characters, or equal to the text "null", leaves mcc
			// and mnc unchanged.
			if (null == operator || stringNULL.equals(operator) || operator.length() < 3) {
				return;
			}

			// The first three digits are taken as mcc and the rest as mnc: "46001" gives mcc 460
			// and mnc 1. A code of exactly three characters leaves an empty remainder whose parse
			// throws, which is caught below, so mnc keeps its earlier value.
			mcc = Integer.parseInt(operator.substring(0, 3));
			mnc = Integer.parseInt(operator.substring(3));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
