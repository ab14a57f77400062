/*
 * Shows the bus route plans between the map controller's start and end points in a list with start
 * and end labels, and turns a chosen plan into the map's route, labels and state. requestRoutes
 * either reuses a cached adapter or reports a query event, and the query result arrives as message
 * 3845 on MapMessageHandler, which runs buildRouteList and then applyAdapter. Results, texts and
 * adapters live in static fields keyed by a tab index (0 or 1) read from app int setting 12, so
 * they outlive any one panel. The last queried coordinates decide whether those caches are still
 * valid. Selecting a row, by D-pad centre or message 3870/3871, ends in selectRoute.
 */
package com.evleria.base.map.panels;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.ActivityHandler;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.MapNaviState;
import com.evleria.bus.BusQueryThread;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.pubobj.RouteInfo;
import com.evleria.pubobj.WalkSegment;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.BusPlanAdapter;
import com.evleria.widget.BusPlanItem;
import com.evleria.widget.PaddingFixer;

import java.util.Vector;

import unnamed.ActivityStack;
import unnamed.CommonDialogs;
import unnamed.AppState;
import unnamed.RequestParams;

public class MapPanelBusPlan extends LinearLayout {

    LinearLayout contentView = null;
    private TextView startTextView = null;
    private TextView endTextView = null;
    private ListView routeListView = null;

    private BusQueryThread busSearch;
    /**
     * Cached list adapters, indexed by tab 0 or 1; an entry is null until buildRouteList fills it
     * or after the points change.
     */
    private static BusPlanAdapter[] routeAdapters = { null, null };

    private GemoPoint startPoint = null;
    private GemoPoint endPoint = null;

    EnaviAplication app = null; // 全局变量Application

    /**
     * Raw plans per tab as taken from AppState.eventBus.routeData; the index of a plan here
     * matches its index in the summary and detail vectors and in the list.
     */
    private static Vector<Vector<Object>> busRoutesA = null;
    private static Vector<Vector<Object>> busRoutesB = null;

    /**
     * Coordinates of the last query, recorded in requestRoutes. If the current points differ from
     * these, all cached tab data is dropped.
     */
    private static int lastStartX;
    private static int lastStartY;
    private static int lastEndX;
    private static int lastEndY;

	/**
	 * Per-tab texts built in buildRouteList, one entry per plan in plan order, so selectRoute can
	 * use one index across these and busRoutesA/B.
	 */
	private static Vector<String> routeSummariesA = new Vector<String>();
	private static Vector<String> routeSummariesB = new Vector<String>();
	private static Vector<String> routeDetailsA = new Vector<String>();
	private static Vector<String> routeDetailsB = new Vector<String>();

     /**
      * Shared by the key listener and every adapter, so list clicks and key presses all land in
      * MapMessageHandler.
      */
     Handler messageHandler = null;

    String cityName = "";

