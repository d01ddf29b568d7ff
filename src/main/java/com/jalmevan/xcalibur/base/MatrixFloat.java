package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * An engine matrix of floats.
 */
public class MatrixFloat extends RefObject {
    /**
     * There is only a handle constructor, so instances come from native code.
     */
    protected MatrixFloat(long handle) {
        super(handle);
    }
}
