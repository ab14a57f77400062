/*
 * Orders Route objects by ascending getCost, returning zero when neither cost is strictly smaller.
 */
package unnamed;

import java.util.Comparator;

final class RouteCostComparator implements Comparator<Route> {
  RouteCostComparator(TileRouter tileRouter) {
  }

  @Override
  public int compare(Route x, Route y) {
    return x.getCost() < y.getCost() ? -1 : x.getCost() > y.getCost() ? 1 : 0;
  }
}
