/*
 * Holds one road candidate for a GPS point. It starts with an infinite-like cost and no index, and
 * setters later attach the link, the snapped point, the distance and the speed.
 */
package unnamed;

public final class Candidate {

    /**
     * Starts at Double.MAX_VALUE, so any real cost set later compares as lower.
     */
    private double cost = Double.MAX_VALUE;

    private final Coordinate origin;

    private float distance;

    /**
     * Stays -1 until setIndex is called.
     */
    private int index = -1;

    private Coordinate snapPoint;

    private Link link;

    private float speed;

    public Candidate(double x, double y) {
        this.origin = new Coordinate(x, y);
    }

    public final double getCost() {
        return cost;
    }

    public final void setCost(double cost) {
        this.cost = cost;
    }

    public final void setDistance(float distance) {
        this.distance = distance;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final void setSnapPoint(Coordinate snapPoint) {
        this.snapPoint = snapPoint;
    }

    public final void setLink(Link link) {
        this.link = link;
    }

    public final int getIndex() {
        return index;
    }

    public final void setSpeed(float speed) {
        this.speed = speed;
    }

    public final float getDistance() {
        return distance;
    }

    public final float getSpeed() {
        return speed;
    }

    public final Link getLink() {
        return link;
    }

    public final Coordinate getSnapPoint() {
        return snapPoint;
    }

    @Override
    public final String toString() {
        if (link != null) {
            return link.getLinkId() + "  " + snapPoint;
        } else {
            return origin + ", " + index;
        }
    }
}
