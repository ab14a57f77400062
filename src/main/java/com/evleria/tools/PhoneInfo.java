/*
 * Gathers device, telephony, memory, CPU, disk, network and screen details as text for
 * diagnostics, mostly through static methods. Several of them run a system binary through the
 * private CMDExecute helper, which needs a working directory and returns the process output with
 * stderr merged, or an empty string. getPhoneNumber first trusts the SIM line number and otherwise
 * asks the configured server through NetTool, checking both against the same 11-digit pattern. The
 * status and title bar helpers read a platform dimension by reflection and subtract it from the
 * content view's top.
 */
package com.evleria.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.evleria.NaviManager;
import com.evleria.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * Phone Info
 */
public class PhoneInfo implements Serializable{

	private class CMDExecute{

		/**
		 * Starts the command only when workdirectory is non-null; with null it returns an empty
		 * string without starting anything. Every Exception is caught and printed, so callers get
		 * whatever output was read before the failure, and the declared IOException is not thrown
		 * from the body.
		 */
		public synchronized String run(String[] cmd, String workdirectory)throws IOException {
			String result="";
			try {
				ProcessBuilder builder = new ProcessBuilder(cmd);
				InputStream in = null;
				if(workdirectory!=null){
					builder.directory(new File(workdirectory));
					// Merging stderr into stdout means error text is collected too and only one
					// stream has to be drained.
					builder.redirectErrorStream(true);
					Process process = builder.start();
					in = process.getInputStream();
					byte[] re = new byte[1024];
					int len;
					while((len = in.read(re)) != -1){
						// Each chunk is decoded with the platform default charset as it arrives;
						// reading ends at -1, when the process closes its output.
						result=result + new String(re, 0, len);
					}
				}
				if(in!=null){
					in.close();
				}
			} catch (Exception ex) {  
				ex.printStackTrace();
			} 
			return result;
		}
	}
	
	/**
	 * Returns the phone number from the SIM, or asks the server for it when
	 * the SIM does not provide a valid one.
	 * @return the phone number, or null if none could be determined
	 */
	public static String getPhoneNumber(Context context){
		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
		String str;
		String res;
		int idx;
		
		str = telMgr.getLine1Number();
		// Accepts only 11-digit numbers starting 13, 15 or 18, e.g. 13812345678, and rejects the
		// one listed number; a number with a country prefix such as +86 fails the pattern and
		// falls through to the server lookup.
		if(str != null && str.matches("^(13|15|18)\\d{9}$") && (!str.equals("18910000000"))){
			return str;
		}else{
			// The subscriber ID only gates the lookup: with no ID the method returns null, and the
			// request URL below does not include it.
			str = telMgr.getSubscriberId();
			if(str == null)
				return null;
			
			// A null response skips parsing and the method returns null.
			res = NetTool.getData(NaviManager.getInstance().getContext().getString(R.string.enavi_server) + "telecomnavi/register?ID=13" + "&DV=1001");
			
			if(res != null){
				idx = res.indexOf("TEL=");
				// idx >= 0 accepts the marker anywhere, including at the start. Everything after the
				// marker, to the end of the response, must match the number pattern, so any trailing
				// text makes it fail.
				if(idx >= 0){
					// Skips the four characters of the marker, e.g. a response TEL=15912345678
					// yields 15912345678.
					str = res.substring(idx + 4);
					if(str != null && str.matches("^(13|15|18)\\d{9}$") && (!str.equals("18910000000")))
					    return str;
				}
			}
			
			return null;
		}
	}
	
	/**
	 * return model for phone.
	 * @return
	 */
	public static String getPhoneModel() {
		return android.os.Build.MODEL;
	}
	
