package com.talmezo.audio;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * An engine stream of audio: samples (ISampleStream) or feature frames (IDsrStream).
 */
public class IAudioStream extends RefObject {
    /**
     * Counts are samples for an ISampleStream and frames for an IDsrStream; divide by getFrameRate
     * for seconds, e.g. 8000 at 16000 per second is half a second.
     */
    protected IAudioStream(long handle) {
        super(handle);
    }

    /**
     * The samples or frames per second.
     */
    public native int getFrameRate();

    /**
     * Skips up to frameN samples or frames and gives how many were skipped.
     */
    public native int skipFrames(int frameN);

    /**
     * The samples or frames that can be read now.
     */
    public native int available();

    /**
     * True while the stream's source can still add to it (a recording, a buffer being written).
     */
    public native boolean isActive();
}
