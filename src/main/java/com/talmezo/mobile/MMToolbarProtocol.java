package com.talmezo.mobile;

import android.view.View;

/** The host's part of the toolbar: showing its message bubble and giving predictions. */
public interface MMToolbarProtocol {
    void showMessage(View message);

    void hideMessage(View message);

    /**
     * Given only the text before the selection.
     */
    void requestPredictionsForContext(String leftContext);
}
