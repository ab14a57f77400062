/*
 * Runs a pause/start button and a speed button for simulated navigation, starting hidden.
 * setOnClickListener(Activity) must be called before the buttons react. Each tap reads the current
 * run state or speed lever from the navigation interface and pushes the new value back to it. A
 * speed tap also updates the map controller and saves the lever under setting 7. show() calls
 * refreshState before the strip first appears, so the button images and speed match the saved
 * lever.
 */
package com.evleria.base.map.panels;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;

public class MapPanelNaviSimSpeedMenu  extends LinearLayout{
	
	private ImageButton pauseButton;
	private ImageButton speedButton;
	private DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
	private int minScreenSize = (int)((displayMetrics.heightPixels < displayMetrics.widthPixels)  ? 
			displayMetrics.heightPixels  :  displayMetrics.widthPixels ); 
	
	/**
	 * Speed for lever 0. Lever n gives baseSpeed times 2 to the n, so levers 0 to 3 give 20, 40,
	 * 80 and 160.
	 */
	private static final int baseSpeed = 20;
	private int simSpeed = 0;
	public MapPanelNaviSimSpeedMenu(Context context) {
		super(context);
		
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		pauseButton = new ImageButton(context);
		pauseButton.setBackgroundResource(R.drawable.ui_panel_navi_sim_pause_selector);
		speedButton = new ImageButton(context);
		speedButton.setBackgroundResource(R.drawable.ui_panel_navi_sim_1x_selector);
		
		this.addView(pauseButton);
		this.addView(speedButton);
		
		this.setVisibility(View.INVISIBLE);
		this.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		
	}
	
	/**
	 * The activity is used only to reach the application context that stores the chosen lever.
	 */
	public void setOnClickListener(final Activity activity){
		pauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The image shows what the next tap does. After pausing, the button shows the
				// start image, and after starting it shows pause again.
				if (NaviManager.getInstance().getNaviInterface().simRunState()){
					pauseButton.setBackgroundResource(R.drawable.ui_panel_navi_sim_start_selector);
					NaviManager.getInstance().getNaviInterface().SimPause();
				}else{
					pauseButton.setBackgroundResource(R.drawable.ui_panel_navi_sim_pause_selector);
					NaviManager.getInstance().getNaviInterface().SimStart();
				}
			}
		});
		
		speedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps to the lever after the one the interface reports, wrapping 3 back to 0. A
				// negative reported lever leaves a negative remainder, which falls to default and
				// keeps the old image and simSpeed.
				int speedLever = (NaviManager.getInstance().getNaviInterface().simSpeedLever() + 1) % 4;
				switch (speedLever) {
				case 0:
					speedButton.setBackgroundResource(R.drawable.ui_panel_navi_sim_1x_selector); 
					simSpeed = 1 * baseSpeed;
					break;
				case 1:
					speedButton.setBackgroundResource(R.drawable.ui_panel_navi_sim_2x_selector); 
					simSpeed = 2 * baseSpeed;
					break;
				case 2:
					speedButton.setBackgroundResource(R.drawable.ui_panel_navi_sim_4x_selector); 
					simSpeed = 4 * baseSpeed;
					break;
				case 3:
					speedButton.setBackgroundResource(R.drawable.ui_panel_navi_sim_8x_selector); 
					simSpeed = 8 * baseSpeed;
					break;
				default:
					break;
				}
				// The interface, the map controller and the speed interface all receive the same
				// lever or speed, and message 1 is posted to the map panels' handler between them.
				NaviManager.getInstance().getNaviInterface().Selectsimspeed(speedLever);
				NaviManager.getInstance().getMapController().setSimSpeed(simSpeed);
				NaviManager.getInstance().getMapActivity().mapPanels.getHandler().sendEmptyMessage(1);
				NaviManager.getInstance().getNaviInterface().VNInterfaceSetSpeed(simSpeed);
				// setting key 7 holds the simulation speed lever
				((EnaviAplication) activity.getApplicationContext()).saveIntSetting(7, speedLever);
			}
		});
	}
	
	
	/**
	 * Right padding is the map button background width plus 30 dp. Bottom padding is 20 dp in
	 * landscape, and in portrait the settings drawable height plus 40 dp. At density 2, dength is
	 * 20 px, so the landscape bottom padding is 40 px.
	 */
	public void updateLayout(){
   		DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
		
		float dength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
   		int right =  (int) (EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_map_panel_mapbtnbg).getIntrinsicWidth() +  dength * 3);
    	int bottom = EnaviAplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_panel_naviingo_setting).getIntrinsicHeight() + (int) (dength * 2);
    	
		this.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
   		this.setPadding(0, 0, right, bottom + (int)(dength * 2));
    }
	
	/**
	 * Reads the lever from saved setting 7 instead of the interface and defaults to lever 1 (2x,
	 * speed 40) when the key is absent. It then pushes the lever and speed like a click does, but
	 * posts no handler message and saves nothing.
	 */
	public void refreshState(){
		if(NaviManager.getInstance().getNaviInterface().simRunState()){
			pauseButton.setBackgroundResource(R.drawable.ui_panel_navi_sim_pause_selector);
		}else{
			pauseButton.setBackgroundResource(R.drawable.ui_panel_navi_sim_start_selector);
		}
		EnaviAplication app = (EnaviAplication) NaviManager.getInstance().getMapActivity().getApplicationContext();
		int simSpeedLever = 1;
		if (app.getIntSettings().containsKey(7)) 
			simSpeedLever = (Integer) app.getIntSettings().get(7);
		// A stored lever outside 0 to 3 matches no case. The image and simSpeed keep their
		// previous values (simSpeed starts at 0), yet the raw lever still reaches Selectsimspeed.
		switch (simSpeedLever) {
			case 0:
				simSpeed = 1 * baseSpeed;
				speedButton.setBackgroundResource(R.drawable.ui_panel_navi_sim_1x_selector); 
				break;
			case 1:
				simSpeed = 2 * baseSpeed;
				speedButton.setBackgroundResource(R.drawable.ui_panel_navi_sim_2x_selector); 
				break;
			case 2:
				simSpeed = 4 * baseSpeed;
				speedButton.setBackgroundResource(R.drawable.ui_panel_navi_sim_4x_selector); 
				break;
			case 3:
				simSpeed = 8 * baseSpeed;
				speedButton.setBackgroundResource(R.drawable.ui_panel_navi_sim_8x_selector); 
				break;
		}
		NaviManager.getInstance().getNaviInterface().Selectsimspeed(simSpeedLever);
		NaviManager.getInstance().getMapController().setSimSpeed(simSpeed);
		NaviManager.getInstance().getNaviInterface().VNInterfaceSetSpeed(simSpeed);
	}
	
	/**
	 * A null activity makes show and hide do nothing, and the state is refreshed only on the
	 * change from hidden to visible.
	 */
	public void show(Activity activity) {
		if(activity != null){
			if(this.getVisibility() != View.VISIBLE){
				refreshState();
				this.setVisibility(View.VISIBLE);
			}
		}
	}

	public void hide(Activity activity) {
		if(activity != null){
			if(this.getVisibility() == View.VISIBLE)
				this.setVisibility(View.INVISIBLE);
		}
	}

}
