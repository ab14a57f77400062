/*
 * Watches Wi-Fi and connectivity broadcasts, plus two custom actions, and drives a retry loop
 * through a Handler on the thread that built the receiver. When Wi-Fi reports connected, a delayed
 * check polls every 2 s until the link, scan and IP address are ready. It then tries an HTTP
 * request on a background thread. On failure the current SSID is recorded, and after 1 s the code
 * either does a disconnect and reconnect or suspends that network and enables another saved
 * network in range. The wifiRebooted flag, shared by the Handler cases and DelayedCheckTask, picks
 * between these two recovery steps.
 */
package com.evleria.wifi;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.evleria.NaviManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class MyNetChangeBroadcast extends BroadcastReceiver {

	String LOG_TAG = "ouou";
	Context context;
	/**
	 * Set to 1 on a Wi-Fi connect and to 2 on mobile data, so the mobile-data toast shows once per
	 * switch.
	 */
	int networkType;

	final int MSG_REBOOT_WIFI = 2;
	final int MSG_CONNECT_WIFI = 3;
	final int MSG_CHECK_NETWORK = 4;
	public final int MSG_WIFI_NAME = 5;
	public final int MSG_IDLE = 6;
	public final int MSG_RECONNECT_WIFI = 7;
	public final int MSG_RETRY = 8;
	
	WifiHelper wifiHelper;
	
	public boolean pendingCheck;
	/**
	 * False until a recovery step has run since register; DelayedCheckTask reads it to escalate
	 * from reconnecting to switching networks.
	 */
	boolean wifiRebooted = false;
	
	long lastCheckTime = 0;
	/**
	 * Set true by ACTION_RESET_WIFI and false by ACTION_CHECK_WIFI.
	 */
	public boolean autoReconnect = true;
	/**
	 * Custom action strings; senders must broadcast exactly these values for onReceive to react.
	 */
	public static final String ACTION_RESET_WIFI = "RESETWIFI";
	public static final String ACTION_CHECK_WIFI = "CHECKWIFI";
	
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so every message and
	 * posted DelayedCheckTask runs there, one at a time.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case MSG_CHECK_NETWORK:
					checkWifiState();
					break;
				// Disables and disconnects the current network, then checkAllWifi enables the
				// first saved, in-range network whose SSID is not in the failed list.
				case MSG_CONNECT_WIFI://重连上wifi
					wifiHelper.reloadManagers();
					wifiHelper.suspendNetwork(wifiHelper.getNetworkId());
					wifiHelper.checkAllWifi();
					break;
				case MSG_REBOOT_WIFI://重启wifi
					rebootWifi();
					wifiRebooted = true;
					break;
				case MSG_RECONNECT_WIFI:
					wifiHelper.reconnectWifi();
					wifiRebooted = true;
					break;
				// Sent after a failed internet check. The delayed task is posted first, but it
				// runs 1 s later on this same thread, so addSsid has already recorded the failing
				// SSID when recovery starts.
				case MSG_WIFI_NAME:
					handler.postDelayed(new DelayedCheckTask(
							DelayedCheckTask.DELAYED_REBOOT_WIFI), 1000);
					WifiLog.log("####WifiName():" + wifiHelper.getSsid());
					wifiHelper.addSsid(wifiHelper.getSsid());
					break;
				case MSG_RETRY:
					break;
				}
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Posted with a delay; it only sends a message, so the real work happens inside handleMessage.
	 */
	public class DelayedCheckTask implements Runnable {
		public static final int DELAYED_REBOOT_WIFI = 1;
		public static final int DELAYED_CHECK_WIFI = 3;
		int checkType;

		public DelayedCheckTask(int checkType_) {
			checkType = checkType_;
		}

		@Override
		public void run() {
			// First failure after register: wifiRebooted is false, so MSG_RECONNECT_WIFI runs and
			// sets it true; the next failure sends MSG_CONNECT_WIFI instead.
			if (checkType == DELAYED_REBOOT_WIFI) {
				WifiLog.log("是否重启过wifi:" + wifiRebooted);
				if (!wifiRebooted) {
					handler.sendEmptyMessage(MSG_RECONNECT_WIFI);
				} else {
					handler.sendEmptyMessage(MSG_CONNECT_WIFI);
				}
			}else if(checkType == DELAYED_CHECK_WIFI){
				handler.sendEmptyMessage(MSG_CHECK_NETWORK);
			}

		}

	}

	/** 检查wifi是否连接成功 */
	private void checkWifiState() {
		// Refreshes the cached WifiInfo so the IP and BSSID checks below see the current link.
		wifiHelper.reloadManagers();
		// With Wi-Fi off the polling stops here; nothing is rescheduled.
		if (!wifiHelper.wifiManager.isWifiEnabled()) {
			Toast.makeText(context, "没有可用wlan", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!wifiHelper.isWifiConnected()
				|| wifiHelper.getActiveNetworkType() != ConnectivityManager.TYPE_WIFI) {
			// Not connected yet, or the active network is not Wi-Fi: poll again in 2 s, with no
			// retry limit.
			handler.postDelayed(new DelayedCheckTask(DelayedCheckTask.DELAYED_CHECK_WIFI), 2000);
		} else {
			// scanFinished is set by WifiHelper's scan thread. getIpAddress is null while the
			// address is 0, so the loop waits for DHCP.
			if (wifiHelper.scanFinished && wifiHelper.wifiManager.isWifiEnabled()
					&& wifiHelper.isWifiEnabled() && wifiHelper.isWifiConnected()
					&& (wifiHelper.getIpAddress() != null)
					&& (wifiHelper.getBssid() != null)) {
				checkInternetConnection();
			} else {
				handler.postDelayed(
						new DelayedCheckTask(DelayedCheckTask.DELAYED_CHECK_WIFI),
						2000);
			}
		}
	}

	public MyNetChangeBroadcast(Context context_) {
		context = context_;
		// Building WifiHelper starts a Wi-Fi scan at once.
		wifiHelper = new WifiHelper(context);
	}

	@Override
	public void onReceive(Context context_, Intent intent) {
		
		Log.d("ouou", "网络状态改变" + intent.getAction());
		
		// Assumes the intent carries an action; a null action would throw here.
		if(intent.getAction().equals(ACTION_RESET_WIFI)){
			autoReconnect = true;
			if (wifiHelper != null) {
				// Suspended networks exist, so WifiHelper.rebootWifi clears that record and
				// toggles Wi-Fi; the mobile check below is skipped.
				if (wifiHelper.wifiManager.isWifiEnabled() && wifiHelper.getSuspendedWifis().size() > 0) {
					wifiHelper.rebootWifi();
					return;
				}
			}
		}else if(intent.getAction().equals(ACTION_CHECK_WIFI)){
			ConnectivityManager  con=(ConnectivityManager)context_.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo.State wifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			autoReconnect = false;
			if (NetworkInfo.State.CONNECTED == wifi && wifiHelper.getActiveNetworkType() == ConnectivityManager.TYPE_WIFI){
				WifiLog.log("wlan网");
				// Clearing the failed-SSID list makes every saved network a candidate again.
				wifiHelper.getSsidList().clear();
				networkType = 1;
				wifiHelper.reloadManagers();
				handler.postDelayed(new DelayedCheckTask(DelayedCheckTask.DELAYED_CHECK_WIFI), 3000);
				return;
			}
		}else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
			// Wi-Fi state changes are ignored unless this app's process is in the foreground.
			if(!isAppInForeground(context_)){
				return;
			}
			
			Parcelable p = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			WifiLog.log("#####parcelableExtra:" + p);
			if (p != null) {
				NetworkInfo.State networkState = ((NetworkInfo) p).getState();
				boolean isConnect = NetworkInfo.State.CONNECTED == (networkState) ? true : false;
				if(isConnect){
					networkType = 1;
					wifiHelper.reloadManagers();
					handler.postDelayed(new DelayedCheckTask(DelayedCheckTask.DELAYED_CHECK_WIFI), 3000);
					return;
				}
			}
		}
		// CONNECTIVITY_ACTION, and any case above that did not return, ends in this mobile-data
		// check.
		final ConnectivityManager connectivityManager = (ConnectivityManager) context_
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
		if (NetworkInfo.State.CONNECTED == mobile
				&& wifiHelper.getActiveNetworkType() == ConnectivityManager.TYPE_MOBILE) {
			WifiLog.log("手机网");
			wifiHelper.getSsidList().clear();
			// networkType is reset to 1 by each Wi-Fi connect, so the toast shows again after
			// every switch back to mobile.
			if(networkType != 2){
				networkType = 2;
				Toast.makeText(NaviManager.getInstance().getContext(), "正在使用手机数据流量上网", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Returns the live active network type (ConnectivityManager.TYPE_*, or -1), not the
	 * networkType field.
	 */
	public int getNetworkType(){
		return wifiHelper.getActiveNetworkType();
	}
	
	/** 注册 */
	public void register() {
		// When Wi-Fi is disabled the receiver is not registered, and a later unregister throws
		// inside its try block.
		if (!wifiHelper.wifiManager.isWifiEnabled()) {
			return;
		}
		WifiLog.log("注册");
		wifiRebooted = false;
		IntentFilter itFilter = new IntentFilter();
		// 当网络状态发生变化时
		itFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// 当wifi网络状态发生变化时
		itFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		//重启wifi
		itFilter.addAction(ACTION_RESET_WIFI);
		//check连接上的wifi
		itFilter.addAction(ACTION_CHECK_WIFI);
		
		context.registerReceiver(this, itFilter);

	}
	/** 提供外界销毁 */
	public void unregister() {
		WifiLog.log("销毁");
		try {
			// Toggles Wi-Fi to drop the suspended-network record before unregistering; exceptions
			// are only logged.
			if (wifiHelper.wifiManager.isWifiEnabled()){
				if(wifiHelper.getSuspendedWifis().size() > 0)
				wifiHelper.rebootWifi();
			}
			context.unregisterReceiver(this);
		}catch(Exception e){
			WifiLog.log("unregisterReceiver");
			e.printStackTrace();
		}
	}

	/** 重启wifi */
	public void rebootWifi() {
		// Unlike WifiHelper.rebootWifi, this leaves the suspended-network list as it is.
		wifiHelper.disableWifi();
		wifiHelper.enableWifi();
	}

	/** 通过ping判断是否成功连接上互联网 */
	public void pingCheck() {

		// Waits 2 s, then runs one ping with a 100-second deadline; exit status 0 counts as
		// success.
		new Thread() {
			public void run() {
				try {
					sleep(2000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				String result = "";
				Process p = null;
				try {
					System.out.println("开始");
					p = Runtime.getRuntime().exec("ping -c 1 -w 100 202.108.22.5");
					// 返回值
					int status = p.waitFor();
					// 读取ping的内容，可不加。
					InputStream input = p.getInputStream();
					BufferedReader in = new BufferedReader(
							new InputStreamReader(input));
					StringBuffer buffer = new StringBuffer();
					String line = "";
					while ((line = in.readLine()) != null) {
						buffer.append(line);
					}
					System.out.println("Return ============" + buffer.toString());

					// PING的状态
					if (status == 0) {
						result = "success";
					} else {
						result = "faild";
					}
				} catch (IOException e) {
					result = "faild";
				} catch (InterruptedException e) {
					result = "faild";
				} finally {
					if (p != null) {
						p.destroy();
					}
				}
				Log.d(LOG_TAG, "开关呀:结果 ============" + result);

				// A failed ping feeds the same MSG_WIFI_NAME recovery path as a failed HTTP check;
				// success clears the failed-SSID list.
				if (result.equals("") || result.equals("faild")) {
					wifiHelper.reloadManagers();
					handler.sendEmptyMessage(MSG_WIFI_NAME);
				}else{
					wifiHelper.getSsidList().clear();
				}
			}
		}.start();

	}
	
	/**
	 * 判断程序是否在前台运行
	 */
	public boolean isAppInForeground(Context context) {
		// Matches the process name against the package name and requires IMPORTANCE_FOREGROUND; a
		// null process list gives false.
		ActivityManager activityManager = (ActivityManager) context
				.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
	
	private void checkInternetConnection() {
		// Network I/O runs off the Handler thread, and results come back as Handler messages.
		new Thread() {
			public void run() {
				try {
					URL url = new URL("http://127.0.0.1:8090");
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// Each of connect and read may take up to 6 s before throwing.
					conn.setConnectTimeout(6000);
					conn.setReadTimeout(6000);
					conn.connect();
					WifiLog.log("conn.getResponseCode():" + conn.getResponseCode());
					// Any status other than 200, or any exception, marks the current SSID as
					// failed and starts recovery.
					if (null != conn && 200 != conn.getResponseCode()) {
						wifiHelper.reloadManagers();
						handler.sendEmptyMessage(MSG_WIFI_NAME);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					wifiHelper.reloadManagers();
					handler.sendEmptyMessage(MSG_WIFI_NAME);
					return;
				}
				// Success clears the failed-SSID list, so earlier failures no longer block those
				// networks.
				wifiHelper.getSsidList().clear();
				WifiLog.log("cccccccccccccc33555");
			}
		}.start();
	}
}
