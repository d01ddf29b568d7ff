package com.jalmevan.xcalibur.word;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * An engine word table.
 */
public class VocabBase extends RefObject {
    /** An empty word table; words are added by the objects that use it (e.g. a LabelMap). */
    public VocabBase() {
        // The native call makes the empty table whose handle the superclass wraps.
        super(VocabBase_());
    }

    /**
     * Wraps an existing engine table.
     */
    protected VocabBase(long handle) {
        super(handle);
    }

    private static native long VocabBase_();
}
