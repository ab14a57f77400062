/*
 * Holds fixed Chinese labels for a home trip and a work trip.
 */
package unnamed;

public class DestLabels {
	public static final String HOME_TRIP = "回家";
	public static final String WORK_TRIP = "上班";
}
