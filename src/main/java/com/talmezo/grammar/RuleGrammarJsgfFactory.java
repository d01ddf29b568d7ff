package com.talmezo.grammar;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Makes empty JSGF rule grammars over a grammar set's token vocabulary.
 */
public final class RuleGrammarJsgfFactory extends RefObject {
    /**
     * Private: the class is used only through its static construct.
     */
    private RuleGrammarJsgfFactory(long handle) {
        super(handle);
    }

    /**
     * The new grammar has no rules or imports yet; its tokens come from grammars.
     */
    public static native IRuleGrammarJsgf construct(String grammarName, IGrammarSet grammars);
}
