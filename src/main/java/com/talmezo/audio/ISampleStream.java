package com.talmezo.audio;

/**
 * An engine stream of audio samples.
 */
public class ISampleStream extends IAudioStream {
    protected ISampleStream(long handle) {
        super(handle);
    }

    /**
     * Skips up to frameN samples and gives how many were skipped.
     */
    public native int skipFrames(int frameN);
}
