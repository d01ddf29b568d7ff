package com.jalmevan.xcalibur.util;

import org.json.JSONObject;

/** A parsed JSON value. */
public class JsonValue {
    private final Object value;

    JsonValue(Object value) {
        this.value = value;
    }

    /** The value as an object, or null if it is none. */
    public JsonObject objectValue() {
        // Arrays, strings, numbers and booleans give null.
        return value instanceof JSONObject ? new JsonObject((JSONObject) value) : null;
    }
}
