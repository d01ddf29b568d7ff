package com.talmezo.cds.capture;

/**
 * Listener of a capture job's events.
 */
public interface IJobListener {
}
