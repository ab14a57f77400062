/*
 * Background service that runs a PreLoader at the device's position while the device is on Wi-Fi,
 * the map app is not active and the SD card setting is on. Network broadcasts, start commands,
 * location fixes and setIsSDCard each post an empty message after updating state. The handler then
 * decides whether to find a position, start the preloader at the known position, or stop it.
 * Locating runs through Wi-Fi, GSM and CDMA Locationer wrappers and stops after the first fix.
 */
package com.evleria.maplet.maper3;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;

import com.evleria.maplet.HelloMap;

public class Maplet extends Service implements LocationListener{
	
	/**
	 * Position in degrees multiplied by 3,600,000; both zero means no fix yet.
	 */
	private int curPosLon= 0, curPosLat= 0;
	private boolean mbLocationing= false;
	private Locationer wifiLocationer= null, gsmLocationer= null, cdmaLocationer= null;
	private boolean isSDCard= true, maperActive= false, nwConnected= false;
	private ConnMonitor connMonitor= new ConnMonitor();
	private PreLoader mPreLoader= null;
	private Handler handler= new Handler(){
		@Override
		public void handleMessage(Message msg){
			if (nwConnected && !maperActive && isSDCard){
				if (!mPreLoader.isRunning()){
					// Without a fix the handler starts locating first; onLocationChanged later
					// posts another message that starts the preloader.
					if (curPosLon== 0 && curPosLat== 0)
						startLocation();
					else{
						mPreLoader.setPosition(curPosLon, curPosLat);
						mPreLoader.start();
					}
				}
			}else{
				mPreLoader.stop();
			}
		}
	};
	
	private class ConnMonitor extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetInfo= connectivityManager.getActiveNetworkInfo();
				if (activeNetInfo== null){
					nwConnected= false;
					handler.sendEmptyMessage(0);
				} else {
					// Only a Wi-Fi connection counts as connected; mobile data clears the flag and
					// stops the preloader.
					if (activeNetInfo.getType()!= ConnectivityManager.TYPE_WIFI){
						nwConnected= false;
						handler.sendEmptyMessage(0);
					} else {
						nwConnected= true;
						handler.sendEmptyMessage(0);
					}
				}
			}
		}
		
	}
	
	private final IBinder mBinder= new LocalBinder();
	public class LocalBinder extends Binder{
		public Maplet getService(){
			return Maplet.this;
		}
	}
	
	@Override 
	public void onCreate(){
		super.onCreate();
		
		// The preloader is created before the receiver is registered so a connectivity broadcast
		// finds it in the handler.
		mPreLoader= new PreLoader(this);
		
		registerReceiver(connMonitor, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		
		SharedPreferences settings= PreferenceManager.getDefaultSharedPreferences(this);
		isSDCard= settings.getBoolean("maper3datadirissdcard", false);
		HelloMap.setUsrLib(this, settings.getBoolean("so_is_user", false));
		wifiLocationer= new Locationer(new WifiLocProvider(this));
		// A cell provider that fails to construct is left null and skipped when locating starts or
		// stops.
		try{
			gsmLocationer= new Locationer(new GCellLocProvider(this));
		}catch(Exception e){
			gsmLocationer= null;
		}
		try{
			cdmaLocationer= new Locationer(new CCellLocProvider(this));
		}catch (Exception e){
			cdmaLocationer= null;
		}
	}
	
	private void handleStartCommmand(Intent intent){
		// A null intent, as on a sticky restart, keeps the previous maperActive value.
		if (intent!= null)
			maperActive= intent.getBooleanExtra("AppStart", false);
		
		handler.sendEmptyMessage(0);
		if (maperActive)
			startLocation();
	}
	
	private void startLocation(){
		// mbLocationing keeps repeated calls from registering the listener again until
		// stopLocation clears it.
		if (!mbLocationing){			
			if (wifiLocationer!= null){
				wifiLocationer.requestLocationUpdates(this);
				mbLocationing = true;
			}
	
			if (gsmLocationer != null) {
				gsmLocationer.requestLocationUpdates(this);
				mbLocationing = true;
			}
			
			if (cdmaLocationer != null) {
				cdmaLocationer.requestLocationUpdates(this);
				mbLocationing = true;
			}
		}
	}
	
	private void stopLocation(){
		if (wifiLocationer!= null)
			wifiLocationer.removeUpdates(this);
		if (gsmLocationer!= null)
			gsmLocationer.removeUpdates(this);
		if (cdmaLocationer!= null)
			cdmaLocationer.removeUpdates(this);
		mbLocationing= false;
	}
	
	@Override
	public void onStart(Intent intent, int startId){
		super.onStart(intent, startId);
		handleStartCommmand(intent);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		super.onStartCommand(intent, flags, startId);
		handleStartCommmand(intent);
		return START_STICKY;
	}
	
	@Override
	public void onDestroy(){
		stopLocation();
		// Pending messages are removed before mPreLoader is set to null so a queued message does
		// not reach the handler afterwards.
		handler.removeCallbacksAndMessages(null);
		if (mPreLoader!= null){
			mPreLoader.stop();
		}
		mPreLoader= null;
		unregisterReceiver(connMonitor);
	}

	public void onLocationChanged(Location location) {
		// For example a latitude of 30.5 degrees is stored as 109800000.
		curPosLat= (int)(location.getLatitude()*3600*1000);
		curPosLon= (int)(location.getLongitude()*3600*1000);
		stopLocation();
		
		handler.sendEmptyMessage(0);
	}

	public void onProviderDisabled(String provider) {
		
	}

	public void onProviderEnabled(String provider) {
		
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
	public void setIsSDCard(boolean is){
		isSDCard= is;
		handler.sendEmptyMessage(0);
	}
	
	public IBinder onBind(Intent intent){
		return mBinder;
	}
}
