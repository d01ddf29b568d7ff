package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * An engine vector of shorts.
 */
public class VectorShort extends RefObject {
    /**
     * Wraps a handle from the engine; the class has no public constructor.
     */
    protected VectorShort(long handle) {
        super(handle);
    }
}
