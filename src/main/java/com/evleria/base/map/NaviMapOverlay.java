/*
 * Draws and clears what the navigation screens show on the map: planned routes, the guidance line
 * and car marker, bus, walking and history routes, start and end markers, search, typed and
 * parking POIs, waypoints, camera and hint markers. It also tears guidance down when guidance
 * stops or finishes. The map, the controller state and the guidance engine are all reached through
 * the NaviManager singleton. Drawn items are remembered as integer ids, where -1 or a null array
 * means none. Show methods call clear methods first so one display replaces another, and many
 * flows set or clear MapNaviState bits that later methods read back.
 */
package com.evleria.base.map;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.base.FeatureFlags;
import com.evleria.bus.BusSegment;
import com.evleria.dynamiclayer.ExtraInfo;
import com.evleria.integral.ThreadAddIntegralData;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.Point2;
import com.evleria.maplet.mapex.MapPoint;
import com.evleria.navi.VNInterface;
import com.evleria.navi.camera.CameraInterface;
import com.evleria.navi.dataprocessing.RectPoint;
import com.evleria.navi.newClass.LineInfo;
import com.evleria.navi.newClass.LinkParameters;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.navi.pub.NaviInfo;
import com.evleria.navi.pub.NaviRouteInfo;
import com.evleria.navi.routebook.AnnerInfo;
import com.evleria.navi.routebook.RouteBookInfo;
import com.evleria.navi.routebook.RouteBookSum;
import com.evleria.navi.routebook.RouteBookSumInfo;
import com.evleria.navi.walk.model.MapNaviPath;
import com.evleria.pubobj.PoiBase;
import com.evleria.pubobj.RouteInfo;
import com.evleria.pubobj.WalkSegment;
import com.evleria.specialtopic.layer.LayerItem;
import com.evleria.specialtopic.layer.TagItem;
import com.evleria.tools.MapScaleHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import unnamed.ActivityStack;
import unnamed.AppState;
import unnamed.CarMarker;
import unnamed.PointInfo;
import unnamed.WalkRouteManager;
import unnamed.WalkRouteResult;

/** 地图容器类 */
public class NaviMapOverlay 
{	
	public final static int TYPE_WALK = 1;
    public final static int TYPE_BUS = 2;
    public final static int TYPE_SUBWAY = 3;

    public final static int MODE_MAX = 3;
    public final static int MODE_COUNT = 3;
    
    /**
     * Resource ids for route markers. drawRouteMarkers and updateRouteIndex pass the same two
     * drawables, icon211 and icon212, as literals rather than through these constants.
     */
    public final static int startIconId = R.drawable.icon211;
    public final static int endIconId = R.drawable.icon212;
    
    public final static int startIconAltId = R.drawable.icon217;
    public final static int startIconBigId = R.drawable.icon211;
    public final static int endIconBigId = R.drawable.icon212;
    public final static int naviIconId = R.drawable.ui_navigate;
    public final static int poiIconId = R.drawable.ui_poi_icon;

    public final int walkIconId = R.drawable.icon211;
    public final int busIconId = R.drawable.icon212;
    public final int subwayIconId = R.drawable.icon_walk;
    public final int carIconId = R.drawable.icon_bus;
    public final int trafficIconId = R.drawable.icon_subway;

    /**
     * Travel-mode numbers. The int mode argument of drawRouteMarkers, updateRouteIndex and the
     * clear marker methods uses a separate numbering (0, 1, 2, 4) and does not read these fields.
     */
    public final int modeCar = 0;
    public final int modeBus = 1;
    public final int modeWalk = 2;
    public final int modeBike = 3;
    public final int modeTaxi = 4;

	/**
	 * Static, so the position marker id is shared by every instance, with -1 meaning no marker.
	 * showLocationMarker sets it, and clearLocationMarker and resetMarkerIds put it back to -1.
	 */
	private static int locationMarkerId = -1;
    /**
     * Static record of the PointInfo type last drawn by showTypedPois, -1 until the first draw.
     * showTypedPois compares against it so that a second request for the same type clears that
     * type's markers.
     */
    private static int selectedPoiType = -1;
    /**
     * Id of the line added by drawTrack. clearRouteLine removes that overlay whenever the field is
     * not -1.
     */
    private int trackOverlayId = -1;
    
    private int historyMarkerId = -1;
    /**
     * Two camera marker slots: index 0 holds the marker for types 1 and 2, index 1 the one for
     * type 3, and each is -1 when empty.
     */
    private int [] cameraMarkerIds = {-1,-1};
    /**
     * POI overlays keyed by the controller's group key. The search methods create the map on first
     * need, and clearPoiOverlays with all set makes it null again.
     */
    private HashMap<Integer, PoiMarkerOverlay> routeOverlays;
    /**
     * Start and end marker ids per mode slot: default for mode 0, plain for mode 1, Alt for mode 2
     * and Third for mode 4. Each is -1 while no marker exists, and placeMarker uses that to choose
     * between adding and moving.
     */
    private int defaultStartMarkerId = -1;
    private int defaultEndMarkerId = -1;
    private int startMarkerId = -1;
    private int endMarkerId = -1;
    private int startMarkerAltId = -1;
    private int endMarkerAltId = -1;
    private int startMarkerThirdId = -1;
    private int endMarkerThirdId = -1;
    private int flagMarkerId = -1;
    private int flagMarkerAltId = -1;
    /**
     * Last non-negative heading from the guidance info. It keeps the car arrow and the compass map
     * pointing the same way when the engine reports a negative angle, and addNaviLine resets it to
     * 0.
     */
    private int lastBearing = 0;
    
    PoiBase routeStartPoi = null;
    PoiBase routeEndPoi = null;

    private boolean drawingPending = false;
    private boolean routing = false;

    /**
     * Id retired by clearAnnotation, -1 when none.
     */
    private int annotationId = -1;
    /**
     * Id of the single guidance line from addNaviLine. updateNaviLine advances progress on it and
     * resetNavi removes it.
     */
    private int naviLineId = -1;
    /**
     * One id per candidate route drawn by showRoutes, indexed by route number; null when none are
     * shown.
     */
    private int[] routeLineIds = null;
    /**
     * Marker ids for bus and walk segments from showBusRoute, sized at twice the segment count
     * plus two. walkLineIds and busLineIds hold the matching line ids.
     */
    private int[] stationMarkerIds = null;
    private int[] busLineIds = null;
    private int[] walkLineIds = null;

    /**
     * Numbered stop markers of a history route from showHistoryRoute, indexed by stop.
     */
    private int[] poiMarkerIds = null;
    /**
     * Waypoint marker ids for the primary and secondary lists. The constructor gives each array
     * one slot, which matches the waypoint loops that only visit index 0.
     */
    private int[] poiStartIds = null;
    private int[] poiEndIds = null;
    
    private int trackMarkerId = -1;
    private int naviIconOverlayId = -1;
    /**
     * Track line id of the history route drawn by showHistoryRoute and removed by
     * clearHistoryRoute.
     */
    private int busPathId = -1;
    /**
     * Track line id drawn by showPlannedPath, showWalkPath or showWalkPathAndZoom. clearWalkPath
     * removes it and resets it to -1.
     */
    private int walkPathId = -1;
    
    /**
     * Car marker shown during guidance. updateCarPosition creates it on first need, and
     * clearLocationMarker drops it so the next update builds a fresh one.
     */
    private CarMarker arrowOverlay = null;
    private boolean arrowVisible = false;

    private int selectedIndex = -1;

    /**
     * Colours for route lines. colorBlue and colorBlueDark are passed with the widths 13 and 2 to
     * the track lines of bus, history and walking routes, and colorBlue also goes to the guidance
     * line.
     */
    int colorLight = Color.argb(255, 158, 172, 182);
    int colorDark = Color.argb(255, 111, 126, 137);
    int colorBlue = Color.argb(255, 72, 188, 255);
    int colorBlueDark = Color.argb(255, 37, 152, 218);
    
    /**
     * First bind position seen by updateNaviLine. It is assigned only while still null, and a
     * later bind position equal to it ends the update early.
     */
    GemoPoint lastBindPoint = null;

    /**
     * Route info last fetched by focusOnNaviTarget.
     */
    private NaviRouteInfo naviRouteInfo = null;
    private final short zeroShort = 0;
    /**
     * Shared polyline overlay. drawRouteLine creates it on first use and appends to it;
     * removeRouteLineOverlay and clearBusRoute take it off the map.
     */
    private PolylineOverlay routeLineOverlay = null;
    /**
     * Timer for the delayed wake-lock release that exitNavi schedules; null when none is pending.
     */
    private Timer cancelTimer = null;

    /**
     * Ids of the route-book annotation markers from showRouteAnnotations.
     */
    int[] layerMarkerIds = null;
    /**
     * Guard set while drawTrack builds a line. A call that arrives while it is true returns
     * without drawing.
     */
    public boolean waypointsBusy = false;
    /**
     * Last guidance id seen by updateCarPosition. A new id resets the controller's zoom-handled
     * flag so the automatic zoom can fire again.
     */
    private int lastNaviId = -1;
    BusSegment[] busStations = null;
    String routeText = null;
    
    /**
     * Ids from showLayerPois, one per POI in the list.
     */
    private int[] poiLayerIds = null;
    /**
     * Waypoint badge ids from showWaypoints, which clearWaypoints sets to -1 before dropping the
     * array. hintIds and stopCarIds hold the hint and parking marker ids.
     */
    int [] waypointIds = null;
    int [] hintIds = null;
    int [] stopCarIds = null;
    
	public NaviMapOverlay()
	{	
		NaviManager.getInstance().getMapController();
		// Each waypoint id array gets a single slot. Entries start at 0, and drawWaypoint fills
		// slot 0 with a real id.
		poiStartIds = new int[1];
		NaviManager.getInstance().getMapController();
		poiEndIds = new int[1];
	}

    /**
     * Appends a white two-point segment from start to end to the shared polyline overlay. With
     * start (10,20) and end (30,40), the arrays become x [10,30] and y [20,40]. Lines accumulate
     * on the overlay until removeRouteLineOverlay or clearBusRoute drops it.
     */
    public void drawRouteLine(GemoPoint start, GemoPoint end) {
        HelloMap async = NaviManager.getInstance().getMap();
        int[] endX = new int[2];
        int[] endY = new int[2];

        // Null points draw nothing and also leave trackMarkerId as it is.
        if (start == null || end == null) {
            return;
        }

        // All four coordinates must be positive. If any of them is zero or negative, the method
        // removes the track marker instead and resets its id to -1.
        if (end.x > 0 && end.y > 0 && start.x > 0 && start.y > 0) {

            endX[0] = start.x;
            endY[0] = start.y;
            endX[1] = end.x;
            endY[1] = end.y;
            // The overlay is created and registered with the map only once, and later calls reuse
            // it.
            if (routeLineOverlay == null) {
                routeLineOverlay = new PolylineOverlay(
                        NaviManager.getInstance().getContext(), 1);
                async.getOverlays().add(routeLineOverlay);

            }

            routeLineOverlay.addLine(endX, endY, 4, Color.WHITE, true);
        } else {
            async.removeOverlay(trackMarkerId);
            trackMarkerId = -1;
        }
    }
	
	//显示地图标注，航点等信息
	public void showRouteAnnotations()
	{
		// Draws one icon marker per route-book annotation. Old annotation markers are retired
		// first. Books, their entries and each entry's annotations are then walked in order, with
		// one running counter filling layerMarkerIds, so m_AnnerNum must be at least the total
		// number of annotations across all books. Types 0, 1 and 2 get ui_navi_icon_server,
		// ui_navi_icon_carstop and ui_navi_icon_marey.
		VNInterface vnInterface = NaviManager.getInstance().getNaviInterface();

		RouteBookInfo bookInfo = vnInterface.VNIntefaceGetRouteBook();
		// Without a route book, nothing is cleared or drawn.
		if (bookInfo == null)
		{
			return;
		}
		this.clearRouteAnnotations();

		// Sized from the book's declared annotation count, not from the lists walked below.
		layerMarkerIds = new int[bookInfo.m_AnnerNum];

		List<GemoPoint> naviLine = NaviManager.getInstance().getNaviInterface()
				.VNInterfaceGetNaviLine();
		// 地图图层地标标号
		int marker_id = 0;
		for (int i = 0; i < bookInfo.m_RouteBookNum; i++)
		{
			RouteBookSum sum = bookInfo.m_RouteBookSum.get(i);

			if (sum != null && sum.m_RouteBookInfo != null)
			{
				for (int j = 0; j < sum.m_RouteBookInfo.size(); j++)
				{
					RouteBookSumInfo sumInfo = sum.m_RouteBookInfo.get(j);
					if (sumInfo == null || sumInfo.m_AnnerInfo == null)
						continue;

					// The loop bound is the entry's m_iAnnerNum, so its m_AnnerInfo list must hold
					// at least that many items.
					for (int k = 0; k < sumInfo.m_iAnnerNum; k++)
					{
						AnnerInfo annerInfo = sumInfo.m_AnnerInfo.get(k);
						Drawable icon = null;

						// 地图注解显示对应的图标
						switch (annerInfo.m_iType)
						{
						case 0:
							icon = NaviManager.getInstance().getContext()
									.getResources().getDrawable(
											R.drawable.ui_navi_icon_server);
							break;
						case 1:
							icon = NaviManager.getInstance().getContext()
									.getResources().getDrawable(
											R.drawable.ui_navi_icon_carstop);

							break;
						case 2:
							icon = NaviManager.getInstance().getContext()
									.getResources().getDrawable(
											R.drawable.ui_navi_icon_marey);
							break;

						default:
							break;
						}
						// The bounds put the icon's bottom centre on the point: a 40 by 60 icon
						// gets (-20, -60, 20, 0).
						icon.setBounds(-icon.getIntrinsicWidth() / 2, -icon
								.getIntrinsicHeight(), icon.getIntrinsicWidth() / 2,
								0);

						// The position is read from the guidance line by the annotation's point
						// index, so that index must lie inside the line list.
						layerMarkerIds[marker_id] = NaviManager.getInstance().getMap().addIconMarker(
								naviLine.get(annerInfo.m_iPointID).x,
								naviLine.get(annerInfo.m_iPointID).y, "", icon,
								0.0F, -1, -1);
						marker_id++;

					}

				}
			}

			// 刷新layers
			NaviManager.getInstance().getMap().refresh();

		}
	}
	
	//取消地图标注，地图标注包括航点、提醒、测速等信息
	public void clearRouteAnnotations()
	{
		// Nothing has been drawn while the array is null. Each stored id goes to setLayerMode, the
		// call this class uses to retire markers, and a single refresh follows.
		if (layerMarkerIds==null)
		{
			return;
		}

		HelloMap mapView = NaviManager.getInstance().getMap();
		for (int i = 0; i < layerMarkerIds.length; i++)
		{
			mapView.setLayerMode(layerMarkerIds[i]);
		}
		mapView.refresh();
	}
	
