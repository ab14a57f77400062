package unnamed;

// a coordinate with an attached time
public final class TimedCoordinate
        extends Coordinate {
    private long time;

    public TimedCoordinate(double lat, double lng, long time) {
        super(lat, lng);
        this.time = time;
    }

    public final long getTime() {
        return this.time;
    }

    public final boolean equals(Object o) {
        boolean isEqual;
        if (!(o instanceof TimedCoordinate)) {
            isEqual = false;
        } else {
            TimedCoordinate other = (TimedCoordinate) o;
            // Equal only when the times match exactly and Coordinate.equals finds the positions
            // nearly equal.
            isEqual = (this.time == other.time) && (super.equals(o));
        }
        return isEqual;
    }

    public final int hashCode() {
        int result = super.hashCode();
        // The time is folded to 32 bits: its high half xor its low half.
        result = 59 * result + (int) (this.time ^ this.time >>> 32);
        return result;
    }

    public final String toString() {
        return super.toString() + ", " + this.time;
    }
}
