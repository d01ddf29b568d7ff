package com.talmezo.audio;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Makes the engine's players; dev -1 is the default device.
 */
public final class PlayerFactory extends RefObject {
    /**
     * Private and never called here; only the static construct is used.
     */
    private PlayerFactory(long handle) {
        super(handle);
    }

    public static native IPlayer construct(int dev);
}
