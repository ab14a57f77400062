package com.evleria.base.map;

import android.location.Location;
import android.os.Message;
import android.util.Log;

import com.besttone.statapi.StatApi;
import com.mellerex.network.stat.NetStat;
import com.evleria.Constant;
import com.evleria.NaviManager;
import com.evleria.base.AppModel;
import com.evleria.base.EnaviAplication;
import com.evleria.maplet.MapCoordinate;
import com.evleria.pubobj.PoiBase;

import java.util.ArrayList;

/**
 * Holds the map mode as one static bit set shared by all callers; every method here reads or
 * changes it in place.
 */
public class MapStatus 
{
	/**
	 * Each mode is its own bit, so several can be set together. BASE is zero, so testing it with &
	 * never matches.
	 */
	static final int MAP_MODE_BASE				= 0x00;
	public static final int MAP_MODE_DEFAULT	= 	0x01;
	public	static final int MAP_MODE_MYPOS	=	0x02;

	public static final int MAP_MODE_BROWSER	= 	0X04;
	public static final int MAP_MODE_NO_TRACE	= 	0X08;
	public static final int MAP_MODE_NV	= 	0X10;
	

	public static final int MAP_MODE_POILIST	= 	0X4000;

	public static final int MAP_MODE_GNAVI		=	0x10000;
	public static final int MAP_MODE_BUSROUTELIST = 0x8000;
	
	public static final int MAP_MODE_SET_POSITION_START = 0x1000;
	public static final int MAP_MODE_SET_POSITION_DEST	= 0x2000 ;
	public static final int MAP_MODE_SET_POSITION = 0X800;

	public static final int MAP_MODE_START_CONSTANT = 0X20000;
	public static final int MAP_MODE_NV_PV = 0X40;
	public static final int MAP_MODE_NV_TEXT = 0X20;
	public static final int MAP_MODE_NV_BUSTEXT = 0X200;
	public static final int MAP_MODE_NV_SIM = 0X80; 
	public static final int MAP_MODE_NV_START = 0X100; 

	public static final int MAP_MODE_NV_RESUME = 0X400; 

	/**
	 * Starts in DEFAULT with NO_TRACE clear, so tracing is on until StopTrace is called.
	 */
	public	static int m_nMode = MAP_MODE_DEFAULT;

	/**
	 * Replaces the whole mode, except for the MYPOS case handled below.
	 */
	public static void SetMapStatus(int nIn)
	{
			if( (m_nMode & MAP_MODE_START_CONSTANT) > 0)
			{
				m_nMode &= ~MAP_MODE_START_CONSTANT ;
			}	
			// A set MYPOS bit survives when nIn lacks it; e.g. mode 0x02 with nIn 0x10 gives 0x12.
			if( 
				( (m_nMode & MAP_MODE_MYPOS) > 0)&&
			  ( (nIn & MAP_MODE_MYPOS) == 0) )
		{
				m_nMode = nIn |  MAP_MODE_MYPOS;
			}
			else 
			{
				m_nMode = nIn;
			}
 
	}
	
	public static int GetMapStatus()
	{
		return m_nMode ;
	}
	

	
	/**
	 * Ors nIn into the mode, and always drops START_CONSTANT first.
	 */
	public static void AddMapStatus(int nIn)
	{
		if( (m_nMode & MAP_MODE_START_CONSTANT) > 0)
		{
			m_nMode &= ~MAP_MODE_START_CONSTANT;
		}		
		m_nMode |= nIn;
	}
	
	/**
	 * Clears every bit of nIn; bits that are not currently set stay as they are.
	 */
	public static void RemoveMapStatus(int nIn)
	{
		if( (m_nMode & nIn) > 0)
			m_nMode &= ~nIn;
	}
	
