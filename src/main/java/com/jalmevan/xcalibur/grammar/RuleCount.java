package com.jalmevan.xcalibur.grammar;

import com.talmezo.grammar.IRule;
import com.talmezo.grammar.IRuleCount;

/**
 * A rule made optional (count 2) or repeated once or more (3) or zero or more times (4).
 */
public class RuleCount extends IRuleCount {
    /**
     * In JSGF terms, 2 is [x], 3 is x+ and 4 is x*.
     */
    public RuleCount(IRule rule, int count) {
        super(RuleCount_(rule, count));
    }

    protected RuleCount(long handle) {
        super(handle);
    }

    private static native long RuleCount_(IRule rule, int count);
}
