package com.jalmevan.xcalibur.audio;

import com.jalmevan.xcalibur.base.IInputStream;
import com.talmezo.audio.ISampleStream;

/**
 * A sample stream decoding Opus audio from an input stream.
 */
public class OpusInputStream2SampleStream extends ISampleStream {
    protected OpusInputStream2SampleStream(long handle) {
        super(handle);
    }

    /**
     * construct() is the only public way to build one, and it decodes from in.
     */
    public static native OpusInputStream2SampleStream construct(IInputStream in);
}
