/*
 * Defines a request error with no behavior of its own; its constructors only pass a response or
 * cause to the parent.
 */
package unnamed;

public class ResponseException extends RequestError {
    public ResponseException() {
    }

    public ResponseException(NetworkResponse response) {
        super(response);
    }

    public ResponseException(Throwable reason) {
        super(reason);
    }

}
