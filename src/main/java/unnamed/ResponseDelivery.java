package unnamed;

/**
 * Interface responsible for transferring request responses.
 */
public interface ResponseDelivery {
	/**
	 * Delivers a response for the given request.
	 */
	public void postResponse(Request2<?> request, Response2<?> response);

	/**
	 * Delivers a response for the given request. The provided
	 * Runnable will be executed after delivery.
	 */
	public void postResponseWithRunnable(Request2<?> request, Response2<?> response, Runnable runnable);

	/**
	 * Posts an error for the given request.
	 */
	public void postError(Request2<?> request, RequestError error);
}
