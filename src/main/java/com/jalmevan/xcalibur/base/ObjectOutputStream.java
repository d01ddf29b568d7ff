package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Writes engine objects in their serialised form to an engine output stream.
 */
public class ObjectOutputStream extends RefObject {
    public ObjectOutputStream(IOutputStream out) {
        // close() flushes first, so objects written before it reach out, and it closes out as
        // well.
        super(ObjectOutputStream_(out));
    }

    protected ObjectOutputStream(long handle) {
        super(handle);
    }

    private static native long ObjectOutputStream_(IOutputStream out);

    /**
     * Flushes and closes this stream and the stream it writes.
     */
    public native void close();
}
