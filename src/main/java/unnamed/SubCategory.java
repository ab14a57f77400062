package unnamed;

import java.util.ArrayList;

/**
 * A PoiItem grouping CategoryItem entries, with completeness and expanded state.
 */
public interface SubCategory extends PoiItem {
    ArrayList<CategoryItem> getSteps();
    void addStep(CategoryItem step);
    boolean isComplete();
    void setExpanded(boolean expanded);
}
