package unnamed;

import java.util.ArrayList;

/**
 * A PoiItem holding a list of SubCategory plus a city name.
 */
public interface Category extends PoiItem {
    Category copy();
    void select(String code);
    String getSelectedName();
    void addSubCategory(SubCategory subCategory);
    ArrayList<SubCategory> getSubCategories();
    int getCount();
}
