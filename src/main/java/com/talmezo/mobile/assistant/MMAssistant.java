/*
 * Coordinates one assistant conversation with a backend through a repository object. It handles
 * authentication tokens, starting and closing sessions, sending utterances and events, text to
 * speech, and caching grammar and word changes that it can push into MMInteractive. Most server
 * calls go through callWithAuthentication, which reuses the cached token or requests one and then
 * runs a callback built by a create…Callback method. The error handler built for that callback
 * retries once after clearing the token on a 401 or an AuthenticationRequiredException. Results
 * are posted through the handler to the caller's callbacks and to the delegates. The URL must be
 * set first, because no repository exists until then, and a session must be started before speech
 * or events are sent; a start requested while a close is still in flight is held back until the
 * close ends.
 */
package com.talmezo.mobile.assistant;

import android.app.AuthenticationRequiredException;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.os.LocaleListCompat;

import com.talmezo.mobile.MMAuthor;
import com.talmezo.mobile.MMException;
import com.talmezo.mobile.MMInteractive;
import com.talmezo.mobile.MMMobile;
import com.talmezo.mobile.MMReachability;
import com.talmezo.mobile.MMServerConnection;
import com.talmezo.mobile.MMWakeWordResult;
import com.talmezo.mobile.assistant.internal.GrammarsDiff;
import com.talmezo.mobile.assistant.internal.WordClassesDiff;
import com.talmezo.mobile.assistant.internal.WordToAdd;
import com.talmezo.utils.StringUtils;
import com.talmezo.utils.ThrowableUtils;

