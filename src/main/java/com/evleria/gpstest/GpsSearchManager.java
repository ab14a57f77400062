/*
 * Drives the steps of a GPS test for GpsTestView by sending it messages through one Handler.
 * setListening and startNetworkThread cancel the previous GpsFixChecker or GpsRelistenThread, then
 * create and start a new one. reportGpsAvailable and reportNetworkAvailable check LocationManager
 * providers. startLocationTimeout registers a GpsLocationReceiver and arms a one-shot timer whose
 * firing means no fix arrived, while a second timer can poll the usable satellite count each
 * second. stopListening restarts the location service, cancels both threads and tears down both
 * timers and the receiver.
 */
package com.evleria.gpstest;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;

import com.evleria.NaviManager;
import com.evleria.base.EnaviAplication;

import java.util.Timer;
import java.util.TimerTask;

/*
 * GPS搜索管理类
 */
public class GpsSearchManager {
	private Context context;
	private Handler handler;

	///////////////////////////////////////////////////////////////////
	//星历线程使用消息定义
	public static final int MSG_UNSET = 0;
	public static final int MSG_LOCATION_FIXED = 1;
	///////////////////////////////////////////////////////////////////
	private GpsFixChecker gpsThread = null;
	private GpsRelistenThread networkThread = null;
	
	public GpsSearchManager(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		// These instances are not started here; setListening and startNetworkThread cancel and
		// replace them before each start, since a Thread can be started only once.
		gpsThread = new GpsFixChecker(handler);
		networkThread = new GpsRelistenThread(handler);
	}
	
	public void setListening( boolean flag){
		if (flag) {
			if (gpsThread != null) {
				gpsThread.cancel();
			}
			gpsThread = new GpsFixChecker(handler);
			gpsThread.start();
		} else { //stop gps listener for test
				((EnaviAplication) context.getApplicationContext()).stopLocationService();
		}
	}
	
	public void startNetworkThread() {
		if (networkThread != null) {
			networkThread.cancel();
		}
		networkThread = new GpsRelistenThread(handler);
		networkThread.start();
	}
	
	/**
	 * The service is restarted here, not stopped, so it keeps running after the test ends;
	 * cancelled threads may still run their Handler step but send no result message.
	 */
	public void stopListening() {  //stop线程和移除gps监听
		((EnaviAplication) context.getApplicationContext()).restartLocationService();
		if (gpsThread != null) {
			gpsThread.cancel();
			gpsThread = null;
		}
		if (networkThread != null) {
			networkThread.cancel();
			networkThread = null;
		}
		stopSatellitePolling();
		stopLocationRequest();
	}
	
	public void reportGpsAvailable() {
		LocationManager mLm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean gpsAvailable = mLm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (gpsAvailable) {
			handler.sendEmptyMessage(GpsTestView.MSG_SATELLITES_RECEIVING);
		} else {
			handler.sendEmptyMessage(GpsTestView.MSG_GPS_DISABLED);
		}
	}
	
	public void reportNetworkAvailable() {
		LocationManager mLm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean networkAvailable = mLm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (networkAvailable) {
			handler.sendEmptyMessage(GpsTestView.MSG_NETWORK_ASSIST_TRY);
		} else {
			handler.sendEmptyMessage(GpsTestView.MSG_NETWORK_ASSIST_OFF);
		}
	}
	
////////////////////////////////////////////////////////////////////
// 	卫星数拉取定时器
////////////////////////////////////////////////////////////////////
	private Timer satelliteTimer;
	private TimerTask satelliteTask;
	private int pollCount = 0;
	public void startSatellitePolling() {
		if (satelliteTask != null) {
			satelliteTask.cancel();
			satelliteTask = null;
		}
		if (satelliteTimer != null) {
			satelliteTimer.cancel();
			satelliteTimer.purge();
			satelliteTimer = null;
		}
		pollCount = 0;
		satelliteTimer = new Timer();
		satelliteTask = new TimerTask() {

		@Override
		public void run() {
			// Sends counts while pollCount is 0 through 60, i.e. 61 MSG_SATELLITE_COUNT messages
			// one second apart starting at once; after that, each tick sends
			// MSG_SATELLITE_POLL_END until stopSatellitePolling() cancels the timer.
			if (pollCount <= 60) {
				int count = countUsableSatellites();
				Message message = handler.obtainMessage();
				message.what = GpsTestView.MSG_SATELLITE_COUNT;
				message.obj = count;
				handler.sendMessage(message);
				pollCount ++;
			} else { //超过60次，发结果将其停止?
				handler.sendEmptyMessage(GpsTestView.MSG_SATELLITE_POLL_END);
			}
		}
			
		};
		// A delay of 0 and a period of 1000 ms make the first poll run immediately on the timer's
		// own thread, so results reach the UI only through handler.
		satelliteTimer.schedule(satelliteTask, 0, 1000);
	}
	
