package com.jalmevan.xcalibur.recognition;

import com.jalmevan.xcalibur.itf.RefObject;
import com.talmezo.recognition.IRecognizerContext;

/**
 * A recognizer decoding synchronously: its contexts and its acoustic engine.
 */
public class RecognizerSync extends RefObject {
    /**
     * No public constructor; instances only wrap an existing engine handle.
     */
    protected RecognizerSync(long handle) {
        super(handle);
    }

    /**
     * One entry per context.
     */
    public native IRecognizerContext[] getContexts();

    public native EngineAcoustic getEngineAcoustic();
}
