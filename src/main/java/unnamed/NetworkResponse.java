/*
 * Holds an immutable snapshot of an HTTP response: status code, raw body bytes, headers and a
 * not-modified flag. The fields are final, but the array and map are stored as given, so callers
 * can still change their contents.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

public class NetworkResponse {
    public final int statusCode;

    /**
     * Raw data from this response.
     */
    public final byte[] data;

    /**
     * Response headers.
     */
    public final Map<String, String> headers;

    public final boolean notModified;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers,
            boolean notModified) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
        this.notModified = notModified;
    }

    /**
     * Assumes status 200, not modified and an empty, unmodifiable header map.
     */
    public NetworkResponse(byte[] data) {
        this(200, data, Collections.<String, String>emptyMap(), false);
    }

    public NetworkResponse(byte[] data, Map<String, String> headers) {
        this(200, data, headers, false);
    }
}
