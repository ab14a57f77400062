/*
 * Plain data holder with four string fields, each read and written through its own getter and
 * setter, with no checks, defaults or derived values.
 */
package com.evleria.navi.update;

public class ApkObj {
	private String pre;				//该包的前置包版本
	private String hw;				//该包的版本号
	private String sdk;				//该包适配的Android版本
	private String newVer;			//该包的新版本
	
	public String getPre() {
		return pre;
	}
	public void setPre(String pre) {
		this.pre = pre;
	}
	public String getHw() {
		return hw;
	}
	public void setHw(String hw) {
		this.hw = hw;
	}
	public String getSdk() {
		return sdk;
	}
	public void setSdk(String sdk) {
		this.sdk = sdk;
	}
	public String getNewVer() {
		return newVer;
	}
	public void setNewVer(String newVer) {
		this.newVer = newVer;
	}
}
