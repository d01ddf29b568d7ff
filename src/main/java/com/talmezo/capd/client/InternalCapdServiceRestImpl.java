/*
 * Turns session, reasoning-context, application-state and alert requests into REST calls through
 * session, narrative and analytics clients that share one RestClient, and wraps transport failures
 * into InternalCapdErrorDetails. Session starts and state submissions run through one-second
 * window throttlers, and alert polls through a 500 millisecond debouncer. Shared fields tie the
 * calls together: submitId numbers each state actually sent, mostRecentRequestId records the
 * newest response whose alerts were accepted, and the parameters of the last started session feed
 * later state requests. The expected order is start session, submit state, poll alerts, end
 * session, and ending resets the counters and helpers.
 */
package com.talmezo.capd.client;

import com.talmezo.utils.CallbackFunction;
import com.talmezo.utils.rest.RestClient;
import com.talmezo.utils.rest.RestClientFailureResult;
import com.talmezo.utils.rest.RestClientSuccessfulResult;
import com.talmezo.utils.specialevents.Debouncer;
import com.talmezo.utils.specialevents.WindowThrottler;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of {@link InternalCapdService} that uses the REST API in order to provide its service.
 */
class InternalCapdServiceRestImpl implements InternalCapdService {

    private static final Logger logger = Logger.getLogger("InternalCapdServiceRestImpl");

    private final CapdUsername username;
    private final InternalCapdAnalyticsService analyticsService;
    private final RestClientSession sessionClient;
    private final RestClientNarrative narrativeClient;

    /**
     * Replaced with a new instance after each successful session start and at endSession, so alert
     * diffs never carry over between sessions.
     */
    private InternalCapdListManager alertListManager;
    /**
     * Last accepted alert list; null until a response is accepted and again after endSession.
     * Polls that accept nothing pass this value on unchanged.
     */
    private List<CapdAlert> mostRecentAlerts;
    /**
     * Id of the newest response whose alerts were accepted; responses at or below it are treated
     * as stale. Starts at 0 and only grows within a session.
     */
    private int mostRecentRequestId;
    private String mostRecentConversationId;
    /**
     * Raw, not normalized, parameters from the last successful start or context submit; each
     * application state request is built from them.
     */
    private Map<String, String> mostRecentSessionParameters;

    /**
     * Incremented just before each start request is sent, so the first start after construction or
     * endSession sends 1.
     */
    private int sessionNumber;
    /**
     * Incremented only for states that are actually sent; it is the id sent with that state and
     * the upper bound for accepted alert ids.
     */
    private int submitId;

    /**
     * The work of startSession and submitApplicationState is handed to these throttlers, and alert
     * polls to the debouncer, rather than run directly; endSession clears all three.
     */
    private final WindowThrottler startSessionDebouncer;
    private final WindowThrottler submitNarrativeThrottler;
    private final Debouncer getMostRecentAlertsDebouncer;
    /**
     * Decides whether new sections differ enough to send; replaced on session start, context
     * submit and end, so the next state after those starts a fresh comparison.
     */
    private InternalCapdBackendValidator submitApplicationStateValidator;

    InternalCapdServiceRestImpl(String ipAddress, final CapdUsername username, final String providerId, int port, ExecutorService executor) {
        this.username = username;
        RestClient restClient = new RestClient(ipAddress, port, executor);
        this.analyticsService = new RestClientAnalytics(restClient, username, providerId);
        this.sessionClient = new RestClientSession(restClient, username.toString(), providerId);
        this.narrativeClient = new RestClientNarrative(restClient, username.toString(), providerId);
        alertListManager = new InternalCapdListManager();
        mostRecentAlerts = null;

        this.startSessionDebouncer = new WindowThrottler(1, TimeUnit.SECONDS);
        this.submitNarrativeThrottler = new WindowThrottler(1, TimeUnit.SECONDS);
        this.getMostRecentAlertsDebouncer = new Debouncer(500, TimeUnit.MILLISECONDS);

        this.submitApplicationStateValidator = new InternalCapdBackendValidator();
    }

