/*
 * Declares the five session calls that CapdService forwards to. Each is asynchronous, with a
 * success and a failure callback instead of a return value.
 */
package com.talmezo.capd.client;

import com.talmezo.utils.CallbackFunction;

import java.util.List;
import java.util.Map;

/**
 * The CAPD service: sessions of clinical documentation, whose narrative sections are checked for
 * alerts.
 */
interface InternalCapdService {
    void startSession(String conversationId, Map<String, String> sessionParameters, CallbackFunction<String> success, CallbackFunction<InternalCapdErrorDetails> failure);

    /**
     * Success receives a string map here, while the submit-state and end calls report success with
     * Void.
     */
    void submitReasoningContext(String sessionId, Map<String, String> context, CallbackFunction<Map<String, String>> success, CallbackFunction<InternalCapdErrorDetails> failure);

    void submitApplicationState(String sessionId, List<CapdSection> sections, CallbackFunction<Void> success, CallbackFunction<InternalCapdErrorDetails> failure);

    void getMostRecentAlerts(String sessionId, CallbackFunction<List<CapdAlert>> success, CallbackFunction<InternalCapdErrorDetails> failure);

    void endSession(String sessionId, CallbackFunction<Void> success, CallbackFunction<InternalCapdErrorDetails> failure);
}
