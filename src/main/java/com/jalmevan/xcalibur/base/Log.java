package com.jalmevan.xcalibur.base;

import java.io.PrintStream;

/**
 * The engine's log channels: info goes to standard output, errors to standard error.
 */
public class Log implements IWriter {
    /**
     * The constructor is private, so these two are the only Log instances.
     */
    private static final Log info_ = new Log(System.out);
    private static final Log err_ = new Log(System.err);

    private final PrintStream out_;

    private Log(PrintStream out) {
        out_ = out;
    }

    public static Log getErr() {
        return err_;
    }

    public static Log getInfo() {
        return info_;
    }

    @Override
    public void write(String s) {
        out_.print(s);
        // Flushed at once because text without a line end could otherwise stay buffered.
        out_.flush();
    }

    @Override
    public void writeln(String s) {
        out_.println(s);
    }
}
