/*
 * Builds every overlay panel of the map screen, stacks them in the root FrameLayout, and controls
 * which ones are visible through one long bit set, panelFlags. Most callers post messages to
 * uiHandler. Codes that match a case label run a specific command, and any other value is taken as
 * a whole flag set and passed to applyFlags, which shows or hides each panel by its bit and then
 * stores the set. computeFlags derives a flag set from MapNaviState bits, and showPoiOnMap and
 * handleMapTap place the info bubble for the last POI. Touches and keys go to the visible panels
 * in a fixed priority order, and only touches that no panel consumes reach the map gesture logic,
 * which also arms a navigation idle timer; both timers reach the panels only through messages to
 * uiHandler.
 */
package com.evleria.base.map.panels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.ad.MapPanelAD;
import com.evleria.base.map.MapActivity;
import com.evleria.base.map.MapNaviState;
import com.evleria.base.map.RouteMapState;
import com.evleria.bus.BusSegment;
import com.evleria.dynamiclayer.LayerManager;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.Overlay;
import com.evleria.maplet.Point2;
import com.evleria.maplet.mapex.MapPoint;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.NaviInfo;
import com.evleria.pubobj.PoiBase;
import com.evleria.pubobj.RouteInfo;
import com.evleria.pubobj.WalkSegment;
import com.evleria.specialtopic.enterapp.DefaultMapTopicMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.jivesoftware.smackx.muc.MultiUserChat;

import unnamed.AppState;
import unnamed.ChatRoomManager;
import unnamed.ShareItem;

/**
 * 这是一个UI管理器，它控制了地图界面上所有UI
 */
public class MapPanelManager {
    /**
     * uiHandler code that runs refreshPanels; postRefreshPanels sends it.
     */
    public static final int MSG_MAIN_REFRESH = 1;
    public static final int FLAG_BIT_16384 = 0x00004000;
    /**
     * When set, applyFlags shows the auto-info panel unless the ad panel is flagged by
     * FLAG_BIT_16M and actually visible; when clear, applyFlags hides auto-info and refreshes the
     * north pointer's padding. computeFlags adds this bit only while tracking is not locked and
     * autoRefresh is on.
     */
    public static final int FLAG_TRACK_VISIBLE = 0x00010000;
    /**
     * Shows the set-point panel in applyFlags. While it is set, onTouchEvent skips long-press
     * point picking and tap recentring unless one of several MapNaviState bits is on;
     * isMapTapBlocked reports the same condition.
     */
    public static final int FLAG_TOPIC_PANEL = 0x00020000;
    /**
     * Shows the navigation trace prompt in applyFlags.
     */
    public static final int FLAG_ROUTE_PANEL = 0x00040000;
    /**
     * applyFlags does not read this bit; its value, 524288, is also the uiHandler case that the
     * idle timer task posts to cancel the timer during navigation.
     */
    public static final int FLAG_NAVI_PANEL = 0x00080000;
    /**
     * As a message code, 1048576 marks the traffic button as selected; applyFlags does not read
     * this bit.
     */
    public static final int FLAG_TRAFFIC_PANEL = 0x00100000;
    /**
     * As a message code, 2097152 clears the traffic button's selected state.
     */
    public static final int FLAG_WEATHER_PANEL = 0x00200000;
    /**
     * As a message code, this shows the north pointer while the map is rotated or navigation is
     * active, and hides it otherwise.
     */
    public static final int FLAG_LAYER_PANEL = 0x00400000;
    /**
     * As a message code, this hides the north pointer unconditionally.
     */
    public static final int FLAG_GPS_PANEL = 0x00800000;
    public static final int FLAG_NONE = 0x00000000;
    /**
     * applyFlags shows the GPS position button when this bit is set and hides it otherwise;
     * MSG_ENABLE_SEARCH_UI and MSG_DISABLE_SEARCH_UI toggle it.
     */
    private static final int FLAG_BIT_16 = 0x10;
    /**
     * Shows the north pointer. applyFlags never hides it when the bit is clear, so hiding goes
     * through the FLAG_LAYER_PANEL and FLAG_GPS_PANEL messages.
     */
    private static final int FLAG_BIT_32 = 0x20;
    /**
     * Shows the POI browser when set and hides it when clear.
     */
    private static final int FLAG_BIT_64 = 0x40;
    /**
     * Marks that an info bubble is open. applyFlags does not read it. The bubble code sets it when
     * it shows a bubble and clears it when it hides one, and message 7 updates the my-position
     * text only while it is set.
     */
    private static final int FLAG_BIT_128 = 0x80;
    /**
     * Shows the navigation info panel, and also the chat navigation view when the route controller
     * reports the route as locked; when clear, both are reset or hidden.
     */
    private static final int FLAG_BIT_512 = 0x200;
    private static final int FLAG_BIT_1024 = 0x400;
    /**
     * Shows the simulated-navigation speed menu when set.
     */
    private static final int FLAG_BIT_2048 = 0x800;
    /**
     * Tracks whether the location icon should be shown. applyFlags does not read it. Message 4096
     * has the same value: if the bit is already on, that message re-adds the LocationPanel overlay
     * when it is missing; otherwise it applies the set with the bit added.
     */
    private static final int FLAG_LOCATION_TRACK = 0x1000;
    /**
     * Makes applyFlags refresh the traffic panel's state; when clear, the traffic panel is hidden.
     */
    private static final int FLAG_BIT_8192 = 0x2000;
    /**
     * Shows the walking navigation info panel when set.
     */
    private static final int FLAG_BIT_32768 = 0x8000;
    /**
     * Bit 31 shows the electric fence panel and also keeps the car assistant visible. It is
     * declared long because only a long holds it as a positive value.
     */
    private static final long FLAG_BIT_2G = 1L << 31;
    /**
     * Bit 32 shows the car-location panel. It lies beyond int range, which is why panelFlags and
     * applyFlags work with long.
     */
    private static final long FLAG_BIT_4G = 1L << 32;
    /**
     * Shows the ad panel. Together with FLAG_TRACK_VISIBLE it decides whether auto-info yields to
     * the ad.
     */
    public static final int FLAG_BIT_16M = 0x01000000;
    /**
     * Shows plan detail and, unless FLAG_BIT_512M is also set, the search-around panel.
     */
    public static final int FLAG_BIT_32M = 0x02000000;
    /**
     * Shows bus detail and hides plan detail, even when FLAG_BIT_32M asked for it, because
     * applyFlags runs this step after the plan-detail step.
     */
    public static final int FLAG_BIT_64M = 0x04000000;
    /**
     * Shows the map layer panel.
     */
    public static final int FLAG_BIT_128M = 0x08000000;
    /**
     * Shows the share-location top bar and member drawer together.
     */
    public static final int FLAG_BIT_256M = 0x10000000;
    /**
     * Only has an effect together with FLAG_BIT_32M, where it keeps the search-around panel
     * hidden.
     */
    public static final int FLAG_BIT_512M = 0x20000000;
    /**
     * Shows the weather panel.
     */
    public static final int FLAG_BIT_1G = 0x40000000;
    /**
     * Shows the map rule (scale) panel.
     */
    private static final int FLAG_BIT_2 = 0x02;
    /**
     * Shows the search panel and the weather icon, and keeps the car assistant visible.
     */
    private static final int FLAG_BIT_4 = 0x04;
    private static final int FLAG_BIT_8 = 0x08;

    /*****************************message*******************************************/
    public static final int MSG_REFRESH_PANELS = 29;
    /**
     * Because the uiHandler default case treats any unlisted what value as a flag set, a flag
     * combination that equals one of these codes runs that command instead of applyFlags. For
     * example, 0x1E (bits 0x2, 0x4, 0x8 and 0x10) equals MSG_SHOW_SHARE_LOCATION.
     */
    public static final int MSG_SHOW_SHARE_LOCATION = 30;
    /**
     * arg1 is 1 when the last location is at most 7000 ms old and 0 otherwise; startLocationTimer
     * sends it once and then every second.
     */
    public static final int MSG_FIX_STATE = 31;
    /**
     * msg.obj becomes the share-location bar title; a null obj is ignored.
     */
    public static final int MSG_SET_TITLE = 32;
    public static final int MSG_SHOW_SHARE_LIST = 33;
    public static final int MSG_REFRESH_SHARE_LIST = 34;
    public static final int MSG_HIDE_SHARE_LIST = 35;
    public static final int MSG_CHECK_SHARE_MEMBER = 36;
    /**
     * Turns the GPS button bit and the traffic bit on and keeps every other bit.
     */
    public static final int MSG_ENABLE_SEARCH_UI = 37;
    /**
     * Turns the GPS button bit and the traffic bit off and keeps every other bit.
     */
    public static final int MSG_DISABLE_SEARCH_UI = 38;


    /**
     * Shares one case with MSG_SEARCH_KEYWORD: msg.obj is the keyword and arg1 is passed to the
     * search panel as the search type.
     */
    public static final int MSG_SEARCH_RESULT = 39;
    public static final int MSG_SEARCH_KEYWORD = 40;

    /**
     * Applies MASK_ROUTE_NAVI, which shows the weather panel, GPS button and rule.
     */
    public static final int MSG_SHOW_ROUTE_FLAG = 41;
    /**
     * Applies MASK_TRIP_NAVI.
     */
    public static final int MSG_SHOW_TRIP_FLAG = 42;
    /**
     * Applies FLAG_BIT_4G on its own, so the car-location panel shows and every panel that depends
     * on any other bit is hidden.
     */
    public static final int MSG_SHOW_BUS_FLAG = 43;
    /**
     * Received and ignored.
     */
    public static final int MSG_IDLE = 44;


    /**************************flags**********************************************/
    // 默认情况下设置的标志位
    public static final int FLAG_DEFAULT_MASK = 0x0900201f;

    /**
     * 0x622 is 0x400 | 0x200 | 0x20 | 0x2: the navigation info panel, the north pointer and the
     * rule. Every other panel bit is clear, so applying this set hides the rest.
     */
    public static final int MASK_GPS_NAVI = 0x00000622;
    /**
     * 0x8422 is 0x8000 | 0x400 | 0x20 | 0x2: the walking info panel with the north pointer and
     * rule, without the navigation info panel.
     */
    public static final int MASK_BUS_NAVI = 0x00008422;
    /**
     * 0xE22 is the GPS set plus 0x800: the navigation info panel, the simulated-speed menu, the
     * north pointer and the rule.
     */
    public static final int MASK_WALK_NAVI = 0x00000E22;

    /**
     * 0x20012 shows the set-point panel, the GPS button and the rule. postShowSearchPanels sends
     * it, and message 11 applies it for unrecognised arg1 values.
     */
    public static final int MASK_SEARCH_NAVI = 0x00020012;
    /**
     * 0x10000012 shows the share-location bar and drawer, the GPS button and the rule.
     */
    public static final int MASK_SHARE_NAVI = 0x10000012;
    /**
     * 0x40000012 shows the weather panel, the GPS button and the rule.
     */
    public static final int MASK_ROUTE_NAVI = 0x40000012;
    /**
     * 2281709586 is 0x88002012: bit 31 (electric fence and car assistant), the map layer, traffic,
     * the GPS button and the rule. It needs long because bit 31 is set.
     */
    public static final long MASK_TRIP_NAVI = 2281709586L;

    public static final int MODE_NORMAL = 0;
    public static final int MODE_NAVI = 1;
    public static final int MODE_BUS = 3;
    public static final int MODE_WALK = 4;
    public static final int MODE_SEARCH = 5;
    public static final int MODE_SHARE = 6;
    public static final int MODE_TRIP = 7;
    public static final int MODE_ROUTE = 8;
    public static final int MODE_TRAFFIC = 9;
    public static final int MODE_LAYER = 11;
    public static final int MODE_GPS = 12;
    public static final int MODE_WEATHER = 13;
    public static final int MODE_ELECTRIC_FENCE = 14;
    public static final int MODE_SET_POINT = 17;
    public static final int MODE_CAR_LOCATION = 18;
    public static final int MODE_AD = 19;
    public static final int MODE_AUTO_INFO = 20;
    public static final int MODE_MENU = 21;
    public static final int MODE_RULE = 22;
    public static final int MODE_POI_BROWSER = 23;
    public static final int MODE_NORTH = 24;
    public static final int MODE_BUBBLE = 25;
    public static final int MODE_STOP_CAR = 26;
    public static final int MODE_NAVI_INFO = 27;
    public static final int MODE_SIM_SPEED = 28;


