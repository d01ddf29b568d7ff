package com.jalmevan.xcalibur.base;

/**
 * An engine input stream reading a byte array.
 */
public class MemoryInputStream extends IInputStream {
    public MemoryInputStream(byte[] data) {
        // The native call builds a stream over data, and RefObject keeps the handle.
        super(MemoryInputStream_(data));
    }

    protected MemoryInputStream(long handle) {
        super(handle);
    }

    private static native long MemoryInputStream_(byte[] data);
}
