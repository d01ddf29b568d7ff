package com.talmezo.audio;

import com.jalmevan.xcalibur.audio.InputStream2DsrStream;
import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Buffers the frames of a feature (DSR) stream as they are skipped, so that ranges of them can be
 * extracted as new streams.
 */
public class DsrStreamLogger extends RefObject {
    protected DsrStreamLogger(long handle) {
        super(handle);
    }

    /**
     * Frames can be extracted only after skipFrames has buffered them; extract ranges count those
     * buffered frames.
     */
    public static native DsrStreamLogger construct(InputStream2DsrStream stream);

    /** A new stream of the buffered frames from (inclusive) to to (exclusive). */
    public native IDsrStream extract(int from, int to);

    /** Buffers up to frameN more frames of the stream and gives how many. */
    public native int skipFrames(int frameN);
}
