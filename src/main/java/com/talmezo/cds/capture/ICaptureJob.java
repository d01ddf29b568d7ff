/*
 * Wraps a native capture job: native getters and setters read and change its ids, author,
 * worktype, patient info and free-form string properties, while getActionN and getAction(i) walk
 * the actions the job holds. Listeners use the same lazy pattern as the other wrappers. The first
 * addJobListener creates the bridge and registers the adapter natively, and finalize empties the
 * bridge.
 */
package com.talmezo.cds.capture;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.JavaEventBridge;

public class ICaptureJob extends RefObject
{
    /**
     * The codes start at 1, so ordinal() is always one less than intValue(); a getState() result
     * of 4 is COMPLETE, not CANCELED.
     */
    public enum JobState
    {
        CREATED(1), INCOMPLETE(2), DATACOMPLETE(3), COMPLETE(4), CANCELED(5), ACTION_FAILED(6), ABANDONED(7), INTERRUPTED(8);

        private final int value_;

        private JobState(int val) { value_ = val; }

        public int intValue() { return value_; }
    }

    protected ICaptureJob(long handle) { super(handle); }

    public native void interrupt();

    public native void abandon();

    public native int getState();

    public native int getActionN();

    public native IAction getAction(int i);

    public native String getExternalId();

    public native int getRetryCount();

    public native String getJobId();

    public native String getJsmId();

    public native String getReportId();

    public native String getAuthorId();

    public native String getWorktype();

    public native String getAudioCreateTime();

    public native String getDataCompleteTime();

    public native String getCompleteTime();

    public native IPatientInfo getPatientInfo();

    public native String getProperty(String s);

    public native String[] listProperties();

    public native void setAuthorId(String s);

    public native void setWorktype(String s);

    public native void setPatientInfo(IPatientInfo ipatientinfo);

    public native void setProperty(String s, String s1);

    public native void setExternalId(String s);

    public native void setReportId(String s);

    public void addJobListener(IJobListener l)
    {
        if (eventBridge_ == null)
        {
            eventBridge_ = new JavaEventBridge();
            eventAdapter_ = new JobListenerJavaAdapter(eventBridge_);

            addJobListener_(eventAdapter_);
        }

        eventBridge_.addListener(l);
    }

    /**
     * Removal only drops the listener from the bridge, and the adapter stays registered on the
     * native side. A call before any addJobListener does nothing.
     */
    public void removeJobListener(IJobListener l)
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

    private native void addJobListener_(RefObject l);

    private native void removeJobListener_(RefObject l);

    private JobListenerJavaAdapter eventAdapter_ = null;
    private JavaEventBridge eventBridge_ = null;
}
