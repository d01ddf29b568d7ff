package com.jalmevan.xcalibur.lattice;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * A position in a Hypo: one item.
 */
public class HypoIterator extends RefObject {
    /**
     * Wraps an existing native handle; it is only obtained from Hypo.begin.
     */
    protected HypoIterator(long handle) {
        super(handle);
    }

    /** The last frame of the item. */
    public native int getTo();

    /** True past the last item. */
    @Override
    public native boolean isNull();

    /**
     * Advances one item; isNull then tells whether the end was passed.
     */
    public native void next();
}
