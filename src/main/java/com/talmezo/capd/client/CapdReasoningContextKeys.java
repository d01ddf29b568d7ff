/*
 * Fixes the four context keys a hosting application may supply and maps each one to the parameter
 * name used for it in the session.
 */
package com.talmezo.capd.client;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The keys of the reasoning context that the hosting application gives, and the session
 * parameter each one is sent as.
 */
public class CapdReasoningContextKeys {
    public static final String APPLICATION_NAME = "mmCapdApplicationName";
    public static final String APPLICATION_VERSION = "mmCapdApplicationVersion";
    public static final String PATIENT_ID = "mmCapdPatientId";
    public static final String ENCOUNTER_ID = "mmCapdEncounterId";

    public static final Map<String, String> CapdSessionContextMap;
    public static final Collection<String> AllKeys;

    static {
        // A LinkedHashMap keeps insertion order, so AllKeys iterates application name, version,
        // patient id and encounter id in that order.
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put(APPLICATION_NAME, "application.name");
        m.put(APPLICATION_VERSION, "application.version");
        m.put(PATIENT_ID, "patient.mrn");
        m.put(ENCOUNTER_ID, "patient.encounterId");
        CapdSessionContextMap = Collections.unmodifiableMap(m);
        // The key set of an unmodifiable map rejects changes too, so both published views stay
        // fixed.
        AllKeys = CapdSessionContextMap.keySet();
    }
}
