package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Engine description of a TLS certificate, given to the audio relay clients' connect methods.
 */
public class TlsCertificateInfo extends RefObject {
    /**
     * Wraps a handle from the engine; the class has no public constructor.
     */
    protected TlsCertificateInfo(long handle) {
        super(handle);
    }
}
