/*
 * Keeps the map screen's mode as a bit set in the static field mState and turns that set into map,
 * panel, camera and navigation-engine actions. Callers change the set through setState, addState,
 * clearState, enableGps or disableGps, and each of these then calls refreshMapView so the map
 * controller's navi mode follows isNaviActive. handleNaviAction and handleLocation both read the
 * set, collapse a local copy to a single bit by a fixed precedence, and branch on that bit.
 * handleNaviAction prepares the screen for the chosen mode, while handleLocation sends each new
 * fix to the navigation engine or to the panel handler. Every member is static, so all callers
 * share one state value, and the query helpers only read the current bits.
 */
package com.evleria.base.map;

import android.content.Context;
import android.location.Location;
import android.media.AudioManager;
import android.os.Message;
import android.util.Log;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.base.FeatureFlags;
import com.evleria.base.map.panels.MapPanelManager;
import com.evleria.dynamiclayer.LayerManager;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.Point2;
import com.evleria.navi.camera.CameraInterface;
import com.evleria.navi.log.VLogInterface;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.pubobj.PoiBase;
import com.evleria.specialtopic.enterapp.DefaultMapTopicMgr;
import com.evleria.tools.MapScaleHelper;
import com.evleria.widget.CustomToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import unnamed.ActivityStack;

/**
 * Has only static members; the value of mState is the one piece of shared state, and every method
 * here either edits it, reads it, or acts on the map and panels according to it.
 */
public class MapNaviState {
	
	// 标志地图当前处于什么状态
	
	static final int STATE_NONE = 0;
	
	/**
	 * Each constant is one distinct bit, so several can be OR-ed together into mState and tested
	 * with a mask; this bit is also the value mState starts with.
	 */
	public static final int STATE_BIT_0 = 1<<0;			// 默认浏览状态
	
	public static final int STATE_BIT_1 = 1<<1;
	
	public static final int STATE_BIT_2 = 1<<2;
	
	
	/**
	 * isGpsEnabled reports true only while this bit is clear; disableGps sets it and enableGps
	 * clears it, each followed by a view refresh and a GPS button update.
	 */
	public static final int STATE_GPS_OFF = 1<<3;		// 定位开关
	
	public static final int STATE_BIT_4 = 1<<4;			// 实时导航
		
	public static final int STATE_BIT_5 = 1<<5;
	
	public static final int STATE_BIT_6 = 1<<6;
	
	public static final int STATE_BIT_7 = 1<<7;			// 模拟导航
		
	public static final int STATE_BIT_8 = 1<<8;
	
	public static final int STATE_BIT_9 = 1<<9;
	
	public static final int STATE_BIT_10 = 1<<10;
	
	public static final int STATE_BIT_11 = 1<<11;
	
	public static final int STATE_BIT_12 = 1<<12;		// 点击设置起点
	
	public static final int STATE_BIT_13 = 1<<13;		// 点击设置途经点

	public static final int STATE_BIT_14 = 1<<14;		// 点击设置终点
	
	public static final int STATE_BIT_15 = 1<<15;		// 点击设置聚会地点
	
	public static final int STATE_BIT_16 = 1<<16;
	
	public static final int STATE_BIT_17 = 1<<17;
	
	public static final int STATE_BIT_18 = 1<<18;
	
	public static final int STATE_BIT_19 = 1<<19;
	
	public static final int STATE_BIT_20 = 1<<20;		// 点击设置目的地
	
	public static final int STATE_BIT_21 = 1<<21;		// 点击设置上报地点
	
	public static final int STATE_BIT_22 = 1<<22;		// 点击设置周边中心点
	
	public static final int STATE_BIT_23 = 1<<23;
	
	public static final int STATE_BIT_24 = 1<<24;
	
	public static final int STATE_BIT_25 = 1<<25;		// 点击设置家或公司的位置
	
	public static final int STATE_BIT_26 = 1<<26;		// 家
	
	public static final int STATE_BIT_27 = 1<<27;		// 公司
	
	public static final int STATE_BIT_28 = 1<<28;		// 交通信息
	
	public static final int STATE_BIT_29 = 1<<29;		// 步行导航
	
	public static final int STATE_BIT_30 = 1<<30;		// 步行模拟导航
	
	/**
	 * Declared long because an int cannot hold bit 31 as a positive value, and an int 1<<32 would
	 * shift by 32 mod 32 and give 1, which collides with STATE_BIT_0.
	 */
	public static final long STATE_BIT_31 = 1L<<31;
	
	public static final long STATE_BIT_32 = 1L<<32;
	
/////////////////地图的全部状态//////////////////////////////
	
	public static long mState = STATE_BIT_0;	// 当前地图的UI状态
	
	public static boolean stateChanged = false;
	
//////////////////////////////////////////////////////////
		

	public static void setState(final long state) {
		// Replaces the whole set with the argument, so every bit not in it, including
		// STATE_GPS_OFF, is dropped; for example setState(STATE_BIT_4) leaves mState equal to
		// exactly 16.
		if ((mState & STATE_BIT_19) > 0) {
			mState &= ~STATE_BIT_19;
		}
		mState = state;
		refreshMapView();		
	}
	
	/**
	 * Returns the live shared value; handleNaviAction and handleLocation collapse copies of it, so
	 * their local edits never write back to mState.
	 */
	public static long getState() {
		return mState;
	}
	
	/**
	 * Takes an int, so only the int-valued bits 0 to 30 can be added here; STATE_BIT_31 and
	 * STATE_BIT_32 have to be set through setState. Existing bits stay set, e.g. STATE_BIT_0 plus
	 * STATE_BIT_12 gives 1 | 4096 = 4097.
	 */
	public static void addState(final int state) {
		// Bit 19 is removed before the OR, so after this call it is set only if the argument
		// itself contains it.
		if ((mState & STATE_BIT_19) > 0) {
			mState &= ~STATE_BIT_19;
		}
		mState |= state;
		refreshMapView();		
	}
	
	/**
	 * Clears every bit of the mask that is currently set; bits of the mask that were already clear
	 * are untouched, and the view refresh runs even when nothing changed.
	 */
	public static void clearState(final long state) {
		if ((mState & state) > 0) {
			mState &= ~state;
		}
		refreshMapView();
	}
	

