package com.jalmevan.xcalibur.bwi;

/**
 * A boundary found by a detector in a document.
 */
public interface IBoundary {
    /** The boundary position, 0 to getTokenN() of the document: "before token i". */
    int getPosition();

    /** The name of the label the boundary stands for. */
    String getName();

    /** The detector's score at the position; higher is more certain. */
    float getConfidence();
}
