package com.talmezo.cds.capture;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.JavaEventBridge;

/**
 * Native listener object that forwards each capture job event to every client registered on a
 * JavaEventBridge.
 */
public class JobListenerJavaAdapter extends RefObject {
    protected JobListenerJavaAdapter(long ptr) {
        super(ptr);
    }

    public JobListenerJavaAdapter(JavaEventBridge context) {
        // The native adapter is created first, and its handle then backs this RefObject.
        super(JobListenerJavaAdapter_(context));
    }

    public native static long JobListenerJavaAdapter_(JavaEventBridge context);
}
