/*
 * A vertical title-bar panel shown over the map while the user picks a point. Its right button
 * turns the pending picked point into an action chosen by bit flags in the shared MapNaviState.
 * The constructor wires the back and confirm buttons, and updateRightButton, called from show,
 * sets the confirm button from those same flags and from whether AppState.tempPoi is set. A
 * confirm copies tempPoi into a new PoiBase, clears tempPoi and hands the copy to PickedPoint,
 * which tests flags in a fixed priority order, launches the matching activity, clears the flag it
 * served and usually finishes the map activity. Back presses go through onKeyDown, which either
 * returns to chat or reopens a result list chosen by the controller's planning mode.
 */
package com.evleria.base.map.panels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.base.FeatureFlags;
import com.evleria.base.map.MapActivity;
import com.evleria.base.map.MapNaviState;
import com.evleria.base.map.RouteMapState;
import com.evleria.chat.activity.Chat_MainActivity;
import com.evleria.enavi.Act.AroundActivity;
import com.evleria.enavi.Act.AroundList;
import com.evleria.enavi.Act.DestinationActivity;
import com.evleria.enavi.Act.MapsSearchPoilist;
import com.evleria.enavi.Act.NaviSearch;
import com.evleria.enavi.Act.PoiDetail;
import com.evleria.enavi.Act.PoiSubmitActivity;
import com.evleria.enavi.Act.RouteActivity;
import com.evleria.poi.onekey.ShortCutGenerateAct;
import com.evleria.pubobj.PoiBase;

import unnamed.ActivityStack;
import unnamed.AppState;
import unnamed.ChatFragment;
import unnamed.GroupMembersPage;
import unnamed.MeetingCreatePage;
import unnamed.SearchResult2;

