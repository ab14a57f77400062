/*
 * Defines a NetworkException subtype that adds nothing and reports the same fixed text.
 */
package unnamed;

public class NetworkIoException extends NetworkException {
    public NetworkIoException() {
    }

    public NetworkIoException(final Throwable reason) {
        super(reason);
    }
}
