package com.talmezo.mobile;

/** A failure of the SDK, with the reason the caller shows or logs. */
public class MMException extends Exception {
    public MMException(String message) {
        super(message);
    }

    /**
     * Keeps cause so the engine's own exception can be logged with it.
     */
    public MMException(String message, Throwable cause) {
        super(message, cause);
    }
}
