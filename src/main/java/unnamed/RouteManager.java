/*
 * Caches route data per tab index in three maps keyed by currentIndex: the parsed RouteResult, the
 * built BusPlanList and its list adapter. loadRoute parses a stream, stores the raw result, then
 * builds the route and adapter and stores both under the same index, so setCurrentIndex must be
 * called first. startPoint and endPoint hold the points the caches were computed for.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;

import com.evleria.navi.pub.GemoPoint;
import com.evleria.widget.BusPlanAdapter;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class RouteManager {

    private RouteParser parser = null;

    private Map<Integer, RouteResult> routeDataMap =
            new HashMap<Integer, RouteResult>();

    private Map<Integer, BusPlanAdapter> viewMap = new HashMap<Integer, BusPlanAdapter>();

    private Map<Integer, BusPlanList> routeMap = new HashMap<Integer, BusPlanList>();

    /**
     * Holds only the most recently built route; per-index lookups go through routeMap.
     */
    private BusPlanList currentRoute = null;

    private RouteBuilder builder = null;

    private int currentIndex = 0;

    public GemoPoint startPoint = null;
    public GemoPoint endPoint = null;

    public RouteManager() {
        if (builder == null) {
            builder = new RouteBuilder();
        }
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }
    
    public int getTypeAt(int index) {
    	return (routeDataMap.get(index) == null) ? 1 : routeDataMap.get(index).reason;
    }

    public boolean parseRoute(InputStream input) {
        if (input != null) {
            if (parser == null) {
                parser = new RouteParser();
            }

            RouteResult routeResult = parser.parse(input);
            if (routeResult != null) {
                // Replaces any result already stored for the current index.
                routeDataMap.put(currentIndex, routeResult);
                return true;
            }
        }

        return false;
    }

    public Map<Integer, BusPlanAdapter> getViewMap() {
        return viewMap;
    }

    public Map<Integer, RouteResult> getRouteDataMap() {
        return routeDataMap;
    }

    public RouteResult getCurrentRouteData() {
        return routeDataMap == null ? null : routeDataMap.get(currentIndex);
    }

    private BusPlanList createView(RouteResult data, Activity activity,
                             Handler h) {
        if (currentRoute != null) {
            currentRoute = null;
        }

        if (builder == null) {
            builder = new RouteBuilder();
        }

        currentRoute = builder.buildRoute(data);

        BusPlanAdapter adapter = builder.buildView(currentRoute, activity, h);

        viewMap.put(currentIndex, adapter);

        return currentRoute;
    }

    public BusPlanList getCurrentRoute() {
        return routeMap == null ? null : routeMap.get(currentIndex);
    }

    public BusPlanList loadRoute(InputStream input, Activity activity, Handler h) {
        if (currentRoute != null) {
            currentRoute = null;
        }

        // If parsing fails, null is returned and the maps keep their entries. If building fails,
        // null is stored as the route and the adapter for this index.
        if (parseRoute(input)) {
            currentRoute = builder.buildRoute(routeDataMap.get(currentIndex));
            BusPlanAdapter adapter = builder.buildView(currentRoute, activity, h);
            viewMap.put(currentIndex, adapter);
            routeMap.put(currentIndex, currentRoute);
            return currentRoute;
        }

        return null;
    }

    public void clearAll() {
        // Empties all three caches; the points, currentIndex and currentRoute are left unchanged.
        if(routeDataMap != null) {
            routeDataMap.clear();
        }

        if(viewMap != null) {
            viewMap.clear();
        }

        if(routeMap != null) {
            routeMap.clear();
        }
    }
}