	//显示线路规划结果
	public boolean showRoutes()
	{

		// Shows every candidate route from the engine so one can be chosen. Walking, typed POI,
		// history, bus and guidance displays and the mode 0 markers are cleared first, the search
		// overlays are hidden and parking is redrawn. It then draws the mode 1 start and end
		// markers, the primary waypoint, and one route line plus one name badge per route. Finally
		// it selects the engine's current route and returns true once drawing is done.
		NaviManager.getInstance().getMap();
		VNInterface vnInterface = NaviManager.getInstance().getNaviInterface();

		clearWalkPath();
		clearTypedPois();
		clearHistoryRoute();
		clearBusRoute();
		clearNaviLayers();
		resetNavi();
		clearStartMarker(0);
		clearEndMarker(0);
		hideAllPoiOverlays();
		// Clears the 0x200 and 0x20000 bits, under which focusOnNaviTarget works on bus segments
		// and history stops, so focusing now uses only the route branch.
		MapNaviState.clearState(512L);
		MapNaviState.clearState(131072L);
		showStopCars();

		// 绘制地图标注
		if (NaviManager.getInstance().getMapController()
				.isLastRouteStep())
		{
			// On the last route step the start and end come from getStartPoi/getEndPoi.
			// Otherwise the start marker goes on the alternate end and the end marker on the
			// alternate start. Mode 1 slots are used here, while addNaviLine uses mode 0.
			this.drawRouteMarkers(NaviManager.getInstance().getMapController()
					.getStartPoi(), 1);
			this.updateRouteIndex(NaviManager.getInstance().getMapController()
					.getEndPoi(), 1);
		}
		else
		{
			this
					.drawRouteMarkers(NaviManager.getInstance()
							.getMapController().getAltEndPoi(),
							1);
			this.updateRouteIndex(NaviManager.getInstance()
					.getMapController().getAltStartPoi(),
					1);
		}
		// Draws the primary list's waypoint marker, whose id is kept in poiStartIds.
		this.drawPoiMarkers(true);

		// 获取地图上线路的长度
		int size = NaviManager.getInstance().getNaviInterface().VNInterfaceGetDataSize();
		// 设置线路Id缓冲区
		routeLineIds = new int[size];

		// Multi-route mode is switched on here and switched off again by addNaviLine,
		// showBusRoute, showHistoryRoute and the walking views.
		NaviManager.getInstance().getMap().setMultiRouteMode(true);

		// 获取线路信息
		for (int i = 0; i < size; ++i)
		{
			LineInfo lineInfo = vnInterface.VNInterfaceGetLineInfo(i);
			List<GemoPoint> naviLineInfo = vnInterface
					.VNInterfaceGetNaviLine(i);
			List<LinkParameters> naviParams = vnInterface
					.VNInterfaceGetNaviLineParameters(i);

			// A route with missing info, geometry or link parameters is skipped, and its
			// routeLineIds slot keeps the array default 0.
			if (lineInfo == null || naviLineInfo == null || naviLineInfo.size() == 0 || naviParams == null || naviParams.size() == 0)
			{
				continue;
			}
			int geoSize = naviLineInfo.size();
			int paramsSize = naviParams.size();

			int[] lineX = new int[geoSize];
			int[] lineY = new int[geoSize];
			int[] linkEnd = new int[paramsSize];// 链的结束点ID
			int[] tmcCode = new int[paramsSize];// TMC编码
			int[] routeFlag = new int[paramsSize];

			for (int j = 0; j < geoSize; ++j)
			{
				lineX[j] = naviLineInfo.get(j).x;
				lineY[j] = naviLineInfo.get(j).y;
			}

			for (int j = 0; j < paramsSize; ++j)
			{
				LinkParameters param = naviParams.get(j);
				// The last link's end index is lowered by one, the same step addNaviLine takes: a
				// final m_iEnd of 120 becomes 119, while earlier ends pass unchanged.
				if (j == paramsSize - 1)
				{

					linkEnd[j] = param.m_iEnd-1;
				}
				else
				{

					linkEnd[j] = param.m_iEnd;
				}
				tmcCode[j] = param.m_iTmcCode;
				routeFlag[j] = param.m_iLocal;
			}

			// A one-item array holding -1 is passed in the place where addNaviLine passes the
			// engine's arrow ids.
			int[] line_id = new int[1];
			line_id[0] = -1;

			// Each line is added with route number i, colour and width 0, and a final true, unlike
			// the guidance line in addNaviLine. A zeroed short array supplies one colour entry per
			// point.
			routeLineIds[i] = NaviManager.getInstance().getMap()
					.addRouteLine(lineX, lineY, new short[naviLineInfo.size()],
							0, 0, linkEnd, tmcCode, routeFlag, line_id, i,
							true);
			TextBadgeDrawable routeIconDrawable = null;
			// The engine's current route gets a badge with white text on ui_route_poi; the others
			// get grey text (104,112,120) on ui_route_poi_p.
			if (i == NaviManager.getInstance().getNaviInterface().VNInterfaceGetRouteIndex())
			{
				routeIconDrawable = new TextBadgeDrawable(NaviManager
						.getInstance().getMapActivity(), lineInfo.m_uPathName,
						R.drawable.ui_route_poi, Color.WHITE);
			}
			else
			{
				routeIconDrawable = new TextBadgeDrawable(NaviManager
						.getInstance().getMapActivity(), lineInfo.m_uPathName,
						R.drawable.ui_route_poi_p, Color.rgb(104, 112, 120));
			}

			// The badge is attached by route number, the same number passed to addRouteLine.
			NaviManager.getInstance().getMap().addDrawable(
					i, routeIconDrawable, 0);

		}
		// The selection follows the engine's route index, so the badge colours and the selected
		// line agree.
		NaviManager.getInstance().getMap().selectRoute(NaviManager.getInstance().getNaviInterface()
				.VNInterfaceGetRouteIndex());
		return true;
	}
	
    public void clearRouteLine() {

        // Removes the drawTrack line when one was added. The id field keeps its value, and the map
        // is refreshed in every case.
        if (trackOverlayId != -1) {
            NaviManager.getInstance().getMap().removeOverlay(trackOverlayId);
        }
        NaviManager.getInstance().getMap().refresh();
    }

    /**
     * Replaces the track line with the given points and fits the map to their bounding box. Points
     * are copied from the start until the first null or zero coordinate. So (10,20), (30,5), null,
     * (40,40) give a two-point line with x from 10 to 30 and y from 5 to 20, and the fourth point
     * is ignored.
     */
    public void drawTrack(GemoPoint[] points) {
        int miny = 999999999;
        // The old line goes first, so even a null or refused call leaves no track on the map.
        clearRouteLine();
        // waypointsBusy refuses a nested or concurrent call while a line is being built.
        if (points == null || this.waypointsBusy) {
            return;
        }
        this.waypointsBusy = true;

        int[] endX = new int[points.length];
        int[] endY = new int[points.length];
        short[] color = new short[points.length];
        if (endX == null || endY == null) {
            this.waypointsBusy = false;
            return;
        }
        // The max bounds start at 0 and the min bounds at 999999999, so any positive coordinate
        // replaces them. If the first point is already invalid, ii stays 0 and the rect keeps
        // these start values.
        int minx = 999999999, maxx = 0, maxy = 0, ii = 0;

        for (ii = 0; ii < points.length; ++ii) {
            if (points[ii] == null || points[ii].x == 0 || points[ii].y == 0) {
                break;
            }
            endX[ii] = points[ii].x;
            endY[ii] = points[ii].y;

            if (endX[ii] > maxx) {
                maxx = endX[ii];
            }
            if (endY[ii] > maxy) {
                maxy = endY[ii];
            }

            if (endX[ii] < minx) {
                minx = endX[ii];
            }
            if (endY[ii] < miny) {
                miny = endY[ii];
            }
        }
        // 设置地图的范围
        RectPoint rectPoint = new RectPoint();
        rectPoint.m_RectMaxLat = maxy;
        rectPoint.m_RectMaxLon = maxx;
        rectPoint.m_RectMinLat = miny;
        rectPoint.m_RectMinLon = minx;

        /*-----------------------make the points size equal------------------*/
        int[] endx = new int[ii];
        // Only the ii valid points are copied, so every array passed to the map has the same
        // length.
        int[] endy = new int[ii];
        // Per-point colours stay at zero.
        short[] colour = new short[ii];
        System.arraycopy(endX, 0, endx, 0, ii);
        System.arraycopy(endY, 0, endy, 0, ii);
        trackOverlayId = NaviManager.getInstance().getMap().addTrackLine(endx, endy, colour, "",
                Color.argb(255, 210, 240, 255), 13, Color.argb(255, 101, 167,
                206), 2, 0, 0, false);

        // MapScaleHelper receives the bounding rect built above.
        MapScaleHelper.getInstance().init(NaviManager.getInstance().getMapActivity(), rectPoint);

        this.waypointsBusy = false;
    }
	
	//移动到正在为用户导航的位置
	public void focusOnNaviTarget()
	{
		// Centres the map on the item the current display is about. Three MapNaviState bits are
		// tested in turn: 0x20 for the guidance route, 0x200 for bus segments and 0x20000 for
		// history stops. More than one branch can run in one call, unless the bus branch returns
		// early. Each branch that moves the map sends panel message 9.
		if ((MapNaviState.getState() & 0x20L) > 0L)
		{
			// The route cursor indexes the engine's route segments, and the map centres on that
			// segment's end point. A cursor at or beyond the array length leaves the map where it
			// is.
			int i = NaviManager.getInstance().getMapController()
					.getRouteCursor();
			NaviManager.getInstance().getMap();
			// The result is also kept in naviRouteInfo.
			naviRouteInfo = NaviManager.getInstance().getNaviInterface()
					.VNInterfaceGetNaviRouteInfo();
			NaviRouteInfo rInfo = NaviManager.getInstance().getNaviInterface()
					.VNInterfaceGetNaviRouteInfo();
			if (rInfo == null || rInfo.m_pNaviRoute == null)
			{
				return;
			}
			if (i < rInfo.m_pNaviRoute.length)
			{
				NaviManager.getInstance().getMap().setCenter(rInfo.m_pNaviRoute[i].m_corEndPoint.x,
								rInfo.m_pNaviRoute[i].m_corEndPoint.y);
				NaviManager.getInstance().getMap().postInvalidate();
				NaviManager.getInstance().getMapActivity().sendPanelMessage(9);
			}
		}

		if ((MapNaviState.getState() & 0x200L) > 0L)
		{
			// k is the selected bus segment. Both segments and k must be valid, because
			// segments[k] is read without a range check.
			BusSegment[] segments = NaviManager.getInstance()
					.getMapController().getBusLines();
			int k = NaviManager.getInstance().getMapController()
					.getSelectionK();
			Vector<Object> temp = NaviManager.getInstance().getMapController()
					.getRouteStackCopy();
			// Looks through the route stack for the RouteInfo or WalkSegment whose start exactly
			// equals the segment's position. That part is drawn with drawTrack and the method
			// returns, which also skips the history branch below.
			for (int i = 0; i < temp.size(); i++)
			{
				if (temp.get(i) instanceof RouteInfo)
				{
					RouteInfo r = (RouteInfo) temp.get(i);
					if (segments[k] != null
							&& segments[k].posX == r.getStartPoint().x
							&& segments[k].posY == r.getStartPoint().y)
					{
						Vector<GemoPoint> points = r.getPoints();
						if (points != null)
						{
							GemoPoint[] pts = new GemoPoint[points.size()];
							for (int j = 0; j < pts.length; j++)
							{
								pts[j] = points.get(j);
							}

							drawTrack(pts);
							NaviManager.getInstance().getMapActivity().sendPanelMessage(9);
							return;
						}
					}
				}
				else if (temp.get(i) instanceof WalkSegment)
				{
					WalkSegment s = (WalkSegment) temp.get(i);

					if (segments[k] != null
							&& segments[k].posX == s.start.x
							&& segments[k].posY == s.start.y)
					{
						Vector<GemoPoint> points = s.points;
						if (points != null)
						{
							GemoPoint[] pts = new GemoPoint[points.size()];
							for (int j = 0; j < pts.length; j++)
							{
								pts[j] = points.get(j);
							}
							drawTrack(pts);
							NaviManager.getInstance().getMapActivity().sendPanelMessage(9);
							return;
						}
					}
				}
			}

			// When no part matches, the track is cleared and the map centres on the segment at
			// zoom 1.
			clearRouteLine();
			NaviManager.getInstance().getMap().setZoom(1);
			NaviManager.getInstance().getMap().setCenter(segments[k].posX,
							segments[k].posY);
			NaviManager.getInstance().getMapActivity().sendPanelMessage(9);
			NaviManager.getInstance().getMap().postInvalidate();

		}

		
		if ((MapNaviState.getState() & 0x20000L) > 0L)
		{
			// History focus: within the route at the controller's route index, the stop at the
			// selected POI index is centred through the map controller.
			RouteInfo info = AppState.historyList.get(NaviManager.getInstance().getMapController()
					.getRouteIndex());
			if (info != null)
			{
				PoiBase poiStop = (PoiBase) info.getStops().get(NaviManager.getInstance().getMapController()
						.getSelectedPoiIndex());
				Point2 pt = new Point2(poiStop.x, poiStop.y);
				NaviManager.getInstance().getMap().getController().setCenterGeo(pt);
				NaviManager.getInstance().getMapActivity().sendPanelMessage(9);

			}
		}
	}
	
	//钉子等其它图层
	public void clearNaviLayers()
	{
		// Removes the planning layers: the slot 0 waypoint markers of both lists (the list entries
		// stay), parking and typed POI markers, and every showRoutes line with an id of 0 or more.
		// It then removes the mode 1 start and end markers and the drawTrack line, and refreshes
		// the map.
		int i = 0;
		removeFirstWaypoint(true);
		removeFirstWaypoint(false);
		clearStopCars();
		clearTypedPois();
		if (routeLineIds != null)
		{
			for (; i < routeLineIds.length; i++)
			{
				if (routeLineIds[i] >= 0)
				{
					NaviManager.getInstance().getMap().removeOverlay(routeLineIds[i]);
				}
			}
			routeLineIds = null;
		}

		this.clearStartMarker(1);
		this.clearEndMarker(1);

		this.clearRouteLine();
		NaviManager.getInstance().getMap().refresh();
	}

    /**
     * Accepts any index.
     */
    public boolean checkRoute(int index) {
        return true;
    }

