package com.jalmevan.xcalibur.util;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * The engine's typed key/value store.
 */
public class Properties extends RefObject {
    protected Properties(long handle) {
        super(handle);
    }
}
