/*
 * Wraps the session id from a start-session answer in a nested Response object; callers reach it
 * through getResponse() and then getSessionId(), and both levels are fixed once built.
 */
package com.talmezo.capd.client;

/**
 * The answer to starting a session.
 */
class RestClientSessionResult {
    static class Response {
        private final String sessionId;

        Response(String sessionId) {
            this.sessionId = sessionId;
        }

        String getSessionId() {
            return sessionId;
        }
    }

    private final Response response;

    RestClientSessionResult(Response response) {
        this.response = response;
    }

    Response getResponse() {
        return response;
    }
}
