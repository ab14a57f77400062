package unnamed;

import java.util.ArrayList;

/**
 * A PoiItem grouping CategoryItem entries, with completeness and expanded state.
 */
public interface SubCategory extends PoiItem {
    ArrayList<CategoryItem> getItems();
    void addItem(CategoryItem item);
    boolean isExpanded();
    void setExpanded(boolean expanded);
}
