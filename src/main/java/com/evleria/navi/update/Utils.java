/*
 * Wraps an Activity to report device, telephony, network, Wi-Fi, Bluetooth and screen details as
 * display strings, to find or create a storage folder, to list folders and files, to compare
 * version strings, and to start installing an APK file. The Activity passed to the constructor is
 * the shared state: the system-service, window-manager, package-manager and activity-start calls
 * all go through it. The static Build fields are read once, when the class loads, and the static
 * listing methods need no instance. Version work runs from getInstalledVersion to Transfer, which
 * turns the version name into a Double, while compare works on underscore-separated version
 * strings.
 */
package com.evleria.navi.update;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.evleria.navi.update.browse.DirObj;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Utils {

	/**
	 * Must be non-null before any method that reads a service, the window, the package manager or
	 * starts the installer.
	 */
	private Activity act;
	/**配套机型*/
	public static String type = Build.MODEL;
	/**品牌型号*/
	public static String Brand_MODEL = Build.BRAND + "*" + Build.MODEL ;
	/**系统版本*/
	public static int  sysVersion = Build.VERSION.SDK_INT;
	/**生成日期*/
	public static String MakeTime =  new Date(Build.TIME).toLocaleString();
	/**手机ID*/
	public static String PhoneID = Build.ID;
	/**CPU*/
	public static String CPU = Build.CPU_ABI.substring(0, Build.CPU_ABI.length() - 3);
	public Utils(Activity act)
	{
		this.act = act;
	}
	/** 获取 ConnectivityManager*/
	public ConnectivityManager GetConnectManager() {
		ConnectivityManager cmanager;
		cmanager = (ConnectivityManager) act
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		return cmanager;
	}

	/** 获取 TelephonyManager */
	public TelephonyManager GetTelephonyManager() {
		TelephonyManager tmanager;
		tmanager = (TelephonyManager) act
				.getSystemService(Context.TELEPHONY_SERVICE);

		return tmanager;
	}
	/** 获取手机类型 */
	public String GetPhoneType() {
		// A phone type outside the three cases, such as SIP, matches no branch and leaves the
		// result null.
		int type = GetTelephonyManager().getPhoneType();
		String typeStr = null;
		switch (type) {
		case TelephonyManager.PHONE_TYPE_NONE:
			typeStr = "UNKNOWN";
			break;
		case TelephonyManager.PHONE_TYPE_GSM:
			typeStr = "GSM";
			break;
		case TelephonyManager.PHONE_TYPE_CDMA:
			typeStr = "CDMA";
			break;
		}

		return typeStr;
	}
	
	/** 获取IMSI */
	public String GetImsi() {
		// The telephony getters return the manager's value unchecked, which can be null, for
		// example when no SIM is present.
		return GetTelephonyManager().getSubscriberId();
	}

	/** 获取手机号码 */
	public String GetMsisdn() {
		return GetTelephonyManager().getLine1Number();
	}
	/** 获取ICCid */
	public String GetIccid() {
		return GetTelephonyManager().getSimSerialNumber();
	}
	/** 获取国际移动设备识别码 */
	public String GetImei() {
		return GetTelephonyManager().getDeviceId();
	}

	/** 获取网络类型 */
	public String GetNetType() {
		// Only the mobile network is inspected, so a Wi-Fi-only connection still yields the
		// default no-connection text; that text is also returned when the extra info is null or
		// empty.
		NetworkInfo networkInfo = GetConnectManager().getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE);
		String nettype = "无网络连接";
		if (networkInfo != null && networkInfo.isConnected() && networkInfo.getExtraInfo() != null
				&& !networkInfo.getExtraInfo().equals("")) {
			nettype = networkInfo.getExtraInfo().toString();
		}
		return nettype;
	}
	
	/**获取WiFi开启状态*/
	public String GetWifiState()
	{
		// Returns an empty string when the manager is null or the state is one of none of the
		// four, such as unknown; each branch re-reads the state.
		WifiManager wifiManager = (WifiManager) act.getSystemService(Context.WIFI_SERVICE);
		String text = "";
		if(wifiManager!= null)
		{
			if(wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
				{
					text = "WIFI已经开启";
					}
			else if(wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING)
			{
				text = "WIFI开启中...";
			}
			else if(wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED)
			{
				text = "WIFI已经关闭";
			}else if(wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLING)
			{
				text = "WIFI关闭中...";
			}
		}
		
		return text;
	}
	
	/**获取蓝牙状态*/
	public String GetBlueToothState()
	{
		// Transitional states, turning on or off, match neither branch and return an empty string.
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		String text = "";
		if(mBluetoothAdapter!=null)
		{
			if(mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF)
			{
				text = "蓝牙已经关闭";
			}
			else if(mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON)
			{
				text = "蓝牙已经开启";
			}
		}else{
			//没有蓝牙适配器，说明硬件没有蓝牙
			text = "请检测蓝牙设配";
		}
		

		return text;
	}
	
	/**获得显示的像素参数*/
	public String Getdisplaly(){
		DisplayMetrics dis = new DisplayMetrics();
		String pix = "";
		act.getWindowManager().getDefaultDisplay().getMetrics(dis);
		// The width comes first for the current orientation, for example "480*800" in portrait,
		// which is the form Translate expects.
		pix = dis.widthPixels+"*"+dis.heightPixels;
		
		return pix; 
	}
	/**
	 * 遍历指定路径下的所有文件夹
	 * @param path 指定的路径
	 */
	public ArrayList List_SpecificPath(String path){
		// Depth-first and recursive: each folder is added before its own subfolders and plain
		// files are skipped, so /a holding b/c yields [/a/b, /a/b/c]. A missing or unreadable path
		// gives an empty list.
		ArrayList<String> list = new ArrayList<String>();
		
		File file = new File(path);
		File[] listfile = file.listFiles();
		if(listfile != null){
			for (int j = 0; j < listfile.length; j++) { 
				if (listfile[j].isDirectory()) {
					list.add(listfile[j].getAbsolutePath());
					list.addAll(List_SpecificPath(listfile[j].getAbsolutePath()));
					}
				}
			return list;
			}
		return list;
		}
	
	/**
	 * 安装
	 * @param name ： 存储的apk名称
	 * @param path ： savePath
	 */
	public void install(String name, String path){
		
		Intent intent = new Intent();
		// NEW_TASK lets the installer screen run in its own task; the APK MIME type routes the
		// file URI built from path and name to the package installer, with request code 0.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path,name)), "application/vnd.android.package-archive");
		act.startActivityForResult(intent, 0);
	}
	
	public String Translate(String pix){
		String text = "";
		// Needs a non-null string in the "W*H" form. Both orientations match, so "854*480" gives
		// WVGA, and any other size, e.g. "720*1280", falls back to HVGA.
		if((pix.equals("240*320"))||(pix.equals("320*240"))){
			text = "QVGA";
		}else if((pix.equals("480*320"))||(pix.equals("320*480"))){
			text = "HVGA";
		}else if((pix.equals("800*480"))||(pix.equals("480*800"))||(pix.equals("854*480"))||(pix.equals("480*854"))){
			text = "WVGA";
		}else
			text = "HVGA";
		return text;
	}
	private boolean CheckFilebyPath( String filePath){

		   File file = new File(filePath);
		   
		   return file.exists();
	 }
	//检测文件
	public  String CheckFiles()
	{	
		// Tries three folders in order. An existing folder is returned, or, if its parent exists,
		// the folder is created and its path returned right after mkdir; otherwise the search
		// moves to the next candidate. If neither the folders nor their parents exist, the result
		// is "".
		String ret="";

		String PATH1 = "/sdcard/sd/navito";
		if(!CheckFilebyPath(PATH1))
		{
			if(CheckFilebyPath("/sdcard/sd"))
    		{
    			File ndir = new File(PATH1);
    			
    			if(!ndir.exists() || !ndir.isDirectory())
    			{
    				ndir.mkdir();
    				ret = PATH1;
    				return ret;
    				
    			}
    		}
			String PATH2 = "/sdcard/external_sd/navito";
			if(CheckFilebyPath(PATH2))
			{
				ret = PATH2;
			}else{
				if(CheckFilebyPath("/sdcard/external_sd"))
				{
					File ndir = new File(PATH2);
	    			
	    			if(!ndir.exists() || !ndir.isDirectory())
	    			{
	    				ndir.mkdir();
	    				ret = PATH2;
	    				return ret;
	    				
	    			}

				}
				String PATH3="/sdcard/navito";
				if(CheckFilebyPath(PATH3))
				{
					ret = PATH3;
				}
				else
				{			
					if(CheckFilebyPath("/sdcard"))
					{
						File ndir = new File(PATH3);
		    			
		    			if(!ndir.exists() || !ndir.isDirectory())
		    			{
		    				ndir.mkdir();
		    				ret = PATH3;
		    				return ret;
		    				
		    			}
					}
				}
			}
		}
		else
		{
			ret = PATH1;
		}
		return ret;
	}
	/**
	 * 获取当前本地应用版本号
	 */
	public String getInstalledVersion(){
    	// Scans every installed package for this app's own package name; returns "" if no match is
    	// found.
    	List<PackageInfo> packageInfos = act.getPackageManager().getInstalledPackages(0);
    	for (PackageInfo info : packageInfos) {
    		if (info.packageName.equals(act.getPackageName())) {		//匹配当前应用的包名
				return info.versionName;
			}
    	}
		return "";
	}
	/**
	 * 应用版本号转换成Double型，用于比较大小
	 * @param installedVer 当前应用的版本号
	 * @return 返回一个浮点型的数
	 */
	public Double Transfer(String installedVer){
		// Needs at least one dot, since indexOf gives -1 otherwise and substring throws. The part
		// before the first dot becomes the integer part and all later digits, with dots removed,
		// become the fraction: "1.2.3" gives index 1, ".2.3" becomes "23", then "1.23" parses to
		// 1.23.
		int index = installedVer.indexOf(".");
		String versionName = installedVer.substring(index, installedVer.length()).replace(".", "");
		StringBuilder SB = new StringBuilder();
		SB.append(installedVer.substring(0, installedVer.indexOf(".")));
		SB.append(".");
		SB.append(versionName);
		return Double.parseDouble(SB.toString());
	}
	
	/**
	 * 遍历指定路径下的所有文件
	 * @return 返回的DirObj是指定存储地址下的一个文件名称及路径
	 */
	public static ArrayList<DirObj> ListSpeFile(String path) {
		// Lists only the immediate children, files and folders alike, in the order listFiles
		// returns them, each wrapped as a DirObj holding its name and absolute path.
		ArrayList<DirObj> list = new ArrayList<DirObj>();
		File file = new File(path);
		File[] listfile = file.listFiles();
		if (listfile == null) {
			return list;
		}

		for (int k = 0; k < listfile.length; k++) {

			DirObj obj = new DirObj();

			obj.setDirName(listfile[k].getName());
			obj.setDirPath(listfile[k].getAbsolutePath());

			list.add(obj);

		}
		return list;
	}
	
	/**
	 * Same listing as ListSpeFile, but as absolute path strings only.
	 */
	public static ArrayList<String> ListSpeFile_string(String path) {
		ArrayList<String> list = new ArrayList<String>();
		File file = new File(path);
		File[] listfile = file.listFiles();
		if (listfile == null) {
			return list;
		}

		for (int k = 0; k < listfile.length; k++) {
			list.add(listfile[k].getAbsolutePath());
		}
		return list;
	}
	/**
	 * 判断当前版本是否不大于最大版本
	 * @param sysVersion  当前版本号
	 * @param maxVersion  最大版本号
	 */
	public boolean compare(String sysVersion,String maxVersion){
		
		// After underscores are removed, a three-character string is padded to four, so "4_0_3"
		// becomes "4030". Only the first four characters take part, compared by char code.
		sysVersion = sysVersion.replace("_", "");
		maxVersion = maxVersion.replace("_", "");
		
		if(sysVersion.length() == 3)
		{
			sysVersion = sysVersion + "0";
		}
		if(maxVersion.length() == 3)
		{
			maxVersion = maxVersion + "0";
		}
		
		//第一个数不相同，由第一个数决定大小
		if(sysVersion.charAt(0)!=maxVersion.charAt(0))
		{
			return sysVersion.charAt(0)<maxVersion.charAt(0);
		}
		//第二个数不相同，由第二个数决定大小
		else if(sysVersion.charAt(1)!=maxVersion.charAt(1))
		{
			return sysVersion.charAt(1)<maxVersion.charAt(1);
		}
		else if(sysVersion.charAt(2)!=maxVersion.charAt(2))
		{
			return sysVersion.charAt(2)<maxVersion.charAt(2);
		}
		return sysVersion.charAt(3)<=maxVersion.charAt(3);
		
	}
	
	/**
	 * The instance initializer below fills this list each time a Utils is constructed, so each
	 * instance holds its own copy of the same model names in insertion order.
	 */
	public ArrayList<String> brand = new ArrayList<String>();
	/**机型列表*/
	{
		/**~~~~~~~~~~~~~手机品牌*/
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
		/**~~~~~~~~~~~三星~~~*/
		brand.add("SCH-i899");
		brand.add("SCH-i909");
		brand.add("GT-I9088");
		brand.add("SCH-W899");
	
		brand.add("E90");
		brand.add("EG968");
		brand.add("R750");
		
	}
};
