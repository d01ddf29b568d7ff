package com.jalmevan.xcalibur.bwi;

/**
 * Finds the boundaries of one label in documents.
 */
public interface IBoundaryDetector {
    /** The name of the label this detector finds. */
    String getName();

    /**
     * The boundaries found in the document, in position order, at most one per position.
     * @param threshold added to the detector's own bias; a higher value gives fewer matches
     */
    IBoundary[] getMatches(IDocument doc, float threshold);

    /**
     * The vocabulary the detector uses now; replaceVocab sets a new one.
     */
    IDetectorVocab getVocab();

    /**
     * Makes the detector use the given vocabulary from now on.
     */
    void replaceVocab(IDetectorVocab vocab);
}
