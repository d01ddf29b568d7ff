package com.talmezo.mobile;

/** Told on the main thread how a log upload ended. */
public interface MMLogUploaderCallback {
    void success();

    /**
     * reason is the exception's message, or its toString when that message is null.
     */
    void failed(String reason);
}
