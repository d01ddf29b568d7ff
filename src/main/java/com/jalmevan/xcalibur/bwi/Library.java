package com.jalmevan.xcalibur.bwi;

/**
 * Loads the engine library when the class is first used; init() does nothing else.
 */
public class Library {
    static {
        // Runs once, when this class is first used.
        com.talmezo.cds.cdslib.Library.init();
    }

    /**
     * Calling it only forces the class, and so the engine library, to load.
     */
    public static void init() {
    }
}
