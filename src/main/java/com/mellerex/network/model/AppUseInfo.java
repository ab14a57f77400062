/*
 * Record of one app run: access type and run start and end times.
 */
package com.mellerex.network.model;

public class AppUseInfo {
	/**
	 * 访问类型
	 */
	public String accessType;
	public String runEndTime;
	public String runStartTime;
}
