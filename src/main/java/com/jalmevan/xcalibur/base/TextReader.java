package com.jalmevan.xcalibur.base;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads a UTF-8 text file.
 */
public class TextReader extends BufferedReader {
    public TextReader(String fileName) throws IOException {
        super(new InputStreamReader(new java.io.FileInputStream(fileName), StandardCharsets.UTF_8));
    }
}
