/*
 * Carries a road link's identifiers, node ends, attributes and polyline geometry. It computes an
 * integer bounding box whenever the geometry is set. It also offers static helpers for step
 * numbers, unsigned byte reads and tolerant double comparison.
 */
package unnamed;

import java.nio.ByteBuffer;

public class Link {
    /**
     * Absolute tolerance of 1e-6 used by isNearlyEqual.
     */
    private static final double PRESSION = 0.000001;

    private long linkId;

    private Polyline geometry;

    private long fromNode;

    private long toNode;

    private float length;

    private byte speedLimit;

    private byte roadType;

    private byte functionalClass;

    private byte direction;

    private BoundingBox bounds;

    public Link(long linkId) {
        this.linkId = linkId;
    }

    public byte getRoadType() {
        return roadType;
    }

    public void setFunctionalClass(byte functionalClass) {
        this.functionalClass = functionalClass;
    }

    public void setLength(float length) {
        this.length = length;
    }

    public void setFromNode(long fromNode) {
        this.fromNode = fromNode;
    }

    /**
     * Always rebuilds the bounds from scratch, so a replaced geometry never keeps the old box; the
     * geometry must not be null.
     */
    public void setGeometry(Polyline geometry) {
        this.geometry = geometry;
        this.bounds = new BoundingBox();
        for (int i = 0; i < this.geometry.size(); i++) {
            BoundingBox bb = this.bounds;
            // Coordinates are scaled by 3,600,000 and truncated to int, e.g. 0.5 becomes
            // 1,800,000.
            int y = (int) (this.geometry.getY(i) * (1000 * 3600));
            int x = (int) (this.geometry.getX(i) * (1000 * 3600));
            // While all four bounds are still zero, the current point seeds all of them, so the
            // min/max checks below start from a real point.
            if(bb.endLat == 0 && bb.endLon == 0 && bb.startLat == 0 && bb.startLon == 0){
                bb.endLat = x;
                bb.endLon = y;
                bb.startLat = x;
                bb.startLon = y;
            }
            if (bb.startLon > y) {
                bb.startLon = y;
            }
            if (bb.startLat > x) {
                bb.startLat = x;
            }
            if (bb.endLon < y) {
                bb.endLon = y;
            }
            if (bb.endLat < x) {
                bb.endLat = x;
            }
        }
    }

    public byte getDirection() {
        return direction;
    }

    public void setRoadType(byte roadType) {
        this.roadType = roadType;
    }

    public void setToNode(long toNode) {
        this.toNode = toNode;
    }

    public byte getSpeedLimit(){
        return speedLimit;
    }

    public void setDirection(byte direction) {
        this.direction = direction;
    }

    public long getFromNode() {
        return fromNode;
    }

    public void setSpeedLimit(byte speedLimit){
        this.speedLimit = speedLimit;
    }

    public long getToNode() {
        return toNode;
    }

    public byte getFunctionalClass() {
        return functionalClass;
    }

    public float getLength() {
        return length;
    }

    public BoundingBox getBounds() {
        return bounds;
    }

    public Polyline getGeometry() {
        return geometry;
    }

    public long getLinkId() {
        return linkId;
    }

    /**
     * Divides by 0.75, truncates and adds one: stage 0 gives 1, stage 1 gives 2 (1.33 truncated),
     * stage 3 gives 5.
     */
    public static int toStep(int stage) {
        return (int) (stage / 0.75) + 1;
    }

    /**
     * Reads one byte and advances the buffer position; signed values are shifted by 256, so -1
     * becomes 255 and the result lies in 0..255.
     */
    public static int readUnsignedByte(ByteBuffer buffer) {
        int result = buffer.get();
        if (result < 0) {
            result += 0x100;
        }
        return result;
    }

    /**
     * Strictly less than the tolerance, so a difference of exactly 1e-6 is not equal.
     */
    public static boolean isNearlyEqual(double a, double b) {
        return Math.abs(a - b) < PRESSION;
    }
}
