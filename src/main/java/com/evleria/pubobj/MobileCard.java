/*
 * Pairs an mdn string with an imsi string, both set by the constructor.
 */
package com.evleria.pubobj;

public class MobileCard {

	public String mdn = null;
	public String imsi = null;

	public MobileCard( String smdn, String simsi ) {
		this.mdn = smdn;
		this.imsi = simsi;
	}
	
}
