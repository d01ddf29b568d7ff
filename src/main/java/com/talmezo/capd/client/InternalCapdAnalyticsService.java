/*
 * Declares the analytics contract used inside the client. The setters record context values for
 * later records, and storeUsageData sends a batch of records and reports through one of two
 * callbacks.
 */
package com.talmezo.capd.client;

import com.talmezo.utils.CallbackFunction;
import com.talmezo.utils.rest.RestClientFailureResult;

import java.util.List;
import java.util.Map;

/**
 * Usage analytics of the CAPD client: the current context, and the usage records to store.
 */
interface InternalCapdAnalyticsService {
    void setCurrentConversationId(String conversationId);

    void setCurrentSessionId(String sessionId);

    void setHostingApplicationName(String name);

    void setHostingApplicationVersion(String version);

    void setPatientMrn(String mrn);

    void setPatientEncounterId(String encounterId);

    void setCurrentNarrative(String narrative);

    void setCurrentRequestId(int requestId);

    /**
     * Failures arrive as the REST client's own result type, not as InternalCapdErrorDetails.
     */
    void storeUsageData(List<Map<String, Object>> usageData, CallbackFunction<Void> success, CallbackFunction<RestClientFailureResult> failure);
}