public class MapPanelSetPoint extends LinearLayout 
{		
	/**
	 * Title text; setTitle puts a fixed label here when given null or empty text.
	 */
	private TextView titleView;
	/**
	 * Confirm button; updateRightButton resets its icon, visibility, clickability and focus each
	 * time show runs.
	 */
	ImageButton rightButton = null;
	ImageButton leftButton = null;
	/**
	 * Captured once when the panel is built. Only the deferred back handler in onKeyDown uses it;
	 * every other place fetches the map activity from NaviManager again at the moment it is
	 * needed.
	 */
	private MapActivity mapActivity = NaviManager.getInstance(). getMapActivity();
			
	
	public MapPanelSetPoint(Context context) 
	{
		super(context);
		setOrientation(LinearLayout.VERTICAL);		
		// Inflated with no parent, so the bar's own root layout params are not applied; addView
		// attaches it as the panel's only child at the end of the constructor.
		View titleBar = LayoutInflater.from(context).
								inflate(R.layout.ui_title, null);
		leftButton = (ImageButton)titleBar.findViewById(R.id.title_left);
		rightButton = (ImageButton) titleBar.findViewById(R.id.title_right);
		titleView = (TextView)titleBar.findViewById(R.id.title);
		leftButton.setImageResource(R.drawable.ui_title_btn_back);
		rightButton.setImageResource(R.drawable.ui_title_right_point);
		// The confirm button starts hidden, unclickable and unfocusable until updateRightButton
		// finds a pending point.
		rightButton.setVisibility(View.INVISIBLE);
		rightButton.setClickable(false);
		rightButton.setFocusable(false);
		leftButton.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				// Back discards any pending pick, so a later confirm cannot act on a stale point.
				AppState.tempPoi = null;				
				
				// With bit 0x8000 set, the panel's own onKeyDown handles back and reopens chat;
				// otherwise the map activity's back handling runs.
				if((MapNaviState.getState() & 0x8000L) > 0)
				{
					onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
				}
				else
				{
					NaviManager.getInstance().getMapActivity().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
				}
	
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				// Any of these six flags sends the pending point to PickedPoint. The list is the
				// first test in updateRightButton minus 0x2000000; with only that bit set, the
				// click reaches the final else below, which also calls PickedPoint.
				if( (MapNaviState.getState() & 0x4000L) > 0 ||
					(MapNaviState.getState() & 0x8000L) > 0 ||
					(MapNaviState.getState() & 0x100000L) > 0 ||
					(MapNaviState.getState() & 0x200000L) > 0 ||
					(MapNaviState.getState() & 0x1000L) > 0 ||
					(MapNaviState.getState() & 0x2000L) > 0 )
				{
					// Nothing is picked yet; updateRightButton normally keeps the button hidden in
					// this case.
					if( AppState.tempPoi == null )
						return;
					
					PoiBase pb = new PoiBase(AppState.tempPoi.name,
							AppState.tempPoi.address,
							AppState.tempPoi.tel,
							AppState.tempPoi.x,
							AppState.tempPoi.y,
							AppState.tempPoi.id);
					// Cleared before dispatch, so each pick is consumed once even if PickedPoint
					// leaves this panel on screen.
					AppState.tempPoi = null;
					
					PickedPoint(pb);
					
				}
				else if( (RouteMapState.getFlags() & 4) > 0 )
				{
					if( NaviManager.getInstance().getMapController().getPlanningMode() == -1 )
					{
						NaviManager.getInstance().getMapActivity().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);					
					}
					else if(NaviManager.getInstance().getMapController().getPlanningMode() == 3)
					{
						NaviManager.getInstance().getMapActivity().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
					}
					else if(NaviManager.getInstance().getMapController().getPlanningMode() == 1)
					{
						Intent intent = new Intent();
						intent.setClass(NaviManager.getInstance().getMapActivity(), MapsSearchPoilist.class);
						
				    	intent.putExtra("entry", "SearchPoi");
				    	intent.putExtra("PoiListType", 0);
				    	intent.putExtra("PoiListEntry", 1);
						intent.putExtra("pois", NaviManager.getInstance().getMapController().getSelectedPois());
						
						// Selected POIs are preferred as the search result; when the controller
						// returns none, the whole POI collection goes under the same searchresult
						// key instead.
						SearchResult2 result = new SearchResult2();
						result.poiList = NaviManager.getInstance().getMapController().getSelectedPois();
						if(result.poiList != null)
						intent.putExtra("searchresult", result);
						else 
						intent.putExtra("searchresult", NaviManager.getInstance().getMapController().getPoiCollection());
						
						intent.putExtra("intent", 265);
						
						NaviManager.getInstance().getMapActivity().startActivity(intent);
					}
					else if(NaviManager.getInstance().getMapController().getPlanningMode() == 2)
					{						
						Intent intent = new Intent();
						intent.setClass(NaviManager.getInstance().getMapActivity(), AroundList.class);
						
				    	intent.putExtra("entry", "SearchPoi");
				    	intent.putExtra("PoiListType", 0);
				    	intent.putExtra("PoiListEntry", 2);
				    	intent.putExtra("searchresult", NaviManager.getInstance().getMapController().getPoiCollection());
				    	intent.putExtra("AroundSearchData", NaviManager.getInstance().getMapController().getRouteOverlay());
				    	intent.putExtra("intent", 265);
				    	
						NaviManager.getInstance().getMapActivity().startActivity(intent);
					}
				}
				else if( (MapNaviState.getState() & 0x20000L) > 0 )
				{
					leftButton.performClick();
				}
				else 
				{					
					if( AppState.tempPoi == null )
						return;
					
					PoiBase pb = new PoiBase(AppState.tempPoi.name,
							AppState.tempPoi.address,
							AppState.tempPoi.tel,
							AppState.tempPoi.x,
							AppState.tempPoi.y,
							AppState.tempPoi.id);
					AppState.tempPoi = null;
					
					PickedPoint(pb);
				}
			}
		});
		titleView.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View view) 
			{
			}
		});		
		// Returning true marks every touch on the title bar as handled.
		titleBar.setOnTouchListener(new View.OnTouchListener() 
		{		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});		
		addView(titleBar);
	}

	/**
	 * Stores the start point, opens RouteActivity for a result with isMyPos false, then masks off
	 * bit 0x1000 so the start-pick state ends.
	 */
	public void setStartPoint(PoiBase poi){
		AppState.startPoi = poi;
		Intent intent=new Intent();
		Bundle b=new Bundle();
		b.putBoolean("isMyPos", false);
		intent.putExtras(b);
		intent.setClass(NaviManager.getInstance().getMapActivity(), RouteActivity.class);
		NaviManager.getInstance().getMapActivity().startActivityForResult(intent, 0);
		if((MapNaviState.getState() & 0x1000L) > 0)
			MapNaviState.setState(MapNaviState.getState() & ~ 0x1000L);
	}

	/**
	 * Same as setStartPoint but stores AppState.viaPoi and masks off bit 0x2000.
	 */
	public void setViaPoint(PoiBase poi){
		AppState.viaPoi = poi;
		Intent intent=new Intent();
		Bundle b=new Bundle();
		b.putBoolean("isMyPos", false);
		intent.putExtras(b);
		intent.setClass(NaviManager.getInstance().getMapActivity(), RouteActivity.class);
		
		NaviManager.getInstance().getMapActivity().startActivityForResult(intent, 0);
		if((MapNaviState.getState() & 0x2000L) > 0)
			MapNaviState.setState(MapNaviState.getState() & ~ 0x2000L);
	}
	
	/**
	 * Stores the destination and opens RouteActivity, then finishes the map activity itself before
	 * masking off bit 0x4000. finish only schedules the close, so the flag change and the caller's
	 * later steps still run.
	 */
	public void setDestPoint(PoiBase poi){
		AppState.destPoi=poi;
		Intent intent=new Intent();
		Bundle b=new Bundle();
		b.putBoolean("isMyPos", false);
		intent.putExtras(b);
		intent.setClass(NaviManager.getInstance().getMapActivity(), RouteActivity.class);
		
		NaviManager.getInstance().getMapActivity().startActivityForResult(intent, 0);
		NaviManager.getInstance().getMapActivity().finish();
		if((MapNaviState.getState() & 0x4000L) > 0)
			MapNaviState.setState(MapNaviState.getState() & ~ 0x4000L);
			

	}
	
	/**
	 * Sends the point to chat as a serialized poi extra, then masks off bit 0x8000 and calls
	 * refreshFlags after the flag change.
	 */
	public void sendPosToChat(PoiBase poi){
		Intent intent = new Intent();
		Bundle b=new Bundle();
		b.putSerializable("poi", poi);
		intent.putExtras(b);
		intent.setClass(NaviManager.getInstance().getMapActivity(), Chat_MainActivity.class);
		NaviManager.getInstance().getMapActivity().startActivityForResult(intent, 0);
		
		MapNaviState.setState(MapNaviState.getState() & ~ 0x8000L);
		NaviManager.getInstance().getMapActivity().refreshFlags();
	}
	
	/**
	 * Dispatches a picked point on the first matching flag, in this order: 0x1000, 0x4000, 0x2000,
	 * 0x8000, 0x100000, 0x400000, 0x200000, 0x2000000. With none set it opens the detail page for
	 * AppState.homePoi. For example, a state holding both 0x4000 and 0x8000 takes only the 0x4000
	 * branch. Every path except the chat sendpos case then falls through to the last-POI record
	 * step at the end.
	 */
	public void PickedPoint(PoiBase pb)
	{
		// =====从地图点选地点==========从地图点选地点=====
		if( (MapNaviState.getState() & 0x1000L) > 0 )
		{
			// The name is overwritten with a fixed label before the point is stored as the start.
			pb.name = "地图点选地点";
			NaviManager.getInstance().getMapActivity().sendPanelMessage(8);
			
			setStartPoint(pb);
			// After the start is stored, the loader's route settings are updated and the point,
			// converted by toGemoPoint, is tagged with the loader's flow type and start source
			// type. The destination and via branches repeat this with their own arguments and
			// source types.
			NaviManager.getInstance().getDataLoader().setRoute(1, 1, 400005);
			
			NaviManager.getInstance().getMapController().toGemoPoint(pb).SetMapFlowSource(
					NaviManager.getInstance().getDataLoader().getFlowType(),
					NaviManager.getInstance().getDataLoader().getSourceStartType());
			
			// RouteActivity was already launched by setStartPoint, so finishing here leaves the
			// route screen in place of the map.
			NaviManager.getInstance().getMapActivity().finish();

		}
		
		// =====从地图点选地点==========从地图点选地点=====
		else if( (MapNaviState.getState() & 0x4000L) > 0 )
		{
			pb.name = "地图点选地点";
			
			// ====来自地图搜索地点=====
			if( NaviManager.getInstance().getMapController().getLastQuery().equals("NaviSearch"))
			{
				if(pb != null)
				{
					NaviManager.getInstance().getMapActivity().sendPanelMessage(8);
					startPoiFlow(pb);
				}
			}
			// ====来自路线规划目的地=====
			else if( NaviManager.getInstance().getMapController().getLastQuery().equals("RouteActivity"))
			{
				NaviManager.getInstance().getMapActivity().sendPanelMessage(8);
				setDestPoint(pb);
			}
		
			// Runs whether or not a query matched, after any screen above has been launched.
			EnaviAplication enaviApp = (EnaviAplication)NaviManager.getInstance().getContext().getApplicationContext();
			enaviApp.clearDestPoint();
			enaviApp.clearViaPoint();
			
			NaviManager.getInstance().getDataLoader().setRoute(2, 2, 400005);
			
			NaviManager.getInstance().getMapController().toGemoPoint(pb).SetMapFlowSource(
					NaviManager.getInstance().getDataLoader().getFlowType(),
					NaviManager.getInstance().getDataLoader().getSourceEndType());		
		}
		
		else if( (MapNaviState.getState() & 0x2000L) > 0 )
		{
			pb.name = "地图点选途经点";
			setViaPoint(pb);
			NaviManager.getInstance().getDataLoader().setRoute(3, 3, 400005);
			
			NaviManager.getInstance().getMapController().toGemoPoint(pb).SetMapFlowSource(
					NaviManager.getInstance().getDataLoader().getFlowType(),
					NaviManager.getInstance().getDataLoader().getSourceViaType());
			NaviManager.getInstance().getMapActivity().finish();
		}
		
		else if( (MapNaviState.getState() & 0x8000L) > 0 )
		{	
			// Only the sendpos query passes the point to chat. Every other query, setdest
			// included, falls through and reopens chat without the point.
			if( NaviManager.getInstance().getMapController().getLastQuery().equals("ConversationAct.action=sendpos"))
			{
				sendPosToChat(pb);
				// Returning here skips the last-POI record step at the end of the method.
				return;
			}
			else if( NaviManager.getInstance().getMapController().getLastQuery().equals("ConversationAct.action=setdest"))
			{
				
			}	
			
			Intent intent = new Intent(NaviManager.getInstance().getMapActivity(), Chat_MainActivity.class);
			// In chat mode the intent carries the current ChatFragment's type, title and chat id
			// under the CHAT_ACTION action, and chat type 2 also adds isShowTop. The current
			// target must then be a ChatFragment, or the cast throws.
			if( NaviManager.getInstance().getChatController().isChatMode() )
			{
				Bundle bundle = new Bundle();
				bundle.putInt("id_pagetype", 3);
				
				ChatFragment fc = (ChatFragment)(NaviManager.getInstance().getChatController().getCurrentTarget());
				if( fc.getChatType() == 2 )
				{
					bundle.putBoolean("isShowTop", true	);
				}

				bundle.putInt("chatType", fc.getChatType());
				bundle.putString("pagetitle_params", fc.getTitle() );
				bundle.putString("CHATTO", fc.chatJid);
				
				intent.putExtra("CHAT_ACTION__PARAMS", bundle);
				intent.setAction("CHAT_ACTION");			
			}	
			else
			{	
				// Outside chat mode the action depends on the target page type; any other target
				// gets a plain intent with no action.
				if( NaviManager.getInstance().getChatController().getCurrentTarget() instanceof GroupMembersPage )
				{
					intent = new Intent(NaviManager.getInstance().getMapActivity(), Chat_MainActivity.class);
					intent.setAction("GROUP_SETPOI_ACTION_PARAMS");
				}
				else if( NaviManager.getInstance().getChatController().getCurrentTarget() instanceof MeetingCreatePage )
				{
					intent = new Intent(NaviManager.getInstance().getMapActivity(), Chat_MainActivity.class);
					intent.setAction("CHAT_CREAT_MEETING_ACTION");
				}
			}
			
			NaviManager.getInstance().getMapActivity().startActivityForResult(intent, 0);
			
			// The whole current state value is passed to clearState, where other branches mask off
			// a single bit.
			MapNaviState.clearState(MapNaviState.getState());
			NaviManager.getInstance().getMapActivity().refreshFlags();
			NaviManager.getInstance().getMapActivity().finish();
		}
		
		// 地图一键
		else if( (MapNaviState.getState() & 0x100000L) > 0 )
		{
			Intent intent = new Intent();
			Bundle bundle=new Bundle();
	        bundle.putSerializable("onekeypoi", pb);	
	        intent.putExtras(bundle);
	        intent.setClass(NaviManager.getInstance().getMapActivity(), ShortCutGenerateAct.class);		        	
	    	NaviManager.getInstance().getMapActivity().startActivityForResult(intent, 0);
	    	MapNaviState.setState(MapNaviState.getState() & ~0x100000L);
	    	NaviManager.getInstance().getMapActivity().finish();
		}
		
		// 地图周边
		else if( (MapNaviState.getState() & 0x400000L) > 0 )
		{
			Intent intent = new Intent();
			Bundle bundle=new Bundle();
	        bundle.putSerializable("aroundpoi", pb);	
	        intent.putExtras(bundle);
	        intent.setClass(NaviManager.getInstance().getMapActivity(), AroundActivity.class);		        	
	    	NaviManager.getInstance().getMapActivity().startActivityForResult(intent, 0);
	    	MapNaviState.setState(MapNaviState.getState() & ~0x400000L);
	    	NaviManager.getInstance().getMapActivity().finish();
		}
		
		else if( (MapNaviState.getState() & 0x200000L) > 0 )
		{
			// Relabels the point and opens PoiSubmitActivity with submit type 1, then masks off
			// 0x200000.
			pb.name = "地图点选地点";
			NaviManager.getInstance().getMapActivity().sendPanelMessage(8);
			Intent intent = new Intent();
			Bundle bundle=new Bundle();
			bundle.putInt("POISUBMIT_TYPE", 1);
	        bundle.putSerializable("submitPoi", pb);	
	        intent.putExtras(bundle);
	        intent.setClass(NaviManager.getInstance().getMapActivity(), PoiSubmitActivity.class);		        	
	    	NaviManager.getInstance().getMapActivity().startActivityForResult(intent, 0);
	    	
			if((MapNaviState.getState() & 0x200000L) > 0 )
				MapNaviState.setState(MapNaviState.getState() & ~ 0x200000L);	

			NaviManager.getInstance().getMapActivity().finish();
		}
		
		else if( (MapNaviState.getState() & 0x2000000L) > 0 )
		{
			Intent intent = new Intent();
			Bundle bundle=new Bundle();
	        bundle.putSerializable("destination", pb);	
	        intent.putExtras(bundle);
	        
	        // The last query picks the screen that receives the destination: NaviSearch,
	        // RouteActivity or DestinationActivity, each keyed by its own query string.
	        if( NaviManager.getInstance().getMapController().getLastQuery().equals("NaviSearchDestiNation"))
	        {
	        	intent.setClass(NaviManager.getInstance().getMapActivity(), NaviSearch.class);
	        }
	        else if( NaviManager.getInstance().getMapController().getLastQuery().equals("RouteActivityDestiNation"))
	        {
	        	intent.setClass(NaviManager.getInstance().getMapActivity(), RouteActivity.class);
	        }
	        else if(NaviManager.getInstance().getMapController().getLastQuery().equals("DestinationActivity"))
	        {
	        	intent.setClass(NaviManager.getInstance().getMapActivity(), DestinationActivity.class);
	        }

	    	NaviManager.getInstance().getMapActivity().startActivityForResult(intent, 0);
	    	MapNaviState.setState(MapNaviState.getState() & ~ 0x2000000L);
	    	NaviManager.getInstance().getMapActivity().finish();
		}
		else
		{
			// The picked pb is not passed on here. The detail page shows AppState.homePoi, which
			// the step below may have set during an earlier pick.
			AppState.tempPoi = AppState.homePoi;
			Intent intent = new Intent(NaviManager.getInstance().getMapActivity(), PoiDetail.class);
			intent.putExtra("POI_INFO", AppState.tempPoi);
			intent.putExtra("entry", "BubbleDetail");
			NaviManager.getInstance().getMapActivity().startActivityForResult(intent, 0);
			NaviManager.getInstance().getDataLoader().setWeight(400005);
		}
		
		
		// When NaviManager holds a last POI, it becomes AppState.homePoi and is added to the app's
		// POI records without the flag the call passes as true.
		if( NaviManager.getInstance().getLastPoi() != null )
		{		
			AppState.homePoi = NaviManager.getInstance().getLastPoi();
			EnaviAplication enaviApp = (EnaviAplication)NaviManager.getInstance().getContext().getApplicationContext();
			enaviApp.addPoiRecord(AppState.homePoi, false);
		}
	}
	
	public void updateRightButton()
	{
		// Pick flags, here also including 0x2000000, show the point icon only while tempPoi is
		// set. Route flag 4 and bit 0x20000 always show the list icon. Bits 0x4000000 and
		// 0x8000000 only hide the button and leave its icon and clickability as they were. Any
		// other state uses the point icon, gated on tempPoi.
		if( (MapNaviState.getState() & 0x4000L) > 0 ||
				(MapNaviState.getState() & 0x8000L) > 0 ||
				(MapNaviState.getState() & 0x100000L) > 0 ||
				(MapNaviState.getState() & 0x200000L) > 0 ||
				(MapNaviState.getState() & 0x1000L) > 0 ||
				(MapNaviState.getState() & 0x2000L) > 0 ||
				(MapNaviState.getState() & 0x2000000L) > 0)
		{
			// Only this branch refreshes the map info before the button is updated.
			NaviManager.getInstance().getMapInfo().refresh();
						
			rightButton.setImageResource(R.drawable.ui_title_right_point);
			if( AppState.tempPoi == null )
			{
				rightButton.setVisibility(View.INVISIBLE);
				rightButton.setClickable(false);
				rightButton.setFocusable(false);
			}
			else
			{
				rightButton.setVisibility(View.VISIBLE);				
				rightButton.setClickable(true);
				rightButton.setFocusable(true);
			}
		}
		else if( (RouteMapState.getFlags() & 4) > 0 )
		{
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setClickable(true);
			rightButton.setFocusable(true);
			rightButton.setImageResource(R.drawable.ui_title_right_list_selector);
		}
		else if( (MapNaviState.getState() & 0x20000L) > 0 )
		{
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setClickable(true);
			rightButton.setFocusable(true);
			rightButton.setImageResource(R.drawable.ui_title_right_list_selector);			
		}
		else if( (MapNaviState.getState() & 0x4000000L) > 0 )
		{
			rightButton.setVisibility(View.INVISIBLE);		
		}
		else if( (MapNaviState.getState() & 0x8000000L) > 0 )
		{
			rightButton.setVisibility(View.INVISIBLE);	
		}
		else
		{
			rightButton.setImageResource(R.drawable.ui_title_right_point);
			if( AppState.tempPoi == null )
			{
				rightButton.setClickable(false);
				rightButton.setFocusable(false);
				rightButton.setVisibility(View.INVISIBLE);
			}
			else
			{
				rightButton.setVisibility(View.VISIBLE);				
				rightButton.setClickable(true);
				rightButton.setFocusable(true);
			}
		}		
	}
	
	/**
	 * TextUtils.isEmpty treats null and "" alike, so both show the fixed fallback label.
	 */
	public void setTitle(String title)
	{
		if(!TextUtils.isEmpty(title))
		{
			titleView.setText(title);
		}
		else
		{
			titleView.setText("搜索结果");
		}
	}
	
	/**
	 * Does nothing for a null activity. Otherwise the button is refreshed before the panel becomes
	 * visible, so it never shows with a stale button.
	 */
	public void show(Activity activity) 
	{
		if(activity != null)
		{
			updateRightButton();			
			if (this.getVisibility() != View.VISIBLE)
			{
				this.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Hiding also drops the pending pick, so a panel shown again later starts with its confirm
	 * button hidden.
	 */
	public void hide(Activity activity) 
	{
		if( activity != null )
		{			
			AppState.tempPoi = null;
			if (this.getVisibility() == View.VISIBLE)
			{
				this.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * If a location service exists and reports GPS off, the dialog is removed before showing so it
	 * is created again rather than reused from cache. A null location service counts as GPS
	 * available. Otherwise the point becomes AppState.destPoi, markers are shown, and the version
	 * string decides between a fee query and the local navigation setup.
	 */
	private void startPoiFlow(PoiBase poi) 
	{
		if (((EnaviAplication)NaviManager.getInstance().getMapActivity().getApplication()).getLocationService() != null && 
				!((EnaviAplication)NaviManager.getInstance().getMapActivity().getApplication()).getLocationService().isGpsEnabled()) 
		{
			NaviManager.getInstance().getMapActivity().removeDialog(118);
			NaviManager.getInstance().getMapActivity().showDialog(118);
		} 
		else 
		{
			AppState.destPoi = poi;
			NaviManager.getInstance().getMapController().setMarkersVisible(true);
			
			if (FeatureFlags.getVersionString().equals("201")) 
			{
				NaviManager.getInstance().getFeeManager().setHandler(NaviManager.getInstance().getMapActivity().getMapHandler());
				NaviManager.getInstance().getFeeManager().queryOrderIfEnabled((Context) NaviManager.getInstance().getMapActivity(), 8210);
			} 
			else 
			{
				// Adds bit 0x20 (32) before saving the state and 0x10 (16) after. For example,
				// state 0x4000 is saved as 0x4020 and left as 0x4030.
				if((MapNaviState.getState() & 0x20L) == 0)
				{
					MapNaviState.addState(32);
				}
				
				NaviManager.getInstance().getMapController().setSavedState(MapNaviState.getState());
				
				if((MapNaviState.getState() & 0x10L) == 0)
				{
					MapNaviState.addState(16);
				}

				// The manager's context is set to the map activity before the TTS engine checks
				// its sound resource.
				NaviManager.getInstance().ensureContext(NaviManager.getInstance().getMapActivity());
				NaviManager.getInstance().getTtsEngine().checkSound(NaviManager.getInstance().resolveTtsPath(), NaviManager.getInstance().getTtsResourceName());

			}
		}
	}
	
	/**
	 * Handles only the back key. With bit 0x8000 set it reopens chat and consumes the key;
	 * otherwise it clears the map and bit 0x20000 (131072), the bit that makes confirm act as
	 * back, before the route-list logic below.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK)
		{
			long currentState = MapNaviState.getState();
			if( (currentState & 0x8000L) > 0 )
			{
				Intent intent = new Intent(NaviManager.getInstance().getMapActivity(), Chat_MainActivity.class);
				if( NaviManager.getInstance().getChatController().isChatMode() )
				{
					Bundle bundle = new Bundle();
					bundle.putInt("id_pagetype", 3);

					// As in PickedPoint, chat mode requires the current target to be a
					// ChatFragment for this cast to succeed.
					ChatFragment fc = (ChatFragment)(NaviManager.getInstance().getChatController().getCurrentTarget());
					if( fc.getChatType() == 2 )
					{
						bundle.putBoolean("isShowTop", true	);
					}

					bundle.putInt("chatType", fc.getChatType());
					bundle.putString("pagetitle_params", fc.getTitle() );
					bundle.putString("CHATTO", fc.chatJid);

					intent.putExtra("CHAT_ACTION__PARAMS", bundle);
					intent.setAction("CHAT_ACTION");	
				}
				else
				{	
					if( NaviManager.getInstance().getChatController().getCurrentTarget() instanceof GroupMembersPage )
					{
						intent = new Intent(NaviManager.getInstance().getMapActivity(), Chat_MainActivity.class);
						intent.setAction("GROUP_SETPOI_ACTION_PARAMS");
					}
					else if( NaviManager.getInstance().getChatController().getCurrentTarget() instanceof MeetingCreatePage )
					{
						intent = new Intent(NaviManager.getInstance().getMapActivity(), Chat_MainActivity.class);
						intent.setAction("CHAT_CREAT_MEETING_ACTION");
					}
				}

				// Uses startActivityForResultMap where PickedPoint uses startActivityForResult.
				// Here the state value read at entry is passed to clearState.
				NaviManager.getInstance().getMapActivity().startActivityForResultMap(intent, 0);
				MapNaviState.clearState(currentState);
				NaviManager.getInstance().getMapActivity().refreshFlags();	
				return true;
			}
			else
			{
				NaviManager.getInstance().getMapInfo().clearMap();
				MapNaviState.clearState(131072L);						
			}
			
			// When the activity stack is idle and route flag 4 is set, the state is replaced by 1
			// and the list for the current planning mode reopens. If flag 4 is clear the key falls
			// through to super.
			if( ActivityStack.getInstance().isBusy() == false )
			{
				if((RouteMapState.getFlags() & 4) > 0)
				{
					// setState replaces every flag with the single value 1, rather than masking
					// one bit.
					MapNaviState.setState(1L);
					
					if(NaviManager.getInstance().getMapController().getPlanningMode() == 1)
					{
						Intent intent = new Intent();
				        intent.setClass(NaviManager.getInstance().getMapActivity(), MapsSearchPoilist.class);

				    	intent.putExtra("entry", "SearchPoi");
				    	intent.putExtra("PoiListEntry", 1);
				    	NaviManager.getInstance().getMapController().setPlanningMode(1);
				    	intent.putExtra("PoiListType", 0);
				    	
						intent.putExtra("pois", NaviManager.getInstance().getMapController().getSelectedPois());
						
						// Unlike the click handler, this always sends the whole POI collection as
						// searchresult, even when selected POIs exist.
						intent.putExtra("searchresult", NaviManager.getInstance().getMapController().getPoiCollection());
						intent.putExtra("intent", 265);
						
				        NaviManager.getInstance().getMapActivity().startActivity(intent);
					}
					else if(NaviManager.getInstance().getMapController().getPlanningMode() == 2)
					{
						Intent intent = new Intent();
						intent.setClass(NaviManager.getInstance().getMapActivity(), AroundList.class);
						
						intent.putExtra("entry", "SearchPoi");
				    	intent.putExtra("PoiListEntry", 2);
						NaviManager.getInstance().getMapController().setPlanningMode(2); 
						// Mode 2 sends only the route overlay as around-search data, with no
						// PoiListType or searchresult extras, unlike the click path.
						intent.putExtra("AroundSearchData", NaviManager.getInstance().getMapController().getRouteOverlay());
						
						intent.putExtra("intent", 265);
						
						NaviManager.getInstance().getMapActivity().startActivity(intent);
					}
					else if(NaviManager.getInstance().getMapController().getPlanningMode() == 3)
					{
						Intent intent = new Intent();
				        intent.setClass(NaviManager.getInstance().getMapActivity(), MapsSearchPoilist.class);

				    	intent.putExtra("entry", "SearchPoi");
				    	intent.putExtra("PoiListEntry", 3);
				    	NaviManager.getInstance().getMapController().setPlanningMode(3); 
				    	intent.putExtra("PoiListType", 0);						
						// Mode 3 lists the secondary POIs rather than the selected ones.
						intent.putExtra("pois", NaviManager.getInstance().getMapController().getSecondaryPois());
						
						intent.putExtra("searchresult", NaviManager.getInstance().getMapController().getPoiCollection());
						intent.putExtra("intent", 265);
						
				        NaviManager.getInstance().getMapActivity().startActivity(intent);						
					}
					else
					{
				        Intent intent = new Intent();
				        // Any other mode, for example 0, opens the list with entry -1 and resets
				        // the planning mode to -1.
				        intent.setClass(NaviManager.getInstance().getMapActivity(), MapsSearchPoilist.class);
				        
				    	intent.putExtra("entry", "SearchPoi");
				    	intent.putExtra("PoiListEntry", -1);
				    	NaviManager.getInstance().getMapController().setPlanningMode(-1); 
				    	intent.putExtra("PoiListType", 0);						
						intent.putExtra("pois", NaviManager.getInstance().getMapController().getSelectedPois());
						
						intent.putExtra("searchresult", NaviManager.getInstance().getMapController().getPoiCollection());
						intent.putExtra("intent", 265);
						
				        NaviManager.getInstance().getMapActivity().startActivity(intent);
					}
					
					// After the list opens, routes are shown again, route flag 4 is removed and a
					// panel message is sent, and the key counts as handled.
					NaviManager.getInstance().getMapInfo().showRoutes();

					NaviManager.getInstance().getMapController().removeFlags(4);
					NaviManager.getInstance().getMapActivity().sendPanelMessage(151003167);
					return true;
				}
			}
			else if( mapActivity != null )
			{
				// defer the reset until the activity can run it
				mapActivity.addBackEndExecutor(new Runnable(){
				      @Override
				      public void run() {
				    	MapNaviState.setState(1L);
				    	mapActivity.sendPanelMessage(151003167);
				    	NaviManager.getInstance().getMapInfo().showRoutes();
				    	NaviManager.getInstance().getMapController().removeFlags(4);
				      }
				});
			}
		}
		// Other keys, and back presses not consumed above, go to the default View handling.
		return super.onKeyDown(keyCode, event);
	}
	
}
