/*
 * Turns a GpsStatus into "max,used,ttff," followed by the satellites, each as
 * "PRN,SNR,azimuth,elevation,usedFlag" and joined with "&". getInstance keeps one shared object
 * and does not use its context.
 */
package unnamed;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;

public class GpsInfoFormatter {
	
	private static GpsInfoFormatter instance = null;
	
	public static GpsInfoFormatter getInstance(Context context) {
        if (instance == null) {
            instance = new GpsInfoFormatter();
        }

        return instance;
    }
	
	public String formatGpsStatus(GpsStatus gpsStatus) {
		
		if (gpsStatus == null) {
			// A null status yields an empty string instead of any fields.
			return "";
		}

		StringBuilder infoStr = new StringBuilder();
		
		infoStr.append(gpsStatus.getMaxSatellites()).append(",");
		
		StringBuilder satInfoStr = new StringBuilder();
		int usedSats = 0;
		if (gpsStatus != null) {
			int i = 1;
            for (GpsSatellite sat : gpsStatus.getSatellites()) {
                // The separator is written before every satellite except the first.
                if (i != 1) satInfoStr.append("&");        // 第一个不要

                satInfoStr.append(sat.getPrn()).append(","); // PRN
                satInfoStr.append(sat.getSnr()).append(",");     // SNR
                satInfoStr.append(sat.getAzimuth()).append(",");   // azimuth
                satInfoStr.append(sat.getElevation()).append(","); // elevation
                satInfoStr.append(sat.usedInFix() ? 1 : 0);  // 是否参与定位
                if (sat.usedInFix()) usedSats++;

                i++;
            }
        }
		
		// usedSats is only known after the loop, which is why the satellite text is built in its
		// own builder and appended last; three satellites with two used give a count of 2.
		infoStr.append(usedSats).append(",");
		// The comma after the time to first fix stays even with no satellites, so such a string
		// ends in ",".
		infoStr.append(gpsStatus.getTimeToFirstFix()).append(",");
		
		infoStr.append(satInfoStr.toString());
		
		return infoStr.toString();
	}

}
