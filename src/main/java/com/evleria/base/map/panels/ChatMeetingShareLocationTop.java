/*
 * A top bar for meeting location sharing, with a back button to the chat screen, a destination
 * title, and a route button that plans navigation to the meeting place. The route handler parses
 * the meeting place's coordinates into a PoiBase and sets it as the chat and map destination and
 * as AppState's end point, with the anchor point as the start. If the two points are within a
 * distance of 50, it shows a warning dialog. Otherwise it flags meeting navigation and calls
 * setRouteMath. setRouteMath sets the route type, loads the local meeting points into the
 * navigation interface and requests route-book data between AppState's start and end.
 */
package com.evleria.base.map.panels;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.MapNaviState;
import com.evleria.chat.activity.Chat_MainActivity;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.pubobj.PoiBase;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.CustomToast;

import java.util.ArrayList;

import unnamed.ActivityStack;
import unnamed.AppState;
import unnamed.ChatFragment;
import unnamed.RequestParams;

public class ChatMeetingShareLocationTop extends LinearLayout{
	private Activity activity = null;
	private LinearLayout backButton = null;
	private LinearLayout routeButton = null;
	private TextView titleView = null;
	private RelativeLayout rootLayout = null;
	/**
	 * Both are -1 until setRouteMath first runs. That method moves the old routeType into
	 * lastRouteType before storing the new one.
	 */
	private int routeType = -1;
	private int lastRouteType = -1;
	private boolean routing = false;
	private EnaviAplication app = null;
	
