/*
 * Builds a sequence rule from an array of rules in native code and hands the returned handle to
 * the base class.
 */
package com.jalmevan.xcalibur.grammar;

import com.talmezo.grammar.IRule;
import com.talmezo.grammar.IRuleSequence;

/**
 * A sequence of rules.
 */
public class RuleSequence extends IRuleSequence {
    public RuleSequence(IRule[] rules) {
        super(RuleSequence_(rules));
    }

    protected RuleSequence(long handle) {
        super(handle);
    }

    private static native long RuleSequence_(IRule[] rules);
}
