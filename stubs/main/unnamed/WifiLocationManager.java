// Stand-in for the Wi-Fi location SDK's locator that com.ct.location.BriWifiService and
// com.ct.bri.wifi.service.CtbriWifiLocService use (the SDK itself is not part of this project). It
// reads Android's Wi-Fi manager: the scan results, the current connection, and a scan on request.
package unnamed;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.HashMap;
import java.util.Map;

public class WifiLocationManager {

	public interface Collector {
		Map collect();
	}

	public class Scanner {
		public void start() {
			wifi.startScan();
		}
	}

	private static WifiLocationManager instance = null;
	private final WifiManager wifi;
	private final Scanner scanner = new Scanner();

	private WifiLocationManager(Context context) {
		wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	public static synchronized WifiLocationManager getInstance(Context context) {
		if (instance == null) {
			instance = new WifiLocationManager(context.getApplicationContext());
		}
		return instance;
	}

	public Scanner getScanner() {
		return scanner;
	}

	/** The access points of the last scan: BSSID to signal level (dBm). */
	public Collector getScanCollector() {
		return new Collector() {
			public Map collect() {
				Map<String, Integer> map = new HashMap<String, Integer>();
				for (ScanResult r : wifi.getScanResults()) {
					map.put(r.BSSID, r.level);
				}
				return map;
			}
		};
	}

	/** The connected access point: ssid, bssid and rssi; null while not connected. */
	public Collector getLocationCollector() {
		return new Collector() {
			public Map collect() {
				WifiInfo info = wifi.getConnectionInfo();
				if (info == null || info.getBSSID() == null) {
					return null;
				}
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("ssid", info.getSSID());
				map.put("bssid", info.getBSSID());
				map.put("rssi", info.getRssi());
				return map;
			}
		};
	}

	/** Whether the last scan saw the access point of this SSID and BSSID. */
	public boolean match(String ssid, String bssid) {
		for (ScanResult r : wifi.getScanResults()) {
			if (r.SSID != null && r.SSID.equals(ssid) && r.BSSID != null && r.BSSID.equalsIgnoreCase(bssid)) {
				return true;
			}
		}
		return false;
	}

	/** Each scan here is one request to Android, so nothing keeps running to be stopped. */
	public void stop() {
	}
}
