/*
 * Shows a title bar headed "爱车位置" with a back button for the car location view. The button acts
 * only while MapNaviState holds bit 0x100000000 (the same value as 4294967296L): it clears that
 * bit and sends a back key to the map activity.
 */
package com.evleria.base.map.panels;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.map.MapNaviState;

public class MapPanelCarLocation extends FrameLayout{
	
	private View titleView;
	private ImageButton backButton = null;
	
	int iconResId = R.drawable.ui_map_menu_panel_1;
	
	
	public MapPanelCarLocation(Context context) {
		super(context);
		
		titleView = LayoutInflater.from(context).inflate(
				R.layout.ui_title, this, false);
		
		TextView titleTextView = (TextView) titleView.findViewById(R.id.title);
		titleTextView.setText("爱车位置");
		
		backButton = (ImageButton)titleView.findViewById(R.id.title_left);
		backButton.setImageResource(R.drawable.ui_title_btn_back);
		
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if ((MapNaviState.getState() & 0x100000000L) > 0L) {
					MapNaviState.clearState(4294967296L);
					// The event passed on is null, so that activity's back handling gets only the
					// key code.
					NaviManager.getInstance().getMapActivity().onKeyDown(KeyEvent.KEYCODE_BACK, null);
				}
			}
		});
				
		addView(titleView);
	}

	// 显示本面板
	public void show(Activity activity){
		if(getVisibility() != View.VISIBLE){
			this.setVisibility(View.VISIBLE);
		}
	}

	// 隐藏本面板
	public void hide(Activity activity){
		if(getVisibility() == View.VISIBLE){
			// Uses GONE, so the hidden panel takes no layout space.
			this.setVisibility(View.GONE);
		}			
	}
}
