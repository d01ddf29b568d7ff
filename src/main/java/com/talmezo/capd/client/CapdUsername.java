package com.talmezo.capd.client;

/**
 * The name of the CAPD user on whose behalf the client works.
 */
public class CapdUsername {
    private final String name;

    public CapdUsername(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // This name is what requests send as the "user" field.
        return name;
    }
}
