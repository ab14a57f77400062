/*
 * Process-wide switches read through static methods. Only statEnabled, trafficEnabled,
 * voiceEnabled and cacheEnabled can change at run time, each through a setter paired with a
 * getter. verboseLog, autoUpdate and swapButtons are public fields with no accessors, and every
 * other method returns a fixed value. BaseActivity reads getStatEnabled to gate page statistics
 * and isTestMode to gate NLP messaging.
 */
package com.evleria.base;

/**
 * 功能开关
 * 
 */
public class FeatureFlags {

	// 日志开关
	public static boolean verboseLog = false;

	// 自动升级开关
	public static boolean autoUpdate = true;

	// 统计开关
	public static boolean statEnabled = true;

	// 实时路况开关
	private static boolean trafficEnabled = false;
	/**
	 * Written by setVoiceEnabled and read only by getVoiceEnabled; isSpeechEnabled and
	 * isVoiceBroadcastEnabled do not consult it.
	 */
	private static boolean voiceEnabled = true;

	// 缓存开关
	public static boolean cacheEnabled = true;

	/** Whether the download progress dialog swaps its retry and cancel buttons. */
	public static boolean swapButtons = false;

	/** 是否启用统计 */
	public static void setStatEnabled(boolean enabled) {
		statEnabled = enabled;
	}

	/**
	 * Getters return the stored field, so a direct write to a public field is seen the same as a
	 * setter call; BaseActivity checks this on every pause and resume.
	 */
	public static boolean getStatEnabled() {
		return statEnabled;
	}

	/** 是否显示实时路况 */
	public static void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public static boolean getTrafficEnabled() {
		return trafficEnabled;
	}

	/** 是否启用缓存 */
	public static void setCacheEnabled(boolean enabled) {
		cacheEnabled = enabled;
	}

	public static boolean getCacheEnabled() {
		return cacheEnabled;
	}

	public static boolean isOfflineMapEnabled() {
		return true;
	}

	public static int getDefaultZoom() {
		return 1;
	}

	public static boolean isSimulatedGps() {
		return false;
	}

	public static void setVoiceEnabled(boolean voice) {
		voiceEnabled = voice;
	}

	public static boolean isSpeechEnabled() {
		return true;
	}

	/**
	 * Fixed to false, which keeps BaseActivity's startNLPMsg and stopNLPMsg from doing anything.
	 */
	public static boolean isTestMode() {
		return false;
	}

	public static boolean isRouteSearchEnabled() {
		return true;
	}

	public static boolean isVoiceBroadcastEnabled() {
		return true;
	}

	public static boolean isFavoriteEnabled() {
		return true;
	}

	public static boolean isShareEnabled() {
		return true;
	}

	public static boolean isDebugPanelEnabled() {
		return false;
	}

	public static boolean isLoginRequired() {
		return true;
	}

	public static int getRetryCount() {
		return 0;
	}

	public static boolean isNightModeEnabled() {
		return true;
	}

	public static boolean isCompassEnabled() {
		return true;
	}

	public static boolean isTrafficAlertEnabled() {
		return true;
	}

	public static boolean isPoiSearchEnabled() {
		return true;
	}

	public static boolean isWeatherEnabled() {
		return true;
	}

	public static boolean isMapDownloadEnabled() {
		return true;
	}

	public static boolean isRoutePlanEnabled() {
		return true;
	}

	public static boolean isLocationEnabled() {
		return true;
	}

	public static boolean isCarModeEnabled() {
		return true;
	}

	public static boolean isSafetyTipEnabled() {
		return true;
	}

	public static boolean isNetworkSyncEnabled() {
		return true;
	}

	public static boolean isBackgroundUpdateEnabled() {
		return true;
	}

	public static String getVersionString() {
		return "201";
	}

	public static boolean isPushEnabled() {
		return true;
	}
	public static boolean isEventLogEnabled() {
		return true;
	}

	public static boolean getVoiceEnabled() {
		return voiceEnabled;
	}

	public static boolean isPrivacyAccepted() {
		return true;
	}

	/** The navigation line is drawn (IsFunctionWork_NaviLine); fixed like the flags above. */
	public static boolean isNaviLineWorking() {
		return true;
	}

	public static boolean isLiteMode() {
		return false;
	}

}
