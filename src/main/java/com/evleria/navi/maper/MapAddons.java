/*
 * Keeps track of what the navigation screen has drawn on the HelloMap: start, end and POI markers,
 * the current-position arrow, the route polyline with its turn markers, a straight red line to the
 * destination, and bus and walk legs. Each overlay is created through addResourceMarker or
 * addTrackLine, and the returned id is kept in a field so later calls can move it with moveMarker
 * or drop it with setLayerMode or removeOverlay. Setting a start or end runs in a fixed order:
 * delete the old point, clear the old route, store the coordinate, draw the marker, then call
 * ShowRoute. ShowRoute either asks the navi controller for a route or opens the setting dialog.
 * Route drawing reads points from the VNInterface engine after Clear, which resets most stored ids
 * at once, so markers that must stay visible are drawn again afterwards.
 */
package com.evleria.navi.maper;

import com.evleria.maplet.HelloMap;
import com.evleria.R;
import com.evleria.base.map.NaviDirRes;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.Point2;
import com.evleria.navi.Constant;
import com.evleria.navi.MainInfo;
import com.evleria.navi.OpDB;
import com.evleria.navi.VNInterface;
import com.evleria.navi.maper.panels.DialogManager;
import com.evleria.navi.obj.BusDetailObj;
import com.evleria.navi.obj.BusPoi;
import com.evleria.navi.obj.PoiBase;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.NaviRouteInfo;
import com.evleria.navi.routerecoder.DBRouteRecoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Map overlay ids are held here. -1 means the object is not on the map, and every Clear or Delete
 * method resets to -1 after removing it.
 */
public class MapAddons { // 保存内存中的所有漂浮层对象，数据库为主存数据对象
	/**
	 * These are map-point configuration ids, not drawable ids; ConfIcon turns each one into an
	 * R.drawable resource.
	 */
	public static final int	CONF_MAPPOINT_CURPOS				= 30004;			// 当前定位图标
	public static final int	CONF_MAPPOINT_STARTPOS			= 30101;			// 自定义起点
	public static final int	CONF_MAPPOINT_ENDPOS				= 30102;			// 自定义终点
	/**
	 * First of the direction-arrow ids; getArrowIconID adds 0 to 7 to it.
	 */
	public static final int	ICON_ARROW_BASE					= 30300;

	public static final int CONF_MAPPOINT_BUS_OFF				= 30103;	// 车站图标(下车)
	public static final int CONF_MAPPOINT_BUS_ON				= 30104; //车站图标(上车)
	/**
	 * Static, so this marker id and m_CoorCur are shared by every MapAddons instance.
	 */
	private static int		m_nPointCur								= -1;
	private static GemoPoint	m_CoorCur;								// 当前定位图标的位置

	/**
	 * Bus step POIs indexed by BusTextMove; filled only through SetBusPois.
	 */
	BusPoi[]						m_BusPois								= null;			// 公交步骤
	String						m_strBusInfo							= null;

	/**
	 * Only gates ShowRoute; the setters turn it off when a point is set again while the engine
	 * still holds a line.
	 */
	public void SetShowRoute(boolean bIn) {
		m_bShowRoute = bIn;
	}

	/**
	 * Id of the single search-result marker; AddPOI replaces it, so at most one such marker is
	 * tracked.
	 */
	private int				m_nPointPOI								= -1;
	PoiBase		m_PoiBaseStart							= null;			// 针对POI选择的起点
	PoiBase		m_PoiBaseEnd							= null;			// 针对POI选择的终点
	MapCoordinate			m_CoorStart								= null;			// 针对地图点选的起点
	MapCoordinate			m_CoorEnd								= null;			// 针对地图点选的终点
	private int				m_nPointStart							= -1;			// 针对地图点选的起点Id
	private int				m_nPointEnd								= -1;			// 针对地图点选的终点Id

	/**
	 * Set once a setter has drawn the point and reset by DeleteStartPoint or DeleteEndPoint;
	 * ShowRoute reads both flags.
	 */
	private boolean		m_bSetStart								= false;
	private boolean		m_bSetEnd								= false;

	private boolean   m_bShowRoute				= false;

	public MapCoordinate GetCurSartPoint() {
		return m_CoorStart;
	}
	public MapCoordinate GetCurEndPoint() {
		return m_CoorEnd;
	}
	/**
	 * Prefers the chosen POI with its name; a map-picked end is saved with a null name, and with
	 * neither set nothing is written.
	 */
	public void SaveEnd2DB(OpDB opDB) {
	    // 目的地的INSERT
		if (m_PoiBaseEnd != null)	{
			opDB.saveDesPoint(m_PoiBaseEnd.x, m_PoiBaseEnd.y, m_PoiBaseEnd.name);
		} else if (m_CoorEnd != null)	{
			opDB.saveDesPoint(m_CoorEnd.x, m_CoorEnd.y,null);
		}
	}