    /**
     * Draws the single guidance line for the route the engine follows and returns true only when
     * it was added. On success it first runs clearMap, which also removes the previous guidance
     * line through resetNavi. It then redraws parking, the mode 0 start and end markers and the
     * secondary waypoint before adding the line.
     */
    public boolean addNaviLine() {
        boolean added = false;
        // A new line starts with heading 0 until updateCarPosition reads a non-negative angle.
        lastBearing = 0;
        NaviManager.getInstance().getMap();
        FeatureFlags.isNaviLineWorking();
        VNInterface vni = NaviManager.getInstance().getNaviInterface();
        List<GemoPoint> line = vni.VNInterfaceGetNaviLine();
        List<LinkParameters> params = vni.VNInterfaceGetNaviLineParameters();
        // Missing link parameters only write a log line; nothing is cleared or drawn.
        if (params == null) {
            NaviManager.getInstance().writeNavitoLog("MapAddons toMath AddNaviLine PLinkParameters Is Null");
        } else {
            vni.VNInterfaceGetBindPos();
            int pointNum = vni.VNInterfaceGetPointNum();
            int paramsSize = params.size();
            // The engine's point count must be non-zero and the line non-empty. Otherwise a log
            // line is written and false is returned.
            if (line != null && line.size() != 0 && pointNum != 0) {
                clearMap();
                showStopCars();
                // On the last route step the markers use getStartPoi and getEndPoi. Otherwise the
                // alternate end goes in the start slot and the alternate start in the end slot, as
                // in showRoutes but in the mode 0 slots.
                if (NaviManager.getInstance().getMapController().isLastRouteStep()) {
                    drawRouteMarkers(NaviManager.getInstance().getMapController().getStartPoi(), 0);
                    updateRouteIndex(NaviManager.getInstance().getMapController().getEndPoi(), 0);
                } else {
                    drawRouteMarkers(NaviManager.getInstance().getMapController().getAltEndPoi(), 0);
                    updateRouteIndex(NaviManager.getInstance().getMapController().getAltStartPoi(), 0);
                }
                drawPoiMarkers(false);
                // Single-route mode; showRoutes switches multi-route mode on.
                NaviManager.getInstance().getMap().setMultiRouteMode(false);
                // The coordinate arrays are sized by the engine's point count and filled from the
                // line list. The list must therefore hold at least that many points, or get throws
                // IndexOutOfBoundsException.
                int[] lineX = new int[pointNum];
                int[] lineY = new int[pointNum];
                int[] unused = new int[pointNum];
                int[] linkEnd = new int[paramsSize];
                int[] tmcCode = new int[paramsSize];
                int[] routeFlag = new int[paramsSize];
                // The engine's arrow ids go to the map together with the line, and updateNaviLine
                // sends a fresh set on every progress update.
                int[] arrowIds = NaviManager.getInstance().getNaviInterface().VNInterfaceGetArrowID();
                for (int i = 0; i < paramsSize; i++) {
                    LinkParameters param = params.get(i);
                    tmcCode[i] = param.m_iTmcCode;
                    routeFlag[i] = param.m_iLocal;
                    // The same last-link adjustment as in showRoutes: only the final end index is
                    // lowered by one.
                    if (i == paramsSize - 1) {
                        linkEnd[i] = param.m_iEnd - 1;
                    } else {
                        linkEnd[i] = param.m_iEnd;
                    }
                }
                for (int i = 0; i < pointNum; i++) {
                    lineX[i] = line.get(i).x;
                    lineY[i] = line.get(i).y;
                }
                short[] colors = new short[line.size()];
                // Drawn in colorBlue at width 13. The returned id is the one updateNaviLine and
                // resetNavi use.
                naviLineId = NaviManager.getInstance().getMap()
                        .addRouteLine(lineX, lineY, colors, colorBlue, 13, linkEnd, tmcCode, routeFlag, arrowIds, 0, false);
                added = true;
            } else {
                NaviManager.getInstance()
                        .writeNavitoLog("MapAddons toMath AddNaviLine pMapCoordinate Is Null or nLength = " + pointNum);
            }
        }
        return added;
    }

    /**
     * Moves guidance progress along the line drawn by addNaviLine and reports whether the line is
     * in a usable state. It returns false when the line feature is off, the bind position is
     * missing, the engine's line is empty, the controller lacks a start or end point, or any
     * exception is thrown; each of these cases writes log lines. Index 0 redraws the whole line
     * with addNaviLine and reports true whatever that call returns.
     */
    public boolean updateNaviLine(int nextPointIndex) {
        boolean updated;
        try {
            if (!FeatureFlags.isNaviLineWorking()) {
                NaviManager.getInstance().writeNavitoLog("MapAddons toMath UpdateNaviLine IsFunctionWork_NaviLine Is False ");
                NaviManager.getInstance().writeNavitoLog(" UpdateNaviLine IsFunctionWork_NaviLine = false");
                updated = false;
            } else if (nextPointIndex == 0) {
                NaviManager.getInstance().writeNavitoLog("MapAddons toMath UpdateNaviLine nextPointIndex Is 0 ");
                NaviManager.getInstance().writeNavitoLog(" UpdateNaviLine nextPointIndex = 0");
                addNaviLine();
                updated = true;
            } else {
                NaviManager.getInstance().getMap();
                VNInterface vni = NaviManager.getInstance().getNaviInterface();
                List<GemoPoint> line = vni.VNInterfaceGetNaviLine();
                GemoPoint bindPos = vni.VNInterfaceGetBindPos();
                if (bindPos == null) {
                    NaviManager.getInstance().writeNavitoLog("MapAddons toMath UpdateNaviLine bindCoordinate Is NULL ");
                    NaviManager.getInstance().writeNavitoLog(" UpdateNaviLine bindCoordinate = NULL");
                    updated = false;
                } else if (lastBindPoint != null && bindPos.x == lastBindPoint.x && bindPos.y == lastBindPoint.y) {
                    NaviManager.getInstance()
                            .writeNavitoLog("MapAddons toMath UpdateNaviLine BindPrePoint != NULL && bindCoordinate.x == nBindPrePoint.x && bindCoordinate.y == nBindPrePoint.y ");
                    NaviManager.getInstance()
                            .writeNavitoLog(" UpdateNaviLine nBindPrePoint != NULL && bindCoordinate.x == nBindPrePoint.x && bindCoordinate.y == nBindPrePoint.y");
                    updated = true;
                } else {
                    if (lastBindPoint == null) {
                        lastBindPoint = new GemoPoint(bindPos.x, bindPos.y);
                    }
                    int pointNum = vni.VNInterfaceGetPointNum();
                    if (line != null && line.size() != 0 && pointNum != 0) {
                        // Progress needs both the start and the end point of the route in the
                        // controller.
                        if (NaviManager.getInstance().getMapController().getStartGemo() != null
                                && NaviManager.getInstance().getMapController().getEndGemo() != null) {
                            int[] arrowIds = NaviManager.getInstance().getNaviInterface().VNInterfaceGetArrowID();
                            int bindIndex = vni.VNInterfaceGetBindPoint();
                            // Update mode 1 is set on the map before each progress call.
                            NaviManager.getInstance().getMap().setUpdateMode(1);
                            // Passes the bind point index, the bind position and the current arrow
                            // ids for the line id from addNaviLine.
                            NaviManager.getInstance().getMap()
                                    .updateRouteProgress(naviLineId, bindIndex, bindPos.x, bindPos.y, arrowIds);
                            updated = true;
                        } else {
                            NaviManager.getInstance()
                                    .writeNavitoLog("MapAddons toMath UpdateNaviLine null == MainInfo.GetInstance().GetMapData().GetStartPoint() || null == MainInfo.GetInstance().GetMapData().GetEndPoint() ");
                            NaviManager.getInstance()
                                    .writeNavitoLog(" UpdateNaviLine  null == MainInfo.GetInstance().GetMapData().GetStartPoint() || null == MainInfo.GetInstance().GetMapData().GetEndPoint() ");
                            updated = false;
                        }
                    } else {
                        NaviManager.getInstance()
                                .writeNavitoLog("MapAddons toMath UpdateNaviLine null == pMapCoordinate || 0 == pMapCoordinate.length || 0 == nLength ");
                        NaviManager.getInstance()
                                .writeNavitoLog(" UpdateNaviLine null == pMapCoordinate || 0 == pMapCoordinate.length || 0 == nLength");
                        updated = false;
                    }
                }
            }
        } catch (Exception e) {
            Log.d("devlog", " UTF ");
            NaviManager.getInstance().writeNavitoLog("MapAddons toMath UpdateNaviLine Exception = " + e.getMessage());
            NaviManager.getInstance().writeNavitoLog(" UpdateNaviLine Exception = null");
            e.printStackTrace();
            // Any exception makes the method report false after its message is logged.
            updated = false;
        }
        return updated;
    }

    public void removeRouteLineOverlay() {
        // Takes the shared polyline overlay out of the map's overlay list and forgets it, so the
        // next drawRouteLine creates a new one. The map is invalidated even when there was no
        // overlay.
        if (routeLineOverlay != null) {
            NaviManager.getInstance().getMap().getOverlays().remove(routeLineOverlay);
        }
        routeLineOverlay = null;
        NaviManager.getInstance().getMap().postInvalidate();
    }

    public void clearNaviIcon() {
        if (naviIconOverlayId != -1) {
            NaviManager.getInstance().getMap().removeOverlay(naviIconOverlayId);
            naviIconOverlayId = -1;
        }
    }

    public void clearLocationMarker() {
        // Retires the position marker and hides the car arrow with scale 1.0. The arrow object is
        // then dropped, so updateCarPosition must build a new one. The static id is reset in any
        // case.
        if (-1 != locationMarkerId) {
            NaviManager.getInstance().getMap().setLayerMode(locationMarkerId);
        }
        if (arrowOverlay != null) {
            NaviManager.getInstance().getMap();
            arrowOverlay.setCarVisibility(false, 1.0F);
            arrowOverlay = null;
        }
        locationMarkerId = -1;
    }

    private void showLocationMarker(GemoPoint point) {
        // Draws the position marker only for a non-null point whose coordinates are neither -1 nor
        // 0. The previous position marker and the car arrow are cleared first.
        if (point != null && -1 != point.x && -1 != point.y && point.x != 0 && point.y != 0) {
            clearLocationMarker();
            Drawable drawable = NaviManager.getInstance().getContext().getResources()
                    .getDrawable(R.drawable.ui_navi_routeout_bmp);
            // Unlike the bottom-anchored markers elsewhere, these bounds centre the icon on the
            // point: a 32 by 32 icon gets (-16, -16, 16, 16).
            drawable.setBounds(-drawable.getIntrinsicWidth() / 2, -drawable.getIntrinsicHeight() / 2,
                    drawable.getIntrinsicWidth() / 2, drawable.getIntrinsicHeight() / 2);
            // The label is a fixed string, and the id goes to the static field shared by all
            // instances.
            locationMarkerId = NaviManager.getInstance().getMap()
                    .addIconMarker(point.x, point.y, "\u6211\u7684\u4f4d\u7f6e", drawable, 0.0F, -1, -1);
            NaviManager.getInstance().getMap().postInvalidate();
        }
    }

    /**
     * Moves the vehicle marker and, when GPS follow is on, pans, zooms and rotates the map to keep
     * the vehicle at a fixed screen spot. In guidance mode the car arrow is placed at the
     * controller's guidance position; otherwise the plain position marker is placed at the anchor
     * point. zoomAllowed only gates zoom changes, and panning happens regardless. The map is
     * refreshed at the end unless an early return was taken.
     */
    public void updateCarPosition(boolean isNavi, boolean zoomAllowed) {
        HelloMap map = NaviManager.getInstance().getMap();
        NaviInfo info = NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviInfo();
        GemoPoint point;
        if (isNavi) {
            point = NaviManager.getInstance().getMapController().getNaviPosition();
            // An invalid guidance position changes nothing, including follow mode, apart from
            // writing a log line.
            if (point == null || -1 == point.x || -1 == point.y || point.x == 0 || point.y == 0) {
                NaviManager.getInstance().writeNavitoLog(" Update Cur Point 1");
                return;
            }
            // The plain position marker is retired while guidance draws the arrow instead.
            if (-1 != locationMarkerId) {
                NaviManager.getInstance().getMap().setLayerMode(locationMarkerId);
            }
            // The arrow is built once, shown at scale 0.28, and kept until clearLocationMarker
            // drops it.
            if (arrowOverlay == null) {
                int scale = (int) (NaviManager.getInstance().getContext().getResources().getDisplayMetrics().densityDpi
                        * 65536.0F / 240.0F);
                arrowOverlay = new CarMarker(NaviManager.getInstance().getMap());
                arrowOverlay.setCarVisibility(true, 0.28F);
            }
            // A non-negative angle is stored in lastBearing and used, while a negative angle
            // reuses the last stored one. Either way the angle is negated before it goes to the
            // marker.
            if (point != null && info != null && info.m_iAngle >= 0) {
                lastBearing = info.m_iAngle;
                arrowOverlay.updateCarPosition(point.x, point.y, 0, -info.m_iAngle);
            } else if (point != null) {
                arrowOverlay.updateCarPosition(point.x, point.y, 0, -lastBearing);
            }
        } else {
            point = NaviManager.getInstance().getMapController().getAnchorPoint();
            showLocationMarker(point);
        }
        if (MapNaviState.isGpsEnabled()) {
            map.setFollowMode(true);
            // A new guidance id other than -1 resets zoom handling, so the automatic zoom below
            // can fire again for the new guidance.
            if (info != null && lastNaviId != info.m_iNaviID && info.m_iNaviID != -1) {
                lastNaviId = info.m_iNaviID;
                NaviManager.getInstance().getMapController().setZoomHandled(false);
            }
            // zoomLevel 0 means the zoom is left alone. Any value from 1 to 16 is applied later as
            // map zoom 18 - zoomLevel, and only when zoomAllowed is true.
            int zoomLevel;
            if (!NaviManager.getInstance().getMapController().isManualZoom()) {
                // When the engine asks for a zoom change that has not been handled and the map
                // zoom is below 16, the current zoom is saved. zoomLevel then becomes 16, which
                // later sets map zoom 2.
                if (info != null && info.m_bZoomChange && !NaviManager.getInstance().getMapController().isZoomHandled()) {
                    if (map.getZoom() < 16) {
                        NaviManager.getInstance().getMapController().setSavedZoom(map.getZoom());
                        zoomLevel = 16;
                    } else {
                        zoomLevel = 0;
                    }
                } else if (info != null && map.getZoom() == 16
                        && NaviManager.getInstance().getMapController().getSavedZoom() != 16) {
                    // While the map sits at zoom 16 and the saved zoom is another value, zoomLevel
                    // takes the saved value, so a saved 5 later sets map zoom 13. A saved value
                    // outside 1 to 16 leaves the zoom unchanged.
                    zoomLevel = NaviManager.getInstance().getMapController().getSavedZoom();
                } else {
                    zoomLevel = 0;
                }
            } else {
                zoomLevel = 0;
            }
            // In compass mode the map turns to the engine's angle, or to lastBearing when that
            // angle is negative.
            if (info != null && NaviManager.getInstance().getMapController().isCompassMode()) {
                if (info.m_iAngle >= 0) {
                    map.setMapAngle((float) info.m_iAngle);
                } else {
                    map.setMapAngle((float) lastBearing);
                }
            }
            DisplayMetrics displayMetrics = NaviManager.getInstance().getContext().getResources().getDisplayMetrics();
            // The vehicle is kept at half the screen width and two thirds of the height; in
            // landscape (orientation 2) x moves to two thirds of the width. A 1080 by 1920
            // portrait screen gives (540,1280), and a 1920 by 1080 landscape one gives (1280,720).
            int centerX = displayMetrics.widthPixels / 2;
            int centerY = displayMetrics.heightPixels * 2 / 3;
            if (NaviManager.getInstance().getContext().getResources().getConfiguration().orientation == 2) {
                centerX = displayMetrics.widthPixels * 2 / 3;
            }
            // The casts to short keep pixel values only up to 32767.
            MapPoint screenPoint = new MapPoint((short) centerX, (short) centerY);
            map.setCenterOffset((float) centerX, (float) centerY);
            Point2 offsetGeo = new Point2();
            // geoToScreen fills offsetGeo for the anchor pixel here. If it fails, the map is
            // invalidated and no pan happens.
            if (!NaviManager.getInstance().getMap().geoToScreen(screenPoint, offsetGeo)) {
                NaviManager.getInstance().writeNavitoLog(" Update Cur Point 2");
                map.postInvalidate();
                return;
            }
            if (point == null) {
                map.postInvalidate();
                return;
            }
            Point2 centerGeo = new Point2();
            NaviManager.getInstance().getMap().getCenter(centerGeo);
            GemoPoint target = new GemoPoint();
            // Shifts the vehicle position by the gap between the anchor's map position and the map
            // centre, so that centring on target puts the vehicle under the anchor. With centre
            // (1000,1000), anchor (1000,900) and vehicle (5000,5000), the target is (5000,5100).
            target.x = point.x - (offsetGeo.x - centerGeo.x);
            target.y = point.y - (offsetGeo.y - centerGeo.y);
            // Zoom and centre change together only when a zoom level was chosen and zoomAllowed is
            // true; otherwise only the centre moves.
            if (zoomLevel > 0 && zoomLevel <= 16 && zoomAllowed) {
                map.setZoom(18 - zoomLevel);
                map.setCenter(target.x, target.y);
            } else {
                map.setCenter(target.x, target.y);
            }
        } else {
            // Without GPS, follow mode is turned off and the map is not moved.
            map.setFollowMode(false);
        }
        map.refresh();
    }

