package com.talmezo.cds.capture;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * A property of an edit stream (name, value, secure flag, position), as
 * ICaptureRecorder.getProperties() returns it; built by the native side from a handle.
 */
public class EditStreamProperty extends RefObject {
    /**
     * No public constructor; instances wrap a handle passed in by native code.
     */
    protected EditStreamProperty(long ptr) {
        super(ptr);
    }
}