	/**
	 * Id of the CONF_MAPPOINT_CURPOS marker, kept apart from the arrow marker held in m_nPointCur.
	 */
	private int				m_nCurPosID								= -1;
	// 上面层，底层只显示一个
	private int[]			m_pnRouteID								= null;
	/**
	 * Number of live entries in m_pnRouteID; the drawing methods here set it only to 1, and Clear
	 * and ClearNaviLine set it to 0.
	 */
	private int				m_nRouteCount							= 0;
	/**
	 * Id of the straight line from DrawRedLine, -1 when none is drawn.
	 */
	private int				m_nLineID								= -1;
	/**
	 * Both bus id arrays are sized exactly by AddBusObj's counts and are nulled by ClearBusObj.
	 */
	private int[]		m_nBusPointID						= null;//保存所有公交码点ID
	private int[]		m_nBusLineID						= null;//保存所有公交线段ID
	/**
	 * Turn markers from AddNaviTXTLine, one per route step.
	 */
	private int[]				m_pnPointID								= null;// 存放路径名点的ID
	private NaviRouteInfo						m_pRouteInfo							= null;// 保存路径信息

	/**
	 * Draws one straight track line from coorCur to the end point; the old line is removed first,
	 * so m_nLineID only ever holds one id.
	 */
	public void DrawRedLine(GemoPoint coorCur) {
		HelloMap map = MainInfo.GetInstance().GetMap();
		int[] pnLonX = new int[2];
		int[] pnLonY = new int[2];
		if (coorCur == null) {
			return;
		}

		if (m_CoorEnd == null) {
			return;
		}

		// All four coordinates must be positive; a zero or negative value on either side drops the
		// line instead of drawing it.
		if (m_CoorEnd.x > 0 && m_CoorEnd.y > 0 && coorCur.x > 0 && coorCur.y > 0) {
			pnLonX[0] = coorCur.x;
			pnLonY[0] = coorCur.y;
			pnLonX[1] = m_CoorEnd.x;
			pnLonY[1] = m_CoorEnd.y;

			if (m_nLineID >= 0)
				map.removeOverlay(m_nLineID);
			m_nLineID = map.addTrackLine(pnLonX, pnLonY, null, null, 0, 0, 0, 0, 0, 1000, true);

		} else {
			map.removeOverlay(m_nLineID);
			m_nLineID = -1;
		}
	}

	public void ClearRedLine() {
		if (m_nLineID != -1) {
			MainInfo.GetInstance().GetMap().removeOverlay(m_nLineID);
			m_nLineID = -1;
		}
	}

	/**
	 * Resets the static id even when no marker was shown.
	 */
	public void ClearCurPoint() {
		if (-1 != m_nPointCur) {
			MainInfo.GetInstance().GetMap().setLayerMode(m_nPointCur);
		}
		m_nPointCur = -1;
	}

	/**
	 * Coordinates that are null, -1 or 0 on either axis are ignored, and m_CoorCur keeps its old
	 * value.
	 */
	public void SetCurPoint(boolean bIsThree,GemoPoint coorCur) {
		if (null == coorCur || -1 == coorCur.x || -1 == coorCur.y || 0 == coorCur.x || 0 == coorCur.y) {
			return;
		}

		HelloMap map = MainInfo.GetInstance().GetMap();
		// Stored so that UpdateCurPointIcon can draw the arrow again at the same spot.
		m_CoorCur = coorCur;
		if (-1 == m_nPointCur) {
			m_nPointCur = map.addResourceMarker(coorCur.x, coorCur.y, null, ConfIcon(ICON_ARROW_BASE), 0.0F, -1, -1);
		} else {
			map.moveMarker(m_nPointCur, coorCur.x, coorCur.y, 0.0F);
		}

	}

	/**
	 * Runs only when both start and end coordinates exist. It restores missing start and end
	 * markers and draws the route if none is on the map. It then replaces the current marker with
	 * the arrow that matches nAngle.
	 */
	public void UpdateCurPointIcon(int nAngle) {
		if (m_CoorEnd != null && m_CoorStart != null) {
			if (-1 == m_nPointEnd) {
				DrawEndPoint(m_CoorEnd.x, m_CoorEnd.y);
			}
			if (-1 == m_nPointStart) {
				DrawStartPoint(m_CoorStart.x, m_CoorStart.y);
			}
			if (m_nRouteCount <= 0) {
				// AddNaviLine calls Clear, which sets m_nPointCur to -1. Remembering whether a
				// marker existed lets SetCurPoint add it back, so the arrow step below still has a
				// marker to replace.
				boolean bHadCur = (-1 != m_nPointCur);
				if (AddNaviLine() && bHadCur) {
					SetCurPoint(false, m_CoorCur);
				}
			}
			if (-1 != m_nPointCur) {
				int nDirID = getArrowIconID(nAngle);
				// moveMarker takes no icon argument, so the icon is changed by dropping the old
				// marker and adding a new one with the direction icon.
				MainInfo.GetInstance().GetMap().setLayerMode(m_nPointCur);
				m_nPointCur = MainInfo.GetInstance().GetMap().addResourceMarker(m_CoorCur.x, m_CoorCur.y, null, ConfIcon(nDirID), 0.0F, -1, -1);
			}
		}
	}

	/**
	 * Removes the red line first, then every live route polyline; with a route count of zero it
	 * stops after the red line.
	 */
	public void ClearNaviLine() {
		ClearRedLine();
		if (m_nRouteCount <= 0)
			return;

		for (int i = 0; i < m_nRouteCount; i++) {
			MainInfo.GetInstance().GetMap().removeOverlay(m_pnRouteID[i]);
		}

		m_pnRouteID = null;
		m_nRouteCount = 0;
	}

