/*
 * Pairs an input point and a route-point index with the areas it lies in at four levels: country,
 * city, district and province. Each level has a code, a database type and a name.
 */
package com.evleria.navi.pub;

public class PointToCityInfo {

	//输入域
	public GemoPoint 	m_nPoint = null;	
	
	public int			m_nPointID = -1;			//记录处于哪个路线点
		
	//输出域
	/*国*/
	/** 城市ID */
	public int       	m_iCityCode_Country = -1;

	/** 城市数据库ID */
	public int       	m_iCityType_Country = -1;
	
	/** 城市名称 */
	public String    	m_sCityName_Country = null;
	
	
	/*市*/
	/** 城市ID */
	public int       	m_iCityCode_City = -1;

	/** 城市数据库ID */
	public int       	m_iCityType_City = -1;
	
	/** 城市名称 */
	public String    	m_sCityName_City = null;
	
	
	
	/*区县*/
	/** 城市ID */
	public int       	m_iCityCode_Distric = -1;

	/** 城市数据库ID */
	public int       	m_iCityType_Distric = -1;
	
	/** 城市名称 */
	public String    	m_sCityName_Distric = null;
	
	/*省*/
	/** 城市ID */
	public int       	m_iCityCode_Prov = -1;

	/** 城市数据库ID */
	public int       	m_iCityType_Prov = -1;
	
	/** 城市名称 */
	public String    	m_sCityName_Prov = null;
	
	
	/**
	 * Clearing sets codes and types to 0, not to the -1 that the field initializers use. After a
	 * clear, 0 rather than -1 marks an empty level.
	 */
	public void ClearCityInfo(){
		
		//输入域
		m_nPoint = null;						
			
		m_nPointID = -1;
		
		
		m_iCityCode_Country = 0;
		m_iCityCode_City = 0;
		m_iCityCode_Distric = 0;
		m_iCityCode_Prov = 0;
		
		m_iCityType_Country = 0;
		m_iCityType_City = 0;
		m_iCityType_Distric = 0;
		m_iCityType_Prov = 0;
		
		m_sCityName_Country = null;
		m_sCityName_City = null;
		m_sCityName_Distric = null;
		m_sCityName_Prov = null;
	}
	
}