    /** 首页功能选择菜单 */
    private MapPanelMenuMain menuMain = null;
    /** 标尺 */
    private MapPanelMapRule mapRule = null;
    /** 搜索界面 */
    private MapPanelSearch searchPanel = null;
    /** 路况 */
    public MapPanelMapTrafic trafficPanel = null;
    /** 天气 */
    public MapPanelWeatherIcon weatherIcon = null;
    /** GPS View */
    public MapPanelGpsPosition gpsPanel = null;
    /** car assistant */
    public MapPanelCarSistant carAssistant = null;
    /** search around */
    public MapPanelSearchAround searchAroundPanel = null;
    /** North 指针 */
    private MapPanelNorth northPanel = null;
    /** POI浏览控件 */
    private MapPanelPoiBrowser poiBrowser = null;
    /** 气泡 标准 */
    private MapPanelBubble_SingleLine bubbleSingleLine = null;
    /** 气泡 停车主题点 */
    private MapPanelBubble_Single_NaviStopCar bubbleStopCar = null;
    /** 导航信息条 */
    private MapPanelNaviInfo naviInfoPanel = null;
    /** 模拟导航速度菜单 */
    private MapPanelNaviSimSpeedMenu naviSimSpeedMenu = null;
    /** 导航提示 */
    private MapPanelNaviTracePrompt naviTracePrompt = null;
    /**
     * Shown under FLAG_TRACK_VISIBLE when no ad is visible. The activity receives its clicks,
     * setPos runs right after it joins rootLayout and again on each configuration change, and
     * onDestroy releases it.
     */
    private MapPanelAutoInfo autoInfoPanel = null;
    /** ad 控件 */
    private MapPanelAD adPanel = null;
    /**驾车线路详情*/
    private MapPanelRouteBook routeBookPanel = null;
    /** 定位图标 */
    private LocationPanel routeOverlay = null;
    /**
     * Only release uses it, pausing it together with routeOverlay; it is not added to the map
     * here.
     */
    private CarPanel secondaryOverlay = null;
    /**
     * Shown by FLAG_BIT_32M. It gets the first chance at activity results and is refreshed
     * directly by message 20.
     */
    private MapPanelPlanDetail planDetailPanel = null;
    /** 位置共享TOP控件 */
    private ChatMeetingShareLocationTop shareLocationTop = null;
    /** 位置共享slidingDrawer */
    private ChatMeetingShareLocationSlidingDrawer shareLocationDrawer = null;
    /** NaviView */
    private ChatMeetingNaviView naviView = null;
    /** 公交详情View */
    private MapPanelBusDetail busDetailPanel = null;
    /** 电子围栏 */
    private MapPanelElectricFence electricFencePanel = null;
    /** map layer panel */
    private MapPanelMapLayer mapLayerPanel = null;

    /** walk navi info*/
    private MapPanelWalkNaviInfo walkNaviInfoPanel = null;
    /** car location */
    private MapPanelCarLocation carLocationPanel = null;
    /** set point */
    private MapPanelSetPoint setPointPanel = null;

    /**
     * Passed to nearly every panel show and hide call, and used for the window frame in touch
     * handling.
     */
    private Activity activity = null;
    /**
     * Last set handed to applyFlags. getFlags, clearFlags and the bubble code read and edit it.
     * The starting value of 3 (menu and rule bits) is only recorded; panels change only when
     * applyFlags runs.
     */
    private long panelFlags = 3L;
    /**
     * Parent of every panel view; the add order in the constructor fixes their stacking.
     */
    public FrameLayout rootLayout = null;
    private Context appContext = null;

    /**
     * Position of the last unconsumed ACTION_DOWN, measured after the status-bar shift has been
     * undone; MOVE and UP measure squared distance from it.
     */
    private int touchDownX = 0;
    private int touchDownY = 0;

    /**
     * Set when a long press has picked a point on the map, which blocks another pick; ACTION_UP
     * clears it, and an UP within 2000 ms of the DOWN first animates back to the last POI.
     */
    private boolean pendingTap = false;
    /**
     * Set true at each MOVE while the finger is still within 15 px of the down point (squared
     * distance under 225), and false otherwise; a long-press pick requires it to be true.
     */
    private boolean moved = false;
    /**
     * Time of the last unconsumed ACTION_DOWN; it gates the 500 ms quick tap, the 1000 ms long
     * press and the 2000 ms recentre.
     */
    private long touchDownTime = 0L;
    /**
     * Time of the previous ACTION_UP. A second UP within 500 ms that has moved less than 150
     * squared pixels ends the map handling early.
     */
    private long lastTapTime = 0L;

    /**
     * Gates message handling, refreshPanels, onPause and panel touch dispatch; the shown code only
     * reads it.
     */
    private boolean enabled = true;
    /**
     * Set by message 13. Afterwards message 3 and computeFlags no longer add FLAG_TRACK_VISIBLE,
     * and message 11 leaves autoRefresh untouched. Nothing in this class clears it.
     */
    private boolean trackingLocked = false;
    /**
     * computeFlags adds FLAG_TRACK_VISIBLE and FLAG_BIT_16M only while this is true. It turns the
     * flag on for the two plain-map states and off for the plan, route and 0x40000 states;
     * messages 11 and 25 also turn it off.
     */
    private boolean autoRefresh = true;

    /**
     * Phase marker for the navigation idle timer: ACTION_UP sets it, the first timer run clears it
     * and recentres, and the next run finds it false, sets it again and stops the task.
     */
    private boolean longPressPending = false;
    /**
     * Timer for the navigation idle task. scheduleLongPress replaces it, while cancelTimers and
     * message 524288 cancel it; its task runs on the timer thread and only posts to uiHandler.
     */
    private Timer longPressTimer = null;
    private TimerTask longPressTask = null;

    /**
     * Every panel change that starts on another thread goes through this handler, so it runs on
     * the thread that built the manager.
     */
    private Handler uiHandler;

    /**
     * Timer that reports whether the location is fresh; it is package-visible and started and
     * stopped only by startLocationTimer and cancelLocationTimer.
     */
    Timer locationTimer = null;
    TimerTask locationTimerTask = null;

    /** 天气面板 */
    private MapPanelWeather weatherPanel;

