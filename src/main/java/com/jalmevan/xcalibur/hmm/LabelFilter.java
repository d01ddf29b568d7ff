package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Selects the label items that a computation over labels takes into account.
 */
public class LabelFilter extends RefObject {
    /**
     * Only the engine builds filters; this wraps the handle it returns and holds one reference.
     */
    protected LabelFilter(long handle) {
        super(handle);
    }
}
