package com.talmezo.grammar;

/**
 * A reference to a rule by name.
 */
public class IRuleName extends IRule {
    protected IRuleName(long handle) {
        super(handle);
    }
}
