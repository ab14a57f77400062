package unnamed;

/**
 * Emission of the map matcher's HMM: the log probability that a GPS point lies at its distance
 * (the candidate's cost) from a road, normally distributed with deviation sigma.
 */
final class ObservationModel {
  ObservationModel(MapMatcher mapMatcher) {
  }

  double logProbability(Candidate candidate, double sigma) {
    double z = candidate.getCost() / sigma;
    return -Math.log(Math.sqrt(2.0 * Math.PI) * sigma) - 0.5 * z * z;
  }
}
