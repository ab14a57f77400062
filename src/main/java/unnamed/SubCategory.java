package unnamed;

import java.util.ArrayList;

/**
 * A PoiItem grouping RouteStep2 entries, with completeness and expanded state.
 */
public interface SubCategory extends PoiItem {
    ArrayList<RouteStep2> getSteps();
    void addStep(RouteStep2 step);
    boolean isComplete();
    void setExpanded(boolean expanded);
}
