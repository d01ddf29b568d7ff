package com.talmezo.recognition;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.xml.Document;

/**
 * Makes the engine's recognizers.
 */
public final class RecognizerFactory extends RefObject {
    /**
     * Private: recognizers come from the static construct method, not from factory instances.
     */
    private RecognizerFactory(long handle) {
        super(handle);
    }

    /**
     * A recognizer over the resources resourceId names in the resource configuration (null: the
     * engine's default resources).
     */
    public static native IRecognizer construct(String resourceId, Document resourceManager);
}
