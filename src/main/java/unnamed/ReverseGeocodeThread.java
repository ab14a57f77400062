package unnamed;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Looks up the address of a point (degrees) with the platform's Geocoder and sends the handler
 * ReverseGeocoder.MSG_RESULT_3 with the Address, MSG_RESULT_2 when there is none, MSG_RESULT_1
 * when the lookup fails. A given name becomes the address's feature name; showToast also shows
 * the address found. A cancelled lookup sends nothing.
 */
public class ReverseGeocodeThread extends Thread {

	private final Context context;
	private final Handler handler;
	private final double longitude;
	private final double latitude;
	private final boolean showToast;
	private final String name;
	private volatile boolean cancelled = false;

	public ReverseGeocodeThread(Context context, Handler handler, double longitude, double latitude) {
		this(context, handler, longitude, latitude, false, null);
	}

	public ReverseGeocodeThread(Context context, Handler handler, double longitude, double latitude, String name) {
		this(context, handler, longitude, latitude, false, name);
	}

	public ReverseGeocodeThread(Context context, Handler handler, double longitude, double latitude,
			boolean showToast) {
		this(context, handler, longitude, latitude, showToast, null);
	}

	public ReverseGeocodeThread(Context context, Handler handler, double longitude, double latitude,
			boolean showToast, String name) {
		this.context = context;
		this.handler = handler;
		this.longitude = longitude;
		this.latitude = latitude;
		this.showToast = showToast;
		this.name = name;
	}

	public void cancel() {
		cancelled = true;
	}

	@Override
	public void run() {
		List<Address> found;
		try {
			found = new Geocoder(context, Locale.CHINA).getFromLocation(latitude, longitude, 1);
		} catch (IOException e) {
			if (!cancelled) {
				handler.sendEmptyMessage(ReverseGeocoder.MSG_RESULT_1);
			}
			return;
		}
		if (cancelled) {
			return;
		}
		if (found == null || found.isEmpty()) {
			handler.sendEmptyMessage(ReverseGeocoder.MSG_RESULT_2);
			return;
		}
		final Address address = found.get(0);
		if (name != null) {
			address.setFeatureName(name);
		}
		if (showToast && address.getMaxAddressLineIndex() >= 0) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, address.getAddressLine(0), Toast.LENGTH_SHORT).show();
				}
			});
		}
		handler.sendMessage(handler.obtainMessage(ReverseGeocoder.MSG_RESULT_3, address));
	}
}
