/*
 * Talks to the assistant REST service for an Android client: it authenticates, opens and closes
 * conversations, sends recognized utterances, fetches immediate concepts, emits events and plays
 * server-side text-to-speech. Per-session settings (dialog manager, NLP parameters, conversation
 * key and context, FHIR values, reset flag) live in mutable fields that startSession and
 * sendSpeechResult read on every call. listenToServerEvents opens a server-sent event stream whose
 * handlers route each event to a private parser, which updates two shared caches of dynamic
 * concept words and grammars and then notifies the event listener. getImmediateConcepts reads
 * those caches to drop concepts the stream already delivered, and startSession and closeSession
 * clear them on success. Every network call is asynchronous and reports through the caller's
 * completion and error handlers.
 */
package com.talmezo.mobile.assistant;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Build;

import com.jalmevan.xcalibur.util.JsonObject;
import com.talmezo.mobile.MMAuthor;
import com.talmezo.mobile.MMException;
import com.talmezo.mobile.MMInteractive;
import com.talmezo.mobile.MMMobile;
import com.talmezo.mobile.MMServerConnection;
import com.talmezo.mobile.MMWakeWordResult;
import com.talmezo.mobile.assistant.internal.GrammarsDiff;
import com.talmezo.mobile.assistant.internal.WordClassesDiff;
import com.talmezo.mobile.assistant.internal.WordToAdd;
import com.talmezo.utils.CallbackFunction;
import com.talmezo.utils.StringUtils;
import com.talmezo.utils.ThrowableUtils;
import com.talmezo.utils.rest.RestClient;
import com.talmezo.utils.rest.RestClientFailureResult;
import com.talmezo.utils.rest.RestClientSuccessfulResult;