    public void resetNavi() {
        // Clears the guidance drawing: numbered waypoints, the slot 0 waypoint markers of both
        // lists, the polyline overlay, the position marker and car arrow, and the track line. It
        // also clears the mode 0 markers, parking, typed POIs and the guidance line.
        clearWaypoints();
        removeFirstWaypoint(false);
        removeFirstWaypoint(true);
        removeRouteLineOverlay();
        clearLocationMarker();
        clearRouteLine();
        clearStartMarker(0);
        clearEndMarker(0);
        clearStopCars();
        clearTypedPois();
        if (naviLineId != -1) {
            NaviManager.getInstance().getMap().removeOverlay(naviLineId);
        }
    }

    public void clearAnnotation() {
        // Ids of 0 or more are retired, and the field is set to -1 either way.
        if (annotationId >= 0) {
            NaviManager.getInstance().getMap().setLayerMode(annotationId);
        }
        annotationId = -1;
    }

    /**
     * Maps a packed value to an (x, y) pair from two ten-entry tables. The low part, value %
     * 65536, picks a band of table indexes by range: lower 7 and upper 9 for the first group, 4
     * and 5 for the second, 0 and 2 for 124 and 137, and 0 and 9 for anything else. The high part,
     * value / 65536, chooses a position inside that band.
     */
    public int[] getColorPosition(int value) {
        int upper = 9;
        int[] xs = {32, 67, 114, 183, 223, 236, 236, 236, 236, 228};
        int[] ys = {223, 223, 223, 223, 223, 202, 155, 99, 45, 0};
        int[] result = new int[2];
        int kind = value % 65536;
        int level = value / 65536;
        int lower;
        if (kind >= 101 && kind <= 106 || kind >= 127 && kind <= 130 || kind >= 70 && kind <= 76 || kind == 122
                || kind == 125 || kind == 136 || kind >= 142 && kind <= 143) {
            lower = 7;
        } else if (kind >= 108 && kind <= 113 || kind >= 115 && kind <= 120 || kind >= 131 && kind <= 135
                || kind >= 138 && kind <= 140 || kind == 2) {
            lower = 4;
            upper = 5;
        } else if (kind != 124 && kind != 137) {
            lower = 0;
        } else {
            upper = 2;
            lower = 0;
        }
        // With a level of 0 or less, the band's midpoint is used. Kind 101 gives index (7+9)/2 =
        // 8, which is (236, 45), and an unlisted kind gives index 4, which is (223, 223).
        if (level <= 0) {
            result[0] = xs[(lower + upper) / 2];
            result[1] = ys[(lower + upper) / 2];
        } else {
            // For levels 1 to 10 the limit is 10 - level, and from level 10 upward it is 0. Level
            // 3 gives min(15,50)*10/50 = 3, so a limit of 7.
            int limit = 10 - Math.min(level * 5, 50) * 10 / 50;
            // The limit caps upper, and lower is raised to upper when upper lies above it. An
            // unlisted kind gets index 7, (236, 99), at level 3, and index 2, (114, 223), at level
            // 8. Kind 101 gets index 9, (228, 0), at level 1, index 8 at level 2, and index 7 from
            // level 3 up.
            if (limit < upper) {
                upper = limit;
            }
            if (upper > lower) {
                lower = upper;
            }
            result[0] = xs[lower];
            result[1] = ys[lower];
        }
        return result;
    }

    /**
     * Places a start marker in the slot for the mode. Mode 1 uses startMarkerId, mode 2
     * startMarkerAltId and mode 0 the default slot, while mode 4 fills startMarkerThirdId and then
     * the default slot as well. A null POI, or any other mode, places nothing. The label is a
     * fixed prefix followed by the POI name.
     */
    void drawRouteMarkers(PoiBase base, int mode) {
        if (base != null) {
            HelloMap map = NaviManager.getInstance().getMap();
            switch (mode) {
                case 0:
                    break;
                case 1:
                    startMarkerId = placeMarker(startMarkerId, base, map, R.drawable.icon211, "\u51fa\u53d1\u5730\uff1a");
                    return;
                case 2:
                    startMarkerAltId = placeMarker(startMarkerAltId, base, map, R.drawable.icon211,
                            "\u51fa\u53d1\u5730\uff1a");
                    return;
                case 4:
                    startMarkerThirdId = placeMarker(startMarkerThirdId, base, map, R.drawable.icon211,
                            "\u51fa\u53d1\u5730\uff1a");
                    break;
                default:
                    return;
            }
            defaultStartMarkerId = placeMarker(defaultStartMarkerId, base, map, R.drawable.icon211,
                    "\u51fa\u53d1\u5730\uff1a");
        }
    }

    // Adds the marker when it does not exist yet, otherwise moves it.
    private int placeMarker(int markerId, PoiBase base, HelloMap map, int iconId, String prefix) {
        // The caller must store the returned id back in its slot field. moveMarker receives only
        // the new position, not the label.
        if (-1 == markerId) {
            markerId = map.addResourceMarker(base.x, base.y, prefix + base.name, iconId, 0.0F, -1, -1);
        } else {
            map.moveMarker(markerId, base.x, base.y, 0.0F);
        }
        return markerId;
    }

    /**
     * Places the end marker with icon212 using the same slot rules as drawRouteMarkers. Modes 1, 2
     * and 0 fill one slot each, mode 4 fills the Third slot and the default slot, and a null POI
     * or any other mode places nothing.
     */
    void updateRouteIndex(PoiBase base, int mode) {
        if (base != null) {
            HelloMap map = NaviManager.getInstance().getMap();
            switch (mode) {
                case 0:
                    break;
                case 1:
                    endMarkerId = placeMarker(endMarkerId, base, map, R.drawable.icon212, "\u76ee\u7684\u5730\uff1a");
                    return;
                case 2:
                    endMarkerAltId = placeMarker(endMarkerAltId, base, map, R.drawable.icon212,
                            "\u76ee\u7684\u5730\uff1a");
                    return;
                case 4:
                    endMarkerThirdId = placeMarker(endMarkerThirdId, base, map, R.drawable.icon212,
                            "\u76ee\u7684\u5730\uff1a");
                    break;
                default:
                    return;
            }
            defaultEndMarkerId = placeMarker(defaultEndMarkerId, base, map, R.drawable.icon212,
                    "\u76ee\u7684\u5730\uff1a");
        }
    }

    /**
     * Retires the start marker of one mode slot and sets that slot to -1. Mode 4 clears only the
     * Third slot, not the default slot that drawRouteMarkers also fills for mode 4. Modes outside
     * 0, 1, 2 and 4, such as the -1 that clearMap passes, change nothing.
     */
    protected void clearStartMarker(int mode) {
        switch (mode) {
            case 0:
                defaultStartMarkerId = removeMarker(defaultStartMarkerId);
                break;
            case 1:
                startMarkerId = removeMarker(startMarkerId);
                break;
            case 2:
                startMarkerAltId = removeMarker(startMarkerAltId);
                break;
            case 4:
                startMarkerThirdId = removeMarker(startMarkerThirdId);
                break;
            default:
                break;
        }
    }

    /**
     * Always returns -1, so the caller resets its slot in the same assignment. Negative ids are
     * not passed to the map.
     */
    private int removeMarker(int markerId) {
        if (markerId >= 0) {
            NaviManager.getInstance().getMap().setLayerMode(markerId);
        }
        return -1;
    }

    /**
     * Applies the same slot rules as clearStartMarker, to the end markers.
     */
    protected void clearEndMarker(int mode) {
        switch (mode) {
            case 0:
                defaultEndMarkerId = removeMarker(defaultEndMarkerId);
                break;
            case 1:
                endMarkerId = removeMarker(endMarkerId);
                break;
            case 2:
                endMarkerAltId = removeMarker(endMarkerAltId);
                break;
            case 4:
                endMarkerThirdId = removeMarker(endMarkerThirdId);
                break;
            default:
                break;
        }
    }

    public void clearMap() {
        // Resets the map to an empty state: walking path, track, layer POIs, route-book
        // annotations, history marker and route, guidance drawing, planning layers, polyline
        // overlay and navigation icon. It also clears every POI overlay with its controller groups
        // and both camera markers, then sets the controller's overlay state to 0.
        clearWalkPath();
        clearRouteLine();
        clearLayerPois();
        clearRouteAnnotations();
        clearStartMarker(-1);
        clearEndMarker(-1);
        clearHistoryMarker();
        resetNavi();
        clearNaviLayers();
        removeRouteLineOverlay();
        clearNaviIcon();
        clearPoiOverlays(true, 0);
        clearHistoryRoute();
        clearCameraMarker(-1);
        NaviManager.getInstance().getMapController().setOverlayState(0);
    }

    public void prepareController() {
        NaviManager.getInstance().getMapController();
    }

    /**
     * A lighter reset than clearMap, covering guidance drawing, planning layers, the polyline
     * overlay, the navigation icon and the bus route. Search overlays, history and walking views
     * stay.
     */
    public void clearNaviDisplay() {
        resetNavi();
        clearNaviLayers();
        removeRouteLineOverlay();
        clearNaviIcon();
        clearBusRoute();
    }

    /**
     * Keeps one camera marker per slot. Types 1 and 2 share slot 0 with ui_navi_camera_map, type 3
     * uses slot 1 with ui_navi__peril_map, and the slot's old marker is retired first. Other types
     * draw nothing, and a null point does nothing at all. Icons are bottom-anchored on the point.
     */
    public void showCameraMarker(int type, GemoPoint point) {
        if (point != null) {
            HelloMap map = NaviManager.getInstance().getMap();
            switch (type) {
                case 1:
                case 2:
                    {
                        if (-1 != cameraMarkerIds[0]) {
                            map.setLayerMode(cameraMarkerIds[0]);
                        }
                        Drawable drawable = NaviManager.getInstance().getContext().getResources()
                                .getDrawable(R.drawable.ui_navi_camera_map);
                        drawable.setBounds(-drawable.getIntrinsicWidth() / 2, -drawable.getIntrinsicHeight(),
                                drawable.getIntrinsicWidth() / 2, 0);
                        cameraMarkerIds[0] = map.addIconMarker(point.x, point.y, "", drawable, 0.0F, -1, -1);
                        break;
                    }
                case 3:
                    {
                        if (-1 != cameraMarkerIds[1]) {
                            map.setLayerMode(cameraMarkerIds[1]);
                        }
                        Drawable drawable = NaviManager.getInstance().getContext().getResources()
                                .getDrawable(R.drawable.ui_navi__peril_map);
                        drawable.setBounds(-drawable.getIntrinsicWidth() / 2, -drawable.getIntrinsicHeight(),
                                drawable.getIntrinsicWidth() / 2, 0);
                        cameraMarkerIds[1] = map.addIconMarker(point.x, point.y, "", drawable, 0.0F, -1, -1);
                        break;
                    }
                default:
                    break;
            }
            map.postInvalidate();
        }
    }

    /**
     * Type -1 clears both slots, types 1 and 2 clear slot 0, and type 3 clears slot 1. The map is
     * invalidated for any type.
     */
    public void clearCameraMarker(int type) {
        HelloMap map = NaviManager.getInstance().getMap();
        switch (type) {
            case -1:
                if (-1 != cameraMarkerIds[0]) {
                    map.setLayerMode(cameraMarkerIds[0]);
                    cameraMarkerIds[0] = -1;
                }
                if (-1 != cameraMarkerIds[1]) {
                    map.setLayerMode(cameraMarkerIds[1]);
                    cameraMarkerIds[1] = -1;
                }
                break;
            case 1:
            case 2:
                if (-1 != cameraMarkerIds[0]) {
                    map.setLayerMode(cameraMarkerIds[0]);
                    cameraMarkerIds[0] = -1;
                }
                break;
            case 3:
                if (-1 != cameraMarkerIds[1]) {
                    map.setLayerMode(cameraMarkerIds[1]);
                    cameraMarkerIds[1] = -1;
                }
                break;
            default:
                break;
        }
        map.postInvalidate();
    }

