/*
 * Callback passed to ApiHelper.queryAsync, reporting a numeric code and a message.
 */
package unnamed;

public interface ResultCallback{
    void onResult(int code, String message);
}