	public int[] getLineIDs() {
		return m_pnRouteID;
	}

	/**
	 * Adds the marker on the first call and moves it afterwards, so only one id is kept.
	 */
	public void UpdateCurPosition(int nX, int nY) {
		HelloMap map = MainInfo.GetInstance().GetMap();
		if (-1 == m_nCurPosID) {
			m_nCurPosID = map.addResourceMarker(nX, nY, null, ConfIcon(CONF_MAPPOINT_CURPOS), 0.0F, -1, -1);
		} else {
			map.moveMarker(m_nCurPosID, nX, nY, 0.0F);
		}
	}

	public void ClearCurPositionIcon() {
		if (m_nCurPosID >= 0) {
			MainInfo.GetInstance().GetMap().setLayerMode(m_nCurPosID);
		}
		m_nCurPosID = -1;
	}

	// 按角度（每22.5度一档）选取方向箭头图标
	private int getArrowIconID(int nAngel) {
		// Buckets are 22.5 degrees wide and paired. For 50, 50/22.5 = 2.22 truncates to 2, giving
		// base+1 = 30301. Bucket 0 (0 to 22.4) and bucket 15 (337.5 and up) both fall through to
		// the base id. Angles whose quotient truncates below 0, such as -30 giving -1, fall
		// through as well.
		int nRes = ICON_ARROW_BASE;
		switch ((int) (nAngel / 22.5)) {
			case 1:
			case 2:
				nRes++;
				break;
			case 3:
			case 4:
				nRes += 2;
				break;
			case 5:
			case 6:
				nRes += 3;
				break;
			case 7:
			case 8:
				nRes += 4;
				break;
			case 9:
			case 10:
				nRes += 5;
				break;
			case 11:
			case 12:
				nRes += 6;
				break;
			case 13:
			case 14:
				nRes += 7;
				break;
		}

		return nRes;
	}


	// 地图点的配置ID对应的图标：40000加方向为路段方向图标
	private static int ConfIcon(int nConf) {
		// Route-direction ids are 40000 plus the step's direction: direction 3 arrives as 40003
		// and returns NaviDirRes.getResID(3). Any other id not listed below falls back to
		// ui_map_arrow.
		if (nConf >= 40000)
			return NaviDirRes.getResID(nConf - 40000);
		switch (nConf) {
			case CONF_MAPPOINT_STARTPOS:
				return R.drawable.icon_start;
			case CONF_MAPPOINT_ENDPOS:
				return R.drawable.icon_end;
			case CONF_MAPPOINT_BUS_ON:
				return R.drawable.ui_map_bus_on;
			case CONF_MAPPOINT_BUS_OFF:
				return R.drawable.ui_map_bus_off;
			case 30001:
				return R.drawable.icon217;
			case CONF_MAPPOINT_CURPOS:
				return R.drawable.ui_map_curpos;
		}
		return R.drawable.ui_map_arrow;
	}
	
