/*
 * Holds one located place or transit entry. The place group has name, address, phone, a type code,
 * a count and latitude and longitude doubles. The transit group has an id, a title, bus and
 * station names and ids. All fields start at 0 or null and are set independently, so an entry of
 * one kind leaves the other kind's fields at their defaults.
 */
package com.evleria.pubobj;

public class LocationInfo {
	private int type = 0;
    private String name = null;
    private String address = null;
    private String tel = null;
    /**
     * Latitude and longitude default to 0.0, so an entry whose coordinates were never set reads as
     * 0,0 rather than as missing.
     */
    private double latitude = 0;
    private double longitude = 0;
    private int count = 0;
    
    
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}

	/** A bus line (id, title "name(first-last stop)") or a station of a line (station and line). */
	private int id = 0;
	private String title = null;
	private int busId = 0;
	private String busName = null;
	private String stationName = null;
	private int stationId = 0;

	/**
	 * A line entry fills id and title, and a station entry fills the bus and station fields; which
	 * getters return real data depends on which kind the caller built.
	 */
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getBusId() {
		return busId;
	}
	public void setBusId(int busId) {
		this.busId = busId;
	}
	public String getBusName() {
		return busName;
	}
	public void setBusName(String busName) {
		this.busName = busName;
	}
	public String getStationName() {
		return stationName;
	}
	public void setStationName(String stationName) {
		this.stationName = stationName;
	}
	/**
	 * stationId is write-only through this class and starts at 0.
	 */
	public void setStationId(int stationId) {
		this.stationId = stationId;
	}
}
