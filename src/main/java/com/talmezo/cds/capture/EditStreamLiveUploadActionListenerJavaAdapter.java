package com.talmezo.cds.capture;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.JavaEventBridge;

/**
 * Native listener object that forwards each action event to every client registered on a
 * JavaEventBridge.
 */
public class EditStreamLiveUploadActionListenerJavaAdapter extends RefObject {
    /**
     * Wraps a handle that already exists; only the public constructor below creates a new native
     * adapter bound to a bridge.
     */
    protected EditStreamLiveUploadActionListenerJavaAdapter(long ptr) {
        super(ptr);
    }

    public EditStreamLiveUploadActionListenerJavaAdapter(JavaEventBridge context) {
        super(EditStreamLiveUploadActionListenerJavaAdapter_(context));
    }

    public native static long EditStreamLiveUploadActionListenerJavaAdapter_(JavaEventBridge context);
}
