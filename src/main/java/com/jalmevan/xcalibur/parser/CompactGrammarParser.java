package com.jalmevan.xcalibur.parser;

import com.jalmevan.xcalibur.grammar.GrammarSet;
import com.jalmevan.xcalibur.itf.RefObject;
import com.talmezo.grammar.IRuleParse;

/**
 * Parses token sequences with the rules of a grammar set that a configuration makes top-level.
 */
public class CompactGrammarParser extends RefObject {
    /**
     * The native factory has to run before super, so it is called inside the super argument.
     */
    public CompactGrammarParser(GrammarSet grammars) {
        super(CompactGrammarParser_(grammars));
    }

    /**
     * Wraps a handle that already exists natively.
     */
    protected CompactGrammarParser(long handle) {
        super(handle);
    }

    /**
     * Also the constructor marker for the P/Invoke generator: a static native named <Class>_.
     */
    private static native long CompactGrammarParser_(GrammarSet grammars);

    /**
     * A configuration making the public rules of the top-level grammars top-level.
     */
    public native CompactGrammarParserConfig getDefaultParserConfig();

    /**
     * The parse of the tokens by one of the configuration's top-level rules, null when none
     * parses them.
     */
    public native IRuleParse parse(String[] tokens, CompactGrammarParserConfig config);
}
