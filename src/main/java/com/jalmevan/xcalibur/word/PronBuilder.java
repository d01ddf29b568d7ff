package com.jalmevan.xcalibur.word;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Builds pronunciations of words a dictionary does not list.
 */
public class PronBuilder extends RefObject {
    /**
     * No public constructor; instances only wrap an existing engine handle.
     */
    protected PronBuilder(long handle) {
        super(handle);
    }
}
