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

    public native boolean isActive();

    /**
     * Only active contexts are among those decode returns; new grammar contexts start inactive.
     */
    public native void setActive(boolean active);

    /**
     * @return true if the last decode gave this context a result
     */
    public native boolean isResultAvailable();

    /**
     * A result becomes final through decode with finalize, or completes after the complete
     * timeout.
     */
    public native boolean isResultFinal();

    /**
     * @return the confidence of the result, from 0 to 1
     */
    public native float getConfidence();

    /**
     * @return the number of tokens of the best result
     */
    public native int getTokenN();

    /**
     * @return token i of the best result
     */
    public native String getToken(int i);
}
