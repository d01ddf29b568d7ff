package com.jalmevan.xcalibur.recognition;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Interface to derive word in RecognizerContext
 */
public class IDeriveString extends RefObject {

    /**
     * Base handle wrapper for derive-string rules; DerivedWords accepts any subclass.
     */
    protected IDeriveString(long handle) {
        super(handle);
    }
}
