package com.jalmevan.xcalibur.inducer;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * An extension of a Dict: words and pronunciations added to it.
 */
public class DictExt extends RefObject {
    /**
     * Only wraps engine handles; there is no public constructor.
     */
    protected DictExt(long handle) {
        super(handle);
    }
}
