/*
 * Opens and closes server sessions for the user and provider given at construction. startSession
 * posts the conversation, session number and parameters, then reads the session id out of a
 * successful answer. An HTTP success without a usable id therefore goes to the failure callback
 * instead. sessionPath is shared with RestClientNarrative to build per-session URLs.
 */
package com.talmezo.capd.client;

import com.talmezo.utils.CallbackFunction;
import com.talmezo.utils.rest.RestClient;
import com.talmezo.utils.rest.RestClientFailureResult;
import com.talmezo.utils.rest.RestClientSuccessfulResult;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts (POST /sessions) and ends (DELETE /sessions/{id}) CAPD sessions.
 */
class RestClientSession {
    private final RestClient restClient;
    private final String username;
    private final String providerId;

    RestClientSession(RestClient restClient, String username, String providerId) {
        this.restClient = restClient;
        this.username = username;
        this.providerId = providerId;
    }

    static String sessionPath(String sessionId) {
        // The id is form-encoded as UTF-8, so an id such as a b/c becomes a+b%2Fc and cannot add
        // path segments.
        return "/sessions/" + URLEncoder.encode(sessionId, StandardCharsets.UTF_8);
    }

    void startSession(String conversationId, int sessionNumber, Map<String, String> parameters,
                      final CallbackFunction<RestClientSessionResult> success, final CallbackFunction<RestClientFailureResult> failure) {
        JSONObject body = new JSONObject();
        body.put("conversationId", conversationId);
        body.put("sessionNumber", sessionNumber);
        body.put("parameters", parameters);
        body.put("user", username);
        body.put("providerId", providerId);
        restClient.send("POST", "/sessions", body.toString(), new CallbackFunction<RestClientSuccessfulResult>() {
            @Override
            public void call(RestClientSuccessfulResult result) {
                String sessionId;
                try {
                    // Throws JSONException both when the body is not JSON and when it lacks a
                    // sessionId string.
                    sessionId = new JSONObject(result.getRawResponse()).getString("sessionId");
                } catch (JSONException e) {
                    failure.call(new RestClientFailureResult("no session id in the answer", result.getRawResponse(), result.getResponseCode(), e));
                    // Returning here keeps the success callback from running after a failure
                    // report, so each answer reaches exactly one callback.
                    return;
                }
                success.call(new RestClientSessionResult(new RestClientSessionResult.Response(sessionId)));
            }
        }, failure);
    }

    void endSession(String sessionId, final CallbackFunction<Void> success, CallbackFunction<RestClientFailureResult> failure) {
        restClient.send("DELETE", sessionPath(sessionId), null, new CallbackFunction<RestClientSuccessfulResult>() {
            @Override
            public void call(RestClientSuccessfulResult result) {
                success.call(null);
            }
        }, failure);
    }
}
