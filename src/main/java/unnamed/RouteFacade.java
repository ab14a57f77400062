/*
 * Sits in front of a RouteManager for the route screens. It holds result-code, error and mode
 * constants, maps codes to messages and modes, and signs request parameters with RouteSigner.
 * Loading and lookup calls are passed on to the manager. checkPoints decides whether cached
 * results still fit the given start and end, clearing them when the points change. hasRouteData
 * sets the manager's current index before it looks anything up, so later loadRoute,
 * getCurrentRoute and getRouteNames calls act on that index.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;

import com.evleria.navi.pub.GemoPoint;
import com.evleria.widget.BusPlanAdapter;

import java.io.InputStream;

public class RouteFacade {
    public final static String APP_TAG = "YOUR_APP_ID";

    public final static String SIGN_KEY = "YOUR_SIGN_KEY";

    /**
     * Result codes, looked up by getResultMessage and getRouteMode; CODE_UNKNOWN maps to no
     * message.
     */
    public final static int CODE_OK = 0;

    public final static int CODE_NO_TRANSFER = 1;

    public final static int CODE_WALK_SHORT = 2;

    public final static int CODE_WALK_LONG = 3;

    public final static int CODE_START_WALK_LONG = 4;

    public final static int CODE_END_WALK_LONG = 5;

    public final static int CODE_UNKNOWN = 7;

    public final static String MSG_OK = "计算结果正常";

    public final static String MSG_NO_TRANSFER = "无换乘结果";

    public final static String MSG_WALK_SHORT = "起点终点步行距离过短,步行可到达";

    public final static String MSG_WALK_LONG = "起点终点步行距离过长";

    public final static String MSG_START_WALK_LONG = "起点步行距离过长";

    public final static String MSG_END_WALK_LONG = "终点步行距离过长";

    public final static int ERROR_NONE = 0;

    public final static int ERROR_ROUTE_FAILED = 1;

    public final static int ERROR_NETWORK = 2;

    public final static int ERROR_TIMEOUT = 3;

    public final static int ERROR_PARAM = 4;
    
    public final static int ERROR_UNKNOWN = 5;

    public final static int MODE_BUS = 0;

    public final static int MODE_SUBWAY = 1;

    public final static int MODE_WALK = 2;

    public final static int MODE_TAXI = 3;

    public final static int MODE_MIXED = 4;

    private RouteManager routeManager = null;

    private RouteSigner signer = null;

    public RouteFacade() {
        if (routeManager == null) {
            routeManager = new RouteManager();
        }

        if (signer == null) {
            signer = new RouteSigner();
        }
    }

    /**
     * Joins the four parameters in order, puts APP_TAG in front and signs with SIGN_KEY, e.g.
     * ("a","b","c","d") signs APP_TAG + "abcd"; a null parameter becomes the text "null" through
     * string joining.
     */
    public String buildSign(String params1, String params2,
                            String params3, String params4) {
        String params = params1 + params2 + params3 + params4;
        String res = signer.sign(SIGN_KEY, APP_TAG + params);
        return res;
    }

    public RouteManager getRouteManager() {
        return routeManager;
    }
    
    public int getRouteType(int index) {
    	// Returns the parsed result's reason for that index, or 1 (CODE_NO_TRANSFER) when nothing
    	// is stored.
    	return routeManager.getTypeAt(index);
    }

    public String getResultMessage(int code) {
        // Stays null for CODE_UNKNOWN and for any code without a case.
        String ret = null;
        switch (code) {
            case CODE_OK:
                ret = MSG_OK;
                break;
            case CODE_NO_TRANSFER:
                ret = MSG_NO_TRANSFER;
                break;
            case CODE_WALK_SHORT:
                ret = MSG_WALK_SHORT;
                break;
            case CODE_WALK_LONG:
                ret = MSG_WALK_LONG;
                break;
            case CODE_START_WALK_LONG:
                ret = MSG_START_WALK_LONG;
                break;
            case CODE_END_WALK_LONG:
                ret = MSG_END_WALK_LONG;
                break;
            case CODE_UNKNOWN:
            default:
                break;
        }

        return ret;
    }

    public BusPlanList getCurrentRoute() {
        return routeManager.getCurrentRoute();
    }

    public BusPlanList loadRoute(InputStream input, Activity activity, Handler h) {
        return routeManager.loadRoute(input, activity, h);
    }

    /**
     * The index picks a section within the route for the manager's current index, not a tab; null
     * comes back when either the route or the section is missing.
     */
    public String getRouteNames(int index) {
        BusPlanList route = getCurrentRoute();
        if (route != null) {
            RouteSection step = route.getStep(index);
            if (step != null) {
                return step.names;
            }
        }

        return null;
    }

    public String getRouteDescription(int index) {
        BusPlanList route = getCurrentRoute();
        if (route != null) {
            RouteSection step = route.getStep(index);
            if (step != null) {
                return step.description;
            }
        }

        return null;
    }

    public BusPlanAdapter getRouteView(int index) {
        // Adapters are stored under the index that was current when loadRoute ran.
        return routeManager.getViewMap() == null ?
                null :
                routeManager.getViewMap().get(index);
    }

    /**
     * Returns true when cached results can be reused. Null input gives true, the first call stores
     * copies and gives false, and changed points clear the caches, store the new points and give
     * false. Because isSamePoint rejects points with a zero x or y, such points reset the caches
     * every time.
     */
    public boolean checkPoints(GemoPoint start, GemoPoint end) {
        if (start == null || end == null) {
            return true;
        }

        if (routeManager == null) {
            routeManager = new RouteManager();
        }

        boolean ret = true;
        if (routeManager.startPoint == null || routeManager.endPoint == null) {
            routeManager.startPoint = new GemoPoint(start);
            routeManager.endPoint = new GemoPoint(end);
            ret = false;
        } else if (!PointUtils.isSamePoint(start, routeManager.startPoint) ||
                !PointUtils.isSamePoint(end, routeManager.endPoint)) {
            routeManager.clearAll();
            routeManager.startPoint = new GemoPoint(start);
            routeManager.endPoint = new GemoPoint(end);
            ret = false;
        }

        return ret;
    }

    public boolean hasRouteData(int index) {
        if (routeManager == null) {
            routeManager = new RouteManager();
        }

        // Also changes the manager's current index, which later loads and lookups use.
        routeManager.setCurrentIndex(index);

        return (routeManager.getRouteDataMap() != null &&
                routeManager.getRouteDataMap().get(index) != null);
    }

    public int getRouteMode(int type) {
        int mode = MODE_WALK;
        switch (type) {
            case CODE_OK:
            case CODE_WALK_SHORT:
                mode = MODE_WALK;
                break;
            case CODE_NO_TRANSFER:
                // A code with no mode constant is returned for CODE_NO_TRANSFER; every other
                // listed code gives MODE_WALK, and unlisted codes give MODE_BUS.
                mode = 5;
                break;
            case CODE_WALK_LONG:
            case CODE_START_WALK_LONG:
            case CODE_END_WALK_LONG:
                mode = MODE_WALK;
                break;
            default:
                mode = MODE_BUS;
                break;
        }

        return mode;
    }

    public void clearRoute() {
        // Clears the cached results and views; the stored start and end points are kept.
        if(routeManager != null) {
            routeManager.clearAll();
        }
    }
}
