/*
 * Shows the live navigation panel, a vertical layout whose single FrameLayout stacks several
 * layers: turn icons, an orientation-specific head, a progress beam, a service list, a turn image
 * and a settings overlay. refreshNaviInfo pulls a NaviInfo snapshot from the navigation interface
 * and writes it into whichever head views updateLayoutForOrientation bound last, so a head must be
 * bound before the first refresh. Empty fields fall back to the last non-empty value kept in the
 * string fields. The settings overlay is rebuilt from createSettingView on each open and after
 * orientation changes. Its toggles report through ReportExecutor and persist state in the map
 * controller or the application's int settings, while its route rows replan through
 * switchRouteType.
 */
package com.evleria.base.map.panels;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.base.EnaviAplication;
import com.evleria.base.FeatureFlags;
import com.evleria.base.map.MapIconTable;
import com.evleria.base.map.MapNaviState;
import com.evleria.base.map.RouteMapState;
import com.evleria.maplet.mapex.MapController;
import com.evleria.navi.VNInterface;
import com.evleria.navi.config.NaviConfigInterface;
import com.evleria.navi.image.ImageInfo;
import com.evleria.navi.image.ImagePngData;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.NaviInfo;
import com.evleria.navi.pub.NaviPathTools;
import com.evleria.pubobj.PoiBase;
import com.evleria.tools.MapScaleHelper;
import com.evleria.tts.TtsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppState;
import unnamed.RequestParams;
import unnamed.ReportExecutor;
import unnamed.ViewSize;
import unnamed.ViewSizeMeasurer;
import unnamed.ZoneKey;

/**
 * Registered in the constructor as a map status listener for statuses 32 and 4, both handled in
 * onMapStatusChanged.
 */
public class MapPanelNaviInfo extends LinearLayout implements MapController.MapStatusListener

{
	private float scaleFactor;
	private int panelWidth;
	private int panelHeight;

	/**
	 * Replaced on every refreshNaviInfo call, including with null when the interface returns none;
	 * in that case the refresh stops before touching any view.
	 */
	NaviInfo naviInfo;

	/**
	 * Read by the handler for message 2 at key 2, and cleared whenever a settings view is built
	 * and in resetPanel.
	 */
	Map<Integer, PanelHolder> settingItems = new HashMap<Integer, PanelHolder>();

	LinearLayout naviInfoBg = null;
	TextView titleLabel = null;
	TextView subtitleLabel = null;

	/**
	 * The head views below are rebound by updateLayoutForOrientation to the head that is currently
	 * attached, so after a switch they point at the other layout's widgets.
	 */
	ImageView naviIcon = null;
	TextView nextNaviDistance = null;
	TextView naviInfoName = null;
	TextView distanceTotal = null;
	TextView timeTotal = null;
	ImageView directionImage = null;

	int screenOrientation = -1;

	/**
	 * Both heads are inflated once in the constructor and reused; they are only re-inflated if one
	 * of them is ever null.
	 */
	View portraitHead = null;
	View landscapeHead = null;
	View footerView = null;

	/**
	 * Progress beam shown in beamContainer; the bean drawable and its scale are used only to
	 * compute the container's right padding.
	 */
	MapPanelNaviBeam beam = null;
	Drawable beanDrawable = null;
	float beanScale = 0f;

	/**
	 * Every layer is added to this FrameLayout, so each later child is drawn over the earlier
	 * ones.
	 */
	FrameLayout rootLayout = null;
	
	RelativeLayout headContainer = null;
	LinearLayout iconContainer = null;
	LinearLayout turnImageContainer = null;
	LinearLayout settingPanel = null;
	LinearLayout beamContainer = null;
	LinearLayout serviceContainer = null;

	TextView curRoadName = null;
	
	/**
	 * Portrait bottom bar holding the setting and zoom buttons and the current road label; it is
	 * inflated again each time the portrait head is attached.
	 */
	private RelativeLayout settingView2 = null;
	RelativeLayout settingView = null;
	LinearLayout.LayoutParams settingParams = null;
	private TextView recommendText = null;
	private TextView timeText = null;
	private TextView distanceText = null;
	private TextView trafficJamText = null;
	
	private ImageView recommendRadio = null;
	private ImageView timeRadio = null;
	private ImageView distanceRadio = null;
	private ImageView trafficJamRadio = null;
	private LinearLayout recommendRow = null;
	private LinearLayout timeRow = null;
	private LinearLayout distanceRow = null;
	private LinearLayout trafficJamRow = null;
	private LinearLayout rightButton = null;

	/**
	 * Rebound with every head switch to the button inside the new head, which is why
	 * setupClickListeners runs again after each binding.
	 */
	ImageView settingButton = null;
	ImageView zoomButton = null;
	private LinearLayout zoomLayout = null;
	private LinearLayout settingLayout = null;
	/**
	 * True while the route overview lock is on; it picks the "routesuo" icon over the "routequan"
	 * icon and is kept across orientation switches.
	 */
	private boolean routeLocked = false;
	/**
	 * Set when a slide-out animation starts and cleared when it ends or when hideTurnImage runs;
	 * while true, no other slide-out is started.
	 */
	private boolean isAnimationInProgress = false;
	/**
	 * Route plan id, -1 until createNaviSettingView resolves it. updateRadioStates highlights the
	 * time row for 0, the distance row for 2 and the recommend row for 3, and the traffic row
	 * switches to 1.
	 */
	private int naviConfigId = -1;
	/**
	 * Last plan id other than 1, saved when switchRouteType leaves a non-1 plan, so that turning
	 * the traffic option off can return to it.
	 */
	private int previousConfigId = -1;
	/**
	 * Traffic row toggle, flipped between 0 and 1 on each tap and read from int setting 41 while
	 * still -1.
	 */
	private int pathPreference = -1;
	/**
	 * Time of the last accepted zoom click, used by the 2500 ms debounce in toggleRouteLock.
	 */
	private long lastZoomClickTime = 0;
	/**
	 * Set by the traffic row and cleared by the other rows; applyPendingConfig uses it to undo the
	 * last traffic flip.
	 */
	private boolean pendingRouteSwitch = false;

	/**
	 * A Handler built with no Looper binds to the thread that constructs the panel. Message 1
	 * comes from turnImage, which receives this handler, and message 2 comes from
	 * requestStatusUpdate. Both are dropped while the map activity is null or finishing.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Activity activity = NaviManager.getInstance().getMapActivity();
			if (activity != null && !activity.isFinishing()) {
				// Message 1 slides the turn image out, to the right in landscape and upward
				// otherwise, but only if it is attached and no slide-out is already running.
				if (msg.what == 1) {
					if (turnImageContainer != null && turnImage.getParent() != null && !isAnimationInProgress) {
						if (EnaviAplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							slideOutTurnImageRight();
						}else{
							slideOutTurnImage();
						}
						// The container is hidden right away; the animation's end listener
						// detaches the image afterwards.
						turnImageContainer.setVisibility(View.GONE);
					}
					turnImageContainer.invalidate();
					NaviManager.getInstance().getMapController().setTurnImageShown(false);
				} else if (msg.what == 2) {
					if (settingItems.containsKey(2)) {
						PanelHolder item = settingItems.get(2);
						if (item != null) {
							item.titleView.setTextColor(Color.rgb(104, 112, 120));
							MapPanelNaviInfo.setLabelText(
									item.titleView, "路况",
									com.evleria.R.drawable.ui_navi_setting_lukuang_stop);
						}
					}
				}
			}
		}
	};
	private DisplayMetrics displayMetrics = null;
	/**
	 * Values 1 and 2 equal Configuration.ORIENTATION_PORTRAIT and ORIENTATION_LANDSCAPE, so the
	 * field is passed straight to updateLayoutForOrientation as an orientation constant.
	 */
	private int panelMode = 0; // 0=未初始化, 1=竖屏, 2=横屏

	/**
	 * Last non-empty values from NaviInfo. refreshNaviInfo shows them when a new snapshot has an
	 * empty field, and resetNaviInfo clears them.
	 */
	private String timeString = "--:--:--";
	private String distanceString = "";
	private String nextDistanceString = "";
	private String nextRoadString = "";
	/**
	 * Indexed by list position, which is also the position argument of updateSettingItem, so the
	 * order here must match its cases 0 to 6.
	 */
	private String[] naviSettingLabels = { "3D地图", "车头向上", "路况", "路口放大图",
			"防疲劳提示", "摄像头提示", "直行提示" };
	/**
	 * Position 0 reuses the shared 3D toggle of updateSettingItem; position 1 toggles TtsManager
	 * directly.
	 */
	private String[] walkSettingLabels = { "3D地图", "语音播报" };
	
	private int[] settingIcons = { 
		com.evleria.R.drawable.ui_navi_setting_2d, 
		com.evleria.R.drawable.ui_navi_setting_map,
		com.evleria.R.drawable.ui_navi_setting_lukuang_stop,
		com.evleria.R.drawable.icon_image_show, 
		com.evleria.R.drawable.icon_tired,
		com.evleria.R.drawable.icon_camera,
		com.evleria.R.drawable.icon_rectigrade };

	MapPanelNaviService naviService;

	MapPanelNaviInfoImage turnImage;

	MapPanelNaviIcon naviIconView;

