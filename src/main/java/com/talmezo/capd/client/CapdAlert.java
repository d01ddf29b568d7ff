/*
 * Turns the server's alert answer into immutable alert objects, stamping each one with the session
 * id and issue date the caller supplies. createAlerts parses the whole answer and builds one
 * object per array entry. A parse failure anywhere discards the whole list rather than keeping the
 * entries read so far.
 */
package com.talmezo.capd.client;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An alert about the narrative, as the server gives it in the "alerts" array of its answer:
 * alertId, type, title, sectionIndex and evidence.
 */
public class CapdAlert {
    private final String alertId;
    private final String type;
    private final String title;
    private final int sectionIndex;
    private final String evidence;
    private final String sessionId;
    private final Date issued;

    CapdAlert(JSONObject alert, String sessionId, Date issued) {
        // getString throws JSONException when alertId or title is missing, and createAlerts turns
        // that into a null result for the whole answer.
        this.alertId = alert.getString("alertId");
        this.type = alert.optString("type");
        this.title = alert.getString("title");
        // Minus one stands for an alert not tied to a section; type and evidence fall back to
        // empty strings when absent.
        this.sectionIndex = alert.optInt("sectionIndex", -1);
        this.evidence = alert.optString("evidence");
        this.sessionId = sessionId;
        this.issued = issued;
    }

    /**
     * The alerts of an answer, issued at the given date; null when the answer cannot be read.
     */
    static List<CapdAlert> createAlerts(String json, String sessionId, Date issued, InternalCapdAnalyticsService analytics) {
        try {
            JSONArray alerts = new JSONObject(json).optJSONArray("alerts");
            List<CapdAlert> result = new ArrayList<CapdAlert>();
            // An answer without an alerts array yields an empty list, not null; null is kept for
            // answers that fail to parse.
            for (int i = 0; alerts != null && i < alerts.length(); i++)
                result.add(new CapdAlert(alerts.getJSONObject(i), sessionId, issued));
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    public String getAlertId() {
        return alertId;
    }

    public String getEvidence() {
        return evidence;
    }

    public Date getIssued() {
        return issued;
    }

    public int getSectionIndex() {
        return sectionIndex;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return alertId + ": " + title + " (\"" + evidence + "\")";
    }
}
