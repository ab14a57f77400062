/*
 * Builds the walking-navigation info panel: an inflated layout that shows the current guidance
 * icon, spoken text, remaining distance and time, and the facing direction, plus a route-overview
 * button and a settings popup. The constructor wires the buttons, works out portrait or landscape
 * from the display metrics, fills the fields once through updateNaviInfo, and registers for the
 * two map status codes that onMapStatusChanged handles. The overview button drives
 * toggleRouteOverview, which switches shared map-controller state, reached through NaviManager,
 * between a whole-route view and a follow view. The popup's list rows toggle 2D/3D tilt through
 * applySetting and voice output through TtsManager. mPanelShown tracks whether the popup is open,
 * and every close goes through hideSettingPanel.
 */
package com.evleria.base.map.panels;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.FeatureFlags;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.MapIconTable;
import com.evleria.base.map.MapNaviState;
import com.evleria.base.map.RouteMapState;
import com.evleria.maplet.mapex.MapController;
import com.evleria.navi.config.NaviConfigInterface;
import com.evleria.navi.pub.NaviInfo;
import com.evleria.tools.MapScaleHelper;
import com.evleria.tts.TtsManager;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ReportExecutor;
import unnamed.ZoneKey;

/**
 * Implements the map status listener so that the constructor can register this panel for status
 * codes 4 and 32.
 */
public class MapPanelWalkNaviInfo extends FrameLayout implements MapController.MapStatusListener {

	private View rootView;
	private ImageView naviImage;// 导航图片
	private TextView speechText;// 语音文字
	private TextView overplusText;// 剩余距离/时间
	/**
	 * Only refreshRightButton shows or hides this button, and it keeps the button hidden while
	 * state bit 0x80 or 0x40000000 is set.
	 */
	private View naviRightButton;

	private ImageView zoomButton;
	private ImageView settingButton;

	private RelativeLayout dialog;

	/**
	 * Reassigned on every updateNaviInfo call, including to null when the navigation interface has
	 * no info.
	 */
	NaviInfo naviInfo;

	/**
	 * Row labels for the settings list. Its length is the adapter's count, and positions 0 and 1
	 * pick the tilt handler and the voice handler in getView and onItemClick.
	 */
	private String[] items = new String[] { "3D地图",
			"语音播报" };
	private TextView dirText;// 当前面向
	/**
	 * Set to 1 when the display is taller than it is wide, otherwise 2. These match
	 * Configuration.ORIENTATION_PORTRAIT and ORIENTATION_LANDSCAPE, which refreshRightButton
	 * compares against. It is assigned only in the constructor.
	 */
	private int mOrientation = 0;// 屏幕方向

	/**
	 * Filled with the remaining-distance string first, then the time value from NaviInfo.
	 */
	private String distanceFormat = "距离 : %s   %s";
	private String facingFormat = "当前面向 : %s";

	/**
	 * Mirrors the popup's visibility. Show and hide check it first, so repeated calls do nothing
	 * and the close report goes out once per actual close.
	 */
	private boolean mPanelShown = false;

	/**
	 * True while the whole-route view is active. toggleRouteOverview flips it, and updateRouteIcon
	 * resets it to false.
	 */
	private boolean routeOverview = false;
	/**
	 * Time in milliseconds of the last accepted overview toggle. Because it starts at 0, the first
	 * click always passes the debounce.
	 */
	private long t = 0;

	/**
	 * Read in the constructor to choose mOrientation; getView reloads it when it inflates a row.
	 */
	private DisplayMetrics dm = null;

