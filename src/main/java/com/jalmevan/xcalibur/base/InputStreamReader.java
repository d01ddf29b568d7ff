package com.jalmevan.xcalibur.base;

import java.nio.charset.Charset;

/**
 * An engine text reader decoding an engine input stream in a charset.
 */
public class InputStreamReader extends IReader {
    public InputStreamReader(IInputStream in, Charset charSet) {
        // Closing this reader also closes in, so in need not be closed on its own.
        super(InputStreamReader_(in, charSet));
    }

    protected InputStreamReader(long handle) {
        super(handle);
    }

    private static native long InputStreamReader_(IInputStream in, Charset charSet);

    /**
     * Closes this reader and the stream it reads.
     */
    public native void close();
}
