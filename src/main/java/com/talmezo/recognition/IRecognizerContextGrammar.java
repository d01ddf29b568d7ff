package com.talmezo.recognition;

import com.talmezo.grammar.IGrammarSet;
import com.talmezo.grammar.IRuleName;

/**
 * A recognizer context for grammars.
 */
public class IRecognizerContextGrammar extends IRecognizerContext {
    protected IRecognizerContextGrammar(long handle) {
        super(handle);
    }

    /**
     * The grammars the context recognizes with, including one made by createAlignmentGrammar.
     */
    public native IGrammarSet getGrammarSet();

    /**
     * Replaces the grammars, as createAlignmentGrammar also does; the last call wins.
     */
    public native void setGrammarSet(IGrammarSet grammars);

    /**
     * Replaces the grammars by one grammar of the given name with a single path: the words of
     * transcript.
     */
    public native void createAlignmentGrammar(String name, String transcript);

    /**
     * Corrects tokens from (inclusive) to to (exclusive) of the result to the given tokens (null:
     * confirms them); with adapt, the corrected tokens are adaptation data.
     */
    public native void tokenCorrection(boolean adapt, int from, int to, String[] tokens);

    /**
     * @return the rule of the result, null if there is none
     */
    public native IRuleName getRuleName();
}
