/*
 * Static helpers for debug logging to a file, holding a screen wake lock, matching the device
 * model against resource lists and checking external storage. WakeOn and WakeOff share one static
 * lock field and are meant to be called in pairs.
 */
package com.evleria.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.AppModel;

import java.io.FileWriter;
import java.util.Date;

public class PubTools {
	/**
	 * Appends one timestamped line to AppLog.txt under the base path, only for non-null input with
	 * debug on; write errors are printed and ignored. Date fields are not zero-padded, so
	 * single-digit values print as one digit.
	 */
	public static void LogAdd(String strIn){
		if(strIn == null)
			return;
		if(!AppModel.IsFunctionWork_Debug())
			return;
		try{
			Date da = new Date();
			FileWriter fw = new FileWriter(NaviManager.getInstance().getBasePath() + "AppLog.txt", true);
			fw.write(da.getYear() + 1900 + "-" + (da.getMonth() + 1) + "-" + da.getDate() + " " + da.getHours() + ":" +
					da.getMinutes() + ":" + da.getSeconds() + " " + strIn + "\r\n");
			fw.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	    return;
	}
	private static PowerManager.WakeLock m_oWakeLock = null;
	/**
	 * A repeat call while the lock is held does nothing, so only one acquire is outstanding;
	 * WakeOff releases it and clears the field so the next WakeOn creates a new lock.
	 */
	public static void WakeOn(){
		if(m_oWakeLock == null){
			Context con = NaviManager.getInstance().getContext();
			PowerManager oPM = (PowerManager) con.getSystemService(Context.POWER_SERVICE); 
			m_oWakeLock = oPM.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, con.getPackageName()); 
			m_oWakeLock.acquire();
		}
	}
	public static void WakeOff(){
		if(m_oWakeLock != null){
			m_oWakeLock.release();
			m_oWakeLock = null;
		}
	}
	public static boolean IsSupportPhoneModel(Activity act){
		boolean bModel = false;
		int i = 0;
		// The two lists are joined with no separator, so the first must end with a comma for its
		// last model to stay a separate entry; matching is exact after upper-casing.
		String str = act.getResources().getString(R.string.phonemodel) + act.getResources().getString(R.string.phonemodel_moto);
		str = str.toUpperCase();
		String[] strNL = str.split(",");
		String model = android.os.Build.MODEL.toUpperCase();
		for(i = 0; i < strNL.length; i ++){
		    if(model.equals(strNL[i])){
		    	bModel = true;
		    	break;
		    }
		}
		
		return bModel;
	}
	public static boolean IsMOTOPhone(Activity act){
		boolean bModel = false;
		int i = 0;
		String str = act.getResources().getString(R.string.phonemodel_moto);
		str = str.toUpperCase();
		String[] strNL = str.split(",");
		String model = android.os.Build.MODEL.toUpperCase();
		for(i = 0; i < strNL.length; i ++){
		    if(model.equals(strNL[i])){
		    	bModel = true;
		    	break;
		    }
		}
		
		return bModel;
	}
	public static boolean checkSDCard() {
		// Any other state, including mounted read-only, gives false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	public static void init(final Activity act) {
	}
	public static void checkImsiMdn(final Activity act) {
		TelephonyManager telMgr = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
		if(telMgr.getSubscriberId() != null){
			telMgr.getSubscriberId();
		}
	}
}
