package com.evleria.pubobj;

/**
 * Coordinates are kept as doubles exactly as given; unlike BusRoute, nothing here scales them to
 * integer units.
 */
public class BusStation {
	// Bus route id
	private int m_nBusId = 0;
	// Bus route name
	private String m_strBusName = null;
	// Stop station name
	private String m_strStationName = null;			
	// x coordinate of the stop station
	private double m_dblX = 0;
	// y coordinate of the stop station
	private double m_dblY = 0;
	// id of the stop station
	private int m_nStationId = 0;
	
	public int getM_nBusId() {
		return m_nBusId;
	}
	public void setM_nBusId(int mNBusId) {
		m_nBusId = mNBusId;
	}
	public String getM_strBusName() {
		return m_strBusName;
	}
	public void setM_strBusName(String mStrBusName) {
		m_strBusName = mStrBusName;
	}
	public int getM_nStationId() {
		return m_nStationId;
	}
	public void setM_nStationId(int mNStationId) {
		m_nStationId = mNStationId;
	}
	public String getM_strStationName() {
		return m_strStationName;
	}
	public void setM_strStationName(String mStrStationName) {
		m_strStationName = mStrStationName;
	}
	public double getM_dblX() {
		return m_dblX;
	}
	public void setM_dblX(double mDblX) {
		m_dblX = mDblX;
	}
	public double getM_dblY() {
		return m_dblY;
	}
	public void setM_dblY(double mDblY) {
		m_dblY = mDblY;
	}
}