    /**
     * Must run on a thread with a Looper, normally the UI thread, because the no-argument Handler
     * created at the end binds to the current thread's Looper and every message is handled there.
     * All fields are still null, so each null check passes and every panel is built once.
     * rootLayout then receives the panels in order; a FrameLayout draws later children above
     * earlier ones, so carLocationPanel ends up at the bottom and weatherPanel on top.
     */
    public MapPanelManager(MapActivity activity, FrameLayout rootLayout) {


        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.rootLayout = rootLayout;
        // 初始化所有面板控件
        if (bubbleStopCar == null) {
            bubbleStopCar = new MapPanelBubble_Single_NaviStopCar(this.activity);
            bubbleStopCar.reset();
        }

        if (searchPanel == null) {
            searchPanel = new MapPanelSearch(appContext);
            // The search panel is given the current configuration once here, and
            // onConfigurationChanged passes it each later change.
            searchPanel.handleConfigChange(activity.getResources().getConfiguration());
        }

        if (adPanel == null) {
            adPanel = new MapPanelAD(this.activity);
            adPanel.updatePadding();
            adPanel.setOnClickListener(activity);
        }
        if (autoInfoPanel == null) {
            autoInfoPanel = new MapPanelAutoInfo(appContext);
            autoInfoPanel.setOnClickListener(activity);
        }
        if (menuMain == null) {
            menuMain = new MapPanelMenuMain(appContext);
        }
        if (mapRule == null) {
            mapRule = new MapPanelMapRule(appContext);
            mapRule.setOnClickListener(activity);
        }
        if (carAssistant == null) {
            carAssistant = new MapPanelCarSistant(appContext);
            carAssistant.setOnClickListener(activity);
            carAssistant.updatePadding();
        }
        if (gpsPanel == null) {
            gpsPanel = new MapPanelGpsPosition(appContext);
            gpsPanel.setOnClickListener(activity);
            gpsPanel.updatePadding();

        }
        if (weatherIcon == null) {
            weatherIcon = new MapPanelWeatherIcon(activity);
        }
        if (searchAroundPanel == null) {
            searchAroundPanel = new MapPanelSearchAround(activity);
        }
        if (northPanel == null) {
            northPanel = new MapPanelNorth(activity);
            northPanel.setOnClickListener(activity);
            northPanel.updatePadding();
        }
        if (poiBrowser == null) {
            poiBrowser = new MapPanelPoiBrowser(appContext);
            poiBrowser.setOnClickListener(activity);
        }
        if (bubbleSingleLine == null) {
            bubbleSingleLine = new MapPanelBubble_SingleLine(appContext);
            bubbleSingleLine.setOnClickListener();
            bubbleSingleLine.onBubbleShown();
        }

        if (naviInfoPanel == null) {
            naviInfoPanel = new MapPanelNaviInfo(appContext);
            // The chat navigation view is built only together with the navigation info panel;
            // applyFlags shows and hides the two as a pair under FLAG_BIT_512.
            naviView = new ChatMeetingNaviView(appContext);
        }
        if (naviSimSpeedMenu == null) {
            naviSimSpeedMenu = new MapPanelNaviSimSpeedMenu(appContext);
            naviSimSpeedMenu.updateLayout();
            naviSimSpeedMenu.setOnClickListener(activity);
        }
        if (setPointPanel == null) {
            setPointPanel = new MapPanelSetPoint(appContext);
        }
        if (naviTracePrompt == null) {
            naviTracePrompt = new MapPanelNaviTracePrompt(appContext);
        }

        if (mapLayerPanel == null) {
            mapLayerPanel = new MapPanelMapLayer(appContext);
            mapLayerPanel.setOnClickListener(this.activity);
        }

        if (busDetailPanel == null) {
            busDetailPanel = new MapPanelBusDetail(appContext);
            busDetailPanel.bindListeners(this.activity);
        }
        if (routeOverlay == null) {
            routeOverlay = new LocationPanel(appContext);
        }
        if (secondaryOverlay == null) {
            secondaryOverlay = new CarPanel(appContext);
        }
        if (shareLocationTop == null) {
            shareLocationTop = new ChatMeetingShareLocationTop(appContext);
        }
        if (shareLocationDrawer == null) {
            shareLocationDrawer = new ChatMeetingShareLocationSlidingDrawer(appContext);
        }
        if (planDetailPanel == null) {
            planDetailPanel = new MapPanelPlanDetail(appContext);
        }
        if (trafficPanel == null) {
            trafficPanel = new MapPanelMapTrafic(activity);
        }
        if (weatherPanel == null) {
            weatherPanel = new MapPanelWeather(activity);
        }
        if (walkNaviInfoPanel == null) {
            walkNaviInfoPanel = new MapPanelWalkNaviInfo(activity);
        }
        if (electricFencePanel == null) {
            electricFencePanel = new MapPanelElectricFence(activity);
        }
        if (carLocationPanel == null) {
            carLocationPanel = new MapPanelCarLocation(activity);
        }
        rootLayout.addView(carLocationPanel);
        rootLayout.addView(electricFencePanel);
        rootLayout.addView(trafficPanel);
        rootLayout.addView(weatherIcon);
        rootLayout.addView(northPanel);
        rootLayout.addView(mapLayerPanel);
        rootLayout.addView(menuMain);
        rootLayout.addView(mapRule);
        rootLayout.addView(autoInfoPanel);
        // setPos is called right after the panel joins rootLayout and again from
        // onConfigurationChanged.
        autoInfoPanel.setPos();
        rootLayout.addView(adPanel);
        rootLayout.addView(poiBrowser);
        rootLayout.addView(gpsPanel);
        rootLayout.addView(carAssistant);
        rootLayout.addView(searchAroundPanel);
        rootLayout.addView(naviSimSpeedMenu);
        rootLayout.addView(naviView);
        rootLayout.addView(naviInfoPanel);
        rootLayout.addView(walkNaviInfoPanel);
        rootLayout.addView(setPointPanel);
        rootLayout.addView(naviTracePrompt);
        rootLayout.addView(searchPanel);
        rootLayout.addView(busDetailPanel);
        rootLayout.addView(shareLocationTop);
        rootLayout.addView(shareLocationDrawer);
        rootLayout.addView(planDetailPanel);
        rootLayout.addView(weatherPanel);

        // 定位图层只添加一次
        List<Overlay> overlays = NaviManager.getInstance().getMap().getOverlays();
        // The loop leaves i equal to the list size only when no LocationPanel of any instance is
        // present, so a second manager over the same map does not stack another location overlay.
        // A null list counts as empty, and the overlay is then added directly.
        if (overlays != null) {
            int i = 0;
            for (; i < overlays.size(); i++) {
                Overlay overlay = overlays.get(i);
                if (overlay instanceof LocationPanel) {
                    break;
                }
            }
            if (i == overlays.size()) {
                NaviManager.getInstance().getMap().addOverlay(routeOverlay);
                NaviManager.getInstance().getMap().refresh();
            }
        } else {
            NaviManager.getInstance().getMap().addOverlay(routeOverlay);
            NaviManager.getInstance().getMap().refresh();
        }

        /**
         * UI更新消息
         *
         * 根据消息类型和地图状态更新UI显示。
         */
        this.uiHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                // Messages that arrive after the map activity is gone or finishing are dropped,
                // and so is every message while enabled is false. A value that matches a case
                // label runs that command. All other values fall to the default case, where
                // msg.what is applied as a flag set; this is how computeFlags, postShowNaviPanels
                // and the track-flag helpers deliver their results.
                if (NaviManager.getInstance().getMapActivity() == null) {
                    return;
                }

                if (NaviManager.getInstance().getMapActivity().isFinishing()) {
                    return;
                }

                if (enabled) {
                    switch (msg.what) {
                        case MSG_MAIN_REFRESH: {
                            refreshPanels();
                            break;
                        }
                        // Restores the default set 0x0900201f: menu, rule, search panel with
                        // weather icon and car assistant, GPS button, traffic, ad and map layer.
                        // FLAG_TRACK_VISIBLE is added only while tracking is not locked.
                        case 3: {
                            if (trackingLocked) {
                                applyFlags(FLAG_DEFAULT_MASK);
                            } else {
                                applyFlags(FLAG_DEFAULT_MASK | FLAG_TRACK_VISIBLE);
                            }
                            break;
                        }
                        // 显示导航界面
                        case 4: {
                            // GPS state bit 0x10 is tested first, then 0x80 for the walk mask,
                            // then 0x20000000 for the bus mask, and 0 when none match.
                            // postShowNaviPanels tests 0x20000000 and 0x40000000 before 0x80, so
                            // the two can choose different masks.
                            long flag = (MapNaviState.getState() & 0x10L) > 0 ? MASK_GPS_NAVI
                                    : ((MapNaviState.getState() & 0x80L) > 0 ? MASK_WALK_NAVI : (
                                    (MapNaviState.getState() & 0x20000000L) > 0 ? MASK_BUS_NAVI : 0));

                            applyFlags(flag);
                            break;
                        }
                        case 5: {
                            // Uses computeFlags without auto-send and applies the result in the
                            // same message, unlike cases that post the set and apply it on a later
                            // message.
                            long flag = computeFlags(false);
                            applyFlags(flag);
                            break;
                        }

                        case 6: {
                            long state = getFlags();

                            // Adds the location-tracking bit to the current set and reapplies it,
                            // so every other panel keeps its state.
                            if ((state & FLAG_LOCATION_TRACK) == 0) {
                                state |= FLAG_LOCATION_TRACK;
                            }

                            applyFlags(state);

                            break;
                        }
                        case 7: {
                            // 显示定位图标
                            long state = getFlags();
                            // msg.obj must be a Location or null. When the bubble shows my
                            // position and a bubble is marked open, the last POI is replaced by a
                            // my-position POI whose name carries the accuracy text from
                            // getDistanceText, and the bubble is redrawn. routeOverlay.setLocation
                            // receives msg.obj in every case.
                            if ((state & FLAG_LOCATION_TRACK) == 0) {
                                state |= FLAG_LOCATION_TRACK;
                                applyFlags(state);
                            }

                            if (bubbleSingleLine.getMyPos() && (state & FLAG_BIT_128) > 0) {
                                Location location = (Location) msg.obj;

                                if (location != null) {
                                    StringBuilder sb = new StringBuilder();
                                    sb.append("我的位置");
                                    if (NaviManager.getInstance().getMapController().getDistanceText() != null) {
                                        sb.append(" 精确到").append(NaviManager.getInstance().getMapController().getDistanceText());
                                    }
                                    NaviManager.getInstance().setLastPoi(new PoiBase(sb.toString(), "", (int) location.getLongitude(), (int) location.getLatitude(), -999));
                                }

                                bubbleSingleLine.updateBubble(true);
                            }
                            routeOverlay.setLocation((Location) msg.obj);
                            break;
                        }
                        case 8: {
                            // Hides both bubbles and clears the open-bubble bit in the record
                            // only; no flag set is reapplied.
                            if ((panelFlags & FLAG_BIT_128) > 0) {
                                panelFlags = panelFlags & ~FLAG_BIT_128;
                            }
                            bubbleSingleLine.hideBubble(activity);
                            bubbleStopCar.hide(activity);
                            break;
                        }
                        case 9: {
                            // Calls cancelGeocode, then sets the bubble's my-position state from a
                            // Boolean obj, with any other obj counting as false. The bubble for
                            // the last POI is shown unless its default-topic entry has type 2 or
                            // 3, the types that showPoiOnMap also handles separately.
                            NaviManager.getInstance().getPhManager().cancelGeocode();
                            if (msg.obj != null && msg.obj instanceof Boolean) {
                                try {
                                    Boolean myPos = (Boolean) msg.obj;
                                    bubbleSingleLine.setIsMyPos(myPos);
                                } catch (Exception ex) {
                                    bubbleSingleLine.setIsMyPos(false);
                                }
                            } else {
                                bubbleSingleLine.setIsMyPos(false);
                            }

                            PoiBase poi = DefaultMapTopicMgr.getInstance().getTopicPoi(NaviManager.getInstance().getLastPoi());
                            if (poi == null || (poi.nPoiType != 2 && poi.nPoiType != 3)) {
                                showPoiOnMap(true);
                            }

                            break;
                        }

                        case 11: {
                            // arg1 selects the result kind. For 4, 0x20000 and 0x100,
                            // FLAG_TRACK_VISIBLE and autoRefresh are turned off unless tracking is
                            // locked. For 4 and 0x20000 a recomputed set is then posted and
                            // message 9 may be requested, 0x100 may post MSG_SHOW_SHARE_LOCATION,
                            // and any other arg1 applies MASK_SEARCH_NAVI with msg.obj as the
                            // title.
                            if (msg.arg1 == 4) {
                                if (!trackingLocked) {
                                    if ((panelFlags & FLAG_TRACK_VISIBLE) > 0) {
                                        panelFlags = panelFlags & ~FLAG_TRACK_VISIBLE;
                                    }
                                    autoRefresh = false;
                                }

                                computeFlags(true);

                                if (NaviManager.getInstance().getMapController().getGroupKey() != 128) {
                                    uiHandler.sendEmptyMessage(9);
                                }

                                // Planning mode 2 takes the title from AppState.lastQuery and
                                // other modes from AppState.keyword; TextUtils.isEmpty treats null
                                // like an empty string, so either falls back to the fixed results
                                // title.
                                if (NaviManager.getInstance().getMapController().getPlanningMode() == 2) {
                                    if (!TextUtils.isEmpty(AppState.lastQuery)) {
                                        setPointPanel.setTitle(AppState.lastQuery);
                                    } else {
                                        setPointPanel.setTitle("搜索结果");
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(AppState.keyword)) {
                                        setPointPanel.setTitle(AppState.keyword);
                                    } else {
                                        setPointPanel.setTitle("搜索结果");
                                    }
                                }

                            } else if (msg.arg1 == 0x00020000) {
                                if (!trackingLocked) {
                                    if ((panelFlags & FLAG_TRACK_VISIBLE) > 0) {
                                        panelFlags = panelFlags & ~FLAG_TRACK_VISIBLE;
                                    }
                                    autoRefresh = false;
                                }

                                computeFlags(true);

                                // A trip step other than -1 requests the bubble; the title becomes
                                // the current city name from AppState.
                                if (NaviManager.getInstance().getMapController().getTripStep() != -1) {
                                    uiHandler.sendEmptyMessage(9);
                                }
                                setPointPanel.setTitle(AppState.cityName);
                            } else if (msg.arg1 == 0x00000100) {
                                if (!trackingLocked) {
                                    if ((panelFlags & FLAG_TRACK_VISIBLE) > 0) {
                                        panelFlags = panelFlags & ~FLAG_TRACK_VISIBLE;
                                    }
                                    autoRefresh = false;
                                }
                                if (NaviManager.getInstance().getMapController().getGroupKey() != 128) {
                                    uiHandler.sendEmptyMessage(MSG_SHOW_SHARE_LOCATION);
                                }
                            } else {
                                applyFlags(MASK_SEARCH_NAVI);
                                // msg.obj must be a String or null here, because it is cast before
                                // being used as the set-point title.
                                setPointPanel.setTitle((String) msg.obj);
                            }

                            break;
                        }
                        case 12: {
                            if (msg.obj != null) {
                                // Refreshes the city name before the search so the query runs
                                // against the current city.
                                String keyword = msg.obj.toString();
                                searchPanel.refreshCityName();
                                searchPanel.searchWithSetting(keyword);
                            }
                            break;
                        }
                        case 13: {
                            // Locks tracking, clears FLAG_TRACK_VISIBLE and autoRefresh, and
                            // reapplies the set. From now on computeFlags and message 3 leave the
                            // track bit off.
                            long state = getFlags();

                            if ((state & FLAG_TRACK_VISIBLE) > 0) {
                                state = state & ~FLAG_TRACK_VISIBLE;
                            }

                            trackingLocked = true;
                            autoRefresh = false;
                            applyFlags(state);
                            break;
                        }
                        case 14: {
                            // The idle timer's first run sends this message. In GPS or 0x20000000
                            // states it turns GPS on, clears the pending phase and recentres: with
                            // no navigation info it uses the start point, otherwise the bound
                            // position or the anchor point. Walking states (0x80 or 0x40000000)
                            // skip recentring and set zoom level 2. Both paths update the
                            // controller's start and index markers and call
                            // updateCarPosition(true, false).
                            if ((MapNaviState.getState() & 0x10L) > 0 || (MapNaviState.getState() & 0x20000000L) > 0) {
                                if (!MapNaviState.isGpsEnabled()) {
                                    MapNaviState.enableGps();
                                }

                                longPressPending = false;

                                if (NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviInfo() == null) {
                                    GemoPoint gemoPoint = NaviManager.getInstance().getMapController().getStartGemo();
                                    if (gemoPoint != null) {
                                        NaviManager.getInstance().getMap().setCenter(gemoPoint.x, gemoPoint.y);
                                        NaviManager.getInstance().getMap().postInvalidate();
                                    }
                                } else {
                                    GemoPoint gemoPoint = new GemoPoint();
                                    if (NaviManager.getInstance().getNaviInterface().VNInterfaceGetBindPos() == null) {
                                        gemoPoint = NaviManager.getInstance().getMapController().getAnchorPoint();
                                    } else {
                                        GemoPoint pt = NaviManager.getInstance().getNaviInterface().VNInterfaceGetBindPos();
                                        gemoPoint = new GemoPoint(pt.x, pt.y);
                                    }

                                    // The map recentres only for positive coordinates, so a bound
                                    // position or anchor at 0 or below leaves the view where it
                                    // is.
                                    if (gemoPoint != null && gemoPoint.x > 0 && gemoPoint.y > 0) {
                                        NaviManager.getInstance().getMap().setCenter(gemoPoint.x, gemoPoint.y);
                                        NaviManager.getInstance().getMap().postInvalidate();
                                    }
                                }

                                NaviManager.getInstance().getMap().getController().postStatus(16, 0);
                                // arg1 is 1 when the timer was armed by a real ACTION_UP and 0
                                // when scheduleLongPress received null. With 0, the start marker
                                // copies isEndSet, and LastIndexP becomes -1 if the end is set and
                                // 0 if not.
                                if (msg.arg1 == 1) {
                                    NaviManager.getInstance().getMapController().setStartSet(true);
                                    NaviManager.getInstance().getMapController().setLastIndexP(-1);
                                } else {
                                    NaviManager.getInstance().getMapController().setStartSet(NaviManager.getInstance().getMapController().isEndSet());
                                    if (NaviManager.getInstance().getMapController().isEndSet()) {
                                        NaviManager.getInstance().getMapController().setLastIndexP(-1);
                                    } else {
                                        NaviManager.getInstance().getMapController().setLastIndexP(0);
                                    }
                                }

                                // 更新地图信息
                                NaviManager.getInstance().getMapInfo().updateCarPosition(true, false);

                            } else if ((MapNaviState.getState() & 0x80L) > 0 || (MapNaviState.getState() & 0x40000000L) > 0) {
                                if (!MapNaviState.isGpsEnabled()) {
                                    MapNaviState.enableGps();
                                }

                                longPressPending = false;

                                if (msg.arg1 == 1) {
                                    NaviManager.getInstance().getMapController().setStartSet(true);
                                    NaviManager.getInstance().getMapController().setLastIndexP(-1);
                                } else {
                                    NaviManager.getInstance().getMapController().setStartSet(NaviManager.getInstance().getMapController().isEndSet());
                                    if (NaviManager.getInstance().getMapController().isEndSet()) {
                                        NaviManager.getInstance().getMapController().setLastIndexP(-1);
                                    } else {
                                        NaviManager.getInstance().getMapController().setLastIndexP(0);
                                    }
                                }

                                // In walking states the map returns to zoom level 2 instead of
                                // recentring on a bound position.
                                NaviManager.getInstance().getMap().setZoom(2);
                                // 更新地图信息
                                NaviManager.getInstance().getMapInfo().updateCarPosition(true, false);
                            }

                            // Zoom and route icons on the visible navigation panels are refreshed
                            // after the map changes.
                            if (naviInfoPanel != null && naviInfoPanel.getVisibility() == View.VISIBLE) {
                                naviInfoPanel.updateZoomIcon();
                            }
                            if (walkNaviInfoPanel != null && walkNaviInfoPanel.getVisibility() == View.VISIBLE) {
                                walkNaviInfoPanel.updateRouteIcon();
                            }

                            break;
                        }
                        case 19: {
                            if (msg.obj != null) {
                                String keyword = msg.obj.toString();
                                // Only puts the text into the search field; no search runs here.
                                searchPanel.setSearchText(keyword);
                            }
                            break;
                        }
                        case 20: {
                            // The recomputed set is posted and applied on a later message, while
                            // plan detail refreshes now, so the refresh happens before the new
                            // flags take effect.
                            computeFlags(true);
                            long flags = panelFlags;
                            planDetailPanel.refreshIfNeeded(activity);
                            break;
                        }
                        case 21: {
                            computeFlags(true);
                            break;
                        }
                        case 22: {
                            computeFlags(true);
                            long flags = panelFlags;
                            // Bus detail is shown at once, before the posted flag set arrives; a
                            // set without FLAG_BIT_64M will hide it again.
                            busDetailPanel.show3(activity);
                            break;
                        }
                        case 23: {
                            computeFlags(true);
                            break;
                        }
                        case 24: {
                            // Refreshes the set-point right button and resets navigation info,
                            // each only if that panel is visible.
                            refreshButtons();
                            break;
                        }
                        case 25: {
                            // Same as message 13 but without locking tracking, so a later
                            // computeFlags can add FLAG_TRACK_VISIBLE back once autoRefresh is on
                            // again.
                            long state = getFlags();
                            if ((state & FLAG_TRACK_VISIBLE) > 0) {
                                state = state & ~FLAG_TRACK_VISIBLE;
                            }

                            autoRefresh = false;

                            applyFlags(state);
                            break;
                        }
                        case 26: {
                            // The turn image is hidden only while the navigation info panel is
                            // visible.
                            if (naviInfoPanel != null && naviInfoPanel.getVisibility() == View.VISIBLE) {
                                naviInfoPanel.hideTurnImage();
                            }
                            break;
                        }
                        case 27: {
                            // Takes the location overlay off the map; message 28 puts it back.
                            if (routeOverlay != null) {
                                NaviManager.getInstance().getMap().removeOverlay(routeOverlay);
                            }
                            break;
                        }
                        case 28: {
                            if (routeOverlay != null) {
                                // Uses the same single-instance scan as the constructor, but with
                                // a null overlay list nothing is added here.
                                List<Overlay> overlays = NaviManager.getInstance().getMap().getOverlays();
                                if (overlays != null) {
                                    int i = 0;
                                    for (; i < overlays.size(); i++) {
                                        Overlay overlay = overlays.get(i);
                                        if (overlay instanceof LocationPanel) {
                                            break;
                                        }
                                    }
                                    if (i == overlays.size()) {
                                        NaviManager.getInstance().getMap().addOverlay(routeOverlay);
                                        NaviManager.getInstance().getMap().refresh();
                                    }
                                }
                            }
                            break;
                        }
                        case MSG_REFRESH_PANELS: {
                            // Does not refresh directly; it posts a flag set recomputed from the
                            // navigation state.
                            computeFlags(true);
                            break;
                        }
                        case MSG_SHOW_SHARE_LOCATION: {
                            // The bar and drawer are shown and the drawer opened before
                            // MASK_SHARE_NAVI is applied; that set's FLAG_BIT_256M shows them
                            // again and records them as visible.
                            shareLocationTop.show2(activity);
                            shareLocationDrawer.show(activity);

                            shareLocationDrawer.slidingDrawer.setOpen(true, true);

                            applyFlags(MASK_SHARE_NAVI);
                            break;
                        }
                        case MSG_FIX_STATE: {
                            // arg1 1 means a fresh location. It goes to the navigation info panel
                            // in GPS state 0x10 and to the walking panel in state 0x20000000; in
                            // other states it is ignored.
                            if (0L < (MapNaviState.getState() & 0x10L)) {
                                naviInfoPanel.updateRightButtonState(msg.arg1 == 1 ? true : false);
                            } else if (0L < (MapNaviState.getState() & 0x20000000L)) {
                                walkNaviInfoPanel.refreshRightButton(msg.arg1 == 1 ? true : false);
                            }
                            break;
                        }
                        case MSG_SET_TITLE: {
                            if (msg.obj != null) {
                                String title = msg.obj.toString();
                                shareLocationTop.setTitle(title);
                            }

                            break;
                        }
                        case MSG_SHOW_SHARE_LIST: {
                            if (msg.obj != null) {
                                // msg.obj must be an ArrayList of members. The grid gets one
                                // column per member and a width of members × (columnWidth + 5);
                                // for example, 4 members with a columnWidth of 50 give 220. An
                                // empty list gives 0 columns and width 0.
                                ArrayList items = (ArrayList) msg.obj;
                                shareLocationDrawer.setMembers(items);
                                shareLocationDrawer.gridView.setNumColumns(items.size());

                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(items.size() * (shareLocationDrawer.columnWidth + 5), LinearLayout.LayoutParams.WRAP_CONTENT);
                                shareLocationDrawer.gridView.setLayoutParams(params);
                            }
                            break;
                        }
                        case MSG_REFRESH_SHARE_LIST: {
                            shareLocationDrawer.refreshList();
                            break;
                        }
                        case MSG_HIDE_SHARE_LIST: {
                            shareLocationDrawer.hideList();
                            break;
                        }
                        case MSG_CHECK_SHARE_MEMBER: {
                            // The current room's ShareItem is looked up by room name in the chat
                            // controller's room-state map. An enabled item sets share state 0 and
                            // a disabled one sets 1; no room or no entry leaves the drawer
                            // unchanged.
                            MultiUserChat currentChat = ChatRoomManager.getCurrentRoom();
                            ShareItem shareItem = null;

                            if (currentChat != null) {
                                shareItem = (ShareItem) NaviManager.getInstance().getChatController().getRoomStates().get(currentChat.getRoom());
                            }

                            if (shareItem != null) {
                                if (shareItem.enabled) {
                                    shareLocationDrawer.updateShareState(0);
                                } else {
                                    shareLocationDrawer.updateShareState(1);
                                }
                            }

                            break;
                        }
                        case MSG_ENABLE_SEARCH_UI: {
                            // Sets each bit only when it is clear, then reapplies, which shows the
                            // GPS button and refreshes traffic while other panels keep their
                            // state.
                            long state = getFlags();
                            if ((state & FLAG_BIT_16) == 0) {
                                state |= FLAG_BIT_16;
                            }
                            if ((state & FLAG_BIT_8192) == 0) {
                                state |= FLAG_BIT_8192;
                            }
                            applyFlags(state);
                            break;
                        }
                        case MSG_DISABLE_SEARCH_UI: {
                            // Mirror of the enable case: it clears the GPS button and traffic bits
                            // and reapplies, hiding both panels.
                            long state = getFlags();
                            if ((state & FLAG_BIT_16) > 0) {
                                state = state & ~FLAG_BIT_16;
                            }

                            if ((state & FLAG_BIT_8192) > 0) {
                                state = state & ~FLAG_BIT_8192;
                            }
                            applyFlags(state);
                            break;
                        }
                        case MSG_SEARCH_RESULT:
                        case MSG_SEARCH_KEYWORD: {
                            // msg.obj is the keyword and arg1 the search type; the city name is
                            // refreshed first so the search uses the current city. A null obj does
                            // nothing.
                            if (msg.obj != null) {
                                String keyword = msg.obj.toString();
                                int type = msg.arg1;
                                searchPanel.refreshCityName();
                                searchPanel.searchWithType(keyword, type);
                            }

                            break;
                        }
                        case MSG_SHOW_ROUTE_FLAG: {
                            applyFlags(MASK_ROUTE_NAVI);
                            break;
                        }
                        case MSG_SHOW_TRIP_FLAG: {
                            // The trip set includes bit 31, so the electric fence panel shows and
                            // the car assistant stays visible even without FLAG_BIT_4.
                            applyFlags(MASK_TRIP_NAVI);
                            break;
                        }
                        case MSG_SHOW_BUS_FLAG: {
                            applyFlags(FLAG_BIT_4G);
                            break;
                        }
                        case MSG_IDLE:
                            break;
                        case 4096: {
                            // Sent by postShowLocation, because FLAG_LOCATION_TRACK has the value
                            // 4096. If the bit is already on, the LocationPanel overlay is
                            // re-added when missing and the flags are not reapplied; otherwise the
                            // set with the bit added is applied.
                            long state = getFlags();
                            if ((state & FLAG_LOCATION_TRACK) > 0) {
                                if (routeOverlay != null) {
                                    List<Overlay> overlays = NaviManager.getInstance().getMap().getOverlays();
                                    if (overlays != null) {
                                        int i = 0;
                                        for (; i < overlays.size(); i++) {
                                            Overlay overlay = overlays.get(i);
                                            if (overlay instanceof LocationPanel) {
                                                break;
                                            }
                                        }
                                        if (i == overlays.size()) {
                                            NaviManager.getInstance().getMap().addOverlay(routeOverlay);
                                            NaviManager.getInstance().getMap().refresh();
                                        }
                                    }
                                }
                            } else {
                                applyFlags(state | FLAG_LOCATION_TRACK);
                            }
                            break;
                        }
                        // The idle timer task posts this on its second run. In any navigation
                        // state the task and timer are cancelled here too, on the UI thread.
                        case 524288:
                            // 导航状态下停止计时
                            if ((MapNaviState.getState() & 0x10L) > 0
                                    || (MapNaviState.getState() & 0x80L) > 0
                                    || (MapNaviState.getState() & 0x20000000L) > 0
                                    || (MapNaviState.getState() & 0x40000000L) > 0) {
                                if (longPressTask != null) {
                                    longPressTask.cancel();
                                    longPressTask = null;
                                }
                                if (longPressTimer != null) {
                                    longPressTimer.cancel();
                                    longPressTimer = null;
                                }
                            }
                            break;
                        case 1048576:
                            // Marks the traffic button selected; both the panel and its button are
                            // checked for null first.
                            if (trafficPanel != null && trafficPanel.getBtnTraffic() != null) {
                                trafficPanel.getBtnTraffic().setSelected(true);
                            }
                            break;
                        case 2097152:
                            if (trafficPanel != null && trafficPanel.getBtnTraffic() != null) {
                                trafficPanel.getBtnTraffic().setSelected(false);
                            }
                            break;
                        case FLAG_LAYER_PANEL:
                            // The north pointer is hidden only when the map angle is exactly 0 and
                            // no navigation is active; any rotation or active navigation shows it.
                            if (NaviManager.getInstance().getMap().getController().getAngle() == 0.0f && !MapNaviState.isNaviActive()) {
                                northPanel.hidePanel(activity);
                            } else {
                                northPanel.showPanel(activity);
                            }
                            break;
                        case FLAG_GPS_PANEL:
                            // 隐藏指南针
                            northPanel.hidePanel(activity);
                            break;
                        case FLAG_BIT_16M:
                            // The ad shows only when the current set already has FLAG_BIT_16M;
                            // this message never sets the bit.
                            if ((getFlags() & FLAG_BIT_16M) > 0) {
                                adPanel.show();
                            }
                            break;
                        default:
                            // Any value not matched above is applied as a whole flag set.
                            // Message.what is an int, so bit 32 (FLAG_BIT_4G) cannot arrive this
                            // way.
                            applyFlags(msg.what);
                            break;
                    }
                }
            }

        };
    }

    public MapPanelMenuMain getMenuMain() {
        return menuMain;
    }

    public MapPanelSearch getSearchPanel() {
        return searchPanel;
    }

    public MapPanelMapTrafic getTrafficPanel() {
        return trafficPanel;
    }

    public MapPanelNaviInfo getNaviInfoPanel() {
        return naviInfoPanel;
    }

    public MapPanelPlanDetail getPlanDetailPanel() {
        return planDetailPanel;
    }

    public MapPanelRouteBook getRouteBookPanel() {
        return routeBookPanel;
    }

    public ChatMeetingNaviView getNaviView() {
        return naviView;
    }

    /** Shows or hides the meeting's share-location bar and member drawer together. */
    public void setShareLocationShown(boolean shown) {
        // Unlike applyFlags, this leaves FLAG_BIT_256M in panelFlags unchanged, so the next
        // applied set can reverse what it shows.
        if (shareLocationTop == null || shareLocationDrawer == null) {
            return;
        }
        if (shown) {
            shareLocationTop.show2(activity);
            shareLocationDrawer.show(activity);
        } else {
            shareLocationTop.hide(activity);
            shareLocationDrawer.hide(activity);
        }
    }

    public MapPanelBusDetail getBusDetailPanel() {
        return busDetailPanel;
    }

    public MapPanelMapRule getMapRule() {
        return mapRule;
    }

    public MapPanelNorth getNorthPanel() {
        return northPanel != null ? northPanel : null;
    }


    public MapPanelAutoInfo getAutoInfoPanel() {
        return autoInfoPanel != null ? autoInfoPanel : null;
    }

    public boolean isSetPointVisible() {
        return setPointPanel != null && setPointPanel.getVisibility() == View.VISIBLE ? true : false;
    }

    public boolean onKeyDown(int key, KeyEvent event) {
        // The key is offered to the visible panels in a fixed order, and the first that handles it
        // stops the search; false leaves the key to the caller. The order differs from
        // onTouchEvent, where navigation info comes after most other panels.
        if ((naviInfoPanel != null && naviInfoPanel.getVisibility() == View.VISIBLE && naviInfoPanel.onKeyDown(key, event))) {
            return true;
        }

        if ((walkNaviInfoPanel != null && walkNaviInfoPanel.getVisibility() == View.VISIBLE && walkNaviInfoPanel.onKeyDown(key, event))) {
            return true;
        }

        if ((weatherPanel != null && weatherPanel.getVisibility() == View.VISIBLE && weatherPanel.onKeyDown(key, event))) {
            return true;
        }

        if ((searchPanel != null && searchPanel.getVisibility() == View.VISIBLE && searchPanel.onKeyDown(key, event))) {
            return true;
        }

        if ((busDetailPanel != null && busDetailPanel.getVisibility() == View.VISIBLE && busDetailPanel.onKeyDown(key, event))) {
            return true;
        }

        if ((planDetailPanel != null && planDetailPanel.getVisibility() == View.VISIBLE && planDetailPanel.onKeyDown(key, event))) {
            return true;
        }

        if ((setPointPanel != null && setPointPanel.getVisibility() == View.VISIBLE && setPointPanel.onKeyDown(key, event))) {
            return true;
        }

        return false;
    }

    /**
     * Each panel recomputes its own padding or layout, and orientation goes to navigation info and
     * plan detail. Flags and visibility stay as they are.
     */
    public void onConfigurationChanged(Configuration config) {
        if (searchPanel != null) {
            searchPanel.handleConfigChange(config);
        }

        if (trafficPanel != null) {
            trafficPanel.updatePadding();
        }

        if (adPanel != null) {
            adPanel.updatePadding();
        }

        if (autoInfoPanel != null) {
            autoInfoPanel.setPos();
        }

        if (busDetailPanel != null) {
            busDetailPanel.updateLayout();
        }

        if (mapLayerPanel != null) {
            mapLayerPanel.updatePadding();
        }

        if (menuMain != null) {
            menuMain.onConfigurationChanged(config);
        }

        if (naviInfoPanel != null) {
            naviInfoPanel.setPanelOrientation(config.orientation);
        }

        if (planDetailPanel != null) {
            planDetailPanel.refreshPanels(config.orientation);
        }

        if (mapRule != null) {
            mapRule.updateLayoutPadding();
        }

        if (poiBrowser != null) {
            poiBrowser.updatePadding();
        }

        if (gpsPanel != null) {
            gpsPanel.updatePadding();
        }

        if (carAssistant != null) {
            carAssistant.updatePadding();
        }

        if (weatherIcon != null) {
            weatherIcon.updatePadding();
        }

        if (searchAroundPanel != null) {
            searchAroundPanel.initLayoutMargin();
        }

        if (northPanel != null) {
            northPanel.updatePadding();
        }

        if (naviSimSpeedMenu != null) {
            naviSimSpeedMenu.updateLayout();
        }

        if (naviTracePrompt != null) {
            naviTracePrompt.updateLayout();
        }
        if (shareLocationDrawer != null) {
            shareLocationDrawer.updateLayoutParams();
        }
    }

    public void requestMenuFocus() {
        if (menuMain != null) {
            // Only a visible menu is asked for focus; its focus is cleared and then requested
            // again.
            if (menuMain.getVisibility() == View.VISIBLE) {
                menuMain.clearFocus();
                menuMain.requestFocus();
            }
        }
    }

    public void postRefreshPanels() {
        // Handler.sendEmptyMessage may be called from any thread, so this is the way to run
        // refreshPanels from timers or background work.
        uiHandler.sendEmptyMessage(MSG_MAIN_REFRESH);
    }

    public void postShowDefaultPanels() {
        // Message 3 restores the default panel set, with the track bit depending on
        // trackingLocked.
        uiHandler.sendEmptyMessage(3);
    }

    // 显示导航面板
    public void postShowNaviPanels() {

        // Picks the mask from the navigation state: 0x10 gives the GPS mask, 0x20000000 or
        // 0x40000000 the bus mask, and 0x80 the walk mask. When no bit matches, 0 is sent, and the
        // default case then hides every flag-driven panel except the north pointer, which
        // applyFlags never hides.
        int msg = 0;
        if (0L < (MapNaviState.getState() & 0x10L)) {
            msg = MASK_GPS_NAVI;
        } else if (0L < (MapNaviState.getState() & 0x20000000L)
                || 0L < (MapNaviState.getState() & 0x40000000L)) {
            msg = MASK_BUS_NAVI;
        } else if (0L < (MapNaviState.getState() & 0x80L)) {
            msg = MASK_WALK_NAVI;
        }

        uiHandler.sendEmptyMessage(msg);
    }

    public void postShowLocation() {
        // Sends 4096, the value of FLAG_LOCATION_TRACK, which the handler treats as the
        // show-location command rather than as a flag set.
        uiHandler.sendEmptyMessage(FLAG_LOCATION_TRACK);
    }

    public void postAddTrackFlag() {
        // Posts the current set with FLAG_TRACK_VISIBLE added, and only when that bit is clear.
        // The set passes through int because Message.what is an int.
        int state = (int) getFlags();
        if ((state & FLAG_TRACK_VISIBLE) > 0) {
            return;
        } else {
            uiHandler.sendEmptyMessage(state | FLAG_TRACK_VISIBLE);
        }
    }

    public void postRemoveTrackFlag() {
        // Posts the current set without FLAG_TRACK_VISIBLE, and only when that bit is on;
        // otherwise nothing is queued.
        int state = (int) getFlags();
        if ((state & FLAG_TRACK_VISIBLE) > 0) {
            uiHandler.sendEmptyMessage(state & ~FLAG_TRACK_VISIBLE);
        }
    }

    public void postShowSearchPanels() {
        // 0x20012 is not a case label, so the default case applies it as MASK_SEARCH_NAVI.
        uiHandler.sendEmptyMessage(MASK_SEARCH_NAVI);
    }


    /**
     * Maps MapNaviState bits to one of seven fixed panel sets, then may add FLAG_TRACK_VISIBLE and
     * FLAG_BIT_16M. Branches also set autoRefresh, which later calls and other cases read. With
     * autoSend, the set is posted and applied when the default case runs; without it, the caller
     * applies the returned value, as message 5 does. None of the sets includes bit 31 or bit 32.
     */
    public int computeFlags(boolean autoSend) {
        int flags;

        // State bit 0x40000 is checked first and gives 0x2A002012: plan detail with search-around
        // hidden, map layer, traffic, GPS button and rule. Auto refresh is stopped.
        if (0L < (MapNaviState.getState() & 0x40000L)) {
            flags = 704651282;
            autoRefresh = false;

        } else if (0L >= (MapNaviState.getState() & 0x20L) && 0L >= (MapNaviState.getState() & 0x800000L)) {
            // Reached when neither 0x20 nor 0x800000 is set. 0x0C002052 gives bus detail, map
            // layer, POI browser, traffic, GPS button and rule.
            if (0L < (MapNaviState.getState() & 0x200L)) {
                flags = 201334866;
            } else if (0L < (MapNaviState.getState() & 0x20000L)) {
                // 0x080220D2 gives the set-point panel, the open-bubble bit, POI browser, map
                // layer, traffic, GPS button and rule.
                flags = 134357202;
            } else if (0L < (MapNaviState.getState() & 0x10000L)
                    && (RouteMapState.getFlags() & 4) > 0) {
                // With RouteMapState flag 4, the result is the same as the previous set minus
                // traffic: 0x080200D2.
                flags = 134349010;
            } else if (0L < (MapNaviState.getState() & 0x10000L)) {
                // 0x08002097 gives menu, rule, search panel, GPS button, open-bubble bit, traffic
                // and map layer, and turns auto refresh on.
                flags = 134226071;
                autoRefresh = true;
            } else {
                // 0x09002017 is FLAG_DEFAULT_MASK without bit 0x8, and auto refresh is turned on.
                flags = 151003159;
                autoRefresh = true;
            }
        } else {
            // States 0x20 or 0x800000 give 0x0A002052: plan detail with search-around, map layer,
            // POI browser, traffic, GPS button and rule. Auto refresh is stopped.
            flags = 167780434;
            autoRefresh = false;
        }

        // The bits are added only when tracking is unlocked, auto refresh is on, and either
        // navigation is inactive or the controller is not calculating. For example, the plain map
        // state gives 0x09002017, which becomes 0x09012017, since FLAG_BIT_16M was already set.
        if (!trackingLocked && autoRefresh && (!MapNaviState.isNaviActive() || !NaviManager.getInstance().getMapController().isCalculating())) {
            flags = flags | FLAG_TRACK_VISIBLE | FLAG_BIT_16M;
        }

        if (autoSend) {
            uiHandler.sendEmptyMessage(flags);
        }

        return flags;
    }

    public void setMyPosVisible(boolean visible) {
        bubbleSingleLine.setIsMyPos(visible);
    }

    public void refreshButtons() {
        // Each refresh runs only while its panel is visible; message 24 calls this.
        if (setPointPanel != null && setPointPanel.getVisibility() == View.VISIBLE) {
            setPointPanel.updateRightButton();
        }

        if (naviInfoPanel != null && naviInfoPanel.getVisibility() == View.VISIBLE) {
            naviInfoPanel.resetNaviInfo();
        }
    }

    //显示气泡
    public void showPoiOnMap(boolean refreshScr) {
        // Hides both bubbles, then decides from MapNaviState which bubble to show for the last POI
        // and at what vertical offset (scr, usually an icon height minus a small margin). With no
        // last POI nothing changes. In navigation states without a stop-car match no bubble is
        // shown. refreshScr adds an updateBubble(true) call after the bubble is shown.
        PoiBase stopCarPoi = null;
        boolean isValidPoi = false;
        RouteMapState controller = NaviManager.getInstance().getMapController();
        HelloMap map = NaviManager.getInstance().getMap();
        // 获取准备好的点
        PoiBase poi = NaviManager.getInstance().getLastPoi();
        if (poi == null) {
            return;
        }

        // The active index is cleared before the new choice; the layer path later sets it to the
        // controller's group key.
        NaviManager.getInstance().getMapController().setActiveIndex(-1);
        int scr = 0;

        bubbleSingleLine.setOnClickDelet(false);
        bubbleSingleLine.setRLHidePanel(false);
        bubbleSingleLine.hideBubble(activity);
        bubbleStopCar.hide(activity);
        if ((panelFlags & FLAG_BIT_128) > 0) {
            panelFlags = panelFlags & ~FLAG_BIT_128;
        }
        bubbleSingleLine.setVisibility(View.GONE);

        long state = MapNaviState.getState();
        // In states 0x10, 0x80 or 0x20, a POI with a nonzero id is first looked up among the
        // controller's stop-car POIs, then among its candidates.
        if (poi != null && poi.id != 0 && ((0x10L & state) > 0 || (0x80L & state) > 0 || (0x20L & state) > 0)) {
            stopCarPoi = controller.findPoiById(poi.id);
            if (stopCarPoi == null) {
                stopCarPoi = controller.findCandidatePoiById(poi.id);
            }
        }

        if (stopCarPoi != null) {
            // A stop-car match uses its own bubble, sized from the stop-car icon's intrinsic
            // height, and skips every branch below.
            bubbleStopCar.setData(stopCarPoi);

            if ((panelFlags & FLAG_BIT_128) == 0) {
                panelFlags |= FLAG_BIT_128;
            }

            bubbleStopCar.setHeight(NaviManager.getInstance().getContext().getResources().getDrawable(com.evleria.R.drawable.ui_stopcar_poi).getIntrinsicHeight());
            bubbleStopCar.show(activity);
        } else if ((0x10L & state) <= 0
                && (0x80L & state) <= 0
                && (0x20000000L & state) <= 0
                && (state & 0x40000000L) <= 0) {

            GemoPoint gemoPoint = new GemoPoint(poi.x, poi.y);
            // Outside navigation states the map animates to the POI before the bubble is built.
            map.getController().animateTo(gemoPoint.m_mapPoint, -1);
            if (poi != null && poi.id != 0 && (MapNaviState.getState() & 0x20L) > 0) {
                // In state 0x20, a POI that validates against the route book selects that route
                // step and is shown with offset 0 and delete enabled.
                if (controller.validateRouteBookIndex(poi.id, poi.name) != -1) {
                    bubbleSingleLine.setOnClickDelet(true);
                    bubbleSingleLine.setRLHidePanel(false);
                    NaviManager.getInstance().getMapController().selectRouteStepById(poi.id);
                    isValidPoi = true;
                    scr = 0;
                }
            } else if (poi != null && poi.id != 0 && (MapNaviState.getState() & 0x20000L) > 0) {
                int groupIndex = controller.getTripIndex();
                // In trip state 0x20000, the POI is searched among the stops of the current trip
                // in AppState.historyList. A match replaces poi, selects its index and raises the
                // bubble by the POI icon height minus 7. No match resets the index to 0 and falls
                // through to the layer search; a missing trip, name or stop list ends the method.
                RouteInfo group = AppState.historyList.get(groupIndex);
                if (group == null || group.getName() == null) {
                    return;
                }
                Vector<PoiBase> pois = group.getStops();
                if (pois == null) {
                    return;
                }
                // 在结果组中查找该点
                int index = 0;
                while (true) {
                    if (index >= pois.size()) {
                        index = 0;
                        break;
                    }
                    if (pois.get(index).id == poi.id) {
                        stopCarPoi = pois.get(index);
                        break;
                    }
                    index++;
                }
                if (stopCarPoi != null) {
                    isValidPoi = true;
                    bubbleSingleLine.setOnClickDelet(true);
                    bubbleSingleLine.setRLHidePanel(false);
                    NaviManager.getInstance().getMapController().setSelectedPoiIndex(index);
                    scr = NaviManager.getInstance().getContext().getResources().getDrawable(com.evleria.R.drawable.ui_poi_icon).getIntrinsicHeight() - 7;
                    poi = stopCarPoi;
                } else {
                    scr = 0;
                    isValidPoi = false;
                }
            } else if (poi != null && (MapNaviState.getState() & 0x200L) > 0) {
                Vector<Object> steps = NaviManager.getInstance().getMapController().getRouteStackCopy();
                // A null step list ends the method in bus state 0x200.
                if (steps == null) {
                    return;
                }
                BusSegment[] segments = NaviManager.getInstance().getMapController().getBusLines();
                // The POI id is compared with the type of the first bus segment, then with the
                // last; either match raises the bubble by the icon211 height minus 7.
                if (segments != null && segments.length != 0 && segments[0] != null && segments[0].type == poi.id) {
                    bubbleSingleLine.setOnClickDelet(true);
                    bubbleSingleLine.setRLHidePanel(false);
                    isValidPoi = true;
                    scr = NaviManager.getInstance().getContext().getResources().getDrawable(com.evleria.R.drawable.icon211).getIntrinsicHeight() - 7;
                } else if (segments != null && segments.length != 0 && segments[segments.length - 1] != null
                        && segments[segments.length - 1].type == poi.id) {
                    bubbleSingleLine.setOnClickDelet(true);
                    bubbleSingleLine.setRLHidePanel(false);
                    isValidPoi = true;
                    scr = NaviManager.getInstance().getContext().getResources().getDrawable(com.evleria.R.drawable.icon211).getIntrinsicHeight() - 7;
                } else {
                    // Any non-empty step list marks the POI valid. The offset comes from the last
                    // step that sets it: a walk segment always sets it, and a route step only when
                    // its transport mode or sort index equals the id. An empty list leaves the POI
                    // invalid.
                    for (int index = 0; index < steps.size(); index++) {
                        bubbleSingleLine.setOnClickDelet(true);
                        bubbleSingleLine.setRLHidePanel(false);
                        isValidPoi = true;
                        if (steps.get(index) instanceof RouteInfo) {
                            RouteInfo segment = (RouteInfo) steps.get(index);
                            if (segment.getTransportMode() == poi.id || segment.getSortIndex() == poi.id) {
                                scr = NaviManager.getInstance().getContext().getResources().getDrawable(com.evleria.R.drawable.icon_bus).getIntrinsicHeight() - 7;
                            }
                        }
                        if (steps.get(index) instanceof WalkSegment) {
                            scr = NaviManager.getInstance().getContext().getResources().getDrawable(com.evleria.R.drawable.icon_walk).getIntrinsicHeight() - 7;
                        }
                    }
                }
            }

            PoiBase specialTopic;
            // An unmatched POI is searched in this order: the layer POI by id, the stand-alone
            // layer POI, then its group. Group key 7 gives a fixed offset of 18, any other found
            // POI uses the POI icon height minus 7, and when nothing is found the default-topic
            // icon height minus 5 is used if the topic type is 0 or more.
            if (poi != null && isValidPoi == false) {
                scr = 0;

                // 根据ID从图层中找到Poi
                specialTopic = NaviManager.getInstance().getMapController().findLayerPoiById(poi.id);
                if (specialTopic == null) {
                    specialTopic = controller.getAloneLayerPoi(poi.id);
                }
                if (specialTopic == null) {
                    specialTopic = controller.findGroupOfPoi(poi);
                    if (NaviManager.getInstance().getMapController().getGroupKey() == 7) {
                        scr = 18;
                    }
                }

                bubbleSingleLine.setOnClickDelet(false);
                NaviManager.getInstance().getMapController().setActiveIndex(controller.getGroupKey());
                if (specialTopic != null) {
                    if (scr != 18) {
                        scr = NaviManager.getInstance().getContext().getResources().getDrawable(com.evleria.R.drawable.ui_poi_icon).getIntrinsicHeight() - 7;
                    }
                } else {
                    specialTopic = DefaultMapTopicMgr.getInstance().getTopicPoi(poi);
                    if (specialTopic.nPoiType >= 0) {
                        Drawable drawable = DefaultMapTopicMgr.getInstance().getDefaultTopicDrawable();
                        if (drawable != null) {
                            scr = drawable.getIntrinsicHeight() - 5;
                        }
                    }
                }
            } else {
                specialTopic = poi;
            }

            new GemoPoint();

            if (specialTopic != null) {
                // The found POI becomes the last POI only if the controller can convert it to a
                // map point.
                if (NaviManager.getInstance().getMapController().toGemoPoint(specialTopic) != null) {
                    NaviManager.getInstance().setLastPoi(specialTopic);
                }
                PoiBase topic = DefaultMapTopicMgr.getInstance().getTopicPoi(specialTopic);
                // Topic type 2 turns GPS off before the bubble shows. Type 3 shows its content as
                // a short toast and returns, so no bubble opens and the open-bubble bit stays
                // clear.
                if (topic != null && topic.nPoiType == 2) {
                    if (MapNaviState.isGpsEnabled()) {
                        MapNaviState.disableGps();
                    }
                } else if (topic != null && topic.nPoiType == 3) {
                    if (topic.content != null) {
                        Toast.makeText(NaviManager.getInstance().getMapActivity(), topic.content, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                // The open-bubble bit is recorded before the bubble is shown, and the visible
                // panels are refreshed afterwards.
                if ((panelFlags & FLAG_BIT_128) == 0) {
                    panelFlags |= FLAG_BIT_128;
                }

                bubbleSingleLine.setScr(scr);
                bubbleSingleLine.onBubbleShown();
                bubbleSingleLine.showBubble(activity);

                if (refreshScr) {
                    bubbleSingleLine.updateBubble(true);
                }

                refreshPanels();
            }
        }
    }

    public void onPause() {
        // Reapplies the current set without the open-bubble bit. applyFlags does not hide the
        // bubble view itself; only the recorded bit changes. Location tracking on the overlay
        // stops until onResume.
        if (enabled) {
            long state = panelFlags;
            if ((panelFlags & FLAG_BIT_128) > 0) {
                state = state & ~FLAG_BIT_128;
            }

            if (setPointPanel != null && setPointPanel.getVisibility() == View.VISIBLE) {
                setPointPanel.updateRightButton();
            }

            applyFlags(state);
            refreshPanels();

            if (routeOverlay != null) {
                routeOverlay.stopTracking();
            }
        }
    }

    public void onResume() {
        // Restarts the location overlay's tracking that onPause stopped; it does not touch flags.
        if (routeOverlay != null) {
            routeOverlay.startTracking();
        }
    }

    public void onStop() {

    }

    public boolean onKeyUp(int key, KeyEvent event) {
        boolean consumed = false;

        // Only KEYCODE_SEARCH is reported as consumed; ENTER and every other key return false.
        switch (key) {
            case KeyEvent.KEYCODE_ENTER:
                if ((panelFlags & FLAG_BIT_4) == 0) {
                }
                break;
            case KeyEvent.KEYCODE_SEARCH:
                consumed = true;
                break;
            default:
                break;
        }

        return consumed;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Returns true only when a panel consumed the event. The map gesture path always returns
        // false, so the caller still handles the map itself.
        boolean consumed = false;
        int x = (int) event.getX();
        int y = (int) event.getY();
        int[] loc = new int[2];
        boolean singleLineHit = false;
        boolean stopCarHit = false;
        // Hit boxes for the two bubbles use each bubble's left and right within its parent and its
        // on-screen top plus its height. In landscape, a visible bubble receives the touch only
        // inside its box; in portrait, any touch is offered to it.
        bubbleSingleLine.getLocationOnScreen(loc);
        int singleLineTop = loc[1];
        if (x >= bubbleSingleLine.getLeft() && x <= bubbleSingleLine.getRight() && y >= singleLineTop && y <= singleLineTop + (bubbleSingleLine.getBottom() - bubbleSingleLine.getTop())) {
            singleLineHit = true;
        }

        bubbleStopCar.getLocationOnScreen(loc);
        int stopCarTop = loc[1];
        if (x >= bubbleStopCar.getLeft() && x <= bubbleStopCar.getRight() && y >= stopCarTop && y <= stopCarTop + (bubbleStopCar.getBottom() - bubbleStopCar.getTop())) {
            stopCarHit = true;
        }

        if (enabled) {
            Rect rect = new Rect();
            Window window = activity.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
            // The event is shifted up by the visible frame's top, the status-bar height, before
            // panels see it, and shifted back before the map gesture logic, so both work in their
            // own coordinates.
            event.setLocation(event.getX(), event.getY() - rect.top);
            // Visible panels are tried in this fixed order and the first whose dispatchTouchEvent
            // returns true wins; reordering changes which overlapping panel takes the touch.
            if (walkNaviInfoPanel != null && walkNaviInfoPanel.getVisibility() == View.VISIBLE && walkNaviInfoPanel.dispatchTouchEvent(event)) {
                consumed = true;
            } else if (weatherPanel != null && weatherPanel.getVisibility() == View.VISIBLE && weatherPanel.dispatchTouchEvent(event)) {
                consumed = true;
            } else if (busDetailPanel != null && busDetailPanel.getVisibility() == View.VISIBLE && busDetailPanel.dispatchTouchEvent(event)) {
                consumed = true;
            } else if (planDetailPanel != null && planDetailPanel.getVisibility() == View.VISIBLE && planDetailPanel.dispatchTouchEvent(event)) {
                consumed = true;
            } else if (setPointPanel != null && setPointPanel.getVisibility() == View.VISIBLE && setPointPanel.dispatchTouchEvent(event)) {
                consumed = true;
            } else if (searchPanel != null && searchPanel.getVisibility() == View.VISIBLE && searchPanel.dispatchTouchEvent(event)) {
                consumed = true;
            } else if (mapLayerPanel != null && mapLayerPanel.getVisibility() == View.VISIBLE && mapLayerPanel.dispatchTouchEvent(event)) {
                consumed = true;
            } else if (naviTracePrompt != null && naviTracePrompt.getVisibility() == View.VISIBLE && naviTracePrompt.dispatchTouchEvent(event)) {
                consumed = true;
            } else if (menuMain != null && menuMain.getVisibility() == View.VISIBLE && menuMain.dispatchTouchEvent(event)) {
                consumed = true;
            } else if (gpsPanel != null && gpsPanel.getVisibility() == View.VISIBLE && gpsPanel.dispatchTouchEvent(event)) {
                consumed = true;
            } else if (carAssistant != null && carAssistant.getVisibility() == View.VISIBLE && carAssistant.dispatchTouchEvent(event)) {
                consumed = true;
            } else if (weatherIcon != null && weatherIcon.getVisibility() == View.VISIBLE && weatherIcon.dispatchTouchEvent(event)) {
                consumed = true;
            } else if (searchAroundPanel != null && searchAroundPanel.getVisibility() == View.VISIBLE && searchAroundPanel.dispatchTouchEvent(event)) {
                consumed = true;
            } else if (poiBrowser != null && poiBrowser.getVisibility() == View.VISIBLE && poiBrowser.dispatchTouchEvent(event)) {
                consumed = true;
            } else if (naviInfoPanel != null && naviInfoPanel.getVisibility() == View.VISIBLE && naviInfoPanel.dispatchTouchEvent(event)) {
                consumed = true;
            } else if (northPanel != null && northPanel.getVisibility() == View.VISIBLE && northPanel.dispatchTouchEvent(event)) {
                consumed = true;
            } else if (trafficPanel != null && trafficPanel.getVisibility() == View.VISIBLE && trafficPanel.dispatchTouchEvent(event)) {
                consumed = true;
            } else if (mapRule != null && mapRule.getVisibility() == View.VISIBLE && mapRule.dispatchTouchEvent(event)) {
                consumed = true;

                // When the rule consumes a touch during any navigation state, the zoom and route
                // icons are refreshed. If the engine reports a zoom change, the controller is
                // marked busy and given the current zoom as its route index.
                if ((MapNaviState.getState() & 0x10L) > 0
                        || (MapNaviState.getState() & 0x80L) > 0
                        || (MapNaviState.getState() & 0x20000000L) > 0
                        || (MapNaviState.getState() & 0x40000000L) > 0) {
                    if (naviInfoPanel != null && naviInfoPanel.getVisibility() == View.VISIBLE) {
                        naviInfoPanel.updateZoomIcon();
                    }

                    if (walkNaviInfoPanel != null && walkNaviInfoPanel.getVisibility() == View.VISIBLE) {
                        walkNaviInfoPanel.updateRouteIcon();
                    }

                    NaviInfo naviInfo = NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviInfo();
                    if (naviInfo != null && naviInfo.m_bZoomChange) {
                        NaviManager.getInstance().getMapController().setBusy(true);
                        NaviManager.getInstance().getMapController().setRouteIndex(NaviManager.getInstance().getMap().getZoom());
                    }
                }
            } else if (naviSimSpeedMenu != null && naviSimSpeedMenu.getVisibility() == View.VISIBLE && naviSimSpeedMenu.dispatchTouchEvent(event)) {
                consumed = true;
            } else if (adPanel != null && adPanel.getVisibility() == View.VISIBLE && adPanel.dispatchTouchEvent(event)) {
                consumed = true;
            } else if (autoInfoPanel != null && autoInfoPanel.getVisibility() == View.VISIBLE && autoInfoPanel.dispatchTouchEvent(event)) {
                consumed = true;
            } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                        ((bubbleSingleLine != null && bubbleSingleLine.getVisibility() == View.VISIBLE && singleLineHit && bubbleSingleLine.dispatchTouchEvent(event))) :
                        (bubbleSingleLine != null && bubbleSingleLine.getVisibility() == View.VISIBLE && bubbleSingleLine.dispatchTouchEvent(event))) {
                consumed = true;
            } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                        ((bubbleStopCar != null && bubbleStopCar.getVisibility() == View.VISIBLE && stopCarHit && bubbleStopCar.dispatchTouchEvent(event))) :
                        (bubbleStopCar != null && bubbleStopCar.getVisibility() == View.VISIBLE && bubbleStopCar.dispatchTouchEvent(event))) {
                consumed = true;
            } else {
                event.setLocation(event.getX(), event.getY() + rect.top);

                // In state 0x10000000 the map gesture logic is skipped entirely and the idle timer
                // is not re-armed.
                if ((MapNaviState.getState() & 0x10000000L) > 0) {
                    return false;
                }

                // Called for every unconsumed event: it cancels the idle timer each time and
                // re-arms it only on ACTION_UP in navigation states.
                scheduleLongPress(event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        touchDownTime = System.currentTimeMillis();
                        touchDownX = (int) event.getX();
                        touchDownY = (int) event.getY();
                        moved = false;
                        // The touch-down time and point are recorded, the moved marker is reset,
                        // and MapNaviState.disableGps is called before any movement is known.
                        MapNaviState.disableGps();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        NaviManager.getInstance().getMapController().setTimestamp(System.currentTimeMillis());

                        int distX = (int) (event.getX() - touchDownX);
                        int distY = (int) (event.getY() - touchDownY);

                        // A drag of more than 15 px on either axis schedules a dynamic layer
                        // update with 1200.
                        if (Math.abs(distX) > 15 || Math.abs(distY) > 15) {
                            LayerManager.getInstance().scheduleUpdate(1200);
                        }

                        // Squared distance from the down point; for example, a move from (100,
                        // 100) to (110, 108) gives 100 + 64 = 164.
                        int movement = (int) (event.getX() - touchDownX) * (int) (event.getX() - touchDownX)
                                + (int) (event.getY() - touchDownY)
                                * (int) (event.getY() - touchDownY);
                        // A second UP within 500 ms of the previous one, with movement under 150,
                        // ends here after recording its time; in the example, 164 is not under
                        // 150, so handling continues.
                        if ((System.currentTimeMillis() - lastTapTime) < 500 && movement < 150) {
                            lastTapTime = System.currentTimeMillis();
                            return false;
                        }

                        lastTapTime = System.currentTimeMillis();

                        // A touch released within 500 ms of the down and under 225 (within 15 px)
                        // closes both bubbles; the example's 164 counts as such a tap.
                        if ((System.currentTimeMillis() - touchDownTime) < 500 && movement < 225) {
                            bubbleSingleLine.hideBubble(activity);
                            bubbleStopCar.hide(activity);
                            if ((panelFlags & FLAG_BIT_128) > 0) {
                                panelFlags = panelFlags & ~FLAG_BIT_128;
                            }
                        }

                        long state = MapNaviState.getState();
                        // In navigation and other listed states the UP ends here, after any bubble
                        // closing but before the recentre.
                        if ((0x10L & state) > 0
                                || (state & 0x80L) > 0
                                || (0x400L & state) > 0
                                || (0x20000000L & state) > 0
                                || (0x40000000L & state) > 0
                                || (0x1000000L & state) > 0
                                || (0x4000000L & state) > 0
                                || (state & 0x8000000L) > 0) {
                            return false;
                        }

                        // While the set-point panel is flagged and none of the listed state bits
                        // is on, the recentre below is skipped and pendingTap stays set.
                        if ((panelFlags & FLAG_TOPIC_PANEL) > 0 && (MapNaviState.getState() & 0x4000L) <= 0
                                && (MapNaviState.getState() & 0x8000L) <= 0
                                && (MapNaviState.getState() & 0x100000L) <= 0
                                && (MapNaviState.getState() & 0x200000L) <= 0
                                && (MapNaviState.getState() & 0x1000L) <= 0
                                && (MapNaviState.getState() & 0x2000L) <= 0
                                && (MapNaviState.getState() & 0x2000000L) <= 0
                                && (MapNaviState.getState() & 0x400000L) <= 0
                                && (MapNaviState.getState() & 0x200000L) <= 0) {
                            break;
                        }

                        // If a long press picked a point and the finger lifts within 2000 ms of
                        // the down, the map animates back to the last POI.
                        if (((System.currentTimeMillis() - touchDownTime) < 2000 && pendingTap)) {
                            PoiBase poi = NaviManager.getInstance().getLastPoi();
                            if (poi != null) {
                                GemoPoint p = NaviManager.getInstance().getMapController().toGemoPoint(poi);
                                NaviManager.getInstance().getMap().getController().animateTo(p.m_mapPoint, -1);
                            }
                        }

                        pendingTap = false;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        long mapNaviMode = MapNaviState.getState();
                        // Moves in navigation and the listed states do no point picking.
                        if ((0x10L & mapNaviMode) > 0
                                || (mapNaviMode & 0x80L) > 0
                                || (0x400L & mapNaviMode) > 0
                                || (0x1000000L & mapNaviMode) > 0
                                || (0x4000000L & mapNaviMode) > 0
                                || (mapNaviMode & 0x8000000L) > 0) {
                            return false;
                        }

                        int movement = (int) (event.getX() - touchDownX) * (int) (event.getX() - touchDownX)
                                + (int) (event.getY() - touchDownY)
                                * (int) (event.getY() - touchDownY);
                        moved = false;

                        if (movement < 225) {
                            moved = true;
                        }

                        // 长按未移动时在地图上选点
                        if ((panelFlags & FLAG_TOPIC_PANEL) != 0
                                && !((panelFlags & FLAG_TOPIC_PANEL) <= 0
                                || (MapNaviState.getState() & 0x4000L) > 0
                                || (MapNaviState.getState() & 0x8000L) > 0
                                || (MapNaviState.getState() & 0x100000L) > 0
                                || (MapNaviState.getState() & 0x200000L) > 0
                                || (MapNaviState.getState() & 0x2000000L) > 0
                                || (MapNaviState.getState() & 0x1000L) > 0
                                || (MapNaviState.getState() & 0x2000L) > 0)
                                || (System.currentTimeMillis() - touchDownTime) <= 1000
                                || pendingTap
                                || !moved) {
                            break;
                        }

                        // Reaching this point means the finger was held more than 1000 ms while
                        // staying within 15 px, no pick is pending, and the set-point panel is
                        // either not flagged or one of the listed state bits is on. The
                        // open-bubble bit is then recorded and the touched point is picked.
                        if ((panelFlags & FLAG_BIT_128) == 0) {
                            panelFlags |= FLAG_BIT_128;
                        }
                        pendingTap = true;
                        handleMapTap(event, rect);
                        break;
                    }
                    default:
                        break;
                }
            }
        }

        return consumed;
    }

    public boolean isMapTapBlocked() {
        // This is the condition that makes onTouchEvent's move and up handling skip picking and
        // recentring, with bit 0x400000 also counted as lifting the block: true only when the
        // set-point panel is flagged and none of the eight state bits is on.
        return (panelFlags & FLAG_TOPIC_PANEL) != 0
                && !((panelFlags & FLAG_TOPIC_PANEL) <= 0
                || (MapNaviState.getState() & 0x4000L) > 0
                || (MapNaviState.getState() & 0x8000L) > 0
                || (MapNaviState.getState() & 0x100000L) > 0
                || (MapNaviState.getState() & 0x200000L) > 0
                || (MapNaviState.getState() & 0x2000000L) > 0
                || (MapNaviState.getState() & 0x1000L) > 0
                || (MapNaviState.getState() & 0x2000L) > 0
                || (MapNaviState.getState() & 0x400000L) > 0);
    }

    public boolean onTopSearchTouch(MotionEvent event) {

        boolean consumed = false;
        Rect rect = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        // The event is shifted up by the status-bar height, then compared with the top search
        // bar's drawable height plus that height plus 15. For example, with a top of 25 and a bar
        // of 60, a raw y of 120 becomes 95, below the threshold of 100, and is not consumed; a raw
        // y of 130 becomes 105 and picks a map point.
        event.setLocation(event.getX(), event.getY() - rect.top);
        int topHeight = activity.getResources().getDrawable(com.evleria.R.drawable.ui_map_topsearch_bg).getIntrinsicHeight();
        if (!(event.getY() < (topHeight + rect.top + 15))) {
            this.handleMapTap(event, rect);
            bubbleSingleLine.setRLHidePanel(false);
            consumed = true;
        }
        return consumed;
    }


    public void cancelTimers() {
        // Besides stopping the idle timer and clearing its pending phase, this calls
        // setNaviRunning(false) and setLastIndexU(-1) on the controller. Because scheduleLongPress
        // calls it for every unconsumed touch event, every map touch performs these resets.
        if (longPressTimer != null) {
            longPressTimer.cancel();
            longPressTimer = null;
        }

        if (longPressTask != null) {
            longPressTask.cancel();
            longPressTask = null;
        }

        NaviManager.getInstance().getMapController().setNaviRunning(false);
        longPressPending = false;
        NaviManager.getInstance().getMapController().setLastIndexU(-1);

    }

    public void scheduleLongPress(final MotionEvent event) {

        // Any earlier idle timer is cancelled first, so at most one is ever scheduled.
        cancelTimers();

        // Only an ACTION_UP or a null event arms the timer. The pending phase is set even outside
        // navigation, where no timer starts.
        if (event == null || event.getAction() == MotionEvent.ACTION_UP) {

            longPressPending = true;

            if ((MapNaviState.getState() & 0x10L) > 0
                    || (MapNaviState.getState() & 0x80L) > 0
                    || (MapNaviState.getState() & 0x20000000L) > 0
                    || (MapNaviState.getState() & 0x40000000L) > 0) {

                NaviManager.getInstance().getMapController().setLastUpdate(System.currentTimeMillis());

                if (longPressTimer != null) {
                    longPressTimer.cancel();
                    longPressTimer = null;
                }

                longPressTimer = new Timer();

                if (longPressTask != null) {
                    longPressTask.cancel();
                    longPressTask = null;
                }

                // The task runs on the Timer's thread and only posts messages. On the first run it
                // clears the pending phase and requests message 14, with arg1 1 for a real event
                // and 0 for null. On the next run it finds the phase clear, sets it again, posts
                // 524288 and cancels itself.
                longPressTask = new TimerTask() {
                    @Override
                    public void run() {

                        if (longPressPending) {
                            longPressPending = false;

                            if (event == null) {
                                uiHandler.sendMessage(uiHandler.obtainMessage(14, 0, 0));
                            } else {
                                uiHandler.sendMessage(uiHandler.obtainMessage(14, 1, 0));
                            }
                        } else {
                            longPressPending = true;
                            uiHandler.sendEmptyMessage(524288);

                            cancel();
                        }
                    }
                };

                // First run 10000 ms after the finger lifts, then every 10000 ms. For an UP at
                // time t, the map recentres at t + 10 s and the task stops at t + 20 s, unless
                // another touch re-arms it earlier.
                longPressTimer.schedule(longPressTask, 10000, 10000);
            }
        }
    }

    private void handleMapTap(MotionEvent event, Rect rect) {
        // geoPoint starts at the map centre and is passed with the tap pixel. When the map call
        // returns true, a new last POI is built from geoPoint's x and y and the bubble stops
        // showing my position.
        Point2 geoPoint = new Point2();
        NaviManager.getInstance().getMap().getCenter(geoPoint);

        MapPoint tapPoint = new MapPoint();
        // Raw screen coordinates are used with the status-bar height taken off y, then narrowed to
        // short to fit MapPoint.
        tapPoint.pixelX = (short) event.getRawX();
        tapPoint.pixelY = (short) (event.getRawY() - rect.top);

        if (NaviManager.getInstance().getMap().geoToScreen(tapPoint, geoPoint)) {
            NaviManager.getInstance().setLastPoi(new PoiBase("地图点选地点", null, null, geoPoint.x, geoPoint.y, -100));

            bubbleSingleLine.setIsMyPos(false);
        }

        // showPoiOnMap may leave the bubble hidden, for example in navigation states or for topic
        // type 3, so afterwards the bubble is shown unconditionally with offset 0 and delete off.
        showPoiOnMap(false);
        bubbleSingleLine.setOnClickDelet(false);
        bubbleSingleLine.setScr(0);
        bubbleSingleLine.onBubbleShown();
        bubbleSingleLine.showBubble(activity);
        bubbleSingleLine.updateBubble(true);
    }

    public long getFlags() {
        return panelFlags;
    }

    public void clearFlags(long flags) {
        // Clears bits in the record only; no panel changes until the next applyFlags.
        panelFlags &= ~flags;
    }

    public Handler getHandler() {
        return uiHandler;
    }

    public void refreshPanels() {
        // Refreshes only panels that are already visible and never changes visibility; the POI
        // browser is refreshed and then re-padded.
        if (enabled) {
            if (naviSimSpeedMenu != null) {
                if (naviSimSpeedMenu.getVisibility() == View.VISIBLE) {
                    naviSimSpeedMenu.refreshState();
                }
            }

            if (poiBrowser != null) {
                if (poiBrowser.getVisibility() == View.VISIBLE) {
                    poiBrowser.refresh();
                }
            }

            if (naviInfoPanel != null && naviInfoPanel.getVisibility() == View.VISIBLE) {
                naviInfoPanel.refreshNaviInfo();
            }

            if (walkNaviInfoPanel != null && walkNaviInfoPanel.getVisibility() == View.VISIBLE) {
                walkNaviInfoPanel.updateNaviInfo();
            }

            if (planDetailPanel != null && planDetailPanel.getVisibility() == View.VISIBLE) {
                planDetailPanel.refreshIfNeeded(activity);
            }

            if (searchPanel != null && searchPanel.getVisibility() == View.VISIBLE) {
                searchPanel.refreshCityName();
            }

            if (northPanel != null && northPanel.getVisibility() == View.VISIBLE) {
                northPanel.updatePadding();
            }

            if (poiBrowser != null && poiBrowser.getVisibility() == View.VISIBLE) {
                poiBrowser.updatePadding();
            }
        }
    }

    public void applyFlags(long flags) {

        // Sets every flag-driven panel's visibility in one pass, so to change one bit, callers
        // read getFlags, edit the value and pass the whole set back; any bit left clear hides its
        // panel. It touches views, so off the UI thread the set should be posted to uiHandler
        // instead. panelFlags is updated only after every panel has been handled.
        if ((flags & FLAG_BIT_4G) > 0) {
            carLocationPanel.show(activity);
        } else {
            carLocationPanel.hide(activity);
        }

        // 天气
        if ((flags & FLAG_BIT_1G) > 0) {
            weatherPanel.show(activity);
        } else {
            weatherPanel.hide(activity);
        }

        //电子围栏
        if ((flags & FLAG_BIT_2G) > 0) {
            electricFencePanel.showPanel(activity);
        } else {
            electricFencePanel.hidePanel(activity);
        }

        if ((flags & FLAG_BIT_32M) > 0) {
            planDetailPanel.showPanel(activity);
            // FLAG_BIT_512M only matters inside this branch, where it keeps search-around hidden
            // while plan detail shows.
            if ((flags & FLAG_BIT_512M) > 0) {
                searchAroundPanel.hidePanel(activity);
            } else {
                searchAroundPanel.showPanel(activity);
            }
        } else {
            planDetailPanel.hidePanel(activity);
            searchAroundPanel.hidePanel(activity);
        }

        // Runs after the plan-detail step. With both 0x02000000 and 0x04000000 set, bus detail
        // shows, plan detail ends up hidden and search-around still shows.
        if ((flags & FLAG_BIT_64M) > 0) {
            busDetailPanel.show3(activity);
            planDetailPanel.hidePanel(activity);
        } else {
            busDetailPanel.hide(activity);
        }

        if ((flags & 1L) > 0) {
            // Bit 1 resumes the main menu and a clear bit pauses it, so the default set, which has
            // bit 1, keeps the menu active.
            menuMain.onResume(activity);
        } else {
            menuMain.onPause(activity);
        }

        if ((flags & FLAG_BIT_2) > 0) {
            mapRule.showPanel(activity);
        } else {
            mapRule.hidePanel(activity);
        }


        // The car assistant stays visible if either FLAG_BIT_4 or bit 31 is set; MASK_TRIP_NAVI
        // keeps it visible through bit 31 alone.
        if (((flags & FLAG_BIT_4) <= 0) && ((flags & FLAG_BIT_2G) <= 0)) {
            carAssistant.hidePanel(activity);
        } else {
            carAssistant.showPanel(activity);
        }

        // 搜索和天气 图标
        if ((flags & FLAG_BIT_4) > 0) {
            searchPanel.showPanel(activity);
            weatherIcon.show(activity);
        } else {
            searchPanel.hidePanel(activity);
            weatherIcon.hide(activity);
        }

        if ((flags & FLAG_BIT_16) > 0) {
            gpsPanel.show(activity);
        } else {
            gpsPanel.hide(activity);
        }

        if ((flags & FLAG_BIT_32) > 0) {
            // There is no else here: a clear bit leaves the north pointer as it was.
            northPanel.showPanel(activity);
        }

        if ((flags & FLAG_BIT_64) > 0) {
            poiBrowser.show(activity);
        } else {
            poiBrowser.hide(activity);
        }

        if ((flags & FLAG_BIT_8192) > 0) {
            trafficPanel.refreshTrafficState(activity);
        } else {
            trafficPanel.hidePanel(activity);
        }

        if ((flags & FLAG_BIT_512) > 0) {
            naviInfoPanel.showPanel(activity);
            if (NaviManager.getInstance().getMapController().isRouteLocked()) {
                naviView.show(activity);
            } else {
                naviView.hide(activity);
            }
        } else {
            naviInfoPanel.resetPanel(activity);
            naviView.hide(activity);
        }

        //广告位控制
        if ((flags & FLAG_BIT_16M) > 0) {
            adPanel.show();
        } else {
            adPanel.hide();
        }

        if ((flags & FLAG_TRACK_VISIBLE) > 0) {

            // This reads the ad panel's visibility after the ad step above, so order matters. With
            // both bits set, auto-info yields to a visible ad, and if the ad stays hidden despite
            // FLAG_BIT_16M, auto-info shows.
            if (((flags & FLAG_BIT_16M) > 0) && adPanel.getVisibility() == View.VISIBLE) {
                autoInfoPanel.hide(activity);
            } else {
                autoInfoPanel.show(activity);
            }
        } else {
            autoInfoPanel.hide(activity);
            if (northPanel != null) {
                northPanel.updatePadding();
            }
        }

        // 模拟导航速度
        if ((flags & FLAG_BIT_2048) > 0) {
            naviSimSpeedMenu.show(activity);
        } else {
            naviSimSpeedMenu.hide(activity);
        }

        if ((flags & FLAG_TOPIC_PANEL) > 0) {
            setPointPanel.show(activity);
        } else {
            setPointPanel.hide(activity);
        }

        if ((flags & FLAG_ROUTE_PANEL) > 0) {
            naviTracePrompt.show(activity);
        } else {
            naviTracePrompt.hide(activity);
        }

        if ((flags & FLAG_BIT_256M) > 0) {
            shareLocationTop.show2(activity);
            shareLocationDrawer.show(activity);
        } else {
            shareLocationTop.hide(activity);
            shareLocationDrawer.hide(activity);
        }

        if ((flags & FLAG_BIT_128M) > 0) {
            mapLayerPanel.show(activity);
        } else {
            mapLayerPanel.hide(activity);
        }

        if ((flags & FLAG_BIT_32768) > 0) {
            walkNaviInfoPanel.showWalkInfo(activity);
        } else {
            walkNaviInfoPanel.hideWalkInfo(activity);
        }

        // Stored last, so a method called during the panel updates still sees the previous set
        // through getFlags.
        panelFlags = flags;
    }

    public void onDestroy() {
        // Only the auto-info panel is released here; the location overlays are paused by release.
        if (autoInfoPanel != null) {
            autoInfoPanel.onDestroy();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Plan detail gets the result first; the bubble sees it only when plan detail is null or
        // returns false.
        boolean consumed = false;

        if (planDetailPanel != null) {
            consumed = planDetailPanel.handleActivityResult(requestCode, resultCode, data);
        }

        if (!consumed) {
            consumed = bubbleSingleLine.handleActivityResult(requestCode, resultCode, data);
        }

        return consumed;
    }

    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the search panel handles permission results; without it, false is returned.
        if (searchPanel != null) {
            return searchPanel.handlePermissionResult(requestCode, permissions, grantResults);
        }

        return false;
    }

    public void setZoomButtonsVisible(boolean show) {
        mapRule.setZoomButtonsVisible(show);
    }

    public boolean isBubbleVisible() {
        return bubbleSingleLine != null && bubbleSingleLine.getVisibility() == View.VISIBLE ? true : false;
    }

    /** The screen is going away: the location overlays stop their sensors and receivers. */
    public void release() {
        if (routeOverlay != null) {
            routeOverlay.onPause(activity);
        }
        if (secondaryOverlay != null) {
            secondaryOverlay.onPause(activity);
        }
    }

    public boolean isNaviInfoVisible() {
        // True if either the car or the walking navigation info panel is visible.
        return (naviInfoPanel != null && naviInfoPanel.getVisibility() == View.VISIBLE)
                || (walkNaviInfoPanel != null && walkNaviInfoPanel.getVisibility() == View.VISIBLE);
    }

    public void cancelLocationTimer() {
        // Cancels the task and timer when present and forgets both, so the next start creates new
        // ones; with nothing running it does nothing.
        if (locationTimerTask != null) {
            locationTimerTask.cancel();
        }

        if (locationTimer != null) {
            locationTimer.cancel();
        }

        locationTimerTask = null;
        locationTimer = null;
    }

    public void startLocationTimer() {
        // Sends the location state once at once, then replaces any running timer with one that
        // re-sends it. A location counts as fresh when its time is at most 7000 ms old: one taken
        // 8000 ms ago sends arg1 0, one taken 3000 ms ago sends 1, and no location sends 0.
        Location location = NaviManager.getInstance().getMapController().getLocation();
        if (location == null) {
            uiHandler.sendMessage(uiHandler.obtainMessage(MSG_FIX_STATE, 0, 0));
        } else {
            if (System.currentTimeMillis() - location.getTime() > 7 * 1000) {
                uiHandler.sendMessage(uiHandler.obtainMessage(MSG_FIX_STATE, 0, 0));
            } else {
                uiHandler.sendMessage(uiHandler.obtainMessage(MSG_FIX_STATE, 1, 0));
            }
        }

        // The old timer is cancelled before the new one is created, so repeated calls never leave
        // two timers posting.
        cancelLocationTimer();

        locationTimer = new Timer();
        locationTimerTask = new TimerTask() {
            @Override
            public void run() {
                Location location = NaviManager.getInstance().getMapController().getLocation();
                if (location != null) {
                    if (System.currentTimeMillis() - location.getTime() > 7 * 1000) {
                        uiHandler.sendMessage(uiHandler.obtainMessage(MSG_FIX_STATE, 0, 0));
                    } else {
                        uiHandler.sendMessage(uiHandler.obtainMessage(MSG_FIX_STATE, 1, 0));
                    }
                } else {
                    uiHandler.sendMessage(uiHandler.obtainMessage(MSG_FIX_STATE, 0, 0));
                }
            }
        };

        // First run after 2000 ms, then every 1000 ms until cancelLocationTimer.
        locationTimer.schedule(locationTimerTask, 2000, 1000);
    }
}
