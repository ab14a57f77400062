/*
 * Defines a request error for network failures whose getErrorMessage always returns one fixed
 * text.
 */
package unnamed;

public class NetworkException extends RequestError {
    public NetworkException() {
    }

    public NetworkException(Throwable reason) {
        super(reason);
    }

    public NetworkException(NetworkResponse response) {
        super(response);
    }

    @Override
    public String getErrorMessage() {
        return "网络异常";
    }
}
