package com.jalmevan.xcalibur.inducer;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * A position in a Dict: one pron of one word.
 */
public class DictIterator extends RefObject {
    protected DictIterator(long handle) {
        super(handle);
    }

    /** The pron as inst indices. */
    public native int[] getArray();

    public native String getWord();

    /** True past the last pron. */
    @Override
    public native boolean isNull();

    /**
     * To the next pron; a word's prons are adjacent, so getWord repeats across them.
     */
    public native void next();
}