	/**
	 * Child panels are created first because the layer containers built below add them. The heads
	 * are then bound before refreshNaviInfo writes into their views.
	 */
	public MapPanelNaviInfo(Context context) {
		super(context);
		this.routeLocked = false;
		if (naviService == null) {
			naviService = new MapPanelNaviService(context);
		}
		if (turnImage == null) {
			turnImage = new MapPanelNaviInfoImage(context, uiHandler);
		}
		if (naviIconView == null) {
			naviIconView = new MapPanelNaviIcon(context);
		}

		if (beam == null) {
			beam = new MapPanelNaviBeam(context);
		}

		// Both heads are inflated with a null parent, so they are detached until
		// updateLayoutForOrientation adds one of them to headContainer.
		landscapeHead = LayoutInflater.from(getContext()).inflate(
				com.evleria.R.layout.enavi_panel_head_landscape_new, null);
		portraitHead = LayoutInflater.from(getContext()).inflate(
				com.evleria.R.layout.enavi_panel_head_portrait, null);

		rootLayout = new FrameLayout(context);

		LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		rootLayout.setLayoutParams(rootParams);

		new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		headContainer = new RelativeLayout(context);

		iconContainer = new LinearLayout(context);
		turnImageContainer = new LinearLayout(context);
		settingPanel = new LinearLayout(context);
		beamContainer = new LinearLayout(context);
		serviceContainer = new LinearLayout(context);

		LinearLayout.LayoutParams serviceParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		serviceContainer.setLayoutParams(serviceParams);
		serviceContainer.setGravity(Gravity.TOP | Gravity.LEFT);

		// Every layer fills the parent, so the layers overlap fully inside rootLayout and are told
		// apart only by gravity, padding and visibility.
		headContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		iconContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		turnImageContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		settingPanel.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		settingPanel.setBackgroundResource(com.evleria.R.drawable.black04);
		beamContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		beamContainer.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		beanDrawable = EnaviAplication.getInstance().getResources()
				.getDrawable(com.evleria.R.drawable.ui_navi_bean_car);
		Drawable tmDrawable = EnaviAplication.getInstance().getResources()
				.getDrawable(com.evleria.R.drawable.ui_map_panel_car_active);
		// Scale against a reference width of 20 px; for example, a 40 px wide bean drawable gives
		// 2.0.
		beanScale = beanDrawable.getIntrinsicWidth() / 20.0f;
		
		// Right padding = 15·scale + car width/2 − bean width/2 + 4·scale, where the halves use
		// integer division. Example: bean 40 px (scale 2.0) and car 60 px give 30 + 30 − 20 + 8 =
		// 48 px.
		beamContainer.setPadding(0, 0, (int) (beanScale * 15 + tmDrawable.getIntrinsicWidth() / 2
				- beanDrawable.getIntrinsicWidth() / 2 + beanScale * 4), 0);
		beamContainer.addView(beam);

		serviceContainer.addView(naviService);

		// Add order sets drawing order: icons at the bottom, then the head, beam, services and
		// turn image, with the settings overlay last so it covers all of them.
		rootLayout.addView(iconContainer);
		rootLayout.addView(headContainer);
		rootLayout.addView(beamContainer);
		// The beam stays hidden until setBeamVisible(true) is called outside walk navigation.
		beamContainer.setVisibility(View.GONE);

		rootLayout.addView(serviceContainer);
		rootLayout.addView(turnImageContainer);
		rootLayout.addView(settingPanel);

		addView(rootLayout);
		iconContainer.addView(naviIconView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		// Initial mode from the screen shape; for example, 720×1280 gives 1 (portrait) and
		// 1280×720 gives 2 (landscape).
		displayMetrics = this.getResources().getDisplayMetrics();
		if (displayMetrics.widthPixels < displayMetrics.heightPixels) {
			panelMode = 1;
		} else {
			panelMode = 2;
		}
		// Must run before refreshNaviInfo, which writes into naviIcon, nextNaviDistance and the
		// other views that this call binds.
		updateLayoutForOrientation(panelMode);
		refreshNaviInfo();

		// Builds the overlay once so it exists; toggleSettingPanel, setPanelOrientation and
		// onKeyDown replace it with a fresh build later.
		settingPanel.addView(createSettingView(NaviManager.getInstance().getMapActivity()));
		settingPanel.setGravity(Gravity.CENTER);
		settingPanel.setVisibility(View.GONE);
		NaviManager.getInstance().getMap().getController().addStatusListener(this, 32);
		NaviManager.getInstance().getMap().getController().addStatusListener(this, 4);

	}


	/**
	 * Returns the zoom button of the head bound last, so the reference changes after an
	 * orientation switch.
	 */
	public ImageView getImgZoomBtn(){
		return zoomButton;
	}

	/**
	 * Rebuilds the view on every open so the toggle icons and the walk or driving variant match
	 * the current state; closing only hides the view.
	 */
	private void toggleSettingPanel() {
		if(settingPanel.getVisibility() == View.VISIBLE){
			settingPanel.setVisibility(View.GONE);
		}else{
			settingPanel.removeAllViews();
			settingPanel.addView(createSettingView(NaviManager.getInstance().getMapActivity()));
			settingPanel.setGravity(Gravity.CENTER);
			settingPanel.clearFocus();
			settingPanel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Switches between route overview (lock) and car-following, after a debounce and a busy check
	 * on the map controller.
	 */
	private void toggleRouteLock() {
		// 防抖：添加时间检查，防止快速连点
		long currentTime = System.currentTimeMillis();
		// Example: an accepted click at 10000 ms makes a click at 11000 ms (1000 < 2500) return
		// early, and a click at 12600 ms is accepted. A rejected click does not move
		// lastZoomClickTime.
		if (currentTime - lastZoomClickTime < 2500) {
			return;
		}
		if (NaviManager.getInstance().getMapController().isBusy()) {
			return;
		}
		lastZoomClickTime = currentTime;
		// Follow mode is turned off and the focus index cleared in both directions, before the
		// branch.
		NaviManager.getInstance().getMapController().setFollowMode(false);
		NaviManager.getInstance().getMapController().setFocusIndex(-1);

		// Locking turns GPS off, stores the current 3D mode and zoom in the controller, turns
		// compass mode off, sets rotation to 0 and enters overview mode.
		if (routeLocked == false) {
			routeLocked = true;  
			if (MapNaviState.isGpsEnabled()) {
				MapNaviState.disableGps();
			}
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				zoomButton.setImageResource(com.evleria.R.drawable.ui_panel_naviinfo_routesuo_land);
			} else {
				zoomButton.setImageResource(com.evleria.R.drawable.ui_panel_naviinfo_routesuo);
			}

			boolean is3DMode = NaviManager.getInstance().getMapController().is3DMode();
			NaviManager.getInstance().getMapController().setSaved3DMode(is3DMode);  
			NaviManager.getInstance().getMapController().setCompassMode(false);
			// Index P 0 makes settings item 1 show its "close" icon, in line with compass mode
			// being off.
			NaviManager.getInstance().getMapController().setLastIndexP(0);
			NaviManager.getInstance().getMap().getController().setMapRotation(0.0f);
			// The scale helper is reinitialised with the interface's rect 0 before overview mode
			// is switched on.
			MapScaleHelper.getInstance().init(getContext(),
					NaviManager.getInstance().getNaviInterface().VNInterfaceGetRect(0));
			NaviManager.getInstance().getMapController().setSavedZoom(
					NaviManager.getInstance().getMap().getZoom());
			NaviManager.getInstance().getMapController().setOverviewMode(true);

		} else {
			// Unlocking turns GPS back on, sets zoom 2, recentres on the car and turns compass
			// mode on. Index P -1 makes settings item 1 show "open" again.
			routeLocked = false;
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				zoomButton.setImageResource(com.evleria.R.drawable.ui_panel_naviinfo_routequan_land);
			} else {
				zoomButton.setImageResource(com.evleria.R.drawable.ui_panel_naviinfo_routequan);
			}
			if (!MapNaviState.isGpsEnabled()) {
				MapNaviState.enableGps();
			}
			NaviManager.getInstance().getMap().setZoom(2);
			NaviManager.getInstance().getMapInfo().updateCarPosition(true, false);
			NaviManager.getInstance().getMapController().is3DMode();
			NaviManager.getInstance().getMapController().setCompassMode(true);
			NaviManager.getInstance().getMapController().setLastIndexP(-1);
		}
	}

	/**
	 * Must be called after settingButton and zoomButton are bound, because both are replaced on
	 * every head switch.
	 */
	private void setupClickListeners() {
		if (settingPanel != null) {
			// An empty listener makes the overlay clickable, so taps on it are consumed there
			// instead of reaching the layers below.
			settingPanel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}

		settingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap is reported before the panel toggles, so it is reported whether the
				// panel opens or closes.
				ZoneKey key = new ZoneKey(3, 2);
				ReportExecutor.getInstance().submit(key);
				toggleSettingPanel();
			}
		});

		zoomButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ZoneKey key = new ZoneKey(3, 1);
				ReportExecutor.getInstance().submit(key);
				toggleRouteLock();
			}
		});
	}

	/**
	 * Takes an orientation constant and attaches the matching head, detaching the other one.
	 * Returns early if the target head is already attached, which avoids adding a view that
	 * already has a parent and keeps the bound fields as they are. Any other value only clears
	 * focus.
	 */
	private void updateLayoutForOrientation(int newConfig) {

		NaviManager.getInstance().writeNavitoLog(" NaviInfonewConfig = " + newConfig);
		if (newConfig == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape removes both the portrait head and the portrait bottom bar, because the
			// landscape head carries its own buttons.
			if (portraitHead != null && portraitHead.getParent() != null) {
				headContainer.removeView(portraitHead);
			}
			if (settingView2 != null && settingView2.getParent() != null){
				headContainer.removeView(settingView2);

			}
			if (landscapeHead == null) {
				landscapeHead = LayoutInflater.from(getContext()).inflate(
						com.evleria.R.layout.enavi_panel_head_landscape_new, null);
			}
			if ((landscapeHead != null && landscapeHead.getParent() != null)
					|| landscapeHead == null) {
				return;
			}
			NaviManager.getInstance().writeNavitoLog(" NaviInfonewConfig_lan ");
			headContainer.addView(landscapeHead, LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);

			naviIcon = (ImageView) landscapeHead.findViewById(com.evleria.R.id.naviimg);
			naviInfoName = (TextView) landscapeHead
					.findViewById(com.evleria.R.id.naviinfoname);
			naviInfoName.setVisibility(View.VISIBLE);
			distanceTotal = (TextView) landscapeHead.findViewById(com.evleria.R.id.diszong);
			timeTotal = (TextView) landscapeHead.findViewById(com.evleria.R.id.timezong);
			nextNaviDistance = (TextView) landscapeHead
					.findViewById(com.evleria.R.id.nextnavidis);

			// Empty listeners make these head areas clickable, so taps are consumed instead of
			// passing to the map.
			landscapeHead.findViewById(com.evleria.R.id.naviiconbg)
					.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
			landscapeHead.findViewById(com.evleria.R.id.ll_time)
					.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
			settingButton = (ImageView) landscapeHead
					.findViewById(com.evleria.R.id.setting_navi_land);
			zoomButton = (ImageView) landscapeHead
					.findViewById(com.evleria.R.id.zoom_btn_land);
			// The icon follows the lock state carried over from the other orientation.
			if (routeLocked==false) {
				zoomButton.setImageResource(com.evleria.R.drawable.ui_panel_naviinfo_routequan_land);
			} else {
				zoomButton.setImageResource(com.evleria.R.drawable.ui_panel_naviinfo_routesuo_land);
			}
			rightButton = (LinearLayout) landscapeHead
					.findViewById(com.evleria.R.id.navi_right_button);

			// Hidden on every bind; updateRightButtonState decides later when to show it.
			rightButton.setVisibility(View.GONE);
			setupClickListeners();

		} else if (newConfig == Configuration.ORIENTATION_PORTRAIT) {
			if (landscapeHead != null && landscapeHead.getParent() != null) {
				headContainer.removeView(landscapeHead);
			}
			if (portraitHead == null) {
				portraitHead = LayoutInflater.from(getContext()).inflate(
								com.evleria.R.layout.enavi_panel_head_portrait, null);
			}
			if ((portraitHead != null && portraitHead.getParent() != null)
					|| portraitHead == null) {
				return;
			}
			NaviManager.getInstance().writeNavitoLog(" NaviInfonewConfig_port ");
			// A fresh bottom bar is inflated each time, so curRoadName, the buttons and the
			// layouts point at the new instance.
			settingView2 = (RelativeLayout) LayoutInflater.from(getContext())
					.inflate(com.evleria.R.layout.enavi_panel_bottom_portrait, null);
			settingView2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			curRoadName = (TextView) settingView2.findViewById(com.evleria.R.id.curnamebtn);
			naviInfoBg = (LinearLayout) portraitHead.findViewById(com.evleria.R.id.naviinfo_bg);
			naviInfoBg.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
			new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT).addRule(RelativeLayout.CENTER_HORIZONTAL);
			settingButton = (ImageView) settingView2.findViewById(com.evleria.R.id.settingnavi);
			zoomButton = (ImageView) settingView2.findViewById(com.evleria.R.id.zoombtn);
			zoomLayout = (LinearLayout) settingView2.findViewById(com.evleria.R.id.zoomLayout);
			settingLayout = (LinearLayout) settingView2.findViewById(com.evleria.R.id.settingnaviLayout);
			if (routeLocked==false) {
				zoomButton.setImageResource(com.evleria.R.drawable.ui_panel_naviinfo_routequan);
			} else {
				zoomButton.setImageResource(com.evleria.R.drawable.ui_panel_naviinfo_routesuo);
			}
			RelativeLayout.LayoutParams headPortraitParams = new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The bar is pinned to the bottom of headContainer, and the head is added after it at
			// wrap-content height at the top.
			headPortraitParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			headContainer.addView(settingView2, headPortraitParams);
			headContainer.addView(portraitHead, LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			naviInfoBg = (LinearLayout) portraitHead.findViewById(com.evleria.R.id.naviinfo_bg);
			naviIcon = (ImageView) portraitHead.findViewById(com.evleria.R.id.naviimg);
			naviInfoName = (TextView) portraitHead.findViewById(com.evleria.R.id.naviinfoname);
			distanceTotal = (TextView) portraitHead.findViewById(com.evleria.R.id.diszong);
			timeTotal = (TextView) portraitHead.findViewById(com.evleria.R.id.timezong);
			nextNaviDistance = (TextView) portraitHead.findViewById(com.evleria.R.id.nextnavidis);
			rightButton = (LinearLayout) portraitHead.findViewById(com.evleria.R.id.navi_right_button);

			rightButton.setVisibility(View.GONE);
			setupClickListeners();
		}

		clearFocus();
	}

	/**
	 * Rebinds the head and refreshes only when the mode actually changes. The sub-panel updates
	 * and the settings rebuild run on every call; for example, calling with 2 twice relayouts
	 * once.
	 */
	public void setPanelOrientation(int orientation) {
		if (panelMode != orientation) {
			panelMode = orientation;
			updateLayoutForOrientation(panelMode);
			refreshNaviInfo();
		}
		// The turn image background is adjusted only while turn images are enabled in the map
		// controller.
		if (NaviManager.getInstance().getMapController().isTurnImageEnabled()) {
			if (turnImage != null) {
				turnImage.setImagePaddingBg();
			}
		}
		if (naviIconView != null) {
			naviIconView.setPos();
		}
		if (naviService != null) {
			naviService.updatePadding();
		}
		// Rebuilt so the overlay size computed from the current display metrics fits the new
		// orientation; its visibility is left unchanged.
		settingPanel.removeAllViews();
		settingPanel.addView(createSettingView(NaviManager.getInstance().getMapActivity()));
		settingPanel.setGravity(Gravity.CENTER);
		settingPanel.clearFocus();
	}

	/**
	 * Removes the turn image at once, with no animation, and resets the animation flag so later
	 * slide-outs are not blocked.
	 */
	public void hideTurnImage() {
		if (turnImage.getParent() != null) {
			turnImageContainer.removeView(turnImage);
		}
		turnImageContainer.setVisibility(View.GONE);
		turnImage.clearImageInfo();
		isAnimationInProgress = false;
		NaviManager.getInstance().getMapController().setTurnImageShown(false);

		if (naviIconView != null) {
			naviIconView.clearIcons();
		}
	}

	/**
	 * Clears the cached strings so later empty fields show blanks, resets the time to its
	 * placeholder and hides the turn image.
	 */
	public void resetNaviInfo() {

		nextDistanceString = "";
		if (nextNaviDistance != null) {
			// In landscape the fixed suffix is still appended, so the cleared distance shows as
			// the suffix alone.
			if (panelMode == 2) {
				nextNaviDistance.setText(nextDistanceString + "后");
			} else {
				nextNaviDistance.setText(nextDistanceString);
			}
		}

		distanceString = "";
		if (distanceTotal != null) {
			if (panelMode == 2) {
				distanceTotal.setText("剩余" + distanceString);
			} else {
				distanceTotal.setText(distanceString);
			}
		}

		timeString = "--:--:--";
		if (timeTotal != null) {
			timeTotal.setText(timeString);
		}

		nextRoadString = "";
		if (naviInfoName != null) {
			naviInfoName.setText(nextRoadString);
		}

		hideTurnImage();
	}

	/**
	 * Walk state bit 0x20000000 keeps the beam hidden even when asked to show it. Showing the beam
	 * also reloads its route segments.
	 */
	public void setBeamVisible(boolean visible) {
		if (visible) {
			// 步行导航时不显示
			if ((MapNaviState.getState() & 0x20000000L) > 0) {
				this.beamContainer.setVisibility(View.GONE);
			} else {
				this.beamContainer.setVisibility(View.VISIBLE);
				this.beam.loadRouteSegments();
			}
		} else {
			this.beamContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Each text field follows one rule: a non-empty snapshot value updates its cache and is shown,
	 * and an empty one shows the cached value. Example: "300m" followed by "" keeps "300m" on
	 * screen.
	 */
	public void refreshNaviInfo() {
		naviInfo = NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviInfo();
		if (naviInfo == null) {
			return;
		}
		if (naviService != null) {
			naviService.updateServices();
		}
		if (beam != null) {
			// This is the same walk bit that setBeamVisible tests. The beam shows progress only
			// outside that state.
			if ((MapNaviState.getState() & 0x20000000L) == 0) {
				beam.updateProgress();
			}
		}
		if (naviIconView != null) {
			naviIconView.updateIcons(naviInfo);
		}

		// The manoeuvre icon comes from MapIconTable, keyed by the snapshot's m_nID.
		int icon = MapIconTable.getRouteIcon(naviInfo.m_nID);

		naviIcon.setImageResource(icon);
		if (!TextUtils.isEmpty(naviInfo.m_paestrInfo2)) {
			nextDistanceString = naviInfo.m_paestrInfo2;

			// Landscape appends a fixed suffix to the next-turn distance, as resetNaviInfo and
			// setRestDes also do for their labels.
			if (panelMode == 2) {
				nextNaviDistance.setText(naviInfo.m_paestrInfo2 + "后");
			} else {
				nextNaviDistance.setText(naviInfo.m_paestrInfo2);
			}
		} else {
			if (panelMode == 2) {
				nextNaviDistance.setText(nextDistanceString + "后");
			} else {
				nextNaviDistance.setText(nextDistanceString);
			}
		}

		if (!TextUtils.isEmpty(naviInfo.m_paestrInfo1)) {
			nextRoadString = naviInfo.m_paestrInfo1;
			naviInfoName.setText(nextRoadString);
		} else {
			naviInfoName.setText(nextRoadString);
		}

		// setRestDes also resizes the distance and time labels by string length.
		if (!TextUtils.isEmpty(naviInfo.m_paestrDisLeft)) {
			distanceString = naviInfo.m_paestrDisLeft;
			setRestDes(naviInfo.m_paestrDisLeft);
		} else {
			setRestDes(distanceString);
		}
 
		if (!TextUtils.isEmpty(naviInfo.m_NaviTime)) {
			timeString = naviInfo.m_NaviTime;
			timeTotal.setText(naviInfo.m_NaviTime);
		} else {
			timeTotal.setText(timeString);
		}

		// Set only when the portrait bottom bar is built; an empty current road name clears the
		// label.
		if (curRoadName != null) {
			if (!TextUtils.isEmpty(naviInfo.m_paestrCurRName)) {
				curRoadName.setText("当前：" + naviInfo.m_paestrCurRName);
			} else {
				curRoadName.setText("");
			}
		}

		// Turn image handling runs only with image info present and turn images enabled; otherwise
		// the final branch removes it at once.
		ImageInfo imageInfo = naviInfo.m_ImageInfo;
		if (imageInfo != null 
				&& NaviManager.getInstance().getMapController().isTurnImageEnabled()) {
			String strArrowID = imageInfo.m_Arrow;
			String strBgID = imageInfo.m_BG;

			turnImage.refreshRouteInfo();

			// A new arrow takes two refreshes. Example: "A" is shown and "B" arrives; the first
			// refresh sees a different id and only detaches A. The next refresh still sees a
			// different id with no parent, so it decodes and shows B.
			if (strArrowID != null && !strArrowID.equals("")) {
				if ((turnImage.getShowImageID() != null && !turnImage
						.getShowImageID().equals(strArrowID))
						|| turnImage.getShowImageID() == null) {
					isAnimationInProgress = false;
					if (turnImage.getParent() != null) {
						turnImageContainer.removeView(turnImage);
						turnImageContainer.setVisibility(View.GONE);						
					} else {
						// get image
						Bitmap iconBitmap = null;
						Bitmap bgBitmap = null;

						ImagePngData pngData = NaviManager.getInstance()
								.getNaviInterface()
								.VNInterfaceGetPng(imageInfo);
						// Without a decodable arrow, the method returns early, leaving the
						// container hidden and skipping the final clearFocus.
						if (pngData != null && pngData.m_ArrowByte != null) {
							iconBitmap = BitmapFactory.decodeByteArray(
									pngData.m_ArrowByte, 0,
									pngData.m_ArrowByte.length);
						}
						if (iconBitmap == null) {
							return;
						}
						// The background is decoded only when m_iType is not 1; otherwise
						// showImage receives a null background.
						if (pngData != null && pngData.m_BgByte != null
								&& pngData.m_iType != 1) {
							bgBitmap = BitmapFactory.decodeByteArray(
									pngData.m_BgByte, 0,
									pngData.m_BgByte.length);
							if (bgBitmap == null) {
								return;
							}
						}
							// add to container
						turnImage.showImage(iconBitmap, bgBitmap, strBgID,
									strArrowID);
							// Landscape shows the image in place, while portrait slides it down
							// from above its own height. The animation is attached before the view
							// is added.
							if (EnaviAplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
								showTurnImageNoAnim();
						    }else{
								slideInTurnImage();
					        }
							turnImageContainer.addView(turnImage);

						turnImageContainer
									.setVisibility(View.VISIBLE);

						// Marks the image as shown in the controller; every removal path sets this
						// back to false.
						NaviManager.getInstance().getMapController().setTurnImageShown(true);

					}
				}
			} else {
				// An empty arrow id slides the image out if it is attached and idle. Info and the
				// shown flag are cleared at once, and the view is detached when the animation
				// ends.
				if (turnImage.getParent() != null && !isAnimationInProgress) {
					if (EnaviAplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						slideOutTurnImageRight();
					}else{
						slideOutTurnImage();
				    }
				}
				turnImage.clearImageInfo();
				NaviManager.getInstance().getMapController().setTurnImageShown(false);

			}
		} else {

			// Turn images are disabled or there is no image info, so the image is removed without
			// animation.
			if (turnImage.getParent() != null) {
				turnImageContainer.removeView(turnImage);
			}
			turnImageContainer.setVisibility(View.GONE);
			turnImage.clearImageInfo();
			NaviManager.getInstance().getMapController().setTurnImageShown(false);

		}

		clearFocus();
	}

	/**
	 * State bits 0x80 or 0x40000000 hide a visible button first. Otherwise the button is shown
	 * only when off road with both bits clear. Example: landscape, isOnRoad false, button gone,
	 * bits clear → the button is shown and the next-road name hidden.
	 */
	public void updateRightButtonState(boolean isOnRoad) {

		if (((MapNaviState.getState() & 0x80L) > 0 || (MapNaviState
				.getState() & 0x40000000L) > 0)
				&& rightButton.getVisibility() == View.VISIBLE) {
			rightButton.setVisibility(View.GONE);

		} else {

			// Only the landscape head swaps the button with the next-road name; portrait toggles
			// just the button.
			if (panelMode == 2) {

				if (rightButton != null && rightButton.getVisibility() == View.VISIBLE
						&& isOnRoad) {
					rightButton.setVisibility(View.GONE);
					naviInfoName.setVisibility(View.VISIBLE);

				} else if (rightButton != null && !isOnRoad
						&& rightButton.getVisibility() != View.VISIBLE
						&& (MapNaviState.getState() & 0x80L) <= 0
						&& (MapNaviState.getState() & 0x40000000L) <= 0) {
					rightButton.setVisibility(View.VISIBLE);
					naviInfoName.setVisibility(View.GONE);

				}

			} else {

				if (rightButton != null && rightButton.getVisibility() == View.VISIBLE
						&& isOnRoad) {
					rightButton.setVisibility(View.GONE);

				} else if (rightButton != null && !isOnRoad
						&& rightButton.getVisibility() != View.VISIBLE
						&& (MapNaviState.getState() & 0x80L) <= 0
						&& (MapNaviState.getState() & 0x40000000L) <= 0) {
					rightButton.setVisibility(View.VISIBLE);

				}
			}
		}
	}

	/**
	 * Undoes route choices not yet confirmed: it restores the saved plan id and, if the traffic
	 * row was the last tapped, flips pathPreference back (for example, 1 becomes 0).
	 */
	public void applyPendingConfig() {
		if (previousConfigId != -1) {
			naviConfigId = previousConfigId;
		}
		if (pendingRouteSwitch) {
			pathPreference = 1 - pathPreference;
		}
	}

	/**
	 * Clears the lock flag and sets the "routequan" icon matching the current orientation.
	 */
	public void updateZoomIcon() {
		routeLocked = false;
		if (routeLocked) {
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				zoomButton.setImageResource(com.evleria.R.drawable.ui_panel_naviinfo_routesuo_land);
			} else {
				zoomButton.setImageResource(com.evleria.R.drawable.ui_panel_naviinfo_routesuo);
			}
		} else {
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				zoomButton.setImageResource(com.evleria.R.drawable.ui_panel_naviinfo_routequan_land);
			} else {
				zoomButton.setImageResource(com.evleria.R.drawable.ui_panel_naviinfo_routequan);
			}
		}
	}

	/**
	 * 反转0/1标志位,用于设置项开关
	 */
	private int invertFlag(int value) {
		// Maps 0 to 1 and every other value to 0; for example, 1 and 2 both give 0.
		return value == 0 ? 1 : 0;
	}

	/**
	 * With isClick false, the icon is only synced from the stored state. With isClick true, the
	 * setting is flipped, the change reported as ZoneKey(3,4) with a "value"/"type" label, and
	 * then applied. Returns the same ImageView it was given.
	 */
	private ImageView updateSettingItem(int position, boolean isClick,
			ImageView imv) {
		ImageView img = imv;
		int flag = 0;
		RouteMapState naviMap = NaviManager.getInstance().getMapController();
		EnaviAplication app = (EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext();
		switch (position) {
		// 3D setting stored as index O. A tilt of 90 is shown as the 2D icon (O = 0), and any
		// other tilt as 3D (O = 1). Example: tilt 90 and a tap → old 0, new 1, 3D icon, tilt set
		// to the controller's default.
		case 0:
			if (isClick) {
				int oldValue = -1;
				int newValue = -1;
				oldValue = naviMap.getLastIndexO();
				if (oldValue != 1) {
					img.setImageResource(com.evleria.R.drawable.ui_navi_setting_3d);
					newValue = 1;
				} else {
					img.setImageResource(com.evleria.R.drawable.ui_navi_setting_2d);
					newValue = 0;
				}
				ZoneKey key = new ZoneKey(3, 4);
				JSONObject obj = new JSONObject();
				try {
					obj.put("value", 0);
					obj.put("type", newValue);
					key.setLabel(obj.toString());
				} catch (JSONException e) {
				}
				ReportExecutor.getInstance().submit(key);
				naviMap.setLastIndexO(newValue);
				// A tilt other than 90 is reset to 90. At 90, navi mode is turned on and the
				// default tilt applied, so each tap moves the view to the other tilt.
				if (NaviManager.getInstance().getMap().getController().getTilt() != 90f) {
					NaviManager.getInstance().getMap().getController().resetOverlookAngle(90f);
				} else {
					NaviManager.getInstance().getMap().getController().setNaviMode(true);
					NaviManager.getInstance().getMap().getController().setTilt(
							NaviManager.getInstance().getMap().getController().getDefaultBits());
				}
				NaviManager.getInstance().getMap().postInvalidate();
			} else {
				if (NaviManager.getInstance().getMap().getController().getTilt() != 90f) {
					img.setImageResource(com.evleria.R.drawable.ui_navi_setting_3d);
					naviMap.setLastIndexO(1);
				} else {
					img.setImageResource(com.evleria.R.drawable.ui_navi_setting_2d);
					naviMap.setLastIndexO(0);
				}
			}
			NaviManager.getInstance().getMapInfo().updateCarPosition(true, false);
			break;
		// Compass setting stored as index P: -1 shows "open" and follows the heading, 0 shows
		// "close" with the map fixed at angle 0. Any value other than 0 syncs as "open".
		case 1:
			if (isClick) {
				int oldValue = -1;
				int newValue = -1;
				oldValue = naviMap.getLastIndexP();
				if (oldValue == -1) {
					img.setImageResource(com.evleria.R.drawable.icon_close);
					newValue = 0;
					ZoneKey key = new ZoneKey(3, 4);
					JSONObject obj = new JSONObject();
					try {
						obj.put("value", 1);
						obj.put("type", 1);
						key.setLabel(obj.toString());
					} catch (JSONException e) {
					}
					ReportExecutor.getInstance().submit(key);
				} else {
					img.setImageResource(com.evleria.R.drawable.icon_open);
					newValue = -1;
					ZoneKey key = new ZoneKey(3, 4);
					JSONObject obj = new JSONObject();
					try {
						obj.put("value", 1);
						obj.put("type", 0);
						key.setLabel(obj.toString());
					} catch (JSONException e) {
					}
					ReportExecutor.getInstance().submit(key);
				}
				naviMap.setLastIndexP(newValue);
				if (newValue == -1) {
					NaviManager.getInstance().getMapController().setCompassMode(true);
	                // Heading-up takes its angle from a fresh NaviInfo; without one, the map angle
	                // is left unchanged.
	                NaviInfo info = NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviInfo();
	                if(info != null) {
	                	NaviManager.getInstance().getMap().setMapAngle((float)info.m_iAngle);
	                }
				} else {
					NaviManager.getInstance().getMapController().setCompassMode(false);
                    NaviManager.getInstance().getMap().setMapAngle(0);
				}
				NaviManager.getInstance().getMap().postInvalidate();
				NaviManager.getInstance().getMapInfo().updateCarPosition(true, false);
			} else {
				if (naviMap.getLastIndexP() == 0) {
					img.setImageResource(com.evleria.R.drawable.icon_close);
				} else {
					img.setImageResource(com.evleria.R.drawable.icon_open);
				}
			}
			break;
		// Traffic setting: index Q switches between -1 and 0 for the icon, but the traffic layer
		// itself follows getTrafInfoStat. On, it is turned off with panel message 2097152. Off,
		// version string "201" starts a fee-manager query (8206) instead of enabling it; other
		// versions enable it with message 1048576.
		case 2:
			if (isClick) {
				int oldValue = -1;
				int newValue = -1;
				oldValue = naviMap.getLastIndexQ();
				if (oldValue == -1) {
					newValue = 0;
					img.setImageResource(com.evleria.R.drawable.icon_open);
					ZoneKey key = new ZoneKey(3, 4);
					JSONObject obj = new JSONObject();
					try {
						obj.put("value", 3);
						obj.put("type", 1);
						key.setLabel(obj.toString());
					} catch (JSONException e) {
					}
					ReportExecutor.getInstance().submit(key);
				} else {
					newValue = -1;
					img.setImageResource(com.evleria.R.drawable.icon_close);
					ZoneKey key = new ZoneKey(3, 4);
					JSONObject obj = new JSONObject();
					try {
						obj.put("value", 3);
						obj.put("type", 0);
						key.setLabel(obj.toString());
					} catch (JSONException e) {
					}
					ReportExecutor.getInstance().submit(key);
				}
				naviMap.setLastIndexQ(newValue);

				if (NaviManager.getInstance().getMap().getTrafInfoStat()) {
					NaviManager.getInstance().getMap().setTrafInfoStat(false);
					NaviManager.getInstance().getMapActivity().sendPanelMessage(2097152);
				} else {
                    if(FeatureFlags.getVersionString().equals("201")){
                        NaviManager.getInstance().getFeeManager().setHandler(
                        		NaviManager.getInstance().getMapActivity().getMapHandler());
                        NaviManager.getInstance().getFeeManager().queryOrderIfEnabled(
                        		(Context) NaviManager.getInstance().getMapActivity(), 8206);
                    }else{
                        NaviManager.getInstance().getMap().setTrafInfoStat(true);
                        NaviManager.getInstance().getMapActivity().sendPanelMessage(1048576);
                    }
				}			
			} else {
				if (naviMap.getLastIndexQ() == -1) {
					img.setImageResource(com.evleria.R.drawable.icon_close);
				} else {
					img.setImageResource(com.evleria.R.drawable.icon_open);
				}
			}
			break;
		// Turn image setting stored as index S: 0 shows "open" and enables turn info, and 1 shows
		// "close". A tap also stores the new state in the ImageShow config as the string "true" or
		// "false".
		case 3:
			if (isClick) {
				int oldValue = -1;
				int newValue = -1;
				oldValue = naviMap.getLastIndexS();
				if (oldValue == 0) {
					newValue = 1;
					img.setImageResource(com.evleria.R.drawable.icon_close);
					ZoneKey key = new ZoneKey(3, 4);
					JSONObject obj = new JSONObject();
					try {
						obj.put("value", 4);
						obj.put("type", 0);
						key.setLabel(obj.toString());
					} catch (JSONException e) {
					}
					ReportExecutor.getInstance().submit(key);
				} else {
					newValue = 0;
					img.setImageResource(com.evleria.R.drawable.icon_open);
					ZoneKey key = new ZoneKey(3, 4);
					JSONObject obj = new JSONObject();
					try {
						obj.put("value", 4);
						obj.put("type", 1);
						key.setLabel(obj.toString());
					} catch (JSONException e) {
					}
					ReportExecutor.getInstance().submit(key);
				}
				naviMap.setLastIndexS(newValue);
				naviMap.setShowTurnInfo(newValue == 0);
				NaviConfigInterface.getInterface().putSQL(NaviConfigInterface.SQL.ImageShow,
						(newValue != 0 ? false : true) + "");
			} else {
				// An unset index S (-1) is seeded from int setting 35, or 0 if that is absent.
				// Example: setting 35 absent → S becomes 0 and the "open" icon is shown.
				if (naviMap.getLastIndexS() == -1) {
					if (app.getIntSettings().containsKey(35)) {
						flag = (Integer) app.getIntSettings().get(35);
					}
					naviMap.setLastIndexS(flag);
				} else {
					flag = naviMap.getLastIndexS();
				}
				if (flag == 0) {
					img.setImageResource(com.evleria.R.drawable.icon_open);
				} else {
					img.setImageResource(com.evleria.R.drawable.icon_close);
				}
			}
			break;
		// Cases 4, 5 and 6 read int settings 17, 15 and 16 (0 if absent), where 0 means on. A tap
		// saves the inverted value and reapplies camera settings. Example: 17 = 0 → tap → 1 is
		// saved and "close" shown.
		case 4:
			if (app.getIntSettings().containsKey(17)) {
				flag = (Integer) app.getIntSettings().get(17);
			}	
			if (isClick) {
				int newValue = invertFlag(flag);
				if (newValue == 0) {
					img.setImageResource(com.evleria.R.drawable.icon_open);
					ZoneKey key = new ZoneKey(3, 4);
					JSONObject obj = new JSONObject();
					try {
						obj.put("value", 5);
						obj.put("type", 1);
						key.setLabel(obj.toString());
					} catch (JSONException e) {
					}
					ReportExecutor.getInstance().submit(key);
				} else {
					img.setImageResource(com.evleria.R.drawable.icon_close);
					ZoneKey key = new ZoneKey(3, 4);
					JSONObject obj = new JSONObject();
					try {
						obj.put("value", 5);
						obj.put("type", 0);
						key.setLabel(obj.toString());
					} catch (JSONException e) {
					}
					ReportExecutor.getInstance().submit(key);
				}
				app.saveIntSetting(17, newValue);
				NaviManager.getInstance().applyCameraSettings();
			} else {
				if (flag == 0) {
					img.setImageResource(com.evleria.R.drawable.icon_open);
				} else {
					img.setImageResource(com.evleria.R.drawable.icon_close);
				}
			}
			break;
		case 5:
			if (app.getIntSettings().containsKey(15)) {
				flag = (Integer) app.getIntSettings().get(15);
			}
			if (isClick) {
				int newValue = invertFlag(flag);
				if (newValue == 0) {
					img.setImageResource(com.evleria.R.drawable.icon_open);
					ZoneKey key = new ZoneKey(3, 4);
					JSONObject obj = new JSONObject();
					try {
						obj.put("value", 6);
						obj.put("type", 1);
						key.setLabel(obj.toString());
					} catch (JSONException e) {
					}
					ReportExecutor.getInstance().submit(key);
				} else {
					img.setImageResource(com.evleria.R.drawable.icon_close);
					ZoneKey key = new ZoneKey(3, 4);
					JSONObject obj = new JSONObject();
					try {
						obj.put("value", 6);
						obj.put("type", 0);
						key.setLabel(obj.toString());
					} catch (JSONException e) {
					}
					ReportExecutor.getInstance().submit(key);
				}
				app.saveIntSetting(15, newValue);
				NaviManager.getInstance().applyCameraSettings();
			} else {
				if (flag == 0) {
					img.setImageResource(com.evleria.R.drawable.icon_open);
				} else {
					img.setImageResource(com.evleria.R.drawable.icon_close);
				}
			}

			break;

		case 6:
			if (app.getIntSettings().containsKey(16)) {
				flag = (Integer) app.getIntSettings().get(16);
			}
			if (isClick) {
				int newValue = invertFlag(flag);
				if (newValue == 0) {
					img.setImageResource(com.evleria.R.drawable.icon_open);
					ZoneKey key = new ZoneKey(3, 4);
					JSONObject obj = new JSONObject();
					try {
						obj.put("value", 7);
						obj.put("type", 1);
						key.setLabel(obj.toString());
					} catch (JSONException e) {
					}
					ReportExecutor.getInstance().submit(key);
				} else {
					img.setImageResource(com.evleria.R.drawable.icon_close);
					ZoneKey key = new ZoneKey(3, 4);
					JSONObject obj = new JSONObject();
					try {
						obj.put("value", 7);
						obj.put("type", 0);
						key.setLabel(obj.toString());
					} catch (JSONException e) {
					}
					ReportExecutor.getInstance().submit(key);
				}
				app.saveIntSetting(16, newValue);
				NaviManager.getInstance().applyCameraSettings();
			} else {
				if (flag == 0) {
					img.setImageResource(com.evleria.R.drawable.icon_open);
				} else {
					img.setImageResource(com.evleria.R.drawable.icon_close);
				}
			}

			break;
		}

		return img;
	}


	/**
	 * Scheme 1 for plan ids 0 and 3, otherwise scheme 0; for example, id 2 gives 0. The path
	 * config is cloned before the scheme and the id are set.
	 */
	public void setNaviConfig(){
		int naviConfig = 0;
		VNInterface vni = NaviManager.getInstance().getNaviInterface();
		if ( 0 == naviConfigId || 3 == naviConfigId ){
			naviConfig = 1;
		}
		vni.VNInterfaceClonePathConfig(true);
		vni.VNInterfaceSetPathScheme(naviConfig);
		vni.VNInterfaceSetNaviConfigID(naviConfigId);
	}

	/**
	 * Replans with the given plan id, where a negative id means int setting 14. Repeating the
	 * current id is ignored, except id 1, which the traffic toggle sends again. Example: current
	 * 3, traffic tapped → previous becomes 3 and id becomes 1; tapped again → back to 3.
	 */
	private void switchRouteType(Activity activity,int index) {

		if (index < 0) {
			index = (Integer) EnaviAplication.getInstance().getIntSettings().get(14);
		}

		if (this.naviConfigId == index
				&& index != 1) {
			return;
		}
		// The radios update before replanning, so a later early return leaves both them and
		// naviConfigId on the new choice.
		updateRadioStates(index);

		// Remembers the last plan other than 1, so that several traffic toggles in a row still
		// return to the same plan.
		if (this.naviConfigId != 1) {
			this.previousConfigId = this.naviConfigId;
		}
		this.naviConfigId = index;

		NaviManager.getInstance().configureNaviByMode(index, false);

		PoiBase start = NaviManager.getInstance().getMapController().getStartPoi();
		PoiBase end = NaviManager.getInstance().getMapController().getEndPoi();

		GemoPoint startGemo = NaviManager.getInstance().getMapController()
				.toGemoPoint(start);
		GemoPoint endGemo = NaviManager.getInstance().getMapController()
				.toGemoPoint(end);

		// Without both start and end points, nothing is replanned.
		if (startGemo == null || endGemo == null) {
			return;
		}

		AppState.searchPoi = new PoiBase(start);
		AppState.destPoi = new PoiBase(end);

		// With no waypoint list, all path data is deleted. Otherwise slot i receives waypoint i,
		// or null when the waypoint is missing or has a non-positive coordinate.
		ArrayList<PoiBase> arylist = NaviManager.getInstance().getMapController().getPoiLists(false);
		if (arylist == null) {
			NaviManager.getInstance().getNaviInterface().VNInterfaceDeleteAllPathData();
		} else {
			for (int i = 0; i < arylist.size(); i++) {
				PoiBase middle = arylist.get(i);
				if (middle != null && middle.x > 0 && middle.y > 0) {

					// Both branches report event 2000200 with 13 fields in the same order: blank,
					// start name, x and y, blank, destination name, x and y, setting 14 or blank,
					// blank, then waypoint name, x and y, or three blanks.
					RequestParams builder = new RequestParams();
					builder.append("").append(AppState.searchPoi.name)
							.append(startGemo.x).append(startGemo.y).append("")
							.append(AppState.destPoi.name).append(endGemo.x)
							.append(endGemo.y);
					if (NaviManager.getInstance().getMapActivity().m_App.getIntSettings().containsKey(14)) {
						builder
								.append(((Integer) NaviManager
										.getInstance()
										.getMapActivity()
										.m_App
										.getIntSettings()
										.get(14)).intValue());
					} else {
						builder.append("");
					}
					builder.append("").append(middle.name).append(middle.x)
							.append(middle.y);
					NaviManager.getInstance().reportEvent(
							2000200, builder);
					GemoPoint middlePoint = NaviManager.getInstance().getMapController()
							.toGemoPoint(middle);

					NaviManager.getInstance().getNaviInterface().VNInterfaceLoadPathData(
							middlePoint, i);
				} else {
					RequestParams builder = new RequestParams();
					builder.append("").append(AppState.searchPoi.name)
							.append(startGemo.x).append(startGemo.y).append("")
							.append(AppState.destPoi.name).append(endGemo.x)
							.append(endGemo.y);
					if (NaviManager.getInstance().getMapActivity().m_App.getIntSettings().containsKey(14)) {
						builder
								.append(((Integer) NaviManager
										.getInstance()
										.getMapActivity()
										.m_App
										.getIntSettings()
										.get(14)).intValue());
					} else {
						builder.append("");
					}
					builder.append("").append("").append("").append("");
					NaviManager.getInstance().reportEvent(
							2000200, builder);
					NaviManager.getInstance().getNaviInterface()
							.VNInterfaceLoadPathData(null, i);
				}

			}
		}

		// State bit 0x20 is cleared before replanning; clearState(32L) clears that same bit.
		if ((MapNaviState.getState() & 0x20L) > 0) {
			MapNaviState.clearState(32L);
		}

		// Shows activity dialog 0x0501 and closes the settings overlay before the new route is
		// requested.
		activity.showDialog(0x0501);

		if (settingPanel.getVisibility() == View.VISIBLE) {
			settingPanel.setVisibility(View.GONE);
		}

		// With state bit 0x10 or the walk bit set, the start is replaced by the current anchor
		// point as a new start POI and loaded with mode 16. Otherwise the original start is loaded
		// with mode 128.
		if ((MapNaviState.getState() & 0x10L) > 0
				|| (MapNaviState.getState() & 0x20000000L) > 0) {
			startGemo.clearData();
			GemoPoint loc = NaviManager.getInstance().getMapController()
					.getAnchorPoint();
			PoiBase poi = new PoiBase("我的位置", "", loc.x, loc.y);
			NaviManager.getInstance().getMapController().setStartFromPoi(poi);
			NaviManager.getInstance().getNaviInterface().VNInterfaceLoadInNaviData(
					16, loc, endGemo);
		} else {
			NaviManager.getInstance().getNaviInterface().VNInterfaceLoadInNaviData(
					128, startGemo, endGemo);
		}
	}

	/**
	 * Needs the row views bound by createNaviSettingView and does nothing before then. The
	 * parameter shadows the field, so only the local copy is remapped.
	 */
	private void updateRadioStates(int naviConfigId) {

		if (this.recommendText == null || this.timeText == null
				|| this.distanceText == null) {
			return;
		}

		// Highlights the traffic row when pathPreference is 1. Other values leave it as the
		// freshly inflated layout drew it.
		if (this.pathPreference == 1){
	        this.trafficJamRow.setBackgroundResource( com.evleria.R.drawable.ui_navi_list_blue_bg );
	        this.trafficJamRadio.setImageResource( com.evleria.R.drawable.ui_navi_setting_check );
	        this.trafficJamText.setTextColor(getResources().getColor(com.evleria.R.color.submit_onclick));
		}
		
		// Plan 1 highlights the plan the traffic option was turned on from. If that is unknown (-1
		// or 1), int setting 14 is used; for example, a previous plan of 2 lights the distance row
		// together with the traffic row.
		if (naviConfigId == 1){
			int preConfig = this.previousConfigId;
			if ( preConfig == -1 || preConfig == 1){
				preConfig = (Integer)EnaviAplication.getInstance().getIntSettings().get(14);
			}
			naviConfigId = preConfig;
		}
		// 根据选择更新背景和复选框图标	
		switch (naviConfigId) {
		case 0: // 时间优先
			this.recommendRow.setBackgroundResource( com.evleria.R.drawable.ui_list_bkg );
			this.timeRow.setBackgroundResource( com.evleria.R.drawable.ui_navi_list_blue_bg );
			this.distanceRow.setBackgroundResource( com.evleria.R.drawable.ui_list_bkg );
			recommendRadio.setImageResource(com.evleria.R.drawable.ui_navi_setting_radio_p);  
            timeRadio.setImageResource(com.evleria.R.drawable.ui_navi_setting_radio);  
            distanceRadio.setImageResource(com.evleria.R.drawable.ui_navi_setting_radio_p);       
			recommendText.setTextColor(Color.rgb(104, 112, 120)); 
			timeText.setTextColor(getResources().getColor(com.evleria.R.color.submit_onclick));			
			distanceText.setTextColor(Color.rgb(104, 112, 120));			
			break;
		case 2: // 距离优先
			this.recommendRow.setBackgroundResource( com.evleria.R.drawable.ui_list_bkg );
			this.timeRow.setBackgroundResource( com.evleria.R.drawable.ui_list_bkg );
			this.distanceRow.setBackgroundResource( com.evleria.R.drawable.ui_navi_list_blue_bg );
			recommendRadio.setImageResource(com.evleria.R.drawable.ui_navi_setting_radio_p);  
            timeRadio.setImageResource(com.evleria.R.drawable.ui_navi_setting_radio_p);  
            distanceRadio.setImageResource(com.evleria.R.drawable.ui_navi_setting_radio);    
			recommendText.setTextColor(Color.rgb(104, 112, 120));
			timeText.setTextColor(Color.rgb(104, 112, 120));
			distanceText.setTextColor(getResources().getColor(com.evleria.R.color.submit_onclick));
			
			break;
		case 3: // 推荐
			this.recommendRow.setBackgroundResource( com.evleria.R.drawable.ui_navi_list_blue_bg );	
			this.timeRow.setBackgroundResource( com.evleria.R.drawable.ui_list_bkg );
			this.distanceRow.setBackgroundResource( com.evleria.R.drawable.ui_list_bkg );
			recommendRadio.setImageResource(com.evleria.R.drawable.ui_navi_setting_radio); 
			timeRadio.setImageResource(com.evleria.R.drawable.ui_navi_setting_radio_p); 
			distanceRadio.setImageResource(com.evleria.R.drawable.ui_navi_setting_radio_p);
			recommendText.setTextColor(getResources().getColor(com.evleria.R.color.submit_onclick));
			timeText.setTextColor(Color.rgb(104, 112, 120));
			distanceText.setTextColor(Color.rgb(104, 112, 120));
			
			break;
		default:
			break;
		}
	
		recommendText.setPadding(0, 0, 0, 0);
		timeText.setPadding(0, 0, 0, 0);
		distanceText.setPadding(0, 0, 0, 0);
		trafficJamText.setPadding(0, 0, 0, 0);
	

	}

	/**
	 * Sets only the label text on the given TextView.
	 */
	private static void setLabelText(TextView title, String label, int resid) {
		title.setText(label);

	}


	/**
	 * Binds the four route rows of the current settings view. The reported value and the plan id
	 * differ per row: recommend reports 2 → plan 3, time 1 → 0, distance 0 → 2, traffic 3 →
	 * toggle.
	 */
	public void setOnClickToPath(Activity activity) {

		final Activity activity_in = activity;

		recommendRow.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ZoneKey key = new ZoneKey(3, 3);
				JSONObject obj = new JSONObject();
				try {
					obj.put("value", 2);
					key.setLabel(obj.toString());
				} catch (JSONException e) {
				}
				ReportExecutor.getInstance().submit(key);
				pendingRouteSwitch = false;
				switchRouteType(activity_in, 3);
			}
		});

		timeRow.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ZoneKey key = new ZoneKey(3, 3);
				JSONObject obj = new JSONObject();
				try {
					obj.put("value", 1);
					key.setLabel(obj.toString());
				} catch (JSONException e) {
				}
				ReportExecutor.getInstance().submit(key);
				pendingRouteSwitch = false;
				switchRouteType(activity_in, 0);
			}
		});

		distanceRow.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ZoneKey key = new ZoneKey(3, 3);
				JSONObject obj = new JSONObject();
				try {
					obj.put("value", 0);
					key.setLabel(obj.toString());
				} catch (JSONException e) {
				}
				pendingRouteSwitch = false;
				ReportExecutor.getInstance().submit(key);
				switchRouteType(activity_in, 2);
			}
		});
		trafficJamRow.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ZoneKey key = new ZoneKey(3, 3);
				JSONObject obj = new JSONObject();
				try {
					obj.put("value", 3);
					key.setLabel(obj.toString());
				} catch (JSONException e) {
				}
				ReportExecutor.getInstance().submit(key);
				// The traffic row flips pathPreference first. A result of 0 returns to the saved
				// plan (setting 14 if none), and 1 switches to plan 1.
				pendingRouteSwitch = true;
				pathPreference = 1 - pathPreference;
				if( pathPreference == 0 ){
					switchRouteType(activity_in,previousConfigId);
				}else{
					switchRouteType(activity_in, 1);
				}
			}
		});
	}

	/**
	 * Walk state bit 0x20000000 selects the two-item walk view; any other state gets the full
	 * driving view.
	 */
	public LinearLayout createSettingView(final Activity activity) {

		// 步行导航使用简化的设置面板
		if ((MapNaviState.getState() & 0x20000000L) > 0) {
			return createWalkSettingView(activity);
		}

		return createNaviSettingView(activity);
	}

	/**
	 * Each call inflates a new view and rebinds all row, radio and text fields, so
	 * updateRadioStates and the row listeners act on the newest copy.
	 */
	private LinearLayout createNaviSettingView(final Activity activity) {

		settingItems.clear();

		settingView = (RelativeLayout) LayoutInflater
				.from(activity)
				.inflate(com.evleria.R.layout.navisetting_new, null);
		
		recommendText = (TextView)settingView.findViewById(com.evleria.R.id.pathfinder_recommed_text);
		timeText = (TextView)settingView.findViewById(com.evleria.R.id.pathfinder_time_text);
		distanceText = (TextView)settingView.findViewById(com.evleria.R.id.pathfinder_dis_text);
		trafficJamText = (TextView)settingView.findViewById(com.evleria.R.id.pathfinder_trafficjam_text);
		
		recommendRadio = (ImageView)settingView.findViewById(com.evleria.R.id.radioButton_recommed);
		timeRadio = (ImageView)settingView.findViewById(com.evleria.R.id.radioButton_time);
		distanceRadio = (ImageView)settingView.findViewById(com.evleria.R.id.radioButton_dis);
		trafficJamRadio = (ImageView)settingView.findViewById(com.evleria.R.id.radioButton_trafficjam);
		
		recommendRow = (LinearLayout)settingView.findViewById(com.evleria.R.id.pathfinder_recommed_linear);
		timeRow = (LinearLayout)settingView.findViewById(com.evleria.R.id.pathfinder_time_linear);
		distanceRow = (LinearLayout)settingView.findViewById(com.evleria.R.id.pathfinder_dis_inear);
		trafficJamRow = (LinearLayout)settingView.findViewById(com.evleria.R.id.pathfindertrafficjam_linear);
		
		this.setOnClickToPath(activity);
		
		// On the first build, the plan id comes from the current route's path id through
		// NaviPathTools, or from int setting 14 when the route has no line info.
		if(naviConfigId == -1)
		{
			if(null==NaviManager.getInstance().getNaviInterface().VNInterfaceGetLineInfo(
					NaviManager.getInstance().getNaviInterface().VNInterfaceGetRouteIndex())){
				naviConfigId = (Integer)EnaviAplication.getInstance().getIntSettings().get(14);
			}else{
				naviConfigId = NaviPathTools.getNaviPathType(NaviManager.getInstance().getNaviInterface().VNInterfaceGetLineInfo(
						NaviManager.getInstance().getNaviInterface().VNInterfaceGetRouteIndex()).m_bPathID);
			}
		}
		
		if(pathPreference == -1){
			pathPreference = (Integer)EnaviAplication.getInstance().getIntSettings().get(41);
		}
		TextView btnClose = (TextView) settingView
				.findViewById(com.evleria.R.id.btn_cancel);
		ListView naviItemList = (ListView) settingView
				.findViewById(com.evleria.R.id.listview);
		LinearLayout contentView = new LinearLayout(activity);
		contentView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// 10 dp in pixels, the unit for the margins below; for example, 15 px at density 1.5.
		float dipVind = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				10, activity.getResources().getDisplayMetrics());
		
		this.displayMetrics = getResources().getDisplayMetrics();
		
		int width;
		int height;
		settingParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT); 
	    // Overlay size is the screen minus margins chosen by orientation and width. Example:
	    // landscape 800×480 at 15 px per unit → 800 − 135 = 665 by 480 − 60 = 420. Example:
	    // portrait 720×1280 at 20 px → 720 − 60 = 660 by 1280 − 240 = 1040.
	    if(activity.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
	    {
	        if(this.displayMetrics.widthPixels<=800)
	        {
	            width = (int) (this.displayMetrics.widthPixels - 9*dipVind);
	            height = (int) (this.displayMetrics.heightPixels - 4*dipVind);
	        }else{
	            width = (int) (this.displayMetrics.widthPixels - 16*dipVind);
	            height = (int) (this.displayMetrics.heightPixels - 4*dipVind );
	        }

	    }else
	    {
	        if(this.displayMetrics.widthPixels <= 480)
	        {
	        	width = (int) (this.displayMetrics.widthPixels - 1*dipVind);
	            height = (int) (this.displayMetrics.heightPixels - 12*dipVind);
	        }else
	        {
	        	width = (int) (this.displayMetrics.widthPixels - 3*dipVind);
	            height = (int) (this.displayMetrics.heightPixels - 12*dipVind);
	        }  
	        
	    }
	    settingParams = new LinearLayout.LayoutParams(width, height);

		// Seven rows, one per driving label; getItem and getItemId both return the position.
		naviItemList.setAdapter(new BaseAdapter() {
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView;
				ListItemHolder holder = null;
				// The icon and the label are set on every call, so a recycled row shows the state
				// of its current position.
				if (view == null) {
					view = LayoutInflater.from(activity).inflate(
							com.evleria.R.layout.ui_navisetting_new_item, null);
					displayMetrics = getResources().getDisplayMetrics();
					
					ImageView imv = (ImageView) view.findViewById(com.evleria.R.id.navisetting_buttom);
					holder = new ListItemHolder();
					holder.icon = (ImageView) view.findViewById(com.evleria.R.id.navisetting_buttom);
					// updateSettingItem returns the view it was given, so holder.icon stays the
					// row's own icon.
					holder.icon = updateSettingItem(position, false, imv);
					holder.label = (TextView) view.findViewById(com.evleria.R.id.navisetting_text);
					view.setTag(holder);

				}
				{
					holder = (ListItemHolder) view.getTag();
				}

				updateSettingItem(position, false, holder.icon);
				holder.label.setText(naviSettingLabels[position]);
				return view;
			}

			public long getItemId(int position) {
				return position;
			}

			public Object getItem(int position) {
				return position;
			}

			public int getCount() {
				return naviSettingLabels.length;
			}
			class ListItemHolder {
				private ImageView icon;
				private TextView label;
			}
		});

		// A tap flips the setting at that position using the tapped row's own icon view.
		naviItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageView imv = (ImageView) view.findViewById(com.evleria.R.id.navisetting_buttom);
				updateSettingItem(position, true,imv);
			}
		});
		settingView.setGravity(Gravity.CENTER);
		
		contentView.addView(settingView, settingParams);
		contentView.setGravity(Gravity.CENTER);		
		// Highlights the current plan once all row fields point at this new view.
		updateRadioStates(naviConfigId);
		
		// Tapping the settings view or its surrounding container closes the overlay; list taps go
		// to the item listener instead.
		settingView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				settingPanel.setVisibility(View.GONE);
			}
		});
		
		contentView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				settingPanel.setVisibility(View.GONE);
			}
		});
		
		// Closing through the cancel button is reported as ZoneKey(3,5) before hiding.
		btnClose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ZoneKey key = new ZoneKey(3, 5);
				ReportExecutor.getInstance().submit(key);
				settingPanel.setVisibility(View.GONE);
			}
		});

		return contentView;

	}

	/**
	 * Row 0 is the shared 3D toggle and row 1 switches voice output through TtsManager. Icons are
	 * set only when a row is first inflated, not when a view is reused.
	 */
	private LinearLayout createWalkSettingView(final Activity activity) {

		settingItems.clear();
		settingView = (RelativeLayout) LayoutInflater.from(activity).inflate(
				com.evleria.R.layout.navisetting_walk, null);

		TextView btnClose = (TextView) settingView
				.findViewById(com.evleria.R.id.btn_cancel);
		ListView naviItemList = (ListView) settingView
				.findViewById(com.evleria.R.id.listview);
		naviItemList.setAdapter(new BaseAdapter() {
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView;
				ListItemHolder holder = null;
				if (view == null) {
					
					view = LayoutInflater.from(activity).inflate(
							com.evleria.R.layout.ui_navisetting_new_item, null);
					displayMetrics = getResources().getDisplayMetrics();
					ImageView imv = (ImageView) view.findViewById(com.evleria.R.id.navisetting_buttom);
				    holder = new ListItemHolder();
					holder.icon = (ImageView) view.findViewById(com.evleria.R.id.navisetting_buttom);
					if(position == 0){
						holder.icon = updateSettingItem(0, false, imv);
					}else{
						if(TtsManager.getInstance().isEnabled()){
							imv.setImageResource(com.evleria.R.drawable.icon_open);
						}else{
							imv.setImageResource(com.evleria.R.drawable.icon_close);
						}
					}
					holder.label = (TextView) view.findViewById(com.evleria.R.id.navisetting_text);
					view.setTag(holder);
				}
				{
					holder = (ListItemHolder) view.getTag();
				}

				holder.label.setText(walkSettingLabels[position]);
				return view;
			}

			public long getItemId(int position) {
				return position;
			}

			public Object getItem(int position) {
				return position;
			}

			public int getCount() {
				return walkSettingLabels.length;
			}
			class ListItemHolder {
				private ImageView icon;
				private TextView label;
				}
		});

		naviItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageView imv = (ImageView) view.findViewById(com.evleria.R.id.navisetting_buttom);
				if(position == 0){
					updateSettingItem(position, true,imv);
				}else{
					// Voice output is flipped and the icon set to match the new state.
					if(TtsManager.getInstance().isEnabled()){
						TtsManager.getInstance().setEnabled(false);
						imv.setImageResource(com.evleria.R.drawable.icon_close);
					}else{
						TtsManager.getInstance().setEnabled(true);
						imv.setImageResource(com.evleria.R.drawable.icon_open);
					}
				}
			}
		});

		LinearLayout contentView = new LinearLayout(activity);
		contentView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		float dipVind = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				10, activity.getResources().getDisplayMetrics());
		// Fixed size of 28 by 18 units, with the unit truncated to whole pixels first; for
		// example, 13.3 px becomes 13, giving 364×234 px.
		settingParams = new LinearLayout.LayoutParams((int) dipVind * 28, (int) dipVind * 18);

		settingView.setGravity(Gravity.CENTER);

		contentView.addView(settingView, settingParams);
		contentView.setGravity(Gravity.CENTER);
		settingView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				settingPanel.setVisibility(View.GONE);
				
			}
		});
		
		contentView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				settingPanel.setVisibility(View.GONE);
			}
		});
		btnClose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ZoneKey key = new ZoneKey(3, 5);
				ReportExecutor.getInstance().submit(key);
				settingPanel.setVisibility(View.GONE);
			}
		});

		return contentView;

	}

	/**
	 * Posts message 2, so the label reset runs later on the handler's thread rather than inside
	 * this call.
	 */
	public void requestStatusUpdate() {
		if (uiHandler != null) {
			uiHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * Acts only while state bit 0x10, 0x80, 0x20000000 or 0x40000000 is set. Menu toggles the
	 * overlay, rebuilding it on open; Back closes it only if it is open. Returns true only when it
	 * consumed the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (((MapNaviState.getState() & 0x10L) != 0
				|| (MapNaviState.getState() & 0x80L) != 0
				|| (MapNaviState.getState() & 0x20000000L) != 0
				|| (MapNaviState.getState() & 0x40000000L) != 0)) {
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				if (settingPanel.getVisibility() == View.VISIBLE) {
					settingPanel.setVisibility(View.GONE);
				} else {
					settingPanel.removeAllViews();
					settingPanel.addView(createSettingView(NaviManager.getInstance()
							.getMapActivity()));
					settingPanel.setVisibility(View.VISIBLE);
				}
				ret = true;
			} else if (keyCode == KeyEvent.KEYCODE_BACK
					&& settingPanel.getVisibility() == View.VISIBLE) {
				settingPanel.setVisibility(View.GONE);
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Always closes the overlay. The beam and the panel are shown only if the panel is not already
	 * visible, and a null activity does nothing.
	 */
	public void showPanel(Activity activity) {
		if (activity != null) {
			settingPanel.setVisibility(View.GONE);
			// 判断当前可见性，避免重复设置
			if (this.getVisibility() != View.VISIBLE) {
				beam.show(activity);
				this.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Resetting the plan ids to -1 makes the next settings build resolve them again from the route
	 * or the settings. resetNaviInfo also hides the turn image. The panel becomes INVISIBLE, so it
	 * still keeps its layout space.
	 */
	public void resetPanel(Activity activity) {
		naviConfigId = -1;
		previousConfigId = -1;
		pathPreference = -1;
		this.routeLocked =false;
		this.settingItems.clear();
		beam.hide(activity); 

		resetNaviInfo();

		if (activity != null) {

			if (naviIconView != null) {
				naviIconView.clearIcons();
			}
			if (this.rightButton != null 
					&& this.rightButton.getVisibility() == View.VISIBLE) {
				this.rightButton.setVisibility(View.GONE);
			}
			if (this.getVisibility() == View.VISIBLE) {
				this.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Slides the image up by its measured height over 200 ms; for example, a 150 px image moves
	 * from 0 to −150. The container is hidden and the image detached when the animation ends.
	 */
	private void slideOutTurnImage() {
		ViewSize turnSize = new ViewSizeMeasurer(turnImage).measure();
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 0 - turnSize.getHeight());
		animation.setDuration(200);
		turnImage.setAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isAnimationInProgress = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				turnImageContainer.removeView(turnImage);
				turnImageContainer.setVisibility(View.GONE);
				isAnimationInProgress = false;
			}
		});
	}

	/**
	 * Mirror of the slide-out: the image starts one height above its place and moves down to 0 in
	 * 200 ms, with no state changes in its listener.
	 */
	private void slideInTurnImage() {
		ViewSize turnSize = new ViewSizeMeasurer(turnImage).measure();
		
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0 - turnSize.getHeight(), 0);
		animation.setDuration(200);
		turnImage.setAnimation(animation);
		
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
	}

	/**
	 * Slides right by the image width plus 10 dp; for example, 200 px wide at density 2 moves 220
	 * px.
	 */
	private void slideOutTurnImageRight() {
		ViewSize turnSize = new ViewSizeMeasurer(turnImage).measure();
		float dis = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		        10 , getResources().getDisplayMetrics());
		TranslateAnimation animation = new TranslateAnimation(0, turnSize.getWidth()+dis, 0, 0);
		animation.setDuration(200);
		turnImage.setAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isAnimationInProgress = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				turnImageContainer.removeView(turnImage);
				turnImageContainer.setVisibility(View.GONE);
				isAnimationInProgress = false;
			}
		});
	}

	/**
	 * A zero-distance translation, so the image stays in place for 200 ms; the measured size is
	 * not used.
	 */
	private void showTurnImageNoAnim() {
		new ViewSizeMeasurer(turnImage).measure();
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 0);
		animation.setDuration(200);
		turnImage.setAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
	}

	
	/**
	 * Strings of 7 or more characters shrink both labels to 16 dp, while shorter ones use 19 dp.
	 * Example: "123.4km" (7) gives 16 and "12.3km" (6) gives 19. A null string changes nothing.
	 */
	private void setRestDes(String disString) {
		if (disString != null) {
			if(disString.length()>= 7){
				distanceTotal.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 16);
				timeTotal.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 16);
			}else{
				distanceTotal.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 19);
				timeTotal.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 19);
			}
			if (panelMode == 2) {
				distanceTotal.setText("剩余" + disString);
			} else {
				distanceTotal.setText(disString);
			}
		}
	}


	@Override
	public void onMapStatusChanged(int status, int value) {
		switch(status){
		case 4:
			// Status 4: navigation overlays are shown only at zoom 13 or above; for example, zoom
			// 12 hides them.
			if(NaviManager.getInstance().getMap().getZoom() < 13){
				NaviManager.getInstance().getMap().setNaviModuleVisible(false);
			}else{
				NaviManager.getInstance().getMap().setNaviModuleVisible(true);
			}
			break;
		case 32:
			// Status 32: the car position is updated only while the navigation view is active.
			if(NaviManager.getInstance().getMapController().isNaviViewActive()){
			    NaviManager.getInstance().getMapInfo().updateCarPosition(true, false);
			}
			break;
		default:
			break;
		}
	}

}
