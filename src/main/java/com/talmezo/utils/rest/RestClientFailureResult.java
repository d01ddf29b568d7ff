package com.talmezo.utils.rest;

/**
 * A failed REST call: a non-2xx answer (its code and body) or an I/O error (its exception, code 0).
 */
public class RestClientFailureResult {
    private final String description;
    private final String rawResponse;
    private final int responseCode;
    private final Exception exception;

    /**
     * The description reads like "GET /x answered 404"; exception is null for answers, rawResponse
     * null when no body was read.
     */
    public RestClientFailureResult(String description, String rawResponse, int responseCode, Exception exception) {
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
