/*
 * Builds a one-line device summary: model, device id, display build, then a network-type value and
 * an availability digit. getInstance keeps one shared object and overwrites the static context on
 * each call, while the TelephonyManager is fetched once and then cached. The two network helpers
 * query ConnectivityManager independently, so their answers can differ.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 基本设备信息
 */
public class DeviceSummary {

    private static DeviceSummary instance = null;
    private static Context context = null;
    private TelephonyManager telephonyManager = null;

    public static DeviceSummary getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceSummary();
        }
        DeviceSummary.context = context;

        return instance;
    }

    /**
     * 设备基本信息
     *
     * @return 设备基本信息String
     */
    public String getDeviceInfo() {
        // Fetched only the first time a non-null context is present; a later context change does
        // not replace the cached manager.
        if (context != null && telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }

        StringBuilder sb = new StringBuilder();
        sb.append(Build.MODEL).append(",");

        if (telephonyManager != null) {
            // Without a TelephonyManager the device id and its comma are left out, so the string
            // has one field fewer.
            sb.append(telephonyManager.getDeviceId()).append(",");
        }

        sb.append(Build.DISPLAY).append(",");

        // The type and the availability digit are appended with no separator, e.g. wifi connected
        // and available gives "1" then "1" as "...,11", while no network gives "-10".
        sb.append(getNetworkType());       // 网络类型
        sb.append(isNetworkAvailable() ? 1 : 0);

        return sb.toString();
    }

    /**
     * 网络类型
     *
     * @return -1:网络不可用;1:wifi;0:移动网络
     */
    private int getNetworkType() {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm != null) {
                NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                // Wifi is tested first, so when both wifi and mobile are connected the result is
                // 1.
                if (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)
                    return 1;       // wifi
                else if (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED)
                    return 0;       // 移动网络
            }
        }
        return -1;
    }

    /**
     * @return 当前网络是否可用
     */
    private boolean isNetworkAvailable() {
        if (context == null) return false;

        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity == null) return false;

        // Availability comes from the active network, not from the per-type states used by
        // getNetworkType.
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        if (networkInfo != null) return networkInfo.isAvailable();

        return false;
    }

}
