package com.jalmevan.xcalibur.audio;

import com.jalmevan.xcalibur.base.IInputStream;
import com.talmezo.audio.ISampleStream;

/**
 * A sample stream decoding Speex audio from an input stream.
 */
public class SpeexInputStream2SampleStream extends ISampleStream {
    public SpeexInputStream2SampleStream(IInputStream in) {
        // The native call builds the decoder on in, and ISampleStream keeps the returned handle.
        super(SpeexInputStream2SampleStream_(in));
    }

    protected SpeexInputStream2SampleStream(long handle) {
        super(handle);
    }

    private static native long SpeexInputStream2SampleStream_(IInputStream in);
}
