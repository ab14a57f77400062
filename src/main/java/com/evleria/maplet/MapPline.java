/*
 * Map object carrying a polyline as parallel x/y arrays and a direction.
 */
package com.evleria.maplet;

public class MapPline extends MapObj {
	public int[] m_pLonLatx;
	public int[] m_pLonLaty;
	public byte m_iDirection;   //线路方向类型
}
