/*
 * Fetches one bus route's detail text from a URL on a background thread. It reports through
 * handler messages: 103 before it starts, 4 to end the progress dialog, 2 with a dialog id on
 * failure, and 7 with the response body.
 */
package com.evleria.navi;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class BusDetailThread extends Thread{
	private String strUrl;
	public boolean isShow = true;
	private Handler handler;

	public BusDetailThread(Handler handler, Activity act, String strUrl) {
		this.handler = handler;
		this.strUrl = strUrl;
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
		// After Stop sets isShow to false, a late response is dropped without sending any message.
		if (isShow) {
			handler.sendEmptyMessage(4);
			if (resultValue == null) {
				Message message = handler.obtainMessage(2, new Integer(10));
				handler.sendMessage(message);
				return;
			}
			if (!resultValue.trim().equals("") && !resultValue.startsWith("error")) { 
				Message message = handler.obtainMessage(7, resultValue);
				handler.sendMessage(message);

			} else {
				//弹出提示框，网络问题
				Message message = handler.obtainMessage(2, new Integer(7));
				handler.sendMessage(message);
				return;
			}
		}
	}
}
