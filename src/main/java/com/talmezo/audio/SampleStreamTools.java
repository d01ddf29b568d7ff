package com.talmezo.audio;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Every member is static; the private constructor exists only to satisfy RefObject.
 */
public final class SampleStreamTools extends RefObject {
    /**
     * Private and never called here, so no instance of this class exists.
     */
    private SampleStreamTools(long handle) {
        super(handle);
    }

    /**
     * The rest of stream at frameRate samples per second.
     */
    public static native ISampleStream resample(ISampleStream stream, int frameRate);
}
