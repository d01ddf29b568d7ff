package com.talmezo.recognition;

/**
 * One token of a recognition result.
 */
public class ResultToken extends com.jalmevan.xcalibur.itf.RefObject {
    /**
     * Protected: only this package and subclasses wrap an engine handle.
     */
    protected ResultToken(long handle) {
        super(handle);
    }
}
