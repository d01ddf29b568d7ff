package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * An engine reader of a zip (or jar) archive, giving its entries as input streams.
 */
public class ZipFileReader extends RefObject {
    public ZipFileReader(String fileName) {
        // The native factory gets the file name; close() ends reading of every entry stream this
        // reader has given out.
        super(ZipFileReader_(fileName));
    }

    protected ZipFileReader(long handle) {
        super(handle);
    }

    private static native long ZipFileReader_(String fileName);

    /**
     * Closes the archive; streams of its entries can no longer be read.
     */
    public native void close();

    /** A stream of the entry's bytes. */
    public native IInputStream getInputStream(String entry);
}
