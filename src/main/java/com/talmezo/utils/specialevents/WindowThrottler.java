package com.talmezo.utils.specialevents;

import com.talmezo.utils.CallbackFunction;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs at most one call per window: a call outside a window runs at once and opens a window; the
 * calls made within the window are merged into one, the last, which runs when the window ends.
 */
public class WindowThrottler {
    private final long window;
    private final TimeUnit unit;
    private final ScheduledExecutorService scheduler;
    private long windowEnd;
    private CallbackFunction<Void> waiting;
    private ScheduledFuture<?> pending;

    public WindowThrottler(long window, TimeUnit unit) {
        this.window = window;
        this.unit = unit;
        this.scheduler = Executors.newSingleThreadScheduledExecutor(Throttling.DAEMON);
    }

    public synchronized void call(CallbackFunction<Void> callback) {
        long now = System.nanoTime();
        // The difference survives nanoTime wrapping; while a trailing call is scheduled, new calls
        // join it even past windowEnd.
        if (now - windowEnd >= 0 && pending == null) {
            windowEnd = now + unit.toNanos(window);
            scheduler.execute(() -> callback.call(null));
            return;
        }
        // Only the last waiting call runs: with a 500 ms window, calls at 0, 100 and 300 ms run at
        // 0 and 500, the latter with 300's callback.
        waiting = callback;
        if (pending == null)
            pending = scheduler.schedule(this::runWaiting, windowEnd - now, TimeUnit.NANOSECONDS);
    }

    private synchronized void runWaiting() {
        pending = null;
        if (waiting != null) {
            CallbackFunction<Void> callback = waiting;
            waiting = null;
            // The trailing call opens the next window; it runs under the lock, unlike the leading
            // one.
            windowEnd = System.nanoTime() + unit.toNanos(window);
            callback.call(null);
        }
    }

    /** Drops the waiting call and ends the window. */
    public synchronized void clear() {
        if (pending != null)
            pending.cancel(false);
        pending = null;
        waiting = null;
        // The next call runs at once.
        windowEnd = System.nanoTime();
    }
}
