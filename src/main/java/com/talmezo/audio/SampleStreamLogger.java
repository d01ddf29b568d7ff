package com.talmezo.audio;

import com.jalmevan.xcalibur.audio.AdcUtt;

/**
 * A sample stream that keeps what is read through it.
 */
public class SampleStreamLogger extends ISampleStream {
    /**
     * getAdcUtt holds only samples read through this stream, not those skipped or still unread.
     */
    protected SampleStreamLogger(long handle) {
        super(handle);
    }

    /**
     * A stream reading stream and keeping its samples from its current position on.
     */
    public static native ISampleStream construct(ISampleStream stream);

    /**
     * @return the samples read so far, as an utterance
     */
    public native AdcUtt getAdcUtt();
}
