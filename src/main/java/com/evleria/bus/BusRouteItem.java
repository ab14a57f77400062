/*
 * Holds one bus route's name and code, plus an optional list of stop names that stays null when
 * built with the two-argument constructor.
 */
package com.evleria.bus;

import java.util.Vector;

public class BusRouteItem {
	public BusRouteItem(String name, String code) {
		this.name = name;
		this.code = code;
	}
	
	/**
	 * 构造方法
	 * @param name
	 * @param code
	 * @param stops
	 */
	public BusRouteItem(String name, String code, Vector<String> stops) {
		this.name = name;
		this.code = code;
		this.stops = stops;
	}
	
	public String name;
	public String code;
	public Vector<String> stops = null;
}
