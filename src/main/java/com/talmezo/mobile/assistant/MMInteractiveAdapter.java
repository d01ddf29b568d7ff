package com.talmezo.mobile.assistant;

import com.talmezo.mobile.MMException;
import com.talmezo.mobile.MMHelp;

/**
 * What assistant capture needs of MMInteractive: recording with a triggered wake word, dynamic
 * grammars and words, and the recording's events through the listener.
 */
public interface MMInteractiveAdapter {
    boolean isRecording();

    /** Starts recording with the wake word triggered, so the next utterance is a wake-word result. */
    void startRecording() throws MMException;

    void stopRecording() throws MMException;

    void commitChanges();

    /**
     * MMAssistantCaptureSession compares this with itself before clearing it.
     */
    MMInteractiveAdapterListener getListener();

    /**
     * A capture session sets null when it ends.
     */
    void setListener(MMInteractiveAdapterListener listener);

    boolean isAlreadyListeningToWakeWordResult();

    /**
     * Grammar text comes first, then its name.
     */
    void addGrammarWithName(String grammar, String name, MMHelp help) throws MMException;

    void addWord(String internal, String written, String spoken, String wordClass, float lprob, boolean active) throws MMException;

    void removeWord(String internal) throws MMException;

    void removeGrammar(String name) throws MMException;

    /** The correlation id that wake-word results carry. */
    void setCorrelationId(String correlationId);
}
