package com.jalmevan.xcalibur.parser;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * The rules a CompactGrammarParser may start a parse with.
 */
public class CompactGrammarParserConfig extends RefObject {
    /**
     * Wraps a native handle. Get one from CompactGrammarParser.getDefaultParserConfig, then narrow
     * or widen its top-level rules with the methods below.
     */
    protected CompactGrammarParserConfig(long handle) {
        super(handle);
    }

    /**
     * With true every public rule of every grammar is top-level, with false none is.
     */
    public native void makeAllRulesTopLevel(boolean topLevel);

    /**
     * Makes the public rules of a grammar top-level or not.
     */
    public native void makeGrammarTopLevel(String grammarName, boolean topLevel);

    /**
     * Makes a rule, by its fully qualified name, top-level or not.
     */
    public native void makeRuleTopLevel(String ruleName, boolean topLevel);
}
