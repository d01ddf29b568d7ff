package com.jalmevan.xcalibur.inducer;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * The part of an acoustic model that induces its models from insts.
 */
public class ModelInducer extends RefObject {
    protected ModelInducer(long handle) {
        super(handle);
    }

    /**
     * The InstMap whose insts the models are induced from.
     */
    public native InstMap getInstMap();
}
