package com.jalmevan.xcalibur.lattice;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * A recognition hypothesis: its items (words, fillers) in frame order.
 */
public class Hypo extends RefObject {
    /**
     * Wraps an existing native handle; Java code outside has no public way to create one.
     */
    protected Hypo(long handle) {
        super(handle);
    }

    /** At the first item. */
    public native HypoIterator begin();

    /** The number of items. */
    public native int getSize();

    /** True when the hypothesis covers all frames and ends where its grammar ends. */
    public native boolean isComplete();
}
