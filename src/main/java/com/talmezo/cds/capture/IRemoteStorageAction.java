package com.talmezo.cds.capture;

/**
 * An action that stores a job's edit stream on the server.
 */
public class IRemoteStorageAction extends IAction {
    /**
     * Wraps the handle of a native action; there is no public constructor.
     */
    protected IRemoteStorageAction(long handle) {
        super(handle);
    }
}
