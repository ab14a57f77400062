/*
 * Gathers device and environment details: build fields, telephony identifiers, mobile network,
 * Wi-Fi, Bluetooth and screen size. It also lists directories, opens the system package installer,
 * and offers version, date and MD5 helpers. The static fields are read once from android.os.Build
 * when the class loads. Instance methods get system services and package data from the Context
 * given to the constructor. No method depends on another having run first.
 */
package com.evleria.update;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Utils {
	
	public static String type = android.os.Build.MODEL; // 获取手机型号
	public static String Brand_MODEL= android.os.Build.BRAND + "*" + android.os.Build.MODEL;
	public static int sysVersion =  android.os.Build.VERSION.SDK_INT;      // 获取系统版本
	/**
	 * Firmware build time, formatted for the default locale.
	 */
	public static String MakeTime = new Date(android.os.Build.TIME).toLocaleString();  // 获取手机固件创建时间
	public static String PhoneID = android.os.Build.ID;    // 获取手机ID
	/**
	 * Drops the last three characters of CPU_ABI; for example "armeabi-v7a" becomes "armeabi-".
	 */
	public static String CPU = (android.os.Build.CPU_ABI).substring(0, (android.os.Build.CPU_ABI).length()-3); //获取CPU型号
	/**
	 * A fixed list of model names, filled by the constructor. It is public and can be changed by
	 * callers.
	 */
	public ArrayList<String> brand = new ArrayList<String>();  // 手机型号列表
	private Context mContext;
	
	public Utils(Context context) {
		mContext = context;
		
		brand.add("HTC Dream");
		brand.add("HTC Magic");
		brand.add("HTC Hero");
		brand.add("HTC Legend");
		brand.add("HTC Desire");
		brand.add("XT800");
		brand.add("XT701");
		brand.add("XT711");
		brand.add("XT702");
		brand.add("XT806");
		brand.add("XT808");
		brand.add("SCH-i899");
		brand.add("SCH-i909");
		brand.add("GT-I9088");
		brand.add("SCH-W899");
		brand.add("E90"); 
		brand.add("EG968");
		brand.add("R750");
	}
	
	public ConnectivityManager GetConnectManager(){
		ConnectivityManager cmanager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cmanager;
	}
	
	public TelephonyManager GetTelephonyManager(){
		TelephonyManager tmanager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		return tmanager;
	}

	/**
	 * Returns null for any phone type other than none, GSM or CDMA.
	 */
	public String GetPhoneType(){
		int type = GetTelephonyManager().getPhoneType();
		String s = null;
		switch(type){
		case TelephonyManager.PHONE_TYPE_NONE:
			s = "UNKNOWN";
			break;
		case TelephonyManager.PHONE_TYPE_GSM:
			s = "GSM";
			break;
		case TelephonyManager.PHONE_TYPE_CDMA:
			s = "CDMA";
			break;
		}
		return s;
	}
	
	public String GetImsi(){
		return GetTelephonyManager().getSubscriberId();
	}
	
	public String GetMsisdn(){
		return GetTelephonyManager().getLine1Number();  //手机号
	}
	
	public String GetIccid(){
		return GetTelephonyManager().getSimSerialNumber(); // SIM 卡的序列号
	}
	
	public String GetImei(){
		return GetTelephonyManager().getDeviceId();
	}
	
	/**
	 * Looks only at the mobile network. When it is connected and has non-empty extra info, that
	 * text is returned; otherwise the no-connection text.
	 */
	public String GetNetType(){
		String result;
		NetworkInfo neinfo = GetConnectManager().getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if(neinfo != null && neinfo.isConnected()){
			if(neinfo.getExtraInfo() != null && !neinfo.getExtraInfo().equals("")){
				result = neinfo.getExtraInfo().toString();
			}
			else
			{
				result = "无网络连接";
			}
		}
		else
		{
			result = "无网络连接";
		}
		
		return result;
	}
	
	/**
	 * Returns an empty string when the manager is null or the state is none of the four listed.
	 */
	public String GetWifiState(){
		WifiManager wifiman; 
		wifiman  = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		if(wifiman != null)
		{
			if(wifiman.getWifiState() == WifiManager.WIFI_STATE_ENABLED)  // 判断WIFI是否开启
            {  
                   return "WIFI已经开启";  
                   
            } 
			else if(wifiman.getWifiState() == WifiManager.WIFI_STATE_ENABLING) 
			{  
				  return "WIFI开启中...";  
			}
			else if(wifiman.getWifiState() == WifiManager.WIFI_STATE_DISABLED)
			{
				return "WIFI已经关闭";
			} 
			else if(wifiman.getWifiState() == WifiManager.WIFI_STATE_DISABLING) 
			{  
				  return "WIFI关闭中...";  
			}
		}
		return "";
	}
	
	/**
	 * Keeps the default prompt text only when the device has no adapter. Transitional states yield
	 * an empty string.
	 */
	public String GetBlueToothState(){
		String result = "请检测蓝牙设配";
		BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();
		if(blueadapter != null){
			if(blueadapter.getState() == BluetoothAdapter.STATE_OFF){
				result = "蓝牙已经关闭";
			}else if(blueadapter.getState() == BluetoothAdapter.STATE_ON){
				result = "蓝牙已经开启";
			}
			else
			{
				result = "";
			}
		}
		return result;
	}
	
	public String Getdisplaly(){
		DisplayMetrics dis = mContext.getResources().getDisplayMetrics();  //获取屏幕分辨率
		// Width comes first in the current orientation, for example "480*800". This is the form
		// Translate expects.
		return dis.widthPixels + "*" + dis.heightPixels;
	}
	
	/**
	 * Depth-first walk that collects only directories, each followed by all of its subdirectories.
	 * A missing or unreadable path, or a plain file, yields an empty list.
	 */
	public ArrayList List_SpecificPath(String path){
		ArrayList<String> list= new ArrayList<String>();
		File file= new File(path);
		File []listfile=file.listFiles();
		if(listfile != null){
			for(int i = 0; i < listfile.length; i++)
			{
				if(listfile[i].isDirectory()){
					list.add(listfile[i].getAbsolutePath());
					list.addAll(List_SpecificPath(listfile[i].getAbsolutePath()));
				}
			}
		}
		return list;
	}
	
	public void install(String apkName, String apkPath)
	{ 
		Intent intent= new Intent();
		// NEW_TASK is needed because the Context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath, apkName)), "application/vnd.android.package-archive");
		mContext.startActivity(intent); 
	} 	
	
	/**
	 * Matches both orientations of each size. "854*480" returns "WVGA" from the third branch, and
	 * any unmatched size returns "ALL".
	 */
	public String Translate(String pix){
		String result = "ALL";
		if(pix.equals("240*320") || pix.equals("320*240"))
			result = "QVGA";
		else if(pix.equals("480*320") || pix.equals("320*480"))
			result = "HVGA";
		else if(pix.equals("800*480") || pix.equals("480*800") || pix.equals("854*480") || pix.equals("480*854"))
			result = "WVGA";
		else if(pix.equals("854*480") || pix.equals("480*854"))
			result = "WVGA854";
		return result;		
	}
	
	private boolean CheckFilebyPath(String path){
		File file = new File(path);
		return file.exists();
	}
	
	/**
     * 取得当前已安装应用程序的版本号
     * @return 应用程序版本号
     */
	public String getInstalledVersion(){
		// Returns "" if the package lookup fails.
		String strVersion = "";
		PackageManager pm = mContext.getPackageManager();
		try{
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(),0);
			strVersion = pi.versionName;
		}
		catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		return strVersion;
	}
	
	/**
	 * Drops the last dot-separated part: "2.1.3" gives "2.1". A version with no dot is returned
	 * unchanged.
	 */
	public String getBaseVer()
    {
    	String version = getInstalledVersion();
    	int lastDot = version.lastIndexOf(".");
    	return lastDot < 0 ? version : version.substring(0, lastDot);
    }
	
    /**
     * Keeps the first dot and removes the rest, so "2.1.3" becomes 2.13.
     */
    public Double Transfer(String installedVer){
    	String m = installedVer.substring(installedVer.indexOf("."), installedVer.length()).replace(".", "");
    	return Double.parseDouble(installedVer.substring(0, installedVer.indexOf(".")).concat(".").concat(m));
    }

	/**
	 * Unlike List_SpecificPath, this lists one level only and includes both files and directories.
	 */
	public static ArrayList<String> ListSpeFile_string(String path){
		ArrayList<String> list= new ArrayList<String>();
		File file= new File(path);
		File []listfile=file.listFiles();
		if(listfile != null){
			for(int i = 0; i < listfile.length; i++)
			{
				list.add(listfile[i].getAbsolutePath());
			}
		}
		return list;
	}
	
	/**
	 * Underscores are removed and three-character versions padded with "0". The first four
	 * characters are then compared as strings, returning true when sysVersion is not greater. For
	 * example "2_3_3" versus "2_3_4" compares "2330" with "2340" and returns true.
	 */
	public boolean compare(String sysVersion, String maxVersion){
		boolean result = false;
		sysVersion  = sysVersion.replace("_", "");
		maxVersion = maxVersion.replace("_", "");
		
		if(sysVersion.length() == 3){
			sysVersion = sysVersion + "0";
		}
		if(maxVersion.length() == 3){
			maxVersion = maxVersion + "0";
		}
		if(sysVersion.substring(0, 4).compareTo(maxVersion.substring(0, 4)) <= 0)
		{
			result = true;
		}
		
		return result;
	}
	
	/**
	 * 获得本地系统时间，毫秒
	 * @return 返回值，Long型，毫秒
	 */
	public Long getPresentLongTime() {
		Calendar calendar = Calendar.getInstance();
		return calendar.getTimeInMillis();
	}

	/**
	 * 根据long型时间转换Sting型的时间
	 * 
	 * @param time
	 *            所给时间
	 * @param sFmt
	 *            日期格式
	 * @return 返回生成好的时间
	 */
	public static String getDateString(long time, String sFmt) {

		// Uses the default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat(sFmt);
		Date date = new Date(time);
		return sdf.format(date.getTime());
	}
	
    public String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            // The bytes come from the platform default charset, so non-ASCII input may hash
            // differently across devices.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF makes the byte unsigned, and the loop pads it to two digits. A
                // byte of 0x0A gives "a", then "0a", so the result is 32 lowercase hex characters.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only if MD5 is unavailable.
        return "";
    }
}
