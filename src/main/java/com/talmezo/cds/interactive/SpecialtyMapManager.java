package com.talmezo.cds.interactive;

/**
 * Class to check availability of and access to locally available specialty maps.
 */
public class SpecialtyMapManager extends com.jalmevan.xcalibur.itf.RefObject {

    /**
     * Creates a SpecialtyMapManager that looks for specialty maps
     * in the given StorageManager.
     */
     public static native SpecialtyMapManager construct(IStorageManager provider);

     /** Tests whether a specialty map is available for the given locale. */
     public native boolean isSpecialtyMapAvailable(final String locale);

    /** Fallback constructor */
    protected SpecialtyMapManager(long refObj) {
        // Wraps an existing native manager given by its handle.
        super(refObj);
    }
}
