/*
 * Runs the simulated navigation map screen. It follows the same menu, callback, Back-key and
 * simple-mode flow as live navigation, using panel state 512 instead of 1024. It also sets the
 * simulation speed from a stored setting and offers a speed dialog. On stop, it records the
 * destination as a frequent address. The end flag m_bEnd is static, so it is shared by every
 * instance of this form. Route end and leaving simple mode both pass through switchToNormal.
 */
package com.evleria.navi.maper;

import android.content.Context;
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
import com.evleria.navi.obj.PoiBase;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.NaviInfo;

/**
 * 模拟导航页面表现文件
 * 
 */
public class MapFormNaviSim extends MapForm {		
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
	/** 设置速度 */
	public static final int MENU_SPEED            = 11;
	/** 停止导航 */
	private static final int MENU_EXIT            = 12;
	
	/**
	 * True while the power-saving view is shown. Only switchToSimple and switchToNormal change it.
	 */
	private boolean bSimpleMode = false;
	
	/** 是否退出 */
	static boolean m_bEnd = false;
	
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
		
		//绑定的GPS坐标
		GemoPoint coor = m_NaviEngine.VNInterfaceGetBindPos();
		
		// The red line is drawn only when the engine has a bound position.
		if( coor != null)
		{
			MainInfo.GetInstance().GetMapAddons().DrawRedLine(m_NaviEngine.VNInterfaceGetBindPos());		
		}		
	}
	
	private void setSpeed(Context context) {
		// Maps "monivol" 0, 1 and 2 to speeds 80, 60 and 40. Any other stored value leaves 0,
		// which is passed on as-is.
		int m_nMonivol = new OpDB(m_Controler.getApplicationContext()).getSetting("monivol");
		    int nSpeed = 0;
		    switch (m_nMonivol) {
		        case 0:
		            nSpeed = 80;
		            break;
		        case 1:
		            nSpeed = 60;
		            break;
		        case 2:
		            nSpeed = 40;
		            break;
		    }
		    m_Controler.getMPManager().SetSpeed(nSpeed);
		}
	
	public MapFormNaviSim(NaviControler owner,int modecode)
	{
		super(owner,modecode);		
		m_Map.setShowCar(false, 1.0f);
		// The speed is applied before the panel state is posted.
		setSpeed(m_Controler.getApplicationContext());
				
		Handler handler = m_Controler.getMPManager().GetHandler();
		int nState = m_Controler.getMPManager().GetState();
		// If the current panel state has the value 2 set, this posts 514 (512 + 2) instead of 512,
		// so that value is kept.
		if ((nState & 2) > 0) {
			nState = 514;
		}else{
			nState = 512;
		}
		handler.sendMessage(handler.obtainMessage(nState));		
	}
	
	protected boolean IsSimple() {
		return bSimpleMode;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();			
        if( bSimpleMode )
        {        	
        	menu.add(0, MENU_NORMAL, 0, "常规模式").setIcon(R.drawable.ui_menu_mapmode);
        	// Once a route has ended (static m_bEnd is true), the speed and stop items are hidden
        	// in both modes.
        	if (!m_bEnd) {
        		menu.add(0, MENU_SPEED, 0, "速度调节").setIcon(R.drawable.ui_menu_speed);
			}       	
        }
        else
        {
        	menu.add(0, MENU_SIMPLEMODE, 0, "节能模式").setIcon(R.drawable.ui_menu_ec);
        	
        	boolean bRotate = m_Map.getController().getMapRotation() != 0;        	
        	if (bRotate) {
        		// A nonzero rotation means heading-up, so north-up is offered, and the reverse.
        		menu.add(0, MENU_MAPERECT, 0, "地图正北").setIcon(R.drawable.ui_menu_north);
        	}else {
        		menu.add(0, MENU_AUTOROTATE, 0, "车头向上").setIcon(R.drawable.ui_menu_car_up);        		
        	}       	
        	if (!m_bEnd) {
        		menu.add(0, MENU_SPEED, 0, "速度调节").setIcon(R.drawable.ui_menu_speed);
        		menu.add(0, MENU_EXIT, 0, "停止导航").setIcon(R.drawable.ui_menu_navi_stop);
			}        	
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
				m_Map.getController().setMapRotation(0);
				NaviInfo naviinfo = m_NaviEngine.VNInterfaceGetNaviInfo();	
				if( naviinfo != null)
				{
					MainInfo.GetInstance().GetMapAddons().UpdateCurPointIcon(naviinfo.m_iAngle);
					Handler handler = m_Controler.getMPManager().GetHandler();				
					handler.sendMessage(handler.obtainMessage(-1));
				}
				// This form invalidates the view rather than calling refresh after a rotation
				// change.
				m_Map.postInvalidate();				
				return true;
			case MENU_SIMPLEMODE:
				switchToSimple();
				return true;
			case MENU_NIGHTMODE:
				// Turns off the automatic check, then stores 1 under "zhouye" so the choice
				// persists.
				MainInfo.GetInstance().SetAutoCheck(false);
				m_Map.setNightMode(true);
				m_Map.refresh();
				new OpDB(m_Controler).updSetting("zhouye", 1);
				return true;
			case MENU_AUTOROTATE:
				// Heading-up resets the icon angle to 0 and rotates the map only when navigation
				// info exists.
				MainInfo.GetInstance().GetMapAddons().UpdateCurPointIcon(0);
				naviinfo = m_NaviEngine.VNInterfaceGetNaviInfo();	
				if( naviinfo != null)
				{
					m_Map.getController().setMapRotation(naviinfo.m_iAngle);
					Handler handler = m_Controler.getMPManager().GetHandler();				
					handler.sendMessage(handler.obtainMessage(-1));
				}
				m_Map.postInvalidate();				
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
			case MENU_SPEED:
				// Removing the managed dialog first makes Android create dialog 11 again on each
				// show instead of reusing the cached one.
				m_Controler.removeDialog(11);
				m_Controler.showDialog(11);				
				return true;
			case MENU_EXIT:
				exit();
				return true;
		}
		return false;
	}
	
	private void exit() {
		// Posts 256, stops the engine and clears the marker before the destination is saved and
		// the mode changes to 3.
		Handler handler = m_Controler.getMPManager().GetHandler();				
		handler.sendMessage(handler.obtainMessage(256));
		m_NaviEngine.VNInterfaceStopVN();
		
		MainInfo.GetInstance().GetMapAddons().ClearCurPoint();
		PoiBase poiEnd = MainInfo.GetInstance().GetMapAddons().GetEndPoint();
		// Saves the end point unless it matches the inherited center coordinate. For example, an
		// end of (100,200) with center (100,200) is not saved.
		if (poiEnd.x!=coorCenter.x || poiEnd.y!=coorCenter.y) {
			//更新常去地址
			OpDB db = new OpDB(m_Controler);
			db.saveDesPoint(poiEnd.x, poiEnd.y, poiEnd.name);		
		}
		
		//返回地图页面
		m_Controler.onModeChange(m_iModeCode, 3);
	}	
	
	@Override
	public void handleNaviCallback( int nCBType, int nCBParam)
	{	
		if (isAtCenter()) {		
			m_Map.setShowCar(false, 1.0f);		
		}else {
			m_Map.setShowCar(true, 1.0f);
		}
		
		// Only type 1 callbacks are acted on; other types just update marker visibility.
		switch ( nCBType)
		{
					
		case 1:
			switch (nCBParam)
			{
			case 0:	
				OnEnd();
				break;
			case 1:	
				// The simulated car position is stored separately from the live navigation one.
				MainInfo.GetInstance().GetUserDataManager().SetCarPosSim(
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
						// A nonzero rotation turns the map to the heading; at rotation 0, the icon
						// turns instead.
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
			default:
				break;
			}		
		default:
			break;			
		}			
	}
	
	/**
	 * Unlike live navigation, nothing is cleared up front here. In simple mode or the exchanged
	 * view, it sets m_bEnd and centers on the end point; otherwise it closes the menu and posts
	 * 256 and mode message 3.
	 */
	protected void OnEnd() {
		if (bSimpleMode || m_Controler.isMbToGpsView()) {
			m_bEnd = true;
			
			// Sampled before SetCenter moves the view.
			boolean bAtCenter = isAtCenter();
			//模拟时定位点终点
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
			// In simple mode or the exchanged view, Back returns to normal. Otherwise it forces
			// panel state 512, then either recenters or shows dialog 16.
			if (bSimpleMode || m_Controler.isMbToGpsView()) {
				switchToNormal();
				return true;
			}else {
				//设置为导航态
				MapPanelManager mp = m_Controler.getMPManager();
				Handler handler = m_Controler.getMPManager().GetHandler();
				int nState = mp.GetState();
				if( nState != 512)
				{
					handler.sendMessage(handler.obtainMessage(512));														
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
	
	private void switchToNormal() 
	{
		Handler handler = m_Controler.getMPManager().GetHandler();
		// After a route end, it clears the shared flag, changes to mode 3 and posts 256 and mode
		// message 3. Otherwise it posts 512 to resume the simulation panel.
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
			//返回地图页面
			m_Controler.onModeChange(m_iModeCode, 3);
			
			handler.sendMessage(handler.obtainMessage(256));
			
			Handler handler4Mode = m_Controler.GetHandler4Mode();	
			handler4Mode.sendMessage(handler.obtainMessage(3));
			
		}else {
			handler.sendMessage(handler.obtainMessage(512));
		}
	}
	
	private void switchToSimple() 
	{		
		//进入节能模式
		Handler handler = m_Controler.getMPManager().GetHandler();		
		// Posts 0, swaps to the simple view, then sets the flag.
		handler.sendMessage(handler.obtainMessage(0));
		
		m_Controler.exchangedView(true);	
		
		m_Controler.GetSNView().postInvalidate();
		
		bSimpleMode = true;
	}
	
	@Override
	public void Clear() {
		// Unlike live navigation, this leaves the panel state unchanged.
		MainInfo.GetInstance().GetMapAddons().ClearRedLine();
		MainInfo.GetInstance().GetMapAddons().ClearCurPoint();
		m_NaviEngine.VNInterfaceStopVN();		
	}

	@Override
	public void keyBackGPSView() {
		// Leaves simple mode or the exchanged view if active; otherwise only swaps the view back.
		if (bSimpleMode || m_Controler.isMbToGpsView()) {
			switchToNormal();
		}else{			
			m_Controler.exchangView(false);			
		}				
	}

	@Override
	public void BTChewei() {
		// Key code 4 is KeyEvent.KEYCODE_BACK, and it is only sent while the map is off center.
		if (!isAtCenter()) {
			this.onKeyDown(4, null);
		}
	}

}
