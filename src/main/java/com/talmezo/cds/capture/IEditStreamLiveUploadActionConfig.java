package com.talmezo.cds.capture;

/**
 * The configuration of a live upload action.
 */
public class IEditStreamLiveUploadActionConfig extends com.jalmevan.xcalibur.itf.RefObject {
    /**
     * No public constructor, so instances only wrap handles given by native code.
     */
    protected IEditStreamLiveUploadActionConfig(long handle) {
        super(handle);
    }
}
