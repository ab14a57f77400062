/*
 * Runs the live GPS navigation map screen. It builds an options menu that depends on power-saving
 * (simple) mode and on map rotation. It reacts to navigation-engine callbacks by moving the car
 * marker, redrawing the red route line, rotating the map and re-routing. It also handles route
 * end, the Back key and view switches. The bSimpleMode and m_bEnd flags and the panel manager's
 * state code, posted through its Handler, tie these paths together. Route end and leaving simple
 * mode both pass through switchToNormal, which either restores the navigation panel or changes
 * mode.
 */
package com.evleria.navi.maper;

import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.evleria.R;
import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.MainInfo;
import com.evleria.navi.OpDB;
import com.evleria.navi.maper.panels.MapPanelManager;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.NaviInfo;

/**
 * 实时导航页面表现文件
 *
 */
public class MapFormNaviGPS extends MapForm {
	/** 地图正向 */
	private static final int MENU_MAPERECT			= 2;
	/** 缩简页面 */
	private static final int MENU_SIMPLEMODE		= 3;
	/** 夜间模式 */
	private static final int MENU_NIGHTMODE			= 4;

	/** 车头向上 */
	private static final int MENU_AUTOROTATE		= 7;
	/** 白天模式*/
	private static final int MENU_DAYMODE			= 8;

	/** 常规模式 */
	private static final int MENU_NORMAL			= 10;
	
	/** GPS导航停止*/
	private static final int MENU_EXIT = 13;
	
	/**
	 * True while the power-saving view is shown. It decides whether callbacks update that view or
	 * the map, and which menu items appear. Only switchToSimple and switchToNormal change it.
	 */
	private boolean bSimpleMode = false;
	
	/** 是否退出 */
	private boolean m_bEnd = false;
	
	/**
	 * 更新红色线路
	 */
	protected void UpdateLine()
	{
		int[]pLonLatx = new int[2];
		int[]pLonLaty = new int[2];
		if( pLonLatx == null || pLonLaty == null )
		{
			return;
		}		
		// Draws the red route line from the bound position the engine reports.
		MainInfo.GetInstance().GetMapAddons().DrawRedLine(m_NaviEngine.VNInterfaceGetBindPos());		
	}
	
	public MapFormNaviGPS(NaviControler owner,int modecode)
	{
		super(owner,modecode);		
		// The car marker starts hidden; each callback shows it only while the map is scrolled away
		// from the car.
		m_Map.setShowCar(false, 1.0f);
		
		Handler handler = m_Controler.getMPManager().GetHandler();
		int nState = MainInfo.GetInstance().getNaviControler().getMPManager().GetState();		
		// If the current panel state has the value 2 set, this posts 1026 (1024 + 2) instead of
		// 1024, so that value is kept in the new state.
		if ((nState & 2) > 0) {
			nState = 1026;
		}else{
			nState = 1024;
		}
		handler.sendMessage(handler.obtainMessage(nState));		
	}
	
