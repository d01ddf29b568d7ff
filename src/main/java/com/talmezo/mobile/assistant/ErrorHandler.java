package com.talmezo.mobile.assistant;

/**
 * Receives the failure of an assistant call: a message, the exception if there was one, and the
 * HTTP status code (-1 for a response or stream that could not be parsed or read).
 */
public interface ErrorHandler {
    /**
     * ex may be null; a statusCode of -1 is not an HTTP status.
     */
    void onError(String errorMessage, Exception ex, int statusCode);
}
