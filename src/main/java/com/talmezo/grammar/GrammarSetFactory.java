/*
 * Static native construct returns an IGrammarSet; the private constructor keeps other classes from
 * making the factory.
 */
package com.talmezo.grammar;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Makes the engine's grammar sets.
 */
public final class GrammarSetFactory extends RefObject {
    private GrammarSetFactory(long handle) {
        super(handle);
    }

    public static native IGrammarSet construct();
}