	/**
	 * The caller's addPointCount must cover two markers per non-walk leg (RT != 1), and
	 * addLineCount one line per leg. The method adds its own connector lines to addLineCount
	 * before sizing the id arrays; counts smaller than what is drawn would write past the array
	 * ends. When Constant.isWalk is false, the list must hold at least one leg, because get(0) and
	 * get(vecSize-1) are read.
	 */
	public void AddBusObj(ArrayList<BusDetailObj> vecBusDetail,int addPointCount,int addLineCount){
		int vecSize = vecBusDetail.size();
		int markPointNums;
		int markLineNums;
		int i;//循环变量
		
		// This first pass only counts the straight connector lines that the second pass draws,
		// using the same tests in the same order.
		if(Constant.isWalk == false){		
			if(m_CoorStart == null || m_CoorEnd == null){//假如没有起点或终点，就返回
				return;
			}			
				//判断起点、公交线起始点匹配情况
				if(m_CoorStart.x != vecBusDetail.get(0).SX || m_CoorStart.y != vecBusDetail.get(0).SY){
					// The start differs from the first leg's boarding point, so a connector from
					// the start is drawn and counted.
					addLineCount++;
				}
				//判断终点、公交结束点匹配情况
				if(m_CoorEnd.x != vecBusDetail.get(vecSize-1).DX || m_CoorEnd.y != vecBusDetail.get(vecSize-1).DY){
					addLineCount++;
				}
			
			for(i=0; i<vecSize; i++){
				// Example: legs bus, walk, bus, with the start matching and the end not. One end
				// connector is counted, plus one after leg 0 when both of its drop-off coordinates
				// differ from leg 1's start. With caller counts of 4 points and 3 lines, the
				// arrays become 4 and 4 or 5.
				if(vecBusDetail.get(i).RT != 1 && i<vecSize-1){//如果不是步行路段，并且不是最后一段路
					if(vecBusDetail.get(i).DX != vecBusDetail.get(i+1).SX
							&& vecBusDetail.get(i).DY != vecBusDetail.get(i+1).SY){//若本段的终点，与下一段的始点不是同一个点，则在地图上加一条直线
						addLineCount++;
					}
				}
			}			
		}	
			
		m_nBusPointID = new int[addPointCount];
		m_nBusLineID = new int[addLineCount];
		
		HelloMap map = MainInfo.GetInstance().GetMap();
		markPointNums = 0;
		markLineNums = 0;
		if(Constant.isWalk == false){//若不是步行路线	
			//判断起点、公交线起始点匹配情况
			if(m_CoorStart.x != vecBusDetail.get(0).SX || m_CoorStart.y != vecBusDetail.get(0).SY){
				//起点与公交的近点不符合
				int[] x = new int[2];
				int[] y = new int[2];
				x[0] = m_CoorStart.x;
				x[1] = vecBusDetail.get(0).SX;
				y[0] = m_CoorStart.y;
				y[1] = vecBusDetail.get(0).SY;
				m_nBusLineID[markLineNums++] = map.addTrackLine(x, y, null, null, 0, 0, 0, 0, 0, 1000, true);
			}
			//判断终点、公交结束点匹配情况
			if(m_CoorEnd.x != vecBusDetail.get(vecSize-1).DX || m_CoorEnd.y != vecBusDetail.get(vecSize-1).DY){
				//终点与公交的近点不符合
				int[] x = new int[2];
				int[] y = new int[2];
				x[0] = vecBusDetail.get(vecSize-1).DX;
				x[1] = m_CoorEnd.x;
				y[0] = vecBusDetail.get(vecSize-1).DY;
				y[1] = m_CoorEnd.y;
				m_nBusLineID[markLineNums++] = map.addTrackLine(x, y, null, null, 0, 0, 0, 0, 0, 1000, true);
			}
		}
		
		
		// A bus leg gets a boarding marker, a drop-off marker and a polyline from lons and lats. A
		// walk leg gets only a line, drawn with the same arguments as the connector lines.
		for(i=0; i<vecSize; i++){
			if(vecBusDetail.get(i).RT != 1){//如果不是步行路段
				//公交站点
				m_nBusPointID[markPointNums++] = map.addResourceMarker(vecBusDetail.get(i).SX, vecBusDetail.get(i).SY, null, ConfIcon(CONF_MAPPOINT_BUS_ON), 0.0F, -1, -1);
				m_nBusPointID[markPointNums++] = map.addResourceMarker(vecBusDetail.get(i).DX, vecBusDetail.get(i).DY, null, ConfIcon(CONF_MAPPOINT_BUS_OFF), 0.0F, -1, -1);
				m_nBusLineID[markLineNums++] = map.addTrackLine(vecBusDetail.get(i).lons, vecBusDetail.get(i).lats, null, null, 0, 0, 0, 0, 0, 0, false);
				if(Constant.isWalk == false && i<vecSize-1){//如果不是最后一段路
					if(vecBusDetail.get(i).DX != vecBusDetail.get(i+1).SX
							&& vecBusDetail.get(i).DY != vecBusDetail.get(i+1).SY){//若本段的终点，与下一段的始点不是同一个点，则在地图上加一条直线
						int[] x = new int[2];
						int[] y = new int[2];
						x[0] = vecBusDetail.get(i).DX;
						x[1] = vecBusDetail.get(i+1).SX;
						y[0] = vecBusDetail.get(i).DY;
						y[1] = vecBusDetail.get(i+1).SY;
						m_nBusLineID[markLineNums++] = map.addTrackLine(x, y, null, null, 0, 0, 0, 0, 0, 1000, true);
					}			
				}
			}else{//如果是步行路段，线
				m_nBusLineID[markLineNums++] = map.addTrackLine(vecBusDetail.get(i).lons, vecBusDetail.get(i).lats, null, null, 0, 0, 0, 0, 0, 1000, true);
			}		
		}
		
	}
	
	/**
	 * Passes every bus marker id to setLayerMode and every bus line id to removeOverlay, then
	 * nulls both arrays so a second call does nothing.
	 */
	public void ClearBusObj(){
		//清除站点
		if(m_nBusPointID != null && m_nBusPointID.length > 0) {
			int pointLength = m_nBusPointID.length;
			for(int i=0; i<pointLength; i++) {
				MainInfo.GetInstance().GetMap().setLayerMode(m_nBusPointID[i]);
			}
			m_nBusPointID = null;
		}
		//清除线段
		if(m_nBusLineID != null && m_nBusLineID.length > 0) {
			int lineLength = m_nBusLineID.length;
			for(int i=0; i<lineLength; i++) {
				MainInfo.GetInstance().GetMap().removeOverlay(m_nBusLineID[i]);
			}
			m_nBusLineID = null;
		}
	}
	
