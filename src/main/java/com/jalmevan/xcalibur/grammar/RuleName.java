package com.jalmevan.xcalibur.grammar;

import com.talmezo.grammar.IRuleName;

/**
 * A reference to a rule: "rule", "grammar.rule" or "package.grammar.rule", with or without angle
 * brackets; "grammar.*" names every public rule of a grammar.
 */
public class RuleName extends IRuleName {
    /**
     * For example "<digits>", "nums.digits", "a.b.nums.digits", or "nums.*" for every public rule
     * of nums.
     */
    public RuleName(String name) {
        super(RuleName_(name));
    }

    /**
     * The three parts of "package.grammar.rule", given separately.
     */
    public RuleName(String packageName, String simpleGrammarName, String simpleRuleName) {
        super(RuleName_(packageName, simpleGrammarName, simpleRuleName));
    }

    protected RuleName(long handle) {
        super(handle);
    }

    private static native long RuleName_(String name);

    private static native long RuleName_(String packageName, String simpleGrammarName, String simpleRuleName);
}
