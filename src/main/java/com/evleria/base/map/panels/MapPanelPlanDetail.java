/*
 * Hosts the route-planning result screen: a title bar with car, bus and walk mode buttons plus
 * back and list buttons, and below it one of three child panels chosen by the map controller's
 * plan mode (0 car route book, 1 bus plan, 2 walk navigation). A mode button either reuses an
 * existing result or starts a new plan. Car and walk planning load each waypoint into the
 * navigation interface and then start the native route load. Bus planning runs a BusQueryThread,
 * behind a fee check when the version string is "201". Replies and errors return through
 * PlanHandler, which shares listMode, requestType and busPlanTask with the click handlers;
 * showCurrentPlan reads the mode from the controller, so setPlanMode must come first.
 */
package com.evleria.base.map.panels;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.ActivityHandler;
import com.evleria.base.EnaviAplication;
import com.evleria.base.FeatureFlags;
import com.evleria.base.map.MapNaviState;
import com.evleria.bus.BusQueryThread;
import com.evleria.fee.BuyActivity;
import com.evleria.fee.BuyForGnetActivity;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.routebook.RouteBookInfo;
import com.evleria.pubobj.PoiBase;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.CustomToast;

import java.util.ArrayList;

import unnamed.ActivityStack;
import unnamed.CommonDialogs;
import unnamed.AppState;
import unnamed.RequestParams;
import unnamed.ReportExecutor;
import unnamed.WalkRouteManager;
import unnamed.ZoneKey;

/**
 * 路线规划详细结果输出模块
 *
 */
public class MapPanelPlanDetail extends LinearLayout{
	
	/**
	 * The three result panels are built once in the constructor and reused; showCurrentPlan
	 * detaches all of them and attaches only the one for the current mode below the title.
	 */
	MapPanelBusPlan busPlanView = null;
	MapPanelRouteBook routeBookView = null;
	MapPanelWalkNaviBtn walkNaviButton = null;
	
	/**
	 * titleView is inflated from ui_plan_title, holds every title widget looked up in the
	 * constructor, and is always the first child of this layout.
	 */
	View titleView = null;
	ImageView carButton = null;
	ImageView busButton = null;
	ImageView footButton = null;
	/**
	 * Only one arrow is visible at a time, marking the selected mode; showCurrentPlan sets all
	 * three together.
	 */
	ImageView carArrow = null;
	ImageView busArrow = null;
	ImageView footArrow = null;
	ImageButton leftButton = null;
	ImageButton rightButton = null;
	
	/**
	 * rightLayout is shown only in car mode while listMode is true; the bus and walk branches
	 * always hide it.
	 */
	LinearLayout rightLayout = null;
	LinearLayout topLayout = null;
	/**
	 * Cached copy of the controller's plan mode from the last showCurrentPlan call;
	 * handleActivityResult routes by it rather than asking the controller again.
	 */
	private int currentMode = 0;
	
	/**
	 * A PlanHandler bound to the map activity; it is passed to BusQueryThread and to the fee
	 * manager so their messages arrive in handleMsg below.
	 */
	Handler handler = null;
	
	EnaviAplication app = null;
	
	/**
	 * True while the route book is expanded to its list view; flipped by the right title button
	 * and mirrored from the route book through RouteBookListener.
	 */
	boolean listMode = false;
	
	/**
	 * Kind of the last plan started: startCarPlan sets 0, every bus query path sets 1,
	 * startWalkPlan sets 2. Message 3845 reads it to decide what to cancel.
	 */
	int requestType = 0;
	
	/** 公交查询线程 */
	private BusQueryThread busPlanTask;
	
	/**
	 * Non-static inner class, so each instance is tied to this panel; the route book reports its
	 * own list/map switches through it.
	 */
	public abstract class RouteBookListener
	{
		public abstract void onListModeChanged(boolean listMode);
	}


