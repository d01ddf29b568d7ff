package com.talmezo.grammar;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Converts between rules and their JSGF text.
 */
public final class RuleGrammarJsgfTools extends RefObject {
    /**
     * Private: the class is used only through its two static methods.
     */
    private RuleGrammarJsgfTools(long handle) {
        super(handle);
    }

    public static native IRule ruleForJsgf(String jsgf);

    /**
     * The reverse of ruleForJsgf: writes a rule out as JSGF text.
     */
    public static native String toJsgfString(IRule rule);
}
