/*
 * Fetches weather text for one area code on its own thread. run builds the request URL and
 * downloads it with NetTool, and parse pulls out the text between the INF= and $LNK markers. show
 * then sends that text to the Handler as a Message obj.
 */
package com.evleria.weather;

import android.os.Handler;
import android.os.Message;

import com.evleria.Constant;
import com.evleria.tools.NetTool;

//天气信息
public class WeatherInfoThread extends Thread{
	private Handler mHandler;
	private int mAreaCode = -1;
	/**
	 * Stop only sets this flag. It is checked before the download and again before sending, so a
	 * download already under way finishes, but its result is dropped.
	 */
	private boolean mStop = false;
	public WeatherInfoThread(Handler handler,int code ){
		mHandler = handler;
		mAreaCode = code;
	}
	
	public void Stop(){
		mStop = true;
	}
	
	public void run() {
		StringBuffer sb = new StringBuffer();
		sb.append(Constant.domain_user_server).append("telecomnavi/valueaddedsv?ID=20&AC=")
		.append(mAreaCode).append("&DV=1001");
		if(!mStop){
			String resultValue = NetTool.getData(sb.toString());
			show(resultValue);
			super.run();
		}
	}
	
	private void show(String value){
		if(!mStop){
			String result = parse(value);
			if( null != result){
				Message msg = new Message();
				msg.obj = result;
				mHandler.sendMessage(msg );
			}
		}
	}
	
	/**
	 * For "a INF=Sunny$LNK" this returns four spaces plus "Sunny". It returns null when msg is
	 * null, when INF= is missing or at index 0, or when $LNK comes before the text. "INF=$LNK"
	 * gives just the four spaces.
	 */
	private String parse(String msg){
		String info = null;
		if(msg != null && msg.indexOf("INF=") > 0
				&& msg.indexOf("$LNK") >= msg.indexOf("INF=") + 4){
			info = "    "+msg.substring(msg.indexOf("INF=") + 4,
					msg.indexOf("$LNK"));
		}
		return info;
	}
}
