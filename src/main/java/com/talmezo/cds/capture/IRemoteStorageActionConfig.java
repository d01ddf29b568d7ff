package com.talmezo.cds.capture;

/**
 * The configuration of a remote storage action.
 */
public class IRemoteStorageActionConfig extends com.jalmevan.xcalibur.itf.RefObject {
    /**
     * No public constructor; instances wrap a handle that native code hands over.
     */
    protected IRemoteStorageActionConfig(long handle) {
        super(handle);
    }
}
