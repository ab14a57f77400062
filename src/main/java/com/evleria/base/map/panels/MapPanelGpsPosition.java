/*
 * Builds a bottom-left panel with a single image button, and keeps its padding clear of whatever
 * other panels the current map state shows. updatePadding computes the left and bottom padding
 * from the global MapNaviState bit mask, the screen orientation and the intrinsic sizes of several
 * drawables. The constructor calls it once, and show calls it again before each reveal. Clicks
 * take effect only after setOnClickListener(Activity) is called; this is an overload, not View's
 * own setter. A click either centres the map on the user's location or returns it to the vehicle
 * position. setGpsBtnState changes only the button's selected look.
 */
package com.evleria.base.map.panels;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mellerex.network.stat.NetStat;
import com.evleria.MapConstants;
import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.base.FeatureFlags;
import com.evleria.base.map.MapNaviState;
import com.evleria.dynamiclayer.LayerManager;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.widget.CustomToast;

import unnamed.ReportExecutor;
import unnamed.ZoneKey;

/**
 * 用于显示GPS定位按钮
 */
public class MapPanelGpsPosition extends LinearLayout {

	/**
	 * updatePadding uses these metrics to take the shorter or longer side of the screen.
	 */
	private DisplayMetrics displayMetrics = getResources()
			.getDisplayMetrics();

	/**
	 * The shorter screen side: for example 1080 on a 1080x1920 display in either orientation.
	 */
	private int screenSize = displayMetrics.heightPixels < displayMetrics.widthPixels ? displayMetrics.heightPixels
			: displayMetrics.widthPixels;

	/**
	 * Values accepted by setGpsBtnState. Any other value leaves the button unchanged.
	 */
	public static final int STATE_ON = 1;
	public static final int STATE_OFF = 0;

	/**
	 * The only clickable child. Its selected flag picks the look from the panel_position_selector
	 * background.
	 */
	private ImageButton gpsButton;

	public MapPanelGpsPosition(Context context) {
		super(context);

		// The hierarchy is this panel, then a FrameLayout, then a vertical LinearLayout, then the
		// button.
		FrameLayout root = new FrameLayout(context);
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		gpsButton = new ImageButton(context);
		gpsButton.setBackgroundResource(R.drawable.panel_position_selector);
		linearLayout.addView(gpsButton);

		root.addView(linearLayout);

		// Bottom-left gravity pins the button to that corner, so the bottom padding lifts it and
		// the left padding moves it inward.
		setGravity(Gravity.BOTTOM | Gravity.LEFT);

		this.addView(root);

		// This padding matches only the state at construction. It changes again only through
		// updatePadding or show.
		updatePadding();
	}