	protected boolean IsSimple() {
		return bSimpleMode;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on every prepare, so clearing first keeps items from piling up.
		menu.clear();			
        if( bSimpleMode )
        {        	
        	menu.add(0, MENU_NORMAL, 0, "常规模式").setIcon(R.drawable.ui_menu_mapmode);
        }
        else
        {
        	menu.add(0, MENU_SIMPLEMODE, 0, "节能模式").setIcon(R.drawable.ui_menu_ec);
        	
        	// Offers the opposite of the current orientation: a nonzero rotation means heading-up,
        	// so north-up is offered; a rotation of 0 offers heading-up.
        	boolean bRotate = m_Map.getController().getMapRotation() != 0;        	
        	if (bRotate) {
        		menu.add(0, MENU_MAPERECT, 0, "地图正北").setIcon(R.drawable.ui_menu_north);
        	}else {
        		menu.add(0, MENU_AUTOROTATE, 0, "车头向上").setIcon(R.drawable.ui_menu_car_up);        		
        	}       	
        	menu.add(0, MENU_EXIT, 0, "停止导航").setIcon(R.drawable.ui_menu_navi_stop);
        }        
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
			case MENU_MAPERECT:
				// North-up puts the map rotation back to 0, so the heading moves onto the car icon
				// instead.
				m_Map.getController().setMapRotation(0);
				NaviInfo naviinfo = m_NaviEngine.VNInterfaceGetNaviInfo();	
				if( naviinfo != null)
				{
					MainInfo.GetInstance().GetMapAddons().UpdateCurPointIcon(naviinfo.m_iAngle);
					Handler handler = m_Controler.getMPManager().GetHandler();				
					handler.sendMessage(handler.obtainMessage(-1));
				}
				m_Map.refresh();				
				return true;
			case MENU_SIMPLEMODE:
				switchToSimple();
				return true;
			case MENU_NIGHTMODE:
				// Turns off the automatic check before forcing night mode, and stores 1 under
				// "zhouye" so the choice persists.
				MainInfo.GetInstance().SetAutoCheck(false);
				m_Map.setNightMode(true);
				m_Map.refresh();
				new OpDB(m_Controler).updSetting("zhouye", 1);
				return true;
			case MENU_AUTOROTATE:
				// Heading-up sets the icon angle to 0 because the map itself now rotates. The map
				// turns only when the engine returns navigation info.
				MainInfo.GetInstance().GetMapAddons().UpdateCurPointIcon(0);
				naviinfo = m_NaviEngine.VNInterfaceGetNaviInfo();		
				if( naviinfo != null)
				{
					m_Map.getController().setMapRotation(naviinfo.m_iAngle);
					Handler handler = m_Controler.getMPManager().GetHandler();				
					handler.sendMessage(handler.obtainMessage(-1));
				}
				m_Map.refresh();				
				return true;
			case MENU_DAYMODE:
				MainInfo.GetInstance().SetAutoCheck(false);
				m_Map.setNightMode(false);
				m_Map.refresh();
				new OpDB(m_Controler).updSetting("zhouye", 0);
				return true;
			case MENU_NORMAL:
				switchToNormal();
				return true;		
			case MENU_EXIT:
			{	
				Handler handler = m_Controler.getMPManager().GetHandler();				
				// Stopping posts 256 to the panel handler, stops the engine, clears the car marker
				// and resets "isNavi" to 0, then asks the controller for mode 3.
				handler.sendMessage(handler.obtainMessage(256));				
				m_NaviEngine.VNInterfaceStopVN();
				MainInfo.GetInstance().GetMapAddons().ClearCurPoint();
				
				new OpDB(m_Controler).updSetting("isNavi", 0);
				
				//返回地图页面
				m_Controler.onModeChange(m_iModeCode, 3);
			}
				return true;
		}
		return false;
	}
	
	
	@Override
	public synchronized void handleNaviCallback( int nCBType, int nCBParam)
	{	
		// For example, when isAtCenter is true the marker is hidden; after a pan it is shown.
		if (isAtCenter()) {		
			m_Map.setShowCar(false, 1.0f);		
		}else {
			m_Map.setShowCar(true, 1.0f);
		}
		
		switch ( nCBType)
		{
		case 0:
			switch (nCBParam)
			{
			// Type 0, parameter 1 redraws only the route line, and not in simple mode, where the
			// map is hidden.
			case 1:								
				if( !bSimpleMode)
				{
					UpdateLine();					
				}
				break;
			default:
				break;
			}
			break;
			
		case 1:
			switch (nCBParam)
			{
			// Type 1, parameter 0 means the route has finished.
			case 0:	
				OnEnd();
				break;
			case 1:	
				// Stores the engine's current position as the navigation car position before
				// anything is drawn.
				MainInfo.GetInstance().GetUserDataManager().SetCarPosNav(
						m_NaviEngine.VNInterfaceGetCurrPos());								
				if( bSimpleMode )
				{
					m_Controler.GetSNView().SetCurPointSimp(true);
					m_Controler.GetSNView().postInvalidate();
				}
				else
				{
					SetCurPoint(true);					
					UpdateLine();		
					NaviInfo naviinfo = m_NaviEngine.VNInterfaceGetNaviInfo();	
					if( naviinfo != null)
					{
						// Keeps the chosen orientation. With a nonzero rotation and an angle of
						// 90, the map rotates to 90. With a rotation of 0, the icon turns to 90
						// instead.
						if (m_Map.getController().getMapRotation() != 0) {
							m_Map.getController().setMapRotation(naviinfo.m_iAngle);		
						}else {
							MainInfo.GetInstance().GetMapAddons().UpdateCurPointIcon(naviinfo.m_iAngle);
						}
						m_Map.postInvalidate();
						Handler handler = m_Controler.getMPManager().GetHandler();				
						handler.sendMessage(handler.obtainMessage(-1));
					}					
				}
				break;
			case 2:
				if( bSimpleMode )
				{
					m_Controler.GetSNView().SetCurPointSimp(false);
					m_Controler.GetSNView().postInvalidate();
				}
				else
				{
					// Parameter 2 hides the current point and clears the route line.
					SetCurPoint(false);
					MainInfo.GetInstance().GetMapAddons().ClearRedLine();
				}
				
				break;				
			case 3:								
				if( !bSimpleMode )
				{
					MainInfo.GetInstance().GetMapAddons().ClearRedLine();
				}
				// Parameter 3 re-routes. It recenters on the current position and restarts
				// navigation with code 32 from there to the stored end point. It does nothing if
				// the engine has no current position.
				GemoPoint curPos =  m_NaviEngine.VNInterfaceGetCurrPos();
				if( curPos != null)
				{
					MapCoordinate curPosN = new MapCoordinate(curPos.x, curPos.y);				
					//重设窗口中心点
					System.out.printf("====MapFormNaviGPS Renavi from [%d, %d] \r\n",curPos.x,curPos.y);
					m_Map.setCenter(curPos.x, curPos.y);
					m_Map.postInvalidate();
					m_Controler.startNavi(32, 
										curPosN,MainInfo.GetInstance().GetMapAddons().GetCurEndPoint());
				}
				break;
			default:
				break;
			}		
		default:
			break;			
		}		
		
		return;
	}
	
	/**
	 * Clears the "isNavi" flag and the overlays first. In simple mode or the exchanged view, it
	 * stays on screen with m_bEnd set and centered on the end point. Otherwise it closes the menu,
	 * clears the simple view and posts 256 and mode message 3. Both paths stop the engine last.
	 */
	protected void OnEnd() {
		//清除正在导航标志
		new OpDB(m_Controler).updSetting("isNavi", 0);

		MainInfo.GetInstance().GetMapAddons().ClearCurPoint();
		MainInfo.GetInstance().GetMapAddons().ClearRedLine();
		
		if (bSimpleMode || m_Controler.isMbToGpsView()) {
			m_bEnd = true;
			
			// Read before SetCenter moves the view, so the choice reflects where the user was
			// looking.
			boolean bAtCenter = isAtCenter();
			//定位到终点
			MapCoordinate CoorEnd = MainInfo.GetInstance().GetMapAddons().GetCurEndPoint();			
			SetCenter(CoorEnd.x, CoorEnd.y);
			if (bAtCenter) {		
				backToCenter();	
			}else {
				m_Map.postInvalidate();				
			}
			
		}else {
			m_Controler.closeOptionsMenu();
										
			m_Controler.ClearSNView();
			
			Handler handler = m_Controler.getMPManager().GetHandler();				
			handler.sendMessage(handler.obtainMessage(256));
			MainInfo.GetInstance().GetMapAddons().ClearCurPoint();
			
			Handler handler4Mode = m_Controler.GetHandler4Mode();	
			handler4Mode.sendMessage(handler.obtainMessage(3));
			
			m_Map.postInvalidate();
		}
		
		//销毁导航引擎
		m_NaviEngine.VNInterfaceStopVN();		
	}
		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		return ;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			if (bSimpleMode || m_Controler.isMbToGpsView()) {
				switchToNormal();
				return true;
			}else {
				//设置为导航态
				MapPanelManager mp = m_Controler.getMPManager();
				Handler handler = m_Controler.getMPManager().GetHandler();
				int nState = mp.GetState();
				if( nState != 1024)
				{
					handler.sendMessage(handler.obtainMessage(1024));														
				}
				if (!isAtCenter()) {
					//通知回到车辆时地图状态
					backToCenter();
					m_Map.setShowCar(false, 1.0f);
				}else{
					m_Controler.showDialog(16);
				}
				
				return true;
			}			
		}
		
		return false;	
	}	
	
	@Override
	public void update() {		
		m_Map.postInvalidate();
	}
	
	/**
	 * Leaves simple mode and the exchanged view. After a route end, it clears m_bEnd, posts 0 and
	 * changes to mode 12. Otherwise it posts 1024 to resume the navigation panel.
	 */
	private void switchToNormal() 
	{
		Handler handler = m_Controler.getMPManager().GetHandler();
		if( bSimpleMode)
		{								
			//进入常规模式
			m_Controler.exchangedView(false);
			bSimpleMode = false;			
		}
		
		if (m_Controler.isMbToGpsView()) {
			m_Controler.exchangView(false);
		}	
		
		if (m_bEnd) {
			m_bEnd = false;
			handler.sendMessage(handler.obtainMessage(0));
			m_Controler.onModeChange(m_iModeCode, 12);
			
			Handler handler4Mode = m_Controler.GetHandler4Mode();	
			handler4Mode.sendMessage(handler.obtainMessage(3));
			
		}else {
			handler.sendMessage(handler.obtainMessage(1024));
		}
	}
	
	/**
	 * Posts 0 to the panel handler, swaps to the simple view and sets the flag only after the view
	 * is shown.
	 */
	private void switchToSimple() 
	{		
		//进入节能模式
		Handler handler = m_Controler.getMPManager().GetHandler();		
		handler.sendMessage(handler.obtainMessage(0));
		
		m_Controler.exchangedView(true);	
		
		m_Controler.GetSNView().postInvalidate();
		
		bSimpleMode = true;
	}
	
	@Override
	public void Clear() {
		m_NaviEngine.VNInterfaceStopVN();
		MainInfo.GetInstance().GetMapAddons().ClearRedLine();
		MainInfo.GetInstance().GetMapAddons().ClearCurPoint();
		
		int nState = m_Controler.getMPManager().GetState();
		if ((nState & 1024) > 0) {
			m_Controler.getMPManager().SetState(nState - 1024);			
		}		
	}

	@Override
	public void keyBackGPSView() {
		if (bSimpleMode || m_Controler.isMbToGpsView()) {
			switchToNormal();
		}else{			
			m_Controler.exchangView(false);			
		}				
	}

	@Override
	public void BTChewei() {
		if (!isAtCenter()) {
			this.onKeyDown(4, null);
		}
	}
	
}
