package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.feature.FeatureFrame;
import com.jalmevan.xcalibur.itf.RefObject;

/**
 * The scores of the models of an HmmMap on feature frames, for a decoder.
 */
public class ScoreCache extends RefObject {
    /**
     * Base of the score caches; the engine builds them, so only subclasses and the engine wrap
     * handles.
     */
    protected ScoreCache(long handle) {
        super(handle);
    }

    /** Registers every model for scoring; reset first drops the models registered so far. */
    public native void registerAllModels(boolean reset);

    /** Stores frame t for scoring. */
    public native void add(int t, FeatureFrame frame);

    /** Scores the registered models on frame t; false when there is no frame t. */
    public native boolean computeScores(int t);
}
