/*
 * Wraps an engine alternatives rule by its handle; reading its rules and weights and replacing its
 * rules are native calls.
 */
package com.talmezo.grammar;

/**
 * Alternative rules.
 */
public class IRuleAlternatives extends IRule {
    protected IRuleAlternatives(long handle) {
        super(handle);
    }

    public native IRule[] getRules();

    public native float[] getWeights();

    public native void setRules(IRule[] rules);
}
