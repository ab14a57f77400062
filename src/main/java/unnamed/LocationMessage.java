package unnamed;

import java.io.Serializable;

/**
 * A place or a route sent in a chat message: start, end and via points as x,y strings with their
 * names, the route type ("0" driving, "1" bus) and a text describing the route. A single place is
 * sent in the start fields (see ChatHelper.parseRouteInfo).
 */
public class LocationMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	public String startX;
	public String startY;
	public String startName;
	public String endX;
	public String endY;
	public String endName;
	public String viaX;
	public String viaY;
	public String viaName;
	public String routeType;
	public String routeDesc;
}