	/**
	 * 初始化面板
	 */
	public MapPanelWalkNaviInfo(Context context) {
		super(context);

		// Inflated with attachToRoot false and added once by the addView call below, after its
		// children and listeners are set up.
		rootView = LayoutInflater.from(context).inflate(
				R.layout.mappanel_walklayout, this, false);

		naviImage = (ImageView) rootView.findViewById(R.id.naviimg);
		speechText = (TextView) rootView.findViewById(R.id.speech_text);
		overplusText = (TextView) rootView.findViewById(R.id.overplus_text);

		zoomButton = (ImageView) rootView.findViewById(R.id.zoombtn);
		settingButton = (ImageView) rootView.findViewById(R.id.setting);
		dirText = (TextView) rootView.findViewById(R.id.curdirectionbtn);

		naviRightButton = rootView.findViewById(R.id.navi_right_button);

		// The dialog must be looked up before initSettingPanel, because the popup body is inflated
		// against it and then added to it.
		dialog = (RelativeLayout) rootView.findViewById(R.id.settingdialog);
		initSettingPanel();

		/**
		 * 一图全览事件监听
		 */
		zoomButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ~ 步行导航 一图全览
				ZoneKey zoneKey = new ZoneKey(3, 1);
				ReportExecutor.getInstance().submit(zoneKey);
				toggleRouteOverview();
			}
		});

		/**
		 * 设置事件监听
		 */
		settingButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSettingPanel();
			}
		});

		/**
		 * 设置弹窗事件监听
		 */
		dialog.setOnClickListener(new OnClickListener() {

			// A tap on the dialog container itself closes the popup, the same way Cancel and OK
			// do.
			@Override
			public void onClick(View v) {
				// ~ 步行导航 设置 取消
				hideSettingPanel();
			}
		});

		addView(rootView);

		dm = getResources().getDisplayMetrics();

		// Example: a 1080x1920 display gives 1, and 1920x1080 gives 2. A square display counts as
		// 2.
		if (dm.widthPixels < dm.heightPixels) {
			mOrientation = 1;
		} else {
			mOrientation = 2;
		}

		// Fills the icon and texts at construction; later refreshes depend on callers of
		// updateNaviInfo.
		updateNaviInfo();

		// The map is reached through the NaviManager singleton, so it must already exist when this
		// panel is constructed.
		NaviManager.getInstance().getMap().getController()
				.addStatusListener(this, 32);
		NaviManager.getInstance().getMap().getController()
				.addStatusListener(this, 4);
	}

	/**
	 * 初始化弹窗
	 */
	private void initSettingPanel() {
		View settingView = createSettingView(getContext());
		// The popup body is added once here; from then on, only the dialog's visibility opens and
		// closes it.
		dialog.addView(settingView);
	}

	/**
	 * 显示设置弹窗
	 */
	private void showSettingPanel() {
		if (!mPanelShown) {
			dialog.setVisibility(View.VISIBLE);
			mPanelShown = true;
		}
	}

	/**
	 * 关闭设置弹窗
	 */
	private void hideSettingPanel() {
		if (mPanelShown) {
			// Runs only when the popup really was open, so each close is reported once, whichever
			// path triggered it.
			ZoneKey zoneKey = new ZoneKey(3, 5);// ~ 步行导航 设置 取消

			ReportExecutor.getInstance().submit(zoneKey);
			mPanelShown = false;
			dialog.setVisibility(View.GONE);
		}
	}

	/**
	 * 判断设置弹窗是否显示
	 * 
	 * @return true(已显示)/false(未显示)
	 */
	public boolean isPanelShown() {
		return mPanelShown;
	}

	public void refreshRightButton(boolean isHide) {
		// While state bit 0x80 or 0x40000000 is set, a visible button is hidden regardless of
		// isHide. Otherwise, isHide hides a visible button, and !isHide shows a hidden one only
		// when both bits are clear. Example: bit 0x80 set, button gone, isHide false, so the first
		// test fails on visibility and the bit check below leaves the button gone.
		if (((MapNaviState.getState() & 0x80L) > 0L || 
				(MapNaviState.getState() & 0x40000000L) > 0L) 
						&& naviRightButton.getVisibility() == View.VISIBLE) {
			naviRightButton.setVisibility(View.GONE);
		} else if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (naviRightButton != null
					&& naviRightButton.getVisibility() == View.VISIBLE
					&& isHide) {
				naviRightButton.setVisibility(View.GONE);
			} else if (naviRightButton != null && naviRightButton.getVisibility() != View.VISIBLE
					&& !isHide && (MapNaviState.getState() & 0x80L) <= 0L 
							&& (MapNaviState.getState() & 0x40000000L) <= 0L ) {
				naviRightButton.setVisibility(View.VISIBLE);
			}
		} else {
			if (naviRightButton != null
					&& naviRightButton.getVisibility() == View.VISIBLE
					&& isHide) {
				naviRightButton.setVisibility(View.GONE);
			} else if (naviRightButton != null && naviRightButton.getVisibility() != View.VISIBLE
					&& !isHide && (MapNaviState.getState() & 0x80L) <= 0L
							&& (MapNaviState.getState() & 0x40000000L) <= 0L ) {
				naviRightButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 更新路引图标
	 */
	public void updateNaviInfo() {
		// Takes a fresh snapshot on each call. When none is available, the previous icon and texts
		// stay on screen.
		naviInfo = NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviInfo();
		if (naviInfo != null) {
			// Maps the guidance code m_nID to a drawable through MapIconTable.
			int iconId = MapIconTable.getRouteIcon(naviInfo.m_nID);
			// A null spoken text is replaced by a fixed placeholder instead of being set as null.
			if (naviInfo.m_sSoundPlay == null) {
				speechText.setText("暂无语音信息");
			} else {
				speechText.setText(naviInfo.m_sSoundPlay);
			}
			
			naviImage.setImageResource(iconId);

			overplusText.setText(String.format(distanceFormat, naviInfo.m_paestrDisLeft,
					naviInfo.m_NaviTime));

			// m_iAngle is handled as a bearing in degrees, clockwise from north, which
			// getDirectionName turns into a sector name.
			dirText.setText(String.format(facingFormat, getDirectionName((float) naviInfo.m_iAngle)));
		}
	}

	/**
	 * 一图全览/聚焦
	 */
	private void toggleRouteOverview() {
		// Clicks within 2500 ms of the last accepted one are ignored, and all clicks are ignored
		// while the map controller reports navigating. Example: a click accepted at 10000 ms makes
		// a click at 12000 ms fail, since 2000 < 2500. A click at 12600 ms is accepted and becomes
		// the new reference.
		if (System.currentTimeMillis() - t < 2500
				|| NaviManager.getInstance().getMapController().isNavigating()) {
			return;
		} else {
			t = System.currentTimeMillis();
		}

		// Both directions first clear the busy flag and set the route index to -1 on the shared
		// map controller.
		NaviManager.getInstance().getMapController().setBusy(false);
		NaviManager.getInstance().getMapController().setRouteIndex(-1);

		if (!routeOverview)// 如果是一图全览
		{
			routeOverview = true;
			// GPS is disabled while the overview is shown and re-enabled when the focus branch
			// runs.
			if (MapNaviState.isGpsEnabled()) {
				MapNaviState.disableGps();
			}
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				zoomButton
						.setImageResource(R.drawable.ui_panel_naviinfo_routesuo_land);
			} else {
				zoomButton
						.setImageResource(R.drawable.ui_panel_naviinfo_routesuo);
			}

			// 旋转角度
			boolean isRotated = NaviManager.getInstance().getMapController()
					.isStartSet();
			NaviManager.getInstance().getMapController().setEndSet(isRotated);// 记录旋转前的状态
			NaviManager.getInstance().getMapController().setStartSet(false);

			NaviManager.getInstance().getMapController().setLastIndexP(0);
			// Rotation is reset to 0 degrees before the route rectangle is passed to
			// MapScaleHelper.
			NaviManager.getInstance().getMap().getController().setRotation(0.0F);

			// MapScaleHelper receives the walking route's bounding rectangle. The map's zoom is
			// then stored with setLastIndexU, and the navi-running flag is set.
			MapScaleHelper.getInstance().init(
					getContext(),
					NaviManager.getInstance().getNaviInterface().VNInterfaceGetWalkRect());
			NaviManager.getInstance().getMapController()
					.setLastIndexU(NaviManager.getInstance().getMap().getZoom());
			NaviManager.getInstance().getMapController().setNaviRunning(true);

		} else// 如果是聚焦模式
		{
			routeOverview = false;
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				zoomButton
						.setImageResource(R.drawable.ui_panel_naviinfo_routequan_land);
			} else {
				zoomButton
						.setImageResource(R.drawable.ui_panel_naviinfo_routequan);
			}

			if (!MapNaviState.isGpsEnabled()) {
				MapNaviState.enableGps();
			}


			// Leaving the overview sets zoom level 2 and calls updateCarPosition. It then sets
			// start-set to true and last index P to -1, where entering had set it to 0.
			NaviManager.getInstance().getMap().setZoom(2);

			NaviManager.getInstance().getMapInfo().updateCarPosition(true, false);
			NaviManager.getInstance().getMapController().isStartSet();
			NaviManager.getInstance().getMapController().setStartSet(true);

			NaviManager.getInstance().getMapController().setLastIndexP(-1);
		}
	}
	
	/**
	 * Puts the panel in follow mode and shows the matching overview-button icon for the current
	 * configuration orientation.
	 */
	public void updateRouteIcon() {
		routeOverview = false;
		if (routeOverview) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				zoomButton
						.setImageResource(R.drawable.ui_panel_naviinfo_routesuo_land);
			} else {
				zoomButton
						.setImageResource(R.drawable.ui_panel_naviinfo_routesuo);
			}
		} else {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				zoomButton
						.setImageResource(R.drawable.ui_panel_naviinfo_routequan_land);
			} else {
				zoomButton
						.setImageResource(R.drawable.ui_panel_naviinfo_routequan);
			}
		}
	}

	/**
	 * 根据传入的方位角度(角度以正北方为基准，顺时针旋转)得到方位名称
	 * 
	 * @param orientationAngle
	 *            方位角度
	 * @return 方位名称
	 */
	public String getDirectionName(float orientationAngle) {
		// Uses eight sectors. Each cardinal point covers an open range of 22 degrees on either
		// side, and each diagonal takes the closed range between. Examples: 21 gives 北, 22 and 68
		// give 东北, 68.5 gives 东, 200 gives 南, 338 gives 西北, and 339 gives 北. Values below 0,
		// values above 360, and NaN match no branch and return 未知.
		String direction = "未知";
		if ((orientationAngle >= 0 && orientationAngle < 22)
				|| (orientationAngle > (360) - 22 && orientationAngle <= 360)) {
			direction = "北";
		} else if (orientationAngle >= 22 && orientationAngle <= 90 - 22) {
			direction = "东北";
		} else if (orientationAngle > 90 - 22 && orientationAngle < 90 + 22) {
			direction = "东";
		} else if (orientationAngle >= 90 + 22 && orientationAngle <= 180 - 22) {
			direction = "东南";
		} else if (orientationAngle > 180 - 22 && orientationAngle < 180 + 22) {
			direction = "南";
		} else if (orientationAngle >= 180 + 22 && orientationAngle <= 270 - 22) {
			direction = "西南";
		} else if (orientationAngle > 270 - 22 && orientationAngle < 270 + 22) {
			direction = "西";
		} else if (orientationAngle >= 270 + 22 && orientationAngle <= 360 - 22) {
			direction = "西北";
		}
		return direction;
	}

	/**
	 * Builds the popup body against dialog without attaching it, fills its list from items, and
	 * wires Cancel and OK to hideSettingPanel. initSettingPanel adds the returned view.
	 */
	private View createSettingView(final Context context) {

		RelativeLayout settingDialog = (RelativeLayout) LayoutInflater.from(
				context).inflate(R.layout.navisetting_walk, dialog, false);

		TextView btnCancel = (TextView) settingDialog
				.findViewById(R.id.btn_cancel);

		TextView btnOK = (TextView) settingDialog.findViewById(R.id.btn_ok);
		ListView viewListView = (ListView) settingDialog
				.findViewById(R.id.listview);

		viewListView.setAdapter(new BaseAdapter() {

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				// A row's icon is set only when the row view is first inflated, while its label is
				// set on every call.
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.ui_navisetting_new_item, parent, false);

					dm = getResources().getDisplayMetrics();
					ImageView navi_button = (ImageView) convertView
							.findViewById(R.id.navisetting_buttom);
					ViewHolder holder = new ViewHolder();
					holder.icon = (ImageView) convertView
							.findViewById(R.id.navisetting_buttom);
					if (position == 0) {
						// Row 0 calls applySetting without toggling, so the icon and the stored
						// 2D/3D index follow the map's current tilt when the row is built.
						holder.icon = applySetting(0, false, navi_button);
					} else {
						// Row 1 reflects the current voice state from TtsManager.
						if (TtsManager.getInstance().isEnabled()) {
							navi_button
									.setImageResource(R.drawable.icon_open);
						} else {
							navi_button
									.setImageResource(R.drawable.icon_close);
						}
					}

					holder.label = (TextView) convertView
							.findViewById(R.id.navisetting_text);

					convertView.setTag(holder);
				} else {
					ViewHolder holder = (ViewHolder) convertView.getTag();
				}

				// The holder is read from the tag on every call, so each newly inflated row must
				// get setTag above first.
				ViewHolder holder = (ViewHolder) convertView.getTag();
				holder.label.setText(items[position]);

				return convertView;
			}

			class ViewHolder {
				private ImageView icon;
				private TextView label;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public int getCount() {
				return items.length;
			}
		});
		// The click looks up the icon inside the clicked row and updates it together with the
		// setting, so no list refresh is needed.
		viewListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				ImageView navi_button = (ImageView) view
						.findViewById(R.id.navisetting_buttom);

				if (position == 0) {
					applySetting(position, true, navi_button);
				} else {
					// Row 1 flips TTS output and swaps the icon to match the new state.
					if (TtsManager.getInstance().isEnabled()) {
						TtsManager.getInstance().setEnabled(false);
						navi_button.setImageResource(R.drawable.icon_close);

					} else {
						TtsManager.getInstance().setEnabled(true);
						navi_button.setImageResource(R.drawable.icon_open);

					}
				}

			}
		});

		// Cancel and OK both only close the popup, because each setting takes effect the moment
		// its row is clicked.
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSettingPanel();
			}
		});
		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSettingPanel();
			}
		});

		return settingDialog;
	}

	/**
	 * 设置弹窗执行事件
	 */
	private ImageView applySetting(int pos, boolean isShowPass,
			ImageView navi_button) {

		// pos selects the setting, and isShowPass chooses between two modes. True toggles the
		// setting, reports it and applies it to the map; false only makes the icon reflect the
		// current state. The same icon view is returned, which getView stores in the holder.
		RouteMapState mRouteMapState = NaviManager.getInstance().getMapController();
		// The application context is cast to EnaviAplication for its int settings store, so the
		// cast throws if the application is of another class.
		EnaviAplication mContext = (EnaviAplication) NaviManager.getInstance()
				.getContext().getApplicationContext();

		int type = 0;
		switch (pos) {
		case 0:// 3D地图
			// For row 0, a stored index of 1 stands for 3D, and any other value is handled as 2D.
			int lastIndexO = mRouteMapState.getLastIndexO();
			if (isShowPass) {
				int typeT = 0;
				// Toggle: an index other than 1 switches to the 3D icon and stores 1, while 1
				// switches to the 2D icon and stores 0. The report label is {"value":0,"type":<new
				// index>}.
				if (lastIndexO != 1) {
					navi_button.setImageResource(R.drawable.ui_navi_setting_3d);
					typeT = 1;
				} else {
					navi_button.setImageResource(R.drawable.ui_navi_setting_2d);
					typeT = 0;
				}
				
				ZoneKey zoneKey = new ZoneKey(3, 4);
				
				JSONObject params = new JSONObject();
				try {
					// If building the label throws, the exception is dropped and the key is still
					// submitted without a label.
					params.put("value", 0);
					params.put("type", typeT);
					
					zoneKey.setLabel(params.toString());
				} catch (JSONException e) {
				}
				
				ReportExecutor.getInstance().submit(zoneKey);

				mRouteMapState.setLastIndexO(typeT);

				// The map is switched by its live tilt, not by the stored index. Any tilt other
				// than 90 is reset to 90, and a tilt of 90 gets navi mode plus the controller's
				// default tilt. Example: index 0 at tilt 90 gives the 3D icon, stores 1, and sets
				// the tilt to getDefaultBits().
				if (NaviManager.getInstance().getMap().getController().getTilt() != 90.0F) {
					NaviManager.getInstance().getMap().getController()
							.resetOverlookAngle(90.0F);
				} else {
					NaviManager.getInstance().getMap().getController().setNaviMode(true);
					NaviManager.getInstance()
							.getMap()
							.getController()
							.setTilt(
									NaviManager.getInstance().getMap().getController()
											.getDefaultBits());
				}
				// Requests a redraw after the tilt change. The updateCarPosition call after this
				// if/else runs on both the toggle path and the display path.
				NaviManager.getInstance().getMap().postInvalidate();
			} else {
				// Display only: the index is re-derived from the live tilt. A tilt of 90 stores 0
				// with the 2D icon, and any other tilt stores 1 with the 3D icon.
				if (NaviManager.getInstance().getMap().getController().getTilt() != 90.0F) {
					navi_button.setImageResource(R.drawable.ui_navi_setting_3d);

					mRouteMapState.setLastIndexO(1);
				} else {
					navi_button.setImageResource(R.drawable.ui_navi_setting_2d);

					mRouteMapState.setLastIndexO(0);

				}
			}
			NaviManager.getInstance().getMapInfo().updateCarPosition(true, false);
			break;
		case 1:
			int lastIndexP = mRouteMapState.getLastIndexP();
			if (isShowPass) {
				int typeT = 0;
				if (lastIndexP == -1) {
					navi_button.setImageResource(R.drawable.icon_close);

					typeT = 0;
					
					ZoneKey zoneKey = new ZoneKey(3, 4);
					
					JSONObject params = new JSONObject();
					try {
						params.put("value", 1);
						params.put("type", 1);
						
						zoneKey.setLabel(params.toString());
					} catch (JSONException e) {
					}
					
					ReportExecutor.getInstance().submit(zoneKey);
				} else {
					navi_button.setImageResource(R.drawable.icon_open);

					typeT = -1;
					
					ZoneKey zoneKey = new ZoneKey(3, 4);
					
					JSONObject params = new JSONObject();
					try {
						params.put("value", 1);
						params.put("type", 0);
						
						zoneKey.setLabel(params.toString());
					} catch (JSONException e) {
					}
					
					ReportExecutor.getInstance().submit(zoneKey);
				}

				mRouteMapState.setLastIndexP(typeT);

				if (typeT == -1) {
					NaviManager.getInstance().getMapController().setStartSet(true);
					NaviInfo naviInfo = NaviManager.getInstance().getNaviInterface()
							.VNInterfaceGetNaviInfo();
					if (naviInfo != null)
						NaviManager.getInstance().getMap().getController()
								.scaleBy((float) naviInfo.m_iAngle);
				} else {
					NaviManager.getInstance().getMapController().setStartSet(false);
					NaviManager.getInstance().getMap().getController().scaleBy(0.0F);
				}
				NaviManager.getInstance().getMap().postInvalidate();
				NaviManager.getInstance().getMapInfo().updateCarPosition(true, false);

			} else {
				if (lastIndexP == 0) {
					navi_button.setImageResource(R.drawable.icon_close);
				} else {
					navi_button.setImageResource(R.drawable.icon_open);
				}
			}
			break;
		case 2:
			int lastIndexQ = mRouteMapState.getLastIndexR();
			if (isShowPass) {
				int typeT = 0;
				if (lastIndexQ == -1) {
					navi_button.setImageResource(R.drawable.icon_open);
					
					ZoneKey zoneKey = new ZoneKey(3, 4);
					
					JSONObject params = new JSONObject();
					try {
						params.put("value", 3);
						params.put("type", 1);
							
						zoneKey.setLabel(params.toString());
					} catch (JSONException e) {
					}
					
					ReportExecutor.getInstance().submit(zoneKey);

					typeT = 0;
				} else {
					typeT = -1;

					navi_button.setImageResource(R.drawable.icon_close);
					
					ZoneKey zoneKey = new ZoneKey(3, 4);
					
					JSONObject params = new JSONObject();
					try {
						params.put("value", 3);
						params.put("type", 0);
						
						zoneKey.setLabel(params.toString());
					} catch (JSONException e) {
					}
					
					ReportExecutor.getInstance().submit(zoneKey);
				}

				mRouteMapState.setLastIndexQ(typeT);

				if (NaviManager.getInstance().getMap().getTrafInfoStat()) {
					NaviManager.getInstance().getMap().setTrafInfoStat(false);
					NaviManager.getInstance().getMapActivity()
							.sendPanelMessage(2097152);

				} else {
					if(FeatureFlags.getVersionString().equals("201")){
			        	NaviManager.getInstance().getFeeManager().setHandler(NaviManager.getInstance().getMapActivity().getMapHandler());
			        	NaviManager.getInstance().getFeeManager().queryOrderIfEnabled((Context) NaviManager.getInstance().getMapActivity(), 8206);
			        } else
			        {
			    	   NaviManager.getInstance().getMap().setTrafInfoStat(true);
				       NaviManager.getInstance().getMapActivity().sendPanelMessage(1048576);  	
			        }

				}
			} else {
				if (lastIndexQ == -1) {
					navi_button.setImageResource(R.drawable.icon_close);
				} else {
					navi_button.setImageResource(R.drawable.icon_open);
				}
			}
			break;
		case 3:
			int lastIndexS = mRouteMapState.getLastIndexS();
			if (isShowPass) {
				int typeT = 0;
				if (lastIndexS == 0) {
					navi_button.setImageResource(R.drawable.icon_close);

					ZoneKey zoneKey = new ZoneKey(3, 4);
					
					JSONObject params = new JSONObject();
					try {
						params.put("value", 4);
						params.put("type", 0);
						
						zoneKey.setLabel(params.toString());
					} catch (JSONException e) {
					}
					
					ReportExecutor.getInstance().submit(zoneKey);

					typeT = 1;
				} else {
					navi_button.setImageResource(R.drawable.icon_open);

					ZoneKey zoneKey = new ZoneKey(3, 4);
					
					JSONObject params = new JSONObject();
					try {
						params.put("value", 4);
						params.put("type", 1);
						
						zoneKey.setLabel(params.toString());
					} catch (JSONException e) {
					}
					
					ReportExecutor.getInstance().submit(zoneKey);

					typeT = 0;
				}

				mRouteMapState.setLastIndexS(typeT);

				NaviManager.getInstance().getMapController().setVisible(typeT == 0);

				NaviConfigInterface.getInterface().putSQL(
						NaviConfigInterface.SQL.ImageShow,
						"" + (typeT != 0 ? false : true));

			} else {

				if (mRouteMapState.getLastIndexS() == -1) {
					if (mContext.getIntSettings().containsKey(35))
						type = (Integer) mContext.getIntSettings().get(35);
					mRouteMapState.setLastIndexS(type);
				} else {
					type = mRouteMapState.getLastIndexS();
				}

				if (type == 0) {
					navi_button.setImageResource(R.drawable.icon_open);
				} else {
					navi_button.setImageResource(R.drawable.icon_close);
				}
				
			}
			break;
		case 4:
			if (mContext.getIntSettings().containsKey(17))
				type = (Integer) mContext.getIntSettings().get(17);

			if (isShowPass) {
				int typeT = 0;
				typeT = toggleValue(type);

				if (typeT == 0) {
					navi_button.setImageResource(R.drawable.icon_open);

					ZoneKey zoneKey = new ZoneKey(3, 4);
					
					JSONObject params = new JSONObject();
					try {
						params.put("value", 5);
						params.put("type", 1);
						
						zoneKey.setLabel(params.toString());
					} catch (JSONException e) {
					}
					
					ReportExecutor.getInstance().submit(zoneKey);
				} else {
					navi_button.setImageResource(R.drawable.icon_close);
					
					ZoneKey zoneKey = new ZoneKey(3, 4);
					
					JSONObject params = new JSONObject();
					try {
						params.put("value", 5);
						params.put("type", 0);
						
						zoneKey.setLabel(params.toString());
					} catch (JSONException e) {
					}
					
					ReportExecutor.getInstance().submit(zoneKey);
				}

				mContext.saveIntSetting(17, typeT);
				NaviManager.getInstance().applyCameraSettings();

			} else {
				if (type == 0) {
					navi_button.setImageResource(R.drawable.icon_open);
				} else {
					navi_button.setImageResource(R.drawable.icon_close);
				}
			}

			break;
		case 5:
			if (mContext.getIntSettings().containsKey(15))
				type = (Integer) mContext.getIntSettings().get(15);

			if (isShowPass) {
				int typeT = 0;
				typeT = toggleValue(type);
				if (typeT == 0) {
					navi_button.setImageResource(R.drawable.icon_open);
					
					ZoneKey zoneKey = new ZoneKey(3, 4);
					
					JSONObject params = new JSONObject();
					try {
						params.put("value", 6);
						params.put("type", 1);
						
						zoneKey.setLabel(params.toString());
					} catch (JSONException e) {
					}
					
					ReportExecutor.getInstance().submit(zoneKey);
				} else {
					navi_button.setImageResource(R.drawable.icon_close);
					
					ZoneKey zoneKey = new ZoneKey(3, 4);
					
					JSONObject params = new JSONObject();
					try {
						params.put("value", 6);
						params.put("type", 0);
						
						zoneKey.setLabel(params.toString());
					} catch (JSONException e) {
					}
					
					ReportExecutor.getInstance().submit(zoneKey);
				}
				mContext.saveIntSetting(15, typeT);
				NaviManager.getInstance().applyCameraSettings();

			} else {
				if (type == 0) {
					navi_button.setImageResource(R.drawable.icon_open);
				} else {
					navi_button.setImageResource(R.drawable.icon_close);
				}
			}

			break;
		case 6:
			if (mContext.getIntSettings().containsKey(16))
				type = (Integer) mContext.getIntSettings().get(16);

			if (isShowPass) {
				int typeT = 0;
				typeT = toggleValue(type);
				if (typeT == 0) {
					navi_button.setImageResource(R.drawable.icon_open);
					
					ZoneKey zoneKey = new ZoneKey(3, 4);
					
					JSONObject params = new JSONObject();
					try {
						params.put("value", 7);
						params.put("type", 1);
						
						zoneKey.setLabel(params.toString());
					} catch (JSONException e) {
					}
					
					ReportExecutor.getInstance().submit(zoneKey);
				} else {
					navi_button.setImageResource(R.drawable.icon_close);
					
					ZoneKey zoneKey = new ZoneKey(3, 4);
					
					JSONObject params = new JSONObject();
					try {
						params.put("value", 7);
						params.put("type", 0);
						
						zoneKey.setLabel(params.toString());
					} catch (JSONException e) {
					}
					
					ReportExecutor.getInstance().submit(zoneKey);

				}
				mContext.saveIntSetting(16, typeT);
				NaviManager.getInstance().applyCameraSettings();
			} else {
				if (type == 0) {
					navi_button.setImageResource(R.drawable.icon_open);
				} else {
					navi_button.setImageResource(R.drawable.icon_close);
				}
			}
			break;
		default:
			break;
		}
		return navi_button;
	}

	private int toggleValue(int type) {
		return type == 0 ? 1 : 0;
	}

	/**
	 * 显示Panel状态栏
	 */
	public void showWalkInfo(Activity activity) {
		// Shows or hides the whole panel only; the popup's own visibility and mPanelShown are left
		// unchanged.
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏Panel状态栏
	 */
	public void hideWalkInfo(Activity activity) {
		if (getVisibility() == View.VISIBLE) {
			setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Keys are handled only while at least one of state bits 0x10, 0x80, 0x20000000 or
		// 0x40000000 is set. Otherwise false is returned and the key is not consumed.
		if ((MapNaviState.getState() & 0x10L) != 0L
				|| (MapNaviState.getState() & 0x80L) != 0L
				|| (MapNaviState.getState() & 0x20000000L) != 0L
				|| (MapNaviState.getState() & 0x40000000L) != 0L) {
			// Menu toggles the popup and is always consumed. Back is consumed only when it closes
			// an open popup, so Back with the popup closed returns false.
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				if (isPanelShown()) {
					hideSettingPanel();
				} else {
					showSettingPanel();
				}
				ret = true;
			} else if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (isPanelShown()) {
					hideSettingPanel();
					ret = true;
				}
			}
		}
		return ret;
	}

	@Override
	public void onMapStatusChanged(int status, int value) {
		// Only codes 4 and 32, the two registered in the constructor, are acted on; other codes
		// are ignored.
		switch (status) {
		case 4: {
			// Rotation is enabled only at zoom 13 and above. Example: zoom 12 disables it, and
			// zoom 13 enables it.
			if (NaviManager.getInstance().getMap().getZoom()<13) {
				NaviManager.getInstance().getMap().getController().setRotationEnabled(false);
			} else {
				NaviManager.getInstance().getMap().getController().setRotationEnabled(true);
			}
		}
			break;
		case 32: {
			// The car position is refreshed only while the map controller reports that it is
			// calculating.
			if(NaviManager.getInstance().getMapController().isCalculating()){
				NaviManager.getInstance().getMapInfo().updateCarPosition(true, false);
			}
		}
			break;
		default:
			break;
		}
	}
}
