/*
 * Base handle type for engine text readers such as InputStreamReader.
 */
package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * An engine text reader.
 */
public class IReader extends RefObject {
    protected IReader(long handle) {
        super(handle);
    }
}
