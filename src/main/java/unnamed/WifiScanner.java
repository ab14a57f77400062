/*
 * Collects nearby Wi-Fi access points into a shared WifiList through a receiver registered for
 * scan-result broadcasts. The constructor registers the receiver, starts a scan on a background
 * thread when Wi-Fi is enabled, and fills results at once from whatever scan results the manager
 * already holds. scan asks for another scan, and each broadcast refills the list. The receiver
 * stays registered until unregister is called.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

public class WifiScanner {

	private WifiManager wifiManager;
	private WifiList results = new WifiList();
	private ScanReceiver receiver;
	private Context context;

	public WifiScanner(Context context) {

		this.context = context;

		try {

			wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);

			receiver = new ScanReceiver();
			
			this.context.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

			new Thread() {
				
				public void run() {
					
					if(wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
						
						wifiManager.startScan();
						
					}					
					
				};
				
			}.start();			

			// Fills results immediately from cached scan results instead of waiting for the first
			// broadcast. The null intent is never read.
			receiver.onReceive(this.context, null);

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	public WifiList getResults() {
		return results;
	}

	/**
	 * A scan starts only when Wi-Fi is enabled, and its results arrive later through ScanReceiver.
	 */
	public synchronized void scan() {

		//广播完成一次扫描后 会通知ScanReceiver的onReceive()方法
		try {

			if(wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
				
				wifiManager.startScan();
				
			}		
			
		} catch (Exception e) {

			e.printStackTrace();

		}		

	}

	public void unregister() {

		try {

			if(receiver != null) {
				
				// Clearing the field makes a second call skip unregistering.
				context.unregisterReceiver(receiver);
				
				receiver = null;
				
			}
			
		} catch(Exception e) {
			
			e.printStackTrace();
			
		}
		

	}	

	public static String sanitize(String ssid) {

		// Maybe clean it less aggressively?
		Pattern cleaner = Pattern.compile("[^A-Z0-9a-z\\.-_,\\u4e00-\\u9fa5]");//允许中文
		return cleaner.matcher(ssid).replaceAll("");

	}

	public static boolean isValid(String ssid) {

		// Null or empty returns false. Otherwise only ASCII letters, digits and ideographs U+4E00
		// to U+9FA5 pass, so even '.' or '-' fails.
		return ssid != null && ssid.length() > 0 && ssid.matches("^[0-9a-zA-Z\u4e00-\u9fa5]*$");//允许中文

	}
	
	class ScanReceiver extends BroadcastReceiver {
		@Override
			public void onReceive(Context c, Intent intent) {
			
				try {

					if(wifiManager.getScanResults() != null) {						
						
						// Iterates over a copy of the manager's results list.
						ArrayList<ScanResult> wifis = new ArrayList<ScanResult>(wifiManager.getScanResults());

						// Each broadcast replaces the previous contents rather than adding to
						// them.
						results.clear();
						
						for (ScanResult wifi : wifis) {

							WifiAccessPoint tmp = new WifiAccessPoint();
							// A null BSSID or SSID becomes an empty string, so sanitize never
							// receives null.
							tmp.mac = wifi.BSSID == null ? "" : wifi.BSSID;	
							tmp.ssid = wifi.SSID == null ? "" : wifi.SSID;
							tmp.ssid = WifiScanner.sanitize(tmp.ssid);
							tmp.rssi = wifi.level;

							results.wifiList.add(tmp);	

						}

						// Sorted by WifiAccessPoint's natural ordering before trimming, so the
						// entries at the end are the ones dropped.
						Collections.sort(results.wifiList);			
						
						// Removes entries while there are 10 or more, so at most 9 are kept. For
						// example, 15 results are cut to the first 9.
						while (results.wifiList.size() >= 10 ) {
							results.wifiList.remove(results.wifiList.size() - 1);
						}							

					}
					
				} catch (Exception e) {

					e.printStackTrace();
					
				}		

			}
	}	
	
}
