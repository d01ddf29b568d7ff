package com.jalmevan.xcalibur.audio;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * An audio stream segmenter driven by a voice activity detector.
 */
public class IVoiceActivityDetectorStreamSegmenter extends RefObject {
    /**
     * There is only a handle constructor, so instances come from native code.
     */
    protected IVoiceActivityDetectorStreamSegmenter(long handle) {
        super(handle);
    }
}
