package com.talmezo.mobile;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** An utterance heard after the wake word (or text sent in its place), with its times and result ids. */
public class MMWakeWordResult {
    private final String utterance;
    /**
     * Package-private: filled in within the package, read elsewhere through the getters.
     */
    String correlationId;
    /**
     * Each time stays null until the package sets it.
     */
    Date endpointTime, utteranceEndTime, wakeWordConfirmedTime, wakeWordEndTime, wakeWordPendingTime, wakeWordStartTime;
    /**
     * The getter hands out this list itself, so changes made through it show here.
     */
    final List<Integer> resultIds = new ArrayList<>();

    public MMWakeWordResult(String utterance) {
        this.utterance = utterance;
    }

    public String getUtterance() {
        return utterance;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public Date getEndpointTime() {
        return endpointTime;
    }

    public Date getUtteranceEndTime() {
        return utteranceEndTime;
    }

    public Date getWakeWordConfirmedTime() {
        return wakeWordConfirmedTime;
    }

    public Date getWakeWordEndTime() {
        return wakeWordEndTime;
    }

    public Date getWakeWordPendingTime() {
        return wakeWordPendingTime;
    }

    public Date getWakeWordStartTime() {
        return wakeWordStartTime;
    }

    /** The ids of the recognition results the utterance came from. */
    public List<Integer> getResultIds() {
        return resultIds;
    }
}
