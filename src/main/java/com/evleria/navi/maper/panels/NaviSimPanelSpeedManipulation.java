/*
 * Horizontal bar of four buttons that drives the simulated navigation. Previous and next jump to
 * the previous or next sound point. Pause toggles between running and paused, following the
 * engine's simRunState. The speed button cycles through 1x, 2x, 4x and 8x. Each speed level is
 * stored in OpDB under "monivol" as 3 minus the level, and ReSet reads it back, so the stored
 * value 0 means 8x. Every speed change is pushed to both the engine and the MP manager.
 */
package com.evleria.navi.maper.panels;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evleria.R;
import com.evleria.navi.MainInfo;
import com.evleria.navi.OpDB;

/**
 * 模拟导航面板
 */
public class NaviSimPanelSpeedManipulation extends LinearLayout{
	private Button prev;
	private Button next;
	private Button pause;
	private Button speed_manipulation;
	/**
	 * Last speed value pushed: SPEED_BASE times 1, 2, 4 or 8, so 20 to 160.
	 */
	private int nSpeed = 0;
	private static final int SPEED_BASE = 20;
	public NaviSimPanelSpeedManipulation(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		prev = new Button(context);
		prev.setBackgroundResource(R.drawable.ui_panel_navi_sim_prev);
		next = new Button(context);
		next.setBackgroundResource(R.drawable.ui_panel_navi_sim_next);
		pause = new Button(context);
		pause.setBackgroundResource(R.drawable.ui_panel_navi_sim_pause);
		speed_manipulation = new Button(context);
		
		// ReSet sets all four button backgrounds, so it must run after every button is created.
		ReSet();
		addView(prev);
		addView(next);
		addView(pause);
		addView(speed_manipulation);
		setVisibility(View.INVISIBLE);
	}
	