    /**
     * Places the marker for a history POI in place of the previous one; base must be non-null.
     * Unless keepOthers is set, clearMap empties the rest of the map first. The map centres on the
     * POI only when center is true.
     */
    public void showHistoryMarker(PoiBase base, boolean center, boolean keepOthers) {
        HelloMap map = NaviManager.getInstance().getMap();
        if (-1 != historyMarkerId) {
            map.setLayerMode(historyMarkerId);
        }
        if (!keepOthers) {
            clearMap();
        }
        Drawable drawable = NaviManager.getInstance().getContext().getResources()
                .getDrawable(R.drawable.ui_map_poi_add_history);
        drawable.setBounds(-drawable.getIntrinsicWidth() / 2, -drawable.getIntrinsicHeight(),
                drawable.getIntrinsicWidth() / 2, 0);
        historyMarkerId = map.addPoiIconMarker(base.id, base.x, base.y, base.name, drawable, 0.0F, -1, -1);
        if (center) {
            map.setCenter(base.x, base.y);
            map.postInvalidate();
        }
    }

    public void showPoiDetail(PoiBase base, int index) {
        // Hands one POI to the controller as the only entry of group 6 and selects it, then asks
        // the panel to refresh with message 9. Nothing is drawn here.
        RouteMapState controller = NaviManager.getInstance().getMapController();
        ArrayList<PoiBase> list = new ArrayList<>();
        list.add(base);
        controller.setSearchType(6);
        controller.selectPoiInGroup(0, 6);
        controller.storePois(list, 0);
        NaviManager.getInstance().setLastPoi(base);
        NaviManager.getInstance().getMapActivity().sendPanelMessage(9);
    }

    public void showSearchPois(int index) {
        // Draws the controller's current POI group, using the current group key as the overlay
        // type. Types other than 1 and 7 first clear the bus, history and guidance displays and
        // the state bits 0x200, 0x20000 and 0x20. Types 0 and 6 are redrawn on every call, reusing
        // and clearing their overlay. Any other type is drawn only when no overlay is stored for
        // it yet, so a second call for type 3 draws nothing.
        HelloMap map = NaviManager.getInstance().getMap();
        RouteMapState controller = NaviManager.getInstance().getMapController();
        ArrayList<PoiBase> list = controller.getPoiGroup(controller.getGroupKey());
        if (list != null) {
            int type = controller.getGroupKey();
            if (type != 7 && type != 1) {
                clearBusRoute();
                MapNaviState.clearState(512L);
                clearHistoryRoute();
                MapNaviState.clearState(131072L);
                clearNaviLayers();
                MapNaviState.clearState(32L);
                resetNavi();
            }
            if (routeOverlays == null) {
                routeOverlays = new HashMap<>();
            }
            if (type == 0 || type == 6 || routeOverlays.get(type) == null) {
                PoiMarkerOverlay overlay = null;
                if ((type == 0 || type == 6) && routeOverlays.get(type) != null) {
                    overlay = routeOverlays.get(type);
                    overlay.clear();
                }
                if (overlay == null) {
                    overlay = new PoiMarkerOverlay(map, controller);
                }
                overlay.showPois(list, controller.getIconForType(type), index);
                routeOverlays.put(type, overlay);
                getTypeFlag(controller);
                // Passes the group's bit from getTypeFlag to setShownTypes.
                controller.setShownTypes(getTypeFlag(controller));
            }
        }
    }

    /**
     * Asks the stored overlay for the type to update its marker at index; nothing happens when the
     * type has no overlay.
     */
    public void selectPoi(int type, int index) {
        if (routeOverlays != null && routeOverlays.get(type) != null) {
            routeOverlays.get(type).updateMarker(index);
        }
    }

    // Maps the current result type to its bit flag.
    private int getTypeFlag(RouteMapState controller) {
        // Group keys 1 and 2 map to 1 and 2, keys 0 and 3 to 7 map to 4, 8, 16, 32, 64 and 128,
        // key 256 maps to 256, and any other key maps to 0. So key 0 gives 4 and key 5 gives 32.
        return controller.getGroupKey() != 2
                ? controller.getGroupKey() == 1 ? 1
                : controller.getGroupKey() == 0 ? 4
                : controller.getGroupKey() == 3 ? 8
                : controller.getGroupKey() == 4 ? 16
                : controller.getGroupKey() == 5 ? 32
                : controller.getGroupKey() == 6 ? 64
                : controller.getGroupKey() == 7 ? 128
                : controller.getGroupKey() == 256 ? 256 : 0 : 2;
    }

    public void refreshSearchPois() {
        // Redraws the current POI group, passing index 0 to showPois. When
        // RouteMapState.getFlags() is 0, it runs clearMap first, which drops every stored overlay,
        // so a new one is created. Otherwise an existing overlay for the type is cleared and
        // redrawn in place.
        HelloMap map = NaviManager.getInstance().getMap();
        RouteMapState controller = NaviManager.getInstance().getMapController();
        ArrayList<PoiBase> list = controller.getPoiGroup(controller.getGroupKey());
        if (list != null) {
            if (RouteMapState.getFlags() == 0) {
                clearMap();
            }
            if (routeOverlays == null) {
                routeOverlays = new HashMap<>();
            }
            int type = controller.getGroupKey();
            if (routeOverlays.get(type) == null) {
                PoiMarkerOverlay overlay = new PoiMarkerOverlay(map, controller);
                overlay.showPois(list, controller.getIconForType(type), 0);
                routeOverlays.put(type, overlay);
            } else {
                PoiMarkerOverlay overlay = routeOverlays.get(type);
                if (overlay != null) {
                    overlay.clear();
                    overlay.showPois(list, controller.getIconForType(type), 0);
                }
            }
        }
    }

    public void addSearchPoi() {
        // Adds only the first POI of the current group, so the group must be non-empty. A type
        // without an overlay gets a new one holding that single POI, and an existing overlay gets
        // the POI appended. As in refreshSearchPois, getFlags() of 0 clears the map first.
        HelloMap map = NaviManager.getInstance().getMap();
        RouteMapState controller = NaviManager.getInstance().getMapController();
        ArrayList<PoiBase> list = controller.getPoiGroup(controller.getGroupKey());
        if (list != null) {
            PoiBase base = list.get(0);
            if (RouteMapState.getFlags() == 0) {
                clearMap();
            }
            if (routeOverlays == null) {
                routeOverlays = new HashMap<>();
            }
            int type = controller.getGroupKey();
            if (routeOverlays.get(type) == null) {
                ArrayList<PoiBase> single = new ArrayList<>();
                single.add(base);
                PoiMarkerOverlay overlay = new PoiMarkerOverlay(map, controller);
                overlay.showPois(single, controller.getIconForType(type), 0);
                routeOverlays.put(type, overlay);
            } else {
                PoiMarkerOverlay overlay = routeOverlays.get(type);
                if (overlay != null) {
                    overlay.addPoi(base);
                }
            }
        }
    }

    public void clearPoiOverlays(boolean all, int type) {
        // With all set, every overlay is cleared, every controller group is cleared with -1, and
        // the map becomes null, so the next show call rebuilds it. Otherwise only the given type's
        // overlay and group are cleared and its entry is removed; an unknown type does nothing.
        if (routeOverlays != null) {
            RouteMapState controller = NaviManager.getInstance().getMapController();
            if (all) {
                for (Map.Entry<Integer, PoiMarkerOverlay> entry : routeOverlays.entrySet()) {
                    Object key = entry.getKey();
                    PoiMarkerOverlay overlay = routeOverlays.get(key);
                    if (overlay != null) {
                        overlay.clear();
                    }
                }
                controller.clearPoiGroup(-1);
                routeOverlays.clear();
                routeOverlays = null;
            } else if (routeOverlays.get(type) != null) {
                PoiMarkerOverlay overlay = routeOverlays.get(type);
                if (overlay != null) {
                    overlay.clear();
                    routeOverlays.remove(Integer.valueOf(type));
                    controller.clearPoiGroup(type);
                }
            }
        }
    }

    public void hidePoiOverlay(int type) {
        // Clears a type's drawing but keeps its overlay entry and controller group. Because the
        // entry stays, a later showSearchPois draws nothing for that type unless it is 0 or 6,
        // while refreshSearchPois does redraw it.
        if (routeOverlays != null) {
            NaviManager.getInstance().getMapController();
            if (routeOverlays.get(type) != null) {
                PoiMarkerOverlay overlay = routeOverlays.get(type);
                if (overlay != null) {
                    overlay.clear();
                }
            }
        }
    }

    public void clearHistoryMarker() {
        if (-1 != historyMarkerId) {
            NaviManager.getInstance().getMap().setLayerMode(historyMarkerId);
        }
        historyMarkerId = -1;
    }

    public void resetMarkerIds() {
        // Forgets marker ids without retiring each marker, and calls the map's releaseUserData and
        // clearLines when a map exists. Only the fields listed here are reset. startMarkerId, the
        // Third slots, the camera and waypoint ids and the other id arrays keep their values.
        HelloMap map = NaviManager.getInstance().getMap();
        historyMarkerId = -1;
        endMarkerId = -1;
        endMarkerId = -1;
        endMarkerAltId = -1;
        startMarkerAltId = -1;
        flagMarkerAltId = -1;
        flagMarkerId = -1;
        defaultEndMarkerId = -1;
        defaultStartMarkerId = -1;
        annotationId = -1;
        trackMarkerId = -1;
        locationMarkerId = -1;
        if (map != null) {
            map.releaseUserData();
            map.clearLines();
        }
    }

    public void reloadWaypoints() {
        // Reloads the primary waypoint slot into the engine. The loop starts at 0 and counts down
        // while i >= 0, so it runs once, for slot 0, and 0 - i is 0. A stored POI is converted,
        // loaded as path data and written back with replaceSlot. An empty slot deletes the path
        // data and clears the slot.
        ArrayList list = new ArrayList<>();
        new GemoPoint();
        RouteMapState controller = NaviManager.getInstance().getMapController();
        for (int i = 0; i >= 0; i--) {
            list.add(controller.getPoiLists(true).get(i));
            if (controller.getPoiLists(true).get(i) != null) {
                GemoPoint point = controller.toGemoPoint((PoiBase) controller.getPoiLists(true).get(i));
                NaviManager.getInstance().getNaviInterface().VNInterfaceLoadPathData(point, 0 - i);
                // list.get(i) reads the entry just added to the local list, which is the same POI
                // as the controller's slot 0.
                controller.replaceSlot((PoiBase) list.get(i), i, true);
            } else {
                NaviManager.getInstance().getNaviInterface().VNInterfaceDeletePathData(0 - i);
                controller.clearSlot(i, true);
            }
        }
    }

    public boolean drawPoiMarkers(boolean primary) {
        // Draws the waypoint marker for slot 0 only when that slot holds a POI; the list must be
        // non-null with at least one entry. It returns true either way.
        ArrayList<PoiBase> list = NaviManager.getInstance().getMapController().getPoiLists(primary);
        for (int i = 0; i < 1; i++) {
            if (list.get(i) != null) {
                drawWaypoint(i, list.get(i), primary);
            }
        }
        return true;
    }

    public boolean removeWaypointAt(int index, boolean primary) {
        // Empties a slot in the list returned by getPoiLists and retires its marker, returning
        // false when the slot was already empty. index must be valid for both the list and the
        // one-slot id arrays.
        ArrayList<PoiBase> list = NaviManager.getInstance().getMapController().getPoiLists(primary);
        boolean removed;
        if (list.get(index) != null) {
            list.set(index, null);
            eraseWaypoint(index, primary);
            removed = true;
        } else {
            removed = false;
        }
        return removed;
    }

    public boolean removeFirstWaypoint(boolean primary) {
        // Retires the slot 0 marker without emptying the list entry. It reports true when the list
        // is null or empty too, and false only when slot 0 is empty.
        boolean removed = true;
        ArrayList<PoiBase> list = NaviManager.getInstance().getMapController().getPoiLists(primary);
        if (list != null && 0 < list.size()) {
            if (list.get(0) != null) {
                eraseWaypoint(0, primary);
            } else {
                removed = false;
            }
        }
        return removed;
    }

    public boolean isWaypoint(PoiBase base) {
        // Matches by exact coordinates against slot 0 of the primary list; a null POI never
        // matches.
        NaviManager.getInstance().getMapController();
        ArrayList<PoiBase> list = NaviManager.getInstance().getMapController().getPoiLists(true);
        boolean found;
        for (int i = 0; i < 1; i++) {
            PoiBase waypoint = list.get(i);
            if (waypoint != null && base != null && waypoint.x == base.x && waypoint.y == base.y) {
                found = true;
                return found;
            }
        }
        found = false;
        return found;
    }

    public boolean isNear(PoiBase base, PoiBase other) {
        // True when both POIs exist and GisToolSet.GetLonLatDist reports at most 600.0 between
        // them, in whatever units that method returns.
        return base != null && other != null
                && GisToolSet.GetLonLatDist(new GemoPoint(base.x, base.y), new GemoPoint(other.x, other.y)) <= 600.0;
    }

    public boolean isNearWaypoint(PoiBase base) {
        // Checks the POI against slot 0 of the primary list. The result is false when the slot is
        // empty or holds the same object; otherwise it is the same 600.0 distance test as isNear.
        // base must be non-null once the slot is filled.
        RouteMapState controller = NaviManager.getInstance().getMapController();
        boolean near;
        for (int i = 0; i < 1; i++) {
            PoiBase waypoint = (PoiBase) controller.getPoiLists(true).get(i);
            if (waypoint == null) {
                near = false;
                return near;
            }
            if (waypoint != base
                    && GisToolSet.GetLonLatDist(new GemoPoint(waypoint.x, waypoint.y), new GemoPoint(base.x, base.y)) <= 600.0) {
                near = true;
                return near;
            }
        }
        near = false;
        return near;
    }

    public boolean setWaypoint(PoiBase base, boolean primary) {
        // Puts a POI into slot 0. Any existing waypoint is removed first, then setSlotPoi decides.
        // On success the POI goes to the engine as path data with index 0, its marker is drawn,
        // and true is returned. A refused slot returns false and leaves the slot empty.
        boolean added = true;
        RouteMapState controller = NaviManager.getInstance().getMapController();
        for (int i = 0; i < 1; i++) {
            if (controller.getPoiLists(primary).get(i) != null) {
                removeWaypointAt(i, primary);
            }
            if (controller.setSlotPoi(base, i, primary)) {
                GemoPoint point = controller.toGemoPoint(base);
                NaviManager.getInstance().getNaviInterface().VNInterfaceLoadPathData(point, i);
                drawWaypoint(i, base, primary);
                return added;
            }
        }
        added = false;
        return added;
    }

