/*
 * Mutable record for one CDMA cell reading, filled by CellMonitor for the serving cell and its
 * neighbours. Its natural order, through compareTo, puts newer timestamps first. reset restores
 * the markers CellMonitor treats as unknown rather than the field defaults.
 */
package unnamed;

public class CdmaCellInfo implements Comparable<Object> {

    public int latitude = 0;
    public int longitude = 0;
    public int stationId = 0;
    public int networkId = 0;
    public int systemId = 0;
    public String mnc = "0";
    public String mcc = "460";
    public int signal = 10;
    public long timestamp = 0;
    public int lac = 0;
    public int cid = 0;

    /**
     * Unlike the field initializers, coordinates go to Integer.MAX_VALUE and the three ids go to
     * -1, the same values CellMonitor checks before storing a serving cell.
     */
    public void reset() {
        latitude = Integer.MAX_VALUE;
        longitude = Integer.MAX_VALUE;
        stationId = -1;
        networkId = -1;
        systemId = -1;
        mnc = "0";
        mcc = "460";
        signal = 10;
        timestamp = 0;
        lac = 0;
        cid = 0;
    }

    /**
     * Newest first: with this.timestamp 2000 and other 1000 the result is -1, so this sorts ahead;
     * equal stamps give 0.
     */
    public int compareByTime(CdmaCellInfo other) {
        return (this.timestamp == other.timestamp ? 0
                : this.timestamp >= other.timestamp ? -1 : 1);
    }

    @Override
    public int compareTo(Object another) {
        // An argument that is not a CdmaCellInfo fails the cast with ClassCastException.
        return compareByTime((CdmaCellInfo) another);
    }

    @Override
    public String toString() {
        // lac, cid and timestamp are not included in the text.
        StringBuffer buffer = new StringBuffer();
        buffer.append("lat=");
        buffer.append(latitude);
        buffer.append("; lon=");
        buffer.append(longitude);
        buffer.append("; stationId=");
        buffer.append(stationId);
        buffer.append("; networkId=");
        buffer.append(networkId);
        buffer.append("; systemId=");
        buffer.append(systemId);
        buffer.append(" mnc=");
        buffer.append(mnc);
        buffer.append("; mcc=");
        buffer.append(mcc);
        buffer.append("; signal=");
        buffer.append(signal);
        buffer.append("\n");

        return buffer.toString();
    }
}
