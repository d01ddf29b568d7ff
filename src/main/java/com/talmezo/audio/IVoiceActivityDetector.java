package com.talmezo.audio;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Splits a sample stream into segments of speech.
 */
public class IVoiceActivityDetector extends RefObject {
    /**
     * Use: setAudioSource, then getNextSegment until isFinished is true. A null segment only means
     * the wait ran out, not that the source ended.
     */
    protected IVoiceActivityDetector(long handle) {
        super(handle);
    }

    /**
     * @return the sensitivity, from 0 (only loud speech) to 1 (anything above silence)
     */
    public native float getSensitivity();

    /**
     * Same 0 to 1 scale as getSensitivity; getThresholdForSensitivity gives the level a value
     * would take as speech.
     */
    public native void setSensitivity(float sensitivity);

    /**
     * @return the timeout in milliseconds
     */
    public native int getTimeout();

    /**
     * Milliseconds, like getTimeout.
     */
    public native void setTimeout(int ms);

    /**
     * @return the audio level a sensitivity takes as speech
     */
    public native float getThresholdForSensitivity(float sensitivity);

    /**
     * Starts detection on a stream; null ends it.
     */
    public native void setAudioSource(ISampleStream source);

    /**
     * Waits at most ms milliseconds for the next segment of speech.
     *
     * @return the segment (an ISampleStream), null if none was found in that time
     */
    public native IAudioStream getNextSegment(int ms);

    /**
     * @return the level of the latest audio, from 0 to 1
     */
    public native float getCurrentAudioLevel();

    /**
     * @return true when all samples of the last segment have been read
     */
    public native boolean wasCurrentSegmentDrained();

    /**
     * @return true when the source has ended and all its speech has been given out
     */
    public native boolean isFinished();
}
