/*
 * Carries the two outputs of one alert-list update together: the merged alerts to show, and the
 * analytics records of which alerts appeared or were resolved.
 */
package com.talmezo.capd.client;

import java.util.List;
import java.util.Map;

/**
 * The merged alert list, and the analytics records of what changed.
 */
class InternalCapdListManagerResult {
    private final List<CapdAlert> alerts;
    private final List<Map<String, Object>> analyticAlerts;

    /**
     * Both lists are kept as given, without copying.
     */
    InternalCapdListManagerResult(List<CapdAlert> alerts, List<Map<String, Object>> analyticAlerts) {
        this.alerts = alerts;
        this.analyticAlerts = analyticAlerts;
    }

    List<CapdAlert> getAlerts() {
        return alerts;
    }

    List<Map<String, Object>> getAnalyticAlerts() {
        return analyticAlerts;
    }
}
