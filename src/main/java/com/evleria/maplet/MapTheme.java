package com.evleria.maplet;

public class MapTheme {
	
	/**
	 * 函数功能： 构造函数
	 */
	public MapTheme(){}
	
	/**
	 * 函数功能： 获取主题名称
	 * 返回: 主题名称
	 */
	public String getName(){
		
		// Returns null until m_ThemeName is assigned, because the constructor sets nothing.
		return m_ThemeName;
	}
	
	public String    m_ThemeName;//主题名称
	public int       m_iThemeID;//主题ID
}