	/**
	 * return BuileInfo for phone.
	 * @return
	 */
	public static String getBuileInfo() {
		// Each property is surrounded by newlines, so entries are separated by a blank line; the
		// VERSION_CODES lines print fixed constants, not values read from this device.
		String rst = ""; 
		rst = rst + "\n android.os.Build.BOARD："+android.os.Build.BOARD+"\n";
		rst = rst + "\n android.os.Build.BRAND："+android.os.Build.BRAND+"\n";
		rst = rst + "\n android.os.Build.CPU_ABI："+android.os.Build.CPU_ABI+"\n";
		rst = rst + "\n android.os.Build.DEVICE："+android.os.Build.DEVICE+"\n";
		rst = rst + "\n android.os.Build.DISPLAY："+android.os.Build.DISPLAY+"\n";
		rst = rst + "\n android.os.Build.FINGERPRINT："+android.os.Build.FINGERPRINT+"\n";
		rst = rst + "\n android.os.Build.HOST："+android.os.Build.HOST+"\n";
		rst = rst + "\n android.os.Build.ID："+android.os.Build.ID+"\n";
		rst = rst + "\n android.os.Build.MANUFACTURER："+android.os.Build.MANUFACTURER+"\n";
		rst = rst + "\n android.os.Build.MODEL："+android.os.Build.MODEL+"\n";
		rst = rst + "\n android.os.Build.PRODUCT："+android.os.Build.PRODUCT+"\n";
		rst = rst + "\n android.os.Build.TAGS："+android.os.Build.TAGS+"\n";
		rst = rst + "\n android.os.Build.TIME："+android.os.Build.TIME+"\n";
		rst = rst + "\n android.os.Build.TYPE："+android.os.Build.TYPE+"\n";
		rst = rst + "\n android.os.Build.USER："+android.os.Build.USER+"\n";
		rst = rst + "\n android.os.Build.VERSION.CODENAME："+android.os.Build.VERSION.CODENAME+"\n";
		rst = rst + "\n android.os.Build.VERSION.INCREMENTAL："+android.os.Build.VERSION.INCREMENTAL+"\n";
		rst = rst + "\n android.os.Build.VERSION.RELEASE："+android.os.Build.VERSION.RELEASE+"\n";
		rst = rst + "\n android.os.Build.VERSION.SDK："+android.os.Build.VERSION.SDK+"\n";
		rst = rst + "\n android.os.Build.VERSION.SDK_INT："+android.os.Build.VERSION.SDK_INT+"\n";
		rst = rst + "\n android.os.Build.VERSION_CODES.BASE："+android.os.Build.VERSION_CODES.BASE+"\n";
		rst = rst + "\n android.os.Build.VERSION_CODES.BASE_1_1："+android.os.Build.VERSION_CODES.BASE_1_1+"\n";
		rst = rst + "\n android.os.Build.VERSION_CODES.CUPCAKE："+android.os.Build.VERSION_CODES.CUPCAKE+"\n";
		rst = rst + "\n android.os.Build.VERSION_CODES.CUR_DEVELOPMENT："+android.os.Build.VERSION_CODES.CUR_DEVELOPMENT+"\n";
		rst = rst + "\n android.os.Build.VERSION_CODES.DONUT："+android.os.Build.VERSION_CODES.DONUT+"\n";
		return rst;
	}
	
	/**
	 * return SDK info for phone.
	 * @return
	 */
	public static String getSDKInfo() {
    	// The string form of the API level; SDK_INT gives the same level as an int.
    	return android.os.Build.VERSION.SDK;
	}
	
	/**
	 * return Display Metrics Info for phone.
	 * @param act
	 * @return
	 */
	public static String getDisplayMetrics(Activity act) {
	     DisplayMetrics dm = new DisplayMetrics(); 
	     // Fills dm from the activity's default display, so width and height follow the current
	     // orientation.
	     act.getWindowManager().getDefaultDisplay().getMetrics(dm);
	     StringBuffer sbf= new StringBuffer();
	     sbf.append("屏幕分辨率："+dm.widthPixels+"x"+dm.heightPixels+"\n");
	     sbf.append("显示密度：density " + dm.density +"\n");
	     sbf.append("X DPI : " + dm.xdpi + "pixels per inch\n");
	     sbf.append("Y DPI : " + dm.ydpi + "pixels per inch\n");
	     return sbf.toString();
	}
	
	/**
	 * return phone info.
	 * @param context
	 * @return
	 */
	public static String getPhoneInfo(Context context) {
		String rst = "";
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Each getter result is concatenated directly, so a null value appears as the text null.
		rst = rst + "\nDeviceId(IMEI) = " + tm.getDeviceId();
		rst = rst + "\nDeviceSoftwareVersion = " + tm.getDeviceSoftwareVersion();
		rst = rst + "\nLine1Number = " + tm.getLine1Number();
	    rst = rst + "\nNetworkCountryIso = " + tm.getNetworkCountryIso();
	    rst = rst + "\nNetworkOperator = " + tm.getNetworkOperator();
	    rst = rst + "\nNetworkOperatorName = " + tm.getNetworkOperatorName();
	    rst = rst + "\nNetworkType = " + tm.getNetworkType();
	    rst = rst + "\nPhoneType = " + tm.getPhoneType();
	    rst = rst + "\nSimCountryIso = " + tm.getSimCountryIso();
	    rst = rst + "\nSimOperator = " + tm.getSimOperator();
	    rst = rst + "\nSimOperatorName = " + tm.getSimOperatorName();
	    rst = rst + "\nSimSerialNumber = " + tm.getSimSerialNumber();
	    rst = rst + "\nSimState = " + tm.getSimState();
	    rst = rst + "\nSubscriberId(IMSI) = " + tm.getSubscriberId();
	    rst = rst + "\nVoiceMailNumber = " + tm.getVoiceMailNumber();
	    
        return rst;
	}
	
