/*
 * Abstract base for the map mode screens. The constructor copies the map view, layout and
 * navigation engine from the NaviControler and the map addons from MainInfo. coorCenter holds the
 * tracked position, with (-1, -1) meaning unset. SetCurPoint fetches the current or bound
 * position, marks it in the addons, and re-centers the map only if the map was already centered on
 * the previous tracked point. A map the user panned away is therefore only redrawn. Subclasses
 * supply menus, key handling and navigation callbacks.
 */
package com.evleria.navi.maper;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.Point2;
import com.evleria.navi.MainInfo;
import com.evleria.navi.VNInterface;
import com.evleria.navi.pub.GemoPoint;

/**
 * 地图模式界面基类
 * 
 */
public abstract class MapForm {

	/**
	 * @param controler 导航控制器
	 * @param modecode  当前模式代码
	 */
	public MapForm(NaviControler controler, int modecode) {

		this.m_Controler    = controler;
		this.m_Map          = controler.m_Map;
		this.m_MapLayout    = controler.m_MapLayout;
		this.m_NaviEngine   = controler.m_NaviEngine;
		this.m_MapAddons    = MainInfo.GetInstance().GetMapAddons();
		this.m_iModeCode    = modecode;
	}
	
	
	/**
	 * 释放资源：清除当前点和当前 POI
	 */
	public void destroy()
	{
		// Clears the marker state held by the MainInfo map addons, the same object m_MapAddons was
		// taken from.
		MainInfo.GetInstance().GetMapAddons().ClearCurPoint();
		MainInfo.GetInstance().GetMapAddons().ClearCurPOI();
	}
	
	public void SetCenter(int x, int y)
	{
		coorCenter.x = x;
		coorCenter.y = y;
	}
	
	public boolean isAtCenter()
	{
		// A missing map or an unset center counts as centered, so the first SetCurPoint always
		// moves the map to the position.
		if (m_Map == null || -1 == coorCenter.x || -1 == coorCenter.y)
		{
			return true;
		}
		
		// mapCenter is filled in place and then compared field by field.
		m_Map.getCenter(mapCenter);
		if (mapCenter.x == coorCenter.x && mapCenter.y == coorCenter.y)
		{
			return true;
		}
		
		return false;
	}
	
	
	protected void backToCenter()
	{
		// Nothing to move to before SetCenter has stored a position.
		if (m_Map == null || -1 == coorCenter.x || -1 == coorCenter.y)
		{
			return;
		}
		
		m_Map.setCenter(coorCenter.x, coorCenter.y);
		m_Map.postInvalidate();
	}
	
	protected void SetCurPoint(boolean bBinded)
	{
		GemoPoint coor;
	
		if (!bBinded)
		{
			// False takes the raw current position; true takes the bound position.
			coor = m_NaviEngine.VNInterfaceGetCurrPos();
		}
		else
		{
			coor = m_NaviEngine.VNInterfaceGetBindPos();
		}
		
		MainInfo.GetInstance().GetMapAddons().SetCurPoint(bBinded, coor);
		
		// Must be checked before SetCenter overwrites coorCenter. Example: tracked (100,200) and
		// map center (100,200) mean a new fix at (110,205) moves the map. If the map was panned to
		// (300,300), it is only redrawn.
		boolean bAtCenter = isAtCenter();
		
		SetCenter(coor.x, coor.y);
		
		if (bAtCenter)
		{
			backToCenter();
		}
		else
		{
			m_Map.postInvalidate();
		}
	}
	
	/**
	 * 更新界面
	 */
	public abstract void update();
	
	public abstract void Clear();
	
	public abstract boolean onCreateOptionsMenu(Menu menu);
	public abstract boolean onOptionsItemSelected(MenuItem item);
	public abstract boolean onPrepareOptionsMenu(Menu menu);
	public abstract boolean onKeyDown(int keyCode, KeyEvent event);	
	
	/** 导航环境 中所有的回调 都在此处拦截
	 * @param naviEvent
	 * @param param
	 */
	public abstract void handleNaviCallback(int naviEvent, int param);
	
	public abstract void BTChewei();
	public abstract void keyBackGPSView();
	
	public abstract void onActivityResult(int requestCode, int resultCode,
			Intent data);
	
	protected NaviControler  m_Controler;
	protected LinearLayout   m_MapLayout; 
	protected HelloMap       m_Map;
	protected VNInterface	 m_NaviEngine;
	
	/**
	 * (-1, -1) means no position has been tracked yet.
	 */
	protected MapCoordinate  coorCenter = new MapCoordinate(-1, -1); 
	protected Point2  mapCenter = new Point2();

	protected LinearLayout   m_NaviInfoLayput; 				
	protected MapAddons      m_MapAddons;
	
	protected int			m_iModeCode;

}
