package com.talmezo.audio;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Buffers the samples of a stream so that ranges of it can be extracted, each as a new stream,
 * as often as needed.
 */
public class SampleStreamLogger2 extends RefObject {
    protected SampleStreamLogger2(long handle) {
        super(handle);
    }

    /**
     * Extract ranges count samples, to exclusive: 0 to 16000 is the first second at 16000 samples
     * per second.
     */
    public static native SampleStreamLogger2 construct(ISampleStream stream);

    /** A new stream of all buffered samples. */
    public native ISampleStream extractAll();

    /** A new stream of samples from (inclusive) to to (exclusive). */
    public native ISampleStream extractSamples(int from, int to);
}
