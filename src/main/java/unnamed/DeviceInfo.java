/*
 * Collects device, network, telephony and app-version details, plus helpers for files, version
 * strings, time formatting and MD5 hashing. Static fields capture build properties once, when the
 * class loads. Instance methods read system services through the Context given to the constructor,
 * while getNetworkType and getMacAddress use NaviManager's context and need no instance. Several
 * methods return a fallback such as null, an empty string or a fixed status text instead of
 * throwing when a service or value is missing.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.evleria.NaviManager;
import com.evleria.tools.DeviceInfo2;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

/** 获取设备信息工具类 */
public class DeviceInfo {
	/********************** 静态成员 ***********************/
	// 手机型号
	public static String model = Build.MODEL;
	// 手机品牌和型号
	public static String brandModel = Build.BRAND + "*" + Build.MODEL;
	// SDK版本
	public static int sdkVersion = Build.VERSION.SDK_INT;
	// 编译时间
	public static String buildTime = new Date(Build.TIME).toLocaleString();
	// 构建ID
	public static String buildId = Build.ID;
	// 获取CPU型号
	public static String cpuAbi = Build.CPU_ABI.substring(0,
			Build.CPU_ABI.length() - 3);
	// 本地IP地址
	public static String localIp = "";
	
	/**************************************************/
	// 已知设备列表
	public ArrayList<String> deviceModels = new ArrayList<String>();
	// context
	private Context context;
	/**
	 * Keeps the context for the instance helpers and fills the public deviceModels list with a
	 * fixed set of model names.
	 */
	public DeviceInfo(Context context){
		this.context = context;
		deviceModels.add("HTC Dream");
		deviceModels.add("HTC Magic");
		deviceModels.add("HTC Hero");
		deviceModels.add("HTC Legend");
		deviceModels.add("HTC Desire");
		deviceModels.add("XT800");
		deviceModels.add("XT701");
		deviceModels.add("XT711");
		deviceModels.add("XT702");
		deviceModels.add("XT806");
		deviceModels.add("XT808");
		deviceModels.add("SCH-i899");
		deviceModels.add("SCH-i909");
		deviceModels.add("GT-I9088");
		deviceModels.add("SCH-W899");
		deviceModels.add("E90");
		deviceModels.add("EG968");
		deviceModels.add("R750");
	}
	
