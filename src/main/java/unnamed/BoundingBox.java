/*
 * Holds an integer rectangle of longitude and latitude edges and tests overlap inclusively, so
 * boxes that only share an edge count as intersecting and a null box never does.
 */
package unnamed;

public final class BoundingBox {

  public int startLon;

  public int startLat;

  public int endLon;

  public int endLat;

  /**
   * Starts inverted, with start edges at the largest int and end edges at the smallest, so callers
   * must set all four edges before testing overlap.
   */
  public BoundingBox() {
    startLon = Integer.MAX_VALUE;
    startLat = Integer.MAX_VALUE;
    endLon = Integer.MIN_VALUE;
    endLat = Integer.MIN_VALUE;
  }

  public boolean intersects(BoundingBox other) {
    if (other == null) {
      return false;
    }
    return ((startLat <= other.endLat) &&
            (startLon <= other.endLon) &&
            (endLat >= other.startLat) &&
            (endLon >= other.startLon));
  }

  @Override
  public String toString() {
    return "m_iStartLon=" + startLon + " m_iStartLat=" + startLat + " m_iEndLon=" + endLon + " m_iEndLat=" + endLat;
  }
}
