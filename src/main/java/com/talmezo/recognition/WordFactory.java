/*
 * Static natives create vocabulary words from a written and a spoken form, optionally with
 * pronunciations; the private constructor keeps other Java code from instantiating the class.
 */
package com.talmezo.recognition;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Makes the engine's vocabulary words.
 */
public final class WordFactory extends RefObject {
    private WordFactory(long handle) {
        super(handle);
    }

    public static native IWord construct(String writtenForm, String spokenForm);

    public static native IWord construct(String writtenForm, String spokenForm, String[] pronunciations);
}
