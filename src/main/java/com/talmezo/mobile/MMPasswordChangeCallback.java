package com.talmezo.mobile;

/** Told on the main thread how a password reset ended. */
public interface MMPasswordChangeCallback {
    void success();

    /**
     * reason says why the reset did not succeed.
     */
    void failed(String reason);
}
