/*
 * One traffic sample: type, sent and received counts, network type, creation time.
 */
package com.mellerex.network.model;

public class Flow {
	public int flowType;
	public long flowSendValue;
	public long flowRecieveValue;
	public String netType;
	public String createTime;
}
