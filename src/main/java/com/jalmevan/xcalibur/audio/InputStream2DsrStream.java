package com.jalmevan.xcalibur.audio;

import com.jalmevan.xcalibur.base.IInputStream;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.talmezo.audio.IDsrStream;

/**
 * A stream of feature (DSR) frames read from an input stream, either in the engine's serialised
 * form or as raw frames of dimN 32-bit floats.
 * <p>
 * Stand-in engine formats (the real engine's are not known here): raw frames are little-endian
 * floats, frame after frame, from byte offset on (an incomplete last frame is dropped); the
 * serialised form is a big-endian int dimN, float frame rate, int frameN, then frameN * dimN
 * floats.
 */
public class InputStream2DsrStream extends IDsrStream {
    /**
     * Streams come only from construct(). A raw frame takes 4 × dimN bytes, so with dimN 13 and
     * 100 bytes after offset, one 52-byte frame is read and 48 bytes are dropped.
     */
    protected InputStream2DsrStream(long handle) {
        super(handle);
    }

    /** Reads a stream in its serialised form. */
    public static native InputStream2DsrStream construct(ObjectInputStream in);

    /** Reads raw frames of dimN floats at rate frames per second, starting at byte offset. */
    public static native InputStream2DsrStream construct(IInputStream in, int dimN, int rate, long offset);
}
