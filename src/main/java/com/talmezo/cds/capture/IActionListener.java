package com.talmezo.cds.capture;

/**
 * Listener of an action's events.
 */
public interface IActionListener {
}
