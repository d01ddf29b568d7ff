package com.talmezo.mobile.assistant;

import android.os.Handler;

import com.talmezo.mobile.MMException;
import com.talmezo.mobile.MMMobile;
import com.talmezo.mobile.MMWakeWordResult;

/**
 * One assistant capture: while it runs, the session's dynamic concepts are active in
 * MMInteractive and the recording's next utterance, taken as a wake-word result, goes to the
 * assistant. The capture ends after that utterance, when the recording stops, or on cancel or
 * reset; it then sends assistantCaptureStopped, removes the dynamic concepts and lets go of the
 * adapter and the assistant.
 */
class MMAssistantCaptureSession implements MMAssistantDelegate, MMInteractiveAdapterListener {
    private final MMAssistant assistant;
    private final MMInteractiveAdapter interactiveAdapter;
    private final Handler handler;
    private final String correlationId;
    /**
     * Volatile only makes changes visible across threads; start and end check and set it in two
     * steps, so they must run on one thread.
     */
    private volatile boolean active;

    MMAssistantCaptureSession(MMAssistant assistant, MMInteractiveAdapter interactiveAdapter, Handler handler, String correlationId) {
        this.assistant = assistant;
        this.interactiveAdapter = interactiveAdapter;
        this.handler = handler;
        this.correlationId = correlationId;
    }

    /**
     * Listens to the recording and the assistant, adds the dynamic concepts, sends
     * assistantCaptureStarted and starts recording with the wake word triggered. If recording
     * cannot start, the capture ends at once.
     */
    void start() {
        // A second start while running does nothing.
        if (active) {
            return;
        }
        // Set first, so that end, if recording fails below, finds the capture active and undoes
        // the steps above.
        active = true;
        // Listeners attach before recording starts, so an early result or stop is not missed.
        interactiveAdapter.setListener(this);
        assistant.setAssistantCaptureDelegate(this);
        assistant.addDynamicConcepts();
        assistant.tryEmitAssistantCaptureStartedEvent(correlationId, logged("assistantCaptureStarted sent"), loggedError("assistantCaptureStarted"));
        // Set before startRecording so this recording's results carry this capture's id.
        interactiveAdapter.setCorrelationId(correlationId);
        try {
            interactiveAdapter.startRecording();
        } catch (MMException e) {
            MMMobile.logMessage("MMAssistantCaptureSession: unable to start recording: " + e.getMessage());
            // false: the recording never started, so there is nothing to stop.
            end(false);
        }
    }

    /** Stops the recording and ends the capture. */
    void cancel() {
        end(true);
    }

    /** Ends the capture and leaves the recording as it is. */
    void reset() {
        end(false);
    }

    /**
     * Runs at most once per start; the guard absorbs a second end, such as recordingStopped after
     * a wake-word result.
     */
    private void end(boolean stopRecording) {
        if (!active) {
            return;
        }
        active = false;
        // An already stopped recording is not stopped again.
        if (stopRecording && interactiveAdapter.isRecording()) {
            try {
                interactiveAdapter.stopRecording();
            } catch (MMException e) {
                // Only logged; the capture still ends.
                MMMobile.logMessage("MMAssistantCaptureSession: unable to stop recording: " + e.getMessage());
            }
        }
        assistant.tryEmitAssistantCaptureStoppedEvent(correlationId, logged("assistantCaptureStopped sent"), loggedError("assistantCaptureStopped"));
        assistant.removeDynamicConcepts();
        // Cleared only if still this session, so a newer session's listener stays.
        if (interactiveAdapter.getListener() == this) {
            interactiveAdapter.setListener(null);
        }
        // Posted, so that the assistant's events already posted for this capture still find it.
        handler.post(new Runnable() {
            public void run() {
                // Same check: a newer session that has taken the delegate keeps it.
                if (assistant.getAssistantCaptureDelegate() == MMAssistantCaptureSession.this) {
                    assistant.setAssistantCaptureDelegate(null);
                }
            }
        });
    }

    /**
     * A completion that only writes a log line.
     */
    private static CompletionHandler<Void> logged(final String message) {
        return new CompletionHandler<Void>() {
            @Override
            public void onComplete(Void value) {
                MMMobile.logMessage("MMAssistantCaptureSession: " + message);
            }
        };
    }

    /**
     * For the tryEmit failures, which pass only the error message.
     */
    private static CompletionHandler<String> loggedError(final String what) {
        return new CompletionHandler<String>() {
            @Override
            public void onComplete(String errorMessage) {
                MMMobile.logMessage("MMAssistantCaptureSession: " + what + " failed: " + errorMessage);
            }
        };
    }

    //region MMInteractiveAdapterListener

    /** The utterance goes to the assistant, and the capture ends. */
    @Override
    public void wakeWordResult(final MMWakeWordResult result) {
        // Posted so the result is handled on the handler's thread, in order with end.
        handler.post(new Runnable() {
            public void run() {
                // A result arriving after the capture ended is dropped, not sent.
                if (!active) {
                    return;
                }
                assistant.sendSpeechResult(result, logged("utterance sent"), loggedError("sending the utterance"));
                // true: recording stops after the one utterance.
                end(true);
            }
        });
    }

    @Override
    public void recordingStopped() {
        handler.post(new Runnable() {
            public void run() {
                // false: the recording has already stopped; end ignores it if the capture is over.
                end(false);
            }
        });
    }

    //endregion

    //region MMAssistantDelegate

    @Override
    public void serverError(String message) {
    }

    /**
     * The session acts on none of these events; the capture follows the recording alone.
     */
    @Override
    public void authenticationFailed() {
    }

    @Override
    public void newAuthenticationToken(String token) {
    }

    @Override
    public void sessionExpired() {
    }

    @Override
    public void newSessionId(String sessionId) {
    }

    @Override
    public void processingUtterance(String utterance) {
    }

    @Override
    public void newResults(String json) {
    }

    @Override
    public void ttsDidFail(String message, Exception ex) {
    }

    @Override
    public void ttsDidStartSpeaking(String text) {
    }

    @Override
    public void ttsDidStopSpeaking() {
    }

    @Override
    public void assistantCaptureStarted() {
    }

    @Override
    public void assistantCaptureStopped() {
    }

    @Override
    public void grammarsApplied() {
    }

    @Override
    public void wordClassesApplied() {
    }

    //endregion
}
