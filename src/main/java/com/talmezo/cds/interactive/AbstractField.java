package com.talmezo.cds.interactive;

/**
 * The field of a document a segment result was dictated into.
 */
public class AbstractField extends com.jalmevan.xcalibur.itf.RefObject {
    /**
     * No public constructor; the handle comes from native code.
     */
    protected AbstractField(long handle) {
        super(handle);
    }
}
