package com.talmezo.grammar;

/**
 * A rule repeated or made optional.
 */
public class IRuleCount extends IRule {
    /**
     * Made from a native handle; getRule gives the rule that is repeated.
     */
    protected IRuleCount(long handle) {
        super(handle);
    }

    /**
     * How the rule is repeated or made optional, as the engine codes it.
     */
    public native int getCount();

    public native IRule getRule();
}
