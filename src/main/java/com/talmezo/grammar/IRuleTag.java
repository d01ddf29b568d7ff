package com.talmezo.grammar;

/**
 * A rule with a tag attached.
 */
public class IRuleTag extends IRule {
    protected IRuleTag(long handle) {
        super(handle);
    }

    /**
     * The rule that the tag from getTag is attached to.
     */
    public native IRule getRule();

    public native String getTag();
}
