package com.talmezo.grammar;

/**
 * A rule matching one token.
 */
public class IRuleToken extends IRule {
    protected IRuleToken(long handle) {
        super(handle);
    }

    /**
     * The one token this rule matches, as the grammar spells it.
     */
    public native String getText();
}
