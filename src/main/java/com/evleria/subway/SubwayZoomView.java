/*
 * Holds a pair of zoom buttons inflated from a layout. The activity enables each side and attaches
 * click listeners through it. Enabling a button also swaps its background: a selector drawable
 * when enabled and a fixed drawable when disabled.
 */
package com.evleria.subway;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evleria.R;

public class SubwayZoomView extends LinearLayout{
	LinearLayout zoomLayout = null;
	ImageButton zoomInButton = null;
	ImageButton zoomOutButton = null;
	/**
	 * The only constructor takes an AttributeSet, which fits creation from an XML layout.
	 */
	public SubwayZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		zoomLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.ui_sunway_zoom, null);
		zoomInButton = (ImageButton)zoomLayout.findViewById(R.id.zoom_in);
		zoomOutButton = (ImageButton)zoomLayout.findViewById(R.id.zoom_out);
		addView(zoomLayout);
	}
	
	/**
	 * setEnabled blocks clicks; the background swap gives the disabled look.
	 */
	public void setIsZoomInEnabled(boolean isZommInEnabled){
		zoomInButton.setEnabled(isZommInEnabled);
		if(isZommInEnabled == true)
			zoomInButton.setBackgroundResource(R.drawable.panel_maprule_zoomin_selector);
		else
			zoomInButton.setBackgroundResource(R.drawable.ui_map_menu_panel_zoominbg2);
	}
	
	public void setIsZoomOutEnabled(boolean isZoomOutEnabled){
		zoomOutButton.setEnabled(isZoomOutEnabled);
		if(isZoomOutEnabled == true)
			zoomOutButton.setBackgroundResource(R.drawable.panel_maprule_zoomout_selector);
		else
			zoomOutButton.setBackgroundResource(R.drawable.ui_map_menu_panel_zoomoutbg2);
	}
	
	public void setOnZoomInClickListener(View.OnClickListener l){
		zoomInButton.setOnClickListener( l);
	}
	
	public void setOnZoomOutClickListener(View.OnClickListener l){
		zoomOutButton.setOnClickListener( l);
	}
}