	/**
	 * 处理定位更新
	 */
	protected static boolean handleLocation(final MapActivity activity, final Location location) {
		// A null activity or location, or a fix with a negative latitude or longitude, skips all
		// processing; the method still returns true in that case.
		if (activity != null && location != null
				&& !(location.getLatitude() < 0 || location.getLongitude() < 0)) {
			
			final NaviManager s = NaviManager.getInstance();			
			
			// The cast truncates toward zero, e.g. 12.9 becomes 12; this integer speed is what is
			// logged and handed to the engine below.
			int speed = (int) location.getSpeed();
			// Longitude and latitude are cast to int before building the point, so any fractional
			// part of the raw values is dropped.
			final GemoPoint curPoint = new GemoPoint(
					(int) location.getLongitude(),
					(int) location.getLatitude());
			curPoint.SetGemoPointProcess(location.getSpeed(), location.getAccuracy(), location.getBearing(), location.getTime());
			// The camera interface receives every accepted fix, whatever the current mode is.
			CameraInterface.getInterface().SetCurPoint(curPoint);
			
			// Only fixes from the "gps" provider reach routeState.setLocation; fixes from any
			// other provider are just logged and still update the anchor and accuracy below.
			if (location.getProvider().equals("gps")) {
				// 定位时间与系统时间相差过大时以系统时间为准
				if(System.currentTimeMillis()-location.getTime()>5000){
					// Example: a fix stamped 8000 ms behind the system clock is restamped with the
					// current time, while one 3000 ms behind keeps its own time.
					location.setTime(System.currentTimeMillis());
				}
					
				activity.routeState.setLocation(location);			
			}else{
				NaviManager.getInstance().writeNavitoLog(location.getProvider() + "  gps 不是gps");
			}
			
			// Anchor point and accuracy are updated for every accepted fix from any provider.
			activity.routeState.setAnchorPoint(curPoint);
			// 更新gps定位精度
			activity.routeState.setDistance(location.getAccuracy());	

			// A second point is built from curPoint and given the own-position label and the fix's
			// speed, accuracy, bearing and time; this one goes to the engine, while curPoint is
			// used for centring and the log line.
			final GemoPoint gpsPoint = new GemoPoint(curPoint);
			gpsPoint.SetGemoPointSetNameL("我的位置(GPS)", null, null, -1);
			gpsPoint.SetGemoPointProcess(location.getSpeed(), location.getAccuracy(), location.getBearing(), location.getTime());
			
			// The edit-point bits 12, 14, 25, 13 and 21 and the GPS-off bit are removed from this
			// local copy only, so the exact equality tests below can match whichever bit remains;
			// mState itself is not changed.
			long state = getState();
			if (!MapNaviState.isGpsEnabled()){ state &= ~STATE_GPS_OFF; }
			if ((STATE_BIT_12 & state) > 0) {state &= ~STATE_BIT_12; } //点击设置起点 gps进来时清除此状态  送入新的gps点
			if((STATE_BIT_14 & state) > 0) {state &= ~STATE_BIT_14;}
			if((STATE_BIT_25 & state) > 0) {state &= ~STATE_BIT_25;}
			if((STATE_BIT_13 & state) > 0) {state &= ~STATE_BIT_13;}
			if ((STATE_BIT_21 & state) > 0)	{ state &= ~STATE_BIT_21; }
			// The first of these that matches wins, because after the assignment only that one bit
			// is left and the later masks test zero; e.g. STATE_BIT_1 | STATE_BIT_7 becomes
			// STATE_BIT_7, and any value containing STATE_BIT_4 becomes STATE_BIT_4.
			if((STATE_BIT_4 & state) > 0) {state = STATE_BIT_4;}
			if((STATE_BIT_7 & state) > 0) {state = STATE_BIT_7;}
			if((STATE_BIT_8 & state) > 0) {state = STATE_BIT_8;}
			if((STATE_BIT_1 & state) > 0) {state = STATE_BIT_1;}
			
			// Except when the collapsed state is exactly STATE_BIT_4 or STATE_BIT_10, the engine
			// gets the point as a non-navigation fix; in those two states it is passed through
			// VNInterfaceSetLocation below instead, and only for "gps" fixes.
			if (state != STATE_BIT_4&&state!=STATE_BIT_10) {
				activity.vnInterface.VNInterfaceSetCurGpsPointNoNavi(gpsPoint);
			}
				
			VLogInterface.getInterface().LogAdd("gps点内容: 0");
			
			///////////////////////////////////////////////////////////////
			if (STATE_BIT_1 == state) {
				// When the collapsed state is STATE_BIT_1, the fix goes to the panel handler as
				// message 7; the map is first recentred on it only if isIdleState and isGpsEnabled
				// are both true, and both of those read the live mState, not the local copy.
				VLogInterface.getInterface().LogAdd("gps点内容: 3");
				final Message message = activity.mapPanels.getHandler().obtainMessage(7, location);
				if (isIdleState() && isGpsEnabled()) {
					// 空闲状态下把地图中心移动到gps定位点
					NaviManager.getInstance().getMap().getController().setCenterGeo(curPoint.m_mapPoint);
				}
				activity.mapPanels.getHandler().sendMessage(message);	
				// postInvalidate only schedules a redraw, so it can be called here without being
				// on the view's own thread.
				activity.mapView.postInvalidate();
			} else if (STATE_BIT_29 == state	|| STATE_BIT_4 ==state || STATE_BIT_10 == state) 
			{
				// States STATE_BIT_29, STATE_BIT_4 and STATE_BIT_10 feed only "gps" fixes to the
				// engine, together with a log line, the route speed and the engine speed.
				VLogInterface.getInterface().LogAdd("gps点内容: 1");
				if (location.getProvider().equals("gps")) {
					activity.vnInterface.setNaviGpsLog(curPoint.x, curPoint.y, null);
					// The log line joins the log counter, both coordinates divided by 3.6E06, the
					// integer speed, the provider, four empty fields and the text GPS, all
					// comma-separated.
					activity.vnInterface.setNaviLog(activity.vnInterface.getNaviLogNum() + "," + curPoint.x / 3.6E06 + ","
							+ curPoint.y / 3.6E06 + "," + speed + "," + location.getProvider() + ",,,,,GPS");
					activity.routeState.setSpeed(speed);
					activity.vnInterface.VNInterfaceSetSpeed(speed);
					activity.vnInterface.VNInterfaceSetLocation(gpsPoint);
				}
			} else if (STATE_BIT_8 == state) {
				// Setting the paused flag before loading means only the first qualifying fix
				// starts the load; later fixes skip this block until something clears the flag
				// again. The route is loaded from this fix to the route end point, with the mode
				// taken from settings keys 14 and 41.
				VLogInterface.getInterface().LogAdd("gps点内容: 2");
				if (!NaviManager.getInstance().getMapController().isPaused() && (location == null || location.getProvider().equals("gps"))) {
					NaviManager.getInstance().getMapController().setPaused(true);
					activity.removeDialog(1);
					activity.removeDialog(2);
					
					s.getMapController().setMyLocationStart(curPoint);
					activity.showDialog(1281);

					activity.vnInterface.setNavi_Handler(activity.getMapHandler());
					// Setting 41 is treated as a flag: any nonzero value passes true.
					NaviManager.getInstance().configureNaviByMode(((Integer)EnaviAplication.getInstance().getIntSettings().get(14)).intValue(), ((Integer)EnaviAplication.getInstance().getIntSettings().get(41)).intValue() != 0);

					activity.vnInterface.VNInterfaceLoadNaviData(16, gpsPoint, activity.routeState.toGemoPoint(activity.routeState.getEndPoi()));
				}

			} else if (STATE_BIT_7 == state) {
				// 模拟导航时不处理定位点
			} else if (STATE_BIT_2 == state || STATE_BIT_5 == state 
					|| STATE_BIT_9 == state) {
				// STATE_BIT_2, STATE_BIT_5, STATE_BIT_9 and every state not matched above send the
				// same message 7 with the location to the panel handler.
				final Message message = activity.mapPanels.getHandler().obtainMessage(7, location);
				activity.mapPanels.getHandler().sendMessage(message);
			} else {
				final Message message = activity.mapPanels.getHandler().obtainMessage(7, location);
				activity.mapPanels.getHandler().sendMessage(message);
			}
		}
		// Always reports true, whether or not the fix was used.
		return true;
	}
	
