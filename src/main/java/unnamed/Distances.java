package unnamed;

import java.nio.charset.Charset;
import java.util.TimeZone;

public final class Distances {
    /**
     * Only this instance is kept. Polyline uses it for segment lengths.
     */
    public static final PlaneProjectionDistance planeProjection;

    static {
        new HaversineDistance();
        new Haversine3DDistance();
        planeProjection = new PlaneProjectionDistance();
        Charset.forName("UTF-8");
        TimeZone.getTimeZone("UTC");
    }
}
