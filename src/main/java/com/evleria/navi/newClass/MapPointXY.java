/*
 * Stores a map coordinate with optional speed, time, name and detail, set by whichever constructor
 * fits the values at hand; fields no constructor sets stay 0 or null.
 */
package com.evleria.navi.newClass;

public class MapPointXY {
	public int m_nX;
	public int m_nY;
	String m_sName;
	String m_sDetail;
	int m_nSpeed;
	int m_nTime;
	public int getX() {
		return m_nX;
	}

	public int getY() {
		return m_nY;
	}


	public int getSpeed() {
		return m_nSpeed;
	}

	public int getTime() {
		return m_nTime;
	}

	public MapPointXY() {
	}

	public MapPointXY(int nX, int nY) {
		m_nX = nX;
		m_nY = nY;
	}

	public MapPointXY(int nX, int nY, int speed) {
		m_nX = nX;
		m_nY = nY;
		m_nSpeed = speed;
		
	}

	public MapPointXY(int nX, int nY, int speed, int time) {
		m_nX = nX;
		m_nY = nY;
		m_nSpeed = speed;
		m_nTime = time;
	}
	public MapPointXY(int nX, int nY, int speed, int time, String name) {
		m_nX = nX;
		m_nY = nY;
		m_nSpeed = speed;
		m_nTime = time;
		m_sName = name;
	}

	public MapPointXY(int nX, int nY, int speed, int time, String name,
			String detail) {
		m_nX = nX;
		m_nY = nY;
		m_nSpeed = speed;
		m_nTime = time;
		m_sName = name;
		m_sDetail = detail;
	}



	/**
	 * True only when both coordinates are above zero, so (0, 5) or any negative value counts as no
	 * point.
	 */
	public boolean exits() {
		return m_nX > 0 && m_nY > 0 ? true : false;

	}

}
