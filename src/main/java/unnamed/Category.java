package unnamed;

import java.util.ArrayList;

/**
 * A PoiItem holding a list of RouteSegment2 plus a city name.
 */
public interface Category extends PoiItem {
    Category copy();
    void setCityName(String cityName);
    String getCityName();
    void addSegment(RouteSegment2 segment);
    ArrayList<RouteSegment2> getSegments();
    int getCount();
}
