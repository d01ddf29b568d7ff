/*
 * Parses JSON text into a JsonValue that wraps the first value the org.json tokener reads from it.
 */
package com.jalmevan.xcalibur.util;

import org.json.JSONException;
import org.json.JSONTokener;

/** Parses JSON text. */
public final class JsonParser {
    private JsonParser() {
    }

    public static JsonValue parse(String text) throws JSONException {
        return new JsonValue(new JSONTokener(text).nextValue());
    }
}
