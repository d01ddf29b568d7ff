package com.jalmevan.xcalibur.parser;

import com.jalmevan.xcalibur.fsm.FsmGraph;
import com.jalmevan.xcalibur.word.VocabBase;
import com.talmezo.grammar.IRuleParse;
import com.talmezo.nlp.IParser;

/**
 * A parser of weighted token graphs that tolerates insertions and deletions.
 */
public class RobustGraphParser extends IParser {
    /**
     * Wraps an existing native handle; the constructor is protected.
     */
    protected RobustGraphParser(long handle) {
        super(handle);
    }

    public native VocabBase getVocab();

    public native IRuleParse parse(FsmGraph graph);
}
