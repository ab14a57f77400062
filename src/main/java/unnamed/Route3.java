package unnamed;

import java.util.ArrayList;

/**
 * A PoiItem holding a list of RouteSegment2 plus a city name.
 */
public interface Route3 extends PoiItem {
    Route3 copy();
    void setCityName(String cityName);
    String getCityName();
    void addSegment(RouteSegment2 segment);
    ArrayList<RouteSegment2> getSegments();
    int getCount();
}