    /**
     * get Cpu Information.
     * @return
     */
	public static String getCpuInfo(){
		String result = null;
		PhoneInfo phone = new PhoneInfo();
		try {
			String[] args={"/system/bin/cat", "/proc/cpuinfo", "top -n 1"};
			// The inner class needs an enclosing instance, hence the throwaway PhoneInfo; the
			// result is never null because run returns at least an empty string.
			result = phone.new CMDExecute().run(args, "/system/bin/");
		} catch (IOException ex) {
			ex.printStackTrace();
		} 
		return result;
	}
    
    /**
     * get Cpu Use Information.
     * @return
     */
	public static String getCpuUseInfo(){
		StringBuilder sb = new StringBuilder();
		try {
			// Runtime.exec splits the command on whitespace, so top runs with -n 1 and prints one
			// snapshot before exiting, which ends the read loop.
			Process p = Runtime.getRuntime().exec("top -n 1");
			 InputStream in = p.getInputStream();
			 
			 byte[] re = new byte[1024];
			 int len;
			 
			 while((len = in.read(re)) != -1){
				 sb.append(new String(re, 0, len));
			 }
			 
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

    /**
     * get Memory Information.
     * @param context
     * @return
     */
	public static String getMemoryInfo(Context context) {
		PhoneInfo phone = new PhoneInfo();
		StringBuffer memoryInfo = new StringBuffer();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(outInfo);
		
		// availMem is in bytes; shifting by 10 gives kilobytes and by 20 megabytes, e.g. 2,097,152
		// bytes prints 2048k and 2M, with remainders truncated.
		memoryInfo.append("\nTotal Available Memory :").append(outInfo.availMem>>10).append("k");
		memoryInfo.append("\nTotal Available Memory :").append(outInfo.availMem>>20).append("M");
		memoryInfo.append("\nIn low memory situation:").append(outInfo.lowMemory);
		
		String result = null;
		try {
			String[] args = {"/system/bin/cat", "/proc/meminfo"};
			result = phone.new CMDExecute().run(args, "/system/bin/");
		} catch (IOException e) {
		}
		// If run returns an empty string, only the ActivityManager summary and a trailing newline
		// remain.
		return memoryInfo.toString() + "\n" + result;
	}

    /**
     * get Disk Information.
     * @return
     */
	public static String getDiskInfo() {
		String result = null;
		PhoneInfo phone = new PhoneInfo();
		try {
			String[] args={"/system/bin/df"};
			result = phone.new CMDExecute().run(args, "/system/bin/");
		} catch (IOException ex) {
			ex.printStackTrace();
		} 
		return result;
	}
	
	/**
	 * get Linux Information.
	 * @return
	 */
	public static String getLinuxInfo() {
		String result = null;
		PhoneInfo phone = new PhoneInfo();
		try {
			String[] args={"/system/bin/cat", "/proc/version"};
			result = phone.new CMDExecute().run(args, "system/bin/");
		} catch (IOException ex) {
			ex.printStackTrace();
		} 
		return result;
	}
	
	/**
	 * net info
	 * @return
	 */
	public static String netNetInfo() {
		String result = null;
		PhoneInfo phone = new PhoneInfo();
		try {
			String[] args={"/system/bin/netcfg"};
			result = phone.new CMDExecute().run(args, "/system/bin/");
		} catch (IOException ex) {
			Log.i("fetch_process_info","ex="+ex.toString());
		} 
		return result;
	}
	
	/**
	 * Reads status_bar_height from the platform's internal dimension class by reflection, treats
	 * that field's value as a resource ID and resolves it to pixels with this context's resources.
	 * Any failure along the way, such as the class or field not existing, is printed and the
	 * method returns 0.
	 */
	public static int getStatusBarHight(Context context){
        Class<?> c = null;  
        Object obj = null;  
        Field field = null;  
        int x = 0, statusBarHeight = 0;  
        try {  
            c = Class.forName("com.android.internal.R$dimen");  
            // The field is static, so this instance only serves as the receiver for Field.get.
            obj = c.newInstance();  
            field = c.getField("status_bar_height");  
            x = Integer.parseInt(field.get(obj).toString());  
            statusBarHeight = context.getResources().getDimensionPixelSize(x);  
        } catch (Exception e1) {  
            e1.printStackTrace();  
        }  
		return statusBarHeight;
	}

	/**
	 * Subtracts the status bar height from the top of the content view; Math.abs keeps the result
	 * non-negative, e.g. a top of 75 and a bar of 25 gives 50, while a top of 0 before layout
	 * gives 25.
	 */
	public static int getTitleBarHight(Activity act){
		 int contentTop = 0;
		 int statusBarHeight = getStatusBarHight(act);
		 int titleBarHeight = 0;
		 contentTop = act.getWindow().findViewById(android.R.id.content).getTop();
		 titleBarHeight = contentTop-statusBarHeight;
		 return Math.abs(titleBarHeight);
	 }

	/**
	 * A fixed value keeps the serialized form's identity stable when the class changes; the class
	 * holds no instance fields.
	 */
	private static final long serialVersionUID = -7196558889179342081L;
}