	public ConnectivityManager getConnectivityManager(){
		return (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	public TelephonyManager getTelephonyManager(){
		return (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE); 
	}
	/**
	 * Only CDMA, GSM and NONE are mapped; any other phone type returns null.
	 */
	public String getPhoneTypeName(){
		String result = null;
		switch (getTelephonyManager().getPhoneType()){
		case TelephonyManager.PHONE_TYPE_CDMA:
			result = "CDMA";
			break;
		case TelephonyManager.PHONE_TYPE_GSM:
			result = "GSM";
			break;
		case TelephonyManager.PHONE_TYPE_NONE:
			result = "UNKNOWN";
			break;
		}
		return result;
	}
	public String getAppId(){
		return DeviceInfo2.getImsi(this.context);
	}
	public String getPhoneNumber(){
		return getTelephonyManager().getLine1Number();
	}
	public String getSimSerial(){
		return getTelephonyManager().getSimSerialNumber();
	}
	public String getImei(){
		return getTelephonyManager().getDeviceId();
	}
	/** 返回 -1 无网络，0 移动网络，1 WLAN */
	public static int getNetworkType(){
		int ret = -1;
		// Uses NaviManager's application-wide context, so this static method works without a
		// DeviceInfo instance.
		ConnectivityManager connectivityManager = (ConnectivityManager)NaviManager.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null){
			ret = -1;
		} else{
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetworkInfo == null){
				ret = -1;
			} else {
				// ret stays -1 unless the active network is mobile or Wi-Fi and is connected or
				// connecting; for example, an active network of another type reports -1.
				switch (activeNetworkInfo.getType()){
				case ConnectivityManager.TYPE_MOBILE:
					NetworkInfo.State stateMobile = activeNetworkInfo.getState();
					if (stateMobile == NetworkInfo.State.CONNECTED ||
						stateMobile == NetworkInfo.State.CONNECTING){
						ret = 0;
					}
					break;
				case ConnectivityManager.TYPE_WIFI:
					NetworkInfo.State stateWifi = activeNetworkInfo.getState();
					if (stateWifi == NetworkInfo.State.CONNECTED ||
						stateWifi == NetworkInfo.State.CONNECTING){
						ret = 1;
					}
					break;
				default:
					ret = -1;
					break;
				}
			}
		}
		return ret;
	}
	public String getApnName(){
		// The default "no network connection" text is replaced only when the mobile network is
		// connected and reports non-empty extra info.
		String result = "无网络连接";
		NetworkInfo mobileInfo = getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileInfo != null){
			if (mobileInfo.isConnected()){
				if (mobileInfo.getExtraInfo() != null && !mobileInfo.getExtraInfo().equals("")){
					result = mobileInfo.getExtraInfo().toString();
				}
			}
		}
		return result;
	}
	public String getWifiStatus(){
		String result = "";
		WifiManager wifiManager = (WifiManager)this.context.getSystemService(Context.WIFI_SERVICE);
		// The four Wi-Fi states map to status texts; WIFI_STATE_UNKNOWN or a missing WifiManager
		// yields an empty string.
		if (wifiManager != null){
			if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED){
				result = "WLAN已经开启";
			} else if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING){
				result = "WLAN开启中...";
			} else if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED){
				result = "WLAN已经关闭";
			} else if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLING){
				result = "WLAN关闭中...";
			}
		}
		return result;
	}
	public String getBluetoothStatus(){
		String result = "";
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Only STATE_OFF and STATE_ON produce text; transitional states return an empty string,
		// and a device with no adapter gets a prompt text.
		if (bluetoothAdapter != null){
			if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF){
				result = "蓝牙已经关闭";
			} else if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON){
				result = "蓝牙已经开启";
			}
		} else {
			result = "请检测蓝牙设配";
		}
		return result;
	}
	public String getScreenResolution(){
		// Pixel sizes follow the current orientation, so one screen may give "480*800" in portrait
		// and "800*480" in landscape.
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        return screenWidth + "*" + screenHeight;
	}
	/**
	 * Returns the absolute paths of the directories directly inside rowDir; if listFiles returns
	 * null, for example for a missing path, the list is empty.
	 */
	public ArrayList listSubDirectories(String rowDir) {
		int i;
		ArrayList dirs = new ArrayList();
		File file = new File(rowDir);
		File files[] = file.listFiles();

		if (files != null) {
			for (i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					dirs.add(files[i].getAbsolutePath());
					listSubDirectories(files[i].getAbsolutePath());
				}

			}
		}

		return dirs;

	}
	public void installApk(String fileName, String destDir) {
		Intent intent = new Intent();
		// NEW_TASK lets startActivity work when the stored context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(new File(destDir, fileName)),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
	/**
	 * Compares against exact "width*height" strings as built by getScreenResolution; for example
	 * "480*800" gives WVGA800, while landscape "800*480" falls through to ALL.
	 */
	public String getResolutionLevel(String resolution) {
		String level = null;

		if (resolution.equals("240*320") || resolution.equals("320*240")) {
			level = "QVGA";

		} else if (resolution.equals("240*400") || resolution.equals("240*480")) {
			level = "WQVGA";

		} else if (resolution.equals("480*320") || resolution.equals("320*480")) {
			level = "HVGA";

		} else if (resolution.equals("480*800")) {
			level = "WVGA800";

		} else if (resolution.equals("480*854")) {
			level = "WVGA854";

		} else if (resolution.equals("540*960")) {
			level = "QHD";

		} else if (resolution.equals("720*1280") || resolution.equals("800*1280")) {
			level = "WXGA";

		} else if (resolution.equals("1280*1920")) {
			level = "WVGA1280";

		} else if (resolution.equals("2560×1440")) {
			level = "WVGA2K";

		} else {
			level = "ALL";
		}
		return level;
	}
	private boolean fileExists(String fileName){
		File file = new File(fileName);
		if (file.exists())
			return true;
		else
			return false;
	}
	/**
	 * 返回应用程序的版本号
	 */
	public String getVersionName(){
		return getAppVersionName(this.context);
	}
	/**
	 * Removes every "ctch1" from the version name, so "3.2.1ctch1" becomes "3.2.1"; if the package
	 * lookup fails, the result is an empty string.
	 */
	public static String getAppVersionName(Context context){  
        String result = "";  
        PackageManager pm = context.getPackageManager();  
        try {  
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);  
            result = pi.versionName;
            if (result.contains("ctch1")){
            	result = result.replace("ctch1", "");
            }
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
        }
        return result;  
    }
	
	public String getVersionString(){
		return getVersionName();
	}

	/**
	 * Keeps the first dot and drops the rest: "2.3.1" gives ".3.1", then "31", then "2.31", which
	 * parses to 2.31. A name with no dot throws, because indexOf returns -1.
	 */
	public Double parseVersion(String versionName) {
		String firstIndex = versionName.substring(versionName.indexOf("."),
				versionName.length());
		String remove = firstIndex.replace(".", "");
		String last = versionName
				.substring(0, versionName.indexOf("."))
				.concat(".").concat(remove);
		return Double.parseDouble(last);
	}
	
	/**
	 * Lists every entry directly inside rowDir, files and directories alike, without recursing; a
	 * null listing gives an empty list.
	 */
	public static ArrayList<String> listFiles2(String rowDir) {
		int i;
		ArrayList<String> files = new ArrayList<String>();
		File file = new File(rowDir);
		File filelist[] = file.listFiles();
		if (filelist != null) {
			for (i = 0; i < filelist.length; i++) {
				files.add(filelist[i].getAbsolutePath());
			}
		}
		return files;
	}
	
	/**
	 * 比较两个版本号
	 */
	public boolean isVersionLowerOrEqual(String newVersion, String oldVersion){
		// Underscores are removed and a three-character result is padded with '0'. The first four
		// characters are then compared one at a time. For example, "1_2_3" becomes "1230" and
		// "1_2_4" becomes "1240", so the result is true at the third character. Equal versions
		// return true, and a shorter string throws once the comparison reaches a missing position.
		String v1 = newVersion.replace("_", "");
		String v2 = oldVersion.replace("_", "");
		if (v1.length() == 3)
			v1 = v1 + "0";
		if (v2.length() == 3)
			v2 = v2 + "0";
		if (v1.charAt(0) != v2.charAt(0)){
			return v1.charAt(0) < v2.charAt(0);
		} else if (v1.charAt(1) != v2.charAt(1)){
			return v1.charAt(1) < v2.charAt(1);
		} else if (v1.charAt(2) != v2.charAt(2)){
			return v1.charAt(2) < v2.charAt(2);
		} else if (v1.charAt(3) != v2.charAt(3)){
			return v1.charAt(3) < v2.charAt(3);
		} else 
			return true;
	}
	
	/**
	 * 获取当前系统时间
	 */
	public Long getCurrentTimeMillis(){
		return Calendar.getInstance().getTimeInMillis();
	}
	
	/**
	 * 格式化时间
	 */
	public static String formatTime(long time, String format){
		// format follows SimpleDateFormat pattern syntax and uses the default time zone; a new
		// formatter is built on each call.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date date = new Date(time);
		return sdf.format(date.getTime());
	}
		
	/**
	 * MD5加密字符串，返回加密字符串
	 */
	public String md5(String in){ 
        MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.update(in.getBytes());
			byte[] digestBytes = digest.digest();
	        StringBuffer sb = new StringBuffer();
	        String s = null;
	        for (int i = 0; i < digestBytes.length; i++) {
	            // & 0xFF turns the signed byte into 0 to 255, and the loop pads to two digits. For
	            // example, 0x0A becomes "0a", so the digest always gives 32 lowercase hex
	            // characters.
	            s = Integer.toHexString(digestBytes[i]&0xFF);
	            while (s.length() < 2) {
	                s = "0" + s;
	            }
	            sb.append(s);
	        }
	        return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
    }
	
	/**
	 * 返回本机IP地址
	 */
	public static String getLocalIpAddress() {
		// Returns the first non-loopback address on any interface, which may be IPv6, and also
		// stores it in the static localIp. If no such address exists, the previous localIp is
		// returned unchanged; an exception resets it to "".
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						localIp = inetAddress.getHostAddress();
						return localIp;
					}
				}
			}
		} catch (Exception e) {
			localIp = "";
		}
		return localIp;
	}
	
	/**
	 * get mac addr
	 */
	public static String getMacAddress(){
		String result = "";
		try {
			// Any exception, including a missing Wi-Fi service or connection info, results in an
			// empty string.
			WifiManager wifiManager = (WifiManager)NaviManager.getInstance().getContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();
			result = info.getMacAddress() != null ? info.getMacAddress() : "";
		} catch (Exception e) {
			result = "";
		}
		return result;
	}
}
