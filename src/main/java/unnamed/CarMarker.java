/*
 * Forwards car position and visibility updates to the wrapped HelloMap, passing the rotation with
 * its sign flipped.
 */
package unnamed;

import com.evleria.maplet.HelloMap;

public class CarMarker
{
  private HelloMap map;

  public CarMarker(HelloMap map)
  {
    this.map = map;
  }

  public void updateCarPosition(int x, int y, int yaw, int rotation) {
    this.map.setCarPosition(x, y, yaw, -rotation);
  }

  public void setCarVisibility(boolean visible, float scale) {
    this.map.setShowCar(visible, scale);
  }
}
