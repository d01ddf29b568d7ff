package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * A position in a Label: one item.
 */
public class LabelItemIterator extends RefObject {
    /**
     * Built only by the engine, which wraps the iterators it returns through this constructor.
     */
    protected LabelItemIterator(long handle) {
        super(handle);
    }

    /** The start frame of the item. */
    public native int getFrame();

    /** The inst index of the item. */
    public native int getInst();

    public native String getInstName();

    /** The vocabulary index of the item's word. */
    public native int getWord();

    /** True past the last item. */
    @Override
    public native boolean isNull();

    /** True when the item is the first of its word. */
    public native boolean isWordBoundary();

    public native void nextInst();

    /** To the first item of the next word. */
    public native void nextWord();
}
