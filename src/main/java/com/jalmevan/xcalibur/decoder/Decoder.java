package com.jalmevan.xcalibur.decoder;

import com.jalmevan.xcalibur.feature.FeatureFrame;
import com.jalmevan.xcalibur.grammar.FsmGrammarSet;
import com.jalmevan.xcalibur.hmm.LabelMap;
import com.jalmevan.xcalibur.hmm.ScoreCache;
import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.lattice.Hypo;

/**
 * Decodes feature frames, one at a time, into the word sequences of a grammar, the words' HMMs
 * coming from a TrellisTree.
 */
public class Decoder extends RefObject {
    /**
     * The tree and the grammar set go to the engine; the Java object holds only the returned
     * handle.
     */
    public Decoder(TrellisTree trellisTree, FsmGrammarSet fsm) {
        super(Decoder_(trellisTree, fsm));
    }

    /**
     * Wraps an existing engine handle; protected, so only subclasses and this package can make
     * one.
     */
    protected Decoder(long handle) {
        super(handle);
    }

    private static native long Decoder_(TrellisTree trellisTree, FsmGrammarSet fsm);

    /**
     * This and the methods below are native and act on the engine decoder behind the handle.
     */
    public native void setTopN(int topN);

    /** Decodes the next frame on the scores cache computed last. */
    public native void processRegisteredModels(ScoreCache cache);

    /** Decodes frame t, scored through cache. */
    public native void process(int t, FeatureFrame frame, ScoreCache cache);

    /** Moves on to the next frame. */
    public native void nextFrame();

    /** The best hypothesis of the frames decoded so far. */
    public native Hypo hypo();

    /** The last frame on which all hypotheses agree, -1 if there is none. */
    public native int getLastFinalizedFrame();

    /**
     * Stores the alignment of the best complete hypothesis's insts to the frames as the label of
     * utterance uttId in labelMap.
     */
    public native void label(String uttId, LabelMap labelMap, ScoreCache cache);
}
