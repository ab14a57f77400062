/*
 * Pairs an mdn string with an imsi string, both stored as given.
 */
package com.evleria.navi.obj;

public class MobileCard {

	public String mdn;
	public String imsi;
	
	public MobileCard(String mdn, String imsi)
	{
		this.mdn = mdn;
		this.imsi = imsi;
	}
}
