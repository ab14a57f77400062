/*
 * Keeps the map screen's overlay panels in step with one bitmask of MAP_MODE flags, held in
 * m_nState. SetState with an Activity builds the panels, adds them to the given FrameLayout, then
 * calls exChangeState. exChangeState shows or hides each panel by its flag, stores the mask and
 * calls ReSet to refresh the panels whose flags are set. Other code changes modes by sending the
 * wanted mask to the Handler as msg.what, or -1 to refresh only. HideAll switches the manager off,
 * so the handler, ReSet, OnResume and touch dispatch do nothing until RestoreAll rebuilds
 * visibility from the stored mask.
 */
package com.evleria.navi.maper.panels;

import com.evleria.maplet.mapex.MapPoint;

import com.evleria.maplet.Point2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.mapex.ScrCoordinate;
import com.evleria.navi.Constant;
import com.evleria.navi.MainInfo;
import com.evleria.navi.obj.BusPoi;
import com.evleria.navi.obj.ContentObj;
import com.evleria.navi.obj.PoiBase;

import java.util.ArrayList;

public class MapPanelManager{
	public static final int m_nBTSize = 16;
	
	/**
	 * Mode values are single bits, combined with bitwise OR into one state mask. MAP_MODE_BROWSER
	 * is 3, the left bit plus the right bit, and MAP_MODE_NONE (0) has no panel bits set.
	 */
	public static final int MAP_MODE_NONE = 0;
	public static final int MAP_MODE_BROWSER_L = 1;
	public static final int MAP_MODE_BROWSER_R = 2;
	public static final int MAP_MODE_BROWSER   = 3;
	public static final int MAP_MODE_POI_SEARCH = 4;
	public static final int MAP_MODE_POI_SEARCH_AROUND = 8;
	public static final int MAP_MODE_POI_BROWSE = 16;
	public static final int MAP_MODE_RULE = 32;
	public static final int MAP_MODE_MAPINFO = 64;
	
	public static final int MAP_MODE_CUR = 128;

	public static final int MAP_MODE_ROUTE_PV = 256;
	public static final int MAP_MODE_ROUTE_SIM = 512;
	public static final int MAP_MODE_ROUTE_NV = 1024;
	public static final int MAP_MODE_ROUTE_RB = 4096;
	public static final int MAP_MODE_MYPOS = 0x4000;
	public static final int MAP_MODE_ROUTE = 0x2000;
	
	/**
	 * -1 is not a mask: the handler treats it as a request to call ReSet without changing the
	 * state.
	 */
	public static final int MAP_MODE_RESET = -1;

	/**
	 * List of content objects stored and returned as is through SetConts and GetConts; nothing
	 * else here reads it.
	 */
	private ArrayList<ContentObj> m_Conts;
	
	// PanelManager
	private MapPanelMenu m_MPMenu = null;
	private MapPanelNorth m_MPNorth = null;
	private MapPanelMapRule m_MPRule = null;
	private MapPanelLeft m_MPBrowserLeft = null;
	private MapPanelRight m_MPBrowserRight = null;
	private MapPanelSearch m_MPSearch = null;
	private BusInfoPanel m_MPBus = null;
	private MapPanelSearchAround m_MPSearchAround = null;
	private MapPanelPoiBrowser m_MPPoiBrowser = null;
	private MapPanelBusBrowser m_MPBusPanel = null;
	
	private MapPanelNaviInfo m_NaviInfo = null;
	private MapInfoPanel m_MapInfo = null;
	private MapPanelGpsAccuracy m_GpsAccuracy;
	/**
	 * Current mode mask. exChangeState writes it last, so ReSet and the touch code always see the
	 * mask whose panels are showing.
	 */
	private int m_nState = 0;
	
	private FrameLayout m_container = null;
	private Activity m_Act = null;
	private Context m_Context = null;
	
	/**
	 * Gesture state for dispatchTouchEvent: the ACTION_DOWN position and time, whether the finger
	 * has moved far enough to count as a drag, and how many move events have come in.
	 */
	private int m_nXOld = 0;
	private int m_nYOld = 0;
	private boolean m_bDrag = false;
	private int m_nMotionMove = 0;
	private long m_nTime = 0;
	
	/**
	 * False between HideAll and RestoreAll. While it is false, the handler, OnResume, ReSet and
	 * dispatchTouchEvent return without acting.
	 */
	private boolean m_bIsEndaled = true;
	
	
	// Handler
	private Handler m_Handler = new Handler() { 
		// Messages carry the target mask in msg.what. Going through SetState(int) means a mask
		// equal to the current one is ignored, and nothing happens before an Activity is set.
		@Override
		public void handleMessage(final Message msg) { 
			if(m_bIsEndaled)
				if (msg.what == MapPanelManager.MAP_MODE_RESET){
					ReSet(); 
				}else{
					SetState(msg.what);
				}
    	}
	};
	
	/**
	 * Callers, including this class's own touch code, post mode changes here. The change is
	 * applied later on the handler's thread instead of inside the current call.
	 */
	public Handler GetHandler(){return this.m_Handler;};
	
