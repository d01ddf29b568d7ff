package com.talmezo.base;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * An engine object that can be installed from a configuration, described by its object
 * descriptor.
 */
public class IInstallable extends RefObject {
    protected IInstallable(long handle) {
        super(handle);
    }

    /**
     * The class, name and parameters this object was installed with.
     */
    public native IObjectDescriptor getObjectDescriptor();
}
