package com.talmezo.cds.capture;

/**
 * The configuration of a batch upload action.
 */
public class IEditStreamBatchUploadActionConfig extends com.jalmevan.xcalibur.itf.RefObject {
    /**
     * The handle comes from native code; Java code cannot build a config directly.
     */
    protected IEditStreamBatchUploadActionConfig(long handle) {
        super(handle);
    }
}
