package com.talmezo.base;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * The engine's description of an installed object: its class, name and parameters.
 */
public class IObjectDescriptor extends RefObject {
    protected IObjectDescriptor(long handle) {
        super(handle);
    }
}
