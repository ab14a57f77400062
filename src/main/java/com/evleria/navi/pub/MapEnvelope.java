/*
 * Holds a rectangle as start and end longitude and latitude integers, and toString joins the four
 * values with commas.
 */
package com.evleria.navi.pub;

public class MapEnvelope {
	public int m_iStartLon;
	public int m_iStartLat;
	public int m_iEndLon;
	public int m_iEndLat;

	public String toString() {
		return (m_iStartLon + "," + m_iStartLat + "," + m_iEndLon + "," + m_iEndLat);

	}

}
