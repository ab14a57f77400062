/*
 * Holds one app page visit: page name plus entry and exit times.
 */
package com.mellerex.network.model;

public class ActInfo {
	/**
	 * APP中活跃页面进入时间
	 */
	public String startTime;
	
	/**
	 * APP中活跃页面退出时间
	 */
	public String endTime;
	
	/**
	 * 活跃页面名称
	 */
	public String activityName;
	
}
