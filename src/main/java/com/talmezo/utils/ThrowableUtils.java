/*
 * Turns a throwable's printed stack trace into a String, printing it through a PrintWriter into a
 * StringWriter.
 */
package com.talmezo.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ThrowableUtils {
    private ThrowableUtils() {
    }

    /** The stack trace as printed, or "" for null. */
    public static String getStackgraceAsString(Throwable t) {
        // A null throwable gives the empty string, not an exception.
        if (t == null)
            return "";
        StringWriter w = new StringWriter();
        t.printStackTrace(new PrintWriter(w));
        return w.toString();
    }
}
