package com.talmezo.mobile.assistant;

import com.talmezo.mobile.MMWakeWordResult;
import com.talmezo.mobile.assistant.internal.GrammarsDiff;
import com.talmezo.mobile.assistant.internal.WordClassesDiff;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

/**
 * The assistant server's API: authentication, conversations, utterances, immediate concepts,
 * client events, text to speech and the conversation's server events. Calls answer
 * asynchronously through their handlers; server events and speech go to the event listener.
 */
public interface MMAssistantRepository {

    /**
     * What the repository hears outside of a call: server events of the conversation and the
     * progress of text to speech.
     */
    interface MMAssistantRepositoryEvents {
        /** The payload of a textToIntentSubtaskCompleted event, as JSON text. */
        void onNewTextResults(String json);

        void ttsDidStartSpeaking(String originalText);

        void ttsDidFail(String message, Exception ex);

        void ttsDidStopSpeaking();

        /**
         * Grammars to add to and remove from the dynamic concepts.
         */
        void onGrammarsChangedForSession(GrammarsDiff grammars);

        void onWordClassesChangedForSession(WordClassesDiff wordClasses);

        /**
         * The server-event stream was accepted; see EventSourceListener.onOpen.
         */
        void onServerSentOpen();

        /**
         * The server-event stream could not open or broke off.
         */
        void onServerSentError();

        /**
         * The server closed the conversation.
         */
        void onConversationSessionClosed();
    }

    String getNlpVersionTag();

    void setNlpVersionTag(String nlpVersionTag);

    Map<String, String> getNlpSessionParameters();

    void setNlpSessionParameters(Map<String, String> nlpSessionParameters);

    Map<String, Object> getNlpRequestParameters();

    void setNlpRequestParameters(Map<String, Object> nlpRequestParameters);

    String getDialogManager();

    void setDialogManager(String dialogManager);

    JSONObject getConversationKey();

    void setConversationKey(JSONObject conversationKey);

    JSONObject getConversationContext();

    void setConversationContext(JSONObject conversationContext);

    String getFHIRUrl();

    void setFHIRUrl(String fhirUrl);

    boolean getNeedsContextReset();

    void setNeedsContextReset(boolean reset);

    String getPatientId();

    void setPatientId(String patientId);

    String getFHIRToken();

    void setFHIRToken(String fhirToken);

    MMAssistantRepositoryEvents getEventListener();

    void setEventListener(MMAssistantRepositoryEvents events);

    /** Logs in with the server connection's and author's credentials; answers the token. */
    void requestAuthentication(CompletionHandler<String> onSuccess, ErrorHandler onError);

    /** Logs in through UAA with the client's and the user's credentials; answers the token. */
    void requestUAAToken(String clientId, String clientSecret, String userName, String password,
                         CompletionHandler<String> onSuccess, ErrorHandler onError);

    /**
     * onSuccess only if apiToken is still accepted.
     */
    void checkAuthentication(String apiToken, CompletionHandler<Void> onSuccess, ErrorHandler onError);

    /** Answers the conversation id if the conversation still exists. */
    void checkConversationStatusAuthentication(String apiToken, String conversationId,
                                               CompletionHandler<String> onSuccess, ErrorHandler onError);

    /** Starts a conversation; answers its id. */
    void startSession(String apiToken, CompletionHandler<String> onSuccess, ErrorHandler onError);

    /**
     * requestParameters go with this utterance only.
     */
    void sendSpeechResult(MMWakeWordResult speechResult, String accessToken, String sessionId,
                          Map<String, Object> requestParameters, CompletionHandler<Void> onSuccess, ErrorHandler onError);

    /** Converts immediate concepts (body: their JSON array) into grammars and words. */
    void getImmediateConcepts(String accessToken, Object body, String correlationId,
                              CompletionHandler<MMImmediateConcepts> onSuccess, ErrorHandler onError);

    /**
     * No handlers: progress and failure go to the event listener's tts methods.
     */
    void speakText(String accessToken, String text, String correlationId, boolean ssml);

    void stopSpeaking();

    boolean isSpeaking();

    /** Opens the conversation's server events; onSuccess when the stream is open. */
    void listenToServerEvents(String accessToken, String sessionId, CompletionHandler<Void> onSuccess, ErrorHandler onError);

    void emitEvent(String accessToken, String sessionId, String eventName, String correlationId, Date timestamp,
                   CompletionHandler<Void> onSuccess, ErrorHandler onError);

    void closeSession(String accessToken, String sessionId, CompletionHandler<Void> onSuccess, ErrorHandler onError);
}
