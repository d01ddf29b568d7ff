package com.jalmevan.xcalibur.audio;

import com.talmezo.audio.ISampleStream;

/**
 * A sample stream over an utterance, from its start.
 */
public class AdcUtt2SampleStream extends ISampleStream {
    public AdcUtt2SampleStream(AdcUtt utt) {
        // The native call builds the engine stream over utt, and ISampleStream keeps its handle.
        super(AdcUtt2SampleStream_(utt));
    }

    protected AdcUtt2SampleStream(long handle) {
        super(handle);
    }

    private static native long AdcUtt2SampleStream_(AdcUtt utt);
}
