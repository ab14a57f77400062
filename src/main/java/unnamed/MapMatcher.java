/*
 * Snaps GPS fixes to road links one fix at a time. Each accepted fix joins a sliding window, and
 * each window point gets its road candidates from the TileRouter, cached when the query was
 * complete. HmmDecoder then decodes the sequence, and the highest-scoring candidate of the last
 * step becomes the result. When decoding yields nothing, the nearest road to the newest fix is
 * used instead. The window, its step distances, the candidate cache and the two path-score maps
 * are shared state that trimming and reset keep consistent. MatchResult carries the outcome and
 * can append a comparison line to a log file.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.util.SparseArray;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Performs HMM map matching for GPS traces in the local area.
 */
public class MapMatcher {
    /**
     * Timestamp pattern for every line writeLog appends.
     */
    private final static SimpleDateFormat DATE_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
    /**
     * Passed to HmmModel and also used to skip points within twice this distance (20 with the
     * default) of the last kept point.
     */
    private double searchRadius = 10;
    private double sigma = 0.00959442;

    /**
     * Measures both the step distances of the window and the gaps used for point skipping.
     */
    DistanceMethod distanceCalculator = Distances.planeProjection;

    /** Points submitted to the matcher. **/
    private List<TimedCoordinate> trackPoints = new ArrayList<>();

    /* Distances between consecutive points.  Removed alongside the points.*/
    private List<Double> stepDistances = new ArrayList<>();
    /**
     * Running sum of stepDistances, updated on every add and removal so trimming needs no recount.
     */
    private double totalDistance = 0;
    /**
     * Set during a match when any candidate query came back incomplete; cleared at the start of
     * each decoding pass.
     */
    boolean truncated = false;

    final TileRouter roadIndex;

    private TileFetcher matchEngine;

    /**
     * Holds only complete query results, so incomplete points are queried again on later calls;
     * entries leave when their point leaves the window.
     */
    private Map<TimedCoordinate, CandidateSet> candidateCache = new HashMap<>();
    Map<String, Double> pathScores = new HashMap<>();
    /**
     * Keyed by candidate hashCode, each set holding pathScores keys, so that evicting a point can
     * drop the scores tied to its candidates.
     */
    SparseArray<Set<String>> linkIdsByCandidate = new SparseArray<>();

    /**
     * Both models are built with a reference to this matcher.
     */
    private TransitionModel transitions = new TransitionModel(this);
    private ObservationModel observations = new ObservationModel(this);
    private HmmModel model;

    /**
     * The router gets the fetcher as its loader before start2 is called, and the HmmModel is built
     * from the two models with the radius and sigma.
     */
    public MapMatcher(Context context, String address) {
        model = new HmmModel(observations, transitions, searchRadius, sigma);
        roadIndex = new TileRouter();
        matchEngine = new TileFetcher(context, roadIndex, address);
        roadIndex.setLoader(matchEngine);
        matchEngine.start2();
    }

