/*
 * Stores a growable sequence of points in parallel arrays. As each point is added, it caches the
 * length of the segment from the previous point, computed with the shared plane-projection
 * distance. lengthBetween sums those cached lengths over an index range. nearestPoint scans every
 * segment for the one closest to a query position. Points can only be appended; count is the live
 * size, and array slots past it are spare capacity.
 */
package unnamed;

import java.util.Arrays;

public final class Polyline {
    private static final DistanceMethod distanceMethod = Distances.planeProjection;
    private int count = 0;
    /**
     * Entry i holds the length from point i to point i+1, so the array is always one slot shorter
     * than xs.
     */
    private double[] segmentLengths;
    private double[] xs;
    private double[] ys;
    private static String outOfRangeMessage = "Tried to access PointList with too big index!";

    public Polyline() {
        this(10);
    }

    public Polyline(int initialCapacity) {
        this.xs = new double[initialCapacity];
        this.ys = new double[initialCapacity];

        // initialCapacity must be at least 1, or this array size is negative and construction
        // throws.
        this.segmentLengths = new double[(initialCapacity - 1)];
    }

    private boolean isEmpty() {
        return this.count == 0;
    }

    public final double getX(int index) {
        // Only the upper bound is checked here; a negative index is left to the array access,
        // which throws too.
        if (index >= count) {
            throw new ArrayIndexOutOfBoundsException(
                    outOfRangeMessage + " index:" +
                            index + ", size:" + count);
        }

        return xs[index];
    }

    /**
     * Sums the cached segments from minIndex up to maxIndex. For example, (1,3) adds the segments
     * 1→2 and 2→3, and maxIndex <= minIndex gives 0. maxIndex is not checked against size().
     */
    public final double lengthBetween(int minIndex, int maxIndex) {
        double result = 0.0D;
        for (int index = minIndex + 1; index <= maxIndex; index++) {
            result += this.segmentLengths[(index - 1)];
        }
        return result;
    }

    public final int size() {
        return this.count;
    }

    public final void add(double longitude, double latitude) {
        int newSize = this.count + 1;
        if (newSize > this.xs.length) {
            // Capacity doubles the needed size, with at least 15. Adding the 11th point to a
            // default list grows the arrays to 22; a capacity-1 list grows to 15 on its second
            // point.
            int newCapacity = newSize << 1;
            newCapacity = newCapacity < 15 ? 15 : newCapacity;

            this.xs = Arrays.copyOf(this.xs, newCapacity);
            this.ys = Arrays.copyOf(this.ys, newCapacity);

            this.segmentLengths = Arrays.copyOf(this.segmentLengths, newCapacity - 1);
        }

        this.xs[this.count] = longitude;
        this.ys[this.count] = latitude;
        // The first point has no predecessor, so no segment length is stored for it.
        if (this.count > 0) {
            this.segmentLengths[(this.count - 1)] =
                    distanceMethod.distance(this.xs[(this.count - 1)],
                            this.ys[(this.count - 1)],
                            this.xs[this.count], this.ys[this.count]);
        }

        this.count = newSize;
    }

    public final double getY(int index) {
        if (index >= this.count) {
            throw new ArrayIndexOutOfBoundsException(outOfRangeMessage + " index:" + index + ", size:" + this.count);
        }

        return this.ys[index];
    }