	/**
	 * 处理地图浏览状态的状态切换的接口
	 */
	protected static boolean handleNaviAction(final MapActivity activity) {
		// This is the only path that returns false; every other exit, including the early returns
		// in the branches below, returns true.
		if (activity == null || activity.mapPanels == null) {
			return false;
		}
		// Works on a local copy; the checks below reduce it to a single bit, and the first listed
		// bit that is present wins because after the assignment only that bit can match. The order
		// is 32, 31, 19, then 12, 13, 14, 25, 26, 27, 15, 20, 22, 21, 10, 7, 4, 30, 29, 5, 6, 9,
		// 17, 24; e.g. STATE_BIT_12 | STATE_BIT_4 | STATE_BIT_1 becomes STATE_BIT_12.
		long state = getState();
		
		if ((state & STATE_BIT_32) > 0) {		//将多个状态合并成一个
			state = STATE_BIT_32;
		}
		if ((state & STATE_BIT_31) > 0) {		//将多个状态合并成一个
			state = STATE_BIT_31;
		}
		if ((state & STATE_BIT_19) > 0) {		//将多个状态合并成一个
			state = STATE_BIT_19;
		}
		// The GPS-off bit and STATE_BIT_1 are stripped rather than chosen, so e.g. STATE_BIT_0 |
		// STATE_BIT_1 | STATE_GPS_OFF collapses to STATE_BIT_0; STATE_BIT_1 is checked again later
		// against the live mState.
		if ((state & STATE_GPS_OFF) > 0) {
			state &= ~STATE_GPS_OFF;
		}
		if ((state &  STATE_BIT_1) > 0) {
			state &= ~STATE_BIT_1;
		}
		if ((state & STATE_BIT_12) > 0) {		//将多个状态合并成一个
			state= STATE_BIT_12;
		}
		if ((state & STATE_BIT_13) > 0) {		//将多个状态合并成一个
			state = STATE_BIT_13;
		}
		if ((state & STATE_BIT_14) > 0) {		//将多个状态合并成一个
			state = STATE_BIT_14;
		}
		if ((state & STATE_BIT_25) > 0) {		//将多个状态合并成一个
			state = STATE_BIT_25;
		}
		if ((state & STATE_BIT_26) > 0) {		//将多个状态合并成一个
			state = STATE_BIT_26;
		}
		if ((state & STATE_BIT_27) > 0) {		//将多个状态合并成一个
			state = STATE_BIT_27;
		}
		if ((state & STATE_BIT_15) > 0) {		//将多个状态合并成一个
			state = STATE_BIT_15;
		}
		if ((state & STATE_BIT_20) > 0) {		//将多个状态合并成一个
			state = STATE_BIT_20;
		}
		if ((state & STATE_BIT_22) > 0) {		//将多个状态合并成一个
			state = STATE_BIT_22;
		}
		if ((state & STATE_BIT_21) > 0) {		//将多个状态合并成一个
			state = STATE_BIT_21;
		}
		if ((state & STATE_BIT_10) > 0) {		//将多个状态合并成一个
			state = STATE_BIT_10;
		}
		if ((state &  STATE_BIT_7) > 0) {		//将多个状态合并成一个
			state = STATE_BIT_7;
		}
		if ((state &  STATE_BIT_4) > 0) {		//将多个状态合并成一个
			state = STATE_BIT_4;
		}
		if ((state &  STATE_BIT_30) > 0) {		//将多个状态合并成一个
			state= STATE_BIT_30;
		}
		if ((state & STATE_BIT_29) > 0) {		//将多个状态合并成一个
			state= STATE_BIT_29;
		}
		if ((state &  STATE_BIT_5) > 0) {		//将多个状态合并成一个
			state = STATE_BIT_5;
		}
		if ((state &  STATE_BIT_6) > 0) {		//将多个状态合并成一个
			state= STATE_BIT_6;
		}
		if ((state &  STATE_BIT_9) > 0) {		//将多个状态合并成一个
			state = STATE_BIT_9;
		}
		if ((state & STATE_BIT_17) > 0) {		//将多个状态合并成一个
			state= STATE_BIT_17;
		}
		if ((state &  STATE_BIT_24) > 0) {		//将多个状态合并成一个
			state= STATE_BIT_24;
		}
		// Bits 0, 2, 8, 16, 18, 23 and 28 are not in the precedence list, so each reaches its
		// branch only when it is the only bit left; a mix of them falls through to the final else.
		DefaultMapTopicMgr defaultMapTopicMgr = DefaultMapTopicMgr.getInstance();
		// The topic is cleared on every call; only the STATE_BIT_0 branch and the final else show
		// it again, and only when isShowValid is true.
		defaultMapTopicMgr.defaultMapClearTopic();
		if(state == STATE_BIT_31 )
		{
			NaviManager.getInstance().getMapActivity().sendPanelMessage(MapPanelManager.MSG_SHOW_TRIP_FLAG);
		}
		else if(state == STATE_BIT_32 )
		{
			NaviManager.getInstance().getMapActivity().sendPanelMessage(MapPanelManager.MSG_SHOW_BUS_FLAG);
		}
		else if (STATE_BIT_2 == state) 
		{  //不作额外处理
			
		} 
		else if (STATE_BIT_29 == state) { //步行导航
			// Walking navigation setup: the camera is paused, the view reset and the dynamic layer
			// disabled before anything else; without a walk path the method returns with only
			// these steps done.
			CameraInterface.getInterface().pause();
			NaviManager.getInstance().getMap().resetView();
			LayerManager.getInstance().setLayerEnabled(false);
			
			if(NaviManager.getInstance().getNaviInterface().VNInterfaceGetWalkNaviPath() == null)
				return true;
			
			activity.mapPanels.startLocationTimer();
			
			// getStreamVolume returns the current music stream volume, so a value of 0 or less
			// means guidance would be silent, which triggers the toast.
			AudioManager audioManager = (AudioManager) NaviManager.getInstance().getMapActivity().getSystemService(Context.AUDIO_SERVICE);
			int maxVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (maxVolume <= 0) {
				CustomToast.makeText(NaviManager.getInstance().getMapActivity(), "媒体音量最低，请打开音量", 1).show();
			}
			
			NaviManager.getInstance().getMapInfo().enableCamera();
			NaviManager.getInstance().acquireWakeLock();
			NaviManager.getInstance().getMapController().setShowCurrent(true);//显示当前点
			activity.mapPanels.getHandler().sendEmptyMessage(27);
			activity.mapPanels.getHandler().sendEmptyMessage(8);
			
			NaviManager.getInstance().setLastPoi(null);
			if (NaviManager.getInstance().getMapActivity().getMapService() != null) {
				NaviManager.getInstance().getMapActivity().getMapService().reset();
			}
			
			// If a calculation is already flagged, the method returns after the panel, wake-lock
			// and service steps, so a repeated entry does not redo the route setup below;
			// otherwise the flag is raised here and the rest runs once.
			if (activity.routeState.isCalculating()) {
				return true;
			}
			activity.routeState.setCalculating(true);
			activity.mapPanels.getHandler().sendEmptyMessage(0);
			NaviManager.getInstance().getMapController().setSelectedPoiIndex(-1);
			NaviManager.getInstance().getMap().setZoom(2);

			EnaviAplication sEnaviApp = ((EnaviAplication)NaviManager.getInstance().getContext().getApplicationContext());
			int mapViewMode = 0; 
			// A missing key 24 counts as 0. With 0 the map is forced to degree 90; with any other
			// value the default degree is restored only if the map currently sits at 90.
			if(sEnaviApp.getIntSettings().containsKey(24))	
				mapViewMode = ((Integer) sEnaviApp.getIntSettings().get(24)).intValue(); 
			
			HelloMap.getInstance().getController().setNaviMode(true);
			if( mapViewMode == 0 ){
				if(NaviManager.getInstance().getMap().getController().getDegree() != 90)
					NaviManager.getInstance().getMap().getController().setDegree( 90 );
				}
			else
			{
				if(NaviManager.getInstance().getMap().getController().getDegree() == 90)
					NaviManager.getInstance().getMap().getController().setDegree(NaviManager.getInstance().getMap().getController().getDefaultDegree());
			}

			NaviManager.getInstance().getNaviInterface().VNInterfaceStopVN();
		
			NaviManager.getInstance().getMapInfo().clearMap();
			if (!MapNaviState.isGpsEnabled()) {
				MapNaviState.enableGps();
			}

			// The panel message sent depends on whether traffic info is currently shown on the
			// map.
			if (NaviManager.getInstance().getMap().getTrafInfoStat()) {
				activity.sendPanelMessage(1048576);
			} else {
				activity.sendPanelMessage(2097152);
			}
			NaviManager.getInstance().getMapController().setStartSet(true);
			activity.vnInterface.VNInterfaceSetVNMode(512);
			activity.vnInterface.VNInterfaceLoadVoiceData();
			// The walk path's first coordinate becomes the start: its speed is fixed at 40.0, the
			// map is centred on it and the engine is given it as the current location.
			final GemoPoint gemoPointc = (GemoPoint) NaviManager.getInstance().getNaviInterface().VNInterfaceGetWalkNaviPath().getCoordList().get(0);
			gemoPointc.m_Speed=40.0;
			NaviManager.getInstance().getMap().setZoom(2);
			NaviManager.getInstance().getMapController().setCenterPoint(gemoPointc);
			NaviManager.getInstance().getMapInfo().updateCarPosition(true, false);	
				
			NaviManager.getInstance().writeNaviPathLog(" MapStatus NV No.5");	
			
			NaviManager.getInstance().getMapActivity().sendPanelMessage(MapPanelManager.MSG_DISABLE_SEARCH_UI);
			activity.mapPanels.postShowNaviPanels();
			NaviManager.getInstance().getMapActivity().mapPanels.setZoomButtonsVisible(false);			//隐藏标尺
			activity.vnInterface.VNInterfaceSetLocation(gemoPointc);
			// The walk branch passes 10 to setRouteStart, while the car navigation branches below
			// pass 0.
			NaviManager.getInstance().getMapController().setRouteStart(10);
			} 
		else if (STATE_BIT_4 == state) {	//实时导航
			// Real-time navigation setup; like the walk branch it returns early, after pausing the
			// camera and disabling the layer, when the engine has no navigation line.
			NaviManager.getInstance().writeLog("SetCurPoint pause 1", "NaviTo_camera");
			CameraInterface.getInterface().pause();
			NaviManager.getInstance().getMap().resetView();
			LayerManager.getInstance().setLayerEnabled(false);
			
			NaviManager.getInstance().writeNavitoLog("开始实时导航");
			NaviManager.getInstance().writeNaviPathLog(" MapStatus NV No.1");
			
			if(NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviLine() == null)
			{
				NaviManager.getInstance().writeNaviPathLog(" MapStatus NV No.5");
				return true;
			}	
			NaviManager.getInstance().writeNaviPathLog(" MapStatus NV No.2");
			activity.mapPanels.startLocationTimer();
			
			AudioManager audioManager = (AudioManager) NaviManager.getInstance().getMapActivity().getSystemService(Context.AUDIO_SERVICE);
			int maxVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (maxVolume <= 0) {
				CustomToast.makeText(NaviManager.getInstance().getMapActivity(), "媒体音量最低，请打开音量", 1).show();
			}
			
			NaviManager.getInstance().getMapInfo().enableCamera();
			NaviManager.getInstance().acquireWakeLock();
			NaviManager.getInstance().getMapController().setShowCurrent(true);	//显示当前点
			NaviManager.getInstance().getMapController().resetNaviState();

			activity.mapPanels.getHandler().sendEmptyMessage(27);
			activity.mapPanels.getHandler().sendEmptyMessage(8);
			NaviManager.getInstance().setLastPoi(null);
			
			if (NaviManager.getInstance().getMapActivity().getMapService() != null) {
				NaviManager.getInstance().getMapActivity().getMapService().reset();
			}
			
			// Zoom, degree, angle, traffic and tile flags are read before setZoom and the degree
			// change below alter them, and handed to setGpsFix; tiles are switched off if they
			// were on.
			double scale= NaviManager.getInstance().getMap().getController().getZoomVal();

			float degree=NaviManager.getInstance().getMap().getController().getDegree();
			float angle=NaviManager.getInstance().getMap().getController().getAngle();
			boolean trafic =  NaviManager.getInstance().getMap().getTrafInfoStat();
			//是否开启地图层
			boolean showlayer = NaviManager.getInstance().getMap().isShowTiles();
			if(showlayer)//存在就置空
				NaviManager.getInstance().getMap().setShowTiles(false);

			// setLastIndexQ gets 0 when traffic info is on and -1 when it is off.
			int quit=-1;
			if(trafic)
			{
				quit=0;
			}
			NaviManager.getInstance().getMapController().setLastIndexQ(quit);
			NaviManager.getInstance().getMapController().setGpsFix(scale, degree, angle, trafic, showlayer);	
			NaviManager.getInstance().writeNaviPathLog(" MapStatus NV No.3");	
			
			// Same guard as in the walk branch: a second entry while calculating stops here, after
			// the saved view values have already been stored.
			if (activity.routeState.isCalculating()) {
				return true;
			}			
			NaviManager.getInstance().writeNaviPathLog(" MapStatus NV No.4");	
			activity.routeState.setCalculating(true);
			activity.mapPanels.getHandler().sendEmptyMessage(0);
			NaviManager.getInstance().applyImageSettings();
			NaviManager.getInstance().getMapController().setSelectedPoiIndex(-1);

			NaviManager.getInstance().getMap().setZoom(2);

			EnaviAplication sEnaviApp = ((EnaviAplication)NaviManager.getInstance().getContext().getApplicationContext());
			int mapViewMode = 0; 
			if(sEnaviApp.getIntSettings().containsKey(24))	
				mapViewMode = ((Integer) sEnaviApp.getIntSettings().get(24)).intValue(); 
			
			HelloMap.getInstance().getController().setNaviMode(true);
			if( mapViewMode == 0 ){
				if(NaviManager.getInstance().getMap().getController().getDegree() != 90)
					NaviManager.getInstance().getMap().getController().setDegree( 90 );
				}
			else
			{
				if(NaviManager.getInstance().getMap().getController().getDegree() == 90)
					NaviManager.getInstance().getMap().getController().setDegree(NaviManager.getInstance().getMap().getController().getDefaultDegree());
			}
			
			// applyAutoNight runs first, then settings key 8 overrides it: 0 forces day style if
			// night is on, 1 forces night style and white scale text if it is off, and any other
			// value or a missing key leaves the result as it is.
			NaviManager.getInstance().applyAutoNight();
			//////////////////////////////////////黑夜模式///////////////////////////////
			EnaviAplication sEnaviApp1 = ((EnaviAplication)NaviManager.getInstance().getContext().getApplicationContext());
			int nightModeIndex = 0;
			if (sEnaviApp1.getIntSettings().containsKey(8))
				nightModeIndex = (Integer) sEnaviApp1.getIntSettings().get(8);
			
			if (nightModeIndex == 0 && NaviManager.getInstance().getMap().isNightMode()) {
				NaviManager.getInstance().getMap().setNightMode(false);
				NaviManager.getInstance().getMap().refreshStyle();
			} 
			else if (nightModeIndex == 1 && NaviManager.getInstance().getMap().isNightMode() == false) {
				NaviManager.getInstance().getMap().setNightMode(true);
				NaviManager.getInstance().getMap().refreshStyle();
				activity.mapPanels.getMapRule().setRuleTextColor(NaviManager.getInstance().getMapActivity().getResources().getColor(R.color.white));
			}
			
			//////////////////////////////////////////////////////////////////////////////
			final PoiBase destPoi = NaviManager.getInstance().getMapController().getEndPoi();
			if (destPoi != null && !FeatureFlags.verboseLog) {
				sEnaviApp.setDestPoint(destPoi.x, destPoi.y, destPoi.name);
			}
			if (NaviManager.getInstance().getMapController().getPoiLists(false) != null && NaviManager.getInstance().getMapController().getPoiLists(false).size() > 0) {
				final PoiBase viaPoi = (PoiBase) NaviManager.getInstance().getMapController().getPoiLists(false).get(0);
				if (viaPoi != null && viaPoi.x > 0 && viaPoi.y > 0)
					sEnaviApp.setViaPoint(viaPoi.x, viaPoi.y, viaPoi.name);
			}
			
			NaviManager.getInstance().getNaviInterface().VNInterfaceStopVN();
		
			NaviManager.getInstance().getMapInfo().clearPoiOverlays(true, 0);
			if (!MapNaviState.isGpsEnabled()) {
				MapNaviState.enableGps();
			}

			if (NaviManager.getInstance().getMap().getTrafInfoStat()) {
				activity.sendPanelMessage(1048576);
			} else {
				activity.sendPanelMessage(2097152);
			}
			NaviManager.getInstance().getMapController().setStartSet(true);
			activity.vnInterface.VNInterfaceSetVNMode(16);
			activity.vnInterface.VNInterfaceLoadVoiceData();
			// The navigation line's first point is the start: speed fixed at 40.0 and marked as a
			// simulated point before centring and handing it to the engine.
			final GemoPoint gemoPointc = (GemoPoint) NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviLine().get(0);
			gemoPointc.m_Speed=40.0;
			gemoPointc.simPoint = true;
			NaviManager.getInstance().getMap().setZoom(2);
			NaviManager.getInstance().getMapController().setCenterPoint(gemoPointc);
			NaviManager.getInstance().getMapInfo().updateCarPosition(true, false);
			
			NaviManager.getInstance().writeNaviPathLog(" MapStatus NV No.5");	
			activity.mapPanels.postShowNaviPanels();
			activity.vnInterface.VNInterfaceSetLocation(gemoPointc);
			NaviManager.getInstance().getMapController().setRouteStart(0);
			NaviManager.getInstance().getMapActivity().sendPanelMessage(MapPanelManager.MSG_DISABLE_SEARCH_UI);
			NaviManager.getInstance().getMapActivity().mapPanels.setZoomButtonsVisible(false);			//隐藏标尺
			NaviManager.getInstance().getMapController().setNaviViewActive(true);
		} 
		else if (STATE_BIT_10 == state) {
			// Does not repeat the STATE_BIT_4 setup; it replaces mState with exactly STATE_BIT_4
			// via setState, clears POI overlays and gives the engine the navigation line's first
			// point as location.
			NaviManager.getInstance().writeLog("SetCurPoint pause 2 ", "NaviTo_camera");
			CameraInterface.getInterface().pause();
			LayerManager.getInstance().setLayerEnabled(false);
			
			activity.mapPanels.getHandler().sendEmptyMessage(27);
			
			setState(MapNaviState.STATE_BIT_4);
			NaviManager.getInstance().getMapInfo().clearPoiOverlays(true, 0);
			final GemoPoint gemoPoint = (GemoPoint) NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviLine().get(0);
			activity.vnInterface.VNInterfaceSetLocation(gemoPoint);
			NaviManager.getInstance().getMapController().setRouteStart(0);
			NaviManager.getInstance().getMapController().setNaviViewActive(true);
		} 
		else if (STATE_BIT_5 == state) {
			// Clears annotations and resets the plan list before refreshing panels, then scales
			// the map to the engine's rectangle of type 1 through MapScaleHelper.
			LayerManager.getInstance().setLayerEnabled(false);
			NaviManager.getInstance().getMapActivity().sendPanelMessage(8);
			NaviManager.getInstance().getMapInfo().clearAnnotation();
			activity.mapPanels.computeFlags(true);
		
			activity.mapPanels.getPlanDetailPanel().resetPlans();
			activity.mapPanels.postRefreshPanels();
			activity.mapPanels.getHandler().sendEmptyMessage(25);
			
			MapScaleHelper.getInstance().init(activity, NaviManager.getInstance().getNaviInterface().VNInterfaceGetRect(1));
		} 
		else if (STATE_BIT_6 == state) {
			// Only clears POI overlays and schedules a redraw; no panels are changed.
			NaviManager.getInstance().getMapInfo().clearPoiOverlays(true, 0);
			NaviManager.getInstance().getMap().postInvalidate();
		} 
		else if (STATE_BIT_9 == state) {
			LayerManager.getInstance().setLayerEnabled(false);
			activity.mapPanels.computeFlags(true);
			
			activity.mapPanels.getHandler().sendEmptyMessage(25);
		} 
		else if (STATE_BIT_18 == state) {
			// Clears navigation layers first so that only the walk path is drawn, then zooms to it
			// and hides the plan detail panel.
			LayerManager.getInstance().setLayerEnabled(false);
			NaviManager.getInstance().getMapInfo().clearNaviLayers();
			NaviManager.getInstance().getMapInfo().showWalkPathAndZoom();
			
			NaviManager.getInstance().getMapActivity().sendPanelMessage(8);
			activity.mapPanels.getPlanDetailPanel().hidePanel(activity);
			activity.mapPanels.computeFlags(true);
			activity.mapPanels.postRefreshPanels();
			activity.mapPanels.getHandler().sendEmptyMessage(25);
		} 
		else if (STATE_BIT_23 == state) {
			// Same panel steps as the branch above, without touching map layers or the walk path.
			LayerManager.getInstance().setLayerEnabled(false);
			activity.mapPanels.getPlanDetailPanel().hidePanel(activity);
			
			NaviManager.getInstance().getMapActivity().sendPanelMessage(8);
			activity.mapPanels.computeFlags(true);
			activity.mapPanels.postRefreshPanels();
			activity.mapPanels.getHandler().sendEmptyMessage(25);
		} 
		else if (STATE_BIT_30 == state) {  //步行模拟导航
			// Walking simulation setup: unlike the walk branch it does not start the location
			// timer, sends message 0 before the calculating guard, gives the path's first point no
			// fixed speed, and sets engine mode 1024.
			CameraInterface.getInterface().pause();
			NaviManager.getInstance().getMap().resetView();
			LayerManager.getInstance().setLayerEnabled(false);
			NaviManager.getInstance().writeNavitoLog("开始模拟导航");
			
			if(NaviManager.getInstance().getNaviInterface().VNInterfaceGetWalkNaviPath() == null)
				return true;
			
			AudioManager audioManager = (AudioManager) NaviManager.getInstance().getMapActivity().getSystemService(Context.AUDIO_SERVICE);
			int maxVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (maxVolume <= 0) {
				CustomToast.makeText(NaviManager.getInstance().getMapActivity(), "媒体音量最低，请打开音量", 1).show();
			}
			
			NaviManager.getInstance().getMapInfo().enableCamera();
			NaviManager.getInstance().acquireWakeLock();
			NaviManager.getInstance().getMapController().setShowCurrent(true);	//显示当前点
			NaviManager.getInstance().getMapController().resetNaviState();
			activity.mapPanels.getHandler().sendEmptyMessage(8);
			NaviManager.getInstance().setLastPoi(null);
			activity.mapPanels.getHandler().sendEmptyMessage(27);
			activity.mapPanels.getHandler().sendEmptyMessage(0);
			
			if (activity.routeState.isCalculating()) {
				return true;
			}
			activity.routeState.setCalculating(true);
			NaviManager.getInstance().getMap().setZoom(2);

			EnaviAplication sEnaviApp = ((EnaviAplication)NaviManager.getInstance().getContext().getApplicationContext());
			int mapViewMode = 0; 
			if(sEnaviApp.getIntSettings().containsKey(24))	
				mapViewMode = ((Integer) sEnaviApp.getIntSettings().get(24)).intValue(); 
			
			HelloMap.getInstance().getController().setNaviMode(true);
			if( mapViewMode == 0 ){
				if(NaviManager.getInstance().getMap().getController().getDegree() != 90)
					NaviManager.getInstance().getMap().getController().setDegree( 90 );
				}
			else
			{
				if(NaviManager.getInstance().getMap().getController().getDegree() == 90)
					NaviManager.getInstance().getMap().getController().setDegree(NaviManager.getInstance().getMap().getController().getDefaultDegree());
			}
			
			NaviManager.getInstance().getNaviInterface().VNInterfaceStopVN();
			NaviManager.getInstance().getMapInfo().clearNaviLayers();
			final GemoPoint gemoPoint = (GemoPoint) NaviManager.getInstance().getNaviInterface().VNInterfaceGetWalkNaviPath().getCoordList().get(0);
			NaviManager.getInstance().getMapController().setCenterPoint(gemoPoint);
			NaviManager.getInstance().getMapInfo().updateCarPosition(true, false);
			NaviManager.getInstance().getMap().postInvalidate();
			if (!MapNaviState.isGpsEnabled()) {
				MapNaviState.enableGps();
			}
			activity.sendPanelMessage(2097152);
			NaviManager.getInstance().getMapController().setStartSet(true);
			activity.vnInterface.VNInterfaceSetVNMode(1024);
			activity.vnInterface.VNInterfaceLoadVoiceData();
			activity.mapPanels.postRefreshPanels();
			NaviManager.getInstance().getMapActivity().sendPanelMessage(MapPanelManager.MSG_DISABLE_SEARCH_UI);
			activity.mapPanels.postShowNaviPanels();
			NaviManager.getInstance().getMapActivity().mapPanels.setZoomButtonsVisible(false);			//隐藏标尺
			NaviManager.getInstance().getMapController().setNaviViewActive(true);
		} 
		else if (STATE_BIT_7 == state) {   //模拟导航 
			// Simulated navigation setup; returns early without a navigation line, and stores the
			// same view values through setGpsFix as the real-time branch.
			Log.d("MapNavi", " Sim");
			NaviManager.getInstance().writeLog("SetCurPoint pause 3", "NaviTo_camera");
			CameraInterface.getInterface().pause();
			NaviManager.getInstance().getMap().resetView();
			LayerManager.getInstance().setLayerEnabled(false);
			NaviManager.getInstance().writeNavitoLog("开始模拟导航");
			
			if(NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviLine() == null)
				return true;
			
			AudioManager audioManager = (AudioManager) NaviManager.getInstance().getMapActivity().getSystemService(Context.AUDIO_SERVICE);
			int maxVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (maxVolume <= 0) {
				CustomToast.makeText(NaviManager.getInstance().getMapActivity(), "媒体音量最低，请打开音量", 1).show();
			}
			
			NaviManager.getInstance().getMapInfo().enableCamera();
			NaviManager.getInstance().acquireWakeLock();
			NaviManager.getInstance().getMapController().setShowCurrent(true);	//显示当前点
			NaviManager.getInstance().getMapController().resetNaviState();
			activity.mapPanels.getHandler().sendEmptyMessage(8);
			NaviManager.getInstance().setLastPoi(null);
			activity.mapPanels.getHandler().sendEmptyMessage(27);
			activity.mapPanels.getHandler().sendEmptyMessage(0);
			
			double scale= NaviManager.getInstance().getMap().getController().getZoomVal();
			float degree=NaviManager.getInstance().getMap().getController().getDegree();
			float angle=NaviManager.getInstance().getMap().getController().getAngle();
			//是否开启地图层
			boolean showlayer = NaviManager.getInstance().getMap().isShowTiles();
			if(showlayer)//存在就置空
				NaviManager.getInstance().getMap().setShowTiles(false);
			boolean trafic =  NaviManager.getInstance().getMap().getTrafInfoStat();
			// Same rule as in the real-time branch: 0 when traffic info is on, -1 when it is off.
			NaviManager.getInstance().getMapController().setLastIndexQ(trafic ? 0 : -1);
			if (NaviManager.getInstance().getMap().getTrafInfoStat()) {
				NaviManager.getInstance().getMapActivity().sendPanelMessage(2097152);
			}
			NaviManager.getInstance().getMapController().setGpsFix(scale, degree, angle, trafic, showlayer);
			
			if (activity.routeState.isCalculating()) {
				return true;
			}
			NaviManager.getInstance().applyImageSettings();
			activity.routeState.setCalculating(true);
			NaviManager.getInstance().getMap().setZoom(2);

			EnaviAplication sEnaviApp = ((EnaviAplication)NaviManager.getInstance().getContext().getApplicationContext());
			int mapViewMode = 0; 
			if(sEnaviApp.getIntSettings().containsKey(24))	
				mapViewMode = ((Integer) sEnaviApp.getIntSettings().get(24)).intValue(); 
			
			HelloMap.getInstance().getController().setNaviMode(true);
			if( mapViewMode == 0 ){
				if(NaviManager.getInstance().getMap().getController().getDegree() != 90)
					NaviManager.getInstance().getMap().getController().setDegree( 90 );
				}
			else
			{
				if(NaviManager.getInstance().getMap().getController().getDegree() == 90)
					NaviManager.getInstance().getMap().getController().setDegree(NaviManager.getInstance().getMap().getController().getDefaultDegree());
			}
			
			//////////////////////////////////////黑夜模式///////////////////////////////
			EnaviAplication sEnaviApp1 = ((EnaviAplication)NaviManager.getInstance().getContext().getApplicationContext());
			int nightModeIndex = 0;
			if (sEnaviApp1.getIntSettings().containsKey(8))
				nightModeIndex = (Integer) sEnaviApp1.getIntSettings().get(8);
			
			// Here the settings key 8 is applied first and applyAutoNight afterwards, so the
			// automatic setting has the last word, the reverse of the real-time branch.
			if (nightModeIndex == 0 && NaviManager.getInstance().getMap().isNightMode()) {
				NaviManager.getInstance().getMap().setNightMode(false);
				NaviManager.getInstance().getMap().refreshStyle();
			} 
			else if (nightModeIndex == 1 && NaviManager.getInstance().getMap().isNightMode() == false) {
				NaviManager.getInstance().getMap().setNightMode(true);
				NaviManager.getInstance().getMap().refreshStyle();
				activity.mapPanels.getMapRule().setRuleTextColor(NaviManager.getInstance().getMapActivity().getResources().getColor(R.color.white));
			}
			NaviManager.getInstance().applyAutoNight();
			
			NaviManager.getInstance().getNaviInterface().VNInterfaceStopVN();
			NaviManager.getInstance().getMapInfo().clearPoiOverlays(true, 0);
			// The first navigation line point is marked simulated and used only to centre the map
			// and place the car; the engine is switched to mode 128.
			final GemoPoint gemoPoint = (GemoPoint) NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviLine().get(0);
			gemoPoint.simPoint = true;
			NaviManager.getInstance().getMapController().setCenterPoint(gemoPoint);
			NaviManager.getInstance().getMapInfo().updateCarPosition(true, false);
			NaviManager.getInstance().getMap().postInvalidate();
			if (!MapNaviState.isGpsEnabled()) {
				MapNaviState.enableGps();
			}
			activity.sendPanelMessage(2097152);
			NaviManager.getInstance().getMapController().setStartSet(true);
			activity.vnInterface.VNInterfaceSetVNMode(128);
			activity.vnInterface.VNInterfaceLoadVoiceData();
			activity.mapPanels.postRefreshPanels();
			NaviManager.getInstance().getMapActivity().sendPanelMessage(MapPanelManager.MSG_DISABLE_SEARCH_UI);
			activity.mapPanels.postShowNaviPanels();
			NaviManager.getInstance().getMapActivity().mapPanels.setZoomButtonsVisible(false);			//隐藏标尺
			NaviManager.getInstance().getMapController().setNaviViewActive(true);
		} 
		else if (STATE_BIT_8 == state) {
			// Unlike the load in handleLocation, this loads navigation data between the map
			// controller's start and end POIs, after prepareRoute, with the same settings keys 14
			// and 41.
			NaviManager.getInstance().writeLog("SetCurPoint pause 4", "NaviTo_camera");
			CameraInterface.getInterface().pause();
			LayerManager.getInstance().setLayerEnabled(false);
			NaviManager.getInstance().getMapController().setShowCurrent(true);
			activity.removeDialog(2);
			activity.showDialog(1281);
			NaviManager.getInstance().getMapController().prepareRoute();
			GemoPoint startPoint = NaviManager.getInstance().getMapController().toGemoPoint(NaviManager.getInstance().getMapController().getStartPoi());
			GemoPoint endPoint = NaviManager.getInstance().getMapController().toGemoPoint(NaviManager.getInstance().getMapController().getEndPoi());
			NaviManager.getInstance().configureNaviByMode(((Integer)EnaviAplication.getInstance().getIntSettings().get(14)).intValue(), ((Integer)EnaviAplication.getInstance().getIntSettings().get(41)).intValue() != 0);
			NaviManager.getInstance().getNaviInterface().VNInterfaceLoadNaviData(16, startPoint, endPoint);
		} 
		else if (STATE_BIT_16 == state) {
			// No groups, or no key iterator, ends the call with nothing shown.
			Map map = activity.routeState.getPoiGroups();
			if (map == null) {
				return true;
			}
			RouteMapState routeMapState = NaviManager.getInstance().getMapController();
			int currentGroup = routeMapState.getGroupKey();
			int lastGroup = routeMapState.getLastGroup();
			// Each group with a non-empty list overwrites the group key, so after the loop the key
			// is the last non-empty group in iteration order; group 6 takes its first POI's icon,
			// and every other group sets icon 0.
			Iterator iterator = map.keySet().iterator();
			if (iterator == null) {
				return true;
			}
			boolean found = false;
			while (iterator.hasNext()) {
				int group = (Integer) iterator.next();
				if (group == currentGroup) {
					found = true;
				}
				ArrayList<PoiBase> list = activity.routeState.getPoiGroup(group);
				if (list != null && list.size() != 0) {
					routeMapState.setGroupKey(group);
					if (group == 6) {
						NaviManager.getInstance().getMapController().setGroupIcon(list.get(0).iconID);
						continue;
					}
					NaviManager.getInstance().getMapController().setGroupIcon(0);
				}
			}
			// 当前分组仍然存在时优先显示当前分组
			if (found && currentGroup != -1) {
				lastGroup = currentGroup;
			}
			// A negative group, or a group with no list, resets both the group key and the active
			// index to -1.
			if (lastGroup < 0) {
				NaviManager.getInstance().getMapController().setGroupKey(-1);
				NaviManager.getInstance().getMapController().setActiveIndex(-1);
				return true;
			}
			ArrayList<PoiBase> list = activity.routeState.getPoiGroup(lastGroup);
			if (list == null) {
				NaviManager.getInstance().getMapController().setGroupKey(-1);
				NaviManager.getInstance().getMapController().setActiveIndex(-1);
				return true;
			}
			routeMapState.setGroupKey(lastGroup);
			int index = routeMapState.getIndexForGroup(lastGroup);
			// The index must lie in 0..size-1, e.g. 0 to 3 for four POIs; inside that range the
			// POI becomes the last POI and the map centres on it, otherwise the last POI is
			// cleared.
			if (index >= 0 && index <= list.size() - 1) {
				NaviManager.getInstance().setLastPoi(list.get(index));
				Point2 center = new Point2(list.get(index).x, list.get(index).y);
				NaviManager.getInstance().getMap().getController().setCenterGeo(center);
				activity.sendPanelMessage(9);
			} else {
				NaviManager.getInstance().setLastPoi(null);
			}
			// Message 11 carries 4 as arg1 here, while the branches for 17 and 24 send 131072 and
			// 256.
			final Message message = activity.mapPanels.getHandler().obtainMessage(11, 4, 0);
			activity.mapPanels.getHandler().sendMessage(message);
			NaviManager.getInstance().getMap().postInvalidate();
			NaviManager.getInstance().getMapActivity().sendPanelMessage(1);
		} 
		else if (STATE_BIT_17 == state) {
			LayerManager.getInstance().setLayerEnabled(false);
			NaviManager.getInstance().getMapInfo().clearLayerPois();
			final Message message = activity.mapPanels.getHandler().obtainMessage(11, 131072, 0);
			activity.mapPanels.getHandler().sendMessage(message);
			NaviManager.getInstance().getMapActivity().sendPanelMessage(1);
		} 
		else if (STATE_BIT_12 == state) {
			// The tap-to-set prompts all send message 11 with the prompt text as the message
			// object instead of integer arguments.
			final Message message = activity.mapPanels.getHandler().obtainMessage(11, "点击设置起点");
			activity.mapPanels.getHandler().sendMessage(message);
		}
		else if (STATE_BIT_13 == state) {
			final Message message = activity.mapPanels.getHandler().obtainMessage(11, "点击设置途经点");
			activity.mapPanels.getHandler().sendMessage(message);
		}
		else if (STATE_BIT_14 == state) {
			final Message message = activity.mapPanels.getHandler().obtainMessage(11, "点击设置终点");
			activity.mapPanels.getHandler().sendMessage(message);
		}
		else if (STATE_BIT_25 == state) {
			// RouteMapState.sPageIndex selects the text: 0 gives the home prompt, any other value
			// the company prompt.
			String notify = RouteMapState.sPageIndex == 0 ? "点击设置家的位置" : "点击设置公司的位置";
			final Message message = activity.mapPanels.getHandler().obtainMessage(11, notify);
			activity.mapPanels.getHandler().sendMessage(message);
		}
		else if (STATE_BIT_26 == state) {
			final Message message = activity.mapPanels.getHandler().obtainMessage(11, "家");
			activity.mapPanels.getHandler().sendMessage(message);
		}
		else if (STATE_BIT_27 == state) {
			final Message message = activity.mapPanels.getHandler().obtainMessage(11, "公司");
			activity.mapPanels.getHandler().sendMessage(message);
		}
		else if (STATE_BIT_15 == state) {
			final Message message = activity.mapPanels.getHandler().obtainMessage(11, "点击设置聚会地点");
			activity.mapPanels.getHandler().sendMessage(message);
		}
		else if (STATE_BIT_20 == state) {
			final Message message = activity.mapPanels.getHandler().obtainMessage(11, "点击设置目的地");
			activity.mapPanels.getHandler().sendMessage(message);
		}
		else if (STATE_BIT_22 == state) {
			final Message message = activity.mapPanels.getHandler().obtainMessage(11, "点击设置周边中心点");
			activity.mapPanels.getHandler().sendMessage(message);
		}
		else if (STATE_BIT_21 == state) {
			final Message message = activity.mapPanels.getHandler().obtainMessage(11, "点击设置上报地点");
			activity.mapPanels.getHandler().sendMessage(message);
		}
		else if (STATE_BIT_24 == state) {
			final Message message = activity.mapPanels.getHandler().obtainMessage(11, 256, 0);
			activity.mapPanels.getHandler().sendMessage(message);
			NaviManager.getInstance().getMap().postInvalidate();
			NaviManager.getInstance().getMapActivity().sendPanelMessage(1);
	 	}
		else if (STATE_BIT_28 == state) {       //交通信息 
			// Each call toggles the traffic info overlay, so two calls in a row show and then hide
			// it; the map is zoomed to level 8 either way.
			NaviManager.getInstance().getMapInfo().clearMap();
			if(!NaviManager.getInstance().getTrafficInfo().isShowing()){
				NaviManager.getInstance().getTrafficInfo().show();
			}else{
				NaviManager.getInstance().getTrafficInfo().hide();
			}
			NaviManager.getInstance().getMap().getController().setZoomLevel(8);
			NaviManager.getInstance().getMapActivity().sendPanelMessage(MapPanelManager.MSG_SHOW_ROUTE_FLAG);
		} 
		else if (STATE_BIT_19 == state) {
			
		}
		else if (STATE_BIT_0 == state) {
			// Default browsing: shows the default panels and, when valid, the topic cleared at the
			// start of this method.
			activity.mapPanels.postShowDefaultPanels();
			if( DefaultMapTopicMgr.getInstance().isShowValid() )
			{
				DefaultMapTopicMgr.getInstance().defaultMapShowTopic();
			}
		}
		else {
			// Reached by any collapsed value not matched above, including a mix of unlisted bits
			// or no bit at all.
			activity.mapPanels.postShowDefaultPanels();
			if( DefaultMapTopicMgr.getInstance().isShowValid() )
			{
				DefaultMapTopicMgr.getInstance().defaultMapShowTopic();
			}
		}
		// Reads the live mState, not the collapsed copy: the location panel is shown only when
		// STATE_BIT_1 is set and neither STATE_BIT_4 nor STATE_BIT_7 is; after the STATE_BIT_10
		// branch mState is STATE_BIT_4, so it is skipped.
		if(((getState() & STATE_BIT_4)==0) && ((getState() & STATE_BIT_7)==0)&&(getState() & STATE_BIT_1) > 0 )
		{
			activity.mapPanels.postShowLocation();
		}
		refreshMapView();
		
		return true;
	}
	
	
	/**
	 * Other bits do not matter; only the GPS-off bit decides.
	 */
	public static boolean isGpsEnabled() {
		return (mState&STATE_GPS_OFF)==0;
	}
	
