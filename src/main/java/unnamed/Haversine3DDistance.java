/*
 * Same calculations as HaversineDistance; only toString differs, returning "EXACT3D".
 */
package unnamed;

public final class Haversine3DDistance
  extends HaversineDistance
{
  public final String toString()
  {
    return "EXACT3D";
  }
}
