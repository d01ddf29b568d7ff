package com.jalmevan.xcalibur.grammar;

import com.talmezo.grammar.IRule;
import com.talmezo.grammar.IRuleAlternatives;

/**
 * Alternative rules, optionally weighted. Weights must be as many as the rules and not negative,
 * else IllegalArgumentException.
 */
public class RuleAlternatives extends IRuleAlternatives {
    public RuleAlternatives(IRule[] rules) {
        super(RuleAlternatives_(rules));
    }

    /**
     * weights[i] goes with rules[i]. A count mismatch or a negative weight throws
     * IllegalArgumentException.
     */
    public RuleAlternatives(IRule[] rules, float[] weights) throws IllegalArgumentException {
        super(RuleAlternatives_(rules, weights));
    }

    protected RuleAlternatives(long handle) {
        super(handle);
    }

    private static native long RuleAlternatives_(IRule[] rules);

    private static native long RuleAlternatives_(IRule[] rules, float[] weights);
}
