/*
 * Wraps an engine float vector held by a handle: the public constructor has the native
 * VectorFloat_ create a new one, and the protected one adopts an existing handle.
 */
package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * An engine vector of floats.
 */
public class VectorFloat extends RefObject {
    public VectorFloat() {
        super(VectorFloat_());
    }

    protected VectorFloat(long handle) {
        super(handle);
    }

    private static native long VectorFloat_();

    public native void resize(int size);

    public native void set(int i, float value);
}
