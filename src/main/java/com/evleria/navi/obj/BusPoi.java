/*
 * Station record with integer lon/lat, a description and an id; the three-argument constructor
 * leaves id at 0.
 */
package com.evleria.navi.obj;

public class BusPoi {

	public int lon = 0;
	public int lat = 0;
	public String desc = ""; //station name
	public int id = 0;
	
	public BusPoi( int lon, int lat, String desc)
	{
		this.lon = lon;
		this.lat = lat;
		this.desc = desc;
	}

	public BusPoi( int lon, int lat, String desc, int id)
	{
		this(lon, lat, desc);
		this.id = id;
	}
}
