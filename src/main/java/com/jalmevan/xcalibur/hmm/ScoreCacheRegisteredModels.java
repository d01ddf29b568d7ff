package com.jalmevan.xcalibur.hmm;

/**
 * A score cache that scores the models a decoder registers, frame by frame.
 */
public class ScoreCacheRegisteredModels extends ScoreCache {
    /**
     * Scores only the models a decoder registered, starting from frame index startFrame.
     */
    public ScoreCacheRegisteredModels(HmmMap hmmMap, int startFrame) {
        super(ScoreCacheRegisteredModels_(hmmMap, startFrame));
    }

    protected ScoreCacheRegisteredModels(long handle) {
        super(handle);
    }

    private static native long ScoreCacheRegisteredModels_(HmmMap hmmMap, int startFrame);
}