	public static void disableGps()
	{
		// Clears bit 19 and sets the GPS-off bit, then sets the GPS button to state 1. If any of
		// STATE_BIT_4, 7, 29 or 30 is set, the navigation view is deactivated, search UI and zoom
		// buttons come back, follow mode stops and the car marker is redrawn.
		if ((mState & STATE_BIT_19) > 0) {
			mState &= ~STATE_BIT_19;
		}		
		mState |= STATE_GPS_OFF;	
		refreshMapView();
		NaviManager.getInstance().getMapActivity().mapPanels.gpsPanel.setGpsBtnState(1);
		if( (mState & STATE_BIT_4) > 0 || (mState & STATE_BIT_7) > 0 ||(mState & STATE_BIT_29) > 0 ||(mState & STATE_BIT_30) > 0)
		{
			NaviManager.getInstance().getMapController().setNaviViewActive(false);
			NaviManager.getInstance().getMapActivity().sendPanelMessage(MapPanelManager.MSG_ENABLE_SEARCH_UI);
			NaviManager.getInstance().getMapActivity().mapPanels.setZoomButtonsVisible(true);						//显示标尺
			NaviManager.getInstance().getMap().setFollowMode(false);
			NaviManager.getInstance().getMapInfo().updateCarPosition(true, false);
		}
	}
	
