/*
 * Static helpers that turn comma-separated coordinate text into points, split space-separated
 * names, and compare two points.
 */
package unnamed;

import com.evleria.navi.pub.GemoPoint;

public class PointUtils {
    public static GemoPoint[] parsePoints(String coords) {
        GemoPoint[] points = null;
        // Null or empty input returns null rather than an empty array.
        if(coords != null && !coords.equals("")) {
            String[] data = coords.split(",");
            if(data != null && data.length > 0) {
                // Values are taken as x,y pairs; (n + 1) / 2 rounds up, so 4 values give 2 points.
                points = new GemoPoint[(data.length + 1) / 2];
                for(int i = 0; i < data.length; i += 2) {
                    // Scales by 3,600,000 and truncates to an int, e.g. "116.5" becomes 419400000.
                    int x = (int)(Double.parseDouble(data[i]) * (3600 * 1000));
                    int y = (int)(Double.parseDouble(data[i + 1]) * (3600 * 1000));
                    GemoPoint point = new GemoPoint(x, y);
                    points[i / 2] = point;
                }
            }
        }
        return points;
    }

    public static String[] splitSpaces(String names) {
        if(names != null && !names.equals("")) {
            return names.split(" ");
        } else {
            return null;
        }
    }

    public static boolean isSamePoint(GemoPoint left, GemoPoint right) {
        if(left == null || right == null || left.x != right.x || left.y != right.y) {
            return false;
        } else if(left.x == right.x && left.x == 0) {
            return false;
        } else if(left.y == right.y && left.y == 0) {
            return false;
        }
        return true;
    }
}
