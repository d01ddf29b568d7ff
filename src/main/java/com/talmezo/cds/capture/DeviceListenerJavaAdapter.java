package com.talmezo.cds.capture;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.JavaEventBridge;

/**
 * Native listener object that forwards each dictation device event to every client registered on
 * a JavaEventBridge.
 */
public class DeviceListenerJavaAdapter extends RefObject {
    protected DeviceListenerJavaAdapter(long ptr) {
        super(ptr);
    }

    public DeviceListenerJavaAdapter(JavaEventBridge context) {
        // The handle of a new native adapter bound to context becomes this object's RefObject
        // handle.
        super(DeviceListenerJavaAdapter_(context));
    }

    public native static long DeviceListenerJavaAdapter_(JavaEventBridge context);
}
