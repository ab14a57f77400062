/*
 * Draws and clears the navigation overlays on the shared map view: the route polyline with its
 * start and end markers, the current-position marker or 3D car, POI layers, bus transfer plans and
 * single bus lines. Every method fetches the map, navigation engine and MapData through the
 * NaviManager singleton, so the view and route data are shared rather than owned here. The map
 * hands back an integer ID for each added point or polyline, and this class keeps those IDs in
 * fields so the matching Clear methods can remove exactly those objects later. A field holding -1
 * means nothing is on the map for it yet. Most draw methods call ClearMap or ClearRoute first, so
 * only one route or plan is shown at a time.
 */
package com.evleria.base.map;

import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.AppModel;
import com.evleria.base.EnaviAplication;
import com.evleria.navi.obj.BusPoi;
import com.evleria.data.TransferData;
import com.evleria.m3d.M3DCar;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.mapex.ScrCoordinate;
import com.evleria.navi.VNInterface;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.NaviInfo;
import com.evleria.navi.pub.NaviRouteInfo;
import com.evleria.pubobj.BusRoute;
import com.evleria.pubobj.PoiBase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Holds the map-object IDs and overlays for each kind of addition. The lazy create-or-update
 * methods and the Clear methods depend on these fields being reset to -1 or null once their
 * objects are removed.
 */
public class MapAddons {
    
	private int    m_iCurLine; // 当前显示路线序号
	private int    m_iEndLine; // 路线尾部序号
	/**
	 * Per-point table allocated by AddNaviLine when the NaviLine feature is on; it is resized only
	 * when its length differs from m_nRouteCount.
	 */
	private int[]  m_iLineList = null;

	public static final int CONF_MAPPOINT_ENDPOS      = R.drawable.icon212;
	public static final int CONF_MAPPOINT_STARTPOS    = R.drawable.icon211;
	public static final int CONF_MAPPOINT_CURPOS      = R.drawable.icon203;
	public static final int CONF_MAPPOINT_STARTPOS_3D = R.drawable.icon211;
	public static final int CONF_MAPPOINT_ENDPOS_3D   = R.drawable.icon212;

	public static final int CONF_MAPPONT_POJ	      = R.drawable.icon217;

	public static final int POI_MAX_MATH     	      = 3;
	public static final int POJ_MAX_COUNT    	      = 3;

	public static final int ICON_ARROW_BASE_3D    = R.drawable.ui_navigate;
	public static final int ICON_POIS             = R.drawable.ui_poi_icon;	

	private int m_nPointPOI   = -1; //poi索引 

	private int m_nPointStart = -1; //起点的  poi索引
	private int m_nPointEnd   = -1; //终点的  poi索引

	PoiBase m_PoiBaseStart    = null;
	PoiBase m_PoiBaseEnd      = null;

	private boolean m_bSetStart = false;
	private boolean m_bSetEnd = false;

	/**
	 * Map ID of the plain current-position icon managed by UpdateCurPosition and
	 * ClearCurPositionIcon; -1 when not shown.
	 */
	private int m_nCurPosID = -1;

	/**
	 * IDs of route polylines. Only slot 0 is filled, but ClearNaviLine walks m_nRouteCount entries
	 * of it, so the two must be set together.
	 */
	private int[] m_pnRouteID = null;
	/**
	 * IDs of boarding and alighting markers from DrawBusPlanLine, two per leg.
	 */
	private int[] m_nBusPointID = null;
	/**
	 * One polyline ID per bus leg drawn by DrawBusPlanLine.
	 */
	private int[] m_nBusLineID = null;

	/**
	 * Station marker IDs for the single bus line drawn by AddBusRouteLine, indexed by station
	 * position so setResBusPoi can replace one.
	 */
	private int[] m_BusRouteLineID = null;

	private int m_nRouteCount = 0;
	private int m_nLineID = -1;
	private int m_nRoamID = -1;
	/**
	 * Polyline ID of the single bus line; -1 when none has been drawn.
	 */
	private int m_nBusRouteLine = -1;
	/**
	 * Static, so the car-position marker ID is shared by every MapAddons instance.
	 */
	private static int m_nCurCarPosID = -1;
	/**
	 * Created lazily by SetCurPoint when first bound to the route; non-null also means the map is
	 * in show-car mode.
	 */
	private M3DCar m_m3dCar = null;

	private boolean m_bShowRoute = false;
	private NaviRouteInfo  m_pRouteInfo;
	private int[] m_pnPointID = null;

	public MapAddons()
	{
		m_iCurLine = 0;
		m_iEndLine = 0;

		m_pnRouteID = null;
		m_iLineList = null;

		m_nRouteCount = 0;

		m_pRouteInfo = null;

		m_pnPointID = null;

		m_bShowRoute = false;

		m_nPointPOI = -1; 
	}

	private final short m_iconHeight = 0;

	private int[] pColor = null;

	/**
	 * Shared overlay for straight two-point segments, used by DrawRedLine and DrawBusPlanLine. It
	 * is created on first use and added to the map's overlay list, and removed by ClearRedLine and
	 * ClearBusObj.
	 */
	private PolylineOverlay m_MapAddLine = null;


	private int road_id = -1;
	/**
	 * Keyed by POI list type from MapData, each value drawing one POI layer; null until AddPOIList
	 * or AddPoiListSuper first needs it.
	 */
	private HashMap<Integer,MapDrawPoiTools> m_MapDrawPoi;

	/**
	 * Does nothing if either coordinate is null.
	 */
	public void DrawRedLine(MapCoordinate coor,MapCoordinate coorEnd){
		//画出点-点图线
		HelloMap m_Map = NaviManager.getInstance().getMap();
		int[] pLonLatx;//L经度x
		int[] pLonLaty;// 纬度y
		pLonLatx = new int[2];
		pLonLaty = new int[2];
		if(coor!=null && coorEnd!=null){
			// Only strictly positive coordinates count as valid; a zero or negative value on
			// either end removes the object held in m_nLineID instead of drawing.
			if( coorEnd.x>0 &&coorEnd.y>0 && coor.x>0 &&coor.y>0){
				pLonLatx[0] = coor.x; //起始点
				pLonLaty[0] = coor.y;
				pLonLatx[1] = coorEnd.x;//终点
				pLonLaty[1] = coorEnd.y;
				// The overlay is reused across calls, so each valid call appends one more segment
				// rather than replacing the last.
				if(m_MapAddLine==null){
					m_MapAddLine = new PolylineOverlay(NaviManager.getInstance().getContext(),1);
					m_Map.getOverlays().add(m_MapAddLine );
				}
				m_MapAddLine.addLine(pLonLatx, pLonLaty, 4, -1, true);
			}
			else {
				m_Map.RemoveObj(m_nLineID);//清掉这条虚线路径
				m_nLineID = -1;
			} 
		}
	}

