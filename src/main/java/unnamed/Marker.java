/*
 * Provides two distinct stateless instances, START and END, told apart only by reference.
 */
package unnamed;

public final class Marker {
    public static final Marker START = new Marker();
    public static final Marker END = new Marker();
}
