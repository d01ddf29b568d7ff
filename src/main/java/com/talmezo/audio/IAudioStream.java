package com.talmezo.audio;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * An engine stream of audio: samples (ISampleStream) or feature frames (IDsrStream).
 */
public class IAudioStream extends RefObject {
    protected IAudioStream(long handle) {
        super(handle);
    }

    /**
     * The samples or frames per second.
     */
    public native int getFrameRate();
}
