package unnamed;

import java.util.Map;

/**
 * What a response says about caching it (HttpHeaderParser.parseCacheHeaders).
 */
public interface RequestCache {

	public static class Entry {
		public byte[] data;
		public String etag;
		public Map<String, String> responseHeaders;
	}
}