	public void setOnClickListener(Activity act){
		prev.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					prev.setBackgroundResource(R.drawable.ui_panel_navi_sim_prev_p);
					break;
				case MotionEvent.ACTION_UP:
					prev.setBackgroundResource(R.drawable.ui_panel_navi_sim_prev);
					// Stepping to a sound point shows the start picture on the pause button.
					pause.setBackgroundResource(R.drawable.ui_panel_navi_sim_start);
					MainInfo.GetInstance().GetVNavi().SimPreSoundPoint();
					break;
				}
				return true;
			}
		});
		next.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					next.setBackgroundResource(R.drawable.ui_panel_navi_sim_next_p);
					break;
				case MotionEvent.ACTION_UP:
					next.setBackgroundResource(R.drawable.ui_panel_navi_sim_next);
					pause.setBackgroundResource(R.drawable.ui_panel_navi_sim_start);
					MainInfo.GetInstance().GetVNavi().SimNextSoundPoint();
					break;
				}
				return true;
			}
		});
		pause.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					// The pressed picture follows the current run state; the release then toggles
					// that state.
					if(MainInfo.GetInstance().GetVNavi().simRunState())pause.setBackgroundResource(R.drawable.ui_panel_navi_sim_pause_p);
					else pause.setBackgroundResource(R.drawable.ui_panel_navi_sim_start_p);
					break;
				case MotionEvent.ACTION_UP:
					if(MainInfo.GetInstance().GetVNavi().simRunState()){
						pause.setBackgroundResource(R.drawable.ui_panel_navi_sim_start);
						MainInfo.GetInstance().GetVNavi().SimPause();
					}else{
						pause.setBackgroundResource(R.drawable.ui_panel_navi_sim_pause);
						MainInfo.GetInstance().GetVNavi().SimStart();
					}
					break;
				}
				return true;
			}
		});
		speed_manipulation.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The level is read from the engine on every event, so the press shows the pressed
				// picture of the current level.
				int speedLevel = MainInfo.GetInstance().GetVNavi().simSpeedLever();
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					switch (speedLevel) {
					case 0:
						speed_manipulation.setBackgroundResource(R.drawable.ui_panel_navi_sim_1x_p);
						break;
					case 1:
						speed_manipulation.setBackgroundResource(R.drawable.ui_panel_navi_sim_2x_p);
						break;
					case 2:
						speed_manipulation.setBackgroundResource(R.drawable.ui_panel_navi_sim_4x_p);
						break;
					case 3:
						speed_manipulation.setBackgroundResource(R.drawable.ui_panel_navi_sim_8x_p);
						break;
					}
					
					break;
				case MotionEvent.ACTION_UP:
					// Wraps after the last level: 3 becomes 0, so 8x returns to 1x.
					speedLevel = speedLevel + 1;
					speedLevel %= 4;
					
					switch (speedLevel) {
					case 0:
						speed_manipulation.setBackgroundResource(R.drawable.ui_panel_navi_sim_1x);
						nSpeed = SPEED_BASE;
						break;
					case 1:
						speed_manipulation.setBackgroundResource(R.drawable.ui_panel_navi_sim_2x);
						nSpeed = SPEED_BASE * 2;
						break;
					case 2:
						speed_manipulation.setBackgroundResource(R.drawable.ui_panel_navi_sim_4x);
						nSpeed = SPEED_BASE * 4;
						break;
					case 3:
						speed_manipulation.setBackgroundResource(R.drawable.ui_panel_navi_sim_8x);
						nSpeed = SPEED_BASE * 8;
						break;
					}
					
					OpDB db=new OpDB(null);
					// Stored inverted: level 1 (2x) is saved as 2, which ReSet maps back to 2x.
					db.updSetting("monivol", 3-speedLevel);
					MainInfo.GetInstance().GetVNavi().Selectsimspeed(speedLevel);
					MainInfo.GetInstance().getNaviControler().getMPManager().SetSpeed(nSpeed);
					MainInfo.GetInstance().GetVNavi().VNInterfaceSetSpeed(nSpeed);
					break;
				}
				return true;
			}
		});
	}
	public void SetPos(){
		DisplayMetrics dp=getResources().getDisplayMetrics();
		// Places the bar above the ui_panel_menu_2 height plus its own button height plus 50 px;
		// for example, 800 - 80 - 60 - 50 gives 610.
		int top=dp.heightPixels-getResources().getDrawable(R.drawable.ui_panel_menu_2).getIntrinsicHeight()
				-getResources().getDrawable(R.drawable.ui_panel_navi_sim_prev).getIntrinsicHeight()-50;
		setPadding(0, top, 0, 0);
	}
	public void ReSet()//重启面板
	{
		prev.setBackgroundResource(R.drawable.ui_panel_navi_sim_prev);
		next.setBackgroundResource(R.drawable.ui_panel_navi_sim_next);
		if(MainInfo.GetInstance().GetVNavi().simRunState())pause.setBackgroundResource(R.drawable.ui_panel_navi_sim_pause);
		else pause.setBackgroundResource(R.drawable.ui_panel_navi_sim_start);
		OpDB op=new OpDB(null);
		int speed_level = op.getSetting("monivol");
		// A stored value outside 0 to 3 matches no case, leaving nSpeed and the picture unchanged,
		// while Selectsimspeed still receives 3 minus that value.
		switch (speed_level) {
		case 0:
			nSpeed = SPEED_BASE * 8;
			speed_manipulation.setBackgroundResource(R.drawable.ui_panel_navi_sim_8x);
			break;
		case 1:
			nSpeed = SPEED_BASE * 4;
			speed_manipulation.setBackgroundResource(R.drawable.ui_panel_navi_sim_4x);
			break;
		case 2:
			nSpeed = SPEED_BASE * 2;
			speed_manipulation.setBackgroundResource(R.drawable.ui_panel_navi_sim_2x);
			break;
		case 3:
			nSpeed = SPEED_BASE;
			speed_manipulation.setBackgroundResource(R.drawable.ui_panel_navi_sim_1x);
			break;
		}
		MainInfo.GetInstance().GetVNavi().Selectsimspeed(3-speed_level);
		MainInfo.GetInstance().getNaviControler().getMPManager().SetSpeed(nSpeed);
		MainInfo.GetInstance().GetVNavi().VNInterfaceSetSpeed(nSpeed);
	}
	public void ShowPanel(Activity act){
		if(act==null||this.getVisibility()==View.VISIBLE) return;
		setVisibility(View.VISIBLE);
		// Slides in from the left when shown; HidePanel slides out to the right. Both do nothing
		// when act is null or the visibility already matches.
		setAnimation(AnimationUtils.loadAnimation(act, R.anim.slide_left_in));
	}
	
	public void HidePanel(Activity act){
		if(act==null||this.getVisibility()!=View.VISIBLE) return;
		setVisibility(View.INVISIBLE);
		setAnimation(AnimationUtils.loadAnimation(act, R.anim.slide_right_out));
	}
}