    /**
     * Returns early without touching history when speed is above 15 or exactly zero (input echoed)
     * or when theta is below 0.0001 (nearest road only); only the remaining fixes enter the
     * window.
     */
    public MatchResult match(double lng, double lat, double theta, long time, float speed) {
        // Prepare input / output of result
        MatchResult result = new MatchResult();
        result.inputLat = lat;
        result.inputLng = lng;
        result.accuracy = theta;
        result.timestamp = time;
        result.speed = speed;

        if (speed > 15 || speed == 0.0) {
            result.snapLng = lng;
            result.snapLat = lat;
            return result;
        }

        // Match without history
        if (theta < 0.0001) {
            List<Candidate> routes = roadIndex.queryRoutes(lng, lat).routes;
            if (!routes.isEmpty()) {
                Link link = routes.get(0).getLink();
                result.linkId = link.getLinkId();
                result.linkClass = link.getRoadType();
                result.linkType = link.getDirection();
                result.linkDirection = link.getSpeedLimit();
                result.snapLng = routes.get(0).getSnapPoint().latitude;
                result.snapLat = routes.get(0).getSnapPoint().longitude;
            } else {
                result.snapLng = lng;
                result.snapLat = lat;
            }
            return result;
        }

        long start = System.currentTimeMillis();
        TimedCoordinate inputPoint = new TimedCoordinate(lng, lat, time);
        // The point is added first; stepDistances therefore always has one entry fewer than
        // trackPoints, entry i linking points i and i+1.
        trackPoints.add(inputPoint);
        if (trackPoints.size() > 1) {
            double distance = distanceCalculator.distance(lng,
                    lat, trackPoints.get(trackPoints.size() - 2).latitude,
                    trackPoints.get(trackPoints.size() - 2).longitude);
            stepDistances.add(distance);
            totalDistance += distance;
        }
        // Trims only while both limits are exceeded: 60 points spanning 800 keep all points, while
        // 60 points spanning 1200 lose their oldest ones until either limit holds.
        while (trackPoints.size() > 50 && totalDistance > 1000) {
            // Forget trackPoints from the past
            TimedCoordinate olds = trackPoints.remove(0);
            // Removing the first step distance with the first point keeps the index alignment
            // described above.
            double oldd = stepDistances.remove(0);
            totalDistance -= oldd;
            // Dropping the cached candidates also removes every path score reachable through each
            // candidate's hashCode.
            CandidateSet pseudo = candidateCache.remove(olds);
            if (pseudo != null) {
                for (Candidate c: pseudo.candidates) {
                    Set<String> candidateSet = linkIdsByCandidate.get(c.hashCode());
                    if (candidateSet != null) {
                        for (String routeKey: candidateSet) {
                            pathScores.remove(routeKey);
                        }
                        linkIdsByCandidate.remove(c.hashCode());
                    }
                }
            }
        }
        // Any failure in decoding is printed and falls through to the nearest-road fallback below.
        try {   // HMM matching
            List<TimedCoordinate> localGpxList = this.trackPoints;
            List<CandidateSet> candidateVectors = new ArrayList<>();
            TimedCoordinate previousCoordinate = null;
            truncated = false;
            boolean lastPointUnmatched = false;
            // A point is kept when it is far enough from the last kept point or is the newest one;
            // previousCoordinate advances only for points that produced candidates.
            for (int i = 0; i < localGpxList.size(); i++) {
                TimedCoordinate nowCoordinate = localGpxList.get(i);
                if (previousCoordinate != null) {
                    double coordinateDistance = distanceCalculator.distance(previousCoordinate.latitude,
                            previousCoordinate.longitude, nowCoordinate.latitude, nowCoordinate.longitude);
                    // skip many close coordinates except the last coordinate
                    if (coordinateDistance <= 2 * searchRadius && i != localGpxList.size() - 1) {
                        continue;
                    }
                }

                CandidateSet pseudo = candidateCache.get(nowCoordinate);
                if (pseudo == null) {
                    TileRouter.QueryResult nowCandidates = roadIndex.queryRoutes(nowCoordinate.latitude, nowCoordinate.longitude);
                    pseudo = new CandidateSet(nowCoordinate, nowCandidates.routes);
                    // Incomplete results are used for this pass but not cached, and they mark the
                    // pass as truncated.
                    if (!nowCandidates.incomplete) {
                        candidateCache.put(nowCoordinate, pseudo);
                    } else {
                        truncated = true;
                    }
                }
                // Older points without candidates are dropped silently, but an empty newest point
                // stops the loop, since there is nothing to decode for it.
                if (!pseudo.candidates.isEmpty()) {
                    candidateVectors.add(pseudo);
                    previousCoordinate = nowCoordinate;
                } else if (i == localGpxList.size() - 1) {
                    // the newest point has no candidates, so there is nothing to decode
                    lastPointUnmatched = true;
                    break;
                }
            }

            Map<Candidate, Double> lastStep = null;
            if (!lastPointUnmatched) {
                // A first fix gives a single time step and lands here; the exception is caught and
                // the fallback answers.
                if (candidateVectors.size() < 2) {
                    throw new IllegalStateException("Coordinates produced too few time steps " + candidateVectors.size() + ", gpxList:" + localGpxList.size());
                }
                DecodeResult decoderResult = new HmmDecoder().decode(model, candidateVectors.iterator(), true);
                if (decoderResult.broken) {
                    throw new RuntimeException("Sequence is broken for GPX with " + localGpxList.size()
                            + " points resulting in " + candidateVectors.size() + " time steps");
                }
                // The last step maps each candidate of the newest kept point to its score.
                lastStep = decoderResult.steps.get(decoderResult.steps.size() - 1);
            }

            // Interpret results
            Candidate best = null;
            double score = Double.NEGATIVE_INFINITY;
            // Picks the highest score; on ties the first candidate iterated wins, and an empty or
            // missing step leaves best null.
            if (lastStep != null && !lastStep.isEmpty()) {
                for (Candidate candidate: lastStep.keySet()) {
                    double candidateScore = lastStep.get(candidate);
                    if (candidateScore > score) {
                        score = candidateScore;
                        best = candidate;
                    }
                }
            }
            if (best != null) {
                Link link = best.getLink();
                result.snapLng = best.getSnapPoint().latitude;
                result.snapLat = best.getSnapPoint().longitude;
                result.linkId = link.getLinkId();
                result.linkClass = link.getRoadType();
                result.linkType = link.getDirection();
                result.linkDirection = link.getSpeedLimit();
                result.score = score;
                result.elapsedMs = (int)(System.currentTimeMillis() - start);
                result.candidateScores = lastStep;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A linkId of 0, the unset default, means decoding produced no match.
        if (0 == result.linkId) {       // no HMM match: fall back to the nearest road
            List<Candidate> routes = roadIndex.queryRoutes(inputPoint.latitude, inputPoint.longitude).routes;
            if (!routes.isEmpty()) {
                result.snapLng = routes.get(0).getSnapPoint().latitude;
                result.snapLat = routes.get(0).getSnapPoint().longitude;

                Link link = routes.get(0).getLink();
                result.linkId = link.getLinkId();
                result.linkClass = link.getRoadType();
                result.linkType = link.getDirection();
                result.linkDirection = link.getSpeedLimit();
                result.elapsedMs = (int)(System.currentTimeMillis() - start);
            } else {
                result.snapLng = lng;
                result.snapLat = lat;
            }
        }
        return result;
    }

    /**
     * Clears the window, step distances, candidate cache and both score maps, so the next fix
     * starts a fresh track.
     */
    public void reset() {
        totalDistance = 0.0;
        trackPoints.clear();
        stepDistances.clear();
        candidateCache.clear();
        pathScores.clear();
        this.linkIdsByCandidate.clear();
    }

    /**
     * A linkId of 0 and a score of negative infinity mark a result that no road matched.
     */
    public static class MatchResult {
        private double inputLng, inputLat;
        private double accuracy;
        private long timestamp;
        private float speed;

        private double snapLng, snapLat;
        private long linkId = 0L;
        private byte linkClass;
        private byte linkType;
        private byte linkDirection;

        private int elapsedMs = 0;
        private double score = Double.NEGATIVE_INFINITY;
        private Map<Candidate, Double> candidateScores = null;

        public double getSnapLng() {
            return snapLng;
        }

        public double getSnapLat() {
            return snapLat;
        }

        public long getLinkId() {
            return linkId;
        }

        public byte getLinkClass() {
            return linkClass;
        }

        public byte getLinkType() {
            return linkType;
        }

        public byte getLinkDirection() {
            return linkDirection;
        }

        public double getScore() {
            return score;
        }

        /**
         * Appends one line comparing the given reference link id with this result, tagged 2 when
         * unmatched, 0 when the ids agree and 1 when they differ. It returns true only for a
         * qualifying disagreement and returns false on any I/O error.
         */
        public boolean writeLog(long linkId) {
            boolean isDone = false;
            PrintWriter pw = null;
            try {
                // Existence is checked before opening, because the append-mode writer creates the
                // file and the header must go only into a new one.
                boolean logExists = new File(Environment.getExternalStorageDirectory() + "/matchlog.txt").exists();
                pw = new PrintWriter(new FileWriter(Environment.getExternalStorageDirectory() + "/matchlog.txt", true));
                if (!logExists) {
                    pw.println("Version:TY201701200951");
                    pw.println("Date Time Offset Lng Lat Link1 Link2 Accuracy Speed UseTime");
                }

                // && binds tighter than ||, so this is (negative infinity) or (linkId 0).
                if (Double.isInfinite(score) && score < 0 || 0L == this.linkId) {
                    pw.println(DATE_FORMAT.format(new Date(timestamp)) + " 2 " + inputLat + " " + inputLng + " " +
                            linkId + "(" + 0 + ") " + this.linkId + "(" + score + ") " + speed + " " + accuracy+ " " + elapsedMs);
                } else if (linkId == this.linkId) {
                    // Needs more than one candidate so that index 1 of the list, ordered by
                    // ScoreComparator, exists.
                    if (candidateScores != null && candidateScores.size() > 1) {
                        List<LinkScore> linkScores = new ArrayList<LinkScore>();
                        for (Iterator<Candidate> it = candidateScores.keySet().iterator(); it.hasNext();) {
                            Candidate cand = it.next();
                            double candidateScore = candidateScores.get(cand);
                            LinkScore linkScore = new LinkScore(this);
                            linkScore.key = cand.getLink().getLinkId();
                            linkScore.score = candidateScore;
                            linkScores.add(linkScore);
                        }
                        Collections.sort(linkScores, new ScoreComparator(this));
                        pw.println(DATE_FORMAT.format(new Date(timestamp)) + " 0 " + inputLat + " " + inputLng + " " + this.linkId + "(" + score + ") " +
                                linkScores.get(1).key + "(" + linkScores.get(1).score+ ") " + speed + " " + accuracy + " " + elapsedMs);
                    } else {
                        pw.println(DATE_FORMAT.format(new Date(timestamp)) + " 0 " + inputLat + " " + inputLng + " " + this.linkId + "(" + score + ") " + 0 + "(0) " + speed + " " +
                                accuracy+ " " + elapsedMs);
                    }
                } else {
                    // Stays negative infinity when the reference link is not among the candidates;
                    // otherwise the first candidate on that link supplies the score and direction
                    // code.
                    double oScore = Double.NEGATIVE_INFINITY;
                    byte linkType = 0;
                    if (candidateScores != null && !candidateScores.isEmpty()) {
                        for (Iterator<Candidate> it = candidateScores.keySet().iterator(); it.hasNext();) {
                            Candidate cand = it.next();
                            if (cand.getLink().getLinkId() == linkId) {
                                oScore = candidateScores.get(cand);
                                linkType = cand.getLink().getDirection();
                                break;
                            }
                        }
                    }
                    // Both direction codes must avoid 4, 18, 21, 22 and 23. Example: with score -5
                    // and oScore -1200 the gap is 1195, above 1000, so this is true.
                    isDone = this.linkType != 4 && this.linkType != 18 && this.linkType != 21 && this.linkType != 22 &&
                            this.linkType != 23 && linkType != 4 && linkType != 18 && linkType != 21 && linkType != 22 &&
                            linkType != 23 && (Double.isInfinite(oScore) && oScore < 0 || (score > -10 && score - oScore > 1000));
                    pw.println(DATE_FORMAT.format(new Date(timestamp)) + " 1 " + inputLat + " " + inputLng + " " + linkId + "(" + oScore + ") " +
                            this.linkId + "(" + score + ") " + speed + " " + accuracy+ " " + elapsedMs);
                }
            } catch (Exception ex) {
                isDone = false;
            } finally {
                // Closes the writer even after a failure.
                if (pw != null) {
                    pw.close();
                }
            }
            return isDone;
        }

    }
}
