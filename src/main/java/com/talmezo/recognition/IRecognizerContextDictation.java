package com.talmezo.recognition;

/**
 * A recognizer context for free dictation.
 */
public class IRecognizerContextDictation extends IRecognizerContext {
    /**
     * Adds no methods: a dictation context has only IRecognizerContext's.
     */
    protected IRecognizerContextDictation(long handle) {
        super(handle);
    }
}
