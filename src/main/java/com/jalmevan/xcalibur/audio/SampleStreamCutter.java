package com.jalmevan.xcalibur.audio;

import com.talmezo.audio.ISampleStream;

/**
 * A sample stream that is a range of frames of another one.
 */
public class SampleStreamCutter extends ISampleStream {
    /**
     * Build through construct(). For example, frames [100, 300) of a 200-frame source give frames
     * 100 to 199.
     */
    protected SampleStreamCutter(long handle) {
        super(handle);
    }

    /** Frames [begFrame, endFrame) of source, clamped to the frames source has. */
    public static native ISampleStream construct(ISampleStream source, int begFrame, int endFrame);
}