    /**
     * Adapts the caller's failure callback by copying the description, raw response, response code
     * and exception into error details. With a null callback it returns one that only logs a
     * warning, so failures are dropped instead of raising a NullPointerException.
     */
    private static CallbackFunction<RestClientFailureResult> callErrorCallback(final CallbackFunction<InternalCapdErrorDetails> errorDetails) {
        if (errorDetails == null) {
            return new CallbackFunction<RestClientFailureResult>() {
                @Override
                public void call(RestClientFailureResult result) {
                    logger.warning("error callback is null, so may not be able to read errors");
                }
            };
        }

        return new CallbackFunction<RestClientFailureResult>() {
            @Override
            public void call(RestClientFailureResult result) {
                errorDetails.call(new InternalCapdErrorDetails(
                        result.getDescription(),
                        result.getRawResponse(),
                        result.getResponseCode(),
                        result.getException()
                ));
            }
        };
    }

    /**
     * Inside the throttler it normalizes the parameters, adds fixed entries and sends the request.
     * On success it resets alert and validator state, records the conversation id and raw
     * parameters, passes ids and hosting details to analytics, then hands the session id to
     * success, which must not be null.
     */
    @Override
    public void startSession(final String conversationId, final Map<String, String> sessionParameters, final CallbackFunction<String> success, final CallbackFunction<InternalCapdErrorDetails> failure) {
        startSessionDebouncer.call(new CallbackFunction<Void>() {
            @Override
            public void call(Void nothing) {
                final CallbackFunction<RestClientSessionResult> responseCallback = new CallbackFunction<RestClientSessionResult>() {
                    @Override
                    public void call(RestClientSessionResult result) {
                        // A fresh manager so alerts from the previous session play no part in the
                        // next diff.
                        alertListManager = new InternalCapdListManager();
                        mostRecentConversationId = conversationId;
                        analyticsService.setCurrentConversationId(conversationId);
                        String sessionId = result.getResponse().getSessionId();
                        analyticsService.setCurrentSessionId(sessionId);
                        submitApplicationStateValidator = new InternalCapdBackendValidator();
                        mostRecentSessionParameters = sessionParameters;
                        {//====== Internal analytics ======//
                            // Missing keys yield null, and those nulls are passed to analytics as
                            // they are.
                            String applicationName = sessionParameters.get("mmCapdApplicationName");
                            String applicationVersion = sessionParameters.get("mmCapdApplicationVersion");
                            String patientMrn = sessionParameters.get("mmCapdPatientId");
                            String patientEncounterId = sessionParameters.get("mmCapdEncounterId");
                            analyticsService.setHostingApplicationName(applicationName);
                            analyticsService.setHostingApplicationVersion(applicationVersion);
                            analyticsService.setPatientMrn(patientMrn);
                            analyticsService.setPatientEncounterId(patientEncounterId);
                        }
                        success.call(sessionId);
                    }
                };

                // Counted when the throttled work runs, not when startSession is called.
                sessionNumber++;
                // Keys found in CapdSessionContextMap are renamed to their mapped key, other keys
                // listed in AllKeys are dropped, and any other key is copied unchanged;
                // sessionParameters must not be null because size() is read here.
                final Map<String, String> normalizedSessionParameters = new HashMap<String, String>(sessionParameters.size());
                {
                    for (Map.Entry<String, String> rawParam : sessionParameters.entrySet()) {
                        if (CapdReasoningContextKeys.CapdSessionContextMap.containsKey(rawParam.getKey())) {
                            normalizedSessionParameters.put(CapdReasoningContextKeys.CapdSessionContextMap.get(rawParam.getKey()), rawParam.getValue());
                        } else if (!CapdReasoningContextKeys.AllKeys.contains(rawParam.getKey())) {
                            normalizedSessionParameters.put(rawParam.getKey(), rawParam.getValue());
                        }
                    }
                }

                // The patient id is also sent under this extra key, in addition to any entry
                // produced by the mapping above.
                if (sessionParameters.containsKey("mmCapdPatientId")) {
                    normalizedSessionParameters.put("com.talmezo.nlp.mm", sessionParameters.get("mmCapdPatientId"));
                }

                // These puts follow the loop, so they overwrite any caller value that normalized
                // to the same key.
                normalizedSessionParameters.put("scope", "local");
                normalizedSessionParameters.put("hulk.binding", "path");
                normalizedSessionParameters.put("nlp.inputType", "text");
                normalizedSessionParameters.put("nlp.appSchema", "GenericSections");
                normalizedSessionParameters.put("nlp.pipeline", "74477-1");

                sessionClient.startSession(conversationId, sessionNumber, normalizedSessionParameters, responseCallback, callErrorCallback(failure));
            }
        });
    }

