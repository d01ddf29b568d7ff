package com.talmezo.mobile;

/** The toolbar's spoken commands, in the order of MMToolbar.toolbarCommandArray(). */
public enum MMToolbarCommand {
    /**
     * Keep in step with MMToolbar.toolbarCommandArray(): the order here is that array's order.
     */
    mmToolbarWhatCanISay
}
