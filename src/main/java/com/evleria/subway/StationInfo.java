/*
 * Holds a station's name, alias and code, all null until set.
 */
package com.evleria.subway;

public class StationInfo {
	public String name;
	public String alias;
	public String code;
	
	public StationInfo() {
		reset();
	}
	public void reset() {
		name = null;
		alias = null;
		code = null;
	}
}