	public MapPanelManager(Context con, FrameLayout fl){
		m_Context = con;
		m_container = fl;
	}
	
	public MapPanelPoiBrowser getM_MPPoiBrowser(){return m_MPPoiBrowser;}
	public MapInfoPanel getM_MapInfo(){return m_MapInfo;}
	public MapPanelSearch getM_MPSearch(){return m_MPSearch;}
	public MapPanelNorth getM_MPNorth(){return m_MPNorth;}
	public BusInfoPanel getM_MPBus(){return m_MPBus;}
	public MapPanelRight getM_MPRight(){return m_MPBrowserRight;}
	
	public MapPanelSearchAround getM_MPSearchAround(){return m_MPSearchAround;}
	
	/**
	 * Reapplies the stored mask after the activity resumes. It clears the MAPINFO bit first, so
	 * the map info panel comes back hidden. For example, a mask of 0x4040 (MYPOS plus MAPINFO) is
	 * reapplied as 0x4000. Subtraction is safe here because the bit is known to be set.
	 */
	public void OnResume(){
		if(m_bIsEndaled){
			int nStat = 0;
			// The navi viewer's stat is 2 when ROUTE_PV is set, 1 when ROUTE_SIM or ROUTE_NV is
			// set, and 0 otherwise. exChangeState uses the same rule.
			if ((m_nState & MAP_MODE_ROUTE_PV)>0 )
				nStat = 2;
			else if ((m_nState & MAP_MODE_ROUTE_SIM)>0 || (m_nState & MAP_MODE_ROUTE_NV)>0 )
				nStat = 1;
			m_NaviInfo.m_NaviInfoViewer.setStat(nStat);
			int nState = m_nState;
			if ((m_nState & MAP_MODE_MAPINFO) > 0){
				nState -= MAP_MODE_MAPINFO;
			}
			exChangeState(nState);
		}
	}
	
	/**
	 * The GPS accuracy panel is hidden on stop only when MYPOS is set. OnResume shows it again
	 * through exChangeState.
	 */
	public void OnStop(){
		if ((m_nState & MAP_MODE_MYPOS)>0)
			m_GpsAccuracy.HidePanel(m_Act);
	}
	
	public MapPanelLeft getM_MPBrowserLeft() {
		return this.m_MPBrowserLeft;
	}
	
	/**
	 * Stores a mask without touching any panel. The next exChangeState or ReSet works from this
	 * value.
	 */
	public void SetStatePer(final int nIn){
		m_nState = nIn;
	}
	public int GetState(){
		return m_nState;
	};

	
	/**
	 * 4 is View.INVISIBLE, so GPS status reaches the north panel only while it is visible or gone,
	 * and only for a non-null status.
	 */
	public void SetGPSInfo(GpsStatus gsv){
		if(m_MPNorth != null && 4 != m_MPNorth.getVisibility() && gsv != null)
			m_MPNorth.setGpsStatus(gsv);
	}
	public void SetCurSpeed(int nSpeed){
		if(m_NaviInfo != null)
		m_NaviInfo.m_NaviInfoViewer.SetCurSpeed(nSpeed);
	}
	public void SetSpeed(int nSpeed){
		if(m_NaviInfo != null)
			m_NaviInfo.m_NaviInfoViewer.SetCurSpeed(nSpeed);
	}	
	/**
	 * A null distance is shown as "----" rather than being passed on.
	 */
	public void setDistance(String strdis){
		if(m_NaviInfo != null){
			if(strdis == null)
				strdis = "----";
			m_NaviInfo.m_NaviInfoViewer.setDistance(strdis);
		}
	}	
	/**
	 * Each missing taxi value is shown as "--" on its own, so one known value still displays.
	 */
	public void setTaxiInfo(String pwszFee, String pwszPri) {
		if(m_NaviInfo != null) {
			if(pwszFee == null){
				pwszFee = "--";
			}
			if(pwszPri == null){
				pwszPri = "--";
			}
			m_NaviInfo.m_NaviInfoViewer.setTaxiInfo(pwszFee, pwszPri);
		}
	}
	public void NaviInfoUpdate(){
		if(m_NaviInfo != null)
			m_NaviInfo.postInvalidate();
	}
	
	public void HideMapInfo(){
		if(m_MapInfo != null)
			m_MapInfo.setVisibility(View.GONE);
	}
	
	private void HideBusInfo(){
		if(m_MPBus != null)
			m_MPBus.setVisibility(View.GONE);
	}
	
	/**
	 * Adds POI_BROWSE only when it is missing, so the addition works like a bitwise OR. The
	 * selection is then passed to the POI browser, which exChangeState creates on demand.
	 */
	public void SelectSet(int index){
		if ((m_nState & MAP_MODE_POI_BROWSE)==0)
			exChangeState(m_nState + MAP_MODE_POI_BROWSE);
		if (m_MPPoiBrowser != null)
			m_MPPoiBrowser.SelectSet(index);
	}
	
