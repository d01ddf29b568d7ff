package com.talmezo.recognition;

import com.jalmevan.xcalibur.itf.RefObject;
import com.talmezo.audio.IAudioStream;
import com.talmezo.audio.IVoiceActivityDetector;

/**
 * A speech recognizer of the engine: decodes its audio source with its contexts.
 */
public class IRecognizer extends RefObject {
    protected IRecognizer(long handle) {
        super(handle);
    }

    /**
     * All contexts of the recognizer, active or not; decode returns only the active ones.
     */
    public native IRecognizerContext[] getContexts();

    /**
     * Decodes up to frameN frames of the audio source (0: none, only report; -1: all available).
     *
     * @param finalize make the results final with the frames decoded so far
     * @return the active contexts
     */
    public native IRecognizerContext[] decode(int frameN, boolean finalize);

    /**
     * @return the frames of the audio source not decoded yet
     */
    public native int getAvailable();

    /**
     * Sets the audio to decode next; null releases the current one.
     */
    public native void setAudioSource(IAudioStream audio);

    /**
     * @return the frame rate the recognizer decodes the stream at
     */
    public native int getSupportedFrameRate(IAudioStream audio);

    /**
     * @return the recognizer's own voice activity detector, null if it has none
     */
    public native IVoiceActivityDetector getVoiceActivityDetector();

    public native float getSpeedVsAccuracy();

    public native void setSpeedVsAccuracy(float value);

    /**
     * @return the silence in milliseconds after which a result is complete
     */
    public native int getCompleteTimeout();

    /**
     * Milliseconds of silence after which a result counts as complete; see getCompleteTimeout.
     */
    public native void setCompleteTimeout(int ms);

    public native IUserProfile getUserProfile();

    /**
     * Sets the profile that decoding uses and that performAdaptation adapts.
     */
    public native void setUserProfile(IUserProfile profile);

    /**
     * Starts collecting adaptation data from token corrections.
     */
    public native void enableAdaptation();

    /**
     * Adapts the user profile to the data collected since enableAdaptation().
     */
    public native void performAdaptation();

    /**
     * Takes a context of this recognizer, such as one from getContexts or
     * RecognizerContextGrammarFactory.construct.
     */
    public native void removeContext(IRecognizerContext context);
}
