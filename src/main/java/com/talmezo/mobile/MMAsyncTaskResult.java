package com.talmezo.mobile;

/** What a background task hands back: the object it worked for, and its result or its failure. */
public class MMAsyncTaskResult<T, R> {
    private final T thisInstance;
    private final R result;
    private final Exception exception;

    /**
     * A success: exception is null, though result itself may also be null.
     */
    public MMAsyncTaskResult(T thisInstance, R result) {
        this.thisInstance = thisInstance;
        this.result = result;
        this.exception = null;
    }

    /**
     * A failure: result is null, so check getException first to tell the two cases apart.
     */
    public MMAsyncTaskResult(T thisInstance, Exception exception) {
        this.thisInstance = thisInstance;
        this.result = null;
        this.exception = exception;
    }

    public T getThisInstance() {
        return thisInstance;
    }

    public R getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
