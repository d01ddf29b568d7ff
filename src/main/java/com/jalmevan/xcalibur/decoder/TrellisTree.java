package com.jalmevan.xcalibur.decoder;

import com.jalmevan.xcalibur.grammar.FsmGrammarSet;
import com.jalmevan.xcalibur.hmm.HmmDict;
import com.jalmevan.xcalibur.itf.RefObject;

/**
 * The words a decoder hypothesizes, as a tree of their HMMs from an HmmDict, with the weights of
 * the scores and the decoder's beams.
 */
public class TrellisTree extends RefObject {
    /**
     * The weights and the filler cost are handed to the engine when the tree is made; no setters
     * for them are declared.
     */
    public TrellisTree(HmmDict hmmDict, float dictWeight, float lmWeight, float lmPenalty, float fillerCost) {
        super(TrellisTree_(hmmDict, dictWeight, lmWeight, lmPenalty, fillerCost));
    }

    protected TrellisTree(long handle) {
        super(handle);
    }

    private static native long TrellisTree_(HmmDict hmmDict, float dictWeight, float lmWeight, float lmPenalty,
            float fillerCost);

    /** Sets the number of word costs cached. */
    public native void setCostCacheSize(int size);

    /** Adds word; a filler word may be hypothesized between any two words. */
    public native void put(String word, boolean filler);

    /** Builds the cache of the first insts of the words fsm's states lead to, cacheN of them. */
    public native void createFirstInstCache(FsmGrammarSet fsm, int cacheN);

    /**
     * The decoder's beams are set on the tree, not on the Decoder.
     */
    public native void setBeamWidth(float beamWidth);

    public native void setWordBeamWidth(float wordBeamWidth);

    public native void setHeapBeamWidth(float heapBeamWidth);

    public native void setHeapN(int heapN);
}
