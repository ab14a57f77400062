/*
 * Shows a speed-camera box on the map. The box is a background holding the camera's speed-limit
 * image above a bar image, overlaid by a view that paints a filled orange rounded rectangle across
 * the bar; the rectangle's length follows the distance to the camera. ReSet pulls the navigation
 * info, swaps in the matching speed-limit image, and either reveals the box and arms the overlay
 * or hides the box. The overlay reads the same cached navigation-info field when it draws. SetPos
 * only sets the panel's top and right padding for the current orientation, and ShowPanel and
 * HidePanel toggle the whole panel separately from the box.
 */
package com.evleria.base.map.panels;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.map.NaviDirRes;
import com.evleria.maplet.HelloMap;
import com.evleria.navi.pub.NaviInfo;

public class MapPanelCameraSpeed extends LinearLayout {
	/**
     * Speed limit image of the upcoming camera.
     */
	ImageView m_oImageCameraSpeed = null; 
	
	/**
	 * Frame that stacks the image column and the drawing overlay; its own visibility is what ReSet
	 * toggles, apart from the panel's.
	 */
	FrameLayout oFram = null;

	public MapPanelCameraSpeed(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.LEFT);

		oFram = new FrameLayout(context);
		
		LinearLayout layout_R_B_ALL = new LinearLayout(context);
		layout_R_B_ALL.setOrientation(LinearLayout.VERTICAL);
		layout_R_B_ALL.setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		
		LinearLayout layout_R_B = new LinearLayout(context);
		layout_R_B.setOrientation(LinearLayout.VERTICAL);
		layout_R_B.setBackgroundResource(R.drawable.ui_speedcamera_bg);
		
		// Sized to the background drawable's intrinsic pixel size so the two images stack inside
		// it rather than stretching it.
		layout_R_B.setLayoutParams(new LayoutParams(getResources().getDrawable(R.drawable.ui_speedcamera_bg).getIntrinsicWidth(),getResources().getDrawable(R.drawable.ui_speedcamera_bg).getIntrinsicHeight()));
		
		layout_R_B.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
		
		m_oMyPos = new MyCameraView(context);
		
		m_oImageCameraSpeed = new ImageView(context);
		m_oImageCameraSpeed.setImageResource(R.drawable.navi_speed_20);
		// Paddings are fractions of the speed image's height h: the speed image gets h/5 above it,
		// and the bar gets h/7 above and h/5 below. With h = 60 these are 12, 8 and 12 pixels, and
		// onDraw places the rectangle from the same h.
		m_oImageCameraSpeed.setPadding(0, getResources().getDrawable(R.drawable.navi_speed_20).getIntrinsicHeight()/5, 0, 0);
		
		ImageView imageSpeedBar = new ImageView(context);
		imageSpeedBar.setImageResource(R.drawable.navi_speed_bar);
		imageSpeedBar.setPadding(0, getResources().getDrawable(R.drawable.navi_speed_20).getIntrinsicHeight()/7, 0, getResources().getDrawable(R.drawable.navi_speed_20).getIntrinsicHeight()/5);
		
		layout_R_B.addView(m_oImageCameraSpeed);

		layout_R_B.addView(imageSpeedBar);
		
		layout_R_B_ALL.addView(layout_R_B);
		
		oFram.setPadding(5, 0, 0, 0);
		
		// Added after the images, so the overlay draws on top of them.
		oFram.addView(layout_R_B_ALL);
		oFram.addView(m_oMyPos);
		
