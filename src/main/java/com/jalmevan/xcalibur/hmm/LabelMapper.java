package com.jalmevan.xcalibur.hmm;

/**
 * Rewrites labels in place.
 */
public abstract class LabelMapper {
    /** Rewrites the label at iterator's position. */
    public abstract void map(LabelIterator iterator);
}
