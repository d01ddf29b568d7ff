package com.jalmevan.xcalibur.connect;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * A deep neural network of the engine.
 */
public class Dnn extends RefObject {
    /**
     * Wraps an existing engine handle; protected, so only subclasses and this package can make
     * one.
     */
    protected Dnn(long handle) {
        super(handle);
    }
}
