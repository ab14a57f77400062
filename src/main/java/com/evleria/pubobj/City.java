package com.evleria.pubobj;

/**
 * A city of the travel list (NaviTravel): its name, code and map point.
 */
public class City {
	private String name;
	private String code;
	private int lon;
	private int lat;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getLon() {
		return lon;
	}

	public void setLon(int lon) {
		this.lon = lon;
	}

	public int getLat() {
		return lat;
	}

	public void setLat(int lat) {
		this.lat = lat;
	}
}
