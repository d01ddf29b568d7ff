package com.jalmevan.xcalibur.bwi;

/**
 * Finds the fields of one kind (a begin and an end boundary) in documents.
 */
public interface IFieldDetector {
    /**
     * The vocabulary its boundary detectors use.
     */
    IDetectorVocab getVocab();

    /**
     * Makes the detector use the given vocabulary from now on.
     */
    void replaceVocab(IDetectorVocab vocab);
}
