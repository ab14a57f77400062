/*
 * Shows one right-aligned image button that opens the along-route search dialog (321) on the
 * activity and reports the tap. The constructor nests the button in a horizontal LinearLayout
 * inside a FrameLayout. initLayoutMargin then sets top padding from drawable heights so that the
 * button sits below the search bar area. After that, the click listener is wired to the
 * constructor's context, which must be a MapActivity. onConfigurationChanged rebuilds dialog 321
 * while saLayerDialog is showing.
 */
package com.evleria.base.map.panels;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evleria.tools.BitmapUtils;
import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.MapActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MapDialogs;
import unnamed.ReportExecutor;
import unnamed.ZoneKey;

public class MapPanelSearchAround extends LinearLayout {
	private ImageButton wayButton;
	
	 /**
	  * 10dp in pixels; initLayoutMargin uses it as the spacing unit and as the right padding.
	  */
	 float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getResources().getDisplayMetrics());
	 int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0f, getResources().getDisplayMetrics());
	
	public MapPanelSearchAround(Context context) {
		super(context);
		FrameLayout frameLayout = new FrameLayout(context);
		//搜索栏下面的工具栏
		LinearLayout ly2 = new LinearLayout(context);
		LinearLayout.LayoutParams ly2Params = new LinearLayout.LayoutParams(-2, -2);
		ly2.setLayoutParams(ly2Params);
		ly2.setOrientation(LinearLayout.HORIZONTAL);
		//沿路搜索按钮
		wayButton = new ImageButton(context);
		wayButton.setBackgroundResource(R.drawable.ui_map_panel_searchway);
		ly2.addView(wayButton);
		frameLayout.addView(ly2);

		setGravity(Gravity.RIGHT);
		addView(frameLayout);
		
		initLayoutMargin();	
		
		// Casts the context to MapActivity, so any other context makes construction fail; that
		// same activity later shows dialog 321.
		setOnClickListener((MapActivity)context);
	}
	
	public void initLayoutMargin(){
		int height = (int) margin;
		int topBarHeight = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_map_topsearch_bg2).getIntrinsicHeight();
		int mPadding = (int) margin;	
		int buttonHeight = getResources().getDrawable(R.drawable.ui_map_panel_llayer).getIntrinsicHeight();
		int trafficHeight = getResources().getDrawable(R.drawable.ui_map_panel_traffic).getIntrinsicHeight();
		// A local 16dp value used only in the portrait top offset.
		int padding =BitmapUtils.dipToPx(getContext(), 16f);
		
		int top = 0;
		int left = 0; 
		int bottom = 0;
		int right = mPadding;  
		// At density 2 with margin 20px, a 100px top bar, 80px layer and traffic buttons,
		// landscape gives top = 100+20+20 = 140 and portrait gives 100+20+32+80+40+80 = 352.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			top = topBarHeight + height + mPadding;
			right = mPadding;
		}else {
			right = mPadding;
			top = topBarHeight + height + padding + buttonHeight + 2 * mPadding + trafficHeight;
		}
		// Left and bottom stay 0 and right is always one margin, so only the top offset depends on
		// orientation.
		setPadding(left, top, right, bottom);
	}
	
	public void setOnClickListener(final Activity activity){

		wayButton.setOnClickListener(new OnClickListener() {
			@Override   
			public void onClick(View v) {
				ZoneKey submit = new ZoneKey(13, 1);
				JSONObject jsonObject =new JSONObject();
				try {
                    jsonObject.put("value",0);
                } catch (JSONException e) {
                }
                // The report carries the JSON text {"value":0} as its label.
                submit.setLabel(jsonObject.toString());
				ReportExecutor.getInstance().submit(submit);
				// Removing the dialog first makes showDialog build dialog 321 anew rather than
				// reuse the cached instance.
				activity.removeDialog(321);
				activity.showDialog(321);
				
				
			}
		});
		
	}

	public void showPanel(Activity activity) {
		  if ( activity != null
		        && getVisibility() != View.VISIBLE ) {

		   setVisibility(View.VISIBLE);
		  }
	}
	
	public void hidePanel(Activity activity) {
		  if ( activity != null
		        && getVisibility() == View.VISIBLE ) {

		   setVisibility(View.INVISIBLE);
		  }
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// Dialog 321 is rebuilt only while saLayerDialog is showing, so it is laid out for the
		// new configuration.
		if (MapDialogs.saLayerDialog != null
				&& MapDialogs.saLayerDialog.isShowing()) {
			NaviManager.getInstance().getMapActivity().removeDialog(321);
			NaviManager.getInstance().getMapActivity().showDialog(321);
		}
	}
	
	public ImageButton getBtnTraffic(){
		return wayButton;
	}
	
}
