package com.jalmevan.xcalibur.audio;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * An engine utterance: the samples AdcFile read, at the file's sampling rate.
 */
public class AdcUtt extends RefObject {
    /**
     * There is only a handle constructor, so instances come from native code such as
     * AdcFile.read().
     */
    protected AdcUtt(long handle) {
        super(handle);
    }

    /** The length in seconds. */
    public native float getLength();
}
