/*
 * Orders LinkScore objects by descending score, so the highest score sorts first.
 */
package unnamed;

import java.util.Comparator;

final class ScoreComparator implements Comparator<LinkScore> {
  ScoreComparator(MapMatcher.MatchResult matchResult) {
  }

  @Override
  public int compare(LinkScore x, LinkScore y) {
    return x.score > y.score ? -1 : x.score < y.score ? 1 : 0;
  }
}
