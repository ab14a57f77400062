/*
 * Shared array holding only the coarse-location permission.
 */
package unnamed;

import android.Manifest;

public class LocationPermissions {

    // 大概定位
    protected static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION};
}
