/*
 * Engine file input stream handle: the public constructor passes fileName to a native factory
 * whose handle the base class keeps; construct is a static native alternative.
 */
package com.jalmevan.xcalibur.base;

/**
 * An engine input stream reading a file.
 */
public class FileInputStream extends IInputStream {
    public FileInputStream(String fileName) {
        super(FileInputStream_(fileName));
    }

    protected FileInputStream(long handle) {
        super(handle);
    }

    private static native long FileInputStream_(String fileName);

    public static native FileInputStream construct(String fileName);

    public native void close();
}
