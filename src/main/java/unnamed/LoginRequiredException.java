/*
 * Defines an error for requests that need the user to log in, which can carry an Intent to act on.
 * When an intent is set, getMessage returns a fixed sentence; otherwise it falls back to the
 * parent's message.
 */
package unnamed;

import android.content.Intent;

public class LoginRequiredException extends RequestError {
    private Intent intent;

    public LoginRequiredException() {
    }

    public LoginRequiredException(final Intent intent) {
        this.intent = intent;
    }

    public LoginRequiredException(NetworkResponse response) {
        super(response);
    }

    public LoginRequiredException(String message) {
        super(message);
    }

    public LoginRequiredException(String message, Exception reason) {
        super(message, reason);
    }

    public Intent getIntent() {
        return intent;
    }

    @Override
    public String getMessage() {
        // Only the Intent constructor sets intent, so the other constructors always keep the
        // parent's message.
        if (intent != null) {
            return "User needs to (re)enter credentials.";
        }
        return super.getMessage();
    }
}
