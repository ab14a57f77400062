package unnamed;

import java.util.List;

/**
 * One time step of the map matcher's HMM: a GPS point and the road candidates found near it.
 */
final class CandidateSet {
  final TimedCoordinate point;
  final List<Candidate> candidates;

  CandidateSet(TimedCoordinate point, List<Candidate> candidates) {
    this.point = point;
    this.candidates = candidates;
  }
}
