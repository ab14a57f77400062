/*
 * The contract for a distance between two latitude/longitude pairs, an intermediate "haversine"
 * value, and conversions between that value and arc length.
 */
package unnamed;

public abstract interface DistanceMethod
{
  public abstract double unitArcHaversine(double distance);
  
  public abstract double distance(double lat1, double lon1, double lat2, double lon2);
  
  public abstract double arcLengthFromHaversine(double haversineValue);
  
  public abstract double haversine(double lat1, double lon1, double lat2, double lon2);
}
