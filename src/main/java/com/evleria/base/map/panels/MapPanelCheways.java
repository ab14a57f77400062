/*
 * Builds a top-right map overlay with one image button that opens ChewaysHardwareManagerAct from
 * the map activity. Its position comes only from padding, which updatePadding computes from
 * drawable heights, a 10 dp unit and the screen orientation. The constructor applies it once and
 * showPanel applies it again before each show.
 */
package com.evleria.base.map.panels;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.MapActivity;
import com.evleria.cheways.ChewaysHardwareManagerAct;

public class MapPanelCheways extends LinearLayout {
	private DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
	private MapActivity mapActivity;
	private ImageButton chewaysButton;
	/**
	 * Field initialisers run after super(activity) and before the constructor body, so tenDp is
	 * ready when the constructor calls updatePadding.
	 */
	float tenDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
			getResources().getDisplayMetrics());
	public MapPanelCheways(MapActivity activity) {
		super(activity);
		this.mapActivity=activity;
		FrameLayout root = new FrameLayout(activity);
		LinearLayout layout = new LinearLayout(activity);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(params);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		chewaysButton = new ImageButton(activity);
		chewaysButton.setBackgroundResource(R.drawable.panel_cheways_selector);
		layout.addView(chewaysButton, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		root.addView(layout);
		setGravity(Gravity.RIGHT);
		addView(root);
		updatePadding();
		setOnClickListener();
	}
	/**
	 * Example at density 2 (tenDp 20) with a 100 px search bar, an 80 px layer icon and a 60 px
	 * autoinfo icon: portrait gives top 120 + 80 + 80 + 240 = 520 and right 20; landscape gives
	 * top 140 and right 80 + 240 = 320.
	 */
	public void updatePadding(){
		int paddingLeft = 0;
		int paddingRight = (int) tenDp;;
		int paddingTop = 0;
		int paddingBottom = 0;
		int positionH = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_map_topsearch_bg2).getIntrinsicHeight();
		paddingTop = positionH + (int)tenDp;
		int llayerH = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_map_panel_llayer).getIntrinsicHeight();
		int trafficBarH = (int)(getResources().getDrawable(R.drawable.ui_map_menu_panel_autoinfo).getIntrinsicHeight()+tenDp);
		//横竖屏幕时have offset
		if(EnaviAplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			paddingTop += (int) tenDp;
			paddingRight = (int) tenDp*4+llayerH*3;
		}else{
			// The cast binds before the multiply, so tenDp is cut to whole pixels and then
			// multiplied by 4.
			paddingTop += (int) tenDp*4 + trafficBarH + llayerH*3 ;
		}
		setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}
	public void showPanel(Activity activity){
		if(activity != null){
			updatePadding();
			if(getVisibility() != View.VISIBLE){
				setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * INVISIBLE keeps the layout slot; a null activity leaves visibility unchanged.
	 */
	public void hidePanel(Activity activity){
		if(activity != null ){
			if(getVisibility() == View.VISIBLE){
				setVisibility(View.INVISIBLE);
			}
		}
	}
	public void setOnClickListener(){
		chewaysButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// mapActivity is null only if the constructor was given null, and then a tap does
				// nothing.
				if(mapActivity!=null){
					Intent intent = new Intent(mapActivity,ChewaysHardwareManagerAct.class);
					mapActivity.startActivity(intent);
				}
			}
			
		});
	}
}
