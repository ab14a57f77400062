/*
 * Static helpers for an optional timestamped log file, a single screen-bright wake lock,
 * device-model list checks and SD card state. appendLog writes only when
 * FeatureFlags.isLoginRequired() is true, and it writes under NaviManager's base path.
 * acquireWakeLock and releaseWakeLock share the static wakeLock field and are meant to be called
 * as a pair.
 */
package com.evleria.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.FeatureFlags;

import java.io.FileWriter;
import java.util.Date;

/**
 * 程序相关的辅助类
 * 
 */
public class AppHelper {
	
	public static void onActivityReady(Activity activity) {
	}

	/**
	 * Appends one line to AppLog.txt in append mode, prefixed with an unpadded local timestamp, so
	 * 9:07:02 is written as 9:7:2. It skips null text, and it skips all logging when login is not
	 * required.
	 */
	public static void appendLog(String strLog) {
		if (strLog == null || !FeatureFlags.isLoginRequired()) {
			return;
		}

		try {
			Date d = new Date();
			
			String fileName = NaviManager.getInstance().getBasePath()
					+ "AppLog.txt";

			FileWriter writer = new FileWriter(fileName, true);
			
			// Date.getYear counts from 1900 and getMonth from 0, hence the +1900 and +1.
			writer.write((1900 + d.getYear()) + "-" + (d.getMonth() + 1) + "-"
					+ d.getDate() + " " + d.getHours() + ":" + d.getMinutes()
					+ ":" + d.getSeconds() + " " + strLog + "\r\n");
			
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Holds at most one lock; null means none is held.
	 */
	private static WakeLock wakeLock = null;
	
	public static void  acquireWakeLock() {
		// Acquire is not counted: two acquires followed by one release leave no lock held.
		if (wakeLock == null) {
			Context ctx = NaviManager.getInstance().getContext();
			PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, ctx.getPackageName());
			wakeLock.acquire();
		}
	}
	
	public static void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
			// Clearing the field lets the next acquireWakeLock create a fresh lock.
			wakeLock = null;
		}
	}
	
	// 判断手机型号是否属于所列型号之内
	public static boolean isPhoneModelListed(Activity activity) {
		// The two resource strings are joined, upper-cased and split on commas, then Build.MODEL
		// must equal one entry exactly, ignoring case.
		String[] phoneModels = (activity.getResources().getString(
				R.string.phonemodel) + activity.getResources().getString(R.string.phonemodel_moto))
				.toUpperCase().split(",");
		String myPhoneModel = Build.MODEL.toUpperCase();
		for (int i = 0; i < phoneModels.length; i++) {
			if (myPhoneModel.equals(phoneModels[i])) {
				return true;
			}
		}
		return false;
	}

	// 判断手机型号是否属于摩托罗拉型号之内 
	public static boolean isMotoModel(Activity activity) {
		String[] phoneModels = activity.getResources().getString(
				R.string.phonemodel_moto).toUpperCase().split(",");
		String myPhoneModel = Build.MODEL.toUpperCase();
		for (int i = 0; i < phoneModels.length; i++) {
			if (myPhoneModel.equals(phoneModels[i])) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

}
