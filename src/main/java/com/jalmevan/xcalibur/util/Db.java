package com.jalmevan.xcalibur.util;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * An engine database of records, opened at a path.
 */
public class Db extends RefObject {
    /**
     * The database at path is opened first; its handle is passed to the superclass constructor.
     */
    public Db(String path) {
        super(Db_(path));
    }

    protected Db(long handle) {
        super(handle);
    }

    private static native long Db_(String path);
}
