/*
 * Holds one bus route's name, description, times, prices, path points, station POIs and ids, plus
 * the up and down names, ids and points of a leg. Every field is read and written through a getter
 * and setter. The two point setters take float pairs and scale them into the integer fields of
 * MapCoordinate objects that are created with the route.
 */
package com.evleria.pubobj;

import com.evleria.maplet.MapCoordinate;

import java.util.Vector;

/**
 * @file BusRoute.java
 * @brief Data structure of bus route.
 */

public class BusRoute {

	private String  m_strBusName      = null;			// bus name
	private String  m_strBusDesc      = null;			// bus route description
	private int     m_nStartTime      = 0;				// Bus earliest departure time
	private int     m_nEndTime        = 0;				// Bus last departure time
	private int     m_nPrice          = 0;				// price 
	private int     m_nTotalPrice     = 0;				// total price
	
	/**
	 * Starts as an empty vector, not null, so callers can iterate or add to it before any setter
	 * runs.
	 */
	private Vector<MapCoordinate> m_vecPoint= new Vector<MapCoordinate>();	// The coordinate vector of bus route
	private Vector<PoiBase>   m_vecStation  = new Vector<PoiBase>();	// Bus station POI vector
	private int     m_nBusId          = 0;				// Bus ID
	private int     m_nBusCnt         = 0; 
	
	private String  m_strBusUpName    = null;			// up bus name
	private int     m_nBusUpId        = 0;				// up bus ID
	private MapCoordinate m_upPoint   = new MapCoordinate();				// Coordinates of the live straight line is on the bus
	
	private String  m_strBusDownName  = null;			// down bus name
	private int     m_nBusDownId      = 0;				// down bus ID
	private MapCoordinate m_downPoint = new MapCoordinate();			// Coordinates of the live straight line get off the bus


	public String getM_strBusName() {
		return m_strBusName;
	}


	public void setM_strBusName(String mStrBusName) {
		m_strBusName = mStrBusName;
	}


	public String getM_strBusDesc() {
		return m_strBusDesc;
	}


	public void setM_strBusDesc(String mStrBusDesc) {
		m_strBusDesc = mStrBusDesc;
	}


	public int getM_nStartTime() {
		return m_nStartTime;
	}


	public void setM_nStartTime(int mNStartTime) {
		m_nStartTime = mNStartTime;
	}


	public int getM_nEndTime() {
		return m_nEndTime;
	}


	public void setM_nEndTime(int mNEndTime) {
		m_nEndTime = mNEndTime;
	}


	public int getM_nPrice() {
		return m_nPrice;
	}


	public void setM_nPrice(int mNPrice) {
		m_nPrice = mNPrice;
	}


	public int getM_nTotalPrice() {
		return m_nTotalPrice;
	}


	public void setM_nTotalPrice(int mNTotalPrice) {
		m_nTotalPrice = mNTotalPrice;
	}


	/**
	 * Returns the live vector, so adding to it changes this route directly.
	 */
	public Vector<MapCoordinate> getM_vecPoint() {
		return m_vecPoint;
	}


	/**
	 * Replaces the vector reference outright; passing null makes the getter return null from then
	 * on.
	 */
	public void setM_vecPoint(Vector<MapCoordinate> mVecPoint) {
		m_vecPoint = mVecPoint;
	}


	public Vector<PoiBase> getM_vecStation() {
		return m_vecStation;
	}


	public void setM_vecStation(Vector<PoiBase> mVecStation) {
		m_vecStation = mVecStation;
	}


	public int getM_nBusId() {
		return m_nBusId;
	}


	public void setM_nBusId(int mNBusId) {
		m_nBusId = mNBusId;
	}


	public void setM_nBusCnt(int busCnt)
	{
		m_nBusCnt = busCnt;
	}	
	
	public int getM_nBusCnt()
	{
		return m_nBusCnt;
	}
	
	public void setM_strBusUpName(String strBusUpName)
	{
		m_strBusUpName = strBusUpName;
	}
	
	public String getM_strBusUpName()
	{
		return m_strBusUpName;		
	}
	
	public void setM_nBusUpId(int nBusUpId)
	{
		m_nBusUpId = nBusUpId;
	}
	
	public int getM_nBusUpId()
	{
		return m_nBusUpId;
	}
	
	/**
	 * Each axis other than -1 is multiplied by 3600*1000 (3,600,000) and truncated toward zero
	 * into m_upPoint. Passing -1 leaves that axis at its previous value, so a caller can update x
	 * alone: setM_upPoint(116.5f, -1) sets x to 419,400,000 and keeps y.
	 */
	public void setM_upPoint(float x, float y)
	{
		if (-1 != x)
		{
			// The product is a float, so large inputs lose low digits before the cast, and any
			// product beyond int range clamps to Integer.MAX_VALUE or Integer.MIN_VALUE.
			m_upPoint.x = (int)(x * (3600*1000));
		}
		if (-1 != y)
		{
			m_upPoint.y = (int)(y * (3600*1000));			
		}
	}
	
	/**
	 * Returns the field object itself, so changes the caller makes alter this route's stored
	 * point.
	 */
	public MapCoordinate getM_upPoint() {
		return m_upPoint;
	}
	
	public void setM_strBusDownName(String strBusDownName)
	{
		m_strBusDownName = strBusDownName;
	}
	
	public String getM_strBusDownName()
	{
		return m_strBusDownName;
	}
	
	public void setM_nBusDownId(int nBusDownId)
	{
		m_nBusDownId = nBusDownId;
	}
	
	public int getM_nBusDownId()
	{
		return m_nBusDownId;
	}
	
	/**
	 * Uses the same scaling and the same -1 rule as setM_upPoint, applied to m_downPoint.
	 */
	public void setM_downPoint(float x, float y)
	{
		if (-1 != x)
		{
			m_downPoint.x = (int)(x * (3600*1000));
		}
		if (-1 != y)
		{
			m_downPoint.y = (int)(y * (3600*1000));
		}
	}
	
	public MapCoordinate getM_downPoint() {
		return m_downPoint;
	}
}
