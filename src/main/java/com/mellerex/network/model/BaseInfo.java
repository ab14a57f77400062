/*
 * Device and app identity fields with report time and period; clone copies every field shallowly.
 */
package com.mellerex.network.model;

public class BaseInfo implements Cloneable {
	
	public String appId;
	

	public String appVersion;

	public String imei;
	
	public String imsi;
	
	public String model;
	
	public String osVersion;
	
	public String pixel;

	public long reportTime;
	
	public long reportPeroid;
	
	@Override
	public BaseInfo clone(){
		try {
			// The class implements Cloneable, so this copy succeeds.
			return (BaseInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			
		}
		return null;
	}
}
