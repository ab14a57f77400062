/*
 * Orders Candidate objects by ascending getCost value, using Double.compare ordering.
 */
package unnamed;

import java.util.Comparator;

final class PointCostComparator implements Comparator<Candidate> {

  PointCostComparator() {
  }

  @Override
  public int compare(Candidate x, Candidate y) {
    return Double.compare(x.getCost(), y.getCost());
  }
}
