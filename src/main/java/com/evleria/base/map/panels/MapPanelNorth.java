/*
 * Keeps a direction control at the top left of the map and keeps map rotation, compass mode and
 * the control's position in step with navigation state. The constructor registers the panel for
 * map statuses 8, 2 and 16. Their callbacks adjust direction mode or compass lock and post message
 * 4194304 to the map panels' handler. A tap on the control toggles compass mode during followed
 * navigation, or otherwise resets rotation and tilt. updatePadding, run by showPanel, places the
 * control below the top bars that the navigation state and panel flags imply.
 */
package com.evleria.base.map.panels;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evleria.tools.BitmapUtils;
import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.MapActivity;
import com.evleria.base.map.MapNaviState;
import com.evleria.maplet.mapex.MapController.MapStatusListener;
import com.evleria.navi.pub.NaviInfo;

import unnamed.ReportExecutor;
import unnamed.ZoneKey;

public class MapPanelNorth extends LinearLayout implements MapStatusListener{
	
	private MapDirectionLayer directionLayer;
	private MapActivity mapActivity;
	private int lastMapStatus = 0;
	private int lastStatusArg = 0;
	private boolean compassLocked = false;
	
	/**
	 * Any message delivered here re-enables the direction layer, and the message content is
	 * ignored.
	 */
	private Handler enableHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			directionLayer.setEnabled(true);
			return true;
		}
	});
	

	public MapPanelNorth(MapActivity activity) {
		super(activity);
		this.mapActivity = activity;
		this.setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));

		FrameLayout anotherFrame = new FrameLayout(activity);
		anotherFrame.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
				LayoutParams.FILL_PARENT));
		
		LinearLayout superFrame = new LinearLayout(activity);
		superFrame.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
				LayoutParams.FILL_PARENT));
		superFrame.setOrientation(LinearLayout.HORIZONTAL);
		superFrame.setGravity(Gravity.TOP);
		
		this.directionLayer = new MapDirectionLayer(activity);
		superFrame.addView(this.directionLayer);
		anotherFrame.addView(superFrame);
		this.addView(anotherFrame);
		this.setGravity(Gravity.LEFT);
		NaviManager.getInstance().getMap().getController().addStatusListener(this, 8);
		NaviManager.getInstance().getMap().getController().addStatusListener(this, 2);
		NaviManager.getInstance().getMap().getController().addStatusListener(this, 16);
	}
	
	public void setOnClickListener(final Activity activity){
		this.directionLayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZoneKey zoneKey = new ZoneKey(1, 4);
				ReportExecutor.getInstance().submit(zoneKey);
				
				// Compass toggling applies only when navigation is active and the map follows the
				// car. Otherwise a tap sets rotation 0 and tilt 90 and posts message 8388608.
				if(MapNaviState.isNaviActive() && NaviManager.getInstance().getMapController().isFollowMode()){
					if(!NaviManager.getInstance().getMapController().isCompassMode()){
						NaviManager.getInstance().getMapController().setCompassMode(true);
						// Compass on sets direction mode -1 and turns the map to the current
						// navigation heading. The rotation is skipped when no navigation info is
						// available.
						NaviManager.getInstance().getMapController().setDirectionMode(-1);
						NaviInfo navinfo = NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviInfo();
						if(navinfo != null){
							NaviManager.getInstance().getMap().getController().setRotation(navinfo.m_iAngle);
						}
					}else{
						// Compass off sets direction mode 0 and rotation 0. In both branches the
						// car position is refreshed afterwards.
						NaviManager.getInstance().getMapController().setCompassMode(false);
						NaviManager.getInstance().getMapController().setDirectionMode(0);
						NaviManager.getInstance().getMap().getController().setRotation(0.0F);
					}
					NaviManager.getInstance().getMapInfo().updateCarPosition(true, false);
				}else {
					NaviManager.getInstance().getMap().getController().setRotationAndTilt(0.0F, 90.0F);
					NaviManager.getInstance().getMapActivity().mapPanels.getHandler().sendEmptyMessage(8388608);
				}
			}
		});
	}
	
	/**
	 * All padding is in pixels, built from dength (10 dp, or 20 px at density 2) and intrinsic
	 * drawable sizes. y is dength plus the second search bar height, and offsetH is 16 dp; both
	 * feed the route-state positions.
	 */
	public void updatePadding(){
		DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
		float dength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
   		int x= (int) dength;
   		int y = x + EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_map_topsearch_bg2).getIntrinsicHeight();
   		EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_routebook_navistart).getIntrinsicHeight();
   		int offsetH = BitmapUtils.dipToPx(getContext(), 16.0F);
   		int bottom = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_route_start_x).getIntrinsicHeight();
   		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
   			
    		// Followed navigation in landscape sets the left padding to 20 dp plus a third of the
    		// screen width and the top padding to 20 dp. At 1920 px wide and density 2 that gives
    		// 680 px left and 40 px top.
    		if (MapNaviState.isNaviActive() && NaviManager.getInstance().getMapController().isFollowMode())
    			this.setPadding((int)(dength *2 + displayMetrics.widthPixels*1/3), (int) (2*dength), 0, 0);
    		else {
    			int newY = (int)(getResources().getDrawable(R.drawable.ui_map_topsearch_bg).getIntrinsicHeight() + dength);
    			// Landscape tests state bit 0x200 before 0x20, so the 0x200 layout wins when both
    			// are set. Portrait tests them in the opposite order.
    			if ((MapNaviState.getState() & 0x200L) > 0){
    				x = (int) dength;
    				newY = y +  offsetH + bottom + (int)(5*dength);
    			}
    			else if ((MapNaviState.getState() & 0x20L) > 0) {
    				x = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_routebook_navi).getIntrinsicWidth() + (int)(5*dength);
    				newY  =  (int)(getResources().getDrawable(R.drawable.ui_map_topsearch_bg).getIntrinsicHeight() + dength*2);
    			}
    			else{
    				// When panel flag 0x10000 is set, the default top grows by the auto-info
    				// height plus dength, the same offsets setAutoInfoPadding(true) uses.
    				int height1 = (int)(getResources().getDrawable(R.drawable.ui_map_menu_panel_autoinfo).getIntrinsicHeight() + dength );
    				if (NaviManager.getInstance().getMapActivity().mapPanels != null && NaviManager.getInstance().getMapActivity().mapPanels != null 
    						&& (NaviManager.getInstance().getMapActivity().mapPanels.getFlags() & 0x10000L) > 0){
    					newY = newY + height1;
    				}
    			}
    			this.setPadding(x, newY, 0, 0);
    			
    			// Panel flag 0x20000 overrides the padding just set and places the control dength
    			// from the left and dength plus y from the top.
    			if(NaviManager.getInstance().getMapActivity().mapPanels != null && (NaviManager.getInstance().getMapActivity().mapPanels.getFlags() & 0x20000L) > 0){
    				this.setPadding((int)dength, (int)dength + y  , 0, 0);
    			}
    		}
   		}
    	else{
    		int newY;
    		// In portrait the left padding stays at dength, and these branches only choose newY.
    		if (MapNaviState.isNaviActive() && NaviManager.getInstance().getMapController().isFollowMode())
    			newY = (int)(getResources().getDrawable(R.drawable.ui_panel_head_bg_horizontal).getIntrinsicHeight() + dength  * 5);
    		else if ((MapNaviState.getState() & 0x20L) > 0) {
    			newY = y + offsetH;
    		}
    		else if ((MapNaviState.getState() & 0x200L) > 0) {
    			newY = y +  offsetH + bottom + (int)(5*dength);
    		}
    		else if ((MapNaviState.getState() & 0x800L) > 0) {
    			newY = y +  offsetH + bottom + (int)(5*dength);
    		}
    		else{
    			newY = (int)(getResources().getDrawable(R.drawable.ui_map_topsearch_bg).getIntrinsicHeight() + dength);
    			int height1 = (int)(getResources().getDrawable(R.drawable.ui_map_menu_panel_autoinfo).getIntrinsicHeight() + dength );
    			if (NaviManager.getInstance().getMapActivity().mapPanels != null && NaviManager.getInstance().getMapActivity().mapPanels != null 
    					&& (NaviManager.getInstance().getMapActivity().mapPanels.getFlags() & 0x10000L) > 0){
    				newY = newY + height1;
    			}
    			// Only this default branch sets padding when mapPanels is null. The other portrait
    			// branches rely on the call below, which runs only when mapPanels exists.
    			this.setPadding(x, newY, 0, 0);
    		}
    		if(NaviManager.getInstance().getMapActivity().mapPanels != null){
    			if ((NaviManager.getInstance().getMapActivity().mapPanels.getFlags() & 0x20000L) > 0) {
    				x = (int) dength;
    				newY = (int)dength + y;
    			}
    			this.setPadding(x, newY, 0, 0);
    		}
    	}

	}
	
	/**
	 * Ignores navigation state. The top is the search bar height plus dength, plus the auto-info
	 * height and another dength when isAuto is true.
	 */
	public void setAutoInfoPadding(boolean isAuto){
		int topH = getResources().getDrawable(R.drawable.ui_map_topsearch_bg).getIntrinsicHeight();
    	float dength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
    	int top = (int)(topH + dength);
   		int x= (int) dength;
		if(isAuto){
    	    int autoH = getResources().getDrawable(R.drawable.ui_map_menu_panel_autoinfo).getIntrinsicHeight();
    	    this.setPadding(x, (int)(top + autoH + dength), 0, 0);
		}
		else{
    	    this.setPadding(x, top, 0, 0);
		}
	}
	
	private void resetTilt() {
		NaviManager.getInstance().getMap().getController().setTilt(0.0F);
	}
	
	private void emptyHook() {
	}
	
	/**
	 * Padding is recomputed on every call, even when the panel is already visible. An already
	 * visible panel also marks its direction layer visible before redrawing.
	 */
	public void showPanel(Activity activity) {
		if(activity != null){
			updatePadding();

			if (this.getVisibility() == View.VISIBLE) {
				directionLayer.setVisability(true);
				directionLayer.invalidate();
				
			} else {
				this.setVisibility(View.VISIBLE);
				directionLayer.invalidate();
			}
		}
	}

	public void hidePanel(Activity activity) {
		if(activity != null){
			if(this.getVisibility() == View.VISIBLE){
				this.setVisibility(View.INVISIBLE);
				directionLayer.invalidate();
			}
		}
	}

	@Override
	public void onMapStatusChanged(int status, int value) {
		// For status 2 with navigation active and GPS off, direction mode resets to 0, and message
		// 4194304 is posted either way. Status 8 posts it only when tilt is not 90, so the tilt
		// set by the tap handler does not trigger it. Status 16 maps value 1 to a locked compass
		// and 2 to unlocked, and ignores other values.
		switch(status){
		case 2:
			if (MapNaviState.isNaviActive() && !MapNaviState.isGpsEnabled()) {
				NaviManager.getInstance().getMapController().setDirectionMode(0);
			}
			NaviManager.getInstance().getMapActivity().mapPanels.getHandler().sendEmptyMessage(4194304);
			break;
		case 8:
			if (90.0F != NaviManager.getInstance().getMap().getController().getTilt()) {
				NaviManager.getInstance().getMapActivity().mapPanels.getHandler().sendEmptyMessage(4194304);
			}
			break;
		case 16:
			if (value == 1) {
				NaviManager.getInstance().getMapController().setCompassUnlocked(false);
			} else if (value == 2) {
				NaviManager.getInstance().getMapController().setCompassUnlocked(true);
			}
			break;
		default:
			break;
		}
	}
}