	/**
	 * Draws the engine's current route line with start and end markers taken from the route info;
	 * returns false when the engine has no points or no route info.
	 */
	public  boolean AddNaviTXTLine() {
		HelloMap m_Map = NaviManager.getInstance().getMap();
		VNInterface m_NaviEngine = NaviManager.getInstance().getNaviInterface();
		List<GemoPoint>  pMapCoordinate = null;
		pMapCoordinate =  m_NaviEngine.VNInterfaceGetNaviLine();
		int nLength = m_NaviEngine.VNInterfaceGetPointNum();
		if(pMapCoordinate!= null && pMapCoordinate.size()!=0 && nLength!=0){
			// ClearMap wipes every earlier overlay and resets the stored IDs, so the new route is
			// the only one on the map.
			ClearMap();
			int[] m_pLonLatx;//L经度x
			int[] m_pLonLaty;// 纬度y
			m_pLonLatx = new int[nLength];
			m_pLonLaty = new int[nLength];
			int[] naviHeights = new int[nLength];
			if ((m_pLonLatx == null) || (m_pLonLaty == null)) {
				m_pLonLatx = null;
				m_pLonLaty = null;
				return false;
			}
			// Copies only the first nLength points the engine reports; if the list is shorter than
			// that count, get throws.
			for (int i = 0; i < nLength; i++) {
				m_pLonLatx[i] = pMapCoordinate.get(i).x;
				m_pLonLaty[i] = pMapCoordinate.get(i).y;
			}
			// Sized one larger than the point count though only index 0 gets an ID; ClearNaviLine
			// later removes every one of these entries.
			m_nRouteCount = nLength + 1;
			m_pnRouteID = new int[m_nRouteCount];
			short[] m_pNaviHigh = new short[pMapCoordinate.size()];
			m_pnRouteID[0] = NaviManager.getInstance().getMap().AddPline(m_pLonLatx,m_pLonLaty,m_pNaviHigh, null, 0x1F);
			m_pLonLatx = null;
			m_pLonLaty = null;
			m_pRouteInfo = m_NaviEngine.VNInterfaceGetNaviRouteInfo();
			if (m_pRouteInfo ==null)
			{
				return false;
			}
			// Markers sit on the end point of the first route segment and of segment
			// m_nRouteNum-1, so m_nRouteNum must be at least 1.
			m_pnPointID = new int[2];
			//添加进来2个点(第一个和最后一个)
			m_pnPointID[0] = m_Map.AddPoint(m_pRouteInfo.m_pNaviRoute[0].m_corEndPoint.x,m_pRouteInfo.m_pNaviRoute[0].m_corEndPoint.y,0,
					m_pRouteInfo.m_pNaviRoute[0].m_paeRouteName,CONF_MAPPOINT_STARTPOS);
			m_pnPointID[1] = m_Map.AddPoint(m_pRouteInfo.m_pNaviRoute[m_pRouteInfo.m_nRouteNum-1].m_corEndPoint.x,m_pRouteInfo.m_pNaviRoute[m_pRouteInfo.m_nRouteNum-1].m_corEndPoint.y,0,
					m_pRouteInfo.m_pNaviRoute[m_pRouteInfo.m_nRouteNum-1].m_paeRouteName,CONF_MAPPOINT_ENDPOS);
			return true;
		}
		else
		{
			return false;
		}

	}
	/**
	 * Re-centres the map on the item currently selected in a list, checking three map-status bits
	 * in turn. If more than one bit is set, each matching branch runs and the last one decides the
	 * final centre.
	 */
	public  void NaviTextMove() {
		// Bit 0x20: centre on the end point of route segment n, skipped when n is past the segment
		// array.
		if((MapStatus.GetMapStatus() & 0x20)> 0){
			int n = NaviManager.getInstance().GetMapData().getSelectIndex();
			HelloMap m_Map = NaviManager.getInstance().getMap();
			m_pRouteInfo = NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviRouteInfo();
			NaviRouteInfo naviInfo = NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviRouteInfo();
			if (naviInfo == null||naviInfo.m_pNaviRoute == null)
			{
				return;
			}
			if(n <naviInfo.m_pNaviRoute.length ){
				m_Map.MapSetCenter(naviInfo.m_pNaviRoute[n].m_corEndPoint.x,naviInfo.m_pNaviRoute[n].m_corEndPoint.y);
				NaviManager.getInstance().getMap().postInvalidate();
			}
		}
		// Bit 0x200: centre on the selected bus POI, then send panel message 9 to the map
		// activity.
		if((MapStatus.GetMapStatus() & 0x200)> 0){
			BusPoi[] mBusPoi = NaviManager.getInstance().GetMapData().getBusPois();
			int n = NaviManager.getInstance().GetMapData().getBusPoisPosition();
			NaviManager.getInstance().getMap().MapSetCenter(mBusPoi[n].lon, mBusPoi[n].lat);
			NaviManager.getInstance().getMap().postInvalidate();
			NaviManager.getInstance().getMapActivity().sendPanelMessage(9);

		}
		// Bit 0x8000: centre on the selected station of the selected bus line in TransferData.
		if((MapStatus.GetMapStatus() & 0x8000)> 0){
			BusRoute busRoute = TransferData.m_vecBusRoute.get(NaviManager.getInstance().GetMapData().getBusRouteLine());
			if(busRoute != null){
				PoiBase poi = busRoute.getM_vecStation().get(NaviManager.getInstance().GetMapData().getBusRouteLinePoi());
				NaviManager.getInstance().getMap().MapSetCenter(poi.x, poi.y);
				NaviManager.getInstance().getMap().postInvalidate();
				NaviManager.getInstance().getMapActivity().sendPanelMessage(9);

			}
		}
	}
	/**
	 * Removes the two markers from AddNaviTXTLine and then every bus-plan object, so it also
	 * clears what DrawBusPlanLine drew.
	 */
	public  void ClearNaviText() {
		if(m_pnPointID !=null && m_pnPointID.length>0){
			if (m_pnPointID != null) {
				for (int i = 0; i < m_pnPointID.length ; i++) {
					NaviManager.getInstance().getMap().RemoveObj(m_pnPointID[i]);
				}
			}
		}

		m_pnPointID = null;
		ClearBusObj();
	}