	/**
	 * Always returns true. The fix is ignored when the activity or fix is null, or when either
	 * coordinate is negative.
	 */
	protected static boolean MsgLocProcess(MapActivity mapAct,Location location)
	{
		if(mapAct == null)
			return true ;
		if(location == null )
			return true ;

		if(location.getLatitude() < 0)
			return true ;
		if(location.getLongitude() < 0)
			return true ;
		
		NaviManager mainInfo = NaviManager.getInstance() ;
		Message msg ;
		int speed = (int)location.getSpeed();

		MapCoordinate mapCoor = new MapCoordinate();
		// The coordinate values are truncated to int before being stored as the GPS point.
		mapCoor.x = (int)location.getLongitude() ;
		mapCoor.y = (int)location.getLatitude() ;
		mapAct.m_oMapData.SetGPSPoint(mapCoor);
		
		int Status = MapStatus.GetMapStatus();
		// NO_TRACE and the two position-setting bits are stripped so they never keep the switch
		// from matching.
		Status = IsTrace() == true ? Status :( Status & ~MapStatus.MAP_MODE_NO_TRACE) ;
	
		if( (Status & MapStatus.MAP_MODE_SET_POSITION_START )>0)
			Status &= ~MapStatus.MAP_MODE_SET_POSITION_START;
		if( (Status & MapStatus.MAP_MODE_SET_POSITION_DEST)>0)
			Status &= ~MapStatus.MAP_MODE_SET_POSITION_DEST;
		// Later tests win: MYPOS overrides NV_START, which overrides NV_SIM, which overrides NV.
		// Any other mix of bits goes to default unless it is exactly NV_RESUME.
		if( (Status & MapStatus.MAP_MODE_NV )>0)
			Status = MapStatus.MAP_MODE_NV;
		if( (Status & MapStatus.MAP_MODE_NV_SIM )>0)
			Status = MapStatus.MAP_MODE_NV_SIM;		
		if( (Status & MapStatus.MAP_MODE_NV_START )>0)
			Status = MapStatus.MAP_MODE_NV_START;
		if( (Status & MapStatus.MAP_MODE_MYPOS )>0)
			Status = MapStatus.MAP_MODE_MYPOS;
		switch (Status)
		{	
			case MapStatus.MAP_MODE_MYPOS:
				// 7: position update message for the panel manager
				msg = mapAct.m_MPManger.GetHandler().obtainMessage(7, location);
		 		// The map follows the fix only while tracing; the panel gets the fix either way.
		 		if(IsTrace() == true )
		 		{
		 			mapAct.m_oMap.MapSetCenter(mapCoor.x,mapCoor.y);
		 		}
				mapAct.m_MPManger.GetHandler().sendMessage(msg);
				
				mapAct.m_oMap.postInvalidate();	
		 		
				break;
				
			// Real fixes are ignored while simulating or resuming.
			case MapStatus.MAP_MODE_NV_RESUME:
			case MapStatus.MAP_MODE_NV_SIM:
				break;
			case MapStatus.MAP_MODE_NV:
				// The log line leaves five fields empty between the position state and the source
				// tag.
				String naviLine  = mapAct.m_NaviEngine.getNaviLogNum()+","+(mapCoor.x/3600000.00)+","+(mapCoor.y/3600000.00)+","+speed+","+mainInfo.getLocModule().GetPosState()+","+","+","+","+","+"GPS";
			
				mapAct.m_NaviEngine.setNaviLog(naviLine);
				mapAct.m_oMapData.SetNaviCurSpeed(speed);
				mapAct.m_NaviEngine.VNInterfaceSetSpeed(speed);
				
				mapAct.m_NaviEngine.VNInterfaceSetLocation(mapCoor);
				break;
			// This branch leaves the mode unchanged; the current fix becomes the navigation start
			// point.
			case MapStatus.MAP_MODE_NV_START:
				

				if(AppModel.IsNeedNetStat())
				{
					NetStat.onEvent("0070021101", "实时导航", "实时导航");
				}
				StatApi.onEvent(NaviManager.getInstance().getMapActivity(), "实时导航");
				
				mapAct.removeDialog(1106);
				mainInfo.getLocModule().StartPos(true);
				mainInfo.GetMapData().SetStartPoint(mapCoor);		
				mapAct.showDialog(1281);
		 		mapAct.m_NaviEngine.setNavi_Handler(mapAct.GetHandler());
		 		
		 		//set config...
		 		NaviManager.getInstance().setConfig();

				mapAct.m_NaviEngine.VNInterfaceLoadNaviData(16,mapCoor,mapAct.m_oMapData.GetEndPoint());
				break;
			// Other modes only forward the fix; the map is neither centered nor redrawn.
			default:  
				msg = mapAct.m_MPManger.GetHandler().obtainMessage(7, location);
				mapAct.m_MPManger.GetHandler().sendMessage(msg);
				break;
		}	

		
		return true ; 
	}
	/**
	 * Applies the panel and map changes for the current mode. Returns false only when the activity
	 * or its panel manager is null, otherwise true.
	 */
	protected static boolean ExchangeMode(MapActivity mapAct)
	{
		if ( (mapAct == null) || (mapAct.m_MPManger == null) )
			return false ;

		int nStat =  GetMapStatus() ;
		// The navigation engine resumes unless a destination is being picked or navigation is
		// resuming.
		if ( ((nStat & MAP_MODE_SET_POSITION_DEST) == 0 ) && ((nStat & MAP_MODE_NV_RESUME) == 0 ) )
			 NaviManager.getInstance().getNaviInterface().VNInterfaceResume();
		// START_CONSTANT shares no bit with the later tests, so once collapsed it reaches its own
		// case, which does nothing.
		if( (MAP_MODE_START_CONSTANT & nStat) > 0)
		{
			nStat = MAP_MODE_START_CONSTANT;
		}
		// Tracing and MYPOS are dropped so they cannot stop an exact case match; MYPOS is handled
		// after the switch.
		if((nStat& MAP_MODE_NO_TRACE)>0)
		{
			nStat &= ~MAP_MODE_NO_TRACE ;
		}
		if((nStat & MAP_MODE_MYPOS)>0)
		{
			nStat &= ~MAP_MODE_MYPOS ;
		}
		
		// Later tests win: GNAVI beats NV_PV, then NV_TEXT, NV_RESUME and the two position-setting
		// modes. Any other mix of bits reaches default.
		if( (nStat & MAP_MODE_SET_POSITION_START )>0)
			nStat = MAP_MODE_SET_POSITION_START;
		if((nStat & MAP_MODE_SET_POSITION_DEST)>0)
			nStat = MAP_MODE_SET_POSITION_DEST;
		if((nStat & MAP_MODE_NV_RESUME)>0)
			nStat = MAP_MODE_NV_RESUME;
		if((nStat & MAP_MODE_NV_TEXT)>0)
			nStat = MAP_MODE_NV_TEXT;
		if((nStat & MAP_MODE_NV_PV)>0)
			nStat = MAP_MODE_NV_PV;
		if((nStat & MAP_MODE_GNAVI)>0)
			nStat = MAP_MODE_GNAVI;	
		
		switch (nStat)
		{
			
			case MapStatus.MAP_MODE_SET_POSITION_START:
				// 11: show the position-setting hint on the panel
				Message msg = mapAct.m_MPManger.GetHandler().obtainMessage(11, "地图点选设置起点");
				mapAct.m_MPManger.GetHandler().sendMessage(msg);
				break;
			case MapStatus.MAP_MODE_SET_POSITION_DEST:
			
				 msg = mapAct.m_MPManger.GetHandler().obtainMessage(11, "地图点选设置终点");
				mapAct.m_MPManger.GetHandler().sendMessage(msg);
				break;			
			case MapStatus.MAP_MODE_POILIST:
				ArrayList<PoiBase>  apoibaseList  =  mapAct.m_oMapData.getPoiBaseList(-1);		
				// A null or empty list leaves the map and panel unchanged.
				if(apoibaseList != null && apoibaseList.size() != 0)
				{
					MapData mapData = NaviManager.getInstance().GetMapData() ;
			 		NaviManager.getInstance().GetMapAddons().AddPOIList(0);
			 		int nItem = mapData.getPoiListItem(mapData.getPoiListType());
			 		// The saved item is used only when it indexes the list.
			 		if( (nItem >= 0) &&(nItem <= (apoibaseList.size() -1)) )
			 		  NaviManager.getInstance().setLastPoi(apoibaseList.get(nItem));
			 		mapAct.m_MPManger.SetModeRouteBook(true);
			 		// 9: hide panel
			 		mapAct.m_MPManger.GetHandler().sendEmptyMessage(9);
			 		NaviManager.getInstance().getMap().postInvalidate();
				}
				break;				
			case MapStatus.MAP_MODE_NV_TEXT:
		 		NaviManager.getInstance().GetMapAddons().AddNaviTXTLine();
				mapAct.m_MPManger.SetModeRouteBook(true);
		 		mapAct.m_MPManger.ReSet();
				break;		
			case MapStatus.MAP_MODE_NV_PV:
		 		NaviManager.getInstance().GetMapAddons().AddNaviLine();
				NaviManager.getInstance().getMap().postInvalidate();
				break;			
			case MapStatus.MAP_MODE_NV_BUSTEXT:
		 		NaviManager.getInstance().GetMapAddons().DrawBusPlanLine();
				mapAct.m_MPManger.SetModeRouteBook(true);
		 		mapAct.m_MPManger.GetHandler().sendEmptyMessage(9);
		 		NaviManager.getInstance().getMap().postInvalidate();
				break;
			case MapStatus.MAP_MODE_BUSROUTELIST:
		 		NaviManager.getInstance().GetMapAddons().AddBusRouteLine();
				mapAct.m_MPManger.SetModeRouteBook(true);
		 		mapAct.m_MPManger.GetHandler().sendEmptyMessage(9);
		 		NaviManager.getInstance().getMap().postInvalidate();
		 		
				break;	
			case MapStatus.MAP_MODE_START_CONSTANT:
				break;	
			case MapStatus.MAP_MODE_BROWSER:
				
				break;					
			case MapStatus.MAP_MODE_NV_START:

				mapAct.removeDialog(1106);
				
		 		NaviManager.getInstance().getLocModule().StartPos(true);
		 		mapAct.showDialog(1281);
		 		
		 		MapCoordinate CoorStart = NaviManager.getInstance().GetMapData().GetStartPoint();
		 		
		 		//set config...
		 		NaviManager.getInstance().setConfig();
		 		
		 		NaviManager.getInstance().getNaviInterface().VNInterfaceLoadNaviData(16,CoorStart,NaviManager.getInstance().GetMapData().GetEndPoint());
				
				break;
			case MapStatus.MAP_MODE_NV :
				
				mapAct.m_MPManger.SetModeNavi();
				// If navigation is already running, this returns at once, which also skips the
				// MYPOS check after the switch.
				if(mapAct.m_oMapData.getIsNavi() == true)
				{
					return true ;
				}
				mapAct.m_oMapData.setIsNavi(true);
				
				if(AppModel.IsNeedNetStat())
				{
					NetStat.onEvent("0070021101", "实时导航", "实时导航");
				}
				StatApi.onEvent(NaviManager.getInstance().getMapActivity(), "实时导航");
				
				PoiBase poiend = NaviManager.getInstance().GetMapData().GetEndPointPOI();
				EnaviAplication app = (EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext() ;
				app.setDestPoint(poiend.x, poiend.y, poiend.name);

				NaviManager.getInstance().getNaviInterface().VNInterfaceStopVN();
				NaviManager.getInstance().GetMapAddons().AddNaviLine();
				if(IsTrace() == false)
					ResumeTrace() ;
				NaviManager.getInstance().GetMapData().setNorth(true);
				mapAct.m_NaviEngine.VNInterfaceSetVNMode((byte)16);
				mapAct.m_NaviEngine.VNInterfaceLoadVoiceData();
				
		 		// Element 0 is read, so the navi line must hold at least one point by this time.
		 		MapCoordinate coor = NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviLine()[0];
		 		NaviManager.getInstance().getMap().MapSetCenter(coor.x, coor.y);
		 		
				Log.v("kelin..","navi zoom 3....."+Constant.DefaultNaviZoomVal);
				NaviManager.getInstance().getMap().getController().setZoomVal(Constant.DefaultNaviZoomVal);
		 		NaviManager.getInstance().getMap().postInvalidate();
		 		
		 		mapAct.m_NaviEngine.VNInterfaceSetLocation(coor);
				NaviManager.getInstance().GetMapData().SetNaviCurSpeed(0);
				
		 		
				break;
			case MapStatus.MAP_MODE_NV_SIM :
				
				mapAct.m_MPManger.SetModeNavi();
				if(mapAct.m_oMapData.getIsNavi() == true)
					return true ;
				mapAct.m_oMapData.setIsNavi(true);

				if(AppModel.IsNeedNetStat())
				{
					NetStat.onEvent("0070021102", "模拟导航", "模拟导航");
				}
				StatApi.onEvent(NaviManager.getInstance().getMapActivity(), "模拟导航");
				
				NaviManager.getInstance().getNaviInterface().VNInterfaceStopVN();
				NaviManager.getInstance().GetMapAddons().AddNaviLine();
		 		MapCoordinate coorSim = NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviLine()[0];
		 		NaviManager.getInstance().getMap().MapSetCenter(coorSim.x, coorSim.y);
		 		
		 		
		 		NaviManager.getInstance().getMap().postInvalidate();
				if(IsTrace() == false)
					ResumeTrace() ;
				NaviManager.getInstance().GetMapData().setNorth(true);
				mapAct.m_NaviEngine.VNInterfaceSetVNMode((byte)64);
				mapAct.m_NaviEngine.VNInterfaceLoadVoiceData();
				mapAct.m_MPManger.ReSet();
				break;
			case MapStatus.MAP_MODE_GNAVI :
				mapAct.m_MPManger.SetModeRouteBook(true);
		 		NaviManager.getInstance().getMap().postInvalidate();
				break;
			case MapStatus.MAP_MODE_NV_RESUME:
				
				// After this the mode holds NV, so the check after the switch will not move the
				// panel to MyPos mode.
				SetMapStatus(MapStatus.MAP_MODE_NV);
				NaviManager.getInstance().GetMapAddons().AddNaviLine();
				MapCoordinate coorTest = NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviLine()[0];
		 		mapAct.m_NaviEngine.VNInterfaceSetLocation(coorTest);
				NaviManager.getInstance().GetMapData().SetNaviCurSpeed(0);
				break;
			default:
				mapAct.m_MPManger.SetModeMain();
				break;
			
				
		}
		// The mode is read again because cases such as NV_RESUME change it. MyPos panel mode
		// applies only outside real and simulated navigation.
		if( ( (GetMapStatus() & MapStatus.MAP_MODE_NV )== 0 )&&
				( (GetMapStatus() & MapStatus.MAP_MODE_NV_SIM )== 0 ) &&
				((GetMapStatus() & MapStatus.MAP_MODE_MYPOS )>0) )
			mapAct.m_MPManger.SetModeMyPos();

		return true ;
	}

	/**
	 * Tracing is on whenever the NO_TRACE bit is clear.
	 */
	public static boolean IsTrace()
	{
		return ((m_nMode & MAP_MODE_NO_TRACE) == 0);
	}

	//---------取消追踪状态---------
	public static void StopTrace()
	{
			// Also drops START_CONSTANT, as AddMapStatus does.
			if( (m_nMode & MAP_MODE_START_CONSTANT) > 0)
			{
				m_nMode &= ~MAP_MODE_START_CONSTANT;
			}		
			m_nMode |= MAP_MODE_NO_TRACE;
	}
	//-----------恢复追踪状态-----------
	public static void ResumeTrace()
	{
		m_nMode &= ~MAP_MODE_NO_TRACE;
	}
	
}
