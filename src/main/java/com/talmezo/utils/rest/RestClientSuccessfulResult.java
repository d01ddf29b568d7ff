package com.talmezo.utils.rest;

/**
 * A 2xx answer of a REST call: its status and body.
 */
public class RestClientSuccessfulResult {
    private final int responseCode;
    private final String rawResponse;

    /**
     * Code is 200 to 299; the body was decoded as UTF-8.
     */
    public RestClientSuccessfulResult(int responseCode, String rawResponse) {
        this.responseCode = responseCode;
        this.rawResponse = rawResponse;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