    public boolean drawWaypoint(int index, PoiBase base, boolean primary) {
        // Adds the icon217 marker for a waypoint, storing its id in poiStartIds for the primary
        // list or poiEndIds otherwise. index must be 0, because both arrays have one slot. A null
        // POI draws nothing and returns false.
        HelloMap map = NaviManager.getInstance().getMap();
        boolean drawn;
        if (base != null) {
            if (primary) {
                poiStartIds[index] = map.addResourceMarker(base.x, base.y, base.name, R.drawable.icon217, 0.0F, -1, -1);
            } else {
                poiEndIds[index] = map.addResourceMarker(base.x, base.y, base.name, R.drawable.icon217, 0.0F, -1, -1);
            }
            NaviManager.getInstance().getMap().refresh();
            drawn = true;
        } else {
            drawn = false;
        }
        return drawn;
    }

    private boolean eraseWaypoint(int index, boolean primary) {
        // Retires the slot's marker unless its id is -1. The id stays in the array, and the method
        // always returns true.
        HelloMap map = NaviManager.getInstance().getMap();
        if (primary) {
            if (-1 != poiStartIds[index]) {
                map.setLayerMode(poiStartIds[index]);
            }
        } else if (-1 != poiEndIds[index]) {
            map.setLayerMode(poiEndIds[index]);
        }
        NaviManager.getInstance().getMap().refresh();
        return true;
    }

    public void finishNavi() {
        // Ends guidance on arrival. It releases the wake lock, resets the controller's guidance
        // state and panels, resets the map view and sets the guidance type to 0. Only the first
        // set bit among 0x10, 0x80 and 0x100 is cleared. With the route-plan flag, panel message
        // 21 follows and the route is marked restored. Without it, bit 0x20 is cleared, including
        // one just added here, and the start and end POIs are copied to AppState.
        NaviManager.getInstance().releaseWakeLock();
        NaviManager.getInstance().getMapController().resetNavi();
        NaviManager.getInstance().getMapActivity().sendPanelMessage(28);
        NaviManager.getInstance().getMapController().setNavigating(false);
        HelloMap map = NaviManager.getInstance().getMap();
        NaviManager.getInstance().getMapActivity().sendPanelMessage(8);
        NaviManager.getInstance().setLastPoi(null);
        NaviManager.getInstance().getMapController().setNaviType(-1);
        NaviManager.getInstance().getMapController().clearNaviData();
        NaviManager.getInstance().getMap().resetView();
        NaviManager.getInstance().getMapController().setNaviType(0);
        if (0L < (MapNaviState.getState() & 0x10L)) {
            MapNaviState.clearState(16L);
        } else if (0L < (MapNaviState.getState() & 0x80L)) {
            MapNaviState.clearState(128L);
        } else if (0L < (MapNaviState.getState() & 0x100L)) {
            MapNaviState.clearState(256L);
        }
        // Bit 0x20 is set again when a route is still held and the bit is missing.
        if (NaviManager.getInstance().getMapController().hasRoute() && (MapNaviState.getState() & 0x20L) == 0L) {
            MapNaviState.addState(32);
        }
        if (NaviManager.getInstance().getMapController().getRoutePlanFlag()) {
            NaviManager.getInstance().getMapActivity().sendPanelMessage(21);
            NaviManager.getInstance().getMapController().setRouteRestored(true);
        } else {
            NaviManager.getInstance().getMapController().setRouteRestored(false);
            MapNaviState.clearState(32L);
            AppState.endPoi = NaviManager.getInstance().getMapController().getEndPoi();
            AppState.startPoi = NaviManager.getInstance().getMapController().getStartPoi();
        }
        map.postInvalidate();
        map.resetLayers();
    }

    public void stopNavi() {
        // Stops the engine after resetting the controller's guidance state. Unlike exitNavi, it
        // touches no panels, markers or map view.
        NaviManager.getInstance().getMapController().resetNavi();
        NaviManager.getInstance().getMapController().setNavigating(false);
        NaviManager.getInstance().getMapController().setNaviType(-1);
        NaviManager.getInstance().getNaviInterface().VNInterfaceStopVN();
    }

