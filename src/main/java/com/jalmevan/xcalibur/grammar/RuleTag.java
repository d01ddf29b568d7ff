/*
 * Builds, in native code, a rule that carries a tag string on another rule, and hands the returned
 * handle to the base class.
 */
package com.jalmevan.xcalibur.grammar;

import com.talmezo.grammar.IRule;
import com.talmezo.grammar.IRuleTag;

/**
 * A rule with a tag attached.
 */
public class RuleTag extends IRuleTag {
    public RuleTag(IRule rule, String tag) {
        super(RuleTag_(rule, tag));
    }

    protected RuleTag(long handle) {
        super(handle);
    }

    private static native long RuleTag_(IRule rule, String tag);
}
