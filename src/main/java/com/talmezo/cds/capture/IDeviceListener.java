package com.talmezo.cds.capture;

/**
 * Listener of a dictation device's events.
 */
public interface IDeviceListener {
}
