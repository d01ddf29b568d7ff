package com.jalmevan.xcalibur.grammar;

import com.talmezo.grammar.IGrammarSet;
import com.talmezo.grammar.IRuleGrammar;

/**
 * A set of rule grammars sharing one token vocabulary. Top-level grammars are those loaded or
 * put as such; the others are there because a grammar imports them.
 */
public class GrammarSet extends IGrammarSet {
    public GrammarSet() {
        super(GrammarSet_());
    }

    protected GrammarSet(long handle) {
        super(handle);
    }

    private static native long GrammarSet_();

    public native boolean contains(String grammarName);

    /**
     * One vocabulary shared by every grammar of the set; RuleGrammar takes it to build grammars
     * for putGrammar.
     */
    public native CFGTokenVocab getTokenVocab();

    /**
     * A grammar can be in the set (contains is true) without being top-level, when it is there
     * only because another grammar imports it.
     */
    public native boolean isTopLevel(String grammarName);

    /**
     * Puts grammar into the set under its name, replacing one of the same name.
     */
    public native void putGrammar(IRuleGrammar grammar, boolean topLevel);

    /**
     * Commits the changes to the set's grammars, checking that their rule references resolve.
     */
    public native void commit();
}
