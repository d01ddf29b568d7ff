package com.jalmevan.xcalibur.grammar;

import com.talmezo.grammar.IRule;
import com.talmezo.grammar.IRuleParse;

/**
 * The parse of tokens by the named rule: the rule's expansion with the parts that matched.
 */
public class RuleParse extends IRuleParse {
    /**
     * name is the rule that parsed; rule is its expansion with the parts that matched.
     */
    public RuleParse(RuleName name, IRule rule) {
        super(RuleParse_(name, rule));
    }

    protected RuleParse(long handle) {
        super(handle);
    }

    private static native long RuleParse_(RuleName name, IRule rule);
}
