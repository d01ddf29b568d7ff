/*
 * Gives applications the CAPD calls while keeping the internal service hidden: the constructor
 * builds one REST-backed implementation, and each method forwards its arguments to it unchanged.
 * No method returns a result. Outcomes arrive only through the success or failure callback passed
 * in.
 */
package com.talmezo.capd.client;

import com.talmezo.utils.CallbackFunction;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * The CAPD client for applications: talks to the CAPD server at host and port over its REST API,
 * answering on the given executor. See {@link InternalCapdServiceRestImpl}.
 */
public class CapdService {
    private final InternalCapdService service;

    public CapdService(String host, int port, String username, String providerId, ExecutorService executor) {
        // The plain user name is wrapped in CapdUsername first; note that this constructor takes
        // port after providerId, unlike the public one.
        service = new InternalCapdServiceRestImpl(host, new CapdUsername(username), providerId, port, executor);
    }

    /**
     * Only this call takes a conversation id; every later call names the session by its session
     * id.
     */
    public void startSession(String conversationId, Map<String, String> sessionParameters, CallbackFunction<String> success, CallbackFunction<InternalCapdErrorDetails> failure) {
        service.startSession(conversationId, sessionParameters, success, failure);
    }

    public void submitReasoningContext(String sessionId, Map<String, String> context, CallbackFunction<Map<String, String>> success, CallbackFunction<InternalCapdErrorDetails> failure) {
        service.submitReasoningContext(sessionId, context, success, failure);
    }

    public void submitApplicationState(String sessionId, List<CapdSection> sections, CallbackFunction<Void> success, CallbackFunction<InternalCapdErrorDetails> failure) {
        service.submitApplicationState(sessionId, sections, success, failure);
    }

    public void getMostRecentAlerts(String sessionId, CallbackFunction<List<CapdAlert>> success, CallbackFunction<InternalCapdErrorDetails> failure) {
        service.getMostRecentAlerts(sessionId, success, failure);
    }

    public void endSession(String sessionId, CallbackFunction<Void> success, CallbackFunction<InternalCapdErrorDetails> failure) {
        service.endSession(sessionId, success, failure);
    }
}