	/**
	 * 使用路线
	 */
	public boolean AddRouteLine(int nRoadID)
	{
		// Always returns true and ignores nRoadID.
		return true;
	}
	/**
	 * 使用导航线路显示
	 */
	public  boolean AddNaviLine() {
		// Unlike AddNaviTXTLine, the end markers come from the start and end POIs in MapData, and
		// the view centres on the start point afterwards.
		HelloMap m_Map = NaviManager.getInstance().getMap();
		boolean isSubsection = AppModel.IsFunctionWork_NaviLine();
		VNInterface m_NaviEngine = NaviManager.getInstance().getNaviInterface();
		List<GemoPoint>  pMapCoordinate = null;
		pMapCoordinate =  m_NaviEngine.VNInterfaceGetNaviLine();
		GemoPoint BindPos = m_NaviEngine.VNInterfaceGetBindPos();
		int nLength = m_NaviEngine.VNInterfaceGetPointNum();
		if(pMapCoordinate!= null && pMapCoordinate.size()!=0 && nLength!=0){
			// ClearMap resets m_nPointStart and m_nPointEnd to -1, so the Draw calls below add
			// fresh markers instead of moving stale ones.
			ClearMap();
			DrawStartPoint(NaviManager.getInstance().GetMapData().GetStartPointPOI());
			DrawEndPoint(NaviManager.getInstance().GetMapData().GetEndPointPOI());
			int[] m_pLonLatx;//L经度x
			int[] m_pLonLaty;// 纬度y
			m_pLonLatx = new int[nLength];
			m_pLonLaty = new int[nLength];
			int[] naviHeights = new int[nLength];
			if ((m_pLonLatx == null) || (m_pLonLaty == null)) {
				m_pLonLatx = null;
				m_pLonLaty = null;
				return false;
			}
			for (int i = 0; i < nLength; i++) {
				m_pLonLatx[i] = pMapCoordinate.get(i).x;
				m_pLonLaty[i] = pMapCoordinate.get(i).y;
			}
			m_nRouteCount = nLength + 1;
			m_pnRouteID = new int[m_nRouteCount];
			// The table is reallocated only when missing or its length differs, so repeated routes
			// of the same length keep the same array.
			if(isSubsection && (m_iLineList == null||(m_iLineList !=null && m_iLineList.length !=m_nRouteCount)))
			{// 准备分段信息表
				m_iLineList = new int[m_nRouteCount];
			}
			m_iEndLine = 0;
			short[] m_pNaviHigh = new short[pMapCoordinate.size()];
			m_pnRouteID[0] = NaviManager.getInstance().getMap().AddPline(m_pLonLatx,m_pLonLaty,m_pNaviHigh, null, 0x1F);
			m_pLonLatx = null;
			m_pLonLaty = null;
			MapCoordinate m_CoorStart = NaviManager.getInstance().GetMapData().GetStartPoint();
			NaviManager.getInstance().getMap().MapSetCenter(m_CoorStart.x,m_CoorStart.y );
			NaviManager.getInstance().getMap().postInvalidate();
			return true;
		}
		else
		{
			return false;
		}
	}
	/**
	 * Drops the whole shared segment overlay, including any bus-plan walking segments in it.
	 */
	public void ClearRedLine() {
		/////走线
		if(m_MapAddLine!=null){
			NaviManager.getInstance().getMap().getOverlays().remove(m_MapAddLine); 
		}
		m_MapAddLine = null;
	}
	/**
	 * 消除漫游线路
	 *
	 */
	public void ClearRoamLine() {
		// Guarded by -1 so an already-cleared roam line is not removed twice.
		if(-1!= m_nRoamID){
			NaviManager.getInstance().getMap().RemoveObj(m_nRoamID);
			m_nRoamID = -1;
		}	
	}
	/**
	 * Removes both the 2D car marker and the 3D car; turning off show-car mode keeps the map from
	 * drawing a model that has been released.
	 */
	public void ClearCurPoint() {
		if( -1 !=  m_nCurCarPosID )
			NaviManager.getInstance().getMap().RemoveObj(m_nCurCarPosID);
		
		if (m_m3dCar != null)
		{
			HelloMap m_Map = NaviManager.getInstance().getMap();
			m_Map.setShowCar(false, 0);
			m_m3dCar = null;
		}
		m_nCurCarPosID = -1;
	}

	/**
	 * Draws the off-route marker at coor, replacing any car marker. A null coordinate, or -1 or 0
	 * on either axis, is treated as no fix and leaves the map unchanged.
	 */
	private void SetCurPointRouteOut(MapCoordinate coor) {
		if (coor == null) {
			return;
		}
		if( -1 ==coor.x ||-1 ==coor.y ||coor.x ==0 ||coor.y ==0) {
			return;
		}
		ClearCurPoint();		
		Drawable drawable = NaviManager.getInstance().getContext()
		.getResources().getDrawable(R.drawable.ui_navi_routeout_bmp);
		// Bounds are centred on the origin so the image's middle, not its top-left corner, sits on
		// the position.
		drawable.setBounds(-drawable.getIntrinsicWidth() / 2,-drawable.getIntrinsicHeight() / 2,
				drawable.getIntrinsicWidth() / 2, drawable.getIntrinsicHeight() / 2);
		m_nCurCarPosID = NaviManager.getInstance().getMap().AddPoint(coor.x, coor.y,
				0, "我的位置", drawable);
		NaviManager.getInstance().getMap().postInvalidate();

	}

