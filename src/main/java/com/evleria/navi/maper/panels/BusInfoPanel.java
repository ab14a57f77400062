/*
 * A full-screen layout holding a frame with a picture button and a text bubble, all hidden until
 * ReSet fills the bubble and shows it. As a map status listener, onFocusChanged converts the focus
 * coordinate and every bus point from the shared map addons into screen pixels. When a point lies
 * within a few pixels of the focus, that point's description is stored with setText and ReSet
 * displays it. ReSet reads the stored text, so setText must come first. SetPos places the bubble
 * by setting padding on this layout.
 */
package com.evleria.navi.maper.panels;

import com.evleria.maplet.mapex.MapPoint;

import com.evleria.maplet.Point2;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.mapex.MapControler;
import com.evleria.maplet.mapex.ScrCoordinate;
import com.evleria.navi.Constant;
import com.evleria.navi.FontSizeManager;
import com.evleria.navi.MainInfo;
import com.evleria.navi.bubble.PicMapButton;
import com.evleria.navi.bubble.TextMapView;
import com.evleria.navi.obj.BusPoi;

public class BusInfoPanel extends LinearLayout implements MapControler.MapStatusListener
{	
	PicMapButton btn=null;	
	TextMapView text=null;	
	private String m_Text=null;
	FrameLayout fl=null;
	public BusInfoPanel(Context context)
	{
		super(context);
		fl=new FrameLayout(context);
		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		btn=new PicMapButton(context);
		fl.addView(btn);
		text=new TextMapView(context);
		fl.addView(text);
		// Both children and the panel itself start invisible, and only ReSet makes them visible
		// again.
		btn.setVisibility(View.INVISIBLE);
		text.setVisibility(View.INVISIBLE);
		this.addView(fl);
		this.setVisibility(View.INVISIBLE);
	}
	public void setText(String str)
	{
		m_Text=str;
	}	
	public synchronized void ReSet()
	{
		// not shown while in view modes 1 and 2 or while switching to the GPS view
		if(MainInfo.GetInstance().getNaviControler().getM_iCurStatus()==1)
			return;
		if(MainInfo.GetInstance().getNaviControler().getM_iCurStatus()==2)
			return;				
		if(MainInfo.GetInstance().getNaviControler().isMbToGpsView())
			return;
		// Uses whatever text the last setText call stored, so callers set the text before calling
		// ReSet.
		text.setText(m_Text, "");
		text.setTitleTextSize(FontSizeManager.MIDDLESIZE);		
		text.setVisibility(View.VISIBLE);		
		// The button, added to the frame first so it is drawn beneath the text view, is sized from
		// the text view's width value and its background height.
		btn.set((int)text.getMaxWidth_2(),text.getBackground().getIntrinsicHeight());
		// Positioning runs before the panel becomes visible, so the bubble does not appear at its
		// old padding first.
		SetPos();
		btn.setVisibility(View.VISIBLE);
		this.setVisibility(View.VISIBLE);
	}
	public void SetPos()
	{
		int	cx;
		int	cy;
		int w=btn.getBackground().getIntrinsicWidth();
		int h=btn.getBackground().getIntrinsicHeight();
		DisplayMetrics dp=this.getResources().getDisplayMetrics();
		// Padding centres the bubble horizontally and puts its bottom edge 10 px above the
		// screen's vertical centre; e.g. on 480x800 with a 100x60 background, cy = 400-60-10 = 330
		// and cx = 240-50 = 190.
		cy=dp.heightPixels/2-h-10;
		cx=dp.widthPixels/2-w/2;
		this.setPadding(cx, cy, 0, 0);
	}

	public void onFocusChanged(MapCoordinate Goal) {		
		BusPoi[] BusPois = MainInfo.GetInstance().GetMapAddons().GetBusPois();		
		if(BusPois==null)
			return;		
		HelloMap m_Map=MainInfo.GetInstance().GetMap();
		MapPoint sc_center = new MapPoint();
		m_Map.geoToScreen(new Point2(Goal.x, Goal.y), sc_center);
		for (int i = 0; i < BusPois.length; i++) {
			MapCoordinate lonlat = new MapCoordinate(BusPois[i].lon,BusPois[i].lat);		
			MapPoint scr = new MapPoint();
			m_Map.geoToScreen(new Point2(lonlat.x, lonlat.y), scr);
			// A point matches when it is at most 4 px from the focus horizontally and at most 10
			// px vertically after shifting it down by TIPHEIGHT. The loop does not stop at a
			// match, so if several points match, the last one's text stays shown.
			if (Math.abs(scr.pixelX - sc_center.pixelX) <= 4 && Math.abs(scr.pixelY+ Constant.TIPHEIGHT - sc_center.pixelY) <= 10) {
				this.setText(BusPois[i].desc);
				ReSet();
				MainInfo.GetInstance().getNaviControler().getMPManager().getM_MapInfo().setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Rotation changes leave the panel alone; only focus changes are handled.
	 */
	public void onRotationAngleChanged(int angle) {
		
	}

}
