package com.jalmevan.xcalibur.connect;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * The trainable parameters an optimizer updates.
 */
public class Learner extends RefObject {
    /**
     * Wraps an existing engine handle; protected, so only subclasses and this package can make
     * one.
     */
    protected Learner(long handle) {
        super(handle);
    }
}
