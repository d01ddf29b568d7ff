package com.jalmevan.xcalibur.bwi;

/**
 * The token table shared by documents and detectors: each distinct token gets an id.
 */
public interface IDetectorVocab {
    /** The id of the token, added to the table if it is new. */
    int add(String token);

    /**
     * The most distinct tokens the table can hold.
     */
    int getMaxSize();

    /**
     * The number of distinct tokens entered so far.
     */
    int getSize();
}
