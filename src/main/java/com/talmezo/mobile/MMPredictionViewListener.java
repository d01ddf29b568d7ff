package com.talmezo.mobile;

/** Told which prediction the user picked. */
public interface MMPredictionViewListener {
    /**
     * Called with the text of the picked prediction itself.
     */
    void predictionSelected(String prediction);
}
