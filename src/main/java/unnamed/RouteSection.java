package unnamed;

import java.util.Vector;

/**
 * One transfer plan as a list row (RouteBuilder): the line names joined by "-->", a description
 * (transfers, stops, walking), its walk and ride steps, and the numbers the description is made of.
 */
public class RouteSection {
	public String names = "";
	public String description = "";
	public String distance = "";
	public int transferCount = 0;
	public int stopCount = 0;
	public Vector<RouteStep> steps = new Vector<RouteStep>();

	public void addStep(RouteStep step) {
		steps.add(step);
	}
}
