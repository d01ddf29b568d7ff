package com.jalmevan.xcalibur.audio;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * An engine reader of a raw (headerless) sample file: a header of headerN bytes, then channelN
 * interleaved channels in one encoding ("msb", "lsb", "ulaw", "alaw" or "lin"). Utterances are
 * cut from the open file by time.
 */
public class AdcFile extends RefObject {
    public AdcFile() {
        super(AdcFile_());
    }

    /**
     * Handle constructor: it wraps an engine object that already exists.
     */
    protected AdcFile(long handle) {
        super(handle);
    }

    private static native long AdcFile_();

    /**
     * Closes the file that open() opened. read() works on the open file only.
     */
    public native void close() throws Exception;

    /**
     * The parameters describe the raw layout given in the class comment, such as header bytes and
     * channel count.
     */
    public native void open(String fileName, int headerN, int channelN, int sampleRate, String encoding)
        throws Exception;

    /**
     * Reads channel channelX of the open file between from and to seconds (to &lt;= 0: to the end),
     * multiplied by gain. key names the utterance; the samples come from the open file.
     */
    public native AdcUtt read(String key, int channelX, double from, double to, double gain);
}
