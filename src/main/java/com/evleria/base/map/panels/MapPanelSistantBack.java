/*
 * Builds a square back-button panel that sits at the right edge, vertically centred. A frame
 * stacks three layers in add order: a background square, a row centring the button at its
 * drawable's intrinsic size, and a second background square kept invisible on top. The constructor
 * does all the building. SetPos adds a 10-pixel right padding, and ShowPanel and HidePanel switch
 * visibility.
 */
package com.evleria.base.map.panels;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evleria.R;

public class MapPanelSistantBack extends LinearLayout {
	private int m_w = 0;
	private int m_h = 0;
	private Button m_obPosition = null;
	
	private LinearLayout m_layout = null;	// 保存按钮的layout
	private LinearLayout m_layoutBG = null;	// 需要绘制透明效果的layout
	private LinearLayout oLinearTop = null;

	public MapPanelSistantBack(Context context) {
		super(context);
		DisplayMetrics oMetrics = this.getResources().getDisplayMetrics();
		// The square's side is 2/15 of the screen width, or of the height in landscape, e.g. 96
		// pixels for a 720-pixel side.
		int iPace = oMetrics.widthPixels*2/15;
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			
			iPace = oMetrics.heightPixels*2/15;
		}
		m_w = getResources().getDrawable(R.drawable.ui_sistant_back).getIntrinsicWidth();
		m_h = getResources().getDrawable(R.drawable.ui_sistant_back).getIntrinsicHeight();
		FrameLayout oFram = new FrameLayout(context);
		
		// 整个按钮的layout
		LinearLayout oLinearButton = new LinearLayout(context);
		oLinearButton.setLayoutParams(new LayoutParams(iPace, iPace));
		oLinearButton.setOrientation(HORIZONTAL);
		oLinearButton.setGravity(Gravity.CENTER);
		
		oLinearTop = new LinearLayout(context);
		oLinearTop.setOrientation(VERTICAL);
		oLinearTop.setLayoutParams(new LayoutParams(iPace, iPace));
		
		oLinearTop.setBackgroundResource(R.drawable.ui_map_panel_mapbtnbg);
		// Added last, so it would cover the button if made visible; it starts INVISIBLE and
		// nothing in this class changes that.
		oLinearTop.setVisibility(INVISIBLE);
		// 透明效果   需要绘制的layout
		m_layoutBG = new LinearLayout(context);
		m_layoutBG.setLayoutParams(new LinearLayout.LayoutParams(iPace, iPace));
		m_layoutBG.setBackgroundResource(R.drawable.ui_map_panel_mapbtnbg);

		
		// 保存按钮的layout
		m_layout = new LinearLayout(context);
		m_layout.setOrientation(HORIZONTAL);
		// Sized to the back image's intrinsic size so the button keeps its drawable's proportions
		// inside the larger square.
		m_layout.setLayoutParams(new LayoutParams(m_w, m_h));
		m_layout.setBackgroundColor(Color.TRANSPARENT);
		m_layout.setGravity(Gravity.CENTER);
		m_layout.setWeightSum(1f);
		
		m_obPosition = new Button(context);
		m_obPosition.setBackgroundResource(R.drawable.ui_sistant_back);
		
		m_layout.addView(m_obPosition);
		// Add order sets drawing order: the background first, then the button row, then the hidden
		// top layer.
		oFram.addView(m_layoutBG);
		oLinearButton.addView(m_layout);
		oFram.addView(oLinearButton);
		oFram.addView(oLinearTop);
		setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		addView(oFram);
	}
	
	public void SetPos()
	{
		this.setPadding(0, 0, 10, 0);
	}
	
	
	
	public void setOnClickListener(Activity act)
	{
	}
	
	/**
	 * A null activity returns without changing visibility.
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
	 * Hides with INVISIBLE, so the panel keeps its layout space.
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
