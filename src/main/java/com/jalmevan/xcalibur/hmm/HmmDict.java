package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.inducer.Dict;
import com.jalmevan.xcalibur.itf.RefObject;

/**
 * The HMMs of the words of a dictionary.
 */
public class HmmDict extends RefObject {
    /** Over the words of dict, with the HMMs of hmmMap, caching cacheN of them. */
    public HmmDict(HmmMap hmmMap, Dict dict, int cacheN) {
        // Call putAll before use. It throws when an inst of some pron has no line in the HmmMap's
        // model file.
        super(HmmDict_(hmmMap, dict, cacheN));
    }

    protected HmmDict(long handle) {
        super(handle);
    }

    private static native long HmmDict_(HmmMap hmmMap, Dict dict, int cacheN);

    /** Builds the HMMs of every pron of the dictionary; throws if an inst has no model. */
    public native void putAll();
}
