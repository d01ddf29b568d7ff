/*
 * Connects the assistant layer to the shared MMInteractive singleton. Adapter calls (recording
 * control, grammar and word changes, commits, the correlation id) go straight to the singleton,
 * and the listener is the only state kept here. Setting a listener also registers this object as
 * the singleton's assistantCaptureDelegate, which is how the MMInteractiveProtocol callbacks
 * arrive. Of those callbacks, only recordingStopped and the MMWakeWordResult form of
 * wakeWordResult reach the listener, and needToRemoveWakeWordFromResult is passed back to the
 * singleton; the rest do nothing.
 */
package com.talmezo.mobile.assistant;

import com.talmezo.mobile.MMEditingCommand;
import com.talmezo.mobile.MMException;
import com.talmezo.mobile.MMHelp;
import com.talmezo.mobile.MMInteractive;
import com.talmezo.mobile.MMInteractiveProtocol;
import com.talmezo.mobile.MMMobile;
import com.talmezo.mobile.MMResultObject;
import com.talmezo.mobile.MMWakeWordResult;

/**
 * Default adapter that forwards calls to the shared MMInteractive instance and
 * relays wakeword results and recording stops to its listener.
 */
class MMInteractiveDefaultAdapter implements MMInteractiveAdapter, MMInteractiveProtocol {
        //region MMInteractiveAdapter implementation of properties

    private MMInteractiveAdapterListener listener = null;


    /**
     * Reads the state from the singleton on every call, so it also reflects recordings started
     * outside this adapter.
     */
    @Override
    public boolean isRecording() {
        return MMInteractive.getInstance().isRecording();
    }

    //endregion


    //region MMInteractiveAdapter methods

    @Override
    public void startRecording() throws MMException{
        // Recording starts first and the wakeword trigger is then tried on it; when the trigger
        // succeeds the method returns with recording still running.
        MMInteractive.getInstance().startRecording(true);

        // try to trigger wakeword
        boolean success = MMInteractive.getInstance().triggerWakeWord();
        if(success) {
            return;
        }

        // stop recording because we couldn't trigger the wakeword
        try {
            // A failed trigger stops the recording again before throwing; an MMException from the
            // stop is only logged, so the caller gets the trigger failure rather than the stop
            // error.
            MMInteractive.getInstance().stopRecording();
        } catch( MMException mme ) {
            MMMobile.logMessage(String.format("Unable to stop recording in the error step of unable to trigger wakeword: %s", mme.getMessage()));
        }
        
        // indicate we have a failure to trigger the wakeword
        throw new MMException("trigger wakeword not working");
    }

    @Override
    public void stopRecording() throws MMException{
        // Unlike startRecording, stopping does not touch the wakeword and lets any MMException
        // reach the caller.
        MMInteractive.getInstance().stopRecording();
    }

    @Override
    public void commitChanges(){
        // Commits are passed on as they are; this adapter holds no pending changes of its own.
        MMInteractive.getInstance().commitChanges();
    }

    @Override
    public MMInteractiveAdapterListener getListener() {
        return listener;
    }

    @Override
    public boolean isAlreadyListeningToWakeWordResult(){
        // a delegate set on MMInteractive means a wakeword result subscription is still pending
        return (MMInteractive.getInstance().delegate != null);
    }

    @Override
    public void setListener(MMInteractiveAdapterListener listener) {
        // A non-null listener registers this adapter as the singleton's capture delegate; null
        // clears that delegate field, whichever object had set it.
        this.listener = listener;
        if(listener != null)
            MMInteractive.getInstance().assistantCaptureDelegate = this;
        else
            MMInteractive.getInstance().assistantCaptureDelegate = null;
    }

    @Override
    public void addGrammarWithName(String grammarName, String sessionId, MMHelp tagger) throws MMException {
        MMInteractive.getInstance().addGrammarWithName(grammarName, sessionId, tagger);
    }

    @Override
    public void addWord(String word, String pron, String localPron, String sessionId, float wordCnt, boolean isActive) throws MMException {
        MMInteractive.getInstance().addWord(word, pron, localPron, sessionId, wordCnt, isActive);
    }

    @Override
    public void removeWord(String sessionId) throws MMException {
        MMInteractive.getInstance().removeWord(sessionId);
    }

    @Override
    public void removeGrammar(String grammarName) throws MMException {
        MMInteractive.getInstance().removeGrammar(grammarName);
    }

    @Override
    public void setCorrelationId(String correlationId) {
        MMInteractive.getInstance().internalSetCorrelationId(correlationId);
    }



    //endregion


    //region MMInteractiveProtocol implementation
    @Override
    public void stopRecordingRequest() {
    }

    /**
     * This callback and the other empty ones below ignore their event, so the listener hears only
     * of stopped recordings and wakeword results.
     */
    @Override
    public void newSessionId(String sessionId) {
    }

    @Override
    public void recordingStarted() {

    }

    @Override
    public void remoteSessionCanceled() {
    }

    @Override
    public void interactiveResult(MMResultObject response, final String orig_audio_name, final String raw_audio_name) {
    }

    @Override
    public void dictationResult(String transcription, final String audio_name, final String context_data) {
    }

    @Override
    public void recognizerDownloaded() {
    }

    @Override
    public void recordingStopped() {
        // Callbacks that arrive while no listener is set are dropped.
        if(this.getListener() == null)
            return;
        this.getListener().recordingStopped();
    }

    @Override
    public void recognizerReady() {
    }

    @Override
    public void wakeWordLoaded() {
    }

    @Override
    public void wakeWordPending() {
    }

    @Override
    public void wakeWordConfirmed() {
    }

    @Override
    public void wakeWordCanceled() {
    }

    @Override
    public void wakeWordResult(final MMWakeWordResult result) {
        // Only this overload is relayed; the String form below ignores its grammar name.
        if(this.getListener() == null)
            return;
        this.getListener().wakeWordResult(result);
    }

    @Override
    public void wakeWordResult(String grammar) {
    }

    @Override
    public void selectDictationField(String name) {
    }

    @Override
    public void backgroundReconnecting() {
    }

    @Override
    public void backgroundReconnected() {
    }

    @Override
    public void backgroundDisconnecting() {
    }

    @Override
    public void localRecognizerAvailable() {
    }

    @Override
    public void connectingToRecognizer() {
    }

    @Override
    public void lostRecognizerConnection() {
    }

    @Override
    public void failedToLoadRecognizer() {
    }

    @Override
    public void remoteFailingOver() {
    }

    @Override
    public void fallingBackToLocalRecognizer() {
    }

    @Override
    public void fallingBackToLocalRecognizerUnavailable() {
    }

    @Override
    public void fallingBackToRemoteRecognizer() {
    }

    @Override
    public void disconnectingFromRecognizer() {
    }

    @Override
    public void recognizerDone() {
    }

    @Override
    public void recognizerActive() {
    }

    @Override
    public void networkRestored() {
	    
    }

    @Override
    public void networkDown() {
	
    }

    @Override
    public void downloadingRecognizer() {
    }

    @Override
    public void executedEditingCommand(MMEditingCommand command, String extra) {
    }

    @Override
    public void canceledDownloadFor(String docId) {
    }

    @Override
    public void audioRouteChangedTo(String route) {

    }

    @Override
    public void needToRemoveWakeWordFromResult(Boolean needsToRemove) {
        // The only protocol callback that acts on the singleton: the flag is handed back through
        // its internal setter unchanged.
        MMInteractive.getInstance().internalNeedToRemoveWakeWordFromResult(needsToRemove);
    }

    //endregion
}
