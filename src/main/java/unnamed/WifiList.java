/*
 * Holds scanned Wi-Fi access points and joins them into one summary string.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class WifiList {
    public ArrayList<WifiAccessPoint> wifiList = new ArrayList<WifiAccessPoint>();

    public void clear() {
        wifiList.clear();
    }

    /**
     * Changes the list itself: it first drops entries with an empty ssid or the all-zero MAC,
     * stepping i back so the entry shifted into place is also checked. It then joins the rest as
     * mac,rssi,ssid separated by "*". Points m1 at -60 "Home" and m2 at -70 "Cafe" give
     * "m1,-60,Home*m2,-70,Cafe"; an empty list gives "".
     */
    public String toSummary() throws UnsupportedEncodingException {
        StringBuffer buffer = new StringBuffer();
        if (this.wifiList != null && this.wifiList.size() > 0) {
            for (int i = 0; i < wifiList.size(); ++i)
                if (wifiList.get(i).ssid.equals("")
                        || wifiList.get(i).mac.equals("00:00:00:00:00:00")) {
                    wifiList.remove(i);
                    i--;
                }
            for (int i = 0; i < wifiList.size(); ++i) {
                if (i > 0) {
                    buffer.append("*");
                }
                WifiAccessPoint info = wifiList.get(i);
                buffer.append(info.mac);
                buffer.append(",");
                buffer.append(info.rssi);
                buffer.append(",");
                buffer.append(info.ssid);
            }
        } else {
            buffer.append("");
        }
        return buffer.toString();
    }

}