    /**
     * Ignores sessionId and restarts the session with the last conversation id and the new
     * context; mostRecentConversationId is null if no session was started before. On success the
     * caller gets a copy of the context instead of the new session id.
     */
    @Override
    public void submitReasoningContext(final String sessionId, final Map<String, String> context, final CallbackFunction<Map<String, String>> success, CallbackFunction<InternalCapdErrorDetails> failure) {
        final CallbackFunction<String> responseCallback = new CallbackFunction<String>() {
            @Override
            public void call(String s) {
                // Runs as the success callback of startSession, after its own callback has already
                // set these fields and analytics values from the same map; they are set again
                // here.
                mostRecentSessionParameters = context;
                // Copied with the HashMap constructor so later changes the caller makes to the
                // returned map do not touch context.
                final HashMap<String, String> mostRecentContext = new HashMap<String, String>(context);
                logger.finer("Resetting validator");
                submitApplicationStateValidator = new InternalCapdBackendValidator();
                {//====== Internal analytics ======//
                    Map<String, String> sessionParameters = context;
                    if (sessionParameters != null) {
                        String applicationName = sessionParameters.get("mmCapdApplicationName");
                        String applicationVersion = sessionParameters.get("mmCapdApplicationVersion");
                        String patientMrn = sessionParameters.get("mmCapdPatientId");
                        String patientEncounterId = sessionParameters.get("mmCapdEncounterId");
                        analyticsService.setHostingApplicationName(applicationName);
                        analyticsService.setHostingApplicationVersion(applicationVersion);
                        analyticsService.setPatientMrn(patientMrn);
                        analyticsService.setPatientEncounterId(patientEncounterId);
                    }
                }
                success.call(mostRecentContext);
            }
        };

        startSession(mostRecentConversationId, context, responseCallback, failure);
    }

    /**
     * Inside the throttler the validator compares the sections with earlier ones; if they changed
     * enough, submitId is incremented and the state is posted. Otherwise nothing is sent and
     * neither callback is called.
     */
    @Override
    public void submitApplicationState(final String sessionId, final List<CapdSection> sections,
                                   final CallbackFunction<Void> success, final CallbackFunction<InternalCapdErrorDetails> failure) {
        getMostRecentAlertsDebouncer.clear();

        submitNarrativeThrottler.call(new CallbackFunction<Void>() {
            @Override
            public void call(Void nothing) {
                if (submitApplicationStateValidator.shouldSubmitSections(sections)) {
                    // Incremented before the request so the id sent and the id later used to poll
                    // alerts are the same value.
                    submitId++;
                    final CallbackFunction<Void> responseCallBack = new CallbackFunction<Void>() {
                        @Override
                        public void call(Void voidValue) {
                            {
                                // Text of each non-null section followed by a newline: sections
                                // "A", null, "B" give "A\nB\n".
                                StringBuilder sb = new StringBuilder();
                                for (CapdSection section : sections) {
                                    if (section != null) {
                                        sb.append(section.getText());
                                        sb.append("\n");
                                    }
                                }
                                analyticsService.setCurrentNarrative(sb.toString());
                                analyticsService.setCurrentRequestId(submitId);
                            }
                            success.call(voidValue);
                        }
                    };


                    // Built from the raw parameters of the last start or context submit, which are
                    // null if neither has succeeded.
                    Map<String, Object> mapObject = InternalCapdApiRequestCreator.createGenericSectionsApplicationStateRequest(sections, username, mostRecentSessionParameters);
                    narrativeClient.submitApplicationState(sessionId, submitId, mapObject, responseCallBack, callErrorCallback(failure));
                } else {
                    logger.fine("Not submitting state because sections didn't change enough from previous sections.");
                }
            }
        });
    }