	/**
	 * Exactly one state case sets the padding. The order is: navigation active with the info panel
	 * visible, then state bits 0x200, 0x20, 0x1000000 and 0x800000, then the default case. Outside
	 * navigation, a later layer-list check can overwrite that padding with its own. Top and right
	 * padding are always zero.
	 */
	public void updatePadding() {
		int imm_height = EnaviAplication.getInstance().getResources()
				.getDrawable(R.drawable.ui_map_menu_panel_zoomin)
				.getIntrinsicWidth();
		// The base bottom offset is half the zoom-in icon's width. Most cases add it on top of
		// their own height.
		imm_height /= 2;

		// The shorter screen side. It is compared with 480 below to detect small screens.
		int panel_width = displayMetrics.widthPixels < displayMetrics.heightPixels ? displayMetrics.widthPixels
				: displayMetrics.heightPixels;
		// 10dp in pixels, for example 10 at density 1.0 or 30 at density 3.0.
		float dp_margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				10, this.getResources().getDisplayMetrics());
		if (MapNaviState.isNaviActive() && NaviManager.getInstance().getMapActivity().mapPanels.isNaviInfoVisible()) {
			// 底边导航面板高度
			int imm_tmp = EnaviAplication
					.getInstance()
					.getResources()
					.getDrawable(R.drawable.ui_panel_naviingo_setting)
					.getIntrinsicHeight();
			int padding_right = 0;

			if (EnaviAplication.getInstance().getResources()
					.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// The longer screen side, which in landscape is the width.
				int p_width = displayMetrics.heightPixels < displayMetrics.widthPixels ? displayMetrics.widthPixels
						: displayMetrics.heightPixels;

				// This reserves 35% of the long side plus one margin, e.g. 1920*0.35+30 = 702. The
				// speed icon's width is then added, and setPadding adds one more margin on the
				// left.
				int ori_right = (int) (p_width * 0.35 + dp_margin);
				ori_right += EnaviAplication.getInstance().getResources().getDrawable(R.drawable.navi_speed_20).getIntrinsicWidth();
				padding_right = ori_right;
			} else {
				// In portrait the bottom padding replaces the half-icon offset with the navigation
				// panel height plus three margins. In landscape the button keeps the half-icon
				// offset and moves right instead.
				imm_height = (int) (imm_tmp + 3 * dp_margin);
			}
			this.setPadding(padding_right + (int) dp_margin, 0, 0, imm_height);
		} else {
			// The state bits are tested in a fixed order, so when several are set the first
			// matching branch wins.
			if ((MapNaviState.getState() & 0x200L) > 0L) {
				if (EnaviAplication.getInstance().getResources()
						.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					this.setPadding((int) (3 * dp_margin + imm_height), 0, 0,
							(int) (imm_height + 2 * dp_margin));
				} else {
					this.setPadding((int) dp_margin, 0, 0, (int) (imm_height + 2 * dp_margin));
				}
			} else if ((MapNaviState.getState() & 0x20L) > 0L) {
				int imm_tmp;
				if (EnaviAplication.getInstance().getResources()
						.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					int routebook_height = EnaviAplication.getInstance()
							.getResources()
							.getDrawable(R.drawable.ui_routebook_navistart)
							.getIntrinsicHeight();
					// The margin is cast to int before doubling, so a 1.5px fraction is lost once
					// rather than twice.
					imm_tmp = (int) dp_margin * 2 + routebook_height;
				} else {
					int btn_submit_height = EnaviAplication.getInstance()
							.getResources()
							.getDrawable(R.drawable.btn_submit)
							.getIntrinsicHeight();
					int routebook_height = EnaviAplication.getInstance()
							.getResources()
							.getDrawable(R.drawable.ui_routebook_navistart)
							.getIntrinsicHeight();
					// Portrait stacks the submit button, three margins and two route-book heights
					// above the button.
					imm_tmp = (int) (btn_submit_height + 3 * dp_margin) + 2 * routebook_height;
				}
				this.setPadding((int) dp_margin, 0, 0, imm_tmp + imm_height);
			} else if ((MapNaviState.getState() & 0x1000000L) > 0L) {
				int imm_tmp;
				if (EnaviAplication.getInstance().getResources()
						.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					imm_tmp = (int) dp_margin * 8;
				} else {
					int btn_submit_height = EnaviAplication.getInstance()
							.getResources()
							.getDrawable(R.drawable.btn_submit)
							.getIntrinsicHeight();
					imm_tmp = (int) (btn_submit_height + 4 * dp_margin);
				}
				this.setPadding((int) dp_margin, 0, 0, imm_tmp + imm_height);
			} else if ((MapNaviState.getState() & 0x800000L) > 0L) {
				int imm_tmp;
				if (EnaviAplication.getInstance().getResources()
						.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					imm_tmp = (int) dp_margin;
				} else {
					int btn_submit_height = EnaviAplication.getInstance()
							.getResources()
							.getDrawable(R.drawable.btn_submit)
							.getIntrinsicHeight();
					imm_tmp = (int) (btn_submit_height + 3 * dp_margin);
				}
				this.setPadding((int) dp_margin, 0, 0, imm_tmp + imm_height);
			} else {
				// 没有其他面板或主菜单可见时，让出主菜单的高度
				int menu_height;
				// && binds tighter than ||, so a visible main menu alone is enough to reserve the
				// menu height; while the panels are still being built there is none yet.
				if ((MapNaviState.getState() & 0x1000L) <= 0L
						&& (MapNaviState.getState() & 0x4000L) <= 0L
						&& (MapNaviState.getState() & 0x2000L) <= 0L
						&& (MapNaviState.getState() & 0x2000L) <= 0L
						&& (MapNaviState.getState() & 0x8000L) <= 0L
						&& (MapNaviState.getState() & 0x100000L) <= 0L
						&& (MapNaviState.getState() & 0x200000L) <= 0L
						&& (MapNaviState.getState() & 0x20000L) <= 0L
						&& (MapNaviState.getState() & 0x10000L) <= 0L
						|| NaviManager.getInstance().getMapActivity().mapPanels != null
						&& NaviManager.getInstance().getMapActivity().mapPanels.getMenuMain().getVisibility() == View.VISIBLE) {
					menu_height = EnaviAplication.getInstance().getResources()
							.getDrawable(R.drawable.ui_map_menu_panel_bg)
							.getIntrinsicHeight();
				} else {
					menu_height = 0;
				}

				// Small screens: the free vertical space decides how much extra gap the button
				// gets. Example: 480 - 80 (search) - 100 (menu) - 2*120 (panel) = 60. That is at
				// least a 15px margin, so the gap is 15. A gap of 8 gives 8/4 = 2 by integer
				// division, and a negative gap gives 0.
				if (panel_width <= 480) {
					int redbroad_height = EnaviAplication
							.getInstance()
							.getResources()
							.getDrawable(R.drawable.ui_map_position_panel)
							.getIntrinsicHeight();
					// 顶部搜索面板高度
					int top_search_panel_width = EnaviAplication
							.getInstance()
							.getResources()
							.getDrawable(R.drawable.ui_map_topsearch_bg)
							.getIntrinsicHeight();
					int gap_distance = panel_width - top_search_panel_width
							- menu_height - 2 * redbroad_height;
					float gap_padding;
					if (gap_distance < dp_margin) {
						gap_padding = gap_distance / 4 > 0 ? gap_distance / 4 : 0.0F;
					} else {
						gap_padding = dp_margin;
					}
					this.setPadding((int) dp_margin, 0, 0, (int) (gap_padding + menu_height + imm_height));
				} else {
					this.setPadding((int) dp_margin, 0, 0, (int) (imm_height
							+ (menu_height + dp_margin * 2)));
				}
			}

			// 图层列表对定位按钮的影响
			if (NaviManager.getInstance().getMapActivity().mapPanels != null
					&& (NaviManager.getInstance().getMapActivity().mapPanels.getFlags() & 0x20000L) > 0L) {
				// This check runs after the state cases, so when panel flag 0x20000 is set its
				// setPadding replaces theirs. Unlike the default case, it reserves only the main
				// menu height and the gap, without the half-icon offset.
				int horizontal_y_margin;
				if (NaviManager.getInstance().getMapActivity().mapPanels.getMenuMain().getVisibility() == View.VISIBLE) {
					horizontal_y_margin = EnaviAplication.getInstance()
							.getResources()
							.getDrawable(R.drawable.ui_map_menu_panel_bg)
							.getIntrinsicHeight();
				} else {
					horizontal_y_margin = 0;
				}
				if (panel_width <= 480) {
					int redbroad_height = EnaviAplication
							.getInstance()
							.getResources()
							.getDrawable(R.drawable.ui_map_position_panel)
							.getIntrinsicHeight();
					// 顶部搜索面板高度
					int top_search_panel_width = EnaviAplication
							.getInstance()
							.getResources()
							.getDrawable(R.drawable.ui_map_topsearch_bg)
							.getIntrinsicHeight();
					int gap_distance = panel_width - top_search_panel_width
							- horizontal_y_margin - 2 * redbroad_height;
					float gap_padding;
					if (gap_distance < dp_margin) {
						gap_padding = gap_distance / 4 > 0 ? gap_distance / 4 : 0.0F;
					} else {
						gap_padding = dp_margin;
					}
					this.setPadding((int) dp_margin, 0, 0, (int) (gap_padding + horizontal_y_margin));
				} else {
					this.setPadding((int) dp_margin, 0, 0, (int) (horizontal_y_margin + dp_margin * 2));
				}
			}
		}
	}

	/**
	 * Installs the click handler on the inner button. Each click reports a usage event and resets
	 * the controller's user-moved flag. It then updates the state bits and takes one of three
	 * paths.
	 */
	public void setOnClickListener(final Activity activity) {

		gpsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is cleared when a stored recent location is used or when nothing is
				// found. It stays true only when the fix comes from the location service's last
				// location.
				boolean isLastKnownPosition = true;
				ZoneKey zoneKey = new ZoneKey(1, 9);
				ReportExecutor.getInstance().submit(zoneKey);
				// The named statistics event is sent only when the feature flag enables
				// statistics; the zone report above is submitted on every click.
				if (FeatureFlags.getStatEnabled()) {
					NetStat.onEvent("0070021011", "定位按钮", null);
				}
				NaviManager.getInstance().getMapController().setUserMoved(false);
				NaviManager.getInstance().getMapActivity().sendPanelMessage(524288);
				// A snapshot taken before GPS is enabled, so the bit test below sees the state as
				// it was when the button was pressed.
				long old_state = MapNaviState.getState();
				// GPS is switched on only when idle and off. Every other click flips
				// MapNaviState.stateChanged instead.
				if (MapNaviState.isIdleState() && !MapNaviState.isGpsEnabled()) {
					MapNaviState.enableGps();
				} else {
					MapNaviState.stateChanged = !MapNaviState.stateChanged;
				}
				NaviManager.getInstance().getMap();
				// Bit 2 is added only when none of the six listed bits were set. The state is then
				// re-read so the branch test below sees the added bit and any change made by
				// enableGps.
				if ((old_state & 0x10L) == 0L
						&& (old_state & 0x80L) == 0L
						&& (old_state & 2L) == 0L
						&& (old_state & 0x400L) == 0L
						&& (old_state & 0x20000000L) == 0L
						&& (old_state & 0x40000000L) == 0L) {
					MapNaviState.addState(2);
				}
				old_state = MapNaviState.getState();

				// Three paths. If bit 2 is set and none of 0x400, 0x10 or 0x80 are, the map jumps
				// to the user. If neither 0x10 nor 0x20000000 is set, the car view is restored
				// only under bit 0x80 or 0x40000000. Otherwise the map returns to the car's
				// navigation position.
				if ((old_state & 0x400L) == 0L && (old_state & 0x10L) == 0L
						&& (old_state & 0x80L) == 0L && (old_state & 2L) > 0L) {
					// 跳转到用户位置
					Location location = null;
					EnaviAplication app = (EnaviAplication) NaviManager
							.getInstance()
							.getContext()
							.getApplicationContext();

					// Location priority: the app's stored recent location first, then the location
					// service's last location. If both are missing, the user is told the position
					// is being fetched.
					if (app != null) {
						Location storageLocation = app.getRecentLocation();
						if (storageLocation != null) {
							location = storageLocation;
							isLastKnownPosition = false;
						} else if (app.getLocationService() != null) {
							location = app.getLocationService().getLastLocation();
							if (location == null) {
								isLastKnownPosition = false;
							}
						} else {
							isLastKnownPosition = false;
						}
					} else {
						isLastKnownPosition = false;
					}

					if (location != null) {
						// x comes from longitude and y from latitude, and the source type is
						// derived from the location's provider data.
						GemoPoint userPoint = new GemoPoint((int) location
								.getLongitude(), (int) location
								.getLatitude(),
								MapConstants
										.getLocationSourceType(location),
								-1);
						NaviManager.getInstance().getMapActivity().sendPanelMessage(6);
						// The anchor point moves only in the idle state, but the map centre moves
						// in every case.
						if (MapNaviState.isIdleState()) {
							NaviManager.getInstance().getMapController()
									.setAnchorPoint(userPoint);
						}
						NaviManager.getInstance().getMap().getController().setCenterGeo(userPoint.m_mapPoint);

						// This toast tells the user an older fix is shown, and the location
						// service is started to get a fresh one.
						if (isLastKnownPosition) {
							CustomToast
									.makeToast(
											NaviManager
													.getInstance()
													.getMapActivity(),
											"显示上次位置，\n正在获取您的最新位置…",
											Toast.LENGTH_SHORT)
									.show();
							((EnaviAplication) NaviManager
									.getInstance().getMapActivity()
									.getApplication())
									.startCnetLocationService();
						}
					} else {
						// With no location at all, the app asks the user to wait and starts the
						// location service.
						CustomToast
								.makeToast(
										NaviManager
												.getInstance()
												.getMapActivity(),
										"正在获取您的位置…",
										Toast.LENGTH_SHORT).show();
						((EnaviAplication) NaviManager
								.getInstance().getMapActivity()
								.getApplication())
								.startCnetLocationService();
					}
				} else if ((old_state & 0x10L) <= 0L && (old_state & 0x20000000L) <= 0L) {
					// With neither of these bits set, this path does nothing beyond the state
					// changes above.
					if ((old_state & 0x80L) > 0L || (old_state & 0x40000000L) > 0L) {
						NaviManager.getInstance().getMapActivity().sendPanelMessage(8);
						if (!MapNaviState.isGpsEnabled()) {
							MapNaviState.enableGps();
						}
						if (NaviManager.getInstance().getMapController()
								.isOverviewMode()) {
							NaviManager.getInstance().getMapController()
									.setOverviewMode(false);
						}
						NaviManager.getInstance().getMapInfo()
								.updateCarPosition(true, false);
						NaviManager.getInstance().getMapActivity().mapPanels.getNaviInfoPanel().refreshNaviInfo();
					}
				} else {
					// Leaves overview mode and makes sure GPS is on before placing the car.
					NaviManager.getInstance().getMapActivity().sendPanelMessage(8);
					if (!MapNaviState.isGpsEnabled()) {
						MapNaviState.enableGps();
					}
					if (NaviManager.getInstance().getMapController()
							.isOverviewMode()) {
						NaviManager.getInstance().getMapController()
								.setOverviewMode(false);
					}
					// Without navigation info, the car is updated only when a route exists.
					// Otherwise a copy of the bind position is preferred over the controller's
					// navigation position, and the update runs only when both coordinates are
					// positive.
					if (NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviInfo() == null) {
						if (NaviManager.getInstance().getMapController().getNaviRoute() != null) {
							NaviManager.getInstance().getMapInfo()
									.updateCarPosition(true, false);
						}
					} else {
						GemoPoint carPoint = new GemoPoint();
						if (NaviManager.getInstance().getNaviInterface().VNInterfaceGetBindPos() == null) {
							carPoint = NaviManager.getInstance().getMapController().getNaviPosition();
						} else {
							GemoPoint bindPoint = NaviManager.getInstance().getNaviInterface().VNInterfaceGetBindPos();
							carPoint = new GemoPoint(bindPoint);
						}
						if (carPoint != null && carPoint.x > 0 && carPoint.y > 0) {
							NaviManager.getInstance().getMapInfo()
									.updateCarPosition(true, false);
						}
					}
					NaviManager.getInstance().getMapActivity().mapPanels.getNaviInfoPanel().refreshNaviInfo();
				}
				// Every click, whatever its path, schedules a layer update with delay argument
				// 1500.
				LayerManager.getInstance().scheduleUpdate(1500);

			}

		});

	}

	/**
	 * A null activity makes this a no-op, and the padding is not refreshed either. Otherwise the
	 * padding is recomputed before the panel is shown.
	 */
	public void show(Activity activity) {
		if (activity != null) {
			updatePadding();
			if (MapPanelGpsPosition.this.getVisibility() != View.VISIBLE) {
				MapPanelGpsPosition.this.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * INVISIBLE hides the panel but keeps its layout space, unlike GONE.
	 */
	public void hide(Activity activity) {
		if (activity != null
				&& MapPanelGpsPosition.this.getVisibility() == View.VISIBLE) {
			MapPanelGpsPosition.this.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The change is posted to the button's queue, so it is applied on the UI thread.
	 */
	public void setGpsBtnState(int flag) {
		switch (flag) {
		case STATE_OFF:
			if (null != gpsButton) {
				gpsButton.post(new Runnable() {
					@Override
					public void run() {
						gpsButton.setSelected(false);
					}
				});
			}
			break;
		case STATE_ON:
			if (null != gpsButton) {
				gpsButton.post(new Runnable() {
					@Override
					public void run() {
						gpsButton.setSelected(true);
					}
				});
			}
			break;

		default:
			break;
		}
	}

}
