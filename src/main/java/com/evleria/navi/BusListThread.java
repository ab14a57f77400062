/*
 * Fetches bus options from a URL on a background thread, after appending the user's bus preference
 * to it. It reports the outcome as handler messages in the same pattern as BusDetailThread, but
 * maps server error codes to their own dialog ids.
 */
package com.evleria.navi;

import android.os.Handler;
import android.os.Message;

public class BusListThread extends Thread {
	private String strUrl;
	public boolean isShow = true;
	private Handler handler;
	public static final String ERR_CODE_PARA_ERROR = "000001";
	public static final String ERR_CODE_NOT_IN_ONE_CITY = "000202";
	public static final String ERR_CODE_CITY_NOT_SURPPORT = "000211";
	public static final String ERR_CODE_FAIL = "000212";
	public static final int DIALOG_CITY_NOT_SURPPORT = 101;
	public static final int DIALOG_CITY_NOT_IN_ONE_CITY = 102;

	public BusListThread(Handler handler, String strUrl) {
		this.handler = handler;

		OpDB op = new OpDB(MainInfo.m_oContext);
		StringBuffer sbf = new StringBuffer();
		sbf.append(strUrl);
		sbf.append("&BS=");
		int bus_setting = op.getSetting("bus");
		
		// 未设置(-1)或0时按换乘最少查询
		if (bus_setting != -1 && bus_setting != 0) {
			sbf.append("PRSUB");
		} else {
			sbf.append("CHANGE");
		}

		this.strUrl = sbf.toString();
		handler.sendEmptyMessage(103);
	}

	public void run(){
		// 连接服务器获取数据
		Tool t = new Tool();
		String resultValue = t.getInput(strUrl);
		show(resultValue);
	}

	public void Stop(){
		isShow = false;
		handler.sendEmptyMessage(4);
	}
	/**
	 * 显示从服务器返回的内容
	 * @param resultValue
	 */
	public void show(String resultValue) {
		if (isShow) {
			handler.sendEmptyMessage(4);
			if (resultValue == null || resultValue.trim().equals("")) {
				Message message = handler.obtainMessage(2, new Integer(10));
				handler.sendMessage(message);
				return;
			}
			// A response of exactly $SN=0 maps to dialog 7, the same dialog as a failed query.
			if (resultValue.equals("$SN=0")) { 
				Message message = handler.obtainMessage(2, new Integer(7));
				handler.sendMessage(message);
				return;
			} else if (resultValue.startsWith("error")) {
				// The first six characters are skipped, e.g. error:000211 yields 000211, which
				// maps to dialog 101. Codes 000001 and 000212, and any unknown code, fall through
				// to dialog 7.
				String err = resultValue.substring(6);
				if(err.equals(ERR_CODE_CITY_NOT_SURPPORT)){//$ERROR=000211 城市不支持
					Message message = handler.obtainMessage(2, new Integer(DIALOG_CITY_NOT_SURPPORT));
					handler.sendMessage(message);
				}else if(err.equals(ERR_CODE_NOT_IN_ONE_CITY)){//$ERROR=000202 起始点终点不在同一城市
					Message message = handler.obtainMessage(2, new Integer(DIALOG_CITY_NOT_IN_ONE_CITY));
					handler.sendMessage(message);
				}else { //000001 参数错误000212 查询失败
					Message message = handler.obtainMessage(2, new Integer(7));
					handler.sendMessage(message);
				}
				
			} else {
				// Any other non-blank body is passed on unparsed as message 7.
				Message message = handler.obtainMessage(7, resultValue);
				handler.sendMessage(message);

			}
		}
	}
}
