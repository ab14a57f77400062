package unnamed;

import java.util.ArrayList;

/**
 * A PoiItem holding a list of SubCategory plus a city name.
 */
public interface Category extends PoiItem {
    Category copy();
    void setCityName(String cityName);
    String getCityName();
    void addSegment(SubCategory segment);
    ArrayList<SubCategory> getSegments();
    int getCount();
}
