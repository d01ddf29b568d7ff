package com.jalmevan.xcalibur.recognition;

import com.jalmevan.xcalibur.hmm.HmmMap;
import com.jalmevan.xcalibur.itf.RefObject;

/**
 * The acoustic part of a recognizer: its acoustic model.
 */
public class EngineAcoustic extends RefObject {
    /**
     * No public constructor; instances only wrap an existing engine handle.
     */
    protected EngineAcoustic(long handle) {
        super(handle);
    }

    public native HmmMap getHmmMap();
}
