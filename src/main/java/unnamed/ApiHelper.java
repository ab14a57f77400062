/*
 * Static entry points that attach the device id from DeviceUtil to each command and hand it to the
 * shared ApiClient instance, either returning the reply directly or passing a callback for the
 * asynchronous result.
 */
package unnamed;

import android.content.Context;

public class ApiHelper {
    public ApiHelper() {
    }

    public static String getDeviceId(Context context) {
        return DeviceUtil.getDeviceId(context);
    }

    public static String query(String command, String data, Context context)  {
        return ApiClient.getInstance(context).query(command, data, getDeviceId(context));
    }

    public static void queryAsync(String command, String data, Context context, ResultCallback callback) {
        ApiClient client = ApiClient.getInstance(context);
        String deviceId = getDeviceId(context);
        client.queryAsync(command, data, deviceId, callback);
    }
}
