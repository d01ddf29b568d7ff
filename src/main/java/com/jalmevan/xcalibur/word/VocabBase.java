package com.jalmevan.xcalibur.word;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * An engine word table.
 */
public class VocabBase extends RefObject {
    protected VocabBase(long handle) {
        super(handle);
    }
}