	public ChatMeetingShareLocationTop(Context context) {
		super(context);
		activity = NaviManager.getInstance().getMapActivity(); 
		app = NaviManager.getInstance().getMapActivity().m_App;
		
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.TOP);
		rootLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.chat_meeting_share_location_top, null);
		titleView = (TextView) rootLayout.findViewById(R.id.bustitleName);
		backButton = (LinearLayout) rootLayout.findViewById(R.id.backbtn_top);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviManager.getInstance().getMapActivity().sendPanelMessage(3);
				
				Intent intent = new Intent(NaviManager.getInstance().getMapActivity(),Chat_MainActivity.class);
				// Only when a chat is open does the intent get the CHAT_ACTION action and a bundle
				// holding the current chat's type, title and chatJid. isShowTop is added only for
				// chat type 2. Otherwise the chat activity starts with no extras.
				if(NaviManager.getInstance().getChatController().isInChat()){
					Bundle bundle = new Bundle();
					bundle.putInt("id_pagetype", 3);
					ChatFragment chatFragment = 
							(ChatFragment) NaviManager.getInstance().getChatController().getCurrentChat();
					if(chatFragment.getChatType() == 2){
						bundle.putBoolean("isShowTop", true);
					}
					bundle.putInt("chatType", chatFragment.getChatType());
					bundle.putString("pagetitle_params", chatFragment.getTitle());
					bundle.putString("CHATTO", chatFragment.chatJid);
					intent.putExtra("CHAT_ACTION__PARAMS", bundle);
					intent.setAction("CHAT_ACTION");
				}
				NaviManager.getInstance().getMapActivity().startActivityForResult(intent, 0);
				// After the chat screen is started, the map state flag is cleared, the activity
				// stack is reset and friend tracking is stopped.
				MapNaviState.clearState(16777216L);
				ActivityStack.getInstance().reset();
				NaviManager.getInstance().getMapActivity().stopFriendTracking();
			}
		});
		
		routeButton = (LinearLayout)rootLayout.findViewById(R.id.routebook_right);
		routeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				// With no meeting place, nothing happens. If the place's x is null or "--", only a
				// "place not set" toast is shown.
				if(NaviManager.getInstance().getMapActivity().getMeetingPlace() == null) {
					return;
				}
				if(NaviManager.getInstance().getMapActivity().getMeetingPlace().x == null
						|| NaviManager.getInstance().getMapActivity().getMeetingPlace().x.equals("--")) {
		  			CustomToast.makeToast(Chat_MainActivity.sInstance, "未设置地点", 0).show();
		  			return;
		  		}
				NaviManager.getInstance().getMapActivity().sendPanelMessage(3);
				// The place's x and y are strings, parsed with Integer.parseInt into the PoiBase's
				// integer coordinates.
				PoiBase lastPoi = new PoiBase(
						NaviManager.getInstance().getMapActivity().getMeetingPlace().name,
						null, 
						Integer.parseInt(NaviManager.getInstance().getMapActivity().getMeetingPlace().x),
						Integer.parseInt(NaviManager.getInstance().getMapActivity().getMeetingPlace().y));
				Chat_MainActivity.sInstance.setDestination(lastPoi);
				PoiBase dest = Chat_MainActivity.sInstance.getDestination();
				NaviManager.getInstance().getMapController().setEndFromPoi(dest);
				GemoPoint curpoint = NaviManager.getInstance().getMapController().getAnchorPoint();
				// Without an anchor point, AppState.searchPoi keeps whatever value it already had.
				if (curpoint != null){
					AppState.searchPoi = new PoiBase("", "", curpoint.x, curpoint.y);
		  			AppState.searchPoi.name = "当前位置点";
				}
	            AppState.destPoi = dest;
				AppState.destPoi.name = NaviManager.getInstance().getMapActivity().getMeetingPlace().name;
				
				AppState.viaPoi = null;
                GemoPoint gemoPoint = NaviManager.getInstance().getMapController().toGemoPoint(AppState.destPoi);
  			    gemoPoint.SetMapFlowSource(NaviManager.getInstance().getDataLoader().getFlowType(), NaviManager.getInstance().getDataLoader().getSourceEndType());
				double distance = GisToolSet.GetLonLatDist(curpoint, gemoPoint);
				// At a distance of 50 or less in GisToolSet's units, only the too-close dialog is
				// shown. A longer distance sets the navigation flags and computes route type 0.
				if(Math.abs(distance) <= 50.0) {
					ChatMeetingShareLocationTop.buildWarningDialog(NaviManager.getInstance().getMapActivity()).show();
				}else {
					NaviManager.getInstance().getMapController().setNaviRequested(true);
					Chat_MainActivity.sRouteOnline = true;
					NaviManager.getInstance().getMapController().setMeetingNavi(true);
					setRouteMath(activity, 0, false);
					RequestParams build = new RequestParams();
					build.append("");
					NaviManager.getInstance().reportEvent(2172006, build);
				}
            }
        });
		
		addView(rootLayout);
	}
	
	/**
	 * Builds the "start and end too close" dialog without showing it. Its OK and cancel handlers
	 * do nothing beyond the dialog's own behaviour.
	 */
	public static Dialog buildWarningDialog(final Activity cxt) {
		CustomAlertDialog alert = new CustomAlertDialog(cxt);
		alert.setTitle("导航提示");
		alert.setMessage("起点和终点距离太近，请重新设置！");
		alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
			}
		});
		return alert;
	}
	
	/**
	 * A null activity makes this a no-op. Otherwise the bar is made visible if it is not already.
	 */
	public void show2(Activity activity) {
		if (activity == null)
			return;
		if (getVisibility() != View.VISIBLE)
			setVisibility(View.VISIBLE);
	}

	/**
	 * Uses INVISIBLE, so the bar keeps its layout space while hidden.
	 */
	public void hide(Activity activity) {
		if (activity == null)
			return;
		if (getVisibility() == View.VISIBLE)
			setVisibility(View.INVISIBLE);
	}
	
	/**
	 * A null title leaves the previous text. Any other title is shown after the "目的地:"
	 * (destination) prefix.
	 */
	public void setTitle(String title){
		if(title!=null){
			titleView.setText("目的地:"+title);
		}
	}
	
	/**
	 * The activity argument shadows the field and is the one used to show the dialog below.
	 */
	public void setRouteMath(Activity activity, int uRouteType, boolean bforce) {
		lastRouteType = this.routeType;
		this.routeType = uRouteType;
		
		// Marks the route as not ready, then applies the new type to the map controller and the
		// navigation configuration before any path data is loaded.
		NaviManager.getInstance().getMapController().setRouteReady(false);
    	NaviManager.getInstance().getMapController().setRouteType(this.routeType);
  		NaviManager.getInstance().configureNavi(this.routeType);
        
        // 计算通用地点路径
        GemoPoint startPoint = NaviManager.getInstance().getMapController().toGemoPoint(AppState.searchPoi);
        GemoPoint endPoint   = NaviManager.getInstance().getMapController().toGemoPoint(AppState.destPoi);
        ArrayList<PoiBase> listLocalMeetPoint = NaviManager.getInstance().getMapController().getPoiLists(true);
		
        // With no local meeting-point list, all path data is deleted. Otherwise each index i gets
        // a load call, with null for a missing point or one with a non-positive coordinate, so
        // indices stay aligned with the list. A point whose conversion yields null gets no call at
        // its index.
        if(null == listLocalMeetPoint) {
        	NaviManager.getInstance().getNaviInterface().VNInterfaceDeleteAllPathData();
        } else {
        	for(int i = 0 ; i < listLocalMeetPoint.size(); i++) {
    			PoiBase checkInPoint = listLocalMeetPoint.get(i);
    			if(null != checkInPoint && (checkInPoint.x> 0 && checkInPoint.y > 0)) {
    				GemoPoint gemoPoint = NaviManager.getInstance().getMapController().toGemoPoint(checkInPoint);
    				if(null != gemoPoint)
    					NaviManager.getInstance().getNaviInterface().VNInterfaceLoadPathData(gemoPoint, i);
    			} else {
    				NaviManager.getInstance().getNaviInterface().VNInterfaceLoadPathData(null, i);
    			}
    		}
        }
  		
        MapNaviState.addState(32);
		activity.showDialog(1289);
		NaviManager.getInstance().getMapActivity().sendPanelMessage(8);
        NaviManager.getInstance().setLastPoi((PoiBase)null);
        // Route-book loading comes last, after the path data and the map state flag are set. Its
        // first argument matches the state flag added above.
        NaviManager.getInstance().getNaviInterface().VNInterfaceLoadRouteBookData(32, startPoint, endPoint);
    }
	
}
