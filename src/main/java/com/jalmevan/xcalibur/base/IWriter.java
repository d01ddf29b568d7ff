package com.jalmevan.xcalibur.base;

/**
 * A text sink for log output.
 */
public interface IWriter {
    void write(String s);

    /**
     * writeln ends the line, while write leaves it open for more text.
     */
    void writeln(String s);
}
