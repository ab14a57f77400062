package unnamed;

/**
 * An HTTP stack abstraction.
 */
public interface HttpStack {
    /**
     * Performs the given request.
     *
     * @param request the request to perform
     * @return the HTTP response
     */
    NetworkResponse performRequest(Request2<?> request) throws RequestError;
}
