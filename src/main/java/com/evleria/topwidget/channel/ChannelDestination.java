package com.evleria.topwidget.channel;

/**
 * Holds a named destination with integer longitude and latitude. A null name is stored as an empty
 * string, so getName never returns null unless setName is given null.
 */
public class ChannelDestination {
	private int m_lon;
	private int m_lat;
	private String m_name;
	
	public ChannelDestination(String name, int lon, int lat) {
		if (name == null) {
			m_name = "";
		} else {
			m_name = name;
		}
		m_lon = lon;
		m_lat = lat;
	}
	
	public int getLon() {
		return m_lon;
	}
	public void setLon(int lon) {
		this.m_lon = lon;
	}
	public int getLat() {
		return m_lat;
	}
	public void setLat(int lat) {
		this.m_lat = lat;
	}
	public String getName() {
		return m_name;
	}
	public void setName(String name) {
		this.m_name = name;
	}
}
