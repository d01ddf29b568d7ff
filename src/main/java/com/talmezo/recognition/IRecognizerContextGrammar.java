package com.talmezo.recognition;

/**
 * A recognizer context for grammars.
 */
public class IRecognizerContextGrammar extends IRecognizerContext {
    protected IRecognizerContextGrammar(long handle) {
        super(handle);
    }
}