	/**
	 * Draws the engine's navigation line plus one named marker per route step. It calls Clear
	 * first, so all tracked ids, including the start and end markers, are forgotten and not drawn
	 * again here.
	 */
	public boolean AddNaviTXTLine() {
		int i;
		List<GemoPoint> arCor;
		int nLength = 0;
		int[] m_pLonLatx;
		int[] m_pLonLaty;
		HelloMap map = MainInfo.GetInstance().GetMap();
		VNInterface engine = MainInfo.GetInstance().GetVNavi();
		arCor = engine.VNInterfaceGetNaviLine();
		nLength = engine.VNInterfaceGetPointNum();
		if ((arCor == null) || (arCor.size() == 0) || (nLength == 0)) {
			return false;
		} else {// 首先用指定的颜色做路径的底图

			Clear(); // 清除前一条路劲及路径名
			m_pLonLatx = new int[nLength];
			m_pLonLaty = new int[nLength];
			if (m_pLonLatx == null || m_pLonLaty == null) {
				m_pLonLatx = null;
				m_pLonLaty = null;
				return false;
			}
			// nLength comes from the engine's point count and indexes arCor, so it must not exceed
			// arCor.size().
			for (i = 0; i < nLength; i++) {
				m_pLonLatx[i] = arCor.get(i).x;
				m_pLonLaty[i] = arCor.get(i).y;
			}

			// 画路线
			m_nRouteCount = 1;
			m_pnRouteID = new int[m_nRouteCount];
			m_pnRouteID[0] = map.addTrackLine(m_pLonLatx, m_pLonLaty, null, null, 0, 0, 0, 0, 0, 0, false);
			m_pLonLatx = null;

			// 画方向图标及名称
			m_pRouteInfo=engine.VNInterfaceGetNaviRouteInfo();
			// Returns false after the polyline is already drawn and m_pnRouteID set, so false does
			// not mean nothing was added.
			if (m_pRouteInfo == null)
				return false;

			int nRouteNum = m_pRouteInfo.m_nRouteNum;
			
			// One slot more than the step count; the loop fills indexes 0 to nRouteNum-1.
			m_pnPointID = new int[nRouteNum+1]; 
			
			// 画图标，方向图标ID为基数加路段方向
			int con = 40000;
			// Each step's marker sits at the step's end point, labelled with its route name; a
			// step with direction 2 uses ConfIcon(40002).
			for (i = 0; i < nRouteNum; i++) {
				m_pnPointID[i] = map.addResourceMarker(m_pRouteInfo.m_pNaviRoute[i].m_corEndPoint.x, m_pRouteInfo.m_pNaviRoute[i].m_corEndPoint.y, m_pRouteInfo.m_pNaviRoute[i].m_paeRouteName, ConfIcon(con+m_pRouteInfo.m_pNaviRoute[i].m_nRouteDir), 0.0F, -1, -1);
			}
		}

		return true;
	}
	
	//地图点击到站点时直接显示气泡
	public void BusTextMove(int i) {//i:在数组中的位置
		// i must be a valid index into the array set by SetBusPois. The bubble text is set and
		// reset before the map is refreshed and invalidated.
		BusPoi poi = m_BusPois[i];
		MainInfo.GetInstance().GetMap().setCenter(poi.lon,poi.lat);
		MainInfo.GetInstance().getNaviControler().getMPManager().getM_MPBus().setText(poi.desc);
		MainInfo.GetInstance().getNaviControler().getMPManager().getM_MPBus().ReSet();
		MainInfo.GetInstance().getNaviControler().getMPManager().HideMapInfo();
		MainInfo.GetInstance().GetMap().refresh();
		MainInfo.GetInstance().GetMap().postInvalidate();
	}
	
	//将地图中心移到该导航指令点
	public void NaviTextMove(int nPos) {
		NaviRouteInfo pInfo = MainInfo.GetInstance().GetVNavi().VNInterfaceGetNaviRouteInfo();	//获得VN的导航指令信息
		
		// Only the upper bound is checked; nPos indexes the engine's current route steps, not
		// m_pRouteInfo.
		if (pInfo == null || pInfo.m_pNaviRoute == null || nPos >= pInfo.m_pNaviRoute.length)
			return;
		//获得这个点的坐标
		MainInfo.GetInstance().GetMap().setCenter(pInfo.m_pNaviRoute[nPos].m_corEndPoint.x, pInfo.m_pNaviRoute[nPos].m_corEndPoint.y);
		
	}

	/**
	 * Drops every turn marker id, then nulls the array, also when it was already null.
	 */
	public void ClearNaviText() {
		if (m_pnPointID != null && m_pnPointID.length > 0) {
			int nLength = m_pnPointID.length;
			for (int i = 0; i < nLength; i++) {
				MainInfo.GetInstance().GetMap().setLayerMode(m_pnPointID[i]);
			}
		}
		m_pnPointID = null;
	}

	/**
	 * Loads a recorded track by id from DBRouteRecoder and draws it as the single route line.
	 * Unlike AddNaviLine it clears only the route line, red line and turn markers, so the start
	 * and end markers keep their ids.
	 */
	public boolean AddRouteLine(int nRoadID) {
		DBRouteRecoder dbRR = new DBRouteRecoder(MainInfo.m_oContext);
		Vector<MapCoordinate> vecCor = dbRR.getRecord(nRoadID);
		int nLength = vecCor.size();
		if ((vecCor == null) || (vecCor.size() == 0) || (nLength == 0)) {
			return false;
		} else {// 首先用指定的颜色做路径的底图
			ClearNaviLine(); // 清除前一条路劲及路径名
			ClearNaviText(); // 清除前一条路劲名点

			int[] m_pLonLatx = new int[nLength];
			int[] m_pLonLaty = new int[nLength];

			if (m_pLonLatx == null || m_pLonLaty == null) {
				return false;
			}

			for (int i = 0; i < nLength; i++) {
				m_pLonLatx[i] = vecCor.get(i).x;
				m_pLonLaty[i] = vecCor.get(i).y;
			}

			// 画路线
			m_nRouteCount = 1;
			m_pnRouteID = new int[m_nRouteCount];
			m_pnRouteID[0] = MainInfo.GetInstance().GetMap().addTrackLine(m_pLonLatx, m_pLonLaty, null, null, 0, 0, 0, 0, 0, 0, false);

		}

		return true;

	}

