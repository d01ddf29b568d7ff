package com.jalmevan.xcalibur.tools;

import com.jalmevan.xcalibur.itf.RefObject;
import com.talmezo.base.IInstallable;

/**
 * Computes a fixed-size acoustic embedding of a span of audio.
 */
public class AcousticEmbedding extends IInstallable {
    /**
     * No public constructor; instances only wrap an existing engine handle.
     */
    protected AcousticEmbedding(long handle) {
        super(handle);
    }

    /**
     * The embedding of one span.
     */
    public static class Embedding extends RefObject {
        /**
         * Also only wraps an existing engine handle.
         */
        protected Embedding(long handle) {
            super(handle);
        }
    }
}
