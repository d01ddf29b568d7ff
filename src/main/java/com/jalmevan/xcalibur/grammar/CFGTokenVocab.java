package com.jalmevan.xcalibur.grammar;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * The tokens of the grammars of a grammar set, numbered from 0 in the order they were first used.
 */
public class CFGTokenVocab extends RefObject {
    protected CFGTokenVocab(long handle) {
        super(handle);
    }

    public native int getSize();

    /**
     * index runs from 0 to getSize() - 1, in the order the tokens were first used.
     */
    public native String getWord(int index);
}
