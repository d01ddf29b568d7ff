package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.feature.Feature;
import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.lattice.Hypo;

/**
 * The label of one utterance: items in frame order, each an inst from its start frame on, within
 * a word; the first item of each word is a word boundary.
 */
public class Label extends RefObject {
    /**
     * There is no public constructor. Call mapHmms before modelScore. Its {score, frameN} gives a
     * per-frame cost of score / frameN; for example, {120, 40} gives 3, and lower fits better.
     */
    protected Label(long handle) {
        super(handle);
    }

    /**
     * Sets the inst of the item starting at frame; without one, a new item starting there is put
     * into the word of the item before it.
     */
    public native void addInst(int frame, int inst);

    /** At the first item. */
    public native LabelItemIterator begin();

    /** Maps the label's insts to their HMMs, those of the HmmMap over the label's InstMap. */
    public native void mapHmms();

    /**
     * The score of the frames of feature's current audio under the HMMs of the label's insts
     * (mapHmms first), leaving out the frames of hypo's filler items and the items filter drops
     * (none when null): {score, frameN}. The score is a cost: lower fits better.
     */
    public native float[] modelScore(Feature feature, LabelFilter filter, Hypo hypo);

    /**
     * The label as a complete hypothesis: its words, and as filler items of their own the items
     * whose inst name starts with one of fillerInstPrefixes.
     */
    public static native Hypo toHypoWithFillerInsts(LabelMap labelMap, Label label, String[] fillerInstPrefixes);

    /** As above, over the items filter keeps (all when null). */
    public static native Hypo toHypoWithFillerInsts(LabelMap labelMap, Label label, String[] fillerInstPrefixes,
            LabelFilter filter);
}
