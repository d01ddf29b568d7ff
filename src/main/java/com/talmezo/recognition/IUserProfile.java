package com.talmezo.recognition;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * The engine's data of one speaker: the profile a recognizer decodes and adapts with.
 */
public class IUserProfile extends RefObject {
    /**
     * Protected: profiles come from IRecognizer.getUserProfile, not from constructors outside the
     * package.
     */
    protected IUserProfile(long handle) {
        super(handle);
    }

    public native String getProfileName();

    public native void addWord(IWord word);

    public native void removeWord(IWord word);
}
