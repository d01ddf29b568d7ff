package com.talmezo.cds.interactive;

/**
 * Provides voice activity detectors.
 */
public class IVoiceActivityDetectorProvider extends com.jalmevan.xcalibur.itf.RefObject {
    /**
     * Wraps a handle from native code; there is no public constructor.
     */
    protected IVoiceActivityDetectorProvider(long handle) {
        super(handle);
    }

    /** True iff a detector matching the parameters is or can be made available. */
    public native boolean isVoiceActivityDetectorAvailable(String dir, String locale, String micName, com.talmezo.cds.cdslib.CodeVersion codeVersion);
}
