package com.talmezo.cds.capture;

/**
 * An action that uploads a finished edit stream in one batch.
 */
public class IEditStreamBatchUploadAction extends IAction {
    /**
     * No public constructor; this wraps the handle of a native action.
     */
    protected IEditStreamBatchUploadAction(long handle) {
        super(handle);
    }
}
