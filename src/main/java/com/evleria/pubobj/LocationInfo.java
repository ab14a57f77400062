package com.evleria.pubobj;

public class LocationInfo {
	private int type = 0;
    private String name = null;
    private String address = null;
    private String tel = null;
    /**
     * Plain decimal degrees as doubles, unlike the integer coordinates times 3600000 in PoiBase;
     * both are 0 until set.
     */
    private double latitude = 0;
    private double longitude = 0;
    /**
     * count defaults to 0; name, address and tel stay null until set.
     */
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

}
