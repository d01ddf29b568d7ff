package com.talmezo.recognition;

import com.talmezo.base.IInstallable;

/**
 * A recognizer's word list: the engine interface of the dictionaries of recognizer contexts.
 */
public class IDictionary extends IInstallable {
    protected IDictionary(long handle) {
        super(handle);
    }
}
