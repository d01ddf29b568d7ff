package com.jalmevan.xcalibur.word;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * The entry of one word of a Vocab, as found by Vocab.find; a null handle for a word not held.
 */
public class VocabIterator extends RefObject {
    /**
     * No public constructor; instances only wrap an existing engine handle.
     */
    protected VocabIterator(long handle) {
        super(handle);
    }

    public native int getIndex();

    public native String getWord();
}
