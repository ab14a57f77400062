/*
 * Plain record of one logged event: ID, description, two remarks, creation time.
 */
package com.mellerex.network.model;

public class Event {
	public String eventID;
	public String eventDesc;
	public String remark1;
	public String remark2;
	public String createTime;
}
