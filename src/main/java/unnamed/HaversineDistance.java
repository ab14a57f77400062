/*
 * Great-circle distance by the haversine formula, scaled by the constant 12742000, which is twice
 * the 6371000 used by the plane projection.
 */
package unnamed;

public class HaversineDistance implements DistanceMethod {

    /**
     * Inverse of arcLengthFromHaversine: sin(d/12742000)² turns a distance back into the haversine
     * value.
     */
    public double unitArcHaversine(double distance) {
        double s = Math.sin(distance / 12742000.0D);
        return s * s;
    }

    public double distance(double lat1, double lon1, double lat2, double lon2) {
        // Example: for one degree of latitude, h is sin(0.5°)², about 7.6e-5, and the result is
        // about 111195.
        return Math.asin(Math.sqrt(haversine(lat1, lon1, lat2, lon2))) * 12742000.0D;
    }

    public double arcLengthFromHaversine(double eh) {
        return 12742000.0D * Math.asin(Math.sqrt(eh));
    }

    public double haversine(double lat1, double lon1, double lat2, double lon2) {
        double dlat = Math.sin(Math.toRadians(lat2 - lat1) / 2.0D);
        double dlon = Math.sin(Math.toRadians(lon2 - lon1) / 2.0D);
        return dlat * dlat + dlon * dlon * Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2));
    }

    public String toString() {
        return "EXACT";
    }
}
