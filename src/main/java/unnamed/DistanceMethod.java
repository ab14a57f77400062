package unnamed;

/**
 * In both implementations, arcLengthFromHaversine(haversine(a, b, c, d)) equals distance(a, b, c,
 * d).
 */
public abstract interface DistanceMethod
{
  public abstract double unitArcHaversine(double paramDouble);
  
  public abstract double distance(double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4);
  
  public abstract double arcLengthFromHaversine(double paramDouble);
  
  public abstract double haversine(double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4);
}
