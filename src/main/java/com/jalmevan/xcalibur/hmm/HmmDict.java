package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * The HMMs of the words of a dictionary.
 */
public class HmmDict extends RefObject {
    protected HmmDict(long handle) {
        super(handle);
    }
}
