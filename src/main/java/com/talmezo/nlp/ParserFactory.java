/*
 * Exposes only a static native call; the private constructor blocks creating instances from
 * outside.
 */
package com.talmezo.nlp;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Makes the engine's default parser.
 */
public final class ParserFactory extends RefObject {
    private ParserFactory(long handle) {
        super(handle);
    }

    public static native IParser construct();
}
