/*
 * Wraps WifiManager and ConnectivityManager, and caches a WifiInfo snapshot, the latest scan
 * results and the saved configurations. connectionInfo is refreshed only by the constructor and
 * reloadManagers, so getters such as getSsid, getIpAddress and getNetworkId reflect the last
 * reload. scanWifi starts a scan and a background thread that dedupes the results, drops saved
 * configs not in range and then sets scanFinished. checkAllWifi repeats that pruning synchronously
 * and enables the first saved in-range network whose SSID is not in ssidList. suspendNetwork
 * records each disabled configuration in suspendedWifis, and rebootWifi clears that record and
 * toggles Wi-Fi.
 */
package com.evleria.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class WifiHelper {

	Context context;
	public android.net.wifi.WifiManager wifiManager;
	private WifiInfo connectionInfo;
	/**
	 * Shortened in place by dedupeScanResults.
	 */
	private List<ScanResult> scanResults;
	/**
	 * Shortened in place by removeStaleConfigs, so indexes passed to connectSavedNetwork refer to
	 * the pruned list.
	 */
	private List<WifiConfiguration> configuredNetworks;
	/**
	 * Most recently suspended first, one entry per SSID.
	 */
	private List<WifiConfiguration> suspendedWifis;
	ConnectivityManager connectivityManager;

	/**
	 * Written by the scan thread and read by the receiver's polling loop.
	 */
	boolean scanFinished;
	boolean connecting;

	/**
	 * Stays null until createWifiLock is called.
	 */
	android.net.wifi.WifiManager.WifiLock wifiLock;
	WifiHelper peer;

	int scanRetries = 0;
	
	/**
	 * SSIDs that failed an internet check; checkAllWifi will not reconnect to them.
	 */
	private List<String> ssidList;
	
	public WifiHelper(Context context) {
		this.context = context;
		wifiManager = (android.net.wifi.WifiManager) context
				.getSystemService(context.WIFI_SERVICE);
		connectionInfo = fetchConnectionInfo(wifiManager);

		this.connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both lists must exist before scanWifi, which clears them.
		ssidList = new ArrayList<String>();
		suspendedWifis = new ArrayList<WifiConfiguration>();
		scanWifi();
	}

	/**
	 * Gets the services again and takes a fresh WifiInfo snapshot for the cached getters.
	 */
	public void reloadManagers() {
		this.wifiManager = (android.net.wifi.WifiManager) context
				.getSystemService(context.WIFI_SERVICE);
		this.connectionInfo = fetchConnectionInfo(wifiManager);

		this.connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Any exception yields null, and the getters then return their fallback values.
	 */
	private WifiInfo fetchConnectionInfo(android.net.wifi.WifiManager wm) {
		WifiInfo newInfo = null;
		try {
			newInfo = wm.getConnectionInfo();
		} catch (Exception ex) {
			// 获取失败时返回null
		}
		return newInfo;
	}
	public List<WifiConfiguration> getSuspendedWifis() {
		return suspendedWifis;
	}
	/**
	 * Returns the internal list itself; callers clear it directly.
	 */
	public ArrayList<String> getSsidList() {
		return (ArrayList<String>) ssidList;
	}
	/**
	 * Null and empty names are ignored, and exact duplicates are skipped. Example: with ["\"A\""],
	 * adding "\"A\"" changes nothing and adding "\"B\"" appends it.
	 */
	public void addSsid(String ssid) {
		if (!TextUtils.isEmpty(ssid)) {
			int count = ssidList.size();
			for (int i = 0; i < count; i++) {
				if (ssidList.get(i) != null) {
					if (ssidList.get(i).equals(ssid)) {
						return;
					}
				}
			}
			ssidList.add(ssid);
		}
	}
	/** 获取wifi是否连接上wifi */
	public boolean isWifiConnected() {
		NetworkInfo info = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info.isConnected();
	}

	/**
	 * 获取当前连接的网络类型,手机网络还是Wi-Fi，无连接时返回-1
	 */
	public int getActiveNetworkType() {
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		return (info == null) ? -1 : info.getType();
	}

	public boolean isWifiEnabled() {
		return wifiManager.isWifiEnabled();
	}

	public void enableWifi() {
		wifiManager.setWifiEnabled(true);
	}

	public void disableWifi() {
		if (wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(false);
		}
	}

	/**
	 * Clears the suspended-network record before turning Wi-Fi off and back on.
	 */
	public void rebootWifi() {
		suspendedWifis.clear();
		disableWifi();
		enableWifi();
	}

	/**
	 * 判断网络是否可用
	 */
	public boolean checkInternetAvailable() {
		boolean checkInternet = false;
		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		/* 判断WIFI网卡是否连接上 */
		con.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		NetworkInfo info = con.getActiveNetworkInfo();
		// True only when an active network exists and is both connected and available; otherwise a
		// toast is shown and the result is false.
		if (info != null && info.isAvailable()) {
			if (con.getActiveNetworkInfo() != null) {
				checkInternet = con.getActiveNetworkInfo().isConnected()
						&& con.getActiveNetworkInfo().isAvailable();
			}
		} else {
			Toast.makeText(context.getApplicationContext(),
					"现在没有连接Internet，请连接Internet！", Toast.LENGTH_SHORT)
					.show();
		}
		return checkInternet;
	}

	/**
	 * Returns -1 with no manager, no snapshot or Wi-Fi off; getLinkSpeedOrZero returns 0 and skips
	 * the enabled check.
	 */
	public int getLinkSpeed() {
		if (wifiManager == null || connectionInfo == null
				|| !wifiManager.isWifiEnabled()) {
			return -1;
		}

		return connectionInfo.getLinkSpeed();
	}
	
	public int getWifiState() {
		return wifiManager.getWifiState();
	}

	/**
	 * createWifiLock must run first.
	 */
	public void acquireWifiLock() {
		 wifiLock.acquire();
	}
	/**
	 * Checks isHeld so repeated calls do not stack acquisitions.
	 */
	public void reacquireWifiLock() {
		if (!wifiLock.isHeld()) {
			wifiLock.acquire();
		}
	}
	public void createWifiLock() {
		this.wifiLock = wifiManager.createWifiLock("Test");
	}
	/**
	 * idx indexes the pruned configuredNetworks; passing true to enableNetwork asks to connect to
	 * this network and disable the others.
	 */
	public boolean connectSavedNetwork(int idx) {
		if (idx >= configuredNetworks.size()) {
			return false;
		}
		return wifiManager.enableNetwork(
				configuredNetworks.get(idx).networkId, true);
	}

	/** 扫描wifi */
	public boolean scanWifi() {
		ssidList.clear();
		suspendedWifis.clear();
		scanFinished = false;
		scanResults = null;
		configuredNetworks = null;
		wifiManager.startScan();
		try {
			scanResults = wifiManager.getScanResults();
		} catch (Exception e) {
			scanResults = null;
			e.printStackTrace();
		}
		configuredNetworks = wifiManager.getConfiguredNetworks();
		scanRetries = 0;
		
		new Thread() {
			public void run() {
				while (dedupeScanResults() == null && scanRetries < 10) {
					try {
						scanRetries++;
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				removeStaleConfigs();
				scanFinished = true;
			};
		}.start();
		
		return false;
	}

	/** 检查已保存的wifi中是否有需要重新连接的wifi */
	public void checkAllWifi() {
		try {
			scanResults = wifiManager.getScanResults();
		} catch (Exception e) {
			scanResults = null;
			e.printStackTrace();
		}
		configuredNetworks = wifiManager.getConfiguredNetworks();
		scanResults = dedupeScanResults();
		configuredNetworks = removeStaleConfigs();

		if (configuredNetworks != null) {
			for (int i = 0; i < configuredNetworks.size(); i++) {
				WifiLog.log("###bssid_list.size():" + ssidList.size());
				boolean isToConnect = true;
				for (int j = 0; j < ssidList.size(); j++) {
					String ssidName1 = configuredNetworks.get(i).SSID;
					String ssidName2 = ssidList.get(j);
					if (ssidName1.equals(ssidName2)) {
						isToConnect = false;
						break;
					}
					// WifiConfiguration and WifiInfo wrap UTF-8 SSIDs in quotes while other
					// sources may not, so quotes are stripped and spaces trimmed before the second
					// comparison.
					if(ssidName1.startsWith("\"") && ssidName1.endsWith("\"")){
						ssidName1 = ssidName1.substring(1, ssidName1.length() - 1);
					}
					if(ssidName2.startsWith("\"") && ssidName2.endsWith("\"")){
						ssidName2 = ssidName2.substring(1, ssidName2.length() - 1);
					}
					if (ssidName1.trim().equals(ssidName2.trim())) {
						isToConnect = false;
						break;
					}
				}
				WifiLog.log("是否重联isToConnect："+ isToConnect);
				if(isToConnect){
					connectSavedNetwork(i);
					break;
				}
			}
		} else {
			WifiLog.log("checkAllWifi失败");
		}
	}

	/** 获取准备连接的wifi热点，去掉扫描结果中没有的已保存热点 */
	public List<WifiConfiguration> removeStaleConfigs() {
		if (configuredNetworks == null || scanResults == null) {
			return configuredNetworks;
		}
		int cnt = configuredNetworks.size();
		for (int idx = 0; idx < cnt; idx++) {
			boolean found = false;
			for (int jdx = 0; jdx < scanResults.size(); jdx++) {
				String ssidName1 = configuredNetworks.get(idx).SSID;
				String ssidName2 = scanResults.get(jdx).SSID;
				if (ssidName1.equals(ssidName2)) {
					found = true;
					break;
				}
				// ScanResult SSIDs are unquoted, while saved configs usually carry quotes.
				if(ssidName1.startsWith("\"") && ssidName1.endsWith("\"")){
					ssidName1 = ssidName1.substring(1, ssidName1.length() - 1);
				}
				if(ssidName2.startsWith("\"") && ssidName2.endsWith("\"")){
					ssidName2 = ssidName2.substring(1, ssidName2.length() - 1);
				}
				if (ssidName1.equals(ssidName2)) {
					found = true;
					break;
				}
			}
			if (!found) {
				configuredNetworks.remove(idx);
				idx--;
				cnt--;
			}
		}
		return configuredNetworks;

	}

	/** 去除同名热点 */
	public List<ScanResult> dedupeScanResults() {
		if ((scanResults != null) && (scanResults.size() > 1)) {
			for (int idx = 1; idx < scanResults.size(); idx++) {
				for (int jdx = idx - 1; jdx >= 0; jdx--) {
					if (scanResults.get(jdx).SSID.equals(scanResults
							.get(idx).SSID)) {
						scanResults.remove(idx);
						idx--;
						break;
					}
				}
			}
		}
		return scanResults;
	}
	
	/**
	 * Same fetch, dedupe and prune as at the start of checkAllWifi, without connecting.
	 */
	public void refreshScanResults() {
		try {
			scanResults = wifiManager.getScanResults();
		} catch (Exception e) {
			scanResults = null;
			e.printStackTrace();
		}
		configuredNetworks = wifiManager.getConfiguredNetworks();
		scanResults = dedupeScanResults();
		configuredNetworks = removeStaleConfigs();
	}

	/**
	 * Empty string when there is no active network.
	 */
	public String getNetworkDescription() {
		StringBuffer sb = new StringBuffer();
		if (connectivityManager != null) {
			NetworkInfo network = connectivityManager.getActiveNetworkInfo();
			if (network != null) {// 获取网络可用
				sb.append("\n当前网络名称:" + network.getTypeName());
				sb.append("\n连接状态:" + network.getDetailedState());
				sb.append("\n网络详细信息:" + network.getExtraInfo());
				sb.append("\n网络描述:" + network.getSubtypeName());
				sb.append("\n");
			}
		}
		return sb.toString();
	}

	/** 添加网络并连接 */
	public void addAndEnableNetwork(WifiConfiguration wifiConfiguration) {
		// addNetwork returns -1 when the configuration is rejected; both results are only logged.
		int networkId = wifiManager.addNetwork(wifiConfiguration);// 添加网络
		boolean enabled = wifiManager.enableNetwork(networkId, true);
		WifiLog.log("a--" + networkId);
		WifiLog.log("b--" + enabled);
	}

	/** 禁用网络 */
	public void suspendNetwork(int networkId) {
		if (suspendedWifis == null) {
			suspendedWifis = new ArrayList<WifiConfiguration>();
		}
		WifiConfiguration config = findConfiguredNetwork(networkId);
		if (config != null) {
			String ssid = config.SSID;
			for (int idx = 0; idx < suspendedWifis.size(); idx++) {
				if (suspendedWifis.get(idx).SSID.equals(ssid)) {
					suspendedWifis.remove(idx);
					break;
				}
			}
			suspendedWifis.add(0, config);
		}
		wifiManager.disableNetwork(networkId);
		wifiManager.disconnect();
	}

	public WifiConfiguration findConfiguredNetwork(int networkId) {
		if (configuredNetworks != null) {
			for (int idx = 0; idx < configuredNetworks.size(); idx++) {
				if (configuredNetworks.get(idx).networkId == networkId) {
					return configuredNetworks.get(idx);
				}
			}
		}
		return null;
	}

	/** 重新连接被禁用的网络 */
	public void resumeSuspendedWifis() {
		if (suspendedWifis != null) {
			System.out.println("###suspendedWifis.size():"+ suspendedWifis.size());
			if (suspendedWifis.size() > 0) {
				System.out.println("suspendedWifis.get(0):"
						+ suspendedWifis.get(0).SSID);
				for (int idx = 0; idx < suspendedWifis.size(); idx++) {
					if (enableConfiguredNetwork(suspendedWifis.get(idx))) {
						return;
					}
				}
			}
		}
	}

	public void reconnectWifi() {
		wifiManager.disconnect();
		wifiManager.reconnect();
	}
	public boolean enableConfiguredNetwork(WifiConfiguration wifiConfig) {
		return wifiManager.enableNetwork(wifiConfig.networkId, true);
	}

	/**
	 * Logs each scan entry; the returned builder holds only the last entry, or nothing when there
	 * are no results.
	 */
	public StringBuilder dumpScanResults() {
		StringBuilder sb = new StringBuilder();
		if (scanResults != null) {
			for (int idx = 0; idx < this.scanResults.size(); idx++) {
				sb = new StringBuilder();
				sb.append("");
				sb.append(idx + "Index_" + new Integer(idx).toString() + ":");
				sb.append(this.scanResults.get(idx).toString());
				sb.append("/n");
				WifiLog.log("#######:"+sb);
			}
		}

		return sb;
	}

	public String getMacAddress() {
		return (connectionInfo == null) ? "NULL" : connectionInfo.getMacAddress();
	}

	public int getLinkSpeedOrZero() {
		return (connectionInfo == null) ? 0 : connectionInfo.getLinkSpeed();
	}

	/**
	 * Maps RSSI to a level from 0 to 4; 0 when there is no snapshot.
	 */
	public int getSignalLevel() {
		return (connectionInfo == null) ? 0 : WifiManager.calculateSignalLevel(
				connectionInfo.getRssi(), 5);
	}
	public NetworkInfo.DetailedState getDetailedState() {
		return (connectionInfo == null) ? null : WifiInfo
				.getDetailedStateOf(connectionInfo.getSupplicantState());
	}

	public boolean isSupplicantAlive() {
		return (connectionInfo == null) ? false : wifiManager.pingSupplicant();
	}
	public String getBssid() {
		return (connectionInfo == null) ? "NULL" : connectionInfo.getBSSID();
	}

	public String getIpAddress() {
		int ip = (connectionInfo == null) ? 0 : connectionInfo.getIpAddress();
		return (ip == 0) ? null : (ip & 0xFF) + "." + ((ip >> 8) & 0xFF)
				+ "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}

	public int getNetworkId() {
		return (connectionInfo == null) ? -1 : connectionInfo.getNetworkId();
	}

	public String getSsid() {
		return (connectionInfo == null) ? "" : connectionInfo.getSSID();
	}
	public String getConnectionInfoString() {
		return (connectionInfo == null) ? "NULL" : connectionInfo.toString();
	}
	
	/**
	 * Reaches ConnectivityManager's hidden mService field through reflection and calls its
	 * setMobileDataEnabled; any reflective failure is printed and ignored.
	 */
	public void setMobileDataEnabled(boolean enabled) {
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
        try {    
            final Class conMgrClass = Class.forName(conMgr.getClass().getName());  
            final Field iConMgrField = conMgrClass.getDeclaredField("mService");  
            iConMgrField.setAccessible(true);  
            final Object iConMgr = iConMgrField.get(conMgr);  
            final Class iConMgrClass = Class.forName(iConMgr.getClass().getName());  
            final Method setMobileDataEnabledMethod = iConMgrClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);  
            setMobileDataEnabledMethod.setAccessible(true);  
  
            setMobileDataEnabledMethod.invoke(iConMgr, enabled);  
            WifiLog.log("移动数据连接开关"+ enabled);
        } catch (ClassNotFoundException e) {  
            e.printStackTrace();  
        } catch (NoSuchFieldException e) {  
            e.printStackTrace();  
        } catch (SecurityException e) {  
            e.printStackTrace();  
        } catch (NoSuchMethodException e) {  
            e.printStackTrace();  
        } catch (IllegalArgumentException e) {  
            e.printStackTrace();  
        } catch (IllegalAccessException e) {  
            e.printStackTrace();  
        } catch (InvocationTargetException e) {  
            e.printStackTrace();  
        }  
	}

}
