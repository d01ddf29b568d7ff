package com.talmezo.base;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * The engine's description of an installed object: its class, name and parameters.
 */
public class IObjectDescriptor extends RefObject {
    protected IObjectDescriptor(long handle) {
        super(handle);
    }

    public native boolean hasString(String key);

    public native String getString(String key);

    /**
     * @return true if key has a value that is an integer
     */
    public native boolean hasInt(String key);

    /**
     * Check hasInt first; hasString being true does not mean the value is an integer.
     */
    public native int getInt(String key);
}
