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
        // equals takes positions within Link.isNearlyEqual's tolerance as equal, so no hash of the
        // positions' bits can give equal coordinates the same hash: the hash leaves them out.
        return result;
    }

    public String toString() {
        return latitude + "," + longitude;
    }
}
