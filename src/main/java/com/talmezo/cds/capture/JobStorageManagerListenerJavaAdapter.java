package com.talmezo.cds.capture;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.JavaEventBridge;

/**
 * Native listener object that forwards each job storage manager event to every client registered on a
 * JavaEventBridge.
 */
public class JobStorageManagerListenerJavaAdapter extends RefObject {
    protected JobStorageManagerListenerJavaAdapter(long ptr) {
        super(ptr);
    }

    public JobStorageManagerListenerJavaAdapter(JavaEventBridge context) {
        super(JobStorageManagerListenerJavaAdapter_(context));
    }

    /**
     * Creates the native adapter for context and returns its handle, which the public constructor
     * passes to RefObject.
     */
    public native static long JobStorageManagerListenerJavaAdapter_(JavaEventBridge context);
}
