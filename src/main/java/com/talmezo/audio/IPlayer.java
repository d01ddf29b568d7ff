package com.talmezo.audio;

import com.jalmevan.xcalibur.audio.AdcUtt;
import com.jalmevan.xcalibur.itf.RefObject;

/**
 * A playback device of the engine.
 */
public class IPlayer extends RefObject {
    protected IPlayer(long handle) {
        super(handle);
    }

    /**
     * Plays the utterance, once or repeated until stop().
     */
    public native void play(AdcUtt utt, boolean loop);

    /**
     * Ends playback started by play; a looping play otherwise never ends.
     */
    public native void stop();
}