    public void exitNavi(boolean byUser) {
        // Cancels guidance before arrival and restores the planning view. The engine and handler
        // messages stop first and the wake-lock release is delayed. Panels and controller state
        // are then reset and the saved view restored. State bits are adjusted, and the
        // route-planning or previous screen is shown last. byUser widens the condition under which
        // the saved state is revisited. Integer setting 42 equal to 0 restarts camera warnings;
        // the setting must be present, since it is unboxed.
        if (((Integer) EnaviAplication.getInstance().getIntSettings().get(Integer.valueOf(42))).intValue() == 0) {
            CameraInterface.getInterface().start();
        }
        NaviManager.getInstance().getMapController().setPaused(false);
        AppState.startPoi = NaviManager.getInstance().getMapController().getStartPoi();
        AppState.endPoi = NaviManager.getInstance().getMapController().getEndPoi();
        NaviManager.getInstance().getNaviInterface().clearNaviMerge();
        NaviManager.getInstance().getMap().exitNaviMode();
        // With bit 0x10 set, the distance from VNInterfaceGetUserDestFirst is recorded under code
        // 3100001. A non-zero distance is divided by 1000 using integer division, so 2499 gives 2,
        // and 0 is recorded as 0.
        if ((MapNaviState.getState() & 0x10L) > 0L) {
            int distance = (int) NaviManager.getInstance().getNaviInterface().VNInterfaceGetUserDestFirst();
            if (distance != 0) {
                ThreadAddIntegralData.addIntegral("3100001", "" + distance / 1000, null);
                NaviManager.getInstance().writeNavitoLog("dev--\u5bfc\u822a\u4e2d\u65ad\u5df2\u8d70\u91cc\u7a0b\u6570=" + distance / 1000);
            } else {
                ThreadAddIntegralData.addIntegral("3100001", "" + distance, null);
                NaviManager.getInstance().writeNavitoLog("dev--\u5bfc\u822a\u4e2d\u65ad\u5df2\u8d70\u91cc\u7a0b\u6570=" + distance);
            }
        }
        NaviManager.getInstance().getNaviInterface().VNInterfaceStopVN();
        // Pending handler messages 1281, 1282 and 1280 are removed, so no queued update runs after
        // guidance stops.
        NaviManager.getInstance().getMapActivity().getMapHandler().removeMessages(1281);
        NaviManager.getInstance().getMapActivity().getMapHandler().removeMessages(1282);
        NaviManager.getInstance().getMapActivity().getMapHandler().removeMessages(1280);
        // The ruler text colour returns to defaulttextcolor only when the activity, its panels and
        // the ruler all exist.
        if (NaviManager.getInstance().getMapActivity() != null && NaviManager.getInstance().getMapActivity().mapPanels != null
                && NaviManager.getInstance().getMapActivity().mapPanels.getMapRule() != null) {
            NaviManager.getInstance().getMapActivity().mapPanels.getMapRule()
                    .setRuleTextColor(NaviManager.getInstance().getMapActivity().getResources().getColor(R.color.defaulttextcolor));
        }
        if (NaviManager.getInstance().getMapController().isGuideShown()) {
            NaviManager.getInstance().getMapController().setGuideShown(false);
        }
        try {
            // An earlier timer is cancelled first, so at most one delayed releaseWakeLock is
            // pending. It runs 10 s later on the timer thread and clears the field itself.
            stopCancelTimer();
            cancelTimer = new Timer();
            cancelTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    NaviManager.getInstance().releaseWakeLock();
                    NaviMapOverlay.this.cancelTimer.cancel();
                    NaviMapOverlay.this.cancelTimer = null;
                }
            }, 10000L);
        } catch (Exception e) {
            // If scheduling fails, releaseWakeLock runs at once instead.
            NaviManager.getInstance().releaseWakeLock();
            e.printStackTrace();
        }
        NaviManager.getInstance().getMapActivity().mapPanels.getNaviInfoPanel().resetPanel(NaviManager.getInstance().getMapActivity());
        NaviManager.getInstance().getMapActivity().sendPanelMessage(28);
        NaviManager.getInstance().getMapController().setNavigating(false);
        NaviManager.getInstance().getMapController().setCalculating(false); // the guidance view ends on every stop, as at arrival
        HelloMap map = NaviManager.getInstance().getMap();
        NaviManager.getInstance().getMapActivity().sendPanelMessage(8);
        NaviManager.getInstance().setLastPoi(null);
        NaviManager.getInstance().getMapController().setNaviType(-1);
        NaviManager.getInstance().getMapController().clearNaviData();
        // restore becomes 1 when any of bits 0x80, 0x400 or 0x10 is set. These bits are read
        // before the chain below clears one of them.
        int restore = 0;
        if ((MapNaviState.getState() & 0x80L) > 0L) {
            restore = 1;
        }
        if ((MapNaviState.getState() & 0x400L) > 0L || (MapNaviState.getState() & 0x10L) > 0L) {
            restore = 1;
        }
        NaviManager.getInstance().getMap().resetView();
        double savedScale = NaviManager.getInstance().getMapController().getSavedScale();
        float savedZoom = NaviManager.getInstance().getMapController().getSavedZoomLevel();
        float savedAngle = NaviManager.getInstance().getMapController().getSavedAngle();
        boolean showTiles = NaviManager.getInstance().getMapController().isShowTiles();
        NaviManager.getInstance().getMap().setShowTiles(showTiles);
        // The saved scale, zoom and angle are applied only when none of them is -1, and the angle
        // is truncated to a whole number.
        if (savedScale != -1.0 && savedZoom != -1.0F && savedAngle != -1.0F) {
            map.getController().setScale((float) savedScale);
            map.getController().setZoomLevel((int) savedZoom);
            map.setMapAngle((float) (int) savedAngle);
        }
        int alternate = 0;
        NaviManager.getInstance().getMapController().setNaviType(0);
        // Only the first set bit of this chain is cleared. Bits 0x20000000 and 0x40000000 also
        // mark the alternate case, in which a held route sets bit 262144 instead of 32.
        if (0L < (MapNaviState.getState() & 0x10L)) {
            MapNaviState.clearState(16L);
        } else if (0L < (MapNaviState.getState() & 0x80L)) {
            MapNaviState.clearState(128L);
        } else if (0L < (MapNaviState.getState() & 0x100L)) {
            MapNaviState.clearState(256L);
        } else if (0L < (MapNaviState.getState() & 0x400L)) {
            MapNaviState.clearState(1024L);
        } else if (0L < (MapNaviState.getState() & 0x20000000L)) {
            alternate = 1;
            MapNaviState.clearState(536870912L);
        } else if (0L < (MapNaviState.getState() & 0x40000000L)) {
            alternate = 1;
            MapNaviState.clearState(1073741824L);
        }
        if (NaviManager.getInstance().getMapController().hasRoute()) {
            if (alternate == 0) {
                MapNaviState.addState(32);
            } else {
                MapNaviState.addState(262144);
            }
        }
        long savedState = NaviManager.getInstance().getMapController().getSavedState();
        // This test reads the state after the chain above. So a 0x80 or 0x40000000 bit still
        // counts only when an earlier bit of the chain was the one cleared.
        if (restore == 1 && (byUser || !byUser && (MapNaviState.getState() & 0x80L) > 0L
                || !byUser && (MapNaviState.getState() & 0x40000000L) > 0L)) {
            if (alternate == 0) {
                if ((0x20L & savedState) > 0L) {
                    savedState |= 0x20L;
                }
            } else if ((0x40000L & savedState) > 0L) {
                savedState |= 0x40000L;
            }
        }
        // With the route-plan flag, the end POI's position goes to the stat manager, so getEndPoi
        // must not return null there.
        if (NaviManager.getInstance().getMapController().getRoutePlanFlag()) {
            PoiBase base = NaviManager.getInstance().getMapController().getEndPoi();
            NaviManager.getInstance().getStatManager()
                    .updatePosition(base.x, base.y, NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviConfigID(true));
        }
        NaviManager.getInstance().getMapController().setSavedState(savedState);
        // Night mode is turned off on both the controller and the map.
        NaviManager.getInstance().getMapController().setNightMode(false);
        map.setNightMode(false);
        map.refresh();
        // Bit 1 is cleared only in the restore case.
        if (restore == 1 && (MapNaviState.getState() & 1L) > 0L) {
            MapNaviState.clearState(1L);
        }
        NaviManager.getInstance().getMapActivity().sendPanelMessage(1);
        clearCameraMarker(-1);
        // With a route plan, the planning panel (message 3) comes back. Otherwise route bits 0x20
        // and 0x40000 are cleared, the map is emptied and the POIs are copied to AppState. The app
        // then goes back (key code 4, KEYCODE_BACK) when the activity stack has history, or else
        // shows panel 3 and calls onResume.
        if (NaviManager.getInstance().getMapController().getRoutePlanFlag()) {
            NaviManager.getInstance().getMapActivity().sendPanelMessage(3);
            NaviManager.getInstance().getMapController().setRouteRestored(true);
        } else {
            NaviManager.getInstance().getMapController().setRouteRestored(false);
            MapNaviState.clearState(32L);
            MapNaviState.clearState(262144L);
            clearMap();
            NaviManager.getInstance().getMapActivity().sendPanelMessage(21);
            AppState.endPoi = NaviManager.getInstance().getMapController().getEndPoi();
            AppState.startPoi = NaviManager.getInstance().getMapController().getStartPoi();
            if (ActivityStack.getInstance().hasHistory()) {
                NaviManager.getInstance().getMapActivity().onKeyDown(4, null);
            } else {
                NaviManager.getInstance().getMapActivity().sendPanelMessage(3);
                NaviManager.getInstance().getMapActivity().onResume();
            }
        }
        map.postInvalidate();
        map.resetLayers();
    }

    public void stopCancelTimer() {
        // Cancels a pending delayed wake-lock release, if any, and forgets the timer.
        if (cancelTimer != null) {
            cancelTimer.cancel();
        }
        cancelTimer = null;
    }

    public void showBusRoute() {
        // Draws a bus plan from the controller's route stack. WalkSegment entries become walk
        // lines and RouteInfo entries become track lines, each with a station marker labelled from
        // getTextItems at i + 1, so that list needs one more item than the stack. Other displays
        // and state bits 0x20000 and 0x20 are cleared first, and multi-route mode goes off.
        RouteMapState controller = NaviManager.getInstance().getMapController();
        Vector<Object> routes = controller.getRouteStackCopy();
        BusSegment[] segments = controller.getBusLines();
        PoiBase endPoi;
        PoiBase startPoi;
        // Labels come from the first and last bus segments and the route's start and end names.
        // The markers below, however, use the controller's start and end points as their
        // positions.
        if (segments != null && segments.length != 0) {
            startPoi = new PoiBase("\u4ece\u8d77\u70b9\u51fa\u53d1:" + controller.getRouteStartPoi().name, null, null,
                    segments[0].posX, segments[0].posY, segments[0].type);
            endPoi = new PoiBase(controller.getRouteEndPoi().name, null, null, segments[segments.length - 1].posX,
                    segments[segments.length - 1].posY, segments[segments.length - 1].type);
        } else {
            endPoi = null;
            startPoi = null;
        }
        GemoPoint startPoint = NaviManager.getInstance().getMapController().getStartGemo();
        GemoPoint endPoint = NaviManager.getInstance().getMapController().getEndGemo();
        // Clearing the mode 2 slots first means the markers below are added fresh whenever the
        // segment POIs exist.
        clearStartMarker(2);
        clearEndMarker(2);
        clearWalkPath();
        clearBusRoute();
        clearHistoryRoute();
        clearNaviLayers();
        resetNavi();
        hideAllPoiOverlays();
        MapNaviState.clearState(131072L);
        MapNaviState.clearState(32L);
        // Sized for two markers per segment plus two; the loop fills one marker per segment.
        this.stationMarkerIds = new int[routes.size() * 2 + 2];
        busLineIds = new int[routes.size()];
        walkLineIds = new int[routes.size()];
        NaviManager.getInstance().getMap().setMultiRouteMode(false);
        HelloMap map = NaviManager.getInstance().getMap();
        if (startPoint != null) {
            if (-1 == startMarkerAltId && startPoi != null) {
                startMarkerAltId = map.addPoiResourceMarker(startPoi.id, startPoint.x, startPoint.y, startPoi.name,
                        R.drawable.icon211, 0.0F, -1, -1);
            } else {
                map.moveMarker(startMarkerAltId, startPoint.x, startPoint.y, 0.0F);
            }
        }
        if (endPoint != null) {
            if (-1 == endMarkerAltId && endPoi != null) {
                endMarkerAltId = map.addPoiResourceMarker(endPoi.id, endPoint.x, endPoint.y,
                        "\u5230\u8fbe\u76ee\u7684\u5730:" + endPoi.name, R.drawable.icon212, 0.0F, -1, -1);
            } else {
                map.moveMarker(endMarkerAltId, endPoint.x, endPoint.y, 0.0F);
            }
        }
        int busIndex = 0;
        int markerIndex = 0;
        int walkIndex = 0;
        // markerIndex advances by one per segment, so for [walk, bus, walk] the markers land at 0,
        // 1 and 2. walkIndex and busIndex count their own lines separately.
        for (int i = 0; i < routes.size(); i++) {
            int nextMarker;
            if (routes.get(i) instanceof WalkSegment) {
                WalkSegment walk = (WalkSegment) routes.get(i);
                int[] xs = new int[walk.points.size()];
                int[] ys = new int[walk.points.size()];
                for (int j = 0; j < walk.points.size(); j++) {
                    xs[j] = walk.points.get(j).x;
                    ys[j] = walk.points.get(j).y;
                }
                walkLineIds[walkIndex] = NaviManager.getInstance().getMap()
                        .addWalkLine(xs, ys, null, 26, 255, 255, 255, 255, 80.0F);
                this.stationMarkerIds[markerIndex] = map.addPoiResourceMarker(
                        NaviManager.getInstance().getMapController().getNextId(), walk.start.x,
                        walk.start.y,
                        (String) NaviManager.getInstance().getMapController().getTextItems().get(i + 1),
                        R.drawable.icon_walk, 0.0F, -1, -1);
                // Each walk marker takes a fresh id from the controller's counter, and the counter
                // is then advanced.
                NaviManager.getInstance().getMapController()
                        .setNextId(NaviManager.getInstance().getMapController().getNextId() + 1);
                walkIndex++;
                nextMarker = markerIndex + 1;
            } else {
                nextMarker = markerIndex;
            }
            if (routes.get(i) instanceof RouteInfo) {
                RouteInfo route = (RouteInfo) routes.get(i);
                int[] markers = this.stationMarkerIds;
                markerIndex = nextMarker + 1;
                // Bus markers use the route code as their POI id.
                markers[nextMarker] = map.addPoiResourceMarker(route.getCode(), route.getStartPoint().x,
                        route.getStartPoint().y,
                        (String) NaviManager.getInstance().getMapController().getTextItems().get(i + 1),
                        R.drawable.icon_bus, 0.0F, -1, -1);
                int[] xs = new int[route.getPoints().size()];
                int[] ys = new int[route.getPoints().size()];
                for (int j = 0; j < route.getPoints().size(); j++) {
                    xs[j] = ((GemoPoint) ((RouteInfo) routes.get(i)).getPoints().get(j)).x;
                    ys[j] = ((GemoPoint) ((RouteInfo) routes.get(i)).getPoints().get(j)).y;
                }
                short[] colors = new short[xs.length];
                busLineIds[busIndex] = NaviManager.getInstance().getMap()
                        .addTrackLine(xs, ys, colors, null, colorBlue, 13, colorBlueDark, 2, 0, 0, false);
                busIndex++;
            } else {
                markerIndex = nextMarker;
            }
        }
        // The controller's current segment selection is applied again once drawing is done.
        int selection = NaviManager.getInstance().getMapController().getSelectionK();
        if (selection != -1) {
            NaviManager.getInstance().getMapController().applyRouteSelection(selection);
        }
    }

    public void clearBusRoute() {
        // Removes a bus plan. removeWalkLine runs once per stored walk line id, then every station
        // marker and every bus track line go. The drawTrack line, the mode 2 markers and the
        // polyline overlay follow. stationMarkerIds and busLineIds go back to null.
        int i = 0;
        if (walkLineIds != null && walkLineIds.length > 0) {
            for (int j = 0; j < walkLineIds.length; j++) {
                NaviManager.getInstance().getMap().removeWalkLine();
            }
        }
        if (stationMarkerIds != null && stationMarkerIds.length > 0) {
            int length = stationMarkerIds.length;
            for (int j = 0; j < length; j++) {
                NaviManager.getInstance().getMap().setLayerMode(stationMarkerIds[j]);
            }
            stationMarkerIds = null;
        }
        if (busLineIds != null && busLineIds.length > 0) {
            int length = busLineIds.length;
            for (; i < length; i++) {
                NaviManager.getInstance().getMap().removeOverlay(busLineIds[i]);
            }
            busLineIds = null;
        }
        clearRouteLine();
        clearStartMarker(2);
        clearEndMarker(2);
        if (routeLineOverlay != null) {
            NaviManager.getInstance().getMap().getOverlays().remove(routeLineOverlay);
        }
        routeLineOverlay = null;
    }

    public String getRouteText() {
        return routeText;
    }

    public void setRouteText(String text) {
        routeText = text;
    }

    public BusSegment[] getBusStations() {
        return busStations;
    }

    public void setBusStations(BusSegment[] stations) {
        busStations = stations;
    }

    public void showHistoryRoute() {
        // Draws a stored history route: its track plus a numbered badge for each stop, centred on
        // the selected stop. The route and its point and stop lists come from AppState.historyList
        // at the controller's route index, and a null anywhere there draws nothing.
        RouteMapState controller = NaviManager.getInstance().getMapController();
        HelloMap map = NaviManager.getInstance().getMap();
        int routeIndex = controller.getRouteIndex();
        RouteInfo route = AppState.historyList.get(routeIndex);
        if (route != null) {
            Vector<GemoPoint> points = route.getPoints();
            if (points != null) {
                Vector<PoiBase> stops = route.getStops();
                if (stops != null) {
                    GemoPoint[] pts = new GemoPoint[points.size()];
                    int count = 0;
                    // Non-null points are copied to their own index and counted, and then the
                    // first count entries are read, so a null inside that range aborts. For [p0,
                    // null, p2], count is 2 and pts[1] is null, so nothing is drawn.
                    for (int i = 0; i < pts.length; i++) {
                        if (points.get(i) != null) {
                            count++;
                            pts[i] = new GemoPoint();
                            pts[i] = points.get(i);
                        }
                    }
                    int[] xs = new int[count];
                    int[] ys = new int[count];
                    for (int i = 0; i < count; i++) {
                        // Any missing or non-positive coordinate aborts before anything is
                        // cleared, so the current display is left as it was.
                        if (pts[i] == null || pts[i].x <= 0 || pts[i].y <= 0) {
                            return;
                        }
                        xs[i] = pts[i].x;
                        ys[i] = pts[i].y;
                    }
                    // Only a fully valid route clears the other displays and the bus and route
                    // bits.
                    clearWalkPath();
                    clearBusRoute();
                    clearNaviLayers();
                    resetNavi();
                    clearHistoryRoute();
                    hideAllPoiOverlays();
                    MapNaviState.clearState(512L);
                    MapNaviState.clearState(32L);
                    NaviManager.getInstance().getMap().setMultiRouteMode(false);
                    short[] colors = new short[xs.length];
                    busPathId = NaviManager.getInstance().getMap()
                            .addTrackLine(xs, ys, colors, null, this.colorBlue, 13, this.colorBlueDark, 2, 0, 0, false);
                    poiMarkerIds = new int[stops.size()];
                    // Stops without positive coordinates get no marker, and their slot keeps 0.
                    // Badges count from 1 by stop position.
                    for (int i = 0; i < stops.size(); i++) {
                        PoiBase base = stops.get(i);
                        if (base != null && base.x > 0 && base.y > 0) {
                            NumberBadgeDrawable icon = new NumberBadgeDrawable(NaviManager.getInstance().getContext(), i + 1,
                                    R.drawable.ui_poi_icon);
                            poiMarkerIds[i] = map.addPoiIconMarker(base.id, base.x, base.y, base.name, icon, 0.0F, -1, -1);
                        }
                    }
                    int selected = controller.getSelectedPoiIndex();
                    // With a selected stop, the map centres on it, or on stop 0 when that stop
                    // entry is null.
                    if (selected != -1) {
                        int x;
                        int y;
                        if (stops.get(selected) != null) {
                            x = stops.get(selected).x;
                            y = stops.get(selected).y;
                        } else {
                            x = stops.get(0).x;
                            y = stops.get(0).y;
                        }
                        map.setCenter(x, y);
                    }
                    map.postInvalidate();
                }
            }
        }
    }

    private void hideAllPoiOverlays() {
        // Hides search overlays 0 and 2 to 6. Types 1 and 7 stay shown, the same two types for
        // which showSearchPois skips its clearing.
        hidePoiOverlay(0);
        hidePoiOverlay(2);
        hidePoiOverlay(3);
        hidePoiOverlay(4);
        hidePoiOverlay(5);
        hidePoiOverlay(6);
    }

    public void updateStopMarker(int index, PoiBase base) {
        // Replaces one numbered history stop badge when the index is below the array length and
        // the POI has positive coordinates. The old badge is taken off with removeOverlay rather
        // than setLayerMode.
        if (poiMarkerIds != null && poiMarkerIds.length > index) {
            HelloMap map = NaviManager.getInstance().getMap();
            if (base != null && base.x > 0 && base.y > 0) {
                NumberBadgeDrawable icon = new NumberBadgeDrawable(NaviManager.getInstance().getContext(), index + 1,
                        R.drawable.ui_poi_icon);
                map.removeOverlay(poiMarkerIds[index]);
                poiMarkerIds[index] = map.addPoiIconMarker(base.id, base.x, base.y, base.name, icon, 0.0F, -1, -1);
            }
        }
    }

    public void clearHistoryRoute() {
        // Removes the history track, retires each stop marker with an id of 0 or more, and then
        // drops the id array.
        HelloMap map = NaviManager.getInstance().getMap();
        if (busPathId != -1) {
            map.removeOverlay(busPathId);
        }
        if (poiMarkerIds != null && poiMarkerIds.length >= 0) {
            for (int i = 0; i < poiMarkerIds.length; i++) {
                if (poiMarkerIds[i] >= 0) {
                    map.setLayerMode(poiMarkerIds[i]);
                    poiMarkerIds[i] = 0;
                }
            }
            poiMarkerIds = null;
        }
        map.postInvalidate();
    }

    public void showLayerItem(LayerItem item, TagItem tag) {}

    public void showLayerPois(ArrayList<PoiBase> list, Drawable drawable) {
        // Replaces the layer POI markers with one marker per list item, all drawn with the given
        // drawable. A POI whose extra map holds an ExtraInfo under tag_dynamic goes on layer
        // 100000 + layerId, so layerId 12 gives 100012; others get -1. The list and each POI's
        // extra map must be non-null.
        clearLayerPois();
        poiLayerIds = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            PoiBase base = list.get(i);
            Object extra;
            int layer;
            if (base.getPoiExtra().containsKey("tag_dynamic") && (extra = base.getPoiExtra().get("tag_dynamic")) != null
                    && extra instanceof ExtraInfo) {
                layer = 100000 + ((ExtraInfo) extra).layerId;
            } else {
                layer = -1;
            }
            poiLayerIds[i] = NaviManager.getInstance().getMap()
                    .addPoiIconMarker(base.id, base.x, base.y, base.name, drawable, 0.0F, -1, layer);
        }
    }

    public void clearLayerPois() {
        // Retires every stored layer POI marker and invalidates the map, but only when there were
        // any. The id array stays as it was.
        if (poiLayerIds != null && poiLayerIds.length > 0) {
            for (int id : poiLayerIds) {
                NaviManager.getInstance().getMap().setLayerMode(id);
            }
            NaviManager.getInstance().getMap().postInvalidate();
        }
    }

    public void showWaypoints(GemoPoint[] points) {
        // Replaces the waypoint badges, numbered from 1 by position. A null or empty array leaves
        // the current badges in place. Null entries get no badge and keep 0 in their slot.
        if (points != null && points.length != 0) {
            clearWaypoints();
            waypointIds = new int[points.length];
            HelloMap map = NaviManager.getInstance().getMap();
            for (int i = 0; i < points.length; i++) {
                GemoPoint point = points[i];
                if (point != null) {
                    NumberBadgeDrawable icon = new NumberBadgeDrawable(NaviManager.getInstance().getMapActivity(), i + 1,
                            R.drawable.ui_map_panel_navi_loop);
                    waypointIds[i] = map.addPoiIconMarker(0, point.x, point.y, "", icon, 0.0F, -1, -1);
                }
            }
            map.refresh();
        }
    }

    public void clearWaypoints() {
        // Retires each badge whose id is not -1, marks it -1 and drops the array, with one refresh
        // at the end.
        if (waypointIds != null && waypointIds.length > 0) {
            HelloMap map = NaviManager.getInstance().getMap();
            for (int i = 0; i < waypointIds.length; i++) {
                if (waypointIds[i] != -1) {
                    map.setLayerMode(waypointIds[i]);
                }
                waypointIds[i] = -1;
            }
            waypointIds = null;
            map.refresh();
        }
    }

    public void showHints(GemoPoint[] points) {
        // Hint markers are cleared even when the new array is null or empty. Each label is a fixed
        // prefix followed by the 1-based position, and entries must be non-null.
        clearHints();
        if (points != null && points.length != 0) {
            hintIds = new int[points.length];
            HelloMap map = NaviManager.getInstance().getMap();
            for (int i = 0; i < points.length; i++) {
                GemoPoint point = points[i];
                hintIds[i] = map.addPoiResourceMarker(0, point.x, point.y, "\u63d0\u793a_" + (i + 1),
                        R.drawable.ic_ad_new, 0.0F, -1, -1);
            }
            map.refresh();
        }
    }

    public void clearHints() {
        // Retires every hint marker. The array is kept, and the refresh runs only when an array
        // exists.
        HelloMap map = NaviManager.getInstance().getMap();
        if (hintIds != null) {
            for (int i = 0; i < hintIds.length; i++) {
                map.setLayerMode(hintIds[i]);
            }
            map.refresh();
        }
    }

    public void refreshRouteMarkers() {
        // Redraws parking when none is shown, then redraws the start and end markers. With bit
        // 0x20 set they go in the mode 1 slots used by showRoutes, otherwise in the mode 0 slots
        // used by addNaviLine. The slots are cleared first, so the markers are added rather than
        // moved.
        Log.d("devlog", " car pack manager 4");
        if (stopCarIds == null) {
            showStopCars();
        }
        if ((0x20L & MapNaviState.getState()) > 0L) {
            clearStartMarker(1);
            clearEndMarker(1);
            if (NaviManager.getInstance().getMapController().isLastRouteStep()) {
                drawRouteMarkers(NaviManager.getInstance().getMapController().getStartPoi(), 1);
                updateRouteIndex(NaviManager.getInstance().getMapController().getEndPoi(), 1);
            } else {
                drawRouteMarkers(NaviManager.getInstance().getMapController().getAltEndPoi(), 1);
                updateRouteIndex(NaviManager.getInstance().getMapController().getAltStartPoi(), 1);
            }
        } else {
            clearStartMarker(0);
            clearEndMarker(0);
            if (NaviManager.getInstance().getMapController().isLastRouteStep()) {
                drawRouteMarkers(NaviManager.getInstance().getMapController().getStartPoi(), 0);
                updateRouteIndex(NaviManager.getInstance().getMapController().getEndPoi(), 0);
            } else {
                drawRouteMarkers(NaviManager.getInstance().getMapController().getAltEndPoi(), 0);
                updateRouteIndex(NaviManager.getInstance().getMapController().getAltStartPoi(), 0);
            }
        }
    }

    public void showStopCars() {
        // Replaces the parking markers from the controller's list; a null list leaves no parking
        // markers. The id array is pre-filled with -1, the value clearStopCars skips.
        clearStopCars();
        List<PoiBase> list = NaviManager.getInstance().getMapController().getParkingList();
        if (list != null) {
            HelloMap map = NaviManager.getInstance().getMap();
            stopCarIds = new int[list.size()];
            for (int i = 0; i < stopCarIds.length; i++) {
                stopCarIds[i] = -1;
            }
            for (int i = 0; i < list.size(); i++) {
                PoiBase base = list.get(i);
                Drawable drawable = NaviManager.getInstance().getContext().getResources()
                        .getDrawable(R.drawable.ui_stopcar_poi);
                drawable.setBounds(-drawable.getIntrinsicWidth() / 2, -drawable.getIntrinsicHeight(),
                        drawable.getIntrinsicWidth() / 2, 0);
                stopCarIds[i] = map.addPoiIconMarker(base.id, base.x, base.y, base.name, drawable, 0.0F, -1, -1);
            }
            map.refresh();
        }
    }

    public void clearStopCars() {
        // Retires each parking marker, drops the array and sends panel message 8, but only when
        // markers were stored.
        if (stopCarIds != null) {
            HelloMap map = NaviManager.getInstance().getMap();
            for (int i = 0; i < stopCarIds.length; i++) {
                if (stopCarIds[i] != -1) {
                    map.setLayerMode(stopCarIds[i]);
                    stopCarIds[i] = -1;
                }
            }
            stopCarIds = null;
            NaviManager.getInstance().getMapActivity().sendPanelMessage(8);
        }
    }

    public void showTypedPois(int type) {
        // Toggles the markers for one PointInfo type from the controller's route layers. Asking
        // again for the type last drawn, while its ids are non-empty, clears them and leaves
        // selectedPoiType as it was. In any other case the old typed markers are cleared and the
        // type is drawn. So asking for type 2 three times draws, clears, then draws again. Any
        // exception is caught and printed.
        try {
            HelloMap map = NaviManager.getInstance().getMap();
            List<PointInfo> infos = NaviManager.getInstance().getMapController().getRouteLayers();
            List<Integer> markerIds = NaviManager.getInstance().getMapController().getPoiIds();
            if (type == NaviMapOverlay.selectedPoiType
                    && (type != NaviMapOverlay.selectedPoiType || markerIds.size() != 0)) {
                if (type == NaviMapOverlay.selectedPoiType && markerIds.size() > 0) {
                    clearTypedPois();
                }
            } else {
                List<PoiBase> pois = new ArrayList<>();
                if (markerIds == null) {
                    markerIds = new ArrayList<>();
                }
                clearTypedPois();
                int layer = 0;
                for (PointInfo info : infos) {
                    if (info.getType() == type) {
                        PoiBase base = new PoiBase();
                        base.name = info.getCname();
                        // Coordinates are scaled by 3.6E06 and truncated to int, so an x of 116.5
                        // becomes 419400000.
                        base.y = (int) (info.getY() * 3.6E06F);
                        base.x = (int) (info.getX() * 3.6E06F);
                        base.nPoiType = 5;
                        // Types 1, 2 and 3 get layers 1001, 1002 and 1003 with the gas, park and
                        // sa panel icons. Any other type keeps layer 0 and no icon id.
                        if (type == 1) {
                            layer = 1001;
                            base.iconID = R.drawable.ui_map_panel_icon_gas_s;
                        } else if (type == 2) {
                            layer = 1002;
                            base.iconID = R.drawable.ui_map_panel_icon_park_s;
                        } else if (type == 3) {
                            layer = 1003;
                            base.iconID = R.drawable.ui_map_panel_icon_sa_s;
                        }
                        base.nPicId = info.getId();
                        // Each POI takes the controller's next id, and the counter is then
                        // advanced.
                        base.id = NaviManager.getInstance().getMapController().getNextId();
                        NaviManager.getInstance().getMapController().setNextId(base.id + 1);
                        markerIds.add(Integer.valueOf(
                                map.addPoiResourceMarker(base.id, base.x, base.y, base.name, base.iconID, 0.0F, -1, layer)));
                        pois.add(base);
                    }
                }
                // The new POIs and marker ids go to the controller, and the type is remembered for
                // the next toggle.
                NaviManager.getInstance().getMapController().setPoiList(pois);
                NaviManager.getInstance().getMapController().setPoiIds(markerIds);
                map.refresh();
                NaviMapOverlay.selectedPoiType = type;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearTypedPois() {
        // Retires the typed markers whose ids the controller holds and empties that same list in
        // place. selectedPoiType is left as it is, so the next showTypedPois for that type draws
        // again.
        HelloMap map = NaviManager.getInstance().getMap();
        List<Integer> list = NaviManager.getInstance().getMapController().getPoiIds();
        if (list != null) {
            for (Integer integer : list) {
                map.setLayerMode(integer.intValue());
            }
            list.clear();
        }
    }

    public String getLinkIds() {
        // Joins the current route's links with commas. Each link is written as its map id followed
        // by its link id left-padded with zeros to five digits, so map 12 with link 34 gives
        // 1200034, and two links give 1200034,1300005. Link ids longer than five digits are not
        // cut. A route without parameters gives null, and an empty one gives an empty string.
        VNInterface vni = NaviManager.getInstance().getNaviInterface();
        List<LinkParameters> list = vni.VNInterfaceGetNaviLineParameters(vni.VNInterfaceGetRouteIndex());
        String ids;
        if (list == null) {
            ids = null;
        } else {
            StringBuilder builder = new StringBuilder();
            for (LinkParameters parameters : list) {
                StringBuilder linkId = new StringBuilder();
                linkId.append(parameters.m_nLinkID);
                while (linkId.length() < 5) {
                    linkId.insert(0, "0");
                }
                builder.append(parameters.m_nMapID).append(linkId.toString()).append(",");
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            ids = builder.toString();
        }
        return ids;
    }

    /**
     * Draws the current WalkRouteManager result with mode 4 end markers and fits the map to its rect.
     * The result must not be null and must hold pointCount points.
     */
    public boolean showPlannedPath() {
        // Clears the mode 4 markers and the other route displays, then draws the new mode 4
        // markers. Since mode 4 also fills the default slot, the default start and end markers are
        // placed too.
        clearStartMarker(4);
        clearEndMarker(4);
        clearWalkPath();
        clearBusRoute();
        clearHistoryRoute();
        clearNaviLayers();
        resetNavi();
        hideAllPoiOverlays();
        MapNaviState.clearState(131072L);
        MapNaviState.clearState(32L);
        NaviManager.getInstance().getMap().setMultiRouteMode(false);
        drawRouteMarkers(NaviManager.getInstance().getMapController().getStartPoi(), 4);
        updateRouteIndex(NaviManager.getInstance().getMapController().getEndPoi(), 4);
        // result.polyline must hold at least pointCount points.
        WalkRouteResult result = WalkRouteManager.getInstance().getCurrentResult();
        int[] xs = new int[result.pointCount];
        int[] ys = new int[result.pointCount];
        for (int i = 0; i < result.pointCount; i++) {
            xs[i] = result.polyline.get(i).x;
            ys[i] = result.polyline.get(i).y;
        }
        short[] colors = new short[xs.length];
        walkPathId = NaviManager.getInstance().getMap()
                .addTrackLine(xs, ys, colors, null, colorBlue, 13, colorBlueDark, 2, 0, 0, false);
        // The map is fitted to the result's bounding rect.
        MapScaleHelper.getInstance().init(NaviManager.getInstance().getMapActivity(), result.getBoundingRect());
        return true;
    }

    public void clearWalkPath() {
        // Clears the mode 4 markers and the walking track line.
        clearStartMarker(4);
        clearEndMarker(4);
        if (walkPathId != -1) {
            NaviManager.getInstance().getMap().removeOverlay(walkPathId);
        }
        walkPathId = -1;
    }

    public boolean showWalkPath() {
        // Uses the same clearing and markers as showPlannedPath, but the line comes from the
        // engine's walk path and the map is not refitted. A missing path or coordinate list leaves
        // the markers drawn and returns false.
        boolean shown = false;
        clearStartMarker(4);
        clearEndMarker(4);
        clearWalkPath();
        clearBusRoute();
        clearHistoryRoute();
        clearNaviLayers();
        resetNavi();
        hideAllPoiOverlays();
        MapNaviState.clearState(131072L);
        MapNaviState.clearState(32L);
        NaviManager.getInstance().getMap().setMultiRouteMode(false);
        drawRouteMarkers(NaviManager.getInstance().getMapController().getStartPoi(), 4);
        updateRouteIndex(NaviManager.getInstance().getMapController().getEndPoi(), 4);
        MapNaviPath path = NaviManager.getInstance().getNaviInterface().VNInterfaceGetWalkNaviPath();
        if (path != null) {
            List<GemoPoint> coordList = path.getCoordList();
            if (coordList != null) {
                int[] xs = new int[coordList.size()];
                int[] ys = new int[coordList.size()];
                for (int i = 0; i < coordList.size(); i++) {
                    xs[i] = coordList.get(i).x;
                    ys[i] = coordList.get(i).y;
                }
                short[] colors = new short[xs.length];
                walkPathId = NaviManager.getInstance().getMap()
                        .addTrackLine(xs, ys, colors, null, colorBlue, 13, colorBlueDark, 2, 0, 0, false);
                shown = true;
            }
        }
        return shown;
    }

    public boolean showWalkPathAndZoom() {
        // Works like showWalkPath, then fits the map to the path's rect when the line is drawn.
        boolean shown = false;
        clearStartMarker(4);
        clearEndMarker(4);
        clearWalkPath();
        clearBusRoute();
        clearHistoryRoute();
        clearNaviLayers();
        resetNavi();
        hideAllPoiOverlays();
        MapNaviState.clearState(131072L);
        MapNaviState.clearState(32L);
        NaviManager.getInstance().getMap().setMultiRouteMode(false);
        drawRouteMarkers(NaviManager.getInstance().getMapController().getStartPoi(), 4);
        updateRouteIndex(NaviManager.getInstance().getMapController().getEndPoi(), 4);
        MapNaviPath path = NaviManager.getInstance().getNaviInterface().VNInterfaceGetWalkNaviPath();
        if (path != null) {
            List<GemoPoint> coordList = path.getCoordList();
            if (coordList != null) {
                int[] xs = new int[coordList.size()];
                int[] ys = new int[coordList.size()];
                for (int i = 0; i < coordList.size(); i++) {
                    xs[i] = coordList.get(i).x;
                    ys[i] = coordList.get(i).y;
                }
                short[] colors = new short[xs.length];
                walkPathId = NaviManager.getInstance().getMap()
                        .addTrackLine(xs, ys, colors, null, colorBlue, 13, colorBlueDark, 2, 0, 0, false);
                MapScaleHelper.getInstance().init(NaviManager.getInstance().getMapActivity(), path.getRectPoint());
                shown = true;
            }
        }
        return shown;
    }

    /** Guidance warns of cameras again. */
    public void enableCamera() {
        CameraInterface.getInterface().start();
    }

    /** Redraws the map with its overlays. */
    public void refresh() {
        NaviManager.getInstance().getMap().refresh();
    }

    /** Navigation icons shown on the map, by their index, kept to restore them. */
    private final HashMap<Integer, GemoPoint> iconRecords = new HashMap<Integer, GemoPoint>();

    /**
     * A later record with the same index replaces the earlier point.
     */
    public void addIconRecord(int index, GemoPoint point) {
        iconRecords.put(index, point);
    }

    /** -1 drops every record. */
    public void removeIconRecord(int index) {
        if (index == -1) {
            iconRecords.clear();
        } else {
            iconRecords.remove(index);
        }
    }

    /** Shows a POI that another screen hands over (1002: the traffic widget), centred on the map. */
    public void addPoiAndNavigate(PoiBase poi, int source) {
        // Draws no marker: the POI becomes the manager's last POI, and the map centre moves to it.
        NaviManager.getInstance().setLastPoi(poi);
        NaviManager.getInstance().getMap().setCenter(poi.x, poi.y);
    }

    /** The position is no longer bound to the road. */
    public void clearBindState() {
        NaviManager.getInstance().getMapController().setBindPoint(null);
    }
}
