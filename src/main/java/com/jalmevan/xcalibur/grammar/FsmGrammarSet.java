package com.jalmevan.xcalibur.grammar;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.word.Vocab;

/**
 * The finite-state form of a grammar set for decoding: the word sequences that the enabled public
 * rules of its top-level grammars accept, over the words of a Vocab.
 */
public class FsmGrammarSet extends RefObject {
    /**
     * The words come from vocab; only the enabled public rules of the set's top-level grammars add
     * word sequences.
     */
    public FsmGrammarSet(GrammarSet grammarSet, Vocab vocab) {
        super(FsmGrammarSet_(grammarSet, vocab));
    }

    protected FsmGrammarSet(long handle) {
        super(handle);
    }

    private static native long FsmGrammarSet_(GrammarSet grammarSet, Vocab vocab);
}
