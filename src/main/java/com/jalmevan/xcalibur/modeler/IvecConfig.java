package com.jalmevan.xcalibur.modeler;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * The model of an i-vector extractor.
 */
public class IvecConfig extends RefObject {
    /**
     * Only wraps an existing native handle; it has no Java members.
     */
    protected IvecConfig(long handle) {
        super(handle);
    }
}
