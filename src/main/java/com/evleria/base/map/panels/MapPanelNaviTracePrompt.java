/*
 * Shows a tappable trace prompt image anchored at the bottom right over the map. A tap on the
 * image hides the whole panel, and show or hide change visibility only when an activity is passed.
 * Padding is computed in the constructor and again on each updateLayout call.
 */
package com.evleria.base.map.panels;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evleria.R;

public class MapPanelNaviTracePrompt extends LinearLayout {

	ImageView promptImage = null;
	private DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics(); 
	/**
	 * Shorter screen side, taken once at construction, so updateLayout keeps using it after a
	 * rotation.
	 */
	private int minSize = (int)((displayMetrics.heightPixels<displayMetrics.widthPixels) ? 
		displayMetrics.heightPixels : displayMetrics.widthPixels );
	
	public MapPanelNaviTracePrompt(Context context) {
		super(context);
		this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		this.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		
		LinearLayout bottomLinear = new LinearLayout(context);
		bottomLinear.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		bottomLinear.setGravity(Gravity.CENTER);
		
		promptImage = new ImageView(context);
		promptImage.setBackgroundResource(R.drawable.ui_map_panel_navi_trace);
		
		bottomLinear.addView(promptImage);
		
		this.addView(bottomLinear);
		this.updateLayout();
		
		promptImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MapPanelNaviTracePrompt.this.getVisibility() == View.VISIBLE )
					MapPanelNaviTracePrompt.this.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	/**
	 * Right padding is 5 px plus two fifteenths of the current screen height in landscape or width
	 * in portrait, using integer division. Bottom padding adds half the position panel height to
	 * minSize/7 in landscape or minSize*15/96 in portrait. With 720 for both the side and minSize,
	 * the right padding is 101, and the bottom base is 102 in landscape or 112 in portrait.
	 */
	public void updateLayout(){
		
   		DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
   		
   		int bPadding, rPadding;
   		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
   			rPadding = 5 + (int)(displayMetrics.heightPixels * 2 / 15);
   			bPadding = minSize /7 + this.getResources().getDrawable(R.drawable.ui_map_position_panel).getIntrinsicHeight() / 2 ;
   		} else {
   			rPadding = 5 + (int)(displayMetrics.widthPixels * 2 / 15);
   			bPadding = minSize*15/96 + this.getResources().getDrawable(R.drawable.ui_map_position_panel).getIntrinsicHeight() / 2;
   		}
   		this.setPadding(0, 0, rPadding, bPadding);
   		
    }
	
	public void show(Activity activity) {
		if(activity != null){
			if(this.getVisibility() != View.VISIBLE){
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
