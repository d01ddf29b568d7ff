package com.talmezo.mobile.assistant;

import com.talmezo.mobile.MMWakeWordResult;

/**
 * Hears the recording that an MMInteractiveAdapter started.
 */
public interface MMInteractiveAdapterListener {
    /**
     * MMAssistantCaptureSession posts both calls to its handler before acting.
     */
    void recordingStopped();

    void wakeWordResult(MMWakeWordResult result);
}
