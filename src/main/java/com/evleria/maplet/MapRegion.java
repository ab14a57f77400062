/*
 * Map object storing a region outline as parallel coordinate arrays.
 */
package com.evleria.maplet;

public class MapRegion extends MapObj{
	public int m_pLonLatx[];			    /*!<存放线Region经度*/
	public int m_pLonLaty[];			    /*!<存放线Region纬度*/
}