	public MapPanelPlanDetail(Context context) {
		super(context);
		// app is used only by PlanHandler's cancel case, to clear the destination and via points.
		app = (EnaviAplication)NaviManager.getInstance().getContext();
		titleView = LayoutInflater.from(context).inflate(R.layout.ui_plan_title, null);
		topLayout = (LinearLayout)titleView.findViewById(R.id.layout_top);
		carButton = (ImageView)titleView.findViewById(R.id.car_btn);
		busButton = (ImageView)titleView.findViewById(R.id.bus_btn);
		footButton = (ImageView)titleView.findViewById(R.id.foot_btn);
		carArrow = (ImageView)titleView.findViewById(R.id.btn_car_arrow);
		busArrow = (ImageView)titleView.findViewById(R.id.btn_bus_arrow);
		footArrow = (ImageView)titleView.findViewById(R.id.btn_foot_arrow);
		
		rightLayout = (LinearLayout)titleView.findViewById(R.id.ly_right);
		leftButton = (ImageButton)titleView.findViewById(R.id.title_left);
		rightButton = (ImageButton)titleView.findViewById(R.id.title_right);
		
		// Initial title state matches listMode being false: list icon shown, right-side layout
		// hidden.
		rightButton.setImageResource(R.drawable.ui_title_right_list_selector);
		rightLayout.setVisibility(View.INVISIBLE);
		
		busPlanView = new MapPanelBusPlan(context);
		
		// Mirrors the route book's list state into listMode and the title icon, like the right
		// button does but without reporting events or calling setPanelExpanded back.
		routeBookView = new MapPanelRouteBook(context, new RouteBookListener(){

			@Override
			public void onListModeChanged(boolean isListMode) {
				listMode = isListMode;
				if (listMode == true) {
					rightButton.setImageResource(R.drawable.ui_title_right_map_selector);
					rightLayout.setVisibility(View.VISIBLE);
				}
				else {
					rightLayout.setVisibility(View.INVISIBLE);
					rightButton.setImageResource(R.drawable.ui_title_right_list_selector);
				}
			}
			
		});
		
		walkNaviButton = new MapPanelWalkNaviBtn(context);
		
		leftButton.setImageResource(R.drawable.ui_title_left_selector);
		
		
		setOrientation(LinearLayout.VERTICAL);
		// The handler keeps whatever map activity NaviManager holds at construction time; every
		// dialog and activity launch in handleMsg goes through that instance.
		handler = new PlanHandler(NaviManager.getInstance().getMapActivity());
		addView(titleView);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		
		// Runs last because its listeners reference busPlanView, routeBookView and the title
		// widgets, which must already exist.
		setOnClick();
	}
	
	/**
	 * 刷新当前显示的各规划面板
	 */
	public void refreshPanels(int orientation){
		// 刷新路径描述内容的当前显示效果
		if (routeBookView != null){
			// Only a panel that is both visible and attached is refreshed; a detached panel is
			// refreshed anyway when showCurrentPlan attaches it again.
			if ((routeBookView.getVisibility() == View.VISIBLE)
					&& (routeBookView.getParent() != null)){
				routeBookView.refreshForOrientation(orientation);
			}
		}
		// 刷新公交规划面板的当前显示效果
		if (busPlanView != null){
			if ((busPlanView.getVisibility() == View.VISIBLE)
					&& (busPlanView.getParent() != null)){
				busPlanView.reset();
			}
		}
		// 刷新步行导航面板的当前显示效果
		if (walkNaviButton != null){
			if ((walkNaviButton.getVisibility() == View.VISIBLE)
					&& (walkNaviButton.getParent() != null)){
				walkNaviButton.updatePadding();
			}
		}
	}
	
	public void refreshBusPlan(){
		if (busPlanView != null){
			// Only saves the bus panel's current selection; it does not rebuild the list.
			busPlanView.saveSelection();
		}
	}   
	
	/**
	 * Called by the cancel case before showCurrentPlan: it resets the bus list and advances the
	 * route book to its next route.
	 */
	public void resetPlans() {
		if (busPlanView != null)
			busPlanView.reset();
		if (routeBookView != null)
			routeBookView.moveToNextRoute();
	}
	
	public void refreshIfNeeded(Activity	activity)
	{
		// The plan is shown only when none of the state bits 0x10, 0x80, 0x400 and 0x100 is set
		// and the controller is not planning. With positive masks, "<= 0L" here means the bit is
		// clear. Example: state 0x20 passes all four tests, while state 0x90 fails at 0x10.
		if(((MapNaviState.getState() & 0x10L) <= 0L) &&
				((MapNaviState.getState() & 0x80L) <= 0L) &&
				((MapNaviState.getState() & 0x400L) <= 0L) &&
				((MapNaviState.getState() & 0x100L) <= 0L) &&
				!NaviManager.getInstance().getMapController().isPlanning())
			showCurrentPlan();
	}
	
