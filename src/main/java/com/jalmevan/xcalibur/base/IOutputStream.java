package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * An engine byte output stream.
 */
public class IOutputStream extends RefObject {
    /**
     * There is only a handle constructor; concrete streams create the engine object.
     */
    protected IOutputStream(long handle) {
        super(handle);
    }
}
