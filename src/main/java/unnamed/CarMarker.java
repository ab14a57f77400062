package unnamed;

import com.evleria.maplet.HelloMap;

public class CarMarker
{
  private HelloMap map;

  public CarMarker(HelloMap paramHelloMap)
  {
    this.map = paramHelloMap;
  }

  public void updateCarPosition(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
    this.map.setCarPosition(paramInt1, paramInt2, paramInt3, -paramInt4);
  }

  public void setCarVisibility(boolean paramBoolean, float paramFloat) {
    this.map.setShowCar(paramBoolean, paramFloat);
  }
}
