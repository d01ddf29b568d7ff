package com.talmezo.audio;

import com.jalmevan.xcalibur.base.IInputStream;
import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Every member is static; the private constructor exists only to satisfy RefObject.
 */
public final class AudioConversionTools extends RefObject {
    /**
     * Private and never called here, so no instance of this class is ever made.
     */
    private AudioConversionTools(long handle) {
        super(handle);
    }

    /**
     * Decodes an audio file read from in, its format named by its file extension (e.g. "wav").
     */
    public static native ISampleStream readSampleStreamFromStream(IInputStream in, String fileExt);
}
