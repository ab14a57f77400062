package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * Transition of the map matcher's HMM: the log probability of going from one candidate to the
 * next, falling exponentially (parameter beta) with the difference between the distance along the
 * roads and the straight distance of the two GPS points. No road route between them: impossible.
 * Road distances are cached in the matcher's pathScores, their keys listed under the first
 * candidate's hash in linkIdsByCandidate so that match can forget them with the point.
 */
final class TransitionModel {
  private final MapMatcher matcher;

  TransitionModel(MapMatcher mapMatcher) {
    matcher = mapMatcher;
  }

  double logProbability(CandidateSet fromStep, Candidate from, CandidateSet toStep, Candidate to, double beta) {
    double roadDistance = roadDistance(from, to);
    if (roadDistance < 0) {
      return Double.NEGATIVE_INFINITY;
    }
    double straight = matcher.distanceCalculator.distance(fromStep.point.latitude, fromStep.point.longitude,
        toStep.point.latitude, toStep.point.longitude);
    return -Math.log(beta) - Math.abs(straight - roadDistance) / beta;
  }

  private double roadDistance(Candidate from, Candidate to) {
    String key = from.hashCode() + ":" + to.hashCode();
    Double distance = matcher.pathScores.get(key);
    if (distance == null) {
      Route route = matcher.roadIndex.findRoute(from, to);
      distance = route.isFinished() ? route.getCost() : -1.0;
      matcher.pathScores.put(key, distance);
      Set<String> keys = matcher.linkIdsByCandidate.get(from.hashCode());
      if (keys == null) {
        keys = new HashSet<String>();
        matcher.linkIdsByCandidate.put(from.hashCode(), keys);
      }
      keys.add(key);
    }
    return distance;
  }
}
