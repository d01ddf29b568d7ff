package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * A position in a LabelMap: one utterance's label.
 */
public class LabelIterator extends RefObject {
    /**
     * Only the engine creates these; LabelMap.begin and find return them.
     */
    protected LabelIterator(long handle) {
        super(handle);
    }

    /** Moves to the label of utterance key; false, and past the end, when there is none. */
    public native boolean find(String key);

    public native Label getLabel();

    public native LabelMap getLabelMap();

    /** True past the last label. */
    @Override
    public native boolean isNull();

    public native void next();
}
