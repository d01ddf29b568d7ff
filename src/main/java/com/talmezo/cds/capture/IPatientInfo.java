package com.talmezo.cds.capture;

/**
 * The patient information of a capture job.
 */
public class IPatientInfo extends com.jalmevan.xcalibur.itf.RefObject {
    /**
     * Wraps a handle supplied by native code; no public constructor exists.
     */
    protected IPatientInfo(long handle) {
        super(handle);
    }
}
