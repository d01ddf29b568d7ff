package com.jalmevan.xcalibur.base;

/**
 * A signal between threads: signal() wakes one waiting thread, or the next one to wait if none
 * waits yet; each wait consumes the signal (auto-reset).
 */
public class RefSignal {
    private boolean signaled_ = false;

    public RefSignal() {
    }

    public synchronized void signal() {
        signaled_ = true;
        // notify() wakes only one waiter. The flag stays set until a waiter resets it, so a signal
        // sent before any wait is kept.
        notify();
    }

    /**
     * Waits until the signal is set, at most ms milliseconds, and resets it.
     *
     * @return true if the signal was set, false on timeout
     */
    public synchronized boolean sigwait(int ms) {
        // With ms of 0 or less there is no wait; the flag is only tested and cleared.
        long end = System.currentTimeMillis() + ms;
        long left = ms;
        // The loop re-checks after each wake because wait() can return early. left is the time
        // still remaining.
        while (!signaled_ && left > 0) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, and the result still reports whether the
                // signal was set.
                break;
            }
            left = end - System.currentTimeMillis();
        }
        boolean was = signaled_;
        signaled_ = false;
        return was;
    }
}
