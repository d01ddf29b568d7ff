package com.jalmevan.xcalibur.modeler;

import com.jalmevan.xcalibur.base.NamedResource;
import com.jalmevan.xcalibur.itf.RefObject;

/**
 * An acoustic modeler: it scores the models of an HMM set on feature frames.
 */
public class ModelerFeature extends RefObject implements NamedResource {
    protected ModelerFeature(long handle) {
        super(handle);
    }

    /**
     * Passes the name to native code, as NamedResource requires.
     */
    public native void setResourceName(String name);
}
