package com.evleria.base.map.panels;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.FeatureFlags;
import com.evleria.base.map.MapActivity;

/**
 * 路况: the map's traffic-layer button, shown while panel flag 0x2000 is set. A tap turns the map's
 * traffic layer on or off; the button stays selected while the layer is on (the panel manager's
 * messages 1048576 and 2097152 select and deselect it).
 */
public class MapPanelMapTrafic extends LinearLayout {
	private ImageButton trafficButton;

	public MapPanelMapTrafic(final MapActivity activity) {
		super(activity);
		trafficButton = new ImageButton(activity);
		trafficButton.setBackgroundResource(R.drawable.ui_map_panel_traffic);
		trafficButton.setContentDescription("路况");
		trafficButton.setSelected(NaviManager.getInstance().getMap().getTrafInfoStat());
		trafficButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NaviManager.getInstance().getMap().getTrafInfoStat()) {
					NaviManager.getInstance().getMap().setTrafInfoStat(false);
					activity.sendPanelMessage(2097152);
				} else if (FeatureFlags.getVersionString().equals("201")) {
					// The fee version turns the layer on only after the fee check (code 8206).
					NaviManager.getInstance().getFeeManager().setHandler(activity.getMapHandler());
					NaviManager.getInstance().getFeeManager().queryOrderIfEnabled(activity, 8206);
				} else {
					NaviManager.getInstance().getMap().setTrafInfoStat(true);
					activity.sendPanelMessage(1048576);
				}
			}
		});
		addView(trafficButton);
		setGravity(Gravity.RIGHT);
		updatePadding();
	}

	public ImageButton getBtnTraffic() {
		return trafficButton;
	}

	/**
	 * Below the search bar, and in portrait also below the layer button, 10dp from the right edge.
	 */
	public void updatePadding() {
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getResources().getDisplayMetrics());
		int top = getResources().getDrawable(R.drawable.ui_map_topsearch_bg2).getIntrinsicHeight() + margin;
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			top += getResources().getDrawable(R.drawable.ui_map_panel_llayer).getIntrinsicHeight() + margin;
		}
		setPadding(0, top, margin, 0);
	}

	/**
	 * Shows the button with the layer's current state.
	 */
	public void refreshTrafficState(Activity activity) {
		if (activity != null) {
			trafficButton.setSelected(NaviManager.getInstance().getMap().getTrafInfoStat());
			if (getVisibility() != View.VISIBLE) {
				setVisibility(View.VISIBLE);
			}
		}
	}

	public void hidePanel(Activity activity) {
		if (activity != null && getVisibility() == View.VISIBLE) {
			setVisibility(View.INVISIBLE);
		}
	}
}