	/**
	 * Draws the engine's navigation line between the stored start and end. It returns false
	 * without drawing when the engine has no points or either end is missing. Clear wipes all
	 * tracked ids, so the start and end markers are drawn again right after it; UpdateCurPointIcon
	 * relies on this order.
	 */
	public boolean AddNaviLine() {
		int i;
		List<GemoPoint> arCor;
		int nLength = 0;
		int[] m_pLonLatx;
		int[] m_pLonLaty;
		VNInterface engine = MainInfo.GetInstance().GetVNavi();
		arCor = engine.VNInterfaceGetNaviLine();
		nLength = engine.VNInterfaceGetPointNum();
		if ((arCor == null) || (arCor.size() == 0) || (nLength == 0)) {
			return false;
		} else if ((null == m_CoorStart) || (null == m_CoorEnd)) {
			return false;
		} else {
			// 首先用指定的颜色做路径的底图
			Clear(); // 清除前一条路劲及路径名, 为了显示起终点
			DrawStartPoint(m_CoorStart.x, m_CoorStart.y);
			DrawEndPoint(m_CoorEnd.x, m_CoorEnd.y);
			m_pLonLatx = new int[nLength];
			m_pLonLaty = new int[nLength];

			if (m_pLonLatx == null || m_pLonLaty == null) {
				return false;
			}

			for (i = 0; i < nLength; i++) {
				m_pLonLatx[i] = arCor.get(i).x;
				m_pLonLaty[i] = arCor.get(i).y;
			}

			// 画路线
			m_nRouteCount = 1;
			m_pnRouteID = new int[m_nRouteCount];
			m_pnRouteID[0] = MainInfo.GetInstance().GetMap().addTrackLine(m_pLonLatx, m_pLonLaty, null, null, 0, 0, 0, 0, 0, 0, false);

		}
		return true;
	}

	/**
	 * Replaces the single POI marker, labelled with info.name and drawn with the icon for id
	 * 30001.
	 */
	public void AddPOI(PoiBase info) {
		HelloMap map = MainInfo.GetInstance().GetMap();
		if (-1 != m_nPointPOI) {
			map.setLayerMode(m_nPointPOI);
		}
		m_nPointPOI = map.addResourceMarker(info.x, info.y, info.name, ConfIcon(30001), 0.0F, -1, -1);
	}

	public void ClearCurPOI() {
		if (-1 != m_nPointPOI) {
			MainInfo.GetInstance().GetMap().setLayerMode(m_nPointPOI);
		}
		m_nPointPOI = -1;
	}

	/**
	 * Resets the tracked ids without passing each one to setLayerMode or removeOverlay; it calls
	 * the map's clearLines and releaseUserData instead. The bus id arrays and m_pnPointID are left
	 * unchanged.
	 */
	public void Clear() { // 清除所有
		HelloMap map = MainInfo.GetInstance().GetMap();

		// 复位为非有效句柄
		m_nPointPOI = -1;
		m_nPointStart = -1;
		m_nPointEnd = -1;
		m_nCurPosID = -1;
		m_nLineID = -1;
		m_nPointCur = -1;
		m_pnRouteID = null;
		m_nRouteCount = 0;

		if (map != null) {
			map.clearLines();
			map.releaseUserData();
		}
	}

	/**
	 * Called at the end of each setter. With an end set and state bit 0x400 or 0x200, or
	 * controller status 1 or 2, the route is computed and shown at once. Otherwise, with both ends
	 * set, the setting dialog opens; with only one end set nothing happens.
	 */
	private void ShowRoute() {
		if(m_bShowRoute == false)//不需要显示路线
			return;
		int nState = MainInfo.GetInstance().getNaviControler().getMPManager().GetState();
		if(m_bSetEnd && ((nState & 0x400)>0 || (nState & 0x200)>0
				|| (nState & 0x400)>0
				|| MainInfo.GetInstance().getNaviControler().getM_iCurStatus() == 1
				|| MainInfo.GetInstance().getNaviControler().getM_iCurStatus() == 2))//满足条件则直接计算并显示路线
		{
			MainInfo.GetInstance().getNaviControler().ShowRoute();
		}
		else if(m_bSetStart && m_bSetEnd)
		{
			MainInfo.GetInstance().getNaviControler().showDialog(DialogManager.DIALOG_MODE_SETTING);
		}
	}

