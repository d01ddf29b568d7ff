package com.talmezo.audio;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Makes the engine's energy-based (GSM) voice activity detectors.
 */
public final class VoiceActivityDetectorGsmFactory extends RefObject {
    private VoiceActivityDetectorGsmFactory(long handle) {
        super(handle);
    }

    /**
     * minSpeechMs, endSilenceMs and timeoutMs are all milliseconds, the unit of the detector's
     * setTimeout.
     */
    public static native IVoiceActivityDetector construct(int minSpeechMs, int endSilenceMs, int timeoutMs, boolean adaptive);
}
