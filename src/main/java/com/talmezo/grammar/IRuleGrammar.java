package com.talmezo.grammar;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * A grammar of named rules.
 */
public class IRuleGrammar extends RefObject {
    /**
     * Made from a native handle; the grammar's rules stay in the engine.
     */
    protected IRuleGrammar(long handle) {
        super(handle);
    }

    /**
     * Whether the grammar as a whole is enabled.
     */
    public native boolean isEnabled();

    /**
     * The fully qualified name of the rule that name refers to from this grammar, through its
     * imports into grammars; null when no rule is found.
     */
    public native IRuleName resolve(IRuleName name, IGrammarSet grammars);
}
