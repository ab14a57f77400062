package unnamed;

/**
 * A PoiItem step that carries its own highlighted flag.
 */
public interface RouteStep2 extends PoiItem {
    void setHighlighted(boolean highlighted);
    boolean isHighlighted();
}
