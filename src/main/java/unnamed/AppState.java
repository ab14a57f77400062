/*
 * Holds process-wide state as public static fields that any class reads and overwrites directly,
 * with no accessors, locks or volatile, so a value written on one thread has no visibility
 * guarantee on another. Most references start null and must be null-checked before use.
 * routeConfig and userData are created when the class loads, lastQuery starts empty, and ready
 * starts true.
 */
package unnamed;

import com.evleria.base.WorkerThread;
import com.evleria.bus.BusRouteResult;
import com.evleria.pubobj.DetailRecord;
import com.evleria.pubobj.LocationInfo;
import com.evleria.pubobj.MapItemInfo;
import com.evleria.pubobj.PoiBase;
import com.evleria.pubobj.RouteInfo;
import com.evleria.pubobj.SearchParams;
import com.evleria.pubobj.TitledItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

//全局静态变量
public class AppState {
	public static WorkerThread locationManager=null;
    public static DetailRecord navigationState=null;
    public static PoiBase tempPoi=null;
    public static PoiBase lastPoi=null;
    /**
     * Starts as 110000 and mode as 0 until some caller assigns them.
     */
    public static int defaultCityCode=110000;
    public static int mode=0;
    public static PoiBase searchPoi=null;
    public static PoiBase viaPoi=null;
    public static PoiBase destPoi=null;
    /**
     * Created eagerly, unlike most fields here, so readers need no null check unless code sets it
     * to null.
     */
    public static UserInfo routeConfig=new UserInfo();
    public static File cacheFile = null;
	public static String lastQuery = "";
    public static PoiBase homePoi = null;
    public static PoiBase companyPoi = null;
    /** The place the car assistant (web page) last searched around. */
    public static PoiBase carSistantPoi = null;
    public static String cityName = null;
    public static String keyword = null;
    public static PoiBase startPoi = null;
    public static PoiBase endPoi = null;
    public static String currentSearch = null;
    public static int selectedIndex = -1;
    
    /**
     * Vector locks each single call, but a check-then-act over several calls still needs outside
     * locking.
     */
    public static Vector<LocationInfo> collectionList = null;
    public static Vector<RouteInfo> historyList = null;
    
    public static BusRouteResult eventBus = null;
    public static MapItemInfo mapState = null;
    public static ArrayList<TitledItem> routeList = null;
    
    public static Map<String, ArrayList<String>> poiCategories = null;
    public static AdResponse mapController = null;
    
    public static SearchParams userData = new SearchParams();
    /**
     * Starts at -1 until some caller assigns it.
     */
    public static long lastTime = -1;
    
    //默认为true
    public static boolean ready = true;
    
    public static  String userId = null;
    public static  String apiKey = null;
    public static  String cityId = null;
}
