package unnamed;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Viterbi forward pass over the candidate sets. Each candidate's score is its emission plus the
 * best of (previous score + transition). keepHistory keeps every step's scores, else only the last.
 * Decoding stops, broken, at the first step whose candidates are all impossible.
 */
final class HmmDecoder {
  DecodeResult decode(HmmModel model, Iterator<CandidateSet> steps, boolean keepHistory) {
    DecodeResult result = new DecodeResult();
    CandidateSet previous = null;
    Map<Candidate, Double> scores = null;
    while (steps.hasNext()) {
      CandidateSet step = steps.next();
      Map<Candidate, Double> next = new LinkedHashMap<Candidate, Double>();
      boolean possible = false;
      for (Candidate candidate : step.candidates) {
        double best = 0;
        if (previous != null) {
          best = Double.NEGATIVE_INFINITY;
          for (Map.Entry<Candidate, Double> e : scores.entrySet()) {
            best = Math.max(best, e.getValue() + model.transition(previous, e.getKey(), step, candidate));
          }
        }
        double score = best + model.emission(candidate);
        possible |= score > Double.NEGATIVE_INFINITY;
        next.put(candidate, score);
      }
      if (!possible) {
        result.broken = true;
        break;
      }
      if (!keepHistory) {
        result.steps.clear();
      }
      result.steps.add(next);
      previous = step;
      scores = next;
    }
    return result;
  }
}