    /**
     * After the debounce it fetches the newest processed alert for the current submitId and reads
     * requestId from the answer. New alerts are accepted only when that id lies above
     * mostRecentRequestId and at or below submitId; otherwise success receives the previous list.
     */
    @Override
    public void getMostRecentAlerts(final String sessionId, final CallbackFunction<List<CapdAlert>> success, final CallbackFunction<InternalCapdErrorDetails> failure) {
        getMostRecentAlertsDebouncer.call(new CallbackFunction<Void>() {
            @Override
            public void call(Void nothing) {
                final CallbackFunction<RestClientSuccessfulResult> getMostRecentAlertsCallback =new CallbackFunction<RestClientSuccessfulResult>() {
                    @Override
                    public void call(RestClientSuccessfulResult restClientSuccessfulResult) {
                        // Issue time is taken when the response arrives and stamped onto the
                        // created alerts.
                        final Date issuedDate = new Date();
                        final String json = restClientSuccessfulResult.getRawResponse();
                        try {
                            final JSONObject mostRecentAlertsResponse = new JSONObject(json);
                            final Object responseIdObj = mostRecentAlertsResponse.opt("requestId");
                            logger.fine(String.format("response ID: %s, previous responseId: %d; session ID: %s",
                                    responseIdObj == null ? "null" : responseIdObj.toString(),
                                    mostRecentRequestId, sessionId));

                            // A missing requestId or the string "0" means nothing has been
                            // processed yet: success gets null and no state changes. A numeric 0
                            // does not equal the string; it reaches getInt and fails the range
                            // check, because mostRecentRequestId is never negative.
                            if (responseIdObj == null || "0".equals(responseIdObj)){
                                success.call(null);
                                return;
                            }

                            int responseId = mostRecentAlertsResponse.getInt("requestId");
                            // With submitId 5 and mostRecentRequestId 3, ids 4 and 5 are accepted,
                            // while 3 or below and 6 or above keep the previous list.
                            if (responseId <= submitId && responseId > mostRecentRequestId) {
                                List<CapdAlert> mostRecentAlertList = CapdAlert.createAlerts(json, sessionId, issuedDate, analyticsService);
                                if(mostRecentAlertList != null) {
                                    // The manager merges the new alerts into its list and returns
                                    // both the merged alerts and the analytics entries for what
                                    // changed.
                                    InternalCapdListManagerResult result = alertListManager.updateAlertListAndCreateAnalyticsDiff(mostRecentAlertList);
                                    mostRecentAlerts = result.getAlerts();
                                    // Recorded only after the list is accepted, so a null list
                                    // leaves the id free for a later retry.
                                    mostRecentRequestId = responseId;

                                    final List<Map<String, Object>> objectsToPostToTos = result.getAnalyticAlerts();
                                    // Analytics are posted only when there is a diff; errors from
                                    // that post also reach failure, so failure can be called after
                                    // success has already been called.
                                    if (!objectsToPostToTos.isEmpty()) {
                                        final CallbackFunction<Void> topInfoNotificationChange = new CallbackFunction<Void>() {
                                            @Override
                                            public void call(Void arg) {
                                                logger.fine("analytics posted");
                                            }
                                        };

                                        analyticsService.storeUsageData(objectsToPostToTos, topInfoNotificationChange, callErrorCallback(failure));
                                    } else {
                                        logger.fine("Not posting analytics objects to backend because there is noting to post");
                                    }
                                }
                                else{
                                    // When alert creation yields null, neither callback is called.
                                    logger.severe("results were somehow unexpectedly null. Please contact Examplesoft for assistance.");
                                    return;
                                }

                            }

                            // Reached for accepted and out-of-range responses alike; out-of-range
                            // ones receive the earlier list, which may be null.
                            success.call(mostRecentAlerts);
                        } catch (JSONException e) {
                            // An answer without a readable requestId is reported as a failure.
                            callErrorCallback(failure).call(new RestClientFailureResult(e.getMessage(), json, restClientSuccessfulResult.getResponseCode(), e));
                        }
                    }
                };
                // submitId is read when the debounced work runs, not when getMostRecentAlerts is
                // called.
                narrativeClient.getMostRecentProcessedAlert(sessionId, submitId, getMostRecentAlertsCallback, callErrorCallback(failure));
            }
        });
    }

    /**
     * Clears the throttlers and resets the validator, sends the end request, then resets alert
     * state and counters right away without waiting for the response.
     */
    @Override
    public void endSession(String sessionId, CallbackFunction<Void> success, CallbackFunction<InternalCapdErrorDetails> failure) {
        this.getMostRecentAlertsDebouncer.clear();
        this.startSessionDebouncer.clear();
        this.submitNarrativeThrottler.clear();
        this.submitApplicationStateValidator = new InternalCapdBackendValidator();
        this.sessionClient.endSession(sessionId, success, callErrorCallback(failure));

        //Reset analytics
        alertListManager = new InternalCapdListManager();
        mostRecentAlerts = null;
        // Zeroed so the next session's state ids start again at 1 and pass the range check in
        // getMostRecentAlerts.
        mostRecentRequestId = 0;
        submitId = 0;
        sessionNumber = 0;
    }
}
