package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What HmmDecoder gives: per time step each candidate's best log probability (Viterbi), and
 * whether the sequence broke (a step where every candidate is impossible).
 */
final class DecodeResult {
  boolean broken;
  List<Map<Candidate, Double>> steps = new ArrayList<Map<Candidate, Double>>();
}
