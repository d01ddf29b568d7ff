/*
 * Wraps a native recorder that records, plays back and repositions audio, manages compression
 * settings and attaches named properties at positions in the recording. getState reports the
 * current state as a RecorderState code, and startRecording takes a RecordingType code to choose
 * how new audio is recorded. Recorder events reach Java listeners through a lazily built
 * JavaEventBridge, whose adapter is registered natively on the first addRecorderListener.
 */
package com.talmezo.cds.capture;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.pinvoke.Pinvoke;
import com.jalmevan.xcalibur.util.JavaEventBridge;
import com.talmezo.cds.interactive.IAudioEventSource;

public class ICaptureRecorder extends RefObject
{
    /**
     * The codes run from 1 to 4 while the ordinals run from 0 to 3, so match getState() against
     * intValue(); 3 means RECORDING.
     */
    public enum RecorderState
    {
        INACTIVE(1), IDLE(2), RECORDING(3), PLAYING(4);

        private final int value_;

        private RecorderState(int val) { value_ = val; }

        public int intValue() { return value_; }
    }

    public enum RecordingType
    {
        OVERWRITE(0), INSERT(1), TRUNCATE(2);
        
        private final int value_;

        private RecordingType(int val) { value_ = val; }

        public int intValue() { return value_; }
    }

    protected ICaptureRecorder(long handle) { super(handle); }

    public native void concludeRecording();

    public native void setUseCompression(boolean useCompression);

    public native void setCompressionParameters(int nQuality, int nComplexity,
                                                boolean useAsDefault);

    public native boolean isUseCompression();

    public native void startPlayback(float speedFactor);
 
    @Deprecated
    public native void startPlayback();

    /**
     * Takes the int code, not the enum, so pass a value such as RecordingType.INSERT.intValue(),
     * which is 1.
     */
    public native void startRecording(int nRecordingType);

    public native void stopRecording();

    public native void rePosition(float seconds);

    public native void stopPlayback();

    public native void abort();

    /**
     * The two property methods differ in the type of position they take: int here and long in
     * addPropertyAbsolute.
     */
    public native void addProperty(String name, String value, boolean isSecure, int position,
                                   boolean doOverwrite);

    public native void addPropertyAbsolute(String name, String value, boolean isSecure, long position,
                                           boolean doOverwrite);

    @Pinvoke(ignore = true)
    public native com.talmezo.cds.capture.EditStreamProperty[] getProperties();


    public native void setCurrentPos(int value);

    public native void setRecordingSoundLength(int ms);

    public native void setRecordingStartSound(String string);

    public native void setRecordingStopSound(String string);

    public native void setRecordingIndicators(boolean b1, boolean b2);

    public native int getCurrentPos();

    public native int getState();

    public native int getMaxPos();

    public native int getCompressionQuality();

    public native int getCompressionComplexity();

    public native IAudioEventSource getAudioEventSource();

    /**
     * Only the first call creates the bridge and adapter and registers the adapter natively; every
     * later call just adds the listener to the existing bridge.
     */
    public void addRecorderListener(ICaptureRecorderListener l)
    {
        if (eventBridge_ == null)
        {
            eventBridge_ = new JavaEventBridge();
            eventAdapter_ = new CaptureRecorderListenerJavaAdapter(eventBridge_);

            addRecorderListener_(eventAdapter_);
        }

        eventBridge_.addListener(l);
    }

    public void removeRecorderListener(ICaptureRecorderListener l)
    {
        if (eventBridge_ == null) return;
        eventBridge_.removeListener(l);
    }

    /**
     * Empties the bridge before the superclass finalizer runs, so its listeners are dropped along
     * with this object.
     */
    @Override
    protected void finalize() throws Throwable
    {
        if (eventBridge_ != null) eventBridge_.removeAllListeners();
        super.finalize();
    }

    private native void addRecorderListener_(RefObject l);

    private native void removeRecorderListener_(RefObject l);

    private CaptureRecorderListenerJavaAdapter eventAdapter_ = null;
    private JavaEventBridge eventBridge_ = null;
}
