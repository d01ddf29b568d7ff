/*
 * Wraps a native job store that lists jobs by date, state, retry count, external or report id and
 * author. It maps between jobs and actions, fetches, adds and removes jobs, and cleans up stored
 * data. The list queries return String arrays, while listJobForAction returns a single String.
 * Storage events reach Java through a lazily created bridge whose adapter is registered natively.
 */
package com.talmezo.cds.capture;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.JavaEventBridge;

public class IJobStorageManager extends RefObject
{
    /**
     * cleanup and cleanupJob take this as an int; for example, CleanupMode.CLEAN_ALL.intValue() is
     * 2, and here the ordinal and the code agree.
     */
    public enum CleanupMode
    {
        CLEAN_JOBS(0), CLEAN_AUDIO(1), CLEAN_ALL(2);

        private final int value_;

        private CleanupMode(int val) { value_ = val; }

        public int intValue() { return value_; }
    }

    protected IJobStorageManager(long handle) { super(handle); }

    public native void reset();

    public native String[] listJobs();

    public native String[] listJobsByDate(String fromExclusive, String toExclusive);

    public native String[] listJobsByState(int state);

    public native String[] listJobsByRetry(int count);

    public native String[] listJobsByExternal(String id);

    public native String[] listJobsByReport(String id);

    public native String listJobForAction(String id);

    public native String[] listActionsForJob(String id);

    public native String[] listAuthors();

    public native String[] listJobsByAuthor(String id);

    public native ICaptureJob getJob(String id);

    public native void addJob(ICaptureJob job);

    public native void removeJob(String id, int state);

    public native void cleanup(int mode, String id);

    /**
     * Unlike cleanup, this returns a boolean result for the single id given.
     */
    public native boolean cleanupJob(int mode, String id);

    /**
     * Synchronized, along with removal, so the lazy bridge creation and native adapter
     * registration happen once per manager even when first calls run at the same time.
     */
    public synchronized void addJobStorageManagerListener(IJobStorageManagerListener l)
    {
        if (eventBridge_ == null)
        {
            eventBridge_ = new JavaEventBridge();
            eventAdapter_ = new JobStorageManagerListenerJavaAdapter(eventBridge_);

            addJobStorageManagerListener_(eventAdapter_);
        }

        eventBridge_.addListener(l);
    }

    public synchronized void removeJobStorageManagerListener(IJobStorageManagerListener l)
    {
        if (eventBridge_ == null) return;
        eventBridge_.removeListener(l);
    }

    @Override
    protected void finalize() throws Throwable
    {
        if (eventBridge_ != null) eventBridge_.removeAllListeners();
        super.finalize();
    }

    private native void addJobStorageManagerListener_(RefObject l);

    private native void removeJobStorageManagerListener_(RefObject l);

    private JobStorageManagerListenerJavaAdapter eventAdapter_ = null;
    private JavaEventBridge eventBridge_ = null;
}
