/*
 * Holds three float readings, one per axis, all starting at zero.
 */
package unnamed;

public class SensorVector {

    public float valueX = 0;
    public float valueY = 0;
    public float valueZ = 0;

}
