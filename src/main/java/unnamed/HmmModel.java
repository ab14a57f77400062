/*
 * Binds an observation model and a transition model to fixed parameters, so a decoder can ask for
 * a candidate's log emission score or a step-to-step log transition score without passing sigma or
 * beta.
 */
package unnamed;

/**
 * The map matcher's HMM: emissions with deviation sigma (metres), transitions with parameter beta.
 */
final class HmmModel {
  private final ObservationModel observations;
  private final TransitionModel transitions;
  private final double sigma;
  private final double beta;

  HmmModel(ObservationModel observations, TransitionModel transitions, double sigma, double beta) {
    this.observations = observations;
    this.transitions = transitions;
    this.sigma = sigma;
    this.beta = beta;
  }

  double emission(Candidate candidate) {
    return observations.logProbability(candidate, sigma);
  }

  double transition(CandidateSet fromStep, Candidate from, CandidateSet toStep, Candidate to) {
    return transitions.logProbability(fromStep, from, toStep, to, beta);
  }
}
