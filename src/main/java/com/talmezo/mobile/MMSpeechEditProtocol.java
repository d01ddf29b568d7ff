package com.talmezo.mobile;

/**
 * This protocol gives access to all of the necessary call back methods for the speech API.
 */
public interface MMSpeechEditProtocol
{
    /**
     * Receives grammar results; MMSpeechEdit forwards interactiveResult() here under this name.
     */
    public void grammarResult(MMResultObject  grammarResultArray, String grammar, String parameters);
    public void recordingStarted();
    public void recordingStopped();
    /**
     * Forwarded unchanged from MMInteractive; the argument is the text naming the field to select.
     */
    public void selectDictationField(String field);
    public void recognizerActive();
    public void recognizerDone();
    public void lostRecognizerConnection();
    public void recognizerReady();
    public void remoteSessionCanceled();
    public void remoteFailingOver();
    public void failedToLoadRecognizer();
    public void downloadingRecognizer();
    public void recognizerDownloaded();
    public void canceledDownloadFor(String name);
    public void backgroundDisconnecting();
    public void backgroundReconnecting();
    public void backgroundReconnected();

    /**
     * Called when the microphone is listening and the wakeword filter is initialized
     * and running.
     */
    public void wakeWordLoaded();
    /**
     * @deprecated This callback has been replaced with wakeWordResult(MMWakeWordResult).
     * Called when the wakeword is detected and matches a defined wakeword.
     * @param name The wakeword text of the wakeword that matched.
     */
    @Deprecated
    public void wakeWordResult(String name);
    /**
     * Called when the wakeword is detected and matches a defined wakeword.
     * @param result The wakeword result.
     */
    public void wakeWordResult(MMWakeWordResult result);
    /**
     * The wakeWordPending, Canceled and Confirmed callbacks are passed through from MMInteractive
     * without any filtering in MMSpeechEdit.
     */
    public void wakeWordPending();
    public void wakeWordCanceled();
    public void wakeWordConfirmed();
    /**
     * Called when the SDK detects that the local recognizer is downloaded and available
     * for use when the network is not available.
     */
    public void localRecognizerAvailable();
    /**
     * Called when the SDK is falling back to the local recognizer.
     */
    public void fallingBackToLocalRecognizer();
    /**
     * Called when the SDK is not falling back because the local recognizer is unavailable.
     */
    public void fallingBackToLocalRecognizerUnavailable();
    /**
     * Called when the SDK is switching back to the remote recognizer.
     */
    public void fallingBackToRemoteRecognizer();
    /**
     * Called when the SDK detects that the network is down.
     */
    public void networkDown();
    /**
     * Called when the SDK detects that the network is connected.
     */
    public void networkRestored();

    /**
     * Sent when MMInteractive reports a new session ID; the ID is the value getSessionId() would
     * now return.
     */
    public void newSessionId( String id );

    public void audioRouteChangedTo( String route );

    /**
     * Sent after an editing command has run, together with the text that was selected at the time.
     */
    public void executedEditingCommand( MMEditingCommand editingCommand, String selectedText );
}
