package com.jalmevan.xcalibur.recognition;

import com.jalmevan.xcalibur.util.Properties;
import com.talmezo.base.IObjectDescriptor;

/**
 * An object descriptor whose parameters can be extended.
 */
public class ObjectDescriptor extends IObjectDescriptor {
    /**
     * A descriptor holding the given properties as its parameters.
     */
    public ObjectDescriptor(Properties properties) {
        // The engine descriptor is made from properties before the superclass wraps its handle.
        super(ObjectDescriptor_(properties));
    }

    /**
     * Wraps an existing engine handle.
     */
    protected ObjectDescriptor(long handle) {
        super(handle);
    }

    /**
     * Returns the handle of the new engine descriptor.
     */
    private static native long ObjectDescriptor_(Properties properties);

    /**
     * Adds the given properties, replacing those of the same key.
     */
    public native void merge(Properties properties);

    @Override
    public native String toString();
}