	/**
	 * With bBinded the car follows the engine's route-bound position as a 3D model, otherwise the
	 * off-route marker is used. In trace mode the map then rotates and shifts so the car stays at
	 * a fixed screen spot.
	 */
	public void SetCurPoint(boolean bBinded) {
		HelloMap m_Map = NaviManager.getInstance().getMap();
		NaviInfo info = NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviInfo();
		MapCoordinate coor;
		if (bBinded) {
			coor = NaviManager.getInstance().GetMapData().GetCurPosNavi();
			if (coor == null)
				return;
			if (-1 ==coor.x ||-1 ==coor.y ||coor.x ==0 ||coor.y ==0) {
				return;
			}
			
			if( -1 !=  m_nCurCarPosID )
				NaviManager.getInstance().getMap().RemoveObj(m_nCurCarPosID);
			
			short bindHight = 0;
			// The model is built once and then only moved. Scale is fixed-point with 65536 as 1.0
			// at 240 dpi; at 480 dpi scale = 65536*480/240 = 131072, so setShowCar gets 2.0.
			if (m_m3dCar == null)
			{
				float density = NaviManager.getInstance().getContext().getResources().getDisplayMetrics().densityDpi;
				// 按屏幕密度缩放车辆模型
				int scale = (int)(65536.0f * density / 240.0f);
				m_m3dCar = new M3DCar( NaviManager.getInstance().getContext()
						,R.raw.car,scale);
				m_Map.setShowCar(true, scale / 65536.0f);
			}			
			// The heading is negated before it is passed to the model, and the car is not moved
			// when the engine has no navigation info.
			if (info != null)
				m_m3dCar.setPosition(coor.x, coor.y, bindHight, -info.m_iAngle);
		} else {
			coor = NaviManager.getInstance().GetMapData().GetCurPos();
			// Calls SetCurPointRouteOut before the check below, which repeats its validity test so
			// trace mode is skipped too for an invalid fix.
			SetCurPointRouteOut(coor);
			if (coor == null || -1 ==coor.x ||-1 ==coor.y ||coor.x ==0 ||coor.y ==0) {
				return;
			}
		}

		if(MapStatus.IsTrace())
		{
			if(info != null)
			{
				// Map rotation follows the heading only while MapData's north flag is set.
				if(NaviManager.getInstance().GetMapData().getNorth()){
					m_Map.rotate(info.m_iAngle);
				}
			}
			{
				DisplayMetrics dp = NaviManager.getInstance().getContext().getResources().getDisplayMetrics();
				// 让当前位置显示在屏幕横向1/2、纵向2/3处
				ScrCoordinate sc = new ScrCoordinate((short)(dp.widthPixels/2),(short)(dp.heightPixels * 2/3));
				MapCoordinate sc_map = new MapCoordinate();
				if(m_Map.Screen2LonLat(sc, sc_map)){
					MapCoordinate CurPos = new MapCoordinate();
					m_Map.MapGetCenter(CurPos);
					MapCoordinate coorCenter = new MapCoordinate();
					// The map offset of the target spot from the centre is subtracted from the car
					// position, so the car lands on the spot. Example: centre (1000,2000), spot
					// maps to (1000,1900), offset (0,-100); car at (5000,6000) gives new centre
					// (5000,6100).
					coorCenter.x = coor.x -(sc_map.x - CurPos.x);
					coorCenter.y = coor.y -  (sc_map.y - CurPos.y);
					m_Map.MapSetCenter(coorCenter.x,coorCenter.y);
					m_Map.postInvalidate();
				}
			}
		}
	}

	/**
	 * Also resets road_id, but only when some route ID was stored.
	 */
	public void ClearNaviLine() {
		ClearRedLine();
		ClearCurPoint();
		if(m_nRouteCount > 0){
			for (int i = 0; i < m_nRouteCount; i++) {
				NaviManager.getInstance().getMap().RemoveObj(m_pnRouteID[i]);
			}
			m_pnRouteID = null;
			m_nRouteCount = 0;
			road_id = -1;
		}	
	}


	/** 
	 * 返回路线线的ID数组 
	 */
	public int[] getLineIDs(){
		// Returns the live array, not a copy; it becomes null after ClearNaviLine.
		return m_pnRouteID;
	}

	public void ClearCurPositionIcon() {
		/**删除当前位置*/
		if (m_nCurPosID >= 0)		
			NaviManager.getInstance().getMap().RemoveObj(m_nCurPosID);
		m_nCurPosID = -1;
	}

	/**
	 * Splits color into an event code (low 16 bits) and a speed (higher part), picks an allowed
	 * index range of the green-to-red tables by event code, and returns {red, green}.
	 */
	public int[] getColorRG(int color)
	{
		int colorindex;
		int colorindex_lowlimit;
		int colorindex_uplimit;

		//从绿到红的象素颜色值
		final int colorr[] = {32, 67, 114, 183,223,236,236,236,236,228};
		final int colorg[] = {223, 223, 223, 223,223,202,155,99,45,0};
		int colorrg[] = new int[2];
		// Example: color = 3*65536 + 124 gives evtCode 124 and speed 3.
		int evtCode = color % 65536;
		int speed = color / 65536;
		if(evtCode == 122||evtCode == 125||evtCode==136||(evtCode>=142&&evtCode<=143))
		{
			colorindex_lowlimit = 7;
			colorindex_uplimit = 9;
		}
		else if((evtCode>=101&&evtCode<=106)||(evtCode>=127&&evtCode<=130)||(evtCode>=70&&evtCode<=76))
		{
			colorindex_lowlimit = 7;
			colorindex_uplimit = 9;
		}		
		else if((evtCode>=108&&evtCode<=113)||(evtCode>=115&&evtCode<=120)||(evtCode>=131&&evtCode<=135)||(evtCode>=138&&evtCode<=140)||evtCode==2)
		{
			colorindex_lowlimit = 4;
			colorindex_uplimit = 5;
		}
		else if(evtCode ==124 || evtCode ==137 )
		{
			colorindex_lowlimit = 0;
			colorindex_uplimit = 2;
		}
		else
		{
			colorindex_lowlimit = 0;
			colorindex_uplimit = 9;
		}
		// Without a speed the middle of the allowed range is used; for the full range 0..9 that is
		// index 4, giving {223,223}.
		if(speed <= 0)
		{
			colorrg[0] = colorr[(colorindex_lowlimit + colorindex_uplimit)/2];
			colorrg[1] = colorg[(colorindex_lowlimit + colorindex_uplimit)/2];
			return colorrg;
		}
		// Higher speed gives a lower index, capped at speed 10. Continuing the example: 10 -
		// (15*10)/50 = 7, clamped to the upper limit 2 for code 124, so the result is {114,223}.
		colorindex = 10 - (Math.min(speed * 5, 50) * 10) / 50;			
		if (colorindex >= colorindex_uplimit) 
		{
			colorindex = colorindex_uplimit;
		}
		if (colorindex <= colorindex_lowlimit) 
		{
			colorindex = colorindex_lowlimit;
		}
		colorrg[0] = colorr[colorindex];
		colorrg[1] =  colorg[colorindex];
		return colorrg;
	}


	/**
	 * Adds the icon on first call and only moves it afterwards; ClearCurPositionIcon must reset
	 * the ID before a fresh add.
	 */
	public void UpdateCurPosition(int nX, int nY) {
		HelloMap m_Map = NaviManager.getInstance().getMap();
		if(-1 == m_nCurPosID)
		{			
			m_nCurPosID = m_Map.AddPoint(nX,
					nY, 0, null,CONF_MAPPOINT_CURPOS); 
		}else{
			m_Map.UpdatePoint(m_nCurPosID, nX,nY, 0);
		}
	}


