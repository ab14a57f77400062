/*
 * Starts reverse-geocoding threads and keeps only the latest one. Each start method cancels the
 * previous task, divides both coordinates by 3600000, then builds and starts a
 * ReverseGeocodeThread. The four start methods differ only in which ReverseGeocodeThread
 * constructor they call.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

public class GeocodeLauncher {
    private ReverseGeocodeThread task;
    private Context context;

    public GeocodeLauncher(Context context) {
        this.context = context;
    }

    public void startGeocode(Handler handler, double longitude, double latitude) {
        cancelGeocode();
        task = new ReverseGeocodeThread(context, handler,
                longitude/3600000, latitude/3600000);
        task.start();
    }
    
    public void startNamedGeocode(Handler handler, double longitude, double latitude, String name) {
        cancelGeocode();
        task = new ReverseGeocodeThread(context, handler,
                longitude/3600000, latitude/3600000, name);
        task.start();
    }
    
    public void startFlaggedGeocode(Handler handler, double longitude, double latitude, boolean showToast, String name) {
        cancelGeocode();
        task = new ReverseGeocodeThread(context, handler,
                longitude/3600000, latitude/3600000, showToast, name);
        task.start();
    }
    
    public void startFlaggedNamedGeocode(Handler handler, double longitude, double latitude, boolean showToast) {
        cancelGeocode();
        task = new ReverseGeocodeThread(context, handler,
                longitude/3600000, latitude/3600000, showToast);
        task.start();
    }

    /**
     * Does nothing before the first start; the cancelled task stays referenced until the next
     * start replaces it.
     */
    public void cancelGeocode() {
        if (task != null) {
            task.cancel();
        }
    }
}