	public void showCurrentPlan()
	{
		// A mode other than 0, 1 or 2 updates currentMode but leaves the title and children
		// unchanged.
		currentMode = NaviManager.getInstance().getMapController().getPlanMode();
		if (currentMode == 0) {
			if (listMode)
				rightLayout.setVisibility(View.VISIBLE);
			else
				rightLayout.setVisibility(View.INVISIBLE);
			
			carArrow.setVisibility(View.VISIBLE);
			busArrow.setVisibility(View.INVISIBLE);
			footArrow.setVisibility(View.INVISIBLE);
			
			
			carButton.setImageResource(R.drawable.ui_map_panel_car_active);
			busButton.setImageResource(R.drawable.ui_map_panel_bus_normal);
			footButton.setImageResource(R.drawable.ui_map_panel_foot_normal);
			
			// All three panels are detached before one is added, because addView throws when the
			// child still has a parent; this also keeps only one panel below the title.
			if (routeBookView.getParent() != null)
				removeView(routeBookView);
			if (busPlanView.getParent() != null)
				removeView(busPlanView);
			if (walkNaviButton.getParent() != null)
				removeView(walkNaviButton);
			// The route book is prepared with the map activity before it is attached again.
			routeBookView.show(NaviManager.getInstance().getMapActivity());
			routeBookView.showRouteBook(NaviManager.getInstance().getMapActivity());
			addView(routeBookView);
		}
		else if (currentMode == 1) {
			rightLayout.setVisibility(View.INVISIBLE);
			
			carArrow.setVisibility(View.INVISIBLE);
			busArrow.setVisibility(View.VISIBLE);
			footArrow.setVisibility(View.INVISIBLE);
			
			carButton.setImageResource(R.drawable.ui_map_panel_car_normal);
			busButton.setImageResource(R.drawable.ui_map_panel_bus_active);
			footButton.setImageResource(R.drawable.ui_map_panel_foot_normal);
			
			if (routeBookView.getParent() != null)
				removeView(routeBookView);
			if (busPlanView.getParent() != null)
				removeView(busPlanView);
			if (walkNaviButton.getParent() != null)
				removeView(walkNaviButton);
			// The bus panel is prepared, its route list built and its view refreshed before it is
			// attached at full size.
			busPlanView.show4(NaviManager.getInstance().getMapActivity());
			busPlanView.buildRouteList();
			busPlanView.refreshView();
			addView(busPlanView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		}
		else if (currentMode == 2) {
			rightLayout.setVisibility(View.INVISIBLE);
			
			carArrow.setVisibility(View.INVISIBLE);
			busArrow.setVisibility(View.INVISIBLE);
			footArrow.setVisibility(View.VISIBLE);
			
			carButton.setImageResource(R.drawable.ui_map_panel_car_normal);
			busButton.setImageResource(R.drawable.ui_map_panel_bus_normal);
			footButton.setImageResource(R.drawable.ui_map_panel_foot_active);
			
			if (routeBookView.getParent() != null)
				removeView(routeBookView);
			if (busPlanView.getParent() != null)
				removeView(busPlanView);
			if (walkNaviButton.getParent() != null)
				removeView(walkNaviButton);
			walkNaviButton.show(NaviManager.getInstance().getMapActivity());
			addView(walkNaviButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		}
	}
	
	/** 处理换乘详情里面title的一些点击事件 */
	public void setOnClick(){
		//底层阻断上层的点击事件
		busPlanView.setOnClickListener(new OnClickListener(){public void onClick(View v) {}});
		topLayout.setOnClickListener(new OnClickListener(){public void onClick(View v) {}});
		
		leftButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Mirrors onKeyDown for modes 0 and 1, but in walk mode it also leaves the walk
				// result. 8388608L is bit 0x800000, and 262144L is bit 0x40000, the bit
				// startWalkPlan sets.
				if(NaviManager.getInstance().getMapController().getPlanMode()==0)
					routeBookView.onKeyDown(KeyEvent.KEYCODE_BACK, null);
				else if(NaviManager.getInstance().getMapController().getPlanMode()==1){
					MapNaviState.clearState(8388608L);
					busPlanView.onKeyDown(KeyEvent.KEYCODE_BACK, null);
				}
				else if(NaviManager.getInstance().getMapController().getPlanMode()==2){
					MapNaviState.clearState(262144L);
					NaviManager.getInstance().getMapInfo().clearWalkPath();
					// Both branches clear bit 0x20, send panel message 21 and call
					// setClearRoute(false). With activity history, the start and end POIs are also
					// copied into AppState before finishToBack.
					if(!ActivityStack.getInstance().hasHistory()){
						MapNaviState.clearState(32L);  
						NaviManager.getInstance().getMapActivity().sendPanelMessage(21);
						NaviManager.getInstance().getMapController().setClearRoute(false);
					}else{
						NaviManager.getInstance().getMapController().setClearRoute(false);
						MapNaviState.clearState(32L);
						NaviManager.getInstance().getMapActivity().sendPanelMessage(21);
						AppState.destPoi = NaviManager.getInstance().getMapController().getEndPoi();//保存起终点信息
						AppState.searchPoi = NaviManager.getInstance().getMapController().getStartPoi(); 
						NaviManager.getInstance().getMapActivity().finishToBack();
					}	
				}
			}
			
		});
		
		rightButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Entering list mode reports event 2160010 and zone (2,3); leaving it reports
				// 2160009 and zone (2,4). The route book is then expanded or collapsed to match.
				listMode = !listMode;
				if (listMode) {
					RequestParams acts = new RequestParams();
					acts.append("");
					NaviManager.getInstance().reportEvent(2160010, acts);//统计
					rightLayout.setVisibility(View.VISIBLE);
					rightButton.setImageResource(R.drawable.ui_title_right_map_selector);
					
					ZoneKey zoneKey = new ZoneKey(2, 3);
					ReportExecutor.getInstance().submit(zoneKey);
				} else {
					RequestParams acts = new RequestParams();
					acts.append("");
					NaviManager.getInstance().reportEvent(2160009, acts);//统计
					rightLayout.setVisibility(View.INVISIBLE);
					rightButton.setImageResource(R.drawable.ui_title_right_list_selector);
	
					ZoneKey	zoneKey = new ZoneKey(2, 4);
					ReportExecutor.getInstance().submit(zoneKey);
				}
				routeBookView.setPanelExpanded(listMode);
			}
		});
		//汽车
		carButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Each mode button first submits a ZoneKey(2, n): car 1, bus 2, walk 16.
				ZoneKey	zoneKey = new ZoneKey(2, 1);
				ReportExecutor.getInstance().submit(zoneKey);
				NaviManager.getInstance().getMapController().setPlanMode(0);
				
				// These points are compared below with the stored route book. Only an exact x and
				// y match of both ends, with a non-null route summary, reuses the book; any null
				// or difference falls through to startCarPlan.
				GemoPoint startPoint = NaviManager.getInstance().getMapController().getStartGemo();
				GemoPoint endPoint = NaviManager.getInstance().getMapController().getEndGemo();
				//获取汽车路线
				RouteBookInfo routeInfo = NaviManager.getInstance().getNaviInterface().VNIntefaceGetRouteBook();
				//起点和目的地没有变，并且已有路书，则不用重新规划
				if(routeInfo!=null&&routeInfo.m_RouteBookSum!=null&&startPoint!=null&&endPoint!=null&&
						startPoint.x==routeInfo.m_StartGemo.x&&startPoint.y==routeInfo.m_StartGemo.y&&
						endPoint.x==routeInfo.m_EndGemo.x&&endPoint.y==routeInfo.m_EndGemo.y){
						// On reuse, bit 0x40000 (262144) is dropped and bit 0x20 (32) is set if
						// missing.
						if((MapNaviState.getState()&0x40000L)>0L)
						{
							MapNaviState.clearState(262144L);						
						}
						// Only addState sits under this test; setValid, showCurrentPlan and
						// showRoutes on the following lines run on every reuse.
						if((MapNaviState.getState()&0x20L)==0L)
							MapNaviState.addState(32);
							NaviManager.getInstance().getMapController().setValid(true);
							showCurrentPlan();
							NaviManager.getInstance().getMapInfo().showRoutes();
						}
				else{
					startCarPlan(NaviManager.getInstance().getMapActivity());
				}
			}  
		});
		
		//公交
		busButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				ZoneKey zoneKey = new ZoneKey(2, 2);
				ReportExecutor.getInstance().submit(zoneKey);
				// With via points, the confirm dialog in mode 1 may be shown; its Continue button
				// calls startBusPlan. When requestRoutes() returns false, the existing bus plan is
				// shown in mode 1; when it returns true, a new query starts.
				if(NaviManager.getInstance().getMapController().hasAnySlot(true))//如果有途经点
				{
					if(NaviManager.getInstance().getMapController().needBusConfirm())
					{
						Dialog dialog = createConfirmDialog(NaviManager.getInstance().getMapActivity(),1);
						dialog.show();
					}
					else{
						if(!busPlanView.requestRoutes()){
							NaviManager.getInstance().getMapController().setPlanMode(1);
							showCurrentPlan();
						}else{
							NaviManager.getInstance().getMapController().setBusPlanReady(false);
	
							// For version "201", the fee manager receives this handler and code
							// 8208; PlanHandler's 8196 case carrying 8208 runs the same query as
							// the else branch.
							if(FeatureFlags.getVersionString().equals("201")){// 计费处理环节
								NaviManager.getInstance().getFeeManager().setHandler(handler);
								NaviManager.getInstance().getFeeManager().queryOrderIfEnabled((Context) NaviManager.getInstance().getMapActivity(), 8208);
							}else{
								NaviManager.getInstance().getMapActivity().showDialog(904);
								GemoPoint startPoint = NaviManager.getInstance().getMapController().getStartGemo();
								GemoPoint endPoint = NaviManager.getInstance().getMapController().getEndGemo();
								String url = ServerUrls.getInstance().getBusPlanEngineServer();
								requestType = 1;
								busPlanTask = new BusQueryThread(NaviManager.getInstance().getMapActivity(), handler, startPoint, endPoint, url);
								// When the thread reports itself invalid, error 83 is posted
								// instead; handleMsg case 3859 turns it into dialog 907.
								if(!busPlanTask.isValid())
									handler.sendMessage(handler.obtainMessage(3859, Integer.valueOf(83)));
								else
									busPlanTask.start();
							}
						}
					}
				} else {
					// Same flow as the via-point branch above, reached without a confirmation
					// dialog.
					if(!busPlanView.requestRoutes()){
						NaviManager.getInstance().getMapController().setPlanMode(1);
						showCurrentPlan();
					} else {
						NaviManager.getInstance().getMapController().setBusPlanReady(false);
						if(FeatureFlags.getVersionString().equals("201")){// 计费处理环节
							NaviManager.getInstance().getFeeManager().setHandler(handler);
							NaviManager.getInstance().getFeeManager().queryOrderIfEnabled((Context) NaviManager.getInstance().getMapActivity(), 8208);
						} else {
							NaviManager.getInstance().getMapActivity().showDialog(904);
							GemoPoint startPoint = NaviManager.getInstance().getMapController().getStartGemo();
							GemoPoint endPoint = NaviManager.getInstance().getMapController().getEndGemo();
							String url = ServerUrls.getInstance().getBusPlanEngineServer();
							
							busPlanTask = new BusQueryThread(NaviManager.getInstance().getMapActivity(), handler, startPoint, endPoint, url);
							requestType = 1;
							busPlanTask.start();
						}
					}
				}
			}
		});
		
		//步行
		footButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				ZoneKey zoneKey = new ZoneKey(2, 16);
				ReportExecutor.getInstance().submit(zoneKey);
				
				NaviManager.getInstance().getMapController().getStartGemo();
				NaviManager.getInstance().getMapController().getEndGemo();
				
				// Walking with via points may ask first (dialog mode 2); otherwise the walk plan
				// starts at once.
				if(NaviManager.getInstance().getMapController().hasAnySlot(true))
				{
					
					if(NaviManager.getInstance().getMapController().needWalkConfirm())
					{
						Dialog dialog = createConfirmDialog(NaviManager.getInstance().getMapActivity(),2);
						dialog.show();
					} else {
						startWalkPlan(NaviManager.getInstance().getMapActivity());
					}
				} else {
					startWalkPlan(NaviManager.getInstance().getMapActivity());
				}
			}			
		});
		
	}
	

	/**
	 * Starts a car plan. It sets requestType 0, configures the controller and navigation for mode
	 * 0, and saves the start and end POIs. Each waypoint is then loaded by index and reported as
	 * event 2000200. The walk bit is swapped for 0x20, dialog 1289 and panel message 8 are shown,
	 * and the route book load with 32 is issued last.
	 */
	private void startCarPlan(Activity activity)
	{
		requestType = 0;
		NaviManager.getInstance().getMapController().setEfficiencyOption(true);
		NaviManager.getInstance().getMapController().setRouteMode(0);
		NaviManager.getInstance().configureNavi(0);
		
		//保存起终点信息
		AppState.searchPoi = NaviManager.getInstance().getMapController().getStartPoi();
		AppState.destPoi = NaviManager.getInstance().getMapController().getEndPoi();
		
		//起终点
		GemoPoint startGemo = NaviManager.getInstance().getMapController().toGemoPoint(AppState.searchPoi);
		GemoPoint endGemo = NaviManager.getInstance().getMapController().toGemoPoint(AppState.destPoi);
		
		ArrayList<PoiBase> poiList = NaviManager.getInstance().getMapController().getPoiLists(true);
		if (poiList == null) {
			NaviManager.getInstance().getNaviInterface().VNInterfaceDeleteAllPathData();
		} else {
			//更新规划点
			int i = 0;
			for(i = 0; i < poiList.size(); i++){
				PoiBase poi = poiList.get(i);
				// A null slot, or one with x or y not positive, is reported with four empty
				// waypoint fields and loaded as null at its index. Example: [A, null, B] loads A
				// at 0, null at 1 and B at 2.
				if(poi==null||poi.x<=0||poi.y<=0)
				{
					//统计
					RequestParams acts = new RequestParams();
					// Field order: empty, start name, start x, start y, empty, destination name,
					// x, y, then "0", then empty plus the waypoint's name, x and y.
					acts.append("")
					.append(AppState.searchPoi.name).append(startGemo.x).append(startGemo.y)
					.append("").append(AppState.destPoi.name).append(endGemo.x).append(endGemo.y);
					acts.append("0");
					acts.append("").append("").append("").append("");
					NaviManager.getInstance().reportEvent(2000200, acts);//规划起终点信息统计
					
					NaviManager.getInstance().getNaviInterface().VNInterfaceLoadPathData(null, i);
					continue;
				}
				
				//统计
				RequestParams acts = new RequestParams();
				acts.append("")
				.append(AppState.searchPoi.name).append(startGemo.x).append(startGemo.y)
				.append("").append(AppState.destPoi.name).append(endGemo.x).append(endGemo.y);
				acts.append("0");
				acts.append("").append(poi.name).append(poi.x).append(poi.y);
				NaviManager.getInstance().reportEvent(2000200, acts);//规划起终点信息统计

				// When the conversion returns null, nothing is loaded at this index, unlike the
				// invalid-slot case above, which loads null explicitly.
				GemoPoint point = NaviManager.getInstance().getMapController().toGemoPoint(poi);
				if (point != null) {
					NaviManager.getInstance().getNaviInterface().VNInterfaceLoadPathData(point, i);
				}
			}
		}
		// 0x40000L and 262144L are the same bit, so this clears it only when it is set.
		if((MapNaviState.getState()&0x40000L)>0L)
			MapNaviState.clearState(262144L);						
		MapNaviState.addState(32);
		activity.showDialog(1289);
	    NaviManager.getInstance().getMapActivity().sendPanelMessage(8);
	    
	    NaviManager.getInstance().setLastPoi((PoiBase) null);
 		// The route book load is the final step, after the state bits, dialog and panel message
 		// are in place.
 		NaviManager.getInstance().getNaviInterface().
 	    							VNInterfaceLoadRouteBookData(32,
 	    									startGemo, endGemo);
	}
	
	
	/** 
	 * 处理返回键
	 */ 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key while this panel is visible is handled here. Modes 0 and 1 pass it to
		// their panel and consume it. Mode 2 clears bit 0x40000 and the walk path, then falls
		// through to the superclass, unlike the left button, which also leaves the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && getVisibility() == View.VISIBLE) {
			if(NaviManager.getInstance().getMapController().getPlanMode()==0) {
				routeBookView.onKeyDown(keyCode, event);
				return true;
			}
			else if(NaviManager.getInstance().getMapController().getPlanMode()==1){
				MapNaviState.clearState(8388608L);
				busPlanView.onKeyDown(keyCode, event);
				return true;
			}
			else if(NaviManager.getInstance().getMapController().getPlanMode()==2){
				MapNaviState.clearState(262144L);
				NaviManager.getInstance().getMapInfo().clearWalkPath();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/** show this panel */
	public void showPanel(Activity activity) {
		// A null activity makes both calls no-ops; hiding uses INVISIBLE, so the panel keeps its
		// layout space.
		if (activity != null && getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
		}
	}
	
	/** hide this panel */
	public void hidePanel(Activity activity) {
		if (activity != null && getVisibility() == View.VISIBLE) {
			setVisibility(View.INVISIBLE);    
		}
	}
	
	/**
	 * Mode 2 goes to the walk button; every other cached mode goes to the route book. Returns
	 * false when the target panel is null.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent intent){
		boolean result = false;
		
		if (currentMode == 2){
			if (walkNaviButton != null){
				result = walkNaviButton.handleActivityResult(requestCode, resultCode, intent);
			}
		}else{
			if (routeBookView != null){
				result = routeBookView.handleActivityResult(requestCode, resultCode, intent);
			}
		}
		
		return result;
	}
	
	/**
	 * Stores the activity in m_oAct, which every case uses for dialogs and launches. handleMsg
	 * returns true for every message, including unknown ones.
	 */
	class PlanHandler extends ActivityHandler {
		
		public PlanHandler(Activity activity) {
			m_oAct = activity;
		}
		
		@Override
		public boolean handleMsg(Message msg) {
			switch(msg.what){
			
			// Cancel: the destination and via points and dialogs 904 and 909 are cleared. For a
			// bus request the thread is cancelled and dropped. For a walk request the walk route
			// is cancelled and state set to 262144. A car request (0) needs no extra step. Then
			// the map and panels are refreshed.
			case 3845:  //取消规划
				
				app.clearDestPoint();
				app.clearViaPoint();
				m_oAct.removeDialog(904);
				m_oAct.removeDialog(909);
				if(requestType==1){
					NaviManager.getInstance().getMapController().setPlanMode(1);
					if (busPlanTask != null) {
						busPlanTask.cancel();
						busPlanTask = null;
					}
				}else if(requestType==2){
					NaviManager.getInstance().getMapController().setPlanMode(2);
					WalkRouteManager.getInstance().cancelCurrent();
					MapNaviState.setState(262144L);
					NaviManager.getInstance().getMapActivity().sendPanelMessage(20);
				}
				
				NaviManager.getInstance().getMapInfo().refresh();
				
				resetPlans();
				showCurrentPlan();
				break;
				
			// Error reporting: a String object is shown as a message dialog. Any other object is
			// parsed as an int, as sent via Integer.valueOf at the query sites, so other values
			// make parseInt throw.
			case 3859:
				m_oAct.removeDialog(909);
				m_oAct.removeDialog(904);
				if(msg.obj instanceof String)
				{
					m_oAct.removeDialog(3841);
					CommonDialogs.createMessageDialog(m_oAct, msg.obj
							.toString()).show();
					break;
				}
				switch(Integer.parseInt(msg.obj.toString())){
				// Each code is removed before it is shown, so Activity.showDialog rebuilds it
				// instead of reusing a cached instance. 82→906, 83→907, 84→908, 3841→904, and
				// 134217729 through 134217733 map to 911, 912, 910, 913 and 914.
				case 82:
					m_oAct.removeDialog(904);
					m_oAct.showDialog(906);
					break;

				case 83: 
					m_oAct.removeDialog(904);
					m_oAct.showDialog(907);
					break;
					
				case 84:
					m_oAct.removeDialog(904);
					m_oAct.showDialog(908);
					break;
					
				case 3841:
					m_oAct.removeDialog(904);
					m_oAct.showDialog(904);
					break;
					
				case 134217729:
					m_oAct.removeDialog(911);
					m_oAct.showDialog(911);
					break;
					
				case 134217730:
					m_oAct.removeDialog(912);
					m_oAct.showDialog(912);
					break;
					
				case 134217731:
					m_oAct.removeDialog(910);
					m_oAct.showDialog(910);
					break;
					
				case 134217732:
					m_oAct.removeDialog(913);
					m_oAct.showDialog(913);
					break;
					
				case 134217733:
					m_oAct.removeDialog(914);
					m_oAct.showDialog(914);
					break;
					
				default:
					break;
				}
				break;
				
			// Both codes replay the car button, which either reuses the current route book or
			// starts startCarPlan.
			case 3881:
			case 3882:  //进行车的规划
				
				carButton.performClick();
				break;
				
			case 8196:
				
				// msg.obj must be an Integer here; only 8208 triggers the bus query, and any other
				// value is ignored.
				switch ((Integer)msg.obj) {
				case 8208:   //进行公交规划
					
					m_oAct.showDialog(904);
					GemoPoint startPoint = NaviManager.getInstance().getMapController().getStartGemo();
					GemoPoint endPoint = NaviManager.getInstance().getMapController().getEndGemo();
					String url = ServerUrls.getInstance().getBusPlanEngineServer();
					requestType = 1;
					busPlanTask = new BusQueryThread(NaviManager.getInstance().getMapActivity(), handler, startPoint, endPoint, url);
					if(!busPlanTask.isValid())
						handler.sendMessage(handler.obtainMessage(3859, Integer.valueOf(83)));
					else
						busPlanTask.start();
					break;
					
				default:
					break;
				}
				break;
				
			case 8197:
				
				// With fee route "0" the bus query starts directly. Otherwise a purchase screen
				// opens: BuyActivity when HttpHelper.cxcc is "0", BuyForGnetActivity otherwise. It
				// gets CHECK_FEE and uses msg.obj, which must be an Integer, as its request code.
				if("0".equals(NaviManager.getInstance().getFeeHelper().getFeeBusRoute())){							
					m_oAct.showDialog(904);
					
					GemoPoint startPoint = NaviManager.getInstance().getMapController().getStartGemo();
					GemoPoint endPoint = NaviManager.getInstance().getMapController().getEndGemo();
					String url = ServerUrls.getInstance().getBusPlanEngineServer();
					requestType = 1;
					busPlanTask = new BusQueryThread(NaviManager.getInstance().getMapActivity(), handler, startPoint, endPoint, url);
					if(!busPlanTask.isValid())
						handler.sendMessage(handler.obtainMessage(3859, Integer.valueOf(83)));
					else
						busPlanTask.start();
				}else{
					Intent intent = new Intent();
					if( HttpHelper.cxcc.equals("0"))
						intent.setClass(m_oAct, BuyActivity.class);
					else
						intent.setClass(m_oAct, BuyForGnetActivity.class);
					intent.putExtra("CHECK_FEE", true);
					m_oAct.startActivityForResult(intent, (Integer)msg.obj);
				}
				break;
				
			case 8198:

				CustomToast.makeToast(m_oAct, "网络暂时无法连接，请稍后再试！", 0).show();
				break;
				
			default:
				break;
			}
			return true;
		}
	}
	
	/**
	 * Writes -1 straight into the route book's routeIndex field.
	 */
	public void clearRouteBookSelection(){
		if (routeBookView != null){
			routeBookView.routeIndex = -1;
		}
	}
	
	/**
	 * Mode 1 asks about bus planning and mode 2 about walking. Any other mode gives an empty
	 * message, and Continue then only dismisses.
	 */
	public Dialog createConfirmDialog(Activity activity,int mode){
		String message = "";
		final int type = mode;
		if(type==1){
			message = "公交规划不支持途经点,继续将取消途经点使用起终点进行规划,是否继续公交规划?";
		}else if(type==2){
			message = "步行规划不支持途经点,继续将取消途经点使用起终点进行规划,是否继续步行规划?";
		}
		
		CustomAlertDialog alert = new CustomAlertDialog(activity);
		alert.setTitle("提示");
		alert.setMessage(message);
		alert.setPositiveButton("继续", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The plan starts before the dialog is dismissed; Cancel and the cancel listener
				// start nothing.
				if(type==1){
					startBusPlan();
				}else if(type==2){
					startWalkPlan(NaviManager.getInstance().getMapActivity());
				}
				dialog.dismiss();
			}
		});
		alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}

		});
		alert.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface dialog) {
			}
		});
		alert.setOnKeyListener(new DialogInterface.OnKeyListener(){//屏蔽搜索键和菜单键
			public boolean onKey(final DialogInterface dialog, int keyCode,KeyEvent event) 
			{ 
				// Consuming search and menu keys keeps them from reaching the activity while the
				// dialog is open.
				if(keyCode == android.view.KeyEvent.KEYCODE_SEARCH ||
						keyCode == android.view.KeyEvent.KEYCODE_MENU)
				{ 
					return true; 
				} 
				else 
				{ 
					return false; 
				} 
			}
		});
		return alert;
	}
	
	/**
	 * Walk counterpart of startCarPlan. It also turns car planning off and sets mode 2 up front
	 * with requestType 2. Waypoints are loaded and reported the same way, bit 0x20 is swapped for
	 * 0x40000, and the walk data load with 262144 comes last.
	 */
	private void startWalkPlan(Activity activity){
		NaviManager.getInstance().getMapController().setCarPlanActive(false);
		requestType = 2;

		NaviManager.getInstance().getMapController().setPlanMode(2);
		
		AppState.searchPoi = NaviManager.getInstance().getMapController().getStartPoi();
		AppState.destPoi = NaviManager.getInstance().getMapController().getEndPoi(); 
		//起终点
		GemoPoint startGemo = NaviManager.getInstance().getMapController().toGemoPoint(AppState.searchPoi);
		GemoPoint endGemo = NaviManager.getInstance().getMapController().toGemoPoint(AppState.destPoi);
		
		ArrayList<PoiBase> poiList = NaviManager.getInstance().getMapController().getPoiLists(true);
		if (poiList == null) {
			NaviManager.getInstance().getNaviInterface().VNInterfaceDeleteAllPathData();
		} else {
			//更新规划点
			int i = 0; 
			for(i = 0; i < poiList.size(); i++){
				PoiBase poi = poiList.get(i);
				if(poi==null||poi.x<=0||poi.y<=0){
					
					//统计
					RequestParams acts = new RequestParams();
					acts.append("")
					.append(AppState.searchPoi.name).append(startGemo.x).append(startGemo.y)
					.append("").append(AppState.destPoi.name).append(endGemo.x).append(endGemo.y);
					acts.append("0");
					acts.append("").append("").append("").append("");
					NaviManager.getInstance().reportEvent(2000200, acts);//规划起终点信息统计
					
					NaviManager.getInstance().getNaviInterface().VNInterfaceLoadPathData(null, i);
					continue;
				}
				
				//统计
				RequestParams acts = new RequestParams();
				acts.append("")
				.append(AppState.searchPoi.name).append(startGemo.x).append(startGemo.y)
				.append("").append(AppState.destPoi.name).append(endGemo.x).append(endGemo.y);
				acts.append("0");
				acts.append("").append(poi.name).append(poi.x).append(poi.y);
				NaviManager.getInstance().reportEvent(2000200, acts);//规划起终点信息统计
				
				GemoPoint point = NaviManager.getInstance().getMapController().toGemoPoint(poi);
				if (point != null) {
					NaviManager.getInstance().getNaviInterface().VNInterfaceLoadPathData(point, i);
				}
		   }
		}
		if((MapNaviState.getState()&0x20L)>0L)
			MapNaviState.clearState(32L);						
		MapNaviState.addState(262144);
		activity.showDialog(1289);
	    NaviManager.getInstance().getMapActivity().sendPanelMessage(8);
		NaviManager.getInstance().setLastPoi((PoiBase) null);
		NaviManager.getInstance().getNaviInterface().VNInterfaceLoadWalkData(startGemo, endGemo, 262144);
	}
	/*
	 * 确认对话框中继续公交规划
	 */
	private void startBusPlan(){
		// Marked not ready before requestRoutes decides, so both outcomes start with the flag
		// cleared; the button paths clear it only before a new query.
		NaviManager.getInstance().getMapController().setBusPlanReady(false);
		if(!busPlanView.requestRoutes()){
			NaviManager.getInstance().getMapController().setPlanMode(1);
			showCurrentPlan();
		}else{
			if(FeatureFlags.getVersionString().equals("201")){// 计费处理环节
				NaviManager.getInstance().getFeeManager().setHandler(handler);
				NaviManager.getInstance().getFeeManager().queryOrderIfEnabled((Context) NaviManager.getInstance().getMapActivity(), 8208);
			}else{
				NaviManager.getInstance().getMapActivity().showDialog(904);
				GemoPoint startPoint = NaviManager.getInstance().getMapController().getStartGemo();
				GemoPoint endPoint = NaviManager.getInstance().getMapController().getEndGemo();
				String url = ServerUrls.getInstance().getBusPlanEngineServer();
				
				requestType = 1;
				busPlanTask = new BusQueryThread(NaviManager.getInstance().getMapActivity(), handler, startPoint, endPoint, url);
				busPlanTask.start();
			}
		}
	}
}
