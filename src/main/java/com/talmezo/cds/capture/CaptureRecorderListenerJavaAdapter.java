package com.talmezo.cds.capture;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.JavaEventBridge;

/**
 * Native listener object that forwards each capture recorder event to every client registered on
 * a JavaEventBridge.
 */
public class CaptureRecorderListenerJavaAdapter extends RefObject {
    /**
     * Wraps a handle from native code; the public constructor below instead creates a new adapter
     * bound to a bridge.
     */
    protected CaptureRecorderListenerJavaAdapter(long ptr) {
        super(ptr);
    }

    public CaptureRecorderListenerJavaAdapter(JavaEventBridge context) {
        super(CaptureRecorderListenerJavaAdapter_(context));
    }

    /**
     * Creates the native adapter for context and returns its handle, which the constructor passes
     * to RefObject.
     */
    public native static long CaptureRecorderListenerJavaAdapter_(JavaEventBridge context);
}