	/**
	 * Sets the start from a POI, or from the map centre when poi is null. The previous start is
	 * deleted first, so m_bSetStart stays false until the start is drawn again below.
	 */
	public void SetStartPointbyPOI(PoiBase poi) {
		MainInfo.GetInstance().GetMapAddons().DeleteStartPoint();
		m_PoiBaseStart = poi;
		
		if(MainInfo.GetInstance().getNaviControler() != null 
				&& MainInfo.GetInstance().getNaviControler().getMPManager() != null)
			MainInfo.GetInstance().getNaviControler().getMPManager().removeBusPanel();
		
		if (poi == null) {
			SetStartPoint(null); // 参照地图点击流程，自动去找中心点
		} else {
			if (m_CoorStart == null) {
				m_CoorStart = new MapCoordinate();
			}
			if (m_CoorStart.x != poi.x && m_CoorStart.y != poi.y) {
				ClearRoute();

				m_CoorStart.x = poi.x;
				m_CoorStart.y = poi.y;

				DrawStartPoint(m_CoorStart.x, m_CoorStart.y);
				m_bSetStart = true;
				MainInfo.GetInstance().GetMap().refresh();
			} else {// 判断一下是否需要清路径
				// With an end set and the engine still holding a line, route display is turned off
				// so the ShowRoute call below returns at once.
				if (m_bSetEnd && (MainInfo.GetInstance().GetVNavi()).VNInterfaceGetNaviLine() != null){
					m_bShowRoute = false;
				}
			}
			
			ShowRoute();
		}

	}

	public PoiBase GetEndPoint() {
		return m_PoiBaseEnd;
	}

	public PoiBase GetStartPoint() {
		return m_PoiBaseStart;
	}

	public String GetBusWays() {
		return m_strBusInfo;
	}

	public void SetBusWays(String str) {
		m_strBusInfo = str;
	}
	
	public BusPoi[] GetBusPois() {
		return m_BusPois;
	}
	
	public void SetBusPois(BusPoi[] busPois) {
		m_BusPois =  busPois;
	}

	/**
	 * Same flow as SetStartPointbyPOI, applied to the destination and its flag.
	 */
	public void SetEndPointbyPOI(PoiBase poi) {
		MainInfo.GetInstance().GetMapAddons().DeleteEndPoint();
		
		if(MainInfo.GetInstance().getNaviControler() != null 
				&& MainInfo.GetInstance().getNaviControler().getMPManager() != null)
			MainInfo.GetInstance().getNaviControler().getMPManager().removeBusPanel();
		

		if (poi == null) {
			SetEndPoint(null); // 参照地图点击流程，自动去找中心点
		} else {
			if (m_CoorEnd == null)
				m_CoorEnd = new MapCoordinate();

			m_PoiBaseEnd = poi;
			if (m_CoorEnd.x != poi.x && m_CoorEnd.y != poi.y) {
				ClearRoute();

				m_CoorEnd.x = poi.x;
				m_CoorEnd.y = poi.y;

				DrawEndPoint(m_CoorEnd.x, m_CoorEnd.y);
				m_bSetEnd = true;
				MainInfo.GetInstance().GetMap().refresh();
			} else {// 判断一下是否需要清路径
				if (m_bSetStart && (MainInfo.GetInstance().GetVNavi()).VNInterfaceGetNaviLine() != null){
					m_bShowRoute = false;
				}
			}
			
			ShowRoute();
		}
	}

	/**
	 * A null cor means the current map centre. A PoiBase labelled as a map-picked start is built,
	 * so GetStartPoint and ExchangePoints have a POI to work with.
	 */
	public void SetStartPoint(MapCoordinate cor) {
		MainInfo.GetInstance().GetMapAddons().DeleteStartPoint();
		
		if(MainInfo.GetInstance().getNaviControler() != null 
				&& MainInfo.GetInstance().getNaviControler().getMPManager() != null)
			MainInfo.GetInstance().getNaviControler().getMPManager().removeBusPanel();
		
		
		HelloMap map = MainInfo.GetInstance().GetMap();

		if (cor == null) {
			Point2 center = new Point2();
			map.getCenter(center);
			cor = new MapCoordinate(center.x, center.y);
		}

		if (m_CoorStart == null)
			m_CoorStart = new MapCoordinate();

		if (m_CoorStart.x != cor.x && m_CoorStart.y != cor.y) {
			ClearRoute();

			m_CoorStart.x = cor.x;
			m_CoorStart.y = cor.y;
			if (m_PoiBaseStart != null) {
				m_PoiBaseStart = null;
			}
			m_PoiBaseStart = new PoiBase("地图点选出发地", null, null, m_CoorStart.x, m_CoorStart.y);

			DrawStartPoint(m_CoorStart.x, m_CoorStart.y);
			m_bSetStart = true;
			
			map.refresh();
			map.postInvalidate();
		} else {// 判断一下是否需要清路径
			if (m_bSetEnd && (MainInfo.GetInstance().GetVNavi()).VNInterfaceGetNaviLine() != null){
				m_bShowRoute = false;
			}
		}
		
		ShowRoute();

	}

	/**
	 * Forgets the start entirely (flag, coordinate and POI) and drops its marker; ClearStartPoint
	 * below drops only the marker.
	 */
	public void DeleteStartPoint() {
		m_bSetStart = false;
		m_CoorStart = null;
		m_PoiBaseStart = null;

		if (m_nPointStart >= 0)
			MainInfo.GetInstance().GetMap().setLayerMode(m_nPointStart);
		m_nPointStart = -1;
	}

	public void ClearStartPoint() {// 仅仅清除地图上的图标
		if (m_nPointStart >= 0)
			MainInfo.GetInstance().GetMap().setLayerMode(m_nPointStart);
		m_nPointStart = -1;
	}