	public static void enableGps()
	{
		// Mirror of disableGps: clears the bit, sets button state 0, and in any of the same four
		// navigation states hides search UI and zoom buttons and turns follow mode on; bit 19 is
		// left as it is.
		mState &= ~(STATE_GPS_OFF);
		refreshMapView();
		NaviManager.getInstance().getMapActivity().mapPanels.gpsPanel.setGpsBtnState(0);
		if( (mState & STATE_BIT_4) > 0 || (mState & STATE_BIT_7) > 0 ||(mState & STATE_BIT_29) > 0 ||(mState & STATE_BIT_30) > 0)
		{
			NaviManager.getInstance().getMapActivity().sendPanelMessage(MapPanelManager.MSG_DISABLE_SEARCH_UI);
			NaviManager.getInstance().getMapController().setNaviViewActive(true);
			NaviManager.getInstance().getMapActivity().mapPanels.setZoomButtonsVisible(false);			//隐藏标尺
			NaviManager.getInstance().getMap().setFollowMode(true);
			NaviManager.getInstance().getMapInfo().updateCarPosition(true, false);
		}
	}
	
	private static void refreshMapView() {
		// With no map yet, state changes skip the refresh entirely.
		if(NaviManager.getInstance().getMap()==null)
		{
			return;
		}
		try {
			// At a degree of exactly 90.0 nothing is changed, which covers the navigation branches
			// that force 90.
			if(NaviManager.getInstance().getMap().getController().getDegree()==90.0F)
			{
				return;
			}
			// Navi mode should be on only while isNaviActive is true and the map controller
			// reports a calculation in progress.
			boolean needLoc = MapNaviState.isNaviActive() && NaviManager.getInstance().getMapController().isCalculating();
			// The degree is truncated to int for resetOverlookAngle, e.g. 45.7 becomes 45.
			int gridsize = (int)NaviManager.getInstance().getMap().getController().getDegree();
			// When the map controller's naviMode already equals the target, the mode is set again
			// and the overlook angle reset; otherwise only the mode is set.
			if(NaviManager.getInstance().getMap().getController().naviMode == needLoc)
			{
				HelloMap.getInstance().getController().setNaviMode(needLoc);
				NaviManager.getInstance().getMap().getController().resetOverlookAngle(gridsize);
			}
			else
			{
				HelloMap.getInstance().getController().setNaviMode(needLoc);
			}
		} catch (Exception e) {
			// Any exception from the map is printed and swallowed, so callers that change mState
			// never fail because of a refresh.
			e.printStackTrace();
		}
	}
	
