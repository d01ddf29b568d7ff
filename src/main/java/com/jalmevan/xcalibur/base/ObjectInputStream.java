package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Reads engine objects in their serialised form from an engine input stream.
 */
public class ObjectInputStream extends RefObject {
    public ObjectInputStream(IInputStream in) {
        // close() also closes in, so a single close releases both streams.
        super(ObjectInputStream_(in));
    }

    protected ObjectInputStream(long handle) {
        super(handle);
    }

    private static native long ObjectInputStream_(IInputStream in);

    /**
     * Closes this stream and the stream it reads.
     */
    public native void close();
}