	public void stopSatellitePolling() {
		if (satelliteTask != null) {
			satelliteTask.cancel();
			satelliteTask = null;
		}
		if (satelliteTimer != null) {
			satelliteTimer.cancel();
			satelliteTimer.purge();
			satelliteTimer = null;
		}
	}
	/*
	 * 计算可用卫星数
	 */
	private int countUsableSatellites() {
		int count = 0;
		if (((EnaviAplication)context.getApplicationContext()).getLocationService() == null) {//内部无监听服务
			return count;
		}
		GpsStatus status = ((EnaviAplication)context.getApplicationContext()).getLocationService().getGpsStatus();
		if (status == null) {
			return count;
		}
		for (GpsSatellite sate : status.getSatellites()) {
			int prn = sate.getPrn();
			float snr = sate.getSnr();
			float ele = sate.getElevation();
			float azi = sate.getAzimuth();
			// A satellite counts only with elevation below 90, non-negative azimuth and
			// signal-to-noise ratio, and a positive PRN; e.g. one reporting snr -1 is skipped.
			if (ele >= 90.0f || azi < 0.0f || prn <= 0|| snr < 0.0f) {
				continue;
			}
			count ++;
		}
		
		return count;
	}
	
////////////////////////////////////////////////////////////////////
//	监听时长拉取定时器
////////////////////////////////////////////////////////////////////
	private Timer timeoutTimer;
	private TimerTask timeoutTask;
	private GpsLocationReceiver locationListener;

	public void startLocationTimeout() {
		// Drops any receiver left from an earlier round first, so its pending fix cannot race the
		// new timer.
		if (locationListener != null && locationListener.isRegistered()) {
			locationListener.unregister();
		}
		if (timeoutTask != null) {
			timeoutTask.cancel();
			timeoutTask = null;
		}
		if (timeoutTimer != null) {
			timeoutTimer.cancel();  //cancel停止timer中任务排队，purge清除已取消的任务
			timeoutTimer.purge();
			timeoutTimer = null;
		}
		if (locationListener == null) {
			locationListener = new GpsLocationReceiver(context, handler);
		}
		locationListener.register();
		timeoutTimer = new Timer();
		timeoutTask = new TimerTask() {
			
			@Override
			public void run() {
				if (locationListener != null && locationListener.isRegistered()) {
					locationListener.unregister();
					// Sends the timeout only if the receiver is still registered; after a fix it
					// has already unregistered itself, so nothing is sent.
					handler.sendEmptyMessage(GpsTestView.MSG_LOCATE_TIMEOUT);
				}
			}
		};
		int timeout = 0;
		// Timeout choices in seconds, picked by the int setting keyed 26; with no setting, index 2
		// gives 120 * 1000 = 120000 ms. A stored value must lie in 0..3.
		int[] lists = {30, 60, 120, 180};
		int defaultValue = 2;
		int index = defaultValue;
		if (NaviManager.getInstance().getMapActivity().m_App.getIntSettings().containsKey(Integer.valueOf(26))) {  //检索gps 定位超时设置
			index = ((Integer) NaviManager.getInstance().getMapActivity().m_App.getIntSettings().get(Integer.valueOf(26))).intValue();
		}
		timeout = lists[index]*1000;
		timeoutTimer.schedule(timeoutTask, timeout);
	}
	
	public void stopLocationRequest() {
		if (timeoutTask != null) {
			timeoutTask.cancel();
			timeoutTask = null;
		}
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer.purge();
			timeoutTimer = null;
		}
		if (locationListener != null && locationListener.isRegistered()) {  
			locationListener.unregister();
		}
		// Cleared so the next startLocationTimeout creates a fresh receiver bound to the current
		// handler.
		locationListener = null;
	}
	
}
