/*
 * Builds the bottom menu bar shown during navigation: four image buttons in equal cells laid over
 * a background strip, with a transparent band above the strip so taller buttons stick up past it.
 * ReSet reads the north-up flag from the shared map data and the map's night mode, then sets the
 * first two buttons' images to match; it also keeps the isNorth field in step with that data.
 * setOnClickListener(Activity) must be called before the buttons react. Its touch handlers show a
 * pressed image on press and act on release: the first toggles north-up and rotates the map, the
 * second toggles night mode and redraws, and the last two open dialogs on the given activity.
 * ShowPanel and HidePanel switch the whole bar's visibility.
 */
package com.evleria.base.map.panels;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.map.MapStatus;
import com.evleria.maplet.HelloMap;
import com.evleria.navi.pub.NaviInfo;

public class MapPanelMenuNavi extends LinearLayout {
	// 1 正北向上切换
	// 2 白天黑夜模式
	
	private ImageButton m_ob1,m_ob2,m_ob3,m_ob4;
	private LinearLayout m_layout = null;	// 保存四个按钮的layout
	private LinearLayout m_layoutBG = null;	// 底部需要绘制的layout
	private LinearLayout m_layout1 = null;
	private LinearLayout m_layout2 = null;
	private LinearLayout m_layout3 = null;
	private LinearLayout m_layout4 = null;
	/**
	 * Local copy of the map data's north flag; ReSet reloads it, and the first button's handler
	 * flips it together with the map data.
	 */
	private boolean isNorth = false;

