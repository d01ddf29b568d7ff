package com.jalmevan.xcalibur.util;

import org.json.JSONObject;

/** A JSON object. */
public class JsonObject {
    private final JSONObject object;

    public JsonObject() {
        this(new JSONObject());
    }

    JsonObject(JSONObject object) {
        this.object = object;
    }

    /** The boolean member name, or dflt if there is none or it is no boolean. */
    public boolean getBooleanValue(String name, boolean dflt) {
        // Null when the member is absent.
        Object v = object.opt(name);
        // Strings such as "true", numbers and JSON null give dflt.
        return v instanceof Boolean ? (Boolean) v : dflt;
    }
}
