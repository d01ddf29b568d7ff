package com.talmezo.cds.capture;

/**
 * Listener of a job storage manager's events.
 */
public interface IJobStorageManagerListener {
}