	// For Keydown: the search key toggles the POI search and POI browse panels
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean bRes = false;
		if (keyCode == KeyEvent.KEYCODE_SEARCH){
			if(MainInfo.GetInstance().getNaviControler().getM_iCurStatus() != 1 
					&& MainInfo.GetInstance().getNaviControler().getM_iCurStatus() != 2 
					&& !MainInfo.GetInstance().getNaviControler().isMbToGpsView()){
				int nState = m_nState;
				// Search and browse toggle together: if either bit is set, both are cleared,
				// otherwise both are set. For example, a mask of 0x10 (browse only) becomes 0x00,
				// and 0x00 becomes 0x14.
				if ((m_nState & (MAP_MODE_POI_SEARCH + MAP_MODE_POI_BROWSE))>0)
					nState = nState  & ~(MAP_MODE_POI_SEARCH + MAP_MODE_POI_BROWSE);
				else 
					nState = nState  | (MAP_MODE_POI_SEARCH + MAP_MODE_POI_BROWSE) ;
	
				exChangeState(nState);
				bRes = true;
			}
		}
		return bRes;
	}
	
	
	/**
	 * Refreshes only the panels whose mode bits are set; menu and north are refreshed in every
	 * mode. The POI browser is shown only when GetPOIS has results, so browse mode with no results
	 * leaves it hidden.
	 */
	public void ReSet(){
		if(m_bIsEndaled){
			if(m_MPNorth != null)
				m_MPNorth.ReSet();
				
	
			if ((m_nState & MAP_MODE_ROUTE_PV)>0 || (m_nState & MAP_MODE_ROUTE_SIM)>0 || (m_nState & MAP_MODE_ROUTE_NV)>0 )
				m_NaviInfo.ReSet();
			if ((m_nState & MAP_MODE_BROWSER_L)>0 && m_MPBrowserLeft != null)
				m_MPBrowserLeft.ReSet();
			if ((m_nState & MAP_MODE_BROWSER_R)>0 && m_MPBrowserRight != null)
				m_MPBrowserRight.ReSet();
			if ((m_nState & MAP_MODE_POI_BROWSE)>0){
				if (GetPOIS() == null)
					m_MPPoiBrowser.HidePanel(m_Act);
				else
					m_MPPoiBrowser.ShowPanel(m_Act);
			}
			
			if ((m_nState & MAP_MODE_POI_SEARCH)>0 && m_MPSearch != null)
				m_MPSearch.ReSet();
			if ((m_nState & MAP_MODE_POI_SEARCH_AROUND)>0 && m_MPSearchAround != null)
				m_MPSearchAround.ReSet();
			if ((m_nState & MAP_MODE_MAPINFO)>0 && m_MapInfo != null)
				m_MapInfo.ReSet();
			if(m_MPMenu != null)
				m_MPMenu.ReSet();
		}
	}
	
	/**
	 * Expects SetState(int, Activity) to have run first: the rule, GPS accuracy, browser, search
	 * and north panels are used here without null checks. The steps run in a fixed order and later
	 * ones override earlier ones. The route step may show the navi info, but search, search-around
	 * and browse then set it to GONE. The ROUTE bit hides north and search even after the search
	 * step showed them.
	 */
	public void exChangeState(int nState){
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		if ((nState & MAP_MODE_ROUTE_PV) > 0 || (nState & MAP_MODE_ROUTE_SIM) > 0 || (nState & MAP_MODE_ROUTE_NV) > 0 || (nState & MAP_MODE_ROUTE_RB) > 0 ){
			boolean bShow = true;
			int nStat = 0;
			if ((nState & MAP_MODE_ROUTE_PV)>0 )
				nStat = 2;
			else if ((nState & MAP_MODE_ROUTE_SIM)>0 || (nState & MAP_MODE_ROUTE_NV)>0 )
				nStat = 1;
			m_NaviInfo.m_NaviInfoViewer.setStat(nStat);
			// While a route mode is shown, an active search keeps the navi info INVISIBLE instead
			// of VISIBLE, so it still takes up layout space.
			if ((nState & MAP_MODE_POI_SEARCH) > 0 || (nState & MAP_MODE_POI_SEARCH_AROUND) > 0 ){
				bShow = false;
			}
			if (bShow)
				m_NaviInfo.setVisibility(View.VISIBLE);
			else
				m_NaviInfo.setVisibility(View.INVISIBLE);
		}else{
			if (m_NaviInfo != null)
				m_NaviInfo.setVisibility(View.GONE);
		}
		
		if ((nState & MAP_MODE_RULE)>0)
			m_MPRule.ShowPanel(m_Act);
		else
			m_MPRule.HidePanel(m_Act);
		
		if ((nState & MAP_MODE_MYPOS)>0)
			m_GpsAccuracy.ShowPanel(m_Act);
		else
			m_GpsAccuracy.HidePanel(m_Act);
		
		if ((nState & MAP_MODE_BROWSER_L) > 0)
			m_MPBrowserLeft.ShowPanel(m_Act);
		else
			m_MPBrowserLeft.HidePanel(m_Act);
		
		if ((nState & MAP_MODE_BROWSER_R) > 0)
			m_MPBrowserRight.ShowPanel(m_Act);
		else
			m_MPBrowserRight.HidePanel(m_Act);
		
		if ((nState & MAP_MODE_POI_SEARCH)>0) {
			if(m_NaviInfo != null)
				m_NaviInfo.setVisibility(View.GONE);
			m_MPSearch.setVisibility(View.VISIBLE);
			m_MPSearchAround.setVisibility(View.GONE);
			m_MPNorth.setVisibility(View.INVISIBLE);
		} else {
			if (m_MPSearch != null) {
				m_MPSearch.setVisibility(View.GONE);
				// The input method is closed whenever search mode is off, so the keyboard does not
				// stay up over the map.
				m_MPSearch.CloseIME();
			}
			m_MPNorth.setVisibility(View.VISIBLE);
		}

		if ((nState & MAP_MODE_MAPINFO) <= 0){
			if(m_MapInfo != null)
				m_MapInfo.setVisibility(View.GONE);
		}

		if( (nState & MAP_MODE_ROUTE)>0 )
		{
			m_MPNorth.setVisibility(View.INVISIBLE);	
			m_MPSearch.setVisibility(View.GONE);
		}
		
		// Search-around replaces the plain search: the search panel is hidden, reset and its
		// keyboard closed.
		if ((nState & MAP_MODE_POI_SEARCH_AROUND)>0) {
			if(m_NaviInfo != null)
				m_NaviInfo.setVisibility(View.GONE);
			m_MPSearchAround.setVisibility(View.VISIBLE);
			m_MPSearch.setVisibility(View.GONE);
			m_MPSearch.ReSet();
			m_MPSearch.CloseIME();
		} else if (m_MPSearchAround != null)
			m_MPSearchAround.setVisibility(View.GONE);
		
		if ((nState & MAP_MODE_POI_BROWSE)>0) {
			// The POI browser is created only here, on first use. SetState(int, Activity) drops
			// it, so it is rebuilt on the next browse request.
			if (m_MPPoiBrowser == null){
				m_MPPoiBrowser = new MapPanelPoiBrowser(m_Context);
				m_MPPoiBrowser.setOnClickListener(m_Act);
				m_MPPoiBrowser.SetPos();
				m_container.addView(m_MPPoiBrowser, lp);
			}	
			if(m_NaviInfo != null)
				m_NaviInfo.setVisibility(View.GONE);
			if(m_MPPoiBrowser.getVisibility() != View.VISIBLE){
				m_MPPoiBrowser.setVisibility(View.VISIBLE);
			}
			m_MPPoiBrowser.ShowPOI();
		}else if (m_MPPoiBrowser != null)
			m_MPPoiBrowser.setVisibility(View.GONE);
		
		// The mask is stored before ReSet, because ReSet decides which panels to refresh from
		// m_nState.
		m_nState = nState;
		ReSet();
	}
	
	/**
	 * The bus browser is added from outside rather than built by SetState, and CloseAll does not
	 * remove it. removeBusPanel is the only place that detaches it.
	 */
	public void addBusPanel(MapPanelBusBrowser busPanel){
		m_MPBusPanel = busPanel;
		m_container.addView(busPanel, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	public MapPanelBusBrowser getM_MPBusBrowser() {
		return m_MPBusPanel;
	}
	
	/**
	 * Besides detaching the panel, it hides the bus info and clears the bus POIs and bus objects
	 * held by the map addons. After that, drag handling finds no bus stops to match.
	 */
	public void removeBusPanel(){
		if(m_MPBusPanel != null){
			m_container.removeView(m_MPBusPanel);
			m_MPBusPanel = null;
			HideBusInfo();
			MainInfo.GetInstance().GetMapAddons().SetBusPois(null);
			MainInfo.GetInstance().GetMapAddons().ClearBusObj();
		}
	}
	
	/**
	 * Repositions every panel that exists. The navi info instead gets the new configuration passed
	 * to its viewer.
	 */
	public void onConfigurationChanged(Configuration newConfig){
		if(m_MapInfo != null)
			m_MapInfo.SetPos();
		if(m_MPMenu != null)
			m_MPMenu.SetPos();
		if(m_MPNorth != null)
			m_MPNorth.SetPos();
		if(m_MPBrowserLeft != null)
			m_MPBrowserLeft.SetPos();
		if(m_MPBrowserRight != null)
			m_MPBrowserRight.SetPos();
		if(m_MPSearch != null)
			m_MPSearch.SetPos();
		if(m_MPBus != null)
			m_MPBus.SetPos();
		if(m_MPSearchAround != null)
			m_MPSearchAround.SetPos();
		if(m_MPPoiBrowser != null)
			m_MPPoiBrowser.SetPos();
		if(m_MPBusPanel != null)
			m_MPBusPanel.SetPos();
		if(m_NaviInfo != null)
			m_NaviInfo.m_NaviInfoViewer.onConfigurationChanged(newConfig);
		if(m_MPRule != null)
			m_MPRule.SetPos();
	}
	
	/**
	 * Does nothing until an Activity has been set. It switches only VISIBLE panels to INVISIBLE,
	 * leaving GONE ones as they are, and then disables the manager. RestoreAll relies on the
	 * INVISIBLE state of the bus panels to know which ones to bring back.
	 */
	public void HideAll(){
		
		if(m_Act != null){
			if (m_GpsAccuracy != null) {
				m_GpsAccuracy.HidePanel(m_Act);
			}
			if(m_MPMenu != null && m_MPMenu.getVisibility() == View.VISIBLE)
				m_MPMenu.setVisibility(View.INVISIBLE);
			if(m_MPNorth != null && m_MPNorth.getVisibility() == View.VISIBLE)
				m_MPNorth.setVisibility(View.INVISIBLE);
			// If either browser is visible, both are made invisible together.
			if((m_MPBrowserLeft != null && m_MPBrowserLeft.getVisibility() == View.VISIBLE) 
					|| ( m_MPBrowserRight != null && m_MPBrowserRight.getVisibility() ==View.VISIBLE)){
				m_MPBrowserLeft.setVisibility(View.INVISIBLE);
				m_MPBrowserRight.setVisibility(View.INVISIBLE);
			}
			if(m_MPSearch != null && m_MPSearch.getVisibility() == View.VISIBLE)
				m_MPSearch.setVisibility(View.INVISIBLE);
			if(m_MPBus != null && m_MPBus.getVisibility() == View.VISIBLE)
				m_MPBus.setVisibility(View.INVISIBLE);
			if(m_MPBusPanel != null && m_MPBusPanel.getVisibility() == View.VISIBLE)
				m_MPBusPanel.setVisibility(View.INVISIBLE);
			if(m_MPSearchAround != null && m_MPSearchAround.getVisibility() == View.VISIBLE)
				m_MPSearchAround.setVisibility(View.INVISIBLE);
			if(m_MPPoiBrowser != null && m_MPPoiBrowser.getVisibility() == View.VISIBLE)
				m_MPPoiBrowser.setVisibility(View.INVISIBLE);
			if(m_NaviInfo != null && m_NaviInfo.getVisibility() == View.VISIBLE)
				m_NaviInfo.setVisibility(View.INVISIBLE);
			if(m_MPRule != null && m_MPRule.getVisibility() == View.VISIBLE)
				m_MPRule.setVisibility(View.INVISIBLE);
			if(m_MapInfo != null && m_MapInfo.getVisibility() == View.VISIBLE)
				m_MapInfo.setVisibility(View.INVISIBLE);
			
			m_bIsEndaled = false;
		}
	}
	
	/**
	 * Re-enables the manager and rebuilds visibility from the stored mask rather than from what
	 * HideAll changed. Menu and north are always shown. The bus panels return only if they are
	 * INVISIBLE.
	 */
	public void RestoreAll(){
		m_bIsEndaled = true;
		m_MPMenu.setVisibility(View.VISIBLE);
		m_MPNorth.setVisibility(View.VISIBLE);
				
		if((m_nState & MAP_MODE_BROWSER_L) > 0)
			m_MPBrowserLeft.ShowPanel(m_Act);
		
		if ((m_nState & MAP_MODE_MYPOS)>0)
			m_GpsAccuracy.ShowPanel(m_Act);
			
		if((m_nState & MAP_MODE_BROWSER_R) > 0)
			m_MPBrowserRight.ShowPanel(m_Act);
		if((m_nState & MAP_MODE_POI_BROWSE) > 0)
			m_MPPoiBrowser.setVisibility(View.VISIBLE);
		if((m_nState & MAP_MODE_MAPINFO) > 0)
			m_MapInfo.setVisibility(View.VISIBLE);
		if(m_MPBus != null && View.INVISIBLE == m_MPBus.getVisibility())
			m_MPBus.setVisibility(View.VISIBLE);
		if(m_MPBusPanel != null && View.INVISIBLE == m_MPBusPanel.getVisibility())
			m_MPBusPanel.setVisibility(View.VISIBLE);
		
		// While a route mode is set, the navi info is shown unless search is active. The
		// search-around check below repeats this rule for its own panel.
		if((m_nState & MAP_MODE_POI_SEARCH) > 0)
			m_MPSearch.setVisibility(View.VISIBLE);
		else if((m_nState & MAP_MODE_ROUTE_PV) > 0 || (m_nState & MAP_MODE_ROUTE_SIM) > 0
				 || (m_nState & MAP_MODE_ROUTE_NV) > 0 || (m_nState & MAP_MODE_ROUTE_RB) > 0)
			m_NaviInfo.setVisibility(View.VISIBLE);
		if((m_nState & MAP_MODE_POI_SEARCH_AROUND) > 0)
			m_MPSearchAround.setVisibility(View.VISIBLE);
		else if((m_nState & MAP_MODE_ROUTE_PV) > 0 || (m_nState & MAP_MODE_ROUTE_SIM) > 0
				 || (m_nState & MAP_MODE_ROUTE_NV) > 0 || (m_nState & MAP_MODE_ROUTE_RB) > 0)
			m_NaviInfo.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Returns false at once while disabled, so the caller handles the event. Panel hit testing
	 * uses coordinates shifted up by Constant.TIPHEIGHT. Panels are tried in a fixed order, and
	 * the first visible one that consumes the event ends dispatch with true.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev){
		boolean bRes = false;
		if(!m_bIsEndaled)
			return bRes;
		
		ev.setLocation(ev.getX(), ev.getY() - Constant.TIPHEIGHT);
		
		if(m_MPMenu != null && m_MPMenu.getVisibility() == View.VISIBLE)
			if(m_MPMenu.dispatchTouchEvent(ev))
				return true;
		if(m_MPNorth != null && m_MPNorth.getVisibility() == View.VISIBLE)
			if(m_MPNorth.dispatchTouchEvent(ev))
				return true;
		if(m_MPRule != null && m_MPRule.getVisibility() == View.VISIBLE)
			if(m_MPRule.dispatchTouchEvent(ev))
				return true;
		if(m_MPBrowserLeft != null && m_MPBrowserLeft.getVisibility() == View.VISIBLE)
			if(m_MPBrowserLeft.dispatchTouchEvent(ev))
				return true;
		if(m_MapInfo != null && m_MapInfo.getVisibility() == View.VISIBLE)
			if(m_MapInfo.dispatchTouchEvent(ev))
				return true;
		if(m_MPBrowserRight != null && m_MPBrowserRight.getVisibility() == View.VISIBLE)
			if(m_MPBrowserRight.dispatchTouchEvent(ev))
				return true;
		if(m_MPSearch != null && m_MPSearch.getVisibility() == View.VISIBLE)
			if(m_MPSearch.dispatchTouchEvent(ev))
				return true;
		if(m_MPSearchAround != null && m_MPSearchAround.getVisibility() == View.VISIBLE)
			if(m_MPSearchAround.dispatchTouchEvent(ev))
				return true;
		if(m_MPPoiBrowser != null && m_MPPoiBrowser.getVisibility() == View.VISIBLE)
			if(m_MPPoiBrowser.dispatchTouchEvent(ev))
				return true;
		if(m_NaviInfo != null && m_NaviInfo.getVisibility() == View.VISIBLE)
			if(m_NaviInfo.dispatchTouchEvent(ev))
				return true;
		
		
		// The shift is undone before the gesture code, which works in the caller's coordinates.
		ev.setLocation(ev.getX(), ev.getY() + Constant.TIPHEIGHT);
		
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			m_nTime = System.currentTimeMillis();
			m_nXOld = (int)ev.getX();
			m_nYOld = (int)ev.getY();
			m_bDrag = false;
			m_nMotionMove = 0;
		}
		break;
		
		case MotionEvent.ACTION_MOVE:{
			// 225 is a 15-pixel radius squared. For example, a move of 10 px right and 12 px down
			// gives 100 + 144 = 244, which is over 225, so it becomes a drag. Once set, the drag
			// flag stays until ACTION_UP.
			if(!m_bDrag && (((ev.getX()-m_nXOld)*(ev.getX()-m_nXOld) + (ev.getY()-m_nYOld)*(ev.getY()-m_nYOld)) > 225))
				m_bDrag = true;
			m_nMotionMove++;
			
			// a long press without dragging opens the dialog for the map center point
			if(!m_bDrag && m_nMotionMove>0 && (System.currentTimeMillis() - m_nTime) > 1000){
				Point2 point = new Point2();
				HelloMap map = MainInfo.GetInstance().GetMap();
				map.getCenter(point);
				
				if( MainInfo.GetInstance().getNaviControler().getM_iCurStatus() != 1
						&& MainInfo.GetInstance().getNaviControler().getM_iCurStatus() != 2)
				{
					// The PoiBase uses the map center from getCenter, not the touch point, and
					// carries a fixed name. Removing the dialog before showing it makes it rebuild
					// with the new point.
					MainInfo.GetInstance().setPoiBase(new PoiBase("地图点选地点", null, null, point.x, point.y));
					// Only when the navigation controller's status is neither 1 nor 2; otherwise
					// the long press does nothing here.
					MainInfo.GetInstance().getNaviControler().removeDialog(DialogManager.DIALOG_MAP_MENU);
					MainInfo.GetInstance().getNaviControler().showDialog(DialogManager.DIALOG_MAP_MENU);
					
					m_bDrag = true;
				}
			}else
			if(m_bDrag){
				// While dragging, the bus info is hidden first and shown again only if a bus stop
				// sits at the screen center.
				m_MPBus.setVisibility(View.INVISIBLE);
				BusPoi[] busPois;
				busPois = MainInfo.GetInstance().GetMapAddons().GetBusPois();
			
				if(busPois != null){
					// The center is half the display size, with half of TIPHEIGHT added to y. For
					// example, on a 480x800 display with TIPHEIGHT 40, the center is (240, 420). A
					// stop matches within 4 px horizontally and 10 px vertically, after TIPHEIGHT
					// is added to its screen y.
					int cx = MainInfo.GetInstance().getNaviControler().getResources().getDisplayMetrics().widthPixels/2;
					int cy = MainInfo.GetInstance().getNaviControler().getResources().getDisplayMetrics().heightPixels/2+Constant.TIPHEIGHT/2;
					HelloMap m_Map = MainInfo.GetInstance().GetMap();
					for(int i=0;i<busPois.length;++i){
						MapCoordinate mc = new MapCoordinate(busPois[i].lon,busPois[i].lat);
						MapPoint sc = new MapPoint();
						m_Map.geoToScreen(new Point2(mc.x, mc.y), sc);
						if(Math.abs(sc.pixelX-cx) <= 4 && Math.abs(sc.pixelY+Constant.TIPHEIGHT - cy) <= 10 ){
							m_MPBus.setText(busPois[i].desc);
							m_MPBus.ReSet();
							m_MapInfo.setVisibility(View.GONE);
							// On a match, the method returns before the map-info step and before
							// the route check below, so neither runs for this move.
							return bRes;
						}
					}
				}
				
				if(m_MPBus.getVisibility() != View.VISIBLE){
					MapPanelManager mp = MainInfo.GetInstance().getNaviControler().getMPManager();	
					int nState = mp.GetState();
					// MAPINFO is added through a handler message instead of directly, so the
					// change is applied later through SetState(int). The map info panel is
					// refreshed right away either way.
					if((nState & MAP_MODE_MAPINFO) == 0){
						Handler handler = mp.GetHandler();
						handler.sendMessage(handler.obtainMessage(nState | MapPanelManager.MAP_MODE_MAPINFO));
					}
					m_MapInfo.ReSet();
				}
			}
			
			// During route simulation or navigation, any move adds BROWSER_R through the handler
			// when it is not already set.
			if((m_nState & MAP_MODE_ROUTE_SIM) > 0 || (m_nState & MAP_MODE_ROUTE_NV) > 0){
				if((m_nState & MAP_MODE_BROWSER_R)==0){
					MapPanelManager mp = MainInfo.GetInstance().getNaviControler().getMPManager();	
					int nState = mp.GetState();
					Handler handler = mp.GetHandler();
					handler.sendMessage(handler.obtainMessage(nState | MapPanelManager.MAP_MODE_BROWSER_R));
				}
			}
		}
		break;
			
		case MotionEvent.ACTION_UP:{			
			// On release, the event goes to onMotionUp with restored coordinates. The gesture
			// state is then cleared for the next touch.
			bRes = onMotionUp(ev);
			m_nMotionMove = 0;
			m_bDrag = false;
			if(m_MPBus.getVisibility() != View.VISIBLE)
				m_MapInfo.ReSet();	
		}
		break;
		}
		

		
		return bRes;
	}
	
	/**
	 * Offers the release to the menu and north panels first, then to each mode panel whose bit is
	 * set. The search-around result replaces the search result when both bits are set. It returns
	 * whether any panel consumed the event.
	 */
	private boolean onMotionUp(MotionEvent ev)
	{
		boolean bRes = false;
		
		bRes = m_MPMenu.dispatchTouchEvent(ev);
		if(bRes)
			return bRes;
		bRes = m_MPNorth.dispatchTouchEvent(ev);
		if(bRes)
			return bRes;
		if ((m_nState & MAP_MODE_POI_SEARCH)>0)
			bRes = m_MPSearch.dispatchTouchEvent(ev);
		if ((m_nState & MAP_MODE_POI_SEARCH_AROUND)>0)
			bRes = m_MPSearchAround.dispatchTouchEvent(ev);
		if(bRes)
			return bRes;
		
		if ((m_nState & MAP_MODE_RULE)>0)
			bRes = m_MPRule.dispatchTouchEvent(ev);
		if(bRes)
			return bRes;
		
		if ((m_nState & MAP_MODE_POI_BROWSE)>0)
			bRes = m_MPPoiBrowser.dispatchTouchEvent(ev);
		if(bRes)
			return bRes;
		
		return bRes;
	}
	
	/**
	 * A mask equal to the current one returns without rebuilding. Otherwise, the panels that
	 * CloseAll removes are nulled so the null checks below recreate them. GPS accuracy, menu,
	 * north, rule and map info are built once and kept across calls. exChangeState then applies
	 * the mask.
	 */
	public void SetState(final int nState, Activity act){
		if(m_nState == nState)
			return;
		
		CloseAll();
		// CloseAll only takes the panels off the container; they are made and added again below.
		m_MPBrowserLeft = null;
		m_MPBrowserRight = null;
		m_MPSearch = null;
		m_MPBus = null;
		m_MPSearchAround = null;
		m_MPPoiBrowser = null;
		m_NaviInfo = null;
		
		m_Act = act;
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		if(m_GpsAccuracy == null){
			m_GpsAccuracy = new MapPanelGpsAccuracy(m_Context);
			m_container.addView(m_GpsAccuracy, lp);
		}
		if(m_MPMenu == null){
			m_MPMenu = new MapPanelMenu(m_Context);
			m_MPMenu.setOnClickListener(m_Act);
			m_MPMenu.SetPos();
			m_container.addView(m_MPMenu, lp);
		}
		if(m_MPNorth == null){
			m_MPNorth = new MapPanelNorth(m_Context);
			m_MPNorth.setOnClickListener(m_Act);
			m_MPNorth.SetPos();
			m_container.addView(m_MPNorth, lp);
		}
		
		if(m_MPBrowserLeft == null){
			m_MPBrowserLeft = new MapPanelLeft(m_Context);
			m_MPBrowserLeft.setOnClickListener(m_Act);
			m_MPBrowserLeft.SetPos();
			m_container.addView(m_MPBrowserLeft, lp);
		}
		if(m_MPBrowserRight == null){
			m_MPBrowserRight = new MapPanelRight(m_Context);
			m_MPBrowserRight.setOnClickListener(m_Act);
			m_MPBrowserRight.SetPos();
			m_container.addView(m_MPBrowserRight, lp);
		}
		if(m_MPSearch == null){
			m_MPSearch = new MapPanelSearch(m_Context);
			m_MPSearch.setOnClickListener(m_Act);
			m_MPSearch.SetPos();
			m_container.addView(m_MPSearch, lp);
		}
		
		if(m_MPBus == null){
			m_MPBus = new BusInfoPanel(m_Context);
			m_container.addView(m_MPBus, lp);
		}
		
		if(m_MPSearchAround == null){
			m_MPSearchAround = new MapPanelSearchAround(m_Context);
			m_MPSearchAround.setOnClickListener(m_Act);
			m_MPSearchAround.SetPos();
			m_container.addView(m_MPSearchAround, lp);
		}	
		
		if(m_NaviInfo == null){
			m_NaviInfo = new MapPanelNaviInfo(m_Context);
			m_container.addView(m_NaviInfo, lp);
		}
		
		if(m_MPRule == null){
			m_MPRule = new MapPanelMapRule(m_Context);
			m_MPRule.setOnClickListener(m_Act);
			m_MPRule.SetPos();
			m_container.addView(m_MPRule, lp);
		}
		if(m_MapInfo == null){
			m_MapInfo = new MapInfoPanel(m_Context);
			m_container.addView(m_MapInfo, lp);
		}
		
		exChangeState(nState);		
	}
	
	/**
	 * Unlike the two-argument form, this never creates panels. It does nothing until an Activity,
	 * context and container are all set.
	 */
	public void SetState(final int nState){
		if(m_nState == nState)
			return;
		
		if(m_container == null || m_Act == null || m_Context == null)
			return;
		
		exChangeState(nState);
		
	}
	
	/**
	 * Returns null unless both search panels exist. The plain search list wins when it is
	 * non-empty, then the search-around list; an empty or missing list counts as no results.
	 */
	public ArrayList GetPOIS(){
		if(m_MPSearch == null || m_MPSearchAround == null)
			return null;
		else if(m_MPSearch != null && m_MPSearch.m_pois != null && m_MPSearch.m_pois.size() != 0)
			return m_MPSearch.m_pois;
		else if(m_MPSearchAround != null && m_MPSearchAround.m_pois != null && m_MPSearchAround.m_pois.size() != 0)
			return m_MPSearchAround.m_pois;
		else return null;

	}
	
	public ArrayList<ContentObj> GetConts(){
		return this.m_Conts;
	}
	public void SetConts(ArrayList<ContentObj> contents){
		this.m_Conts = contents;
	}
		
	/**
	 * Does nothing before an Activity is set. It detaches only the panels that SetState recreates,
	 * and closes traffic info on the right browser. It sets the state to 0 so the next
	 * exChangeState starts from no modes.
	 */
	public void CloseAll(){
		if(m_Act == null)
			return;
		
		if(m_MPBrowserLeft != null)
			m_container.removeView(m_MPBrowserLeft);
		
		if(m_MPBrowserRight != null){
			m_container.removeView(m_MPBrowserRight);
			m_MPBrowserRight.closeTrafInfo();
		}
		if(m_MPSearch != null)
			m_container.removeView(m_MPSearch);
		
		if(m_MPBus != null)
			m_container.removeView(m_MPBus);
		
		if(m_MPSearchAround != null)
			m_container.removeView(m_MPSearchAround);
		
		if(m_MPPoiBrowser != null)
			m_container.removeView(m_MPPoiBrowser);
		
		if(m_NaviInfo != null)
			m_container.removeView(m_NaviInfo);
	
		m_nState = 0;
	}
	
	/**
	 * Both GPS setters forward to the accuracy panel, which exists only after the first
	 * SetState(int, Activity).
	 */
	public void setGpsStatus(Location location){
		m_GpsAccuracy.setGpsStatus(location);
	}
	
	public void setLonLat(int lon, int lat){
		m_GpsAccuracy.setLonLat(lon, lat);
	}
}
