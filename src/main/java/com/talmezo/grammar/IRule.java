package com.talmezo.grammar;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * An engine grammar rule.
 */
public class IRule extends RefObject {
    /**
     * Wraps an engine rule by its native handle; only subclasses construct it.
     */
    protected IRule(long handle) {
        super(handle);
    }
}
