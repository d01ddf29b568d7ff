package com.jalmevan.xcalibur.hmm;

/**
 * A score cache that scores all models on frames added ahead, frameN frames at a time.
 */
public class ScoreCacheAllModels extends ScoreCache {
    /**
     * startFrame is the first frame index; frameN frames are scored together in each batch.
     */
    public ScoreCacheAllModels(HmmMap hmmMap, int startFrame, int frameN) {
        super(ScoreCacheAllModels_(hmmMap, startFrame, frameN));
    }

    protected ScoreCacheAllModels(long handle) {
        super(handle);
    }

    private static native long ScoreCacheAllModels_(HmmMap hmmMap, int startFrame, int frameN);
}
