package com.jalmevan.xcalibur.audio;

import com.talmezo.audio.ISampleStream;

/**
 * Converts sample streams to another sampling rate.
 */
public final class SampleStreamResampler {
    /**
     * The class is not instantiable. Going from 16000 to 8000 samples per second with rolloff 0.9
     * cuts off at 0.9 × 4000 = 3600 Hz.
     */
    private SampleStreamResampler() {
    }

    /**
     * The rest of stream at frameRate samples per second, low-pass filtered to rolloff times the
     * lower of the two Nyquist frequencies by an interpolation filter of halfWidth zero crossings
     * on each side.
     */
    public static native ISampleStream resample(ISampleStream stream, int frameRate, double rolloff, double halfWidth);
}
