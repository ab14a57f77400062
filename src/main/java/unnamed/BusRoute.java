package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * One transfer plan of a bus route answer (RouteParser): its cost and time, the walking lengths,
 * the walk at the end, whether it runs at night, and its ride segments in order.
 */
public class BusRoute {
	public String expense = "";
	public String expenseTime = "";
	public String allFootLength = "";
	public String footEndLength = "";
	public String footEndTime = "";
	public String endWalkCoord = "";
	public int night = 0;
	public WalkPlan endWalk = null;
	public List<RouteSegment> segments = null;

	public void addSegment(RouteSegment segment) {
		if (segments == null) {
			segments = new ArrayList<RouteSegment>();
		}
		segments.add(segment);
	}
}
