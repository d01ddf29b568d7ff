package com.talmezo.grammar;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * A set of rule grammars.
 */
public class IGrammarSet extends RefObject {
    protected IGrammarSet(long handle) {
        super(handle);
    }
}