	public static boolean isNaviActive() {
		long state = getState();
		// True if any of bits 4, 8, 7, 10, 29 or 30 is set; e.g. STATE_BIT_1 | STATE_BIT_8 counts
		// as active, while STATE_BIT_0 | STATE_BIT_1 does not.
		return state != STATE_BIT_0 &&
				( (state&STATE_BIT_4)>0 || (state&STATE_BIT_8)>0 || (state&STATE_BIT_7)>0
				||(state&STATE_BIT_10)>0 ||(state&STATE_BIT_29)>0||(state&STATE_BIT_30)>0);
	}
	
	//是否是空闲状态
	public static boolean isIdleState(){
		// Idle means none of bits 12, 14, 13, 21, 20, 22, 4, 7, 8, 9, 6, 10, 5, 2, 17 or 28 is
		// set, and bit 16 is either clear or the activity stack has no history. E.g. STATE_BIT_0 |
		// STATE_BIT_1 | STATE_GPS_OFF is idle, and STATE_BIT_16 with history present is not.
		long state = getState();
			if((state&STATE_BIT_12)<=0 && (state&STATE_BIT_14)<=0 && (state&STATE_BIT_13)<=0 ){
				if( (state&STATE_BIT_21)<=0 && (state&STATE_BIT_20)<=0 && (state&STATE_BIT_22)<=0 ){
					if( (state&STATE_BIT_4)<=0 && (state&STATE_BIT_7)<=0 && (state&STATE_BIT_8)<=0 && (state&STATE_BIT_9)<=0){
						if( (state&STATE_BIT_6)<=0 && (state&STATE_BIT_10)<=0  && (state&STATE_BIT_5)<=0 && (state&STATE_BIT_2)<=0){
							if( (state&STATE_BIT_16)<=0 || (!ActivityStack.getInstance().hasHistory()) ){
								if( (state&STATE_BIT_17)<=0 && (state&STATE_BIT_28)<=0 ){
									return true;
								}
							}
						}
					}
				}
			}
		return false;
	}
	
	public static boolean isRouteActive(){
		// True if bit 29, 30 or 18 is set, whatever other bits are present.
		long state = getState();
		return (state & STATE_BIT_29) != 0 || (state & STATE_BIT_30) != 0 || (state & STATE_BIT_18) != 0;
	}
}
