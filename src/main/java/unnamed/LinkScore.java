/*
 * Pairs a long key with a double score for ranking.
 */
package unnamed;

final class LinkScore {
  long key;
  double score;
  LinkScore(MapMatcher.MatchResult matchResult) {
  }
}
