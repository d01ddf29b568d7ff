package com.talmezo.utils;

/**
 * A callback taking one value.
 */
public interface CallbackFunction<T> {
    /**
     * Runs on the caller's thread: RestClient calls it on its executor, the throttlers on their
     * scheduler.
     */
    void call(T value);
}
