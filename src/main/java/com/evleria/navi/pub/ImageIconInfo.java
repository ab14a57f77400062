package com.evleria.navi.pub;

public class ImageIconInfo {

	public int m_iAdvanceDest = 0;								//提前引导距离
	
	public int m_iCurDest = 0;									//点距离当前的距离
	
	public int m_iType = 0;										//点类型
	
	public boolean m_bShowMap = false;							//是否在地图面板画
	
	public boolean m_bShowDesktop = false;						//是否在桌面画
	
	public int m_iResIconToMap = 0;								// 在地图画的图标ID
	
	public int m_iResIconToDesktop = 0;							// 在桌面画的图标ID
	
	public int m_iTypeInternal = 0;								// 显示类型
	
	public boolean m_bShowIcon = false;							// 是否显示图标
	
	public int m_iIndex = -1;									// 当前位置
	
	public GemoPoint m_mPoint;									//点的坐标
	
	/**
	 * Every field initializer above is overwritten here. A new instance holds -1 in all int
	 * fields, false flags and a null point.
	 */
	public ImageIconInfo(){
		clearIconInfo();
	}
	//清除icon的信息
	public void clearIconInfo(){
		// Resets to the same state as a new instance, including m_mPoint back to null.
		m_iAdvanceDest = -1;									//提前引导距离
		
		m_iCurDest = -1;									//点距离当前的距离
		
		m_iType = -1;										//点类型
		
		m_bShowMap = false;									//是否在地图面板画
		
		m_bShowDesktop = false;								//是否在桌面画
		
		m_iResIconToMap = -1;								// 在地图画的图标ID
		
		m_iResIconToDesktop = -1;							// 在桌面画的图标ID
		
		m_iTypeInternal = -1;								// 显示类型
		
		m_mPoint = null;									//点的坐标
		
		m_bShowIcon = false;								// 是否显示图标
		
		m_iIndex = -1;										// 当前位置
	}
}
