/*
 * Shows a single weather icon button on the map screen and places it with padding derived from
 * other map drawables and the screen orientation. The constructor builds the button and its
 * layouts, and show recomputes the padding each time, so a change of orientation takes effect. A
 * click submits a report key and then toggles the shared weather bit in MapNaviState, which
 * MapPanelWeather's close button clears; the activity then refreshes its flags.
 */
package com.evleria.base.map.panels;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evleria.R;
import com.evleria.NaviManager;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.MapActivity;
import com.evleria.base.map.MapNaviState;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ReportExecutor;
import unnamed.ZoneKey;

/**
 * 主界面天气面板图标
 *
 */
public class MapPanelWeatherIcon extends LinearLayout {
	private ImageButton iconButton;
	/**
	 * Static, so one value is shared by every instance.
	 */
	private static boolean sIsFirstShow = true;

	private DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
	private int screenSize = displayMetrics.heightPixels < displayMetrics.widthPixels ? displayMetrics.heightPixels : displayMetrics.widthPixels;
	/**
	 * 10dp in pixels; at a density of 2 this is 20.
	 */
	float paddingDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
	int smallPaddingDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
	
	private MapActivity activity;

	public MapPanelWeatherIcon(MapActivity activity) {
		super(activity);
		this.activity = activity;
		FrameLayout frameLayout = new FrameLayout(activity);
		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		linearLayout.setOrientation(VERTICAL);
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		iconButton = new ImageButton(activity);
		iconButton.setBackgroundResource(R.drawable.panel_weather_selector);
		linearLayout.addView(iconButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		frameLayout.addView(linearLayout);
		setGravity(Gravity.RIGHT);
		addView(frameLayout);
		
		updatePadding();
		setOnClickListener();
	}

	public void updatePadding(){
		int paddingTop = 0;
		int paddingRight = 0;
		// Top padding always starts below the search bar background plus 10dp.
		paddingTop += EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_map_topsearch_bg2).getIntrinsicHeight() + (int) paddingDp;
		
		int weatherHeight = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_map_panel_llayer).getIntrinsicHeight();
		if(EnaviAplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			// Landscape: top gains another 10dp, and right is 30dp plus two weather icon heights.
			// At density 2 with a 80px icon, right = 20*3 + 160 = 220. The int cast is applied
			// before multiplying by 3.
			paddingTop += (int) paddingDp ;
			paddingRight += (int) paddingDp*3 + weatherHeight*2;
		}else{
			Drawable normalFollowBg = getResources().getDrawable(R.drawable.ui_map_menu_panel_autoinfo);
			int normalFollowModeHeight = (int) (normalFollowBg.getIntrinsicHeight() + paddingDp);
			// Portrait: the icon sits below the auto-info panel height plus 10dp, another 30dp and
			// two weather icon heights, with a flat 10dp right padding.
			paddingTop += (int) paddingDp *3 + normalFollowModeHeight + weatherHeight*2;
			paddingRight = (int) paddingDp;
		}
		
		setPadding(0, paddingTop, paddingRight, 0);
	}
	
	public void show(Activity activity) {
		// A null activity leaves the view untouched.
		if(null != activity){
			updatePadding();
			if (getVisibility() != VISIBLE) {
				setVisibility(VISIBLE);
			}
		}
		
	}

	public void hide(Activity activity) {
		if(null != activity){
			if (getVisibility() == VISIBLE) {
				// INVISIBLE rather than GONE keeps the icon's space in the layout.
				setVisibility(INVISIBLE);
			}
		}
	}

	public void setOnClickListener(){
		iconButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZoneKey key = new ZoneKey(1, 6);
				JSONObject jsonObject = new JSONObject();
				try{
					jsonObject.put("value", 0);
					jsonObject.put("index", 6);
					// If building the JSON label fails, the key is still submitted without a
					// label.
					key.setLabel(jsonObject.toString());
				}catch (JSONException e) {
					// ignored
				}
				ReportExecutor.getInstance().submit(key);

				// When the bit is set and traffic info is not showing, the bit is set again and
				// stays set; when traffic info is showing, the bit is cleared and the view hidden;
				// when the bit is clear, it is set.
				if ((MapNaviState.getState() & 0x10000000L) > 0L) {
					if (!NaviManager.getInstance().getTrafficInfo().isShowing()) {
						MapNaviState.setState(268435456L);
					} else {
						MapNaviState.clearState(268435456L);
						NaviManager.getInstance().getTrafficInfo().hide();
					}
				} else {
					MapNaviState.setState(268435456L);
				}
				NaviManager.getInstance().getMapActivity().refreshFlags();
			}
		});
	}
	
}
