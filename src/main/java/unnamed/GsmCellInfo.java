/*
 * Mutable record for one GSM cell (cid, lac, operator codes, signal, time) filled by CellMonitor;
 * its natural order puts newer timestamps first.
 */
package unnamed;

public class GsmCellInfo implements Comparable<Object> {

    public int cid = 0;
    public int lac = 0;
    public String mnc = "0";
    public String mcc = "460";
    public int signal = 10;
    public long timestamp = 0;

    /**
     * Restores exactly the values of the field initializers.
     */
    public void reset() {
        cid = 0;
        lac = 0;
        mnc = "0";
        mcc = "460";
        signal = 10;
        timestamp = 0;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("cid=");
        buffer.append(cid);
        buffer.append("; lac=");
        buffer.append(lac);
        buffer.append("; mnc=");
        buffer.append(mnc);
        buffer.append("; mcc=");
        buffer.append(mcc);
        buffer.append("; signal=");
        buffer.append(signal);
        buffer.append("\n");

        return buffer.toString();
    }

    /**
     * Timestamps 5000 against 3000 give -1, placing the newer reading first; equal stamps give 0.
     */
    public int compareByTime(GsmCellInfo other) {
        return (this.timestamp == other.timestamp ? 0
                : this.timestamp >= other.timestamp ? -1 : 1);
    }

    @Override
    public int compareTo(Object another) {
        // An argument that is not a GsmCellInfo fails the cast with ClassCastException.
        return compareByTime((GsmCellInfo) another);
    }
}
