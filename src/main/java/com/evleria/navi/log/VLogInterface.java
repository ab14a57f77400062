/*
 * Appends timestamped lines to text files under the navigation manager's base path, one file per
 * log kind. getInterface lazily creates a single shared instance. Each call opens its file in
 * append mode, writes "<timestamp> <msg>" ending in CRLF, and closes it. Any exception is printed
 * and swallowed.
 */
package com.evleria.navi.log;

import com.evleria.NaviManager;
import com.evleria.navi.config.NaviConfigInterface;
import com.evleria.navi.config.NaviConfigInterface.SQL;

import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VLogInterface {

	private static VLogInterface interfaceClass = null;
	
	public static VLogInterface getInterface() {
		
		if (interfaceClass == null) {
			interfaceClass = new VLogInterface();
		}
		
		return interfaceClass;
	}
	
	/**
	 * Writes to Navi_Log_TT.txt regardless of the debug flag, and a null message is written as
	 * "null".
	 */
	public void Log_Add_T(String msg) {
		
		try {
			Date currentDate = new Date();
			// The file name is appended directly to getBasePath(), with no separator added.
			FileWriter fw = new FileWriter(NaviManager.getInstance().getBasePath()+"Navi_Log_TT.txt", true);
			fw.write(getStringDate()+" "+msg+"\r\n");
			fw.close();
		} catch (Exception e) {			
			e.printStackTrace();
		}		
	}
	
	public void LogAdd(String msg) {
		// The write is skipped for a null message or when the FunctionWork_Debug flag is off, and
		// the GPS and Bind logs use the same guard.
		if (msg == null || !NaviConfigInterface.getInterface().GetSQL_boolean(SQL.FunctionWork_Debug)) return;
		try {
			Date currentDate = new Date();
			FileWriter fw = new FileWriter(NaviManager.getInstance().getBasePath()+"Navi_Log.txt", true);
			fw.write(getStringDate()+" "+msg+"\r\n");
			fw.close();
		} catch (Exception e) {			
			e.printStackTrace();
		}		
	}
	
	public void LogAdd_GPS(String msg){
		if (msg == null || !NaviConfigInterface.getInterface().GetSQL_boolean(SQL.FunctionWork_Debug)) return;
		try {
			Date currentDate = new Date();
			FileWriter fw = new FileWriter(NaviManager.getInstance().getBasePath()+"Navi_Log_GPS.txt", true);
			fw.write(getStringDate()+" "+msg+"\r\n");
			fw.close();
		} catch (Exception e) {			
			e.printStackTrace();
		}		
	}
	
	public void LogAdd_Bind(String msg){
		if (msg == null || !NaviConfigInterface.getInterface().GetSQL_boolean(SQL.FunctionWork_Debug)) return;
		try {
			Date currentDate = new Date();
			FileWriter fw = new FileWriter(NaviManager.getInstance().getBasePath()+"Navi_Log_Bind.txt", true);
			fw.write(getStringDate()+" "+msg+"\r\n");
			fw.close();
		} catch (Exception e) {			
			e.printStackTrace();
		}		
	}
	
	/**
	 * Builds a new formatter on each call and gives local time as year-month-day
	 * hours:minutes:seconds.
	 */
	public static String getStringDate() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(currentTime);
    }
	

}
