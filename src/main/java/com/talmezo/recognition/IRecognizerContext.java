package com.talmezo.recognition;

import com.talmezo.base.IInstallable;

/**
 * A recognizer context: what the recognizer listens for, over a dictionary.
 */
public class IRecognizerContext extends IInstallable {
    protected IRecognizerContext(long handle) {
        super(handle);
    }

    public native IDictionary getDictionary();
}
