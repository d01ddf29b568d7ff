/*
 * Sends the narrative state of one session and reads back its alerts, tagging both requests with
 * the caller's numeric request id in the query string. Session ids are URL-encoded through
 * RestClientSession.sessionPath.
 */
package com.talmezo.capd.client;

import com.talmezo.utils.CallbackFunction;
import com.talmezo.utils.rest.RestClient;
import com.talmezo.utils.rest.RestClientFailureResult;
import com.talmezo.utils.rest.RestClientSuccessfulResult;

import java.util.Map;

import org.json.JSONObject;

/**
 * Submits the narrative (POST /sessions/{id}/state?requestId=n) and fetches the alerts of the
 * most recently processed one (GET /sessions/{id}/alerts?requestId=n).
 */
class RestClientNarrative {
    private final RestClient restClient;

    RestClientNarrative(RestClient restClient, String username, String providerId) {
        this.restClient = restClient;
    }

    /**
     * The state map becomes the JSON body; the server's answer is discarded and success receives
     * null.
     */
    void submitApplicationState(String sessionId, int submitId, Map<String, Object> state,
                                final CallbackFunction<Void> success, CallbackFunction<RestClientFailureResult> failure) {
        restClient.send("POST", RestClientSession.sessionPath(sessionId) + "/state?requestId=" + submitId,
                new JSONObject(state).toString(), new CallbackFunction<RestClientSuccessfulResult>() {
            @Override
            public void call(RestClientSuccessfulResult result) {
                success.call(null);
            }
        }, failure);
    }

    void getMostRecentProcessedAlert(String sessionId, int submitId, CallbackFunction<RestClientSuccessfulResult> success,
                                     CallbackFunction<RestClientFailureResult> failure) {
        // A GET carries no body, hence null. Unlike the submit call, the raw result is passed on
        // unparsed, leaving the caller to read the alerts from it.
        restClient.send("GET", RestClientSession.sessionPath(sessionId) + "/alerts?requestId=" + submitId, null, success, failure);
    }
}
