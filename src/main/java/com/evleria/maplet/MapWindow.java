package com.evleria.maplet;

/**
 * 
 * PDA Android MapWindow类 地图可视窗口信息。 
 * 主要用于保存地图可视窗口信息，包括窗口左上角坐标、窗口宽度和高度以及窗口焦点坐标信息。
 */
public class MapWindow {
	public  int m_iStartX;//!<窗口左上角X坐标
	public  int m_iStartY;//!<窗口左上角Y坐标
	public  int m_iWindowWidth;//!<窗口宽度
	public  int m_iWindowHeight;//! <窗口高度
	public  int m_iFocusX;//!<窗口焦点X坐标
	public  int m_iFocusY;//!<窗口焦点Y坐标

	/**
	 * 函数功能：MapWindow默认构造函数
	 */
	public MapWindow() {	  
	}

	/**
	 * 函数功能: 构造函数，传入参数为窗口信息
	 * 输入参数: win    传入窗口信息
	 */
	public MapWindow(MapWindow win) {
		
		// win must not be null. All six fields are copied, including the focus point.
		m_iStartX      = win.m_iStartX;
		m_iStartY      = win.m_iStartY;
		m_iWindowWidth = win.m_iWindowWidth;
		m_iWindowHeight= win.m_iWindowHeight;
		m_iFocusX      = win.m_iFocusX;
		m_iFocusY      = win.m_iFocusY;
	}
	
	/**
	 * 函数功能: 拷贝传入窗口信息
	 * 输入参数: win    传入窗口信息
	 */
	public void copy(MapWindow win) {
		m_iStartX      = win.m_iStartX;
		m_iStartY      = win.m_iStartY;
		m_iWindowWidth = win.m_iWindowWidth;
		m_iWindowHeight= win.m_iWindowHeight;
		m_iFocusX      = win.m_iFocusX;
		m_iFocusY      = win.m_iFocusY;
	}
	
	/**
	 * 
	 * 函数功能: String 信息类
	 * 返回: 窗口信息
	 */
	public String toString() {
		// The focus point is left out of this text.
		return "x=" + m_iStartX + " y=" + m_iStartY + " " + "w="
				+ m_iWindowWidth + " h=" + m_iWindowHeight;
	}
	
	/**
	 * 函数功能: 判断界面坐标点是否在当前窗口内部（边缘留16像素）
	 * 输入参数: int x,y Android坐标
	 * 返回: 是否在当前窗口内
	 */
	public boolean include( int x, int y ) {	
		// Keeps a 16 pixel margin on every side, inclusive. With start 0 and width 320, x passes
		// from 16 to 304. A width under 32 rejects every point.
		return ( x >= m_iStartX + 16 && y >= m_iStartY + 16 && x <= m_iStartX + m_iWindowWidth - 16
			&& y <= m_iStartY + m_iWindowHeight - 16 );
	}    
}
