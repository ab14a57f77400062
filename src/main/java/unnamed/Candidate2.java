package unnamed;

/**
 * A key with its score, ordered by ScoreComparator.
 */
final class Candidate2 {
  long key;
  double score;
  Candidate2(MapMatcher.MatchResult matchResult) {
  }
}
