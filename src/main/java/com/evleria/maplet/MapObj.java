/*
 * Base holder for a named map object and its configuration type.
 */
package com.evleria.maplet;

public class MapObj {
	public int m_iConfType; //配置类型
	public String m_pName;
}
