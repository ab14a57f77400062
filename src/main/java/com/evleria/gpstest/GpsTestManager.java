/*
 * Drives a GPS test: it starts and stops GPS through helper threads or directly, checks whether
 * location providers are enabled, polls the usable satellite count every second, and runs a timed
 * position fix. Every result goes back as a numbered message to the handler given at construction.
 * The two timers and the current start and stop threads are kept as fields, so each restart
 * cancels what the previous call left running, and Stop tears all of it down.
 */
package com.evleria.gpstest;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;

import com.evleria.NaviManager;
import com.evleria.base.map.MapActivity;
import com.evleria.loc.LocModuleInterface;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class GpsTestManager {
	
	private Context mContext;
	private Handler mHandler;
	
	/**
	 * Built in the constructor but never started there; startGps and stopGps replace them with
	 * running threads.
	 */
	private GpsTestStartThread mGpsTestStart = null;
	private GpsTestStopThread mGpsTestStop = null;	
	
	private Timer mTimer;
	private TimerTask mTimerTask;
	
	private Timer mGetPositionTimer;
	private TimerTask mGetPositionTimerTask;
	
	/**
	 * Ticks taken by the satellite timer since it was last started.
	 */
	private int mCount = 0;
	
	private LocModuleInterface locInterface;
	private static final int TIME_INTERVAL_GPSTEST = 1000;
	
	public static final int start = 0;
	public static final int stop = 1;

	public GpsTestManager(Context context, Handler theHandler){
		mContext = context;
		mHandler = theHandler;
		mGpsTestStart = new GpsTestStartThread(theHandler);
		mGpsTestStop = new GpsTestStopThread(theHandler);
	}
	
	/**
	 * 开启Gps
	 * @param isThread 是否使用子线程开启Gps
	 */
	public void startGps(boolean isThread){
		// Flagging the old thread stops its late result from reaching the handler; the new thread
		// reports after its own delay.
		if(isThread){
			if(mGpsTestStart != null){
				mGpsTestStart.Stop();
			}
			mGpsTestStart = new GpsTestStartThread(mHandler);
			mGpsTestStart.start();
		}else{
			// Without a thread, GPS starts at once and no result message is sent.
			NaviManager.getInstance().getLocModule();
			LocModuleInterface.StartGPS();
		}
	}
	
	/**
	 * 停止Gps
	 */
	public void stopGps(){
		if(mGpsTestStop != null){
			mGpsTestStop.Stop();
		}
		mGpsTestStop =  new GpsTestStopThread(mHandler);
		mGpsTestStop.start();
	}
	
	/**
	 * 停止
	 */
	public void Stop(){
		// Stops GPS synchronously, then flags both helper threads so that neither posts another
		// message.
		NaviManager.getInstance().getLocModule();
		LocModuleInterface.StopGPS();
		if(mGpsTestStart != null){
			mGpsTestStart.Stop();
			mGpsTestStart = null;
		}
		if(mGpsTestStop != null){
			mGpsTestStop.Stop();
			mGpsTestStop = null;
		}
		stopShowAvaliableSateLiteNum();
		
		stopGetPosition();
	}
	
	/**
	 * 查看Gps是否可用
	 */
	public void checkGps() {
		// Posts 774 when the GPS provider is enabled and 773 otherwise.
		LocationManager locationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			mHandler.sendEmptyMessage(774);
		} else {
			mHandler.sendEmptyMessage(773);
		}
	}
	
	/**
	 * 检查网络Gps是开启
	 */
	public void checkNetWorkGps(){
		LocationManager locationManager = (LocationManager) mContext
		.getSystemService(Context.LOCATION_SERVICE);
		// Posts 775 when the network provider is enabled and 776 otherwise.
		if (locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			mHandler.sendEmptyMessage(775);
		} else {
			mHandler.sendEmptyMessage(776);
		}
	}
	
	/**
	 * 显示Gps可用卫星数
	 */
	public void showAvaliableSateLiteNum() {
		// Cancels any running poll first, so a repeated call does not leave two timers posting.
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
		mCount = 0;
		
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			// The first tick runs at once. Ticks with mCount 0 through 60 post 777 with the count,
			// 61 messages over about a minute, and each later tick posts 778 until the timer is
			// stopped.
			public void run() {
				if (mCount <= 60) {
					int avaliable = getAvaliableSateliteNum();
					
					// 每次发送新的消息，已发送的消息不能重复使用
					Message msg = new Message();
					msg.what = 777;
					msg.obj = avaliable;
					mHandler.sendMessage(msg);
					mCount++;
				} else {
					mHandler.sendEmptyMessage(778);
				}
			}
		};
		mTimer.schedule(mTimerTask, 0, TIME_INTERVAL_GPSTEST);
	}
	
	/**
	 * 停止显示Gps可用卫星数
	 */
	public void stopShowAvaliableSateLiteNum() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}
	
	// 获取当前可用卫星数
	private int getAvaliableSateliteNum() {
		int count = 0;
		NaviManager mainInfo = NaviManager.getInstance();
		GpsStatus gs = mainInfo.getLocModule().GetCurGSV();
		if (gs == null) {
			return count;
		} else {
			Iterable<GpsSatellite> allSatellites = gs.getSatellites();
			Iterator<GpsSatellite> iter = allSatellites.iterator();
			count = 0;
			while (iter.hasNext()) {
				GpsSatellite gpsSatellite = iter.next();
				int mPrn = gpsSatellite.getPrn();
				float mSnr = gpsSatellite.getSnr();
				float mElev = gpsSatellite.getElevation();// 卫星仰角
				float mAzi = gpsSatellite.getAzimuth();// 方位角
				// Only satellites with elevation under 90, a positive PRN, and non-negative
				// azimuth and SNR are counted; one at elevation 90 is skipped.
				if (mElev >= 90 || mAzi < 0 || mPrn <= 0 || mSnr < 0) {
					continue;
				} else {
					count++;
				}
			}
			return count;
		}
	}
	
	public void startGetPosition(){
		// A fix already in progress has its positioning stopped and its timer cancelled before the
		// new one begins.
		if(locInterface!= null){
			locInterface.StopPos();
		}
		if (mGetPositionTimerTask != null) {
			mGetPositionTimerTask.cancel();
			mGetPositionTimerTask = null;
		}
		if (mGetPositionTimer != null) {
			mGetPositionTimer.cancel();
			mGetPositionTimer.purge();
			mGetPositionTimer = null;
		}
		
		if(locInterface== null){
			locInterface = NaviManager.getInstance().getLocModule();
		}
		LocModuleInterface.StartGPS();
		mGetPositionTimer = new Timer();
		// Fires once after the delay, stopping GPS and posting 779 if locInterface is still set.
		mGetPositionTimerTask = new TimerTask() {
			public void run() {
				if(locInterface!=null){
					LocModuleInterface.StopGPS();
					mHandler.sendEmptyMessage(779);
				}

			}
		};
		MapActivity mapAct = (MapActivity)(NaviManager.getInstance().getMapActivity());
		// Setting 26 is an index into the table of delays in seconds; index 2 gives 120 * 1000 =
		// 120000 ms before the timer fires.
		int selectIndex = (Integer)mapAct.m_App.getIntSettings().get(26);
		int[] themeValue = new int[]{30,60,120,180};
		long timeInterval = themeValue[selectIndex]*1000;
		mGetPositionTimer.schedule(mGetPositionTimerTask, timeInterval);
	}
	
	public void stopGetPosition(){
		if (mGetPositionTimerTask != null) {
			mGetPositionTimerTask.cancel();
			mGetPositionTimerTask = null;
		}
		if (mGetPositionTimer != null) {
			mGetPositionTimer.cancel();
			mGetPositionTimer.purge();
			mGetPositionTimer = null;
		}
		// GPS is stopped here only if startGetPosition had set locInterface.
		if(locInterface!= null){
			LocModuleInterface.StopGPS();
		}
		locInterface = null;
	}
}
