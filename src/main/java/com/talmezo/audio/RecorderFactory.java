package com.talmezo.audio;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Makes the engine's recorders; dev -1 is the default device.
 */
public final class RecorderFactory extends RefObject {
    private RecorderFactory(long handle) {
        super(handle);
    }

    /**
     * frameRate is in samples per second; dev -1 selects the default device.
     */
    public static native IRecorder construct(int frameRate, int dev, int channel, boolean stereo);
}