	public void DeleteEndPoint() {
		m_bSetEnd = false;
		m_CoorEnd = null;
		m_PoiBaseEnd = null;

		if (m_nPointEnd >= 0)
			MainInfo.GetInstance().GetMap().setLayerMode(m_nPointEnd);
		m_nPointEnd = -1;
	}

	public void ClearEndPoint() {// 仅仅清除地图图标
		if (m_nPointEnd >= 0)
			MainInfo.GetInstance().GetMap().setLayerMode(m_nPointEnd);
		m_nPointEnd = -1;
	}

	/**
	 * Same flow as SetStartPoint, except that the passed coordinate object itself becomes
	 * m_CoorEnd instead of having its values copied in.
	 */
	public void SetEndPoint(MapCoordinate cor) {
		MainInfo.GetInstance().GetMapAddons().DeleteEndPoint();
		
		if(MainInfo.GetInstance().getNaviControler() != null 
				&& MainInfo.GetInstance().getNaviControler().getMPManager() != null)
			MainInfo.GetInstance().getNaviControler().getMPManager().removeBusPanel();
		

		HelloMap map = MainInfo.GetInstance().GetMap();

		if (cor == null) {
			Point2 center = new Point2();
			map.getCenter(center);
			cor = new MapCoordinate(center.x, center.y);
		}

		if (m_CoorEnd == null)
			m_CoorEnd = new MapCoordinate();

		if (m_CoorEnd.x != cor.x && m_CoorEnd.y != cor.y) {
			ClearRoute();

			m_CoorEnd = cor;

			if (m_PoiBaseEnd != null) {
				m_PoiBaseEnd = null;
			}
			m_PoiBaseEnd = new PoiBase("地图点选目的地", null, null, m_CoorEnd.x, m_CoorEnd.y);

			DrawEndPoint(m_CoorEnd.x, m_CoorEnd.y);
			m_bSetEnd = true;

			map.refresh();
			map.postInvalidate();
		} else {// 判断一下是否需要清路径
			if (m_bSetStart && (MainInfo.GetInstance().GetVNavi()).VNInterfaceGetNaviLine() != null){
				m_bShowRoute = false;
			}
		}
		
		ShowRoute();

	}

	/**
	 * Clears the engine's route data first, then every route overlay; the setters call it before
	 * moving a point, so an old route is not left between new ends.
	 */
	private void ClearRoute() {
		MainInfo.GetInstance().GetVNavi().VNInterfaceClearVNData();
		ClearNaviLine();
		ClearNaviText();
		ClearRedLine();
	}

	/**
	 * Adds the start marker on the first call and moves the existing marker afterwards.
	 */
	public void DrawStartPoint(int x, int y) {
		HelloMap map = MainInfo.GetInstance().GetMap();
		if (-1 == m_nPointStart) {
			m_nPointStart = map.addResourceMarker(x, y, null, ConfIcon(CONF_MAPPOINT_STARTPOS), 0.0F, -1, -1);
		} else {
			map.moveMarker(m_nPointStart, x, y, 0.0F);
		}
	}

	/**
	 * Adds the start marker only when both the POI and the coordinate exist and no marker id is
	 * held; unlike DrawStartPoint, it never moves an existing marker.
	 */
	void ShowStartPoint() {
		if (m_PoiBaseStart != null && m_CoorStart != null) {
			if (-1 == m_nPointStart) {
				m_nPointStart = MainInfo.GetInstance().GetMap().addResourceMarker(m_CoorStart.x, m_CoorStart.y, null, ConfIcon(CONF_MAPPOINT_STARTPOS), 0.0F, -1, -1);
			}
		}
	}

	public void DrawEndPoint(int x, int y) {
		HelloMap map = MainInfo.GetInstance().GetMap();

		if (-1 == m_nPointEnd) {
			m_nPointEnd = map.addResourceMarker(x, y, null, ConfIcon(CONF_MAPPOINT_ENDPOS), 0.0F, -1, -1);
		} else {
			map.moveMarker(m_nPointEnd, x, y, 0.0F);
		}
	}

	void ShowEndPoint() {
		if (m_PoiBaseEnd != null && m_CoorEnd != null) {
			if (-1 == m_nPointEnd) {
				m_nPointEnd = MainInfo.GetInstance().GetMap().addResourceMarker(m_CoorEnd.x, m_CoorEnd.y, null, ConfIcon(CONF_MAPPOINT_ENDPOS), 0.0F, -1, -1);
			}
		}
	}

	/**
	 * After clearing the route, swaps the start and end POIs and copies their coordinates into the
	 * existing coordinate objects. It requires both POIs, and m_CoorStart and m_CoorEnd must be
	 * non-null.
	 */
	public void ExchangePoints() {
		if (m_PoiBaseStart != null && m_PoiBaseEnd != null) {
			PoiBase poTemp;

			ClearRoute();

			poTemp = m_PoiBaseEnd;
			m_PoiBaseEnd = m_PoiBaseStart;
			m_PoiBaseStart = poTemp;

			m_CoorStart.x = m_PoiBaseStart.x;
			m_CoorStart.y = m_PoiBaseStart.y;
			m_CoorEnd.x = m_PoiBaseEnd.x;
			m_CoorEnd.y = m_PoiBaseEnd.y;
		}
	}

}
