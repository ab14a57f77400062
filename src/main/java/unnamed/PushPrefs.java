/*
 * Reads and writes push settings in shared preferences, using one store for the cached id list and
 * another for configuration. It also has two lookups that go to the system: a manifest meta-data
 * value and an operator code derived from the SIM. Every accessor opens its store in multi-process
 * mode on API levels above 10 and in private mode otherwise. Each write uses commit, which saves
 * synchronously. startPush and stopPush toggle the flag that isPushEnabled reads.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

/**
 * Static accessors over two preference files: "com.ixrilia.cache" holds stored ids, and
 * "com.ixrilia.config" holds settings and region.
 */
public class PushPrefs {
    /**
     * Returns the comma-separated list written by setIds, or an empty string if nothing was
     * stored.
     */
    public static String getId(Context context) {
        return context.getSharedPreferences("com.ixrilia.cache", Build.VERSION.SDK_INT > 10 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE).getString("id", "");
    }

    /**
     * Reads a string from the application's manifest meta-data. A failed package lookup, an absent
     * meta-data bundle, or a missing or non-string key all give an empty string. The value is
     * trimmed, and the text "null" maps to empty.
     */
    public static String getMetaData(Context context, String key) {
        ApplicationInfo appInfo;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appInfo = null;
        }
        if ((appInfo == null) || (appInfo.metaData == null))
            return "";
        return StringUtils2.trimOrEmpty(appInfo.metaData.getString(key));
    }

    /**
     * getHeartbeatTime reads this back and returns 0 when it was never set.
     */
    public static void setHeartbeatTime(Context context, int heartbeatTime) {
        SharedPreferences.Editor editor = context.getSharedPreferences("com.ixrilia.config", Build.VERSION.SDK_INT > 10 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE).edit();
        editor.putInt("heartbeatTime", heartbeatTime);
        editor.commit();
    }

    /**
     * Stores each Region field under its own key so getRegion can rebuild it; a null region throws
     * before anything is committed.
     */
    public static void setRegion(Context context, Region region) {
        SharedPreferences.Editor editor = context.getSharedPreferences("com.ixrilia.config", Build.VERSION.SDK_INT > 10 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE).edit();
        editor.putString("provinceName", region.getProvinceName());
        editor.putString("provinceCode", region.getProvinceCode());
        editor.putString("cityName", region.getCityName());
        editor.putString("cityCode", region.getCityCode());
        editor.putString("lat", region.getLat());
        editor.putString("lng", region.getLng());
        editor.putString("phoneNumber", region.getPhoneNumber());
        editor.putString("versionName", region.getVersionName());
        editor.putString("channelName", region.getChannelName());
        editor.putString("tag", region.getTag());
        editor.commit();
    }

    /**
     * Appends to the already stored list rather than replacing it; for example, a stored "5" plus
     * an item with id 7 becomes "5,7". Passing null clears the list. Elements are cast unchecked,
     * so a non-PushItem element throws ClassCastException before anything is saved.
     */
    public static void setIds(Context context, ArrayList items) {
        SharedPreferences prefs = context.getSharedPreferences("com.ixrilia.cache", Build.VERSION.SDK_INT > 10 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        String ids = getId(context);
        if (items == null) {
            ids = "";
        } else {
            // append each item's id to the stored comma-separated list
            for (PushItem item : (ArrayList<PushItem>) items) {
                // A non-empty stored value is appended to, an empty one is replaced. E.g. "" with
                // ids 12 and 34 gives "12,34".
                if (ids.length() > 0) {
                    ids = String.valueOf(ids) + "," + item.getId();
                    continue;
                }
                ids = item.getId();
            }
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("id", ids);
        editor.commit();
    }

    /**
     * Defaults to true, so push counts as enabled until stopPush has been called.
     */
    public static boolean isPushEnabled(Context context) {
        return context.getSharedPreferences("com.ixrilia.config", Build.VERSION.SDK_INT > 10 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE).getBoolean("pushStatus", true);
    }

    /**
     * Missing keys fall back to defaults: both codes to "100000", both names to a fixed nationwide
     * label, and every other field to an empty string.
     */
    public static Region getRegion(Context context) {
        Region region = new Region();
        SharedPreferences prefs = context.getSharedPreferences("com.ixrilia.config", Build.VERSION.SDK_INT > 10 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        region.setCityCode(prefs.getString("cityCode", "100000"));
        region.setCityName(prefs.getString("cityName", "全国"));
        region.setProvinceName(prefs.getString("provinceName", "全国"));
        region.setProvinceCode(prefs.getString("provinceCode", "100000"));
        region.setLat(prefs.getString("lat", ""));
        region.setLng(prefs.getString("lng", ""));
        region.setPhoneNumber(prefs.getString("phoneNumber", ""));
        region.setVersionName(prefs.getString("versionName", ""));
        region.setChannelName(prefs.getString("channelName", ""));
        region.setTag(prefs.getString("tag", ""));
        return region;
    }

    public static int getHeartbeatTime(Context context) {
        return context.getSharedPreferences("com.ixrilia.config", Build.VERSION.SDK_INT > 10 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE).getInt("heartbeatTime", 0);
    }

    /**
     * Sets the flag that isPushEnabled reads and returns true whatever commit reports.
     */
    public static boolean startPush(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("com.ixrilia.config", Build.VERSION.SDK_INT > 10 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE).edit();
        editor.putBoolean("pushStatus", true);
        editor.commit();
        return true;
    }

    /**
     * Starts from "4" and overrides it only on a match. A non-blank IMSI decides by prefix alone:
     * 46000 or 46002 gives "3", 46001 gives "2", 46003 gives "1", and any other prefix stays "4".
     * A blank IMSI falls back to the radio: a CDMA phone or an EVDO rev 0 or rev A network gives
     * "1". Otherwise a GSM phone gives "2" on HSDPA or UMTS and "3" on GPRS or EDGE. For example,
     * no IMSI on a GSM phone using EDGE returns "3".
     */
    public static String getOperatorType(Context context) {
        String operatorType = "4";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = telephonyManager.getSubscriberId();
        // isBlank treats null, whitespace, "null" and "NULL" alike, so any of them takes the
        // radio-based branch.
        if (!StringUtils2.isBlank(imsi)) {
            if ((imsi.startsWith("46000")) || (imsi.startsWith("46002"))) {
                operatorType = "3";
            } else if (imsi.startsWith("46001")) {
                operatorType = "2";
            } else if (imsi.startsWith("46003"))
                operatorType = "1";
        } else {
            // no IMSI: guess the operator from phone and network type
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA || telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_0 || telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_A)
                operatorType = "1";
            else if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM)
                if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSDPA || telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS)
                    operatorType = "2";
                else if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_GPRS || telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EDGE)
                    operatorType = "3";
        }

        return operatorType;
    }

    /**
     * Clears the flag, so isPushEnabled returns false until startPush sets it again; returns true
     * whatever commit reports.
     */
    public static boolean stopPush(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("com.ixrilia.config", Build.VERSION.SDK_INT > 10 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE).edit();
        editor.putBoolean("pushStatus", false);
        editor.commit();
        return true;
    }
}
