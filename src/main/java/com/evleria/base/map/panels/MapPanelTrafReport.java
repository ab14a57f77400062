/*
 * Shows a traffic-event report button anchored at the bottom left of the map, in a box sized to
 * the report icon's intrinsic dimensions. updatePadding lifts the button above whichever map panel
 * is showing, and show reruns it each time. The click handler is attached only through
 * setOnClickListener(Activity). On a click it reports event 2020033, then shows dialog 115 when
 * GPS is off, or else starts login or shows dialog 315.
 */
package com.evleria.base.map.panels;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.MapActivity;
import com.evleria.locservice.LocationService;

import unnamed.RequestParams;

/***
 * 交通事件上报
 */
public class MapPanelTrafReport  extends LinearLayout {
	private ImageButton reportButton;
	private int iconWidth = 0;
	private int iconHeight = 0;
	private DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
	/**
	 * This is the smaller of the screen height and width. It is computed during field
	 * initialisation, which runs after super(activity), so getResources is already available.
	 */
	private int shortSide = (displayMetrics.heightPixels < displayMetrics.widthPixels) ? displayMetrics.heightPixels
			: displayMetrics.widthPixels;
	private MapActivity mapActivity;
	public MapPanelTrafReport(MapActivity activity) {
		super(activity);
		mapActivity = activity;
		this.iconWidth = getResources().getDrawable(
				R.drawable.ui_map_trf_report).getIntrinsicWidth();
		this.iconHeight = getResources().getDrawable(
				R.drawable.ui_map_trf_report).getIntrinsicHeight();
		
		FrameLayout layout = new FrameLayout(activity);
		LinearLayout linear = new LinearLayout(activity);
		// The wrapper takes the icon's intrinsic size, and the button is centred inside it.
		linear.setLayoutParams(new LinearLayout.LayoutParams(iconWidth,iconHeight));
		linear.setOrientation(LinearLayout.HORIZONTAL);
		linear.setGravity(Gravity.CENTER);
		reportButton = new ImageButton(activity);
		reportButton.setBackgroundResource(R.drawable.panel_trfreport_selector);
		linear.addView(reportButton);
		layout.addView(linear);
		setGravity(Gravity.BOTTOM | Gravity.LEFT);
		addView(layout);
	}
	//更新面板与边界的尺寸
	public void updatePadding() {
		final int positionHeight = EnaviAplication.getInstance()
				.getResources()
				.getDrawable(R.drawable.ui_map_position_panel)
				.getIntrinsicHeight();
		final int menuPaddingHeight = EnaviAplication
				.getInstance()
				.getResources()
				.getDrawable(R.drawable.ui_map_menu_panel_bg)
				.getIntrinsicHeight();

		// dimension is 10 dp in pixels, for example 20 px at a density of 2.0. margin is that
		// value truncated to an int.
		float dimension = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10,
				getResources().getDisplayMetrics());
		int margin = (int) dimension;

		// When mapPanels is null, no padding is set and the previous padding stays.
		if (mapActivity.mapPanels != null) {
			if (mapActivity.mapPanels.getRouteBookPanel() != null
					&& mapActivity.mapPanels.getRouteBookPanel()
							.getVisibility() == View.VISIBLE) {
				if (EnaviAplication.getInstance().getResources()
						.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					// In landscape with the route book showing, the left padding clears the route
					// book panel. At 20 px per dimension, a 200 px navistart icon gives 200 + 180
					// = 380.
					int panelWidth = EnaviAplication
							.getInstance()
							.getResources()
							.getDrawable(
									R.drawable.ui_routebook_navistart)
							.getIntrinsicWidth()
							+ (int) (dimension * 9);
					setPadding(
							panelWidth,
							0,
							0,
							(int) (positionHeight + dimension * 1));
				} else {
					// In portrait with the route book showing, the bottom padding stacks the
					// position panel, the menu panel and two dimension units.
					setPadding(
							margin,
							0,
							0,
							(int) (positionHeight + menuPaddingHeight + dimension * 2));
				}
			} else if (mapActivity.mapPanels.getBusDetailPanel() != null
					&& mapActivity.mapPanels.getBusDetailPanel()
							.getVisibility() == View.VISIBLE) {
				// When the bus detail panel is showing, the menu panel height is left out of the
				// bottom padding.
				setPadding(margin, 0, 0, (int) (positionHeight + dimension * 1));
			} else {
				// The default bottom padding clears the position panel and the menu panel plus one
				// dimension unit.
				setPadding(margin, 0, 0, (int) (positionHeight
						+ menuPaddingHeight + dimension * 1));
			}
		}
	}

	//注册点击事件
	public void setOnClickListener(final Activity activity){
		reportButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

				// The event report carries a RequestParams with a single empty string appended.
				RequestParams builder = new RequestParams();
				builder.append("");
				NaviManager.getInstance().reportEvent(2020033, builder);

				// 事件报送
				EnaviAplication app = (EnaviAplication) (NaviManager.getInstance().getMapActivity().getApplication());
				LocationService locationService = app.getLocationService();
				// When there is no location service, the click does nothing after the event
				// report.
				if (locationService != null) {
					if (!locationService.isGpsEnabled()) {
						// Removing dialog 115 before showing it makes the Activity create it again
						// instead of reusing the managed instance.
						NaviManager.getInstance().getMapActivity().removeDialog(115);
						NaviManager.getInstance().getMapActivity().showDialog(115);
					} else {
						// Sign-in starts only when the user's password or number is missing; the
						// map handler then shows dialog 315 for mode 589844. Otherwise dialog 315
						// is shown at once.
						if (NaviManager.getInstance().getRecordManager().getUserInfo()
								.getPassword() == null
								|| NaviManager.getInstance().getRecordManager().getUserInfo()
										.getMdn() == null) {
							NaviManager.getInstance().getRecordManager().setHandlerAndMode(
									NaviManager.getInstance().getMapActivity().getMapHandler(),
									589844);
							NaviManager.getInstance().getRecordManager().checkAndStartLogin(activity);
						} else {
							NaviManager.getInstance().getMapActivity().showDialog(315);
						}
					}
				}
				
			}
		});
		
	}
	/**
	 * The padding is recomputed on every call, even when the panel is already visible.
	 */
	public void show(Activity activity) {
		if(activity != null){
			updatePadding();
			if (this.getVisibility() != VISIBLE) {
				this.setVisibility(View.VISIBLE);
			}
		}
	}

	public void hide(Activity activity) {
		if(activity != null){
			if (this.getVisibility() == VISIBLE) {
				this.setVisibility(View.INVISIBLE);
			}
		}
	}	

}
