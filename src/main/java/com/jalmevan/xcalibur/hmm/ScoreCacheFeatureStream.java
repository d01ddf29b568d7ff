package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.feature.Feature;

/**
 * A score cache that reads its frames from a feature as they are scored.
 */
public class ScoreCacheFeatureStream extends ScoreCache {
    /**
     * Frames come from feature as they are scored, so add need not precede computeScores.
     */
    public ScoreCacheFeatureStream(HmmMap hmmMap, Feature feature) {
        super(ScoreCacheFeatureStream_(hmmMap, feature));
    }

    protected ScoreCacheFeatureStream(long handle) {
        super(handle);
    }

    private static native long ScoreCacheFeatureStream_(HmmMap hmmMap, Feature feature);
}
