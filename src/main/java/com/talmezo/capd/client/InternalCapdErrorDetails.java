package com.talmezo.capd.client;

/**
 * Why a CAPD call failed: a description, the server's answer and status code (0 when none came),
 * or the exception.
 */
public class InternalCapdErrorDetails {
    private final String description;
    private final String rawResponse;
    private final int responseCode;
    private final Exception exception;

    /**
     * No value is checked, so any may be null; responseCode 0 means no answer came.
     */
    public InternalCapdErrorDetails(String description, String rawResponse, int responseCode, Exception exception) {
        this.description = description;
        this.rawResponse = rawResponse;
        this.responseCode = responseCode;
        this.exception = exception;
    }

    public String getDescription() {
        return description;
    }

    public Exception getException() {
        return exception;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
