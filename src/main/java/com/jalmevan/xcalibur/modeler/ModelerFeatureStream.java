package com.jalmevan.xcalibur.modeler;

/**
 * An acoustic modeler that scores a stream of feature frames at a time.
 */
public class ModelerFeatureStream extends ModelerFeature {
    /**
     * Adds no Java members to ModelerFeature; it only wraps the handle.
     */
    protected ModelerFeatureStream(long handle) {
        super(handle);
    }
}
