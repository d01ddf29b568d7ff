package com.talmezo.grammar;

/**
 * Alternative rules.
 */
public class IRuleAlternatives extends IRule {
    protected IRuleAlternatives(long handle) {
        super(handle);
    }

    public native IRule[] getRules();
}
