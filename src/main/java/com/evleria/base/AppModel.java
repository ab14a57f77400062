/*
 * Holds process-wide application switches: three mutable static flags with setters and getters,
 * and a set of feature queries that return fixed values. Callers read everything statically.
 * Nothing here is persisted, so the mutable flags start as false on each process start.
 */
package com.evleria.base;

public class AppModel {
	/**
	 * Public and assignable directly. No accessor for it is shown here.
	 */
	public static boolean m_bLauncherbyAPI = false;

	public static boolean isNeedNetStat = false;

	public static boolean m_bUpgradeCheck = false;

	/**
	 * Writes the same public field that IsNeedNetStat reads, so direct access and the accessor
	 * share one value.
	 */
	public static void setNeedNetStat(boolean flag) {
		isNeedNetStat = flag;
	}

	public static boolean IsNeedNetStat() {
		return isNeedNetStat;
	}

	public static void SetUpgradeCheckStat(boolean bIn) {
		m_bUpgradeCheck = bIn;
	}

	public static boolean IsUpgrade() {
		return m_bUpgradeCheck;
	}
	
	/**
	 * Returns a constant int rather than a boolean, so callers compare against a number.
	 */
	public static int IsFunctionWork_SingedType() {
		return 1;
	}

	public static boolean IsDemonVersion() {
		return false;
	}
	
	/**
	 * 是否需要流量统计
	 */
	public static boolean IsNeedFlowCount() {
		return true;
	}

	/**
	 * 是否是下载版
	 */
	public static boolean IsDownloadVersion() {
		return true;
	}

	public static boolean IsFunctionWork_BrocastInfo() {
		return true;
	}
	
	/**
	 * 是否启用漫游功能
	 */
	public static boolean IsFunctionWork_Roam() {
		return true;
	}
	public static boolean IsFunctionWork_Roam_Line() {
		return false;
	}
	
	
	/**
	 * 是否启用Debug
	 */
	public static boolean IsFunctionWork_Debug() {
		return false;
	}
	
	/**
	 * 是否启用注册
	 */
	public static int IsFunctionWork_Register() {
		return 0;
	}

	public static boolean IsFunctionWork_UDLog() {
		return true;
	}

	public static boolean IsFunctionWork_TU_JING_DIAN() {
		return true;
	}

	public static boolean IsFunctionWork_UGC() {
		return true;
	}

	public static boolean IsFunctionWork_ScreenLock() {
		return true;
	}

	public static boolean IsFunctionWork_Circumvention() {
		return true;
	}

	public static boolean IsFunctionWork_NaviLine() {
		return true;
	}

	public static String getCurAppFeeVersionType() {
		return "201";
	}

	public static String getCurAppChannelType() {
		return "preinstall";
	}

}
