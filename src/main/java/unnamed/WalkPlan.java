package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A walking direction with the road stretches, kept in document order, that make it up.
 */
public class WalkPlan {
	public String dir = "";
	public List<RouteInfo> infos = null;
	
	public void addInfo(RouteInfo info){
		if( infos == null )
			infos = new ArrayList<RouteInfo>();
		infos.add(info);
	}
}
