/*
 * Keeps a context map of session, patient and application values and attaches it to every usage
 * record it sends. The setters change the map under the object's lock. storeUsageData takes the
 * same lock to build its records, so a batch never sees a half-changed context. It then posts the
 * records as one JSON array.
 */
package com.talmezo.capd.client;

import com.talmezo.utils.CallbackFunction;
import com.talmezo.utils.rest.RestClient;
import com.talmezo.utils.rest.RestClientFailureResult;
import com.talmezo.utils.rest.RestClientSuccessfulResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Stores usage records with POST /analytics, each record carrying the current context.
 */
class RestClientAnalytics implements InternalCapdAnalyticsService {
    private final RestClient restClient;
    /**
     * Seeded with user and providerId in the constructor; later writes go through set, so they
     * share the lock that storeUsageData uses.
     */
    private final Map<String, Object> context = new HashMap<String, Object>();

    RestClientAnalytics(RestClient restClient, CapdUsername username, String providerId) {
        this.restClient = restClient;
        context.put("user", username.toString());
        context.put("providerId", providerId);
    }

    private synchronized void set(String key, Object value) {
        context.put(key, value);
    }

    @Override
    public void setCurrentConversationId(String conversationId) {
        set("conversationId", conversationId);
    }

    @Override
    public void setCurrentSessionId(String sessionId) {
        set("sessionId", sessionId);
    }

    @Override
    public void setHostingApplicationName(String name) {
        set("applicationName", name);
    }

    @Override
    public void setHostingApplicationVersion(String version) {
        set("applicationVersion", version);
    }

    @Override
    public void setPatientMrn(String mrn) {
        set("patientMrn", mrn);
    }

    @Override
    public void setPatientEncounterId(String encounterId) {
        set("patientEncounterId", encounterId);
    }

    @Override
    public void setCurrentNarrative(String narrative) {
        set("narrative", narrative);
    }

    @Override
    public void setCurrentRequestId(int requestId) {
        set("requestId", requestId);
    }

    @Override
    public void storeUsageData(List<Map<String, Object>> usageData, final CallbackFunction<Void> success, CallbackFunction<RestClientFailureResult> failure) {
        JSONArray records = new JSONArray();
        synchronized (this) {
            for (Map<String, Object> data : usageData) {
                // Each record starts as a copy of the context and then takes the record's own
                // entries, so a key present in both ends with the record's value; a sessionId in
                // the data would override the context's.
                Map<String, Object> record = new HashMap<String, Object>(context);
                record.putAll(data);
                records.put(record);
            }
        }
        // The request is sent after the lock is released, so a slow send does not hold up the
        // setters; the answer body is dropped and success receives null.
        restClient.send("POST", "/analytics", records.toString(), new CallbackFunction<RestClientSuccessfulResult>() {
            @Override
            public void call(RestClientSuccessfulResult result) {
                success.call(null);
            }
        }, failure);
    }
}
