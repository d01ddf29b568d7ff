package com.talmezo.recognition;

/**
 * Iterates over the confidence graph of a recognition result.
 */
public class IConfidenceGraphIterator extends com.jalmevan.xcalibur.itf.RefObject {
    /**
     * Protected: only this package and subclasses wrap an engine handle.
     */
    protected IConfidenceGraphIterator(long handle) {
        super(handle);
    }
}