import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MMAssistantImplementedRepository implements MMAssistantRepository {

    /**
     * Server-sent event names compared in onMessage; an event whose name matches none of these
     * four is only logged as an annotation.
     */
    private static final String AssistantConversationClosed = "conversationClosed";
    private static final String SSEGrammarsChanged = "grammarsChanged";
    private static final String SSEWordClassesChanged = "wordClassesChanged";
    private static final String SSEtextToIntentSubtaskCompleted = "textToIntentSubtaskCompleted";

    /**
     * Used directly by speakText and listenToServerEvents, which build absolute URLs themselves
     * instead of going through restClient.
     */
    private final URL baseUrl;
    private final RestClient restClient;
    private final MMServerConnection serverConnection;
    private final MMAuthor author;

    /**
     * Set by listenToServerEvents and closed only when closeSession succeeds; a second listen call
     * replaces the reference without closing the earlier stream.
     */
    private EventSource eventSource;
    private MMAssistantRepositoryEvents repositoryEvents;
    /**
     * Optional conversation settings: startSession sends only those that are non-null, and
     * sendSpeechResult sends only those that are non-empty.
     */
    private String dialogManager;
    private String nlpVersionTag;
    private Map<String, String> nlpSessionParameters;
    private Map<String, Object> nlpRequestParameters;
    private JSONObject conversationKey;
    private JSONObject conversationContext;
    private String fhirUrl;
    private String fhirToken;
    private String patientId;
    /**
     * One-shot flag: sendSpeechResult clears it as soon as it reads it, so force_new_conversation
     * is sent on exactly one pipeline request.
     */
    private boolean needsContextReset;
    /**
     * Rebuilt for each speakText call; the completion and error paths release it without clearing
     * the field, which is why stopSpeaking and isSpeaking guard against IllegalStateException.
     */
    private MediaPlayer ttsMediaPlayer;

    /**
     * Words and grammar names pushed by the server's change events; getImmediateConcepts skips
     * anything found here, and both sets are emptied when a session starts or closes successfully.
     */
    private final HashSet<WordToAdd> dynamicConceptWords;
    private final HashSet<String> dynamicConceptGrammars;
    /**
     * Shared UTC formatter for every timestamp sent to the server: ISO-8601 style with
     * milliseconds and a literal Z.
     */
    private final DateFormat dateFormat;

    @Override
    public String getNlpVersionTag() {
        return nlpVersionTag;
    }

    @Override
    public void setNlpVersionTag(String nlpVersionTag) {
        this.nlpVersionTag = nlpVersionTag;
    }

    @Override
    public Map<String, String> getNlpSessionParameters() {
        return nlpSessionParameters;
    }

    @Override
    public void setNlpSessionParameters(Map<String, String> nlpSessionParameters) {
        this.nlpSessionParameters = nlpSessionParameters;
    }

    @Override
    public Map<String, Object> getNlpRequestParameters() {
        return nlpRequestParameters;
    }

    @Override
    public void setNlpRequestParameters(Map<String, Object> nlpRequestParameters) {
        this.nlpRequestParameters = nlpRequestParameters;
    }

    @Override
    public String getDialogManager() {
        return this.dialogManager;
    }

    @Override
    public void setDialogManager(String dm) {
        this.dialogManager = dm;
    }

    @Override
    public JSONObject getConversationKey() {
		return this.conversationKey;
	}

    @Override
	public void setConversationKey(JSONObject conversationKey) {
		this.conversationKey = conversationKey;
    }

    @Override
    public JSONObject getConversationContext() {
		return this.conversationContext;
	}

    @Override
	public void setConversationContext(JSONObject conversationContext) {
		this.conversationContext = conversationContext;
    }

    @Override
    public String getFHIRUrl() {
        return this.fhirUrl;
    }

    @Override
    public void setFHIRUrl(String fhirUrl) {
        this.fhirUrl = fhirUrl;
    }

    @Override
    public boolean getNeedsContextReset() {
        return this.needsContextReset;
    }

    @Override
    public void setNeedsContextReset(boolean reset) {
        this.needsContextReset = reset;
    }

    @Override
    public String getPatientId() {
        return this.patientId;
    }

    @Override
    public void setPatientId(String patientId) {
       this.patientId = patientId;
    }

    @Override
    public String getFHIRToken() {
        return this.fhirToken;
    }

    @Override
    public void setFHIRToken(String fhirToken) {
       this.fhirToken = fhirToken;
    }

    @Override
    public MMAssistantRepositoryEvents getEventListener() {
        return repositoryEvents;
    }

    @Override
    public void setEventListener(MMAssistantRepositoryEvents events) {
        this.repositoryEvents = events;
    }

    /**
     * Builds the REST client from the base URL and starts with no event stream, no listener, no
     * media player, empty FHIR token and patient id, and no pending context reset.
     */
    MMAssistantImplementedRepository(MMServerConnection serverConnection, MMAuthor author, URL baseUrl) {
        this.baseUrl = baseUrl;
        MMMobile.logMessage(String.format("MMAssistant: assistantUrl baseUrl %s", baseUrl));

        this.restClient = new RestClient(baseUrl.toString(), 15);
        this.serverConnection = serverConnection;
        this.author = author;
        this.eventSource = null;
        this.repositoryEvents = null;
        this.setNeedsContextReset(false);
        this.setFHIRToken("");
        this.setPatientId("");
        this.ttsMediaPlayer = null;

        this.dynamicConceptWords = new HashSet<>();
        this.dynamicConceptGrammars = new HashSet<>();

        // Locale.ROOT keeps the digits ASCII whatever the device locale, and the UTC zone makes
        // the literal 'Z' in the pattern true.
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        this.dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    
    /**
     * Marks the request and the expected response as JSON; every call except speakText and
     * closeSession adds these.
     */
    private static void addStandardHeaders(HashMap<String,String> headers) {
		headers.put("Accept", "application/json");
		headers.put("Content-Type", "application/json");
    }
    
    private static void addAuthorizationHeader(HashMap<String,String> headers, String token) {
        headers.put("Authorization", String.format("Bearer %s", token));
    }

	/**
	 * Both handlers are called without a null check, so callers must pass non-null ones.
	 */
	@Override
	public void requestAuthentication(final CompletionHandler<String> onSuccess, final ErrorHandler onError) {
		HashMap<String,Object> extraInfo = new HashMap<String,Object>();
		// extraInfo is client metadata sent alongside the credentials.
		extraInfo.put("FdUsername", this.author.fdUserName);
		extraInfo.put("mmMobile SDK", MMMobile.getVersion());
		extraInfo.put("OS", "Android");

		HashMap<String,Object> authData = new HashMap<String,Object>();
		authData.put("username", this.serverConnection.login);
		authData.put("password", this.serverConnection.password);
		authData.put("domain", this.serverConnection.location);
		authData.put("authorId", this.author.getAuthorOid());
		// The scheme prefix and every "/cds" substring are stripped from the server string, so
		// only the remaining host part is sent as the endpoint.
		authData.put("cdsEndpoint", this.serverConnection.server.replace("https://","").replace("/cds",""));
		authData.put("extraInfo", extraInfo);
		
		// JSONObject converts the nested extraInfo map into a nested JSON object.
		JSONObject jsonBody = new JSONObject(authData);
		
		HashMap<String,String> headers = new HashMap<>(2);
		MMAssistantImplementedRepository.addStandardHeaders(headers);
		
		this.restClient.post("api/authenticate", jsonBody, headers, new CallbackFunction<RestClientSuccessfulResult>() {
			@Override
			public void call(RestClientSuccessfulResult t) {
				try {
					// A response without a string "token" field makes getString throw, which is
					// reported to onError with code -1 instead of calling onSuccess.
					JSONObject jsonResult = new JSONObject(t.getRawResponse());
					MMMobile.logMessage("MMAssistant: requestAuthenticationToken response received");
					final String aToken = jsonResult.getString("token");
					onSuccess.onComplete(aToken);
				} catch (JSONException e) {
                    onError.onError(e.getMessage(), e, -1);
				}
			}
        }, new CallbackFunction<RestClientFailureResult>() {
            
            @Override
            public void call(RestClientFailureResult t) {
                // The response code is appended without a separator.
                MMMobile.logMessage("MMAssistant: requestAuthenticationToken failed" + t.getResponseCode());
                onError.onError(t.getDescription(), t.getException(), t.getResponseCode());
            }
        });
    }

    /**
     * This is the same authentication call as requestAuthentication, but the caller supplies the
     * client and user credentials and the request is flagged useUaa. Domain and CDS endpoint come
     * from the server connection; authorId is sent as an explicit null. Both handlers must be
     * non-null.
     */
    @Override
    public void requestUAAToken(final String clientId, final String clientSecret, final String userName,
                                        final String password, final CompletionHandler<String> onSuccess, final ErrorHandler onError) {
        HashMap<String,Object> extraInfo = new HashMap<>();
		extraInfo.put("FdUsername", userName);
		extraInfo.put("mmMobile SDK", MMMobile.getVersion());
		extraInfo.put("OS", "Android");

		HashMap<String,Object> authData = new HashMap<>();
		authData.put("clientId", clientId);
		authData.put("clientSecret", clientSecret);
		authData.put("username", userName);
		authData.put("password", password);
		authData.put("domain", this.serverConnection.location);
		authData.put("authorId", null);
		authData.put("cdsEndpoint", this.serverConnection.server.replace("https://","").replace("/cds",""));
        authData.put("extraInfo", extraInfo);
        // The useUaa flag and the caller-supplied client id and secret are what set this request
        // apart from requestAuthentication; the response handling is the same.
        authData.put("useUaa",true);
		
		JSONObject jsonBody = new JSONObject(authData);
		
		HashMap<String,String> headers = new HashMap<>(2);
		MMAssistantImplementedRepository.addStandardHeaders(headers);
		
		this.restClient.post("api/authenticate", jsonBody, headers, new CallbackFunction<RestClientSuccessfulResult>() {
			@Override
			public void call(RestClientSuccessfulResult t) {
				try {
					JSONObject jsonResult = new JSONObject(t.getRawResponse());
					MMMobile.logMessage("MMAssistant: requestAuthenticationToken response received");
					// As in requestAuthentication, a missing "token" reaches onError with code -1.
					final String aToken = jsonResult.getString("token");
					onSuccess.onComplete(aToken);
				} catch (JSONException e) {
                    onError.onError(e.getMessage(), e, -1);
				}
			}
        }, new CallbackFunction<RestClientFailureResult>() {
            
            @Override
            public void call(RestClientFailureResult t) {
                MMMobile.logMessage("MMAssistant: requestAuthenticationToken failed" + t.getResponseCode());
                onError.onError(t.getDescription(), t.getException(), t.getResponseCode());
            }
        });

    }

	@Override
	public void checkAuthentication(String apiToken, final CompletionHandler<Void> onSuccess, final ErrorHandler onError) {
		HashMap<String,String> headers = new HashMap<>(3);
		MMAssistantImplementedRepository.addStandardHeaders(headers);
		MMAssistantImplementedRepository.addAuthorizationHeader(headers, apiToken);

		// Any success response counts as a valid token; onSuccess may be null, but onError is
		// called without a check.
		this.restClient.get("api/authenticated", headers, new CallbackFunction<RestClientSuccessfulResult>() {
			@Override
			public void call(RestClientSuccessfulResult t) {
				if(onSuccess != null) {
				    onSuccess.onComplete(null);
				}
			}
        }, new CallbackFunction<RestClientFailureResult>() {
            
            @Override
            public void call(RestClientFailureResult t) {
            	onError.onError(t.getDescription(), t.getException(), t.getResponseCode());
            }
        });
    }

	@Override
	public void checkConversationStatusAuthentication(String apiToken, String conversationId, final CompletionHandler<String> onSuccess, final ErrorHandler onError) {
		HashMap<String,String> headers = new HashMap<>(3);
		MMAssistantImplementedRepository.addStandardHeaders(headers);
		MMAssistantImplementedRepository.addAuthorizationHeader(headers, apiToken);
		final String request = String.format("api/conversation/%s", conversationId);
		
        this.restClient.get(request, headers, new CallbackFunction<RestClientSuccessfulResult>() {
            @Override
            public void call(RestClientSuccessfulResult t) {
            	try {
                    // Parsing serves only as validation: a body that is not a JSON object goes to
                    // onError with code -1.
                    JSONObject jsonResult = new JSONObject(t.getRawResponse());
                    MMMobile.logMessage("MMAssistant: checkConversationStatusAuthentication status code" + jsonResult.toString());
                    onSuccess.onComplete(conversationId);
                }
                catch(JSONException e) {
                    if (onError != null) {
                        onError.onError("MMAssistant: Session is malfunctioned", e, -1);
                    }
                } 
            }
        }, new CallbackFunction<RestClientFailureResult>() {
            @Override
            public void call(RestClientFailureResult t) {
                if (onError != null) {
                    onError.onError(t.getRawResponse(), t.getException(), t.getResponseCode());
                }
            }
        });
    }

	@Override
	public void startSession(String apiToken, final CompletionHandler<String> onSuccess, final ErrorHandler onError) {
        HashMap<String,Object> data = new HashMap<>();
        data.put("speechToText",true);
        data.put("websockets",false);
        data.put("sse", true);
        
        if (this.getDialogManager() != null) {
            MMMobile.logMessage(String.format("MMAssistant: dialogManager set on conversation creation: %s", this.dialogManager));
            data.put("dialogManager", this.getDialogManager());
        }

        if (this.getNlpVersionTag() != null) {
            MMMobile.logMessage(String.format("MMAssistant: nlpSessionParameters set on conversation creation: %s", this.nlpSessionParameters));
            data.put("nlpVersionTag", this.getNlpVersionTag());
        }

        if (this.getConversationKey() != null) {
            MMMobile.logMessage(String.format("MMAssistant: conversationKey set on conversation creation: %s", this.conversationKey));
            // The key and context JSON objects are nested as they are in the request body.
            data.put("key", this.getConversationKey());
        }

        if (this.getConversationContext() != null) {
            MMMobile.logMessage(String.format("MMAssistant: conversationContext set on the conversation creation is %s", this.conversationContext));
            data.put("context", this.getConversationContext());
        }

		MMMobile.logMessage(String.format("MMAssistant: startSession url: %s", this.restClient.toString()));
		MMMobile.logMessage(String.format("MMAssistant: startSession with body %s", data));
		JSONObject jsonBody = new JSONObject(data);
		HashMap<String,String> headers = new HashMap<>(3);
		MMAssistantImplementedRepository.addStandardHeaders(headers);
		MMAssistantImplementedRepository.addAuthorizationHeader(headers, apiToken);
		// On success the new conversation id comes from the response's "id" field and is handed to
		// onSuccess.
		this.restClient.post("api/conversation", jsonBody, headers, new CallbackFunction<RestClientSuccessfulResult>() {
            @Override
            public void call(RestClientSuccessfulResult t) {
                try {
                    JSONObject jsonResult = new JSONObject(t.getRawResponse());
                    MMMobile.logMessage("MMAssistant: startSession response " + jsonResult.toString());
                    // getString throws when "id" is absent, which lands in the malformed-response
                    // branch; an empty id takes the error branch below.
                    String id = jsonResult.getString("id");
                    if (StringUtils.isNullOrEmpty(id)) {
                        MMMobile.logMessage("MMAssistant: Unable to retrieve session ID");

                        if (onError != null) {
                            onError.onError("MMAssistant: Unable to retrieve session ID", null, -1);
                        }
                    }
                    else {
                        // Clearing the caches before onSuccess means no earlier session's dynamic
                        // concepts filter immediate concepts for the new one.
                        dynamicConceptWords.clear();
                        dynamicConceptGrammars.clear();

                    	if (onSuccess != null){
                    	    onSuccess.onComplete(id);
                    	}
                    }
                } catch (JSONException e) {
                    MMMobile.logMessage("MMAssistant: Session response is malformed");
                    if(onError != null) {
                        onError.onError("MMAssistant: Session response is malformed", e, -1);
                    }
                }
            }
        }, new CallbackFunction<RestClientFailureResult>() {
            @Override
            public void call(RestClientFailureResult t) {
                if (onError != null) {
                    MMMobile.logMessage("MMAssistant: start session failure " + onError.toString());
                    
                    // The raw response body is passed as the error description here, not the
                    // failure's description text.
                    onError.onError(t.getRawResponse(), t.getException(), t.getResponseCode());
				}
				
            }
        });
	}

	@Override
    public void sendSpeechResult(MMWakeWordResult speechResult, String accessToken, String sessionId, Map<String,Object> requestParameters, final CompletionHandler<Void> onSuccess, final ErrorHandler onError) {
        Date currentTime = new Date();

        HashMap<String,String> headers = new HashMap<>(3);
        MMAssistantImplementedRepository.addAuthorizationHeader(headers, accessToken);
        MMAssistantImplementedRepository.addStandardHeaders(headers);

        // The correlation header is added only when the id has visible characters; an
        // all-whitespace id is not sent.
        if (speechResult.getCorrelationId() != null && speechResult.getCorrelationId().trim().length() > 0) {
            headers.put("x-fa-correlationId", speechResult.getCorrelationId());
        }

        HashMap<String,Object> bodyInput = new HashMap<>();

        if (!StringUtils.isNullOrEmpty(this.getNlpVersionTag())) {
            bodyInput.put("nlpVersionTag", this.getNlpVersionTag());
        }

        if (!StringUtils.isNullOrEmpty(this.getFHIRUrl())) {
            bodyInput.put("fhirUrl", this.getFHIRUrl());
        }

        // Fills in the stored patient id once, when none is set: the literal UNKNOWN if there is
        // no FHIR token, otherwise the FHIR token itself; later calls keep that value.
        if (StringUtils.isNullOrEmpty(this.getPatientId())) {
            if (StringUtils.isNullOrEmpty(this.getFHIRToken())) {
                this.setPatientId("UNKNOWN");
            }
            else {
                this.setPatientId(this.getFHIRToken());
            }
        }

        // The flag is cleared before the request is sent, so a failed request does not send
        // force_new_conversation again on the next call.
        if (this.getNeedsContextReset()) {
            this.setNeedsContextReset(false);
            HashMap<String, Object> additionalQueryParams = new HashMap<>(1);
            additionalQueryParams.put("force_new_conversation", true);
            bodyInput.put("additionalQueryParams", additionalQueryParams);
        }

        if (!StringUtils.isNullOrEmpty(this.getFHIRToken())) {
            bodyInput.put("fhirAccessToken", this.getFHIRToken());
        }

        if (this.getNlpSessionParameters() != null) {
            bodyInput.put("nlpSessionParameters", this.getNlpSessionParameters());
        }

        // Per-call requestParameters override stored keys that have the same name. The merged map
        // is sent when stored nlpRequestParameters or per-call parameters exist.
        Map<String,Object> requestParametersToUse = new HashMap<>();
        // Merge order matters: stored parameters go in first and per-call ones overwrite them,
        // e.g. stored {a:1, b:2} plus per-call {b:3} sends {a:1, b:3}. If both are null the key is
        // left out; a stored but empty map still sends an empty object.
        if (this.getNlpRequestParameters() != null) {
            requestParametersToUse.putAll(this.getNlpRequestParameters());
        }
        if (requestParameters != null) {
            requestParametersToUse.putAll(requestParameters);
        }

        if (this.getNlpRequestParameters() != null || requestParameters != null) {
            bodyInput.put("nlpRequestParameters", requestParametersToUse);
        }

        // The utterance is always sent, even when other input fields are absent.
        bodyInput.put("text", speechResult.getUtterance());

        Map<String, String> speech = new HashMap<>();
        // Each speech timestamp is formatted in UTC when present; a missing time is put in as a
        // null value, not left out.
        speech.put("endpointTimeStamp", (speechResult.getEndpointTime() != null) ? this.dateFormat.format(speechResult.getEndpointTime()) : null);
        speech.put("utteranceEndTimeStamp", (speechResult.getUtteranceEndTime() != null) ? this.dateFormat.format(speechResult.getUtteranceEndTime()) : null);
        speech.put("wakeWordConfirmedTimeStamp", (speechResult.getWakeWordConfirmedTime() == null) ? null : this.dateFormat.format(speechResult.getWakeWordConfirmedTime()));
        speech.put("wakeWordEndTimeStamp", (speechResult.getWakeWordEndTime() == null) ? null : this.dateFormat.format(speechResult.getWakeWordEndTime()));
        speech.put("wakeWordPendingTimeStamp", (speechResult.getWakeWordPendingTime() == null) ? null : this.dateFormat.format(speechResult.getWakeWordPendingTime()));
        speech.put("wakeWordStartTimeStamp", (speechResult.getWakeWordStartTime() == null) ? null : this.dateFormat.format(speechResult.getWakeWordStartTime()));

        Map<String,Object> meta = new HashMap<>();
        meta.put("speech", speech);

        // The body carries the stage names, the assembled input and the speech timing metadata.
        HashMap<String,Object> body = new HashMap<>(3);
        body.put("inputStage", "textToIntent");
        body.put("outputStage", "textToIntent");
        body.put("input", bodyInput);
        body.put("meta", meta);

        // Before the request is sent, an activity log entry with the utterance, result ids,
        // correlation id and current time is attached to the last result id as an "Assistant.text"
        // annotation.
        Map<String,Object> activityLogEntry = new HashMap<>();
        activityLogEntry.put("taskId", null);
        activityLogEntry.put("resultIds", speechResult.getResultIds());
        activityLogEntry.put("text", speechResult.getUtterance());
        activityLogEntry.put("correlationId", speechResult.getCorrelationId());
        activityLogEntry.put("timestamp", this.dateFormat.format(currentTime));
        JSONObject activityLogEntryJson = new JSONObject(activityLogEntry);
        MMInteractive.getInstance().addResultAnnotationLog("Assistant.text", activityLogEntryJson.toString(), MMInteractive.getInstance().getLastResultId());

        // The access token is left out of the logged body
        HashMap<String,Object> loggedInput = new HashMap<>(bodyInput);
        loggedInput.remove("fhirAccessToken");
        HashMap<String,Object> loggedBody = new HashMap<>(body);
        loggedBody.put("input", loggedInput);
        MMMobile.logMessage("MMAssistant: textToIntent with body " + loggedBody);
        this.restClient.post(String.format("api/conversation/%s/pipeline", sessionId), new JSONObject(body), headers, new CallbackFunction<RestClientSuccessfulResult>() {
            @Override
            public void call(RestClientSuccessfulResult t) {
                // The response body is ignored; onSuccess gets null.
                MMMobile.logMessage("MMAssistant textToIntent HTTP status code " + t.getResponseCode());

                if (onSuccess != null) {
                    onSuccess.onComplete(null);
                }
            }
        }, new CallbackFunction<RestClientFailureResult>() {
            @Override
            public void call(RestClientFailureResult t) {
                MMMobile.logMessage("MMAssistant: textToIntent failure " + t.getRawResponse());
                
                if (onError != null) {
                    onError.onError(t.getDescription(), t.getException(), t.getResponseCode());
                }
            }
        });
	}

	@Override
	public void getImmediateConcepts(String accessToken, Object body , String correlationId,
			final CompletionHandler<MMImmediateConcepts> onSuccess, final ErrorHandler onError) {
		HashMap<String,String> headers = new HashMap<>(3);
		MMAssistantImplementedRepository.addAuthorizationHeader(headers, accessToken);
        MMAssistantImplementedRepository.addStandardHeaders(headers);
        if (correlationId != null && correlationId.trim().length() > 0) {
            headers.put("x-fa-correlationId", correlationId);
        }

		MMMobile.logMessage("MMAssistant: Convert immediate concepts body " + body);
		this.restClient.post("api/convertImmediateConcepts", body, headers, new CallbackFunction<RestClientSuccessfulResult>() {
			@Override
            public void call(RestClientSuccessfulResult t) {
                final String json = t.getRawResponse();
				// With no success handler the parsed result would have nowhere to go, so the raw
				// JSON is logged and parsing is skipped.
				if(onSuccess == null) {
				    MMMobile.logMessage(String.format("MMAssistantImplementedRepository: getImmediateConcepts#onSuccess is null, raw JSON: %s", json));
				    return;
                }

				try {
                    MMMobile.logMessage("MMAssistant: get Immediate concept success " + json);
                    // A response without a recognizerConfig object throws here and goes to onError
                    // with the HTTP response code of the successful call.
                    JSONObject rcJson = new JSONObject(json).getJSONObject("recognizerConfig");

                    JSONObject jsonGrammars = rcJson.optJSONObject("grammars");
					final Map<String, String> immediateGrammars = new HashMap<>();
					if(jsonGrammars != null) {
						Iterator<String> it = jsonGrammars.keys();
						String grammarName;
						JSONObject grammarJson;
						while (it.hasNext()) {
                            grammarName = it.next();
                            // Each grammar entry must be an object with a string "grammar" field;
                            // a malformed entry throws and aborts the whole result.
                            grammarJson = jsonGrammars.getJSONObject(grammarName);
                            String dynamicConcept = grammarJson.getString("grammar");
                            // Grammar names already delivered by a grammarsChanged event are
                            // skipped, so the event's version is kept.
                            if (dynamicConceptGrammars.contains(grammarName)) {
                                MMMobile.logMessage(String.format("MMAssistantImplementedRepository: Not adding %s because it is already a dynamic concept", grammarName));
                            }
                            else {
                                immediateGrammars.put(grammarName, dynamicConcept);
                            }
                        }
                    }
					else{
						MMMobile.logMessage("No immediate concept grammars");
					}

					Map<String, List<WordToAdd>> immediateWordClasses = new HashMap<>();
					JSONObject jsonWordclasses = rcJson.optJSONObject("wordClasses");
					if(jsonWordclasses != null){
						Iterator<String> it = jsonWordclasses.keys();
						String wordClassName;
						JSONObject jsonConceptTemp;
						while(it.hasNext()) {
                            wordClassName = it.next();
                            jsonConceptTemp = jsonWordclasses.getJSONObject(wordClassName);
                            // Each word class needs an "entries" array; a missing one throws and
                            // the whole parse fails.
                            JSONArray jArray = jsonConceptTemp.getJSONArray("entries");

                            List<WordToAdd> mmVoiceWords = new ArrayList<>();
                            String words;
                            String actualWritten;
                            String actualSpoken;
                            double logProb;
                            JSONObject jObject;

                            for (int i = 0; i < jArray.length(); i++) {
                                jObject = jArray.getJSONObject(i);
                                words = jObject.optString("internalForm");
                                // A missing writtenForm stays null, and a missing spokenForm falls
                                // back to the written form, so both can end up null.
                                actualWritten = jObject.optString("writtenForm", null);
                                actualSpoken = jObject.optString("spokenForm", null);
                                if (actualSpoken == null) {
                                    actualSpoken = actualWritten;
                                }
                                // Float.MIN_VALUE marks a missing "lprob"; the word then gets no probability
                                logProb = jObject.optDouble("lprob", Float.MIN_VALUE);
                                // optDouble widens Float.MIN_VALUE to a double, and the comparison
                                // widens the constant the same way, so a missing key compares
                                // equal and becomes null; a present value such as -2.6 is narrowed
                                // to a float.
                                WordToAdd wta = new WordToAdd(words, actualWritten, actualSpoken, wordClassName, logProb == Float.MIN_VALUE ? null : (float) logProb);
                                // Membership uses WordToAdd's equals and hashCode, so a word
                                // counts as already added only if those consider it the same as a
                                // word from a wordClassesChanged event.
                                if (dynamicConceptWords.contains(wta)) {
                                    MMMobile.logMessage(String.format("MMAssistantImplementedRepository: Not adding immediate concept %s: already a dynamic concept", wta.getInternalForm()));
                                }
                                else {
                                    mmVoiceWords.add(wta);
                                }
                            }

                            // A word class whose entries were all filtered out is left out of the
                            // map instead of being sent empty.
                            if (!mmVoiceWords.isEmpty()) {
                                immediateWordClasses.put(wordClassName, mmVoiceWords);
                            }
                        }
                    }

                    // Empty collections are passed as null, so a response with no new grammars and
                    // no new words yields an object with both parts null.
                    onSuccess.onComplete(new MMImmediateConcepts(immediateWordClasses.isEmpty() ? null : immediateWordClasses, immediateGrammars.isEmpty() ? null : immediateGrammars));
				} catch (JSONException e) {
				    MMMobile.logMessage(String.format("MMAssistantImplementedRepository: Unable to parse JSON in getImmediateConcepts: %s\n%s", e.getMessage(), ThrowableUtils.getStackgraceAsString(e)));
                    if (onError != null) {
                        onError.onError(e.getMessage(), e, t.getResponseCode());
                    }
				}
			}
		}, new CallbackFunction<RestClientFailureResult>() {
			@Override
			public void call(RestClientFailureResult t) {
				// Locale.US keeps the %d response code in ASCII digits in the log line.
				MMMobile.logMessage(String.format(
				    Locale.US,
                            "MMAssistantImplementedRepository: getImmediateConcepts call failed (%d): %s\n%s",
                            t.getResponseCode(),
                            t.getDescription(),
                            ThrowableUtils.getStackgraceAsString(t.getException())
						));
                
                if (onError != null) {
                    onError.onError(t.getDescription(), t.getException(), t.getResponseCode());
                }
            }
        });
    }

    @Override
    public void speakText(String accessToken, final String textToSpeech, String correlationId, boolean ssml) {
        // Stopping first makes the listener see a stop event for the old utterance before the new
        // one starts; the old player is then released whether or not it was playing.
        this.stopSpeaking();
        if (this.ttsMediaPlayer != null) {
            this.ttsMediaPlayer.release();
        }
        this.ttsMediaPlayer = new MediaPlayer();

        // Speech content type needs API 21 (LOLLIPOP); the assistant usage is added only on API 26
        // (O) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes.Builder audioAttr = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SPEECH);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                audioAttr.setUsage(AudioAttributes.USAGE_ASSISTANT);
            }

            this.ttsMediaPlayer.setAudioAttributes(audioAttr.build());
        }

        // The base URL is used as is here, and the trailing slash is part of the endpoint path.
        final String endPoint = String.format("%s/api/textToSpeech/", this.baseUrl.toString());

        HashMap<String,String> headers = new HashMap<>();
        MMAssistantImplementedRepository.addAuthorizationHeader(headers, accessToken);

        // The text goes in a header, and the ssml flag decides which header: x-fa-ssml for markup,
        // x-fa-text for plain text.
        if (ssml) {
            headers.put("x-fa-ssml", textToSpeech);
        }
        else {
            headers.put("x-fa-text", textToSpeech);
        }

        if (correlationId != null && correlationId.trim().length() > 0) {
            headers.put("x-fa-correlationId", correlationId);
        }

        try {
            // With no network an MMException is thrown on purpose, so it goes through the same
            // catch block as setup failures and reaches ttsDidFail.
            if (MMMobile.checkNetwork()) {
                // The text to speak travels in request headers, so the header-taking setDataSource is called
                java.lang.reflect.Method m = this.ttsMediaPlayer.getClass().getMethod("setDataSource", String.class, Map.class);
                // The lookup finds the two-argument setDataSource through reflection, and
                // Method.invoke wraps any failure inside it in an exception that the catch below
                // handles.
                m.invoke(this.ttsMediaPlayer, endPoint, headers);

                // Playback starts only once asynchronous preparation completes, and
                // ttsDidStartSpeaking fires at that moment, not when speakText returns.
                this.ttsMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();

                        if (getEventListener() != null) {
                            getEventListener().ttsDidStartSpeaking(textToSpeech);
                        }
                    }
                });

                this.ttsMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        if (getEventListener() != null) {
                            getEventListener().ttsDidFail("Unable to play text. Error: " + what + "; extra info: " + extra, null);
                        }

                        // Returning false tells MediaPlayer the error was not handled, so it also
                        // calls the completion listener, which then reports ttsDidStopSpeaking and
                        // releases the player after ttsDidFail.
                        return false;
                    }
                });

                this.ttsMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (getEventListener() != null) {
                            getEventListener().ttsDidStopSpeaking();
                        }

                        // The player is released here but the field still refers to it; later
                        // isPlaying calls on it throw IllegalStateException, which stopSpeaking
                        // and isSpeaking catch.
                        mp.reset();
                        mp.release();
                    }
                });

                // Listeners are registered before prepareAsync so no preparation or error callback
                // can be missed.
                this.ttsMediaPlayer.prepareAsync();
            }
            else {
                throw new MMException("MMAssistant: No internet available");

            }
        } catch (Exception e) {
            if (this.getEventListener() != null) {
                this.getEventListener().ttsDidFail(e.getMessage(), e);
            }

            // On any setup failure the new player is reset and released right away, after the
            // listener has been told.
            this.ttsMediaPlayer.reset();
            this.ttsMediaPlayer.release();
        }
    }

    @Override
    public void stopSpeaking() {
        try {
            if (this.ttsMediaPlayer != null && this.ttsMediaPlayer.isPlaying()) {
                this.ttsMediaPlayer.stop();

                if (this.getEventListener() != null) {
                    this.getEventListener().ttsDidStopSpeaking();
                }

                this.ttsMediaPlayer.reset();
                this.ttsMediaPlayer.release();
            }
        } catch (IllegalStateException e) {
            MMMobile.logMessage("Was told to stop TTS but the media player was already released: " + e.getMessage());
        }
    }

    @Override
    public boolean isSpeaking() {
        boolean isSpeaking;

        try {
            isSpeaking = this.ttsMediaPlayer != null && this.ttsMediaPlayer.isPlaying();
        } catch (Exception e) {
            MMMobile.logMessage(String.format("MMAssistantImplementedRepository: Unable to determine isSpeaking state, returning false: %s\n%s", e.getMessage(), ThrowableUtils.getStackgraceAsString(e)));
            isSpeaking = false;
        }

        return isSpeaking;
    }

    @Override
    public void listenToServerEvents(final String accessToken, final String sessionId, final CompletionHandler<Void> onSuccess, final ErrorHandler onError) {
        HashMap<String,String> headers = new HashMap<>(3);
        MMAssistantImplementedRepository.addAuthorizationHeader(headers, accessToken);
        MMAssistantImplementedRepository.addStandardHeaders(headers);
        MMMobile.logMessage("MMAssistantImplementedRepository: listenToServerEvents");
        try {
            
            String baseUrlString = this.baseUrl.toString();
            // Ensures exactly one slash before "api", so a base ending in "/assistant" and one
            // ending in "/assistant/" both give ".../assistant/api/conversation/<id>/events".
            if(baseUrlString.charAt(baseUrlString.length()-1) != '/') {
                baseUrlString+="/";
            }

            URL eventUrl = new URL(String.format("%sapi/conversation/%s/events", baseUrlString, sessionId));
            // The stored reference is what closeSession later closes.
            eventSource = new MMEventSource(eventUrl, headers);

            eventSource.setEventSourceListener(new EventSource.EventSourceListener() {
                @Override
                public void onOpen() {
                    if (onSuccess != null) {
                        MMMobile.logMessage(String.format("MMAssistantImplementedRepository: Listing to server sent event success"));
                        
                        onSuccess.onComplete(null);
                    }
                }

                @Override
                public void onMessage(MessageEvent event) {
                    if (event != null && event.getEvent() != null) {
                        // Every named event is recorded as an "Assistant.<event name>" annotation
                        // on the last result id before any handling, including names no branch
                        // below matches.
                        MMInteractive.getInstance().addResultAnnotationLog(String.format("Assistant.%s", event.getEvent()), event.getData(), MMInteractive.getInstance().getLastResultId());
                        
                        if (MMAssistantImplementedRepository.SSEtextToIntentSubtaskCompleted.equals(event.getEvent())) {
                            processTextResults(event);
                        }

                        else if (MMAssistantImplementedRepository.SSEWordClassesChanged.equals(event.getEvent())) {
                            wordClassesChanged(event);
                        }

                        else if (MMAssistantImplementedRepository.SSEGrammarsChanged.equals(event.getEvent())) {
                            grammarsChanged(event);
                        }

                        else if (MMAssistantImplementedRepository.AssistantConversationClosed.equals(event.getEvent())) {
                            getEventListener().onConversationSessionClosed();
                        }
                    }
                }

                @Override
                public void onError() {
                    if (onError != null) {
                        // The stream's error callback carries no detail, so a fixed message and
                        // code -1 are reported.
                        onError.onError("MMAssistant: Unable to listen to server events", null, -1);
                    }
                }
            });

            eventSource.open();
        } catch (IOException e) {
            if (onError != null) {
                onError.onError("MMAssistant: Unable to listen to server events: " + e.getMessage(), e, -1);
            }
            try {
                eventSource.close();
            } catch (Exception f) {
                f.printStackTrace();
            }
        }
    }

	@Override
	public void emitEvent(String accessToken, String sessionId, String eventName, String correlationId, Date timestamp, final CompletionHandler<Void> onSuccess, final ErrorHandler onError) {
		String timestampStr = this.dateFormat.format(timestamp);

        HashMap<String,String> headers = new HashMap<>(3);
        MMAssistantImplementedRepository.addAuthorizationHeader(headers, accessToken);
        MMAssistantImplementedRepository.addStandardHeaders(headers);

        // As elsewhere, a blank correlation id is not sent as a header.
        if (correlationId != null && correlationId.trim().length() > 0) {
            headers.put("x-fa-correlationId", correlationId);
		}
		
		HashMap<String,Object> data = new HashMap<>();
		data.put("type", eventName);

		HashMap<String, Object> payload = new HashMap<>();
		// The timestamp sits next to type and payload at the top level, not inside the payload.
		data.put("timestamp", timestampStr);
		data.put("payload", payload);
		
		JsonObject obj = new JsonObject();
        System.out.println(obj);
        
		this.restClient.post(String.format("api/conversation/%s/events", sessionId), new JSONObject(data), headers, new CallbackFunction<RestClientSuccessfulResult>() {
            
            @Override
            public void call(RestClientSuccessfulResult t) {
            	if (onSuccess != null) {
					onSuccess.onComplete(null);
				}
            }
        }, new CallbackFunction<RestClientFailureResult>() {
            @Override
            public void call(RestClientFailureResult t) {
				if (onError != null) {
					onError.onError(t.getDescription(), t.getException(), t.getResponseCode());
				}
            }
        });
	}
	
	@Override
	public void closeSession(String accessToken, String sessionId, final CompletionHandler<Void> onSuccess, final ErrorHandler onError) {
        HashMap<String, String> headers = new HashMap<>(1);
        MMAssistantImplementedRepository.addAuthorizationHeader(headers, accessToken);

        MMMobile.logMessage("MMAssistant: Close conversation initiated");
        this.restClient.delete(String.format("api/conversation/%s", sessionId), headers, new CallbackFunction<RestClientSuccessfulResult>() {

            @Override
            public void call(RestClientSuccessfulResult t) {
                // Closing the stream after the delete stops further events for the ended session;
                // a failure to close is logged and does not stop the cleanup below.
                if (eventSource != null) {
                    try {
                        eventSource.close();
                    }
                    catch(Exception e) {
                        MMMobile.logMessage(String.format("MMAssistant: Unable to close event source after closing session: %s\n%s", e.getMessage(), ThrowableUtils.getStackgraceAsString(e)));
                    }
                }

                // The caches are cleared only on success, so after a failed delete the old dynamic
                // concepts still filter immediate concepts.
                dynamicConceptWords.clear();
                dynamicConceptGrammars.clear();

                if (onSuccess != null) {
                    MMMobile.logMessage("MMAssistant: Close session success");
                    
                    onSuccess.onComplete(null);
                }
            }
        }, new CallbackFunction<RestClientFailureResult>() {
            @Override
            public void call(RestClientFailureResult t) {
                if (onError != null) {
                    // As in startSession, the raw response body is passed as the error
                    // description.
                    onError.onError(t.getRawResponse(), t.getException(), t.getResponseCode());
				}
            }
        });

	}

	/**
	 * Hands the event's "payload" object to onNewTextResults as re-serialized JSON; data that is
	 * not JSON or has no payload object only prints a stack trace, and the listener is not called.
	 */
	private void processTextResults(MessageEvent event) {
        String data = event.getData();

        try {
            // getJSONObject throws unless "payload" is an object, and an object always serializes
            // to at least "{}", so the check below does not reject a present payload.
            String valueStr = (new JSONObject(data)).getJSONObject("payload").toString();
            if (StringUtils.isNullOrEmpty(valueStr)) {
                return;
            }

            if(this.getEventListener() != null) {
                this.getEventListener().onNewTextResults(valueStr);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns a wordClassesChanged event into a diff of word classes to add and to remove, and keeps
     * dynamicConceptWords in step so getImmediateConcepts can skip these words.
     */
    private void wordClassesChanged(MessageEvent event) {
        String data = event.getData();

        Map<String, List<WordToAdd>> newWordsMap = new HashMap<>();
        HashSet<String> wordClassesToRemove = new HashSet<>();

        try {
            JSONObject results = new JSONObject(data);

            JSONObject payload = results.optJSONObject("payload");

            // An event with no payload or no wordClasses object is dropped without notifying the
            // listener.
            if(payload == null) {
                return;
            }

            JSONObject wordClasses = payload.optJSONObject("wordClasses");

            if(wordClasses == null) {
                return;
            }

            Iterator<String> iter = wordClasses.keys();

            while (iter.hasNext()) {
                String wordClassName = iter.next();
                JSONObject wordClass = wordClasses.optJSONObject(wordClassName);

                // A word class value that is not a JSON object is skipped, counting as neither an
                // addition nor a removal.
                if (wordClass == null) {
                    continue;
                }

                // A word class without entries has been removed from the session
                JSONArray wordClassEntries = wordClass.optJSONArray("entries");
                if (wordClassEntries == null || wordClassEntries.length() == 0) {
                    wordClassesToRemove.add(wordClassName);

                    // Matching words are collected first and removed afterwards, since removing
                    // from dynamicConceptWords while iterating over it would throw
                    // ConcurrentModificationException.
                    HashSet<WordToAdd> dynamicConceptsToRemove = new HashSet<>();
                    for (WordToAdd wordToAdd : dynamicConceptWords) {
                        if (wordClassName.equals(wordToAdd.getWordClass())) {
                            dynamicConceptsToRemove.add(wordToAdd);
                        }
                    }

                    if (!dynamicConceptsToRemove.isEmpty()) {
                        MMMobile.logMessage("Some words no longer in dynamicConceptWords");
                        dynamicConceptWords.removeAll(dynamicConceptsToRemove);
                    }

                    continue;
                }

                // Sized to the entry count, since every entry produces one word.
                List<WordToAdd> wordsToAdd = new ArrayList<>(wordClassEntries.length());
                for (int i = 0; i < wordClassEntries.length(); ++i) {
                    JSONObject wordClassEntry = wordClassEntries.getJSONObject(i);

                    if(wordClassEntry == null) {
                        continue;
                    }

                    String internalForm = wordClassEntry.optString("internalForm");
                    String writtenForm = wordClassEntry.optString("writtenForm");
                    // A missing spokenForm falls back to the written form, the same rule
                    // getImmediateConcepts applies.
                    String spokenForm = wordClassEntry.optString("spokenForm", null);
                    if (spokenForm == null) {
                        spokenForm = writtenForm;
                    }
                    // Unlike getImmediateConcepts, a missing lprob does not become null here: it
                    // defaults to -2.6.
                    float lProb = (float) wordClassEntry.optDouble("lprob", -2.6);
                    WordToAdd wordToAdd = new WordToAdd(internalForm, writtenForm, spokenForm, wordClassName, lProb);
                    // Each word goes into the shared cache as well as into this event's diff, so a
                    // later immediate-concept response skips it.
                    dynamicConceptWords.add(wordToAdd);
                    wordsToAdd.add(wordToAdd);
                }

                // One event can carry several classes, e.g. {A:[x], B:[]} gives a diff that adds x
                // under A and removes B.
                newWordsMap.put(wordClassName, wordsToAdd);
            }

            // The listener receives a single diff covering every class in the event; parsing and
            // cache updates still happen when no listener is set.
            if (this.getEventListener() != null) {
                final WordClassesDiff diff = new WordClassesDiff(newWordsMap, wordClassesToRemove);
                this.getEventListener().onWordClassesChangedForSession(diff);
            }
        } catch (JSONException e) {
            MMMobile.logMessage("Unable to parse word classes dynamic concept event: " + e.getMessage());
        }
    }

    /**
     * Turns a grammarsChanged event into a diff of grammars to add and to remove, and updates
     * dynamicConceptGrammars to match.
     */
    private void grammarsChanged(MessageEvent event) {
        String data = event.getData();

        try {
            JSONObject results = new JSONObject(data);

            JSONObject payload = results.optJSONObject("payload");
            // As with word classes, an event with no payload or no grammars object is dropped
            // without notifying the listener.
            if(payload == null) {
                return;
            }

            JSONObject grammars = payload.optJSONObject("grammars");
            if(grammars == null) {
                return;
            }

            Iterator<String> iter = grammars.keys();

            HashMap<String, String> grammarsToAdd = new HashMap<>();
            HashSet<String> grammarsToRemove = new HashSet<>();

            while (iter.hasNext()) {

                String key = iter.next();
                // A null grammar removes it from the session
                String grammar = grammars.isNull(key) ? null : grammars.optString(key);

                if (grammar == null) {
                    grammarsToRemove.add(key);
                    this.dynamicConceptGrammars.remove(key);
                }
                else {
                    grammarsToAdd.put(key, grammar);
                    // Names only are cached, since getImmediateConcepts compares grammar names and
                    // not grammar text.
                    dynamicConceptGrammars.add(key);
                }
            }

            if (this.getEventListener() != null) {
                // Like the word class diff, this one is built only when a listener is set, but the
                // cache has already been updated either way.
                final GrammarsDiff diff = new GrammarsDiff(grammarsToAdd, grammarsToRemove);
                this.getEventListener().onGrammarsChangedForSession(diff);
            }
            
        } catch (JSONException e) {
            MMMobile.logMessage("Unable to parse grammars dynamic concept event: " + e.getMessage());
        }
    }

}
