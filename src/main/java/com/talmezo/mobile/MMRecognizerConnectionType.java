package com.talmezo.mobile;

/** Where recognition runs: on the speech server, or on the device. */
public enum MMRecognizerConnectionType {
    /**
     * Constant names are used as they stand by callers.
     */
    mmRecognizerConnectionRemote,
    mmRecognizerConnectionLocal
}
