package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * The label of one utterance: items in frame order, each an inst from its start frame on, within
 * a word; the first item of each word is a word boundary.
 */
public class Label extends RefObject {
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
}
