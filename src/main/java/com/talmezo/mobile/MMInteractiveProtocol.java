/*
 * Lists the callbacks MMInteractive makes on its delegate: mostly argument-free state changes,
 * plus result methods that carry text, an MMResultObject or a wake word result. Every method
 * except the one default is abstract, so adding another abstract method breaks every existing
 * delegate.
 */
package com.talmezo.mobile;

/** What MMInteractive tells its delegate: recording, recognizer state, wake word, results. */
public interface MMInteractiveProtocol {
    void audioRouteChangedTo(String value);
    void backgroundDisconnecting();
    void backgroundReconnected();
    void backgroundReconnecting();
    void canceledDownloadFor(String value);
    void connectingToRecognizer();
    /**
     * The error arrives as its own string parameter rather than as an exception, and audioTag
     * accompanies the result.
     */
    void dictationResult(String text, String error, String audioTag);
    void disconnectingFromRecognizer();
    void downloadingRecognizer();
    void executedEditingCommand(MMEditingCommand command, String selectedText);
    void failedToLoadRecognizer();
    void fallingBackToLocalRecognizer();
    void fallingBackToLocalRecognizerUnavailable();
    void fallingBackToRemoteRecognizer();
    void interactiveResult(MMResultObject result, String text, String audioTag);
    void localRecognizerAvailable();
    void lostRecognizerConnection();
    void networkDown();
    void networkRestored();
    void newSessionId(String value);
    void recognizerActive();
    void recognizerDone();
    void recognizerDownloaded();
    void recognizerReady();
    void recordingStarted();
    void recordingStopped();
    void remoteFailingOver();
    void remoteSessionCanceled();
    void selectDictationField(String value);
    void stopRecordingRequest();
    void wakeWordCanceled();
    void wakeWordConfirmed();
    void wakeWordLoaded();
    void wakeWordPending();
    void wakeWordResult(MMWakeWordResult result);
    /**
     * Overload of the method above that takes a plain string instead of MMWakeWordResult; both are
     * abstract, so a delegate must implement each.
     */
    void wakeWordResult(String result);

    /** Whether the wake word is to be taken out of the next result; only the assistant adapter acts on it. */
    default void needToRemoveWakeWordFromResult(Boolean needsToRemove) {
    }
}
