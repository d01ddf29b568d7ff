package com.talmezo.mobile;

/** Scrolling of an editor. */
public interface MMEditScroll {
    /**
     * The host's scrolling; the up and down commands take no amount, so the host sets the step.
     */
    void commandScrollSelectionToVisible();

    void commandScrollUp();

    void commandScrollDown();
}
