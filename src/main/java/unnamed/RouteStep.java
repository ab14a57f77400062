/*
 * Holds one walking or riding leg of a bus route, filled in by RouteBuilder.
 */
package unnamed;

import com.evleria.navi.pub.GemoPoint;

public class RouteStep {
    /**
     * Set to 0 for walking, or to 3 or 4 for a ride depending on the bus type.
     */
    public int stepType = 0;

    public GemoPoint[] stepPoints = null;

    public String instruction = "";

    public String description = "";

    public GemoPoint[] pathPoints = null;

    public int distance = 0;

    public GemoPoint startPoint = null;

    public GemoPoint endPoint = null;

    public int sequence = 0;
}
