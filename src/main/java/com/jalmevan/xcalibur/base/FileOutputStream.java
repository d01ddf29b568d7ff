/*
 * Engine file output stream handle: the constructor hands fileName to a native factory and the
 * base class keeps the returned handle.
 */
package com.jalmevan.xcalibur.base;

/**
 * An engine output stream writing a file.
 */
public class FileOutputStream extends IOutputStream {
    public FileOutputStream(String fileName) {
        super(FileOutputStream_(fileName));
    }

    protected FileOutputStream(long handle) {
        super(handle);
    }

    private static native long FileOutputStream_(String fileName);

    public native void close();
}
