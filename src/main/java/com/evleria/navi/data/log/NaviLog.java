/*
 * Appends a timestamped line to locdata/navilog.txt under the data path on each call, reopening
 * the file every time; failures are only printed.
 */
package com.evleria.navi.data.log;

import com.evleria.navi.MainInfo;

import java.io.FileWriter;
import java.util.Date;

/**
 * 记录
 * */


public class NaviLog 
{

	public static void WriteLog(String logStr)
	{
		try
		{
			Date date = new Date();
			FileWriter fw = new FileWriter(MainInfo.GetInstance().GetDataPath()+"locdata/navilog.txt", true);
			// getMonth counts from 0.
			fw.write(date.getMonth()+":"+date.getDate()+" "+date.getHours()+":"+date.getMinutes()+":"+date.getSeconds()+" "+logStr+"\r\n");
			fw.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