    public MapPanelBusPlan(Context context) {
        super(context);

        this
                .setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                        LayoutParams.FILL_PARENT));
        app = (EnaviAplication) NaviManager.getInstance().getContext();

        contentView = (LinearLayout)LayoutInflater.from(context).inflate(
                R.layout.ui_bus_activity_list, null);
        startTextView = (TextView) contentView.findViewById(R.id.starttext);
        endTextView = (TextView) contentView.findViewById(R.id.endtext);
        routeListView = (ListView) contentView.findViewById(R.id.list_busroute);

        // 适配列表显示
        PaddingFixer.getInstance().fixListViewPadding(routeListView);

        // The handler is bound to the map activity, not this view's context, because it shows and
        // removes that activity's dialogs.
        messageHandler = new MapMessageHandler(NaviManager.getInstance()
                .getMapActivity());

        cityName = ServerUrls.getInstance().getBusPlanEngineServer();

        addView(contentView, new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        bindKeyListener(NaviManager.getInstance().getMapActivity());
    }

    /**
     * Negative indices are ignored. The controller's step and plan are set before the bounds
     * check, so an index past the current tab's lists still changes them but skips the labels,
     * route stack, state 512 and panel message 22.
     */
    private void selectRoute(int index) {
        if (index >= 0) {
            NaviManager.getInstance().getMapController().setSelectedStep(0);
            // 标记当前选择的方案
            NaviManager.getInstance().getMapController().setSelectedPlan(index);
            // A tab value other than 0 or 1 matches no case, so no labels or route are set, yet
            // the state and message below still run.
            int tabIdx = 0;
            if (app.getIntSettings().containsKey(12)) {
                tabIdx = (Integer) app.getIntSettings()
                        .get(12);
            }
            switch (tabIdx) {
            case 0:
                if (index >= routeDetailsA.size()
                        || index >= routeSummariesA.size()
                        || index >= busRoutesA.size()) {
                    return;
                }
                NaviManager.getInstance().getMapController().setPrimaryLabel(
                        routeDetailsA.get(index));

                NaviManager.getInstance().getMapController().setSecondaryLabel(routeSummariesA.get(index));
                NaviManager.getInstance().getMapController().setRouteStack(
                        busRoutesA.get(index));
                break;
            case 1:
                if ( index >= routeDetailsB.size()
                        || index >= busRoutesB.size()
                        || index >= routeSummariesB.size() ) {
                    return;
                }
                NaviManager.getInstance().getMapController().setPrimaryLabel(
                        routeDetailsB.get(index));

                NaviManager.getInstance().getMapController().setSecondaryLabel(routeSummariesB.get(index));

                NaviManager.getInstance().getMapController().setRouteStack(busRoutesB.get(index));
                break;
            }
            MapNaviState.setState(512L);
            NaviManager.getInstance().getMapActivity().sendPanelMessage(22);
        }
    }

    public void saveSelection() {
        // Only a tab other than the initial -1 is written, under key 12, which every tab lookup in
        // this class reads.
        if (selectedTab != -1) {
            app.saveIntSetting(12, selectedTab);
            setTab(selectedTab);
        }
    }

    public void bindKeyListener(Activity activity) {
        routeListView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only centre on key-down with a selected row posts 3870 carrying the row position
                // as arg1; every path returns false, so the list still handles the key itself.
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (v instanceof ListView) {
                            ListView listView = (ListView) v;
                            if (listView.getSelectedView() != null) {
                                messageHandler
                                        .sendMessage(messageHandler
                                                .obtainMessage(
                                                        3870,
                                                        listView
                                                                .getSelectedItemPosition(),
                                                        0));

                            }
                        }
                        return false;
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        return false;
                    }
                }
                return false;
            }
        });
    }

    public void reset() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled only while the panel is visible. Both branches clear state bit 32, send
        // panel message 21 and leave bus plan mode; with no history the key is consumed here,
        // otherwise the places are kept and the map activity goes back.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.getVisibility() == View.VISIBLE) {

            NaviManager.getInstance().getMapInfo().clearMap();

            if (!ActivityStack.getInstance().hasHistory()) { // 无回退
                MapNaviState.clearState(32L);
                NaviManager
                        .getInstance()
                        .getMapActivity()
                        .sendPanelMessage(21);
                NaviManager.getInstance().getMapController().setBusPlanMode(false);
                return true;
            } else {
                NaviManager.getInstance().getMapController().setBusPlanMode(false);
                MapNaviState.clearState(32L);
                NaviManager
                        .getInstance()
                        .getMapActivity()
                        .sendPanelMessage(21);

                // 保存当前起终点
                AppState.endPoi = NaviManager.getInstance().getMapController().getEndPoi();
                // The controller's places are copied into AppState before finishToBack.
                AppState.startPoi = NaviManager.getInstance().getMapController().getStartPoi();

                NaviManager.getInstance().getMapActivity().finishToBack();
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns false only when a cached adapter for the current tab was reused for the same points;
     * it returns true when a query event was reported, when AppState lacks a place, or when either
     * point is null.
     */
    public boolean requestRoutes() {
        boolean state = true;
        startPoint = NaviManager.getInstance().getMapController().getStartGemo();
        endPoint = NaviManager.getInstance().getMapController().getEndGemo();

		if (startPoint != null && endPoint != null) {
			int tabIdx = 0;
			if (app.getIntSettings().containsKey(12)) {
				tabIdx = (Integer) app.getIntSettings().get(12);
			}
			// Any change in either coordinate against the last request drops both tabs' adapters,
			// since plans for the old points no longer apply.
			boolean bSearchNewRoutes = ((startPoint == null || endPoint == null)
					|| (lastStartX != startPoint.x || lastStartY != startPoint.y || lastEndX != endPoint.x || lastEndY != endPoint.y));

			if (bSearchNewRoutes) {
				MapPanelBusPlan.routeAdapters[0] = null;
				MapPanelBusPlan.routeAdapters[1] = null;
			}

			// 下面的条件如何不满足，就需要查询线路
			if (routeAdapters[tabIdx] != null && !bSearchNewRoutes) {
				// The cached adapter may have been built by an earlier panel, so it is pointed at
				// this panel's handler before use.
				routeAdapters[tabIdx].setHandler(messageHandler);
				routeListView.setAdapter(routeAdapters[tabIdx]);
				routeListView.setScrollingCacheEnabled(false);

				state = false;
			} else if (AppState.startPoi!=null && AppState.endPoi!=null) {
				// The request carries type, place name, x and y for the start and then the end,
				// plus setting 14 or an empty string when that setting is absent.
				RequestParams requestParams = new RequestParams();
				requestParams.append(startPoint.m_iType).append(AppState.startPoi.name)
						.append(startPoint.x).append(startPoint.y)
						.append(endPoint.m_iType).append(AppState.endPoi.name)
						.append(endPoint.x).append(endPoint.y);
				if (app.getIntSettings().containsKey(14)) {
					requestParams.append(((Integer) app.getIntSettings().get(14)).intValue());
				}else {
					requestParams.append("");
				}
				NaviManager.getInstance().reportEvent(2000201, requestParams);
			}
			// 标记当前线路查询条件
			lastStartX = startPoint.x;
			lastStartY = startPoint.y;
			lastEndX = endPoint.x;
			lastEndY = endPoint.y;
		}

		return state;

    }

    /**
     * The start label prefers the AppState place and falls back to the controller's; the end is
     * the controller's, which the route screen and the bus tab ask the plans for.
     */
    public void refreshView() {
        if (AppState.startPoi != null ) {
            startTextView.setText(AppState.startPoi.name);
        } else {
            // Falls back to the controller's start place when AppState has none; the end label
            // always comes from the controller.
            startTextView.setText(NaviManager.getInstance().getMapController().getStartPoi().name);
        }

        endTextView.setText(NaviManager.getInstance().getMapController().getEndPoi().name);

        int tabIdx = 0;
        if (app.getIntSettings().containsKey(12)) {
            tabIdx = (Integer) app.getIntSettings().get(12);
        }
        setTab(tabIdx);
        applyAdapter();

        // 将起点传给地图控制器
        NaviManager.getInstance().getMapController().setStartFromPoi(AppState.startPoi);

        startPoint = NaviManager.getInstance().getMapController().getStartGemo();
        endPoint = NaviManager.getInstance().getMapController().getEndGemo();

        app.clearDestPoint();
        app.clearViaPoint();

    }

    /**
     * With no cached adapter for the current tab the list keeps whatever adapter it already had.
     */
    private void applyAdapter() {
        int tabIdx = 0;
        if (app.getIntSettings().containsKey(12)) {
            tabIdx = (Integer) app.getIntSettings().get(12);
        }
        if (routeAdapters[tabIdx] != null) {
            routeAdapters[tabIdx].setHandler(messageHandler);
            routeListView.setAdapter(routeAdapters[tabIdx]);
            routeListView.setScrollingCacheEnabled(false);
        }
    }

    /**
     * Builds the current tab's texts and adapter from AppState.eventBus.routeData.
     */
    public void buildRouteList(){
        // Does nothing without an eventBus. A point still null after asking the controller counts
        // as a change, so every tab's texts and adapters are cleared.
        if (AppState.eventBus != null ) {

            if ( startPoint == null) {
                startPoint = NaviManager.getInstance().getMapController().getStartGemo();
            }
            if ( endPoint == null) {
                endPoint = NaviManager.getInstance().getMapController().getEndGemo();
            }

            boolean bSearchNewRoutes = ((startPoint == null || endPoint == null)
                    || (lastStartX != startPoint.x || lastStartY != startPoint.y
                    || lastEndX != endPoint.x || lastEndY != endPoint.y));

            if (bSearchNewRoutes) {
                if ( routeSummariesA != null ) routeSummariesA.clear();
                if ( routeSummariesB != null ) routeSummariesB.clear();
                if ( routeDetailsA != null ) routeDetailsA.clear();
                if ( routeDetailsB != null ) routeDetailsB.clear();
                routeAdapters[0] = null;
                routeAdapters[1] = null;
            }

            // Only the current tab's route vector is replaced; the other tab's busRoutes entry is
            // left as it was, even after a point change.
            Vector<Vector<Object>> routes = AppState.eventBus.routeData;

            int tabIdx = 0;
            if (app.getIntSettings().containsKey(12)) {
                tabIdx = (Integer) app.getIntSettings().get(12);
            }
            // 存储结果
            switch (tabIdx) {
                case 0:
                    busRoutesA = routes;
                    routeSummariesA.clear();
                    routeDetailsA.clear();
                    break;
                case 1:
                    busRoutesB = routes;
                    routeSummariesB.clear();
                    routeDetailsB.clear();
                    break;
            }

            routeAdapters[tabIdx] = new BusPlanAdapter(NaviManager
                    .getInstance().getMapActivity(), messageHandler);
            // A null route list leaves the tab with a new, empty adapter and empty texts.
            if (routes != null) {
                String title = "";
                for (int i = 0; i < routes.size(); i++) {
                    Vector<Object> planList = routes.get(i);

                    StringBuilder retStrBuf = new StringBuilder();
                    StringBuilder summaryStrBuf = new StringBuilder();
                    Vector<RouteInfo> busIndexs = new Vector<RouteInfo>();
                    Vector<WalkSegment> walkIndexs = new Vector<WalkSegment>();
                    // Each plan mixes bus legs, walk legs and an optional String title; when a
                    // plan holds several Strings the last one wins.
                    for (int j = 0; j < planList.size(); j++) {
                        if (planList.get(j) instanceof RouteInfo) {
                            busIndexs.add((RouteInfo) planList.get(j));
                        } else if (planList.get(j) instanceof WalkSegment) {
                            walkIndexs.add((WalkSegment) planList.get(j));
                        } else if (planList.get(j) instanceof String) {
                            title = String.valueOf(planList.get(j));
                        }
                    }
                    // Two or more bus legs read as transfers, one fewer than the leg count; zero
                    // or one bus leg reads as direct.
                    if (busIndexs.size() >= 2) {
                        summaryStrBuf.append("换乘");
                        summaryStrBuf.append(busIndexs.size() - 1);
                        summaryStrBuf.append("次，途经");
                    } else {
                        summaryStrBuf.append("直达，途经");
                    }
                    int nBusStation = 0;
                    // Leg names are joined with "->" for the detail text, and the station counts
                    // come from each leg's getStatus.
                    for (int j = 0; j < busIndexs.size(); j++) {
						retStrBuf.append( busIndexs.get(j).getName() );
						if ( j != busIndexs.size()-1 )
							retStrBuf.append("->");
                        nBusStation += busIndexs.get(j).getStatus();
                    }
                    int nMetres = 0;
                    for (int j = 0; j < walkIndexs.size(); j++) {
                        nMetres += walkIndexs.get(j).length;
                    }
                    // For example, bus legs with getStatus 5 and 3 and walks of 200 and 150 metres
                    // give "换乘1次，途经8站，步行350米".
                    summaryStrBuf.append(nBusStation);
                    summaryStrBuf.append("站，步行");
                    summaryStrBuf.append(nMetres);
                    summaryStrBuf.append("米");

                    switch (tabIdx) {
                        case 0:
                            routeSummariesA.add(summaryStrBuf.toString());
                            routeDetailsA.add(retStrBuf.toString());
                            break;
                        case 1:
                            routeSummariesB.add(summaryStrBuf.toString());
                            routeDetailsB.add(retStrBuf.toString());
                            break;
                    }
                    String index = "" + (i + 1);

                    routeAdapters[tabIdx].addPlan(new BusPlanItem(title,
                            getResources().getDrawable(R.drawable.ui_left_img),
                            retStrBuf.toString(), summaryStrBuf.toString(),
                            getResources().getDrawable(
                                    R.drawable.arrow_normal), true, false,
                            true, true));
                    // The title is reset so a plan without its own String does not inherit the
                    // previous plan's title.
                    title = "";
                }
            }
        }
    }

    /**
     * Stays -1 until something sets it, which keeps saveSelection from writing a setting.
     */
    protected int selectedTab = -1;

    @SuppressLint("ResourceAsColor")
    private void setTab(int selectedIdx) {

    }

    class MapMessageHandler extends ActivityHandler {
        public MapMessageHandler(Activity m_oAct) {
            this.m_oAct = m_oAct;
        }

        @Override
        public boolean handleMsg(Message msg) {
            // Every message is reported as handled, including unknown codes, since the method
            // always returns true.
            switch (msg.what) {
                case 3841:
                    // Removing before showing makes the activity build dialog 3841 afresh instead
                    // of reusing the cached one.
                    m_oAct.removeDialog(3841);
                    m_oAct.showDialog(3841);
                    break;
                case 3845:
                    if (busSearch != null) {
                    }
                    // Results are ready: the list is rebuilt and shown before the waiting dialog
                    // 3841 is removed.
                    m_oAct.removeDialog(904);
                    // 建立路线列表
                    buildRouteList();
                    // 显示到Adapter上
                    applyAdapter();
                    app.clearDestPoint();
                    app.clearViaPoint();
                    m_oAct.removeDialog(3841);
                    break;
                case 3859:
                    m_oAct.removeDialog(3841);
                    // A String payload is shown as its own message; any other payload must be
                    // non-null with integer text, or parseInt throws.
                    if (msg.obj instanceof String) {
                        m_oAct.removeDialog(904);
                        CommonDialogs.createMessageDialog(m_oAct,
                                msg.obj.toString()).show();
                        return true;
                    } else {
                        int iRetCode = Integer.parseInt(msg.obj.toString());
                        switch (iRetCode) {
                            case 82: // 线路过长
                                m_oAct.removeDialog(904);
                                m_oAct.showDialog(906);
                                return true;
                            case 83: // 无结果
                                m_oAct.removeDialog(904);
                                m_oAct.showDialog(907);
                                return true;
                            case 84: // 输入错误
                                m_oAct.removeDialog(904);
                                m_oAct.showDialog(908);
                                return true;
                            case 3841:
                                m_oAct.removeDialog(904);
                                m_oAct.showDialog(904);
                                return true;
                            // Codes without a case fall through to the break and leave any open
                            // 904 dialog as it is.
                            default:
                        }
                    }

                    break;
                case 3870:
                    selectRoute(msg.arg1);
                    break;
                // Handled the same as the D-pad path; arg1 is the plan index.
                case 3871:
                    selectRoute(msg.arg1);
                    break;
            }
            return true;
        }
    }


    /**
     * Needs a non-null activity; only switches to visible when not already visible.
     */
    public void show4(Activity activity){
        if (activity != null && getVisibility() != View.VISIBLE) {
            this.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses INVISIBLE, so the panel keeps its space in the layout while hidden.
     */
    public void hide(Activity activity){
        if( activity != null && getVisibility() == View.VISIBLE ){
            this.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // The saved tab is re-applied before the superclass handles the new configuration.
        int tabIdx = 0;
        if (app.getIntSettings().containsKey(12)) {
            tabIdx = (Integer) app.getIntSettings().get(12);
        }
        setTab(tabIdx);
        super.onConfigurationChanged(newConfig);
    }

}
