/*
 * Builds a rule for one token text in native code and hands the returned handle to the base class.
 */
package com.jalmevan.xcalibur.grammar;

import com.talmezo.grammar.IRuleToken;

/**
 * A rule matching one token.
 */
public class RuleToken extends IRuleToken {
    public RuleToken(String text) {
        super(RuleToken_(text));
    }

    protected RuleToken(long handle) {
        super(handle);
    }

    private static native long RuleToken_(String text);
}
