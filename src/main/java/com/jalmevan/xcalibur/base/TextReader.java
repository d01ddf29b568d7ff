package com.jalmevan.xcalibur.base;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Reads a text file, UTF-8 unless another charset is named.
 */
public class TextReader extends BufferedReader {
    public TextReader(String fileName) throws IOException {
        // Always UTF-8, never the platform default, so reading does not depend on the host's
        // locale.
        super(new InputStreamReader(new java.io.FileInputStream(fileName), StandardCharsets.UTF_8));
    }

    /** Reads the file in the named charset; null means UTF-8. */
    public TextReader(String fileName, String charsetName) throws IOException {
        // An unknown or unsupported charset name throws an unchecked exception from
        // Charset.forName, not an IOException.
        super(new InputStreamReader(new java.io.FileInputStream(fileName),
                (charsetName == null) ? StandardCharsets.UTF_8 : Charset.forName(charsetName)));
    }
}
