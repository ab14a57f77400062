/*
 * A record of one Wi-Fi access point (MAC, SSID, signal strength) that starts at placeholder
 * values and can be put back to them with reset. Its natural order is strongest signal first, so
 * sorting these objects ranks the nearest access points at the front.
 */
package unnamed;

public class WifiAccessPoint implements Comparable<Object> {
    public String mac = "00:00:00:00:00:00";
    public String ssid = "";
    public int rssi = 0;

    /**
     * WifiList.toSummary drops entries that still hold these default MAC or SSID values.
     */
    public void reset() {
        mac = "00:00:00:00:00:00";
        ssid = "";
        rssi = 0;
    }

    /**
     * Strongest first: rssi -40 sorts before -70.
     */
    public int compareByStrength(WifiAccessPoint other) {
        return (this.rssi == other.rssi ? 0 : this.rssi >= other.rssi ? -1 : 1);
    }

    @Override
    public int compareTo(Object another) {
        // The cast means comparing against any other type throws ClassCastException.
        return this.compareByStrength((WifiAccessPoint) another);
    }

    @Override
    public String toString() {
        // Each entry ends with "; " and a newline, so concatenated entries print one per line.
        StringBuffer buffer = new StringBuffer();
        buffer.append("地址=");
        buffer.append(mac);
        buffer.append("; 名称=");
        buffer.append(ssid);
        buffer.append("; 强度=");
        buffer.append(rssi);
        buffer.append("; ");
        buffer.append("\n");

        return buffer.toString();
    }
}
