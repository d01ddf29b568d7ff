package com.talmezo.audio;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * A recording device of the engine.
 */
public class IRecorder extends RefObject {
    /**
     * The stream each resume gives keeps isActive true until suspend is called.
     */
    protected IRecorder(long handle) {
        super(handle);
    }

    /**
     * Starts recording; the recorded audio, active while recording goes on.
     */
    public native IAudioStream resume();

    /**
     * Stops recording; the stream of the recording ends.
     */
    public native void suspend();
}
