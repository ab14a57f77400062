/*
 * Exception for failed requests that may carry the NetworkResponse behind the failure.
 * getErrorMessage returns fixed user-facing text, which subclasses replace with their own.
 */
package unnamed;

/**
 * Base class for all network exceptions.
 */
public class RequestError extends Exception {
	public final NetworkResponse networkResponse;

    public RequestError() {
        super();
        networkResponse = null;
    }

    public RequestError(String exceptionMessage) {
        super(exceptionMessage);
        networkResponse = null;
    }

    public RequestError(String exceptionMessage, Throwable reason) {
        super(exceptionMessage, reason);
        networkResponse = null;
    }

    public RequestError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }

	/**
	 * The only constructor that keeps a response, and it sets no message or cause.
	 */
	public RequestError(NetworkResponse response) {
		networkResponse = response;
	}
	
	public String getErrorMessage()
	{
		return "网络异常";
	}
	
}
