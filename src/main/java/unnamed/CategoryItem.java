/*
 * Adds a highlighted flag, set and read, to a PoiItem.
 */
package unnamed;

public interface CategoryItem extends PoiItem {
    void setHighlighted(boolean highlighted);
    boolean isHighlighted();
}
