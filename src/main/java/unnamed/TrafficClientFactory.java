/*
 * Lazily creates one shared TrafficClient; synchronized so concurrent first calls get the same
 * instance.
 */
package unnamed;

/**
 * 路况服务客户端的唯一实例。
 */
public class TrafficClientFactory {
	private static TrafficClient instance;

	public static synchronized TrafficClient getInstance() {
		if (instance == null) {
			instance = new TrafficClient();
		}
		return instance;
	}
}
