package com.talmezo.mobile.assistant;

/**
 * Receives the value of an assistant call that completed.
 */
public interface CompletionHandler<T> {
    /**
     * For CompletionHandler<Void> the value is always null.
     */
    void onComplete(T value);
}
