package com.talmezo.grammar;

/**
 * The parse of a token sequence by a rule.
 */
public class IRuleParse extends IRule {
    /**
     * Made from a native handle; getRule gives the matched structure, getRuleName the rule.
     */
    protected IRuleParse(long handle) {
        super(handle);
    }

    public native IRule getRule();

    public native IRuleName getRuleName();
}