	/**
	 * Null POI does nothing; otherwise adds the start marker once and moves it on later calls.
	 */
	void DrawStartPoint(PoiBase poi) {	
		if(poi != null)
		{
			HelloMap m_Map = NaviManager.getInstance().getMap();	
			if(-1 == m_nPointStart)
			{
				m_nPointStart = m_Map.AddPoint(poi.x,poi.y, 0, poi.name,CONF_MAPPOINT_STARTPOS);
			}else{
				m_Map.UpdatePoint(m_nPointStart,poi.x,poi.y,0);
			}
		}
	}
	void DrawEndPoint(PoiBase poi) {
		if(poi != null)
		{
			HelloMap m_Map = NaviManager.getInstance().getMap();	
			if(-1 == m_nPointEnd)
			{
				m_nPointEnd	= m_Map.AddPoint(poi.x,poi.y, 0, poi.name,CONF_MAPPOINT_ENDPOS);		
			}else{
				m_Map.UpdatePoint(m_nPointEnd,poi.x,poi.y,0);
			}
		}	
	}
	/**使用POI对象设置start*/
	public void SetStartPointbyPOI(PoiBase poi)
	{
		// Changing an end point invalidates any computed route, so the engine data and drawn route
		// are cleared before the new point is stored and drawn.
		ClearRoute();
		MapData m_mapData = NaviManager.getInstance().GetMapData();
		m_mapData.SetStartPointbyPOI(poi);
		DrawStartPoint(poi);
	}
	/**使用POI对象设置*/
	public void SetEndPointbyPOI(PoiBase poi)
	{	
		ClearRoute();
		MapData m_mapData = NaviManager.getInstance().GetMapData();
		m_mapData.SetEndPointbyPOI(poi);
		MapCoordinate end = m_mapData.GetEndPoint();
		DrawEndPoint(poi);
	}
	public void SetStartPoint(MapCoordinate point)
	{	
		ClearRoute();
		MapData m_mapData = NaviManager.getInstance().GetMapData();
		m_mapData.SetStartPoint(point);
		MapCoordinate start = m_mapData.GetStartPoint();
		DrawStartPoint(m_mapData.GetStartPointPOI());
	}
	public void SetEndPoint(MapCoordinate point)
	{	
		ClearRoute();
		MapData m_mapData = NaviManager.getInstance().GetMapData();
		m_mapData.SetEndPoint(point);
		MapCoordinate start = m_mapData.GetStartPoint();
		DrawEndPoint(m_mapData.GetEndPointPOI());
	}

	//清除起点
	protected void ClearStartPoint() {
		// Only IDs of zero or above are passed to RemoveObj; the field is reset either way.
		if( m_nPointStart >= 0)
			NaviManager.getInstance().getMap().RemoveObj(m_nPointStart);
		m_nPointStart =-1;
	}
	//清除终点
	protected void ClearEndPoint() {
		if( m_nPointEnd >= 0 )
			NaviManager.getInstance().getMap().RemoveObj(m_nPointEnd);	
		m_nPointEnd =-1;
	} 
	/**
	 * 导航线，默认的起点和终点。清除
	 */
	public void ClearMap(){
		// Order matters: ClearNaviLine and ClearNaviText also clear the red line, car marker and
		// bus-plan objects, and ClearPOIList(true,0) drops every POI layer before the layer status
		// is reset.
		ClearStartPoint();
		ClearEndPoint();
		ClearCurPOI();
		ClearNaviLine();
		ClearNaviText();
		ClearRedLine();
		ClearRoamLine();
		ClearPOIList(true,0);
		ClearBusRouteLine();
		NaviManager.getInstance().GetMapData().RemoveMapLayerStatus(0);
	}
	public void ClearMapData(){
		MapData m_MapData = NaviManager.getInstance().GetMapData();
	}
	/**
	 * 清除路线
	 */
	public void ClearRoute(){
		// Clears the engine's route data as well as the drawn route, but keeps the start, end and
		// POI markers.
		VNInterface m_NaviEngine = NaviManager.getInstance().getNaviInterface();
		m_NaviEngine.VNInterfaceClearVNData();	
		ClearNaviLine();
		ClearNaviText();
		ClearRedLine();
		ClearRoamLine();
		ClearBusObj();
	}
	//显示起点
	void ShowStartPoint() {
		// Adds the start marker only if none is shown and never moves an existing one.
		HelloMap m_Map = NaviManager.getInstance().getMap();
		MapCoordinate coor = NaviManager.getInstance().GetMapData().GetStartPoint();		
		if(-1 == m_nPointStart)
		{
			m_nPointStart = m_Map.AddPoint(coor.x, coor.y, 0, null, CONF_MAPPOINT_STARTPOS_3D);		
			m_Map.Redraw();
		}
	}

