/*
 * Creates a native rule grammar under a name over a given token vocabulary; rules are then put in
 * by name with setRule, which also marks each public or not, and switched on or off with
 * setEnabled.
 */
package com.jalmevan.xcalibur.grammar;

import com.talmezo.grammar.IRule;
import com.talmezo.grammar.IRuleGrammar;

/**
 * A rule grammar built in code, over a grammar set's token vocabulary.
 */
public class RuleGrammar extends IRuleGrammar {
    public RuleGrammar(String grammarName, CFGTokenVocab tokenVocab) {
        super(RuleGrammar_(grammarName, tokenVocab));
    }

    protected RuleGrammar(long handle) {
        super(handle);
    }

    private static native long RuleGrammar_(String grammarName, CFGTokenVocab tokenVocab);

    public native CFGTokenVocab getTokenVocab();

    public native void setEnabled(String ruleName, boolean enabled);

    public native void setRule(String ruleName, IRule rule, boolean isPublic);
}
