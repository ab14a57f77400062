package unnamed;

public class Coordinate {
    /**
     * 0.0/0.0 is NaN, so a Coordinate built with no arguments holds no position.
     */
    public double latitude = 0.0D / 0.0D;
    public double longitude = 0.0D / 0.0D;

    public Coordinate() {
    }

    public Coordinate(double lat, double lon) {
        this.latitude = lat;
        this.longitude = lon;
    }

    public boolean equals(Object o) {
        boolean isEqual = false;
        if (o != null) {
            Coordinate other = (Coordinate) o;
            if ((Link.isNearlyEqual(this.latitude, other.latitude))
                    && (Link.isNearlyEqual(this.longitude, other.longitude))) {
                isEqual = true;
            }
        }
        return isEqual;
    }

    public int hashCode() {
        int result = 7;
        // ">>>" binds tighter than "^", so the 64-bit value is folded as bits ^ (bits >>> 32)
        // before the int cast.
        result = 83 * result + (int) (Double.doubleToLongBits(this.latitude)
                ^ Double.doubleToLongBits(this.latitude) >>> 32);
        result = 83 * result + (int) (Double.doubleToLongBits(this.longitude)
                ^ Double.doubleToLongBits(this.longitude) >>> 32);
        return result;
    }

    public String toString() {
        return latitude + "," + longitude;
    }
}
