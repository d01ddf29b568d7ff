package com.talmezo.cds.capture;

/**
 * An action that uploads an edit stream while it is recorded.
 */
public class IEditStreamLiveUploadAction extends IAction {
    /**
     * Wraps a native action's handle; there is no public way to create one.
     */
    protected IEditStreamLiveUploadAction(long handle) {
        super(handle);
    }
}
