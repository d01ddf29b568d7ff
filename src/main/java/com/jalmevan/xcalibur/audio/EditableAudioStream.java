package com.jalmevan.xcalibur.audio;

import com.talmezo.audio.ISampleStream;

/**
 * Audio made of a sequence of sample streams.
 */
public class EditableAudioStream extends com.jalmevan.xcalibur.itf.RefObject {
    /**
     * There is only a handle constructor, so instances come from native code.
     */
    protected EditableAudioStream(long handle) {
        super(handle);
    }

    /** The number of sample streams. */
    public native int getStreamN();

    /** Stream streamX, read from its start; the caller disposes it. */
    public native ISampleStream getStream(int streamX);
}
