package com.talmezo.grammar;

/**
 * A reference to a rule by name.
 */
public class IRuleName extends IRule {
    /**
     * Made from a native handle; IRuleGrammar.resolve turns a reference into a fully qualified
     * name.
     */
    protected IRuleName(long handle) {
        super(handle);
    }

    public native String getGrammarName();

    public native String getRuleName();

    public native String getSimpleRuleName();
}
