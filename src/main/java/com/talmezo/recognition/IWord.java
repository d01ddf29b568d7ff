package com.talmezo.recognition;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * A vocabulary word: written form, spoken form and pronunciations.
 */
public class IWord extends RefObject {
    /**
     * Words come from WordFactory.construct, with or without pronunciations; this constructor only
     * wraps the handle.
     */
    protected IWord(long handle) {
        super(handle);
    }

    public native String getWrittenForm();

    public native String getSpokenForm();

    /**
     * @return the pronunciations, none when the word was made without them
     */
    public native String[] getPronunciations();
}
