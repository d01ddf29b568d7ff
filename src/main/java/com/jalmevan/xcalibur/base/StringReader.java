package com.jalmevan.xcalibur.base;

/**
 * A reader over a string, as the engine's text readers take it.
 */
public class StringReader extends java.io.StringReader {
    /**
     * Adds nothing to java.io.StringReader; only the type differs.
     */
    public StringReader(String text) {
        super(text);
    }
}
