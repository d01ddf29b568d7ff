package com.jalmevan.xcalibur.connect;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * An acoustic model in the Kaldi format, held by the engine.
 */
public class KaldiModel extends RefObject {
    /**
     * Wraps an existing engine handle; protected, so only subclasses and this package can make
     * one.
     */
    protected KaldiModel(long handle) {
        super(handle);
    }
}
