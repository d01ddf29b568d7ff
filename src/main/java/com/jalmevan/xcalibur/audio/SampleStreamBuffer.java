package com.jalmevan.xcalibur.audio;

import com.talmezo.audio.ISampleStream;

/**
 * A sample stream that is written while it is read: active until deactivate() marks its end.
 */
public class SampleStreamBuffer extends ISampleStream {
    /**
     * @param frameRate the samples per second
     * @param startTime the position of the first sample in the audio it is taken from
     */
    public SampleStreamBuffer(int frameRate, long startTime) {
        // The buffer starts active. Readers get samples as writeResizing() appends them, and see
        // the end only after deactivate().
        super(SampleStreamBuffer_(frameRate, startTime));
    }

    protected SampleStreamBuffer(long handle) {
        super(handle);
    }

    private static native long SampleStreamBuffer_(int frameRate, long startTime);

    /**
     * Appends n samples of data from off, growing the buffer as needed.
     */
    public native void writeResizing(short[] data, int off, int n);

    /**
     * Marks the end: nothing more is written and isActive() is false.
     */
    public native void deactivate();
}
