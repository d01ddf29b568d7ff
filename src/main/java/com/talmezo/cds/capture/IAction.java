/*
 * Wraps a native capture action, reading its type, state, ids, times, failure reason and retry
 * count through native getters, and lets Java listeners subscribe to its events. The first
 * listener added lazily builds a JavaEventBridge and adapter pair and registers the adapter
 * natively once. Later listeners join only the bridge, and finalize clears the bridge.
 */
package com.talmezo.cds.capture;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.JavaEventBridge;

public class IAction extends RefObject
{
    public enum ActionType
    {
        LOCAL(0), LIVE(1), BATCH(2), REMOTE(3);

        private final int value_;

        private ActionType(int val) { value_ = val; }

        public int intValue() { return value_; }
    }
    
    /**
     * The codes have gaps (no 1 or 5), so compare getState() against intValue() rather than
     * ordinal(); a state of 3 matches DONE, whose ordinal is 2.
     */
    public enum ActionState
    {
        CREATED(0), PROCESSING(2), DONE(3), FAILED(4), ABANDONED(6), INTERRUPTED(7);

        private final int value_;

        private ActionState(int val) { value_ = val; }

        public int intValue() { return value_; }
    }

    protected IAction(long handle) { super(handle); }

    public native void abandon();

    public native int getActionType();

    public native int getState();

    public native String getJobId();

    public native String getActionId();

    public native String getAudioCreateTime();

    public native String getDisplayName();

    public native String getFailureReason();

    public native String getFinalizedTime();

    public native int getRetryCount();

    /**
     * Synchronized, so two first calls cannot both build a bridge and register two adapters.
     */
    public synchronized void addActionListener(IActionListener l)
    {
        if (eventBridge_ == null)
        {
            eventBridge_ = new JavaEventBridge();
            eventAdapter_ = new EditStreamLiveUploadActionListenerJavaAdapter(eventBridge_);

            addActionListener_(eventAdapter_);
        }

        eventBridge_.addListener(l);
    }

    public synchronized void removeActionListener(IActionListener l)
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

    private native void addActionListener_(RefObject l);

    private native void removeActionListener_(RefObject l);

    private EditStreamLiveUploadActionListenerJavaAdapter eventAdapter_ = null;
    private JavaEventBridge eventBridge_ = null;
}
