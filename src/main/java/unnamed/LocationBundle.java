/*
 * Carries a GPS fix, cell readings and a Wi-Fi list together.
 */
package unnamed;

public class LocationBundle {

    public GpsInfo gps;

    public CellInfoSet cells;

    public WifiList wifi;

}
