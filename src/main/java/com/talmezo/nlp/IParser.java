/*
 * Wraps a native parser held by a handle; every setter is a native call, and the protected
 * constructor lets only this package and subclasses create one.
 */
package com.talmezo.nlp;

import com.jalmevan.xcalibur.itf.RefObject;
import com.talmezo.grammar.IGrammarSet;

/**
 * A parser over a grammar set.
 */
public class IParser extends RefObject {
    protected IParser(long handle) {
        super(handle);
    }

    public native void setActive(boolean active);

    public native void setAnnotateParse(boolean annotate);

    public native void setDeletionPenalty(String name, int penalty);

    public native void setGrammarSet(IGrammarSet grammarSet);

    public native void setInsertionPenalty(String name, int penalty);
}
