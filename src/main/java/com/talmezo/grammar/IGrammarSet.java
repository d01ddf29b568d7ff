package com.talmezo.grammar;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * A set of rule grammars, some of them top-level, the rest loaded as imports.
 */
public class IGrammarSet extends RefObject {
    protected IGrammarSet(long handle) {
        super(handle);
    }

    public native IGrammarSet copy();

    public native IRuleGrammar getGrammar(String name);

    public native String[] listGrammars();

    /**
     * A subset of listGrammars; grammars that are loaded only as imports are left out.
     */
    public native String[] listTopLevelGrammars();

    /**
     * Puts the grammars of other into this set, replacing those of the same name.
     */
    public native void merge(IGrammarSet other);

    public native void removeGrammar(String name);
}
