/*
 * Wraps an engine sequence rule by its handle; reading and replacing its parts are native calls.
 */
package com.talmezo.grammar;

/**
 * A sequence of rules.
 */
public class IRuleSequence extends IRule {
    protected IRuleSequence(long handle) {
        super(handle);
    }

    public native IRule[] getRules();

    public native void setRules(IRule[] rules);
}