import java.io.FileNotFoundException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MMAssistant implements MMAssistantRepository.MMAssistantRepositoryEvents, LifecycleObserver {

    /**
     * Stored without a trailing slash. A non-null value is the only condition
     * createRepositoryIfPossible needs to build a repository.
     */
    private URL assistantUrl;
    /**
     * Public, so it can be written directly. Only setNlpVersionTag forwards the value to a live
     * repository; createRepositoryIfPossible copies the current value into each new repository.
     */
    public String nlpVersionTag;
    private MMAuthor author;
    /**
     * Null or empty means there is no conversation. sendSpeechResult and closeSession refuse to
     * run in that state, and the error handler only reports sessionExpired while it holds a value.
     */
    private String sessionId;
    /**
     * Null until setAssistantUrl has run, and null again after reset(). Every setter that forwards
     * a value checks it for null before doing so.
     */
    private MMAssistantRepository repository;
    /**
     * Grammar cache keyed by name, which removeDynamicConcepts also uses as the MMInteractive
     * grammar name. It is replaced by getImmediateConcepts, updated by
     * onGrammarsChangedForSession, and cleared when a session starts or closes.
     */
    private HashMap<String, String> grammarsInSession;
    /**
     * Word cache keyed by word class. Each value is the full list of words for that class, which
     * addDynamicConcepts and removeDynamicConcepts walk.
     */
    private HashMap<String, Iterable<WordToAdd>> wordsInSession;
    private MMServerConnection serverConnection;
    /**
     * Cached bearer token. When it is null or empty, callWithAuthentication requests a new one.
     * The retry path in createErrorHandler sets it to null before fetching again.
     */
    private String authenticationToken;
    /**
     * Can be replaced as a whole through the setter. The same map object is then handed to the
     * repository.
     */
    private Map<String, Object> nlpRequestParameters;
    /**
     * Final, and exposed only through its getter, so callers fill it in place.
     * createRepositoryIfPossible hands the current map to each new repository.
     */
    private final Map<String, String> nlpSessionParameters;
    private String dialogManager;
    /**
     * Every callback and delegate notice built in this class is posted through this handler. The
     * private constructor binds it to the main looper.
     */
    private final Handler handler;
    /**
     * Kept locally so startSessionWithNewKey can add the error count and apply the key again.
     */
    private JSONObject conversationKey;

    /**
     * Singleton slot used by getInstance and cleared by reset.
     */
    private static MMAssistant self = null;
    /**
     * Listener set by the application. Every event below is offered to it, guarded by a null
     * check.
     */
    private MMAssistantDelegate delegate;
    /**
     * Second listener. It receives only processingUtterance and the text-to-speech callbacks,
     * alongside the main delegate.
     */
    private MMAssistantDelegate assistantCaptureDelegate;

    /**
     * Guards the capture started and stopped events so each one is emitted at most once per start
     * and stop pair.
     */
    private boolean isAssistantCaptureStarted;
    private MMReachability mReachability;
    /**
     * True from closeSession until the close succeeds, fails or times out. While it is set,
     * startSession defers instead of running.
     */
    private boolean hasCloseConversationInitiated;
    /**
     * Set when startSession is deferred. Whichever close outcome comes first clears it and runs
     * startSessionCompletion.
     */
    private boolean hasPendingStartSession;

    /**
     * The capture session currently in use. startAssistantCapture resets and replaces it on each
     * call.
     */
    private MMAssistantCaptureSession assistantCaptureSession;


    private final MMInteractiveAdapter interactiveAdapter;

    /**
     * Deferred start built by startSessionTobeExecutedLater. Only one is kept, so a second
     * deferred startSession replaces the first. Its argument is true to start with a new
     * conversation key and false to reuse the old one.
     */
    private CompletionHandler<Boolean> startSessionCompletion;
    /**
     * startSessionWithNewKey writes this value plus one into the conversation key. With the
     * starting value 0, that is the string "1".
     */
    private int closeConversationErrorCount;

    /**
     * Creates the instance lazily on first use, with a main-looper handler. After reset(), the
     * next call builds a fresh instance that has no URL, connection or repository.
     */
    public static MMAssistant getInstance() {
        if (self == null) {
            self = new MMAssistant();
        }

        return self;
    }


    /**
     * The adapter is the default MMInteractive adapter. URL, connection and author are left to
     * their setters, so no repository exists until setAssistantUrl is called.
     */
    private MMAssistant() {
        handler = new Handler(Looper.getMainLooper());
        grammarsInSession = new HashMap<>();
        wordsInSession = new HashMap<>();
        nlpRequestParameters = new HashMap<>();
        nlpSessionParameters = new HashMap<>();
        setNeedsResetContext(false);
        isAssistantCaptureStarted = false;
        setFhirToken("");
        setPatientId("");
        setDialogManager("");
        setNlpVersionTag("");
        assistantCaptureSession = null;
        interactiveAdapter = new MMInteractiveDefaultAdapter();
        closeConversationErrorCount = 0;
    }


    /**
     * Package-private constructor that takes the repository, adapter and handler from outside. The
     * repository is assigned and this object is registered as its event listener before the
     * defaults below are applied, so the reset-context, FHIR token, patient id, dialog manager and
     * version tag defaults reach that repository.
     */
    MMAssistant(
            MMAssistantRepository repository,
            MMInteractiveAdapter interactiveAdapter,
            Handler handler
    ) {
        this.repository = repository;
        this.repository.setEventListener(this);
        this.handler = handler;
        grammarsInSession = new HashMap<>();
        wordsInSession = new HashMap<>();
        nlpRequestParameters = new HashMap<>();
        nlpSessionParameters = new HashMap<>();
        isAssistantCaptureStarted = false;
        setNeedsResetContext(false);
        setFhirToken("");
        setPatientId("");
        setDialogManager("");
        setNlpVersionTag("");
        assistantCaptureSession = null;
        this.interactiveAdapter = interactiveAdapter;
    }

    /**
     * Drops the singleton and its repository. Any reference still held to the old instance keeps
     * working, but with a null repository, so its repository-dependent calls stop early.
     */
    public static void reset() {
        if (self != null) {
            self.repository = null;
            self = null;
        }
    }

    /**
     * Logs a message on every call while no delegate is set. Callers still get null and must check
     * it.
     */
    public MMAssistantDelegate getDelegate() {
        if (this.delegate == null) {
            MMMobile.logMessage("MMAssistant: MMAssistantDelegate is null " +
                    "which means we are " +
                    "unlikely to listen to events from MMAssistant");
        }
        return this.delegate;
    }

    /**
     * Used by the callbacks below for processingUtterance and the text-to-speech events, next to
     * the main delegate.
     */
    MMAssistantDelegate getAssistantCaptureDelegate() {
        return assistantCaptureDelegate;
    }

    void setAssistantCaptureDelegate(MMAssistantDelegate assistantCaptureDelegate) {
        this.assistantCaptureDelegate = assistantCaptureDelegate;
    }


    /**
     * Builds a new repository once the URL is set, even while the connection is still null. Each
     * call replaces the previous repository and its session-related settings. Values set only on
     * the repository, such as conversation key, context, patient id and FHIR token, are not copied
     * over, so they must be set again after a new repository is built.
     */
    private void createRepositoryIfPossible() {
        // The URL is logged even when it is null, in which case the method returns without
        // building anything.
        MMMobile.logMessage(String.format("MMAssistant: assistantUrl %s", this.assistantUrl));
        if (this.assistantUrl == null) {
            return;
        }

        // The connection and author are passed as they are now, and either may still be null.
        // Setting one of them later builds a new repository.
        MMAssistantImplementedRepository implementedRepository = new MMAssistantImplementedRepository(
                this.serverConnection,
                this.author,
                this.assistantUrl
        );
        // Assigned before the settings are copied, so the setters' null checks see the new
        // repository from here on.
        this.repository = implementedRepository;
        implementedRepository.setEventListener(this);
        // Copies the values this class keeps locally. Values that are only forwarded, such as
        // context and patient id, are not available here to copy.
        implementedRepository.setNlpVersionTag(this.nlpVersionTag);
        implementedRepository.setDialogManager(this.dialogManager);
        implementedRepository.setNlpRequestParameters(this.getNlpRequestParameters());
        implementedRepository.setNlpSessionParameters(this.getNlpSessionParameters());
    }

    public MMAuthor getAuthor() {
        return author;
    }

    public void setAuthor(MMAuthor author) {
        // Exceptions from building the repository are logged and swallowed. The author stays
        // assigned even if the build fails.
        try {
            this.author = author;
            // the repository takes the author when it is built
            createRepositoryIfPossible();
        }
        catch (Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }

    public String getDialogManager() {
        return dialogManager;
    }

    public void setDialogManager(String dialogManager) {
        try {
            // Stored first so a repository built later picks it up. The call returns after that if
            // no repository exists yet.
            this.dialogManager = dialogManager;

            if (this.repository == null) {
                return;
            }

            MMMobile.logMessage(
                    String.format("MMAssistant: dialogManager set to %s", dialogManager)
            );
            this.repository.setDialogManager(dialogManager);
        }
        catch (Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }

    public MMServerConnection getServerConnection() {
        return serverConnection;
    }

    public void setServerConnection(MMServerConnection serverConnection) {
        // Setting the connection rebuilds the repository once a URL exists. Calling this after a
        // session has started replaces the repository that holds that session's settings.
        this.serverConnection = serverConnection;
        createRepositoryIfPossible();
    }

    public void setDelegate(MMAssistantDelegate assistantDelegate) {
        this.delegate = assistantDelegate;
    }

    public URL getAssistantUrl() {
        return assistantUrl;
    }

    public void setAssistantUrl(URL assistantUrl) {
        // Only one trailing slash is removed. A URL ending in "/assistant/" becomes one ending in
        // "/assistant", and one ending in "//" keeps a single slash. The argument must not be
        // null, because toString is called on it.
        if (assistantUrl.toString().endsWith("/")) {
            try {
                assistantUrl = new URL(
                        assistantUrl.toString().substring(0, assistantUrl.toString().length() - 1)
                );
            }
            catch (Exception e) {
                // If rebuilding the URL fails, the original URL, slash included, is stored and
                // used.
                MMMobile.logMessage("failed to remove / from URL: " + e.getMessage());
            }
        }

        this.assistantUrl = assistantUrl;

        // Each call builds a new repository, including a call that sets the same URL again.
        createRepositoryIfPossible();
    }

    public String getSessionId() {
        return sessionId;
    }



    /**
     * Private: only the start-session and end-session callbacks change the session id.
     */
    private void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setNlpVersionTag(String nlpVersionTag) {
        // Stored even without a repository, so createRepositoryIfPossible can apply it later.
        this.nlpVersionTag = nlpVersionTag;

        if (repository != null) {
            repository.setNlpVersionTag(nlpVersionTag);
        }
    }

    public void setConversationKey(JSONObject jsonObject) {
        // Kept locally as well as forwarded, because startSessionWithNewKey reads and reapplies
        // it.
        this.conversationKey = jsonObject;
        if (repository != null) {
            repository.setConversationKey(jsonObject);
        }
    }

    /**
     * Not stored locally. It reaches only the repository that exists at the time of the call.
     */
    public void setConversationContext(JSONObject conversationContext) {

        if (repository != null) {
            repository.setConversationContext(conversationContext);
        }
    }

    /**
     * Forwards only; nothing is stored locally, so a call made before a repository exists is not
     * remembered.
     */
    private void setNeedsResetContext(boolean needsReset) {
        if (repository == null) {
            return;
        }

        repository.setNeedsContextReset(needsReset);
    }

    /**
     * Forward-only, like setNeedsResetContext: the patient id lives only in the current
     * repository.
     */
    private void setPatientId(String patientId) {
        if (repository == null) {
            return;
        }

        repository.setPatientId(patientId);
    }

    /**
     * Forward-only as well: the FHIR token is held only by the current repository.
     */
    private void setFhirToken(String fhirToken) {
        if (repository == null) {
            return;
        }

        repository.setFHIRToken(fhirToken);
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    /**
     * Package-private. Passing null clears the cache, which makes the next callWithAuthentication
     * request a fresh token.
     */
    void setAuthenticationToken(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    public Map<String, Object> getNlpRequestParameters() {
        return nlpRequestParameters;
    }

    public void setNlpRequestParameters(Map<String, Object> nlpRequestParameters) {
        // The same map object is forwarded, so later changes to it are visible to the repository
        // too.
        this.nlpRequestParameters = nlpRequestParameters;

        if (repository != null) {
            repository.setNlpRequestParameters(this.nlpRequestParameters);
        }
    }

    public Map<String, String> getNlpSessionParameters() {
        return nlpSessionParameters;
    }


    /**
     * Checks the token passed in, not the cached one. A 401 posts onExpired, any other error
     * status posts a serverError to the delegate, and success posts onValid.
     */
    public void checkAuthenticationToken(
            final String tokenCopy,
            final CompletionHandler<Void> onValid,
            final CompletionHandler<Void> onExpired
    ) {
        try {
            // Without a repository, the method logs and returns, and neither onValid nor onExpired
            // is called.
            if (this.repository == null) {
                MMMobile.logMessage("Unable to create request token because missing MMAssistant metadata");
                return;
            }

            CompletionHandler<Void> localOnValid = new CompletionHandler<Void>() {
                @Override
                public void onComplete(Void completedReadings) {
                    MMMobile.logMessage("Authentication is valid");
                    handler.post(new Runnable() {
                        public void run() {
                            if (onValid != null) {
                                onValid.onComplete(null);
                            }
                        }
                    } );
                }
            };

            ErrorHandler localOnError = new ErrorHandler() {

                @Override
                public void onError(String errorMessage, Exception ex, final int statusCode) {
                    // Only 401 counts as an expired token. A 403 or 500 is instead reported as a
                    // server error carrying the status number.
                    if (statusCode == 401) {
                        MMMobile.logMessage("Authentication is invalid");
                        handler.post(new Runnable() {
                            public void run() {
                                if (onExpired != null) {
                                    onExpired.onComplete(null);
                                }
                            }
                        } );
                    } else {
                        MMMobile.logMessage(String.format("There is a server error: %s", errorMessage));
                        handler.post(new Runnable() {
                            public void run() {
                                if (getDelegate() != null) {
                                    getDelegate().serverError(
                                            String.format(
                                                    LocaleListCompat.getAdjustedDefault().get(0),
                                                    "communication for authenticated failed with " +
                                                            "HTTP error: %d",
                                                    statusCode
                                            )
                                    );
                                }
                            }
                        } );
                    }
                }
            };

            this.repository.checkAuthentication(tokenCopy, localOnValid, localOnError);

        } catch(Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }

    /**
     * Exchanges the given credentials for a token through the repository. On success the token is
     * cached, then onResponse and the delegate's newAuthenticationToken are posted. A null or
     * empty token, or any error, posts onError and authenticationFailed.
     */
    public void requestUAAToken(
            final String clientId,
            final String clientSecret,
            final String username,
            final String password,
            final CompletionHandler<String> onResponse,
            final CompletionHandler<String> onError
    )
    {

        try {
            // Unlike the other outcomes, this failure is reported synchronously on the calling
            // thread rather than posted.
            if (this.repository == null) {
                MMMobile.logMessage("Unable to create request token because missing MMAssistant metadata");

                if (onError != null) {
                    onError.onComplete("Unable to create request token because missing MMAssistant metadata");
                }

                if (this.getDelegate() != null) {
                    this.getDelegate().authenticationFailed();
                }

                return;
            }

            CompletionHandler<String> localOnResponse = new CompletionHandler<String>() {
                @Override
                public void onComplete(final String authenticationToken) {

                    // A success response whose token is null or empty is still treated as a
                    // failure.
                    if (StringUtils.isNullOrEmpty(authenticationToken)) {
                        handler.post(new Runnable() {
                            public void run() {
                                if (onError != null) {
                                    onError.onComplete(
                                            "Unable to get authentication token because it is " +
                                                    "null or empty"
                                    );
                                }
                                if (getDelegate() != null) {
                                    getDelegate().authenticationFailed();
                                }
                            }
                        });
                    } else {

                        // The token is cached before anything is posted, so a
                        // callWithAuthentication that runs before the posted callbacks already
                        // reuses it.
                        setAuthenticationToken(authenticationToken);
                        handler.post(new Runnable() {
                            public void run() {
                                if (onResponse != null) {
                                    onResponse.onComplete(authenticationToken);
                                }
                                if (getDelegate() != null) {
                                    getDelegate().newAuthenticationToken(authenticationToken);
                                }
                            }
                        });
                    }
                }
            };

            ErrorHandler localOnError = new ErrorHandler() {
                @Override
                public void onError(
                        final String errorMessage,
                        Exception ex,
                        final int statusCode
                )
                {
                    handler.post(new Runnable() {
                        public void run() {
                            if (onError != null) {
                                onError.onComplete(errorMessage);
                            }
                            if (getDelegate() != null) {
                                getDelegate().authenticationFailed();
                            }
                        }
                    });
                }
            };

            this.repository.requestUAAToken(
                    clientId,
                    clientSecret,
                    username,
                    password,
                    localOnResponse,
                    localOnError
            );
        }
        catch(Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }

    /**
     * Same flow as requestUAAToken, but the repository obtains the token without credentials from
     * this class. callWithAuthentication uses this method whenever the cache is empty.
     */
    public void requestAuthenticationToken(
            final CompletionHandler<String> onResponse,
            final CompletionHandler<String> onError
    ) {
        try {
            // Reported synchronously here as well, on the calling thread.
            if (this.repository == null) {
                MMMobile.logMessage("Unable to create request token because missing MMAssistant metadata");

                if (onError != null) {
                    onError.onComplete("Unable to create request token because missing MMAssistant metadata");
                }

                if (this.getDelegate() != null) {
                    this.getDelegate().authenticationFailed();
                }

                return;
            }

            CompletionHandler<String> localOnResponse = new CompletionHandler<String>() {
                @Override
                public void onComplete(final String authenticationToken) {

                    if (StringUtils.isNullOrEmpty(authenticationToken)) {
                        handler.post(new Runnable() {
                            public void run() {
                                if (onError != null) {
                                    onError.onComplete(
                                            "Unable to get authentication token because it is null or empty"
                                    );
                                }
                                if (getDelegate() != null) {
                                    getDelegate().authenticationFailed();
                                }
                            }
                        });
                    } else {

                        // Cached before posting, so the posted onResponse, which
                        // callWithAuthentication uses to run the real call, sees the same token
                        // through getAuthenticationToken.
                        setAuthenticationToken(authenticationToken);
                        handler.post(new Runnable() {
                            public void run() {
                                if (onResponse != null) {
                                    onResponse.onComplete(authenticationToken);
                                }
                                if (getDelegate() != null) {
                                    getDelegate().newAuthenticationToken(authenticationToken);
                                }
                            }
                        });
                    }
                }
            };

            ErrorHandler localOnError = new ErrorHandler() {
                @Override
                public void onError(
                        final String errorMessage,
                        Exception ex,
                        final int statusCode
                )
                {
                    handler.post(new Runnable() {
                        public void run() {
                            if (onError != null) {
                                onError.onComplete(errorMessage);
                            }
                            if (getDelegate() != null) {
                                getDelegate().authenticationFailed();
                            }
                        }
                    });
                }
            };

            this.repository.requestAuthentication(localOnResponse, localOnError);
        }
        catch(Exception e) {
            MMMobile.logMessage(e.toString());
        }

    }

    /**
     * Runs callToComplete with a token. With a cached token it runs at once on the calling thread.
     * Otherwise it runs later from the posted success callback of requestAuthenticationToken, and
     * token failures go to onError.
     */
    private void callWithAuthentication(
            final CompletionHandler<String> onError,
            final CompletionHandler<String> callToComplete
    ) {
        // The catch covers only what is thrown on the calling thread. That is the whole
        // synchronous call when a token is cached, and only the request setup when one must be
        // fetched.
        try {
            if (!StringUtils.isNullOrEmpty(getAuthenticationToken()))
            {
                MMMobile.logMessage("MMAssistant: existing token");
                callToComplete.onComplete(getAuthenticationToken());
                return;
            }

            requestAuthenticationToken(
                    new CompletionHandler<String>() {
                        @Override
                        public void onComplete(String authenticationToken) {
                            callToComplete.onComplete(authenticationToken);
                        }
                    },
                    onError
            );
        }
        catch(Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }

    /**
     * Builds the error handler shared by one call. The reauthenticate flag lives in this handler,
     * so a call is retried at most once however often it fails. The branches are checked in order:
     * a first 401 clears the token and reruns callToComplete; a 404 during a session reports
     * sessionExpired; a first AuthenticationRequiredException retries like a 401; a
     * FileNotFoundException during a session reports sessionExpired. Anything else posts the
     * original error and a serverError. For example, a 401 on the retry passes the remaining tests
     * and is reported to the caller.
     */
    private ErrorHandler createErrorHandler(
            final CompletionHandler<String> callToComplete,
            final CompletionHandler<String> originalErrorHandler
    )
    {
        return new ErrorHandler()
        {
            private boolean reauthenticate = true;

            @Override
            public void onError(final String message, final Exception e, final int statusCode)
            {
                if (statusCode == 401 && reauthenticate)
                {
                    // Cleared before retrying, so a second 401 from the rerun call reaches the
                    // final branch instead of looping.
                    this.reauthenticate = false;
                    // Clearing the token forces callWithAuthentication to fetch a new one instead
                    // of reusing the rejected one.
                    setAuthenticationToken(null);


                    callWithAuthentication(originalErrorHandler, callToComplete);
                    return;
                }
                else if (statusCode == 404 && !StringUtils.isNullOrEmpty(getSessionId()))
                {
                    // In the session-expired branches, the caller's error handler is not called,
                    // and the delegate is called directly rather than posted.
                    if (getDelegate() != null)
                    {
                        getDelegate().sessionExpired();
                    }
                    return;
                }
                else if (e instanceof AuthenticationRequiredException && reauthenticate)
                {
                    this.reauthenticate = false;
                    setAuthenticationToken(null);

                    callWithAuthentication(originalErrorHandler, callToComplete);
                    return;
                } else if (e instanceof FileNotFoundException && !StringUtils.isNullOrEmpty(getSessionId()))
                {
                    if (getDelegate() != null)
                    {
                        getDelegate().sessionExpired();
                    }
                    return;
                }


                // Fallback for every case that is not retried or treated as an expired session.
                handler.post(new Runnable() {
                    public void run() {
                        if (originalErrorHandler != null) {
                            originalErrorHandler.onComplete(message);
                        }
                        if (getDelegate() != null) {
                            getDelegate().serverError(
                                    String.format(
                                            LocaleListCompat.getAdjustedDefault().get(0),
                                            "Unable to make HTTP call: %d", statusCode)
                            );
                        }
                    }
                });
            }
        };
    }

    /**
     * Builds the token callback that starts or resumes a conversation. With no session id it
     * starts a new session. Otherwise it checks the current conversation, resumes listening to
     * server events if it still exists, and starts a new session if the check fails.
     */
    private CompletionHandler<String> createStartSessionCall(
            final CompletionHandler<Void> originalOnSuccess,
            final CompletionHandler<String> originalOnError
    )
    {
        return new CompletionHandler<String>()
        {
            // Built once with this callback as the call to retry, so a 401 reruns the whole
            // onComplete, including the choice between resuming and starting.
            private final ErrorHandler errorHandler = createErrorHandler(this, originalOnError);

            @Override
            public void onComplete(final String auth)
            {
                // Null and empty session ids are treated alike as having no conversation.
                if (getSessionId() == null || getSessionId().length() == 0){
                    MMMobile.logMessage("MMAssistant: actuallyStartSession");
                    actuallyStartSession(auth);
                }
                else {
                    MMMobile.logMessage("MMAssistant: checkConversationStatusAuthentication");
                    repository.checkConversationStatusAuthentication(
                            auth,
                            MMAssistant.this.getSessionId(),
                        new CompletionHandler<String>() {
                            @Override
                            public void onComplete(final String readings) {
                                MMMobile.logMessage("MMAssistant: Conversation"+ getSessionId() +
                                        "still exists! Success!"
                                );

                                CompletionHandler<Void> startSessionCompletionHandler
                                        = new CompletionHandler<Void>(){
                                    // In the resume path, the caches are left as they are and
                                    // originalOnSuccess is called directly, without going through
                                    // the handler.
                                    public void onComplete(Void v) {
                                        if (originalOnSuccess != null) {
                                            originalOnSuccess.onComplete(null);
                                        }
                                        if (getDelegate() != null) {
                                            getDelegate().newSessionId(MMAssistant.this.getSessionId());
                                        }
                                    }
                                };
                                repository.listenToServerEvents(
                                        auth,
                                        readings,
                                        startSessionCompletionHandler,
                                        errorHandler);
                            }
                        },
                        new ErrorHandler() {
                            @Override
                            public void onError(
                                    final String errorMessage,
                                    Exception ex,
                                    final int statusCode
                            )
                            {
                                MMMobile.logMessage(
                                        "MMAssistant: checkConversationStatusAuthentication HTTP failure"
                                        + statusCode + errorMessage
                                );
                                // Any failure of the status check, whatever its status, falls back
                                // to a new session rather than to the caller's error handler.
                                actuallyStartSession(auth);
                            }
                        }
                    );
                }
            }

            // Starts a session, stores the new id and clears both caches, then subscribes to
            // server events. The caller hears of success only after the subscription succeeds.
            // Errors from starting go through the retrying handler, while errors from subscribing
            // use the local handler below.
            private void actuallyStartSession(final String auth)
            {
                CompletionHandler<String> startSessionCompletionHandler = new CompletionHandler<String>(){
                    public void onComplete(final String sessionId) {
                        setSessionId(sessionId);
                        // The caches hold the previous conversation's concepts, so they are
                        // emptied as soon as a new id is known.
                        wordsInSession.clear();
                        grammarsInSession.clear();
                        CompletionHandler<Void> startSessionCompletionHandler = new CompletionHandler<Void>() {
                            @Override
                            public void onComplete(Void v) {
                                handler.post( new Runnable() {
                                    public void run() {
                                        if (originalOnSuccess != null) {
                                            originalOnSuccess.onComplete(null);
                                            MMMobile.logMessage("MMAssistant: actuallyStartSession onSuccess");
                                        }
                                        if (getDelegate() != null) {
                                            getDelegate().newSessionId(sessionId);
                                        }
                                    }
                                });
                            }
                        };
                        ErrorHandler errorHandler = new ErrorHandler() {
                            @Override
                            public void onError(
                                    final String errorMessage,
                                    Exception ex,
                                    final int statusCode
                            ) {
                                handler.post( new Runnable() {
                                    public void run() {
                                        // A 404 while subscribing reports sessionExpired and then
                                        // still passes the error to originalOnError.
                                        if (statusCode == 404 && getDelegate() != null) {
                                            getDelegate().sessionExpired();
                                        }
                                        if (originalOnError != null) {
                                            originalOnError.onComplete(errorMessage);
                                            MMMobile.logMessage("MMAssistant: actuallyStartSession onError");
                                        }
                                    }
                                });
                            }
                        };
                        repository.listenToServerEvents(auth, sessionId, startSessionCompletionHandler, errorHandler);
                    }
                };
                repository.startSession(auth, startSessionCompletionHandler, this.errorHandler);
            }
        };
    }

    /**
     * When a close is in flight, the start is deferred and both callbacks are stored. A later
     * successful close runs it with the same key. A failed close, or the 30 second timeout in
     * closeSession, runs it with a new key.
     */
    public void startSession(
            final CompletionHandler<Void> onComplete,
            final CompletionHandler<String> onError
    )
    {
        MMMobile.logMessage("MMAssistant: start session");
        if(hasCloseConversationInitiated) {
            hasPendingStartSession = true;
            MMMobile.logMessage("MMAssistant: start session hasCloseConversationInitiated");
            startSessionTobeExecutedLater(onComplete, onError);
        } else {
            callWithAuthentication(onError, createStartSessionCall(onComplete, onError));
            MMMobile.logMessage("MMAssistant: start session createStartSessionCall");
        }

    }

    /**
     * Only builds and stores the deferred start. The close callbacks and the timer are what run
     * it.
     */
    private void startSessionTobeExecutedLater(
            final CompletionHandler<Void> onComplete,
            final CompletionHandler<String> onError) {
        startSessionCompletion = new CompletionHandler<Boolean>() {
            @Override
            public void onComplete(Boolean newConversationKey) {
                if(newConversationKey) {
                    MMMobile.logMessage("MMAssistant: start session with new key");
                    startSessionWithNewKey(onComplete, onError);
                } else {
                    MMMobile.logMessage("MMAssistant: start session with same key");
                    callWithAuthentication(onError, createStartSessionCall(onComplete, onError));
                }
            }
        };
    }

    /**
     * conversationKey must have been set before this is called, because put is called on it
     * directly. The count is stored as a string, for example "1" when the count is 0.
     */
    public void startSessionWithNewKey(
            final CompletionHandler<Void> onComplete,
            final CompletionHandler<String> onError) {
        String closeConversationErrorCountString = String.valueOf(this.closeConversationErrorCount + 1);
        try {
            this.conversationKey.put("closeConversationErrorCount", closeConversationErrorCountString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reapplied so the current repository receives the key with the added count.
        this.setConversationKey(this.conversationKey);

        callWithAuthentication(onError, createStartSessionCall(onComplete, onError));
    }

    /**
     * Builds the token callback that sends one utterance. The session id is captured when the call
     * is made, so the speech goes to that session even if the id changes while a token is fetched.
     * Both delegates are told the utterance is being processed before it is sent.
     */
    private CompletionHandler<String> createSendSpeechResultCallback(
            final MMWakeWordResult text,
            final String sessionIdCopy,
            final Map<String, Object> extraNlpRequestParams,
            final CompletionHandler<Void> onComplete,
            final CompletionHandler<String> onError
    ) {
        return new CompletionHandler<String>() {
            private final ErrorHandler errorHandler = createErrorHandler(this, onError);

            @Override
            public void onComplete(final String authenticationTokenCopy) {

                if (MMAssistant.this.getDelegate() != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            MMAssistant.this.getDelegate().processingUtterance(text.getUtterance());
                        }
                    });
                }
                if (MMAssistant.this.getAssistantCaptureDelegate() != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            MMAssistant.this.getAssistantCaptureDelegate().processingUtterance(text.getUtterance());
                        }
                    });
                }

                CompletionHandler<Void> localOnComplete = new CompletionHandler<Void>() {
                    @Override
                    public void onComplete(Void readings) {
                        handler.post(new Runnable() {
                            public void run() {
                                if (onComplete != null) {
                                    onComplete.onComplete(null);
                                }
                            }
                        });
                    }
                };

                // Reads the cached token rather than the callback's argument.
                // callWithAuthentication caches a fetched token before it runs this callback.
                repository.sendSpeechResult(
                        text,
                        MMAssistant.this.getAuthenticationToken(),
                        sessionIdCopy,
                        extraNlpRequestParams,
                        localOnComplete,
                        errorHandler
                );
            }
        };
    }

    public void sendText(
            final String text,
            final CompletionHandler<Void> onComplete,
            final CompletionHandler<String> onError
    ) {
        // Sends with no extra NLP request parameters.
        sendText(text, null, onComplete, onError);
    }

    public void sendText(
            final String text,
            Map<String, Object> extraParams,
            final CompletionHandler<Void> onComplete,
            final CompletionHandler<String> onError
    )
    {
        // Wraps plain text so typed input follows the same path as a recognised utterance.
        sendSpeechResult(new MMWakeWordResult(text), extraParams, onComplete, onError);
    }

    public void sendSpeechResult(
            final MMWakeWordResult result,
            final CompletionHandler<Void> onComplete,
            final CompletionHandler<String> onError
    ) {
        // Sends with no extra NLP request parameters.
        sendSpeechResult(result, null, onComplete, onError);
    }

    public void sendSpeechResult(
            final MMWakeWordResult result,
            Map<String, Object> extraParams,
            final CompletionHandler<Void> onComplete,
            final CompletionHandler<String> onError
    )
    {
        // The session is checked before the result itself, so a null result with no session
        // reports the missing session. Both errors are delivered synchronously, to onError and to
        // the delegate's serverError.
        if (StringUtils.isNullOrEmpty(getSessionId()))
        {
            String errorMessage = "MMAssistant sendText error: no conversation (session) ID " +
                    "found. Call requires a conversation (session) ID.";
            MMMobile.logMessage(errorMessage);
            if (onError != null)
            {
                onError.onComplete(errorMessage);
            }

            if (getDelegate() != null)
            {
                getDelegate().serverError(errorMessage);
            }

            return;
        }

        if (result == null)
        {
            String errorMessage = "MMAssistant sendText error: MMWakeWordResult is null. Please " +
                    "send a non-null result.";
            MMMobile.logMessage(errorMessage);
            if (onError != null)
            {
                onError.onComplete(errorMessage);
            }

            if (getDelegate() != null)
            {
                getDelegate().serverError(errorMessage);
            }

            return;
        }

        // The session id is read here, before any token request, and captured by the callback.
        CompletionHandler<String> localOnComplete = this.createSendSpeechResultCallback(
                result,
                getSessionId(),
                extraParams,
                onComplete,
                onError
        );

        this.callWithAuthentication(onError, localOnComplete);
    }

    /**
     * Builds the token callback that speaks text. Any current speech is stopped first, so the new
     * text replaces it. No error handler is involved, and failures while speaking arrive through
     * ttsDidFail.
     */
    private CompletionHandler<String> createTextToSpeechCallback(
            final String text,
            final String correlationId,
            final boolean isSsml
    )
    {
        return new CompletionHandler<String>() {
            @Override
            public void onComplete(String authenticationTokenCopy) {
                if (MMAssistant.this.repository == null) {
                    MMMobile.logMessage("MMAssistant: Unable to start speaking because is null");
                    return;
                }

                if (MMAssistant.this.isSpeaking()) {
                    MMAssistant.this.repository.stopSpeaking();
                }

                MMAssistant.this.repository.speakText(authenticationTokenCopy, text, correlationId, isSsml);

            }
        };
    }

    public void speakText(String text) {
        this.speakText(text, null);
    }

    /**
     * A failure to get a token is reported as ttsDidFail on both delegates, with the token-request
     * error message as the first argument and no exception.
     */
    void speakText(String text, String correlationId) {

        CompletionHandler<String> tokenErrorHandler = new CompletionHandler<String>() {
            @Override
            public void onComplete(String authenticationTokenCopy) {

                if (MMAssistant.this.getDelegate() != null)
                {
                    MMAssistant.this.getDelegate().ttsDidFail(authenticationTokenCopy, null);
                }
                if (MMAssistant.this.getAssistantCaptureDelegate() != null)
                {
                    MMAssistant.this.getAssistantCaptureDelegate().ttsDidFail(authenticationTokenCopy, null);
                }
            }
        };

        this.callWithAuthentication(tokenErrorHandler, this.createTextToSpeechCallback(
                text,
                correlationId,
                false
        ));
    }

    /**
     * Same as speakText but marks the text as SSML. Only the main delegate is told if the token
     * request fails.
     */
    protected void speakSsmlText(String ssmlText) {
        CompletionHandler<String> tokenErrorHandler = new CompletionHandler<String>()
        {
            @Override
            public void onComplete(String authenticationTokenCopy)
            {
                if (MMAssistant.this.getDelegate() != null)
                {
                    MMAssistant.this.getDelegate().ttsDidFail(authenticationTokenCopy, null);
                }
            }
        };

        this.callWithAuthentication(tokenErrorHandler, this.createTextToSpeechCallback(
                ssmlText,
                null,
                true
        ));
    }

    public boolean isSpeaking() {
        // False while no repository exists.
        return this.repository != null && this.repository.isSpeaking();
    }

    public void stopSpeaking() {

        if (this.repository == null) {
            return;
        }

        this.repository.stopSpeaking();
    }

    /**
     * Builds the token callback that emits a named event. The session id and timestamp are fixed
     * by the caller, so a retry after a 401 sends the same values.
     */
    private CompletionHandler<String> createEmitEventCallback(
            final String sessionId,
            final String event,
            final String correlationId,
            final Date happenedAt,
            final CompletionHandler<Void> onComplete,
            final CompletionHandler<String> onError
    )
    {
        return new CompletionHandler<String>() {

            private final ErrorHandler errorHandler = createErrorHandler(this, onError);

            @Override
            public void onComplete(final String authenticationTokenCopy) {
                MMMobile.logMessage(String.format("MMAssistant: emitting event to Assistant backend: %s", event));

                CompletionHandler<Void> localOnComplete = new CompletionHandler<Void>() {
                    @Override
                    public void onComplete(Void readings) {
                        MMMobile.logMessage(String.format("MMAssistant: successfully emitted event to backend: %s", event));
                        handler.post(new Runnable() {
                            public void run() {
                                if (onComplete != null) {
                                    onComplete.onComplete(null);
                                }
                            }
                        });
                    }

                };

                repository.emitEvent(authenticationTokenCopy, sessionId, event, correlationId, happenedAt, localOnComplete, this.errorHandler);
            }
        };
    }


    /**
     * The timestamp is taken before any token is fetched. If the fetch takes two seconds,
     * happenedAt still records when the event happened, not when it was sent.
     */
    private void emitEvent(final String event, String correlationId, final CompletionHandler<Void> onComplete, final CompletionHandler<String> onError)
    {
        final Date happenedAt = new Date();

        CompletionHandler<String> localOnComplete = this.createEmitEventCallback(
                this.getSessionId(),
                event,
                correlationId,
                happenedAt,
                onComplete,
                onError
        );

        this.callWithAuthentication(onError, localOnComplete);
    }

    /**
     * Sends the event name "wakeWordPending" for the current session.
     */
    public void internalEmitWakeWordPending(String correlationId, final CompletionHandler<Void> onComplete, final CompletionHandler<String> onError) {
        this.emitEvent("wakeWordPending", correlationId, onComplete, onError);
    }


    /**
     * Sends the event name "wakeWordCanceled".
     */
    public void internalEmitWakeWordCanceled(String correlationId, final CompletionHandler<Void> onComplete, final CompletionHandler<String> onError) {
        this.emitEvent("wakeWordCanceled", correlationId, onComplete, onError);
    }

    /**
     * Sends the event name "wakeWordConfirmed".
     */
    public void internalEmitWakeWordConfirmed(String correlationId, final CompletionHandler<Void> onComplete, final CompletionHandler<String> onError) {
        this.emitEvent("wakeWordConfirmed", correlationId, onComplete, onError);
    }

    public void tryEmitAssistantCaptureStartedEvent(final CompletionHandler<Void> onComplete, final CompletionHandler<String> onError) {
        this.tryEmitAssistantCaptureStartedEvent(null, onComplete, onError);
    }

    /**
     * Emits the capture-started event only when capture is not already marked as started. A repeat
     * call is rejected through a posted onError and sends nothing.
     */
    public void tryEmitAssistantCaptureStartedEvent(String correlationId, final CompletionHandler<Void> onComplete, final CompletionHandler<String> onError) {
        if (this.isAssistantCaptureStarted) {
            MMMobile.logMessage("MMAssistant: not sending assistant capture started because assistant capture session already started");

            handler.post(new Runnable() {
                public void run() {
                    if (onError != null) {
                        onError.onComplete("MMAssistant: not sending assistant capture started because assistant capture session already started");
                    }
                }
            });
            return;
        }

        // Set before the event is sent, so a second call is rejected even while the first is still
        // in flight. A failed send does not reset it.
        this.isAssistantCaptureStarted = true;

        if (this.delegate != null) {
            handler.post(new Runnable() {
                public void run() {
                    // Checked again inside the runnable because the delegate may be cleared before
                    // the posted code runs.
                    if (delegate == null ) {
                        MMMobile.logMessage("Assistant delegate not set - cant send assistantCaptureStarted");
                    } else {
                        delegate.assistantCaptureStarted();
                    }
                }
            });
        }

        this.emitEvent("assistantCaptureStarted", correlationId, onComplete, onError);
    }

    public void tryEmitAssistantCaptureStoppedEvent(CompletionHandler<Void> onComplete, final CompletionHandler<String> onError) {
        this.tryEmitAssistantCaptureStoppedEvent(null, onComplete, onError);
    }
    /**
     * Mirror of the started event. It emits only while capture is marked as started, and clears
     * the mark before sending.
     */
    public void tryEmitAssistantCaptureStoppedEvent(String correlationId, final CompletionHandler<Void> onComplete, final CompletionHandler<String> onError) {
        if (!this.isAssistantCaptureStarted) {
            MMMobile.logMessage("MMAssistant: not sending assistant capture started because assistant capture session already stopped");

            handler.post(new Runnable() {
                public void run() {
                    if (onError != null) {
                        onError.onComplete("MMAssistant: not sending assistant capture started because assistant capture session already stopped");
                    }
                }
            });
            return;
        }

        this.isAssistantCaptureStarted = false;

        if (this.delegate != null) {
            handler.post(new Runnable() {
                public void run() {
                    if (delegate == null) {
                        MMMobile.logMessage("Assistant delegate not set - cant send assistantCaptureStopped");
                    } else {
                        delegate.assistantCaptureStopped();
                    }
                }
            });
        }

        this.emitEvent("assistantCaptureStopped", correlationId, onComplete, onError);
    }


    /**
     * Builds the token callback that sends immediate concepts. On success the word and grammar
     * caches are replaced by the response, but only inside the posted runnable and only when
     * onComplete was given.
     */
    private CompletionHandler<String> createGetImmediateConceptsCallack(final Object jsonConcepts, final String correlationId, final CompletionHandler<MMImmediateConcepts> onComplete, final CompletionHandler<String> onError) {
        return new CompletionHandler<String>()
        {
            private final ErrorHandler errorHandler = createErrorHandler(this, onError);

            @Override
            public void onComplete(final String authenticationTokenCopy) {
                CompletionHandler<MMImmediateConcepts> localOnComplete = new CompletionHandler<MMImmediateConcepts>() {
                    @Override
                    public void onComplete(final MMImmediateConcepts response) {
                        if (onComplete != null) {
                            handler.post(new Runnable() {
                                public void run() {
                                    wordsInSession = response.getWords();
                                    grammarsInSession = response.getGrammars();
                                    onComplete.onComplete(response);
                                }
                            });
                        }
                    }

                };

                repository.getImmediateConcepts(authenticationTokenCopy, jsonConcepts, correlationId, localOnComplete, errorHandler);
            }
        };
    }

    /**
     * Accepts any object whose toString is a JSON array, such as a JSONArray or a string like
     * "[...]". A string holding a JSON object fails parsing, and the error is posted to onError
     * together with the stack trace.
     */
    void getImmediateConcepts(final Object jsonConcepts, final String correlationId, final CompletionHandler<MMImmediateConcepts> onComplete, final CompletionHandler<String> onError)
    {
        if (jsonConcepts == null) {
            if (onError != null) {
                handler.post(new Runnable() {
                    public void run() {
                        onError.onComplete("JSON is null");
                    }
                });
            }
            MMMobile.logMessage("MMAssistant: getImmediateConcepts jsonConcepts is null. Cannot be null.");
            return;
        }

        JSONArray jsonConceptsArray = null;
        try {
            // Parsed here so malformed input fails before any token is requested.
            jsonConceptsArray = new JSONArray(jsonConcepts.toString());
        }
        catch (JSONException ex) {
            MMMobile.logMessage(String.format("MMAssistant: unable to format JSON in getImmediateConcepts: %s; %s\n%s", jsonConcepts.toString(), ex.getMessage(), ThrowableUtils.getStackgraceAsString(ex)));

            if (onError != null) {
                final JSONException finalExc = ex;
                handler.post(new Runnable() {
                    public void run() {
                        onError.onComplete(String.format("MMAssistant: unable to format JSON in getImmediateConcepts: %s; %s\n%s", jsonConcepts.toString(), finalExc.getMessage(), ThrowableUtils.getStackgraceAsString(finalExc)));
                    }
                });            }
            return;
        }

        this.callWithAuthentication(onError, this.createGetImmediateConceptsCallack(jsonConceptsArray, correlationId, onComplete, onError));
    }


    /**
     * Builds the token callback that closes a session. The session id is captured by the caller.
     * The caller's error handler is not used. Instead, a close error clears the close flag and
     * runs any deferred start with a new key.
     */
    private CompletionHandler<String> createEndSessionCallback(final String sessionId, final CompletionHandler<Void> onComplete)
    {
        return new CompletionHandler<String>() {


            private final ErrorHandler errorHandler = createErrorHandler(this, new CompletionHandler<String>() {
                @Override
                public void onComplete(String errorMessage) {
                    MMMobile.logMessage("MMAssistant: createEndSessionCallback error");
                    // A failed close runs the deferred start with true, so it starts with a new
                    // conversation key.
                    if(hasPendingStartSession) {
                        MMMobile.logMessage("MMAssistant: hasPendingStartSession true");
                        startSessionCompletion.onComplete(true);
                        hasPendingStartSession = false;
                    }
                    hasCloseConversationInitiated = false;
                }
            });

            @Override
            public void onComplete(final String authenticationTokenCopy) {
                // The id and caches are cleared before the server call, so the conversation ends
                // locally even if the close fails. Because the id is already null here, a 404 from
                // the close skips the sessionExpired branch of createErrorHandler and reaches the
                // error handler above.
                setSessionId(null);

                wordsInSession.clear();
                grammarsInSession.clear();


                CompletionHandler<Void> localOnComplete = new CompletionHandler<Void>() {
                    @Override
                    public void onComplete(Void readings) {
                        handler.post(new Runnable() {
                            public void run() {
                                // The close is marked finished, and a deferred start released,
                                // whether or not the caller passed an onComplete.
                                if (onComplete != null) {
                                    MMMobile.logMessage("MMAssistant:createEndSessionCallback success");
                                    onComplete.onComplete(null);
                                }
                                hasCloseConversationInitiated = false;
                                if(hasPendingStartSession) {
                                    MMMobile.logMessage("MMAssistant:createEndSessionCallback success hasPendingStartSession");
                                    // A successful close runs the deferred start with false, so it
                                    // reuses the same conversation key.
                                    startSessionCompletion.onComplete(false);
                                    hasPendingStartSession = false;
                                }

                            }
                        });
                    }

                };

                // Closes the id captured when closeSession was called, not the current field,
                // which has just been cleared.
                repository.closeSession(authenticationTokenCopy, sessionId, localOnComplete, errorHandler);
            }
        };
    }

    public void startAssistantCapture() {
        // Starts capture without a correlation id.
        this.startAssistantCapture(null);
    }

    public void startAssistantCapture(String correlationId) {
        // The previous capture session is reset and dropped before a new one is built, so only one
        // is active.
        if (assistantCaptureSession != null) {
            assistantCaptureSession.reset();
            assistantCaptureSession = null;
        }

        assistantCaptureSession = new MMAssistantCaptureSession(this, this.interactiveAdapter, this.handler, correlationId);

        // If MMInteractive is already recording, the new session is created but not started here.
        if (!MMInteractive.getInstance().isRecording()) {
            assistantCaptureSession.start();
        }
    }

    /**
     * Cancels the capture session with cancelRecordingResult set to false. It differs from
     * cancelAssistantCapture only in that flag, and neither method clears assistantCaptureSession.
     */
    public void stopAssistantCapture() {

        if (assistantCaptureSession == null){
            MMMobile.logMessage("Assistant Capture Session is null");
            return;
        }
        assistantCaptureSession.cancel();
        MMInteractive.getInstance().cancelRecordingResult = false;
    }
    /**
     * Cancels capture with cancelRecordingResult set to true.
     */
    public void cancelAssistantCapture() {

        if (assistantCaptureSession == null){
            MMMobile.logMessage("Assistant Capture Session is null");
            return;
        }
        assistantCaptureSession.cancel();
        MMInteractive.getInstance().cancelRecordingResult = true;
    }

    public void closeSession(final CompletionHandler<Void> onComplete, final CompletionHandler<String> onError)
    {
        MMMobile.logMessage("MMAssistant: closeSession");
        // With no session, onError is called synchronously and the close flags are left untouched.
        if (StringUtils.isNullOrEmpty(this.getSessionId()))
        {
            MMMobile.logMessage("MMAssistant: no session id found");

            if (onError != null)
            {
                onError.onComplete("MMAssistant: no session id found");
            }

            return;
        }

        // Set before anything asynchronous starts, so a startSession arriving from now on is
        // deferred.
        hasCloseConversationInitiated = true;
        // Stop waiting for the close after 30 seconds and let a pending start go ahead with a new key
        TimerTask closeConversationTimer = new TimerTask() {
            @Override
            public void run() {
                if(hasCloseConversationInitiated) {
                    hasCloseConversationInitiated = false;
                    if (hasPendingStartSession && startSessionCompletion != null) {
                        hasPendingStartSession = false;
                        startSessionCompletion.onComplete(true);
                    }
                    MMMobile.logMessage("MMAssistant: Session time out by SDK after 30 seconds");
                }
            }
        };
        new Timer().schedule(closeConversationTimer, 30000L);

        // Emits capture-stopped before closing. If capture was not started, only the log line in
        // the error callback results.
        this.tryEmitAssistantCaptureStoppedEvent(new CompletionHandler<Void>() {
            @Override
            public void onComplete(Void readings) {
                MMMobile.logMessage("MMAssistant: stop assistant capture from closeSession");
            }
        }, new CompletionHandler<String>() {
            @Override
            public void onComplete(String errorMessage) {
                MMMobile.logMessage(String.format("MMAssistant: stop assistant capture from closeSession failed: %s", errorMessage));
            }
        });

        // The session id is read now and captured. The id field is cleared only when the token
        // callback runs.
        this.callWithAuthentication(onError, this.createEndSessionCallback(this.getSessionId(), onComplete));
    }

    /**
     * Runs when an observed lifecycle owner is destroyed. It closes the session and logs the
     * outcome, since there is no caller to report to.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy()
    {
        this.closeSession(new CompletionHandler<Void>() {
            @Override
            public void onComplete(Void readings) {
                MMMobile.logMessage("MMAssistant: Successfully closed session when lifecycleowner called onDestroy");
            }
        }, new CompletionHandler<String>() {
            @Override
            public void onComplete(String errorMessage) {
                MMMobile.logMessage(String.format("MMAssistant: Unable to close session when lifecycleowner called onDestroy: %s", errorMessage));
            }
        });

        // Clears the assistant's reachability delegate only while the singleton exists.
        if (self != null) {
            MMReachability.getInstance().reachabilityDelegateAssistant = null;
        }
    }

    /**
     * Results from the repository are posted to the delegate. Null or empty JSON is dropped inside
     * the runnable.
     */
    @Override
    public void onNewTextResults(final String json) {
        handler.post(new Runnable() {
            public void run() {
                if (StringUtils.isNullOrEmpty(json)) {
                    return;
                }

                if (getDelegate() != null) {
                    getDelegate().newResults(
                            json
                    );
                }
            }
        });
    }

    /**
     * Pushes the cached grammars and then the cached words into MMInteractive. Failures are
     * collected per entry and logged without stopping the loop. commitChanges runs once at the
     * end, only when the word cache is not null, and even if some words failed.
     */
    public void addDynamicConcepts() {
        if (this.grammarsInSession != null) {
            MMMobile.logMessage(
                    "MMAssistantCaptureSession: Adding immediate concept " +
                            "grammars for Assistant Capture " + this.grammarsInSession.values()
            );
            ArrayList ungrammars = new ArrayList();

            for (Map.Entry<String, String> entry : grammarsInSession.entrySet()) {
                try {
                    // Each grammar is added with its cached value and its cache key as the name.
                    MMInteractive.getInstance().addGrammarWithName(entry.getValue(), entry.getKey(), null);
                } catch (MMException e) {
                    HashMap<Map.Entry<String, String>, String> failedGrammar = new HashMap<Map.Entry<String, String>, String>();
                    failedGrammar.put(entry, e.getLocalizedMessage());
                    ungrammars.add(failedGrammar);
                }
            }

            if (ungrammars.toArray().length > 0) {
                MMMobile.logMessage(String.format("MMAssistantCaptureSession: Unable to add grammar " + ungrammars));
            }
        }
        else {
            MMMobile.logMessage("MMAssistantCaptureSession: Not adding immediate concept grammars bc they are null");
        }

        if (this.wordsInSession != null) {
            MMMobile.logMessage("MMAssistantCaptureSession: Adding immediate concept words " +
                    "for Assistant Capture " + this.wordsInSession.values());

            ArrayList ungrammars = new ArrayList();

            for (Iterable<WordToAdd> words : this.wordsInSession.values()) {
                for (WordToAdd wordToAdd : words) {
                    try {
                        MMInteractive.getInstance().addWord(
                            wordToAdd.getInternalForm(),
                            wordToAdd.getWrittenForm(),
                            wordToAdd.getSpokenForm(),
                            wordToAdd.getWordClass(),
                            wordToAdd.getLogarithmicProbaility() == null ? -2.6f : wordToAdd.getLogarithmicProbaility(),
                            false
                        );
                    } catch (Exception e) {
                        HashMap<WordToAdd, String> failedWord = new HashMap<WordToAdd, String>();
                        failedWord.put(wordToAdd, e.getLocalizedMessage());
                        ungrammars.add(failedWord);
                    }
                }
            }

            if (ungrammars.toArray().length > 0) {
                MMMobile.logMessage(String.format("Word cannot be added: " + ungrammars));
            }
            
            MMInteractive.getInstance().commitChanges();
        }
    }

    /**
     * Removes the cached words and the session's grammars from MMInteractive. wordsInSession must
     * not be null here.
     */
    public void removeDynamicConcepts() {

        // Word removals that fail are collected and logged, and the loop continues with the next
        // word.
        ArrayList unwords = new ArrayList();

        for (Iterable<WordToAdd> words : this.wordsInSession.values()) {
            for (WordToAdd wordToAdd : words) {
                try {
                    MMInteractive.getInstance().removeWord(wordToAdd.getInternalForm());
                } catch (MMException e) {
                    HashMap<WordToAdd, String> failedWord = new HashMap<WordToAdd, String>();
                    failedWord.put(wordToAdd, e.getLocalizedMessage());
                    unwords.add(failedWord);
                }
            }
        }

        if (unwords.toArray().length > 0) {
            MMMobile.logMessage("Unable to remove word " + unwords);
        }

        // Grammars are removed by cache key, the same name addDynamicConcepts used when adding
        // them.
        for (String key : this.grammarsInSession.keySet()) {
            MMInteractive.getInstance().removeGrammar(key);
        }
    }

    /**
     * Resets context with empty strings for both patient id and FHIR token.
     */
    public void resetContext()
    {
        this.resetContext("", "");
    }

    /**
     * Marks the context for reset and forwards the patient id and token. With no repository, none
     * of it is recorded.
     */
    public void resetContext(final String patientId, final String fhirToken)
    {
        this.setNeedsResetContext(true);
        this.setPatientId(patientId);
        this.setFhirToken(fhirToken);
    }

    /**
     * Repository event, posted to both delegates in turn.
     */
    @Override
    public void ttsDidStartSpeaking(final String originalText) {
        handler.post(new Runnable() {
            public void run() {
                if (getDelegate() != null) {
                    getDelegate().ttsDidStartSpeaking(originalText);
                }
                if (getAssistantCaptureDelegate() != null) {
                    getAssistantCaptureDelegate().ttsDidStartSpeaking(originalText);
                }
            }
        });
    }

    /**
     * Repository event, passed on with its message and exception to both delegates.
     */
    @Override
    public void ttsDidFail(final String message, final Exception ex)
    {
        handler.post(new Runnable() {
            public void run() {
                if (getDelegate() != null) {
                    getDelegate().ttsDidFail(message, ex);
                }

                if (getAssistantCaptureDelegate() != null) {
                    getAssistantCaptureDelegate().ttsDidFail(
                            message,
                            ex
                    );
                }
            }
        });
    }

    /**
     * Repository event, posted to both delegates.
     */
    @Override
    public void ttsDidStopSpeaking() {
        handler.post(new Runnable() {
            public void run() {
                if (getDelegate() != null) {
                    getDelegate().ttsDidStopSpeaking();
                }
                if (getAssistantCaptureDelegate() != null) {
                    getAssistantCaptureDelegate().ttsDidStopSpeaking();
                }
            }
        });
    }

    /**
     * Updates the grammar cache on the calling thread, and only the delegate notice is posted.
     * Removals run before additions, so a name listed in both stays with its new value.
     */
    @Override
    public void onGrammarsChangedForSession(GrammarsDiff allGrammars) {
        if (allGrammars == null) {
            MMMobile.logMessage("MMAssistant: grammars are null, so not applying.");
            return;
        }

        for (String key : allGrammars.getGrammarsToRemove()) {
            grammarsInSession.remove(key);
        }

        grammarsInSession.putAll(allGrammars.getGrammarsToAdd());

        handler.post(new Runnable() {
            public void run() {
                if (getDelegate() != null) {
                    getDelegate().grammarsApplied();
                }
            }
        });
    }

    /**
     * Updates the word cache with additions first and removals second, the opposite order from
     * grammars. A word class listed in both therefore ends up removed.
     */
    @Override
    public void onWordClassesChangedForSession(WordClassesDiff allWords) {
        if (allWords == null) {
            MMMobile.logMessage("MMAssistant: word classes is null, so not applying");
            return;
        }

        Map<String, Iterable<WordToAdd>> words = allWords.getWordsToAdd();

        if (words == null) {
            MMMobile.logMessage("MMAssistant: word class entries are null, so not applying");
            return;
        }

        for (final Map.Entry<String, Iterable<WordToAdd>> wordClassEntry : words.entrySet()) {
            String key = wordClassEntry.getKey();
            Iterable<WordToAdd> wordClass = wordClassEntry.getValue();

            // Each class's word list is replaced whole, not merged with the cached one.
            wordsInSession.put(key, wordClass);
        }

        for (String key : allWords.getWordsToRemove()) {
            wordsInSession.remove(key);
        }

        handler.post(new Runnable() {
            public void run() {
                if (getDelegate() != null) {
                    getDelegate().wordClassesApplied();
                }
            }
        });
    }

    @Override
    public void onServerSentOpen() {

    }

    @Override
    public void onServerSentError() {

    }

    /**
     * Called directly rather than posted, unlike the other repository events. The session id is
     * not cleared here.
     */
    @Override
    public void onConversationSessionClosed() {
        if (MMAssistant.this.getDelegate() != null) {
            MMAssistant.this.getDelegate().sessionExpired();
        }

    }

    public void sendFeedback(final String correlationId, final String feedback, final CompletionHandler<Void> onComplete, final CompletionHandler<String> onError) {
    }
}
