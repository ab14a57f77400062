/*
 * Holds the map screen's shared state: the route start and end points with their coordinates, a
 * layer bitmask, POI lists keyed by list type with a selected index for each list, turn-by-turn
 * route entries, bus plan data and group-navigation team members. Most methods only store or
 * return a value. The select methods clamp an index to the bounds of the matching list, pass the
 * chosen POI to NaviManager as the last POI, and recentre or redraw the map. setPoiListItem does
 * nothing until a list map exists, so a list has to be stored before it can be selected. The layer
 * mode is static, so every MapData instance shares it.
 */
package com.evleria.base.map;

import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.navi.obj.BusPoi;
import com.evleria.data.TransferData;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.pub.NaviRoute;
import com.evleria.navi.pub.NaviRouteInfo;
import com.evleria.pubobj.BusRoute;
import com.evleria.pubobj.PoiBase;
import com.evleria.widget.RouteItemAdapter;
import com.evleria.widget.RoutePoiBase;
import com.evleria.xmpp.Friend;
import com.evleria.xmpp.TeamInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class MapData{
	/**
	 * Equal to POILIST_TYPE_RESULT, so the result list is the current list type at start.
	 */
	private static final int POILIST_TYPE_BASE_ID = 0 ;

	public static final int POILIST_TYPE_RESULT = 0 ;
	public static final int POILIST_TYPE_COLLECTION = 1 ;
	public static final int POILIST_TYPE_HISTORY = 2 ;
	public static final int POILIST_TYPE_SKIFIFLD = 3 ;
	public static final int POILIST_TYPE_TABLE = 4 ;
	public static final int POILIST_TYPE_BARBECUE = 5 ;
	public static final int POILIST_TYPE_POI = 6 ;

	/**
	 * Each layer flag is a single bit that is combined into m_nMode; MAP_LAYER_BASE is zero and
	 * means no layer is on.
	 */
	public static final int MAP_LAYER_BASE = 0x00000000 ;
	public static final int MAP_LAYER_TYPE_COLLECTION = 0x00000001 ;
	public static final int MAP_LAYER_TYPE_HISTORY = 0x00000002 ;
	public static final int MAP_LAYER_TYPE_RESULT = 0x00000004 ;
	public static final int MAP_LAYER_TYPE_SKIFIELD = 0x00000008 ;
	public static final int MAP_LAYER_TYPE_TABLE_POINT = 0x00000010 ;
	public static final int MAP_LAYER_TYPE_BARBECUE = 0x00000020 ; 
	public static final int MAP_LAYER_TYPE_POI = 0x00000040 ;

	/**
	 * Static, so layer changes made through any instance are seen by all of them and by the static
	 * GetMapLayerStatus.
	 */
	public static int m_nMode = MAP_LAYER_BASE ;
	PoiBase m_PoiBaseStart = null;
	PoiBase m_PoiBaseEnd = null;
	MapCoordinate m_CoorStart = null;
	MapCoordinate m_CoorEnd = null;
	/**
	 * setCity and setCityCode write separate fields; only setCityCode also updates
	 * TransferData.citycode.
	 */
	int m_citycode = -1;
	/**
	 * These flags record that a start or end point was chosen; each set-point method reads the
	 * opposite flag to decide whether to hide the route.
	 */
	private boolean m_bSetStart = false;
	private boolean m_bSetEnd = false;
	private boolean m_bShowRoute = false;
	private static boolean m_bGPS = true;
	private boolean m_bisNorth;
	
	public void setCity(int code){
		m_citycode = code;
	}
	public int getCity(){
		return m_citycode ;
	}
	/**
	 * Resets the route end points, their flags, the navigation position and the current POI; the
	 * POI lists, the layer mode, the GPS position and the bus data are kept.
	 */
	public void ClearMapData(){
		m_PoiBaseStart = null;
		m_PoiBaseEnd = null;
		m_CoorStart = null;
		m_CoorEnd = null;
		m_bSetStart = false;
		m_bSetEnd = false;
		m_bShowRoute = false;
		m_CoorMyPosNavi = null ;
		m_poiBase = null;
	}
	public void ClearStartPoint(){
		m_PoiBaseStart = null;
		m_CoorStart = null;
	}
	public void ClearEndPoint(){
		m_PoiBaseEnd = null;
		m_CoorEnd = null;
	}
	/**
	 * OR-ing sets the bits of nIn, e.g. mode 0x01 with nIn 0x04 gives 0x05.
	 */
	public void AddMapLayerStatus(int nIn){
		if ( ( m_nMode & nIn ) == 0 )
			m_nMode |= nIn ;
	}
	/**
	 * Passing MAP_LAYER_BASE clears every layer; any other value clears its own bits, e.g. 0x05
	 * with nIn 0x04 gives 0x01.
	 */
	public void RemoveMapLayerStatus(int nIn){
		if (nIn == MAP_LAYER_BASE ){
			m_nMode = MAP_LAYER_BASE ;
		}else if ( ( m_nMode & nIn ) > 0 ){
			m_nMode &= ~nIn ;
		}
	}
	public static int GetMapLayerStatus(){
		return m_nMode ;
	}
	MapCoordinate m_CoorMyPos = null ;
	MapCoordinate m_CoorMyPosNavi = null ;
	/**
	 * Maps a POILIST_TYPE_* value to its POI list; setPOIListBase, setPOILIstSuper or
	 * getPoiBaseList create the map the first time it is needed.
	 */
	private HashMap<Integer, ArrayList<PoiBase>> m_poiBaseList = null ;
	private int m_PoiListType = POILIST_TYPE_BASE_ID ;
	/**
	 * Selected index for each list type; a type with no entry reads as 0 in getPoiListItem.
	 */
	private HashMap<Integer, Integer> m_PoiListItem = null ;
	/**
	 * Selected route-book entry, set by SelectSet and read by getSelectIndex.
	 */
	private int m_nIndex = 0 ;
	private PoiBase m_poiBase = null ;
	/**
	 * POI_COLLECTION is 1000, so POI_HISTORY is 1001 and POI_POI is 1002, which is the same value
	 * as POI_TRAFFIC.
	 */
	public static final int POI_COLLECTION = 1000;
	public static final int POI_HISTORY = POI_COLLECTION + 1;
	public static final int POI_POI = POI_HISTORY + 1;
	public static final int POI_TRAFFIC = 1002;
	public static final int POJ_MAX_COUNT = 3;
	/**
	 * getPoiID returns this array itself, so callers share it and any writes they make land here.
	 */
	private int m_poiId[] = new int[POJ_MAX_COUNT];
	private int mPointCount = 0;
	private int mLineCount = 0;
	private int m_BusRouteLine;
	private int m_BusRouteLinePoi;
	private BusPoi[] m_BusPois = null;
	private String m_strBusInfo = null;
	private int nPosition = 0;
	private int mIndex = 0;
	private RouteItemAdapter mBusListAdapter = null;
	private ArrayList<String> mBusPlanDetailDescs = null;
	private Vector<BusRoute> vec = null;
	private int m_iSpeed = 0;
	private int m_nCityCode = 0 ;
	/**
	 * Also copies the code into the static TransferData.citycode, so other code that reads it sees
	 * the same city.
	 */
	public void setCityCode(int CityCode){
		m_nCityCode = CityCode ;
		TransferData.citycode = CityCode;
	}
	public int getCityCode(){
		return m_nCityCode ;
	}
	/**
	 * Next id given to a POI added to a list. It starts at 1 and goes up by one for each POI, so
	 * ids stay distinct across lists unless setPoiMaxId lowers it.
	 */
	private int m_PoiMaxId = 1 ;
	public void setPoiMaxId(int maxid){
		m_PoiMaxId = maxid ;
	}
	public int getPoiMaxId(){
		return m_PoiMaxId ;
	}
	private boolean m_isNavi = false ;
	public void setIsNavi(boolean isNavi){
		m_isNavi = isNavi ;
	}
	public boolean getIsNavi(){
		return m_isNavi ;
	}
	public void setBusRouteLine(int busRouteLine) {
		this.m_BusRouteLine = busRouteLine;
	}
	public int getBusRouteLine() {
		return m_BusRouteLine;
	}
	public void setBusRouteLinePoi(int busRouteLinePoi) {
		// Clamps to the station range of bus route m_BusRouteLine, so setBusRouteLine must come
		// first; with 5 stations, 9 gives 4 and -2 gives 0. With no stations, any non-negative
		// input stores -1.
		if(busRouteLinePoi >= TransferData.m_vecBusRoute.get(m_BusRouteLine).getM_vecStation().size()){
			this.m_BusRouteLinePoi = TransferData.m_vecBusRoute.get( m_BusRouteLine).getM_vecStation().size()-1;
		}else if(busRouteLinePoi <= 0){
			this.m_BusRouteLinePoi = 0;
		}else{
			this.m_BusRouteLinePoi = busRouteLinePoi;
		}
	}
	public int getBusRouteLinePoi() {
		return m_BusRouteLinePoi;
	}
	public void setPoiListType(int PoiListType){
		m_PoiListType = PoiListType ;
	}
	public int getPoiListType(){
		return m_PoiListType ;
	}
	/**
	 * Returns without any effect while no list map exists, so a list has to be stored first.
	 */
	public void setPoiListItem(int PoiListItem , int type){
		if ( m_poiBaseList == null )
			return ;
		if ( m_PoiListItem == null )
			m_PoiListItem = new HashMap<Integer, Integer>() ;
		// The current list type changes even when no list of that type exists.
		m_PoiListType = type ;
		if ( m_poiBaseList.get(type) != null ){
			// Clamps the index into the list, e.g. a list of 3 with item 7 stores 2 and item -1
			// stores 0; an empty list with item 0 falls through to the last branch and stores -1.
			if ( PoiListItem < m_poiBaseList.get(type).size() && PoiListItem >= 0 )
				m_PoiListItem.put(type, PoiListItem) ;
			else if ( PoiListItem < 0 )
				m_PoiListItem.put(type, 0) ;
			else
				m_PoiListItem.put(type, m_poiBaseList.get(type).size()-1) ;	
			// -1 reads the list of the current type, which was just set to type.
			ArrayList<PoiBase> poiArray = getPoiBaseList( -1 ) ;
			if ( poiArray == null || (poiArray != null && poiArray.size() == 0) ){
				NaviManager.getInstance().setLastPoi(null) ;
				return ;
			}
			// Reads back the clamped index; the range check below also catches the -1 stored for
			// an empty list.
			int index = getPoiListItem( getPoiListType() ) ;
			if ( index >= 0 && index <= poiArray.size()-1 ){
				PoiBase poi = poiArray.get(index) ;
				NaviManager.getInstance().setLastPoi(poi) ;
				NaviManager.getInstance().getMap().MapSetCenter( poi.x , poi.y ) ;
				NaviManager.getInstance().getMap().postInvalidate() ;
			}else{
				NaviManager.getInstance().setLastPoi(null) ;
			}
		}
	}
	public int getPoiListItem(int type){
		if ( m_PoiListItem == null || m_PoiListItem.get(type) == null )
			return 0 ;
		return m_PoiListItem.get(type) ;
	}
	public void AddPOI(PoiBase poi){
		m_poiBase = poi ;
	}
	public void ClearCurPOI(){
		m_poiBase = null ;
	}
	public void setNorth(boolean isNorth){
		m_bisNorth = isNorth;
	}
	public boolean getNorth(){
		return m_bisNorth;
	}
	public void setBusPlanVec(Vector<BusRoute> vec){
		this.vec = vec;
	}
	public Vector<BusRoute> getBusPlanVec(){
		return this.vec;
	}
	public int getBusPointCount(){
		return mPointCount;
	}
	public int getBusLineCount(){
		return mLineCount;
	}
	public String getBusWays(){
		return m_strBusInfo;
	}
	public void setBusWays(String busInfo){
		m_strBusInfo = busInfo;
	}
	public BusPoi[] getBusPois(){
		return m_BusPois;
	}
	public void setBusPois(BusPoi[] busPois){
		m_BusPois = busPois;
	}
	public int getBusPoisPosition(){
		return nPosition;
	}
	public void setBusSelectedPoi(int position){
		nPosition = position;
	}	
	
	public int getBusIndex(){
		return mIndex;
	}
	public void setBudIndex(int index){
		mIndex = index;
	}
	public void setBusRouteAdapter(RouteItemAdapter adapter){
		mBusListAdapter = adapter;
	}
	public RouteItemAdapter getBusRouteAdapter(){
		return mBusListAdapter;
	}
	public void setBusPlanDetailDescs(ArrayList<String> mArrayList){
		mBusPlanDetailDescs = mArrayList;
	}
	public ArrayList<String> getBusPlanDetailDescs(){
		return mBusPlanDetailDescs;
	}	
	/**
	 * Stores the caller's coordinate object; GetCurPos returns it.
	 */
	public void SetGPSPoint(MapCoordinate coorGPS){
		m_bGPS = true ;
		m_CoorMyPos = coorGPS ;
	}
	static boolean updateCurPosition( int nX , int nY ){
		return false ;
	}
	public ArrayList<RoutePoiBase> m_pois ;
	
	/**
	 * Rebuilds the route book from the navigation interface's route info. Each non-null route
	 * becomes a RoutePoiBase with its distance, direction, an end-point POI with an empty address,
	 * and the three sound fields. The old list is always replaced, so it ends up empty when there
	 * is no route info.
	 */
	public void ReSetResultRouteBook(){
		m_pois = new ArrayList<RoutePoiBase>() ;

		NaviRouteInfo m_RouteInfo = null ;
		m_RouteInfo = NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviRouteInfo() ;
		if( m_RouteInfo != null && m_RouteInfo.m_nRouteNum > 0 ){
			for(int i = 0 ; i < m_RouteInfo.m_nRouteNum ; i ++ ){
				NaviRoute m_pNaviRoute = m_RouteInfo.m_pNaviRoute[i] ;
				if(m_pNaviRoute != null){
					PoiBase poi = null ;
						int dist = m_pNaviRoute.m_nRouteDist ;
						poi = new PoiBase(m_pNaviRoute.m_paeRouteName,
								"" , m_pNaviRoute.m_corEndPoint.x, m_pNaviRoute.m_corEndPoint.y) ;
					m_pois.add(new RoutePoiBase( dist, m_pNaviRoute.m_nRouteDir, poi
							, m_pNaviRoute.m_nSoundPlayer , m_pNaviRoute.m_nSoundPlayerString
							, m_pNaviRoute.m_nSoundPlayerRouteClone ) ) ;
				}
			}
		}
	}
	public ArrayList<RoutePoiBase> getPoiList(){
		return m_pois ;
	}
	/**
	 * The three status-bit checks run independently, so more than one branch can act on the same
	 * index.
	 */
	public void SelectSet( int index ){
		// With status bit 0x20, the index is clamped into the route book, e.g. 10 with 4 entries
		// gives 3; an empty or missing book resets it to 0.
		if ( ( MapStatus.GetMapStatus() & 0x20 ) > 0 ){
			if ( m_pois == null || m_pois.size() == 0 ){
				m_nIndex = 0 ;
				return ;
			}
			m_nIndex = index ;
			if ( m_nIndex < 0 ){
				m_nIndex = 0 ;
			}else if ( m_nIndex >= m_pois.size() ){
				m_nIndex = m_pois.size() - 1 ;
			}			
		}
		// With status bit 0x200, the route-book index is reset and the bus POI is taken from the
		// MapData held by NaviManager, not necessarily this instance.
		if ((MapStatus.GetMapStatus() & 0x200) > 0) {
			m_nIndex = 0;
			int position = index;
			BusPoi[] mBusPoi = NaviManager.getInstance().GetMapData().getBusPois();
			if (mBusPoi != null && mBusPoi.length != 0) {
				if (position < 0) 
					position = 0;
				else if (position >= mBusPoi.length) 
					position = mBusPoi.length - 1;
				// The bus POI's lon becomes x and its lat becomes y of the new PoiBase.
				PoiBase poi = new PoiBase(mBusPoi[position].desc, null, null,
						mBusPoi[position].lon, mBusPoi[position].lat, mBusPoi[position].id);
				NaviManager.getInstance().setLastPoi(poi);
				NaviManager.getInstance().GetMapData().setBusSelectedPoi(position);
			}
		}
		// With status bit 0x8000, an out-of-range index is clamped and the method returns early:
		// no last POI is set and NaviTextMove is skipped. Only an in-range index selects a
		// station.
		if((MapStatus.GetMapStatus() & 0x8000) > 0){
			if(index >= TransferData.m_vecBusRoute.get( m_BusRouteLine).getM_vecStation().size()){
				m_BusRouteLinePoi = TransferData.m_vecBusRoute.get( m_BusRouteLine).getM_vecStation().size()-1;
				return;
			}else if(index < 0){
				m_BusRouteLinePoi = 0;
				return;
			}else{
				this.m_BusRouteLinePoi = index;
				PoiBase poi = (PoiBase) TransferData.m_vecBusRoute.get( m_BusRouteLine).getM_vecStation().get(m_BusRouteLinePoi);
				NaviManager.getInstance().setLastPoi(poi);
			}
		}
		// Reached in every case except the early returns of the 0x8000 branch.
		NaviManager.getInstance().GetMapAddons().NaviTextMove() ;
	}
	public int getSelectIndex(){
		return m_nIndex ;
	}
	public void SetNaviCurSpeed(int nSpeed){
		m_iSpeed = nSpeed ;
	}
	public int getNaviCurSpeed(){
		return m_iSpeed ;
	}	
    /**
     * For list types other than result and POI, an existing list is kept and the call returns
     * without selecting anything; result and POI lists are replaced each time.
     */
    public void setPOIListBase(ArrayList<PoiBase> poiBase , int PoiListItem) {  
    	if ( m_poiBaseList == null )
    		m_poiBaseList = new HashMap<Integer, ArrayList<PoiBase>>() ;
    	if ( m_PoiListType != POILIST_TYPE_BASE_ID && m_PoiListType != POILIST_TYPE_POI ){
	    	if ( m_poiBaseList.get(m_PoiListType) != null ){
	    		return ;
	    	}
    	}
    	ArrayList<PoiBase> poiArray  = new ArrayList<PoiBase>() ;
    	for ( int i = 0 ; i < poiBase.size() ; i ++ ){
    		PoiBase poi = poiBase.get(i) ;
    		// Ids are written onto the caller's POI objects, which are then stored; with
    		// m_PoiMaxId 5, three POIs get 5, 6 and 7, and the next id is 8.
    		poi.id = m_PoiMaxId ++ ;
    		poiArray.add(poi) ;
    	}
    		m_poiBaseList.put(m_PoiListType, poiArray) ;
    	// Selects the given item in the list that was just stored, which also recentres the map on
    	// it.
    	setPoiListItem(PoiListItem, m_PoiListType);
    }
    /**
     * type -1 removes every list; any other type removes only that list, and a missing list is
     * ignored.
     */
    public void ClearPoiListBase( int type ){
    	if ( m_poiBaseList == null )
    		return ;
    	if ( type == -1 ){
    		m_poiBaseList.clear() ;
    	}else{
	    	if ( m_poiBaseList.get(type) != null ){
	    		m_poiBaseList.remove(type) ;
	    	}
    	}
    }
    /**
     * Appends a copy with a new id only when the current list type matches and its layer bit is
     * on. Result and POI types have no branch, so for them the copy is dropped, but an id is still
     * used up.
     */
    public void setPOILIstSuper( PoiBase poi ){
    	if ( m_poiBaseList == null )
    		m_poiBaseList = new HashMap<Integer, ArrayList<PoiBase>>() ;
    	PoiBase poi_temp = new PoiBase( poi.name ,
    									poi.address , poi.tel , poi.x , poi.y ,
    									m_PoiMaxId++ ) ;
    	ArrayList<PoiBase> poiArray = null ;
    	if ( ( m_nMode & MAP_LAYER_TYPE_COLLECTION ) > 0 && m_PoiListType == POILIST_TYPE_COLLECTION ) {
    		poiArray = m_poiBaseList.get(POILIST_TYPE_COLLECTION) ;
    		if ( poiArray == null )
    			poiArray = new ArrayList<PoiBase>() ;
    		poiArray.add(poi_temp) ;
    		m_poiBaseList.put(POILIST_TYPE_COLLECTION, poiArray) ;
    	}else if ( ( m_nMode & MAP_LAYER_TYPE_HISTORY ) > 0 && m_PoiListType == POILIST_TYPE_HISTORY ){
    		poiArray = m_poiBaseList.get(POILIST_TYPE_HISTORY) ;
    		if ( poiArray == null )
    			poiArray = new ArrayList<PoiBase>() ;
    		poiArray.add(poi_temp) ;
    		m_poiBaseList.put(POILIST_TYPE_HISTORY, poiArray) ;    			
    	}
    	else if ( ( m_nMode & MAP_LAYER_TYPE_SKIFIELD ) > 0 && m_PoiListType == POILIST_TYPE_SKIFIFLD ){
    		poiArray = m_poiBaseList.get(POILIST_TYPE_SKIFIFLD) ;
    		if ( poiArray == null )
    			poiArray = new ArrayList<PoiBase>() ;
    		poiArray.add(poi_temp) ;
    		m_poiBaseList.put(POILIST_TYPE_SKIFIFLD, poiArray)	;	
    	}
    	else if ( ( m_nMode & MAP_LAYER_TYPE_TABLE_POINT ) > 0 && m_PoiListType == POILIST_TYPE_TABLE ){
    		poiArray = m_poiBaseList.get(POILIST_TYPE_TABLE) ;
    		if ( poiArray == null )
    			poiArray = new ArrayList<PoiBase>() ;
    		poiArray.add(poi_temp) ;
    		m_poiBaseList.put(POILIST_TYPE_TABLE, poiArray)	;		
    	}
    	else if ( ( m_nMode & MAP_LAYER_TYPE_BARBECUE) > 0 && m_PoiListType == POILIST_TYPE_BARBECUE ){
    		poiArray = m_poiBaseList.get(POILIST_TYPE_BARBECUE) ;
    		if ( poiArray == null )
    			poiArray = new ArrayList<PoiBase>() ;
    		poiArray.add(poi_temp) ;
    		m_poiBaseList.put(POILIST_TYPE_BARBECUE, poiArray)	;			
    	}
    }
    /**
     * Searches every list in the MainInfo instance for a POI with the same id. On a match it also
     * switches the current list type and that list's selection to where the POI was found. It
     * creates m_PoiListItem when it does not exist yet. break leaves only the
     * inner loop, so if an id appears in several lists, the last one iterated wins.
     */
    public PoiBase getPoiBubberData( PoiBase poi ){
    	PoiBase base = null ;
    	if ( poi == null )
    		return base ;
    	NaviManager.getInstance().getMap() ; 
    	// Lists are read from the MapData held by NaviManager, but the selection written below
    	// goes to this instance.
    	MapData   oMapData = NaviManager.getInstance().GetMapData();
    	HashMap<Integer, ArrayList<PoiBase>>  poiBase = oMapData.m_poiBaseList;
    	if(poiBase == null)
    		return base;
    	Iterator<Map.Entry<Integer, ArrayList<PoiBase>>> iter = poiBase.entrySet().iterator();
    	while (iter.hasNext()) {
	    	Map.Entry<Integer, ArrayList<PoiBase>> entry = iter.next();
	    	Object key = entry.getKey();
	    	ArrayList<PoiBase> val = entry.getValue();
	    	if ( val == null )
	    		continue ;
	    	for ( int i = 0 ; i < val.size() ; i ++ ){
	    		PoiBase poi_temp = val.get(i) ;
	    		if ( poi_temp.id == poi.id ){
	    			base = poi_temp ;
	    			// The key is an Integer, so parsing its string form gives back the same list
	    			// type.
	    			m_PoiListType = Integer.parseInt(String.valueOf(key)) ;
	    			if ( m_PoiListItem == null )
	    				m_PoiListItem = new HashMap<Integer, Integer>() ;
	    			m_PoiListItem.put(m_PoiListType, i) ;
	    			break ;
	    		}
	    	}
    	}
    	return base ;
    }
    /**
     * A negative type reads the list of the current type; the result is null when no list of that
     * type is stored.
     */
    public ArrayList<PoiBase> getPoiBaseList( int type ){
    	if ( m_poiBaseList == null )
    		m_poiBaseList = new HashMap<Integer, ArrayList<PoiBase>>() ;
    	ArrayList<PoiBase> poiArray = null ;
    	if ( type >= 0 )
    		poiArray = m_poiBaseList.get(type) ;
    	else
    		poiArray = m_poiBaseList.get(m_PoiListType) ;    	
    	return poiArray ;
    }	
	/**
	 * Swaps the two POIs and copies their coordinates into the existing coordinate objects, so
	 * both objects must exist whenever both POIs are set. The set flags are not changed.
	 */
	public void ExchangePoints(){
		if(m_PoiBaseStart == null || m_PoiBaseEnd == null)
			return;

		PoiBase poTemp = m_PoiBaseEnd;
		m_PoiBaseEnd = m_PoiBaseStart;
		m_PoiBaseStart = poTemp;

		m_CoorStart.x = m_PoiBaseStart.x;	
		m_CoorStart.y = m_PoiBaseStart.y;

		m_CoorEnd.x = m_PoiBaseEnd.x;
		m_CoorEnd.y = m_PoiBaseEnd.y;
	}
	public int[] getPoiID(){
		return m_poiId;
	}
	public void SetShowRoute(boolean bIn){
		m_bShowRoute = bIn;
	}
	public void DeleteStartPoint(){
		m_CoorStart = null;
		m_PoiBaseStart = null;
	}
	public void DeleteEndPoint(){
		m_CoorEnd = null;
		m_PoiBaseEnd = null;
	}
	/**
	 * A null point means the map centre. The stored start is replaced when x or y
	 * differs. If neither coordinate changed, it is treated as the same point, and the route is
	 * hidden when an end point and a navi line exist.
	 */
	public void SetStartPoint( MapCoordinate point ){
		HelloMap m_Map = NaviManager.getInstance().getMap() ;
		if ( point == null ){
			point = new MapCoordinate() ;
			m_Map.MapGetCenter(point) ;
		}
		if ( m_CoorStart == null )
			m_CoorStart = new MapCoordinate() ;
		if( m_CoorStart.x != point.x || m_CoorStart.y != point.y ){

		    m_CoorStart.x = point.x;
			m_CoorStart.y = point.y;
			// Replaces any previous start POI with one built from the new coordinates, under a
			// fixed label.
			m_PoiBaseStart = new PoiBase("地图点选出发地",
						 null, null, m_CoorStart.x, m_CoorStart.y ) ;
			m_bSetStart = true;
		}else{
			if ( m_bSetEnd && NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviLine() != null )
				m_bShowRoute = false;
		}
	}
	/**
	 * The POI is stored before the comparison, so it replaces the old one even when the
	 * coordinates match. A null POI falls back to the map centre, and SetStartPoint then
	 * overwrites it with a generated POI when the centre differs from the stored start.
	 */
	public void SetStartPointbyPOI( PoiBase poi ){
		m_PoiBaseStart = poi ;
		if(poi == null)
			SetStartPoint( null );
		else{
			if ( m_CoorStart == null )
				m_CoorStart = new MapCoordinate() ;
			if( m_CoorStart.x != poi.x || m_CoorStart.y != poi.y ){

			    m_CoorStart.x = poi.x;
				m_CoorStart.y = poi.y;
				m_bSetStart = true;
			}else{
				if ( m_bSetEnd && NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviLine() != null )
					m_bShowRoute = false;
			}
		}
	}
	/**
	 * Unlike SetStartPointbyPOI, the POI is stored only when a coordinate differs.
	 */
	public void SetEndPointbyPOI( PoiBase poi ){
		if ( poi == null ){
			SetEndPoint( null ) ;
		}else{
			if ( m_CoorEnd == null )
				m_CoorEnd = new MapCoordinate() ;
			if( m_CoorEnd.x != poi.x || m_CoorEnd.y != poi.y ){
				m_CoorEnd.x = poi.x ;
				m_CoorEnd.y = poi.y ;
				m_PoiBaseEnd = poi ;
				m_bSetEnd = true ;
			}else{
				if ( m_bSetStart && NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviLine() != null )
					m_bShowRoute = false ;				
			}			
		}
	}
	/**
	 * Unlike SetStartPoint, the caller's coordinate object itself is stored rather than copied,
	 * and an unchanged point does nothing; there is no branch that hides the route.
	 */
	public void SetEndPoint( MapCoordinate point ){
		HelloMap m_Map = NaviManager.getInstance().getMap() ;		
		if ( point == null ){
			point = new MapCoordinate() ;
			m_Map.MapGetCenter(point) ;
		}
		if ( m_CoorEnd == null )
			m_CoorEnd = new MapCoordinate() ;
		if( m_CoorEnd.x != point.x || m_CoorEnd.y != point.y ){
			m_CoorEnd = point;
			if( m_PoiBaseEnd != null )
				m_PoiBaseEnd = null;
			m_PoiBaseEnd = new PoiBase("地图点选目的地"
								, null, null,  m_CoorEnd.x , m_CoorEnd.y );
			m_bSetEnd = true;
		}
	}
	public PoiBase GetEndPointPOI(){
		return m_PoiBaseEnd;
	}
	public PoiBase GetStartPointPOI(){
		return m_PoiBaseStart;
	}	
	public MapCoordinate GetStartPoint(){
		return m_CoorStart;
	}
	public MapCoordinate GetEndPoint(){
		return m_CoorEnd;
	}
	public MapCoordinate GetCurPos(){
		return m_CoorMyPos ;
	}
	public MapCoordinate GetCurPosNavi(){
		return m_CoorMyPosNavi ;
	}
	public void SetCurPosNavi( MapCoordinate coorPosNavi ){
		m_CoorMyPosNavi = coorPosNavi ;
	}
	/**
	 * Starts as an empty string and is only stored and returned here.
	 */
	private String 	m_sSetDestClassName = "";
	
	public String getSetDestClassName()
	{
		return m_sSetDestClassName;
	}

	public void setSetDestClassName(String mSetDestClassName)
	{
		this.m_sSetDestClassName = mSetDestClassName;
	}
	
	private TeamInfo  m_TeamInfo = null ;
	private ArrayList<Friend> m_teameelist = null ;
	/**
	 * Selected team member, clamped by SelectGnaviMember.
	 */
	private int m_nGnaviMemberIndex = 0 ;
	
	public void SetGnaviTeamInfo( TeamInfo info ){
		m_TeamInfo = info ;
	}
	public TeamInfo getGnaviTeamInfo(){
		return m_TeamInfo ;
	}
	public void SetGnaviMember( ArrayList<Friend> teameelist ){
		m_teameelist = teameelist ;
	}
	public ArrayList<Friend> GetGnaviMember(){
		return m_teameelist ;
	}
	public void SetGnaviMemberIndex(int index){
		m_nGnaviMemberIndex = index ;
	}
	public int GetGnaviMemberIndex(){
		return m_nGnaviMemberIndex ;
	}
	/**
	 * Acts only under status bit 0x10000. An out-of-range index is clamped and nothing else
	 * happens; only an in-range, non-null member moves the map.
	 */
	public void SelectGnaviMember( int index ){
		if ( ( MapStatus.GetMapStatus() & 0x10000 ) > 0 ){
			if ( m_teameelist == null || m_teameelist.size() == 0 ){
				m_nGnaviMemberIndex = 0 ;
				return ;
			}
			m_nGnaviMemberIndex = index ;
			
			if ( m_nGnaviMemberIndex < 0 ){
				m_nGnaviMemberIndex = 0 ;
			}else if ( m_nGnaviMemberIndex >= m_teameelist.size() ){
				m_nGnaviMemberIndex = m_teameelist.size() - 1 ;
			}else{
				if ( m_teameelist.get( m_nGnaviMemberIndex ) != null ){
				 Friend friend = m_teameelist.get( m_nGnaviMemberIndex ) ;
				 HelloMap map = NaviManager.getInstance().getMap() ;
					// The member is the current user when the names match. In that case tracing is
					// resumed and status bit 2 is added unless bit 0x10, 0x80 or 2 is already set.
					if ( NaviManager.getInstance().GetGrouperEngine().getMyName().equals( friend.getM_pName() ) ){
						int nStat = MapStatus.GetMapStatus() ;
						if ( !MapStatus.IsTrace() ){
							MapStatus.ResumeTrace();
						}
						if ((nStat & 0x10) == 0
								&& (nStat & 0x80 ) == 0
								&& (nStat & 2) == 0){
							MapStatus.AddMapStatus(2);
							
						}
						// Read again because AddMapStatus may have changed the status since the
						// first read.
						nStat = MapStatus.GetMapStatus() ;
						if ((nStat & 0x10) == 0
								&& (nStat & 0x80 ) == 0
								&& (nStat & 2) > 0){
							NaviManager.getInstance().getMapActivity().sendPanelMessage( 6 );
							MapCoordinate coor = NaviManager.getInstance().GetMapData().GetCurPos();
							// Without a GPS fix, a toast is shown and positioning is started
							// instead of recentring.
							if( coor != null ){
								map.MapSetCenter( coor.x, coor.y );
								map.postInvalidate();
							}else{
								Toast.makeText( NaviManager.getInstance().getMapActivity(), "提示:\n\t 尚未获取到用户当前位置，请稍候", Toast.LENGTH_SHORT).show();
								NaviManager.getInstance().getLocModule().StartPos( true );
							}							
						}
					}else {
						// Any other member is centred by longitude and latitude; unlike the branch
						// for the current user, no redraw is posted here.
						map.MapSetCenter( friend.getM_iLon() , friend.getM_iLat() ) ;
					}	
				}

			}

		}
	}
}
