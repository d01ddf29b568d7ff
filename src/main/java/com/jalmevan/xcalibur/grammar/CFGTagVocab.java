package com.jalmevan.xcalibur.grammar;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * The tag strings of a grammar.
 */
public class CFGTagVocab extends RefObject {
    /**
     * There is no public constructor; an instance only wraps an existing native handle.
     */
    protected CFGTagVocab(long handle) {
        super(handle);
    }
}