    /**
     * Finds the closest point on each segment in raw coordinate units. squaredDistance is a
     * squared difference of coordinates, not a length from the distance method.
     */
    public final NearestResult nearestPoint(double latitude, double longitude) {
        NearestResult result = new NearestResult();

        Coordinate closest = new Coordinate();

        // With fewer than two points the loop never runs, so the result keeps squaredDistance
        // MAX_VALUE, segmentIndex 0 and a NaN point.
        for (int index = 0; index < this.count - 1; index++) {
            double currX = this.ys[index];
            double currY = this.xs[index];
            double nextX = this.ys[(index + 1)];
            double nextY = this.xs[(index + 1)];

            double distance;
            // A zero-length segment is handled as a single point, which also avoids dividing by
            // zero below.
            if ((currX == nextX) && (currY == nextY)) {
                closest.longitude = currX;
                closest.latitude = currY;
                distance = (longitude - currX) * (longitude - currX) + (latitude - currY) * (latitude - currY);
            } else {
                // u is the projection of the query onto the segment as a fraction of its length.
                // Values at or below 0 clamp to the start, and values at or above 1 clamp to the
                // end.
                double u = ((longitude - currX) * (nextX - currX) + (latitude - currY) * (nextY - currY)) /
                        ((nextX - currX) * (nextX - currX) + (nextY - currY) * (nextY - currY));
                if (u <= 0.0D) {
                    closest.longitude = currX;
                    closest.latitude = currY;
                    distance = (longitude - currX) * (longitude - currX) + (latitude - currY) * (latitude - currY);
                } else {
                    if (u >= 1.0D) {
                        closest.longitude = nextX;
                        closest.latitude = nextY;
                        distance = (longitude - nextX) * (longitude - nextX) + (latitude - nextY) * (latitude - nextY);
                    } else {
                        closest.longitude = (currX + u * (nextX - currX));
                        closest.latitude = (currY + u * (nextY - currY));
                        // The squared cross product divided by the squared segment length is the
                        // squared perpendicular distance. Example: segment (0,0)-(2,0) and query
                        // (1,1) give u = 0.5, closest point (1,0), and 4/4 = 1.
                        distance = ((currY - latitude) * (nextX - currX) - (currX - longitude) * (nextY - currY)) * ((currY - latitude) * (nextX - currX) - (currX - longitude) * (nextY - currY)) / ((nextX - currX) * (nextX - currX) + (nextY - currY) * (nextY - currY));
                    }
                }
            }

            // The test is strict, so on a tie the earlier segment is kept.
            if (distance < result.squaredDistance) {
                result.squaredDistance = distance;
                result.segmentIndex = index;
                result.point.longitude = closest.longitude;
                result.point.latitude = closest.latitude;
            }
        }

        return result;
    }

    public final boolean equals(Object o) {
        boolean isEqual = false;
        if (o != null) {
            Polyline other = (Polyline) o;
            // Two empty lists are equal. Otherwise the counts must match and every coordinate pair
            // must pass Link.isNearlyEqual, and the first mismatch returns false.
            if ((isEmpty()) && (other.isEmpty())) {
                isEqual = true;
            } else if (this.count == other.count) {
                for (int index = 0; index < this.count; index++) {
                    if (!Link.isNearlyEqual(this.xs[index], other.xs[index])) {
                        return isEqual;
                    }
                    if (!Link.isNearlyEqual(this.ys[index], other.ys[index])) {
                        return isEqual;
                    }
                }
                isEqual = true;
            }
        }
        return isEqual;
    }

    public final int hashCode() {
        int hash = 5;
        for (int index = 0; index < this.count; index++) {
            // Coordinates are scaled by 1e6 and rounded before mixing with multiplier 73, in
            // wrapping int arithmetic. For example, a first x of 1.5 gives 73*5 + 1500000 =
            // 1500365.
            hash = 73 * hash + (int) Math.round(this.xs[index] * 1000000.0D);
            hash = 73 * hash + (int) Math.round(this.ys[index] * 1000000.0D);
        }
        hash = 73 * hash + this.count;

        return hash;
    }

    public final String toString() {
        StringBuilder str = new StringBuilder();
        for (int index = 0; index < this.count; index++) {
            if (index > 0) {
                str.append(", ");
            }
            str.append('(').append(this.xs[index]).append(',').append(this.ys[index]).append(')');
        }

        return str.toString();
    }

    /**
     * squaredDistance starts at MAX_VALUE, so the first segment with a finite distance replaces
     * it.
     */
    public static final class NearestResult {
        public Coordinate point = new Coordinate();
        public int segmentIndex;
        public double squaredDistance = Double.MAX_VALUE;
    }
}
