/*
 * Collects device facts as printable text, taken from Build, DisplayMetrics, TelephonyManager and
 * ActivityManager, or from system binaries run through the inner CommandRunner. It also resolves
 * the SIM IMSI by trying reflective, vendor-specific paths chosen by SDK level and model. The
 * result goes into the shared static HttpHelper.imsi, and per-slot values are kept in static
 * fields across calls. queryMdn reads HttpHelper.imsi, so getImsi or resolveImsi has to run before
 * it; otherwise it returns an empty string.
 */
package com.evleria.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Window;

import com.evleria.NaviManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfo2 implements Serializable {
    private static final long serialVersionUID = -7196558889179342081L;
	/**
	 * Service names passed to Context.getSystemService as single-SIM fallbacks in resolveImsi.
	 */
	private static final String phoneService = "phone";
    private static final String phoneService2 = "phone2";
    /**
     * Per-slot IMSIs from the last lookup. On Lollipop and later they are refreshed only while
     * HttpHelper.imsi is empty, so otherwise resolveImsi reuses the previous values.
     */
    private static String imsiSlot0 = null;
    private static String imsiSlot1 = null;

    /**
	 * 手机型号
	 */
    public static String getModel() {
        return android.os.Build.MODEL;
    }

    /**
	 * 打印系统信息。
	 */
    public static String getBuildInfo() {

        String line = "\n";
        StringBuffer sb = new StringBuffer();
        // Every Build field is wrapped in blank lines. The VERSION_CODES entries at the end are
        // fixed text, not values read from the platform.
        sb.append(line + " android.os.Build.BOARD：" +
                android.os.Build.BOARD + line)
                .append(line + " android.os.Build.BRAND：" + android.os.Build.BRAND
                        + line)
                .append(line + " android.os.Build.CPU_ABI：" + android.os.Build.CPU_ABI
                        + line)
                .append(line + " android.os.Build.DEVICE：" + android.os.Build.DEVICE
                        + line)
                .append(line + " android.os.Build.DISPLAY：" + android.os.Build.DISPLAY
                        + line)
                .append(line + " android.os.Build.FINGERPRINT："
                        + android.os.Build.FINGERPRINT + line)
                .append(line + " android.os.Build.HOST：" + android.os.Build.HOST + line)
                .append(line + " android.os.Build.ID：" + android.os.Build.ID + line)
                .append(line + " android.os.Build.MANUFACTURER："
                        + android.os.Build.MANUFACTURER + line)
                .append(line + " android.os.Build.MODEL：" + android.os.Build.MODEL
                        + line)
                .append(line + " android.os.Build.PRODUCT：" + android.os.Build.PRODUCT
                        + line)
                .append(line + " android.os.Build.TAGS：" + android.os.Build.TAGS + line)
                .append(line + " android.os.Build.TIME：" + android.os.Build.TIME + line)
                .append(line + " android.os.Build.TYPE：" + android.os.Build.TYPE + line)
                .append(line + " android.os.Build.USER：" + android.os.Build.USER + line)
                .append(line + " android.os.Build.VERSION.CODENAME："
                        + android.os.Build.VERSION.CODENAME + line)
                .append(line + " android.os.Build.VERSION.INCREMENTAL："
                        + android.os.Build.VERSION.INCREMENTAL + line)
                .append(line + " android.os.Build.VERSION.RELEASE："
                        + android.os.Build.VERSION.RELEASE + line)
                .append(line + " android.os.Build.VERSION.SDK："
                        + android.os.Build.VERSION.SDK + line)
                .append(line + " android.os.Build.VERSION.SDK_INT："
                        + android.os.Build.VERSION.SDK_INT + line).append(

                        line)
                .append(" android.os.Build.VERSION_CODES.BASE：1" + line)
                .append(line)
                .append(" android.os.Build.VERSION_CODES.BASE_1_1：2" + line)
                .append(line)
                .append(" android.os.Build.VERSION_CODES.CUPCAKE：3" + line)
                .append(line)
                .append(" android.os.Build.VERSION_CODES.CUR_DEVELOPMENT：10000"
                        + line).append(line)
                .append(" android.os.Build.VERSION_CODES.DONUT：4" + line);

        return sb.toString();
    }

    /**
     * SDK版本 SDK Version
     */
    public static String getSdkVersion() {
        return android.os.Build.VERSION.SDK;
    }

    /**
     * 屏幕信息
     * 
     * @param activity
     * @return
     */
    public static String getScreenInfo(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // Fills dm from the activity's default display, so the activity must already have a window
        // manager.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        StringBuffer sb = new StringBuffer();
        sb.append("屏幕分辨率：" + dm.widthPixels + "x" + dm.heightPixels + "\n").append(
                "显示密度：density " + dm.density + "\n").append(
                "X DPI : " + dm.xdpi + "pixels per inch\n").append(
                "Y DPI : " + dm.ydpi + "pixels per inch\n");

        return sb.toString();
    }

    /**
	 * 获得电话信息 Telephony Services
	 */
    public static String getTelephonyInfo(Context context) {

        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        StringBuilder sb = new StringBuilder();

        sb.append("\nDeviceId(IMEI) = " + manager.getDeviceId());
        sb.append("\nDeviceSoftwareVersion = "
                + manager.getDeviceSoftwareVersion());
        sb.append("\nLine1Number = " + manager.getLine1Number());
        sb.append("\nNetworkCountryIso = " + manager.getNetworkCountryIso());
        sb.append("\nNetworkOperator = " + manager.getNetworkOperator());
        sb.append("\nNetworkOperatorName = "
                + manager.getNetworkOperatorName());
        sb.append("\nNetworkType = " + manager.getNetworkType());
        sb.append("\nPhoneType = " + manager.getPhoneType());
        sb.append("\nSimCountryIso = " + manager.getSimCountryIso());
        sb.append("\nSimOperator = " + manager.getSimOperator());
        sb.append("\nSimOperatorName = " + manager.getSimOperatorName());
        sb.append("\nSimSerialNumber = " + manager.getSimSerialNumber());
        sb.append("\nSimState = " + manager.getSimState());
        sb.append("\nSubscriberId(IMSI) = " + manager.getSubscriberId());
        sb.append("\nVoiceMailNumber = " + manager.getVoiceMailNumber());

         return sb.toString();
    }

    /**
     * An inner, non-static class, so callers first create a DeviceInfo2 instance and then use
     * instance.new CommandRunner().
     */
    private class CommandRunner { // 如果一个方法被synchronized修饰了，那么在某个时间
		// 点，某个对象上只能有一个线程在执行它或者对某个类来说，只能有一个线程来执行该类的静态
		// synchronized方法。

		public synchronized String runCommand(String[] cmd, String workdirectory)
				throws IOException {
			// Returns "" when workdirectory is null, because the process is started only inside
			// that branch. If an exception occurs mid-read, it returns whatever output was read
			// before the failure.
			String result = "";
			try { // ProcessBuilder是final类，且在构造函数中传入cmds
				ProcessBuilder builder = new ProcessBuilder(cmd);
				InputStream in = null;
				// 设置一个路经
				if (workdirectory != null) {
					builder.directory(new File(workdirectory)); // 将标准输入流和错误输入流合并，通过标准输入流程读取信息
					// Stderr is merged into stdout so that a single stream captures error text as
					// well.
					builder.redirectErrorStream(true); // start() 采用(参数的顺序,参数的内容)构造进程
					Process process = builder.start(); in = process.getInputStream();
					// Reads in 1024-byte chunks and decodes each chunk on its own with the default
					// charset.
					byte[] re = new byte[1024]; int n; while ((n = in.read(re)) != -1) {
						result = result + new String(re, 0, n);
					}
				}

				// The stream is closed only on the normal path, since the catch block does not
				// close it.
				if (in != null) {in.close();} } catch (Exception ex) {
					ex.printStackTrace();
				}
			return result;

		}
	}

    /**
     * 获得CPU信息
     */
    public static String getCpuInfo() {
        String str = null;
        DeviceInfo2 Ct = new DeviceInfo2();
        try {
            String[] CMD = { "/system/bin/cat", "/proc/cpuinfo", "top -n 1" };
            // Runs with /system/bin/ as the working directory. The result is null only if
            // runCommand throws IOException; its own failures yield "".
            str = Ct.new CommandRunner().runCommand(CMD, "/system/bin/");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return str;
    }

    public static String getTopOutput() {
        StringBuilder output = new StringBuilder();
        try {
            // Reads only standard output of a single top iteration. On IOException, it returns the
            // text collected so far.
            Process process = Runtime.getRuntime().exec("top -n 1");
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                output.append(new String(buffer, 0, n));
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return output.toString();
    }

    /**
     * 获得总内存信息，以及可用内存信息
     */
    public static String getMemoryInfo(Context context) {
        // This instance exists only to create the inner CommandRunner.
        DeviceInfo2 t = new DeviceInfo2();
        StringBuffer sb = new StringBuffer();
        // 内存信息 Memory
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(outInfo);
        // availMem is in bytes, so >>10 gives KB and >>20 gives MB. For example, 2147483648 bytes
        // gives 2097152k and 2048M.
        sb.append("\nTotal Available Memory :").append(
                outInfo.availMem >> 10).append("k");
        sb.append("\nTotal Available Memory :").append(
                outInfo.availMem >> 20).append("M");
        sb.append("\nIn low memory situation:")
                .append(outInfo.lowMemory);

        String str = null;
        try {
            String[] cmd = { "/system/bin/cat", "/proc/meminfo" };
            str = t.new CommandRunner().runCommand(cmd, "/system/bin/");
        } catch (IOException ex) {
        }
        // If the meminfo command fails, str stays null and the string "null" is appended.
        return sb.toString() + "\n" + str;

    }

    /**
     * 获取磁盘信息
     */
    public static String getDiskUsage() {
        String str = null;
        DeviceInfo2 t = new DeviceInfo2();
        try {
            String[] cmd = { "/system/bin/df" };
            str = t.new CommandRunner().runCommand(cmd, "/system/bin/");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return str;
    }

    public static String getNetConfig() {
        String str = null;
        DeviceInfo2 t = new DeviceInfo2();
        try {
            String[] cmd = { "/system/bin/netcfg" };
            str = t.new CommandRunner().runCommand(cmd, "/system/bin/");
        } catch (IOException ex) {
        }
        return str;
    }

    public static String getKernelVersion() {
        String str = null;
        DeviceInfo2 t = new DeviceInfo2();
        try {
            String[] cmd = { "/system/bin/cat", "/proc/version" };
            str = t.new CommandRunner().runCommand(cmd, "system/bin/");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return str;
    }

    /**
	 * 获得系统状态栏的高度
	 */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            // Reads the platform's internal status_bar_height resource id reflectively. Any
            // failure leaves the result at 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            // The field holds a resource id, which is converted to a pixel size for the current
            // display.
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return statusBarHeight;
    }

    /**
     * 获取标题栏高度：内容区域顶部与状态栏高度之差的绝对值
     * 
     * @param activity
     * @return
     */
    public static int getTitleBarHeight(Activity activity) {
        int statusBarHeight = getStatusBarHeight(activity);
        Window window = activity.getWindow();
        int contentTop = window.findViewById(Window.ID_ANDROID_CONTENT)
                .getTop();

        // For example, content top 123 and status bar 75 give 48. The absolute value keeps the
        // result non-negative.
        return Math.abs(contentTop - statusBarHeight);
    }

    /**
     * 获取手机imsi
     * 
     * @param context
     * @return
     */
    public static String getImsi(Context context) {
        // resolveImsi stores its result in HttpHelper.imsi before syncNaviConfig runs, so the sync
        // sees the new value.
        resolveImsi(context);
        NaviManager naviManager = NaviManager.getInstance();
        naviManager.syncNaviConfig();
        return HttpHelper.imsi;
    }

    /**
     * 通过反射获取Android多卡信息
     * 
     * @param methodName
     *            方法名 不同手机号的命名不同 如果调用失败 则返回null
     * @param slotID
     *            0或1 卡槽ID
     * @return
     */
    public static String callSubscriptionManager(String methodName, int slotID) {
        String imsi;
        try {
            Class<?> c = Class.forName("android.telephony.SubscriptionManager");
            // Looks up a public method taking a long. The int slot is widened during invoke, and
            // it is invoked as a static method. The listed reflection failures return null; a
            // non-String result throws ClassCastException to the caller.
            Method m = c.getMethod(methodName, new Class[] { long.class });
            m.setAccessible(true);

            Object result = m.invoke(c, slotID);
            imsi = (String) (result);
            return imsi;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String callSamsungMultiSim(int slotID, String actionName) {
        String IMSI = null;
        try {
            Class<?> c = Class.forName("com.samsung.android.telephony.MultiSimManager");
            // Same approach through the Samsung multi-SIM class with an int parameter. Every
            // exception yields null.
            Method m = c.getMethod(actionName, new Class[] { int.class });
            m.setAccessible(true);

            IMSI = (String) (m.invoke(c, slotID));
        } catch (Exception e) {
        }

        return IMSI;
    }

    private static final String phoneModelPattern = "(?i)^[sm-|sch].*$";

    /**
     * 按机型读取两个卡槽的imsi，并优先选择以指定号段开头的那张卡
     * 
     * @param context
     * @return
     */
    public static String resolveImsi(Context context) {
        // Fills imsiSlot0 and imsiSlot1 through one strategy. From Lollipop on, this happens only
        // if HttpHelper.imsi is still empty. Models matching phoneModelPattern use the Samsung
        // call, models containing HUAWEI use SubscriptionManager, models containing ZTC use the
        // slot-id lookup, and all others use the sub-id lookup.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Pattern pm = Pattern.compile(phoneModelPattern);
                Matcher mm = pm.matcher(Build.MODEL);
                boolean phoneModel = mm.matches();
                if (TextUtils.isEmpty(HttpHelper.imsi)) {
                    if (phoneModel) {
                        imsiSlot0 = callSamsungMultiSim(0, "getSubscriberId");
                        imsiSlot1 = callSamsungMultiSim(1, "getSubscriberId");
                    } else {
                        if (Build.MODEL.contains("HUAWEI")) {
                            imsiSlot0 = callSubscriptionManager(
                                    "getSubscriberId", 0);
                            imsiSlot1 = callSubscriptionManager(
                                    "getSubscriberId", 1);
                        } else if(Build.MODEL.contains("ZTC")){
                        	imsiSlot0 = getImsiFromSlotId(0, context);
                            imsiSlot1 = getImsiFromSlotId(1, context);
                        }else {
                            imsiSlot0 = getImsiFromSubId(context, 0);
                            imsiSlot1 = getImsiFromSubId(context, 1);
                        }
                    }
                }
            } else {
                imsiSlot0 = getImsiFromSubId(context, 0);
                imsiSlot1 = getImsiFromSubId(context, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            HttpHelper.imsi = null;
        }

        // Slot 0 is the default choice; the exception branch above does not prevent this
        // overwrite.
        HttpHelper.imsi = imsiSlot0;
        if (TextUtils.isEmpty(HttpHelper.imsi)) {
            // Both slots are empty, so the single-SIM TelephonyManager services are tried in turn
            // until one returns a non-empty id.
            if (TextUtils.isEmpty(imsiSlot1)) {
                // 单卡
                if (TextUtils.isEmpty(HttpHelper.imsi)) {
                    TelephonyManager tm = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm != null) {
                        HttpHelper.imsi = tm.getSubscriberId();
                    }
                }

                if (TextUtils.isEmpty(HttpHelper.imsi)
                        && !phoneService.equals(Context.TELEPHONY_SERVICE)) {
                    TelephonyManager tm = (TelephonyManager) context
                            .getSystemService(phoneService);
                    if (tm != null) {
                        HttpHelper.imsi = tm.getSubscriberId();
                    }
                }
                if (TextUtils.isEmpty(HttpHelper.imsi)) {
                    TelephonyManager tm = (TelephonyManager) context
                            .getSystemService(phoneService2);
                    if (tm != null) {
                        HttpHelper.imsi = tm.getSubscriberId();
                    }
                }
            } else {
                HttpHelper.imsi = imsiSlot1;
            }
        } else {
            // Slot 1 wins only when slot 0 lacks every listed prefix and slot 1 has one of them.
            // For example, slot 0 starting 99999 and slot 1 starting 46011 returns slot 1; in
            // every other case slot 0 stays.
            if (!HttpHelper.imsi.startsWith("46003")
                    && !HttpHelper.imsi.startsWith("20404")
                    && !HttpHelper.imsi.startsWith("46005")
                    && !HttpHelper.imsi.startsWith("46011")
                    && !HttpHelper.imsi.startsWith("46012")) {
                if (TextUtils.isEmpty(imsiSlot1)) {
                    return HttpHelper.imsi;
                } else {
                    if (imsiSlot1.startsWith("46003")
                            || imsiSlot1.startsWith("20404")
                            || imsiSlot1.startsWith("46005")
                            || imsiSlot1.startsWith("46011")
                            || imsiSlot1.startsWith("46012")) {
                        HttpHelper.imsi = imsiSlot1;
                    }
                }

            }
        }
        return HttpHelper.imsi;

    }

    /**
     * 通过subId 获取imsi
     * 
     * @param context
     * @param slot
     * @return
     */
    public static String getImsiFromSubId(Context context, int slot) {
        String imsi = null;
        try {
            Class<?> subclass = Class
                    .forName("android.telephony.SubscriptionManager");
            // Uses the hidden getSubId(int), which returns an int array, and passes its first
            // entry to the hidden getSubscriberId(int). Caught reflection failures return null.
            Method method = subclass.getDeclaredMethod("getSubId",
                    new Class[] { int.class });
            method.setAccessible(true);
            int[] subid = (int[]) method.invoke(subclass, slot);

            Class<?> tclass = Class
                    .forName("android.telephony.TelephonyManager");
            Method method2 = tclass.getDeclaredMethod("getSubscriberId",
                    new Class[] { int.class });
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            method2.setAccessible(true);
            imsi = (String) method2.invoke(tm, new Object[] { subid[0] });
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return imsi;
    }

    /**
     * 通过数据库查询mdn
     * 
     * @return
     */
    public static String queryMdn() {
        String mdn = "";
        // Without a resolved IMSI there is nothing to look up, so it returns "".
        if (TextUtils.isEmpty(HttpHelper.imsi)) {
            return mdn;
        }
        SQLiteDatabase db = NaviManager.getInstance().getWritableDb();
        Cursor cursor = null;
        String sql = "select * from isSysReg where imsi = ?";
        try {
            cursor = db.rawQuery(sql, new String[] { HttpHelper.imsi });
            // If several rows match, the mdn from the last row is kept. Query errors are
            // swallowed, and the finally block closes the cursor if it is still open.
            while (cursor.moveToNext()) {
                mdn = cursor.getString(cursor.getColumnIndex("mdn"));
            }
            cursor.close();
        } catch (Exception e) {

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return mdn;
    }

    /**
     * 通过卡槽ID 获取imsi
     * 
     * @param slotId
     * @param context
     * @return
     */
    public static String getImsiFromSlotId(int slotId, Context context) {
        String imsi = null;
        try {
            Class<?> subclass = Class
                    .forName("android.telephony.SubscriptionManager");
            // Variant that uses getSubIdUsingSlotId and getSubscriberId(long), both with long ids.
            Method method = subclass.getDeclaredMethod("getSubIdUsingSlotId",
                    new Class[] { int.class });
            method.setAccessible(true);
            long[] subid = (long[]) method.invoke(subclass,
                    new Object[] { slotId });

            Class<?> tclass = Class
                    .forName("android.telephony.TelephonyManager");
            Method method2 = tclass.getDeclaredMethod("getSubscriberId",
                    new Class[] { long.class });
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            method2.setAccessible(true);
            imsi = (String) method2.invoke(tm, new Object[] { subid[0] });
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return imsi;
    }

    public static int[] getSubIds(int slotId) {
        int[] subId = null;
        try {
            Class<?> subclass = Class
                    .forName("android.telephony.SubscriptionManager");
            Method method = subclass.getMethod("getSubId",
                    new Class[] { int.class });
            method.setAccessible(true);

            // Returns null if the method is missing or the call fails.
            subId = (int[]) method.invoke(subclass, slotId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subId;
    }

    public static String checkTelephonyGetDefault() {
        String defaultSubId = null;
        try {
            Class<?> c = Class.forName("android.telephony.TelephonyManager");
            c.getMethod("getDefault");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultSubId;
    }
}
