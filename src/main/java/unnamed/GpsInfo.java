/*
 * Holds one GPS fix and renders it as labelled text, a space-separated log line, a CSV row or a
 * packed binary record. Latitude, longitude, speed and bearing are kept as strings and parsed by
 * toCsv and writeTo, so they must hold numeric text, or NumberFormatException is thrown. gpsTime
 * must be six dash-separated integers, as in its default value.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public class GpsInfo {

    public String latitude = "0";
    public String longitude = "0";
    public String speed = "0";
    public String bearing = "0";
    public int satelliteCount = 0;
    public float altitude = 0;
    public float accuracy = 0;
    public float signalStrength = 0;
    public String gpsTime = "0000-00-00-00-00-00";
    public long timestamp = 0;

    public void reset() {
        latitude = "0";
        longitude = "0";
        speed = "0";
        bearing = "0";
        satelliteCount = 0;
        altitude = 0;
        accuracy = 0;
        signalStrength = 0;
        gpsTime = "0000-00-00-00-00-00";
        timestamp = 0;
    }

    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append("\u7eac\u5ea6:" + latitude + "\n");
        buff.append("\u7ecf\u5ea6:" + longitude + "\n");
        buff.append("\u901f\u5ea6:" + speed + "\n");
        buff.append("\u65b9\u5411:" + bearing + "\n");
        buff.append("\u536b\u661f\u6570:" + satelliteCount + "\n");
        buff.append("\u6d77\u62d4:" + altitude + "\n");
        buff.append("\u7cbe\u5ea6:" + accuracy + "\n");
        buff.append("\u4fe1\u53f7\u5f3a\u5ea6:" + signalStrength + "\n");
        buff.append("GPS\u65f6\u95f4:" + gpsTime + "\n");
        return buff.toString();
    }

    /**
     * Longitude comes before latitude here, and every field, including the last, is followed by a
     * space.
     */
    public String toLogString() {
        StringBuffer buff = new StringBuffer();
        buff.append(longitude + " ");
        buff.append(latitude + " ");
        buff.append(speed + " ");
        buff.append(bearing + " ");
        buff.append(satelliteCount + " ");
        buff.append(altitude + " ");
        buff.append(accuracy + " ");
        buff.append(signalStrength + " ");
        buff.append(gpsTime + " ");
        return buff.toString();
    }

    public String toCsv() {
        StringBuffer buff = new StringBuffer();
        buff.append(gpsTime).append(",");
        // Parsing normalises the text, so "116.30" is written as 116.3.
        buff.append(Double.parseDouble(longitude)).append(",");
        buff.append(Double.parseDouble(latitude)).append(",");
        buff.append(accuracy).append(",");
        buff.append(speed).append(",");
        buff.append(bearing);
        return buff.toString();
    }

    /**
     * Record layout: latitude and longitude through RecordStore.intToBytes, then speed and bearing
     * at two bytes each, one byte of satellite count, altitude, accuracy and signal at two bytes
     * each, a two-byte year and one byte each for month, day, hour, minute and second.
     */
    public void writeTo(DataOutputStream os) throws IOException {

        os.write(RecordStore.intToBytes((int)(Double.parseDouble(latitude)
                * 1200000)));
        os.write(RecordStore.intToBytes((int)(Double.parseDouble(longitude)
                * 1000000)));
        // Truncates toward zero before packing, so a speed of "12.9" is written as 12.
        os.write(intToBytes((int) Float.parseFloat(speed)));
        os.write(intToBytes((int) Float.parseFloat(bearing)));
        // DataOutputStream.write(int) keeps only the low eight bits, so a count of 260 is written
        // as 4.
        os.write(satelliteCount);
        os.write(intToBytes((int) altitude));
        os.write(intToBytes((int) accuracy));
        os.write(intToBytes((int) signalStrength));

        // With the default "0000-00-00-00-00-00" this writes a zero year followed by five zero
        // bytes.
        String[] ss = gpsTime.split("-");
        os.write(intToBytes(Integer.parseInt(ss[0])));
        os.write(Integer.parseInt(ss[1]));
        os.write(Integer.parseInt(ss[2]));
        os.write(Integer.parseInt(ss[3]));
        os.write(Integer.parseInt(ss[4]));
        os.write(Integer.parseInt(ss[5]));
    }

    /**
     * Little-endian 16-bit packing: 300 becomes {0x2C, 0x01}; higher bits are dropped, so -1
     * becomes {0xFF, 0xFF} and 65536 becomes {0, 0}.
     */
    public byte[] intToBytes(int data) {
        byte[] ret = new byte[2];
        ret[0] = (byte) (data & 0xff);
        ret[1] = (byte) ((data >> 8) & 0xff);
        return ret;
    }
}
