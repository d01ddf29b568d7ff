package com.talmezo.mobile.assistant;

/**
 * Events of the voice assistant, for the app (MMAssistant.setDelegate) and for the assistant
 * capture session. MMAssistant calls them on its handler, the main thread outside tests.
 */
public interface MMAssistantDelegate {
    /**
     * Called on the main thread outside tests, so implementations may touch views directly.
     */
    void serverError(String message);

    void authenticationFailed();

    void newAuthenticationToken(String token);

    /** The conversation is gone on the server (closed, or unknown to it). */
    void sessionExpired();

    void newSessionId(String sessionId);

    /** An utterance is being sent to the assistant. */
    void processingUtterance(String utterance);

    /** The assistant's results for an utterance, as the JSON text of the server event's payload. */
    void newResults(String json);

    void ttsDidFail(String message, Exception ex);

    void ttsDidStartSpeaking(String text);

    void ttsDidStopSpeaking();

    void assistantCaptureStarted();

    void assistantCaptureStopped();

    /** The server's dynamic-concept grammars were taken into the session. */
    void grammarsApplied();

    /** The server's dynamic-concept word classes were taken into the session. */
    void wordClassesApplied();
}
