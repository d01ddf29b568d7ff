package com.talmezo.utils.specialevents;

import com.talmezo.utils.CallbackFunction;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs the last of a burst of calls once the delay has passed with no further call.
 */
public class Debouncer {
    private final long delay;
    private final TimeUnit unit;
    private final ScheduledExecutorService scheduler;
    private ScheduledFuture<?> pending;

    public Debouncer(long delay, TimeUnit unit) {
        this.delay = delay;
        this.unit = unit;
        this.scheduler = Executors.newSingleThreadScheduledExecutor(Throttling.DAEMON);
    }

    public synchronized void call(final CallbackFunction<Void> callback) {
        // Cancelling first is what makes only the last call run: with 300 ms, calls at 0, 100 and
        // 250 ms run once, at 550 ms.
        clear();
        pending = scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                callback.call(null);
            }
        }, delay, unit);
    }

    /** Cancels the pending call, if any. */
    public synchronized void clear() {
        // cancel(false) does not interrupt a callback already running; that callback finishes.
        if (pending != null)
            pending.cancel(false);
        pending = null;
    }
}
