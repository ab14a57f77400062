/*
 * Traffic sent in one month; NetAccesser stores the month as 1 to 12.
 */
package com.mellerex.network.model;

public class FlowLimit {
	/**
	 * 当前月份的已发送量
	 */
	public long flowValue;
	
	/**
	 * 当前月份
	 */
	public int month;
}
