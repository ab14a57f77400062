/*
 * Plain holder for a named area with an area code and type, plus constants for four administrative
 * levels.
 */
package com.evleria.maplet;

public class MapCityData {

	//行政级别
	public static final int ACT_DISTRIC			= 1; //区
	public static final int ACT_CITY			= 2; //市
	public static final int ACT_PROV			= 3; //省/州
	public static final int ACT_COUNTRY			= 4; //国家
	
	public String m_pName;
	public int m_iAreaCode;
	public int m_iCityType;

}
