package com.jalmevan.xcalibur.util;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * An engine record of one speaker of a speaker database: a key, key/value data and the speaker's
 * segments in order.
 */
public class DbSpeaker extends RefObject {
    /**
     * No public constructor; instances only wrap an existing engine handle.
     */
    protected DbSpeaker(long handle) {
        super(handle);
    }

    public native String getKey();

    /** The value of key as a float, defaultVal when the key is not defined. */
    public native float getFloat(String key, float defaultVal);

    /** The value of key as an int, defaultVal when the key is not defined. */
    public native int getInt(String key, int defaultVal);

    public native DbSegment getSegment(int i);

    /** The segment with key segmentKey, null if the speaker has none. */
    public native DbSegment getSegment(String segmentKey);

    /**
     * The number of segments of this speaker, for walking them by index.
     */
    public native int getSegmentN();

    /** The value of key, defaultVal when the key is not defined. */
    public native String getString(String key, String defaultVal);

    /**
     * Tells a missing key apart from a stored value that equals the default given to the getters.
     */
    public native boolean isDefined(String key);
}
