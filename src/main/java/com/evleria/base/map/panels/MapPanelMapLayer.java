/*
 * Builds a right-aligned panel with one image button that reopens the activity's managed dialog
 * 319. updatePadding sets the top and right padding from the orientation and from whether the bus
 * detail or plan detail panel is visible. show recomputes the padding before revealing the panel.
 * onConfigurationChanged rebuilds the dialog if the layer dialog is showing.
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

import unnamed.MapDialogs;

public class MapPanelMapLayer extends LinearLayout {

	/**
	 * margin is 10dp in pixels, for example 30 at density 3.0.
	 */
	float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
			this.getResources().getDisplayMetrics());

	int innerMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
			6, this.getResources().getDisplayMetrics());

	private ImageButton layerButton;

	public MapPanelMapLayer(Context context) {
		super(context);

		FrameLayout root = new FrameLayout(context);
		LinearLayout content = new LinearLayout(context);
		content.setLayoutParams(new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		content.setOrientation(LinearLayout.HORIZONTAL);

		layerButton = new ImageButton(context);
		layerButton.setBackgroundResource(R.drawable.panel_layer_selector);

		content.addView(layerButton);

		root.addView(content);

		this.setGravity(Gravity.RIGHT);
		this.addView(root);

		updatePadding();
	}

	/**
	 * Only the top and right padding are set. Example, landscape with no detail panel: the margin
	 * is 30 and the search bar is 120, so the top padding is 30+30+120 = 180 and the right padding
	 * is 30.
	 */
	public void updatePadding() {

		MapActivity map_activity = NaviManager.getInstance().getMapActivity();
		int searchbg_2_height = EnaviAplication.getInstance().getResources()
				.getDrawable(R.drawable.ui_map_topsearch_bg2)
				.getIntrinsicHeight();
		// The base top offset: one margin plus the height of the second search background.
		int imm_height = (int) (margin) + searchbg_2_height;
		int traffic_tip_h = getResources().getDrawable(
				R.drawable.ui_map_panel_traffic).getIntrinsicHeight();

		EnaviAplication.getInstance().getResources()
				.getDrawable(R.drawable.ui_routebook_navistart)
				.getIntrinsicHeight();
		int cancel_height = BitmapUtils.dipToPx(getContext(), 16.0F);
		int m_btn_height = EnaviAplication.getInstance().getResources()
				.getDrawable(R.drawable.ui_route_start_x).getIntrinsicHeight();
		// 面板AutoInfo高度
		int autoinfo_height = (int) (getResources()
				.getDrawable(R.drawable.ui_map_menu_panel_autoinfo)
				.getIntrinsicHeight() + margin);

		int height;
		int width;
		if (EnaviAplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			// When the activity or its panels are missing, landscape gets no padding at all.
			// Portrait still keeps the right margin.
			if(map_activity != null && map_activity.mapPanels != null){
				if(map_activity.mapPanels.getBusDetailPanel() != null && map_activity.mapPanels.getBusDetailPanel().getVisibility() == View.VISIBLE){
					// 公交详情
					height = imm_height + cancel_height + m_btn_height + (int) (margin * 5);
					width = (int) margin;
				}
				else if(map_activity.mapPanels.getPlanDetailPanel() != null && map_activity.mapPanels.getPlanDetailPanel().getVisibility() == View.VISIBLE){
					// 多方案详情
					height = (int) margin + imm_height;
					// This leaves room for two traffic tips plus three margins, e.g. 2*60 + 3*30 =
					// 210.
					width = traffic_tip_h * 2 + (int) margin * 3;
				}
				else{
					height = (int) margin + imm_height;
					width = (int) margin;
				}
			}else{
				height = 0;
				width = 0;
			}

		} else {
			width = (int) margin;

			if(map_activity != null && map_activity.mapPanels != null){
				if((map_activity.mapPanels.getBusDetailPanel() != null && map_activity.mapPanels.getBusDetailPanel().getVisibility() == View.VISIBLE)
						|| (map_activity.mapPanels.getPlanDetailPanel() != null && map_activity.mapPanels.getPlanDetailPanel().getVisibility() == View.VISIBLE)){
					// 公交详情或多方案详情
					height = imm_height + cancel_height;
				}
				else{
					// When no detail panel is visible, portrait also clears the auto-info panel
					// and its margin.
					height = (int) margin + imm_height + autoinfo_height;
				}
			}else{
				height = 0;
			}
		}
		this.setPadding(0, height, width, 0);

	}

	public void setOnClickListener(final Activity activity) {
		layerButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Removing the dialog first makes showDialog build a new one through
				// onCreateDialog instead of reusing the cached instance.
				activity.removeDialog(319);

				activity.showDialog(319);

			}

		});
		
	}

	public void show(Activity activity) {
		if (activity != null) {
			updatePadding();
			if (MapPanelMapLayer.this.getVisibility() != View.VISIBLE) {
				MapPanelMapLayer.this.setVisibility(View.VISIBLE);
			}
		}
	}

	public void hide(Activity activity) {
		if (activity != null
				&& MapPanelMapLayer.this.getVisibility() == View.VISIBLE) {
			MapPanelMapLayer.this.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The layer dialog is rebuilt only while it is showing, so it is recreated under the new
	 * configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if(MapDialogs.layerDialog != null && MapDialogs.layerDialog.isShowing()){
			NaviManager.getInstance().getMapActivity().removeDialog(319);
			NaviManager.getInstance().getMapActivity().showDialog(319);
		}
	}
}