	//显示终点
	void ShowEndPoint() {
		HelloMap m_Map = NaviManager.getInstance().getMap();
		MapCoordinate coor = NaviManager.getInstance().GetMapData().GetEndPoint();
		if(coor == null) return;
		if(-1 == m_nPointEnd )
		{
			m_nPointEnd	= m_Map.AddPoint(coor.x, coor.y, 0, null, CONF_MAPPOINT_ENDPOS_3D);
			m_Map.Redraw();
		}			
	}
	////////////////////////////////poi相关/////////////////////
	public void AddPOI(PoiBase poi,boolean isSetCenter,boolean isCoe)
	{
		// The previous single POI marker is always removed; when isCoe is false the whole map is
		// cleared too, so the new POI stands alone.
		HelloMap m_Map = NaviManager.getInstance().getMap();
		if(-1 != m_nPointPOI)m_Map.RemoveObj(m_nPointPOI);
		if(!isCoe)ClearMap();
		Drawable drawable = NaviManager.getInstance().getContext()
		.getResources().getDrawable(R.drawable.ui_map_poi_add_history);
		m_nPointPOI = m_Map.AddPoint(poi.x,poi.y, 0, poi.name,drawable,poi.id);
		if(isSetCenter){
			m_Map.MapSetCenter(poi.x, poi.y);
			m_Map.postInvalidate();	
		}
	}
	public void AddCenterPoi(PoiBase poi,int drawableID)
	{
		// Wraps the POI in a one-item list stored as type 6 and draws it through the MapAddons
		// instance held by NaviManager.
		MapData m_oMapData = NaviManager.getInstance().GetMapData();
		ArrayList<PoiBase> poilist = new ArrayList<PoiBase>();
		poilist.add(poi);
		m_oMapData.setPoiListType(6);//中心点添加
		m_oMapData.setPoiListItem(0,6);
		m_oMapData.setPOIListBase(poilist, 0);
		NaviManager.getInstance().GetMapAddons().AddPOIList(drawableID);
	}
	public void AddPOIList(int drawableID) {
		// Types 0 and 6 are redrawn on every call, reusing and clearing their existing drawer. Any
		// other type is drawn only once, while no drawer exists for it, so later calls leave it as
		// it is.
		HelloMap m_Map = NaviManager.getInstance().getMap();
		MapData m_MapData = NaviManager.getInstance().GetMapData();
		ArrayList<PoiBase> pois = m_MapData.getPoiBaseList(-1);
		if(pois != null ){
			// With layer status 0 nothing else is layered, so the map is cleared before drawing.
			if(MapData.GetMapLayerStatus() == 0)ClearMap();	
			if(m_MapDrawPoi == null) m_MapDrawPoi = new HashMap<Integer, MapDrawPoiTools>();
			int index = m_MapData.getPoiListType();
			if(index == 0||index == 6||m_MapDrawPoi.get(index) == null){
				MapDrawPoiTools poiDraw = null;
				if((index == 0||index == 6) && m_MapDrawPoi.get(index) != null){
					poiDraw = m_MapDrawPoi.get(index);
					poiDraw.ClearPOIList();
				}
				if(poiDraw == null)poiDraw = new MapDrawPoiTools(m_Map,m_MapData);
				poiDraw.AddPOIList(pois, m_MapData.getPoiListItem(index),drawableID);
				m_MapDrawPoi.put(index, poiDraw);
				getMapDrawPoiStatus(m_MapData);
				m_MapData.AddMapLayerStatus(getMapDrawPoiStatus(m_MapData));
			}
		}
	}
	public void setResAddPoint(int type,int i){
		if(m_MapDrawPoi!=null){
			if(m_MapDrawPoi.get(type)!=null){
				m_MapDrawPoi.get(type).setResAddPoint(i);
			}
		}
	}
	/**
	 * Maps list type to a single layer bit: 1→1, 2→2, 0→4, 3→8, 4→16, 5→32, 6→64; any other type
	 * gives 0.
	 */
	private int getMapDrawPoiStatus(MapData m_MapData){
		int index = 0;
		if(m_MapData.getPoiListType() == 2) index = 2;
		else if(m_MapData.getPoiListType() == 1) index = 1;
		else if(m_MapData.getPoiListType() == 0)  index = 4;
		else if(m_MapData.getPoiListType() == 3) index = 8;
		else if(m_MapData.getPoiListType() == 4) index = 16;
		else if(m_MapData.getPoiListType() == 5) index = 32;
		else if(m_MapData.getPoiListType() == 6) index = 64;
		return index;
	}
	/**
	 * Adds only the last POI of the current list. The list must not be empty, or get(size()-1)
	 * throws.
	 */
	public void AddPoiListSuper() {
		HelloMap m_Map = NaviManager.getInstance().getMap();
		MapData m_MapData = NaviManager.getInstance().GetMapData();
		ArrayList<PoiBase> poiss = m_MapData.getPoiBaseList(-1);
		if(poiss != null ){
			PoiBase poi = poiss.get(poiss.size()-1);
			if(MapData.GetMapLayerStatus() == 0)ClearMap();
			if(m_MapDrawPoi == null) m_MapDrawPoi = new HashMap<Integer, MapDrawPoiTools>();
			int index = m_MapData.getPoiListType();
			// A missing drawer is created with that one POI; otherwise the POI is appended to the
			// existing layer.
			if(m_MapDrawPoi.get(index) == null){
				ArrayList<PoiBase> pois = new ArrayList<PoiBase>();
				pois.add(poi);
				MapDrawPoiTools poiDraw = new MapDrawPoiTools(m_Map,m_MapData);
				poiDraw.AddPOIList(pois, m_MapData.getPoiListItem(index),0);
				m_MapDrawPoi.put(index, poiDraw);
			}else{
				MapDrawPoiTools poiDraw = m_MapDrawPoi.get(index);
				if(poiDraw!=null)poiDraw.AddPoiListSuper(poi);
			}

		}
	}
	/**
	 * With isClear every layer is cleared, the stored POI lists are emptied, the drawer map is
	 * dropped and the POI ID counter is reset to 1. Otherwise only the layer for index is removed,
	 * and nothing happens if it does not exist.
	 */
	public void ClearPOIList(boolean isClear,int index) {
		if(m_MapDrawPoi != null){
			MapData m_MapData = NaviManager.getInstance().GetMapData();
			if(isClear){
				Iterator<Map.Entry<Integer, MapDrawPoiTools>> iter = m_MapDrawPoi.entrySet().iterator();
				while (iter.hasNext()) {	
					Map.Entry<Integer,MapDrawPoiTools> entry = iter.next();
					Object key = entry.getKey();
					MapDrawPoiTools poiDraw = m_MapDrawPoi.get(key);
					if(poiDraw != null)poiDraw.ClearPOIList();
				}
				m_MapData.ClearPoiListBase(-1);
				m_MapDrawPoi.clear();
				m_MapDrawPoi = null;
				m_MapData.setPoiMaxId(1);
			}
			else{
				if(m_MapDrawPoi != null&&m_MapDrawPoi.get(index) != null){			
					MapDrawPoiTools poiDraw = m_MapDrawPoi.get(index);
					if(poiDraw != null){
						poiDraw.ClearPOIList();
						m_MapDrawPoi.remove(index);
						m_MapData.ClearPoiListBase(index);
					}
				}
			}
		}
	}
	public void ClearCurPOI() {
		if(-1 != m_nPointPOI) NaviManager.getInstance().getMap().RemoveObj(m_nPointPOI);	
		m_nPointPOI = -1;
	}

