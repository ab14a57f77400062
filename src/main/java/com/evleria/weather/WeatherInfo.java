/*
 * Starts and stops a background thread that fetches weather for one area code and reports it to
 * the given Handler; starting again always stops the previous thread first.
 */
package com.evleria.weather;

import android.os.Handler;

//天气信息
public class WeatherInfo {
	private Handler mHandler;
	private int mAreaCode = -1;
	private WeatherInfoThread mWeatherInfoThread;
	public WeatherInfo(Handler handler,int code ){
		mHandler = handler;
		mAreaCode = code;
	}
	public void startGetWeatherInfo(){
		// Stops any earlier fetch so that two fetches never post results to the same Handler.
		stopGetWeatherInfo();
		mWeatherInfoThread = new WeatherInfoThread(mHandler,mAreaCode);
		mWeatherInfoThread.start();
	}
	
	public void stopGetWeatherInfo(){
		if(null != mWeatherInfoThread){
			mWeatherInfoThread.Stop();
			mWeatherInfoThread = null;
		}
	}
}
