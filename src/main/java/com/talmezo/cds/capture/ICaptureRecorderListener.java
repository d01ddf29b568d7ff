package com.talmezo.cds.capture;

/**
 * Listener of a capture recorder's events.
 */
public interface ICaptureRecorderListener {
}
