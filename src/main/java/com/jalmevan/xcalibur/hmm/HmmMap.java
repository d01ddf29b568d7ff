package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.inducer.ModelInducer;
import com.jalmevan.xcalibur.itf.RefObject;

/**
 * The HMMs of an acoustic model by context.
 */
public class HmmMap extends RefObject {
    protected HmmMap(long handle) {
        super(handle);
    }

    public native ModelInducer getModelInducer();
}
