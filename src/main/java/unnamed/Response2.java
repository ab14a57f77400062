package unnamed;

/**
 * Encapsulates a parsed response for delivery.
 *
 * @param <T> Parsed type of this response
 */
public class Response2<T> {

    /** Callback interface for delivering parsed responses. */
    public interface Listener<T> {
        /** Called when a response is received. */
        public void onResponse(T response);
    }

    /** Callback interface for delivering error responses. */
    public interface ErrorListener {
        /**
         * Called when an error has occurred.
         */
        public void onErrorResponse(RequestError error);
    }

    /** Returns a successful response containing the parsed result. */
    public static <T> Response2<T> success(T result, RequestCache.Entry cacheEntry) {
        return new Response2<T>(result, cacheEntry);
    }

    /**
     * Returns a failed response containing the given error.
     */
    public static <T> Response2<T> error(RequestError error) {
        return new Response2<T>(error);
    }

    /** Parsed response, or null in the case of error. */
    public final T result;

    /** Cache metadata for this response, or null in the case of error. */
    public final RequestCache.Entry cacheEntry;

    /** Detailed error information, or null on success. */
    public final RequestError error;

    public boolean intermediate = false;

    /**
     * Returns whether this response is considered successful.
     */
    public boolean isSuccess() {
        return error == null;
    }


    private Response2(T result, RequestCache.Entry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = null;
    }

    private Response2(RequestError error) {
        this.result = null;
        this.cacheEntry = null;
        this.error = error;
    }
}
