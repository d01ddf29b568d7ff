package com.talmezo.audio;

/**
 * An engine stream of feature frames.
 */
public class IDsrStream extends IAudioStream {
    /**
     * Counts of its IAudioStream methods are feature frames, not samples.
     */
    protected IDsrStream(long handle) {
        super(handle);
    }
}
