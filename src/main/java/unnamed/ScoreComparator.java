package unnamed;

import java.util.Comparator;

/**
 * Descending score, so the highest comes first.
 */
final class ScoreComparator implements Comparator<Candidate2> {
  ScoreComparator(MapMatcher.MatchResult matchResult) {
  }

  @Override
  public int compare(Candidate2 x, Candidate2 y) {
    return x.score > y.score ? -1 : x.score < y.score ? 1 : 0;
  }
}
