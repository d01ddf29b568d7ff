package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.audio.EditableAudioStream;

/**
 * A session log read back: the segment results of a session and the audio they were recognized
 * from, one stream per audio id counting up from the first audio id.
 */
public class SessionLog extends com.jalmevan.xcalibur.itf.RefObject {
    protected SessionLog(long handle) {
        super(handle);
    }

    public native SegmentResult[] getResults();

    /** False for logs written before the first audio id was logged. */
    public native boolean hasFirstAudioId();

    /**
     * Read this only when hasFirstAudioId is true. If it returns 5, the streams are audio ids 5,
     * 6, 7 and so on.
     */
    public native int getFirstAudioId();

    public native EditableAudioStream getAudio();
}
