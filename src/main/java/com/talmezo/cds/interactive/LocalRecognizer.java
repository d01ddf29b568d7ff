package com.talmezo.cds.interactive;

/**
 * A recognizer that runs on the client.
 */
public class LocalRecognizer extends com.jalmevan.xcalibur.itf.RefObject {
    /**
     * Wraps a native handle; there is no public constructor.
     */
    protected LocalRecognizer(long handle) {
        super(handle);
    }
}
