package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * An engine byte input stream.
 */
public class IInputStream extends RefObject {
    /**
     * There is only a handle constructor; concrete streams create the engine object.
     */
    protected IInputStream(long handle) {
        super(handle);
    }
}