	/**
	 * Resets the stored IDs, including the shared car ID, and asks the map to remove every object.
	 * The bus and route arrays, the POI layers and the segment overlay are left as they are.
	 */
	public void Clear(){
		HelloMap m_Map = NaviManager.getInstance().getMap();
		m_nPointPOI   = -1; //poi索引       
		m_nPointStart = -1; //起点poi索引     
		m_nPointEnd   = -1; //终点的  poi索引
		m_nCurPosID = -1;
		m_nLineID = -1;
		m_nCurCarPosID = -1;
		if(m_Map!= null)m_Map.RemoveAllObjs();
	}
	/**导航结束后判断日间还是夜间模式*/
	public void OnEnd(){
		// Stops navigation: clears the car and segments, returns to map status 1 with rotation 0,
		// sets day or night mode from setting 8, then stops the engine and its log.
		NaviManager.getInstance().GetMapData().setIsNavi(false);
		HelloMap m_Map = NaviManager.getInstance().getMap();
		NaviManager.getInstance().GetMapAddons().ClearCurPoint();
		NaviManager.getInstance().GetMapAddons().ClearRedLine();
		MapStatus.SetMapStatus(1);
		NaviManager.getInstance().GetMapData().setNorth(false);
		NaviManager.getInstance().getMap().rotate(0);
		m_Map.postInvalidate();
		EnaviAplication mApp =  (EnaviAplication)NaviManager.getInstance().getContext().getApplicationContext();
		// Setting 8: 0 forces day, 1 forces night, 2 picks by clock; Redraw runs only when the
		// mode actually changes.
		int zouye = (Integer) mApp.getIntSettings().get(8);
		if(zouye == 0&&m_Map.isNightMode()){
			m_Map.setNightMode(false);
			m_Map.Redraw();
		}
		else if(zouye == 1 && !m_Map.isNightMode()  ){
			m_Map.setNightMode(true);
			m_Map.Redraw();
		}
		else if(zouye == 2){
			int nResDay = (Integer) mApp.getIntSettings().get(19);
			int nResNight = (Integer) mApp.getIntSettings().get(20);
			Date date = new Date();
			// Time is encoded as hours*100+minutes, so 18:30 gives 1830. Day mode applies when
			// settings 19 ≤ time < setting 20.
			int nCtime = date.getHours()*100 + date.getMinutes();

			if(nCtime < nResNight && nCtime >= nResDay){
				if(m_Map.isNightMode()){
					m_Map.setNightMode(false);
					m_Map.Redraw();
				}
			}
			else{
				if(!m_Map.isNightMode()){
					m_Map.setNightMode(true);
					m_Map.Redraw();
				}
			}
		}
		VNInterface m_NaviEngine = NaviManager.getInstance().getNaviInterface();
		m_NaviEngine.VNInterfaceStopVN();
		m_NaviEngine.stopLog();

	}
	BusPoi[] m_BusPois = null;
	String m_strBusInfo = null ;
	/**显示公交路径**/
	public void  DrawBusPlanLine(){
		// Draws a transfer plan: start and end markers, one polyline per bus leg with boarding and
		// alighting markers, and straight segments joining start, legs and end. The plan vector
		// must be non-empty and the start and end coordinates set, since both are read directly
		// below.
		Vector<BusRoute> vec = NaviManager.getInstance().GetMapData().getBusPlanVec();
		PoiBase m_CoorStartPoi = null;
		PoiBase m_CoorEndPoi = null;
		BusPoi[] mBusPoi = NaviManager.getInstance().GetMapData().getBusPois();
		if(mBusPoi!=null && mBusPoi.length!=0){
			m_CoorStartPoi = new PoiBase(mBusPoi[0].desc,null,null, mBusPoi[0].lon, mBusPoi[0].lat, mBusPoi[0].id);
			m_CoorEndPoi = new PoiBase(mBusPoi[mBusPoi.length-1].desc,null,null, mBusPoi[mBusPoi.length-1].lon, mBusPoi[mBusPoi.length-1].lat, mBusPoi[mBusPoi.length-1].id);
		}
		MapCoordinate m_CoorStart = NaviManager.getInstance().GetMapData().GetStartPoint();
		MapCoordinate m_CoorEnd = NaviManager.getInstance().GetMapData().GetEndPoint();
		ClearStartPoint();
		ClearEndPoint();
		// ClearMap removes the segment overlay through ClearBusObj, so the overlay is recreated
		// afterwards.
		ClearMap();
		int iPoint=0,iLine=0;
		// Two markers per leg; for a 3-leg plan that is 8 slots, of which 6 are filled.
		m_nBusPointID = new int[vec.size()*2+2];
		m_nBusLineID = new int[vec.size()];
		HelloMap map = NaviManager.getInstance().getMap();
		if(m_MapAddLine == null){
			m_MapAddLine = new PolylineOverlay(NaviManager.getInstance().getContext(),1);
			map.getOverlays().add(m_MapAddLine );
		}
		if(m_CoorStart != null){
			if( -1 == m_nPointStart && m_CoorStartPoi != null){
				m_nPointStart = map.AddPoint(m_CoorStart.x,m_CoorStart.y, 0, "路线起始点:"+m_CoorStartPoi.name,CONF_MAPPOINT_STARTPOS,m_CoorStartPoi.id);
			}else{
				map.UpdatePoint(m_nPointStart,m_CoorStart.x,m_CoorStart.y,0);
			}
		}
		if(m_CoorEnd != null){
			if( -1 == m_nPointEnd && m_CoorEndPoi != null){
				m_nPointEnd	= map.AddPoint(m_CoorEnd.x,m_CoorEnd.y, 0, "到达目的地:" +m_CoorEndPoi.name,CONF_MAPPOINT_ENDPOS,m_CoorEndPoi.id);		
			}else{
				map.UpdatePoint(m_nPointEnd,m_CoorEnd.x,m_CoorEnd.y,0);
			}
		}
		// A connecting segment is drawn only when the start does not coincide with the first
		// boarding point; the same test applies at the end.
		if(m_CoorStart.x != vec.get(0).getM_upPoint().x || m_CoorStart.y != vec.get(0).getM_upPoint().y){
			int[] lons = new int[2];
			int[] lats = new int[2];
			lons[0] = m_CoorStart.x;
			lons[1] = vec.get(0).getM_upPoint().x;
			lats[0] = m_CoorStart.y;
			lats[1] = vec.get(0).getM_upPoint().y;
			m_MapAddLine.addLine(lons, lats, 4, -1,false);	
		}
		if(m_CoorEnd.x != vec.get(vec.size() - 1).getM_downPoint().x || m_CoorEnd.y != vec.get(vec.size() - 1).getM_downPoint().y){
			int[] lons = new int[2];
			int[] lats = new int[2];
			lons[0] = vec.get(vec.size() - 1).getM_downPoint().x;
			lons[1] = m_CoorEnd.x;
			lats[0] = vec.get(vec.size() - 1).getM_downPoint().y;
			lats[1] = m_CoorEnd.y;
			m_MapAddLine.addLine(lons, lats, 4, -1,false);	
		}
		for(int i = 0;i<vec.size();i++){		
			// Joins each leg's alighting point to the next leg's boarding point; the last leg has
			// no successor.
			if(i  != vec.size() - 1){
				m_MapAddLine.addLine(new int[]{vec.get(i).getM_downPoint().x,vec.get(i+1).getM_upPoint().x}, new int[]{vec.get(i).getM_downPoint().y, vec.get(i+1).getM_upPoint().y}, 4, -1,false);	
			}
			// Marker labels come from the plan descriptions at i+2 and i+3, so leg i uses entries
			// i+2 and i+3 of that list.
			m_nBusPointID[iPoint++] = map.AddPoint(vec.get(i).getM_upPoint().x,vec.get(i).getM_upPoint().y, 0, 
					(String) NaviManager.getInstance().GetMapData().getBusPlanDetailDescs().get(i+2),R.drawable.icon_bus,vec.get(i).getM_nBusUpId());
			m_nBusPointID[iPoint++] = map.AddPoint(vec.get(i).getM_downPoint().x,vec.get(i).getM_downPoint().y, 0,
					(String) NaviManager.getInstance().GetMapData().getBusPlanDetailDescs().get(i+3) ,R.drawable.icon_walk,vec.get(i).getM_nBusDownId());
			int[] linelons = new int[vec.get(i).getM_vecPoint().size()];
			int[] linelats = new int[vec.get(i).getM_vecPoint().size()];
			for(int j = 0;j<vec.get(i).getM_vecPoint().size();j++){
				linelons[j] = ((MapCoordinate) vec.get(i).getM_vecPoint().get(j)).x;
				linelats[j] = ((MapCoordinate) vec.get(i).getM_vecPoint().get(j)).y;
			}
			short[] m_pNaviHigh = new short[linelons.length];
			m_nBusLineID[iLine++] = map.AddPline(linelons, linelats, m_pNaviHigh, null, 0x1F);
		}
		// Restores the selection saved as the bus POI position after redrawing.
		int nPosition = NaviManager.getInstance().GetMapData().getBusPoisPosition();
		NaviManager.getInstance().GetMapData().SelectSet(nPosition);
	}
	/**
	 * Removes the bus-plan markers, leg polylines and the shared segment overlay, nulling each so
	 * a second call does nothing.
	 */
	public void ClearBusObj(){
		if(m_nBusPointID !=null && m_nBusPointID.length>0){
			for(int i = 0,p = m_nBusPointID.length;i<p;i++){
				NaviManager.getInstance().getMap().RemoveObj(m_nBusPointID[i]);
			}
			m_nBusPointID = null;
		}
		if(m_nBusLineID !=null && m_nBusLineID.length>0){
			for(int i = 0,p = m_nBusLineID.length;i<p;i++){
				NaviManager.getInstance().getMap().RemoveObj(m_nBusLineID[i]);
			}
			m_nBusLineID = null;
		}
		if(m_MapAddLine!=null){
			NaviManager.getInstance().getMap().getOverlays().remove(m_MapAddLine); 
		}
		m_MapAddLine = null;
	}
	public String GetBusWays(){
		return m_strBusInfo;
	}
	public void SetBusWays(String strInfo){
		m_strBusInfo  = strInfo;
	}
	public BusPoi[] GetBusPois(){
		return m_BusPois;
	}
	public void SetBusPois(BusPoi[] pPois){
		m_BusPois = pPois;
	}
	/**
	 * Draws the selected bus line from TransferData with numbered station markers and centres on
	 * the selected station. Drawing is abandoned before ClearMap if any counted coordinate is null
	 * or not positive.
	 */
	public void AddBusRouteLine(){
		MapData mapdata = NaviManager.getInstance().GetMapData();
		HelloMap m_Map = NaviManager.getInstance().getMap();
		int busRouteline = mapdata.getBusRouteLine();
		BusRoute busRoute = TransferData.m_vecBusRoute.get(busRouteline);
		if(busRoute != null){
			Vector<MapCoordinate> buslineCoor = busRoute.getM_vecPoint();
			if(buslineCoor != null ){
				Vector<PoiBase> buslinePoi = busRoute.getM_vecStation();
				if(buslinePoi != null){
					MapCoordinate[] coor = new MapCoordinate[buslineCoor.size()];
					int i = 0,j = 0;
					for(i = 0;i<coor.length;i++){
						// j counts non-null coordinates, and the next loop reads only the first j
						// entries of coor.
						if(buslineCoor.get(i) != null){	++j;
							coor[i] = new MapCoordinate();
							coor[i] = buslineCoor.get(i);
						}
					}
					int[] pLonLatx = new int[j];//L经度x
					int[] pLonLaty = new int[j];// 纬度y
					for(i = 0;i<j;i++){
						if(coor[i] != null && coor[i].x >0 && coor[i].y >0){
							pLonLatx[i] = coor[i].x; 				
							pLonLaty[i] = coor[i].y;	
						}
						else{
							return;
						}
					}
					ClearMap();
					short[] m_pNaviHigh = new short[pLonLatx.length];
					m_nBusRouteLine = m_Map.AddPline(pLonLatx,pLonLaty,m_pNaviHigh, null, 0x1F);
					m_BusRouteLineID = new int[buslinePoi.size()];
					for(i = 0;i<buslinePoi.size();i++){
						PoiBase poi = buslinePoi.get(i);
						if(poi != null && poi.x >0 && poi.y>0){
							// Stations are numbered from 1 in their drawables; a station with a
							// non-positive coordinate gets no marker and its slot stays 0.
							MapPoiDrawable drawable = new MapPoiDrawable(NaviManager.getInstance().getContext(), i + 1);
							m_BusRouteLineID[i] =  m_Map.AddPoint(poi.x, poi.y, 0,poi.name, drawable, poi.id);
						}
					}
					int index = mapdata.getBusRouteLinePoi();
					int x = 0,y = 0;
					// Falls back to the first station when the selected one is null.
					if(buslinePoi.get(index) != null){
						 x = buslinePoi.get(index).x;
						 y = buslinePoi.get(index).y;
					}else{
						x = buslinePoi.get(0).x;
						y = buslinePoi.get(0).y;
					}
					m_Map.MapSetCenter(x,y);
					m_Map.postInvalidate();
				}
			}
		}
	}
	/**
	 * Replaces one station marker in place with a freshly numbered one; out-of-range indexes and
	 * invalid POIs are ignored.
	 */
	public void setResBusPoi(int index,PoiBase poi){
		if(m_BusRouteLineID!= null && m_BusRouteLineID.length > index){
			HelloMap m_Map = NaviManager.getInstance().getMap();
			if(poi != null && poi.x > 0 && poi.y> 0){
				MapPoiDrawable drawable = new MapPoiDrawable(NaviManager.getInstance().getContext(), index + 1);
				m_Map.RemoveObj(m_BusRouteLineID[index]);
				m_BusRouteLineID[index] =  m_Map.AddPoint(poi.x, poi.y, 0,poi.name, drawable, poi.id);			
			}
		}
	}
	public void ClearBusRouteLine(){
		HelloMap m_Map = NaviManager.getInstance().getMap();
		if(m_nBusRouteLine != -1){
			m_Map.RemoveObj(m_nBusRouteLine);
		}
		// Removes each non-negative station ID and zeroes the slot before the array is dropped.
		if(m_BusRouteLineID != null && m_BusRouteLineID.length>= 0){
			for(int i = 0;i<m_BusRouteLineID.length;i++){
				if(m_BusRouteLineID[i]>=0){
					m_Map.RemoveObj(m_BusRouteLineID[i]);
					m_BusRouteLineID[i] = 0;
				}		
			}
			m_BusRouteLineID = null;
		}
		m_Map.postInvalidate();
	}
}