	public MapPanelMenuNavi(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.FILL_PARENT));
		setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		DisplayMetrics oMetrics = this.getResources().getDisplayMetrics();
		int iPaddingLR = 5;//单边间距
		int iPaddingB = 5;// 底部间距
		int iTotalWidth;
		// iBackTopHeight is the pressed first-button image's height and iBackBottomHeight the
		// strip's; their difference becomes the transparent band above the strip.
		int iBackTopHeight = getResources().getDrawable(R.drawable.ui_map_menu_panel_1_p).getIntrinsicHeight(); // 按钮总高度
		int iBackBottomHeight = getResources().getDrawable(R.drawable.ui_map_menu_panel_bg).getIntrinsicHeight(); // 按钮背景高度
		
		// The bar width comes from the shorter screen side minus 5 pixels per edge, so it stays
		// the same in both orientations; on a 720 x 1280 screen it is 710.
		if(oMetrics.widthPixels < oMetrics.heightPixels)
		{
			iTotalWidth = oMetrics.widthPixels - 2*iPaddingLR; 
		}
		else
		{
			iTotalWidth = oMetrics.heightPixels - 2*iPaddingLR;
		}
		LinearLayout oLinear = new LinearLayout(context);
		oLinear.setOrientation(HORIZONTAL);		
		oLinear.setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,iBackTopHeight));
		oLinear.setBackgroundColor(Color.TRANSPARENT);
		oLinear.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		//底部背景
		Drawable oTemp = this.getResources().getDrawable(R.drawable.ui_map_menu_panel_bg);
		
		FrameLayout oFram = new FrameLayout(context); 
		LinearLayout oLinearFrame = new LinearLayout(context);
		oLinearFrame.setLayoutParams(new LayoutParams(iTotalWidth, LayoutParams.FILL_PARENT));
		oLinearFrame.setOrientation(VERTICAL);	
		// 上部分透明层
		LinearLayout oLinearTop = new LinearLayout(context);
		// For example, buttons 90 high over a 60-high strip leave a 30-pixel transparent band.
		oLinearTop.setLayoutParams(new LayoutParams(iTotalWidth, iBackTopHeight-iBackBottomHeight));
		// 底部背景层
		m_layoutBG= new LinearLayout(context);
		m_layoutBG.setLayoutParams(new LayoutParams(iTotalWidth, iBackBottomHeight));
		m_layoutBG.setBackgroundDrawable(oTemp);
		
		// 容纳四个按钮
		LinearLayout oLinearButton = new LinearLayout(context);
		oLinearButton.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,iBackTopHeight));
		oLinearButton.setOrientation(HORIZONTAL);
		oLinearButton.setGravity(Gravity.BOTTOM);
		oLinearButton.setPadding(0, 0, 0, 2);
		
		LayoutParams oLayoutParams;
		// One LayoutParams instance, a quarter of the bar width with weight 0.2, is shared by all
		// four cells, so editing it changes every cell.
		oLayoutParams = new LayoutParams(iTotalWidth/4,android.view.ViewGroup.LayoutParams.WRAP_CONTENT,0.2f);
		
		m_layout = new LinearLayout(context);		
		m_layout.setOrientation(HORIZONTAL);
		m_layout.setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		m_layout.setBackgroundColor(Color.TRANSPARENT);
		m_layout.setGravity(Gravity.BOTTOM);
		m_layout.setWeightSum(1f);
		
		m_layout1 = new LinearLayout(context);		
		m_layout1.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		m_layout1.setOrientation(HORIZONTAL);
		m_layout1.setLayoutParams(oLayoutParams);
		
		m_layout2 = new LinearLayout(context);		
		m_layout2.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		m_layout2.setOrientation(HORIZONTAL);
		m_layout2.setLayoutParams(oLayoutParams);
		
		m_layout3 = new LinearLayout(context);		
		m_layout3.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		m_layout3.setOrientation(HORIZONTAL);
		m_layout3.setLayoutParams(oLayoutParams);
		
		m_layout4 = new LinearLayout(context);		
		m_layout4.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		m_layout4.setOrientation(HORIZONTAL);
		m_layout4.setLayoutParams(oLayoutParams);
		
		m_ob1 = new ImageButton(context);
		// Starts with the image for the not-north state, matching isNorth's initial false; ReSet
		// corrects it from the map data.
		m_ob1.setBackgroundResource(R.drawable.ui_map_navi_menu_panel_1_l);
		m_ob1.setPadding(0, 0, 0, 0);
		
		m_ob2 = new ImageButton(context);
		// Chosen from the map's current mode so the button is right even before the first ReSet.
		if(NaviManager.getInstance().getMap().isNightMode()){
			m_ob2.setBackgroundResource(R.drawable.ui_map_navi_menu_panel_2_l);
		}
		else{
			m_ob2.setBackgroundResource(R.drawable.ui_map_navi_menu_panel_2);
		}
		
		m_ob3 = new ImageButton(context);
		m_ob3.setBackgroundResource(R.drawable.ui_map_navi_menu_panel_3);
		m_ob3.setPadding(0, 0, 0, 0);
		
		m_ob4 = new ImageButton(context);
		m_ob4.setBackgroundResource(R.drawable.ui_map_navi_menu_panel_5);
		m_ob4.setPadding(0, 0, 0, 0);
		
		m_layout1.addView(m_ob1);
		m_layout2.addView(m_ob2);
		m_layout3.addView(m_ob3);
		m_layout4.addView(m_ob4);
		
		m_layout.addView(m_layout1);
		m_layout.addView(m_layout2);
		m_layout.addView(m_layout3);
		m_layout.addView(m_layout4);
		
		oLinearFrame.addView(oLinearTop);
		oLinearFrame.addView(m_layoutBG);
		// The frame stacks the button row over the background column, so the buttons are drawn
		// above the strip.
		oFram.addView(oLinearFrame);
		
		oLinearButton.addView(m_layout);
		oFram.addView(oLinearButton);

		oLinear.addView(oFram);
		addView(oLinear);
		setPadding(iPaddingLR, 0, iPaddingLR, iPaddingB);
	}
	
	public void SetPos()
	{	
	}
	
	public void ReSet()
	{
		// Reads the shared flag so a change made to the map data elsewhere shows up both here and
		// in the first button's handler.
		isNorth = NaviManager.getInstance().GetMapData().getNorth();
		
		// 北东南西
		if(!isNorth){
			m_ob1.setBackgroundResource(R.drawable.ui_map_navi_menu_panel_1_l);
		}
		else{
			m_ob1.setBackgroundResource(R.drawable.ui_map_navi_menu_panel_1);
		}
		
		// 白天黑夜
		if(NaviManager.getInstance().getMap().isNightMode()){
			m_ob2.setBackgroundResource(R.drawable.ui_map_navi_menu_panel_2_l);
		}
		else{
			m_ob2.setBackgroundResource(R.drawable.ui_map_navi_menu_panel_2);
		}
	}
	
	/**
	 * Overloads rather than replaces View.setOnClickListener. The activity is captured by the
	 * third and fourth handlers, which call showDialog on it, so a null activity throws a
	 * NullPointerException only when those buttons are released.
	 */
	public void setOnClickListener(Activity act){
		m_ob1.setOnTouchListener(new OnTouchListener(){ 
			public boolean onTouch(View v, MotionEvent event) { 
				// Only ACTION_DOWN and ACTION_UP are acted on. Returning true consumes every
				// event, so the button's own onTouchEvent, and with it any click listener, does
				// not run.
				switch (event.getAction()) {
				// 按钮按下
				case MotionEvent.ACTION_DOWN:
					// The pressed image follows the current mode, so the press shows the variant
					// of the state being displayed.
					if(!isNorth){
						m_ob1.setBackgroundResource(R.drawable.ui_map_navi_menu_panel_1_l_p);
					}
					else{
						m_ob1.setBackgroundResource(R.drawable.ui_map_navi_menu_panel_1_p);
					}
					break;
				case MotionEvent.ACTION_UP:
					// Turning north-up on rotates the map by the navigation angle when navigation
					// info is available, and otherwise leaves the rotation as it is. Turning it
					// off rotates the map to 0. Both branches update the data flag, the field and
					// the image.
					if(!isNorth){ // 北向上
						NaviManager.getInstance().GetMapData().setNorth(true);
						NaviInfo oNaviInfo = NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviInfo();
						if(oNaviInfo != null){
							NaviManager.getInstance().getMap().rotate(oNaviInfo.m_iAngle);
						}
						isNorth = true; 
						m_ob1.setBackgroundResource(R.drawable.ui_map_navi_menu_panel_1);
					}
					else{ // 车向上
						NaviManager.getInstance().GetMapData().setNorth(false);
						NaviManager.getInstance().getMap().rotate(0);
						isNorth = false;
						m_ob1.setBackgroundResource(R.drawable.ui_map_navi_menu_panel_1_l);
					}
					break;
				}
				return true; 
				} 
			});
		
		m_ob2.setOnTouchListener(new OnTouchListener(){ 
			public boolean onTouch(View v, MotionEvent event) { 
				// Fetched on every event, so the mode is read fresh rather than cached.
				HelloMap m_Map = NaviManager.getInstance().getMap();
				switch (event.getAction()) {
				// 按钮按下
				case MotionEvent.ACTION_DOWN:
					if(m_Map.isNightMode()){
						m_ob2.setBackgroundResource(R.drawable.ui_map_navi_menu_panel_2_l_p);
					}
					else{
						m_ob2.setBackgroundResource(R.drawable.ui_map_navi_menu_panel_2_p);
					}
					break;
				case MotionEvent.ACTION_UP:
					// Release flips the mode, setting the image for the new mode and changing the
					// map's flag; Redraw follows either branch so the map reflects the change.
					if(m_Map.isNightMode()){ // 白天地图
						m_ob2.setBackgroundResource(R.drawable.ui_map_navi_menu_panel_2);
						m_Map.setNightMode(false);
					}
					else{ // 夜晚地图
						m_ob2.setBackgroundResource(R.drawable.ui_map_navi_menu_panel_2_l);
						m_Map.setNightMode(true);
					}
					m_Map.Redraw();
					break;
				}
				return true; 
				} 
			});
		
		m_ob3.setOnTouchListener(new OnTouchListener(){ 
			public boolean onTouch(View v, MotionEvent event) { 
				switch (event.getAction()) {
				// 按钮按下
				case MotionEvent.ACTION_DOWN:
					m_ob3.setBackgroundResource(R.drawable.ui_map_navi_menu_panel_3_p);
					break;
				case MotionEvent.ACTION_UP:
					m_ob3.setBackgroundResource(R.drawable.ui_map_navi_menu_panel_3);
					// The dialog id is passed straight to the activity, whose dialog callbacks
					// decide what it shows.
					act.showDialog(312);
					break;
				}
				return true; 
				} 
			});
		
		m_ob4.setOnTouchListener(new OnTouchListener(){ 
			public boolean onTouch(View v, MotionEvent event) { 
				switch (event.getAction()) {
				// 按钮按下
				case MotionEvent.ACTION_DOWN:
					m_ob4.setBackgroundResource(R.drawable.ui_map_navi_menu_panel_5_p);
					break;
				case MotionEvent.ACTION_UP:
					// Bit 0x10 of the map status takes precedence over 0x80. Status 0x90 opens
					// dialog 1285 and 0x80 alone opens 1286. With neither bit set no dialog opens,
					// but the image still resets.
					int iStart = MapStatus.GetMapStatus();
					if( (iStart & 0x10) > 0)
					{
						act.showDialog(1285);
					}
					else if( (iStart & 0x80) > 0)
					{
						act.showDialog(1286);
					}

					m_ob4.setBackgroundResource(R.drawable.ui_map_navi_menu_panel_5);
					break;
				}
				return true; 
				} 
			});
	}
	/**
	 * A null activity leaves the bar unchanged; otherwise the bar is shown if it is not already
	 * visible.
	 */
	public void ShowPanel(Activity act)
	{
		if(act == null) return;
		if(getVisibility() != View.VISIBLE)
		{
			setVisibility(View.VISIBLE);
		}
	}

	/**
	 * INVISIBLE keeps the bar's layout space while hidden.
	 */
	public void HidePanel(Activity act)
	{
		if(act == null) return;
		if(getVisibility() == View.VISIBLE)
		{
			setVisibility(View.INVISIBLE);
		}
	}
}
