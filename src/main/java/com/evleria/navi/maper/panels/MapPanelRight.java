/*
 * Stacks a traffic button above a position button at the lower right of the map. The traffic flag
 * lives on the map held by the MainInfo singleton. ReSet, the touch handler, openTrafInfo and
 * closeTrafInfo each read or write that flag and set the button's selected (_s) or plain image to
 * match. The position button calls BTChewei on the current MapForm on release, when one exists.
 */
package com.evleria.navi.maper.panels;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evleria.R;
import com.evleria.navi.MainInfo;
import com.evleria.navi.maper.MapForm;

public class MapPanelRight extends LinearLayout{

	private Button btnPos      = null;// 我的位置
	private Button btnTraf     = null;// 实时路况
	
	private int              m_nSize = 16;
	
	public MapPanelRight(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,    //layout
				LayoutParams.FILL_PARENT));			

		btnTraf = new Button(context);
		btnTraf.setBackgroundResource(R.drawable.ui_panel_right_1);
		btnTraf.setTextSize(m_nSize);
		btnPos = new Button(context);
		btnPos.setBackgroundResource(R.drawable.ui_panel_right_2);
		btnPos.setTextSize(m_nSize);		
		
		addView(btnTraf);
		addView(btnPos);		
		
		ReSet();
	}
	
	public void ShowPanel(Activity act)
    {
    	if(act!=null && getVisibility()!=View.VISIBLE) {
	    	setVisibility(View.VISIBLE);
	    	// The slide animation is attached only when visibility actually changes, so repeated
	    	// calls don't replay it.
	    	setAnimation(AnimationUtils.loadAnimation(act, R.anim.slide_right_in));
    	}    	
    }
    
    public void HidePanel(Activity act)
    {
    	if(act!=null && View.INVISIBLE!=getVisibility()){
    		setVisibility(View.INVISIBLE);
    	    setAnimation(AnimationUtils.loadAnimation(act, R.anim.slide_left_out));
    	}
    }
    
    /**
     * Reports every event as handled without inspecting it.
     */
    public boolean handleTouchEvent (MotionEvent ev)
    {
    	return true;
    }
    
    /**
     * Left padding places the column 10 px in from the right edge. For example, an 800 px screen
     * and a 70 px button give 720.
     */
    public void SetPos() { 
		int nBTnum = 2;
		DisplayMetrics dp = getResources().getDisplayMetrics();	
		int dy = dp.heightPixels;
		dy -= (330-3);
		int dx = 0;    	
    	dx = dp.widthPixels - getResources().getDrawable(R.drawable.ui_panel_right_1).getIntrinsicWidth(); 
    	dx -= 10;
		// Top padding keeps both buttons (nBTnum = 2) plus a 35 px margin above the bottom, and in
		// portrait also the ui_panel_menu_3 height. For example, 800 px tall with 60 px buttons
		// and an 80 px menu gives 800-120-80-35 = 565.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			dy = dp.heightPixels - getResources().getDrawable(R.drawable.ui_panel_right_1).getIntrinsicHeight()*nBTnum - 35;
		else
			dy = dp.heightPixels - getResources().getDrawable(R.drawable.ui_panel_right_1).getIntrinsicHeight()*nBTnum - getResources().getDrawable(R.drawable.ui_panel_menu_3).getIntrinsicHeight() - 35;

		setPadding(dx, dy, 0, 0);
    }
    
    /**
     * Matches the traffic button image to the map's flag; the constructor calls it so the button
     * starts in the right state.
     */
    public void ReSet()
    {
		 boolean bTraf = MainInfo.GetInstance().GetMap().getTrafInfoStat();
		 if(bTraf)
			 btnTraf.setBackgroundResource(R.drawable.ui_panel_right_1_s);
		 else
			 btnTraf.setBackgroundResource(R.drawable.ui_panel_right_1);			 
    }
    
    public void setOnClickListener(final Activity act) {
    	btnPos.setOnTouchListener(new View.OnTouchListener() {			
			public boolean onTouch(View v, MotionEvent event) {
			
					switch ( event.getAction() )
					{
					case (MotionEvent.ACTION_DOWN):
						btnPos.setBackgroundResource(R.drawable.ui_panel_right_2_p);
						break;
					case (MotionEvent.ACTION_MOVE):
						break;
					case (MotionEvent.ACTION_UP):
						
						btnPos.setBackgroundResource(R.drawable.ui_panel_right_2);
						
						MapForm Mform = MainInfo.GetInstance().getNaviControler().GetCurentMapForm();
						if(Mform!=null)
							Mform.BTChewei();
						break;
					case (MotionEvent.ACTION_CANCEL):												
						break;
					}

				return true;
			}
		});
    	
    	btnTraf.setOnTouchListener(new View.OnTouchListener() {			
			public boolean onTouch(View v, MotionEvent event) {
			
					switch ( event.getAction() )
					{
					case (MotionEvent.ACTION_DOWN):
						btnTraf.setBackgroundResource(R.drawable.ui_panel_right_1_p);
						break;
					case (MotionEvent.ACTION_MOVE):
						break;
					case (MotionEvent.ACTION_UP):
						
						// Flag and image are flipped together, and refresh redraws the map so the
						// traffic layer appears or disappears at once.
						if(MainInfo.GetInstance().GetMap().getTrafInfoStat())
						{
							MainInfo.GetInstance().GetMap().setTrafInfoStat(false);
							btnTraf.setBackgroundResource(R.drawable.ui_panel_right_1);
						}
						else
						{
							btnTraf.setBackgroundResource(R.drawable.ui_panel_right_1_s);
							MainInfo.GetInstance().GetMap().setTrafInfoStat(true);
						}
						MainInfo.GetInstance().GetMap().refresh();
						break;
					case (MotionEvent.ACTION_CANCEL):												
						break;
					}

				return true;
			}
		});
    }
    
    public void openTrafInfo()
    {
		// Changes the flag and image only if traffic is off, but refreshes the map in every case;
		// closeTrafInfo mirrors this for switching off.
		if(!MainInfo.GetInstance().GetMap().getTrafInfoStat())
		{
			MainInfo.GetInstance().GetMap().setTrafInfoStat(true);
			btnTraf.setBackgroundResource(R.drawable.ui_panel_right_1_s);
		}
		MainInfo.GetInstance().GetMap().refresh();
    }
    
    public void closeTrafInfo()
    {
		if(MainInfo.GetInstance().GetMap().getTrafInfoStat())
		{
			MainInfo.GetInstance().GetMap().setTrafInfoStat(false);
			btnTraf.setBackgroundResource(R.drawable.ui_panel_right_1);
		}
		MainInfo.GetInstance().GetMap().refresh();
    }
}
