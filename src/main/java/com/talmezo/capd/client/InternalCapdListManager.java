package com.talmezo.capd.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the alerts shown to the user. A new list replaces the held one; an alert already held
 * (same alertId) keeps its first issue. Each alert that appears gives an analytics record
 * "shown", each that disappears one "resolved".
 */
class InternalCapdListManager {
    private Map<String, CapdAlert> held = new LinkedHashMap<String, CapdAlert>();

    InternalCapdListManagerResult updateAlertListAndCreateAnalyticsDiff(List<CapdAlert> newAlerts) {
        Map<String, CapdAlert> next = new LinkedHashMap<String, CapdAlert>();
        List<Map<String, Object>> diff = new ArrayList<Map<String, Object>>();
        // An alertId twice in newAlerts gives two "shown" records and keeps the later alert
        // object.
        for (CapdAlert alert : newAlerts) {
            CapdAlert old = held.get(alert.getAlertId());
            // Keeping the held object preserves the first issued date and session id of a repeated
            // alert.
            next.put(alert.getAlertId(), (old != null) ? old : alert);
            if (old == null)
                diff.add(record("shown", alert));
        }
        // Compared against the previous list before it is replaced; an empty newAlerts resolves
        // every held alert.
        for (CapdAlert alert : held.values())
            if (!next.containsKey(alert.getAlertId()))
                diff.add(record("resolved", alert));
        held = next;
        return new InternalCapdListManagerResult(new ArrayList<CapdAlert>(next.values()), diff);
    }

    private static Map<String, Object> record(String event, CapdAlert alert) {
        Map<String, Object> r = new HashMap<String, Object>();
        r.put("event", event);
        r.put("alertId", alert.getAlertId());
        r.put("title", alert.getTitle());
        return r;
    }
}
