package com.talmezo.recognition;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Makes grammar contexts of a recognizer.
 */
public final class RecognizerContextGrammarFactory extends RefObject {
    /**
     * Private: nothing outside the class can instantiate it; use the static construct methods.
     */
    private RecognizerContextGrammarFactory(long handle) {
        super(handle);
    }

    /**
     * A new, inactive grammar context of the recognizer, over its default dictionary.
     */
    public static native IRecognizerContextGrammar construct(IRecognizer recognizer);

    /**
     * A new, inactive grammar context of the recognizer, over the given dictionary.
     */
    public static native IRecognizerContextGrammar construct(IRecognizer recognizer, IDictionary dictionary);
}
