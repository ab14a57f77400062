/*
 * Flat-earth approximation: the longitude difference is scaled by the cosine of the mean latitude
 * and combined with the latitude difference by Pythagoras.
 */
package unnamed;

public final class PlaneProjectionDistance
        extends HaversineDistance {
    /**
     * Here the "haversine" value is the squared angular distance, so this is (d/6371000)² and
     * arcLengthFromHaversine undoes it with a square root.
     */
    public final double unitArcHaversine(double distance) {
        double a = distance / 6371000.0D;
        return a * a;
    }

    public final double distance(double lat1, double lon1, double lat2, double lon2) {
        double eastWest = Math.toRadians(lon2 - lon1)
                * Math.cos(Math.toRadians((lat1 + lat2) / 2.0D));
        double northSouth = Math.toRadians(lat2 - lat1);
        // Example: (0,0) to (1,0) gives 0.017453 rad, about 111195, close to the haversine result.
        return Math.sqrt(eastWest * eastWest + northSouth * northSouth) * 6371000.0D;
    }

    public final double arcLengthFromHaversine(double haversine) {
        return 6371000.0D * Math.sqrt(haversine);
    }

    public final double haversine(double lat1, double lon1, double lat2, double lon2) {
        double eastWest = Math.toRadians(lon2 - lon1)
                * Math.cos(Math.toRadians((lat1 + lat2) / 2.0D));
        double northSouth = Math.toRadians(lat2 - lat1);
        return eastWest * eastWest + northSouth * northSouth;
    }

    public final String toString() {
        return "PLANE_PROJ";
    }
}
