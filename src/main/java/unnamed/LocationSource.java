package unnamed;

/**
 * Something that runs on its own once started, like the traffic broadcast requests
 * (TrafficService): start, stop.
 */
public interface LocationSource {
	public void start();

	public void stop();
}
