package com.talmezo.audio;

/**
 * An engine stream of audio samples.
 */
public class ISampleStream extends IAudioStream {
    /**
     * getStartTime is in samples; divide by getFrameRate for seconds, e.g. 48000 at 16000 per
     * second is 3 s.
     */
    protected ISampleStream(long handle) {
        super(handle);
    }

    /**
     * The position of the stream's first sample in its source, in samples.
     */
    public native long getStartTime();

    /**
     * Reads up to n of the available samples; an empty array when none are available.
     */
    public native short[] read(int n);
}