		addView(oFram);
		// Starts hidden and stays so until ReSet finds a camera in range; INVISIBLE keeps its
		// space in the layout.
		oFram.setVisibility(View.INVISIBLE);

	}
	/**
	 * Fetched lazily while null, then reused by both ReSet and the overlay's onDraw.
	 */
	NaviInfo m_pNaviInfo = null;
	/**
	 * Landscape uses a top padding of heightPixels/48. Portrait drops the panel below a band of
	 * widthPixels/6 plus the menu background's height, e.g. 1080/6 + 100 = 280 pixels for a
	 * 100-pixel background. Right padding is 5 in both cases.
	 */
	public void SetPos()
	{
		DisplayMetrics oMetrics = this.getResources().getDisplayMetrics();
		int iCameraX = oMetrics.widthPixels - getResources().getDrawable(R.drawable.ui_map_menu_panel_lay).getIntrinsicWidth() - oMetrics.widthPixels/24;
		int iCameraY;
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			iCameraY = oMetrics.heightPixels/48;
			this.setPadding(0, iCameraY, 5, 0);
		}
		else
		{
			iCameraY = oMetrics.widthPixels/6 + getResources().getDrawable(R.drawable.ui_map_menu_panel_bg).getIntrinsicHeight();
			int iCameraY2 = 20 + getResources().getDrawable(R.drawable.ui_map_menu_panel_bg).getIntrinsicHeight();
			this.setPadding(0, iCameraY, 5, 0);
		}		
	}
	
	/**
	 * Does nothing while no navigation info can be obtained; otherwise re-evaluates the camera on
	 * each call.
	 */
	public void ReSet()
	{
		if(m_pNaviInfo == null){
			m_pNaviInfo = NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviInfo();
		}
		if(m_pNaviInfo != null){
			// The box shows only for a positive camera speed within 500 of the camera; a speed of
			// 0 or a distance of 501 hides it.
			if(m_pNaviInfo.m_nSpeedCamera > 0&&m_pNaviInfo.m_nDisToCamera <=500)
			{
				int nResID = NaviDirRes.getSpeedRes(m_pNaviInfo.m_nSpeedCamera);
				m_oImageCameraSpeed.setImageResource(nResID);
				// The flag is set before invalidate so the coming redraw paints the bar instead of
				// returning early.
				m_oMyPos.setReDraw(true);
				m_oMyPos.invalidate();
				oFram.setVisibility(View.VISIBLE);
			}
			else
			{
				m_oMyPos.setReDraw(false);
				oFram.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	public void setOnClickListener(Activity act)
	{
	}
	
	/**
	 * Overlay view that paints nothing unless ReSet has set its flag.
	 */
	public class MyCameraView extends View
	{
		protected void setReDraw(boolean bDraw)
		{
			isDraw = bDraw;
		}
		HelloMap mapview = NaviManager.getInstance().getMap();
		Paint paint = new Paint();
		boolean isDraw = false;
		public MyCameraView(Context context)
		{
			super(context);
		}
		protected void onDraw(Canvas g)
		{
			if(isDraw == false)
			{
				return;
			}
			g.save();
			if(m_pNaviInfo == null){
				m_pNaviInfo = NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviInfo();
			}
			if(m_pNaviInfo != null){
				paint.setAlpha(25);
				paint.setAntiAlias(true);
				paint.setColor(Color.rgb(247, 164, 29));
				paint.setStyle(Paint.Style.FILL);
				// Offset that centres the bar inside the background, plus 7. With widths 100 and
				// 80 this is 10 + 7 = 17, so the rectangle's left edge lands at 12.
				int iX =  (getResources().getDrawable(R.drawable.ui_speedcamera_bg).getIntrinsicWidth() - getResources().getDrawable(R.drawable.navi_speed_bar).getIntrinsicWidth())/2 + 5 + 2;
				
				DisplayMetrics oMetrics = this.getResources().getDisplayMetrics();
				if(this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
				{
					int iY = oMetrics.widthPixels/10 + getResources().getDrawable(R.drawable.ui_map_menu_panel_bg).getIntrinsicHeight();
				}
				
				// Bar length is proportional to the distance to the camera (up to 500)
				RectF rc = new RectF();
				rc.left = iX - 5;
				// Top edge is h + h/2.7 for the speed image height h, e.g. 60 + 22.2 = 82.2. The
				// padded bar starts at h/5 + h + h/7 = 80 for the same h.
				rc.top = (float) (getResources().getDrawable(R.drawable.navi_speed_20).getIntrinsicHeight()+getResources().getDrawable(R.drawable.navi_speed_20).getIntrinsicHeight()/2.7);
				// Width grows linearly with distance using integer division. With an 80-pixel bar,
				// 500 gives the full 80 and 250 gives 40, each less 3.
				rc.right = iX - 5 + m_pNaviInfo.m_nDisToCamera*getResources().getDrawable(R.drawable.navi_speed_bar).getIntrinsicWidth()/500 - 3;
				rc.bottom = rc.top + getResources().getDrawable(R.drawable.navi_speed_bar).getIntrinsicHeight() - 2;
				g.drawRoundRect(rc, 5, 5, paint);
				g.restore();
			}
		}
	}
	MyCameraView m_oMyPos = null;

	/**
	 * A null activity leaves visibility unchanged; the activity is not otherwise used.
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
	 * Uses INVISIBLE, so the hidden panel still occupies its layout space.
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
