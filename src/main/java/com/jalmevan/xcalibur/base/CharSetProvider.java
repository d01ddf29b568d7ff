package com.jalmevan.xcalibur.base;

import java.nio.charset.Charset;

/**
 * The engine's charsets by name.
 */
public class CharSetProvider {
    /**
     * The class is not instantiable, and charSetForName is its only member.
     */
    private CharSetProvider() {
    }

    /**
     * The charset of the given name (as java.nio.charset.Charset names it).
     */
    public static native Charset charSetForName(String name);
}
