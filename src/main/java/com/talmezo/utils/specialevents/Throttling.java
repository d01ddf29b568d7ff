package com.talmezo.utils.specialevents;

import java.util.concurrent.ThreadFactory;

/**
 * The scheduler threads of Debouncer and WindowThrottler: daemons, so that they never keep a
 * program alive.
 */
final class Throttling {
    /**
     * Every Debouncer and WindowThrottler gets its own single thread, all named "throttling".
     */
    static final ThreadFactory DAEMON = r -> {
        Thread t = new Thread(r, "throttling");
        t.setDaemon(true);
        return t;
    };

    private Throttling() {
    }
}
