/*
 * Routes capture logging to native code through static calls: one writes a line, one sets an int
 * threshold, and the overloads switch logging on from a plain file, an encrypted file or the
 * environment.
 */
package com.talmezo.cds.capture;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.pinvoke.Pinvoke;

/**
 * The Pinvoke annotation marks the class as static, which matches the private constructor that
 * keeps Java code from making instances.
 */
@Pinvoke(isStatic = true)
public final class CaptureLog extends RefObject
{
    private CaptureLog(long handle) { super(handle); }

    public static native void writeLine(String s);

    public static native void setLogThreshold(int i);

    public static native void enableLoggingByFile(String s, boolean flag, long l, long l1, String s1, long l2, boolean flag1);

    @Deprecated
    public static native void enableLoggingByFile(String s);

    public static native void enableLoggingByFile(String s, boolean flag, long l, long l1, String s1, long l2);

    public static native void enableLoggingByEnvironment();

    public static native void enableLoggingByEncryptedFile(String s, String s1, String s2, boolean flag, long l, long l1, String s3, long l2, boolean flag1);

    @Deprecated
    public static native void enableLoggingByEncryptedFile(String s, String s1, String s2);

    public static native void enableLoggingByEncryptedFile(String s, String s1, String s2, boolean flag, long l, long l1, String s3, long l2);
}
